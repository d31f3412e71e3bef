package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.window;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.decorations.PduiTreeMenu;

/** C2: the application menu from ad (stubs/backend/menu.scn); the chosen entry comes back as menu with its data. */
@Timeout(120)
class ApplicationMenuTest {

    private static final File MENU = new File("stubs/backend/menu.scn");

    @TempDir
    Path dir;

    @Test
    void treeMenuEntrySendsItsData() throws Exception {
        try (StandInClient client = new StandInClient(MENU)) {
            client.start(client.config(dir, "useTreeMenu=1").toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            JFrame menu = (JFrame) window(w -> w instanceof PduiTreeMenu);
            onEdt(() -> {
                JTree tree = selectKunden(menu);
                KeyEvent enter = new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
                for (KeyListener listener : tree.getKeyListeners()) {
                    listener.keyPressed(enter);
                }
                return null;
            });
            assertEquals("event menu \"101\" -1 \"\"", await("event"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** A favourite added, Beenden, and the question to save the favourites closed without an answer: the menu stays open. */
    @Test
    void closedSaveQuestionKeepsTheMenuOpen() throws Exception {
        try (StandInClient client = new StandInClient(MENU)) {
            client.start(client.config(dir, "useTreeMenu=1").toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            JFrame menu = (JFrame) window(w -> w instanceof PduiTreeMenu);
            onEdt(() -> selectKunden(menu));
            click(menu, "Hinzuf\u00fcgen");
            click(menu, "Beenden");
            Window question = window(w -> w instanceof JDialog && w.getOwner() != null);
            onEdt(() -> {
                question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            StandInClient.until(() -> question.isShowing() ? null : true);
            assertTrue(onEdt(menu::isShowing));
        }
    }

    private static JTree selectKunden(JFrame menu) {
        JTree tree = find(menu.getContentPane(), JTree.class, t -> true);
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        for (int row = 0; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            if (path.getLastPathComponent().toString().equals("Kunden")) {
                tree.setSelectionPath(path);
            }
        }
        return tree;
    }

    @Test
    void menuBarEntrySendsItsData() throws Exception {
        try (StandInClient client = new StandInClient(MENU)) {
            client.start(client.config(dir, "useTreeMenu=0").toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            JFrame menu = (JFrame) window(w -> w instanceof JFrame && ((JFrame) w).getJMenuBar() != null
                    && ((JFrame) w).getJMenuBar().getMenuCount() == 2 && "Auswertungen".equals(((JFrame) w).getJMenuBar().getMenu(1).getText()));
            onEdt(() -> {
                find(menu.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class, i -> i.getText().equals("Umsatz")).doClick();
                return null;
            });
            assertEquals("event menu \"201\" -1 \"\"", await("event"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
