package midevia;

import com.google.zxing.WriterException;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.Sides;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import garvinia.GarviNia;

import mail.Mailer;
import mail.SMTPMailer;
import midevia.area.PduiRGDocument;
import midevia.mail.MailResult;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

import pduiprint.PrintUtilities;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {
	// ---------Frame---------
	private JFrame myFrame;

	// ---------DrawArea---------
	private PduiRGDrawingArea myDrawingArea;

	// ---------Documents/ReportPages---------
	private PduiRGDocument myReportPages;

	/** Der Schalter zwischen Design und Print Mode der Reportgenerators */
	private boolean myIsDesign;

	/** Name des Dokumentes */
	private String myDocumentName;
	// ----------Steuerelemente
	private ProgressMonitor myProgressDialog;

	private PrintService myDefaultPrinter;
	private javax.swing.JButton mySendAutoMailButton;
	private boolean myIsAlreadyPrinted = false;

	/** Erzeugt ein Email dialog */
	public void sendEmail(final String recepient, final String filename, final String subject) {
		if (sendEmail(recepient, filename, subject, "", true)) {
			return;
		}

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
            if (emailFilenameField.getText().toLowerCase().endsWith(".pdf")) {
                renamedFile = emailFilenameField.getText();
            } else if (!emailFilenameField.getText().toLowerCase().endsWith(".pdf")) {
                renamedFile = emailFilenameField.getText().concat(".pdf");
            }
        }

        String puffer = null;

        if (renamedFile.equals(filename)) {
            puffer = Gui.getOptions().tempdir + filename;
        } else if (!renamedFile.equals(filename)) {
            puffer = filename != null ? Gui.getOptions().tempdir + renamedFile : Gui.getOptions().tempdir + Messages.getString("PduiRgBuilder.filename.report_pdf");
        }

        final String pdfFile = puffer;

        final Runnable r = new Runnable() {
            @Override
            public void run() {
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
		sendEmailDlg.show();
		GarviNia.setFocusManager(oldFocusManager);
	}

	private void switchToDesignMode() {
		myIsDesign = true;
		myReportPages.setDesign(true);
		setMaxPages(myReportPages.getNumberOfDesignPages());
		repaint();
	}

	public void print(final boolean isPrintDirect) {
		print(isPrintDirect, myReportPages);
	}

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

			final int closeOperation = myFrame.getDefaultCloseOperation();

			if (isDoPrint) {
				final Runnable r = new Runnable() { // der eigentliche Druck-Vorgang
                    @Override
                    public void run() {
                        try {
                            // check if the pageFormat is okay on this printer
                            final PageFormat pf = myReportPages.getPageFormat();
                            final PageFormat vpf = printJob.validatePage(pf);
                            final AffineTransform scale = new AffineTransform();
                            if (pf.getImageableX() != vpf.getImageableX() || pf.getImageableY() != vpf.getImageableY()) {
                                scale.translate(vpf.getImageableX() - pf.getImageableX(), vpf.getImageableY() - pf.getImageableY());
                            }
                            if (pf.getImageableWidth() > vpf.getImageableWidth() || pf.getImageableHeight() > vpf.getImageableHeight()) {
                                scale.scale(vpf.getImageableWidth() / pf.getImageableWidth(), vpf.getImageableHeight() / pf.getImageableHeight());
                            }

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

				while (printingThread.isAlive() && !myProgressDialog.isCanceled()) {
					try {
						Thread.sleep(200);
					} catch (final InterruptedException ignored) {
					}
				}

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
		if (myProgressDialog != null) {
			myProgressDialog.close();
		}
		myProgressDialog = progressDialog;
	}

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
		} else if (cmd.equals("editProperties")) {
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
                    final boolean autoMailsEnabled = e.getModifiers() != 0;
                    // show popup: options && now activated
                    if (autoMailsEnabled && Gui.getOptions().showAutomailPopup && !mySendAutoMailButton.isEnabled()) {
                        JOptionPane.showMessageDialog(null, Messages.getString("PduiRgBuilder.popup.auto_mail_active"), "", JOptionPane.INFORMATION_MESSAGE);
                    }
                    mySendAutoMailButton.setEnabled(autoMailsEnabled);
                }
            }.goLater();
		}
	}
	
	private void selectStandardPrinter() {
		final PrintService ps = PduiRGPrinterSelection.showDialog(myFrame,
				(myDefaultPrinter == null ? null : myDefaultPrinter.getName()));
		
		if (ps != null) {
			setDefaultPrinter(ps.getName(), true);
		}
	}
}
