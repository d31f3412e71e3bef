/*
 * Edits form layouts in a Swing window and can also build a finished form from binary data for
 * runtime use; startRuntimeEdit and endRuntimeEdit switch such a runtime form into and out of
 * design mode. In design mode, mouse callbacks from the controls drive an active control plus an
 * extended selection. A press stores the press point, each drag event reshapes or moves the
 * selection from its shape at drag start, and the release commits or rolls back the change,
 * reassigns group membership and logs the new shape. Edits hand an undo packet to
 * setModified(true, …), which pushes it onto a capped stack; saving, loading and new workspaces
 * empty that stack. Forms go through a versioned binary stream whose section order must match
 * between saveAs and the two loaders, with help texts in a separate sidecar file. A background
 * ActionEnabler thread polls the selection and connection state every half second and enables the
 * shared menu, toolbar and popup actions to match.
 */
package zenderen;

import welletro.Connection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.prefs.BackingStoreException;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.controls.PduiBasicTable;
import zenderen.controls.PduiButton;
import zenderen.controls.PduiChart;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditTable;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiHtmlEditor;
import zenderen.controls.PduiImage;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiStaticText;
import zenderen.controls.PduiTabbedGroup;
import zenderen.controls.PduiTextBlock;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.swingextensions.FontChooser;
import zenderen.controls.swingextensions.ToolBarLayout;
import zenderen.decorations.PduiControlBar;
import zenderen.decorations.PduiMenuBar;
import zenderen.decorations.PduiMoveDialog;
import zenderen.decorations.PduiProgressBar;
import zenderen.help.PduiHelpText;
import zenderen.help.PduiLatexWriter;
import zenderen.misc.GridPanel;
import zenderen.misc.MaskImporter;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiHotkeyOptions;
import zenderen.misc.PduiLayout4GL;
import zenderen.misc.PduiParameterParser;
import zenderen.misc.PduiPropertyEditor;
import zenderen.misc.PduiSortFields;
import zenderen.misc.PduiSpaceManager;
import zenderen.misc.PduiUndoPacket;
import zenderen.misc.VWAbstractAction;
import zenderen.misc.VWButton;
import zenderen.misc.VWToggleButton;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.screenrecords.PduiScreenRecordManager;

import properties.Property;
import properties.PropertyEditor;

/**
 * The builder is the clipboard owner for copied controls and registers itself with its frame
 * wrapper, so frameDisposed and frameShown are called on it.
 */
public class PduiBuilder extends PduiFrame implements ClipboardOwner, PduiFrame.JFrameWrapperListener {

	/**
	 * Right-click menu of the design view, built once in createPopupMenu; maybeShowPopup shows it
	 * only in design mode and only when it exists, which is not the case in a headless run.
	 */
	private JPopupMenu pm;

	/**
	 * Keys into PREFS. The last opened or saved form path prefills the open dialog; the last
	 * window bounds are stored as a string by GarviNia.rectangleToString and parsed back in
	 * setDesignBounds.
	 */
	private static final String PRPRT_LAST_FILE_PATH = "LastFilePath";
	private static final String PRPRT_LAST_WINDOW_BOUNDS = "LastWindowBounds";

	// aktuell genutzte Datei
	private File mySaveFile;
	/**
	 * Written as the first value of every saved form and shown in the title of the standalone
	 * builder; the loaders compare the format read back against fixed thresholds to decide which
	 * sections the stream holds.
	 */
	public static final int FILEFORMAT_VERSION = 68;
	/**
	 * Maximum depth of the undo stack; setModified drops the oldest packet once a push makes the
	 * stack larger than this.
	 */
	private static final int UNDO_BUFFER_SIZE = 20;
	/**
	 * Initial text of both grid size fields; the value only reaches myDesignerGridWidth and
	 * myDesignerGridHeight once setGrid(true) parses the fields.
	 */
	private static final int DEFAULT_GRID_SIZE = 20;

	// Stack der undo-Packets
	private ArrayList<PduiUndoPacket> myUndoStack;
	// ursprünglicher Fenstertitel
	private String myCaption;
	// Designmodus
	private boolean myDesignMode;
	// Arbeitsgröße im Designmodus
	private Dimension myWorkingSize;

	// Derzeit aktives Control
	private PduiControl myActiveControl;
	// Erweiterte Control Auswahl
	private ArrayList<PduiControl> myExtendedSelection;
	// Unborn-Control: Control, was beim nächsten Klick erzeugt wird
	private PduiControl myUnbornControl;

	// Cursorposition bei mousePressed (absolut auf dem Basiscontainer)
	private Point myMousePressLocation;
	// Alte Shapes + Parent der erweiterten Auswahl
	private ArrayList<Rectangle> myExtendedSelectionOldShape;
	private ArrayList<PduiGroup> myExtendedSelectionOldParent;
	// Alte Shape + Parent des Controls (vor dem Move)
	private Rectangle myControlOldShape;
	private PduiGroup myControlOldParent;
	// Der zuletzt angelegte UndoPacket (s. PduiUndoPacket.undoControl)
	// wird gefüllt bei mouseDragged
	private PduiUndoPacket myUndoDrag;

	// Platzverwaltung
	private PduiSpaceManager mySpaceManager;

	// Verschieben, verkleinern...
	private int myResizeMode;
	// Modified - Flag
	private boolean myModified;
	// Dragging - Flag
	private boolean myDragging;

	/**
	 * Bit flags tested with &, so checkForGroupChanges can be asked to reparent, to highlight, or
	 * with the value 3 to do both.
	 */
	private static final int PERFORM_GROUP_CHANGES = 1;
	private static final int HIGHLIGHT_GROUP_CHANGES = 2;

	// Liste der darzustellenden ParentChanges
	private ArrayList<PduiControl> myHighlightedControls;

	// Menüleiste des ProBuilders
	private PduiMenuBar myMenuBar;
	/**
	 * Contains the entries of the toolbar.
	 */
	private ToolBarLayout myToolBarLayout;
	
	/**
	 * Toolbar of the preview.
	 */
	private JToolBar myPreviewToolBar;

	// Menüpunkte enablen/disablen
	private ActionEnabler myActionEnabler;

	// Grideinstellungen
	private boolean myIsGridEnabled;
	/**
	 * Grid cell size used for snapping in the drag methods and passed to the workspace GridPanel;
	 * commonInit starts both at 50 and setGrid overwrites them from the toolbar fields.
	 */
	private int myDesignerGridWidth;
	private int myDesignerGridHeight;

	// Basisgroup
	private PduiGroup myWorkspace;

	// Actions
	private VWAbstractAction myActionShowControlBar;
	private VWAbstractAction myActionUndo;
	private VWAbstractAction myActionNewGroup;
	private VWAbstractAction myActionNewTabbedGroup;
	private VWAbstractAction myActionDestroyGroup;
	private VWAbstractAction myActionInflateGroup;
	private VWAbstractAction myActionAddTab;
	private VWAbstractAction myActionRemoveTab;
	private VWAbstractAction myActionTabForward;
	private VWAbstractAction myActionTabBackward;
	private VWAbstractAction myActionMark;
	private VWAbstractAction myActionNewLabel;
	private VWAbstractAction myActionNewEditText;
	private VWAbstractAction myActionNewTextBlock;
	private VWAbstractAction myActionNewHtmlEditor;
	private VWAbstractAction myActionNewButton;
	private VWAbstractAction myActionNewCombo;
	private VWAbstractAction myActionNewImage;
	private VWAbstractAction myActionNewCheckBox;
	private VWAbstractAction myActionNewTable;
	private VWAbstractAction myActionNewChart;
	private VWAbstractAction myActionNewLabeledEditHorizontal;
	private VWAbstractAction myActionNewLabeledEditVertical;
	private VWAbstractAction myActionNew;
	private VWAbstractAction myActionOpen;
	private VWAbstractAction myActionImport;
	private VWAbstractAction myActionSaveAs;
	private VWAbstractAction myActionSave;
	private VWAbstractAction myActionSaveProperties;
	private VWAbstractAction myActionExit;
	private VWAbstractAction myActionEdit;
	private VWAbstractAction myActionDelete;
	private VWAbstractAction myActionCopy;
	private VWAbstractAction myActionPaste;
	private VWAbstractAction myActionEditScreenRecords;
	private VWAbstractAction myActionEditHotkeys;
	private VWAbstractAction myActionEditValidator;
	private VWAbstractAction myActionWindowProperties;
	private VWAbstractAction myActionEditHelptext;
	private VWAbstractAction myActionPreview;
	private VWAbstractAction myActionDesign;
	private VWAbstractAction myActionRepaint;
	private VWAbstractAction myActionDebug;
	private VWAbstractAction myActionShowFieldNames;
	private VWAbstractAction myActionListFonts;
	private VWAbstractAction myActionNewWindow;
	private VWAbstractAction myActionCreateScreenrecord;
	private VWAbstractAction myActionSelectByName;
	private VWAbstractAction myActionDeleteByName;
	private VWAbstractAction myActionAlignTop;
	private VWAbstractAction myActionAlignMiddle;
	private VWAbstractAction myActionAlignBottom;
	private VWAbstractAction myActionAlignLeft;
	private VWAbstractAction myActionAlignCenter;
	private VWAbstractAction myActionAlignRight;
	private VWAbstractAction myActionDistributeHor;
	private VWAbstractAction myActionDistributeHorMin;
	private VWAbstractAction myActionDistributeVer;
	private VWAbstractAction myActionDistributeVerMin;
	private VWAbstractAction myActionTurnToCombo;
	private VWAbstractAction myActionTurnToEdit;
	private VWAbstractAction myActionZoom25;
	private VWAbstractAction myActionZoom50;
	private VWAbstractAction myActionZoom75;
	private VWAbstractAction myActionZoom100;
	private VWAbstractAction myActionGridSetting;
	private VWAbstractAction myActionInfo;
	private VWAbstractAction myActionSortFields;
	private VWAbstractAction myActionMove;
	private VWAbstractAction myActionSameWidth;
	private VWAbstractAction myActionNewProgressBar;

	// Debug-Modus?
	private boolean myDebugMode;
	// Feldnamen anzeigen?
	private boolean myShowFieldNamesMode;

	// Bearbeiten: Markierungs-Farben
	private static final Color COLOR_ACTIVE_CONTROL = Color.red;
	private static final Color COLOR_DEBUG_PARENT_GROUP = Color.cyan;
	private static final Color COLOR_NEW_PARENT = Color.green;
	private static final Color COLOR_INVALID_DRAG_FORCED = Color.yellow;
	private static final Color COLOR_EXTENDED_SELECTION = Color.orange;

	// aktueller Zoomfaktor
	private double myZoomFactor;
	// Zoom-Combobox-Field in der ToolBar
	private JComboBox<String> myZoomBox;

	/**
	 * Edge length in pixels of toolbar and control-bar buttons; the builder toolbar is two pixels
	 * taller and every component added to it gets this height.
	 */
	private final int BUTTON_SIZE = 26;
	// Control-Bar
	private PduiControlBar myControlBar;
	/**
	 * Whether the control bar should be expanded. setControlBarVisible and the menu check box
	 * follow it; showPreview hides the bar without changing this flag, so showDesignView restores
	 * the last choice.
	 */
	private boolean myIsControlBarVisible;
	/**
	 * Toolbar toggle bound to myActionShowControlBar. It is created in createBuilderToolBar and
	 * selected in createControlBar, which is why commonInit builds the toolbar before the control
	 * bar.
	 */
	private VWToggleButton myControlBarButton;

	// Text-Feld fuer die x-Aufloesung des Gitters
	private JTextField myXGridField;
	// Text-Feld fuer die y-Aufloesung des Gitters
	private JTextField myYGridField;

	/**
	 * Grid check box in the toolbar; its listener and myActionGridSetting both flip
	 * myIsGridEnabled and keep this box, the View menu item and the two size fields in step.
	 */
	private JCheckBox myGridsCheckBox;

	/**
	 * Encoding for strings in saved forms and help files. Loading a form replaces it with the
	 * charset named in the form header, and the window property dialog can switch it.
	 */
	private Charset myCharset = Charset.forName("windows-1252");

	/* Objekt aus Binärdaten erzeugen */
	public PduiBuilder(Gui gui, byte[] formDefinition, String formName, PduiChangeLogger changeLogger) {
		// A zero size makes the empty constructor skip createMainGrid; the main group then comes
		// from formDefinition through loadFromString, which hands it to newWorkspace.
		this(gui, new Dimension(0, 0), formName);
		super.setIsProBuilderMode(false);

		// The frame listener and the toolbar refresh only make sense with a display; in a headless
		// run commonInit never built the frame UI.
		if (!GraphicsEnvironment.isHeadless()) {
			getFrame().addListener(this);
			refreshToolbar();
		}

		// loadFromString returns the file format read from the data, or 0 when the first read
		// fails; the value is kept so the help data fetched later is decoded with the same
		// protocol.
		int fileFormat = loadFromString(formDefinition);
		allControlsSetEnabled(false);
		setChangeLogger(changeLogger);
		// With a front server protocol below 119, the help file, the translations and the logged
		// changes are applied on a separate thread, so the constructor returns without waiting for
		// the backend round trip in readHelpFileFromBackend.
		if (gui.getFrontServer().getProtocol() < 119) {
			new Thread("Frame-i18n") {
				@Override
				public void run() {
					readHelpFileFromBackend(getFormFileName(), fileFormat);
					try {
						doI18n();
					} catch (MissingResourceException ex) {
						ex.printStackTrace();
					}
					// Logged changes are replayed last, after the help texts and translations have
					// been applied to the controls.
					if (changeLogger != null) {
						changeLogger.applyTo(PduiBuilder.this);
					}
				}
			}.start();
		}
	}

	/* Leeres Objekt erzeugen */
	public PduiBuilder(Gui gui, Dimension size, String formName) {
		// Base for the binary-data constructor: a runtime frame that starts outside design mode.
		// commonInit still runs first, so the actions, menus and undo stack exist if the form is
		// later opened for editing.
		super(new PduiGroup(2), "", false, true, gui,formName);
		super.setIsProBuilderMode(false);
		commonInit();
		myDesignMode = false;
		// Working size that showDesignView gives the frame; startRuntimeEdit replaces it through
		// setDesignBounds before the design view is shown.
		myWorkingSize = new Dimension(1000, 680);
		// Both dimensions must be positive for a main grid; the binary-data constructor passes 0x0
		// on purpose.
		if (size.width > 0 && size.height > 0) {
			createMainGrid(size);
		}
	}

	public PduiBuilder(String fileToLoad, Gui gui) {

		// Standalone editor: ProBuilder mode, design mode on from the start, and the focus manager
		// installed before any UI is built.
		super(new PduiGroup(2), "ProBuilder - Version "
				+ Integer.toString(FILEFORMAT_VERSION), false, true, gui);

		super.installFocusManager();
		super.setIsProBuilderMode(true);
		myDesignMode = true;
		// Set before commonInit because createMenus reads it for the initial state of the
		// control-bar check box.
		myIsControlBarVisible = true;
		commonInit();
		// Needs the frame that commonInit has configured; the stored or maximum bounds also become
		// the working size.
		setDesignBounds();
		getFrame().setJMenuBar(myMenuBar);
		// With a path the form is loaded directly, and load calls newWorkspace itself, so an empty
		// workspace is only created when no path is given.
		if (fileToLoad != null) { // Frame übernimmt Laden
			load(fileToLoad);
		} else {
			myWorkspace = new PduiGroup(2, true);
			newWorkspace(myWorkspace);
		}
	}

	private void setDesignBounds() {
		// Falls back to the maximum window bounds when parseRectangle yields null, which covers
		// both missing and unreadable stored bounds.
		Rectangle screen = GarviNia.getMaximumWindowBounds();
		Rectangle rect = GarviNia
				.parseRectangle(PREFS.get(PRPRT_LAST_WINDOW_BOUNDS, null));
		if (rect == null) {
			rect = screen;
		}
		// The y offset is folded into the height and y is moved down one pixel: stored bounds (0,
		// 30, 1200, 800) become (0, 31, 1200, 830), and the working size becomes 1200x830.
		rect.height = rect.height + rect.y;
		rect.y++;
		getFrame().setBounds(rect);

		myWorkingSize = new Dimension(rect.width, rect.height);
	}

	private void commonInit() {
		// Every constructor runs this before any workspace exists; the rest of the class relies on
		// the undo stack and the extended-selection list being non-null from here on.
		myUndoStack = new ArrayList<PduiUndoPacket>();
		myExtendedSelection = new ArrayList<PduiControl>();
		myActionEnabler = null;
		myDebugMode = false;
		myShowFieldNamesMode = false;
		myDesignMode = true;
		myResizeMode = 0;
		myDragging = false;
		myZoomFactor = 1;
		myCaption = "";

		// The frame UI is only built with a display. Order matters: menus, toolbars, popup and
		// control bar all reference the actions from createActions, and createControlBar selects
		// myControlBarButton, which createBuilderToolBar creates.
		if (!GraphicsEnvironment.isHeadless()) {
			myCaption = getFrame().getTitle();
			createActions();
			createMenus();
			createBuilderToolBar();
			createPreviewToolBar();
			createPopupMenu();
			getFrame().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			createControlBar();
		}

		copyControl(null);
		// The space manager receives this builder and does the geometric work behind alignment,
		// distribution, width matching, parent lookup and hit testing.
		mySpaceManager = new PduiSpaceManager(this);
		myDesignerGridWidth = 50;
		myDesignerGridHeight = 50;
		myIsGridEnabled = false;
	}

