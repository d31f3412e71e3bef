package zenderen.streams;

import java.io.File;
import java.io.IOException;

import garvinia.GarviNia;

import midevia.PduiRGBuilder;

import zenderen.Gui;

/**
 * Nimmt .rgp-Daten (Layout, Trennzeile "\b", Mischdaten) auf und
 * &ouml;ffnet sie am Ende im Report Generator.
 */
public class PduiRepgenStream extends PduiDiskStream {

	public PduiRepgenStream(byte[] filename, Gui gui) throws IOException {
		super(GarviNia.createTempFile(new File(new String(filename)).getName(), ".rgp", null).getPath(), gui);
		getFile().deleteOnExit();
	}

	@Override
	public void execute() {
		super.execute();
		PduiRGBuilder.openRgpFile(getFile().getPath());
	}
}
