/*
 * A single-line text document that can force inserted text to upper or lower case and cut its
 * content to a maximum column count. setTextByProgram replaces the whole content and marks the
 * change as made by the program, while clone copies the settings and text into a new document.
 */
package zenderen.controls.swingextensions;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JGTextDocument extends PlainDocument implements Cloneable { 

    @Override
    public Object clone() {
        try {
            JGTextDocument result = new JGTextDocument();
            result.myMaxColumns = myMaxColumns;
            result.myIsUpshift = myIsUpshift;
            result.myIsDownshift = myIsDownshift;
            // Going through setTextByProgram leaves the copy flagged as changed by program,
            // whatever this document's flag holds.
            result.setTextByProgram(getText(0, getLength()));
            return result;
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Zero or less means no column limit, since trimming only runs when this is positive.
     */
    private int myMaxColumns = 0;
    private boolean myIsUpshift; 
    private boolean myIsDownshift; 
    private boolean myLastChangeWasByProgram = true; 

    public boolean lastChangeWasByProgram() {
        return myLastChangeWasByProgram; 
    }
    public void lastChangeWasByProgram(boolean flag) {
        myLastChangeWasByProgram = flag; 
    }
    public void setMaxColumns(int maxColumns) {
        myMaxColumns = maxColumns;
    }

    public int getMaxColumns() {
        return myMaxColumns;
    }

    public void setTextByProgram(String text) {
        // Plain text documents hold a single line, so newlines become blanks.
        // super.insertString bypasses the shift handling of insertString.
        text = text.replace('\n',' ');
        try {
            lastChangeWasByProgram(true);
            remove(0, getLength());
            super.insertString(0, text, null);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies upshift/downshift to the inserted text and then trims the
     * document to the maximum column count, if one is set.
     */
    @Override
    public void insertString(int offset, String str,
                             AttributeSet attributes) throws BadLocationException {
        if (myIsUpshift) {
            str = str.toUpperCase();
        } else if (myIsDownshift) {
            str = str.toLowerCase();
        }

        super.insertString(offset, str, attributes);

        if ((myMaxColumns > 0) && (getLength() + str.length() > myMaxColumns)) {
            // Keeps only the first myMaxColumns characters: with a limit of 5, "abcd" plus "xy" at
            // offset 4 gives length 6, so remove(5, 1) leaves "abcdx".
            remove(myMaxColumns, getLength() - myMaxColumns);    
        }
    }

    public void setUpshift(boolean flag) {
        myIsUpshift = flag;    
    }

    public void setDownshift(boolean flag) {
        myIsDownshift = flag;    
    }
}
