package fiskaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fiskaly.FiskalyInterface.Result;
import standin.FiskalyStandIn;

/** FiskalyInterface against the fiskaly stand-in: the calls of the client commands dw dx dy dz ea eb ec. */
class FiskalyInterfaceTest {

	private static final String KEY = "test_key_kasse";
	private static final String RECEIPT = "{\"state\":\"FINISHED\",\"schema\":{\"standard_v1\":{\"receipt\":{\"receipt_type\":\"RECEIPT\","
			+ "\"amounts_per_vat_rate\":[{\"vat_rate\":\"NORMAL\",\"amount\":\"11.90\"},{\"vat_rate\":\"REDUCED_1\",\"amount\":\"1.07\"}],"
			+ "\"amounts_per_payment_type\":[{\"payment_type\":\"CASH\",\"amount\":\"12.97\"}]}}}}";

	private static FiskalyStandIn cloud;

	@BeforeAll
	static void startCloud() throws Exception {
		cloud = new FiskalyStandIn(0, KEY, "geheim");
		System.setProperty("fiskaly.baseUrl", "http://127.0.0.1:" + cloud.getPort());
	}

	@AfterAll
	static void stopCloud() {
		cloud.stop();
	}

	@Test
	void signsATransactionInTwoRevisionsAndExportsIt(@TempDir Path dir) throws Exception {
		assertTrue(FiskalyInterface.startInterface(KEY, "geheim", 2).isOk());
		Result tss = FiskalyInterface.createTss(KEY, "Kasse 1");
		assertEquals(200, tss.statusCode, tss.errorMessage);
		assertFalse(tss.tssId.isEmpty());
		assertFalse(tss.puk.isEmpty());
		Result client = FiskalyInterface.createClient(KEY, tss.tssId);
		assertTrue(client.isOk(), client.errorMessage);

		Result start = FiskalyInterface.transaction(KEY, tss.tssId, client.clientId, "", 0, "{\"state\":\"ACTIVE\"}");
		assertTrue(start.isOk(), start.errorMessage);
		assertEquals("1", start.getResponseField("number"));
		assertEquals("", start.getResponseField("qr_code_data"));
		Result finish = FiskalyInterface.transaction(KEY, tss.tssId, client.clientId, start.transactionId, 1, RECEIPT);
		assertTrue(finish.isOk(), finish.errorMessage);
		assertEquals(start.transactionId, finish.transactionId);
		assertEquals(tss.tssId, finish.getResponseField("tss_id"));
		assertEquals("1", finish.getResponseField("number"));
		assertEquals("RECEIPT", finish.getResponseField("schema.standard_v1.receipt.receipt_type"));
		assertEquals("2", finish.getResponseField("signature.counter"));
		assertFalse(finish.getResponseField("signature.value").isEmpty());
		assertFalse(finish.getResponseField("time_end").isEmpty());
		assertTrue(finish.getResponseField("qr_code_data").startsWith("V0;" + client.clientId + ";Kassenbeleg-V1;Beleg^11.90_1.07_0.00_0.00_0.00^12.97:Bar;1;2;"),
				finish.getResponseField("qr_code_data"));

		Result stale = FiskalyInterface.transaction(KEY, tss.tssId, client.clientId, start.transactionId, 1, RECEIPT);
		assertEquals(409, stale.statusCode);
		assertFalse(stale.errorMessage.isEmpty());
		assertEquals("E_TX_REVISION", stale.getResponseField("code"));

		Result data = FiskalyInterface.getTssData(KEY, tss.tssId);
		assertTrue(data.isOk(), data.errorMessage);
		assertEquals(tss.tssId, data.getResponseField("_id"));
		assertEquals("INITIALIZED", data.getResponseField("state"));
		assertEquals("ecdsa-plain-SHA256", data.getResponseField("signature_algorithm"));
		assertTrue(data.getResponseField("certificate").startsWith("-----BEGIN CERTIFICATE-----"));

		String tarFile = dir.resolve("tss.tar").toString();
		Result export = FiskalyInterface.getExport(KEY, tss.tssId, "", 0, 0, 0, 0, 0, 0, tarFile);
		assertTrue(export.isOk(), export.errorMessage);
		List<String> entries = new ArrayList<String>();
		try (TarInputStream tar = new TarInputStream(new FileInputStream(tarFile))) {
			for (TarEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
				entries.add(entry.getName());
			}
		}
		assertEquals(3, entries.size(), entries.toString());
		assertTrue(entries.get(1).contains("_Sig-2_Log-Tra_No-1_Finish_Client-" + client.clientId), entries.toString());

		assertTrue(FiskalyInterface.disableTss(KEY, tss.tssId).isOk());
		assertEquals("DISABLED", FiskalyInterface.getTssData(KEY, tss.tssId).getResponseField("state"));
		assertFalse(FiskalyInterface.transaction(KEY, tss.tssId, client.clientId, "", 0, "{\"state\":\"ACTIVE\"}").isOk());
	}

	@Test
	void refusesAWrongSecret() {
		Result login = FiskalyInterface.startInterface(KEY, "falsch", 2);
		assertFalse(login.isOk());
		assertEquals(401, login.statusCode);
		assertFalse(login.errorMessage.isEmpty());
		assertEquals(401, FiskalyInterface.createTss(KEY, "Kasse 2").statusCode);
	}
}
