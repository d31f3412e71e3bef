/*
 * Lets the user build ordering groups from a table's data fields. The left list shows the members
 * of the group whose number is in the integer field, and the right list shows field addresses
 * outside that group. Moving an address between the lists, or moving a member up, writes the group
 * id and the 1-based position back into the rows through setGroupValues. One pair of fields tracks
 * the selection for both lists, and each rebuild puts a new JList in place, so the list fields are
 * replaced rather than updated. The checkbox sets the visible flag on the current group's members.
 */
package midevia.area.table;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import midevia.PduiIntegerTextField;
import midevia.PduiRGFunctions;
import midevia.XYLayout;
import midevia.area.PduiRGArea;

/** Dialogfeld zum Sortieren der Felder
 */
public class PduiRGTableGroupProperties implements ListSelectionListener {
	private PduiRGTableRow myDataColumns;
	private JPanel myPanel= new JPanel();
	private JList<String> myGroupList;
	private JScrollPane myGroupPane;
	private JList<String> myFieldsList;
	private JScrollPane myFieldsPane;
	/**
	 * Holds the list whose entry was selected last and that entry's index, or null and -1 when
	 * nothing is selected; valueChanged keeps a selection in at most one of the two lists.
	 */
	private JList<?> mySelectedList;
	private int mySelectedIndex;
	
	private PduiIntegerTextField myGroupField;
	/**
	 * Holds the group number being edited. The field's minimum of 1 keeps it apart from 0, which
	 * removed fields get and which the fields list is built from.
	 */
	private int myGroupID;
	private JCheckBox myIsVisibleField;
	private ActionListener myCheckboxListener;

	private JButton myLeftButton;
	private JButton myUpButton;
	private ActionListener myButtonListener;
/**
 * @param dataColumns Datenzeilen der Tabelle
 */
public PduiRGTableGroupProperties(PduiRGTableRow dataColumns) {
    myPanel.setLayout(new XYLayout(404,245));
	myDataColumns= dataColumns;
	mySelectedList= null;
	mySelectedIndex= -1;
	myGroupID= 1;
	myGroupField= new PduiIntegerTextField(myGroupID);
	myGroupField.setMinValue(1);
	// Allows one number above the highest group in use, so a new group can be started;
	// buttonPressed recomputes this after every move.
	myGroupField.setMaxValue(myDataColumns.getMaxGroupID()+1);
	myIsVisibleField= new JCheckBox("bei Gruppenwechsel alle sichtbar");
	myCheckboxListener= new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
			enableVisible();
	}};
	myIsVisibleField.addActionListener(myCheckboxListener);
	enableVisibleField();
	ActionListener groupIDListener= new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
			groupIDChanged();
	}};
	myGroupField.setActionListener(groupIDListener);
	// The fields list is built from group 0, leaving out the current group; the group list below
	// is built from the current group with no exclusion.
	myFieldsList= createGroupList(0,myGroupID);
	myFieldsPane= new JScrollPane(myFieldsList);
	myFieldsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	myGroupList= createGroupList(myGroupID,0);
	myGroupPane= new JScrollPane(myGroupList);
	myGroupPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	myButtonListener= new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
			buttonPressed(e);
	}};
	myLeftButton= PduiRGFunctions.createImageButton("arrowleftright.gif","übernehmen",myButtonListener,"moveselection");
	myUpButton= PduiRGFunctions.createImageButton("shiftup.gif","Zeile nach oben",myButtonListener,"rowup");
	
	myGroupField.setPreferredSize(new Dimension(100,(int)myGroupField.getPreferredSize().getHeight()));
	myGroupList.setPreferredSize(new Dimension(130,(int)myGroupList.getPreferredSize().getHeight()));
	myFieldsList.setPreferredSize(new Dimension(130,(int)myFieldsList.getPreferredSize().getHeight()));
	myFieldsPane.setPreferredSize(new Dimension(150,150));
	myGroupPane.setPreferredSize(new Dimension(150,150));
	JLabel[] l= new JLabel[] {
		new JLabel("Gruppe"),
		new JLabel("Bereich"),
		new JLabel("Typ"),
		new JLabel("Zeile")
	};
	myPanel.add("5,20",l[0]);
	myPanel.add("55,20",myGroupField);
	myPanel.add("180,20",myIsVisibleField);
	myPanel.add("20,60",myGroupPane);
	myPanel.add("220,60",myFieldsPane);
	myPanel.add("174,60",myLeftButton);
	myPanel.add("174,90",myUpButton);
}

