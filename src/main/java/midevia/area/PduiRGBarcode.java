package midevia.area;

import com.google.zxing.WriterException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import midevia.PduiImageModify;
import midevia.PduiRGButtonPanel;
import midevia.PduiRGFunctions;
import midevia.PduiRGRectangleProperties;
import midevia.XYLayout;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;

import fenrino.Barcode;
import fenrino.BarcodeFactory;

/**
 * Stellt einen Barcode dar.
 */
public class PduiRGBarcode extends PduiRGArea {
	
	/**
	 * Passed to every built barcode as its number distance factor.
	 */
	private static final double NUMBER_DISTANCE_FACTOR = 0.85;	// Abstandsfaktor der Nummer vom Code

	/**
	 * Verhaeltnis Breite zu Hoehe
	 */
	private final double WIDTH2HEIGHT_RELATION = 6.0;

	/**
	 * Names of the supported barcode types.
	 */
	public static final String[] BARCODE_NAME = { "EAN-13", "EAN-8", "UPC-A", "2 of 5 Interleaved", "Code 39",
			"Code 128", "GS1-128", "QR-Code", "Data-Matrix" };

	/**
	 * Scaling options for B & W Bar-code's.
	 */
	public static String[] DIMENSION_STANDARD = { "Frei skalierbar", "SC0", "SC1", "SC2", "SC3", "SC4", "SC5", "SC6",
			"SC7", "SC8", "SC9" };

	/**
	 * Each entry lists ten "width x height" pairs, one for each of SC0 to SC9. Index 0 of
	 * DIMENSION_STANDARD is the free size.
	 */
	public static final String[] SIZESTANDARD = {
			"30.58 x 21.53, 33.93 x 23.90, 37.29 x 26.26, 41.02 x 28.88,"
					+ "45.12 x 31.78, 50.71 x 35.17, 56.68 x 39.91, 62.27 x 43.85,"
					+ "67.87 x 47.79, 73.46 x 51.73",
			"21.92 x 17.74, 24.32 x 19.69, 26.73 x 21.64, 29.40 x 23.80,"
					+ "32.34 x 26.19, 36.35 x 29.43, 40.63 x 32.89, 44.64 x 36.14,"
					+ "48.65 x 39.38, 52.66 x 42.63",
			"30.58 x 21.53, 33.93 x 23.90, 37.29 x 26.26, 41.02 x 28.88,"
					+ "45.12 x 31.78, 50.71 x 35.17, 56.68 x 39.91, 62.27 x 43.85,"
					+ "67.87 x 47.79, 73.46 x 51.73" };

	/**
	 * QRCode ECLevel
	 */
	public static final String[] QRCODE_ECLEVEL = { "Sehr Hoch 30%", "Hoch 25%", "Mittel 15%", "Niedrig 7%" };

	/**
	 * QRCode file type
	 */
	public static final String[] QRCODE_FILETYPE = { "PNG", "JPG" };

	/**
	 * QRCode Resolution
	 */
	public static final String[] QRCODE_RESOLUTION = { "4096x4096", "2048x2048", "1024x1024", "Custom" };

	/**
	 * Maximum QRCode Custom Resolution
	 */
	public static final int QRCODE_MAX_RESOLUTION = 16384;

	/**
	 * Barode-Nummer
	 */
	private String myCode;

	/**
	 * gibt an, ob die bei zu kuerzem Code die fehlenden Stellen davor mit Nullen
	 * aufgefuellt werden sollen
	 */
	private boolean myCompleteIfNeeded;

	/**
	 * Barcode-Type
	 */
	private int myCodeType;

	/**
	 * Drehwinkel des Barcode's
	 */
	private Rotation myRotation;

	/**
	 * Standard Size for Barcode's
	 */
	private int myBarcodeDimension;

	/**
	 * Nummer unter dem Barcode anzeigen
	 */
	private boolean myIsNumberVisible;

	/**
	 * Schriftgroesse in Points
	 */
	private float myFontSize;

	/**
	 * QRCode ECLevel
	 */
	private int myQR_ECLevel;

	/**
	 * QRCode Resolution
	 */
	private int myQR_Resolution;

	/**
	 * QRCode custom resolution
	 */
	private int myQR_CustomRes;

	/**
	 * QRCode file type
	 */
	private int myQR_FileType;

