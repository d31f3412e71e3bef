/*
 * Loads images from an "icons/" folder, which is either under the applet code base or looked up as
 * a system resource. Two results are cached lazily in static fields: the valdato.png image and a
 * custom help cursor. getIcon runs its lookup inside a JGSwingCmd and returns what go yields, cast
 * to ImageIcon. setButtonIcon shrinks images that are larger than the given limits while keeping
 * their aspect ratio.
 */
package zenderen.misc;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import garvinia.Assertion;
import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;

/**
 * Class for loading icons, setting them as button icon and for custom cursors.
 */
public class PduiIcon {

  /**
   * Loaded from valdato.png on the first getValdatoIcon call, unless setValdatoIcon has already
   * replaced it.
   */
  private static ImageIcon myValdatoIcon;
  private static Cursor myHelpCursor;
  
  public static Image getValdatoIcon() {
    if (myValdatoIcon == null)
      myValdatoIcon = PduiIcon.getIcon("valdato.png");
    return myValdatoIcon.getImage();
  }
  
  /**
   * When getIcon returns null, the current image is kept and false is returned.
   */
  public static boolean setValdatoIcon(final String iconName) {
    ImageIcon newIcon = getIcon(iconName);
    if (newIcon != null)
      myValdatoIcon = newIcon;
    return newIcon != null;
  }
  
  public static ImageIcon getIcon(final String iconName) {
    // run stores its outcome in jgresult, and the value returned by go is cast to ImageIcon.
    ImageIcon result = (ImageIcon) new JGSwingCmd() {
      @Override
      public void run() {
        URL imageURL = null;
        try {
	      if (Gui.isApplet()) {
	        imageURL = new URL(Gui.getApplet().getCodeBase() + "icons/" + iconName);
	      } else {
	        imageURL = GarviNia.getSystemResource("icons/" + iconName);
	      }
        } catch (MalformedURLException ex) {
	      JOptionPane.showMessageDialog(null, ex.toString());
	      ex.printStackTrace();
	      Assertion.enforce(false, "Malformed URL");
        }
        if (imageURL != null) {
	      jgresult = new ImageIcon(imageURL);
        } else {
	      // With no URL, the name is tried as a file path, and only this branch checks the load
	      // status and reports an ERRORED load in a dialog.
	      jgresult = new ImageIcon(iconName);
          if (((ImageIcon) jgresult).getImageLoadStatus() == MediaTracker.ERRORED) {
            JOptionPane.showMessageDialog(null, "Could not load icon \"" + iconName + "\"", 
            "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }.go();
    return result;
  }
  
  public static void setButtonIcon(Gui gui, AbstractButton button, String iconName, int maxHeight, int maxWidth) {
    try {
      URL imageURL = null;
      // A null button or a non-applet run tries ICON_<name>.png first and falls back to the bare
      // name, while applets use only the ICON_ form under the code base.
      if (button == null || ! Gui.isApplet()) {
        imageURL = GarviNia.getSystemResource("icons/ICON_" + iconName + ".png");
        if (imageURL == null)
          imageURL = GarviNia.getSystemResource("icons/" + iconName);
      } else {
        imageURL = new URL(Gui.getApplet().getCodeBase() + "icons/ICON_" + iconName + ".png");
      }
      if (imageURL == null) {
        System.out.println("Could not load icon " + iconName);
        return;
      }
      
      ImageIcon myIcon = new ImageIcon(imageURL);
      if ((myIcon.getIconHeight() > maxHeight) || (myIcon.getIconWidth() > maxWidth)) {
        int w, h;
        // The side that exceeds its limit by the larger ratio is fitted exactly. Example: a
        // 200x100 image with 50x50 limits gives 4.0 > 2.0, so w=50 and h=50*100/200=25.
        if ((myIcon.getIconWidth() / (double) maxWidth) > (myIcon.getIconHeight() / (double) maxHeight)) {
          w = maxWidth;
          h = (maxWidth * myIcon.getIconHeight()) / myIcon.getIconWidth();
        } else {
          w = (maxHeight * myIcon.getIconWidth()) / myIcon.getIconHeight();
          h = maxHeight;
        }
        myIcon.setImage(myIcon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
      }      
      if (button != null) {
        button.setIcon(myIcon);
        // Disabled buttons show an empty icon rather than a greyed copy of this one.
        button.setDisabledIcon(new ImageIcon());    
      }
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    }
  }

  public static Cursor getHelpCursor() {
    if (myHelpCursor == null) {
      URL imageURL = GarviNia.getSystemResource("icons/helpcursor.gif");
      if (imageURL == null) {
        // A failed lookup is not cached, so this dialog appears again on each later call.
        JOptionPane.showConfirmDialog(null, "Could not load help cursor", "Error", JOptionPane.YES_OPTION);
        return Cursor.getDefaultCursor();
      }
      ImageIcon icon = new ImageIcon(imageURL);
      // The hotspot is at (19,30) within the image, and the cursor is created once and reused.
      myHelpCursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(19, 30), "helpCursor");
    }
    return myHelpCursor;
  }

}
