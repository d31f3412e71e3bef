package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * EAN-13 barcode: 12 digits plus one check digit
 */
public class BarcodeEAN13 extends BarcodeUPCFamily {
    /**
     * Constructor to create a barcode
     *
     * @param barcode 12 or 13 numbers depending on <code>completeIfNeeded</code>
     *                otherwise empty string
     * @throws IllegalArgumentException - if barcode is not valid
     */
    public BarcodeEAN13(String barcode) throws IllegalArgumentException {
        this(barcode, false);
    }

    /**
     * Constructor to generate a barcode
     *
     * @param barcode
     * @param completeIfNeeded
     * @throws IllegalArgumentException
     */
    public BarcodeEAN13(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        super();
        barcodeType = CODETYPE_EAN13;
        // 3 + 42 + 5 + 42 + 3 = 95 characters, one per module of getBars, with 1 at the start,
        // centre and end guard positions.
        guardPattern = repeatString("1", 3) + repeatString("0", 6 * 7) + repeatString("1", 5)
                + repeatString("0", 6 * 7) + repeatString("1", 3);
        setBarcode(barcode, completeIfNeeded);
    }

    /**
     * Sets the barcode
     * First the EAN13 is tried to be completed, if demanded (if possible)
     * Then the super Class' same named method is called
     *
     * @param barcode
     * @param completeIfNeeded
     * @see tryToCompleteBarcodeNumber
     */
    public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        // Without completeIfNeeded the input goes to super.setBarcode unchanged; padding and the
        // check digit are only added on request.
        String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
        super.setBarcode(number);
    }

    /**
     * Tries to complete the barcodeNumber - noop if the number can not be completed
     * (Because of wrong length or not numeric)
     *
     * @param number
     * @return the number padded with leading zeros to 12 digits plus the check digit,
     *         or the unchanged number if it can not be completed
     */
    private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException {
        // Empty, non-numeric or longer-than-12 input is returned unchanged. Example: "12" becomes
        // "000000000012", whose check digit is 3, giving "0000000000123".
        if (!(number.equals(""))) {
            if (isInteger(number)) {
                if (number.length() <= 12) {
                    number = ("000000000000".substring(0, 12 - number.length())) + number;
                    number = number + Integer.toString(calcCheckDigit(number));
                }
            }
        }
        return number;
    }

    /**
     * The function visualizes my patterns for EAN13
     *
     * @return pattern for the barcode
     * @see BarcodeUPCFamily.get7BitA
     * @see Barcode.repeatString
     */
    @Override
    protected String getBars() {
        if (!isValid())
            return "";

        String EVEN = "1";
        String ODD = "0";

        String parity = null;
        // The first digit gets no bars of its own; it only picks set A or B for digits 3 to 7.
        // isValid guarantees a digit here, so parity is never left null.
        switch (barcode.charAt(0)) {
            case '0':
                parity = ODD + ODD + ODD + ODD + ODD;
                break;
            case '1':
                parity = ODD + EVEN + ODD + EVEN + EVEN;
                break;
            case '2':
                parity = ODD + EVEN + EVEN + ODD + EVEN;
                break;
            case '3':
                parity = ODD + EVEN + EVEN + EVEN + ODD;
                break;
            case '4':
                parity = EVEN + ODD + ODD + EVEN + EVEN;
                break;
            case '5':
                parity = EVEN + EVEN + ODD + ODD + EVEN;
                break;
            case '6':
                parity = EVEN + EVEN + EVEN + ODD + ODD;
                break;
            case '7':
                parity = EVEN + ODD + EVEN + ODD + EVEN;
                break;
            case '8':
                parity = EVEN + ODD + EVEN + EVEN + ODD;
                break;
            case '9':
                parity = EVEN + EVEN + ODD + EVEN + ODD;
                break;
        }
        // Digit 2 always uses set A and digits 8 to 13 always use set C. parity.charAt(i) belongs
        // to barcode digit i + 1.
        parity = ODD + parity + "222222";

        StringBuffer sb = new StringBuffer(6 * 14);
        int j;
        for (int i = 0; i < 12; i++) {
            j = Integer.parseInt(barcode.substring(i + 1, i + 2));
            switch (parity.charAt(i)) {
                case '0':
                    sb.append(get7BitA(j));
                    break;
                case '1':
                    sb.append(get7BitB(j));
                    break;
                case '2':
                    sb.append(get7BitC(j));
                    break;
            }
        }
        // 3 + 42 + 5 + 42 + 3 = 95 modules.
        return "101" + sb.substring(0, 6 * 7) + "01010" + sb.substring(6 * 7) + "101";
    }

    /**
     * calculates insets
     */
    @Override
    public Insets2D getInsetsFromBarcode(double width, double height) {
        Insets2D i = super.getInsetsFromArea(width, height);
        i.top = 0;
        // Widths are counted in modules: the bars span 95, with 11 modules to the left of them and
        // 7 to the right.
        i.left = (width / 95d) * 11d;
        i.right = (width / 95d) * 7d;
        return (i);
    }

    @Override
    public Insets2D getInsetsFromArea(double width, double height) {
        Insets2D i = super.getInsetsFromArea(width, height);
        i.top = 0;
        // Here width is the whole area of 11 + 95 + 7 = 113 modules.
        i.left = (width / 113d) * 11d;
        i.right = (width / 113d) * 7d;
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

        // The first digit is drawn left of the bars. part4 stays null, so nothing is drawn right
        // of them.
        part1 = barcode.substring(0, 1);
        part2 = barcode.substring(1, 7);
        part3 = barcode.substring(7, 13);

        // Offsets are in modules from x. Each part is centred over the 6 * 7 modules after its
        // offset.
        startOfPart2 = 3.5d;
        startOfPart3 = 49.5d;

        super.drawBarcodeNumber(g2d, null, x, y, w, h);
    }

    @Override
    public boolean isValid() {
        // Valid only with exactly 13 digits whose last digit equals the check digit of the first
        // 12.
        if (getBarcode().length() != 13)
            return false;
        if (!isInteger(getBarcode()))
            return false;
        // in case there are 13 digits in the number to test
        int givenCheckSum = Integer.parseInt(getBarcode().substring(12, 13));
        if (calcCheckDigit(getBarcode().substring(0, 12)) != givenCheckSum)
            return false;
        return true;
    }

}// end public class BarcodeEAN13
