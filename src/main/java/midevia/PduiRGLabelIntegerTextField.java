package midevia;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents an integer text field with a label.
 *
 */
public class PduiRGLabelIntegerTextField extends JPanel {
    /**
     * The text field for the integer input.
     */
    private PduiIntegerTextField myTextField;

    /**
     * The label that describes the text field.
     */
    private JLabel myLabel;

    /**
     * The x distance between label and text field.
     */
    private int myXDistance;

    /**
     * The layout manager of the panel.
     */
    private XYLayout myLayout;

    /**
     * Constructs a new LabelIntegerTextField with the given label and value.
     *
     * @param label				The description label.
     * @param value				The value that should be set at creation.
     */
    public PduiRGLabelIntegerTextField(String label, int value) {
        // create and set attributes
        myLabel = new JLabel(label);
        // Label and field sizes are fixed before the layout is built, because the layout size and
        // positions come from their preferred sizes.
        myTextField = new PduiIntegerTextField(value);
        myXDistance = 10;

        // Total width is field + label + gap + left and right insets. For example, 60 + 80 + 10
        // with no insets gives 150.
        int totalWidth = (int) myTextField.getPreferredSize().getWidth() + (int) myLabel.getPreferredSize().getWidth() + myXDistance + super.getInsets().right + super.getInsets().left;
        int totalHeight = Math.max((int) myTextField.getPreferredSize().getHeight(), (int) myLabel.getPreferredSize().getHeight()) + super.getInsets().top + super.getInsets().bottom;
        myLayout = new XYLayout(totalWidth, totalHeight);
        super.setLayout(myLayout);

        // create components
        int labelY = Math.max(0, ((int) myTextField.getPreferredSize().getHeight() - (int) myLabel.getPreferredSize().getHeight()) / 2);
        int textY = Math.max(0, ((int) myLabel.getPreferredSize().getHeight() - (int) myTextField.getPreferredSize().getHeight()) / 2);
        super.add("0," + labelY, myLabel);
        // The field starts after the label plus the gap, e.g. 80 + 10 = 90.
        super.add(((int) myLabel.getPreferredSize().getWidth() + myXDistance) + "," + textY, myTextField);
    }

    /**
     * Enables the integer text field, if <code>isEnabled</code> is
     * <code>true</code>, else it disables the integer text field.
     *
     * @param isEnabled    <code>true</code> or <code>false</code>
     *						to enable or disable the integer text field.
     */
    public void setEnabled(boolean isEnabled){
        // Only the text field changes state. The label and the panel's own enabled flag stay as
        // they are.
        myTextField.setEnabled(isEnabled);
    }

    /**
     * Sets the action listener of the integer text field.
     *
     * @param listener    the action listener.
     */
    public void setActionListener(ActionListener listener) {
        myTextField.setActionListener(listener);
    }

    /**
     * Sets the action command of the text field.
     *
     * @param actionCommand				The action command.
     */
    public void setActionCommand(String actionCommand) {
        myTextField.setActionCommand(actionCommand);
    }

    /**
     * Returns the value in the text field.
     *
     * @return			The value in the text field.
     */
    public int getValue() {
        return myTextField.getValue();
    }

    /**
     * Sets the value in the text field.
     *
     * @param value    the value.
     */
    public void setValue(int value) {
        myTextField.setValue(value);
    }

    /**
     * Increments the value in the text field.
     */
    public void up() {
        myTextField.up();
    }

    /**
     * Decrements the value in the text field.
     */
    public void down() {
        myTextField.down();
    }

    /**
     * Resizes the panel.
     */
    private void resizePanel() {

        // This repeats the constructor's sizing and must stay in step with it. Any change to sizes
        // or the gap has to come through here.
        int totalWidth = (int) myTextField.getPreferredSize().getWidth() + (int) myLabel.getPreferredSize().getWidth() + myXDistance + super.getInsets().right + super.getInsets().left;
        int totalHeight = Math.max((int) myTextField.getPreferredSize().getHeight(), (int) myLabel.getPreferredSize().getHeight()) + super.getInsets().top + super.getInsets().bottom;
        myLayout.setSize(new Dimension(totalWidth, totalHeight));
        int labelY = Math.max(0, ((int) myTextField.getPreferredSize().getHeight() - (int) myLabel.getPreferredSize().getHeight()) / 2);
        int textY = Math.max(0, ((int) myLabel.getPreferredSize().getHeight() - (int) myTextField.getPreferredSize().getHeight()) / 2);
        // The old constraints are dropped before re-adding, so the layout takes the new
        // coordinates. Container.add on a component that is already a child removes it first.
        myLayout.removeLayoutComponent(myLabel);
        myLayout.removeLayoutComponent(myTextField);
        super.add("0," + labelY, myLabel);
        super.add(((int) myLabel.getPreferredSize().getWidth() + myXDistance) + "," + textY, myTextField);
    }

    /**
     * Sets the preferred Size of the panel.
     * This just sets the preferred size of the text field.
     * @param d				The preferred size.
     */
    public void setPreferredSize(Dimension d) {
        // The given size is for the whole panel. The field gets the width left after the label and
        // the gap, e.g. 200 − 80 − 10 = 110, and the full height.
        myTextField.setPreferredSize(new Dimension((int) d.getWidth() - (int) myLabel.getPreferredSize().getWidth() - myXDistance, (int) d.getHeight()));
        resizePanel();
    }

    /**
     * Returns the integer text field.
     *
     * @return The integer text field.
     */
    public PduiIntegerTextField getIntegerTextField() {
        return myTextField;
    }

    /**
     * Sets the preferred Size of the text field.
     * @param d				The preferred size.
     */
    public void setPreferredTextFieldSize(Dimension d) {
        myTextField.setPreferredSize(d);
        resizePanel();
    }

    /**
     * Sets the x distance between label and text field.
     * @param xDistance				The x distance.
     */
    public void setXDistance(int xDistance) {
        // Changing the gap moves the text field, so the panel is laid out again.
        myXDistance = xDistance;
        resizePanel();
    }

    /**
     * Enables or disables the show max button of the integer text field.
     *
     * @param enabled <code>true</code>, if the show max button should be enabled,
     * 				  else <code>false</code>.
     */
    public void enableShowMax(boolean enabled) {
        myTextField.enableShowMax(enabled);
    }
}
