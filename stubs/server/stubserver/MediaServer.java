package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the media servers: serves the files of one folder (playlists, segments, thumbnail
 * indexes, manifests, pictures) over HTTP on 127.0.0.1; a missing file gives 404.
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
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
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
