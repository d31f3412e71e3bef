/*
 * Draws an image of the given size from an int command stream. Each command code 1 (DRAW_LINE) is
 * followed by x1, y1, x2, y2 and draws one line onto a new RGB image. getScaledImage rebuilds the
 * image on every call and scales it to the requested dimension.
 */
package zenderen.misc;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import zenderen.controls.components.JGImageArea;

public class PduiDrawing implements JGImageArea.ImageData
{
  private static final int DRAW_LINE = 1;
  private int myWidth;
  private int myHeight;
  private int[] myData;

  public PduiDrawing(int width, int height, int data[])
  {
    myWidth = width;
    myHeight = height;
    myData = data;
  }
  
  private BufferedImage getBufferedImage()
  {
    BufferedImage bi = new BufferedImage(myWidth, myHeight, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = bi.createGraphics();
    // For example, {1,0,0,10,10,1,5,0,5,9} draws (0,0)-(10,10), then moves pos to 5 and draws
    // (5,0)-(5,9). Any other code ends the loop early.
    for (int pos = 0; pos < myData.length;)
    {
      switch(myData[pos])
      {
        case DRAW_LINE:
          g.drawLine(myData[pos+1], myData[pos+2], myData[pos+3], myData[pos+4]);
          pos += 5;
          break;
        default:
          // Unknown command: stop drawing
          pos = myData.length;
          break;
      }
    }
    return bi;
  }
  
  @Override
  public ImageIcon getScaledImage(Dimension dim)
  {
    return new ImageIcon(getBufferedImage().getScaledInstance(dim.width, dim.height, BufferedImage.SCALE_DEFAULT));
  }

  @Override
  public String getFilename()
  {
    return null;
  }

  @Override
  public String getMd5()
  {
    return "";
  }

}
