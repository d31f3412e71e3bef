package midevia;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class provides a component that has a label and a text field.
 */
public class PduiRGLabelTextField extends JPanel {

    private JTextField myTextField;
    private JLabel myLabel;
    private int myXDistance;
    private XYLayout myLayout;

    /**
     * Constructor for a label text field component
     * @param label a label for the component
     */
    public PduiRGLabelTextField(String label) {
	int totalWidth;
	int totalHeight;
	int labelY;
	int textY;

	myLabel=new JLabel(label);

	myTextField=new JTextField();
	myXDistance=10;
	// Width is text field plus label plus gap plus left and right insets, e.g. field 100, label
	// 40, gap 10 gives 150 before insets.
	totalWidth=(int)myTextField.getPreferredSize().getWidth()
	    +(int)myLabel.getPreferredSize().getWidth()+myXDistance
	    +super.getInsets().right+super.getInsets().left;
	totalHeight=Math.max((int)myTextField.getPreferredSize().getHeight(),
		      (int)myLabel.getPreferredSize().getHeight())
	    +super.getInsets().top+super.getInsets().bottom;
	myLayout=new XYLayout(totalWidth,totalHeight);
	super.setLayout(myLayout);
	// Centers the lower component against the taller one; Math.max keeps the taller one at 0. E.g.
	// field 20 high, label 16 high gives labelY 2 and textY 0.
	labelY=Math.max(0,
	   ((int)myTextField.getPreferredSize().getHeight()
	   -(int)myLabel.getPreferredSize().getHeight())/2);
	textY=Math.max(0,
	   ((int)myLabel.getPreferredSize().getHeight()
	   -(int)myTextField.getPreferredSize().getHeight())/2);
	// XYLayout takes an "x,y" string; the text field starts after the label width plus the gap.
	super.add("0,"+labelY,myLabel);
	super.add((int)myLabel.getPreferredSize().getWidth()+myXDistance+","+textY,myTextField);
    }

    /**
     * set text 
     * @param text text to set
     */
    public void setText(String text) {
	myTextField.setText(text);
	// The tooltip shows the same text, e.g. when it is wider than the field; user edits do not
	// update it.
	myTextField.setToolTipText(text);
    }

    /**
     * is the text field editable
     * @param isEditable true - editable, false not editable
     */
    public void setEditable(boolean isEditable){
	myTextField.setEditable(isEditable);
    }

    /**
     * enable or disable
     * @param isEnabled true - enabled, false - disabled
     */
    public void setEnabled(boolean isEnabled){
	// Only the text field changes state; the label and the panel itself are not touched.
	myTextField.setEnabled(isEnabled);
    }

    /**
     * resize the panel
     */
    private void resizePanel(){
	int totalWidth;
	int totalHeight;
	int labelY;
	int textY;

	totalWidth=(int)myTextField.getPreferredSize().getWidth()
	    +(int)myLabel.getPreferredSize().getWidth()+myXDistance
	    +super.getInsets().right+super.getInsets().left;
	totalHeight=Math.max((int)myTextField.getPreferredSize().getHeight(),
		      (int)myLabel.getPreferredSize().getHeight())
	    +super.getInsets().top+super.getInsets().bottom;
	myLayout.setSize(new Dimension(totalWidth,totalHeight));
	labelY=Math.max(0,
	   ((int)myTextField.getPreferredSize().getHeight()
	   -(int)myLabel.getPreferredSize().getHeight())/2);
	textY=Math.max(0,
	   ((int)myLabel.getPreferredSize().getHeight()
	   -(int)myTextField.getPreferredSize().getHeight())/2);
	// Drops the old positions from the layout before both components are added again with the
	// recomputed ones.
	myLayout.removeLayoutComponent(myLabel);
	myLayout.removeLayoutComponent(myTextField);
	super.add("0,"+labelY,myLabel);
	super.add((int)myLabel.getPreferredSize().getWidth()+myXDistance+","+textY,myTextField);
    }

    /**
     * set the preferred size
     * @param d Dimension for the component
     */
    public void setPreferredSize(Dimension d){
	// d is the size of the whole component: the text field gets d's width minus label width and
	// gap, and d's height unchanged. Insets are not subtracted, and the panel's size comes from
	// resizePanel.
	myTextField.setPreferredSize(
	    new Dimension((int)d.getWidth()
			  -(int)myLabel.getPreferredSize().getWidth()
			  -myXDistance,(int)d.getHeight()));
	resizePanel();
    }
    
    /**
     * set the size of the text field
     * @param d preferred size of the text field
     */
    public void setPreferredTextFieldSize(Dimension d){
	myTextField.setPreferredSize(d);
	resizePanel();
    }

    /**
     * setter for the x distance between label and text field
     * @param xDistance x distance between label and text field
     */
    public void setXDistance(int xDistance) {
        myXDistance = xDistance;
	// The gap moves the text field, so the layout is rebuilt.
	resizePanel();
    }
    
    /**
     * add an action listener
     * @param listener the ActionListener to add
     */
    public void addActionListener(ActionListener listener) {
	myTextField.addActionListener(listener);
    }
    
    /**
     * set the action command of the text field
     * @param command Action command
     */
    public void setActionCommand(String command) {
	myTextField.setActionCommand(command);
    }

    /**
     * get the text of the text field
     * @return text 
     */
    public String getText() {
        return myTextField.getText();
    }

}

/* :tabSize=8:indentSize=4:noTabs=true: */
