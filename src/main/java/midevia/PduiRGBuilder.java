/*
 * Builds the Swing window of a report layout editor and document viewer, and handles its menus,
 * toolbar, mouse and keys in this one class. Layout and merged pages live in a PduiRGDocument.
 * Selected areas are edited through a PduiRGMarkedAreaList. Screen coordinates pass through
 * transformToScreen, inputToInch and inchToInput, which convert between pixels and points from the
 * screen resolution, the zoom and a constant inset. Most slow work, such as saving, queued PDF and
 * TIFF output, printing and auto-mails, goes to one background thread through addJob and runs in
 * submission order; cleanup waits for that queue to drain before tearing down or exiting. Window
 * bounds, zoom, last files and the default printer persist in user preferences, and static helpers
 * split combined .rgp files into layout and merge data for batch PDF conversion.
 */
package midevia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.google.zxing.WriterException;
import fax.FaxService;
import fax.FaxServiceFactory;
import garvinia.GarviNia;
import garvinia.HTMLTransferable;
import mail.Mailer;
import mail.MailerFactory;
import mail.SMTPMailer;
import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGMatchcodeTable;
import midevia.area.PduiRGPage;
import midevia.area.PduiRGProprt;
import midevia.area.PduiRGText;
import midevia.area.PduiRGTextstyleProperties;
import midevia.area.table.PduiRGTable;
import midevia.excel.PduiXLSXGen;
import midevia.excel.objects.ExcelCell;
import midevia.excel.objects.ExcelImage;
import midevia.excel.objects.ExcelRow;
import midevia.excel.objects.SheetData;
import midevia.mail.MailResult;
import midevia.pdf.PduiRGGraphics;
import org.w3c.dom.Document;
import pduiprint.PrintUtilities;
import welletro.Connection;
import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.components.FlashingButton;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.swingextensions.ToolBarLayout;
import zenderen.decorations.PduiSaveFileChooser;
import zenderen.misc.Messages;
import zenderen.misc.PduiParameterParser;

/**
 * Hauptklasse des Dokumentbauers.
 */
public class PduiRGBuilder  implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {

/**
 * Per-user preferences node holding the LAST_* keys below; loadConfig reads it in the constructor,
 * and saveConfig writes and flushes it when the window closes or exit runs.
 */
private static final Preferences prefs = Preferences.userRoot().node("/valdato/PduiRGBuilder");
/**
 * Created lazily by getSaveFileChooser, so one static chooser and the filters added to it live for
 * the whole JVM.
 */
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
/**
 * Number of wheel events in a row that must leave the vertical scrollbar unmoved before the wheel
 * listener turns the page; with 3, the fourth notch against a page edge switches pages.
 */
private static final int PAGE_SCROLL_DELAY = 3;
private JFrame myFrame = null; // the main frame of tool
private String myFileToEdit = null;
private Dimension minimumWindowSize = new Dimension(800, 600);  // smallest possible window size if resizing
    private JMenuBar myMenuBar;
    /**
     * loadConfig replaces this default with the saved zoom before the View menu decides which
     * radio item starts selected.
     */
    private double myZoomPercentage = 1.0; // zoom zoomable parts where 1.0 means 100 %
    /**
     * When true, componentResized recomputes the zoom through setIsFitToWindow on every resize;
     * setZoom clears it again.
     */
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
    /**
     * Fetched only when the builder is visible, so it can stay null; the document is then created
     * with a PduiRGGraphics wrapping null.
     */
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
    /**
     * Vertical scrollbar value seen at the previous wheel event; an unchanged value means the view
     * did not move, as at the top or bottom of a page.
     */
    private int lastSBValue;          // for scrollBarRes (reduce of unnecessary scrolling)
    /**
     * Counts consecutive wheel events whose scrollbar value did not change; the wheel listener
     * turns the page when it equals PAGE_SCROLL_DELAY and restarts it at 0 when the view moves.
     */
    private int scrollBarRes = 0;     // 0: Y, 1: H, 2: W

    private JPanel myIconPane;
// other variables
    private PduiRGFileDataImport myDataImport;
    /**
     * Last pointer position in drawing-area pixels, drawn as the red mark on the rulers; -1
     * suppresses the mark.
     */
    int myLastCursorX,myLastCursorY;
    boolean myIsVisibleCursor;
    private PduiRGDocument myReportPages; // from PduiRG
    /**
     * Index of the merged document receiving data in mergeData; it starts at -1 so the first
     * document marker makes it 0.
     */
    private int myReportDocumentID;
    /**
     * Also decides whether mouse presses edit the layout and whether keys edit text or scroll the
     * view.
     */
    private boolean myIsDesign;           // Bearbeiten oder Einsetzen
    private String myDocumentName;        // nur für Teil
    private String myWorkingFile;
    /**
     * Static, so every builder in the JVM shares it; loadConfig overwrites it from preferences and
     * saveLastMergeData updates it.
     */
    private static String myLastMergeFile = "";
    private PduiRGEditPopup myEditPopup;
    private boolean myIsOpenObject;
    /**
     * Value last pushed to the progress bar; setProgressBar compares new values against it to skip
     * small steps.
     */
    private int myLastProgressValue = 0;
    /**
     * setProgressBar uses one twentieth of this as its minimum step, so setProgressMaximum changes
     * the step too.
     */
    private int myProgressMaximum = 100;
    /**
     * ID handed to the next area created with a tool; it only advances when mouseReleased keeps
     * the new area.
     */
    private int myActualID;           // similar to cursor
    /**
     * Area being created by the current drag, or null; mouseReleased either keeps it or removes it
     * from its parent.
     */
    private PduiRGArea myActualArea;
    private PduiRGMarkedAreaList myMarkedAreas;
    /**
     * Toggled by the View menu; while false, F2 cannot switch direct typing to address fields.
     */
    private boolean myIsShowAddresses;
    /**
     * getEditMode derives it from the cursor shape: 1 move, 2 to 9 resize by edge or corner, 10
     * and 11 table split lines, 0 nothing.
     */
    private int myEditMode; // actual editingmode, logical pages 0 ... positiv; design > 0, editing indicator, Designer < 0
    /**
     * Pointer position in points at the previous drag step, the reference for the next move or
     * size delta; mouseDragged subtracts any snap shift from it.
     */
    private double myMoveX;
    private double myMoveY;
    /**
     * Pointer position in points at the last press; paste inserts here and cell moves measure from
     * it.
     */
    private double myStartX;
    private double myStartY;
 /**
  * Controls that only make sense while editing a layout; loadDesignAndMerge disables each entry
  * when it switches to merged output.
  */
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
  /**
   * Grid steps in centimetres once snapChanged has run; 0 turns off snapping and the grid dots.
   */
  private double mySnapToX,mySnapToY;
  /**
   * Set once a print file is loaded by loadProprt; setPageFormat then rebuilds the print pages for
   * the new format.
   */
  private boolean myIsProprt;
  private JPanel myStatusBar;
  private JTextField myStatusField;
  private JTextField myMemoryField;//Status Info
  private JProgressBar myProgressBar;   // just for deblock
  /**
   * Length of the current merge source, used as the denominator for the merge progress.
   */
  public long myFileSize;          // len of file
  private ToolBarLayout tbl;
  private JCheckBox myRasterActivatedField;
  private boolean myIsPreview;
  /**
   * Read by setApropriateCursor, where it takes precedence over every other cursor choice.
   */
  private boolean myIsWaitCursor;
  /**
   * Pixel margin between the drawing area's edge and the page; both are set to 10 in the
   * constructor and enter every coordinate conversion.
   */
  private int myInsetW,myInsetH;  // for Windows, Linux etc.

  /**
   * Merge source used last, kept so saveLastMergeData can reset it and write it out again.
   */
  private PduiRGDataInterface myLastMergeData = null;
  private PduiRGBorderProps myBorderProps;
  private DistanceProps myDistanceProps;
    private ButtonGroup myToolItems;
    private ProgressMonitor myProgressDialog;    // progress message window
    private PrintService myDefaultPrinter;
    /**
     * Set by cleanup; when the queue runner has emptied the queue it calls cleanup again on its
     * own thread to finish the teardown.
     */
    private boolean disposeAfterJobs = false;
    private JButton mySendAutoMailButton;
    /**
     * Jobs waiting for the queue runner, taken from the front so they run in the order addJob
     * received them.
     */
    private LinkedList<Runnable> myJobQueue = new LinkedList<>();
    /**
     * Thread draining myJobQueue, or null when idle; addJob runs a job inline when called from
     * this thread.
     */
    private Thread myQueueRunner;

    // simple control to understand if table is currently drawing
    private boolean tableWasDrawn = false;

    // globale Variablen
    private KeyEvent keyPressedEvent;
    /**
     * Target of typed characters in design mode, "text" or "address"; keyTyped picks
     * setSelectedAreasAddress or setSelectedAreasText from it and F2 toggles it.
     */
    private String directWrite = "text";
    private PduiFrame myParentFrame;
    /**
     * Set after a completed print; with the doublePrintWarning option the next print asks for
     * confirmation first.
     */
    private boolean myIsAlreadyPrinted = false;

	/**
	 * Absolute-layout panel with horizontal and vertical distance fields in centimetres and an
	 * apply button; the builder reads the values on the changeDistance command and converts them
	 * to points.
	 */
	private class DistanceProps extends JComponent {
		private JTextField hField;
		private JTextField vField;
		private JLabel label;
		private JLabel hLabel;
		private JLabel vLabel;
		private JLabel mmLabel;
		private JButton applyBtn;

		private double hDistance;
		private double vDistance;

		public DistanceProps( ActionListener applyListener, String actionCommand ) {

			// No layout manager: every child is placed with setBounds inside the 65 by 100 pixel
			// preferred size set at the end.
			setLayout(null);
			Font font = new Font("Arial", Font.PLAIN, 11);

			label = new JLabel(Messages.getString("PduiRgBuilder.dialog.border_spacing"),JLabel.CENTER);label.setBounds(0,0,65,20);
			label.setFont(new Font("Arial",Font.PLAIN, 10));
			add(label);

			hLabel = new JLabel("H:");
			hLabel.setFont(font);
			hLabel.setBounds(0,20,15,20);
			add(hLabel);

			vLabel = new JLabel("V:");
			vLabel.setFont(font);
			vLabel.setBounds(0,40,15,20);
			add(vLabel);

			hField = new JTextField();
			hField.setBounds(15,20,50,20);
			hField.setFont(font);
			add(hField);

			vField = new JTextField();
			vField.setBounds(15,40,50,20);
			vField.setFont(font);
			add(vField);

			// One listener serves both fields; it tells them apart by comparing the event source
			// with hField.
			FocusListener fl = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					JTextField tf = (JTextField) e.getSource();
					tf.selectAll();
				}

				public void focusLost(FocusEvent e) {
					JTextField tf = (JTextField) e.getSource();
					boolean isHorizontal = tf == hField;
					double old = isHorizontal ? hDistance : vDistance;
					// Accepts a comma as decimal separator, so "1,5" parses as 1.5.
					String s = tf.getText().replace(',', '.');
					double f = 0d;
					try {
						f = Double.parseDouble(s);
						// NumberFormatException extends IllegalArgumentException, so both
						// unparsable text and negative values fall back to the previous distance,
						// and the setter then rewrites the field with it.
						if(f < 0 ) throw new IllegalArgumentException();
					} catch (IllegalArgumentException ex) {
						f = old;
					}
					if( isHorizontal )
						setHorizontalDistance( f );
					else
						setVerticalDistance( f );
				}
			};
			hField.addFocusListener( fl );
			vField.addFocusListener( fl );

			mmLabel = new JLabel("(in cm)",JLabel.RIGHT);mmLabel.setBounds(0,60,65,15);
			mmLabel.setFont(font);
			add(mmLabel);

			applyBtn = new JButton(Messages.getString("PduiRgBuilder.dialog.apply"));
			applyBtn.setBounds(0,80,65,20);
			applyBtn.setFont(font);
			applyBtn.setMargin( new Insets( 0, 0, 0, 0 ) );
			applyBtn.setActionCommand( actionCommand );
			applyBtn.addActionListener( applyListener );
			add(applyBtn);

