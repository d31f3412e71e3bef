/*
 * Holds string rows for a Swing JTable, together with header names, column types guessed for
 * sorting, and keyword filtering on one column. Column types are computed on a worker thread
 * shared by all instances and stored in the comparator; sort and addRow wait for that worker
 * before they read them. The first search copies the rows into a backup, and each search removes
 * rows from the live list. An empty search or restoreData brings the backed-up rows back. write
 * and read store and load names and rows in the same order.
 */
package zenderen.controls;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGWorkerThread;

import zenderen.controls.components.JGSwingCmd;

/**
 * Table model with string cells, column sorting and keyword search.
 */
public class PduiBasicTable extends AbstractTableModel {
	/**
	 * The codes combine with bitwise AND. TYPE_NONE (3) leaves the other type unchanged, while
	 * TYPE_NUMBER (1) and TYPE_DATE (2) give 0, so a column mixing numbers and dates becomes
	 * TYPE_STRING. A column holding only blank cells stays TYPE_NONE.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_NONE = 3;

	private ArrayList<String> myColumnNames;
	private ArrayList<String[]> myData;
	/**
	 * Rows saved at the first search; this is the source for restoring the unfiltered rows.
	 */
	private ArrayList<String[]> myTempData;
	private boolean myCellsEditable;
	private BasicTableComparator myTableComparator = new BasicTableComparator();
	/**
	 * Static, so every table queues its type scans on the same worker.
	 */
	private static final JGWorkerThread myWorker = new JGWorkerThread("BasicTable Worker", true, 1);
	/**
	 * Header names without sort markers; stays null until the first sort.
	 */
	private ArrayList<String> myColNamesBackup;
	private boolean myIsSearchWasCalled;

	/**
	 * Layout: column count, each name, row count, then for each row its cell count and its cells;
	 * read expects exactly this order.
	 */
	public synchronized void write(OutputStream out, Charset charset) throws IOException {
		GarviNia.println(out, myColumnNames.size());
		for (int i = 0; i < myColumnNames.size(); i++) {
			GarviNia.writeString(out, myColumnNames.get(i), charset);
		}
		GarviNia.println(out, myData.size());
		for (int r = 0; r < myData.size(); r++) {
			String[] row = myData.get(r);
			GarviNia.println(out, row.length); // each row stores its own column count
			for (int c = 0; c < row.length; c++) {
				GarviNia.writeString(out, row[c], charset);
			}
		}
	}

	/**
	 * Replaces names and rows completely and queues a new type scan, because the old types
	 * describe the previous rows.
	 */
	public synchronized void read(JGInputStream in) throws IOException {
		myColumnNames = new ArrayList<>();
		myData = new ArrayList<>();
		int size = in.readInt();
		for (int i=0; i < size; i++) {
			myColumnNames.add(in.readString());
		}
		size = in.readInt();
		for (int r=0; r < size; r++) {
			int columns = in.readInt();
			String[] row = new String[columns];
			for (int c=0; c < columns; c++) {
				row[c] = in.readString();
			}
			myData.add(row);
		}
		configureTableComparator();
	}

	public PduiBasicTable(String[] columnNames, String[][] data) {
		myCellsEditable = false;	// all cells disabled for editing
		
		myColumnNames = new ArrayList<String>(Arrays.asList(columnNames));
		setTableData(data);
	}
	
	public PduiBasicTable(String[] columnNames, ArrayList<String[]> data) {
		this(columnNames, listToArray(data));
	}

	/**
	 * namen werden auf "<>" gesetzt
	 */
	public PduiBasicTable(int columns, String[][] data) {
		setColumNames(columns);
		setTableData(data);
	}

	/**
	 * namen werden auf "<>" gesetzt
	 */
	public PduiBasicTable(int columns, ArrayList<String[]> data) {
		this(columns, listToArray(data));
	}
	
	/**
	 * Default leere Tabelle
	 */
	public PduiBasicTable() {
		this(new String[0], new String[0][]);
	}

	/**
	 * Drops the search state when the rows are replaced, so the next search backs up the new rows.
	 */
	private void clear() {
		myColNamesBackup = null;
		myIsSearchWasCalled = false;
	}

	private synchronized void setColumNames(int columns) {
		myColumnNames = new ArrayList<String>();
		for (int i=0;i < columns; i++) {
			myColumnNames.add("<>");
		}
		fireTableStructureChanged();
	}

	private void setTableData(String[][] data) {
		myData = new ArrayList<String[]>();
		// The row arrays themselves are stored, so setValueAt writes into the caller's arrays.
		for (int i=0; i < Array.getLength(data); i++) {
			myData.add(data[i]);
		}
		// The scan is only queued here; the comparator keeps its previous types until the worker
		// runs it.
		configureTableComparator();
		clear();
		fireTableDataChanged();
	}

