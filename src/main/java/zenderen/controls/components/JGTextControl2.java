package zenderen.controls.components;

import java.awt.Color;

/**
 * Text control interface for text-based editors.  This interface *adds*
 * methods to the interface defined by the super-interface
 * <code>JGTextControl</code>.  It does not override, hide or remove any
 * methods defined by the interface <code>JGTextControl</code>.
 */
public interface JGTextControl2
    extends JGTextControl {
    /**
     * Return the caret associated with this editor.
     */
    public javax.swing.text.Caret getCaret();

    /**
     * Set the caret position of the caret for this editor.
     * @param pos position, relative to the beginning of the text
     */
    public void setCaretPosition(int pos);

    /**
     * Get the caret position of the caret for this editor.
     */
    public int getCaretPosition();

    /**
     * Get the document (model) for this editor.
     */
    public javax.swing.text.Document getDocument();

    /**
     * Select all of the text in the editor.
     */
    public void selectAll();

    /**
     * Cause everything that appears in the editor to appear in this color.
     * @param color java.awt.Color to use for all text in control. If color
     *        is non-null, then this Color will be used for all text within
     *        the editor. If the color is null, then the look-and-feel
     *        default color is used.
     */
    public void setTextColor(Color color);
}
