/*
 * Provides a palette of ten toggle buttons in a ButtonGroup, laid out on a separate JPanel, that
 * choose one tool code. The code values are -1, -2, 0, 10, 40, 20, 21, 100, 50 and 60. The same
 * command-to-code pairs appear in the constructor, actionPerformed and setSelection, and all three
 * must be kept in step. A button press stores the code and forwards the event to the single
 * registered listener, relabelled with this component's command when one is set. Callers must add
 * getPanel() to their own container, because the buttons live on that panel, not on this
 * component.
 */
package midevia;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;


public class PduiRGBuilderIcons
extends JComponent
implements ActionListener
{
	/**
	 * Holds one of the codes listed above. A value outside that list leaves every button
	 * unselected.
	 */
	private int mySelectedIcon;

	private ButtonGroup myButtonGroup;

	private JPanel myPanel;

	private ActionListener myActionListener;

	private String myActionCommand;

	private JToggleButton myButtonMark, myButtonMarkCell, myButtonContainer , myButtonText
	,myButtonImage , myButtonRectangle , myButtonLine , myButtonTable , myButtonBarcode
	,myButtonChart;

	public PduiRGBuilderIcons(int selectedIcon)
	{
		mySelectedIcon = selectedIcon;

		// The buttons sit in two columns at x 0 and 41, with rows every 25 pixels from 0 to 100.
		myPanel = new JPanel(new XYLayout(89, 132));
		myButtonMark = createButton("areamark.gif", "Markieren", "mark", (mySelectedIcon == -1));
		myButtonMarkCell = createButton("areamarkcell.gif", "Tabellenzelle markieren", "markcell", (mySelectedIcon == -2));
		myButtonContainer = createButton("areacontainer.gif", "Container Rahmen", "container", (mySelectedIcon == 0));
		myButtonText = createButton("areatext.gif", "Text Rahmen", "text", (mySelectedIcon == 10));
		myButtonImage = createButton("areaimage.gif", "Bild Rahmen", "image", (mySelectedIcon == 40));
		myButtonRectangle = createButton("arearectangle.gif", "Rechteck Rahmen", "rectangle", (mySelectedIcon == 20));
		myButtonLine = createButton("arealine.gif", "Linie Rahmen", "line", (mySelectedIcon == 21));
		myButtonTable = createButton("areatable.gif", "Tabelle Rahmen", "table", (mySelectedIcon == 100));
		myButtonBarcode = createButton("areabarcode.gif", "Barcode Rahmen", "barcode", (mySelectedIcon == 50));
		myButtonChart = createButton("control_chart.gif", "Chart Rahmen", "chart", (mySelectedIcon == 60));

		// The group allows only one button to be selected, so pressing one clears the previous
		// selection.
		myButtonGroup = new ButtonGroup();
		myButtonGroup.add(myButtonMark);
		myButtonGroup.add(myButtonMarkCell);
		myButtonGroup.add(myButtonContainer);
		myButtonGroup.add(myButtonText);
		myButtonGroup.add(myButtonImage);
		myButtonGroup.add(myButtonRectangle);
		myButtonGroup.add(myButtonLine);
		myButtonGroup.add(myButtonTable);
		myButtonGroup.add(myButtonBarcode);
		myButtonGroup.add(myButtonChart);

		myPanel.add("0,0", myButtonMark);
		myPanel.add("41,0", myButtonMarkCell);
		myPanel.add("0,25", myButtonContainer);
		myPanel.add("41,25", myButtonText);
		myPanel.add("0,50", myButtonImage);
		myPanel.add("41,50", myButtonRectangle);
		myPanel.add("0,75", myButtonLine);
		myPanel.add("41,75", myButtonTable);
		myPanel.add("0,100", myButtonBarcode);
		myPanel.add("41,100", myButtonChart);
	}

	private JToggleButton createButton(String imagePath, String toolTipText, String actionCommand, boolean isSelected)
	{
		ImageIcon imageIcon = PduiRGFunctions.getImageIcon(imagePath);

		JToggleButton b = new JToggleButton(imageIcon);
		b.setMargin(new Insets(0,0,0,0));
		b.setToolTipText(toolTipText);
		b.setSelected(isSelected);
		b.addActionListener(this);
		b.setActionCommand(actionCommand);
		b.setFocusPainted(false);

		return b;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = ((JToggleButton)e.getSource()).getActionCommand();

		// A command outside the list leaves mySelectedIcon unchanged, but the event is still
		// forwarded.
		if(cmd.equals("mark"))
			mySelectedIcon = -1;
		else if(cmd.equals("markcell"))
			mySelectedIcon = -2;
		else if(cmd.equals("container"))
			mySelectedIcon = 0;
		else if(cmd.equals("text"))
			mySelectedIcon = 10;
		else if(cmd.equals("image"))
			mySelectedIcon = 40;
		else if(cmd.equals("rectangle"))
			mySelectedIcon = 20;
		else if(cmd.equals("line"))
			mySelectedIcon = 21;
		else if(cmd.equals("table"))
			mySelectedIcon = 100;
		else if(cmd.equals("barcode"))
			mySelectedIcon = 50;
		else if(cmd.equals("chart"))
			mySelectedIcon = 60;

		if(myActionListener != null)
			if(myActionCommand != null)
			{
				// The new event keeps the button as source, along with the original id and
				// modifiers; only the command is replaced.
				ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
				myActionListener.actionPerformed(ne);
			}
			else
				myActionListener.actionPerformed(e);
	}

	public void addActionListener(ActionListener listener)
	{
		// Stores a single listener; a second call replaces the first instead of adding to it.
		myActionListener = listener;
	}

	public void setActionCommand(String actionCommand)
	{
		// A null argument throws NullPointerException, so the command cannot be reset to null
		// here.
		myActionCommand = new String(actionCommand);
	}

	public void setLocation(int x, int y)
	{
		// Moves the button panel, not this component, which is never laid out itself.
		myPanel.setLocation(x, y);
	}

	public JPanel getPanel()
	{
		return myPanel;
	}

	public void setSelection(int selectedIcon)
	{
		// Changes the buttons without firing action events, so the listener is not told.
		mySelectedIcon = selectedIcon;

		myButtonMark.setSelected(mySelectedIcon == -1);
		myButtonMarkCell.setSelected(mySelectedIcon == -2);
		myButtonContainer.setSelected(mySelectedIcon == 0);
		myButtonText.setSelected(mySelectedIcon == 10);
		myButtonImage.setSelected(mySelectedIcon == 40);
		myButtonRectangle.setSelected(mySelectedIcon == 20);
		myButtonLine.setSelected(mySelectedIcon == 21);
		myButtonTable.setSelected(mySelectedIcon == 100);
		myButtonBarcode.setSelected(mySelectedIcon == 50);
		myButtonChart.setSelected(mySelectedIcon == 60);
	}

	public int getSelection()
	{
		return mySelectedIcon;
	}

	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);

		myButtonMark.setEnabled(isEnabled);
		myButtonMarkCell.setEnabled(isEnabled);
		myButtonContainer.setEnabled(isEnabled);
		myButtonText.setEnabled(isEnabled);
		myButtonImage.setEnabled(isEnabled);
		myButtonRectangle.setEnabled(isEnabled);
		myButtonLine.setEnabled(isEnabled);
		myButtonTable.setEnabled(isEnabled);
		myButtonBarcode.setEnabled(isEnabled);
		myButtonChart.setEnabled(isEnabled);
	}
}
