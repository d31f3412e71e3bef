package fenrino;

/**
 * Implementation of Code 128 barcodes.
 * All-digit numbers of even length are coded in code set C (two digits per symbol),
 * everything else in code set B (ASCII 32 to 127).
 */
public class BarcodeCode128 extends Barcode {
	/**
	 * The bar patterns (1 = bar, 0 = space) of the symbol values 0 to 105 and the stop pattern (106).
	 */
	protected static final String[] BAR_MASK = {
		"11011001100", "11001101100", "11001100110", "10010011000", "10010001100", "10001001100",
		"10011001000", "10011000100", "10001100100", "11001001000", "11001000100", "11000100100",
		"10110011100", "10011011100", "10011001110", "10111001100", "10011101100", "10011100110",
		"11001110010", "11001011100", "11001001110", "11011100100", "11001110100", "11101101110",
		"11101001100", "11100101100", "11100100110", "11101100100", "11100110100", "11100110010",
		"11011011000", "11011000110", "11000110110", "10100011000", "10001011000", "10001000110",
		"10110001000", "10001101000", "10001100010", "11010001000", "11000101000", "11000100010",
		"10110111000", "10110001110", "10001101110", "10111011000", "10111000110", "10001110110",
		"11101110110", "11010001110", "11000101110", "11011101000", "11011100010", "11011101110",
		"11101011000", "11101000110", "11100010110", "11101101000", "11101100010", "11100011010",
		"11101111010", "11001000010", "11110001010", "10100110000", "10100001100", "10010110000",
		"10010000110", "10000101100", "10000100110", "10110010000", "10110000100", "10011010000",
		"10011000010", "10000110100", "10000110010", "11000010010", "11001010000", "11110111010",
		"11000010100", "10001111010", "10100111100", "10010111100", "10010011110", "10111100100",
		"10011110100", "10011110010", "11110100100", "11110010100", "11110010010", "11011011110",
		"11011110110", "11110110110", "10101111000", "10100011110", "10001011110", "10111101000",
		"10111100010", "11110101000", "11110100010", "10111011110", "10111101110", "11101011110",
		"11110101110", "11010000100", "11010010000", "11010011100", "1100011101011" };

	private static final int START_B = 104;
	private static final int START_C = 105;
	private static final int STOP = 106;

	/**
	 * Weighted sum of the symbol values for the check symbol.
	 */
	protected int myChecksum;

	/**
	 * Weight of the next data symbol in the checksum.
	 */
	protected int myCheckMulti;

	/**
	 * @param barcode
	 * @param completeIfNeeded There is nothing to complete for Code 128.
	 * @throws IllegalArgumentException
	 */
	public BarcodeCode128(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
		this.barcodeType = CODETYPE_CODE128;
		this.setBarcode(barcode);
	}

	/**
	 * Is the barcode coded in code set C?
	 */
	private boolean isCodeSetC() {
		return barcode.length() % 2 == 0 && isInteger(barcode);
	}

	protected String getBars() {
		if (!isValid())
			return "";

		myChecksum = 0;
		myCheckMulti = 1;
		final StringBuffer result = new StringBuffer(getStartCode());
		if (isCodeSetC()) {
			for (int i = 0; i < barcode.length(); i += 2) {
				int value = Integer.parseInt(barcode.substring(i, i + 2));
				myChecksum += value * myCheckMulti++;
				result.append(BAR_MASK[value]);
			}
		} else {
			for (int i = 0; i < barcode.length(); i++) {
				int value = barcode.charAt(i) - 32;
				myChecksum += value * myCheckMulti++;
				result.append(BAR_MASK[value]);
			}
		}
		result.append(BAR_MASK[myChecksum % 103]);
		result.append(BAR_MASK[STOP]);
		return result.toString();
	}

	/**
	 * Adds the start symbol to the checksum and returns its bars.
	 */
	protected synchronized String getStartCode() {
		int start = isCodeSetC() ? START_C : START_B;
		myChecksum += start;
		return BAR_MASK[start];
	}

	/**
	 * check, if barcode is valid (for the chosen barcode type).
	 * @return true = valid
	 */
	public boolean isValid() {
		if (this.getBarcode().length() == 0) {
			return false;
		}
		for (int i = 0; i < this.getBarcode().length(); i++) {
			char c = this.getBarcode().charAt(i);
			if (c < 32 || c > 127) {
				return false;
			}
		}
		return true;
	}
}
