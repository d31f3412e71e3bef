package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.window;

import java.awt.Color;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** C11, info and preferences: versions, system and network info, stored preferences, the colour dialog (az). */
@Timeout(120)
class PacketInfoTest {

    @TempDir
    Path dir;

    @Test
    void infoPackets() throws Exception {
        try (StandInClient client = new StandInClient(Packets.scenario(dir,
                az("cyvafen.GuiVersion", ""),
                az("cyvafen.ProtocolVersion", ""),
                az("cyvafen.CollectSecurityInfo", ""),
                az("cyvafen.GetHardwareAddress", ""),
                az("cyvafen.Preferences", "drucker=PDF"),
                az("cyvafen.Preferences", "drucker"),
                az("cyvafen.Preferences", "unbekannt"),
                az("cyvafen.ColorChooser", "" + Color.BLUE.getRGB()),
                az("cyvafen.ColorChooser", "" + Color.BLUE.getRGB()),
                "aa"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"" + Gui.VERSION + "\"", await("reply az"));
            assertNotEquals("Unknown", Gui.VERSION); // read from version.properties
            assertEquals("reply az \"125\"", await("reply az"));
            String info = await("reply az");
            assertTrue(info.matches("reply az \"Time: .+\\\\nUsername: " + System.getProperty("user.name")
                    + "\\\\nOS: Linux\\\\nHostname: .+\\\\nIP: .+\""), info);
            String mac = await("reply az");
            assertTrue(mac.matches("reply az \"([0-9A-F]{2}(:[0-9A-F]{2})+(\\\\n)?)*\""), mac);

            assertEquals("reply az \"PDF\"", await("reply az"));
            assertEquals("reply az \"PDF\"", await("reply az"));
            assertEquals("reply az \"\"", await("reply az"));
            assertEquals("PDF", Preferences.userRoot().node("/valdato/Preferences").get("drucker", null));

            // the dialog starts with the colour given; OK answers the chosen one, Cancel the given one
            JDialog dialog = (JDialog) window(w -> w instanceof JDialog && find((JDialog) w, JColorChooser.class, c -> true) != null);
            JColorChooser chooser = find(dialog, JColorChooser.class, c -> true);
            assertEquals(Color.BLUE, onEdt(chooser::getColor));
            onEdt(() -> {
                chooser.setColor(Color.ORANGE);
                return null;
            });
            click(dialog, UIManager.getString("ColorChooser.okText"));
            assertEquals("reply az \"" + Color.ORANGE.getRGB() + "\"", await("reply az"));
            click((JDialog) window(w -> w instanceof JDialog && w != dialog && find((JDialog) w, JColorChooser.class, c -> true) != null),
                    UIManager.getString("ColorChooser.cancelText"));
            assertEquals("reply az \"" + Color.BLUE.getRGB() + "\"", await("reply az"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
