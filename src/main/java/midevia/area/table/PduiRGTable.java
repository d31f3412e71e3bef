/*
 * Lays out, edits and prints a report table made of four stacked row sections (header, labels,
 * data, footer), whose data rows live in a document-wide list of row tupels rather than in the
 * table itself. The table only keeps a half-open index range into
 * getDocument().getTableRowTupels(): setData appends an entry for each "Row" address and fills the
 * newest entry with field values. formatData measures header, labels, each data row and footer
 * against the available height. When something does not fit, it has the top-level parent create a
 * new page and hands the table there the remaining range, a header or footer start row, and the
 * clipped remainder of a split row. draw repeats the same per-row loop to render the page. Every
 * geometry edit recomputes the section y offsets in header, labels, data, footer order, because
 * each offset is the sum of the full heights above it.
 */
package midevia.area.table;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import midevia.PduiRGButtonPanel;
import midevia.PduiRGConstants;
import midevia.PduiRGDataTupel;
import midevia.PduiRGExportTable;
import midevia.PduiRGFunctions;
import midevia.PduiRGRectangleProperties;
import midevia.XYLayout;
import midevia.area.PduiRGArea;
import midevia.area.PduiRGAreaProperties;
import midevia.area.PduiRGBarcode;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGImage;
import midevia.area.PduiRGPage;
import midevia.area.PduiRGText;
import midevia.pdf.PduiRGGraphics;

/**
 * PduiRGTable is the table object which, unlike other PduiRGAreas, does not contain a single
 * data tupel but all data tupels which shall be printed within the table.
 */
@SuppressWarnings("serial")
public class PduiRGTable extends PduiRGArea implements Cloneable {
    /**
     * Frame styling values, initialised in the constructor to a 0.5 line width, unfilled, black
     * line and white fill, and copied by clone.
     */
    private double myLineWidth;
    private boolean myIsFilled;
    private Color myLineColor;
    private Color myFillColor;
    
    /**
     * The four row sections, stacked top to bottom as header, labels, data, footer; each section's
     * y offset is kept equal to the full heights of the sections above it.
     */
    private PduiRGTableRow myHeaderColumns;
	private PduiRGTableRow myLabelColumns;
	/**
	 * The data section serves as a template: formatData, draw and toString clone it and fill the
	 * clone once per row tupel, so the designed cells keep their own content.
	 */
	private PduiRGTableRow myDataColumns;
	private PduiRGTableRow myFooterColumns;
	/**
	 * Controls whether the header is formatted and printed on this page; passDataTupels clears it
	 * for continuation tables, and formatData sets it again on a table that must continue a header
	 * split across pages.
	 */
	private boolean myIsTablesFirstPage;
	/**
	 * Controls whether the footer is printed on this page; formatData clears it when data rows or
	 * the whole footer move on to a following page.
	 */
	private boolean myIsTablesLastPage;
	
	/**
	 * Default cell settings such as font and colour, used when cells are added and edited in the
	 * property dialogs.
	 */
	private PduiRGTableDefaults myTableDefaults;
	/**
	 * Running height consumed while formatData lays out header, labels, data rows and footer;
	 * reset to zero at the start of each formatData call.
	 */
	private double myFitHeight;
	/**
	 * Rows handed in through passTableRow; they receive page numbers in setPageNumber and are
	 * consulted by isPrintNeeded.
	 */
	private ArrayList<PduiRGTableRow> myPrintData;
	/**
	 * Half-open range [start, end) into the document's row tupel list that belongs to this table
	 * on this page; for example start 4 and end 7 cover tupels 4, 5 and 6, and equal values mean
	 * no rows.
	 */
	private int myTupelStartIndex;
	private int myTupelEndIndex;
    /**
     * When true, draw moves the footer down so it ends at the bottom of getMaxPossibleRect instead
     * of sitting right under the last data row.
     */
    private boolean myIsDrawFooterBottom;
    
    /**
     * Split line direction constants, horizontal 0 and vertical 1.
     */
    public static final int SPLITLINE_H	= 0;
	public final static int SPLITLINE_V = 1;
	
	/**
	 * Stored as "1" or "0" in the report file; when the footer overflows to a new page, this moves
	 * the last data tupel along with it so the footer is not printed alone.
	 */
	private boolean mySetDataOnLastPage = false;
	
	// Flag for marking an embedded table
	private boolean markEmbeddedTable = true;
	
	/**
	 * Saved by defineTableProperties so that the defaults button in the dialog can open the
	 * defaults editor with the same graphics context.
	 */
	private ActionListener myButtonListener;
	private Graphics2D myGraphics2D;
	
	/**
	 * Remainder of a data row that was clipped on the previous page, or null if there is none;
	 * when set, formatData and draw start one index before the range to print this remainder
	 * first.
	 */
	private PduiRGTableRow.FormatResult myOverflowData = null;
	
	
	/**
	 * Constructor.
	 * @param ID the table object receives an ID (1, 2, 3 ...)
	 * @param x the x position (left upper corner) of the table object
	 * @param y the y position (left upper corner) of the table object
	 * @param parent the parent of the table object (permitted parent objects are all sub-classes of PduiRGArea)
	 */
	public PduiRGTable(int ID, double x, double y, PduiRGArea parent) {
        // The base constructor must run first, because getDocument below resolves the document
        // through the parent.
        super(ID, x, y, parent);
        // Anchoring the range at the current end of the shared list gives a new table an empty
        // range that cannot overlap the tupels of other tables.
        myTupelStartIndex = getDocument().getTableRowTupels().size();
        myTupelEndIndex = myTupelStartIndex;
        myLineWidth		= 0.5;
        myIsFilled		= false;
        myLineColor		= Color.black;
        myFillColor		= Color.white;
        // Until formatData runs, the fit height equals the plain border height of the area.
        myFitHeight		= super.getBorderRect().getHeight();
        myTableDefaults	= new PduiRGTableDefaults();

        // Labels, Data, Header & Footer each hold rows of cells.
        // The number of cells may differ from row to row.
        myLabelColumns	= new PduiRGTableRow(this, "labels");
        // Each section gets this table as its parent and a name that tells the sections apart.
        myDataColumns 	= new PduiRGTableRow(this, "datafields");
        myHeaderColumns = new PduiRGTableRow(this, "header");
        myFooterColumns	= new PduiRGTableRow(this, "footer");
        myPrintData		= new ArrayList<PduiRGTableRow>();
		// A table that fits on one page is both the first and the last page, so the header and
		// footer are both printed.
		myIsTablesFirstPage = true;
		myIsTablesLastPage = true;

        myIsDrawFooterBottom = true;
    }
	
	/**
	 * Constructor.
	 * @param ID the table object receives an ID (1, 2, 3 ...)
	 * @param x the x position (left upper corner) of the table object
	 * @param y the y position (left upper corner) of the table object
	 * @param parent the parent of the table object
	 * @param tableDefaults the default settings for the table object (e. g. text font, color)
	 */
	public PduiRGTable(int ID, double x, double y, PduiRGArea parent, PduiRGTableDefaults tableDefaults) {
		// Runs the basic constructor first, which builds fresh defaults and sections; the given
		// defaults then replace them both in the base area and in this table.
		this(ID, x, y, parent);
		super.setTableDefaults(tableDefaults);
		myTableDefaults = tableDefaults;
	}
	
	/**
	 * clone()
	 */
	public Object clone() {
		// The base clone copies fields shallowly, so every mutable part below is cloned again to
		// keep the copy independent of the original.
		PduiRGTable result = (PduiRGTable)super.clone();

		result.myLineWidth				= myLineWidth;
		result.myIsFilled				= myIsFilled;
		result.myLineColor				= myLineColor;
		result.myFillColor				= myFillColor;
		result.myFitHeight				= myFitHeight;

		// Each cloned section is re-parented to the copy; otherwise its cells would still resolve
		// their table and document through the original.
		result.myLabelColumns			= (PduiRGTableRow)myLabelColumns.clone();
		result.myLabelColumns.setParent(result);
		result.myDataColumns			= (PduiRGTableRow)myDataColumns.clone();
		result.myDataColumns.setParent(result);
		result.myHeaderColumns			= (PduiRGTableRow)myHeaderColumns.clone();
		result.myHeaderColumns.setParent(result);
		result.myFooterColumns			= (PduiRGTableRow)myFooterColumns.clone();
		result.myFooterColumns.setParent(result);

		// The defaults are cloned as well, so editing them in the copy leaves the original's
		// defaults unchanged.
		result.myTableDefaults			= (PduiRGTableDefaults)myTableDefaults.clone();

		// Print rows are deep-copied one by one and re-parented, keeping their order.
		result.myPrintData	= new ArrayList<PduiRGTableRow>(myPrintData.size());
		for(int i = 0; i < myPrintData.size(); i++) {
			PduiRGTableRow tr = (PduiRGTableRow)myPrintData.get(i).clone();
			tr.setParent(result);
			result.myPrintData.add(tr);
		}
		// Only the indices are copied, so the original and the copy refer to the same entries in
		// the document's tupel list.
		result.myTupelStartIndex		= myTupelStartIndex;
		result.myTupelEndIndex			= myTupelEndIndex;
		result.myIsTablesFirstPage		= myIsTablesFirstPage;
		result.myIsTablesLastPage		= myIsTablesLastPage;

		result.myIsDrawFooterBottom		= myIsDrawFooterBottom;

		// The overflow remainder is cloned when present, so formatting one table cannot change the
		// other's remainder.
		if(myOverflowData == null) {
			result.myOverflowData		= null;
		}
		else {
			result.myOverflowData		= myOverflowData.clone();
		}
		
		return result;
	}
	
