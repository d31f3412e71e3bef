/*
 * Converts between hex text and int. An empty string yields -1, and decToHex pads to at least two
 * uppercase digits.
 */
package com.valdato.zvt.helpers.hexConverters;

public class DecimalConverter {

    public static int hexToDec(String hexChar) {
        if (hexChar.isEmpty()) {
            return -1;
        }

        int digit = Integer.parseInt(hexChar, 16);

        return digit;
    }

    public static String decToHex(int i) {
        return String.format("%02X", i);
    }

}
