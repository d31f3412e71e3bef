package midevia;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGTextstyleProperties;
import zenderen.PduiFrame;
import zenderen.controls.swingextensions.ToolBarLayout;
import zenderen.decorations.PduiSaveFileChooser;

public class PduiRGBuilder  implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {

private static final Preferences prefs = Preferences.userRoot().node("/valdato/PduiRGBuilder");
private static PduiSaveFileChooser theSaveFileChooser = null;
private static final String LAST_WINDOW_BOUNDS = "LastWindowBounds";
private static final String LAST_OPENED_DESIGN_FILE = "LastOpenedDesignFile";
private static final String LAST_OPENED_MERGE_FILE = "LastOpenedMergeFile";
private static final String LAST_ANTI_ALIASING = "LastAntiAliasing";
private static final String LAST_PDF_FILE = "LastPdfFile";
private static final String LAST_PROPRT_FILE = "LastProprtFile";
private static final String LAST_TIFF_FILE = "LastTiffFile";
private static final String LAST_XLSX_FILE = "LastXlsxFile";
private static final String LAST_PAGE_SETTINGS_PRINTER = "LastPageSettingsPrinter";
private static final String LAST_ZOOM_PERCENTAGE = "LastZoomPercentage";
private static final int PAGE_SCROLL_DELAY = 3;
private JFrame myFrame = null; // the main frame of tool
private String myFileToEdit = null;
private Dimension minimumWindowSize = new Dimension(800, 600);  // smallest possible window size if resizing
    private JMenuBar myMenuBar;
    private double myZoomPercentage = 1.0; // zoom zoomable parts where 1.0 means 100 %
    private boolean myIsZoomToFitWindow = false; // keep zoomed scale if false in after resize
// managers for necessary calculation
private PduiRGFontChooser         myFontChooser;                // is actual font
private PduiRGPointsizeChooser    myPointsizeChooser;           // is actual font size
private PduiRGTextstyleProperties myTextstyleProperties;        // is content expansion axis
private PduiRGJustificationProperties myJustificationProperties; // is actual dhorizontal and vertical OPPOSITE expansion layout
private PduiRGColorChooser myTextColorChooser;
private PduiRGColorChooser myBackgroundColorChooser;


// grafic output for printing
    private int myPixPerInch;         // resolution
    private Graphics myGraphics2D;    // font alignment analysed by awt graphics

// position, shift, scrolling control
    private int myDrawingObject;
    private PduiRGDrawingArea myDrawingArea;
    private JScrollPane myScrollPane;
    private JPanel myRulerH;
    private JPanel myRulerV;
// please take note: ScrollBars only work in ZOOM modes if content excelds; in window mode come to 0 100
    private int myHScrollBarValue;    // scrollbar control if to be invoked by key s stepwise
    private int myVScrollBarValue;    // as myScrollHValue
    private int lastSBValue;          // for scrollBarRes (reduce of unnecessary scrolling)
    private int scrollBarRes = 0;     // 0: Y, 1: H, 2: W

    private JPanel myIconPane;
// other variables
    private PduiRGFileDataImport myDataImport;
    int myLastCursorX,myLastCursorY;
    boolean myIsVisibleCursor;
    private PduiRGDocument myReportPages; // from PduiRG
    private int myReportDocumentID;
    private boolean myIsDesign;           // Bearbeiten oder Einsetzen
    private String myDocumentName;        // nur für Teil
    private String myWorkingFile;
    private static String myLastMergeFile = "";
    private PduiRGEditPopup myEditPopup;
    private boolean myIsOpenObject;
    private int myLastProgressValue = 0;
    private int myProgressMaximum = 100;
    private int myActualID;           // similar to cursor
    private PduiRGArea myActualArea;
    private PduiRGMarkedAreaList myMarkedAreas;
    private boolean myIsShowAddresses;
    private int myEditMode; // actual editingmode, logical pages 0 ... positiv; design > 0, editing indicator, Designer < 0
    private double myMoveX;
    private double myMoveY;
    private double myStartX;
    private double myStartY;
 private ArrayList<Component> myDesignComponents;

  private PduiRGBuilderIcons myBuilderIcons;
  private PduiRGLabelIntegerTextField myPageNumberField;
    private PduiRGLabelTextField myReportIDField;
  private PduiRGLabelTextField myPageTypeField;
  private JTextField mySnapXField;
  private JTextField mySnapYField;
  private JPanel myRasterPane;
  public boolean myIsAntiAliasing;
  private boolean myIsVisible;
  private double mySnapToX,mySnapToY;
  private boolean myIsProprt;
  private JPanel myStatusBar;
  private JTextField myStatusField;
  private JTextField myMemoryField;//Status Info
  private JProgressBar myProgressBar;   // just for deblock
  public long myFileSize;          // len of file
  private ToolBarLayout tbl;
  private JCheckBox myRasterActivatedField;
  private boolean myIsPreview;
  private boolean myIsWaitCursor;
  private int myInsetW,myInsetH;  // for Windows, Linux etc.

  private PduiRGDataInterface myLastMergeData = null;
  private PduiRGBorderProps myBorderProps;
  private DistanceProps myDistanceProps;
    private ButtonGroup myToolItems;
    private ProgressMonitor myProgressDialog;    // progress message window
    private PrintService myDefaultPrinter;
    private boolean disposeAfterJobs = false;
    private JButton mySendAutoMailButton;
    private LinkedList<Runnable> myJobQueue = new LinkedList<>();
    private Thread myQueueRunner;

    // simple control to understand if table is currently drawing
    private boolean tableWasDrawn = false;

    // globale Variablen
    private KeyEvent keyPressedEvent;
    private String directWrite = "text";
    private PduiFrame myParentFrame;
    private boolean myIsAlreadyPrinted = false;


}