	/**
	 * QRCode File-Path, where QRCode is saved on the disk
	 */
	private String myQR_FilePath;

	private double myX;
	private double myY;
	private double myWidth;
	private double myHeight;
	private Barcode myBarcode;

	/**
	 * Konstruktor
	 * 
	 * @param ID      Identifikationsnummer
	 * @param x       X-Koordinate im Layout
	 * @param y       Y-Koordinate im Layout
	 * @param aParent Das umgebene Element
	 */
	public PduiRGBarcode(int ID, double x, double y, PduiRGArea aParent) {
		super(ID, x, y, aParent);
		myRotation = Rotation.ROTATION_0;
		myQR_FilePath = Gui.getOptions().barcodeQR_Filepath;
		myQR_ECLevel = 0;
		// Indexes into the QR option arrays: ECLevel 0 is "Sehr Hoch 30%", resolution 1 is
		// "2048x2048" and file type 0 is PNG.
		myQR_Resolution = 1;
		myQR_CustomRes = 256;
		myQR_FileType = 0;

		// set Rectangle parameter
		super.setBorderWidth(1.0);
		super.setIsFilled(false);
		super.setBorderColor(Color.black);
		super.setFillColor(Color.white);

		// set Barcode parameter
		myCodeType = 0; // EAN-13
		// Thirteen digits, matching the EAN-13 default type.
		myCode = "0000000000000";
		myCompleteIfNeeded = true;
		myRotation = Rotation.ROTATION_0;
		myBarcodeDimension = 0; // frei skalierbar
		myIsNumberVisible = true;
	}

	/**
	 * Konstruktor
	 * 
	 * @param x      X-Koordinate im Layout
	 * @param y      Y-Koordinate im Layout
	 * @param width  Breite
	 * @param height Hoehe
	 * @param code   Barode-Nummer
	 */
	public PduiRGBarcode(double x, double y, double width, double height, String code) {
		// Creates a standalone area with ID 0 and no parent.
		this(0, x, y, (PduiRGArea) null);
		setWidth(width);
		setHeight(height);
		myCode = new String(code);
	}

