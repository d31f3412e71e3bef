/*
 * Lays out the controls of a builder's group tree. It pushes overlapping siblings apart and grows
 * their parents, finds the deepest group or control at a point, and finds an empty spot of a given
 * size. It also aligns, distributes, equalizes the widths of or evenly spaces a selection. Every
 * operation reads shapes through getShape or getLocation and writes them back through setShape or
 * setLocation; the builder supplies the main group, visible area, dialog frame, change logger and
 * repaint. makeRoomForControl calls resolveCollision for each overlapping sibling, recurses into
 * the moved sibling and then into the grown parent, and inflateGroup builds on it before calling
 * ensureVisibility. The nested comparators order rectangles by descending area for
 * findFreeLocation and controls by left or top edge for rearange and distribute.
 */
package zenderen.misc;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JOptionPane;

import garvinia.Assertion;

import zenderen.PduiBuilder;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiTabbedGroup;

public class PduiSpaceManager {

	/**
	 * Gap kept between pushed-apart controls, added on every side when a parent is fitted to its
	 * members, and left at the top-left edge by ensureVisibility.
	 */
	private static final int SEPARATION = 5;

	//for align and distribute:
	public static final int ALIGN_TOP = 1;
	public static final int ALIGN_BOTTOM = 2;
	public static final int ALIGN_MIDDLE = 3;
	public static final int ALIGN_LEFT = 4;
	public static final int ALIGN_RIGHT = 5;
	public static final int ALIGN_CENTER = 6;
	/**
	 * The DISTRIBUTE modes are read only by distribute and the ALIGN modes only by align; the _MIN
	 * variants space controls with the smallest existing gap, the others with the average gap.
	 */
	public static final int DISTRIBUTE_HORIZONTAL = 7;
	public static final int DISTRIBUTE_HORIZONTAL_MIN = 8;
	public static final int DISTRIBUTE_VERTICAL = 9;
	public static final int DISTRIBUTE_VERTICAL_MIN = 10;


	/**
	 * Source of the main group, visible rectangle, dialog frame, change logger and repaint used by
	 * the methods below.
	 */
	PduiBuilder				myBuilder;

