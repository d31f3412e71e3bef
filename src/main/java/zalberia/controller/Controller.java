/*
 * Connects the Swing view to the warehouse model. Menu commands reach actionPerformed as enum
 * names, and mouse events on the grid reach the MouseAdapter callbacks. Each mode choice is
 * written as the same string to both the grid view and the Lager, so that a later click means the
 * same thing on both sides. Cell edits go to the Lager first. The changed cells and their
 * neighbours are then redrawn from its path map, keyed by xFields * row + column. Routes are
 * solved by PathFinder.tsp and drawn on a background thread, and plans are saved and loaded as a
 * fixed sequence of serialized maps.
 */
package zalberia.controller;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import zalberia.model.Edge;
import zalberia.model.Lager;
import zalberia.model.Path;
import zalberia.model.PathFinder;
import zalberia.view.GUI;
import zalberia.view.Rec;
import zalberia.view.ShelfPanel;

/** Class for the Controller.
 * Controller is the class that implements the ActionListener and all
 * corresponding Listeners and processes the user's actions.
 */
public class Controller extends MouseAdapter implements ActionListener {

	/**
	 * The view, which receives this controller in its constructor and again on each grid rebuild
	 * or load. Its lager grid holds the current option string that the mouse handlers test.
	 */
	private GUI myGui;
	/**
	 * The model for the current plan. A new grid size or a load replaces it with a new object, so
	 * a reference taken earlier still points at the old plan afterwards.
	 */
	private Lager myLager;
	private PathFinder myPathFinder;
	/**
	 * Grid width and height in cells. They bound every mouse cell check, and xFields is the row
	 * stride of the path keys. Both are reassigned together with each new Lager on rebuild and
	 * load.
	 */
	private int xFields = 100;
	private int yFields = 100;
	/**
	 * Screen point where a press began with no option selected. mouseDragged scrolls by the offset
	 * from this point and does nothing while it is null.
	 */
	private Point dragOrigin;
	/**
	 * Thread that last drew a route. calcRoute starts a new one only when this is null or the old
	 * thread has finished.
	 */
	private Thread routethread;
        
        /** The Action Commands for the GUI. */
	public static enum Commands {Exit, SetGridSize, SetStart, SetTarget, AddItem, AddItem2, AddItem3, AddItem4, AddItem5, RemoveItem, EditPath, CopyAndPaste, Save, Load, GetEdges, PrintNodes, PrintEdges, PrintPath, ShowGridNr, None};
        
        /** Constructor. Creates a new Lager with size xFields * yFields, a new GUI, and a new Pathfinder. */
	public Controller(){
		// The Lager is created before the GUI and with the same default size of 100 by 100, so
		// both start with matching dimensions.
		this.myLager = new Lager(xFields,yFields);
		this.myGui = new GUI(this,xFields,yFields);
                this.myPathFinder = new PathFinder();
	}

