package midevia;

import com.google.zxing.WriterException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGText;
import midevia.area.table.PduiRGTable;
import midevia.area.table.PduiRGTableRow;
import midevia.pdf.PduiRGGraphics;

/**
 * The class holds all areas, that are currently marked.
 */
public class PduiRGMarkedAreaList 
{
	//
	// Members
	//
	private ArrayList<PduiRGArea>  myMarkedAreas;
	/**
	 * The clipboard stays null until the first copySelected, and pasteSelected checks for that.
	 */
	private ArrayList<PduiRGArea>  myCopyAreas;
	private PduiRGDocument        myDocument;
	/**
	 * This is the area resized when several areas are marked; it is set by setSizeArea and cleared
	 * by stopSizeArea.
	 */
	private PduiRGArea             mySizeArea;
	
	/**
	 * The Constructor
	 *
	 * @param document The document whose areas are marked
	 */
	public PduiRGMarkedAreaList(
		Graphics2D g2d,
		Graphics2D p2d,
		PduiRGDocument document)
	{
		myMarkedAreas = new ArrayList<PduiRGArea>();
		myDocument = document;
		mySizeArea = null;
	}
	
	/**
	 * Marks the Area at at absolute position x, y. 
	 *
	 */
	public void markArea(
		Graphics2D pg2d,
		Graphics2D g2d,
		double x,
		double y,
		boolean isControlDown)
	{
		markArea(pg2d, g2d, x, y, isControlDown, false);
	}
	
	/**
	 * Marks the Area at at absolute position x, y.
	 * Deselects all objects if Control key is not pressed.
	 * 
	 */
	public void markArea(
		Graphics2D pg2d,
		Graphics2D g2d,
		double x,
		double y,
		boolean isControlDown,
		boolean isPopupTrigger)
	{
		PduiRGArea area;
		if(isControlDown == false)
		{
			// A popup trigger on a multiple selection keeps it, so the context menu acts on all
			// marked areas; with zero or one marked area it starts a fresh selection like a normal
			// click.
			if(isPopupTrigger == false || myMarkedAreas.size() <= 1)
			{
				// if control is not pressed
				// first deselect all prviously marked areas
				deselectAllAreas(pg2d, g2d);
			}
		}
		area = myDocument.markArea(x, y, pg2d);
		if(area != null)
		{
			// With Control held, a popup trigger changes nothing, so right-clicking with Control
			// does not unmark the area under the cursor.
			if(isControlDown == true)
			{
				if(isPopupTrigger == false)
				{
					toggleInList(pg2d, g2d, area);
				}
			}
			else
			{
				addToList(area);
				area.drawArea(new PduiRGGraphics(g2d));
			}
		}
		else
		{
			if(isControlDown == false)
			{
				if(isPopupTrigger == false || myMarkedAreas.size() <=1)
				{
					// If we click on an empty (white) area
					// deselect all areas
					deselectAllAreas(pg2d, g2d);
				}
			}
		}
	}
	
	/**
	 * Marks the area cell at at absolute position x, y. 
	 *
	 */
	public void markCell(
		Graphics2D pg2d,
		Graphics2D g2d,
		double x,
		double y,
		boolean isControlDown)
	{
		markCell(pg2d, g2d, x, y, isControlDown, false);
	}
	
	/**
	 * Wrapper for markCell
	 */
	public void markCell(
		Graphics2D pg2d,
		Graphics2D g2d,
		double x,
		double y,
		boolean isControlDown,
		boolean isPopupTrigger)
	{
		markCell(pg2d, g2d, x, y, isControlDown, isPopupTrigger,false);
	}
	
