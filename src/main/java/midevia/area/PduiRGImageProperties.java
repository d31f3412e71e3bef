/*
 * Builds a panel for the properties of an image region: a file name with a "..." button,
 * proportional scaling, one of five placements, a print resolution, a rotation and an embedding
 * flag. The constructor fills every widget from the values passed in; the getters then read the
 * widgets' current state. A caller shows getPanel() in its own dialog and reads the results
 * afterwards. The object is also the action listener of the "..." button, which opens a file
 * chooser and writes the chosen absolute path back into both the text field and myFilename.
 */
package midevia.area;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import midevia.XYLayout;

public class PduiRGImageProperties implements ActionListener {

    // Ausgewählter Dateiname der Bilddatei:
    private String myFilename;
    private boolean myIsProportionalScaling;
    private int myImagePosition;
    private JPanel myPanel;
    private JTextField myFilenameField;
    private JCheckBox myIsProportionalScalingField;
    private JComboBox<String> myImagePositionField;
    private JComboBox<String> myResolutionComboBox;
    private JComboBox<String> myRotationField;
    private JCheckBox myHasEmbeddedImage;
    /**
     * Print resolutions in dpi offered in the box; "0" is listed first and so is the default
     * selection.
     */
    private final String[] defaultResolutionValues =
        {"0", "150", "200", "250", "300", "350", "400", "450", "500", "550", "600"};
    /**
     * Indices 0 to 4 are the image position values taken by the constructor and returned by
     * getImagePosition.
     */
    private final String[] myPositionNames =
        {"Zentriert",
         "Links oben",
         "Rechts oben",
         "Links unten",
         "Rechts unten"};

    /**
     * Konstruktor für den Dialog zur Anzeige aller Eigenschaften einer
     * Bild-Region.
     */
    public PduiRGImageProperties(String filename, boolean isProportionalScaling, int imagePosition,
            int resolution, PduiRGArea.Rotation rotation, boolean embedded) {
        // filename must not be null, because the String copy constructor throws on null.
        myFilename = new String(filename);
        myIsProportionalScaling = isProportionalScaling;
        myImagePosition = imagePosition;
        myPanel = new JPanel();
        // Components are placed below with "x,y" constraint strings handed to this layout.
        myPanel.setLayout(new XYLayout (404, 245));
        myFilenameField = new JTextField(myFilename);
        myIsProportionalScalingField = new JCheckBox("proportional skalieren");
        myIsProportionalScalingField.setSelected(myIsProportionalScaling);
        myImagePositionField = new JComboBox<String>(myPositionNames);
        // Throws IllegalArgumentException if imagePosition is outside 0 to 4.
        myImagePositionField.setSelectedIndex(myImagePosition);
        JButton filenameButton = new JButton("...");
        filenameButton.addActionListener(this);

        // Bevorzugte Größen der Komponenten setzen
        myFilenameField.setPreferredSize(new Dimension(250,
                                         (int)myFilenameField.getPreferredSize().getHeight()));
        // Only the width is fixed; each height keeps the look-and-feel's preferred value.
        myImagePositionField.setPreferredSize(new Dimension(104,
                                              (int)myImagePositionField.getPreferredSize().getHeight()));
        filenameButton.setPreferredSize(new Dimension(44,
                                        (int)filenameButton.getPreferredSize().getHeight()));
        myResolutionComboBox = new JComboBox<String>(defaultResolutionValues);
        // The box is not yet editable here, so only a listed value is selected: 300 is taken,
        // while 175 leaves the first entry "0".
        myResolutionComboBox.setSelectedItem("" + resolution);
        myResolutionComboBox.setEditable(true);
        // The resolution and rotation boxes reuse the position box's size, so the right-hand
        // column lines up at width 104.
        myResolutionComboBox.setPreferredSize(myImagePositionField.getPreferredSize());

        myPanel.add("20,20", new JLabel("Bilddatei"));
        myPanel.add("80,20", myFilenameField);
        myPanel.add("340,18", filenameButton);
        myPanel.add("20,56", myIsProportionalScalingField);
        myPanel.add("215,60", new JLabel("Ausrichtung"));
        myPanel.add("305,60", myImagePositionField);
        myPanel.add("20,100", new JLabel("Aufl\u00f6sung in dpi bei Druckerausgabe (0=max):"));
        myPanel.add("305,96", myResolutionComboBox);
        myRotationField = new JComboBox<String>(PduiRGArea.ROTATION_NAME);
        // The box index is used as the Rotation ordinal here and in getRotation.
        myRotationField.setSelectedIndex(rotation.ordinal());
        myRotationField.setPreferredSize(myImagePositionField.getPreferredSize());
        myPanel.add("20,140", new JLabel("Drehwinkel:"));
        myPanel.add("305,136", myRotationField);
        myHasEmbeddedImage = new JCheckBox("Bild in RGD einbetten",
                embedded);
        myPanel.add("20,180", myHasEmbeddedImage);

      }


