/*
 * Arranges member controls inside one Swing panel whose layout manager depends on an orientation
 * code: box layouts for horizontal and vertical groups, PduiLayout4GL cells for grid groups,
 * PduiLayoutXY for XY groups, and a null layout for NULL or any other code. The members are kept
 * in order in myMembers and mirrored as child components of myPanel, and every add or remove also
 * updates the member's parent-group link. In box and NULL groups the panel's children are rebuilt
 * by setSeparation, which adds struts and glue, so that step has to run again after the member
 * list changes. write and both read methods use one stream order: the base control data, then the
 * group fields, then each member record, then the same-size attribute names. Switching design time
 * on or off moves box groups between free placement in the designer and their runtime arrangement,
 * and then applies the same-size attributes.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.GridPanel;
import zenderen.misc.I18nControl;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiLayout4GL;
import zenderen.misc.PduiLayoutXY;
import zenderen.misc.PduiProperty;

/**
 * A control that contains other controls. It extends PduiControl but it is
 * treated a bit differently: the other control types wrap single Swing
 * components, while the PduiGroup controls the relative positions, ordering
 * and separation of its member controls.
 */
public class PduiGroup extends PduiControl implements Cloneable, PduiActionListener, I18nControl {

	 /**
	  * Deep-copies the group. super.clone gives a shallow copy, so the clone gets a new panel, its
	  * own mouse listeners, a new member list filled with clones of each member, and a copy of the
	  * same-size list. The scroll bar reference is shared with the original, and the button group
	  * and active button are reset before the radio setup is rebuilt.
	  */
	 public PduiControl clone()  {
		 
		 PduiGroup result=(PduiGroup)super.clone();
		 
		 result.myScrollBar=myScrollBar;
		 // createPanel reads the myOrientation value that super.clone already copied, so the
		 // clone's panel gets the same kind of layout, bound to the clone.
		 result.myPanel=result.createPanel();
		 
		 if(myPanel != null) {
			 // The minimum size is cloned so the two panels don't share one Dimension object; a
			 // source without a panel falls back to a default JPanel's minimum size.
			 result.myPanel.setMinimumSize((Dimension)( myPanel.getMinimumSize().clone()));
		 } else {
			 result.myPanel.setMinimumSize((Dimension)((new JPanel()).getMinimumSize().clone()));
		 }
		 

		 result.myPanel.addMouseMotionListener(result);
		 result.myPanel.addMouseListener(result);

		 // Only a background that was set explicitly is copied; otherwise the clone keeps the
		 // styling applied by the look and feel in createPanel.
		 if(isControlBackgroundChanged())  result.setControlColor(myPanel.getBackground(),null);

		 // Members are re-added through add so each cloned member gets the clone as its parent and
		 // its component is placed on the new panel; without this the shallow copy would share the
		 // original's list.
		 result.myMembers=new ArrayList<PduiControl>();
		 result.myButtonGroup=null;
		 result.myActiveButton=null;

		 for(int i=0; i<myMembers.size(); i++) {
		 	PduiControl tempControl=myMembers.get(i).clone();
		 	result.add(tempControl);
		 }

		 result.useRadioButtons(result.myIsRadioButtons);


		 // The attribute names are copied into a new list so later edits on one group don't affect
		 // the other.
		 result.mySameSizeAttribs=new ArrayList<String>();
		 for(int i=0; i<mySameSizeAttribs.size(); i++) {
		 	result.mySameSizeAttribs.add(mySameSizeAttribs.get(i));
		 }

	
		 return result;
	 }

	/**
	 * Serializes the base control data, then orientation, separation, background RGB, elastic
	 * flag, radio flag, member count, each member's own record, and finally the same-size
	 * attribute count and names. Both read methods consume the data in exactly this order.
	 */
	public void write(OutputStream out) throws IOException {

		super.write(out);
		//Write self
		GarviNia.println(out,""+myOrientation);
		GarviNia.println(out,""+mySeparation);
		// 0 marks "no custom background"; read treats any nonzero value as an explicit colour.
		if(myPanel != null && isControlBackgroundChanged()) GarviNia.writeInt(out,myPanel.getBackground().getRGB());
		else GarviNia.writeInt(out,0);
		GarviNia.writeBool(out, myElastic);
		GarviNia.writeBool(out, myIsRadioButtons);
		GarviNia.println(out,""+myMembers.size());

		for(int i=0; i<myMembers.size(); i++) {
			myMembers.get(i).write(out);
		}

		GarviNia.println(out,""+mySameSizeAttribs.size());
		for(int i=0; i<mySameSizeAttribs.size(); i++) {
			// Encoding the names needs the builder's charset, so a builder must be set whenever
			// same-size attributes exist.
			GarviNia.writeString(out,(String)mySameSizeAttribs.get(i),getBuilder().getCharset());
		}
	}

	/**
	 * Same stream format and steps as read(in); the only difference is that a workspace group gets
	 * a GridPanel instead of the look-and-feel panel.
	 */
	protected void read(JGInputStream in, boolean isWorkspace) throws IOException {

		super.read(in);

		int size;
		//Read self
		myOrientation=in.readInt();
		mySeparation=in.readInt();
		Color bgColor=null;
		// Only streams with protocol 34 or later carry the background value; older streams go
		// straight on to the flags.
		if(in.getProtocol()>=34) {
			int tempVal=in.readInt();
			if(tempVal!=0)
			{
				bgColor=new Color(tempVal);
				setControlBackgroundChanged(true);
			}
		}
		myElastic=in.readBool();
		myIsRadioButtons=in.readBool();
		if(in.getProtocol()<18) in.readBool(); //Older protocols store an extra flag that is skipped

		size=in.readInt();

		if(isWorkspace) myPanel = createGridPanel();
		else myPanel = createPanel();

		myPanel.addMouseListener(this);
		myPanel.addMouseMotionListener(this);

		// Like the constructor, this gives the panel a 20x20 minimum.
		myPanel.setMinimumSize(new Dimension(20,20));

		// Calls the base setShape directly, so no member translation takes place; the members are
		// restored only after this.
		if(isDesignShapeSet()) super.setShape(getShape());

		myMembers=new ArrayList<PduiControl>();

		for(int i=0; i<size; i++) {
			// Members are appended without reorganizing (false), so the struts and glue are built
			// once after all members are loaded; restoreFromStream reads the next member record
			// from the same stream.
			add(-1,restoreFromStream(in,getMainFrame()),false);
		}

		mySameSizeAttribs=new ArrayList<String>();
		size=in.readInt();
		for(int i=0; i<size; i++) {
			mySameSizeAttribs.add(in.readString());
		}


		// The radio grouping and the strut/glue arrangement are applied once, after every member
		// exists.
		useRadioButtons(myIsRadioButtons);
		setSeparation(mySeparation,myElastic);

		if(in.getProtocol()>=34) {
			// The background colour is applied last, after the panel and its members are in place.
			if(bgColor!=null) setControlColor(bgColor,null);
		}

	}

