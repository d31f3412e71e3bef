package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;
import static zenderen.StandInClient.click;
import static zenderen.StandInClient.find;
import static zenderen.StandInClient.onEdt;
import static zenderen.StandInClient.shows;
import static zenderen.StandInClient.window;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.Backend;
import zenderen.misc.Setup;

/** C1: logging in to the backend stand-in. */
@Timeout(120)
class LoginTest {

    @TempDir
    Path dir;

    /** Dialog login: the wrong password shows the refusal, the right one logs in; the update list is read. */
    @Test
    void loginDialogRefusesThenLogsInAndChecksForUpdates() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try (StandInClient client = new StandInClient(quit())) {
            client.start(client.config(dir, "updaterURL=\"" + url + "/updater.txt\"", "testerURL=\"" + url + "/tester.txt\"").toString());
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            assertEquals("/tester.txt", requests.poll(30, TimeUnit.SECONDS));
            assertEquals("/updater.txt", requests.poll(30, TimeUnit.SECONDS));

            logIn(dlg, "falsch");
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] refused", await("login"));
            Window refusal = window(w -> w instanceof JDialog && w != dlg && shows((JDialog) w, "Zugriff verweigert"));
            click((JDialog) refusal, "OK");
            StandInClient.until(() -> dlg.btnOk.getComponent().isEnabled() ? dlg : null);

