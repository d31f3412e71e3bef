/*
 * Swing panel that pairs a JTextField with two buttons stepping an integer by a fixed width,
 * wrapping to the opposite bound when it passes the minimum or maximum. On read, the field's text
 * decides: getValue parses it and falls back to the value last set in code. Button presses and
 * Enter in the field arrive at actionPerformed, and each step notifies the single registered
 * ActionListener, while caret changes go to a single CaretListener. setPreferredSize sizes and
 * places all three components in the XYLayout.
 */
package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** Integer input field with up/down buttons, laid out with an XYLayout.
 */
public class PduiIntegerTextField extends JPanel implements ActionListener, CaretListener
{   private int myMinValue = 1;
    /**
     * The default upper bound is 101; with the default step of 1, up() from 101 wraps to 1 and
     * down() from 1 wraps to 101.
     */
    private int myMaxValue = 100+1;
    private int myValue;
    private int myStepWidth = 1;
    private JTextField myTextField;
    private XYLayout myXYLayout;
    private ActionListener myActionListener;
    private CaretListener myCaretListener;
    private String myActionCommand;

    boolean isChanged = false;

    private JButton UpButton;
    private JButton DownButton;

    private boolean myIsButtonsVisible;
    private boolean myIsShowMax;

    public PduiIntegerTextField()
    {
        super();

        myTextField = new JTextField();
        myTextField.addActionListener(this);
        myTextField.addCaretListener(this);
        myActionListener = null;
        myCaretListener = null;

        UpButton = new JButton(PduiRGFunctions.getImageIcon("arrowright.gif"));
        UpButton.setFocusPainted(false);
        UpButton.setRequestFocusEnabled(false);

        DownButton= new JButton(PduiRGFunctions.getImageIcon("arrowleft.gif"));
        DownButton.setFocusPainted(false);
        DownButton.setRequestFocusEnabled(false);

        // The field's own preferred size seeds the layout and the initial sizing below.
        int width = (int) myTextField.getPreferredSize().getWidth();
        int height = (int) myTextField.getPreferredSize().getHeight();
        myXYLayout = new XYLayout(width, height);

        super.setLayout(myXYLayout);
        super.setPreferredSize(new Dimension (width , height));
        super.setBorder(BorderFactory.createEmptyBorder());

        UpButton.setActionCommand("Up");
        DownButton.setActionCommand("Down");
        UpButton.addActionListener(this);
        DownButton.addActionListener(this);

        super.add("0,0",myTextField);
        super.add("0,0",UpButton);
        super.add("0,0", DownButton);

        // Goes to the overridden setPreferredSize, which sizes the field and buttons and re-adds
        // them with their real constraints; the add calls above only register them.
        setPreferredSize(new Dimension (width, height));

        myIsShowMax = false;
        setValue(1);
        myActionCommand = null;

    }

    public PduiIntegerTextField(int value)
    {
        this();
        setValue(value);
    }

    /**
     * The step starts from getValue, so a typed number is the base, and a step that passes a bound
     * lands exactly on the opposite bound rather than carrying the remainder.
     */
    public void up()
    {   int value = getValue()+myStepWidth;
        if (value > myMaxValue)
            value = myMinValue;

        setValue(value);
        fireActionPerformed();
    }

    public void down()
    {   int value = getValue()-myStepWidth;
        if (value < myMinValue)
            value = myMaxValue;

        setValue(value);
        fireActionPerformed();
    }



    /**
     * The text field also reports Enter here with its text as the command, so a numeric entry
     * matches neither branch and triggers no step.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("Up"))
            up();
        if(e.getActionCommand().equals("Down"))
            down();
    }

    /**
     * Only one listener is held, and setActionListener replaces it; the command is whatever
     * setActionCommand stored, null until then.
     */
    private void fireActionPerformed()
    {
        if (myActionListener!=null)
            myActionListener.actionPerformed(new ActionEvent(this, 0, myActionCommand));
    }

