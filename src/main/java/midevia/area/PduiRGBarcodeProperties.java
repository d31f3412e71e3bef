/*
 * Builds a Swing panel for editing the settings of a barcode area and reads the edited values back
 * through getters. The constructor copies the incoming values into fields, creates the controls,
 * preselects them from those values and attaches listeners. It then calls turnOnOffFileSaving and
 * barcodeTypeChanged to show the controls that fit the selected type. QR code, DataMatrix and all
 * other barcode types each get their own set of visible controls, several of which share panel
 * positions. Most getters read the controls directly, so they reflect edits made after
 * construction; the width and height getters pass the field text back through cmToPoint.
 */
package midevia.area;

import com.google.zxing.WriterException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import midevia.PduiRGFunctions;
import midevia.XYLayout;

import fenrino.Barcode;
import fenrino.BarcodeFactory;

public class PduiRGBarcodeProperties {
    private String myBarcode;
    private boolean myAcceptShorterNumbers;
    private int myBarcodeType;
    private PduiRGArea.Rotation myRotation;
    private int myBarcodeDimension;
    private boolean myIsNumberVisible;
    private double myWidth;
    private double myHeight;
    private int myQR_ECLevel;
    private int myQR_FileType;
    private int myQR_Resolution;
    /**
     * Last known custom resolution; getQRCodeCustomRes falls back to it when the text field holds
     * no integer, and setLastDefinedCustomRes replaces it.
     */
    private int myQR_CustomRes;
    private String myQR_FilePath;
    private String myQR_FileName;
    private JPanel myPanel;
    private JTextField myBarcodeField;
    private JCheckBox myAcceptShorterNumbersField;
    private JComboBox<String> myBarcodeTypeField;
    private JComboBox<String> myRotationField;
    private JCheckBox myIsNumberVisibleField;
    private JCheckBox myDoCreateImageFile;

    private JTextField myFontSizeField = new JTextField(new PositiveFloatDocument(), "", 5);
    /**
     * Index 0 of this combo leaves width and height editable; any higher index makes
     * barcodeTypeChanged fill them from getDimension.
     */
    private JComboBox<String> myStandardDimensionField = new JComboBox<String>(PduiRGBarcode.DIMENSION_STANDARD);
    private JTextField myWidthField  = new JTextField(5);
    private JTextField myHeightField = new JTextField(5);

    private JLabel labelBcSize, labelBcNum, labelBcTyp, labelBcFontSize, labelBcRotation, labelBcWidth, labelBcHeight,labelBcMM;
    private JLabel labelBcECLevel, labelBcFileType, labelBcResolution, labelBcNewResolution, labelBcFileExtension;
    private JComboBox<String> myBarcodeECLevel;
    private JComboBox<String> myBarcodeFileType;
    private JComboBox<String> myBarcodeResolution;
    private JTextField myBarcodeCustomRes;
    private JTextField myQRSaveToField;
    private JTextField myQRSaveAsField;

