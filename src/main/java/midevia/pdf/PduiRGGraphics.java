/*
 * Draws rectangles, lines, images, charts and text onto one of two surfaces, a Java2D Graphics2D
 * or a PduiPDF page, choosing the branch in each method by whether the PDF is set. On the PDF
 * path, coordinates pass through the accumulated transform and then get their y flipped against
 * the page height, so callers use the same top-left, y-down coordinates for both surfaces. The
 * current colour is shared state that methods drawing in another colour restore afterwards. Font
 * state comes from setFont and is used by drawString and the metric methods, so setFont has to be
 * called before them.
 */
package midevia.pdf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import garvinia.GarviNia;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.Matrix;

import midevia.PduiImage;
import midevia.PduiImageModify;
import midevia.PduiRGFontMapper;

import zenderen.Gui;
import zenderen.controls.PduiChart;

// Class representing a Graphics surface, which is either of a canvas or a PDF.
public class PduiRGGraphics {
  /**
   * NORMAL lets the PDF image path downsample an image to the configured DPI; HIGH skips that
   * downsampling.
   */
  public enum ImageQuality { IMAGE_QUALITY_HIGH, IMAGE_QUALITY_NORMAL };
  
  /**
   * Lazily created mapper with its own PDDocument, shared by every instance without a PDF and by
   * the static font lookups.
   */
  private static PduiRGFontMapper theFontMapper = null;
  
  // Only one of both is used in an object.
  private Graphics2D myG2d = null;
  /**
   * A non-null PDF selects the PDF branch in every drawing method.
   */
  private PduiPDF myPdf = null;
  
  private java.awt.Font myFont;
  private PDFont myPDFont; // PDF font handled as PDFBox object.
  private float myFontSize; // Extra variable because the .getSize() of myFont only returns a whole int-value.
  
  /**
   * Starts as identity; translate, rotate and transform update it and the Graphics2D together, so
   * both surfaces see the same positions.
   */
  private AffineTransform myTransform = new AffineTransform();  // Transformation applied to coordinates on the PDF surface.
  private Color myColor = Color.black;  // Current drawing color, restored after drawing with another color.
  private boolean myNeedToSetPdfFont = true;  // When using a PDF surface, this variable is switched to true after changing the Font.
                                              // While it is set, drawString sets the Font on the PDContentStream.


  public PduiRGGraphics(Graphics2D g2d) {
    myG2d = g2d;

    // A null Graphics2D leaves the font unset until setFont is called.
    if (myG2d != null) {
      myFont = myG2d.getFont();
    }
  }

  /**
   * On this surface the font stays unset until setFont, and the rendering-hint methods do nothing
   * because no Graphics2D exists.
   */
  public PduiRGGraphics(PduiPDF pdf) {
    myPdf = pdf;
  }

  public Graphics2D getGraphics() {
    return myG2d;
  }
  
  
  // Returns the current page content stream of the PDF.
  private PDPageContentStream getPDPcs() {
    // Fetched again for each operation, so drawing always goes to whatever page the PDF currently
    // has open.
    return myPdf.getPageContentStream();
  }


