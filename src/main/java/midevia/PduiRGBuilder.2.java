package midevia;

import com.google.zxing.WriterException;
import fax.FaxServiceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import garvinia.GarviNia;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGTextstyleProperties;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.controls.components.FlashingButton;
import zenderen.controls.swingextensions.ToolBarLayout;
import zenderen.misc.Messages;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener
{
  private static final Preferences prefs = Preferences.userRoot().node("/valdato/PduiRGBuilder");
  private JFrame myFrame; // Contains all GUI Components
  private String myFileToEdit = null;
  private Dimension minimumWindowSize = new Dimension(800, 600);
  private JMenuBar myMenuBar;
  private double myZoomPercentage = 1.0;
  private PduiRGFontChooser myFontChooser;
  private PduiRGPointsizeChooser myPointsizeChooser;
  private PduiRGTextstyleProperties myTextstyleProperties;
  private PduiRGJustificationProperties myJustificationProperties;
  private PduiRGColorChooser myTextColorChooser;
  private PduiRGColorChooser myBackgroundColorChooser;
  private int myPixPerInch;
  private Graphics myGraphics2D;
  private int myDrawingObject;
  private PduiRGDrawingArea myDrawingArea;
  private JScrollPane myScrollPane;
  private JPanel myRulerH;
  private JPanel myRulerV;
  private int myHScrollBarValue;
  private int myVScrollBarValue;
  private int lastSBValue;
  private int scrollBarRes = 0;
  private JPanel myIconPane;
  private PduiRGFileDataImport myDataImport;

  int myLastCursorX, myLastCursorY;
  boolean myIsVisibleCursor;

  private PduiRGDocument myReportPages;
  private boolean myIsDesign;
  private PduiRGEditPopup myEditPopup;
  private boolean myIsOpenObject;
  private int myActualID;
  private PduiRGArea myActualArea;
  private PduiRGMarkedAreaList myMarkedAreas;
  private int myEditMode;
  private ArrayList<Component> myDesignComponents;
  private PduiRGBuilderIcons myBuilderIcons;
  private PduiRGLabelIntegerTextField myPageNumberField;
  private PduiRGLabelTextField myReportIDField;
  private PduiRGLabelTextField myPageTypeField;
  private JTextField mySnapXField, mySnapYField;
  private JPanel myRasterPane;
  public boolean myIsAntiAliasing;
  private boolean myIsVisible;
  private double mySnapToX, mySnapToY;
  private boolean myIsProprt;
  private JPanel myStatusBar;
  private JTextField myStatusField;
  private JTextField myMemoryField;
  private JProgressBar myProgressBar;
  private ToolBarLayout tbl;
  private JCheckBox myRasterActivatedField;
  private boolean myIsPreview;
  private boolean myIsWaitCursor;
  private int myInsetW, myInsetH;
  private PduiRGBorderProps myBorderProps;
  private DistanceProps myDistanceProps;
  private ButtonGroup myToolItems;
  private JButton mySendAutoMailButton;

  public PduiRGBuilder(boolean isVisible, boolean isPreview) throws Exception
  {
    if (!GraphicsEnvironment.isHeadless())
    {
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
          cleanup();
        }
      };
      myFrame.addComponentListener(this);
      myFrame.addWindowListener(this);
      myFrame.setMinimumSize(minimumWindowSize);
    }
    myIsPreview = isPreview;
    myIsVisible = isVisible;
    loadConfig();

    if (myFrame != null)
    {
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
          JScrollBar vertical = myScrollPane.getVerticalScrollBar();
          PduiIntegerTextField integerTextField = myPageNumberField.getIntegerTextField();

          int
              currentValue = vertical.getValue(),
              activePageNum = myPageNumberField.getValue();
          double
              notches = e.getPreciseWheelRotation();
          int
              maxPageNum = integerTextField.maxValue();

          if (lastSBValue == currentValue)
          {
            if (scrollBarRes > 3)
            {
              if (activePageNum == 1 || activePageNum == maxPageNum)
                return;
              scrollBarRes = 0;
            }
          }
          else
          {
            scrollBarRes = 0;
            if (isInDesignMode() && maxPageNum == 101 && activePageNum == 1)
              return;
          }
          if (notches > 0)
          {
            if (scrollBarRes == 3 && activePageNum < maxPageNum)
            {
              if (activePageNum == maxPageNum && vertical.getValue() == vertical.getMinimum())
              {
                notches = 0;
                return;
              }
              // go to the next page and show its top
              myPageNumberField.up();
              final JScrollBar v = vertical;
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
            if (scrollBarRes == 3 && activePageNum > 1)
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
    JMenu menu = new JMenu(Messages.getString("PduiRgBuilder.menu.file"));
    myMenuBar.add(menu);
    if (!myIsPreview)
      addMenuItem(Messages.getString("PduiRgBuilder.menu.new"), "newDocument", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.open"), "loadFromFile", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.save"), "saveToFile", true, menu);
    addMenuItem(Messages.getString("PduiRgBuilder.menu.saveas"), "saveToFileAs", false, menu);
    menu.addSeparator();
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
      addMenuItem(Messages.getString("PduiRgBuilder.menu.properties"), "editProperties", true, menu);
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

      Rectangle dfltBounds = new Rectangle(0, 0, (int)(screenSize.getWidth() * 0.9), (int)(screenSize.getHeight() * 0.9));
      Rectangle bounds = dfltBounds;
      bounds = GarviNia.parseRectangle(prefs.get("LastWindowBounds", null));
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

    myReportPages.addActionListener(this);
    myLastCursorX = -1;
    myLastCursorY = -1;
    myIsVisibleCursor = false;
    myIsDesign = true;
    myActualArea = null;
    myMarkedAreas = new PduiRGMarkedAreaList(
      transformToScreen(myDrawingArea.getGraphics()),
      transformToScreen(myDrawingArea.getPanelsGraphics()),
      myReportPages
    );
    myEditMode = 0; // no edit operation

    newDocument();
    setPageNumber();
    myIsProprt = false;

    if (myFileToEdit != null)
    {
      loadFileByName(myFileToEdit);
      myFileToEdit = null;
    }

    snapChanged();
    if (myFrame != null)
    {
      myFrame.validate();
      myFrame.setVisible(isVisible);
    }
    myDrawingArea.requestFocusInWindow();
    GarviNia.fixMacMemoryLeak();
  }
}
