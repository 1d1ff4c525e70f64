/*
 * A stand-in for the app's web API (the *.reader-service.example hosts, GlobalInfoPath with serverState
 * master) and for the Log&Crash collector (api-logncrash.cloud.pridalio.com), written from the app's own
 * callers: the requests that ApiUtil, GlobalInfoPath, NClickUtil and the logncrash library build, and the
 * parsers that read the answers. It is not the real service.
 *
 * It listens on the loopback address, port 80 (http) and 443 (https), and answers by the request's Host
 * header and path. The app reaches it by host name only: the JVM is given the hosts file stubs/hosts
 * (-Djdk.net.hosts.file) and trusts the server's certificate through -Djavax.net.ssl.trustStore; the
 * server's own key store, server.p12, lies beside that trust store under the same password
 * (stubs/server/make-keys.sh makes both). Answers are computed from stubs/server/data and from the state
 * kept in memory while it runs; tests talk to it only over HTTP (see AppApi for the /__stub/ paths).
 */
package jp.drasavia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class StubServer implements HttpHandler {
	/** The started flag lives in a System property: Robolectric loads test classes anew per sandbox. */
	private static final String STARTED = "stub.server.started";
	private static final String LOGNCRASH = "api-logncrash.cloud.pridalio.com";

	interface Route {
		Reply answer(Request r) throws Exception;
	}

	record Reply(int status, String type, byte[] body) {
		static Reply json(int status, Object o) {
			return new Reply(status, "application/json; charset=UTF-8", Json.of(o).getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object o) {
			return json(200, o);
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One request: host without port, path with repeated slashes folded, query and form parameters. */
	static final class Request {
		final String host, path, query, method, body;
		final Map<String, String> params = new HashMap<>();
		final HttpExchange exchange;

		Request(HttpExchange ex) throws IOException {
			exchange = ex;
			method = ex.getRequestMethod();
			host = header("Host").replaceFirst(":\\d+$", "").toLowerCase();
			String[] uri = ex.getRequestURI().toString().split("\\?", 2);
			path = uri[0].replaceAll("/+", "/");
			query = uri.length > 1 ? uri[1] : "";
			try (InputStream in = ex.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			parse(query);
			if (!body.startsWith("{") && !body.startsWith("[")) {
				parse(body);
			}
		}

		private void parse(String form) {
			for (String pair : form.split("&")) {
				if (!pair.isEmpty()) {
					String[] kv = pair.split("=", 2);
					params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		String param(String key) {
			return params.getOrDefault(key, "");
		}

		String header(String key) {
			String v = exchange.getRequestHeaders().getFirst(key);
			return v == null ? "" : v;
		}
	}

	private final Map<String, Route> routes = new HashMap<>();
	/** Log&Crash events (JSON bodies) in arrival order. */
	private final List<String> logs = new ArrayList<>();
	/** LCS and NClick hits (their query strings) in arrival order. */
	private final Map<String, List<String>> hits = new TreeMap<>(Map.of("lcs", new ArrayList<>(), "nclick", new ArrayList<>()));

	private StubServer(Path data) throws IOException {
		AppApi app = new AppApi(data);
		app.routes(this);
		Catalog catalog = new Catalog(data);
		// Each job's endpoints: new XxxApi(app, catalog).routes(this);
		new StoreApi(app, catalog).routes(this);
		new SearchApi(app, catalog).routes(this);
		new CommentApi(app, catalog).routes(this);
		new BookshelfApi(app, catalog).routes(this);
		new HomeApi(app, catalog).routes(this);
		new SerialApi(app, catalog).routes(this);
		new AccountApi(app, catalog).routes(this);
		new ArticleListApi(app, catalog).routes(this);
		new ReaderApi(app, catalog).routes(this);
		new StoreReaderApi(app, catalog).routes(this);
		CoinApi coins = new CoinApi(app, catalog);
		coins.routes(this);
		new InfoApi(app, catalog, coins).routes(this);
		on("lcs.reader-service.example", "/m", r -> hit("lcs", r));
		on("cc.reader-service.example", "/cc", r -> hit("nclick", r));
		on("api.reader-service.example", "/__stub/hits", r -> Reply.json(hits));
		on("images.reader-service.example", "/*", StubServer::placeholder);
		on(LOGNCRASH, "/v2/log", r -> switch (r.method) {
			case "POST" -> {
				logs.add(r.body);
				yield Reply.text("");
			}
			case "GET" -> new Reply(200, "application/json; charset=UTF-8",
					("[" + String.join(",", logs) + "]").getBytes(StandardCharsets.UTF_8));
			case "DELETE" -> {
				logs.clear();
				yield Reply.text("");
			}
			default -> null;
		});
	}

	void on(String host, String path, Route route) {
		routes.put(host + path, route);
	}

	/** The route given for the host and path so far, or null. */
	Route route(String host, String path) {
		return routes.get(host + path);
	}

	/** Starts the server once per JVM; later calls, from any Robolectric sandbox, do nothing. */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (Boolean.getBoolean(STARTED)) {
				return;
			}
			try {
				// The server runs on the system class loader's copy of this class, outside any sandbox.
				ClassLoader system = ClassLoader.getSystemClassLoader();
				Class<?> c = Class.forName(StubServer.class.getName(), true, system);
				c.getDeclaredMethod("start").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("stand-in server did not start", e.getCause() != null ? e.getCause() : e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/** Starts a server on this JVM's ports 80 and 443; use ensureStarted, which does it once. */
	public static void start() throws Exception {
		StubServer server = new StubServer(Path.of("stubs/server/data"));
		// The address the hosts file gives "localhost" (the loopback address of this run).
		InetAddress loopback = InetAddress.getByName("localhost");
		HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress(loopback, 80), 50));
		HttpsServer https = bind(() -> HttpsServer.create(new InetSocketAddress(loopback, 443), 50));
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer s : List.of(http, https)) {
			s.createContext("/", server);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	/** Another test run may hold the port for a while: try again for up to a minute. */
	private static <T> T bind(Callable<T> create) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return create.call();
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	private static SSLContext tls() throws Exception {
		Path trustStore = Path.of(System.getProperty("javax.net.ssl.trustStore"));
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(trustStore.resolveSibling("server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		// Robolectric puts Conscrypt first among the JVM's providers; a SunJSSE server context then
		// fails on its first handshake, so the server's context comes from Conscrypt too.
		Provider conscrypt = Security.getProvider("Conscrypt");
		SSLContext context = SSLContext.getInstance("TLS", conscrypt != null ? conscrypt : Conscrypt.newProvider());
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request r = new Request(ex);
			Route route = routes.getOrDefault(r.host + r.path, routes.get(r.host + "/*"));
			synchronized (this) {
				reply = route == null ? null : route.answer(r);
			}
			if (reply == null) {
				reply = Reply.json(404, Json.map("result", 404, "message", "no such endpoint: " + r.method + " " + r.host + r.path));
			}
		} catch (Exception e) {
			reply = Reply.json(500, Json.map("result", 500, "message", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body());
		}
	}

	/** An LCS or NClick hit is kept; an LCS hit without a cookie gets a new browser cookie. */
	private Reply hit(String kind, Request r) {
		hits.get(kind).add(r.query);
		if (kind.equals("lcs") && r.header("Cookie").isEmpty()) {
			r.exchange.getResponseHeaders().add("Set-Cookie", "NNB=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
		}
		return Reply.text("");
	}

	/** Any image path gets a plain PNG in a colour taken from the path. */
	private static Reply placeholder(Request r) throws IOException {
		return new Reply(200, "image/png", placeholder(r.path));
	}

	/** The placeholder PNG of an image path. */
	static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
