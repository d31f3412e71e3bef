/*
 * Sends mail by handing it to an external system that watches a folder: attachments are copied
 * into the target folder, a control file of "@@" directives is written beside them, and the code
 * polls for a result file with the same base name and the extension ".$$$". Failures return
 * negative MailResult codes: -4 folder missing, -1 attachment missing, -2 copy failed, -3 I/O or
 * parse error, -5 timeout; otherwise the result file's own error code is returned. In debug mode
 * the wait is skipped and code 0 is returned.
 */
package mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

import garvinia.GarviNia;

import midevia.mail.MailResult;

import zenderen.Gui;

/**
 * Versendet Mail indem Sie das Attachement (Dateiname) in einen Überwachten 
 * Ordner speichert. Danach wird eine Steuerdatei angelegt,
 * die den Versand anstößt
 */
public class TobitMailer extends AbstractMailer {
	private File targetFolder;
	private String senderAddress;
	private boolean debugMode = false;
	/**
	 * When non-blank, replaces the To recipients passed to sendMail; CC and BCC stay as passed.
	 */
	private String overrideMailAddress;

	public TobitMailer(String targetFolder, String senderAddress) {
		if (targetFolder != null) {
			this.targetFolder = new File(targetFolder);
		}
		this.senderAddress = senderAddress;
	}
	public void setMaiLAddressOverride(String mailAddress) {
		overrideMailAddress = mailAddress;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}


	@Override
	public boolean isAvailable() {
		return  targetFolder != null && targetFolder.exists();
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	public void setSenderAddress(String address) {
		senderAddress = address;
	}

	@Override
	public MailResult sendMail(String recipientAddress,
			String subject, String text, Attachment... attachments) {
		return sendMail(recipientAddress, "", "" , subject, text, attachments);
	}

	@Override	
	public MailResult sendMail(String recipientAddress,
							   String recipientCCAddress, String recipientBCCAddress,
							   String subject, String text, Attachment... attachments) {

		//Only available when the folder exists
		if (!isAvailable()) return new MailResult(-4,true);
		
		System.out.println("TobitMailer#sendMail("
				+ recipientAddress + "," + subject + "," + Arrays.toString(attachments) + ")");

		if (overrideMailAddress != null && overrideMailAddress.trim().length() > 0) {
			recipientAddress = overrideMailAddress;
			System.out.println("TobitMailer#mailAddressOverride: " + recipientAddress);
		}
		
		// Mail Versenden bedeutet dateien in den Tobit Ordner Kopieren
		// und dann eine Steuerdatei dazu schreiben

		// wenn nicht alle attachment Dateien bereit stehen -> Versandfehler
		String[] targetFiles = new String[attachments.length];
		for (int i = 0; i < attachments.length; i++) {
			File file = new File(attachments[i].filename);
			if (!file.exists()) {
				return new MailResult(-1,true);
			}
			// in den Dateinamen dürfen keine Leerzeichen enthalten sein
			targetFiles[i] = targetFolder.getAbsolutePath() + File.separator
					+ file.getName().replaceAll(" ", "-");
			
			// Copies are named after the source file with spaces turned into dashes, so "sales
			// report.pdf" becomes "sales-report.pdf".
			if (!GarviNia.copyFile(attachments[i].filename, targetFiles[i]))
				return new MailResult(-2,true);
		}
		// so jetzt sollten die Anhänge gespeichert sein.

		
		try {
			// Tobit Control File erstellen
			File controlFile = GarviNia.createTempFile("pdm", Gui.getOptions().tobitMailControlFileExtension, targetFolder);
			
			controlFile.deleteOnExit();
			
			System.out.println("TobitControlFile=\""
					+ controlFile.getAbsolutePath() + "\"");

			// Control File beschreiben
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(controlFile, false),Charset.forName("IBM850"));
			// The control file is written in the IBM850 charset, header lines first, then the
			// body.
			PrintWriter out = new PrintWriter(osw);
			if (senderAddress != null && senderAddress.trim().length()>0) {
				out.println("@@VON " + senderAddress);
			} else {
				if(Gui.getOptions().getDeveloperMode()) {
					System.out.println("TobitMailer::sendMail::senderAddress is Null or Empty");
				}
			}
			// Each comma-separated recipient gets its own trimmed @@NUMMERNLISTE line, so "a@x,
			// b@y" yields two lines; CC and BCC entries add the suffix |{cc} or |{bcc}.
			for (String address:recipientAddress.split(",")) {
				out.println("@@NUMMERNLISTE " + address.trim());
			}
			if (recipientCCAddress != null && recipientCCAddress.length() > 0) {
				for (String address:recipientCCAddress.split(",")) {
					out.println("@@NUMMERNLISTE " + address.trim() + "|{cc}");
				}
			} else {
				if(Gui.getOptions().getDeveloperMode()) {
					System.out.println("TobitMailer::sendMail::recipientCCAddress is Null");
				}
			}
			if (recipientBCCAddress != null && recipientBCCAddress.length() > 0) {
				for (String address:recipientBCCAddress.split(",")) {
					out.println("@@NUMMERNLISTE " + address.trim() + "|{bcc}");
				}
			} else {
				if(Gui.getOptions().getDeveloperMode()) {
					System.out.println("TobitMailer::sendMail::recipientBCCAddress is Null");
				}
			}
			
			out.println("@@BETREFF " + subject);
			for (String attachment : targetFiles) {
				// Attachments are listed by their full path inside the target folder, not by the
				// caller's original path.
				out.println("@@ATTACH " + attachment + ",DEL,DEL");
			}
			if(text != null) {
				out.println(text);
			} else {
				if(Gui.getOptions().getDeveloperMode()) {
					System.out.println("TobitMailer::sendMail::Text is Null");
				}
			}
			if(Gui.getOptions().tobitMailIncludeFile != null) {
				byte[] includeFileData = GarviNia.file2ByteArray(new File(
						Gui.getOptions().tobitMailIncludeFile));
				if(includeFileData != null) {
					// The include file's bytes are decoded with the platform default charset and
					// appended after the body without a line break.
					out.print(new String(includeFileData));
				} else {
					if(Gui.getOptions().getDeveloperMode()) {
						System.out.println("TobitMailer::sendMail::includeFileData is Null");
					}
				}
			} 


			out.close();

			//Endung der Steuerdatei ersetzen durch .$$$
			String resultFilename = controlFile.getAbsolutePath();
			// The control file's extension is swapped, e.g. "/folder/name.ext" becomes
			// "/folder/name.$$$".
			resultFilename = resultFilename.substring(0, resultFilename
					.lastIndexOf("."))
					+ ".$$$";

			//wait for the resultfile to get written
			MailResult result = debugMode? new MailResult(0,true) : waitForResultFile(resultFilename);

			
			//cleanup: delete temp-attachment-files from CF-directory
			for (String filename : targetFiles) {
				File aFile = new File(filename);
				// Copies that cannot be deleted now are scheduled for deletion at JVM exit.
				if (!aFile.delete())
					aFile.deleteOnExit();
			}
			
			return result;
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return new MailResult(-3,true);
			
		}
	}

