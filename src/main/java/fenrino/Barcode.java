package fenrino;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;

/**
 * Abtract class for all barcodes.
 */
public abstract class Barcode {
	/**
	 * European Article Number 13 (12 + check digit).
	 */
	public static final int CODETYPE_EAN13 = 0;

	/**
	 * European Article Number 8 (7 + check digit).
	 */
	public static final int CODETYPE_EAN8 = 1;

	public static final int CODETYPE_UPCA = 2;

	/**
	 * Interleaved 2 of 5 Barcode.
	 */
	public static final int CODETYPE_2OF5 = 3;

	/**
	 * Code 39
	 */
	public static final int CODETYPE_CODE39 = 4;

	/**
	 * Code 128
	 */
	public static final int CODETYPE_CODE128 = 5;

	/**
	 * GS1-128
	 */
	public static final int CODETYPE_GS1_128 = 6;

	/**
	 * QR-CODE
	 */
	public static final int CODETYPE_QRCODE = 7;

	/**
	 * Data Matrix
	 */
	public static final int CODETYPE_DMATRIX = 8;

	/**
	 * Margins in the same units as the width and height given to the inset methods. Every field
	 * starts at 0.0.
	 */
	public static class Insets2D {
		public double left;
		public double right;
		public double top;
		public double bottom = 0.0;
		public Insets2D() {
			this.top = 0.0;
			this.right = 0.0;
			this.left = 0.0;
		}
	}

	/**
	 * A safe area in addition to the minimal area, no content that the barcode will be damaged by.
	 */
	public static final double MYCELLSPACING = 0.12;

	/**
	 * Barcode type
	 */
	protected int barcodeType;

	/**
	 * Barcode as es should appear
	 */
	protected String barcode;

	/**
	 * Internal bit string (1010)
	 */
	protected String bars;

	/**
	 * Here is a 1 at the position where the bar of the guard pattern. If this == null then no guard patterns exists.
	 */
	protected String guardPattern;

	/**
	 * Is the number shown?
	 */
	protected boolean isBarcodeNumberVisible = true;

	/**
	 * static font size
	 */
	protected float staticFontSize = 0.0f;

	/**
	 * The distance of the number to the barcode is the fontsize * this factor.
	 */
	protected double numberDistanceFactor = 1.0;

	/**
	 * font to use
	 */
	protected Font font;


	// wir übernehmen nachladbare Einstellungen und übermitteln auf Vorrat bereits ein paar globale Konstanten
	public static boolean myQR_CreateImage = false;
	public static int myQR_FileType = 0;
	public static int myQR_Resolution = 1;				// Small = 0, Medium = 1, High = 2; default: Medium
	public static int myQR_CustomRes = 256;
	public static int myQR_ECLevel = 0;					// Low = 0, Medium = 1, Quartil = 2, High = 3
	/**
	 * Stays null for bar-based codes. BarcodeDataMatrix fills it in its constructor, and its
	 * isValid depends on it.
	 */
	public BufferedImage myBufferedImage = null;
	/**
	 * Read once, when the Barcode class is initialised. Later changes to the options do not reach
	 * this field.
	 */
	public static String myQR_FilePath = Gui.getOptions().barcodeQR_Filepath;
	public static String myQR_FileName = "";

	/**
	 * Calculate internal bit string
	 * @return
	 */
	protected abstract String getBars();

	/**
	 * Sets the barcode and gets the bit string.
	 * 
	 * @param barcode
	 * @throws IllegalArgumentException if barcode is illegal for the specified barcode type.
	 */
	public final void setBarcode(String barcode) throws IllegalArgumentException {
		// The text must be assigned before getBars runs, because subclasses build the bit string
		// from this.barcode. No validation happens here; call isValid afterwards.
		this.barcode = barcode;
		this.bars = getBars();
	}

	/**
	 * Returns the barcode.
	 * 
	 * @return
	 */
	public final String getBarcode() {
		return barcode;
	}

