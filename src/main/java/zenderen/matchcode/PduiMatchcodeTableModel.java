/*
 * Keeps matchcode rows in a read-only table model with a numeric type code per column, filled
 * through address strings of the form column@row. setData resolves the column and the 1-based row,
 * and setValueAt converts the text by the column type set earlier through setDbType, growing rows
 * and cells as needed. sortByColumn reorders the row list in place and records pre-sort positions
 * for getUnsortedRowIndexFor. getSumData totals the numeric columns in a given column model's
 * order.
 */
package zenderen.matchcode;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import zenderen.Gui;

public class PduiMatchcodeTableModel extends AbstractTableModel {
	private String[] columnNames;
	private int[] dbColumnTypes;

	/** column names index. */
	private HashMap<String, Integer> columnAddressMap = new HashMap<String, Integer>();
	private ArrayList<TableRow> rows = new ArrayList<TableRow>();
	private TableComparator tableComparator;

	/**
	 * Create table model.
	 * 
	 * @param columnAddresses
	 *            field names
	 */
	public PduiMatchcodeTableModel(final String[] columnAddresses) {
		columnNames = new String[columnAddresses.length];
		for (int i = 0; i < columnAddresses.length; i++) {
			// columnNames ends up equal to each address: a differing translation is logged when
			// enabled and replaced, and translation is applied only when displayed, in
			// getColumnName.
			columnNames[i] = Gui.getOptions().translationTable.translate(columnAddresses[i]);
			if (!columnNames[i].contentEquals(columnAddresses[i])) {
				if (Gui.getOptions().logTranslations) {
					System.out.println("[PduiMatchcodeTable] Translation fixed! Translated [" + columnAddresses[i] + "] into ["
							+ Gui.getOptions().translationTable.translate(columnAddresses[i]) + "]");
				}
				columnNames[i] = columnAddresses[i];
			}
		}
		// column types initialize
		dbColumnTypes = new int[columnNames.length];
		// generate column index
		for (int i = 0; i < columnAddresses.length; i++) {
			// Maps an address to its model index; a duplicate address keeps the last index.
			columnAddressMap.put(columnAddresses[i], i);
		}
	}

	/**
	 * Insert empty rows at the given positions.
	 * 
	 * @param lineNumbers
	 *            row positions
	 */
	public void insertLines(final ArrayList<String> lineNumbers) {
		// Positions apply in list order to the growing list, so ["0","0"] puts two empty rows on
		// top; a position beyond the row count throws IndexOutOfBoundsException.
		for (int i = 0; i < lineNumbers.size(); i++) {
			int lineNumber = Integer.parseInt(lineNumbers.get(i));
			rows.add(lineNumber, new TableRow());
		}
	}

	/**
	 * Delete a table line.
	 * 
	 * @param index
	 *            line to delete
	 */
	public void removeRow(final int index) {
		rows.remove(index);
		super.fireTableDataChanged();
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return Gui.getOptions().translationTable.translate(columnNames[columnIndex]);

	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// read only
		return false;
	}

