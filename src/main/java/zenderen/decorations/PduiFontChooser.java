package zenderen.decorations;

import java.awt.Font;
import java.util.ResourceBundle;

import zenderen.controls.swingextensions.FontChooser;

/**
 * Modal font dialog of the control properties ("Schrift ändern"). The dialog is
 * shown by the constructor; getChosenFont() then returns the chosen font, or
 * null after cancel.
 */
public class PduiFontChooser extends FontChooser
{
    public PduiFontChooser(Font font)
    {
        super(null, ResourceBundle.getBundle("zenderen.misc.Res").getString("fontFrameTitle"), true, font);
        setVisible(true);
    }
}
