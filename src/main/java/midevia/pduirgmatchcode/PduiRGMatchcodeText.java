/*
 * Lays out a text cell. The constructor reads an optional color tag and strips it from the text.
 * It breaks the rest into lines that fit the cell width minus HGAP, with the line limit set by how
 * many font lines the given height holds. It then replaces the height with the height of the lines
 * actually produced. draw paints those lines in the tag color, aligned left, right or centered.
 */
package midevia.pduirgmatchcode;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import midevia.area.table.PduiRGTableColumn;
import midevia.pdf.PduiRGGraphics;

import text.TextBreaker;
import text.TextBreakerValidator;

public class PduiRGMatchcodeText extends PduiRGMatchcodeCell {

    // ==========================================================================
    // FIELDS
    //
    private Color myColor;
    private String[] myTextLines;
    private double myHeight;
    private double myWidth;

    // ==========================================================================
    // METHODS
    //
    public PduiRGMatchcodeText(PduiRGGraphics aGraphics, String aText, double aWidth, double aHeight) {
	myWidth = aWidth;
	myHeight = aHeight;
	format(aGraphics, aText);
    }

    private void format(PduiRGGraphics aGraphics, String aText) {
	final PduiRGGraphics g = aGraphics;
	// The result is truncated: height 50 with font height 12 allows 4 lines.
	int maxColumnLineCount = (int) (myHeight / aGraphics.getFontHeight());
	// The text area is HGAP narrower than the cell; draw places half of that gap on the left.
	final double maxTextWidth = myWidth - PduiRGMatchcodeCell.HGAP;
	TextBreakerValidator validator = new TextBreakerValidator() {

	    @Override
	    public boolean isLineWidthOk(String aLine) {
		return (g.getStringBounds(aLine).getWidth() <= maxTextWidth) ? true : false;
	    }
	};
	TextBreaker breaker = new TextBreaker(validator);
	myTextLines = breaker.breakText(getPlainText(aText), maxColumnLineCount).toArray(new String[0]);
	myColor = getColor(aText);
	// The height now reflects the real line count: 3 lines at font height 12 plus the gap of 5
	// give 41.
	myHeight = myTextLines.length * aGraphics.getFontHeight() + HGAP;
    }

    @Override
    public double getHeight() {
	return myHeight;
    }

    @Override
    public void draw(PduiRGGraphics aGraphics, float aXPos, float aYPos, PduiRGTableColumn.Alignment aAlignment) {
	aGraphics.setColor(myColor);
	double lineHeight = aGraphics.getFontHeight();
	float x = (float) (aXPos + PduiRGMatchcodeCell.HGAP / 2);
	// The first baseline lies one font ascent below the top, plus half a gap.
	float y = (float) (aYPos + aGraphics.getFontAscent() + PduiRGMatchcodeCell.VGAP / 2);
	float width = (float) (myWidth - PduiRGMatchcodeCell.HGAP);
	for (String line : myTextLines) {
	    switch (aAlignment) {
		// The default branch covers LEFT and any other alignment that is not handled below.
		default:
		    aGraphics.drawString(line, x, y);
		    break;
		case RIGHT:
		    aGraphics.drawString(line, (float) (x + width - aGraphics.getStringBounds(line).getWidth()), y);
		    break;
		case CENTER:
		    aGraphics.drawString(line, (float) (x + (width - aGraphics.getStringBounds(line).getWidth()) / 2), y);
		    break;
	    }
	    y += lineHeight;
	}
    }

    private static String getPlainText(String aText) {
	//remove Tags
	aText = aText.replaceAll("<[cC]>\\S{1,6}</[cC]>", "");
	// Every run of two or more whitespace characters is removed entirely, so "a\r\nb" becomes
	// "ab", while single spaces remain.
	String textWithoutCarriageReturn = aText.replaceAll("\\s{2,}", "");
	return textWithoutCarriageReturn;
    }

    private static Color getColor(String aText) {
	// Only the first color tag counts; without one, the text stays black.
	Matcher m = Pattern.compile("<[cC]>\\S{1,6}</[cC]>").matcher(aText);
	Color color = Color.BLACK;
	if (m.find()) {
	    String colorText = aText.substring(m.start(), m.end()).replaceAll("</{0,1}[cC]>", ""); // remove Tags
	    // For example, "<c>FF0000</c>" is decoded from "0xFF0000" as red.
	    color = Color.decode("0x" + colorText);
	}
	return color;
    }
}
