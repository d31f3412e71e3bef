package zenderen;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import standin.Backend;
import zenderen.controls.lookandfeel.PduiLookAndFeel;

/**
 * Test helper: the backend stand-in on a free port with a scenario, and the client zenderen.Gui
 * started in-process against it with a copy of stubs/backend/zenderen.ini.
 */
final class StandInClient implements AutoCloseable {

    static final String PASSWORD = "geheim";
    private static final long TIMEOUT_MS = 30000;

    final ServerSocket server;
    final int port;
    final Gui gui = new Gui();

    StandInClient(File scenario) throws Exception {
        // The options are static, and the look and feel puts back those of the first Nimbus start in this JVM:
        // a client started after others begins with fresh options, like a client in a JVM of its own.
        Field saved = PduiLookAndFeel.class.getDeclaredField("theOldGuiOptions");
        saved.setAccessible(true);
        saved.set(null, null);
        Gui.setOptions(new PduiOptions());
        Backend.PRINTED.clear();
        server = Backend.start(0, PASSWORD, scenario);
        port = server.getLocalPort();
    }

    /** stubs/backend/zenderen.ini with the stand-in's port and the given lines replaced ("key=value" of [Gui]). */
    Path config(Path dir, String... guiLines) throws IOException {
        String ini = new String(Files.readAllBytes(new File("stubs/backend/zenderen.ini").toPath()), StandardCharsets.UTF_8)
                .replace("127.0.0.1 4715", "127.0.0.1 " + port);
        for (String line : guiLines) {
            ini = ini.replaceAll("(?m)^" + line.substring(0, line.indexOf('=') + 1) + ".*$", line);
        }
        Path result = dir.resolve("zenderen.ini");
        Files.write(result, ini.getBytes(StandardCharsets.UTF_8));
        return result;
    }

    /** A copy in dir of the scenario stubs/backend/name with texts replaced (pairs old, new), e.g. a port. */
    static File scenario(Path dir, String name, String... replacements) throws IOException {
        String text = new String(Files.readAllBytes(new File("stubs/backend", name).toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /** Runs Gui.run(args) in the background (with the login dialog it waits for the dialog). */
    void start(String... args) {
        Thread t = new Thread(() -> gui.run(args), "client");
        t.setDaemon(true);
        t.start();
    }

    /** The next line the stand-in prints that starts with the given text. */
    static String await(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        for (String line; (line = Backend.PRINTED.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        return fail("stand-in did not print: " + start);
    }

    /** The texts of the next n replies to the command (as the stand-in prints them, without the quotes). */
    static List<String> replies(String command, int n) throws InterruptedException {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            String line = await("reply " + command + " ");
            result.add(line.substring(command.length() + 8, line.length() - 1));
        }
        return result;
    }

    static Window window(Predicate<Window> which) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            Window result = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && which.test(w)) {
                        return w;
                    }
                }
                return null;
            });
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        String shown = "";
        for (Window w : Window.getWindows()) {
            shown += w.isShowing() ? " " + w.getClass().getName() : "";
        }
        return fail("no such window; showing:" + shown);
    }

    static <T> T until(Callable<T> found) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            T result = onEdt(found);
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        return fail("timed out");
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        List<T> result = new ArrayList<T>();
        List<Exception> error = new ArrayList<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Exception ex) {
                error.add(ex);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    /** Clicks the button with this text in the window (later, so that a modal dialog may open). */
    static void click(Container window, String text) throws Exception {
        AbstractButton button = onEdt(() -> find(window, AbstractButton.class, b -> text.equals(b.getText())));
        if (button == null) {
            fail("no button " + text);
        }
        EventQueue.invokeLater(button::doClick);
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T result = find((Container) c, type, which);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /** Whether a label or text field in the window shows this text (call on the event thread). */
    static boolean shows(Container window, String text) {
        return find(window, JLabel.class, l -> text.equals(l.getText())) != null
                || find(window, JTextComponent.class, t -> text.equals(t.getText())) != null;
    }

    /** Waits a moment, then until the current form has no open event transaction (keys would be dropped). */
    void idle() throws Exception {
        Thread.sleep(300);
        until(() -> gui.getFrontServer().getCurrentForm().getInputManager().isInEventTransaction() ? null : true);
    }

    /** Types the text into the focused component, key by key, as the keyboard would. */
    static void type(String text) throws Exception {
        for (char ch : text.toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(ch);
            key(KeyEvent.KEY_PRESSED, code, ch);
            key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ch);
            key(KeyEvent.KEY_RELEASED, code, ch);
        }
    }

    /** Presses and releases a key (KeyEvent.VK_...) on the focused component. */
    static void press(int keyCode) throws Exception {
        key(KeyEvent.KEY_PRESSED, keyCode, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.KEY_RELEASED, keyCode, KeyEvent.CHAR_UNDEFINED);
    }

    private static void key(int id, int keyCode, char ch) throws Exception {
        Component focused = until(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(focused, id, System.currentTimeMillis(), 0, keyCode, ch));
    }

    @Override
    public void close() throws Exception {
        server.close();
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