	/**
	 * Reads the same record as the workspace variant but always creates the regular panel.
	 */
	public void read(JGInputStream in) throws IOException {

		super.read(in);

		int size;
		//Read self
		myOrientation=in.readInt();
		mySeparation=in.readInt();
		Color bgColor=null;
		if(in.getProtocol()>=34) {
			int tempVal=in.readInt();
			if(tempVal!=0)
			{
				bgColor=new Color(tempVal);
				setControlBackgroundChanged(true);
			}
		}
		myElastic=in.readBool();
		myIsRadioButtons=in.readBool();
		if(in.getProtocol()<18) in.readBool(); //Older protocols store an extra flag that is skipped

		size=in.readInt();

		myPanel = createPanel();

		myPanel.addMouseListener(this);
		myPanel.addMouseMotionListener(this);

		myPanel.setMinimumSize(new Dimension(20,20));

		if(isDesignShapeSet()) super.setShape(getShape());

		myMembers=new ArrayList<PduiControl>();

		for(int i=0; i<size; i++) {
			add(-1,restoreFromStream(in,getMainFrame()),false);
		}

		mySameSizeAttribs=new ArrayList<String>();
		size=in.readInt();
		for(int i=0; i<size; i++) {
			mySameSizeAttribs.add(in.readString());
		}


		useRadioButtons(myIsRadioButtons);
		setSeparation(mySeparation,myElastic);

		if(in.getProtocol()>=34) {
			if(bgColor!=null) setControlColor(bgColor,null);
		}

	}

	/**
	 * Builds an empty group whose panel layout follows the given orientation; separation and
	 * elastic take effect only when setSeparation later rebuilds the panel.
	 */
	public PduiGroup(int orientation, int separation, 
	 boolean elastic) {

		super();

		myScrollBar=null;
		myMembers=new ArrayList<PduiControl>();
		mySameSizeAttribs=new ArrayList<String>();

		mySeparation=separation;
		myElastic=elastic;

		myIsRadioButtons=false;
		myOrientation=orientation;

		// createPanel picks the layout from myOrientation, so this call must come after that field
		// is set.
		myPanel=createPanel();

		myPanel.addMouseListener(this);
		myPanel.addMouseMotionListener(this);
		myPanel.setMinimumSize(new Dimension(20,20));
		// The "_isGroup" attribute lets attribute queries such as getAllWithAttribute find groups.
		addAttribute("_isGroup");
	}



	public PduiGroup(int orientation, int separation) {
		this(orientation,separation,false);
	}

	public PduiGroup(int orientation) {
		this(orientation,0);
	}

	public PduiGroup(int orientation, boolean isWorkspace) {

		this(orientation,0);
		if(isWorkspace) {
			// The panel built by the delegated constructor is replaced, so the listeners and the
			// minimum size have to be attached again to the GridPanel.
			myPanel = createGridPanel();

			myPanel.addMouseListener(this);
			myPanel.addMouseMotionListener(this);

			myPanel.setMinimumSize(new Dimension(20,20));
		}
	}


	/**
	 * Creates only the two lists; myPanel stays null and the orientation and flags keep their
	 * defaults until read assigns them from a stream.
	 */
	PduiGroup() {
		super();
		myMembers=new ArrayList<PduiControl>();
		mySameSizeAttribs=new ArrayList<String>();
	}

	/**
	 * A GRID4GL group scales only itself; in every other orientation each member is scaled
	 * recursively by the same factors.
	 */
	public void scale(double factorX, double factorY) {
		super.scale(factorX,factorY);
		if(myOrientation != GRID4GL) {
			for(PduiControl c : myMembers) {
				c.scale(factorX,factorY);
			}
		}
	}

	/**
	 * Breadth-first search from this group for the GRID4GL group closest in nesting depth; returns
	 * this group if it qualifies, and null if no group in the tree does. For example, a vertical
	 * group holding a horizontal group A and then a grid group B gives the queue [A, B]; A is
	 * checked, its child groups go to the back, and B is returned.
	 */
	public PduiGroup getOutermostGrid() {
		ArrayList<PduiGroup> queue=new ArrayList<PduiGroup>();
		queue.add(this);
		while(queue.size()>0) {
			PduiGroup group=queue.get(0);
			queue.remove(0);
			if(group.getOrientation() == GRID4GL) return group;
			for(int i=0; i<group.getMemberCount(); i++) {
				if(group.getMember(i) instanceof PduiGroup) {
					queue.add((PduiGroup)group.getMember(i));
				}
			}
		}
		return null;
	}

	public JScrollBar getScrollBar() {
		return myScrollBar;
	}

	/**
	 ** Sets the scroll bar of this group.
	 */
	public void setScrollBar(JScrollBar bar) {
		myScrollBar=bar;
		// Outside design time, attaching a scroll bar makes the group visible only if at least one
		// member is visible, so a scroll-bar group whose members are all hidden hides itself.
		if(myScrollBar != null && !isDesignTime()) {
			boolean shouldVisible=false;
			for(int i=0; i<myMembers.size(); i++) {
				if(myMembers.get(i).isVisible()) {
					shouldVisible=true;
				}
			}
			setVisible(shouldVisible);
		}
	}

	/**
	 * Hiding propagates to every member, and through nested groups to the whole subtree.
	 */
	public void setHidden(boolean flag) {
		super.setHidden(flag);
		for(int i=0; i<getMemberCount(); i++) {
			getMember(i).setHidden(flag);
		}
	}

