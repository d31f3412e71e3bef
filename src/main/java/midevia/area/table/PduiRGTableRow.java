/*
 * Models one section of a table (header, labels, data fields or footer) as a grid of cells, stored
 * as rows of PduiRGArea objects and addressed with 1-based row and column numbers through
 * getColumn and numColumns. Design-time editing lays the cells out, adds, deletes, swaps and
 * retypes them, and drags cell borders. The isHit* methods record a hit row and column, and
 * drawSplitline, the move*Line methods and the snap*Line methods then use that recorded hit.
 * Saving writes each row's cells followed by a "rowend" marker, and loading rebuilds a row at
 * every such marker. For printing, format chooses a row range that fits the page and the draw,
 * getFullHeight and neededHeight methods then work on that range, while isVisibleGroupElement
 * hides cells whose grouped content repeats the previous row or data tuples.
 */
package midevia.area.table;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import midevia.PduiRGButtonPanel;
import midevia.PduiRGDataTupel;
import midevia.PduiRGExportTable;
import midevia.PduiRGFunctions;
import midevia.XYLayout;
import midevia.area.PduiRGArea;
import midevia.area.PduiRGBarcode;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGImage;
import midevia.area.PduiRGText;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;

public class PduiRGTableRow extends PduiRGArea implements Cloneable {
	/**
	 * Index i of the outer vector is row i+1 and index j of an inner vector is column j+1. A row
	 * may hold zero cells, and several height and hit methods skip such rows.
	 */
	private Vector<Vector<PduiRGArea>> myRows = new Vector<>();	// Alle Zellen der Zeile enthalten PduiRGArea-Elemente
	/**
	 * Top y of this section inside the table. Cell y values are stored absolute, so they already
	 * include this offset; setYOffset and fitRows rely on that.
	 */
	private double myYOffset;
	/**
	 * 1-based row and column of the last successful hit test, with 0 meaning no hit. The isHit*
	 * methods set both fields, and getHitX, getHitY, the move*Line methods and the snap*Line
	 * methods read them.
	 */
	private int myRowHit = 0;
	private int myColumnHit = 0;

	private String myObjectType;		// Abschnitt der Tabelle
										// ("header", "labels", "datafields" oder "footer") 
										// sonst ""
	 // Für Seitenumbrüche innerhalb von Tabellen
	
	private int myRowStartIndex;
	/**
	 * Together with myRowStartIndex this forms a 0-based, half-open range of rows [start, end)
	 * used while printing. format starts at the start index and stores the end index, and
	 * draw(isPrinting), getFullHeight for top-level tables and neededHeight(g,false) use the
	 * range.
	 */
	private int myRowEndIndex;


	/**
	 * Starts at position 0,0 inside the given table, with no y offset and an empty section type.
	 */
	public PduiRGTableRow(PduiRGArea table ) {
		super(0, 0, 0, table );
		myYOffset = 0;
		myObjectType = new String();
	}
	public PduiRGTableRow() {
		this( null );
	}
	/**
	 * The section type string is what fitRows and markerColor branch on.
	 */
	public PduiRGTableRow( PduiRGArea table, String objectType ) {
		this( table );
		myObjectType = new String( objectType );
	}

	/**
	 * Rebuilds the row vectors rather than sharing them. Each cell is cloned and reparented to the
	 * new row set, so later edits to the clone's cells don't change this instance.
	 */
	public Object clone() {
		PduiRGTableRow result = (PduiRGTableRow)super.clone();
		result.myRowHit = this.myRowHit;
		result.myColumnHit = this.myColumnHit;
		result.myYOffset = this.myYOffset;
		result.myRows = new Vector<>();
		for ( int i = 0; i < myRows.size(); i++ ){
			Vector<PduiRGArea> v = new Vector<>();
			result.myRows.addElement( v );
			Vector<PduiRGArea> vor = myRows.elementAt( i );
			for ( int j = 0; j < vor.size(); j++ ) {
				PduiRGArea a = vor.elementAt( j );
				a =  (PduiRGArea)a.clone();
				a.setParent( result);
				v.addElement( a );				
			}
		}
		return result;
	}

	@Override
	public void write(PrintWriter f) {
		// Writes the "areatablerow" tag, then the section type and y offset, then each non-empty
		// row's cells followed by "rowend", then "end". Rows without cells write nothing, so they
		// are gone after a reload. An exception is printed and swallowed, which can leave the
		// output cut short.
		try {
			writeValue( f,"areatablerow", null );
			writeValue( f,"typestring", myObjectType );
			writeValue( f,"yoffset", myYOffset );
			for ( int i = 0; i < numRows(); i++ ){
				if ( numColumns( i + 1 ) > 0 ){
					for ( int j = 0; j < numColumns( i + 1 ); j++ ){
						PduiRGArea a;
						if ( ( a = getColumn( i + 1, j + 1 ) ) != null ) {
							a.write( f );
						}
					}
				writeValue( f,"rowend", "" );
				}
			}
			writeValue( f,"end", null );
		} catch (Exception a ) {
			a.printStackTrace();
		}
	}

	@Override
	public void read(BufferedReader f) {
		// A null reader is ignored; otherwise reading is left to the base class.
		if ( f != null ) {
			super.read(f);
		}
	}
	@Override
	public void readMyValue( String address, String value ) {
		// Keys arrive with angle brackets. Cells read since the last "rowend" are held as children
		// of the base area. At "rowend" they are cloned into a new row vector and the children are
		// cleared, so the next row starts empty. Example: cells A and B, then "rowend", gives row
		// 1 = [A', B']; a "rowend" with no pending children adds no row.
		if ( address.equals( "<typestring>" ) ) {
			myObjectType = value;
		}
		if ( address.equals( "<yoffset>" ) ) {
			// Double.parseDouble throws NumberFormatException for a malformed value.
			myYOffset = Double.parseDouble( value );
		}
		if ( address.equals( "<rowend>" ) && super.getNumberOfChildren() > 0 ) {
			Vector<PduiRGArea> rowVector = new Vector<>();
			for ( int i = 0; i < super.getNumberOfChildren(); i++ ){
				rowVector.addElement( (PduiRGArea)(super.getChildByID(i)).clone() );
			}
			super.removeAllChildren();	//cleanup old cells
			myRows.addElement( rowVector ); //create a new row vector with copies
		}
	}

	@Override
	public void printStrings() {
		// Lets the base area print first, then every cell in row-major order.
		super.printStrings();
		for (int i=0;i<myRows.size();i++) {
			Vector<PduiRGArea> v = myRows.get(i);
			for (int j=0;j<v.size();j++) {
				v.get(j).printStrings();
			}
		}
	}

	@Override
	public PduiRGArea markCell(double x, double y, Graphics2D g) {
		// The plain form is the first pass of a marking sequence.
		return markCell(x, y, g, true);
	}

