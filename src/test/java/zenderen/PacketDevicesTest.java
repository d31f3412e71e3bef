package zenderen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static zenderen.Packets.az;
import static zenderen.StandInClient.await;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * C11, devices: text to a serial device, the cash drawer's open code, bytes read from a COM port (az); the
 * devices are the two ends of a socat pty pair, the COM port through the native stand-in of pbcplib.
 */
@Timeout(120)
class PacketDevicesTest {

    @TempDir
    Path dir;

    private Process socat;

    @AfterEach
    void stopSocat() {
        socat.destroy();
    }

    @Test
    void devicePackets() throws Exception {
        Path port = dir.resolve("com1"), device = dir.resolve("geraet");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
        for (int i = 0; i < 100 && !(Files.exists(port) && Files.exists(device)); i++) {
            Thread.sleep(50);
        }
        try (InputStream fromDevice = new FileInputStream(device.toFile());
                OutputStream toPort = new FileOutputStream(device.toFile());
                StandInClient client = new StandInClient(Packets.scenario(dir,
                        az("cyvafen.SendSerial", dir.resolve("anzeige.txt") + ";Summe 12,50"),
                        az("cyvafen.pos.OpenDrawer", port.toString()),
                        az("cyvafen.pos.OpenDrawer", dir.resolve("fehlt").resolve("lpt1").toString()),
                        az("cyvafen.ReadFromComPort", port + ";5;9600,n,8,1"),
                        az("cyvafen.ReadFromComPort", port + ";3"),
                        "aa"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals("reply az \"\"", await("reply az"));
            assertEquals("Summe 12,50", Files.readString(dir.resolve("anzeige.txt")));

            assertEquals("reply az \"1\"", await("reply az"));
            byte[] code = new byte[5];
            new DataInputStream(fromDevice).readFully(code);
            assertArrayEquals(new byte[] { 0x1b, 'p', 0, (byte) 0xff, (byte) 0xff }, code);
            assertEquals("reply az \"0\"", await("reply az"));

            await("send az \"cyvafen.ReadFromComPort\""); // the client opens the port and waits for the scanner's bytes
            String pty = port.toRealPath().toString();
            StandInClient.until(() -> isOpen(pty) ? pty : null);
            toPort.write("40012345".getBytes());
            assertEquals("reply az \"40012\"", await("reply az"));
            assertEquals("reply az \"345\"", await("reply az"));
            assertFalse(isOpen(pty)); // closed again
            assertEquals("reply aa \"ok\"", await("reply aa"));
        }
    }

    /** Whether this JVM has the file open. */
    private static boolean isOpen(String file) throws Exception {
        try (Stream<Path> open = Files.list(Path.of("/proc/self/fd"))) {
            return open.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(file);
                } catch (Exception ex) {
                    return false;
                }
            });
        }
    }
}
