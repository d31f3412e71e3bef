/*
 * Stand-in for the fiskaly cloud: fiskaly SIGN DE, the KassenSichV API version 2 (cloud TSE) at
 * https://kassensichv-middleware.fiskaly.com/api/v2, as fiskaly.FiskalyInterface (client commands dw dx dy dz ea eb ec) uses it.
 * An HTTP server on 127.0.0.1 serving the calls FiskalyInterface makes: POST auth; PUT, GET, PATCH tss/{id}; PATCH tss/{id}/admin;
 * POST tss/{id}/admin/auth and /logout; PUT tss/{id}/client/{id}; PUT tss/{id}/tx/{id}?tx_revision=n; PUT and GET
 * tss/{id}/export/{id} and GET tss/{id}/export/{id}/file. It keeps real state: TSS states (CREATED, UNINITIALIZED, INITIALIZED,
 * DISABLED), admin PUK and PIN, admin sign-in, clients, transactions and their revisions, a transaction number and a signature
 * counter per TSS. Each TSS generates an ECDSA P-256 key and a self-signed certificate; every transaction revision is signed
 * (ecdsa-plain-SHA256) over the V0 QR code fields, finished and cancelled ones get the V0 QR code data. An export is a TAR of
 * the signed log records it selects and the certificate. A wrong key or secret gets 401, unknown ids 404, a stale revision 409.
 *
 * Start: java -cp <classpath> standin.FiskalyStandIn <port> [<api key> <api secret>]   (default test_key / test_secret)
 * and run the client with -Dfiskaly.baseUrl=http://127.0.0.1:<port>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FiskalyStandIn {

	private static final String ALGORITHM = "ecdsa-plain-SHA256";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final Map<String, String> RECEIPT_TYPES = Map.of("RECEIPT", "Beleg", "TRAINING", "AVTraining", "TRANSFER", "AVTransfer",
			"ORDER", "AVBestellung", "CANCELLATION", "AVBelegabbruch", "ABORT", "AVBelegabbruch", "BENEFIT_IN_KIND", "AVSachbezug",
			"INVOICE", "AVRechnung");

	private final String myKey;
	private final String mySecret;
	private final HttpServer myServer;
	private final Set<String> myTokens = new HashSet<String>();
	private final Map<String, Tss> myTss = new HashMap<String, Tss>();

	private static class Tss {
		JSONObject data = new JSONObject();
		String puk = String.format("%010d", new Random().nextInt(1_000_000_000));
		String pin;
		boolean admin;
		KeyPair keys;
		long counter;
		int number;
		Map<String, JSONObject> clients = new HashMap<String, JSONObject>();
		Map<String, JSONObject> txs = new HashMap<String, JSONObject>();
		List<JSONObject> log = new ArrayList<JSONObject>();
		Map<String, byte[]> exports = new HashMap<String, byte[]>();
	}

	private static class ApiError extends Exception {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	public FiskalyStandIn(int port, String apiKey, String apiSecret) throws IOException {
		myKey = apiKey;
		mySecret = apiSecret;
		myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		myServer.createContext("/api/v2/", this::handle);
		myServer.start();
	}

	public int getPort() {
		return myServer.getAddress().getPort();
	}

	public void stop() {
		myServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json";
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			Object answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring("/api/v2/".length()), query,
					text.isBlank() ? new JSONObject() : new JSONObject(text), exchange.getRequestHeaders().getFirst("Authorization"));
			if (answer instanceof byte[]) {
				out = (byte[]) answer;
				type = "application/x-tar";
			} else {
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(400, "E_BAD_REQUEST", e.toString());
			status = error.status;
			out = new JSONObject().put("status_code", status).put("error", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : status == 409 ? "Conflict" : "Bad Request")
					.put("code", error.code).put("message", error.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("fiskaly stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(out);
		}
	}

	private Object answer(String method, String path, Map<String, String> query, JSONObject body, String authorization) throws Exception {
		if (method.equals("POST") && path.equals("auth")) {
			if (!myKey.equals(body.optString("api_key")) || !mySecret.equals(body.optString("api_secret"))) {
				throw new ApiError(401, "E_UNAUTHORIZED", "Wrong api key or api secret");
			}
			String token = UUID.randomUUID().toString();
			myTokens.add(token);
			return new JSONObject().put("access_token", token).put("access_token_expires_in", 86400).put("refresh_token", UUID.randomUUID().toString())
					.put("refresh_token_expires_in", 172800);
		}
		if (authorization == null || !myTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			throw new ApiError(401, "E_UNAUTHORIZED", "Missing or invalid access token");
		}
		String[] p = path.split("/");
		String route = method + " " + path.replaceAll("^tss/[^/]+", "tss/*").replaceAll("^tss/\\*/(client|tx|export)/[^/]+", "tss/*/$1/*");
		Tss tss = p.length > 1 ? myTss.get(p[1]) : null;
		if (route.equals("PUT tss/*")) {
			if (tss != null) {
				throw new ApiError(409, "E_TSS_CONFLICT", "TSS " + p[1] + " exists already");
			}
			return createTss(p[1]);
		}
		if (tss == null) {
			throw new ApiError(404, "E_TSS_NOT_FOUND", "No TSS " + (p.length > 1 ? p[1] : ""));
		}
		switch (route) {
		case "GET tss/*":
			return tss.data;
		case "PATCH tss/*": {
			String from = tss.data.getString("state");
			String to = body.getString("state");
			if (!(from.equals("CREATED") && to.equals("UNINITIALIZED") || from.equals("UNINITIALIZED") && to.equals("INITIALIZED")
					|| from.matches("UNINITIALIZED|INITIALIZED") && to.equals("DISABLED"))) {
				throw new ApiError(400, "E_TSS_STATE", "TSS state " + from + " cannot change to " + to);
			}
			if (!to.equals("UNINITIALIZED")) {
				requireAdmin(tss);
			}
			return tss.data.put("state", to).put("description", body.optString("description", tss.data.getString("description")));
		}
		case "PATCH tss/*/admin":
			if (!tss.puk.equals(body.getString("admin_puk"))) {
				throw new ApiError(401, "E_INVALID_PUK", "Wrong admin PUK");
			}
			if (!body.getString("new_admin_pin").matches("[a-zA-Z0-9-]{6,}")) {
				throw new ApiError(400, "E_INVALID_PIN", "The admin PIN needs 6 or more letters, digits or -");
			}
			tss.pin = body.getString("new_admin_pin");
			return new JSONObject();
		case "POST tss/*/admin/auth":
			if (tss.pin == null || !tss.pin.equals(body.getString("admin_pin"))) {
				throw new ApiError(401, "E_INVALID_PIN", "Wrong admin PIN");
			}
			tss.admin = true;
			return new JSONObject();
		case "POST tss/*/admin/logout":
			tss.admin = false;
			return new JSONObject();
		case "PUT tss/*/client/*": {
			requireInitialized(tss);
			requireAdmin(tss);
			JSONObject client = new JSONObject().put("_id", p[3]).put("_type", "CLIENT").put("serial_number", body.getString("serial_number"))
					.put("state", "REGISTERED").put("tss_id", p[1]).put("time_creation", Instant.now().getEpochSecond());
			tss.clients.put(p[3], client);
			return client;
		}
		case "PUT tss/*/tx/*":
			return transaction(tss, p[3], Integer.parseInt(query.get("tx_revision")), body);
		case "PUT tss/*/export/*":
			tss.exports.put(p[3], export(tss, query));
			return new JSONObject().put("_id", p[3]).put("_type", "EXPORT").put("tss_id", p[1]).put("state", "PENDING");
		case "GET tss/*/export/*":
			exportOf(tss, p[3]);
			return new JSONObject().put("_id", p[3]).put("_type", "EXPORT").put("tss_id", p[1]).put("state", "COMPLETED");
		case "GET tss/*/export/*/file":
			return exportOf(tss, p[3]);
		default:
			throw new ApiError(404, "E_NOT_FOUND", "No route " + method + " " + path);
		}
	}

	private JSONObject createTss(String id) throws Exception {
		Tss tss = new Tss();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		tss.keys = generator.generateKeyPair();
		byte[] spki = tss.keys.getPublic().getEncoded();
		byte[] point = Arrays.copyOfRange(spki, spki.length - 65, spki.length);
		String serial = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(point));
		tss.data.put("_id", id).put("_type", "TSS").put("_env", "TEST").put("state", "CREATED").put("description", "").put("serial_number", serial)
				.put("public_key", Base64.getEncoder().encodeToString(point)).put("certificate", certificate(tss.keys, serial))
				.put("signature_algorithm", ALGORITHM).put("signature_timestamp_format", "unixTime").put("transaction_data_encoding", "UTF-8")
				.put("time_creation", Instant.now().getEpochSecond());
		myTss.put(id, tss);
		return new JSONObject(tss.data.toString()).put("admin_puk", tss.puk);
	}

	private static JSONObject transaction(Tss tss, String id, int revision, JSONObject body) throws Exception {
		requireInitialized(tss);
		JSONObject client = tss.clients.get(body.getString("client_id"));
		if (client == null) {
			throw new ApiError(404, "E_CLIENT_NOT_FOUND", "No client " + body.getString("client_id"));
		}
		JSONObject tx = tss.txs.get(id);
		int latest = tx == null ? 0 : tx.getInt("latest_revision");
		if (revision != latest + 1) {
			throw new ApiError(409, "E_TX_REVISION", "Revision " + revision + " of transaction " + id + " does not follow revision " + latest);
		}
		if (tx != null && !tx.getString("state").equals("ACTIVE")) {
			throw new ApiError(400, "E_TX_NOT_ACTIVE", "Transaction " + id + " is " + tx.getString("state"));
		}
		String state = body.getString("state");
		if (!state.matches("ACTIVE|FINISHED|CANCELLED")) {
			throw new ApiError(400, "E_TX_STATE", "Unknown transaction state " + state);
		}
		long now = Instant.now().getEpochSecond();
		if (tx == null) {
			tx = new JSONObject().put("_id", id).put("_type", "TRANSACTION").put("number", ++tss.number).put("time_start", now)
					.put("client_id", client.getString("_id")).put("client_serial_number", client.getString("serial_number"))
					.put("tss_id", tss.data.getString("_id")).put("tss_serial_number", tss.data.getString("serial_number"));
			tss.txs.put(id, tx);
		}
		tx.put("state", state).put("revision", revision).put("latest_revision", revision).put("schema", body.optJSONObject("schema"));
		if (!state.equals("ACTIVE")) {
			tx.put("time_end", now);
		}
		JSONObject receipt = (JSONObject) body.optQuery("/schema/standard_v1/receipt");
		String signed = String.join(";", "V0", client.getString("serial_number"), receipt == null ? "" : "Kassenbeleg-V1",
				receipt == null ? "" : processData(receipt), "" + tx.getInt("number"), "" + (++tss.counter), ISO.format(Instant.ofEpochSecond(tx.getLong("time_start"))),
				ISO.format(Instant.ofEpochSecond(now)), ALGORITHM, "unixTime");
		Signature signature = Signature.getInstance("SHA256withECDSAinP1363Format");
		signature.initSign(tss.keys.getPrivate());
		signature.update(signed.getBytes(StandardCharsets.UTF_8));
		String value = Base64.getEncoder().encodeToString(signature.sign());
		tx.put("signature", new JSONObject().put("value", value).put("algorithm", ALGORITHM).put("counter", tss.counter).put("public_key", tss.data.getString("public_key")));
		tx.put("log", new JSONObject().put("operation", revision == 1 ? "StartTransaction" : state.equals("ACTIVE") ? "UpdateTransaction" : "FinishTransaction")
				.put("timestamp", now).put("timestamp_format", "unixTime"));
		if (!state.equals("ACTIVE")) {
			tx.put("qr_code_data", signed + ";" + value + ";" + tss.data.getString("public_key"));
		}
		tss.log.add(new JSONObject(tx.toString()));
		return tx;
	}

	/** The process data of a receipt as DSFinV-K puts it: type^VAT amounts^payments. */
	private static String processData(JSONObject receipt) {
		StringBuilder vat = new StringBuilder();
		for (String rate : new String[] { "NORMAL", "REDUCED_1", "SPECIAL_RATE_1", "SPECIAL_RATE_2", "NULL" }) {
			String amount = "0.00";
			for (Object entry : receipt.optJSONArray("amounts_per_vat_rate", new JSONArray())) {
				amount = rate.equals(((JSONObject) entry).getString("vat_rate")) ? ((JSONObject) entry).getString("amount") : amount;
			}
			vat.append(vat.length() > 0 ? "_" : "").append(amount);
		}
		StringBuilder payments = new StringBuilder();
		for (Object entry : receipt.optJSONArray("amounts_per_payment_type", new JSONArray())) {
			JSONObject payment = (JSONObject) entry;
			String currency = payment.optString("currency_code", "EUR");
			payments.append(payments.length() > 0 ? "_" : "").append(payment.getString("amount")).append(payment.getString("payment_type").equals("CASH") ? ":Bar" : ":Unbar")
					.append(currency.equals("EUR") ? "" : ":" + currency);
		}
		return RECEIPT_TYPES.getOrDefault(receipt.getString("receipt_type"), "AVSonstige") + "^" + vat + "^" + payments;
	}

	/** A TAR of the log records the query selects (client_id, transaction numbers, dates, maximum_number_records) and the certificate. */
	private static byte[] export(Tss tss, Map<String, String> query) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarOutputStream tar = new TarOutputStream(bytes)) {
			tar.setLongFileMode(TarOutputStream.LONGFILE_GNU);
			int records = 0;
			for (JSONObject record : tss.log) {
				long number = record.getLong("number");
				long time = record.getJSONObject("log").getLong("timestamp");
				if (query.getOrDefault("client_id", record.getString("client_id")).equals(record.getString("client_id"))
						&& number == filter(query, "transaction_number", number) && number >= filter(query, "start_transaction_number", 0)
						&& number <= filter(query, "end_transaction_number", Long.MAX_VALUE) && time >= filter(query, "start_date", 0)
						&& time <= filter(query, "end_date", Long.MAX_VALUE) && records < filter(query, "maximum_number_records", Long.MAX_VALUE)) {
					records++;
					add(tar, "Unixt_" + time + "_Sig-" + record.getJSONObject("signature").getLong("counter") + "_Log-Tra_No-" + number + "_"
							+ record.getJSONObject("log").getString("operation").replace("Transaction", "") + "_Client-" + record.getString("client_serial_number") + ".log",
							record.toString(2).getBytes(StandardCharsets.UTF_8));
				}
			}
			add(tar, tss.data.getString("serial_number") + "_X509.pem", tss.data.getString("certificate").getBytes(StandardCharsets.US_ASCII));
		}
		return bytes.toByteArray();
	}

	private static long filter(Map<String, String> query, String name, long none) {
		return query.containsKey(name) ? Long.parseLong(query.get(name)) : none;
	}

	private static void add(TarOutputStream tar, String name, byte[] data) throws IOException {
		TarEntry entry = new TarEntry(name);
		entry.setSize(data.length);
		tar.putNextEntry(entry);
		tar.write(data);
		tar.closeEntry();
	}

	private static byte[] exportOf(Tss tss, String id) throws ApiError {
		if (!tss.exports.containsKey(id)) {
			throw new ApiError(404, "E_EXPORT_NOT_FOUND", "No export " + id);
		}
		return tss.exports.get(id);
	}

	private static void requireAdmin(Tss tss) throws ApiError {
		if (!tss.admin) {
			throw new ApiError(401, "E_ADMIN_NOT_AUTHENTICATED", "The admin is not signed in");
		}
	}

	private static void requireInitialized(Tss tss) throws ApiError {
		if (!tss.data.getString("state").equals("INITIALIZED")) {
			throw new ApiError(400, "E_TSS_NOT_INITIALIZED", "TSS is " + tss.data.getString("state"));
		}
	}

	/** A self-signed X.509 certificate (DER written out by hand) of the TSS's public key, PEM encoded. */
	private static String certificate(KeyPair keys, String serial) throws Exception {
		DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
		Instant now = Instant.now();
		byte[] algorithm = der(0x30, new byte[] { 6, 8, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 4, 3, 2 });
		byte[] name = der(0x30, der(0x31, der(0x30, new byte[] { 6, 3, 0x55, 4, 3 }, der(0x0c, serial.getBytes(StandardCharsets.UTF_8)))));
		byte[] validity = der(0x30, der(0x17, utc.format(now).getBytes(StandardCharsets.US_ASCII)),
				der(0x17, utc.format(now.plusSeconds(10L * 365 * 86400)).getBytes(StandardCharsets.US_ASCII)));
		byte[] tbs = der(0x30, der(0xa0, der(2, new byte[] { 2 })), der(2, new byte[] { 1 }), algorithm, name, validity, name, keys.getPublic().getEncoded());
		Signature signature = Signature.getInstance("SHA256withECDSA");
		signature.initSign(keys.getPrivate());
		signature.update(tbs);
		byte[] certificate = der(0x30, tbs, algorithm, der(3, new byte[] { 0 }, signature.sign()));
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(certificate) + "\n-----END CERTIFICATE-----\n";
	}

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			content.writeBytes(part);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.size();
		if (length >= 256) {
			out.write(0x82);
			out.write(length >> 8);
		} else if (length >= 128) {
			out.write(0x81);
		}
		out.write(length);
		out.writeBytes(content.toByteArray());
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		FiskalyStandIn cloud = new FiskalyStandIn(Integer.parseInt(args[0]), args.length > 2 ? args[1] : "test_key", args.length > 2 ? args[2] : "test_secret");
		System.out.println("fiskaly stand-in listening on http://127.0.0.1:" + cloud.getPort() + "/api/v2");
	}
}
