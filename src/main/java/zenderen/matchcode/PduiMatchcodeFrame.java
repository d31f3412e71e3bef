/*
 * Builds a matchcode search window: a block of match input fields above a zebra-striped result
 * table, with an optional strip of per-column sum labels under the table. The constructor sets up
 * the table's zoom keys, stripe colors, selection mode and header, then the sum panel. It
 * registers screen records for the match fields and the table, adds an F7 search hotkey, and
 * installs listeners. Double-click or Enter on the table fires the F4 key's event, and closing the
 * window fires the F8 key's event. Column changes realign the sum labels at once, while model
 * changes recompute the sums through a restartable one-second timer. Window bounds are kept in
 * preferences under keys built from the database name and an MD5 of the field lists.
 */
package zenderen.matchcode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.PduiOptions;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiControlSwing;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiStaticText;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiColorUI;
import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.events.PduiKey;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.Messages;
import zenderen.misc.PduiHotkeyOptions;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.screenrecords.PduiScreenRecordManager;
import zenderen.screenrecords.PseudoScreenRecord;
import zenderen.synth.LookAndFeel4;

/**
 * Frame for the matchcode
 */
public class PduiMatchcodeFrame extends PduiFrame implements ActionListener, PduiFrame.JFrameWrapperListener {

    /**
     * Upper bound in pixels used twice in computeMatchLines: each field's preferred width is
     * clamped to it, and a layout is accepted once its longest line fits within it.
     */
    private static final int MAX_WIDTH = 1000; /* used for computation of rows for matchcode */
    /**
     * In one-monitor mode this size is stored in place of a saved size larger than the screen, and
     * every resize sets it as the frame's minimum size.
     */
    private static final Dimension MATCHCODE_FRAME_DEFAULTSIZE = new Dimension(800, 640);
    private static final int MIN_FRAME_HEIGHT = 640;
    private static final int MIN_FRAME_WIDTH = 800;
    
    /**
     * Supplies an optional custom colorset; it is read in the constructor and again on every
     * refreshToolbar, so valid custom stripe and panel colors are reapplied each time.
     */
    private PduiColorUI colorChanger = null;
    private PduiMatchcodeTable table;
    private PduiControlSwing  tableControl;
    private JLabel[] sumFields;
    private JPanel sumPanel;
    /**
     * Static, so the show/hide state of the sum strip is shared by all matchcode frames; a frame
     * built later starts with whatever the last toggle left, and actionPerformed only recomputes
     * sums while it is true.
     */
    private static boolean sumFieldsVisible = true;
    /**
     * Fires actionPerformed on this frame after 1000 ms; refreshSumFields restarts it on every
     * model change, so a burst of changes leads to one sum recomputation a second after the last
     * change.
     */
    private Timer sumFieldRefreshTimer = new Timer(1000, this);
    /**
     * MD5 of the match and target field lists, set by createFormfileName and used as the last part
     * of every window preference key.
     */
    private String myFormfileName;

