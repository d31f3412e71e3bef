package zenderen;

import welletro.Connection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import garvinia.BackendClassLoader;
import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.LatexEditor;
import garvinia.Profiler;
import garvinia.TimestampPrintStream;

import zenderen.controls.PduiButton;
import zenderen.controls.PduiChart;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiImage;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.PduiTabbedGroup;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.lookandfeel.PduiColorUI;
import zenderen.controls.swingextensions.JGKeyListener;
import zenderen.decorations.BalloonTip;
import zenderen.decorations.PduiGlassPane;
import zenderen.decorations.PduiStatusBar;
import zenderen.events.PduiEventListener;
import zenderen.events.PduiKey;
import zenderen.help.PduiHelpText;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.FglKeyVal;
import zenderen.misc.I18nControl;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiDataPacket;
import zenderen.misc.PduiDrawing;
import zenderen.misc.PduiFocusPos;
import zenderen.misc.PduiHotkeyManager;
import zenderen.misc.PduiHotkeyOptions;
import zenderen.misc.PduiIcon;
import zenderen.misc.PduiLayout4GL;
import zenderen.misc.PduiShortCutTable;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.screenrecords.PduiScreenRecordManager;

import cyvafen.PduiWorkPacket;

/**
 * Represents a window frame in order to show a form
 *
 */
public class PduiFrame implements PduiEventListener, JGKeyListener, ComponentListener {

    public static final String CVS_REVISION_TAG = "$Revision:$";
    protected static final Preferences PREFS =
        Preferences.userRoot().node("/valdato/PduiBuilder");
    private static Preferences colorPref = null;

    /**
    * Wrapper for a JFrame that keeps a reference to its surrounding PduiFrame
    */
    public class JFrameWrapper extends JFrame {
        private PduiFrame myPduiFrame;
        private ArrayList<JFrameWrapperListener> myListeners = new ArrayList<JFrameWrapperListener>();
        private boolean myPackEnabled = true;

        /**
         * Constructs a wrapper around a PduiFrame
         */
        public JFrameWrapper(PduiFrame pduiFrame) {
            myPduiFrame = pduiFrame;
        }

        /**
         * Adds the passed listener to this frame's listeners.
         */
        public void addListener(JFrameWrapperListener l) {
            myListeners.add(l);
        }

        public PduiFrame getPduiFrame() {
            return myPduiFrame;
        }

        public void setPackEnabled(final boolean flag) {
            myPackEnabled = flag;
        }

        public void pack() {
            // When packing is disabled, calls to pack leave the current size alone.
            if (myPackEnabled) {
                super.pack();
            }
        }

        protected void processWindowEvent(final WindowEvent e) {
            super.processWindowEvent(e);

            // Whenever any form window is activated while a modal form exists, the modal form is
            // raised again so it stays above the others.
            if (e.getID() != WindowEvent.WINDOW_ACTIVATED) {
                return;
            }

            if (myGui == null) {
                return;
            }

            if (Gui.getModalFrame() != null) { // Bring current modal dialog to front
                Gui.getModalFrame().getFrame().toFront();
            }
        }

        /**
         * Notifies the listeners, pops all input managers and updates the module name before disposing.
         */
        public void dispose() {
            // Listeners run before the input managers are torn down and before the native window
            // goes away.
            for (JFrameWrapperListener l : myListeners) {
                l.frameDisposed();
            }
            // Also runs the clear, reinstall and dispose steps for every manager, down to the one
            // created in the constructor. The loop only ends if each popInputManager call has
            // removed its entry by the time it returns.
            while (!myInputManagerStack.isEmpty()) {
                popInputManager();
            }
            String modName = getTitle();
            modName += " - [" + getFormFileName().replace(".prf", "") + "]";
            if (Gui.getTheGui() != null) {
                Gui.getTheGui().setModuleName(modName);
            }

            super.dispose();
        }

        /**
         * Translates the title according to the current translation table
         */
        @Override
        public void setTitle(final String title) {
            // Splits off a trailing "[...]" part, together with the blanks in front of it, and
            // leaves it untranslated. Example: "Kunden [prod]" gives "Kunden" to translate and
            // keeps " [prod]". With no '[' the whole title is translated. With '[' at index 0 an
            // empty prefix is translated.
            int position = title.lastIndexOf("[");
            while ((position > 0) && (title.charAt(position - 1) == ' ')) {
                position--;
            } // with whitespace
            if (position < 0) {
                position = title.length();
            } // if nothing was found
            String dbName = title.substring(position);
            String s = title.substring(0, Math.max(position, 0));
            s = Gui.getOptions().translationTable.translate(s) + dbName;

            if (Gui.getOptions().getDeveloperMode() &&
                Gui.getTheGui().getUsername().equals(new String("informix"))) {
                s += " <" + getFormFileName() + ">";
            }

            super.setTitle(s);
        }

        @Override
        public void repaint() {
            // Repaints may arrive before a main group is set, and those are skipped.
            if (getMainGroup() == null) {
                return;
            }
            super.repaint();
            getMainGroup().repaint();
        }

        @Override
        public void setVisible(final boolean flag) {
            super.setVisible(flag);
            // Listeners are told only when the frame is shown, not when it is hidden.
            if (flag) {
                for (JFrameWrapperListener l : myListeners) {
                    l.frameShown();
                }
            }
        }
    }

    /** Lets you react to the JFrame getting disposed or getting shown. */
    public interface JFrameWrapperListener {
        void frameDisposed();
        void frameShown();
    }

    private JFrameWrapper myFrame;    // the underlying JFrame object
    private PduiGroup myGroup; // the main PduiGroup
    private boolean myUseScrollbars;
    private boolean myFrameMainGroup;
    private Gui myGui;
    protected PduiScale scale = new PduiScale();

    private String myFormName;      ///< name of the form contained in the frame

    /** Contains a list of all PduiControl objects of the form */
    private ArrayList<PduiControl> myAllControls;

    /** Contains a list of named PduiControl objects sorted by name */
    private ArrayList<PduiControl> myAllNamedControls;

    /** HashMap maps names to PduiControl objects with Charts */
    private HashMap<String, PduiChart> myAllCharts;

    /** HashMap maps control-ids to PduiControl objects */
    private HashMap<String, PduiControl> myAllControlIds;

    /// If true, display_controls shows popup window with help text.
    private boolean myHelpMode;

    /**
     * Pointer to menu group. This pointer is NULL if the form didn't have
     * any "fglcmd menu" statements.
     */
    private PduiGroup myMenuGroup;

    private PduiShortCutTable myShortCutTable;      ///< table that assigns a control to a hot-key

    /**
    * ArrayList of enabled sets of controls.
    *
    * Elements are PduiControl pointers and represent the input fields
    * on that form that can be edited.
    */
    private ArrayList<ArrayList<Object>> myEnabledControlsStack;

    /** ArrayList of integer values representing the kind of input that we wait for */
    private ArrayList<Integer> myControlModeStack;

    /** ArrayList of bool values representing if current input focus wraps around */
    private ArrayList<Boolean> myIsWrappedStack;

    /** ArrayList of the active PduiScreenRecord according to myControlModeStack */
    private ArrayList<PduiScreenRecord> myScreenRecordStack;

    /** We save the focus position to where we would return */
    private ArrayList<PduiFocusPos> mySavedFocusPositions;

    /**
     * A stack of PduiInputManagers
     * Each entry in the stack is valid for the range of an INPUT or similar interactivity
     */
    private ArrayList<PduiInputManager> myInputManagerStack;

    /** manages Singlerecord/Multirecord behavior of the form */
    private PduiScreenRecordManager myScreenRecordManager;

    /** manages Keyboard events */
    private PduiHotkeyManager myHotkeyManager;

    /** maps function keys to connect hotkeys to buttons */
    private PduiHotkeyOptions myHotkeyOptions;

    /** maps function keys to icons and help texts */
    private PduiHelpText myHelpText;

    /** bar that shows messages */
    private PduiStatusBar myStatusBar;

    /** holds PduiButton objects which are displayed in the form */
    private JToolBar myToolBar;

    private boolean myIsEnabled;
    /** counts the instances of PduiFrame */
    private static int myOpenFrameCounter = 0;

    /** the main scroll pane */
    private JScrollPane myMainScrollPane;

    /** Work packet which is send back if next key is returned */
    private PduiWorkPacket myGetKeyPending;


    /** Name of the compiled master form file */
    private String myFormFileName = "";

    /** An icon frame (or null in headless mode) */
    public static final JFrame ICON_FRAME = createIconFrame();

    private ArrayList<PduiMatchedEdit> myPendingComboboxes;
    private int myLockState;

    private boolean myIsProBuilderMode;

    /** Is mouse position be displayed in form title ? */
    private boolean myDisplayMousePosition = false;

    private static JDialog myInfoMessageDialog;

    /** Saves original form title */
    private String myTitle;

    private PduiColorUI colorChanger;
    private PduiChangeLogger myChangeLogger = new PduiChangeLogger();

    /** RTE only: Is RTE editing enabled for this form? */
    private boolean myIsRuntimeEditingEnabled = false;
    private Dimension myDesignSize = null;
    private BalloonTip myBalloonTip = null;
    protected String myRevision = CVS_REVISION_TAG;
    private Point myCurrentMousePosition;
    private boolean myIsFullScreenWindow;

    /** I18n data for this form */
    private ResourceBundle myI18nResourceBundle;
    /**
     * If both y und x scale factor remains below val the standard
     * form size will be used
     */
    private double myScaleFactorX = 1.0;
    private double myScaleFactorY = 1.0;
    private double minScaleFactor = 0.8;
    private boolean scaleXPrefReaded = false;
    private boolean scaleYPrefReaded = false;

    private PduiGlassPane myGlassPane;

    /** The list of screen records that had persistent fields loaded from at ON KEY ESCAPE */
    private ArrayList<PduiScreenRecord> myRecordsToLoadPersistentFields = null;

    public static final int MODE_UNDEFINED = -1;
    public static final int MODE_INPUT = 0;
    public static final int MODE_DISPLAY_ARRAY = 1;
    public static final int MODE_INPUT_ARRAY = 2;
    public static final int MODE_PROMPT = 3;
    public static final int MODE_CONSTRUCT = 4;

    /**
     * Regular constructor.
     */
    public PduiFrame(final PduiGroup mainGroup, final String title,
                     final boolean withScrollbars, final boolean withEmptyFrame, final Gui gui, final String formName) {

        // Without a display no window exists. Every later window step checks myFrame or the
        // headless flag.
        if (!GraphicsEnvironment.isHeadless()) {
            myFrame = new JFrameWrapper(this);
        }
        if ((Gui.getOptions().inputFont != null) && (myFrame != null)) {
            myFrame.setFont(Gui.getOptions().inputFont);
        }

        myPendingComboboxes = new ArrayList<PduiMatchedEdit>();
        // Counted for every frame, but only windowClosed counts down, so frames without a window
        // are never subtracted.
        myOpenFrameCounter++;

        myIsEnabled = true;
        myShortCutTable = new PduiShortCutTable();
        myEnabledControlsStack = new ArrayList<ArrayList<Object>>();
        myControlModeStack = new ArrayList<Integer>();
        myIsWrappedStack = new ArrayList<Boolean>();
        myScreenRecordStack = new ArrayList<PduiScreenRecord>();
        mySavedFocusPositions = new ArrayList<PduiFocusPos>();
        myHotkeyOptions = new PduiHotkeyOptions();
        myHelpText = new PduiHelpText();
        myHelpMode = false;

        myFormName = new String(formName);
        myUseScrollbars = withScrollbars;
        myFrameMainGroup = withEmptyFrame;
        myGui = gui;

        myInputManagerStack = new ArrayList<PduiInputManager>();
        // The stack starts with one manager, so getInputManager is not null while the frame is
        // built and before any set is pushed.
        myInputManagerStack.add(new PduiInputManager(this));

        if (myFrame != null) {
            myFrame.getContentPane().setLayout(new BorderLayout());

            myFrame.setTitle(title);
            myFrame.setIconImage(PduiIcon.getValdatoIcon());
        }

        refreshToolbar();

        setMainGroup(mainGroup);
        // Set after setMainGroup, so the form starts out unlocked for enableObject.
        myLockState = Gui.LOCK_INVALID;

        myGlassPane = new PduiGlassPane();

        if (myFrame != null) {
            myFrame.setGlassPane(myGlassPane);
            myFrame.getGlassPane().setVisible(true);
        }

            /// set color settings to defaults or to last user settings
        if (!gui.getDatabase().equals(Gui.myConnectionDB)) {
            gui.getDatabase();
        }
        // The flag still has its default false here, so this block always runs in the constructor.
        if (!myIsProBuilderMode) {
            colorChanger = new PduiColorUI(Gui.getOptions());
            colorPref = Preferences.userRoot().node("/valdato/" + Gui.myConnectionDB);
            final int cid = colorChanger.getColorsetID();
            if (colorChanger.changeIsValid(cid)) {
                // With default color set 0, the color set stored for this database is used.
                // Otherwise the configured set applies and the second-line highlight is fixed.
                if (PduiOptions.defaultColorset == 0) {
                    colorChanger.setColorsetID(colorPref.getInt("colorset", PduiOptions.defaultColorset),true);
                    Gui.getOptions().secondLineHighlight = colorChanger.getCustomSecondLineHighlight_AsDiffColor(cid);
                }
                else {
                    colorChanger.setColorsetID(cid,false);
                    Gui.getOptions().secondLineHighlight = new DiffColor(235, 240, 255);
                }
            }
        }

        if (myFrame != null) {
            myFrame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(final WindowEvent e) {
                        // The base canClose returns false, so only subclasses that allow closing
                        // dispose the frame here.
                        if (PduiFrame.this.canClose()) {
                            myFrame.dispose();
                        }
                    }

                    public void windowClosed(final WindowEvent e) {
                        --myOpenFrameCounter;
                    }

                    public void windowActivated(final WindowEvent e) {
                        // Removing before adding keeps exactly one registration however often the
                        // window is activated. componentResized does the same remove and add
                        // around its own work.
                        myFrame.removeComponentListener(PduiFrame.this);
                        myFrame.addComponentListener(PduiFrame.this);
                    }
                }
            );

