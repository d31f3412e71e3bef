package zenderen.controls.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import zenderen.Gui;
import zenderen.controls.swingextensions.JGMouseListener;

/**
 * A checkbox whose content string is the checked or unchecked value. setContent also takes over
 * the value style of the string it receives.
 */
public class JGCheckBoxEditor extends JCheckBox implements JGTextControl {
  
  /** The value that shall be written to the database if the checkbox
   * is checked, or, alternatively for radiobuttons, if the button is 
   * pressed.
   */
  private String myCheckedValue="1";
  
  /** The value that shall be written to the database if the checkbox
   * is unchecked, or, alternatively for radiobuttons, if the button is 
   * not pressed.
   */
  private String myUncheckedValue="0";

  /**
   * ArrayList of MouseListeners added to this checkbox. Mouse events are
   * only dispatched to the JGMouseListeners in this list.
   * 
   */
  private ArrayList<MouseListener> myMouseListeners = 
                                   new ArrayList<MouseListener>();
  
  /**
   * ArrayList of MouseMotionListeners added to this checkbox. Mouse motion
   * events are only dispatched to the JGMouseListeners in this list.
   * 
   */
  private ArrayList<MouseMotionListener> myMouseMotionListeners = 
                                   new ArrayList<MouseMotionListener>();
  
  public JGCheckBoxEditor() {
    super();
    // Made transparent through super because this class's own setBackground ignores every call.
    super.setBackground(new Color(0,0,0,0));
  }
  
  /* Typed and pressed F10 key events are consumed before they are
   * processed as usual.
   */
  protected void processKeyEvent(KeyEvent e) {
    switch(e.getID()) {
      case KeyEvent.KEY_TYPED:
      case KeyEvent.KEY_PRESSED:
        // The event is consumed, so Swing key bindings skip F10; super still receives it and its
        // key listeners still see it.
        if (e.getKeyCode() == KeyEvent.VK_F10) {
          e.consume();
        }
        break;
      default: break;
    }
    super.processKeyEvent(e);
  }

  public void setYesNoValues(String yes, String no) {
    myCheckedValue=yes;
    myUncheckedValue=no;
  }
  
  @Override
  public void setContent(final String text) {
    boolean selected=false;
    // text must not be null. An empty string unselects and leaves both stored values unchanged.
    if (text.equals("")) {
      this.setSelected(false);
    } else {
      // Only the last character decides the selection and the value pair; ' ' unselects and keeps
      // the pair.
      switch(text.charAt(text.length()-1)) {
      
        case(' '):
          selected=false;
          break;
          
        case('1'):
          selected=true; 
          myCheckedValue="1";
          myUncheckedValue="0";
          break;
          
        case('0'):
          selected=false;
          myCheckedValue="1";
          myUncheckedValue="0";
          break;
          
        case('y'):
          selected=true; 
          myCheckedValue="y";
          myUncheckedValue="n";
          break;
          
        case('n'):
          selected=false;
          // A checked value other than "1" is kept, so "j" followed by "n" yields the pair j/n.
          if (myCheckedValue.equals("1")) myCheckedValue="y";
          myUncheckedValue="n";
          break;
          
        case('Y'):
          selected=true; 
          myCheckedValue="Y";
          myUncheckedValue="N";
          break;
          
        case('N'):
          selected=false; 
          if (myCheckedValue.equals("1")) myCheckedValue="Y";
          myUncheckedValue="N";
          break;
          
        case('j'):
          selected=true; 
          myCheckedValue="j";
          myUncheckedValue="n";
          break;
          
        case('J'):
          selected=true;
          myCheckedValue="J";
          myUncheckedValue="N";
          break;
          
        // An unknown character unselects the box and keeps the previous values.
        default:
          selected=false;
          System.out.println("Illegal value for checkbox: \"" + text + "\"");
      }
      // The first character is prefixed to the last character of each value. For example, "X1"
      // gives "X1"/"X0" and "AB1" gives "A1"/"A0". Math.max only matters for an empty value from
      // setYesNoValues.
      if (text.length()>1) {
        myCheckedValue=text.charAt(0) + myCheckedValue.substring(
            Math.max(0, myCheckedValue.length()-1));
        myUncheckedValue=text.charAt(0) + myUncheckedValue.substring(
            Math.max(0, myUncheckedValue.length()-1));
      }
    }
    // Set last, after the values are updated, so getContent matches the new state.
    this.setSelected(selected);
  }
  