	/** Get number of lines in table. */
	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, final int columnIndex) {
		// Rows or cells not yet filled read as "" rather than throwing.
		if (rowIndex >= rows.size()) {
			return "";
		}
		ArrayList<Object> columns = rows.get(rowIndex).columns;
		if (columnIndex < columns.size()) {
			return columns.get(columnIndex);
		} else {
			return "";
		}
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		switch (getDbType(columnIndex)) {
		case 2: // decimal
			return Double.class;
		case 3: // integer
			return Number.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Set a single field. Auto resize if necessary
	 * 
	 * @see AbstractTableModel#setValueAt(Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, final int columnIndex) {

		// Blank text is stored as null, so it reads as empty and is skipped by the sums.
		if (("" + aValue).trim().length() == 0) {
			aValue = null;
		}

		if (aValue != null) {
			switch (getDbType(columnIndex)) {
			case 2: // decimal
				// A comma is read as the decimal point, so "3,5" becomes 3.5; text that does not
				// parse throws NumberFormatException to the caller.
				aValue = Double.parseDouble(("" + aValue).replaceAll(",", "."));
				break;
			case 3: // integer
				aValue = Integer.parseInt("" + aValue);
				break;
			default:
				// ok
			}
		}

		// Pads with empty rows and "" cells up to the target, so the remove and insert below
		// replace exactly one cell.
		while (rowIndex >= rows.size()) {
			rows.add(new TableRow());
		}

		ArrayList<Object> columns = rows.get(rowIndex).columns;
		while (columnIndex >= columns.size()) {
			columns.add("");
		}
		columns.remove(columnIndex);
		columns.add(columnIndex, aValue);

		super.fireTableDataChanged();
	}

	/**
	 * Set object data. Address is parsed and converted.
	 * 
	 * @param address
	 *            object address
	 * @param aValue
	 *            new value
	 */
	public void setData(final String address, final String aValue) {
		// "NAME@3" gives column NAME and row index 2, because the row part is 1-based; an address
		// without '@' throws.
		int separatorIndex = address.indexOf('@');
		String columnAddress = address.substring(0, separatorIndex);
		int rowIndex = Integer.parseInt(address.substring(separatorIndex + 1)) - 1;

		String aValue2 = aValue;
		if (aValue2.startsWith("\b")) {
			aValue2 = aValue2.substring(1);
		}

		// Any address containing "Array" takes the number after the first '.' as the column, e.g.
		// "Array.4@2" gives column 4, row 1, without using the address map.
		if (address.indexOf("Array") != -1) {
			// array objects
			int columnIndex = Integer.parseInt(columnAddress.substring(columnAddress.indexOf('.') + 1));
			setValueAt(aValue2, rowIndex, columnIndex);
		} else {
			// trg objects
			Integer columnIndex = columnAddressMap.get(columnAddress);
			if (columnIndex == null) {
				System.err.println("Address \"" + columnAddress + "\" not found in Matchcodetable.");
				return;
			}
			setValueAt(aValue2, rowIndex, columnIndex);
		}
	}

	/**
	 * Set the database type of a column.
	 * 
	 * @param address
	 *            object address
	 * @param typeToken
	 *            type token
	 */
	public void setDbType(final String address, final String typeToken) {
		// Array addresses are ignored, so their columns keep the type 0 they were created with.
		String columnAddress = address.substring(0, address.indexOf('@'));
		if (address.indexOf("Array") == -1) {
			Integer columnIndex = columnAddressMap.get(columnAddress);

			if (columnIndex == null) {
				System.err.println("Address \"" + columnAddress + "\" not found in Matchcodetable.");
				return;
			}
			int type = 0;
			if (typeToken.equals("tc")) {
				type = 0;
			} else if (typeToken.equals("td")) {
				type = 1;
			} else if (typeToken.equals("tf")) {
				type = 2;
			} else if (typeToken.equals("ti")) {
				type = 3;
			} else if (!typeToken.equals("")) {
				// unknown type token
				throw new IllegalArgumentException(typeToken);
			} else {
				// no type given
				type = 0;
			}
			dbColumnTypes[columnIndex] = type;
		}
	}

	public int getDbType(final int columnIndex) {
		return dbColumnTypes[columnIndex];
	}

	/**
	 * Calculate the sums of the numeric columns.
	 * 
	 * @param columnModel
	 *            (only necessary if table was manipulated)
	 * @return formatted sum per column, null for non numeric columns
	 */
	public String[] getSumData(final TableColumnModel columnModel) {

		// Results follow view order, and each column's model index selects its type and values.
		final String[] result = new String[columnModel.getColumnCount()];

		for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {

			final int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();

			if ((getDbType(modelIndex) != 2) && (getDbType(modelIndex) != 3)) {
				result[columnIndex] = null;
			} else {
				double value = 0d;
				for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
					final Object n = getValueAt(rowIndex, modelIndex);
					if (n instanceof Number) {
						value += ((Number) n).doubleValue();
					}
				}
				// Formatted in the default locale, including grouping, e.g. 1234.5 may print as
				// "1,234.5".
				result[columnIndex] = NumberFormat.getInstance().format(value);
			}
		}
		return result;
	}

	public int getUnsortedRowIndexFor(final int rowIndex) {
		int unsortedIndex = rows.get(rowIndex).unsortedRowIndex;
		// A negative stored index falls back to the row's current position.
		return unsortedIndex < 0 ? rowIndex : unsortedIndex;
	}

	/**
	 * The first call records every row's current position. A repeat click on the same column flips
	 * the direction, and a new column starts ascending. Column types are handed over on every call
	 * so the comparator sees the latest setDbType values.
	 */
	public void sortByColumn(final int index) {
		if (tableComparator == null) {
			tableComparator = new TableComparator();

			// remember real index of all rows before sorting
			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
				rows.get(rowIndex).unsortedRowIndex = rowIndex;
			}
		}
		if (tableComparator.getColumnIndex() == index) {
			tableComparator.toggleDescend();
		} else {
			tableComparator.setColumnIndex(index);
			tableComparator.setDescend(false);
		}
		tableComparator.setColumnTypes(dbColumnTypes);
		Collections.sort(rows, tableComparator);
		super.fireTableDataChanged();
	}
}