    public void caretUpdate(CaretEvent e)
    {
        if (myCaretListener!=null)
            myCaretListener.caretUpdate(e);
    }

    public int minValue()
    {
        return myMinValue;
    }

    public int maxValue()
    {
        return myMaxValue;
    }

    public boolean isButtonsVisible()
    {
        return myIsButtonsVisible;

    }


    public void setButtonsVisible(boolean isVisible)
    {
        myIsButtonsVisible = isVisible;
    }

    /**
     * Updates the text immediately, so getValue returns this value until the user edits the field.
     */
    public void setValue(int value)
    {
        myValue = value;
        displayValue();
    }



    public void enableShowMax(boolean enabled)
    {
        myIsShowMax = enabled;
        displayValue();
    }

    /**
     * With show-max on, the text becomes "value/max", e.g. "5/101", which getValue cannot parse,
     * so it then returns the stored value instead of any typed edit.
     */
    public void displayValue()
    {
        if (myIsShowMax)
            myTextField.setText(String.valueOf(myValue)+"/"+String.valueOf(myMaxValue));
        else
            myTextField.setText(String.valueOf(myValue));
    }

    public void setActionListener( ActionListener ChangeAction ){
        myActionListener = ChangeAction;
    }

    public void setActionCommand(String actionCommand)
    {
        // The argument must be non-null, since new String(null) throws a NullPointerException.
        myActionCommand = new String(actionCommand);
    }

    public void setCaretListener(CaretListener listener)
    {
        myCaretListener = listener;
    }

    /**
     * Any parse failure, including empty text or a number outside the int range, falls back to the
     * stored value.
     */
    public int getValue()
    {   int value = myValue;
        try
        {   value = Integer.valueOf(myTextField.getText()).intValue();
        }
        catch (Exception e)
        {
        }
        return value;
    }

    public void setMaxValue(int maxValue)
    {
        myMaxValue = maxValue;
        displayValue();
    }

    /**
     * Unlike setMaxValue this does not redraw, since the minimum is never displayed.
     */
    public void setMinValue(int minValue)
    {
        myMinValue = minValue;
    }

    public void setStepWidth(int stepWidth)
    {
        myStepWidth = stepWidth;
    }

    public void setEnabled(boolean enable)
    {
        myTextField.setEnabled(enable);
        DownButton.setEnabled(enable);
        UpButton.setEnabled(enable);
    }

    /**
     * The null check covers calls made while the JPanel constructor installs look-and-feel colors,
     * before myTextField is assigned.
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if (myTextField != null)
            myTextField.setBackground(color);
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (myTextField != null)
            myTextField.setForeground(color);
    }

    /**
     * Reports the layout's size, which setPreferredSize sets 23 pixels wider than the requested
     * width.
     */
    public Dimension getPreferredSize()
    {
        return myXYLayout.getSize();
    }


    /**
     * The height sets the button size: for 100x20 the layout becomes 123x20, the field 80x20 and
     * each button 20x18, with the down button at x 80 and the up button at x 105. The components
     * leave the layout first and are then re-added with constraint strings built from the new
     * width.
     */
    public void setPreferredSize(Dimension d)
    {
        super.setPreferredSize(d);
        int ubWidth = (int) d.getHeight();
        int ubHeight = ubWidth;
        myXYLayout.SizeLayout(new Dimension((int)d.getWidth()+23, (int) d.getHeight()));
        myXYLayout.removeLayoutComponent(myTextField);
        myXYLayout.removeLayoutComponent(UpButton);
        myXYLayout.removeLayoutComponent(DownButton);
        myTextField.setPreferredSize(new Dimension ((int) d.getWidth()-ubWidth, ubWidth));
        UpButton.setPreferredSize(new Dimension (ubHeight, ubWidth-2));
        DownButton.setPreferredSize(new Dimension (ubHeight, ubWidth-2));
        super.add("0,0",myTextField);
        super.add(((int)d.getWidth()-ubWidth+25)+",0",UpButton);
        super.add(((int)d.getWidth()-ubWidth)+",0",DownButton);

    }
}
