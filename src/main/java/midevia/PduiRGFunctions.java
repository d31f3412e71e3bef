/*
 * Static helpers with no shared state apart from the constant BIGGEST_PRECISION. The number
 * helpers build on each other: roundToDecimals underlies guarantyPrecision and
 * doubleToStringWithPrecision, and doSnap combines the point and centimetre conversions. Other
 * helpers parse text with fallback values, recognise tags written in angle brackets, create icon
 * buttons, and fit a paper size to the default printer. The drawing helpers draw a line of text
 * one character at a time and draw lines as filled rectangles.
 */
package midevia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import garvinia.GarviNia;

import midevia.pdf.PduiRGGraphics;

import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;
import zenderen.misc.PduiIcon;

/**
 * Diverse Hilfsfunktionen.
 */
public final class PduiRGFunctions {

    /**
     * The number of decimals kept by guarantyPrecision.
     */
    private static int BIGGEST_PRECISION = 8;

    /**
     * Splits off the floor and rounds only the fraction, so halves round toward positive infinity.
     * For example, 2.3456 with 2 decimals gives floor(34.56+0.5)=35 and so 2.35; -1.25 with 1
     * decimal gives floor -2, fraction 0.75, floor(8.0)=8 and so -1.2.
     */
    public static double roundToDecimals(double value, int nDecimals) {
        double left = Math.floor(value);
        double dpow = Math.pow(10, nDecimals);
        double ival = Math.floor(dpow * (value - left) + 0.5);
        return ival / dpow + left;
    }

