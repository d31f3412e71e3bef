package zenderen.matchcode;

import java.util.ArrayList;

/**
 * Holds one row's cell values in column order. TableComparator reads them by index.
 */
class TableRow {
	ArrayList<Object> columns = new ArrayList<Object>();
	/**
	 * Index of the row before sorting
	 */
	int unsortedRowIndex = -1; 
}