	/**
	 * Gets the barcode type
	 * @return
	 */
	public final int getBarcodeType() {
		return barcodeType;
	}

	/**
	 * So sets a font in that the string can be shown.
	 */
	public final void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Sets the font size to static use.
	 * @param fontSize
	 */
	public final void setStaticFontSize(float fontSize) {
		this.staticFontSize = fontSize;
	}

	/**
	 * Gets the font size of the barcode number.
	 * @return 0 = not set
	 */
	public final float getStaticFontSize() {
		return staticFontSize;
	}

	/**
	 * Sets the barcode number visible or not.
	 * @param isBarcodeNumberVisible
	 */
	public final void setBarcodeNumberVisible(boolean isBarcodeNumberVisible) {
		this.isBarcodeNumberVisible = isBarcodeNumberVisible;
	}

	/**
	 * Sets the distance factor of the number to the barcode. Normally set to 1.0.
	 * @param numberDistanceFactor
	 */
	public final void setNumberDistanceFactor(double numberDistanceFactor) {
		this.numberDistanceFactor = numberDistanceFactor;
	}

	/**
	 * check, if barcode is valid (for the chosen barcode type).
	 * 
	 * @return true = valid
	 */
	public abstract boolean isValid();

	/**
	 * Null unless a subclass has rendered an image.
	 */
	public BufferedImage getBcQR_BufferedImage() {
		return myBufferedImage;
	}

	/**
	 * Draws the barcode into the paper.
	 */
	public final void draw(PduiRGGraphics g2d, double x, double y, double w, double h) {
		// width of a single bar
		double widthOfASingleBar = w / bars.length();

		// Height of the barcode, if the number will appears.
		double guardBarHeight = h - w / 15.0;

		// Each character of bars is one module of equal width. For example, w = 60 with 120
		// modules gives modules 0.5 wide. guardBarHeight leaves a strip of w / 15 for the number:
		// w = 60 and h = 30 gives 26.
		for (int i = 0; i < bars.length(); i++) {
			// normal bar or guard bar?
			if (bars.charAt(i) == '1') {
				double barHeight = guardBarHeight;

				// Bars run the full height when no number is shown, or where guardPattern marks a
				// guard bar. guardPattern must be at least as long as bars.
				if (!isBarcodeNumberVisible || (guardPattern != null && guardPattern.charAt(i) == '1')) {
					barHeight = h;
				}

				// Only '1' modules are filled. '0' modules stay as background.
				Rectangle2D rect = new Rectangle2D.Double(x + widthOfASingleBar * i, y, widthOfASingleBar, barHeight);
				g2d.fillRect(rect, java.awt.Color.black);
			}
		}
		if (isBarcodeNumberVisible) {
			// The shortened bar height is passed as h, so the text starts below the bars rather
			// than below the full height.
			drawBarcodeNumber(g2d, barcode, x, y, w, guardBarHeight);
		}
	}

	public final void drawQRCode(PduiRGGraphics g, Image image, double x, double y, int w, int h) {
		g.drawQRImage(image, x, y, w, h);
	}

	/**
	 * Draws the barcode number below the barcode.
	 * @param g2d
	 * @param bcAsItShouldAppear
	 * @param x
	 * @param y			top of barcode
	 * @param w
	 * @param h			guard bar heigth of barcode
	 */
	protected void drawBarcodeNumber(PduiRGGraphics g2d, String bcAsItShouldAppear, double x, double y, double w, double h) {
		// Without a font, the graphics context's current font is resized.
		if (font != null) {
			g2d.setFont(font);
		}

		// A size of 0 means auto-fit. The size grows in whole points until the text is at least w
		// wide, then drops back one point. If 11 is the first size to reach w, 10 is used.
		float fs = staticFontSize;
		if (fs == 0.0f) {
			// find max. font
			do {
				fs++;
				g2d.setFont(g2d.getFont().deriveFont(fs));
			}
			while (g2d.getStringBounds(bcAsItShouldAppear).getWidth() < w);

			//Ein Pixel kleiner machen, sonst passt die Schrift evtl. nicht.
			fs--;
		}

		// Centred horizontally at x + (w - textWidth) / 2. The baseline sits ascent *
		// numberDistanceFactor below the bars: an ascent of 8 with factor 1.0 puts it 8 below.
		g2d.setFont(g2d.getFont().deriveFont(fs));
		// x + (w - Schriftbreite) / 2
		// y + h + Schriftauszeichnung * numberDistanceFactor
		g2d.drawString(
				bcAsItShouldAppear,
				(float) (x + (w - g2d.getStringBounds(bcAsItShouldAppear).getWidth()) / 2.0),
				(float) (y + h + g2d.getFontAscent() * numberDistanceFactor));
	}


