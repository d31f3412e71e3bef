package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.window;

import java.awt.EventQueue;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.AppletHost;

/** C22: the applet elroDor.ElroDor, started by the applet host stand-in with zenderen.ini in its code base, logs in. */
@Timeout(120)
class AppletTest {

    @TempDir
    Path dir;

    @Test
    void appletLogsIn() throws Exception {
        try (StandInClient client = new StandInClient(Packets.scenario(dir, "ab \"Willkommen\" \"C22\" OK OK", "wait ab", "aa"))) {
            client.config(dir);
            URL codeBase = dir.toUri().toURL();
            Thread host = new Thread(() -> AppletHost.start(codeBase), "applet");
            host.setDaemon(true);
            host.start();

            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            EventQueue.invokeLater(() -> {
                dlg.txtUserName.setText("demo");
                dlg.txtPassword.setText(StandInClient.PASSWORD);
                ((JButton) dlg.btnOk.getComponent()).doClick();
            });
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            click((JDialog) window(w -> w instanceof JDialog && "C22".equals(((JDialog) w).getTitle())), "OK");
            assertEquals("reply aa \"ok\"", await("reply aa"));
            assertTrue(Gui.isApplet());
        }
    }
}
