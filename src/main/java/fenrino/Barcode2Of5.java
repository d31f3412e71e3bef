package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * Implementation of interleaved 2-of-5 barcodes.
 */
public class Barcode2Of5 extends Barcode {
	/**
	 * Ten 5-bit patterns indexed by digit, read from bit 4 down. A set bit makes that element
	 * wide.
	 */
	private static final int[] parities = { 0x06, 0x11, 0x09, 0x18, 0x05, 0x14, 0x0C, 0x03, 0x12, 0x0A };

	public Barcode2Of5(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
		this.barcodeType = CODETYPE_2OF5;
		this.setBarcode(barcode, completeIfNeeded);
	}

	public Barcode2Of5(String barcode) throws IllegalArgumentException {
		this(barcode, false);
	}

	protected String getBars() {
		boolean useRatio2_5to1 = true;

		final StringBuffer sb = new StringBuffer();
		// Digits are taken in pairs. The first digit's pattern drives the five bars and the
		// second's the five spaces, interleaved.
		for (int i = 0; i < barcode.length(); i += 2) {
			try {
				// A character outside '0'..'9' indexes outside the table. The exception is caught
				// before anything is appended, so that pair adds no modules.
				final int parityEven = parities[barcode.charAt(i) - '0'];
				final int parityOdd = parities[barcode.charAt(i + 1) - '0'];
				for (int j = 0; j < 5; j++) {
					final int k = 1 << 4 - j;
					// A wide element is 5 modules and a narrow one 2.
					sb.append((parityEven & k) == k ? "11111" : "11");
					sb.append((parityOdd & k) == k ? "00000" : "00");
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				System.out.println("Unguelter 2-of-5 code: \"" + barcode + "\"");
			}
		}
		// start and stop symbols
		sb.insert(0, "11001100");
		sb.append("111110011");
		return sb.toString();
	}

	/**
	 * Sets the barcode and gets the bit string.
	 * 
	 * @param barcode
	 *            The barcode number.
	 * @param completeIfNeeded
	 *            If true and the number has an odd length, a 0 is set before it.
	 * @throws IllegalArgumentException
	 */
	public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
		String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
		super.setBarcode(number);
	}

	/**
	 * Tries to complete barcode number to the needed length.
	 * 
	 * @param number
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException {
		// An odd-length digit string gets a leading "0": "123" becomes "0123". Empty or non-digit
		// input passes unchanged, and isValid rejects it.
		if (!number.equals("") && Barcode2Of5.isInteger(number)) {
			return new String(number.length() % 2 == 0 ? number : "0" + number);
		} else {
			return number;
		}
	}

	protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
		// The spaces widen the text, so the auto-fitted font leaves a margin at both ends.
		super.drawBarcodeNumber(g2d, " " + this.barcode + " ", x, y, w, h);
	}

	/**
	 * check, if barcode is valid (for the chosen barcode type).
	 * @return true = valid
	 */
	public boolean isValid(){
		// Valid means digits only, with an even length of at least 2.
		if(this.getBarcode().length() < 2 || this.getBarcode().length() % 2 == 1){
			return false;
		}
		if(!isInteger(this.getBarcode())){
			return false;
		}
		return true;
	}
}
