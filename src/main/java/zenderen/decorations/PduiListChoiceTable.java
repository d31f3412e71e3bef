/*
 * Shows the rows of a PduiBasicTable as a modal popup dialog with a table and one search field per
 * column above it, and reports the row the user picked. The constructor builds the table, the
 * search fields (hidden at first), a copy popup menu and the listeners, then calls showSearch to
 * show the fields and preselect the row matching the given text. Releasing a key in a search field
 * resets the model search and filters again by every non-empty field. Enter or a click disposes
 * the dialog so the blocked run call returns the selected row, while Escape or closing the window
 * goes through abort so run returns -1. Column resizes and moves reposition the search fields so
 * each stays above its column.
 */
package zenderen.decorations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import garvinia.GarviNia;

import zenderen.PduiFrame;
import zenderen.controls.PduiBasicTable;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.misc.Messages;

/**
 * Klasse, die eine Tabelle und ein Suchfeld darüber anzeigt. Sinn und Zweck ist,
 * in der Tabelle einen Eintrag auszuwählen
 */
public class PduiListChoiceTable extends JDialog implements MouseListener, PduiListChoice {

  /**
   * Tabelle, die angezeigt wird
   */
  private JTable myTable;

  /**
   * Daten, die angezeigt werden
   */
  private PduiBasicTable myData;

  /**
   * Suchfelder
   */
  private JTextField[] mySearchFields;

  /**
   * Panel
   */
  private JPanel mySearchPanel;

  /**
   * Dimension ohne Suche
   */
  private Dimension defaultDimension;

  /**
   * Initialer Text eines Suchfeldes
   */
  private final String myInitialText = "";
  
  /**
   * Für Anpassung der Suchfelder an die neue Spaltenbreite
   */
  private TableColumnModelListener myTableColumnModelListener;
  
  /**
   * soll die Auswahl abgebrochen werden
   */
  private boolean myAborted;
  
  /**
   * Popup für das Kopieren
   */
  private JPopupMenu myPopupMenu;
  
  /**
   * der Initialtext, der gesucht werden soll
   */
  private String myOldComboBoxText;

  /**
   * Spalten, deren Breite angepasst werden soll
   */
  private TableColumn columnT;
  
