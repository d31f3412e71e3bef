/*
 * Shows an EnhancedTableModel in an editable JTable, with a hidden strip of per-column search
 * fields above it and Insert/Delete buttons on the right. The data comes either from fixed sample
 * rows or from the rows a JGTableConnector fetches, and both constructors then run
 * supportConstructor to build the table, search fields and layout. Selection listeners keep
 * selectedRowIndex and selectedColumnIndex current, and the cell editor reads them to write edits
 * back through updateData. A plain header click sorts by that column, while a meta-down click
 * opens a popup whose Search item reveals the search fields, which follow column resizes and
 * moves.
 */
package zenderen.controls.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import garvinia.GarviNia;

import zenderen.controls.swingextensions.EnhancedTableModel;
import zenderen.controls.swingextensions.JGTableConnector;

public class JGEditTable extends JPanel {

	/**
	 * Set by the connector constructor or setConnector; in this class it is only read once, to
	 * fetch the initial rows and column names.
	 */
	private JGTableConnector myDbConnector;
	
	private EnhancedTableModel
	myData;
	private	JTable myTable;
	private JPopupMenu popup;
	private JPanel mySearchPanel;
	private JTextField[] mySearchFields;
	private JButton insertButton;
	private JButton deleteButton;
	
    /**
     * Placeholder put in every search field; the filter skips any field still holding it, and
     * focusGained clears it.
     */
    private final String
    myInitialText = "<Enter search text here>";
    private JScrollPane scrollpane;
    
    /**
     * The view row and column of the latest selection, both starting at 0; the cell editor reads
     * them to find the cell being edited.
     */
    private int selectedRowIndex;
    private int selectedColumnIndex;
    
	public JGEditTable() {
		customData();
		supportConstructor();
	
		
	}
	
