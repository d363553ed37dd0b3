// Replacement for the app's own API server (and the S3 / Cognito endpoints its AWS client uses):
// a small working server over in-memory state on a loopback port, for tests and local runs.
package com.ralratra.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves the app's API under /api/ and the two Cognito identity calls under /cognito; the files
 * the S3 client uploads are kept by {@link Storage} on a second port. Stripe's and Balanced's
 * stand-ins ({@link StripeApi}, {@link BalancedApi}) answer under /stripe/ and /balanced/. Handlers live in
 * {@link Accounts} and {@link Activities}; they share the tables and helpers here. Every call runs
 * under one lock, so the data stays consistent.
 */
public class ApiServer {

	static final String COOKIE = "iphone_auth_token";
	static final ObjectMapper JSON = new ObjectMapper();
	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DATETIME_T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/** Rows by table name, then by id. Keys starting with '_' are the server's own and never sent. */
	final Map<String, Map<Long, Row>> tables = new HashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, Object[]> healthTokens = new HashMap<>();
	final Clock clock;
	private final AtomicLong ids = new AtomicLong();
	private final SecureRandom random = new SecureRandom();
	private final List<Object[]> routes = new ArrayList<>();
	/** Twitter's stand-in, under /twitter/. */
	public final TwitterApi twitter = new TwitterApi(this);
	private HttpServer http;
	private Storage storage;
	private ExecutorService pool;

