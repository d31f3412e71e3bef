package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.window;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** C3: stubs/backend/forms.scn opens, inserts, shows, retitles, activates and closes forms. */
@Timeout(120)
class FormsTest {

    @TempDir
    Path dir;

    @Test
    void formsAreOpenedChangedAndClosed() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/forms.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            JDialog opened = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Formulare ge\u00f6ffnet."));
            Frame kunde = (Frame) window(w -> w instanceof Frame && "Kunde 4711 - Meier".equals(((Frame) w).getTitle()));
            Frame adresse = (Frame) window(w -> w instanceof Frame && "Adresse".equals(((Frame) w).getTitle()));
            assertTrue(onEdt(() -> shows(kunde, "Name:")));
            assertTrue(onEdt(() -> shows(kunde, "Kunde geladen"))); // status bar
            assertTrue(onEdt(() -> shows(adresse, "PLZ/Ort:"))); // inserted by bd into the grid, shown by bq
            assertEquals(kunde, onEdt(() -> client.gui.getFrontServer().getCurrentForm().getFrame())); // bm
            click(opened, "OK");
            assertEquals("reply ab \"OK\"", await("reply ab"));

            JDialog closed = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Formulare geschlossen."));
            assertFalse(onEdt(() -> kunde.isDisplayable() || adresse.isDisplayable()));
            click(closed, "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
