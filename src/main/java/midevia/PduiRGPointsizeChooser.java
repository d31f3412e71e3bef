package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * This class provides a simple component to modify
 * or set a pointsize value.  It provides a combobox 
 * filled with values that can be selected or modified.
 */
public class PduiRGPointsizeChooser
               extends JComponent
               implements ActionListener {

    /**************************************************************************
     * public static final attributes: public constant values                 *
     **************************************************************************/

    public static final int UNDEFINED_POINTSIZE = -1;

    /**************************************************************************
     * private static final attributes: private constant values               *
     **************************************************************************/

    // constant values:
    private static final int DEFAULT_POINTSIZE = 12;
    private static final int MAX_POINTSIZE = 200;
    private static final int MIN_POINTSIZE = 1;
    private static final String[] SIZES = {
	    "5", "6", "7", "8", "9",
	    "10", "11", "12", "14",
	    "16", "18", "20", "22", "24", "26", "28",
	    "36", "48", "72"
    };

    /*************************************************************************
     * private attributes: the components                                    *
     *************************************************************************/

    private JComboBox<String> myPointsizeBox;
    
    /*************************************************************************
     * private attributes: an ActionListener and its action command          *
     *************************************************************************/

    private ActionListener myActionListener;
    private String myActionCommand;

    /*************************************************************************
     * constructors                                                          *
     *************************************************************************/

    /**
     * constructor: the component with an initially selected pointsize
     * @param pointSize the pointsize to select initially
     */
    public PduiRGPointsizeChooser(int pointSize) {
        // create the layout:
        setLayout(new XYLayout(0,0));
        // create the pointsize box:
        myPointsizeBox = new JComboBox<>(SIZES);
        myPointsizeBox.setEditable(true);
        myPointsizeBox.setSelectedItem(String.valueOf(pointSize));
        myPointsizeBox.setToolTipText("Auswahl Schriftgr\u00f6\u00dfe");
        myPointsizeBox.setPreferredSize(
            new Dimension(80,myPointsizeBox.getPreferredSize().height)
        );
        myPointsizeBox.addActionListener(this);
        // add the box:
        add("0,0",myPointsizeBox);
        // set the preferred size for the component:
        setPreferredSize(
          new Dimension(
            myPointsizeBox.getPreferredSize().width,
            myPointsizeBox.getPreferredSize().height));
        // no action command for the action
        myActionCommand = null;
    }

    /*************************************************************************
     * interface ActionListener                                              *
     *************************************************************************/
    
    /**
     * method implemented by the ActionListener interface
     * <p>
     * This method will be called if the user selects a value of the box.
     * The event is passed on to the registered listener; if a basic action
     * command is set, a copy of the event with that action command is
     * passed on instead
     * @param e the ActionEvent that was actually raised
     */
    public void actionPerformed(ActionEvent e) {
        ActionEvent newEvent;
        if (myActionListener != null) {
            // selection changed or users presses return key in the field
            // in both cases we send the event to the listeners:
            if (myActionCommand != null) {
                newEvent = new ActionEvent(
                    e.getSource(),e.getID(),myActionCommand,e.getModifiers());
                myActionListener.actionPerformed(newEvent);
            }
            else {
                myActionListener.actionPerformed(e);
            }
        }
    }

    /*************************************************************************
     * public methods                                                        *
     *************************************************************************/

    /**
     * set the specified object as ActionListener
     * @param listener the ActionListener that we have to notify
     */
    public void setActionListener(ActionListener listener) {
        myActionListener = listener;
    }

    /**
     * set the basic action command for all events that are sent to the
     * ActionListener; if you set this value, all actions will send the 
     * given action command instead of the action command of the box
     * @param actionCommand the ActionCommand that will be used instead of
     *                      the action command of the box
     */
    public void setBasicActionCommand(String actionCommand) {
        myActionCommand = new String(actionCommand);
    }

    /**
     * set the action command for the box
     * @param command the new action command
     */
    public void setActionCommand(String command) {
        myPointsizeBox.setActionCommand(command);
    }

    /**
     * get the action command of the box
     * @return the action command
     */
    public String getActionCommand() {
        return myPointsizeBox.getActionCommand();
    }

    /**
     * read the pointsize
     * @return the actual pointsize
     */
    public int getPointSize() {
        int result;
        try {
            result = Integer.parseInt((String)myPointsizeBox.getSelectedItem());
        }
        catch (NumberFormatException e) {
            result = DEFAULT_POINTSIZE;
        }
        return result;
    }

    /**
     * set the pointsize
     * @param pointSize the new pointsize
     */
    public void setPointSize(int pointSize) {
        // remove the action listener from the box:
        myPointsizeBox.removeActionListener(this);
        // restrict the values of the pointsize:
    	if (pointSize!=UNDEFINED_POINTSIZE) {
    	    if (pointSize > MAX_POINTSIZE) {
    	        pointSize=MAX_POINTSIZE;
    	    }
    	    if (pointSize < MIN_POINTSIZE) {
    	        pointSize=MIN_POINTSIZE;
    	    }
        }
    	// set the new pointsize:
        myPointsizeBox.setSelectedItem(
            String.valueOf(
            pointSize==UNDEFINED_POINTSIZE ? ""
            : Integer.toString(pointSize)));
        // re-add the action listener:
        myPointsizeBox.addActionListener(this);
    }

    /**
     * enable or disable the component
     * @param isEnabled true: enable the component
     *                  false: disable the component
     */
    public void setEnabled (boolean isEnabled) {
        myPointsizeBox.setEnabled(isEnabled);
    }

}

/* :tabSize=8:indentSize=4:noTabs=true: */
