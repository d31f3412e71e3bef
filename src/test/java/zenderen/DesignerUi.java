package zenderen;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.components.JGSwingCmd;

/**
 * Drives the form designer as a user does: menu items, palette buttons, mouse
 * clicks and drags and key strokes through java.awt.Robot, and the dialogs they
 * open (a modal dialog is opened on the event thread and handled from the test
 * thread).
 */
public class DesignerUi {
	public static final String CONFIG = "stubs/backend/zenderen.ini";
	static final long WAIT = 15000;

	public final PduiBuilder builder;
	public final JFrame frame;
	public final JMenuBar bar;
	private final Robot myRobot;
	/** The button and key releases that the robot made, and those that reached the components. */
	private int myReleasesSent;
	private final AtomicInteger myReleasesSeen = new AtomicInteger();
	{
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == KeyEvent.KEY_RELEASED)
				myReleasesSeen.incrementAndGet();
		}, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	/** Drives whatever windows are open. */
	public DesignerUi() throws Exception {
		builder = null;
		frame = null;
		bar = null;
		myRobot = new Robot();
		myRobot.setAutoDelay(20);
	}

	private DesignerUi(PduiBuilder b) throws Exception {
		builder = b;
		frame = builder.getFrame();
		bar = frame.getJMenuBar();
		myRobot = new Robot();
		myRobot.setAutoDelay(20);
		waitWindow(w -> w == frame);
	}

	/** Opens a designer window the way PduiBuilder.main does without a file. */
	public static DesignerUi startDesigner() throws Exception {
		Gui gui = new Gui(CONFIG);
		UIManager.put("CheckBox.icon", new PduiCheckBox.CheckBoxIcon(Gui.getOptions().highlightedFocus));
		PduiBuilder[] b = new PduiBuilder[1];
		new JGSwingCmd() {
			@Override
			public void run() {
				b[0] = new PduiBuilder(null, gui);
				b[0].showUnpacked();
			}
		}.go();
		return new DesignerUi(b[0]);
	}

	/** Closes all windows of this test. */
	public void dispose() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Waits until the robot's input has reached the components and the event thread
	 * waits for the next event. Not Robot.waitForIdle: here, beside the designer's
	 * updates every half second, its X round trip often waits out its ten seconds.
	 */
	public void idle() throws Exception {
		Toolkit.getDefaultToolkit().sync();
		long end = System.currentTimeMillis() + 2000;
		while (myReleasesSeen.get() < myReleasesSent && System.currentTimeMillis() < end)
			Thread.sleep(10);
		myReleasesSent = myReleasesSeen.get(); // in step again after a release that went to no component
		Thread edt = edt(() -> Thread.currentThread());
		end = System.currentTimeMillis() + WAIT;
		while (!waitsForEvents(edt) && System.currentTimeMillis() < end)
			Thread.sleep(10);
	}

	/** Whether the event thread waits for the next event, with none queued. */
	private static boolean waitsForEvents(Thread edt) {
		StackTraceElement[] stack = edt.getStackTrace();
		for (int i = 0; i < Math.min(stack.length, 8); i++)
			if (stack[i].getClassName().equals("java.awt.EventQueue") && stack[i].getMethodName().equals("getNextEvent"))
				return Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null;
		return false;
	}

	public Window waitWindow(Predicate<Window> p) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window w = edt(() -> {
				for (Window x : Window.getWindows())
					if (x.isShowing() && p.test(x))
						return x;
				return null;
			});
			if (w != null) {
				idle();
				return w;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("window not shown");
	}

	public JDialog waitDialog(String title) throws Exception {
		return (JDialog) waitWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
	}

	/** Waits for a dialog holding a component of the given type. */
	public JDialog waitDialog(Class<? extends Component> holding) throws Exception {
		return (JDialog) waitWindow(w -> w instanceof JDialog && !find((JDialog) w, holding).isEmpty());
	}

	public void waitGone(Window w) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (w.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		idle();
	}

	public static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component x : children) {
			if (type.isInstance(x))
				result.add(type.cast(x));
			if (x instanceof Container)
				result.addAll(find((Container) x, type));
		}
		return result;
	}

	/** The button with one of the given texts or tool tips. */
	public static AbstractButton button(Container c, String... texts) {
		for (String text : texts)
			for (AbstractButton b : find(c, AbstractButton.class))
				if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
					return b;
		throw new IllegalStateException("no button " + texts[0]);
	}

	/** The menu item reached through menu texts (each a prefix). */
	public JMenuItem menu(String... path) {
		Container c = bar;
		JMenuItem item = null;
		for (String p : path) {
			item = null;
			for (JMenuItem m : find(c, JMenuItem.class))
				if (m.getText().startsWith(p)) {
					item = m;
					break;
				}
			if (item == null)
				throw new IllegalStateException("no menu " + p);
			c = item;
		}
		return item;
	}

	/** Clicks the button on the event thread without waiting (it may open a modal dialog). */
	public void clickLater(AbstractButton b) throws Exception {
		waitEnabled(b);
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	public void click(AbstractButton b) throws Exception {
		waitEnabled(b);
		edt(() -> b.doClick(0));
		idle();
	}

	/** The designer enables its actions every half second. */
	private void waitEnabled(AbstractButton b) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!b.isEnabled() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	/** A mouse click at x,y of component c. */
	public void click(Component c, int x, int y) throws Exception {
		Point p = edt(() -> c.getLocationOnScreen());
		myRobot.mouseMove(p.x + x, p.y + y);
		myRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		myRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		myReleasesSent++;
		idle();
	}

	/** A mouse drag from x1,y1 to x2,y2 of component c. */
	public void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		Point p = edt(() -> c.getLocationOnScreen());
		int[] drags = new int[1];
		AWTEventListener l = e -> {
			if (e.getID() == MouseEvent.MOUSE_DRAGGED)
				drags[0]++;
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.MOUSE_MOTION_EVENT_MASK);
		myRobot.mouseMove(p.x + x1, p.y + y1);
		myRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		idle();
		// the first drag event fixes where a rubber band starts
		for (int i = 1; drags[0] == 0 && i < 5; i++) {
			myRobot.mouseMove(p.x + x1 + i * Integer.signum(x2 - x1), p.y + y1 + i * Integer.signum(y2 - y1));
			for (long end = System.currentTimeMillis() + 1000; drags[0] == 0 && System.currentTimeMillis() < end;)
				Thread.sleep(10);
			idle();
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(l);
		for (int i = 1; i <= 10; i++)
			myRobot.mouseMove(p.x + x1 + (x2 - x1) * i / 10, p.y + y1 + (y2 - y1) * i / 10);
		myRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		myReleasesSent++;
		idle();
	}

	/** Types text into the focused component (US keyboard). */
	public void type(String text) throws Exception {
		for (char ch : text.toCharArray()) {
			boolean shift = Character.isUpperCase(ch) || ch == '_';
			int code = ch == '_' ? KeyEvent.VK_MINUS : KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(ch));
			if (shift)
				myRobot.keyPress(KeyEvent.VK_SHIFT);
			myRobot.keyPress(code);
			myRobot.keyRelease(code);
			if (shift)
				myRobot.keyRelease(KeyEvent.VK_SHIFT);
			myReleasesSent += shift ? 2 : 1;
		}
		idle();
	}

	public void key(int... codes) throws Exception {
		for (int code : codes)
			myRobot.keyPress(code);
		for (int i = codes.length - 1; i >= 0; i--)
			myRobot.keyRelease(codes[i]);
		myReleasesSent += codes.length;
		idle();
	}

	/**
	 * Starts "java mainClass args" in dir with the class path, library path and
	 * properties of this run; its output goes to the file log.
	 */
	public static Process start(File dir, File log, String mainClass, String... args) throws Exception {
		String classPath = System.getProperty("java.class.path");
		if (DesignerUi.class.getClassLoader() instanceof java.net.URLClassLoader)
			for (java.net.URL u : ((java.net.URLClassLoader) DesignerUi.class.getClassLoader()).getURLs())
				classPath += File.pathSeparator + new File(u.toURI()).getAbsolutePath();
		List<String> command = new ArrayList<String>(java.util.Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Dupdates.baseUrl=" + System.getProperty("updates.baseUrl", "http://127.0.0.1:9/download"),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath()),
				"-cp", classPath, mainClass));
		command.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
	}

	/** Chooses file in the file chooser that is about to open. */
	public void chooseFile(File file) throws Exception {
		JDialog d = waitDialog(JFileChooser.class);
		JFileChooser fc = find(d, JFileChooser.class).get(0);
		edt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		waitGone(d);
	}

	/** Places a new control from the palette at x,y of the workspace. */
	public PduiControl place(String paletteItem, int x, int y) throws Exception {
		List<PduiControl> before = edt(() -> builder.getMainGroup().getMembers());
		click(button(frame.getContentPane(), paletteItem));
		click(builder.getMainGroup().getComponent(), x, y);
		for (PduiControl c : edt(() -> builder.getMainGroup().getMembers()))
			if (!before.contains(c))
				return c;
		throw new IllegalStateException("not placed: " + paletteItem);
	}

	/** Selects the controls inside a rubber band drawn on the workspace around them. */
	public void select(PduiControl... controls) throws Exception {
		Component ws = builder.getMainGroup().getComponent();
		Rectangle r = null;
		for (PduiControl c : controls) {
			Rectangle b = edt(() -> SwingUtilities.convertRectangle(c.getComponent().getParent(), c.getComponent().getBounds(), ws));
			r = r == null ? b : r.union(b);
		}
		int m = Math.min(10, Math.min(r.x, r.y) - 1);
		drag(ws, r.x - m, r.y - m, r.x + r.width + 6, r.y + r.height + 6);
		if (!java.util.Arrays.asList(controls).contains(builder.getMyActiveControl()))
			throw new IllegalStateException("not selected: " + controls[0] + " but " + builder.getMyActiveControl() + " band " + r);
	}

	/** The edit component beside a label in a control's property dialog. */
	public static Component field(Container c, String label) {
		for (JLabel l : find(c, JLabel.class))
			if (label.equals(l.getText())) {
				Point lp = l.getLocationOnScreen();
				int cy = lp.y + l.getHeight() / 2;
				for (Component k : find(c, Component.class)) {
					if (!k.isShowing() || k instanceof JLabel || k.getHeight() > 60 || !k.getClass().getSimpleName().startsWith("JG"))
						continue;
					Point kp = k.getLocationOnScreen();
					if (kp.x >= lp.x + l.getWidth() - 2 && kp.y <= cy && kp.y + k.getHeight() >= cy)
						return k;
				}
			}
		throw new IllegalStateException("no field " + label);
	}

	/**
	 * Selects a control and edits it with "Eigenschaften...": its name and, if not
	 * null, font and colours.
	 */
	public void editProperties(PduiControl c, String name, Font font, Color bg, Color fg) throws Exception {
		select(c);
		clickLater(menu("Bearbeiten", "Eigenschaften"));
		JDialog dlg = waitDialog(c.getDescription());
		Component nameField = edt(() -> field(dlg, "Name:"));
		click(nameField, 5, 5);
		type(name);
		if (font != null) {
			clickLater(button(dlg, "Change Font", "Schrift \u00e4ndern"));
			JDialog fd = waitDialog("Schriftart");
			edt(() -> {
				List<JList> lists = find(fd, JList.class);
				lists.get(0).setSelectedValue(font.getFamily(), true);
				lists.get(1).setSelectedIndex(font.getStyle());
				find(fd, JSpinner.class).get(0).setValue(font.getSize());
			});
			click(button(fd, "OK"));
			waitGone(fd);
		}
		String[][] colorButtons = { { "Change Background", "Hintergrund \u00e4ndern" }, { "Change Foreground", "Vordergrund \u00e4ndern" } };
		Color[] colors = { bg, fg };
		for (int i = 0; i < 2; i++) {
			if (colors[i] == null)
				continue;
			Color color = colors[i];
			clickLater(button(dlg, colorButtons[i]));
			JDialog cd = waitDialog(JColorChooser.class);
			edt(() -> find(cd, JColorChooser.class).get(0).setColor(color));
			click(button(cd, "OK"));
			waitGone(cd);
		}
		click(button(dlg, "Ok"));
		waitGone(dlg);
	}

	public PduiControl byName(String name) {
		return builder.findControlsByName(name).get(0);
	}

	/**
	 * Runs zenderen.misc.Setup (on zenderen.ini in the working folder) or
	 * zenderen.misc.ClientSetup as their main methods do, enters server name,
	 * port and database (Setup also English) and presses OK.
	 * Arguments: setup|clientsetup file server port database
	 */
	public static void main(String[] args) throws Exception {
		DesignerUi ui = new DesignerUi();
		boolean setup = args[0].equals("setup");
		new Thread(() -> {
			if (setup)
				zenderen.misc.Setup.main(new String[0]);
			else
				zenderen.misc.ClientSetup.main(new String[] { args[1] });
		}).start();
		JDialog dialog = (JDialog) ui.waitWindow(w -> w instanceof JDialog);
		List<javax.swing.text.JTextComponent> fields = edt(() -> find(dialog, javax.swing.text.JTextComponent.class));
		for (int i = 0; i < 3; i++) {
			ui.click(fields.get(i), 5, 5);
			ui.key(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
			ui.type(args[2 + i]);
		}
		if (setup)
			ui.click(button(dialog, "Englisch"));
		ui.clickLater(button(dialog, "OK"));
		ui.waitGone(dialog);
		System.exit(0);
	}
}
