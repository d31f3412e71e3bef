package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenderen.Gui;
import zenderen.PduiOptions;

/** MailerFactory takes the first available mailer in the order Tobit, command line, MAPI, Office, SMTP (MAPI and Office through the native stand-ins). */
class MailerFactoryTest {

    @TempDir
    Path dir;

    @AfterEach
    void resetOptions() {
        Gui.setOptions(new PduiOptions());
    }

    @Test
    void picksTheFirstAvailableMailer() {
        PduiOptions options = new PduiOptions();
        options.tobitMailFolder = dir.toString();
        options.emailCommand = "mail.sh $recipient";
        options.emailHost = "127.0.0.1:2525";
        Gui.setOptions(options);
        assertEquals(TobitMailer.class, MailerFactory.getMailer().getClass());

        options.tobitMailFolder = null;
        assertEquals(CommandlineMailer.class, MailerFactory.getMailer().getClass());
        assertEquals(SMTPMailer.class, MailerFactory.getMailer(false).getClass()); // only non-interactive ones

        options.emailCommand = null;
        assertEquals(MAPIMailer.class, MailerFactory.getMailer().getClass());
        options.ignoreMapiMailer = true;
        assertEquals(OfficeMailer.class, MailerFactory.getMailer().getClass());
    }
}
