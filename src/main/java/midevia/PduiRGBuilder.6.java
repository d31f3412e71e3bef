package midevia;

import com.google.zxing.WriterException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.IOException;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import garvinia.GarviNia;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGDocument;
import midevia.area.PduiRGPage;
import midevia.pdf.PduiRGGraphics;
import zenderen.misc.Messages;

public class PduiRGBuilder
	implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {
	private final static java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/valdato/PduiRGBuilder");

	private javax.swing.JFrame myFrame;
	private double myZoomPercentage = 1.0;
	private boolean myIsZoomToFitWindow = false;
	private java.awt.Graphics myGraphics2D;
	private int myDrawingObject;
	private PduiRGDrawingArea myDrawingArea;
	private javax.swing.JScrollPane myScrollPane;
	private PduiRGFileDataImport myDataImport;
	int myLastCursorX;
	int myLastCursorY;
	private PduiRGDocument myReportPages;
	private int myReportDocumentID;
	private boolean myIsDesign;
	private String myDocumentName;
	private String myWorkingFile;
	private static String myLastMergeFile = "";
	private PduiRGEditPopup myEditPopup;
	private int myLastProgressValue = 0;
	private int myProgressMaximum = 100;

	private PduiRGArea myActualArea;
	private PduiRGMarkedAreaList myMarkedAreas;

	private PduiRGBuilderIcons myBuilderIcons;
	private PduiRGLabelIntegerTextField myPageNumberField;
	private PduiRGLabelTextField myReportIDField;
	private PduiRGLabelTextField myPageTypeField;
	private boolean myIsProprt;
	private javax.swing.JProgressBar myProgressBar;
	public long myFileSize;
	private boolean myIsPreview;
	private int myInsetW;
	private int myInsetH;
	private PduiRGDataInterface myLastMergeData = null;
	private ButtonGroup myToolItems;

	/**
	 * Setzt den Fortschrittsbalken auf den angegebenen Wert. Der Fortschrittsbalken wird nur geändert, wenn der Wert sich um
	 * wenigstens 1/20tel der Gesamtlänge der Progress-Bar vom zuletzt gesetzten Wert unterscheidet oder 0 ist.
	 * 
	 * @param percentage Wertvorgabe für den Fortschrittsbalken
	 * @param whoDidIt Aufrufer (wird nicht ausgewertet)
	 */
	public void setProgressBar(int percentage, String whoDidIt) {
		if (percentage == 0 || myLastProgressValue < percentage - myProgressMaximum / 20
			|| myLastProgressValue >= percentage + myProgressMaximum / 20) {
			final int progressValue = percentage;
			new zenderen.controls.components.JGSwingCmd() {
				public void run() {
					if (myProgressBar != null) {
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

		if (!isInPreviewMode() && myIsDesign) {
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgd", Messages
				.getString("PduiRgBuilder.dialog.report_generator_documents")));
			fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.save_page_description"));
		} else {
			fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("rgx", Messages
				.getString("PduiRgBuilder.dialog.report_generator_design_files")));
			fc.setDialogTitle(Messages.getString("PduiRgBuilder.dialog.title_save"));
		}
		fc.setCurrentDirectory(new java.io.File(myReportPages.getWorkingDirectory()));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new java.io.File(myReportPages.getDocumentName()));

		//Show it.
		int returnVal = fc.showSaveDialog(myFrame);

		if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
			saveFileByName(fc.getSelectedFile().getAbsolutePath());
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
		myIsZoomToFitWindow = true;
		double ww = myScrollPane.getViewportBorderBounds().getWidth();
		double wh = myScrollPane.getViewportBorderBounds().getHeight();
		if (!myScrollPane.getVerticalScrollBar().isVisible())
			ww -= myScrollPane.getVerticalScrollBar().getWidth();
		if (!myScrollPane.getHorizontalScrollBar().isVisible())
			wh -= myScrollPane.getHorizontalScrollBar().getHeight();
		ww -= myInsetW * 2;
		wh -= myInsetH * 2;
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
	private PrintService myDefaultPrinter;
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
				prefs.put("LastPageSettingsPrinter", myDefaultPrinter.getName());
			else 
				prefs.remove("LastPageSettingsPrinter");
		}
	}
	
	/**
	 * Setzt PageFormat
	 * 
	 * @param format PageFormat
	 */
	public void setPageFormat(final PageFormat format) {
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
			while ((address = dataSource.getAddress()) != null) {
				if (address.equals("Dokument1") || address.equals("Dokument")) {
					myReportDocumentID++;
				} else {
					if (!address.equals("")) {
						String content = dataSource.getContent();
						myReportPages.setData(myReportDocumentID, address, content);
					}

				}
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
		} catch (Throwable l) {
			l.printStackTrace();
			myReportPages.destroyDataPages();
			JOptionPane.showMessageDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.low_memory"), Messages
				.getString("PduiRgBuilder.dialog.attention_title"), JOptionPane.ERROR_MESSAGE);
		}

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

			if (!filename.endsWith(".rgm")) {
				filename = filename + ".rgm";
			}
			myLastMergeFile = filename;

			saveLastMergeData(filename);
		}
	}

}
