/*
 * Models a report document that keeps two page sets: design pages that are edited as templates,
 * and print pages generated from them, which are held as this area's children. Data values reach
 * the document through setData. A "dataset" address closes the previous set by calling
 * createPrintPages, which formats cloned data pages and appends them as children, and then commits
 * those pages to a per-recipient MailData group. myIsDesign selects which page set navigation,
 * drawing, PDF/TIFF output and printing work on. setDesign(true) discards the print pages, data
 * pages and mail groups. sendAutoMails later renders each mail group to an attachment and sends it
 * by mail or fax, saving the failed ones as PDF files.
 */
package midevia.area;

import fax.FaxService;
import fax.FaxServiceFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.xml.bind.DatatypeConverter;

import garvinia.GarviNia;
import garvinia.TimestampPrintStream;

import mail.CommandlineMailer;
import mail.Mailer;
import mail.MailerFactory;
import mail.SMTPMailer;

import midevia.PduiImage;
import midevia.PduiRGBuilder;
import midevia.PduiRGButtonPanel;
import midevia.PduiRGFunctions;
import midevia.PduiRGLabelProperties;
import midevia.PduiRGPrepareData;
import midevia.PduiRGPrepareResult;
import midevia.area.table.PduiRGTableRowTupels;
import midevia.mail.MailData;
import midevia.mail.MailDialog;
import midevia.mail.MailDialogResult;
import midevia.mail.MailResult;
import midevia.pdf.PduiPDF;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

public class PduiRGDocument extends PduiRGArea implements Printable, Pageable {
	/**
	 * Command fired to listeners when the number of mail groups may have changed; the event
	 * modifiers are 1 while groups remain and 0 when none do.
	 */
	public static final String ACTION_AUTO_MAIL_STATUS_CHANGED = "Automail Status changed";
	private PduiRGBuilder myRGBuilder;
	/**
	 * Template pages edited in design mode; createDataPages clones them into myDataPages for each
	 * dataset, so the templates themselves never receive data.
	 */
	private Vector<PduiRGPage> myDesignPages;
	/**
	 * Zero-based index of the design page shown; myActualPrintPage below plays the same role for
	 * print pages, and each mode keeps its own index.
	 */
	private int myActualDesignPage;
	private int myActualPrintPage;
	/**
	 * Per-dataset working copies of the design pages that receive data values; createDataPages
	 * rebuilds it and destroyDataPages sets it to null.
	 */
	private Vector<PduiRGPage> myDataPages;
	/**
	 * Runs parallel to myDataPages: an entry becomes TRUE once getPageForNumber or
	 * createPrintPages has taken that data page during the current build.
	 */
	private Vector<Boolean> myPagesUsed;
	private PduiRGGraphics myGraphics;
	private String myDocumentName;
	private String myWorkingDirectory;
	/**
	 * Child count at the start of the current dataset; when forward numbering is off, page numbers
	 * count from this index.
	 */
	private int myPageNumber;
	/**
	 * Number of data pages handed out for the current dataset; callers ask getPageForNumber for
	 * this value plus one, so a value of 0 requests the first page.
	 */
	private int myDatasetPageNumber;
	private boolean myUseForwardPagenumbering;
	/**
	 * Index of the print page being formatted in createPrintPages; it advances so that pages
	 * appended during formatting are formatted in turn.
	 */
	private int myPageIndex;
	private PageFormat myPageFormat;
	/**
	 * The seven geometry fields mirror the page format; readMyValue fills them from a file, and
	 * loadDocument reads them off a nested document to rebuild the paper.
	 */
	private int myPageOrientation;
	private double myPageWidth;
	private double myPageHeight;
	private double myImageableX;
	private double myImageableY;
	private double myImageableWidth;
	private double myImageableHeight;
	private boolean myIsDesign;
	private boolean myIsMerging = false;
	private boolean myEmailIsExecute;
	private String myEmailHost;
	private String myEmailUser;
	private String myEmailPassword = "";
	private String myEmailFrom;
	private String myEmailTo;
	private String myEmailToCC;
	private String myEmailToBCC;
	private String myEmailSubject;
	private String myEmailContent;
	private String myEmailPdfFilename;
	private boolean myIsShowAddresses;
	private double myZoomFactor;
	/**
	 * Report ID whose data pages receive values and get built; createPrintPages resets it to 1
	 * after each build.
	 */
	private int myFirstReportToBeCreated;
	/**
	 * True once a value has landed in a data page since the last "dataset" address; it tells
	 * setData whether the next "dataset" must build pages first.
	 */
	private boolean myIsDataSet;
	/**
	 * Index of the last page passed to print; print compares it with the current index to detect
	 * the end of a job.
	 */
	private int myLastPrintIndex;
	private boolean myIsInPrintingStatus;
	private PduiImage myPDFBackgroundImage;
	private static final String DEFAULT_DOCUMENT_NAME = "report1.rgd";
	private int myActualPreparePageNumber;
	private PduiRGPage myActualPreparePage;
	private PduiRGPrepareResult myPrepareResult;
	/**
	 * Property file name; when it is non-empty, newDocument adds an object for it to the first
	 * design page.
	 */
	private String myProprtFile;
	private PduiRGPrepareData myPrepareData;
	public static final String ADDRESS_PAGE_OF_TOTAL = "$V";
	public static final String ADDRESS_PAGE = "$S";
	public static final String ADDRESS_CURRENT_DATE = "$D";
	private int myCopiesToPrint;
	/**
	 * Last page passed to addPage; createNewPage compares the requesting page against it to choose
	 * between reusing a page and creating one.
	 */
	private PduiRGArea myLastPage;
	private ArrayList<PduiRGTableRowTupels> myTableRowTupels;
	/**
	 * Index of the last entry in myTableRowTupels at the most recent "dataset" address, or -1
	 * while that list is empty.
	 */
	private int tableRowTupelOffset;
	private ArrayList<ActionListener> myActionListeners = new ArrayList<ActionListener>();
	/**
	 * Mail groups keyed by MailData.getMapKey(); pages from datasets that share a key are merged
	 * into one group.
	 */
	private HashMap<String, MailData> myMailMap = new HashMap<String, MailData>();
	/**
	 * Collects the pages added while the current dataset runs, together with its automail fields,
	 * until commitPagesIntoMailMap files it.
	 */
	private MailData myCurrentMailData = new MailData();
	/**
	 * Pages from datasets that had no mail address; after sending, the user is offered to print
	 * them.
	 */
	private ArrayList<PduiRGPage> myNonMailPages = new ArrayList<PduiRGPage>();
	/**
	 * Set by the "pagenumberreset" address; it makes the next createPrintPages flag its first new
	 * page to restart numbering.
	 */
	private boolean myPageNumberReset = false;
	private boolean dirty;
	private boolean myIsDuplexEnabled;
	/**
	 * Charset used to write document files; loadDocument replaces it with the charset named in a
	 * file header when the header names one.
	 */
	private Charset myCharset = Charset.defaultCharset();

	/**
	 * Invoice data handed to the PDF in drawPdf; setMergeStatus(true) clears it.
	 */
	private String myZUGFeRDData = null;


	/**
	 * Sets defaults and starts in design mode. myPageFormat stays null until setPageFormat,
	 * newDocument or the PageFormat constructor supplies one, and methods that read the page
	 * geometry dereference it.
	 */
	public PduiRGDocument(int id, double xPos, double yPos) {
		super(id, xPos, yPos, null);
		myDesignPages = new Vector<PduiRGPage>();
		myDataPages = new Vector<PduiRGPage>();
		myTableRowTupels = new ArrayList<PduiRGTableRowTupels>();
		myGraphics = null;
		myPageNumber = 0;
		myDatasetPageNumber = 0;
		myUseForwardPagenumbering = true;
		myCopiesToPrint = 1;
		myPageFormat = null;
		myIsDesign = true;
		myActualDesignPage = 0;
		myActualPrintPage = 0;
		myFirstReportToBeCreated = 1;
		myIsDataSet = false;
		myEmailIsExecute = false;
		myEmailHost = new String("");
		myEmailUser = new String("");
		myEmailFrom = new String("");
		myEmailTo = new String("");
		myEmailToCC = new String("");
		myEmailToBCC = new String("");
		myEmailSubject = new String("no subject");
		myEmailContent = new String("");
		myProprtFile = new String("");
		myIsShowAddresses = false;
		myZoomFactor = 1.0;
		myIsInPrintingStatus = false;
	}

	public PduiRGDocument() {
		this(0, 0.0, 0.0);
	}

	/**
	 * The only constructor that sets myRGBuilder. addPage, removePage and print call into the
	 * builder, and without one isInPreviewMode returns false.
	 */
	public PduiRGDocument(PduiRGGraphics g, PduiRGBuilder rgBuilder) {
		this(0, 0.0, 0.0);
		myGraphics = g;
		myRGBuilder = rgBuilder;
	}


	public PduiRGDocument(PageFormat pageFormat) {
		this(0, 0, 0);
		myPageFormat = pageFormat;
	}