	/**
	 * Once a child of a scroll-bar group has its own visibility set, it re-evaluates the parent:
	 * the parent is shown if this child is now visible or any sibling is visible, and that call
	 * can propagate further up. Hiding at design time skips this re-evaluation.
	 */
	public void setVisible(boolean visible) {

		super.setVisible(visible);
		if(isDesignTime() && !visible) {
			//Ignore
		} else {
			PduiGroup parentGroup=getParentGroup();
			if(parentGroup!=null && parentGroup.getScrollBar() != null) {
				ArrayList<PduiControl> brothers=parentGroup.getMembers();
				boolean shouldVisible=visible; //A member is visible or ourselves
				for(int i=0; i<brothers.size(); i++) {
					if(brothers.get(i).isVisible()) {
						shouldVisible=true;
					}
				}
				parentGroup.setVisible(shouldVisible);
			}
		}
	}

	/**
	 * Builds the regular panel. Painting is handed to the look and feel when its isValdatoUI mode
	 * is on and the Graphics is a Graphics2D. The layout is chosen from myOrientation, and NULL or
	 * any unknown code gives absolute positioning with a null layout.
	 */
	private JPanel createPanel() {
		JPanel result=new JPanel() {
			public void paintComponent(Graphics g) {
				if(g instanceof Graphics2D && Gui.getLookAndFeel().isValdatoUI()) {
					Gui.getLookAndFeel().paintBackgroundForPane((Graphics2D)g, this);
				} else {
					super.paintComponent(g);
				}
			}
		};
		result.setOpaque(true);
		Gui.getLookAndFeel().applyPduiGroup(result);

		if(myOrientation==VERTICAL)
			result.setLayout(new BoxLayout(result,BoxLayout.Y_AXIS));
		else if(myOrientation==HORIZONTAL)
			result.setLayout(new BoxLayout(result,BoxLayout.X_AXIS));
		else if(myOrientation == GRID4GL)
			result.setLayout(new PduiLayout4GL(this));
		else if(myOrientation == XY) result.setLayout(new PduiLayoutXY(this));
		else result.setLayout(null);
		return result;
	}

	/**
	 * Uses the same layout choice as createPanel, but on a GridPanel and without the look-and-feel
	 * painting and styling.
	 */
	private GridPanel createGridPanel() {
		GridPanel result=new GridPanel();
		result.setOpaque(true);
		if(myOrientation==VERTICAL)
			result.setLayout(new BoxLayout(result,BoxLayout.Y_AXIS));
		else if(myOrientation==HORIZONTAL)
			result.setLayout(new BoxLayout(result,BoxLayout.X_AXIS));
		else if(myOrientation == GRID4GL)
		 	result.setLayout(new PduiLayout4GL(this));
		else if(myOrientation == XY) result.setLayout(new PduiLayoutXY(this));
		else result.setLayout(null);
		return result;
	}

	public int getOrientation() {return myOrientation;}
	public void setOrientation(int orientation) {
		// At runtime the layout is simply replaced. Switching to GRID4GL or XY is allowed only on
		// an empty group, and NULL pins the panel's minimum, preferred and maximum sizes to the
		// group's current size, so with no layout manager the panel reports that size to its
		// container.
		if(!isDesignTime()) {
			if(orientation == VERTICAL) {
				myPanel.setLayout(new BoxLayout(myPanel,BoxLayout.Y_AXIS));
			} else if(orientation == HORIZONTAL) {
				myPanel.setLayout(new BoxLayout(myPanel,BoxLayout.X_AXIS));
			} else if(orientation == GRID4GL) {
				Assertion.enforce(getMemberCount() == 0,"Group must be empty");
				myPanel.setLayout(new PduiLayout4GL(this));
			} else if(orientation == XY) {
				Assertion.enforce(getMemberCount() == 0,"Group must be empty");
				myPanel.setLayout(new PduiLayoutXY(this));
			} else {
				myPanel.setMinimumSize(getSize());
				myPanel.setPreferredSize(getSize());
				myPanel.setMaximumSize(getSize());
				myPanel.setLayout(null);
			}
		} else {
			// At design time, switching into GRID4GL keeps the members: each member's shape is
			// snapped to the grid relative to the group's location, and its component is re-added
			// with the resulting grid placement.
			if(orientation == GRID4GL && myOrientation != GRID4GL) {
				PduiLayout4GL layout=new PduiLayout4GL(this);
				myPanel.setLayout(layout);
				myPanel.removeAll();
				for(int i=0; i<myMembers.size(); i++) {
					PduiControl c=myMembers.get(i);
					Rectangle shape=c.getShape();
					layout.snapToGrid(shape,getLocation());
					c.setShape(shape);
					placeInGridLayout(c);
					myPanel.add(c.getComponent());
				}
			} else if(orientation == XY && myOrientation != XY) {
				// Switching into XY re-adds each component and has the XY layout record its
				// current position.
				PduiLayoutXY layout=new PduiLayoutXY(this);
				myPanel.setLayout(layout);
				myPanel.removeAll();
				for(int i=0; i<myMembers.size(); i++) {
					PduiControl c=myMembers.get(i);
					myPanel.add(c.getComponent());
					layout.placeComponent(c);
				}
			} else {
				// Any other design-time target that is neither XY nor GRID4GL gets a null layout;
				// staying in GRID4GL or XY leaves the layout untouched.
				if(orientation != XY && orientation != GRID4GL)
				 	myPanel.setLayout(null);
			}
		}
		// The field is updated last because the design-time branches compare the new orientation
		// against the old one.
		myOrientation=orientation;
	}

	/**
	 * Converts a member's absolute shape into a grid cell: its offset from this group's origin,
	 * divided by the GUI standard cell size with integer division. For example, a cell of 8x16 and
	 * a member 20 px right and 40 px below the group origin give column 2 and row 2. The panel
	 * must already use PduiLayout4GL.
	 */
	private void placeInGridLayout(PduiControl c) {
		Rectangle rect=(Rectangle)(c.getShape().clone());
		rect.x-=getShape().x;
		rect.y-=getShape().y;
		PduiLayout4GL.VirtualCoord vx=new PduiLayout4GL.VirtualCoord();
		PduiLayout4GL.VirtualCoord vy=new PduiLayout4GL.VirtualCoord();
		vx.intval=rect.x/getGui().getStandardCell().width;
		vy.intval=rect.y/getGui().getStandardCell().height;
		PduiLayout4GL layout=(PduiLayout4GL)myPanel.getLayout();
		PduiLayout4GL.VirtualRect vrect=new PduiLayout4GL.VirtualRect(vx,vy,c);
		layout.placeComponent(c,vrect);
	}

