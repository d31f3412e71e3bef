/*
 * Edits the four parts of a table (label, data, header and footer rows) one row at a time. The
 * area box chooses which part myEditColumns points to and its vertical offset, and the row field
 * chooses the row. The list shows that row's field texts in brackets, and caret and selection
 * events keep it in step with the text field. Buttons and the Insert/Delete keys add, delete,
 * reorder and edit fields. Label, header and footer rows and the defaults are clones handed back
 * through the getters. Data rows are edited in place, and the group dialog's fields list is
 * rebuilt after every button press.
 */
package midevia.area.table;

import com.google.zxing.WriterException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import midevia.PduiIntegerTextField;
import midevia.PduiRGFunctions;
import midevia.XYLayout;
import midevia.area.PduiRGArea;

/** Dialogfeld zum Editieren einer Gruppe von Feldern für eine Spalte
 */
public class PduiRGTableProperties implements ListSelectionListener {
	private PduiRGTableRow myLabelColumns;
	private PduiRGTableRow myDataColumns;
	private PduiRGTableRow myHeaderColumns;
	private PduiRGTableRow myFooterColumns;
	/**
	 * Y offset for new fields in the chosen area, which chooseArea sets from the heights of the
	 * areas above it.
	 */
	private double myYCoordinate;
	private double myFullWidth;
	
	/**
	 * The area every control acts on; it always points to one of the four row fields, so edits go
	 * straight into that area's rows.
	 */
	private PduiRGTableRow myEditColumns;
	private JComboBox<String> myAreaBox;
	private ActionListener myAreaBoxListener;
	private JComboBox<FieldTypes> myTypeBox;
	private JList<String> myTextList;
	private JScrollPane myListScrollPane;
	private int myRowNum;
	private PduiIntegerTextField myRowField;
	private ActionListener myRowListener;
	private JTextField myLabelInput;
	private CaretListener myLabelInputListener;
	private JButton[] myButtons;
	private ActionListener myButtonListener;
	private Graphics2D myGraphics2D;
	// Eintrag für jeden Feldtyp; der Zahlenwert wird für die Speicherung verwendet
	public static enum FieldTypes {
		Textrahmen(10),
		Bildrahmen(40),
		Tabellenrrahmen(100),
		Strichcoderahmen(50);
		public int id;
		private FieldTypes(int typeID) {id= typeID;}
	}
	private JPanel myPanel= new JPanel();
	private PduiRGTableGroupProperties myGroupProperties;
	private PduiRGTableDefaults myTableDefaults;
	
