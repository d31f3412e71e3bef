package jalnebex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * J1: the scan dialog with the scanner stand-in, which delivers the JPEG named by STANDIN_SCAN_IMAGE.
 * The test writes that picture itself.
 */
class JalneBexDialogTest {

    private final File image = new File(System.getenv("STANDIN_SCAN_IMAGE"));

    private static Dialog waitForDialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private String scan(int imageType) throws Exception {
        BufferedImage picture = new BufferedImage(64, 48, imageType);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(8, 8, 40, 24);
        g.dispose();
        ImageIO.write(picture, "jpg", image);

        JFrame frame = new JFrame();
        CompletableFuture<String> path = CompletableFuture.supplyAsync(() -> JalneBexDialog.getPicPath(frame));
        JalneBexDialog dialog = (JalneBexDialog) waitForDialog("Bild von TWAIN Quelle holen...");
        assertEquals("Stand-in Scanner", dialog.jComboBoxTwainSource.getSelectedItem());
        SwingUtilities.invokeLater(dialog.jButtonOk::doClick);
        return path.get(10, TimeUnit.SECONDS);
    }

    @Test
    void scannedPictureIsReturnedAsJpegFile() throws Exception {
        String path = scan(BufferedImage.TYPE_INT_RGB);

        assertTrue(path.endsWith(".jpg"), path);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(path).toPath()));
        new File(path).delete();
    }

    @Test
    void greyScanIsRefusedWithAMessage() throws Exception {
        String path = scan(BufferedImage.TYPE_BYTE_GRAY);

        assertEquals("", path);
        Dialog message = waitForDialog("Fehler beim erstellen des JPEG Bildes:");
        SwingUtilities.invokeAndWait(message::dispose);
    }
}
