/*
 * A combobox-style edit control that matches input against the key column of a match table and
 * shows a display text built from the key and/or label column. While a line's generated text is
 * unchanged, getLine and getContent report the stored key instead of the visible text. The table
 * is filled lazily: setFiller stores a request, fill sends it to the server and sets locked, and
 * setMatchTable installs the table, re-matches unmatched lines and wakes threads blocked in
 * waitForFill. Opening the dropdown goes from openCombobox either to an assigned key's event or,
 * after focusing the line and an optional event-code round trip, to openSelectBox. Typed
 * characters drive autoComplete, which completes the cell inline and fills a shared suggestion
 * tooltip; write and read handle the same fields in the same order.
 */
package zenderen.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JTable;

import garvinia.ComboboxOpener;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiInputManager;
import zenderen.controls.components.JGComboboxArea;
import zenderen.controls.components.JGComboboxEditor;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.controls.swingextensions.JGKeyListener;
import zenderen.controls.swingextensions.JGMouseListener;
import zenderen.decorations.PduiListChoice;
import zenderen.decorations.PduiListChoiceTable;
import zenderen.decorations.PduiListChoiceTree;
import zenderen.decorations.PduiToolTip;
import zenderen.events.PduiKey;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiProperty;

import cyvafen.PduiWorkPacket;

/**
 * Matchfeld. Dieses Control besteht aus einem Eingabefeld und einer
 * Auswahlbox, die in einem Dropdown erscheint. Als Vergleichstabelle bei der
 * Texteingabe dient eine Tabelle mit einer Schluesselspalte und einer
 * Anzeigespalte.
 */