			setPreferredSize( new Dimension( 65, 100 ) );
			// Starting both distances at 0.0 fills the fields before the first selection.
			setHorizontalDistance( 0d );
			setVerticalDistance( 0d );
		}
		public void setHorizontalDistance( double distance ) {
			hDistance = distance;
			hField.setText( Double.toString( hDistance ) );
		}
		public void setVerticalDistance( double distance ) {
			vDistance = distance;
			vField.setText( Double.toString( vDistance ) );
		}

		public double getHorizontalDistance() {
			return hDistance;
		}
		public double getVerticalDistance() {
			return vDistance;
		}
		/**
		 * Returns early when the state is unchanged, so repeated calls do not wipe the fields.
		 */
		public void setEnabled( boolean isEnabled ) {

			if( super.isEnabled() == isEnabled )
				return;
			
			super.setEnabled( isEnabled );
			label.setEnabled( isEnabled );
			hLabel.setEnabled( isEnabled );
			vLabel.setEnabled( isEnabled );
			hField.setEnabled( isEnabled );
			vField.setEnabled( isEnabled );
			mmLabel.setEnabled( isEnabled );
			applyBtn.setEnabled( isEnabled );
			// Every change of the enabled state clears both fields; updateToolBarsDistances
			// therefore enables first and sets the values afterwards.
			hField.setText( "" );
			vField.setText( "" );

		}
	}

  /**
   * isVisible controls showing the frame and fetching drawing graphics; isPreview leaves out the
   * layout editing tools and menus. In a headless environment no frame exists and every
   * frame-dependent block below is skipped.
   */
  public PduiRGBuilder(boolean isVisible, boolean isPreview) throws Exception
  {
    if (!GraphicsEnvironment.isHeadless())
    {
      // The frame subclass ties repainting and disposal to the builder: each repaint also redraws
      // the drawing area and, outside preview, refreshes the toolbars, while dispose hands over to
      // cleanup.
      myFrame = new JFrame(new String(Messages.getString("PduiRgBuilder.window.title"))) {

        @Override
        public void repaint()
        {
          super.repaint();
          try
          {
            if (myDrawingArea != null)
              myDrawingArea.paintNew();
            if (!myIsPreview)
              updateToolBars();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }

        @Override
        public void dispose()
        {
          super.dispose();
          // cleanup runs after the window is gone; it lets queued jobs finish before releasing
          // state or exiting.
          cleanup();
        }
      };
      myFrame.addComponentListener(this);
      myFrame.addWindowListener(this);
      myFrame.setMinimumSize(minimumWindowSize);
    }
    myIsPreview = isPreview;
    myIsVisible = isVisible;
    // Has to run before the menus are built, because it loads the zoom that selects the View
    // menu's radio item and the anti-aliasing flag.
    loadConfig();

    if (myFrame != null)
    {
      // Also saves the configuration when the user closes the window; the builder itself is
      // registered above as a window listener and runs exit on closing.
      myFrame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e)
        {
          try
          {
            saveConfig();
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      });
    }

    myInsetW = 10;
    myInsetH = 10;

    myIsWaitCursor = false;

    if (myFrame != null)
    {
      ImageIcon ii = PduiRGFunctions.getImageIcon("midevia.png");
      myFrame.setIconImage(ii.getImage());
    }

    myDesignComponents = new ArrayList<Component>(30);

    // Headless runs use 300 pixels per inch for all point-to-pixel conversions; otherwise the
    // screen resolution is used.
    myPixPerInch = GraphicsEnvironment.isHeadless() ? 300 : Toolkit.getDefaultToolkit().getScreenResolution();

    myDataImport = new PduiRGFileDataImport(myFrame);

    if (myFrame != null)
    {
      if (!myIsPreview)
      {
        // Iconpane
        myIconPane = new JPanel();
        myIconPane.setLayout(new XYLayout(100, 500));
        myIconPane.setBorder(BorderFactory.createEtchedBorder());
        myFrame.getContentPane().add(myIconPane, "West");

        // Icons on the iconpane (draw components), none selected
        myBuilderIcons = new PduiRGBuilderIcons(-1);
        myBuilderIcons.addActionListener(this);
        myBuilderIcons.setActionCommand("builderIconsSelected");
        myIconPane.add("9,10", myBuilderIcons.getPanel());
        myDesignComponents.add(myBuilderIcons);

        // Borderconfigstuff
        myBorderProps = new PduiRGBorderProps(true, this);
        myBorderProps.setActionCommand("changeBorder");
        myBorderProps.setEnabled(false);
        myIconPane.add(myBorderProps, "16,156");

        // Distanceproperties stuff
        myDistanceProps = new DistanceProps(this, "changeDistance");
        myDistanceProps.setEnabled(false);
        myIconPane.add(myDistanceProps, "16,326");
      }
    }

    // Drawingarea
    myDrawingArea = new PduiRGDrawingArea(this, Gui.getOptions().useOfflineImage || isPreview);
    myDrawingArea.addMouseListener(this);
    myDrawingArea.addKeyListener(this);
    myDrawingArea.addMouseMotionListener(this);
    // myReportPages is still null here, so getPaperWidth and getPaperHeight return 0 and the area
    // starts at 20 by 20 pixels; later loads and zoom changes resize it.
    myDrawingArea.setPreferredSize(new Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));
    myDrawingArea.setSize(new Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));

    //Create a scrollpane for the image.
    myScrollPane = new JScrollPane(myDrawingArea);
    myScrollPane.getVerticalScrollBar().setUnitIncrement(20);
    myScrollPane.getHorizontalScrollBar().setUnitIncrement(20);
    myScrollPane.setBorder(null);

    myScrollPane.getViewport().setScrollMode(2 /*JViewport.BACKINGSTORE_SCROLL_MODE*/);
    myScrollPane.setActionMap(null); // no key actions on the scroll pane

    // with page scrolling, the mouse wheel turns the page after a few notches at the top or bottom
    if (Gui.getOptions().scrollPages && !GarviNia.isMac())
      myScrollPane.addMouseWheelListener(new MouseWheelListener() {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
          // Installed only when the scrollPages option is on and the platform is not macOS; it
          // counts wheel events that do not move the view and turns the page after
          // PAGE_SCROLL_DELAY of them.
          JScrollBar vertical = myScrollPane.getVerticalScrollBar();
          PduiIntegerTextField integerTextField = myPageNumberField.getIntegerTextField();

          int
              currentValue = vertical.getValue(),
              activePageNum = myPageNumberField.getValue();
          double
              notches = e.getPreciseWheelRotation();
          int
              maxPageNum = integerTextField.maxValue();

          // Once more than PAGE_SCROLL_DELAY unmoved events have piled up on the first or last
          // page the listener returns without counting; on other pages the count restarts.
          if (lastSBValue == currentValue)
          {
            if (scrollBarRes > PAGE_SCROLL_DELAY)
            {
              if (activePageNum == 1 || activePageNum == maxPageNum)
                return;
              scrollBarRes = 0;
            }
          }
          else
          {
            // The view moved, so the count restarts; in design mode on page 1 with a maximum of
            // 101 pages the event ends here.
            scrollBarRes = 0;
            if (isInDesignMode() && maxPageNum == 101 && activePageNum == 1)
              return;
          }
          if (notches > 0)
          {
            // Turns the page only on the event where the count equals PAGE_SCROLL_DELAY. Example:
            // with the view resting at the bottom, events one to three raise the count to 3 and
            // the fourth calls up().
            if (scrollBarRes == PAGE_SCROLL_DELAY && activePageNum < maxPageNum)
            {
              if (activePageNum == maxPageNum && vertical.getValue() == vertical.getMinimum())
              {
                notches = 0;
                return;
              }
              // go to the next page and show its top
              myPageNumberField.up();
              final JScrollBar v = vertical;
              // Deferred with invokeLater so it runs after the page switch has been handled,
              // showing the new page from its top.
              SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                  v.setValue(v.getMinimum());
                }
              });
            }
          }
          else if (notches < 0)
          {
            if (scrollBarRes == PAGE_SCROLL_DELAY && activePageNum > 1)
            {
              if (activePageNum == maxPageNum && vertical.getValue() == vertical.getMaximum())
              {
                notches = 0;
                return;
              }
              // go to the previous page and show its bottom
              myPageNumberField.down();
              final JScrollBar v = vertical;
              SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                  v.setValue(v.getMaximum());
                }
              });
            }
          }
          // After a page change the count and last value stay as they were; the next event sees a
          // moved scrollbar and restarts the count.
          if (activePageNum != myPageNumberField.getValue())
            return;
          lastSBValue = currentValue;
          scrollBarRes++;
          notches = 0;
        }
      });

    // add a panel as contentpane with ruler and drawingarea
    final JPanel contPane = new JPanel(new BorderLayout(0, 0));
    if (!myIsPreview)
    {
      // Keeps the rulers in step with the scrolled page by storing each scrollbar's value and
      // repainting the matching ruler.
      AdjustmentListener adjListener = new AdjustmentListener() {
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
          if (e.getSource() == myScrollPane.getHorizontalScrollBar())
          {
            myHScrollBarValue = e.getValue();
            myRulerH.repaint();
          }
          else if (e.getSource() == myScrollPane.getVerticalScrollBar())
          {
            myVScrollBarValue = e.getValue();
            myRulerV.repaint();
          }
        }
      };
      myScrollPane.getHorizontalScrollBar().addAdjustmentListener(adjListener);
      myScrollPane.getVerticalScrollBar().addAdjustmentListener(adjListener);
      myRulerH = new JPanel() // draw horizontal ruler
      {
        @Override
        public void paint(Graphics g)
        {
          super.paint(g);
          drawRulerH(g);
        }
      };
      // Rulers are 41 pixels thick; drawRulerH and drawRulerV draw within the band from 10 to 40.
      myRulerH.setPreferredSize(new Dimension(0, 41));
      myRulerV = new JPanel() // draw vertical ruler
      {
        @Override
        public void paint(Graphics g)
        {
          super.paint(g);
          drawRulerV(g);
        }
      };
      myRulerV.setPreferredSize(new Dimension(41, 0));
      // draw empty panel in the upper left corner
      JPanel emptyPane = new JPanel(new BorderLayout(0, 0));
      // Corner square above the vertical ruler that labels the unit of both rulers.
      JPanel emptyPane2 = new JPanel() {
        @Override
        public void paint(Graphics g)
        {
          super.paint(g);
          g.drawRect(10, 10, getWidth(), getHeight());
          g.setColor(Color.white);
          g.fillRect(11, 11, getWidth(), getHeight());
          g.setColor(Color.black);
          g.setFont(new Font("Arial", Font.PLAIN, 10));
          g.drawString("cm", 20, 30);
        }
      };
      emptyPane2.setPreferredSize(new Dimension(41, 41));
      emptyPane.add(emptyPane2, BorderLayout.WEST);
      emptyPane.add(myRulerH, BorderLayout.CENTER);
      contPane.add(emptyPane, BorderLayout.NORTH);
      contPane.add(myRulerV, BorderLayout.WEST);
    }
    contPane.add(myScrollPane, BorderLayout.CENTER);
    if (myFrame != null)
      myFrame.getContentPane().add(contPane, BorderLayout.CENTER);
    myDrawingArea.setScrollPane(myScrollPane);

    // menubar
    myMenuBar = new JMenuBar();
    // Items passed true for isDesignComponent are collected in myDesignComponents so
    // loadDesignAndMerge can disable them later.
    JMenu menu = new JMenu(Messages.getString("PduiRgBuilder.menu.file"));
    myMenuBar.add(menu);
    if (!myIsPreview)
      addMenuItem(Messages.getString("PduiRgBuilder.menu.new"), "newDocument", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.open"), "loadFromFile", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.save"), "saveToFile", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.saveas"), "saveToFileAs", false, menu);
    menu.addSeparator();
    // Saving merge data is offered only in preview, where a merge fills myLastMergeData.
    if (isPreview)
      addMenuItem(Messages.getString("PduiRgBuilder.menu.save_data_as"), "saveLastMergeData", false, menu);
    if (!myIsPreview)
    {
      addMenuItem(Messages.getString("PduiRgBuilder.menu.document_properties"), "editProperties", true, menu);
      menu.addSeparator();
      addMenuItem(Messages.getString("PduiRgBuilder.menu.merge_with_file"), "mergeData", true, menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.load_proprt_file"), "openProprt", true, menu);
    }
    addMenuItem(Messages.getString("PduiRgBuilder.menu.create_pdf"), "createPDF", false, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.create_excel"), "createXLSX", false, menu);
    // Optional entries depend on the runtime: TIFF needs the JAI check, fax needs a fax service,
    // and the pass-to entry needs a configured program path.
    if (GarviNia.isJAIAvailable())
      addMenuItem(Messages.getString("PduiRgBuilder.menu.create_tiff"), "createTIFF", false, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.send_as_email"), "sendEmail", false, menu);
    if (FaxServiceFactory.getFaxService(false) != null)
      addMenuItem(Messages.getString("PduiRgBuilder.menu.send_as_fax"), "sendFax", false, menu);
    if ((Gui.getOptions().signotecPath != null) && (Gui.getOptions().signotecPath.length() > 0))
      addMenuItem(Messages.getString("PduiRgBuilder.menu.pass_to_signotec"), "signotec", false, menu);
    if (!myIsPreview)
      addMenuItem(Messages.getString("PduiRgBuilder.menu.designmode"), "switchToDesignMode", true, menu);
    menu.addSeparator();
    addMenuItem(Messages.getString("PduiRgBuilder.menu.select_default_printer"), "setStandardPrinter", false, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.page_properties"), "setPaperValues", false, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.print"), "printWithDialog", false, menu);
    menu.addSeparator();
    addMenuItem(Messages.getString("PduiRgBuilder.menu.exit"), "exit", false, menu);
    // Edit
    if (!myIsPreview)
    {
      menu = new JMenu(Messages.getString("PduiRgBuilder.menu.edit"));
      myMenuBar.add(menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.copy"), "copySelected", true, menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.paste"), "insertSelected", true, menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.cut"), "cutSelected", true, menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.delete"), "deleteSelected", true, menu);
      menu.addSeparator();
      addMenuItem(Messages.getString("PduiRgBuilder.menu.bring_to_front"), "bringToFront", true, menu);
      addMenuItem(Messages.getString("PduiRgBuilder.menu.send_to_back"), "sendToBack", true, menu);
      menu.addSeparator();
      addMenuItem(Messages.getString("PduiRgBuilder.menu.properties"), "editAreaProperties", true, menu);
    }
    // View
    menu = new JMenu(Messages.getString("PduiRgBuilder.menu.view"));
    myMenuBar.add(menu);
    ButtonGroup zoomRadios = new ButtonGroup();
    addRadioButtonMenuItem("50 %", "setZoom", false, myZoomPercentage == 0.5, menu, zoomRadios);
    addRadioButtonMenuItem("75 %", "setZoom", false, myZoomPercentage == 0.75, menu, zoomRadios);
    addRadioButtonMenuItem("100 %", "setZoom", false, myZoomPercentage == 1.0, menu, zoomRadios);
    addRadioButtonMenuItem("150 %", "setZoom", false, myZoomPercentage == 1.5, menu, zoomRadios);
    addRadioButtonMenuItem("200 %", "setZoom", false, myZoomPercentage == 2.0, menu, zoomRadios);
    // "Fit to window" starts selected when the loaded zoom is not a multiple of 0.25, such as 0.83
    // from an earlier fit; 0.5, 0.75, 1.0, 1.5 and 2.0 select their own item.
    addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.fit_to_window"), "setIsFitToWindow", false, myZoomPercentage % 0.25 != 0.0, menu, zoomRadios);
    if (!myIsPreview)
    {
      menu.addSeparator();
      addCheckBoxMenuItem(Messages.getString("PduiRgBuilder.menu.show_adresses"), "showAddresses", true, false, menu);
    }
    menu.addSeparator();
    addCheckBoxMenuItem(Messages.getString("PduiRgBuilder.menu.anti_aliasing"), "switchAliasing", false, myIsAntiAliasing, menu);
    // Drawingobjects on menu

    if (!myIsPreview)
    {
      menu = new JMenu(Messages.getString("PduiRgBuilder.menu.drawing_objects"));
      myToolItems = new ButtonGroup();
      // Every tool item carries the setDrawingObject command; setDrawingObject tells them apart by
      // their label text.
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.mark"), "setDrawingObject", true, true, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_container"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_text"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_image"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_rectangle"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_line"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_table"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_barcode"), "setDrawingObject", true, false, menu, myToolItems);
      addRadioButtonMenuItem(Messages.getString("PduiRgBuilder.menu.component_chart"), "setDrawingObject", true, false, menu, myToolItems);
      myMenuBar.add(menu);
    }

    // Help
    menu = new JMenu(Messages.getString("PduiRgBuilder.menu.help"));
    myMenuBar.add(menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.about"), "showAboutDlg", false, menu);

    if (myFrame != null)
      myFrame.setJMenuBar(myMenuBar);

    // toolbar
    if (myFrame != null)
    {
      JToolBar tb = new JToolBar();
      tb.setFloatable(false);
      tbl = new ToolBarLayout(25, 5, 2, tb, myFrame);
      tb.setLayout(tbl);
      tb.setBorder(BorderFactory.createEmptyBorder());

      JButton dn = null;
      if (!myIsPreview)
      {
        dn = new JButton(PduiRGFunctions.getImageIcon("documentnew.gif"));
        dn.setPreferredSize(new Dimension(21, 21));
        dn.setFocusPainted(false);
        dn.setToolTipText(Messages.getString("PduiRgBuilder.buttons.new_document"));
        dn.setActionCommand("newDocument");
        dn.addActionListener(this);
      }

      JButton dl = new JButton(PduiRGFunctions.getImageIcon("documentopen.gif"));
      dl.setPreferredSize(new Dimension(21, 21));
      dl.setFocusPainted(false);
      dl.setToolTipText(Messages.getString("PduiRgBuilder.buttons.open_document"));
      dl.setActionCommand("loadFromFile");
      dl.addActionListener(this);

      JButton ds = new JButton(PduiRGFunctions.getImageIcon("documentsave.gif"));
      ds.setPreferredSize(new Dimension(21, 21));
      ds.setFocusPainted(false);
      ds.setToolTipText(Messages.getString("PduiRgBuilder.buttons.save_document"));
      ds.setActionCommand("saveToFile");
      ds.addActionListener(this);

      JButton dp = new JButton(PduiRGFunctions.getImageIcon("documentprint.gif"));
      dp.setPreferredSize(new Dimension(21, 21));
      dp.setFocusPainted(false);
      dp.setToolTipText(Messages.getString("PduiRgBuilder.buttons.print_document"));
      // The print button either opens the print dialog or prints directly, depending on the
      // showPrintingButtonDialog option.
      dp.setActionCommand(Gui.getOptions().showPrintingButtonDialog ? "printWithDialog" : "print");
      dp.addActionListener(this);

      JButton ac = new JButton(PduiRGFunctions.getImageIcon("areacopy.gif"));
      ac.setPreferredSize(new Dimension(21, 21));
      ac.setFocusPainted(false);
      ac.setToolTipText(Messages.getString("PduiRgBuilder.buttons.copy"));
      ac.setActionCommand("copySelected");
      ac.addActionListener(this);

      JButton ap = null;
      JButton ax = null;
      JButton ad = null;
      if (!myIsPreview)
      {
        ap = new JButton(PduiRGFunctions.getImageIcon("areapaste.gif"));
        ap.setPreferredSize(new Dimension(21, 21));
        ap.setFocusPainted(false);
        ap.setToolTipText(Messages.getString("PduiRgBuilder.buttons.paste"));
        ap.setActionCommand("insertSelected");
        ap.addActionListener(this);

        ax = new JButton(PduiRGFunctions.getImageIcon("areacut.gif"));
        ax.setPreferredSize(new Dimension(21, 21));
        ax.setFocusPainted(false);
        ax.setToolTipText(Messages.getString("PduiRgBuilder.buttons.cut"));
        ax.setActionCommand("cutSelected");
        ax.addActionListener(this);

        ad = new JButton(PduiRGFunctions.getImageIcon("areadelete.gif"));
        ad.setPreferredSize(new Dimension(21, 21));
        ad.setFocusPainted(false);
        ad.setToolTipText(Messages.getString("PduiRgBuilder.buttons.delete"));
        ad.setActionCommand("deleteSelected");
        ad.addActionListener(this);
      }

      JButton srch = new JButton(PduiRGFunctions.getImageIcon("search.gif"));
      srch.setPreferredSize(new Dimension(21, 21));
      srch.setFocusPainted(false);
      srch.setToolTipText(Messages.getString("PduiRgBuilder.buttons.search"));
      srch.setActionCommand("searchFor");
      srch.addActionListener(this);

      // Starts disabled; the "Automail Status changed" command in actionPerformed enables it when
      // the document reports auto-mails.
      mySendAutoMailButton = new FlashingButton(PduiRGFunctions.getImageIcon("sendmail.gif"));
      mySendAutoMailButton.setPreferredSize(new Dimension(21, 21));
      mySendAutoMailButton.setFocusPainted(false);
      mySendAutoMailButton.setToolTipText(Messages.getString("PduiRgBuilder.buttons.send_auto_mails"));
      mySendAutoMailButton.setEnabled(false);
      mySendAutoMailButton.setActionCommand("sendAutoMails");
      mySendAutoMailButton.addActionListener(this);

      if (!myIsPreview)
      {
        myFontChooser = new PduiRGFontChooser("Arial", PduiRGGraphics.getFontNames());
        myPointsizeChooser = new PduiRGPointsizeChooser(12);
        myTextstyleProperties = new PduiRGTextstyleProperties(0, false);
        myJustificationProperties = new PduiRGJustificationProperties(0);
        myTextColorChooser = new PduiRGColorChooser(Color.black, null, PduiRGFunctions.getImageIcon("textcolor.gif"));
        myTextColorChooser.setIsBackgroundColor(true);
        myBackgroundColorChooser = new PduiRGColorChooser(Color.white, null, PduiRGFunctions.getImageIcon("backgroundcolor.gif"));
        myBackgroundColorChooser.setIsBackgroundColor(true);

        // One listener forwards every text attribute change to textAttributesChanged, which tells
        // the sources apart by action command.
        ActionListener al = new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
            textAttributesChanged(e);
          }
        };
        myFontChooser.setActionCommand("font");
        myFontChooser.setActionListener(al);
        myPointsizeChooser.setActionListener(al);
        myPointsizeChooser.setActionCommand("pointsize");
        myTextstyleProperties.setActionListener(al);
        myJustificationProperties.setActionListener(al);
        myTextColorChooser.addActionListener(al);
        myBackgroundColorChooser.addActionListener(al);
      }

      myPageNumberField = new PduiRGLabelIntegerTextField(Messages.getString("PduiRgBuilder.buttons.page"), 1);
      myPageNumberField.setActionCommand("setPageNumber");
      myPageNumberField.enableShowMax(true);

      myPageNumberField.setPreferredTextFieldSize(new Dimension(120, (int)myPageNumberField.getPreferredSize().getHeight()));
      myPageNumberField.setActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          setPageNumber();
        }
      });
      if (!myIsPreview)
      {
        myReportIDField = new PduiRGLabelTextField(Messages.getString("PduiRgBuilder.buttons.report_nr"));
        myReportIDField.setEditable(false);
        myReportIDField.setEnabled(false);
        myReportIDField.setPreferredTextFieldSize(new Dimension(20, myReportIDField.getPreferredSize().height));
        myPageTypeField = new PduiRGLabelTextField(Messages.getString("PduiRgBuilder.buttons.type"));
        myPageTypeField.setEditable(false);
        myPageTypeField.setEnabled(false);
        myPageTypeField.setPreferredTextFieldSize(new Dimension(100, myPageTypeField.getPreferredSize().height));
        myPageTypeField = new PduiRGLabelTextField(Messages.getString("PduiRgBuilder.buttons.type"));
        myPageTypeField.setEditable(false);
        myPageTypeField.setEnabled(false);
        myPageTypeField.setPreferredTextFieldSize(new Dimension(100, myPageTypeField.getPreferredSize().height));

        // grid settings, grouped in one panel
        mySnapToX = PduiRGFunctions.cmToPoint(0.2);
        // The 0.2 cm step is converted to points and back only to fill the fields; snapChanged
        // later replaces both steps with the field values in centimetres, or 0 while the checkbox
        // is off.
        mySnapToY = PduiRGFunctions.cmToPoint(0.2);
        myRasterActivatedField = new JCheckBox(Messages.getString("PduiRgBuilder.buttons.grid"), false);
        Double d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(mySnapToX), 3);
        mySnapXField = new JTextField(3);
        mySnapXField.setText(d.toString());
        mySnapXField.setActionCommand("snapChanged");
        mySnapXField.addActionListener(this);
        d = PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(mySnapToY), 3);
        mySnapYField = new JTextField(3);
        mySnapYField.setText(d.toString());
        mySnapYField.setActionCommand("snapChanged");
        mySnapYField.addActionListener(this);
        myRasterActivatedField.setPreferredSize(new Dimension(60, myRasterActivatedField.getPreferredSize().height));
        myRasterActivatedField.setActionCommand("snapChanged");
        myRasterActivatedField.addActionListener(this);
        JLabel xLabel = new JLabel("x");
        int space = 3;
        myRasterPane = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
        // Width is the sum of the four children plus four gaps of 3 pixels, so FlowLayout keeps
        // them on one line.
        myRasterPane.setPreferredSize(new Dimension(myRasterActivatedField.getPreferredSize().width + mySnapXField.getPreferredSize().width + xLabel.getPreferredSize().width + mySnapYField.getPreferredSize().width + 4 * space, mySnapXField.getPreferredSize().height));
        myRasterPane.add(myRasterActivatedField);
        myRasterPane.add(mySnapXField);
        myRasterPane.add(xLabel);
        myRasterPane.add(mySnapYField);
      }

      // components that belong to the design mode
      if (!myIsPreview)
        myDesignComponents.add(dn);
      myDesignComponents.add(dl);
      myDesignComponents.add(ds);
      myDesignComponents.add(ac);
      if (!myIsPreview)
      {
        myDesignComponents.add(ap);
        myDesignComponents.add(ax);
        myDesignComponents.add(ad);
      }
      if (!myIsPreview)
      {
        myDesignComponents.add(myFontChooser);
        myDesignComponents.add(myPointsizeChooser);
        myDesignComponents.add(myTextstyleProperties);
        myDesignComponents.add(myJustificationProperties);
        myDesignComponents.add(myRasterPane);
        myDesignComponents.add(mySnapXField);
        myDesignComponents.add(mySnapYField);
        myDesignComponents.add(myRasterActivatedField);
      }

      // add the buttons to the ToolBar
      if (!myIsPreview)
        tbl.add(dn);
      tbl.add(dl);
      tbl.add(ds);
      tbl.add(dp);
      tbl.add(mySendAutoMailButton);
      tbl.addSeparatorLine(20);
      tbl.add(ac);
      if (!myIsPreview)
      {
        tbl.add(ap);
        tbl.add(ax);
        tbl.add(ad);
      }
      tbl.addSeparatorLine(20);
      tbl.add(srch);
      tbl.addSeparatorLine(20);

      if (!myIsPreview)
      {
        tbl.add(myFontChooser);
        tbl.addSeparator();
        tbl.add(myPointsizeChooser);
        tbl.addSeparator();
        tbl.add(myTextstyleProperties);
        tbl.addSeparatorLine(20);
        tbl.add(myJustificationProperties);
        tbl.addSeparatorLine(20);
        tbl.add(myTextColorChooser.getPanel());
        tbl.add(myBackgroundColorChooser.getPanel());
        tbl.addSeparatorLine(20);
      }
      tbl.add(myPageNumberField);
      if (!myIsPreview)
      {
        tbl.addSeparator(10);
        tbl.add(myPageTypeField);
        tbl.addSeparator(10);
        tbl.add(myReportIDField);
        tbl.addSeparatorLine(20);
        tbl.add(myRasterPane);
      }

      myFrame.getContentPane().add(tb, BorderLayout.NORTH);

      myStatusBar = new JPanel();
      myStatusBar.setPreferredSize(new Dimension(1000, 21));
      myStatusField = new JTextField(" ");
      myStatusField.setEditable(false);
      myStatusField.setBackground(myFrame.getBackground());
      myStatusField.setForeground(Color.black);
      myMemoryField = new JTextField(" ");
      myMemoryField.setEditable(false);
      myMemoryField.setBackground(myFrame.getBackground());
      myMemoryField.setForeground(Color.black);
      myProgressBar = new JProgressBar(0, 100);
      Gui.getLookAndFeel().applyJProgressBar(myProgressBar);
      myProgressBar.setValue(0);

      myProgressBar.setBackground(myFrame.getBackground());
      // A GridLayout with one row ignores the column count, so the three components get three
      // equal cells.
      GridLayout sbl = new GridLayout(1, 2);
      myStatusBar.add(myStatusField);
      myStatusBar.add(myProgressBar);
      myStatusBar.add(myMemoryField);
      myStatusBar.setLayout(sbl);
      myFrame.getContentPane().add(myStatusBar, BorderLayout.SOUTH);
    }

    myIsOpenObject = false;
    myDrawingObject = -1; // no drawing object selected
    myActualID = 1;

    // Popup menu actions go to editArea; its checked exceptions are only printed here.
    myEditPopup = new PduiRGEditPopup(myDrawingArea, new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          editArea(e);
        }
        catch (IllegalArgumentException | WriterException | IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }, !isPreview);

    if (myFrame != null)
    {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      // Default size is 90 % of the screen at the origin; saved bounds replace it unless parsing
      // fails, or in one-monitor mode when they start right of the screen width.
      Rectangle dfltBounds = new Rectangle(0, 0, (int)(screenSize.getWidth() * 0.9), (int)(screenSize.getHeight() * 0.9));
      Rectangle bounds = dfltBounds;
      bounds = GarviNia.parseRectangle(prefs.get(LAST_WINDOW_BOUNDS, null));
      if (bounds == null || (bounds.x > screenSize.width && Gui.getOptions().oneMonitorMode))
        bounds = dfltBounds; // no saved bounds, or beyond the first screen in one-monitor mode

      bounds = GarviNia.validateWindowBounds(bounds);

      bounds.y += 1;
      myFrame.setBounds(bounds);
      myFrame.setVisible(isVisible);
      myFrame.validate();
    }

    // only a visible builder draws with the drawing area's graphics
    if (isVisible)
      myGraphics2D = myDrawingArea.getGraphics();

    // myReportPages has to be initialized in both modes
    myReportPages = new PduiRGDocument(new PduiRGGraphics((Graphics2D)myGraphics2D), this);

    // Document events also reach actionPerformed through this listener.
    myReportPages.addActionListener(this);
    myLastCursorX = -1;
    myLastCursorY = -1;
    myIsVisibleCursor = false;
    myIsDesign = true;
    myActualArea = null;
    // Each getGraphics call yields its own graphics object, and transformToScreen puts both into
    // the inset and zoom scaled point space the marked-area list works in.
    myMarkedAreas = new PduiRGMarkedAreaList(
      transformToScreen(myDrawingArea.getGraphics()),
      transformToScreen(myDrawingArea.getPanelsGraphics()),
      myReportPages
    );
    myEditMode = 0; // no edit operation

    // Starts an empty document, sizes the drawing area for its page format and enters design mode;
    // setPageNumber then syncs the page field.
    newDocument();
    setPageNumber();
    myIsProprt = false;

    if (myFileToEdit != null)
    {
      loadFileByName(myFileToEdit);
      myFileToEdit = null;
    }

    // The grid checkbox starts unchecked, so this sets both snap steps to 0 and disables the grid
    // fields.
    snapChanged();
    if (myFrame != null)
    {
      myFrame.validate();
      myFrame.setVisible(isVisible);
    }
    // Focus on the drawing area lets its key listener work at once.
    myDrawingArea.requestFocusInWindow();
    GarviNia.fixMacMemoryLeak();
  }

  /**
   * Befüllt ein geladenes Layout mit den Daten der Tabelle.
   */
  public PduiRGBuilder (String title, PduiRGMatchcodeTable table) throws Exception
  {
    this (null, null, title, table);
  }

  public PduiRGBuilder (String reportFile, String mergeData, String title, PduiRGMatchcodeTable table) throws Exception {
    this (reportFile, mergeData, title, table, null);
  }

  /**
   * Opens a visible preview builder, optionally loads a layout, places the given table and title
   * in it, merges the given string data and leaves design mode.
   */
  public PduiRGBuilder (String reportFile, String mergeData, String title, PduiRGMatchcodeTable table, PduiFrame parentFrame) throws Exception
  {
    // Visible preview builder; the parent frame is only stored for getParentFrame.
    this (true, true);
    
    setParentFrame(parentFrame);

    if (myFrame != null) {
      myFrame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
      myFrame.setMinimumSize (minimumWindowSize);
    }

    if (reportFile != null && reportFile.trim ().length () > 0)
      loadFileByName (reportFile);

    // Wenn Report leer, ListReport übergeben
    PageFormat pf = myReportPages.getPageFormat ();
    // An empty first design page means no usable layout, so a landscape page whose imageable area
    // covers the whole paper is set up and the table is placed on it.
    if (myReportPages.getDesignPage (0).getNumberOfAllChildren () == 0) {

      pf.setOrientation (PageFormat.LANDSCAPE);
      Paper paper = pf.getPaper ();
      paper.setSize (595.4399999999999, 841.68);
      paper.setImageableArea (0, 0, paper.getWidth (), paper.getHeight ());
      pf.setPaper (paper);
      myReportPages.setPageFormat (pf, false);

      myDrawingArea.setPreferredSize (new java.awt.Dimension (2 * myInsetW + getPaperWidth (), 2 * myInsetH + getPaperHeight ()));
      myDrawingArea.setSize          (new java.awt.Dimension (2 * myInsetW + getPaperWidth (), 2 * myInsetH + getPaperHeight ()));

      // The table itself is added here, while the other branch inserts clones.
      myReportPages.getDesignPage (0).add (table);
    }
    else {
      // Auf table und title matchen
      for (int i = 0; i < myReportPages.getNumberOfDesignPages (); i++) {
        // Each design page gets a clone of the table in its "$(table)" area and the title in its
        // "$(title)" text area; pages without these addresses stay unchanged.
        PduiRGArea area = myReportPages.getDesignPage (i).getChildAreaByAddress ("$(table)"); //$NON-NLS-1$
        if (area != null)
            area.addChildArea ((PduiRGArea) table.clone ());
        area = myReportPages.getDesignPage (i).getChildAreaByAddress ("$(title)"); //$NON-NLS-1$
        if (area instanceof PduiRGText)
          ((PduiRGText)area).setText (title);
      }
    }

    myReportPages.setGraphics (new PduiRGGraphics ((Graphics2D) myDrawingArea.getGraphics ()));
    if (mergeData != null) {

      // String merge data is applied only with a display; headless runs skip it and build no data
      // or print pages.
      if (!GraphicsEnvironment.isHeadless ()) {
        PduiRGDataImport dataImport = new PduiRGStringDataImport (mergeData);
        mergeData (dataImport, true);
      }
    }
    else {
      myReportPages.createDataPages ();
      myReportPages.createPrintPages ();
    }
    // From here the builder shows merged output rather than the layout.
    myIsDesign = false;
    myReportPages.setDesign (false);
    myReportDocumentID = 0;
    setMaxPages (myReportPages.getPageCount ());
    repaint ();
  }

  /**
   * Creates a check box item wired to actionPerformed through its command; design-only items are
   * recorded so they can be disabled later.
   */
  private void addCheckBoxMenuItem (String caption, String actionCommand, boolean isDesignComponent, boolean isSelected,
      @SuppressWarnings("hiding") JMenu menuToAddTo)
  {
    JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem (caption, isSelected);
    cbmi.setActionCommand (actionCommand);
    cbmi.addActionListener (this);
    menuToAddTo.add (cbmi);
    if (isDesignComponent)
      myDesignComponents.add (cbmi);
  }

  /**
   * Same as addCheckBoxMenuItem, and also joins the item to buttonGroup so only one item of the
   * group stays selected.
   */
  private void addRadioButtonMenuItem (String caption,
                                       String actionCommand,
                                       boolean isDesignComponent,
                                       boolean isSelected,
                                       @SuppressWarnings("hiding") JMenu menuToAddTo,
                                       ButtonGroup buttonGroup)
  {
    JRadioButtonMenuItem rbmi = new JRadioButtonMenuItem (caption, isSelected);
    rbmi.setActionCommand (actionCommand);
    rbmi.addActionListener (this);
    buttonGroup.add (rbmi);
    menuToAddTo.add (rbmi);
    if (isDesignComponent)
      myDesignComponents.add (rbmi);
  }

  /**
   * Returns the item so callers can keep a reference to it.
   */
  private JMenuItem addMenuItem (String caption, String actionCommand, boolean isDesignComponent,
      @SuppressWarnings("hiding") JMenu menuToAddTo)
  {
    JMenuItem mi = new JMenuItem (caption);
    mi.setActionCommand (actionCommand);
    mi.addActionListener (this);
    menuToAddTo.add (mi);
    if (isDesignComponent)
      myDesignComponents.add (mi);
    return mi;
  }

  /**
   * Invisible builder; exitType goes to setDefaultCloseOperation, for example 0, which is
   * DO_NOTHING_ON_CLOSE, from openRgpFile and main.
   */
  public PduiRGBuilder (boolean isPreview, int exitType) throws Exception
  {
    this (false, isPreview);
    if (myFrame != null) {
      myFrame.setDefaultCloseOperation (exitType);
    }
  }

  public void loadDesignAndMerge (String designFile, PduiRGDataInterface dataInterface) throws Exception {
    loadDesignAndMerge (designFile, dataInterface, true);
  }

  /**
   * Switches into merged output: layout controls are disabled and snapping is cleared. The data is
   * first scanned for mail settings; for a mailed document the frame is not shown and
   * sendDocumentAsEmail merges and sends, otherwise the frame gets screen graphics and the data is
   * merged for display.
   */
  public void loadDesignAndMerge (String designFile, PduiRGDataInterface dataInterface,
      boolean isVisible) throws Exception {
    for (int i = 0; i < myDesignComponents.size (); i++)
      ((JComponent) myDesignComponents.get (i)).setEnabled (false);
    mySnapToX = 0.0;
    mySnapToY = 0.0;
    snapChanged (mySnapToX, mySnapToY);

    // Passes myIsVisible, not the isVisible argument; getEmailFromMerge rewinds the source
    // afterwards so the merge below reads it from the start.
    getEmailFromMerge (dataInterface, myIsVisible);

    if (!myReportPages.isSendAsEmail ()) {
      if (myFrame != null) {
        // Only reached when not mailing, so the frame is first made visible and then hidden again
        // when isVisible is false.
        myFrame.setVisible (!myReportPages.isSendAsEmail ());
        if (isVisible)
          myFrame.toFront ();
        else
          myFrame.setVisible (false);
      }
      // Screen graphics are transformed to point space before the document draws with them.
      myGraphics2D = myDrawingArea.getGraphics ();
      myReportPages.setGraphics (new PduiRGGraphics (transformToScreen (myGraphics2D)));
    }
    loadFileByName (designFile);

    if (myReportPages.isSendAsEmail ()) {
      sendDocumentAsEmail (dataInterface);
    }
    else {
      mergeData (dataInterface, true);
    }
    // Debug: Nur mit Option
    if (Gui.getOptions ().saveAllMergefiles != null) {
      // Each merge then writes a copy of its data named autosave- plus a millisecond timestamp and
      // .rgm into the configured directory.
      String directory = Gui.getOptions ().saveAllMergefiles;
      DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmssSSS"); //$NON-NLS-1$
      File file = new File (directory, "autosave-" + df.format (new Date ()) + ".rgm"); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println ("Saving Mergefile: " + file.getAbsolutePath ()); //$NON-NLS-1$
      saveLastMergeData (file.getAbsolutePath ());
    } // Ende Debug
  }

  /**
   * Lets the user pick a print file, remembers its path in preferences and loads it; load errors
   * are only printed.
   */
  public void loadProprt () {
    JFileChooser fc = new JFileChooser (myReportPages.getWorkingDirectory ());

    String proprtFilename = prefs.get (LAST_PROPRT_FILE, "Druckdatei"); //$NON-NLS-1$ //$NON-NLS-2$
    fc.setDialogTitle (Messages.getString("PduiRgBuilder.dialog.open_proprt_file")); //$NON-NLS-1$
    fc.setSelectedFile (new File (proprtFilename));

    if (fc.showSaveDialog (myFrame) == JFileChooser.APPROVE_OPTION) {
      proprtFilename = fc.getSelectedFile ().getAbsolutePath ();
      prefs.put (LAST_PROPRT_FILE, proprtFilename); //$NON-NLS-1$
      try {
        loadProprt (proprtFilename);
      } catch (Exception ex) {
        ex.printStackTrace ();
      }
    }
  }

  /**
   * Uses the default page format of the current printer service and sizes the drawing area, then
   * builds the print object and pages on a new thread; afterwards progress and status are cleared
   * and the window repainted on the Swing thread.
   */
  public void loadProprt (final String filename) throws Exception {
    myGraphics2D = myDrawingArea.getGraphics ();
    myReportPages.setGraphics (new PduiRGGraphics (transformToScreen (myGraphics2D)));
    myReportPages.setPageFormat (PrinterJob.getPrinterJob ().defaultPage (), true);
    sizeDrawingArea ();

    Thread t = new Thread (new Runnable () {
      public void run () {
        myReportPages.createProprtObject (filename);
        myIsProprt = true;
        myReportPages.createDataPages ();
        myReportPages.createPrintPages ();
        myIsDesign = false;
        myReportPages.setDesign (false);
        myReportDocumentID = 0;
        setMaxPages (myReportPages.getPageCount ());

        setProgressBar (0, "builder");
        showStatus ("");
        new JGSwingCmd () {
          @Override
          public void run () {
            PduiRGBuilder.this.repaint ();
          }
        }.goLater (true);
      }
    });
    t.start ();
  }

  /**
   * Example: 595 points wide at 96 dpi and zoom 1.0 gives 2 * 10 + 793 = 813 pixels. Without a
   * document or page format the area collapses to 0 by 0.
   */
  public void sizeDrawingArea () {
    int paperWidth, paperHeight;
    if (myReportPages != null && myReportPages.getPageFormat () != null) {
      paperWidth = 2 * myInsetW + (int) (((myPixPerInch * myReportPages.getPageFormat ().getWidth ()) / 72) * myZoomPercentage);
      paperHeight = 2 * myInsetH + (int) (((myPixPerInch * myReportPages.getPageFormat ().getHeight ()) / 72) * myZoomPercentage);
    }
    else {
      paperWidth = 0;
      paperHeight = 0;
    }
    myDrawingArea.setPreferredSize (new java.awt.Dimension (paperWidth, paperHeight));
    myDrawingArea.setSize (new java.awt.Dimension (paperWidth, paperHeight));
    myDrawingArea.revalidate ();
  }

  public boolean isInPreviewMode () {
    return myIsPreview;
  }

  public boolean isInDesignMode () {
    return myIsDesign;
  }

  public boolean isSendAsEmail () {
    if (myReportPages != null)
      return myReportPages.isSendAsEmail ();
    return false;
  }

  /**
   * Queued on the job thread: renders the merged document off screen into a PDF, sends it with the
   * document's SMTP settings and then calls exit, also when rendering fails.
   */
  public void sendDocumentAsEmail (final PduiRGDataInterface dataInterface) {
    addJob (new Runnable () {
          public void run () {
            float w = 0;
            float h = 0;
            if (myReportPages != null && myReportPages.getPageFormat () != null) {
              w = (float)myReportPages.getPageFormat ().getWidth ();
              h = (float)myReportPages.getPageFormat ().getHeight ();
            }
            // A relative name is placed in the temp directory from the options, keeping only its
            // last name component.
            File pdfFile = new File (myReportPages.getEmailPdfFilename ());
            if (!pdfFile.isAbsolute ())
              pdfFile = new File (Gui.getOptions ().tempdir + pdfFile.getName ());

            try {
              // An ARGB image the size of the page in points supplies graphics for layout while
              // merging, without any screen. With no page format w and h stay 0, the image
              // constructor throws and the catch below exits.
              BufferedImage img = new BufferedImage ((int) w, (int) h, BufferedImage.TYPE_INT_ARGB);
              myReportPages.setGraphics (new PduiRGGraphics (img.createGraphics ()));

              // false skips print page creation inside mergeData, so the pages are built once here
              // for the off-screen graphics.
              mergeData (dataInterface, false);
              myReportPages.createPrintPages ();

              myReportPages.drawPdf (pdfFile, w, h);
              myReportPages.getGraphics ().dispose ();
            } catch (Exception e) {
              e.printStackTrace ();
              exit ();
              return;
            }

            SMTPMailer mailer = new SMTPMailer (myReportPages.getEmailHost (), myReportPages.getEmailFrom ());
            mailer.setLogin (myReportPages.getEmailUser (), myReportPages.getEmailPassword ());

            // Tempfile, Löschen beim Beenden
            pdfFile.deleteOnExit ();

            MailResult result = mailer.sendMail (
                myReportPages.getEmailTo (),
                myReportPages.getEmailToCC (),
                myReportPages.getEmailToBCC (),
                myReportPages.getEmailSubject (),
                myReportPages.getEmailContent (),
                new Mailer.Attachment (pdfFile.getAbsolutePath ()));

            // Generiere eine Meldung im Fehlerfall
            if (result.getResultCode () != 0) {
              // The result object itself is concatenated into the message, followed by its message
              // text.
              JOptionPane.showMessageDialog (myFrame,
                  Messages.getString("PduiRgBuilder.dialog.mail_error_1") + result + "): " + result.getMessage (),  //$NON-NLS-1$ //$NON-NLS-2$
                  Messages.getString("PduiRgBuilder.dialog.mail_error_2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }

            exit ();
          }
        });
  }

  /**
   * Visible builder in design mode whose close action is exitType; main passes 0.
   */
  public PduiRGBuilder (int exitType) throws Exception
  {
    this (true, false);
    if (myFrame != null)
      myFrame.setDefaultCloseOperation (exitType);
  }

  private int getPaperWidth ()
  {
    return (int) getPaperWidthDouble ();
  }

  /**
   * Page width in screen pixels: points times pixels per inch over 72, times zoom. Example: 595
   * points at 96 dpi and zoom 1.5 give 793.3 * 1.5 = 1190 pixels; 0 without a page format.
   */
  private double getPaperWidthDouble ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return ((myPixPerInch * myReportPages.getPageFormat ().getWidth ()) / 72) * myZoomPercentage;
    else
      return 0;
  }

  private int getPaperHeight ()
  {
    return (int) getPaperHeightDouble ();
  }

  private double getPaperHeightDouble ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return ((myPixPerInch * myReportPages.getPageFormat ().getHeight ()) / 72) * myZoomPercentage;
    else
      return 0;
  }

  /**
   * Imageable area values are scaled like getPaperWidthDouble and truncated to whole pixels;
   * paintComponent outlines this area.
   */
  private int getPrintableX ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return (int) (((myPixPerInch * myReportPages.getPageFormat ().getImageableX ()) / 72) * myZoomPercentage);
    else
      return 0;
  }

  private int getPrintableY ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return (int) (((myPixPerInch * myReportPages.getPageFormat ().getImageableY ()) / 72) * myZoomPercentage);
    else
      return 0;
  }

  private int getPrintableWidth ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return (int) (((myPixPerInch * myReportPages.getPageFormat ().getImageableWidth ()) / 72) * myZoomPercentage);
    else
      return 0;
  }

  private int getPrintableHeight ()
  {
    if (myReportPages != null && myReportPages.getPageFormat () != null)
      return (int) (((myPixPerInch * myReportPages.getPageFormat ().getImageableHeight ()) / 72) * myZoomPercentage);
    else
      return 0;
  }

  /**
   * Paints in drawing-area coordinates: translating by the scrollbar value keeps each tick under
   * its page position. Numbers mark whole centimetres, with long ticks per cm, medium ones per
   * half cm and short ones per mm.
   */
  private void drawRulerH (Graphics g)
  {
    g.translate (-myHScrollBarValue, 0);
    g.setColor (Color.white);
    g.fillRect (-1, 10, getPaperWidth () + myInsetW + 1, 30);
    g.setColor (Color.black);
    g.drawRect (-1, 10, getPaperWidth () + myInsetW + 1, 30);

    Font f = new Font ("Arial", Font.PLAIN, 10); //$NON-NLS-1$
    int fh = f.getSize ();
    g.setFont (f);
    FontMetrics fm = g.getFontMetrics (f);

    Rectangle oldClipBounds = g.getClipBounds ();
    // The clip keeps number labels within the paper width.
    g.clipRect (myInsetW, 10, getPaperWidth (), 30);
    // Number of whole centimetres on the page: pixels back to inches times 2.54. Example: 793
    // pixels at 96 dpi and zoom 1 give 20.98, so labels 1 to 20 are drawn, each centred on its
    // tick.
    for (int i = 1; i <= (int) (getPaperWidth () / myZoomPercentage / myPixPerInch * 2.54); i++)
      g.drawString (Integer.toString (i),
          myInsetW + (int) (i * myZoomPercentage * myPixPerInch / 2.54 - fm.stringWidth (Integer.toString (i)) / 2.),
          10 + fh);
    g.setClip (oldClipBounds);

    // Tick i sits at i times zoom times pixels per inch over 2.54, plus the inset; half-centimetre
    // ticks halve that step and millimetre ticks use 25.4 per inch.
    for (int i = 0; i <= (int) (getPaperWidth () / myZoomPercentage / myPixPerInch * 2.54); i++)
      g.drawLine (myInsetW + (int) (i * myZoomPercentage * myPixPerInch / 2.54), 27, myInsetW + (int) (i * myZoomPercentage
          * myPixPerInch / 2.54), 40);

    for (int i = 1; i <= (int) (getPaperWidth () / myZoomPercentage / myPixPerInch * 2.54 * 2); i++) {
      g.drawLine (myInsetW + (int) (i * myZoomPercentage * myPixPerInch / 2.54 / 2), 30, myInsetW + (int) (i * myZoomPercentage
          * myPixPerInch / 2.54 / 2), 40);
    }

    for (int i = 1; i <= (int) (getPaperWidth () / myZoomPercentage / myPixPerInch * 25.4); i++) {
      g.drawLine (myInsetW + (int) (i * myZoomPercentage * myPixPerInch / 25.4), 35, myInsetW + (int) (i * myZoomPercentage
          * myPixPerInch / 25.4), 40);
    }

    // The red cursor mark is drawn in XOR mode, so drawing it twice at one position removes it
    // again.
    g.setXORMode (Color.white);
    g.setColor (Color.red);
    if (myLastCursorX >= 0)
      g.drawLine (myLastCursorX, 10, myLastCursorX, 40);
    g.setPaintMode ();
  }

  /**
   * Vertical counterpart of drawRulerH, translated by the vertical scrollbar value; labels are
   * centred at x 20 and shifted down by half the font size.
   */
  private void drawRulerV (Graphics g)
  {
    g.translate (0, -myVScrollBarValue);
    g.setColor (Color.white);
    g.fillRect (10, -1, 30, getPaperHeight () + myInsetH + 1);
    g.setColor (Color.black);
    g.drawRect (10, -1, 30, getPaperHeight () + myInsetH + 1);

    Rectangle oldClipBounds = g.getClipBounds ();
    g.clipRect (10, myInsetH, 30, getPaperHeight ());
    Font f = new Font ("Arial", Font.PLAIN, 10); //$NON-NLS-1$
    int fh = f.getSize ();
    g.setFont (f);
    FontMetrics fm = g.getFontMetrics (f);
    for (int i = 1; i <= (int) (getPaperHeight () / myZoomPercentage / myPixPerInch * 2.54); i++)
      g.drawString (Integer.toString (i), 20 - (int) (fm.stringWidth (Integer.toString (i)) / 2.), myInsetH + (int) (i * myZoomPercentage
          * myPixPerInch / 2.54 + fh / 2.));
    g.setClip (oldClipBounds);

    for (int i = 0; i <= (int) (getPaperHeight () / myZoomPercentage / myPixPerInch * 2.54); i++)
      g.drawLine (27, myInsetH + (int) (i * myZoomPercentage * myPixPerInch / 2.54), 40, myInsetH
          + (int) (i * myZoomPercentage * myPixPerInch / 2.54));

    for (int i = 1; i <= (int) (getPaperHeight () / myZoomPercentage / myPixPerInch * 2.54 * 2); i++) {
      g.drawLine (30, myInsetH + (int) (i * myZoomPercentage * myPixPerInch / 2.54 / 2), 40, myInsetH
          + (int) (i * myZoomPercentage * myPixPerInch / 2.54 / 2));
    }

    for (int i = 1; i <= (int) (getPaperHeight () / myZoomPercentage / myPixPerInch * 25.4); i++) {
      g.drawLine (35, myInsetH + (int) (i * myZoomPercentage * myPixPerInch / 25.4), 40, myInsetH
          + (int) (i * myZoomPercentage * myPixPerInch / 25.4));
    }

    g.setXORMode (Color.white);
    g.setColor (Color.red);
    if (myLastCursorY >= 0)
      g.drawLine (10, myLastCursorY, 40, myLastCursorY);
    g.setPaintMode ();
  }

  /**
   * Zeigt die aktuelle Position des Cursors in den Linealen an
   */
  public void showCursorPosition (Graphics g, int x, int y)
  {
    // Only records the position; the rulers draw the mark on their next paint. Preview builders
    // have no rulers, so nothing happens there.
    if (myIsVisibleCursor && !myIsPreview) {
      myLastCursorX = x;
      myLastCursorY = y;
      myRulerH.repaint ();
      myRulerV.repaint ();
      if (g != null)
        g.setPaintMode ();
    }
  }

  private void setCursorToWait (boolean enable)
  {
    myIsWaitCursor = enable;
  }

  private boolean isWaitCursor ()
  {
    return myIsWaitCursor;
  }

  /**
   * Liefert die statische Referenz auf den letzten loadMergeData-Filenamen, um diesen
   * übergeben zu können.
   */
  public static String getLastMergeFilename ()
  {
    return myLastMergeFile;
  }

  /**
   * Setzt die statische Referenz auf den letzten loadMergeData-Filenamen, um diesen
   * übergeben zu können.
   */
  public static void setLastMergeFilename (String lastMergeFilename)
  {
    myLastMergeFile = lastMergeFilename;
  }

   /**
    * Tracks whether the ruler cursor is shown
    */
   private void setActivateRulerCursor(boolean isActive) {
      // Flips myIsVisibleCursor only on a real change and only when the drawing area yields
      // graphics; otherwise the old state is kept.
      if (myIsVisibleCursor != isActive) {
         Graphics g = myDrawingArea.getGraphics();
         if (g != null) {
            g.setXORMode(Color.white);
            g.setColor(Color.red);
            g.setPaintMode();
            myIsVisibleCursor = isActive;
         }
      }
   }


   /**
    * Moves the origin to the page corner at the insets, then scales by pixels per inch times zoom
    * over 72 so one unit is one point. Changes the passed graphics in place and returns it; null
    * passes through.
    */
   private Graphics2D transformToScreen(Graphics pGraphics) {
      Graphics2D _g2dGraph = (Graphics2D) pGraphics;
      if (_g2dGraph != null) {
         _g2dGraph.translate((double) myInsetW, (double) myInsetH);
         _g2dGraph.scale((double) myPixPerInch * myZoomPercentage / 72.0, 
                         (double) myPixPerInch * myZoomPercentage / 72.0);
      }
      return _g2dGraph;
   }
   
   /**
    * transforms screen(input) to inch(points) values
    */
   private double inputToInch(int pPixel) {
      // Inverse of the screen transform: subtract the inset, divide by pixels per inch and zoom,
      // multiply by 72. Example: pixel 106 at 96 dpi, zoom 1 and inset 10 gives 72 points. The
      // horizontal inset serves both axes; both insets are 10.
      return ( (double) (pPixel - myInsetW) / (double)myPixPerInch /  myZoomPercentage * 72.0);
   }
   
   /**
    * transforms inch(points) values to screen(input)
    */
   private int inchToInput(double pInch) {
      // Adding 0.5 before truncation rounds to the nearest pixel. Example: 72 points at 96 dpi and
      // zoom 1 give 96 + 10 = 106.
      return (int) (pInch * (double) myPixPerInch * myZoomPercentage / 72.0 + 0.5) + myInsetW;
   }
   
   /**
    * Snaps value on gridpoint
    */
   private double inputSnapX(double pInpX) {
      // Rounds to the nearest multiple of the grid step in centimetres. Example: 1.07 cm with a
      // 0.2 step gives 5.35 + 0.5 = 5.85, truncated to 5, so 1.0 cm is converted back to points. A
      // step of 0 returns the value unchanged.
      if (mySnapToX > 0.0) {
         double cx = PduiRGFunctions.pointToCm(pInpX);
         int tmp = (int) (cx / mySnapToX + 0.5);
         return PduiRGFunctions.cmToPoint((double)tmp * mySnapToX);
      }
      else {
         return pInpX;
      }
   }

   /**
    * Snaps value on gridpoint
    */
   private double inputSnapY(double pInpY) {
      // Same rounding as inputSnapX, with the vertical step.
      if (mySnapToY > 0.0) {
         double cy = PduiRGFunctions.pointToCm(pInpY);
         int tmp = (int) (cy / mySnapToY + 0.5);
         return PduiRGFunctions.cmToPoint((double)tmp * mySnapToY);
      }
      else {
         return pInpY;
      }
   }
   

   /**
    * Repaints the window
    */
   public void repaint() {
      // Delegates to the frame, whose repaint also redraws the drawing area and toolbars; without
      // a frame nothing happens.
      if (myFrame != null) {
         myFrame.repaint();
      }
   }


    /**
     * Paint the window
     */
   protected void paintComponent(Graphics graphics) {
       // Draws shadow, white paper, the grey outline of the imageable area, grid dots and then the
       // document clipped to the paper; the ruler cursor is off while painting and switched on
       // again at the end.
       Graphics g = graphics;


      setActivateRulerCursor(false);
      // Without a page format there is nothing to draw.
      if (getPaperHeight() == 0) return;
      g.setColor(Color.black);
      g.fillRect(myInsetW + 5, myInsetH + 5, getPaperWidth(), getPaperHeight()); // -----shadow
      g.setColor(Color.white);                                         // -----paper
      g.fillRect(myInsetW, myInsetH, getPaperWidth(), getPaperHeight());
      g.setColor(Color.lightGray);                                     // -----drawable Layout
      g.drawRect(myInsetW + getPrintableX(), myInsetH + getPrintableY(),
                 getPrintableWidth(), getPrintableHeight());

      //draw snap labels
      if (mySnapToX > 0.0 && mySnapToY > 0.0) {
         // Grid dots sit at multiples of both snap steps inside the page, and both steps must be
         // above 0; counts come from the page size in points over one step in points, and the loop
         // bounds skip the edges.
         int maxx = (int) (inputToInch(getPaperWidth()) / PduiRGFunctions.cmToPoint(mySnapToX));
         int maxy = (int) (inputToInch(getPaperHeight()) / PduiRGFunctions.cmToPoint(mySnapToY));
         for (int i = 1; i < maxx; i++)
             for (int j = 1; j < maxy; j++) {
            g.setColor(Color.gray);
            int posX = inchToInput(i * PduiRGFunctions.cmToPoint(mySnapToX));
            int posY = inchToInput(j * PduiRGFunctions.cmToPoint(mySnapToY));
            g.fillRect(posX,posY,1,1);
         }
      }
      Shape oldClippingBounds = g.getClip();
      if (myReportPages != null) {
         g.setClip(myInsetW, myInsetH, getPaperWidth(), getPaperHeight());
         // The clip keeps areas that reach past the paper out of the margin; the previous clip is
         // restored afterwards.
         myReportPages.draw(new PduiRGGraphics(transformToScreen(g)));
      }              // -----report
      g.setClip(oldClippingBounds);
      setActivateRulerCursor(true);
   }


    /**
    * called when mouse BUTTON is unpressed
    * @param e MouseEvent
    */
   @Override
   public void mouseReleased(MouseEvent e) {
      // Ends a press and drag: completes a table drawn with the table tool, keeps or discards a
      // newly created area, and commits moves, resizes, cell moves and split lines in edit mode.
      int x = e.getX();
      int y = e.getY();

      Graphics g = myDrawingArea.getGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      // A table drag marks the new table under the release point and opens its properties dialog
      // at once.
      if (tableWasDrawn) {
          tableWasDrawn = false;
          myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y), false, false);
          
          defineTableProperties();
      }
      
      //stop drawing of paper bounds
      if (myActualArea != null) {
         myActualArea.setShowBoundsOnly(false);
      }
       
      ////In Create Mode - draw object with XOR method in its final bounds      
      if (myIsOpenObject && myActualArea != null) {
         //test if tool was clicked without drag and don't draw such small area
         if (myActualArea.isBigEnoughSize()) {
            // A dragged area large enough is kept: it loses its selection outline and the next
            // tool use gets a new ID.
            myIsOpenObject = false;
            myActualArea.setSelected(false); 
            myActualArea.draw(new PduiRGGraphics(g2d),false);  // remove conturs and show inner only
            myActualArea.drawDesignBounds(g2d);
            myActualID++;
            repaint();
         }
         else {
             //delete last created area in reportpages whose size is too small
             PduiRGArea p = myActualArea.getParent();
             // A click without drag leaves an area too small to keep; it is removed from its
             // parent and the ID does not advance.
             p.removeChild(myActualArea);
             repaint();         
         }
         myActualArea = null;
      }

      ////In Edit mode - stop dragging and draw areaByID
      if (myEditMode != 0) {               
          //if cell is moved, must move table cells with contents
          if (myDrawingArea.getCursor().getName().equals("cellmov")) {
              // getEditMode maps every custom cursor to 10 or 11, so the cell move cursor is
              // recognised by its name before the split check.
              myMarkedAreas.moveCell(g2d, inputToInch(x), inputToInch(y), myStartX, myStartY);
          }
          //split table lines
          else if (myEditMode == 10 || myEditMode == 11) {
              myMarkedAreas.startSplitLine(pg2d, inputToInch(x), inputToInch(y), myEditMode);
          }
         myMarkedAreas.setShowBoundsOnly(false);
         myMarkedAreas.stopSizeArea();
         repaint();
      }
   }


    /**
    * mouse button was pressed
    */
   @Override
   public void mousePressed(MouseEvent e) {
      // Only presses on the paper in design mode act. The edit mode comes from the cursor shape
      // that setApropriateCursor set while the mouse moved.
      int x = e.getX();
      int y = e.getY();

      Graphics g = myDrawingArea.getPanelsGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      myEditMode = getEditMode(x, y, g2d);

      /////Test press on report
      // 1. test position on reports
      if (x >= myInsetW && x <= myInsetW + getPaperWidth() && y >= myInsetH && y <= myInsetH + getPaperHeight() && myIsDesign) {
         if (e.getButton() == MouseEvent.BUTTON3) {
            // The right button drops any edit mode, so the press only marks, with the right-button
            // flag set.
            myEditMode = 0; // cancel edit mode on Button 3
         }

         // 2. if in edit mode, unless moving with CTRL held
         if (myEditMode != 0 &&
            (myEditMode != 1 || !e.isControlDown())) {
            // A Ctrl press on the move cursor falls through to marking, so Ctrl adds areas to the
            // selection instead of moving them.
            myMarkedAreas.setSizeArea(inputToInch(x), inputToInch(y));
         }

         // 3. multi select tool - mark area
         else
         if (myDrawingObject == -1) {
            myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y),
                    e.isControlDown(), (e.getButton() == MouseEvent.BUTTON3) ? true : false);
         }
         
         // mark cells tool
         else if (myDrawingObject == -2) {
            myMarkedAreas.markCell(pg2d, g2d, inputToInch(x), inputToInch(y),  
                    e.isControlDown(), (e.getButton() == MouseEvent.BUTTON3) ? true : false, e.isShiftDown());
         }
         ////Else Create Mode - Start Recreate New Object or Cell
         else {
            // The new area starts at the snapped press position with the next ID; if addChild
            // returns null no object is left open.
            myIsOpenObject = true;
            myActualArea = myReportPages.addChild(myActualID, inputSnapX(inputToInch(x)),
                                                  inputSnapY(inputToInch(y)),
                                                  true, myDrawingObject, myPixPerInch);
            if (myActualArea != null) {
               myActualArea.drawDesignBounds(g2d);
            } else {
               myIsOpenObject = false;
            }
         }
         // Both anchors hold unsnapped points; drags measure move and size deltas from myMoveX and
         // myMoveY, cell moves from myStartX and myStartY.
         myMoveX = inputToInch(x);
         myMoveY = inputToInch(y);
         myStartX = inputToInch(x);
         myStartY = inputToInch(y);
         setApropriateCursor(x, y);
         // Recomputed after the cursor update, so the mode matches the cursor for the new
         // selection.
         myEditMode = getEditMode(x, y, g2d);
         repaint();
      }
   }

   /**
    * Updates all toolBars
    */
   private void updateToolBars() {
      // Headless builders have no toolbars; myMarkedAreas is null until the constructor creates it
      // and after cleanup in preview.
      if (GraphicsEnvironment.isHeadless()) return;   
      
      if (myMarkedAreas != null) {
         updateToolBarsBorder();
         updateToolBarsText();
         updateToolBarsDistances();
      }
   }

   /**
    * Updates toolbars for text data
    */
   private void updateToolBarsText() {
      // Only selected text areas count; other area types do not affect the text toolbar.
      ArrayList<PduiRGText> textAreas = new ArrayList<PduiRGText>(10);
      for (int i = 0; i < myMarkedAreas.getMarkedAreas().size(); i++) {
         if (myMarkedAreas.getMarkedAreas().get(i) instanceof PduiRGText) {
            textAreas.add((PduiRGText)myMarkedAreas.getMarkedAreas().get(i));
         }
      }

      if (textAreas.size() > 0) {   
         boolean commonFontName = true;
         boolean commonFontSize = true;
         boolean commonBold = true;
         boolean commonItalic = true;
         boolean commonUnderlined = true;
         boolean commonBlockFormat = true;     
      
         //update font, pointsize, bold, italic, underline, align
         for (int i = 0; i < textAreas.size() - 1; i++) {
            // Comparing neighbours is enough: a property stays common only if every adjacent pair
            // agrees, which means all areas agree. With one text area the loop does not run and
            // all flags stay true.
            PduiRGText textArea1 = textAreas.get(i);
            PduiRGText textArea2 = textAreas.get(i + 1);
            //fontName
            if (!textArea1.getFontName().equals(textArea2.getFontName())) {
               commonFontName = false;
            }
            //fontSize
            if (textArea1.getPointSize() != textArea2.getPointSize()) {
               commonFontSize = false;
            }
            //bold
            if ((textArea1.getTextStyle() & 1) !=
                (textArea2.getTextStyle() & 1)) {
               commonBold = false;
            }
            //italic
            if ((textArea1.getTextStyle() & 2) !=
               (textArea2.getTextStyle() & 2)) {
               commonItalic = false;
            }
            //underlined
            if (textArea1.getIsUnderlined() != textArea2.getIsUnderlined()) {
               commonUnderlined = false;
            }
            //align
            if (textArea1.getBlockFormat() != textArea2.getBlockFormat()) {
               commonBlockFormat = false;
            }
         }

         //now set toolbar status
         PduiRGText ta = textAreas.get(0);
         // Mixed values show as empty font name, point size -1, no underline, cleared style bits
         // and block format 4.
         String fontName = (commonFontName ? ta.getFontName() : "");
         myFontChooser.setFontName(fontName);
      
         int fontSize = (commonFontSize ? ta.getPointSize() : -1);
         myPointsizeChooser.setPointSize(fontSize);
      
         myTextstyleProperties.setUnderlined((commonUnderlined ? ta.getIsUnderlined() : false));
      
         // Bit 1 of the text style is bold and bit 2 italic. Example: all areas with style 3 give
         // 1 | 2 = 3 for the toolbar.
         boolean isBold = (commonBold && (ta.getTextStyle() & 1) == 1);
         boolean isItalic = (commonItalic && (ta.getTextStyle() & 2) == 2);
         int boldAndItalicProperty = ((isBold ? 1 : 0)
                                      | (isItalic ? 2 : 0));
         myTextstyleProperties.setTextStyle(boldAndItalicProperty);
      
         myJustificationProperties.setBlockFormat((commonBlockFormat ? ta.getBlockFormat() : 4));
      }
   }

   /**
    * Updates toolbars for border data
    */
   private void updateToolBarsBorder() {
      // Sums each side's status over the selection: the sum equals n times STATUS_ON only when
      // every area has that side on, n times STATUS_OFF when every area has it off, and anything
      // else shows as undefined. Example: 3 areas all with a left border sum to 3 * STATUS_ON.
      ArrayList<PduiRGArea> areas = myMarkedAreas.getMarkedAreas();
      int n = areas.size();
      
      if (n > 0) {
         //enable toolbars
         myBorderProps.setEnabled(true);


         //setBorders
         //borders can have UNDEFINED status too (when some areas has ON and other OFF)
         int borderBottom = 0;
         int borderTop = 0;
         int borderRight = 0;
         int borderLeft = 0;
         for (int i = 0; i < n; i++) {
            PduiRGArea area = areas.get(i);
            borderLeft += PduiRGBorderProps.getIntStatus(area.getIsBorderLeft());
            borderRight += PduiRGBorderProps.getIntStatus(area.getIsBorderRight());
            borderTop += PduiRGBorderProps.getIntStatus(area.getIsBorderTop());
            borderBottom += PduiRGBorderProps.getIntStatus(area.getIsBorderBottom());
         }

         //reorganize
         int onCheckSum = n*PduiRGBorderProps.STATUS_ON;
         int offCheckSum = n*PduiRGBorderProps.STATUS_OFF;

         if (borderLeft == onCheckSum) {
               borderLeft = PduiRGBorderProps.STATUS_ON;
         } else if (borderLeft == offCheckSum) {
               borderLeft = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderLeft = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderRight == onCheckSum) {
               borderRight = PduiRGBorderProps.STATUS_ON;
         } else if (borderRight == offCheckSum) {
               borderRight = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderRight = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderTop == onCheckSum) {
               borderTop = PduiRGBorderProps.STATUS_ON;
         } else if (borderTop == offCheckSum) {
               borderTop = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderTop = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         if (borderBottom == onCheckSum) {
               borderBottom = PduiRGBorderProps.STATUS_ON;
         } else if (borderBottom == offCheckSum) {
               borderBottom = PduiRGBorderProps.STATUS_OFF;
         } else {
               borderBottom = PduiRGBorderProps.STATUS_UNDEFINED;
         }

         myBorderProps.setBorders(borderLeft,borderRight,borderTop,borderBottom);

      }
      
      //reset - nothing selected so set all borders OFF
      else {
         myBorderProps.setBorders(PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF,
                                  PduiRGBorderProps.STATUS_OFF);                          
         myBorderProps.setEnabled(false);
      }
   }

   /**
    * Updates toolbars for distance data
    */
   private void updateToolBarsDistances() {
      // Only a single selection shows its distances, converted from points to centimetres and
      // rounded to 3 decimals; a multiple selection leaves the panel unchanged, and an empty one
      // disables it.
      ArrayList<PduiRGArea> areas = myMarkedAreas.getMarkedAreas();
      if (areas.size() == 1) {
         PduiRGArea area = areas.get(0);
         // Enabling comes first because setEnabled clears the fields.
         myDistanceProps.setEnabled(true);
         myDistanceProps.setHorizontalDistance(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(area.getXDistance()),3));
         myDistanceProps.setVerticalDistance(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(area.getYDistance()),3));
      } else if (areas.size() == 0) {
         myDistanceProps.setEnabled(false);
      }
   }

   /**
    * borders changed by toolbaring, make it on Areas
    */
   private void borderPropsChanged() {
      // Applies all four border flags and colours from the panel to every marked area.
      myMarkedAreas.setBorders(myBorderProps.getBorderLeft(),
                               myBorderProps.getBorderRight(),
                               myBorderProps.getBorderTop(),
                               myBorderProps.getBorderBottom());
      myMarkedAreas.setBorderColors(myBorderProps.getColorLeft(),
                                    myBorderProps.getColorRight(),
                                    myBorderProps.getColorTop(),
                                    myBorderProps.getColorBottom());
      myDrawingArea.repaint();   
   }

   /**
    * distances changed by toolbaring, make it on Areas
    */
   private void distancePropsChanged() {
      // The panel works in centimetres; areas store points.
      myMarkedAreas.setDistances(PduiRGFunctions.cmToPoint(myDistanceProps.getHorizontalDistance()),
                                 PduiRGFunctions.cmToPoint(myDistanceProps.getVerticalDistance()));
      myDrawingArea.repaint();
   }

   ////interface methods - not used
   @Override
   public void mouseClicked(MouseEvent e) {
   }


    /**
     * get DrawingArea out of Builder class
     *
     * @return PduiRGDrawingArea
     */
   public PduiRGDrawingArea getDrawingArea() {
      return myDrawingArea;
   }

    /**
     * Calculate Edit Mode from Cursor Shape
     *
     * @param x int
     * @param y int
     * @param g2d Graphics2D
     * @return int
     */
   private int getEditMode(int x, int y, Graphics2D g2d) {
      // Decodes the cursor type: move is 1, E, W, N and S resize are 2 to 5, NE, NW, SE and SW are
      // 6 to 9, custom cursors give 10 or 11, anything else 0. The coordinates and graphics are
      // not read.
      int editMode = 0;

      switch (myDrawingArea.getCursor().getType()) {
      // -1 is Cursor.CUSTOM_CURSOR, the type of every custom cursor, including the cell move
      // cursor; only "splitv" yields 11.
      case -1: // text split cell mode
          if (myDrawingArea.getCursor().getName().equals("splitv")) {
              editMode = 11;
          }
          else {
              editMode = 10;
          }
          break;      
      case Cursor.MOVE_CURSOR:  // move
         editMode = 1;
         break;
      case Cursor.E_RESIZE_CURSOR:
         editMode = 2;
         break;
      case Cursor.W_RESIZE_CURSOR:
         editMode = 3;
         break;
      case Cursor.N_RESIZE_CURSOR:
         editMode = 4;
         break;
      case Cursor.S_RESIZE_CURSOR:
         editMode = 5;
         break;
      case Cursor.NE_RESIZE_CURSOR:
         editMode = 6;
         break;
      case Cursor.NW_RESIZE_CURSOR:
         editMode = 7;
         break;
      case Cursor.SE_RESIZE_CURSOR:
         editMode = 8;
         break;
      case Cursor.SW_RESIZE_CURSOR:
         editMode = 9;
         break;
      default:
         editMode = 0;
         break;
      }
      return editMode;
   }

    /**
     * Drag mouse with button pressed
     */
   @Override
   public void mouseDragged(MouseEvent e) {
      // Ignored in preview and while the right button is held. In create mode the open area is
      // resized to the snapped pointer; otherwise marked areas are moved or resized, each step
      // erasing the old outline and drawing the new one in XOR mode.
      if (this.myIsPreview)
         return;
      int x = e.getX();
      int y = e.getY();
      //if the right mouse button is held, don't drag
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
         return;
      //when user drag by right mouse, reset move mode
      if (e.getButton() == MouseEvent.BUTTON3) {
         myEditMode = 0;
         return;
      }

      // should scroll
      myDrawingArea.scrollToVisible(new Point(x,y));

      Graphics g = myDrawingArea.getPanelsGraphics();
      Graphics2D pg2d = transformToScreen(g);
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      showCursorPosition(g, x, y);

      //// In Create Mode Dragging
      if (myIsOpenObject) {
         //set area bounds to mouse position
         if (myActualArea != null) {
            // Drawing the same outline twice in XOR mode restores the pixels beneath, so the first
            // draw erases the previous size and the second draws the new one.
            g.setXORMode(Color.white);
            myActualArea.drawArea(new PduiRGGraphics(pg2d)); // remove last image
            myActualArea.setSize(inputSnapX(inputToInch(x)),
                                 inputSnapY(inputToInch(y)));
            g.setXORMode(Color.white);
            myActualArea.drawArea(new PduiRGGraphics(pg2d)); // draw new image
            // Remembers the table drag so mouseReleased opens the table dialog.
            if (myDrawingObject == 100) tableWasDrawn = true; // table tool
         }
      }

      //// In Edit Mode Dragging
      else {
         myMarkedAreas.setShowBoundsOnly(true);

         // Offset that the snap logic applied to the pointer; it is subtracted below so the next
         // delta starts from the snapped position. null means no shift.
         Point2D.Double shiftAway = new Point2D.Double(0.0, 0.0);

         //Remove last image
         g.setXORMode(Color.white);
         myMarkedAreas.drawAreas(g2d, pg2d);

         // snap and move
         if (myEditMode == 1) {
            //// move areas together snaped on Grid
            shiftAway = myMarkedAreas.moveToSnap(inputToInch(x), inputToInch(y), myMoveX, myMoveY, mySnapToX, mySnapToY);
         }
         
         // cell moves are handled on release
         else if (!myDrawingArea.getCursor().getName().equals("cellmov")) {
             //split table lines
             if (myEditMode == 10 || myEditMode == 11) {
                myMarkedAreas.startSplitLine(g2d, inputToInch(x), inputToInch(y), myEditMode);
             } 
            // snap and size
            shiftAway = myMarkedAreas.sizeToSnap(pg2d, inputToInch(x), inputToInch(y), myMoveX, myMoveY, mySnapToX,
                  mySnapToY, myEditMode, e.isControlDown());
            //split table lines
            if (myEditMode == 10 || myEditMode == 11) {
               myMarkedAreas.startSplitLine(g2d, inputToInch(x), inputToInch(y), myEditMode);
            }
         }
         // Example: a pointer at 100.0 points with a shift of 2.5 stores 97.5 as the next anchor.
         if (shiftAway != null) {
            //shift and Draw new image

            myMoveX = inputToInch(x) - shiftAway.getX();
            myMoveY = inputToInch(y) - shiftAway.getY();
         } else { //Unshifted
            myMoveX = inputToInch(x);
            myMoveY = inputToInch(y);
         }

         g.setXORMode(Color.white);
         myMarkedAreas.drawAreas(g2d, pg2d);
      }
   }

   /**
    * Focus moves to the drawing area only while the frame is active, so typed keys reach
    * keyPressed and keyTyped.
    */
   @Override
   public void mouseEntered(MouseEvent e) {
      setApropriateCursor(e.getX(), e.getY()); // keep the right shape
      //// guard keyboard input on panel
      if (myFrame.isActive()) {
         myDrawingArea.requestFocus();
      }

   }

   @Override
   public void mouseExited(MouseEvent e) {
      setApropriateCursor( -1, -1); // hide
   }

   @Override
   public void mouseMoved(MouseEvent e) {
      // Outside design mode, hovering over a table, match-code table or print-file area marks it,
      // and moving anywhere else clears existing marks.
      int x = e.getX();
      int y = e.getY();
      //set good shape - format dependent
      setApropriateCursor(x, y);
      //select and unselect areas when cursor hover it
      if (isInDesignMode())
         return;

      Graphics2D pg2d = transformToScreen(myDrawingArea.getPanelsGraphics());
      Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
      if (pg2d == null || g2d == null) {
         return;
      }

      // 1. test position on reports
      if (x >= myInsetW && x <= myInsetW + getPaperWidth() && y >= myInsetH && y <= myInsetH + getPaperHeight()) {
         PduiRGArea areaInPosition = myReportPages.getAreaByPosition(inputToInch(x), inputToInch(y));
         if ((areaInPosition instanceof PduiRGTable)
             || (areaInPosition instanceof PduiRGMatchcodeTable)
             || (areaInPosition instanceof PduiRGProprt)) {

            myMarkedAreas.markArea(pg2d, g2d, inputToInch(x), inputToInch(y), false, false);
         }
         else if (!myMarkedAreas.getMarkedAreas().isEmpty()) {
            myMarkedAreas.deselectAllAreas(pg2d, g2d);
            repaint();
         }
      }
      else if (!myMarkedAreas.getMarkedAreas().isEmpty()) {
         myMarkedAreas.deselectAllAreas(pg2d, g2d);
         repaint();
      }
   }
	
	/**
	 * The wait cursor wins; on the paper a preview asks the document for the cursor, while design
	 * asks the marked areas and falls back to a crosshair while a creation tool is active; off the
	 * paper the default cursor applies. A new cursor is set only when its type differs.
	 */
	private void setApropriateCursor(int x, int y) {
		if (isWaitCursor()) {
			myDrawingArea.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else if (((x >= myInsetW) && (x <= (myInsetW+getPaperWidth())))
		    && ((y >= myInsetH) && (y <= (myInsetH+getPaperHeight())))) {			
			if (myIsPreview) {
				Cursor cursor = myReportPages.getCursorForPoint((inputToInch(x)),(inputToInch(y)));
				if (cursor==null) cursor = Cursor.getDefaultCursor();
				if (myDrawingArea.getCursor().getType()!=cursor.getType()) myDrawingArea.setCursor(cursor);				
			} else {
			
				Graphics g = myDrawingArea.getPanelsGraphics();
				Cursor cursor = myMarkedAreas.cursorForPoint(inputToInch(x),inputToInch(y));
				if (cursor==null) {
					if ((myDrawingObject!=-1) && (myDrawingObject!=-2)) {
						cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
					} else {
						cursor = Cursor.getDefaultCursor();
					}
				} else if (myDrawingObject==-2) {
					// In cell mode (-2) only the split cursors named "splitv" and "splith" are
					// kept; any other shape becomes the default cursor.
					if ((cursor.getType()!=Cursor.CUSTOM_CURSOR) || ((!cursor.getName().equals("splitv")) && (!cursor.getName().equals("splith")))) cursor = Cursor.getDefaultCursor();
				}
				if (myDrawingArea.getCursor().getType()!=cursor.getType()) myDrawingArea.setCursor(cursor);
								
				// Design mode also moves the ruler mark to the pointer.
				setActivateRulerCursor(true);
				showCursorPosition(g,x,y);
			}
		} else {
			myDrawingArea.setCursor(Cursor.getDefaultCursor());
			setActivateRulerCursor(false);
		}
	}

	/**
	 * In design mode keys edit: Ctrl+C, V and X copy, paste and cut, Delete removes, F2 toggles
	 * the typing target, arrows move within a table, and other keys are stored for keyTyped.
	 * Otherwise arrows scroll by one unit increment of 20 pixels, Page Up and Page Down change
	 * pages and Ctrl+P prints with dialog.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		JScrollBar bar;
		// On macOS the menu shortcut plus W closes the window before any other handling.
		if ((GarviNia.isMac()) && e.getModifiers()==Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode()==KeyEvent.VK_W && myFrame!=null) {
			myFrame.dispose();
		}
		if (isInDesignMode()) {
			if (e.isControlDown()) {
				if (e.getKeyCode()==KeyEvent.VK_C) copySelected();
				if (e.getKeyCode()==KeyEvent.VK_V) insertSelected();
				if (e.getKeyCode()==KeyEvent.VK_X) cutSelected();
			} else {
				if (e.getKeyCode()==KeyEvent.VK_DELETE) {
					deleteSelected();
				} else if (e.getKeyCode()==KeyEvent.VK_F2) {
					// F2 toggles direct typing between text and address fields
					if (directWrite.equals("text")) {
						// Switching to address typing needs visible addresses; without them the
						// target stays text and no message appears.
						if (myIsShowAddresses==true) {
							directWrite = "address";
							JOptionPane.showMessageDialog(null, "Modus direktes schreiben in Adressfeld gewählt", "Valdato Report Generator" , JOptionPane.INFORMATION_MESSAGE);
						} else {
							directWrite = "text";						
						}
					} else {
						directWrite = "text";
						JOptionPane.showMessageDialog(null, "Modus direktes schreiben in Textfeld gewählt", "Valdato Report Generator" , JOptionPane.INFORMATION_MESSAGE);						
					}
				} else if (e.getKeyCode()==KeyEvent.VK_LEFT || e.getKeyCode()==KeyEvent.VK_RIGHT || e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN) {
					navigateInTable(e);
				} else {
					// keyTyped pairs the typed character with this event, so the pressed key's
					// code and modifiers are available there.
					keyPressedEvent = e;
				}
			}
		} else {
			switch (e.getKeyCode()) {
			  case KeyEvent.VK_LEFT:
				  bar = myScrollPane.getHorizontalScrollBar();
				  bar.setValue(bar.getValue()-bar.getUnitIncrement());
				  break;
			  case KeyEvent.VK_RIGHT:
				  bar = myScrollPane.getHorizontalScrollBar();
				  bar.setValue(bar.getValue()+bar.getUnitIncrement());
				  break;
			  case KeyEvent.VK_UP:
				  bar = myScrollPane.getVerticalScrollBar();
				  bar.setValue(bar.getValue()-bar.getUnitIncrement());
				  break;
			  // Page Up shows the previous page through down(), Page Down the next one through
			  // up().
			  case KeyEvent.VK_PAGE_UP:
				  myPageNumberField.down();
				  break;
			  case KeyEvent.VK_PAGE_DOWN:
			  myPageNumberField.up();
			  break;
			  case KeyEvent.VK_DOWN:
				  bar = myScrollPane.getVerticalScrollBar();
				  bar.setValue(bar.getValue()+bar.getUnitIncrement());
			}
			if ((e.getKeyCode()==KeyEvent.VK_P) && (e.isControlDown())) {
				print(false);
			}
		}
	}
	


	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		if (directWrite.equals("address")) {
			setSelectedAreasAddress(e, keyPressedEvent);
		} else {
			setSelectedAreasText(e, keyPressedEvent);
		}
	}

	/**
	 * A checked box takes both steps from the fields in centimetres, with unparsable text becoming
	 * 0; an unchecked box sets both to 0 and disables the fields. Preview always uses 0, and the
	 * document receives the same values.
	 */
	public void snapChanged() {
		if (GraphicsEnvironment.isHeadless()) return;
		
		if (myIsPreview) {
			if (myReportPages!=null) myReportPages.setSnapValues(0.0,0.0);
		} else {
			if (myRasterActivatedField.isSelected()) {
				mySnapToX = PduiRGFunctions.stringToDouble(mySnapXField.getText(),0.0);
				mySnapToY = PduiRGFunctions.stringToDouble(mySnapYField.getText(),0.0);
				mySnapXField.setEnabled(true);
				mySnapYField.setEnabled(true);
			} else {
				mySnapToX = 0.0;
				mySnapToY = 0.0;
				mySnapXField.setEnabled(false);
				mySnapYField.setEnabled(false);
			}
			if (myReportPages!=null) myReportPages.setSnapValues(mySnapToX,mySnapToY);
			repaint();
		}
	}
	
	/**
	 * Neither argument is read: both fields are set to "0.0" and snapChanged reads them back, so
	 * snapping ends at 0 whether or not the box is checked.
	 */
	public void snapChanged(double newx, double newy) {
		if (GraphicsEnvironment.isHeadless()) return;
		if (!myIsPreview) {
			mySnapXField.setText("0.0");
			mySnapYField.setText("0.0");
			snapChanged();
		}
	}

	public void snapChanged(ActionEvent e) {
		snapChanged();
	}
	
	/**
	 * Applies only the attribute whose control fired, matched by action command, to all marked
	 * areas and repaints, run through JGSwingCmd.go().
	 */
	public void textAttributesChanged(ActionEvent ae) {
				
		if (myMarkedAreas!=null) {
			final ActionEvent e = ae;
			new JGSwingCmd() {
				public void run() {				
					if (e.getActionCommand().equals(myFontChooser.getActionCommand())) myMarkedAreas.setFontName(myFontChooser.getFontName());
					if (e.getActionCommand().equals(myPointsizeChooser.getActionCommand())) myMarkedAreas.setPointSize(myPointsizeChooser.getPointSize());
					if (myTextstyleProperties.isMyActionCommand(e.getActionCommand())) {
						myMarkedAreas.setTextStyle(myTextstyleProperties.getTextStyle());
						myMarkedAreas.setIsUnderlined(myTextstyleProperties.isSetUnderlined());
					}
					if (myJustificationProperties.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setBlockFormat(myJustificationProperties.getBlockFormat());
					if (myTextColorChooser.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setForeground(myTextColorChooser.getColor());
					if (myBackgroundColorChooser.isMyActionCommand(e.getActionCommand())) myMarkedAreas.setBackground(myBackgroundColorChooser.getColor());
					
					repaint();
				}  
			}.go();
		}
	}

	private void deselectActualArea() {
		// Only while a creation tool is active, the area just created is unselected and redrawn
		// without its outline before the reference is dropped.
		if ((myActualArea!=null) && (myDrawingObject!=-1) && (myDrawingObject!=-2)) {
			myActualArea.setSelected(false);
			Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
			myActualArea.drawDesignBounds(g2d);
			myActualArea.draw(new PduiRGGraphics(g2d),false);
			myActualArea = null;
		}
	}
	
	private void searchFor() {
		JDialog d = new JDialog(myFrame,"Text suchen...");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(320,140));
		JLabel l = new JLabel("Suchbegriff");
		JTextField searchField = new JTextField();
		searchField.setPreferredSize(new Dimension(200,(int) searchField.getPreferredSize().getHeight()));
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null,d,"Suchen");
		
		contentPane.add("20,20",l);
		contentPane.add("100,20",searchField);
		contentPane.add("20,60",bp.getPanel());
		
		d.setBounds(0,0,320,140);
		d.setResizable(false);
		d.setLocationRelativeTo(myFrame);
		d.setModal(true);
		d.setVisible(true);
		
		if (bp.isButtonOK()) ;
	}
	
	/**
	 * Always copies the selection into the marked-area list's own buffer for pasting. Outside
	 * design mode the selection, or the whole document when nothing is marked, also goes to the
	 * system clipboard as plain text and HTML.
	 */
	private void copySelected() {
		myMarkedAreas.copySelected();

		if (isInDesignMode()) return;
		
		ArrayList<PduiRGArea> selection = myMarkedAreas.getMarkedAreas();
		if (selection.isEmpty()) {
			selection = new ArrayList<PduiRGArea>();
			selection.add(myReportPages);
		}
		StringBuffer result   = new StringBuffer();
		StringBuffer resultHtml = new StringBuffer();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		for (int i=0; i<selection.size(); i++) {
			PduiRGArea area = selection.get(i);
			if (area instanceof PduiRGTable) {
				// Tables are exported from a clone that receives all data rows, from 0 to the row
				// count, before conversion to text and HTML.
				PduiRGTable tableToExport = ((PduiRGTable)area.clone());
				tableToExport.passDataTupels(0,myReportPages.getTableRowTupels().size());
				result.append(tableToExport.toString());
				resultHtml.append(tableToExport.toHtmlString());
				PduiRGExportTable.dispose();
			} else {
				result.append(area.toString());
				resultHtml.append(area.toHtmlString());				
			}
		}
		clipboard.setContents(new HTMLTransferable(resultHtml.toString(), result.toString()),null);
	}

	private void insertSelected() {
		// Pastes at myStartX and myStartY, the last press position in points.
		myMarkedAreas.pasteSelected(myReportPages,myStartX,myStartY);
		repaint();
	}
	
	private void deleteSelected() {
		myMarkedAreas.deleteSelected();
		repaint();		
	}
	
	public PduiRGMarkedAreaList getMarkedAreaList() {
		return myMarkedAreas;
	}

	
	private void cutSelected() {
		myMarkedAreas.cutSelected();
		repaint();
	}
	
	/**
	 * Dispatches popup commands by their action command text; an unknown command does nothing.
	 */
	private void editArea(ActionEvent e) throws IllegalArgumentException, WriterException, IOException {
		if (e.getActionCommand().equals("copy")) copySelected();
		if (e.getActionCommand().equals("paste")) insertSelected();
		if (e.getActionCommand().equals("cut")) cutSelected();
		if (e.getActionCommand().equals("delete")) deleteSelected();
		if (e.getActionCommand().equals("insertrow")) insertTableRow();
		if (e.getActionCommand().equals("deleterow")) deleteRow();
		if (e.getActionCommand().equals("insertcell")) insertCell();
		if (e.getActionCommand().equals("changecelltype")) changeCellType();
		if (e.getActionCommand().equals("adjustcolumnwidth")) adjustColumnWidth();
		if (e.getActionCommand().equals("equalcellwidth")) equalCellWidth();
		if (e.getActionCommand().equals("bring to front")) bringToFront(e);
		if (e.getActionCommand().equals("send to back")) sendToBack(e);
		if (e.getActionCommand().equals("edit")) editProperties();
	}

	/**
	 * goLater defers the update to the Swing thread, so worker threads can report status; without
	 * a status bar, as when headless, nothing shows.
	 */
	public void showStatus(final String statusMessage) {
		final String message = statusMessage;
		new JGSwingCmd() {
			@Override
			public void run() {
		    if (myStatusField!=null) myStatusField.setText(message);
			}
		}.goLater();
	}
	
	private void bringToFront(ActionEvent e) {
		for (PduiRGArea area : myMarkedAreas.getMarkedAreas()) {
			area.bringToFront();
			repaint();
		}
	}
	
	private void sendToBack(ActionEvent e) {
		for (PduiRGArea area : myMarkedAreas.getMarkedAreas()) {
			area.sendToBack();
			repaint();
		}
	}
	
	/**
	 * Turning addresses off also sets typing back to text, so keys no longer write into addresses.
	 */
	private void showAddresses(ActionEvent e) {
		myIsShowAddresses = !myIsShowAddresses;
		myReportPages.enableShowAddresses(myIsShowAddresses);
		if (myIsShowAddresses==false) {
			directWrite = "text";
		}
		repaint();
	}

	/**
	 * Only flips the flag and repaints; saveConfig stores the value for the next start.
	 */
	private void switchAliasing(ActionEvent e) {
		myIsAntiAliasing = !myIsAntiAliasing;
		repaint();
	}

	private void showDocumentTitle() {
		if (myFrame!=null) new JGSwingCmd() {
			@Override
			public void run() {
			  String title = "Valdato Report Generator - "+Messages.getString("PduiRgBuilder.title.document")+": [";
			  if (myReportPages==null) {
				title +=Messages.getString("PduiRgBuilder.title.no_document")+"]";			  			
			  } else {
				title += myReportPages.getDocumentTitle()+"]";
			  }
			  myFrame.setTitle(title);
			}
		}.goLater();
	}

    /**
     * Asks to save when the document differs from its file. Save queues the save and then a job
     * that calls newDocument again on the Swing thread, so the new document starts only after
     * saving; discard continues at once; cancel or closing the dialog keeps the current document.
     */
    private void newDocument() {
    	boolean dirty = false;
    	boolean override = false;
    	// compare reports whether the document differs from the file at the working path.
    	dirty =myReportPages.compare(myReportPages.getWorkingDirectory());
		if (dirty) {
			Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"),
					Messages.getString("PduiRgBuilder.dialog.dismiss"),
					Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1")+" "+new File(myReportPages.getWorkingDirectory()).getName()+" "+Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,null);
			if (reply == JOptionPane.YES_OPTION) {
				ActionEvent e = null;
				saveToFile(e);
				override = true;
				// start the new document only after the queued save has run
				addJob(new Runnable() {
					public void run() {
						new JGSwingCmd() {
							@Override
							public void run() {
								newDocument();
							}
						}.goLater();
					}
				});
			} else if (reply == JOptionPane.NO_OPTION) {
				override = false;
       		} else {
       			override = true;
       		}
		}
  		// Resets to design mode with an empty layout, resizes the drawing area for the new page
  		// format and restarts area IDs at 1.
  		if (!override) {
			myReportPages.newDocument(!myIsPreview);
			myDrawingArea.setPreferredSize(new Dimension(2*myInsetW+getPaperWidth(),2*myInsetH+getPaperHeight()));
			myDrawingArea.setSize(new Dimension(2*myInsetW+getPaperWidth(),2*myInsetH+getPaperHeight()));
				
			showDocumentTitle();
			myIsDesign = true;
			myActualArea = null;
			myActualID = 1;
			myDrawingArea.revalidate();
			snapChanged();
			repaint();
		}
    }

	/**
	 * Same unsaved-changes prompt as newDocument, but choosing save still opens the file chooser
	 * right after queuing the save. Design builders offer layout (.rgd) and document (.rgx) files
	 * with .rgd preselected; preview builders offer only documents.
	 */
	private void loadFromFile(ActionEvent e) {
		boolean dirty = false;
		boolean override = false;
    	dirty =myReportPages.compare(myReportPages.getWorkingDirectory());
		if (dirty) {
			Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"),
					Messages.getString("PduiRgBuilder.dialog.dismiss"),
					Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1")+" "+new File(myReportPages.getWorkingDirectory()).getName()+" "+Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.WARNING_MESSAGE,
					null,options,null);
			if (reply == JOptionPane.YES_OPTION) {
				saveToFile(e);
			} else if(reply == JOptionPane.NO_OPTION) {
				override = false;
			} else {
				override = true;
			}
		}
  		if (!override) {
  			JFileChooser fc = new JFileChooser("");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			PduiRGExtensionFileFilter ff = new PduiRGExtensionFileFilter("rgd",Messages.getString("PduiRgBuilder.dialog.report_generator_design_files"));
			if (!isInPreviewMode()) fc.addChoosableFileFilter(ff);
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgx",Messages.getString("PduiRgBuilder.dialog.report_generator_documents")));
			if (!isInPreviewMode()) fc.setFileFilter(ff);
			if (isInPreviewMode()) {
				fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.open_document"));
			} else {
				fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.open_page_description"));
			}
			fc.setCurrentDirectory(new File(myReportPages.getWorkingDirectory()));
			fc.setAcceptAllFileFilterUsed(false);
			// Only design builders preselect the last layout file.
			if (!isInPreviewMode() && myWorkingFile!=null) fc.setSelectedFile(new File(myWorkingFile));
	
			if (fc.showOpenDialog(myFrame)==JFileChooser.APPROVE_OPTION) {
				myWorkingFile  = fc.getSelectedFile().getAbsolutePath();
				myDocumentName = fc.getSelectedFile().getName();
				loadFileByName(fc.getSelectedFile().getAbsolutePath());
				snapChanged();
				// After opening through the dialog the page field is limited to the number of
				// design pages.
				setMaxPages(myReportPages.getNumberOfDesignPages());
			}
		}
	}
	
	public void printStrings() {
		myReportPages.printStrings();		
	}

	/**
	 * Loads with the merge status set and a wait cursor, then sizes the drawing area to the new
	 * page format plus insets.
	 */
	public void loadFileByName(String fileName) {
		myReportPages.setMergeStatus(true);
		setCursorToWait(true);
		setApropriateCursor(myLastCursorX,myLastCursorY);
		showStatus(Messages.getString("PduiRgBuilder.status.reading_design_file")+fileName+"\"");
    	setProgressBar(0,"builder");
    	myFileSize=0L;
    	myReportPages.loadDocument(fileName);
    	int paperWidth=0, paperHeight=0;
    	if (myReportPages!=null && myReportPages.getPageFormat()!=null) {
    		paperWidth  = 2*myInsetW+(int)(myPixPerInch*((myReportPages.getPageFormat().getWidth())/72.00)*myZoomPercentage);
    		paperHeight = 2*myInsetH+(int)(myPixPerInch*((myReportPages.getPageFormat().getHeight())/72.00)*myZoomPercentage);
    	}
    		
    	
		myDrawingArea.setPreferredSize(new Dimension(paperWidth,paperHeight));  
		myDrawingArea.setSize(new Dimension(paperWidth,paperHeight));
		showDocumentTitle();
		// Design mode follows myDocumentName, which only loadFromFile and saveToFileAs set; a name
		// ending in rgx opens as a merged document, any other or no name as a layout.
		if (myDocumentName!=null && myDocumentName.endsWith("rgx")) myIsDesign = false;
		else myIsDesign = true;
		myActualArea = null;
		myDrawingArea.revalidate();
		repaint();
		setProgressBar(0,"builder");
		showStatus("");
		setCursorToWait(false);
		setApropriateCursor(myLastCursorX,myLastCursorY);
		myReportPages.setMergeStatus(false);
	}

	/**
	 * Setzt den Fortschrittsbalken auf den angegebenen Wert. Der Fortschrittsbalken wird nur geändert, wenn der Wert sich um
	 * wenigstens 1/20tel der Gesamtlänge der Progress-Bar vom zuletzt gesetzten Wert unterscheidet oder 0 ist.
	 * 
	 * @param percentage Wertvorgabe für den Fortschrittsbalken
	 * @param whoDidIt Aufrufer (wird nicht ausgewertet)
	 */
	public void setProgressBar(int percentage, String whoDidIt) {
		// Example with maximum 100: the step is 5; after 10, a value of 14 is skipped because 10
		// is not below 9, while 16 is shown because 10 is below 11. Going back by 5 or more also
		// updates.
		if (percentage == 0 || myLastProgressValue < percentage - myProgressMaximum / 20
			|| myLastProgressValue >= percentage + myProgressMaximum / 20) {
			final int progressValue = percentage;
			new zenderen.controls.components.JGSwingCmd() {
				public void run() {
					if (myProgressBar != null) {
						// paintImmediately makes the bar paint now instead of waiting for the next
						// repaint pass.
						myProgressBar.setValue(progressValue);
						myProgressBar.paintImmediately(0, 0, myProgressBar.getSize().width, myProgressBar.getSize().height);
					}
				}
			}.goLater();
			myLastProgressValue = percentage;
		}
	}

	/**
	 * Setzt den Maximumwert für den Fortschrittsbalken
	 * 
	 * @param maximum Maximumwert für den Fortschrittsbalken
	 */
	public void setProgressMaximum(int maximum) {
		// Also changes the step that setProgressBar uses to skip small updates.
		myProgressMaximum = maximum;
		final int limit = maximum;
		new zenderen.controls.components.JGSwingCmd() {
			public void run() {
				myProgressBar.setMaximum(limit);
			}
		}.goLater();
	}

	/**
	 * Speichert aktuelle Datei unter übergebenem Dateinamen
	 * 
	 * @param fileName Dateiname
	 */
	private void saveFileByName(String fileName) {
		// Saving runs on the job queue, so it happens after earlier queued exports and before jobs
		// queued later, such as newDocument's restart.
		final String finalFileName = fileName;
		addJob(new Runnable() {
			public void run() {
				myReportPages.saveDocument(finalFileName);
			}
		});
	}

	/**
	 * Speichert aktuelle Datei
	 * 
	 * @param e SwingActionEvent
	 */
	private void saveToFile(java.awt.event.ActionEvent e) {
		// A working path ending in "report1.rgd" is treated as never saved and goes to Save As;
		// any other path is overwritten.
		if (myReportPages.getWorkingDirectory().substring(
			myReportPages.getWorkingDirectory().length() - "report1.rgd".length(),
			myReportPages.getWorkingDirectory().length()).equals("report1.rgd")) {
			saveToFileAs(e);
		} else {
			saveFileByName(myReportPages.getWorkingDirectory());
		}
	}

	/**
	 * Öffnet ein JFileChooser-Dialog zur Eingabe eines Dateinamens und speichert die aktuelle Datei unter dem eingegebenen Dateinamen
	 * 
	 * @param e SwingActionEvent
	 */
	private void saveToFileAs(java.awt.event.ActionEvent e) {
		//Create a file chooser
		javax.swing.JFileChooser fc = new javax.swing.JFileChooser(myReportPages.getWorkingDirectory());

		// Design builders save layouts as .rgd; preview or merged builders save documents as .rgx.
		if (!isInPreviewMode() && myIsDesign) {
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgd", Messages
				.getString("PduiRgBuilder.dialog.report_generator_design_files")));
			fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.save_page_description"));
		} else {
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgx", Messages
				.getString("PduiRgBuilder.dialog.report_generator_documents")));
			fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.title_save"));
		}
		fc.setCurrentDirectory(new java.io.File(myReportPages.getWorkingDirectory()));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new java.io.File(myReportPages.getDocumentName()));

		//Show it.
		int returnVal = fc.showSaveDialog(myFrame);

		if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
			saveFileByName(fc.getSelectedFile().getAbsolutePath());
			// Stores the chosen directory, not the file, in myWorkingFile; saveConfig keeps it for
			// the next start.
			myWorkingFile = fc.getCurrentDirectory().getAbsolutePath();
			myDocumentName = fc.getSelectedFile().getName();
			showDocumentTitle();
		}
	}

	/**
	 * Legt den Zoomfaktor fest
	 * 
	 * @param e SwingActionEvent
	 */
	public void setZoom(java.awt.event.ActionEvent e) {
		// Reads the clicked item's label; a label not listed keeps the current zoom but still
		// resizes and repaints.
		String cmd = ((javax.swing.JRadioButtonMenuItem) e.getSource()).getText();
		myIsZoomToFitWindow = false;
		if (cmd.equals("50 %")) {
			myZoomPercentage = 0.5;
		} else if (cmd.equals("75 %")) {
			myZoomPercentage = 0.75;
		} else if (cmd.equals("100 %")) {
			myZoomPercentage = 1.0;
		} else if (cmd.equals("150 %")) {
			myZoomPercentage = 1.5;
		} else if (cmd.equals("200 %")) {
			myZoomPercentage = 2.0;
		}
		// getPaperWidth already includes the new zoom, so the area size follows at once.
		myDrawingArea.setPreferredSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));
		myDrawingArea.setSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));

		myReportPages.setZoom(myZoomPercentage);

		myDrawingArea.revalidate();
		repaint();
	}

	/**
	 * Setzt Ansicht auf Anpassen an Ansichtsfenster
	 * 
	 * @param e SwingActionEvent
	 */
	private void setIsFitToWindow(java.awt.event.ActionEvent e) {
		// Picks the larger of the width and height ratios, so one side fills the view and the
		// other may need scrolling. Example: 1000 by 600 free pixels and a page of 800 by 1100
		// pixels at 100 % give 1.25 and 0.55, so the zoom becomes 1.25.
		myIsZoomToFitWindow = true;
		double ww = myScrollPane.getViewportBorderBounds().getWidth();
		double wh = myScrollPane.getViewportBorderBounds().getHeight();
		// A scrollbar that is not visible still has its thickness taken off the available size.
		if (!myScrollPane.getVerticalScrollBar().isVisible())
			ww -= myScrollPane.getVerticalScrollBar().getWidth();
		if (!myScrollPane.getHorizontalScrollBar().isVisible())
			wh -= myScrollPane.getHorizontalScrollBar().getHeight();
		ww -= myInsetW * 2;
		wh -= myInsetH * 2;
		// Dividing by the current zoom yields the page size at 100 %.
		double pw = getPaperWidthDouble() / myZoomPercentage;
		double ph = getPaperHeightDouble() / myZoomPercentage;
		double fx = ww / pw;
		double fy = wh / ph;
		double bestFactor = Math.max(fx, fy);
		myZoomPercentage = bestFactor;

		myDrawingArea.setPreferredSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));
		myDrawingArea.setSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));

		myReportPages.setZoom(myZoomPercentage);
		myDrawingArea.revalidate();
		repaint();
	}

	/**
	 * Event, das ausgelöst wird, wenn eine Komponente ausgeblendet wird.
	 * 
	 * @see ComponentEvent
	 */
	@Override
	public void componentHidden(ComponentEvent e) {}

	/**
	 * Event, das ausgelöst wird, nachdem eine Komponente bewegt wurde.
	 * 
	 * @see ComponentEvent
	 */
	@Override
	public void componentMoved(ComponentEvent e) {}

	/**
	 * Event, das ausgelöst wird, nachdem eine Komponente in der Größe verändert wurde.
	 * 
	 * @see ComponentEvent
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// Only after fit to window was chosen; otherwise the zoom stays as the window resizes.
		if (myIsZoomToFitWindow) {
			setIsFitToWindow(null);
		}
	}

	/**
	 * Event, das ausgelöst wird, wenn eine Komponente eingeblendet wird.
	 * 
	 * @see ComponentEvent
	 */
	@Override
	public void componentShown(ComponentEvent e) {}

	/**
	 * Setzt Objekt, welches per Mausklick aufgezogen werden kann. Als Parameter muss der Name des Objektes übergeben werden.
	 * 
	 * @param e SwingEvent
	 */
	public void setDrawingObject(java.awt.event.ActionEvent e) {
		// Maps the clicked menu item's label to a tool code, mirrors it on the icon bar and tells
		// the popup which tool is active; a label that matches none keeps the previous tool.
		String cmd = ((javax.swing.JRadioButtonMenuItem) e.getSource()).getText();

		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.mark")))
			myDrawingObject = -1;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.mark_table_cell")))
			myDrawingObject = -2;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_container")))
			myDrawingObject = 0;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_text")))
			myDrawingObject = 10;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_image")))
			myDrawingObject = 40;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_rectangle")))
			myDrawingObject = 20;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_line")))
			myDrawingObject = 21;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_table")))
			myDrawingObject = 100;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_barcode")))
			myDrawingObject = 50;
		if (cmd.equals(Messages.getString("PduiRgBuilder.buttons.component_chart")))
			myDrawingObject = 60;
		myBuilderIcons.setSelection(myDrawingObject);

		deselectActualArea();
		myEditPopup.setActive(myDrawingObject);
	}

	/**
	 * Reverse of setDrawingObject: takes the tool from the icon bar, selects the menu radio item
	 * with the same label and clears the selection so the new tool starts fresh.
	 */
	public void builderIconsSelected(java.awt.event.ActionEvent e) {
		myDrawingObject = myBuilderIcons.getSelection();
		String s = null;
		switch (myDrawingObject) {
		case -2:
			s = Messages.getString("PduiRgBuilder.buttons.mark_table_cell");
			break;
		case -1:
			s = Messages.getString("PduiRgBuilder.buttons.mark");
			break;
		case 0:
			s = Messages.getString("PduiRgBuilder.buttons.component_container");
			break;
		case 10:
			s = Messages.getString("PduiRgBuilder.buttons.component_text");
			break;
		case 20:
			s = Messages.getString("PduiRgBuilder.buttons.component_rectangle");
			break;
		case 21:
			s = Messages.getString("PduiRgBuilder.buttons.component_line");
			break;
		case 40:
			s = Messages.getString("PduiRgBuilder.buttons.component_image");
			break;
		case 50:
			s = Messages.getString("PduiRgBuilder.buttons.component_barcode");
			break;
		case 60:
			s = Messages.getString("PduiRgBuilder.buttons.component_chart");
			break;
		case 100:
			s = Messages.getString("PduiRgBuilder.buttons.component_table");
			break;
		}
		if (s != null) {
			for (java.util.Enumeration<javax.swing.AbstractButton> enu = myToolItems.getElements(); enu.hasMoreElements();) {
				AbstractButton ab = enu.nextElement();
				if (ab.getText().equals(s)) {
					ab.setSelected(true);
					break;
				}
			}
		}

		deselectActualArea();
		Graphics2D pg2d = transformToScreen(myDrawingArea.getPanelsGraphics());
		Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
		myMarkedAreas.deselectAllAreas(pg2d, g2d);
		myEditPopup.setActive(myDrawingObject);
	}

	/**
	 * Editiert Parameter des aktuellen ModelAreas. Es wird ein Popup-Fenster geöffnet, in welchem weitere Eigenschaften des ModelAreas
	 * eingetragen werden können.
	 * 
	 * @exception IllegalArgumentException
	 * @exception WriterException
	 * @exception IOException
	 */
	public void editProperties()
		throws IllegalArgumentException, WriterException, IOException {
		// This and the table commands below all use panel graphics transformed to point space and
		// repaint after the change.
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.editProperties(transformToScreen(g));
		repaint();
	}

	/**
	 * Editiert Tabellenvorgaben des aktuellen PduiRGArea. Es wird ein Popup-Fenster geöffnet, in welchem weitere Eigenschaften der
	 * Tabelle eingetragen werden können.
	 */
	public void defineTableProperties() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.defineTableProperties(transformToScreen(g));
		repaint();
	}

	/**
	 * Fügt eine neue Tabellenzeile ein.
	 */
	public void insertTableRow() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.insertTableRow(transformToScreen(g));
		repaint();
	}

	/**
	 * Setzt Zellenbreite auf Inhalt.
	 */
	public void adjustColumnWidth() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.adjustColumnWidth(transformToScreen(g));
		repaint();
	}

	/**
	 * Setzt alle Zellenbreiten gleich.
	 */
	public void equalCellWidth() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.equalCellWidth(transformToScreen(g));
		repaint();
	}

	/**
	 * Löscht die dem ausgewählten Bereich entsprechenden Tabellenzeilen
	 */
	public void deleteRow() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.deleteRow(transformToScreen(g));
		repaint();
	}

	/**
	 * Fuegt auf der Selektierten Zeile eine Zelle ein.
	 */
	public void insertCell() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.insertCell(transformToScreen(g));
		repaint();
	}

	/**
	 * Ändert den Typ der ausgewählten Zellen.
	 */
	public void changeCellType() {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.changeCellType(transformToScreen(g));
		repaint();
	}

	/**
	 * Setzt ausgewählten Inhalten Textinhalt.
	 * 
	 * @param e
	 */
	public void setSelectedAreasText(KeyEvent e, KeyEvent keyPressedEvent) {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.setSelectedAreasText(transformToScreen(g), e, keyPressedEvent);
		repaint();
	}

	/**
	 * Setzt ausgewählten Inhalten Datenadresse.
	 */
	public void setSelectedAreasAddress(KeyEvent e, KeyEvent keyPressedEvent) {
		Graphics g = myDrawingArea.getPanelsGraphics();
		myMarkedAreas.setSelectedAreasAddress(transformToScreen(g), e, keyPressedEvent);
		repaint();
	}

	/**
	 * Navigiert innerhalb der Tabelle.
	 * 
	 * @param e
	 */
	public void navigateInTable(KeyEvent e) {
		Graphics2D pg2d = transformToScreen(myDrawingArea.getPanelsGraphics());
		Graphics2D g2d = transformToScreen(myDrawingArea.getGraphics());
		myMarkedAreas.navigateInTable(pg2d, g2d, e);
		repaint();
	}

	/** Öffnet den Seiteneinrichtungsdialog und übernimmt das gewählte Seitenformat */
	public void setPaperValues(ActionEvent e) {
		// Opens the page setup preset to the default printer when one is chosen and applies the
		// returned format; PrinterJob.pageDialog returns the passed format unchanged when
		// cancelled.
		PrinterJob printJob = PrinterJob.getPrinterJob();

		if(myDefaultPrinter != null) {
			try {
				printJob.setPrintService(myDefaultPrinter);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		printJob.setPrintable(myReportPages);
		printJob.setPageable(myReportPages);

		PageFormat pageFormat = printJob.pageDialog(myReportPages.getPageFormat());
		setPageFormat(pageFormat);
	}
	
	public PrintService getDefaultPrinter() {
		return myDefaultPrinter;

	}
	/**
	 * Looks the printer up by exact service name; an unknown name clears the default and prints a
	 * message. With save set, the choice is stored in preferences, or the entry is removed when
	 * none was found.
	 */
	public void setDefaultPrinter(final String printerName, final boolean save) {
		myDefaultPrinter = null;
		if(printerName != null ) {
			for(PrintService printSvc:  PrinterJob.lookupPrintServices()){
				if(printerName.equals(printSvc.getName())){
					myDefaultPrinter = printSvc;
					break;
				}
			}
			if(myDefaultPrinter == null)
				System.err.println("Der Drucker mit dem Namen \"" + printerName +"\" existiert nicht auf diesem System, " +
						"der Standarddrucker wurde nicht gesetzt.");
		}
		
		if(save) {
			if(myDefaultPrinter != null)
				prefs.put(LAST_PAGE_SETTINGS_PRINTER, myDefaultPrinter.getName());
			else 
				prefs.remove(LAST_PAGE_SETTINGS_PRINTER);
		}
	}
	
	/**
	 * Setzt PageFormat
	 * 
	 * @param format PageFormat
	 */
	public void setPageFormat(final PageFormat format) {
		// Runs through JGSwingCmd.go(); a loaded print file is rebuilt because its pages depend on
		// the page format.
		new zenderen.controls.components.JGSwingCmd() {
			public void run() {
				myReportPages.setPageFormat(format, false);

				myDrawingArea.setPreferredSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH
					+ getPaperHeight()));
				myDrawingArea.setSize(new java.awt.Dimension(2 * myInsetW + getPaperWidth(), 2 * myInsetH + getPaperHeight()));

				if (myIsProprt) {
					myGraphics2D = myDrawingArea.getGraphics();
					myReportPages.setGraphics(new PduiRGGraphics((java.awt.Graphics2D) myGraphics2D));
					myReportPages.removeAllChildren();
					myReportPages.createPrintPages();
					myIsDesign = false;
					myReportPages.setDesign(false);
					myReportDocumentID = 0;
				}

				myDrawingArea.revalidate();
				repaint();
			}
		}.go();
	}
	
	/** Setzt die Seitennummer im Builder */
	private void setPageNumber() {
		// The field's value is offered to the document and the field is then set to the page the
		// document reports, so a rejected number is replaced.
		if (!GraphicsEnvironment.isHeadless() && myReportPages != null) {
			if (myActualArea != null) {
				myActualArea.setSelected(false);
				myActualArea = null;
			}
			if (myReportPages.setPageNumber(myPageNumberField.getValue())) {
				myPageNumberField.setValue(myReportPages.getPageNumber());
				repaint();
			} else {
				myPageNumberField.setValue(myReportPages.getPageNumber());
			}
			// In design mode the toolbar also shows the report ID and page type of the design
			// page; the field counts from 1, design pages from 0.
			if (myIsDesign) {
				int pageNumber = myPageNumberField.getValue();
				PduiRGPage page = myReportPages.getDesignPage(pageNumber - 1);
				if (!myIsPreview) {
					myReportIDField.setText(Integer.toString(page.getReportID()));
					myPageTypeField.setText(PduiRGConstants.nameForPagetype(page.getPageType()));
				}
			}
		}
	}

	/** Mergt mit der übergebenen DatenQuelle */
	public void mergeData(PduiRGDataInterface dataInterface, boolean frameIsVisible) {
		// A null source asks the user for a file, and a cancelled dialog returns after design mode
		// was already cleared. Merging waits while another merge runs, then streams address and
		// content pairs into the documents; print pages are only built when frameIsVisible is
		// true, and sendDocumentAsEmail passes false and builds them itself.
		myIsDesign = false;
		PduiRGDataInterface dataSource;
		if (dataInterface == null) {
			if (!myDataImport.openDialog())
				return;
			dataSource = myDataImport;
		} else {
			dataSource = dataInterface;
		}
		myLastMergeData = dataSource;
		
		setProgressBar(0, "builder");
		showStatus(Messages.getString("PduiRgBuilder.status.merging"));
		myFileSize = dataSource.length();
		try {
			// Polls every 100 ms until a concurrent merge or load clears the merge status.
			while (myReportPages.isInMergingStatus()) {
				GarviNia.sleep(100L);
			}
			myReportPages.setMergeStatus(true);
			setCursorToWait(true);
			setApropriateCursor(myLastCursorX, myLastCursorY);
			//in jedem Fall erzeugen wir die dataPages neu
			myReportPages.createDataPages();

			// Zuordnung der Mergelisten vornehmen
			myReportDocumentID = -1;
			String address;
			// A "Dokument1" or "Dokument" address starts the next document, so the first one gets
			// ID 0. Example: Dokument, A, B, Dokument, C puts A and B into document 0 and C into
			// document 1. Empty addresses are skipped without reading a content.
			while ((address = dataSource.getAddress()) != null) {
				if (address.equals("Dokument1") || address.equals("Dokument")) {
					myReportDocumentID++;
				} else {
					if (!address.equals("")) {
						String content = dataSource.getContent();
						myReportPages.setData(myReportDocumentID, address, content);
					}

				}
				// Percent of the source read so far; a source of length 0 makes this long division
				// throw ArithmeticException, which the Exception handler catches.
				setProgressBar((int) (100L * dataSource.getPosition() / myFileSize), "builder");
			}
			// Zuordnung zuendgestellt

			if (frameIsVisible)
				myReportPages.createPrintPages();
			setCursorToWait(false);
			setApropriateCursor(myLastCursorX, myLastCursorY);
			myReportPages.setMergeStatus(false);

		} catch (Exception ex) {
			ex.printStackTrace();
			setCursorToWait(false);
			setApropriateCursor(myLastCursorX, myLastCursorY);
			myReportPages.setMergeStatus(false);
		} catch (Throwable l) {
			l.printStackTrace();
			myReportPages.destroyDataPages();
			JOptionPane.showMessageDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.low_memory"), Messages
				.getString("PduiRgBuilder.dialog.attention_title"), JOptionPane.ERROR_MESSAGE);
		}

		// In every case the builder ends in merged view with the page field limited to the merged
		// page count.
		myReportPages.setDesign(false);
		myReportDocumentID = 0;

		setMaxPages(myReportPages.getPageCount());
		repaint();
		setProgressBar(0, "builder");
		showStatus("");
	}

	/**
	 * Speichert letzte Mergeliste</p>
	 * Ruft einen Filechooser an, der den Speichernamen und sonstige Infos (Verzeichnis) abfragt. Danach Ruft er die
	 * Save-Methode mit dem gegebenen Filenamen auf
	 */
	private void saveLastMergeData() {
		//Create a file chooser
		javax.swing.JFileChooser fc = new javax.swing.JFileChooser(myLastMergeFile != null ? myLastMergeFile
			: "P:\\");

		// Lets the user choose an .rgm name, remembers it in the shared last merge file and writes
		// the data.
		PduiRGExtensionFileFilter ff = new PduiRGExtensionFileFilter("rgm", Messages
			.getString("PduiRgBuilder.dialog.merge_files"));
		fc.addChoosableFileFilter(ff);
		fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.save_merge_file"));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new java.io.File(myLastMergeFile != null ? myLastMergeFile : "debug.rgm"));

		//Show it.
		int returnVal = fc.showSaveDialog(myFrame);

		if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
			String filename = fc.getSelectedFile().getAbsolutePath();

			// Example: "data" becomes "data.rgm".
			if (!filename.endsWith(".rgm")) {
				filename = filename + ".rgm";
			}
			myLastMergeFile = filename;

			saveLastMergeData(filename);
		}
	}
	private void saveLastMergeData(String filename) {
		try {
			// Writes in the connection's charset and records it in the first line, followed by one
			// document marker; each further entry becomes an address line and a content line, each
			// ending with a semicolon.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename, false), Connection.getCharset()));
			pw.println("***RGM-ENCODING***=" + Connection.getCharset()); //Encoding-Info mitschreiben
			String address;
			String content;
			pw.println("Dokument");
			// reset rewinds the source; its first address is then read and discarded before the
			// loop.
			myLastMergeData.reset();
			//Der erste Eintrag wird uebersprungen
			address = myLastMergeData.getAddress();
			while ((address = myLastMergeData.getAddress()) != null) {
				pw.println(address.concat(";"));
				content = myLastMergeData.getContent();
				pw.println(content.concat(";"));
			}
			pw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setzt die maximale Seitenzahl im Seitennummernfeld
	 * @param value maximale Seitenzahl
	 */
	public void setMaxPages(int value) {
		// Runs later on the Swing thread; without a page field, as when headless, no limit is set.
		new JGSwingCmd() {
			@Override
			public void run() {
				if (myPageNumberField != null) {
					PduiIntegerTextField integerTextField = myPageNumberField.getIntegerTextField();
					if (integerTextField != null)
						integerTextField.setMaxValue(value);
				}
			}
		}.goLater();
	}

	/**
	 * Liesst die uebergebenen Mail-Felder aus dem PduiRGDataInterface und
	 * übergibt dieses an den PduiRGDocument
	 * @param dataInterface  Ein PduiRGDataInterface oder null
	 * @return false, wenn dataInterface null ist, sonst isSendAsEmail()
	 */
	public boolean getEmailFromMerge(PduiRGDataInterface dataInterface, boolean isVisible) {
		// Reads address and content pairs into the document's mail settings until the source ends
		// or setEmailData returns false, skipping document markers and empty addresses, then
		// rewinds the source for the real merge.
		if (dataInterface == null)
			return false;
		PduiRGDataInterface dataSource;
		dataSource = dataInterface;
		boolean isEmailData = true;
		String address;
		String content;
		while ((address = dataSource.getAddress()) != null && isEmailData) {
			//Dokument-Eintraege und leere Adressen ueberspringen
			if ((!address.equals("Dokument1")) && (!address.equals("Dokument")) && (!address.equals(""))) {
				//Ueber PduiRGDocument die Werte setzen
				content = dataSource.getContent();
				isEmailData = myReportPages.setEmailData(address, content);
			}
		}
		//Den DataInterface zuruecksetzen
		dataSource.reset();

		return isSendAsEmail();
	}

	private static PduiSaveFileChooser getSaveFileChooser() {
	    if(theSaveFileChooser == null) {
	        theSaveFileChooser = new PduiSaveFileChooser();
	    }
	    
	    return theSaveFileChooser;
	}
	/**
	 * Shows the shared chooser preset to fileTypName.extension and returns the chosen absolute
	 * path with the extension appended when absent, or null when cancelled. Each call adds another
	 * filter to the shared chooser.
	 */
	private String getChoosedFilename(String fileTypName, String extension) {
		String filename;
		filename = fileTypName + "." + extension; 
		//Das Save-Element vorbereiten und anzeigen
		getSaveFileChooser().addChoosableFileFilter(new PduiRGExtensionFileFilter(extension, fileTypName));
		getSaveFileChooser().setDialogTitle(fileTypName + " " + Messages.getString("PduiRgBuilder.dialog._save...")); //$NON-NLS-1$ //$NON-NLS-2$
		getSaveFileChooser().setAcceptAllFileFilterUsed(false);
		getSaveFileChooser().setSelectedFile(new File(filename));
		
		if (getSaveFileChooser().showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			filename = getSaveFileChooser().getSelectedFile().getAbsolutePath();
			if (!filename.endsWith("." + extension)) {
				filename = filename.concat("." + extension);
			}
			return filename;
		}
		return null;
	}

	/**
	 * Exports the document's text to Excel: each child's toString becomes lines, duplicate lines
	 * are removed, lines holding <br> or ; are split into separate lines, and each line is split
	 * at tabs into cells. Column widths come from the cells, images go into the sheet's drawing,
	 * and progress is shown per row.
	 */
	private void createXLSX() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String excelFilename = prefs.get(LAST_XLSX_FILE, "Unbenannt.xlsx"); //$NON-NLS-1$ //$NON-NLS-2$

		//Das Save-Element vorbereiten und anzeigen
		fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("xlsx", "Excel Datei")); //$NON-NLS-1$ //$NON-NLS-2$
		fc.setDialogTitle("Excel Datei " + Messages.getString("PduiRgBuilder.dialog._save...")); //$NON-NLS-1$ //$NON-NLS-2$
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File(excelFilename));
		if (fc.showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			excelFilename = fc.getSelectedFile().getAbsolutePath();

			// Makes sure the name ends with .xlsx before it is stored in preferences.
			String filenameCorrected=GarviNia.checkAndAddFileExtension("xlsx", excelFilename);
			excelFilename = filenameCorrected;
			prefs.put(LAST_XLSX_FILE, excelFilename); //$NON-NLS-1$
			PduiXLSXGen xlsxGen = new PduiXLSXGen(excelFilename);

			int rowIndex = 0;
			int cellIndex = 0;

			StringBuilder htmlBuffer = new StringBuilder();
			String htmlString;
			int childrenNumber = myReportPages.getNumberOfChildren();
			for(int i=0; i<childrenNumber; i++) {
			    htmlString = myReportPages.getChildByID(i).toString();
			    htmlBuffer.append(htmlString).append("\n");	// jede Seite auf eigenen Zeilen
			}
			htmlString = htmlBuffer.toString();
			
			ArrayList<String> lines = new ArrayList<String>(Arrays.asList(htmlString.split("\\r?\\n"))); //$NON-NLS-1$

			//Doppelte Zeilen entfernen
			lines = GarviNia.removeDuplicatesFrom(lines);

			Document doc = xlsxGen.getWorkSheet().getDocument();
			SheetData sheetData = new SheetData(doc);
			
			System.out.println("PduiRGBuilder::createXLSX > " + lines.size() + " Rows!");

			//Erkennen, ob <br> in der Row enthalten ist. Dann neue Zeilen
			//durch split erstellen
			for (int i=0; i<lines.size(); i++) {		
				final String line = lines.get(i);
				
				String[] breakLines = line.split("<br>"); //$NON-NLS-1$
				if (breakLines.length > 1) {
					// The pieces go right after the current line and the line is then removed, so
					// the first piece takes its index and the loop continues with the second.
					// Example: ["a<br>b"] becomes ["a", "b"].
					int insertIndex = i + 1;
					for(String breakLine:breakLines) {
					    lines.add(insertIndex++, breakLine);
					}
					//Bereits gesplittete Zeile entfernen
					lines.remove(i);
				}
				
			}

			//Eigene Zeile anlegen, wenn ; erkannt wird
			for (int i=0; i<lines.size(); i++) {		
				final String line = lines.get(i);
				
				// Same splitting at semicolons, so every ;-separated part becomes its own row.
				String[] breakLines = line.split(";"); //$NON-NLS-1$
				if (breakLines.length > 1) {
					int insertIndex = i + 1;
					for(String breakLine:breakLines) {
					    lines.add(insertIndex++, breakLine);
					}
					//Bereits gesplittete Zeile entfernen
					lines.remove(i);
				}
				
			}
			
			//In Excel Zeilen in Spalten aufteilen
			JFrame thisReference=myFrame;
			// The frame is made visible so the progress monitor has an owner on screen.
			myFrame.setVisible(true);
			setPrintProgressDialog(new ProgressMonitor(thisReference, "XLSX erstellen", "", 1, lines.size())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			
			// Column index to width; a later cell with a width above 0 overwrites an earlier one
			// in the same column.
			Map<Integer, Double> maps= new HashMap<Integer, Double>();
			
			myProgressDialog.setMillisToDecideToPopup(0);
			myProgressDialog.setMillisToPopup(0);
			for(final String line : lines) {
				
				//ExcelRow excel row
				ExcelRow excelRow=new ExcelRow(doc,rowIndex);				
				
				//Lesen der Spalten
				String[] values = line.split("\t"); //$NON-NLS-1$

				// Tabs separate columns; cellIndex goes back to 0 after each row.
				for (String value : values) {
				
					//Erstellen der Zelle, mit automatischer Bestimmung der Klasse
					ExcelCell excelCell = ExcelCell.createCell(xlsxGen,doc, rowIndex, cellIndex, value);

					double width = excelCell.getWidth();
					//Spaltenbreite speichern
					if(width>0) maps.put(cellIndex, width);
					
					//Zelle in Row ablegen
					excelRow.addCell(excelCell);
					
					//Wenn die erzeugte Zelle ein Excel Image ist, dann in Drawing ablegen
					if(excelCell instanceof ExcelImage) {
						final ExcelImage excelImage=(ExcelImage) excelCell;
						//Image der Zeichnung hinzufügen
						xlsxGen.getDrawing().addImage(excelImage);
					}
					
					cellIndex++;
				}
				rowIndex++;
				// Copied into a final local because the progress command reads it later on the
				// Swing thread.
				final int progress=rowIndex;

				//Row in den XLSX Tabellenblatt ablegen
				sheetData.addRow(excelRow);

				//Progress setzen
				new JGSwingCmd() {
					@Override
					public void run() {
						myProgressDialog.setProgress(progress);
						myProgressDialog.setNote(Messages.getString("PduiRGDocument.Line") + progress + "/" + myProgressDialog.getMaximum()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}

				}.goLater();

				cellIndex = 0;
			}
			
			myProgressDialog.close();
			
			//Tabellendaten mit Spaltenbreiten ablegen
			xlsxGen.getWorkSheet().addSheetData(sheetData, maps);

			xlsxGen.createFile(null);
		} else {
			fc.cancelSelection();
		}
	} 

	/**
	 * Picks a default name: when the document's mail PDF name is "attach.pdf" the last saved PDF
	 * path is used, otherwise the mail name is placed in the directory of the last saved PDF.
	 * Example: last file /out/x.pdf and name invoice.pdf preset /out/invoice.pdf.
	 */
	public void createPDF() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String pdfFilename = myReportPages.getEmailPdfFilename();
		if("attach.pdf".equals(pdfFilename))
			pdfFilename = prefs.get(LAST_PDF_FILE, "attach.pdf");
		else {
			//Verzeichnis der zuletzt gespeicherten PDF-Datei verwenden
			String lastPdfFileLocation = prefs.get(LAST_PDF_FILE, null);
			if(lastPdfFileLocation != null) {
				String lastAbsoluteFilePath = new File(lastPdfFileLocation).getAbsolutePath();
				// The directory comes from removing the file's name from its absolute path.
				lastPdfFileLocation = lastAbsoluteFilePath.replace(new File(lastPdfFileLocation).getName(), "");
				pdfFilename = lastPdfFileLocation + pdfFilename;
			}
		}
		//Das Save-Element vorbereiten und anzeigen
		fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("pdf", "PDF Datei"));
		fc.setDialogTitle("PDF Datei " + Messages.getString("PduiRgBuilder.dialog._save..."));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File(pdfFilename));
		if (fc.showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			pdfFilename = fc.getSelectedFile().getAbsolutePath();

			String filenameCorrected=GarviNia.checkAndAddFileExtension("pdf", pdfFilename);
			pdfFilename = filenameCorrected;
			prefs.put(LAST_PDF_FILE, pdfFilename);
			// Without an after-action the PDF job is queued and the call returns at once.
			createPDF(pdfFilename,null);

		} else {
			fc.cancelSelection();
		}
	}

	public void createTIFF() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String tiffFilename = prefs.get(LAST_TIFF_FILE, "attach.tiff");
		//Das Save-Element vorbereiten und anzeigen
		fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("tiff", "TIFF Datei"));
		fc.setDialogTitle("TIFF Datei" + Messages.getString("PduiRgBuilder.dialog._save..."));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File(tiffFilename));
		if (fc.showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			tiffFilename = fc.getSelectedFile().getAbsolutePath();

			String filenameCorrected=GarviNia.checkAndAddFileExtension("tiff", tiffFilename);
			tiffFilename = filenameCorrected;
			prefs.put(LAST_TIFF_FILE, tiffFilename);
			createTiff(tiffFilename,null);

		} else {
			fc.cancelSelection();
		}
	}

	/**
	 * Queues TIFF rendering: a progress monitor over all pages appears, the window ignores close
	 * requests, an existing file is deleted or the directory created, then the document draws
	 * itself into the file. A cancel deletes the file afterwards, and doAfterwards is queued as a
	 * separate job behind the rendering.
	 */
	public void createTiff(final String tiffFilename, final Runnable doAfterwards) {
		Runnable r = new Runnable() {
			@Override
			public void run() {	
				//Falls noch kein Document aufgebaut wurde, steht PageFormat auf null
				float w, h;
				if ((myReportPages != null) && (myReportPages.getPageFormat() != null)) {
					w = (float) myReportPages.getPageFormat().getWidth();
					h = (float) myReportPages.getPageFormat().getHeight();
				} else { //Keine Einträge vorhanden!
					w = (float) 0.0;
					h = (float) 0.0;
				}
				
				//Fortschrittsanzeige aufbauen
				JFrame thisReference=myFrame;
				setPrintProgressDialog(new ProgressMonitor(thisReference, Messages.getString("PduiRgBuilder.status.tiff_creation"), "", 1, myReportPages.getNumberOfPages()));
				myProgressDialog.setMillisToDecideToPopup(0);
				myProgressDialog.setMillisToPopup(0);
				int closeAction=thisReference.getDefaultCloseOperation();
				thisReference.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				File file=new File(tiffFilename);
				if(file.exists()) file.delete(); else {
					//Zielverzeichnis anlegen wenn NÖTIG
				if(!file.getParentFile().exists()) if(!file.getParentFile().mkdirs()) {
						System.out.println("Zielverzeichnis konnte nicht angelegt werden: "+file.getParent());
						return;
					}
				}

				//Draw
				myReportPages.draw(w, h ,tiffFilename);
	
				
				new JGSwingCmd() {
					@Override
					public void run() {
						boolean wasCanceled = myProgressDialog.isCanceled();
						myProgressDialog.close();
						thisReference.setDefaultCloseOperation(closeAction);
						if(wasCanceled)
							new File(tiffFilename).delete();
						
					}

				}.goLater();
	
			}
		};

		addJob(r);
		
		if(doAfterwards!=null) addJob(doAfterwards);
	
	}
	
	
	/**
	 * Adapts a Runnable after-action to the Callable form; no result is needed, so the call
	 * returns after queuing.
	 */
	public boolean createPDF(final String pdfFilename, final Runnable doAfterwards) {
		Callable<Boolean> c=null;
		if(doAfterwards!=null) c=new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				doAfterwards.run();
				return true;
			}};
			
		return createPDF(pdfFilename,c,false);
	}
	
	
	
	
	/**
	 * With needResult the rendering runs on the calling thread and the after-action's result is
	 * returned; otherwise it is queued and true returns at once. Headless use throws
	 * HeadlessException, since a frame and progress monitor are needed.
	 */
	public boolean createPDF(final String pdfFilename, final Callable<Boolean> doAfterwards, final boolean needResult) {
		if(java.awt.GraphicsEnvironment.isHeadless()) throw new HeadlessException();
		Callable<Boolean> r = new Callable<Boolean>() {
			@Override
			public Boolean call() throws FileNotFoundException {	
				//Falls noch kein Document aufgebaut wurde, steht PageFormat auf null
				float w, h;
				if ((myReportPages != null) && (myReportPages.getPageFormat() != null)) {
					w = (float) myReportPages.getPageFormat().getWidth();
					h = (float) myReportPages.getPageFormat().getHeight();
				} else { //Keine Einträge vorhanden!
					w = (float) 0.0;
					h = (float) 0.0;
				}
				//Fortschrittsanzeige aufbauen
				JFrame thisReference=myFrame;
				setPrintProgressDialog(new ProgressMonitor(thisReference, Messages.getString("PduiRgBuilder.status.pdf_creation"), "", 1, myReportPages.getNumberOfPages()));
				myProgressDialog.setMillisToDecideToPopup(0);
				myProgressDialog.setMillisToPopup(0);
				// The window ignores close requests while rendering; the saved close operation is
				// restored when the monitor closes.
				int closeAction=thisReference.getDefaultCloseOperation();
				thisReference.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				// Rendering goes to name.tmp first and is renamed only if the user did not cancel,
				// so a cancelled run leaves nothing under the final name.
				String tmpFilename=pdfFilename+".tmp"; 
				File pdfFile=new File(pdfFilename);
				if(pdfFile.exists()) pdfFile.delete(); else { //ZIELverzeichnis ANLEGEN
					if (!pdfFile.getParentFile().exists()) if(!pdfFile.getParentFile().mkdirs()) {
						System.out.println("Zielverzeichnis konnte nicht angelegt werden: "+pdfFile.getParent());
						return false;
					}
				}

				//PDF zunaechst in eine temporaere Datei schreiben
				try {
					myReportPages.drawPdf(new File(tmpFilename), w, h);
				} catch (RuntimeException ex) {
					// On a runtime failure the monitor is closed and the close operation restored
					// before the exception propagates.
					new JGSwingCmd() {
						@Override
						public void run() {
							myProgressDialog.close();
							thisReference.setDefaultCloseOperation(closeAction);
						}
					}.goLater();
					throw ex;
				}
	
				JGSwingCmd swingCmd=new JGSwingCmd() {
					@Override
					public void run() {
						// Starts as true, so without an after-action the result is true; a failing
						// or false after-action turns it false.
						jgresult=true;
						boolean wasCanceled = myProgressDialog.isCanceled();
						myProgressDialog.close();
						thisReference.setDefaultCloseOperation(closeAction);
						if(wasCanceled)
							new File(tmpFilename).delete();
						else {
							new File(tmpFilename).renameTo(pdfFile);
							if(doAfterwards!=null) {
								// With needResult the after-action runs inside this command and
								// its result becomes the command's; otherwise it is handed to
								// goOutside and its result is not returned.
								if(needResult) try {jgresult=doAfterwards.call();} catch(Exception ex) {
									jgresult=false;
								} else {
									new JGSwingCmd() {public void run() {
										try {doAfterwards.call();} catch(Exception ex) {jgresult=false;}
									}}.goOutside();
								}							
							} 
						}
						
					}

				}; 
				
				// go() returns the command's result; goLater only schedules it.
				if(needResult) return (Boolean)swingCmd.go(); else {
					swingCmd.goLater();
					return true;
				}
	

			}
		};

		// needResult runs the rendering on the caller's thread, otherwise it joins the job queue;
		// exceptions are printed and make the synchronous variant return false.
		if(needResult) {try {return r.call();} catch(Exception ex) {ex.printStackTrace(); return false;}} else {
			addJob(new Runnable(){
				@Override
				public void run() {
					try {r.call();} catch(Exception ex) {ex.printStackTrace();}
				}
			});
			return true;
		}	
	
	}
	
	public boolean sendEmail(final String recipient, String filename, final String subject, final String content, boolean interactive) {
		return sendEmail(recipient,filename,subject,content,interactive,false);
	}
	/**
	 * Renders the document into the temp directory and mails it as attachment through a mailer
	 * from MailerFactory. Returns false when no mailer is available; otherwise the result follows
	 * createPDF, which is true right away unless needResult is set.
	 */
	public boolean sendEmail(final String recipient, String filename, final String subject, final String content, boolean interactive, boolean needResult) {
	    final Mailer mailer = MailerFactory.getMailer(interactive);
	    if (mailer == null) {
	    	System.err.println("MailerFactory.getMailer(" + interactive + "): Kein passender Mailer gefunden."); //$NON-NLS-1$ //$NON-NLS-2$
	        return false;
	    }
	    if (filename == null) {
	    	filename = "document.pdf"; //$NON-NLS-1$
	    }
	    // The temp directory is prepended by plain concatenation; the optional conversions then
	    // adjust umlauts and whitespace in the whole path.
	    filename = Gui.getOptions().tempdir + filename;
		if (Gui.getOptions().replaceMailAttachmentUmlauts) {			
			filename = GarviNia.convertMailAttachmentName(filename);
		}
		if (Gui.getOptions().replaceMailAttachmentWhitespace) {
			filename = GarviNia.convertMailAttachmentWhitespace(filename);
		}

		final String ffilename=filename;
	    Callable<Boolean> r = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				
				// The attachment is deleted when the JVM exits, not after sending.
				new File(ffilename).deleteOnExit();
				
				MailResult result = mailer.sendMail(recipient, subject, content, new Mailer.Attachment(ffilename));
	
				if (result.getResultCode() != 0) {
					final String message=Messages.getString("PduiRgBuilder.dialog.mail_error_source") + mailer.getClass().getName() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_description")+ result.getMessage() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_code")+ result.getResultCode(); //$NON-NLS-1$ //$NON-NLS-2$
					// Interactive callers see an error dialog; otherwise the failure goes to
					// standard error.
					if (interactive) {
						new JGSwingCmd() {
							@Override
							public void run() {
						        JOptionPane.showMessageDialog(myFrame,
						        		message,
						        		Messages.getString("PduiRgBuilder.dialog.mail_error_occured"), //$NON-NLS-1$
						        		JOptionPane.ERROR_MESSAGE);
						} }.goLater();
					} else {
						System.err.println("Fehler beim Mailversand an \"" + recipient + "\"\n" + message);
					}
					return false;
				}
				return true;
			}
	    };
	    
	    return createPDF(filename, r, needResult);
	}
	
	/**
	 * Asks for a fax number, renders the document to a temp PDF and, once written, hands it to the
	 * fax service; no service or a cancelled input ends here. A failure shows an error dialog,
	 * success a confirmation.
	 */
	public void sendFax() {
		FaxService faxService = FaxServiceFactory.getFaxService(false);
		if (faxService == null) {
			return;
		}
		String faxNumber = JOptionPane.showInputDialog(myFrame,
	    		Messages.getString("PduiRgBuilder.dialog.fax_title"),         //$NON-NLS-1$
	    		Messages.getString("PduiRgBuilder.dialog.fax_recipient_input") //$NON-NLS-1$
	    		);
		if (faxNumber == null) {
			return;
		}

	    try {
	    	final String ffilename = File.createTempFile("fax", ".pdf").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
		    Runnable r = new Runnable() {
				public void run() {
				    MailResult result = faxService.sendFax(faxNumber, null, ffilename);

				    if (result.getResultCode() != 0) {
				        new JGSwingCmd() {
							@Override
							public void run() {
								JOptionPane.showMessageDialog(myFrame,
								Messages.getString("PduiRgBuilder.dialog.mail_error_source") + faxService.getClass().getName() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_description")+ result.getMessage() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_code")+ result.getResultCode(), //$NON-NLS-1$ 
														Messages.getString("PduiRgBuilder.dialog.mail_error_occured"), //$NON-NLS-1$
								        		JOptionPane.ERROR_MESSAGE);
								}
				        	}.goLater();
				    } else {
						JOptionPane.showMessageDialog(myFrame,
									Messages.getString("PduiRgBuilder.dialog.fax_send")
				        		);
				    }
				};
		    };
	
		    createPDF(ffilename, r);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the document to a temp PDF and then runs the program from the options with the PDF
	 * path as its only argument, waiting for it; a non-zero exit code is reported in a dialog.
	 */
	public void callSignotec() {
		try {
			final File pdfFile = File.createTempFile("signotec", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			pdfFile.deleteOnExit();
			
			Runnable r = new Runnable() {
				public void run() {	
					try {			    
						Process p = Runtime.getRuntime().exec(new String[] {
								Gui.getOptions().signotecPath,
								pdfFile.getAbsolutePath()
						});
						
						int result = p.waitFor();
						
						if (result != 0) {
					        JOptionPane.showMessageDialog(myFrame,
					        		Messages.getString("PduiRgBuilder.dialog.signotec_error_code") + result,
					        		Messages.getString("PduiRgBuilder.dialog.signotec_error_title"),
					        		JOptionPane.ERROR_MESSAGE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
		    };
		    
		    createPDF(pdfFile.getAbsolutePath(), r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendEmail() {

		sendEmail(myReportPages.getEmailFrom(), myReportPages.getEmailPdfFilename(), null);
	}

	/** Erzeugt ein Email dialog */
	public void sendEmail(final String recepient, final String filename, final String subject) {
		// With needResult false this call returns true whenever a mailer exists, so the manual
		// dialog below appears only when MailerFactory has none.
		if (sendEmail(recepient, filename, subject, "", true)) {
			return;
		}

		// The previous focus manager is restored after the modal dialog returns.
		FocusManager oldFocusManager = GarviNia.setFocusManager(null); // for JTextFields

		final java.awt.Dimension dlgDim = new Dimension(530, 380);
		final JDialog sendEmailDlg = new JDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.mail.title"), true);
		sendEmailDlg.setSize(dlgDim);
		sendEmailDlg.setResizable(false);
		sendEmailDlg.getContentPane().setLayout(new XYLayout(dlgDim.width, dlgDim.height));
		sendEmailDlg.setLocationRelativeTo(myFrame);

		JTextField emailTextField = new JTextField();
		emailTextField.setPreferredSize(new Dimension(500, emailTextField.getPreferredSize().height));
		JTextField emailRefField = new JTextField();
		emailRefField.setPreferredSize(new Dimension(500, emailRefField.getPreferredSize().height));
		JTextArea emailContentTextArea = new JTextArea();
		JScrollPane contentScrollPane = new JScrollPane(emailContentTextArea);
		contentScrollPane.setPreferredSize(new Dimension(250, 120));

		// Host, user, password and sender fields start with document values but are then
		// overwritten with the values from the options.
		final JTextField emailHostField = new JTextField(myReportPages.getEmailHost());
		emailHostField.setPreferredSize(new Dimension(220, emailHostField.getPreferredSize().height));

		final JTextField emailFromAddressField = new JTextField(myReportPages.getEmailFrom());
		emailFromAddressField.setPreferredSize(new Dimension(220, emailFromAddressField.getPreferredSize().height));

		final JTextField emailUserField = new JTextField(myReportPages.getEmailUser());
		emailUserField.setPreferredSize(new Dimension(220, emailUserField.getPreferredSize().height));

		final JPasswordField emailPasswordField = new JPasswordField();
		emailPasswordField.setPreferredSize(new Dimension(220, emailPasswordField.getPreferredSize().height));

		final JTextField emailFilenameField = new JTextField(myReportPages.getEmailPdfFilename());
		emailFilenameField.setPreferredSize(new Dimension(220, emailFilenameField.getPreferredSize().height));

		JButton okButton = new JButton(Messages.getString("PduiRgBuilder.dialog.mail.send"));
		JButton cancelButton = new JButton(Messages.getString("PduiRgBuilder.dialog.mail.cancel"));

		Container c = sendEmailDlg.getContentPane();
		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.recipients")), "10,10");
		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.recipient_tip_1") + Messages.getString("PduiRgBuilder.dialog.mail.recipient_tip_2")), "10,30");
		c.add(emailTextField, "10,50");
		if (recepient != null) {
			emailTextField.setText(recepient);
		}

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.subject")), "10,80");
		c.add(emailRefField, "10,100");
		if (subject != null) {
			emailRefField.setText(subject);
		}

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.text")), "10,130");

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.host")), "280,130");
		c.add(emailHostField, "280,150");
		emailHostField.setText(Gui.getOptions().emailHost);

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.user")), "280,175");
		c.add(emailUserField, "280,195");
		emailUserField.setText(Gui.getOptions().emailUser);

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.password")), "280,220");
		c.add(emailPasswordField, "280,240");
		emailPasswordField.setText(Gui.getOptions().emailPassword);

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.account")), "280,270");
		c.add(emailFromAddressField, "280,285");
		emailFromAddressField.setText(Gui.getOptions().emailFromAddress);

		c.add(new JLabel(Messages.getString("PduiRgBuilder.dialog.mail.attachmentName")), "10,270");
		c.add(emailFilenameField, "10,285");
		c.add(contentScrollPane, "10,150");
		c.add(okButton, "10,315");
		c.add(cancelButton, "100,315");

		okButton.addActionListener(arg0 -> {
        String renamedFile = filename;

        // Der Anhang wird um die von User gewählte PDF-Datei erweitert bzw. verändert
        if (!emailFilenameField.getText().equals(filename) && !emailFilenameField.getText().trim().equals(".pdf") && filename != Messages.getString("PduiRgBuilder.filename.report_pdf") && emailFilenameField.getText().trim().replace(".pdf", "").length() > 1) {
            // A typed attachment name replaces filename only if it differs, is not just ".pdf" and
            // keeps more than one character once ".pdf" is removed; a name without .pdf gets it
            // appended, so "offer" becomes "offer.pdf".
            if (emailFilenameField.getText().toLowerCase().endsWith(".pdf")) {
                renamedFile = emailFilenameField.getText();
            } else if (!emailFilenameField.getText().toLowerCase().endsWith(".pdf")) {
                renamedFile = emailFilenameField.getText().concat(".pdf");
            }
        }

        String puffer = null;

        // The attachment path is the temp directory plus the final name.
        if (renamedFile.equals(filename)) {
            puffer = Gui.getOptions().tempdir + filename;
        } else if (!renamedFile.equals(filename)) {
            puffer = filename != null ? Gui.getOptions().tempdir + renamedFile : Gui.getOptions().tempdir + Messages.getString("PduiRgBuilder.filename.report_pdf");
        }

        final String pdfFile = puffer;

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs after the PDF is written, with the dialog's current field values; on
                // success the file is deleted and the dialog disposed, otherwise an error is
                // shown.
                final SMTPMailer mailer = new SMTPMailer(emailHostField.getText(), emailFromAddressField.getText());
                mailer.setLogin(emailUserField.getText(), new String(emailPasswordField.getPassword()));
                final MailResult result = mailer.sendMail(emailTextField.getText(), emailRefField.getText(), emailContentTextArea.getText(), new Mailer.Attachment(pdfFile));

                if (result.getResultCode() == 0) {
                    final File file = new File(pdfFile);
                    file.deleteOnExit();
                    file.delete();
                    sendEmailDlg.dispose();
                } else {
                    JOptionPane.showMessageDialog(null, result.getMessage(), Messages.getString("PduiRgBuilder.dialog.mail_could_not_be_send"), JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        // hide immediately and send async
        sendEmailDlg.setVisible(false);
        createPDF(pdfFile, r);

    });

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendEmailDlg.setVisible(false);
			}
		});
		// The dialog is modal, so show blocks until OK or cancel hides it.
		sendEmailDlg.show();
		GarviNia.setFocusManager(oldFocusManager);
	}

	/**
	 * Returns to the layout; the page field is limited to the number of design pages.
	 */
	private void switchToDesignMode() {
		myIsDesign = true;
		myReportPages.setDesign(true);
		setMaxPages(myReportPages.getNumberOfDesignPages());
		repaint();
	}

	public void print(final boolean isPrintDirect) {
		print(isPrintDirect, myReportPages);
	}

	/**
	 * Queued print to the named printer without a dialog; errors are logged with the printer name.
	 */
	public void printBatch(final String printer) {
		addJob(() -> {
            try {
                myReportPages.initPrint();
                PrintUtilities.batchPrint(printer, myReportPages, myReportPages.getPageFormat(), myReportPages);
                myReportPages.exitPrint();
            } catch (final Exception ex) {
                System.out.println("Error while printing on printer \"" + printer + "\"");
                ex.printStackTrace();
            }
        });
	}

	/**
	 * Optionally confirms a repeat print, then queues the job: printer and attributes are
	 * prepared, the dialog is shown unless printing directly, and the printing itself runs on its
	 * own thread while the job thread polls the progress monitor for a cancel.
	 */
	public void print(final boolean isPrintDirect, final Pageable pageable) {
		if (myIsAlreadyPrinted && Gui.getOptions().doublePrintWarning) {
			int result = JOptionPane.showConfirmDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.alreadyprinted.message"), Messages.getString("PduiRgBuilder.dialog.alreadyprinted.title"), JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}

		addJob(() -> {
            final PrinterJob printJob = PrinterJob.getPrinterJob();

            if (myDefaultPrinter != null) {
                try {
                    printJob.setPrintService(myDefaultPrinter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            final PrintRequestAttributeSet request = getPrinterAttributes(printJob);
            printJob.setPageable(pageable);
            printJob.setCopies(myReportPages.getCopiesToPrint());

			boolean isDoPrint = false;

            if (isPrintDirect) {
                isDoPrint = true;
            } else {
                // The print dialog runs through JGSwingCmd.go(); its boolean result decides
                // whether printing starts.
                isDoPrint = (Boolean) new JGSwingCmd() {
                    @Override
                    public void run() {
                        if (Gui.getOptions().oldPrintDialog) {
                            jgresult = printJob.printDialog();
                        } else {
                            jgresult = printJob.printDialog(request);
                        }
                    }
                }.go();
            }

			// Captured before printing so it can be restored afterwards, also after a direct print
			// closes the window.
			final int closeOperation = myFrame.getDefaultCloseOperation();

			if (isDoPrint) {
				final Runnable r = new Runnable() { // der eigentliche Druck-Vorgang
                    @Override
                    public void run() {
                        try {
                            // check if the pageFormat is okay on this printer
                            final PageFormat pf = myReportPages.getPageFormat();
                            // validatePage adapts the format to the printer. A moved imageable
                            // origin becomes a translation and a smaller imageable area a scale.
                            // Example: a width of 500 points reduced to 480 scales x by 0.96.
                            final PageFormat vpf = printJob.validatePage(pf);
                            final AffineTransform scale = new AffineTransform();
                            if (pf.getImageableX() != vpf.getImageableX() || pf.getImageableY() != vpf.getImageableY()) {
                                scale.translate(vpf.getImageableX() - pf.getImageableX(), vpf.getImageableY() - pf.getImageableY());
                            }
                            if (pf.getImageableWidth() > vpf.getImageableWidth() || pf.getImageableHeight() > vpf.getImageableHeight()) {
                                scale.scale(vpf.getImageableWidth() / pf.getImageableWidth(), vpf.getImageableHeight() / pf.getImageableHeight());
                            }

                            // Only a real change is passed to the document, and it is cleared
                            // after printing.
                            if (!scale.equals(new AffineTransform())) {
                                myReportPages.setPrintScaling(scale);
                            }

                            myReportPages.initPrint();
                            if (Gui.getOptions().oldPrintDialog) {
                                printJob.print();
                            } else {
                                printJob.print(request);
                            }
                            myReportPages.exitPrint();

                            // clear Print-end
                            myReportPages.setPrintScaling(null);
                            setProgressBar(0, "builder");
                            showStatus(""); // remove printing status

                            myIsAlreadyPrinted = true;

                            // A direct print closes the window afterwards by sending windowClosing
                            // to every listener, which runs exit and saves the configuration.
                            if (isPrintDirect) {
                                WindowListener[] listeners = myFrame.getWindowListeners();
                                for (int i = 0; i < listeners.length; i++) {
                                    listeners[i].windowClosing(new WindowEvent(myFrame, WindowEvent.WINDOW_CLOSING));
                                }
                                myFrame.setDefaultCloseOperation(closeOperation);
                            }
                        } catch (final PrinterAbortException pae) {
                            System.out.println("Drucken abgebrochen: " + pae.getMessage());
                        } catch (final PrinterException pe) {
                            System.out.println("Error printing: " + pe);
                            pe.printStackTrace();
                        }
                    }
                };

				// progress dialog
				setPrintProgressDialog(new ProgressMonitor(myFrame, Messages.getString("PduiRgBuilder.status.printing"), "", 0, pageable.getNumberOfPages()));
				// sofort entscheiden und sofort anzeigen
				myProgressDialog.setMillisToDecideToPopup(0);
				myProgressDialog.setMillisToPopup(0);

				Thread printingThread = new Thread(r);
				printingThread.start();

				// Checks every 200 ms; the job thread stays busy here, so later jobs wait until
				// printing ends or is cancelled.
				while (printingThread.isAlive() && !myProgressDialog.isCanceled()) {
					try {
						Thread.sleep(200);
					} catch (final InterruptedException ignored) {
					}
				}

				// On cancel the printer job is cancelled and the printing thread joined before the
				// monitor closes.
				if (myProgressDialog.isCanceled()) {
					printJob.cancel();
					try {
						printingThread.join();
					} catch (final InterruptedException ignored) {
					}
				}
				// hide progressmonitor
				myProgressDialog.close();
				myFrame.setDefaultCloseOperation(closeOperation);
			}
		});
	}

	/**
	 * Builds the attribute set for the dialog and the print call: copies, a job name with the
	 * document name, duplex when enabled, and an optional resolution from the
	 * printerResolutionFile option.
	 */
	private PrintRequestAttributeSet getPrinterAttributes(final PrinterJob printerJob) {
		final PrintRequestAttributeSet request = new HashPrintRequestAttributeSet();
		request.add(new Copies(myReportPages.getCopiesToPrint()));
		request.add(new JobName(Messages.getString("PduiRgBuilder.print.job_name") + myDocumentName, null));

		if (myReportPages.isDuplexEnabled()) {
			request.add(Sides.DUPLEX);
		}
		
		final String resolutionFile = Gui.getOptions().printerResolutionFile;

		// Every following Line of resolution-file:
		// printer name,horizontal dpi, vertical dpi
		// Example:
		// \\printserver\printername,2000,2000
		if (resolutionFile == null) {
			return request;
		}

		if (!new File(resolutionFile).exists()) {
			System.err.println("printerResoltionFile not Found: \"" + resolutionFile + "\"");
			return request;
		}

		try {
			final RandomAccessFile raf = new RandomAccessFile(resolutionFile, "r");
			String line;
			while ((line = raf.readLine()) != null) {
				String[] data = line.split(",");
				if (data.length == 3) {
					// Only lines whose first field equals the current print service name apply;
					// 100 is the dots-per-inch unit of PrinterResolution. A non-numeric value
					// throws NumberFormatException, which the IOException handler does not catch.
					if (data[0].equals(printerJob.getPrintService().getName())) {
						System.out.println("Setting Resoltion for Printer \"" + data[0] + "\" to " + data[1] + "*" + data[2] + " DPI");
						request.add(new PrinterResolution(Integer.parseInt(data[1]), Integer.parseInt(data[2]), 100));
					}
				} else {
					System.err.println("Invalid Line \"" + line + "\" in File: " + resolutionFile);
				}
			}
			raf.close();
		} catch (final IOException ie) {
			ie.printStackTrace();
		}

		return request;
	}

	/**
	 * Holt das Aktuelle Dialog in dem der Status des Ausdrucks angezeigt wird
	 *
	 * @return the printProgressDialog.
	 */
	public ProgressMonitor getPrintProgressDialog() {
		return myProgressDialog;
	}

	/**
	 * @param progressDialog The printProgressDialog to set.
	 */
	public void setPrintProgressDialog(final ProgressMonitor progressDialog) {
		// The previous monitor is closed before being replaced, so only one progress dialog stays
		// open.
		if (myProgressDialog != null) {
			myProgressDialog.close();
		}
		myProgressDialog = progressDialog;
	}

	/**
	 * Central dispatcher for menu items, toolbar buttons, fields and document events, chosen by
	 * action command; unknown commands are ignored.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final String cmd = e.getActionCommand();

		if (cmd.equals("newDocument")) {
			newDocument();
		} else if (cmd.equals("loadFromFile")) {
			loadFromFile(e);
		} else if (cmd.equals("saveToFile")) {
			saveToFile(e);
		} else if (cmd.equals("saveToFileAs")) {
			saveToFileAs(e);
		} else if (cmd.equals("saveLastMergeData")) {
			saveLastMergeData();
		} else if (cmd.equals("editProperties")) {
			myReportPages.editProperties(transformToScreen(myDrawingArea.getGraphics()));
			setPageNumber();
		} else if (cmd.equals("mergeData")) {
			mergeData(null, true);
		} else if (cmd.equals("openProprt")) {
			loadProprt();
		} else if (cmd.equals("createPDF")) {
			createPDF();
		} else if (cmd.equals("createTIFF")) {
			createTIFF();
		} else if (cmd.equals("createXLSX")) {
			createXLSX();
		} else if (cmd.equals("sendEmail")) {
			sendEmail();
		} else if (cmd.equals("sendFax")) {
			sendFax();
		} else if (cmd.equals("signotec")) {
			callSignotec();
		} else if (cmd.equals("sendAutoMails")) {
			sendAutoMails();
		} else if (cmd.equals("switchToDesignMode")) {
			switchToDesignMode();
		} else if (cmd.equals("setPaperValues")) {
			setPaperValues(e);
		} else if (cmd.equals("setStandardPrinter")) {
			selectStandardPrinter();
		} else if (cmd.equals("print")) { // immediate print
			print(true);
		} else if (cmd.equals("printWithDialog")) {
			// getNonMailPageCount counts pages without a mail address. When some pages have one,
			// the user chooses between printing all pages and only those without address; the
			// first option, index 0 or OK_OPTION, prints all.
			int pageCount = myReportPages.getNonMailPageCount();
			if (pageCount > 0) {
				// skip dialog if no page has a mail address
				if (myReportPages.getPageCount() == pageCount) {
					print(false);
					return;
				}
				final String message = Messages.getString("PduiRgBuilder.dialog.automail.message_1") + pageCount + Messages.getString("PduiRgBuilder.dialog.automail.message_2");

				int result = JOptionPane.showOptionDialog(myFrame, message, Messages.getString("PduiRgBuilder.dialog.automail.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, // don't use a custom Icon
						new String[]{Messages.getString("PduiRgBuilder.dialog.automail.all"), Messages.getString("PduiRgBuilder.dialog.automail.without_address")}, // this is the array
						Messages.getString("PduiRgBuilder.dialog.automail.all")); // default button title
				if (result == JOptionPane.OK_OPTION) {
					print(false);
				} else {
					myReportPages.printNonMailPages();
				}
			} else {
				print(false);
			}
		} else if (cmd.equals("exit")) {
			exit();
		} else if (cmd.equals("copySelected")) {
			copySelected();
		} else if (cmd.equals("insertSelected")) {
			insertSelected();
		} else if (cmd.equals("cutSelected")) {
			cutSelected();
		} else if (cmd.equals("deleteSelected")) {
			deleteSelected();
		} else if (cmd.equals("bringToFront")) {
			bringToFront(e);
		} else if (cmd.equals("sendToBack")) {
			sendToBack(e);
		} else if (cmd.equals("editAreaProperties")) {
			try {
				editProperties();
			} catch (IllegalArgumentException | WriterException | IOException e1) {
				e1.printStackTrace();
			}
		} else if (cmd.equals("setZoom")) {
			setZoom(e);
		} else if (cmd.equals("setIsFitToWindow")) {
			setIsFitToWindow(e);
		} else if (cmd.equals("showAddresses")) {
			showAddresses(e);
		} else if (cmd.equals("switchAliasing")) {
			switchAliasing(e);
		} else if (cmd.equals("setDrawingObject")) {
			setDrawingObject(e);
		} else if (cmd.equals("builderIconsSelected")) {
			builderIconsSelected(e);
		} else if (cmd.equals("searchFor")) {
			searchFor();
		} else if (cmd.equals("textAttributesChanged")) {
			textAttributesChanged(e);
		} else if (cmd.equals("snapChanged")) {
			snapChanged(e);
		} else if (cmd.equals("setPageNumber")) {
			setPageNumber();
		} else if (cmd.equals("showAboutDlg")) {
			showAboutDlg();
		} else if (cmd.equals("changeBorder")) {
			borderPropsChanged();
		} else if (cmd.equals("changeDistance")) {
			distancePropsChanged();
		} else if (cmd.equals("Automail Status changed") && !GraphicsEnvironment.isHeadless()) {
		    // must happen in Swing EventQueue
			new JGSwingCmd() {
                @Override
                public void run() {
                    // The document signals auto-mail availability in the event's modifiers:
                    // non-zero enables the send button.
                    final boolean autoMailsEnabled = e.getModifiers() != 0;
                    // show popup: options && now activated
                    if (autoMailsEnabled && Gui.getOptions().showAutomailPopup && !mySendAutoMailButton.isEnabled()) {
                        // The info popup appears only on the change from disabled to enabled, and
                        // only when the option allows it.
                        JOptionPane.showMessageDialog(null, Messages.getString("PduiRgBuilder.popup.auto_mail_active"), "", JOptionPane.INFORMATION_MESSAGE);
                    }
                    mySendAutoMailButton.setEnabled(autoMailsEnabled);
                }
            }.goLater();
		}
	}
	
	/**
	 * A cancelled selection returns null and keeps the current default; a chosen printer is stored
	 * in preferences.
	 */
	private void selectStandardPrinter() {
		final PrintService ps = PduiRGPrinterSelection.showDialog(myFrame,
				(myDefaultPrinter == null ? null : myDefaultPrinter.getName()));
		
		if (ps != null) {
			setDefaultPrinter(ps.getName(), true);
		}
	}
	
	/**
	 * Modal about box; setVisible blocks until OK hides it, and the listener is removed
	 * afterwards.
	 */
	private void showAboutDlg() {
		JDialog aboutDlg = new JDialog(myFrame, Messages.getString("PduiRgBuilder.menu.about"), true);
		aboutDlg.getContentPane().setLayout(new XYLayout(300, 200));
		aboutDlg.setSize(260, 160);
		JButton okButton = new JButton(Messages.getString("PduiRgBuilder.dialog.ok"));
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutDlg.setVisible(false);
			}
		};
		okButton.addActionListener(al);
		aboutDlg.setLocationRelativeTo(myFrame);
		aboutDlg.setResizable(false);
		aboutDlg.getContentPane().add(new JLabel("Report Genarator"), "20,10");
		aboutDlg.getContentPane().add(new JLabel("Copyright " + '\u00A9' + " Sample Vendor"), "20,30");
		aboutDlg.getContentPane().add(new JLabel("Java Version:"), "20,50");
		aboutDlg.getContentPane().add(new JLabel(System.getProperty("java.version")), "120,50");
		aboutDlg.getContentPane().add(new JLabel("Frontend Version:"), "20,70");
		aboutDlg.getContentPane().add(new JLabel(Gui.VERSION), "120,70");

		aboutDlg.getContentPane().add(okButton, "105,100");

		aboutDlg.setVisible(true);
		okButton.removeActionListener(al);
	}

	/**
	 * Saves the configuration, asks about unsaved layout changes outside preview, and disposes the
	 * frame unless cancelled; the frame's dispose then runs cleanup, which waits for a queued
	 * save.
	 */
	public void exit() {

		try{
			saveConfig();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		boolean dirty = false;
		boolean override = false;
		if( ! myIsPreview ) {
			dirty = myReportPages.compare(myReportPages.getWorkingDirectory());
		}
		if(dirty) {
			final Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"), Messages.getString("PduiRgBuilder.dialog.dismiss"), Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1") + " " + new File(myReportPages.getWorkingDirectory()).getName() + " " + Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					null);
			// Saving goes through the document's builder.
			if(reply == JOptionPane.YES_OPTION)
				myReportPages.getBuilder().saveToFile((ActionEvent)null);
			else if( reply == JOptionPane.NO_OPTION )
				override = false;
			else
				override = true;
		}
		if( ! override && myFrame != null )
			myFrame.dispose();
	}
	/**
	 * Two-phase shutdown: the first call marks disposal, starts the queue runner and returns; when
	 * the runner has finished all jobs it calls cleanup again on its own thread, which releases
	 * the preview's references or ends the JVM.
	 */
	public void cleanup() {
		disposeAfterJobs = true;
		startQueueRunner();
		if( Thread.currentThread() != myQueueRunner )	// if we are called immediatly, start another thread queue unless this is the one we created
			return;
		
		// Preview builders drop their document and view objects and empty the frame; design
		// builders exit the JVM with status 0.
		if( myIsPreview ) {
			if( myFrame != null ) {
				myGraphics2D = null;
				myReportPages = null;
				myDrawingArea = null;
				myScrollPane = null;
				myEditPopup = null;
				myFrame.getContentPane().removeAll();
				myMarkedAreas = null;
			}
		} else
			System.exit(0);
	}

	public PduiRGDocument getRGDocument() {
		return myReportPages;
	}

	public double getZoomPercentage() {
		return myZoomPercentage;
	}

	public void sendAutoMails() {
	    // Shows the dialog only while the window is not minimised.
	    sendAutoMails( myFrame.getState() != Frame.ICONIFIED );
	}
	/**
	 * Queued so auto-mails run after pending output jobs.
	 */
	public void sendAutoMails( final boolean showDialog ) {
		addJob(new Runnable() {
			public void run() {
				getRGDocument().sendAutoMails( showDialog );
			}
		});
	}

	/**
	 * Restores the last design file, last merge file, anti-aliasing, zoom and default printer,
	 * without writing the printer back.
	 */
	private void loadConfig(){
		String lastDesignFile = prefs.get(LAST_OPENED_DESIGN_FILE, "");
		if(lastDesignFile != null)
			myWorkingFile = lastDesignFile;

		myLastMergeFile = prefs.get(LAST_OPENED_MERGE_FILE, "");

		myIsAntiAliasing = prefs.getBoolean(LAST_ANTI_ALIASING, false);
		myZoomPercentage = prefs.getDouble(LAST_ZOOM_PERCENTAGE, myZoomPercentage);
		
		String printerName = prefs.get(LAST_PAGE_SETTINGS_PRINTER, null);
		setDefaultPrinter( printerName, false );
	}
	/**
	 * Negative window positions are clamped to 0 and the frame moved before its bounds are stored.
	 * Example: bounds at -8, -8 are saved as 0, 0. Values are flushed at once; a failed flush is
	 * only printed.
	 */
	private void saveConfig(){
		if( GraphicsEnvironment.isHeadless() )
			return;

		int myFramePosX = (int)myFrame.getBounds().getX();
		int myFramePosY = (int)myFrame.getBounds().getY();
		if(myFramePosX<0)
		    myFramePosX=0;
		if(myFramePosY<0)
		    myFramePosY=0;
		if(((int)myFrame.getBounds().getX()!=myFramePosX)||((int)myFrame.getBounds().getY()!=myFramePosY))
		    myFrame.setBounds(myFramePosX,myFramePosY,myFrame.getWidth(),myFrame.getHeight());
		prefs.put(LAST_WINDOW_BOUNDS, GarviNia.rectangleToString(myFrame.getBounds()));
		if(myWorkingFile != null)
			prefs.put(LAST_OPENED_DESIGN_FILE, myWorkingFile);
		// The merge file is saved whenever the import object exists, which the constructor always
		// creates.
		if(myDataImport != null)
			prefs.put(LAST_OPENED_MERGE_FILE, myLastMergeFile);

		prefs.putBoolean(LAST_ANTI_ALIASING, myIsAntiAliasing);
		prefs.putDouble(LAST_ZOOM_PERCENTAGE, myZoomPercentage);

		try{
			prefs.flush();
		}catch(BackingStoreException e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies the combined file line by line into the layout file until a line holding only a
	 * backspace character, then into the merge file. Both outputs are deleted at JVM exit.
	 */
	private static void splitRgp(String rgp, String rgd, String rgm) throws IOException {
		new File(rgd).deleteOnExit();
		new File(rgm).deleteOnExit();
		RandomAccessFile in = new RandomAccessFile(rgp, "r");
		PrintWriter out = new PrintWriter(rgd, "ISO-8859-1");	// readLine liefert die Bytes als ISO-8859-1-Zeichen: unverändert zurückschreiben
		String line;
		while((line = in.readLine()) != null) {
			// The separator line itself is not written.
			if(line.equals("\b")) {
				out.close();
				out = new PrintWriter(rgm, "ISO-8859-1");
				continue;
			}
			out.print(line + "\n");
		}
		out.close();
		in.close();
	}
	/**
	 * Strips .rgp for the base name, or keeps the whole name for other endings, and splits into
	 * base.rgd and base.rgm. Errors are printed and the base name is still returned. Example:
	 * x.rgp gives x.rgd and x.rgm, while x.dat gives x.dat.rgd and x.dat.rgm.
	 */
	private static String splitRgp(String filename) {
		String basename = filename;
		try {
			if(filename.endsWith(".rgp")) {
				basename = filename.substring(0, filename.length() - 4);
				splitRgp(basename + ".rgp", basename + ".rgd", basename + ".rgm");
			} else {
				basename = filename;
				splitRgp(basename, basename + ".rgd", basename + ".rgm");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return basename;
	}
	public static PduiRGBuilder openRgpFile(String filename) {
		return openRgpFile( filename, false );
	}
	/**
	 * Splits the file, opens an invisible preview builder, optionally minimised, registers an
	 * event loop that ends with the window, and merges the split data into the layout. Errors are
	 * printed, and the result can then be null or a partly set up builder.
	 */
	public static PduiRGBuilder openRgpFile(String filename, boolean minimized) {
		String basename = splitRgp(filename);
		PduiRGBuilder repgen = null;
		try {
			PduiRGFileDataImport di = new PduiRGFileDataImport(basename + ".rgm");
			repgen = new PduiRGBuilder( true, 0 );
			if( minimized )
				repgen.getFrame().setState( Frame.ICONIFIED );
			WindowAdapter adapter = new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					Gui.removeEventLoop(this);
				}

				public void windowClosing(WindowEvent e) {
					Gui.removeEventLoop(this);
				}
			};
			// The adapter keeps the application's event loop registered until this window closes.
			Gui.addEventLoop(adapter);
			repgen.myFrame.addWindowListener( adapter );
			repgen.loadDesignAndMerge(basename + ".rgd", di);
			repgen.myFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return repgen;
	}
	/**
	 * Splits the file, loads the layout in a preview builder, merges the data with off-screen ARGB
	 * graphics the size of the page, and writes the PDF under the given filename, replacing the
	 * combined input file.
	 */
	public static void convertRgp2Pdf(String filename) throws Exception {
		String basename = splitRgp(filename);
		PduiRGBuilder rgb = new PduiRGBuilder(true, true);
		rgb.loadFileByName(basename + ".rgd");
		PduiRGDocument pages = rgb.getRGDocument();

		float w = (float)pages.getPageFormat().getWidth();
		float h = (float)pages.getPageFormat().getHeight();
		BufferedImage img = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		pages.setGraphics(new PduiRGGraphics(g));
		rgb.mergeData(new PduiRGFileDataImport(basename + ".rgm"), true);
		g.dispose();
		pages.drawPdf( new File( filename ), w, h );
	}

	/**
	 * Each non-empty line names one combined file, converted in order; the first failure stops the
	 * run and yields 1, success yields 0, for use as exit code.
	 */
	public static int doMultipleRgp2PdfFrom(String filename) {
		try {							// filename contains a list of rgp files, each with a ".pdf" ending
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			String line;
			while((line = in.readLine()) != null)
				if(line.length() > 0)
					convertRgp2Pdf(line);
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	/**
	 * Runs through JGSwingCmd.go(): sets the system look and feel, reads -cfg, -merge, -file,
	 * -printstrings, -writepdf and -rgp2pdf, loads the configuration, then converts a list of
	 * combined files, writes one combined file as PDF, opens a design builder or merges a file
	 * into a layout. Afterwards sender, host and user from the options go into the document.
	 */
	public static void main(String[] args) {
		new JGSwingCmd() {
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch(Exception e) {
					PduiRGFunctions.showMessage(Messages.getString("PduiRgBuilder.dialog.look_and_feel_error"));
					System.exit(1);
				}

				PduiParameterParser pp = new PduiParameterParser(args);

				String paramConfigFile = pp.getValue("-cfg", "zenderen.ini");
				String paramMergeFile = pp.getValue("-merge");			
				String paramFileToOpen = pp.getValue("-file");
				
				// -printstrings counts only when its value parses to a non-zero integer.
				boolean printStrings = pp.getValue("-printstrings") != null && Integer.parseInt(pp.getValue("-printstrings")) != 0; 
				
				String pdfFilename = pp.getValue("-writepdf");
				String rgp2pdfcmdfile = pp.getValue("-rgp2pdf");

				if(paramConfigFile == null) {
					PduiRGFunctions.showMessage(Messages.getString("PduiRgBuilder.dialog.parameter_error"));
					System.exit(1);
				}

				new Gui(paramConfigFile);

				String emailHost = Gui.getOptions().emailHost;
				String emailFromUser = Gui.getOptions().emailUser;
				String emailFromAddress = Gui.getOptions().emailFromAddress;

				try {
					PduiRGBuilder rg = null;
					if(rgp2pdfcmdfile != null) {
						System.exit( doMultipleRgp2PdfFrom(rgp2pdfcmdfile));	// this also works if filename list contained just one line
					} else if( pdfFilename != null && paramFileToOpen.toLowerCase().endsWith(".rgp") )
					{
						// needResult true waits for the PDF before the JVM exits.
						PduiRGBuilder.openRgpFile(paramFileToOpen).createPDF( pdfFilename, null, true );
						System.exit(0);
					} else if(paramMergeFile == null) {
						rg = new PduiRGBuilder( 0 );
						if(paramFileToOpen != null)
							rg.loadFileByName(paramFileToOpen);
					} else {
						PduiRGDataImport di = new PduiRGFileDataImport(paramMergeFile);
						rg = new PduiRGBuilder( true, 0 );
						rg.loadDesignAndMerge(paramFileToOpen, di);
					}

					// The keys EF, EH and EU receive the sender address, host and user; absent
					// options become empty strings.
					PduiRGDocument doc = rg.getRGDocument();
					doc.setEmailData("EF", emailFromAddress != null ? emailFromAddress : "");
					doc.setEmailData("EH", emailHost != null ? emailHost : "");
					doc.setEmailData("EU", emailFromUser != null ? emailFromUser : "");

					if( printStrings ) {
						rg.printStrings();
						System.exit(0);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					System.exit(-1);
				}
			}
		}.go();
	}
	/**
	 * Runs the job inline when already on the queue runner, so a job that queues another does not
	 * wait behind itself; otherwise it is appended and an idle runner started. Returns the job,
	 * which the runner notifies when done.
	 */
	private Runnable addJob(Runnable job) {
		if( myQueueRunner == Thread.currentThread() )
			job.run();
		else {
			myJobQueue.add( job );
			startQueueRunner();
		}
		return job;
	}
	public void setParentFrame(PduiFrame frame) {
		myParentFrame = frame;
	}
	public PduiFrame getParentFrame() {
		return myParentFrame;
	}
	
	/**
	 * Starts a runner only if none is alive. The runner takes jobs from the front until the queue
	 * is empty and catches everything a job throws; out-of-memory errors also show a dialog.
	 */
	private void startQueueRunner() {
		if(myQueueRunner != null && myQueueRunner.isAlive())
			return;
		myQueueRunner = new Thread("Repgen Queue Runner") {
			public void run() {
				while(! myJobQueue.isEmpty()) {
					Runnable r = myJobQueue.removeFirst();
					try {
						r.run();
					} catch(final Throwable ex) {
						if(ex instanceof OutOfMemoryError)
							new JGSwingCmd() {
								public void run() {
									JOptionPane.showMessageDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.low_memory"), Messages.getString("PduiRgBuilder.dialog.attention_title"), JOptionPane.ERROR_MESSAGE);							
								}
						}.goLater();
						ex.printStackTrace();
					}
					// Wakes any thread waiting on the job object once it has run.
					synchronized(r){
						r.notifyAll();
					}
				}
				// With disposal pending, cleanup runs here on the runner thread after the last
				// job; this is the call that tears down.
				if( disposeAfterJobs )
					cleanup();
				// Cleared so the next addJob starts a fresh runner.
				myQueueRunner = null;
			}
		};
		myQueueRunner.start();
	}

	public void windowActivated(WindowEvent event) {
	}
	public void windowClosed(WindowEvent event) {
	}
	/**
	 * Closing the window runs exit, which may ask to save and then disposes the frame.
	 */
	public void windowClosing(WindowEvent event) {
		exit();
	}
	public void windowDeactivated(WindowEvent event) { }
	public void windowDeiconified(WindowEvent event) {
	}
	public void windowIconified(WindowEvent event) { }
	public void windowOpened(WindowEvent event) { }

	public JFrame getFrame(){ return myFrame;}
}
