package zenderen.streams;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;

import garvinia.GarviNia;

import midevia.PduiRGBuilder;

import zenderen.Gui;

/**
 * Druckt &uuml;ber das Druckprogramm (Option printPrg): die gesammelten Daten
 * werden als Druckdatei geschrieben und dem Programm als letztes Argument
 * &uuml;bergeben. "midevia" ist der Report Generator in diesem Prozess, der die
 * Druckdatei in Proportionalschrift anzeigt.
 */
public class PduiPrintStream extends PduiDiskStream {

	private String myPrintPrg;

	public PduiPrintStream(String printPrg, Gui gui) throws IOException {
		super(GarviNia.createTempFile("print", ".prt", null).getPath(), gui);
		getFile().deleteOnExit();
		myPrintPrg = printPrg;
	}

	@Override
	public void execute() {
		super.execute();
		try {
			if (myPrintPrg.equals("midevia")) {
				PduiRGBuilder repgen = new PduiRGBuilder(true, true);
				repgen.getFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				WindowAdapter adapter = new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) {
						Gui.removeEventLoop(this);
					}

					@Override
					public void windowClosing(WindowEvent e) {
						Gui.removeEventLoop(this);
					}
				};
				Gui.addEventLoop(adapter);
				repgen.getFrame().addWindowListener(adapter);
				repgen.loadProprt(getFile().getAbsolutePath());
			} else {
				ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(GarviNia.parseArguments(myPrintPrg)));
				cmd.add(getFile().getAbsolutePath());
				Runtime.getRuntime().exec(cmd.toArray(new String[0]));
			}
		} catch (Exception ex) {
			System.out.println("Fehler beim Drucken mit \"" + myPrintPrg + "\": " + ex.getMessage());
			ex.printStackTrace();
		}
	}
}