public class PduiMatchedEdit
    extends PduiEditText
    implements Cloneable, ComboboxOpener, JGKeyListener, JGMouseListener,
    JGTextAreaCell.AfterKeyTypedListener {

  /**
   * Upper bound in milliseconds (30,000) for how long waitForFill blocks on a pending fill before
   * it logs a warning and returns anyway.
   */
  public static final long FILL_WAIT_TIMEOUT = 1000 * 30;

  /** Schlüssel, dem das getriggerte Ereignis zugewiesen ist. */
  private PduiKey myAssignedKey;

  /**
   * Candidate rows: the myIndexCol column holds the key compared with input, and the myLabelCol
   * column holds the label used for display and suggestions.
   */
  private PduiBasicTable myMatchTable;

  /**
   * Key column; it is the only column index that write stores, and read and the constructors copy
   * it into myLabelCol, so display shows the key only until setLabelColumn sets a different label
   * column.
   */
  private int myIndexCol;

  private int myLabelCol;

  /**
   * When greater than 0 and the GUI is connected, openCombobox sends this code to the server and
   * opens the selection box only after the reply; 0 opens it directly.
   */
  private int myEventCode;

  /**
   * Pending fill request; non-null means the match table still has to be requested. fill consumes
   * it by setting it to null, so each setFiller causes at most one request.
   */
  private String myFiller;

  /**
   * Copy of the last filler, kept by fill only for server protocol 52 and later with the
   * comboboxForceReload option; openSelectBox puts it back into myFiller so the next opening
   * requests the table again.
   */
  private String mySavedFiller = null;

  /**
   * Set by fill and cleared by setMatchTable; waitForFill waits on this object's monitor while it
   * is true.
   */
  private boolean locked; // Ob gerade ein Fuellen der Matchtabelle aussteht

  /**
   * 0 follows the global comboboxText option; 1 shows the key, 2 the label, 3 both, as
   * computeDisplayText and changedProperty use it.
   */
  private int myCombotextType;

  /*
   * Per Default ist die Autovervollständigung aktiviert.
   */
  private boolean myIsAutocompleteEnabled = true;

  /**
   * When true, isDataValidImpl accepts any value the validator accepts, not only keys present in
   * the match table.
   */
  private boolean myIsFreeEditable = false;

  /**
   * Consulted by isComboTree only for server protocol 87 and later; older servers get a structure
   * derived from the table.
   */
  private boolean myIsTree = false;

  /**
   * Passed to PduiListChoiceTree when the selection is shown as a tree.
   */
  private boolean myAllowsNodes = false;

  /**
   * The opener is rebound so the clone's combobox button calls the clone, and the filler is
   * cleared so the clone starts with no pending fill request; the shape steps below reset the
   * minimum size to the combobox minimum and then restore the scaled rectangle.
   */
  public PduiControl clone() {
    PduiMatchedEdit result = (PduiMatchedEdit) super.clone();
    result.myEventCode = myEventCode;
    result.myCombotextType = myCombotextType;
    result.getCombobox().setComboboxOpener(result);
    result.myFiller = null;
    result.myIsAutocompleteEnabled = myIsAutocompleteEnabled;
    result.setFreeEditable(myIsFreeEditable);

    // Merken der gegenwaertigen (skalierten) Groesse.
    Rectangle rect = result.getShape();
    // Erzeugen erzwingen der "richtigen" (unskalierten) Groesse.
    result.setShape(result.getShape());
    // Setzen des "richtigen" Minimums.
    result.setSize(result.getCombobox().getMinimumSize());
    // Zurueckskalieren.
    result.setShape(rect);

    return result;
  }

  /**
   */
  public void write(OutputStream out) throws IOException {
    // Order is fixed and must match read: base fields, key column, match table in the builder's
    // charset, a flag plus optional assigned key, event code, then three fields each preceded by
    // its own extension number when the stream is a JGOutputStream.
    super.write(out);
    GarviNia.println(out, myIndexCol);
    myMatchTable.write(out, getBuilder().getCharset());
    GarviNia.writeBool(out, myAssignedKey != null);
    if (myAssignedKey != null) {
      myAssignedKey.write(out);
    }
    GarviNia.println(out, myEventCode);
    if (out instanceof JGOutputStream){
      ((JGOutputStream)out).useExtension(43);
    }
    GarviNia.println(out, myCombotextType);
    if (out instanceof JGOutputStream){
      ((JGOutputStream)out).useExtension(56);
    }
    GarviNia.writeBool(out, isDesignedEditable());
    if (out instanceof JGOutputStream) {
        ((JGOutputStream) out).useExtension(61);
    }
    GarviNia.writeBool(out, myIsAutocompleteEnabled);
    if (out instanceof JGOutputStream) {
      ((JGOutputStream) out).useExtension(0);
    }
  }

  /**
   */
  public void read(JGInputStream in) throws IOException {
    // Streams below protocol 24 use the old combobox layout, and their edit settings come from a
    // separate embedded edit control further down.
    if (in.getProtocol() < 24) {
      super.readOldComboboxControl(in);
    }
    else {
      super.read(in);
    }

    // The restoring constructor does not set the opener, so it is bound here before the combobox
    // can be used.
    getCombobox().setComboboxOpener(this);

    myIndexCol = in.readInt();
    // The label column is not stored in the stream, so a restored control shows keys only until
    // setLabelColumn is called.
    myLabelCol = myIndexCol;
    myMatchTable = new PduiBasicTable();
    myMatchTable.read(in);
    // A filler is never serialized; a restored control has no pending fill until setFiller is
    // called.
    myFiller = null;
    if (in.getProtocol() < 24) {
      // For old streams an entire PduiEditText follows the table; its column limits, flags and
      // input mask are copied onto this control.
      PduiEditText oldEdit = (PduiEditText) restoreFromStream(in,
          getMainFrame());
      setMinColumns(oldEdit.getMinColumns());
      setMaxColumns(oldEdit.getMaxColumns());
      setDesignedEditable(oldEdit.isEditable());
      setRequired(oldEdit.isRequired());
      setUpshift(oldEdit.isUpshift());
      setAutonext(oldEdit.isAutonext());
      setPlaceholder(oldEdit.isPlaceholder());
      setInputMask(oldEdit.getInputMask());
    }

    // A boolean precedes the key so that a control without an assigned key writes only the flag.
    if (in.getProtocol() >= 3)
    {
      if (in.readBool()) {
        PduiKey key = new PduiKey();
        key.read(in);
        setAssignedKey(key);
      }
    }

    if (in.getProtocol() >= 17) {
      myEventCode = in.readInt();
    }

    // Each later field is read between useExtension(n) and useExtension(0), matching the tags
    // written by write, and only when the protocol is new enough to contain it.
    if (in.getProtocol() >= 43) {
      in.useExtension(43);
    	myCombotextType = in.readInt();
      in.useExtension(0);
    }
    
    if (in.getProtocol() >= 56) {
      in.useExtension(56);
      setDesignedEditable(in.readBool());
      in.useExtension(0);
    }
    
    if (in.getProtocol() >= 61) {
      in.useExtension(61);
      myIsAutocompleteEnabled = in.readBool();
      in.useExtension(0);
    }

    // Erzeugen erzwingen der "richtigen" (unskalierten) Groesse.
    setShape(getShape());
    // Setzen des "richtigen" Minimums.
    setSize(getCombobox().getMinimumSize());

  }


  /**
   * Main constructor, to which the other public constructors delegate; it registers this control
   * as the combobox opener, adds the "_MatchedEdit" attribute and makes the label column equal to
   * the key column.
   */
  public PduiMatchedEdit(int indexCol, PduiBasicTable matchTable,
      int minSize, int maxSize) {
    super(minSize, maxSize, true);
    getCombobox().setComboboxOpener(this);
    myEventCode = 0;
    myCombotextType = 0;
    myIndexCol = indexCol;
    myLabelCol = myIndexCol;
    myMatchTable = matchTable;
    addAttribute("_MatchedEdit");
    myFiller = null;

    // Erzeugen erzwingen der "richtigen" (unskalierten) Groesse.
    setShape(getShape());
    // Setzen des "richtigen" Minimums.
    setSize(getCombobox().getMinimumSize());

  }


  public PduiMatchedEdit(int indexCol, PduiBasicTable matchTable,
      int minSize) {
    // A maxSize of 0 is passed through unchanged to the main constructor.
    this(indexCol, matchTable, minSize, 0);
  }


  public PduiMatchedEdit(PduiBasicTable matchTable,
      int minSize, int maxSize) {
    this(0, matchTable, minSize, maxSize);
  }


  public PduiMatchedEdit(PduiBasicTable matchTable,
      int minSize) {
    this(0, matchTable, minSize, 0);
  }


  public PduiMatchedEdit(int minSize, int maxSize) {
    // Starts with an empty table, so setText keeps raw text until setMatchTable or a fill provides
    // rows.
    this(0, new PduiBasicTable(), minSize, maxSize);
  }


  public PduiMatchedEdit(int minSize) {
    this(0, new PduiBasicTable(), minSize, 0);
  }


  /**
   * Turns an existing PduiEditText into a matched edit by copying builder, design mode, location,
   * name, line count and edit settings; setDesignedEditable also makes the combobox editor
   * editable.
   */
  public PduiMatchedEdit(PduiEditText edit)
  {
    this(edit.getMinColumns(), edit.getMaxColumns());
    setBuilder(edit.getBuilder());
    setDesignTime(edit.isDesignTime());
    setLocation(edit.getLocation());
    setName(edit.getName());

    getCombobox().setComboboxOpener(this);

    setDesignedEditable(edit.isEditable());
    setRequired(edit.isRequired());
    setUpshift(edit.isUpshift());
    setAutonext(edit.isAutonext());
    setPlaceholder(edit.isPlaceholder());
    setInputMask(edit.getInputMask());
    myFiller = null;
    setLines(edit.getLineCount());
  }


  /** 
   * Konstruktor wird nur von der Restorierung aufgerufen. Die Felder werden
   * anschließend dort gefüllt. 
   */
  PduiMatchedEdit() {
    setBorderStyle(PduiControl.BORDER_LOWERED);    
  }

  /**
   * Noetigenfalls wird zu diesem String ein Fuellen der Matchtabelle
   * ausgeloest.
   */
  public synchronized void setFiller(String filler) {
    // Synchronized with fill and openSelectBox, which read and clear the same field.
    myFiller = filler;
  }

  /**
   * The created area shows a tooltip with the full line text while the main frame is active, and
   * registers this control with the editor cell so each typed key reaches afterKeyTyped and
   * autoComplete.
   */
  protected JGScrollableArea createNewScrollableArea() {
    final JGComboboxArea result = new JGComboboxArea(this);
    result.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        try {
          if (getMainFrame().getFrame().isActive()) {
            String tip = createToolTipTextForLine(result
                .getLineFromMouseEvent(e));
            // IllegalAccessError raised before the application runs is swallowed so mouse movement
            // never fails.
            result.setToolTipText(tip);
          }
        }
        catch (IllegalAccessError ee) {
        /* Kann sein, wenn Applikation noch gar nicht laeuft. */
        }
      }
    });
    result.setDefaultFont(getOptions().inputFont, getOptions().compressFields);
    result.setEditable(isDesignedEditable());
    ((JGComboboxEditor) result.getCellEditor()).getTextAreaCell()
        .addAfterKeyTypedListener(this);
    return result;
  }


  /**
   * Returns the line text only when it is wider than the area minus the button; e.g. area 200 px,
   * button 20 px: a 190 px text gets a tooltip, a 170 px text gets null, as does any line at or
   * past the line count.
   */
  private String createToolTipTextForLine(int line) {
    JGComboboxArea area = getCombobox();
    if (line >= area.getLineCount()) {
      return null;
    }
    String text = area.getLine(line);
    FontMetrics fm = area.getFontMetrics(area.getFont());
    if (fm.stringWidth(text) > area.getWidth() - area.getButtonSize().width)
    {
      return area.getLine(line);
    }
    return null;
  }


  private JGComboboxArea getCombobox() {
    return (JGComboboxArea) getScrollableArea();
  }


  /**
   * Widens minimum and maximum by the button width, except at runtime with the useDesignShapes
   * option, where the base hints are kept.
   */
  protected void computeSizeHints(Dimension min, Dimension max) {
    super.computeSizeHints(min, max);
    if (getBuilder() != null && !getBuilder().isDesignTime() && 
        Gui.getOptions().useDesignShapes) {
        return;
    }
    min.width += getCombobox().getButtonSize().width;
    max.width += getCombobox().getButtonSize().width;
  }


  /**
   * Picks the display mode: global option, overridden by a nonzero myCombotextType, and forced to
   * key only when label and key column are the same; e.g. row ("DE","Deutschland") in mode 3 gives
   * "DE Deutschland", and a mode outside 1 to 3 gives "".
   */
  private String computeDisplayText(int selectedRow) {
    // Der Anzeigetyp des Controls ueberschreibt die globale Einstellung.
    int infoType = Gui.getOptions().comboboxText;
    if (myCombotextType != 0) {
      infoType = myCombotextType;
    }
    if (myLabelCol == myIndexCol) {
      infoType = 1;
    }
    String text = "";
    switch (infoType) {
    case 2:
      text = myMatchTable.getValueAt(selectedRow, myLabelCol);
      break;

    case 1:
      text = myMatchTable.getValueAt(selectedRow, myIndexCol);
      break;

    case 3:
      text = myMatchTable.getValueAt(selectedRow, myIndexCol) + " "
          + myMatchTable.getValueAt(selectedRow, myLabelCol);
      break;
    }
    return text;
  }
  
  
  /**
   * Unlocks and clips the content, takes the first row whose clipped key equals it and returns
   * that row's display text; without a match the content is returned unchanged.
   */
  private String computeDisplayText(String content) {
    String unlockedS = GarviNia.clipped(JGTextAreaCell.unlock(content));
    int rows = myMatchTable.getRowCount();
    int index = -1;
    for (int i = 0; (index < 0) && (i < rows); i++) {
      String sl = GarviNia.clipped(myMatchTable.getValueAt(i, myIndexCol));
      if (sl.equals(unlockedS)) {
        index = i;
      }
    }
    if (index >= 0) {
      return computeDisplayText(index);
    }
    return content;
  }


  /**
   * Shows the row's display text (keeping the lock prefix when locked) and records it as the
   * generated text and the row's key as content, which lets getLine later return the key while the
   * text is untouched.
   */
  private void handleNewRowSelected(int row, int forLine, boolean isLocked) {
    String text = (isLocked?JGTextAreaCell.getLockPrefix():"") + computeDisplayText(row);
    getCombobox().setTextLine(text, forLine);
    getCombobox().setCaretPos(0);
    getCombobox().setLastGeneratedText(text, forLine);
    getCombobox().setGetContentValue(myMatchTable.getValueAt(row, myIndexCol),
        forLine);

  }


  /**
   * Matchtable fuellen
   */
  public void fill()
  {
    // Uses packet id -1 when no caller waits for the result.
    fill(-1);
  }

  /**
   * Matchtable fuellen
   */
  private synchronized void fill(int packetId)
  {
    // Without a pending filler nothing is requested; the work packet registered under this id is
    // run at once so a caller that started a transaction can continue.
    if (myFiller == null)
    {
      getGui().getFrontServer().runRegisteredWorkpacket(Integer.toString(packetId));
      return;
    }

    // The request text is copied before myFiller is cleared.
    String filler = myFiller;
    locked = true; // Jetzt kein Zuweisen moeglich!
    // Filler setzen
    if (getGui().getFrontServer().getProtocol() >= 52)
    {
      if (Gui.getOptions().comboboxForceReload)
      {
        mySavedFiller = myFiller;
      }
    }
    // Sends filler and control name to the server; only setMatchTable resets locked and wakes
    // waitForFill.
    myFiller = null; // Muss auf null gesetzt werden, damit fill() nur 1x
    // ausgeführt wird!
    getGui().sendEventDirect(getInputManager(), getMainFrame().getFormName()
        + "." + "zr", filler + "/" + getName(), packetId);

  }


  /**
   * Waits once, at most FILL_WAIT_TIMEOUT, and only when a fill is pending; the elapsed time, not
   * the wake-up itself, decides whether the warning is printed.
   */
  public synchronized void waitForFill() {
    if (locked) {
      try {
        long startTime = System.currentTimeMillis();
        wait(FILL_WAIT_TIMEOUT);
        if (System.currentTimeMillis() - startTime >= FILL_WAIT_TIMEOUT) {
          System.err.println(
              "Achtung: PersistentField-Combobox " + getName() + " wurde"
                  + " vom Backend nicht gefüllt.");
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * With a pending filler, the fill is requested inside the "fillCombobox2" transaction, and the
   * work packet reopens the box in a new thread once the server replies; since fill clears
   * myFiller, that second call takes the else branch.
   */
  private synchronized void openSelectBox(final JComponent parent, final Point origin,
      final int buttonSize) {
    if (myFiller != null) /* Falls GAR NICHTS aufgespielt wurde */
    {
      // Fuellen asynchron anstossen
      // Registrieren eines WorkPacket, das nach dem Fuellen angesprungen
      // werden soll.
      final int packetId = getGui().getFrontServer().registerWorkPacket(new PduiWorkPacket() {
        public void run()
        {
          // Ladezustand zuruecksetzen und die Auswahlbox erneut oeffnen.
          new Thread() {
            public void run() {
              getInputManager().endEventTransaction("fillCombobox2");
              openSelectBox(parent, origin, buttonSize);
            }
          }.start();
        }
      });
      // While this transaction is open, openCombobox and keyPressed ignore input for this control.
      getInputManager().startEventTransaction("fillCombobox2");

      // Starten das Fuellen
      fill(packetId);
      
    }
    else
    { 
      // The box is shown from a background thread so the wait for a pending fill does not block
      // the caller.
      new Thread() {
        public void run() {
          // Auf ein eventuell noch laufendes Fuellen warten.
          if (getGui().isConnected() && getGui().getFrontServer()
              .getProtocol() >= 111) {
            getInputManager().startEventTransaction(
                "openSelectBox." + getName());
            waitForFill();
            getInputManager()
                .endEventTransaction("openSelectBox." + getName());
          }
        
          // Restores the saved filler so the next opening reloads the table; without force reload
          // this is null and nothing changes.
          myFiller = mySavedFiller;
                
          // The current text is captured before the Swing command so the chooser can preselect it.
          final String selectedComboBoxText = getText();
          Integer choice = (Integer) new JGSwingCmd() {
            public void run() {
              // Input is disabled and the focus manager swapped out while the chooser runs; both
              // are restored afterwards, and the previously focused window and control get focus
              // back.
              getMainFrame().getInputManager().setEnabled(false);
              FocusManager oldFocusManager = GarviNia.setFocusManager(null);
              Window oldFocusedWindow = oldFocusManager.getFocusedWindow();
              myMatchTable.resetSearch();
              PduiListChoice listChoice = null;
              // The tree chooser is tried first; if its construction throws, the table chooser is
              // used instead.
              if (isComboTree()) {
                try {
                  listChoice = new PduiListChoiceTree(myMatchTable,
                      getMainFrame(), selectedComboBoxText, myAllowsNodes);
                }
                catch (Exception e) {
                  e.printStackTrace();
                }
              }
              if (listChoice == null) {
                listChoice = new PduiListChoiceTable(myMatchTable,
                    getMainFrame(), getFont(), selectedComboBoxText);
              }
              int choice = listChoice.run(parent, origin, buttonSize);
              if (choice >= 0) {
                // The chooser returns a match table row index, which is applied to the currently
                // selected line; a negative value means nothing was chosen.
                handleNewRowSelected(choice, getCombobox().getSelectedLine(), false);
              }
              getMainFrame().getInputManager().setEnabled(true);
              GarviNia.setFocusManager(oldFocusManager);
              if (oldFocusedWindow != null) {
                oldFocusedWindow.requestFocus();
              }
              // Fokussiertes Control wiederherstellen.
              if (oldFocusManager instanceof PduiInputManager) {
                ((PduiInputManager) oldFocusManager).restoreFocusedControl();
              }
              jgresult = new Integer(choice);
              myMatchTable.resetSearch();
            }
          }.go();
          // After a choice, the worker sets last key 4001 and fires the after-field handling, the
          // same key code openCombobox passes when focusing.
          if (choice.intValue() >= 0) {
            final PduiInputManager inputManager = getInputManager();
            inputManager.getWorker().addPacket(new Runnable() {
              public void run() {
                inputManager.setLastKey(4001);
                inputManager.syncAndFireAfterField(PduiMatchedEdit.this);
              }
            });

          }
        }
      }.start();
    }
  }


  /** Setzt, ob die Auswahl als Baum angezeigt wird. */
  public void setIsComboTree(boolean isTree, boolean allowsNodes) {
    // Both flags are used only with server protocol 87 or later, via isComboTree.
    myIsTree = isTree;
    myAllowsNodes = allowsNodes;
  }


  /**
   * For older servers a tree is assumed only when key column 0, label column 1, exactly four
   * columns and at least two rows with an empty key; e.g. keys "", "A", "" give true.
   */
  private boolean isComboTree() {
    // Wenn der Client das Flag als Argument geschickt bekommt, dieses verwenden.
    // Ansonsten (alter Client/neues Backend):
    // Baumstruktur aus der Combotabelle ableiten
    if (getGui().getFrontServer() != null
        && getGui().getFrontServer().getProtocol() >= 87) {
      return myIsTree;
    }
    else {
      if (myIndexCol == 0 && myLabelCol == 1) {
        if (myMatchTable.getColumnCount() != 4) {
          return false;
        }
        boolean emptyEntryFound = false;
        for (int i = 0; i < myMatchTable.getRowCount(); i++) {
          if (myMatchTable.getValueAt(i, 0).equals("")) {
            if (emptyEntryFound) {
              return true;
            }
            else {
              emptyEntryFound = true;
            }
          }
        }
        return false;
      }
    }
    return false;
  }


  /**
   * Oeffnet die Auswahlbox fuer die angegebene Zeile bzw. loest das dem
   * zugeordneten Schluessel zugewiesene Ereignis aus.
   */
  public void openCombobox(final JComponent parent, final Point origin,
      final int buttonSize, final int line) {
    // Nothing opens at design time, when disabled, on a locked line or while another event
    // transaction runs.
    if (isDesignTime() || !isEnabled() || isLocked(line) || getInputManager().isInEventTransaction()) {
      return;
    }
    // With an assigned key, the line is selected and the event mapped to that key in the shortcut
    // table is triggered instead of opening the box; an unmapped key does nothing.
    if (myAssignedKey != null) {
      getCombobox().selectLine(line);
      Integer event = getMainFrame().getShortcutTable().getEventCode(myAssignedKey);
      if (event == null) {
        return;
      }
      boolean sync = getMainFrame().isKeySyncing(myAssignedKey);
      getMainFrame().controlTriggersEvent(this,
          "zc", event.toString(), sync);
    } else {    
      PduiWorkPacket task = new PduiWorkPacket() {
         public void run() {
           // The task may run later after a focus change, so it stops if focus or the selected
           // line moved meanwhile.
           if (!hasFocus() || line != getSelectedLine()) {
             return;
           }
           Gui gui = getMainFrame().getGui();
           if (myEventCode > 0 && gui != null && gui.isConnected() && 
               !getMainFrame().isDesignTime()) {
             // The box opens only when the server answers the event code and runs this work
             // packet.
             int packetId = gui.getFrontServer().registerWorkPacket(new PduiWorkPacket() {
                public void run()
                {
                  openSelectBox(parent, origin, buttonSize);
                }
              });
              gui.sendEventDirect(getInputManager(), getMainFrame().getFormName() +
                    "." + "zk", Integer.toString(myEventCode), packetId);
              } else {
                openSelectBox(parent, origin, buttonSize);              
              }
           }
      };
      // If the control is not active, focused or on the requested line, focus is moved first and
      // the task runs as its continuation.
      if(!getInputManager().getActiveControls().contains(this) || !hasFocus() || 
          getSelectedLine() != line) {
        getInputManager().setFocusTo(this, line, true, true, 4001, false, task);
      }
      else {
        task.run();
      }
    }
  }
  
  

  public boolean isLocked(){
    // The lock state comes from the lock prefix in the line's last generated text.
    return isLocked(getCombobox().getSelectedLine());
  }

  public boolean isLocked(int line) {
    return JGTextAreaCell.isLocked(getCombobox().getLastGeneratedText(line));
  }

  /**
   */
  public void focusGained(final boolean again) {
    // Runs later on the Swing thread, when focus may already be gone; the text is selected only on
    // the first focus gain, not when focus comes back.
    super.focusGained(again);
    new JGSwingCmd() {
      public void run() {
        if (!hasFocus() || !isEnabled() || isLocked() || !getCombobox().isEditable()) {
          return;
        }
        getCombobox().getCaret().setVisible(true);
        // Text nur beim ersten Fokuserhalt markieren.
        if (!again) {
          getCombobox().selectTextInLine(getSelectedLine());
        }
      }
    }.goLater();
  }

  /**
   */
  public void focusLost() {
    super.focusLost();
    try{
      // The suggestion tooltip is shared by all controls, so it is closed when focus leaves;
      // Errors from it are swallowed.
      PduiToolTip.getSharedInstance().kill();
    } catch (Error er) { }    
  }

  /**
   */
  public void mouseClicked(MouseEvent e) {
    // autoComplete registers this control as the tooltip's mouse listener, so clicks in its table
    // arrive here: the clicked suggestion replaces the line and a simulated Enter follows.
    if (e.getComponent() instanceof JTable) {
      e.consume();
      setText(PduiToolTip.getSharedInstance().getSelectedItem(), getSelectedLine());
      simulateEnterTyped();
    }
  }

  /**
   * Klicks in die Vorschlagsliste werden verbraucht.
   */
  public void mousePressed(MouseEvent e) {
    if (e.getComponent() instanceof JTable) {
      e.consume();
    }
    // Suggestion-table clicks are consumed but still passed to the base class.
    super.mousePressed(e);
  }

  /**
   */
  public void keyTyped(KeyEvent e) {
    // Navigationstasten nicht weiterreichen.
    if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP
        || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
        || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
      // Consumes vertical navigation keys in typed events so they do not reach the base handling.
      e.consume();
    }
  }

  /**
   */
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP
        || e.getKeyCode() == KeyEvent.VK_RIGHT
        || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
        || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
      // Also consumes the right arrow, which keyPressed uses with Ctrl to open the combobox.
      e.consume();
    }
  }

  public void keyPressed(KeyEvent e) {

    /* Nicht abschicken, solange ein anderes Feld bearbeitet wird. */

    if (getInputManager().isInEventTransaction() || !isEnabled()) {
      // Keys are dropped while a fill or event transaction runs or when disabled, so nothing is
      // sent for this field meanwhile.
      e.consume();
      return;
    }

    // All shortcuts here need Ctrl: Ctrl+Right opens the combobox, and while the tooltip is
    // visible Ctrl+Down/Up move its marker and Ctrl+Enter takes the marked item and simulates
    // Enter.
    if (GarviNia.isControlKeyDown(e)) {
      if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
        getCombobox().openCombobox(getSelectedLine());
        e.consume();
      }

      // Autofill-Popup-Verhalten
      if (PduiToolTip.getSharedInstance().isVisible()) {
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
          try{
            PduiToolTip.getSharedInstance().markerDown();
          } catch (Error er) { }          
          e.consume();
        }
        if (e.getKeyCode() == KeyEvent.VK_UP) {
          try{
            PduiToolTip.getSharedInstance().markerUp();
          } catch (Error er) { }          
          e.consume();
        }
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          String text = null;
          try{
            text = PduiToolTip.getSharedInstance().getSelectedItem();
          } catch (Error er) { }
          if (text != null) {
            setText(text, getSelectedLine());
          }
          e.consume();
          simulateEnterTyped();
        }
      }
    }
    // Every key that passes the first check also reaches the base handler, consumed or not.
    super.keyPressed(e);
  }


  /**
   * Case-insensitive substring search over key and label of each row; a row is added once even if
   * both match, and an empty text matches every row. E.g. "de" matches ("NL","Niederlande")
   * through its label.
   */
  private ArrayList<String[]> getPossibilities(String text)
  {
	  text = text.toLowerCase();
    ArrayList<String[]> result = new ArrayList<String[]>();
    for (int i = 0; i < myMatchTable.getRowCount(); i++) {
      String[] possibleRow = new String[2];
      possibleRow[0] = myMatchTable.getValueAt(i, myIndexCol);
      possibleRow[1] = myMatchTable.getValueAt(i, myLabelCol);
      for (String column : possibleRow) {
        if (column.toLowerCase().contains(text)) {
          result.add(possibleRow);
          break;
        }
      }
    }
    return result;
  }


  private void autoComplete(boolean isBackSpace) {
    // Completion is skipped at design time, when disabled, locked, read-only, during a
    // transaction, without a table or with autocomplete turned off.
    if(isDesignTime() || !isEnabled() || isLocked() || !isEditable() || 
        getInputManager().isInEventTransaction() || myMatchTable == null || !myIsAutocompleteEnabled) {
      return;
    }
    try {
      JGScrollableArea myArea = getScrollableArea();
      Component cellEditor = myArea.getCellEditor();
      if (!(cellEditor instanceof JGComboboxEditor)) {
        return;
      }
      JGTextAreaCell cell = ((JGComboboxEditor) cellEditor).getTextAreaCell();
      String text = cell.getText().toLowerCase();

      PduiToolTip tip = PduiToolTip.getSharedInstance();
      // Parent setzen und Mouselistener registrieren
      tip.setParent(cellEditor);
      tip.setMouseListener(this);

      // Blank input with the tooltip hidden shows nothing; with the tooltip visible it goes on so
      // the tooltip can be hidden below.
      if (text.trim().length() < 1 && !tip.isVisible()) {
        return;
      }

      ArrayList<String[]> possibilities = getPossibilities(text);

      int maxLines = Gui.getOptions().comboboxToolTip;

      // Inline completion needs a non-backspace key and either the option value 1 or a single
      // match; e.g. typed "deu" and label "Deutschland": text becomes "Deutschland", dot at 11
      // moved back to 3, so "tschland" is selected and the next key overwrites it.
      if (possibilities.size() > 0 && !isBackSpace
          && (maxLines == 1 || possibilities.size() == 1)) {

        String[] row = possibilities.get(0);
        for (int i = 0; i < row.length; i++) {
          if (row[i].toLowerCase().startsWith(text)) {
            cell.setText(row[i]);
            cell.getCaret().setDot(cell.getText().length());
            cell.getCaret().moveDot(text.length());
            break;
          }
        }
      }

      // The list is shown for 2 to maxLines-1 matches, or for a single match when already visible;
      // with maxLines 10, 2 to 9 matches are listed and exactly 10 leaves the tooltip as it is.
      if (possibilities.size() > 1 && possibilities.size() < maxLines
          || possibilities.size() == 1 && tip.isVisible()) {
        tip.flushTextLines();
        for (int o = 0; o < possibilities.size(); o++) {
          tip.addTextLine(possibilities.get(o));
        }
        tip.show();
        tip.setSelectedRow(0);

      }
      // No match, more than maxLines matches or empty text hides a visible tooltip after 3000 ms.
      if ((possibilities.size() < 1 || possibilities.size() > maxLines || text
          .length() < 1)
          && tip.isVisible()) {
        tip.startHideTimer(3000);
      }

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    catch (Error er) {
      er.printStackTrace();
    }
  }


  public void setMatchTable(PduiBasicTable table) {
    // Lines without a generated text are set again without fetching, so raw keys entered during
    // the fill now get their display text.
    myMatchTable = table;

    // Zeilen ohne generierten Text neu zuordnen
    for (int i = 0; i < this.getScrollLineCount(); i++) {
      if (getCombobox().getLastGeneratedText(i) == null
          || getCombobox().getLastGeneratedText(i).equals("")) {
        setText(getLine(i), i, false);
      }
    }
    // Ends the pending fill and wakes every thread in waitForFill.
    synchronized (this) {
      locked = false; // Jetzt darf wieder zugewiesen werden!
      this.notifyAll();
    }
  }


  // Matchtabelle loeschen
  public void clearMatchTable() {
    // Only the table is replaced; line texts and the locked flag stay as they are.
    myMatchTable = new PduiBasicTable();
  }


  public void setText(String s, int line) {
    // The short form requests a fill if one is pending.
    setText(s, line, true);
  }

  /**
   * Matching with index.
   */
  public void setText(final String s, final int line, final boolean fetchBoxIfNeeded) {
    new JGSwingCmd() {
      public void run() {
        int rows = myMatchTable.getRowCount();
        int index = -1;
        if (s.trim().length() > 0) {
          synchronized (this) {
            // Falls noetig, Fuellen der Matchtabelle anstossen
            final PduiInputManager inputManager = getInputManager();
            if (fetchBoxIfNeeded && myFiller != null) {

              final int packetId = getGui().getFrontServer()
                  .registerWorkPacket(new PduiWorkPacket() {
                    public void run()
                    {
                      // Ladezustand zuruecksetzen.
                      inputManager
                          .endEventTransaction("fillCombobox1");
                    }

                    public void cancel() {
                      inputManager
                          .endEventTransaction("fillCombobox1");
                    }
                  });
              inputManager.startEventTransaction("fillCombobox1");
              fill(packetId);
              PduiMatchedEdit.super.setText(s, line);
              getCombobox().setLastGeneratedText("", line);
              return;
            }
          }
          // Keys are compared after unlocking and clipping both sides; the first equal row wins.
          String unlockedS = GarviNia.clipped(JGTextAreaCell.unlock(s));
          for (int i = 0; (index < 0) && (i < rows); i++) {
            String sl = GarviNia.clipped(myMatchTable.getValueAt(i,
                myIndexCol));
            if (sl.equals(unlockedS)) {
              index = i;
            }
          }
        }

        // Without a GUI or a match the raw text is kept, and the empty generated text makes
        // getLine return it unchanged.
        if (index >= 0 && getGui() != null) {
          handleNewRowSelected(index, line, JGTextAreaCell.isLocked(s));
        }
        else {
          PduiMatchedEdit.super.setText(s, line);
          getCombobox().setLastGeneratedText("", line);
        }
      }
    }.go();
  }


  public String getText() {
    // Reports the selected line, so it returns the key while that line's generated text is
    // untouched.
    return getLine(getCombobox().getSelectedLine());
  }
  
  public String getLine(int n) {
    // Compares the first min(maxColumns, generated length) characters; e.g. generated "DE
    // Deutschland" with maxColumns 5 and text "DE De" counts as unmodified and returns the stored
    // key. When that length is 0 the full strings are compared, and a text shorter than it counts
    // as modified.
    String text = super.getLine(n);
    // Ist der generierte Text unveraendert, wird der Schluessel geliefert.
    String lastGeneratedText = getCombobox().getLastGeneratedText(n);
    boolean modified;
    int columns = Math.min(getMaxColumns(), lastGeneratedText.length());
    if (columns <= 0) {
      modified = !text.equals(lastGeneratedText);
    }
    else {
      try {
        modified = !text.substring(0, columns).equals(
            lastGeneratedText.substring(0, columns));
      }
      catch (IndexOutOfBoundsException e) {
        modified = true;
      }
    }
    if (!modified) {
      return getCombobox().getContent(n);
    }
    return text;    
  }


  public String getPrintingLine(int n)
  {
    // Prints the generated text, or for lines without one (such as free input) computes a display
    // text from the line value.
    String result = getCombobox().getLastGeneratedText(n);
    // Wenn LastGeneratedText empty ist, Text generieren-> z.B. für freibeschreibbare Combos
    if (result.trim().length() == 0)
    {
      result = computeDisplayText(getLine(n));
    }
    return result;
  }

  
  public void removeLine(int l) {
    // Line indices past the end are ignored.
    if (l >= getScrollableArea().getLineCount()) {
      return;
    }
    ((JGComboboxArea) getScrollableArea()).removeLine(l);
  }


  public ArrayList<PduiProperty> getProperties() {
    // Each choice property uses its own non-free PduiMatchedEdit over a one-column table, preset
    // to the current value; changedProperty recognizes the same label strings, so both places must
    // change together.
    ArrayList<PduiProperty> list = super.getProperties();

    // Anzeigetext
    PduiBasicTable table = new PduiBasicTable(1, new String[][] { { "Standard" },
        { "Nur Schlüssel" }, { "Nur Ausprägung" },
        { "Schlüssel und Ausprägung" } });
    PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    switch (myCombotextType)
    {
    case 1:
      control.setText("Nur Schlüssel");
      break;
    case 2:
      control.setText("Nur Ausprägung");
      break;
    case 3:
      control.setText("Schlüssel und Ausprägung");
      break;
    default:
      control.setText("Standard");
    }
    list.add(new PduiProperty("Anzeigetext:", control));
      
    // Freie Eingabe erlaubt.
    table = new PduiBasicTable(1,
        new String[][] { { "Ja" }, { "Nein" } });
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    control.setText(myIsFreeEditable ? "Ja" : "Nein");
    list.add(new PduiProperty("Freie Eingabe erlauben:", control, true, true));

    // Autocompletion erlaubt.
    table = new PduiBasicTable(1,
            new String[][]{{"Ja"}, {"Nein"}});
    control = new PduiMatchedEdit(table, 4);
    control.setFreeEditable(false);
    control.setText(myIsAutocompleteEnabled ? "Ja" : "Nein");
    list.add(new PduiProperty("Autovervollständigung:", control, true, true));
    return list;
  }


  public void changedProperty(PduiProperty p) {
    if (p.getName().equals("Zugeordnete Taste:")) {
      String key = ((PduiMatchedEdit) p.getEditControl()).getText();
      // "keine" clears the assigned key; any other text is parsed into a PduiKey.
      if (!key.equals("keine")) {
        setAssignedKey(new PduiKey(key));
      }
      else {
        setAssignedKey(null);
      }
    }
    else if (p.getName().equals("Ereigniscode:")) {
      // Integer.parseInt throws NumberFormatException for non-numeric text.
      myEventCode = Integer.parseInt(((PduiEditText) p.getEditControl())
          .getText());
    }
    else if (p.getName().equals("Anzeigetext:")) {
      // Unknown texts, including "Standard", fall back to type 0.
      String value = ((PduiMatchedEdit) p.getEditControl()).getText();
      if (value.equals("Nur Schlüssel")) {
        myCombotextType = 1;
      }
      else if (value.equals("Nur Ausprägung")) {
        myCombotextType = 2;
      }
      else if (value.equals("Schlüssel und Ausprägung")) {
        myCombotextType = 3;
      }
      else {
        myCombotextType = 0;
      }
    }
    else if (p.getName().equals("Freie Eingabe erlauben:")) {
      boolean editable = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
      // Logged only when the value actually changes and the main frame is connected.
      if (myIsFreeEditable != editable) {      
          setFreeEditable(editable);
          if (getMainFrame().isConnected()) {
            getMainFrame().getChangeLogger().recordChange(getControlID(), Boolean.toString(editable), 
                             PduiChangeLogger.ChangeType.CBFREEEDITABLE);
          }
      }
    }
    else if (p.getName().equals("Autovervollständigung:")) {
        myIsAutocompleteEnabled = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
    }
    else  {
      super.changedProperty(p);
    }

  }


  public int getTypeIdentifier() {
    return PduiControl.TYPE_PDUIMATCHEDEDIT;
  }


  /**
   * Die Combobox ist freibeschreibbar bzw. nicht freibeschreibbar.
   */
  public void setFreeEditable(boolean flag) {
    myIsFreeEditable = flag;
    // The help text is refreshed because it depends on free editability.
    visualizeHelpText();
  }


  /**
   * Die Combobox ist freibeschreibbar.
   */
  public boolean isFreeEditable() {
    return myIsFreeEditable;
  }


  public String getContent() {
    // Same as getText, so the key is returned while the selected line is unmodified.
    return getText();
  }


  public String getContent(int line) {
    // Returns the content value stored for the line, not its visible text.
    return getCombobox().getContent(line);
  }


  public void setAssignedKey(PduiKey key) {
    myAssignedKey = key;
  }


  public String getDescription() {
    return "Auswahlfeld";
  }


  public void setIndexColumn(int idx) {
    // Changes only the key column; the label column stays as set.
    myIndexCol = idx;
  }


  public void setLabelColumn(int idx) {
    myLabelCol = idx;
  }


  public void reset() {
    super.reset();
    // Clears content and generated text of every line, so getLine afterwards returns the visible
    // text.
    for (int i = 0; i < getCombobox().getLineCount(); i++) {
      getCombobox().setGetContentValue("", i);
      getCombobox().setLastGeneratedText("", i);
    }
  }


  private int findRowInSelectTable(String s) {
    // Exact comparison without the unlocking and clipping setText applies; returns -1 when no key
    // matches.
    for (int i = 0; i < myMatchTable.getRowCount(); i++) {
      if (myMatchTable.getValueAt(i, myIndexCol).equals(s)) {
        return i;
      }
    }
    return -1;
  }


  private void showDisplayText(final String typedText, final int line) {
    final int selectedRow = findRowInSelectTable(typedText);
    // The display text changes only when the value is an existing key, and later on the Swing
    // thread.
    if (selectedRow >= 0) {
      new JGSwingCmd() {
        public void run() {
          handleNewRowSelected(selectedRow, line, false);
        }
      }.goLater();
    }
  }


  public boolean isDataValid(final int line, final boolean isConstruct) {
    // For the selected line with autocomplete on and exactly one candidate, the line is rewritten
    // to that candidate's key: a valid value needs a column equal to it ignoring case, an invalid
    // one a column containing it; e.g. invalid "deutsch" with the sole candidate
    // ("DE","Deutschland") becomes "DE".
    if (line == getSelectedLine()) {
      new JGSwingCmd() {
        public void run() {
          String content = getCombobox().getText();
          if (content != null && content.length() > 0 &&
              myIsAutocompleteEnabled) {
            ArrayList<String[]> possibilities = getPossibilities(content);
            if (possibilities.size() == 1) {
              boolean valid = isDataValidImpl(getSelectedLine(), false);
              for (String s: possibilities.get(0)) {
                if (valid) {
                  if (s.equalsIgnoreCase(content)) {
                    content = possibilities.get(0)[0];
                    break;
                  }
                } else {
                  if (s.toLowerCase().contains(content.toLowerCase())) {
                    content = possibilities.get(0)[0];
                    break;
                  }
                }
              }
              getCombobox().setTextLine(content, getSelectedLine());
            }
          }
        }
      }.go();
    }
    // Validation always uses the stored content of the requested line, after any rewrite above.
    return isDataValidImpl(line, isConstruct);
  }


  private boolean isDataValidImpl(int line, boolean isConstruct) {
    int rows = myMatchTable.getRowCount();
    String data = getCombobox().getContent(line);
    // An empty value outside construct mode is valid only when the field is not required.
    if (data.length() == 0 && !isConstruct) {
      return !isRequired();
    }
    // Locked lines are accepted without checking the table.
    if (isLocked(line)) {
      return true;
    }
    // Free input is checked only by the validator; a value that happens to be a key still gets its
    // display text.
    if (myIsFreeEditable) {
      if (getValidator().isDataValid(data, getDbType(), isConstruct)) {
        showDisplayText(data, line);
        return true;
      }
      return false;
    }
    else if (data.equals("")) {
      return isRequired();
    }
    
    // A value valid by key gets its display text; otherwise the generated text is cleared so
    // getLine reports the typed text.
    for (int i = 0; i < rows; i++) {
      if (data.equals(myMatchTable.getValueAt(i, myIndexCol))) {
        showDisplayText(data, line);
        return true;
      }
    }
    getCombobox().setLastGeneratedText("", line);
    return false;
  }
  
  /**
   * Simuliert einen Enter-Tastendruck auf dem fokussierten Component.
   */
  private static void simulateEnterTyped() {
    new JGSwingCmd() {
      public void run() {
        FocusManager fm = FocusManager.getCurrentManager();
        KeyEvent e = new KeyEvent(fm.getFocusOwner(), KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ' ');
        fm.processKeyEvent(fm.getFocusOwner(), e);
      }
    }.goLater(true);
    new JGSwingCmd() {
      public void run() {
        FocusManager fm = FocusManager.getCurrentManager();
        KeyEvent e = new KeyEvent(fm.getFocusOwner(), KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ' ');

        fm.processKeyEvent(fm.getFocusOwner(), e);
        
      }
    }.goLater(true);
  }


  /**
   * (non-Javadoc)
   * 
   * @see zenderen.controls.components.JGTextAreaCell.AfterKeyTypedListener#afterKeyTyped(java.awt.event.KeyEvent)
   */
  public void afterKeyTyped(KeyEvent e) {
    // Printable characters trigger completion; backspace triggers only the suggestion list,
    // because autoComplete skips inline completion for it, and delete, tab and enter trigger
    // nothing.
    char c = e.getKeyChar();
    if (c != KeyEvent.CHAR_UNDEFINED && c != KeyEvent.VK_BACK_SPACE &&
        c != KeyEvent.VK_DELETE && c != KeyEvent.VK_TAB && c != KeyEvent.VK_ENTER) {
      autoComplete(false);
      e.consume();
    }
    if (c == KeyEvent.VK_BACK_SPACE) {
      autoComplete(true);
      e.consume();
    }
  }


  /**
   * Setze das Flag, ob das Control beschreibbar ist. Da die Combobox auch eine freie Eingabe
   * ermoeglichen kann, muss auch der Editor von der Combobox editierbar sein
   * @param flag boolean 
   */
  public void setDesignedEditable(boolean flag) {
    // The combobox editor follows the flag so free input can be typed; the null check covers the
    // case where no scrollable area exists yet.
    super.setDesignedEditable(flag);
    if (getCombobox() != null) {
      getCombobox().setEditable(flag);
    }
  }

}
