package midevia;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import mail.Mailer;
import mail.SMTPMailer;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGMatchcodeTable;
import midevia.area.PduiRGText;
import midevia.mail.MailResult;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

/**
 * Hauptklasse des Dokumentbauers.
 */
public class PduiRGBuilder 
  implements MouseListener, MouseMotionListener, 
             KeyListener, ActionListener, ComponentListener, WindowListener
{
  private static final Preferences prefs = Preferences.userRoot ().node ("/valdato/PduiRGBuilder");

  private JFrame myFrame;
  private Dimension minimumWindowSize = new Dimension (800, 600);
  private double myZoomPercentage = 1.0;
  private int myPixPerInch;
  private Graphics myGraphics2D;
  private PduiRGDrawingArea myDrawingArea;
  private JPanel myRulerH;
  private JPanel myRulerV;
  private int myHScrollBarValue;
  private int myVScrollBarValue;
  int myLastCursorX;
  int myLastCursorY;
  boolean myIsVisibleCursor;

  private PduiRGDocument myReportPages;
  private int myReportDocumentID;
  private boolean myIsDesign;
  private static String myLastMergeFile = ""; //$NON-NLS-1$
  private ArrayList<Component> myDesignComponents;
  private boolean myIsVisible;
  private double mySnapToX;
  private double mySnapToY;
  private boolean myIsProprt;
  private boolean myIsPreview;
  private boolean myIsWaitCursor;
  private int myInsetW;
  private int myInsetH;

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

  public PduiRGBuilder (String reportFile, String mergeData, String title, PduiRGMatchcodeTable table, PduiFrame parentFrame) throws Exception
  {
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
    if (myReportPages.getDesignPage (0).getNumberOfAllChildren () == 0) {

      pf.setOrientation (PageFormat.LANDSCAPE);
      Paper paper = pf.getPaper ();
      paper.setSize (595.4399999999999, 841.68);
      paper.setImageableArea (0, 0, paper.getWidth (), paper.getHeight ());
      pf.setPaper (paper);
      myReportPages.setPageFormat (pf, false);

      myDrawingArea.setPreferredSize (new java.awt.Dimension (2 * myInsetW + getPaperWidth (), 2 * myInsetH + getPaperHeight ()));
      myDrawingArea.setSize          (new java.awt.Dimension (2 * myInsetW + getPaperWidth (), 2 * myInsetH + getPaperHeight ()));

      myReportPages.getDesignPage (0).add (table);
    }
    else {
      // Auf table und title matchen
      for (int i = 0; i < myReportPages.getNumberOfDesignPages (); i++) {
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

      if (!GraphicsEnvironment.isHeadless ()) {
        PduiRGDataImport dataImport = new PduiRGStringDataImport (mergeData);
        mergeData (dataImport, true);
      }
    }
    else {
      myReportPages.createDataPages ();
      myReportPages.createPrintPages ();
    }
    myIsDesign = false;
    myReportPages.setDesign (false);
    myReportDocumentID = 0;
    setMaxPages (myReportPages.getPageCount ());
    repaint ();
  }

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

  public void loadDesignAndMerge (String designFile, PduiRGDataInterface dataInterface,
      boolean isVisible) throws Exception {
    for (int i = 0; i < myDesignComponents.size (); i++)
      ((JComponent) myDesignComponents.get (i)).setEnabled (false);
    mySnapToX = 0.0;
    mySnapToY = 0.0;
    snapChanged (mySnapToX, mySnapToY);

    getEmailFromMerge (dataInterface, myIsVisible);

    if (!myReportPages.isSendAsEmail ()) {
      if (myFrame != null) {
        myFrame.setVisible (!myReportPages.isSendAsEmail ());
        if (isVisible)
          myFrame.toFront ();
        else
          myFrame.setVisible (false);
      }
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
      String directory = Gui.getOptions ().saveAllMergefiles;
      DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmssSSS"); //$NON-NLS-1$
      File file = new File (directory, "autosave-" + df.format (new Date ()) + ".rgm"); //$NON-NLS-1$ //$NON-NLS-2$
      System.out.println ("Saving Mergefile: " + file.getAbsolutePath ()); //$NON-NLS-1$
      saveLastMergeData (file.getAbsolutePath ());
    } // Ende Debug
  }

  public void loadProprt () {
    JFileChooser fc = new JFileChooser (myReportPages.getWorkingDirectory ());

    String proprtFilename = prefs.get ("LastProprtFile", "Druckdatei"); //$NON-NLS-1$ //$NON-NLS-2$
    fc.setDialogTitle (Messages.getString("PduiRgBuilder.dialog.open_proprt_file")); //$NON-NLS-1$
    fc.setSelectedFile (new File (proprtFilename));

    if (fc.showSaveDialog (myFrame) == JFileChooser.APPROVE_OPTION) {
      proprtFilename = fc.getSelectedFile ().getAbsolutePath ();
      prefs.put ("LastProprtFile", proprtFilename); //$NON-NLS-1$
      try {
        loadProprt (proprtFilename);
      } catch (Exception ex) {
        ex.printStackTrace ();
      }
    }
  }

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

  public void sendDocumentAsEmail (final PduiRGDataInterface dataInterface) {
    addJob (new Runnable () {
          public void run () {
            float w = 0;
            float h = 0;
            if (myReportPages != null && myReportPages.getPageFormat () != null) {
              w = (float)myReportPages.getPageFormat ().getWidth ();
              h = (float)myReportPages.getPageFormat ().getHeight ();
            }
            File pdfFile = new File (myReportPages.getEmailPdfFilename ());
            if (!pdfFile.isAbsolute ())
              pdfFile = new File (Gui.getOptions ().tempdir + pdfFile.getName ());

            try {
              BufferedImage img = new BufferedImage ((int) w, (int) h, BufferedImage.TYPE_INT_ARGB);
              myReportPages.setGraphics (new PduiRGGraphics (img.createGraphics ()));

              mergeData (dataInterface, false);
              myReportPages.createPrintPages ();

              myReportPages.drawPdf (pdfFile, w, h);
              myReportPages.getGraphics ().dispose ();
            } catch (Exception e) {
              e.printStackTrace ();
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
              JOptionPane.showMessageDialog (myFrame,
                  Messages.getString("PduiRgBuilder.dialog.mail_error_1") + result + "): " + result.getMessage (),  //$NON-NLS-1$ //$NON-NLS-2$
                  Messages.getString("PduiRgBuilder.dialog.mail_error_2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }

            exit ();
          }
        });
  }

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
    g.clipRect (myInsetW, 10, getPaperWidth (), 30);
    for (int i = 1; i <= (int) (getPaperWidth () / myZoomPercentage / myPixPerInch * 2.54); i++)
      g.drawString (Integer.toString (i),
          myInsetW + (int) (i * myZoomPercentage * myPixPerInch / 2.54 - fm.stringWidth (Integer.toString (i)) / 2.),
          10 + fh);
    g.setClip (oldClipBounds);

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

    g.setXORMode (Color.white);
    g.setColor (Color.red);
    if (myLastCursorX >= 0)
      g.drawLine (myLastCursorX, 10, myLastCursorX, 40);
    g.setPaintMode ();
  }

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
}
