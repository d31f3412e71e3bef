/*
 * Builds the DOM of one spreadsheet worksheet part, stored at xl/worksheets/sheet1.xml, and ties
 * it to a drawing part through a relationship. Callers may set page margins first, then call
 * addSheetData, which creates the child elements and appends them in a fixed order: dimension,
 * sheetViews, sheetFormatPr, optional cols, sheetData, pageMargins. The drawing element is created
 * in that same step, so addDrawingTag can only follow addSheetData. The static testname and main
 * methods fill a sheet with generated rows and export it.
 */
package midevia.excel.objects;

import java.util.Map;

import org.w3c.dom.Element;

import midevia.excel.Relationships;

public class WorkSheet extends ExcelFile {
	/**
	 * Relative target of the drawing relationship that addSheetData registers.
	 */
	private final String XLSX_DRAWING_PATH = "../drawings/drawing1.xml";
	
	private Element pageMarginsElement;
	private Element sheetFormatPrElement;
	private Element drawingElement;
	private Element dimensionElement;
	private Element sheetViewsElement;
	private Element sheetViewElement;
	/**
	 * Written into sheetFormatPr as "15.0" by getDefaultRowHeight.
	 */
	private double defaultRowHeight = 15.0;
	
	public WorkSheet() {
		super("worksheet");
		setXlsxFilePath("xl/worksheets/sheet1.xml");
		setRel(getXlsxFilePath());
	}
	
	public String getDefaultRowHeight() {
		return Double.toString(defaultRowHeight);
	}
	
