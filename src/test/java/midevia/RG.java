package midevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the report generator as its user does: main, menus, mouse on the page, its dialogs. */
final class RG {

	private RG() {
	}

	/** An ini for the runs (servers on 127.0.0.1) with the options given as "name=value"; the options start from their defaults. */
	static File ini(File dir, String... guiOptions) throws Exception {
		zenderen.Gui.setOptions(new zenderen.PduiOptions());
		File f = new File(dir, "rg.ini");
		List<String> lines = new ArrayList<>(Arrays.asList("[Servers]", "\"Test\",\"127.0.0.1 4715\"", "[Databases]", "demo", "[Gui]",
				"updaterURL=\"\"", "testerURL=\"\""));
		lines.addAll(Arrays.asList(guiOptions));
		Files.write(f.toPath(), lines);
		return f;
	}

	/** Writes a layout: an A4 design page of report 1 holding the areas. */
	static File layout(File f, String... areas) throws Exception {
		List<String> l = new ArrayList<>(Arrays.asList("RGDF0100UTF-8", "<areadocument>", "<pageorientation>", "1", "<pagewidth>", "595.0",
				"<pageheight>", "842.0", "<pageimageablewidth>", "595.0", "<pageimageableheight>", "842.0", "<areapage>", "<D>", "595.0", "<E>",
				"842.0"));
		l.addAll(Arrays.asList(areas));
		l.addAll(Arrays.asList("<end>", "<end>"));
		Files.write(f.toPath(), l);
		return f;
	}

	/** A text area (cm) that shows the data of the address, or the text. */
	static String text(double x, double y, double w, double h, String address, String text) {
		return area("areatext", x, y, w, h, address) + "<text>\n" + text + "\n<end>";
	}

	/** A barcode area (cm) of the type (index into PduiRGBarcode.BARCODE_NAME). */
	static String barcode(double x, double y, double w, double h, String address, int type, String code) {
		return area("areabarcode", x, y, w, h, address) + "<barcodetype>\n" + type + "\n<barcodenumber>\n" + code
				+ "\n<barcodedimension>\n" + w * 72 / 2.54 + "x" + h * 72 / 2.54 + "\n<end>";
	}

	private static String area(String kind, double x, double y, double w, double h, String address) {
		double k = 72 / 2.54;
		return "<" + kind + ">\n<B>\n" + x * k + "\n<C>\n" + y * k + "\n<D>\n" + w * k + "\n<E>\n" + h * k + "\n<F>\n" + address + "\n";
	}

	/** Writes merge data: the lines alternate address and content, each ends with ; . */
	static File rgm(File f, String... addressesAndContents) throws Exception {
		List<String> l = new ArrayList<>(Arrays.asList("***RGM-ENCODING***=UTF-8", "Dokument"));
		for (String s : addressesAndContents)
			l.add(s + ";");
		Files.write(f.toPath(), l, java.nio.charset.StandardCharsets.UTF_8);
		return f;
	}

