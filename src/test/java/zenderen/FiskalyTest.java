package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenderen.StandInClient.replies;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.FiskalyStandIn;

/**
 * C17: stubs/backend/fiskaly.scn signs in (first with a wrong secret), creates a TSS and a client, signs a transaction in
 * two revisions, reads the TSS, exports it and disables it, against the fiskaly stand-in; replies in EventLoop's order.
 */
@Timeout(120)
class FiskalyTest {

    @TempDir
    Path dir;

    @Test
    void transactionIsSignedAndExported() throws Exception {
        FiskalyStandIn cloud = new FiskalyStandIn(0, "test_key", "test_secret");
        System.setProperty("fiskaly.baseUrl", "http://127.0.0.1:" + cloud.getPort());
        try (StandInClient client = new StandInClient(new File("stubs/backend/fiskaly.scn"))) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            assertEquals(List.of("0", "401", "Wrong api key or api secret"), replies("dw", 3));
            assertEquals(List.of("1", "200", ""), replies("dw", 3));
            List<String> tss = replies("dx", 4);
            assertEquals(List.of("200", ""), tss.subList(1, 3));
            assertEquals(10, tss.get(3).length()); // the admin PUK
            String kasse = replies("dy", 3).get(0);
            List<String> started = replies("dz", 22);
            assertEquals(List.of("200", "", "TSE_ID", tss.get(0), "TSE_TANR", "1"), started.subList(1, 7));
            List<String> finished = replies("dz", 22);
            assertEquals(started.get(0), finished.get(0));
            assertEquals(List.of("TSE_TA_VORGANGSART", "RECEIPT", "TSE_TA_SIGZ", "2"), finished.subList(11, 15));
            assertEquals(List.of("TSE_TA_FEHLER", "", "TSE_TA_QRCODE_DATA"), finished.subList(17, 20));
            assertTrue(finished.get(20).startsWith("V0;" + kasse + ";Kassenbeleg-V1;Beleg^11.90_0.00_0.00_0.00_0.00^11.90:Bar;1;2;"));
            assertEquals("", finished.get(21));
            List<String> data = replies("ea", 17);
            assertEquals(List.of("200", "", "TSE_ID", tss.get(0), "TSE_SERIAL"), data.subList(0, 5));
            assertEquals(List.of("TSE_SIG_ALGO", "ecdsa-plain-SHA256"), data.subList(6, 8));
            List<String> export = replies("eb", 7);
            assertEquals(List.of("200", "", "HREF"), export.subList(0, 3));
            assertEquals(List.of("200", ""), replies("ec", 2));
            assertEquals(List.of("ok"), replies("aa", 1));

            List<String> names = new ArrayList<String>();
            try (TarInputStream tar = new TarInputStream(new FileInputStream(export.get(3)))) {
                for (TarEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                    names.add(entry.getName().replaceAll(".*_(Start|Finish)_.*", "$1").replaceAll(".*_X509.pem", "X509"));
                }
            }
            assertEquals(List.of("Start", "Finish", "X509"), names);
            new File(export.get(3)).delete();
        } finally {
            cloud.stop();
        }
    }
}
