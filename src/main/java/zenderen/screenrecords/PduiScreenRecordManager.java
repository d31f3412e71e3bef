/*
 * Keeps the ordered list of a form's screen records, reads and writes it as a count followed by
 * each record, and shows a modal Swing dialog for editing it. edit() stores clones of all records,
 * fills the combo box with the record names and blocks until OK or Abbruch hides the dialog. The
 * combo box's selected index is also the index into myRecords, so most handlers read and change
 * the record at that position. After a field-list edit, selectedRecordChanged() rebuilds the
 * detail widgets and associateControls() rebinds the frame's controls. Lookups turn names such as
 * "Rec.field", "Rec.field@n" and "Rec.*tail" into controls.
 */
package zenderen.screenrecords;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.PduiIcon;

/**
 * List of all screen records.
 */
public class PduiScreenRecordManager implements ListSelectionListener, Cloneable {
	/**
	 * Stays null in a headless environment, because createDialog returns before building the
	 * dialog or any of the widgets below.
	 */
	private JDialog myDialog;
	private PduiFrame myParent;
	private ArrayList<PduiScreenRecord> myRecords; // aktuelle Daten
	/**
	 * Filled by saveState() when edit() starts, and assigned to myRecords by the cancel handler.
	 */
	private ArrayList<PduiScreenRecord> mySavedState; // Daten vor Aufruf des Editors
	private JButton myBtnDeleteRecord, myBtnRenameRecord;
	private JComboBox<String> myComboName;
	private JList<String> myListEntries;
	private JTextField myTextDim;
	private JButton myBtnInsertField, myBtnDeleteField, myBtnRenameField, myBtnMoveUpField, myBtnMoveDownField;
	/**
	 * The OK handler sets this to true and the cancel handler sets it to false; edit() returns it
	 * once the modal dialog is hidden.
	 */
	private boolean myIsModified;
	private JCheckBox myCbHasScrollbar, myCbHasHighlight;

	private JTextField myCellHeightField;
	private JTextField myTitleField;

	public PduiScreenRecordManager() {
		this(null);
	}

	/**
	 * @param parent
	 *                   may be null
	 */
	public PduiScreenRecordManager(PduiFrame parent) {
		// parent may be null, and so may the frame passed here; the dialog then has no owner
		// window.
		createDialog(parent != null ? parent.getFrame() : null);
		myRecords = new ArrayList<>();
		myParent = parent;
	}

	@Override
	public PduiScreenRecordManager clone() {
		// The copy gets a new dialog for the same parent and a clone of each record, in the same
		// order; the saved state and the modified flag are not carried over.
		PduiScreenRecordManager result = new PduiScreenRecordManager(myParent);

		for (int i = 0; i < myRecords.size(); i++) {
			result.myRecords.add(myRecords.get(i).clone());
		}

		return result;
	}

	public void add(PduiScreenRecord r) {
		myRecords.add(r);
	}

	/**
	 * Reads a count, then that many records. A record is dropped only when its name equals the
	 * name of the record read just before it, so names A, A, B give A, B, while A, B, A keep all
	 * three.
	 */
	public void read(JGInputStream in) throws IOException {
		int size;
		String lastName;

		size = in.readInt();
		lastName = "";
		for (int i = 0; i < size; i++) {
			PduiScreenRecord r = new PduiScreenRecord();
			r.read(in);

			// Sicherheitsabfrage: Records mit gleichem Namen überspringen
			if (!r.getName().equals(lastName)) {
				add(r);
			}
			lastName = r.getName();
		}
	}

	/**
	 * Writes the count first and then each record, the order read() expects.
	 */
	public void write(OutputStream out, Charset charset) {
		GarviNia.println(out, myRecords.size());

		for (int i = 0; i < myRecords.size(); i++) {
			myRecords.get(i).write(out, charset);
		}
	}