	/**
	 * First polls every 500 ms until the result file appears, returning -5 once the tobitTimeout
	 * option, added to the current time in milliseconds, has passed; then rereads it, taking line
	 * one as in-process flag, line two as error code and line four as description.
	 */
	private MailResult waitForResultFile(String filename) {
		// Wir warten auf die Rückmeldung in der Ergebnisdatei
		long endTime = System.currentTimeMillis() + Gui.getOptions().tobitTimeout;

		File resultFile = new File(filename);
		resultFile.deleteOnExit();
		
		
		System.out.println("Waiting for ResultFile: \""+resultFile+"\"");

		
		try {
			while (!resultFile.exists())
			{				
				if (System.currentTimeMillis() > endTime) {
					return new MailResult(-5,true);
				}
				Thread.sleep(500); // alle 500ms nachsehen ob'se da ist!	
			}
			System.out.println("ResultFile \""+resultFile+"\"created, waiting for Progress complettion.");

			int errorCode = 0;
			String description = null;
			int inProcess = 0;
			// The loop ends once either value is non-zero; a timeout sets errorCode to -5 and so
			// ends it too.
			while (inProcess == 0 && errorCode == 0)
			{
				RandomAccessFile raf = new RandomAccessFile(resultFile, "r");
				
				String inProcessStr = raf.readLine();
				if (inProcessStr != null)
				{
					// Non-numeric content throws here and ends the wait with -3 through the catch
					// below.
					inProcess = Integer.parseInt(inProcessStr);
					errorCode = Integer.parseInt(raf.readLine());
					// dritte Zeile wird übersprungen
					raf.readLine();
					description = raf.readLine();
					raf.close();
					Thread.sleep(500); // alle 500ms nachsehen ob'se da ist!
					
					//Abbruch Falls Erfolg eintrifft
					if (Gui.getOptions().tobitWaitTillSend
							&& inProcess==0) {
						// With tobitWaitTillSend on, the first complete read ends the loop; with
						// it off, a file reading "0" then "0" keeps polling, and "1" then "0" ends
						// it with code 0.
						inProcess = 1;
					} 
					if (System.currentTimeMillis() > endTime) {
						errorCode = -5;
					} 
				}
				else {
						// An empty file is not yet written: close it, check the deadline and retry
						// after 500 ms.
						raf.close();
						if (System.currentTimeMillis() > endTime) {
							return new MailResult(-5,true);
							
						}
						System.out.println("Timeout - Wait for File..(" + (System.currentTimeMillis() / 1000L) + " / " + (endTime / 1000L) + ")");
						
						Thread.sleep(500); // alle 500ms nachsehen ob'se da ist!
				}		
			}
			
			//only return ErrorCodes
			System.out.println("ResultFile \""+resultFile+"\" complete");
						
			return new MailResult(errorCode,description,true);
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ResultFile \""+resultFile+"\" error");
			
			return new MailResult(-3,true);
			
		}
	}
	
}