	/**
	 * Called on each addSheetData, so every element except pageMargins is recreated each time;
	 * pageMargins survives so that margins set earlier through setPageMargin are kept.
	 */
	private void setElements() {
		// Seitendefinition
		element.setAttribute("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		element.setAttribute("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
		element.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
		element.setAttribute("xmlns:x14ac", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac");
		element.setAttribute("xmlns:xr", "http://schemas.microsoft.com/office/spreadsheetml/2014/revision");
		element.setAttribute("xmlns:xr2", "http://schemas.microsoft.com/office/spreadsheetml/2015/revision2");
		element.setAttribute("xmlns:xr3", "http://schemas.microsoft.com/office/spreadsheetml/2016/revision3");
		element.setAttribute("mc:Ignorable", "x14ac xr xr2 xr3");
		element.setAttribute("xr:uid", "{F01F404A-CEC5-42CD-806F-CE27FBEDE601}");
		
		// Defaults apply only when no margins were set before, e.g. bottom 0.75, left 0.7.
		if (pageMarginsElement == null) {
			pageMarginsElement = document.createElement("pageMargins");
			//bottom="0.75" footer="0.3" header="0.3" left="0.7" right="0.7" top="0.75"
			setPageMargin(0.75, 0.3, 0.3, 0.7, 0.7, 0.75);
		}
		
		sheetFormatPrElement = document.createElement("sheetFormatPr");
		sheetFormatPrElement.setAttribute("defaultRowHeight", getDefaultRowHeight());
		
		drawingElement = document.createElement("drawing");
		// This id has to match the id the DRAWING relationship gets, which is added in
		// addSheetData.
		drawingElement.setAttribute("r:id", "rId1");
		
		dimensionElement = document.createElement("dimension");
	
		sheetViewsElement = document.createElement("sheetViews");
	
		sheetViewElement = document.createElement("sheetView");
		sheetViewElement.setAttribute("workbookViewId", "0");
		sheetViewElement.setAttribute("tabSelected", "true");
		sheetViewsElement.appendChild(sheetViewElement);
	}
	
	/**
	 * drawingElement exists only after setElements has run, so this must be called after
	 * addSheetData.
	 */
	public void addDrawingTag() {
		element.appendChild(drawingElement);
	}
	
	/**
	 * Parameters come in alphabetical attribute order (bottom, footer, header, left, right, top),
	 * not in page order. The element is created lazily so that this method works before
	 * addSheetData.
	 */
	public void setPageMargin(double bottom,  double footer,  double header,  double left,  double right,  double top) {
		if (pageMarginsElement == null)
			pageMarginsElement = document.createElement("pageMargins");
		pageMarginsElement.setAttribute("bottom", Double.toString(bottom));
		pageMarginsElement.setAttribute("footer", Double.toString(footer));
		pageMarginsElement.setAttribute("header", Double.toString(header));
		pageMarginsElement.setAttribute("left", Double.toString(left));
		pageMarginsElement.setAttribute("right", Double.toString(right));
		pageMarginsElement.setAttribute("top", Double.toString(top));
	}
	
	//	<cols>
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="1" min="1" style="1" width="122.140625" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="2" min="2" style="1" width="1.7109375" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="3" min="3" style="1" width="12.7109375" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="4" min="4" style="1" width="28.7109375" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="5" min="5" style="1" width="30.7109375" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="6" min="6" style="1" width="13.140625" />
	//		<col collapsed="false" customWidth="true" hidden="false" outlineLevel="0" max="7" min="7" style="1" width="12" />
	//	</cols>
	public Element getColsElement(Map<Integer, Double> cells) {
		// An empty or null map gives no cols element at all, but if every width is zero the result
		// is an empty cols element.
		if (cells == null || cells.size() == 0)
			return null;
		Element cols = document.createElement("cols");
		// Output order follows the map's key iteration order.
		for (int cellIndex : cells.keySet()) {
			Element col = document.createElement("col");
			double width = cells.get(cellIndex);
			// A width of zero means the column keeps its default width, so no col entry is
			// written.
			if (width == 0)
				continue;
			// Keys are zero-based, while col min and max are one-based: the entry 0 → 122.140625
			// becomes min="1" max="1" width="122.140625".
			cellIndex++;
			col.setAttribute("collapsed", "false");
			col.setAttribute("customWidth", "true");
			col.setAttribute("hidden", "false");
			col.setAttribute("outlineLevel", "0");
			col.setAttribute("max", Integer.toString(cellIndex));
			col.setAttribute("min", Integer.toString(cellIndex));
			col.setAttribute("style", "1");
			col.setAttribute("width", Double.toString(width));
			cols.appendChild(col);
		}
		return cols;
	}

	public void addSheetData(SheetData sheetData) {
		addSheetData(sheetData, null);
	}
	
	public void addSheetData(SheetData sheetData, Map<Integer, Double> cells) {
		setElements();
		
		// Only a single leading child is removed before the elements are appended again.
		if (element.getFirstChild() != null)
			element.removeChild(element.getFirstChild());
		// The range always spans column A only, e.g. 20 rows gives "A1:A20".
		dimensionElement.setAttribute("ref", "A1:A" + sheetData.getNumberOfRows());
		element.appendChild(dimensionElement);
		
		element.appendChild(sheetViewsElement);
		
		element.appendChild(sheetFormatPrElement);
		
		Element cols = getColsElement(cells);
		if (cols != null)
			element.appendChild(cols);
		
		element.appendChild(sheetData.getElement());

		element.appendChild(pageMarginsElement);
		
		// Runs on every call, so each call registers the drawing reference again.
		getRel().addReference(Relationships.Typ.DRAWING, XLSX_DRAWING_PATH);
	}
	
	@Override
	public Element getElement() {
		return super.getElement();
	}

	public static String testname() {
		WorkSheet sheet = new WorkSheet();
		SheetData sheetData = new SheetData(sheet.getDocument());
	
		// The loop runs over rows 1 to 15999, with 8 cells holding "ew" in each row.
		for (int row=1; row<16000; row++) {
			ExcelRow rows = new ExcelRow(sheet.getDocument() ,row);
			for (int cell=0; cell<8; cell++) {
				String[] si = {"A", "B", "C", "D", "E", "F", "G", "H"};
				ExcelString st = new ExcelString(sheet.getDocument(), rows.getRowPos(), cell, "ew");
				rows.addCell(st);
			}
			sheetData.addRow(rows);
		}
		sheet.addSheetData(sheetData, null);
		// Returns whatever exportAsTmpFile yields for the built sheet.
		return sheet.exportAsTmpFile();
	}
	
	public static void main(String[] args) {
		System.out.println(testname());
	}
}