    /**
     * Writes the object to *.rep file.
     */
    public void write(PrintWriter f) {
        // The record order must match readMyValue: marker, base data, defaults, then the label,
        // data, header and footer sections, then "rowend", which makes the reader adopt the
        // sections, then the option and the end marker. Any exception is printed and swallowed, so
        // the writer can be left with an incomplete record.
        try {
			writeValue(f, "areatable", null);
			super.writeData(f);
			
			myTableDefaults.write(f);
			myLabelColumns.write(f);
			myDataColumns.write(f);
			myHeaderColumns.write(f);
			myFooterColumns.write(f);
			
			writeValue(f, "rowend", "");
			writeValue(f, "setDataOnLastPage", mySetDataOnLastPage ? "1" : "0");
	        writeValue(f, "end", null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads data from the *.rep file into the object.
     */
    public void read(BufferedReader f) {
        // A null reader is ignored; otherwise parsing is left to the base class, which feeds
        // values back through readMyValue.
        if(f != null) {
            super.read(f);
        }
    }
    
    /**
     * Debug.
     */
    public void printStrings() {
    	super.printStrings();
		
		myHeaderColumns.printStrings();
		myLabelColumns.printStrings();
		myDataColumns.printStrings();
		myFooterColumns.printStrings();
	}
    
    /**
     * Reads information about the object.
     */
	public void readMyValue(String address, String value) {
		// At "<rowend>" all sections have been read as child areas; child IDs 0 to 3 map to
		// labels, data, header and footer, the same order write uses.
		if(address.equals("<rowend>")) {
			PduiRGArea area = super.getChildByID(0);
			if(area != null) {
				// A missing child leaves the section built by the constructor in place; a found
				// one is cloned and re-parented to this table.
				myLabelColumns = (PduiRGTableRow)area.clone();
				myLabelColumns.setParent(this);
			}
			area = super.getChildByID(1);
			if(area != null) {
				myDataColumns = (PduiRGTableRow)area.clone();
				myDataColumns.setParent(this);
			}
			area = super.getChildByID(2);
			if(area != null) {
				myHeaderColumns = (PduiRGTableRow)area.clone();
				myHeaderColumns.setParent(this);
			}
			area = super.getChildByID(3);
			if(area != null) {
				myFooterColumns = (PduiRGTableRow)area.clone();
				myFooterColumns.setParent(this);
			}
			// The children are removed after being copied into the section fields, so the sections
			// do not also remain as ordinary child areas.
			super.removeAllChildren();
		}
		else if(address.equals("<setDataOnLastPage>")) {
			// Any value other than "1", including null, turns the option off.
			mySetDataOnLastPage = "1".equals(value);
		}
		// Every address, "<rowend>" included, is also offered to the defaults so they can pick up
		// their own settings.
		myTableDefaults.readMyValue(address, value);
    }

	/**
	 * Set data in the appropriate table cell.
	 * @param address the data address
	 * @param content the data content
	 */
	public void setTableData(String address, String content) {
		// Split addresses
		String addressPart1 = new String(address);
		// The address part before the first dot is compared with the table address; "T1.Price"
		// gives "T1", and an address without a dot is compared whole.
		for(int i = 0; i < address.length(); i++) {
		    if(address.charAt(i) == '.') {
		        addressPart1 = new String(address.substring(0, i));
		    	break;
		    }
		}
		// Data addressed to another table is ignored here.
		if(super.getAddress().equals(addressPart1)) setData(address, content);
	}

	/**
	 * Clears the designed content of all four sections and releases this table's tupels from the
	 * shared list.
	 */
	public void clearData()	{
	    myLabelColumns.clearData();
	    myDataColumns.clearData();
		myHeaderColumns.clearData();
		myFooterColumns.clearData();
		ArrayList<PduiRGTableRowTupels> tableRowTupels = getDocument().getTableRowTupels();
		// The released entries are set to null rather than removed, so the indices held by other
		// tables stay valid; every reader of the list skips or tolerates null entries.
		for(int i = myTupelStartIndex; i < myTupelEndIndex; i++) {
			tableRowTupels.remove(i);
			tableRowTupels.add(i, null);
		}
		// After clearing, the range becomes empty and is anchored at the end of the list, ready
		// for new rows.
		myTupelStartIndex = tableRowTupels.size();
		myTupelEndIndex = myTupelStartIndex;
	}
	
	/**
	 * Routes one value addressed as "table.field", or "table.Row" to start a new data row.
	 */
	public void setData(String address, String content)	{
	    // Split addresses
	    String addressPart1;
	    String addressPart2;
        // The split happens at the first dot only: "T1.A.B" gives the table part "T1" and the
        // field part "A.B".
        int firstPoint = address.indexOf(".");
	    if(firstPoint != -1) {
    		addressPart1 = address.substring(0, firstPoint);
    		addressPart2 = address.substring(firstPoint + 1);
	    }
	    else {
	        addressPart1 = address;
	        addressPart2 = "";
	    }

		// Set data
	    if(super.getAddress().equals(addressPart1)) {
			// A "Row" address creates a new empty tupel; the loop over data pages decides how many
			// are created and whether this table may create them at all.
			if(addressPart2.equals("Row")) {
				int lastReportID = -1;
				Vector<PduiRGPage> dataPages = getDocument().getDataPages();
				for(int i = 0; i < dataPages.size(); i++) {
					PduiRGPage page = dataPages.get(i);
					int pageChildrenCount = page.getNumberOfChildren();
					int pageActiveLabelID = page.getActiveLabelID();
					// The second argument is integer arithmetic; for example 12 children with
					// active label 3 give 12 * 2 / 3 = 8.
					PduiRGArea area = page.getChildAreaByAddress(getAddress(), pageChildrenCount * (pageActiveLabelID - 1) / pageActiveLabelID);
					// A top-level table only creates tupels for the first page of each report
					// on which it is this table
					boolean createDataTupels = !getAddress().equals(getToplevelTableAddress());
					if(!createDataTupels && area != null) {
						// For a top-level table only the first page of each new, higher report ID
						// counts, and a tupel is created only if the table found on that page is
						// this instance.
						if(lastReportID < page.getReportID()) {
							lastReportID = page.getReportID();
							createDataTupels = (area == this);
						}
					}
					
					if(createDataTupels) {
						PduiRGTableRowTupels trt = new PduiRGTableRowTupels();
						// With an empty range the start is moved to the end of the list, so the
						// tupels added from now on form one contiguous run.
						if(myTupelEndIndex == myTupelStartIndex) {
							myTupelStartIndex = ((PduiRGDocument)getToplevelParent()).getTableRowTupels().size();
							myTupelEndIndex = myTupelStartIndex;
						}
						((PduiRGDocument)getToplevelParent()).getTableRowTupels().add(trt);
						myTupelEndIndex++;
					}
				}
			}
			else if(!addressPart2.equals("")) {
			    // A field value is stored only in the newest tupel (end - 1), and only when the
			    // data section knows the field as an address or attribute and at least one "Row"
			    // was opened; values sent before any "Row" are not stored in a tupel.
			    if((myDataColumns.isMyAddress(addressPart2) || myDataColumns.isMyAttribute(addressPart2)) && myTupelEndIndex - myTupelStartIndex > 0) {
			        ArrayList<PduiRGTableRowTupels> rowTupels = getDocument().getTableRowTupels();
					rowTupels.get(myTupelEndIndex - 1).addTupel(addressPart2, content);
			    }
			    // Label, header and footer keep just one value per field, so a value set later
			    // overwrites an earlier one.
			    myLabelColumns.setData(addressPart2, content);
			    myHeaderColumns.setData(addressPart2, content);
			    myFooterColumns.setData(addressPart2, content);
			}
		}
	}
	
	/**
	 * Gives the table with the same address on another page the same tupel range and first-page
	 * flag; the last-page flag and the overflow remainder are not passed on.
	 */
	public void transferTableRowTupels(PduiRGPage page) {
	    // Get the table with the same address on the page "page"
	    // and pass the tupel positions on to it
		PduiRGTable otherTable = (PduiRGTable)page.getChildAreaByAddress(getAddress());
		if(otherTable != null) {
			otherTable.myTupelStartIndex = myTupelStartIndex;
			otherTable.myTupelEndIndex = myTupelEndIndex;
			otherTable.myIsTablesFirstPage = myIsTablesFirstPage;
		}
		// The base class then continues the transfer for the remaining areas.
		super.transferTableRowTupels(page);
	}
	
	public PduiRGArea markCell(double x, double y, Graphics2D g) {
        return markCell(x, y, g, true);
    }
    
    /**
     * The hit test includes the edges of the border; sections are asked in the order labels, data,
     * header, footer, and the first cell found wins, or null when nothing is hit.
     */
    public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
        Rectangle2D.Double r = getBorderRect();
        if(r.x <= x && r.x + r.width >= x) {
            if(r.y <= y && r.y + r.height >= y) {
		        PduiRGArea area;
		        area = myLabelColumns.markCell(x, y, g, isFirst);
		        if(area != null) return area;
		        area = myDataColumns.markCell(x, y, g, isFirst);
		        if(area != null) return area;
		        area = myHeaderColumns.markCell(x, y, g, isFirst);
		        if(area != null) return area;
		        area = myFooterColumns.markCell(x, y, g, isFirst);
		        if(area != null) return area;
            }
        }
        return null;
    }
    
    /**
     * Adds a copy of the given table row to the rows to be printed.
     * @param tableRow the passed table row
     */
	public void passTableRow(PduiRGTableRow tableRow) {
	    // The row is cloned and re-parented, so later changes to the caller's row do not reach the
	    // printed copy.
	    PduiRGTableRow tr = (PduiRGTableRow)tableRow.clone();
	    tr.setParent(this);
		myPrintData.add(tr);
	}
    
    /**
     * passDataTupels, defining new tupel index positions in the table
	 * @param startIndex the beginning of the tupel index
	 * @param endIndex the end of the tupel index
     */
	public void passDataTupels(int startIndex, int endIndex) {
		// Used for continuation tables on new pages; clearing the first-page flag makes formatData
		// and draw skip the header there.
		myTupelStartIndex = startIndex;
		myTupelEndIndex = endIndex;
	    myIsTablesFirstPage = false;
	}
	
	public void deleteAllRows() {
	    // Only the print rows are dropped; the sections and the tupel range stay as they are.
	    myPrintData	= new ArrayList<PduiRGTableRow>();
	}
	
	public void deleteAllDataTupels() {
	    // After the base clean-up the range is reset to an empty one at the list end; the list
	    // entries themselves are not touched here.
	    super.deleteAllDataTupels();
	    ArrayList<PduiRGTableRowTupels> tableRowTupels = getDocument().getTableRowTupels();
	    myTupelStartIndex = tableRowTupels.size();
	    myTupelEndIndex = myTupelStartIndex;
	}
    
    /**
     * Checks, if the table object has the given address "address".
     */
    public boolean isMyAddress(String address) {
        // Split addresses
        String addressPart1 = new String(address);
        // Only the part before the first dot is checked, so "T1.X" matches a table with address
        // "T1".
        for(int i = 0; i < address.length(); i++) {
            if(address.charAt(i) == '.') {
                addressPart1 = new String(address.substring(0, i));
                break;
            }
        }
        return super.isMyAddress(addressPart1);
    }
	
	/**
	 * Sets the table object width.
	 * @param w the table object width
	 */
	public void setWidth(double w) {
	    // A width change from outside resizes all rows by default.
	    setWidth(w, true);
	}
	
	/**
	 * The border is read before and after the change, so the rows can be scaled from the old size
	 * to the new one.
	 */
	public void setWidth(double w, boolean resizeRows) {
	    Rectangle2D.Double rBefore = super.getBorderRect();
        super.setWidth(w, resizeRows);
		Rectangle2D.Double r = super.getBorderRect();

		PduiRGGraphics g = super.getGraphics();
		// Without a graphics context from the base area, or when resizing is not wanted, only the
		// outer width changes.
		if(g != null && resizeRows) {
			// Both heights are passed halved, which keeps their ratio; for example a height change
			// from 100 to 120 passes 50 and 60.
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			// The label offset is set only after the header has been resized, because it depends
			// on the header's new full height; the same holds for each section further down.
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
	}
	
	/**
	 * Sets the table object x position.
	 * @param x the table object x position
	 */
	public void setX(double x) {
	    Rectangle2D.Double rBefore = super.getBorderRect();
        super.setX(x);
		Rectangle2D.Double r = super.getBorderRect();

		PduiRGGraphics g = super.getGraphics();
		// Moving the table horizontally relays out all four sections in the same header-to-footer
		// order, so their offsets follow the new position.
		if(g != null) {
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
	}
	
	/**
	 * Sets the table object y position.
	 * @param y the table object y position
	 */
	public void setY(double y) {
	    Rectangle2D.Double rBefore = super.getBorderRect();
        super.setY(y);
		Rectangle2D.Double r = super.getBorderRect();

		PduiRGGraphics g = super.getGraphics();
		// Same relayout as in setX, run after the vertical move.
		if(g != null) {
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
	}
    
    /**
     * Sets the table object height without resizing rows.
     * @param h the table object height
     */
    public void setHeightNonResizing(double h) {
        // Changes only the outer height; rows and offsets stay as they are.
        super.setHeight(h);
    }
	
	/**
	 * Sets the table object height.
	 * @param h the table object height
	 */
	public void setHeight(double h) {
	    Rectangle2D.Double rBefore = super.getBorderRect();
        super.setHeight(h);
		Rectangle2D.Double r = super.getBorderRect();

		PduiRGGraphics g = super.getGraphics();
		// Unlike setWidth, the header is not resized here; only the sections below it get new
		// offsets and are resized to the new height.
		if(g != null) {
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
	}
	
	/**
	 * Moves an edge of a table object to a new position and resizes the object.
	 * @param g a Graphics2D object
	 * @param x the border position
	 * @param y the border position
	 * @param part defines the border of the table object to be moved
	 */
	public void moveSize(PduiRGGraphics g, double x, double y, int part) {
	    // The old border is captured before the base class moves the edge; part 10 moves a
	    // vertical cell line, part 11 a horizontal one, and any other part resizes the whole
	    // table.
	    Rectangle2D.Double rBefore = super.getBorderRect();
	    super.moveSize(g, x, y, part);
		switch(part) {
		case 10:
			// The vertical line move is applied to every section, with the offsets recomputed in
			// between so each section sees the current heights above it.
			myHeaderColumns.moveVerticalLine(g, x, y, part);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.moveVerticalLine(g, x, y, part);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.moveVerticalLine(g, x, y, part);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.moveVerticalLine(g, x, y, part);
			break;
		case 11:
			// For the header and labels the height limit is the shape height minus the data
			// height; for data and footer it is the shape height minus the label height.
			myHeaderColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight() - myDataColumns.getFullHeight());
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight() - myDataColumns.getFullHeight());
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight() - myLabelColumns.getFullHeight());
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight() - myLabelColumns.getFullHeight());
			break;
		default:	
			// Any other part is a resize of the outer border, so all sections are scaled from the
			// old to the new border with halved heights.
			Rectangle2D.Double r = super.getBorderRect();
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
	}
	
	/**
	 * Sets the page number of the table and of all rows to be printed.
	 * @param page the current page number
	 * @param total the number of total pages
	 */
	public void setPageNumber(int page, int total) {
	    // The base area and every print row receive the same page number and total.
	    super.setPageNumber(page, total);
		for(int i = 0; i < myPrintData.size(); i++) {
		    myPrintData.get(i).setPageNumber(page, total);
		}
	}
	
	/**
	 * Resizes an edge of a table object, which is snapped and set according to a size and other lines.
	 * @param g a Graphics2D object 
	 * @param x the border position
	 * @param y the border position
	 * @param snapX the position to resize to
	 * @param snapY the position to resize to
	 * @param part defines the border of the table object to be resized
	 */
	public Point2D.Double sizeToSnap(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part, boolean isCtrlDown) {
	    // The base snap runs first; for parts 10 and 11 its point is replaced by the result of the
	    // section that snapped a line.
	    Rectangle2D.Double rBefore = super.getBorderRect();
	    Point2D.Double p = super.sizeToSnap(g, x, y, snapX, snapY, part, isCtrlDown);
		switch(part) {
		case 10:
			// Sections are tried from header to footer; the first one to return a point stops the
			// search, and only the sections below it need new offsets.
			p = myHeaderColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
			if(p != null) {
				myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
				myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
				break;
			}
			p = myLabelColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
			if(p != null) {
				myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
				break;
			}
			p = myDataColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
			if(p != null) {
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
				break;
			}
			p = myFooterColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
			break;
		case 11:
			// The horizontal case uses the same height limits as moveSize and recomputes the
			// offsets of the sections below whichever section snapped.
			p = myHeaderColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight() - myDataColumns.getFullHeight(), isCtrlDown);
			if(p != null) {
				myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
				myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
				break;
			}
			p = myLabelColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight() - myDataColumns.getFullHeight(), isCtrlDown);
			if(p != null) {
				myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
				break;
			}
			p = myDataColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight() - myLabelColumns.getFullHeight(), isCtrlDown);
			if(p != null) {
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			}
			p = myFooterColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight() - myLabelColumns.getFullHeight(), isCtrlDown);
			break;
		default:	
			// Any other part scales all sections like moveSize and returns the base class's
			// snapped point.
			Rectangle2D.Double r = super.getBorderRect();
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
		return p;
	}
	