	/**
	 * Writes one document block: the opening tag, the base area data, the page geometry, the
	 * numbering flag, the optional background file, every page and the end marker. In preview mode
	 * the generated print pages (children) are written instead of the design pages, which is what
	 * lets a saved file carry finished output. Any exception is printed and leaves the output
	 * partial.
	 */
	public void write(PrintWriter writer) {
		try {
			writer.println("<areadocument>");
			super.writeData(writer);
			writeValue(writer, "pageorientation", myPageFormat.getOrientation());
			writeValue(writer, "pagewidth", myPageFormat.getPaper().getWidth());
			writeValue(writer, "pageheight", myPageFormat.getPaper().getHeight());
			writeValue(writer, "pageimageablex", myPageFormat.getPaper().getImageableX());
			writeValue(writer, "pageimageabley", myPageFormat.getPaper().getImageableY());
			writeValue(writer, "pageimageablewidth", myPageFormat.getPaper().getImageableWidth());
			writeValue(writer, "pageimageableheight", myPageFormat.getPaper().getImageableHeight());
			writeValue(writer, "forwardpagenumbering", myUseForwardPagenumbering);
			if (myPDFBackgroundImage != null) {
				writeValue(writer, "pdfbackgroundfile", myPDFBackgroundImage.getImageFilename());
			}

			// Preview mode writes the generated pages; saveDocument pairs this with the .rgx
			// extension, which loadDocument turns back into print pages.
			if (isInPreviewMode()) {
				for (int i = 0; i < super.getNumberOfChildren(); i++) {
					super.getChildByID(i).write(writer);
				}
			} else {
				for (int i = 0; i < myDesignPages.size(); i++) {
					((PduiRGArea) myDesignPages.elementAt(i)).write(writer);
				}
			}

			writer.println("<end>");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reports whether the current state differs from the file. It serialises the state with the
	 * same header as saveDocument into fileName + ".tmp" and compares the two line by line. Only
	 * the original's lines are walked, so extra trailing lines in the new output do not count. If
	 * the file does not exist, the document counts as changed only when its serialised form
	 * exceeds 2000 bytes. Exceptions are swallowed and return whatever dirty holds at that point.
	 */
	public boolean compare(String fileName) {
		dirty = false;
		if (fileName != null) {
			RandomAccessFile original = null;
			RandomAccessFile actual = null;
			String actualFileName = new String();
			actualFileName = fileName + ".tmp";
			String originalLine = new String();
			String actualLine = new String();

			try {
				File originalFile = new File(fileName);
				if (originalFile.exists()) {

					original = new RandomAccessFile(fileName, "r");
				}
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(actualFileName), myCharset));
				// Header and a fixed timestamp of 0 match saveDocument, so an unchanged document
				// produces identical lines.
				pw.println("RGDF0100" + myCharset);
				pw.println("<TiMeStAmP>0</TiMeStAmP>");
				write(pw);
				pw.close();

				actual = new RandomAccessFile(actualFileName, "r");

				if (originalFile.exists()) {
					// When the new output is shorter, readLine returns null and equals fails, so a
					// removed page marks the document as changed.
					while ((originalLine = original.readLine()) != null) {
						actualLine = actual.readLine();
						if (!originalLine.equals(actualLine)) {
							dirty = true;
						}
					}

				} else {
					if (actual.length() > 2000) {
						dirty = true;
					}
				}
				

				actual.close();
				if (original != null)
					original.close();

				File actualFile = new File(actualFileName);
				// The temporary file is removed only on this path; an exception earlier leaves it
				// on disk.
				actualFile.delete();
			} catch (Exception e) {

			}

		}
		return (dirty);
	}

	/**
	 * Receives each tag with its angle brackets, e.g. "<pagewidth>". It stores raw values in
	 * fields rather than in a PageFormat, and loadDocument later builds the Paper from them. A
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	public void readMyValue(String address, String value) {
		if (address.equals("<pageorientation>")) {
			myPageOrientation = Integer.parseInt(value);
		}
		if (address.equals("<pagewidth>")) {
			myPageWidth = Double.parseDouble(value);
		}
		if (address.equals("<pageheight>")) {
			myPageHeight = Double.parseDouble(value);
		}
		if (address.equals("<pageimageablex>")) {
			myImageableX = Double.parseDouble(value);
		}
		if (address.equals("<pageimageabley>")) {
			myImageableY = Double.parseDouble(value);
		}
		if (address.equals("<pageimageablewidth>")) {
			myImageableWidth = Double.parseDouble(value);
		}
		if (address.equals("<pageimageableheight>")) {
			myImageableHeight = Double.parseDouble(value);
		}
		if (address.equals("<forwardpagenumbering>")) {
			myUseForwardPagenumbering = Boolean.valueOf(value);
		}
		if (address.equals("<pdfbackgroundfile>")) {
			if (value != null && value.trim().length() > 0) {
				myPDFBackgroundImage = new PduiImage(value, true);
			}
		}
	}

	public PduiRGBuilder getRGBuilder() {
		return myRGBuilder;
	}

	public void enableShowAddresses(boolean isEnabled) {
		myIsShowAddresses = isEnabled;
	}

	public boolean isShowAddresses() {
		return myIsShowAddresses;
	}

	public void setZoom(double zoomFactor) {
		myZoomFactor = zoomFactor;
	}

	public double getZoom() {
		return myZoomFactor;
	}

	public PduiRGGraphics getGraphics() {
		return myGraphics;
	}


	public void setGraphics(PduiRGGraphics g) {
		myGraphics = g;
	}

	/**
	 * Moves within the page set of the current mode; at the last page it returns false and leaves
	 * the index unchanged.
	 */
	public boolean nextPage() {
		boolean isPageChanged = false;

		if (myIsDesign) {
			if (myActualDesignPage < myDesignPages.size() - 1) {
				myActualDesignPage++;
				isPageChanged = true;
			}
		} else {
			if (myActualPrintPage < super.getNumberOfChildren() - 1) {
				myActualPrintPage++;
				isPageChanged = true;
			}
		}

		return isPageChanged;
	}

	public boolean previousPage() {
		boolean isPageChanged = false;

		if (myIsDesign) {
			if (myActualDesignPage > 0) {
				myActualDesignPage--;
				isPageChanged = true;
			}
		} else {
			if (myActualPrintPage > 0) {
				myActualPrintPage--;
				isPageChanged = true;
			}
		}

		return isPageChanged;
	}

	/**
	 * Takes a one-based number: with five pages, 3 sets the index to 2. A number outside 1..count
	 * returns false without moving.
	 */
	public boolean setPageNumber(int pageNumber) {
		boolean isPageChanged = false;

		if (myIsDesign) {
			if (pageNumber > 0 && pageNumber <= myDesignPages.size()) {
				myActualDesignPage = pageNumber - 1;
				isPageChanged = true;
			}
		} else {
			if (pageNumber > 0 && pageNumber <= super.getNumberOfChildren()) {
				myActualPrintPage = pageNumber - 1;
				isPageChanged = true;
			}
		}

		return isPageChanged;
	}

	/**
	 * Returns a one-based number for the active mode, the inverse of setPageNumber.
	 */
	public int getPageNumber() {
		if (myIsDesign) {
			return myActualDesignPage + 1;
		} else {
			return myActualPrintPage + 1;
		}
	}

	public int getPageCount() {
		if (myIsDesign) {
			return myDesignPages.size();
		} else {
			return super.getNumberOfChildren();
		}
	}

	public boolean isForwardPagenumbering() {
		return myUseForwardPagenumbering;
	}

	public boolean isDuplexEnabled() {
		return (this.myIsDuplexEnabled);
	}

	public void enableForwardPagenumbering(boolean isEnabled) {
		myUseForwardPagenumbering = isEnabled;
	}

	/**
	 * Stores the format by reference and optionally replaces its paper with the validated one from
	 * PduiRGFunctions. It then mirrors the geometry into the fields used by write and
	 * createProprtObject and resizes every design page to match.
	 */
	public void setPageFormat(PageFormat pageFormat, boolean isValidationNeeded) {
		myPageFormat = pageFormat;

		Paper p = myPageFormat.getPaper();
		if (isValidationNeeded) {
			myPageFormat.setPaper(PduiRGFunctions.createValidatedPaper(p.getWidth(), p.getHeight()));
		}

		myPageOrientation = myPageFormat.getOrientation();
		myPageWidth = myPageFormat.getPaper().getWidth();
		myPageHeight = myPageFormat.getPaper().getHeight();
		myImageableX = myPageFormat.getPaper().getImageableX();
		myImageableY = myPageFormat.getPaper().getImageableY();
		myImageableWidth = myPageFormat.getPaper().getImageableWidth();
		myImageableHeight = myPageFormat.getPaper().getImageableHeight();

		setDesignPagesSize();
	}

