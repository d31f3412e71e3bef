/*
 * Builds packed-BCD digit strings, in which each decimal digit of the input becomes one hex digit,
 * left-padded with zeros.
 */
package com.valdato.zvt.helpers.hexConverters;

public class BCDConverter {

    public static String doubleToBCD(double zahl) {

        // Splits the decimal text at the point and keeps two fraction digits, appending a 0 first
        // for one-digit fractions: 12.5 gives "0000000012" plus "50".
        String test = String.valueOf(zahl);
        String[] commaSplited = test.split("\\.");
        commaSplited[1] = commaSplited[1] + "0";
        if (commaSplited[1].length() > 2) {
            commaSplited[1] = commaSplited[1].substring(0, 2);
        }

        return decToBCD(Integer.parseInt(commaSplited[0]), 10) + commaSplited[1];

    }

    public static String decToBCD(int zahl, int numberOfDigit) {
        String bcd = "";

        int i = 0;
        int result = 0;

        int dec;

        while (zahl > 0) {
            dec = (zahl % 10);

            // Places decimal digit i at hex position i, e.g. 345 gives 0x345, whose hex text reads
            // "345".
            result = (int) (result + dec * Math.pow(16, i));
            i++;
            zahl = zahl / 10;
        }
        bcd = Integer.toHexString(result);
        StringBuilder bcdBuilder = new StringBuilder(bcd);

        int currentLen = bcdBuilder.length();
        // Only pads and never cuts a longer result; zero gives all padding zeros.
        for (int k = currentLen; k < (numberOfDigit); k++) {
            bcdBuilder.insert(0, "0");
        }

        bcd = bcdBuilder.toString();

        return bcd;
    }

}
