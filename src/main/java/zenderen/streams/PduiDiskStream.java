package zenderen.streams;

import java.io.File;
import java.io.IOException;

import garvinia.GarviNia;

import zenderen.Gui;

/**
 * Schreibt die gedruckten Daten in eine Datei.
 */
public class PduiDiskStream extends PduiStream {

	private File myFile;

	public PduiDiskStream(String filename, Gui gui) {
		myFile = new File(filename);
	}

	protected File getFile() {
		return myFile;
	}

	@Override
	public void execute() {
		try {
			GarviNia.byteArray2File(getData(), myFile);
		} catch (IOException ex) {
			System.out.println("Fehler beim Schreiben von \"" + myFile.getAbsolutePath() + "\": " + ex.getMessage());
		}
	}
}
