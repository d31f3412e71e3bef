/*
 * Builds a QR code image for the given text when the object is constructed. The constructor turns
 * the myQR_ settings into a file type and pixel size, then createQRCode encodes the text with
 * ZXing's QRCodeWriter and paints the module matrix into a BufferedImage. The image is stored in
 * myBufferedImage and, when myQR_CreateImage is set, also written to a file. isValid reports
 * whether that image exists, and getBars has no bar string to give.
 */
package fenrino;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;

import midevia.area.PduiRGBarcode;

public class BarcodeQRCode extends Barcode {
    /**
     * Records whether the target file existed before writing; it only selects which log message is
     * printed.
     */
    private boolean fileExists = false;

    public BarcodeQRCode(String barcodeNumber) throws IllegalArgumentException, WriterException, IOException {
        super();
        barcodeType = CODETYPE_QRCODE;
        barcode = barcodeNumber;
        String fileType;
        // Indices 0 and 1 take their names from PduiRGBarcode.QRCODE_FILETYPE; any other value
        // falls back to PNG.
        switch (myQR_FileType) {
            case 0:
                fileType = PduiRGBarcode.QRCODE_FILETYPE[0];
                break;
            case 1:
                fileType = PduiRGBarcode.QRCODE_FILETYPE[1];
                break;
            default:
                fileType = "PNG";
                break;
        }
        int size;
        switch (myQR_Resolution) {
            case 0:
                // The pixel size is parsed from the first four characters of the resolution label,
                // so those characters must be digits or parseInt throws NumberFormatException.
                size = Integer.parseInt(PduiRGBarcode.QRCODE_RESOLUTION[0].substring(0, 4));
                break;
            case 1:
                size = Integer.parseInt(PduiRGBarcode.QRCODE_RESOLUTION[1].substring(0, 4));
                break;
            case 2:
                size = Integer.parseInt(PduiRGBarcode.QRCODE_RESOLUTION[2].substring(0, 4));
                break;
            case 3:
                // Custom sizes are accepted only within 32 to 16384 inclusive; for example, 20
                // falls back to 256.
                if (myQR_CustomRes >= 32 && myQR_CustomRes <= 16384)
                    size = myQR_CustomRes;
                else
                    size = 256;
                break;
            default:
                size = 256;
                break;
        }
        myBufferedImage = createQRCode(barcodeNumber, size, fileType);
        if (myBufferedImage == null)
            System.out.println("QR-Code fehlerhaft!");
    }

    private BufferedImage createQRCode(String barcodeNumber, int size, String fileType) throws WriterException, IOException {
        //checking whether CreateQRCImage is active and if checking for existing file of this name
        File qrImageFile = null;
        if (myQR_CreateImage) {
            // Path and name are joined with no separator, so myQR_FilePath must end with one; the
            // extension is the lower-cased type, e.g. "PNG" gives ".png".
            String filePath = myQR_FilePath + myQR_FileName.concat("." + (fileType.toLowerCase()));
            qrImageFile = new File(filePath);
            if (qrImageFile.exists())
                fileExists = true;
            else
                fileExists = false;
        }

        // Log-Infos zu den Eigenschaften
        System.out.println("BarcodeQRCode-Info ->"
                + "\nFehlerkorrektur:" + PduiRGBarcode.QRCODE_ECLEVEL[myQR_ECLevel]
                + "\nResolution:\t" + PduiRGBarcode.QRCODE_RESOLUTION[myQR_Resolution] + "(" + size + ")"
                + "\nFileType:\t" + PduiRGBarcode.QRCODE_FILETYPE[myQR_FileType]
                + "\nFilePath:\t" + myQR_FilePath
                + "\nFileName:\t" + myQR_FileName
                + "\nBarcodeNumber:\t" + barcodeNumber
        );

        Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap_hashTable = new Hashtable<>();

        // Level 0 is H, 1 is Q, 2 is M, 3 is L, and any other value uses H.
        switch (myQR_ECLevel) {

            case 0:
                hintMap_hashTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                break;
            case 1:
                hintMap_hashTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                break;
            case 2:
                hintMap_hashTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                break;
            case 3:
                hintMap_hashTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                break;
            default:
                hintMap_hashTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                break;
        }
        // The raw Map view lets an Integer margin and a String charset go into a table typed for
        // ErrorCorrectionLevel values.
        Map hintMap = hintMap_hashTable;
        // A margin of 0 leaves no quiet zone, so the image holds only the code modules.
        hintMap.put(EncodeHintType.MARGIN, 0); /* kein Rand */
        hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix byteMatrix = qrCodeWriter.encode(barcodeNumber, BarcodeFormat.QR_CODE, size, size, hintMap);
        int matrixWidth = byteMatrix.getWidth();

        // The image takes the matrix width rather than size, and uses it for both dimensions,
        // since the matrix is square.
        BufferedImage image = new BufferedImage(matrixWidth, matrixWidth, BufferedImage.TYPE_INT_RGB);
        image.createGraphics();
        Graphics2D qrGraphic = (Graphics2D) image.getGraphics();
        qrGraphic.setColor(Color.WHITE);
        qrGraphic.fillRect(0, 0, image.getWidth(), image.getWidth());
        qrGraphic.setColor(Color.BLACK);

        // Each set matrix cell becomes one black pixel on the white background, with i as x and j
        // as y.
        for (int i = 0; i < image.getWidth(); i++) {
            for (int j = 0; j < image.getWidth(); j++) {
                if (byteMatrix.get(i, j)) {
                    qrGraphic.fillRect(i, j, 1, 1);
                }
            }
        }
        qrGraphic.dispose();

        String message = "";
        // The file is written in both branches, replacing any existing file; only the printed
        // message differs.
        if (myQR_CreateImage) {
            if (!fileExists) {
                ImageIO.write(image, fileType, qrImageFile);
                message = "Die Datei [" + myQR_FileName + "." + fileType + "] wurde in [" + myQR_FilePath + "] erstellt.";
            } else if (fileExists) {
                ImageIO.write(image, fileType, qrImageFile);
                message = "Die vorhandene Datei [" + myQR_FileName + "." + fileType + "] wurde \u00fcberschrieben,";
                message += "\n weil eine gleichnamige Datei bereits im Dateipfad [" + myQR_FilePath + "] vorhanden ist.";
            }
            System.out.println(message);
        }
        return image;
    }

    /**
     * Not used in QRCodes but needed in super class
     */
    @Override
    protected String getBars() {
        // Returns null because a QR code has no bar pattern string.
        return null;
    }

    @Override
    public boolean isValid() {
        // Valid exactly when an image was produced.
        if (myBufferedImage == null)
            return false;
        return true;
    }
}