	/**
	 * Marks the area cell at at absolute position x, y.
	 * Deselects all areas if Control key is not pressed.
	 *
	 */
	public void markCell(
		Graphics2D pg2d,
		Graphics2D g2d,
		double x,
		double y,
		boolean isControlDown,
		boolean isPopupTrigger,
		boolean isShiftDown)
	{
		PduiRGArea area = null;
		if(isShiftDown == true)
		{
			// Multiple selection
			if(myMarkedAreas.size() == 0)
			{
				// If no objects are selected, the shift key does not make any difference
				area = myDocument.markCell(x, y, pg2d, true);
				if(area != null)
				{
					if(myMarkedAreas.contains(area) == false)
					{
						addToList(area);
					}
					area.drawArea(new PduiRGGraphics(g2d));
				}
			}
			else if(myMarkedAreas.size() == 1)
			{
				// Get selected (actual) area and row
				PduiRGArea selected = myMarkedAreas.get(0);
				// Precondition: the single marked area is a table cell whose parent is a
				// PduiRGTableRow, otherwise the cast throws.
				PduiRGTableRow tableRow =
					(PduiRGTableRow)selected.getParent();
				
				// Mark additional area
				int[] startCell = tableRow.getCellByArea(selected);
				area = myDocument.markCell(x, y, pg2d, false);
				if(area == null)
				{
					// A shift click outside any cell leaves the selection unchanged.
					return;
				}
				if(myMarkedAreas.contains(area) == false)
				{
					addToList(area);
				}
				
				// Get current (last selected) area and row
				PduiRGTableRow currTableRow =
					(PduiRGTableRow)area.getParent();
				
				int[] currCell = 
					((PduiRGTableRow)area.getParent()).getCellByArea(area);
				// Range selection only works in the same row index and in a row of the same object
				// type; anything else drops the whole selection, including the cell just added.
				if(startCell[0] == currCell[0] &&
					tableRow.getObjectType().equals(currTableRow.getObjectType()))
				{
					if(startCell[1] < currCell[1])
					{
						// If you select a horizontal area,
						// Mark all cells between the two selected ones
						for(int i = startCell[1] + 1; i < currCell[1]; i++)
						{
							PduiRGArea toSelect = tableRow.getColumn(startCell[0], i);
								
							// Calculate absolute position to select
							// with the markCell method
							// Mark a bit inside the nearest option
							double absx = toSelect.getBorderRect().x + .1;
							double absy = toSelect.getBorderRect().y + .1;
							toSelect = myDocument.markCell(absx, absy, pg2d, false);
							if(myMarkedAreas.contains(toSelect) == false)
							{
								// Avoid that the area is added twice
								// May happen if there are other objects inside
								// the object that is to be marked
								addToList(toSelect);
							}
						}
					}
					else if(startCell[1] > currCell[1])
					{
						// Go through Columns from right to left
						for(int i = startCell[1] - 1; i > currCell[1]; i--)
						{
							PduiRGArea toSelect = tableRow.getColumn(startCell[0], i);
							// Calculate absolute position to select
							// with the markCell method
							// Mark a bit inside the nearest option
							double absx = toSelect.getBorderRect().x + .1;
							double absy = toSelect.getBorderRect().y + .1;
							toSelect = myDocument.markCell(absx, absy, pg2d, false);
							if(myMarkedAreas.contains(toSelect) == false)
							{
								// Avoid that the area is added twice
								// May happen if there are other objects inside
								// the object that is to be marked
								addToList(toSelect);
							}
						}
					}
				}
				else
				{
					// Different row type or row 
					// Do not select if marked areas is of a different row type
					// or row. Deselect all areas in that case
					deselectAllAreas(pg2d, g2d);
				}
			}
		}
		else
		{
			// Single selection
			if(isControlDown == false)
			{
				// If control is not pressed
				// first deselect all prviously marked areas,
				// but not when a popup is triggered on a multiple selection
				if(isPopupTrigger == false || myMarkedAreas.size() <= 1)
				{
					deselectAllAreas(pg2d, g2d);
				}
			}
			// A popup on a multiple selection skips the hit test, so area stays null and the
			// existing selection is left as it is.
			if(isPopupTrigger == false || myMarkedAreas.size() <= 1)
			{
				area = myDocument.markCell(x,y, pg2d, myMarkedAreas.size() < 1);
			}
			if(area != null)
			{
				if(isControlDown == true)
				{
					// if control is pressed:
					// toggle the selection of the area
					if(isPopupTrigger == false)
					{
						toggleInList(pg2d, g2d, area);
					}
				}
				else
				{
					// add marked area to the list if not yet added
					if(myMarkedAreas.contains(area) == false)
					{
						addToList(area);
					}
					area.drawArea(new PduiRGGraphics(g2d));
				}
			}
			else
			{
				if(isControlDown == false)
				{
					// If we click on an empty (white) area
					// deselect all areas
					if(isPopupTrigger == false || myMarkedAreas.size() <=1)
					{
						deselectAllAreas(pg2d, g2d);
					}
				}
			}
		}
	}

