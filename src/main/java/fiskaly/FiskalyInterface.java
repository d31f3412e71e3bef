package fiskaly;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Client of fiskaly's SIGN DE (KassenSichV) API version 2, the cloud TSE. The host is
 * https://kassensichv-middleware.fiskaly.com unless the system property fiskaly.baseUrl names another.
 */
public class FiskalyInterface {

	private static final HttpClient myHttp = HttpClient.newHttpClient();

	/** Per api key: base url, api secret, access token. */
	private static final Map<String, String[]> mySessions = new HashMap<String, String[]>();

	public static class Result {
		public int statusCode;
		public String errorMessage = "";
		public String tssId = "";
		public String puk = "";
		public String clientId = "";
		public String transactionId = "";
		private JSONObject myResponse = new JSONObject();

		public boolean isOk() {
			return statusCode >= 200 && statusCode < 300;
		}

		/** A field of the last JSON answer, e.g. "signature.counter"; "" if it has none. */
		public String getResponseField(String dottedPath) {
			Object value = myResponse.optQuery("/" + dottedPath.replace('.', '/'));
			return value == null ? "" : value.toString();
		}
	}

	private interface Steps {
		void run(Result result) throws Exception;
	}

	public static Result startInterface(String apiKey, String apiSecret, int apiVersion) {
		return run(result -> {
			String[] session = { System.getProperty("fiskaly.baseUrl", "https://kassensichv-middleware.fiskaly.com") + "/api/v" + apiVersion, apiSecret, null };
			mySessions.put(apiKey, session);
			if (call(apiKey, "POST", "/auth", new JSONObject().put("api_key", apiKey).put("api_secret", apiSecret), result)) {
				session[2] = result.myResponse.getString("access_token");
			}
		});
	}

	/** Creates a TSS and brings it to INITIALIZED, with an admin PIN set by the PUK the TSS answers. */
	public static Result createTss(String apiKey, String tssName) {
		return run(result -> {
			String tss = UUID.randomUUID().toString();
			if (call(apiKey, "PUT", "/tss/" + tss, new JSONObject(), result)) {
				result.tssId = tss;
				result.puk = result.myResponse.getString("admin_puk");
				if (call(apiKey, "PATCH", "/tss/" + tss, new JSONObject().put("state", "UNINITIALIZED"), result)
						&& call(apiKey, "PATCH", "/tss/" + tss + "/admin", new JSONObject().put("admin_puk", result.puk).put("new_admin_pin", adminPin(apiKey, tss)), result)) {
					adminCall(apiKey, tss, "PATCH", "/tss/" + tss, new JSONObject().put("state", "INITIALIZED").put("description", tssName), result);
				}
			}
		});
	}

	public static Result disableTss(String apiKey, String tssId) {
		return run(result -> adminCall(apiKey, tssId, "PATCH", "/tss/" + tssId, new JSONObject().put("state", "DISABLED"), result));
	}

	public static Result createClient(String apiKey, String tssId) {
		return run(result -> {
			String client = UUID.randomUUID().toString();
			if (adminCall(apiKey, tssId, "PUT", "/tss/" + tssId + "/client/" + client, new JSONObject().put("serial_number", client), result)) {
				result.clientId = client;
			}
		});
	}

	/**
	 * Writes revision lastRevision + 1 of a transaction (a new one if txId is empty). extraData is the JSON object of
	 * the transaction: its state (ACTIVE, FINISHED, CANCELLED) and, as the case may be, its schema (the receipt).
	 */
	public static Result transaction(String apiKey, String tssId, String clientId, String txId, int lastRevision, String extraData) {
		return run(result -> {
			String tx = txId.isEmpty() ? UUID.randomUUID().toString() : txId;
			if (call(apiKey, "PUT", "/tss/" + tssId + "/tx/" + tx + "?tx_revision=" + (lastRevision + 1), new JSONObject(extraData).put("client_id", clientId), result)) {
				result.transactionId = tx;
			}
		});
	}

