/*
 * Loads a TrueType font from a URL and returns it, or prints a message and stack trace and returns
 * null when opening or parsing fails.
 */
package midevia;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;

class FontLoader {
	public static Font createFont(URL fontFileName) {
		Font font = null;
			try {
				InputStream fontInputStream = fontFileName.openStream();
				font = Font.createFont (Font.TRUETYPE_FONT, fontInputStream);
				fontInputStream.close();
			} catch (Exception ex) {
				System.err.println("Fontfile " + fontFileName + " konnte nicht geladen werden");
				ex.printStackTrace();
			}
		return font;
	}
}
