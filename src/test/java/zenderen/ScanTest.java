package zenderen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.replies;
import static zenderen.StandInClient.window;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C15: stubs/backend/scan.scn asks whether a scanner is there and scans twice over a form, through jalnebex on its
 * stand-in (which delivers the JPEG STANDIN_SCAN_IMAGE): once the picture's path comes back, once the user cancels.
 */
@Timeout(120)
class ScanTest {

    @TempDir
    Path dir;

    @Test
    void scannedPicturesPathComesBack() throws Exception {
        File image = new File(System.getenv("STANDIN_SCAN_IMAGE"));
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(8, 8, 40, 24);
        g.dispose();
        ImageIO.write(picture, "jpg", image);
        try (StandInClient client = new StandInClient(new File("stubs/backend/scan.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals(List.of("1"), replies("dt", 1));
            click(scanDialog(), "OK");
            File scanned = new File(replies("ds", 1).get(0));
            assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(scanned.toPath()));
            scanned.delete();
            click(scanDialog(), "Abbrechen");
            assertEquals(List.of(""), replies("ds", 1));
            assertEquals(List.of("ok"), replies("aa", 1));
        }
    }

    private static Window scanDialog() throws Exception {
        return window(w -> w instanceof JDialog && "Bild von TWAIN Quelle holen...".equals(((JDialog) w).getTitle()));
    }
}
