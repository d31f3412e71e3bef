package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * <h3>UPC-12A</h3>
 * Data for UPC-A is always numeric. Length: 11 digits plus check digit.
 * The left six digits are encoded in set A, the right six digits in set C.
 */
public class BarcodeUPCA extends BarcodeUPCFamily {
    /**
     * @param barcode 11 or 12 numbers depending on <code>completeIfNeeded</code>
     *                otherwise empty string
     * @throws IllegalArgumentException
     */
    public BarcodeUPCA(String barcode) throws IllegalArgumentException {
        this(barcode, false);
    }

    /**
     * Constructor to generate a barcode
     *
     * @param barcode
     * @param completeIfNeeded
     * @throws IllegalArgumentException
     */
    public BarcodeUPCA(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
        super();
        barcodeType = CODETYPE_UPCA;
        // 10 + 35 + 5 + 35 + 10 = 95 characters. Each side block of 10 is 3 guard modules plus the
        // 7 modules of the first or last digit.
        guardPattern = repeatString("1", 10) + repeatString("0", 7 * 5) + repeatString("1", 5)
                + repeatString("0", 7 * 5) + repeatString("1", 10);
        setBarcode(barcode, completeIfNeeded);
    }

    /**
     * Sets the barcode
     * First the UPC-A is tried to be completed, if demanded (if possible)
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
     * @return the number padded with leading zeros to 11 digits plus the check digit,
     *         or the unchanged number if it can not be completed
     */
    private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException {
        // Empty, non-numeric or longer-than-11 input is returned unchanged. Example: "12" becomes
        // "00000000012", whose check digit is 3, giving "000000000123".
        if (!(number.equals("")))
            if ((isInteger(number)))
                if (number.length() <= 11) {
                    number = ("00000000000".substring(0, 11 - number.length())) + number;
                    number = number + Integer.toString(calcCheckDigit(number));
                }
        return number;
    }

    /**
     * The function visualizes my patterns for UPCA
     *
     * @return pattern for the barcode
     * @see BarcodeUPCFamily.get7BitA
     * @see Barcode.repeatString
     */
    @Override
    protected String getBars() {
        if (!isValid())
            return "";
        // All 12 digits are barred, starting at index 0: six in set A and six in set C. Set B is
        // never used here.
        String parity = "000000222222";
        StringBuffer sb = new StringBuffer(6 * 14);
        int j;
        for (int i = 0; i < 12; i++) {
            j = Integer.parseInt(barcode.substring(i, i + 1));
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
        // 3 + 42 + 5 + 42 + 3 = 95 modules, the same as EAN-13.
        return "101" + sb.substring(0, 6 * 7) + "01010" + sb.substring(6 * 7) + "101";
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
        // The first digit and the check digit are drawn outside the bars, left and right. part2
        // and part3 hold five digits each.
        part1 = barcode.substring(0, 1);
        part2 = barcode.substring(1, 6);
        part3 = barcode.substring(6, 11);
        part4 = barcode.substring(11, 12);
        // Offsets are in modules from x; part 2 follows 3 guard modules and 7 first-digit modules.
        // Each part is centred over 5 * 7 modules.
        startOfPart2 = 10.5d;
        startOfPart3 = 49.5d;
        super.drawBarcodeNumber(g2d, null, x, y, w, h);
    }

    @Override
    public boolean isValid() {
        // Valid only with exactly 12 digits whose last digit equals the check digit of the first
        // 11.
        if (getBarcode().length() != 12)
            return false;
        if (!isInteger(getBarcode()))
            return false;
        // in case there are 12 digits in the number to test
        int givenCheckSum = Integer.parseInt(getBarcode().substring(11, 12));
        if (calcCheckDigit(getBarcode().substring(0, 11)) != givenCheckSum)
            return false;
        return true;
    }

}// public class BarcodeUPCA
