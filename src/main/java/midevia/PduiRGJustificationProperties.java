package midevia;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * This class represents the panel with the toggle buttons for
 * the justification.
 *
 */
public class PduiRGJustificationProperties extends JComponent implements ActionListener {

    /**
     * The justification.
     */
    private int myBlockFormat;

    private ActionListener myActionListener;

    private String myActionCommand;

    private JToggleButton myButtonLeft;
    private JToggleButton myButtonRight;
    private JToggleButton myButtonCenter;
    private JToggleButton myButtonBlock;
    private JToggleButton myButtonBlockAll;

    /**
     * Constructs a new JustificationProperties.
     *
     * @param blockFormat	the justification.
     */
    public PduiRGJustificationProperties(int blockFormat) {
        // set attributes
        myBlockFormat = blockFormat;

        myActionListener = null;

        // create components
        super.setLayout(new XYLayout(0, 0));

        // Block format codes are 0 left, 1 right, 2 center, 3 block and 5 block including the last
        // line. The buttons are created in screen order, left, center, right, so the codes are not
        // in order here. A value matching none of these leaves every button unselected.
        myButtonLeft = createButton("justifyleft.gif", "Text linksbündig", "justify left", (myBlockFormat == 0));
        myButtonCenter = createButton("justifycenter.gif", "Text zentriert", "justify center", (myBlockFormat == 2));
        myButtonRight = createButton("justifyright.gif", "Text rechtsbündig", "justify right", (myBlockFormat == 1));
        myButtonBlock = createButton("justifyblock.gif", "Text im Blocksatz", "justify block", (myBlockFormat == 3));
        myButtonBlockAll = createButton("justifyblockall.gif", "Text im Blocksatz (inklusive letzter Zeile)", "justify blockall", (myBlockFormat == 5));

        // The group keeps at most one button selected, so a click on one button deselects the
        // previous one without any code here.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(myButtonLeft);
        buttonGroup.add(myButtonCenter);
        buttonGroup.add(myButtonRight);
        buttonGroup.add(myButtonBlock);
        buttonGroup.add(myButtonBlockAll);

        super.add("0,0", myButtonLeft);
        // Every x position is a multiple of the left button's width, so all five icons are assumed
        // to be the same size. For example, a 24 px wide button puts center at 24, right at 48,
        // block at 72 and block-all at 96.
        super.add(((int) myButtonLeft.getPreferredSize().getWidth()) + ",0", myButtonCenter);
        super.add(((int) myButtonLeft.getPreferredSize().getWidth() * 2) + ",0", myButtonRight);
        super.add(((int) myButtonLeft.getPreferredSize().getWidth() * 3) + ",0", myButtonBlock);
        super.add(((int) myButtonLeft.getPreferredSize().getWidth() * 4) + ",0", myButtonBlockAll);

        // The preferred width is five button widths, e.g. 5 × 24 = 120, and the height is one
        // button's height.
        super.setPreferredSize(new Dimension(myButtonLeft.getPreferredSize().width * 5, myButtonLeft.getPreferredSize().height));

        myActionCommand = null;
    }

    /**
     * Creates a new button and formats it.
     *
     * @param imagePath    The path of the image that should be used
     *                     as icon of the button.
     * @param toolTipText  The tooltip text of the button.
     * @param actionCommand        The action command of the button.
     * @param isSelected   <code>true</code>, if the button
     *		               should be selected.
     * @return The button.
     */
    private JToggleButton createButton(String imagePath, String toolTipText, String actionCommand, boolean isSelected) {
        ImageIcon imageIcon = PduiRGFunctions.getImageIcon(imagePath);
        JToggleButton b = new JToggleButton(imageIcon);
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setToolTipText(toolTipText);
        b.setSelected(isSelected);
        b.addActionListener(this);
        b.setActionCommand(actionCommand);
        b.setFocusPainted(false);

        return b;
    }

