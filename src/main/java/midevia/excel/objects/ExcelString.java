package midevia.excel.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Textzelle (inline string). Ein leerer Text ergibt eine leere Zelle.
 * Die Spaltenbreite bleibt die Standardbreite.
 */
public class ExcelString extends ExcelCell {
	public ExcelString(Document document, int row, int col, String text) {
		super(document, row, col);
		if (text.length() > 0) {
			element.setAttribute("t", "inlineStr");
			Element is = document.createElement("is");
			Element t = document.createElement("t");
			t.setAttribute("xml:space", "preserve");
			t.setTextContent(text);
			is.appendChild(t);
			element.appendChild(is);
		}
	}

	@Override
	public double getWidth() {
		return 0;
	}
}
