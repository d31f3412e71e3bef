package fenrino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code128Writer;

/**
 * Code 128 and GS1-128 bars made through BarcodeFactory, checked against zxing.
 */
class BarcodeCode128Test {

    private static String bars(String data, int type) throws Exception {
        return BarcodeFactory.getInstance(data, type).bars;
    }

    private static String zxing(String contents) {
        StringBuilder s = new StringBuilder();
        for (boolean b : new Code128Writer().encode(contents))
            s.append(b ? '1' : '0');
        return s.toString();
    }

    private static String decode(String bars) throws Exception {
        String row = "0000000000" + bars + "0000000000";
        BitArray bits = new BitArray(row.length());
        for (int i = 0; i < row.length(); i++)
            if (row.charAt(i) == '1')
                bits.set(i);
        return new Code128Reader().decodeRow(0, bits, null).getText();
    }

    @Test
    void textIsCodedInCodeSetB() throws Exception {
        assertEquals(zxing("Lieferschein Nr. 47/b"), bars("Lieferschein Nr. 47/b", Barcode.CODETYPE_CODE128));
    }

    @Test
    void evenDigitsAreCodedInCodeSetC() throws Exception {
        assertEquals(zxing("40123456789012"), bars("40123456789012", Barcode.CODETYPE_CODE128));
    }

    @Test
    void oddDigitsAreCodedInCodeSetB() throws Exception {
        String bars = bars("12345", Barcode.CODETYPE_CODE128);
        assertEquals(BarcodeCode128.BAR_MASK[104], bars.substring(0, 11));
        assertEquals("12345", decode(bars));
    }

    @Test
    void gs1HasFnc1AfterTheStartCode() throws Exception {
        String bars = bars("0104012345678901", Barcode.CODETYPE_GS1_128);
        assertEquals(zxing("\u00f10104012345678901"), bars);
        assertEquals(BarcodeCode128.BAR_MASK[102], bars.substring(11, 22));
    }

    @Test
    void charactersOutsideCodeSetBAreInvalid() throws Exception {
        Barcode b = BarcodeFactory.getInstance("Maß", Barcode.CODETYPE_CODE128);
        assertFalse(b.isValid());
        assertEquals("", b.bars);
    }
}