	@Override
	public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
		// Walks the cells row by row and returns the first non-null mark. For a nested table cell
		// whose embedded flag is set, the whole table is marked and the flag cleared; otherwise
		// the click goes into that table's own cells. When a plain cell is marked, every nested
		// table cell of this row set gets the flag set, so the next markCell on one of them marks
		// it as a whole.
		for ( int i = 0; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns( i + 1); j++ ) {
				PduiRGArea a = getColumn( i + 1, j + 1);
				if ( a != null ) {
					PduiRGArea ma = null;
					if ( a instanceof PduiRGTable ) {
						if (((PduiRGTable)a).getMarkEmbeddedTable()) {
							ma = a.markArea(x, y, g, isFirst);
							((PduiRGTable)a).setMarkEmbeddedTable(false);
						} else {
							ma = a.markCell(x, y, g, isFirst);
						}
					} else {
						ma = a.markArea(x, y, g, isFirst);
						
						if ( ma != null ) {
							//set the embedded mark in all PduiRGTable cells
							for (int k=0;k<numRows();k++) {
								for (int l=0;l<numColumns(k+1);l++) {
									if ( getColumn(k+1,l+1) instanceof PduiRGTable ) {
										((PduiRGTable)getColumn(k+1,l+1)).setMarkEmbeddedTable(true);
									}
								}
							}
						}
					}
					if ( ma != null ) {
						return ma;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void setData(String address, String content) {
		// Applies the data to all rows, starting from the first.
		setData( address, content, 0 );
	}
	@Override
	public void setData(String address, String content, int startRow) {
		// startRow is a 0-based row index. Each cell decides itself whether the address concerns
		// it.
		for ( int i = startRow; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns( i + 1); j++ )
				getColumn( i + 1, j + 1).setData(address, content );
		}
	}

	public void setData( PduiRGTableRowTupels tupels, int startRow ){
		// A null tuple list does nothing and null tuples are skipped. Every tuple is applied to
		// every row from startRow on.
		if ( tupels == null ) {
			return;
		}
		for ( int i = 0; i < tupels.size(); i++ ){
			PduiRGDataTupel dt = tupels.getTupelAt( i );
			if ( dt != null ) {
				setData( dt.getAddress(), dt.getContent(), startRow );
			}
		}
	}
	@Override
	public void setTableData(String address, String content) {
		// Forwards the value to every cell.
		for ( int i = 0; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns( i + 1 ); j++ ){
				getColumn( i + 1, j + 1 ).setTableData(address, content);
			}
		}
	}
	@Override
	public boolean isMyAddress( String address ) {
		// True as soon as any cell accepts the address; the search stops at the first match.
		for ( int i = 0; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns(i+1); j++ ){
				if ( getColumn( i + 1, j + 1).isMyAddress(address)) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public boolean isMyAttribute(String address) {
		// Same search as isMyAddress but uses each cell's attribute test.
		for ( int i = 0; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns( i+1); j++ ){
				if ( getColumn(i+1,j+1).isMyAttribute(address)) {
					return true;
				}
			}
		}
		return false;
	}
	public void setYOffset( double y ) {
		// Moves each cell by the difference between the new and old offset, so cells keep their
		// place relative to the section. Example: old offset 10, cell y 25, new offset 40 gives 25
		// - 10 + 40 = 55. This holds only while myYOffset matches the cells' current placement.
		for (int i = 0; i < numRows(); i++)
			for ( int j = 0; j < numColumns( i + 1); j++ ){
				PduiRGArea a = getColumn( i + 1, j + 1);
				a.setY( a.getShape().y-myYOffset + y );
			}
		myYOffset = y;
	}
	public void clearColumnsData(){
		// Nested tables clear all their data, and any cell with a non-empty address gets an empty
		// value for that address.
		for ( int i = 0; i < numRows(); i++)
			for ( int j= 0; j < numColumns( i + 1); j++ ) {
				PduiRGArea a = getColumn( i + 1, j + 1);
				if ( a instanceof PduiRGTable )
					((PduiRGTable)a).clearData();
				if (!a.getAddress().equals("")) {
					a.setData( a.getAddress(), "");
				}
			}
	}

	@Override
	public void clearData(){
		// Clears every row through each cell's own clearData.
		clearData( 0, numRows() );
	}

	private void clearData( int start, int end ){
		// start and end are 0-based and end is excluded.
		for ( int i = start; i < end; i++ )
			for ( int j= 0; j < numColumns( i + 1); j++ )
				getColumn( i + 1, j + 1).clearData();
	}

	private void addRows( int row ){
		// Appends empty rows until there are at least `row` rows; it never removes rows.
		if ( myRows.size() < row ){
			for ( int i = myRows.size(); i < row;  i++ ){
				myRows.addElement( new Vector<PduiRGArea>() );
			}
		}
	}
	public void addColumn( int row, int objecttype, String text, double y, double fullWidth, double minHeight,
                           PduiRGTableDefaults tableDefaults, boolean newTable ) {
		addColumn( row, objecttype, text, y, fullWidth, minHeight, tableDefaults, newTable, true );
	}
	public void addColumn( int row, int objecttype, String text, double y, double fullWidth, double minHeight,
                           PduiRGTableDefaults tableDefaults, boolean newTable, boolean resizeCells ) {
		// Makes sure the target row exists before the new cell is appended to it.
		addRows( row );
		PduiRGArea a = createChildByType( 0, 0, y, objecttype );
		a.setParent( this );
		if ( tableDefaults != null ) {
			a.setTableDefaults( tableDefaults );
			if ( a instanceof PduiRGText ){
				((PduiRGText)a).setPointSize( tableDefaults.myPointSize );
				((PduiRGText)a).setIsBreakText( tableDefaults.myIsBreakText );
			}
		}
		// Typ 10: Text
		if ( objecttype == 10 ){
			// Only text cells (type 10) take the initial text, stored under the cell's own
			// address.
			a.setData( a.getAddress(), text );
		}
		Vector<PduiRGArea> v = myRows.elementAt( row-1 );
		v.addElement( a );
		// Widths are spread again unless every cell of the row has zero width; a row that now
		// holds one cell is always spread. Each old cell shrinks by (nc-1)/nc and the new cell
		// gets fullWidth/nc, then all are laid out from x 0. Example: two cells of 50 and
		// fullWidth 100 become 33.33 each plus a new 33.33 at x 66.67. With resizeCells false, no
		// width or x is changed.
		if (!isNoRowWidth( row ) || numColumns( row ) == 1 ) {
			// Bestehende Zellen werden gestaucht, die neue Zelle bekommt den Anteil fullWidth/nc
			double nc = numColumns(row);
			double newWidth = fullWidth/nc;
			double factor = (nc-1)/nc;
			double xPosition = 0;
			for ( int i = 0; i < v.size(); i++ ){
				PduiRGArea ca = v.elementAt(i);
				if ( i < v.size()-1 ) {
					if ( resizeCells ) {
						ca.setWidth(ca.getShape().width*factor);
						ca.setX(xPosition);
					}
				}
				else {
					if ( resizeCells ) {
						ca.setWidth(newWidth);
						ca.setX(xPosition);
					}
				}
				xPosition = xPosition + ca.getShape().width;
			}
		}
		// A cell added to a row that already has cells copies the height and y of the cell before
		// it, so the row stays level.
		if ( v.size() > 1 ) {
			a.setHeight(v.elementAt(v.size()-2).getShape().height);
			a.setY(v.elementAt(v.size()-2).getShape().y);
		} else {
			if ( newTable ){
				// In a table being built, rows are stacked with the same minimum height below the
				// offset. Example: offset 20, minHeight 15, third row gives y 50.
				double yPosition = myYOffset + minHeight*(numRows()-1);
				a.setHeight(minHeight);
				a.setY(yPosition);
			}
			else {
				// Neue Zeile
				if ( !isNoRowHeight(row-1) ){
					// Die Hoehe der Zeile wird gleichmaessig verteilt
					double fullHeight = getFullHeight();
					// The current full height is split evenly over all rows, and the new row gets
					// its share at the bottom. Existing rows are scaled by the remaining fraction
					// and stacked again from the offset. Example: full height 60 with one old row:
					// the new row gets 30 at offset+30 and the old row shrinks to 30 at the
					// offset.
					double newHeight = fullHeight/numRows();
					double newY = fullHeight-newHeight+myYOffset;
					double factor = (fullHeight-newHeight)/fullHeight;
					a.setHeight(newHeight);
					a.setY(newY);
					double yPosition = myYOffset;
					double rowHeight = 0;
					// rowHeight takes the height of the last non-null cell in the row; that height
					// is used to step down to the next row.
					for ( int i = 0; i < numRows()-1; i++ ){
						for ( int j = 0; j < numColumns( i + 1); j++ ){
							PduiRGArea ca = getColumn( i + 1, j + 1);
							if ( ca != null ) {
								ca.setY(yPosition);
								ca.setHeight(ca.getShape().height*factor);
								rowHeight = ca.getShape().height;
							}
						}
						yPosition += rowHeight;
					}
				}
			}
		}
		// The very first cell of an empty section gets the minimum height, overriding any height
		// set above.
		if ( numRows() == 1 && numColumns(1) == 1 ) {
			// Erste Zelle der Tabelle besitzt die min. Hoehe
			a.setHeight(minHeight);
		}
	}
	public void addColumn( int row, int objecttype, String text, double y, double fullWidth, double minHeight) {
		// These overloads fill in defaults: no table defaults, not a new table, y 0, minimum
		// height 0, empty text and cell resizing on.
		addColumn(row,objecttype,text,y,fullWidth,minHeight,null);
	}
	public void addColumn( int row, int objecttype, String text, double y, double fullWidth, double minHeight,
                           PduiRGTableDefaults td) {
		addColumn(row,objecttype,text,y,fullWidth,minHeight,td,false);
	}
	public void addColumn( int row, int objecttype, String text, double fullWidth) {
		addColumn(row,objecttype,text,0,fullWidth,0);
	}
	public void addColumn( int row, int objecttype, double fullWidth ) {
		addColumn(row,objecttype,"",fullWidth);
	}
	public void addColumn( int row, int objecttype, double y, double fullWidth ) {
		addColumn(row,objecttype,"",y,fullWidth,0);
	}
	public void deleteColumn( PduiRGArea area ){
		// The area must be a cell of this row set (matched by identity). A row number of 0 would
		// make elementAt fail. fitRowCells then closes the gap the cell leaves behind.
		int row = getRowNumberOfChild( area );
		myRows.elementAt( row-1 ).removeElement( area );
		fitRowCells( row );
	}
	public void deleteRow( int row ){
		// row is 1-based; rows past the end are ignored.
		if ( row <= myRows.size() ){
			myRows.removeElementAt( row-1 );
		}
	}
	public void deleteFirstRows( int n ) {
		// Always removes row 1, so after n calls the first n rows are gone.
		for ( int i=0; i<n; i++ ) {
			deleteRow(1);
		}
	}
	public void deleteRowByArea( PduiRGArea a ){
		int row = 0;
		int cols;
		int rows;

		int[] cell = new int[2];
		cell = getCellByArea( a );
		// The row is found by shape equality through getCellByArea; a row number of 0 means no
		// cell matched and nothing is deleted.
		row = cell[0];
		if ( row == 0 )
			return;

		rows = numRows();
		cols = numColumns(row);
		// Tabelle waehrend des Loeschens veraendert sich
		for ( int i = 0; i < cols && rows == numRows(); i++ ){
			a = getColumn( row,1 );
			deleteColumn( a );
		}
	}

	public void insertCell(PduiRGArea a) {
		// A modal dialog asks whether the new cell goes before or after the given cell and whether
		// the cell widths should be adjusted; everything after setVisible runs once the dialog
		// closes.
		JDialog d = new JDialog((Frame)null,"Zelle einfügen");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160,170));
		JPanel jp = new JPanel(new XYLayout(150,96));
		JCheckBox fitCells = new JCheckBox("Zellbreite anpassen");
		fitCells.setSelected(true);
		JRadioButton before = new JRadioButton("davor");
		JRadioButton after = new JRadioButton("dahinter");
		after.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(before);
		group.add(after);
		jp.add("15,10",before); jp.add("15,30",after); jp.add("15,60",fitCells);
		PduiRGButtonPanel bp = new PduiRGButtonPanel( null, d );
		contentPane.add("0,0",jp);
		contentPane.add("0,100",bp.getPanel());
		d.setBounds(0,0,160,170);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		d.setLocation((int)((sd.getWidth()-d.getWidth())/2),((int)(sd.getHeight()-d.getHeight()))/2);
		d.setModal(true);
		d.setVisible(true);

		if ( bp.isButtonOK() ) {
			// identify this cell by row and column
			int row = getCellByArea(a)[0];
			int col = getCellByArea(a)[1];
			int type = 0;
			if ( a instanceof PduiRGText ) {
				type = 10;
			} else if ( a instanceof PduiRGImage ) {
				type = 40;
			} else if ( a instanceof PduiRGTable ) {
				type = 100;
			} else if ( a instanceof PduiRGBarcode ) {
				type = 50;
			} else {
				//default type is Text
				type = 10;
			}
			// add required number of columns
			addColumn( row, type, a.getData(), a.getShape().y, a.getParent().getParent().getShape().width, 0, a.getTableDefaults(),false,fitCells.isSelected() );
			// get new column total
			int lastCol = numColumns( row );
            // if "Zellbreite anpassen" is not checked then set a fixed size to the new cell
            if ( !fitCells.isSelected() ) {
				// move cell next to previous cell
				getColumn( row, lastCol ).setX( getColumn( row, lastCol-1 ).getShape().x+getColumn( row, lastCol-1 ).getShape().width );
				// set width equal to the referenced cell width ( "a" )
				getColumn( row, lastCol ).setWidth( a.getShape().width );
				// widen the parent to the right edge of the new cell
				getParent().setWidth( getColumn( row, lastCol ).getShape().x + getColumn( row, lastCol ).getShape().width, false);
			}
			// set address to referenced cell + "_2"
			getColumn( row, lastCol ).setAddress( a.getAddress()+"_2" );
			// Frame attributes
			getColumn( row, lastCol ).setValuesFromRectangleProperties( a.createRectangleProperties() );
			getColumn( row, lastCol ).setFillColor( a.createRectangleProperties().getBackground() );
			getColumn( row, lastCol ).setXDistance( a.getXDistance() );
			getColumn( row, lastCol ).setYDistance( a.getYDistance() );
			if ( a instanceof PduiRGText ) {
				((PduiRGText)getColumn( row, lastCol )).setPointSize( ((PduiRGText)a).getPointSize() );
				((PduiRGText)getColumn( row, lastCol )).setFontName( ((PduiRGText)a).getFontName() );
				((PduiRGText)getColumn( row, lastCol )).setTextStyle( ((PduiRGText)a).getTextStyle() );
				((PduiRGText)getColumn( row, lastCol )).setBlockFormat( ((PduiRGText)a).getBlockFormat() );
			}
			// shift cells
			if ( before.isSelected() ){
				// addColumn always appends the new cell at the end of the row, so it is moved left
				// by successive swaps. Example: four cells, target column 2, new cell at 5:
				// "before" swaps it down to column 2, "after" to column 3. The first call, for
				// column numColumns+1, is out of range and ignored.
				for (int i=numColumns(row);i>=col;i--){
					shiftColumnUp( row, i+1 );
				}
			}
			else {
				for (int i=numColumns(row);i>col;i--) {
					shiftColumnUp( row, i+1 );
				}
			}
		}
	}

