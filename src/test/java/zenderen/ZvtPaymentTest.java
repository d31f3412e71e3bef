package zenderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenderen.StandInClient.replies;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.ZvtTerminal;

/**
 * C18: stubs/backend/zvt.scn pays and reverses on the ZVT terminal stand-in; reversing the receipt again and an amount
 * the terminal refuses end with the terminal's message. Each reply: count, message, the transaction's data.
 */
@Timeout(120)
class ZvtPaymentTest {

    @TempDir
    Path dir;

    @Test
    void paymentIsReversedOnce() throws Exception {
        ZvtTerminal terminal = new ZvtTerminal(0, "66.60");
        Thread pt = new Thread(terminal);
        pt.setDaemon(true);
        pt.start();
        File scenario = StandInClient.scenario(dir, "zvt.scn", " 20007 ", " " + terminal.getPort() + " ");
        try (StandInClient client = new StandInClient(scenario)) {
            client.start(client.config(dir).toString(), "-user", "demo", "-pw", StandInClient.PASSWORD);

            List<String> paid = replies("ee", 17);
            assertEquals(List.of("16", "", "12.50"), paid.subList(0, 3));
            assertEquals(List.of("VISA", "476173EEEEEE0010"), paid.subList(7, 9));
            assertEquals("Zahlung erfolgt", paid.get(15));
            List<String> reversed = replies("ef", 17);
            assertEquals(List.of("16", "", "12.50"), reversed.subList(0, 3));
            assertEquals(List.of("Storno erfolgt", "000002"), reversed.subList(15, 17));
            assertEquals(List.of("1", "already reversed"), replies("ef", 2));
            assertEquals(List.of("16", "network-operator system/authorisation-system error", "66.60"), replies("ee", 17).subList(0, 3));
            assertEquals(List.of("ok"), replies("aa", 1));
        }
    }
}
