package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.window;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.components.JGTextRenderer;

/**
 * C4: stubs/backend/anzeige.scn shows values, a password and colours, hides and moves fields, loads an image
 * through the image cache (cu, cv), draws (dv), charts and writes into a 4GL grid (bb), shows the password again
 * (du 1), then clears (al, bl).
 */
@Timeout(120)
class DisplayTest {

    @TempDir
    Path dir;

    @Test
    void valuesImagesAndColoursAreShown() throws Exception {
        Path cache = dir.resolve("cache");
        try (StandInClient client = new StandInClient(new File("stubs/backend/anzeige.scn"))) {
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8)
                    .replace("[Gui]\n", "[Gui]\nimageCacheDir=\"" + cache + "/\"\n").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            String cached = cache + "/bilder/valdato.png";
            assertEquals("reply cu \"" + cached + "\"", await("reply cu")); // not in the cache yet
            String scaled = await("reply cv ").replaceAll("reply cv \"(.*)\"", "$1");
            assertEquals(20, ImageIO.read(new File(scaled)).getWidth());
            assertEquals("reply cu \"\"", await("reply cu")); // now it is
            assertEquals("reply cz \"1\"", await("reply cz"));
            Frame anzeige = (Frame) window(w -> w instanceof Frame && "Anzeige".equals(((Frame) w).getTitle()));
            PduiFrame form = ((PduiFrame.JFrameWrapper) anzeige).getPduiFrame();
            assertEquals(3, onEdt(() -> form.getChart("kurve").getChart().getCategoryPlot().getDataset().getColumnCount()));

            JDialog shown = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Angezeigt."));
            Frame grid = (Frame) window(w -> w instanceof Frame && "Raster".equals(((Frame) w).getTitle()));
            assertEquals("Meier", onEdt(() -> control(form, "name").getText()));
            PduiEditText password = (PduiEditText) control(form, "kennwort");
            assertEquals("geheim", onEdt(() -> password.getText()));
            assertTrue(onEdt(() -> ((JGTextRenderer) password.getScrollableArea().getCellRenderer()).getEchoChar()) != 0);
            assertEquals(new Color(255, 255, 160), onEdt(() -> control(form, "ort").getComponent().getBackground()));
            assertTrue(onEdt(() -> painted(control(form, "ort")).contains(0x0000a0))); // the text in blue
            assertFalse(onEdt(() -> control(form, "stempel").getComponent().isVisible()));
            assertEquals(onEdt(() -> control(form, "stempel").getLocation()), onEdt(() -> control(form, "ablage").getLocation()));
            assertEquals(cached, onEdt(() -> control(form, "bild").getText()));
            assertTrue(onEdt(() -> painted(control(form, "skizze")).containsAll(Arrays.asList(0, 0xffffff)))); // white lines on black
            assertTrue(onEdt(() -> shows(grid, "Summe: 120,50")));
            Set<Integer> hinweis = onEdt(() -> painted(control(form, "hinweis")));
            assertTrue(hinweis.containsAll(Arrays.asList(Gui.getOptions().reverseBackground.getRGB() & 0xffffff, 0xc80000))); // reverse, in red
            onEdt(() -> {
                grid.setLocation(anzeige.getWidth(), 0);
                shown.setLocation(anzeige.getWidth(), grid.getHeight());
                return null;
            });
            int[] masked = onScreen(password);
            click(shown, "OK");

            JDialog readable = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Kennwort lesbar."));
            assertFalse(Arrays.equals(masked, onScreen(password))); // the screen shows the value at once
            click(readable, "OK");

            JDialog cleared = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Geleert."));
            assertEquals("", onEdt(() -> control(form, "ort").getText() + password.getText()));
            assertEquals("Meier", onEdt(() -> control(form, "name").getText()));
            assertEquals(0, onEdt(() -> form.getChart("kurve").getChart().getCategoryPlot().getDataset().getColumnCount()));
            click(cleared, "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** The colours (rgb) of the control as painted. */
    private static Set<Integer> painted(PduiControl control) {
        JComponent c = control.getComponent();
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        Set<Integer> result = new HashSet<Integer>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                result.add(image.getRGB(x, y) & 0xffffff);
            }
        }
        return result;
    }

    /** The pixels of the control as the screen shows them. */
    private static int[] onScreen(PduiControl control) throws Exception {
        Robot robot = new Robot();
        robot.delay(500);
        robot.waitForIdle();
        Rectangle r = onEdt(() -> new Rectangle(control.getComponent().getLocationOnScreen(), control.getComponent().getSize()));
        return robot.createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width);
    }

    private static PduiControl control(PduiFrame form, String name) {
        return form.findControlsByName(name).get(0);
    }
}
