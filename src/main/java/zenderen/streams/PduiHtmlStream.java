package zenderen.streams;

import java.awt.Desktop;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import garvinia.GarviNia;

import zenderen.Gui;

/**
 * Zeigt die gesammelten HTML-Daten im HTML-Betrachter (Option htmlViewer)
 * an, ohne diesen im Browser des Desktops.
 */
public class PduiHtmlStream extends PduiDiskStream {

	private String myViewer;

	public PduiHtmlStream(String viewer, Gui gui) throws IOException {
		super(GarviNia.createTempFile("html", ".html", null).getPath(), gui);
		getFile().deleteOnExit();
		myViewer = viewer;
	}

	@Override
	public void execute() {
		super.execute();
		try {
			if (myViewer != null && myViewer.length() > 0) {
				ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(GarviNia.parseArguments(myViewer)));
				cmd.add(getFile().getAbsolutePath());
				Runtime.getRuntime().exec(cmd.toArray(new String[0]));
			} else {
				Desktop.getDesktop().browse(getFile().toURI());
			}
		} catch (Exception ex) {
			System.out.println("Fehler beim Anzeigen von \"" + getFile().getAbsolutePath() + "\": " + ex.getMessage());
			ex.printStackTrace();
		}
	}
}
