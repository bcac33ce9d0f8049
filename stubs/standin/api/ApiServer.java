/*
 * Stand-in for the app's API server and for the Softlane number lookup, which cannot be had. One
 * small HTTP server on this machine (the address HttpUtil's api_base_url and softlane_url settings
 * name) serving every call HttpUtil makes, with its own rules on in-memory state:
 *
 *   POST /verify          number, send_sms  -> {"data":{code,pin,pin_state,hashkey}}; 400 unless
 *                                              the number is 0 and ten more digits. A fresh code
 *                                              each time; the hashkey is made at the number's
 *                                              first verify and kept while the server runs.
 *   POST /register        number, pin, pin_state, hashkey -> stores the PIN; 401 "Invalid hashkey"
 *   GET  /softlane/user   -> {"user":{"phonenum":ten digits}} of the connected phone; 404 if none
 *   GET  /keyword         duration, call_network, call_amount, text_network, text_amount, surf
 *                         -> {"success","status","keyword","amount"} (pricing rules at price());
 *                         an unli-site bundle whose free site has no id (0) -> "No keyword found."
 *   GET  /gounli/keyword  sites -> keyword and amount of an unli-site promo (rules at unliSite())
 *   POST /subscribe       number, hashkey, keyword, amount, promo_name, sites, network_bundle,
 *                         duration, ... -> records the subscription; 401 "Invalid hashkey"
 *   GET  /promos/recent   number, hashkey -> {"data":[the number's subscriptions, newest first]}
 *   GET  /promos/popular  -> {"data":[matrix promos by subscription count, then matrix order; 10]}
 *
 * Errors are {"error":{"message":...}} with a 4xx status. Run: main [connected ten-digit number].
 */
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

