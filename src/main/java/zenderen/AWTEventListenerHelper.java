/*
 * Listens to AWT events across the application and acts only on windows that are
 * PduiFrame.JFrameWrapper. For mouse events it converts the coordinates to the window's coordinate
 * space and records the position. A click also hides the balloon tip, and the position appears in
 * the title when showing it is enabled. Any key press hides the balloon tip, and F1 shows it again
 * and consumes the event.
 */
package zenderen;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class AWTEventListenerHelper implements AWTEventListener {
    // ==========================================================================
    // METHODS
    //

    @Override
    public void eventDispatched(AWTEvent e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            int x = me.getX();
            int y = me.getY();
            if (!(me.getSource() instanceof Component)) {
                return;
            }
            Component c = (Component) me.getSource();
            // Each ancestor's offset is added until the window is reached: a click at (5,5) in a
            // button at (20,30) inside a panel at (0,40) gives (25,75).
            while (!(c instanceof Window)) {
                // A component with no enclosing window is ignored.
                if (c == null) {
                    return;
                }
                x += c.getX();
                y += c.getY();
                c = c.getParent();
            }
            if (c instanceof PduiFrame.JFrameWrapper) {
                PduiFrame pduiFrame = ((PduiFrame.JFrameWrapper) c).getPduiFrame();
                // Only a completed click hides the tip; other mouse events just update the
                // position.
                if (me.getID() == MouseEvent.MOUSE_CLICKED) {
                    pduiFrame.hideBalloonTip();
                }
                pduiFrame.setCurrentMousePosition(new Point(x, y));
                if (pduiFrame.isShowingMousePosition()) {
                    pduiFrame.getFrame().setTitle(x + "::" + y);
                }
            }
        }
        if (e instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) e;
            Component c = (Component) e.getSource();
            while (!(c instanceof Window)) {
                c = c.getParent();
            }
            if (c instanceof PduiFrame.JFrameWrapper) {
                PduiFrame pduiFrame = ((PduiFrame.JFrameWrapper) c).getPduiFrame();
                if (ke.getID() == KeyEvent.KEY_PRESSED) {
                    // Every key press hides the tip first, so F1 can then reopen it, and consuming
                    // F1 stops it from being delivered further.
                    pduiFrame.hideBalloonTip();
                    if (ke.getKeyCode() == KeyEvent.VK_F1) {
                        pduiFrame.showBalloonTip();
                        ke.consume();
                    }
                }
            }
        }
    }
}
