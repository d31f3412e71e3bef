/*
 * Static helpers for a Swing client, grouped by concern: placing windows on one or more screens,
 * loading resources and files, sending console output to a timestamped log, writing
 * length-prefixed command streams, text, hex and CSV conversions, bzip2 and XML handling, hashing,
 * image resizing and charset guessing. Window placement shares state: findMaximumWindowBounds
 * caches its last argument and result, and the static initializer starts a low-priority thread
 * that loads screen configurations, which findMaximumWindowBounds joins before reading the
 * screens. The id counter and the temp-file counter are shared too, and their accessors are
 * synchronized so concurrent callers get distinct values.
 */
package garvinia;

import elroDor.ElroDor;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.ProgressViewer;

public class GarviNia {

	/**
	 * Loaded when the class initializes; a missing bundle makes class initialization fail with a
	 * MissingResourceException.
	 */
	public static final ResourceBundle ERROR_MESSAGES = ResourceBundle.getBundle("ErrorMessages");

	/**
	 * Used with matches(), so the whole string must be one address: a local part, an '@', then at
	 * least one dot-separated domain label before the last label.
	 */
	private static final Pattern MAIL_PATTERN = Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");
	/**
	 * Two or more characters drawn only from digits, '/', space, '+' and '-'; "+49 30/123-45"
	 * matches, any letter makes it fail.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("[0-9/ +-]{2,}");
	private static final Pattern URL_PATTERN = Pattern.compile("\\w+://\\w\\S*");
	/**
	 * Cache of findMaximumWindowBounds: the last result and a copy of the rectangle it was
	 * computed for, compared by equals on the next call.
	 */
	private static Rectangle theMaximumWindowBounds = null;
	private static Rectangle theMaximumWindowBoundsArgument = null;
	
	public static Rectangle getMaximumWindowBounds() {
		// The first successful lookup is cached; the 1024x768 fallback is returned without being
		// cached, so a later call tries the environment again.
		if (theGraphicsMaximumWindowBounds == null) {
			try {
				theGraphicsMaximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			} catch (IllegalArgumentException ex) {
				return new Rectangle(1024, 768);
			}
		}
		
		return theGraphicsMaximumWindowBounds;
	}

	private static long myIdCounter = 0;

	/**
	 * Synchronized so the read and increment happen together and no two callers get the same id;
	 * numbering starts at 0 in each JVM.
	 */
	public static synchronized long createId() {
		return myIdCounter++;
	}

	public static URL getSystemResource(String name) {
		// Tries the system class loader first and only then the thread's context class loader.
		URL result = ClassLoader.getSystemResource(name);

		if (result == null) {
			try {
				result = Thread.currentThread().getContextClassLoader().getResource(name);
			} catch (NullPointerException ex) {
				return null;
			}
		}

		return result;
	}

