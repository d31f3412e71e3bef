package midevia;

import welletro.Connection;

import fax.FaxService;
import fax.FaxServiceFactory;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.WindowConstants;
import garvinia.GarviNia;

import mail.Mailer;
import mail.MailerFactory;

import org.w3c.dom.Document;
import midevia.area.PduiRGDocument;
import midevia.excel.PduiXLSXGen;
import midevia.excel.objects.ExcelCell;
import midevia.excel.objects.ExcelImage;
import midevia.excel.objects.ExcelRow;
import midevia.excel.objects.SheetData;
import midevia.mail.MailResult;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.PduiSaveFileChooser;
import zenderen.misc.Messages;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {

	/** Preferenzen des Programms vom java.util-Preferences-Api */
	private static final Preferences prefs = Preferences.userRoot().node("/valdato/PduiRGBuilder");
	private static PduiSaveFileChooser theSaveFileChooser = null;
	
	/** Fenster des Reports */
	private JFrame myFrame;
	/** Element, die alle Seiten des Reports verwaltet und die eigentlichen Daten des Reports verwaltet */
	private PduiRGDocument myReportPages;
	/** Eingabefeld fuer die Seitennummer */
	private PduiRGLabelIntegerTextField myPageNumberField;
	private PduiRGDataInterface myLastMergeData = null;
	/** Fortschrittsdialog im Druckvorgang */
	private ProgressMonitor myProgressDialog;
	private void saveLastMergeData(String filename) {
		try {
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename, false), Connection.getCharset()));
			pw.println("***RGM-ENCODING***=" + Connection.getCharset()); //Encoding-Info mitschreiben
			String address;
			String content;
			pw.println("Dokument");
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

	private void createXLSX() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String excelFilename = prefs.get("LastXlsxFile", "Unbenannt.xlsx"); //$NON-NLS-1$ //$NON-NLS-2$

		//Das Save-Element vorbereiten und anzeigen
		fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("xlsx", "Excel Datei")); //$NON-NLS-1$ //$NON-NLS-2$
		fc.setDialogTitle("Excel Datei " + Messages.getString("PduiRgBuilder.dialog._save...")); //$NON-NLS-1$ //$NON-NLS-2$
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File(excelFilename));
		if (fc.showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			excelFilename = fc.getSelectedFile().getAbsolutePath();

			String filenameCorrected=GarviNia.checkAndAddFileExtension("xlsx", excelFilename);
			excelFilename = filenameCorrected;
			prefs.put("LastXlsxFile", excelFilename); //$NON-NLS-1$
			PduiXLSXGen xlsxGen = new PduiXLSXGen(excelFilename);

			int rowIndex = 0;
			int cellIndex = 0;

			StringBuilder htmlBuffer = new StringBuilder();
			String htmlString;
			int childrenNumber = myReportPages.getNumberOfChildren();
			for(int i=0; i<childrenNumber; i++) {
			    htmlString = myReportPages.getChildByID(i).toHtmlString();
			    htmlBuffer.append(htmlString);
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
			myFrame.setVisible(true);
			setPrintProgressDialog(new ProgressMonitor(thisReference, "XLSX erstellen", "", 1, lines.size())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			
			Map<Integer, Double> maps= new HashMap<Integer, Double>();
			
			myProgressDialog.setMillisToDecideToPopup(0);
			myProgressDialog.setMillisToPopup(0);
			for(final String line : lines) {
				
				//ExcelRow excel row
				ExcelRow excelRow=new ExcelRow(doc,rowIndex);				
				
				//Lesen der Spalten
				String[] values = line.split("\t"); //$NON-NLS-1$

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

	public void createPDF() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String pdfFilename = myReportPages.getEmailPdfFilename();
		if("attach.pdf".equals(pdfFilename))
			pdfFilename = prefs.get("LastPdfFile", "attach.pdf");
		else {
			//Verzeichnis der zuletzt gespeicherten PDF-Datei verwenden
			String lastPdfFileLocation = prefs.get("LastPdfFile", null);
			if(lastPdfFileLocation != null) {
				String lastAbsoluteFilePath = new File(lastPdfFileLocation).getAbsolutePath();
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
			prefs.put("LastPdfFile", pdfFilename);
			createPDF(pdfFilename,null);

		} else {
			fc.cancelSelection();
		}
	}

	public void createTIFF() {
		PduiSaveFileChooser fc = new PduiSaveFileChooser(myReportPages.getWorkingDirectory());
		String tiffFilename = prefs.get("LastTiffFile", "attach.pdf");
		//Das Save-Element vorbereiten und anzeigen
		fc.addChoosableFileFilter(new PduiRGExtensionFileFilter("tiff", "TIFF Datei"));
		fc.setDialogTitle("TIFF Datei" + Messages.getString("PduiRgBuilder.dialog._save..."));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setSelectedFile(new File(tiffFilename));
		if (fc.showSaveDialog(myFrame) == PduiSaveFileChooser.APPROVE_OPTION) {
			tiffFilename = fc.getSelectedFile().getAbsolutePath();

			String filenameCorrected=GarviNia.checkAndAddFileExtension("tiff", tiffFilename);
			tiffFilename = filenameCorrected;
			prefs.put("LastTiffFile", tiffFilename);
			createTiff(tiffFilename,null);

		} else {
			fc.cancelSelection();
		}
	}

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
				int closeAction=thisReference.getDefaultCloseOperation();
				thisReference.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				String tmpFilename=pdfFilename+".tmp"; 
				File pdfFile=new File(pdfFilename);
				if(pdfFile.exists()) pdfFile.delete(); else { //ZIELverzeichnis ANLEGEN
					if (!pdfFile.getParentFile().exists()) if(!pdfFile.getParentFile().mkdirs()) {
						System.out.println("Zielverzeichnis konnte nicht angelegt werden: "+pdfFile.getParent());
						return false;
					}
				}

				//PDF zunaechst in eine temporaere Datei schreiben
				myReportPages.drawPdf(new File(tmpFilename), w, h);
	
				JGSwingCmd swingCmd=new JGSwingCmd() {
					@Override
					public void run() {
						jgresult=true;
						boolean wasCanceled = myProgressDialog.isCanceled();
						myProgressDialog.close();
						thisReference.setDefaultCloseOperation(closeAction);
						if(wasCanceled)
							new File(tmpFilename).delete();
						else {
							new File(tmpFilename).renameTo(pdfFile);
							if(doAfterwards!=null) {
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
				
				if(needResult) return (Boolean)swingCmd.go(); else {
					swingCmd.goLater();
					return true;
				}
	

			}
		};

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
	public boolean sendEmail(final String recipient, String filename, final String subject, final String content, boolean interactive, boolean needResult) {
	    final Mailer mailer = MailerFactory.getMailer(interactive);
	    if (mailer == null) {
	    	System.err.println("MailerFactory.getMailer(" + interactive + "): Kein passender Mailer gefunden."); //$NON-NLS-1$ //$NON-NLS-2$
	        return false;
	    }
	    if (filename == null) {
	    	filename = "document.pdf"; //$NON-NLS-1$
	    }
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
				
				new File(ffilename).deleteOnExit();
				
				MailResult result = mailer.sendMail(recipient, subject, content, new Mailer.Attachment(ffilename));
	
				if (result.getResultCode() != 0) {
					final String message=Messages.getString("PduiRgBuilder.dialog.mail_error_source") + mailer.getClass().getName() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_description")+ result.getMessage() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
														Messages.getString("PduiRgBuilder.dialog.mail_error_code")+ result.getResultCode(); //$NON-NLS-1$ //$NON-NLS-2$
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
}
