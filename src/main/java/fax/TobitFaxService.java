/*
 * Sends a fax by dropping files into a watched folder. sendFax copies the document into
 * targetFolder and checks any <faxnummer> tag in the copy against the requested number. It then
 * writes a control file of @@ directives that names the copy, and polls for a result or .ERR file
 * beside the control file. Outcomes are MailResult codes: 0 for success and negative values for
 * the failure points. Debug mode and the tobitFaxNoWait option skip the polling.
 */
package fax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import garvinia.GarviNia;

import midevia.mail.MailResult;

import zenderen.Gui;

public class TobitFaxService extends AbstractFaxService {

	/**
	 * Null when the constructor received no folder name; isAvailable then returns false.
	 */
	private File targetFolder;
	private String controlFileExtension;
	private String owner;
	private boolean debugMode = false;
	/**
	 * A non-blank value replaces the requested number only after the tag check, so the check still
	 * compares against the caller's number.
	 */
	private String overrideFaxNumber;
	
	public TobitFaxService(String folderName, String controlFileExtension, String owner) {
		if (folderName != null) {
			this.targetFolder = new File(folderName);
		}
		this.controlFileExtension = controlFileExtension;
		this.owner = owner;
	}
	
	public void setFaxNumberOverride(String faxNumber) {
		this.overrideFaxNumber = faxNumber;
	}
	
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	@Override
	public MailResult sendFax(String faxNumber, String job, String filename) {
		// fax folder not available
		if (!isAvailable()) {
			// Code -4 means the fax folder is missing.
			return new MailResult(-4, true);
		}
		System.out.println("TobitFaxService#sendFax(" + faxNumber + "," + job + "," + filename + ")");
		try {
			// check source file before sending fax
			File tempSourceFile = new File(filename);
			// The extension keeps its dot: "a/b.pdf" gives ".pdf". A name with no dot makes
			// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException out
			// of sendFax.
			String sourceFileExtension = filename.substring(filename.lastIndexOf("."));
			if (!tempSourceFile.exists()) {
				return new MailResult(-1, true);
			} 
			// copy source file into the fax folder
			File createdFile = GarviNia.createTempFile("pdf", sourceFileExtension, targetFolder);
			// The copy target is the temp file's name with spaces turned into hyphens, in the same
			// folder; "pdf 1.pdf" becomes "pdf-1.pdf".
			String targetFile = new File(createdFile.getParentFile(), createdFile.getName().replaceAll(" ", "-")).getAbsolutePath();
			if (!GarviNia.copyFile(filename, targetFile)) {
				return new MailResult(-2, true);
			}						
			// the fax number embedded in the file must match the requested one
			String extractedFaxNumber = extractFaxNumberFromPDF(targetFile);
			
			if (extractedFaxNumber != null) {
				System.out.println("Extracted Fax Number \"" + extractedFaxNumber + "\"");
			}
			
			// A mismatch blocks sending only when a tag was found; a file without a tag passes.
			// The comparison is exact, so "0301 5" differs from "03015". The dialog is modal, and
			// the call returns -3.
			if ((extractedFaxNumber != null) && (!extractedFaxNumber.equals(faxNumber)) ) {
				String message = "Achtung, das Fax an die Nummer " + faxNumber + " wird wegen eines Fehlers";
				message += " nicht verschickt. Bitte Prodata anrufen";
				JOptionPane.showMessageDialog(null, message, "Achtung", JOptionPane.ERROR_MESSAGE);
				return new MailResult(-3, true);
			}	
		
			if (overrideFaxNumber != null && overrideFaxNumber.trim().length() > 0) {
				faxNumber = overrideFaxNumber;
				System.out.println("TobitFaxService#faxNumberOveride: " + faxNumber);
			}
			
			// When a copy folder is set, the document is copied there and a second control file is
			// written there. That control file's RENDERFILE still points at the copy in the fax
			// folder. A failed copy is only logged.
			if (Gui.getOptions().tobitCopyFolder != null) {
			    String copyTarget = Gui.getOptions().tobitCopyFolder + File.separator + new File(targetFile).getName();
			    if (!GarviNia.copyFile(targetFile, copyTarget)) {
			        System.err.println("tobitCopyFolder: " + copyTarget);
			    }
                // write control file to copy folder
                createControlFile(faxNumber, job, targetFile, Gui.getOptions().tobitCopyFolder);
			}

			// write control file to folder
            String resultFilename = createControlFile(faxNumber, job, targetFile, targetFolder.getAbsolutePath());
            // Strips the extension to get the base name waitForResultFile polls for:
            // ".../pdf42.job" becomes ".../pdf42".
            resultFilename = resultFilename.substring(0, resultFilename.lastIndexOf("."));
			// in debug mode, don't wait for the result file
			return (debugMode) ? new MailResult(0, true) : waitForResultFile(resultFilename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// An IOException returns -3, the same code as a number mismatch.
			return new MailResult(-3, true);
		}
	}

    private String createControlFile(String faxNumber, String job, String targetFile, String targetFolder)
            throws IOException {
        File controlFile = GarviNia.createTempFile("pdf", controlFileExtension, new File(targetFolder));
        // Charset.forName throws if the IBM850 charset is unsupported by the runtime.
        OutputStreamWriter osw =
        		new OutputStreamWriter(
        				new FileOutputStream(controlFile, false), 
        				Charset.forName("IBM850"));
        final PrintWriter out = new PrintWriter(osw);
        out.println("@@dataformat fax");
        if (owner != null && owner.length() != 0) {
        	out.println("@@OWNERNAME " + owner);
        }
		// Comma-separated numbers each get their own line: "0301, 0302" writes "@@NUMMERNLISTE
		// 0301" and "@@NUMMERNLISTE 0302".
		for (String nummer : faxNumber.split(",")) {
			out.println("@@NUMMERNLISTE " + nummer.trim());
		}

		if (job != null && job.length() != 0) {
			out.println("@@BETREFF " + job);
		}
		out.println("@@RENDERFILE "+targetFile);
		out.println("@@DIREKT");
		out.println("@@AUTODEL");
		
		// The include file's bytes are decoded with the default charset and appended after the
		// directives, then re-encoded as IBM850 by the writer.
		if (Gui.getOptions().tobitFaxIncludeFile != null) {
			byte[] includeFileData = GarviNia.file2ByteArray(new File(Gui.getOptions().tobitFaxIncludeFile));
			if (includeFileData != null) {
				out.print(new String(includeFileData));
			}
		}
		// PrintWriter does not throw on write errors, so IOException here can come only from
		// creating or opening the file.
		out.close();
		return controlFile.getAbsolutePath();
    }

	// Returns the first number found in a <faxnummer> tag of the file, or null
	public static String extractFaxNumberFromPDF(String targetFile) {
		// The greedy leading ".*" makes the group start after the last <faxnummer> on a line:
		// "<faxnummer>1</faxnummer><faxnummer>2</faxnummer>" yields "2". Spaces inside the tag are
		// kept.
		Pattern p = Pattern.compile(".*<faxnummer>(.*)</faxnummer>.*");
		String result = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(targetFile, "r");
			String line;
			// RandomAccessFile.readLine maps each byte to one char, with no charset decoding.
			while ((line = raf.readLine()) != null) {
				Matcher m = p.matcher(line);
				if (m.find()) {
					result = m.group(1);
					break;
				}
			}
		} catch (Exception ex) {
			// Any failure is only logged and yields null, which sendFax treats as no tag found.
			ex.printStackTrace();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException ignore) {
			}
		}
		return result;
	}

	@Override
	public boolean isAvailable() {
		return (targetFolder != null && targetFolder.exists());
	}
	
	@Override
	public boolean isInteractive() {
		return false;
	}

	private MailResult waitForResultFile(String filename) {
		// The tobitFaxNoWait option reports success without checking for any result file.
		if (Gui.getOptions().tobitFaxNoWait) {
			return new MailResult(0, true);
		}
		// tobitTimeout is added to currentTimeMillis, so it is in milliseconds.
		long endTime = System.currentTimeMillis() + Gui.getOptions().tobitTimeout;
		// Rebuilds the control file path from the base name plus the control file extension.
		File sourceFile = new File(filename+this.controlFileExtension);
		File resultFile = new File(filename);
		File errorFile = new File(filename+".ERR");
		try {
			// Checks every 500 ms until the result or error file appears; once past the deadline
			// it returns -5.
			while (!resultFile.exists() && !errorFile.exists()) {
				if (System.currentTimeMillis() > endTime) {
					return new MailResult(-5, true);
				}
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
		}
		// An error file wins even if a result file also exists.
		if (errorFile.exists()) {
			return new MailResult(-6, true);
		}
		// With no result file and the control file still present, the call returns -5; if the
		// control file is gone, it returns 0.
		if (!resultFile.exists() && sourceFile.exists()) {
			return new MailResult(-5, true);
		}
		return new MailResult(0, true);
	}
	
}