	/**
	 * Each fetched list of strings becomes one String[] row and the column names become the
	 * header, so an empty fetch gives a table with headers and no rows.
	 */
	public JGEditTable(JGTableConnector c) {
		myDbConnector = c;
		ArrayList<ArrayList<String>> fetched = c.fetchRows();
		String[][] rows = new String[fetched.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = GarviNia.list2StringArr(fetched.get(i));
		myData = new EnhancedTableModel(GarviNia.list2StringArr(c.getColumnNames()), rows);
		supportConstructor();
	}
	
	/**
	 * myData must already be set; tableAdjust runs first because it creates myTable and
	 * scrollpane, which the layout below adds.
	 */
	private void supportConstructor() {
		
		selectedRowIndex = 0;
		selectedColumnIndex = 0;
		tableAdjust();
		
		popup = new JPopupMenu();
		
		JMenuItem menuItem = new JMenuItem("Search...");
        popup.add(menuItem);
	
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSearch();
			}
		});
		
		// One field per model column, named by its index so focusGained can parse the name back
		// into an array position.
		mySearchFields = new JTextField[myData.getColumnCount()];	//array for search text fields
		for(int i=0; i< myData.getColumnCount(); i++) {
			mySearchFields[i] = new JTextField(myInitialText);
			mySearchFields[i].setVisible(false);
			mySearchFields[i].setName(Integer.toString(i));	
			mySearchFields[i].addActionListener(new CustomActionListener());
			mySearchFields[i].addFocusListener(new CustomActionListener());
		}
		
		CustomButtonHandler buttonHandler = new CustomButtonHandler();
		JPanel dataChangePanel = dataChangeButtons(buttonHandler);
	
		// null layout for search panel
		mySearchPanel = new JPanel();
		// With no layout manager, resizeSearchFields places each field by setBounds so it lines up
		// with its column; the 18-pixel preferred height keeps the strip thin.
		mySearchPanel.setLayout(null);
		mySearchPanel.setPreferredSize(new Dimension(0, 18));

		for(int i=0; i< myData.getColumnCount(); i++) {
			mySearchPanel.add(mySearchFields[i]);
		}
		mySearchPanel.setVisible(true);
		
		// border layout for exterior
		this.setLayout(new BorderLayout());
		this.add(mySearchPanel, BorderLayout.NORTH);
		this.add(scrollpane, BorderLayout.CENTER);
		this.add(dataChangePanel, BorderLayout.EAST);
		
		this.setVisible(true);
		
	}
	
	/**
	 * Builds the table and scroll pane from myData and attaches the header mouse listener, the
	 * selection listeners and the String cell editor.
	 */
	private void tableAdjust() {
        myTable = myData.createJTable();
		myTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		scrollpane = new JScrollPane(myTable);
		scrollpane.setBorder(new BevelBorder(BevelBorder.RAISED));
		addMouseListenerToHeaderInTable(myTable);

		// Set selection mode, allow cells to be editable and selectable  
		myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myData.setCellsEditable(true);
		myTable.setCellSelectionEnabled(true);
		myTable.setRowSelectionAllowed(true);
		
		// Ignores events that are still adjusting and records the lowest selected column, so with
		// single selection that is the selected column.
		ListSelectionModel colSM =
	        myTable.getColumnModel().getSelectionModel();
	        colSM.addListSelectionListener(new ListSelectionListener() {
	            public void valueChanged(ListSelectionEvent e) {
	                if (e.getValueIsAdjusting()) {
	                	return;
	                }

	                ListSelectionModel lsm =
	                    (ListSelectionModel)e.getSource();
	                if (lsm.isSelectionEmpty()) {
	                    System.out.println("No columns are selected.");
	                } else {
	                    int selectedCol = lsm.getMinSelectionIndex();
	                    selectedColumnIndex = selectedCol;
	                    System.out.println("Column: " + selectedColumnIndex + ". Row: " + selectedRowIndex + ".");
	                }
	            }
	        });
	        
	        // Width changes and moves both shift column edges, so the search fields are
	        // repositioned each time.
	        myTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

				@Override
				public void columnAdded(TableColumnModelEvent e) {
					
				}

				@Override
				public void columnMarginChanged(ChangeEvent e) {
					resizeSearchFields();
				}

				@Override
				public void columnMoved(TableColumnModelEvent e) {
					resizeSearchFields();
				}

				@Override
				public void columnRemoved(TableColumnModelEvent e) {
					
				}

				@Override
				public void columnSelectionChanged(ListSelectionEvent e) {
					
				}
	        	
	        });
		
        // Same pattern as the column listener; an empty selection leaves the last row index
        // unchanged.
        ListSelectionModel rowSM = myTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                	return;
                }
                ListSelectionModel lsm =
                    (ListSelectionModel)e.getSource();
                if (!lsm.isSelectionEmpty()) {
                    // Find out which indexes are selected.
                    int selectedRow = lsm.getMinSelectionIndex();
                    selectedRowIndex = selectedRow;
                    System.out.println("Row: " + selectedRowIndex + ". Column: " + selectedColumnIndex + ".");
                }
            }
        });
        
        JTextField cellField = new JTextField(5);
        // getCellEditorValue runs when an edit is committed; it compares the typed text with the
        // model value at the remembered row and model column and calls updateData only when they
        // differ. Typing "Data" back over "Data" just prints that nothing was updated.
        DefaultCellEditor cellEditor = new DefaultCellEditor(cellField) {
        	@Override
        	public Object getCellEditorValue() {
        		Object newCellData = cellField.getText();
        		int modelColumnIndex = myTable.convertColumnIndexToModel(selectedColumnIndex);
        		Object oldCellData = myData.getValueAt(selectedRowIndex, modelColumnIndex);
        		
        		if(!newCellData.equals(oldCellData))
        			updateData(newCellData, selectedRowIndex, modelColumnIndex);
        		else
        			System.out.println("Database not updated.");
        		
        		return new String(cellField.getText());
        	}
        };
        // Registered as the default editor for cells whose column class is String.
        myTable.setDefaultEditor(new String().getClass(), cellEditor);
	}
	
	public void setConnector(JGTableConnector c) {
		myDbConnector = c;
	}
	
	public JGTableConnector getConnector() {
		return myDbConnector;
	}
	
	/**
	 * Appends to the model only; the connector is not involved.
	 */
	public void addRow(String row[]) {
        myData.addRow(row);
	}
	
	/**
	 * rowIndex is passed straight to the model, so the caller must supply a row that exists.
	 */
	public void deleteRow(int rowIndex) {
		myData.removeRow(rowIndex);
		System.out.println("Database data deleted.");
	}
	
	/**
	 * Writes newData into the model at the given row and model column.
	 */
	public void updateData(Object newData, int row, int col) {
		myData.getRowData(row);

			myData.setValueAt(newData, row, col);
			System.out.println("Database updated.");
	}
	
    /**
     * Header clicks map the x position to a view column, then to a model column; a click outside
     * any column gives -1 and does nothing.
     */
    private void addMouseListenerToHeaderInTable(JTable table) { 
    	final EnhancedTableModel sorter = myData;
        final JTable tableView = table; 
        tableView.setColumnSelectionAllowed(false); 
        MouseAdapter listMouseListener = new MouseAdapter() { 
            public void mouseClicked(MouseEvent e) { 
                TableColumnModel columnModel = tableView.getColumnModel(); 
                int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
                int column = tableView.convertColumnIndexToModel(viewColumn); 
                if (e.isMetaDown()) {
                    if (e.getClickCount() == 1 && column != -1) { 
                        showPopup(e, column);
                    } 
                } else {
                    if (e.getClickCount() == 1 && column != -1) { 
                        e.consume(); 
                        
                        // remember column widths so sorting does not resize the columns
                        int colCount = myTable.getColumnCount();
                        int[] tempList = new int[colCount];
                        for(int i=0; i< colCount; i++) {
                        	tempList[i] = myTable.getColumnModel().getColumn(i).getWidth();
                        }
                        
                        sorter.sort(column);
                        
                        for(int i=0; i< colCount; i++) {
                        	myTable.getColumnModel().getColumn(i).setPreferredWidth(tempList[i]);
                        }
                    } 
                } 
            } 

			private void showPopup(MouseEvent e, int column) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
			} 
        }; 
        JTableHeader th = tableView.getTableHeader(); 
        th.addMouseListener(listMouseListener); 
      } 
    
    /**
     * Lays the fields out left to right from x = 1, each as wide as the view column at the same
     * position. With widths 100 and 80, field 0 gets x 1 and width 100, and field 1 gets x 101 and
     * width 80.
     */
    public void resizeSearchFields() {
	      int cx = 1;	//column left border x coordinate
	      int cy = 0;	//column width

	      for(int i=0; i< myData.getColumnCount(); i++) {
		      	cy = myTable.getColumnModel().getColumn(i).getWidth();
		      	mySearchFields[i].setMinimumSize(new Dimension(0,0));
		      	mySearchFields[i].setBounds( cx, 0, cy, 20 );
		      	cx = cx + cy;
	      }
    }
      
      /**
       * Only changes visibility; the field positions come from the last resizeSearchFields call.
       */
      private void showSearch() {
    	  for(int i=0; i< myData.getColumnCount(); i++) {
    		  mySearchFields[i].setVisible(true);
    	  }
      } 
      
      /**
       * Stacks the two buttons vertically; both share one handler, which tells them apart by event
       * source.
       */
      private JPanel dataChangeButtons(CustomButtonHandler b) {
    	  JPanel p = new JPanel();
    	  this.insertButton = new JButton("Insert ");
    	  this.insertButton.addActionListener(b);
    	  this.deleteButton = new JButton("Delete");
    	  this.deleteButton.addActionListener(b);
    	  
    	  p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    	  
    	  p.add(this.insertButton);
    	  p.add(this.deleteButton);
    	  return p;
      }
      
	/**
	 * Stand-alone demo that shows the sample data in a frame and exits the process when the window
	 * closes.
	 */
	public static void main(String[] args) {
		JGEditTable p = new JGEditTable(); 
		JFrame f = new JFrame("Hello"); 
		
		f.addWindowListener(new WindowAdapter(){ 
			public void windowClosing(WindowEvent e) { 
				System.exit(0); 
			}		 
		}); 
		
		f.setBackground(Color.lightGray); 
		f.getContentPane().setLayout(new BorderLayout()); 
		f.getContentPane().add(p, BorderLayout.CENTER); 
		
		f.pack();  
		f.setVisible(true); 
	}
	
	/**
	 * Sample model with three columns, all headed "1", and four rows.
	 */
	private void customData() {
		myData = new EnhancedTableModel
				(	new String[] {"1","1", "1"}, 
					new String[][] { {"1","S","Structured"}, {"2","D","Data"}, {"3","S","Systems"}, {"4","L","Limited"}
				}
				);
	}
	
	/**
	 * Insert appends a row of empty strings as wide as the column count; Delete removes the
	 * selected row, or prints an error when getSelectedRow returns -1.
	 */
	private class CustomButtonHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource().equals(insertButton)) {
				int size = myData.getColumnCount();
				String[] row = new String[size];
				for(int i=0; i< size; i++)
					row[i] = "";
				
				addRow(row);
				
			} else if (e.getSource().equals(deleteButton)) {
				int row = myTable.getSelectedRow();
				if(row >= 0) { // just in case a row is not selected
						deleteRow(row);
				} else {
					System.out.println("Error: row not selected.");
				}
			}
		}
		
	}

    /**
     * Handles both Enter in a search field and focus gained; tf and i are scratch fields
     * overwritten on each call.
     */
    private class CustomActionListener implements ActionListener, FocusListener {
  		JTextField tf;
  		int i;
  		
  		public void actionPerformed(ActionEvent e) {
			       myData.search("", 0); // start from the full data, then apply every search field
			       // Field i sits over view column i, so its text is applied to that column's
			       // model index. After the first two columns are swapped, text in field 0 filters
			       // model column 1. Blank fields and fields still showing the placeholder are
			       // skipped.
			       for (i = 0; i < mySearchFields.length; i++)
			       	if (mySearchFields[i].getText().trim().length() > 0 && !mySearchFields[i].getText().equals(myInitialText))
			       		myData.search(mySearchFields[i].getText(), myTable.getColumnModel().getColumn(i).getModelIndex() );
  		  }
  		
  		@Override
  		public void focusGained(FocusEvent e) {
  		       	tf = (JTextField)e.getSource();
  		        // The field's name is its array index, set when the fields were created.
  		        i = Integer.parseInt(tf.getName());
  				if(mySearchFields[i].getText().equals(myInitialText) )
  					mySearchFields[i].setText("");
  			}

  		@Override
  		public void focusLost(FocusEvent e) {
  			
  		}
  		    }
    
    /**
     * The background goes to both the table and the panel; the foreground and font setters below
     * change only the table.
     */
    public void setBackgroundColor(Color bgColor) {
    	myTable.setBackground(bgColor);
    	this.setBackground(bgColor);
    }
    
    public Color getBackgroundColor() {
    	return myTable.getBackground();
    }
    
    public void setForegroundColor(Color fgColor) {
    	myTable.setForeground(fgColor);
    }
    
    public Color getForegroundColor() {
    	return myTable.getForeground();
    }
    
    public void setTableFont(Font newFont) {
    	myTable.setFont(newFont);
    }
    
    public Font getTableFont() {
    	return myTable.getFont();
    }
}
