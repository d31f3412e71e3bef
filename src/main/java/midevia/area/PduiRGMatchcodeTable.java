/*
 * Lays out and paints a table model as a paged report area. formatData measures a header, then
 * rows, then an optional sum row against this area's height. When space runs out, or a marked row
 * ends the page, it asks the top-level parent for a new page and gives that copy the row to start
 * from. draw runs the same measuring loop from rowOffset and paints the cells and grid rectangles,
 * stopping where formatData broke the page. Column widths are fixed fractions, rescaled to the
 * current shape width. setParent fixes the shape, so it runs before formatting or drawing.
 */
package midevia.area;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import midevia.area.table.PduiRGTableColumn;
import midevia.pdf.PduiRGGraphics;
import midevia.pduirgmatchcode.PduiRGMatchcodeCell;

import zenderen.matchcode.PduiMatchcodeTableModel;

public class PduiRGMatchcodeTable extends PduiRGArea implements Cloneable {
	/**
	 * Set as this area's address and passed on by createNextTable when a continuation page is
	 * requested.
	 */
	public static final String ADDRESS = "matchcodeTable";
	private TableModel tableModel;
	private TableColumnModel columnModel;
	/**
	 * First model row this instance lays out; zero for the first page and set by createNextTable
	 * on each continuation.
	 */
	private int rowOffset;
	/**
	 * One fraction per view column. For example, widths 50 and 150 give 0.25 and 0.75, later
	 * scaled by the shape width.
	 */
	private double[] fieldWidths;
	/**
	 * Style 0 is plain; headers and the sum row use deriveFont(1), which is bold.
	 */
	private Font font = new Font("Arial", 0, 8);
	private Insets insets = new Insets(10, 10, 10, 10);
	private boolean visibleTableBorder = true;

	/**
	 * When true, a row whose first model value contains the marker in endsPage forces a page break
	 * after it.
	 */
	private boolean mySumEndsPage = false;

