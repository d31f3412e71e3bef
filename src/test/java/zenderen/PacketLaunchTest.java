package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.Packets.opened;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.window;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C11, launching: links, mails and files go to the desktop (java.awt.Desktop, here the desktop stand-in
 * stubs/desktop/standin-open), programs and the soft phone start as processes (az).
 */
@Timeout(120)
class PacketLaunchTest {

    @TempDir
    Path dir;

    @Test
    void launchPackets() throws Exception {
        Path a = Files.write(dir.resolve("a.txt"), "Hallo".getBytes());
        Path csv = Files.write(dir.resolve("liste.csv"), "1;2".getBytes());
        String page = "127.0.0.1:9/" + dir.getFileName() + "?seite=1";
        String mail = "mailto:kunde@example.org?subject=" + dir.getFileName();
        try (StandInClient client = new StandInClient(Packets.scenario(dir,
                az("cyvafen.OpenBrowser", page),
                az("cyvafen.OpenMail", mail),
                az("cyvafen.OpenFile", a.toString()),
                az("cyvafen.PduiRunFile", csv.toString()),
                az("cyvafen.PrintFile", a.toString()),
                az("cyvafen.PduiRunPrg", "touch " + dir.resolve("gestartet")),
                "az cyvafen.PduiRunPrg \"sh -c exit\" 0", "wait az",
                az("cyvafen.PduiRunPrg", dir.resolve("fehlt.exe").toString()),
                az("cyvafen.RunSystem", "test -d " + dir),
                az("cyvafen.RunSystem", "test -d " + dir.resolve("fehlt")),
                az("cyvafen.SoftPhone", "0731-4711"),
                "aa"))) {
            Path ini = Packets.gui(client.config(dir), "softPhoneCommand=\"touch " + dir.resolve("anruf-$number") + "\"");
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"1\"", await("reply az"));
            assertTrue(opened("http://" + page)); // http:// added
            assertEquals("reply az \"1\"", await("reply az"));
            assertTrue(opened(mail));
            assertEquals("reply az \"1\"", await("reply az"));
            assertTrue(opened(a.toString()));
            assertEquals("reply az \"\"", await("reply az"));
            assertTrue(opened(csv.toString()));

            // the JDK has no PRINT action on Linux: the packet says so and answers 0
            click((JDialog) window(w -> w instanceof JDialog
                    && shows((JDialog) w, "The PRINT action is not supported on the current platform!")), "OK");
            assertEquals("reply az \"0\"", await("reply az"));

            assertEquals("reply az \"0\"", await("reply az")); // exit code
            assertTrue(Files.exists(dir.resolve("gestartet")));
            assertEquals("reply az \"\"", await("reply az")); // not waiting
            click((JDialog) window(w -> w instanceof JDialog && "Fehler in runPrg".equals(((JDialog) w).getTitle())), "OK");
            assertEquals("reply az \"-1\"", await("reply az"));

            assertEquals("reply az \"0\"", await("reply az"));
            assertEquals("reply az \"1\"", await("reply az"));

            assertEquals("reply az \"1\"", await("reply az"));
            for (int i = 0; i < 100 && !Files.exists(dir.resolve("anruf-0731-4711")); i++) {
                Thread.sleep(100); // started, not waited for
            }
            assertTrue(Files.exists(dir.resolve("anruf-0731-4711")));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