	/**
	 * Appends to a GRID4GL group using an explicit grid placement instead of one derived from the
	 * member's shape.
	 */
	public void add(PduiControl member, PduiLayout4GL.VirtualRect placement) {
		Assertion.enforce(myOrientation == GRID4GL,"Orientation must be GRID4GL");
		myMembers.add(member);
		if(member.getParentGroup()!=null) member.getParentGroup().remove(member);
		member.setParentGroup(this);
		((PduiLayout4GL)myPanel.getLayout()).placeComponent(member,
			placement);
		myPanel.add(member.getComponent());
	}


	/**
	 * Walks up the parent chain, so the result is true when g is any ancestor, not only the direct
	 * parent.
	 */
	private boolean hasAncestor(PduiGroup g) {
		if(getParentGroup()==null) return false;
		if(g==getParentGroup()) return true;
		return getParentGroup().hasAncestor(g);
	}

	private PduiGroup add(int position, PduiControl member,
	 boolean reorganizeGroup) {
		// Rejects adding a group to itself, whether by identity or by a shared panel, and adding
		// an ancestor of this group, either of which would make a cycle in the tree.
		Assertion.enforce(member != this && member.getComponent() !=
		 getComponent(),"PduiGroup added into itself");
		Assertion.enforce(!(member instanceof PduiGroup) ||
		 !hasAncestor((PduiGroup)member),
			"PduiGroup added to its child");
		// A negative position appends; otherwise the member is inserted at that list index, and
		// grid and XY groups use the same index on the panel.
		if(position < 0) myMembers.add(member);
		else myMembers.add(position, member);
		if(member.getParentGroup()!=null) member.getParentGroup().remove(member);
		member.setParentGroup(this);
		// Grid and XY groups place the component through their layout right away. Box and NULL
		// groups don't touch the panel here and depend on setSeparation to rebuild its children,
		// so when reorganizeGroup is false the component is not on the panel yet.
		if(myOrientation == GRID4GL) {
			placeInGridLayout(member);
			if(position < 0) myPanel.add(member.getComponent());
			else myPanel.add(member.getComponent(),position);
		} else if(myOrientation == XY) {
			((PduiLayoutXY)myPanel.getLayout()).placeComponent(member);
			if(position < 0) myPanel.add(member.getComponent());
			else myPanel.add(member.getComponent(),position);
		} else if(reorganizeGroup == true) {
			useRadioButtons(myIsRadioButtons);
			setSeparation(mySeparation,myElastic);
		}
		member.setAlignmentX(member.getAlignmentX());
		member.setAlignmentY(member.getAlignmentY());
		myPanel.revalidate();
		return this;
	}

	/**
	 * The public insert always reorganizes, so a box group rebuilds its struts and glue on every
	 * call.
	 */
	public PduiGroup add(int position, PduiControl member) {
		return add(position,member,true);
	}

	/**
	 * Nested groups are reorganized first, then each member is re-added at the index its shape
	 * implies. The list is copied first because removeAll replaces myMembers.
	 */
	public void reorganize() {
		ArrayList<PduiControl> members=new ArrayList<PduiControl>(myMembers);
		removeAll();
		for(int i=0; i<members.size(); i++) {
			PduiControl c=members.get(i);
			if(c instanceof PduiGroup) ((PduiGroup)c).reorganize();
			add(c,c.getShape());
		}
	}

	/**
	 * In a box group the control is inserted before the first member whose x (horizontal) or y
	 * (vertical) is at or beyond the new shape's; other orientations simply append. For example,
	 * horizontal members at x=0 and x=100 and a new shape at x=50 give index 1, because 100 >= 50.
	 * On a tie the new control goes before the existing member.
	 */
	public PduiGroup add(PduiControl c, Rectangle newshape) {
		if(myOrientation != HORIZONTAL && myOrientation != VERTICAL) 
			return add(c);
		int newpos;
		if(myOrientation == HORIZONTAL) newpos=newshape.x;
		else newpos=newshape.y;
		for(int i=0; i<myMembers.size(); i++) {
			Rectangle shape=myMembers.get(i).getShape();
			int pos;
			if(myOrientation == HORIZONTAL) pos=shape.x;
			else pos=shape.y;
			if(pos >= newpos) return add(i,c);
		}
		return add(c);
	}

	public PduiGroup add(PduiControl c) {
		return add(-1,c);
	}

	public void remove(PduiControl c) {
		myMembers.remove(c);
		myPanel.remove(c.getComponent());
		myPanel.repaint();
		// The parent link is cleared only if it still points here, so a control that has already
		// moved to another group keeps its new parent.
		if(c.getParentGroup() == this) c.setParentGroup(null);
	}

	/**
	 * Detaches every member that still points to this group, then empties both the member list and
	 * the panel.
	 */
	public void removeAll() {
		for(int i=0; i<myMembers.size(); i++) {
			PduiControl c=(PduiControl)myMembers.get(i);
			if(c.getParentGroup() == this) c.setParentGroup(null);
		}
		myMembers=new ArrayList<PduiControl>();
		myPanel.removeAll();
	}

	/**
	 * Moves the members with the group by applying the offset between the old and new group origin
	 * to each member's shape. For example, moving the group from (10,10) to (30,15) shifts each
	 * member by (20,5). A null shape, or a pure resize with an unchanged origin, leaves the
	 * members alone.
	 */
	public void setShape(Rectangle newShape) {
		if(newShape == null) {
			super.setShape(newShape);
			return;
		}
		Point moveVector=new Point(newShape.x-getShape().x, newShape.y-getShape().y);
		super.setShape(newShape);
		//Move all members by the same vector
		for(int i=0; i<myMembers.size(); i++) {
			PduiControl c=(PduiControl)myMembers.get(i);
			if(moveVector.x != 0 || moveVector.y != 0) {
				Rectangle newMemberShape=(Rectangle)(c.getShape().clone());
				newMemberShape.translate(moveVector.x,moveVector.y);
				c.setShape(newMemberShape);
				// In a grid group the member's grid placement is recomputed from its moved shape,
				// relative to the group's new origin.
				if(myOrientation == GRID4GL) {
					c.setShape(c.getShape());
					placeInGridLayout(c);
				}
			}
		}
	}
	/**
	 * Propagates the scale base to the whole subtree so later scale calls use matching bases.
	 */
	public void updateScaleBase() {
		super.updateScaleBase();
		for(PduiControl c : myMembers) {
			c.updateScaleBase();
		}
	}