    /**
     * Erzeugt einen FileDialog
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the "..." button registers this listener, so every event opens the file chooser.
        selectFilename(e);
    }

    /**
     * FileDialog anzeigen, in dem der Dateiname der Bild- Datei ausgewählt
     * werden kann
     */
    public void selectFilename(ActionEvent e) {  //Dateioeffnen-Methode
        // Starts from the path in myFilename, which is updated after each chosen file.
        JFileChooser fc = new JFileChooser(myFilename);
        final String[] extension = {"jpg", "png", "gif", "bmp"};
        final String[] description = {
            "JPEG-Dateien",
            "Portable Network Graphics",
            "Compuserve GIF",
            "Windows Bitmap"};
        // The combined filter for all four types; directories pass so the user can navigate, and
        // names are lower-cased, so "Photo.JPG" matches "jpg".
        FileFilter ff = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if(file.isDirectory()) {
                    return (true);
                }
                String s = file.getName().toLowerCase();
                for(int i = 0; i < extension.length; i++) {
                    if(s.endsWith("."+extension[i])) {
                        return (true);
                    }
                }
                return (false);
            }

            @Override
            public String getDescription() {
                return ("JPG, GIF, PNG, BMP - Bilddateien");
            }
        };
        fc.addChoosableFileFilter(ff);
        // One filter per extension; j is a final copy of i for the inner class, and extension and
        // description are read at the same index, e.g. "PNG - Portable Network Graphics".
        for(int i = 0; i < extension.length; i++) {
            final int j = i;
            fc.addChoosableFileFilter(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if(file.isDirectory()) {
                        return (true);
                    }
                    String s = file.getName().toLowerCase();
                    if(s.endsWith("."+extension[j])) {
                        return (true);
                    }
                    return (false);
                }

                @Override
                public String getDescription() {
                    return (extension[j].toUpperCase()+" - "+description[j]);
                }
            });
        }
        // Makes the combined filter the one selected when the dialog opens.
        fc.setFileFilter(ff);
        int result = fc.showOpenDialog(null);
        // Neuen Dateinamen merken und auf der Oberfläche darstellen:
        if(result == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            // The absolute path becomes both the next start path and the field text.
            myFilename = fc.getSelectedFile().getAbsolutePath();
            myFilenameField.setText(myFilename);
        }
    }

    /**
     * Zur Anzeige der Eigenschaften notwendige Komponenten übergeben
     */
    public JPanel getPanel() {
        return (myPanel);
    }

    /**
     * Auslesen des Bild-Filenames.
     */
    public String getFilename() {
        // Reads the field, so a path typed by hand is returned too, not only one chosen in the
        // dialog.
        return (myFilenameField.getText());
    }

    /**
     * Auslesen der Position des BIldes.
     */
    public int getImagePosition() {
        // This getter and the following ones read the widgets' current state, not the values the
        // constructor stored in fields.
        return (myImagePositionField.getSelectedIndex());
    }

    /**
     * Auslesen der Information, ob das Bild proportional skaliert werden soll.
     */
    public boolean getIsProportionalScaling() {
        return (myIsProportionalScalingField.isSelected());
    }

    /**
     * Liefert den ausgewählten Drehwinkel.
     * @return Der Drehwinkel der ausgewählten Bild-Region
     */
    public PduiRGArea.Rotation getRotation() {
        // Maps the index back to the enum through values(), the reverse of the ordinal used in the
        // constructor.
        return (PduiRGArea.Rotation.values()[myRotationField.getSelectedIndex()]);
    }

    /**
     * Liefert die eingestellte Auflösung des Bildes.
     * @return Die Auflösung der ausgewählten Bild-Region
     */
    public int getResolution() {
        try {
            // The box is editable, so any text may arrive; "abc" or an empty field gives 150.
            return(Integer.parseInt(myResolutionComboBox.getSelectedItem().toString()));
        }
        catch(NumberFormatException e) {
            return(150);
        }
    }

    public boolean isEmbeddingImage() {
        return (myHasEmbeddedImage.isSelected());
    }

}
