package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** R6: Datei > Excel-Datei erstellen writes the texts of all pages as cells. */
class PduiRGBuilderXlsxTest {

	@TempDir
	File dir;

	@Test
	void reportAsXlsx() throws Exception {
		File rgd = RG.layout(new File(dir, "r6.rgd"), RG.text(2, 2, 10, 1, "", "Rechnung"), RG.text(2, 4, 5, 1, "name", "Name"),
				RG.text(8, 4, 3, 1, "betrag", "0"));
		File rgm = RG.rgm(new File(dir, "r6.rgm"), "dataset", "1", "name", "M\u00fcller GmbH", "betrag", "12,50", "dataset", "1", "name",
				"Schmidt", "betrag", "7");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		File xlsx = new File(dir, "r6.xlsx");
		RG.menu(b, "Datei", "Excel-Datei erstellen");
		RG.chooseFile(xlsx);
		RG.idle(b);

		List<String> cells = new ArrayList<>();
		try (ZipFile zip = new ZipFile(xlsx)) {
			NodeList c = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml"))).getElementsByTagName("c");
			for (int i = 0; i < c.getLength(); i++) {
				Element cell = (Element) c.item(i);
				cells.add(cell.getAttribute("r") + "=" + cell.getTextContent());
			}
		}
		assertEquals(List.of("A1=Rechnung", "A2=M\u00fcller GmbH", "A3=12.50", "A4=Rechnung", "A5=Schmidt", "A6=7"), cells);
	}
}