/**
 * Wraps the address model for groupID, leaving out excludeID, in a single-selection list that
 * reports to valueChanged. The move code later casts this model to DefaultListModel, so
 * getAddressListModel must return one.
 */
private JList<String> createGroupList(int groupID, int excludeID) {
	ListModel<String> listModel= myDataColumns.getAddressListModel(groupID,excludeID);
	JList<String> list= new JList<String>(listModel); // Liste der textfelder in einer Zeile
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	list.addListSelectionListener(this);
	return list;
}

/**
 * Process change in marked line
 * @param e Event der Listeneinträge
 */
public void valueChanged(ListSelectionEvent e) {
	if (e.getValueIsAdjusting()) return; // e tritt zweimal auf: für die löschung und neuanlage der Liste
	JList<?> theList= (JList<?>)e.getSource();
	if (!theList.isSelectionEmpty()) {
		// Clearing the other list fires valueChanged for it with an empty selection, which sets
		// the shared state to null and -1. The assignments below run after that and restore it, so
		// they must stay after the clear.
		if (theList==myFieldsList)
			myGroupList.clearSelection();
		else
			myFieldsList.clearSelection();
		mySelectedList= theList;
		mySelectedIndex= theList.getSelectedIndex();
	}
	else {
		mySelectedList= null;
		mySelectedIndex= -1;
	}
}

/**
 * Puts a new list for the model into the pane while keeping the scroll position. The old list
 * stops reporting first, so only the visible list feeds the shared selection state. The caller
 * must store the returned list.
 */
private JList<String> createJList(JScrollPane scrollPane, DefaultListModel<String> listModel, JList<String> oldList) {
    if (oldList!=null) oldList.removeListSelectionListener(this);
	Point viewPosition= scrollPane.getViewport().getViewPosition();
	JList<String> list= new JList<String>(listModel);
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	list.addListSelectionListener(this);
	scrollPane.setViewportView(list);
	scrollPane.getViewport().setViewPosition(viewPosition);
	return list;
}

public void buttonPressed(ActionEvent e) {
	// A move needs a selection, and the source list sets the direction: an address from the fields
	// list goes to the end of the current group, and a group member goes back to the fields.
	if (e.getActionCommand().equals("moveselection") && mySelectedList!=null && mySelectedIndex>=0) {
		String address= (String)mySelectedList.getModel().getElementAt(mySelectedIndex);
		if (mySelectedList==myFieldsList) { // Gruppe bilden
    		// aus Feldliste löschen
			DefaultListModel<String> lm=  (DefaultListModel<String>)myFieldsList.getModel();
			lm.removeElementAt(mySelectedIndex);
			myFieldsList= createJList(myFieldsPane,lm,myFieldsList);
    		// in Gruppenliste einfügen
			lm=  (DefaultListModel<String>)myGroupList.getModel();
			lm.addElement(address);
			myGroupList= createJList(myGroupPane,lm,myGroupList);
			// an Feldern die Gruppe setzen
		    myDataColumns.setGroupValues(address,myGroupID,lm.size());
		    mySelectedIndex= lm.size()-1;
			// Selecting on the new list fires valueChanged, which points mySelectedList at this
			// new list instance, so later identity checks still match.
			myGroupList.setSelectedIndex(mySelectedIndex);
		    // Gruppe akzeptieren oder ablehnen
		    enableGroupMember(address,myIsVisibleField.isSelected());
		}
		else { // Gruppenmember löschen
			int removedIndex= mySelectedIndex;
    		// aus Gruppenliste löschen
			DefaultListModel<String> lm=  (DefaultListModel<String>)myGroupList.getModel();
			lm.removeElementAt(mySelectedIndex);
			myGroupList= createJList(myGroupPane,lm,myGroupList);
    		// in Feldliste einfügen
			lm=  (DefaultListModel<String>)myFieldsList.getModel();
			lm.addElement(address);
			myFieldsList= createJList(myFieldsPane,lm,myFieldsList);
			mySelectedIndex= lm.size()-1;
			myFieldsList.setSelectedIndex(mySelectedIndex);
			// an allen Feldern ab jetzt neue order Values setzen
			myDataColumns.setGroupValues(address,0,0);
			lm=  (DefaultListModel<String>)myGroupList.getModel();
			for (int i=removedIndex; i<lm.size(); i++)
			    myDataColumns.setGroupValues(lm.elementAt(i),myGroupID,i+1);
		    enableGroupMember(address,false);
		}
		// A move can create or empty a group, so the upper bound of the group field is recomputed.
		myGroupField.setMaxValue(myDataColumns.getMaxGroupID()+1);
	}
	// Only a group member can move up, and the first member cannot.
	if (e.getActionCommand().equals("rowup") && mySelectedList==myGroupList && mySelectedIndex>0) {
		DefaultListModel<String> lm= (DefaultListModel<String>)myGroupList.getModel();
		String a1= lm.elementAt(mySelectedIndex-1);
		String a2= lm.elementAt(mySelectedIndex);
		lm.setElementAt(a1,mySelectedIndex);
		lm.setElementAt(a2,mySelectedIndex-1);
		myGroupList= createJList(myGroupPane,lm,myGroupList);
		// Positions are index+1. With the third member selected (index 2), a1 moves to index 2 and
		// gets 3, and a2 moves to index 1 and gets 2.
		myDataColumns.setGroupValues(a1,myGroupID,mySelectedIndex+1);
		myDataColumns.setGroupValues(a2,myGroupID,mySelectedIndex);
		mySelectedIndex--;
		myGroupList.setSelectedIndex(mySelectedIndex);
	}
}

