/*
 * A Swing panel that edits a cloned copy of a report document: its list of design pages, each
 * page's type, address, report ID, modulo and page list, and also continuous page numbering, a PDF
 * background file name and a charset. Selecting a list row calls valueChanged, which stores
 * mySelectedIndex and lets showSelection fill the fields from that page. Edits in the fields call
 * pageValueChanged, which writes them back into the selected page and renames its row. The add and
 * delete buttons change the document's pages and the list model together, so row i always stands
 * for design page i. Callers read the results through getDesignPages, getPDFFilename, getCharset
 * and isForwardPagenumbering.
 */
package midevia.area;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import midevia.PduiIntegerTextField;
import midevia.PduiRGConstants;
import midevia.PduiRGLabelProperties;
import midevia.XYLayout;

public class PduiRGDocumentProperties extends JPanel implements ListSelectionListener {

    /**page data holder for each type of design page */
    class pageData {

        public String myAddress = new String("");
        public int myReportID = 1;
        public int myModuloPageNumber = 2;
        public String myPageList = new String("");


        public pageData() {
        }
    }
    private PduiRGDocument myDocument;
    private PduiRGLabelProperties myLabelProperties;
    private JTextField myPageContentField;
    private PduiIntegerTextField myReportIDField;
    private JCheckBox myForwardPNField;
    private JComboBox<String> myTypeBox;
    private PduiIntegerTextField myModuloField;
    private JTextField myPagelistField;
    private JTextField myPdfBackgroundFilename;
    private JComboBox<String> myCharset;
    /**
     * Starts false, so any listener call while the constructor builds the fields skips the
     * write-back; the last constructor line sets it true.
     */
    private boolean myIsChangeAction; //= preventing loop between actionPerformed and pageValueChanged
    // --- the list box containing all design pages -------
    private JList<String> myTextList;
    private DefaultListModel<String> myListModel;
    private JScrollPane myListScrollPane;
    /**
     * -1 means no row is selected; otherwise it indexes both myListModel and the clone's design
     * pages, which are kept the same length.
     */
    private int mySelectedIndex;

