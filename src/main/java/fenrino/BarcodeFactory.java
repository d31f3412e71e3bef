/*
 * Maps an integer type code to the matching barcode class and constructs it from the given number.
 * The linear codes get the completeIfNeeded flag, QR code and Data Matrix get only the number, and
 * any other code throws IllegalArgumentException. The two-argument overload calls the
 * three-argument one with completion turned off.
 */
package fenrino;

import com.google.zxing.WriterException;

import java.io.IOException;

public final class BarcodeFactory {

    public static Barcode getInstance(String barcodeNumber, int barcodeType, boolean completeIfNeeded) throws IllegalArgumentException, WriterException, IOException {
        switch (barcodeType) {
            case Barcode.CODETYPE_EAN13:
                return new BarcodeEAN13(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_EAN8:
                return new BarcodeEAN8(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_UPCA:
                return new BarcodeUPCA(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_2OF5:
                return new Barcode2Of5(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_CODE39:
                return new BarcodeCode39(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_CODE128:
                return new BarcodeCode128(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_GS1_128:
                return new BarcodeGS1_128(barcodeNumber, completeIfNeeded);
            case Barcode.CODETYPE_QRCODE:
                // The QR code and Data Matrix constructors take no completion flag, so
                // completeIfNeeded is dropped for them.
                return new BarcodeQRCode(barcodeNumber);
            case Barcode.CODETYPE_DMATRIX:
                return new BarcodeDataMatrix(barcodeNumber);

            default:
                throw new IllegalArgumentException("Invalid barcode type");

        }
    }

    /**
     * Same as the three-argument form with completeIfNeeded set to false.
     */
    public static Barcode getInstance(String barcodeNumber, int barcodeType) throws IllegalArgumentException, WriterException, IOException {
        return getInstance(barcodeNumber, barcodeType, false);
    }
}
