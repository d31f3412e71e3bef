package zenderen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.until;
import static zenderen.StandInClient.window;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.components.JGScrollableArea;
import zenderen.misc.Messages;

/**
 * C10: stubs/backend/streams.scn lists the printers and prints into a file, the HTML viewer, the report generator
 * (the print file, printed from there to the CUPS queue PDF, whose cups-pdf writes ~/PDF) and an .rgp; a screen
 * record is printed through the report generator with the layout and column names that dd and de gave.
 */
@Timeout(180)
class OutputStreamsTest {

    static final File PDF = new File(System.getProperty("user.home"), "PDF");

    @TempDir
    Path dir;

    @Test
    void streamsReachTheirOutput() throws Exception {
        Path local = Files.createDirectory(dir.resolve("client"));
        Path viewer = Files.createDirectory(dir.resolve("viewer"));
        for (String name : new String[] {"liste.rgd", "rechnung.rgp", "lieferung.prf"}) {
            Files.copy(new File("stubs/backend", name).toPath(), dir.resolve(name));
        }
        try (StandInClient client = new StandInClient(StandInClient.scenario(dir, "streams.scn", "/tmp/zenderen", local.toString()))) {
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8)
                    .replace("[Gui]\n", "[Gui]\nhtmlViewer=\"cp -t " + viewer + "\"\n").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply cd \"1\"", await("reply cd"));
            assertEquals("reply cd \"PDF\"", await("reply cd"));

            assertEquals("reply dk \"Artikel;Menge\\nSchraube M4;100\\n\"", await("reply dk"));
            assertEquals("reply aw \"1\"", await("reply aw"));
            assertArrayEquals("Artikel;Menge\nSchraube M4;100\n".getBytes(), Files.readAllBytes(local.resolve("lieferung.csv")));
            assertEquals("reply dk \"\"", await("reply dk")); // freed by cy

            await("reply aw"); // HTML: the viewer got the page
            until(() -> {
                for (File shown : viewer.toFile().listFiles()) {
                    if (new String(Files.readAllBytes(shown.toPath()), StandardCharsets.UTF_8).contains("<h1>Lieferschein 4711</h1>")) {
                        return shown;
                    }
                }
                return null;
            });

            await("reply aw"); // print file in the report generator, printed from there with the print dialog
            JFrame preview = (JFrame) window(w -> w instanceof Frame && ((Frame) w).getTitle().endsWith("[report1]"));
            List<String> before = Arrays.asList(PDF.exists() ? PDF.list() : new String[0]);
            onEdt(() -> {
                JMenu file = preview.getJMenuBar().getMenu(0);
                for (int i = 0; i < file.getItemCount(); i++) {
                    if (file.getItem(i) != null && Messages.getString("PduiRgBuilder.menu.print").equals(file.getItem(i).getText())) {
                        EventQueue.invokeLater(file.getItem(i)::doClick);
                    }
                }
                return null;
            });
            JDialog dialog = (JDialog) window(w -> w.getClass().getName().equals("sun.print.ServiceDialog"));
            onEdt(() -> {
                dialog.getRootPane().getDefaultButton().doClick();
                return null;
            });
            BufferedImage page = printed(before);
            assertTrue(ink(page, 0, page.getHeight() / 8) > 0); // the lines at the top
            assertEquals(0, ink(page, page.getHeight() / 2, page.getHeight()));

            await("reply aw"); // .rgp
            window(w -> w instanceof Frame && ((Frame) w).getTitle().contains("[rechnung"));

            // screen record: context menu "Inhalte drucken" during DISPLAY ARRAY
            JFrame form = (JFrame) window(w -> w instanceof Frame && "Lieferung".equals(((Frame) w).getTitle()));
            JGScrollableArea artikel = until(() -> StandInClient.find(form, JGScrollableArea.class, a -> "artikel".equals(a.getControl().getName())));
            click(popup(client, artikel), Messages.getString("PduiGlobalPopup.InhalteDrucken"));
            window(w -> w instanceof Frame && ((Frame) w).getTitle().endsWith("[liste]"));
            click(popup(client, artikel), "Abbruch");
            assertTrue(await("event F1.zc").startsWith("event F1.zc \"1008\""));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** Right-clicks the area until the client's context menu shows. */
    private static JPopupMenu popup(StandInClient client, JGScrollableArea area) throws Exception {
        return until(() -> {
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    5, 5, 1, true, MouseEvent.BUTTON3));
            return client.gui.getGlobalPopup().isVisible() ? client.gui.getGlobalPopup() : null;
        });
    }

    /** The first page of the next PDF that cups-pdf writes. */
    private static BufferedImage printed(List<String> before) throws Exception {
        for (int i = 0; i < 240; i++) {
            Thread.sleep(500);
            File[] files = PDF.listFiles((d, name) -> name.endsWith(".pdf") && !before.contains(name));
            if (files != null && files.length > 0) {
                try (PDDocument pdf = PDDocument.load(files[0])) {
                    return new PDFRenderer(pdf).renderImageWithDPI(0, 50);
                } catch (IOException stillWriting) {
                }
            }
        }
        throw new AssertionError("nothing printed into " + PDF);
    }

    private static int ink(BufferedImage page, int fromY, int toY) {
        int result = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                result += (page.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return result;
    }
}
