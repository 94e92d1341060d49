package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the media servers: serves the files of one folder (playlists, segments, thumbnail
 * indexes, manifests, pictures) over HTTP on 127.0.0.1; a missing file gives 404, a Range header
 * gives that part of the file.
 */
public class MediaServer {
	private final File root;
	private final HttpServer server;

	public MediaServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				reply(exchange, 404, null, new byte[0]);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			int status = 200;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				// "bytes=from-to", both inclusive, as thumbnail index readers ask for parts of a file
				String[] fromTo = range.substring(6).split("-", 2);
				int from = Math.min(Integer.parseInt(fromTo[0].trim()), body.length);
				int to = fromTo[1].trim().isEmpty() ? body.length : Integer.parseInt(fromTo[1].trim()) + 1;
				body = Arrays.copyOfRange(body, from, Math.max(from, Math.min(to, body.length)));
				status = 206;
			}
			reply(exchange, status, null, body);
		});
		server.start();
	}

	/**
	 * Answers the exchange with status and body (none when it is empty), and with contentType
	 * unless it is null; the stand-in servers all answer through this.
	 */
	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public File getRoot() {
		return root;
	}

	public void stop() {
		server.stop(0);
	}
}