	public PduiRGMatchcodeTable(TableModel model, TableColumnModel columnModel) {
		super((PduiRGArea) null);
		super.setAddress(ADDRESS);
		this.tableModel = model;
		this.columnModel = columnModel;
		this.fieldWidths = new double[columnModel.getColumnCount()];

		// relative share of each column in the total column width
		int totalWidth = columnModel.getTotalColumnWidth();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn tc = columnModel.getColumn(i);
			// The int width is cast before dividing, so the fraction is not truncated to zero.
			this.fieldWidths[i] = (double) tc.getWidth() / totalWidth;

		}
	}

	/**
	 * The copy shares the same table model, column model and fieldWidths array as this instance,
	 * not copies of them.
	 */
	public Object clone() {
		PduiRGMatchcodeTable result = (PduiRGMatchcodeTable) super.clone();
		result.tableModel = this.tableModel;
		result.columnModel = this.columnModel;
		result.rowOffset = this.rowOffset;
		result.fieldWidths = this.fieldWidths;
		return result;
	}

	public void setSumEndsPage(boolean flag) {
		this.mySumEndsPage = flag;
	}

	/**
	 * Places the shape at (left, top) inside the parent and shrinks it by the insets. A 400x600
	 * parent gives a 10,10,380,580 shape.
	 */
	public void setParent(PduiRGArea parent) {
		super.setParent(parent);

		if (parent != null) {
			Rectangle2D.Double s = parent.getShape();
			Rectangle2D.Double newShape = new Rectangle2D.Double(this.insets.left, this.insets.top,
					s.getWidth() - this.insets.left - this.insets.right,
					s.getHeight() - this.insets.top - this.insets.bottom);

			super.setShape(newShape);
		}
	}

	public void setTableRowOffset(int offset) {
		this.rowOffset = offset;
	}

	/**
	 * Measures the header row without drawing it. Each cell is limited to 3.5 font heights of the
	 * bold font, and the tallest cell's height is returned.
	 */
	private double formatHeader(int rowIndex, PduiRGGraphics g) {
		double height = 0.0D;
		g.setFont(this.font.deriveFont(1));
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			// Concatenation turns a null header value into the text "null".
			String text = "" + getHeaderValue(rowIndex, columnIndex);

			double columnWidth = getColumnWidth(columnIndex);
			double columnHeight = g.getFontHeight() * 3.5D;

			PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
			height = Math.max(cell.getHeight(), height);
		}
		return height;
	}

	private double formatRow(int rowIndex, PduiRGGraphics g, double columnHeight) {
		double rowHeight = 0.0D;
		g.setFont(this.font);
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			// Maps the view column to its model column, so reordered columns read the right data.
			int modelIndex = this.columnModel.getColumn(columnIndex).getModelIndex();

			Object value = this.tableModel.getValueAt(rowIndex, modelIndex);

			String text = value == null ? "" : value.toString();

			double columnWidth = getColumnWidth(columnIndex);
			PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
			rowHeight = Math.max(rowHeight, cell.getHeight());
		}
		return rowHeight;
	}

	/**
	 * Returns null when every remaining row and the sum row fit. Otherwise it returns the
	 * top-level page of a continuation table that starts at the first row that did not fit.
	 * columnHeight is the height left after the first header and caps each cell.
	 */
	public PduiRGArea formatData(PduiRGGraphics g) {
		double yPos = formatHeader(this.rowOffset, g);
		double columnHeight = super.getShape().getHeight() - yPos;
		int rowIndex;
		for (rowIndex = this.rowOffset; rowIndex < this.tableModel.getRowCount(); rowIndex++) {
			double rowHeight = 0.0D;
			// The first row on this page already has the header from the top, so repeated headers
			// are only considered for later rows that column 0 asks for.
			if ((rowIndex > this.rowOffset) && (rowNeedsNewHeader(rowIndex))) {
				rowHeight = formatHeader(rowIndex, g);
			}
			// If the header does not fit, rowHeight keeps the header height and the check below
			// moves this row to the next page.
			if (yPos + rowHeight < super.getShape().getHeight()) {
				yPos += rowHeight;
				rowHeight = formatRow(rowIndex, g, columnHeight);
			}
			// A forced break continues at the following row. It is skipped on the last row so no
			// empty page is created.
			if ((endsPage(rowIndex)) && (rowIndex + 1 < this.tableModel.getRowCount())) {
				return createNextTable(rowIndex + 1).getToplevelPage();
			}

			// A row that would reach the bottom starts the next page. With a height of 580, yPos
			// 560 and a row of 30, 590 >= 580 breaks at this row.
			if (yPos + rowHeight >= super.getShape().getHeight()) {
				return createNextTable(rowIndex).getToplevelPage();
			}

			yPos += rowHeight;
		}

		// Null sum cells are skipped, so if every one is null the height stays 0 and no space is
		// reserved.
		if (((this.tableModel instanceof PduiMatchcodeTableModel)) && (rowIndex >= this.tableModel.getRowCount() - 1)) {
			g.setFont(this.font.deriveFont(1));
			String[] sumData = ((PduiMatchcodeTableModel) this.tableModel).getSumData(this.columnModel);
			double rowHeight = 0.0D;
			for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
				String text = sumData[columnIndex];
				if (text != null) {
					double columnWidth = getColumnWidth(columnIndex);

					PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
					rowHeight = Math.max(rowHeight, cell.getHeight());
				}
			}

			if (rowHeight > 0.0D) {
				if (yPos + rowHeight >= super.getShape().getHeight()) {
					// The continuation starts at the row count, so its loop lays out no rows, only
					// the header and the sum row.
					return createNextTable(this.tableModel.getRowCount()).getToplevelPage();
				}
				yPos += rowHeight;
			}

		}

		return null;
	}

	private double getColumnWidth(int columnIndex) {
		return super.getShape().getWidth() * this.fieldWidths[columnIndex];
	}

	/**
	 * The new page's area is cast to this class, and its rowOffset is set directly.
	 */
	private PduiRGMatchcodeTable createNextTable(int rowIndex) {
		PduiRGMatchcodeTable nextTable = (PduiRGMatchcodeTable) super.getToplevelParent().createNewPage(
				super.getToplevelPageReportID(), super.getAddress(), super.getToplevelPage());
		nextTable.rowOffset = rowIndex;
		return nextTable;
	}

	/**
	 * A PduiRGTableColumn can supply a header per row; other columns have one fixed header value.
	 */
	private Object getHeaderValue(int rowIndex, int columnIndex) {
		TableColumn tc = this.columnModel.getColumn(columnIndex);
		if ((tc instanceof PduiRGTableColumn)) {
			return ((PduiRGTableColumn) tc).getHeaderValue(rowIndex);
		}
		return tc.getHeaderValue();
	}

	/**
	 * Builds every header cell before drawing, so the cells are drawn only if the whole row fits.
	 * The height is returned either way, so the caller's fit check still sees it. An empty header
	 * is drawn as a single space.
	 */
	private double drawHeader(int rowIndex, PduiRGGraphics g, double[] xCoordinates, double yPos) {
		PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[this.columnModel.getColumnCount()];
		double rowHeight = 0.0D;
		g.setFont(this.font.deriveFont(1));
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			String text = "" + getHeaderValue(rowIndex, columnIndex);
			if (text.length() == 0) {
				text = " ";
			}

			double columnWidth = getColumnWidth(columnIndex);
			double columnHeight = g.getFontHeight() * 3.5D;

			row[columnIndex] = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
			rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
		}

		if (yPos + rowHeight < super.getShape().getHeight()) {
			for (int i = 0; i < row.length; i++) {
				row[i].draw(g, (float) xCoordinates[i], (float) yPos);
			}
			if (this.visibleTableBorder) {
				drawColumnGrid(g, yPos, rowHeight);
			}
		}
		return rowHeight;
	}

	private boolean endsPage(int rowIndex) {
		// Reads model column 0 directly, not through the column model, and matches a fixed marker
		// substring.
		return (this.mySumEndsPage) && (this.tableModel.getValueAt(rowIndex, 0) != null) && (this.tableModel.getValueAt(rowIndex, 0).toString().contains("<c>3869ff</c>"));
	}

	/**
	 * Same measuring as formatRow, with each cell drawn using its column's alignment.
	 */
	private double drawRow(int rowIndex, PduiRGGraphics g, double[] xCoordinates, double yPos, double columnHeight) {
		double rowHeight = 0.0D;
		g.setFont(this.font);
		PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[this.columnModel.getColumnCount()];
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			int modelIndex = this.columnModel.getColumn(columnIndex).getModelIndex();

			Object value = this.tableModel.getValueAt(rowIndex, modelIndex);

			String text = value == null ? "" : value.toString();

			row[columnIndex] = PduiRGMatchcodeCell.createCell(g, text, getColumnWidth(columnIndex), columnHeight);
			rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
		}
		if (yPos + rowHeight < super.getShape().getHeight()) {
			for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
				PduiRGTableColumn.Alignment alignment = getAlignment(this.columnModel.getColumn(columnIndex));

				row[columnIndex].draw(g, (float) xCoordinates[columnIndex], (float) yPos, alignment);
			}
			if (this.visibleTableBorder) {
				drawColumnGrid(g, yPos, rowHeight);
			}
		}
		return rowHeight;
	}

	/**
	 * Row 0 never gets a repeated header, and only the first view column decides.
	 */
	private boolean rowNeedsNewHeader(int rowIndex) {
		if (rowIndex == 0) {
			return false;
		}

		TableColumn tc = this.columnModel.getColumn(0);
		if ((tc instanceof PduiRGTableColumn)) {
			return ((PduiRGTableColumn) tc).rowNeedsNewHeader(rowIndex);
		}
		return false;
	}

	public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible) {
		// Transform, hints and color are saved here and restored at the end, so later drawing on g
		// is unaffected.
		AffineTransform oldTransform = g.getTransform();
		RenderingHints oldHints = g.getRenderingHints();
		Color oldColor = g.getColor();

		if (((PduiRGDocument) getToplevelParent()).getRGBuilder().myIsAntiAliasing) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		// Moves the origin to the parent's position plus this shape's offset, so cells are drawn
		// from local coordinates starting at 0.
		g.translate(getParent().getShape().x + super.getShape().getX(), getParent().getShape().y + super.getShape().getY());
		double[] xCoordinates = getColumnXCoordinates();

		double yPos = drawHeader(this.rowOffset, g, xCoordinates, 0.0D);
		double columnHeight = super.getShape().getHeight() - yPos;
		int rowIndex;
		for (rowIndex = this.rowOffset; rowIndex < this.tableModel.getRowCount(); rowIndex++) {
			double rowHeight = 0.0D;
			if ((rowIndex > this.rowOffset) && (rowNeedsNewHeader(rowIndex))) {
				rowHeight = drawHeader(rowIndex, g, xCoordinates, yPos);
			}
			if (yPos + rowHeight < super.getShape().getHeight()) {
				yPos += rowHeight;
				rowHeight = drawRow(rowIndex, g, xCoordinates, yPos, columnHeight);
			}
			// Drawing stops at a forced break (unless it is the last row) or when the row reaches
			// the bottom. The rest is drawn by the continuation table formatData created.
			if ((!endsPage(rowIndex) || (rowIndex + 1 >= this.tableModel.getRowCount())) && (yPos + rowHeight < super.getShape().getHeight())) {
				yPos += rowHeight;
			} else {
				break;
			}
		}

		// The sum row is drawn only once every model row has been passed on this page. Null sum
		// values become empty cells and no grid is drawn around them.
		if (((this.tableModel instanceof PduiMatchcodeTableModel)) && (rowIndex >= this.tableModel.getRowCount())) {
			g.setFont(this.font.deriveFont(1));
			String[] sumData = ((PduiMatchcodeTableModel) this.tableModel).getSumData(this.columnModel);
			PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[this.columnModel.getColumnCount()];
			double rowHeight = 0.0D;
			for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
				String text = sumData[columnIndex] == null ? "" : sumData[columnIndex];

				double columnWidth = getColumnWidth(columnIndex);

				row[columnIndex] = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
				rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
			}

			if ((rowHeight > 0.0D) && (yPos + rowHeight < super.getShape().getHeight())) {
				for (int columnIndex = 0; columnIndex < row.length; columnIndex++) {
					row[columnIndex].draw(g, (float) xCoordinates[columnIndex], (float) yPos);
				}
			}
		}

		g.setColor(oldColor);
		g.setTransform(oldTransform);
		g.setRenderingHints(oldHints);
	}

	/**
	 * Draws one rectangle per column, spanning consecutive x edges, over the given vertical band.
	 */
	public void drawColumnGrid(PduiRGGraphics g, double y, double height) {
		double[] xCoordinates = getColumnXCoordinates();
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			Rectangle2D.Double rect = new Rectangle2D.Double(xCoordinates[columnIndex], y,
					xCoordinates[(columnIndex + 1)] - xCoordinates[columnIndex], height);
			g.drawRect(rect);
		}
	}

	/**
	 * Returns column count + 1 edges, starting at 0. With width 380 and fractions 0.25 and 0.75,
	 * it gives 0, 95, 380. The last edge is set to the full width, so the grid always closes at
	 * the right border.
	 */
	private double[] getColumnXCoordinates() {
		double[] result = new double[this.columnModel.getColumnCount() + 1];
		for (int i = 1; i < this.columnModel.getColumnCount(); i++) {
			double columnWidth = super.getShape().getWidth() * this.fieldWidths[(i - 1)];
			result[i] = (result[(i - 1)] + columnWidth);
		}
		result[(result.length - 1)] = super.getShape().getWidth();
		return result;
	}

	/**
	 * Builds tab-separated text: header values, then one line per model row, with newlines inside
	 * values replaced by spaces. The trailing tab is replaced by a blank line after the headers
	 * and by a newline after each row. Null cells are left out, so later values shift left.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			result.append(this.columnModel.getColumn(columnIndex).getHeaderValue().toString().replace("\n", " ")
					+ "\t");
		}
		result.replace(result.length() - 1, result.length(), "\n\n");
		for (int rowIndex = 0; rowIndex < this.tableModel.getRowCount(); rowIndex++) {
			for (int columnIndex = 0; columnIndex < this.tableModel.getColumnCount(); columnIndex++) {
				if (this.tableModel.getValueAt(rowIndex, columnIndex) != null) {
					result.append(this.tableModel.getValueAt(rowIndex, columnIndex).toString().replace("\n", " ")
							+ "\t");
				}
			}
			result.replace(result.length() - 1, result.length(), "\n");
		}
		return result.toString();
	}

	/**
	 * Builds a plain HTML table from the whole model, ignoring paging. Null cells get no td, so
	 * later cells shift left in that row.
	 */
	public String toHtmlString() {
		StringBuffer result = new StringBuffer();
		result.append("<table>");

		result.append("<tr>");
		for (int columnIndex = 0; columnIndex < this.columnModel.getColumnCount(); columnIndex++) {
			result.append("<td>" + this.columnModel.getColumn(columnIndex).getHeaderValue().toString() + "</td>");
		}
		result.append("</tr>");
		for (int rowIndex = 0; rowIndex < this.tableModel.getRowCount(); rowIndex++) {
			result.append("<tr>");
			for (int columnIndex = 0; columnIndex < this.tableModel.getColumnCount(); columnIndex++) {
				if (this.tableModel.getValueAt(rowIndex, columnIndex) != null) {
					String s = this.tableModel.getValueAt(rowIndex, columnIndex).toString();
					if ((s.startsWith("<img>")) && (s.endsWith("</img>"))) {
						s = "<img src=\"file://" + s.substring(5, s.length() - 6) + "\">";
					}
					result.append("<td>" + s + "</td>");
				}
			}
			result.append("</tr>");
		}

		result.append("</table>");
		return result.toString();
	}

	/**
	 * Columns that are not PduiRGTableColumn, or that have no alignment, default to LEFT.
	 */
	private static PduiRGTableColumn.Alignment getAlignment(TableColumn tableColumn) {
		PduiRGTableColumn.Alignment result = null;

		if ((tableColumn instanceof PduiRGTableColumn)) {
			result = ((PduiRGTableColumn) tableColumn).getAlignment();
		}

		if (result == null) {
			result = PduiRGTableColumn.Alignment.LEFT;
		}

		return result;
	}
}