	private void setDesignPagesSize() {
		PduiRGPage page;

		for (int i = 0; i < myDesignPages.size(); i++) {
			page = myDesignPages.elementAt(i);
			// Sizes come from the PageFormat getters, which account for orientation, whereas the
			// mirrored fields hold the unrotated Paper values.
			page.setSize(myPageFormat.getWidth(), myPageFormat.getHeight());
			page.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(), myPageFormat
					.getImageableHeight());
		}
	}

	private void setDesignPagesParent() {
		PduiRGPage page;

		for (int i = 0; i < myDesignPages.size(); i++) {
			page = myDesignPages.elementAt(i);
			page.setParent(this);
		}
	}

	/**
	 * Entering design mode discards the print pages, data pages, mail groups and any pending
	 * dataset, and resets the counters. Leaving design mode only rewinds the print page index, so
	 * pages generated or loaded beforehand are kept.
	 */
	public void setDesign(boolean isDesign) {
		myIsDesign = isDesign;
		if (myIsDesign) {
			super.removeAllChildren();
			myDataPages.removeAllElements();
			myIsDataSet = false;
			myMailMap = new HashMap<String, MailData>();
			myCurrentMailData = new MailData();
			myNonMailPages = new ArrayList<PduiRGPage>();
			myPageNumber = 0;
			myDatasetPageNumber = 0;
			myActualDesignPage = 0;
		} else {
			myActualPrintPage = 0;
		}
	}

	/**
	 * Casts the area to PduiRGPage, so any other area type throws ClassCastException.
	 */
	public void addDesignPage(PduiRGArea child) {
		addDesignPage((PduiRGPage) child);
		myActualDesignPage = myDesignPages.size();
	}

	/**
	 * Appends a print page, records it in the current mail group and reports the new count to the
	 * builder. It repaints only on the first page, so the preview appears as soon as one exists.
	 * Requires a builder.
	 */
	public void addPage(PduiRGPage page) {
		super.add(page);
		myCurrentMailData.pages.add(page);
		int pages = super.getNumberOfChildren();
		if (pages == 1) {
			myRGBuilder.repaint();
		}
		myRGBuilder.setMaxPages(pages);
		myLastPage = page;
	}

	/**
	 * Reverses addPage's bookkeeping; it repaints when exactly one page remains and returns
	 * whether the child was found.
	 */
	public boolean removePage(PduiRGPage page) {
		boolean result = super.removeChild(page);
		myCurrentMailData.pages.remove(page);
		int pages = super.getNumberOfChildren();
		if (pages == 1) {
			myRGBuilder.repaint();
		}
		myRGBuilder.setMaxPages(pages);
		return result;
	}

	public void printStrings() {
		for (int i = 0; i < getNumberOfDesignPages(); i++) {
			getDesignPage(i).printStrings();
		}
	}

	public String getWorkingDirectory() {
		return myWorkingDirectory;
	}

	public String getDocumentName() {
		return myDocumentName;
	}

	/**
	 * Drops the four-character extension, e.g. "report1.rgd" gives "report1". The name must be set
	 * and at least four characters long, or substring throws.
	 */
	public String getDocumentTitle() {
		return (myDocumentName.substring(0, myDocumentName.length() - 4));
	}

	/**
	 * Resets to a single empty design page. With showPageSetup the format comes from a printer
	 * job, using the builder's default printer when one is configured, and its paper is validated;
	 * otherwise a default PageFormat is used. The status event fires only when a display is
	 * available.
	 */
	public void newDocument( boolean showPageSetup ) {
		myDocumentName = new String( DEFAULT_DOCUMENT_NAME );
		File file = new File( myDocumentName );
		// Like loadDocument and saveDocument, this stores the file's full absolute path, not its
		// parent directory.
		myWorkingDirectory = file.getAbsolutePath();

		if( showPageSetup ) {
			PrinterJob pjob = PrinterJob.getPrinterJob();
			if( getBuilder().getDefaultPrinter() != null ) {
				try {
					pjob.setPrintService( getBuilder().getDefaultPrinter() );
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
			pjob.setPrintable( this );
			pjob.setPageable( this );
			myPageFormat = pjob.defaultPage();
			Paper p = myPageFormat.getPaper();
			myPageFormat.setPaper( PduiRGFunctions.createValidatedPaper( p.getWidth(), p.getHeight() ) );
		} else {
			myPageFormat = new PageFormat();
		}


		myDesignPages = new Vector<PduiRGPage>();
		myDataPages = new Vector<PduiRGPage>();
		myMailMap = new HashMap<String, MailData>();
		myCurrentMailData = new MailData();
		myNonMailPages = new ArrayList<PduiRGPage>();
		if (!GraphicsEnvironment.isHeadless()) {
			fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, 0);
		}
		PduiRGPage page = new PduiRGPage(0, 0, 0);

		page.setSize(myPageFormat.getWidth(), myPageFormat.getHeight());
		page.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(),
				myPageFormat.getImageableWidth(), myPageFormat.getImageableHeight());


		addDesignPage(page);
		myIsDesign = true;
		myActualDesignPage = 0;
		myActualPrintPage = 0;

		// Re-adds the property file object whenever one was set, so it survives a new document.
		if (!myProprtFile.equals("")) {
			createProprtObject(myProprtFile);
		}

	}

	/**
	 * The file header is "RGDF", a four-character version and an optional charset name, as written
	 * by saveDocument. The header is read raw to pick the charset, then the file is reopened with
	 * that charset and read into a temporary area. Pages are rebuilt according to the version;
	 * ".rgx" files become print pages and all others design pages. Errors are printed and leave
	 * whatever state was reached.
	 */
	public void loadDocument(String fileName) {
		if (fileName != null) {
			// Repairs a name whose dot is missing, e.g. "abcrgd": the last four characters "crgd"
			// do not start with a dot, so "rgd" becomes ".rgd", giving "abc.rgd".
			String fileExtension = fileName.substring(fileName.length() - 4);
			String correctedFilename = fileName;
			if (!fileExtension.startsWith(".") && (fileExtension.endsWith("rgm") || fileExtension.endsWith("rgd"))) {
				correctedFilename = fileName.replace(fileExtension.substring(1), "." + fileExtension.substring(1));
				fileName = correctedFilename;
			}
			try {
				RandomAccessFile raf = new RandomAccessFile(fileName, "r");
				myRGBuilder.myFileSize = raf.length();
				String magicVersion = raf.readLine();

				raf.close();

				if (magicVersion != "null") {
					if (magicVersion.substring(0, 4).equals("RGDF")) {
						// Everything after the eight-character prefix names the charset; an empty
						// remainder keeps the current charset.
						String encoding = magicVersion.substring(8);
						if (encoding.length() > 0) {
							myCharset = Charset.forName(encoding);
						}
						BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), myCharset));

						// Skips the header line, which was already read through RandomAccessFile.
						reader.readLine();

						// State is cleared only after the header checks pass, so a file with the
						// wrong header leaves the open document untouched.
						myDesignPages.removeAllElements();
						myDataPages.removeAllElements();
						myMailMap = new HashMap<String, MailData>();
						myCurrentMailData = new MailData();
						myNonMailPages = new ArrayList<PduiRGPage>();
						removeAllChildren();
						PduiRGArea area;
						area = new PduiRGArea(0, 0, 0, this);
						area.read(reader);
						// Version 0001 stores the pages directly under the root; each one receives
						// the current format's imageable area and becomes a design page.
						if (magicVersion.substring(4, 8).equals("0001")) {
							PduiRGPage rgPage;
							for (int i = 0; i < area.getNumberOfChildren(); i++) {
								rgPage = (PduiRGPage) area.getChildByID(i);
								if (i == 0) {
									Paper p = myPageFormat.getPaper();
									p.setSize(rgPage.getShape().width, rgPage.getShape().height);
									p.setImageableArea(0, 0, rgPage.getShape().width, rgPage.getShape().height);
								}
								rgPage.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(),
										myPageFormat.getImageableHeight());
								addDesignPage(rgPage);
							}
						} else if (magicVersion.substring(4, 8).equals("0100")) {
							PduiRGDocument rgDocument = (PduiRGDocument) (area.getChildByID(0));
							PduiRGPage rgPage;



							Paper p = myPageFormat.getPaper();
							p.setSize(rgDocument.myPageWidth, rgDocument.myPageHeight);
							p.setImageableArea(rgDocument.myImageableX, rgDocument.myImageableY, rgDocument.myImageableWidth,
									rgDocument.myImageableHeight);
							myPageFormat.setPaper(p);
							myPageFormat.setOrientation(rgDocument.myPageOrientation);
							setPageFormat(myPageFormat, false);

							myUseForwardPagenumbering = rgDocument.myUseForwardPagenumbering;
							myPDFBackgroundImage = rgDocument.myPDFBackgroundImage;

							for (int i = 0; i < rgDocument.getNumberOfChildren(); i++) {
								rgPage = (PduiRGPage) rgDocument.getChildByID(i);
								rgPage.setPrintableArea(myPageFormat.getImageableX(), myPageFormat.getImageableY(), myPageFormat.getImageableWidth(),
										myPageFormat.getImageableHeight());
								// Files ending in "rgx" hold generated pages, which become print
								// pages; addPage here needs a builder.
								if (fileName.endsWith("rgx")) {
									addPage(rgPage);
								} else {
									addDesignPage(rgPage);
								}
							}
						}

						File file = new File(fileName);
						if (file.canRead()) {
							myWorkingDirectory = file.getAbsolutePath();
							myDocumentName = file.getName();
						} else {
							System.err.println("Datei kann nicht gelesen werden: " + file.getAbsolutePath());
						}

						// setDesign(false) keeps the print pages just added, while setDesign(true)
						// also clears any earlier data state.
						if (fileName.endsWith("rgx")) {
							setDesign(false);
						} else {
							setDesign(true);
						}

						reader.close();
					} else {
						System.err.println("Falsche oder keine magic-number in tmp-file enthalten: " + magicVersion);
					}
				}
			} catch (Exception ex) {
				System.err.println("Fehler beim Laden: " + ex.getMessage());
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Appends the extension for the mode: in preview, "invoice" becomes "invoice.rgx", otherwise
	 * "invoice.rgd". The header carries the charset name so loadDocument decodes the file with the
	 * same charset. Errors are only printed, and the name and directory then stay unchanged.
	 */
	public void saveDocument(String name) {
		String fileName = name;


		String correctedFilename = new String(fileName);
		if (this.isInPreviewMode()) {
			if (!correctedFilename.endsWith(".rgx")) {
				correctedFilename = correctedFilename.concat(".rgx");
			}
		} else {
			if (!correctedFilename.endsWith(".rgd")) {
				correctedFilename = correctedFilename.concat(".rgd");
			}
		}


		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(correctedFilename), myCharset));
			writer.println("RGDF0100" + myCharset);
			writer.println("<TiMeStAmP>" + "0" + "</TiMeStAmP>");
			write(writer);
			writer.close();
			File file = new File(correctedFilename);
			myWorkingDirectory = file.getAbsolutePath();
			myDocumentName = file.getName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finds the area with the given address on a page following actualPage, where overflowing
	 * content continues. If actualPage is not the last page added, existing print pages after it
	 * are searched. Otherwise a fresh clone for the next page number is fetched and added only if
	 * it holds that address. The area found has its data cleared. Returns null when there are no
	 * data pages, no page or no such area.
	 */
	public PduiRGArea createNewPage(int reportID, String address, PduiRGPage actualPage) {
		PduiRGPage dataPage;
		PduiRGArea checkPage;
		PduiRGArea nextArea = null;
		int actualPageNumber;

		if (myDataPages.size() > 0) {
			dataPage = null;
			if (myLastPage != actualPage) {
				actualPageNumber = -1;
				for (int i = 0; i < super.getNumberOfChildren(); i++) {
					checkPage = super.getChildByID(i);
					if (checkPage == actualPage) {
						actualPageNumber = i;
						break;
					}
				}
				if (actualPageNumber >= 0) {
					for (int i = actualPageNumber + 1; i < super.getNumberOfChildren(); i++) {
						checkPage = super.getChildByID(i);
						nextArea = checkPage.getChildAreaByAddress(address);
						if (nextArea != null) {
							break;
						}
					}
					if (nextArea != null) {
						nextArea.deleteAllDataTupels();
					}
				}
			} else {
				// getPageForNumber has already advanced myDatasetPageNumber even when the clone
				// lacks the address and is not added.
				dataPage = getPageForNumber(reportID, myDatasetPageNumber + 1, false);
				if (dataPage != null) {
					nextArea = dataPage.getChildAreaByAddress(address);
					if (nextArea != null) {
						nextArea.deleteAllDataTupels();
						addPage(dataPage);
					}
				}
			}
		}
		return (nextArea);
	}

	/**
	 * Adds the page only while data pages exist, i.e. during a dataset run.
	 */
	public void createNewPage(PduiRGPage page) {
		if (myDataPages.size() > 0) {
			addPage(page);
		}
	}


	/**
	 * Sets the parent first so the page can reach this document.
	 */
	public void addDesignPage(PduiRGPage page) {
		page.setParent(this);
		myDesignPages.addElement(page);
	}

	/**
	 * Ignores out-of-range indexes and does not adjust myActualDesignPage.
	 */
	public void removeDesignPage(int index) {
		if (myDesignPages != null && index >= 0 && index < myDesignPages.size()) {
			myDesignPages.removeElementAt(index);
		}
	}

	/**
	 * Clones every design page and clears its data, so values from the previous dataset never
	 * carry over; the design pages themselves stay untouched.
	 */
	public void createDataPages() {

		myDataPages = new Vector<PduiRGPage>();

		for (int i = 0; i < myDesignPages.size(); i++) {
			PduiRGPage page = (PduiRGPage) ((PduiRGArea) myDesignPages.get(i)).clone();

			page.deleteAllDataTupels();
			myDataPages.addElement(page);
		}
	}

	/**
	 * Until createDataPages runs again, methods that walk myDataPages must not be called, since
	 * the field is null.
	 */
	public void destroyDataPages() {
		myDataPages = null;
		Runtime.getRuntime().gc();
	}

	/**
	 * Picks a template among this report's data pages by type, returns a clone and marks the
	 * source as used. Type 200 is checked first and does not advance the counter. Otherwise
	 * lastPage asks for type 4; if not lastPage, pageNumber 1 prefers type 3 before falling back
	 * to type 0. For example, with templates of types 3 and 0, the first call returns the type 3
	 * clone (counter 0 to 1) and the next returns type 0. myPagesUsed must already be sized by
	 * createPrintPages.
	 */
	private PduiRGPage getPageForNumber(int reportID, int pageNumber, boolean lastPage) {
		PduiRGPage p;

		for (int i = 0; i < myDataPages.size(); i++) {
			p = myDataPages.elementAt(i);
			if (p.getReportID() == reportID && p.getPageType() == 200) {
				myPagesUsed.setElementAt(Boolean.TRUE, i);
				return ((PduiRGPage) p.clone());
			}
		}

		if (lastPage) {
			for (int i = 0; i < myDataPages.size(); i++) {
				p = (PduiRGPage) myDataPages.get(i);
				if (p.getReportID() == reportID && p.getPageType() == 4) {
					myPagesUsed.setElementAt(true, i);
					myDatasetPageNumber++;
					return ((PduiRGPage) p.clone());
				}
			}

			return null;
		} else {
			if (pageNumber == 1) {
				for (int i = 0; i < myDataPages.size(); i++) {
					p = (PduiRGPage) myDataPages.elementAt(i);
					if (p.getReportID() == reportID && p.getPageType() == 3) {
						myPagesUsed.setElementAt(Boolean.TRUE, i);
						myDatasetPageNumber++;
						return ((PduiRGPage) p.clone());
					}
				}
			}

			for (int i = 0; i < myDataPages.size(); i++) {
				p = (PduiRGPage) myDataPages.elementAt(i);
				if (p.getReportID() == reportID && p.getPageType() == 0) {
					myPagesUsed.setElementAt(Boolean.TRUE, i);
					myDatasetPageNumber++;
					return ((PduiRGPage) p.clone());
				}
			}
		}

		return null;
	}

	public ArrayList<PduiRGTableRowTupels> getTableRowTupels() {
		return (myTableRowTupels);
	}

	/**
	 * Returns the highest report ID among the data pages, never below 1: IDs 1, 3 and 2 give 3,
	 * and no data pages give 1.
	 */
	private int getMaxReportID() {
		int maxID = 1;

		for (int i = 0; i < myDataPages.size(); i++) {
			if (maxID < ((PduiRGPage) myDataPages.elementAt(i)).getReportID()) {
				maxID = ((PduiRGPage) myDataPages.elementAt(i)).getReportID();
			}
		}

		return maxID;
	}

	/**
	 * Builds the print pages for one dataset. It marks every data page unused, adds the first
	 * page, then repeatedly formats the current page; formatData returns the page to continue
	 * with, or null. A finished table page may be swapped for a closing template. When nothing is
	 * left, unused data pages the report still needs are appended. Pages are numbered at the end
	 * and the report selector is reset.
	 */
	public void createPrintPages() {
		PduiRGPage page;
		PduiRGPage oldPage;
		PduiRGPage candidate;
		Vector<PduiRGArea> comparePages;
		int oldNumberOfChildren = super.getNumberOfChildren();

		myPagesUsed = new Vector<Boolean>();
		for (int i = 0; i < myDataPages.size(); i++) {
			myPagesUsed.addElement(false);
		}

		// The range spans one value, so only the report in myFirstReportToBeCreated is built.
		for (int reportID = myFirstReportToBeCreated; reportID <= myFirstReportToBeCreated; reportID++) {
			myPageIndex = super.getNumberOfChildren();
			page = getPageForNumber(reportID, myDatasetPageNumber + 1, false);
			if (page != null) {
				addPage(page);
			}

			while (page != null) {
				oldPage = page;
				page = (PduiRGPage) page.formatData(myGraphics);
				// A finished table page that is not itself type 4 is replaced by the closing
				// template when one exists. Its table rows move over and the loop restarts on the
				// new page so that it is formatted too.
				if (oldPage.isLastTablePage() && oldPage.getPageType() != 4) {
					page = getPageForNumber(reportID, myDatasetPageNumber + 1, true);
					if (page != null) {
						removePage(oldPage);
						oldPage.transferTableRowTupels(page);
						addPage(page);
						continue;
					} else {
						// Without a closing template the finished page stays, and the index step
						// below selects what comes next.
						page = oldPage;
					}
				}

				// Steps to the next child, so pages appended by formatData are formatted in turn.
				if (myPageIndex < super.getNumberOfChildren()) {
					myPageIndex++;
					page = (PduiRGPage) super.getChildByID(myPageIndex);
				}

				// Once no page remains, the first unused data page of this report whose
				// isPrintNeeded accepts the pages used so far is added and formatted. The loop
				// ends when none qualifies.
				if (page == null) {
					for (int i = 0; i < myDataPages.size(); i++) {
						if (((PduiRGPage) myDataPages.elementAt(i)).getReportID() == reportID && (myPagesUsed.elementAt(i) == false)) {
							candidate = (PduiRGPage) myDataPages.elementAt(i);
							comparePages = new Vector<PduiRGArea>();

							for (int j = 0; j < myDataPages.size(); j++) {
								if ((myPagesUsed.elementAt(j))) {
									comparePages.addElement((PduiRGPage) myDataPages.elementAt(j));
								}
							}

							if (candidate.isPrintNeeded(comparePages)) {
								myPagesUsed.setElementAt(Boolean.TRUE, i);
								addPage(candidate);
								page = candidate;
								break;
							}
						}
					}
				}
			}
		}

		// Forward numbering renumbers every child by restart sections. Otherwise only this
		// dataset's pages are counted from myPageNumber: with myPageNumber 4 and 7 children, pages
		// 4 to 6 get 1/3, 2/3 and 3/3.
		if (myUseForwardPagenumbering) {
			applyForwardPageNumbering();
		} else {
			for (int i = myPageNumber; i < getNumberOfChildren(); i++) {
				getChildByID(i).setData(ADDRESS_PAGE, Integer.toString(i - myPageNumber + 1));
				getChildByID(i).setData(ADDRESS_PAGE_OF_TOTAL,
					Integer.toString(i - myPageNumber + 1) + "/" + Integer.toString(getNumberOfChildren() - myPageNumber)
				);
				getChildByID(i).setPageNumber(i - myPageNumber + 1, getNumberOfChildren() - myPageNumber);
			}
		}

		myFirstReportToBeCreated = 1;

		// Flags the first page of this build, e.g. child 4 when 4 existed before, to restart
		// numbering. This happens after numbering, so it takes effect the next time forward
		// numbering runs.
		if (myPageNumberReset) {
			myPageNumberReset = false;
			if (super.getNumberOfChildren() >= oldNumberOfChildren) {
				if (getChildByID(oldNumberOfChildren) != null) {
					((PduiRGPage) getChildByID(oldNumberOfChildren)).setRestartPageNumbering(true);
				}
			}
		}

	}

	/**
	 * Gives every child its number and section total, both as the "$S" and "$V" data values and
	 * through setPageNumber.
	 */
	private void applyForwardPageNumbering() {
		for (int i = 0; i < getNumberOfChildren(); i++) {
			PduiRGPage page = (PduiRGPage) getChildByID(i);
			int pageNumber = getPageNumber(i);
			int total = getTotalPageCount(i);
			page.setData(ADDRESS_PAGE, "" + pageNumber);
			page.setData(ADDRESS_PAGE_OF_TOTAL, pageNumber + "/" + total);
			page.setPageNumber(pageNumber, total);
		}
	}

	/**
	 * Walks back to the nearest restart page. With a restart at index 3, page 5 gets number 3;
	 * with no restart at all, the number is forPage + 1.
	 */
	private int getPageNumber(int forPage) {
		PduiRGPage page;
		for (int i = forPage; i >= 0; i--) {
			page = (PduiRGPage) getChildByID(i);
			if (page.isRestartPageNumbering()) {
				return forPage - i + 1;
			}
		}
		return forPage + 1;
	}

	/**
	 * Section length from its start to the next restart page or the end. With 8 children and
	 * restarts at 3 and 6, page 4 has number 2, its section starts at 3 and the next restart is 6,
	 * giving 3.
	 */
	private int getTotalPageCount(int forPage) {
		int startPage = forPage - getPageNumber(forPage) + 1;
		PduiRGPage page;
		for (int i = startPage + 1; i < getNumberOfChildren(); i++) {
			page = (PduiRGPage) getChildByID(i);
			if (page.isRestartPageNumbering()) {
				return i - startPage;
			}
		}
		return getNumberOfChildren() - startPage;
	}

	/**
	 * "$S" yields the number and "$V" yields "n/total". "$V" followed by other text uses that text
	 * as the separator, e.g. "$V of " with page 2 of 5 gives "2 of 5". Any other address gives an
	 * empty string.
	 */
	public String getPagenumberText(String address, PduiRGPage page) {
		int pageno = page.getPageNumber();
		int total = page.getTotalPages();

		if (address.equals(ADDRESS_PAGE)) {
			return Integer.toString(pageno);
		} else if (address.equals(ADDRESS_PAGE_OF_TOTAL)) {
			return Integer.toString(pageno) + "/" + Integer.toString(total);
		} else if ((address.length() > 2) && address.substring(0, 2).equals(ADDRESS_PAGE_OF_TOTAL)) {
			return Integer.toString(pageno) + address.substring(2) + Integer.toString(total);
		}
		return "";
	}

	/**
	 * Accepts the same three forms that getPagenumberText renders.
	 */
	public static boolean isPagenumberAddress(String address) {
		return address.equals(ADDRESS_PAGE) || address.equals(ADDRESS_PAGE_OF_TOTAL)
				|| (address.length() > 2) && address.substring(0, 2).equals(ADDRESS_PAGE_OF_TOTAL);
	}

	/**
	 * Returns true when the address is one of the email codes and stores its content; "EX"
	 * switches sending on and ignores the content. setData handles the same codes.
	 */
	public boolean setEmailData(String address, String content) {
		boolean isEmailData = false;

		if (address.equals("EX")) {
			myEmailIsExecute = true;
			isEmailData = true;
		} else {
			if (address.equals("EH")) {
				myEmailHost = new String(content);
				isEmailData = true;
			} else if (address.equals("EU")) {
				myEmailUser = new String(content);
				isEmailData = true;
			} else if (address.equals("EW")) {
				myEmailPassword = content;
				isEmailData = true;
			} else if (address.equals("EF")) {
				myEmailFrom = new String(content);
				isEmailData = true;
			} else if (address.equals("ET")) {
				myEmailTo = new String(content);
				isEmailData = true;
			} else if (address.equals("ETC")) {
				myEmailToCC = new String(content);
				isEmailData = true;
			} else if (address.equals("ETB")) {
				myEmailToBCC = new String(content);
				isEmailData = true;
			} else if (address.equals("ES")) {
				myEmailSubject = new String(content);
				isEmailData = true;
			} else if (address.equals("EC")) {
				myEmailContent = new String(content);
				isEmailData = true;
			} else if (address.equals("EP")) {
				myEmailPdfFilename = content;
				isEmailData = true;
			}
		}

		return isEmailData;
	}

	/**
	 * prepareBegin must run first. Each value goes to the current prepare page. When the result is
	 * ready and asks for a new page, the next design page is cloned, so a design page must exist
	 * for every page number reached.
	 */
	public void prepareDataValue(String address, String content) {
		myPrepareResult = myActualPreparePage.prepareData(address, content, myPrepareResult);
		if (myPrepareResult.isReadyData()) {
			if (myPrepareResult.needsNewPage()) {
				myActualPreparePageNumber++;
				myActualPreparePage = (PduiRGPage) getDesignPage(myActualPreparePageNumber - 1).clone();
			}

			myPrepareResult.addToPrepareData(myPrepareData, myActualPreparePageNumber);

		}
	}

	/**
	 * Starts at design page 1 with empty results; there must be at least one design page.
	 */
	public void prepareBegin() {
		myPrepareData = new PduiRGPrepareData();
		myPrepareResult = null;
		myActualPreparePageNumber = 1;
		myActualPreparePage = (PduiRGPage) getDesignPage(myActualPreparePageNumber - 1).clone();
	}

	/**
	 * Groups without an address add their pages to the non-mail list. Others are merged by map
	 * key, and later non-empty subject, body or filename values replace earlier ones. The status
	 * event fires only for addressed groups.
	 */
	public void commitPagesIntoMailMap(MailData mailData) {
		if (mailData.address == null || mailData.address.length() <= 0) {
			myNonMailPages.addAll(mailData.pages);
		} else {
			MailData mapData = myMailMap.get(mailData.getMapKey());
			if (mapData == null) {
				myMailMap.put(mailData.getMapKey(), mailData);
			} else {
				mapData.addPages(mailData);
				if (mailData.subject != null && mailData.subject.trim().length() != 0) {
					mapData.subject = mailData.subject;
				}
				if (mailData.body != null && mailData.body.trim().length() != 0) {
					mapData.body = mailData.body;
				}
				if (mailData.filename != null && mailData.filename.trim().length() != 0) {
					mapData.filename = mailData.filename;
				}
			}

			fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, myMailMap.size() > 0 ? 1 : 0);
		}
	}

	public void setData(int pageIndex, String address, String content) {
		// "dataset" closes the previous set. If values arrived it builds pages first, which
		// addPage records in myCurrentMailData, so the commit below files that dataset's pages.
		// The content picks the next report ID; empty or out-of-range content falls back to 1,
		// e.g. "3" with a highest ID of 2 gives 1.
		if (address.equals("dataset")) {
			if (myIsDataSet) {
				createPrintPages();
			}

			myPageNumber = getNumberOfChildren();
			myDatasetPageNumber = 0;
			myIsDataSet = false;

			if (!content.equals("")) {
				myFirstReportToBeCreated = Integer.parseInt(content);
			} else {
				myFirstReportToBeCreated = 1;
			}


			if ((myFirstReportToBeCreated < 1) || (myFirstReportToBeCreated > getMaxReportID())) {
				myFirstReportToBeCreated = 1;
			}

			// Gives -1 while no row tuples exist.
			tableRowTupelOffset = myTableRowTupels.size() - 1;
			createDataPages();
			commitPagesIntoMailMap(myCurrentMailData);
			myCurrentMailData = new MailData();
		}

		else if (address.equals("automailaddress")) {
			myCurrentMailData.address = content;
		} else if (address.equals("automailaddress_cc")) {
			myCurrentMailData.address_cc = content;
		} else if (address.equals("automailaddress_bcc")) {
			myCurrentMailData.address_bcc = content;
		} else if (address.equals("automailsubject")) {
			myCurrentMailData.subject = content;
		} else if (address.equals("automailbody")) {
			myCurrentMailData.body = content;
		} else if (address.equals("automailattachmentname")) {
			myCurrentMailData.filename = content;
			myEmailPdfFilename = content;
		} else if (address.equals("automailadditionalattachments")) {
			// The content is a comma-separated list, e.g. "a.pdf,b.pdf" gives two attachments.
			myCurrentMailData.additionalAttachments = Mailer.Attachment.fromStringArray(content.split(","));
		} else if (address.equals("automailgroup")) {
			myCurrentMailData.group = content;
		} else if (address.equals("automailuser")) {
			myCurrentMailData.user = content;
		} else if (address.equals("automailpassword")) {
			myCurrentMailData.password = content;
		} else if (address.equals("automailserver")) {
			myCurrentMailData.server = content;
		} else if (address.equals("automailsender")) {
			myCurrentMailData.sender = content;
		} else if (address.equals("newlabel")) {
			// Requires at least one data page, or elementAt throws.
			PduiRGArea lastDataPage = myDataPages.elementAt(myDataPages.size() - 1);
			((PduiRGPage) lastDataPage).addLabelToPage();
		}

		else if (address.equals("EX")) {
			myEmailIsExecute = true;
		} else if (address.equals("EH")) {
			myEmailHost = new String(content);
		} else if (address.equals("EW")) {
			myEmailPassword = content;
		} else if (address.equals("EU")) {
			myEmailUser = new String(content);
		} else if (address.equals("EF")) {
			myEmailFrom = new String(content);
		} else if (address.equals("ET")) {
			myEmailTo = new String(content);
		} else if (address.equals("ETC")) {
			myEmailToCC = new String(content);
		} else if (address.equals("ETB")) {
			myEmailToBCC = new String(content);
		} else if (address.equals("ES")) {
			myEmailSubject = new String(content);
		} else if (address.equals("EC")) {
			myEmailContent = new String(content);
		} else if (address.equals("EP")) {
			myEmailPdfFilename = content;
		} else if (address.equals("copiestoprint")) {
			// Non-numeric content throws NumberFormatException; the same holds for "PD" below,
			// where any non-zero value enables duplex.
			myCopiesToPrint = Integer.parseInt(content);
		} else if (address.equals("pagenumberreset")) {
			myPageNumberReset = true;
		} else if (address.equals("PD")) {
			myIsDuplexEnabled = (Integer.parseInt(content) != 0);
		} else if (address.equals("ZUGFeRD")) {
			// Decodes Base64; ISO-8859-1 maps each byte to one char, so the bytes survive inside
			// the String unchanged.
			content = new String(DatatypeConverter.parseBase64Binary(content), StandardCharsets.ISO_8859_1); // Bytes unverändert
			this.myCurrentMailData.zugferdData = content;
			// The mail group always receives the new value. The document-level copy is cleared
			// when a non-empty value arrives while one is already held, and otherwise takes the
			// new value.
			if ((content != null && content.length() > 0) && (this.myZUGFeRDData != null && this.myZUGFeRDData.length() >= 0)) {
				this.myZUGFeRDData = null;
			}
			else {
				this.myZUGFeRDData = content;
			}
		} else {
			// Any other address is a field value for the data pages of the current report, and it
			// marks the dataset as holding data.
			for (int i = 0; i < myDataPages.size(); i++) {
				PduiRGPage page = (PduiRGPage) myDataPages.elementAt(i);

				if (page.getReportID() == myFirstReportToBeCreated) {
					page.setData(address, content);
					myIsDataSet = true;
				}
			}
		}
	}

	public int getTableRowTupelOffset() {
		return tableRowTupelOffset;
	};

	@Override
	public boolean isSendAsEmail() {
		return myEmailIsExecute;
	}

	public String getEmailHost() {
		return myEmailHost;
	}

	public String getEmailUser() {
		return myEmailUser;
	}

	public String getEmailPassword() {
		return myEmailPassword;
	}

	public String getEmailFrom() {
		return myEmailFrom;
	}

	public String getEmailTo() {
		return myEmailTo;
	}

	public String getEmailToCC() {
		return myEmailToCC;
	}

	public String getEmailToBCC() {
		return myEmailToBCC;
	}

	public String getEmailSubject() {
		return myEmailSubject;
	}

	public String getEmailContent() {
		return myEmailContent;
	}

	public String getEmailPdfFilename() {
		// Falls back to "attach.pdf" while no name has been set.
		return myEmailPdfFilename == null ? "attach.pdf" : myEmailPdfFilename;
	}

	public int size() {
		return super.getNumberOfChildren();
	}

	/**
	 * Returns null instead of throwing for an index out of range.
	 */
	public PduiRGPage getDesignPage(int index) {
		if (myDesignPages != null && index >= 0 && index < myDesignPages.size()) {
			return ((PduiRGPage) myDesignPages.elementAt(index));
		}

		return null;
	}

	public int getNumberOfDesignPages() {
		if (myDesignPages == null) {
			return 0;
		}

		return (myDesignPages.size());
	}

	public Charset getCharset() {
		return this.myCharset;
	}

	/**
	 * Opens a modal dialog over a clone, so Cancel leaves the document unchanged. Only OK copies
	 * back the design pages, background, numbering and charset, then resizes the pages and sets
	 * their parent.
	 */
	public void editProperties(Graphics2D g) {
		final JDialog d = new JDialog(this.getRGBuilder().getFrame(), "Dokument Eigenschaften");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new BorderLayout());
		final PduiRGLabelProperties lp = new PduiRGLabelProperties();
		final PduiRGDocumentProperties dp = new PduiRGDocumentProperties((PduiRGDocument) clone(), lp);
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
		JTabbedPane tabp = new JTabbedPane();
		tabp.addTab("Dokument", dp);
		tabp.addTab("Labels", lp);

		tabp.setSelectedIndex(0);
		contentPane.add(tabp, BorderLayout.CENTER);
		contentPane.add(bp.getPanel(), BorderLayout.SOUTH);
		d.pack();
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		d.setLocation((int) ((sd.getWidth() - d.getWidth()) / 2), (int) ((sd.getHeight() - d.getHeight()) / 2));
		d.setModal(true);
		d.setVisible(true);

		if (bp.isButtonOK()) {
			myDesignPages = dp.getDesignPages();

			String filename = dp.getPDFFilename();
			if (filename != null && filename.trim().length() > 0) {
				myPDFBackgroundImage = new PduiImage(dp.getPDFFilename(), true);
			} else {
				myPDFBackgroundImage = null;
			}
			setDesignPagesSize();
			// The pages come from the cloned document, so their parent is pointed back at this
			// one.
			setDesignPagesParent();
			enableForwardPagenumbering(dp.isForwardPagenumbering());
			myCharset = dp.getCharset();
		}
	}

	/**
	 * Adds to the current design page, so myActualDesignPage must be a valid index.
	 */
	public PduiRGArea addChild(int id, double xPos, double yPos, boolean isAbsolutePosition, int defaultType, double padding) {
		return ((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).addChild(id, xPos, yPos, isAbsolutePosition, defaultType, padding);
	}

	public void addChildArea(PduiRGArea a) {
		if (myActualDesignPage >= 0 && myDesignPages.size() > myActualDesignPage) {
			((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).addChildArea(a);
		}
	}

	public void addChildAreaRelative(PduiRGArea a, double xPos, double yPos) {
		if (myActualDesignPage >= 0 && myDesignPages.size() > myActualDesignPage) {
			((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).addChildAreaRelative(a, xPos, yPos);
		}
	}

	/**
	 * In data mode this uses the print pages in myAreaList with the print index.
	 */
	public PduiRGArea markArea(double x, double y, Graphics2D g) {
		if (myIsDesign) {
			return myDesignPages.get(myActualDesignPage).markArea(x, y, g);
		} else {
			return myAreaList.get(myActualPrintPage).markArea(x, y, g);
		}
	}

	/**
	 * An index out of range returns null rather than throwing.
	 */
	public PduiRGArea getAreaByPosition(double x, double y) {
		try {
			if (myIsDesign) {
				return myDesignPages.get(myActualDesignPage).getAreaByPosition(x, y);
			} else {
				return myAreaList.get(myActualPrintPage).getAreaByPosition(x, y);
			}
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	public PduiRGArea markCell(double x, double y, Graphics2D g) {
		return ((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).markCell(x, y, g, true);
	}

	public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
		return ((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).markCell(x, y, g, isFirst);
	}

	/**
	 * Returns a copy, so changes by the caller do not alter the document's format.
	 */
	public Paper getPaper() {
		return (Paper) myPageFormat.getPaper().clone();
	}

	private PduiRGPage getDesignPageByID(int page) {
		if (page >= 0 && page < myDesignPages.size()) {
			return (PduiRGPage) myDesignPages.elementAt(page);
		}

		return null;
	}

	public void setSnapValues(double snapX, double snapY) {
		for (PduiRGPage page : myDesignPages) {
			page.setSnapValues(snapX, snapY);
		}
	}

	/**
	 * Adds a child of type 9999 to the first design page, sized to the imageable area, and gives
	 * it the file name. Failures are printed and shown as message boxes.
	 */
	public void createProprtObject(String proprtFile) {
		myProprtFile = proprtFile;

		PduiRGArea dp = (PduiRGArea) myDesignPages.elementAt(0);
		if (dp == null) {
			System.out.println("midevia.PduiRGDocument.createProprtObject:");
			System.out.println("no design page exists, try to create a new document");
			newDocument( true );
			dp = (PduiRGArea) myDesignPages.elementAt(0);
		}
		if (dp == null) {
			System.out.println("midevia.PduiRGDocument.createProprtObject:");
			System.out.println("was not able to create a new design page");
			PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
		} else {
			PduiRGProprt p = (PduiRGProprt) dp.addChild (
					0, 1.0, 1.0, false, 9999, 0.0 );
			if (p == null) {
				System.out.println("midevia.PduiRGDocument.createProprtObject:");
				System.out.println("was not able to create a PduiRGProprt object");
				PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
			} else {
				p.setWidth (myImageableWidth);
				p.setHeight (myImageableHeight);
				if (myProprtFile != null && !myProprtFile.equals("")) {
					p.setPrtfile (myProprtFile);
				} else if (myProprtFile == null) {
					System.out.println("midevia.PduiRGDocument.createProprtObject:");
					System.out.println("was not able to create a filename string");
					PduiRGFunctions.showMessage("Es sind Fehler aufgetreten!");
				} else {
					System.out.println("midevia.PduiRGDocument.createProprtObject:");
					System.out.println("the filename of the proprt file is empty");
					PduiRGFunctions.showMessage( Messages.getString("PduiRGDocument.DruckdateiIstLeer") );
				}
			}
		}
	}

	/**
	 * Starting a merge clears the invoice data. Every call commits the current mail group and
	 * starts a new one.
	 */
	public void setMergeStatus(boolean status) {
		if (status == true) {
			myZUGFeRDData = null;
		}
		myIsMerging = status;
		commitPagesIntoMailMap(myCurrentMailData);
		myCurrentMailData = new MailData();
	}


	/**
	 * Keys are sorted and an optional dialog lets the user choose a subset. Each group is sent;
	 * successes leave the map. On failure each error code is handled once: Retry resends the same
	 * key, Skip records the group and handles later groups with that code silently, and any other
	 * choice aborts, leaving the remaining groups in the map. Without a dialog every failure is
	 * skipped. Failed groups are saved as PDF files in the user's home directory.
	 */
	public void sendAutoMails(boolean showDialog) {
		boolean isUsingOutlookMail = Gui.getOptions().emailCommand != null && !Gui.getOptions().emailCommand.isEmpty()
				&& Gui.getOptions().emailCommand.toLowerCase().contains("outlook");
		if (isUsingOutlookMail) {
			System.out.println("PduiRGDocument::sendAutoMails::isOutlookMail >> " + isUsingOutlookMail);
		}
		Mailer mailer = MailerFactory.getMailer(false);
		FaxService faxService = FaxServiceFactory.getFaxService(false);
		final List<String> keys = new ArrayList<String>(myMailMap.keySet());
		Collections.sort(keys);


		if (showDialog) {
			new JGSwingCmd() {
				@Override
				public void run() {
					MailDialogResult result = MailDialog.showMailDialog(PduiRGDocument.this.getBuilder().getFrame(), new ArrayList<String>(keys), false);
					keys.clear();
					keys.addAll(result.data);
				}
			}.go();
		}

		if (keys.isEmpty()) {
			return;
		}

		StringBuffer errorMessage = new StringBuffer();
		getBuilder().showStatus( Messages.getString("PduiRGDocument.VersendeNachrichten") );
		getBuilder().setProgressMaximum( keys.size() );
		LinkedList<Integer> ignoreList = new LinkedList<Integer>();
		LinkedList<MailData> failedList = new LinkedList<MailData>();
		for (int k = 0; k < keys.size(); k++) {
			getBuilder().setProgressBar(k,"PduiRGDocument#sendAutoMails");
			MailData mailData = myMailMap.get(keys.get(k));
			getBuilder().showStatus( Messages.getString("PduiRGDocument.VersendeAn") + mailData.address );
			MailResult result;
			result = sendAutoMail(mailData, mailer, faxService);

			if (result != null && result.getResultCode() != 0) {

				if (!ignoreList.contains(result.getResultCode())) {
					MailResult.Choice choice;
					if (showDialog) {
						choice = result.showDialog(getBuilder().getFrame());
					} else {
						choice = MailResult.Choice.Überspringen;
					}

					switch (choice) {
					case Wiederholen:
						// The loop's k++ follows, so the same key is sent again.
						k--;
						break;
					case Überspringen:
						failedList.add(mailData);
						// Later failures with this code take the else branch below and are
						// recorded without asking.
						ignoreList.add(result.getResultCode());
						myMailMap.remove(mailData.getMapKey());
						errorMessage.append(result.getMessage() + "\n");
						break;
					// Aborting returns before failed PDFs are saved and before the final status
					// event.
					default:
						getBuilder().showStatus( Messages.getString("PduiRGDocument.NachrichtenversandAbgebrochen") );
						getBuilder().setProgressBar(0,"PduiRGDocument#sendAutoMails");
						return;
					}
				} else {
					failedList.add(mailData);
					myMailMap.remove(mailData.getMapKey());
					errorMessage.append(result.getMessage() + "\n");
				}
			} else {
				myMailMap.remove(mailData.getMapKey());
			}
		}


		for (MailData mailData : failedList) {
			// The file is named after the address, e.g. address x gives "x.pdf".
			File saveFile = new File(Gui.getOptions().userHome, mailData.address + ".pdf");
			try {
				createPdfFile(mailData.pages, saveFile, mailData.zugferdData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		getBuilder().showStatus( Messages.getString("PduiRGDocument.NachrichtenversandAbgeschlossen") );
		getBuilder().setProgressBar(0,"PduiRGDocument#sendAutoMails");
		
		if (errorMessage.length() > 0) {
			final String message = Messages.getString("PduiRGDocument.FehlerhafteAdressen") + errorMessage.toString() 
					+ Messages.getString("PduiRGDocument.DiePDFDateiWurdeIn") + Gui.getOptions().userHome + Messages.getString("PduiRGDocument.gespeichert");

			if (showDialog) {
				new JGSwingCmd() {
					@Override
					public void run() {
						JOptionPane.showMessageDialog(PduiRGDocument.this.getBuilder().getFrame(), message, Messages.getString("PduiRGDocument.NachrichtenversandUnvollstaendig"), JOptionPane.ERROR_MESSAGE);
					}
				}.go();
			} else {
				System.err.println(message);
			}
		}


		if (myNonMailPages.size() > 0) {
			final String message = Messages.getString("PduiRGDocument.EsExistieren") + myNonMailPages.size() + Messages.getString("PduiRGDocument.SeitenOhneAdresse");
			Integer result;
			if (showDialog) {
				result = (Integer) new JGSwingCmd() {
					@Override
					public void run() {
						jgresult = JOptionPane.showConfirmDialog(PduiRGDocument.this.getBuilder().getFrame(), message, Messages.getString("PduiRGDocument.SeitenOhneAdresseDrucken"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
					}
				}.go();
			} else {
				// A value of 1 equals JOptionPane.NO_OPTION, so without a dialog non-mail pages
				// are never printed.
				result = 1;
				System.out.println("Hinweis: " + myNonMailPages.size() + " Seiten waren ohne zugewiesene Adresse.");
			}

			if (result == 0) {
				printNonMailPages();
			}
		}

		fireActionPerformed(ACTION_AUTO_MAIL_STATUS_CHANGED, myMailMap.size() > 0 ? 1 : 0);
	}

	/**
	 * Appends one line per attempt; a null result means success. Being static and synchronized,
	 * calls from any document write one at a time.
	 */
	private static synchronized void logAutoMail(String mailAddress, MailResult result, String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename, true);
			PrintStream ps = new TimestampPrintStream(fos);

			if (result != null) {
				ps.println(mailAddress + " / " + result.getMessage());
			} else {
				ps.println(mailAddress + " / eMail erfolgreich verschickt");
			}

			ps.close();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the group's filename in the temp directory if it has one, and otherwise a unique
	 * "att…pdf" temp file.
	 */
	private File getTmpFile(MailData mailData) throws IOException {
		String tempdir = Gui.getOptions().tempdir;


		File tempFile;

		if (mailData.filename != null && mailData.filename.trim().length() > 0) {
			tempFile = new File(tempdir, mailData.filename);
		} else {
			tempFile = File.createTempFile("att", ".pdf", new File(tempdir));
		}

		return tempFile;
	}

	/**
	 * The generated file comes first and the additional attachments follow, e.g. two extras give
	 * an array of three.
	 */
	private Mailer.Attachment[] getAttachmentsFrom(MailData mailData, File tempFile) throws IOException {
		tempFile.deleteOnExit();

		Mailer.Attachment[] attachments = {new Mailer.Attachment(tempFile.getAbsolutePath())};
		if (mailData.additionalAttachments != null) {
			Mailer.Attachment[] newAttachments = new Mailer.Attachment[mailData.additionalAttachments.length + 1];
			newAttachments[0] = attachments[0];
			System.arraycopy(mailData.additionalAttachments, 0, newAttachments, 1, mailData.additionalAttachments.length);
			attachments = newAttachments;
		}
		return attachments;
	}

	/**
	 * Sends a single mail for several groups using the first group's addresses, texts and
	 * attachment path. Returns null on success, -100 when there is no mailer, and -300 on an
	 * exception, each with all addresses joined by ";".
	 */
	private MailResult sendAutoCommandMailsOutlook(MailData[] mailDatas, Mailer mailer) {
		MailResult autoMailResult = null;
		CommandlineMailer cmdMailer = (CommandlineMailer) mailer;

		ArrayList<String> mailAddresses = new ArrayList<String>();

		String addresses = "";
		for (MailData mailData : mailDatas) {
			addresses += mailData.address + ";";
		}

		if (mailer == null) {
			return new MailResult(-100, addresses + "\n"+Messages.getString("PduiRGDocument.KeinMailService"), true);
		}

		try {
			File tempFile = getTmpFile(mailDatas[0]);
			Mailer.Attachment[] attachments = getAttachmentsFrom(mailDatas[0], tempFile);

			for (MailData mailData : mailDatas) {
				mailAddresses.add(mailData.address);
			}

			cmdMailer.sendMail(mailDatas[0].address, mailDatas[0].address_cc, mailDatas[0].address_bcc, mailDatas[0].subject, mailDatas[0].body, attachments);

		} catch (Exception ex) {
			ex.printStackTrace();
			autoMailResult = new MailResult(-300, addresses + "\n / " + ex.getMessage(), true);
		}
		return autoMailResult;
	}

	/**
	 * Normalises the attachment name according to the options, then classifies the address. A
	 * valid mail address is rendered in the mailer's format and mailed; a valid phone number is
	 * rendered in the fax service's format and faxed; anything else yields -200. The result is
	 * null or code 0 on success, -100 when the service is missing, and -300 on an exception. The
	 * temp file is deleted and the attempt logged if a log file is configured.
	 */
	private MailResult sendAutoMail(MailData mailData, Mailer mailer, FaxService faxService) {
		if (Gui.getOptions().replaceMailAttachmentUmlauts) {
			mailData.filename = GarviNia.convertMailAttachmentName(mailData.filename);
		}
		if (Gui.getOptions().replaceMailAttachmentWhitespace) {
			mailData.filename = GarviNia.convertMailAttachmentWhitespace(mailData.filename);
		}

		MailResult autoMailResult = null;
		String tempdir = Gui.getOptions().tempdir;


		// A group with its own server gets its own SMTPMailer; it replaces the shared mailer only
		// for this call.
		if (mailData.server != null && mailData.server.length() > 0) {
			mailer = new SMTPMailer(mailData.server, mailData.getFromAddress());
			((SMTPMailer) mailer).setLogin(mailData.user, mailData.password);
		}

		if (mailer != null && !mailData.hasSenderAddress() && myEmailFrom != null && myEmailFrom.trim().length() > 0) {
			mailer.setSenderAddress(myEmailFrom);
		}

        // Only the first comma-separated entry is checked as a mail address, while the fax check
        // uses the whole string. Groups in the map always have a non-empty address.
        boolean isMailAddress = GarviNia.isValidMailAddress(mailData.address.split(",")[0]); 
		boolean isFaxNumber = GarviNia.isValidPhoneNumber(mailData.address);
		try {
			File tempFile;

			if (mailData != null && mailData.filename != null && mailData.filename.trim().length() > 0) {
				tempFile = new File(tempdir, mailData.filename);
			} else {
				tempFile = File.createTempFile("att", ".pdf", new File(tempdir));
			}

			if (isMailAddress) {
				if (mailer == null) {
					autoMailResult = new MailResult(-100, mailData.address + Messages.getString("PduiRGDocument.KeinMailService"), true);
				} else {
					File file;
					switch (mailer.getAttachmentDataType()) {
					case TIFF:
						file = createTiffFile(mailData.pages, tempFile, mailer.isHatingBorders());
						break;
					default:
						file = createPdfFile(mailData.pages, tempFile, mailer.isHatingBorders(), mailData.zugferdData);
						break;
					}
					// createTiffFile returns null when JAI is unavailable, which ends in the catch
					// block with code -300.
					tempFile = file;
					tempFile.deleteOnExit();
					Mailer.Attachment[] attachments = {new Mailer.Attachment(tempFile.getAbsolutePath())};
					if (mailData.additionalAttachments != null) {
						Mailer.Attachment[] newAttachments = new Mailer.Attachment[mailData.additionalAttachments.length + 1];
						newAttachments[0] = attachments[0];
						System.arraycopy(mailData.additionalAttachments, 0, newAttachments, 1, mailData.additionalAttachments.length);
						attachments = newAttachments;
					}


					autoMailResult = mailer.sendMail(mailData.address, mailData.address_cc, mailData.address_bcc, mailData.subject, mailData.body, attachments);
				}
			} else {
				if (isFaxNumber) {
					if (faxService == null) {
						autoMailResult = new MailResult(-100, mailData.address + Messages.getString("PduiRGDocument.KeinFaxService"), true);
					} else {


						File file;
						switch (faxService.getAttachmentDataType()) {
						case TIFF:
							file = createTiffFile(mailData.pages, tempFile, faxService.isHatingBorders());
							break;
						default:
							file = createPdfFile(mailData.pages, tempFile, faxService.isHatingBorders(), mailData.zugferdData);
							break;
						}

						tempFile = file;
						tempFile.deleteOnExit();
						autoMailResult = faxService.sendFax(mailData.address, mailData.subject, tempFile.getAbsolutePath());
					}
				} else {
					autoMailResult = new MailResult(-200, mailData.address + Messages.getString("PduiRGDocument.AdresseIstKeinFaxOderMail"), true);
				}
			}


			tempFile.delete();
			tempFile.deleteOnExit();
		} catch (Exception ex) {
			ex.printStackTrace();
			autoMailResult = new MailResult(-300, mailData.address + " / " + ex.getMessage(), true);
		}

		if (Gui.getOptions().emailLogfile != null && Gui.getOptions().emailLogfile.trim().length() > 0) {
			logAutoMail(mailData.address, autoMailResult, Gui.getOptions().emailLogfile);
		}

		return autoMailResult;
	}

	/**
	 * Returns the first non-null "f_telefax" value in page order, or null.
	 */
	public String extractFaxNumberFromPages(ArrayList<PduiRGPage> pages) {
		if (pages == null || pages.size() == 0) {
			return null;
		}

		for (PduiRGPage page : pages) {
			String data = page.getData("f_telefax");
			if (data != null) {
				return data;
			}

		}
		return null;
	}
	
	public synchronized File createPdfFile(ArrayList<PduiRGPage> pages, File file, String zugferdData) throws Exception {
		return createPdfFile(pages, file, false, zugferdData);
	}

	/**
	 * Every page takes the document's page size. The first page's fax value goes into the PDF
	 * keywords. noBorder applies each page's zero-border transform, and the background image is
	 * drawn before the page content. Synchronized with the other render methods.
	 */
	public synchronized File createPdfFile(ArrayList<PduiRGPage> pages, File file, boolean noBorder, String zugferdData) throws Exception {
		float w = (float) getPageFormat().getWidth();
		float h = (float) getPageFormat().getHeight();

		PduiPDF pdf = new PduiPDF(file, zugferdData);
		if (pages.size() > 0) {
			PduiRGPage page = pages.get(0);
			String data = page.getData("f_telefax");
			if (data != null) {
				pdf.addKeywords("<faxnummer>" + data + "</faxnummer>");
			}
		}

		for (PduiRGPage page : pages) {
			PduiRGGraphics g = pdf.addPage(w, h);
			if (noBorder) {
				g.setTransform(page.getZeroBorderTransform());
			}
			if (myPDFBackgroundImage != null) {
				g.drawImage(myPDFBackgroundImage, w, h);
			}

			page.draw(g, true);
			g.dispose();
		}
		
		pdf.close();

		return file;
	}

	public synchronized File createTiffFile(List<PduiRGPage> pages, File file) throws Exception {
		return createTiffFile(pages, file, false);
	}

	/**
	 * Renders each page into a 200-dpi bilevel image, e.g. 595×842 pt becomes 1652×2338 px.
	 * Without JAI no file is written and null is returned.
	 */
	public synchronized File createTiffFile(List<PduiRGPage> pages, File file, boolean noBorder) throws Exception {
		float w = (float) getPageFormat().getWidth();
		float h = (float) getPageFormat().getHeight();

		List<RenderedImage> renderedPages = new LinkedList<RenderedImage>();

		for (PduiRGPage page : pages) {
			BufferedImage image = PduiRGDocument.getBlankImage((int) w, (int) h, 200, 200);
			Graphics2D g = (Graphics2D) image.getGraphics();
			if (noBorder) {
				AffineTransform at = g.getTransform();
				at.concatenate(page.getZeroBorderTransform());
				g.setTransform(at);
			}
			page.draw(new PduiRGGraphics(g), true
					);
			renderedPages.add(image);
		}
		if (GarviNia.isJAIAvailable()) {
			System.out.println("JAI verfuegbar");
			PduiRGDocumentJAI.createTiff(file, renderedPages);
		} else {
			System.out.println("JAI nicht verfuegbar");
			file = null;
		}
		return file;
	}

	/**
	 * Prints only the non-mail pages. Each print index is mapped to that page's position among the
	 * children, so the document's own print method draws it.
	 */
	public void printNonMailPages() {
		getBuilder().print(false, new Pageable() {
			@Override
			public int getNumberOfPages() {
				return getNonMailPageCount();
			}

			@Override
			public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
				return PduiRGDocument.this.myPageFormat;
			}

			@Override
			public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
				return new Printable() {
					@Override
					public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
						PduiRGPage page = myNonMailPages.get(pageIndex);
						return PduiRGDocument.this.print(g, pageFormat, getIDByChild(page));
					}
				};
			}
		});
	}

	public int getNonMailPageCount() {
		return myNonMailPages.size();
	}

	/**
	 * Stores the graphics for later formatting. Preview or data mode draws the current print page;
	 * design mode draws the current design page with the false flag.
	 */
	public synchronized void draw(PduiRGGraphics g) {
		myGraphics = g;
		if (!myIsDesign || isInPreviewMode()) {
			PduiRGArea actualPage = super.getChildByID(myActualPrintPage);
			if (actualPage != null) {
				actualPage.draw(g, true);
			}
		} else {
			if (myActualDesignPage < myDesignPages.size()) {
				((PduiRGArea) myDesignPages.elementAt(myActualDesignPage)).draw(g, false);
			}
		}
	}

	/**
	 * Writes every page of the active set to a PDF. Progress updates are posted to the Swing
	 * thread. Cancelling stops the loop and closes the file with the pages written so far. The
	 * background image is drawn only in data mode.
	 */
	public synchronized void drawPdf(File f, float w, float h) {
		PduiRGGraphics g;
		PduiPDF pdf = new PduiPDF(f, myZUGFeRDData);
		ProgressMonitor progressMonitor = myRGBuilder.getPrintProgressDialog();

		if (myIsDesign) {
			for (int i = 0; i < myDesignPages.size() && (progressMonitor == null || !progressMonitor.isCanceled()); i++) {
				if (progressMonitor != null) {
					final int progress = i;
					new JGSwingCmd() {
						@Override
						public void run() {
							progressMonitor.setProgress(progress);
							progressMonitor.setNote(Messages.getString("PduiRGDocument.Page") + ( progress + 1) + "/" + getNumberOfPages());
						}
					}.goLater();
				}
				g = pdf.addPage(w, h);
				((PduiRGArea) myDesignPages.elementAt(i)).draw(g, true);
				g.dispose();
			}
		} else {
			for (int i = 0; i < super.getNumberOfChildren() && (progressMonitor == null || !progressMonitor.isCanceled()); i++) {
				if (progressMonitor != null) {
					final int progress = i;
					new JGSwingCmd() {
						@Override
						public void run() {
							progressMonitor.setProgress(progress);
							progressMonitor.setNote(Messages.getString("PduiRGDocument.Page") + (progress + 1) + "/" + getNumberOfPages());
						}
					}.goLater();
				}
				g = pdf.addPage(w, h);

				if (myPDFBackgroundImage != null) {
					g.drawImage(myPDFBackgroundImage, w, h);
				}

				super.getChildByID(i).draw(g, true );
				g.dispose();
			}
		}
		pdf.close();
	}

	/**
	 * Creates an image in pixels for the given dpi whose graphics come pre-scaled, so drawing in
	 * points lands correctly: 100 pt at 200 dpi gives 277 px with a scale of about 2.78. The white
	 * fill resets to the identity transform so it covers every pixel.
	 */
	public static BufferedImage getBlankImage(int width, int height, int hDpi, int vDpi) {
		final double hScaleFactor = (double) hDpi / 72;
		final double vScaleFactor = (double) vDpi / 72;

		BufferedImage image = new BufferedImage((int) (width * hScaleFactor), (int) (height * vScaleFactor), BufferedImage.TYPE_BYTE_BINARY) {
			@Override
			public Graphics getGraphics() {
				Graphics2D g = (Graphics2D) super.getGraphics();
				g.setTransform(AffineTransform.getScaleInstance(hScaleFactor, vScaleFactor));
				return g;
			}
		};
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(Color.WHITE);
		g.setTransform(new AffineTransform());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		return image;
	}

	/**
	 * Writes the active page set to a TIFF file; errors are printed.
	 */
	public synchronized void draw(float w, float h, String tiffFilename) {
		try {
			List<PduiRGPage> pages;
			if (myIsDesign) {
				pages = myDesignPages;
			} else {
				pages = new ArrayList<PduiRGPage>();
				for (PduiRGArea area : myAreaList) {
					if (area instanceof PduiRGPage) {
						pages.add((PduiRGPage) area);
					}
				}
			}
			createTiffFile(pages, new File(tiffFilename));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only preview mode supplies a cursor, taken from the current print page.
	 */
	public Cursor getCursorForPoint(double x, double y) {
		if (isInPreviewMode() && super.getNumberOfAllChildren() > myActualPrintPage) {
			return super.getChildByID(myActualPrintPage).getCursorForPoint(x, y);
		} else {
			return null;
		}

	}

	/**
	 * Must run before a print job, so the first call to print sees no previous index.
	 */
	public void initPrint() {
		myLastPrintIndex = -1;
		myIsInPrintingStatus = true;
	}

	public void exitPrint() {
		myIsInPrintingStatus = false;
	}

	/**
	 * The printing system may call this more than once for a page. The status is reset when the
	 * last page is reached for the second time in a row, or when an index past the end arrives in
	 * data mode. Design pages print through their own print method.
	 */
	public synchronized int print(Graphics g, PageFormat pageFormat, final int pageIndex ) {
		PduiRGPage printArea = null;
		ProgressMonitor progressMonitor = myRGBuilder.getPrintProgressDialog();

		if (progressMonitor != null) {
			new JGSwingCmd() {
				@Override
				public void run() {
					progressMonitor.setProgress(pageIndex);
					progressMonitor.setNote( Messages.getString("PduiRGDocument.DruckeSeite") + ( pageIndex + 1) + "/" + progressMonitor.getMaximum());
				}
			}.goLater();
		}

		if (myIsDesign) {
			printArea = getDesignPageByID(pageIndex);
		} else {
			printArea = (PduiRGPage) super.getChildByID(pageIndex);
		}

		if (printArea == null) {
			if (!myIsDesign) {
				myRGBuilder.showStatus("");
				myRGBuilder.setProgressBar(0,"document");
				myRGBuilder.setProgressMaximum( 100 );
				myLastPrintIndex = pageIndex;
			}
			return NO_SUCH_PAGE;
		} else {
			if (myIsDesign) {
				int retval = printArea.print(g, pageFormat, 0);
				return retval;
			} else {
				Graphics2D g2d = (Graphics2D) g;
				AffineTransform oldTransform = g2d.getTransform();
				// Scaling skips type 200 pages, and the old transform is restored afterwards so
				// the next page starts unscaled.
				if (myPrintScaling != null && printArea.getPageType() != 200) {
					g2d.transform(myPrintScaling);
				}
				printArea.draw(new PduiRGGraphics(g2d), true);

				g2d.setTransform(oldTransform);
				if (pageIndex == getNumberOfPages() - 1 && myLastPrintIndex == getNumberOfPages() - 1) {
					myRGBuilder.showStatus("");
					myRGBuilder.setProgressBar(0,"document");
					myRGBuilder.setProgressMaximum( 100 );
				}
				myLastPrintIndex = pageIndex;
				return PAGE_EXISTS;
			}
		}
	}

	public void setPDFBackgroundFilename(String filename) {
		myPDFBackgroundImage = new PduiImage(filename, true);
	}

	public String getPDFBackgroundFilename() {
		return (myPDFBackgroundImage != null) ? myPDFBackgroundImage.getImageFilename() : null;
	}

	/**
	 * Optional transform applied to print pages in print; null means no scaling.
	 */
	private AffineTransform myPrintScaling;

	public void setPrintScaling(AffineTransform aTransform) {
		myPrintScaling = aTransform;
	}

	public boolean isInPrintingStatus() {
		return myIsInPrintingStatus;
	}

	public boolean isLastPage(PduiRGArea area) {
		return area.getToplevelPage().isLastPage();
	}

	public boolean isInMergingStatus() {
		return myIsMerging;
	}

	/**
	 * Returns false when there is no builder.
	 */
	public boolean isInPreviewMode() {
		if (myRGBuilder != null) {
			return (myRGBuilder.isInPreviewMode());
		} else {
			return false;
		}
	}

	/**
	 * Page count for the active mode; print and getPrintable depend on it.
	 */
	public int getNumberOfPages() {
		int numPages = 0;
		if (myIsDesign) {
			numPages = myDesignPages.size();
		} else {
			numPages = getNumberOfChildren();
		}
		return numPages;
	}

	public PageFormat getPageFormat() {
		return myPageFormat;
	}

	/**
	 * Every page shares the document's single format.
	 */
	public PageFormat getPageFormat(int pageIndex) {
		return myPageFormat;
	}

	public int getCopiesToPrint() {
		return myCopiesToPrint;
	}

	/**
	 * Returns this document for any valid index and throws otherwise, as Pageable expects.
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			throw new IndexOutOfBoundsException();
		}

		return this;
	}

	public Vector<PduiRGPage> getDataPages() {
		return myDataPages;
	}

	public PduiRGPage getActualDesignPage() {
		return getDesignPage(myActualDesignPage);
	}

	public void addActionListener(ActionListener listener) {
		myActionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		myActionListeners.remove(listener);
	}

	/**
	 * Calls listeners synchronously on the caller's thread, in the order they were added.
	 */
	public void fireActionPerformed(String command, int modifiers) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, command, modifiers);
		for (ActionListener listener : myActionListeners) {
			listener.actionPerformed(event);
		}
	}

	/**
	 * Searches depth-first for a PduiRGMatchcodeTable and stops at the first match.
	 */
	private boolean hasATable(PduiRGArea area) {
		int numberOfChildren = area.getNumberOfChildren();
		for (int i=0;i<numberOfChildren;i++) {
			PduiRGArea child = area.getChildByID(i);
			if(child.getNumberOfChildren()>0){
				boolean hasATable = hasATable(child);
				if (hasATable) {
					return true;
				}
			}
			if (child instanceof PduiRGMatchcodeTable) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches this document's child areas, i.e. the print pages, not myDesignPages.
	 */
	public boolean hasATable(){
		return hasATable(this);
	}

}
