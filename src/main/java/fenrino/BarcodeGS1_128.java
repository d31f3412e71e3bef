package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * <h3>GS1-128</h3>
 * A Code 128 barcode with the FNC1 character following the start code.
 * The number is shown with its first two digits (the application identifier)
 * in brackets.
 */
public class BarcodeGS1_128 extends BarcodeCode128 {
    public BarcodeGS1_128(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        super(barcode, completeIfNeeded);
        barcodeType = CODETYPE_GS1_128;
    }

    public BarcodeGS1_128(String barcode) throws IllegalArgumentException {
        this(barcode, false);
    }

    /**
     * Adds FNC1 after the start code and includes it in the checksum
     *
     * @see Barcode.getBars
     */
    @Override
    protected synchronized String getStartCode() {
        // FNC1 has symbol value 102. It enters the checksum with the current weight, and the
        // post-increment moves every following character one weight up. Both fields change, hence
        // synchronized.
        myChecksum += 102 * (myCheckMulti++);
        return (super.getStartCode()
                + BAR_MASK[102]);
    }

    /**
     * Overwritten for add brackets Method to distribute the barcode over the bars
     *
     * @param g2d
     * @param bcAsItShouldAppear the number as it should appear
     * @param x   x-position to draw the number
     * @param y   y-position to draw the number
     * @param w   width of the bars
     * @param h   height of the bars
     * @see Barcode.drawBarcodeNumber
     */
    @Override
    protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
        // Needs at least two characters. Example: "0112345" is shown as "(01)12345".
        String bc = "(" + bcAsItShouldAppear.substring(0, 2) + ")" + bcAsItShouldAppear.substring(2, bcAsItShouldAppear.length());
        super.drawBarcodeNumber(g2d, bc, x, y, w, h);
    }

}// public class BarcodeGS1_128
