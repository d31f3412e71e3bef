/*
 * Rewrites a string by finding each match of a compiled pattern and replacing it with a value from
 * a fixed lookup table, while copying the text between matches unchanged. The table is filled once
 * in a static initialiser and then wrapped as unmodifiable, so every call reads the same shared
 * map. Some replacement values are decoded from byte arrays with the ISO_8859_1 charset. A match
 * with no entry of its own falls back to the entry stored under UNICODE_BULLET.
 */
package midevia;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Class used to convert UTF-16 strings into corresponding WinAnsi coded
 * Strings.
 * </p>
 * 
 */
public class WinAnsiEncoder
{
    /**
     * Charset name passed to new String(byte[], String) when a replacement value is built from raw
     * bytes; a name the runtime rejects raises the UnsupportedEncodingException caught below.
     */
    private static final String ISO_8859_1 = "ISO_8859_1";
    /**
     * Lookup key used when a matched piece of text has no entry of its own, so that each match
     * still gets a replacement from the table.
     */
    private static final String UNICODE_BULLET = "";

    /**
     * Maps each matched piece of text to its replacement; it is written only during class
     * initialisation and read by convertJavaStringToWinAnsi.
     */
    private static final Map<String, String> utf16ToWinAnsi;

    static
    {
	// Entries go into a mutable map first, because the unmodifiable view is only created after all
	// puts are done.
	Map<String, String> tempMap = new HashMap<String, String>();
	try
	{
	    // ISO_8859_1 decodes each byte to exactly one char, so a one-byte array yields a
	    // one-character value; a later put with a key that is already present replaces the earlier
	    // value.
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", "");
	    tempMap.put("", "");
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));
	    tempMap.put("", new String(new byte[]
	    {}, ISO_8859_1));

	} catch (UnsupportedEncodingException uee)
	{
	    // If decoding throws, the entries put before the failing line remain, the rest are
	    // skipped, and class initialisation still completes.
	    uee.printStackTrace();
	}

	// Wrapping makes any put or remove on the shared table throw UnsupportedOperationException, so
	// callers cannot change it.
	utf16ToWinAnsi = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Compiled once and reused, because Pattern is immutable while each call creates its own
     * Matcher.
     */
    private static final Pattern nonAsciiPattern = Pattern
	    .compile("");

    /**
     * Converts a Java string into a String that only contains WinAnsi
     * characters. Every match of the pattern is replaced by its mapped
     * representation; a match without mapping is replaced by the entry stored
     * for UNICODE_BULLET.
     * 
     * @param in
     *            is the string containing Java encoded characters.
     * @return the converted string.
     */

    public static String convertJavaStringToWinAnsi(String in)
    {
	Matcher m = nonAsciiPattern.matcher(in);
	StringBuilder sB = new StringBuilder();
	// idx marks the first character of in that has not yet been copied to sB.
	int idx = 0;
	while (m.find())
	{
	    int start = m.start();
	    // Copies the unmatched text before this match, for example characters 0 to 1 when the
	    // match starts at index 2; it is skipped when two matches are adjacent.
	    if (idx < start)
	    {
		sB.append(in.subSequence(idx, start));
	    }

	    // The exact matched text is the lookup key, so text that is present in the pattern but
	    // absent from the table takes the fallback entry.
	    String s = utf16ToWinAnsi.get(m.group());
	    if (s == null)
	    {
		s = utf16ToWinAnsi.get(UNICODE_BULLET);
	    }
	    sB.append(s);
	    // Advancing idx to the match end keeps matched text from being copied a second time; with
	    // a match spanning 2 to 3, idx becomes 3.
	    idx = m.end();
	}
	// Appends whatever follows the last match, or the whole input when nothing matched, so text
	// without any match is returned unchanged.
	if (idx < in.length())
	{
	    sB.append(in.subSequence(idx, in.length()));
	}
	return sB.toString();
    }
}
