package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.press;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.type;
import static zenderen.StandInClient.window;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.PduiEditText;
import zenderen.controls.components.JGEditTable;
import zenderen.controls.swingextensions.JGTableConnector;
import zenderen.decorations.PduiToolTip;
import zenderen.misc.Messages;

/**
 * C6: stubs/backend/auswahl.scn: tabs moved, greyed, coloured and hidden, a chart drawn and printed (dc), rows inserted,
 * deleted and scrolled in a DISPLAY ARRAY, comboboxes filled at once and on the client's request (zr); the chosen
 * row and the values come back.
 */
@Timeout(120)
class ChoicesTest {

    @TempDir
    Path dir;

    @Test
    void combosGridTabsAndChart() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/auswahl.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            assertEquals("reply cz \"1\"", await("reply cz"));
            PduiFrame form = ((PduiFrame.JFrameWrapper) window(w -> w instanceof Frame && "Auswahl".equals(((Frame) w).getTitle()))).getPduiFrame();
            assertEquals(3, onEdt(() -> ((PiePlot) form.getChart("umsatz").getChart().getPlot()).getDataset().getItemCount()));
            JTabbedPane tabs = onEdt(() -> find(form.getFrame(), JTabbedPane.class, t -> true));
            assertEquals("notiz kopf posten", onEdt(() -> tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2)));
            assertEquals(2, onEdt(() -> tabs.getSelectedIndex()));
            assertFalse(onEdt(() -> tabs.isEnabledAt(1)));
            assertEquals(new Color(200, 0, 0), onEdt(() -> tabs.getForegroundAt(2)));

            client.idle(); // DISPLAY ARRAY: after bi and bn
            assertEquals("Hammer Zange  S\u00e4ge Nagel D\u00fcbel", onEdt(() -> {
                String rows = "";
                for (int i = 0; i < 6; i++) {
                    rows += (i > 0 ? " " : "") + ((PduiEditText) form.findControlsByName("artikel").get(0)).getLine(i);
                }
                return rows;
            }));
            press(KeyEvent.VK_F4);
            await("event W.zj \"1004\"");

            await("event W.zr \"farben/farbe\""); // INPUT land, farbe: farbe is filled on request
            await("send ar");
            client.idle();
            type("AT");
            press(KeyEvent.VK_TAB);
            assertEquals("event W.zg \"0\\bAT\" -1 \"\"", await("event W.zg"));
            client.idle();
            type("lila"); // not in the list, but free entry is allowed (dq)
            press(KeyEvent.VK_F4);
            assertEquals("event W.zg \"1\\blila\" -1 \"\"", await("event W.zg"));
            await("event W.zj \"1004\"");

            assertEquals("reply dc \"1\"", await("reply dc")); // printed through the report generator
            window(w -> w instanceof Frame && ((Frame) w).getTitle().startsWith(Messages.getString("PduiRgBuilder.window.title")));
            JDialog done = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w, "Fertig"));
            assertEquals(2, onEdt(() -> tabs.getTabCount())); // notiz hidden
            click(done, "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** An edit table made from a connector shows the connector's columns and rows. */
    @Test
    void editTableShowsTheRowsOfItsConnector() throws Exception {
        JGTableConnector connector = new JGTableConnector() {
            public ArrayList<String> getColumnNames() {
                return new ArrayList<String>(Arrays.asList("Nr", "Name"));
            }

            public ArrayList<ArrayList<String>> fetchRows() {
                return new ArrayList<ArrayList<String>>(Arrays.asList(new ArrayList<String>(Arrays.asList("1", "Meier")),
                        new ArrayList<String>(Arrays.asList("2", "Schulz"))));
            }

            public boolean deleteRow(ArrayList<String> rowValues) {
                return false;
            }

            public boolean addRow(ArrayList<String> rowValues) {
                return false;
            }

            public boolean updateRow(ArrayList<String> oldRow, ArrayList<String> newRow) {
                return false;
            }
        };
        JTable table = onEdt(() -> find(new JGEditTable(connector), JTable.class, t -> true));
        assertEquals("Name", table.getColumnName(1));
        assertEquals("Schulz", table.getValueAt(1, 1));
    }

    /** The suggestion list beside a field near the screen's corner opens at the same place each time it is shown. */
    @Test
    void suggestionListNearTheScreenCornerStaysInPlace() throws Exception {
        JFrame frame = new JFrame();
        try {
            JTextField field = new JTextField(5);
            PduiToolTip tip = PduiToolTip.getSharedInstance();
            Point[] shown = onEdt(() -> {
                frame.add(field);
                frame.pack();
                frame.setVisible(true);
                Rectangle screen = frame.getGraphicsConfiguration().getBounds();
                frame.setLocation(screen.x + screen.width - frame.getWidth(), screen.y + screen.height - frame.getHeight() - 10);
                tip.setParent(field);
                tip.flushTextLines();
                tip.addTextLine(new String[] { "Meier", "Hamburg" });
                tip.show();
                Point first = suggestions().getLocationOnScreen();
                tip.show();
                return new Point[] { first, suggestions().getLocationOnScreen() };
            });
            assertEquals(shown[0], shown[1]);
        } finally {
            onEdt(() -> {
                PduiToolTip.getSharedInstance().kill();
                frame.dispose();
                return null;
            });
        }
    }

    private static JTable suggestions() {
        for (Window w : Window.getWindows()) {
            JTable table = w.isShowing() ? find(w, JTable.class, t -> "Meier".equals(t.getValueAt(0, 0))) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }
}
