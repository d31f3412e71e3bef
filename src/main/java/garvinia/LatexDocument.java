/*
 * Holds styled text that is filled from a small LaTeX subset and turned back into LaTeX, keeping
 * its own layout rules while it is edited. Every insert or removal, whether from importLaTeX or
 * from an editor, widens the touched range with findDirtyStart and findDirtyEnd and passes it to
 * correctRegion. That step collapses double spaces and fixes newline runs, so bullet lines
 * starting with '-' follow one newline and other paragraphs follow a blank line. getLaTeX relies
 * on that layout to rebuild itemize lists, and reads styles back from the character attributes.
 */
package garvinia;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.MinimalHTMLWriter;

/**
 * This class implements a StyledDocument, which supports inserting LaTeX Markup.
 */
public class LatexDocument extends DefaultStyledDocument {

    /**
     * Markers pushed on the style stack in getLaTeX; they are only compared for equality, never
     * combined as bits.
     */
    private final static int BOLD = 1;
    private final static int ITALIC = 2;
    private final static int UNDERLINED = 4;

    /**
     * Reads content left to right with one index: a recognised command sets a style and pushes its
     * name, and a closing brace pops the newest name and clears that style. Every other character
     * is appended with the current attributes. The index moves by the command length minus one
     * because the loop adds one, so \textbf{ (8 characters) advances 7 + 1. A backslash that
     * starts no listed command is dropped.
     */
    public void importLaTeX(String content) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        SimpleAttributeSet paragraphStyle = new SimpleAttributeSet();

        StyleConstants.setForeground(style, Color.black);
        StyleConstants.setSpaceAbove(paragraphStyle, 0f);

        Stack<String> styles = new Stack<String>();
        String prefix = "";

        try {
            for(int i = 0; i < content.length(); i++) {
                if(content.charAt(i) == '\\') {
                    if (i + 8 < content.length() && content.substring(i, i + 8).equals("\\textbf{")) {
                        StyleConstants.setBold(style, true);
                        styles.push("bold");
                        i += 7;
                    } else if (i + 8 <= content.length() && content.substring(i, i + 8).equals("\\textit{")) {
                        StyleConstants.setItalic(style, true);
                        styles.push("italic");
                        i += 7;
                    } else if (i + 11 <= content.length() && content.substring(i, i + 11).equals("\\underline{")) {
                        StyleConstants.setUnderline(style, true);
                        styles.push("underline");
                        i += 10;
                    } else if (i + 15 <= content.length() && content.substring(i, i + 15).equals("\\begin{itemize}")) {
                        i += 14;
                    } else if (i + 17 <= content.length() && content.substring(i, i + 17).equals("\\begin{enumerate}")) {
                        i += 16;
                    } else if (i + 6 <= content.length() && content.substring(i, i + 6).equals("\\item ")) {
                        // Itemize and enumerate items both become a '-' put in front of the next
                        // inserted character; the space after \item is consumed with the command.
                        prefix = "-";
                        i += 5;
                    } else if (i + 13 <= content.length() && content.substring(i, i + 13).equals("\\end{itemize}")) {
                        i += 12;
                    } else if (i + 15 <= content.length() && content.substring(i, i + 15).equals("\\end{enumerate}")) {
                        i += 14;
                    }
                } else if (i + 1 <= content.length() && content.substring(i, i + 1).equals("}")) {
                    // An unmatched brace finds the stack empty and leaves "", which matches no
                    // style; the brace is never inserted.
                    Object lastStyle = "";
                    if (!styles.empty()) lastStyle = styles.pop();
                    if (lastStyle.equals("bold")) {
                        StyleConstants.setBold(style, false);
                    } else if (lastStyle.equals("italic")) {
                        StyleConstants.setItalic(style, false);
                    } else if (lastStyle.equals("underline")) {
                        StyleConstants.setUnderline(style, false);
                    }
                } else {
                    String insert = prefix + content.substring(i, i + 1);
                    insertString(getLength(), insert, style);
                    prefix = "";
                }
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rechecks from the last non-blank character before the new text to the first one after it.
     * Here blank means space, newline or '-', so new spaces and newlines are judged against their
     * neighbours.
     */
    public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
        super.insertString(offs, text, attrs);
        int start = findDirtyStart(offs);
        int end = findDirtyEnd(offs + text.length());
        correctRegion(start, end, true);
    }

    /**
     * Walks back from pos - 1 over spaces, newlines and dashes and returns the first other index,
     * or 0 if none. For example, in "ab \n-" with pos 5 it stops at 'b' and returns 1.
     */
    private int findDirtyStart(int pos) throws BadLocationException {
        if(pos <= 0) return pos;
        String s = getText(0, pos);
        pos--;
        while(pos >= 0) {
            char c = s.charAt(pos);
            if(c != ' ' && c != '\n' && c != '-') return pos;
            pos--;
        }
        return 0;
    }

    /**
     * Mirror of findDirtyStart: starts one past pos, skips spaces, newlines and dashes, and
     * returns the first other index or the length; a pos at or past the end is returned as is.
     */
    private int findDirtyEnd(int pos) throws BadLocationException {
        if(pos >= getLength()) return pos;
        String s = getText(0, getLength());
        pos++;
        while(pos < getLength()) {
            char c = s.charAt(pos);
            if(c != ' ' && c != '\n' && c != '-') return pos;
            pos++;
        }
        return getLength();
    }

    public void remove(int offset, int length) throws BadLocationException {
        remove(offset, length, false);
    }

    /**
     * With replace set, correction is skipped because replace inserts right afterwards, and that
     * insert corrects the joined area once.
     */
    public void remove(int offset, int length, boolean replace) throws BadLocationException {
        super.remove(offset, length);
        if(!replace) {
            int start = findDirtyStart(offset);
            int end = findDirtyEnd(offset);
            correctRegion(start, end, false);
        }
    }

    public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        remove(offset, length, true);
        insertString(offset, text, attrs);
    }