	/** Runs main in its own JVM (its batch paths end with System.exit) and returns the exit code. */
	static int run(File dir, String... args) throws Exception {
		String cp = System.getProperty("java.class.path");
		if (RG.class.getClassLoader() instanceof java.net.URLClassLoader)
			for (java.net.URL u : ((java.net.URLClassLoader) RG.class.getClassLoader()).getURLs())
				cp += File.pathSeparator + new File(u.toURI());
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dupdates.baseUrl=" + System.getProperty("updates.baseUrl"), "-cp", cp, "midevia.PduiRGBuilder"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
		if (!p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS))
			p.destroyForcibly();
		return p.waitFor();
	}

	/** Starts main with the arguments and returns the builder of the window it opened. */
	static PduiRGBuilder main(String... args) throws Exception {
		return opened(() -> PduiRGBuilder.main(args));
	}

	/** Runs the caller and returns the builder of the report generator window it opened. */
	static PduiRGBuilder opened(Runnable caller) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		caller.run();
		for (int i = 0; i < 200; i++) {
			for (Frame f : Frame.getFrames())
				if (!before.contains(f))
					for (WindowListener l : f.getWindowListeners())
						if (l instanceof PduiRGBuilder)
							return idle((PduiRGBuilder) l);
			Thread.sleep(50);
		}
		throw new AssertionError("no report generator window");
	}

	/** Waits until the builder's job queue and the event queue are empty. */
	static PduiRGBuilder idle(PduiRGBuilder b) throws Exception {
		for (int i = 0; i < 600; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Repgen Queue Runner"))) {
				SwingUtilities.invokeAndWait(() -> { }); // what the last job handed to the event thread
				return b;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("report generator still busy");
	}

	/** Clicks the menu item with the given path later on the event thread (it may open a modal dialog). */
	static void menu(PduiRGBuilder b, String... path) {
		JMenuItem item = find(b.getFrame().getJMenuBar(), path, 0);
		if (item == null || !item.isEnabled())
			throw new AssertionError("no menu item " + Arrays.toString(path));
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	private static JMenuItem find(MenuElement parent, String[] path, int i) {
		for (MenuElement e : parent.getSubElements()) {
			Component c = e.getComponent();
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(path[i]))
				return i == path.length - 1 ? (JMenuItem) c : find(e, path, i + 1);
			if (!(c instanceof JMenuItem)) {
				JMenuItem m = find(e, path, i);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	/** Drags the current tool on the page from (x1,y1) to (x2,y2), in cm. */
	static void drag(PduiRGBuilder b, double x1, double y1, double x2, double y2) throws Exception {
		Component c = b.getDrawingArea();
		mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, b);
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, b);
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, b);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, b);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, b);
	}

	/** Clicks on the page at (x,y) in cm, with the right button it opens the edit popup. */
	static void click(PduiRGBuilder b, double x, double y, boolean right) throws Exception {
		Component c = b.getDrawingArea();
		int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		mouse(c, MouseEvent.MOUSE_MOVED, x, y, b, MouseEvent.NOBUTTON);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, b, button);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, b, button);
	}

	/** Right-clicks on the page at (x,y) and chooses the item of the edit popup. */
	static void popup(PduiRGBuilder b, double x, double y, String item) throws Exception {
		click(b, x, y, true);
		SwingUtilities.invokeLater(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			find(path[0], new String[] { item }, 0).doClick(0);
		});
	}

	private static void mouse(Component c, int id, double x, double y, PduiRGBuilder b) throws Exception {
		mouse(c, id, x, y, b, MouseEvent.BUTTON1);
	}

	private static void mouse(Component c, int id, double x, double y, PduiRGBuilder b, int button) throws Exception {
		double scale = Toolkit.getDefaultToolkit().getScreenResolution() * b.getZoomPercentage() / 2.54;
		int px = (int) (x * scale + 0.5) + 10, py = (int) (y * scale + 0.5) + 10;
		int mods = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK
				: button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : 0;
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, px, py, 1,
				button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_RELEASED, button)));
		idle(b);
	}

	/** Waits for a showing dialog that the test matches, acts on it and waits until it is gone. */
	static JDialog dialog(Predicate<JDialog> which, Consumer<JDialog> action) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w)) {
					JDialog d = (JDialog) w;
					SwingUtilities.invokeAndWait(() -> action.accept(d));
					for (int j = 0; j < 100 && d.isShowing(); j++)
						Thread.sleep(50);
					return d;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog, showing: " + Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(w -> w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : w.toString()).toList());
	}

	/** Answers the next file chooser with the file. */
	static void chooseFile(File f) throws Exception {
		dialog(d -> first(d, JFileChooser.class) != null, d -> {
			JFileChooser fc = first(d, JFileChooser.class);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	/** Dialog whose title contains the text. */
	static Predicate<JDialog> titled(String text) {
		return d -> d.getTitle() != null && d.getTitle().contains(text);
	}

	/** Clicks the button with the text. */
	static void press(Container c, String text) {
		all(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get().doClick(0);
	}

	/** Sets the text field that follows the label with the text. */
	static void field(Container c, String label, String value) {
		List<Component> all = all(c, Component.class);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof JLabel && label.equals(((JLabel) all.get(i)).getText()))
				for (int j = i + 1; j < all.size(); j++)
					if (all.get(j) instanceof JTextComponent) {
						((JTextComponent) all.get(j)).setText(value);
						return;
					}
		throw new AssertionError("no field " + label);
	}

	static <T> T first(Container c, Class<T> type) {
		List<T> l = all(c, type);
		return l.isEmpty() ? null : l.get(0);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				result.add(type.cast(x));
			if (x instanceof Container)
				result.addAll(all((Container) x, type));
		}
		return result;
	}
}
