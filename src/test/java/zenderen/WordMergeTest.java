package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.replies;
import static zenderen.StandInClient.window;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;

/**
 * C13: stubs/backend/word.scn fills brief.docx and vorlage.dotx through melrizo.WordGenerator and vorlage.dot, all of
 * its fields, through Word (the officeif stand-in, which logs to officeif.log); a missing template is reported.
 */
@Timeout(120)
class WordMergeTest {

    @TempDir
    Path dir;

    @Test
    void templatesAreFilled() throws Exception {
        String logDir = System.getenv("STANDIN_LOG_DIR") != null ? System.getenv("STANDIN_LOG_DIR")
                : System.getenv("TMPDIR") != null ? System.getenv("TMPDIR") : "/tmp";
        File log = new File(logDir, "officeif.log");
        long logged = log.length();
        String word;
        try (StandInClient client = new StandInClient(new File("stubs/backend/word.scn"))) {
            File brief = new File(Gui.getOptions().tempdir, "brief.docx");
            File vorlage = new File(Gui.getOptions().tempdir, "vorlage.docx");
            brief.delete();
            vorlage.delete();
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals(List.of("stubs/backend/brief.docx", "stubs/backend/vorlage.dotx"), replies("ca", 2));
            word = replies("ca", 1).get(0);
            click((JDialog) window(w -> w instanceof JDialog && "Vorlage nicht vorhanden".equals(((JDialog) w).getTitle())), "OK");
            assertEquals(List.of("ERROR_ERROR"), replies("ca", 1));
            assertEquals(List.of("ok"), replies("aa", 1));

            assertEquals(List.of("M\u00fcller & S\u00f6hne", "K\u00f6ln", "Sehr geehrte Damen und Herren,", "Ihre Bestellung ", "4711",
                    " ist versandt."), texts(brief));
            assertEquals(List.of("Schulze", "Bonn"), texts(vorlage).subList(0, 2));
            try (ZipFile docx = new ZipFile(vorlage)) {
                assertTrue(new String(docx.getInputStream(docx.getEntry("[Content_Types].xml")).readAllBytes(), StandardCharsets.UTF_8)
                        .contains("wordprocessingml.document.main+xml"));
            }
        }
        byte[] all = Files.readAllBytes(log.toPath());
        assertEquals(word + " open stubs/backend/vorlage.dot\n" + word + " field Kunde = Meier\n" + word + " field Ort = Ulm\n"
                + word + " field Auftrag = 4712\n" + word + " close quit\n",
                new String(all, (int) logged, all.length - (int) logged, StandardCharsets.UTF_8));
    }

    private static List<String> texts(File docx) throws Exception {
        try (ZipFile zip = new ZipFile(docx)) {
            NodeList texts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(zip.getInputStream(zip.getEntry("word/document.xml"))).getElementsByTagName("w:t");
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < texts.getLength(); i++) {
                result.add(texts.item(i).getTextContent());
            }
            return result;
        }
    }
}