	/**
	 * Turns a runtime frame into an editor: design mode on, stored design bounds, a rebuilt
	 * builder toolbar and a new input manager on the stack, which endRuntimeEdit pops again. The
	 * focus manager is cleared before the design view appears.
	 */
	public void startRuntimeEdit() {
		setIsProBuilderMode(true);
		myDesignMode = true;
		setDesignBounds();
		createBuilderToolBar();
		pushInputManager(new PduiInputManager(this));
		GarviNia.setFocusManager(null);
		showDesignView();
	}
	
	/**
	 * Reverses startRuntimeEdit: leaves ProBuilder mode, pops the input manager pushed there, puts
	 * the frame toolbar back and shows the running form through showPreview.
	 */
	public void endRuntimeEdit() {
		setIsProBuilderMode(false);
		myDesignMode = false;
		popInputManager();
		createFrameToolBar();
		refreshToolbar();
		showPreview();
	}

	@Override
	public boolean isDesignTime() {
		return myDesignMode;
	}

	/**
	 * Creates the construction bar in the left of the window.
	 */
	private void createControlBar() {
		// One toggle button per insertion mode plus mark mode; the mark button starts selected,
		// matching the unborn control being null at this point.
		myControlBar = new PduiControlBar(BUTTON_SIZE);

		myControlBar.addToggleButton(myActionMark);
		myControlBar.addToggleButton(myActionNewGroup);
		myControlBar.addToggleButton(myActionNewTabbedGroup);
		myControlBar.addToggleButton(myActionNewLabel);
		myControlBar.addToggleButton(myActionNewEditText);
		myControlBar.addToggleButton(myActionNewTextBlock);
		myControlBar.addToggleButton(myActionNewHtmlEditor);
		myControlBar.addToggleButton(myActionNewButton);
		myControlBar.addToggleButton(myActionNewCombo);
		myControlBar.addToggleButton(myActionNewImage);
		myControlBar.addToggleButton(myActionNewCheckBox);
		myControlBar.addToggleButton(myActionNewTable);
		myControlBar.addToggleButton(myActionNewChart);
		myControlBar.addToggleButton(myActionNewLabeledEditHorizontal);
		myControlBar.addToggleButton(myActionNewLabeledEditVertical);
		myControlBar.addToggleButton(myActionNewProgressBar);
		myControlBar.selectButtonByAction(myActionMark);
		myControlBarButton.setSelected(true);
	}

	/**
	 * Shows the construction bar in the left of the window.
	 * 
	 * @param isVisible
	 *            true if the construction bar should be shown
	 */
	private void setControlBarVisible(boolean isVisible) {
		// Nothing to do without a control bar, as in headless runs. Re-adding a child that is
		// already in the content pane moves it rather than duplicating it, so this is called on
		// every view switch; the bar is expanded or collapsed, its toggle synced, reset to mark
		// mode and the pane revalidated.
		if (myControlBar == null) {
			return;
		}

		getFrame().getContentPane().add(myControlBar, BorderLayout.WEST);
		myControlBar.setExpanded(isVisible);
		myControlBarButton.setSelected(isVisible);
		myControlBar.selectButtonByAction(myActionMark);
		getFrame().getContentPane().validate();
	}

	/**
	 * The first item is a disabled caption. The items share their action objects with the menu bar
	 * and toolbar, so the enabling done by ActionEnabler applies here too.
	 */
	private void createPopupMenu() {
		pm = new JPopupMenu();

		JMenuItem label = new JMenuItem("Aktion");
		label.setEnabled(false);
		pm.add(label);
		pm.addSeparator();
		pm.add(myActionSameWidth);
		pm.add(myActionMove);
		pm.add(myActionSortFields);
		pm.addSeparator();
		pm.add(myActionCopy);
		pm.add(myActionPaste);
		pm.add(myActionDelete);
		pm.addSeparator();
		pm.add(myActionEdit);

		pm.pack();
	}

	/**
	 * Standalone, closing depends on saveWork, which is false when the user cancels or saving
	 * fails. With a connection this returns false in every case; in screen record mode on protocol
	 * 85 or later an event named after the form is sent to the backend instead.
	 */
	@Override
	protected boolean canClose() {
		// Ohne Verbindung wird vor dem Schliessen gesichert, mit Verbindung
		// wird das Fenster nicht geschlossen.
		if (!isConnected()) {
			return saveWork();
		} else {
			if (getGui().getFrontServer().getProtocol() >= 85
					&& getInputManager().isScreenRecordMode()) {
				getGui().sendEventDirect(getInputManager(),
						getFormName() + "." + "zb", "");
			}
			return false;
		}
	}

	private void createActions() {

		// Each action is an anonymous VWAbstractAction. Actions that change the form take an undo
		// packet before the change and hand it to setModified(true, …) afterwards. Several
		// handlers cast myActiveControl without a check; ActionEnabler disables them while the
		// active control is not of the needed type.
		myActionImport = new VWAbstractAction("&Importieren...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				importPerFile(null, false);
			}
		};

