package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** R11: Kopieren in the preview's popup puts the pages on the clipboard as HTML and as text, each record's table rows once. */
class PduiRGBuilderClipboardTest {

	@TempDir
	File dir;

	@Test
	void copyPreview() throws Exception {
		File rgd = RG.layout(new File(dir, "r11.rgd"), RG.text(2, 2, 5, 1, "name", "Name"), RG.text(8, 2, 3, 1, "betrag", "0"),
				table(12, 2, "pos", "Artikel", "artikel", "Menge", "menge"));
		File rgm = RG.rgm(new File(dir, "r11.rgm"), "dataset", "1", "name", "M\u00fcller & Co", "betrag", "12,50", "pos.Row", "",
				"pos.artikel", "Schraube", "pos.menge", "100", "pos.Row", "", "pos.artikel", "Mutter", "pos.menge", "50", "dataset", "1",
				"name", "Schmidt", "betrag", "7", "pos.Row", "", "pos.artikel", "Nagel", "pos.menge", "7");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		for (int i = 0; i < 2; i++) { // a second copy gives the same
			RG.popup(b, 3, 5, "Kopieren");
			RG.idle(b);

			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			assertEquals("\"M\u00fcller & Co\";\"12,50\";Artikel\tMenge\nSchraube\t100\nMutter\t50\n\n\"Schmidt\";\"7\";Artikel\tMenge\nNagel\t7\n",
					t.getTransferData(DataFlavor.stringFlavor));
			assertEquals("\"M\u00fcller & Co\";\"12,50\";<table><tr><td>Artikel</td><td>Menge</td></tr><tr><td>Schraube</td><td>100</td></tr>"
					+ "<tr><td>Mutter</td><td>50</td></tr></table><br>\"Schmidt\";\"7\";<table><tr><td>Artikel</td><td>Menge</td></tr>"
					+ "<tr><td>Nagel</td><td>7</td></tr></table>", t.getTransferData(DataFlavor.allHtmlFlavor));
		}
	}

	@Test
	void copyRowsOfSingleCharacters() throws Exception {
		File rgd = RG.layout(new File(dir, "einzeln.rgd"), table(2, 2, "pos", "Artikel", "artikel", "Menge", "menge"));
		File rgm = RG.rgm(new File(dir, "einzeln.rgm"), "dataset", "1", "pos.Row", "", "pos.artikel", "A", "pos.menge", "1", "pos.Row", "",
				"pos.artikel", "B", "pos.menge", "2", "pos.Row", "", "pos.artikel", "C", "pos.menge", "3");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		RG.popup(b, 1, 1, "Kopieren");
		RG.idle(b);
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		assertEquals("Artikel\tMenge\nA\t1\nB\t2\nC\t3\n", t.getTransferData(DataFlavor.stringFlavor));
	}

	/** A table in a cell of the label row: its cells come into the copied rows, as text and as HTML. */
	@Test
	void copyTableWithATableInItsLabelRow() throws Exception {
		String outer = table(2, 2, "pos", "Artikel", "artikel", "Menge", "menge");
		double k = 72 / 2.54;
		String inner = table(3, 0, "farben", "Farbe", "farbe", "Preis", "preis").replace("<E>\n" + 3 * k + "\n", "<E>\n" + k + "\n");
		File rgd = RG.layout(new File(dir, "verschachtelt.rgd"), outer.replace(RG.text(3, 0, 3, 1, "", "Menge"), inner));
		File rgm = RG.rgm(new File(dir, "verschachtelt.rgm"), "dataset", "1", "pos.Row", "", "pos.artikel", "A", "pos.menge", "1");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		RG.popup(b, 1, 1, "Kopieren");
		RG.idle(b);
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		assertEquals("Artikel\tFarbe\tPreis\nA\t1\n", t.getTransferData(DataFlavor.stringFlavor));
		assertEquals("<table><tr><td>Artikel</td><td>Farbe</td><td>Preis</td></tr><tr><td>A</td><td>1</td></tr></table>",
				t.getTransferData(DataFlavor.allHtmlFlavor));
	}

	/** A table area (cm) of two columns: a label row with the texts, a data row with the cells' addresses. */
	private static String table(double x, double y, String address, String label1, String cell1, String label2, String cell2) {
		double k = 72 / 2.54;
		return "<areatable>\n<B>\n" + x * k + "\n<C>\n" + y * k + "\n<D>\n" + 6 * k + "\n<E>\n" + 3 * k + "\n<F>\n" + address
				+ "\n<areatablerow>\n<typestring>\nlabels\n" + RG.text(0, 0, 3, 1, "", label1) + "\n" + RG.text(3, 0, 3, 1, "", label2)
				+ "\n<rowend>\n\n<end>\n<areatablerow>\n<typestring>\ndatafields\n<yoffset>\n" + k + "\n" + RG.text(0, 1, 3, 1, cell1, "")
				+ "\n" + RG.text(3, 1, 3, 1, cell2, "") + "\n<rowend>\n\n<end>\n<areatablerow>\n<typestring>\nheader\n<end>\n"
				+ "<areatablerow>\n<typestring>\nfooter\n<end>\n<rowend>\n\n<end>";
	}
}
