package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** R11: Kopieren in the preview's popup puts the pages on the clipboard as HTML and as text. */
class PduiRGBuilderClipboardTest {

	@TempDir
	File dir;

	@Test
	void copyPreview() throws Exception {
		File rgd = RG.layout(new File(dir, "r11.rgd"), RG.text(2, 2, 5, 1, "name", "Name"), RG.text(8, 2, 3, 1, "betrag", "0"));
		File rgm = RG.rgm(new File(dir, "r11.rgm"), "dataset", "1", "name", "M\u00fcller & Co", "betrag", "12,50", "dataset", "1", "name",
				"Schmidt", "betrag", "7");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		RG.popup(b, 3, 5, "Kopieren");
		RG.idle(b);

		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		assertEquals("\"M\u00fcller & Co\";\"12,50\"\n\"Schmidt\";\"7\"", t.getTransferData(DataFlavor.stringFlavor));
		assertEquals("\"M\u00fcller & Co\";\"12,50\"<br>\"Schmidt\";\"7\"", t.getTransferData(DataFlavor.allHtmlFlavor));
	}
}
