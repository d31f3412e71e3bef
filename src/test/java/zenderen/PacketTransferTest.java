package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** C11, transfer: bytes read from a socket, files fetched from and sent to a URL (az). */
@Timeout(120)
class PacketTransferTest {

    @TempDir
    Path dir;

    @Test
    void transferPackets() throws Exception {
        Map<String, String> posted = new ConcurrentHashMap<String, String>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = exchange.getRequestMethod().equals("GET") ? "Preisliste 2026".getBytes() : new byte[0];
            posted.put(exchange.getRequestMethod() + " " + exchange.getRequestURI(), new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fehlt") ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        Path upload = Files.write(dir.resolve("bestellung.txt"), "3 Hammer".getBytes());
        try (ServerSocket waage = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                StandInClient client = new StandInClient(Packets.scenario(dir,
                        az("cyvafen.ReadFromSocket", "127.0.0.1;" + waage.getLocalPort() + ";9"),
                        az("cyvafen.ReadFromSocket", "127.0.0.1;" + waage.getLocalPort() + ";4"),
                        az("cyvafen.URLTransfer", "get\\t" + url + "/preise.txt\\t" + dir.resolve("preise.txt")),
                        az("cyvafen.URLTransfer", "get\\t" + url + "/preise.txt"),
                        az("cyvafen.URLTransfer", "put\\t" + url + "/bestellung\\t" + upload),
                        az("cyvafen.URLTransfer", "put\\t" + url + "/fehlt\\t" + upload),
                        az("cyvafen.URLTransfer", "hole\\t" + url + "/preise.txt"),
                        "aa"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            for (String weight : new String[] { "12,5 kg", "1,25 kg" }) { // the second one sends more than asked for
                try (Socket scale = waage.accept(); OutputStream out = scale.getOutputStream()) {
                    out.write(weight.getBytes());
                }
            }
            assertEquals("reply az \"12,5 kg\u0000\u0000\"", await("reply az")); // early end: zeros
            assertEquals("reply az \"1,25\"", await("reply az"));

            assertEquals("reply az \"" + dir.resolve("preise.txt") + "\"", await("reply az"));
            assertEquals("Preisliste 2026", Files.readString(dir.resolve("preise.txt")));
            String temp = await("reply az");
            assertEquals("Preisliste 2026", Files.readString(new File(temp.substring("reply az \"".length(), temp.length() - 1)).toPath()));

            assertEquals("reply az \"" + upload + "\"", await("reply az"));
            assertEquals("3 Hammer", posted.get("POST /bestellung"));
            assertEquals("reply az \"\"", await("reply az")); // refused by the server
            assertEquals("reply az \"\"", await("reply az")); // neither get nor put
            assertEquals("reply aa \"ok\"", await("reply aa"));
        } finally {
            http.stop(0);
        }
    }
}
