package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** R5: Datei > TIFF erstellen writes every page into one 200 dpi TIFF. */
class PduiRGBuilderTiffTest {

	@TempDir
	File dir;

	@Test
	void multipageTiff() throws Exception {
		File rgd = RG.layout(new File(dir, "r5.rgd"), RG.text(2, 2, 10, 1, "name", "Name"));
		File rgm = RG.rgm(new File(dir, "r5.rgm"), "dataset", "1", "name", "Seite eins", "dataset", "1", "name", "Seite zwei");
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());

		Preferences.userRoot().node("/valdato/PduiRGBuilder").remove("LastTiffFile");
		RG.menu(b, "Datei", "TIFF erstellen");
		RG.dialog(d -> RG.first(d, JFileChooser.class) != null, d -> { // the proposed name, here
			JFileChooser fc = RG.first(d, JFileChooser.class);
			fc.setSelectedFile(new File(dir, fc.getSelectedFile().getName()));
			fc.approveSelection();
		});
		RG.idle(b);

		File tiff = new File(dir, "attach.tiff");
		try (ImageInputStream in = ImageIO.createImageInputStream(tiff)) {
			ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			for (int i = 0; i < 2; i++) {
				TIFFDirectory ifd = TIFFDirectory.createFromMetadata(reader.getImageMetadata(i));
				assertEquals(200, ifd.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsRational(0)[0]);
				assertEquals(BaselineTIFFTagSet.RESOLUTION_UNIT_INCH, ifd.getTIFFField(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT).getAsInt(0));
				BufferedImage page = reader.read(i);
				assertEquals(595 * 200 / 72, page.getWidth(), 1);
				assertTrue(blackIn(page, 2, 2, 10, 1), "text on page " + i);
			}
		}
	}

	/** Whether the region (cm) holds black pixels. */
	static boolean blackIn(BufferedImage img, double x, double y, double w, double h) {
		double k = img.getWidth() / 21.0;
		for (int px = (int) (x * k); px < (x + w) * k; px++)
			for (int py = (int) (y * k); py < (y + h) * k; py++)
				if ((img.getRGB(px, py) & 0xffffff) == 0)
					return true;
		return false;
	}
}