		// Pops the newest packet and runs it. The selection is cleared first so no highlight or
		// extended selection still refers to a control the packet restores or removes.
		myActionUndo = new VWAbstractAction("&R\u00fcckg\u00e4ngig", "edit_undo.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myUndoStack.isEmpty()) {
					return;
				}
				setActiveControl(null);
				PduiUndoPacket undo = myUndoStack.get(myUndoStack.size() - 1);
				myUndoStack.remove(undo);
				undo.run();
				repaint();
			}
		};

		myActionDestroyGroup = new VWAbstractAction("&Gruppe aufl\u00f6sen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				destroyGroup((PduiGroup) myActiveControl);
			}
		};

		myActionInflateGroup = new VWAbstractAction("Gr&uppe dehnen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				mySpaceManager.inflateGroup((PduiGroup) myActiveControl);
			}
		};

		myActionAddTab = new VWAbstractAction("Karteikarte &hinzuf\u00fcgen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// The undo packet snapshots the tabbed group and its current members before the
				// new page exists. The page is named from the tab count, so a box with two tabs
				// gets "Gruppe 3"; rehashMembers runs after the member structure changes.
				PduiTabbedGroup tabbedGroup = (PduiTabbedGroup) myActiveControl;
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Karteikarte hinzugef\u00fcgt",
						tabbedGroup, tabbedGroup.getMembers());
				PduiGroup group = new PduiGroup(5);
				group.setName("Gruppe " + (tabbedGroup.getTabCount() + 1));
				tabbedGroup.addTab(group);
				rehashMembers();
				setModified(true, undo);
			}
		};

		myActionRemoveTab = new VWAbstractAction("Karte&ikarte entfernen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// ActionEnabler enables this only while the box has more than one tab, so this
				// action never removes the last page; the selected page is the one removed.
				PduiTabbedGroup tabbedGroup = (PduiTabbedGroup) myActiveControl;
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Karteikarte entfernt", tabbedGroup,
						tabbedGroup.getMembers());
				tabbedGroup.removeTab(tabbedGroup.getSelectedTab());
				rehashMembers();
				setModified(true, undo);
			}
		};

		myActionTabForward = new VWAbstractAction("Karteikarte nach &links") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Moves the selected page one position to the left; enabled only when the selected
				// index is above 0. The backward action below mirrors it and is enabled only below
				// tabCount - 1.
				PduiTabbedGroup tabbedGroup = (PduiTabbedGroup) myActiveControl;
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Karteikarte nach links",
						tabbedGroup, tabbedGroup.getMembers());
				tabbedGroup.forwardTab(tabbedGroup.getSelectedTab());
				setModified(true, undo);
			}
		};

		myActionTabBackward = new VWAbstractAction("Karteikarte nach &rechts") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiTabbedGroup tabbedGroup = (PduiTabbedGroup) myActiveControl;
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Karteikarte nach rechts",
						tabbedGroup, tabbedGroup.getMembers());
				tabbedGroup.backwardTab(tabbedGroup.getSelectedTab());
				setModified(true, undo);
			}
		};

		// Mark mode means no unborn control. The control bar button is selected explicitly because
		// the same action is also reachable from the Felder menu.
		myActionMark = new VWAbstractAction("&Markiermodus", "control_mark.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionMark);
				changeToMarkMode();
			}
		};

		// Insertion actions only prepare an unborn control and mark their control bar button; the
		// control is placed by the next click in controlClicked.
		myActionNewGroup = new VWAbstractAction("&Gruppe", "control_group.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewGroup);
				createGroup(5);
			}
		};

		myActionNewTabbedGroup = new VWAbstractAction("&Karteikasten", "control_pane.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewTabbedGroup);
				createTabbedGroup();
			}
		};

		myActionNewEditText = new VWAbstractAction("&Eingabefeld", "control_text.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewEditText);
				createEditText();
			}
		};
		
		myActionNewTextBlock = new VWAbstractAction("&Flie\u00dftext", "control_textblock.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewTextBlock);
				createTextBlock();
			}
		};

		myActionNewHtmlEditor = new VWAbstractAction("&HTML Editor", "control_htmleditor.png") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewHtmlEditor);
				createHtmlEditor ();
			}
		};

		
		myActionNewLabel = new VWAbstractAction("&Statischer Text", "control_label.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewLabel);
				createLabel();
			}
		};
		
		myActionNewButton = new VWAbstractAction("S&chaltfl\u00e4che", "control_button.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewButton);
				createButton();
			}
		};
		
		myActionNewCombo = new VWAbstractAction("&Auswahlfeld", "control_combobox.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewCombo);
				createMatchedEdit();
			}
		};
		
		myActionNewImage = new VWAbstractAction("&Bild", "control_image.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewImage);
				createImage();
			}
		};
		
		myActionNewCheckBox = new VWAbstractAction("K\u00e4stc&hen", "control_checkbox.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewCheckBox);
				createCheckBox();
			}
		};

		myActionNewTable = new VWAbstractAction("&Tabelle", "control_table.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewTable);
				createTable();
			}
		};
		
		myActionNewChart = new VWAbstractAction("&Diagramm", "control_chart.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewChart);
				createChart();
			}
		};
		
		myActionNewProgressBar = new VWAbstractAction("&Fortschrittsanzeige", "control_progressbar.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewProgressBar);
				createProgressBar();
			}
		};

		// Labeled edits come in two layouts: 1 puts the label left of the field, 2 puts it above;
		// createLabeledEdit sizes the surrounding group for each.
		myActionNewLabeledEditHorizontal = new VWAbstractAction("Eingabefeld mit Bezeichnung &links", "control_labelededith.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewLabeledEditHorizontal);
				createLabeledEdit(1);
			}
		};

		myActionNewLabeledEditVertical = new VWAbstractAction("Eingabefeld mit Bezeichnung &oben", "control_labelededitv.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myControlBar.selectButtonByAction(myActionNewLabeledEditVertical);
				createLabeledEdit(2);
			}
		};

		// Reads the state from the check box menu item, which Swing has already toggled when the
		// action fires, rather than flipping the flag itself.
		myActionDebug = new VWAbstractAction("&Debugmodus") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myDebugMode = ((JCheckBoxMenuItem) myMenuBar
						.getItem(myActionDebug)).isSelected();
			}
		};

		// The flag is flipped here and the menu item set explicitly, because the same action also
		// drives the toolbar toggle button, where the menu item has not changed.
		myActionShowControlBar = new VWAbstractAction("&Control Bar anzeigen", "view_controlbar.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myIsControlBarVisible = !myIsControlBarVisible;
				((JCheckBoxMenuItem) myMenuBar.getItem(myActionShowControlBar))
						.setSelected(myIsControlBarVisible);
				setControlBarVisible(myIsControlBarVisible);
			}
		};

		// Flips the flag and syncs the menu item the same way; showFieldNames then writes each
		// edit field's name into it or clears it.
		myActionShowFieldNames = new VWAbstractAction("&Feldnamen anzeigen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				myShowFieldNamesMode = !myShowFieldNamesMode;
				((JCheckBoxMenuItem) myMenuBar.getItem(myActionShowFieldNames))
						.setSelected(myShowFieldNamesMode);
				showFieldNames(myShowFieldNamesMode);
			}
		};

		myActionListFonts = new VWAbstractAction("&Verf\u00fcgbare Schriften anzeigen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				FontChooser.showDialog(getFrame(), "Font chooser", false);
			}
		};

		// Opens a second builder with no file. It is created on a new thread that belongs to the
		// parent of the current thread group and is constructed through JGSwingCmd.
		myActionNewWindow = new VWAbstractAction("&Neues Fenster") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				Thread thread = new Thread(Thread.currentThread()
						.getThreadGroup().getParent(), "PduiBuilder") {
					@Override
					public void run() {
						new JGSwingCmd() {
							@Override
							public void run() {
								new PduiBuilder(null, getGui())
										.showUnpacked();
							}
						}.go();
					}
				};
				thread.start();
			}
		};

		// myDesignMode is switched after the view change; from then on clicks reach the controls,
		// events are forwarded to the base class and setActiveControl keeps nothing selected.
		myActionPreview = new VWAbstractAction("&Maske ausf\u00fchren", "view_preview.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				showPreview();
				myDesignMode = false;
			}
		};

		// showDesignView restarts the ActionEnabler thread that showPreview stopped, then design
		// mode is switched back on.
		myActionDesign = new VWAbstractAction("&Maske bearbeiten", "view_design.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				showDesignView();
				myDesignMode = true;
			}
		};

		myActionRepaint = new VWAbstractAction("&Alles neu zeichnen", "view_repaint.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// reorganize recomputes the main group's layout before the repaint.
				getMainGroup().reorganize();
				repaint();
			}
		};

		myActionEditScreenRecords = new VWAbstractAction("&Screen Records...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// The manager is cloned before the dialog so the undo packet can put the old state
				// back; the form is only marked modified when edit reports a change. The hotkey
				// and help text actions below follow the same pattern.
				final PduiScreenRecordManager save = getScreenRecordManager().clone();
				PduiUndoPacket undo = new PduiUndoPacket("Screen Records ge\u00e4ndert") {
					@Override
					public void run() {
						setScreenRecordManager(save);
					}
				};
				if (getScreenRecordManager().edit(null)) {
					setModified(true, undo);
				}
			}
		};

		myActionEditHotkeys = new VWAbstractAction("&Funktionstasten...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				final PduiHotkeyOptions save = (PduiHotkeyOptions) getHotkeyOptions().clone();
				PduiUndoPacket undo = new PduiUndoPacket("Funktionstasten ge\u00e4ndert") {
					@Override
					public void run() {
						setHotkeyOptions(save);
					}
				};
				if (getHotkeyManager().edit()) {
					setModified(true, undo);
				}
			}
		};

		myActionEditHelptext = new VWAbstractAction("&Hilfetexte...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				final PduiHelpText save = (PduiHelpText) getHelpText().clone();
				PduiUndoPacket undo = new PduiUndoPacket("Hilfetext ge\u00e4ndert") {
					@Override
					public void run() {
						setHelpText(save);
					}
				};
				// Fokusmanager waehrend des Dialogs abschalten
				FocusManager oldFocusManager = GarviNia.setFocusManager(null);
				boolean success = getHelpText().edit(getFrame());
				GarviNia.setFocusManager(oldFocusManager);
				if (success) {
					setModified(true, undo);
				}
			}
		};

		myActionEditValidator = new VWAbstractAction("&Validierung...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// The undo packet snapshots the active control before the validator dialog; the
				// form is marked modified only when the dialog reports a change.
				if (myActiveControl != null) {
					PduiUndoPacket undo = PduiUndoPacket.undoControl(
							PduiBuilder.this, "Validierung ge\u00e4ndert",
							myActiveControl);
					if (myActiveControl.getValidator().edit(PduiBuilder.this)) {
						setModified(true, undo);
					}
				}
			}
		};

		myActionWindowProperties = new VWAbstractAction("Masken Eigenschaften") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				editWindowProperties();
			}
		};

		myActionDelete = new VWAbstractAction("En&tfernen", "edit_delete.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// removeControl handles the undo packet and drops the selection when the removed
				// control is the active one.
				if (myActiveControl != null) {
					removeControl(myActiveControl);
				}
			}
		};

		myActionTurnToCombo = new VWAbstractAction("In &Auswahlfeld wandeln") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Only plain edit fields are converted; the check guards against keyboard or menu
				// use while another type is selected.
				if (myActiveControl != null
						&& myActiveControl instanceof PduiEditText) {
					turnToComboField((PduiEditText) myActiveControl);
				}
			}
		};

		myActionTurnToEdit = new VWAbstractAction("In Einga&befeld wandeln") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myActiveControl != null
						&& myActiveControl instanceof PduiMatchedEdit) {
					turnToEditField((PduiMatchedEdit) myActiveControl);
				}
			}
		};

		myActionCopy = new VWAbstractAction("&Kopieren", "edit_copy.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Copy needs a selection; copyControl places a clone on the system clipboard.
				if (myActiveControl != null) {
					copyControl(myActiveControl);
				}
			}
		};

		myActionPaste = new VWAbstractAction("Ei&nf\u00fcgen", "edit_paste.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// The clipboard content is cloned again, so each paste yields its own control; it
				// becomes the unborn control and is placed by the next click.
				PduiControl control = getControlFromClipboard();
				if (control != null) {
					setUnbornControl(control.clone());
				}
			}
		};

		myActionEdit = new VWAbstractAction("&Eigenschaften...", "edit_preferences.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myActiveControl != null) {
					// Opens the property editor for the active control alone, or for it together
					// with the extended selection when that list is not empty. The focus manager
					// is cleared while the dialog runs and then set to the input manager read
					// beforehand; the undo packet covers the active control.
					PduiUndoPacket undo = PduiUndoPacket.undoControl(
							PduiBuilder.this, "Objekteigenschaften ge\u00e4ndert",
							myActiveControl);
					PduiInputManager im = getInputManager();
					GarviNia.setFocusManager(null);
					if (myExtendedSelection.size() > 0) {
						if (new PduiPropertyEditor(PduiBuilder.this, myActiveControl, myExtendedSelection).run()) {
							setModified(true, undo);
						}
						
					} else {
						if (new PduiPropertyEditor(PduiBuilder.this, myActiveControl).run()) {
							setModified(true, undo);
						}
					}
					GarviNia.setFocusManager(im);
					repaint();
				}
			}
		};

		myActionSortFields = new VWAbstractAction("Felder neu anordnen (Horizontal)", "edit_preferences.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Needs an active control and at least one extra selected control; the repaint
				// runs in every case.
				if (myActiveControl != null && myExtendedSelection.size() > 0) {
					PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this,
							"Felder neu angeordnet", myActiveControl);
					if (new PduiSortFields(PduiBuilder.this, myActiveControl, myExtendedSelection).run()) {
						setModified(true, undo);
					}
				}
				repaint();
			}
		};

		myActionMove = new VWAbstractAction("Pixelweise verschieben") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				if (myActiveControl != null) {
					PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this, "Felder verschoben",
							myActiveControl);
					// After a confirmed dialog each extended-selection control logs its new shape
					// in the form "x/y/width/height", for example "40/60/120/24".
					if (new PduiMoveDialog(PduiBuilder.this, myActiveControl, myExtendedSelection).run()) {

						for (PduiControl c : myExtendedSelection) {
							getChangeLogger().recordChange(c.getControlID(),
									"" + c.getShape().x + "/"
											+ c.getShape().y + "/"
											+ c.getShape().width + "/"
											+ c.getShape().height,
									PduiChangeLogger.ChangeType.SHAPE);
						}
					}
					getChangeLogger().recordChange(myActiveControl.getControlID(),
							"" + myActiveControl.getShape().x + "/" + myActiveControl.getShape().y + "/" + myActiveControl.getShape().width + "/"
									+ myActiveControl.getShape().height,
							PduiChangeLogger.ChangeType.SHAPE);
					setModified(true, undo);
				}
			}
		};

		myActionSameWidth = new VWAbstractAction("Feldbreite angleichen") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this,
						"Feldbreite ver\u00e4ndert", myActiveControl);
				// Width matching is delegated to the space manager with the active control and the
				// extended selection.
				mySpaceManager.sameWidth(myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionSaveAs = new VWAbstractAction("S&peichern als...", "file_saveas.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				saveAs();
			}
		};

		myActionSave = new VWAbstractAction("&Speichern", "file_save.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// With mySaveFile null, saveAs(File) falls back to the file chooser.
				saveAs(mySaveFile);
			}
		};

		myActionSaveProperties = new VWAbstractAction("P&roperties speichern", "file_save.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Writes a key file for the current form path; the confirmation dialog appears
				// only when createProperties reports success.
				if (createProperties(mySaveFile.getAbsolutePath(), true)) {
					myModified = true;
					JOptionPane.showMessageDialog(getFrame(), "Schl\u00fcsseldatei wurde erzeugt.");
				}
			}
		};

		myActionOpen = new VWAbstractAction("\u00d6&ffnen...", "file_open.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				load(null);
			}
		};

		myActionNew = new VWAbstractAction("&Neu", "file_new.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// A fresh group is handed to newWorkspace, which first offers to save pending
				// changes.
				myWorkspace = new PduiGroup(2, true);
				newWorkspace(myWorkspace);
			}
		};

		myActionExit = new VWAbstractAction("&Beenden", "file_exit.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Nothing happens when the save prompt is cancelled or saving fails. Standalone
				// the process ends; in a runtime edit session the builder returns to the running
				// form through endRuntimeEdit.
				if (saveWork()) {
					saveProperties();
					if (isConnected()) {
						endRuntimeEdit();
					} else {
						System.exit(0);
					}
				}

			}
		};

		// The four fixed factors are the same ones the toolbar zoom box offers; zoom keeps menu
		// items and box in step.
		myActionZoom25 = new VWAbstractAction("Zoom &25%") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				zoom(0.25D);
			}
		};

		myActionZoom50 = new VWAbstractAction("Zoom &50%") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				zoom(0.5D);
			}
		};

		myActionZoom75 = new VWAbstractAction("Zoom &75%") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				zoom(0.75D);
			}
		};

		myActionZoom100 = new VWAbstractAction("Zoom &100%") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				zoom(1.0D);
			}
		};

		myActionGridSetting = new VWAbstractAction("R&aster anzeigen", "grid.gif") {
			@Override
			public void jgactionPerformed(ActionEvent arg0) {
				// Flips the grid flag and syncs the toolbar check box and size fields; setGrid
				// then reads the fields or resets the panel grid to 1x1.
				myIsGridEnabled = !myIsGridEnabled;
				myGridsCheckBox.setSelected(myIsGridEnabled);
				myXGridField.setEnabled(myIsGridEnabled);
				myYGridField.setEnabled(myIsGridEnabled);
				setGrid(myIsGridEnabled);
			}
		};
		
		// Captured for the anonymous action below, where this refers to the action object rather
		// than the frame.
		final PduiFrame pduiFrame = this;
		myActionCreateScreenrecord = new VWAbstractAction("Screenrecord erzeugen...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// A screen record is built from the active control and the extended selection;
				// when one is created, its edit dialog opens and the form is marked modified with
				// an undo packet holding the previous manager.
				PduiScreenRecordManager save = getScreenRecordManager().clone();
				PduiUndoPacket undo = new PduiUndoPacket("Screen Records ge\u00e4ndert") {
					@Override
					public void run() {
						setScreenRecordManager(save);
					}
				};
				PduiScreenRecord sr = getScreenRecordManager().createScreenRecord(pduiFrame, getAllSelectedControls());
				if (sr != null) {
					getScreenRecordManager().edit(sr);
					setModified(true, undo);
				}
			}
		};

		myActionSelectByName = new VWAbstractAction("Ausw\u00e4hlen nach Namen/ID/Text... ") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Lookup order is name, then control ID, then visible text; the message appears
				// only when all three fail. Cancelling or entering nothing does nothing.
				String name = JOptionPane.showInputDialog(PduiBuilder.this, "Zu suchender Name");
				if (name != null && name.length() > 0 && !setActiveControlByName(name) && !setActiveControlById(name) && !setActiveControlByText(name)) {
					JOptionPane.showMessageDialog(getFrame(), "Name nicht gefunden.");
				}
			}
		};

		myActionDeleteByName = new VWAbstractAction("L\u00f6schen nach Namen...") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// deleteControlByName removes every control with that name; the message appears
				// only when none matched.
				String name = JOptionPane.showInputDialog(PduiBuilder.this, "Zu l\u00f6schender Name");
				if (name != null && name.length() > 0) {
					if (!deleteControlByName(name)) {
						JOptionPane.showMessageDialog(getFrame(), "Name nicht gefunden.");
					}
				}
			}
		};

		myActionAlignTop = new VWAbstractAction("&Oben", "align_top.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Alignment and distribution actions share one shape: an undo packet over the
				// active control and the extended selection, then a space manager call whose
				// numeric code selects the kind of alignment or distribution.
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.align(1, myActiveControl,
						myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionAlignMiddle = new VWAbstractAction("&Mitte", "align_middle.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.align(3, myActiveControl,
						myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionAlignBottom = new VWAbstractAction("&Unten", "align_bottom.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.align(2, myActiveControl,
						myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionAlignLeft = new VWAbstractAction("&Links", "align_left.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this, "Objekte ausgerichtet", myActiveControl,
						myExtendedSelection);
				mySpaceManager.align(4, myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionAlignCenter = new VWAbstractAction("&Zentriert", "align_center.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.align(6, myActiveControl,
						myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionAlignRight = new VWAbstractAction("&Rechts", "align_right.gif") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.align(5, myActiveControl,
						myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionDistributeHor = new VWAbstractAction("&Gleicher Platz") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.distribute(7,
						myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionDistributeHorMin = new VWAbstractAction("&Kleinster Abstand") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.distribute(8,
						myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionDistributeVer = new VWAbstractAction("&Gleicher Platz") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.distribute(9,
						myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};

		myActionDistributeVerMin = new VWAbstractAction("&Kleinster Abstand") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
						PduiBuilder.this, "Objekte ausgerichtet",
						myActiveControl, myExtendedSelection);
				mySpaceManager.distribute(10,
						myActiveControl, myExtendedSelection);
				setModified(true, undo);
			}
		};
		
		myActionInfo = new VWAbstractAction("Info") {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				// Shows the frontend version and the running Java version in an information
				// dialog.
				showAboutDlg();
			}
		};
	}
	
	/**
	 * Returns true when the caller may discard the current work: nothing modified, the user
	 * declined to save, or saving succeeded. Cancel or closing the dialog gives false. With a
	 * connection, Yes sends the change log to the backend and counts as success; standalone, Yes
	 * saves to mySaveFile, which falls back to the chooser when it is null.
	 */
	private boolean saveWork() {
		// Geaenderte Arbeit sichern
		if (myModified) {
			int choice = JOptionPane
					.showConfirmDialog(getFrame(),
							"Soll der ge\u00e4nderte Arbeitsbereich gesichert werden?",
							"Warnung", JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			if (choice == JOptionPane.YES_OPTION) {
				if (isConnected()) {
					// Aenderungen Speichern
					saveToBackend();
				} else if (!saveAs(mySaveFile)) {
					return false;
				}
			}
		}

		return true;
	}
	
	private void saveToBackend() {
		getChangeLogger().add(getChangeLogger());
		// The change logger's string form travels as the parameter of an event named after the
		// form.
		getGui().sendEventDirect(getInputManager(), getFormName() + "." + "zy", getChangeLogger().asString(PduiBuilder.this));
	}

	public void resetBackendChangelog() {
		// Sends an event named after the form with an empty parameter.
		getGui().sendEventDirect(getInputManager(), getFormName() + "." + "zz", "");

	}

	private void createMenus() {
		// Menus are built with a cursor in PduiMenuBar: addMenu opens a level and
		// returnToPreviousMenuLevel closes it, so each addMenu needs a matching return. Zoom
		// entries must be radio items and the view toggles check box items, because zoom and the
		// toggle actions later cast the results of getItem to those types. Initial states come
		// from the current field values.
		myMenuBar = new PduiMenuBar();

		// File-Menu
		myMenuBar.addMenu("&Datei");
		myMenuBar.addMenuItem(myActionNew, "control N");
		myMenuBar.addMenuItem(myActionOpen, "control O");
		myMenuBar.addMenuItem(myActionImport);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionSave, "control S");
		myMenuBar.addMenuItem(myActionSaveAs);
		myMenuBar.addMenuItem(myActionSaveProperties);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionExit, "control Q");
		myMenuBar.returnToPreviousMenuLevel();

		// Edit-Menu
		myMenuBar.addMenu("&Bearbeiten");
		myMenuBar.addMenuItem(myActionUndo, "control Z");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionEdit, "control E");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionCopy, "control C");
		myMenuBar.addMenuItem(myActionPaste, "control V");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionTurnToCombo);
		myMenuBar.addMenuItem(myActionTurnToEdit);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionDestroyGroup);
		myMenuBar.addMenuItem(myActionDelete, "DELETE");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionInflateGroup);
		myMenuBar.addMenuItem(myActionAddTab);
		myMenuBar.addMenuItem(myActionRemoveTab);
		myMenuBar.addMenuItem(myActionTabForward);
		myMenuBar.addMenuItem(myActionTabBackward);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionCreateScreenrecord);
		myMenuBar.addMenuItem(myActionSelectByName);
		myMenuBar.addMenuItem(myActionDeleteByName);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionEditScreenRecords);
		myMenuBar.addMenuItem(myActionEditHotkeys);
		myMenuBar.addMenuItem(myActionEditHelptext);
		myMenuBar.addMenuItem(myActionEditValidator);
		myMenuBar.addMenuItem(myActionWindowProperties);
		myMenuBar.returnToPreviousMenuLevel();

		// View-Menu
		myMenuBar.addMenu("&Ansicht");
		myMenuBar.addMenuItem(myActionNewWindow);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionPreview, "control ENTER");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionRepaint, "F5");
		myMenuBar.addSeparator();
		myMenuBar.addRadioButtonMenuItem(myActionZoom25,
				myZoomFactor == 0.25D);
		myMenuBar.addRadioButtonMenuItem(myActionZoom50,
				myZoomFactor == 0.5D);
		myMenuBar.addRadioButtonMenuItem(myActionZoom75,
				myZoomFactor == 0.75D);
		myMenuBar.addRadioButtonMenuItem(myActionZoom100,
				myZoomFactor == 1.0D);
		myMenuBar.addSeparator();
		myMenuBar.addCheckBoxMenuItem(myActionShowControlBar,
				myIsControlBarVisible);
		myMenuBar.addCheckBoxMenuItem(myActionGridSetting, "control R",
				myIsGridEnabled);
		myMenuBar.addCheckBoxMenuItem(myActionShowFieldNames, "control F",
				myShowFieldNamesMode);
		myMenuBar.addSeparator();
		myMenuBar.addCheckBoxMenuItem(myActionDebug, myDebugMode);
		myMenuBar.addMenuItem(myActionListFonts);
		myMenuBar.returnToPreviousMenuLevel();

		// Felder-Menu
		myMenuBar.addMenu("&Felder einf\u00fcgen");
		myMenuBar.addMenuItem(myActionMark);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionNewGroup);
		myMenuBar.addMenuItem(myActionNewTabbedGroup);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionNewLabel);
		myMenuBar.addMenuItem(myActionNewEditText);
		myMenuBar.addMenuItem(myActionNewTextBlock);
		myMenuBar.addMenuItem(myActionNewHtmlEditor);
		myMenuBar.addMenuItem(myActionNewButton);
		myMenuBar.addMenuItem(myActionNewCombo);
		myMenuBar.addMenuItem(myActionNewImage);
		myMenuBar.addMenuItem(myActionNewCheckBox);
		myMenuBar.addMenuItem(myActionNewTable);
		myMenuBar.addMenuItem(myActionNewChart);
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionNewLabeledEditHorizontal);
		myMenuBar.addMenuItem(myActionNewLabeledEditVertical);
		myMenuBar.returnToPreviousMenuLevel();

		// Felder-Ausrichten-Menu
		myMenuBar.addMenu("F&elder ausrichten");
		myMenuBar.addMenuItem(myActionAlignTop, "control UP");
		myMenuBar.addMenuItem(myActionAlignMiddle);
		myMenuBar.addMenuItem(myActionAlignBottom, "control DOWN");
		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionAlignLeft, "control LEFT");
		myMenuBar.addMenuItem(myActionAlignCenter);
		myMenuBar.addMenuItem(myActionAlignRight, "control RIGHT");
		myMenuBar.addSeparator();
		// Horizontal-Verteilen-Menu
		myMenuBar.addMenu("&Horizontal verteilen");
		myMenuBar.addMenuItem(myActionDistributeHor);
		myMenuBar.addMenuItem(myActionDistributeHorMin);
		myMenuBar.returnToPreviousMenuLevel();
		// Vertical-Verteilen-Menu
		myMenuBar.addMenu("&Vertikal verteilen");
		myMenuBar.addMenuItem(myActionDistributeVer);
		myMenuBar.addMenuItem(myActionDistributeVerMin);
		myMenuBar.returnToPreviousMenuLevel();

		myMenuBar.addSeparator();
		myMenuBar.addMenuItem(myActionSameWidth);
		myMenuBar.addMenuItem(myActionSortFields);
		myMenuBar.addMenuItem(myActionMove);
		myMenuBar.returnToPreviousMenuLevel();

		myMenuBar.addMenu("&Hilfe");
		myMenuBar.addMenuItem(myActionInfo);
		myMenuBar.returnToPreviousMenuLevel();
	}
	
	private void createPreviewToolBar() {
		// The preview toolbar holds a single button that switches back to the design view;
		// switchToolBar puts it in place of the design toolbar.
		myPreviewToolBar = new JToolBar();
		myPreviewToolBar.setBorder(null);
		myPreviewToolBar.setFloatable(false);
		ToolBarLayout toolBarLayout = new ToolBarLayout(28, 5, 1, myPreviewToolBar);
		toolBarLayout.add(new VWButton(myActionDesign, BUTTON_SIZE));
		myPreviewToolBar.setLayout(toolBarLayout);
	}

	private void createBuilderToolBar() {
		// Rebuilds the shared frame toolbar from scratch, so startRuntimeEdit can call it on a
		// frame that had its runtime toolbar. It stays hidden until showDesignView makes it
		// visible.
		JToolBar tb = super.getToolBar();
		tb.setVisible(false);
		tb.removeAll();

		tb.setPreferredSize(new Dimension(0, BUTTON_SIZE + 2));
		tb.setBorder(null);
		tb.setFloatable(false);

		myToolBarLayout = new ToolBarLayout(BUTTON_SIZE + 2, 5, 1, tb);
		tb.setLayout(myToolBarLayout);

		addButtonToMyToolBar(myActionNew);
		addButtonToMyToolBar(myActionOpen);
		addButtonToMyToolBar(myActionSave);
		myToolBarLayout.addSeparatorLine();
		addButtonToMyToolBar(myActionUndo);
		myToolBarLayout.addSeparatorLine();

		addButtonToMyToolBar(myActionEdit);
		myToolBarLayout.addSeparatorLine();
		addButtonToMyToolBar(myActionCopy);
		addButtonToMyToolBar(myActionPaste);
		addButtonToMyToolBar(myActionDelete);
		myToolBarLayout.addSeparatorLine();

		addButtonToMyToolBar(myActionAlignTop);
		addButtonToMyToolBar(myActionAlignMiddle);
		addButtonToMyToolBar(myActionAlignBottom);
		myToolBarLayout.addSeparatorLine();

		addButtonToMyToolBar(myActionAlignLeft);
		addButtonToMyToolBar(myActionAlignCenter);
		addButtonToMyToolBar(myActionAlignRight);
		myToolBarLayout.addSeparatorLine();

		addButtonToMyToolBar(myActionRepaint);
		addButtonToMyToolBar(myActionPreview);
		myToolBarLayout.addSeparatorLine();

		myGridsCheckBox = new JCheckBox("Raster: ", myIsGridEnabled);
		// The check box path updates the same state as myActionGridSetting and also sets the View
		// menu item, so both controls show the same grid state.
		myGridsCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				myIsGridEnabled = myGridsCheckBox.isSelected();
				myXGridField.setEnabled(myIsGridEnabled);
				myYGridField.setEnabled(myIsGridEnabled);
				setGrid(myIsGridEnabled);
				((JCheckBoxMenuItem) myMenuBar.getItem(myActionGridSetting)).setSelected(myIsGridEnabled);

			}
		});
		addComponentToMyToolBar(myGridsCheckBox);

		// Typing in a size field changes nothing until Enter, which reapplies the grid with the
		// current enabled state.
		KeyListener kl = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					setGrid(myIsGridEnabled);
				}
			}
		};

		myXGridField = new JTextField(Integer.toString(DEFAULT_GRID_SIZE), 3);
		myYGridField = new JTextField(Integer.toString(DEFAULT_GRID_SIZE), 3);
		myXGridField.setEnabled(myIsGridEnabled);
		myYGridField.setEnabled(myIsGridEnabled);
		myXGridField.addKeyListener(kl);
		myYGridField.addKeyListener(kl);
		addComponentToMyToolBar(myXGridField);
		addComponentToMyToolBar(new JLabel(" x "));
		addComponentToMyToolBar(myYGridField);
		myToolBarLayout.addSeparatorLine();

		addComponentToMyToolBar(new JLabel("Zoom: "));
		// Index i stands for factor (i + 1) / 4, the inverse of the index computed in zoom: index
		// 2 means 0.75. Index 3 matches the initial zoom factor of 1.
		String[] cbs = new String[] { "25%", "50%", "75%", "100%" };
		myZoomBox = new JComboBox<String>(cbs);
		myZoomBox.setSelectedIndex(3);
		myZoomBox.setPreferredSize(new Dimension(70, BUTTON_SIZE));
		myToolBarLayout.add(myZoomBox);
		myZoomBox.addActionListener(new VWAbstractAction(null) {
			@Override
			public void jgactionPerformed(ActionEvent e) {
				switch (myZoomBox.getSelectedIndex()) {
				case 0:
					zoom(0.25D);
					break;
				case 1:
					zoom(0.5D);
					break;
				case 2:
					zoom(0.75D);
					break;
				case 3:
					zoom(1.0D);
					break;
				}
			}
		});

		myToolBarLayout.addSeparatorLine();

		// The toggle shares myActionShowControlBar with the View menu item; createControlBar and
		// setControlBarVisible set its selection.
		myControlBarButton =new VWToggleButton (myActionShowControlBar, BUTTON_SIZE);
		myToolBarLayout.add(myControlBarButton);
	}

	private void addComponentToMyToolBar(JComponent component) {
		// Preferred Width bleibt erhalten, wohingegen Preferred Height sich
		// ändert.
		component.setPreferredSize(new Dimension(component.getPreferredSize().width, BUTTON_SIZE));
		myToolBarLayout.add(component);

	}

	private void addButtonToMyToolBar(VWAbstractAction action) {
		VWButton button = new VWButton(action, BUTTON_SIZE);
		myToolBarLayout.add(button);
	}

	/**
	 * Runs the MaskImporter through JGSwingCmd; a null name leaves the file choice to the
	 * importer. The returned name gets its last extension replaced, so "order.msk" and "order"
	 * both become "order.prf". With save, as on the -import command line, the form is written
	 * there at once; otherwise it has no file and counts as modified, so only Save As is enabled.
	 */
	public void importPerFile(final String name, final boolean save) {
		new JGSwingCmd() {
			@Override
			public void run() {
				try {
					File importFile = null;

					if (name != null) {
						importFile = new File(name);
					}

					String fileName = new MaskImporter(PduiBuilder.this).run(importFile);
					if (fileName != null) {
						int dot = fileName.lastIndexOf('.');

						if (dot >= 0) {
							fileName = fileName.substring(0, dot);
						}

						fileName += ".prf";

						if (save) {
							getFrame().setTitle(myCaption + " [" + fileName+ "] ");
							PduiBuilder.this.saveAs(new File(fileName));
						} else {
							mySaveFile = null;
							myModified = true;
						}
					}
				} catch (UnsatisfiedLinkError ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(getFrame(),
							"Import-Funktion nicht installiert", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}.go();
	}

	private JFileChooser createFileChooser(final String extension,
			final String description) {
		JFileChooser fc = new JFileChooser();
		// The filter accepts directories, so the user can navigate, and files whose lower-cased
		// name ends with the extension, so "A.PRF" matches ".prf".
		fc.addChoosableFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return description;
			}

			@Override
			public boolean accept(File f) {
				return f.isDirectory()
						|| f.getName().toLowerCase().endsWith(extension);
			}
		});

		return fc;
	}

	/*
	 * Neuen Arbeitsbereich initialisieren. War zuvor ein Bereich in
	 * Benutzung, wird zunächst gefragt, ob dieser gesichert werden soll.
	 * Rückgabe: false, wenn Anwender abgebrochen hat, sonst true
	 */
	public boolean newWorkspace(PduiGroup workspace) {
		// Returns false when the save prompt is cancelled, and then nothing else is touched.
		// Otherwise the workspace gets the placeholder file newform.prf, fresh hotkeys and help
		// text, the design-time flag, the builder link and a null shape.
		if (!saveWork()) {
			return false;
		}

		mySaveFile = new File("newform.prf");
		setMainGroup(workspace);
		setHotkeyOptions(new PduiHotkeyOptions());
		setHelpText(new PduiHelpText());
		workspace.setDesignTime(true);
		workspace.setBuilder(this);
		workspace.setShape(null);

		// The selection is cleared before the highlight list is replaced, so the previous active
		// control is unhighlighted through the old list.
		setActiveControl(null);
		myHighlightedControls = new ArrayList<PduiControl>();

		if (!GraphicsEnvironment.isHeadless()) {
			getFrame().setTitle(myCaption);
		}

		// The design view is only shown standalone and when the Gui allows showing, which the
		// batch options in main switch off.
		if ((!isConnected()) && getGui().allowsShow()) {
			showDesignView();
		}
		// Empties the undo stack, so no undo step reaches back into the previous workspace.
		setModified(false, null);
		setControlBarVisible(myIsControlBarVisible);
		if (myControlBar != null) {
			myControlBar.selectButtonByAction(myActionMark);
		}
		return true;
	}

	private void changeToMarkMode() {
		setUnbornControl(null);
	}

	private void createGroup(int orientation) {
		setUnbornControl(new PduiGroup(orientation, 0, false));
	}

	private void createTabbedGroup() {
		// für die Karteikarte eine erste Gruppe anlegen
		PduiGroup firstMember = new PduiGroup(5);
		firstMember.setName("Gruppe1");
		setUnbornControl(new PduiTabbedGroup(firstMember));
	}

	// Gruppe aus Bezeichnung und Eingabefeld erzeugen
	private void createLabeledEdit(int layout) {
		// Both parts are sized from their minimum sizes with 5-pixel margins. Layout 1: label
		// 80x16 and field 60x20 give a 155x30 group, label at (5,5), field at (90,5). Layout 2:
		// the same sizes give a 90x51 group, label at (5,5), field at (5,26).
		PduiEditText edit = new PduiEditText(5);
		PduiStaticText label = new PduiStaticText("Beschreibung:");
		PduiGroup group = new PduiGroup(layout, 0, false);

		Dimension labelSize = label.getComponent().getMinimumSize();
		Dimension editSize = edit.getComponent().getMinimumSize();
		if (layout == 1) {
			group.setShape(new Rectangle(labelSize.width + editSize.width + 15, Math.max(labelSize.height,
					editSize.height) + 10));
			group.add(label);
			label.setShape(new Rectangle(5, 5, labelSize.width, labelSize.height));
			group.add(edit);
			edit.setShape(new Rectangle(labelSize.width + 10, 5, editSize.width, editSize.height));
		} else {
			group.setShape(new Rectangle(Math.max(labelSize.width, editSize.width) + 10, labelSize.height
					+ editSize.height + 15));
			group.add(label);
			label.setShape(new Rectangle(5, 5, labelSize.width, labelSize.height));
			group.add(edit);
			edit.setShape(new Rectangle(5, labelSize.height + 10, editSize.width, editSize.height));
		}
		setUnbornControl(group);
	}

	private void createEditText() {
		setUnbornControl(new PduiEditText(5));
	}

	
	private void createTextBlock() {
		setUnbornControl(new PduiTextBlock(""));
	}

	private void createHtmlEditor() {
		setUnbornControl(new PduiHtmlEditor(""));
	}

	
	private void createMatchedEdit() {

		// A selection field starts with a one-column table holding a single empty row and is not
		// editable.
		PduiBasicTable table = new PduiBasicTable(1, new String[][]{{""}} );
		PduiMatchedEdit control = new PduiMatchedEdit(table, 5);
		control.setEditable(false);
		setUnbornControl(control);
	}

	private void createButton() {
		setUnbornControl(new PduiButton("Text", 0L));
	}

	private void createLabel() {
		setUnbornControl(new PduiStaticText("Text"));
	}

	private void createImage() {
		setUnbornControl(new PduiImage(""));
	}

	private void createCheckBox() {
		setUnbornControl(new PduiCheckBox("text"));
	}

	private void createTable() {
		setUnbornControl(new PduiEditTable());
	}
	private void createChart() {
		setUnbornControl(new PduiChart());
	}
	
	private void createProgressBar() {
		setUnbornControl(new PduiProgressBar(1, 100));
	}

	/*
	 * Liefert false, wenn das Control nicht eingefuegt werden konnte
	 */
	private boolean insertControl(PduiControl control, Point place,
			boolean rehash, PduiGroup parent) {
		// place is in main-group coordinates, as computed in controlClicked, and becomes the
		// shape's location. Tabbed groups are rejected as parents; controlClicked passes their
		// current page instead.
		Assertion.enforce(myDesignMode, "Need design mode for insert.");
		Assertion.enforce(
				!(parent instanceof PduiTabbedGroup),
				"Cannot insert into tabbed group directly");

		control.setDesignTime(true);
		control.setBuilder(this);

		Rectangle shape = control.getShape();
		// Controls without a usable shape, under 4 pixels in either direction, get their minimum
		// size plus 2 pixels on every side: a 30x20 minimum becomes 34x24.
		if (shape == null || shape.width < 4 || shape.height < 4) {
			shape = new Rectangle(control.getComponent().getMinimumSize());
			shape.grow(2, 2);
		}
		shape.setLocation(place);
		if (parent.getOrientation() == 4) {
			((PduiLayout4GL) parent.getComponent().getLayout())
					.snapToGrid(shape, parent.getLocation());
		}
		control.setShape(shape);

		// On overlap the method returns before the control is added or an undo packet pushed, so
		// the caller keeps the unborn control and beeps.
		if (intersectsAnyControl(control, parent)) {
			return false;
		}

		parent.add(control, shape);

		// Groups always trigger a repaint and rehashMembers, whatever rehash says.
		if (rehash || (control instanceof PduiGroup)) {
			control.repaint();
			rehashMembers();
		}

		control.setZoomFactor(myZoomFactor);

		// A new group becomes active, and checkForGroupChanges can move controls lying inside its
		// area into it.
		if (control instanceof PduiGroup) {
			setActiveControl(control);
			checkForGroupChanges(PERFORM_GROUP_CHANGES);
		}

		final PduiControl c = control;
		// The undo packet removes the control from whatever group holds it when undo runs, which
		// may differ from parent after group changes.
		PduiUndoPacket undo = new PduiUndoPacket("Objekt eingef\u00fcgt") {
			@Override
			public void run() {
				c.getParentGroup().remove(c);
				rehashMembers();
			}
		};
		setModified(true, undo);
		return true;
	}

	public void showPreview() {
		// Headless runs skip all decoration changes and only pack. Otherwise the current frame
		// size is kept as working size for the next design view, the ActionEnabler thread is
		// stopped, and menu bar, design toolbar, control bar, selection and the enlarged preferred
		// size are removed.
		if (!GraphicsEnvironment.isHeadless()) {
			myWorkingSize = getFrame().getSize();
			if (myActionEnabler != null) {
				myActionEnabler.kill();
			}
			setMenuGroupVisible(false);
			getMainGroup().getComponent().setPreferredSize(null);
			getMainGroup().getComponent().setBackground(
					Gui.getOptions().disabledBackground);
			setActiveControl(null);
			getMainGroup().setDesignTime(false);
			getFrame().setJMenuBar(null);
			if (isInProBuilderMode()) {
				switchToolBar(false);
			}
			setControlBarVisible(false);
		}
		showPacked();
	}

	@Override
	public void frameDisposed() {
		// Stops the polling thread, drops pending data packets for this frame and stores the
		// window properties before the base class disposes the frame.
		if (myActionEnabler != null) {
			myActionEnabler.kill();
		}
		
		if(getGui()!=null){
			getGui().disposePendingDataPackets(this);
		}

		saveProperties();
		super.frameDisposed();
	}

	@Override
	public void frameShown() {
	}

	private void saveProperties() {
		// In design mode the frame bounds are stored for setDesignBounds; at runtime saveWindowPos
		// handles the position. A failed flush is only printed.
		if (isDesignTime()) {
			PREFS.put(PRPRT_LAST_WINDOW_BOUNDS,
					GarviNia.rectangleToString(getFrame().getBounds()));
		} else {
			saveWindowPos();
		}
		try {
			PREFS.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	private void showAboutDlg() {
		JOptionPane
				.showMessageDialog(
						getFrame(),
						"ProBuilder, Copyright \u00a9 Examplesoft\n\n" +
								"Frontend Version: "+Gui.VERSION+"\n"+
								"Java Runtime: " + System.getProperty("java.version"),
						"Info", JOptionPane.INFORMATION_MESSAGE);
	}

	public void showDesignView() {
		// A new ActionEnabler is started each time because a finished thread cannot be started
		// again; showPreview kills the previous one.
		myActionEnabler = new ActionEnabler();
		myActionEnabler.go();
		getFrame().setJMenuBar(myMenuBar);
		setMenuGroupVisible(true);
		getMainGroup().setDesignTime(true);
		getFrame().setSize(myWorkingSize);
		getMainGroup().getComponent().setBackground(Color.white);

		// The main group's preferred size is twice the working size, 1000x680 giving 2000x1360, so
		// the design area is larger than the window.
		Dimension mainGroupSize = new Dimension(myWorkingSize.width * 2, myWorkingSize.height * 2);
		getMainGroup().getComponent().setPreferredSize(mainGroupSize);
		getMainGroup().getComponent().revalidate();

		if (isInProBuilderMode()) {
			switchToolBar(true);
		}
		getToolBar().setVisible(true);
		setControlBarVisible(myIsControlBarVisible);
		showUnpacked();
	}

	/**
	 * Switches between preview and designer toolbar (ProBuilder only).
	 * @see #isInProBuilderMode()
	 * @param isVisible If the designer toolbar should be visible.
	 */
	private void switchToolBar(boolean isVisible) {
		// Only one of the two toolbars sits in the NORTH slot at a time. The design toolbar is
		// hidden in both cases; showDesignView makes it visible afterwards.
		if (isVisible) {
			getFrame().getContentPane().remove(myPreviewToolBar);
			getFrame().getContentPane().add(getToolBar(), BorderLayout.NORTH);
		} else {
			getFrame().getContentPane().remove(getToolBar());
			getFrame().getContentPane().add(myPreviewToolBar, BorderLayout.NORTH);
		}
		getToolBar().setVisible(false);
	}
	
	public void togglePreview() {
		// Runs the preview action directly with a null event, switching to the preview and out of
		// design mode.
		myActionPreview.actionPerformed(null);
	}

	private void setActiveControl(PduiControl c) {

		// Deselecting first removes the red highlight, the debug highlight of the parent and the
		// extended selection.
		if (myActiveControl != null) {
			myActiveControl.highlight(false);
			if (myDebugMode) {
				myActiveControl.getParentGroup().highlight(false);
			}
			myHighlightedControls.remove(myActiveControl);
			clearExtendedSelection();
		}
		// Null, the main group, or any call outside design mode leaves no active control.
		// Otherwise the control is drawn red, its parent cyan in debug mode, and showControl
		// brings every tab page containing it to the front.
		if (!myDesignMode || c == null || c == getMainGroup()) {
			myActiveControl = null;
			clearExtendedSelection();
		} else {
			if (c.getParentGroup() != null && myDebugMode) {
				c.getParentGroup().highlight(true, COLOR_DEBUG_PARENT_GROUP);
			}
			myActiveControl = c;
			c.highlight(true, COLOR_ACTIVE_CONTROL);
			myHighlightedControls.add(myActiveControl);
		}
		if (myActiveControl != null)
			showControl(myActiveControl);
	}

	/* Aktives Control c muss sichtbar sein */
	private void showControl(PduiControl c) {
		// Walks up the parent chain and stops at the main group, which has no parent. When c is a
		// page of a tabbed group, that page is brought to front by its name, so a field inside a
		// nested page ends up visible.
		if (c.getParentGroup() == null) {
			return;
		}
		if (c.getParentGroup() instanceof PduiTabbedGroup) {
			((PduiTabbedGroup) c.getParentGroup()).bringToFront(c.getName());
		}
		showControl(c.getParentGroup());
	}

	private boolean setActiveControlByName(String name) {
		// Takes the first control with that name and selects it through its ID, so with duplicate
		// IDs the first control carrying that ID is the one selected.
		ArrayList<PduiControl> l = findControlsByName(name);
		if (!l.isEmpty()) {
			PduiControl c = l.get(0);
			setActiveControlById(c.getControlID());
			return true;
		}
		return false;
	}
	
	private boolean setActiveControlByText(String text) {
		// Selects the first control, in getAllControls order, whose text equals the search string
		// exactly.
		ArrayList<PduiControl> l = getAllControls();
		for (PduiControl c : l) {
			if (text.equals(c.getText())) {
				setActiveControlById(c.getControlID());
				return true;
			}
		}
		return false;
	}

	private boolean setActiveControlById(String id) {
		ArrayList<PduiControl> l = getAllControls();
		// Returns true as soon as a match is selected; making the control visible and asking
		// whether to move it run through JGSwingCmd. Answering Yes moves it to its parent group's
		// location; an IllegalComponentStateException there is ignored.
		for (PduiControl c : l) {
			if (id.equals(c.getControlID())) {
				setActiveControl(c);
				final PduiControl cf = c;
				new JGSwingCmd() {
					@Override
					public void run() {
						try {
							cf.setVisible(true); // Eventuell nicht
													// sichtbar.
							Rectangle r = cf.getShape();
							if (JOptionPane
									.showConfirmDialog(
											getFrame(),
											"Control ist an " + r.x + ", "
													+ r.y + ", " + r.width
													+ ", " + r.height
													+ ".\nVerschieben nach (0,0)?",
											"", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
								cf.setLocation(cf.getParentGroup()
										.getLocation());
							}
						} catch (IllegalComponentStateException e) {
						}
					}
				}.go();
				return true;
			}
		}
		return false;
	}

	/** Liefert das aktive Control **/
	public PduiControl getMyActiveControl(){
		return myActiveControl;
	}

	public boolean deleteControlByName(String name) {
		boolean found = false;
		// Each match goes through removeControl and pushes its own undo packet, so undoing a
		// delete of three controls takes three steps. The removed names are listed on standard
		// output.
		ArrayList<PduiControl> controls = findControlsByName(name);
		System.out.println("=== L\u00f6schen nach Namen===");
		for (PduiControl c : controls) {
			found = true;
			removeControl(c);
			System.out.println(c.getName());
		}
		System.out.println("=========================");
		return found;
	}

	private boolean maybeShowPopup(PduiControl control, MouseEvent e) {
		// A null event never shows a popup. With a connection at runtime the global popup is used,
		// in design mode the builder popup; consuming the event keeps the control from handling
		// the same click.
		if (e == null) {
			return false;
		}

		if (e.isPopupTrigger()) {

			if (getGui().isConnected() && !isDesignTime()) {
				getGui().getGlobalPopup().show(control, e.getComponent(),
						e.getX(), e.getY());
				e.consume();
				return true;
			}
			if (myDesignMode && pm != null) {
				pm.show(control.getComponent(), e.getX(), e.getY());
				e.consume();
				return true;
			}
		}
		return false;
	}

	@Override
	public void controlClicked(PduiControl control, MouseEvent e) {
		// A popup in design mode also cancels any pending insertion.
		if (myDesignMode && maybeShowPopup(control, e)) {
			setUnbornControl(null);
			return;
		}

		if (myUnbornControl != null) {
			// The new control goes into the clicked tabbed group's current page, into a clicked
			// group, or otherwise into the clicked control's parent.
			PduiGroup parent = null;
			if (control instanceof PduiTabbedGroup) {
				parent = ((PduiTabbedGroup) control).getCurrentGroup();
			} else if (control instanceof PduiGroup) {
				parent = (PduiGroup) control;
			} else {
				parent = control.getParentGroup();
			}
			Assertion.enforce(parent != null, "Parent must not be null"); 

			// Koordinaten-Transformation:
			// Control.clicked(c) betrifft c nicht parent(c) !
			Point p = SwingUtilities.convertPoint(control.getComponent(), e
					.getPoint(), (getMainGroup().getComponent()));
			// On success the new control becomes active and the builder returns to mark mode; on
			// overlap the insertion stays pending and a beep sounds.
			if (insertControl(myUnbornControl, p, true, parent)) {
				setActiveControl(myUnbornControl);
				setUnbornControl(null);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		} else if ((!isConnected())
				&& (((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) || (e
						.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)) {
			// Mit Strg oder rechter Maustaste werden mehrere Controls
			// markiert. Gilt nur, wenn keine Connection besteht.
			toggleExtendedSelection(control);
		} else if (control.isDesignTime()) {
			if (e.getClickCount() >= 2) {
				if (myDesignMode) {
					// The field is set directly so the property action sees the clicked control
					// without highlighting it; setActiveControl(tmp) then unhighlights it and
					// restores the previous selection.
					PduiControl tmp = myActiveControl;
					myActiveControl = control;
					myActionEdit.actionPerformed(null);
					setActiveControl(tmp);
				}
			}
		} else {
			super.controlClicked(control, e);
		}
		if (myDesignMode) {
			e.consume(); // Event nicht an NativeComponent weiterleiten!
		}
	}

	public void controlPressed(PduiControl control, Point p, MouseEvent e) {
		if (maybeShowPopup(control, e)) {
			return;
		}
		// Storing the press point only for the active control is what enables dragging: the adjust
		// methods do nothing while myMousePressLocation is null, so a press on another control
		// cannot move it.
		if (control == myActiveControl) {
			myMousePressLocation = p;
		} else {
			myMousePressLocation = null;
		}
	}

	public void controlReleased(PduiControl overControl, Point p, MouseEvent e) {
		if (maybeShowPopup(overControl, e)) {
			return;
		}
		// A defined rubber band ends in a selection: the rectangle is converted from glass-pane to
		// main-group coordinates, and the controls inside become the active control plus the
		// extended selection.
		if (getGlassPane().getRubberBand().isDefined()) {
			Rectangle selectRect = SwingUtilities.convertRectangle(
					getGlassPane(), getGlassPane().getRubberBand().getRect(),
					getMainGroup().getComponent());
			selectControls(getControlsInArea(selectRect, getMainGroup()));
			getGlassPane().getRubberBand().clear();
			return;
		}

		// Ohne Ziehen des aktiven Controls und ohne Strg bzw. rechte
		// Maustaste wird das Control unter der Maus aktiv
		if ( myActiveControl == null || (!myActiveControl.equals(overControl)) && !myDragging){
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
				setActiveControl (overControl);
				return ;
			}
		}

		if (myMousePressLocation != null && myDragging) {
			// With Shift held, the shape inside the main group's bounds and a group found at the
			// control's location, the control goes back into its old parent; membership is
			// recomputed for moves only, the space manager makes room around its centre and the
			// result is committed.
			if (e.isShiftDown()
					&& getMainGroup().getComponent().getBounds().contains(
							overControl.getShape())
					&& mySpaceManager.findControlAt(myActiveControl
							.getLocation(), getMainGroup()) instanceof PduiGroup) {
				if (myControlOldParent != null) {
					myControlOldParent.add(myActiveControl);
				}
				if (myResizeMode == 0) {
					checkForGroupChanges(PERFORM_GROUP_CHANGES,
							myActiveControl);
				}

				mySpaceManager.makeRoomForControl(myActiveControl,
						myActiveControl.getCenter(), true);
				mySpaceManager.ensureVisibility();
				setModified(true, myUndoDrag);
			} else if (!isValidDrag(myActiveControl, false)
					&& myControlOldShape != null) {
				// Aktives Control wird für ungültige Resize wieder an alten
				// Ort gesetzt
				myActiveControl.setShape(myControlOldShape);
				if (myControlOldParent != null) {
					// das Control wird wieder in die Liste des alten Parent eingefügt
					myControlOldParent.add(myActiveControl);
				}
				
			} else {
				// A valid drag commits: parents are reassigned for the whole selection, the undo
				// packet from drag start is pushed and the final shape is logged as
				// "x/y/width/height".
				if (checkForGroupChanges(PERFORM_GROUP_CHANGES) > 0) {
					repaint();
				}
				setModified(true, myUndoDrag);
				getChangeLogger().recordChange(myActiveControl.getControlID(),
						"" + myActiveControl.getShape().x + "/"
								+ myActiveControl.getShape().y + "/"
								+ myActiveControl.getShape().width + "/"
								+ myActiveControl.getShape().height,
						PduiChangeLogger.ChangeType.SHAPE);
			}
			// Grid snapping happens once, on the release of a move: the position is recomputed
			// from the drag-start shape with the grid on. With a 20-pixel grid, x 47 gives
			// round(2.35) = 2, so 40, and x 51 gives 60.
			if (myDragging && myResizeMode == 0)
				snapControlToGrid(overControl, p, e);
			// All drag state is reset, so the next drag captures a fresh undo packet and old
			// shape.
			myResizeMode = 0;
			myMousePressLocation = null;
			myControlOldShape = null;
			myControlOldParent = null;
			removeAllHighlights();
			myDragging = false;
			getFrame().validate();
			repaint();
		}
	}

	/* absolute coords ! */
	public void moveControl(PduiControl c, int x, int y) {
		// Coordinates are in the main group; after the move the control and, for a group, its
		// contents are reassigned to the groups they now lie in.
		c.setLocation(new Point(x, y));
		checkForGroupChanges(PERFORM_GROUP_CHANGES, c);
	}


	/*
	 * Prüft die Gruppenzugehörigkeit von c. Ist c eine Gruppe, werden auch die
	 * Controls geprüft, die innerhalb von c liegen. Liefert die Anzahl der
	 * vorgenommenen Änderungen.
	 */
	private int checkForGroupChanges(int action, PduiControl c) {
		// Highlights from earlier checks are dropped first. The control itself is checked with
		// checkForGroupChanges2; for a group, siblings and members are checked further below.
		removeAllHighlights();
		int changesMade;
		changesMade = checkForGroupChanges2(action, c);

		// Controls werden nur dann geprüft, wenn sie innerhalb der Gruppe liegen
		if (c instanceof PduiGroup) {
			PduiGroup newParent;
			PduiGroup group = (PduiGroup) c;
			int progressState = 0;
			// newParent is the group the space manager places this group in. Its members that lie
			// fully inside the group's shape are checked again recursively, and
			// checkForGroupChanges2 may move them into the group.
			newParent = mySpaceManager.findParentGroup(group,
					getMainGroup());

			ArrayList<PduiControl> children = newParent.getMembers();
			// The progress maximum is siblings plus members: 12 siblings and 3 members give 15,
			// with one step per sibling and, when performing, one per member.
			ProgressMonitor progress = new ProgressMonitor(getFrame(), "Aktualisiere Gruppenzugeh\u00f6rigkeiten", null, 0, children
					.size()
					+ group.getMemberCount());
			for (int i = 0; i < children.size(); i++) {
				PduiControl child = children.get(i);
				if (!c.equals(child)
						&& group.getShape().contains(child.getShape())) {
					changesMade += checkForGroupChanges(action, child);
				}
				progress.setProgress(progressState = i + 1);
			}
			
			// Mitglieder außerhalb der Gruppe an den Parent der Gruppe abgeben
			if ((action & PERFORM_GROUP_CHANGES) > 0) {
				// Members whose shape no longer intersects the group are handed to the group's
				// parent and logged as PARENT changes; the assertion keeps this from running on
				// the main group.
				for (int i = 0; i < group.getMemberCount(); i++) {
					PduiControl child = group.getMember(i);
					if (!group.getShape().intersects(child.getShape())) {
						Assertion.enforce(group != getMainGroup(),
								"main group");
						group.getParentGroup().add(child);
						getChangeLogger().recordChange(child.getControlID(),
								group.getParentGroup().getControlID(),
								PduiChangeLogger.ChangeType.PARENT);
						changesMade++;
					}
					progressState++;
					progress.setProgress(progressState);
				}
			}
			progress.close();
		}
		return changesMade;
	}

	private int checkForGroupChanges(int action) {
		// Sums the changes over the active control and the extended selection.
		int changesMade = 0;
		for (PduiControl c : getAllSelectedControls()) {
			changesMade += checkForGroupChanges(action, c);
		}
		return changesMade;
	}

	/*
	 * Setzt das Control um, wenn es in einen anderen Parent hineinragt.
	 * Rückgabe: 0 wenn nichts umgesetzt wurde, 1 wenn es umgesetzt wurde
	 */
	private int checkForGroupChanges2(int action, PduiControl control) {
		// The space manager decides the parent from the current shape; a change counts only when
		// the result is non-null and differs from the current parent. Performing adds the control
		// there with its shape and logs a PARENT change; highlighting marks control and new parent
		// green, except the active control, which keeps its red frame.
		int changesMade = 0;
		PduiGroup newParent = mySpaceManager
				.findParentGroup(control, getMainGroup());
		PduiGroup oldParent = control.getParentGroup();
		if (oldParent != newParent && newParent != null) {
			if ((action & PERFORM_GROUP_CHANGES) > 0) {
				newParent.add(control, control.getShape());
				getChangeLogger().recordChange(control.getControlID(),
						newParent.getControlID(),
						PduiChangeLogger.ChangeType.PARENT);
				changesMade++;
			}

			// Neue Gruppenzugehörigkeit hervorheben
			if ((action & HIGHLIGHT_GROUP_CHANGES) > 0) {
				if (control != myActiveControl) {
					control.highlight(true, COLOR_NEW_PARENT);
					myHighlightedControls.add(control);
				}
				if (newParent != myActiveControl && newParent != null) {
					newParent.highlight(true, COLOR_NEW_PARENT);
					myHighlightedControls.add(newParent);
				}
			}
		}
		return changesMade;
	}

	private void removeAllHighlights() {
		// Every listed control except the active one loses its highlight, and the list starts
		// empty again.
		for (int i = 0; i < myHighlightedControls.size(); i++) {
			PduiControl c = myHighlightedControls.get(i);
			if (c != myActiveControl) {
				c.highlight(false);
			}
		}
		myHighlightedControls = new ArrayList<PduiControl>();
	}
	
	public void mouseDragged(PduiControl overControl, Point pos, MouseEvent e) {
		// Dragging the active control moves or resizes it without grid snapping, which is applied
		// on release; dragging elsewhere in design time extends the rubber band in glass-pane
		// coordinates.
		if (overControl.equals(myActiveControl)) {
			myDragging = true;
			adjustControlSizeLocation(overControl, pos, e, false);
		} else if (isDesignTime()) {
			Point p = SwingUtilities.convertMouseEvent(e.getComponent(), e, getGlassPane()).getPoint();
			getGlassPane().getRubberBand().changePoint(p);
		}
	}

	/*
	 * Wenn das Gitter aktiv ist, wird das Control auf das Gitter geschnappt
	 */
	private void snapControlToGrid(PduiControl overControl, Point p, MouseEvent e) {
		adjustControlSizeLocation(overControl, p, e, myIsGridEnabled);
	}
	
	private void adjustAllControlLocation(Point pos, MouseEvent e, boolean isGridEnabled) {
		// Nothing moves without an active control and a press that started on it.
		if (myActiveControl != null && myMousePressLocation != null) {
			scrollToVisible(pos);
			// First drag event of a gesture: the undo packet and the old shape and parent of the
			// active control and of the extended selection are captured once. A group's packet
			// includes all its nested controls. Each selected control is logged with the main
			// group as PARENT; later reassignments log the parent actually chosen.
			if (myControlOldShape == null) {
				if (myActiveControl instanceof PduiGroup) {
					myUndoDrag = PduiUndoPacket.undoControlEx(PduiBuilder.this, "Objekt verschoben", myActiveControl,
							((PduiGroup) myActiveControl).getAll(false));
				} else {
					myUndoDrag = PduiUndoPacket.undoControl(PduiBuilder.this, "Objekt verschoben", myActiveControl);
				}
				myControlOldShape = myActiveControl.getShape();
				myControlOldParent = myActiveControl.getParentGroup();

				getChangeLogger().recordChange(myActiveControl.getControlID(),
						getMainGroup().getControlID(),
						PduiChangeLogger.ChangeType.PARENT);

				myExtendedSelectionOldShape = new ArrayList<Rectangle>();
				myExtendedSelectionOldParent = new ArrayList<PduiGroup>();

				// The old-shape and old-parent lists are filled in the order of
				// myExtendedSelection; the loop below reads them back by the same index.
				for (int i = 0; i < myExtendedSelection.size(); i++) {
					PduiControl tempControl = myExtendedSelection.get(i);

					myExtendedSelectionOldShape.add(tempControl.getShape());
					myExtendedSelectionOldParent.add(tempControl.getParentGroup());

					getChangeLogger().recordChange(tempControl.getControlID(),
							getMainGroup().getControlID(),
							PduiChangeLogger.ChangeType.PARENT);
				}
			}
			// Each event starts again from the drag-start shape plus the total offset from the
			// press point, so rounding never builds up. Press at (100,50), mouse at (130,45) and
			// start shape (40,40,80,20) give (70,35,80,20).
			Rectangle newShape = (Rectangle) myControlOldShape.clone();
			Point vector = (Point) pos.clone();
			int xDeviation = vector.x - myMousePressLocation.x;
			int yDeviation = vector.y - myMousePressLocation.y;
			newShape.translate(xDeviation, yDeviation);
			// The top-left corner is rounded to the nearest grid point: with a 20-pixel grid, x 70
			// gives round(3.5) = 4, so 80.
			if (isGridEnabled) {
				int tempX = Math.round((float) newShape.x / myDesignerGridWidth);
				int tempY = Math.round((float) newShape.y / myDesignerGridHeight);
				newShape.x = tempX * myDesignerGridWidth;
				newShape.y = tempY * myDesignerGridHeight;
			}
			// Controls other than groups keep at least their component's minimum size; groups are
			// not clamped.
			if (!(myActiveControl instanceof PduiGroup)) {
				Dimension minSize = myActiveControl.getComponent().getMinimumSize();
				newShape.width = Math.max(newShape.width, minSize.width);
				newShape.height = Math.max(newShape.height, minSize.height);
			}

			// The group under the new top-left corner decides snapping: in a group with
			// orientation 4 its PduiLayout4GL adjusts the shape relative to the group's location.
			PduiGroup newParent = mySpaceManager.findGroupAt(new Point(newShape.x, newShape.y), getMainGroup());
			if (newParent != null)
				if (newParent.getOrientation() == 4)
					((PduiLayout4GL) newParent.getComponent().getLayout())
							.snapToGrid(newShape, newParent.getLocation());
			myActiveControl.setShape(newShape);
			
			// The extended selection moves by the same offset from its own start shapes, with the
			// same grid, minimum-size and snapping rules, and is drawn orange.
			for (int i = 0; i < myExtendedSelection.size(); i++) {

				// Rechteck der erweiterten Auswahl bestimmen
				Rectangle newextendedSelectionShape = new Rectangle(myExtendedSelectionOldShape.get(i));

				newextendedSelectionShape.translate(xDeviation, yDeviation);
				if (isGridEnabled) {
					int tempX = Math.round((float) newextendedSelectionShape.x / myDesignerGridWidth);
					int tempY = Math.round((float) newextendedSelectionShape.y / myDesignerGridHeight);
					newextendedSelectionShape.x = tempX * myDesignerGridWidth;
					newextendedSelectionShape.y = tempY * myDesignerGridHeight;
				}
				PduiControl tempExtendedSelectionControl = myExtendedSelection.get(i);
				if (!(tempExtendedSelectionControl instanceof PduiGroup)) {
					Dimension minSize = tempExtendedSelectionControl.getComponent().getMinimumSize();
					newextendedSelectionShape.width = Math.max(newextendedSelectionShape.width, minSize.width);
					newextendedSelectionShape.height = Math.max(newextendedSelectionShape.height, minSize.height);
				}

				PduiGroup newextendedSelectionParent = mySpaceManager.findGroupAt(new Point(newextendedSelectionShape.x,
						newextendedSelectionShape.y), getMainGroup());
				if (newextendedSelectionParent != null) {
					if (newextendedSelectionParent.getOrientation() == 4) {
						((PduiLayout4GL) newextendedSelectionParent.getComponent().getLayout()).snapToGrid(
								newextendedSelectionShape, newextendedSelectionParent.getLocation());
					}
				}
				tempExtendedSelectionControl.setShape(newextendedSelectionShape);
				tempExtendedSelectionControl.highlight(true, COLOR_EXTENDED_SELECTION);
			}
		}
	}

	
	private void adjustControlSizeLocation(PduiControl overControl, Point pos, MouseEvent e, boolean isGridEnabled) {
		// Resize mode 0 means moving rather than resizing.
		if (myResizeMode == 0) {
			adjustAllControlLocation(pos, e, isGridEnabled);
			return;
		}
		if (myActiveControl != null && myMousePressLocation != null)
		{
			scrollToVisible(pos);
			// The first event of a resize captures the undo packet, old shape and old parent;
			// unlike a move it writes no change-log entries and leaves the extended selection
			// alone.
			if (myControlOldShape == null) {
				if (myActiveControl instanceof PduiGroup) {
					myUndoDrag = PduiUndoPacket.undoControlEx(
							PduiBuilder.this, "Objekt verschoben",
							myActiveControl, ((PduiGroup) myActiveControl)
									.getAll(false));
				} else {
					myUndoDrag = PduiUndoPacket.undoControl(PduiBuilder.this,
							"Objekt verschoben", myActiveControl);
				}
				myControlOldShape = myActiveControl.getShape();
				myControlOldParent = myActiveControl.getParentGroup();
			}
			Rectangle newShape = (Rectangle) myControlOldShape.clone();
			Point vector = (Point) pos.clone();
			// vector is the total mouse offset since the press, applied to the drag-start shape.
			vector.translate(-myMousePressLocation.x, -myMousePressLocation.y);

			Dimension minSize;
			if (!(myActiveControl instanceof PduiGroup)) {
				minSize = myActiveControl.getComponent().getMinimumSize();
			} else {
				// Groups may be resized down to 0x0; other controls stop at their component's
				// minimum size.
				minSize = new Dimension(0,0);
			}

			// Each cursor constant names the edge or corner being dragged. East and south edges
			// grow with the offset; for north and west the opposite edge stays put by recomputing
			// y or x from the old bottom or right. North with old shape (10,100,50,40) and
			// vector.y -15 gives height 55 and y 85; with minimum height 20 and vector.y +30 the
			// height stays 20 and y becomes 120.
			if (myResizeMode == Cursor.SE_RESIZE_CURSOR) {
				newShape.width = Math.max(minSize.width, newShape.width
						+ vector.x);
				newShape.height = Math.max(minSize.height, newShape.height
						+ vector.y);
			} else if (myResizeMode == Cursor.S_RESIZE_CURSOR) {
				newShape.height = Math.max(minSize.height, newShape.height
						+ vector.y);
			} else if (myResizeMode == Cursor.E_RESIZE_CURSOR) {
				newShape.width = Math
						.max(minSize.width, newShape.width + vector.x);
			} else if (myResizeMode == Cursor.NE_RESIZE_CURSOR) {
				newShape.width = Math.max(minSize.width, newShape.width
						+ vector.x);
				newShape.height = Math.max(minSize.height, newShape.height
						- vector.y);
				newShape.y = myControlOldShape.y + myControlOldShape.height
						- newShape.height;
			} else if (myResizeMode == Cursor.N_RESIZE_CURSOR) {
				newShape.height = Math.max(minSize.height, newShape.height
						- vector.y);
				newShape.y = myControlOldShape.y + myControlOldShape.height
						- newShape.height;
			} else if (myResizeMode == Cursor.SW_RESIZE_CURSOR) {
				newShape.width = Math.max(minSize.width, newShape.width
						- vector.x);
				newShape.height = Math.max(minSize.height, newShape.height
						+ vector.y);
				newShape.x = myControlOldShape.x + myControlOldShape.width
						- newShape.width;
			} else if (myResizeMode == Cursor.W_RESIZE_CURSOR) {
				newShape.width = Math
						.max(minSize.width, newShape.width - vector.x);
				newShape.x = myControlOldShape.x + myControlOldShape.width
						- newShape.width;
			} else if (myResizeMode == Cursor.NW_RESIZE_CURSOR) {
				newShape.width = Math.max(minSize.width, newShape.width
						- vector.x);
				newShape.height = Math.max(minSize.height, newShape.height
						- vector.y);
				newShape.x = myControlOldShape.x + myControlOldShape.width
						- newShape.width;
				newShape.y = myControlOldShape.y + myControlOldShape.height
						- newShape.height;
			}
			// Only the position snaps to the grid; width and height keep their dragged values.
			if (isGridEnabled) {
				int tempX = Math.round((float) newShape.x / myDesignerGridWidth);
				int tempY = Math.round((float) newShape.y / myDesignerGridHeight);
				newShape.x = tempX * myDesignerGridWidth;
				newShape.y = tempY * myDesignerGridHeight;
			}
			PduiGroup newParent = mySpaceManager.findGroupAt(new Point(
					newShape.x, newShape.y), getMainGroup());
			if (newParent != null)
				if (newParent.getOrientation() == 4)
					((PduiLayout4GL) newParent.getComponent().getLayout())
							.snapToGrid(newShape, newParent.getLocation());
			myActiveControl.setShape(newShape);
			// An invalid shape is drawn yellow; a valid one shows the pending parent changes in
			// green and the control in red.
			if (!isValidDrag(myActiveControl, e.isShiftDown())) {
				myActiveControl.highlight(true, COLOR_INVALID_DRAG_FORCED);
			} else {
				checkForGroupChanges(HIGHLIGHT_GROUP_CHANGES);
				myActiveControl.highlight(true, COLOR_ACTIVE_CONTROL);
			}
		}
	}
	
	/**
	 * Called when the mouse enters the resize frame of a control.
	 */
	public void mouseEnteredResizeArea(PduiControl ofControl, int direction, int w) {
		// Reacts only for the active control, outside a drag and for directions the control
		// allows. The direction is a java.awt.Cursor constant, kept as myResizeMode and shown as
		// the frame cursor.
		if (!myDragging && ofControl == myActiveControl && ofControl.allowsResize(direction)) {
			myResizeMode = direction;
			if (ofControl.getDescription() != "Flie\u00dftext") {
				ofControl.setBorder(w);
				ofControl.highlight(true, COLOR_ACTIVE_CONTROL);
			}
			getFrame().setCursor(Cursor.getPredefinedCursor(direction));
		}
	}

	/**
	 * Called when the mouse leaves the resize frame of a control.
	 */	
	public void mouseLeftResizeArea(PduiControl ofControl, int direction, int w) {
		if (!myDragging) {
			// Cursor.DEFAULT_CURSOR is 0, the move mode that the drag and release code test for.
			// myDragging is cleared whatever control this is.
			if (ofControl == myActiveControl) {
				myResizeMode = Cursor.DEFAULT_CURSOR;
				if (ofControl.getDescription() != "Flie\u00dftext") {
					ofControl.setBorder(w);
					ofControl.highlight(true, COLOR_ACTIVE_CONTROL);
				}
				getFrame().setCursor(Cursor.getPredefinedCursor(direction));
			}
		}
		myDragging = false;
	}

	/*
	 * Kontrolliert, ob auf c ein drag() stattfinden darf (Ob also ein Control, was skaliert oder verschoben wird,
	 * erlaubt oder verboten angezeigt werden soll)
	 */
	private boolean isValidDrag(PduiControl c, boolean isShiftKeyDown) {

		// The main group and any control other than the active one are never valid. Before a drag
		// has captured an old shape every shape counts as valid; afterwards the shape must lie
		// fully inside the bounds of the main group component.
		if (c == getMainGroup()) {
			return false;
		}

		if (c != myActiveControl) {
			return false;
		}

		if (myControlOldShape == null) {
			return true;
		}

		if (!getMainGroup().getComponent().getBounds().contains(c.getShape())) {
			return false;
		}

		return true;
	}

	private boolean intersectsAnyControl(PduiControl c, PduiGroup parent) {
		// Hidden controls are ignored. An identical shape or a partial overlap counts as a
		// collision, full nesting does not: next to an existing (0,0,100,50), a new (10,10,20,20)
		// is accepted, a new (90,40,20,20) is rejected.
		ArrayList<PduiControl> controls = parent.getMembers();
		for (int i = 0; i < controls.size(); i++) {
			PduiControl otherControl = (PduiControl) controls.get(i);
			if (!otherControl.isHidden()) {
				Rectangle other = otherControl.getShape();
				if (c != otherControl) {
					if (other.equals(c.getShape())) {
						return true;
					}

					if (c.getShape().intersects(other)
							&& !c.getShape().contains(other)
							&& !other.contains(c.getShape())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void removeControl(PduiControl c) {
		// The undo packet is taken before removal, while the control still has its parent and
		// shape.
		PduiUndoPacket undo = PduiUndoPacket.undoControl(this, "Objekt entfernt", c);
		if (c == myActiveControl) {
			setActiveControl(null);
		}
		c.getParentGroup().remove(c);
		rehashMembers();
		repaint();
		setModified(true, undo);
	}

	private void copyControl(PduiControl c) {
		if (c == null) {
			return;
		}
		// The builder is registered as clipboard owner; its lostOwnership does nothing.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(c.clone(), this);
	}

	private PduiControl getControlFromClipboard() {
		// Checks the flavor before fetching the content; read or flavor errors give null.
		// ActionEnabler calls this every half second to enable Paste.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (!clipboard.isDataFlavorAvailable(PduiControl.getDataFlavor())) {
			return null;
		}
		Transferable content = clipboard.getContents(null);
		if (content != null
				&& content.isDataFlavorSupported(PduiControl.getDataFlavor())) {
			try {
					return (PduiControl) content.getTransferData(PduiControl.getDataFlavor());
			} catch (IOException ex) {
				return null;
			} catch (UnsupportedFlavorException ex) {
				return null;
			}
		}

		return null;
	}

	/* Erzeuge Objekt aus Binärdaten */
	public int loadFromString(byte[] formDefinition) {
		// Returns the format number read first, or 0 when that read fails.
		int fileFormat  = 0; 
		try {
			JGInputStream in = new JGInputStream(new ByteArrayInputStream(formDefinition));
			fileFormat = in.readInt();
			in.setProtocol(fileFormat);
			// Optional blocks are read only when useExtension accepts them: 65 carries the charset
			// name, 67 a timestamp that is read and dropped; useExtension(0) leaves the block.
			if (in.useExtension(65)) {
				String charset = in.readString();
				myCharset = Charset.forName(charset);
				in.setCharset(myCharset);
				in.useExtension(0);
			}
			
			if(in.useExtension(67)) {
				in.readString();//In this case the timestamp may be ignored
				in.useExtension(0);
			}
			
			// newWorkspace resets hotkeys and help text, so it must run before the hotkeys are
			// read from the stream; otherwise the values read would be replaced.
			myWorkspace = (PduiGroup) PduiControl.restoreFromStream(in, this);
			newWorkspace(myWorkspace);
			// Sections follow in a fixed order and exist from the given format on; the reads must
			// follow the write order of saveAs.
			if (fileFormat >= 4) {
				getScreenRecordManager().read(in);
			}
			if (fileFormat >= 19) {
				getHotkeyOptions().read(in);
			}
			if (fileFormat >= 26) {
				setFormFileName(in.readString());
			}

			// Revision
			if (in.useExtension(60)) {
				myRevision = in.readCVSRevision();
			}

			if (in.useExtension(64)) {
				setFullScreenWindow(in.readBool());
			}
			
			in.useExtension(0);
			// Control IDs are adjusted once the whole tree is in place.
			myWorkspace.adjustControlIDS();
		} catch (IOException e) {
			// A read error only shows a dialog; the format read so far is still returned.
			JOptionPane.showMessageDialog(getFrame(),
					"Beim Lesen der Daten ist ein Fehler aufgetreten",
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
		return fileFormat;
	}
	
	private boolean load(String filename) {
		File file;

		if (filename != null) {
			file = new File(filename);
		} else {
			// The chooser starts at the last stored path, or nothing when none was stored;
			// cancelling returns false without touching the workspace.
			JFileChooser fc = createFileChooser(".prf",
							"proBuilder Formulare (.prf)");
			fc.setSelectedFile(new File(PREFS.get(PRPRT_LAST_FILE_PATH, "")));
			if (fc.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
				return false;
			}

			file = fc.getSelectedFile();
		}

		boolean success = false;
		try {
			int fileFormat = 0;
			JGInputStream in = new JGInputStream(new FileInputStream(file));
			fileFormat = in.readInt();
			in.setProtocol(fileFormat);
			// Files of format 65 or later are expected to carry the charset block, which is read
			// before any text.
			if (fileFormat >= 65) {
				in.useExtension(65);
				String charset = in.readString();
				myCharset = Charset.forName(charset);
				in.setCharset(myCharset);
				in.useExtension(0); 
			}
			
			if(in.useExtension(67)) {
				in.readString();//In this case the timestamp may be ignored
				in.useExtension(0);
			}
						
			myWorkspace = (PduiGroup) PduiControl.restoreFromStream(in, this, true);
			// success is false when the save prompt inside newWorkspace is cancelled; the rest of
			// the file is still read.
			success = newWorkspace(myWorkspace);

			if (fileFormat >= 4) {
				getScreenRecordManager().read(in);
				// After reading, the screen records are linked to the loaded controls.
				getScreenRecordManager().associateControls(this);
				repaint();
			}

			if (fileFormat >= 19) {
				getHotkeyOptions().read(in);
			}
			
			String helpPath;
			// The help file sits next to the form with the last three characters of the path
			// replaced: "forms/order.prf" becomes "forms/order.prh".
			helpPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 3) + "prh";
			readHelpFile(new File(helpPath), fileFormat);
			if (fileFormat >= 26) {
				setFormFileName(in.readString());
			}

			// Revision
			if (in.useExtension(60)) {
				myRevision = in.readCVSRevision();
			}

			if (in.useExtension(64)) {
				setFullScreenWindow(in.readBool());
			}

			in.useExtension(0);
			in.close();
			
			// With the grid switched on, the loaded workspace's GridPanel takes the current grid
			// size at once.
			if (myIsGridEnabled){
				((GridPanel)myWorkspace.getComponent()).setGridHeight(myDesignerGridHeight);
				((GridPanel)myWorkspace.getComponent()).setGridWidth(myDesignerGridWidth);
				((GridPanel)myWorkspace.getComponent()).repaint();

			}

			myWorkspace.adjustControlIDS();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(getFrame(), "Datei "
					+ file.getName() + " konnte nicht gefunden werden",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getFrame(),
					"Beim Lesen der Daten ist ein Fehler aufgetreten",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (success) {
			// Only a successful load changes the current file, the stored path and the title;
			// setModified(false, null) empties the undo stack.
			mySaveFile = file;
			PREFS.put(PRPRT_LAST_FILE_PATH, file.getAbsolutePath());
			getFrame().setTitle(myCaption + " [" + file.getName() + "] ");
			setModified(false, null);
		}
		return success;
	}

	private File chooseSaveFile(String extension, String description, File proposal) {
		JFileChooser fc = createFileChooser(extension, description);
		fc.setSelectedFile(proposal);
		if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			// A name without extension gets one: "order" becomes "order.prf".
			if (GarviNia.getExtension(file).equals("")) {
				file = new File(file.getPath() + extension);
			}

			// Declining to overwrite returns null, just like cancelling the chooser.
			if (file.exists()
					&& JOptionPane
							.showConfirmDialog(getFrame(),
									"Wollen Sie die bestehende Datei \u00fcberschreiben?",
									"Warnung", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return null;
			}

			return file;
		} else {
			return null;
		}

	}

	private boolean saveAs() {
		// The chooser proposes the current file; only a successful save updates mySaveFile and the
		// stored path.
		File file = chooseSaveFile(".prf", "proBuilder Formulare (.prf)",
				mySaveFile);
		if (file == null) {
			return false;
		}

		if (saveAs(file)) {
			mySaveFile = file;
			PREFS.put(PRPRT_LAST_FILE_PATH, file.getAbsolutePath());
			return true;
		} else {
			return false;
		}
	}

	private boolean checkForm(boolean repair) {
		boolean result = false;
		// The only check is for duplicate control IDs; true means a duplicate was found.
		if (checkControlIDs(repair)) {
			result = true;
		}

		return result;
	}

	private boolean checkControlIDs(boolean repair) {
		Hashtable<String, PduiControl> hashtable = new Hashtable<String, PduiControl>();
		ArrayList<PduiControl> controls = getAllControls();
		int duplicates = 0;
		boolean found = false;
		// The first control with an ID keeps it; later controls with the same ID count as
		// duplicates or, when repairing, get their ID cleared. IDs A, B, A give one duplicate, and
		// repair clears the second A. Null or empty IDs are skipped.
		for (int i = 0; i < controls.size(); i++) {
			PduiControl c = controls.get(i);
			if (c.getControlID() != null && !c.getControlID().equals("")) {

				if (hashtable.containsKey(c.getControlID())) {
					found = true;
					if (repair) {
						System.out.println("Fixed duplicate ID "
								+ c.getControlID());
						c.setControlID("");
					} else {
						duplicates++;
					}
				} else {
					hashtable.put(c.getControlID(), c);
				}
			}
		}

		// Without duplicates the IDs are adjusted. Otherwise the user is asked; Yes runs a repair
		// pass, which counts nothing and therefore ends in adjustControlIDS too.
		if (duplicates == 0) {
			myWorkspace.adjustControlIDS();
		} else if (JOptionPane.showConfirmDialog(getFrame(), "Es wurden "
				+ duplicates
				+ " doppelte IDs gefunden. Reparieren?", "Warnung",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			checkControlIDs(true);
		}
		return found;
	}

	public Charset getCharset() {
		return myCharset;
	}

	private boolean saveAs(File f) {
		if (f == null) {
			return saveAs();
		}

		// Runs the ID check without repair, which can prompt the user before the file is written.
		checkForm(false);

		try {
			JGOutputStream out = new JGOutputStream(new FileOutputStream(f));
			// Write order mirrors the loaders: format line, charset block, timestamp block, main
			// group, screen records, hotkeys, file name, revision block and full-screen block,
			// closed by extension 0. The format goes out as text followed by the platform line
			// separator.
			out.write((Integer.toString(FILEFORMAT_VERSION) + System.getProperty("line.separator")).getBytes());
			out.useExtension(65);
			GarviNia.writeString(out, myCharset.toString(), Charset.forName("windows-1252")); 
			out.useExtension(67);
			GarviNia.writeString(out, "<TiMeStAmP>" + System.currentTimeMillis() + "</TiMeStAmP>", myCharset);
			out.useExtension(0);
			
			getMainGroup().write(out);
			getScreenRecordManager().write(out, myCharset);
			getHotkeyOptions().write(out, myCharset);

			String helpPath;
			helpPath = f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 3) + "prh";
			// The help texts go to the sidecar file, whose path replaces the last three
			// characters: "order.prf" gives "order.prh".
			writeHelpFile(new File(helpPath));

			// Only the file name is stored, not the path; the loaders read it back for the form
			// file name.
			GarviNia.writeString(out, f.getName(), myCharset);

			out.useExtension(60);
			out.write(myRevision.getBytes());

			out.useExtension(64);
			GarviNia.writeBool(out, isFullScreenWindow());
			
			out.useExtension(0);
			out.close();

			getFrame().setTitle(myCaption + " [" + f.getName() + "] ");
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(getFrame(),
					"Datei konnte nicht gefunden werden", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getFrame(),
					"Beim Schreiben der Daten ist ein Fehler aufgetreten",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A successful save empties the undo stack and clears the modified flag.
		setModified(false, null);
		return true;
	}

	private void writeHelpFile(File f) throws IOException {
		// Layout: the form's global help text, then an ID and a text for each control with
		// assistant text, then "end", the marker setHelpData stops on.
		JGOutputStream out = new JGOutputStream(new FileOutputStream(f));
		getHelpText().write(out, myCharset);
		ArrayList<PduiControl> controls = getAllControls();
		for (PduiControl c: controls) {
			if (!c.getAssistantText().isEmpty()) {
				GarviNia.writeString(out, c.getControlID(), myCharset);
				c.getAssistantText().write(out, myCharset);
			}
		}
		GarviNia.writeString(out, "end", myCharset);
		out.close();
	}

	private void readHelpFile(File f, int protocolVersion) throws IOException {
		JGInputStream in = null;
		// A missing help file is not an error; loading continues without help texts.
		try {
			in = new JGInputStream(new FileInputStream(f));
		} catch (FileNotFoundException ex) {
			// OK, we will continue anyway
			return;
		}
		in.setProtocol(protocolVersion);
		setHelpData(in);
	}

	public void setHelpData(byte[] data) {
		// Empty data leaves the help texts as they are; otherwise the stream uses the front server
		// protocol and the form's charset.
		if (data.length == 0) {
			return;
		}
		try {
			JGInputStream in = new JGInputStream (new ByteArrayInputStream(data));
			in.setProtocol(getGui().getFrontServer().getProtocol());
			in.setCharset(myCharset);
			setHelpData(in);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void setHelpData(JGInputStream in) {
		new JGSwingCmd() {
			@Override
			public void run() {
				rehashMembers();
			}
		}.go();
		
		// The per-control loop runs only for protocol 57 or later and stops at "end" or an empty
		// ID. Texts for IDs that find no control are still read, so the stream stays aligned for
		// the next entry. Any exception is printed and ends reading.
		try {
			getHelpText().read(in);
			boolean abort = false;
			while (in.getProtocol() >= 57 && !abort) {
				String id = in.readString();
				if (id.equals("end") || id.length() == 0) {
					abort = true;
				} else {
					PduiHelpText helpText = new PduiHelpText();
					helpText.read(in);
					PduiControl c = findControlById(id);
					if (c != null) {
						c.setAssistantText(helpText);
						c.visualizeHelpText();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readHelpFileFromBackend(String prfName, int protocolVersion) {
		// Protocols below 81 have no help files on the backend.
		if (getGui().getFrontServer().getProtocol() < 81) {
			return;
		}
		Connection link = getGui().getBackServer().getTunnelClient().getAbortLink();
		// Synchronizing on the link keeps the request and its reply together when other threads
		// use the same link. Command and form name are sent, an empty reply means no help file,
		// and every failure is ignored.
		synchronized (link) {
			try {
				link.sendString("yb");
				link.sendString(prfName);
				link.flush();
				byte[] buffer = link.readBytes().array();
				if (buffer.length > 0) {
					JGInputStream in = new JGInputStream(new ByteArrayInputStream(buffer));
					in.setProtocol(protocolVersion);
					setHelpData(in);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}

	public void setModified(boolean flag, PduiUndoPacket p) {
		// true requires a packet, pushed on top; a push that makes the stack longer than 20, the
		// 21st packet for example, drops the oldest. false empties the stack.
		myModified = flag;
		if (flag) {
			Assertion.enforce(p != null, "Undo packet must not be null");
						
			myUndoStack.add(p);

			if (myUndoStack.size() > UNDO_BUFFER_SIZE) {
				myUndoStack.remove(0);
			}
		} else {
			myUndoStack = new ArrayList<PduiUndoPacket>();
		}
	}

	public Font getDefaultFont() {
		// A configured input font wins over the main group's font.
		if (Gui.getOptions().inputFont != null) {
			return Gui.getOptions().inputFont;
		} else {
			return getMainGroup().getComponent().getFont();
		}
	}

	private void zoom(double factor) {

		((JRadioButtonMenuItem) myMenuBar.getItem(myActionZoom25))
				.setSelected(factor == 0.25D);
		((JRadioButtonMenuItem) myMenuBar.getItem(myActionZoom50))
				.setSelected(factor == 0.5D);
		((JRadioButtonMenuItem) myMenuBar.getItem(myActionZoom75))
				.setSelected(factor == 0.75D);
		((JRadioButtonMenuItem) myMenuBar.getItem(myActionZoom100))
				.setSelected(factor == 1.0D);
		// Maps the factor to the zoom box index: 0.25 gives 0, 1.0 gives 3, the inverse of the
		// list order in createBuilderToolBar.
		myZoomBox.setSelectedIndex((int) (factor * 4.0D - 1.0D));
		myZoomFactor = factor;
		// Every control except the main group takes the new factor.
		for (int i = 0; i < getAllControls().size(); i++) {
			PduiControl control = (PduiControl) getAllControls().get(i);
			if (control != getMainGroup()) {
				control.setZoomFactor(factor);
			}
			repaint();
		}
	}

	private boolean setGrid(boolean isEnabled) {
		// Parses width, then height; on a bad number a dialog appears and a value parsed before it
		// stays, so "20" and "x" apply width 20 only. Disabling sets a 1x1 grid. The result is
		// true in every case.
		if (isEnabled) {
			try {
				myDesignerGridWidth = Integer.parseInt(myXGridField.getText());
				((GridPanel) myWorkspace.getComponent()).setGridWidth(myDesignerGridWidth);
				myDesignerGridHeight = Integer.parseInt(myYGridField.getText());
				((GridPanel) myWorkspace.getComponent()).setGridHeight(myDesignerGridHeight);
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(null, "Invalid number format!");
			}
			((GridPanel) myWorkspace.getComponent()).repaint();
		} else {

			((GridPanel) myWorkspace.getComponent()).setGridHeight(1);
			((GridPanel) myWorkspace.getComponent()).setGridWidth(1);
			((GridPanel) myWorkspace.getComponent()).repaint();
		}
		return true;
	}

	@Override
	public void controlTriggersEvent(PduiControl c, String event, String param, boolean sync) {
		// In design mode control events are swallowed, so clicking a button while designing does
		// not reach the form logic.
		if (!myDesignMode) {
			super.controlTriggersEvent(c, event, param, sync);
		}
	}

	private void destroyGroup(PduiGroup group) {
		// The undo packet covers the group and its members. The members are moved into the group's
		// parent and the group itself is removed.
		PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this, "Gruppe aufgel\u00f6st", group, group.getMembers());
		setActiveControl(null);
		ArrayList<PduiControl> members = group.getMembers();
		group.removeAll();
		PduiGroup parent = group.getParentGroup();
		parent.remove(group);
		for (int i = 0; i < members.size(); i++) {
			parent.add(members.get(i));
		}
		parent.repaint();
		rehashMembers();
		setModified(true, undo);
	}

	public PduiSpaceManager getSpaceManager() {
		return mySpaceManager;
	}
	
	public boolean isDebugMode() {
		return myDebugMode;
	}

	/*
	 * Merkt ein neues Objekt vor, das beim nächsten Klick eingefügt wird.
	 * Mit null wird in den Markier-Modus gewechselt.
	 */
	private void setUnbornControl(PduiControl c) {
		// The unborn control is placed by the next click in controlClicked; null returns to mark
		// mode with the default cursor and the mark button selected. Otherwise the selection is
		// cleared and the cursor becomes a crosshair.
		myUnbornControl = c;
		// Markier-Modus?
		if (myUnbornControl == null) {
			getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			myControlBar.selectButtonByAction(myActionMark);
		} else {
			myUnbornControl.setBuilder(this);
			setActiveControl(null);
			getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}

	public void lostOwnership(Clipboard cb, Transferable content) {
	}

	private void toggleExtendedSelection(PduiControl c) {
		// Clicking a selected control removes it from the extended selection and its orange
		// highlight; clicking another adds it.
		if (myExtendedSelection.contains(c)) {
			myExtendedSelection.remove(c);
			c.highlight(false);
			myHighlightedControls.remove(c);
		} else {
			myExtendedSelection.add(c);
			c.highlight(true, COLOR_EXTENDED_SELECTION);
			myHighlightedControls.add(c);
		}
	}

	// bekommt die im RubberBand enthaltenen Elemente
	private void selectControls(ArrayList<PduiControl> controls) {
		// The first control that setActiveControl accepts becomes active, the rest join the
		// extended selection. If the first is the main group, no control becomes active and the
		// next one is tried.
		clearExtendedSelection();
		setActiveControl(null);
		for (PduiControl c : controls) {
			if (myActiveControl == null) {
				setActiveControl(c);
			} else {
				toggleExtendedSelection(c);
			}
		}
	}

	private ArrayList<PduiControl> getControlsInArea(Rectangle r, PduiGroup g) {
		ArrayList<PduiControl> result = new ArrayList<PduiControl>();
		// A rectangle covering the whole group returns only the group. Otherwise members fully
		// inside are taken, and partly covered groups are searched recursively in their own
		// coordinates, a tabbed group through its current page.
		if (r.contains(g.getComponent().getBounds())) {
			result.add((PduiControl) g);
			return result;
		}
		
		for (PduiControl c : g.getMembers()) {
			if (r.contains(c.getComponent().getBounds())) {
				result.add(c);
			} else if (c instanceof PduiGroup && c.getComponent().getBounds().intersects(r)) {
				// Teilweise ueberdeckte Gruppe rekursiv durchsuchen
				if (c instanceof PduiTabbedGroup) {
					c = ((PduiTabbedGroup) c).getCurrentGroup();
				}
				Rectangle rc = SwingUtilities.convertRectangle(g
						.getComponent(), r, c.getComponent());
				result.addAll(getControlsInArea(rc, (PduiGroup) c));
			}
		}
		return result;
	}

	private void clearExtendedSelection() {
		// Unhighlights each member of the extended selection and removes it from the highlight
		// list before the selection starts empty.
		for (int i=0; i < myExtendedSelection.size(); i++) {
			PduiControl c = myExtendedSelection.get(i);
			c.highlight(false);
			myHighlightedControls.remove(c);
		}
		myExtendedSelection = new ArrayList<PduiControl>();
	}

	private void replaceControl(PduiControl oldControl, PduiControl newControl) {
		
		// The replacement takes the old control's index in its parent; without a parent it becomes
		// the main group.
		newControl.setBuilder(this);
		
		PduiGroup parent = oldControl.getParentGroup();
		if (parent == null) {
			setMainGroup((PduiGroup) newControl);
		} else {
			int pos = parent.getPositionOf(oldControl);
			parent.remove(oldControl);
			parent.add(pos, newControl);
			rehashMembers();
			repaint();
		}
	}
	
	private void turnToEditField(PduiMatchedEdit field) {
		// The new field takes the old one's assistant text. Undo first runs the packet that
		// restores the old field, then removes the new one through removeControl.
		final PduiEditText edit = new PduiEditText(field);
		edit.setAssistantText(field.getAssistantText());
		edit.visualizeHelpText();
		final PduiUndoPacket undo1 = PduiUndoPacket.undoControl(this, "", field);
		PduiUndoPacket undo = new PduiUndoPacket("In Eingabefeld gewandelt") {
			@Override
			public void run() {
				undo1.run();
				removeControl(edit);
				rehashMembers();
				repaint();
			}
		};
		replaceControl(field, edit);
		setModified(true, undo);
	}

	private void showFieldNames(boolean flag) {
		// Writes each edit or selection field's name into its text, or clears the text, so the
		// layout shows which field is which.
		ArrayList<PduiControl> controls = getAllNamedControls();
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i) instanceof PduiControl) {
				PduiControl control = (PduiControl) controls.get(i);
				if (control instanceof PduiEditText  || control instanceof PduiMatchedEdit) {
					if (flag) {
						control.setText(control.getName());
					} else {
						control.setText("");
					}
				}
			}
		}
	}

	private void turnToComboField(PduiEditText field) {
		// Mirrors turnToEditField in the other direction, with the same two-step undo.
		final PduiMatchedEdit combo = new PduiMatchedEdit(field);
		combo.setAssistantText(field.getAssistantText());
		combo.visualizeHelpText();
		final PduiUndoPacket undo1 = PduiUndoPacket.undoControl(this, "", field);
		PduiUndoPacket undo = new PduiUndoPacket("In Auswahlfeld gewandelt") {
			@Override
			public void run() {
				undo1.run();
				removeControl(combo);
				rehashMembers();
				repaint();
			}
		};
		replaceControl(field, combo);
		setModified(true, undo);
	}

	/* Liefert eine Liste aller ausgewählten Controls */
	private ArrayList<PduiControl> getAllSelectedControls() {
		// The active control comes first, followed by the extended selection.
		ArrayList<PduiControl> result = new ArrayList<PduiControl>();
		if (myActiveControl != null) {
			result.add(myActiveControl);
		}
		if (myExtendedSelection != null) {
			result.addAll(myExtendedSelection);
		}
		return result;
	}

	private void editWindowProperties() {

		// The two properties are found again by their descriptions, so these strings must match
		// between addProperty and the loop below.
		String FULL_SCREEN_DESCRIPTION = "Vollbildmodus";
		String FILE_ENCODING = "Dateiencoding";
		List<String> ENCODINGS = Arrays.asList("windows-1252", "UTF-8");

		// The field initializers run when the packet is created, so it holds the full-screen state
		// and charset from before the dialog.
		PduiUndoPacket undoPacket = new PduiUndoPacket("Maskeneigenschaften") {
			private boolean isFullScreenWindow = isFullScreenWindow();
			private Charset oldCharset = myCharset;

			@Override
			public void run() {
				setFullScreenWindow(isFullScreenWindow);
				myCharset = oldCharset;
			}
		};

		PropertyEditor editor = new PropertyEditor(getFrame(), "Maskeneinstellungen");
		editor.addProperty(new Property(FULL_SCREEN_DESCRIPTION, isFullScreenWindow()));
		editor.addProperty(new Property(FILE_ENCODING, ENCODINGS.indexOf(myCharset.toString()), ENCODINGS.toArray()));

		// The edit is recorded in the undo stack as soon as the editor returns any property; each
		// returned property is then applied by its description.
		Iterable<Property> properties = editor.edit();
		if (properties.iterator().hasNext()) {
			setModified(true, undoPacket);
		}
		for (Property p : properties) {
			if (p.getDescription().equals(FULL_SCREEN_DESCRIPTION)) {
				setFullScreenWindow((Boolean) p.getValue());
			} else if (p.getDescription().equals(FILE_ENCODING)) {
				myCharset = Charset.forName((String) p.getValue());
			}
		}
	}

	/**
	 * Polls the builder state and updates action enablement; showDesignView starts a new one each
	 * time and showPreview and frameDisposed stop it.
	 */
	private class ActionEnabler extends Thread {
		private boolean myStopped;

		public ActionEnabler() {
			// Each enabler runs in its own new thread group.
			super(new ThreadGroup("ActionEnablerGroup"), "ActionEnabler");
			// Starts stopped, so the loop does nothing until go has cleared the flag.
			myStopped = true;
		}

		public void kill() {
			// Sets the stop flag and joins until the thread has ended; interrupts during the join
			// are ignored and the join repeats.
			myStopped = true;
			do {
				try {
					join();
				} catch (InterruptedException e) {
				}
			} while (isAlive());
		}

		public void go() {
			// Starts the thread only once; calling go on a running enabler does nothing.
			if (!isAlive()) {
				myStopped = false;
				start();
				setPriority(Thread.MIN_PRIORITY);
			}
		}

		@Override
		public void run() {
			// Every 500 ms the enablement is recomputed on the Swing thread via goLater, until
			// kill sets the stop flag.
			while (!myStopped) {
				new JGSwingCmd() {
					@Override
					public void run() {
						// With a connection, structural edits such as insertion, deletion, tabs
						// and file operations stay disabled; selection, copy, alignment and the
						// property editor still follow the active control.
						myActionAddTab.setEnabled(
								!isConnected() 
								&& (myActiveControl != null) 
								&& (myActiveControl instanceof PduiTabbedGroup));
						myActionAlignBottom
								.setEnabled(myActiveControl != null);
						myActionAlignCenter
								.setEnabled(myActiveControl != null);
						myActionAlignLeft.setEnabled(myActiveControl != null);
						myActionAlignMiddle
								.setEnabled(myActiveControl != null);
						myActionAlignRight.setEnabled(myActiveControl != null);
						myActionAlignTop.setEnabled(myActiveControl != null);
						myActionCopy.setEnabled(myActiveControl != null);
						myActionCreateScreenrecord.setEnabled(
								!isConnected() &&
										(myActiveControl != null));
						myActionSelectByName.setEnabled(true);
						myActionDebug.setEnabled(
								!isConnected());
						myActionDelete.setEnabled(
								!isConnected() &&
								(myActiveControl != null));
						myActionDestroyGroup.setEnabled(
								!isConnected() &&
										(myActiveControl instanceof PduiGroup)
								&& !(myActiveControl instanceof PduiTabbedGroup)
								&& (myActiveControl != getMainGroup()));
						myActionDistributeHor
								.setEnabled(
										!isConnected() &&
										(myActiveControl != null));
						myActionDistributeHorMin
								.setEnabled(
										!isConnected() &&
										(myActiveControl != null));
						myActionDistributeVer
								.setEnabled(
										!isConnected() &&
										(myActiveControl != null));
						myActionDistributeVerMin
								.setEnabled(
										!isConnected() &&
										(myActiveControl != null));
						myActionEdit.setEnabled(myActiveControl != null);
						myActionEditHotkeys.setEnabled(
								!isConnected());
						myActionEditScreenRecords.setEnabled(
								!isConnected());
						myActionEditValidator.setEnabled(
								!isConnected() &&
								(myActiveControl != null));
						// The Exit label reads "Bearbeiten beenden" while connected, where Exit
						// ends the runtime edit instead of the process.
						myActionExit.putValue(Action.NAME, isConnected() ? "Bearbeiten beenden" : "Beenden");
						myActionGridSetting.setEnabled(
								!isConnected());
						myActionImport.setEnabled(
								!isConnected());
						// Copies the Destroy Group state computed just above, so the order of
						// these two statements matters.
						myActionInflateGroup
								.setEnabled(myActionDestroyGroup.isEnabled());
						myActionMark.setEnabled(
								!isConnected());
						myActionMove.setEnabled(
								myActiveControl != null);
						myActionNew.setEnabled(
								!isConnected());
						myActionNewButton.setEnabled(
								!isConnected());
						myActionNewCheckBox.setEnabled(
								!isConnected());
						myActionNewCombo.setEnabled(
								!isConnected());
						myActionNewEditText.setEnabled(
								!isConnected());
						myActionNewHtmlEditor.setEnabled(
								!isConnected()); 
						myActionNewGroup.setEnabled(
								!isConnected());
						myActionNewImage.setEnabled(
								!isConnected());
						myActionNewLabel.setEnabled(
								!isConnected());
						myActionNewLabeledEditHorizontal.setEnabled(
								!isConnected());
						myActionNewLabeledEditVertical.setEnabled(
								!isConnected());
						myActionNewTabbedGroup.setEnabled(
								!isConnected());
						myActionNewTable.setEnabled(
								!isConnected());
						myActionNewChart.setEnabled(
								!isConnected());
						myActionNewTextBlock.setEnabled(
								!isConnected());
						myActionNewWindow.setEnabled(
								!isConnected());
						myActionOpen.setEnabled(
								!isConnected());
						myActionPaste.setEnabled(
								!isConnected() &&
								(getControlFromClipboard() != null));
						myActionPreview.setEnabled(
								getMainGroup().getMemberCount() > 0);

						myActionRemoveTab.setEnabled(
								!isConnected() && (myActiveControl != null)
								&& (myActiveControl instanceof PduiTabbedGroup)
								&& ((PduiTabbedGroup) myActiveControl)
										.getTabCount() > 1);
						myActionSameWidth
								.setEnabled(
										!isConnected() &&
										(myExtendedSelection.size() > 0));
						// Save needs a current file, unsaved changes and no connection.
						myActionSave.setEnabled(
								(!isConnected()) && (mySaveFile != null) && myModified);
						myActionSaveAs.setEnabled(
								!isConnected());
						myActionSaveProperties
								.setEnabled(!isConnected() && (mySaveFile != null));
						myActionSortFields
								.setEnabled(
										!isConnected() &&
										(myExtendedSelection.size() > 0));
						// Backward is enabled only when the selected tab is not the last, forward
						// only when it is not the first.
						myActionTabBackward
								.setEnabled(
										(!isConnected() && myActiveControl != null)
												&& (myActiveControl instanceof PduiTabbedGroup)
												&& ((PduiTabbedGroup) myActiveControl)
														.getSelectedTab() < ((PduiTabbedGroup) myActiveControl)
														.getTabCount() - 1);
						myActionTabForward
								.setEnabled(!isConnected() &&
										(myActiveControl != null)
										&& (myActiveControl instanceof PduiTabbedGroup)
												&& ((PduiTabbedGroup) myActiveControl)
														.getSelectedTab() > 0);
						
						// Nur fuer Eingabefelder, die noch keine Auswahlfelder sind
						myActionTurnToCombo
								.setEnabled(!isConnected() &&
										(myActiveControl != null)
												&& (myActiveControl instanceof PduiEditText)
										&& !(myActiveControl instanceof PduiMatchedEdit));
						myActionTurnToEdit.setEnabled(!isConnected() &&
								(myActiveControl != null)
										&& (myActiveControl instanceof PduiMatchedEdit));
						myActionUndo.setEnabled(
						!myUndoStack.isEmpty());
						if (!myUndoStack.isEmpty()) {
							// The Undo label names the newest packet, for example "Rückgängig
							// (Objekt verschoben)".
							String text = "R\u00fcckg\u00e4ngig ("
									+ myUndoStack.get(myUndoStack.size() - 1)
											.getDescription() + ")";
							myActionUndo.putValue(Action.NAME, text);
						} else {
							myActionUndo.putValue(Action.NAME, "R\u00fcckg\u00e4ngig");
						}
					}
				}.goLater();

				try {
					sleep(500);
				} catch (InterruptedException e) {
				}

			}
		}
	}

	public static void main(String[] args) {
		// Command-line entry point. Options select a config file, a form or a folder of forms, and
		// batch jobs: printing strings, writing LaTeX, checking IDs, saving, writing properties or
		// importing. Each form is handled on the Swing thread while this thread waits for its
		// window to close.
		try {
			String fileToOpen = null;
			final PduiParameterParser pp = new PduiParameterParser(args);
			String configFile = pp.getValue("-cfg");
			// Without -cfg, zenderen.ini in the working directory is used when it exists.
			if (configFile == null && new File("zenderen.ini").exists()) {
				configFile = "zenderen.ini";
			}
			final Gui gui;
			if (configFile != null) {
				gui = new Gui(configFile);
			} else {
				gui = new Gui();
			}
			final String importFileName = pp
					.getValue("-import");

			// -import takes precedence; -file is then ignored.
			if (importFileName == null) {
				fileToOpen = pp.getValue("-file");
			}

			// -printstrings must carry a non-zero number, for example "-printstrings 1"; a
			// non-numeric value throws NumberFormatException, which the outer catch handles.
			final boolean printStrings = pp.getValue("-printstrings") != null
					&& Integer.parseInt(pp.getValue("-printstrings")) != 0;
			final boolean writeLatex = pp.getValue("-writelatex") != null;
			final boolean checkIDs = pp.getValue("-checkids") != null;
			final boolean doSave = pp.getValue("-save") != null;
			final boolean doProperties = pp.getValue("-properties") != null;

			Gui.getOptions().helpModule = pp.getValue("-latextoken");
			// "-latextoken none" clears the help module.
			if ("none".equals(Gui.getOptions().helpModule)) {
				Gui.getOptions().helpModule = "";
			}

			// Batch jobs keep the Gui from showing windows, so newWorkspace skips the design view.
			if (printStrings || writeLatex || checkIDs || doSave
					|| doProperties) {
				gui.setAllowsShow(false);
			}

			UIManager.put("CheckBox.icon", new PduiCheckBox.CheckBoxIcon(
					Gui.getOptions().highlightedFocus));

			String[] fileList = null;
			final String baseDir;
			// A folder yields every .prf or .PRF file in it, each prefixed with the folder and
			// separator; otherwise the list holds the single name, which may be null for an empty
			// new form.
			if (fileToOpen != null && new File(fileToOpen).isDirectory()) {
				fileList = new File(fileToOpen).list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".prf") || name.endsWith(".PRF");
					}
				});
				baseDir = fileToOpen + File.separator;
				if (fileList.length > 0) {
					fileToOpen = baseDir + fileList[0];
				}
			} else {
				baseDir = "";
				fileList = new String[] { fileToOpen };
			}

			for (final String filename : fileList) {
				System.out.println("Aktuelle Datei: " + filename);
				new JGSwingCmd() {
					@Override
					public void run() {
						PduiLatexWriter.setActive(writeLatex);
						PduiBuilder builder = new PduiBuilder(
								filename == null ? filename : baseDir
										+ filename, gui);
						// An import saves to the derived .prf name and ends the process right
						// away.
						if (importFileName != null) {
							builder.importPerFile(importFileName, true);
							System.exit(0);
						} else if (printStrings || writeLatex || checkIDs
								|| doSave || doProperties) {
							if (printStrings) {
								builder.printStrings();
							}
							if (doProperties) {
								builder.createProperties(filename, false);
							}
							if (writeLatex) {
								new PduiLatexWriter().write(builder, pp
										.getValue("-writelatex"));
							}
							// Saves when asked, when the ID check repaired duplicates, or after
							// writing properties.
							if (doSave || (checkIDs && builder.checkForm(true))
									|| doProperties) {
								builder.saveAs(builder.mySaveFile);
							}
						} else {
							builder.showUnpacked();
						}

						// The closed window wakes the main thread waiting on baseDir, so forms are
						// processed one at a time.
						builder.getFrame().addWindowListener(
								new WindowAdapter() {
									@Override
									public void windowClosed(WindowEvent e) {
										synchronized (baseDir) {
											baseDir.notifyAll();
										}
									}
								});
						// Batch runs dispose the frame at once; addNotify makes it displayable
						// first, so the windowClosed callback still fires.
						if (printStrings || writeLatex || checkIDs || doSave
								|| doProperties) {
							// windowClosed kommt nur fuer ein darstellbares Fenster
							builder.getFrame().addNotify();
							builder.getFrame().dispose();
						}
					}
				}.goLater();
				// Waits until the current form's window closes before the next file is started.
				try {
					synchronized (baseDir) {
						baseDir.wait();
					}
				} catch (InterruptedException e) {
				}
			}

			// Afterwards the process stays alive while any frame is open, checking every 100 ms,
			// and then exits.
			while (PduiFrame.getOpenFrameCount() > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			System.exit(0);
		} catch (Exception ex) {
			GarviNia.handleException(ex);
		}
	}
}
