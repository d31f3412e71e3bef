package midevia.pduirgmatchcode;

import midevia.area.table.PduiRGTableColumn;
import midevia.pdf.PduiRGGraphics;

public abstract class PduiRGMatchcodeCell {

    /**
     * Note: The border around the cell content is one HGAP respectively the VGAP.
     */
    public static final double HGAP = 5, VGAP = 5;

    /**
     *
     * @return Returns the hight needed for the cell; so it containes the
     * <code>VGAP</code> at the beginning and the end.
     */
    public abstract double getHeight();

    /**
     * Draws the Objects into the given Graphics at the given Position. (The know
     * from the Graphics Context that the Origin is the upper left corner of the
     * page). Note: The border around the cell content is one HGAP respectively
     * the VGAP.
     * @param aGraphics
     * @param aX
     * @param aY
     */
    public abstract void draw(PduiRGGraphics aGraphics, float aX, float aY, PduiRGTableColumn.Alignment alignment);

    /**
     * Convenience overload that always draws left aligned.
     */
    public void draw(PduiRGGraphics aGraphics, float aX, float aY) {
	draw(aGraphics, aX, aY, PduiRGTableColumn.Alignment.LEFT);
    }

    public static PduiRGMatchcodeCell createCell(PduiRGGraphics aGraphics, String aData, double aWidth, double aHeight) {
	// String.matches needs the whole string to match, and '.' stops at line breaks. So only
	// single-line data holding an img tag pair becomes an image; everything else becomes text.
	if (aData.matches(".*<img>.*</img>.*")) {
	    return new PduiRGMatchcodeImage(aGraphics, aData, aWidth, aHeight);
	} else {
	    return new PduiRGMatchcodeText(aGraphics, aData, aWidth, aHeight);
	}
    }
}