	/**
	 * Deselect all Areas that are currently marked.
	 *
	 */
	public void deselectAllAreas(
		Graphics2D pg2d, Graphics2D g2d)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea area = myMarkedAreas.get(i);
			// Deselect before drawing, so the redraw shows the unmarked state.
			area.deselectArea(pg2d);
			area.drawArea(new PduiRGGraphics(g2d));
		}
		// The list is replaced rather than cleared, so a list obtained earlier from getMarkedAreas
		// keeps the old areas, and callers must fetch it again afterwards.
		myMarkedAreas = null;
		myMarkedAreas = new ArrayList<PduiRGArea>();
	}
	
	/**
	 * Adds an area to the list if it is not yet listed there.
	 *
	 */
	private void addToList(PduiRGArea area)
	{
		if(myMarkedAreas.contains(area) == false)
		{
			myMarkedAreas.add(area);
		}
	}
	
	/**
	 * Adds the area to the list if it is not marked yet,
	 * otherwise deselects it and removes it from the list.
	 */
	private void toggleInList(
		Graphics2D pg2d, Graphics2D g2d,PduiRGArea area)
	{
		// A newly added area is not drawn here; a removed one is redrawn after it is deselected.
		if(myMarkedAreas.contains(area) == false)
		{
			// if not yet marked area not yet added, add it
			myMarkedAreas.add(area);
		}
		else
		{
			// if marked area was already selected, de-select it
			area.deselectArea(pg2d);
			area.drawArea(new PduiRGGraphics(g2d));
			myMarkedAreas.remove(area);
		}
	}
	
	/**
	 * Moves all marked areas to the given position.
	 *
	 */
	public Point2D.Double moveToSnap(
		double x,
		double y,
		double moveX,
		double moveY,
		double snapX,
		double snapY)
	{
		Point2D.Double shiftAway = new Point2D.Double(0,0);
		
		// With nothing marked there is no master, so a zero shift is returned.
		if(myMarkedAreas.size() == 0)
		{
			return shiftAway;
		}
		// Calculate dimension for all selected areas
		PduiRGArea master = myMarkedAreas.get(0);
		double minX = master.getBorderRect().x;
		double minY = master.getBorderRect().y;
		double maxX = master.getBorderRect().x + master.getBorderRect().width;
		double maxY = master.getBorderRect().y + master.getBorderRect().height;
		
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea area = myMarkedAreas.get(i);
			if(minX > area.getBorderRect().x)
			{
				minX = area.getBorderRect().x;
			}
			if(minY > area.getBorderRect().y)
			{
				minY = area.getBorderRect().y;
			}
			if(maxX < area.getBorderRect().x + area.getBorderRect().width)
			{
				maxX = area.getBorderRect().x + area.getBorderRect().width;
			}
			if(maxY < area.getBorderRect().y + area.getBorderRect().height)
			{
				maxY = area.getBorderRect().y + area.getBorderRect().height;
			}
		}
		
		double prevX = master.getBorderRect().x;
		double prevY = master.getBorderRect().y;
		
		// Use moveToSnap method of master area,
		// Figure out if other areas have to be snapped away from a table border
		shiftAway = master.moveToSnap(x-moveX, y-moveY, snapX, snapY, minX, minY, maxX, maxY);

		double newX = master.getBorderRect().x;
		double newY = master.getBorderRect().y;
		
		// Index 0 is the master, which master.moveToSnap has already placed; every other area is
		// shifted by the master's delta, e.g. master x 10 to 15 moves an area at 40 to 45.
		for(int i = 1; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea area = myMarkedAreas.get(i);
			area.setX(area.getBorderRect().x + newX - prevX);
			area.setY(area.getBorderRect().y + newY - prevY);
		}
		return shiftAway;
	}
	
	/**
	 * Moves the selected cell to the given position.
	 *
	 */
	public void moveCell(
		Graphics2D g2d,
		double x,
		double y,
		double startX,
		double startY)
	{
		// Cells are moved only when exactly one area is marked; otherwise the call does nothing.
		if(myMarkedAreas.size() == 1)
		{
			PduiRGArea area = myMarkedAreas.get(0);
			area.moveCell(g2d, x, y, startX, startY);
		}
	}

	/**
	 * Start the process of splitting a line
	 */
	public void startSplitLine(Graphics2D g2d, double x, double y, int editMode)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			// Only the first marked area whose scaling area contains the point starts the split.
			if(actArea.isPointInsideScalingArea(x, y) == true)
			{
				actArea.startSplitLine(g2d, editMode);
				return;
			}
		}
	}
	
	/**
	 * Set the area whose size is going to be changed.
	 *
	 *@param   x    X position
	 *@param   y    Y position
	 */
	public void setSizeArea(double x, double y)
	{
		// There is no break, so when scaling areas overlap the last matching area wins; if none
		// matches, the previous size area is kept.
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			if(actArea.isPointInsideScalingArea(x, y) == true)
			{
				mySizeArea = actArea;
			}
		}
	}
	
	/**
	 * Stop the size change of an object
	 */
	public void stopSizeArea()
	{
		mySizeArea = null;
	}
	
	/**
	 * Wrapper for sizeToSnap
	 */
	public Point2D.Double sizeToSnap(
		Graphics2D g2d,
		double x,
		double y,
		double moveX,
		double moveY,
		double snapX,
		double snapY,
		int editMode)
	{	
		return sizeToSnap(g2d, x, y, moveX, moveY, snapX, snapY, editMode, false);
	}
	
	/**
	 * Changes the size of the single marked area or of the area
	 * set with setSizeArea.
	 */
	public Point2D.Double sizeToSnap(
		Graphics2D g2d,
		double x,
		double y,
		double moveX,
		double moveY,
		double snapX,
		double snapY,
		int editMode,
		boolean isCtrlDown)
	{
		// With exactly one marked area that area is resized and mySizeArea is ignored; with
		// several, only the area chosen by setSizeArea is resized.
		if(myMarkedAreas.size() == 1)
		{
			PduiRGArea actArea = myMarkedAreas.get(0);
			return actArea.sizeToSnap(
				new PduiRGGraphics(g2d),
				x - moveX,
				y - moveY,
				snapX,
				snapY,
				editMode,
				isCtrlDown);
		}
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			if(actArea == mySizeArea)
			{
				return actArea.sizeToSnap(
					new PduiRGGraphics(g2d),
					x - moveX,
					y - moveY,
					snapX,
					snapY,
					editMode,
					isCtrlDown);
			}
		}
		// The zero shift means nothing was resized, either because nothing is marked or because
		// the size area is no longer in the list.
		return new Point2D.Double(0,0);
	}
	
	/**
	 * Draw all objects to the graphics context.
	 *
	 *@param g2d The PDF Document Graphics context
	 *@param pg2d The preview window graphics context
	 */
	public void drawAreas(
		Graphics2D g2d, Graphics2D pg2d)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			
			// Drawing happens only when a preview context is given.
			if(pg2d != null)
			{
				actArea.drawArea(new PduiRGGraphics(pg2d));
			}
		}
	}
	
	/**
	 * Get the cursor for the point with the given coordinates
	 */
	public Cursor cursorForPoint(double x, double y)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			if(actArea.isPointInsideScalingArea(x, y) == true)
			{
				return actArea.cursorForPoint(x, y);
			}
		}
		// A null result means the point is in no marked area's scaling area.
		return null;
	}
	
	/**
	 * Display dialog box the selected object. 
	 */
	public void editProperties(Graphics2D pg2d) 
		throws IllegalArgumentException, WriterException, IOException
	{
		if(myMarkedAreas.size() == 1)
		{
			myMarkedAreas.get(0).editProperties(pg2d);
		}
	}

	/**
	 * Define table properties for (the) selected table 
	 */
	public void defineTableProperties(Graphics2D pg2d) 
	{
		// Only define table properties if one object is marked!
		if(myMarkedAreas.size() == 1)
		{
			((PduiRGTable)myMarkedAreas.get(0)).defineTableProperties(pg2d);
		}
	}

	/**
	 * Insert a table row at the selected cell (of the selected table).
	 */
	public void insertTableRow(Graphics2D pg2d) 
	{
		if(myMarkedAreas.size() == 1)
		{
			// The table is the cell's grandparent: cell, then row, then table.
			PduiRGArea area = myMarkedAreas.get(0);
			((PduiRGTable)myMarkedAreas.get(0).getParent().getParent()).insertTableRow(pg2d, area);
		}
		else
		{
			JOptionPane.showMessageDialog(null, 
				"Das Einfügen einer Zeile ist nur bei genaueiner ausgewählten Zelle möglich.",
				"Valdato Report Generator",
				JOptionPane.INFORMATION_MESSAGE);		
		}
	}

	/**
	 * Adjust the column width of the given table.
	 */
	public void adjustColumnWidth(Graphics2D pg2d)
	{
		// The table is taken from the first marked area; the whole selection is passed on for the
		// width adjustment.
		if(myMarkedAreas.size() >= 1)
		{
			((PduiRGTable)myMarkedAreas.get(0).getParent().getParent()).adjustRowWidth(pg2d, myMarkedAreas);
		}
	}
	
	/**
	 * Adjust the width of arbitrary table cells that are included in the selected areas.
	 */
	public void equalCellWidth(Graphics2D pg2d)
	{
		if(myMarkedAreas.size() > 1)
		{
			int row = 0;
			int colmin = 0;
			int colmax = 0;
			boolean doIt = true;
			PduiRGArea area = myMarkedAreas.get(0);
			PduiRGTableRow tableRow = (PduiRGTableRow)area.getParent();
			row = tableRow.getCellByArea(area)[0];
			colmin = tableRow.getCellByArea(area)[1];
			colmax = tableRow.getCellByArea(area)[1];
			for(int i = 1; i < myMarkedAreas.size(); i++)
			{
				area = myMarkedAreas.get(i);
				tableRow = (PduiRGTableRow)area.getParent();
				if(tableRow.getCellByArea(area)[0] != row)
				{
					JOptionPane.showMessageDialog(null, 
						"Das Angleichen der Zellbreite ist nur innerhalb einer Zeile möglich.",
						"Valdato Report Generator",
						JOptionPane.INFORMATION_MESSAGE);		
					doIt = false;
				}
				if(tableRow.getCellByArea(area)[1] < colmin)
				{
					colmin = tableRow.getCellByArea(area)[1];
				}
				if(tableRow.getCellByArea(area)[1] > colmax)
				{
					colmax = tableRow.getCellByArea(area)[1];
				}
			}

			// Only allow this when contiguous cells are marked
			if(myMarkedAreas.size() != (colmax - colmin + 1))
			{
				// The contiguity message appears only if no row message was shown before.
				if(doIt == true)
				{
					// Show only one message
					JOptionPane.showMessageDialog(null, 
						"Das Angleichen der Zellbreite ist nur bei zusammenhängenden Zellen" +
						" einer Zeile möglich.",
						"Valdato Report Generator",
						JOptionPane.INFORMATION_MESSAGE);		
				}
				doIt = false;
			}
			
			if(doIt == true)
			{
				int reply = JOptionPane.showConfirmDialog(null, 
					"Soll die Breite der markierten Zellen angeglichen werden?",
					"Valdato Report Generator", JOptionPane.YES_NO_OPTION);
				if(reply == JOptionPane.YES_OPTION)
				{
					// Do the job for cells starting at col with index colmin
					area = myMarkedAreas.get(0);
					tableRow = (PduiRGTableRow)area.getParent();
					tableRow.equalCellWidth(row, colmin, colmax);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(null, 
				"Zum Angleichen der Zellbreite müssen mindestens zwei nebeneinanderliegende Zellen " +
				"in einer Zeile markiert sein",
				"Valdato Report Generator",
				JOptionPane.INFORMATION_MESSAGE);		
		}
	}
	
	/**
	 * Delete marked rows of a table
	 */
	public void deleteRow(Graphics2D pg2d)
	{
		int reply = JOptionPane.showConfirmDialog(null, 
			"Sollen die markierten Zeilen gelöscht werden?",
			"Valdato Report Generator", JOptionPane.YES_NO_OPTION);
		if(reply == JOptionPane.YES_OPTION)
		{
			for(int i = 0; i < myMarkedAreas.size(); i++)
			{
				((PduiRGTableRow)myMarkedAreas.get(i).getParent()).deleteRowByArea(
					myMarkedAreas.get(i));
			}
		}
	}
	
	/**
	 * Insert a cell at the selected cell.
	 */
	public void insertCell(Graphics2D pg2d)
	{
		if(myMarkedAreas.size() == 1)
		{
			((PduiRGTableRow)myMarkedAreas.get(0).getParent()).insertCell(myMarkedAreas.get(0));
		}
		else
		{
			JOptionPane.showMessageDialog(null, 
				"Das Einfügen einer Zelle ist nur bei genaueiner ausgewählten Zelle möglich.",
				"Valdato Report Generator",
				JOptionPane.INFORMATION_MESSAGE);		
		}
	}
	
	/**
	 * Change the type of a table cell.
	 */
	public void changeCellType(Graphics2D pg2d)
	{
		if(myMarkedAreas.size() == 1)
		{
			((PduiRGTableRow)myMarkedAreas.get(0).getParent()).changeCellType(myMarkedAreas.get(0), pg2d);
		}
		else
		{
			JOptionPane.showMessageDialog(null, 
				"Das Ändern des Zelltyps ist nur bei genaueiner ausgewählten Zelle möglich.",
				"Valdato Report Generator",
				JOptionPane.INFORMATION_MESSAGE);		
		}
	}
	
	/**
	 * Adds the typed character to the single selected text object.
	 */
	public void setSelectedAreasText(
		Graphics2D pg2d,
		KeyEvent e,
		KeyEvent keyPressedEvent)
	{
		if(myMarkedAreas.size() == 1)
		{
			PduiRGArea actArea = myMarkedAreas.get(0);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).addChar(e, keyPressedEvent);
			}
		}
	}
	
	/**
	 * Adds the typed character to the address of the single selected text object.
	 */
	public void setSelectedAreasAddress(
		Graphics2D pg2d,
		KeyEvent e,
		KeyEvent keyPressedEvent)
	{
		if(myMarkedAreas.size() == 1)
		{
			PduiRGArea actArea = myMarkedAreas.get(0);

			if(actArea instanceof PduiRGText)
			{
				actArea.addCharToAddress(e, keyPressedEvent);
			}
		}
	}

	/**
	 * Delete all selected objects (after confirmation)
	 */
	public void deleteSelected()
	{
		int reply = JOptionPane.showConfirmDialog(null, 
			"Sollen die markierten Objekte gelöscht werden?",
			"Valdato Report Generator", JOptionPane.YES_NO_OPTION);
		if(reply == JOptionPane.YES_OPTION)
		{
			for(int i = 0; i < myMarkedAreas.size(); i++)
			{
				PduiRGArea area = myMarkedAreas.get(i);
				
				// Delete the cell from the parent
				PduiRGArea parent = area.getParent();
				if(parent != null)
				{
					// Cells are removed through their row so the row can rearrange its columns;
					// other areas are detached as plain children.
					if(parent instanceof PduiRGTableRow)
					{
						((PduiRGTableRow)parent).deleteColumn(area);
					}
					else
					{
						parent.removeChild(area);
					}
				}
			}
			// The list is cleared even for areas without a parent, which were not removed from
			// anything.
			myMarkedAreas = null;
			myMarkedAreas = new ArrayList<PduiRGArea>();
		}
	}
	
	/**
	 * Makes a copy of all selected objects 
	 */
	public void copySelected()
	{
		int count = myMarkedAreas.size();
		// Each copy replaces the previous clipboard; an empty selection leaves an empty clipboard,
		// so a later paste does nothing.
		myCopyAreas = new ArrayList<PduiRGArea>(count);
		for(int i = 0; i < count; i++)
		{
			PduiRGArea area = myMarkedAreas.get(i);
			PduiRGArea newArea = (PduiRGArea)area.clone();
			myCopyAreas.add(newArea);
		}
	}
	
	/**
	 * Cuts (copies and deletes at the same time) all selected objects
	 */
	public void cutSelected()
	{
		// Copy must run before delete, while the areas are still marked; if the delete is
		// declined, the clipboard is still filled.
		copySelected();
		deleteSelected();
	}
	
	/**
	 * Pastes all previously cut or copied objects into the given object.
	 */
	public void pasteSelected(PduiRGArea page)
	{
		pasteSelected(page, 0, 0);
	}
	
	/**
	 * Pastes(Aktually, adds) all previously cut or copied objects into the given page.
	 * If exactly one area is selected, the objects are pasted into that area instead.
	 */
	public void pasteSelected(
		PduiRGArea page,
		double atX,
		double atY)
	{
		// The object to which children should be added
		PduiRGArea insertArea = page;
		
		// locate new object to paste into 
		// if one or more objects are selected, we will add to the 
		// first selected object
		if(myMarkedAreas.size() > 0)
		{
			// With more than one marked area nothing is pasted; with none, the given page is the
			// target.
			if(myMarkedAreas.size() > 1)
			{
				// Can only paste into one object
				PduiRGFunctions.showMessage("Einfügen nur in ein Objekt möglich!");
				insertArea = null;
			}
			else
			{
				insertArea = myMarkedAreas.get(0);
			}
		}
		
		if(insertArea != null && myCopyAreas != null && myCopyAreas.size() > 0)
		{
			// There is an object to which the other objects are pasted
		
			// Calculate the top left corner of the objects to be inserted
			PduiRGArea area = myCopyAreas.get(0);
			Rectangle2D.Double rect = area.getBorderRect();
			double x = rect.getX();
			double y = rect.getY();
			for(int i = 1; i < myCopyAreas.size(); i++)
			{
				area = myCopyAreas.get(i);
				rect = area.getBorderRect();
				if(rect.getX() < x)
				{
					x = rect.getX();
				}
				if(rect.getY() < y)
				{
					y = rect.getY();
				}
			}
			// Move the objects, that a click on the objects would
			// move them to the click point
			x -= atX;
			y -= atY;
			
			// Add all objects and add them to the marked objects
			for(int i = 0; i < myCopyAreas.size(); i++)
			{
				// Each paste clones the clipboard again, so the same copy can be pasted repeatedly
				// without two pastes sharing an instance.
				area = (PduiRGArea)myCopyAreas.get(i).clone();
				insertArea.addChildAreaRelative(area, x, y);
				// Pasted areas join the current selection without deselecting it, so a single
				// target area stays marked together with them.
				myMarkedAreas.add(area);
			}
		}
	}
	
	/**
	 * Set to true if only bounds of objects should be shown.
	 */
	public void setShowBoundsOnly(boolean enable)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);
			actArea.setShowBoundsOnly(enable);
		}
	}

	/**
	 *  Sets the Font Name of all text objects selected.
	 *
	 *@param  fontName  The font
	 */
	public void setFontName(String fontName)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setFontName(fontName);
			}
		}
	}

	/**
	 *  Sets the point size of all text objects selected.
	 *
	 *@param  pointSize  The new point size
	 */
	public void setPointSize(int pointSize)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setPointSize(pointSize);
			}
		}
	}

	/**
	 *  Sets the text style (bold, italic, etc.) to all text objects selected.
	 *
	 *@param  textStyle  The new textstyle
	 */
	public void setTextStyle(int textStyle)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setTextStyle(textStyle);
			}
		}
	}

	/**
	 *  Sets the is Underlined flag of all text objects selected.
	 *
	 *@param  isUnderlined  True to underline.
	 */
	public void setIsUnderlined(boolean isUnderlined)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setIsUnderlined(isUnderlined);
			}
		}
	}

	/**
	 *  Sets the block format flag of all text objects selected.
	 *
	 *@param  blockFormat The new alignment
	 */
	public void setBlockFormat(int blockFormat)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setBlockFormat(blockFormat);
			}
		}
	}

	/**
	 *  Sets the foreground color of all text objects selected.
	 *
	 *@param  foreground The new color
	 */
	public void setForeground(Color foreground)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);


			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setForeground(foreground);
			}
		}
	}

	/**
	 *  Sets the background color of all text objects selected.
	 *
	 *@param  background The new color
	 */
	public void setBackground(Color background)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);


			if(actArea instanceof PduiRGText)
			{
				((PduiRGText)actArea).setFillColor(background);
				((PduiRGText)actArea).setIsFilled(true);
			}
		}
	}
	
	/**
	 * Set border properties for all selected objects.
	 */
	public void setBorders(int left, int right, int top, int bottom)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			// STATUS_UNDEFINED leaves that side unchanged, so one call can set some borders and
			// keep the others.
			if(left != PduiRGBorderProps.STATUS_UNDEFINED)
			{
				actArea.setIsBorderLeft(PduiRGBorderProps.getBoolStatus(left));
			}
			if(right != PduiRGBorderProps.STATUS_UNDEFINED)
			{
				actArea.setIsBorderRight(PduiRGBorderProps.getBoolStatus(right));
			}
			if(top != PduiRGBorderProps.STATUS_UNDEFINED)
			{
				actArea.setIsBorderTop(PduiRGBorderProps.getBoolStatus(top));
			}
			if(bottom != PduiRGBorderProps.STATUS_UNDEFINED)
			{
				actArea.setIsBorderBottom(PduiRGBorderProps.getBoolStatus(bottom));
			}
		}
	}

	/**
	 * Set border colors for all selected objects.
	 */
	public void setBorderColors(Color left, Color right, Color top, Color bottom)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			// Unlike setBorders, all four sides are always set, whatever the colour values are.
			actArea.setBorderColorLeft(left);
			actArea.setBorderColorRight(right);
			actArea.setBorderColorTop(top);
			actArea.setBorderColorBottom(bottom);
		}
	}

	/**
	 * Set distance properties for all selected objects.
	 */
	public void setDistances(double h, double v)
	{
		for(int i = 0; i < myMarkedAreas.size(); i++)
		{
			PduiRGArea actArea = myMarkedAreas.get(i);

			actArea.setXDistance(h);
			actArea.setYDistance(v);
		}
	}
	
	/**
	 *  Getter for marked Areas
	 * 
	 *@return List of marked areas
	 */
	public ArrayList<PduiRGArea> getMarkedAreas() 
	{
		// This is the live list and not a copy; deselectAllAreas and deleteSelected replace it
		// with a new one.
		return myMarkedAreas;
	}
	
	/**
	 * Navigate in a table with the cursor keys
	 */
	public void navigateInTable(
		Graphics2D pg2d,
		Graphics2D g2d,
		KeyEvent e)
	{
		PduiRGArea area;
		PduiRGArea toSelect = null;
		
		if(myMarkedAreas.size() == 1)
		{
			area = myMarkedAreas.get(0);
			if(area != null && area.getParent() instanceof PduiRGTableRow)
			{
				// Get some information about the actual cell
				PduiRGTableRow actualRow = 
					(PduiRGTableRow)area.getParent();
				
				int row = actualRow.getCellByArea(area)[0];
				int cell = actualRow.getCellByArea(area)[1];
				
				// Check if active direction is possible!
				if(e.getKeyCode() == KeyEvent.VK_LEFT && cell != 1)
				{
					// move left, but not when already in first column
					deselectAllAreas(pg2d, g2d);
					// The probe points sit 0.1 outside the current cell, on its left, right, top
					// or bottom side; up and down probe at the horizontal centre.
					double x = area.getBorderRect().x - .1;
					double y = area.getBorderRect().y + .1;
					toSelect = myDocument.markCell(x, y, pg2d, true);
					if(toSelect != null)
					{
						// If the cursor keys navigate to an area, add it to the list
						addToList(toSelect);
						toSelect.drawArea(new PduiRGGraphics(g2d));
					}
				}
				if(e.getKeyCode() == KeyEvent.VK_RIGHT
					&& cell != actualRow.numColumns(row))
				{
					// move right, but not when already in last column
					deselectAllAreas(pg2d, g2d);
					double x = area.getBorderRect().x + area.getBorderRect().width + .1;
					double y = area.getBorderRect().y + .1;
					toSelect = myDocument.markCell(x, y, pg2d, true);
					if(toSelect != null)
					{
						// If the cursor keys navigate to an area, add it to the list
						addToList(toSelect);
						toSelect.drawArea(new PduiRGGraphics(g2d));
					}
				}
				// Shape coordinates are relative to the table, so y > 0 means a row lies above,
				// and the bottom is compared with the table's height.
				if(e.getKeyCode() == KeyEvent.VK_UP && area.getShape().y > 0)
				{
					// move up, but not when already in first row
					deselectAllAreas(pg2d, g2d);
					double x = area.getBorderRect().x + area.getBorderRect().width / 2;
					double y = area.getBorderRect().y - .1;
					toSelect = myDocument.markCell(x, y, pg2d, true);
					if(toSelect != null)
					{
						// If the cursor keys navigate to an area, add it to the list
						addToList(toSelect);
						toSelect.drawArea(new PduiRGGraphics(g2d));
					}
				}
				if(e.getKeyCode() == KeyEvent.VK_DOWN
					&& area.getShape().y + area.getShape().height < actualRow.getParent().getShape().height)
				{
					// move down, but not when already in last row

					deselectAllAreas(pg2d, g2d);
					double x = area.getBorderRect().x + area.getBorderRect().width / 2;
					double y = area.getBorderRect().y + area.getShape().height + .1;
					toSelect = myDocument.markCell(x, y, pg2d, true);
					if(toSelect != null)
					{
						// If the cursor keys navigate to an area, add it to the list
						addToList(toSelect);
						toSelect.drawArea(new PduiRGGraphics(g2d));
					}
				}
			}
		}
	}
}