	public static InputStream getSystemResourceAsStream(String name) {
		// A missing resource gives a null URL, and the resulting NullPointerException is caught
		// here as well, so any failure yields null.
		try {
			return getSystemResource(name).openStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Wenn das Fenster mit {@link windowBounds} das Bildschirmfenster nicht
	 * mehr paesst, wird es solange verkleinert, bis es paesst.
	 * 
	 * @param windowBounds
	 *            aktuelle Fenstergroesse
	 */
	public static Rectangle validateWindowBounds(Rectangle maxBounds, Rectangle windowBounds) {
		// Works on a copy, so the caller's rectangle is left unchanged. Size is clamped first,
		// then position: e.g. max (0,0,1920,1040) and window (1800,100,400,300) keep size 400x300,
		// then x+width = 2200 exceeds 1920 and the window is moved left by 280 to x = 1520.
		windowBounds = new Rectangle(windowBounds);
		windowBounds.height = Math.min(maxBounds.height, windowBounds.height);
		windowBounds.width = Math.min(maxBounds.width, windowBounds.width);

		// Pushing the origin inside before the right/bottom checks means a window already shrunk
		// to the screen size ends up exactly on the screen edges.
		if (windowBounds.x < maxBounds.x) {
			windowBounds.x = maxBounds.x;
		}
		if (windowBounds.y < maxBounds.y) {
			windowBounds.y = maxBounds.y;
		}
		if (windowBounds.x + windowBounds.width > maxBounds.x + maxBounds.width) {
			windowBounds.translate((maxBounds.x + maxBounds.width) - windowBounds.x - windowBounds.width, 0);
		}
		if (windowBounds.y + windowBounds.height > maxBounds.y + maxBounds.height) {
			windowBounds.translate(0, (maxBounds.y + maxBounds.height) - windowBounds.y - windowBounds.height);
		}
		return windowBounds;
	}

	public static Rectangle validateWindowBounds(Rectangle windowBounds) {
		try {

			// Takes the position and height of the best-matching screen but replaces its width
			// with the default toolkit's screen width before clamping.
			Rectangle maxBounds = findMaximumWindowBounds(windowBounds);
			Toolkit tk = Toolkit.getDefaultToolkit();
			int maxScreenWidth = (int) tk.getScreenSize().getWidth();
			maxBounds.width = maxScreenWidth;
			return validateWindowBounds(maxBounds, windowBounds);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			return windowBounds;
		}
	}

	/**
	 * Findet Bildschirm, in den das uebergebene Fenster am besten hineinpasst.
	 */
	public static Rectangle findMaximumWindowBounds(Rectangle windowBounds) {
		// Returns the cached result only when called again with an equal rectangle; any other
		// argument recomputes and replaces the cache.
		if (theMaximumWindowBounds != null && windowBounds.equals(theMaximumWindowBoundsArgument)) {
			return theMaximumWindowBounds;
		}
		// A zero-area rectangle is treated as a point: the first screen containing its location
		// wins, and that result is returned without filling the cache.
		boolean isPoint = (getRectangleArea(windowBounds) == 0);
		Rectangle maxBounds = new Rectangle();
		Rectangle boundsWithGreatestIntersection = new Rectangle();
		int intersectionArea = 0;

		try {
			// Waits for the preload thread from the static initializer, raising its priority so
			// the wait is short; failures while joining are only printed.
			if (myWindowBoundsThread != null && myWindowBoundsThread.isAlive()) {
				myWindowBoundsThread.setPriority(Thread.MAX_PRIORITY);
				myWindowBoundsThread.join();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			GraphicsConfiguration configuration = device.getDefaultConfiguration();
			Rectangle bounds = configuration.getBounds();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);

			// When the reported inset is at least the screen origin, the origin is subtracted from
			// it before the screen rectangle is shifted and shrunk by the insets.
			if (insets.left >= bounds.x) {
				insets.left -= bounds.x;
			}
			if (insets.top >= bounds.y) {
				insets.top -= bounds.y;
			}

			bounds.translate(insets.left, insets.top);
			bounds.setSize(bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);

			if (isPoint) {
				if (bounds.contains(windowBounds.getLocation()) == true) {
					return bounds;
				}
			} else {
				// For a real rectangle the screen sharing the largest area with it is kept;
				// getRectangleArea turns the negative sizes of a non-overlap into 0.
				int newIntersectionArea = getRectangleArea(bounds.intersection(windowBounds));

				if (newIntersectionArea > intersectionArea) {
					boundsWithGreatestIntersection = bounds;
					intersectionArea = newIntersectionArea;
				}
			}
			// Tracks the largest screen as a fallback for windows that touch no screen at all.
			if (getRectangleArea(bounds) > getRectangleArea(maxBounds)) {
				maxBounds = bounds;
			}
		}
		if (intersectionArea > 0) {
			GarviNia.theMaximumWindowBounds = boundsWithGreatestIntersection;
		} else {
			GarviNia.theMaximumWindowBounds = maxBounds;
		}
		GarviNia.theMaximumWindowBoundsArgument = new Rectangle(windowBounds);
		return theMaximumWindowBounds;
	}

	public static Rectangle findMaximumWindowBounds(Component component) {
		// getScreenBounds needs the component to be showing on screen.
		Rectangle componentBounds = getScreenBounds(component);

		return findMaximumWindowBounds(componentBounds);
	}

	/**
	 * Expects "x,y,w,h" as written by rectangleToString, e.g. "10,20,300,200". Fewer than four
	 * values or any non-integer, including values with spaces, give null after printing the trace;
	 * values past the fourth are ignored.
	 */
	public static Rectangle parseRectangle(String aString) {
		if (aString == null) {
			return null;
		}
		try {
			String[] values = aString.split(",");
			int x = Integer.parseInt(values[0]);
			int y = Integer.parseInt(values[1]);
			int w = Integer.parseInt(values[2]);
			int h = Integer.parseInt(values[3]);
			return new Rectangle(x, y, w, h);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public static String rectangleToString(Rectangle rect){
		if (rect == null) {
			return null;
		}
		try {
			return rect.x+","+rect.y+","+rect.width+","+rect.height;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public static boolean isJAIAvailable(){
		// Probes for one class of the imaging codec library; its presence on the classpath is the
		// only thing checked.
		try {
			Class.forName("com.sun.media.jai.codec.ImageEncoder");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}


	private static int getRectangleArea(Rectangle rect) {
		// Rectangle.intersection of non-overlapping rectangles has a negative width or height,
		// which counts as area 0 here.
		if (rect.height < 0 || rect.width < 0) {
			return 0;
		}
		return rect.height * rect.width;
	}

	/**
	 * Vergleicht die laufende Java-Version lexikographisch mit {@code version}.
	 */
	public static boolean isJavaNewer(String version) {
		String javaVersion = System.getProperty("java.version");

		// With string comparison, "1.8.0_20" is newer than "1.6".
		return (javaVersion.compareTo(version) > 0);
	}

	public static boolean isJavaAtLeast(String version) {
		String javaVersion = System.getProperty("java.version");

		// Same comparison as isJavaNewer but also true when the version string equals the argument
		// exactly.
		return (javaVersion.compareTo(version) >= 0);
	}

	/**
	 * Deklariert, ob {@link c} sichtbar ist. Anders als c.isVisible wird auch
	 * getestet, ob Benutzer das als visible deklarierte Fenster wirklich sehen
	 * koennte (z.B. bei minimierten Fenstern unter Win).
	 */
	public static boolean isVisible(Component c) {
		boolean result;

		try {
			// getLocationOnScreen throws IllegalComponentStateException when the component is not
			// showing, which is reported as not visible.
			result = c.isVisible() && (c.getLocationOnScreen() != null);
		} catch (IllegalComponentStateException ex) {
			result = false;
		}

		return result;
	}

	public static boolean isValidMailAddress(String address) {
		return MAIL_PATTERN.matcher(address).matches();
	}

	public static boolean isValidPhoneNumber(String number) {
		return PHONE_PATTERN.matcher(number).matches();
	}

	public static boolean isValidURL(String url) {
		return URL_PATTERN.matcher(url).matches();
	}

	public static boolean isValidHyperlink(String text) {
		// Null and empty text are rejected before the patterns run, so the pattern methods never
		// see null from here.
		return text != null && text.length() != 0 && (isValidURL(text) || isValidMailAddress(text));
	}

	public static void openHyperlink(String text) {
		// Does nothing unless the runtime compares newer than "1.6" and the desktop API is
		// supported.
		if (!isJavaNewer("1.6") || !java.awt.Desktop.isDesktopSupported()) {
			return;
		}
		try {
			// URLs are checked first; text that is only a mail address is opened with a "mailto:"
			// prefix, and anything else is ignored.
			if (GarviNia.isValidURL(text)) {
				java.awt.Desktop.getDesktop().browse(new URI(text));
			} else if (GarviNia.isValidMailAddress(text)) {
				java.awt.Desktop.getDesktop().mail(new URI("mailto:" + text));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early and is swallowed, so the caller cannot tell
			// whether the full time passed.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static void byteArray2File(byte[] data, File file) throws IOException {
		File tempFile = new File(file.getAbsolutePath() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tempFile, false);

		fos.write(data);
		fos.close();
		if (file.exists()) {
			if (!file.delete()) {
				System.err.println("GarviNia#byteArray2File: Konnte bereits bestehende Datei (" + file + ") nicht l\u00f6schen.");
			}
		}
		if (!tempFile.renameTo(file)) {
			System.err.println("GarviNia#byteArray2File: Umbenennen fehlgeschlagen " + tempFile + " -> " + file);
		}
	}

	public static byte[] file2ByteArray(File file) throws IOException {

		// A missing file gives null rather than an exception.
		if (file.exists() == false) {
			return null;
		}

		FileInputStream fis = new FileInputStream(file);
		// The file length only sizes the initial buffer; reading continues until end of stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
		byte buffer[] = new byte[4096];
		int read = fis.read(buffer);

		while (read >= 0) {
			bos.write(buffer, 0, read);
			read = fis.read(buffer);
		}

		fis.close();
		return bos.toByteArray();
	}

	public static void waitForObject(Object o) {
		boolean interrupted = false;

		// Blocks until another thread calls notify or notifyAll on o; interrupts are swallowed and
		// the wait starts again, so the call returns only after a notification.
		do {
			interrupted = false;
			try {
				synchronized (o) {
					o.wait();
				}
			} catch (InterruptedException ex) {
				interrupted = true;
			}
		} while (interrupted);
	}

	public static JTextComponent getFocusedComponent() {
		// TextAction.getFocusedComponent is protected, so an anonymous subclass exposes it; inside
		// that class the unqualified call binds to the inherited method, not to this static one.
		return (new TextAction("") {

			public void actionPerformed(ActionEvent e) {
			}

			public JTextComponent getIt() {
				JTextComponent tc = getFocusedComponent();
				return tc;
			}
		}).getIt();
	}

	public static String clipped(String s) {
		s.trim();
		int i;

		// Scans back over trailing spaces only; tabs and other whitespace stay. All spaces, or an
		// empty string, gives "".
		for (i = s.length() - 1; i >= 0 && s.charAt(i) == ' '; i--) {
		}
		if (i < 0) {
			return "";
		} else if (i < s.length()) {
			return s.substring(0, i + 1);
		} else {
			return s;
		}
	}

	public static String now() {
		GregorianCalendar cal = new GregorianCalendar();

		// Month is shifted by one because Calendar months start at 0; only the minute is padded to
		// two digits, year, month, day and hour are not.
		return "" + cal.get(GregorianCalendar.YEAR) + "/" + (cal.get(GregorianCalendar.MONTH) + 1) + "/" + cal.get(GregorianCalendar.DAY_OF_MONTH) + " "
				+ cal.get(GregorianCalendar.HOUR_OF_DAY) + ":" + (cal.get(GregorianCalendar.MINUTE) < 10 ? "0" : "") + cal.get(GregorianCalendar.MINUTE);
	}

	public static void setLogfile(String filename) {
		// If either stream is already a MulticastPrintStream, redirection is left alone.
		if (System.err.getClass().getName().contains("MulticastPrintStream")) {
			return;
		}
		if (System.out.getClass().getName().contains("MulticastPrintStream")) {
			return;
		}

		File logfile = new File(filename);

		System.out.println("Logging to: " + logfile.getAbsolutePath());
		// The size limit is in KiB: with maxLogSize 512, a log larger than 524288 bytes is moved
		// to "<name>.old", replacing any earlier one.
		if (logfile.length() > Gui.getOptions().maxLogSize * 1024d) {
			File oldLogfile = new File(filename + ".old");

			oldLogfile.delete();
			if (logfile.renameTo(oldLogfile)) {
				System.out.println("Renamed old logfile to: " + oldLogfile.getAbsolutePath());
			} else {
				System.err.println("Could not rename logfile from \"" + logfile.getAbsolutePath() + "\" to \"" + oldLogfile.getAbsolutePath() + "\"");
			}
		}

		PrintStream out = null;

		try {
			// Opened in append mode; both System.out and System.err then share this one
			// timestamped stream.
			out = new TimestampPrintStream(new FileOutputStream(filename, true));
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return;
		}
		System.setErr(out);
		System.setOut(out);
	}

	public static void initializeConsoleOutput() {

		PrintStream stdErr = System.err;
		PrintStream stdOut = System.out;

		// Same guard as setLogfile; otherwise each current stream is wrapped in a timestamping
		// stream around the existing one.
		if (stdErr.getClass().getName().contains("MulticastPrintStream")) {
			return;
		}
		if (stdOut.getClass().getName().contains("MulticastPrintStream")) {
			return;
		}
		System.setErr(new TimestampPrintStream(stdErr));
		System.setOut(new TimestampPrintStream(stdOut));
	}

	public static String getExtension(File f) {
		String ext = "";
		String s = f.getName();
		// "archive.tar.GZ" gives "gz"; a leading dot (".profile") or trailing dot ("name.") gives
		// "".
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Methods for supporting command streams
	// //////////////////////////////////////////////////////////////////////////

	public static void writeString(OutputStream out, String s, Charset charset) {
		// Writes the byte length of the encoded text, a space, then the bytes with no terminator:
		// in UTF-8 "Grüße" becomes "7 Grüße" because two of its characters take two bytes each.
		// Null is sent as "0 ", and carriage returns are removed first.
		if (s == null) {
			s = "";
		}
		s = s.replaceAll("\r", "");
		
		byte [] data;
		if (isJavaNewer("1.6")) {
			data = s.getBytes(charset);
		} else{
			// On the name-based path an unsupported charset leaves data empty, so "0 " is written.
			data = new byte[0];
			try {
				data = s.getBytes(charset.name());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The length prefix is encoded with the platform default charset, not the given one.
			out.write((data.length + " ").getBytes());
			out.write(data);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void writeInt(OutputStream out, int n) {
		// Integers travel as a decimal text line, unlike strings, which carry a length prefix.
		println(out, "" + n);
	}

	/**
	 * in die ausgabe wird 0 fuer false und 1 fuer wahr geschrieben.
	 */
	public static void writeBool(OutputStream out, boolean b) {
		if (b) {
			// The int literals are boxed and go to the Number overload of println.
			println(out, 1);
		} else {
			println(out, 0);
		}
	}

	public static void println(OutputStream out, String s) {
		try {
			// The platform line separator is used, so the stream format differs between operating
			// systems.
			out.write((s + System.getProperty("line.separator")).getBytes());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void println(OutputStream out, Number i) {
		try {
			out.write((i + System.getProperty("line.separator")).getBytes());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static String list2csv(ArrayList<String> list) {
		// Elements are joined with commas without quoting, so elements that contain commas cannot
		// be told apart by csv2list.
		String result = "";

		for (int i = 0; i < list.size(); i++) {
			if (i != 0) {
				result += "," + list.get(i);
			} else {
				result += list.get(i);
			}
		}
		return result;
	}

	public static <T> ArrayList<T> removeDuplicatesFrom(ArrayList<T> list) {
		// Keeps the first occurrence of each element in the original order; equality is by equals,
		// and each contains check scans the result list.
		ArrayList<T> duplicateFreeList = new ArrayList<T>();
		for (T element : list) {
			if (!duplicateFreeList.contains(element)) {
				duplicateFreeList.add(element);
			}
		}
		return duplicateFreeList;
	}

	public static ArrayList<String> csv2list(String csv) {
		ArrayList<String> result = new ArrayList<String>();
		JGStringTokenizer stream = new JGStringTokenizer(csv);

		// Adds the comma to the tokenizer's whitespace set so commas separate tokens like
		// whitespace does.
		stream.setWhitespaces(stream.getWhitespaces() + ",");
		while (stream.hasMoreTokens()) {
			result.add(stream.nextToken());
		}
		return result;
	}

	public static String[] list2StringArr(ArrayList<String> l) {
		String[] result = new String[l.size()];

		for (int i = 0; i < l.size(); i++) {
			result[i] = l.get(i);
		}
		return result;
	}

	/**
	 * Negative Eingaben liefern einen leeren String.
	 */
	public static String int2hex(int n) {
		if (n == 0) {
			return "0";
		}

		String result = "";

		// Builds digits from the lowest nibble up: 255 gives 'f', then 15 gives 'f', result "ff".
		while (n > 0) {
			result = nibble2hex(n % 16) + result;
			n /= 16;
		}
		return result;
	}

	public static int hex2int(String s) throws NumberFormatException {
		int result = 0;
		int power = 1;

		try {
			// Reads from the last character, multiplying the place value by 16 each step: "1f" is
			// 15*1 + 1*16 = 31. Only lowercase digits are accepted and "" gives 0.
			for (int i = s.length() - 1; i >= 0; i--) {
				result += hex2nibble(s.charAt(i)) * power;
				power *= 16;
			}
		} catch (NumberFormatException ex) {
			// Rethrows with the whole input in quotes so the message shows which string failed.
			throw new NumberFormatException('\"' + s + '\"');
		}
		return result;
	}

	private static char nibble2hex(int n) {
		// Expects 0 to 15; values 10 to 15 become 'a' to 'f'.
		if (n < 10) {
			return (char) ('0' + n);
		} else {
			return (char) ('a' + (n - 10));
		}
	}

	private static int hex2nibble(char c) throws NumberFormatException {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		// Uppercase 'A' to 'F' land here as well.
		throw new NumberFormatException();
	}

	public static File findFileInPath(String filename, ArrayList<String> path) throws FileNotFoundException {
		// The name is tried as given first, then each path entry is prepended by plain
		// concatenation, so entries need a trailing separator, e.g. "conf/" + "a.xml".
		File result = new File(filename);

		if (result.exists()) {
			return result;
		}
		for (int i = 0; i < path.size(); i++) {
			result = new File(path.get(i) + filename);
			if (result.exists()) {
				return result;
			}
		}
		throw new FileNotFoundException(filename);
	}

	/**
	 * Liefert Thread-Dumps aller Threads
	 */
	public static String getThreadDumps() {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);
		Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();

		// Takes one snapshot of all live threads and then asks each thread for a fresh trace.
		for (Thread thread : stackTraces.keySet()) {
			out.println(GarviNia.getThreadDump(thread));
			out.println();
		}
		out.close();
		return sw.toString();
	}

	/**
	 * Liefert Thread-Dump eines Threads
	 */
	public static String getThreadDump(Thread thread) {
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		out.println(thread);
		StackTraceElement[] stackTrace = thread.getStackTrace();
		// The first two frames of each trace are left out of the dump.
		for (int i = 2; i < stackTrace.length; i++) {
			out.println("\tat " + stackTrace[i]);
		}
		out.close();
		return sw.toString();
	}

	public static String trimRight(String s) {
		int end;

		// Same scan as clipped: only spaces are removed, and a string of spaces gives "".
		for (end = s.length() - 1; end >= 0 && s.charAt(end) == ' '; end--) {
		}
		return s.substring(0, end + 1);
	}

	public static void handleException(Throwable ex) {
		ex.printStackTrace();
	}

	/**
	 * Sucht den Index des n. vorkommens des suchwerts {@link pattern} in
	 * {@link container} (z.B. ArrayList). Die Zaehlung beginnt bei 0.
	 * 
	 * @return den Index oder {@code -1}, wenn das Pattern nicht haeufiger in der
	 *         Liste vorhanden ist, wie durch {@link n} angegeben.
	 */
	public static int find(ArrayList<?> container, Object pattern, int n) {
		// Counts matches until the count passes n, so the loop leaves fieldIndex on the n-th match
		// (from 0). For [a, b, a], pattern a and n = 1, the match at index 2 raises the count to 2
		// and 2 is returned.
		int found = 0;
		int fieldIndex;

		for (fieldIndex = 0; fieldIndex < container.size() && found <= n; fieldIndex++) {
			if (container.get(fieldIndex).equals(pattern)) {
				found++;
			}
			if (found > n) {
				break;
			}
		}

		// If the loop ran to the end, fewer than n+1 matches exist and -1 is returned.
		if (fieldIndex >= container.size()) {
			return -1;
		}
		return fieldIndex;
	}

	public static void drainEventQueue() {
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Dispatches every pending event on the calling thread until the queue is empty; events
		// that are not ActiveEvents and whose source is neither a Component nor a MenuComponent
		// are taken off and dropped.
		while (q.peekEvent() != null) {
			try {
				AWTEvent e = q.getNextEvent();
				if (e instanceof ActiveEvent) {
					((ActiveEvent) e).dispatch();
				} else if (e.getSource() instanceof Component) {
					((Component) e.getSource()).dispatchEvent(e);
				} else if (e.getSource() instanceof MenuComponent) {
					((MenuComponent) e.getSource()).dispatchEvent(e);
				}
			} catch (InterruptedException e) {
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}

		}
	}

	public static FocusManager setFocusManager(FocusManager focusManager) {

		JGSwingCmd cmd = new JGSwingCmd() {

			public void run() {
				// Null installs a new DefaultFocusManager with a LayoutFocusTraversalPolicy; the
				// replaced manager is stored in jgresult and returned through go().
				FocusManager newFocusManager = focusManager;
				FocusManager oldFocusManager = FocusManager.getCurrentManager();

				if (newFocusManager == null) {
					newFocusManager = new DefaultFocusManager();
					newFocusManager.setDefaultFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
				}
				FocusManager.setCurrentManager(newFocusManager);
				jgresult = oldFocusManager;
			}
		};

		return (FocusManager) cmd.go();
	}

	public static boolean isControlKeyDown(KeyEvent e) {
		return (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
	}

	public static boolean isShiftKeyDown(KeyEvent e) {
		return (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
	}

	static Rectangle theGraphicsMaximumWindowBounds = null;
	static private Thread myWindowBoundsThread = null;

	static {
		// Nothing is started in a headless environment, so findMaximumWindowBounds finds no thread
		// to wait for there.
		if (!GraphicsEnvironment.isHeadless()) {
			GraphicsEnvironment.getLocalGraphicsEnvironment();

			// Lade die Bildschirmkonfigurationen in einem separaten Thread mit
			// niedriger Prioritaet vor.
			myWindowBoundsThread = new Thread("Initialize findMaximumWindowBounds") {

				// Only calls getConfigurations on each screen device so that this work is done
				// before findMaximumWindowBounds needs it; the daemon flag keeps the thread from
				// blocking JVM exit.
				@Override
				public void run() {
					long time = System.currentTimeMillis();
					for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
						device.getConfigurations();
					}
					System.out.println("Initialized findMaximumWindowBounds: " + (System.currentTimeMillis() - time) + "ms");
				}
			};
			myWindowBoundsThread.setPriority(Thread.MIN_PRIORITY);
			myWindowBoundsThread.setDaemon(true);
			myWindowBoundsThread.start();
		}
		theGraphicsMaximumWindowBounds = null;
	}
	

	/**
	 * Soundfunktion
	 */
	public static void playWavFile(String filename) {

		try {
			// Requests a Clip line, loads the whole file into it and starts it; start returns
			// immediately while playback continues, and any failure is only printed.
			Line.Info linfo = new Line.Info(Clip.class);
			Line line = javax.sound.sampled.AudioSystem.getLine(linfo);
			javax.sound.sampled.Clip clip = (javax.sound.sampled.Clip) line;

			File file = new File(filename);
			AudioInputStream ais = AudioSystem.getAudioInputStream(file);

			clip.open(ais);
			clip.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String generateImageCacheFilename(String filename) {
		String baseDir = Gui.getOptions().imageCacheDir;

		// Colons are removed and each run of slashes or backslashes becomes one platform
		// separator; the separator is escaped because a backslash is special in replaceAll
		// replacements. The cache directory is prepended by plain concatenation.
		return baseDir + filename.replaceAll(":", "").replaceAll("[/\\\\]+", "\\" + File.separator);
	}
	
	public static void installTrayIcon(Image icon, String toolTip) {
		
		// SystemTray and TrayIcon are looked up by reflection, so they are only touched at runtime
		// after the version check passes.
		if (!GarviNia.isJavaNewer("1.6")) {
			return;
		}

		try {
			Method isSupported = Class.forName("java.awt.SystemTray").getMethod("isSupported");
			if ((Boolean) isSupported.invoke(null)) {
				Object trayIcon = Class.forName("java.awt.TrayIcon").getConstructor(Image.class, String.class).newInstance(icon, toolTip);

				trayIcon.getClass().getMethod("setImageAutoSize", boolean.class).invoke(trayIcon, true);
				Object systemTray = Class.forName("java.awt.SystemTray").getMethod("getSystemTray").invoke(null);
				systemTray.getClass().getMethod("add", Class.forName("java.awt.TrayIcon")).invoke(systemTray, trayIcon);
			} else {
				System.err.println("Systemtray not available");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Bestimmt die Bildschirmkoordinaten (inkl. Eckpunkte) einer Komponente.
	 */
	public static Rectangle getScreenBounds(Component c) {
		// The size comes from the component and the location from the screen; getLocationOnScreen
		// throws if the component is not showing.
		Rectangle result = new Rectangle(c.getWidth(), c.getHeight());

		result.setLocation(c.getLocationOnScreen());
		return result;
	}
	
	public static boolean copyFile(String sourceFilename, String destinationFilename){
		final File sourceFile = new File(sourceFilename);
		// A destination ending in the separator is a directory, so the source name is appended:
		// "out/" with "a/b.txt" becomes "out/b.txt", written through "out/b.txt.copy".
		if (destinationFilename.endsWith(File.separator)) {
			destinationFilename += sourceFile.getName();
		}
		final File destinationFile = new File(destinationFilename); 
		final File tempDestinationFile = new File(destinationFilename+".copy"); 
		
		if (!sourceFile.isFile()) {
			System.out.println("Quelldatei nicht vorhanden:" + sourceFile.getAbsolutePath());
			return false;
		}
		
		// A destination without a directory part has no parent and is rejected.
		if (destinationFile.getParentFile() == null) {
			System.out.println("Zieldatei ohne Verzeichnis: " + destinationFilename);
			return false;
		}
		if (!destinationFile.getParentFile().exists() && !destinationFile.getParentFile().mkdirs()) {
			System.out.println("Zielverzeichnis konnte nicht angelegt werden: " + destinationFile.getParent());
			return false;
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(sourceFile);
			fos = new FileOutputStream(tempDestinationFile, false);
			copyStream(fis, fos);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On a failed copy the partial temp file is deleted and the target is left untouched.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {}
			tempDestinationFile.delete();
			return false;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {}
		}
		
		// The target is only replaced after the temp file is complete: delete first, then rename.
		if (destinationFile.exists() && !destinationFile.delete()) {
			System.out.println("Zieldatei existiert schon und kann nicht gel\u00f6scht werden: " + destinationFile.getAbsolutePath());
			tempDestinationFile.delete();
			return false;
		}
		
		if (!tempDestinationFile.renameTo(destinationFile)) {
			System.out.println("Datei konnte nicht umbenannt werden: " + tempDestinationFile.getAbsolutePath() + "->" + destinationFile.getAbsolutePath());
			return false;
		}
		return true;
	}
	
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[2000];
		int read;

		// Stops at end of stream or on a read of 0 bytes; neither stream is closed here.
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Packt eine Spalte in {@link table} so, das alle Eintraege noch gerade
	 * hineinpassen.
	 */
	public static void packTableColumn(JTable table, int columnIndex) {
		TableColumn tc = table.getColumnModel().getColumn(columnIndex);
		int width = 0;

		for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++) {
			TableCellRenderer renderer = table.getCellRenderer(rowIndex, columnIndex);
			// Each cell is rendered unselected and without focus, and the widest preferred width
			// is kept; header width is not taken into account.
			Component component = renderer.getTableCellRendererComponent(table, table.getValueAt(rowIndex, columnIndex), false, false, rowIndex, columnIndex);
			width = Math.max(width, component.getPreferredSize().width);
		}
		// Adds 10 pixels of padding and fixes the column by setting min and max to the same width;
		// an empty table gives 10.
		width += 10;
		tc.setMinWidth(width);
		tc.setMaxWidth(width);
	}

	/**
	 * Packt alle Spalten in {@link table} so, das alle Eintraege noch gerade
	 * hineinpassen.
	 */
	public static void packTableColumns(JTable table) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			packTableColumn(table, i);
		}
	}

	public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
		// Null defaults to the configured temp directory and the ".tmp" suffix.
		if (directory == null) {
			directory = new File(Gui.getOptions().tempdir);
		}
		if (suffix == null) {
			suffix = ".tmp";
		}
		File result;
		
		do {
			// createNewFile creates the file only if it did not exist, so the loop retries with
			// the next number until it gets a name no one holds.
			result = new File(directory, prefix + getUniqueNumber() + suffix);
		} while (!result.createNewFile());
		return result;
	}

	/**
	 * Starts at a random value below 99999 so separate runs start at different numbers.
	 */
	private static int tempFileCounter = new SecureRandom().nextInt(99999);

	public static synchronized String getUniqueNumber() {
		NumberFormat nf = new DecimalFormat("00000");
		String result = nf.format(tempFileCounter++);

		// Keeps the last five digits, so after 99999 the counter text "100000" becomes "00000" and
		// numbering wraps.
		return result.substring(result.length() - 5);
	}

	public static URL getURLFromFilename(String filename) {
		URL result = null;

		try {
			// Aufruf fuer ein komplettes URL. Z.B.: "http://host.example/test.jpg"
			if (filename.startsWith("http://") || filename.startsWith("https://")) {
				// Backslashes in a web URL are turned into forward slashes before the URL is
				// built.
				StringBuffer fn = new StringBuffer(filename);

				for (int i = 0; i < fn.length(); i++) {
					if (fn.charAt(i) == '\\') {
						fn.setCharAt(i, '/');
					}
				}
				filename = fn.toString();
				result = new URL(filename);
			} else {

				// A bare name without any separator is looked up under "icons/", either relative
				// to the applet code base or as a classpath resource.
				if (ElroDor.isRunningAsApplet()) {
					if (!filename.contains("/") && !filename.contains("\\")) {
						result = new URL(ElroDor.getMainApplet().getCodeBase() + "icons/" + filename);
					} else {
						result = new URL(ElroDor.getMainApplet().getCodeBase() + filename);
					}
				} else {
					if (!filename.contains("/") && !filename.contains("\\")) {
						result = getSystemResource("icons/" + filename);
					} else {
						result = getSystemResource(filename);
					}
				}
			}
		} catch (MalformedURLException ex) {
			// If enforce returns, null is returned.
			Assertion.enforce(false, "Malformed URL");
		}
		return result;
	}

	public static boolean isRDPSession() {
		// Reads the session name variable; an unset variable means false, otherwise any name
		// containing "RDP" in any case counts.
		String sessionName = System.getenv("SESSIONNAME");

		if (sessionName == null) {
			return false;
		}
		return sessionName.toUpperCase().contains("RDP");
	}

	public static String[] parseArguments(String arguments){
		System.out.println("Parsing Arguments for: \""+arguments+"\"");
		ArrayList<String> result = new ArrayList<String>();
		// A double-quoted run becomes one argument without its quotes, anything else splits on
		// whitespace: -f "my file.txt" x gives three arguments. Each argument is also printed.
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(arguments);
		
		while (m.find()) {
			if (m.group(1) != null) {
				result.add(m.group(1));
			} else {
				result.add(m.group(2));
			}
		}
		for (int i = 0; i < result.size(); i++) {
			System.out.println("Argument "+i+": "+result.get(i));
		}
		return result.toArray(new String[0]);
	}
	
	public static boolean extractBz2File(File source, File destination){
		
		try {
			// A source of at most three bytes cannot hold compressed data, so the destination is
			// replaced by an empty file and success is reported.
			if (source.length() <=3) {
				destination.delete();
				destination.createNewFile();
				return true;
			}
			
			InputStream is = new FileInputStream(source);
			// The first two bytes are the "BZ" signature, which Ant's CBZip2InputStream expects to
			// be consumed already; compressBz2File writes them for the same reason.
			is.read();
			is.read();
			is = new CBZip2InputStream(is);

			OutputStream os = new FileOutputStream(destination, false);
			ProgressViewer pv = new ProgressViewer(
					"Dekomprimiere ", source.getName(), (int) source.length());
			
			int bytesRead = 0;
			int read;
			byte[] buffer = new byte[2000];
			
			// The progress total is the compressed source length, while the counter adds
			// decompressed bytes.
			while ((read = is.read(buffer)) > 0) {		
				byte[] toSend = new byte[read];
				System.arraycopy(buffer, 0, toSend, 0, read);
				os.write(toSend, 0, read);
				bytesRead += read;
				pv.setProgress(bytesRead);
			}
			pv.dispose();
			is.close();
			os.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public static boolean compressBz2File(File source, File destination){
		try {
			
			InputStream is = new FileInputStream(source);
			OutputStream os = new FileOutputStream(destination, false);
	
			// Ant's CBZip2OutputStream does not write the "BZ" signature itself, so it is written
			// before wrapping.
			os.write("BZ".getBytes());
			
			os = new CBZip2OutputStream(os);
			
			
			ProgressViewer pv = new ProgressViewer("Komprimiere",
					source.getName(), (int) source.length());
			int bytesRead = 0;
			int read;
			byte[] buffer = new byte[2000];
			
			while ((read = is.read(buffer)) > 0) {		
				byte[] toSend = new byte[read];
				System.arraycopy(buffer, 0, toSend, 0, read);
				os.write(toSend, 0, read);
				bytesRead += read;
				pv.setProgress(bytesRead);

			}
			pv.dispose();
			is.close();
			// Closing the wrapper finishes the compressed stream and closes the file underneath
			// it.
			os.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static Document xmlString2Document(String xmlData) throws SAXException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// keine externen Entities oder DTDs nachladen
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// A parser that does not accept one of these features throws
			// ParserConfigurationException, which ends in a null return.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document result = builder.parse(new InputSource(new StringReader(xmlData)));
			return result;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String xmlDocument2String(Document aDocument) throws TransformerException {
		StringWriter out = new StringWriter();

		try {
			TransformerFactory tf = TransformerFactory.newInstance();

			// Indentation of 2 spaces is set on the factory; INDENT must also be "yes" for it to
			// take effect.
			tf.setAttribute("indent-number", 2);
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			Source source = new DOMSource(aDocument);
			Result result = new StreamResult(out);

			t.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}
		return out.toString();
	}
	
	public static String getMD5Hash(String aString){
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// Encodes with the platform default charset, and BigInteger.toString(16) reads the
			// digest as a signed number without zero padding, so the text form differs from the
			// file variant.
			byte[] bytes = aString.getBytes();
			m.update(bytes, 0, bytes.length);
			return new BigInteger(m.digest()).toString(16);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}	
	}
	
	public static String getMD5Hash(File f) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");

			// A missing file makes file2ByteArray return null, update then throws, and the catch
			// returns null after printing a message.
			m.update(file2ByteArray(f));
			// Signum 1 reads the digest as unsigned and "%032x" pads it, so the result is always
			// 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, m.digest()));
		} catch (Exception e) {
			System.out.println("Could not create md5hash for file \"" + f.getAbsolutePath() + "\"");
			return null;
		}

	}
	
	public static boolean isMac() {
		return System.getProperty("os.name").contains("OS X");
	}	
	public static boolean isWindows() {
		return System.getProperty("os.name").contains("Windows");
	}
	
	public static void fixMacMemoryLeak() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Runs only on the named Mac toolkit class and removes every listener registered for that
		// property.
		if (!toolkit.getClass().getName().equals("apple.awt.CToolkit")) {
			return;
		}
		System.out.println("Fixing Mac memory leak");
		PropertyChangeListener[] leak = toolkit.getPropertyChangeListeners("apple.awt.contentScaleFactor");
		for (int i = 0; i < leak.length; i++) {
			toolkit.removePropertyChangeListener("apple.awt.contentScaleFactor", leak[i]);
		}
	}
	
	public static boolean resizeImage(String sourceFilename, String destFilename, int maxWidth) throws FileNotFoundException, IOException {
		
		// BMP files are always re-encoded, even when narrow enough; other files are copied
		// unchanged when their width is at most maxWidth.
		boolean isBmp = sourceFilename.toLowerCase().endsWith(".bmp") ;
		
		if (!new File(sourceFilename).exists()) {
			return false;
		}
		
		final Image image;
		
		if (isBmp) {
			image = new BMP(sourceFilename).getImage();
		} else {
			image = new ImageIcon(sourceFilename).getImage();
		}

		final int imageWidth = image.getWidth(null);
		final int imageHeight = image.getHeight(null);

		if (imageWidth <= maxWidth && !isBmp) {
			// Bild muss nicht skaliert werden, einfach die Datei kopieren
			copyFile(sourceFilename, destFilename);
		} else {
			// Width is scaled to maxWidth and height keeps the ratio: 2000x1500 with maxWidth 800
			// gives factor 0.4 and 800x600. maxWidth of 0 or less keeps the original size.
			double scaleFactor = maxWidth > 0 ? ((double) maxWidth / imageWidth) : 1;
			BufferedImage scaledImage = new BufferedImage((int) (scaleFactor * imageWidth), (int) (scaleFactor * imageHeight),
					BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = (Graphics2D) scaledImage.getGraphics();

			g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
			g.drawImage(image, 0, 0, null);

			File destFile = new File(destFilename);
			FileOutputStream fos = new FileOutputStream(destFile, false);

			// Written as JPEG without alpha whatever the destination extension is.
			ImageIO.write(scaledImage, "jpg", fos);
			fos.close();
		}
		return true;
	}

	public static Charset guessCharset(File f) {
		final Charset utf8 = Charset.forName("UTF-8"), cp1252 = Charset.forName("CP1252");
		// Plain ASCII never changes the result, so files without any multibyte sequence are
		// reported as CP1252.
		Charset result = cp1252; // default charset
		int expectedFollowBytes = 0;
		FileInputStream is = null;

		try {
			is = new FileInputStream(f);
			for (int c = is.read(); c >= 0; c = is.read()) {
				// A byte 11xxxxxx starts a sequence: 11110xxx expects 3 continuation bytes,
				// 1110xxxx expects 2 and 110xxxxx expects 1. A new start while one is pending, or
				// 11111xxx, is invalid.
				if ((c & 0xc0) == 0xc0) {
					if (expectedFollowBytes > 0 || (c & 0xf8) == 0xf8) {
						// invalid UTF-8
						result = cp1252;
						break;
					}
					if ((c & 0xf0) == 0xf0) {
						expectedFollowBytes = 3;
					} else if ((c & 0xe0) == 0xe0) {
						expectedFollowBytes = 2;
					} else {
						expectedFollowBytes = 1;
					}
				} else if (expectedFollowBytes > 0) {
					// The first complete sequence decides for UTF-8: C3 then A4 expects one
					// follower, A4 is 10xxxxxx, the count reaches 0 and UTF-8 is returned. E4
					// followed by 0x78 fails the continuation check and gives CP1252.
					expectedFollowBytes--;
					if ((c & 0xc0) != 0x80) {
						// invalid UTF-8
						result = cp1252;
						break;
					}
					if (expectedFollowBytes == 0) {
						// valid UTF-8
						result = utf8;
						break;
					}
				}
			}
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		System.out.println("guessing charset " + result.name());
		return result;
	}

	/**
	 * Bestimmt ob das genutze Sprachpaket Englisch ist.
	 */
	public static boolean isEnglish() {
		// Compares the first two letters of the user language, lowercased, with "en".
		return System.getProperty("user.language").substring(0, 2).toLowerCase().equals("en");
	}

	/**
	 * Bestimt ob die jvm 32 oder 64bit hat. Die laufende JVM muss das
	 * sun-Paket verwenden
	 */
	public static String getJavaBitArchitecture() {
		// Returns null when the JVM does not set this property.
		return System.getProperty("sun.arch.data.model");
	}
	
	public static File wget(String url) {
		File file = null;
		String extension = ".dat";

		if (url.lastIndexOf('.') > url.lastIndexOf('/')) {
			extension = url.substring(url.lastIndexOf('.'));
		}
		try {
			InputStream data = (InputStream) new URL(url).getContent();
			// The temp file lives in the system temp directory, not the configured one; on an
			// IOException the partly written file is deleted and null is returned.
			file = File.createTempFile("wget", extension);

			FileOutputStream fileOutputStream = new FileOutputStream(file);

			copyStream(data, fileOutputStream);
			fileOutputStream.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
		}
		return null;
	}
	
	public static String convertMailAttachmentName(String fileName){
		HashMap<String,String> lettersToReplace = new HashMap<String,String>();
		// Replaces German umlauts and ß with ASCII pairs, e.g. "Übersicht März.pdf" becomes
		// "Uebersicht Maerz.pdf"; the map order does not matter because no replacement contains
		// another key.
		lettersToReplace.put("\u00e4","ae");
		lettersToReplace.put("\u00c4","Ae");
		lettersToReplace.put("\u00fc","ue");
		lettersToReplace.put("\u00dc","Ue");
		lettersToReplace.put("\u00f6","oe");
		lettersToReplace.put("\u00d6", "Oe");
		lettersToReplace.put("\u00df", "ss");
		
		for (String s : lettersToReplace.keySet()) {
			if (fileName.contains(s)) {
				fileName = fileName.replace(s, lettersToReplace.get(s));
			}
		}
		return fileName;
	}
	
	public static String convertMailAttachmentWhitespace(String fileName){
		HashMap<String,String> lettersToReplace = new HashMap<String,String>();
		// Only the space character is replaced by '_'; tabs and other whitespace remain.
		lettersToReplace.put(" ","_");
		
		for (String s : lettersToReplace.keySet()) {
			if (fileName.contains(s)) {
				fileName = fileName.replace(s, lettersToReplace.get(s));
			}
		}
		return fileName;
	}
	
	public static String checkAndAddFileExtension(String ext, String filename){
		int index = 0;
		// ext is given without the dot; a null argument gives "".
		if (ext == null || filename == null) {
			return "";
		}
		if (!filename.endsWith("." + ext)) {
			// An existing extension is replaced: ("pdf", "report.txt") gives "report.pdf" and
			// ("pdf", "report") gives "report.pdf". The last dot anywhere in the string is used,
			// including one in a directory name.
			index = filename.lastIndexOf(".");
			if (index == -1) {
				filename += "." + ext;
			} else {
				filename = filename.substring(0, index) + "." + ext;
			}
			return filename;
		}
		return filename;
	}

}
