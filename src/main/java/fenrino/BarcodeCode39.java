/*
 * Turns text into a Code 39 module string and the label printed under it. The constructor sets the
 * type and optionally upper-cases the text. The base setBarcode then calls getBars, which frames
 * the text in '*' and expands each character's nine-bit mask into runs of '1' for bar and '0' for
 * space. The base draw then gives every character of that string equal width.
 */
package fenrino;

import midevia.pdf.PduiRGGraphics;

/**
 * Implementation of Code 39 barcodes.
 */
public class BarcodeCode39 extends Barcode {
	/**
	 * Characters isValid accepts; '*' is among them, so a '*' inside the text passes too.
	 */
	private static final String CODE39_CIPHERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";

	public BarcodeCode39(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
		this.barcodeType = CODETYPE_CODE39;
		this.setBarcode(barcode, completeIfNeeded);
	}

	public BarcodeCode39(String barcode) throws IllegalArgumentException {
		this(barcode, false);
	}

	protected String getBars() {
		String bc = "*" + barcode + "*";

		boolean useRatio2_5to1 = true;

		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < bc.length(); i++) {
			// 0 = schmaler Strich
			// 1 = breiter Strich
			int barMask = 0;
			// A character with no case keeps mask 0, so all nine of its elements come out narrow.
			switch (bc.charAt(i)) {
			case '0':
				barMask = 52;
				break;
			case '1':
				barMask = 289;
				break;
			case '2':
				barMask = 97;
				break;
			case '3':
				barMask = 352;
				break;
			case '4':
				barMask = 49;
				break;
			case '5':
				barMask = 304;
				break;
			case '6':
				barMask = 112;
				break;
			case '7':
				barMask = 37;
				break;
			case '8':
				barMask = 292;
				break;
			case '9':
				barMask = 100;
				break;
			case 'A':
				barMask = 265;
				break;
			case 'B':
				barMask = 73;
				break;
			case 'C':
				barMask = 328;
				break;
			case 'D':
				barMask = 25;
				break;
			case 'E':
				barMask = 280;
				break;
			case 'F':
				barMask = 88;
				break;
			case 'G':
				barMask = 13;
				break;
			case 'H':
				barMask = 268;
				break;
			case 'I':
				barMask = 76;
				break;
			case 'J':
				barMask = 28;
				break;
			case 'K':
				barMask = 259;
				break;
			case 'L':
				barMask = 67;
				break;
			case 'M':
				barMask = 322;
				break;
			case 'N':
				barMask = 19;
				break;
			case 'O':
				barMask = 274;
				break;
			case 'P':
				barMask = 82;
				break;
			case 'Q':
				barMask = 7;
				break;
			case 'R':
				barMask = 262;
				break;
			case 'S':
				barMask = 70;
				break;
			case 'T':
				barMask = 22;
				break;
			case 'U':
				barMask = 385;
				break;
			case 'V':
				barMask = 193;
				break;
			case 'W':
				barMask = 448;
				break;
			case 'X':
				barMask = 145;
				break;
			case 'Y':
				barMask = 400;
				break;
			case 'Z':
				barMask = 208;
				break;
			case '-':
				barMask = 133;
				break;
			case '.':
				barMask = 388;
				break;
			case ' ':
				barMask = 196;
				break;
			case '*':
				barMask = 148;
				break;
			case '$':
				barMask = 168;
				break;
			case '/':
				barMask = 162;
				break;
			case '+':
				barMask = 138;
				break;
			case '%':
				barMask = 42;
				break;
			}

			// Code 39
			int spaceLength = 1;
			int barLength = 2;
			// These later values are the ones in effect: narrow elements take 2 modules and wide
			// ones take 5.
			spaceLength = 2;
			barLength = 5;

			StringBuffer s = new StringBuffer();
			// Even j gives a bar and odd j a space, and element j is wide when mask bit 8 - j is
			// set, so j = 0 reads the highest bit. A character with three wide elements takes 6 *
			// 2 + 3 * 5 = 27 modules.
			for (int j = 0; j < 9; j++) {
				// Strich = '1'
				// Lücke = '0'
				String str = j % 2 == 0 ? "1" : "0";
				// schmal oder breit?
				int len = ((barMask & (1 << 8 - j)) == 0 ? spaceLength : barLength);
				s.append(repeatString(str, len));
			}

			result.append(s.toString());
			// A narrow gap follows every character, the closing '*' included, so the string always
			// ends in two '0's.
			result.append(repeatString("0", spaceLength));
		}

		return result.toString();
	}

	/**
	 * Sets the barcode and gets the bit string.
	 * 
	 * @param barcode
	 *            The barcode text.
	 * @param completeIfNeeded
	 *            If true the text is converted to upper case.
	 * @throws IllegalArgumentException
	 */
	public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException {
		String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
		super.setBarcode(number);
	}

	/**
	 * Converts the barcode text to upper case.
	 * 
	 * @param number
	 * @return
	 * @throws IllegalArgumentException
	 */
	private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException {
		return number.toUpperCase();
	}

	protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
		// The passed text is ignored; the stored text is shown framed in '*' and spaces, and the
		// base font search sizes the font to this longer string.
		super.drawBarcodeNumber(g2d, " *" + this.barcode + "* ", x, y, w, h);
	}

	/**
	 * check, if barcode is valid (for the chosen barcode type).
	 * @return true = valid
	 */
	public boolean isValid(){
		// Base setBarcode never runs this check, so rejected text has already been turned into
		// bars.
		if(this.getBarcode().length() == 0){
			return false;
		}
		for(int i = 0; i < this.getBarcode().length(); i++){
			if(CODE39_CIPHERS.indexOf(this.getBarcode().substring(i, i + 1)) == -1){
				return false;
			}
		}
		return true;
	}
}
