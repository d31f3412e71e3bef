package com.valdato.zvt.helpers.hexConverters;

public class ByteConverter {

    public static String[] bytesToHex(byte[] bytes) {
        String[] hex = new String[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            hex[i] = String.format("%02X", bytes[i]);
        }
        return hex;
    }

    public static byte[] decodeHexStrings(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

}