	/**
	 * Sets the cursor in dependence of its location.<br>
	 * The cursor has different forms, if it is located <br>
	 * on a vertical or horizontal cell line or on a cell center.
	 * @param x the cursor x position
	 * @param y the cursor y position
	 * @return the cursor object
	 */
	public Cursor cursorForPoint(double x, double y) {
		// Only strictly inside the border are the cell cursors chosen: vertical lines take
		// precedence over horizontal lines, which take precedence over cell centres; everything
		// else falls back to the base cursor.
		Rectangle2D.Double r = getBorderRect();
		if(x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height) {
			if(myLabelColumns.isHitVerticalLines(x, y)	||
					myDataColumns.isHitVerticalLines(x, y)		||
					myHeaderColumns.isHitVerticalLines(x, y)	||
					myFooterColumns.isHitVerticalLines(x, y))	return PduiRGConstants.splithCursor();
			if(myLabelColumns.isHitHorizontalLines(x, y)	||
					myDataColumns.isHitHorizontalLines(x, y)	||
					myHeaderColumns.isHitHorizontalLines(x, y)	||
					myFooterColumns.isHitHorizontalLines(x, y))	return PduiRGConstants.splitvCursor();
			if(myLabelColumns.isHitCellCenter(x, y)	||
					myDataColumns.isHitCellCenter(x, y)	||
					myHeaderColumns.isHitCellCenter(x, y)||
					myFooterColumns.isHitCellCenter(x, y))		return PduiRGConstants.cellmovCursor();
		}
		return super.cursorForPoint(x, y);
	}
	