  public void fillRect(Rectangle2D r, Color c) {
    if (myPdf != null) {
      try {
        // After the y flip the height comes out negative: with identity transform, page height 800
        // and r at y=10, h=20, the rectangle starts at y 790 with height -20 and so covers 790
        // down to 770.
        r = transformPdf(r);
        getPDPcs().setNonStrokingColor(c);
        getPDPcs().addRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
        getPDPcs().closePath();
        getPDPcs().fill();
        // Puts the fill colour back to the current drawing colour so later text and fills are not
        // drawn in c.
        getPDPcs().setNonStrokingColor(myColor);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } else {
      myG2d.setColor(c);
      myG2d.fill(r);
      myG2d.setColor(myColor);
    }
  }


  public void drawRect(Rectangle2D r) {
    // Width 0 asks both PDF and BasicStroke for the thinnest line the device can show.
    drawRect(r, myColor, 0);
  }

  public void drawRect(Rectangle2D r, Color c, float lineWidth) {
    if (myPdf != null) {
      try {
        r = transformPdf(r);
        getPDPcs().setStrokingColor(c);
        getPDPcs().setLineWidth(lineWidth);

        // Corners are built from the transformed rectangle, so with its negative height y[2] lies
        // below y[0] on the page.
        float[] x = new float[4];
        float[] y = new float[4];

        x[0] = (float) r.getX();
        y[0] = (float) r.getY();

        x[1] = x[0] + (float) r.getWidth();
        y[1] = y[0];

        x[2] = x[1];
        y[2] = y[0] + (float) r.getHeight();

        x[3] = x[0];
        y[3] = y[2];

        getPDPcs().moveTo(x[0], y[0]);
        for (int i = 1; i <= 3; i++) {
          getPDPcs().lineTo(x[i], y[i]);
        }
        getPDPcs().closeAndStroke();

      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } else {
      myG2d.setStroke(new BasicStroke(lineWidth));
      myG2d.setColor(c);
      myG2d.draw(r);
      myG2d.setColor(myColor);
    }
  }


  // Draw a line like (Line2D.Double(50, 120, 260, 85)
  public void drawLine(Line2D l, Color c, float lineWidth) {
    if (myPdf != null) {
      try {
        // Only the two endpoints are transformed; a straight line stays straight under an affine
        // transform.
        l = new Line2D.Double(transformPdf(l.getP1()), transformPdf(l.getP2()));
        getPDPcs().setLineWidth(lineWidth);
        getPDPcs().setStrokingColor(c);
        getPDPcs().moveTo((float) l.getX1(), (float) l.getY1());
        getPDPcs().lineTo((float) l.getX2(), (float) l.getY2());
        // Closing a two-point path returns along the same segment, so the stroke is the single
        // line.
        getPDPcs().closeAndStroke();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } else {
      myG2d.setStroke(new BasicStroke(lineWidth));
      myG2d.setColor(c);
      myG2d.draw(l);
      myG2d.setColor(myColor);
    }
  }

  public void drawLine(Line2D l, float lineWidth) {
    drawLine(l, myColor, lineWidth);
  }


  public void drawImage(PduiImage img, float width, float height) {
    // Scale factors are target size over natural size, e.g. a 200-pixel-wide image drawn 100 wide
    // gives sx 0.5.
    double sx = width / img.getWidth();
    double sy = height / img.getHeight();
    drawImage(img, 0, 0, sx, sy);
  }

  public static int getImageWidth(Image img) {
    // getWidth returns -1 while the width is still unknown, so this polls every 50 ms until the
    // image reports it.
    while (img.getWidth(null) < 0) {
      GarviNia.sleep(50);
    }
    return img.getWidth(null);
  }

  public static int getImageHeight(Image img) {
    while (img.getHeight(null) < 0) {
      GarviNia.sleep(50);
    }
    return img.getHeight(null);
  }


  public void drawImage(PduiImage pimg, float x, float y, double scalex, double scaley) {
    if (pimg.getImage() == null) {
      return;
    }

    if (myPdf != null) {
      // The compressor is given the drawn size, natural size times scale truncated to int, as its
      // target.
      if (Gui.getOptions().smallerPdf) { // Only compress the image if option is true.
        pimg.getPim().setImgWidth((int) (pimg.getWidth() * scalex));
        pimg.getPim().setImgHeight((int) (pimg.getHeight() * scaley));
        pimg.getPim().setInImg(pimg.getImage());

        try {
          pimg.getPim().compressImage(Gui.getOptions().resizePdfImage);
        } catch (IOException e) {
          e.printStackTrace();
          System.err.println("Could not create a compressed/rescaled image on PDF. Using original images instead.");
          // On failure the original image is used as the output so drawing can still continue
          // below.
          pimg.getPim().getInfo();
          pimg.getPim().setOutImg(pimg.getImage());
        }

        // Covers the case where compression returned without producing an output image.
        if (pimg.getPim().getOutImg() == null) {
          pimg.getPim().setOutImg(pimg.getImage());
        }

        drawImage(pimg.getPim(), pimg.getPim().getOutImg(), x, y,
                  pimg.getPim().getImgWidth(), pimg.getPim().getImgHeight(), null, ImageQuality.IMAGE_QUALITY_NORMAL);

      } else {
        drawImage(pimg.getPim(), pimg.getImage(), x, y,
                  (float) (pimg.getWidth() * scalex), (float) (pimg.getHeight() * scaley), null, ImageQuality.IMAGE_QUALITY_NORMAL);
      }

    } else {
      // Translation is applied before scaling, so x and y are in unscaled surface units.
      AffineTransform at = new AffineTransform();
      at.translate(x, y);
      at.scale(scalex, scaley);
      pimg.drawImage(myG2d, at);
    }
  }
  
  
  // Note: for PDF-surface, target-y in Canvas-suface means bottom-y in PDF-surface.
  public void drawImage(PduiImageModify pim, Image img, float x, float y, float w, float h, Component observer, ImageQuality quality) {
    if (myPdf != null) {
      // s is image pixels per PDF point: at 150 dpi s is about 2.08, so a 100 by 50 point box
      // keeps at most 208 by 104 pixels and a larger image is area-averaged down; a DPI of zero or
      // less turns this off.
      double s = Gui.getOptions().pdfImageDpi / 72d;
      if (s > 0 && quality == ImageQuality.IMAGE_QUALITY_NORMAL && (w * s < img.getWidth(null) || h * s < img.getHeight(null))) {
        img = img.getScaledInstance((int) (w * s), (int) (h * s), Image.SCALE_AREA_AVERAGING);
      }

      if (Gui.getOptions().smallerPdf) { // Only compress the image if option is true.
        if (pim == null) {
          // Without a caller-supplied modifier, one is made with the configured PDF image quality.
          pim = new PduiImageModify("", Gui.getOptions().pdfImageQuality);
        }
        pim.setInImg(img);
        pim.setImgHeight((int) h);
        pim.setImgWidth((int) w);

        try {
          img = pim.compressImage(Gui.getOptions().resizePdfImage);
        } catch (IOException e) {
          e.printStackTrace();
        }

      }

      try {
        AffineTransform at = AffineTransform.getTranslateInstance(x, y+h);  // The y-corner of an image is the upper corner in a Canvas-surface, but the lowest corner in a PDF-surface. In that case, that equals a translation of y + height
        // PDF draws an image into the unit square, so scaling by w and h gives it its drawn size.
        at.concatenate(AffineTransform.getScaleInstance(w, h));
        // Pre-concatenation applies the surface transform after the image has been placed and
        // sized.
        at.preConcatenate(myTransform);

        // Keep scale and shear, flip the y-translation to PDF page coordinates:
        at = new AffineTransform(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX(), myPdf.getPageHeight() - at.getTranslateY());

        // The y-translation was already flipped above, so the matrix puts the image in page
        // coordinates.
        getPDPcs().drawImage(myPdf.createPDImage(img), new Matrix(at));

      } catch (IOException ex) {
        ex.printStackTrace();
      }

    } else {
      // The canvas path ignores the modifier and quality and truncates position and size to int.
      myG2d.drawImage(img, (int) x, (int) y, (int) w, (int) h, observer);
    }
  }
  
  
  /**
   * Places an image just like the image method above but never checks quality, and when smaller
   * PDFs are on it rescales with the barcode scale option instead of compressing.
   */
  public void drawQRImage(Image img, double x, double y, double w, double h) {
    if (myPdf != null) {
      double s = Gui.getOptions().pdfImageDpi / 72d;
      if (s > 0 && (w * s < img.getWidth(null) || h * s < img.getHeight(null))) {
        img = img.getScaledInstance((int) (w * s), (int) (h * s), Image.SCALE_AREA_AVERAGING);
      }

      if (Gui.getOptions().smallerPdf) { // Only compress the image if option is true.
        PduiImageModify pim = new PduiImageModify("", 1.0d);
        pim.setInImg(img);
        pim.setImgHeight((int) h);
        pim.setImgWidth((int) w);
        pim.setOutImg(pim.resizeImage(Gui.getOptions().pdfBarcodeScale));
        img = pim.getOutImg();
      }

      try {
        AffineTransform at = AffineTransform.getTranslateInstance(x, y+h);
        at.concatenate(AffineTransform.getScaleInstance(w, h));
        at.preConcatenate(myTransform);

        // Keep scale and shear, flip the y-translation to PDF page coordinates:
        at = new AffineTransform(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX(), myPdf.getPageHeight() - at.getTranslateY());


        getPDPcs().drawImage(myPdf.createPDImage(img), new Matrix(at));

      } catch (IOException ex) {
        ex.printStackTrace();
      }

    } else {
      myG2d.drawImage(img, (int) (x), (int) (y), (int) (w), (int) (h), null);
    }
  }


  public void drawChart(PduiChart c, Rectangle2D r) {
    if (myPdf != null) {
      // Render the chart into an image first and place that image on the PDF.
      BufferedImage bi = new BufferedImage((int) r.getWidth(), (int) r.getHeight(), BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g = bi.createGraphics();
      c.getChart().draw(g, new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight()));
      drawImage(null, bi, (float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight(), null, ImageQuality.IMAGE_QUALITY_NORMAL);
    } else {
      // Drawing on a copy keeps the translation from changing the shared Graphics2D.
      Graphics2D g = (Graphics2D) myG2d.create();
      g.translate(r.getX(), r.getY());
      c.getChart().draw(g, new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight()));
    }
  }

  
  
  
  public void drawString(String s, float x, float y) {
    // Empty strings return here, before any text object is opened on the stream.
    if (s.isEmpty()) {
      return;
    }
    if (myPdf != null) {
      try {
        if (myNeedToSetPdfFont) {
          getPDPcs().setFont(myPDFont, myFontSize);
        }
        Point2D p = transformPdf(new Point2D.Float(x, y));
        getPDPcs().beginText();
        
        // Used when printing rotated PD-text.
        int rotation = getQuadrantRotation();
        // A quarter-turn rotation replaces the text matrix with a rotation about the transformed
        // point, so the line offset is zero; any other transform only moves the start point.
        if (rotation != 0) {
          getPDPcs().setTextMatrix(Matrix.getRotateInstance(rotation * Math.PI / 2, (float) p.getX(), (float) p.getY()));
          getPDPcs().newLineAtOffset(0f, 0f);
        } else {
          getPDPcs().newLineAtOffset((float) p.getX(), (float) p.getY());
        }

        getPDPcs().showText(s);
        getPDPcs().endText();
        
      } catch (java.lang.IllegalArgumentException ex) {
        try {
          getPDPcs().endText();
        } catch (IOException e) {
          // Ignore exception
        }
        drawString(getPrintableReplacement(s, myPDFont), x, y);
      } catch (IOException e) {
        e.printStackTrace();
      }
      
    } else {
      myG2d.drawString(s, x, y);
    }
  }
  
    
  /**
   * Maps (0,0) and (1,0) to find where the x-axis points, so translation has no effect.
   * rotate(PI/2) sends (1,0) to (0,1), giving 3; in y-up PDF space three counter-clockwise quarter
   * turns match the clockwise turn seen on a y-down canvas. Exact equality is required, so other
   * angles return 0 and text is drawn unrotated.
   */
  private int getQuadrantRotation() {
    double[] s = {0,0, 1,0};  // Two points along the x-axis
    double[] d = new double[4];
    myTransform.transform(s, 0, d, 0, 2);

    if (d[2] == d[0] && d[3] > d[1]) {
      return 3;
    } else if (d[2] < d[0] && d[3] == d[1]) {
      return 2;
    } else if (d[2] == d[0] && d[3] < d[1]) {
      return 1;
    } else {
      return 0;
    }
  }
  
  
  /**
   * getSize2D keeps fractional sizes such as 9.5 for PDF text and metrics.
   */
  public void setFont(Font f) {
    myFont = f;
    myPDFont = getFontMapper().getPDFont(f);
    myFontSize = f.getSize2D();

    if (myG2d != null) {
      myG2d.setFont(f);
    }

    // Using a PDPageContentStream, having changed font has to be considered in the .drawString() method
    if (myPdf != null) {
      myNeedToSetPdfFont = true;
    }

  }
  
  private static PduiRGFontMapper getTheFontMapper() {
    if (theFontMapper == null) {
      theFontMapper = new PduiRGFontMapper(new PDDocument());
    }
    return theFontMapper;
  }
  
  /**
   * A PDF surface uses its own mapper, so fonts are taken from that document; otherwise the shared
   * static mapper is used.
   */
  public PduiRGFontMapper getFontMapper() {
    if (myPdf != null) {
      return myPdf.getFontMapper();
    } else {
      return getTheFontMapper();
    }
  }

  public Font getFont() {
    return myFont;
  }


  public void dispose() {
    if (myG2d != null) {
      myG2d.dispose();
    }
  }


  /**
   * Bounds always come from PDF font metrics, even on a canvas surface.
   */
  public Rectangle2D getStringBounds(String s) {
    return getStringBounds(s, myPDFont, myFontSize);
  }

  
  /**
   * Each character is measured alone, and any character for which the font throws is dropped from
   * the result.
   */
  private String getPrintableReplacement(String s, PDFont pf) {
    String result = "";
    for (int i=0; i < s.length(); i++) {
      String c = s.substring(i, i+1);
      try {
        pf.getStringWidth(c);
        result += c;
      } catch (Exception e) {
        // Ignore exception stemming from not existing character in font.
      }
    }
    return result;
  }
  

  public Rectangle2D getStringBounds(String s, PDFont f, float size) {
    try {
      // PDF font metrics are in thousandths of the font size: a bounding box 1200 units high at
      // size 10 gives 12.
      double height = f.getBoundingBox().getHeight() * size / 1000f;
      double width  = f.getStringWidth(s) * size / 1000f;
      
      return new Rectangle2D.Double(0, 0, width, height);
      
    } catch (java.lang.IllegalArgumentException ex) {
      // Retries with the characters the font cannot measure removed.
      return getStringBounds(getPrintableReplacement(s, f), f, size);
    } catch (IOException ex) {
      ex.printStackTrace();
      // Measurement failure yields an empty rectangle at the origin.
      return new Rectangle2D.Double();
    }
  }

  public Rectangle2D getStringBounds(String s, String fontName, int style, float size) {
    return getStringBounds(s, getFontMapper().getPDFont(fontName, style), size);
  }

  // The FontMetrics in Graphics 2D calculates the total height of an entire text which is a little higher than the "normal" height (without ascent/descent area)
  public double getFontHeight() {
    // Font descriptors give descent below the baseline as a negative value, so subtracting adds
    // it: ascent 7.5 and descent -2.5 give 10.
    return getFontAscent() - getFontDescent();
  }

  public double getFontAscent() {
    return getFontAscent(myPDFont, myFontSize);
  }
  
  public double getFontAscent(PDFont f, float size) {
    return f.getFontDescriptor().getAscent() * size / 1000f;
  }
  
  public double getFontAscent(String fontName, int style, float size) {
    return getFontAscent(getFontMapper().getPDFont(fontName, style), size);
  }

  public double getFontDescent() {
    return myPDFont.getFontDescriptor().getDescent() * myFontSize / 1000f;
  }

  public double getFontLeading() {
    return myPDFont.getFontDescriptor().getLeading() * myFontSize / 1000f;
  }
  
  
  /**
   * Applies the surface transform, then flips y to PDF's bottom-up axis: with identity and page
   * height 842, (50, 100) becomes (50, 742).
   */
  private Point2D transformPdf(Point2D p) {
    Point2D result = new Point2D.Double();
    myTransform.transform(p, result);
    result.setLocation(result.getX(), myPdf.getPageHeight() - result.getY());
    
    return result;
  }

  /**
   * Only the top-left and bottom-right corners are transformed, so the result is the box spanned
   * by those two points.
   */
  private Rectangle2D transformPdf(Rectangle2D r) {
    Point2D p1 = transformPdf(new Point2D.Double(r.getX()                 , r.getY()                  ));
    Point2D p2 = transformPdf(new Point2D.Double(r.getX() + r.getWidth(), r.getY() + r.getHeight()));
    return new Rectangle2D.Double(p1.getX(), p1.getY(),
                                  p2.getX() - p1.getX(), p2.getY() - p1.getY());
  }
  
  
  public void translate(double x, double y) {
    myTransform.translate(x, y);

    if (myG2d != null) {
      myG2d.translate(x, y);
    }
  }
  
  public void rotate(double angle, double x, double y) { // Theta and x/y coordinates
    myTransform.rotate(angle, x, y);

    if (myG2d != null) {
      myG2d.rotate(angle, x, y);
    }
  }
  
  public void rotate(double angle) {  // Theta
    myTransform.rotate(angle);

    if (myG2d != null) {
      myG2d.rotate(angle);
    }
  }

  /**
   * The canvas reports the Graphics2D transform, while the PDF returns a copy so callers cannot
   * change the stored one.
   */
  public AffineTransform getTransform() {
    if (myG2d != null) {
      return myG2d.getTransform();
    } else {
      return new AffineTransform(myTransform);
    }
  }

  public void setTransform(AffineTransform at) {
    // The given object is kept itself, so later translate and rotate calls modify it in place.
    myTransform = at;

    if (myG2d != null) {
      myG2d.setTransform(at);
    }
  }

  public void transform(AffineTransform at) {
    // Concatenation applies at to coordinates before the existing transform.
    myTransform.concatenate(at);

    if (myG2d != null) {
      myG2d.transform(at);
    }
  }


  public void setColor(Color c) {
    // Remembered so fills and strokes drawn in other colours can return to it.
    myColor = c;
    if (myPdf != null) {
      try {
        getPDPcs().setNonStrokingColor(c);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      myG2d.setColor(c);
    }
  }

  public Color getColor() {
    return myColor;
  }


  /**
   * A PDF surface has no rendering hints and returns null.
   */
  public RenderingHints getRenderingHints() {
    if (myG2d != null) {
      return myG2d.getRenderingHints();
    }
    return null;
  }

  public void setRenderingHints(RenderingHints rh) {
    if (myG2d != null) {
      myG2d.setRenderingHints(rh);
    }
  }

  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
    if (myG2d != null) {
      myG2d.setRenderingHint(hintKey, hintValue);
    }
  }
  
  /**
   * Static lookups always use the shared mapper, whatever surface an instance draws on.
   */
  public static String[] getFontNames() {
    return getTheFontMapper().getFontNames();
  }
  
  public static java.awt.Font getFontByName(String name, int style, float size, boolean compressed) {
    return getTheFontMapper().getFontByName(name, style, size, compressed);
  }
}