public void enableVisible() {
	enableAllGroupMembers(myIsVisibleField.isSelected());
}

/**
 * Scans every row and column, both 1-based, and sets the visible flag on each field whose group id
 * matches the current group.
 */
private void enableAllGroupMembers(boolean enable) {
	for (int i=0; i<myDataColumns.numRows(); i++) // alle Zeilen alle Felder auf order id überprüfen
		for (int j=0; j<myDataColumns.numColumns(i+1); j++) {
			PduiRGArea a= myDataColumns.getColumn(i+1,j+1);
			if (a.getOrderGroupID()==myGroupID)
				a.enableVisibleGroupMember(enable);
		}
}

/**
 * Uses the same scan but matches fields by address, so only the moved field changes.
 */
private void enableGroupMember(String address, boolean enable) {
	for (int i=0; i<myDataColumns.numRows(); i++) // alle Zeilen alle Felder auf order id überprüfen
		for (int j=0; j<myDataColumns.numColumns(i+1); j++) {
			PduiRGArea a= myDataColumns.getColumn(i+1,j+1);
			if (a.isMyAddress(address))
				a.enableVisibleGroupMember(enable);
		}
}

/**
 * The checkbox ends up with the flag of the last matching field in scan order, or unchecked when
 * no field has the current group id.
 */
private void enableVisibleField() {
	myIsVisibleField.setSelected(false);
	for (int i=0; i<myDataColumns.numRows(); i++) // alle Zeilen alle Felder auf order id überprüfen
		for (int j=0; j<myDataColumns.numColumns(i+1); j++) {
			PduiRGArea a= myDataColumns.getColumn(i+1,j+1);
			if (a.getOrderGroupID()==myGroupID)
				myIsVisibleField.setSelected(a.isVisibleGroupMember());
		}
}

/** Tue etwas, wenn ein neuer Wert für die Gruppennummer eingeben wurde
 */
public void groupIDChanged() {
	// Rebuilds only the group list for the new number. The list from createGroupList is used only
	// for its model; createJList replaces it in the pane and removes its listener.
	myGroupID= myGroupField.getValue();
	myGroupList= createGroupList(myGroupID,0);
	myGroupList= createJList(myGroupPane,(DefaultListModel<String>)myGroupList.getModel(),myGroupList);
	enableVisibleField();
}

/** Tue passendes, wenn Spalten in der Datentabelle geändert wurden
 */
public void dataColumnsChanged() {
	// Called after the table dialog changes rows; rebuilds only the fields list, using the current
	// group number.
	myFieldsList= createGroupList(0,myGroupID);
	myFieldsPane.setViewportView(myFieldsList);
}

public JPanel getPanel() {
	return myPanel;
}

}