	/**
	 * Gibt den Inhalt des Platzhalters formatiert aus.
	 * 
	 * @param out Ausgabestream
	 * @see PduiRGArea#write
	 */
	@Override
	public void write(PrintWriter out) {
		// A standard size is written only as its index, and width and height are recomputed on
		// read. A free size is written as the two numbers.
		String dimensionValue = "";
		if (myBarcodeDimension > 0)
			dimensionValue = "STND" + Integer.toString(myBarcodeDimension);
		else
			dimensionValue = Double.toString(myWidth) + "x" + Double.toString(myHeight);

		try {
			out.println("<areabarcode>");
			super.writeData(out);
			writeValue(out, "barcodenumber", myCode);
			writeValue(out, "docomplete", myCompleteIfNeeded);
			writeValue(out, "rotation", myRotation);
			writeValue(out, "barcodetype", myCodeType);
			writeValue(out, "barcodedimension", dimensionValue);
			writeValue(out, "isnumbervisible", myIsNumberVisible);
			writeValue(out, "fontsize", myFontSize);
			writeValue(out, "qreclevel", myQR_ECLevel);
			writeValue(out, "qrresolution", myQR_Resolution);
			writeValue(out, "qrcustomres", myQR_CustomRes);
			super.writeChildren(out);
			// Exceptions are only printed, so output may stop before this closing tag.
			out.println("<end>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Liest den Inhalt ein
	 * 
	 * @param address Speicherbereich
	 * @param value   Wert
	 * @see PduiRGArea#readMyValue
	 */
	@Override
	public void readMyValue(String address, String value) {
		if (address.equals("<barcodenumber>"))
			myCode = new String(value);
		else if (address.equals("<docomplete>"))
			myCompleteIfNeeded = Boolean.valueOf(value);
		else if (address.equals("<rotation>")) {
			try {
				// Accepts the rotation either as an ordinal ("2") or as an enum name
				// ("ROTATION_180").
				myRotation = Rotation.values()[Integer.parseInt(value)];
			} catch (NumberFormatException ex) {
				myRotation = Rotation.valueOf(value); // value stored as enum name
			}
		} else if (address.equals("<barcodetype>")) {
			Integer i = Integer.valueOf(value);
			myCodeType = i.intValue();
		} else if (address.equals("<barcodedimension>")) {
			// A stored standard dimension looks like "STND3". A value shorter than four characters
			// throws here.
			if (value.substring(0, 4).equals("STND")) {
				// getDimension needs the built barcode. This relies on barcodenumber, docomplete
				// and barcodetype being read first, which is the order write emits them in.
				createBarcode();
				myBarcodeDimension = Integer.parseInt(value.substring(4));
				// getDimension's result is divided by 10 before cmToPoint, so a returned 30.58
				// becomes 3.058.
				myWidth = PduiRGFunctions
						.cmToPoint(PduiRGBarcodeProperties.getDimension(myBarcode, myBarcodeDimension, 1)
								/ 10.0);
				myHeight = PduiRGFunctions
						.cmToPoint(PduiRGBarcodeProperties.getDimension(myBarcode, myBarcodeDimension, 2)
								/ 10.0);
			} else {
				// Free-size value such as "120.0x80.0". A missing second number throws
				// NoSuchElementException.
				StringTokenizer st = new StringTokenizer(value, "x");
				myWidth = Double.parseDouble(st.nextToken());
				myHeight = Double.parseDouble(st.nextToken());
			}
		} else if (address.equals("<isnumbervisible>"))
			myIsNumberVisible = Boolean.valueOf(value);
		else if (address.equals("<fontsize>"))
			myFontSize = Float.parseFloat(value);
		else if (address.equals("<qreclevel>")) {
			myQR_ECLevel = Integer.parseInt(value);
			// Drops any barcode built while reading the dimension with default QR settings, so the
			// next draw rebuilds it with the loaded values.
			myBarcode = null;
		} else if (address.equals("<qrresolution>")) {
			myQR_Resolution = Integer.parseInt(value);
			myBarcode = null;
		} else if (address.equals("<qrcustomres>")) {
			myQR_CustomRes = Integer.parseInt(value);
			myBarcode = null;
		}
	}

	/**
	 * Loescht den Inhalt des Platzhalter-Feldes.
	 */
	@Override
	public void clearData() {
		super.clearData();
		myCode = "";
		myBarcode = null;
	}

	/**
	 * Uebernimmt den Inhalt als Barcode-Nummer, falls die Adresse zu diesem Feld
	 * gehoert.
	 * 
	 * @param address Speicherbereich
	 * @param content Inhalt
	 * @see PduiRGArea#setData
	 */
	@Override
	public void setData(String address, String content) {
		if (super.isMyAddress(address)) {
			myCode = content;
			// New content discards the cached barcode. super.setData is still called for every
			// address.
			myBarcode = null;
		}
		super.setData(address, content);
	}

	/**
	 * Berechnet die benoetigte Hoehe.
	 * 
	 * @param g Graphics des Painters
	 * @return Benoetigte Hoehe
	 * @see PduiRGArea#neededHeight
	 */
	public double neededHeight(Graphics2D g) {
		// The area never grows, so the needed height is always the border height.
		return getBorderRect().getHeight();
	}

	/**
	 * Builds the barcode only when myBarcode is null, so every setter that changes content or QR
	 * settings clears it to force a rebuild. The Barcode QR fields are class-wide, so they are set
	 * from this area right before getInstance; otherwise another area's values would apply. If
	 * getInstance throws, myBarcode stays null and draw shows nothing.
	 */
	private void createBarcode() {
		if (myBarcode == null) {
			try {
				if (myCodeType == Barcode.CODETYPE_QRCODE || myCodeType == Barcode.CODETYPE_DMATRIX) {
					Barcode.myQR_ECLevel = myQR_ECLevel;
					Barcode.myQR_Resolution = myQR_Resolution;
					Barcode.myQR_CustomRes = myQR_CustomRes;
				}
				myBarcode = BarcodeFactory.getInstance(myCode, myCodeType, myCompleteIfNeeded);
				myBarcode.setNumberDistanceFactor(NUMBER_DISTANCE_FACTOR);

				// QR-Code (7) or Data-Matrix (8)
				if (myBarcode.getBarcodeType() == Barcode.CODETYPE_QRCODE
						|| myBarcode.getBarcodeType() == Barcode.CODETYPE_DMATRIX) {
					if (Gui.getOptions().smallerPdf) {
						PduiImageModify pim = new PduiImageModify("", 1.0);
						pim.setInImg(myBarcode.getBcQR_BufferedImage());
						// Runs from createBarcode before this draw's layout, so the image is sized
						// with the width and height from the previous draw or read. Casting to int
						// truncates, so 80.9 becomes 80.
						pim.setImgHeight((int) myHeight);
						pim.setImgWidth((int) myWidth);
						pim.setOutImg(pim.resizeImage(Gui.getOptions().pdfBarcodeScale));
						myBarcode.myBufferedImage = (BufferedImage) pim.getOutImg();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Zeichnet das Feld auf dem Bildschirm.
	 * 
	 * @param g           Graphics zum Schreiben
	 * @param isPrinting  indiziert, ob es sich um eine Seite handelt, die zum
	 *                    NAchbereitungsprogramm geschickt wird.
	 * @param isVisible   indiziert, ob das Werkzeug aktiv ist, mit dem gearbeitet
	 *                    wird
	 * @see PduiRGArea#draw
	 */
	@Override
	public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible) {
		// In bounds-only mode only the outline is drawn, and no barcode is built.
		if (super.isShowBoundsOnly()) {
			super.draw(g, isPrinting);
			return;
		}
		createBarcode();

		if (myBarcode == null)
			// keine sinnvolle Ausgabe moeglich
			return;

		Font font = g.getFontMapper().getFontByName("Arial", Font.PLAIN);
		if (font == null) {
			font = new Font("Arial", Font.PLAIN, 1);
			System.err.println("Could not get a usable Font from PduiRGFontMapper. Using 'Arial' instead.");
		}

		myBarcode.setFont(font);

		// Drehwinkel im Bogenmass
		double alpha = myRotation.ordinal() * Math.PI / 2;

		double rotationPointX;
		double rotationPointY;

		if (myBarcodeDimension != 0) {
			// set to needed barcode size and position

			final Barcode.Insets2D insets = myBarcode.getInsetsFromBarcode(myWidth, myHeight);

			// At 90 and 270 degrees the barcode lies on its side, so the area's width takes the
			// barcode height.
			if (myRotation != Rotation.ROTATION_0 && myRotation != Rotation.ROTATION_180) {
				super.setWidth(myHeight + insets.top + insets.bottom);
				super.setHeight(myWidth + insets.left + insets.right);

			} else {
				super.setWidth(myWidth + insets.left + insets.right);
				super.setHeight(myHeight + insets.top + insets.bottom);
			}
			myX = super.getBorderRect().getX() + insets.left;
			// Example: a 100 x 40 border is pivoted at (50, 50), the centre of a 100 x 100 square.
			// Turning it by 180 or 270 degrees needs a shift of 60.
			if (myRotation == Rotation.ROTATION_180 || myRotation == Rotation.ROTATION_270) {

				// Die Positionierung bei 180 Grad und bei 270 Grad kann nur dann
				// korrekt berechnet werden, wenn man die Verkippung bei einem
				// "quadratischen" Containern beruecksichtigt!
				myY = getBorderRect().getY()
						+ insets.top
						+ Math.abs(getBorderRect().getWidth() - getBorderRect().getHeight());
			} else {
				myY = getBorderRect().getY() + insets.top;
			}

			// The pivot is the centre of a square whose side is the larger border dimension.
			final double max = Math.max(getBorderRect().getWidth(), getBorderRect().getHeight());

			rotationPointX = getBorderRect().getX() + max / 2;
			rotationPointY = getBorderRect().getY() + max / 2;
		} else {
			// position barcode centered

			final Barcode.Insets2D insets = myBarcode.getInsetsFromArea(getBorderRect().getWidth(), getBorderRect()
					.getHeight());

			// In free-scale mode the drawn size overwrites myWidth and myHeight, and write later
			// stores these values.
			myWidth = getBorderRect().getWidth() - insets.left - insets.right;
			myHeight = getBorderRect().getHeight() - insets.top - insets.bottom;

			// The barcode is drawn in unrotated coordinates, so at 90 and 270 degrees its width
			// must fit the area's height.
			if (myRotation == Rotation.ROTATION_90 || myRotation == Rotation.ROTATION_270) {
				double tmp = myHeight;
				myHeight = myWidth;
				myWidth = tmp;
			}

			myX = getBorderRect().getX() + (getBorderRect().getWidth() - myWidth) / 2.0;
			myY = getBorderRect().getY() + (getBorderRect().getHeight() - myHeight) / 2.0;

			rotationPointX = getBorderRect().getX() + getBorderRect().getWidth() / 2.0;
			rotationPointY = getBorderRect().getY() + getBorderRect().getHeight() / 2.0;
		}

		if (myBarcode.isValid()) {
			myBarcode.setStaticFontSize(myFontSize);

			// This rotation is undone after drawing under the same condition, so the frame drawn
			// by super.draw is not rotated.
			if (myRotation != Rotation.ROTATION_0)
				g.rotate(-alpha, rotationPointX, rotationPointY);

			g.setColor(Color.black);

			// hide number, if barcode is wider than the maximum width/height relation
			boolean isNumberVisible = myIsNumberVisible;
			// Example: 200 x 30 gives a ratio of about 6.67, which is above 6.0, so the number is
			// hidden.
			if (isNumberVisible && (myWidth / myHeight) > WIDTH2HEIGHT_RELATION)
				isNumberVisible = false;
			myBarcode.setBarcodeNumberVisible(isNumberVisible);

			// QR-Code (7) and Data-Matrix (8) are drawn as image
			if (myBarcode.getBarcodeType() != Barcode.CODETYPE_QRCODE &&
					myBarcode.getBarcodeType() != Barcode.CODETYPE_DMATRIX) {
				myBarcode.draw(g, myX, myY, myWidth, myHeight);
			} else {
				myBarcode.drawQRCode(g, myBarcode.getBcQR_BufferedImage(), myX, myY, (int) myWidth, (int) myHeight);
			}

			if (myRotation != Rotation.ROTATION_0)
				g.rotate(alpha, rotationPointX, rotationPointY);
		} else
			// give info message, if Barcode number is invalid
			if (!myCode.equalsIgnoreCase("")) {
				String wrongbarcode = "Invalid value!";
				g.setFont(font.deriveFont(Font.PLAIN, 8));
				if ((super.getBorderRect().getWidth() > (g.getStringBounds(wrongbarcode).getWidth() + 10))
						&& (super.getBorderRect().getHeight() > (g.getFontHeight() + 2))) {
					g.setColor(Color.red);
					g.drawString(wrongbarcode, (float) super.getBorderRect().getX() + 5,
							(float) super.getBorderRect().getY() + 10);
				}
			}

		super.draw(g, isPrinting, isVisible);
	}

	/**
	 * Any angle other than 90, 180 or 270, for example 45 or -90, becomes no rotation.
	 */
	public void setRotationAngle(int angle) {
		switch (angle) {
		case 90:
			myRotation = Rotation.ROTATION_90;
			break;
		case 180:
			myRotation = Rotation.ROTATION_180;
			break;
		case 270:
			myRotation = Rotation.ROTATION_270;
			break;
		default:
			myRotation = Rotation.ROTATION_0;
		}
	}

	/**
	 * Bearbeitet die Eigenschaften des Barcodes.
	 * 
	 * @param g                Graphics, auf dem gescribbelt werden kann
	 * @param enableSizeFields gibt an, ob die Groessenfelder veraenderbar sein
	 *                         sollen
	 * @see PduiRGArea#editProperties
	 */
	@Override
	public void editProperties(Graphics2D g, boolean enableSizeFields) throws IllegalArgumentException,
			WriterException, IOException {
		JDialog d = new JDialog((Frame) null, "Barcode Eigenschaften");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(430, 345));

		PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(), getXDistance(), getYDistance(),
				myIsTranslateable);

		ap.showID(super.getID());
		ap.setEnabledSizeFields(enableSizeFields);

		PduiRGRectangleProperties rp = createRectangleProperties();

		PduiRGBarcodeProperties ip = new PduiRGBarcodeProperties(myCode, myCompleteIfNeeded, myCodeType,
				myIsNumberVisible, myBarcodeDimension, myWidth, myHeight, myRotation, myFontSize, myQR_ECLevel,
				myQR_Resolution, myQR_FileType, myQR_FilePath, myQR_CustomRes);

		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);

		JTabbedPane tabp = new JTabbedPane();
		tabp.addTab("Container", ap.getPanel());
		tabp.setSelectedIndex(0); // Container as default panel
		rp.deactivateLineWidthFields();
		tabp.addTab("Rahmen", rp.getPanel());
		tabp.addTab("Barcode", ip.getPanel());
		tabp.setBounds(10, 10, 404, 265);
		contentPane.add(tabp);
		contentPane.add("20,275", bp.getPanel());

		d.setBounds(0, 0, 430, 345);
		d.setResizable(false);
		d.setLocationRelativeTo(getBuilder().getFrame());
		// Because the dialog is modal, setVisible blocks until it closes, so the OK state is read
		// afterwards.
		d.setModal(true);
		d.setVisible(true);

		// On cancel no field changes and the cached barcode is kept.
		if (bp.isButtonOK()) {
			super.setShape(ap.getShape());
			super.setAddress(ap.getAddress());

			// set Rectangle parameter:
			setValuesFromRectangleProperties(rp);

			super.setXDistance(ap.getXDistance());
			super.setYDistance(ap.getYDistance());
			myIsTranslateable = ap.getIsTranslateable();

			// set image parameter:
			myCode = ip.getBarcodeNumber();
			myCompleteIfNeeded = ip.getAcceptShorterNumbers();
			myCodeType = ip.getBarcodeType();
			myRotation = ip.getRotation();
			myWidth = ip.getWidth();
			myHeight = ip.getHeight();
			myFontSize = ip.getFontSize();
			myIsNumberVisible = ip.getNumberVisibility();

			myBarcodeDimension = ip.getBarcodeDimension();

			// QR-Code additionals...
			myQR_ECLevel = ip.getQRCodeECLevel();
			myQR_Resolution = ip.getQRCodeResolution();
			myQR_CustomRes = ip.getQRCodeCustomRes();
			myQR_FileType = ip.getQRCodeFileType();

			// no standard dimension for "2 of 5 Interleaved" and "Code 39"
			if ((myCodeType == 3) || (myCodeType == 4))
				myBarcodeDimension = 0;

			// Data-Matrix additionals...
			if (myCodeType == 8) {
				// Custom Resolution...
				Barcode.myQR_CustomRes = ip.getQRCodeCustomRes();
				// check if custom defined resolution is in valid range
				if ((ip.getQRCodeCustomRes() >= 32)
						&& (ip.getQRCodeCustomRes() <= 4096)) {
					// set the new 'last selected' custom defined resolution
					ip.setLastDefinedCustomRes(myQR_CustomRes);
				}
				// End Of Custom Resolution...
			}

			// QR-Code additionals...
			if (myCodeType == 7) {

				// GUI invoked...
				Barcode.myQR_ECLevel = ip.getQRCodeECLevel();
				// createBarcode overwrites ECLevel, Resolution and CustomRes from this area's
				// fields on the next rebuild. It does not touch file type, path, name or
				// create-image option, which keep the values set here.
				ip.setLastSelectedECLevel(myQR_ECLevel);
				Barcode.myQR_FileType = ip.getQRCodeFileType();
				ip.setLastSelectedFileType(myQR_FileType);
				Barcode.myQR_Resolution = ip.getQRCodeResolution();
				ip.setLastSelectedResolution(myQR_Resolution);

				// Custom Resolution...
				if (Barcode.myQR_Resolution == 3) {
					// The custom resolution is applied even outside 32 to 4096. That range only
					// decides whether it is remembered as the last defined value.
					Barcode.myQR_CustomRes = ip.getQRCodeCustomRes();

					// check if custom defined resolution is in valid range
					if ((ip.getQRCodeCustomRes() >= 32)
							&& (ip.getQRCodeCustomRes() <= 4096)) {
						// set the new 'last selected' custom defined resolution
						ip.setLastDefinedCustomRes(myQR_CustomRes);
					}
				}
				// End Of Custom Resolution...

				Barcode.myQR_FilePath = ip.getQRCodeSaveToPath();
				Barcode.myQR_FileName = ip.getQRCodeSaveFileAs();
				Barcode.myQR_CreateImage = ip.getQRCodeCreateImageOption();
			}
			// end of QR-Code and Data-Matrix additionals

			myBarcode = null;
		}

	}
}