  /**
   * PduiListChoiceTable - Konstruktor
   * 
   * @param data
   *          angezeigte Daten
   * @param mainFrame
   *          Parent
   * @param font
   *          Schrift der Tabelle
   * @param selectedText
   *          aktuell ausgewählter Text (zum Scrollen)
   */
  public PduiListChoiceTable(final PduiBasicTable data, final PduiFrame mainFrame, Font font, String selectedText) {
    super(mainFrame.getFrame());
    // Once the dialog is really on screen, the row preselected by showSearch is selected again so
    // the table scrolls it into view.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        myTable.changeSelection(
          myTable.getSelectedRow(),
          0,
          false,
          false
        );
      }
    });
    // One instance serves two roles: it is the focus listener of the table and both scroll bars,
    // sending focus on to the first search field, and it is the key listener of every search
    // field.
    CustomActionListener customActionListener = new CustomActionListener();

    myOldComboBoxText = selectedText;
    myData = data;
    myTable = data.createJTable(font);
    myTable.addFocusListener(customActionListener);
    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Must run after createJTable so the initial column widths become the minimums that
    // setTableMinSize then adds up.
    setColumnWidth();
    setTableMinSize();
    myTable.addMouseListener(this);
    getContentPane().setLayout(new BorderLayout());
    // One field per data column; each field's name is its column index as text, e.g. "0", "1".
    mySearchFields = new JTextField[myData.getColumnCount()];
    for (int i = 0; i < myData.getColumnCount(); i++) {
      mySearchFields[i] = PduiLookAndFeel.createJTextField(myInitialText);
      mySearchFields[i].setVisible(false);
      mySearchFields[i].setName(Integer.toString(i));
      mySearchFields[i].addKeyListener(customActionListener);
    }
    // Only margin and move events change where columns sit, so only those two realign the search
    // fields.
    myTableColumnModelListener = new TableColumnModelListener() {
      public void columnMarginChanged(ChangeEvent e) {
        resizeSearchFields();
      }

      public void columnMoved(TableColumnModelEvent e) {
        resizeSearchFields();
      }

      public void columnAdded(TableColumnModelEvent e) {
      }

      public void columnRemoved(TableColumnModelEvent e) {
      }

      public void columnSelectionChanged(ListSelectionEvent e) {
      }
    };
    myTable.getColumnModel().addColumnModelListener(myTableColumnModelListener);
    // Closing the window by its frame control is treated like Escape.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        abort();
      }
    });
    mySearchPanel = new JPanel();
    // The null layout lets resizeSearchFields place each field at absolute bounds; the preferred
    // height of 20 matches the field height used there.
    mySearchPanel.setLayout(null);
    mySearchPanel.setPreferredSize(new Dimension(0, 20));
    for (int i = 0; i < myData.getColumnCount(); i++) {
      mySearchPanel.add(mySearchFields[i]);
    }
    mySearchPanel.setVisible(true);
    addMouseListenerToHeaderInTable(myTable);
    getContentPane().add(mySearchPanel, BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(myTable);
    // Focus landing on a scroll bar is handed on to the first search field so typing keeps
    // filtering.
    scrollPane.getHorizontalScrollBar().addFocusListener(customActionListener);
    scrollPane.getVerticalScrollBar().addFocusListener(customActionListener);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    // Being modal makes setVisible in run block until the dialog is disposed.
    setModal(true);
    pack();
    // Packed size while the search fields are still hidden; showSearch compares the current size
    // against it to decide whether to pack again.
    defaultDimension = getSize();
    myPopupMenu = new JPopupMenu();
    JMenuItem item = new JMenuItem(Messages.getString("PduiListChoiceTable.Kopieren"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyToClipboard();
      }
    });
    myPopupMenu.add(item);
    // Without columns there are no search fields to catch Escape, so the table itself listens for
    // it.
    if (mySearchFields.length > 0) {
      showSearch();
    } else {
      myTable.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE :
              abort();
              break;
            
            default :
              break;
          }
        }
      });
    }
  }

  private void abort() {
    new JGSwingCmd() {
      public void run() {
        myData.restoreData();
        dispose();
      }
    }.go();
    // Set inside the same event handler that triggered the abort, so it is in place before the
    // blocked setVisible in run returns and run reports -1.
    myAborted = true;
  }
  
  /**
   * Detaches the listeners this dialog registered on the table before releasing the window;
   * reached from userMadeChoice, from abort's command, and from Swing.
   */
  public void dispose() {
    if (myTable != null) {
      myTable.removeMouseListener(this);
      myTable.getColumnModel().removeColumnModelListener(myTableColumnModelListener);
    }
    super.dispose();
  }
  
  /**
   * Copies every row in view order as tab-separated text with a tab after each cell, including the
   * last one, and the platform line separator after each row; e.g. cells a, b / c, d give
   * "a\tb\t", newline, "c\td\t", newline.
   */
  private void copyToClipboard() {
    StringBuffer buffer = new StringBuffer();
    for (int row = 0; row < myTable.getRowCount(); row++) {
      for (int column = 0; column < myTable.getColumnCount(); column++) {
        buffer.append(myTable.getValueAt(row, column) + "\t");
      }
      buffer.append(System.getProperty("line.separator"));
    }
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(new StringSelection(buffer.toString()), null);
  }
  
  
  
  
  
  

  /**
   * Fixes each column's current width as its minimum and lifts the maximum, so the user can widen
   * a column but never narrow it below that width.
   */
  public void setColumnWidth() {
    for (int i = 0; i < myData.getColumnCount(); i++) {
      columnT = myTable.getColumnModel().getColumn(i);
      columnT.setMinWidth(columnT.getWidth());
      columnT.setMaxWidth(Integer.MAX_VALUE);
    }
  }
  
  /**
   * The minimum dialog width is the sum of the column minimums and the height fits ten rows, e.g.
   * minimums 80, 120 and 50 with row height 16 give 250 by 160.
   */
  public void setTableMinSize() {
    double tableMinWidth = 0;
    for (int i = 0; i < myTable.getColumnCount(); i++) {
      tableMinWidth += myTable.getColumnModel().getColumn(i).getMinWidth(); 
    }
    setMinimumSize(new Dimension((int)tableMinWidth, myTable.getRowHeight() * 10));
  }
  
  /**
   * Places field i over the column at view position i, starting at x 1, e.g. widths 100 and 60 put
   * field 0 at x 1 with width 100 and field 1 at x 101 with width 60.
   */
  public void resizeSearchFields() {
    int cx = 1;
    int cy = 0;
    for (int i = 0; i < myData.getColumnCount(); i++) {
      cy = myTable.getColumnModel().getColumn(i).getWidth();
      mySearchFields[i].setMinimumSize(new Dimension(0,0));
      mySearchFields[i].setBounds(cx, 0, cy, 20);
      cx += cy;
    }
  }
    
  private class CustomActionListener implements FocusListener, KeyListener {
    
    public CustomActionListener() {
      super();
    }
    
    /*
     * KeyListener anfang
     */
    public void keyPressed(KeyEvent e) {
      // Preset so the Enter, Home, End and Escape cases, which do not set them, still compile.
      int rowIndex = 0;
      int visibleRows = 1;
      switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER :
          // Only disposes; run then reads whatever row is selected.
          userMadeChoice();
          break;
        case KeyEvent.VK_UP :
          rowIndex = myTable.getSelectedRow() - 1;
          if (rowIndex >= 0) {
            myTable.changeSelection(rowIndex, 0, false, false);
          }
          break;
        case KeyEvent.VK_DOWN :
          rowIndex = myTable.getSelectedRow() + 1;
          if (rowIndex < myTable.getRowCount()) {
            myTable.changeSelection(rowIndex, 0, false, false);
          }
          break;
        case KeyEvent.VK_PAGE_UP :
          // Moves by one visible page minus two rows of overlap, e.g. a visible height of 200 with
          // rows of 20 moves 8 rows, clamped at the first row.
          visibleRows = (myTable.getVisibleRect().height / myTable.getRowHeight()) - 2; 
          rowIndex = Math.max(0, myTable.getSelectedRow() - visibleRows);
          myTable.changeSelection(rowIndex, 0, false, false);
          break;
        case KeyEvent.VK_PAGE_DOWN :
          visibleRows = (myTable.getVisibleRect().height / myTable.getRowHeight()) - 2; 
          // Clamped at the last row.
          rowIndex = Math.min(myTable.getRowCount() - 1, myTable.getSelectedRow() + visibleRows);
          myTable.changeSelection(rowIndex, 0, false, false);
          break;
        case KeyEvent.VK_HOME :
          myTable.changeSelection(0, 0, false, false);
          break;
        case KeyEvent.VK_END :
          myTable.changeSelection(myTable.getRowCount() - 1, 0, false, false);
          break;
        case KeyEvent.VK_ESCAPE :
          abort();
          break;
      }
    }

    public void keyReleased(KeyEvent e) {
      // Keys without a character, such as arrows, Shift or Page Down, do not re-run the search, so
      // navigating keeps the current filter.
      if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) {
        return;
      }
      // Only Ctrl on its own counts; Ctrl+Shift+C gives different modifiers and is searched as
      // typed text.
      if (
        e.getModifiers() == KeyEvent.CTRL_MASK 
        && e.getKeyCode() == KeyEvent.VK_C
        
      ) {
        copyToClipboard();
        return;
      }

      int o;

      // Suche im Model 
      myData.resetSearch();
      for (o = 0; o < mySearchFields.length; o++) {
        if (mySearchFields[o].getText().length() != 0) {
          // The model index is passed because field o sits above the column at view position o,
          // which after a column move may be a different data column.
          myData.search(mySearchFields[o].getText(), myTable.getColumnModel().getColumn(o).getModelIndex());
        }
      }

      // After each filter the first remaining row is selected so Enter picks it directly.
      myTable.changeSelection(0, 0, false, false);

    }

    public void keyTyped(KeyEvent e) {
    }

    /*
     * KeyListener ende
     */

    /*
     * FocusListener anfang
     */
    public void focusGained(FocusEvent e) {
      // Guards against focus events arriving before the fields exist and against a table without
      // columns.
      if (mySearchFields != null && mySearchFields.length > 0) {
        mySearchFields[0].requestFocus();
      }
    }

    public void focusLost(FocusEvent e) {
    }

    /*
     * FocusListener ende
     */

  }

  private void showSearch() {
    //Panel und Text anzeigen
    for (int i = 0; i < myData.getColumnCount(); i++) {
      mySearchFields[i].setVisible(true);
    }

    // Standardgröße
    if (defaultDimension.equals(getSize())) {
      pack();
      resizeSearchFields();
    } else {
      validate();
    }

    // Fokus setzen
    mySearchFields[0].requestFocus();

    // Soll ein ausgewählter Text selektiert werden
    int selectedIndex = 0;
    // A row matches if the text equals column 0, column 1, or both joined by one space, e.g. cells
    // "A1" and "Red" match "A1", "Red" or "A1 Red"; the first match wins and row 0 is used if none
    // matches.
    if (myOldComboBoxText != null && myOldComboBoxText.length() > 0) {
      for (int i = 0; i < myTable.getRowCount(); i++) {
        if (
          myOldComboBoxText.equals(myTable.getValueAt(i, 0))
          || (
            myTable.getColumnCount() > 1 
            && (
              myOldComboBoxText.equals(myTable.getValueAt(i, 1))
              || myOldComboBoxText.equals(myTable.getValueAt(i, 0) + " " + myTable.getValueAt(i, 1))
            )
          )
        ) {
          selectedIndex = i;
          break;
        }
      }
    }
    myTable.changeSelection(selectedIndex, 0, false, false);
  }
  
  /**
   * Anzeigen und liefere den Index des ausgewählten Wertes
   * @param parent auf diesem Panel wird das Listchoice angezeigt
   * @param origin Relativ zum Parent wird das Listchoice angezeigt
   * @param buttonSize Bei Popup über dem Parent ist dies nötig für die Berechnung, um wie viel
   *   Pixel das ListChoice über dem Parent angezeigt wird
   */
  public int run(JComponent parent, Point origin, int buttonSize) {
    // Packing first makes getSize return the preferred size that the placement below starts from.
    invalidate();
    pack();
    if (parent != null) {
	    Point pos = parent.getLocationOnScreen();
	    if (origin != null) {
	      pos.translate(origin.x, origin.y);
	    }
	    Dimension size = getSize();
	    // Popupgröße berechnen
	    Rectangle screen = GarviNia.findMaximumWindowBounds(parent);
	    Rectangle popup = new Rectangle(pos, size);
	    // If the popup runs past the right screen edge and is not wider than its x position, it is
	    // shifted left so its right edge ends at x plus buttonSize, e.g. x 1800, width 300,
	    // buttonSize 20 on a 1920-wide screen give x 1520; otherwise the width is cut at the
	    // screen edge.
	    if (popup.x + popup.width > screen.x + screen.width && popup.width <= popup.x) {
	      // Popup wird rechtsbündig zum Button angezeigt
	      popup.translate(-popup.width + buttonSize, 0);
	    } else {
	      // Popup wird linksbündig direkt unterhalb des Buttons angezeigt, soweit wie möglich
	      popup.width = Math.min(popup.width, screen.x + screen.width - popup.x);
	    }
	    // If the popup runs past the bottom and starts in the lower half of the screen, it is
	    // limited to the room above and moved up so its bottom is at y plus buttonSize, e.g. y
	    // 900, height 400, buttonSize 20 on a 1080-high screen give y 520; otherwise the height is
	    // cut at the bottom.
	    if (popup.y + popup.height > screen.y + screen.height && popup.y > screen.y + screen.height / 2) {
	      // Popup wird oberhalb des Buttons angezeigt, soweit wie möglich
	      popup.height = Math.min(popup.height, popup.y + buttonSize - screen.y);
	      popup.translate(0, -popup.height + buttonSize);
	    } else {
	      // Popup wird linksbündig direkt unterhalb des Buttons angezeigt, soweit wie möglich
	      popup.height = Math.min(popup.height, screen.y + screen.height - popup.y);
	    }
	    pos = popup.getLocation();
	    size = popup.getSize();
	    setLocation(pos);
	    setSize(size);
    }
    
    // Reset before each show because the same dialog may be run again; setVisible then blocks
    // until the dialog is disposed.
    myAborted = false;
    setVisible(true);
    // Returns the selected view row, or -1 after an abort or for an empty table.
    if (!myAborted && myTable.getRowCount() >= 1) {
      return myTable.getSelectedRow();
    } else {
      return -1;
    }
  }
  
  /**
   * Hilfsmethode, um das Popup zu schließen und den Text mit ENTER oder Klick zu übernehmen.
   */
  private void userMadeChoice() {
    dispose();
  }

  // mit Klick die aktuelle Selektion übernehmen
  public void mouseExited(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  /**
   * The popup trigger is checked on press, release and click alike, since platforms differ on
   * which mouse event reports it.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
    }
  }
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
    }
  }
  public void mouseClicked(MouseEvent e) {
    if (e.isPopupTrigger()) {
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
    } else if (!e.isMetaDown()) {
      userMadeChoice();
    }
  }  
  
  public void addMouseListenerToHeaderInTable(final JTable table) { 
    final PduiBasicTable sorter = myData; 
    final JTable tableView = table; 
    tableView.setColumnSelectionAllowed(false); 
    MouseAdapter listMouseListener = new MouseAdapter() { 
      public void mouseClicked(MouseEvent e) { 
        TableColumnModel columnModel = tableView.getColumnModel(); 
        int viewColumn = columnModel.getColumnIndexAtX(e.getX()); 
        int column = tableView.convertColumnIndexToModel(viewColumn); 
        // Only a single left click on an actual column sorts; getColumnIndexAtX gives -1 right of
        // the last column.
        if(!e.isMetaDown() && e.getClickCount() == 1 && column != 
          -1) { 
          e.consume(); 

          // Spaltenbreiten berechnen und speichern
          int colCount = myTable.getColumnCount();
          int[] tempList = new int[colCount];
          for (int i = 0; i < colCount; i++) {
            tempList[i] = myTable.getColumnModel().getColumn(i).getWidth();
          }
          
          // The widths saved just before are set again as preferred widths after the sort, and
          // setColumnWidth runs in between, so the user's column layout survives the sort.
          sorter.sort(column);
          
          setColumnWidth();

          // Spaltenbreiten wieder setzen
          for (int i = 0; i < colCount; i++) {
            myTable.getColumnModel().getColumn(i).setPreferredWidth(tempList[i]);
          }
          
          
          
        } 
      } 
    }; 
    JTableHeader th = tableView.getTableHeader(); 
    th.addMouseListener(listMouseListener); 
  }
}
