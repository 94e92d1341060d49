package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server that WgPushManager talks to (its PUSHNOTIFICATION_SERVER_... address):
 * on 127.0.0.1, it records the form posts to api/register, api/receive and api/open and answers in
 * JSON with status.resultcode "000"; a registration also gets its channel user id (one per
 * registration id, numbered from 1) and group code in resultlist. A post missing a field that the
 * api needs is not recorded and is answered with resultcode "001".
 */
public class PushServer {
	public static final int DEFAULT_PORT = 18083;

	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> posts = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();

	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/register", exchange -> answer(exchange, "registerid"));
		server.createContext("/api/receive", exchange -> answer(exchange, "channelpushlogid"));
		server.createContext("/api/open", exchange -> answer(exchange, "channelpushlogid"));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("push server on " + server.url());
	}

	private void answer(HttpExchange exchange, String required) throws IOException {
		String api = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String json = "{\"status\":{\"resultcode\":\"001\"}}";
		synchronized (this) {
			if (form.get("channelserviceid") != null && form.get("ver") != null && form.get("time") != null && form.get(required) != null) {
				posts.computeIfAbsent(api, k -> new ArrayList<Map<String, String>>()).add(form);
				json = "{\"status\":{\"resultcode\":\"000\"}";
				if (api.equals("api/register")) {
					Integer userId = userIds.computeIfAbsent(form.get("registerid"), k -> userIds.size() + 1);
					String group = form.containsKey("groupcode") ? form.get("groupcode") : "nonmember";
					json += ",\"resultlist\":[{\"channeluserid\":" + userId + ",\"groupcode\":\"" + group.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]";
				}
				json += "}";
			}
		}
		MediaServer.reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The forms posted so far to one api ("api/register", "api/receive" or "api/open"), oldest first.
	 */
	public synchronized List<Map<String, String>> posts(String api) {
		return new ArrayList<Map<String, String>>(posts.getOrDefault(api, new ArrayList<Map<String, String>>()));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
