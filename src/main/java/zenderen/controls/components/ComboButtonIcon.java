package zenderen.controls.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Simple class for the downarrow button within combo-boxes.
 * 
 */
class ComboButtonIcon implements Icon {
  
  /**
   * Size of the Icon. The icon is created to have a width and a height
   */
  private int mySize;
  
  /**
   * Color of the Icon
   */
  private Color myColor;
  
  /**
   * Constructor saves the size and the desired color of the icon
   * 
   * @param size    Size of the icon
   * @param color   Color of the icon
   */
  public ComboButtonIcon(int size, Color color) {
    mySize = size;
    myColor = color;
  }

  /**
   * Paints the icon
   * 
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    int[] xpoints = new int[3];
    int[] ypoints = new int[3];
    
    /* xpoints and ypoints contain the coordinates of the triangle that 
     * shows the arrow: points 0 and 1 form the upper edge, point 2 is the
     * lower tip.
     *
     *     0---------1
     *      \       /     
     *       \     /
     *        \   /        
     *         \ /       
     *          2          
     */
    xpoints[0] = x + (int)(0.375*mySize);
    // Worked example: mySize 20 gives an upper edge from x+7 to x+12 at y+7 and a tip at x+10,
    // y+12. The casts truncate 7.5 and 12.5.
    ypoints[0] = y + (int)(0.375*mySize);

    xpoints[1] = x + (int)(0.625*mySize);
    ypoints[1] = y + (int)(0.375*mySize);
    
    xpoints[2] = x + (int)(0.5*mySize);
    ypoints[2] = y + (int)(0.625*mySize);
    
    g.setColor(myColor);
    // fillPolygon covers the interior and drawPolygon adds the outline pixels, so the arrow is
    // drawn complete.
    g.drawPolygon(xpoints, ypoints, 3);
    g.fillPolygon(xpoints, ypoints, 3);
  }
  
  /**
   * Returns the (current) height of this icon
   * 
   * @return  The height of the Icon (and therefor also the width)
   */
  public int getIconHeight() {
    return mySize;
  }

  /**
   * Returns the (current) width of this icon
   * 
   * @return  The width of the Icon (and therefor also the height)
   */
  public int getIconWidth() {
    return mySize;
  }
}
