package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.opened;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.window;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C12: a second backend program with the same login (ap, waiting for its exit code or not), links opened on
 * the desktop (do), remembered field contents asked for and filled in (df, cp).
 */
@Timeout(120)
class ProgramsTest {

    @TempDir
    Path dir;

    @Test
    void secondProgramLinksAndRememberedFields() throws Exception {
        for (String file : new String[] { "statistik.4gi.scn", "merken.prf", "klingel.wav" }) {
            Files.copy(Path.of("stubs/backend", file), dir.resolve(file));
        }
        String link = "http://127.0.0.1:9/" + dir.getFileName() + "/hilfe.html";
        try (StandInClient client = new StandInClient(StandInClient.scenario(dir, "programs.scn", "/tmp/zenderen", dir.toString(),
                "http://127.0.0.1:9/hilfe.html", link, "kunde@example.org", dir.getFileName() + "@example.org"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("login \"demo\" \"demo\" \"statistik.4gi\" [2026, Ulm] accepted", await("login \"demo\" \"demo\" \"statistik.4gi\""));
            assertEquals("reply ap \"3\"", await("reply ap")); // its exit code
            // not waiting: the second program runs beside the first
            assertEquals("login \"demo\" \"demo\" \"statistik.4gi\" [] accepted", await("login \"demo\" \"demo\" \"statistik.4gi\""));

            assertTrue(opened(link));
            assertTrue(opened("mailto:" + dir.getFileName() + "@example.org"));

            // the client names the fields that remember their contents, with the set and the mode; cp answers
            assertEquals("event F1.zw \"name\\bcity\\bletzter\\bLOAD\\b0\\b0\" -1 \"\"", await("event F1.zw \"name\\bcity\\bletzter"));
            assertEquals("event F1.zw \"name\\bcity\\bletzter\\bSAVE\\b1\\b0\" -1 \"\"", await("event F1.zw"));
            // cp 1 overwrites, cp 0 fills only empty fields
            PduiFrame form = client.gui.getFrontServer().getCurrentForm();
            StandInClient.until(() -> "Meier".equals(form.findControlsByName("name").get(0).getContent())
                    && "Ulm".equals(form.findControlsByName("city").get(0).getContent()) ? form : null);

            click((JDialog) window(w -> w instanceof JDialog && "C12".equals(((JDialog) w).getTitle())), "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
