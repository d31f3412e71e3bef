/*
 * Shows a modal dialog that lists the pending mails and lets the user send all of them, send only
 * the selected ones, or cancel, with a checkbox for signing. The static showMailDialog builds the
 * dialog, blocks until a button hides it, saves the checkbox state in user preferences, and turns
 * the button pressed into a MailDialogResult.
 */
package midevia.mail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import zenderen.misc.Messages;

public class MailDialog extends JDialog implements ActionListener {

	public static final int OPTION_CANCEL = 0;
	public static final int OPTION_SEND_SELECTED = 1;
	public static final int OPTION_SEND_ALL = 2;

	/**
	 * The sign checkbox state is kept here across runs and read back as its initial value.
	 */
	private static Preferences prefs = Preferences.userRoot().node("/valdato/MailDialog");
	private JList<String> mailList = new JList<String>();
	private JButton sendAllButton = new JButton(Messages.getString("MailDialog.AlleVersenden")); //$NON-NLS-1$
	private JButton sendSelectedButton = new JButton(Messages.getString("MailDialog.AusgewaehlteVersenden")); //$NON-NLS-1$
	private JButton cancelButton = new JButton(Messages.getString("MailDialog.Zurueck")); //$NON-NLS-1$
	private JCheckBox signCheckBox = new JCheckBox(Messages.getString("MailDialog.Signieren"), prefs.getBoolean("signCheckBox", true)); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Stays OPTION_CANCEL if the window is closed without a button being pressed.
	 */
	private int value = OPTION_CANCEL;

	public MailDialog(Frame owner, List<String> listData) {
		super(owner, Messages.getString("MailDialog.NachrichtenVerschicken")); //$NON-NLS-1$
		super.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		super.getContentPane().setLayout(new BorderLayout());
		mailList.setListData(listData.toArray(new String[0]));
		mailList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane = new JScrollPane(mailList,
	            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		super.getContentPane().add(scrollPane, BorderLayout.CENTER);
		Dimension viewPortDim = mailList.getPreferredScrollableViewportSize();
		Dimension prefDim = mailList.getPreferredSize();
		// Adds 10 pixels of slack, and the scroll pane then takes the taller of the viewport size
		// and the list size.
		prefDim.height += 10;
		scrollPane.setPreferredSize(viewPortDim.height > prefDim.height ? viewPortDim : prefDim);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(signCheckBox);
		buttons.add(sendAllButton);
		buttons.add(sendSelectedButton);
		buttons.add(cancelButton);

		super.getContentPane().add(buttons, BorderLayout.SOUTH);

		sendAllButton.addActionListener(this);
		sendSelectedButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	public int getValue() {
		return value;
	}

	public List<String> getSelectedValuesList() {
		return mailList.getSelectedValuesList();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton)
			value = OPTION_CANCEL;
		else if (e.getSource() == sendSelectedButton)
			value = OPTION_SEND_SELECTED;
		else if (e.getSource() == sendAllButton)
			value = OPTION_SEND_ALL;
		// Hiding the dialog ends the modal setVisible(true) call in showMailDialog.
		setVisible(false);
	}

	public static MailDialogResult showMailDialog(Frame owner, List<String> listData, boolean sign) {
		MailDialog dialog = new MailDialog(owner, listData);
		// The sign flag only enables or disables the checkbox; whether it is ticked comes from
		// preferences.
		dialog.signCheckBox.setEnabled(sign);
		dialog.setModal(true);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// Blocks here, because the dialog is modal, until actionPerformed or the close button
		// hides it.
		dialog.setVisible(true);
		dialog.dispose();
		// Saved even on cancel.
		prefs.putBoolean("signCheckBox", dialog.signCheckBox.isSelected()); //$NON-NLS-1$
		MailDialogResult result = new MailDialogResult();
		result.sign = dialog.signCheckBox.isSelected();
		switch (dialog.getValue()) {
		case OPTION_SEND_SELECTED:
			result.data = dialog.getSelectedValuesList();
			break;
		case OPTION_SEND_ALL:
			result.data = listData;
			break;
		default:
			// Cancelling gives an empty list, not null.
			result.data = new ArrayList<String>();
			break;
		}
		return result;
	}
}
