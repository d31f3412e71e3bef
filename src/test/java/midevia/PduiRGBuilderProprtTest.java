package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** R9: Datei > Druckdatei laden renders a print file with its escape sequences (bold, italic, underline) as pages. */
class PduiRGBuilderProprtTest {

	@TempDir
	File dir;

	@Test
	void printFile() throws Exception {
		List<String> lines = new ArrayList<>(List.of("Rechnung \33FNr. 4711\33f vom 01.02.2026", "Kunde: M\u00fcller GmbH \33Kkursiv\33k \33Uunterstrichen\33u"));
		for (int i = 3; i <= 80; i++) // 72 lines make a portrait page
			lines.add("Zeile " + i);
		File prt = new File(dir, "r9.prt");
		Files.write(prt.toPath(), lines);

		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath());
		RG.menu(b, "Datei", "Druckdatei laden");
		RG.chooseFile(prt);
		for (int i = 0; i < 100 && b.getRGDocument().getPageCount() < 2; i++)
			Thread.sleep(100);
		RG.idle(b);
		assertEquals(2, b.getRGDocument().getPageCount());

		File pdf = new File(dir, "r9.pdf");
		RG.menu(b, "Datei", "PDF erstellen");
		RG.chooseFile(pdf);
		RG.idle(b);
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.startsWith("Rechnung Nr. 4711 vom 01.02.2026\nKunde: M\u00fcller GmbH kursiv unterstrichen\nZeile 3\n"), text);
			assertTrue(text.contains("Zeile 72\nZeile 73\n") && text.trim().endsWith("Zeile 80"), text);
			List<String> fonts = new ArrayList<>();
			PDResources res = doc.getPage(0).getResources();
			for (COSName f : res.getFontNames())
				fonts.add(res.getFont(f).getName().replaceAll(".*\\+", ""));
			assertTrue(fonts.contains("LiberationMono-Bold") && fonts.contains("LiberationMono-Italic"), fonts.toString());
		}
	}
}
