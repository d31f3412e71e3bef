package zenderen;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenderen.misc.ClientSetup;
import zenderen.misc.Setup;

/** Each program's main window opens through its own main (under Xvfb). */
class MainWindowsTest {

    private static final String CONFIG = "stubs/backend/zenderen.ini";

    /** Hides the windows: closing the last designer frame ends the program with System.exit. */
    @AfterEach
    void hideWindows() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.setVisible(false);
            }
        });
    }

    @Test
    void designerOpensWithItsMenus() throws Exception {
        start(() -> PduiBuilder.main(new String[] {"-cfg", CONFIG}));
        assertNotNull(waitFor(w -> w instanceof JFrame && hasMenu((JFrame) w, "Felder einf\u00fcgen")));
    }

    @Test
    void reportGeneratorOpensWithItsMenus() throws Exception {
        start(() -> midevia.PduiRGBuilder.main(new String[] {"-cfg", CONFIG}));
        assertNotNull(waitFor(w -> w instanceof JFrame && hasMenu((JFrame) w, "Zeichenobjekte")));
    }

    @Test
    void warehousePlanOpens() throws Exception {
        start(() -> zalberia.lager.ValdatoLager.main(new String[0]));
        assertNotNull(waitFor(w -> w instanceof JFrame));
    }

    @Test
    void configEditorsOpen() throws Exception {
        start(() -> ClientSetup.main(new String[] {CONFIG}));
        assertNotNull(waitFor(w -> w instanceof ClientSetup));
        EventQueue.invokeLater(() -> new Setup(new File(CONFIG)).setVisible(true));
        assertNotNull(waitFor(w -> w instanceof Setup));
    }

    /** Runs a main that may wait for its window to close. */
    private static void start(Runnable main) {
        Thread t = new Thread(main);
        t.setDaemon(true);
        t.start();
    }

    private static boolean hasMenu(JFrame frame, String text) {
        if (frame.getJMenuBar() == null) {
            return false;
        }
        for (Component c : frame.getJMenuBar().getComponents()) {
            if (c instanceof JMenu && text.equals(((JMenu) c).getText())) {
                return true;
            }
        }
        return false;
    }

    private static Window waitFor(Predicate<Window> which) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && which.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