public class ApiServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_MATRIX = "src/main/assets/matrix.json";

	/** The app's PromoBuilderFragment.siteToNumberMap: surf id n names entry n-1. */
	private static final List<String> SURF_IDS = Arrays.asList("unlimited", "10", "20", "50", "300",
			"1000", "facebook", "twitter", "instagram", "foursquare", "pinterest", "viber", "kakaotalk",
			"whatsapp", "wechat", "bb chat", "snapchat", "youtube", "pep", "9gag", "wikipedia", "yahoo!",
			"google", "olx.ph", "zalora", "gma news", "spotify", "tumblr", "abs-cbn news", "30", "100",
			"2000");
	private static final String[] CALL = { "intra_bulk_voice", "intra_unli_voice", "allnet_bulk_voice",
			"allnet_unli_voice" };
	private static final String[] TEXT = { "intra_bulk_sms", "intra_unli_sms", "allnet_bulk_sms",
			"allnet_unli_sms" };
	private static final String[] DATA = { "bulk_data", "unli_data" };
	/** Keyword endings of the free sites, as the app's UnliSite keys have them (GOUNLI25FB...). */
	private static final Map<String, String> SITE_CODES = Map.of("facebook", "FB", "twitter", "T",
			"instagram", "IG", "yahoo", "Y", "google", "G", "viber", "V", "foursquare", "F", "wechat", "W");
	private static final int SITE_PRICE = 5;

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final JsonArray matrix;
	private final HttpServer http;
	private final Map<String, String> codes = new HashMap<>(), hashkeys = new HashMap<>(),
			pins = new HashMap<>(), pinStates = new HashMap<>();
	private final List<JsonObject> subscriptions = new ArrayList<>();
	private String connectedNumber;

	private ApiServer(int port, String matrixPath) throws IOException {
		matrix = gson.fromJson(Files.readString(Paths.get(matrixPath)), JsonArray.class);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("/verify", this::verify);
		route("/register", this::register);
		route("/softlane/user", p -> connectedNumber == null
				? error(404, "No number for this connection.")
				: reply(200, obj("user", obj("phonenum", connectedNumber))));
		route("/keyword", this::price);
		route("/gounli/keyword", this::unliSite);
		route("/subscribe", this::subscribe);
		route("/promos/recent", this::recent);
		route("/promos/popular", p -> reply(200, obj("data", popular())));
	}

	public static ApiServer start(int port, String matrixPath) throws IOException {
		ApiServer server = new ApiServer(port, matrixPath);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The number the Softlane lookup gives for the connected phone (ten digits), or none. */
	public synchronized void setConnectedNumber(String tenDigitsOrNull) {
		connectedNumber = tenDigitsOrNull;
	}

	/** The last verification code made for the number, or null. */
	public synchronized String codeFor(String number) {
		return codes.get(number);
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(DEFAULT_PORT, DEFAULT_MATRIX);
		if (args.length > 0) {
			server.setConnectedNumber(args[0]);
		}
		System.out.println("API stand-in on http://127.0.0.1:" + DEFAULT_PORT + "/, "
				+ server.matrix.size() + " matrix promos, connected number: " + server.connectedNumber);
		Thread.currentThread().join();
	}

	// ---- routes: each takes the request's parameters and gives {status, body} ----

	private Object[] verify(Map<String, String> p) {
		String number = p.getOrDefault("number", "");
		if (!number.matches("0\\d{10}")) {
			return error(400, "Invalid mobile number.");
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(number, code);
		String hashkey = hashkeys.computeIfAbsent(number, n -> Long.toHexString(random.nextLong()));
		if ("1".equals(p.get("send_sms"))) {
			System.out.println("SMS to " + number + ": your verification code is " + code);
		}
		JsonObject data = obj("code", code, "pin", pins.getOrDefault(number, ""), "hashkey", hashkey);
		data.addProperty("pin_state", Integer.parseInt(pinStates.getOrDefault(number, "0")));
		return reply(200, obj("data", data));
	}

	private Object[] register(Map<String, String> p) {
		String number = p.get("number");
		if (!hashkeyValid(p)) {
			return error(401, "Invalid hashkey");
		}
		pins.put(number, p.getOrDefault("pin", ""));
		pinStates.put(number, "1".equals(p.get("pin_state")) ? "1" : "0");
		return reply(200, obj("success", true, "status", 200));
	}

	/**
	 * Pricing of a built promo. The surf ids give a data amount ("unlimited" or MB) and sites.
	 * A matrix row of the same duration with exactly these call, text and data values gives the
	 * amount. A combination the matrix lacks costs the sum of its parts, each part (call, text,
	 * data) priced by the cheapest matrix row of that duration having that part. Every site adds
	 * P5. The keyword is the row's; a bundle with sites, or one the matrix lacks, gets its own:
	 * "GS<amount>D<duration>". Nothing to price, or a part no row has: "No keyword found.".
	 * Unli-site bundles go to the unli-site rule.
	 */
	private Object[] price(Map<String, String> p) {
		String duration = p.getOrDefault("duration", "");
		Map<String, String> want = new HashMap<>();
		setPart(want, CALL, p.get("call_network"), p.get("call_amount"));
		setPart(want, TEXT, p.get("text_network"), p.get("text_amount"));
		int sites = 0;
		List<String> names = new ArrayList<>();
		for (String id : p.getOrDefault("surf", "").split("-")) {
			int n = id.matches("\\d+") ? Integer.parseInt(id) : 0;
			String name = n > 0 && n <= SURF_IDS.size() ? SURF_IDS.get(n - 1) : null;
			if ("unlimited".equals(name)) {
				want.put("unli_data", "1");
			} else if (name != null && name.matches("\\d+")) {
				want.put("bulk_data", name);
			} else if (name != null) {
				sites++;
				names.add(name);
			} else if (id.equals("0")) {
				names.add("");
			}
		}
		// Unli Globe/TM calls, unli all-network texts and unli data with sites is the unli-site
		// bundle, which the subscribe screen asks about for a site promo: it is priced by the
		// unli-site rule. Id 0 is a site the app's number map lacks: it counts as an added site,
		// but a free site without a name cannot be priced.
		if ("1".equals(want.get(CALL[1])) && "1".equals(want.get(TEXT[3])) && "1".equals(want.get(DATA[1]))
				&& !names.isEmpty()) {
			return names.get(0).isEmpty() ? error(404, "No keyword found.") : unliPrice(names);
		}
		for (JsonElement e : matrix) {
			JsonObject row = e.getAsJsonObject();
			if (duration.equals(field(row, "duration")) && has(row, want, CALL) && has(row, want, TEXT)
					&& has(row, want, DATA)) {
				int total = amount(row) + SITE_PRICE * sites;
				return keyword(sites == 0 ? field(row, "keyword") : "GS" + total + "D" + duration, total);
			}
		}
		int total = SITE_PRICE * sites;
		for (String[] part : new String[][] { CALL, TEXT, DATA }) {
			if (Arrays.stream(part).allMatch(c -> want.getOrDefault(c, "0").equals("0"))) {
				continue;
			}
			Integer cheapest = null;
			for (JsonElement e : matrix) {
				JsonObject row = e.getAsJsonObject();
				if (duration.equals(field(row, "duration")) && has(row, want, part)
						&& (cheapest == null || amount(row) < cheapest)) {
					cheapest = amount(row);
				}
			}
			if (cheapest == null) {
				return error(404, "No keyword found.");
			}
			total += cheapest;
		}
		return total == 0 ? error(404, "No keyword found.") : keyword("GS" + total + "D" + duration, total);
	}

	/**
	 * Unli-site promos: the free site alone costs P25, with 2 added sites P30, with 5 added P35;
	 * the keyword is GOUNLI, the amount and the free site's code (GOUNLI30FB). Other counts are
	 * refused.
	 */
	private Object[] unliSite(Map<String, String> p) {
		List<String> sites = new ArrayList<>();
		for (String s : p.getOrDefault("sites", "").split(",")) {
			if (!s.trim().isEmpty()) {
				sites.add(s.trim().toLowerCase(Locale.US));
			}
		}
		return unliPrice(sites);
	}

	private Object[] unliPrice(List<String> sites) {
		int added = sites.size() - 1;
		if (added != 0 && added != 2 && added != 5) {
			return error(400, "Add 2 or 5 sites to your free site.");
		}
		int amount = 25 + (added == 0 ? 0 : added == 2 ? 5 : 10);
		String free = sites.get(0).replace("!", "");
		String code = SITE_CODES.getOrDefault(free, free.toUpperCase(Locale.US));
		return keyword("GOUNLI" + amount + code, amount);
	}

	private Object[] subscribe(Map<String, String> p) {
		if (!hashkeyValid(p)) {
			return error(401, "Invalid hashkey");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ssz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		JsonObject s = obj("number", p.get("number"), "keyword", p.getOrDefault("keyword", ""),
				"amount", p.getOrDefault("amount", "0"), "promo_name", p.getOrDefault("promo_name", ""),
				"sites", p.getOrDefault("sites", ""), "network_bundle", p.getOrDefault("network_bundle", ""),
				"duration", p.getOrDefault("duration", ""), "date_created", format.format(new Date()));
		subscriptions.add(s);
		return reply(200, obj("success", true, "status", 200, "keyword", s.get("keyword").getAsString()));
	}

	private Object[] recent(Map<String, String> p) {
		if (!hashkeyValid(p)) {
			return error(401, "Invalid hashkey");
		}
		JsonArray data = new JsonArray();
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).get("number").getAsString().equals(p.get("number"))) {
				JsonObject row = subscriptions.get(i).deepCopy();
				row.remove("number");
				data.add(row);
			}
		}
		return reply(200, obj("data", data));
	}

	/** Matrix promos ordered by how often they were subscribed, then by matrix order; at most 10. */
	private JsonArray popular() {
		Map<String, Integer> counts = new HashMap<>();
		for (JsonObject s : subscriptions) {
			counts.merge(s.get("keyword").getAsString(), 1, Integer::sum);
		}
		List<JsonObject> rows = new ArrayList<>();
		matrix.forEach(e -> rows.add(e.getAsJsonObject()));
		rows.sort((a, b) -> counts.getOrDefault(field(b, "keyword"), 0)
				- counts.getOrDefault(field(a, "keyword"), 0));
		JsonArray data = new JsonArray();
		rows.stream().limit(10).forEach(data::add);
		return data;
	}

	// ---- helpers ----

	private boolean hashkeyValid(Map<String, String> p) {
		String current = hashkeys.get(p.get("number"));
		return current != null && current.equals(p.get("hashkey"));
	}

	/** Network 1 fills the intra columns, 2 the all-net ones; amount "1" is unlimited. */
	private static void setPart(Map<String, String> want, String[] cols, String network, String amount) {
		int base = "1".equals(network) ? 0 : "2".equals(network) ? 2 : -1;
		if (base >= 0 && amount != null && !amount.equals("0")) {
			want.put(cols[base + (amount.equals("1") ? 1 : 0)], amount);
		}
	}

	private static boolean has(JsonObject row, Map<String, String> want, String[] cols) {
		return Arrays.stream(cols).allMatch(c -> field(row, c).equals(want.getOrDefault(c, "0")));
	}

	/** A matrix field as text; absent or empty reads "0", as the app's columns do. */
	private static String field(JsonObject row, String name) {
		JsonElement e = row.get(name);
		String s = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
		return s.isEmpty() ? "0" : s;
	}

	private static int amount(JsonObject row) {
		return (int) Double.parseDouble(field(row, "amount").replace(",", ""));
	}

	private Object[] keyword(String keyword, int amount) {
		return reply(200, obj("success", true, "status", 200, "keyword", keyword, "amount", amount));
	}

	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) pairs[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) pairs[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) pairs[i], (Boolean) v);
			} else {
				o.addProperty((String) pairs[i], v == null ? null : v.toString());
			}
		}
		return o;
	}

	private static Object[] reply(int status, JsonObject body) {
		return new Object[] { status, body };
	}

	private static Object[] error(int status, String message) {
		return reply(status, obj("error", obj("message", message)));
	}

	/** Serves a path: query and form parameters in, the route's JSON out, one request at a time. */
	private void route(String path, Function<Map<String, String>, Object[]> handler) {
		http.createContext(path, exchange -> {
			Object[] result;
			try {
				Map<String, String> params = new HashMap<>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				synchronized (this) {
					result = handler.apply(params);
				}
			} catch (RuntimeException e) {
				result = error(500, String.valueOf(e));
			}
			send(exchange, (Integer) result[0], gson.toJson(result[1]));
		});
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
