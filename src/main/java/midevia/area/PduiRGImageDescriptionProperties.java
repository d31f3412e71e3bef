/*
 * Builds a Swing panel with fixed positions for entering the caption of an image region: the text,
 * the font name and size, a color, one of nine positions and a rotation. The full constructor
 * turns its arguments into widget states, and the getters turn widget states back into values.
 * Alignment bits map to a 3×3 grid of radio buttons and back, and the color is held only as the
 * background of the color preview panel. Every change of font name, size or color runs
 * setFontPreview, which shows a sample text in the current font and color. jbInit must run first,
 * because it creates the layout, the listeners and the nine radio buttons that the constructor
 * selects.
 */
package midevia.area;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

import midevia.pdf.PduiRGGraphics;

/**
 * Panel zur Eingabe der Beschreibung einer Bild- Region.
 *
 */
public class PduiRGImageDescriptionProperties extends JPanel {

    /**
     * Filled only by the full constructor from PduiRGGraphics.getFontNames(); the no-argument
     * constructor leaves it null and the font box empty.
     */
    private String[] fontNames;
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    private JLabel jLabel4 = new JLabel();
    private JLabel jLabel5 = new JLabel();
    private JTextArea fontPreviewLabel = new JTextArea();
    /**
     * Its background is the only place the chosen color is kept; getColor and setFontPreview both
     * read it from here.
     */
    private JPanel colorPreviewPanel = new JPanel();
    private JPanel positionPanel = new JPanel();
    private JTextField descriptionTextField = new JTextField();
    private JComboBox<String> fontNameComboBox = new JComboBox<String>();
    private JComboBox<String> fontSizeComboBox = new JComboBox<String>();
    private JComboBox<String> rotationComboBox = new JComboBox<String>(PduiRGText.ROTATION_NAME);
    private JButton colorButton = new JButton();
    /**
     * The nine buttons fill the 3×3 grid row by row, so a button's index is column + 3 × row.
     */
    private JRadioButton[] positionButtons = new JRadioButton[9];
    private GridLayout gridLayout1 = new GridLayout();

    /**
     * Builds only the empty layout: no font names, no selected position, and the panel's default
     * background as the color.
     */
    public PduiRGImageDescriptionProperties() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The size is cut to an int for the box, and the orientation is an index into the rotation
     * names.
     */
    public PduiRGImageDescriptionProperties(String text, String fontname, int style, float size,
            int color, int alignment, int orientation) {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        // This runs after jbInit, so the widgets already exist and so do the listeners that
        // refresh the preview.
        descriptionTextField.setText(text);
        fontNames = PduiRGGraphics.getFontNames();
        // Each name is added and the one equal to fontname is selected; with no match, the first
        // added name stays selected.
        for(int i = 0; i < fontNames.length; i++) {
            fontNameComboBox.addItem(fontNames[i]);
            if(fontNames[i].equals(fontname)) {
                fontNameComboBox.setSelectedIndex(i);
            }
        }
        // The box is editable, so a size outside the list is still shown: 11.7 becomes "11".
        fontSizeComboBox.setSelectedItem("" + ((int)size));
        colorPreviewPanel.setBackground(new Color(color));
        // Throws IllegalArgumentException if orientation is not a valid index of the rotation
        // names.
        rotationComboBox.setSelectedIndex(orientation);
        // Ausrichtungsbits: 1 = oben, 4 = unten, 8 = links, 2 = rechts
        int h = 1, v = 1;
        // Both start at 1, the centre; a bottom bit overrides a top bit and a right bit overrides
        // a left bit, because they are tested later.
        if((alignment & 1) != 0) {
            v = 0;
        }
        if((alignment & 4) != 0) {
            v = 2;
        }
        if((alignment & 8) != 0) {
            h = 0;
        }
        if((alignment & 2) != 0) {
            h = 2;
        }
        // Example: alignment 9 (top and left) gives h 0, v 0, button 0; alignment 6 (right and
        // bottom) gives h 2, v 2, button 8; alignment 0 gives button 4, the centre.
        positionButtons[h + 3 * v].setSelected(true);
        // Runs once more so the sample matches the final font, size and color.
        setFontPreview();
    }

    public String getDescriptionText() {
        return descriptionTextField.getText();
    }

    public String getFontName() {
        return ((String)fontNameComboBox.getSelectedItem());
    }

    public int getFontStyle() {
        // The style cannot be edited in this panel and is always plain.
        return java.awt.Font.PLAIN;
    }

    public float getFontSize() {
        try {
            // Text that does not parse, such as an empty field, gives the fallback size 10.
            return Float.parseFloat((String)fontSizeComboBox.getSelectedItem());
        }
        catch(NumberFormatException e) {
            return 10.0f;
        }
    }

    public int getColor() {
        // getRGB adds full alpha, so an input color 0x0000FF comes back as 0xFF0000FF.
        return (colorPreviewPanel.getBackground().getRGB());
    }

    public int getAlignment() {
        // Position ermitteln
        int i, result = 0;
        // Stops at the first selected button; if none is selected, i ends at 9, which gives h 0
        // and v 3 and so a result of 8.
        for(i = 0; i < positionButtons.length && !positionButtons[i].isSelected(); i++) {
        }
        // This reverses the constructor's mapping: button 5 (middle row, right) gives h 2, v 1,
        // result 2; button 0 gives 8 | 1 = 9.
        int h = i % 3;
        int v = i / 3;
        if(h == 0) {
            result |= 8;
        }
        if(h == 2) {
            result |= 2;
        }
        if(v == 0) {
            result |= 1;
        }
        if(v == 2) {
            result |= 4;
        }
        return (result);
    }

