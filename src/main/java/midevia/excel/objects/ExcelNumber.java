package midevia.excel.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Zahlenzelle; number mit Dezimalpunkt.
 * Die Spaltenbreite bleibt die Standardbreite.
 */
public class ExcelNumber extends ExcelCell {
	public ExcelNumber(Document document, int row, int col, String number) {
		super(document, row, col);
		Element v = document.createElement("v");
		v.setTextContent(number);
		element.appendChild(v);
	}

	@Override
	public double getWidth() {
		return 0;
	}
}
