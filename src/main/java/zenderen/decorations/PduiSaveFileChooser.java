package zenderen.decorations;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zenderen.misc.Messages;

/**
 * Save chooser that asks for confirmation before an existing file is overwritten.
 */
public class PduiSaveFileChooser extends JFileChooser {

	/**
	 * Constructs a <code>JFileChooser</code> object
	 */
	public PduiSaveFileChooser(String workingDirectory)	
	{
		super(workingDirectory);		
	}
	
	public PduiSaveFileChooser()	
	{
		super();
	}

	/**
	   * Brings up a file save dialog with custom message if file to be saved
	   * already exists.
	   * @param parent the parent component of the dialog;
	   *         can be <code>null</code>
	   * @return the return state of the file chooser on popdown:
	   * <ul>
	   * <li>JFileChooser.CANCEL_OPTION
	   * <li>JFileChooser.APPROVE_OPTION
	   * <li>JFileChooser.ERROR_OPTION if an error occurs or the
	   *                                dialog is dismissed
	   * </ul>
	 * @see javax.swing.JFileChooser#showSaveDialog(java.awt.Component)
	 */
	public int showSaveDialog(Component parent) {
		int myUsersChoice = super.showSaveDialog(parent);
		
		if (myUsersChoice == JFileChooser.APPROVE_OPTION && super.getSelectedFile().exists()) {
				// Shown with a null parent, so the prompt is not tied to the chooser's parent.
				int reply = JOptionPane.showConfirmDialog(null,
							Messages.getString("PduiSaveFileChooser.dialog.text"),
							Messages.getString("PduiSaveFileChooser.dialog.title"),
							JOptionPane.YES_NO_OPTION);
				if (reply != JOptionPane.YES_OPTION) {
					// Any answer other than yes, including closing the prompt, reopens the chooser
					// recursively, and the reopened dialog's result is returned.
					myUsersChoice = this.showSaveDialog(parent);
				}			
		}
		
		return myUsersChoice;
	}

}
