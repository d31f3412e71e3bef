/*
 * Places components on a grid of standard cells supplied by the group's Gui, using virtual
 * coordinates made of an integer cell index and a fractional part. A rectangle with any nonzero
 * fractional coordinate is a filling. map widens the grid by each filling that starts before a
 * point and narrows it by each collapsed region that starts before the point. placeComponent sorts
 * rectangles into placed components or fillings, and layoutContainer positions only the placed
 * components, at their mapped point plus a border. preferredLayoutSize runs the same pass without
 * moving anything and then applies the border and the minimum size.
 */
package zenderen.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;

/**
 * A layout manager which positions components in a grid of standard cells like in 4GL systems.
 */
public class PduiLayout4GL extends PduiLayout {
  
  /**
   * Ordered by intval first and then fractval, so (3,1) lies between (3,0) and (4,0).
   */
  public static class VirtualCoord {
    public int intval;
    public int fractval;
    public VirtualCoord(int pintval, int pfracval) { intval=pintval; fractval=pfracval; };
    public VirtualCoord() { this(0, 0); }
    public boolean equals(Object o) { 
      if (!(o instanceof VirtualCoord)) 
        return false;
      VirtualCoord c = (VirtualCoord) o;
      return c.intval==intval && c.fractval==fractval; 
    }
    public boolean lessThan(VirtualCoord c) {
      return (intval < c.intval) || (intval==c.intval && fractval<c.fractval);
    }
  }
  
  /** Rectangle in the virtual coordinate system. Width and height are reported in integer multiples
  * of the standard cell. If a control is given, its current size is used as width and height. */
  public static class VirtualRect {
    public VirtualCoord x;
    public VirtualCoord y;
    /**
     * These are pixel sizes; when a control is present, they are overwritten with its current size
     * each time the width or height is asked for.
     */
    private double myW, myH;
    private PduiControl myControl;
    
    public VirtualRect(VirtualCoord px, VirtualCoord py, double w, double h) {
      x = px; y = py; myW = w; myH = h;
      myControl = null;
    }
    
    public VirtualRect(VirtualCoord px, VirtualCoord py, PduiControl c) {
      x = px; y = py; myW = myH = 0; myControl = c;
    }
    
    public int getWidth(Dimension standardCell) {
      if (myControl != null)
        myW = myControl.getSize().width;
      // Example: 25 px with a 10 px cell gives ceil(2.5)=3 cells.
      return (int) Math.ceil(myW / standardCell.width);
    }
    public int getHeight(Dimension standardCell) {
      if (myControl != null)
        myH = myControl.getSize().height;
      return (int) Math.ceil(myH / standardCell.height);
    }
    
    public boolean equals(Object o) {
      if (!(o instanceof VirtualRect))
        return false;
      VirtualRect r = (VirtualRect) o;
      // Equal when the position matches and either the stored sizes match or the control is the
      // same; uncollapsCells relies on this to find the region it removes.
      return r.x.equals(x) && r.y.equals(y)
        && (  (r.myW == myW && r.myH == myH)
           || (r.myControl == myControl)
           );
    }
    
    public VirtualCoord right(Dimension standardCell) {
      VirtualCoord result = new VirtualCoord();
      result.intval = x.intval + getWidth(standardCell);
      // The right edge adds whole cells only and keeps the start's fractional part.
      result.fractval = x.fractval;
      return result;
    }

    public VirtualCoord bottom(Dimension standardCell) {
      VirtualCoord result = new VirtualCoord();
      result.intval = y.intval + getHeight(standardCell);
      result.fractval = y.fractval;
      return result;      
    }
    
    public boolean intersects(VirtualRect r, Dimension standardCell) {
      // The overlap test is half-open on both axes, so rectangles that only touch at an edge do
      // not intersect.
      return x.lessThan(r.right(standardCell)) && r.x.lessThan(right(standardCell))
          && y.lessThan(r.bottom(standardCell)) && r.y.lessThan(bottom(standardCell));
    }
    
  }  
  
  /** Minimum border between the edges of the group and the components contained in it. */
  public static final int MIN_BORDER_SPACE = 2;

  /**
   * Regions that map subtracts; collapseCells admits only regions with integer coordinates that
   * overlap no earlier region.
   */
  private ArrayList<VirtualRect> myCollapsedCells = new ArrayList<VirtualRect>();
  private Hashtable<Component, VirtualRect> myPlacedComponents = new Hashtable<Component, VirtualRect>();
  /**
   * Rectangles with fractional coordinates; they shift other components in map but are never
   * positioned by layoutContainer.
   */
  private Hashtable<Component, VirtualRect> myFillings = new Hashtable<Component, VirtualRect>();
  private Dimension myMinSize = new Dimension (0, 0);
 

  public PduiLayout4GL(PduiGroup group) {
    super(group);
  }
  
  public void setMinimumSize(Dimension size) {
    // The size is given in cells and converted with the cell size at call time; for example, 4x2
    // cells of 10x20 px give 40x40 px.
    myMinSize.width = size.width * getStandardCell().width;
    myMinSize.height = size.height * getStandardCell().height;
  }
  
  public Dimension getStandardCell() { 
    return myGroup.getGui().getStandardCell(); 
  } 
  
  public void removeLayoutComponent(Component c) {
    super.removeLayoutComponent(c);
    myPlacedComponents.remove(c);
    myFillings.remove(c);
  }
  
