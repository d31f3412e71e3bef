package zenderen.controls.swingextensions;

import java.util.ArrayList;

/**
 * Link between a table and its row store. Rows travel as lists of cell strings, and the boolean
 * results report success.
 */
public interface JGTableConnector {
	
	public ArrayList<String> getColumnNames(); //Return a list of column names
	
	public ArrayList<ArrayList<String>> fetchRows();
		//Returns a list where each item holds the whole row
	public boolean deleteRow(ArrayList<String> rowValues);
		//boolean, whether success
	public boolean addRow(ArrayList<String> rowValues);
		//Add the rowValues to the table
	public boolean updateRow(ArrayList<String> oldRow, ArrayList<String> newRow);
		//Replaces oldRow with newRow
	
}
