package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.press;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.until;
import static zenderen.StandInClient.window;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiControl;
import zenderen.controls.components.JGTextArea;
import zenderen.controls.lookandfeel.PduiColorUI;
import zenderen.misc.Messages;

/**
 * C21: stubs/backend/maske.scn: the field context menu (help, field info, cut and paste, contents copied and
 * printed, colour set) and the runtime mask editing, saved with zy and reset with zz.
 */
@Timeout(120)
class ContextMenuTest {

    @TempDir
    Path dir;

    @Test
    void contextMenuAndMaskEditing() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/maske.scn"))) {
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8)
                    .replace("[Gui]\n", "[Gui]\ncustomColorMenu=1\n").getBytes(StandardCharsets.UTF_8));
            Field theGui = Gui.class.getDeclaredField("theGui"); // as Gui.main: the colour sets are kept per database
            theGui.setAccessible(true);
            theGui.set(null, client.gui);
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            await("event H.yi");
            PduiFrame form = ((PduiFrame.JFrameWrapper) window(w -> w instanceof Frame && "Kunde".equals(((Frame) w).getTitle()))).getPduiFrame();
            until(() -> form.getFrame().getFocusOwner() instanceof JTextComponent ? true : null);
            client.idle();
            assertTrue(onEdt(() -> shows(form.getFrame(), "Anzahl"))); // the saved change (maske.xml) is applied
            PduiControl name = form.findControlsByName("name").get(0);
            PduiControl artikel = form.findControlsByName("artikel").get(0);

            menu(client, name, "PduiGlobalPopup.Hilfe"); // the form's help text, from ae
            JFrame help = (JFrame) window(w -> w instanceof JFrame && Messages.getString("PduiGlobalPopup.Hilfe").equals(((JFrame) w).getTitle()));
            assertTrue(onEdt(() -> find(help, JTextComponent.class, t -> t.getText().contains("Kundenstamm")) != null));
            onEdt(() -> {
                help.dispose();
                return null;
            });
            activate(form);
            menu(client, name, "PduiGlobalPopup.Feldinfo"); // the field's help text and the backend's information (yf)
            assertEquals("event H.yf \"name\"", await("event H.yf").substring(0, 17));

            JTextComponent typed = until(() -> (JTextComponent) form.getFrame().getFocusOwner());
            onEdt(() -> { // "Meier" marked in the field
                typed.selectAll();
                return null;
            });
            menu(client, name, "PduiGlobalPopup.Ausschneiden");
            until(() -> "Meier".equals(clipboard()) ? true : null);
            press(KeyEvent.VK_TAB);
            assertEquals("event H.zg \"0\\b\" -1 \"\"", await("event H.zg"));
            menu(client, form.findControlsByName("ort").get(0), "PduiGlobalPopup.Einfuegen");
            press(KeyEvent.VK_TAB);
            assertEquals("event H.zg \"1\\bMeier\" -1 \"\"", await("event H.zg"));
            client.idle();
            press(KeyEvent.VK_F8);
            await("event H.zc \"1008\"");

            await("send ai"); // DISPLAY ARRAY pos
            menu(client, artikel, "PduiGlobalPopup.InhalteKopieren");
            until(() -> clipboard().contains("Zange") ? true : null);
            menu(client, artikel, "PduiGlobalPopup.InhalteDrucken"); // through the report generator
            Frame print = (Frame) window(w -> w instanceof Frame && ((Frame) w).getTitle().startsWith(Messages.getString("PduiRgBuilder.window.title")));
            onEdt(() -> {
                print.dispose();
                return null;
            });
            activate(form);
            menu(client, artikel, "PduiGlobalPopup.MaskenHintergrundAendern", "3.Gelb");
            until(() -> new PduiColorUI(Gui.getOptions()).getColorsetID() == 2 ? true : null);
            Preferences.userRoot().node("/valdato/demo").remove("colorset"); // the other tests keep the standard set

            menu(client, artikel, "PduiGlobalPopup.MaskeBearbeiten");
            until(() -> form.isDesignTime() ? true : null);
            PduiControl label = onEdt(() -> form.getMainGroup().getAll(true, true).stream()
                    .filter(c -> "Artikel".equals(c.getText())).findFirst().get());
            EventQueue.invokeLater(() -> label.getComponent().dispatchEvent(new MouseEvent(label.getComponent(),
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 3, 3, 2, false, MouseEvent.BUTTON1)));
            JDialog properties = (JDialog) window(w -> w instanceof JDialog && ((JDialog) w).isModal());
            onEdt(() -> { // the label's new text
                find(properties, JGTextArea.class, a -> true).setTextLine("Position", 0);
                return null;
            });
            click(properties, "Ok");
            JMenuItem exit = onEdt(() -> {
                for (MenuElement m : form.getFrame().getJMenuBar().getSubElements()) {
                    JMenuItem found = find(((JMenu) m).getPopupMenu(), JMenuItem.class, i -> "Bearbeiten beenden".equals(i.getText()));
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
            EventQueue.invokeLater(exit::doClick);
            JDialog save = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Soll der ge\u00e4nderte Arbeitsbereich gesichert werden?"));
            click(save, UIManager.getString("OptionPane.yesButtonText"));
            String saved = await("event H.zy");
            assertTrue(saved.contains("changetype=\\\"TEXT\\\"") && saved.contains("<Argument value=\\\"Position\\\"/>"), saved);
            until(() -> !form.isDesignTime() ? true : null);

            menu(client, artikel, "PduiGlobalPopup.MaskeZuruecksetzen");
            JDialog reset = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, Messages.getString("PduiGlobalPopup.MaskeZuruecksetzenConfirm")));
            click(reset, UIManager.getString("OptionPane.yesButtonText"));
            assertEquals("event H.zz \"\" -1 \"\"", await("event H.zz"));
            activate(form);
            client.idle();
            press(KeyEvent.VK_F8);
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** Back to the form, as a click on it would do (there is no window manager). */
    private static void activate(PduiFrame form) throws Exception {
        onEdt(() -> {
            form.getFrame().toFront();
            form.getFrame().requestFocus();
            return null;
        });
        until(() -> form.getFrame().isActive() ? true : null);
    }

    private static String clipboard() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        return clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor) ? (String) clipboard.getData(DataFlavor.stringFlavor) : "";
    }

    /** Opens the field's context menu with the right mouse button and chooses the entry (Messages key), or its sub-entry. */
    private static void menu(StandInClient client, PduiControl field, String key, String... sub) throws Exception {
        client.idle(); // a click during a transaction is dropped
        Component c = field.getComponent();
        EventQueue.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        JPopupMenu popup = until(() -> client.gui.getGlobalPopup().isVisible() ? client.gui.getGlobalPopup() : null);
        JMenuItem item = onEdt(() -> find(popup, JMenuItem.class, i -> Messages.getString(key).equals(i.getText())));
        JMenuItem chosen = sub.length == 0 ? item : onEdt(() -> (JMenuItem) Arrays.stream(((JMenu) item).getMenuComponents())
                .filter(m -> sub[0].equals(((JMenuItem) m).getText())).findFirst().get());
        EventQueue.invokeLater(() -> { // later: it may open a modal dialog
            popup.setVisible(false);
            chosen.doClick();
        });
    }
}