	public JComponent getComponent() {

		return myPanel;
	}

	/**
	 * Finds the largest preferred width and height among the matching controls in the subtree,
	 * then sets every matching control to that size.
	 */
	public PduiGroup makeSameSize(String attribute) {
		Dimension newSize=getBoundingBoxForAttribute(attribute);
		makeSameSize(attribute,newSize);
		return this;
	}




	public void printStrings() {
		super.printStrings();
		for(int i=0; i<myMembers.size(); i++) {
			((PduiControl)myMembers.get(i)).printStrings();
		}
	}

	/**
	 * Merges each member's map into this group's map; on a duplicate key, a later member's value
	 * replaces the earlier one.
	 */
	public HashMap<String, String> createProperties() {
		HashMap<String, String> result=super.createProperties();
		for(int i=0; i<myMembers.size(); i++) {
			result.putAll(((PduiControl)myMembers.get(i)).createProperties());
		}
		return result;
	}

	//Returns all controls including controls within groups that are
	//a)  of this group
	//b) have a certain attribute!
	public ArrayList<PduiControl> getAllWithAttribute(String attribute, boolean includingInvisible) {
		ArrayList<PduiControl> result=new ArrayList<PduiControl>();
		for(int i=0; i<myMembers.size(); i++) {
			PduiControl control=myMembers.get(i);
			// The cast fails for members that are not groups, and that exception is swallowed, so
			// only nested groups are searched recursively; a nested group's matches come before
			// the nested group itself in the result.
			try {
				result.addAll(((PduiGroup)control).getAllWithAttribute(attribute,includingInvisible));
			} catch(ClassCastException e) {
				//Do nothing
			}
			if(control.hasAttribute(attribute)) {

				result.add(control);
			}
		}
		return result;
	}


	//Returns all controls including controls within groups that are of this group
	public ArrayList<PduiControl> getAll(boolean includingThis) {
		return getAll(includingThis,false);
	}
	public ArrayList<PduiControl> getAll(boolean includingThis, boolean includingInvisible) {
		ArrayList<PduiControl> result=getAllWithAttribute(null,includingInvisible);
		// This group is appended after all of its descendants.
		if(includingThis) result.add(this);
		return result;
	}

	//Returns the bounding box on ALL controls including controls in subordinated groups!
	public Dimension getBoundingBoxForAttribute(String attribute) {

		// Width and height are maximised separately, so they can come from different controls. For
		// example, matches of 80x20 and 60x30 give 80x30. Only non-empty nested groups are
		// searched, and a nested group that has the attribute itself also adds its own preferred
		// size. With no matches the result is 0x0.
		Dimension result=new Dimension(0,0);

		for(int i=0; i<myMembers.size(); i++) {
			Dimension box=new Dimension(0,0);
			PduiControl control=myMembers.get(i);
			if(control.hasAttribute(attribute)) {
				box=control.getComponent().getPreferredSize();
			}
			if(control instanceof PduiGroup &&
				((PduiGroup)control).getMemberCount()>0) {
				Dimension box2=((PduiGroup)control).getBoundingBoxForAttribute(attribute);
				box.width=Math.max(box.width,box2.width);
				box.height=Math.max(box.height,box2.height);
			}
			result.height=Math.max(result.height,box.height);
			result.width=Math.max(result.width,box.width);
		}

		return result;
	}

	//Changes the size of all controls having the given attribute and controls in subordinated groups!
	public PduiGroup makeSameSize(String attribute, Dimension size) {

		// Non-empty nested groups are handled first, then any matching member is resized,
		// including a nested group that has the attribute.
		for(int i=0; i<myMembers.size(); i++) {

			PduiControl control=myMembers.get(i);

			if(control instanceof PduiGroup
			 && ((PduiGroup)control).getMemberCount()>0) {
				((PduiGroup)control).makeSameSize(attribute,size);
			}
			if(control.hasAttribute(attribute)==true) {
				control.setRuntimeSize(size);
			}
		}
		return this;
	}


	//Returns -1 if the control is not a member of this group.
	public int getComponentIndex(PduiControl c) {
		// Compares by identity (==), not equals.
		for(int i=0; i<myMembers.size(); i++) {
			if(myMembers.get(i)==c) return i;
		}
		return -1;
	}
	public PduiControl getMember(int n) {
		return (PduiControl)myMembers.get(n);
	}

	public ArrayList<PduiControl> getMembers() {
		// Returns a copy so callers can iterate while the group changes; the controls themselves
		// are shared, not copied.
		return new ArrayList<PduiControl>(myMembers);
	}

	public int getMemberCount() {
		return myMembers.size();
	}





	public void repaint() {
		super.repaint();
		for(int i=0; i<myMembers.size(); i++) {
			(myMembers.get(i)).repaint();
		}
	}

	public void setDesignTime(boolean state) {


		// Members switch first, so nested groups are settled before this group rearranges itself.
		for(int i=0; i<myMembers.size(); i++) {
			((PduiControl)myMembers.get(i)).setDesignTime(state);
		}

		super.setDesignTime(state);

		// A group from the no-argument constructor that has not been read yet has no panel, so
		// only the members and the base state are switched.
		if(myPanel == null) return;

		if(myOrientation != GRID4GL && myOrientation != XY) {
			if(isDesignTime()==true) {
				// When entering design time with an empty control ID, a box or NULL group gets a
				// null layout only if a GUI exists and is not connected.
				if(!getControlID().equals("") || 
				 (getGui() != null && !getGui().isConnected()))
				 	myPanel.setLayout(null);

			} else {
				// Leaving design time restores the orientation's layout manager and then
				// re-inserts each member by its shape.
				setOrientation(myOrientation);
				correctLogicalPositions();
			}
		}

		//If _sizeAs__anything_ is set (not empty) the controls
		//getting it should be at least the size of anything's max size.
		//Must be done after setDesignTime for all other objects.

		if(myOrientation != GRID4GL && myOrientation != XY
		 && !mySameSizeAttribs.isEmpty() && !isDesignTime()) {
			applySameSizeAttribs();
		}
	}

