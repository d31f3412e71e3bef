package properties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zenderen.misc.Messages;

/**
 * Modal dialog that edits a list of properties, one line each: its
 * description and a check box or combo box.
 */
public class PropertyEditor extends JDialog {
	private ArrayList<Property> myProperties = new ArrayList<Property>();
	private boolean myIsAccepted;

	public PropertyEditor(Frame owner, String title) {
		super(owner, title, true);
	}

	public void addProperty(Property property) {
		myProperties.add(property);
	}

	/**
	 * Shows the dialog.
	 *
	 * @return the properties with the values entered after OK, none after cancel
	 */
	public Iterable<Property> edit() {
		final ArrayList<JComponent> editors = new ArrayList<JComponent>();
		JPanel fields = new JPanel(new GridLayout(0, 2, 10, 5));
		for (Property p : myProperties) {
			JComponent editor;
			if (p.getOptions() == null) {
				editor = new JCheckBox("", ((Boolean) p.getValue()).booleanValue());
			} else {
				JComboBox<Object> combo = new JComboBox<Object>(p.getOptions());
				combo.setSelectedItem(p.getValue());
				editor = combo;
			}
			editors.add(editor);
			fields.add(new JLabel(p.getDescription()));
			fields.add(editor);
		}

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < myProperties.size(); i++) {
					JComponent editor = editors.get(i);
					if (editor instanceof JCheckBox) {
						myProperties.get(i).setValue(Boolean.valueOf(((JCheckBox) editor).isSelected()));
					} else {
						myProperties.get(i).setValue(((JComboBox<?>) editor).getSelectedItem());
					}
				}
				myIsAccepted = true;
				dispose();
			}
		});
		JButton cancelButton = new JButton(Messages.getString("PropertyEditor.Abbrechen"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(fields, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());

		myIsAccepted = false;
		setVisible(true);
		return myIsAccepted ? myProperties : new ArrayList<Property>();
	}
}
