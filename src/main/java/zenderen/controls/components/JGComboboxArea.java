/*
 * Shows one text cell with a combobox button on each line and keeps, for each line, a content
 * value separate from the text shown. Two parallel lists, generated texts and content values,
 * follow the line count and move with the lines on insert and remove. If the typed text equals a
 * line's non-empty generated text, the stored value is kept; any other typed text becomes the
 * value. Presses on the button column reach the combobox opener, whether they come directly or are
 * forwarded by the editor's button.
 */
package zenderen.controls.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;

import garvinia.Assertion;

import zenderen.Gui;
import zenderen.controls.PduiMultiLineControl;

/**
 * Swing-Combobox, wie sie in den Gui-Zeilen verwendet wird. Besteht im wesentlichen aus einem
 * TextAreaCell und einem Button.
 */
public class JGComboboxArea extends JGScrollableArea implements JGScrollableCell {

    private JGComboboxEditor myEditor;
    private JGComboboxRenderer myRenderer;
    private garvinia.ComboboxOpener myComboboxOpener;
    /**
     * Per line, the last generated text with line breaks turned into spaces; an empty string means
     * none. This list is always the same size as the content values list.
     */
    private java.util.ArrayList<String>myLastGeneratedTexts = new java.util.ArrayList<String>();
    private java.util.ArrayList<String>myGetContentValues = new java.util.ArrayList<String>();

    public JGComboboxArea(PduiMultiLineControl control) {
        myEditor = new JGComboboxEditor();
        myRenderer = new JGComboboxRenderer();
        myComboboxOpener = null;
        initialize(this,control);
        setFocusHighlight(Gui.getOptions().highlightedFocus);
    }

    public void addMouseListener(java.awt.event.MouseListener l) {
        super.addMouseListener(l);
        if (myEditor!=null) myEditor.addMouseListener(l);
    }

    public void removeMouseListener(java.awt.event.MouseListener l){
        super.removeMouseListener(l);
        if (myEditor!=null) myEditor.removeMouseListener(l);
    }

    /**
     * The button is square, with the row height as its side: a cell 200 wide and 20 high leaves
     * 180 for text.
     */
    protected int getMaxTextWidth() {
        Rectangle r= getCellRect(0);
        return r.width - r.height;
    }

    /**
     * Pads both lists with empty strings, or trims them from the end, until they match
     * getLineCount(). The null checks cover a call from a superclass constructor that runs before
     * this class's field initializers.
     */
    protected void ensureCapacity(int n) {
        super.ensureCapacity(n);
        if (myLastGeneratedTexts==null) myLastGeneratedTexts = new java.util.ArrayList<String>();
        if (myGetContentValues==null) myGetContentValues = new java.util.ArrayList<String>();
        Assertion.enforce(myLastGeneratedTexts.size()==myGetContentValues.size(), "Mismatch in array sizes");
        // erweitern
        while (myLastGeneratedTexts.size() < getLineCount()) {
            myLastGeneratedTexts.add("");
            myGetContentValues.add("");
        }
        // reduzieren
        while (myLastGeneratedTexts.size() > getLineCount()) {
            myLastGeneratedTexts.remove(myLastGeneratedTexts.size() - 1);
            myGetContentValues.remove(myGetContentValues.size() - 1);
        }
    }



    /**
     * Also resets the content value to the new text, which is why copyLine calls the inherited
     * setter so a copied value is not lost.
     */
    public void setTextLine(String text, int line) {
        super.setTextLine(text,line);
        setGetContentValue(text,line);
    }

    public void setGetContentValue(String value, int cell) {
        myGetContentValues.set(cell, value);
    }

    /**
     * While the cell is being edited, the typed text replaces the stored value unless it equals a
     * non-empty generated text. With generated "Red", typing "Red" keeps the old value, while
     * typing "Re" makes "Re" the value.
     */
    public String getContent(final int cell) {
        new JGSwingCmd() {
            public void run() {
                if (isEditingCell(cell)) {
                    String s = JGComboboxArea.super.getLine(cell);
                    String lastGeneratedText = getLastGeneratedText(cell);
                    if( lastGeneratedText.equals("") || !s.equals(lastGeneratedText) ) {
                        setGetContentValue(s, cell);
                    }
                }
            }
        }.go();
        return myGetContentValues.get(cell);
    }

    private void copyLine(int from, int to) {
        myGetContentValues.set(to,myGetContentValues.get(from));
        myLastGeneratedTexts.set(to,myLastGeneratedTexts.get(from));
        super.setTextLine(getLine(from), to);
        int align = getHorizontalAlignment(from);
        setHorizontalAlignment(align, to);
    }

    public void insertLines(int l, int n) {
        setCapacity(getLineCount() + n);
        for (int i = getLineCount() - 1; i > l + n; --i) copyLine(i - n, i);
        int align = getHorizontalAlignment(-1);
        for (int i = 1; i <= n; i++) {
            myLastGeneratedTexts.set(l + i, "");
            setTextLine("", l + i);
            setHorizontalAlignment(align, l + i);
        }
    }