	/** Implementation of the actionPerformed() method in ActionListener.
         * Called when the user clicks on a button in the GUI's MenuBar.
         * @param ActionEvent e The event that called this method, from which the Command (name) can be extracted by
         *  calling the {@link java.awt.event.ActionEvent#getActionCommand() } method.
         */
	@Override
	public void actionPerformed(ActionEvent e){
		// Each command string is turned into an enum constant. A string with no matching constant
		// throws IllegalArgumentException, which the handler at the end catches, so an unknown
		// command only prints a console line.
		try{
			switch(Commands.valueOf(e.getActionCommand())) {
                
                case Exit:
                        // Only OK ends the process, with exit status 0. Cancel or closing the
                        // dialog falls through to break.
                        int answer = JOptionPane.showConfirmDialog(this.myGui.getMyFrame(),"Are you sure you want to exit the application?","Exit?",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
                        if(answer == JOptionPane.OK_OPTION) {
                            System.exit(0);
                        }
                        break;
                        
                case SetGridSize:
                        // Two text fields, prefilled with the current size, sit beside their
                        // labels in a two by two panel that becomes the body of the confirm
                        // dialog.
                        JTextField newxFields = new JTextField();
                        JTextField newyFields = new JTextField();

                        newxFields.setText(String.valueOf(this.xFields));
                        newyFields.setText(String.valueOf(this.yFields));
                        JPanel dimension = new JPanel(new GridLayout(2,2));
                        dimension.add(new JLabel("Horizontal Grid Size: "));
                        dimension.add(newxFields);
                        dimension.add(new JLabel("Vertical Grid Size: "));
                        dimension.add(newyFields);
                        answer = JOptionPane.showConfirmDialog(this.myGui.getMyFrame(),dimension,"Enter Grid Dimensions",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
                        if(answer == JOptionPane.OK_OPTION) {
                            // Both values must parse as integers and be above zero. For example,
                            // 50 and 0 shows Invalid Input, and so does text such as abc through
                            // the NumberFormatException handler; either way the grid and the Lager
                            // stay untouched.
                            int x = 0, y = 0;
                            try {
                                x = Integer.parseInt(newxFields.getText());
                                y = Integer.parseInt(newyFields.getText());
                                if(x > 0 && y > 0) {
                                    this.xFields = x;
                                    this.yFields = y;
                                    // The view grid and the Lager are both rebuilt at the new
                                    // size, so everything drawn on the old plan is discarded.
                                    this.myGui.createNewGrid(this,x,y);
                                    this.myLager = new Lager(x,y);
                                }
                                else {
                                    JOptionPane.showMessageDialog(null,"Invalid Input");
                                }
                            }
                            catch(NumberFormatException ex) {
                                JOptionPane.showMessageDialog(null,"Invalid Input");
                            }
                        }
                        break;
                
		// The event source is cast to a radio menu item. Selecting it puts the grid view and the
		// Lager into the same option string, and deselecting it returns both to None. The cases
		// down to CopyAndPaste repeat this pattern, each with its own option name.
		case SetStart: JRadioButtonMenuItem tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("SetStart");
                                this.myLager.setOption("SetStart");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
		case SetTarget: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("SetTarget");
                                this.myLager.setOption("SetTarget");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
		// The five AddItem cases differ only in the option string they pass on, which the grid and
		// the Lager read when cells are painted.
		case AddItem: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("AddItem");
                                this.myLager.setOption("AddItem");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
                case AddItem2: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("AddItem2");
                                this.myLager.setOption("AddItem2");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
                case AddItem3: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("AddItem3");
                                this.myLager.setOption("AddItem3");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
                case AddItem4: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("AddItem4");
                                this.myLager.setOption("AddItem4");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
                case AddItem5: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("AddItem5");
                                this.myLager.setOption("AddItem5");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
		case RemoveItem: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("RemoveItem");
                                this.myLager.setOption("RemoveItem");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
		// In EditPath mode a mouse press opens the shelf editor for the cell instead of passing
		// the cell to update; see mousePressed.
		case EditPath: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("EditPath");
                                this.myLager.setOption("EditPath");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
                // In CopyAndPaste mode a drag extends a selection and a right-button release
                // pastes it; see mouseDragged and copyRect.
                case CopyAndPaste: tb = (JRadioButtonMenuItem) e.getSource();
                        if(tb.isSelected()){
                                this.myGui.getMyLagerGrid().setOption("CopyAndPaste");
                                this.myLager.setOption("CopyAndPaste");
                        }else{
                                this.myGui.getMyLagerGrid().setOption("None");
                                this.myLager.setOption("None");
                        }
			break;
                        
		case Save: this.save();
			break;
                        
		case Load: this.load();
			break;
                        
		// Recomputes the direct edges between paths in the Lager without drawing anything.
		case GetEdges: this.myLager.calcAllDirectEdges();
			break;
                        
		case PrintNodes: this.myLager.printNodes();
			break;
                        
		case PrintEdges: this.myLager.printEdges();
			break;
                        
		// Edges are recomputed first so that the route search works on the current layout;
		// calcRoute then solves the route and draws it.
		case PrintPath: this.myLager.calcAllDirectEdges();
                        this.calcRoute();
			break;
                        
                case ShowGridNr:
                        // Here the source is a check box item, and its selected state switches the
                        // grid number display on or off.
                        JCheckBoxMenuItem check = (JCheckBoxMenuItem) e.getSource();
                        this.myGui.getMyLagerGrid().showGridNr(check.isSelected());
                        break;    
                        
		default:
			break;
		}
	} catch (IllegalArgumentException ex){
		// Any IllegalArgumentException raised inside a case also ends up here, not only a failed
		// enum lookup.
		System.out.println("Error with enum");
	}
  }
        
        /** Implementation of the mousePresssed() method in MouseAdapter.
         * Called when the user presses a mouse button inside the panel where the lager grid is drawn.
         * Depending on the current option, edits the path of the cell, starts a new copy selection or paints on the grid.
         * With no option selected, starts dragging the view.
         * @param MouseEvent e Information about the Mouseevent.
         */
        @Override
	public void mousePressed(MouseEvent e){
                // The pixel position is turned into a grid cell. Presses outside 0 to xFields - 1
                // and 0 to yFields - 1 are ignored for editing, but they can still start a view
                // drag below.
                Point cell = this.myGui.getMyLagerGrid().calcCell(e.getX(), e.getY());
                if(cell.x >= 0 && cell.x < xFields && cell.y >= 0 && cell.y < yFields){
                        if("EditPath".equals(this.myGui.getMyLagerGrid().getOption())){
                                this.editPath(cell);	
                        }else if("CopyAndPaste".equals(this.myGui.getMyLagerGrid().getOption())){
                                // Appends a point at (-1, -1) to the selection panel's point list.
                                // mouseDragged then adds the real cells, and mouseMoved empties
                                // the list once the option is no longer CopyAndPaste.
                                this.myGui.getMyLagerGrid().getCopyPastePanel().getPoints().add(new Point(-1, -1));
                        }else{
                                // Every other option, None included, is handed to update, and the
                                // Lager decides what that option does to the cell.
                                this.update(cell);
                        }
                }
                
                // With no option selected, a press switches to the move cursor and records the
                // origin that mouseDragged scrolls from. mouseReleased restores the cursor.
                if("None".equals(this.myGui.getMyLagerGrid().getOption())){
                    this.myGui.getMyFrame().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    dragOrigin = new Point(e.getPoint());
                }
        }
        
        /** Implementation of the mouseReleased() method in MouseAdapter.
         * Called when the user releases a mouse button.
         * In copy and paste mode, a release of the right mouse button pastes the selection onto the cell.
         * @param MouseEvent e Information about the Mouseevent.
         */
        @Override
	public void mouseReleased(MouseEvent e){
            Point cell = this.myGui.getMyLagerGrid().calcCell(e.getX(), e.getY());
            if(cell.x >= 0 && cell.x < xFields && cell.y >= 0 && cell.y < yFields){
                    // MouseEvent numbers the right button as 3. Only a right-button release inside
                    // the grid pastes, and the released cell becomes the top-left target of the
                    // paste.
                    if("CopyAndPaste".equals(this.myGui.getMyLagerGrid().getOption()) && e.getButton() == 3)
                            this.copyRect(cell);
            }
            // Restores the normal cursor after a view drag in no-option mode.
            if("None".equals(this.myGui.getMyLagerGrid().getOption())){
                this.myGui.getMyFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        
        /** Implementation of the mouseWheelMoved() method in MouseAdapter.
         * Called when the user scrolls with the mouse wheel.
         * @param MouseWheelEvent e Information about the MouseWheelEvent.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // The wheel rotation is negative when the wheel is rolled away from the user and
            // positive when rolled toward the user. The GUI zooms by that sign and also receives
            // the grid size.
            int dir = e.getWheelRotation();
            this.myGui.zoom(dir, xFields, yFields);
        }
        
        /** Implementation of the mouseDragged() method in MouseAdapter.
         * Called when the user moves the mouse while a mouseButton is pressed.
         * Paints on the grid, extends the copy selection in copy and paste mode, or scrolls the view if no option is selected.
         * @param MouseEvent e Information about the Mouseevent.
         */
        @Override
	public void mouseDragged(MouseEvent e){
            // Each drag step inside the grid calls update on the cell under the pointer, so
            // painting follows the mouse. The Lager's option decides whether the call changes
            // anything.
            Point cell = this.myGui.getMyLagerGrid().calcCell(e.getX(), e.getY());
            if(cell.x >= 0 && cell.x < xFields && cell.y >= 0 && cell.y < yFields) 
                this.update(cell);

            // The hover highlight is redrawn on every drag event, whatever the option.
            this.myGui.getMyLagerGrid().paintSelection(e.getX(), e.getY());
            // In copy mode the current cell is appended to the selection points even when it lies
            // outside the grid. The panel is then repainted to show the growing selection.
            if("CopyAndPaste".equals(this.myGui.getMyLagerGrid().getOption())){
                this.myGui.getMyLagerGrid().getCopyPastePanel().getPoints().add(new Point(cell.x, cell.y));
                this.myGui.getMyLagerGrid().getCopyPastePanel().repaint();
            }
            // View drag: the visible rectangle moves by the offset from the press point. If the
            // press was at x 200 and the pointer is now at x 150, view.x grows by 50, so the
            // content follows the mouse to the left.
            if("None".equals(this.myGui.getMyLagerGrid().getOption()) && dragOrigin != null){
                JViewport viewPort = this.myGui.getScrollPane().getViewport();
                Rectangle view = viewPort.getViewRect();
                view.x += dragOrigin.x - e.getX();
                view.y += dragOrigin.y - e.getY();
                this.myGui.getMyLagerGrid().getGridPanel().scrollRectToVisible(view);
            }
        }

        /** Implementation of the mouseMoved() method in MouseAdapter.
         * Called when the user just moves the mouse.
         * Especially used to paint the JLabel/cell of the grid where the mouse is hovering.
         * @param MouseEvent e Information about the Mouseevent.
         */
        @Override
	public void mouseMoved(MouseEvent e){
            // The hover label is drawn only while the pointer is over the lager grid itself.
            // Events from any other component hide it.
            if(e.getSource().equals(this.myGui.getMyLagerGrid()))
                this.myGui.getMyLagerGrid().paintSelection(e.getX(), e.getY());
            else
                this.myGui.getMyLagerGrid().getMouseLabel().setVisible(false);
            
            // Once copy mode is left, any leftover selection is cleared: the points, both corner
            // cells and the drawing. The next copy session therefore starts empty.
            if(!"CopyAndPaste".equals(this.myGui.getMyLagerGrid().getOption()) && !this.myGui.getMyLagerGrid().getCopyPastePanel().getPoints().isEmpty()){
                this.myGui.getMyLagerGrid().getCopyPastePanel().getPoints().clear();
                this.myGui.getMyLagerGrid().getCopyPastePanel().setFromcell(null);
                this.myGui.getMyLagerGrid().getCopyPastePanel().setTocell(null);
                this.myGui.getMyLagerGrid().getCopyPastePanel().repaint();
            }
        }
        
        /** The update method.
         * Calls the myLager.updateLager method to find out,
         * if a rectangle gets drawn or erased from Point cell and in which direction and how far the rectangle goes,
         * and then for each of those Points and their neighbours changes the display on GUI, depending on the new fieldType.
         * If the start changed, the cells around the old start are redrawn as well.
         * 
         * @param cell The Point that we're currently "on", from which a rectangle gets drawn or erased.
         */
        private void update(Point cell){
            // A null cell leaves both the model and the view unchanged.
            if(cell != null){
                // The old start is captured before updateLager runs, so that a moved start can be
                // detected afterwards and its old surroundings redrawn.
                Point start = this.myLager.getStart();
                String fields = this.myLager.updateLager(cell.x, cell.y);

                        // The string returned by updateLager holds a three-letter kind followed by
                        // a count. For example, col4 gives kind col and fieldnr 4. If the text
                        // after the first three characters is not a number, parseInt throws here.
                        int fieldnr = Integer.parseInt(fields.substring(3));
                        fields = fields.substring(0, 3);
                        // col and one walk right along the row, from cell.x to cell.x + fieldnr -
                        // 1 at the same y. row walks down the column. Any other kind redraws
                        // nothing. For col3 at (5, 2), cells (5, 2), (6, 2) and (7, 2) are
                        // redrawn.
                        if("col".equals(fields) || "one".equals(fields)){
                                for(int i = 0; i < fieldnr; i++){
                                        int value;
                                        // Paths are keyed by xFields * y + x, and a missing entry
                                        // is drawn as field type 0. With 100 columns, cell (6, 2)
                                        // has key 206.
                                        if(this.myLager.getPaths().get(this.xFields * cell.y + (cell.x + i)) != null)
                                                value = this.myLager.getPaths().get(this.xFields * cell.y + (cell.x + i)).fieldType();
                                        else
                                                value = 0;
                                        this.myGui.getMyLagerGrid().updateGrid(cell.x + i, cell.y, value);

                                        // The cells above and below each changed cell are redrawn
                                        // as well. The checks keep y inside the grid height the
                                        // view reports.
                                        if(cell.y > 0){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y - 1) + (cell.x + i)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y - 1) + (cell.x + i)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x + i, cell.y - 1, value);
                                        }
                                        if(cell.y < this.myGui.getMyLagerGrid().getyFields() - 1){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y + 1) + (cell.x + i)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y + 1) + (cell.x + i)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x + i, cell.y + 1, value);
                                        }
                                        // These two checks do not depend on i. On every pass they
                                        // redraw the same two cells: the one left of the run and
                                        // the one just past its end.
                                        if(cell.x > 0){
                                                if(this.myLager.getPaths().get(this.xFields * cell.y + (cell.x - 1)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * cell.y + (cell.x - 1)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x - 1, cell.y, value);
                                        }
                                        // For col3 at x 5, the cell just past the run is at x 8.
                                        // It is drawn only while 8 is below xFields.
                                        if(cell.x + fieldnr < this.xFields){
                                                if(this.myLager.getPaths().get(this.xFields * cell.y + (cell.x + fieldnr)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * cell.y + (cell.x + fieldnr)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x + fieldnr, cell.y, value);
                                        }
                                }
                        }
                        else if("row".equals(fields)){
                                // A row run goes down from cell.y to cell.y + fieldnr - 1 in one
                                // column. For each cell it redraws the left and right neighbours,
                                // plus the cell above the run and the cell just below its end.
                                for(int i = 0; i < fieldnr; i++){
                                        int value;
                                        if(this.myLager.getPaths().get(this.xFields * (cell.y + i) + cell.x) != null)
                                                value = this.myLager.getPaths().get(this.xFields * (cell.y + i) + cell.x).fieldType();
                                        else
                                                value = 0;
                                        this.myGui.getMyLagerGrid().updateGrid(cell.x, cell.y + i, value);

                                        if(cell.x > 0){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y + i) + (cell.x - 1)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y + i) + (cell.x - 1)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x - 1, cell.y + i, value);
                                        }
                                        if(cell.x < this.xFields - 1){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y + i) + (cell.x + 1)) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y + i) + (cell.x + 1)).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x + 1, cell.y + i, value);
                                        }
                                        if(cell.y > 0){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y - 1) + cell.x) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y - 1) + cell.x).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x, cell.y - 1, value);
                                        }
                                        // For row2 at y 98 on a grid 100 rows high, the cell below
                                        // the run is at y 100 and is skipped.
                                        if(cell.y + fieldnr < this.myGui.getMyLagerGrid().getyFields()){
                                                if(this.myLager.getPaths().get(this.xFields * (cell.y + fieldnr) + cell.x) != null)
                                                        value = this.myLager.getPaths().get(this.xFields * (cell.y + fieldnr) + cell.x).fieldType();
                                                else
                                                        value = 0;
                                                this.myGui.getMyLagerGrid().updateGrid(cell.x, cell.y + fieldnr, value);
                                        }
                                }
                        }

                        // This comparison is by object identity, so it fires whenever getStart
                        // returns a different Point object than before. The old start cell and its
                        // four neighbours are then redrawn from the path map. An old start whose x
                        // is -1 is skipped.
                        if(start != this.myLager.getStart()){
                            if(start.x != -1){
                                int value;
                                if(this.myLager.getPaths().get(this.xFields * start.y + start.x) != null)
                                    value = this.myLager.getPaths().get(this.xFields * start.y + start.x).fieldType();
                                else
                                    value = 0;
                                this.myGui.getMyLagerGrid().updateGrid(start.x, start.y, value);

                                if(start.y > 0){
                                    if(this.myLager.getPaths().get(this.xFields * (start.y - 1) + start.x) != null)
                                        value = this.myLager.getPaths().get(this.xFields * (start.y - 1) + start.x).fieldType();
                                    else
                                        value = 0;
                                    this.myGui.getMyLagerGrid().updateGrid(start.x, start.y - 1, value);
                                }
                                if(start.y < this.myGui.getMyLagerGrid().getyFields() - 1){
                                    if(this.myLager.getPaths().get(this.xFields * (start.y + 1) + start.x) != null)
                                        value = this.myLager.getPaths().get(this.xFields * (start.y + 1) + start.x).fieldType();
                                    else
                                        value = 0;
                                    this.myGui.getMyLagerGrid().updateGrid(start.x, start.y + 1, value);
                                }
                                if(start.x > 0){
                                    if(this.myLager.getPaths().get(this.xFields * start.y + (start.x - 1)) != null)
                                        value = this.myLager.getPaths().get(this.xFields * start.y + (start.x - 1)).fieldType();
                                    else
                                        value = 0;
                                    this.myGui.getMyLagerGrid().updateGrid(start.x - 1, start.y, value);
                                }
                                if(start.x < this.xFields - 1){
                                    if(this.myLager.getPaths().get(this.xFields * start.y + (start.x + 1)) != null)
                                        value = this.myLager.getPaths().get(this.xFields * start.y + (start.x + 1)).fieldType();
                                    else
                                        value = 0;
                                    this.myGui.getMyLagerGrid().updateGrid(start.x + 1, start.y, value);
                                }
                            }
                        }
                }
        }
        
        /** The editpath method.
         * Creates a ShelfPanel with the information on the neigbors for the Point cell and allows the user to create and remove shelfs from there,
         * as well as setting the xWeight, yWeight and shelf height from there.
         * The information gathered in the ShelfPanel is then used to update the corresponding Path.
         * 
         * @param cell The Point that the user selected to edit the path of.
         */
        private void editPath(Point cell){
            // Cells without a path have nothing to edit.
            if(this.myLager.getPaths().get(this.xFields * cell.y + cell.x) != null){
                int neighbors = this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getNeighbors().size();
                // Only a path with zero to three neighbours opens the editor. A path with four or
                // more neighbours falls to the empty default case, and nothing opens.
                switch(neighbors){
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        {
                        ShelfPanel shelfp = new ShelfPanel(this.myGui.getMyFrame().getSize());
                        ArrayList<String> shelfsOn = new ArrayList<>(Arrays.asList("top", "bottom", "left", "right"));
                            // Each side's shelf list is copied twice, once as the editable list
                            // and once as the Old list. The panel therefore works on copies, and
                            // the path's own lists stay untouched until OK is confirmed below.
                            shelfp.setTopShelfs(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getTopShelfs()));
                            shelfp.setTopShelfsOld(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getTopShelfs()));
                            shelfp.setBotShelfs(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getBotShelfs()));
                            shelfp.setBotShelfsOld(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getBotShelfs()));
                            shelfp.setLeftShelfs(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getLeftShelfs()));
                            shelfp.setLeftShelfsOld(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getLeftShelfs()));
                            shelfp.setRightShelfs(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getRightShelfs()));
                            shelfp.setRightShelfsOld(new ArrayList<>(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getRightShelfs()));
                            // Sides that lead to a neighbouring path cannot hold shelfs
                            for(Path neighbor: this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getNeighbors()){
                                // A neighbour in the same column lies above when its row is
                                // smaller and below otherwise. A neighbour in another column lies
                                // left or right by its column. For cell (3, 2), a neighbour at (3,
                                // 1) removes top and one at (4, 2) removes right.
                                if(neighbor.getColumn() == cell.x){
                                        if(neighbor.getRow() < cell.y)
                                                shelfsOn.remove("top");
                                        else
                                                shelfsOn.remove("bottom");
                                }else if(neighbor.getColumn() < cell.x)
                                                shelfsOn.remove("left");
                                        else
                                                shelfsOn.remove("right");
                            }
                        // The current weights fill the text fields, and the z weight is shown in
                        // the shelf height field.
                        shelfp.getxWeight().setText(String.valueOf(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getXweight()));
                        shelfp.getyWeight().setText(String.valueOf(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getYweight()));
                        shelfp.getShelfHeight().setText(String.valueOf(this.myLager.getPaths().get(this.xFields * cell.y + cell.x).getZweight()));

                        // initFirst receives only the sides that do not lead to a neighbouring
                        // path.
                        shelfp.initFirst(shelfsOn);

                        int answer = JOptionPane.showConfirmDialog(this.myGui.getMyFrame(),shelfp,"",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
                        if(answer == JOptionPane.OK_OPTION) {
                            // These are fallbacks in case reading fails. On success the shelf
                            // lists are the panel's own lists, not copies.
                            ArrayList<Rec> topShelfs = new ArrayList<>();
                            ArrayList<Rec> botShelfs = new ArrayList<>();
                            ArrayList<Rec> leftShelfs = new ArrayList<>();
                            ArrayList<Rec> rightShelfs = new ArrayList<>();
                            String xweight = "", yweight = "";
                            double xweightd = 0, yweightd = 0, zweightd = 0;
                            try{
                                topShelfs = shelfp.getTopShelfs();
                                botShelfs = shelfp.getBotShelfs();
                                leftShelfs = shelfp.getLeftShelfs();
                                rightShelfs = shelfp.getRightShelfs();

                                // The raw x and y text is kept for the cell label below, as well
                                // as being parsed.
                                xweight = shelfp.getxWeight().getText();
                                xweightd = Double.parseDouble(xweight);
                                yweight = shelfp.getyWeight().getText();
                                yweightd = Double.parseDouble(yweight);
                                zweightd = Double.parseDouble(shelfp.getShelfHeight().getText());
                            }
                            catch(NumberFormatException ex) {
                                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                // A parse failure in any of the three fields sets the x weight to
                                // -1. This forces the Invalid Input branch and leaves the path as
                                // it was.
                                xweightd = -1;
                            }
                            // Only the x and y weights are checked for being non-negative. When
                            // the check fails, nothing from the panel is stored, shelfs included.
                            if(!(xweightd >= 0 && yweightd >= 0)) {
                                JOptionPane.showMessageDialog(null, "Invalid Input");
                            }
                            else {
                                // On success, all four shelf lists and all three weights are
                                // written to the path.
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setTopShelfs(topShelfs);
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setBotShelfs(botShelfs);
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setLeftShelfs(leftShelfs);
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setRightShelfs(rightShelfs);

                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setXweight(xweightd);
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setYweight(yweightd);
                                this.myLager.getPaths().get(this.xFields * cell.y + cell.x).setZweight(zweightd);
                                
                                // For the default weights of 1.0 by 1.0 the grid cell shows
                                // nothing. Otherwise it shows the raw text as typed, joined by an
                                // asterisk, so entries of 2 and 3.5 show as 2*3.5. Only that
                                // cell's area is repainted.
                                Rec rec = this.myGui.getMyLagerGrid().getGrid()[cell.x][cell.y];
                                if(xweightd == 1.0 && yweightd == 1.0){
                                    rec.setText("");
                                    this.myGui.getMyLagerGrid().getGridPanel().repaint(rec.getxPos(), rec.getyPos(), rec.getWidth(), rec.getHeight());
                                }else{
                                    rec.setText(xweight + "*" + yweight);
                                    this.myGui.getMyLagerGrid().getGridPanel().repaint(rec.getxPos(), rec.getyPos(), rec.getWidth(), rec.getHeight());
                                }
                            }
                        }
                        break;
                        }
                        default:

                }
            }
        }
        
        /** The copyrect method.
         * When the user has previously dragged a rectangular region of Points and then right-clicked, this method gets called.
         * It shrinks the selection so that the pasted region fits into the grid,
         * calls myLager.copyCells to copy the region's paths and then redraws each field that may have changed,
         * including the weights shown on the copied paths.
         * 
         * @param fromcopy The Point that the user right-clicked on to choose the "From" Point from which the Points should be copied onto
         */
        private void copyRect(Point fromcopy){
            // The copy panel sets the selection corners while dragging. If either corner is
            // missing, there is nothing to paste.
            Point cell1 = this.myGui.getMyLagerGrid().getCopyPastePanel().getFromcell();
            Point cell2 = this.myGui.getMyLagerGrid().getCopyPastePanel().getTocell();
            if(cell1 != null && cell2 != null){
                // The corners are normalised so that fromcell is the top-left and tocell the
                // bottom-right, whichever direction the user dragged.
                Point fromcell = new Point(Integer.min(cell1.x, cell2.x), Integer.min(cell1.y, cell2.y));
                Point tocell = new Point(Integer.max(cell1.x, cell2.x), Integer.max(cell1.y, cell2.y));
                // The selection is cut so that the pasted block ends at the grid's last column and
                // row. With 100 columns, pasting a selection from x 10 to 20 at x 95 allows 100 -
                // 1 - 95 = 4 extra columns. tocell.x therefore becomes 14, and columns 95 to 99
                // receive columns 10 to 14.
                if(tocell.x - fromcell.x > this.xFields - 1 - fromcopy.x){
                    tocell.x = fromcell.x + this.xFields - 1 - fromcopy.x;
                }
                if(tocell.y - fromcell.y > this.yFields - 1 - fromcopy.y){
                    tocell.y = fromcell.y + this.yFields - 1 - fromcopy.y;
                }
                // tocopy is the bottom-right cell of the target block and is used only for the
                // redraw bounds.
                Point tocopy = new Point(fromcopy.x + (tocell.x - fromcell.x), fromcopy.y + (tocell.y - fromcell.y));
                this.myLager.copyCells(fromcell, tocell, fromcopy);

                // The redraw covers the pasted block plus a border one cell wide on each side,
                // skipping positions outside the grid. Each cell takes its type from the path map,
                // or 0 if it has no path.
                for(int i = fromcopy.x - 1; i <= tocopy.x + 1; i++){
                    for(int j = fromcopy.y - 1; j <= tocopy.y + 1; j++){
                        int value;
                        if(i >= 0 && i < this.xFields && j >= 0 && j < this.yFields){
                            if(this.myLager.getPaths().get(this.xFields * j + i) != null){
                                value = this.myLager.getPaths().get(this.xFields * j + i).fieldType();

                                // Copied paths with non-default weights get their x*y label. Cells
                                // with default weights keep whatever text they already had.
                                if(this.myLager.getPaths().get(Integer.valueOf(this.xFields * j + i)).getXweight() != 1.0 ||
                                    this.myLager.getPaths().get(Integer.valueOf(this.xFields * j + i)).getYweight() != 1.0){
                                    double xweight = this.myLager.getPaths().get(this.xFields * j + i).getXweight();
                                    double yweight = this.myLager.getPaths().get(this.xFields * j + i).getYweight();
                                    this.myGui.getMyLagerGrid().getGrid()[i][j].setText(xweight + "*" + yweight);
                                }
                            }else{
                                value = 0;
                            }
                            this.myGui.getMyLagerGrid().updateGrid(i, j, value);
                        }
                    }
                }
            }            
        }
        
        /** The calcRoute method.
         * Calculates the route through all targets and draws it on the grid in a separate thread,
         * unless a previous drawing thread is still running.
         */
        private void calcRoute(){
            // The route is solved on the calling thread first; only the drawing moves to the
            // background thread.
            this.myPathFinder.tsp(this.myLager);
            // If an earlier drawing thread is still running, the new route is solved but not
            // drawn.
            if(this.routethread == null || !this.routethread.isAlive()){
                this.routethread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                                Point cell1 = null;
                                Point cell2 = null;
                                // Each pair of consecutive route entries is drawn as straight
                                // runs. The x loops draw along cell1's row and the y loops along
                                // cell1's column, each stopping one cell short of cell2, where the
                                // next pair begins. From (2, 5) to (6, 5), cells x 2, 3, 4 and 5
                                // on row 5 are drawn with segment index i.
                                if(myPathFinder.getCompleteroute() != null && !myPathFinder.getCompleteroute().isEmpty()){
                                    for(int i = 0; i < myPathFinder.getCompleteroute().size() - 1; i ++){
                                        cell1 = new Point(myPathFinder.getCompleteroute().get(i).getColumn(), myPathFinder.getCompleteroute().get(i).getRow());
                                        cell2 = new Point(myPathFinder.getCompleteroute().get(i + 1).getColumn(), myPathFinder.getCompleteroute().get(i + 1).getRow());
                                        for(int j = cell1.x; j < cell2.x; j += 1)
                                            myGui.getMyLagerGrid().drawRoute(j, cell1.y, i);
                                        for(int j = cell1.x; j > cell2.x; j -= 1)
                                            myGui.getMyLagerGrid().drawRoute(j, cell1.y, i);
                                        for(int j = cell1.y; j < cell2.y; j += 1)
                                            myGui.getMyLagerGrid().drawRoute(cell1.x, j, i);
                                        for(int j = cell1.y; j > cell2.y; j -= 1)
                                            myGui.getMyLagerGrid().drawRoute(cell1.x, j, i);
                                    }
                                    // The last route cell is not reached by any loop, so it is
                                    // drawn here with the final index. For a route with a single
                                    // entry cell2 stays null, and nothing is drawn.
                                    if(cell2 != null)
                                        myGui.getMyLagerGrid().drawRoute(cell2.x, cell2.y, myPathFinder.getCompleteroute().size() - 1);
                                    // After drawing, the grid's last rectangle and last colour are
                                    // cleared. Each target cell is then repainted with its own
                                    // field type after the route strokes.
                                    myGui.getMyLagerGrid().setLastRectangle(null);
                                    myGui.getMyLagerGrid().setLastColor(null);
                                    for(Path target: myPathFinder.getTargets())
                                        myGui.getMyLagerGrid().updateGrid(target.getColumn(), target.getRow(), target.fieldType());
                                }
                        }
                });
                routethread.start();
            }
        }

        /** Returns the current lager. */
        public Lager getMyLager() {
            return myLager;
        }
        /** Sets the current lager. */
        public void setMyLager(Lager myLager) {
            // Replaces only the model; the grid size fields and the view are left as they are.
            this.myLager = myLager;
        }

        /** Saves the grid size, field types, weights, shelfs and edges of the current lager to a file chosen by the user. */
        private void save() {
            // Filters are cleared and a default file name is proposed. Nothing is written unless
            // the dialog is approved.
            this.myGui.getMyFileChooser().resetChoosableFileFilters();
            this.myGui.getMyFileChooser().setSelectedFile(new File("Lagerplan.lp"));
            int answer = this.myGui.getMyFileChooser().showSaveDialog(this.myGui.getMyFrame());
            if(answer == JFileChooser.APPROVE_OPTION) {
                // Four maps are built, all keyed by xFields * row + column: field values,
                // non-default weights, shelf bounds and edges.
                HashMap<Integer,Integer> lager = new HashMap<>();
                HashMap<Integer,Double[]> weights = new HashMap<>();
                HashMap<Integer,ArrayList<int[]>[]> shelfs = new HashMap<>();
                HashMap<Integer,ArrayList<double[]>> edges = new HashMap<>();
                
                try {
                    FileOutputStream fos = new FileOutputStream(this.myGui.getMyFileChooser().getSelectedFile().getPath());
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    for(Path path : myLager.getPaths().values()) {
                        // Every path stores its field value from the Lager's array, which is
                        // indexed as [column][row].
                        lager.put(this.xFields * path.getRow() + path.getColumn(), myLager.getLager()[path.getColumn()][path.getRow()]);
                        // Weights are stored only when x, y or z differs from 1.0, as an array in
                        // x, y, z order. On load, only cells with an entry get a weight label.
                        if(path.getXweight() != 1.0 || path.getYweight() != 1.0 || path.getZweight() != 1.0) {
                            Double[] weight = {path.getXweight(),path.getYweight(),path.getZweight()};
                            weights.put(this.xFields * path.getRow() + path.getColumn(), weight);
                        }
                        // Shelf bounds go into an array of four slots in the order top, bottom,
                        // left, right, each shelf stored as xPos, yPos, width, height. The array
                        // is stored only if some side has a shelf, and then all four slots hold a
                        // list, including empty ones.
                        ArrayList<int[]>[] shelflistarray = (ArrayList<int[]>[]) new ArrayList[4];
                        boolean hasShelf = false;
                        ArrayList<int[]> shelflist = new ArrayList<>();
                        if(!path.getTopShelfs().isEmpty()) {
                            for(Rec shlf : path.getTopShelfs()) {
                                int[] bounds = {shlf.getxPos(),shlf.getyPos(),shlf.getWidth(),shlf.getHeight()};
                                shelflist.add(bounds);
                            }
                            hasShelf = true;
                        }
                        shelflistarray[0] = shelflist;
                        shelflist = new ArrayList<>();
                        if(!path.getBotShelfs().isEmpty()) {
                            for(Rec shlf : path.getBotShelfs()) {
                                int[] bounds = {shlf.getxPos(),shlf.getyPos(),shlf.getWidth(),shlf.getHeight()};
                                shelflist.add(bounds);
                            }
                            hasShelf = true;
                        }
                        shelflistarray[1] = shelflist;
                        shelflist = new ArrayList<>();
                        if(!path.getLeftShelfs().isEmpty()) {
                            for(Rec shlf : path.getLeftShelfs()) {
                                int[] bounds = {shlf.getxPos(),shlf.getyPos(),shlf.getWidth(),shlf.getHeight()};
                                shelflist.add(bounds);
                            }
                            hasShelf = true;
                        }
                        shelflistarray[2] = shelflist;
                        shelflist = new ArrayList<>();
                        if(!path.getRightShelfs().isEmpty()) {
                            for(Rec shlf : path.getRightShelfs()) {
                                int[] bounds = {shlf.getxPos(),shlf.getyPos(),shlf.getWidth(),shlf.getHeight()};
                                shelflist.add(bounds);
                            }
                            hasShelf = true;
                        }
                        shelflistarray[3] = shelflist;
                        if(hasShelf)
                            shelfs.put(this.xFields * path.getRow() + path.getColumn(), shelflistarray);
                        // Edges are saved as the other node's column and row plus the weight, all
                        // as doubles. Paths without edges get no entry.
                        ArrayList<double[]> edgelist = new ArrayList<>();
                        if(!path.getEdges().isEmpty()){
                            for(Edge edge : path.getEdges()) {
                                double[] edgedata = {edge.getOtherNode(path).getColumn(), edge.getOtherNode(path).getRow(), edge.getWeight()};
                                edgelist.add(edgedata);
                            }
                            edges.put(this.xFields * path.getRow() + path.getColumn(), edgelist);
                        }
                    }
                    // The order of writing is the file format: width, height, then the four maps
                    // in this order. load reads them back in exactly this sequence.
                    oos.writeInt(this.xFields);
                    oos.writeInt(this.yFields);
                    oos.writeObject(lager);
                    oos.writeObject(weights);
                    oos.writeObject(shelfs);
                    oos.writeObject(edges);
                    oos.close();
                    fos.close();
                }
                catch(IOException ex) {
                    // An I/O failure is shown in a dialog and logged, and the plan in memory is
                    // unchanged.
                    JOptionPane.showMessageDialog(this.myGui.getMyFrame(), "Could not save file", "Error", JOptionPane.ERROR_MESSAGE);
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
        /** Prints the current lager in a text format to the console. */
        private void save2(){
            // Builds one long line: first the size, then for each path a P block holding column,
            // row and field value, followed by optional W, S and E blocks. load2 parses this
            // layout back.
            String s = this.xFields + " " + this.yFields;
            for(Path path : myLager.getPaths().values()) {
                s = s.concat("P:" + path.getColumn() + " " + path.getRow() + " " + myLager.getLager()[path.getColumn()][path.getRow()] + ":P");
                if(path.getXweight() != 1.0 || path.getYweight() != 1.0 || path.getZweight() != 1.0) {
                    s = s.concat("W:" + path.getXweight() + " " + path.getYweight() + " " + path.getZweight() + ":W");
                }
                if(!path.getTopShelfs().isEmpty()) {
                    for(Rec shlf : path.getTopShelfs()) {
                        // Each shelf block ends with a three-letter side tag (top, bot, lft or
                        // rgt) after the bounds, and load2 uses this tag to pick the slot.
                        s = s.concat("S:" + shlf.getxPos() + " " + shlf.getyPos() + " " + shlf.getWidth() + " " + shlf.getHeight() + " top:S");
                    }
                }
                if(!path.getBotShelfs().isEmpty()) {
                    for(Rec shlf : path.getBotShelfs()) {
                        s = s.concat("S:" + shlf.getxPos() + " " + shlf.getyPos() + " " + shlf.getWidth() + " " + shlf.getHeight() + " bot:S");
                    }
                }
                if(!path.getLeftShelfs().isEmpty()) {
                    for(Rec shlf : path.getLeftShelfs()) {
                        s = s.concat("S:" + shlf.getxPos() + " " + shlf.getyPos() + " " + shlf.getWidth() + " " + shlf.getHeight() + " lft:S");
                    }
                }
                if(!path.getRightShelfs().isEmpty()) {
                    for(Rec shlf : path.getRightShelfs()) {
                        s = s.concat("S:" + shlf.getxPos() + " " + shlf.getyPos() + " " + shlf.getWidth() + " " + shlf.getHeight() + " rgt:S");
                    }
                }
                if(!path.getEdges().isEmpty()){
                    for(Edge edge : path.getEdges()) {
                        s = s.concat("E:" + edge.getOtherNode(path).getColumn() + " " + edge.getOtherNode(path).getRow() + " " + edge.getWeight() + ":E");
                    }
                }
            }
            // The finished text goes to standard output, not to a file.
            if(s.length() != 0)
                System.out.println(s);
        }
        
        /** Loads a lager from a file chosen by the user and redraws the grid. */
        private void load() {
            // Only .lp files are offered, matching the default name that save proposes.
            FileFilter filter = new FileNameExtensionFilter("Lagerplan File [.lp]", "lp");
            this.myGui.getMyFileChooser().resetChoosableFileFilters();
            this.myGui.getMyFileChooser().setFileFilter(filter);
            int answer = this.myGui.getMyFileChooser().showOpenDialog(this.myGui.getMyFrame());
            if(answer == JFileChooser.APPROVE_OPTION) {
                HashMap<Integer,Integer> lagermap = null;
                HashMap<Integer,Double[]> weights = null;
                HashMap<Integer,ArrayList<int[]>[]> shelfs = null;
                HashMap<Integer,ArrayList<double[]>> edges = null;
                try {
                    FileInputStream fis = new FileInputStream(this.myGui.getMyFileChooser().getSelectedFile().getPath());
                    // The stream resolves only the listed JDK types, which are the maps, lists,
                    // boxed numbers and arrays that save writes. Any other class name in the file
                    // throws InvalidClassException, which the IOException handler reports.
                    ObjectInputStream ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if(!Arrays.asList("java.util.HashMap", "java.util.ArrayList", "[Ljava.util.ArrayList;", "java.lang.Integer",
                                    "java.lang.Number", "java.lang.Double", "[Ljava.lang.Double;", "[I", "[D").contains(desc.getName()))
                                throw new InvalidClassException(desc.getName(), "Unexpected class in plan file");
                            return super.resolveClass(desc);
                        }
                    };
                    // Values are read in the order save wrote them. The unchecked casts depend on
                    // the file having that layout, and a different top-level type ends in the
                    // ClassCastException handler.
                    xFields = ois.readInt();
                    yFields = ois.readInt();
                    lagermap = (HashMap<Integer, Integer>) ois.readObject();
                    weights = (HashMap<Integer, Double[]>) ois.readObject();
                    shelfs = (HashMap<Integer, ArrayList<int[]>[]>) ois.readObject();
                    edges = (HashMap<Integer, ArrayList<double[]>>) ois.readObject();
                    ois.close();
                    fis.close();
                    // The map is unpacked into a full array, and cells without a key stay 0. For a
                    // grid 100 wide, key 203 fills lager[3][2].
                    int[][] lager = new int[xFields][yFields];
                    for(int i = 0; i < xFields; i++) {
                        for(int j = 0; j < yFields; j++) {
                            if(lagermap.get(this.xFields * j + i) != null)
                                lager[i][j] = lagermap.get(this.xFields * j + i);
                        }
                    }
                    // A new Lager replaces the old one. The size is then read back from it, so the
                    // key arithmetic below uses the Lager's own dimensions.
                    myLager = new Lager(xFields,yFields,lager);
                    xFields = myLager.getxFields();
                    yFields = myLager.getyFields();
                    // initPaths receives the weight, shelf and edge maps, and the view is rebuilt
                    // at the loaded size before cells are drawn into it.
                    myLager.initPaths(xFields, yFields, weights, shelfs, edges);
                    this.myGui.load(xFields,yFields,this);
                    // Paths with stored weights get their x*y label, and then every path cell is
                    // drawn with its field type.
                    for(Path path : this.myLager.getPaths().values()){
                        if(weights.get(this.xFields * path.getRow() + path.getColumn()) != null){
                            double xweight = weights.get(this.xFields * path.getRow() + path.getColumn())[0];
                            double yweight = weights.get(this.xFields * path.getRow() + path.getColumn())[1];
                            this.myGui.getMyLagerGrid().getGrid()[path.getColumn()][path.getRow()].setText(xweight + "*" + yweight);
                        }
                        this.myGui.getMyLagerGrid().updateGrid(path.getColumn(), path.getRow(), path.fieldType());
                    }
                }
                catch(ClassNotFoundException ex) {
                    // Each of the three failure kinds shows the same dialog and is logged. Because
                    // the plan is replaced only after all reads succeed, a failed read leaves the
                    // previous Lager in place.
                    JOptionPane.showMessageDialog(this.myGui.getMyFrame(), "Could not load file", "Error", JOptionPane.ERROR_MESSAGE);
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch(ClassCastException ex) {
                    JOptionPane.showMessageDialog(this.myGui.getMyFrame(), "Could not load file", "Error", JOptionPane.ERROR_MESSAGE);
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
                catch(IOException ex) {
                    JOptionPane.showMessageDialog(this.myGui.getMyFrame(), "Could not load file", "Error", JOptionPane.ERROR_MESSAGE);
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        
        /** Loads a lager from the text format written by save2 and redraws the grid. */
        private void load2(String strlager) {
            String s = "100 100P:4 3 6:PP:5 3 3:PW:1.0 2.0 1.0:WE:1 3 5.5:EE:5 1 2.5:EP:1 1 3:PW:2.0 3.0 1.0:WS:0 0 100 100 top:SS:100 0 100 100 top:SS:0 0 50 50 lft:SE:5 1 4.5:EE:1 3 5.0:EP:2 1 6:PP:3 1 6:PP:4 1 6:PP:5 1 3:PE:5 3 2.5:EE:1 1 4.5:EP:1 2 6:PP:5 2 6:PP:1 3 3:PW:4.0 5.0 1.0:WE:5 3 5.5:EE:1 1 5.0:EP:2 3 6:PP:3 3 6:P";
            s = strlager;
            int start, end;
            // Everything before the first P: is the size pair. The rest is split on P: into one
            // piece per path, and each piece still carries its :P end marker and its W, S and E
            // blocks.
            String xy = s.substring(0, s.indexOf("P:"));
            s = s.substring(s.indexOf("P:") + 2);
            String p[] = s.split("P:");
            String pw[] = new String[p.length];
            ArrayList<String>[] ps = new ArrayList[p.length];
            ArrayList<String>[] pe = new ArrayList[p.length];
            int i = 0;
            for(String str: p){
                // indexOf returns -1 when a marker is missing, so start becomes 1. That value is
                // the not-found test here and in the shelf and edge loops, and a piece without a W
                // block leaves pw null.
                start = str.indexOf("W:") + 2;
                end = str.indexOf(":W");
                if(start != 1)
                    pw[i] = str.substring(start, end);
                i++;
            }
            i = 0;
            for(String str: p){
                start = str.indexOf("S:") + 2;
                end = str.indexOf(":S");
                ps[i] = new ArrayList<>();
                // Each S block's text between S: and :S is collected, searching on from the last
                // start until no further block is found.
                while(start != 1){
                    ps[i].add(str.substring(start, end));
                    start = str.indexOf("S:", start) + 2;
                    end = str.indexOf(":S", start);
                }
                i++;
            }
            i = 0;
            for(String str: p){
                // Edge blocks are gathered the same way, as the text between E: and :E.
                start = str.indexOf("E:") + 2;
                end = str.indexOf(":E");
                pe[i] = new ArrayList<>();
                while(start != 1){
                    pe[i].add(str.substring(start, end));
                    start = str.indexOf("E:", start) + 2;
                    end = str.indexOf(":E", start);
                }
                i++;
            }
            i = 0;
            for(String str: p){
                // Each piece is cut at its :P, leaving column, row and field value separated by
                // spaces.
                end = str.indexOf(":P");
                p[i] = str.substring(0, end);
                i++;
            }
            HashMap<Integer,Double[]> weights = new HashMap<>();
            HashMap<Integer,ArrayList<int[]>[]> shelfs = new HashMap<>();
            HashMap<Integer,ArrayList<double[]>> edges = new HashMap<>();
            // Width and height are parsed from the size prefix before any key is computed, since
            // keys use xFields as the row stride.
            String[] strings = xy.split(" ");
            xFields = Integer.parseInt(strings[0]);
            yFields = Integer.parseInt(strings[1]);
            int[][] lager = new int[xFields][yFields];
            i = 0;
            for(String str: p){
                strings = str.split(" ");
                int x = Integer.parseInt(strings[0]);
                int y = Integer.parseInt(strings[1]);
                int v = Integer.parseInt(strings[2]);
                lager[x][y] = v;
                if(pw[i] != null){
                    strings = pw[i].split(" ");
                    double xweight = Double.parseDouble(strings[0]);
                    double yweight = Double.parseDouble(strings[1]);
                    double zweight = Double.parseDouble(strings[2]);
                    Double[] weight = {xweight,yweight,zweight};
                    weights.put(this.xFields * y + x, weight);
                }
                // Unlike save, every path gets a four-slot shelf array and an edge list, including
                // empty ones. The side tag selects the slot in top, bot, lft, rgt order.
                ArrayList<int[]>[] shelflistarray = (ArrayList<int[]>[]) new ArrayList[4];
                    shelflistarray[0] = new ArrayList<>();
                    shelflistarray[1] = new ArrayList<>();
                    shelflistarray[2] = new ArrayList<>();
                    shelflistarray[3] = new ArrayList<>();
                for(String str2: ps[i]){
                    strings = str2.split(" ");
                    int xpos = Integer.parseInt(strings[0]);
                    int ypos = Integer.parseInt(strings[1]);
                    int width = Integer.parseInt(strings[2]);
                    int height = Integer.parseInt(strings[3]);
                    String side = strings[4];
                    int[] bounds = {xpos,ypos,width,height};
                    if(side.equals("top")) shelflistarray[0].add(bounds);
                    if(side.equals("bot")) shelflistarray[1].add(bounds);
                    if(side.equals("lft")) shelflistarray[2].add(bounds);
                    if(side.equals("rgt")) shelflistarray[3].add(bounds);
                }
                shelfs.put(this.xFields * y + x, shelflistarray);
                ArrayList<double[]> edgelist = new ArrayList<>();
                for(String str2: pe[i]) {
                    strings = str2.split(" ");
                    // Edge targets are parsed as doubles, matching the double array layout that
                    // save writes.
                    double toColumn = Double.parseDouble(strings[0]);
                    double toRow = Double.parseDouble(strings[1]);
                    double weight = Double.parseDouble(strings[2]);
                    double[] edgedata = {toColumn,toRow,weight};
                    edgelist.add(edgedata);
                }
                edges.put(this.xFields * y + x, edgelist);
                i++;
            }
            // From here the steps match load: a new Lager, the size read back from it, paths
            // initialised, the view rebuilt, and every path redrawn with its weight label.
            this.myLager = new Lager(xFields, yFields, lager);
            xFields = this.myLager.getxFields();
            yFields = this.myLager.getyFields();
            myLager.initPaths(xFields, yFields, weights, shelfs, edges);
            this.myGui.load(xFields,yFields,this);
            for(Path path : this.myLager.getPaths().values()){
                if(weights.get(this.xFields * path.getRow() + path.getColumn()) != null){
                    double xweight = weights.get(this.xFields * path.getRow() + path.getColumn())[0];
                    double yweight = weights.get(this.xFields * path.getRow() + path.getColumn())[1];
                    this.myGui.getMyLagerGrid().getGrid()[path.getColumn()][path.getRow()].setText(xweight + "*" + yweight);
                }
                this.myGui.getMyLagerGrid().updateGrid(path.getColumn(), path.getRow(), path.fieldType());
            }
        }
}
