package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.window;

import java.awt.Frame;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import midevia.PduiRGBuilder;

/**
 * C11, conversion and output: .rgp to PDF and into the report generator, CSV to XLSX, a form shown in the
 * designer's preview, a picture tree scanned into data rows with thumbnails (az).
 */
@Timeout(120)
class PacketConversionTest {

    @TempDir
    Path dir;

    @Test
    void conversionPackets() throws Exception {
        Path rgp = Files.copy(Path.of("stubs/backend/rechnung.rgp"), dir.resolve("rechnung.rgp"));
        Path shown = Files.copy(rgp, dir.resolve("ansicht.rgp"));
        Files.write(dir.resolve("rechnung.rgm"), "x".getBytes());
        Path csv = Files.write(dir.resolve("liste.csv"), "Artikel;Menge\nHammer;3\n".getBytes());
        Path form = Files.copy(Path.of("stubs/backend/kunde.prf"), dir.resolve("kunde.prf"));
        Path pictures = dir.resolve("bilder");
        picture(pictures.resolve("3/2026/sommer/basis/strand/100-200.jpg"), 300, 200);
        picture(pictures.resolve("3/2026/sommer/basis/strand/100-201-7.jpg"), 100, 150);
        picture(pictures.resolve("4/2026/winter/x/y/5-6.jpg"), 10, 10); // another company
        Files.write(pictures.resolve("3/2026/sommer/basis/strand/liesmich.txt"), "kein Bild".getBytes());
        try (StandInClient client = new StandInClient(Packets.scenario(dir,
                az("cyvafen.ConvertRgpToPdf", rgp.toString()),
                az("cyvafen.OpenFile", shown.toString()),
                az("cyvafen.CreateXLSX", csv.toString()),
                az("cyvafen.ShowMask", form.toString()),
                az("belvania.PicScanner", pictures + ":3:2026:1:60:vorschau"),
                "aa"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"1\"", await("reply az"));
            for (int i = 0; i < 100 && !Files.exists(dir.resolve("rechnung.pdf")); i++) {
                Thread.sleep(100); // the report generator writes it in its queue, after the reply
            }
            try (PDDocument pdf = PDDocument.load(dir.resolve("rechnung.pdf").toFile())) {
                String text = new PDFTextStripper().getText(pdf);
                assertTrue(text.contains("Rechnung") && text.contains("M\u00fcller GmbH"), text);
            }
            assertFalse(Files.exists(rgp));
            assertFalse(Files.exists(dir.resolve("rechnung.rgm")));

            assertEquals("reply az \"1\"", await("reply az"));
            PduiRGBuilder report = (PduiRGBuilder) StandInClient.until(() -> {
                for (Frame f : Frame.getFrames())
                    for (WindowListener l : f.getWindowListeners())
                        if (f.isShowing() && l instanceof PduiRGBuilder && ((PduiRGBuilder) l).getRGDocument().getPageCount() > 0)
                            return l;
                return null;
            });
            assertTrue(report.getRGDocument().toString().contains("M\u00fcller GmbH"));

            assertEquals("reply az \"" + csv + " has been created!\"", await("reply az"));
            assertTrue(Files.size(dir.resolve("liste.xlsx")) > 0);

            assertEquals("reply az \"\"", await("reply az"));
            window(w -> w instanceof JFrame && ((JFrame) w).getTitle().startsWith("ProBuilder"));

            assertEquals("reply az \"3,2026,100,201,\\\"/vorschau/3/2026/sommer/basis/strand/100-201.jpg\\\",40,60);"
                    + "3,2026,100,200,\\\"/vorschau/3/2026/sommer/basis/strand/100-200.jpg\\\",60,40);\"", sorted(await("reply az")));
            BufferedImage thumbnail = ImageIO.read(pictures.resolve("vorschau/3/2026/sommer/basis/strand/100-200.jpg").toFile());
            assertEquals(60, thumbnail.getWidth());
            assertEquals(40, thumbnail.getHeight());
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    private static void picture(Path file, int width, int height) throws Exception {
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
    }

    /** The rows of PicScanner's reply in descending order (the order of the folder listing is not fixed). */
    private static String sorted(String reply) {
        String rows = reply.substring("reply az \"".length(), reply.length() - 1);
        List<String> list = new ArrayList<>(Arrays.asList(rows.split("(?<=\\);)")));
        list.sort(Comparator.reverseOrder());
        return "reply az \"" + String.join("", list) + "\"";
    }
}