            myFrame.addWindowFocusListener(
                new WindowFocusListener() {
                    public void windowGainedFocus(final WindowEvent e) {
                        // While enabled, focus goes back to the last focused control after pending
                        // events. While disabled, the current form is raised instead, unless it is
                        // iconified. When no current form can be reached, this frame is sent back.
                        if (isEnabled()) {
                            if (getInputManager() != null) {
                                new JGSwingCmd() {
                                    public void run() {
                                        getInputManager().restoreFocusedControl();
                                    }
                                }.goLater();
                            }
                        } else {
                            try {
                                if (getGui().getFrontServer().getCurrentForm()
                                            .getFrame().getState() != JFrame.ICONIFIED
                                   ) { // bring the current form to front instead
                                    getGui().getFrontServer().getCurrentForm()
                                        .getFrame().toFront();
                                }
                            } catch (final NullPointerException ex) {
                                getFrame().toBack();
                            }
                        }
                    }

                    public void windowLostFocus(final WindowEvent e) {
                    }
                }
            );
        }
        // Gets a null frame when there is no display.
        myBalloonTip = new BalloonTip(myFrame);
    }

    /**
     * Constructor with an empty form name.
     */
    public PduiFrame(final PduiGroup mainGroup, final String title,
                     final boolean withScrollbars, final boolean withEmptyFrame,
                     final Gui gui) {
        this(mainGroup, title, withScrollbars, withEmptyFrame, gui, "");
    }

    /**
     * Constructor that initializes the frame.
     * Uses a default <tt>Gui </tt> instance.
     * @param mainGroup PduiGroup object that defines the contents of the form.
     * @param title String with the title that will be put on the win32 window form.
     * @param withScrollbars If true, a scrollbar will be put around the main group.
     * @param withEmptyFrame If this argument is false, the main group will not be surrounded by a frame.
     */
    public PduiFrame(final PduiGroup mainGroup, final String title, final boolean withScrollbars, final boolean withEmptyFrame) {
        this(mainGroup, title, withScrollbars, withEmptyFrame, new Gui());
    }

    /**
     * Constructor that initializes the frame.
     * Uses a default Gui instance.
     * @param mainGroup PduiGroup object that defines the contents of the form.
     * @param title String with the title that will be put on the win32 window form.
     */
    public PduiFrame(final PduiGroup mainGroup, final String title) {
        this(mainGroup, title, false, true);
    }

    /**
     * Initializes object with an empty title.
     * Uses a default <tt>Gui </tt> instance.
     */
    public PduiFrame(final PduiGroup mainGroup) {
        this(mainGroup, "");
    }

    /**
     * Returns null without a display, so ICON_FRAME may be null.
     */
    private static JFrame createIconFrame() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        } else {
            final JFrame frame = new JFrame();
            frame.setIconImage(PduiIcon.getValdatoIcon());
            if (Gui.getOptions().inputFont != null) {
                frame.setFont(Gui.getOptions().inputFont);
            }
            return frame;
        }
    }

    /**
     * The list of screen records that had persistent fields loaded from at ON KEY ESCAPE
     */
    public ArrayList<PduiScreenRecord> getRecordsToLoadPersistentFields() {
        return myRecordsToLoadPersistentFields;
    }

    /**
     * The list of screen records that had persistent fields loaded from at ON KEY ESCAPE
     */
    public void setRecordsToLoadPersistentFields(final ArrayList<PduiScreenRecord> records) {
        myRecordsToLoadPersistentFields = records;
    }

    public void setChangeLogger(final PduiChangeLogger logger) {
        myChangeLogger = logger;
    }

    public PduiChangeLogger getChangeLogger() {
        return myChangeLogger;
    }

    /** Tells whether RTE is enabled for this form. */
    public boolean isRuntimeEditingEnabled() {
        return myIsRuntimeEditingEnabled;
    }

    /** Enables RTE for this form. */
    public void setRuntimeEditingEnabled(final boolean flag) {
        myIsRuntimeEditingEnabled = flag;
    }

    /**
     * Sets a lock state
     * @param lockState Lock state of the form
     */
    public void setLock(final int lockState, final String lockOwner) {
        if (getActiveControlSet() == null) {
            return;
        }

        // myLockState only changes when the state moves into or out of LOCKED_BY_OTHER. Other
        // changes only update the status bar. Without an active control set nothing happens, not
        // even the status bar update.
        if ((lockState == Gui.LOCKED_BY_OTHER) && (myLockState != Gui.LOCKED_BY_OTHER)) {
            myLockState = lockState;
            lockNonKeyFields(true);
        } else if ((lockState != Gui.LOCKED_BY_OTHER)
                   && (myLockState == Gui.LOCKED_BY_OTHER)) {
            myLockState = lockState;
            lockNonKeyFields(false);
        }

        if (!GraphicsEnvironment.isHeadless()) {
            getStatusBar().setLockState(lockState, lockOwner);
        }
    }

    private void lockNonKeyFields(final boolean lock) {
        final ArrayList<Object> controls = getActiveControlSet();

            // no active control set -- nothing to lock
        if (controls == null) {
            return;
        }

        for (int i = 0; i < controls.size(); i++) {
            final Object o = controls.get(i);
            if (o instanceof PduiControl) {
                final PduiControl c = (PduiControl)o;
                // Key fields stay editable while the record is locked by another user.
                // enableObject applies the same rule when a set is enabled again.
                if (!getInputManager().isKeyField(c)) {
                    this.enableObject(c, !lock); // lock
                }
            }
        }
    }


    /**
     * Returns the current lock state of the form
     * @return the lock state
     */
    public int getLock() {
        return myLockState;
    }

    /**
     * Tries to get rid of circular references between the different objects that
     * reference each other.
     */
    public void frameDisposed() {
        myAllNamedControls = null;
        // Lookups through myAllControls or the name indexes cannot be used after this.
        myAllControls = null;
        myAllControlIds = null;
        myAllCharts = null;
        myGroup = null;
    }

    /** Additional combobox fill query. */
    public void addPendingCombobox(final PduiMatchedEdit box) {
        myPendingComboboxes.add(box);
    }

    public void fillPendingComboboxes() {
        // The list is never cleared here, so every call fills all boxes collected so far again.
        for (int i = 0; i < myPendingComboboxes.size(); i++) {
            myPendingComboboxes.get(i).fill();
        }
    }

    protected void pushInputManager(final PduiInputManager m) {
        // The outgoing manager gives up focus before the new one becomes GarviNia's focus manager.
        // The installed focus manager is always the top of the stack.
        if (!myInputManagerStack.isEmpty()) {
            getInputManager().clearFocus();
        }
        myInputManagerStack.add(m);
        GarviNia.setFocusManager(m);
    }

    /**
     * Order matters: the old manager leaves the stack and loses focus before the new top is
     * installed as focus manager. It is disposed last, so no focus request reaches a disposed
     * manager. Does nothing when the stack is already empty.
     */
    protected void popInputManager() {
        new JGSwingCmd() {
            public void run() {
                final PduiInputManager oldManager = getInputManager();
                if (oldManager == null) {
                    return;
                }
                myInputManagerStack.remove(myInputManagerStack.size() - 1);
                oldManager.clearFocus();
                GarviNia.setFocusManager(getInputManager());
                oldManager.dispose();
            }
        }.go();
    }

    /**
     * Should be overridden by derived classes.
     * Called to determine whether the window is allowed to close.
     */
    protected boolean canClose() {
        return false;
    }

    /** Dummy method */
    public boolean isDesignTime() {
        return false;
    }

    /**
     * Dummy method, returns 0.
     */
    public int loadFromString(final String formDefinition) {
        return 0;
    }


    /**
     * Translates grid coordinates to screen coordinates.
     * @param gridPoint The point to translate (x is taken as the column, y as the line)
     * @return A point with screen coordinates.
    */
    public Point grid2Screen(final Point gridPoint)
    throws IllegalArgumentException {
        return grid2Screen(gridPoint, null);
    }


    /**
     * Translates grid coordinates of the surrounding grid to screen coordinates.
     * @param gridPoint The point to translate (x is taken as the column, y as the line)
     * @param component Component relative to which the coordinates are returned.
     * If null, the grid's frame will be used.
     * @return A point with screen coordinates.
    */
    public Point grid2Screen(final Point gridPoint, Component component)
    throws IllegalArgumentException {
        // Column and line are mapped at fraction 0, then converted from coordinates relative to
        // component to screen coordinates. Throws IllegalArgumentException when the main group has
        // no grid. The grid's layout must be a PduiLayout4GL.
        final PduiGroup target = getMainGroup().getOutermostGrid();

        if (target == null) {
            throw new IllegalArgumentException("Cannot find surrounding grid");
        }

        if (component == null) {
            component = target.getComponent();
        }
        final PduiLayout4GL layout = (PduiLayout4GL)target.getComponent()
                                         .getLayout();
        final Point awtPoint = layout.map(
                                   new PduiLayout4GL.VirtualCoord(gridPoint.x,
                                                                  0),
                                   new PduiLayout4GL.VirtualCoord(gridPoint.y,
                                                                  0)
                               );
        SwingUtilities.convertPointToScreen(awtPoint, component);

        return awtPoint;
    }

    /**
     * Updates the active hotkey on the currently active control set (Add or remove it)
     * @param newKey the event code to send when this key is pressed
     * @param enabled is true if the hotkey is to be enabled
     * @return true if successful
     */
    public boolean updateHotkey(final PduiKey newKey, final boolean enabled) {
        final ArrayList<Object> set = getActiveControlSet();
        final PduiKey oldKey;

        if (set == null) {
            return false;
        }
        // Relies on PduiKey equality to find an earlier entry for the same key. A new key is
        // appended to the active set. An existing entry gets the new event code, or loses its code
        // when disabling.
        final int pos = set.indexOf(newKey);
        if (pos < 0) {
            set.add(newKey);
            oldKey = newKey;
        } else {
            oldKey = (PduiKey)set.get(pos);
        }

        if (enabled) {
            oldKey.setEventCode(newKey.getEventCode());
        } else {
            oldKey.clearEventCode();
        }
        enableObject(newKey, enabled);
        return true;
    }

    /** Prepares the UI to expect a PROMPT statement */
    public void preparePrompt(final String question, final String answer,
                              final boolean charOption,
                              final ArrayList<Object> enabledKeys) {
        new JGSwingCmd() {
            public void run() {
                // The answer control is appended to the caller's list before it is pushed, so the
                // list passed in is changed.
                myStatusBar.switchToPromptMode(question, answer, charOption);
                enabledKeys.add(myStatusBar.getPromptAnswerControl());
                pushEnabledControlSet(enabledKeys, null, PduiFrame.MODE_PROMPT);
            }
        }.go();
    }

    /** Sets the name of the compiled form file */
    public void setFormFileName(final String name) {
        myFormFileName = name;
    }

    /**
     * Reads, compiles and parses the I18n data for this form, then calls
     * applyI18nResourceBundle()
     *
     * @see #applyI18nResourceBundle()
     */
    protected void doI18n() {
        final String filename = getFormFileName();
        if ((filename == null) || isDesignTime()) {
            return;
        }
        final String basename = filename.replace(".prf", "");
        final Connection link = getGui().getBackServer().getTunnelClient().getAbortLink();
        final int protocolVersion = getGui().getFrontServer().getProtocol();
        // The bundle is loaded through the backend connection under the form file name without
        // ".prf". getBundle throws MissingResourceException when none is found, and it is not
        // caught here.
        myI18nResourceBundle = ResourceBundle.getBundle(basename,
                                                        Locale.getDefault(),
                                                        new BackendClassLoader(link, protocolVersion));

        applyI18nResourceBundle();
    }

    /** Calls doI18n(PduiControl) for every control on the form */
    private void applyI18nResourceBundle() {
        for (final PduiControl c : getMainGroup().getAll(true, true)) {
            this.doI18n(c);
        }
        refreshToolbar();
    }

    /**
     * Returns the ResourceBundle with the retrieved I18n data for this form.
     *
     * @see #applyI18nResourceBundle()
     */
    public ResourceBundle getI18nResourceBundle() {
        return myI18nResourceBundle;
    }

    /**
     * Applies I18n data to this control if
     * it implements the I18nControl interface
     *
     * @see #doI18n.
     */
    private void doI18n(final PduiControl c) {
        if (!(c instanceof I18nControl)) {
            return;
        }
        final I18nControl ic = (I18nControl)c;

        final String key = ic.getI18nKey();
        // Controls with a blank key keep their text.
        if (key.trim().length() == 0) {
            return;
        }
        try {
            final String newText = myI18nResourceBundle.getString(ic.getI18nKey());
            if (newText == null) {
                return;
            }
            // The text is applied through a JGSwingCmd, not on the caller's thread.
            new JGSwingCmd() {
                public void run() {
                    ic.doI18n(newText);
                }
            }.go();
        } catch (final MissingResourceException mre) {
            if (Gui.getOptions().getDeveloperMode()) {
                System.err.println("i18n-Schlüssel nicht gefunden: \"" + key +
                                   "\"");
            }
        }
    }

    /**
    * Do I18n on demand
    *
    * @param data SingleRoot i18n file content as a byte array.
    */
    public void setI18nData(final byte[] data) {
            // The data is read in the platform's default encoding.
        final InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(
                                                                   data));
        try {
            myI18nResourceBundle = new PropertyResourceBundle(reader);
            // Only this method clears the cache. It must happen after the new bundle is set and
            // before it is applied, so no old translation is served.
            myGetI18nStringCache.clear();
            applyI18nResourceBundle();
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    /** Returns the name of the compiled form file */
    public String getFormFileName() {
        return myFormFileName;
    }

    /**
    * Cache is checked first in getI18nString().
    * @see #getI18nString()
    */
    private HashMap<String, String> myGetI18nStringCache =
        new HashMap<String, String>();


    /**
    * Searchs string in the I18nResourceBundle of the form and returns the according I18n string if exists.
    * If there is no value specified returns same string.
    * @param key Translation key of the string.
    * @return Translated string according to I18nResourceBundle.
    */
    public String getI18nString(final String key) {
        if ((key == null) || (key.trim().length() == 0)) {
            return key;
        }

        // Cached by the original key, but looked up with blanks replaced by '_'. Example: "Kunde
        // anlegen" looks up "Kunde_anlegen".
        String result = myGetI18nStringCache.get(key);
        if (result != null) {
            return result;
        } else {
            try {
                if (myI18nResourceBundle != null) {
                    result = myI18nResourceBundle.getString(key.replace(' ',
                                                                        '_'));
                } else {
                    result = key;
                }
            } catch (final MissingResourceException mre) {
                if (Gui.getOptions().getDeveloperMode()) {
                    System.err.println("i18n-Schlüssel nicht gefunden: \"" +
                                       key + "\"");
                }
                // Misses are cached as the key itself, so the developer message appears once per
                // key until the cache is cleared.
                result = key;    // no I18n string was found
            }
            myGetI18nStringCache.put(key, result);
            return result;
        }
    }

    /**
     * Inserts a form at a specific line, placing its controls below the current controls.
     * @param formDefinition IFGL file contents
     * @param formLine Number of the line in the current main group into which to insert the new form.
     */
    public void insertForm(final String formDefinition, final int formLine) {
        try {
            // getBytes uses the platform default charset.
            final JGInputStream in = new JGInputStream(new ByteArrayInputStream(
                                                           formDefinition.getBytes()));

            // The format number decides which optional sections follow: record definitions from 4,
            // hotkey options from 19, and the form file name from 26 on. Reading them out of order
            // would shift everything after.
            final int fileFormat = in.readInt();
            in.setProtocol(fileFormat);

            // The charset is read and set before any further string in the stream is read.
            if (in.useExtension(65)) { // charset, String value
                in.setCharset(Charset.forName(in.readString()));
                in.useExtension(0);
            }

            if (in.useExtension(67)) { // String value
                in.readString();
                in.useExtension(0);
            }

            final PduiGroup group = (PduiGroup)PduiControl.restoreFromStream(
                                        in,
                                        this
                                    );

            if (fileFormat >= 4) {
                getScreenRecordManager().read(in);
            }

            if (fileFormat >= 19) {
                getHotkeyOptions().read(in);
            }

            if (fileFormat >= 26) {
                setFormFileName(in.readString());
            }

            final PduiGroup target = getMainGroup().getOutermostGrid();
            if (target != null) {
                // The target grid is already emptied when the fallback below runs.
                target.removeAll();
            }

            final PduiGroup source = group.getOutermostGrid();


            if ((source == null) || (target == null)) {
                System.out.println("Need two grids in insertForm(). Replacing main group now.");
                loadFromString(formDefinition);
                return;
            }

                // Add controls to main grid

            final PduiLayout4GL layout = (PduiLayout4GL)source.getComponent()
                                             .getLayout();

            final ArrayList<PduiControl> newControls = new ArrayList<PduiControl>();

            for (int i = 0; i < source.getMemberCount(); i++) {
                final PduiControl c = source.getMember(i).clone();
                newControls.add(c);
                c.setMainFrame(this);

                final PduiLayout4GL.VirtualRect oldPlacement = layout.getPlacement(
                                                                   source.getMember(
                                                                       i).getComponent()
                                                               );
                final PduiLayout4GL.VirtualRect placement =
                    new PduiLayout4GL.VirtualRect(
                    new PduiLayout4GL.VirtualCoord(
                        oldPlacement.x.intval,
                        oldPlacement.x.fractval
                    ),
                    new PduiLayout4GL.VirtualCoord(
                        oldPlacement.y.intval,
                        oldPlacement.y.fractval
                    ), c
                );
                placement.y.intval += formLine + 1;

                // New controls start disabled until a control set enables them.
                c.disable();
                target.add(c, placement);
            }

            target.setDesignTime(false);
            target.setMainFrame(this);

            // Rehashing comes before record association and shortcut registration, so both see the
            // inserted controls.
            rehashMembers();

            getScreenRecordManager().associateControls(this);

            for (int i = 0; i < newControls.size(); i++) {
                if (newControls.get(i) instanceof PduiButton) {
                    final PduiButton button = (PduiButton)newControls.get(i);
                    if (button.getAssignedKey() != null) {
                        myShortCutTable.add(button, button.getAssignedKey());
                    }
                }
            }

            myFrame.pack();
        } catch (final java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** calls <tt>myShortCutTable.add()</tt> for every PduiButton control with an assigned key and registers it */
    public void registerAllButtons() {
        for (int i = 0; i < myAllControls.size(); i++) {
            if (myAllControls.get(i) instanceof PduiButton) {
                final PduiButton button = (PduiButton)myAllControls.get(i);

                if (button.getAssignedKey() != null) {
                    myShortCutTable.add(button, button.getAssignedKey());
                }
            }
        }
    }

    /** Returns the JToolBar member of the frame */
    public JToolBar getToolBar() {
        return myToolBar;
    }

    /**
    * Creates the frame toolbar and assigns myToolBar to it.
    * If the toolbar already exists, it is just cleared.
    */
    protected void createFrameToolBar() {
        if (myToolBar == null) { // No toolbar? create one:
            myToolBar = new JToolBar();
            Gui.getLookAndFeel().applyJToolBar(myToolBar);
        } else { // just remove buttons:
            myToolBar.removeAll();
            myToolBar.setPreferredSize(null); // set size back to automatic layout
        }

        if (!isInProBuilderMode()) { // resize toolbar to fit at least 2 rows:

            final int numberOfLines = 2;

                // sample button to measure the button height
            final PduiButton test =
                PduiButton.createToolButton(this, null, null, false, "[F0]",
                                            "");

            final int height = test.getComponent()
                                   .getPreferredSize().height;

            // Two rows of six give room for the twelve F-key buttons.
            myToolBar.setLayout(new GridLayout(numberOfLines, 6, 0, 0));

            // The height is the larger of two button rows and 6% of the frame height. Example:
            // frame 700 high gives 42, button 24 high gives 48, so 48 is used.
            final int tbHeight = (int)Math.round(myFrame.getHeight() * 0.06);
            if (height * numberOfLines < tbHeight) {
                myToolBar.setPreferredSize(new Dimension(myToolBar.getPreferredSize().width,
                                                         tbHeight));
            } else {
                myToolBar.setPreferredSize(new Dimension(myToolBar.getPreferredSize().width,
                                                         height * numberOfLines));
            }
            // When the button bar is switched off, the toolbar is collapsed to zero size but stays
            // in the layout.
            if (!Gui.getOptions().showButtonBar) {
                myToolBar.setPreferredSize(new Dimension(0, 0));
            }
        }
    }

    /** Returns the Component that contains all form elements */
    public PduiGroup getMainGroup() {
        return myGroup;
    }

    /** Returns the number of open PduiFrame objects */
    public static int getOpenFrameCount() {
        return myOpenFrameCounter;
    }

    /** Enables or disables all controls that have the given attribute. */
    protected void setEnabled(final String attribute, final boolean doEnable) {
        for (int i = 0; i < myAllControls.size(); i++) {
            final PduiControl c = myAllControls.get(i);
            if (c.hasAttribute(attribute)) {
                if (doEnable) {
                    c.enable();
                } else {
                    c.disable();
                }
            }
        }
    }

    /** Returns whether the form is enabled */
    public boolean isEnabled() {
        return myIsEnabled;
    }

    /** Enables or disables the form */
    public void setEnabled(final boolean flag) {
        // Setting the current state again changes nothing. Otherwise every control is switched and
        // focus is cleared.
        if (flag == this.isEnabled()) { // no change
            return;
        }
        myIsEnabled = flag;

        for (int i = 0; i < myAllControls.size(); i++) {
            if (flag) {
                myAllControls.get(i).enable();
            } else {
                myAllControls.get(i).disable();
            }
        }

        // Back in display array mode, the current row is selected again so the record shows its
        // selection after re-enabling.
        if (flag && (getActiveControlMode() == MODE_DISPLAY_ARRAY)) {
            final PduiScreenRecord r = getActiveScreenRecord();
            if (r != null) {
                r.setSelectedIndex(r.getSelectedIndex(), null);
            }
        }

        if (getInputManager() != null) {
            getInputManager().clearFocus();
        }
    }

    /**
    * Sets the main group of the frame.
    * @param useScrollBars If set to true, scrollbars are put around the whole group.
    * @param frameMainGroup If this parameter is false, the main group is not surrounded by a frame.
    */
    protected void setMainGroup(
        final PduiGroup group, final boolean useScrollBars,
        final boolean frameMainGroup
    ) {
        // The screen record manager, the hotkey manager and the shortcut table are replaced only
        // when a different group is set. Re-laying out the same group keeps them.
        if (group != myGroup) {
            myScreenRecordManager = new PduiScreenRecordManager(this);
            if (!GraphicsEnvironment.isHeadless()) {
                myHotkeyManager = new PduiHotkeyManager(this);
            }
            myShortCutTable = new PduiShortCutTable();
        }

        myGroup = group;

        // Without a display only the control indexes are rebuilt. myUseScrollbars is then not
        // updated and no status bar exists.
        if (!GraphicsEnvironment.isHeadless()) {
            myFrame.getContentPane().removeAll();
            myFrame.getContentPane().add(myToolBar, BorderLayout.NORTH);

            myUseScrollbars = useScrollBars;

            final JPanel bevel = new JPanel();
            bevel.setLayout(new BoxLayout(bevel, BoxLayout.Y_AXIS));
            if (!Gui.getLookAndFeel().isValdatoUI()) {
                bevel.setBorder(BorderFactory.createLoweredBevelBorder());
            }
            if (frameMainGroup) {
                final PduiGroup space = new PduiGroup(2);
                space.setBorder(5);
                space.add(myGroup);

                bevel.add(space.getComponent());
            } else {
                bevel.add(myGroup.getComponent());
            }

            if (!useScrollBars) {
                myFrame.getContentPane().add(bevel, BorderLayout.CENTER);
            } else {
                // myMainScrollPane is only set when scrollbars are used. getVisibleRect and
                // scrollToVisible check myUseScrollbars before touching it.
                myMainScrollPane = new JScrollPane(
                    bevel,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                );

                myFrame.getContentPane().add(myMainScrollPane,
                                             BorderLayout.CENTER);
            }

            // A new status bar is created on every call, so a prompt shown in the old one does not
            // carry over.
            myStatusBar = new PduiStatusBar(this);
            myFrame.getContentPane().add(myStatusBar.getComponent(),
                                         BorderLayout.SOUTH);
        }

        // Must run last so the indexes and listeners cover the group that was just installed.
        rehashMembers();
    }

    /** Overload of setMainGroup with frameMainGroup defaulting to myFrameMainGroup */
    protected void setMainGroup(final PduiGroup group, final boolean useScrollBars) {
        setMainGroup(group, useScrollBars, myFrameMainGroup);
    }


    /** Overload of setMainGroup using the current scrollbar and frame settings */
    public void setMainGroup(final PduiGroup group) {
        setMainGroup(group, myUseScrollbars, myFrameMainGroup);
    }

    /** attempts to restore the position of this form */
    protected void restoreWindowPos() {
        final Rectangle pos = myFrame.getBounds();

        Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Preference keys combine database and form file name, e.g. "window.x.<db>.<form>.prf". -1
        // means no stored value. In one-monitor mode, a stored coordinate beyond the default
        // screen size is ignored as well. Either way the frame keeps its current bounds and scale.
        pos.x = PduiFrame.PREFS.getInt("window.x." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), -1);
        if ((pos.x == -1) ||
            ((pos.x > maxScreenSize.width) && (Gui.getOptions().oneMonitorMode))) {
            return;
        }

        pos.y = PduiFrame.PREFS.getInt("window.y." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), -1);
        if ((pos.y == -1) ||
            ((pos.y > maxScreenSize.height) && (Gui.getOptions().oneMonitorMode))) {
            return; // Pref file didn't know us
        }

        final double scaleX = PduiFrame.PREFS.getDouble("window.scale.x." + getGui().getDatabase() + "." +
                                          this.getFormFileName(), -1);
        final double scaleY = PduiFrame.PREFS.getDouble("window.scale.y." + getGui().getDatabase() + "." +
                                          this.getFormFileName(), -1);
        // Scaling is skipped unless both factors were stored.
        if (scaleX != -1 && scaleY != -1) { // scale only if prefs say so
            scale(scaleX, scaleY);
        }

        // pack must follow scale so the frame takes the scaled preferred size before it is placed.
        myFrame.pack(); // scaling doesn't execute pack()
        myFrame.setLocation(pos.getLocation());
    }

    /** save current form position to preferences */
    protected void saveWindowPos() {
        final Rectangle pos = myFrame.getBounds();
        // With several monitors allowed, only negative coordinates are stored as 0; positions on
        // other screens are kept.
        if (Gui.getOptions().oneMonitorMode == false) {
            if (pos.x >= 0) {
                PduiFrame.PREFS.putInt("window.x." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.x);
            } else {
                PduiFrame.PREFS.putInt("window.x." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.x = 0);
            }
            if (pos.y >= 0) {
                PduiFrame.PREFS.putInt("window.y." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.y);
            } else {
                PduiFrame.PREFS.putInt("window.y." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.y = 0);
            }
        }
        if (Gui.getOptions().oneMonitorMode == true) {
            final Dimension screenSize = Toolkit.getDefaultToolkit()
                                             .getScreenSize();
            // With one monitor, a coordinate outside 0 to (screen size - 15) is replaced by 75 for
            // x and 25 for y. Example: on a 1920 wide screen x=1910 is stored as 75.
            if ((pos.x >= 0) && (pos.x < (screenSize.width - 15))) {
                PduiFrame.PREFS.putInt("window.x." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.x);
            } else { // make sure the window don't go off-screen
                PduiFrame.PREFS.putInt("window.x." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.x = 75);
            }
            if ((pos.y >= 0) && (pos.y < (screenSize.height - 15))) {
                PduiFrame.PREFS.putInt("window.y." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.y);
            } else { // make sure the window don't go off-screen
                PduiFrame.PREFS.putInt("window.y." + getGui().getDatabase() +
                                       "." +
                                       this.getFormFileName(), pos.y = 25);
            }
        }
        // The scale factors are stored in both modes, under the same key pattern as the position.
        PduiFrame.PREFS.putDouble("window.scale.x." + getGui().getDatabase() + "." +
                           this.getFormFileName(), myScaleFactorX);
        PduiFrame.PREFS.putDouble("window.scale.y." + getGui().getDatabase() + "." +
                           this.getFormFileName(), myScaleFactorY);
    }

    /**
     * Packs frame, fixes screen record associations and makes it visible. */
    public void showPacked() {
        if (this.getMainGroup() != null) {
            this.getMainGroup().setSeparation(-1, false);
        }

            // be sure to do that after setting the group:
        getScreenRecordManager().associateControls(this);

        if (!GraphicsEnvironment.isHeadless()) {
            try {
                // Decoration can only change before the frame first becomes displayable. Later
                // calls throw IllegalComponentStateException, and the frame keeps its current
                // decoration.
                myFrame.setUndecorated(myIsFullScreenWindow);
            } catch (final IllegalComponentStateException e) {
                // frame is already displayable, keep its decoration
            }
        }

        if (this.getMainGroup() != null) {
            this.scale(getScaleFactorX(), getScaleFactorY());
        }

        installFocusManager();

        GarviNia.drainEventQueue(); // needed for focus cycle to be setup corretly
            // (otherwise setFocusTo() will have focus transferred by JFormattedEdit)

        if (!GraphicsEnvironment.isHeadless()) {
            if (myIsFullScreenWindow) {
                // In full-screen mode the stored position and the design size are skipped.
                final GraphicsDevice device =
                    GraphicsEnvironment.getLocalGraphicsEnvironment()
                        .getDefaultScreenDevice();
                myFrame.pack();
                device.setFullScreenWindow(myFrame);
            } else {
                myFrame.pack();
                        // store form size that is used by design as reference for design
                myDesignSize = myFrame.getSize();
                this.restoreWindowPos();
                myFrame.setVisible(true);
            }
        }
    }

    /**
     * shows frame, fixes screen record associations and makes it visible. */
    protected void showUnpacked() {
        getScreenRecordManager().associateControls(this);
        GarviNia.drainEventQueue(); // needed for focus cycle to be setup corretly
            // (otherwise setFocusTo() will have focus transferred by JFormattedEdit)
        myFrame.setVisible(true);
        GarviNia.drainEventQueue(); // needed for focus cycle to be setup corretly
            // (otherwise setFocusTo() will have focus transferred by JFormattedEdit)
    }

    public boolean isFullScreenWindow() {
        return myIsFullScreenWindow;
    }

    public void setFullScreenWindow(final boolean fullScreen) {
        myIsFullScreenWindow = fullScreen;
    }

    /** Sets whether or not scrollbars should surround the displayed group. */
    public void useScrollbars(final boolean flag, final boolean frameMainGroup) {
        myUseScrollbars = flag;
        myFrameMainGroup = frameMainGroup;
        if (myGroup != null) {
            this.setMainGroup(myGroup, flag, frameMainGroup);
        }
    }

    /** Sets whether or not scrollbars should surround the displayed group. */
    public void useScrollbars(final boolean flag) {
        this.useScrollbars(flag, myFrameMainGroup);
    }

    /**
     * Calculates and returns the rectangle that is visible.
     */
    public Rectangle getVisibleRect() {
        // Without scrollbars the whole group counts as visible.
        if (!myUseScrollbars) {
            return myGroup.getShape();
        }
        return myMainScrollPane.getViewport().getViewRect();
    }

    /**
     * Scrolls to make a point visible.
     * If there are no scrollpanes, the point may not be visible just by scrolling.
     */
    protected void scrollToVisible(final Point p) {
        final int overScroll = 10;
        if (!myUseScrollbars) {
            return;
        }

        final JScrollPane scrollPane = myMainScrollPane;
        final JViewport viewport = scrollPane.getViewport();
        final Point source = viewport.getViewPosition();
        final Rectangle rect = viewport.getViewRect();
        if (rect.contains(p)) { // no need to scroll
            return;
        }

        // Scrolls past the edge by overScroll pixels. Example: a view spanning x 0 to 400 and p.x
        // 450 moves the view by 60; p.x 30 with the view at 100 moves it to 20.
        if (p.x < rect.x) {
            source.x = p.x - overScroll;
        } else if (p.x > (rect.x + rect.width)) {
            source.x += overScroll + (p.x - (rect.x + rect.width));
        }

        if (p.y < rect.y) {
            source.y = p.y - overScroll;
        } else if (p.y > (rect.y + rect.height)) {
            source.y += overScroll + (p.y - (rect.y + rect.height));
        }

        viewport.setViewPosition(source);
    }

    /** Returns a reference to the gui object associated with the form */
    public Gui getGui() {
        return myGui;
    }

    /**
     * Called by PduiControls when they have emitted a signal.
     * @param eventCode is a two-character event code.
     * @param eventString is a supplemental string. */
    public void controlTriggersEvent(final PduiControl c,
                                     final String eventCode,
                                     final String eventString,
                                     final boolean sync) {
        // Events are dropped while the form is disabled or an event transaction is open, so a
        // control cannot start a second event inside one.
        if (!isEnabled() || getInputManager().isInEventTransaction()) {
            return; // we are in dbt screen list or in Field keyline
        }
        if (isConnected() && !isDesignTime()) {
            getInputManager().getWorker().addPacket(
                new Runnable() {
                    public void run() {
                        // Runs later on the worker, so the input manager is fetched again; the
                        // stack may have changed or been emptied in the meantime.
                        PduiInputManager im = getInputManager();
                        if (im == null) {
                            return;
                        }

                        im.maybeSendCurrentLine();
                        im.sendLastKeyAndField(null); // we are in immediately-fired event

                            // defer event resolution:
                        if (sync == true && eventCode.equals("zc")) {
                            im.setPendingKeyEvent(eventString);
                            im.startEventTransaction("KEYRELEASEDSYNC");
                            im.syncAndFireAfterField(); // event resolves here

                            im.endEventTransaction("KEYRELEASEDSYNC");
                            if (im.getPendingKeyEvent() != null) {
                                im.sendPendingKeyEvent(null);
                            }
                        } else {
                            // Events are addressed as "<form name>.<event code>".
                            PduiFrame.this.myGui
                                .sendEventDirect(getInputManager(),
                                                 getFormName() + "." +
                                                 eventCode, eventString);
                        }
                    }
                }
            );
        }
    }

    /** Returns the String that was given to the constructor */
    public String getFormName() {
        return myFormName;
    }

    /**
     * Returns the first control enabled for input whose name equals <tt>name</tt>,
     * or null if there is none.
     */
    public PduiControl findActiveControl(final String name) {
        final ArrayList<Object> activeControls = this.getActiveControlSet();
        for (int i = 0; i < activeControls.size(); i++) {
            final PduiControl c = (PduiControl)activeControls.get(i);
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Creates a map of the control-ids to the PduiControl objects.
     * This method should be called when controls are added or removed from the form.
     */
    public synchronized void rehashMembers() {
        // Every lookup structure is rebuilt from the current main group. The name cache is cleared
        // because it holds lists from the previous members.
        myAllControls = getMainGroup().getAll(true, true);
        myAllNamedControls = new ArrayList<PduiControl>();
        myAllCharts = new HashMap<String, PduiChart>();
        myAllControlIds = new HashMap<String, PduiControl>();
        myFindUnqualifiedControlsByNameCache.clear();

        for (int i = 0; i < myAllControls.size(); i++) {
            final PduiControl control = myAllControls.get(i);
            control.addEventListener(this);
            if (control.getComponent() != null) {
                // Removing first keeps a single key listener per control, since this runs again
                // every time members change.
                control.removeKeyListener(this);
                control.addKeyListener(this);
                control.setMainFrame(this);
                myAllControlIds.put(control.getControlID(), control);

                if ((control.getName() != null) &&
                    !control.getName().equals("")) {
                    // myAllNamedControls is kept in sorted order by inserting at the binary search
                    // position. findControlsByName depends on that order. Example: a result of -3
                    // inserts at index 2.
                    int pos = Collections.binarySearch(myAllNamedControls,
                                                       control);

                        // Collections.binarySearch returns (-(insertion point)-1)
                    if (pos < 0) {
                        pos = -(pos + 1);
                    }

                    myAllNamedControls.add(pos, control);

                    if (control instanceof PduiChart) {
                        // Charts are keyed by name; a later chart with the same name replaces the
                        // earlier one.
                        myAllCharts.put(control.getName(), (PduiChart)control);
                    }
                }
            }
        }
    }

    public void repaint() {
        if (getMainGroup() == null) {
            return;
        }
        getMainGroup().repaint();
    }

    /** Returns the array of all controls after a call to  rehashMembers() */
    public ArrayList<PduiControl> getAllControls() {
        return myAllControls;
    }

    /** Returns the array of all named controls after a call to  rehashMembers() */
    public ArrayList<PduiControl> getAllNamedControls() {
        return myAllNamedControls;
    }

    /**
     * clears and creates the toolbar with the function keys in their actual states(!).
    */
    public void refreshToolbar() {
        new JGSwingCmd() {
            public void run() {
                // The toolbar always has exactly twelve slots, f1 to f12. Enabled keys with no
                // alias entry, and aliases not named f1 to f12, get no button.
                final ArrayList<PduiKey> keys = myShortCutTable.getEnabledKeys();

                TreeSet<PduiHotkeyOptions.KeyInfo> keyInfos = new TreeSet<PduiHotkeyOptions.KeyInfo>();

                for (int i = 0; i < keys.size(); i++) {
                    final PduiKey key = keys.get(i);

                        // Look up alias in form defnition, e.g. (f25)
                    PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias(key);

                        // Nothing found? Look up global alias defnitions in valdato.options:
                    if (keyInfo == null) {
                        keyInfo = Gui.getOptions().hotKeys.findAlias(key);
                    }

                    if (keyInfo != null) {
                        // The current event code is written into the KeyInfo returned by
                        // findAlias, so the button created from it fires that code.
                        keyInfo.key.setEventCode(key.getEventCode());
                        keyInfos.add(keyInfo);
                    }
                }

                final TreeSet<PduiHotkeyOptions.KeyInfo> allKeyInfos = new TreeSet<PduiHotkeyOptions.KeyInfo>();

                for (int i = 1; i <= 12; i++) { // 1 of f1 / 12 of f12

                    String s;
                    s = "f" + String.valueOf(i);

                    boolean isAvailable = false;
                    PduiHotkeyOptions.KeyInfo keyInfo = null;
                    for (final Iterator<PduiHotkeyOptions.KeyInfo> it =
                            keyInfos.iterator();
                         it.hasNext();) {
                        keyInfo = it.next();
                        if (keyInfo.key.getName().equals(s)) {
                            isAvailable = true;
                            break;
                        }
                    }

                    // A free slot gets a disabled placeholder, so the buttons keep their F-key
                    // positions.
                    if (!isAvailable) { // not available ? generate empty one
                        final PduiKey pk = new PduiKey(s);
                        keyInfo = new PduiHotkeyOptions.KeyInfo(pk, pk, true,
                                                                "", "", -1);
                        keyInfo.isEnabled = false;
                    }

                    keyInfo.position = i;
                    allKeyInfos.add(keyInfo);
                }
                keyInfos = allKeyInfos;

                // The toolbar is rebuilt from scratch on every refresh, so the button states
                // always match the shortcut table at that moment.
                createFrameToolBar();
                for (final Iterator<PduiHotkeyOptions.KeyInfo> it =
                        keyInfos.iterator();
                     it.hasNext();) {
                    final PduiHotkeyOptions.KeyInfo keyInfo = it.next();
                    final PduiButton button = PduiButton.createToolButton(PduiFrame.this,
                                                                          keyInfo.key,
                                                                          keyInfo.alias,
                                                                          keyInfo.sync,
                                                                          getI18nString(keyInfo.helpText),
                                                                          keyInfo.icon);


                        // enable/disable button
                    button.getComponent().setEnabled(keyInfo.isEnabled);

                    myToolBar.add(button.getComponent());
                }

                scale.frameToolbarOld(myToolBar);

                myToolBar.revalidate();
                myToolBar.setVisible(true);
            }
        }.goLater();
    }

    protected PduiGlassPane getGlassPane() {
        return (PduiGlassPane)getFrame().getGlassPane();
    }

    /**
     * Lets the frame display a help window with help text for the clicked control.
     * If the help mode was entered with F1 (not via F1 hotkey),
     * the help text for the next clicked PduiButton object is shown and the help text mode
     * exits afterwards.
     */
    protected void setHelpMode(final boolean flag) {
        myHelpMode = flag;
        if (myHelpMode) {
            // All controls are disabled while help mode is on. The next click shows help and
            // leaves the mode.
            allControlsSetEnabled(false);
            myFrame.getGlassPane().setCursor(PduiIcon.getHelpCursor());
        } else {
            allControlsSetEnabled(true);
            myFrame.getGlassPane().setCursor(Cursor.getDefaultCursor());
        }
    }

    /** Sets all controls in the form to enabled or disabled */
    public void allControlsSetEnabled(final boolean flag) {
        setEnabled("_all", flag);
    }

    /** Returns true if the frontend is connected to a backend */
    public boolean isConnected() {
        return ((myGui != null) && myGui.isConnected());
    }

    /**
     * Called by control when it was clicked.
     * If help mode is active, inform frame to display help text and help icon.
     */
    public void controlClicked(final PduiControl control, final MouseEvent e) {
        if (myHelpMode) {
            if (control.getHelpText() != null) {
                myGui.showHelpWindow(control.getHelpText());
            }
            setHelpMode(false); // don't show help text anymore
        } else {
            try {
                // Only a button bound to F1 without an event code starts help mode. Other controls
                // end up in the ClassCastException branch.
                final PduiKey key = ((PduiButton)control).getAssignedKey();
                if ((key != null) && key.toString().equals("f1") &&
                    !key.hasEventCode()) {
                    setHelpMode(true);
                }
            } catch (final java.lang.ClassCastException e1) {
                ; // not a PduiButton object. Nothing to do.
            }
        }
    }

    /** Creates the string with from information which will be displayed in a JDialog */
    private String createInfoDialogMessage() {
        final Runtime r = Runtime.getRuntime();
        final NumberFormat nf = new DecimalFormat("0.00");
        final StringBuffer sb = new StringBuffer();

        sb.append("Maskenname: " + myFormFileName + "\n");
        sb.append("Maskenversion: " + getCVSRevision() + "\n");

        sb.append("Java Version: " + System.getProperty("java.version") + "\n");
        sb.append("Frontend Version: " + Gui.VERSION + "\n");
        sb.append("\nBackend 4GL Datei: " + myGui.getFrontServer().get4GLFilename() +"\n");
        sb.append("Backend Dateiversion: " + myGui.getFrontServer().get4GLRevision() + "\n");
        sb.append("Backend kompiliert am: " + myGui.getFrontServer().get4GLBuildTime() + "\n");
        sb.append("Backend ping: " + nf.format(myGui.getFrontServer().sendPing()) + "ms\n");

        // The gate server version is only requested when the protocol is at least 106.
        if (myGui.getFrontServer().getProtocol() >= 106) {
            sb.append("\n" + myGui.getFrontServer().getGateserverVersion() + "\n");
        }

        sb.append("\nHeapstatus:\n ");
        // Byte counts are shown in MB with two decimals. Example: 268435456 bytes is shown as
        // 256.00.
        sb.append(nf.format(((double)r.totalMemory() - r.freeMemory()) / 1024 / 1024) + " MB Benutzt\n ");
        sb.append(nf.format((double) r.totalMemory() / 1024 / 1024) + " MB Größe\n ");
        sb.append(nf.format((double) r.maxMemory() / 1024 / 1024) + " MB Maximum\n");

        if (getInputManager() != null) {
            ArrayList<String> transactions = getInputManager().getOpenTransactions();
            sb.append(" Transaktionen (" + transactions.size() + "):\n");
            for (int i = 0;i < transactions.size(); i++) {
                sb.append("    " + transactions.get(i));
            }
        }
        else {
            sb.append(" Transaktionen = Null \n");
        }
        final PduiControl c = this.myGroup.findControl(this.getCurrentMousePosition());
        if (c != null) {
            sb.append(" Control unter Mauszeiger: " + c.getControlID());
        }

        return sb.toString();
    }


    /**
     * Consumes F10 and handles the developer shortcuts
     * (control or meta combined with function keys).
     */
    public void keyPressed(final KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_F10) {
            e.consume();
        }

            // For closing window on OSX
        if (GarviNia.isMac()
            && (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
            && (e.getKeyCode() == KeyEvent.VK_W) && canClose()) {
            this.myFrame.dispose();
        }

        // The developer shortcuts below react to Ctrl or Meta together with a function key. Only
        // some of them consume the event.
        if (((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)
            ||
            ((e.getModifiers() & KeyEvent.META_MASK) == KeyEvent.META_MASK)
           ) { // Display may not be locked while using these cheats:

            switch (e.getKeyCode()) {
            case KeyEvent.VK_F1: // key: control-f1 for showing info dialog
                // Only one info dialog at a time: the field is static, so it is shared by all
                // frames, and it is cleared only by the refresh thread.
                if (myInfoMessageDialog == null) {
                    final JOptionPane messagePane =
                        new JOptionPane(
                        this.createInfoDialogMessage(),
                        JOptionPane.INFORMATION_MESSAGE,
                        JOptionPane.DEFAULT_OPTION
                    );

                        // Create a dialog with a default title/application frame, but don't show it yet
                    myInfoMessageDialog = messagePane.createDialog(myFrame,
                                                                   "Maske");
                    myInfoMessageDialog.setResizable(true);

                        // Launch a background thread that refreshes the message until the dialog is closed:
                    new Thread() {
                        public void run() {
                            // The message is rebuilt every 2 seconds until the pane gets a value,
                            // that is until the dialog is closed or confirmed. The thread then
                            // disposes the dialog and frees the static slot.
                            while (messagePane.getValue() ==
                                   JOptionPane.UNINITIALIZED_VALUE) {
                                new JGSwingCmd() {
                                    public void run() {
                                        messagePane.setMessage(
                                            createInfoDialogMessage()
                                        );
                                        messagePane.revalidate();
                                    }
                                }.go();
                                try {
                                    Thread.sleep(2000);
                                } catch (final InterruptedException e) {
                                }
                            }
                            System.out.println("Thread exited");
                            myInfoMessageDialog.dispose();
                            myInfoMessageDialog = null;
                        }
                    }.start();

                    myInfoMessageDialog.setModal(false);
                    myInfoMessageDialog.setAlwaysOnTop(true);
                    myInfoMessageDialog.setDefaultCloseOperation(
                        WindowConstants.HIDE_ON_CLOSE
                    );
                    myInfoMessageDialog.setVisible(true);
                }
                e.consume();
                break;

            case KeyEvent.VK_F2: // key: control-f2 -- abort current event transaction
                getInputManager().endAllEventTransactions();
                break;

            case KeyEvent.VK_F6:
                // Only sent when the protocol is at least 104.
                if (getGui().getFrontServer().getProtocol() >= 104) {
                    myGui.sendEventDirect(getInputManager(), getFormName() + "." + "ye", "");
                }
                e.consume();
                break;



            case KeyEvent.VK_F7: // key: control-f7 -- toggle profiler
                // Collected data is printed and reset before the profiler is toggled, so each
                // active period is reported on its own.
                if (Profiler.theProfiler.hasData()) {
                    Profiler.theProfiler.print();
                    Profiler.theProfiler.reset();
                }
                Profiler.theProfiler.setActive(!Profiler.theProfiler
                                                   .isActive());
                System.out.println("Profiler is " +
                                   (Profiler.theProfiler.isActive() ?
                                    "active" : "inactive"));
                e.consume();
                break;

                case KeyEvent.VK_F9:
                    // The flag is what isShowingMousePosition reports. Turning it off puts back
                    // the title saved when it was turned on.
                    myDisplayMousePosition = ! myDisplayMousePosition; // toggle
                    if (!myDisplayMousePosition) {
                        myFrame.setTitle(myTitle); // restore original title
                    } else { // remmber original title
                        myDisplayMousePosition = true; // turn back on
                        myTitle = myFrame.getTitle();
                        myFrame.setTitle("Eingeschaltet");
                    }
                    break;
            }
        }
    }

    public boolean isKeySyncing(PduiKey key) {
        PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias(key);
        if (keyInfo != null) {
            return keyInfo.sync;
        } else {
            keyInfo = Gui.getOptions().hotKeys.findAlias(key);
            if (keyInfo != null) {
                return keyInfo.sync;
            } else {
                return false;
            }
        }
    }

    /**
     * KeyListener that checks if the released key equals a
     * registered short-cut and fires the event afterwards
     */
    public void keyReleased(final KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }

        // Every key release with Alt held is consumed and given no further handling.
        if (((e.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK)) {
            e.consume();
            return;
        }

        // A pending getKey request takes priority over every other key handling. It answers with
        // the key value, detaches from the glass pane and is used once.
        if (myGetKeyPending != null) { // Getting an int_flag... return the key code:
            myGetKeyPending.setArgument(new Integer(FglKeyVal.getKeyVal(e)));
            myGetKeyPending.run();
            myGetKeyPending = null;
            myFrame.getGlassPane().removeKeyListener(this);
            e.consume();
            return;
        }

        // In case control is an interrupt key:
        if (getInputManager().isDeleteRecordKey(e, 402) ||
            getInputManager().isInsertRecordKey(e, 402)) {
            return;
        }

        // A shortcut with an event code is sent to the backend as a "zc" event through the first
        // registered control. A shortcut without an event code clicks the registered buttons
        // instead.
        Integer eventCode = myShortCutTable.getEventCode(e.getKeyCode(),
                                                         e.isControlDown());


        if (eventCode != null) {
            final PduiKey key = new PduiKey(e.getKeyCode(), e.isControlDown());

            boolean sync = isKeySyncing(key);

            ArrayList<PduiControl> controls = myShortCutTable.getRegisteredControls(e.getKeyCode(), e.isControlDown());
            e.consume();
            // The last key is recorded before the event goes out, so the backend sees which key
            // fired it.
            getInputManager().setLastKey(key.getFglCode());
            if (controls.get(0) instanceof PduiControl) {
                controlTriggersEvent(controls.get(0), "zc", eventCode.toString(), sync);
            }
            else { // Null is also possible
                controlTriggersEvent(null, "zc", eventCode.toString(), sync);
            }
            return;
        }

        ArrayList<PduiControl> controls = myShortCutTable.getRegisteredControls(e.getKeyCode(), e.isControlDown());
        for (int i = 0; i < controls.size(); i++) {
            final PduiControl c = controls.get(i);
            if (c != null) // Let PduiButton's action listener execute hotkey event
             c.click();
        }

        if (e.getKeyCode() == KeyEvent.VK_F10) {
            e.consume();
        }
    }

    /* Consumes F10 key events */
    public void keyTyped(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F10) {
            e.consume();
        }
    }

    /**
     * Pushes a group onto the stack of accessible form groups.
     * These calls have to be made in reverse-order process of a lexical scope.
     * I.e. whenever the interpreter enters a new scope (which could be a procedure or an INPUT BY NAME),
     * push the new group onto the stack.
     * There is a corresponding method popEnabledControlSet().
     *
     * @param set Controls that should be accessible in the new scope.
     * @param forScreenRecord is the ScreenRecord for which this enabledControlSet is done. (null=none)
     * @param mode can be undefined, input or display_array. (Actually not needed when myScreenRecordManager.myUseSingleRecord)
     */
    public void pushEnabledControlSet(final ArrayList<Object> set, final PduiScreenRecord forScreenRecord, final int mode) {
        pushEnabledControlSet(set, forScreenRecord, mode, "", false, new PduiInputManager(this));
    }

    /**
     * Pushes a group onto the stack of accessible form groups.
     * These calls have to be made in reverse-order process of a lexical scope.
     * I.e. whenever the interpreter enters a new scope (which could be a procedure or an INPUT BY NAME),
     * push the new group onto the stack.
     * There is a corresponding method popEnabledControlSet().
     *
     * @param set Controls that should be accessible in the new scope.
     * @param forScreenRecord is the ScreenRecord for which this enabledControlSet is done. (null=none)
     * @param mode can be undefined, input or display_array. (Actually not needed when myScreenRecordManager.myUseSingleRecord)
     * @param startField is the field to first take focus on
     * @param isWrapped is whether focus shall wrap around
     */
    public void pushEnabledControlSet(final ArrayList<Object> set,
                                      final PduiScreenRecord forScreenRecord,
                                      final int mode,
                                      final String startField,
                                      final boolean isWrapped,
                                      final PduiInputManager newInputManager) {
        new JGSwingCmd() {
            public void run() {
                // The four parallel stacks (control sets, modes, screen records, wrap flags) and
                // the input manager stack grow together here and shrink together in
                // popEnabledControlSet. Their tops must always describe the same scope. The focus
                // position saved here is taken back in reactivateEnabledControls.
                mySavedFocusPositions.add(getInputManager()
                                              .getFocusedControl());

                if (!myEnabledControlsStack.isEmpty()) {
                    final ArrayList<Object> lastSet = myEnabledControlsStack
                                                          .get(myEnabledControlsStack
                                                               .size() - 1);
                    // Only the top set is enabled at a time. The outer set is disabled here and
                    // enabled again by reactivateEnabledControls once this scope is popped.
                    enableObjects(lastSet, false, null); // disable all controls in the old set
                }

                if (!newInputManager.isScreenRecordMode()) {
                    enableObjects(set, true, forScreenRecord); // enable all controls in the new set
                } else {
                    final ArrayList<Object> nonControls = new ArrayList<Object>();
                    for (int i = 0; i < set.size(); i++) {
                        // In screen record mode, input controls other than buttons are not enabled
                        // here; they only get the record assigned. Buttons and keys are still
                        // enabled through enableObjects.
                        if ((set.get(i) instanceof PduiControl) && !(set.get(i) instanceof PduiButton)) {
                            ((PduiControl)set.get(i)).setActiveScreenRecord(forScreenRecord);
                        } else {
                            nonControls.add(set.get(i));
                        }
                    }
                    enableObjects(nonControls, true, forScreenRecord);
                }

                // The set is copied, so later changes to the caller's list do not change the
                // stacked scope.
                myEnabledControlsStack.add(new ArrayList<Object>(set));
                myControlModeStack.add(new Integer(mode));
                myScreenRecordStack.add(forScreenRecord);
                myIsWrappedStack.add(new Boolean(isWrapped));

                // Pushed only after the stacks are updated, so the new manager's focus cycle is
                // built over the set that was just enabled.
                pushInputManager(newInputManager);

                getInputManager().setIsWrapped(isWrapped);
                getInputManager().createFocusCycle(set, startField);

                refreshToolbar();

                // Enabling the new set turned every control on, so the lock on non-key fields has
                // to be applied again for the new top set.
                if (myLockState == Gui.LOCKED_BY_OTHER) { // needed here because new myEnabledControlsStack
                    lockNonKeyFields(true); // we enter this case if here is performed a DISPLAY ARRAY while locking
                }
            }
        }.go();
    }

    /**
     * Enables or disables Obects in a set.
     * @see enable
     * @param forRecord is the PduiScreenRecord for which this enabledControlSet is done. (null=none)
     */
    private void enableObjects(final ArrayList<Object> set, final boolean flag,
                               final PduiScreenRecord forRecord) {
        final HashSet<Object> visited = new HashSet<Object>();

        for (int i = 0; i < set.size(); i++) {
            final Object o = set.get(i);

            if (!visited.contains(o)) { // handle each object only once
                visited.add(o);

                enableObject(o, flag);
                if (o instanceof PduiControl) {
                    ((PduiControl)o).setActiveScreenRecord(forRecord);
                }
            }
        }
    }

    /** Pops an array of enabled controls and returns to the last lexical scope. */
    public void popEnabledControlSet() {
        // The mode has to be read before popping, because afterwards the top of the stack belongs
        // to the outer scope.
        if (getActiveControlMode() == MODE_PROMPT) {
            // Undoes the status bar switch made by preparePrompt.
            myStatusBar.switchToStatusMode();
        }

        if (!myEnabledControlsStack.isEmpty()) {
            final ArrayList<Object> lastSet = myEnabledControlsStack.get(myEnabledControlsStack.size() - 1);

            // Mirrors the push: in screen record mode, controls only lose their record assignment,
            // and non-controls are disabled.
            if (!getInputManager().isScreenRecordMode()) {
                enableObjects(lastSet, false, null); // disable all controls in the old set
            } else {
                final ArrayList<Object> nonControls = new ArrayList<Object>();
                for (int i = 0; i < lastSet.size(); i++) {
                    if (lastSet.get(i) instanceof PduiControl) {
                        ((PduiControl)lastSet.get(i)).setActiveScreenRecord(null);
                    } else {
                        nonControls.add(lastSet.get(i));
                    }
                }
                enableObjects(nonControls, false, null);
            }

            myEnabledControlsStack.remove(lastSet);
            myControlModeStack.remove(myControlModeStack.size()-1);
            myScreenRecordStack.remove(myScreenRecordStack.size()-1);
            myIsWrappedStack.remove(myIsWrappedStack.size()-1);
            popInputManager();
        }

        // An outer scope is still active, so the event transaction that was open for it is ended
        // before its controls are re-enabled.
        if (getActiveControlMode() != MODE_UNDEFINED
                && getInputManager() != null) {
            getInputManager().endEventTransaction("");
        }

        reactivateEnabledControls();
    }

    public void installFocusManager() {
        GarviNia.setFocusManager(getInputManager());
    }

    /** Re-enables the current control set and restores the saved focus position */
    public void reactivateEnabledControls() {
        if (!myEnabledControlsStack.isEmpty()) {
            final PduiScreenRecord forRecord = getActiveScreenRecord();
            final ArrayList<Object> lastSet = myEnabledControlsStack.get(myEnabledControlsStack.size() - 1);
            enableObjects(lastSet, true, forRecord);
        }

        refreshToolbar();
        if (!myIsWrappedStack.isEmpty()) {
            final boolean isWrapped = myIsWrappedStack.get(myIsWrappedStack.size() - 1);
            getInputManager().setIsWrapped(isWrapped);
        }

        // A saved focus position is used only while a set remains. After the last set is popped,
        // the position stays saved and focus goes to the glass pane.
        if (!myEnabledControlsStack.isEmpty() && mySavedFocusPositions.size() > 0) {

            final int last = mySavedFocusPositions.size() - 1;
            final PduiFocusPos pos = mySavedFocusPositions.get(last);
            mySavedFocusPositions.remove(last);

            // Focus is restored only to a control that still exists and is enabled, for example
            // not one left disabled by a lock.
            if (pos.getControl() != null && pos.getControl().isEnabled()) {
                getInputManager().setFocusTo(pos.getControl(), pos.getLine(), false, false, 0,
                                             false);
            }
        }
        else {
            new JGSwingCmd() {
                public void run() {
                    myFrame.getGlassPane().requestFocus();
                }
            }.goLater();
        }
    }

    public ArrayList<Object> getActiveControlSet() {
        if (myEnabledControlsStack.isEmpty()) {
            return null;
        }
        return myEnabledControlsStack.get(myEnabledControlsStack.size() - 1);
    }

    public void enableObject(final Object o, final boolean enable) {
        if (o instanceof PduiControl) {
            final PduiControl c = (PduiControl)o;
            if (enable == true) {
                // While locked by another user, only key fields can be enabled. Disabling is
                // always allowed.
                if ((getLock() != Gui.LOCKED_BY_OTHER) || getInputManager().isKeyField(c)) {
                    c.enable();
                }
            } else { // disable
                c.disable();
            }
        }
        else if (o instanceof PduiKey) {
            PduiKey key = (PduiKey)o;
            // Lookup order for keys: the form's alias table first, then the global table via find.
            // The key's event code is copied to the alias so the shortcut table fires the current
            // code.
            PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias(key);
            if (keyInfo == null) { // nothing found? look up global definitions:
                keyInfo = Gui.getOptions().hotKeys.find(key);
            }
            if (keyInfo != null) {
                keyInfo.alias.setEventCode(key.getEventCode());
                myShortCutTable.setKeyActive(keyInfo.alias, enable);
            }
            else {
                myShortCutTable.setKeyActive(key, enable);
            }
        }
    }

    public PduiShortCutTable getShortcutTable() {
        return myShortCutTable;
    }

    public int getActiveControlMode() {
        if (myControlModeStack.isEmpty() || isDesignTime()) {
            return MODE_UNDEFINED;
        }
        return myControlModeStack.get(myControlModeStack.size() - 1).intValue();
    }

    public PduiScreenRecord getActiveScreenRecord() {
        if (myScreenRecordStack.isEmpty()) {
            return null;
        }
        return myScreenRecordStack.get(myScreenRecordStack.size() - 1);
    }

    public void resetEnabledControls() {
        if (!myEnabledControlsStack.isEmpty()) {
            final ArrayList<Object> lastSet = myEnabledControlsStack.get(myEnabledControlsStack.size() - 1);
            for (int i = 0; i < lastSet.size(); i++) {
                try {
                    final PduiControl c = (PduiControl)lastSet.get(i);
                    c.reset();
                } catch (final ClassCastException e) {
                    ;
                }
            }
        }
    }

    public PduiInputManager getInputManager() {
        if (myInputManagerStack.isEmpty()) {
            return null;
        }
        return myInputManagerStack.get(myInputManagerStack.size() - 1);
    }

    public PduiScreenRecordManager getScreenRecordManager() {
        return myScreenRecordManager;
    }

    public void setScreenRecordManager(PduiScreenRecordManager mngr) {
        myScreenRecordManager = mngr;
        // When the frame is not visible yet, showPacked does the association later.
        if (myFrame.isVisible()) {
            mngr.associateControls(this);
        }
    }

    public PduiHotkeyManager getHotkeyManager() {
        return myHotkeyManager;
    }

    public PduiHelpText getHelpText() {
        return myHelpText;
    }

    public void setHelpText(final PduiHelpText h) {
        myHelpText = h;
    }

    public PduiHotkeyOptions getHotkeyOptions() {
        return myHotkeyOptions;
    }

    public void setHotkeyOptions(final PduiHotkeyOptions o) {
        myHotkeyOptions = o;
    }

    /**
     * clears the content of all PduiEditText, PduiMatchedEdit and PduiCheckBox objects; so does the input manager
     * @see PduiInputManager#clearContentCache()
     */
    public void clear() {
        for (int i = 0; i < myAllControls.size(); i++) {
            final PduiControl control = myAllControls.get(i);
            if ((control instanceof PduiEditText) ||
                (control instanceof PduiMatchedEdit) || control instanceof PduiCheckBox) {
                control.reset();
            }
        }

        getInputManager().clearContentCache();
    }

    /**
     * Calls displayData(String name, String value) for every pair of controlsNames/values in the parameters.
     * Warning: Null Strings are possible and must be recognized
    */
    public void displayData(ArrayList<String> fieldNames, ArrayList<String> values, ArrayList<String> fieldTypes, DisplayAttributes attributes,
                            boolean syncFields) {
        for (int i = 0; i < fieldNames.size(); i++) {
            // Names without a matching value or type are skipped, so the shortest list sets the
            // count.
            if ((i < fieldNames.size()) && (i < values.size()) && (i < fieldTypes.size())) {
                displayData(fieldNames.get(i), values.get(i), fieldTypes.get(i), attributes, syncFields);
            }
        }
    }

    /**
     * @see displayData
    */
    public void displayData(ArrayList<String> fieldNames, ArrayList<String> values, ArrayList<String> fieldTypes, ArrayList<DisplayAttributes> attributes,
                            boolean syncFields) {
        for (int i = 0; i < fieldNames.size(); i++) {
            // attributes must have an entry for every index that passes this check.
            if ((i < fieldNames.size()) && (i < values.size()) && (i < fieldTypes.size())) {
                displayData(fieldNames.get(i), values.get(i), fieldTypes.get(i), attributes.get(i), syncFields);
            }
        }
    }


    /**
     * Clears the data for a list of fields
     */
    public void clear(ArrayList<String> fieldNames) {
        for (int i = 0; i < fieldNames.size(); i++) {
            this.clear(fieldNames.get(i));
        }
    }

    /**
     * Clears the data for a single field
     */
    public void clear(String fieldName) {
        ArrayList<PduiControl> controls = this.findControlsByName(fieldName);

        int index = -1;
        // With "@n" only row n-1 is cleared. Otherwise every row's cached content is dropped and
        // the control is reset.
        if (fieldName.indexOf('@') >= 0) {
            index = getIndexFromFieldname(fieldName) - 1; // from which place in the array to fill
        }

        for (int i = 0; i < controls.size(); i++) {
            final PduiControl control = controls.get(i);

            if ((control instanceof PduiEditText) ||
                (control instanceof PduiMatchedEdit) || control instanceof PduiCheckBox) {
                // Edit texts, matched edits and check boxes are expected to be multi-line controls
                // here.
                final PduiMultiLineControl c = (PduiMultiLineControl)control;
                if (index >= 0) { // clear only one line of the array
                    c.setText("", index);
                } else { // clear complete array
                    for (int l = 0; l < c.getLineCount(); l++) {
                        getInputManager().updateContentCache(new PduiFocusPos(control, l), null);
                    }
                    control.reset();
                }

            } else {
                control.reset();
            }
        }
    }

    /**
     * Returns the control with the given control id, or null.
     */
    public PduiControl findControlById(final String id) {
        return myAllControlIds.get(id);
    }

    /**
     * Clear chart data
     * @param name Charts name (without .ChartData)
     */
    public boolean clearChart(String name) {
        // Only the part before the first '.' is used. Example: "sales.ChartData" gives "sales".
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        } // strip of "."

        PduiChart chart = myAllCharts.get(name);
        if (chart == null) {
            return false; // name was no chart
        }

        chart.clear();
        return true;
    }


    /**
     * Get a chart by its name
     * @return Chart if found
     * @NULL if not found
     */
    public PduiChart getChart(String name) {
        return myAllCharts.get(name);
    }

    /**
     * Lets a chart calculate its internal ChartLib drawing
     * @param name Charts name (with .ChartData)
     */
    public boolean updateChart(String name, final PduiChart.ChartType type,
                               final String xlabel, final String ylabel,
                               final String zlabel, final String title,
                               boolean needResult) {
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        } // strip of "."

        final PduiChart chart = myAllCharts.get(name);
        if (chart == null) {
            return false; // name was no chart
        }

        Boolean result = (Boolean)new JGSwingCmd() {
            public void run() {
                chart.setType(type);
                chart.setAxisLabels(xlabel, ylabel, zlabel);
                chart.setTitle(title);
                jgresult = new Boolean(chart.recreateChart(needResult));
            }
        }.go();

        return result.booleanValue();
    }

    /**
     * Prints a chart
     * @param name Charts name (with .ChartData)
     */
    public boolean printChart(String name, boolean needResult) {
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        } // strip of "."

        final PduiChart chart = myAllCharts.get(name);
        if (chart == null) {
            return false; // name was no chart
        }

        return chart.print(needResult);
    }

    /**
     * Sets the chart data if it is valid.
     * @return true if data was set
     */
    private boolean setChartData(String fieldName, String value) {
        int dot = fieldName.indexOf('.');
        int at = fieldName.indexOf('@');

        // Only names that contain both a '.' and an '@' count as chart fields. The part before the
        // first '.' must be a known chart name, otherwise the value goes to the normal controls.
        if ((dot < 0) || (at < 0)) {
            return false; // is not a charts field
        }

        String chartName = fieldName.substring(0, dot);
        PduiChart chart = myAllCharts.get(chartName);
        if (chart == null) {
            return false; // name was no chart
        }

        // now find out which field it was (field codes as expected by PduiChart.setData()):
        int field = 0;

        // Field codes passed to PduiChart.setData: x, y and z map to 1, 2 and 3; "f<n>" maps to
        // 4+n-1; "ct<n>", "cl<n>" and "cp<n>" map to 200, 100 and 300 plus n-1; single letters r,
        // m, e, s, p, P and t map to 400 through 406. Example: "sales.f2@3" gives field 5 with row
        // index 2, and "sales.cl1@1" gives field 100 with row index 0.
        switch (fieldName.charAt(dot + 1)) {
        case 'x':
            field = 1;
            break;
        case 'y':
            field = 2;
            break;
        case 'z':
            field = 3;
            break;
        case 'f':
            field = 4 + Integer.parseInt(fieldName.substring(dot + 2, at)) -
                    1;
            break;
        case 'c':
            switch (fieldName.charAt(dot + 2)) {
            case 't':
                field = 200 + Integer.parseInt(fieldName.substring(dot + 3, at)) -
                        1;
                chart.setData(field, Integer.parseInt(fieldName.substring(at + 1)) -
                              1, value);
                return true;
            case 'l':
                field = 100 + Integer.parseInt(fieldName.substring(dot + 3, at)) -
                        1;
                chart.setData(field, Integer.parseInt(fieldName.substring(at + 1)) -
                              1, value);
                return true;
            case 'p':
                field = 300 + Integer.parseInt(fieldName.substring(dot + 3, at)) -
                        1;
                chart.setData(field, Integer.parseInt(fieldName.substring(at + 1)) -
                              1, value);
                return true;
            }
            break;
        case 'r':
            field = 400;
            break;
        case 'm':
            field = 401;
            break;
        case 'e':
            field = 402;
            break;
        case 's':
            field = 403;
            break;
        case 'p':
            field = 404;
            break;
        case 'P':
            field = 405;
            break;
        case 't':
            field = 406;
            break;
        }

        // Any letter not listed above, and a "c" followed by a letter other than t, l or p, leaves
        // field at 0 and still stores the value. The 1-based index after '@' becomes 0-based. A
        // non-numeric index throws NumberFormatException.
        chart.setData(field, Integer.parseInt(fieldName.substring(at + 1)) - 1,
                      value);
        return true;
    }


    /**
     * normally called by backend event handler
     * fills the object that corresponds to a fieldName with a value
     * This may cause any unknown amount of changes in the frontend.
     *
     * @param fieldName is the combination tablename.fieldname, e.g. <tt>customer.cust_name</tt>.
     * @param value is the String with the displayed data.
     * @param type is the DBTYPE string.
     * @param syncFields if <tt>true</tt>, the field is synced by the input manager
     */
    public void displayData(String fieldName, String value, String type,
                            DisplayAttributes attributes, boolean syncFields) {
        if (setChartData(fieldName, value) == true) {
            return; // we set the chart data
        }

        ArrayList<PduiControl> controls = this.findControlsByName(fieldName);

        for (int i = 0; i < controls.size(); i++) {
            PduiControl control = controls.get(i);
            int line = 0;

            if (control != null) {
                // A single-line value goes into the row named by the "@n" index, 0-based. Controls
                // with only one line always use row 0. Example: "orders.qty@3" fills row 2. Values
                // containing a newline go through the whole-control setters.
                if ((control instanceof PduiMultiLineControl) && (value.indexOf('\n') < 0)) {
                    line = getIndexFromFieldname(fieldName) - 1; // from which place in the array to fill
                    if (((PduiMultiLineControl)control).getLineCount() == 1) {
                        line = 0;
                    }
                    control.setDbType(type, line);
                    control.setText(value, line);
                    ((PduiMultiLineControl)control).setAttributes(attributes, line);
                }

                else {
                    control.setDbType(type);
                    control.setText(value);
                    control.setAttributes(attributes);
                }

                // Line is still 0 here for values set through the whole-control setters.
                if (syncFields) {
                    getInputManager().syncField(control, line, null);
                }

                getInputManager().updateContentCache(new PduiFocusPos(control, line), value);
                // A control that already has focus is told again, so its focused state reflects
                // the new content.
                if (control.hasFocus()) {
                    control.focusGained(false);
                }
            }
        }
    }


    /**
     * Cache for findUnqualifiedControlsByName(), keyed by the name without index.
     */
    private HashMap<String, ArrayList<PduiControl>> myFindUnqualifiedControlsByNameCache =
        new HashMap<String, ArrayList<PduiControl>>();

    static {
        // Registered once per class load for the whole toolkit, not once per frame.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListenerHelper(), 56L);
    }

    private ArrayList<PduiControl> findUnqualifiedControlsByName(String name) {
        final int at = name.indexOf("@");
        if (at >= 0) {
            name = name.substring(0, at);
        }

        // The cache key drops "@n", so "qty@1" and "qty@2" share an entry, and empty results are
        // cached too. Callers get the cached list itself and must not change it.
        ArrayList<PduiControl> result = myFindUnqualifiedControlsByNameCache.get(name);
        if (result != null) { // Found before:
            return result;
        } else { // Not found yet:
            result = new ArrayList<PduiControl>();
        }
        for (int i = 0; i < myAllNamedControls.size(); i++) {
            final PduiControl c = myAllNamedControls.get(i);
            if (c.matchesName(name) == true) {
                if (!result.contains(c)) {
                    result.add(c);
                }
            }
        }
        myFindUnqualifiedControlsByNameCache.put(name, result);
        return result;
    }

    /**
     * returns the 1-based index (e.g. from <tt>"tablename.fieldname@2"</tt>).
     */
    public static int getIndexFromFieldname(String name) {
        // Returns the 1-based index after the last '@', or 1 when there is none. Example:
        // "orders.qty@3" gives 3. A non-numeric index throws NumberFormatException.
        final int at = name.lastIndexOf("@");
        if (at < 0) {
            return 1;
        }
        return Integer.parseInt(name.substring(at +
                                               1, name.length()));
    }

    /**
     * Extract the record ("Screen record name") from a FGL field name of form "record.field@index"
     * @return Record or empty string
     */
    public static String getRecordFromFieldname(String name) {
        // Example: "orders.qty@3" gives "orders". Returns "" without a '.'.
        int dot = name.indexOf(".");
        if (dot < 0) {
            return "";
        }

        return name.substring(0, dot);
    }

    /**
     * Removes duplicates in controlset and/or handles invisible&visible same named doubled controls
     */
    public void consolidateControlSet(ArrayList<Object> set) {
            // looks for visible and invisble controls and removes such with
            // no true I/O (e.g. TextEdit) on the form.
        int i = 0;
        while (i < (set.size() - 1)) {
            if ((set.get(i) instanceof PduiControl) && (set.get(i + 1) instanceof PduiControl)) {
                PduiControl c1 = (PduiControl)set.get(i),
                c2 = (PduiControl)set.get(i + 1);
                if ((c1 != c2) && c1.getName().equals(c2.getName())) {
                    if (c2.isHidden()) {
                        set.remove(i + 1);
                        continue;
                    }
                    if (c1.isHidden()) {
                        set.remove(i);
                        continue;
                    }
                    if ((c2 instanceof PduiEditText) &&
                        !((PduiEditText)c2).isDesignedEditable()) {
                        set.remove(i + 1);
                        continue;
                    }
                    if ((c1 instanceof PduiEditText) &&
                        !((PduiEditText)c1).isDesignedEditable()) {
                        set.remove(i);
                        continue;
                    }
                    // Both controls are visible and editable, so both stay.
                    System.out.println("Warning: Control \"" + c1.getName() +
                                       "\" found more than once. Input might not work.");
                }
            }
            i++;
        }
    }

    /** Prints all strings for dictionary peeking. */
    public void printStrings() {
        TimestampPrintStream.setWriteTimeStamp(false);
        getMainGroup().printStrings();
        myHotkeyOptions.printStrings();
    }


    /** Generates a properties file from all strings in the form */
    public boolean createProperties(String prfpath, boolean warnIfExists) {
        TimestampPrintStream.setWriteTimeStamp(false);
        HashMap<String, String> properties = getMainGroup().createProperties();
        File f = new File(prfpath.replace(".prf", ".properties"));

        if (warnIfExists && f.exists()) {
            if (JOptionPane.showConfirmDialog(myFrame,
                                              "Wollen Sie die bestehende Datei überschreiben?",
                                              "Warnung",
                                              JOptionPane.YES_NO_OPTION) !=
                JOptionPane.YES_OPTION) {
                return false;
            }
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            for (final Map.Entry<String, String> entry :
                    properties.entrySet()) {
                out.write((entry.getKey() + "=" + entry.getValue() +
                           "\n").getBytes());
            }
            out.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Find a control by name
     * As the method can handle FGL record field names, it returns
     * an ArrayList of controls because more than one may be returned.
     * @name Name of the control
     * @return ArrayList of controls (may be empty if no such control exists)
     */
    public ArrayList<PduiControl> findControlsByName(String name) {
        // Three lookup paths: names without '.' match by matchesName over all named controls.
        // "rec.field@n" goes to the screen record manager first. "rec.field" without index uses
        // the sorted list, and then the record manager.
        if (name.indexOf(".") < 0) { // not qualified: search controls may contain different screen records
            return findUnqualifiedControlsByName(name);
        }

        if (name.indexOf("@") >= 0) { // if qualified, find it fast:
            ArrayList<PduiControl> result = new ArrayList<PduiControl>();
            ArrayList<PduiControl> tmp = myScreenRecordManager.findControlsByName(name, false);

            if (tmp == null) { // if not found by recordmanager,
                tmp = this.findUnqualifiedControlsByName(name);
            }                            // do a compatible-search like for unqualified searches

            if (tmp == null) { // still not found (maybe even in unqualified search):
                System.out.println("Control not found: " + name + ".");
            } else {
                result.addAll(tmp);
            }
            return result;
        }

        ArrayList<PduiControl> result = new ArrayList<PduiControl>();
        int pos = Collections.binarySearch(myAllNamedControls, new PduiControl(name));

        if (pos < 0) { // not found by name, ask the screen record manager
            ArrayList<PduiControl> cs = myScreenRecordManager.findControlsByName(name, true);

            if (cs == null) {
                System.out.println("Control not found (2): \"" + name + "\"");
            } else {
                result.addAll(cs);
            }
            return result;
        }

        // binarySearch may land on any of several equal names, so the scan goes both up and down
        // from pos. Results come in that order: from pos upward, then downward.
        for (int i = pos; i < myAllNamedControls.size() &&
             myAllNamedControls.get(i).getName().equals(name); i++) {
            result.add(myAllNamedControls.get(i));
        }

        for (int i = pos - 1; i >= 0 &&
             myAllNamedControls.get(i).getName().equals(name); i--) {
            result.add(myAllNamedControls.get(i));
        }

        return result;
    }

    /** Creates the menu group, or clears it if it already exists */
    public void createMenuGroup() {
        if (myMenuGroup != null) {
            myMenuGroup.removeAll();
            myMenuGroup.setActiveRadioButton(null);
        }
        else {
            myMenuGroup = new PduiGroup(1, 0, false);
            myMenuGroup.useRadioButtons(true);
            myMenuGroup.setMainFrame(this);
            // The menu group always goes in front of the other members of the main group.
            getMainGroup().add(0, myMenuGroup);
            myMenuGroup.setDesignTime(false);
        }
    }

    /** Removes the menu group from the main group if flag is set, adds it back otherwise. */
    public void setMenuGroupVisible(boolean flag) {
        if (myMenuGroup == null)return;
        if (flag && getMainGroup().hasMember(myMenuGroup)) {
            getMainGroup().remove(myMenuGroup);
        }
        else if (! flag && !getMainGroup().hasMember(myMenuGroup)) {
            getMainGroup().add(0, myMenuGroup);
        }
    }

    /** Create a cached menu entry, returning a reference to the PduiButton that can be configured later. */
    public PduiControl createMenuEntry(String commandName, String menuText, String menuComment) {
        if (myMenuGroup == null) {
            createMenuGroup();
        }

        final PduiButton button = new PduiButton(commandName, 0L, true);
        button.setName(commandName);
        button.setMainFrame(this);

        // An empty menu text leaves the button without a hint.
        if (!menuText.equals("")) {
            button.setHint(menuText);
        }
        button.setHelpText(menuComment);

        myMenuGroup.add(button);
        button.setDesignTime(false);
        button.setFocusable(true);
        return button;
    }

    public PduiStatusBar getStatusBar() {
        return myStatusBar;
    }

    /** causes the next key pressed to produce a response in the backend. */
    public void getKey(final PduiWorkPacket sendResult) {
        new JGSwingCmd() {
            public void run() {
                myFrame.getGlassPane().requestFocus();
                myFrame.getGlassPane().addKeyListener(PduiFrame.this);
                // The next key released anywhere on the glass pane answers the request; see
                // keyReleased.
                myGetKeyPending = sendResult; // picked up by keyReleased()
            }
        }.go();
    }

    protected void createMainGrid(final Dimension size) {
        final PduiGroup grid = new PduiGroup(4);

        grid.setMainFrame(this);
        ((PduiLayout4GL)grid.getComponent().getLayout()).setMinimumSize(size);
        // The grid holds no controls; its minimum size only reserves space.
        getMainGroup().add(grid); // empty space
        rehashMembers();
    }

    /**
     * Searches for the surrounding grid and displays a text at position x:y.
     */
    public void displayAt(final String text, final int x, final int y,
                          final DisplayAttributes attributes) {
        final PduiGroup grid = getMainGroup().getOutermostGrid();
        if (grid == null) {
            System.out.println("No grid found for DISPLAY AT");
        } else {
            grid.displayAt(text, x, y, attributes);
        }
    }

    /**
     * Displays the specified pane in a tabbed group.
     */
    public void activatePane(final String tabbedName, final String paneName) {
        PduiTabbedGroup tabbed = null;

        for (int i = 0;
             (i < myAllControls.size()) && (tabbed == null); i++) {
            final PduiControl c = (PduiControl)myAllControls.get(i);
            if ((c instanceof PduiTabbedGroup) &&
                c.getName().equals(tabbedName)) {
                tabbed = (PduiTabbedGroup)c;
            }
        }

        if (tabbed != null) {
            tabbed.bringToFront(paneName);
        }
    }

    /**
     * Changes the position of a pane.
     */
    public void movePane(final String tabbedName, final String paneName,
                         final int pos) {
        PduiTabbedGroup tabbed = null;

        for (int i = 0;
             (i < myAllControls.size()) && (tabbed == null); i++) {
            final PduiControl c = myAllControls.get(i);
            if ((c instanceof PduiTabbedGroup) &&
                c.getName().equals(tabbedName)) {
                tabbed = (PduiTabbedGroup)c;
            }
        }

        if (tabbed != null) {
            tabbed.moveTab(paneName, pos);
        }
    }

    /**
     * Shows or hides the controls corresponding to controlName.
     */
    public void showControl(final String controlName, final boolean show) {
        final ArrayList<PduiControl> controls = findControlsByName(controlName);
        for (int i = 0; i < controls.size(); i++) {
            final PduiControl c = controls.get(i);
            c.setVisible(show);
        }
    }

    /**
     * Shows the image named drawing in the PduiImage that corresponds to controlName.
     */
    public void showInControl(final String controlName, final PduiDrawing drawing) {
        final ArrayList<PduiControl> controls = findControlsByName(controlName);
        for (int i = 0; i < controls.size(); i++) {
            if (controls.get(i) instanceof PduiImage) {
                final PduiImage c = (PduiImage)controls.get(i);
                c.setDrawing(drawing);
            }
        }
    }

    /**
     * Sets the controls to become password fields until this attribute is disabled again.
     */
    public void setIsPasswordField(final String controlName, final boolean show) {
        final ArrayList<PduiControl> controls = findControlsByName(controlName);
        for (int i = 0; i < controls.size(); i++) {
            final PduiControl c = controls.get(i);
            if (c instanceof PduiEditText) {
                ((PduiEditText)c).setIsPassword(! show);
            }
        }
    }

    /**
     * Moves the controls into the group of the anchor control, at the anchor's location.
     */
    public void moveControl(final String controlName, final String anchorName) {
        new JGSwingCmd() {
            public void run() {
                final ArrayList<PduiControl> anchors = findControlsByName(anchorName);

                // Exactly one anchor is required; with none or several, nothing moves.
                if (anchors.size() <= 0) {
                    System.out.println("Anchor \"" + anchorName +
                                       "\" not found.");
                    return;
                }

                if (anchors.size() > 1) {
                    System.out.println(
                        "Too many anchors found for \"" + anchorName +
                        "\""
                    );
                    return;
                }
                final PduiControl anchor = anchors.get(0);
                final PduiGroup targetGroup = anchor.getParentGroup();

                // The scale base follows the new location only in resize mode 2, and only with
                // updateScaleBase set or for the group named "group_farbkarte".
                final boolean updateScaleBase = (Gui.getOptions().resizeMode == 2)
                    ? true
                    : false;

                final ArrayList<PduiControl> controls =
                    findControlsByName(controlName);
                for (int i = 0; i < controls.size(); i++) {
                    final PduiControl c = controls.get(i);
                    targetGroup.add(0, c);
                    c.setLocation(anchor.getLocation());
                    c.updateScaleLocation(new Point(anchor.getScaleBase().x, anchor.getScaleBase().y));

                    if ((updateScaleBase && Gui.getOptions().updateScaleBase) || (updateScaleBase && c.getName().equalsIgnoreCase("group_farbkarte"))) { // use real location if option.updateScaleBase is set to true
                        c.updateScaleBase();
                    }
                }
            }
        }.go();
    }

    /**
     * Sets the background color of a control
     */
    public void controlSetBg(final String name, final Color bg) {
        new JGSwingCmd() {
            public void run() {
                final ArrayList<PduiControl> controls = findControlsByName(name);
                for (int i = 0; i < controls.size(); i++) {
                    final PduiControl c = controls.get(i);
                    c.setControlColor(bg, null);
                }
            }
        }.go();
    }

    /**
     * Sets the foreground (text) color of a control
     */
    public void controlSetFg(final String name, final Color fg) {
        new JGSwingCmd() {
            public void run() {
                final ArrayList<PduiControl> controls = findControlsByName(name);
                for (int i = 0; i < controls.size(); i++) {
                    final PduiControl c = controls.get(i);
                    c.setControlColor(null, fg);
                }
            }
        }.go();
    }

    /**
     * Enables or disables the specified pane.
     */
    public void enablePane(final String tabbedName, final String paneName,
                           final boolean enable) {
        PduiTabbedGroup tabbed = null;

        for (int i = 0;
             (i < myAllControls.size()) && (tabbed == null); i++) {
            final PduiControl c = (PduiControl)myAllControls.get(i);
            if ((c instanceof PduiTabbedGroup) &&
                c.getName().equals(tabbedName)) {
                tabbed = (PduiTabbedGroup)c;
            }
        }

        if (tabbed != null) {
            tabbed.setEnabled(paneName, enable);
        }
    }

    /**
     * Colors the text of the specified pane.
     */
    public void colorPane(final String tabbedName, final String paneName,
                          Color color) {
        PduiTabbedGroup tabbed = null;

        for (int i = 0;
             (i < myAllControls.size()) && (tabbed == null); i++) {
            final PduiControl c = (PduiControl)myAllControls.get(i);
            if ((c instanceof PduiTabbedGroup) &&
                c.getName().equals(tabbedName)) {
                tabbed = (PduiTabbedGroup)c;
            }
        }

        if (tabbed != null) {
            // Black counts as no color and resets the pane text color.
            if (color.equals(Color.black)) {
                color = null;
            }
            tabbed.setPaneColor(paneName, color);
        }
    }

    /**
     * Hides the specified pane.
     */
    public void hidePane(final String tabbedName, final String paneName) {
        PduiTabbedGroup tabbed = null;

        for (int i = 0;
             (i < myAllControls.size()) && (tabbed == null); i++) {
            // Unlike the other pane methods, the tabbed group also matches by its I18n key.
            final PduiControl c = myAllControls.get(i);
            if ((c instanceof PduiTabbedGroup) &&
                (c.getName().equals(tabbedName) ||
                 c.getI18nKey().equals(tabbedName))) {
                tabbed = (PduiTabbedGroup)c;
            }
        }

        if (tabbed != null) {
            final int n = tabbed.findTabIndex(paneName);
            if (n < 0) {
                return; // There was no tab with name "paneName"
            }

            final PduiGroup g = tabbed.getGroup(n);
            // The pane's group is hidden and put back into the main group, so its controls stay in
            // the form's indexes after rehashing.
            tabbed.removeTab(paneName);
            g.setVisible(false);
            getMainGroup().add(g);
            rehashMembers();
        }
    }


    /** Returns true, if the PduiBuilder runs in proBuilder compatibility mode */
    public boolean isInProBuilderMode() {
        return myIsProBuilderMode;
    }

    /** Set proBuilder mode */
    public void setIsProBuilderMode(boolean b) {
        myIsProBuilderMode = b;
    }


    /** Returns true, if the PduiWindow displays mouse position in frame title */
    public boolean isShowingMousePosition() {
        return myDisplayMousePosition;
    }

    /** Returns the control which is at the position of point. */
    public PduiControl findControl(Point point) {
        return myGroup.findControl(point);
    }


        /**
         * Shows the balloon tool tip pop-up window asynchronously.
         */
    protected void showBalloonTip() {
        showBalloonTip(myCurrentMousePosition);
    }

    public void showBalloonTip(final Point mousePos) {
        if (isDesignTime() || myBalloonTip.isVisible()) return;
        PduiControl control = myGroup.findControl(mousePos);
        final PduiControl controlOrg = control;
        if (controlOrg == null) return;

            // Walk up the parent hierarchy to the first control that has assistant text.
        while (control != null &&
               control.getAssistantText().getTextCount() == 0
              ) {
            control = control.getParentGroup();
        }

        final String helpText;

        if (control != null) {
            helpText = control.getAssistantText()
                .getText(Gui.getOptions().helpModule);
        } else {
            helpText = "";
        }

        final PduiDataPacket packet = getGui().createDataPacket("provisioninfo", this.myFrame);

        final Runnable showBalloonTip = new Runnable() {
            public void run() {
                LatexEditor le = new LatexEditor();
                le.setContent(helpText + packet.getContent());
                if (le.getContent().isEmpty()) {
                    le.setContent("Keine Hilfe verfügbar.");
                }
                myBalloonTip.setText(le.getHTMLContent());
                Point balloonPointer = mousePos.getLocation();
                // The mouse position is relative to the frame, so the frame origin is added to
                // place the balloon.
                balloonPointer.translate(myFrame.getX(), myFrame.getY());
                myBalloonTip.setLocation(balloonPointer);
                myBalloonTip.show();
            }
        };

        // The balloon is shown only once the backend fills the packet. The "yf" request carries
        // the hovered control's name and the packet id.
        packet.setFillRunnable(showBalloonTip);

        getGui().sendEventDirect(this.getInputManager(), getFormName() + "." + "yf", controlOrg.getName(), -1, packet.getID());
    }

    /**
     * Hides the opened balloon tooltip if opened
     */
    void hideBalloonTip() {
        if (myBalloonTip != null && myBalloonTip.isVisible()) {
            myBalloonTip.hide();
        }
    }

    /**
     * Called when user changes size of the frame with the mouse.
     * Scales the form content relative to the size at design time.
     *
     */
    public void componentResized(final ComponentEvent e) {
        // The listener is detached while this runs, so setMinimumSize, scaling and validation done
        // here cannot call this method again. It is attached again at the end.
        myFrame.removeComponentListener(this);
                hideBalloonTip();
                // Scaling needs the size recorded in showPacked. Full-screen frames never record
                // one, so they are not rescaled.
                if ((myDesignSize != null) && this.isConnected() && !this.isDesignTime()) {
                    // the minimum size of the frame is the size it had at design time.
                    final Dimension minimumDim =
                        new Dimension(myDesignSize.width, myDesignSize.height);
                    myFrame.setMinimumSize(minimumDim);

                    final Dimension currentSize = myFrame.getSize();
                    final Dimension currentDim =
                        new Dimension(currentSize.width, currentSize.height);

                                // scale only if at least one dimension reaches the design size
                    if ((this.getMainGroup() != null) && (currentDim.width >= minimumDim.width || currentDim.height >= minimumDim.height)) {
                        // The factors are taken relative to the design size. Example: design
                        // 800x600 resized to 1000x600 gives 1.25 and 1.0. A factor at or below
                        // minScaleFactor is stored as 1.0 by the setters.
                        final double scaleFactorX = currentSize.getWidth() / myDesignSize.getWidth();
                        final double scaleFactorY = currentSize.getHeight() / myDesignSize.getHeight();

                        this.setScaleFactorX(scaleFactorX);
                        this.setScaleFactorY(scaleFactorY);
                        this.scale(this.getScaleFactorX(), this.getScaleFactorY());
                    }
                }

                if (!isInProBuilderMode()) {
                    this.refreshToolbar();
                }
        this.getMainGroup().getComponent().validate();

        myFrame.addComponentListener(this);
    }

    /**
    * This method scales the form by the given factor.
    * @param xFactor desired relative width
    * @param yFactor desired relative height
    */
    private void scale(final double xFactor, final double yFactor) {
        setScaleFactorX(xFactor);
        setScaleFactorY(yFactor);
        this.getMainGroup().scale(getScaleFactorX(), getScaleFactorY());
    }

    /**
     * This method returns the assumed scalefactor of the main frame.
     * If the factor is already set or read from a preference this factor is returned.
     * Else 1.0 is returned and assumed as the gui factor.
     */
    public double getScaleFactorX() {
        double scaleX = myScaleFactorX;

        // The stored preference is read at most once per frame. Later calls depend only on the
        // field.
        if (!scaleXPrefReaded) {
            scaleX = PduiFrame.PREFS.getDouble("window.scale.x." + getGui().getDatabase() + "." +
                                    this.getFormFileName(), -1);
            scaleXPrefReaded = true;
        }

        // A factor already held above minScaleFactor wins over the preference. The preference is
        // used only when the held factor is at or below it.
        if (myScaleFactorX > this.minScaleFactor) { // scalefactor already set
            return myScaleFactorX;
        } else if (scaleX == -1) { // no scalefactor found in preferences
            return 1.0;
        } else { // restore old scalefactor from prefs
            myScaleFactorX = scaleX;
            return myScaleFactorX;
        }
    }

    /**
     * This method returns the assumed scalefactor of the main frame.
     * If the factor is already set or read from a preference this factor is returned.
     * Else 1.0 is returned and assumed as the gui factor.
     */
    public double getScaleFactorY() {
        double scaleY = myScaleFactorY;

        if (!scaleYPrefReaded) {
            scaleY = PduiFrame.PREFS.getDouble("window.scale.y." + getGui().getDatabase() + "." +
                                    this.getFormFileName(), -1);
            scaleYPrefReaded = true;
        }

        if (myScaleFactorY > this.minScaleFactor) {
            return myScaleFactorY;
        } else if (scaleY == -1) { // no scalefactor found in preferences
            return 1.0;
        } else { // restore old scalefactor from prefs
            myScaleFactorY = scaleY;
            return myScaleFactorY;
        }
    }

    /**
     * This method sets the new scalefactor of the main frame.
     * @param factorX to set
     */
    private void setScaleFactorX(double factorX) {
        // Factors up to and including minScaleFactor (0.8) are not kept. Example: 0.75 becomes 1.0
        // and 0.81 is kept.
        if (factorX > this.minScaleFactor) {
            myScaleFactorX = factorX;
        } else {
            myScaleFactorX = 1.0;
        }
    }

    /**
         * This method sets the new scalefactor of the main frame.
         * @param factorY to set
         */
        private void setScaleFactorY(double factorY) {
            if (factorY > this.minScaleFactor) {
                myScaleFactorY = factorY;
            } else {
                myScaleFactorY = 1.0;
            }
        }

    /**
     * Called when the frame is moved
     */
    public void componentMoved(final ComponentEvent e) {
        hideBalloonTip();
    }

    /**
     * Called when the frame is shown
     */
    public void componentShown(final ComponentEvent e) {
        hideBalloonTip();
    }

    public void componentHidden(final ComponentEvent e) {
        hideBalloonTip();
    }

    void setCurrentMousePosition(final Point point) {
        myCurrentMousePosition = point;
    }

    /**
     * @return the position of the current mouse position on the form
     */
    public Point getCurrentMousePosition() {
        return myCurrentMousePosition;
    }


    
    /**
     * @return the CVS revision of this form, or "N/A" if it is not set
     */
    public String getCVSRevision() {
        // The unexpanded tag means no revision. Otherwise the text between "$Revision: " and the
        // blank before the closing '$' is returned. Example: "$Revision: 1.5 $" gives "1.5".
        if (CVS_REVISION_TAG.equals(myRevision)) {
            return "N/A";
        }

        return myRevision.substring("$Revision: ".length(),
                                   myRevision.lastIndexOf('$') - 1);
    }

    public JFrameWrapper getFrame() {
        return myFrame;
    }
}