    public PduiRGBarcodeProperties(String barcode, boolean acceptShorterNumbers,
                                   int barcodetype,boolean isnumbervisible, int barcodedimension,
                                   double width, double height,
                                   PduiRGArea.Rotation rotation, float fontSize,
                                   int qrECLevel, int qrResolution, int qrFileType, String qrFilePath, int qrCustomRes)
        throws IllegalArgumentException,WriterException,IOException
    {
        // Copies the incoming values; the controls built below are preselected from them, and the
        // getters later read the controls rather than these fields.
        myBarcode = new String(barcode);
        myAcceptShorterNumbers = acceptShorterNumbers;
        myBarcodeType = barcodetype;
        myBarcodeDimension = barcodedimension;
        myIsNumberVisible = isnumbervisible;
        myRotation = rotation;
        myWidth = width;
        myHeight = height;
        myQR_ECLevel = qrECLevel;
        myQR_Resolution = qrResolution;
        myQR_CustomRes = qrCustomRes;
        myQR_FileType = qrFileType;
        myQR_FilePath = qrFilePath;
        myQR_FileName = myBarcode;

        myPanel = new JPanel();
        myPanel.setLayout(new XYLayout(404,245));

        myBarcodeField = new JTextField (myBarcode, 18);
        myAcceptShorterNumbersField = new JCheckBox ("ggf. ergänzen", myAcceptShorterNumbers);
        myBarcodeTypeField = new JComboBox<String>(PduiRGBarcode.BARCODE_NAME);
        myRotationField = new JComboBox<String>(PduiRGBarcode.ROTATION_NAME);
        // Selections are set before any listener is attached, so they do not yet run
        // barcodeTypeChanged, whose controls would not all exist at this point.
        myBarcodeTypeField.setSelectedIndex(myBarcodeType);
        // The rotation combo is indexed by the enum ordinal, the same mapping that getRotation
        // reverses.
        myRotationField.setSelectedIndex(myRotation.ordinal());
        myFontSizeField.setText("" + fontSize);
        myStandardDimensionField.setSelectedIndex(myBarcodeDimension);

        myIsNumberVisibleField = new JCheckBox("Barcode-Nr. anzeigen", myIsNumberVisible);
        // The checkbox starts from the static Barcode.myQR_CreateImage rather than from a
        // constructor argument.
        myDoCreateImageFile = new JCheckBox("Bilddatei abspeichern", Barcode.myQR_CreateImage);

        myBarcodeECLevel = new JComboBox<String>(PduiRGBarcode.QRCODE_ECLEVEL);
        myBarcodeFileType = new JComboBox<String>(PduiRGBarcode.QRCODE_FILETYPE);
        myBarcodeResolution = new JComboBox<String>(PduiRGBarcode.QRCODE_RESOLUTION);
        myBarcodeCustomRes = new JTextField(3);

        myQRSaveToField = new JTextField(13);
        myQRSaveAsField = new JTextField(9);

        myQR_FileName = barcode;
        myBarcodeECLevel.setSelectedIndex(myQR_ECLevel);
        myBarcodeResolution.setSelectedIndex(myQR_Resolution);
        myBarcodeFileType.setSelectedIndex(myQR_FileType);
        // The text is set here unconditionally and then replaced by the range check below when the
        // value falls outside it.
        myBarcodeCustomRes.setText(Integer.toString(myQR_CustomRes));
        myQRSaveToField.setText(myQR_FilePath);
        // Dots are stripped from the initial file name, so barcode text such as 12.34 becomes
        // 1234.
        myQRSaveAsField.setText(myQR_FileName.replace(".",""));

        myBarcodeECLevel.setPreferredSize(myBarcodeTypeField.getPreferredSize()); // to resize combobox for errorlevel correctly
        myBarcodeResolution.setPreferredSize(myBarcodeTypeField.getPreferredSize());
        myBarcodeFileType.setPreferredSize(myBarcodeTypeField.getPreferredSize());
        // Accepted custom resolutions run from 32 to 16384 inclusive; anything else, for example
        // 20, puts 256 in the field and prints a message to standard error, while myQR_CustomRes
        // keeps the out-of-range value.
        if ((myQR_CustomRes >= 32) && (myQR_CustomRes <= 16384))
            myBarcodeCustomRes.setText(Integer.toString(myQR_CustomRes));
        else {
            myBarcodeCustomRes.setText("256");
            System.err.println("Barcode Custom Resolution must be between 32px and 16384"
                    + "\nYou could increase the max resolution if needed (but it's not recommended)");
        }

        labelBcSize = new JLabel("Größe:");
        labelBcNum = new JLabel("Barcode-Nr.:");
        labelBcTyp = new JLabel("Barcode-Typ:");
        labelBcFontSize = new JLabel("Schriftgröße:");
        labelBcRotation = new JLabel("Drehwinkel:");
        labelBcWidth = new JLabel("Breite:");
        labelBcHeight = new JLabel("Höhe:");
        labelBcMM = new JLabel("mm");

        labelBcECLevel = new JLabel("Korrekturlevel:");
        labelBcResolution = new JLabel("Auflösung:");
        labelBcFileType = new JLabel("Dateityp:");
        labelBcNewResolution = new JLabel("pixel²");
        // The extension label shows the selected file type in lower case behind a dot;
        // barcodeFileTypeListener keeps it in step later.
        labelBcFileExtension = new JLabel("." + myBarcodeFileType.getSelectedItem().toString().toLowerCase());

        // Each string is the position constraint handed to XYLayout.
        myPanel.add("20,16",  labelBcNum);
        myPanel.add("115,16", myBarcodeField);
        myPanel.add("115,42", myAcceptShorterNumbersField);

        myPanel.add("20,60", labelBcTyp);
        myPanel.add("115,60", myBarcodeTypeField);
        // The QR controls below take the same positions as the font size and rotation controls
        // added after them; barcodeSettingsView keeps only one of the two groups visible.
        myPanel.add("20,90", labelBcECLevel);
        myPanel.add("115,90", myBarcodeECLevel);
        myPanel.add("20,120", labelBcResolution);
        myPanel.add("115,120",myBarcodeResolution);
        myPanel.add("250,120", myBarcodeCustomRes);
        myPanel.add("300,128", labelBcNewResolution);
        myPanel.add("20,150", labelBcFileType);
        myPanel.add("115,150",myBarcodeFileType);

        myPanel.add("20,90", labelBcFontSize);
        myPanel.add("115,90", myFontSizeField);
        myPanel.add("20,120", labelBcRotation);
        myPanel.add("115,120",myRotationField);
        myPanel.add("280,100", labelBcSize);
        myPanel.add("250,122", myStandardDimensionField);
        myPanel.add("250,150", labelBcWidth);
        myPanel.add("290,147", myWidthField);
        myPanel.add("370,150", labelBcMM);
        myPanel.add("250,175", labelBcHeight);
        myPanel.add("290,172", myHeightField);
        myPanel.add("370,175", labelBcMM);

        myPanel.add("20,180", myIsNumberVisibleField);
        myPanel.add("20,190", myDoCreateImageFile);
        myPanel.add("20,210", myQRSaveToField);
        myPanel.add("190,210", myQRSaveAsField);
        myPanel.add("310,217", labelBcFileExtension);

        // The listener fields are initialised before this constructor body runs, so they are
        // non-null here; the type listener serves both the type combo and the standard dimension
        // combo.
        myBarcodeTypeField.addActionListener(barcodeTypeListener);
        myStandardDimensionField.addActionListener(barcodeTypeListener);
        myBarcodeResolution.addActionListener(barcodeSizeListener);
        myDoCreateImageFile.addActionListener(barcodeSaveFileListener);
        myBarcodeFileType.addActionListener(barcodeFileTypeListener);

        // init view
        labelBcECLevel.setVisible(false); labelBcResolution.setVisible(false); labelBcNewResolution.setVisible(false); labelBcFileType.setVisible(false);
        myBarcodeECLevel.setVisible(false);
        myBarcodeFileType.setVisible(false);
        myBarcodeResolution.setVisible(false);
        myBarcodeCustomRes.setVisible(false);
        labelBcFileExtension.setVisible(false);

        // turnOnOffFileSaving must run before barcodeTypeChanged: the QR branch of
        // barcodeSettingsView resets the checkbox and reruns it, while the other branches hide the
        // save fields it may have shown.
        turnOnOffFileSaving();
        barcodeTypeChanged();
    }

