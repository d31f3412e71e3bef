package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * Subclasses set part1 to part4 and both offsets before calling drawBarcodeNumber. A null part1,
 * part3 or part4 is skipped, but part2 is required.
 */
public abstract class BarcodeUPCFamily extends Barcode {
    protected String part1;
    protected String part2;
    protected String part3;
    protected String part4;
    protected double startOfPart2;
    protected double startOfPart3;


    /**
     * Method to distribute the barcode over the bars
     *
     * @param g2d
     * @param bcAsItShouldAppear not used, the parts are set by the subclasses
     * @param x   x-position to draw the number
     * @param y   y-position to draw the number
     * @param w   width of the bars
     * @param h   height of the bars
     */
    @Override
    protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
        // One module per character of bars.
        double widthOfASingleBar = w / bars.length();
        // The width under part2, at 7 modules per digit.
        double m = widthOfASingleBar * part2.length() * 7;
        if (font != null)
            g2d.setFont(font);
        float fs = staticFontSize;
        // A staticFontSize of 0 means autosize: the font grows by whole points until " " + part2
        // is at least m wide.
        if (fs == 0) {
            // grow the font until part2 fills the space of its bars
            do {
                ++fs;
                g2d.setFont(g2d.getFont().deriveFont(fs));
            }
            while (g2d.getStringBounds(" " + part2).getWidth() < m);
        }
        g2d.setFont(g2d.getFont().deriveFont(fs));

        // Half a space separates the outside digits from the bars.
        double halfSpaceWidth = g2d.getStringBounds(" ").getWidth() / 2;

        float fy = (float) (y + h + (g2d.getFontAscent() * numberDistanceFactor));
        if (part1 != null)
            g2d.drawString(part1,
                    (float) (x - g2d.getStringBounds(part1).getWidth() - halfSpaceWidth),
                    fy);

        // Centred over its modules. Example: 2 units per module and 6 digits give a span of 84;
        // text 60 wide starts (84 - 60) / 2 = 12 after the offset.
        g2d.drawString(part2,
                (float) (x + (widthOfASingleBar * startOfPart2) + (((widthOfASingleBar * part2.length() * 7) - g2d.getStringBounds(part2).getWidth()) / 2)),
                fy);

        if (part3 != null)
            g2d.drawString(part3,
                    (float) (x + (widthOfASingleBar * startOfPart3) + (((widthOfASingleBar * part3.length() * 7) - g2d.getStringBounds(part3).getWidth()) / 2)),
                    fy);

        if (part4 != null)
            g2d.drawString(part4,
                    (float) (x + w + halfSpaceWidth),
                    fy);
    }

    /**
     * calculates the checksumdigit. this can be added to the barcodenumber.
     * Starting at the rightmost digit, the digits are weighted 3 and 1 alternately;
     * the check digit completes the weighted sum to a multiple of 10.
     *
     * @param barcodeWCD the barcode without check digit
     * @return the check digit
     */
    protected int calcCheckDigit(String barcodeWCD) {
        int j = 0;
        int k;
        // Weights are 3 and 1, starting from the right. Example "12": 2*3 + 1 = 7, so the check
        // digit is 10 - 7 = 3. A sum ending in 0 gives 0. Leading zeros never change the result,
        // and any non-digit throws NumberFormatException.
        for (int i = 0; i < barcodeWCD.length(); i++) {
            int idx = barcodeWCD.length() - i - 1;
            k = Integer.parseInt(barcodeWCD.substring(idx, idx + 1));
            if (i % 2 == 0) k *= 3;
            j += k;
        }
        j = 10 - (j % 10);
        if (j == 10) j = 0;
        return (j);
    }

    /**
     * Returns the 7 bit pattern of set A for a digit
     * <pre>
     * idx |  7 Bit pattern
     * --------------------
     *  0  |   0001101
     *  1  |   0011001
     *  2  |   0010011
     *  3  |   0111101
     *  4  |   0100011
     *  5  |   0110001
     *  6  |   0101111
     *  7  |   0111011
     *  8  |   0110111
     *  9  |   0001011
     * </pre>
     *
     * @param idx
     * @return
     */
    protected String get7BitA(int idx) {
        // Each value is the table's pattern in binary, left-padded to 7 digits: 13 = 1101 gives
        // 0001101. An idx outside 0 to 9 yields "0000000".
        int i = 0;
        switch (idx) {
            case 0:
                i = 13;
                break;
            case 1:
                i = 25;
                break;
            case 2:
                i = 19;
                break;
            case 3:
                i = 61;
                break;
            case 4:
                i = 35;
                break;
            case 5:
                i = 49;
                break;
            case 6:
                i = 47;
                break;
            case 7:
                i = 59;
                break;
            case 8:
                i = 55;
                break;
            case 9:
                i = 11;
                break;
        }
        String s = Integer.toBinaryString(i);
        return ("0000000".substring(0, 7 - s.length())) + s;
    }

    /**
     * Returns the 7 bit pattern of set B for a digit:
     * the pattern of set C in reverse order
     *
     * @param idx
     * @return
     */
    protected String get7BitB(int idx) {
        // Example: C for 0 is 1110010, so B for 0 is 0100111.
        String s = get7BitC(idx);
        StringBuffer sb = new StringBuffer(7);
        for (int i = 6; i > -1; i--)
            sb.append(s.charAt(i));
        return sb.toString();
    }

    /**
     * Returns the 7 bit pattern of set C for a digit:
     * the pattern of set A inverted
     * <pre>
     * idx |  7 Bit pattern
     * --------------------
     *  0  |   1110010
     *  1  |   1100110
     *  2  |   1101100
     *  3  |   1000010
     *  4  |   1011100
     *  5  |   1001110
     *  6  |   1010000
     *  7  |   1000100
     *  8  |   1001000
     *  9  |   1110100
     * </pre>
     *
     * @param idx
     * @return
     */
    protected String get7BitC(int idx) {
        String s = get7BitA(idx);
        StringBuffer sb = new StringBuffer(7);
        // Example: A for 0 is 0001101, so C for 0 is 1110010.
        for (int i = 0; i < 7; i++)
            sb.append(s.charAt(i) == '1' ? '0' : '1');
        return sb.toString();
    }

}// public abstract class BarcodeUPCFamily
