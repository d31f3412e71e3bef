package midevia.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import zenderen.Gui;

/**
 * Packt Verzeichnisse in ein Zip-Archiv (.docx, .xlsx) und packt Archive
 * in das temporaere Verzeichnis "valdatoWord" aus.
 */
public class PduiZipWriter {
	private String zipPath;

	/** Eintragsname im Archiv -> Datei */
	private Map<String, File> entries = new LinkedHashMap<String, File>();

	/**
	 * @param zipPath Pfad des Archivs, das createFile() schreibt
	 */
	public PduiZipWriter(String zipPath) {
		this.zipPath = zipPath;
	}

	/**
	 * Loescht das Verzeichnis mit seinem ganzen Inhalt.
	 */
	public void deleteDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
		}
		directory.delete();
	}

	/**
	 * Packt das Archiv nach Gui.getOptions().tempdir + "valdatoWord" aus.
	 */
	public void unzipFile(String filename) throws IOException {
		File directory = new File(Gui.getOptions().tempdir + "valdatoWord");
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(filename))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(directory, entry.getName());
				// kein Eintrag darf ausserhalb des Verzeichnisses landen
				if (!file.toPath().normalize().startsWith(directory.toPath().normalize()))
					throw new IOException("Invalid zip entry " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Nimmt alle Dateien unter directory in das Archiv auf, die Eintragsnamen
	 * relativ zu directory.
	 * @param parent Praefix der Eintragsnamen, null fuer keinen
	 */
	public void addDirToZipArchive(File directory, String parent) throws IOException {
		File[] files = directory.listFiles();
		if (files == null)
			throw new IOException(directory + " is not a readable directory");
		for (File file : files) {
			String name = parent == null ? file.getName() : parent + "/" + file.getName();
			if (file.isDirectory())
				addDirToZipArchive(file, name);
			else
				entries.put(name, file);
		}
	}

	/**
	 * Schreibt das Archiv mit den aufgenommenen Dateien.
	 */
	public void createFile() throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (Map.Entry<String, File> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				Files.copy(entry.getValue().toPath(), out);
				out.closeEntry();
			}
		}
	}
}
