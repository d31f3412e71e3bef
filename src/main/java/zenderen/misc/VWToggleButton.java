package zenderen.misc;

import javax.swing.JToggleButton;

/**
 * A square tool bar toggle button showing the icon of its action, with the action's
 * name as tool tip.
 */
public class VWToggleButton extends JToggleButton {

    /**
     * @param action the action to perform; its icon is shown
     * @param size width and height in pixels
     */
    public VWToggleButton(VWAbstractAction action, int size) {
        super(action);
        VWButton.shape(this, action, size);
    }
}
