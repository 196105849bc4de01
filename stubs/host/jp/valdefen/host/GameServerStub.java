/*
 * Stand-in for the game's server: the deposit API that ValdefenDepositHelper speaks, on loopback.
 * POST /deposit/prepare issues a new payload for an item it sells, else answers 403.
 * POST /deposit/post answers {"status": n}: 0 credited, 1 already credited, 2 order cancelled,
 * 3 refused (a payload it did not issue for that item).
 */
package jp.valdefen.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServerStub {
	private final Set<String> catalog;
	private final Map<String, String> issued = new HashMap<>();   // payload -> item id
	private final Map<String, Integer> credits = new HashMap<>(); // item id -> times credited
	private final Set<String> credited = new HashSet<>();
	private final Set<String> cancelled = new HashSet<>();
	private final HttpServer server;

	public GameServerStub(int port, Set<String> catalog) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/deposit/prepare", this::prepare);
		server.createContext("/deposit/post", this::post);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The store's word that an order was cancelled (refunded). */
	public synchronized void cancelOrder(String orderId) {
		cancelled.add(orderId);
	}

	public synchronized int creditsOf(String itemId) {
		return credits.getOrDefault(itemId, 0);
	}

	private synchronized void prepare(HttpExchange ex) throws IOException {
		String item = form(ex).getOrDefault("item_id", "");
		if (!catalog.contains(item)) {
			answer(ex, 403, "{\"error\":\"not sold\"}");
			return;
		}
		String payload = UUID.randomUUID().toString();
		issued.put(payload, item);
		answer(ex, 200, "{\"item_id\":\"" + item + "\",\"payload\":\"" + payload + "\"}");
	}

	private synchronized void post(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		String order = f.getOrDefault("order_id", "");
		String item = f.getOrDefault("item_id", "");
		int status;
		if (!item.equals(issued.get(f.get("payload")))) {
			status = 3;
		} else if (cancelled.contains(order)) {
			status = 2;
		} else if (!credited.add(order)) {
			status = 1;
		} else {
			credits.merge(item, 1, Integer::sum);
			status = 0;
		}
		answer(ex, 200, "{\"status\":" + status + "}");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	private static void answer(HttpExchange ex, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
