/*
 * Holds default border, fill, inner distance, point size and line break settings for report table
 * fields. It writes them with PduiRGArea.writeValue under fixed names and reads them back one
 * name/value pair at a time. editProperties opens a modal dialog built on
 * PduiRGTableDefaultsProperties and copies the edited values back only when the button panel
 * reports OK. Callers read and set the public fields directly, and the initializers give the
 * starting values of a new instance.
 */
package midevia.area.table;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import midevia.PduiRGButtonPanel;
import midevia.XYLayout;
import midevia.area.PduiRGArea;

/**
 * Klasse fuer alle Standardeigenschaften von einem Report-Tabellenfeld
 */

public class PduiRGTableDefaults implements Cloneable {

  public boolean myIsBorderTop = false;
  public boolean myIsBorderBottom = false;
  public boolean myIsBorderLeft = false;
  public boolean myIsBorderRight = false;
  public double  myBorderWidth = 0;
  public Color   myBorderColor = Color.black;
  public boolean myIsFilled = false;
  public Color   myFillColor = Color.white;
  public double  myXDistance = 0.0;
  public double  myYDistance = 0.0;
  public int     myPointSize = 10;
  public boolean myIsBreakText = true;


  /**
   * @return Eine Kopie des Objektes
   */
  public Object clone() {

    // Because the class implements Cloneable, Object.clone already copies all twelve fields; the
    // assignments below set the same values again, and the two Color references are shared between
    // copies, Color instances being immutable.
    PduiRGTableDefaults result = null;

    try {
      result = (PduiRGTableDefaults) super.clone();

      result.myIsBorderTop = myIsBorderTop;
      result.myIsBorderBottom = myIsBorderBottom;
      result.myIsBorderLeft = myIsBorderLeft;
      result.myIsBorderRight = myIsBorderRight;
      result.myBorderWidth = myBorderWidth;
      result.myBorderColor = myBorderColor;
      result.myIsFilled = myIsFilled;
      result.myFillColor = myFillColor;
      result.myXDistance = myXDistance;
      result.myYDistance = myYDistance;
      result.myPointSize = myPointSize;
      result.myIsBreakText = myIsBreakText;

    } catch (CloneNotSupportedException e) {
      // If this branch ran, the exception would be shown in a dialog and null would be returned.
      JOptionPane.showMessageDialog(null,e);
    }

    return result;

  } // clone


