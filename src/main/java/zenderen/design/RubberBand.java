/*
 * Keeps a rectangle spanned by two points on a Swing component, paints it as a green outline and
 * repaints only the area it covers or covered. Points arrive through changePoint: the first call
 * sets the start, the second sets the end, and each later call moves the end while repainting the
 * union of the old and new rectangles. Until both points are set, getRect returns null and draw
 * paints nothing.
 */
package zenderen.design;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class RubberBand
	{
	private Point      myStartPoint;
	private Point      myEndPoint;
	private JComponent myParent;

	public RubberBand(JComponent parent)
		{
		myParent = parent;
		}

	// ----------------------------------------------------------------

	public void setStartPoint(Point p)
		{
		// The point is copied, so later changes to the caller's Point object do not move the band.
		myStartPoint = new Point(p);
		}

	public void setEndPoint(Point p)
		{
		myEndPoint = new Point(p);
		}

	// ----------------------------------------------------------------

	public void clear()
		{
		// The rectangle must be read before the points are cleared, because getRect returns null
		// once they are gone.
		Rectangle r = getRect();
		myStartPoint = null;
		myEndPoint = null;
		if (r != null)
			{
			// drawRect covers width+1 by height+1 pixels, so growing by one pixel on each side
			// keeps the right and bottom edges inside the repainted area.
			r.grow(1, 1);
			myParent.repaint(r);
			}
		}

	// ----------------------------------------------------------------

	public void draw(Graphics gOrg)
		{
		if (isDefined())
			{
			Graphics g = gOrg.create();
			g.setColor(Color.green);
			Rectangle r = new Rectangle(getRect());
			g.drawRect(r.x, r.y, r.width, r.height);
			}
		}

	// ----------------------------------------------------------------

	public void changeEndPoint(Point p)
		{
		Rectangle oldRect = getRect();
		setEndPoint(p);
		Rectangle newRect = getRect();
		// The union erases the old outline and paints the new one in one repaint: old (0,0,10,10)
		// and new (0,0,20,5) give (0,0,20,10), grown to (-1,-1,22,12).
		Rectangle r       = newRect.union(oldRect);
		r.grow(1, 1);
		myParent.repaint(r);
		}

	// ----------------------------------------------------------------

	public void changePoint(Point p)
		{
		if (myStartPoint == null)
			{
			setStartPoint(p);
			}
			else if (myEndPoint == null)
			{
			setEndPoint(p);
			}
			else
			{
			changeEndPoint(p);
			}
		}

	// ----------------------------------------------------------------

	public Rectangle getRect()
		{
		if (!isDefined()) return null;

		// Dragging in any direction gives a non-negative size: start (30,10) and end (20,40) give
		// x 20, y 10, width 10, height 30.
		int x      = (myStartPoint.x < myEndPoint.x ? myStartPoint.x : myEndPoint.x);
		int y      = (myStartPoint.y < myEndPoint.y ? myStartPoint.y : myEndPoint.y);
		int width  = Math.abs(myStartPoint.x - myEndPoint.x);
		int height = Math.abs(myStartPoint.y - myEndPoint.y);

		return new Rectangle(x, y, width, height);
		}

	// ----------------------------------------------------------------

	public boolean isDefined()
		{
		return (myStartPoint != null) && (myEndPoint != null);
		}

	// ----------------------------------------------------------------

	}
