/*
 * Displays one image cell for JGImageArea and can open a full-size view of the same image.
 * JGImageArea sets the scaled icon and file name through setImage and reads and writes the scaling
 * flags directly. showLargeView reloads the file at full size, applies EXIF rotation when that
 * option is on, and shrinks the result to fit the largest window bounds. The result is shown in a
 * borderless window centred on the cell, which closes on a click. The transparent flag changes
 * painting under the Valdato look and feel.
 */
package zenderen.controls.components;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import garvinia.GarviNia;

import zenderen.Gui;

public class JGImageCell extends JLabel
{
    /**
     * Read and written by JGImageArea to choose whether and how cell images are scaled; also used
     * here for the large view.
     */
    public boolean myIsScalable = true;
     public boolean myIsSymetricalScale = true;

    /**
     * File name of the current image; null disables showLargeView.
     */
    private String myImageFile;
    private boolean myIsTransparent = false;                //transparent if on static background

    public void setTransparent(boolean flag)
    {
        myIsTransparent = flag;
    }

    public boolean isTransparent()
    {
        return myIsTransparent;
    }

    public JGImageCell()
    {
        super();
    }

    /**
     * Does nothing unless the full image is wider or taller than this cell. The size test uses the
     * image before EXIF rotation.
     */
    public void showLargeView(Component parent)
    {
        if (myImageFile == null)
            return;

        final JWindow window;
        final Rectangle popupBounds;
        Point centerPoint;
        ImageIcon imageIcon = JGImageArea.createImageIcon(myImageFile);

        if(imageIcon==null)
            return;

        if (getSize().width < imageIcon.getIconWidth() || getSize().height < imageIcon.getIconHeight())
        {
            Rectangle windowBounds = GarviNia.findMaximumWindowBounds(parent);
            int orientation=0;
            if(Gui.getOptions().readImageExifData)
            {
                ExifOrientationReader reader= new ExifOrientationReader(myImageFile);
                if(reader!=null)
                {
                    try
                    {
                        orientation=reader.read();
                        if(orientation!=0)
                            imageIcon=new ExifOrientationReader(myImageFile).rotateimage(orientation,imageIcon);
                    }
                    catch (IOException e)
                    {
                        orientation=0;
                    }
                }
            }

            if (imageIcon.getIconWidth() > windowBounds.width || imageIcon.getIconHeight() > windowBounds.height)
            {
                Image scaledImage;
                if(myIsSymetricalScale)
                {
                    // With symmetric scaling both sides use the smaller ratio. A 3000x2000 image
                    // in 1500x1200 bounds gets factors 0.5 and 0.6, so it becomes 1500x1000.
                    // Otherwise the image is stretched to the bounds.
                    double scaleFactor=Math.min(windowBounds.getWidth()/imageIcon.getIconWidth(),
                                            windowBounds.getHeight()/imageIcon.getIconHeight());
                    scaledImage = imageIcon.getImage().getScaledInstance(
                        (int)(imageIcon.getIconWidth()*scaleFactor),(int)(imageIcon.getIconHeight()*scaleFactor), Image.SCALE_SMOOTH);
                }
                else
                    scaledImage = imageIcon.getImage().getScaledInstance(
                        windowBounds.width, windowBounds.height, Image.SCALE_SMOOTH);
                imageIcon = new ImageIcon(scaledImage);
            }
            // The centre is the parent's screen position offset by half of this cell's size.
            // validateWindowBounds then adjusts the popup rectangle before it is applied.
            centerPoint = parent.getLocationOnScreen();
            centerPoint.translate(getWidth() / 2, getHeight() / 2);
            popupBounds = new Rectangle(centerPoint.x - imageIcon.getIconWidth() / 2,
                    centerPoint.y - imageIcon.getIconHeight() / 2, imageIcon.getIconWidth(), imageIcon.getIconHeight());

            window = new JWindow();
            window.setBounds(GarviNia.validateWindowBounds(popupBounds));
            window.getContentPane().add(new JLabel(imageIcon));
            window.setVisible(true);
            // Any mouse click on the popup disposes it.
            window.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    window.dispose();
                }
            });
        }
    }


    /**
     * The icon is shown as given; the name is kept so showLargeView can reload the file at full
     * size.
     */
    public void setImage(ImageIcon scaledIcon, String filename)
    {
        myImageFile = filename;
        setIcon(scaledIcon);
    }

    protected void paintComponent(Graphics g)
    {
        // On a static background under the Valdato look and feel, the look and feel paints the
        // background and the icon is drawn at the top-left corner. JLabel's own painting is
        // skipped in that case.
        if (g instanceof Graphics2D && Gui.getLookAndFeel().isValdatoUI() && isTransparent())
        {
            Gui.getLookAndFeel().paintBackgoundForPduiImage((Graphics2D)g, this);
            Icon icon=getIcon();
            if(icon!=null)
                icon.paintIcon(this,g,0,0);
        }
        else
            super.paintComponent(g);
    }
}