    /**
     * Creates one PduiFrame
     * @param matchFieldNames e.g. { "firstname" , "lastname" , "zipcode" , "region" }
     * @param matchFieldSizes e.g. { 30 , 30 , 5 , 10 }
     * @param isCombobox true for matchfield = combo (editable) , false for normal
     * @param targetFieldNames  e.g. { "firstname" , "lastname" , "zipcode" , "city" , "region" }
     * @param targetFieldSizes e.g. { 30 , 30 , 5 , 20 , 20 }
     * @param multiLineSelection if TRUE then several rows can selectable (via shift+click or ctrl+click) otherwise only one row
     */
    public PduiMatchcodeFrame(Gui gui, String formName,
                              String[] matchFieldNames, int[] matchFieldSizes, boolean[] isCombobox,
                              String[] targetFieldNames, int[] targetFieldSizes, boolean multiLineSelection) {
        // The anonymous main group overrides scale with an empty body, so scaling requests reach
        // the main group but change nothing; the title gets the multi-selection suffix only when
        // multiLineSelection is true.
        super(new PduiGroup(2, 10, true) {
                  /* main group of the matchcode is not scaled */
                  @Override
                  public void scale(double factorX, double factorY) {}
              }, Messages.getString("PduiMatchcodeFrame.window.title") + (multiLineSelection ? Messages.getString("PduiMatchcodeFrame.windows.title-multiselection") : ""), false, true, gui, formName);
        // With closing disabled, a click on the window's close box does nothing by itself; the
        // window listener added below turns it into the F8 event instead.
        super.getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        super.getFrame().setPackEnabled(false);
        // Must run before anything reads getFormFileName, since restoreWindowPos and saveWindowPos
        // put this hash into their preference keys.
        createFormfileName(matchFieldNames,targetFieldNames);

        final PduiOptions options = Gui.getOptions();

        colorChanger = new PduiColorUI(options);

        /* create components */
        table = new PduiMatchcodeTable(getFrame(), targetFieldNames);
        // targetFieldSizes is taken as parallel to targetFieldNames, one size per table column.
        table.setFieldSizes(targetFieldSizes);
        
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl plus the configured zoom keys work while any component
        // in the window has focus, such as a match field, not only the table.
        InputMap im = table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // zoom in im table -> STRG + "+" (Preference) 
        im.put(KeyStroke.getKeyStroke(Gui.getOptions().matchZoomKeys[0], InputEvent.CTRL_DOWN_MASK), "zoom in");
        // zoom out im table -> STRG + "-" (Preference) 
        im.put(KeyStroke.getKeyStroke(Gui.getOptions().matchZoomKeys[1], InputEvent.CTRL_DOWN_MASK), "zoom out");
        // The action names must match the strings put into the input map above, or the key strokes
        // find no action.
        table.getActionMap().put("zoom in", new PduiMatchcodeTableZoom(true, table));
        table.getActionMap().put("zoom out", new PduiMatchcodeTableZoom(false, table));
        
        int cid=colorChanger.getColorsetID();
        // Stripe colors are chosen in this order: a valid custom colorset, then a fixed
        // white/light-blue pair when the table has no background, then the LookAndFeel4 colors in
        // development mode, else the table background plus the options' second-line color.
        if (colorChanger != null && colorChanger.changeIsValid(cid)) {
            table.setLineBackgrounds(new Color[]{
                                             colorChanger.getCustomFirstLineHighlight_AsColorObj(cid),
                                             colorChanger.getCustomSecondLineHighlight_AsColorObj(cid)
                                         });
        } else if (table.getBackground() == null) {
            //keine changes notwendig bzw. color-chanages nicht erlaubt
            System.err.println("PduiMatchcodeFrame::Const::Error -> table.getBackground() is NULL - Using default-secondline-color");
            // Fallback stripes: pure white for even rows and a light blue for odd rows.
            table.setLineBackgrounds(new Color[]{
                                             new Color(0xffffff),
                                             new Color(235, 240, 255)
                                         });//Ersatz für Very-DarkBlue-Color!!
        } else if (Gui.getOptions().getLookAndFeel() == 4 && Gui.getOptions().isInDevelopment) {
            // Zebrastreifen aus LookAndFeel4...
                    if (LookAndFeel4.swapMatchcodeRowColors == false) {
                        // swapMatchcodeRowColors only reverses which of the two LookAndFeel4
                        // colors comes first.
                        table.setLineBackgrounds(new Color[]{ LookAndFeel4.firstMatchcodeRow, LookAndFeel4.secondMatchcodeRow });
                    }
                    else {
						    // Zebrastreifen mit vertauschten Farben...
                            table.setLineBackgrounds(new Color[]{ LookAndFeel4.secondMatchcodeRow, LookAndFeel4.firstMatchcodeRow });
                    }
                    // The row height comes from LookAndFeel4 only in this branch; the other
                    // branches leave the table's row height as it is.
                    table.setRowHeight(LookAndFeel4.MATCHCODE_ROW_HEIGHT);
                    //Ersetzt die Valdato-Logik des Zebrastreifens....
            } else {
                // Rebuilding from the red, green and blue parts yields an opaque color, dropping
                // any alpha the option value has.
                Color scndLineColor =
                    new Color(Gui.getOptions().secondLineHighlight.getRed(),
                            Gui.getOptions().secondLineHighlight.getGreen(),
                            Gui.getOptions().secondLineHighlight.getBlue());

                // Only the exact value 0,5,20 is replaced; any other dark color is used unchanged
                // as the second stripe.
                if (scndLineColor.equals(new Color(0, 5, 20))) {
                    //Ersatz für Very-DarkBlue-Color!!
                    scndLineColor = new Color(235, 240, 255);
                    System.out.println("PduiMatchcodeFrame::secondLineHighlight-Color was 0,5,20 >> corrected into 235,240,255");
                }
                // The first stripe reuses the table's own background, so even rows keep the
                // look-and-feel background.
                table.setLineBackgrounds(new Color[]{
                                                 table.getBackground(),
                                                 scndLineColor
                                             });
            }

        table.setSelectionBackground(options.highlightedLineBackground.plus(
                                         table.getBackground()));
        table.setSelectionForeground(options.highlightedLineForeground);

        // Only multi-selection frames change the mode here; otherwise the mode that the table sets
        // for itself stays.
        if (multiLineSelection) {
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        // Header adjustments apply only in development mode.
        if(Gui.getOptions().isInDevelopment) {
            // Only the height is taken from LookAndFeel4; the width is whatever the header reports
            // at construction time.
            JTableHeader tableHeader = table.getTableHeader();
            // default-kopfzeile mit selbst definierter hoehe
            tableHeader.setPreferredSize(new Dimension(tableHeader.getWidth(), LookAndFeel4.MATCHCODE_HEADER_HEIGHT)); 
            // The cast requires the header's default renderer to be a DefaultTableCellRenderer;
            // any other renderer class throws ClassCastException here.
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(LookAndFeel4.MATCHCODE_HEADER_ALIGN);
        }

        /* vertical scrollbar always visible, no horizontal scrollbar */
        JScrollPane scrollPane =
            new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        /* patch for transparency on disabled look and feel */
        if (Gui.getLookAndFeel().isValdatoUI()) {
            // For the Valdato UI the empty viewport area below the rows gets the disabled-text
            // background.
            scrollPane.getViewport().setBackground(PduiLookAndFeel.getConstants().
                                                   getTextBackgroundDisabled());
        }

        // The scroll pane starts at the table's preferred viewport size.
        scrollPane.setPreferredSize(table.getPreferredScrollableViewportSize());

        // A null layout means the sum labels appear only where replaceSumFields places them; the
        // preferred width of 0 is widened by the BorderLayout SOUTH slot.
        sumPanel = new JPanel(null);
        sumPanel.setPreferredSize(new Dimension(0, 18));
        sumPanel.setBackground(colorChanger.getCustomPanelBackgroundDark(cid));
        // Initial visibility follows the shared static flag.
        sumPanel.setVisible(sumFieldsVisible);

        // One label per model column, indexed by model index, so replaceSumFields and
        // actionPerformed can map view columns back to labels through getModelIndex.
        sumFields = new JLabel[targetFieldNames.length];

        for (int i = 0; i < targetFieldNames.length; i++) {
            sumFields[i] = new JLabel();
            sumFields[i].setName("" + i);
            // Each label stays hidden until actionPerformed receives a non-null sum for its
            // column.
            sumFields[i].setVisible(false);
            sumFields[i].setHorizontalAlignment(SwingConstants.RIGHT);

            sumPanel.add(sumFields[i]);
        }

        /* listener for table changing */
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {}
            public void columnRemoved(TableColumnModelEvent e) {}
            public void columnMarginChanged(ChangeEvent e) {
                replaceSumFields();
            }
            public void columnMoved(TableColumnModelEvent e) {
                replaceSumFields();
            }
            public void columnSelectionChanged(ListSelectionEvent e) {}
        });