    /**
     * Shifts the later lines up by one, then clears and drops the last one. Four lines with
     * removeLine(1) copy 2 to 1 and 3 to 2, then clear 3.
     */
    public void removeLine(int l) {
        for (int i = l + 1; i < getLineCount(); i++) copyLine(i, i - 1);
        int align = getHorizontalAlignment(-1);
        int last = getLineCount() - 1;
        if (last >= 0) {
            myLastGeneratedTexts.set(last, "");
            setTextLine("", last);
            setHorizontalAlignment(align, last);
            setCapacity(getLineCount() - 1);
        }
    }

    /**
     * Applies the same rule as getContent to the selected line; when the edited text takes over,
     * the generated text is cleared as well.
     */
    public synchronized void stopEditing() {
        super.stopEditing();
        int cell = getSelectedLine();
        String s = super.getLine(cell);
        if( getLastGeneratedText(cell).length() == 0 || !s.equals(getLastGeneratedText(cell)) ) {
            setGetContentValue(s, cell);
            setLastGeneratedText("", cell);
        }
    }



    public void setLastGeneratedText(String text, int cell) {
        myLastGeneratedTexts.set(cell, text.replaceAll("\n", " "));
    }

    public String getLastGeneratedText(int cell) {
        return myLastGeneratedTexts.get(cell);
    }


    public void setComboboxOpener(garvinia.ComboboxOpener opener) {
        myComboboxOpener = opener;
    }

    public  javax.swing.JComponent getEditor() {
        return myEditor;
    }

    /**
     * With a top inset of 2, a scroll offset of 3 and a height of 20, index 5 starts at y 42.
     */
    public java.awt.Rectangle getCellRect(int index) {
        java.awt.Insets insets = getInsets();
        return new java.awt.Rectangle(insets.left, insets.top+(index-getScrollOffset())*getCellHeight(), getBounds().width-insets.left-insets.right, getCellHeight());
    }

    public javax.swing.JComponent getRenderer() {
        return myRenderer;
    }

    public void setCaretPos(int n) {
        myEditor.setCaretPos(n);
    }

    public Dimension getButtonSize() {
        return myEditor.getButtonSize();
    }

    /**
     * Button presses are consumed so that the inherited handling never sees them; all other events
     * go to the superclass.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID()==MouseEvent.MOUSE_PRESSED && isOnButton(e.getPoint())) {
            e.consume();
            requestFocusInWindow();
            // Auf einen Klick auf den Button eine Combobox verwenden
            if (myComboboxOpener!=null) openCombobox(getLineFromMouseEvent(e));
        }
        else super.processMouseEvent(e);
    }

    public void openCombobox(int line) {
        if (isEditable()) {
            Dimension mySize=getSize(), buttonSize;
            buttonSize=getButtonSize();
            java.awt.Point origin = new java.awt.Point(mySize.width-buttonSize.width, (line-getScrollOffset())*buttonSize.height);
            myComboboxOpener.openCombobox(this, origin, buttonSize.height, line);
        }
    }

    /**
     * The box covers a full-height column at the right edge. The editor's button size is used when
     * the renderer's reports zero width.
     */
    private boolean isOnButton(java.awt.Point p) {
        java.awt.Rectangle buttonBox=getBounds();
        Dimension buttonSize=myRenderer.getButtonSize();
        if (buttonSize.width==0) buttonSize=myEditor.getButtonSize();
        buttonBox.x=buttonBox.width-buttonSize.width;
        buttonBox.y=0;
        return buttonBox.contains(p);
    }

    /**
     * Three cases: a synth border for look and feel 4 in development mode if one exists, the
     * Valdato matched-edit border, or the inherited border.
     */
    protected void paintBorder(Graphics g) {
        if(Gui.getOptions().getLookAndFeel() == 4 && Gui.getOptions().isInDevelopment) {
            Border border = zenderen.synth.LookAndFeel4.getComboBoxAreaBorder();
            if (border != null) {
                border.paintBorder(this, g, 0, 0, this.getWidth(), this.getHeight());
            }
        } else if( Gui.getLookAndFeel().isValdatoUI() ) {
        	boolean editable = isEditable() && isEnabled();
        	if(getLineCount() == 1 && isLocked(0)) {
        		// For a single line, the lock overrides the "editable" setting.
        		editable = false;
        	}
            Gui.getLookAndFeel().paintBorderForPduiMatchedEdit(this, g, this.getWidth()-1, this.getHeight()-1, editable, this.isEditingCell(), getButtonSize().height);
        }
        else {
            super.paintBorder(g);
        }
    }

    public java.awt.Component prepareRenderer(int index) {
        JGComboboxEditor renderer = (JGComboboxEditor)super.prepareRenderer(index);
        if( Gui.getLookAndFeel().isValdatoUI() ) {
            // While the GUI isn't connected the button is always shown; otherwise only for editable, enabled and unlocked lines.
            renderer.getButton().setVisible(!getControl().getGui().isConnected() || (isEditable() && isEnabled() && !isLocked(index)) );
        }
        return renderer;
    }

}
