/*
 * Orders table rows by the value in one column, ascending or descending. Values are compared as
 * dates, as numbers or as lowercase text, depending on the column's code in the type array, and as
 * plain lowercase text when no types are set.
 */
package zenderen.matchcode;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * 
 *         An ugly helping class
 */
class TableComparator implements Comparator<TableRow> {

	private int columnIndex = 0;

	private boolean descend = false;

	private int[] columnTypes = null;

	/**
	 * @[In] columnTypes: Array mit den Sortiertypen
	 */
	public void setColumnTypes(int[] columnTypes) {
		this.columnTypes = columnTypes;
	}

	/**
	 * @[In] i: Spaltenindex, nach der sortiert wird.
	 */
	public void setColumnIndex(int i) {
		columnIndex = i;
	}

	/**
	 * @[Out] Spaltenindex, nach der sortiert wird.
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * @[In] b: absteigend, else aufsteigend
	 */
	public void setDescend(boolean b) {
		descend = b;
	}

	/**
	 * @[Out] true wenn absteigend sortiert wird
	 */
	public boolean isDescend() {
		return descend;
	}

	public void toggleDescend() {
		descend = !descend;
	}

	/**
	 * Eine Methode, die die Objekte vergleicht
	 */
	public int compare(TableRow a, TableRow b) {

		ArrayList<Object> ary1 = a.columns;
		ArrayList<Object> ary2 = b.columns;

		// A row with fewer columns than the index compares as an empty string, and a null cell
		// becomes the text "null".
		String s1 = ary1.size() > columnIndex ? ("" + ary1.get(columnIndex)).toLowerCase() : "";
		String s2 = ary2.size() > columnIndex ? ("" + ary2.get(columnIndex)).toLowerCase() : "";

		if (columnTypes != null) {
			switch (columnTypes[columnIndex]) {
			case 1: // date column
				// A value the default-locale date format cannot parse counts as the epoch.
				Date dt1 = new Date(0l);
				Date dt2 = new Date(0l);
				try {
					dt1 = DateFormat.getDateInstance().parse(s1);
				} catch (ParseException e) {
				}
				try {
					dt2 = DateFormat.getDateInstance().parse(s2);
				} catch (ParseException e) {
				}
				if (descend)
					return -(dt1.compareTo(dt2));
				else
					return (dt1.compareTo(dt2));
			case 2: // numeric columns
			case 3:
				// Allows a decimal comma, so "3,5" parses as 3.5; unparseable text counts as 0.
				s1 = s1.replaceAll(",", ".");
				s2 = s2.replaceAll(",", ".");
				double ds1 = 0d;
				double ds2 = 0d;
				try {
					ds1 = Double.parseDouble(s1);
				} catch (NumberFormatException nfe) {
				}
				try {
					ds2 = Double.parseDouble(s2);
				} catch (NumberFormatException nfe) {
				}
				int result = Double.compare(ds1, ds2);
				return descend ? -result : result;
			// Any other type code compares the lowercase text.
			default:
				break;
			}
		}
		
		if (descend)
			return -(s1.compareTo(s2));
		else
			return (s1.compareTo(s2));
		
	}

	/**
	 * Two comparators are equal when column and direction match; the type array is not compared.
	 */
	public boolean equals(Object o) {
		if (o instanceof TableComparator) {
			TableComparator a = (TableComparator) o;
			return (a.columnIndex == columnIndex && a.descend == descend);
		} else
			return false;
	}

}
