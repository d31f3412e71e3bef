package zenderen.misc;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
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
        setIcon(action.getIcon());
        setHideActionText(true);
        setToolTipText((String) action.getValue(Action.NAME));
        setMargin(new Insets(0, 0, 0, 0));
        setFocusPainted(false);
        setFocusable(false);
        Dimension d = new Dimension(size, size);
        setMinimumSize(d);
        setPreferredSize(d);
        setMaximumSize(d);
    }
}
