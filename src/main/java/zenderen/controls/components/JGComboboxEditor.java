/*
 * Lays out a text cell and a combobox button side by side and passes text, caret, focus, key,
 * color and font calls to the text cell. Mouse listeners go to both children, while focus and key
 * listeners go only to the text cell, never to the panel. A button click becomes a mouse press on
 * an enclosing JGComboboxArea, so that area's button handling is the single path for opening the
 * combobox.
 */
package zenderen.controls.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import zenderen.Gui;

public class JGComboboxEditor extends javax.swing.JPanel implements JGTextControl2, java.awt.event.ActionListener, Cloneable {
    private JGTextAreaCell myEdit;
    private javax.swing.JButton myButton;

    /**
     * Gives the copy its own layout, a cloned text cell and a new button instead of the references
     * copied by super.clone. If cloning is refused, prints the stack trace and returns null.
     */
    public Object clone() {
        try {
            JGComboboxEditor result=(JGComboboxEditor)super.clone();
            result.setLayout(new javax.swing.BoxLayout(result,javax.swing.BoxLayout.X_AXIS));
            result.myEdit=(JGTextAreaCell)myEdit.clone();
            Gui.getLookAndFeel().applyPduiMatchedEdit(result.myEdit);
            result.add(result.myEdit);
            result.myButton=result.createButton();
            result.add(result.myButton);
            return result;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public JGComboboxEditor() {
        setLayout(new javax.swing.BoxLayout(this,javax.swing.BoxLayout.X_AXIS));
        myEdit=createEditor();
        Gui.getLookAndFeel().applyPduiMatchedEdit(myEdit);
        add(myEdit);
        myButton=createButton();
        add(myButton);
    }
    /**
     * Factory hook called from the constructor before the button is built; JGComboboxRenderer
     * overrides it to remove the border.
     */
    protected JGTextAreaCell createEditor() {
        JGTextAreaCell editor=new JGTextAreaCell();
        return editor;
    }
    public void addFocusListener(java.awt.event.FocusListener l) {
        if(myEdit != null) {
            myEdit.addFocusListener(l);
        }
    }

    public void removeFocusListener(java.awt.event.FocusListener l) {
        if(myEdit != null) {
            myEdit.removeFocusListener(l);
        }
    }

    public void addMouseListener(java.awt.event.MouseListener l) {
        if (myEdit!=null) myEdit.addMouseListener(l);
        if (myButton!=null) myButton.addMouseListener(l);
    }

    public void removeMouseListener(java.awt.event.MouseListener l) {
        if (myEdit!=null) myEdit.removeMouseListener(l);
        if (myButton!=null) myButton.removeMouseListener(l);
    }

    public void setMaxColumns(int n) {
        myEdit.setMaxColumns(n);
    }

    /**
     * Returns early while myEdit is still null, as when a superclass constructor sets the font.
     * The panel's minimum height then follows the text cell's.
     */
    public void setFont(java.awt.Font f) {
        if(myEdit==null) return;
        super.setFont(f);
        myEdit.setFont(f);
        Dimension d=getMinimumSize();
        d.height=myEdit.getMinimumSize().height;
        setMinimumSize(d);
    }

    public void setContent(String s) {
        myEdit.setText(s);
    }
    public String getContent()
    {
        return myEdit.getText();
    }

    public JGTextAreaCell getTextAreaCell() {
        return myEdit;
    }

    /**
     * The button is square, with a side equal to the text cell's minimum height, so myEdit must
     * exist before this is called.
     */
    private javax.swing.JButton createButton() {
        Dimension size=new Dimension(myEdit.getMinimumSize().height,myEdit.getMinimumSize().height);
        javax.swing.JButton button= new ComboBoxButton();
        button.setMinimumSize(size);
        button.addActionListener(this);
        return button;
    }

    /**
     * The synthesized press lies one pixel inside the button's insets and is converted to the
     * parent's coordinates, so the parent's button test accepts it. Without a JGComboboxArea
     * parent, the click does nothing.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Alle Click-Events auf der ComboboxArea sammeln und darüber einlaufen lassen!
        if (getParent() instanceof JGComboboxArea) {
            JGComboboxArea parent=(JGComboboxArea)getParent();
            java.awt.Insets insets=myButton.getInsets();
            java.awt.Point p=javax.swing.SwingUtilities.convertPoint(myButton,insets.left+1,insets.top+1,parent);
            java.awt.event.MouseEvent click=new MouseEvent(parent, MouseEvent.MOUSE_PRESSED,0,0,p.x,p.y,1,false);
            parent.processMouseEvent(click);
        }
    }

    public void setCaretPos(int n) {
        myEdit.setCaretPosition(n);
    }

    /**
     * Uses the text cell's current height rather than its minimum, so the size follows layout.
     */
    public Dimension getButtonSize() {
        return new Dimension(myButton.getMinimumSize().width, myEdit.getHeight());
    }

    public void selectAll() {
        myEdit.selectAll();
    }

    public void setUpshift(boolean flag) {
        myEdit.setUpshift(flag);
    }

    public void setTextColor(Color c) {
        myEdit.setTextColor(c);
    }

    public javax.swing.text.Document getDocument() {
        return myEdit.getDocument();
    }

    public javax.swing.text.Caret getCaret() {
        return myEdit.getCaret();
    }

    public void setCaretPosition(int p) {
        myEdit.setCaretPosition(p);
    }

    public int getCaretPosition() {
        return myEdit.getCaretPosition();
    }

    public void requestFocus() {
        myEdit.requestFocus();
    }

    public boolean hasFocus() {
        return myEdit.hasFocus();
    }

    /**
     * The null check covers calls made before myEdit exists, such as during superclass
     * construction.
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        if (myEdit !=null) myEdit.setBackground(c);
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (myEdit !=null) myEdit.setForeground(c);
    }

    public void addKeyListener(java.awt.event.KeyListener l) {
        if (myEdit!=null) myEdit.addKeyListener(l);
    }

    public void removeKeyListener(java.awt.event.KeyListener l) {
        if (myEdit!=null) myEdit.removeKeyListener(l);
    }
    public boolean isManagingFocus() {
        return false;
    }
    public boolean isFocusTraversable() {
        return true;
    }

    public javax.swing.JButton getButton() {
    	return myButton;
    }
}
