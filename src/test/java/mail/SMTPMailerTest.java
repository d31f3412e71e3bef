package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import midevia.mail.MailResult;
import zenderen.Gui;
import zenderen.PduiOptions;

/** M1: SMTPMailer logs in at GreenMail on 127.0.0.1 (which offers no STARTTLS) and sends a MIME mail with an attachment. */
class SMTPMailerTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("USERNAME", "PASSWORD"));

    @TempDir
    Path dir;

    @BeforeEach
    void options() {
        Gui.setOptions(new PduiOptions());
    }

    private SMTPMailer mailer(String password) {
        SMTPMailer mailer = new SMTPMailer("127.0.0.1:" + greenMail.getSmtp().getPort(), "lager@mail.example");
        mailer.setLogin("USERNAME", password);
        return mailer;
    }

    @Test
    void sendsTextAndAttachmentToRecipientAndCc() throws Exception {
        Path list = Files.writeString(dir.resolve("bestand.2024.csv"), "4711;Schraube;12");

        MailResult result = mailer("PASSWORD").sendMail("kunde@mail.example", "chef@mail.example", "",
                "Lagerbestand", "Anbei der Bestand.", new Mailer.Attachment(list.toString()));

        assertEquals(0, result.getResultCode());
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Lagerbestand", received[0].getSubject());
        assertEquals("lager@mail.example", received[0].getFrom()[0].toString());
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals("Anbei der Bestand.", parts.getBodyPart(0).getContent());
        assertEquals("bestand_2024.csv", parts.getBodyPart(1).getFileName());
        assertEquals("4711;Schraube;12", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
    }

    @Test
    void wrongPasswordGivesTheErrorResult() {
        MailResult result = mailer("falsch").sendMail("kunde@mail.example", "Lagerbestand", "Text");

        assertEquals(2, result.getResultCode());
        assertTrue(result.getMessage().contains("535"), result.getMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
