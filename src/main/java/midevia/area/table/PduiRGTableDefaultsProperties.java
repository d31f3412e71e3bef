/*
 * Builds and holds the panel for editing table field defaults, filled from the constructor
 * arguments. Lengths stored in points are shown in centimetres rounded to three decimals and
 * converted back when read. One shared listener keeps the filled flag and the two colours up to
 * date and enables the background colour box only while filling is on. The other getters read
 * their widgets at the time of the call, so the caller asks for values after the surrounding
 * dialog has closed, as PduiRGTableDefaults.editProperties does.
 */
package midevia.area.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import midevia.PduiRGBorderProps;
import midevia.PduiRGColorBox;
import midevia.PduiRGColorBoxGroup;
import midevia.PduiRGFunctions;
import midevia.PduiRGPointsizeChooser;
import midevia.XYLayout;

/**
 * Defaulteigenschaften des Tabellenfeldes im Editor
 */
public class PduiRGTableDefaultsProperties {

  //Variablen
  private double     myLineWidth;
  /**
   * Starting values from the constructor. Line colour, background and the filled flag are
   * overwritten by attributesChanged; the lengths stay as passed and serve as the second argument
   * to stringToDouble in the getters.
   */
  private Color      myLineColor;
  private boolean    myIsFilled;
  private Color      myBackground;
  private double     myXDistance;
  private double     myYDistance;
  private int        myPointSize;
  private boolean    myIsBorderTop;
  private boolean    myIsBorderBottom;
  private boolean    myIsBorderLeft;
  private boolean    myIsBorderRight;


  // Widgets
  private JPanel            myPanel;
  /**
   * Text field showing the border width in cm; its text is parsed only when getLineWidth is
   * called.
   */
  private JTextField        myLineWidthField;
  private PduiRGColorBox    myLineColorBox;
  private JCheckBox         myIsFilledField;
  private PduiRGColorBox    myBackgroundColorBox;
  private PduiRGBorderProps myBorderProps;
  private JTextField        myXDistanceField;
  private JTextField        myYDistanceField;
  private PduiRGPointsizeChooser myPointsizeChooser;
  private JCheckBox         myIsBrakeTextField;
  /**
   * Holds only the initial state; getIsBreakText reads the check box instead.
   */
  private boolean myIsBreakText;