  /**
   * Speichert das Objekt in einer XML-Datei
   * @param f Schreibobjekt
   */
  public void write(PrintWriter f) {

    // Names are written without angle brackets, and readMyValue matches the same names wrapped in
    // "<...>", so renaming one side needs the same change on the other. An exception is printed
    // and skips the writes after it.
    try {

      PduiRGArea.writeValue(f,"isbordertopdefault",myIsBorderTop);
      PduiRGArea.writeValue(f,"isborderbottomdefault",myIsBorderBottom);
      PduiRGArea.writeValue(f,"isborderleftdefault",myIsBorderLeft);
      PduiRGArea.writeValue(f,"isborderrightdefault",myIsBorderRight);
      PduiRGArea.writeValue(f,"borderwidthdefault",myBorderWidth);
      PduiRGArea.writeValue(f,"bordercolordefault",myBorderColor);
      PduiRGArea.writeValue(f,"isfilleddefault",myIsFilled);
      PduiRGArea.writeValue(f,"fillcolordefault",myFillColor);
      PduiRGArea.writeValue(f,"xdistancedefault",myXDistance);
      PduiRGArea.writeValue(f,"ydistancedefault",myYDistance);
      PduiRGArea.writeValue(f,"pointsize",myPointSize);
      PduiRGArea.writeValue(f,"breaktext",myIsBreakText);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Ließt das Objekt aus und belegt die Wertvariable entsprechend
   * @param adress Adresse des einzulesenden Wertes
   * @param value Wert
   */
  public void readMyValue(String adress, String value) {

    // Each check is independent, so an unknown address changes nothing. Boolean.valueOf gives true
    // only for "true" in any letter case, and false for everything else, null included.
    if (adress.equals("<isbordertopdefault>")) {
      myIsBorderTop = Boolean.valueOf(value).booleanValue();
    }
    if (adress.equals("<isborderbottomdefault>")) {
      myIsBorderBottom = Boolean.valueOf(value).booleanValue();
    }
    if (adress.equals("<isborderleftdefault>")) {
      myIsBorderLeft = Boolean.valueOf(value).booleanValue();
    }
    if (adress.equals("<isborderrightdefault>")) {
      myIsBorderRight = Boolean.valueOf(value).booleanValue();
    }
    if (adress.equals("<borderwidthdefault>")) {
      // A value that cannot be parsed throws NumberFormatException out of this method and leaves
      // this field unchanged.
      myBorderWidth = Double.parseDouble(value);
    }
    if (adress.equals("<bordercolordefault>")) {
      // Color(int) reads the low 24 bits as RGB and makes the colour opaque; "255" gives pure
      // blue, and higher bits are ignored.
      myBorderColor = new Color(Integer.parseInt(value));
    }
    if (adress.equals("<isfilleddefault>")) {
      myIsFilled = Boolean.valueOf(value).booleanValue();
    }
    if (adress.equals("<fillcolordefault>")) {
      myFillColor = new Color(Integer.parseInt(value));
    }
    if (adress.equals("<xdistancedefault>")) {
      myXDistance = Double.parseDouble(value);
    }
    if (adress.equals("<ydistancedefault>")) {
      myYDistance = Double.parseDouble(value);
    }
    if (adress.equals("<pointsize>")) {
      myPointSize = Integer.parseInt(value);
    }
    if (adress.equals("<breaktext>")) {
      myIsBreakText = Boolean.valueOf(value).booleanValue();
    }

  } // readMyValue


  /**
   * Editiert dieses Objekt
   * @param g Zeichenobjekt
   */
  public void editProperties(Graphics2D g) {

    // A new dialog with no owner frame is built on each call; the Graphics2D argument is not used.
    JDialog d = new JDialog((Frame)null,
                            "Standard Eigenschaften von Tabellenfeldern");
    Container contentPane = d.getContentPane();
    contentPane.setLayout(new XYLayout(430,345));

    // Defaultpanel anlegen
    PduiRGTableDefaultsProperties dp = new PduiRGTableDefaultsProperties(myBorderWidth,
                                                                         myBorderColor,
                                                                         myIsFilled,
                                                                         myFillColor,
                                                                         myIsBorderTop,
                                                                         myIsBorderBottom,
                                                                         myIsBorderLeft,
                                                                         myIsBorderRight,
                                                                         myXDistance,
                                                                         myYDistance,
                                                                         myPointSize,
                                                                         myIsBreakText);
    // Buttonpanel anlegen
    PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);

    // Defaultpanel und Buttonpanel einhängen
    contentPane.add("10,10",dp.getPanel());
    contentPane.add("20,275",bp.getPanel());

    // Noch ein paar Daten
    d.setBounds(0,0,430,345);
    d.setResizable(false);
    // Centres the dialog: on a 1920×1080 screen x = (1920−430)/2 = 745 and y = (1080−345)/2 = 367
    // after integer division.
    Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
    d.setLocation((int)((sd.getWidth()-d.getWidth())/2.0),
                  (int)(sd.getHeight()-d.getHeight())/2);
    // The dialog is modal, so setVisible(true) blocks until it is closed and the lines below only
    // run afterwards.
    d.setModal(true);
    d.setVisible(true);

    // Only OK copies the panel's values back; otherwise every field keeps its earlier value.
    if (bp.isButtonOK()) {
      myBorderWidth = dp.getLineWidth();
      myBorderColor = dp.getLineColor();
      myIsFilled = dp.getIsFilled();
      // dp.getBackground returns the fill colour chosen in the panel.
      myFillColor = dp.getBackground();
      myIsBorderTop = dp.getIsBorderTop();
      myIsBorderBottom = dp.getIsBorderBottom();
      myIsBorderLeft = dp.getIsBorderLeft();
      myIsBorderRight = dp.getIsBorderRight();
      myXDistance = dp.getXDistance();
      myYDistance = dp.getYDistance();
      myPointSize = dp.getPointSize();
      myIsBreakText = dp.getIsBreakText();
    }

  } // editProperties


} // class PduiRGTableDefaults
