package pduiprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * Printer list and batch print against the CUPS queue "PDF" (cups-pdf), which writes each job as a PDF
 * into ~/PDF of the printing user.
 */
class PrintUtilitiesTest {

	private static final String PRINTER = "PDF";

	@Test
	void listsTheCupsPdfPrinter() {
		assertTrue(Arrays.asList(PrintUtilities.getAllPrinters()).contains(PRINTER), Arrays.toString(PrintUtilities.getAllPrinters()));
	}

	@Test
	void batchPrintPrintsAllPagesWithoutDialog() throws Exception {
		File outDir = new File(System.getProperty("user.home"), "PDF");
		String[] before = outDir.list();
		List<String> old = before == null ? Collections.emptyList() : Arrays.asList(before);
		Printable page = (g, pf, index) -> {
			g.setColor(Color.BLACK);
			g.setFont(new Font(Font.SERIF, Font.PLAIN, 24));
			g.drawString("Seite " + (index + 1), (int) pf.getImageableX() + 20, (int) pf.getImageableY() + 40);
			return Printable.PAGE_EXISTS;
		};
		PageFormat format = PrinterJob.getPrinterJob().defaultPage();
		Book book = new Book();
		book.append(page, format, 2);

		PrintUtilities.batchPrint(PRINTER, page, format, book);

		int pages = -1;
		String text = "";
		for (int i = 0; i < 120 && pages < 0; i++) {
			Thread.sleep(500);
			File[] files = outDir.listFiles((d, name) -> name.endsWith(".pdf") && !old.contains(name));
			for (int f = 0; files != null && f < files.length; f++) {
				try (PDDocument doc = PDDocument.load(files[f])) {
					text = new PDFTextStripper().getText(doc);
					pages = doc.getNumberOfPages();
				} catch (IOException ex) {
					// cups-pdf is still writing it
				}
			}
		}
		assertEquals(2, pages, "pages of the PDF from cups-pdf in " + outDir);
		text = text.replaceAll("\\s", ""); // the text comes letter-spaced
		assertTrue(text.contains("Seite1") && text.contains("Seite2"), text);
	}

	@Test
	void unknownPrinterIsAnError() {
		assertThrows(PrinterException.class, () -> PrintUtilities.batchPrint("gibt es nicht", null, null, new Book()));
	}
}
