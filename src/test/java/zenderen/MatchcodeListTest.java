package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.press;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.type;
import static zenderen.StandInClient.until;
import static zenderen.StandInClient.window;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.matchcode.PduiMatchcodeTable;
import zenderen.misc.Messages;

/**
 * C7: stubs/backend/liste.scn: the matchcode list with a sum row, search (f7), sorting, choice by double-click
 * and Enter, several rows, copy and saving through PduiMatchcodeSaveDialog; dg returns the chosen rows.
 */
@Timeout(120)
class MatchcodeListTest {

    @TempDir
    Path dir;

    @Test
    void searchSortChooseCopyAndSave() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/liste.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            await("event M1.yi");
            Frame list = (Frame) window(w -> w instanceof Frame && shows((Frame) w, "420")); // sum of UMSATZ
            PduiMatchcodeTable table = onEdt(() -> find(list, PduiMatchcodeTable.class, t -> true));
            until(() -> list.getFocusOwner() instanceof JTextComponent ? true : null);

            type("B*");
            press(KeyEvent.VK_F7);
            assertEquals("event M1.zg \"0\\bB*\" -1 \"\"", await("event M1.zg"));
            await("event M1.zj \"1007\"");
            until(() -> table.getRowCount() == 2 && "Bremen".equals(table.getValueAt(1, 1)) ? true : null);

            onEdt(() -> { // sort by UMSATZ down (a second click), the list is copied and saved in this order
                for (int i = 0; i < 2; i++) {
                    table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                            System.currentTimeMillis(), 0, table.getTableHeader().getHeaderRect(2).x + 5, 5, 1, false));
                }
                return null;
            });
            client.idle();
            press(KeyEvent.VK_F12); // copy, with the column headers
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            until(() -> clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
                    && ((String) clipboard.getData(DataFlavor.stringFlavor)).contains("NAME\tORT\tUMSATZ\t") ? true : null);
            assertTrue(((String) clipboard.getData(DataFlavor.stringFlavor)).endsWith("Bauer\tBremen\t200\t\nBerger\tBonn\t80\t\n"));

            File saved = dir.resolve("liste.csv").toFile();
            click(list, Messages.getString("PduiMatchcodeFrame.button.save"));
            JDialog dialog = (JDialog) window(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class, c -> true) != null);
            onEdt(() -> {
                find(dialog, JRadioButton.class, b -> b.getText().equals(Messages.getString("PduiMatchcodeSaveDialog.Semikolon"))).doClick();
                find(dialog, JRadioButton.class, b -> b.getText().equals(Messages.getString("PduiMatchcodeSaveDialog.Unix"))).doClick();
                JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(saved);
                chooser.approveSelection();
                return null;
            });
            until(() -> saved.length() > 0 ? true : null);
            assertEquals("Bauer;Bremen;200;\nBerger;Bonn;80;\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

            client.idle();
            onEdt(() -> { // double-click on the first row (Bauer, the second before sorting)
                table.changeSelection(0, 0, false, false);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
                return null;
            });
            assertEquals("event M1.zc \"1004\" -1 \"\"", await("event M1.zc"));
            assertEquals("reply dg \"1\"", await("reply dg"));
            assertEquals("reply dg \"1\"", await("reply dg"));

            await("event M2.yi");
            Frame several = (Frame) window(w -> w instanceof Frame && w != list && find((Frame) w, PduiMatchcodeTable.class, t -> true) != null);
            PduiMatchcodeTable table2 = onEdt(() -> find(several, PduiMatchcodeTable.class, t -> true));
            until(() -> several.getFocusOwner() instanceof JTextComponent ? true : null); // in the search field
            client.idle();
            onEdt(() -> { // a click on row 1 and a ctrl-click on row 3, then Enter in the table
                for (int row : new int[] {0, 2}) {
                    Rectangle cell = table2.getCellRect(row, 0, true);
                    int modifiers = row == 0 ? 0 : InputEvent.CTRL_DOWN_MASK;
                    for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                        table2.dispatchEvent(new MouseEvent(table2, id, System.currentTimeMillis(), modifiers | InputEvent.BUTTON1_DOWN_MASK,
                                cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
                    }
                }
                return null;
            });
            await("event M2.zp");
            client.idle();
            until(() -> table2.hasFocus() ? true : null);
            press(KeyEvent.VK_ENTER);
            assertEquals("event M2.zc \"1004\" -1 \"\"", await("event M2.zc"));
            assertEquals("reply dg \"2\"", await("reply dg"));
            assertEquals("reply dg \"0\"", await("reply dg"));
            assertEquals("reply dg \"2\"", await("reply dg"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }
}
