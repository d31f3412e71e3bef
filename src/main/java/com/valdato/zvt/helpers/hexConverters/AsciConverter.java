/*
 * Converts between hex text and characters, two hex digits per character.
 */
package com.valdato.zvt.helpers.hexConverters;

public class AsciConverter {

    public static String hexToText(String hex) {
        StringBuilder asciText = new StringBuilder();

        // Steps two digits at a time, so the input needs an even length; e.g. "4142" becomes "AB".
        for (int i = 0; i < hex.length(); i = i + 2) {
            String str = hex.substring(i, i + 2);
            asciText.append((char) Integer.parseInt(str, 16));
        }
        return asciText.toString();
    }

    public static String textToHEX(String hex) {
        StringBuilder sb = new StringBuilder();
        char[] chars = hex.toCharArray();
        for (char aChar : chars) {
            // Each char becomes at least two lowercase hex digits, e.g. 'A' gives "41"; chars
            // above 0xFF give more digits.
            String s = String.format("%02x", (int) aChar);
            sb.append(s);
        }
        return sb.toString();
    }

}