    public int getOrientation() {
        // Returns the index into the rotation names, the same kind of value the constructor takes
        // as orientation.
        return (rotationComboBox.getSelectedIndex());
    }

    private void setFontPreview() {
        String fontname = (String)fontNameComboBox.getSelectedItem();
        int size = 10;
        try {
            // On an entry that does not parse, the box is reset to "10" while this call keeps size
            // 10.
            size = Integer.parseInt((String)fontSizeComboBox.getSelectedItem());
        }
        catch(NumberFormatException ne) {
            fontSizeComboBox.setSelectedItem("10");
        }
        Font f = PduiRGGraphics.getFontByName(fontname, java.awt.Font.PLAIN, size, false);
        fontPreviewLabel.setFont(f);
        // The text color comes from the color preview panel, so a newly chosen color shows in the
        // sample.
        fontPreviewLabel.setForeground(colorPreviewPanel.getBackground());
    }

    private void jbInit() throws Exception {
        // With no layout manager, every child gets fixed bounds inside a 430 × 380 area.
        Dimension dim = new Dimension(430,380);
        setSize(new Dimension(430,380));
        setMinimumSize(dim);
        setPreferredSize(dim);
        setLayout(null);
        // One listener, shared by the font name box and the size box.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setFontPreview();
            }
        };
        ButtonGroup buttonGroup = new ButtonGroup();
        descriptionTextField.setBounds(new Rectangle(80, 29, 320, 27));
        jLabel1.setText("Text:");
        jLabel1.setBounds(new Rectangle(16, 32, 33, 14));
        fontPreviewLabel.setEditable(false);
        fontPreviewLabel.setText("123456 abcdef ABCDEF !\"\u00A7$%&");
        fontPreviewLabel.setBounds(new Rectangle(29, 258, 373, 101));
        fontPreviewLabel.setBackground(Color.white);
        fontPreviewLabel.setBorder(BorderFactory.createEtchedBorder());
        fontNameComboBox.setBounds(new Rectangle(85, 70, 140, 25));
        fontNameComboBox.addActionListener(al);
        jLabel2.setText("Schriftart:");
        jLabel2.setBounds(new Rectangle(16, 72, 65, 16));
        jLabel3.setText("Größe:");
        jLabel3.setBounds(new Rectangle(250, 73, 40, 14));
        fontSizeComboBox.setBounds(new Rectangle(313, 70, 70, 25));
        fontSizeComboBox.setEditable(true);
        fontSizeComboBox.addActionListener(al);
        // Hack, um in der ComboBox nur numerische Eingaben zuzulassen:
        java.awt.Component editor = fontSizeComboBox.getEditor().getEditorComponent();
        // The size editor's document accepts only insertions that parse as an int, so typing "1"
        // then "2" passes, but a pasted "12a" or a lone "-" is dropped; deletions are not checked,
        // so the field can become empty.
        if(editor instanceof javax.swing.JTextField) {
            ((javax.swing.JTextField)editor).setDocument(new PlainDocument() {
                @Override
                public void insertString(int offset, String text, AttributeSet attributes) {
                    try {
                        Integer.parseInt(text);
                        super.insertString(offset, text, attributes);
                    }
                    catch(Exception e) {
                    }
                }
            });
        }
        else {
            System.err.println("PduiRGImageDescriptionProperties(190) Warning: "+
                               "ComboBoxEditor is no instance of JTextField");
        }
        // Offers 6, 8, …, 28: twelve sizes.
        for(int size = 6; size < 29; size += 2) {
            fontSizeComboBox.addItem("" + size);
        }
        colorButton.setBounds(new Rectangle(85, 103, 110, 28));
        colorButton.setText("Farbe");
        colorPreviewPanel.setBorder(BorderFactory.createEtchedBorder());
        colorPreviewPanel.setBounds(new Rectangle(250, 103, 64, 28));
        positionPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        positionPanel.setBounds(new Rectangle(80, 159, 132, 79));
        positionPanel.setLayout(gridLayout1);
        gridLayout1.setColumns(3);
        gridLayout1.setRows(3);
        jLabel4.setText("Position:");
        jLabel4.setBounds(new Rectangle(16, 162, 55, 14));
        jLabel5.setText("Rotation:");
        jLabel5.setBounds(new Rectangle(252, 162, 55, 14));
        rotationComboBox.setBounds(new Rectangle(313, 159, 70, 25));
        add(descriptionTextField, null);
        add(fontPreviewLabel, null);
        add(fontNameComboBox, null);
        add(fontSizeComboBox, null);
        add(colorButton, null);
        add(positionPanel, null);
        add(jLabel1, null);
        add(jLabel2, null);
        add(jLabel4, null);
        add(jLabel3, null);
        add(colorPreviewPanel, null);
        add(jLabel5, null);
        add(rotationComboBox, null);
        // All buttons join one ButtonGroup, so at most one position is selected at a time.
        for(int i = 0; i < positionButtons.length; i++) {
            JRadioButton radioButton = new JRadioButton();
            radioButton.setHorizontalAlignment(SwingConstants.CENTER);
            buttonGroup.add(radioButton);
            positionPanel.add(radioButton);
            positionButtons[i] = radioButton;
        }
        colorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog starts at the current color; null means it was cancelled, and the old
                // color is kept.
                Color c = JColorChooser.showDialog((java.awt.Component)PduiRGImageDescriptionProperties.this,
                                                   "Schriftfarbe ausw\u00e4hlen",
                                                   colorPreviewPanel.getBackground());
                if(c == null) {
                    return;
                }
                // Stores the color by painting the preview panel, then refreshes the text sample.
                colorPreviewPanel.setBackground(c);
                setFontPreview();
            }
        });
    }
}