        // Every model change only restarts the timer; the actual sum computation happens in
        // actionPerformed.
        table.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    refreshSumFields();
                }
            });

        final JPanel tablePanel = new JPanel(new BorderLayout());
        Gui.getLookAndFeel().applyPduiGroup(tablePanel);

        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.add(sumPanel, BorderLayout.SOUTH);

        // Wraps table plus sum strip as one control; getFocus is overridden so focus goes to the
        // table rather than the surrounding panel.
        tableControl =
                new PduiControlSwing(tablePanel) {
                        public void getFocus() {
                            table.requestFocus();
                        }
                    };
        tableControl.setName("targetTable");

        // A double-click that is not a popup trigger selects, just like Enter below.
        table.addMouseListener(new MouseAdapter() {
                                   public void mouseClicked(MouseEvent e) {
                                       if (!e.isPopupTrigger() && e.getClickCount() == 2) {
                                           fireTableSelected();
                                       }
                                   }
                               });

        // Enter is handled on key release and fires the same selection as a double-click.
        table.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        fireTableSelected();
                    }
                }
            });

        // When the table gains focus, the input manager's focus is set to tableControl as well.
        table.addFocusListener(new FocusAdapter() {
                                   public void focusGained(FocusEvent e) {
                                       getInputManager().setFocusTo(tableControl,
                                                                         1,
                                                                         true, true,
                                                                         0,
                                                                         false);

                                   }
                               });

        // The pseudo record "targetArray" holds the table and lists the table control by its name
        // "targetTable".
        PduiScreenRecord record =
            new PseudoScreenRecord("targetArray", table);
        record.add(tableControl.getName());

        getScreenRecordManager().add(record);

        /* create layout of components */
        super.getMainGroup().add(createMatchGroup(getScreenRecordManager(),
                                                   matchFieldNames,
                                                   matchFieldSizes,
                                                   isCombobox));
        // Match fields are added first, then the table; rehashMembers runs after both are in the
        // main group.
        super.getMainGroup().add(tableControl);
        super.rehashMembers();

        /* add remote key */
        PduiHotkeyOptions keys = getHotkeyOptions();
        // The same F7 key is passed as both of the first two key arguments, with the localized
        // search label.
        PduiKey search = new PduiKey("f7");

        keys.add(search, search, true, Messages.getString("PduiMatchcodeFrame.button.search"), "",
                 7);
        setHotkeyOptions(keys);

        /* cancel frame on close */
        super.getFrame().addWindowListener(new WindowAdapter() {
                // F8 must be in the active control set; otherwise indexOf returns -1 and get
                // throws, unlike fireTableSelected, which catches that case.
                public void windowClosing(WindowEvent we) {
                    ArrayList<Object> controlSet = getActiveControlSet();

                    PduiKey key = (PduiKey) controlSet.get(controlSet.indexOf(new PduiKey(
                                                                                   "f8")));

                    tableControl.fireEvent("zc", "" + key.getEventCode(), false);
                }
            });
        
        // In a headless environment there is no window to listen to or toolbar to draw, so both
        // steps are skipped.
        if (!GraphicsEnvironment.isHeadless())
        {
        	// Registers this frame as the wrapper's listener so frameDisposed, frameShown and
        	// componentResized are called on it.
        	getFrame().addListener(this);
        	refreshToolbar();
        }
    }

    //Garantiert eine eindeutiges MD5 für WindowPosition-Storage
    //--> aus Feldlisten berechnet
    private void createFormfileName(String[] matchFieldNames, String[] targetFieldNames)
    {
    	// Builds one slash-terminated string from both lists in order; match {name} with target
    	// {name, city} gives "name/name/city/", so different lists or orders give different keys.
    	String fieldlist="";
    	for (String s : matchFieldNames){
    		fieldlist = fieldlist+s+"/";
    	}
    	for (String s : targetFieldNames){
    		fieldlist = fieldlist+s+"/";
    	}
    	myFormfileName = GarviNia.getMD5Hash(fieldlist);
    }

    /**
     * Position is saved before the superclass disposes the frame, while its bounds can still be
     * read.
     */
    @Override
    public void frameDisposed() {
        saveWindowPos();
        super.frameDisposed();
    }
    
    public void frameShown(){}

    /**
     * Restore position of window on multiple-monitor environment
     */
    protected void restoreWindowPos() {
        // Starts from the current bounds, then overwrites all four values; any preference missing
        // for this database and form defaults to -1.
        Rectangle pos = getFrame().getBounds();
        final Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        boolean centerMatchcode = false;

        // get x & y position
        pos.x = PREFS.getInt("window.x" + "." + getGui().getDatabase() + "." + getFormFileName(), -1);
        pos.y = PREFS.getInt("window.y" + "." + getGui().getDatabase() + "." + getFormFileName(), -1);
        // Sizes are stored as doubles and truncated to int when read back.
        pos.width = (int)PREFS.getDouble("window.w" + "." + getGui().getDatabase() + "." + getFormFileName(), -1);
        pos.height = (int)PREFS.getDouble("window.h" + "." + getGui().getDatabase() + "." + getFormFileName(), -1);

        // In one-monitor mode a saved origin beyond the primary screen size, such as x 2500 on a
        // 1920-wide screen, drops the saved bounds.
        if (Gui.getOptions().oneMonitorMode &&
                (pos.x > maxScreenSize.width || pos.y > maxScreenSize.height) ) {
            centerMatchcode = true;
        }

        // set location
        if ((pos.width > 0) && (pos.height > 0) && (pos.x >= 0) && (pos.y >= 0) && (!centerMatchcode)) {
            getFrame().setLocationByPlatform(false);

            // pack runs before setBounds so the saved bounds, not the packed size, are what
            // remain.
            getFrame().pack();
            getFrame().setBounds(pos);
        } else {
            getFrame().setLocationByPlatform(true);
        }
    }

    /**
     * Saves position of a frame on multimonitorenvironment
     */
    protected void saveWindowPos() {
        // Saves the current bounds under the same keys restoreWindowPos reads.
        Rectangle pos = getFrame().getBounds();
        final Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        if (Gui.getOptions().oneMonitorMode) {
            // One-monitor mode keeps x only within 0 to screen width minus 15; on a 1920-wide
            // screen x 1910 is stored as 75, and y out of range is stored as 25.
            if (pos.x >= 0 && pos.x < maxScreenSize.width -15) {
                PREFS.putInt("window.x" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.x);
            } else {
                PREFS.putInt("window.x" + "." + getGui().getDatabase() + "." + getFormFileName(),
                        pos.x = 75);
            }
            if (pos.y >= 0 && pos.y < maxScreenSize.height -15) {
                PREFS.putInt("window.y" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.y);
            } else {
                PREFS.putInt("window.y" + "." + getGui().getDatabase() + "." + getFormFileName(),
                        pos.y = 25);
            }
            // The default size is stored only when both width and height exceed the screen; if
            // only one exceeds, the actual size is saved.
            if (pos.width > maxScreenSize.width && pos.height > maxScreenSize.height) {
                PREFS.putDouble("window.w" + "." + getGui().getDatabase() + "." + getFormFileName(), MATCHCODE_FRAME_DEFAULTSIZE.getWidth());
                PREFS.putDouble("window.h" + "." + getGui().getDatabase() + "." + getFormFileName(), MATCHCODE_FRAME_DEFAULTSIZE.getHeight());
            } else {
                PREFS.putDouble("window.w" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.getWidth());
                PREFS.putDouble("window.h" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.getHeight());
            }
        } else {
                // Without one-monitor mode the bounds are stored as they are, including negative
                // coordinates from monitors placed left of or above the primary one.
                PREFS.putInt("window.x" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.x);
                PREFS.putInt("window.y" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.y);
                PREFS.putDouble("window.w" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.getWidth());
                PREFS.putDouble("window.h" + "." + getGui().getDatabase() + "." + getFormFileName(), pos.getHeight());
        }
    }

    public String getFormFileName() {
        return myFormfileName;	
    }

    /**
     * Creates the single elements of the matchcode frame
     * @param recordManager add 1 screen record for the matchfields
     * @param matchFieldNames list of matchfields
     * @param matchFieldSizes their sizes
     * @param isCombobox true for matchfields shown as editable combo
     * @return full frame content
     */
    private static PduiControl createMatchGroup(
        PduiScreenRecordManager recordManager, String[] matchFieldNames,
        int[] matchFieldSizes, boolean[] isCombobox) {
        // Outer group for the match fields, either all in one line or split into chunks.
        final PduiGroup matchGroup = new PduiGroup(1,
                                                        10, true);

        /* match records */
        final PduiScreenRecord record =
            new PduiScreenRecord("matchrecord");
        // A single record without scrollbar; it lists every match field by name so the fields can
        // be found by name.
        record.setDim(1);
        record.setDesignedWithScrollbar(false);

        // matchFieldSizes and isCombobox are read with the same index as matchFieldNames, so they
        // must be at least as long.
        PduiControl[] matchFields = new PduiControl[matchFieldNames.length];

        for (int i = 0; i < matchFieldNames.length; i++) {
            matchFields[i] = createMatchField(matchFieldNames[i],
                                              matchFieldSizes[i],
                                              isCombobox[i]);

            record.add(matchFieldNames[i]);
        }

        final int lines = computeMatchLines(matchFields);

        // When everything fits in one line, the label/edit groups go straight into the outer
        // group.
        if (lines == 1) {
            for (int i = 0; i < matchFields.length; i++) {
                matchGroup.add(matchFields[i]);
            }
        } else {
            PduiGroup group = null;

            for (int i = 0; i < matchFields.length; i++) {
                // Consecutive chunks of lines fields each: field i goes to chunk i / lines at
                // position i % lines, the same line index computeMatchLines gave it; 5 fields with
                // 2 lines give chunks {0,1}, {2,3}, {4}.
                if ((i % lines) == 0) {
                    if (group != null) {
                        group.makeSameSize("_isStaticText");
                        matchGroup.add(group);
                    }

                    group = new PduiGroup(2);
                }

                group.add(matchFields[i]);
            }

            // Adds the last chunk, which the loop never flushes; group is non-null whenever there
            // is at least one field.
            if ((group != null) && (group.getMemberCount() > 0)) {
                group.makeSameSize("_isStaticText");
                matchGroup.add(group);
            }
        }

        recordManager.add(record);

        return matchGroup;
    }

    /**
     * Computes lines needed
     * @param fields to compute or to subdivide
     * @return number of needed lines
     */
    private static int computeMatchLines(PduiControl[] fields) {
        // Clamping each width to MAX_WIDTH means even an oversized field fits a line alone, which
        // guarantees the search loop below ends.
        int[] width = new int[fields.length];

        for (int i = 0; i < fields.length; i++) {
            width[i] = fields[i].getComponent()
                              .getPreferredSize().width;

            if (width[i] > MAX_WIDTH) {
                System.out.println(
                    "Warning: Field too large in matchcode.");
                width[i] = MAX_WIDTH;
            }
        }

        // Tries l = 1, 2, ... spreading fields round-robin over l lines and stops at the first l
        // whose longest line is at most 1000; widths 400, 400, 400 fail at l = 1 (1200) and pass
        // at l = 2 (800 and 400), returning 2.
        int l = 1;

        calc_loop:
        for (;; l++) {
            int[] lineWidth = new int[l];
            int longestLine = 0;

            for (int i = 0; i < width.length; i++) {
                lineWidth[i % l] += width[i];
                longestLine = Math.max(longestLine,
                                       lineWidth[i % l]);
            }

            // At the latest l equals the field count, leaving one clamped field per line; with no
            // fields the longest line is 0 and the result is 1.
            if (longestLine <= MAX_WIDTH) {
                break calc_loop;
            }
        }

        return l;
    }

    /**
     * Shows one matchfield
     */
    private static PduiControl createMatchField(String name,
                                                        int size,
                                                        boolean isCombobox) {
        // The label shows the translated field name followed by ": ".
        final PduiStaticText label =
            new PduiStaticText(Gui.getOptions().translationTable.translate(name) + ": ");
        PduiControl edit = null;

        // Combobox fields become freely editable matched edits; all others are plain edit texts.
        if (isCombobox) {
            edit =
                    new PduiMatchedEdit(size, 255);
            ((PduiMatchedEdit) edit).setFreeEditable(true);
        } else {
            edit = new PduiEditText(size, 255);
        }

        // The edit takes the raw field name so it matches the name listed in the matchrecord.
        edit.setName(name);

        // Match fields are always left enabled, whatever their initial state.
        if (!edit.isEnabled()) {
            edit.enable();
        }

        PduiGroup group =
            new PduiGroup(1);
        group.add(label);
        group.add(edit);

        return group;
    }

    /**
     * Replaces all sumFields if he change position in table
     */
    private void replaceSumFields() {
        // Walks the columns in view order, placing each column's label, found by model index, at
        // the running x; widths 100 and 50 put labels at x 0 and 100.
        int xPos = 0;

        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn tc = table.getColumnModel()
                                      .getColumn(i);

            sumFields[tc.getModelIndex()].setBounds(xPos, 0,
                                                    tc.getWidth(), 20);
            xPos += tc.getWidth();
        }
    }

    /**
     * Tipp for timer
     */
    private void refreshSumFields() {
        // restart resets the full one-second delay, so steady changes keep postponing the
        // recomputation.
        sumFieldRefreshTimer.restart();
    }

    /**
     * Timer went out
     */
    public void actionPerformed(ActionEvent e) {
        // The timer repeats by default; stopping it here makes each restart produce a single run.
        sumFieldRefreshTimer.stop();

        // While the strip is hidden nothing is recomputed; labels keep their last text until the
        // next model change restarts the timer.
        if (sumFieldsVisible) {
            PduiMatchcodeTableModel model = (PduiMatchcodeTableModel) table.getModel();

            // The returned array is indexed by model column like sumFields; a null entry means no
            // sum for that column and hides its label.
            String[] sumData = model.getSumData(table.getColumnModel());

            for (int i = 0; i < sumFields.length; i++) {
                sumFields[i].setText(sumData[i]);
                sumFields[i].setVisible((sumData[i] != null));
            }
        }
    }

    /**
     * Selected table entry
     */
    private void fireTableSelected() {
        // Looks up F4 in the active control set and fires its event code as "zc"; any failure,
        // such as F4 missing, is swallowed and nothing happens.
        try {
            ArrayList<Object> controlSet = getActiveControlSet();

            PduiKey key = (PduiKey) controlSet.get(controlSet.indexOf(new PduiKey(
                                                                                  "f4")));

            tableControl.fireEvent("zc", "" + key.getEventCode(), false);
        } catch (Exception e) {}
    }

    public void refreshToolbar() {
    	// Captures this frame so the inner command can pass its window to the save dialog.
    	final PduiMatchcodeFrame thisFrame = this; // fuer JGSwingCmd
        new JGSwingCmd()
        {
             @SuppressWarnings("serial")
             public void run()
             {
        		// The superclass refresh runs first; the buttons are then taken by fixed toolbar
        		// positions 4, 5, 10 and 11, and each cast requires a JButton at that index.
        		PduiMatchcodeFrame.super.refreshToolbar();
                JToolBar bar = PduiMatchcodeFrame.super.getToolBar();

                JButton saveButton = (JButton) bar.getComponentAtIndex(4);
                JButton printButton = (JButton) bar.getComponentAtIndex(5);
                JButton copyButton = (JButton) bar.getComponentAtIndex(11);
                JButton sumButton = (JButton) bar.getComponentAtIndex(10);

                saveButton.setText(Messages.getString("PduiMatchcodeFrame.button.save"));
                saveButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            table.openSaveDialog(thisFrame.getFrame());
                        }
                    });

                printButton.setText(Messages.getString("PduiMatchcodeFrame.button.print"));
                printButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            table.openReportGenerator();
                        }
                    });

                // Valid custom colors are reapplied to the stripes and the sum strip on every
                // toolbar refresh.
                if(colorChanger != null && colorChanger.changeIsValid(colorChanger.getColorsetID())){
                    int cid=colorChanger.getColorsetID();
                    table.setLineBackgrounds(new Color[] {
                                                 colorChanger.getCustomFirstLineHighlight_AsColorObj(cid),
                                                 colorChanger.getCustomSecondLineHighlight_AsColorObj(cid)
                                             });
                    sumPanel.setBackground(colorChanger.getCustomPanelBackgroundDark(cid));
                }
                sumButton.setText(Messages.getString("PduiMatchcodeFrame.button.sumFields"));
                sumButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Flips the shared static flag and shows or hides only this frame's
                            // sum strip, the same as F11.
                            sumFieldsVisible = !sumFieldsVisible;
                            sumPanel.setVisible(sumFieldsVisible);
                        }
                    });

                copyButton.setText(Messages.getString("PduiMatchcodeFrame.button.clipboard"));
                copyButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            table.copyToClipboard();
                        }
                    });

                PduiMatchcodeFrame.this.scale.frameToolbarOld(bar);

                // All four buttons are enabled after they are relabeled and wired.
                saveButton.setEnabled(true);
                printButton.setEnabled(true);
                copyButton.setEnabled(true);
                sumButton.setEnabled(true);                
            }
        }
        .go();
    }


    /**
     * F5 is consumed with no action, F6 opens the report generator, F11 toggles the sum strip
     * without consuming the event, and F12 copies to the clipboard; every event is then passed to
     * the superclass, consumed or not.
     */
    public void keyPressed(KeyEvent e) {
        if (!e.isConsumed()) {
            if (e.getKeyCode() == KeyEvent.VK_F5) {
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_F6) {
                table.openReportGenerator();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_F11) {
                sumFieldsVisible = !sumFieldsVisible;
                sumPanel.setVisible(sumFieldsVisible);
            } else if (e.getKeyCode() == KeyEvent.VK_F12) {
                table.copyToClipboard();
                e.consume();
            }
        }

        super.keyPressed(e);
    }

    /**
     * Displays a data event.
     */
    public void displayData(ArrayList<String> fieldNames, ArrayList<String> values,
                            ArrayList<String> fieldTypes, 
        		ArrayList<DisplayAttributes> attributes,
                            boolean syncFields) {
        // Entries whose name starts with "target" go to the table after dropping those six
        // characters, so "targetcity" sets type and data of column "city".
        for (int i = 0; i < fieldNames.size(); i++) {
            String fieldName = fieldNames.get(i);
            String value     = values.get(i);

            if (fieldName.startsWith("target")) {
                table.setDbType(fieldName.substring(6), fieldTypes.get(i));
                table.setData(fieldName.substring(6), value);
            } else {
                super.displayData(fieldNames, values, fieldTypes,
                            attributes, syncFields);
            }
        }
    }

    /* Daten setzen (nur target) */
    public void setData(String address, String aValue) {
        // Only "target" addresses are handled, with the same six-character prefix stripped; any
        // other address is ignored.
        if (address.startsWith("target")) {
            table.setData(address.substring(6), aValue);
        }
    }

    /* set sizes of columns */
    public void adjustArrayColumns(final int[] sizes) {
        // New column sizes are applied inside a JGSwingCmd.
        new JGSwingCmd()
        {
             public void run() {
                table.setFieldSizes(sizes);
            }
        }
        .go();
    }

    public void setTableDescription(String description) {
        table.setDescription(description);
    }

    public String getTableDescription() {
        return table.getDescription();
    }

    public int[] getSelectedRows() {
        return table.getUnsortedSelectedRows();
    }
    
    /* Auffrischen der Abbildung */
    private void setFont( final Font f ) {
        // A null font is ignored, and nothing is queued while the table is not yet created.
        if( table != null ) {
           new JGSwingCmd()
           {
              public void run()
              {
                if( f != null ) {
                    table.setFont( f );
                }
              }
           }
           .goLater();
        }
    }
    
    /**
     * Refreshes the toolbar after a resize and keeps the default size as minimum size.
     */
    public void componentResized(ComponentEvent e)
    {
        // Each resize refreshes the toolbar and again sets 800 x 640 as the frame's minimum size.
        refreshToolbar();
        getFrame().setMinimumSize(MATCHCODE_FRAME_DEFAULTSIZE);
    }

    public PduiMatchcodeTable getTable() {
        return table;
    }
    
}
