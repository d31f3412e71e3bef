package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenderen.Gui;
import zenderen.PduiOptions;

/** M3: CommandlineMailer starts the configured mail command with its placeholders filled in (a script records its arguments). */
class CommandlineMailerTest {

    @TempDir
    Path dir;

    private Path args;

    @BeforeEach
    void writeScript() throws Exception {
        args = dir.resolve("args.txt");
        Path script = dir.resolve("mail.sh");
        Files.writeString(script, "#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done > " + args + ".tmp && mv " + args + ".tmp " + args + "\n");
        script.toFile().setExecutable(true);
        PduiOptions options = new PduiOptions();
        options.emailCommand = script + " -t $recipient -c $cc -b $bcc -f $sender -s \"$subject\" -m \"$content\" -a $attachment";
        Gui.setOptions(options);
    }

    @AfterEach
    void resetOptions() {
        Gui.setOptions(new PduiOptions());
    }

    private List<String> recordedArguments() throws Exception {
        for (int i = 0; i < 100 && !Files.exists(args); i++) {
            Thread.sleep(100);
        }
        return Files.readAllLines(args);
    }

    @Test
    void commandGetsRecipientsSubjectTextAndAttachment() throws Exception {
        Mailer mailer = MailerFactory.getMailer();
        mailer.setSenderAddress("rechnung@firma.example");

        assertEquals(0, mailer.sendMail("kunde@mail.example", "chef@mail.example", "", "Rechnung 4711",
                "Guten Tag, anbei die Rechnung", new Mailer.Attachment("/tmp/rechnung.pdf")).getResultCode());

        assertEquals(List.of("-t", "kunde@mail.example", "-c", "chef@mail.example", "-b", "", "-f", "rechnung@firma.example",
                "-s", "Rechnung 4711", "-m", "Guten Tag, anbei die Rechnung", "-a", "/tmp/rechnung.pdf"), recordedArguments());
    }

    @Test
    void recipientListGoesIntoTheCommand() throws Exception {
        new CommandlineMailer().sendMail(new String[] {"a@mail.example", "b@mail.example"}, "", "", "Liste", "Text");

        assertEquals("a@mail.example,b@mail.example", recordedArguments().get(1));
    }
}
