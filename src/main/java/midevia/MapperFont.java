/*
 * Holds up to four font files indexed by style and loads each lazily, both as an AWT font and as a
 * PDFBox font embedded in a given document, caching each per style. clearPDFonts drops only the
 * PDF cache, so the next getPDFont call loads the file again into whatever document it receives.
 */
package midevia;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.InputStream;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

class MapperFont {
	public URL[] fileNames = new URL[4];
	private PDFont[] baseFonts = new PDFont[4];
	private Font[] font = new Font[4];

	public boolean isMonospaced() {
		FontMetrics fontMetrics = new Canvas().getFontMetrics(getFont(0));
		// The style 0 font counts as monospaced when seven narrow glyphs and seven wide glyphs
		// measure the same width.
		return fontMetrics.stringWidth("il,. :-") == fontMetrics.stringWidth("QWERTZU");
	}

	public Font getFont(int style) {
		if (font[style] == null)
			font[style] = FontLoader.createFont(fileNames[style]);
		return font[style];
	}
	
	public PDFont getPDFont(int style, PDDocument doc) {
		try {
			if (baseFonts[style] == null) {
				InputStream s = fileNames[style].openStream();
				baseFonts[style] = PDType0Font.load(doc, s);
				s.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return baseFonts[style];
	}
	
	public void clearPDFonts() {
		baseFonts = new PDFont[4];
	}
}