	/**
	 * Checks, if the coordinates are situated on a line of the label or data rows.
	 * @param x the border position
	 * @param y the border position
	 * @return true, if on a line, else false
	 */
	public boolean isHitHorizontalLines(double x, double y) {
		// Only the label and data sections are checked here; header and footer lines do not count.
		return myLabelColumns.isHitHorizontalLines(x, y) || myDataColumns.isHitHorizontalLines(x, y);
	}
	
	public boolean isHitVerticalLines(double x, double y) {
		return myLabelColumns.isHitVerticalLines(x, y) || myDataColumns.isHitVerticalLines(x, y);
	}
	
	/**
	 * Draws a table object for splitting cells.
	 * @param g a Graphics2D object
	 * @param direction edge of splitting
	 */
	public void startSplitLine(Graphics2D g, int direction) {
	    // The split line spans the top-level page: part 10 passes the page x and height, part 11
	    // the page y and width; any other direction draws nothing.
	    Rectangle2D.Double r = super.getToplevelPage().getShape();
	    switch(direction) {
        case 10:
            myLabelColumns.drawSplitline(g, r.x, r.height, direction);
            myDataColumns.drawSplitline(g, r.x, r.height, direction);
            myHeaderColumns.drawSplitline(g, r.x, r.height, direction);
            myFooterColumns.drawSplitline(g, r.x, r.height, direction);
            break;
        case 11:
            myLabelColumns.drawSplitline(g, r.y, r.width, direction);
            myDataColumns.drawSplitline(g, r.y, r.width, direction);
            myHeaderColumns.drawSplitline(g, r.y, r.width, direction);
            myFooterColumns.drawSplitline(g, r.y, r.width, direction);
            break;
	    }
	}
	
	/**
     * Determines the total standard height of a table depending on the number of rows to be printed.
	 * @param g a Graphics2D object
	 * @return The total height of the table
	 */
	public double neededHeight(PduiRGGraphics g) {
		// Starts from the label height and adds the formatted height of each data tupel in the
		// range; header and footer are not included. For example, labels of 20 and three rows of
		// 15 give 65.
		double neededHeight = myLabelColumns.getFullHeight();
		PduiRGTableRowTupels previousRow = null, nextRow = null;
		ArrayList<PduiRGTableRowTupels> rowTupels = getDocument().getTableRowTupels(); 
        for(int i = myTupelStartIndex; i < myTupelEndIndex; i++) {
			// The data template itself is cleared and refilled for every tupel, so after this call
			// it holds the last row's values; a null entry is measured with empty cells.
			myDataColumns.clearColumnsData();
			PduiRGTableRowTupels t = rowTupels.get(i);
			if(t != null) {
				for(int j = 0; j < t.size(); j++) {
					PduiRGDataTupel dt = t.getTupelAt(j);
					if(dt != null) {
						myDataColumns.setData(dt.getAddress(), dt.getContent());
					}
				}
			}
			// The next tupel is only taken from inside the range; the last row gets null as its
			// neighbour.
			if(i < myTupelEndIndex - 1) {
				nextRow = rowTupels.get(i + 1);
			}
			else {
				nextRow = null;
			}
			// Each row is formatted at the height reached so far, together with its neighbours,
			// before its full height is added.
			myDataColumns.setFormatted(g, neededHeight, getMaxPossibleRect(), null, previousRow, nextRow);
			neededHeight += myDataColumns.getFullHeight(null, previousRow, nextRow);
			previousRow = t;
		}
		return neededHeight;
	}
    
    public boolean isPrintNeeded(Vector<PduiRGArea> compareTree) {
        // A printable table is needed when none of the compared page trees already contains its
        // address; otherwise the answer depends on whether any print row is needed.
        if(isToBePrinted()) {
            boolean notFound = true;
            for(int i = 0; i < compareTree.size(); i++) {
                PduiRGArea page = (PduiRGArea)compareTree.elementAt(i);
                if(page.isAddressInTree(super.getAddress())) {
                    notFound = false;
                    break;
                }
            }
            if(notFound) {
                return true;
            }
        }
        for(int i = 0; i < myPrintData.size(); i++) {
            PduiRGTableRow tr = myPrintData.get(i);
            if(tr.isPrintNeeded(compareTree)) return true;
        }
        return false;
    }
    
    /**
     * True when no enclosing table supplies another top-level address, see
     * getToplevelTableAddress.
     */
    public boolean isToplevelTable() {
    	return super.getAddress().equals(getToplevelTableAddress());
    }
    
    /**
	 * Formats the table rows for printing and creates a new page when they do not fit.
	 * @param g a PduiRGGraphics object
	 */
	public PduiRGArea formatData(PduiRGGraphics g) {
		// Splitting across pages is driven from here: whenever the header, a data row or the
		// footer does not fit, a new page is created, the table on it gets the unfinished part,
		// and this method returns null.
		super.formatData(g);
		myFitHeight = 0;

		PduiRGArea toplevelParent = super.getToplevelParent();
		// The header is formatted only on the table's first page; if fewer header rows fit than
		// exist, the header itself continues on a new page.
		if(!myHeaderColumns.isNoRow() && isTablesFirstPage()) {
			int formattedRows = myHeaderColumns.format(g, myFitHeight, getMaxPossibleRect(), null, null, null, true).formattedRows;
			if(formattedRows != myHeaderColumns.numRows()) {
				PduiRGTable nextTable = (PduiRGTable)toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage());
				// The next table continues the header at the first row that did not fit, receives
				// the whole data range, and is marked as a first page again so its header part is
				// printed.
				nextTable.myHeaderColumns.setRowStartIndex(formattedRows);
				nextTable.passDataTupels(myTupelStartIndex, myTupelEndIndex);
				nextTable.myIsTablesFirstPage = true;
				return null;
			}
			// Labels start directly below the header; when the header is skipped, fit height and
			// label offset stay at zero.
			myFitHeight = myHeaderColumns.getFullHeight();
			myLabelColumns.setYOffset(myFitHeight);
		}
		myLabelColumns.formatColumns(g);
        myFitHeight += myLabelColumns.getFullHeight();
        
		PduiRGTableRowTupels previousRow = null, nextRow = null;
		// A working clone of the data template is filled once per row, leaving the designed data
		// section untouched.
		final PduiRGTableRow dataColumns = (PduiRGTableRow)myDataColumns.clone();
		PduiRGTableRow.FormatResult overflowData = null;
		// The loop starts one index early to give a clipped row from the previous page a slot; for
		// example start 5 and end 9 run i from 4 to 8, and i = 4 is used only when overflow data
		// exists.
		for(int i = myTupelStartIndex - 1; i < myTupelEndIndex;	i++) {
			if(getOverflowData() == null && i < myTupelStartIndex) {
				// Without overflow data from the previous page there is
				// nothing to continue, go on with the first own row.
				continue;
			}
			// The neighbour is looked up inside the range only; at i = start - 1 it is the first
			// own row.
			if (i < myTupelEndIndex - 1) {
				nextRow = getDocument().getTableRowTupels().get(i + 1);
            } else {
                nextRow = null;
            }
			PduiRGTableRowTupels t = null;
			dataColumns.clearData();
			// The continued row is rebuilt from its complete tupel plus the clipped remainder,
			// both skipping the sub-rows already printed on the previous page.
			if(getOverflowData() != null && i < myTupelStartIndex) {
				// Continue the row clipped on the previous page:
				// add all the overflow data (unclippedData and clippedData) into dataColumns.
				t = getOverflowData().unclippedData;
				dataColumns.setData(t, getOverflowData().rowsToSkip);
				dataColumns.setData(getOverflowData().clippedData, getOverflowData().rowsToSkip);
			}
			else {
				t = (PduiRGTableRowTupels)getDocument().getTableRowTupels().get(i);
				dataColumns.setData(t, 0);
			}
			
			// The row is formatted at the height used so far, limited by the enlarged rectangle,
			// and the result tells whether it fits and what was cut off.
			PduiRGTableRow.FormatResult formatResult = dataColumns.setFormatted(g, myFitHeight, getMaxPossibleRect(), null, previousRow, nextRow);
            if(formatResult.shouldBeDrawn()) {
                myFitHeight += dataColumns.getFullHeight(null, previousRow, nextRow);
                // A row that was drawn only in part remembers its cut-off data together with a
                // copy of its full tupel, so the next page can continue it.
                if(!formatResult.clippedData.isEmpty()) {
                	// Remember the clipped data to continue the row on the next page
                	overflowData = formatResult;
                	overflowData.unclippedData = t.clone();
                }
			}
            else {	// Row does not fit on this page
            	// The page sums are computed over the rows before the one that does not fit.
            	sumTupelsUntilRow(i);
            	// Only the top-level table opens a new page; a nested table stops its loop here
            	// and goes on to its footer.
            	if (isToplevelTable()) {
            		// New page needed!
        			PduiRGTable nextTable = (PduiRGTable)toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage());
        			// The new table's range becomes [i, end) and it receives the remainder of the
        			// clipped previous row, which it prints at index i - 1. For example start 0,
        			// end 10 and a failing row 6 give this page end 7 and the next page 6 to 10.
        			nextTable.deleteAllDataTupels();
        			myIsTablesLastPage	= false;
        			nextTable.passDataTupels(i, myTupelEndIndex);
        			nextTable.setOverflowData(overflowData);
        			overflowData = null;
        			myTupelEndIndex	= i + 1;
        			return null;
            	} 
            	break;
            }
            