    /**
     * Scans start..end inclusive, reading '.' past the end so a trailing newline run is still
     * judged. It edits through the super methods so no nested correction starts, and shifts end
     * with each edit. nlCounter counts newlines in the current run: plain text must follow an even
     * count, a '-' an odd one.
     */
    private void correctRegion(int start, int end, boolean insert) throws BadLocationException {
        char lastchar = '.';
        char c;
        int nlCounter = 0;
        for(int i = start; i <= end; i++) {
            c = '.';
            if(i < getLength()) c = getText(i, 1).charAt(0);
            if(c == '\n') nlCounter++;
            switch(lastchar) {
                // For a second space in a row, the space is deleted, and i and end step back so
                // the character moving into its place is compared with the same space.
                case ' ': {
                    if(c == ' ') {
                        super.remove(i, 1);
                        i--;
                        end--;
                    }
                    break;
                }
                case '\n': {
                    if(c != '\n') {
                        // A newline run just ended at c. While inserting, "a\nb" has one newline
                        // before 'b' (odd), so one is added to give "a\n\nb". In "a\n\n-x" there
                        // are two before '-' (even), so one is removed to give "a\n-x". When
                        // removing, plain text after a single newline joins the line before.
                        if((c != '-' && nlCounter % 2 == 1) || (c == '-' && nlCounter % 2 == 0)) {
                            if(insert && c != '-') {
                                super.insertString(i, "\n", new SimpleAttributeSet());
                                end++;
                                nlCounter = 0;
                            } else {
                                // Löschen
                                super.remove(i - 1, 1);
                                // After the newline at i - 1 is removed, c sits at i - 1; stepping
                                // back two makes the loop revisit it. lastchar is reloaded from
                                // the new i, or '.' before the start.
                                i -= 2;
                                nlCounter--;
                                end--;
                                c = '.';
                                if(i >= 0) c = getText(i, 1).charAt(0);
                            }
                        } else nlCounter = 0;
                    }
                    break;
                }

            }
            lastchar = c;
        }
    }

