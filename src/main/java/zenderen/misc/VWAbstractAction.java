package zenderen.misc;

import javax.swing.ImageIcon;

import midevia.PduiRGFunctions;

import zenderen.controls.swingextensions.JGAbstractAction;
import zenderen.decorations.PduiMenuBar;

/**
 * A common parent for the actions used by this app within menus.
 *
 */
public abstract class VWAbstractAction extends JGAbstractAction {

    // Allow reuse of the default icon (which is blank) for all actions.
    private static ImageIcon BLANK_ICON;

    private ImageIcon myIcon;
    private char myMnemonic;

    /**
     * Contructor
     *
     * @param iconFile Name of the icon to display in menus or null.
     * @param name Name of the action, also used for its menu text and
     * mnemonic.
     */
    public VWAbstractAction(String name, String iconFile) {
        super(name);
        // Replaces the value stored by the super constructor with the plain menu text.
        putValue(NAME, PduiMenuBar.getPlainMenuText(name));
        // The mnemonic is taken from the raw name, not from the plain text stored under NAME.
        myMnemonic = PduiMenuBar.getMnemonic(name);

        // A null icon file gives the shared blank icon, so getIcon never falls back to null
        // through this path.
        if (iconFile == null) {
            if (BLANK_ICON == null) {
                BLANK_ICON = PduiRGFunctions.getImageIcon("blanknode.gif");
            }
            myIcon = BLANK_ICON;
        } else {
            myIcon = PduiRGFunctions.getImageIcon(iconFile);
        }
    }

    /**
     * Contructor
     *
     * @param name Name of the action, also used for its menu text and
     * mnemonic.
     */
    public VWAbstractAction(String name) {
        this(name, null);
    }

    /**
     * Returns the icon to display for this action in menus.
     *
     * @return the action's icon, a blank icon if none was given
     */
    public ImageIcon getIcon() {
        return myIcon;
    }

    /**
     * Returns a single character to use as the mnemonic in any menu that might
     * display this action's menu text.
     *
     * @return a single character mnemonic
     */
    public char getMnemonic() {
        return myMnemonic;
    }
}
