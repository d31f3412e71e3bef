/*
 * Paints a translucent blue rectangle over a range of cells in the enclosing LagerGrid. It draws
 * from a list of points in cell coordinates, where a point with x == -1 separates one selection
 * from the next. Each paint clamps the chosen end cells to the grid, stores them as fromcell and
 * tocell, and then fills the pixel area that covers both cells.
 */
package zalberia.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JComponent;

public class CopyPastePanel extends JComponent
{
	private ArrayList<Point> points;
	private Point fromcell;
	private Point tocell;
	//constructor for visuals of copy
	public CopyPastePanel()
	{
		points = new ArrayList<>();
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// The parent must be a LagerGrid or the cast throws. Cell size is read from cell [0][0],
		// so all cells are taken to be the same size.
		LagerGrid lager = (LagerGrid) this.getParent();
		int cellWidth = lager.getGrid()[0][0].getWidth();
		int cellHeight = lager.getGrid()[0][0].getHeight();
		
		// The alpha is 0xFF * 120 / 255, which is 120 in integer arithmetic.
		g.setColor(new Color(0, 0, 0xFF, 0xFF * 120/255));
		
		if(points.size() < 2)
			return;
		
		Point p1 = null;
		Point p2 = null;
		
		// The start point is the first point after the last -1 marker. For [(-1,-1),(2,3),(4,5)]
		// it is (2,3). Index 0 is never taken, so a list with no leading marker draws nothing.
		for(int i = points.size()-1; i > 0; i--)
		{
			if(points.get(i-1).x == -1 && points.get(i).x != -1)
			{
				p1 = points.get(i);
				break;
			}
		}
		
		// The end point is the last point that is not a marker.
		for(int i = points.size()-1; i > 0; i--)
		{
			if(points.get(i).x != -1)
			{
				p2 = points.get(i);
				break;
			}
		}
		if(p1 == null || p2 == null)
			return;
		
		Point p1scaled = new Point((int)p1.getX(), (int)p1.getY());
		Point p2scaled = new Point((int)p2.getX(), (int)p2.getY());
		
		// Each coordinate is clamped into 0..fields-1. With 10 columns, -3 becomes 0 and 12
		// becomes 9.
		p1scaled.x = (p1scaled.x < 0 ? 0 : p1scaled.x);
		p1scaled.x = (p1scaled.x >= lager.getxFields() ? lager.getxFields()-1 : p1scaled.x);
		p1scaled.y = (p1scaled.y < 0 ? 0 : p1scaled.y);
		p1scaled.y = (p1scaled.y >= lager.getyFields() ? lager.getyFields()-1 : p1scaled.y);
		p2scaled.x = (p2scaled.x < 0 ? 0 : p2scaled.x);
		p2scaled.x = (p2scaled.x >= lager.getxFields() ? lager.getxFields()-1 : p2scaled.x);
		p2scaled.y = (p2scaled.y < 0 ? 0 : p2scaled.y);
		p2scaled.y = (p2scaled.y >= lager.getyFields() ? lager.getyFields()-1 : p2scaled.y);

		// These are stored as grid indices before they are turned into pixel locations.
		fromcell = new Point(p1scaled.x, p1scaled.y);
		tocell = new Point(p2scaled.x, p2scaled.y);
		
		p1scaled = lager.getGrid()[p1scaled.x][p1scaled.y].getLocation();
		p2scaled = lager.getGrid()[p2scaled.x][p2scaled.y].getLocation();
		
		// The far corner is pushed out by one cell so that both end cells are fully covered. For
		// cells at x 100 and 50 with width 50, p1 becomes 150 and the width is 100. If both points
		// are the same cell, only p2 grows, which gives one cell.
		p1scaled.x = (p1scaled.x > p2scaled.x ? p1scaled.x + cellWidth : p1scaled.x);
		p1scaled.y = (p1scaled.y > p2scaled.y ? p1scaled.y + cellHeight : p1scaled.y);
		p2scaled.x = (p2scaled.x >= p1scaled.x ? p2scaled.x + cellWidth : p2scaled.x);
		p2scaled.y = (p2scaled.y >= p1scaled.y ? p2scaled.y + cellHeight : p2scaled.y);

		
		g.fillRect(Integer.min((int)p1scaled.getX(), (int)p2scaled.getX()), Integer.min((int)p1scaled.getY(), (int)p2scaled.getY()), Math.abs((int)p1scaled.getX()-(int)p2scaled.getX()), Math.abs((int)p1scaled.getY()-(int)p2scaled.getY()));
		
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}

	public Point getFromcell() {
		return fromcell;
	}

	public void setFromcell(Point fromcell) {
		this.fromcell = fromcell;
	}

	public Point getTocell() {
		return tocell;
	}

	public void setTocell(Point tocell) {
		this.tocell = tocell;
	}
	


}