    /**
     * Wandelt den Inhalt der Textbox in Latex - markup um. Dabei werden Stichpunktlisten berücksichtigt.
     * @return  Gibt den latex-markup des textbox-inhaltes zurück
     */
    public String getLaTeX() {
        // A '-' right after a newline becomes \item, preceded by \begin{itemize} if no list is
        // open. The second newline of a pair ends an open list; neither character is copied. All
        // styles are closed before list commands, so braces never span an \item.
        StringBuffer result = new StringBuffer("");
        Stack<Integer> styles = new Stack<Integer>();
        boolean itemize = false;
        char lastChar = '\0';
        try {
            for(int i = 0; i < getLength(); i++) {
                char c = getText(i, 1).charAt(0);
                // Stichpunkte
                if(c == '-' && lastChar == '\n') {
                    // Starte aufzählung
                    closeAllStyles(styles, result);
                    if(!itemize) {
                        result.append("\\begin{itemize}");
                        itemize = true;
                    }
                    result.append("\\item ");
                    // '\0' appends nothing, and stored as lastChar it keeps the next character
                    // from matching either rule.
                    c = '\0';
                } else if(c == '\n' && lastChar == '\n') {
                    // Beende aufzählung
                    if(itemize) {
                        closeAllStyles(styles, result);
                        result.append("\\end{itemize}");
                    }
                    itemize = false;
                    c = '\0';
                }
                // Styles
                if(!isBold(i) && styles.contains(LatexDocument.BOLD)) closeStyle(styles, LatexDocument.BOLD, result);
                if(!isItalic(i) && styles.contains(LatexDocument.ITALIC)) closeStyle(styles, LatexDocument.ITALIC, result);
                if(!isUnderlined(i) && styles.contains(LatexDocument.UNDERLINED)) closeStyle(styles, LatexDocument.UNDERLINED, result);
                if(isBold(i) && !styles.contains(LatexDocument.BOLD)) {
                    styles.push(LatexDocument.BOLD);
                    result.append("\\textbf{");
                }
                if(isItalic(i) && !styles.contains(LatexDocument.ITALIC)) {
                    styles.push(LatexDocument.ITALIC);
                    result.append("\\textit{");
                }
                if(isUnderlined(i) && !styles.contains(LatexDocument.UNDERLINED)) {
                    styles.push(LatexDocument.UNDERLINED);
                    result.append("\\underline{");
                }
                if(c != '\0') result.append(c);
                lastChar = c;
            }
            closeAllStyles(styles, result);
            if(itemize) result.append("\\end{itemize}");
        } catch(BadLocationException ex) {
            ex.printStackTrace();
        }

        // Escaping runs after the markup is built, and the markup holds none of these characters,
        // so only the text changes; double quotes become single quotes.
        String s = result.toString().replace('"', '\'');
        s = s.replace("%", "\\%");
        s = s.replace("&", "\\&");
        s = s.replace("#", "\\#");
        s = s.replace("_", "\\_");

        return s;
    }

    /**
     * Schließt alle offenen Style-Tags
     */
    private void closeAllStyles(Stack<Integer> styles, StringBuffer s) {
        if(styles.contains(LatexDocument.BOLD)) s.append("}");
        if(styles.contains(LatexDocument.ITALIC)) s.append("}");
        if(styles.contains(LatexDocument.UNDERLINED)) s.append("}");
        styles.removeAllElements();
    }

    /**
     * Schließt einen Style und alle darüberliegenden
     */
    private void closeStyle(Stack<Integer> styles, int style, StringBuffer s) {
        // Pops and closes from the top down to and including style. For example, stack [BOLD,
        // ITALIC] closing BOLD appends "}}" and leaves the stack empty.
        while(!styles.isEmpty()) {
            s.append("}");
            if(styles.pop().equals(style)) return;
        }
    }

    public boolean isBold(int p) {
        // True only when the attribute is Boolean.TRUE; a missing attribute counts as false, and
        // likewise for italic and underline.
        return Boolean.valueOf(true).equals(getCharacterElement(p).getAttributes().getAttribute(StyleConstants.Bold));
    }

    public boolean isItalic(int p) {
        return Boolean.valueOf(true).equals(getCharacterElement(p).getAttributes().getAttribute(StyleConstants.Italic));
    }

    public boolean isUnderlined(int p) {
        return Boolean.valueOf(true).equals(getCharacterElement(p).getAttributes().getAttribute(StyleConstants.Underline));
    }

    public void setBold(boolean flag, int start, int end) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setBold(attr, flag);
        // end is inclusive, hence the + 1; false merges the flag into the existing attributes so
        // other styles stay.
        setCharacterAttributes(start, end - start + 1, attr, false);
    }

    public void setItalic(boolean flag, int start, int end) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setItalic(attr, flag);
        setCharacterAttributes(start, end - start + 1, attr, false);
    }

    public void setUnderlined(boolean flag, int start, int end) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setUnderline(attr, flag);
        setCharacterAttributes(start, end - start + 1, attr, false);
    }

    public String getHTML() {
        StringWriter out = new StringWriter();
        MinimalHTMLWriter html = new MinimalHTMLWriter(out, this);
        try {
            html.write();
        } catch (IOException | BadLocationException e) {}
        String result = out.toString();
        // Write errors are ignored; the text between <body> and </body> is returned, and the 6
        // skips the opening tag.
        result = result.substring(result.indexOf("<body>") + 6, result.indexOf("</body>"));
        return result;
    }

}
