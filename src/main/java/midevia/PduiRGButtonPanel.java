/*
 * Provides a two-button OK/cancel panel for a dialog. Either press hides the dialog; only the OK
 * press records success and passes the event to the listener. Callers read isButtonOK afterwards
 * to learn how the dialog closed.
 */
package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;


public class PduiRGButtonPanel
implements ActionListener
{
	private JPanel myPanel = new JPanel(new XYLayout(200, 40));

	private ActionListener myActionListener;

	private JDialog myDialog;

	private JButton myOkButton;

	private JButton myQuitButton;

	private boolean myIsLastButtonOK;

	public PduiRGButtonPanel(ActionListener listener, JDialog dialog, String okText)
	{
		myActionListener = listener;
		myDialog = dialog;

		myOkButton = new JButton(okText);
		myOkButton.setActionCommand("OK");
		myOkButton.addActionListener(this);
		myOkButton.requestFocus();

		myQuitButton = new JButton("Abbruch");
		myQuitButton.setActionCommand("quit");
		myQuitButton.addActionListener(this);

		myPanel.add("10,10", myOkButton);

		// The second button's x is 20 plus the first button's preferred width. For example, a
		// width of 60 gives "80,10".
		myPanel.add(20+(int)myOkButton.getPreferredSize().getWidth() + ",10", myQuitButton);

		myIsLastButtonOK = false;
	}

	public PduiRGButtonPanel(ActionListener listener, JDialog dialog)
	{
		this(listener, dialog, "OK");
	}

	public void actionPerformed(ActionEvent e)
	{
		buttonPressed(e);
	}

	public void buttonPressed(ActionEvent e)
	{
		// The dialog is hidden before the listener runs, whichever button was pressed.
		myDialog.setVisible(false);

		if(e.getActionCommand().equals("OK"))
		{
			myIsLastButtonOK = true;
			if(myActionListener != null)
				myActionListener.actionPerformed(e);
		}
		else
			myIsLastButtonOK = false;
	}

	public boolean isButtonOK()
	{
		// Gives the most recent press only. It is false until OK has been pressed.
		return myIsLastButtonOK;
	}

	public JPanel getPanel()
	{
		return myPanel;
	}
}