			// Null entries do not replace the previous row, so the neighbour comparison skips
			// them.
			if(t != null) {
				previousRow = t;
			}
		}
		if(!myFooterColumns.isNoRow()) {
			// The footer is formatted below the data; if not all of its rows fit, a new page is
			// created for the rest.
			int formattedRows = myFooterColumns.format(g, myFitHeight, getMaxPossibleRect(), null, null, null).formattedRows;
			if(formattedRows != myFooterColumns.numRows()) {
				// New page needed!
			    PduiRGTable nextTable = (PduiRGTable)toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage());
			    // Unless exactly one tupel is in the range, the footer restarts from its first row
			    // on the next page instead of continuing where it was cut.
			    if(myTupelEndIndex - myTupelStartIndex != 1) {
			    	formattedRows = 0;
			    }
			    // This page counts as the last one only if some footer rows stay on it; the next
			    // table starts its footer at that row.
			    myIsTablesLastPage = formattedRows != 0;
			    nextTable.myFooterColumns.setRowStartIndex(formattedRows);
			    
			    // With the option set and the footer moving completely, the last data tupel moves
			    // too, so the next page shows a data row above the footer.
			    if(mySetDataOnLastPage && !myIsTablesLastPage) {
				    // Move the last data row to the next page
				    nextTable.passDataTupels(myTupelEndIndex - 1, myTupelEndIndex);
				    myTupelEndIndex--;
			    }
			    else {
				    // Pass an empty row to the next page
				    int last = ((PduiRGDocument)getToplevelParent()).getTableRowTupels().size();
				    ((PduiRGDocument)getToplevelParent()).getTableRowTupels().add(null);
				    nextTable.passDataTupels(last, last + 1);
				}
			}
			// The footer's full height is counted even when part of it moved to the next page.
			myFitHeight += myFooterColumns.getFullHeight();
		}
        // Update the page sums for the rows of this page
		sumTupelsUntilRow(myTupelEndIndex);
		return null;
	}
	
	/**
	 * Returns the border rectangle of the table, enlarged by the additional
	 * height the surrounding tables allow.
	 * @return the maximum rectangle
	 */
	public Rectangle2D.Double getMaxPossibleRect() {
		// A clone is returned so the caller can change it without touching the border; the height
		// grows by the extra space the parent allows below the bottom edge, for example 200 plus
		// 50 gives 250.
		Rectangle2D.Double r = (Rectangle2D.Double)getBorderRect().clone();
		// Additional space that can be used by the table
		r.height += super.getParent().getSurroundingTablesAdditionalHeight(r.y + r.height);
		return r;
	}
	
	public String getToplevelTableAddress() {
		// A null from the parent means no enclosing table supplies a top-level address, so this
		// table's own address is used.
		String address = getParent().getToplevelTableAddress();
		if(address == null) {
			return super.getAddress();
		}
		return address;
	}

	/**
	 * For each data cell that has a page-sum address, the values of that cell are added up over
	 * tupels [start, row) and written to the page-sum field of the top-level page.
	 */
	private void sumTupelsUntilRow(int row) {
		// Rows and columns are numbered from one, hence the i + 1 and j + 1.
		for(int i = 0; i < myDataColumns.numRows(); i++) {
			for(int j = 0; j < myDataColumns.numColumns(i + 1); j++) {
				PduiRGArea area = myDataColumns.getColumn(i + 1, j + 1);
				String psAddress = area.getPageSumAreaAddress();
				// Cells without a page-sum address are skipped.
				if(psAddress == null || psAddress.equals("")) continue;
				double sum = 0;
				String aAddress = area.getAddress();
				for(int k = myTupelStartIndex; k < row; k++) {
				    PduiRGTableRowTupels trt = (PduiRGTableRowTupels)getDocument().getTableRowTupels().get(k);
				    // Null entries, such as released or empty continuation rows, add nothing.
				    if(trt == null) continue;
					String content = trt.getContentForAddress(aAddress);
					// The content passes through convertColonToPoint and is then read with
					// getValueOf, which gets 0.0 as its fallback argument.
					sum += PduiRGFunctions.getValueOf(PduiRGFunctions.convertColonToPoint(content), 0.0);
				}
				// The sum is rounded to the cell's decimal precision and then passed through
				// convertPointToColon before it is stored.
				String sumContent = PduiRGFunctions.doubleToStringWithPrecision(PduiRGFunctions.guarantyPrecision(sum), area.getDecimalPrecision());
				super.getToplevelPage().setData(psAddress, PduiRGFunctions.convertPointToColon(sumContent));
			}
		}
	}
	
    /**
     * Returns the child PduiRGArea with adress "address". If no such child exists, returns null.
     */
	public PduiRGArea getChildAreaByAddress(String address) {
	    // The table itself matches first; after that only the label and data sections are
	    // searched, not the header or footer.
	    if(getAddress().equals(address)) return this;
		PduiRGArea area = myLabelColumns.getChildAreaByAddress(address);
		if(area != null) return area;
		area = myDataColumns.getChildAreaByAddress(address);
		return area;
	}
	
	public int getNumberOfAllChildren() {
		// Counts each data cell once per tupel in the range, plus the label cells; for example 3
		// data cells, 4 tupels and 2 label cells give 14.
		return myDataColumns.numAllColumns() * (myTupelEndIndex - myTupelStartIndex) + myLabelColumns.numAllColumns();
	}
	
	private boolean isTablesFirstPage() {
	    return myIsTablesFirstPage;
	}
	
	public boolean isTablesLastPage() {
	    return myIsTablesLastPage;
	}
	
    /**
     * Draw the bounds of the table object - the inner cell frame lines
	 * @param g a PduiRGGraphics object
	 */
	public void drawBoundingLines(PduiRGGraphics g) {
		// Each section draws its own lines before the base area draws its outline.
		myHeaderColumns.drawBoundingLines(g);
		myLabelColumns.drawBoundingLines(g);
		myDataColumns.drawBoundingLines(g);
		myFooterColumns.drawBoundingLines(g);
		super.drawBoundingLines(g);
	}
	
    /**
     * Draws the frame border values.
	 * @param g a PduiRGGraphics object
	 */
	public void drawFrameLines(PduiRGGraphics g) {
		myHeaderColumns.drawFrameLines(g);
		myLabelColumns.drawFrameLines(g);
		myDataColumns.drawFrameLines(g);
		myFooterColumns.drawFrameLines(g);
		super.drawFrameLines(g);
	}
	
    /**
     * Fills the background of all fields of the table.
	 * @param g a PduiRGGraphics object
	 */
	public void drawFillBackground(PduiRGGraphics g) {
		myHeaderColumns.drawFillBackground(g);
		myLabelColumns.drawFillBackground(g);
		myDataColumns.drawFillBackground(g);
		myFooterColumns.drawFillBackground(g);
		super.drawFillBackground(g);
	}
	
    /**
     * Displays all addresses of a table.
	 * @param g a Graphics2D object
	 */
	public void drawAddress(Graphics2D g) {
		myHeaderColumns.drawAddress(g);
		myLabelColumns.drawAddress(g);
		myDataColumns.drawAddress(g);
		myFooterColumns.drawAddress(g);
		super.drawAddress(g);
	}
	
	/**
	 * Draws a table object.
	 * @param g a PduiRGGraphics object
	 * @param isPrinting indicates, if the print-out or the design view is printed
	 */
	public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible) {
	    // In bounds-only mode or when invisible, the sections are skipped, but the base area is
	    // still drawn below.
	    if(!super.isShowBoundsOnly() && isVisible) {
		    double yPosition = 0.0;
	        // When printing, the header appears only on the table's first page; in the design view
	        // it is always drawn so it can be edited.
	        if(isPrinting) {
	            if(!myHeaderColumns.isNoRow()) {
	                if (isTablesFirstPage()) {
	    		        myHeaderColumns.draw(g, isPrinting);
	    		        yPosition = myHeaderColumns.getFullHeight();
	                }
	            }
	        }
	        else	{
	            myHeaderColumns.draw(g, isPrinting);
	            yPosition = myHeaderColumns.getFullHeight();
	        }
	        
	        // The labels sit below the header, or at the top when the header is skipped.
	        myLabelColumns.setYOffset(yPosition);
	        myLabelColumns.draw(g, isPrinting);
	        
	        // The design view shows the data and footer templates once; printing loops over the
	        // tupels instead.
	        if(!isPrinting)	{
	        	myDataColumns.draw(g, isPrinting);
	        	myFooterColumns.draw(g, isPrinting);
	        }
	        else {
	        	yPosition += myLabelColumns.getFullHeight();
	        	PduiRGTableRowTupels previousRow = null, nextRow = null;
	        	final PduiRGTableRow dataColumns = (PduiRGTableRow)myDataColumns.clone();
	        	// The same row loop as formatData is used, including the slot before the range for
	        	// a continued row, but nothing is split here; rows whose format says not to draw
	        	// them are skipped.
	        	for(int i = myTupelStartIndex - 1; i < myTupelEndIndex;	i++) {
	    			if(getOverflowData() == null && i < myTupelStartIndex) {
	    				// Without overflow data from the previous page there is
	    				// nothing to continue, go on with the first own row.
	    				continue;
	    			}
	    			if (i < myTupelEndIndex - 1) {
	    				nextRow	= getDocument().getTableRowTupels().get(i + 1);
	                } else {
	                    nextRow = null;
	                }
					PduiRGTableRowTupels t = null;
					dataColumns.clearData();
	    			if(getOverflowData() != null && i < myTupelStartIndex) {
	    				// Continue the row clipped on the previous page:
	    				// add all the overflow data (unclippedData and clippedData) into dataColumns.
	    				t = getOverflowData().unclippedData;
	    				dataColumns.setData(t, getOverflowData().rowsToSkip);
	    				dataColumns.setData(getOverflowData().clippedData, getOverflowData().rowsToSkip);
	    			}
	    			else {
	    				t = (PduiRGTableRowTupels)getDocument().getTableRowTupels().get(i);
	    				dataColumns.setData(t, 0);
	    			}
					PduiRGTableRow.FormatResult formatResult = dataColumns.setFormatted(g, yPosition, getMaxPossibleRect(), null, previousRow, nextRow);
	    			if(formatResult.shouldBeDrawn()) {
	    				yPosition += dataColumns.getFullHeight(null, previousRow, nextRow);
	    			    dataColumns.draw(g, isPrinting, null, previousRow, nextRow);
	    			}
					// Skipped rows still become the previous row, the same as in formatData.
					if(t != null) {
						previousRow = t;
					}
	    		}
	        	// The footer is printed only on the table's last page.
	        	if(!myFooterColumns.isNoRow() && isTablesLastPage()) {
	        	    AffineTransform oldTransform = g.getTransform();
	        	    if(myIsDrawFooterBottom) {
	                    // The footer is shifted to end at the bottom of the enlarged rectangle;
	                    // for example a height of 300, a footer of 40 and a y of 180 give dy = 300
	                    // - 40.0004 - 180 = 79.9996.
	                    double dy = getMaxPossibleRect().getHeight() - myFooterColumns.neededHeight(g, false) * 1.00001 - yPosition;
	        	        g.translate(0, dy);
	        	    }
	        	    
	        		myFooterColumns.draw(g, isPrinting, null, null, null);
	        	    // The saved transform is restored, so the shift does not affect anything drawn
	        	    // later.
	        	    g.setTransform(oldTransform);
	        	}
	        }
	    }
	    // The table area's own fill flag is cleared before the base class draws it after the
	    // sections.
	    super.setIsFilled(false);
		super.draw(g, isPrinting, isVisible);
	}
	
	/**
	 * Returns the table contents as exported by PduiRGExportTable.
	 * @return the exported table contents
	 */
    public String toString() {
        // The shared export table is disposed before it is fetched, so the exported text holds
        // only this table.
        PduiRGExportTable.dispose();
        PduiRGExportTable exportTable = PduiRGExportTable.getSharedInstance();
        
        PduiRGTableRow dataColumns = null;
        PduiRGTableRow prevRow = null;
        PduiRGTableRowTupels prevTupels = null;
        
        // The export runs in the order header, labels, one row per tupel, footer.
        myHeaderColumns.tableExport(exportTable, null, null);
		myLabelColumns.tableExport(exportTable, null, null);
        
        // Each non-null tupel fills a fresh clone of the data template; null entries are skipped
        // and leave the previous row and tupel as they were.
        for(int i = myTupelStartIndex; i < myTupelEndIndex; i++) {
            PduiRGTableRowTupels tupels = (PduiRGTableRowTupels)getDocument().getTableRowTupels().get(i);
		    if(tupels != null) {
    			dataColumns = (PduiRGTableRow)myDataColumns.clone();
    			dataColumns.clearData();
    			for(int j = 0; j < tupels.size(); j++) {
    			    PduiRGDataTupel dt = tupels.getTupelAt(j);
    			    dataColumns.setData(dt.getAddress(), dt.getContent());
    			}
    			// The previous row and its tupels are passed along with each row.
    			dataColumns.tableExport(exportTable, prevRow, prevTupels);
    			prevRow = dataColumns;
    			prevTupels = tupels;
    		}
        }
		
		myFooterColumns.tableExport(exportTable, null, null);
		
		return exportTable.toString();
    }
    
    
	/**
	 * Returns the table contents in HTML format.
	 * @return the table contents in HTML format
	 */
    public String toHtmlString() {
    	// toString fills the shared export table, so it must run before the HTML text is read from
    	// it.
    	toString();
    	return PduiRGExportTable.getSharedInstance().toHtmlString();
    }
    
	/**
	 * Calls the table object property dialog PduiRGTableProperties.
	 * @param g a Graphics2D object
	 */
	public void editProperties(Graphics2D g, boolean enableSizeFields) {
		// Builds a modal property dialog with tabs for the container, the frame, the table layout,
		// the groups and the options, and applies the changes only when OK is pressed.
		JDialog d = new JDialog((Frame)null, "Tabellen-Eigenschaften");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(430, 345));
		
		PduiRGAreaProperties ap	= new PduiRGAreaProperties(getShape(), getAddress(),  getXDistance(), getYDistance(), myIsTranslateable);
		ap.showID(super.getID());
		ap.setEnabledSizeFields(enableSizeFields);
		
		PduiRGRectangleProperties rp = createRectangleProperties();
		
		// The data section is edited as a clone, so cancelling the dialog leaves the table's own
		// data section unchanged.
		PduiRGTableRow tr = (PduiRGTableRow)myDataColumns.clone();
		PduiRGTableProperties tp = new PduiRGTableProperties(g, myLabelColumns, tr, myHeaderColumns, myFooterColumns, getShape().width, getShape().height, myTableDefaults);
	    PduiRGTableGroupProperties tgp = new	PduiRGTableGroupProperties(tr);
	    tp.setGroupProperties(tgp);
		
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
		
		// Options
		JPanel optionPanel = new JPanel();
		GridLayout gl = new GridLayout(4, 1);
		optionPanel.setBorder(new EmptyBorder(0, 20, 20, 20));
		optionPanel.setLayout(gl);
		
		JCheckBox nextPage = new JCheckBox("Letzten Datensatz auf die letzte Seite schreiben", mySetDataOnLastPage);
		optionPanel.add(nextPage);
		
		// Tabp
		JTabbedPane tabp = new JTabbedPane();
		tabp.addTab("Container", ap.getPanel());
		tabp.setSelectedIndex(0);
		tabp.addTab("Rahmen", rp.getPanel());
		tabp.addTab("Tabelle", tp.getPanel());
		tabp.addTab("Gruppen", tgp.getPanel());
		tabp.addTab("Optionen", optionPanel);
		
		tabp.setBounds(10, 10, 404, 265);
		contentPane.add(tabp);
		contentPane.add("20,275", bp.getPanel());

		d.setBounds(0, 0, 430, 345);
		d.setResizable(false);
		d.setLocationRelativeTo(getBuilder().getFrame());
		d.setModal(true);
		d.setVisible(true);
		// On OK the shape, address, frame, distances and option are taken over, the sections are
		// replaced by the edited ones, and all sections are scaled from the old to the new border.
		if(bp.isButtonOK()) {
		    Rectangle2D.Double rBefore = super.getBorderRect();
		    super.setShape(ap.getShape());
			Rectangle2D.Double r = super.getBorderRect();
			super.setAddress(ap.getAddress());
			setValuesFromRectangleProperties(rp);
			super.setXDistance(ap.getXDistance());
			super.setYDistance(ap.getYDistance());
			myIsTranslateable = ap.getIsTranslateable();
			mySetDataOnLastPage = nextPage.isSelected();
			myLabelColumns = tp.getLabelColumns();
			myTableDefaults = tp.getTableDefaults();
			myDataColumns = tr;
			myHeaderColumns = tp.getHeaderColumns();
			myFooterColumns = tp.getFooterColumns();
			
			PduiRGGraphics pg = new PduiRGGraphics(g);
			myHeaderColumns.resizeRows(pg, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(pg, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(pg, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(pg, rBefore.width, rBefore.height / 2, r.width, r.height / 2);
		}
		// The content pane is emptied after the dialog closes.
		contentPane.removeAll();
		contentPane.setLayout(null);
	}
	
	public void defineTableProperties(Graphics2D g) {
		// The graphics context is kept for the button callback, which runs after this method has
		// built the dialog.
		myGraphics2D = g;
		myButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e){
				defineTableDefaults();
			}
		};
		
		JDialog d = new JDialog((Frame)null, "Neue Tabelle");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160, 240));
		
		JPanel jp = new JPanel(new XYLayout(150, 166));
		// Defaults: no header, one label row with two cells, two data rows with two cells each, no
		// footer.
		JTextField headerRows = new JTextField("0");
		headerRows.setPreferredSize(new Dimension(30, 20));
		JTextField headerCols = new JTextField("0");
		headerCols.setPreferredSize(new Dimension(30, 20));
		JTextField labelRows = new JTextField("" + "1");
		labelRows.setPreferredSize(new Dimension(30, 20));
		JTextField labelCols = new JTextField("" + "2");
		labelCols.setPreferredSize(new Dimension(30, 20));
		JTextField dataRows = new JTextField("" + "2");
		dataRows.setPreferredSize(new Dimension(30, 20));
		JTextField dataCols = new JTextField("" + "2");
		dataCols.setPreferredSize(new Dimension(30, 20));
		JTextField footerRows = new JTextField("0");
		footerRows.setPreferredSize(new Dimension(30, 20));
		JTextField footerCols = new JTextField("0");
		footerCols.setPreferredSize(new Dimension(30, 20));
		JButton tableDefaultsButton = new JButton("Standardeigensch.");
		tableDefaultsButton.addActionListener(myButtonListener);
		
		JLabel rowsLabel = new JLabel("Zeilen");
		JLabel colsLabel = new JLabel("Spalten");
		JLabel headerLabel = new JLabel("Kopf");
		JLabel labelLabel = new JLabel("Label");
		JLabel dataLabel = new JLabel("Daten");
		JLabel footerLabel = new JLabel("Fu\u00df");

		jp.add("60,10", rowsLabel);
		jp.add("100,10", colsLabel);
		jp.add("10,30", headerLabel);
		jp.add("60,26", headerRows);
		jp.add("100,26", headerCols);
		jp.add("10,60", labelLabel);
		jp.add("60,56", labelRows);
		jp.add("100,56", labelCols);
		jp.add("10,90", dataLabel);
		jp.add("60,86", dataRows);
		jp.add("100,86", dataCols);
		jp.add("10,120", footerLabel);
		jp.add("60,116", footerRows);
		jp.add("100,116", footerCols);
		jp.add("10,140", tableDefaultsButton);

		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
		
		contentPane.add("0,0", jp);
		contentPane.add("0,170", bp.getPanel());

		d.setBounds(0, 0, 160, 240);
		d.setResizable(false);

		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen.
		d.setLocation((int)((sd.getWidth() - d.getWidth()) / 2), (int)(sd.getHeight() - d.getHeight()) / 2);
		d.setModal(true);
		d.setVisible(true);
		if(bp.isButtonOK()) {
	        Rectangle2D.Double borderRect = super.getBorderRect();
	        // All rows share the border height equally; for example a height of 120 with 0 + 1 + 2
	        // + 0 rows gives 40 per row.
	        double minHeight = borderRect.height / (Double.parseDouble(headerRows.getText()) + Double.parseDouble(labelRows.getText()) + Double.parseDouble(dataRows.getText()) + Double.parseDouble(footerRows.getText()));
			for(int h = 0; h < Integer.parseInt(headerRows.getText()); h++) {
				for(int i = 0; i < Integer.parseInt(headerCols.getText()); i++) {
					// Rows are numbered from one; each cell is added as type 10 with empty content
					// at the section's top offset.
					myHeaderColumns.addColumn(h + 1, 10, "", 0.0, borderRect.width, minHeight, myTableDefaults, true);
				}
			}
			// Each section's offset is set before its cells are added, so new rows land below the
			// sections above.
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
	        for(int h = 0; h < Integer.parseInt(labelRows.getText()); h++) {
		        for(int i = 0; i < Integer.parseInt(labelCols.getText()); i++) {
		            myLabelColumns.addColumn(h + 1, 10, "", myHeaderColumns.getFullHeight(), borderRect.width, minHeight, myTableDefaults, true);
		        }
	        }
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			for(int h = 0; h < Integer.parseInt(dataRows.getText()); h++) {
				for(int i = 0; i < Integer.parseInt(dataCols.getText()); i++) {
					myDataColumns.addColumn(h + 1, 10, "", myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight(), borderRect.width, minHeight, myTableDefaults, true);
				}
			}
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			for(int h = 0; h < Integer.parseInt(footerRows.getText()); h++) {
				for(int i = 0; i < Integer.parseInt(footerCols.getText()); i++) {
					myFooterColumns.addColumn(h + 1, 10, "", myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight(), borderRect.width, minHeight, myTableDefaults, true);
				}
			}
	    }
		else {
	        // On cancel the marked areas are deleted in the builder.
	        getBuilder().getMarkedAreaList().deleteSelected();
		}
	}

	/**
	 * Calls the table defaults property dialog
	 * to define/choose default settings for the table object, e. g. text font, color.
	 */
	public void defineTableDefaults() {
		// Without a stored graphics context, from defineTableProperties, the defaults dialog is
		// not opened.
		if(myGraphics2D != null) {
			myTableDefaults.editProperties(myGraphics2D);
		}
	}

	/**
	 * Calls the dialog for inserting a table row with the following options:
	 * insert row: above / below
	 * number of cells
	 * adress appendix
	 */
	public void insertTableRow(Graphics2D g, PduiRGArea area) {
		// Finds the section and the row (counted from one) that contain the selected cell; the
		// dialog offers the same cell count and an address appendix of "Z" plus the next row
		// number.
		PduiRGTableRow myEditRow = getTableRowByArea(area);
		int row = myEditRow.getRowNumberOfChild(area);

		JDialog d = new JDialog((Frame)null, "Zeile einf\u00fcgen");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160, 190));
	
		JPanel jp = new JPanel(new XYLayout(150, 116));
		JRadioButton above = new JRadioButton("oberhalb");
		JRadioButton below = new JRadioButton("unterhalb");
		below.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(above);
		group.add(below);
		JTextField cellsToInsert = new JTextField(String.valueOf(myEditRow.numColumns(row)));
		cellsToInsert.setPreferredSize(new Dimension(30, 20));
		JTextField adressAppendix = new JTextField("Z" + (row + 1));
		adressAppendix.setPreferredSize(new Dimension(30, 20));

		JLabel cellsToInsertLabel = new JLabel("Anzahl Zellen");
		JLabel adressAppendixLabel = new JLabel("Adresszusatz");

		jp.add("15,10", above);
		jp.add("15,30", below);
		jp.add("15,65", cellsToInsertLabel);
		jp.add("95,61", cellsToInsert);
		jp.add("15,95", adressAppendixLabel);
		jp.add("95,91", adressAppendix);

		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
	
		contentPane.add("0,0", jp);
		contentPane.add("0,120", bp.getPanel());

		d.setBounds(0, 0, 160, 190);
		d.setResizable(false);
		
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		d.setLocation((int)((sd.getWidth() - d.getWidth()) / 2), (int)(sd.getHeight() - d.getHeight()) / 2);
		d.setModal(true);
		d.setVisible(true);
		if(bp.isButtonOK()) {
	        boolean insertAbove = above.isSelected();
			// The new row is appended as the last row of the section and moved into place
			// afterwards.
			int numRow = myEditRow.numRows() + 1;
			
			// Up to the smaller of the existing and the requested cell count, new cells copy the
			// type, content and defaults of the cells in the source row.
			for(int i = 0; i < Math.min(myEditRow.numColumns(row), Integer.parseInt(cellsToInsert.getText())); i++) {

				// Area type of the new cell: text 10, image 40, table 100, barcode 50
				int type;
				if(myEditRow.getColumn(row, i + 1) instanceof PduiRGText) type = 10;
				else if(myEditRow.getColumn(row, i + 1) instanceof PduiRGImage) type = 40;
				else if(myEditRow.getColumn(row, i + 1) instanceof PduiRGTable) type = 100;
				else if(myEditRow.getColumn(row, i + 1) instanceof PduiRGBarcode) type = 50;
				else type = 10;
				myEditRow.addColumn(numRow, type, myEditRow.getColumn(row, i + 1).getData(), 0, myEditRow.myShape.width, 0, myEditRow.getColumn(row, i + 1).getTableDefaults(), false);
	       }
			// Requested cells beyond the source row's count are added as empty text cells.
			for(int i = myEditRow.numColumns(row); i < Integer.parseInt(cellsToInsert.getText()); i++) {
		        myEditRow.addColumn(numRow, 10, "", 0, myEditRow.myShape.width, 0);
			}
			// Matching cells get the source address plus the appendix and copies of its frame,
			// fill, distances and text format; x and width are copied only when both rows have the
			// same number of cells.
			for(int i = 0; i < Math.min(myEditRow.numColumns(numRow), myEditRow.numColumns(row)); i++) {
				myEditRow.getColumn(numRow, i + 1).setAddress(myEditRow.getColumn(row, i + 1).getAddress() + adressAppendix.getText());
				if(myEditRow.numColumns(row) == myEditRow.numColumns(numRow)) {
					myEditRow.getColumn(numRow, i + 1).setX(myEditRow.getColumn(row, i + 1).getShape().x);
					myEditRow.getColumn(numRow, i + 1).setWidth(myEditRow.getColumn(row, i + 1).getShape().width);
				}
				myEditRow.getColumn(numRow, i + 1).setHeight(myEditRow.getColumn(row, i + 1).getShape().height);
				myEditRow.getColumn(numRow, i + 1).setValuesFromRectangleProperties(myEditRow.getColumn(row, i + 1).createRectangleProperties());
				myEditRow.getColumn(numRow, i + 1).setFillColor(myEditRow.getColumn(row, i + 1).createRectangleProperties().getBackground());
				myEditRow.getColumn(numRow, i + 1).setXDistance(myEditRow.getColumn(row, i + 1).getXDistance());
				myEditRow.getColumn(numRow, i + 1).setYDistance(myEditRow.getColumn(row, i + 1).getYDistance());
				if(myEditRow.getColumn(row, i + 1) instanceof PduiRGText) {
					((PduiRGText)myEditRow.getColumn(numRow, i + 1)).setPointSize(((PduiRGText)myEditRow.getColumn(row, i + 1)).getPointSize());
					((PduiRGText)myEditRow.getColumn(numRow, i + 1)).setFontName(((PduiRGText)myEditRow.getColumn(row, i + 1)).getFontName());
					((PduiRGText)myEditRow.getColumn(numRow, i + 1)).setTextStyle(((PduiRGText)myEditRow.getColumn(row, i + 1)).getTextStyle());
					((PduiRGText)myEditRow.getColumn(numRow, i + 1)).setBlockFormat(((PduiRGText)myEditRow.getColumn(row, i + 1)).getBlockFormat());
				}
			}
			// shiftRowUp is called from the last row down to row + 2 when inserting below, or down
			// to row + 1 when inserting above.
			if(!insertAbove) {
				for(int i = myEditRow.numRows(); i > row + 1; i--) {
					myEditRow.shiftRowUp(i);
				}
			}
			else {
				for(int i = myEditRow.numRows(); i > row; i--) {
					myEditRow.shiftRowUp(i);
				}
			}

			// Passing the same size as old and new relays out the sections and their offsets
			// without scaling.
			Rectangle2D.Double borderRect = super.getBorderRect();
			PduiRGGraphics pg = new PduiRGGraphics(g);
			myHeaderColumns.resizeRows(pg, borderRect.width, borderRect.height, borderRect.width, borderRect.height);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(pg, borderRect.width, borderRect.height, borderRect.width, borderRect.height);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(pg, borderRect.width, borderRect.height, borderRect.width, borderRect.height);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight() + myLabelColumns.getFullHeight() + myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(pg, borderRect.width, borderRect.height, borderRect.width, borderRect.height);
		}
	}
	
	public void adjustRowWidth(Graphics2D g, ArrayList<PduiRGArea> markedAreas) {
		// Collects each distinct section-and-row pair among the marked cells, together with the ID
		// of the first cell found in it; c counts the pairs.
		int c = 0;
		int[][] rows = new int[markedAreas.size()][3];
		for(int i = 0; i < markedAreas.size(); i++) {
			PduiRGArea area = markedAreas.get(i);
			int myEditRow = getTableRowNumberByArea(area);
			int row = getTableRowByNumber(myEditRow).getRowNumberOfChild(area);
			boolean isInside = false;
			for(int j = 0; j < markedAreas.size(); j++) {
				if(rows[j][0] == myEditRow && rows[j][1] == row) {
					isInside = true;
				}
			}
			if(!isInside) {
				rows[c][0] = myEditRow;
				rows[c][1] = row;
				rows[c][2] = area.getID(); 
				c++;
			}
		}
		
		int colCount = 0;
		boolean differentColCount = false;
		// colCount comes from the first pair, and any row with another cell count sets the flag.
		for(int i = 0; i < c; i++) {
			PduiRGTableRow editRow = getTableRowByNumber(rows[i][0]);
			if(colCount == 0) {
				colCount = editRow.numColumns(rows[i][1]);
			}
			else {
				if(colCount != editRow.numColumns(rows[i][1])) {
					differentColCount = true;
				}
			}
		}
		
		// At least two distinct rows are needed; otherwise only a notice is shown.
		if(c <= 1) {
			JOptionPane.showMessageDialog(null, "Um die Spaltenbreite anzupassen, m"+"\u00FC"+"ssen mindestens zwei Zeilen ausgew"+"\u00E4"+"hlt werden. Die erste ausgew"+"\u00E4"+"hlte Spalte (rot) gibt das Spaltenlayout vor, den "+"\u00FC"+"brigen Spalten wird dieses Layout "+"\u00FC"+"bertragen", "Valdato Report Generator", JOptionPane.INFORMATION_MESSAGE);
		}
		else {
			if(differentColCount) {
				JOptionPane.showMessageDialog(null, "Die markierten Zeilen enthalten unterschiedlich viele Zellen. Ein Anpassen des Spaltenlayouts ist nicht m"+"\u00F6"+"glich", "Valdato Report Generator", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				int reply = JOptionPane.showConfirmDialog(null, "Soll das Spaltenlayout der rot markierten Zeile auf die "+"\u00FC"+"brigen markierten Zeilen "+"\u00FC"+"bertragen werden?", "Valdato Report Generator", JOptionPane.YES_NO_OPTION);
				if(reply == JOptionPane.YES_OPTION) {
					PduiRGTableRow master = null;
					int masterRowNumber = 0;
					// The master row is the one containing the marked cell that reports isFirst;
					// if several do, the last one found wins.
					for(int i = 0; i < markedAreas.size(); i++) {
						PduiRGArea area = markedAreas.get(i);
						if(area.isFirst()) {
							master = (PduiRGTableRow)area.getParent();
							masterRowNumber = master.getRowNumberOfChild(area);
						}
					}
					// master vorhanden und Spaltenzahl gleich, direkt anpassen	
					if(master != null) {
						// Column by column, the master's x position and width are copied to the
						// same column in every selected row, the master included.
						for(int i = 0; i < colCount; i++) {
							PduiRGArea currentMaster = master.getColumn(masterRowNumber, i + 1); 
							for(int j = 0; j < c; j++) {
								PduiRGArea currentSlave = getTableRowByNumber(rows[j][0]).getColumn(rows[j][1], i + 1);
								currentSlave.myShape.x = currentMaster.myShape.x;
								currentSlave.setWidth(currentMaster.myShape.width);
							}
						}
					}
				}
			}
		}
	}
    
    private PduiRGTableRow getTableRowByArea(PduiRGArea area) {
    	// Sections are checked from header to footer; a row number of 0 means the cell is not in
    	// that section, and null means it was found in none.
    	if (myHeaderColumns.getRowNumberOfChild(area) != 0) {
    		return myHeaderColumns;
    	}
    	else if (myLabelColumns.getRowNumberOfChild(area) != 0) {
    		return myLabelColumns;
    	}
    	else if (myDataColumns.getRowNumberOfChild(area) != 0) {
    		return myDataColumns;
    	}
    	else if (myFooterColumns.getRowNumberOfChild(area) != 0) {
    		return myFooterColumns;
    	}
    	return null;
    }

    private int getTableRowNumberByArea(PduiRGArea area) {
    	// Gives the section number used by getTableRowByNumber: 0 header, 1 labels, 2 data, 3
    	// footer, or -1 when not found.
    	if (myHeaderColumns.getRowNumberOfChild(area) != 0) {
    		return 0;
    	}
    	else if (myLabelColumns.getRowNumberOfChild(area) != 0) {
    		return 1;
    	}
    	else if (myDataColumns.getRowNumberOfChild(area) != 0) {
    		return 2;
    	}
    	else if (myFooterColumns.getRowNumberOfChild(area) != 0) {
    		return 3;
    	}
    	return -1;
    }
    
    /**
     * Any number outside 0 to 3 returns null.
     */
    public PduiRGTableRow getTableRowByNumber(int number) {
    	if(number == 0) {
    		return myHeaderColumns;
		}
    	else if(number == 1) {
    		return myLabelColumns;
		}
    	else if(number == 2) {
    		return myDataColumns;
		}
    	else if(number == 3) {
    		return myFooterColumns;
		}
    	return null;
    }
    
	/**
	 * Moves a cell to a new position by drag & drop.
	 * @param g2d a Graphics2D object
	 * @param x current position x of the cell move
	 * @param y current position y of the cell move
	 * @param startX start position x of the cell move
	 * @param startY start position y of the cell move
	 */
	public void moveCell(Graphics2D g2d, double x, double y, double startX, double startY) {
		// Both the current and the start position are turned into section, row and column numbers.
		int[] cell = getCursorCell(x, y);
		PduiRGTableRow tr = getTableRowByNumber(cell[0]);
		
		int[] startCell = getCursorCell(startX, startY);
		PduiRGTableRow startRow = getTableRowByNumber(startCell[0]);
		
		// The cell moves only while y stays at least 5 units inside the start section's band; for
		// example an offset of 20 and a height of 60 allow r.y + 25 to r.y + 75.
		Rectangle2D.Double r = super.getBorderRect();
		// nur innerhalb der gleichen Zeilenbreite bewegen
		if(y > r.y + startRow.getYOffset() + 5 && y < r.y + startRow.getYOffset() + startRow.getFullHeight() - 5) {		
			tr.moveCell(g2d, x, y, cell[1], startCell[1], cell[2], startCell[2]);
		}
	}
	
	public int[] getCursorCell(double x, double y) {
		// Returns {section, row, column}; a later section overrides an earlier one if both report
		// a hit, and the entries stay 0 when nothing is hit.
		int[] cell = new int[3];
		if(myHeaderColumns.getCursorCell(x, y)[0] != 0 && myHeaderColumns.getCursorCell(x, y)[1] != 0) {
			cell[0] = 0;
			cell[1] = myHeaderColumns.getCursorCell(x, y)[0];
			cell[2] = myHeaderColumns.getCursorCell(x, y)[1];
		}
		if(myLabelColumns.getCursorCell(x, y)[0] != 0 && myLabelColumns.getCursorCell(x, y)[1] != 0) {
			cell[0] = 1;
			cell[1] = myLabelColumns.getCursorCell(x, y)[0];
			cell[2] = myLabelColumns.getCursorCell(x, y)[1];
		}
		if(myDataColumns.getCursorCell(x, y)[0] != 0 && myDataColumns.getCursorCell(x, y)[1] != 0) {
			cell[0] = 2;
			cell[1] = myDataColumns.getCursorCell(x, y)[0];
			cell[2] = myDataColumns.getCursorCell(x, y)[1];
		}
		if(myFooterColumns.getCursorCell(x, y)[0] != 0 && myFooterColumns.getCursorCell(x, y)[1] != 0) {
			cell[0] = 3;
			cell[1] = myFooterColumns.getCursorCell(x, y)[0];
			cell[2] = myFooterColumns.getCursorCell(x, y)[1];
		}
		return cell;
	}
	
	public void setMarkEmbeddedTable(boolean value) {
		markEmbeddedTable = value;
	}
	
	public boolean getMarkEmbeddedTable() { return markEmbeddedTable;	}
	
	/**
	 * Set only on a continuation table by the page that clipped the row.
	 */
	private void setOverflowData(PduiRGTableRow.FormatResult overflowData) {
		myOverflowData = overflowData;
	}

	private PduiRGTableRow.FormatResult getOverflowData() {
		return myOverflowData;
	}
}
