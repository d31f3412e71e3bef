package fenrino;

import com.google.zxing.WriterException;

import java.io.IOException;

public final class BarcodeFactory {

    public static Barcode getInstance(String barcodeNumber, int barcodeType, boolean completeIfNeeded) throws IllegalArgumentException, WriterException, IOException {
        switch (barcodeType) {
            case 0:
                return new BarcodeEAN13(barcodeNumber, completeIfNeeded);
            case 1:
                return new BarcodeEAN8(barcodeNumber, completeIfNeeded);
            case 2:
                return new BarcodeUPCA(barcodeNumber, completeIfNeeded);
            case 3:
                return new Barcode2Of5(barcodeNumber, completeIfNeeded);
            case 4:
                return new BarcodeCode39(barcodeNumber, completeIfNeeded);
            case 5:
                return new BarcodeCode128(barcodeNumber, completeIfNeeded);
            case 6:
                return new BarcodeGS1_128(barcodeNumber, completeIfNeeded);
            case 7:
                return new BarcodeQRCode(barcodeNumber);
            case 8:
                return new BarcodeDataMatrix(barcodeNumber);

            default:
                throw new IllegalArgumentException("Invalid barcode type");

        }
    }

    public static Barcode getInstance(String barcodeNumber, int barcodeType) throws IllegalArgumentException, WriterException, IOException {
        return getInstance(barcodeNumber, barcodeType, false);
    }
}
