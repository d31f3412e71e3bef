/*
 * Holds string rows for a Swing JTable and lets callers reorder and filter those rows in place.
 * Each row is a String array kept in myData, and the JTable reads it through the TableModel
 * methods. sort rearranges myData and marks the sorted column's header with " +" or " -". The
 * plain header names come from a backup taken on the first sort. search narrows myData to matching
 * rows after saving the full list once in myTempData, and restoreData or an empty search brings
 * that list back.
 */
package zenderen.controls.swingextensions;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EnhancedTableModel extends AbstractTableModel { 
    
    private ArrayList<String> myColumnNames;
    private ArrayList<String[]> myData;
    /**
     * Copy of the row list taken on the first search; only the list is copied, so it shares its
     * row arrays with myData.
     */
    private ArrayList<String[]> myTempData;
    private boolean myCellsEditable;
    private int[] myIndex;                  // Holds mapping of virtual to real row nbr
    private boolean[] myIsSortAscending;          // Keeps track of my sort state per column
    private int myCurrentSortColumn;        // Keeps track of which col was last sorted
    private boolean myIsSortWasCalled;     // flag if sort was ever called
    private ArrayList<String> myColNamesBackup;   // keep original col names for adding -/+ when sorting
    
    private boolean myIsSearchWasCalled;   // flag if search was ever called
    
    /**
     * Clears the sort and search flags and marks every column to sort ascending on its next sort;
     * it must run after myColumnNames is filled because the flag array is sized from
     * getColumnCount.
     */
    private void clear() {
        myIsSortWasCalled = false;
        myIsSearchWasCalled = false;
        myCurrentSortColumn = -1;
        myIsSortAscending = new boolean[this.getColumnCount()];
        for (int index = 0; index < this.getColumnCount(); index++) {
            myIsSortAscending[index] = true;
        }
    }
    
    // constructors        
    
    public EnhancedTableModel(String[] columnNames, String[][] data) {
        super();
        myCellsEditable = false;
        myColumnNames = new ArrayList<String>();
        for (int i = 0; i < Array.getLength(columnNames); i++)
            myColumnNames.add(columnNames[i]);
        myData = new ArrayList<String[]>();
        // Row arrays are stored as given, so later changes the caller makes to those arrays show
        // in the table.
        for (int i = 0; i < Array.getLength(data); i++)
            myData.add(data[i]);
        clear();
    }
    
    public EnhancedTableModel(String[] columnNames, ArrayList<String[]> data) {
        this(columnNames,listToArray(data));
    }
    
    /**
     * Gives every column the title "<>"; myCellsEditable keeps its default of false.
     */
    public EnhancedTableModel(int columns, String[][] data) {
        super();
        myColumnNames = new ArrayList<String>();
        for (int i = 0; i < columns; i++)
            myColumnNames.add("<>");
        myData = new ArrayList<String[]>();
        for (int i = 0; i < Array.getLength(data); i++)
            myData.add(data[i]);
        clear();
    }
    
    public EnhancedTableModel(int columns, ArrayList<String[]> data) {
        this(columns,listToArray(data));
    }
    
    /**
     * An empty model has zero columns and zero rows, so clear allocates a zero-length sort-flag
     * array.
     */
    public EnhancedTableModel() {
        this(new String[0],new String[0][]);
    }
    
    private static String[][] listToArray(ArrayList<String[]> l) {
        String[][] result = new String[l.size()][];
        for (int i = 0; i < l.size(); i++)
            result[i] = l.get(i);
        return result;
    }
    
    // Row handling
    
    public void addRow(String[] row) {
        // A row must have exactly one cell per column; for example, a 2-element row on a 3-column
        // model throws ArrayStoreException.
        if (Array.getLength(row) != myColumnNames.size())
            throw new ArrayStoreException();
        myData.add(row);
        // The new row is always the last one, so listeners are told about that single index.
        fireTableRowsInserted(myData.size()-1,myData.size()-1);
    }
    
    public void removeRow(int row) {
        // Removing a row shifts every later row up by one index.
        myData.remove(row);
        fireTableRowsDeleted(row,row);
    }
    
    // Widget
    
    public int columnWidth(int column, FontMetrics m) {
        // Result is the pixel width of the widest text in the column, header included, measured
        // with the given metrics across every row.
        int width = m.stringWidth(myColumnNames.get(column));
        for (int i = 0; i < myData.size(); i++)
            width = Math.max(width,m.stringWidth((String) getValueAt(i,column)));
        return width;
    }
    
    /**
     * Builds a JTable on this model and sizes each column to its widest text plus an equal share
     * of the table's minimum width.
     */
    public JTable createJTable() {
        JTable jtable = new JTable(this);
        Dimension spacing = jtable.getMinimumSize();
        // Math.max keeps the division valid when the model has no columns.
        spacing.width /= Math.max(1,this.getColumnCount());
        // Multiplying by zero makes the height spacing 0, so the heights below use the plain row
        // height.
        spacing.height = 0*jtable.getIntercellSpacing().height;
        int totalWidth = 0;
        for (int i = 0; i < myColumnNames.size(); i++) {
            int width = columnWidth(i,jtable.getFontMetrics(jtable.getFont()));
            width += spacing.width;
            jtable.getColumnModel().getColumn(i).setPreferredWidth(width);
            totalWidth += width;
        }
        // Viewport width adds the per-column spacing once more on top of the summed widths, and
        // the height is row count times row height.
        jtable.setPreferredScrollableViewportSize(new Dimension(totalWidth + spacing.width * jtable.getColumnCount(),
                                                                jtable.getRowCount() * (jtable.getRowHeight() + spacing.height)));
                                                                
        int width = totalWidth + spacing.width * jtable.getColumnCount();
        int height = jtable.getRowHeight() + spacing.height;
        // The header's preferred height is set to one row height.
        jtable = setTableHeaderSize(jtable, width, height);
        
        return jtable;
    }
    
    // TableModel interface
    
    @Override
    public int getRowCount() {
        return myData.size();
    }
    
    @Override
    public int getColumnCount() {
        return myColumnNames.size();
    }
    
    public Object getRowData(int row) {
        return (String[]) myData.get(row);
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        return myData.get(row)[column];
    }
    
    @Override
    public String getColumnName(int column) {
        return myColumnNames.get(column);
    }
    
    private JTable setTableHeaderSize(JTable jtable, int width, int height) {
        jtable.getTableHeader().setPreferredSize(new Dimension(width, height));
        return jtable;
    }
    
    @Override
    public Class<?> getColumnClass(int c) {
        // Cells are read from String arrays, so a non-null first value yields String.class, and an
        // empty table or null first cell also yields String.class.
        Object value = getRowCount() > 0 ? getValueAt(0, c) : null;
        return value != null ? value.getClass() : String.class;
    }

    /**
     * fireTableStructureChanged makes a listening JTable rebuild its columns so the new header
     * text appears.
     */
    private void setColumnName(int column, String s) {
        myColumnNames.set(column, s);
        fireTableStructureChanged();
    }
    
    // Editing
    
    public void setCellsEditable(boolean flag) {
        myCellsEditable = flag;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // A single flag covers every cell; row and column are not consulted.
        return myCellsEditable;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Writes straight into the stored row array, so myTempData, which shares the arrays, sees
        // the change too; the value must be a String or the cast fails.
        String[] r = myData.get(row);
        r[column] = (String) value;
    }
    
    // sorting
    // repeated calls on a column alternate:
    // sort ascending and add a + to the col name,
    // then reverse the rows and add a - to the col name

    public void sort(int column) {
        // An empty table is left untouched, headers included.
        if (myData.size() <= 0) {
            return;
        }
        // The plain names are copied only once, before any suffix exists, so later calls can
        // always restore an unmarked header.
        if (!myIsSortWasCalled) {
            myColNamesBackup = new ArrayList<String>(myColumnNames);
        }
        myIsSortWasCalled = true;
        // if user clicked on new column other then the last time
        // remove the + - signs from the old column
        if (myCurrentSortColumn != column && myCurrentSortColumn >= 0) {
            String s = myColNamesBackup.get(myCurrentSortColumn);
            setColumnName(myCurrentSortColumn, s);
        }
        // sort
        if (myIsSortAscending[column]) {
            // The column's flag flips on every call: the first call sorts ascending and clears the
            // flag, and the next call reverses and sets it again. Clicking one column three times
            // therefore gives " +", " -", " +".
            ascendSort(column);
        } else {
            descendSort(column);
        }
        // set the last sorted column
        myCurrentSortColumn = column;
    }

    /**
     * Sets the flag back so the next call on this column sorts ascending, and marks the header "
     * -".
     */
    private void descendSort(int column) {
        myIsSortAscending[column] = true;
        // set column names
        String s = myColNamesBackup.get(column);
        setColumnName(column, s + " -");
        // check for variance
        if (!checkVarianceInData(column)) {
            return;
        }
        // reverse myData  
        ArrayList<String[]> tmpData = new ArrayList<String[]>();
        // Reverses the current row order rather than comparing values again.
        for (int i = myData.size() - 1; i >= 0; i--) {
            tmpData.add(myData.get(i));
        }
        // assign
        myData = new ArrayList<String[]>(tmpData);
    }

    /**
     * Orders rows through myIndex: each position i is compared against every later position j, and
     * swaps happen in myIndex only; sortData then rebuilds myData in that order.
     */
    private void ascendSort(int column) {
        myIsSortAscending[column] = false;
        // set the header columns 
        String s = myColNamesBackup.get(column);
        setColumnName(column, s + " +");
        // get type
        Class<?> type = getColumnClass(column);
        int rows = getRowCount();
        myIndex = new int[rows];
        for (int i = 0; i < rows; i++) {
            myIndex[i] = i;
        }
        // Sort but watch for null values
        // Sort steps thru whole table, but moves row using myIndex
        for (int i = 0; i < rows - 1; i++) {
            // value at i
            Object o1 = getValueAt(myIndex[i], column);

            // A null at position i is never compared and stays where it is.
            if (o1 != null) {
                // row-by-row starting at top
                for (int j = i + 1; j < rows; j++) {
                    Object o2 = getValueAt(myIndex[j], column);
                    // A later null is swapped into position i, moving nulls toward the top, and
                    // the scan for this i stops.
                    if (o2 == null) {
                        swap(i, j);
                        break;
                    } else if (type.getSuperclass() == java.lang.Number.class) {
                        Number n1 = (Number) getValueAt(myIndex[i], column);
                        double d1 = n1.doubleValue();
                        Number n2 = (Number) getValueAt(myIndex[j], column);
                        double d2 = n2.doubleValue();
                        swap(i, j);
                    } else if (type == java.util.Date.class) {
                        Date d1 = (Date) getValueAt(myIndex[i], column);
                        long n1 = d1.getTime();
                        Date d2 = (Date) getValueAt(myIndex[j], column);
                        long n2 = d2.getTime();
                        if (n1 > n2) {
                            swap(i, j);
                        }
                    } else if (type == String.class) {
                        // Both values are read again on each pass, so after a swap the new value
                        // at i is checked against the remaining rows. compareTo orders by
                        // character code, so "B" precedes "a"; "pear" against "apple" is positive,
                        // and the two rows swap.
                        String s1 = (String) getValueAt(myIndex[i], column);
                        String s2 = (String) getValueAt(myIndex[j], column);
                        int result = s1.compareTo(s2);
                        if (result > 0) {
                            swap(i, j);
                        }
                    } else if (type == Boolean.class) {
                        Boolean bool1 = (Boolean) getValueAt(myIndex[i], column);
                        boolean b1 = bool1.booleanValue();
                        Boolean bool2 = (Boolean) getValueAt(myIndex[j], column);
                        boolean b2 = bool2.booleanValue();
                        if (b1 && !b2) {
                            swap(i, j);
                        }
                    } else { // Default sort by string value
                        Object v1 = getValueAt(myIndex[i], column);
                        String s1 = v1.toString();
                        Object v2 = getValueAt(myIndex[j], column);
                        String s2 = v2.toString();
                        int result = s1.compareTo(s2);
                        if (result > 0) {
                            swap(i, j);
                        }
                    }
                }
            }
        }
        // Nothing in myData moves until this call.
        sortData();
    }

    /**
     * Swaps two entries of the index array; the row data itself is not touched.
     */
    private void swap(int i, int j) {
        int temp = myIndex[i];
        myIndex[i] = myIndex[j];
        myIndex[j] = temp;
    }

    /**
     * myIndex[k] names the old row that goes to position k; for example, {2,0,1} puts old row 2
     * first.
     */
    private void sortData() {
        ArrayList<String[]> tmpData = new ArrayList<String[]>();
        for (int i = 0; i < myIndex.length; i++) {
            tmpData.add(myData.get(myIndex[i]));
        }
        // assign
        myData = new ArrayList<String[]>(tmpData);
    }

    // search
    
    public void search(String searchStr, int columnIndex) {
        // remove blanks
        searchStr = searchStr.trim();
        // search
        searching(searchStr, columnIndex);
        // refresh JTable
        this.fireTableDataChanged();
    }
    // searching

    private void searching(String searchStr, int colIndex) {
        // if empty, assign original data
        if (myIsSearchWasCalled && searchStr.length() == 0) {
            // An empty pattern after an earlier search restores the full saved list; search still
            // fires the data-change event.
            myData = new ArrayList<String[]>(myTempData);
            return;
        } else if (searchStr.length() == 0) {
            // An empty pattern before any search leaves the rows unchanged.
            return;
        }
        // else search
        if (!myIsSearchWasCalled) {
            // The full list is saved only on the first search, so each later search filters the
            // rows already left by the previous one.
            myTempData = new ArrayList<String[]>(myData);
        }
        myIsSearchWasCalled = true;
        // determine if search string is begins or ends with, or exact search
        char firstChar = searchStr.charAt(0);
        char lastChar = searchStr.charAt(searchStr.length() - 1);
        // A leading * matches values ending with the rest, and a trailing * matches values
        // starting with it. With both, the leading one wins and only that * is cut. For example,
        // "*son" and "Ja*" both keep "Jackson", while "Jackson" needs an exact match.
        boolean searchFromEnd = firstChar == '*';
        boolean searchFromFront = lastChar == '*';

        boolean[] keepRow = new boolean[getRowCount()];
        for (int i = 0; i < getRowCount(); i++) {
            keepRow[i] = true;
        }
        // cut the * off, since it serves as the flag to begins or ends search
        if (searchFromEnd) {
            searchStr = searchStr.substring(1);
        } else if (searchFromFront) {
            searchStr = searchStr.substring(0, searchStr.length() - 1);
        }
        for (int index = 0; index < getRowCount(); index++) {
            // Cell text is trimmed before comparing, so surrounding blanks do not block a match.
            String colData = (String) getValueAt(index, colIndex);
            colData = colData.trim();
            if (searchFromEnd) {
                if (!colData.endsWith(searchStr)) {
                    keepRow[index] = false;
                }
            } else if (searchFromFront) {
                if (!colData.startsWith(searchStr)) {
                    keepRow[index] = false;
                }
            } else if (colData.compareTo(searchStr) != 0) {
                keepRow[index] = false;
            }
        }

        // Filtering works on myData directly; getRowCount shrinks with it.
        sortSearchTable(keepRow);
    }

    /**
     * ctr counts rows already removed, so index i - ctr still points at original row i; with
     * keepRow {false,true,false} it removes index 0, then index 2-1=1.
     */
    private void sortSearchTable(boolean[] keepRow) {
        int ctr = 0;
        for (int i = 0; i < keepRow.length; i++) {
            if (!keepRow[i]) {
                myData.remove(i - (ctr++));
            }
        }
    }

    /**
     * Returns true as soon as two neighbouring rows differ in the column, and false when all are
     * equal or there are fewer than two rows.
     */
    private boolean checkVarianceInData(int column) {
        for (int row = 0; row < getRowCount() - 1; row++) {
            if (!getValueAt(row, column).equals(getValueAt(row + 1, column))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Before the first search this does nothing. Otherwise it brings back the saved list and
     * clears the search flag, so the next search saves a fresh copy.
     */
    public void restoreData() {
        if (myTempData != null) {
            myData = new ArrayList<String[]>(myTempData);
            myIsSearchWasCalled = false;
            fireTableDataChanged();
        }
    }

}