  @Override
  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    // The list is null while the JCheckBox constructor runs, so listeners added then are
    // registered with super only.
    if (myMouseListeners != null) {
      myMouseListeners.add(l);
    }
  }
  
  @Override
  public void addMouseMotionListener(MouseMotionListener l) {
    super.addMouseMotionListener(l);
    if (myMouseMotionListeners != null) {
      myMouseMotionListeners.add(l);
    }
  }
  
  @Override
  public void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    if (myMouseListeners != null) {
      myMouseListeners.remove(l);
    }
  }
  
  @Override
  public void removeMouseMotionListener(MouseMotionListener l) {
    super.removeMouseMotionListener(l);
    if (myMouseMotionListeners != null) {
      myMouseMotionListeners.remove(l);
    }
  }
  
  @Override
  protected void processMouseEvent(MouseEvent e) {
    MouseListener l;
    
    // super is never called, so no standard listener gets mouse events from here, including
    // Swing's own button handling: a click does not toggle the box. Only JGMouseListener instances
    // get the events.
    for(int i=0;i<myMouseListeners.size();i++) {
      l = myMouseListeners.get(i);
      // we do not want the usual listeners be disturbed, so we only
      // allow to dispatch the event to JGMouseListeners
      if (l instanceof JGMouseListener) {
        switch (e.getID()) {
          case MouseEvent.MOUSE_ENTERED:
            l.mouseEntered(e);
            break;
          case MouseEvent.MOUSE_PRESSED:
            l.mousePressed(e);
            break;
          case MouseEvent.MOUSE_RELEASED:
            l.mouseReleased(e);
            break;
          case MouseEvent.MOUSE_CLICKED:
            l.mouseClicked(e);
            break;
          case MouseEvent.MOUSE_EXITED:
            l.mouseExited(e);
            break;
          default:
            break;
        }
      }
    }
    
    MouseMotionListener ml;
    for(int i=0;i<myMouseMotionListeners.size();i++) {
      ml = myMouseMotionListeners.get(i);
      // we do not want the usual listeners be disturbed, so we only
      // allow to dispatch the event to JGMouseListeners
      if (ml instanceof JGMouseListener) {
        switch (e.getID()) {
          case MouseEvent.MOUSE_MOVED:
            ml.mouseMoved(e);
            break;
          case MouseEvent.MOUSE_DRAGGED:
            ml.mouseDragged(e);
            break;
          default:
            break;
        }
      }
    }
  }
  
  @Override
  public String getContent() {
    // Returns the stored value that matches the selection, in the format last seen by setContent
    // or setYesNoValues.
    if (this.isSelected()) return myCheckedValue;
    else return myUncheckedValue;    
  }

  @Override
  public void setLabel(String text) {
    super.setText(text);
  }

  @Override
  public String getLabel() {
    return super.getText();
  }
  
  /* get the value that shall be written to the database
   * if the checkbox is checked, or, alternatively for radiobuttons,
   * if the button is pressed.
   */
  public String getCheckedValue() {
    return (this.myCheckedValue);
  }
  
  /* get the value that shall be written to the database
   * if the checkbox is not checked, or, alternatively for radiobuttons,
   * if the button is not pressed.
   */
  public String getUncheckedValue() {
    return (this.myUncheckedValue);
  }
  
  /* setting the background of this component has no effect because this 
   * should always be transparant, so we do not even forward this to super
   */
  public void setBackground(Color bg) {}
  
  @Override
  protected void paintComponent(Graphics g) {
    // The Valdato background is painted first so that super draws the box and text on top of it.
    if (g instanceof Graphics2D && Gui.getLookAndFeel().isValdatoUI()) {
        // paint the background
        Gui.getLookAndFeel().paintBackgroundForCheckBox((Graphics2D) g, this);
    
        // paint the remainder
        super.paintComponent(g);
    } else {
      // otherwise the graphics is painted as usual
      super.paintComponent(g);
    }
  }
}