	/**
	 * Each attribute is sized on its own, so a control that matches two attributes ends up with
	 * the size of the last one in the list.
	 */
	private void applySameSizeAttribs() {
		for(int i=0; i<mySameSizeAttribs.size(); i++) {
			makeSameSize((String)mySameSizeAttribs.get(i));
		}
	}

	public void setBuilder(PduiBuilder b) {
		super.setBuilder(b);
		for(int i=0; i<myMembers.size(); i++) {
			((PduiControl)myMembers.get(i)).setBuilder(b);
		}
	}


    public void setDefaultBorder() {
	// At design time a NULL-orientation group is outlined in yellow and a group with border style
	// 0 in black; at runtime the base border is used, plus a black outline in builder debug mode.
	if(isDesignTime()) {
		if(myOrientation == NULL) highlight(true,Color.yellow);
		else if(getBorderStyle() == 0) highlight(true,Color.black);
		else super.setDefaultBorder();
	} else {
		super.setDefaultBorder();
		if(getBuilder() != null && getBuilder().isDebugMode()) {
			highlight(true,Color.black);
		}
	}
    }
    public boolean allowsResize(int direction) {
	return true;
    }

    public boolean hasMember(PduiControl c) {
    	return myMembers.contains(c);
    }

    public void useRadioButtons(boolean flag) {
	//Takes all members that are buttons and groups them...
	//Radio button groups may only be on one level!
	myIsRadioButtons=flag;
	if(myIsRadioButtons == false) return;
	// A false flag only records the setting and returns. Otherwise a new ButtonGroup is built so
	// Swing allows one selected button among the direct member buttons; buttons in nested groups
	// are not included, and members that are not buttons are skipped by the caught cast.
	myButtonGroup = new ButtonGroup();
	for(int i=0; i<myMembers.size(); i++) {
		try {
			PduiButton button=(PduiButton)myMembers.get(i);
			myButtonGroup.add((AbstractButton)button.getComponent());
			button.addActionListener(this);
			button.setRadioManager(this);
		} catch(ClassCastException e) {
			//Do nothing
		}
	}
    }

    /**
     * At runtime any action from a member button makes that button the active radio button;
     * senders that are not PduiButton are ignored through the caught cast.
     */
    public void actionOccured(PduiControl sender, long userData) {

     	//Radio buttons
	try {
		if(isDesignTime() == false) {
			setActiveRadioButton((PduiButton)sender);
		}
    	} catch(ClassCastException e){
		//Do nothing
	}
    }
    public void setActiveRadioButton(PduiButton b) {
	// The previously active button's background goes back to the system control colour. Passing
	// null also deselects it by taking it out of the ButtonGroup, which drops the group's record
	// of it as the selection, and then putting it back.
	if(myActiveButton != null) {
		AbstractButton oldButton=(AbstractButton)myActiveButton.getComponent();
		oldButton.setBackground(SystemColor.control);
		if(b==null) {
			myButtonGroup.remove(oldButton);
			oldButton.setSelected(false);
			myButtonGroup.add(oldButton);
		}
	}
	if(b != null) {
		AbstractButton button=(AbstractButton)b.getComponent();
		// The highlight colour is applied only when the option is set.
		if(Gui.getOptions().highlightedMode != null)
			button.setBackground(Gui.getOptions().highlightedMode);
	}
	myActiveButton = b;
    }

    /**
     * Returns only the base control's properties, without the group-specific entries added by
     * getProperties.
     */
    protected ArrayList<PduiProperty> getBasicProperties() {
	return super.getProperties();
    }


    /**
     * Appends the group editors after the base properties. The labels are also the keys that
     * changedProperty matches by exact string, so any label change has to be made in both methods.
     */
    public ArrayList<PduiProperty> getProperties() {

	ArrayList<PduiProperty> list=super.getProperties();


/*----------------  B E G I N   O R I E N T A T I O N  --------------------------*/

		PduiBasicTable table=new PduiBasicTable(1, new String[][]{
		{"Horizontal"},
		{"Vertikal"},
		{"4GL-Gitter"},
		{"1:1"}
	});

	// Because free editing is off, input is limited to the table rows; GRID4GL and NULL both
	// display as "4GL-Gitter".
	PduiMatchedEdit control = new PduiMatchedEdit(table,10);
	control.setFreeEditable(false);
	if(myOrientation==HORIZONTAL) control.setText("Horizontal");
	else if(myOrientation==VERTICAL) control.setText("Vertikal");
	else if(myOrientation==XY) control.setText("1:1");
	else control.setText("4GL-Gitter");
	list.add(new PduiProperty("Orientierung:",control));

	//Colors

    	PduiButton bgColorChooser=new PduiButton("Change Background");
	// The button shows the panel's current background.
	bgColorChooser.setControlColor(myPanel.getBackground(),null);

	PduiProperty bgColorChooserProperty=new PduiProperty("Background Color:",
		bgColorChooser,false);

	// The dialog only stores the chosen colour on the button and marks the property changed;
	// changedProperty reads it back from the button and applies it. A cancelled dialog returns
	// null and changes nothing.
	bgColorChooser.addActionListener( new PduiActionListener() {
		public void actionOccured(PduiControl c, long d) {
			Color bgColor=JColorChooser.showDialog(getComponent(),"Choose Background Color",
				myPanel.getBackground());
			if(bgColor!=null) {
				bgColorChooser.setControlColor(bgColor,null);
				bgColorChooserProperty.setPropertyChanged(true);
			}
		}

	});

	list.add(bgColorChooserProperty);

	PduiButton systemColorRestore=new PduiButton("System Color");
	PduiProperty systemColorRestoreProperty=
	 new PduiProperty("Restore Default Colors:",
		systemColorRestore,false);

	// The button only marks the property changed; the actual restore happens in changedProperty.
	systemColorRestore.addActionListener( new PduiActionListener() {
		public void actionOccured(PduiControl c, long d) {
			systemColorRestoreProperty.setPropertyChanged(true);
		}

	});

	list.add(systemColorRestoreProperty);


	// The same-size attribute list is shown as one text produced by list2csv; changedProperty
	// parses it back with csv2list.
	PduiEditText edit=new PduiEditText(GarviNia.list2csv(mySameSizeAttribs));

	list.add(new PduiProperty("Größen angleichen:",edit));


	table=new PduiBasicTable(1, new String[][]{
		{"Normal"},
		{"Radio"}
	});

	control = new PduiMatchedEdit(table,6);
	control.setFreeEditable(false);
	if(myIsRadioButtons) control.setText("Radio");
	else control.setText("Normal");
	list.add(new PduiProperty("Schaltflächen:",control));


	table=new PduiBasicTable(1, new String[][]{
		{"Ja"},
		{"Nein"}
	});

	control = new PduiMatchedEdit(table,4);
	control.setFreeEditable(false);
	// "Ja" is shown for any positive separation; changedProperty maps it back to a fixed 10, and
	// "Nein" to 0.
	if(mySeparation > 0) control.setText("Ja");
	else control.setText("Nein");
	list.add(new PduiProperty("Mindestabstand:",control));

	table = new PduiBasicTable(1, new String[][] {
	    {"Ja"},
	    {"Nein"}
	});

	control = new PduiMatchedEdit(table,4);
	control.setFreeEditable(false);
	if(myElastic) control.setText("Ja");
	else control.setText("Nein");

	list.add(new PduiProperty("Elastisch:",control));

	return list;
    }

