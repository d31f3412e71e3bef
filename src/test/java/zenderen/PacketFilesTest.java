package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** C11, files: the backend copies, lists, deletes and names files on the client and asks for a file name (az). */
@Timeout(120)
class PacketFilesTest {

    @TempDir
    Path dir;

    @Test
    void filePackets() throws Exception {
        Path a = Files.write(dir.resolve("a.txt"), "Hallo".getBytes());
        Path sub = dir.resolve("sub");
        try (StandInClient client = new StandInClient(Packets.scenario(dir,
                az("cyvafen.CopyFile", a + ";" + sub.resolve("b.txt")),
                az("zenderen.CopyFile", a + ";" + sub + File.separator),
                az("cyvafen.CopyFile", dir.resolve("fehlt.txt") + ";" + sub.resolve("c.txt")),
                az("cyvafen.ListDirectory", sub.toString()),
                az("cyvafen.ListDirectory", dir.resolve("fehlt").toString()),
                az("cyvafen.DeleteFile", sub.resolve("b.txt").toString()),
                az("cyvafen.DeleteFile", sub.resolve("b.txt").toString()),
                az("cyvafen.DeleteFile", dir.toString()),
                az("cyvafen.CreateTempFile", ".csv"),
                az("cyvafen.GenerateClientImageCacheFilename", "c:\\\\bilder/logo.png"),
                az("cyvafen.SaveDialog", dir + ";rechnung.pdf"),
                "aa"))) {
            Path ini = Packets.gui(client.config(dir), "imageCacheDir=\"" + dir.resolve("cache") + File.separator + "\"");
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"1\"", await("reply az"));
            assertEquals("Hallo", Files.readString(sub.resolve("b.txt")));
            assertEquals("reply az \"1\"", await("reply az")); // into the folder, by the old name
            assertEquals("Hallo", Files.readString(sub.resolve("a.txt")));
            assertEquals("reply az \"0\"", await("reply az"));
            assertFalse(Files.exists(sub.resolve("c.txt")));

            String listed = await("reply az");
            assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")),
                    new HashSet<>(Arrays.asList(listed.substring("reply az \"".length(), listed.length() - 1).split(";"))));
            assertEquals("reply az \"\"", await("reply az"));

            assertEquals("reply az \"1\"", await("reply az"));
            assertFalse(Files.exists(sub.resolve("b.txt")));
            assertEquals("reply az \"1\"", await("reply az")); // already gone
            assertEquals("reply az \"0\"", await("reply az")); // a folder with files is not deleted
            assertTrue(Files.exists(dir));

            String temp = await("reply az");
            assertTrue(temp.endsWith(".csv\""), temp);
            assertTrue(new File(temp.substring("reply az \"".length(), temp.length() - 1)).isFile());

            assertEquals("reply az \"" + dir.resolve("cache").resolve("c/bilder/logo.png") + "\"", await("reply az"));

            JFileChooser chooser = find((JDialog) window(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class, c -> true) != null),
                    JFileChooser.class, c -> true);
            assertEquals("rechnung.pdf", onEdt(chooser::getSelectedFile).getName());
            assertEquals(dir.toFile(), onEdt(chooser::getCurrentDirectory));
            onEdt(() -> {
                chooser.setSelectedFile(dir.resolve("gutschrift.pdf").toFile());
                chooser.approveSelection();
                return null;
            });
            assertEquals("reply az \"" + dir.resolve("gutschrift.pdf") + "\"", await("reply az"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