	public PduiRGTableProperties(Graphics2D g2d, PduiRGTableRow labels, PduiRGTableRow dataColumns,
			PduiRGTableRow headerColumns,  PduiRGTableRow footerColumns, double areaWidth, double areaHeight,
			PduiRGTableDefaults d) {
	    myPanel.setLayout(new XYLayout(404,245));
		// Because of the clones, edits to labels, header, footer and defaults reach the caller
		// only through the getters. Data columns are not cloned, so they stay shared with the
		// caller and with any group dialog built on them.
		myLabelColumns= (PduiRGTableRow)labels.clone();
		myDataColumns= dataColumns;
		myHeaderColumns= (PduiRGTableRow)headerColumns.clone();
		myFooterColumns= (PduiRGTableRow)footerColumns.clone();
		myTableDefaults= (PduiRGTableDefaults)d.clone();
		myGraphics2D= g2d;
		myFullWidth= areaWidth;
		myEditColumns= myLabelColumns;
		String[] list= {"Labels","Daten","Kopfzeilen","Fußzeilen"};
		myAreaBox= new JComboBox<String>(list);
		myAreaBox.setSelectedIndex(0);
		myAreaBox.setToolTipText("Auswahl Tabellenbereich");
		myAreaBoxListener= new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				chooseArea(e);
		}};
		myAreaBox.addActionListener(myAreaBoxListener);
		myTypeBox= new JComboBox<FieldTypes>(FieldTypes.values());
		myTypeBox.setSelectedIndex(0);
		myTypeBox.setToolTipText("Auswahl Rahmentyp");
		// Starts on row 1 of the labels, which matches the area box's first entry.
		myTextList= createJList(myEditColumns.getTextListModel(1));
		myListScrollPane= new JScrollPane(myTextList); // Liste der Textfelder in einer Zeile
		myLabelInput= new JTextField();
		myLabelInputListener= new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				labelTextChanged(); // Eingabetext n. übernehmen
			}};
		myLabelInput.addCaretListener(myLabelInputListener);
		myRowField= new PduiIntegerTextField();
		// Allows one row past the last, so a new row can be chosen and filled.
		myRowField.setMaxValue(myEditColumns.numRows()+1);
		myRowNum= 1;
		myYCoordinate= 0.0;
		myRowListener= new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				rowChanged(e);
		}};
		myRowField.setActionListener(myRowListener);
		myButtonListener= new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				// Exceptions from button handling, including those from property editing, are
				// printed here rather than passed on to Swing.
				try {
					buttonPressed(e);
				} catch (IllegalArgumentException | com.google.zxing.WriterException | IOException e1) {
					e1.printStackTrace();
				}
		}};
		myButtons= new JButton[6];
		myButtons[0]= new JButton("Zufügen");
		myButtons[0].setActionCommand("add");
		myButtons[0].addActionListener(myButtonListener);
		myButtons[1]= new JButton("Löschen");
		myButtons[1].setActionCommand("delete");
		myButtons[1].addActionListener(myButtonListener);
		myButtons[2]= new JButton("Standard Eigenschaften");
		myButtons[2].setActionCommand("defaultproperties");
		myButtons[2].addActionListener(myButtonListener);
		myButtons[3]= new JButton("Eigenschaften");
		myButtons[3].setActionCommand("properties");
		myButtons[3].addActionListener(myButtonListener);
		myButtons[4]= PduiRGFunctions.createImageButton("shiftup.gif","Zeile nach oben",myButtonListener,"rowup");
		myButtons[5]= PduiRGFunctions.createImageButton("shiftup.gif","Spalte nach vorne",myButtonListener,"columnup");
		
		myAreaBox.setPreferredSize(new Dimension(80,(int)myAreaBox.getPreferredSize().getHeight()));
		myTypeBox.setPreferredSize(new Dimension(120,(int)myTypeBox.getPreferredSize().getHeight()));
		myRowField.setPreferredSize(new Dimension(120,(int)myRowField.getPreferredSize().getHeight()));
		myLabelInput.setPreferredSize(new Dimension(160,(int)myLabelInput.getPreferredSize().getHeight()));
		myListScrollPane.setPreferredSize(new Dimension(150,150));
		myButtons[0].setPreferredSize(new Dimension(190,(int)myButtons[0].getPreferredSize().getHeight()));
		myButtons[1].setPreferredSize(new Dimension(190,(int)myButtons[1].getPreferredSize().getHeight()));
		myButtons[2].setPreferredSize(new Dimension(190,(int)myButtons[2].getPreferredSize().getHeight()));
		myButtons[3].setPreferredSize(new Dimension(190,(int)myButtons[3].getPreferredSize().getHeight()));
		JLabel[] l= new JLabel[] {
			new JLabel("Bereich"),
			new JLabel("Typ"),
			new JLabel("Zeile")
		};
		myPanel.add("20,20",l[0]);
		myPanel.add("70,20",myAreaBox);
		myPanel.add("20,60",myListScrollPane);
		myPanel.add("170,20",l[2]);
		myPanel.add("210,20",myRowField);
		myPanel.add("200,60",myLabelInput);
		myPanel.add("200,90",l[1]);
		myPanel.add("240,90",myTypeBox);
		myPanel.add("200,120",myButtons[0]);
		myPanel.add("200,147",myButtons[1]);
		myPanel.add("200,174",myButtons[2]);
		myPanel.add("200,201",myButtons[3]);
		myPanel.add("355,20",myButtons[4]);
		myPanel.add("360,60",myButtons[5]);
	}

	/** Übernimm den Text des gewählten Listeneintrags ohne Klammern in das Eingabefeld
	 * @param e Event der Listeneinträge
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return; // e tritt zweimal auf: für die löschung und neuanlage der Liste
		String selectedValue= myTextList.getSelectedValue();
		// Entries are stored as "[text]", so the first and last characters are stripped; for
		// example, "[Name]" shows Name and "[]" gives an empty field. Setting the text moves the
		// caret, so labelTextChanged may write the same text back.
		if (selectedValue!=null)
			myLabelInput.setText(selectedValue.substring(1,selectedValue.length()-1));
		else
			myLabelInput.setText(null);
	}

	/** Tue alles, wenn in das Feld Zeile eine neue Nummer eingegeben wurde
	 * @param e
	 */
	public void rowChanged(ActionEvent e) {
		myRowNum= myRowField.getValue();
		showAreasValues();
	}
	
	/**
	 * Builds a single-selection list that reports to valueChanged; Insert adds a field and Delete
	 * removes the selected one, the same as the buttons.
	 */
	private JList<String> createJList(DefaultListModel<String> listModel) {
		JList<String> list= new JList<String>(listModel); // Liste der textfelder in einer Zeile
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
		        switch (ke.getKeyCode()) {
	        	case 155: // INSERT
	        		addItemToTextList();
	        		break;
	        	case 127: // DELETE
	        		deleteSelectedItemFromTextList();
	        		break;
	        }
		}});
		return list;
	}
	
	/** Tue etwas, wenn einer der Knöpfe gedrückt wurde
	 * @param e
	 */
	public void buttonPressed(ActionEvent e) throws IllegalArgumentException, WriterException, IOException {
		// Column numbers are list index plus one; for example, entry 0 is column 1.
		int selectedIndex= myTextList.getSelectedIndex();
		if (e.getActionCommand().equals("take") && selectedIndex>=0) {
			myEditColumns.setText(myRowNum,selectedIndex+1,myLabelInput.getText());
			((DefaultListModel<String>)myTextList.getModel()).setElementAt("["+myLabelInput.getText()+"]",selectedIndex);
		}
		if (e.getActionCommand().equals("defaultproperties")) {
			myTableDefaults.editProperties(myGraphics2D);
		}
		if (e.getActionCommand().equals("properties") && selectedIndex>=0) {
			PduiRGArea a= myEditColumns.getColumn(myRowNum,selectedIndex+1);
			if (a!=null) a.editProperties(myGraphics2D,false);
		}
		if (e.getActionCommand().equals("add")) {
			addItemToTextList();
		}
		if (e.getActionCommand().equals("delete")) {
			deleteSelectedItemFromTextList();
		}
		if (e.getActionCommand().equals("rowup") && myRowNum>1) {
			myEditColumns.shiftRowUp(myRowNum);
			myRowNum--;
			myRowField.setValue(myRowNum);
		}
		// Moves the selected field one place forward, reloads the list and selects the field at
		// its new index.
		if (e.getActionCommand().equals("columnup") && selectedIndex>0) {
			myEditColumns.shiftColumnUp(myRowNum,selectedIndex+1);
			myTextList.setModel(myEditColumns.getTextListModel(myRowNum));
			myTextList.setSelectedIndex(selectedIndex-1);
			myRowField.setValue(myRowNum);
			myRowField.setMaxValue(myEditColumns.numRows()+1);
		}
		// Runs after every action so that the group dialog's fields list matches the data rows;
		// setGroupProperties must be called before any button is pressed.
		myGroupProperties.dataColumnsChanged();
	}

	private void addItemToTextList() {
		// The new field uses the selected type's stored id and empty text, placed at the area's Y
		// offset across the full width; the list gets a matching "[]" entry.
		FieldTypes type= (FieldTypes)myTypeBox.getSelectedItem();
		myEditColumns.addColumn(myRowNum,type.id,"",myYCoordinate,myFullWidth,myYCoordinate,myTableDefaults);
		((DefaultListModel<String>)myTextList.getModel()).addElement("[]");
		myRowField.setValue(myRowNum);
		myRowField.setMaxValue(myEditColumns.numRows()+1);
	}

	private void deleteSelectedItemFromTextList() {
		int selectedIndex= myTextList.getSelectedIndex();
		if (selectedIndex>=0) {
			myEditColumns.deleteColumn(myRowNum,selectedIndex+1,myFullWidth);
			myTextList.setModel(myEditColumns.getTextListModel(myRowNum));
			// Selects the preceding entry, or the first one when the first was deleted; for
			// example, deleting index 3 selects 2, and deleting index 0 selects 0.
			myTextList.setSelectedIndex(Math.max(0,selectedIndex-1));
			myRowField.setValue(myRowNum);
			myRowField.setMaxValue(myEditColumns.numRows()+1);
		}
	}

	/** Tue etwas, wenn der im Textfeld editierter Text geändert hat
	 * Label auch in Liste aufnehmen.
	 */
	public void labelTextChanged() {
		// Caret events come with each edit or caret move, and nothing is written while no entry is
		// selected.
		int selectedIndex= myTextList.getSelectedIndex();
		if (selectedIndex>=0) {
			myEditColumns.setText(myRowNum,selectedIndex+1,myLabelInput.getText());
			((DefaultListModel<String>)myTextList.getModel()).setElementAt("["+myLabelInput.getText()+"]",selectedIndex);
		}
	}

	private void chooseArea(ActionEvent e) {
		// The offsets stack the areas as header, labels, data, footer. For example, with a header
		// 10 high and labels 5 high, data fields start at 15 and the footer at 15 plus the data
		// height.
		switch (((JComboBox<?>)e.getSource()).getSelectedIndex()) {
		case 0:
			myEditColumns= myLabelColumns;
			myYCoordinate= myHeaderColumns.getFullHeight();
			break;
		case 1:
			myEditColumns= myDataColumns;
			myYCoordinate= myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight();
			break;
		case 2:
			myEditColumns= myHeaderColumns;
			myYCoordinate= 0.0;
			break;
		case 3:
			myEditColumns= myFooterColumns;
			myYCoordinate= myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight();
			break;
		}
		// Switching area always returns to row 1 and resets the row bound for the new area.
		myRowNum= 1;
		myRowField.setValue(myRowNum);
		myRowField.setMaxValue(myEditColumns.numRows()+1);
		showAreasValues();
	}

	private void showAreasValues() {
		myRowField.setValue(myRowNum);
		// JList.setModel clears the selection, which fires valueChanged and empties the text
		// field.
		myTextList.setModel(myEditColumns.getTextListModel(myRowNum));
	}

	public JPanel getPanel() {
		return myPanel;
	}

	public PduiRGTableRow getLabelColumns() {
		return myLabelColumns;
	}

	public PduiRGTableRow getDataColumns() {
		return myDataColumns;
	}

	public PduiRGTableRow getHeaderColumns() {
		return myHeaderColumns;
	}

	public PduiRGTableRow getFooterColumns() {
		return myFooterColumns;
	}

	public PduiRGTableDefaults getTableDefaults() {
		return myTableDefaults;
	}

	public void setGroupProperties(PduiRGTableGroupProperties groupProperties) {
		myGroupProperties= groupProperties;
	}

}