    /**
     * Dispatches on the property label. The two colour entries reset their changed flag once
     * applied, and every branch ends with visualizeHelpText.
     */
    public void changedProperty(PduiProperty p) {
	super.changedProperty(p);

	if(p.getName().equals("Background Color:")) {
		Color tempColor=((PduiButton)p.getEditControl()).getBackgroundColor();
		setBackgroundColor(tempColor);
		p.setPropertyChanged(false);
	} else if(p.getName().equals("Restore Default Colors:")) {
		restoreDefaultColor();
		p.setPropertyChanged(false);
	} else if(p.getName().equals("Orientierung:")) {
		// Any text other than the three known ones selects GRID4GL.
		if(((PduiMatchedEdit)p.getEditControl()).getText().equals("Horizontal"))
			setOrientation(HORIZONTAL);
		else if(((PduiMatchedEdit)p.getEditControl()).getText().equals("Vertikal"))
			setOrientation(VERTICAL);
		else if(((PduiMatchedEdit)p.getEditControl()).getText().equals("1:1"))
			setOrientation(XY);
		else
			setOrientation(GRID4GL);
	} else if(p.getName().equals("Größen angleichen:")) {
		// Only the list is replaced here; the sizes are applied the next time setDesignTime(false)
		// runs for a box or NULL group.
		mySameSizeAttribs=GarviNia.csv2list(((PduiEditText)p.getEditControl()).getText());
	} else if(p.getName().equals("Schaltflächen:")) {
		useRadioButtons(((PduiMatchedEdit)p.getEditControl()).getText().equals("Radio"));
	} else if(p.getName().equals("Mindestabstand:")) {
		if(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"))
			setSeparation(10,myElastic);
		else setSeparation(0,myElastic);
	} else if(p.getName().equals("Elastisch:")) {
	       // Toggling elasticity keeps the current separation.
	       if(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"))
		setSeparation(mySeparation,true);
	       else setSeparation(mySeparation,false);
	}
	visualizeHelpText();
    }

    public void setBackgroundColor(Color color) {
	setControlColor(color,null);
    }
    public Color getBackgroundColor() {
	return getControlBackground();
    }

    /**
     * Uses a new JPanel's background as the default colour, then clears the changed flag so write
     * stores 0 and clone no longer copies the colour.
     */
    public void restoreDefaultColor() {

    	Color bgColor=(new JPanel()).getBackground();

	if(bgColor!=null) {
		setBackgroundColor(bgColor);
		setControlBackgroundChanged(false);
	}
    }

    /**
     * Grid and XY groups return at once and keep their stored fields. A NULL group just gets the
     * member components in order. A box group gets glue before the first member when elastic, a
     * 10-pixel strut before each visible member after the first when sep > 0, and glue after every
     * member when elastic. For example, elastic with sep 10 and members A and B gives glue, A,
     * glue, strut, B, glue.
     */
    public void setSeparation(int sep, boolean elastic)
    {


	if(myOrientation == GRID4GL || myOrientation == XY) return;

	mySeparation = sep;
	myElastic = elastic;

	myPanel.removeAll();

	for(int i=0; i<myMembers.size(); i++)
	{
		PduiControl member=(PduiControl)myMembers.get(i);
		if(myOrientation == NULL)
		{
			myPanel.add(member.getComponent());
			continue;
		}
		if(elastic && i==0)
			myPanel.add(myOrientation==VERTICAL ? 
				Box.createVerticalGlue() : Box.createHorizontalGlue());
		// Invisible members are still added but get no strut in front of them.
		if(i>0 && sep>0 && member.isVisible())
			myPanel.add(myOrientation==VERTICAL ? 
				Box.createVerticalStrut(10) : Box.createHorizontalStrut(10));
		myPanel.add(member.getComponent());
		if(elastic)
			myPanel.add(myOrientation==VERTICAL ? 
				Box.createVerticalGlue() : Box.createHorizontalGlue());
	}

    }

    public int getTypeIdentifier() { return PduiControl.TYPE_PDUIGROUP; }

	public String getDescription() { return "Gruppe"; }


    //Groups themselves are never enabled or disabled
    public void disable() {}
    public void enable() {}


    /**
     * Checks geometry, not the visible flag: the result is true when every member's shape lies
     * fully inside the group's shape, and an empty group returns true.
     */
    public boolean allMembersVisible() {
	for(int i=0; i<myMembers.size(); i++) {
	    PduiControl c=(PduiControl)(myMembers.get(i));
	    if(!getShape().contains(c.getShape())) return false;
	}
	return true;
    }


    //This sets all members to their correct positions
    private void correctLogicalPositions() {
	for(int i=0; i<myMembers.size(); i++) {
	    PduiControl c=(PduiControl)(myMembers.get(i));
	    // Removing a member and re-adding it by shape lets add(c, shape) reinsert it at the index
	    // its coordinates imply and, in box groups, rebuild the struts and glue.
	    remove(c);
	    add(c,c.getShape());
	}
    }

    public int getPositionOf(PduiControl member) {
	for(int i=0; i<myMembers.size(); i++) {
		if(myMembers.get(i)==member) return i;
	}
	return -1;
}

    /**
     * Writes text at grid cell (x, y) of a GRID4GL group through a deferred Swing command. A
     * static-text member already at exactly that placement has its text and attributes replaced;
     * otherwise a new static text is created at the cell's pixel position, offset by the group's
     * location, and added. For example, a cell size of 8x16, a group at (100,50) and cell (3,2)
     * give a shape starting at (124,82).
     */
    public void displayAt(final String text, final int x, final int y, 
     final DisplayAttributes attributes) {
	Assertion.enforce(myOrientation == GRID4GL,
		"display at called but no grid");
	(new JGSwingCmd() { 
		public void run() {
			PduiLayout4GL layout=
		    	(PduiLayout4GL)myPanel.getLayout();
			PduiStaticText s=null;
			PduiLayout4GL.VirtualCoord vx=new PduiLayout4GL.VirtualCoord(x,0);
			PduiLayout4GL.VirtualCoord vy=new PduiLayout4GL.VirtualCoord(y,0);
			// The loop stops at the first static text whose placement matches.
			for(int i=0; i<myMembers.size() && s==null; i++) {
				PduiControl c=(PduiControl)myMembers.get(i);
				if(c instanceof PduiStaticText) {
					PduiLayout4GL.VirtualRect vrect=new PduiLayout4GL.VirtualRect(vx,vy,c);
					if(vrect.equals(layout.getPlacement(c.getComponent()))) {
						s=(PduiStaticText)c;
				    	}
				}
			}
			if(s != null) {
				s.setText(text); 
				s.setAttributes(attributes);
			} else {
		    	s=new PduiStaticText(text);
			s.setMainFrame(getMainFrame());
			s.setAttributes(attributes);
			Rectangle shape=s.getShape();
			shape.x=x*getGui().getStandardCell().width+getLocation().x;
			shape.y=y*getGui().getStandardCell().height+getLocation().y;
			s.setShape(shape);
			add(s);
			getMainFrame().rehashMembers();
			s.repaint();
			}
		}
	    }).goLater();
    }
	public Color getControlBackground() {	return myPanel.getBackground();	}

	/* if no control id is set, then the group needs one now */
    public void adjustControlIDS() {

    	// A group without an ID gets "1", then a time stamp, then "_1".
    	if(getControlID().equals("")) {
    		setControlID("1"+getStamp()+"_1");
    	}

    	//Members without an id get one derived from the group's id
    	for(int i=0; i<myMembers.size(); i++) {
    		// A member without an ID gets the group's ID up to its first underscore, then "/", its
    		// 1-based index, a time stamp, "_" and the index again. For example, a group ID
    		// "1_abc_1" gives member 2 the ID "1/2", then the stamp, then "_2". Nested groups are
    		// always visited, even when they already had an ID.
    		if(myMembers.get(i).getControlID().equals("")){
    			StringTokenizer token = new StringTokenizer(getControlID());
    			String nextToken=token.nextToken("_");
    			myMembers.get(i).setControlID(nextToken+"/"+(i+1)+getStamp()+"_"+(i+1));
    		}
    		if(myMembers.get(i) instanceof PduiGroup) {
    			((PduiGroup)myMembers.get(i)).adjustControlIDS();
    		}
    	}
    }
    protected String getStamp() {
    	// Returns "_" followed by the current local year, month, day, hour, minute, second and
    	// millisecond, written as plain numbers with no padding or separators; Calendar.MONTH
    	// counts from 0.
    	Calendar cal = new GregorianCalendar();
   	String suffix="_"+cal.get(Calendar.YEAR)+cal.get(Calendar.MONTH)+
   	cal.get(Calendar.DATE)+cal.get(Calendar.HOUR_OF_DAY)+
   	cal.get(Calendar.MINUTE)+cal.get(Calendar.SECOND)+cal.get(Calendar.MILLISECOND);
   	return suffix;
    }

	/**
	 * Returns the deepest visible control under a window point. Members are checked in list order,
	 * and the first visible one whose bounds contain the point is asked recursively. The group
	 * itself is returned when the point is inside it but in no visible member, and null is
	 * returned when the point is null or outside the group.
	 */
	public PduiControl findControl(Point point) {
		if(point != null && getBoundsOnWindow().contains(point)) {
			ArrayList<PduiControl> members=getMembers();
			for(int i=0; i<members.size(); i++) {
				PduiControl control=members.get(i);
				if(control.isVisible() &&
				 control.getBoundsOnWindow().contains(point))
					return control.findControl(point);
			}
			return this; //No member control found, so we are meant
		}
		return null; //Not even this group found
	}

	/**
	 * Only a group inside a tabbed group uses the translated text, as its tab title; otherwise the
	 * text is ignored.
	 */
	public void doI18n(String text) {
		if(getParentGroup() instanceof PduiTabbedGroup) {
			PduiTabbedGroup parent=(PduiTabbedGroup)(getParentGroup());
			parent.setTabName(this,text);
		}
	}

	/**
	 * Orientation codes kept in myOrientation and written to streams as plain ints, so these
	 * values must stay fixed for saved data to read back correctly.
	 */
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int NULL = 3;
	public static final int GRID4GL = 4; /* calculates grid automatically */
	public static final int XY = 5; /* place directly by XY coordinates */
	private int myOrientation;
	/**
	 * When laying out, only whether the value is positive matters: any positive value adds
	 * 10-pixel struts.
	 */
	private int mySeparation;
	/**
	 * When true, setSeparation surrounds every member with glue so free space is spread evenly.
	 */
	private boolean myElastic;
	private ArrayList<String> mySameSizeAttribs; //for _sizeAs_*
	/**
	 * The panel returned by getComponent; its children mirror myMembers, plus struts and glue in
	 * box groups.
	 */
	private JPanel myPanel;
	/**
	 * Member order decides the box layout order, the stream order and the index used by
	 * insertions.
	 */
	private ArrayList<PduiControl> myMembers;
	private boolean myIsRadioButtons;
	/**
	 * Rebuilt by useRadioButtons when radio mode is on; null after clone until then.
	 */
	private ButtonGroup myButtonGroup;
	/**
	 * The highlighted button, reset to the system colour when another one becomes active.
	 */
	private PduiButton myActiveButton;
	private JScrollBar myScrollBar; //May be null!
}