	/** A stored object, or a reply object, by field name. */
	static class Row extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;
	}

	interface Handler {
		Object run(Call c) throws Exception;
	}

	/** An error reply: the HTTP status and the message the app shows. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public ApiServer() {
		this(Clock.systemDefaultZone());
	}

	public ApiServer(Clock clock) {
		this.clock = clock;
		new Accounts(this);
		new Activities(this);
		new TokenExchange(this);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
		ApiServer server = new ApiServer();
		System.out.println("http://127.0.0.1:" + server.start(port) + "/");
		System.out.println("S3 endpoint http://127.0.0.1:" + server.storagePort() + "/s3");
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. Returns the bound port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/cognito", this::cognito);
		http.createContext("/stripe/v1/tokens", new StripeApi(this)::tokens);
		http.createContext("/balanced/bank_accounts", new BalancedApi(this)::bankAccounts);
		http.createContext("/oauth2/", this::api);
		http.createContext("/twitter/", twitter);
		pool = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "api-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);
		http.start();
		storage = new Storage(pool);
		return http.getAddress().getPort();
	}

	/** The port of the S3 file storage: endpoint http://127.0.0.1:PORT/s3, path style. */
	public synchronized int storagePort() {
		return storage.port();
	}

	public synchronized void stop() throws IOException {
		if (http != null) {
			storage.close();
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	// Data the app cannot create itself: pools, promo codes (which credit rewards), the exercise catalogue.

	/** A pool users join by identifier; members get a payment source of the given type and the pool's health deductible. */
	public synchronized long addPool(String identifier, String name, String paymentSourceType, BigDecimal deductible, int... pactTypes) {
		List<Integer> types = new ArrayList<>();
		for (int type : pactTypes) {
			types.add(type);
		}
		return (Long) insert("pools", row("name", name, "pact_types", types, "payment_source_types", new ArrayList<>(Arrays.asList(paymentSourceType)),
				"_identifier", identifier, "_deductible", deductible)).get("id");
	}

	/** A promo code that credits the given amount to the reward account of each user who sends it. */
	public synchronized void addPromoCode(String code, BigDecimal amount) {
		insert("promo_codes", row("_code", code, "_amount", amount));
	}

	/** A copy of the user's latest notification as kept here, with its "_seen" and "_received" marks. */
	public synchronized Map<String, Object> latestNotification(String email) {
		List<Row> all = select("notifications", "_user", find("users", "_email", email).get("id"));
		return new HashMap<>(all.get(all.size() - 1));
	}

	/** PayPal's side: the owner of that PayPal e-mail has verified the account with PayPal. */
	public synchronized void verifyPayPalAccount(String email) {
		insert("paypal_verified", row("_email", email));
	}

	/** The card issuer's side: it approves the card with that number, which Stripe's stand-in otherwise declines. */
	public synchronized void approveCard(String number) {
		insert("approved_cards", row("_number", number));
	}

	/** The bank's side: it has confirmed the user's account with that href. */
	public synchronized void verifyBankAccount(String email, String href) {
		find("bank_accounts", "_user", find("users", "_email", email).get("id"), "_href", href).put("verified", true);
	}

	/** The claims processor's side: a claim's new status with its fields (1: "message"; 2: the amounts). */
	public synchronized void setClaimStatus(long claimId, int status, Object... fields) {
		Row claim = table("claims").get(claimId);
		claim.put("status", status);
		claim.putAll(row(fields));
	}

	/** The server's judging of a finished workout: its new status (e.g. 21: checked out too far from its gym). */
	public synchronized void setAttendanceStatus(long attendanceId, int status) {
		table("attendances").get(attendanceId).put("status_code", status);
	}

	/** The pool's side: an amount the user earned (e.g. a share of others' stakes), counted against the deductible. */
	public synchronized void addHealthEarning(String email, String title, BigDecimal amount) {
		insert("health_earnings", row("_user", find("users", "_email", email).get("id"), "date", utcNow(), "title", title, "amount", amount));
	}

	public synchronized long addExercise(String name, int type, long subcategoryId) {
		String now = utcNow();
		return (Long) insert("exercises", row("created_at", now, "updated_at", now, "exercise_subcategory_id", subcategoryId, "name", name,
				"exercise_type", type, "_updated", now().format(DATETIME))).get("id");
	}

	/** A day's steps that a connected app recorded for the user; its service's next sync hands it over. */
	public synchronized void addAppActivity(String email, long serviceId, LocalDate day, int steps) {
		Row user = find("users", "_email", email);
		String time = day.atTime(12, 0).format(DATETIME_T);
		insert("attendances", row("activity_type", "meal log", "source", "api", "enter", time, "exit", time, "status_code", 1,
				"value1", String.valueOf(steps), "user_id", user.get("id"), "_user", user.get("id"), "_service", serviceId));
	}

	/** The server's prompt to share an attendance (notification type 2): a new, unfinished feed item of the given type for it; returns the notification's id. */
	public synchronized long promptShare(long attendanceId, int feedItemType, String title, String message) {
		Row a = table("attendances").get(attendanceId);
		Object item = insert("feed_items", row("title", title, "message", message, "privacy", 1, "type", feedItemType, "image_url", null,
				"created_at", utcNow(), "_user", a.get("_user"), "_object", attendanceId, "_complete", false)).get("id");
		return (Long) Accounts.notify(this, (Long) a.get("_user"), 2, title, message, item).get("id");
	}

	/** A notification of the given type (e.g. 4: a week's result to share) about one of the user's feed items; returns its id. */
	public synchronized long notifyAbout(long feedItemId, int type, String title, String message) {
		return (Long) Accounts.notify(this, (Long) table("feed_items").get(feedItemId).get("_user"), type, title, message, feedItemId).get("id");
	}

	// Routing

	/** A pattern starting with '!' is open to all; the others need the session cookie. '#' matches an id. */
	void route(String method, String pattern, Handler handler) {
		routes.add(new Object[] {method, pattern.replace("!", "").split("/"), handler, pattern.startsWith("!")});
	}

	private void api(HttpExchange ex) throws IOException {
		int status = 200;
		Object reply;
		Call call = null;
		String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
		Object[] found = null;
		for (Object[] r : routes) {
			if (r[0].equals(ex.getRequestMethod()) && matches((String[]) r[1], seg)) {
				found = r;
				break;
			}
		}
		try {
			if (found == null) {
				throw new Fail(404, "Not found");
			}
			call = new Call(this, ex, seg);
			synchronized (this) {
				if (!(Boolean) found[3]) {
					call.user();
				}
				reply = ((Handler) found[2]).run(call);
			}
		} catch (Fail f) {
			status = f.status;
			String path = ex.getRequestURI().getPath();
			reply = path.equals("/api/permissions") && ex.getRequestMethod().equals("GET") ? new ArrayList<>()
					: path.equals("/api/devices") ? row("device", row("success", 0, "message", f.getMessage()))
					: row("success", 0, "message", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = row("success", 0, "message", "Server error");
		}
		if (call != null && call.setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.setCookie + "; Path=/");
		}
		send(ex, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(clean(reply)));
	}

	private static boolean matches(String[] pattern, String[] seg) {
		if (pattern.length != seg.length) {
			return false;
		}
		for (int i = 0; i < seg.length; i++) {
			if (pattern[i].equals("#") ? !seg[i].matches("-?\\d+") : !pattern[i].equals(seg[i])) {
				return false;
			}
		}
		return true;
	}

	/** A copy without the server's own '_' keys, nested maps and lists included. */
	static Object clean(Object value) {
		if (value instanceof Map) {
			Row out = new Row();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!e.getKey().toString().startsWith("_")) {
					out.put(e.getKey().toString(), clean(e.getValue()));
				}
			}
			return out;
		}
		if (value instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) value) {
				out.add(clean(o));
			}
			return out;
		}
		return value;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> form(String encoded, Map<String, String> into) {
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				try {
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new Fail(400, "Bad encoding");
				}
			}
		}
		return into;
	}

	// Cognito identity: GetId and GetCredentialsForIdentity (JSON 1.1 over POST)

	private void cognito(HttpExchange ex) throws IOException {
		String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
		if (target == null) {
			send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
			return;
		}
		Map<?, ?> body = JSON.readValue(read(ex.getRequestBody()), Map.class);
		Object reply;
		int status = 200;
		synchronized (this) {
			if (target.endsWith(".GetId") && body.get("IdentityPoolId") != null) {
				reply = row("IdentityId", body.get("IdentityPoolId").toString().split(":")[0] + ":" + token());
			} else if (target.endsWith(".GetCredentialsForIdentity") && body.get("IdentityId") != null) {
				reply = row("IdentityId", body.get("IdentityId"), "Credentials", row("AccessKeyId", "ASIA" + token().substring(0, 16).toUpperCase(),
						"SecretKey", token(), "SessionToken", token(), "Expiration", clock.millis() / 1000 + 3600));
			} else {
				status = 400;
				reply = row("__type", "InvalidParameterException", "message", "Unsupported call " + target);
			}
		}
		send(ex, status, "application/x-amz-json-1.1", JSON.writeValueAsBytes(reply));
	}

	// Helpers shared by the handlers

	static Row row(Object... keysAndValues) {
		Row row = new Row();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** A success envelope holding the given fields. */
	static Row ok(Object... keysAndValues) {
		Row reply = row(keysAndValues);
		reply.put("success", 1);
		return reply;
	}

	Map<Long, Row> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	/** Gives the row the next id (the first key) and stores it. */
	Row insert(String table, Row values) {
		Row row = new Row();
		long id = ids.incrementAndGet();
		row.put("id", id);
		row.putAll(values);
		table(table).put(id, row);
		return row;
	}

	Row find(String table, Object... keysAndValues) {
		List<Row> all = select(table, keysAndValues);
		return all.isEmpty() ? null : all.get(0);
	}

	List<Row> select(String table, Object... keysAndValues) {
		List<Row> out = new ArrayList<>();
		rows:
		for (Row row : table(table).values()) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				Object v = row.get((String) keysAndValues[i]);
				if (v == null ? keysAndValues[i + 1] != null : !v.equals(keysAndValues[i + 1])) {
					continue rows;
				}
			}
			out.add(row);
		}
		return out;
	}

	/** The row with that id and owner, or a 404 reply. */
	Row owned(String table, long id, Row user) {
		Row row = table(table).get(id);
		if (row == null || (user != null && !user.get("id").equals(row.get("_user")))) {
			throw new Fail(404, "Not found");
		}
		return row;
	}

	String token() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	LocalDate today() {
		return LocalDate.now(clock);
	}

	LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	String utcNow() {
		return LocalDateTime.now(clock.withZone(ZoneOffset.UTC)).format(DATETIME_T);
	}

	static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
