package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.await;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.RequestClient;
import welletro.request.Request;

/**
 * C19: the client started with -rqserverport runs the request's program (stubs/backend/request.scn) with the request
 * file and ticket for a Request of standin.RequestClient, and eh sends the program's reply back to that client.
 */
@Timeout(120)
class RequestGatewayTest {

    @TempDir
    Path dir;

    @Test
    void requestIsAnsweredByTheProgram() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (StandInClient client = new StandInClient(new File("stubs/backend/request.scn"))) {
            client.start(client.config(dir).toString(), "-rqserverport", Integer.toString(port));

            assertEquals("NOPE", ask(port, "SECURE?").getString());
            try (Socket wrong = new Socket("127.0.0.1", port)) {
                wrong.getOutputStream().write("GARBAGE!".getBytes()); // no Request: refused, the server goes on
            }
            Request reply = ask(port, "PREIS", "4711", "Schraube M6");
            String login = await("login");
            assertTrue(login.matches("login \"demo\" \"demo\" \"anfrage.4gi\" \\[request_, .+, 0\\] accepted"), login);
            assertEquals("send eh \"0\"", await("send eh"));
            assertEquals("PREIS", reply.getType());
            assertEquals("4711", reply.getString());
            assertEquals("Schraube M6", reply.getString());
            assertFalse(reply.hasMoreData());
        }
    }

    /** Asks the client's request server, once it listens. */
    private static Request ask(int port, String type, String... strings) throws Exception {
        Request request = new Request("demo", StandInClient.PASSWORD, "demo", "anfrage.4gi", type, 0);
        for (String s : strings) {
            request.addString(s);
        }
        for (int i = 0; ; i++) {
            try {
                return RequestClient.ask("127.0.0.1", port, request);
            } catch (ConnectException ex) {
                if (i == 300) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }
}