            logIn(dlg, StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        } finally {
            http.stop(0);
        }
    }

    /** "user!0!password" pasted into the user field logs in by itself; the umlaut keeps the login's framing. */
    @Test
    void userFieldWithPasswordLogsInUserWithUmlaut() throws Exception {
        try (StandInClient client = new StandInClient(quit())) {
            client.start(client.config(dir).toString());
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            EventQueue.invokeLater(() -> dlg.txtUserName.setText("jörg!0!" + StandInClient.PASSWORD));
            assertEquals("login \"jörg\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** "user!0!password" typed key by key starts no login of its own; OK logs in once with the whole password. */
    @Test
    void userFieldTypedKeyByKeyLogsInOnOk() throws Exception {
        try (StandInClient client = new StandInClient(quit())) {
            client.start(client.config(dir).toString());
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            onEdt(() -> dlg.txtUserName.requestFocusInWindow());
            StandInClient.type("demo!0!" + StandInClient.PASSWORD);
            EventQueue.invokeLater(((JButton) dlg.btnOk.getComponent())::doClick);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
            Thread.sleep(1000);
            assertFalse(Backend.PRINTED.stream().anyMatch(line -> line.startsWith("login")));
        }
    }

    /** A gateserver of protocol 9 whose TLS handshake fails gets no plain connection after it: it is shown unreachable, the next server is used. */
    @Test
    void failedTlsHandshakeOpensNoPlainConnection() throws Exception {
        BlockingQueue<Integer> modes = new LinkedBlockingQueue<Integer>();
        try (StandInClient client = new StandInClient(quit()); ServerSocket gateserver = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket s = gateserver.accept()) {
                        modes.add(new DataInputStream(s.getInputStream()).readInt()); // 0 plain, 2 TLS
                        s.getOutputStream().write("1 9".getBytes(StandardCharsets.US_ASCII)); // the protocol version, else closed
                        s.shutdownOutput();
                        s.getInputStream().readAllBytes(); // until the client closes: no reset before it has read
                    } catch (IOException ex) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8).replace("[Servers]\n",
                    "[Servers]\n\"TLS\",\"127.0.0.1 " + gateserver.getLocalPort() + "\"\n").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString());
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            logIn(dlg, StandInClient.PASSWORD);
            Window unreachable = window(w -> w instanceof JDialog && w != dlg && shows((JDialog) w, "Der Server ist nicht erreichbar."));
            assertEquals(Integer.valueOf(0), modes.poll());
            assertEquals(Integer.valueOf(2), modes.poll());
            assertNull(modes.poll(1, TimeUnit.SECONDS));
            click((JDialog) unreachable, "OK");
            StandInClient.until(() -> dlg.btnOk.getComponent().isEnabled() ? dlg : null);
            onEdt(() -> {
                dlg.cbServers.setSelectedIndex(1);
                return null;
            });
            logIn(dlg, StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
        }
    }

    /** -database puts a database first in the dialog; choosing the next one sends that one (not off by one). */
    @Test
    void loginDialogSendsTheChosenDatabase() throws Exception {
        try (StandInClient client = new StandInClient(quit())) {
            client.start(client.config(dir).toString(), "-database", "anders");
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            onEdt(() -> {
                assertEquals("anders", dlg.cbDatabases.getItemAt(0));
                dlg.cbDatabases.setSelectedIndex(1);
                return null;
            });
            logIn(dlg, StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** -user/-pw logs in without the dialog; the server is redirected by the cached list in the preferences. */
    @Test
    void commandLineLoginFollowsCachedRedirection() throws Exception {
        Preferences cache = Preferences.userRoot().node("/valdato/GateserverRedirector");
        int unused;
        try (ServerSocket s = new ServerSocket(0)) {
            unused = s.getLocalPort();
        }
        try (StandInClient client = new StandInClient(quit())) {
            cache.put("demo@127.0.0.1 " + unused, "umgeleitet@127.0.0.1 " + client.port);
            Path ini = client.config(dir);
            Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.UTF_8)
                    .replace("127.0.0.1 " + client.port, "127.0.0.1 " + unused).getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"umgeleitet\" \"demo.4gi\" [] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        } finally {
            cache.remove("demo@127.0.0.1 " + unused);
        }
    }

    /** A first start without config file creates it from the template and opens Setup, whose server is then used. */
    @Test
    void firstStartCreatesConfigFileAndOpensSetup() throws Exception {
        File ini = dir.resolve("neu.ini").toFile();
        try (StandInClient client = new StandInClient(quit())) {
            client.start(ini.getPath(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            JDialog ask = (JDialog) window(w -> w instanceof JDialog && shows((JDialog) w,
                    "Konfigurationsdatei \"" + ini.getPath() + "\" existiert nicht, soll sie erstellt werden?"));
            onEdt(() -> {
                find(ask, JOptionPane.class, p -> true).setValue(JOptionPane.YES_OPTION);
                return null;
            });
            Setup setup = (Setup) window(w -> w instanceof Setup);
            String template = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
            assertTrue(template.contains("command \"Demo\" \"demo.4gi\""), template);
            onEdt(() -> {
                find(setup, JTextField.class, f -> f.getText().equals("4715")).setText("" + client.port);
                return null;
            });
            click(setup, "OK");
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
            assertTrue(new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8).contains("\"127.0.0.1 " + client.port + "\""));
        }
    }

    /** Two login parameters share one box: the second parameter's second entry is sent, the first parameter keeps its first value. */
    @Test
    void loginDialogSendsTheChosenEntryOfTheSecondParameter() throws Exception {
        try (StandInClient client = new StandInClient(quit())) {
            Path ini = client.config(dir);
            Files.write(ini, (new String(Files.readAllBytes(ini), StandardCharsets.UTF_8)
                    + "askParams=1\nparam \"Filiale\"\nparamValue \"Nord\" \"N\"\nparamValue \"Sued\" \"S\"\n"
                    + "param \"Lager\"\nparamValue \"Haupt\" \"H\"\nparamValue \"Neben\" \"X\"\n").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString());
            DlgLogin dlg = (DlgLogin) window(w -> w instanceof DlgLogin);
            onEdt(() -> {
                dlg.cbParams.setSelectedIndex(3); // "Neben"
                return null;
            });
            logIn(dlg, StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [N, X] accepted", await("login"));
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** A font with a plain number as size and an unknown option on the last line, without a newline, are read; the login goes on. */
    @Test
    void configFileOptionsAreRead() throws Exception {
        try (StandInClient client = new StandInClient(quit())) {
            Path ini = client.config(dir, "cellWidth=7\ninputFont=\"Arial\" bold 14");
            Files.write(ini, (new String(Files.readAllBytes(ini), StandardCharsets.UTF_8) + "[Gui]\nunbekannt=1").getBytes(StandardCharsets.UTF_8));
            client.start(ini.toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);
            assertEquals("login \"demo\" \"demo\" \"demo.4gi\" [] accepted", await("login"));
        }
    }

    private File quit() throws Exception {
        File scenario = dir.resolve("quit.scn").toFile();
        Files.write(scenario.toPath(), "aa\n".getBytes(StandardCharsets.UTF_8));
        return scenario;
    }

    private static void logIn(DlgLogin dlg, String password) {
        EventQueue.invokeLater(() -> {
            dlg.txtUserName.setText("demo");
            dlg.txtPassword.setText(password);
            ((JButton) dlg.btnOk.getComponent()).doClick();
        });
    }
}
