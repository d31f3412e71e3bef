/*
 * Base layout manager for a PduiGroup that remembers which PduiControl belongs to each Swing
 * component, so that subclasses can read control data during layout. placeComponent registers a
 * control and removeLayoutComponent forgets it, and the minimum size equals the preferred size.
 */
package zenderen.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

import javax.swing.JComponent;

import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;

public abstract
class PduiLayout implements LayoutManager {
  PduiGroup myGroup;
  // Only used by subclasses
  private Hashtable<JComponent,PduiControl> myControls = new Hashtable<JComponent,PduiControl>();
  
  public PduiLayout(PduiGroup group) { myGroup = group; }
    
  public PduiGroup getGroup() { return myGroup; }

  /**
   * Returns null for a component that was never registered through placeComponent.
   */
  protected PduiControl getControl(Component c) { return myControls.get(c); }

  /**
   * Does nothing, because components are registered only through placeComponent.
   */
  public void addLayoutComponent(String name, Component c) {}
  
  public void removeLayoutComponent(Component c) {
    myControls.remove(c);
  }
  
  public abstract
  void layoutContainer(Container parent);
  
  public abstract
  Dimension preferredLayoutSize(Container parent);
   
  public Dimension minimumLayoutSize(Container parent) { 
    return preferredLayoutSize(parent); 
  }
    
  public void placeComponent(PduiControl control) {
    myControls.put(control.getComponent(), control);
  }
}