    /**
     * Handles and forwards the action event.
     *
     * @param e The received action event.
     */
    public void actionPerformed(ActionEvent e) {
        // These strings must match the action commands passed to createButton. Any other command
        // leaves myBlockFormat unchanged, but the event is still forwarded.
        if (((JToggleButton) e.getSource()).getActionCommand().equals("justify left")) {
            myBlockFormat = 0;
        } else if (((JToggleButton) e.getSource()).getActionCommand().equals("justify right")) {
            myBlockFormat = 1;
        } else if (((JToggleButton) e.getSource()).getActionCommand().equals("justify center")) {
            myBlockFormat = 2;
        } else if (((JToggleButton) e.getSource()).getActionCommand().equals("justify block")) {
            myBlockFormat = 3;
        } else if (((JToggleButton) e.getSource()).getActionCommand().equals("justify blockall")) {
            myBlockFormat = 5;
        }

        if (myActionListener != null) {
            if (myActionCommand != null) {
                // The forwarded event keeps the clicked button as its source but carries this
                // panel's command, so the listener can tell this panel apart from others.
                ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
                myActionListener.actionPerformed(ne);
            } else {
                // Without a panel command, the button's own command is forwarded, which
                // isMyActionCommand recognises.
                myActionListener.actionPerformed(e);
            }
        }
    }

    /**
     * Sets the action listener that receives the forwarded button events.
     *
     * @param listener    the action listener.
     */
    public void setActionListener(ActionListener listener) {
        myActionListener = listener;
    }

    /**
     * Sets the action command used for the forwarded button events.
     *
     * @param actionCommand    the action command.
     */
    public void setActionCommand(String actionCommand) {
        // new String(null) throws a NullPointerException, so this method cannot reset the command
        // to null.
        myActionCommand = new String(actionCommand);
    }

    /**
     * Returns if the given action command belongs to the
     * justification properties.
     *
     * @param actionCommand				The action command.
     * @return <code>true</code>, if the given action command belongs
     *			to the justification properties.
     */
    public boolean isMyActionCommand(String actionCommand) {
        return (myButtonLeft.getActionCommand().equals(actionCommand)
                || myButtonCenter.getActionCommand().equals(actionCommand)
                || myButtonRight.getActionCommand().equals(actionCommand)
                || myButtonBlock.getActionCommand().equals(actionCommand)
                || myButtonBlockAll.getActionCommand().equals(actionCommand));
    }

    /**
     * Returns the selected justification as int.
     * A block format of 4 is returned as 0.
     *
     * @return The block alignment as int.
     */
    public int getBlockFormat() {
        // Code 4 has no button. It is stored as given but reported as 0 (left).
        return (myBlockFormat == 4) ? 0 : myBlockFormat;
    }

    /**
     * Selects the given justification.
     *
     * @param blockFormat    the block format that should be selected.
     */
    public void setBlockFormat(int blockFormat) {
        // The value is stored unchecked. A value of 4 selects no button here, yet getBlockFormat
        // reports it as 0.
        myBlockFormat = blockFormat;

        myButtonLeft.setSelected(myBlockFormat == 0);
        myButtonCenter.setSelected(myBlockFormat == 2);
        myButtonRight.setSelected(myBlockFormat == 1);
        myButtonBlock.setSelected(myBlockFormat == 3);
        myButtonBlockAll.setSelected(myBlockFormat == 5);
    }

    /**
     * Enables all buttons, if <code>isEnabled</code> is
     * <code>true</code>, else it disables all components.
     *
     * @param isEnabled    <code>true</code> or <code>false</code>
     *						to enable or disable all buttons.
     */
    public void setEnabled(boolean isEnabled) {
        // JComponent.setEnabled does not pass the state on to child components, so each button is
        // set explicitly.
        super.setEnabled(isEnabled);

        myButtonBlock.setEnabled(isEnabled);
        myButtonLeft.setEnabled(isEnabled);
        myButtonRight.setEnabled(isEnabled);
        myButtonCenter.setEnabled(isEnabled);
        myButtonBlockAll.setEnabled(isEnabled);
    }
}