	private void configureTableComparator() {
		// determines the column types in the background
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Locks on the table, as the synchronized methods and addRow's block do, so the
				// scan never overlaps write, read or a row insert.
				synchronized (PduiBasicTable.this) {
					try {
						int[] types = new int[myColumnNames.size()];
						for (int i = 0; i < types.length; i++) {
							types[i] = TYPE_NONE;
						}
						// Iterates over a copy of the row list.
						ArrayList<String[]> data = new ArrayList<String[]>(myData);
						for (String[] columns : data) {
							for (int columnIndex = 0; columnIndex < myColumnNames.size(); columnIndex++) {
								// Under AND a column at TYPE_STRING (0) can no longer change, so
								// its cells are skipped.
								if (types[ columnIndex ] != TYPE_STRING) {
									types[ columnIndex ] &= getDataType(columns[columnIndex]);
								}
							}					
						}
						myTableComparator.setColumnTypes(types);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		myWorker.addPacket(r);
	}

	/**
	 * Date is tried before number, and a comma is read as a decimal point, so "1,5" counts as the
	 * number 1.5. Null or blank cells give TYPE_NONE, so they leave a column's type unchanged.
	 */
	private static int getDataType(String value) {
		if (value == null || value.trim().length() == 0) {
			return TYPE_NONE;
		}
		try {
			DateFormat.getDateInstance().parse(value);
			return TYPE_DATE;
		} catch (ParseException e) {
			try {
				value = value.replaceAll(",", ".");
				Double.parseDouble(value);
				return TYPE_NUMBER;
			} catch (NumberFormatException e1) {
				return TYPE_STRING;
			}
		}
	}

	/**
	 * Converts a ArrayList<String[]> to a String[][]
	 */
    private static String[][] listToArray(ArrayList<String[]> l) {
        String[][] result = new String[l.size()][];
        for (int i=0; i < l.size(); i++) {
        	result[i] = l.get(i);
        }
        return result;
    }

    public void addRow(String[] row) {
    	// A row of the wrong length is refused before any state changes.
    	if (Array.getLength(row) != myColumnNames.size()) {
    		throw new ArrayStoreException();
    	}
    	myWorker.fastWaitTillEmpty(); // wait until the column types are determined
    	synchronized (this) {
    	// This is the comparator's own array, changed in place and then set back; each non-blank
    	// cell narrows its column's type by the same AND rule as the background scan.
    	int[] columnTypes = myTableComparator.getColumnTypes();
		for (int i = 0; i < row.length; i++) {
			columnTypes[i] &= getDataType(row[i]);
		}
		myTableComparator.setColumnTypes(columnTypes);
		myData.add(row);
		fireTableRowsInserted(myData.size()-1, myData.size()-1);
    	}
    }

    public void removeRow(int row) {
    	myData.remove(row);
    	fireTableRowsDeleted(row, row);
    }
    
	public int columnWidth(int column, FontMetrics m) {
		// Returns the pixel width of the widest entry, header included, in the given font metrics.
		int width = m.stringWidth(myColumnNames.get(column));
		for (int i=0; i < myData.size(); i++) {
			width = Math.max(width, m.stringWidth((String)getValueAt(i, column)));
		}
		return width;
	}

	public JTable createJTable(Font font) {
		JTable jtable = new JTable(this);
		if (font != null) {
			jtable.setFont(font);
			jtable.setRowHeight(jtable.getFontMetrics(font).getHeight());
		}
		// Example: a minimum width of 300 with 3 columns adds 100 pixels to each column; the
		// height spacing is always 0.
		Dimension spacing = jtable.getMinimumSize();
		spacing.width = spacing.width / Math.max(1, getColumnCount()); // avoid division by zero without columns
		spacing.height = 0*jtable.getIntercellSpacing().height;
		int totalWidth = 0;
		for (int i=0; i < myColumnNames.size(); i++) {
			int width = columnWidth(i, jtable.getFontMetrics(jtable.getFont()));
			width += spacing.width;
			jtable.getColumnModel().getColumn(i).setPreferredWidth(width);
			// The first column's minimum width is fixed at its preferred width.
			if (i == 0) jtable.getColumnModel().getColumn(i).setMinWidth(width);
			totalWidth += width;
		}
		// totalWidth already holds one spacing per column, so the viewport gets a second one. Text
		// widths 50, 60 and 70 with spacing 100 give preferred widths 150, 160 and 170, totalWidth
		// 480, and a viewport 780 wide and one row height per row high.
		jtable.setPreferredScrollableViewportSize(new Dimension(totalWidth+spacing.width*jtable.getColumnCount(), jtable.getRowCount()*(jtable.getRowHeight()+spacing.height)));
		totalWidth += spacing.width * jtable.getColumnCount();
		int myHeight = jtable.getRowHeight()+spacing.height;
		// The header gets the viewport's width and the height of one row.
		jtable = setTableHeaderSize( jtable, totalWidth, myHeight);

		return jtable;
	}

	@Override
	public int getRowCount() {
		return myData.size();
	}

	@Override
	public int getColumnCount() {
		return myColumnNames.size();
	}

	@Override
	public String getValueAt(int row, int column) {
		return ((String[])myData.get(row)) [column];
	}

	@Override
	public String getColumnName(int column) {
		return (String) myColumnNames.get(column);
	}
	
	private JTable setTableHeaderSize(JTable jtable, int width, int height) {
		jtable.getTableHeader().setPreferredSize(new Dimension(width, height));
		return jtable;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		// Uses the class of the cell in row 0, so at least one row with a non-null cell there is
		// needed.
		return getValueAt(0, c).getClass();
	}

	private synchronized void setColumnName(int column, Object name) {
		myColumnNames.set(column, ""+name);
		fireTableStructureChanged();
	}

	public void setCellsEditable(boolean flag) {
		this.myCellsEditable = flag;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return myCellsEditable;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		String[] r = (String[])myData.get(row);
		r[column] = (String) value;
	}

	/**
	 * Synchrone Methode, die nach der Spalte sortiert.
	 * @param column [0..]
	 */
	public void sort(int column) {
		// An empty table keeps its names and sort state.
		if (myData.size() <= 0) {
			return;
		}
		
		myWorker.fastWaitTillEmpty(); // wait until the column types are determined

		System.out.println("Sorting: " + myTableComparator.getColumnTypes()[column]);

		// The first sort saves the plain names, so the " +" and " -" markers are always appended
		// to the original name and never stack.
		if (myColNamesBackup == null) {
			// first time
			myColNamesBackup = new ArrayList<String>(myColumnNames);
		}
		int oldColumnIndex = myTableComparator.getColumnIndex();
		// Example: the comparator starts at column 0, ascending. A first sort(0) therefore toggles
		// to descending and shows " -". A first sort(2) restores column 0's name and shows " +" on
		// column 2.
		if (column != oldColumnIndex) {
			// new column 
			setColumnName(oldColumnIndex, myColNamesBackup.get(oldColumnIndex)); // change old name
			myTableComparator.setColumnIndex(column);
			myTableComparator.setDescend(false);
		} else {
			// sort old column
			myTableComparator.toggleDescend();
		}
		setColumnName(column, myColNamesBackup.get(column) + (myTableComparator.isDescend()? " -" : " +"));
		// Sorts the live rows; during a search these are the filtered rows, not the backup.
		Collections.sort(myData, myTableComparator);
	}

	public void search(String searchStr, int columnIndex) {
		searchStr = searchStr.trim();

		// Filters synchronously; only afterwards is the change event sent through JGSwingCmd.
		searching(searchStr, columnIndex);
		new JGSwingCmd() {
			@Override
			public void run() {
				fireTableDataChanged();
			}
		}.go();
	}

	public void resetSearch() {
		// An empty search string restores the backed-up rows, but only if a search has run before.
		search("", 0);
	}

	/**
	 * synchrone methode starten zum suchen
	 * @param searchStr
	 * @param colIndex
	 */
	private void searching(String searchStr, int colIndex) {
		// reset search
		if (myIsSearchWasCalled && searchStr.length() == 0) {
			// The flag stays set, so the next search reuses this backup instead of taking a new
			// one.
			myData = new ArrayList<String[]>(myTempData);
			return;
		}
		// ignore empty search String
		if (searchStr.length() == 0) {
			return;
		}
		// backup
		if (!myIsSearchWasCalled) {
			// Only the first search saves the rows. Later searches filter the already reduced
			// list, so two searches in a row keep only the rows that match both.
			myTempData = new ArrayList<String[]>(myData);
		}
		myIsSearchWasCalled = true;

		// Keywords are split on single spaces and all of them must match; two spaces in a row give
		// an empty keyword, which every cell contains.
		String[] keywords = searchStr.toLowerCase().split(" ");
		boolean[] keepRow = new boolean[getRowCount()];
		for(int index = 0; index < getRowCount(); index++) {
			String colData = (String)getValueAt(index, colIndex);
			colData = colData.toLowerCase();
			boolean rowOk = true;
			for (String keyword : keywords) {
				// Example: "ab*c" becomes \Qab\E.*\Qc\E, and matches() needs the whole cell to
				// fit, so it accepts "abxc" but not "xabxc"; a keyword without '*' may occur
				// anywhere in the cell.
				if (keyword.contains("*")) {
					// '*' is a wildcard, everything else matches literally
					rowOk = colData.matches(Pattern.quote(keyword).replace("*", "\\E.*\\Q")) && rowOk;
				} else {
					rowOk = colData.contains(keyword) && rowOk;
				}
			}
			keepRow[index] = rowOk;
		}
		sortSearchTable(keepRow);
	}

	/**
	 * Removes the rows that are not marked to keep.
	 * @param keepRow
	 */
	private void sortSearchTable(boolean[] keepRow) {
		// ctr shifts the index by the rows already removed
		int ctr = 0;
    	for (int i = 0; i < keepRow.length; i++) {
    		if (! keepRow[i]) {
    			// Example: keepRow [true, false, false, true] removes index 1 twice, because after
    			// the first removal the third row moves to index 1.
    			myData.remove(i-ctr++);
    		}
    	}
	}

	/**
	 * Restores the rows saved at the first search and clears the flag, so the next search takes a
	 * new backup; without a backup it does nothing.
	 */
	public void restoreData() {
		if (myTempData != null) {
				this.myData = new ArrayList<>(this.myTempData);
				this.myIsSearchWasCalled = false;
		}
	}
	
}
