/*
 * Orders table rows by the cell in one chosen column, ascending unless the descend flag is set.
 * PduiBasicTable fills in the column type array and changes the column and the flag when it sorts.
 * While the type array is null, and for columns typed as string or none, cells are compared as
 * lower case strings.
 */
package zenderen.controls;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

class BasicTableComparator implements Comparator<String[]> {

	private int columnIndex = 0;
	private boolean descend = false;
	private int[] columnTypes = null;

	public void setColumnTypes(int[] columnTypes) {
		this.columnTypes = columnTypes;
	}
	public int[] getColumnTypes() {
		return columnTypes;
	}

	public void setColumnIndex(int index) {
		columnIndex = index;
	}
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setDescend(boolean flag) {
		descend = flag;
	}

	public boolean isDescend() {
		return descend;
	}

	public void toggleDescend() {
		descend = ! descend;
	}

	/**
	 * Compares the rows by the current column: as number or date if the
	 * column type says so, otherwise as lower case string.
	 */
	@Override
	public int compare(String[] row1, String[] row2) {
		// Example: in a number column "10" sorts after "9" because 10.0 > 9.0, whereas the string
		// comparison would put "10" first.
		String s1 = row1[columnIndex].toLowerCase();
		String s2 = row2[columnIndex].toLowerCase();
		if (columnTypes != null) {
			switch (columnTypes[columnIndex]) {
			case PduiBasicTable.TYPE_NUMBER:
				s1 = s1.replaceAll(",", ".");
				s2 = s2.replaceAll(",", ".");
				double double1 = 0;
				double double2 = 0;
				try {
					double1 = Double.parseDouble(s1);
				} catch (NumberFormatException e) { } // unparsable values count as 0
				try {
					double2 = Double.parseDouble(s2);
				} catch (NumberFormatException e) { } // unparsable values count as 0
				int result = Double.compare(double1, double2);
				return descend ? -result : result;
			case PduiBasicTable.TYPE_DATE:
				// Unparsable dates keep the epoch value from new Date(0L), so they all sort
				// together at that point.
				Date date1 = new Date(0L);
				Date date2 = new Date(0L);
				try {
					date1 = DateFormat.getDateInstance().parse(s1);
				} catch (ParseException e) { }
				try {
					date2 = DateFormat.getDateInstance().parse(s2);
				} catch (ParseException e) { }
				return descend ? -date1.compareTo(date2) : date1.compareTo(date2);
			}
		}

		// compare as String
		return descend ? -s1.compareTo(s2) : s1.compareTo(s2);
	}
}
