package zenderen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.replies;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/** C14: stubs/backend/mail.scn sends mails with attachments through GreenMail with login; a wrong password gives code 2. */
@Timeout(120)
class SendMailTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("USERNAME", "PASSWORD"));

    @TempDir
    Path dir;

    @Test
    void mailsGoOutAndTheClientGoesOnAfterAWrongPassword() throws Exception {
        File scenario = StandInClient.scenario(dir, "mail.scn", "127.0.0.1:2525", "127.0.0.1:" + greenMail.getSmtp().getPort());
        try (StandInClient client = new StandInClient(scenario)) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals(List.of("0", "2", "0"), replies("cf", 3));
            assertEquals(List.of("ok"), replies("aa", 1));
        }
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("kunde@mail.example", received[0].getAllRecipients()[0].toString());
        assertEquals("Lagerbestand", received[0].getSubject());
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals("Anbei der Bestand.", parts.getBodyPart(0).getContent());
        assertEquals("brief.docx", parts.getBodyPart(1).getFileName());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/brief.docx")), parts.getBodyPart(1).getInputStream().readAllBytes());

        parts = (MimeMultipart) received[1].getContent();
        assertEquals("Zwei Anh\u00e4nge.", parts.getBodyPart(0).getContent());
        assertEquals("vorlage.dotx", parts.getBodyPart(2).getFileName());
    }
}
