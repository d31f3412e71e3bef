package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TobitServer;
import zenderen.misc.Messages;

/** R8: Datei > Als Fax versenden and serial faxes through the Tobit fax folder, answered by the Tobit stand-in. */
class PduiRGBuilderFaxTest {

	@TempDir
	File dir;

	private Thread tobit;

	@AfterEach
	void stopTobit() throws Exception {
		tobit.interrupt();
		tobit.join();
	}

	@Test
	void faxReport() throws Exception {
		File folder = new File(dir, "fax");
		folder.mkdirs();
		tobit = new Thread(new TobitServer(folder, "^0666"));
		tobit.start();
		File ini = RG.ini(dir, "tobitFaxFolder=\"" + folder + "\"", "tobitTimeout=20000", "tempdir=\"" + dir + "/\"");
		File rgd = RG.layout(new File(dir, "r8.rgd"), RG.text(2, 2, 10, 1, "name", "Name"));
		File rgm = RG.rgm(new File(dir, "r8.rgm"), "dataset", "1", "automailaddress", "030 1234567", "f_telefax", "030 1234567", "name", "Kunde A",
				"dataset", "1", "name", "Kunde B");
		PduiRGBuilder b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());

		// Datei > Als Fax versenden: the number is asked for, the stand-in sends it
		fax(b, "089 7654321");
		RG.dialog(message(Messages.getString("PduiRgBuilder.dialog.fax_send")), d -> RG.press(d, "OK"));
		assertEquals("089 7654321", sent("@@NUMMERNLISTE "));
		assertEquals("Kunde A\nKunde B", sentPdf());
		// a number the fax server refuses gives an error message
		fax(b, "0666 1");
		RG.dialog(RG.titled(Messages.getString("PduiRgBuilder.dialog.mail_error_occured")), d -> RG.press(d, "OK"));
		assertTrue(folder.list((d, name) -> name.endsWith(".ERR")).length == 1);

		// serial fax: the page with a fax number as automail address goes out as fax
		for (File f : new File(folder, "sent").listFiles())
			f.delete();
		b.sendAutoMails(false);
		RG.idle(b);
		assertEquals("030 1234567", sent("@@NUMMERNLISTE "));
		assertEquals("Kunde A", sentPdf());
	}

	private static void fax(PduiRGBuilder b, String number) throws Exception {
		RG.menu(b, "Datei", "Als Fax versenden");
		RG.dialog(message(Messages.getString("PduiRgBuilder.dialog.fax_title")), d -> {
			RG.first(d, JTextField.class).setText(number);
			RG.press(d, "OK");
		});
	}

	private static Predicate<JDialog> message(String text) {
		return d -> RG.first(d, JOptionPane.class) != null && text.equals(RG.first(d, JOptionPane.class).getMessage());
	}

	/** The value of the line of the control file the stand-in sent. */
	private String sent(String prefix) throws Exception {
		File[] control = new File(dir, "fax/sent").listFiles((d, name) -> name.endsWith(".fax"));
		return Files.readAllLines(control[0].toPath(), Charset.forName("IBM850")).stream().filter(l -> l.startsWith(prefix)).findFirst().get()
				.substring(prefix.length());
	}

	private String sentPdf() throws Exception {
		File[] pdf = new File(dir, "fax/sent").listFiles((d, name) -> name.endsWith(".pdf"));
		assertEquals(1, pdf.length, Arrays.toString(pdf));
		try (PDDocument doc = PDDocument.load(pdf[0])) {
			return new PDFTextStripper().getText(doc).trim();
		}
	}
}