    /**
     * Checked exceptions from barcodeTypeChanged cannot leave actionPerformed, so they are printed
     * and the panel keeps whatever state was reached.
     */
    ActionListener barcodeTypeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                barcodeTypeChanged();
            } catch (IllegalArgumentException|WriterException|IOException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Fires on resolution changes to show or hide the custom resolution field.
     */
    ActionListener barcodeSizeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setOwnBarcodeResolution();
        }
    };

    ActionListener barcodeFileTypeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            labelBcFileExtension.setText("." + myBarcodeFileType.getSelectedItem().toString().toLowerCase());
        }
    };

    /**
     * Toggling the checkbox by hand shows or hides the save path, file name and extension.
     */
    ActionListener barcodeSaveFileListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            turnOnOffFileSaving();
        }
    };

    /**
     * Looks up a standard size for the barcode's type and returns its width or height minus the
     * barcode's insets. The SIZESTANDARD entry is a comma list of "WxH" sizes. For an entry like
     * "40x20,60x30" and barcodedimension 2, the first token is skipped and 60 and 30 are parsed.
     * With xory 2, the result is 30 minus the top and bottom insets that getInsetsFromArea returns
     * for 60 by 30.
     */
    public static double getDimension(Barcode barcode, int barcodedimension, int xory) {
        StringTokenizer st = new StringTokenizer(PduiRGBarcode.SIZESTANDARD[barcode.getBarcodeType()], ",");
        // barcodedimension is one-based: dimension 1 skips nothing, and dimension 3 skips two
        // tokens.
        for (int i=1; i<barcodedimension; i++) st.nextToken(); // slide to dimension-index
        String tempstring = st.nextToken();
        st = new StringTokenizer(tempstring, "x");
        double x = Double.parseDouble(st.nextToken().trim());
        double y = Double.parseDouble(st.nextToken().trim());
        Barcode.Insets2D insets = barcode.getInsetsFromArea(x, y);
        // Any xory other than 2 yields the width.
        if (xory == 2) return(y - insets.top - insets.bottom); // Höhe
        return(x - insets.left - insets.right); // Breite
    }

    /**
     * Reads the selected type, switches the visible controls, then fills width and height. They
     * come from a standard size when one is chosen, and otherwise from the stored width and
     * height. It runs from the constructor and whenever the type or standard dimension combo
     * fires.
     */
    private void barcodeTypeChanged() throws IllegalArgumentException, WriterException, IOException {
        myBarcodeType = myBarcodeTypeField.getSelectedIndex();
        barcodeSettingsView(myBarcodeType);

        // These two types allow only index 0, which leaves width and height editable.
        if ((myBarcodeType == Barcode.CODETYPE_2OF5) || (myBarcodeType == Barcode.CODETYPE_CODE39)) {
            myStandardDimensionField.setSelectedIndex(0);
            myStandardDimensionField.setEnabled(false);
        }
        else {
            myStandardDimensionField.setEnabled(true);
        }
        myBarcodeDimension = myStandardDimensionField.getSelectedIndex();
        // The bound check keeps getDimension from indexing past SIZESTANDARD for types that have
        // no entry in it.
        if ((myBarcodeDimension > 0) && (myBarcodeType < PduiRGBarcode.SIZESTANDARD.length)) {
            myWidthField.setEnabled(false);
            myHeightField.setEnabled(false);
            // A barcode instance is needed only for its insets, which getDimension subtracts.
            Barcode bc = BarcodeFactory.getInstance(myBarcode, myBarcodeType);
            myWidthField.setText(String.valueOf(getDimension(bc, myBarcodeDimension,1)));
            myHeightField.setText(String.valueOf(getDimension(bc, myBarcodeDimension,2)));
        }
        else {
            myWidthField.setEnabled(true);
            myHeightField.setEnabled(true);
            // The field shows pointToCm of ten times the stored size, rounded to two places;
            // getWidth and getHeight divide the text by 10 before cmToPoint to undo this.
            myWidthField.setText(Double.toString(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myWidth*10), 2)));
            myHeightField.setText(Double.toString(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myHeight*10), 2)));
        }
    }

    /**
     * Shows the controls for one of three cases (QR code, DataMatrix or any other type) and hides
     * the rest; the argument, not the field, picks the case.
     */
    private void barcodeSettingsView(int myBarcodeType) {
        switch (myBarcodeType) {
            case Barcode.CODETYPE_QRCODE: // QR-Code
                myAcceptShorterNumbersField.setVisible(false); labelBcFontSize.setVisible(false); myFontSizeField.setVisible(false); labelBcRotation.setVisible(false); myRotationField.setVisible(false); labelBcSize.setVisible(false); myStandardDimensionField.setVisible(false);
                labelBcWidth.setVisible(false); myWidthField.setVisible(false); labelBcHeight.setVisible(false); myHeightField.setVisible(false); labelBcMM.setVisible(false); myIsNumberVisibleField.setVisible(false);
                // Entering QR mode resets the checkbox to the static default and reapplies it to
                // the save fields.
                myDoCreateImageFile.setSelected(Barcode.myQR_CreateImage);
                turnOnOffFileSaving();

                labelBcECLevel.setVisible(true); labelBcResolution.setVisible(true); labelBcFileType.setVisible(true);
                myBarcodeECLevel.setVisible(true); myBarcodeFileType.setVisible(true); myBarcodeResolution.setVisible(true); myDoCreateImageFile.setVisible(true);
                // The save path is captured from the field each time QR mode is entered.
                myQR_FilePath = myQRSaveToField.getText();

                // Removing and re-adding moves these three controls back to their QR positions,
                // undoing the DataMatrix layout below.
                myPanel.remove(labelBcResolution); myPanel.add(labelBcResolution, "20,120");
                myPanel.remove(myBarcodeCustomRes); myPanel.add(myBarcodeCustomRes, "250,120");
                myPanel.remove(labelBcNewResolution); myPanel.add(labelBcNewResolution, "300,128");
                // Whether the custom resolution field shows is left to the resolution combo's
                // selection.
                setOwnBarcodeResolution();
                break;
            case Barcode.CODETYPE_DMATRIX: // DataMatrixCode
                myAcceptShorterNumbersField.setVisible(false); labelBcFontSize.setVisible(false); myFontSizeField.setVisible(false); labelBcRotation.setVisible(true); myRotationField.setVisible(true); labelBcSize.setVisible(false); myStandardDimensionField.setVisible(false);
                labelBcWidth.setVisible(false); myWidthField.setVisible(false); labelBcHeight.setVisible(false); myHeightField.setVisible(false); labelBcMM.setVisible(false); myIsNumberVisibleField.setVisible(false);
                labelBcECLevel.setVisible(false); labelBcResolution.setVisible(true);labelBcNewResolution.setVisible(true); labelBcFileType.setVisible(false);
                // DataMatrix always shows the custom resolution field without the resolution
                // combo, and moves it into the row left free by the hidden font size controls.
                myBarcodeECLevel.setVisible(false); myBarcodeFileType.setVisible(false); myBarcodeResolution.setVisible(false); myBarcodeCustomRes.setVisible(true); myDoCreateImageFile.setVisible(false);
                myQRSaveToField.setVisible(false); myQRSaveAsField.setVisible(false); labelBcFileExtension.setVisible(false);

                myPanel.remove(labelBcResolution); myPanel.add(labelBcResolution, "20,90");
                myPanel.remove(myBarcodeCustomRes); myPanel.add(myBarcodeCustomRes, "115,90");
                myPanel.remove(labelBcNewResolution); myPanel.add(labelBcNewResolution, "160,97");
                break;
            default: // normal barcodes
                myAcceptShorterNumbersField.setVisible(true); labelBcFontSize.setVisible(true); myFontSizeField.setVisible(true); labelBcRotation.setVisible(true); myRotationField.setVisible(true); labelBcSize.setVisible(true); myStandardDimensionField.setVisible(true);
                labelBcWidth.setVisible(true); myWidthField.setVisible(true); labelBcHeight.setVisible(true); myHeightField.setVisible(true); labelBcMM.setVisible(true); myIsNumberVisibleField.setVisible(true);
                labelBcECLevel.setVisible(false); labelBcResolution.setVisible(false);labelBcNewResolution.setVisible(false); labelBcFileType.setVisible(false);
                myBarcodeECLevel.setVisible(false); myBarcodeFileType.setVisible(false); myBarcodeResolution.setVisible(false); myBarcodeCustomRes.setVisible(false); myDoCreateImageFile.setVisible(false);
                myQRSaveToField.setVisible(false); myQRSaveAsField.setVisible(false); labelBcFileExtension.setVisible(false);
                break;
        }
    }

    /**
     * Shows the custom resolution field and its pixel label only while the fourth resolution entry
     * is selected.
     */
    private void setOwnBarcodeResolution() {
        if (myBarcodeResolution.getSelectedIndex() == 3) { // Custom
            labelBcNewResolution.setVisible(true);
            myBarcodeCustomRes.setVisible(true);
        }
        else {
            labelBcNewResolution.setVisible(false);
            myBarcodeCustomRes.setVisible(false);
        }
    }

    /**
     * Shows the save path, file name and extension when the create-image box is checked, and hides
     * them otherwise.
     */
    private void turnOnOffFileSaving() {
        if (myDoCreateImageFile.isSelected()) {
            labelBcFileExtension.setVisible(true);
            myQRSaveToField.setVisible(true);
            myQRSaveToField.setEditable(true);
            myQRSaveAsField.setVisible(true);
            // The file name is refilled from the barcode number each time saving is switched on,
            // replacing any name typed earlier and, unlike the constructor, keeping dots.
            myQR_FileName = myBarcodeField.getText(); // current field text
            myQRSaveAsField.setText(myQR_FileName);
        }
        else {
            labelBcFileExtension.setVisible(false);
            myQRSaveToField.setVisible(false);
            myQRSaveAsField.setVisible(false);
        }
    }

    public JPanel getPanel() {
        return myPanel;
    }

    public String getBarcodeNumber(){
        return myBarcodeField.getText();
    }

    /**
     * Any parse failure, including empty text, is printed and reported as 0.
     */
    public float getFontSize(){
        try {
            return Float.parseFloat(myFontSizeField.getText());
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return 0f;
        }
    }

    public int  getQRCodeECLevel() {
        return (myBarcodeECLevel.getSelectedIndex());
    }

    public int  getQRCodeFileType() {
        return (myBarcodeFileType.getSelectedIndex());
    }

    public int  getQRCodeResolution() {
        return (myBarcodeResolution.getSelectedIndex());
    }

    /**
     * Text that is not an integer falls back to myQR_CustomRes, which is the constructor value or
     * the one set by setLastDefinedCustomRes; no range check is made here.
     */
    public int getQRCodeCustomRes() {
        try {
            return Integer.parseInt(myBarcodeCustomRes.getText().trim());
        }
        catch(NumberFormatException ex) {
            ex.printStackTrace();
            return myQR_CustomRes;
        }
    }

    public boolean getQRCodeCreateImageOption() {
        return myDoCreateImageFile.isSelected();
    }

    public String getQRCodeSaveToPath() {
        return (myQRSaveToField.getText());
    }

    public String getQRCodeSaveFileAs() {
        return (myQRSaveAsField.getText());
    }

    /**
     * These setters only update the stored fields; the combo boxes keep their current selections.
     */
    public void setLastSelectedECLevel(int index) {
        myQR_ECLevel = index;
    }

    public void setLastSelectedResolution(int index) {
        myQR_Resolution = index;
    }

    public void setLastDefinedCustomRes(int value) {
        myQR_CustomRes = value;
    }

    public void setLastSelectedFileType(int index) {
        myQR_FileType = index;
    }

    /**
     * setSelected fires no ActionEvent, so the save fields keep their visibility until the box is
     * clicked or QR mode is entered again.
     */
    public void setLastSelectedCreateImageOption(boolean isEnabled) {
        myDoCreateImageFile.setSelected(isEnabled);
    }

    public int getBarcodeType(){
        return myBarcodeTypeField.getSelectedIndex();
    }

    /**
     * Assumes the combo lists ROTATION_NAME in the same order as the Rotation constants.
     */
    public PduiRGArea.Rotation getRotation(){
        return PduiRGArea.Rotation.values()[myRotationField.getSelectedIndex()];
    }

    public int getBarcodeDimension() {
        return myStandardDimensionField.getSelectedIndex();
    }

    public boolean getNumberVisibility(){
        return myIsNumberVisibleField.isSelected();
    }

    /**
     * The text is parsed with stringToDouble, given the stored width scaled like the field as its
     * second argument, then divided by 10 and passed to cmToPoint.
     */
    public double getWidth(){
        return PduiRGFunctions.cmToPoint((PduiRGFunctions.stringToDouble(myWidthField.getText(), PduiRGFunctions.pointToCm(myWidth)*10.0))/10);
    }

    public double getHeight(){
        return PduiRGFunctions.cmToPoint((PduiRGFunctions.stringToDouble(myHeightField.getText(), PduiRGFunctions.pointToCm(myHeight)*10.0))/10);
    }

    public boolean getAcceptShorterNumbers() {
        return myAcceptShorterNumbersField.isSelected();
    }

}
