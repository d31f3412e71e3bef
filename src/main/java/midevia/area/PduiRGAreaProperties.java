/*
 * Builds a fixed-size form for editing a rectangular area: position, size, address, horizontal and
 * vertical frame distance, a translatable flag and a read-only object ID. Values are held in
 * points and shown in centimetres, rounded to three decimals. The getters read the current field
 * text and convert it back to points, passing the constructor's value in cm along with the text. A
 * caller builds the object, puts getPanel() into its own window, may call showID and
 * setEnabledSizeFields, then reads the edited values.
 */
package midevia.area;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import midevia.PduiRGFunctions;
import midevia.XYLayout;

public class PduiRGAreaProperties
{
    private JPanel myPanel;
    private JTextField myXField;
    private JTextField myYField;
    private JTextField myWField;
    private JTextField myHField;
    private JTextField myAddressField;
    private JTextField myXDistanceField;
    private JTextField myYDistanceField;
    private JTextField myIDField;
    private JCheckBox myIsTranslateableField;
    /**
     * Values from the constructor; they fill the fields and are passed, in cm, to stringToDouble
     * together with the field text.
     */
    private Rectangle2D.Double myShape;
    private String myAddress;
    private double myXDistance;
    private double myYDistance;
    private int myID;

    
    public PduiRGAreaProperties(Rectangle2D.Double shape, String address, double xDistance, double yDistance, boolean isTranslateable)
    {
        myShape = shape;
        myAddress = address;
        myXDistance = xDistance;
        myYDistance = yDistance;
        myPanel = new JPanel();
        // The 404 by 245 pixel panel holds rows from y=20 to y=215, placed by the "x,y" strings
        // below.
        myPanel.setLayout(new XYLayout(404, 245));

        // Felder initialisieren
        Double d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.x), 3);
        myXField = new JTextField(d.toString());
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.y), 3);
        myYField = new JTextField(d.toString());
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.width), 3);
        myWField = new JTextField(d.toString());
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.height), 3);
        myHField = new JTextField(d.toString());
        myAddressField = new JTextField(myAddress);
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myXDistance), 3);
        myXDistanceField = new JTextField(d.toString());
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myYDistance), 3);
        myYDistanceField = new JTextField(d.toString());
        // Disabled rather than only non-editable, with black disabled text on the panel
        // background, so it reads as plain text until showID fills it.
        myIDField = new JTextField();
        myIDField.setEditable(false);
        myIDField.setEnabled(false);
        myIDField.setBackground(myPanel.getBackground());
        myIDField.setDisabledTextColor(Color.black);
        myIsTranslateableField = new JCheckBox("Übersetzbar", isTranslateable);

        // Feldgrößen einstellen
        myXField.setPreferredSize(new Dimension(50, (int)myXField.getPreferredSize().getHeight()));
        myYField.setPreferredSize(new Dimension(50, (int)myYField.getPreferredSize().getHeight()));
        myWField.setPreferredSize(new Dimension(50, (int)myWField.getPreferredSize().getHeight()));
        myHField.setPreferredSize(new Dimension(50, (int)myHField.getPreferredSize().getHeight()));
        myAddressField.setPreferredSize(new Dimension(260, (int)myAddressField.getPreferredSize().getHeight()));
        myXDistanceField.setPreferredSize(new Dimension(50, (int)myXDistanceField.getPreferredSize().getHeight()));
        myYDistanceField.setPreferredSize(new Dimension(50, (int)myYDistanceField.getPreferredSize().getHeight()));
        myIDField.setPreferredSize(new Dimension(50, (int)myIDField.getPreferredSize().getHeight()));

        // Beschriftungen einfügen
        JLabel l[] =
        {
            new JLabel("X Position"),
            new JLabel("cm"),
            new JLabel("Y Position"),
            new JLabel("cm"),
            new JLabel("Breite"),
            new JLabel("cm"),
            new JLabel("Höhe"),
            new JLabel("cm"),
            new JLabel("Adresse"),
            new JLabel("Rahmenabstand horizontal"),
            new JLabel("cm"),
            new JLabel("Rahmenabstand vertikal"),
            new JLabel("cm"),
            new JLabel("Objekt ID")
        };

        // Komponenten ins Panel einfügen
        myPanel.add("20,20", l[0]);
        myPanel.add("90,20", myXField);
        myPanel.add("150,20", l[1]);
        myPanel.add("230,20", l[2]);
        myPanel.add("300,20", myYField);
        myPanel.add("360,20", l[3]);
        myPanel.add("20,54", l[4]);
        myPanel.add("90,54", myWField);
        myPanel.add("150,54", l[5]);
        myPanel.add("230,54", l[6]);
        myPanel.add("300,54", myHField);
        myPanel.add("360,54", l[7]);
        myPanel.add("20,88", l[8]);
        myPanel.add("90,88", myAddressField);
        myPanel.add("20,121", l[9]);
        myPanel.add("300,121", myXDistanceField);
        myPanel.add("360,121", l[10]);
        myPanel.add("20,156", l[11]);
        myPanel.add("300,156", myYDistanceField);
        myPanel.add("360,156", l[12]);
        myPanel.add("20,191", l[13]);
        myPanel.add("300,191", myIDField);
        myPanel.add("20,215", myIsTranslateableField);
    }

    
    /**
     * Stores the id and shows it in the read-only field; myID is not read anywhere else.
     */
    public void showID(int id)
    {
        myID = id;
        myIDField.setText(Integer.toString(myID));
    }
    
    
    public JPanel getPanel()
    {
        return myPanel;
    }

    
    /**
     * Returns the edited text, not the address passed to the constructor.
     */
    public String getAddress()
    {
        return myAddressField.getText();
    }
    
    
    /**
     * Builds a new rectangle on each call. myShape is left unchanged, so repeated calls always
     * convert against the constructor's values.
     */
    public Rectangle2D.Double getShape()
    {
        Rectangle2D.Double shape = new Rectangle2D.Double();
        shape.x = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXField.getText(), PduiRGFunctions.pointToCm(myShape.x)));
        shape.y = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYField.getText(), PduiRGFunctions.pointToCm(myShape.y)));
        shape.width = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myWField.getText(), PduiRGFunctions.pointToCm(myShape.width)));
        shape.height = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myHField.getText(), PduiRGFunctions.pointToCm(myShape.height)));
        return shape;
    }
    
    
    /**
     * Enabled fields copy the background of the address field, which is never disabled. Disabled
     * fields take the panel background, so the four fields look editable or read-only to match
     * their state.
     */
    public void setEnabledSizeFields(boolean enable)
    {
        myXField.setEnabled(enable);
        myYField.setEnabled(enable);
        myWField.setEnabled(enable);
        myHField.setEnabled(enable);
        
        if (enable)
        {
            myXField.setBackground(myAddressField.getBackground());
            myYField.setBackground(myAddressField.getBackground());
            myWField.setBackground(myAddressField.getBackground());
            myHField.setBackground(myAddressField.getBackground());
        }
        else
        {
            myXField.setBackground(myPanel.getBackground());
            myYField.setBackground(myPanel.getBackground());
            myWField.setBackground(myPanel.getBackground());
            myHField.setBackground(myPanel.getBackground());
        }
    }
    
    
    /**
     * Converts the field text from cm back to points, in the same way getShape does for its four
     * fields.
     */
    public double getXDistance()
    {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXDistanceField.getText(), PduiRGFunctions.pointToCm(myXDistance)));
    }
    
    
    public double getYDistance()
    {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYDistanceField.getText(), PduiRGFunctions.pointToCm(myYDistance)));
    }
    
    
    /**
     * Reads the checkbox's current state rather than the value given to the constructor.
     */
    public boolean getIsTranslateable()
    {
        return myIsTranslateableField.isSelected();
    }
}