	public static Result getTssData(String apiKey, String tssId) {
		return run(result -> call(apiKey, "GET", "/tss/" + tssId, null, result));
	}

	/** Starts an export (a value of 0 or "" leaves its filter out), waits for it and stores the TAR in tarFile. */
	public static Result getExport(String apiKey, String tssId, String clientId, int transactionNumber, int startTransactionNumber,
			int endTransactionNumber, int startDate, int endDate, int maximumNumberRecords, String tarFile) {
		return run(result -> {
			String export = "/tss/" + tssId + "/export/" + UUID.randomUUID();
			String[] names = { "transaction_number", "start_transaction_number", "end_transaction_number", "start_date", "end_date", "maximum_number_records" };
			int[] values = { transactionNumber, startTransactionNumber, endTransactionNumber, startDate, endDate, maximumNumberRecords };
			StringBuilder query = new StringBuilder(clientId.isEmpty() ? "" : "&client_id=" + clientId);
			for (int i = 0; i < names.length; i++) {
				if (values[i] != 0) {
					query.append('&').append(names[i]).append('=').append(values[i]);
				}
			}
			if (call(apiKey, "PUT", export + query.toString().replaceFirst("&", "?"), null, result)) {
				String state = result.myResponse.optString("state");
				while (result.isOk() && (state.equals("PENDING") || state.equals("WORKING"))) {
					Thread.sleep(1000);
					call(apiKey, "GET", export, null, result);
					state = result.myResponse.optString("state");
				}
				if (state.equals("COMPLETED")) {
					byte[] tar = send(apiKey, "GET", export + "/file", null, result);
					if (result.isOk()) {
						Files.write(Paths.get(tarFile), tar);
					}
				} else if (result.isOk()) {
					result.errorMessage = "Export " + state;
				}
			}
		});
	}

	private static Result run(Steps steps) {
		Result result = new Result();
		try {
			steps.run(result);
		} catch (Exception e) {
			result.statusCode = 0;
			result.errorMessage = e.toString();
		}
		return result;
	}

	/** Runs one call as the TSS's admin: signs in with the admin PIN before and out after it. */
	private static boolean adminCall(String apiKey, String tss, String method, String path, JSONObject body, Result result) throws Exception {
		if (call(apiKey, "POST", "/tss/" + tss + "/admin/auth", new JSONObject().put("admin_pin", adminPin(apiKey, tss)), result)
				&& call(apiKey, method, path, body, result)) {
			JSONObject answer = result.myResponse;
			call(apiKey, "POST", "/tss/" + tss + "/admin/logout", new JSONObject(), result);
			result.myResponse = answer;
		}
		return result.isOk();
	}

	/** The admin PIN of a TSS, derived from the api secret and the TSS id so that it needs no storing. */
	private static String adminPin(String apiKey, String tss) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((mySessions.get(apiKey)[1] + tss).getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(hash, 0, 6);
	}

	private static boolean call(String apiKey, String method, String path, JSONObject body, Result result) throws Exception {
		send(apiKey, method, path, body, result);
		return result.isOk();
	}

	private static byte[] send(String apiKey, String method, String path, JSONObject body, Result result) throws Exception {
		String[] session = mySessions.get(apiKey);
		if (session == null) {
			throw new IllegalStateException("startInterface was not called for this api key");
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(session[0] + path)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
		if (session[2] != null) {
			request.header("Authorization", "Bearer " + session[2]);
		}
		HttpResponse<byte[]> response = myHttp.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		String text = new String(response.body(), StandardCharsets.UTF_8);
		result.statusCode = response.statusCode();
		result.myResponse = response.headers().firstValue("Content-Type").orElse("").contains("json") && !text.isBlank() ? new JSONObject(text) : new JSONObject();
		result.errorMessage = result.isOk() ? "" : result.myResponse.optString("message", text);
		return response.body();
	}
}
