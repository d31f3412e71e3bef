package midevia.excel.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import midevia.excel.PduiXLSXGen;

/**
 * Eine Zelle des Tabellenblatts (row und col beginnen bei 0).
 */
public abstract class ExcelCell {
	protected Element element;
	protected int row;
	protected int col;

	public ExcelCell(Document document, int row, int col) {
		this.row = row;
		this.col = col;
		element = document.createElement("c");
		element.setAttribute("r", getColumnName(col) + (row + 1));
	}

	/**
	 * Erstellt die passende Zelle zum Wert: Bild fuer &lt;img src="file://..."&gt;,
	 * Zahl fuer Ziffern mit optionalem Dezimalkomma oder -punkt, sonst Text.
	 * Umschliessende Anfuehrungszeichen werden entfernt.
	 */
	public static ExcelCell createCell(PduiXLSXGen xlsxGen, Document document, int row, int col, String value) {
		if (value.startsWith("<img")) {
			ExcelImage image = new ExcelImage(document, row, col, value);
			if (image.getFile().isFile())
				return image;
			return new ExcelString(document, row, col, "");
		}
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
		if (value.matches("-?(0|[1-9][0-9]*)([.,][0-9]+)?"))
			return new ExcelNumber(document, row, col, value.replace(',', '.'));
		return new ExcelString(document, row, col, value);
	}

	/** Spaltenname zum Index: 0 = A, 25 = Z, 26 = AA */
	public static String getColumnName(int col) {
		String name = "";
		for (col++; col > 0; col = (col - 1) / 26)
			name = (char) ('A' + (col - 1) % 26) + name;
		return name;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * @return benoetigte Spaltenbreite in Zeichen, 0 wenn keine
	 */
	public abstract double getWidth();
}
