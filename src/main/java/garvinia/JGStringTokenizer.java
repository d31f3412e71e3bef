/*
 * Splits a byte array into whitespace-separated tokens and tracks the read position in myPos.
 * Tokens are decoded with the Connection charset. readString reads a length token and then exactly
 * that many raw bytes, so a string may contain whitespace.
 */
package garvinia;

import welletro.Connection;

import java.util.NoSuchElementException;

public class JGStringTokenizer {
    private byte[] myData;
    private String myWhitespaces = " \n\t\r\f";
    private int myPos;

    public JGStringTokenizer(String s) {
        myData = s.getBytes();
    }

    public JGStringTokenizer(byte[] data) {
        myData = data;
    }

    public void setWhitespaces(String s) {
        myWhitespaces = new String(s);
    }

    public String getWhitespaces() {
        return myWhitespaces;
    }

    /**
     * Only looks ahead; myPos does not move.
     */
    public boolean hasMoreTokens() {
        for (int pos = myPos; pos < myData.length; pos++) {
            if (!isWhitespace(myData[pos]))
                return true;
        }
        return false;
    }

    public boolean isWhitespace(char c) {
        return myWhitespaces.indexOf(c) >= 0;
    }

    /**
     * Masking maps bytes above 0x7F to chars 128..255 instead of negative values.
     */
    public boolean isWhitespace(byte b) {
        return isWhitespace((char) (b & 0xff));
    }

    public void skipWhitespace() {
        while (myPos < myData.length && isWhitespace(myData[myPos])) {
            myPos++;
        }
    }

    public String nextToken() throws NoSuchElementException {
        skipWhitespace();
        // Throws when only whitespace remains.
        if (myPos >= myData.length)
            throw new NoSuchElementException();
        int start = myPos;
        while (myPos < myData.length && !isWhitespace(myData[myPos])) {
            myPos++;
        }

        if (GarviNia.isJavaNewer("1.6")) {
            return new String(myData, start, myPos - start, Connection.getCharset());
        } else {
            try {
                return new String(myData, start, myPos - start, Connection.getCharset().name());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public String readString() throws NoSuchElementException {
        // A non-numeric length token throws NumberFormatException.
        int length = Integer.parseInt(nextToken());
        // Skips the one separator byte after the length. For '3 abc 7', myPos is 1 after the
        // token, start becomes 2, and 'abc' is returned with myPos left at 5.
        int start = ++myPos;
        // A length that reaches past the data logs the state and throws instead of reading out of
        // bounds.
        if (myPos + length > myData.length) {
            try {
                System.err.println("myPos: " + myPos + "\nlength: " + length + "\nmyString: \"" + new String(myData, Connection.getCharset().name()) + "\"");
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new NoSuchElementException();
        }
        myPos += length;
        if (GarviNia.isJavaNewer("1.6"))
            return new String(myData, start, length, Connection.getCharset());
        else {
            try {
                return new String(myData, start, length, Connection.getCharset().name());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
