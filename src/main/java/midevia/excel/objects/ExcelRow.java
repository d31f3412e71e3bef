package midevia.excel.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Eine Zeile des Tabellenblatts (row beginnt bei 0).
 */
public class ExcelRow {
	private Element element;
	private int row;

	public ExcelRow(Document document, int row) {
		this.row = row;
		element = document.createElement("row");
		element.setAttribute("r", Integer.toString(row + 1));
	}

	public void addCell(ExcelCell cell) {
		element.appendChild(cell.getElement());
	}

	public int getRowPos() {
		return row;
	}

	Element getElement() {
		return element;
	}
}
