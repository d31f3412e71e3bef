package zenderen.matchcode;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import zenderen.decorations.PduiSaveFileChooser;
import zenderen.misc.Messages;

/**
 * File chooser for saving the matchcode table as text: besides the file the
 * user chooses the column separator (tab, semicolon or fixed width) and the
 * line separator.
 */
public class PduiMatchcodeSaveDialog extends PduiSaveFileChooser {

	private final Frame parent;

	private final JRadioButton tabButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.Tabulator"), true);
	private final JRadioButton semicolonButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.Semikolon"));
	private final JRadioButton fixedWidthButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.FesteBreite"));

	private final JRadioButton systemButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.System"), true);
	private final JRadioButton windowsButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.Windows"));
	private final JRadioButton unixButton = new JRadioButton(Messages.getString("PduiMatchcodeSaveDialog.Unix"));

	/**
	 * @param parent
	 *            parent frame of the dialog, may be null
	 */
	public PduiMatchcodeSaveDialog(final Frame parent) {
		super();
		this.parent = parent;

		final JPanel accessory = new JPanel();
		accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
		accessory.add(createGroup(Messages.getString("PduiMatchcodeSaveDialog.Spaltentrenner"), tabButton, semicolonButton,
				fixedWidthButton));
		accessory.add(createGroup(Messages.getString("PduiMatchcodeSaveDialog.Zeilentrenner"), systemButton, windowsButton,
				unixButton));
		setAccessory(accessory);
	}

	private static JPanel createGroup(final String title, final JRadioButton... buttons) {
		final JPanel panel = new JPanel(new GridLayout(buttons.length, 1));
		panel.setBorder(BorderFactory.createTitledBorder(title));
		final ButtonGroup group = new ButtonGroup();
		for (final JRadioButton button : buttons) {
			group.add(button);
			panel.add(button);
		}
		return panel;
	}

	/**
	 * Show the dialog.
	 * 
	 * @return JFileChooser.APPROVE_OPTION if a file was chosen
	 */
	public int showDialog() {
		return showSaveDialog(parent);
	}

	/**
	 * @return separator between columns, null for fixed width columns
	 */
	public String getColumnSeparator() {
		if (tabButton.isSelected()) {
			return "\t";
		} else if (semicolonButton.isSelected()) {
			return ";";
		} else {
			return null;
		}
	}

	/**
	 * @return separator between lines, null for the system default
	 */
	public String getLineSeparator() {
		if (windowsButton.isSelected()) {
			return "\r\n";
		} else if (unixButton.isSelected()) {
			return "\n";
		} else {
			return null;
		}
	}
}