	//
	// Bemerkung: pduiFrame benötigt man, um die Steuerelemente des neuen
	// Records zuzuordnen!
	//
	public PduiScreenRecord createScreenRecord(PduiFrame pduiFrame, ArrayList<PduiControl> members) {
		// Returns null for an empty selection, for members with different line counts, for a
		// member without a name, or when the name prompt is cancelled. Only a confirmed record is
		// added and bound to the controls of pduiFrame.
		PduiScreenRecord result;
		int dim;
		PduiControl c;
		String name, editedName;

		if (members.isEmpty()) {
			return null; // gar nichts markiert?
		}

		// unbekannten Namen suchen
		result = new PduiScreenRecord(createNewRecordName());

		// The first member sets the line count and every later member must match it; counts 3, 3,
		// 2 fail at the third member and nothing is added.
		dim = 1;
		for (int i = 0; i < members.size(); i++) {
			c = members.get(i);
			if (i == 0) {
				dim = c.getLineCount();
			} else if (c.getLineCount() != dim) {
				new JGSwingCmd() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(myParent.getFrame(), "Anzahl der Zeilen ist nicht gleich.",
								"Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}.go();
				return null;
			}

			name = c.getName();
			if (name == null || name.length() == 0) {
				new JGSwingCmd() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(myParent.getFrame(), "Nicht alle Felder haben einen Namen.",
								"Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}.go();
				return null;
			}
			result.add(name);
		}
		result.setDim(dim);

		editedName = (String) JOptionPane.showInputDialog(myDialog, "Bitte den Namen des neuen Screenrecords eingeben",
				"Neuer Screenrecord", JOptionPane.PLAIN_MESSAGE, null, null, result.getName());
		if (editedName != null) {
			result.setName(editedName);
			add(result);

			// dabei auch gleich alle Steuerelemente zuordnen
			result.associateControls(pduiFrame);

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Counts up from 1 until getRecord finds no match, ignoring case. With NewRecord1 and
	 * NewRecord2 present this returns NewRecord3. The prompt in createScreenRecord accepts any
	 * typed name, so this name is only a proposal.
	 */
	private String createNewRecordName() {
		String baseName = "NewRecord";
		int i = 0;
		String name = null;
		do {
			i++;
			name = baseName + i;
		} while (getRecord(name) != null);
		return name;
	}

	public int getMemberCount() {
		return myRecords.size();
	}

	public PduiScreenRecord getMember(int i) {
		return myRecords.get(i);
	}

	/**
	 * Copies the selected record's values into the widgets. Without a selection it clears them and
	 * shows the cell height from the global options. The field names are copied into an array for
	 * the JList, so this must run again after every change to a field list.
	 */
	private void selectedRecordChanged() {
		int idx;
		PduiScreenRecord r;
		String[] members;

		idx = myComboName.getSelectedIndex();
		if (idx < 0) {
			myTextDim.setText("");
			myListEntries.setListData(new Vector());
			myBtnInsertField.setEnabled(false);
			myCbHasScrollbar.setSelected(true);
			myCbHasHighlight.setSelected(false);
			myCellHeightField.setText("" + Gui.getOptions().cellHeight);
			myTitleField.setText("");
		} else {
			myBtnInsertField.setEnabled(true);
			r = myRecords.get(idx);
			// Setting this text fires MyTextFieldListener, which writes the value back only when
			// it differs from the record's dim, so the two do not loop.
			myTextDim.setText(new Integer(r.getDim()).toString());
			myCbHasScrollbar.setSelected(r.isDesignedWithScrollbar());
			myCbHasHighlight.setSelected(r.isDesignedWithFullLineHighlight());

			members = new String[r.getFields().size()];
			for (int i = 0; i < r.getFields().size(); i++) {
				members[i] = r.getFields().get(i);
			}
			myListEntries.setListData(members);

			myCellHeightField.setText("" + r.getCellHeight());

			myTitleField.setText(r.getDescription());
		}
	}

	/**
	 * Deep copy, so that edits made through the dialog do not reach the records that cancel
	 * restores.
	 */
	private void saveState() {
		mySavedState = new ArrayList<>();
		for (int i = 0; i < myRecords.size(); i++) {
			mySavedState.add(myRecords.get(i).clone());
		}
	}

	/**
	 * @return true, wenn der Dialog mit OK verlassen wurde
	 */
	public boolean edit(PduiScreenRecord selectedSR) {
		// The snapshot must be taken before the combo box is refilled, because the combo events
		// that follow already act on myRecords.
		saveState();

		myComboName.removeAllItems();
		for (int i = 0; i < myRecords.size(); i++) {
			myComboName.addItem(myRecords.get(i).getName());
		}
		// Called explicitly as well, because with no records the combo box fires no event and the
		// widgets would keep their old contents.
		selectedRecordChanged();
		if (selectedSR != null) {
			myComboName.setSelectedItem(selectedSR.getName());
		}
		myDialog.setVisible(true);

		return myIsModified;
	}

	/**
	 * The dialog uses no layout manager, so every component is placed with absolute bounds through
	 * add(Component, int, int, int, int) inside a fixed 470x530 window that cannot be resized.
	 */
	private void createDialog(JFrame parent) {
		JScrollPane jScrollPane;
		JButton btnAdjustFieldWidths;
		JButton btnNewRecord, btnCreateCode;
		JButton btnOk, btnCancel;
		JLabel cellHeightLabel;
		JPanel cellHeightPanel, titlePanel;
		JLabel titleLabel;

		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		myDialog = new JDialog(parent);
		myDialog.setResizable(false);
		myDialog.setModal(true);
		myDialog.setTitle("Screen Records");
		myDialog.setSize(470, 530);
		myDialog.getContentPane().setLayout(null);
		myDialog.setLocationRelativeTo(parent);

		myListEntries = new JList<>();
		myListEntries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myListEntries.addListSelectionListener(this);
		// A double-click on a field does the same as the rename button.
		myListEntries.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					myBtnRenameField_actionPerformed();
				}
			}
		});

		jScrollPane = new JScrollPane(myListEntries);
		jScrollPane.setAutoscrolls(true);

		myTextDim = new JTextField();
		// Edits to the line-count field reach the selected record through the document listener,
		// not through an action event.
		myTextDim.getDocument().addDocumentListener(new MyTextFieldListener());

		myCbHasHighlight = new JCheckBox("aktive Zeile hervorheben");
		myCbHasHighlight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myCbHasHighlight_actionPerformed();
			}
		});

		btnNewRecord = new JButton("Neuer Record");
		btnNewRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnNewRecord_actionPerformed();
			}
		});
		myBtnRenameRecord = new JButton("Record umbenennen");
		myBtnRenameRecord.setEnabled(false);
		myBtnRenameRecord.setActionCommand("Record umbenennen");
		myBtnRenameRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myBtnRenameRecord_actionPerformed();
			}
		});
		myBtnDeleteRecord = new JButton("Record löschen");
		myBtnDeleteRecord.setEnabled(false);
		myBtnDeleteRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myBtnDeleteRecord_actionPerformed();
			}
		});
		myBtnInsertField = new JButton("Feld einfügen");
		myBtnInsertField.setEnabled(false);
		myBtnInsertField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myBtnInsertField_actionPerformed();
			}
		});
		myBtnRenameField = new JButton("Feld umbenennen");
		myBtnRenameField.setEnabled(false);
		myBtnRenameField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myBtnRenameField_actionPerformed();
			}
		});
		myBtnDeleteField = new JButton("Feld löschen");
		myBtnDeleteField.setEnabled(false);
		myBtnDeleteField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myBtnDeleteField_actionPerformed();
			}
		});
		myBtnMoveUpField = new JButton("Feld nach oben", PduiIcon.getIcon("fav_up.gif"));
		myBtnMoveDownField = new JButton("Feld nach unten", PduiIcon.getIcon("fav_down.gif"));
		myBtnMoveUpField.setAlignmentX(Component.LEFT_ALIGNMENT);
		myBtnMoveDownField.setAlignmentX(Component.LEFT_ALIGNMENT);
		myBtnMoveUpField.setEnabled(false);
		myBtnMoveDownField.setEnabled(false);
		// A single listener serves both move buttons; moveField tells them apart by the event
		// source.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveField(e);
			}
		};
		myBtnMoveUpField.addActionListener(al);
		myBtnMoveDownField.addActionListener(al);

		myComboName = new JComboBox<>();
		myComboName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myComboName_actionPerformed(e);
			}
		});

    myCbHasScrollbar = new JCheckBox("mit Scrollbalken", true);
    myCbHasScrollbar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myCbHasScrollbar_actionPerformed();
      }
    });

    btnCreateCode = new JButton("e4GL-Coderumpf");
    btnCreateCode.setToolTipText("Kopiert e4GL-Code-Vorlage in die Zwischenablage");
    btnCreateCode.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        btnCreateCode_actionPerformed();
      }
    });

    btnAdjustFieldWidths = new JButton("Autolayout");
    btnAdjustFieldWidths.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        btnAdjustFieldWidths_actionPerformed();
      }
    });

    btnOk = new JButton("OK");
    btnOk.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        btnOk_actionPerformed(e);
      }
    });

    btnCancel = new JButton("Abbruch");
    btnCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });

		// Zellhöhe
		myCellHeightField = new JTextField(new garvinia.NumberDocument(0, Integer.MAX_VALUE), null, 5);
		// Applies the cell height on every key release. Any exception, such as the parse failure
		// on an empty field, is caught and ignored, and the record keeps its previous height.
		myCellHeightField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int selectedIndex;
				int newCellHeight;

				selectedIndex = myComboName.getSelectedIndex();
				if (selectedIndex >= 0) {
					try {
						newCellHeight = Integer.parseInt(myCellHeightField.getText());
						myRecords.get(selectedIndex).setCellHeight(newCellHeight);
						myParent.repaint();
					} catch (Exception ends) {
            // do nothing
          }
				}
			}
		});

		cellHeightLabel = new JLabel("Zellhöhe:");
		cellHeightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cellHeightPanel.add(cellHeightLabel);
		cellHeightPanel.add(myCellHeightField);

		// Beschreibung
		titlePanel = new JPanel(new GridLayout(2, 1));
		titleLabel = new JLabel("Beschreibung:");
		myTitleField = new JTextField();
		// Writes the description to the selected record on every key release, with no separate
		// confirm step.
		myTitleField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int selectedIndex;

				selectedIndex = myComboName.getSelectedIndex();
				if (selectedIndex >= 0) {
					myRecords.get(selectedIndex).setDescription(myTitleField.getText());
				}
			}
		});
		titlePanel.add(titleLabel);
		titlePanel.add(myTitleField);

		//
		// Komponenten zum Dialog hinzufügen
		//
		add(new JLabel("Screen Records:"), 20, 20, 300, 25);
		add(myComboName, 20, 45, 240, myComboName.getPreferredSize().height);
		add(myTextDim, 20, 75, 40, 25);
		add(new JLabel("Zeilen"), 65, 75, 70, 25);
		add(myCbHasScrollbar, 120, 75, 140, 25);
		add(myCbHasHighlight, 20, 100, 240, 25);

		add(btnNewRecord, 280, 45, 180, 25);
		add(myBtnRenameRecord, 280, 70, 180, 25);
		add(myBtnDeleteRecord, 280, 95, 180, 25);

		add(new JLabel("Felder:"), 20, 135, 240, 25);
		add(jScrollPane, 20, 160, 240, 280);
		add(myBtnInsertField, 280, 160, 180, 25);
		add(myBtnRenameField, 280, 185, 180, 25);
		add(myBtnDeleteField, 280, 210, 180, 25);
		add(myBtnMoveUpField, 280, 260, 180, 25);
		add(myBtnMoveDownField, 280, 285, 180, 25);
		add(btnCreateCode, 280, 335, 180, 25);
		add(btnAdjustFieldWidths, 280, 360, 180, 25);
		add(cellHeightPanel, 280, 395, 180, 25);
		add(titlePanel, 280, 425, 180, 45);
		add(btnOk, 100, 480, 140, 25);
		add(btnCancel, 250, 480, 140, 25);
	}

	/**
	 * Sets fixed pixel bounds and adds the component to the dialog's content pane.
	 */
	private void add(Component c, int x, int y, int w, int h) {
		c.setBounds(x, y, w, h);
		myDialog.getContentPane().add(c);
	}

	/**
	 * Swaps the selected field with its upper or lower neighbour and keeps the selection on the
	 * moved entry. Moving index 2 up on [a, b, c] gives [a, c, b] with index 1 selected. It reads
	 * the entry at the selected index, so it needs a list selection.
	 */
	private void moveField(ActionEvent e) {
		int idx;
		String tmp1, tmp2;
		int i;

		idx = myListEntries.getSelectedIndex();
		tmp1 = currentFieldList().get(idx);

		i = 0;
		// At the top or bottom edge i stays 0, and nothing is swapped or redrawn.
		if (e.getSource() == myBtnMoveUpField && idx > 0) {
			i = -1;
		} else if (e.getSource() == myBtnMoveDownField && idx < myListEntries.getModel().getSize() - 1) {
			i = 1;
		}

		if (i != 0) {
			tmp2 = currentFieldList().get(idx + i);
			currentFieldList().set(idx, tmp2);
			currentFieldList().set(idx + i, tmp1);

			selectedRecordChanged();
			myListEntries.setSelectedIndex(idx + i);
		}
	}

	/**
	 * The rename and delete buttons are enabled only while the combo box index points into
	 * myRecords.
	 */
	private void myComboName_actionPerformed(ActionEvent e) {
		selectedRecordChanged();
		myBtnDeleteRecord.setEnabled(
				myComboName.getSelectedIndex() >= 0 && myComboName.getSelectedIndex() < myRecords.size());
		myBtnRenameRecord.setEnabled(
				myComboName.getSelectedIndex() >= 0 && myComboName.getSelectedIndex() < myRecords.size());
	}

	/**
	 * Keeps the live changes: myRecords is left as it is, and only the parent frame is repainted.
	 */
	private void btnOk_actionPerformed(ActionEvent e) {
		if (myParent != null) {
			myParent.repaint();
		}

		myIsModified = true; // Änderungen übernehmen
		myDialog.setVisible(false);
	}

	private void btnCancel_actionPerformed(ActionEvent e) {
		// Replaces the live list with the clones made in saveState(); records changed in the
		// dialog are thrown away, not undone one by one.
		myRecords = mySavedState; // Änderungen wieder zurück
		myIsModified = false;
		myDialog.setVisible(false);
	}

	/**
	 * Inserts the new name before the selected field, or appends it when nothing is selected.
	 * Inserting x with index 1 selected on [a, b, c] gives [a, x, b, c] with x selected. Blank
	 * names are ignored.
	 */
	private void myBtnInsertField_actionPerformed() {
		String fieldName;
		ArrayList<String> fields;
		int insertPos;

		fieldName = JOptionPane.showInputDialog(myDialog, "Bitte den Namen des neuen Feldes eingeben", "Neues Feld",
				JOptionPane.PLAIN_MESSAGE);
		if (fieldName == null || fieldName.trim().length() == 0) {
			return;
		}

		fields = myRecords.get(myComboName.getSelectedIndex()).getFields();
		// The insert button is enabled only while a record is selected, so the get(...) above has
		// a valid index.
		insertPos = myListEntries.getSelectedIndex();
		if (insertPos < 0) {
			// ohne Auswahl ans Ende anhängen
			insertPos = fields.size();
			fields.add(fieldName);
		} else {
			fields.add(insertPos, fieldName);
		}

		selectedRecordChanged();
		myListEntries.setSelectedIndex(insertPos);

		if (myParent != null) {
			associateControls(myParent);
		}
	}

	/**
	 * Cancel or a blank answer leaves the name as it was, but controls are rebound either way.
	 */
	private void myBtnRenameField_actionPerformed() {
		int idx;
		String newFieldName;

		idx = myListEntries.getSelectedIndex();
		if (idx < 0) {
			return;
		}

		newFieldName = (String) JOptionPane.showInputDialog(myDialog, "Bitte einen neuen Namen für das Feld eingeben",
				"Feld umbenennen", JOptionPane.PLAIN_MESSAGE, null, null, currentFieldList().get(idx));

		if (newFieldName != null && newFieldName.trim().length() != 0) {
			currentFieldList().set(idx, newFieldName);
			selectedRecordChanged();
			myListEntries.setSelectedIndex(idx);
		}

		if (myParent != null) {
			associateControls(myParent);
		}
	}

	/**
	 * After the removal, the selection stays on the same index, or moves up one when the last
	 * entry was removed. Deleting index 2 from [a, b, c] leaves two entries and selects index 1.
	 */
	private void myBtnDeleteField_actionPerformed() {
		int idx;
		ArrayList<String> fields;

		idx = myListEntries.getSelectedIndex();
		if (idx < 0) {
			return;
		}

		fields = currentFieldList();
		fields.remove(idx);

		selectedRecordChanged();

		if (currentFieldList().size() > 0) {
			if (currentFieldList().size() == idx) {
				idx--;
			}
			myListEntries.setSelectedIndex(idx);
			myListEntries.ensureIndexIsVisible(idx);
		}

		if (myParent != null) {
			associateControls(myParent);
		}
	}

	/**
	 * Returns the selected record's getFields() list, or null without a selection; callers change
	 * fields through this list.
	 */
	private ArrayList<String> currentFieldList() {
		if (myComboName.getSelectedIndex() < 0) {
			return null;
		} else {
			return myRecords.get(myComboName.getSelectedIndex()).getFields();
		}
	}

	/**
	 * Rename and delete need a selection inside the current field list. Up needs an index above 0,
	 * down an index below the last.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		boolean b;

		b = myListEntries.getSelectedIndex() >= 0 && currentFieldList() != null
				&& myListEntries.getSelectedIndex() < currentFieldList().size();

		myBtnDeleteField.setEnabled(b);
		myBtnRenameField.setEnabled(b);
		myBtnMoveUpField.setEnabled(myListEntries.getSelectedIndex() > 0);
		myBtnMoveDownField.setEnabled(myListEntries.getSelectedIndex() < myListEntries.getModel().getSize() - 1);
	}

	/**
	 * The new record is appended to both the list and the combo box, which keeps the two indices
	 * aligned. Selecting it fires the combo action, which refreshes the widgets.
	 */
	void btnNewRecord_actionPerformed() {
		String recordName;

		recordName = JOptionPane.showInputDialog(myDialog, "Bitte den Namen des neuen Records eingeben", "Neuer Record",
				JOptionPane.PLAIN_MESSAGE);
		if (recordName == null || recordName.trim().length() == 0) {
			return;
		}

		myRecords.add(new PduiScreenRecord(recordName));
		myComboName.addItem(recordName);
		myComboName.setSelectedIndex(myRecords.size() - 1);
	}

	void myBtnDeleteRecord_actionPerformed() {
		int idx;

		if (JOptionPane.showConfirmDialog(myDialog, "Wollen Sie diesen Record wirklich löschen?", "Record löschen",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		// The combo item and the record are removed at the same index, so the two stay aligned.
		idx = myComboName.getSelectedIndex();
		myComboName.removeItemAt(idx);
		myRecords.remove(idx);
	}

	/**
	 * Recomputes the scroll range of each record in turn.
	 */
	public void adjustScrollbars() {
		for (int i = 0; i < getMemberCount(); i++) {
			getMember(i).computeScrollRange();
		}
	}

	/**
	 * Returns the first record whose hasControl accepts c, or null; getRecord(PduiControl) below
	 * searches the same way.
	 */
	public PduiScreenRecord findRecordByControl(PduiControl c) {
		PduiScreenRecord r;

		for (int i = 0; i < myRecords.size(); i++) {
			r = myRecords.get(i);
			if (r.hasControl(c)) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Names take the form "Rec.field" (row 0), "Rec.field@n" (1-based row n) or a wildcard form.
	 * An unknown record gives null rather than an empty list, so callers must handle both; a
	 * missing control is only logged.
	 */
	public ArrayList<PduiControl> findControlsByName(String name, boolean warn) {
		ArrayList<PduiControl> result;
		PduiScreenRecord r;
		PduiControl c;
		String fieldname;
		int pos, at, index;
		ArrayList<String> names;

		result = new ArrayList<>();

		// Any '*' sends the name through resolveFieldWildcard, and each expanded name is resolved
		// recursively.
		if (name.indexOf('*') >= 0) {
			names = resolveFieldWildcard(name);
			for (int i = 0; i < names.size(); i++) {
				// An expansion equal to the input means no ".*" was found, as with "Rec.q*"; it is
				// reported in a dialog and skipped so the recursion does not repeat.
				if (names.get(i).equals(name)) {
					new JGSwingCmd() {
						@Override
						public void run() {
							JOptionPane.showMessageDialog(null, "Could not resolve \"" + name + "\"");
						}
					}.go();
					continue;
				}
				result.addAll(findControlsByName(names.get(i), warn));
			}
		} else {
			// The record name is the text before the first dot.
			pos = name.indexOf(".");
			r = getRecord(name.substring(0, pos));
			if (r == null) {
				if (warn) {
					System.out.println("Screen record \"" + name.substring(0, pos) + "\" not found in "
							+ myParent.getFormName() + " (" + myParent.getFrame().getTitle() + ")");
				}
				return null;
			} else {
				at = name.indexOf("@");
				if (at >= 0) {
					fieldname = name.substring(pos + 1, at);
					// The row after '@' counts from 1, so "Orders.qty@2" asks getControl for field
					// qty at row index 1.
					index = Integer.parseInt(name.substring(at + 1, name.length()));

					c = r.getControl(fieldname, index - 1);
					if (c == null) {
						System.out.println("Control not found (3): \"" + name + "\"");
					} else {
						result.add(c);
					}
				} else {
					fieldname = name.substring(pos + 1, name.length());

					c = r.getControl(fieldname, 0);
					if (c == null) {
						System.out.println("Control not found (4): \"" + name + "\"");
					} else {
						result.add(c);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Matches names ignoring case and returns the first match, so "orders" finds a record named
	 * "Orders".
	 */
	public PduiScreenRecord getRecord(String name) {
		PduiScreenRecord r;

		for (int i = 0; i < myRecords.size(); i++) {
			r = myRecords.get(i);
			if (r.getName().equalsIgnoreCase(name)) {
				return r;
			}
		}

		return null;
	}

	public PduiScreenRecord getRecord(PduiControl control) {
		for (int i = 0; i < myRecords.size(); i++) {
      PduiScreenRecord screenRecord = myRecords.get(i);
			if (screenRecord.hasControl(control)) {
				return screenRecord;
			}
		}

		return null;
	}

	/**
	 * Returns a new list with the records that have persistent fields, in their stored order.
	 */
	public ArrayList<PduiScreenRecord> getRecordsWithPersistentFields() {
		ArrayList<PduiScreenRecord> result;

		result = new ArrayList<>();

		for (PduiScreenRecord r : myRecords) {
			if (r.hasPersistentFields()) {
				result.add(r);
			}
		}

		return result;
	}

	/**
	 * Binds the controls of each record to the given frame.
	 */
	public void associateControls(PduiFrame frame) {
		for (int i = 0; i < myRecords.size(); i++) {
			myRecords.get(i).associateControls(frame);
		}
	}

	/**
	 * Handles inserts and removes the same way as changes, so typing and deleting in the
	 * line-count field both apply the value.
	 */
	private class MyTextFieldListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			changedUpdate(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changedUpdate(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// Applies only while a record is selected; text that is not a number, such as an empty
			// field, is ignored.
			if (myComboName.getSelectedIndex() >= 0) {
				try {
					// For "3", the record's dim becomes 3 and the row-0 control of each field that
					// is a PduiMultiLineControl gets 3 lines.
					int newDim = Integer.parseInt(myTextDim.getText());
					PduiScreenRecord sr = myRecords.get(myComboName.getSelectedIndex());
					if (newDim != sr.getDim()) {
						sr.setDim(newDim);

						PduiControl control;
						for (int i = 0; i < sr.getFieldCount(); i++) {
							control = sr.getControl(i, 0);
							if (control instanceof PduiMultiLineControl) {
								PduiMultiLineControl c = (PduiMultiLineControl) control;
								c.setLines(newDim);
							}
						}

						// The scrollbar option is enabled only for more than one line.
						myCbHasScrollbar.setEnabled(newDim > 1);
					}
				} catch (NumberFormatException ex) {
					// do nothing
				}
			}
		}
	}

	/**
	 * The prompt is filled with the current name; cancel or a blank answer changes nothing.
	 */
	void myBtnRenameRecord_actionPerformed() {
		String newrecordName;
		int idx;

		newrecordName = (String) JOptionPane.showInputDialog(myDialog, "Bitte geben Sie den neuen Namen für das Record ein", "Neuer Record Name",
				JOptionPane.PLAIN_MESSAGE, null, null, myComboName.getSelectedItem());

		if (newrecordName == null || newrecordName.trim().length() == 0) {
			return;
		}

		idx = myComboName.getSelectedIndex();
    // The combo item is replaced at the same index and selected again, which keeps it aligned with
    // myRecords and refreshes the widgets.
    myRecords.get(idx).setName(newrecordName);
		myComboName.removeItemAt(idx);
		myComboName.insertItemAt(newrecordName, idx);
		myComboName.setSelectedIndex(idx);
	}

	/**
	 * Stores the checkbox state on the selected record; with no selection only the checkbox
	 * changes.
	 */
	void myCbHasScrollbar_actionPerformed() {
		if (myComboName.getSelectedIndex() >= 0) {
			myRecords.get(myComboName.getSelectedIndex()).setDesignedWithScrollbar(myCbHasScrollbar.isSelected());
		}
	}

	/**
	 * Stores the highlight checkbox state on the selected record in the same way.
	 */
	void myCbHasHighlight_actionPerformed() {
		if (myComboName.getSelectedIndex() >= 0) {
			myRecords.get(myComboName.getSelectedIndex()).setDesignedWithFullLineHighlight(myCbHasHighlight.isSelected());
		}
	}

	void btnCreateCode_actionPerformed() {
		StringSelection code;

		if (myComboName.getSelectedIndex() >= 0) {
			if (JOptionPane.showConfirmDialog(
					myDialog,
					"Soll der e4GL-Coderumpf in die Zwischenablage kopiert werden?",
					"e4GL-Coderumpf generieren",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			// The StringSelection serves as both the clipboard contents and its owner; nothing is
			// copied unless the user answers yes.
			code = new StringSelection(myRecords.get(myComboName.getSelectedIndex()).gete4glTemplate());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(code, code);
		}
	}

	/**
	 * Runs adjustFieldWidthsToParentGroup on the selected record, and only after the user
	 * confirms.
	 */
	void btnAdjustFieldWidths_actionPerformed() {
		if (myComboName.getSelectedIndex() >= 0) {
      PduiScreenRecord r = myRecords.get(myComboName.getSelectedIndex());
			if (JOptionPane.showConfirmDialog(
					myDialog,
					"Alle Feldbreiten entsprechend der minimalen und maximalen Spaltenwerte automatisch an die umgebende Gruppe anpassen?",
					"Feldbreiten anpassen",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			r.adjustFieldWidthsToParentGroup();
		}
	}

	/**
	 * resolveFieldWildcard
	 *
	 * @return Liste mit allen passenden Steuerelementnamen
	 */
	public ArrayList<String> resolveFieldWildcard(String fieldname) {
		// Expands "Rec.*tail" to one name per field of Rec, each followed by tail. "Orders.*@2"
		// with fields qty and price gives "Orders.qty@2" and "Orders.price@2".
		ArrayList<String> result = new ArrayList<>();

		int wildcard = fieldname.indexOf(".*");

		// Without ".*" the input comes back as the only element; findControlsByName uses this to
		// spot names it cannot resolve.
		if (wildcard < 0) {
			result.add(fieldname);
			return result;
		}

		String recordname = fieldname.substring(0, wildcard);
		String tail = "";
		// This test always holds once ".*" is found, so tail is the text after the two wildcard
		// characters, which is empty for "Orders.*".
		if (fieldname.length() > wildcard + 1) {
			tail = fieldname.substring(wildcard + 2, fieldname.length());
		}

		// An unknown record is logged and gives an empty list.
		PduiScreenRecord r = getRecord(recordname);
		if (r == null) {
			System.out.println("Screen record \"" + recordname + "\" not found in " + myParent.getFormName() + " ("
					+ myParent.getFrame().getTitle() + ")");
			return result;
		}

		ArrayList<String> fields = r.getFields();

		for (int i = 0; i < fields.size(); i++) {
			result.add(recordname + "." + fields.get(i) + tail);
		}

		return result;
	}

}
