/*
 * Builds a multi-line text control on a scrollable area that owns a JGTextRenderer for display and
 * a JGTextAreaCell editor, both created with the object. Mouse listeners added to the area also go
 * to the editor, and each prepared renderer takes its row's alignment. The border drawn depends on
 * the current look-and-feel options.
 */
package zenderen.controls.components;

import java.awt.event.MouseListener;

import zenderen.Gui;
import zenderen.controls.PduiMultiLineControl;
import zenderen.synth.LookAndFeel4;

/**
 * Text area control, with built-in editor and renderer.
 */
public class JGTextArea extends JGScrollableArea implements JGScrollableCell {
    private JGTextRenderer myRenderer = new JGTextRenderer();
    private JGTextAreaCell myEditor = new JGTextAreaCell();

    public JGTextArea(PduiMultiLineControl control) {
        Gui.getLookAndFeel().applyPduiEditText(myEditor);
        initialize(this, control);
        this.setFocusHighlight(Gui.getOptions().highlightedFocus);
    }

    public void addMouseListener(MouseListener l) {
        super.addMouseListener(l);

        // Field initializers run only after the superclass constructor, so a call made during
        // superclass construction finds the editor still null and registers on the area alone.
        if (myEditor != null) {
            myEditor.addMouseListener(l);
        }
    }

    public void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);

        if (myEditor != null) {
            myEditor.removeMouseListener(l);
        }
    }

    public javax.swing.JComponent getEditor() {
        return (myEditor);
    }

    public java.awt.Component prepareRenderer(int row) {
        // The cast requires the superclass to return a JGTextRenderer; the row's own horizontal
        // alignment is applied before it is handed back.
        JGTextRenderer result = (JGTextRenderer) super.prepareRenderer(row);
        result.setHorizontalAlignment(getHorizontalAlignment(row));
        return (result);
    }

    public javax.swing.JComponent getRenderer() {
        return (myRenderer);
    }

    protected void paintBorder(java.awt.Graphics g) {
        // Look and feel 4 in development mode supplies its own border.
        if (Gui.getOptions().getLookAndFeel() == 4 && Gui.getOptions().isInDevelopment) {
            javax.swing.border.Border border = LookAndFeel4.getTextAreaBorder();

            if (border != null) {
                border.paintBorder(this, g, 0, 0, this.getWidth(), this.getHeight());
            }
        } else if (Gui.getLookAndFeel().isValdatoUI()) {
            // Size is passed as width-1 and height-1, and the editable-and-enabled flag plus the
            // editing-cell state let the look-and-feel vary the frame.
            Gui.getLookAndFeel().paintBorderForPduiEditText(this, g, this.getWidth() - 1, this.getHeight() - 1,
                    this.isEditable() && this.isEnabled(), this.isEditingCell());
        } else {
            super.paintBorder(g);
        }
    }
}
