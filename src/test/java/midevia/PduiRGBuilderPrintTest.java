package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenderen.misc.Messages;

/**
 * R3: printing to the CUPS queue "PDF" (cups-pdf writes each job into ~/PDF): default printer, direct print from
 * the toolbar, print dialog, batch print; page setup kept in the layout.
 */
class PduiRGBuilderPrintTest {

	static final File OUT = new File(System.getProperty("user.home"), "PDF");

	@TempDir
	File dir;

	@Test
	void printToCupsPdf() throws Exception {
		File ini = RG.ini(dir);
		File rgd = RG.layout(new File(dir, "r3.rgd"), RG.text(2, 2, 10, 1, "name", "Name"));
		File rgm = RG.rgm(new File(dir, "r3.rgm"), "dataset", "1", "name", "Seite eins", "dataset", "1", "name", "Seite zwei");

		// Datei > Standarddrucker wählen: PDF
		PduiRGBuilder b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		RG.menu(b, "Datei", "Standarddrucker w\u00e4hlen");
		RG.dialog(d -> d instanceof PduiRGPrinterSelection, d -> {
			JComboBox<?> printers = RG.first(d, JComboBox.class);
			for (int i = 0; i < printers.getItemCount(); i++)
				if (printers.getItemAt(i).toString().equals("PDF"))
					printers.setSelectedIndex(i);
			RG.press(d, "OK");
		});
		RG.idle(b);
		assertEquals("PDF", b.getDefaultPrinter().getName());

		// toolbar print button: prints directly on the default printer and closes the preview
		List<String> before = Arrays.asList(OUT.exists() ? OUT.list() : new String[0]);
		AbstractButton print = RG.all(b.getFrame(), AbstractButton.class).stream()
				.filter(x -> Messages.getString("PduiRgBuilder.buttons.print_document").equals(x.getToolTipText())).findFirst().get();
		javax.swing.SwingUtilities.invokeLater(print::doClick);
		assertPrinted(before);
		RG.idle(b);
		assertTrue(!b.getFrame().isDisplayable());

		// a new preview keeps the default printer; Datei > Drucken with the print dialog, then batch print
		b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		assertEquals("PDF", b.getDefaultPrinter().getName());
		before = Arrays.asList(OUT.list());
		RG.menu(b, "Datei", "Drucken");
		RG.dialog(d -> d.getClass().getName().equals("sun.print.ServiceDialog"), d -> d.getRootPane().getDefaultButton().doClick());
		assertPrinted(before);
		before = Arrays.asList(OUT.list());
		b.printBatch("PDF");
		assertPrinted(before);

		// Datei > Seite einrichten in the designer: landscape, kept in the saved layout
		b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath());
		RG.menu(b, "Datei", "Seite einrichten");
		RG.dialog(d -> d.getClass().getName().equals("sun.print.ServiceDialog"), d -> {
			RG.all(d, JRadioButton.class).get(1).doClick(); // Portrait, Landscape, ...
			d.getRootPane().getDefaultButton().doClick();
		});
		RG.menu(b, "Datei", "Speichern");
		RG.idle(b);
		b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath());
		assertEquals(PageFormat.LANDSCAPE, b.getRGDocument().getPageFormat().getOrientation());
	}

	/**
	 * Waits for the next PDF of cups-pdf (the text comes as glyph outlines) and checks its pages: the text area of each page
	 * holds ink, and the two pages differ there.
	 */
	static void assertPrinted(List<String> before) throws Exception {
		for (int i = 0; i < 240; i++) {
			Thread.sleep(500);
			File[] files = OUT.listFiles((d, name) -> name.endsWith(".pdf") && !before.contains(name));
			if (files != null && files.length > 0)
				try (PDDocument pdf = PDDocument.load(files[0])) {
					assertEquals(2, pdf.getNumberOfPages());
					BufferedImage one = new PDFRenderer(pdf).renderImageWithDPI(0, 100), two = new PDFRenderer(pdf).renderImageWithDPI(1, 100);
					assertTrue(PduiRGBuilderTiffTest.blackIn(one, 2, 2, 10, 1) && PduiRGBuilderTiffTest.blackIn(two, 2, 2, 10, 1));
					int w = one.getWidth() / 2, h = one.getHeight() / 8;
					assertTrue(!Arrays.equals(one.getRGB(0, 0, w, h, null, 0, w), two.getRGB(0, 0, w, h, null, 0, w)));
					return;
				} catch (IOException stillWriting) {
				}
		}
		throw new AssertionError("nothing printed into " + OUT);
	}
}
