package zenderen.controls.swingextensions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * ToolBarLayout
 * Utilize this to wrap JToolbar components in a layout that uses up
 * multiple rows if present components exceed the width of a JToolbar.<br>
 * <br>
 * Components are added through add(Component c) of this layout, which
 * registers them here and adds them to the toolbar.<br>
 * <br>
 * To add a horizontal separator, call either addSeparator() or
 * addSeparatorLine.  The latter adds a vertical line in addition to the
 * space.  A width parameter may also be specified.
 */
public class ToolBarLayout implements LayoutManager {
	/*
	 * internal class to store component references of the toolbar
	 */
	private class LayoutComponent {
		private Component myComponent;
		private int   myX;
		private int   myW;
		private int   myH;
		private int   myXOffset;
		
		/**
		 * Constructor
		 * @param c Component that is being held
		 * @param x Initial x-coordinate of component
		 * @param y Initial y-coordinate of component
		 */
		public LayoutComponent(Component c, int x, int y, int w, int h, int offset) {
			myComponent = c;
			myX = x;
			myW = w;
			myH = h;
			myXOffset = offset;
		}
		
		/**
		 * Returns component
		 * @return returns contained component
		 */
		public Component getComponent() {
			return myComponent;
		}
		
		/**
		 * Returns the initial x-coordinate of component
		 * @return Initial x-coordinate of component
		 */
		public int getX() {
			return myX;
		}
		
		/**
		 * Returns the width of the component
		 * @return Width of component
		 */
		public int getWidth() {
			return myW;
		}
		
		/**
		 * Returns the height of the component
		 * @return Height of component
		 */
		public int getHeight() {
			return myH;
		}
	}
	
	private int                     myLastX;                // x-placement for next object
	private int                     myXOffset;              // x-offset for first element in row
	private int                     myYOffset;              // y-offset for first row of components
	private int                     myHeight;               // height of one row within toolbar
	private int                     myFullHeight;           // height of all rows within toolbar
	private Vector<LayoutComponent> myComponents;           // components within toolbar
	private JPanel                  myPanel;                // panel used for separators
	
	private JToolBar myParent;  // reference to the toolbar being laid out
	private JFrame   myFrame;   // reference to parent frame

	/**
	 * Constructor
	 * @param height Height per row within toolbar in pixel
	 */
	public ToolBarLayout(int height) {
		this(height, 0, 0, null);
	}
	
	/**
	 * Constructor
	 * @param height Height per row within toolbar in pixel
	 * @param parent Parent toolbar object
	 */
	public ToolBarLayout(int height, JToolBar parent) {
		this(height, 0, 0, parent);
	}
	
	
	/**
	 * Constructor
	 * @param height  Height per row within toolbar in pixel
	 * @param xOffset Left border to toolbar in pixel
	 * @param yOffset Top border to toolbar for first row of objects in pixel
	 * @param parent  Parent toolbar object
	 */
	public ToolBarLayout(int height, int xOffset, int yOffset, JToolBar parent) {
		// store values
		myLastX    = xOffset;
		myXOffset  = xOffset;
		myYOffset  = yOffset;
		myHeight     = height;
		myFullHeight = height;
		// allocate vector
		myComponents = new Vector<LayoutComponent>();
		// store parent ref
		myParent = parent;
		myFrame  = null;
	}
	
	
	/**
	 * Constructor
	 * @param height  Height per row within toolbar in pixel
	 * @param xOffset Left border to toolbar in pixel
	 * @param yOffset Top border to toolbar for first row of objects in pixel
	 * @param parent  Parent toolbar object
	 * @param frame   Frame holding the toolbar
	 */
	public ToolBarLayout(int height, int xOffset, int yOffset, JToolBar parent, JFrame frame) {
		this(height, xOffset, yOffset, parent);
		myFrame = frame; // store frame ref
	}
	
	
	/**
	 * Adds component to list of components to manage.
	 * @param name Name string, supplied by toolbar mgr
	 * @param c Component to register
	 */
	@Override
	public void addLayoutComponent(String name, Component c) {
		if (myComponents != null) {
			int offset = 0;
			if (myComponents.size() > 0) {
				offset = myLastX - myComponents.elementAt(myComponents.size() - 1).getX(); // offset to comp at myLastX
			}
			myComponents.addElement(new LayoutComponent(c, myLastX, myYOffset,
					                                     (int) c.getPreferredSize().getWidth(), 
					                                     (int) c.getPreferredSize().getHeight(),
					                                     offset));
			myLastX += (int) c.getPreferredSize().getWidth();
		}
	}
	
