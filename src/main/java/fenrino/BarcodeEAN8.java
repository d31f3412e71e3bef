package fenrino;

import midevia.pdf.PduiRGGraphics;

/**<h3>EAN-8</h3>
 * <table cellspacing=0>
 * <tr valign="middle"><td>has</td><td>7 digits</td><td>plus one check digit</td></tr>
 * <tr valign="middle"><td>left half</td><td></td><td>4 digits in set A</td></tr>
 * <tr valign="middle"><td>right half</td><td></td><td>4 digits in set C (inverted of set A)</td></tr>
 * <tr valign="middle"><td>guard patterns</td><td></td><td>start 101</td><td>center 01010</td><td>end 101</td></tr>
 * </table>
 */
public class BarcodeEAN8 extends BarcodeUPCFamily {
    /**
     * Constructor to create a barcode
     *
     * @param barcode 7 or 8 numbers depending on <code>completeIfNeeded</code>
     *                otherwise empty string
     * @throws IllegalArgumentException - if barcode is not valid
     */
    public BarcodeEAN8(String barcode) throws IllegalArgumentException {
        this(barcode, false);
    }

    /**
     * Constructor to generate a barcode
     *
     * @param barcode
     * @param completeIfNeeded
     * @throws IllegalArgumentException
     */
    public BarcodeEAN8(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        super();
        barcodeType = CODETYPE_EAN8;
        // 3 + 28 + 5 + 28 + 3 = 67 characters, one per module of getBars, with 1 at the guard
        // positions.
        guardPattern = repeatString("1", 3) + repeatString("0", 4 * 7) + repeatString("1", 5)
                + repeatString("0", 4 * 7) + repeatString("1", 3);
        setBarcode(barcode, completeIfNeeded);
    }

    /**
     * Sets the barcode
     * First the EAN8 is tried to be completed, if demanded (if possible)
     * Then the super Class' same named method is called
     *
     * @param barcode
     * @param completeIfNeeded
     * @see tryToCompleteBarcodeNumber
     */
    public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        // Without completeIfNeeded the input goes to super.setBarcode unchanged.
        String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
        super.setBarcode(number);
    }

    /**
     * Tries to complete the barcodeNumber - noop if the number can not be completed
     * (Because of wrong length or not numeric)
     *
     * @param number
     * @return the number padded with leading zeros to 7 digits plus the check digit,
     *         or the unchanged number if it can not be completed
     */
    private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException {
        // Empty, non-numeric or longer-than-7 input is returned unchanged. Example: "12" becomes
        // "0000012", whose check digit is 3, giving "00000123".
        if (!(number.equals("")))
            if ((isInteger(number)))
                if (number.length() <= 7) {
                    number = ("0000000".substring(0, 7 - number.length())) + number;
                    number = number + Integer.toString(calcCheckDigit(number));
                }
        return number;
    }

    /**
     * The function visualizes my patterns for EAN8
     *
     * @return pattern for the barcode
     * @see BarcodeUPCFamily.get7BitA
     * @see Barcode.repeatString
     */
    @Override
    protected String getBars() {
        if (!isValid())
            return "";
        // 67 modules. There is no parity digit: digits 1 to 4 always use set A and digits 5 to 8
        // always use set C.
        StringBuffer sb = new StringBuffer(3 + 4 * 7 + 5 + 4 * 7 + 3);
        sb.append("101"); // always independent from the parity bits
        for (int i = 0; i < 4; i++)
            sb.append(get7BitA(Integer.parseInt(barcode.substring(i, i + 1))));
        sb.append("01010");
        for (int i = 4; i < 8; i++)
            sb.append(get7BitC(Integer.parseInt(barcode.substring(i, i + 1))));
        sb.append("101"); // always independent from the parity bits
        return sb.toString();
    }

    /**
     * calculates insets
     */
    @Override
    public Insets2D getInsetsFromBarcode(double width, double height) {
        Insets2D i = super.getInsetsFromArea(width, height);
        i.top = 0;
        // The bars span 67 modules, with 7 modules of space on each side.
        i.left = (width / 67.0) * 7d;
        i.right = i.left;
        return (i);
    }

    @Override
    public Insets2D getInsetsFromArea(double width, double height) {
        Insets2D i = super.getInsetsFromArea(width, height);
        i.top = 0;
        // Here width is the whole area of 7 + 67 + 7 = 81 modules.
        i.left = (width / 81d) * 7d;
        i.right = i.left;
        return (i);
    }

    /**
     * Method to distribute the barcode over the bars
     *
     * @param g2d
     * @param bcAsItShouldAppear not used, the parts are taken from the barcode
     * @param x   x-position to draw the number
     * @param y   y-position to draw the number
     * @param w   width of the bars
     * @param h   height of the bars
     * @see BarcodeUPCFamily.drawBarcodeNumber
     */
    @Override
    protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
        if (!isValid())
            return;
        // part1 and part4 stay null, so all eight digits sit under the bars.
        part2 = barcode.substring(0, 4);
        part3 = barcode.substring(4, 8);
        // Offsets are in modules from x. Each part is centred over the 4 * 7 modules after its
        // offset.
        startOfPart2 = 3.5d;
        startOfPart3 = 35.5d;
        super.drawBarcodeNumber(g2d, null, x, y, w, h);
    }

    @Override
    public boolean isValid() {
        // Valid only with exactly 8 digits whose last digit equals the check digit of the first 7.
        if (getBarcode().length() != 8)
            return false;
        if (!isInteger(getBarcode()))
            return false;
        // in case there are 8 digits in the number to test
        int givenCheckSum = Integer.parseInt(getBarcode().substring(7, 8));
        if (calcCheckDigit(getBarcode().substring(0, 7)) != givenCheckSum)
            return false;
        return true;
    }

}// end public class BarcodeEAN8
