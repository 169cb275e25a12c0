// Stand-in for the game's update and log server (configs.xml's updateURL, updateURL2 and
// logURL): a small HTTP server on 127.0.0.1 that serves the files of a folder for GET (with
// byte ranges, for resumed downloads) and records the body of each POST.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateLogServer {

	public static final int PORT = 18080;

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final Path root;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private UpdateLogServer(Path root) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Serves the files under root on http://127.0.0.1:18080/. */
	public static UpdateLogServer start(Path root) throws IOException {
		UpdateLogServer s = new UpdateLogServer(root);
		s.server.start();
		System.out.println("[update/log server] serving " + s.root + " on http://127.0.0.1:" + PORT + "/");
		return s;
	}

	/** The bodies posted so far, in order. */
	public List<String> posts() {
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				posts.add(body);
				System.out.println("[update/log server] POST " + path + " (" + body.length() + " chars)");
				send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Path file = root.resolve(path.substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				System.out.println("[update/log server] GET " + path + " -> 404");
				send(ex, 404, new byte[0], null);
				return;
			}
			byte[] data = Files.readAllBytes(file);
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range);
			// Only one start-end span is honoured: a suffix range such as bytes=-500, several
			// ranges, or a start at or past the file's end all fall through to a 200 with the
			// whole file, where HTTP also allows 416 for a start past the end.
			if (m != null && m.matches() && Long.parseLong(m.group(1)) < data.length) {
				int from = Integer.parseInt(m.group(1));
				int to = m.group(2).isEmpty() ? data.length - 1
						: (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
				byte[] part = new byte[Math.max(0, to - from + 1)];
				System.arraycopy(data, from, part, 0, part.length);
				System.out.println("[update/log server] GET " + path + " bytes " + from + "-" + to + " -> 206");
				send(ex, 206, part, "bytes " + from + "-" + to + "/" + data.length);
				return;
			}
			System.out.println("[update/log server] GET " + path + " -> 200");
			send(ex, 200, data, null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String contentRange)
			throws IOException {
		if (contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", contentRange);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