	//! @see javax.swing.JToolBar#add(Component c)
	public void add(Component c) {
		addLayoutComponent("", c);
		myParent.add(c);
	}

	//! @see javax.swing.JToolBar#addSeparator()
	public void addSeparator() {
		addSeparator(10);
	}

	/** 
	 * Adds a separator.
	 * @param width Amount of pixels
	 */
	public void addSeparator(int width) {
		myLastX += width;
	}
	

	//! @see javax.swing.JToolBar#addSeparator()
	public void addSeparatorLine() {
		addSeparatorLine(10);
	}
	
	/**
	 * Helper function to add vertical separator line + some space on left and right.
	 * @param width Amount of pixels to display on left and right of vertical separator line.
	 */
	public void addSeparatorLine(int width) {
		myLastX += (width - 2) / 2;
		int offset = 0;
		if (myComponents.size() > 0) {
			offset = myLastX - myComponents.elementAt(myComponents.size() - 1).getX(); // offset to comp at myLastX
		}
		myPanel = new JPanel();
		myPanel.setPreferredSize(new Dimension(2, myHeight - 2 * myYOffset));
		myPanel.setBorder(BorderFactory.createEtchedBorder());
		add(myPanel);
		myComponents.addElement(new 
				LayoutComponent(myPanel, myLastX, 0,
						        (int) myPanel.getPreferredSize().getWidth(), 
                                (int) myPanel.getPreferredSize().getHeight(),
                                offset));
		myLastX += (int) myPanel.getPreferredSize().getWidth();
		myLastX += width - (width - 2) / 2 - 2;
	}

	/**
	 * Removes a component reference.
	 * @param c Component to remove
	 */
	@Override
	public void removeLayoutComponent(Component c)  {
		if (myComponents != null) {
			for (int i = 0; i < myComponents.size(); i++) {
				if (myComponents.elementAt(i).getComponent() == c) {
					myComponents.removeElementAt(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns preferred layout size
	 * @return Preferred size
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent)  {
		return new Dimension(0, myFullHeight);
	}
	
	/**
	 * Returns minimum layout size
	 * @return Minimum size
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent)  {
		return new Dimension(0, myFullHeight);
	}
	
	/**
	 * Standard layout call.
	 * Does actual layouting.
	 */
	@Override
	public void layoutContainer(Container parent) {
		if (myComponents != null) {
			int oldFullHeight = myFullHeight;
			int actualX = myXOffset;
			int actualY = myYOffset;
			myFullHeight = myHeight;
			for (int i = 0; i < myComponents.size(); i++) {
				LayoutComponent c = myComponents.elementAt(i);
				if (parent.getWidth() > myXOffset + c.getWidth()) {
					int offset = 0;
					if (i > 0) {
						offset = c.getX() - myComponents.elementAt(i-1).getX();
					}
					actualX += offset;
					// check for next row
					if (parent.getWidth() < actualX + c.getWidth()) {
						actualX = myXOffset;
						actualY += myHeight;
						myFullHeight += myHeight;
					}
					c.getComponent().setBounds(actualX, actualY, c.getWidth(), c.getHeight());
					c.getComponent().validate();
				}
			}
			// resize toolbar and refresh frame if old tool bar height differs from new one
			if (oldFullHeight != myFullHeight) {
				parent.setPreferredSize(new Dimension(parent.getWidth(), myFullHeight));
				parent.setSize(new Dimension(parent.getWidth(), myFullHeight));
				parent.setBounds(parent.getX(), parent.getY(), parent.getWidth(), myFullHeight);
				if (myFrame != null) {
					myFrame.validate();
					myFrame.repaint();
				}
			}
		}
	}
}
