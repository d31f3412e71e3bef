/*
 * Reads a sectioned setup file into per-section line lists and public fields, and writes it back.
 * The constructor parses everything at once: [Databases] and [Servers] become databaseName,
 * serverName and serverPort, while other sections are kept as raw lines. Callers may change the
 * public fields before write. write rebuilds the file in SECTIONS order from those fields, fixed
 * [Gui] and [Hotkeys] content, and the stored lines.
 */
package garvinia;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Klasse zum Lesen und Schreiben von einer Setup.ini von zenderen
 */
public class ZenderenSetupFile {

	/**
	 * Also sets the output order; sections not listed here are read but never written.
	 */
	public static final String[] SECTIONS = new String[] {"[Servers]", "[Databases]", "[Gui]", "[Login]", "[Repgen]", "[Hotkeys]", "[Translation]"};

	private File datei;

	/** Map<Section, ArrayList<Zeile>> */
	private HashMap<String, ArrayList<String>> sections = new HashMap<String, ArrayList<String>>();

	// Erreichbar gemachte, verarbeitete Inhalte
	public String serverName;
	/**
	 * Stays 4715 unless a server line with a space-separated port is read.
	 */
	public int serverPort = 4715;
	public String databaseName = "";
	/**
	 * Defaults to false, in which case write emits the [Translation] header without its lines.
	 */
	public boolean writeTranslationSection;
	public boolean hasTranslationSection;
	public int clientLanguage;

    public ZenderenSetupFile(String filename) {
		datei = new File(filename);
		try {
			String currentSection = null;
			RandomAccessFile raf = new RandomAccessFile(datei, "r");
			// read() only probes for end of file; seeking back one byte lets readLine get the
			// whole line.
			while(raf.read() != -1) {
				raf.seek(raf.getFilePointer() - 1);
				String line = raf.readLine();

				if(line.startsWith("[")) {
					currentSection = line;
					// Registering the section even while it stays empty is what makes write output
					// its header.
					sections.put(currentSection, new ArrayList<String>());
				} else if(currentSection != null && line.trim().length() > 0) {
					if(currentSection.equals("[Databases]")) {
						databaseName += line + "\n";
					} else if(currentSection.equals("[Servers]")) {
						// Takes the second comma field without quotes and splits it at the last
						// space. For example, "Server","host 4715" gives host and 4715; a later
						// line overwrites an earlier one.
						String server = line.split(",")[1].replaceAll("\"", "");
						int pos = server.lastIndexOf(" ");
						if(pos >= 0) {
							serverName = server.substring(0, pos);
							serverPort = Integer.parseInt(server.substring(pos + 1));
						}
					} else {
						// Übernehmen
						if(currentSection.equals("[Translation]")) hasTranslationSection = true;
						if(currentSection.equals("[Gui]") && line.startsWith("doSetup")) {
							line = "doSetup=0";
						}
						sections.get(currentSection).add(line);
					}
				}
			}
			raf.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    public void write() {
		// The file is deleted before being recreated; if deletion fails, nothing is written and
		// the old file stays.
		if(!datei.delete()) {
			System.out.println("Löschen Fehlgeschlagen");
			return;
		}

		try {
			PrintWriter pw = new PrintWriter(datei);
			for(String section : SECTIONS) {
				if(sections.get(section) != null) {
					pw.println(section);
					if(section.equals("[Databases]")) {
						for(String line : databaseName.split("\n")) pw.println(line);
					} else if(section.equals("[Servers]")) {
						// One server line is built from the fields, however many lines were read.
						pw.println("\"Server\",\"" + serverName + " " + serverPort + "\"");
					} else if(section.equals("[Gui]")) {
						pw.println("cellWidth=7");
						pw.println("cellHeight=15");
						pw.println("lookAndFeel=3");
						pw.println("useTreeMenu=1");
						pw.println("loopLoginDlg=1");
						pw.println("compressFields=1");
						pw.println("oldPrintDialog=1");
						if(GarviNia.isMac()) {
							pw.println("emailCommand=\"./prodressmail.applescript s$subject c$content a$attachment r$recipient");
							pw.println("softPhoneCommand=\"./prodressphone.applescript $number\"");
						}
					} else if(section.equals("[Translation]")) {
  							if(writeTranslationSection) {
								for(String line : sections.get(section)) {
								pw.println(line);
								}
							}
					} else if(section.equals("[Hotkeys]")) {
						// clientLanguage 2 selects English labels and any other value German ones;
						// stored hotkey lines are not written.
						if(clientLanguage == 2) {
							pw.println("f1,f1,1,nosync,\"Help\",\"HELP\"");
							pw.println("f2,f2,2,sync,\"Exit\",\"EXIT\"");
							pw.println("f3,f3,3,sync,\"New\",\"MODIFY\"");
							pw.println("f4,f4,4,sync,\"Ok\",\"OK\"");
							pw.println("f5,f5,5,sync,\"Save\",\"GO\"");
							pw.println("f6,f6,6,sync,\"Match\",\"\"");
							pw.println("f7,f7,7,sync,\"Search\",\"SEARCH\"");
							pw.println("f8,f8,8,nosync,\"Abort\",\"CANCEL\"");
							pw.println("f9,f9,9,sync,\"\",\"\"");
							pw.println("f10,f10,10,sync,\"\",\"\"");
							pw.println("f11,f11,11,sync,\"Delete\",\"\"");
							pw.println("f12,f12,12,sync,\"Insert\",\"\"");							
						} else {
							pw.println("f1,f1,1,nosync,\"Hilfe\",\"HELP\"");
							pw.println("f2,f2,2,sync,\"Ende\",\"EXIT\"");
							pw.println("f3,f3,3,sync,\"Neu\",\"MODIFY\"");
							pw.println("f4,f4,4,sync,\"Ok\",\"OK\"");
							pw.println("f5,f5,5,sync,\"Speichern\",\"GO\"");
							pw.println("f6,f6,6,sync,\"Match\",\"\"");
							pw.println("f7,f7,7,sync,\"Suchen\",\"SEARCH\"");
							pw.println("f8,f8,8,nosync,\"Zurück\",\"CANCEL\"");
							pw.println("f9,f9,9,sync,\"\",\"\"");
							pw.println("f10,f10,10,sync,\"\",\"\"");
							pw.println("f11,f11,11,sync,\"Z. löschen\",\"\"");
							pw.println("f12,f12,12,sync,\"Z. einfügen\",\"\"");							
						}
					} else {
						for(String line : sections.get(section)) {
							pw.println(line);
						}
					}
					// A blank line separates each written section from the next.
					pw.println();
				}
			}

			pw.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
    }

}