	public void equalCellWidth( int row,int colmin, int colmax ){
		// The span from column colmin's left edge to column colmax's right edge is shared evenly
		// and the cells are stacked left to right. Example: colmin at x 0, colmax at x 60 with
		// width 40, three columns: 100/3 = 33.33 each.
		double availableWidth = getColumn( row, colmax ).getShape().x+getColumn( row, colmax ).getShape().width-getColumn( row,colmin ).getShape().x;
		double cellWidth = availableWidth/(colmax-colmin+1);
		double currentX = getColumn( row, colmin ).getShape().x;
		for (int i=colmin;i<=colmax;i++) {
			getColumn(row, i).setX(currentX);
			getColumn(row, i).setWidth(cellWidth);
			currentX = getColumn( row, i ).getShape().x + getColumn( row, i ).getShape().width;
		}
	}

	public void changeCellType(PduiRGArea a, Graphics2D pg2d) {
		// Modal dialog with four cell types; text is preselected and the buttons share one group,
		// so after OK exactly one type is chosen.
		JDialog d = new JDialog((Frame)null,"Zelltyp ändern");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160,190));
		JPanel jp = new JPanel(new XYLayout(150,116));
		JRadioButton text = new JRadioButton("Text");
		JRadioButton image = new JRadioButton("Bild");
		JRadioButton table = new JRadioButton("Tabelle");
		JRadioButton barcode = new JRadioButton("Barcode");
		text.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(text);
		group.add(image);
		group.add(table);
		group.add(barcode);

		JLabel chooseTypeLabel = new JLabel("Zelltyp wählen");
		jp.add("15,10",chooseTypeLabel); jp.add("15,30",text); jp.add("15,50",image); jp.add("15,70",table);jp.add("15,90",barcode);
		PduiRGButtonPanel bp = new PduiRGButtonPanel( null, d );
		contentPane.add("0,0",jp);
		contentPane.add("0,120",bp.getPanel());
		d.setBounds(0,0,160,190);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		d.setLocation((int)((sd.getWidth()-d.getWidth())/2),((int)(sd.getHeight()-d.getHeight()))/2);
		d.setModal(true);
		d.setVisible(true);

		if ( bp.isButtonOK() ) {
			// identify this cell by row and column
			int row = getCellByArea(a)[0];
			int col = getCellByArea(a)[1];
			PduiRGArea newArea = null;
			if ( text.isSelected() ) {
				// The replacement cell keeps the old cell's ID, position and parent.
				PduiRGText newTextArea = new PduiRGText(a.getID(),a.getShape().x,a.getShape().y,a.getParent());
				newArea = newTextArea;
			} else if ( image.isSelected() ) {
				PduiRGImage newImageArea = new PduiRGImage(a.getID(),a.getShape().x,a.getShape().y,a.getParent());
				newArea =  newImageArea;
			} else if ( table.isSelected() ) {
				PduiRGTable newTableArea = new PduiRGTable(a.getID(),a.getShape().x,a.getShape().y,a.getParent());
				newArea = newTableArea;
			} else if ( barcode.isSelected() ) {
				PduiRGBarcode newBarcodeArea = new PduiRGBarcode(a.getID(),a.getShape().x,a.getShape().y,a.getParent());
				newArea = newBarcodeArea;
			}
			// The copied properties are shape, table defaults, address, frame, fill colour and x/y
			// distances.
			newArea.setShape(a.getShape());
			newArea.setTableDefaults(a.getTableDefaults());
			newArea.setAddress(a.getAddress());
			newArea.setValuesFromRectangleProperties(a.createRectangleProperties());
			newArea.setFillColor( a.createRectangleProperties().getBackground() );
			newArea.setXDistance( a.getXDistance() );
			newArea.setYDistance( a.getYDistance() );
			// set row and column to new
			myRows.elementAt( row-1 ).setElementAt( newArea, col-1 );
			// check for a new Table, in order to define Table properties
			if ( newArea instanceof PduiRGTable ) {
				((PduiRGTable)newArea).defineTableProperties(pg2d);
			}
		}
	}


	public int[] getCellByArea(PduiRGArea area) {
		// Cells are matched by equal shape, not by identity, and the last match in row-major order
		// wins. {0,0} means no cell has that shape.
		int[] cell = new int[2];
		cell[0] = 0;
		cell[1] = 0;
		for ( int i=0;i<this.numRows();i++ ) {
			for ( int j=0;j<this.numColumns(i+1);j++ ) {
				if ( getColumn(i+1,j+1).getShape().equals(area.getShape()) ) {
					cell[0] = i+1;
					cell[1] = j+1;
				}
			}
		}
		return cell;
	}

	public void fitRowCells( int row ){
		// Existiert eine Breiten-Luecke?
		for (int i = 0; i < numColumns(row); i++ ){
			if ( i == 0 ) {
				PduiRGArea a = getColumn(row, i+1);
				if ( a.getShape().x != 0 ) {
					a.setWidth( a.getShape().x+a.getShape().width );
					a.setX( 0 );
				} else if ( numColumns(row) == 1 ) {
					// Einzige Zelle bekommt die volle Tabellenbreite
					a.setWidth( ((PduiRGTable)(a.getParent().getParent())).getBorderRect().width );
					a.setX( 0 );
				}
			} else {
				PduiRGArea a = getColumn(row, i+1);
				PduiRGArea preA = getColumn(row, i);
				if ( a.getShape().x != preA.getShape().x + preA.getShape().width ){
					// Luecke gefunden
					double xDiff = a.getShape().x - ( preA.getShape().x + preA.getShape().width );
					preA.setWidth( preA.getShape().width+xDiff/2 ); // Halbe Luecke dazu
					a.setWidth(a.getShape().x+a.getShape().width-( preA.getShape().x+preA.getShape().width ));
					a.setX( preA.getShape().x+preA.getShape().width );
				}
			}
		}
		// es gibt keine Zellen mehr in der Reihe, daher ganze Tabelle fuellen
		if ( numColumns(row) == 0 )
			fitRows();
	}
	// Die Gesamtzeilenhoehe wird gleichmaessig auf alle Zeilen verteilt
	public void fitRows(){
		// The section's height runs from its own offset to the offset of the next section
		// (sections 0 to 3); the footer runs to the table's bottom. The header's height is section
		// 1's offset, so the header is assumed to start at 0. A type that matches none of these
		// leaves the height 0 and nothing is done.
		double fullHeight = 0;
		boolean sectionGone = false;
		if ( myObjectType.equals("header") ) {
			fullHeight = ((PduiRGTable)(this.getParent())).getTableRowByNumber(1).getYOffset();
		}
		else if ( myObjectType.equals("labels")){
			fullHeight = ((PduiRGTable)(this.getParent())).getTableRowByNumber(2).getYOffset()-this.myYOffset;
		}
		else if ( myObjectType.equals("datafields") ){
			fullHeight = ((PduiRGTable)(this.getParent())).getTableRowByNumber(3).getYOffset()-this.myYOffset;
		}
		else if ( myObjectType.equals("footer")){
			fullHeight = this.getParent().getShape().height-this.myYOffset;
		}
		//evtl. muessen leere Reihen rausgelöscht werden
		int emptyRows = 0;
		for ( int i = 0; i < this.numRows(); i++ ){
			if ( numColumns(i + 1) == 0 )
				emptyRows++;
		}
		if ( fullHeight != 0 && this.numRows() != 0 ) {
			// Non-empty rows share the height evenly. Example: 90 over four rows with one empty
			// gives 30 each. Empty rows are deleted on the way, with i stepped back so the next
			// row isn't skipped; if the only row is empty, the whole section is dropped.
			double intendedHeight = fullHeight/(this.numRows()-emptyRows);
			double yOffset = myYOffset;

			for ( int i = 0; i < this.numRows(); i++ ){
				for ( int j = 0; j < this.numColumns(i+1); j++ ){
					PduiRGArea a = this.getColumn( i+1, j+1 );
					a.setY(yOffset);

					// alle Zellen haben die gleiche Hoehe
					a.setHeight(intendedHeight);
				}
				if ( numColumns(i + 1) != 0 )
					yOffset += intendedHeight;
				else
					if ( numRows() == 1 ) {
						// die letzte Reihe ist raus,
						// der ganze Abschnitt entfaellt
						sectionGone = true;
					} else {
						deleteRow( i+1 );
						i--;
					}
			}
		}
		// When a section vanishes, the sections after it move up by its height and the table
		// shrinks by the same amount. The repeated fitRows call then finds the next section at
		// this section's own offset, so its height is 0 and it stops there.
		if ( sectionGone ) {
			if ( myObjectType.equals("header") ) {
				// nachfolgende Abschnitte nach oben verschieben
				((PduiRGTable)(this.getParent())).getTableRowByNumber(1).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(1).getYOffset()-fullHeight);
				((PduiRGTable)(this.getParent())).getTableRowByNumber(2).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(2).getYOffset()-fullHeight);
				((PduiRGTable)(this.getParent())).getTableRowByNumber(3).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(3).getYOffset()-fullHeight);
				this.fitRows();
				((PduiRGTable)(this.getParent())).setHeightNonResizing(((PduiRGTable)(this.getParent())).getShape().height-fullHeight);
			}
			else if ( myObjectType.equals("labels") ){
				// nachfolgende Abschnitte nach oben verschieben
				((PduiRGTable)(this.getParent())).getTableRowByNumber(2).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(2).getYOffset()-fullHeight);
				((PduiRGTable)(this.getParent())).getTableRowByNumber(3).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(3).getYOffset()-fullHeight);
				fitRows();
				((PduiRGTable)(this.getParent())).setHeightNonResizing(((PduiRGTable)(this.getParent())).getShape().height-fullHeight);
			}
			else if ( myObjectType.equals("datafields") ) {
				// nachfolgenden Abschnitt nach oben verschieben
				((PduiRGTable)(this.getParent())).getTableRowByNumber(3).setYOffset(((PduiRGTable)(this.getParent())).getTableRowByNumber(3).getYOffset()-fullHeight);
				fitRows();
				((PduiRGTable)(this.getParent())).setHeightNonResizing(((PduiRGTable)(this.getParent())).getShape().height-fullHeight);
			}
			else if ( myObjectType.equals("footer") ){
				((PduiRGTable)(this.getParent())).setHeightNonResizing(((PduiRGTable)(this.getParent())).getShape().height-fullHeight);
			}
		}
	}
	public void deleteColumn( int row, int column, double fullWidth ){
		// Row and column are 1-based; out-of-range values are ignored.
		if ( row <= myRows.size() ){
			Vector<PduiRGArea> v = myRows.elementAt( row-1 );
			if ( column <= v.size() ){
				double width = v.elementAt( column-1 ).getShape().width;
				double newWidth;
				v.removeElementAt( column-1 );
				if ( !isNoRowWidth( row ) ){
					double xPosition = 0;
					for ( int i = 0; i < v.size(); i++ ){
						PduiRGArea ca = v.elementAt(i);
						// The removed width is shared among the remaining cells in proportion to
						// their widths. Example: full width 100, removed 20, remaining 50 and 30
						// get +12.5 and +7.5, giving 62.5 and 37.5 laid from x 0. The total
						// matches fullWidth only if the remaining widths add up to fullWidth -
						// width.
						newWidth = width*ca.getShape().width/(fullWidth-width);
						ca.setWidth(ca.getShape().width+newWidth);
						ca.setX(xPosition);
						xPosition = xPosition + ca.getShape().width;
					}
				}
			}
			// A row left without cells is removed entirely.
			if ( v.size() == 0 ){
				deleteRow( row );
			}
		}
	}
	public PduiRGArea getColumn( int row, int column ){
		// Both indices are 1-based; an out-of-range index throws from Vector.get instead of
		// returning null.
		return myRows.get( row-1 ).get( column-1 );
	}

	//get maximum row height with respect to tupels (in case of group printouts)
	private double getMaxRowHeight(int row, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		// Uses the tallest border rectangle among cells that are visible under the group rules.
		// Hidden cells don't count, so a row whose cells are all hidden measures 0.
		double max = 0.0;
		for ( int i = 1; i <= numColumns(row); i++ ){
			PduiRGArea a = getColumn(row,i);
			if ( isVisibleGroupElement(row,i,a,previousRow,previousTupels,nextTupels)){
				double height = a.getBorderRect().getHeight();
				max = Math.max(height,max);
			}
		}
		return max;
	}

	public double getFullHeight(){
		// Measures without any previous row or tuples.
		return getFullHeight(null,null);
	}
	public double getFullHeight(PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels){
		//if in designmode, return simple design height
		if ( getBuilder().isInDesignMode() ) {
			return getDesignHeight();
		}
		double height = 0;
		boolean toplevelTable = ((PduiRGTable)getParent()).isToplevelTable();
		int index = myRowStartIndex;
		int stopIndex = (toplevelTable ? myRowEndIndex : numRows());
		for ( int i = index; i < stopIndex; i++ ){
			if ( numColumns(i+1) > 0) {
				// Reihen ohne Zellen werden nicht beruecksichtigt
				height += getMaxRowHeight(i+1, previousRow, previousTupels, nextTupels);
			}
		}
		return height;
	}

	public double getFullWidth(){
		// Returns the widest row's sum of cell widths; gaps between cells are not counted.
		double width = 0;
		double maxWidth = 0;
		for ( int i = 0; i < numRows(); i++ ){
			for ( int j = 0; j < numColumns(i+1); j++ ){
				width += getColumn(i+1,j+1).getShape().width;
			}
			if ( width > maxWidth )
				maxWidth = width;
			width = 0;
		}
		return maxWidth;
	}

	public double getDesignHeight(){
		// Uses null for the previous row and tuples, for which isVisibleGroupElement treats every
		// cell as visible.
		double height = 0;
		for ( int i = 0; i < numRows(); i++ ){
			if ( numColumns(i+1) > 0){
				// Reihen ohne Zellen werden nicht beruecksichtigt
				height += getMaxRowHeight(i+1,null,null,null);
			}
		}
		return height;
	}

	public double getFullHeight(PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels){
		return getFullHeight(previousRow, previousTupels,null);
	}

	public void setText( int row, int column, String text ){
		// Only text cells take the value; other cell types are left unchanged.
		PduiRGArea a = getColumn( row, column );
		if ( a != null ){
			if ( a instanceof PduiRGText ){
				a.setData( a.getAddress(), text );
			}
		}
	}

	public String getText( int row, int column ){
		// Returns an empty string for non-text cells.
		String s = new String("");
		PduiRGArea a = getColumn( row, column );
		if ( a != null ){
			if ( a instanceof PduiRGText ){
				s = ((PduiRGText)a).getText();
			}
		}
		return s;
	}
	public int numRows(){
		// Counts empty rows as well.
		return myRows.size();
	}
	public int numColumns( int row ){
		return myRows.get( row-1 ).size();
	}
	public int numAllColumns(){
		int columns = 0;
		for (int i=0;i<numRows();i++) {
			columns += numColumns(i+1);
		}
		return columns;
	}
	// Alle Zellen einer Reihe haben eine Breite von 0 ?
	public boolean isNoRowWidth( int row ){
		// Rows outside 1..numRows and rows without cells also report true. Widths come from border
		// rectangles, not shapes.
		if ( row > 0  && row <= numRows() ){
			for ( int i = 0; i < numColumns( row ); i++ ){
				Rectangle2D.Double r = getColumn( row, i+1 ).getBorderRect();
				double width = r.getWidth();

				if ( width != 0 ){
					return false;
				}
			}
		}
		return true;
	}

	public boolean isNoRowHeight( int row ){
		// Same rules as isNoRowWidth, applied to heights.
		if ( row > 0 && row <= numRows() ){
			for ( int i = 0; i < numColumns( row ); i++ ){
				Rectangle2D.Double r = getColumn( row, i+1 ).getBorderRect();
				double height = r.getHeight();
				if ( height != 0 )
					return false;
			}
		}
		return true;
	}

	@Override
	public boolean isHitVerticalLines(double x, double y) {
		// Only the left edge of each cell after the first counts, within 2.5 units. myColumnHit is
		// set to the 0-based j, which is the 1-based number of the cell left of the line, so the
		// right neighbour is at index myColumnHit. Example: hitting the line between columns 2 and
		// 3 sets myColumnHit 2.
		for ( int i = 0; i < myRows.size(); i++ ){
			Vector<PduiRGArea> v = myRows.elementAt(i);
			// nur Trennlinien zwischen Zellen, die linke Kante der ersten Zelle nicht
			for ( int j = 1; j < v.size(); j++ ){
				PduiRGArea a = v.elementAt(j);
				Rectangle2D.Double r = a.getBorderRect();
				if ( (y >= r.y-2.5) && (y <= r.y+r.height+2.5) &&
					(x >= r.x-2.5) && (x <= r.x+2.5)){
					myRowHit = i+1;
					myColumnHit = j; // dies ist nicht die gewuenschte Column, daher j und nicht j+1
					return true;
				}
			}
		}
		// With no line found here, the hit is cleared and nested cells are asked. A hit inside a
		// cell therefore leaves this row set's hit at zero.
		myRowHit = 0;
		myColumnHit = 0;
		for ( int i = 0; i < this.numRows(); i++ ){
			for ( int j = 0; j < this.numColumns(i + 1 ); j++ ){
				if ( getColumn(i+1,j+1).isHitVerticalLines(x,y) ){
					return true;
				}
			}
		}
		return false;
	}

	public int[] getCursorCell(double x, double y) {
		// Returns the first cell whose border rectangle contains the point, edges included, so a
		// point on a shared edge goes to the earlier cell. {0,0} means the point is in no cell.
		int[] cell = new int[2];
		cell[0] = 0;
		cell[1] = 0;
		for ( int i = 0; i < myRows.size(); i++ ){
			Vector<PduiRGArea> v = myRows.elementAt(i);
			for ( int j = 0; j < v.size(); j++ ){
				PduiRGArea a = v.elementAt(j);
				Rectangle2D.Double r = a.getBorderRect();
				if ( (y >= r.y) && (y <= r.y+r.height) && (x >= r.x) && (x <= r.x+r.width)) {
					cell[0] = i+1;
					cell[1] = j+1;
					return cell;
				}
			}
		}
		return cell;
	}
	public boolean isRowHit() {
		// True once a hit test has recorded a row; it reads the state left by the last isHit*
		// call.
		if ( myRowHit != 0 ) return true;
		return false;
	}
	public int getRowHit() {
		return myRowHit;
	}
	public boolean isColumnHit() {
		if ( myColumnHit != 0 ) return true;
		return false;
	}
	public int getColumnHit() {
		return myColumnHit;
	}
	@Override
	public boolean isHitHorizontalLines(double x, double y) {
		// gucken, ob Linie einer Breite Abdeckt

		for ( int i = 0; i < numRows(); i++ ){
			if ( numColumns(i+1) > 0){
				// Reihen ohne Zellen werden nicht beruecksichtigt
				Rectangle2D.Double r = getColumn(i+1,1).getBorderRect();
				double leftX = r.getX();
				Rectangle2D.Double lastR = getColumn(i+1,numColumns(i+1)).getBorderRect();
				double rightX = lastR.getX()+lastR.getWidth();
				if ( (y >= r.y+r.height-2.5) && (y <= r.y+r.height+2.5) &&
					(x >= leftX-2.5) && (x <= rightX+2.5)){
					myRowHit = i+1;
					myColumnHit = 1;
					return true;
				}
			}
		}
		myRowHit = 0;
		myColumnHit = 0;
		for ( int i = 0; i < this.numRows(); i++ ){
			for ( int j = 0; j < this.numColumns(i + 1 ); j++ ){
				if ( getColumn(i+1,j+1).isHitHorizontalLines(x,y) ){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isHitCellCenter(double x, double y) {
		// The centre zone is ±5% of the height and ±10% of the width around the middle. Example:
		// cell 100x40 at 0,0 gives x 40..60 and y 18..22.
		for ( int i = 0; i < myRows.size(); i++ ){
			Vector<PduiRGArea> v = myRows.elementAt(i);
			for ( int j = 0; j < v.size(); j++ ){
				PduiRGArea a = v.elementAt(j);
				Rectangle2D.Double r = a.getBorderRect();
				if ( (y >= r.y+(r.height*0.5-r.height*0.05)) && (y <= r.y+(r.height*0.5+r.height*0.05)) &&
					(x >= r.x+(r.width*0.5-r.width*0.1)) && (x <= r.x+(r.width*0.5+r.width*0.1))){
					myRowHit = i+1;
					myColumnHit = j+1;
					return true;
				}
			}
		}
		myRowHit = 0;
		myColumnHit = 0;
		return false;
	}
	private double getHitX() {
		// Returns the right edge of the hit cell, or 0 when no valid hit is recorded.
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
			if ( myColumnHit > 0 && myColumnHit <= v.size() ){
				PduiRGArea a = v.elementAt(myColumnHit-1);
				return a.getBorderRect().x+a.getBorderRect().width;
			}
		}
		return 0;
	}
	private double getHitY() {
		// Returns the bottom edge of the hit cell, or 0 when no valid hit is recorded.
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
			if ( myColumnHit > 0 && myColumnHit <= v.size() ){
				PduiRGArea a = v.elementAt(myColumnHit-1);
				return a.getBorderRect().y+a.getBorderRect().height;
			}
		}
		return 0;
	}
	@Override
	public double getYOffset() {
		return myYOffset;
	}
	public void drawSplitline(Graphics2D g, double startpos, double endpos, int direction) {
		// erst die alte Linie loeschen
		g.setXORMode(Color.white);
		g.setColor(Color.gray);
		g.setStroke(new BasicStroke((float)0));
		Line2D.Double l = new Line2D.Double(0,0,0,0);
		// 10: vertikale Linie, 11: horizontale Linie
		switch ( direction ) {
		case 10:
			l.setLine(getHitX(),startpos,getHitX(),endpos);
			break;
		case 11:
			l.setLine(startpos,getHitY(),endpos,getHitY());
			break;
		}
		g.draw(l);
		g.setPaintMode();
		// After returning to paint mode, every cell can draw its own split line for nested tables.
		for ( int i = 0; i < numRows(); i++ )
			for ( int j = 0; j < numColumns( i + 1 ); j++ ){
				PduiRGArea a = getColumn( i + 1, j + 1 );
				a.startSplitLine( g, direction );
			}
	}
	// Setze Zelle an der Position x,y ein
	public void moveCell( Graphics2D g, double x, double y, int row, int startRow, int cell, int startCell ) {
		// Reihen nach oben verschieben
		if ( startRow < row ) {
			// shiftRowUp(i) swaps rows i-1 and i, so stepping up from startRow+1 carries the start
			// row down to `row`. Example: 1 to 3 swaps (1,2) then (2,3).
			for ( int i = startRow+1; i <= row; i++ ) {
				shiftRowUp(i);
			}
		}
		else if ( startRow > row ) {
			// Stepping down from startRow carries that row up to `row`.
			for ( int i = startRow; i > row; i-- ) {
				shiftRowUp(i);
			}
		}
		// Spalten nach Hinten verschieben:
		if ( startCell < cell ) {
			// The same bubbling as for rows, applied to the cells of the target row.
			for ( int i = startCell+1; i <= cell; i++ ) {
				shiftColumnUp( row, i );
			}
		}
		else if ( startCell > cell ) {
			for ( int i = startCell; i > cell; i-- ) {
				shiftColumnUp( row, i );
			}
		}
	}

	public void moveVerticalLine(PduiRGGraphics g, double x, double y, int part) {
		// Moves the border between the hit cell and its right neighbour by x: the left cell grows,
		// the right one shrinks and shifts, and the row's total width stays the same. A move that
		// would make either width negative is ignored. The right neighbour must exist, which the
		// hit state from isHitVerticalLines provides.
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
			if ( myColumnHit > 0 && myColumnHit <= v.size() ){
				PduiRGArea aLeft = v.elementAt(myColumnHit-1);
				double newLeftWidth = aLeft.getShape().width+x;
				PduiRGArea aRight = v.elementAt(myColumnHit);
				double newRightWidth = aRight.getShape().width-x;
				if ( newLeftWidth >= 0 && newRightWidth >=0 ){
					aLeft.setWidth(newLeftWidth);
					aRight.setWidth(newRightWidth);
					aRight.setX(aRight.getShape().x+x);
				}
			}
		}
		// Every cell also gets the move so that nested tables can resize their own hit lines.
		for ( int i = 0; i < numRows(); i++ )
			for ( int j = 0; j < numColumns( i + 1 ); j++ ){
				PduiRGArea a = getColumn( i + 1, j + 1 );
				a.moveSize( g, x, y, part );
			}
	}
	public void moveHorizontalLine(PduiRGGraphics g, double x, double y, int part, double maxHeight) {
		// Heights come from each row's first cell. For the last row belowHeight is y, so its check
		// always passes, and the drag is then limited so the full height plus y stays within
		// maxHeight.
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> va = myRows.elementAt(myRowHit-1);
			double aboveHeight = va.elementAt(0).getShape().getHeight();
			double belowHeight;
			// myRow ist die nicht zu aendernde Row !!!
			if ( myRowHit < myRows.size() ){
				Vector<PduiRGArea> vb = myRows.elementAt(myRowHit);
				belowHeight = vb.elementAt(0).getShape().getHeight();
			}
			else {
				belowHeight = y;
			}
			if ( (aboveHeight + y) >= 0 && (belowHeight - y) >=0 &&
			     !( myRowHit == myRows.size() && (getFullHeight() + y ) > maxHeight)) {
				// The row above grows by y, and the row below moves down by y and shrinks by the
				// same amount, so rows further down stay where they are.
				Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
				for ( int i = 0; i < v.size(); i++ ){
					PduiRGArea a = v.elementAt(i);
					a.setHeight( a.getShape().height+y);
				}
				if ( myRowHit < myRows.size() ){
					v = myRows.elementAt(myRowHit);
					for ( int i = 0; i < v.size(); i++ ){
						PduiRGArea a = v.elementAt(i);
						a.setY(a.getShape().y+y);
						a.setHeight( a.getShape().height-y);
					}
				}
			}
		}
		for ( int i = 0; i < numRows(); i++ )
			for ( int j = 0; j < numColumns( i + 1 ); j++ ){
				PduiRGArea a = getColumn( i + 1, j + 1 );
				a.moveSize( g, x, y, part );
			}
	}

	public Point2D.Double snapVerticalLine(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part) {
		// Without Ctrl only the two neighbouring cells change.
		return snapVerticalLine( g, x, y, snapX, snapY, part, false );
	}

	public Point2D.Double snapVerticalLine(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part, boolean isCtrlDown) {
		// The returned point is the part of the drag not applied (x minus the snapped delta, y 0).
		// It stays (0,0) when the move is rejected, and it is null only when this row set has no
		// valid hit.
		double sx = 0;
		double sy = 0;
		Point2D.Double p = null;
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
			if ( myColumnHit > 0 && myColumnHit <= v.size() ){
				PduiRGArea aLeft = v.elementAt(myColumnHit-1);
				PduiRGArea aRight = v.elementAt(myColumnHit);
				Rectangle2D.Double r = aLeft.getBorderRect();

				// Gesucht wird ein neues x fuer die Linie:
				double doSnapX = PduiRGFunctions.doSnap(r.x+r.width+x,snapX)-r.x-r.width;

				// nur die beiden angrenzenden Zellen, Tabellenbreite bleibt
				if ( !isCtrlDown ) {
					double newLeftWidth = aLeft.getShape().width+doSnapX;
					double newRightWidth = aRight.getShape().width-doSnapX;
					if ( newLeftWidth >= 0 && newRightWidth >=0 ){
						sx = x-doSnapX;
						aLeft.setWidth(newLeftWidth);
						aRight.setWidth(newRightWidth);
						aRight.setX(aRight.getShape().x+doSnapX);
					}
					p = new Point2D.Double(sx,sy);
				// nachfolgende Zellen verschieben
				} else {
					// With Ctrl the left cell grows and every cell to its right shifts by the same
					// delta, so the row gets wider.
					double newLeftWidth = aLeft.getShape().width+doSnapX;
					double newRightWidth = aRight.getShape().width;
					if ( newLeftWidth >= 0 ){
						sx = x-doSnapX;
						aLeft.setWidth(newLeftWidth);
						aRight.setWidth(newRightWidth);
						// i starts at myColumnHit, which is the 0-based index of the right
						// neighbour.
						for ( int i=myColumnHit;i<numColumns(myRowHit);i++) {
							PduiRGArea a = v.elementAt(i);
							a.setX(a.getShape().x+doSnapX);
						}
						//rescale table
						double maxWidth = Math.max(Math.max(((PduiRGTable)getParent()).getTableRowByNumber(0).getFullWidth(),((PduiRGTable)getParent()).getTableRowByNumber(1).getFullWidth()),
								Math.max(((PduiRGTable)getParent()).getTableRowByNumber(2).getFullWidth(),((PduiRGTable)getParent()).getTableRowByNumber(3).getFullWidth()));
						// After the shift, the table is widened by the delta only if its width
						// differs from the widest of its four sections.
						if ( getParent().getShape().width != maxWidth ) {
							getParent().setWidth(getParent().getShape().width+doSnapX, false);
						}
					}
					p = new Point2D.Double(sx,sy);
				}
			}
		}
		// With no hit in this row set, the cells are tried in turn and the first snap a nested
		// cell accepts is returned.
		if ( p == null ){
			for ( int i = 0; i < numRows(); i++ )
				for ( int j = 0; j < numColumns( i + 1 ); j++ ){
					PduiRGArea a = getColumn( i + 1, j + 1 );
					p = a.sizeToSnap(g, x, y, snapX, snapY, part);
					if ( p != null ){
						return p ;
					}
				}
		}
		return p;
	}
	public Point2D.Double snapHorizontalLine(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part, double maxHeight) {
		return snapHorizontalLine( g, x, y, snapX, snapY, part, maxHeight, false );
	}
	public Point2D.Double snapHorizontalLine(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part, double maxHeight, boolean isCtrlDown) {
		// Same result convention as snapVerticalLine, using y instead of x.
		double sx = 0;
		double sy = 0;
		Point2D.Double p = null;
		// Gesucht wird ein neues y fuer die Linie
		// Note: die Variablen oben und unten stehen Folgend nicht fuer die Position der Element,
		// sondern fuer ueber/unterhalb der zu bewegenden Linie ( x, y ) gelegen
		if ( myRowHit > 0 && myRowHit <= myRows.size() ){
			Vector<PduiRGArea> va = myRows.elementAt(myRowHit-1);
			double aboveHeight = va.elementAt(0).getShape().getHeight();
			double aboveY = va.elementAt(0).getBorderRect().getY();
			double belowHeight;
			// myRow ist die nicht zu aendernde Row !!!
			if ( myRowHit < myRows.size() && myRows.get(myRowHit).size()>0) {
				Vector<PduiRGArea> vb = myRows.elementAt(myRowHit);
				belowHeight = vb.elementAt(0).getShape().getHeight();
			}
			else {
				belowHeight = y; // Unten ist kein Element,
				// kann daher auch nicht kleiner 0 sein
			}
			if ( !isCtrlDown ) {
				if ( (aboveHeight + y) >= 0 && (belowHeight - y) >=0 &&
					!( myRowHit == myRows.size() && (getFullHeight() + y ) > maxHeight)) {
					// Snaps the dragged bottom edge of the row above and turns the result back
					// into a delta.
					double doSnapY = PduiRGFunctions.doSnap(aboveY+aboveHeight+y,snapY)-aboveY-aboveHeight;
					sy = y-doSnapY;
					// oben
					Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
					for ( int i = 0; i < v.size(); i++ ){
						PduiRGArea a = v.elementAt(i);
						a.setHeight( a.getShape().height+doSnapY);
					}
					// unten
					// myRow ist die nicht zu verändernde Row !!!
					if ( myRowHit < myRows.size() ){
						v = myRows.elementAt(myRowHit);
						for ( int i = 0; i < v.size(); i++ ){
							PduiRGArea a = v.elementAt(i);
							a.setY(a.getShape().y+doSnapY);
							a.setHeight( a.getShape().height-doSnapY);
						}
					}
				}
			} else {
				// With Ctrl only the row above changes height; all later rows move down unchanged,
				// and the maxHeight limit is not applied.
				if ( (aboveHeight + y) >= 0 && (belowHeight - y) >=0 ) {
					double doSnapY = PduiRGFunctions.doSnap(aboveY+aboveHeight+y,snapY)-aboveY-aboveHeight;
					sy = y-doSnapY;
					// oben
					Vector<PduiRGArea> v = myRows.elementAt(myRowHit-1);
					for ( int i = 0; i < v.size(); i++ ){
						PduiRGArea a = v.elementAt(i);
						a.setHeight( a.getShape().height+doSnapY);
					}
					// unten
					for ( int c = myRowHit; c < myRows.size(); c++ ) {
						v = myRows.elementAt(c);
						for ( int i = 0; i < v.size(); i++ ){
							PduiRGArea a = v.elementAt(i);
							a.setY(a.getShape().y+doSnapY);
						}
					}

					//rescale table
					double totalHeight = ((PduiRGTable)getParent()).getTableRowByNumber(0).getFullHeight() + ((PduiRGTable)getParent()).getTableRowByNumber(1).getFullHeight()+
							((PduiRGTable)getParent()).getTableRowByNumber(2).getFullHeight()+((PduiRGTable)getParent()).getTableRowByNumber(3).getFullHeight();
					if ( getParent().getShape().height != totalHeight ){
						((PduiRGTable)getParent()).setHeightNonResizing(totalHeight);
					}
				}
			}
			// Set whenever the hit row is valid, even if the move was rejected, so nested cells
			// are not asked then.
			p = new Point2D.Double(sx,sy);
		}
		if ( p == null ){
			for ( int i = 0; i < numRows(); i++ )
				for ( int j = 0; j < numColumns( i + 1 ); j++ ){
					PduiRGArea a = getColumn( i + 1, j + 1 );
					p = a.sizeToSnap(g, x, y, snapX, snapY, part);
					if ( p != null )
						return p;
				}
			}
		return p;
	}
	@Override
	public void movePosition( double x, double y ){
		// Every cell moves by the same amount.
		for ( int i = 0; i < numRows(); i++ ){
			Vector<PduiRGArea> v = myRows.elementAt( i );
			for ( int j = 0; j < v.size(); j++ ){
				PduiRGArea a = v.elementAt( j );
				a.movePosition( x, y );
			}
		}
	}
	public void resizeRow( Graphics2D g, int row, double oldwidth, double width, double height ){
		// row is 1-based; other values are ignored. A row with no width gets equal widths (width /
		// columns); otherwise each cell keeps its share of the old width. Example: old 200, cell
		// 50, new 300 gives 75. Cells are chained from the first cell's unchanged x, and every
		// cell gets height/numRows.
		if ( row <= myRows.size() && row > 0 ) {
			Vector<PduiRGArea> v = myRows.elementAt( row-1 );
			if ( isNoRowWidth( row ) ){
				for ( int i = 0; i < v.size(); i++ ){
					PduiRGArea a = v.elementAt( i );
					a.setWidth(width/numColumns(row));
					if ( i > 0 ){
						PduiRGArea leftHandArea = v.elementAt(i-1);
						a.setX(leftHandArea.getShape().x+leftHandArea.getShape().width);
					}
					// Zeilen haben alle die gleiche Höhe
					double maxHeightPerRow = height/numRows();
					a.setHeight(maxHeightPerRow);
				}
			}
			else {
				for ( int i = 0; i < v.size(); i++ ){
					PduiRGArea a = v.elementAt( i );
					// Proportional zur alten Breite:
					double percentage = a.getShape().width/oldwidth;
					a.setWidth(percentage*width);
					if ( i > 0 ){
						PduiRGArea leftHandArea = v.elementAt(i-1);
						a.setX(leftHandArea.getShape().x+leftHandArea.getShape().width);
					}
					// Zeilen haben alle die gleiche Höhe
					double maxHeightPerRow = height/numRows();
					a.setHeight(maxHeightPerRow);
				}
			}
		}
	}
	public void resizeRows( PduiRGGraphics g, double oldwidth, double oldheight, double width, double height ){
		double rowY;
		double rowHeight;
		double columnWidth;
		// Rows are restacked top-down: each row starts at the bottom of the previous row's first
		// cell, or at the offset for row 1 or when the previous row is empty.
		for ( int i = 0; i < myRows.size(); i++ ){
			Vector<PduiRGArea> v = myRows.elementAt(i);
			rowY = myYOffset;
			if ( i > 0 ){
				Vector<PduiRGArea> vor = myRows.elementAt(i-1);
				if ( vor.size() > 0 ){
					PduiRGArea topArea = vor.elementAt(0);
					rowY = topArea.getShape().y+topArea.getShape().height;
				}
			}
			// A row without height gets an equal share; otherwise it keeps its share of the old
			// height. Example: old 100, row 25, new 80 gives 20.
			if ( isNoRowHeight( i+1 ) ){
				// Zeilen haben alle die gleiche Höhe
				rowHeight = height/numRows();
			}
			else {
				//Zeige Proportional zur alten Hoehe:
				PduiRGArea a = v.elementAt(0);
				double percentage = a.getShape().height/oldheight;
				rowHeight = percentage*height;
			}
			for ( int j = 0; j < v.size(); j++ ){
				PduiRGArea a = v.elementAt( j );
				a.setHeight(rowHeight);
				a.setY(rowY);
			}

			// Widths follow the same rules as in resizeRow.
			if ( isNoRowWidth( i+1 ) ){
				columnWidth = width/numColumns( i + 1);
				for ( int j = 0; j < v.size(); j++ ){
					PduiRGArea a = v.elementAt( j );
					a.setWidth(columnWidth);
					if ( j > 0 ){
						PduiRGArea leftHandArea = v.elementAt(j-1);
						a.setX(leftHandArea.getShape().x+leftHandArea.getShape().width);
					}
				}
			}
			else {
				for ( int j = 0; j < v.size(); j++ ){
					PduiRGArea a = v.elementAt( j );
					// Zeile verteilen, proportional zur alten Breite:
					double percentage = a.getShape().width/oldwidth;
					a.setWidth(percentage*width);
					if ( j > 0 ){
						PduiRGArea leftHandArea = v.elementAt(j-1);
						a.setX(leftHandArea.getShape().x+leftHandArea.getShape().width);
					}
				}
			}
		}
	}

	public double neededHeight(PduiRGGraphics g, boolean allRows) {
		double neededHeight = 0;
		// Adds up, row by row, the tallest content each cell needs, over all rows or only the
		// printed range. Unlike getFullHeight it ignores group visibility and adds 0 for empty
		// rows.
		for ( int i = (allRows ? 0 : myRowStartIndex); i < (allRows ? numRows() : myRowEndIndex); i++ ) {
			// lookup if contents of the row fit
			double maxHeight = 0;
			for ( int j = 0; j < numColumns( i + 1 ); j++ ) {
				PduiRGArea a = getColumn( i + 1, j + 1 );
				maxHeight = Math.max(maxHeight,a.neededHeight(g));
			}
			neededHeight += maxHeight;
		}
		return neededHeight;
	}
	@Override
	public double neededHeight(PduiRGGraphics g) {
		return neededHeight(g,true);
	}

	private boolean isZeroHeightRow( int row ) {
		// True when no cell has a shape height above 0, and also for empty or out-of-range rows.
		if ( row > 0 && row <= numRows() ){
			if ( numColumns( row ) > 0 ){
				Vector<PduiRGArea> v = myRows.elementAt( row-1 );
				for ( int i = 0; i < v.size(); i++ ){
					PduiRGArea a = v.elementAt(i);
					if ( a.getShape().height > 0 ) {
						return false;
					}
				}
			}
		}
		return true;
	}
	private void setRowHeight( int row, double height ) {
		// Out-of-range rows are ignored.
		if ( row > 0 && row <= numRows() ){
			for ( int i = 0; i < numColumns( row ); i++ ){
				getColumn( row, i+1 ).setAreaHeight(height);
			}
		}
	}
	private void setRowY( int row, double y ) {
		if ( row > 0 && row <= numRows() ){
			for ( int i = 0; i < numColumns( row ); i++ ){
				getColumn( row, i+1 ).setAreaY(y);
			}
		}
	}

	private boolean isVisibleGroupElement( int row, int column, PduiRGArea area, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels ) {
		//if it's a tailored group element react accordingly
		if ( area.isAfterGroup() ) {
			return isVisibleGroupElement(row,column,area,prevRow,nextTupels);
		}
		//default behaviour
		return isVisibleGroupElement(row,column,area,prevRow,prevTupels);
	}
		
	public boolean isVisibleGroupElement( int row, int column, PduiRGArea area, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels ) {
		// Cells without a group ID (0 or less), or with no previous row and no tuples, are
		// visible. Otherwise the cell is compared with the same cell of the previous row, which
		// must have the same layout, or with the previous tuple for its address; labels count as
		// equal. A different value shows the cell. Page-number addresses are always hidden here.
		boolean isVisible = true;
		int orderGroupID = area.getOrderGroupID();
		if ( orderGroupID > 0 ){
			int orderNumber = area.getOrderNumber();

			// orderGroupID is set
			if ( prevRow != null || prevTupels != null ) {
				// previous row or DataTupels available
				boolean isEqualContent = false;
				// check if content and orderNumber are equal to previous row?
				if ( prevRow != null ) {
					PduiRGArea a = prevRow.getColumn( row, column );
					isEqualContent = a.getData().equals( area.getData() );
				} else {
					String content = prevTupels.getContentForAddress(area.getAddress());
					isEqualContent = (content != null && content.equals( area.getData()));

					if ( area.isLabel() ){
						// Bei Labels liegt keine Variable vor
						isEqualContent = true;
					}
				}
				if (isEqualContent || PduiRGDocument.isPagenumberAddress(area.getAddress())) {
					// Element wird nicht gezeichnet
					isVisible = false;
					// An equal cell is still shown if a group member ranked before it changed.
					// Example: customer at order 1 and invoice at order 2: a repeated invoice
					// reappears when the customer changes. Visible group members compare against
					// every ranked member.
					if (( orderNumber > 1 || area.isVisibleGroupMember() ) && !PduiRGDocument.isPagenumberAddress(area.getAddress())) {
						// Gibt es ein Element mit gleicher GruppenID und kleinerer Ordernumber,
						// welches sich von der vorigen Row unterscheidet? Wenn Ja ist area 
						// fuer diese Row zu zeichnen:

						// Bestimme alle Elemente mit gleicher GruppenID und kleinerer 
						// Order Number
						class GroupListElement {
							public int myRow;
							public int myColumn;
							public PduiRGArea myArea;
							GroupListElement(int row, int column, PduiRGArea area) {
								myRow = row;
								myColumn = column;
								myArea = area;
							}
						};
						Vector<GroupListElement> orderAreas = new Vector<>();
						for ( int i = 0; i < numRows(); i++ ){
							for ( int j = 0; j < numColumns(i+1); j++ ){
								PduiRGArea testArea = getColumn(i+1,j+1);
								if (( testArea.getOrderGroupID() == orderGroupID ) && (!(PduiRGDocument.isPagenumberAddress(testArea.getAddress())))){
									int on = testArea.getOrderNumber();
									if ( on > 0 && ( on < orderNumber || area.isVisibleGroupMember() ) ) {
										// Slots are padded with nulls up to the order number; two
										// cells with the same order number keep only the later one
										// in row-major order.
										for (int k = orderAreas.size(); k < on; k++) {
											orderAreas.addElement(null);
										}
										orderAreas.setElementAt( new GroupListElement( i+1, j+1, testArea ), on-1);
									}
								}
							}
						}
						// Durchlaufe der Order Number Elemente, wenn es einen Unterschied
						// gibt, ist area zu zeichnen
						for ( int i = orderAreas.size()-1; i >= 0; i-- ) {
							GroupListElement elem = orderAreas.elementAt(i);
							if ( elem != null ) {
								if ( prevRow != null ) {
									PduiRGArea prevArea = prevRow.getColumn( elem.myRow, elem.myColumn );
									isEqualContent = elem.myArea.getData().equals( prevArea.getData() );
								} else {
									PduiRGArea a = elem.myArea;
									if ( a.isLabel() ) {
										isEqualContent = true;
									} else {
										String content = prevTupels.getContentForAddress(a.getAddress());
										isEqualContent = ( content != null ) && ( content.equals(a.getData()) );
									}
								}
								if ( !isEqualContent ) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return isVisible;
	}

	public void drawRow( PduiRGGraphics g, int row, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels )  {
		// Draws without next tuples.
		drawRow( g, row, isPrinting, prevRow, prevTupels, null );
	}

	public void drawRow( PduiRGGraphics g, int row, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels )  {
		// Rows outside the list are ignored. Zero-height rows are skipped entirely, and the
		// visibility result is passed to each cell's draw rather than leaving the cell out.
		if ( row <= myRows.size() && row  > 0 ) {
			Vector<PduiRGArea> v = myRows.elementAt(row-1);
			// Note : a row could be defined to have a height of 0
			boolean isZeroHeight = isZeroHeightRow( row );
			for ( int i = 0; i < v.size(); i++ ) {
				PduiRGArea a = v.elementAt(i);
				if ( !isZeroHeight ) {
					a.draw(g,isPrinting,isVisibleGroupElement(row,i+1,a,prevRow,prevTupels,nextTupels));
				}
			}
		}
	}

	@Override
	public void drawBoundingLines(PduiRGGraphics g) {
		// Each non-null cell draws its bounding lines, row by row.
		for ( int i = 0; i < this.numRows(); i++)
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn(i+1,j+1);
				if ( a != null ) {
					a.drawBoundingLines( g );
				}
			}
	}
	@Override
	public void drawFrameLines(PduiRGGraphics g) {
		// Each non-null cell draws its frame lines.
		for ( int i = 0; i < this.numRows(); i++)
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn(i+1,j+1);
				if ( a != null ) {
					a.drawFrameLines( g );
				}
			}
	}

	@Override
	public void drawFillBackground(PduiRGGraphics g) {
		// Each non-null cell fills its background.
		for ( int i = 0; i < this.numRows(); i++)
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn(i+1,j+1);
				if ( a != null ) {
					a.drawFillBackground( g );
				}
			}
	}
	@Override
	public void drawAddress(Graphics2D g) {
		// Each non-null cell draws its address.
		for ( int i = 0; i < this.numRows(); i++)
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn(i+1,j+1);
				if ( a != null ) {
					a.drawAddress( g );
				}
			}
	}
	@Override
	public void draw(PduiRGGraphics g, boolean isPrinting){
		// On-screen drawing with no previous row or tuples.
		draw(g,isPrinting,null,null);

	}
	public void draw(PduiRGGraphics g, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels){
		draw( g, isPrinting, prevRow, prevTupels, null );
	}
	private Color markerColor(){
		// Each section type has its own marker colour; an unknown type gets gray.
		if (getObjectType().equals("labels")) {
			return new Color(200,200,255);
		}
		else if (getObjectType().equals("datafields")) {
			return new Color(200,255,200);
		}
		else if (getObjectType().equals("header")) {
			return new Color(255,200,200);
		}
		else if (getObjectType().equals("footer")) {
			return new Color(200,255,255);
		}
		return Color.gray;
	}
	public void draw(PduiRGGraphics g, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels){
		// Zeichne dich selber
		if ( isPrinting ) {
			for ( int i = myRowStartIndex; i < myRowEndIndex; i++ ) {
				drawRow( g, i+1, isPrinting, prevRow, prevTupels, nextTupels );
			}
		} else {
			for ( int i = 0; i < numRows(); i++ ) {
				drawRow( g, i+1, isPrinting, prevRow, prevTupels, nextTupels );
			}
			if ( this.getParent().isSelected() ) {
				// Markierungsbalken links neben dem Abschnitt
				if ( numRows() > 0 ){
					if ( numColumns(1) > 0 ){
						PduiRGArea a = getColumn(1,1);
						if ( a!= null ){
							Rectangle2D.Double r = a.getBorderRect();
							double height = this.getFullHeight();
							Rectangle2D.Double fillRect = new Rectangle2D.Double(r.x-PduiRGFunctions.cmToPoint(0.2),r.y,PduiRGFunctions.cmToPoint(0.2),height);
							g.fillRect(fillRect, markerColor());
						}
					}
				}
			}
		}
	}


	public void tableExport( PduiRGExportTable exportTable, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels ) {
		// Visible cells of rows with height are written at the export's row 0 and the cell's
		// absolute x. Nested tables write their string form and keep the row offset; images become
		// an HTML img tag with a file URL and pixel size; other cells write their data.
		for ( int row = 1; row <= numRows(); row++ ) {
			for ( int column = 1; column <= numColumns(row); column++ ) {
				PduiRGArea area = getColumn( row, column );
				boolean visible = isVisibleGroupElement(row,column,area,prevRow,prevTupels);
				if ( area != null && visible ) {
					if ( !isZeroHeightRow( row ) ) {
						if ( area instanceof PduiRGTable ) {
							int rowOffset = exportTable.getRowOffset();
							exportTable.setValueAt(0,area.getAbsoluteX(),area.toString());
							PduiRGExportTable.setSharedInstance(exportTable);
							exportTable.setRowOffset(rowOffset);
						}
						else if (area instanceof PduiRGImage) {
							Rectangle2D.Double shape = area.getShape();
							exportTable.setValueAt(0,area.getAbsoluteX(),"<img src=\"file://"+area.getData()+"\" style=\"width:"+shape.getWidth()+"px;height:"+shape.getHeight()+"px;\">");
						}
						else {
							exportTable.setValueAt(0,area.getAbsoluteX(),area.getData());
						}
					}
				}
			}
			// After each source row, the row offset moves to the export's current row count, so
			// the next row starts below what was written.
			exportTable.setRowOffset(exportTable.getRowCount());
		}
	}

	public void shiftColumnUp( int row, int column ) {
		// Swaps the cell with the one on its left: the right cell takes the left cell's x and the
		// left cell is placed after it. Example: lo 0 w 30, hi 30 w 50 gives hi at 0 and lo at 50.
		// Column 1 and out-of-range values are ignored.
		if ( row > 0 && row <= numRows() && column > 1 && column <= numColumns( row ) ) {
			Vector<PduiRGArea> v = myRows.elementAt(row-1);
			PduiRGArea aHi = v.elementAt(column-1);
			PduiRGArea aLo = v.elementAt(column-2);
			Rectangle2D.Double rHi = aHi.getShape();
			Rectangle2D.Double rLo = aLo.getShape();
			double newXHi = rLo.x;
			double newXLo = newXHi + rHi.width;
			aHi.setX(newXHi);
			aLo.setX(newXLo);
			v.setElementAt(aHi, column-2);
			v.setElementAt(aLo, column-1);
		}
	}

	public void shiftRowUp( int row ) {
		// Swaps row `row` with the row above, using first cells: the lower row takes the upper y
		// and the upper row is placed below it. Example: upper y 0 h 20, lower y 20 h 30 gives
		// lower at 0 and upper at 30. Both rows need at least one cell.
		if ( row > 1  && row <= numRows() ) {
			Vector<PduiRGArea> vHi = myRows.elementAt(row-1);
			Vector<PduiRGArea> vLo = myRows.elementAt(row-2);
			PduiRGArea aHi = vHi.elementAt(0);
			PduiRGArea aLo = vLo.elementAt(0);
			Rectangle2D.Double rHi = aHi.getShape();
			Rectangle2D.Double rLo = aLo.getShape();
			double newYHi = rLo.y;
			double newYLo = newYHi + rHi.height;

			for ( int i = 0; i < numColumns( row); i++) {
				PduiRGArea a = vHi.elementAt(i);
				a.setY(newYHi);
			}
			for ( int i = 0; i < numColumns( row - 1 ); i++ ) {
				PduiRGArea a = vLo.elementAt(i);
				a.setY(newYLo);
			}
			myRows.setElementAt(vHi, row-2);
			myRows.setElementAt(vLo, row-1);
		}
	}

	@Override
	public boolean isPrintNeeded( Vector<PduiRGArea> compareTree ){
		// The section itself needs printing when it is marked for printing and no page in
		// compareTree contains its address; otherwise any cell that needs printing decides.
		if ( this.isToBePrinted() ){
			boolean notFound = true;
			for (int i=0;i<compareTree.size();i++){
				PduiRGArea page = compareTree.elementAt(i);
				if ( page.isAddressInTree( super.getAddress() ) ) {
					notFound = false;
					break; //Address was found
				}
			}
			if ( notFound )
				return true;
		}
		for (int i=0;i<numRows();i++) {
			for (int j=0;j<numColumns(i+1);j++ ){
				if ( getColumn( i+1,j+1).isPrintNeeded(compareTree) ){
					return true;
				}
			}
		}
		return false;
	}

	public String getPageSumAreaByAddress( String address ) {
		// Returns the page-sum address of the first cell with the given address, or null if none
		// has it.
		for (int i=1;i<=numRows();i++) {
			for (int j=1;j<=numColumns(i);j++ ) {
				PduiRGArea a = getColumn(i,j);
				if ( a.getAddress().equals(address) ) {
					return a.getPageSumAreaAddress();
				}
			}
		}
		return null;
	}
	
	@Override
	public String getToplevelTableAddress() {
		// Asks the parent, so the answer comes from the outermost table.
		return getParent().getToplevelTableAddress();
	}

	/**
	 * Result of one format pass. clippedData maps the addresses of cells cut at the page bottom to
	 * their leftover content, rowsToSkip is the 0-based index of the clipped row, and
	 * formattedRows is the absolute row index format stopped at. shouldBeDrawn is true when
	 * content was clipped or formattedRows equals totalRows.
	 */
	public class FormatResult implements Cloneable {
		public FormatResult( int pTotalRows ){
			totalRows = pTotalRows;	
		}
		public boolean shouldBeDrawn() {
			return( wasClipped() || (formattedRows==totalRows));
		}
		public boolean wasClipped() {
			return clippedData.isEmpty()==false;
		}
		/**
		 * clippedData is copied deeply. CloneNotSupportedException can't normally occur because
		 * the class is Cloneable, and null is returned only in that case.
		 */
		public FormatResult clone() {
			try {
				FormatResult result = (FormatResult)super.clone();
				if ( clippedData != null ) {
					result.clippedData = (PduiRGTableRowTupels)clippedData.clone();
				}
				return result;
			} catch ( CloneNotSupportedException ex ) {
				ex.printStackTrace();
			}
			return null;
		}
		public int formattedRows = 0;
		public int totalRows; 
		public PduiRGTableRowTupels clippedData = new PduiRGTableRowTupels();
		public PduiRGTableRowTupels unclippedData = new PduiRGTableRowTupels();
		public int rowsToSkip;
	}

	public FormatResult format(PduiRGGraphics g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels ){
		// Formats without forcing a first row onto the page.
		return format(g,y,r,previousRow,previousTupels,nextTupels,false);
	}
	
	public FormatResult format(PduiRGGraphics g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels, boolean forceAtLeastOneLine ){
		// Clipping is allowed only when the start y lies in the upper half of the page; the
		// clipping option in Gui.getOptions() checks this again per cell against the current
		// drawY.
		boolean clipIfNecessary = y < (r.height / 2);
		final double clipDivider = 2.0;
		FormatResult result = new FormatResult( numRows() );
		// add rows until the page is full
		double drawY = y;
		double rowHeight;
		int i = myRowStartIndex;
		// Rows are placed from the start index down the page. Example: page 800, start y 500, rows
		// of 300: row 0 fills 500..800, row 1 reaches 1100 > 800 and stops the loop with i 1, so
		// only row 0 is in range. Row 1 has still been given a y and height.
		while ( i < numRows() ) {
			
			//find height of this row by the max of cell heights
			if ( Gui.getOptions().fixRgClipping ) {
				// With the clipping option, rowHeight starts at -1 and the first unclipped cell
				// raises it to 0.0001, so such a row never ends at exactly 0.
				rowHeight = -1;
			} else {
				rowHeight = 0;
			}
			for ( int j = 0; j < numColumns( i + 1); j++ ) {
				PduiRGArea a = getColumn( i + 1, j + 1);
				double neededHeight = a.neededHeight(g);
				// Both values are measured before clipping. Without the option, neededHeight is
				// measured again after clipping; if that gives 0, the height before clipping is
				// used.
				double contentHeight = a.neededHeight(g);
				if ( Gui.getOptions().fixRgClipping ) {
					clipIfNecessary = (drawY < r.height / clipDivider);
				}
				if ( clipIfNecessary && (drawY + neededHeight) > r.height ) {
					// checks if clipping is needed for this cell to avoid too much or too less clipping
					String clippedContent = a.clipToHeight(r.height-drawY,g);    // Bereits abgeschnitten wird dann beachtet
					result.clippedData.addTupel( a.getAddress(), clippedContent );
					result.rowsToSkip = i;
					if ( !Gui.getOptions().fixRgClipping ) {
						neededHeight = a.neededHeight(g);
					}
					if (neededHeight == 0.0) {
						neededHeight = contentHeight; 
					}
				} else {
					if ( Gui.getOptions().fixRgClipping ) {
						if ( rowHeight == -1 ) {
							rowHeight = 0.0001;
						}
					}
					if ( Gui.getOptions().fixRgClipping ) {
						if ((i >= numRows()) && clipIfNecessary) {
							break;
						}	
					}
				}
				if ( isVisibleGroupElement(i+1,j+1,a,previousRow,previousTupels,nextTupels) ){
					rowHeight = Math.max( rowHeight, neededHeight );
				}
				// Every cell is formatted, hidden ones included.
				a.formatData(g);
			}
			setRowHeight( i+1, rowHeight );
			setRowY( i+1, drawY );
			drawY += rowHeight;
			// A clipped row is the last one on the page; the rest continues from the leftover
			// content.
			if ( result.wasClipped() )  {
				i++;
				break;
			}
			// The first row may overflow when forceAtLeastOneLine is set; any later overflowing
			// row ends the page.
			if ( ( i > myRowStartIndex || !forceAtLeastOneLine ) && drawY > r.height ) {
				break;
			}
			i++;
		}
		myRowEndIndex = Math.max(i,1);	// Es muss mindestens eine Reihe ausgegeben werden
		result.formattedRows = i;
		return result;
	}
	public FormatResult setFormatted(PduiRGGraphics g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		// Same as format without forcing a row.
		return format(g, y, r, previousRow, previousTupels, nextTupels, false);
	}
	public FormatResult setFormatted(PduiRGGraphics g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels) {
		return setFormatted(g,y,r,previousRow,previousTupels,null);
	}


	@Override
	public double getSurroundingTablesAdditionalHeight( double y ) {
		// Space from y to the bottom of the parent's largest possible rectangle. Example:
		// rectangle y 50 h 700, y 600 gives 150.
		Rectangle2D.Double r = super.getParent().getMaxPossibleRect();
		return (r.getY() + r.getHeight()) - y;
	}
	public void formatColumns(PduiRGGraphics g){
		// The printed range is set to reach the last row, and those cells are formatted.
		myRowEndIndex = numRows();
		for ( int i = myRowStartIndex; i < myRowEndIndex; i++ )
			for ( int j = 0; j < numColumns( i + 1); j++ ){
				 getColumn( i + 1, j + 1).formatData(g);
			}
	}

	@Override
	public PduiRGArea getChildAreaByAddress(String address){
		// Searches only this section's direct cells; the first match wins.
		for ( int i = 0; i < this.numRows(); i++)
			for ( int j = 0; j < this.numColumns(i+1); j++ ){
				PduiRGArea a = this.getColumn(i+1,j+1);
				if ( a.getAddress().equals( address ) ){
					return a;
				}
			}
		return null;
	}
	public DefaultListModel<String> getTextListModel(int row){
		// Side effect: missing rows up to `row` are created empty. Each cell is listed as its text
		// in brackets, or "[]" for other types; row 0 or less returns null.
		DefaultListModel<String> lm = null;
		if ( row > 0 ) {
			this.addRows(row);
			if ( row <= myRows.size() ) {
				lm = new DefaultListModel<>();
				Vector<PduiRGArea> v = myRows.elementAt( row-1 );
				for ( int i = 0; i < v.size(); i++) {
					PduiRGArea a = v.elementAt(i);
					if ( a instanceof PduiRGText ) {
						lm.addElement( "[" + ((PduiRGText)a).getText() + "]" );
					}
					else
						lm.addElement( "[]" );
				}
			}
		}
		return lm;
	}

	@Override
	public void setPageNumber(int page, int total){
		// The page numbers go to the base area and to every cell.
		super.setPageNumber(page,total);
		for ( int i = 0; i < numRows(); i++ ){
			for ( int j = 0; j < numColumns( i + 1); j++ ){
				getColumn( i + 1, j + 1).setPageNumber(page,total);
			}
		}
	}
	public DefaultListModel<String> getAddressListModel( int groupID, int excludeID ){
		// Addresses of the group's cells land at order number minus 1, padded with "". Order 0 is
		// appended at the end of the list so far, so a later numbered entry can overwrite it.
		// Example: A order 2, B order 0, C order 1 gives [C, A, B].
		DefaultListModel<String> lm = new DefaultListModel<>();
		for ( int i = 0; i < this.numRows(); i++ )
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn( i + 1, j + 1 );
				// ignoriere Addressen ohne Inhalt
				if ( !a.getAddress().equals( "" ) ) {
					if ( groupID == a.getOrderGroupID() ) {
						int orderNumber = a.getOrderNumber();
						//Elemente ohne Angabe der OrderNumber gehen an das Ende der Liste
						if ( orderNumber == 0 ){
							lm.addElement( a.getAddress() );
						}
						else {
							for ( int k = lm.size(); k < orderNumber; k++ ) {
								lm.addElement( new String( "" ) );
							}
							lm.setElementAt( a.getAddress(), orderNumber-1 );
						}
					}
				}
			}
		return lm;
	}
	public void setGroupValues( String address, int orderGroupID, int orderNumber ){
		// Every cell with that address gets the group and order number, not just the first.
		for ( int i = 0; i < this.numRows(); i++ )
			for ( int j = 0; j < this.numColumns( i + 1 ); j++ ){
				PduiRGArea a = this.getColumn( i + 1, j + 1);
				if ( a.getAddress().equals( address ) ){
					a.setOrderGroupID( orderGroupID );
					a.setOrderNumber( orderNumber );
				}
			}
	}
	public boolean isNoRow(){
		// True only when the section has no rows at all, empty rows included.
		return ( myRows.size() == 0 );
	}
	public int getMaxGroupID() {
		// Returns 0 when no cell has a group ID.
		int maxID = 0;
		for ( int i = 0; i < numRows(); i++ ) {
			for ( int j = 0; j < numColumns(i+1); j++ ) {
				PduiRGArea a = getColumn(i+1,j+1);
				if ( a.getOrderGroupID() > maxID ) {
					maxID = a.getOrderGroupID();
				}
			}
		}
		return maxID;
	}
	public String getObjectType() {
		// One of "header", "labels", "datafields" or "footer", or empty.
		return myObjectType;
	}
	
	public int getRowEndIndex() {
		return myRowEndIndex;
	}
	
	public int getRowStartIndex() {
		return myRowStartIndex;
	}
	
	public int getRowNumberOfChild( PduiRGArea a ) {
		// Matches by identity, unlike getCellByArea; returns 0 when the cell is not found.
		for ( int i=0;i<myRows.size();i++ ) {
			Vector<PduiRGArea> rowVector = myRows.elementAt(i);
			for ( int j=0;j<rowVector.size();j++ ) {
				//identify PduiRGArea by references
				if (rowVector.elementAt(j) == a ) {
					return i+1;
				}
			}
		}
		return 0;
	}

	public void setRowStartIndex(int index) {
		// format continues from this 0-based row on the next page.
		myRowStartIndex = index;
	}
	public void setRowEndIndex(int index) {
		myRowEndIndex = index;
	}
}
