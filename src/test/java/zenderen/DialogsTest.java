package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** C8: stubs/backend/hello.scn asks through a message box, input dialogs and file choosers; the choice comes back. */
@Timeout(120)
class DialogsTest {

    @TempDir
    Path dir;

    @Test
    void choicesComeBack() throws Exception {
        File a = Files.createFile(dir.resolve("a.txt")).toFile();
        File b = Files.createFile(dir.resolve("b.txt")).toFile();
        try (StandInClient client = new StandInClient(new File("stubs/backend/hello.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            click(dialog("Begr\u00fc\u00dfung"), "Nein");
            assertEquals("reply ab \"Nein\"", await("reply ab"));

            enter(dialog("Suche"), "Schulze"); // text input: no "(Numerisch)" in the title
            assertEquals("reply dh \"Schulze\"", await("reply dh"));

            enter(dialog("Etiketten (Numerisch)"), "viele"); // not a number: asked again
            enter(dialog("Etiketten (Numerisch)"), "3");
            assertEquals("reply dh \"3\"", await("reply dh"));

            JFileChooser open = chooser("\u00d6ffnen");
            onEdt(() -> {
                open.setSelectedFile(a);
                open.approveSelection();
                return null;
            });
            assertEquals("reply ch \"" + a.getAbsolutePath() + "\"", await("reply ch"));

            JFileChooser several = chooser("\u00d6ffnen (Mehrfachauswahl)");
            onEdt(() -> {
                several.setSelectedFiles(new File[] {a, b});
                several.approveSelection();
                return null;
            });
            assertEquals("reply dl \"2\"", await("reply dl"));
            assertEquals("reply dl \"" + a.getAbsolutePath() + "\"", await("reply dl"));
            assertEquals("reply dl \"" + b.getAbsolutePath() + "\"", await("reply dl"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    private static JDialog dialog(String title) throws Exception {
        return (JDialog) window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
    }

    private static JFileChooser chooser(String title) throws Exception {
        return find(dialog(title), JFileChooser.class, c -> true);
    }

    private static void enter(JDialog input, String text) throws Exception {
        onEdt(() -> {
            find(input, JTextField.class, f -> true).setText(text);
            return null;
        });
        click(input, "OK");
        StandInClient.until(() -> input.isShowing() ? null : input);
    }
}
