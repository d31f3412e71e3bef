/*
 * Shows a modal dialog in which a PduiValidator's value intervals are edited as rows of a
 * two-column table. The constructor pairs the validator's from-part and to-part lists into a
 * PduiBasicTable, and the JTable built from it reports selection changes back to this dialog.
 * run() blocks until a button hides the dialog. Only Ok hands the edited table back to the
 * validator and makes run() return true.
 */
package zenderen.misc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenderen.PduiBuilder;
import zenderen.controls.PduiBasicTable;

/**
 * Editiert einen PduiValidator.
 */
public class PduiValidatorEditor extends JDialog implements ListSelectionListener 
{
    PduiValidator myValidator;
    PduiBuilder myBuilder;
    PduiBasicTable myFromToBasicTable;
    /**
     * Result returned by run(). It starts false, so closing the window, which a JDialog hides by
     * default, also counts as cancel.
     */
    private boolean myIsModified;
    
    JTable myFromToTable;
    JScrollPane jScrollPane1 = new JScrollPane();
    JButton myBtnOk = new JButton();
    JButton myBtnCancel = new JButton();
    JButton myBtnNewInt = new JButton();
    JButton myBtnDelInt = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public PduiValidatorEditor(PduiValidator validator, PduiBuilder parent)
    {
        // With no builder the dialog has no owner frame.
        super(parent == null ? null : parent.getFrame());
        myValidator = validator;
        myBuilder = parent;
        myFromToBasicTable = createBasicTable();
        // The table must be editable before the JTable is created, so that both bounds can be
        // typed in directly.
        myFromToBasicTable.setCellsEditable(true);
        myFromToTable = myFromToBasicTable.createJTable(null);
        // myBtnOk already exists because it is created with the field, so Enter triggers Ok even
        // before jbInit runs.
        getRootPane().setDefaultButton(myBtnOk);
        myFromToTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Modality makes setVisible(true) in run() wait until Ok or Cancel hides the dialog.
        setModal(true);
        myFromToTable.getSelectionModel().addListSelectionListener(this);
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public PduiValidatorEditor()
    {
        // Edits an empty new validator with no owner window.
        this(new PduiValidator(), null);
    }
    
    /**
     * Liefert die PduiBasicTable mit Inhalt.
     */
    private PduiBasicTable createBasicTable()
    {
        String[] columnNames = { "Von", "Bis" };
        
        // Inhalt erzeugen
        String[][] rows = new String[myValidator.getPossibleValuesFromPart().size()][2];
        for (int i = 0; i < myValidator.getPossibleValuesFromPart().size(); ++i) {
            rows[i][0] = (String) myValidator.getPossibleValuesFromPart().get(i);
            rows[i][1] = (String) myValidator.getPossibleValuesToPart().get(i);
        }

        return new PduiBasicTable(columnNames, rows);
    }
    
    /**
     * Lässt diesen Validator bearbeiten.
     * @return <b>true</b>, wenn das Objekt erfolgreich modifiziert wurde, <b>false</b> bei Abbruch.
     */
    public boolean run() 
    {
        pack();
        setVisible(true);
        // Only reached after the modal dialog has been hidden, so the flag holds the last button's
        // choice.
        return myIsModified;
    }

    /**
     * Wird aufgerufen, wenn der Wert der Auswahl geändert wurde.
     */
    public void valueChanged(ListSelectionEvent e) 
    {
        // Skips the intermediate events of a selection drag and only reacts to the final state.
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        // Delete is possible only while a row is selected. Single selection mode means this is at
        // most one row.
        myBtnDelInt.setEnabled(!lsm.isSelectionEmpty());
    }
    
    /**
     * Baut die Oberfläche des Dialogs auf.
     */
    private void jbInit() throws Exception
    {
        getContentPane().setLayout(gridBagLayout1);
        setTitle("Validierung");
        myBtnOk.setText("Ok");
        myBtnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myBtnOk_actionPerformed(e);
            }
        });
        myBtnCancel.setText("Abbruch");
        myBtnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myBtnCancel_actionPerformed(e);
            }
        });
        myBtnNewInt.setText("Intervall hinzufügen...");
        myBtnNewInt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myBtnNewInt_actionPerformed(e);
            }
        });
        // Disabled at first because nothing is selected yet. valueChanged turns it on.
        myBtnDelInt.setEnabled(false);
        myBtnDelInt.setText("Intervall entfernen...");
        myBtnDelInt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myBtnDelInt_actionPerformed(e);
            }
        });
        getContentPane()
                .add(
                        myBtnOk,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER,
                                GridBagConstraints.NONE, new Insets(44, 33, 13, 75),
                                30, 0));
        getContentPane().add(
                myBtnCancel,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(45, 21, 13, 113), 0, 0));
        // The table spans rows 0 and 1 in column 0 and alone has weights, so it takes all the
        // extra space when the dialog grows. The negative internal padding lowers its preferred
        // size for pack().
        getContentPane().add(
                jScrollPane1,
                new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(21, 25, 0, 0), -292, -210));
        getContentPane().add(
                myBtnNewInt,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(21, 17, 0, 34), 13, 0));
        getContentPane().add(
                myBtnDelInt,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(8, 17, 132, 34), 21, 0));
        jScrollPane1.getViewport().add(myFromToTable, null);
    }

    void myBtnOk_actionPerformed(ActionEvent e) 
    {
        // The whole edited table is handed over, and the validator takes its intervals from it.
        myValidator.setPossibleValues(myFromToBasicTable);
        myIsModified = true;
        setVisible(false);
    }

    void myBtnCancel_actionPerformed(ActionEvent e) 
    {
        myIsModified = false;
        setVisible(false);
    }

    void myBtnNewInt_actionPerformed(ActionEvent e) 
    {
        // Inhalt erzeugen
        String[] newRow = { "neuer Eintrag", "neuer Eintrag" };
        myFromToBasicTable.addRow(newRow);
    }

    void myBtnDelInt_actionPerformed(ActionEvent e) 
    {
        // With single selection the lowest selected index is the one selected row.
        int row = myFromToTable.getSelectionModel().getMinSelectionIndex();
        myFromToBasicTable.removeRow(row);
        // Checks the selection again after removal, so the delete button is disabled if no row is
        // selected any more.
        myBtnDelInt.setEnabled(!myFromToTable.getSelectionModel().isSelectionEmpty());
    }
}