  //**************************************************************************
  /**
   * Konstruktor für die Defaulteigenschaften der der Tabellenfelder
   * @param lineWidth    Linienbreite
   * @param lineColor    Linienfarbe
   * @param isFilled     Wird der Hintergrund gefüllt?
   * @param background   Hintergrundfarbe
   * @param isBorderTop  Wird die obere Umrandung angezeigt?
   * @param isBorderBottom Wird die untere Umrandung angezeigt?
   * @param isBorderLeft Wird die linke Umrandung angezeigt?
   * @param isBorderRight Wird die rechte Umrandung angezeigt?
   * @param xDistance Innerer Rand links und rechts
   * @param yDistance Innerer Rand oben und unten
   * @param pointSize Schriftgröße
   */
  public PduiRGTableDefaultsProperties(double lineWidth,
                                       Color  lineColor,
                                       boolean isFilled,
                                       Color  background,
                                       boolean isBorderTop,
                                       boolean isBorderBottom,
                                       boolean isBorderLeft,
                                       boolean isBorderRight,
                                       double xDistance,
                                       double yDistance,
                                       int pointSize,
                                       boolean isBreakText) {

    // Variablen setzen
    myLineWidth = lineWidth;
    myLineColor = lineColor;
    myIsFilled = isFilled;
    myBackground = background;
    myIsBorderTop = isBorderTop;
    myIsBorderBottom = isBorderBottom;
    myIsBorderLeft = isBorderLeft;
    myIsBorderRight = isBorderRight;
    myXDistance = xDistance;
    myYDistance = yDistance;
    myPointSize = pointSize;
    myIsBreakText = isBreakText;

    // Das Panel aufbauen
    myPanel = new JPanel();
    myPanel.setLayout(new XYLayout(404,260));

    // Füllt die zugehörigen Felder mit Inhalt
    Double d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myLineWidth),3));
    myLineWidthField = new JTextField(d.toString());
    myLineColorBox = new PduiRGColorBox(myLineColor);
    myLineColorBox.setPreferredSize(new Dimension(65,21));
    myIsFilledField = new JCheckBox("Hintergrund:",myIsFilled);
    myBackgroundColorBox = new PduiRGColorBox(myBackground);
    myBackgroundColorBox.setPreferredSize(new Dimension(65,21));
    myBorderProps = new PduiRGBorderProps(true,null);
    // setBorders takes the sides in the order left, right, top, bottom, which differs from the
    // constructor's parameter order.
    myBorderProps.setBorders(myIsBorderLeft,myIsBorderRight,myIsBorderTop,myIsBorderBottom);
    myPointsizeChooser = new PduiRGPointsizeChooser(myPointSize);

    // Both colour boxes are registered in one PduiRGColorBoxGroup.
    PduiRGColorBoxGroup cbg = new PduiRGColorBoxGroup();
    cbg.addColorBox(myLineColorBox);
    cbg.addColorBox(myBackgroundColorBox);

    d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myXDistance),3));
    myXDistanceField = new JTextField(d.toString());
    d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myYDistance),3));
    myYDistanceField = new JTextField(d.toString());
    // The background box starts enabled only when filling is on, the same rule attributesChanged
    // applies later.
    myBackgroundColorBox.setEnabled(myIsFilled);
    myIsBrakeTextField = new JCheckBox("Text in Zeilen umbrechen:",myIsBreakText);


    // Action Listener fuer das Panel anlegen
    ActionListener al = new ActionListener() { public void actionPerformed(ActionEvent e) { attributesChanged(e); } };
    myIsFilledField.addActionListener(al);
    myLineColorBox.addActionListener(al);
    myBackgroundColorBox.addActionListener(al);
    myIsBrakeTextField.addActionListener(al);

    // kleine Korrektur
    myLineWidthField.setPreferredSize(new Dimension(50,(int)myLineWidthField.getPreferredSize().getHeight()));
    myXDistanceField.setPreferredSize(new Dimension(50,(int)myXDistanceField.getPreferredSize().getHeight()));
    myYDistanceField.setPreferredSize(new Dimension(50,(int)myYDistanceField.getPreferredSize().getHeight()));

    // Füge die Komponenten in das Panele
    myPanel.add("150,20",new JLabel("Rahmenbreite:"));
    myPanel.add("310,20",myLineWidthField);
    myPanel.add("370,20",new JLabel("cm"));
    myPanel.add("150,60",new JLabel("Rahmenfarbe:"));
    myPanel.add("310,60",myLineColorBox);
    myPanel.add("150,100",new JLabel("Schriftgröße:"));
    myPanel.add("310,100",myPointsizeChooser);
    myPanel.add("150,150",new JLabel("Rahmenabstand horizontal:"));
    myPanel.add("310,150",myXDistanceField);
    myPanel.add("370,150",new JLabel("cm"));
    myPanel.add("150,190",new JLabel("Rahmenabstand vertikal:"));
    myPanel.add("310,190",myYDistanceField);
    myPanel.add("370,190",new JLabel("cm"));

    myPanel.add("30,20",myBorderProps);
    myPanel.add("20,170",myIsFilledField);
    myPanel.add("38,197",myBackgroundColorBox);
    myPanel.add("150,230",myIsBrakeTextField);

  } // Konstruktor


  //**************************************************************************
  public void attributesChanged(ActionEvent e) {

    // All four values are read again on every event, whichever widget fired it.
    myIsFilled = myIsFilledField.isSelected();
    myBackgroundColorBox.setEnabled(myIsFilled);
    myLineColor = myLineColorBox.getSelectedColor();
    myBackground = myBackgroundColorBox.getSelectedColor();

  } // attributesChanged


  //**************************************************************************
  public JPanel getPanel() {
    return myPanel;
  }


  //**************************************************************************
  public double getLineWidth() {
    // Parses the field text at call time with stringToDouble, passing the starting width in cm as
    // the second argument, then converts the result to points with cmToPoint.
    return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myLineWidthField.getText(),PduiRGFunctions.pointToCm(myLineWidth)));
  }


  //**************************************************************************
  public Color getLineColor() {
    // Reflects the colour box as of the last listener event, or the constructor value if none
    // fired.
    return myLineColor;
  }


  //**************************************************************************
  public boolean getIsFilled() {
    // Reads the check box directly, so the result does not depend on an event having fired.
    return myIsFilledField.isSelected();
  }


  //**************************************************************************
  public boolean getIsBorderTop() {
    // getBoolStatus turns the state PduiRGBorderProps reports for the top side into a boolean, and
    // the other three sides work the same way.
    return(PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderTop()));
  }


  //**************************************************************************
  public boolean getIsBorderBottom() {
    return(PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderBottom()));
  }


  //**************************************************************************
  public boolean getIsBorderLeft() {
    return(PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderLeft()));
  }


  //**************************************************************************
  public boolean getIsBorderRight() {
    return(PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderRight()));
  }


  //**************************************************************************
  public Color getBackground() {
    return myBackground;
  }


  //**************************************************************************
  public double getXDistance() {
    // Same parse and convert path as getLineWidth, with the starting horizontal distance in cm as
    // the second argument.
    return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXDistanceField.getText(),PduiRGFunctions.pointToCm(myXDistance)));
  }


  //**************************************************************************
  public double getYDistance() {
    return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYDistanceField.getText(),PduiRGFunctions.pointToCm(myYDistance)));
  }


  //**************************************************************************
  public int getPointSize() {
    // Also stores the chooser's value in myPointSize as a side effect.
    myPointSize =  myPointsizeChooser.getPointSize();
    return myPointSize;
  }


  //**************************************************************************
  public boolean getIsBreakText() {
    return myIsBrakeTextField.isSelected();
  }


} // class PduiRGTableDefaultsProperties
