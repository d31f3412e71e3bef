/*
 * Panel that paints translucent red grid lines over its own content at a set horizontal and
 * vertical spacing.
 */
package zenderen.misc;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GridPanel extends JPanel {

	private int myGridWidth = 1;
	private int myGridHeight = 1;
	
	public void setGridWidth(int width) {
		// Only values from 1 to one less than the current size are taken, so before the panel is
		// sized every value is ignored.
		if (width<getSize().width && width>0)
			myGridWidth = width;
	}
	
	public void setGridHeight(int height) {
		if (height<getSize().height && height>0)
			myGridHeight = height;
	}
	
	private void drawGridLines(Graphics g) {
		float alpha = 0.2f;
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		
		Graphics2D g2 = (Graphics2D)g;
		g2.setComposite(ac);
		g2.setColor(Color.red);
		
		int width = getSize().width;
		int height = getSize().height;
		int left = 0;
		int top = 0;
		
		// Position 0 is skipped, so no line is drawn along the left or top edge.
		for (int i=(left/myGridWidth)*myGridWidth; i<width; i+=myGridWidth) {
			if (i!=0)
				g2.drawLine(i,top,i,height);
		}
		
		for (int i=(top/myGridHeight)*myGridHeight; i<height; i+=myGridHeight) {
			if (i!=0)
				g2.drawLine(left,i,width,i);
		}
	}
	
	public void paint(Graphics g) {
		// The grid is drawn after the children, at 20% opacity, and only when a spacing exceeds 1.
		super.paint(g);
		if (myGridWidth>1 || myGridHeight>1)
			drawGridLines(g);
	}
}
