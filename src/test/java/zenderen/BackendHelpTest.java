package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.until;
import static zenderen.StandInClient.window;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C20: stubs/backend/hilfe.scn: below protocol 119 the form's help texts (yb) and i18n bundle (yd) come over the
 * abort link; a long backend action is aborted from the status bar (ya).
 */
@Timeout(120)
class BackendHelpTest {

    @TempDir
    Path dir;

    @Test
    void helpTranslationAndAbort() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/hilfe.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            await("abortlink \"yb\"");
            assertEquals("abortlink \"hilfe.prf\"", await("abortlink"));
            await("abortlink \"hilfe.properties\""); // after yd, among the names for the locale
            PduiFrame form = ((PduiFrame.JFrameWrapper) window(w -> w instanceof Frame && "Kunde".equals(((Frame) w).getTitle()))).getPduiFrame();
            until(() -> shows(form.getFrame(), "Kunde:") && shows(form.getFrame(), "Wohnort:") ? true : null); // from hilfe.properties
            assertEquals("Kundenstamm: Name, Ort und die bestellten Artikel.", onEdt(() -> form.getHelpText().getText(""))); // from hilfe.prh
            assertEquals("Name des Kunden, wie er auf der Rechnung steht.",
                    onEdt(() -> form.findControlsByName("name").get(0).getAssistantText().getText("")));

            // ce opened a transaction: after a second the status bar shows it
            JProgressBar busy = until(() -> find(form.getFrame(), JProgressBar.class, b -> b.isIndeterminate()));
            EventQueue.invokeLater(() -> // later: it opens a modal dialog
                    busy.dispatchEvent(new MouseEvent(busy, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            JDialog ask = (JDialog) window(w -> w instanceof JDialog && ((JDialog) w).isModal() && !shows((JDialog) w, "Abgebrochen."));
            click(ask, UIManager.getString("OptionPane.yesButtonText"));
            await("abortlink \"ya\"");

            JDialog aborted = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Abgebrochen."));
            click(aborted, "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
