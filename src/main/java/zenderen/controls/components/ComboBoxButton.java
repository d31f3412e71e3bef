package zenderen.controls.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import zenderen.Gui;
import zenderen.controls.lookandfeel.PduiLookAndFeel;

/**
 * This button shows a downarrow-symbol in a square button which is used within
 * our combo-box. 
 * <br><br>
 * Since the height of the button should fit to the rest of the combo-box, we
 * overrode some methods that restrict the minimum-/ preferred-/ and maximum 
 * width to be the height of the button i.e. it is assumed to be a square-button
 * 
 */
public class ComboBoxButton extends JButton {
  /**
   * This HashMap saves the icon for the downarrow for each different height
   * of the button. So we don't have to create many instances of this icon if
   * the height of the button changes often.
   */
  private final static HashMap<Integer,Icon> myIcons = 
              new HashMap<Integer,Icon>();

  /**
   * The same as "myIcons" but for the disabled mode
   */
  private final static HashMap<Integer,Icon> myDisabledIcons = 
              new HashMap<Integer,Icon>();
  
  /**
   * Since the height of the button corresponds with the height of the combo-
   * box, this never changes, if the height of the combo-box does not change 
   * which is often. 
   * <br><br>
   * This variable saves the latest height of the combo-box so we don't make
   * additional efforts in "paintComponent(Graphics)" which is issued often.
   */
  private int myLastHeight = 0;
  
  /**
   * Constructor which only creates an instance of this button. The initial icon 
   * depends on the height of this button which does not have a height, so far.
   * Therefor nothing can be done here (yet). 
   */
  public ComboBoxButton() {
    super();
    this.setDefaultCapable(false);
    // Height is still 0 here, so this call returns at once; the arrow is first set on the first
    // paint with a real height.
    setIcons();
  }

  /**
   * Checks if the icon for the current height already exits. If it does not
   * exits, it will be created and added into the HashMap. 
   * The icon is not only set for this button but also for the disabled button
   * 
   */
  private synchronized void setIcons() {
    // A height of 0 or less leaves icons and myLastHeight unchanged, so the next paint with a real
    // height still builds the icon.
    Integer height = new Integer(this.getHeight());
    if (height <= 0) {
      // do nothing
      return;
    }
    if (height == myLastHeight) {
      // do nothing, just return
      return;
    }
    
    Icon icon = myIcons.get(height);
    Icon disabledIcon = myDisabledIcons.get(height);
    
    // Both maps are always filled together, so both lookups normally hit or miss together; a miss
    // in either rebuilds the pair.
    if (icon == null || disabledIcon == null) {
      if (Gui.getLookAndFeel().isValdatoUI()) {
        javax.swing.ImageIcon i = PduiLookAndFeel.getConstants().getCbButtonIcon();
        java.awt.Image img = i.getImage(); 
        // Scaled to height x height so the image fills the whole square button.
        img = img.getScaledInstance(height, height, java.awt.Image.SCALE_SMOOTH);
        icon = new ImageIcon(img);
        disabledIcon = icon;
      } else {
        // if the icon does not yet exist, create it for the new height
        icon = new ComboButtonIcon(height, Color.black);
        disabledIcon = new ComboButtonIcon(height, Color.gray);
      }
      // The caches are static and keyed by height only: all buttons share them, and an entry keeps
      // whichever look-and-feel was active when it was first built.
      myIcons.put(height, icon);
      myDisabledIcons.put(height, disabledIcon);
    }
    // super is called because this class's own setIcon ignores every call.
    super.setIcon(icon);
    super.setDisabledIcon(disabledIcon);
    // Stored only after the icons are applied, so a later paint at the same height skips all the
    // work above.
    myLastHeight = height;
  }
  
  /**
   * paints this button but firstly make sure that the correct icon is used 
   * depending on the buttons height
   * 
   * @param g   The graphies the button should be painted within
   */
  @Override
  public void paintComponent(Graphics g) {
    // The icon is chosen before super paints, so a resize shows the matching arrow in the same
    // paint.
    setIcons();
    super.paintComponent(g);
  }

  // ===========================================================================
  // Remaining methods are overridden because of some limitations that are given 
  // due to the assumption, that this button is a square button
  // ===========================================================================
  
  @Override                 /** since we do not want a text set, an empty method */
  public void setText(String text) {
    // do nothing -> no text shall be displayed
  }
  
  /**
   * Outside callers cannot replace the arrow; only setIcons changes it, through super.setIcon.
   */
  @Override                 /** since no icon shall be shown, override the method */
  public void setIcon(Icon icon) {
    // do nothing -> because the icon is set in "paintComponent(Graphics)"
  }

  @Override               /** since this is only a button within a combo-box, a focus is not wanted */ 
  public void requestFocus() {
    
  }
  
  @Override             /** since a squared button is wanted. The height is the width */
  public Dimension getMinimumSize() {
    // Minimum and maximum follow the preferred size, so a layout cannot stretch the width away
    // from the height.
    return this.getPreferredSize();
  }
  
  @Override               /** since a squared button is wanted. The height is the width */
  public Dimension getPreferredSize() {
    // Only valid once the button has a parent; the width is taken from the parent's height, not
    // this button's.
    int size = super.getParent().getHeight();
    return new Dimension(size, size);
  }
  
  @Override             /** since a squared button is wanted. The height is the width */
  public Dimension getMaximumSize() {
    return this.getPreferredSize();
  }
  
}
