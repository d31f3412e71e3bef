package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midevia.mail.MailResult;

/** M4: MAPIMailer through peltalia and OfficeMailer through officeif, on the native stand-ins, which log what they get. */
class MAPIMailerTest {

    @TempDir
    Path dir;

    /** the stand-ins' log file: in STANDIN_LOG_DIR, else TMPDIR, else /tmp */
    private static Path log(String name) {
        String folder = System.getenv("STANDIN_LOG_DIR") != null ? System.getenv("STANDIN_LOG_DIR")
                : System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
        return Path.of(folder, name);
    }

    /** what the log got since it had length start */
    private static String logged(Path log, long start) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(log.toFile(), "r")) {
            byte[] bytes = new byte[(int) (file.length() - start)];
            file.seek(start);
            file.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    @Test
    void mapiAndOfficeGetRecipientsSubjectAndAttachment() throws Exception {
        Path attachment = Files.writeString(dir.resolve("rechnung.pdf"), "%PDF-1.4");
        Path mapiLog = log("peltalia.log");
        Path officeLog = log("officeif.log");
        long mapiStart = Files.exists(mapiLog) ? Files.size(mapiLog) : 0;
        long officeStart = Files.exists(officeLog) ? Files.size(officeLog) : 0;

        MailResult mapi = new MAPIMailer().sendMail("kunde@mail.example,chef@mail.example", "Rechnung", "Guten Tag",
                new Mailer.Attachment(attachment.toString()));
        MailResult missing = new MAPIMailer().sendMail("kunde@mail.example", "Rechnung", "Text",
                new Mailer.Attachment(dir.resolve("fehlt.pdf").toString()));
        MailResult office = new OfficeMailer().sendMail("kunde@mail.example", "Gr\u00fc\u00dfe", "Text",
                new Mailer.Attachment(attachment.toString()));

        assertEquals(0, mapi.getResultCode());
        assertEquals("=== MAPISendMail\nTo: kunde@mail.example\nTo: chef@mail.example\nSubject: Rechnung\nAttachment: "
                + attachment + "\nText:\nGuten Tag\n", logged(mapiLog, mapiStart));
        assertEquals("MAPI_E_ATTACHMENT_NOT_FOUND", missing.getMessage());
        assertEquals(0, office.getResultCode());
        String[] calls = logged(officeLog, officeStart).split("\n");
        String handle = calls[0].split(" ")[0];
        assertEquals(handle + " create", calls[0]);
        assertEquals(handle + " to kunde@mail.example", calls[1]);
        assertEquals(handle + " subject Gr\u00fc\u00dfe", calls[2]);
        assertEquals(handle + " attach " + attachment, calls[3]);
    }
}
