/*
 * Makes a button blink by swapping its icon with its disabled-looking version every second; the
 * first paint starts the Swing timer, and each timer tick flips the icon.
 */
package zenderen.controls.components;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.Timer;

public class FlashingButton extends JButton implements ActionListener {

  private Icon myIcon;
  private Icon myDisabledIcon;
  private Timer myTimer;
  
  public FlashingButton(Icon icon) {
    super(icon);
    myIcon = icon;
    myDisabledIcon = super.getDisabledIcon();
    myTimer = new Timer(1000,this);
  }
  
  @Override
  public void paint(Graphics g) {
    // A timer stopped after the button stopped being displayable starts again on the next paint.
    if (!myTimer.isRunning()) {
      myTimer.restart();
    }
    super.paint(g);
  }

  /* toggles between the normal and the disabled icon on every timer tick */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (!this.isDisplayable()) {
      myTimer.stop();
    }
    // While disabled, a tick only restores the normal icon, and then stops swapping.
    if (this.isEnabled() ||
        this.getIcon() == myDisabledIcon) {
      if (this.getIcon() == myDisabledIcon) {
        super.setIcon(myIcon);
      } else {
        super.setIcon(myDisabledIcon);
      }
    }
  }
}
