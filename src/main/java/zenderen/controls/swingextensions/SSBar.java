/*
 * Progress bar that draws its own caption. When text is set, it paints the bar into an offscreen
 * image, draws the text centred in XOR mode, and copies the image to the screen. With null or
 * blank text, normal painting runs.
 */
package zenderen.controls.swingextensions;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JProgressBar;

public class SSBar extends JProgressBar { 

   // Text is drawn by paintComponent rather than by JProgressBar itself.
   private String myText;
   private Color  myBGColor;


   @Override
   public void setString(String text) {
       // The parent's string is not set and no repaint is requested, so the text shows on the next
       // paint.
       myText = text;
   }

   @Override
   public void setValue(int value) {
       super.setValue(value);
       // Repaints right away so the caption is redrawn over the new fill.
       super.repaint();
   }

   @Override
   public void setBackground(Color color) {
       // The colour is kept so the offscreen graphics can be given the same background.
       myBGColor = color;
       super.setBackground(color);
       super.repaint();
   }       

   @Override
   public void paintComponent(Graphics g) {
       if ((myText == null) || (myText.trim().length() == 0)) {
           super.paintComponent(g);
           return;
       }
       // Use off screen image.
       Rectangle bounds = getVisibleRect();
       // The image matches the visible area and is later drawn at the component's origin.
       BufferedImage image = new BufferedImage(
           bounds.width,bounds.height,BufferedImage.TYPE_3BYTE_BGR);
       Graphics2D g2d;
       g2d = (Graphics2D) image.getGraphics();

       // use the background colour, if set
       if (myBGColor != null) {
           g2d.setBackground(myBGColor);
       }

       // Paint progress bar into g2d
       super.paintComponent(g2d); 
       // XOR mode makes the text's pixels alternate between the current colour and the foreground
       // colour.
       g2d.setXORMode(getForeground());
        
       g2d.setFont(getFont());
       FontMetrics fm = g2d.getFontMetrics();
       Rectangle2D bounds2D = fm.getStringBounds(myText,g2d);
       // x centres the text's width on the visible area; y puts the baseline half the ascent below
       // the centre line, minus one pixel.
       g2d.drawString(myText,
                      (float) (bounds.getCenterX()-bounds2D.getWidth()/2),
                      (float) (bounds.getCenterY()+fm.getAscent()/2-1.0));
       g.drawImage(image,0,0,this);
   }
}
