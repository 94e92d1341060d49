package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the login service that LoginAPI calls (guestLogin.do, minLogin.do,
 * channelUserIdLogin.do, reg.do, unreg.do) and for its logon page and SSO (logon.do, sso.do).
 * Accounts live in memory: a guest login makes a guest account, a MIN login the account of that
 * MIN, a channel-user-id login finds an account, reg/unreg set its privilege to "10"/"0"; the logon
 * page signs a MIN in and sends the browser to api://http//.../sso.do?Ticket=..., and sso.do answers
 * with that account. Each answer is the account's profile with ResultCode "success", or ResultCode
 * "failed". While {@link #refuse} is set every request gets 403. Requests are kept in
 * {@link #requests}.
 */
public class LoginServer {
	public static final int PORT = 18084;

	public static class Request {
		public final String path;
		/** Header and query values, names in any case. */
		public final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		Request(String path) {
			this.path = path;
		}
	}

	public final List<Request> requests = new CopyOnWriteArrayList<>();
	public volatile boolean refuse;

	private final HttpServer server;
	/** ChannelUserId -> {IsGuestUser, UserPrivilege} */
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, String> minAccounts = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>();
	private int next;

	public LoginServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new LoginServer(PORT);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestURI().getPath());
		exchange.getRequestHeaders().forEach((name, values) -> request.values.put(name, values.get(0)));
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] nv = pair.split("=", 2);
				request.values.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
						nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
			}
		}
		requests.add(request);
		if (refuse) {
			send(exchange, 403, "application/json", "{\"ResultCode\":\"refused\"}");
			return;
		}
		String cuid = request.values.get("ChannelUserId");
		String min = request.values.get("MIN");
		String[] account = cuid == null ? null : accounts.get(cuid);
		switch (request.path) {
		case "/guestLogin.do":
			cuid = newAccount("true");
			break;
		case "/minLogin.do":
			cuid = minAccount(min);
			break;
		case "/channelUserIdLogin.do":
			break;
		case "/reg.do":
		case "/unreg.do":
			if (account != null && account[0].equals("false")) {
				account[1] = request.path.equals("/reg.do") ? "10" : "0";
			} else {
				cuid = null;
			}
			break;
		case "/logon.do":
			String signedIn = minAccount(min);
			if (signedIn == null) {
				send(exchange, 200, "text/html", "<html><body><form action=\"logon.do\">MIN <input name=\"MIN\">"
						+ "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
				return;
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, signedIn);
			exchange.getResponseHeaders().set("Location", "api://" + url("sso.do?Ticket=" + ticket).replace("http://", "http//"));
			send(exchange, 302, "text/html", "");
			return;
		case "/sso.do":
			cuid = tickets.remove(String.valueOf(request.values.get("Ticket")));
			break;
		default:
			send(exchange, 404, "text/html", "");
			return;
		}
		account = cuid == null ? null : accounts.get(cuid);
		if (account == null) {
			send(exchange, 200, "application/json", "{\"ResultCode\":\"failed\"}");
		} else {
			send(exchange, 200, "application/json", "{\"ResultCode\":\"success\",\"IsGuestUser\":\"" + account[0]
					+ "\",\"ChannelUserId\":\"" + cuid + "\",\"UserPrivilege\":\"" + account[1]
					+ "\",\"LogonUrl\":\"" + url("logon.do") + "\"}");
		}
	}

	private String newAccount(String guest) {
		String cuid = String.format("%010d", ++next);
		accounts.put(cuid, new String[] { guest, "0" });
		return cuid;
	}

	/** The account of a MIN (digits only), made on first use; null for no MIN. */
	private String minAccount(String min) {
		if (min == null || !min.matches("[0-9]+")) {
			return null;
		}
		return minAccounts.computeIfAbsent(min, m -> newAccount("false"));
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		MediaServer.reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
