/*
 * Draws a chart inside an area's inner border and writes the area as an <areachart> block. draw
 * paints only when isVisible is true, and it skips the chart when the builder has no parent frame
 * or the frame returns no chart for this address.
 */
package midevia.area;

import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;

import midevia.pdf.PduiRGGraphics;

import zenderen.PduiFrame;
import zenderen.controls.PduiChart;

public class PduiRGChart extends PduiRGArea implements Cloneable {

	public PduiRGChart(int ID, double x, double y, PduiRGArea parent) {
		super(ID, x, y, parent);
	}

	public Object clone() {
		PduiRGChart result = (PduiRGChart)super.clone();
		return result;
	}

	public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible) {
		if (isVisible) {
			super.draw(g, isPrinting, isVisible);
			Rectangle2D.Double r = super.getInnerBorderRect();
			PduiFrame frame = getBuilder().getParentFrame();
			PduiChart chart = null;
			if (frame != null) {
				chart = frame.getChart(getAddress());
			}
			if (chart != null) {
				g.drawChart(chart, r);
			}
		}
	}

	public void write(PrintWriter f) {
		try {
			f.println("<areachart>");
			super.writeData(f);
			super.writeChildren(f);
			f.println("<end>");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
