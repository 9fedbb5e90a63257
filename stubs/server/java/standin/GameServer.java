// Stand-in for the game's server (not rebuilt): one HTTP server on 127.0.0.1 that answers the API
// the app calls (POST /api.php?method=getFiles, POST /isNewsletterSubscribed.php,
// POST /GodServer6/<METHOD>) from in-memory state, ties calls to players with a session cookie,
// and serves the data files (GET /data/<path>). Point the app's settings goq.appserver and
// goq.gameserver at url(), and goq.dataserver at url() + "/data/".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {

	static final String COOKIE = "GOQSESSION";

	private final GameData data;
	private final Set<String> servedPaths;
	private final Game game;
	private final Map<String, Game.Session> sessions = new ConcurrentHashMap<String, Game.Session>();
	private final ExecutorService executor;
	private final HttpServer http;

	private GameServer() throws IOException, JSONException {
		data = GameData.get();
		servedPaths = new HashSet<String>(data.paths);
		game = new Game(data, new JSONObject(GameData.readText("/seed.json")));
		executor = Http.threads("standin-game-server");
		http = Http.listen(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					Http.sendJson(exchange, 500, "{\"ERROR\":\"" + e.getClass().getSimpleName() + "\"}");
				} catch (JSONException e) {
					e.printStackTrace();
					Http.sendJson(exchange, 500, "{\"ERROR\":\"JSONException\"}");
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	/** Builds the data (once per class loader), loads the seed and starts listening. */
	public static GameServer start() {
		try {
			return new GameServer();
		} catch (IOException e) {
			throw new IllegalStateException("game server stand-in could not start", e);
		} catch (JSONException e) {
			throw new IllegalStateException("game server stand-in: bad seed.json", e);
		}
	}

	/** "http://127.0.0.1:PORT" */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Where the served data files live, each at dataDir()/<path>. */
	public File dataDir() {
		return data.dir;
	}

	/** The data file paths getFiles lists (each starts with the 12-character version folder). */
	public List<String> paths() {
		return data.paths;
	}

	public int dataVersion() {
		return GameData.VERSION;
	}

	private void serve(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/data/")) {
			serveFile(exchange, path.substring("/data/".length()));
			return;
		}
		Map<String, String> params = Http.params(exchange);
		String method = null;
		if (path.equals("/api.php") && "getFiles".equals(params.get("method"))) {
			method = "getFiles";
		} else if (path.equals("/isNewsletterSubscribed.php")) {
			method = "isNewsletterSubscribed";
		} else if (path.startsWith("/GodServer6/")) {
			method = path.substring("/GodServer6/".length());
		}
		if (method == null || !Game.knows(method)) {
			Http.sendJson(exchange, 404, "{\"ERROR\":\"unknown method\"}");
			return;
		}
		Game.Session session = session(exchange);
		Object result = game.call(session, method, params);
		if (result == null) {
			Http.sendJson(exchange, 404, "{\"ERROR\":\"unknown method\"}");
			return;
		}
		JSONObject reply = new JSONObject();
		reply.put("RESULT", result);
		Http.sendJson(exchange, 200, reply.toString());
	}

	/** The caller's session from its cookie; a new one (and a Set-Cookie) when it has none we know. */
	private Game.Session session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String part : header.split(";")) {
					String[] pair = part.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(COOKIE)) {
						Game.Session known = sessions.get(pair[1]);
						if (known != null) {
							return known;
						}
					}
				}
			}
		}
		Game.Session session = new Game.Session(UUID.randomUUID().toString().replace("-", ""));
		sessions.put(session.id, session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
		return session;
	}

	private void serveFile(HttpExchange exchange, String relative) throws IOException {
		if (!servedPaths.contains(relative)) {
			Http.sendJson(exchange, 404, "{\"ERROR\":\"no such file\"}");
			return;
		}
		File file = new File(data.dir, relative);
		String type = relative.endsWith(".png") ? "image/png" : relative.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
