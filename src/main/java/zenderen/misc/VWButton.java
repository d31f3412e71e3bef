package zenderen.misc;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * A square tool bar button showing the icon of its action, with the action's
 * name as tool tip.
 */
public class VWButton extends JButton {

    /**
     * @param action the action to perform; its icon is shown
     * @param size width and height in pixels
     */
    public VWButton(VWAbstractAction action, int size) {
        super(action);
        shape(this, action, size);
    }

    /** Shows the action's icon on a square button of the given size, the action's name as tool tip. */
    static void shape(AbstractButton button, VWAbstractAction action, int size) {
        button.setIcon(action.getIcon());
        button.setHideActionText(true);
        button.setToolTipText((String) action.getValue(Action.NAME));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setFocusable(false);
        Dimension d = new Dimension(size, size);
        button.setMinimumSize(d);
        button.setPreferredSize(d);
        button.setMaximumSize(d);
    }
}
