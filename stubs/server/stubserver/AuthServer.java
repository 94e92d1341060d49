package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the operator's auth (billing) server that PurchaseActivity posts reg.do and unreg.do
 * to, on 127.0.0.1. It answers unpaid: reg.do and unreg.do answer
 * {"ResultCode":"redirect","RedirectURL":...} with the address of a page it serves itself, which bills
 * nothing and whose only way on is the close address (MUSICGOAP_CLOSE), so no subscription is ever
 * made or ended. With failCode set they answer {"ResultCode":"fail","ErrorCode":failCode} instead.
 * Every request is recorded with its headers.
 */
public class AuthServer {
	public static final int PORT = 18082;

	/** When not null, reg.do and unreg.do answer fail with this ErrorCode. */
	public volatile String failCode;
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final HttpServer server;

	public static class Request {
		public final String method, path;
		public final Headers headers;

		Request(HttpExchange exchange) {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
		}
	}

	public AuthServer() throws IOException {
		this(PORT);
	}

	public AuthServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Request request = new Request(exchange);
			requests.add(request);
			String code = failCode;
			if (request.path.endsWith("reg.do")) {
				answer(exchange, "application/json", code != null
						? "{\"ResultCode\":\"fail\",\"ErrorCode\":\"" + code + "\"}"
						: "{\"ResultCode\":\"redirect\",\"RedirectURL\":\"" + url("page") + "\"}");
			} else if (request.path.equals("/page")) {
				answer(exchange, "text/html; charset=utf-8", "<html><body><p>Stand-in billing page: nothing is charged"
						+ " and no subscription is changed.</p><a href=\"" + url("MUSICGOAP_CLOSE") + "\">Close</a></body></html>");
			} else {
				MediaServer.reply(exchange, 404, null, new byte[0]);
			}
		});
		server.start();
	}

	private static void answer(HttpExchange exchange, String type, String text) throws IOException {
		MediaServer.reply(exchange, 200, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}
}