	public PduiSpaceManager(PduiBuilder builder) {
		myBuilder = builder;
	}

/**
 **************************************************************************************
 * Make room for control. If an intruder is found, there's a collision dealed
 **************************************************************************************
 */
	public void makeRoomForControl(PduiControl control, Point epicenter, boolean withResize) {
		// get parent group for iterating members:
		PduiGroup parent = control.getParentGroup();
		// safty if control is deleted while request was sent:
		if (parent == null) {
			// A control without a parent has no siblings to push, so nothing is moved and no
			// parent is resized.
			return;
		}
		ArrayList<PduiControl> controls = parent.getMembers();
		// The size is read on every pass. Each sibling that overlaps the control is pushed away
		// from the epicenter and then gets its own recursive pass with resizing off, so pushes
		// cascade through chains of siblings while only this call may grow the parent.
		for (int i = 0; i < controls.size(); i++) {
			PduiControl c = controls.get(i);
			if ((c != control) && (c.getShape().intersects(control.getShape()))) {
				// resolve collision:
				resolveCollision(control, c, epicenter);
				// simple and straight forward recursion:
				makeRoomForControl(c, epicenter, false);
			}
		}
		// at least resize the parent if there are controls outside the shape:
		if ((withResize) && (!parent.allMembersVisible())) {
			// Bounding box of all members; the i == 0 checks seed the four extremes from the first
			// member so the starting zeros never win. Example: members spanning x 10 to 60 and y
			// 20 to 45 give a parent shape of (5, 15, 60, 35).
			int minx = 0;
			int maxx = 0;
			int miny = 0;
			int maxy = 0;
			for (int i = 0; i < parent.getMemberCount(); i++) {
				Rectangle shape = parent.getMember(i).getShape();
				if (i == 0 || shape.x < minx) {
					minx = shape.x;
				}
				if (i == 0 || shape.y < miny) {
					miny = shape.y;
				}
				if (i == 0 || shape.x + shape.width > maxx) {
					maxx = shape.x + shape.width;
				}
				if (i == 0 || shape.y + shape.height > maxy) {
					maxy = shape.y + shape.height;
				}
			}
			parent.setShape(new Rectangle(minx - SEPARATION, miny - SEPARATION, maxx - minx + 2 * SEPARATION, maxy - miny + 2 * SEPARATION));
			// The grown parent may now overlap its own siblings, so the same procedure runs one
			// level up, centred on the parent, with resizing on so growth can continue upward.
			makeRoomForControl(parent, parent.getCenter(), true);
		}
	}

	
/**
 **************************************************************************************
 * Resolve a collision. Solution is to find a free position away from the epicenter:
 * - for a group with orientation 2 (or no parent) in the direction up or down
 * - for all other groups in the direction left or right
 **************************************************************************************
 */
	private void resolveCollision(PduiControl control, PduiControl intruder, Point epicenter) {
		// Shapes are compared directly, so both controls must belong to the same group.
		Assertion.enforce(control.getParentGroup() == intruder.getParentGroup(), "Control and intruder must have the same parents");

		// Repeats until the overlap is gone; each pass moves only the intruder, never the control.
		while (control.getShape().intersects(intruder.getShape())) {

			Point pos = intruder.getLocation();
			Rectangle intersection = control.getShape().intersection(intruder.getShape());

			// Groups with orientation 2 and parentless controls push along y, all others along x,
			// toward the side of the intruder's center facing away from the epicenter. Example: an
			// overlap 8 high with the epicenter above the intruder's center moves it down by 13.
			if (control.getParentGroup() == null || control.getParentGroup().getOrientation() == 2) {
				if (epicenter.y < intruder.getCenter().y) {
					pos.y += intersection.height + SEPARATION;
				} else {
					pos.y -= intersection.height + SEPARATION;
				}
			} else {
				if (epicenter.x < intruder.getCenter().x) {
					pos.x += intersection.width + SEPARATION;
				} else {
					pos.x -= intersection.width + SEPARATION;
				}
			}
			intruder.setLocation(pos);
		}
	}

	
/**
 **************************************************************************************
 * Find deepest group that contains the specified point:
 **************************************************************************************
 */
	public PduiGroup findGroupAt(Point pos, PduiGroup group) {
		// Descends into the first member, in index order, that is a group containing the point; if
		// no member group contains it, the current group is the deepest one.
		for (int i = 0; i < group.getMemberCount(); i++) {
			PduiControl c = group.getMember(i);
			if (c instanceof PduiGroup && c.getShape().contains(pos)) {
				return findGroupAt(pos, (PduiGroup) c);
			}
		}
		return group;
	}

	
/**
 **************************************************************************************
 * Find control which contains the position. On an empty form the parent group
 * will be returned
 **************************************************************************************
 */
	public PduiControl findControlAt(Point pos, PduiGroup group) {
		// A non-group hit is returned directly; a group hit is searched further and is itself
		// returned when none of its members contains the point.
		for (int i = 0; i < group.getMemberCount(); i++) {
			PduiControl c = group.getMember(i);
			if (c.getShape().contains(pos)) {
				if (c instanceof PduiGroup) {
					return findControlAt(pos, (PduiGroup) c);
				} else {
					return c;
				}
			}
		}
		return group;
	}

	
/**
 **************************************************************************************
 * Find a free space that is big enough to put a control of the specified size
 **************************************************************************************
 */
	public Point findFreeLocation(int width, int height) {
		// Rectangles still to be checked for free space, starting with the visible area and the
		// main group's shape; only the main group's direct members count as obstacles.
		ArrayList<Rectangle> dirtyList = new ArrayList<Rectangle>();
		dirtyList.add(myBuilder.getVisibleRect());
		dirtyList.add(myBuilder.getMainGroup().getShape());
		ArrayList<Point> possiblePoints = new ArrayList<Point>();
		Point result = null;

		while (!dirtyList.isEmpty()) {
			ArrayList<Rectangle> tmpList = new ArrayList<Rectangle>();
			Rectangle rect = dirtyList.get(0);
			dirtyList.remove(0);
			boolean rectIsClean = true;
			// Stops at the first member that overlaps rect with positive area and splits rect into
			// up to four strips: above, left of, below and right of the overlap. The strips may
			// overlap each other, and only those strictly wider and taller than the requested size
			// are kept.
			for (int j = 0; rectIsClean && j < myBuilder.getMainGroup().getMemberCount(); j++) {
				Rectangle intersect = rect.intersection(myBuilder.getMainGroup().getMember(j).getShape());
				if ((intersect != null) && (intersect.width > 0) && (intersect.height > 0)) {
					rectIsClean = false;
					Rectangle newRect = new Rectangle(rect.x, rect.y, rect.width, intersect.y - rect.y);
					if (newRect.width > width && newRect.height > height) {
						tmpList.add(newRect);
					}
					newRect = new Rectangle(rect.x, rect.y, intersect.x - rect.x, rect.height);
					if (newRect.width > width && newRect.height > height) {
						tmpList.add(newRect);
					}
					newRect = new Rectangle(rect.x, intersect.y + intersect.height, rect.width, (rect.y + rect.height) - (intersect.y + intersect.height));
					if (newRect.width > width && newRect.height > height) {
						tmpList.add(newRect);
					}
					newRect = new Rectangle(intersect.x + intersect.width, rect.y, (rect.x + rect.width) - (intersect.x + intersect.width), rect.height);
					if (newRect.width > width && newRect.height > height) {
						tmpList.add(newRect);
					}
				}
			}
			// A rect that overlaps no member yields a candidate that centres the requested size in
			// it. Example: rect (0, 0, 200, 20) and size 40x10 give the point (80, 5). A clean
			// rect that is too small is dropped.
			if (rectIsClean && rect.width > width && rect.height > height) {
				possiblePoints.add(new Point(rect.x + Math.max(0, rect.width - width) / 2, rect.y + Math.max(0, rect.height - height) / 2));
			} else if (!tmpList.isEmpty()) {
				for (int i = 0; i < tmpList.size(); i++) {
					// Each piece is inserted at the position found by binary search under
					// RectComparator, so larger areas tend to be taken from the front first.
					int insertionPoint = Collections.binarySearch(dirtyList, tmpList.get(i), new RectComparator());
					if (insertionPoint < 0) {
						insertionPoint = -(insertionPoint + 1);
					}
					dirtyList.add(insertionPoint, tmpList.get(i));
				}
			}
		}
		Rectangle visible = myBuilder.getVisibleRect();
		Rectangle bestIntersect = null;
		// Picks the candidate whose requested-size rectangle overlaps the visible rect most.
		// Negative intersection sizes count as zero, ties keep the earlier candidate, and null is
		// returned when no candidate was found.
		for (int i = 0; i < possiblePoints.size(); i++) {
			Point p = possiblePoints.get(i);
			Rectangle intersect = visible.intersection(new Rectangle(p.x, p.y, width, height));
			if (result == null || Math.max(0, intersect.width) * Math.max(0, intersect.height) > Math.max(0, bestIntersect.width) * Math.max(0, bestIntersect.height)) {
				result = p;
				bestIntersect = intersect;
			}
		}
		return result;
	}

	
/**
 **************************************************************************************
 * Find a suitable group for the control to be in:
 **************************************************************************************
 */
	public PduiGroup findParentGroup(PduiControl control, PduiGroup startGroup) {
		// Only the control's top-left corner decides containment.
		Point pos = control.getLocation();
		PduiGroup result = null;
		// Descends into the first member group, other than the control itself, that contains the
		// corner; the recursion's result is used unless it is the control.
		for (int i = 0; i < startGroup.getMemberCount() && result == null; i++) {
			PduiControl c = startGroup.getMember(i);
			if (c != control && c.getShape().contains(pos) && c instanceof PduiGroup) {
				PduiGroup subGroup = findParentGroup(control, (PduiGroup) c);
				if (subGroup != null && subGroup != control) {
					result = subGroup;
				} else {
					result = (PduiGroup) c;
				}
			}
		}
		if (result == null) {
			result = startGroup;
		}
		// A tabbed group is never returned itself; the group of its selected tab is returned
		// instead, and this also applies at each level of recursion.
		if (result instanceof PduiTabbedGroup) {
			result = ((PduiTabbedGroup) result).getGroup(((PduiTabbedGroup) result).getSelectedTab());
		}
		return result;
	}

	
/**
 **************************************************************************************
 * Inflate a Group and all it's controls:
 **************************************************************************************
 */
	public void inflateGroup(PduiGroup group) {
		// Example: a 100x80 group becomes 125x100, and a member 40 to the right of the group's
		// location moves to 50; the casts truncate.
		double inflateRate = 1.25;
	
		// inflate group first:
		Rectangle shape = group.getShape();
		shape.width = (int) (shape.width * inflateRate);
		shape.height = (int) (shape.height * inflateRate);
		group.setShape(shape);
	
		// make room for this group:
		makeRoomForControl(group, group.getLocation(), true);
	
		// now move all controls if necessary:
		Point source = group.getLocation();
		// Offsets from the group's location are scaled, so members keep their relative layout
		// inside the larger shape.
		for (int i = 0; i < group.getMemberCount(); i++) {
			PduiControl c = group.getMember(i);
			Point pos = c.getLocation();
			pos.x = source.x + (int) ((pos.x - source.x) * inflateRate);
			pos.y = source.y + (int) ((pos.y - source.y) * inflateRate);
			c.setLocation(pos);
		}
		// Shifts the top-level layout back to the margin if growth pushed it past the top or left.
		ensureVisibility();
	}

	
/*************************************************************************************
 * Ensure that all controls are inside the visible screen. If the main group is
 * bigger, nothing will change:
 **************************************************************************************
 */
	public void ensureVisibility() {
		// reset main group for we don't want any mis alignment:
		myBuilder.getMainGroup().setLocation(new Point(0, 0));
		// Only the main group's direct members are measured and moved; their union gives the
		// layout's bounding box.
		ArrayList<PduiControl> all = myBuilder.getMainGroup().getMembers();
		Rectangle boundingBox = null;
		for (int i = 0; i < all.size(); i++) {
			PduiControl c = all.get(i);
			if (boundingBox == null) {
				boundingBox = c.getShape();
			} else {
				boundingBox = boundingBox.union(c.getShape());
			}
		}
		// With no members there is nothing to shift, but the builder is still repainted.
		if (boundingBox == null) {
			myBuilder.repaint();
			return;
		}
		// This offset would place the box's top-left at (SEPARATION, SEPARATION). The shift runs
		// when either component is positive and applies both, so a box at (-20, 30) gets (25, -25)
		// and ends at (5, 5).
		Point vector = new Point(SEPARATION - boundingBox.x, SEPARATION - boundingBox.y);
		if (vector.x > 0 || vector.y > 0) {
			for (int i = 0; i < all.size(); i++) {
				PduiControl c = all.get(i);
				Point pos = c.getLocation();
				pos.x += vector.x;
				pos.y += vector.y;
				c.setLocation(pos);
			}
		}
		myBuilder.repaint();
	}


/**
 **************************************************************************************
 * Give all controls the width of the reference control; reports controls that
 * can't be resized horizontally:
 **************************************************************************************
 */
	public void sameWidth(PduiControl ref, ArrayList<PduiControl> controls) {
		StringBuffer failedFields = new StringBuffer();
		int failCounter = 0;

		// An empty list changes nothing and shows no dialog; ref may itself be in the list and is
		// then set to its own width.
		if (controls.size() < 1) {
			return;
		}
		// get reference Width:
		int newWidth = ref.getShape().width;

		// iterate through controls:
		for (int i = 0; i < controls.size(); i++) {
			PduiControl c = controls.get(i);

			// A control counts as horizontally resizable if it allows either the east or the west
			// resize cursor; the others keep their width and their names are collected.
			if ((!c.allowsResize(Cursor.E_RESIZE_CURSOR)) && (!c.allowsResize(Cursor.W_RESIZE_CURSOR))) {
				// control isn't resizable
				failedFields.append(c.getName() + "\n");
				failCounter++;
			} else {
				// resize control:
				Rectangle shape = c.getShape();
				// Only the width changes; position and height are kept.
				shape.setSize(newWidth, shape.height);
				c.setShape(shape);
			}
		}
		if (failCounter > 0) {
			// One error dialog lists every control that kept its width, with singular wording for
			// one and plural for more.
			JOptionPane.showMessageDialog(myBuilder.getFrame(), "Die Breite " + (failCounter < 2 ? "vom Feld:" : "der Felder:") + "\n\n" + failedFields.toString() + "\nkonnte nicht ge\u00e4ndert werden!", "Breite konte nicht ge\u00e4ndert werden", JOptionPane.ERROR_MESSAGE);
		}
	}


/**
 **************************************************************************************
 * Place the controls side by side from left to right with the average gap:
 **************************************************************************************
 */
	public void rearange(ArrayList<PduiControl> controls) {
		// At least two controls are needed to have a gap.
		if (controls.size() < 2) {
			return;
		}

		ArrayList<PduiControl> all = new ArrayList<PduiControl>(controls);
		Comparator<PduiControl> comp = new CompareControlsHorizontal();
		// A sorted copy is used, so the caller's list keeps its order.
		Collections.sort(all, comp);

		float dAvrg = 0;
		// Sums the gaps between each control's right edge and the next one's left edge;
		// overlapping neighbours give negative gaps.
		for (int i = 1; i < all.size(); i++) {
			PduiControl left = all.get(i - 1);
			PduiControl right = all.get(i);
			dAvrg += right.getShape().x - (left.getShape().x + left.getShape().width);
		}
		dAvrg = dAvrg / (all.size() - 1);

		// The first control stays put and each next one starts after the previous width plus the
		// average gap, kept as float and truncated only when set; only x changes. Example: x 0
		// w10, x 30 w10 and x 50 w20 have gaps 20 and 10, average 15, and end at x 0, 25 and 50.
		float newX = all.get(0).getShape().x;
		for (int i = 0; i < all.size(); i++) {
			PduiControl c = all.get(i);
			Rectangle tempShape = c.getShape();
			tempShape.x = (int) newX;
			c.setShape(tempShape);
			newX += tempShape.width+dAvrg;
		}
	}

	
/**
 **************************************************************************************
 * Distribute the active control and the selection horizontally or vertically,
 * either with the average or the minimal gap:
 **************************************************************************************
 */
	public void distribute(int mode, PduiControl activeControl, ArrayList<PduiControl> extendedSelection) {
		// Nothing happens without an active control or with an empty selection, so at least two
		// controls are distributed.
		if (activeControl == null || extendedSelection.size() == 0) {
			return;
		}
		// Speicher f端r alle Controls erstellen und dann die ausgew辰hlten (außer dem aktiven Feld) dazu hinzuf端gen:
		ArrayList<PduiControl> all = new ArrayList<PduiControl>();

		all.add(activeControl);

		// nun weitere Controls f端r die Verteilung hinzuf端gen:
		all.addAll(extendedSelection);

		boolean isHorizontal = mode == DISTRIBUTE_HORIZONTAL || mode == DISTRIBUTE_HORIZONTAL_MIN;
		// create specified comparator, this is used to sort the controls in the right order:
		Comparator<PduiControl> comp = isHorizontal ? new CompareControlsHorizontal() : new CompareControlsVertical();

		int dMin = 0;
		int dAvrg = 0;
		int remain = 0;
		// Sorting by left or top edge fixes the order; the first control never moves.
		Collections.sort(all, comp);

		// totalSize sums all sizes along the axis, and dMin becomes the smallest gap between
		// neighbours in sorted order.
		int totalSize = isHorizontal ? all.get(0).getShape().width : all.get(0).getShape().height;

		for (int i = 1; i < all.size(); i++) {
			Rectangle shape1 = all.get(i - 1).getShape();
			Rectangle shape2 = all.get(i).getShape();

			int dist;
			if (isHorizontal) {
				totalSize += shape2.width;
				dist = shape1.x < shape2.x ? shape2.x - (shape1.x + shape1.width) : shape1.x - (shape2.x + shape2.width);
			} else {
				totalSize += shape2.height;
				dist = shape1.y < shape2.y ? shape2.y - (shape1.y + shape1.height) : shape1.y - (shape2.y + shape2.height);
			}

			dMin = i == 1 ? dist : Math.min(dMin, dist);
		}

		Rectangle first = all.get(0).getShape();
		Rectangle last = all.get(all.size() - 1).getShape();
		if (isHorizontal) {
			// Free space between the first control's start and the last one's end is split into n
			// - 1 gaps, and the remainder adds one pixel to each of the first gaps, so in the
			// average modes the last far edge stays put. Example: span 51 with sizes 30 gives
			// dAvrg 10 and remain 1, so the gaps are 11 and 10. Negative free space gives a
			// remainder of zero or less, and then no gap gets the extra pixel.
			dAvrg = (last.x + last.width - first.x - totalSize) / (all.size() - 1);
			remain = (last.x + last.width - first.x - totalSize) % (all.size() - 1);
		} else {
			dAvrg = (last.y + last.height - first.y - totalSize) / (all.size() - 1);
			remain = (last.y + last.height - first.y - totalSize) % (all.size() - 1);
		}

		for (int i = 1; i < all.size(); i++) {
			
			PduiControl last1 = all.get(i - 1);
			PduiControl c = all.get(i);
	
			// The previous control's shape is read after it was set in the prior pass, so each
			// placement builds on the moved neighbour.
			Rectangle lastShape = last1.getShape();
			
			Rectangle shape = c.getShape();
			
			// Modes other than the four distribute codes leave the shape unchanged.
			switch (mode) {
				case DISTRIBUTE_VERTICAL:
					shape.y = lastShape.y + lastShape.height + dAvrg;
					if (i <= remain) {
						shape.y++;
					}
					break;
				case DISTRIBUTE_HORIZONTAL:
					shape.x = lastShape.x + lastShape.width + dAvrg;
					if (i <= remain) {
						shape.x++;
					}
					break;
				case DISTRIBUTE_VERTICAL_MIN:
					shape.y = lastShape.y + lastShape.height + dMin;
					break;
				case DISTRIBUTE_HORIZONTAL_MIN:
					shape.x = lastShape.x + lastShape.width + dMin;
					break;
			}
			
			// now set the changed shape:
			c.setShape(shape);
		}
	}

/**
 **************************************************************************************
 * Align the selected controls to the active control and record the shape changes:
 **************************************************************************************
 */
	public void align(int mode, PduiControl activeControl, ArrayList<PduiControl> extendedSelection) {
		if (activeControl == null || extendedSelection.size() == 0) {
			return;
		}
		// Each selected control moves on one axis only, to line up with the active control's
		// shape; the halves use integer division. Example for middle: master y 10 and height 40
		// with a control of height 15 give y 23.
		Rectangle masterShape = activeControl.getShape();
		for (int i = 0; i < extendedSelection.size(); i++) {
			PduiControl c = extendedSelection.get(i);
			Rectangle shape = c.getShape();
			switch (mode) {
				case ALIGN_TOP:
					shape.y = masterShape.y;
					break;
				case ALIGN_BOTTOM:
					shape.y = masterShape.y + masterShape.height - shape.height;
					break;
				case ALIGN_MIDDLE:
					shape.y = masterShape.y + masterShape.height / 2 - shape.height / 2;
					break;
				case ALIGN_LEFT:
					shape.x = masterShape.x;
					break;
				case ALIGN_RIGHT:
					shape.x = masterShape.x + masterShape.width - shape.width;
					break;
				case ALIGN_CENTER:
					shape.x = masterShape.x + masterShape.width / 2 - shape.width / 2;
					break;
			}
			// Every selected control's resulting shape is recorded as x/y/width/height text, even
			// when the mode matched no case.
			c.setShape(shape);
			// store change:
			myBuilder.getChangeLogger().recordChange(c.getControlID(), "" + c.getShape().x + "/" + c.getShape().y + "/" + c.getShape().width + "/" + c.getShape().height, PduiChangeLogger.ChangeType.SHAPE);
		}
	}

	
/**
 **************************************************************************************
 * Compare function to order rectangles to find a free space
 **************************************************************************************
 */
	public static class RectComparator implements Comparator<Rectangle> {
		public int compare(Rectangle rectA, Rectangle rectB) {
			// The larger area sorts first; equal areas compare as zero.
			return rectB.width * rectB.height - rectA.width * rectA.height;
		}
	}

	
/**
 **************************************************************************************
 * Orders controls by their left position:
 **************************************************************************************
 */
	public static class CompareControlsHorizontal implements Comparator<PduiControl> {
	
		/**
		 * Orders by ascending left edge; equal x compares as zero.
		 */
		public int compare(PduiControl a, PduiControl b) {
			// get all shapes:
			Rectangle shape1 = a.getShape();
			Rectangle shape2 = b.getShape();
	
			// and compare left positions:
			return shape1.x - shape2.x;
		}
	}


/**
 **************************************************************************************
 * Orders controls by their top position:
 **************************************************************************************
 */
	public static class CompareControlsVertical implements Comparator<PduiControl> {
	
		/**
		 * Orders by ascending top edge; equal y compares as zero.
		 */
		public int compare(PduiControl a, PduiControl b) {
			// get all shapes:
			Rectangle shape1 = a.getShape();
			Rectangle shape2 = b.getShape();
	
			// and compare up positions:
			return shape1.y - shape2.y;
		}
	}


}
