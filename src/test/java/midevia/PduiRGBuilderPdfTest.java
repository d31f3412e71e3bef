package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** R4: PDF from the menu (plain, PDF/A, PDF/A-3 with ZUGFeRD XML) and from the command line (-writepdf, -rgp2pdf). */
class PduiRGBuilderPdfTest {

	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<rsm:CrossIndustryInvoice xmlns:rsm=\"urn:un:unece:uncefact:data:standard:CrossIndustryInvoice:100\">"
			+ "<rsm:ExchangedDocument><ID>R-4711 M\u00fcller</ID></rsm:ExchangedDocument></rsm:CrossIndustryInvoice>";

	@TempDir
	File dir;

	@Test
	void pdfFromMenuAndCommandLine() throws Exception {
		File rgd = RG.layout(new File(dir, "r4.rgd"), RG.text(2, 2, 10, 1, "", "Rechnung"), RG.text(2, 4, 10, 1, "name", "Name"));
		File rgm = RG.rgm(new File(dir, "r4.rgm"), "dataset", "1", "name", "M\u00fcller GmbH", "dataset", "1", "name", "Schmidt");
		File zugferd = RG.rgm(new File(dir, "zf.rgm"), "ZUGFeRD", Base64.getEncoder().encodeToString(XML.getBytes(StandardCharsets.UTF_8)),
				"dataset", "1", "name", "M\u00fcller GmbH");

		// plain PDF (writePdfa off)
		try (PDDocument pdf = menuPdf(RG.ini(dir, "writePdfa=0"), rgd, rgm)) {
			assertEquals(2, pdf.getNumberOfPages());
			assertEquals("Rechnung\nM\u00fcller GmbH\nRechnung\nSchmidt", new PDFTextStripper().getText(pdf).trim());
			assertNull(pdf.getDocumentCatalog().getMetadata());
		}
		// PDF/A-1b with embedded fonts
		try (PDDocument pdf = menuPdf(RG.ini(dir), rgd, rgm)) {
			String xmp = new String(pdf.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
			assertTrue(xmp.contains("pdfaid:part>1<") && xmp.contains("pdfaid:conformance>B<"), xmp);
			assertTrue(pdf.getDocumentCatalog().getOutputIntents().size() == 1);
			PDResources res = pdf.getPage(0).getResources();
			for (COSName font : res.getFontNames())
				assertTrue(res.getFont(font).isEmbedded(), res.getFont(font).getName());
		}
		// PDF/A-3b with the ZUGFeRD XML of the merge data
		try (PDDocument pdf = menuPdf(RG.ini(dir), rgd, zugferd)) {
			String xmp = new String(pdf.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
			assertTrue(xmp.contains("pdfaid:part>3<") && xmp.contains("pdfaid:conformance>B<"), xmp);
			PDComplexFileSpecification xml = pdf.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("factur-x.xml");
			assertEquals(XML, new String(xml.getEmbeddedFile().toByteArray(), StandardCharsets.UTF_8));
		}

		// command line: -file x.rgp -writepdf out.pdf, and -rgp2pdf with a list of .rgp files
		File ini = RG.ini(dir);
		File rgp = new File(dir, "r4.rgp");
		Files.writeString(rgp.toPath(), Files.readString(rgd.toPath()) + "\b\n" + Files.readString(rgm.toPath()));
		File out = new File(dir, "out.pdf");
		assertEquals(0, RG.run(dir, "-cfg", ini.getPath(), "-file", rgp.getPath(), "-writepdf", out.getPath()));
		try (PDDocument pdf = PDDocument.load(out)) {
			assertEquals("Rechnung\nM\u00fcller GmbH\nRechnung\nSchmidt", new PDFTextStripper().getText(pdf).trim());
		}
		File list = new File(dir, "list.txt");
		File rgp2 = new File(dir, "zweite.rgp");
		Files.copy(rgp.toPath(), rgp2.toPath());
		Files.writeString(list.toPath(), rgp.getPath() + "\n" + rgp2.getPath() + "\n");
		assertEquals(0, RG.run(dir, "-cfg", ini.getPath(), "-rgp2pdf", list.getPath()));
		for (File f : new File[] { rgp, rgp2 })
			try (PDDocument pdf = PDDocument.load(f)) { // each .rgp is now its PDF
				assertEquals(2, pdf.getNumberOfPages());
				assertTrue(new PDFTextStripper().getText(pdf).contains("Schmidt"));
			}
	}

	/** -file/-merge opens the preview, Datei > PDF erstellen writes the PDF. */
	private PDDocument menuPdf(File ini, File rgd, File rgm) throws Exception {
		PduiRGBuilder b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		File pdf = new File(dir, "menu" + dir.list().length + ".pdf");
		RG.menu(b, "Datei", "PDF erstellen");
		RG.chooseFile(pdf);
		RG.idle(b);
		return PDDocument.load(pdf);
	}
}
