/*
 * Holds back keystrokes while buffering is on and replays them later. While the flag is set,
 * processKeyEvent copies and consumes each unconsumed event. stopBuffering clears the flag and
 * replays the copies to the current focus owner, or holds them again while an input-manager event
 * transaction is open.
 */
package garvinia;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.FocusManager;

import zenderen.PduiInputManager;
import zenderen.controls.components.JGSwingCmd;

public class JGKeyboardBuffer {

  /**
   * Gives replayed copies their own type, which receivers can check with instanceof.
   */
  public class BufferedKeyEvent extends KeyEvent {
    public BufferedKeyEvent(Component source, int id, long when, int modifiers, int keycode, char keychar) {
      super(source, id, when, modifiers, keycode, keychar);
    }
  }

  private boolean myIsBuffering = false;
  private ArrayList<KeyEvent> myBuffer = new ArrayList<>();

  public void startBuffering() {
    new JGSwingCmd() {
      @Override
      public void run() {
        myIsBuffering = true;
      }
    }.goLater(true);
  }

  private void sendEvent(KeyEvent e, PduiInputManager im) {
    Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
    // Enter, F1 to F12 and Tab go through the input manager when there is one; every other key
    // goes straight to the focus owner.
    if (e.getKeyChar() == '\n' || e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_F3 || e.getKeyCode() == KeyEvent.VK_F4 || e.getKeyCode() == KeyEvent.VK_F5 ||
        e.getKeyCode() == KeyEvent.VK_F6 || e.getKeyCode() == KeyEvent.VK_F7 || e.getKeyCode() == KeyEvent.VK_F8 || e.getKeyCode() == KeyEvent.VK_F9 || e.getKeyCode() == KeyEvent.VK_F10 || e.getKeyCode() == KeyEvent.VK_F11 || e.getKeyCode() == KeyEvent.VK_F12 || e.getKeyCode() == KeyEvent.VK_TAB)
    {
      if (im != null) {
        im.processKeyEvent(e.getComponent(), e);
      } else
        focusOwner.dispatchEvent(e);
    } else {
      focusOwner.dispatchEvent(e);
    }
  }

  public void stopBuffering() {
    new JGSwingCmd() {
      @Override
      public void run() {
        myIsBuffering = false;
        // The list is copied and cleared first because the loop below may add events back.
        ArrayList<KeyEvent> eventlist = new ArrayList<>(myBuffer);
        myBuffer.clear();

        // Without a focus owner, the copied events are dropped.
        if (FocusManager.getCurrentManager().getFocusOwner() == null)
          return;  // keine eigenschaft zum empfangen markiert

        PduiInputManager im = null;
        if (FocusManager.getCurrentManager() instanceof  PduiInputManager) {
          im = (PduiInputManager) FocusManager.getCurrentManager();
        }
        for (int i = 0; i < eventlist.size(); i++) {
          // Events held back here stay buffered with the flag off, so only a later stopBuffering
          // replays them.
          if (im != null && im.isInEventTransaction()) {
            myBuffer.add(eventlist.get(i));
          } else {
            sendEvent(eventlist.get(i), im);
          }
        }
      }
    }.go();
  }

  public boolean isBuffering() {
    return myIsBuffering;
  }

  public void processKeyEvent(Component c, KeyEvent e) {
    if (!myIsBuffering || e.isConsumed())
      return;

    // A copy is kept because the original is consumed right after.
    BufferedKeyEvent copy = new BufferedKeyEvent((Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
    myBuffer.add(copy);
    e.consume();
  }
}
