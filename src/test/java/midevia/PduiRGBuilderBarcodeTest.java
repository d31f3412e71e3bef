package midevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

/** R10: every barcode type of the layout, filled from the merge data, decoded from the rendered PDF. */
class PduiRGBuilderBarcodeTest {

	@TempDir
	File dir;

	@Test
	void barcodesInPdf() throws Exception {
		String[] codes = { "4006381333931", "96385074", "036000291452", "12345670", "CODE39", "Code 128", "0104012345678901",
				"https://example.invalid/r10?\u00e4=1", "DM-4711" };
		String[] areas = new String[codes.length];
		List<String> data = new ArrayList<>(List.of("dataset", "1"));
		for (int i = 0; i < codes.length; i++) {
			areas[i] = RG.barcode(2 + (i % 3) * 6, 2 + (i / 3) * 5, i >= 7 ? 3 : 5, 3, "bc" + i, i, "");
			data.addAll(List.of("bc" + i, codes[i]));
		}
		File rgd = RG.layout(new File(dir, "r10.rgd"), areas);
		File rgm = RG.rgm(new File(dir, "r10.rgm"), data.toArray(new String[0]));
		PduiRGBuilder b = RG.main("-cfg", RG.ini(dir).getPath(), "-file", rgd.getPath(), "-merge", rgm.getPath());
		File pdf = new File(dir, "r10.pdf");
		RG.menu(b, "Datei", "PDF erstellen");
		RG.chooseFile(pdf);
		RG.idle(b);

		List<String> decoded = new ArrayList<>();
		try (PDDocument doc = PDDocument.load(pdf)) {
			BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(0, 300);
			double k = 300 / 2.54;
			for (int i = 0; i < codes.length; i++) {
				BufferedImage area = page.getSubimage((int) ((1.5 + (i % 3) * 6) * k), (int) ((1.5 + (i / 3) * 5) * k), (int) (6 * k), (int) (4.5 * k));
				int w = area.getWidth(), h = area.getHeight();
				Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, area.getRGB(0, 0, w, h, null, 0, w)))),
						Map.of(DecodeHintType.TRY_HARDER, true));
				decoded.add(r.getBarcodeFormat() + " " + r.getText());
				if (i == 6)
					assertEquals("]C1", r.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER), "GS1-128 starts with FNC1");
			}
		}
		assertEquals(List.of("EAN_13 4006381333931", "EAN_8 96385074", "UPC_A 036000291452", "ITF 12345670", "CODE_39 CODE39",
				"CODE_128 Code 128", "CODE_128 0104012345678901", "QR_CODE https://example.invalid/r10?\u00e4=1", "DATA_MATRIX DM-4711"), decoded);
	}
}
