package fenrino;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Implementation of Data-Matrix barcodes.
 */
public class BarcodeDataMatrix extends Barcode {

	/**
	 * Renders the image at once. setBarcode is not called, so bars stays null and draw cannot be
	 * used for this type. Encoder failures surface as WriterException.
	 */
	public BarcodeDataMatrix(String barcodeNumber) throws IllegalArgumentException, WriterException, IOException {
		// 1. Schritt: Entsprechende ID vergeben (Data-Matrix-ID = 8)
		this.barcodeType = CODETYPE_DMATRIX;
		// 2. Schritt: Die Info, den Link, der als Barcode abgebildet werden soll
		this.barcode = barcodeNumber;
		
		//Größe der Grafik bestimmen. 
		int size = Barcode.myQR_CustomRes;
		
		//Falls zu kleine oder zu große Auflösung gewählt wurde, eine default-Auflösung matchen
		if (size < 32 || size > 1024) {
			// A myQR_CustomRes outside 32..1024 falls back to 256.
			size = 256;
		}
		
		// 3. Schritt: Barcodeerzeugung
		this.myBufferedImage = this.createDataMatrix(barcodeNumber, size);
		
		if (this.myBufferedImage == null) {
			System.out.println("DataMatrix fehlerhaft!");
		}
	}
	
	private BufferedImage createDataMatrix(String barcodeNumber, int size) throws WriterException, IOException {
		System.out.println("DataMatrix-Info ->\nAufl\u00f6sung:" + size + "px.\nBarcodeNumber:\t" + barcodeNumber);
		DataMatrixWriter dmWriter = new DataMatrixWriter ();
		BitMatrix byteMatrix = dmWriter.encode(barcodeNumber, BarcodeFormat.DATA_MATRIX, size, size);

		// The image side comes from the encoded matrix width, not from size. The image is square,
		// using the width for both sides.
		int matrixWidth = byteMatrix.getWidth();
		BufferedImage image = new BufferedImage(matrixWidth, matrixWidth, BufferedImage.TYPE_INT_RGB);
		image.createGraphics();

		Graphics2D qrGraphic = (Graphics2D) image.getGraphics();
		qrGraphic.setColor(Color.WHITE);
		// The background is painted white first. Each set matrix cell then becomes one black
		// pixel.
		qrGraphic.fillRect(0, 0, image.getWidth(), image.getWidth());
		qrGraphic.setColor(Color.BLACK);

		// pro bit/pixel 
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getWidth(); j++) {
				// Pixel an allen gesetzten Stellen setzen
				if (byteMatrix.get(i, j)) {
					qrGraphic.fillRect(i, j, 1, 1);
				}
			}
		}
		qrGraphic.dispose();

		return image;
	}

	// Da protected vorgegeben --> nie verwenden!
	protected String getBars() {
		// Bar drawing is not used for this type.
		return null;
	}
	
	/**
	 * check, if barcode is valid (for the chosen barcode type).
	 * @return true = valid
	 */
	public boolean isValid(){
		// Valid once an image exists.
		if(this.myBufferedImage == null){
			return false;
		}
		return true;
	}
}
