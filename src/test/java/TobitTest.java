import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fax.FaxService;
import fax.FaxServiceFactory;
import mail.Mailer;
import mail.MailerFactory;
import mail.TobitMailer;
import midevia.mail.MailResult;
import midevia.pdf.PduiPDF;
import standin.TobitServer;
import zenderen.Gui;
import zenderen.PduiOptions;

/** M2: fax and mail through the Tobit folder, answered by the Tobit stand-in; TobitValidator checks what it sent. */
class TobitTest {

    private static final Charset IBM850 = Charset.forName("IBM850");

    @TempDir
    Path dir;

    private Thread server;

    @BeforeEach
    void startServer() {
        PduiOptions options = new PduiOptions();
        options.tobitFaxFolder = dir.toString();
        options.tobitMailFolder = dir.toString();
        options.emailFromAddress = "rechnung@firma.example";
        options.tobitTimeout = 20000;
        Gui.setOptions(options);
        server = new Thread(new TobitServer(dir.toFile(), "^0666|@fehler\\.example$"));
        server.start();
    }

    @AfterEach
    void stopServer() throws Exception {
        server.interrupt();
        server.join();
        Gui.setOptions(new PduiOptions());
    }

    /** a report PDF as PduiRGDocument writes it, with the fax number among its keywords */
    private String pdf(String name, String faxNumber) {
        File file = dir.resolve("in").resolve(name).toFile();
        file.getParentFile().mkdirs();
        PduiPDF pdf = new PduiPDF(file, null);
        if (faxNumber != null) {
            pdf.addKeywords("<faxnummer>" + faxNumber + "</faxnummer>");
        }
        pdf.addPage(595, 842);
        pdf.close();
        return file.getPath();
    }

    /** the names of the files in folder */
    private List<String> names(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    /** the one file in folder whose name matches regex */
    private Path single(Path folder, String regex) throws Exception {
        List<String> names = names(folder).stream().filter(n -> n.matches(regex)).collect(Collectors.toList());
        assertEquals(1, names.size(), names(folder).toString());
        return folder.resolve(names.get(0));
    }

    @Test
    void faxGoesToEveryNumberAndARefusedNumberGivesTheError() throws Exception {
        FaxService fax = FaxServiceFactory.getFaxService(false);

        assertEquals(0, fax.sendFax("0301111,0302222", "Rundschreiben", pdf("rund.pdf", "0301111,0302222")).getResultCode());
        assertEquals(-6, fax.sendFax("0666999", "Mahnung", pdf("mahnung.pdf", null)).getResultCode());

        assertEquals(4, names(dir).size(), names(dir).toString()); // no PDF is left: AUTODEL
        single(dir, "pdf\\d{5}\\.ERR");
        List<String> control = Files.readAllLines(single(dir, "pdf\\d{5}"), IBM850);
        assertTrue(control.containsAll(List.of("@@NUMMERNLISTE 0301111", "@@NUMMERNLISTE 0302222", "@@BETREFF Rundschreiben",
                "@@AUTODEL")), control.toString());
    }

    @Test
    void mailListsRecipientsAndAttachmentAndARefusedAddressGivesTheError() throws Exception {
        Mailer mailer = MailerFactory.getMailer(false);
        assertTrue(mailer instanceof TobitMailer);

        MailResult result = mailer.sendMail("a@mail.example, b@mail.example", "", "archiv@mail.example",
                "Gr\u00f6\u00dfenliste", "Gr\u00fc\u00dfe", new Mailer.Attachment(pdf("liste.pdf", null)));
        MailResult refused = mailer.sendMail("x@fehler.example", "Test", "Text");

        assertEquals(0, result.getResultCode());
        List<String> control = Files.readAllLines(single(dir.resolve("sent"), ".*\\.mail"), IBM850);
        assertEquals(List.of("@@VON rechnung@firma.example", "@@NUMMERNLISTE a@mail.example", "@@NUMMERNLISTE b@mail.example",
                "@@NUMMERNLISTE archiv@mail.example|{bcc}", "@@BETREFF Gr\u00f6\u00dfenliste",
                "@@ATTACH " + dir.resolve("liste.pdf") + ",DEL,DEL", "Gr\u00fc\u00dfe"), control);
        assertEquals(1, refused.getResultCode());
        assertEquals("Zustellung an x@fehler.example fehlgeschlagen", refused.getMessage());
    }

    @Test
    void validatorReportsMatchingAndMismatchingFaxNumbers() throws Exception {
        FaxServiceFactory.getFaxService(false).sendFax("0301234567", "Rechnung", pdf("rechnung.pdf", "0301234567"));
        Gui.getOptions().tobitFaxNumberOverride = "0309999";
        FaxServiceFactory.getFaxService(false).sendFax("0307654321", "Mahnung", pdf("mahnung.pdf", "0307654321"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        try {
            System.setOut(new PrintStream(out, true));
            System.setErr(new PrintStream(err, true));
            TobitValidator.main(new String[] {dir.resolve("sent").toString()});
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }

        assertTrue(out.toString().matches("pdf\\d{5}\\.pdf: 0301234567:0301234567\\s*"), out.toString());
        assertTrue(err.toString().contains(".pdf: 0309999:0307654321"), err.toString());
    }

    @Test
    void folderWithASpaceTakesFaxAndMail() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("Tobit Ordner"));
        Gui.getOptions().tobitFaxFolder = folder.toString();
        Gui.getOptions().tobitMailFolder = folder.toString();
        Thread spaced = new Thread(new TobitServer(folder.toFile(), "^0666|@fehler\\.example$"));
        spaced.start();
        try {
            assertEquals(0, FaxServiceFactory.getFaxService(false).sendFax("0301111", "Brief", pdf("brief.pdf", "0301111")).getResultCode());
            assertEquals(0, MailerFactory.getMailer(false).sendMail("a@mail.example", "Brief", "Text",
                    new Mailer.Attachment(pdf("brief 2.pdf", null))).getResultCode());
            assertFalse(Files.exists(dir.resolve("Tobit-Ordner"))); // no second folder beside the configured one
            assertTrue(names(folder).stream().noneMatch(n -> n.endsWith(".pdf")), names(folder).toString()); // no empty copy left
        } finally {
            spaced.interrupt();
            spaced.join();
        }
    }
}