    /**Generates the data frame for document properties
     * 
     * @param document the document for which the properties should be edited.
     */
    public PduiRGDocumentProperties(PduiRGDocument document) {
        // Every component below is added with an "x,y" position string as its constraint for this
        // layout.
        super.setLayout(new XYLayout(410,290));

        // clone so we can work on a different design page instance of the document
        myDocument = (PduiRGDocument)document.clone();

        // Shared by the report ID field, the numbering checkbox, the type box and the modulo
        // field, so each of their changes goes through pageValueChanged.
        ActionListener changesListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                pageValueChanged();
            }
        };

        // ---- page content address ---------------------------------------
        myPageContentField = new JTextField("");
        // Caret updates come with every keystroke or caret move, so the address is written into
        // the selected page as it is typed, subject to the guards in pageValueChanged.
        myPageContentField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent e) {
                pageValueChanged();
            }
        });


        // ---- report ID --------------------------------------------------
        myReportIDField = new PduiIntegerTextField(1);
        myReportIDField.setActionListener(changesListener);
        // ---- Continuous Page Numbering Flag ----------------------
        myForwardPNField = new JCheckBox("Seitennummerierung fortlaufend (über datasets)", myDocument.isForwardPagenumbering());
        myForwardPNField.addActionListener(changesListener);


        //names of the design pages
        myListModel = new DefaultListModel<String>();
        // One row per design page in document order, so row i matches getDesignPage(i).
        for (int i = 0; i < myDocument.getNumberOfDesignPages(); i++) {
            myListModel.addElement(PduiRGConstants.nameForPagetype(myDocument.getDesignPage(i).getPageType()));
        }
        myTextList = new JList<String>(myListModel);
        myTextList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        myTextList.addListSelectionListener(this);

        myListScrollPane = new JScrollPane(myTextList);
        myListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        //don't select anything
        mySelectedIndex = -1;

        //add list of pagetypes
        Vector<String> typeList = new Vector<String>();
        // Items follow PAGETYPES order, so combo index i means PAGETYPES[i]; buttonPressed and
        // pageValueChanged read the type this way, and indexOfPageTypeName returns such an index.
        for (int i = 0; i < PduiRGConstants.PAGETYPES.length; i++) {
            typeList.addElement(PduiRGConstants.nameForPagetype(PduiRGConstants.PAGETYPES[i]));
        }
        myTypeBox = new JComboBox<String>(typeList);
        myTypeBox.addActionListener(changesListener);

        // ---- Modulo ----------------------------------------
        myModuloField = new PduiIntegerTextField(2);
        myModuloField.setMinValue(2);
        // Math.min(Integer.MAX_VALUE, 100) is 100, so the modulo range is 2 to 100.
        myModuloField.setMaxValue(Math.min(Integer.MAX_VALUE, 100));
        myModuloField.setActionListener(changesListener);

        // ---- Pagelist ----------------------------------------
        myPagelistField = new JTextField();

        //---edit the list of pages--------------------------------------
        ActionListener buttonListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                buttonPressed(e);
            }
        };

        JButton b1 = new JButton("Zufügen");
        b1.setActionCommand("add");
        b1.addActionListener(buttonListener);
        JButton b2 = new JButton("Löschen");
        b2.setActionCommand("delete");
        b2.addActionListener(buttonListener);
        // Nothing is selected yet, so every page field starts disabled.
        pageComponentsSetEnabled(null);

        myListScrollPane.setPreferredSize(new Dimension(150, 130));
        myPageContentField.setPreferredSize(new Dimension(90, (int)myPageContentField.getPreferredSize().getHeight()));
        myReportIDField.setPreferredSize(new Dimension(80, (int)myReportIDField.getPreferredSize().getHeight()));
        myTypeBox.setPreferredSize(new Dimension(140, (int)myTypeBox.getPreferredSize().getHeight()));
        myModuloField.setPreferredSize(new Dimension(50, (int)myModuloField.getPreferredSize().getHeight()));
        myPagelistField.setPreferredSize(new Dimension(80, (int)myPagelistField.getPreferredSize().getHeight()));
        b1.setPreferredSize(new Dimension(120, (int)b1.getPreferredSize().getHeight()));
        b2.setPreferredSize(new Dimension(120, (int)b2.getPreferredSize().getHeight()));

        myPdfBackgroundFilename = new JTextField();
        // Read from the document passed in, not from the clone.
        myPdfBackgroundFilename.setText(document.getPDFBackgroundFilename());

        myPdfBackgroundFilename.setPreferredSize(new Dimension(245, (int) myPdfBackgroundFilename.getPreferredSize().getHeight()));

        final JButton chooseBackgroundFilename = new JButton("...");
        chooseBackgroundFilename.setPreferredSize(new Dimension((int) chooseBackgroundFilename.getPreferredSize().getWidth(), (int) myPdfBackgroundFilename.getPreferredSize().getHeight()));
        chooseBackgroundFilename.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                // The field text changes only when the user approves a file in the dialog.
                if (jfc.showOpenDialog(myPdfBackgroundFilename) == JFileChooser.APPROVE_OPTION){
                    myPdfBackgroundFilename.setText(jfc.getSelectedFile().getAbsolutePath());
                }
            }
        });

        final List<String> ENCODINGS = Arrays.asList("windows-1252","UTF-8");
        myCharset = new JComboBox<String>(ENCODINGS.toArray(new String[0]));
        // The charset's name is matched against the two entries; a name that is neither leaves the
        // first entry, windows-1252, selected.
        myCharset.setSelectedItem(document.getCharset().toString());

        //-----add the content components-------------------------------
        JLabel[] l = {new JLabel("Typ"), new JLabel("vielfache von"), new JLabel("Seiten Liste"), new JLabel("Addresse"), new JLabel("Report Nummer")
                    , new JLabel("PDF Hintergrund"), new JLabel("Encoding")};
        // The label array is used out of order: l[3] is the address label and l[4] the report
        // number label.
        super.add("20,20", l[3]);
        super.add("90,20", myPageContentField);
        super.add("190,20", l[4]);
        super.add("300,20", myReportIDField);
        super.add("20,50", myForwardPNField);

        super.add("20,80", myListScrollPane);
        super.add("200,80", l[0]);
        super.add("240,80", myTypeBox);
        super.add("200,110", l[1]);
        super.add("330,110", myModuloField);
        super.add("200,140", l[2]);
        super.add("300,140", myPagelistField);
        super.add("260,170", b1);
        super.add("260,197", b2);

        super.add("20,230", l[5]);
        super.add("125,225", myPdfBackgroundFilename);
        super.add("370,225", chooseBackgroundFilename);

        super.add("20,260", l[6]);
        super.add("90,255", myCharset);

        // Write-back is enabled only now that every field exists.
        myIsChangeAction = true;
    }

    public PduiRGDocumentProperties(PduiRGDocument document, PduiRGLabelProperties labelProperties) {
        this(document);
        myLabelProperties = labelProperties;
        // No row is selected at start, so the label properties get no page.
        myLabelProperties.setLabelPage(null);
    }	

    /**returns the index in the pagetypes array for a typeName.
     * It has to match exactly the name stored in the pagetypes array */
    private int indexOfPageTypeName(String name) {
        for (int i = 0; i < PduiRGConstants.PAGETYPES.length; i++) {
            if (name.equals(PduiRGConstants.nameForPagetype(PduiRGConstants.PAGETYPES[i]))) {
                return i;
            }
        }
        // When no name matches, index 0 is returned, which selects the first page type.
        return 0;
    }

    /**enables/disables content pane according the selected page type */
    private void pageComponentsSetEnabled(PduiRGPage page) {
        myTypeBox.setEnabled(page != null);
        // modulo only for page type 5, page list only for page type 100
        myModuloField.setEnabled(page != null && page.getPageType() == 5);
        myPagelistField.setEnabled((page != null && page.getPageType() == 100));
        myPageContentField.setEnabled(page != null);
        myReportIDField.setEnabled(page != null); 
    }

    /**Something pressed on the Zufügen/Löschen buttons */
    public void buttonPressed(java.awt.event.ActionEvent e) {
        // The new page takes the type chosen in the combo box and the current modulo and page list
        // values, is appended to the clone and the model, and becomes the selected last row; with
        // 3 pages, the new row has index 3.
        if (e.getActionCommand().equals("add")) {
            //get selected pageType
            int typeID = PduiRGConstants.PAGETYPES[myTypeBox.getSelectedIndex()];
            String typeName = PduiRGConstants.nameForPagetype(typeID);
            if (mySelectedIndex == -1) mySelectedIndex = 0;

            //add the page
            PduiRGPage page = new PduiRGPage(typeID, myModuloField.getValue(), myPagelistField.getText());
            myDocument.addDesignPage(page);

            //insert the name into the list
            myListModel.addElement(typeName);
            mySelectedIndex = myListModel.size() - 1;
            //redraw the List
            myTextList = new JList<String>(myListModel);
            myTextList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            myTextList.addListSelectionListener(this);
            myListScrollPane.setViewportView(myTextList);
            myTextList.setSelectedIndex(mySelectedIndex);
        }
        // The page and its row are removed at the same index, so rows and design pages stay
        // aligned.
        if (e.getActionCommand().equals("delete")) {
            // at least one page always remains
            if (myListModel.size() > 1) {
                if (mySelectedIndex >= 0 && mySelectedIndex < myListModel.size()) {
                    //remove the page
                    myDocument.removeDesignPage(mySelectedIndex);

                    myListModel.removeElementAt(mySelectedIndex);
                    // When the removed row was the last, the selection moves to the new last row:
                    // with 3 rows and index 2, the size becomes 2 and the index 1. Otherwise the
                    // same index now holds the row that followed.
                    if (mySelectedIndex >= myListModel.size()) {
                        mySelectedIndex = myListModel.size() - 1;
                    }

                    // When this changes the selection, valueChanged fires and the fields are
                    // reloaded for that page.
                    myTextList.setSelectedIndex(mySelectedIndex);
                }
            }
        }
    }

    /** the selected Page: set the content properties */
    public void pageValueChanged() {
        // Writes back only when a row is selected and the fields are not being filled by
        // showSelection or the constructor.
        if (mySelectedIndex != -1 && myIsChangeAction) {
            //get selected pageType
            int typeID = PduiRGConstants.PAGETYPES[myTypeBox.getSelectedIndex()];
            String typeName = PduiRGConstants.nameForPagetype(typeID);
            //update list 
            myListModel.setElementAt(typeName, mySelectedIndex);

            //store the new content
            //put it in the current page			
            PduiRGPage page = myDocument.getDesignPage(mySelectedIndex);
            page.setPageType(typeID);
            page.setAddress(myPageContentField.getText());
            page.setReportID(myReportIDField.getValue());
            page.setModuloPageNumber(myModuloField.getValue());
            page.setPageList(myPagelistField.getText());
            // Enables are refreshed for the possibly new type, e.g. switching the combo to type 5
            // enables the modulo field.
            pageComponentsSetEnabled(page);
            myLabelProperties.setLabelPage(page);
        }

        // Runs even with no selection or during showSelection, so the checkbox state always
        // reaches the clone.
        myDocument.enableForwardPagenumbering(myForwardPNField.isSelected());
    }

    /**new line selected in design pages */
    public void valueChanged(ListSelectionEvent e) {
        //update our selectedIndex
        if (e.getValueIsAdjusting()) {
            // Intermediate events during a mouse drag are skipped; only the final selection is
            // handled.
            return;
        }
        @SuppressWarnings("unchecked")
        JList<String> theList = (JList<String>) e.getSource();
        if (!theList.isSelectionEmpty()) {
            mySelectedIndex = theList.getSelectedIndex();
        } else {
            mySelectedIndex = -1; // nothing selected
        }
        // Loads the chosen page into the fields, or disables them when the selection is empty.
        showSelection();
    }

    private void showSelection() {
        //set contentComponents to type of selected pagetype
        if (mySelectedIndex == -1) {
            // no valid page selected
            // disable edit fields
            pageComponentsSetEnabled(null);
            myLabelProperties.setLabelPage(null);
        } else {
            // The writes below fire the combo, caret and field listeners; with the flag false,
            // pageValueChanged does not copy half-filled fields into the page. Setting the combo
            // first would otherwise store the previous page's address and report ID into this
            // page.
            myIsChangeAction = false;
            String s = (String) myListModel.elementAt(mySelectedIndex);
            //get pagetype for s
            int index = indexOfPageTypeName(s);
            myTypeBox.setSelectedIndex(index);
            //show parameters
            PduiRGPage page = myDocument.getDesignPage(mySelectedIndex);
            myModuloField.setValue(page.getModuloPageNumber());
            myPageContentField.setText(page.getAddress());
            myReportIDField.setValue(page.getReportID());
            myPagelistField.setText(page.getPageList());
            pageComponentsSetEnabled(page);
            myLabelProperties.setLabelPage(page);
            // Restored only after all fields show the page, so later edits are written back again.
            myIsChangeAction = true;
        }
    }

	public String getPDFFilename() {
		// Holds whatever was typed or chosen through the file chooser.
		return myPdfBackgroundFilename.getText();
	}

    /**returns design pages used */
    public Vector<PduiRGPage> getDesignPages() {
        // The Vector is new, but it holds the clone's page objects, which this panel has edited in
        // place.
        Vector<PduiRGPage> designPages = new Vector<PduiRGPage>();

        for (int i = 0; i < myDocument.getNumberOfDesignPages(); i++) {
            designPages.addElement(myDocument.getDesignPage(i));
        }
        return designPages;
    }

    public Charset getCharset() {
		// The selected item is turned into a string and looked up as a charset name; only the two
		// listed names can be selected.
		return Charset.forName(""+myCharset.getSelectedItem());
	}

    public boolean isForwardPagenumbering() {
        // Read from the clone, which pageValueChanged updates from the checkbox.
        return myDocument.isForwardPagenumbering();
    }
}
