package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.press;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.type;
import static zenderen.StandInClient.until;
import static zenderen.StandInClient.window;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import zenderen.controls.swingextensions.JGTextDocument;
import zenderen.events.PduiKey;

/**
 * C5: stubs/backend/eingabe.scn: INPUT with a required field, CONSTRUCT, ring menu, DISPLAY ARRAY, INPUT ARRAY,
 * focus commands and PROMPT; typed values come back in zg, keys in zj/zc, the menu choice in za.
 */
@Timeout(120)
class InputTest {

    @TempDir
    Path dir;

    @Test
    void typedValuesKeysAndChoicesComeBack() throws Exception {
        try (StandInClient client = new StandInClient(new File("stubs/backend/eingabe.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            Frame form = (Frame) window(w -> w instanceof Frame && "Auftrag".equals(((Frame) w).getTitle()));

            await("event E.yi"); // INPUT name, ort, plz
            until(() -> form.getFocusOwner() instanceof JTextComponent ? true : null);
            type("Bob");
            press(KeyEvent.VK_TAB);
            assertEquals("event E.zg \"0\\bBob\" -1 \"\"", await("event E.zg"));
            client.idle();
            press(KeyEvent.VK_TAB);
            await("event E.zs \"9@plz\"");
            client.idle();
            press(KeyEvent.VK_ENTER); // the required plz is empty: refused
            until(() -> shows(form, "Ung\u00fcltige Eingabe") ? true : null);
            type("89073");
            press(KeyEvent.VK_ENTER);
            assertEquals("event E.zg \"2\\b89073\" -1 \"\"", await("event E.zg"));
            await("event E.ze \"2001\""); // AFTER FIELD plz
            await("event E.zf");

            await("send ai"); // CONSTRUCT name, ort
            client.idle();
            type("M*");
            press(KeyEvent.VK_F4); // sync: the value first
            assertEquals("event E.zg \"0\\bM*\" -1 \"\"", await("event E.zg"));
            await("event E.zj \"1004\"");
            client.idle();
            press(KeyEvent.VK_F8);
            assertEquals("event E.zc \"1008\" -1 \"\"", await("event E.zc"));

            await("send ah"); // ring menu
            client.idle();
            click(form, "Speichern");
            assertEquals("event E.za \"Speichern\" -1 \"\"", await("event E.za"));

            await("send ai"); // DISPLAY ARRAY: the second row is chosen
            client.idle();
            press(KeyEvent.VK_DOWN);
            await("event E.zi \"1/0/2\"");
            client.idle();
            press(KeyEvent.VK_F4);
            await("event E.zj \"1004\"");

            await("send ai"); // INPUT ARRAY: a second row is typed in
            client.idle();
            press(KeyEvent.VK_ENTER);
            await("event E.zs \"9@menge\"");
            client.idle();
            press(KeyEvent.VK_ENTER);
            await("event E.zi \"1/0/2\"");
            client.idle();
            type("S\u00e4ge");
            press(KeyEvent.VK_TAB);
            assertEquals("event E.zg \"2\\bS\u00e4ge\" -1 \"\"", await("event E.zg"));
            client.idle();
            type("3");
            press(KeyEvent.VK_ENTER); // after the last row: a third row is appended, input goes on in its menge
            assertEquals("event E.zg \"3\\b3\" -1 \"\"", await("event E.zg"));
            await("event E.zo \"2\"");
            await("event E.zs \"9@artikel\"");
            await("event E.zs \"9@menge\"");
            client.idle();
            type("7");
            press(KeyEvent.VK_F4);
            assertEquals("event E.zg \"5\\b7\" -1 \"\"", await("event E.zg"));
            await("event E.zj \"1004\"");

            assertEquals("reply an \"ort\"", await("reply an")); // bu moved the focus
            assertEquals("reply as \"0\"", await("reply as"));
            await("send bf");
            until(() -> client.gui.getFrontServer().getCurrentForm().getFrame().getGlassPane().hasFocus() ? true : null);
            press(KeyEvent.VK_F3);
            assertEquals("reply bf \"3002\"", await("reply bf"));
            await("send am");
            client.idle();
            press(KeyEvent.VK_F4); // switched off by bg
            press(KeyEvent.VK_F8);
            String next = await("event E.z");
            while (next.startsWith("event E.zs")) {
                next = await("event E.z");
            }
            assertEquals("event E.zc \"1008\" -1 \"\"", next);

            await("send be"); // PROMPT
            client.idle();
            type("5");
            press(KeyEvent.VK_ENTER);
            assertEquals("event E.zg \"0\\b5\" -1 \"\"", await("event E.zg"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** Hot key names: Ctrl+A is control_a, and f30 keeps its own key code. */
    @Test
    void controlKeysAndHighFunctionKeysKeepTheirNames() {
        assertEquals("control_a", new PduiKey(KeyEvent.VK_A, true).getName());
        assertEquals("f30", new PduiKey(new PduiKey("f30").getVirtualKey(), false).getName());
    }

    /** A copied field's document starts with the same text; typing into the copy leaves the original as it was. */
    @Test
    void copiedFieldDocumentKeepsItsOwnText() throws Exception {
        JGTextDocument original = new JGTextDocument();
        original.insertString(0, "Meier", null);
        JGTextDocument copy = (JGTextDocument) original.clone();
        copy.insertString(5, "s", null);
        assertEquals("Meier", original.getText(0, original.getLength()));
        assertEquals("Meiers", copy.getText(0, copy.getLength()));
    }
}