  public Dimension preferredLayoutSize(Container parent) {
    Dimension result = layoutContainer(parent, false);
    // The border is added only once per axis, because each bounds already includes the leading
    // border.
    result.width += MIN_BORDER_SPACE;
    result.height += MIN_BORDER_SPACE;
    result.width = Math.max(result.width, myMinSize.width);
    result.height = Math.max(result.height, myMinSize.height);
    return result;
  }
  
  private Dimension layoutContainer(Container parent, boolean modifyLayout) {
    Dimension result = new Dimension(0, 0);
    synchronized(parent.getTreeLock()) {
      int ncomponents = parent.getComponentCount();
      for (int i=0; i < ncomponents; i++) {
        Component c = parent.getComponent(i);
        VirtualRect r = myPlacedComponents.get(c);
        // Components without a placement, such as fillings, are skipped and do not count toward
        // the size.
        if (r != null) {
          Point pos = map(r.x, r.y);
          PduiControl control = getControl(c);
          // Every placed component also has a control, because placeComponent registers it through
          // the super call.
          Dimension size = control.getSize();
          Rectangle bounds = new Rectangle(MIN_BORDER_SPACE + pos.x, MIN_BORDER_SPACE + pos.y,
                                           size.width, size.height);
          if (modifyLayout)
            c.setBounds(bounds);
          result.width = Math.max(result.width, bounds.x + bounds.width);
          result.height = Math.max(result.height, bounds.y + bounds.height);
        }
      }
    }
    return result;
  }
  
  
  public void layoutContainer(Container parent) {
    layoutContainer(parent, true);
  }
  
  /**
   * Only placed components move down n rows; fillings and collapsed regions stay where they are.
   */
  public void moveDown(int n) {
    if (n == 0) return;
    Enumeration<VirtualRect> e = myPlacedComponents.elements();
    while (e.hasMoreElements()) {
      VirtualRect r = e.nextElement();
      r.y.intval += n;
    }
  }
    
  public void placeComponent(PduiControl control, VirtualRect r) {
    super.placeComponent(control);
    if (isFilling(r)) {
      myFillings.put(control.getComponent(), r);
    } else {
      myPlacedComponents.put(control.getComponent(), r);
    }
  }
  
  public void collapseCells(VirtualRect r) {
    for (int i=0; i < myCollapsedCells.size(); i++) {
      VirtualRect r2 = myCollapsedCells.get(i);
      if (r2.intersects(r, getStandardCell()))
        throw new IllegalArgumentException("Part of argument is already collapsed");
    }
    // Overlap is checked first, so an overlapping rectangle with fractional coordinates reports
    // the overlap error.
    if (r.x.fractval == 0 && r.y.fractval == 0)
      myCollapsedCells.add(r);
    else 
      throw new IllegalArgumentException("Argument must have integer coordinates");
  }
  
  public void uncollapsCells(VirtualRect r) {
    myCollapsedCells.remove(r);
  }
  
  public Point map(VirtualCoord x, VirtualCoord y) {
    // Example with a 10x20 cell and the point (3,0),(2,0): the start is (30,40); a filling at x
    // (1,5) two cells wide adds 20, giving 50; a collapsed region at x (0,0) one cell wide
    // subtracts 10, giving 40.
    Point result = new Point(x.intval * getStandardCell().width, y.intval * getStandardCell().height);
    Enumeration<VirtualRect> e = myFillings.elements();    
    while (e.hasMoreElements()) {
      VirtualRect r = e.nextElement();
      if (r.x.lessThan(x))
        result.x += r.getWidth(getStandardCell()) * getStandardCell().width;
      if (r.y.lessThan(y))
        result.y += r.getHeight(getStandardCell()) * getStandardCell().height;
    }
    for (int i=0; i < myCollapsedCells.size(); i++) {
      VirtualRect r = myCollapsedCells.get(i);
      if (r.x.lessThan(x))
        result.x -= r.getWidth(getStandardCell()) * getStandardCell().width;
      if (r.y.lessThan(y))
        result.y -= r.getHeight(getStandardCell()) * getStandardCell().height;     
    }
    return result;
  }
  
  private boolean isFilling(VirtualRect r) {
    // Any nonzero fractional part, on either axis, makes the rectangle a filling.
    return r.x.fractval !=0 || r.y.fractval != 0;
  }
  
  /**
   * @param gridZero Point with our own coordinates which is mapped to a corner point of a grid cell.
   * @return <code>true</code> if coordinates were changed.
   */
  public boolean snapToGrid(Rectangle r, Point gridZero) {
    // Rounds down in place and leaves the size unchanged. Example with cell 10 and gridZero.x 3: x
    // 27 becomes 24, then 20, then 23, while x 0 becomes -3, then -10, then -7.
    Point oldPos = r.getLocation();
    r.x -= gridZero.x;
    r.y -= gridZero.y;
    int cw = getStandardCell().width;
    int ch = getStandardCell().height;
    r.x = (int) Math.floor((double) r.x / cw) * cw;
    r.y = (int) Math.floor((double) r.y / ch) * ch;
    r.x += gridZero.x;
    r.y += gridZero.y;
    return ! r.getLocation().equals(oldPos);
  }
  
  public VirtualRect getPlacement(Component c) {
    // Returns null for fillings and for components that were never placed.
    return myPlacedComponents.get(c);
  } 
}