	/**
	 * Check whether the string consists only of numbers? (0-9)
	 * @param str String to check.
	 * @return T/F
	 */
	protected static final boolean isInteger(String str) {

		// Accepts only ASCII '0'..'9'. An empty string returns true, so callers check for
		// emptiness themselves.
		for (int i = 0; i < str.length(); i++) {
			int j = str.charAt(i);
			if (j < 0x30 || j > 0x39) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a string by repeating a string a given number of times.
	 * @param stringToRepeat The string you want to repeat.
	 * @param howManyTimes Number of times to repeat the string.
	 * @return Repeated string.
	 */
	protected static final String repeatString(String stringToRepeat, int howManyTimes) {
		// A count of 0 gives "". A negative count makes the capacity negative, and StringBuffer
		// throws NegativeArraySizeException.
		StringBuffer s = new StringBuffer(stringToRepeat.length() * howManyTimes);
		for (int i = 0; i < howManyTimes; i++) {
			s.append(stringToRepeat);
		}
		return s.toString();
	}

	// Um Umränderungen an bleibenden Abmessungen festzumachen und innerhalb des Barcodes keinerlei Verzerrungen vorzunehmen
	/**
	 * Returns Insets2D for barcodes of the given dimension properly.
	 * @param width Width of barcode
	 * @param height Height of barcode
	 * @return Insets2D of barcode as 2D
	 */
	public Insets2D getInsetsFromBarcode(double width, double height) {
		Insets2D i = new Insets2D();
		// Linear codes get a margin of MYCELLSPACING (12 %) of the barcode size on every side.
		// Width 100 gives left = right = 12, a total of 124. QR and Data Matrix get no margin.
		if ((getBarcodeType() != Barcode.CODETYPE_QRCODE) & (getBarcodeType() != Barcode.CODETYPE_DMATRIX)) {
			i.left = width * Barcode.MYCELLSPACING;
			i.right = i.left;
			i.top = height * Barcode.MYCELLSPACING;
			i.bottom = i.top;
		} else {
			// relevant wird nun die Fläche flächiger QR- oder DataMatrix-Codes
			i.left = 0;
			i.right = 0;
			i.top = 0;
			i.bottom = 0;
		}
		return i;
	}
	// wird der umgekehrte Fall benötigt, Barcode gesetzt und Breite wird wissen wollt
	public Insets2D getInsetsFromArea(double width, double height) {
		Insets2D i = new Insets2D();
		if ((getBarcodeType() != Barcode.CODETYPE_QRCODE) & (getBarcodeType() != Barcode.CODETYPE_DMATRIX)) {
			// The inverse of getInsetsFromBarcode: here width is the whole area. The barcode is
			// width / 1.24 and each side gets half of the rest. Width 124 gives a barcode of 100
			// and left = right = 12.
			i.left = (width - (width / (1 + (2 * Barcode.MYCELLSPACING)))) / 2;
			i.right = i.left;
			i.top = (height - (height / (1 + (2 * Barcode.MYCELLSPACING)))) / 2;
			i.bottom = i.top;
		} else {
			// relevant wird nun die Fläche flächiger QR- oder DataMatrix-Codes
			i.left = 0;
			i.right = 0;
			i.top = 0;
			i.bottom = 0;
		}
		
		return i;
	}
}
