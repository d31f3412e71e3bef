/*
 * Builds a Swing panel for editing text attributes (justification, style and underline, colour,
 * font, point size, rotation), with a scrollable preview of sample text below. The choosers are
 * placed at fixed spots on an XYLayout panel. Most choosers report changes through one shared
 * listener, which calls attributesChanged and so redraws the preview straight onto the test
 * panel's Graphics; the test panel's own paintComponent draws the same way. The getters read the
 * live selection from the child components, not the constructor arguments.
 */
package midevia.area;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import midevia.PduiRGBuilder;
import midevia.PduiRGColorBox;
import midevia.PduiRGFontChooser;
import midevia.PduiRGJustificationProperties;
import midevia.PduiRGPointsizeChooser;
import midevia.XYLayout;
import midevia.pdf.PduiRGGraphics;

public class PduiRGTextProperties
{
  private JPanel myPanel;
  private JPanel myTestArea;
  private PduiRGJustificationProperties myJustificationProperties;
  private PduiRGTextstyleProperties myTextstyleProperties;
  private PduiRGFontChooser myFontChooser;
  private PduiRGPointsizeChooser myPointsizeChooser;
  private PduiRGColorBox myColorBox;
  private JComboBox<String> myRotationField;
  private JScrollPane myScrollPane;

  /**
   * Shared by the justification, style, colour, font and point size choosers; the rotation box
   * gets no listener, and the preview does not show rotation.
   */
  private ActionListener myActionListener=
    new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        attributesChanged(e);
      }
    };

  public PduiRGTextProperties
    (int blockFormat,
     String fontName, int pointSize, int fontStyle, boolean isUnderlined,
     Color foreground,
     PduiRGBuilder rgBuilder,
     PduiRGArea.Rotation r,
     boolean isDataFieldOfATable)
  {
    myPanel=new JPanel();
    // Each add below passes an "x,y" string as the layout constraint for its component.
    myPanel.setLayout(new XYLayout(404, 245));

    myJustificationProperties=new PduiRGJustificationProperties(blockFormat);
    myJustificationProperties.setActionListener(myActionListener);
    myPanel.add("20,20",
                myJustificationProperties);

    myTextstyleProperties=
      new PduiRGTextstyleProperties(fontStyle, isUnderlined);
    myTextstyleProperties.setActionListener(myActionListener);
    myPanel.add("255,20",
                myTextstyleProperties);

    myPanel.add("275,60", new JLabel("Farbe:"));
    myColorBox=new PduiRGColorBox(foreground);
    myColorBox.addActionListener(myActionListener);
    myColorBox.setPreferredSize(new Dimension(65, 21));
    myPanel.add("320,60", myColorBox);

    myPanel.add("20,60", new JLabel("Schriftart:"));
    myFontChooser=new PduiRGFontChooser(fontName, PduiRGGraphics.getFontNames());
    myFontChooser.setActionListener(myActionListener);
    myPanel.add("80,60", myFontChooser);

    myRotationField=new JComboBox<>(PduiRGArea.ROTATION_NAME);
    // The combo box index is the Rotation ordinal, and getRotation maps it back through values(),
    // so ROTATION_NAME must list names in enum order.
    myRotationField.setSelectedIndex(r.ordinal());
    myPanel.add("245,90", new JLabel("Drehwinkel:"));
    // Table data fields cannot be rotated here, but the box still shows and returns the current
    // rotation.
    if(isDataFieldOfATable)
    {
      myRotationField.setEnabled(false);
    }
    myPanel.add("325,90", myRotationField);

    myPanel.add("20,90", new JLabel("Größe:"));
    myPointsizeChooser=
      new PduiRGPointsizeChooser(pointSize);
    myPointsizeChooser.setActionListener(myActionListener);
    myPanel.add("80,90", myPointsizeChooser);

    myTestArea=
      new JPanel()
      {
        // Normal repaints also go through drawTestText, so the preview is redrawn after the panel
        // is uncovered or resized.
        protected void paintComponent(Graphics g)
        {
          super.paintComponent(g);
          drawTestText(g);
        }
      };
    myScrollPane=new JScrollPane(myTestArea);
    myScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    myScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    myScrollPane.setPreferredSize(new Dimension(354, 80));
    myPanel.add("20,140", myScrollPane);
  }

  public void attributesChanged(ActionEvent e)
  {
    // Paints at once, outside the repaint cycle, so the preview follows each chooser change
    // immediately.
    drawTestText(myTestArea.getGraphics());
  }

  public void drawTestText(Graphics g)
  {
    myPanel.setLayout(null);

    int pointSize=myPointsizeChooser.getPointSize();
    String fontName=myFontChooser.getFontName();
    int textStyle=myTextstyleProperties.getTextStyle();
    Color foreground=myColorBox.getSelectedColor();

    //Umrechnung von Punkt (72 pro Zoll) auf Bildschirmpixel
    double ppi=Toolkit.getDefaultToolkit().getScreenResolution()/
               72.0;
    Font testFont=new Font(fontName, textStyle,
                           (int)(pointSize*ppi));

    g.setFont(testFont);

    String testText=new String("ABCDEFGabcdefg12340!?.");
    Rectangle2D r=g.getFontMetrics().getStringBounds(testText, g);

    // The text is drawn 10 pixels in from the left and top, so 20 is added to leave that margin on
    // both sides.
    int width=(int)r.getWidth()+20;
    int height=(int)r.getHeight()+20;

    // Widens the panel to the scroll pane size less 20, so the white background fills the visible
    // area; for example, text 200 wide in a 354 wide pane gives width 334.
    if(myScrollPane.getWidth()-20>width)
    {
      width=myScrollPane.getWidth()-20;
    }
    if(myScrollPane.getHeight()-20>height)
    {
      height=myScrollPane.getHeight()-20;
    }

    myTestArea.setPreferredSize(new Dimension(width, height));
    myTestArea.setSize(new Dimension(width, height));

    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);
    g.setColor(foreground);
    // The baseline sits at 10 plus the ascent, so the tallest glyphs start about 10 pixels down.
    g.drawString(testText, 10, 10+g.getFontMetrics().getAscent());
    if(myTextstyleProperties.isSetUnderlined())
    {
      // The underline sits pointSize/6 below the baseline and is pointSize/12 thick, both from the
      // unscaled point size; 12 points gives 2 pixels below and a 1 pixel line.
      double y=10+
               pointSize/6.0+
               g.getFontMetrics().getAscent();
      Line2D.Double l=
        new Line2D.Double(10, y, 10+g.getFontMetrics().
                                      stringWidth(testText), y);
      ((Graphics2D)g).setStroke(new BasicStroke(pointSize/12.0f));
      ((Graphics2D)g).draw(l);
    }
  }

  public JPanel getPanel()
  {
    return myPanel;
  }

  //-------------------------------------------------------------
  // Get-Funktionen der Bausteine

  public int getBlockFormat()
  {
    return myJustificationProperties.getBlockFormat();
  }

  public String getFontName()
  {
    return myFontChooser.getFontName();
  }

  public int getPointSize()
  {
    return myPointsizeChooser.getPointSize();
  }

  public int getFontStyle()
  {
    return myTextstyleProperties.getTextStyle();
  }

  public boolean isSetUnderlined()
  {
    return myTextstyleProperties.isSetUnderlined();
  }

  public Color getForeground()
  {
    return myColorBox.getSelectedColor();
  }

  public PduiRGArea.Rotation getRotation() {return PduiRGArea.Rotation.values()[myRotationField.getSelectedIndex()];}
}
