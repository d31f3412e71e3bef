/*
 * Lays out each component at the shape its control reports, converted to bounds by the control's
 * parent group when there is one. The same pass computes the size as the farthest right and bottom
 * edges of the children's shapes, measured from the group's shape origin. preferredLayoutSize runs
 * this pass without moving components.
 */
package zenderen.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import garvinia.Assertion;

import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;

/**
 * A layout manager which respects your absolute positioning of the controls.
 */
public class PduiLayoutXY extends PduiLayout {
  
  public PduiLayoutXY(PduiGroup group) {
    super(group);
  }
  
  public Dimension preferredLayoutSize(Container parent) {
    return layoutContainer(parent, false);
  }
  
  public void layoutContainer(Container parent) {
    layoutContainer(parent, true);
  }
 
  public Dimension layoutContainer(Container parent, boolean modifyComponents) {
    Dimension size;
    synchronized(parent.getTreeLock()) {
      // This layout serves only the container of its own group.
      Assertion.enforce(getGroup().getComponent() == parent, "Illegal parent container");
        
      Insets insets = parent.getInsets();
      int ncomponents = parent.getComponentCount();
      Rectangle parentShape = getGroup().getShape();
      
      // Get size of the group
      size = new Dimension(0, 0);
      // zoom is always 1.0 here, so each multiplication by it keeps the value unchanged.
      double zoom = 1.0;
      for (int i=0; i < ncomponents; i++) {
        Component c = parent.getComponent(i);
        // Every child must have been registered through placeComponent, or getControl returns null
        // and getShape throws.
        PduiControl control = getControl(c);
        Rectangle shape = control.getShape();
        // i == 0 seeds the maximum with the first child; for example, a child 5 px right of the
        // group origin and 20 px wide gives 25.
        if (i == 0 || shape.x - parentShape.x + shape.width > size.width) {
          size.width = shape.x - parentShape.x + shape.width;
        }
        if (i == 0 || shape.y - parentShape.y + shape.height > size.height) {
          size.height = shape.y - parentShape.y + shape.height;
        }
      }
      
      // Place the components
      if (modifyComponents) {
        for (int i=0; i < ncomponents; i++) {
          Component c = parent.getComponent(i);
          PduiControl control = getControl(c);
          Rectangle shape = control.getShape();
          // Bounds start from absolute shape coordinates, and convertShapeToBounds converts them
          // into the parent's frame when there is a parent.
          Rectangle bounds = new Rectangle((int) ((shape.x) * zoom), (int) ((shape.y) * zoom), 
                                           (int) (shape.width * zoom), (int)(shape.height * zoom));
          PduiControl pduiParent = control.getParentGroup();
          if (pduiParent != null) {
            bounds = pduiParent.convertShapeToBounds(bounds);
          }
          c.setBounds(bounds);
        }
      }
      // The result is never smaller than the group's own size, and the insets are added on both
      // sides.
      size.width = insets.left + insets.right + Math.max ((int) (getGroup().getSize().width*zoom), 
                                                         (int) (size.width*zoom));
      size.height = insets.top + insets.bottom + Math.max((int) (getGroup().getSize().height*zoom), 
                                                          (int) (size.height*zoom));
    } // synchronized
    return size;
  }

}