    /**
     * pointPos is the index of '.', or the string length if there is none.
     */
    public static String doubleToStringWithPrecision(double value, int precision) {
        double roundedValue = roundToDecimals(value, precision);
        String str = Double.toString(roundedValue);
        int pointPos = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '.') break;
            pointPos++;
        }
        // With no decimals the text is cut at the point, so 3.0 becomes "3".
        if (precision == 0) {
            str = str.substring(0, pointPos);
        }
        else {
            // Pads with zeros up to the requested number of decimals, so 2.5 with precision 3
            // becomes "2.500". A string that is already longer is not shortened.
            while (str.length() < pointPos + precision + 1) {
                str = str.concat("0");
            }
        }
        return str;
    }

    /**
     * Removes floating-point noise past 8 decimals. For example, 0.1+0.2 = 0.30000000000000004
     * becomes 0.3.
     */
    public static double guarantyPrecision(double value) {
        return roundToDecimals(value, BIGGEST_PRECISION);
    }

    /**
     * Uses 72 points per inch and 2.54 cm per inch, so 72 points is 2.54 cm; cmToPoint is the
     * inverse.
     */
    public static double pointToCm(double pointValue) {
        return (pointValue / 72.0 * 2.54);
    }

    public static double cmToPoint(double cmValue) {
        return (cmValue * 72.0 / 2.54);
    }

    /**
     * Returns d when s is null or cannot be parsed, because both exceptions are caught.
     */
    public static double stringToDouble(String s, double d) {
        double rd = d;
        try {
            Double dbl = Double.valueOf(s);
            rd = dbl.doubleValue();
        }
        catch (Exception e) {
        }

        return rd;
    }

     /**
      * The pattern must match the whole string: "<abc>" is true, while "<>", "<a<b>" and "x<a>"
      * are false.
      */
     public static boolean isAddress(String s) {
         if (s == null) return false;
         return Pattern.matches("<[^<>]++>",s);
     }

     /**
      * Compares the text between the angle brackets with token, so "<end>" equals the token "end".
      */
     public static boolean isEqualsToken(String address, String token) {
         if (isAddress(address)) {
             String s = address.substring(1,address.length()-1);
             return s.equals(token);
         }
         else
             return false;
     }

     public static boolean isAreaDescriptionEnd(String s) {
         if (s == null) return false;
         return s.equals("<end>");
     }

     public static boolean isAreaDescriptionBegin(String s) {
         if (s == null) return false;
         // The length check keeps substring(0,5) from throwing on short strings such as "<a>".
         if (s.length() < 5) return false;
         return (s.substring(0,5).equals("<area"));
     }

     /**
      * Needs an exact match including the brackets. Unknown tags give 0 and null gives -1.
      */
     public static int areaDescriptionType(String s) {
         if (s == null) return -1;
         if (s.equals("<areadocument>")) return 1000;
         if (s.equals("<areapage>")) return 1;
         if (s.equals("<areatext>")) return 10;
         if (s.equals("<areaimage>")) return 40;
         if (s.equals("<arearectangle>")) return 20;
         if (s.equals("<arealine>")) return 21;
         if (s.equals("<areabarcode>")) return 50;
         if (s.equals("<areatable>")) return 100;
         if (s.equals("<areatablerow>")) return 101;
         if (s.equals("<areaproprt>")) return 9999;
         if (s.equals("<areachart>")) return 60;
         return 0;
     }

     public static ImageIcon getImageIcon(String filename) {
         return PduiIcon.getIcon(filename);
     }

     /**
      * A zero margin keeps the button tight around the icon, and focus painting is off.
      */
     public static JToggleButton createImageToggleButton(String imagePath,
                                                   String toolTipText,
                                                   ActionListener listener,
                                                   String command,
                                                   boolean isSelected) {
         ImageIcon imageIcon = getImageIcon(imagePath);
         JToggleButton b = new JToggleButton(imageIcon);
         b.setMargin(new Insets(0, 0, 0, 0));
         b.setToolTipText(toolTipText);
         b.setSelected(isSelected);
         b.addActionListener(listener);
         b.setActionCommand(command);
         b.setFocusPainted(false);
         return b;
     }

     public static JButton createImageButton(String imagePath,
                                                   String toolTipText,
                                                   ActionListener listener,
                                                   String command) {
         ImageIcon imageIcon = getImageIcon(imagePath);
         JButton b = new JButton(imageIcon);
         b.setMargin(new Insets(0, 0, 0, 0));
         b.setToolTipText(toolTipText);
         b.addActionListener(listener);
         b.setActionCommand(command);
         b.setFocusPainted(false);
         return b;
     }

     /**
      * Asks the current printer which imageable area it allows for a width by height page in
      * points, and returns a new Paper of exactly width by height with that area.
      */
     public static Paper createValidatedPaper(double width, double height) {
         PrinterJob pjob = PrinterJob.getPrinterJob();

         PageFormat pf = new PageFormat();
         Paper validatedPaper = pf.getPaper();

         // When the printer's default page is landscape, the paper passed to validation is swapped
         // to height by width.
         if (pjob.defaultPage().getOrientation() == PageFormat.LANDSCAPE) {
             validatedPaper.setSize(height, width);
             validatedPaper.setImageableArea(0, 0, height, width);
         }
         else {
             validatedPaper.setSize(width, height);
             validatedPaper.setImageableArea(0, 0, width, height);
         }

         pf.setPaper(validatedPaper);
         // PrinterJob.validatePage returns a copy of the format adjusted to what the current
         // printer supports.
         pf = PrinterJob.getPrinterJob().validatePage(pf);
         validatedPaper = pf.getPaper();

         // The result keeps the requested size. Each imageable extent is clamped so it does not
         // run past the paper edge after its offset. For example, with width 595, offset 18 and
         // validated width 559, the extent is min(577, 559) = 559.
         Paper p = new Paper();
         p.setSize(width, height);
         if (pjob.defaultPage().getOrientation() == PageFormat.LANDSCAPE) {
             // In landscape the validated values belong to the swapped paper, so X and Y, and
             // width and height, are exchanged back.
             p.setImageableArea(
                 validatedPaper.getImageableY(), validatedPaper.getImageableX(),
                 Math.min(width - validatedPaper.getImageableY(),
                          validatedPaper.getImageableHeight()),
                 Math.min(height - validatedPaper.getImageableX(),
                          validatedPaper.getImageableWidth()));
         }
         else {
             p.setImageableArea(
                 validatedPaper.getImageableX(), validatedPaper.getImageableY(),
                 Math.min(width - validatedPaper.getImageableX(),
                          validatedPaper.getImageableWidth()),
                 Math.min(height - validatedPaper.getImageableY(),
                          validatedPaper.getImageableHeight()));
         }
         return p;
     }

     /**
      * Rounds to the nearest multiple of snap, given in cm. For example, 30 pt is about 1.058 cm;
      * with snap 0.5 that is (int)(2.117+0.5) = 2, so 1.0 cm, about 28.35 pt. A snap of 0 or less
      * leaves the value as it is.
      */
     public static double doSnap(double value, double snap) {

         if (snap > 0) {
             double cmValue = PduiRGFunctions.pointToCm(value);
             int    rounded = (int) (cmValue / snap + 0.5);

             return PduiRGFunctions.cmToPoint((double) rounded * snap);
         }
         return value;
     }

     /**
      * Draws s one character at a time, moving x by each measured width, and stops at the first
      * line break. When isUnderlined is set, each character gets its own underline segment.
      */
     public static void drawCharacterLine(String s, double x, double y,
                                          PduiRGGraphics g,
                                          String fontname, int style, int size,
                                          boolean isUnderlined, boolean isCondensed,
                                          PduiRGBuilder rgBuilder) {
         String ns;
         double ax = x;
         for (int i = 0; i < s.length(); i++) {
             if ( s.charAt(i) == '\n') break;
             if ( s.charAt(i) == '\r') break;
             ns = s.substring(i, i + 1);
             double thisCharsWidth = g.getStringBounds(ns,
                                       fontname, style, size).getWidth();
             // Matches the 1/1.7 horizontal scale that PduiRGFontMapper applies to compressed
             // fonts.
             if (isCondensed) thisCharsWidth =
                 thisCharsWidth / 1.7;
             if (isUnderlined) {
                 double theStroke;
                 // Bold text gets a thicker stroke: for size 12, 1.0 instead of 0.5. The line sits
                 // size/6 below the baseline, 2 points at size 12.
                 if ((style & Font.BOLD) == Font.BOLD) {
                     theStroke = size / 12.0;
                 }
                 else {
                     theStroke = size / 24.0;
                 }
                 // Each end is moved in by half the stroke width, so the segment including its
                 // stroke ends within the character's advance.
                 Line2D l = new Line2D.Double(ax + theStroke / 2.0,
                                              y + (size / 6.0),
                                              ax - theStroke / 2.0 + thisCharsWidth,
                                              y + (size / 6.0));
                 g.drawLine(l, Color.black, (float) theStroke);
             }
             g.drawString(ns, (float) ax, (float) y);
             ax = ax + thisCharsWidth;
         }
     }

    public static String getValueOf(String text, String value) {
        return text;
    }

    public static int getValueOf(String text, int value) {
        try {
            return Integer.valueOf(text).intValue();
        }
        catch (Exception e) {
        }

        return 0;
    }

    public static boolean getValueOf(String text, boolean value) {
        try {
            return Boolean.valueOf(text).booleanValue();
        }
        catch (Exception e) {
        }

        return value;
    }

    /**
     * An unparsable text gives 0.0; the value argument is not used.
     */
    public static double getValueOf(String text, double value) {
        try {
            return Double.valueOf(text).doubleValue();
        }
        catch (Exception e) {
        }

        return 0.0;
    }

    /**
     * The parsed int is read as packed RGB, so "16711680" (0xFF0000) gives pure red. Any parse
     * failure gives white.
     */
    public static Color getValueOf(String text, Color value) {

        try {
            int i = Integer.valueOf(text).intValue();
            return new Color(i);
        }
        catch (Exception e) {
        }

        return Color.white;
    }

    /**
     * Der String str wird auf Vorkommen des Zeichens from untersucht und
     * alle gefundenen Zeichen werden dann durchs Zeichen to ersetzt.
     */
    public static String changeCharInString (String str, char from, char to) {
        // Returns a new string of the same length; str itself is unchanged.
        char[] convArray = str.toCharArray();
        for (int i = 0; i < str.length(); i++)
        if (convArray[i] == from) convArray[i] = to;
        return new String(convArray);
    }

    /**
     * Replaces every '.' with ','; convertColonToPoint does the reverse.
     */
    public static String convertPointToColon(String str) {
        return PduiRGFunctions.changeCharInString(str, '.', ',');
    }

    public static String convertColonToPoint(String str) {
        return PduiRGFunctions.changeCharInString(str, ',', '.');
    }

    /**
     * Modaler Dialog mit Meldung.
     * swingsafe
     * @param message Dialogtext
     */
    static public void showMessage(String message) {
        // The message is copied into a final local so the anonymous JGSwingCmd can read it; go()
        // starts the command.
        final String m = message;
        new JGSwingCmd() {
            public void run() {
                JOptionPane.showMessageDialog(null, m, Messages.getString("PduiRGFunctions.Achtung"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }
        }.go();
    }

    public static String byte2hex(byte value) {
        // Shifts the signed byte by 128 into 0..255 and pads one-character results with a leading
        // zero. With this, -128 maps to 0 and 127 maps to 255.
        String hex = GarviNia.int2hex(value + 128);
        if (hex.length() == 1) hex = "0" + hex;
        return hex;
    }

    public static byte hex2byte(String value) {
        // Undoes the 128 shift applied by byte2hex.
        return (byte)(GarviNia.hex2int(value) - 128);
    }

    /**
     * Checks for the same two characters at which drawCharacterLine stops.
     */
    public static boolean isStringWithNewline(String s) {
        for (int i = 0; i < s.length(); i++) {
          if ( s.charAt(i) == '\n') return true;
          if ( s.charAt(i) == '\r') return true;
        }
        return false;
    }

    public static void drawHorizontalLine2D(Graphics2D g,
                                            double x1, double x2, double y,
                                            double linewidth) {
            // Draws the line as a rectangle centred on y with a height of linewidth, running from
            // x1 to x2.
            Rectangle2D.Double r = new Rectangle2D.Double(x1, y - (linewidth / 2.0), x2 - x1, linewidth);
            g.fill(r);
    }

    public static void drawVerticalLine2D(Graphics2D g,
                                          double x, double y1, double y2,
                                          double linewidth) {

            // Draws the same kind of rectangle as drawHorizontalLine2D, but centred on x and
            // running from y1 to y2.
            Rectangle2D.Double r = new Rectangle2D.Double(x - (linewidth / 2.0), y1, linewidth, y2 - y1);
            g.fill(r);
    }

}
