package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the version-check server, on 127.0.0.1 (port 18081 unless told otherwise): a GET
 * of a path answers the release published for that path as {"version":N,"url":"..."}, N the
 * newest versionCode and url where it downloads; a path with no release gives 404.
 */
public class VersionServer {
	public static final int DEFAULT_PORT = 18081;

	private final HttpServer server;
	private final Map<String, String> releases = new ConcurrentHashMap<String, String>();

	public VersionServer() throws IOException {
		this(DEFAULT_PORT);
	}

	public VersionServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String release = releases.get(exchange.getRequestURI().getPath());
			if (release == null) {
				MediaServer.reply(exchange, 404, null, new byte[0]);
				return;
			}
			MediaServer.reply(exchange, 200, "application/json; charset=utf-8", release.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	/** From now on path answers this version and download url. */
	public void release(String path, int version, String url) {
		releases.put(path, "{\"version\":" + version + ",\"url\":" + JSONObject.quote(url) + "}");
	}

	public void stop() {
		server.stop(0);
	}
}
