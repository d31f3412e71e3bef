package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import zenderen.misc.Messages;

/** R7: the report by mail over SMTP (GreenMail on 127.0.0.1): serial mails per address and the automatic mail (EX). */
class PduiRGBuilderMailTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("rg", "geheim"));

	@TempDir
	File dir;

	@Test
	void mailReport() throws Exception {
		String host = "127.0.0.1:" + greenMail.getSmtp().getPort();
		File ini = RG.ini(dir, "emailHost=\"" + host + "\"", "emailUser=rg", "emailPassword=geheim", "emailFromAddress=\"rg@firma.example\"",
				"tempdir=\"" + dir + "/\"");
		File rgd = RG.layout(new File(dir, "r7.rgd"), RG.text(2, 2, 10, 1, "name", "Name"));

		// serial mails: one per automail address, the page without address is left over
		File rgm = RG.rgm(new File(dir, "r7.rgm"), "dataset", "1", "automailaddress", "a@kunde.example", "automailsubject", "Rechnung A",
				"automailbody", "Anbei Ihre Rechnung.", "automailattachmentname", "rechnung-a.pdf", "name", "Kunde A", "dataset", "1",
				"automailaddress", "b@kunde.example", "automailsubject", "Rechnung B", "name", "Kunde B", "dataset", "1", "name", "Kunde C");
		PduiRGBuilder b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		AbstractButton autoMail = RG.all(b.getFrame(), AbstractButton.class).stream()
				.filter(x -> Messages.getString("PduiRgBuilder.buttons.send_auto_mails").equals(x.getToolTipText())).findFirst().get();
		for (int i = 0; i < 50 && !autoMail.isEnabled(); i++)
			Thread.sleep(100);
		javax.swing.SwingUtilities.invokeLater(autoMail::doClick);
		RG.dialog(d -> d instanceof midevia.mail.MailDialog, d -> RG.press(d, Messages.getString("MailDialog.AlleVersenden")));
		RG.dialog(RG.titled(Messages.getString("PduiRGDocument.SeitenOhneAdresseDrucken")), d -> RG.press(d, UIManager.getString("OptionPane.noButtonText")));
		RG.idle(b);
		assertEquals(List.of("a@kunde.example Rechnung A rechnung-a.pdf Kunde A", "b@kunde.example Rechnung B att*.pdf Kunde B"), received(0));

		// automatic mail: merge key EX sends the document and closes the preview
		File ex = RG.rgm(new File(dir, "ex.rgm"), "EX", "", "EH", host, "EU", "rg", "EW", "geheim", "EF", "rg@firma.example", "ET",
				"d@kunde.example", "ES", "Ihr Auftrag", "EC", "Guten Tag", "EP", "auftrag.pdf", "dataset", "1", "name", "Kunde D");
		b = RG.main("-cfg", ini.getPath(), "-file", rgd.getPath(), "-merge", ex.getPath());
		RG.idle(b);
		assertEquals(List.of("d@kunde.example Ihr Auftrag auftrag.pdf Kunde D"), received(2));
		assertTrue(!b.getFrame().isDisplayable());
	}

	/** The mails received since the first ones: recipient, subject, attachment name and the attachment's text. */
	private static List<String> received(int from) throws Exception {
		greenMail.waitForIncomingEmail(5000, from + 1);
		List<String> result = new ArrayList<>();
		MimeMessage[] mails = greenMail.getReceivedMessages();
		for (int i = from; i < mails.length; i++) {
			MimeMultipart parts = (MimeMultipart) mails[i].getContent();
			String name = parts.getBodyPart(parts.getCount() - 1).getFileName();
			try (PDDocument pdf = PDDocument.load(parts.getBodyPart(parts.getCount() - 1).getInputStream())) {
				result.add(mails[i].getAllRecipients()[0] + " " + mails[i].getSubject() + " " + name.replaceAll("^att\\d+", "att*") + " "
						+ new PDFTextStripper().getText(pdf).trim().replace('\n', ' '));
			}
		}
		return result;
	}
}
