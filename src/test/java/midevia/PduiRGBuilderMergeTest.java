package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cyvafen.OpenFile;

/** R2: merge data sets into a layout (-file/-merge, menu, .rgp work packet), preview, save and reopen as .rgx. */
class PduiRGBuilderMergeTest {

	@TempDir
	File dir;

	@Test
	void mergeAndPreview() throws Exception {
		File ini = RG.ini(dir);
		File rgd = RG.layout(new File(dir, "r2.rgd"), RG.text(2, 2, 10, 1, "", "Rechnung"), RG.text(2, 4, 10, 1, "name", "Name"),
				RG.text(2, 5, 10, 1, "betrag", "0,00"));
		File rgm = RG.rgm(new File(dir, "r2.rgm"), "dataset", "1", "name", "M\u00fcller GmbH", "betrag", "12,50", "dataset", "1", "name",
				"Schmidt & S\u00f6hne", "betrag", "7,00");
		String pages = "\"Rechnung\";\"M\u00fcller GmbH\";\"12,50\"\n\"Rechnung\";\"Schmidt & S\u00f6hne\";\"7,00\"";

		PduiRGBuilder b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		assertEquals(2, b.getRGDocument().getPageCount());
		assertEquals(pages, b.getRGDocument().toString().trim());

		// the preview saved as document and opened again; the opened .rgx stays as it is
		File rgx = new File(dir, "r2.rgx");
		RG.menu(b, "Datei", "Speichern unter...");
		RG.chooseFile(rgx);
		RG.idle(b);
		long length = rgx.length();
		PduiRGBuilder designer = RG.main("-cfg", ini.getPath());
		RG.menu(designer, "Datei", "\u00d6ffnen");
		RG.chooseFile(rgx);
		RG.idle(designer);
		assertEquals(pages, designer.getRGDocument().toString().trim());
		RG.menu(designer, "Datei", "Neu"); // checks the opened .rgx for changes
		RG.idle(designer);
		assertEquals(length, rgx.length());

		// .rgp (layout, a line \b, merge data) opened by the work packet of the client
		File rgp = new File(dir, "r2.rgp");
		Files.write(rgp.toPath(), (Files.readString(rgd.toPath()) + "\b\n" + Files.readString(rgm.toPath())).getBytes(StandardCharsets.UTF_8));
		OpenFile packet = new OpenFile();
		packet.setArgument(rgp.getPath());
		b = RG.opened(packet::run);
		assertEquals(pages, b.getRGDocument().toString().trim());

		// designer: open the layout, Datei > Mit Datei mischen
		b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath());
		RG.menu(b, "Datei", "Mit Datei mischen");
		RG.chooseFile(rgm);
		RG.idle(b);
		assertEquals(pages, b.getRGDocument().toString().trim());
	}
}
