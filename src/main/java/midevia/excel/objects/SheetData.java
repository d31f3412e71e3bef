package midevia.excel.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Die Zeilen des Tabellenblatts (sheetData).
 */
public class SheetData {
	private Element element;
	private int numberOfRows = 0;

	public SheetData(Document document) {
		element = document.createElement("sheetData");
	}

	public void addRow(ExcelRow row) {
		element.appendChild(row.getElement());
		numberOfRows++;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public Element getElement() {
		return element;
	}
}
