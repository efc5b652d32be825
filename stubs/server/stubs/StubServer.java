package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server that the SDK names (the SDK's backend, the pay gateway, the coupon and
 * coin servers, the sign-in service at sso.le.com). It listens on this machine only: port 80 for the
 * http hosts and port 443 for sso.le.com; the JVM resolves the vendor host names to 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/hosts. Each backend registers its paths with {@link #route} and keeps
 * its state in memory, seeded from a data file in stubs/data.
 */
public final class StubServer {

	/** One HTTP request as a backend sees it: query string and form body merged into params. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String method, String host, String path, Map<String, String> params, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (RuntimeException e) {
				return fallback;
			}
		}
	}

	public static final class Response {
		final int status;
		final String contentType;
		final String body;
		final String location;

		private Response(int status, String contentType, String body, String location) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
			this.location = location;
		}

		public static Response json(Object json) {
			return new Response(200, "application/json; charset=utf-8", json.toString(), null);
		}

		public static Response status(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text, null);
		}

		public static Response redirect(String location) {
			return new Response(302, "text/plain; charset=utf-8", "", location);
		}

		public static Response bytes(String contentType, String body) {
			return new Response(200, contentType, body, null);
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<String, Handler>();
	private static HttpServer http;
	private static HttpsServer https;
	private static volatile boolean offline;

	private StubServer() {
	}

	/** Registers a handler for a whole URL such as "https://coin.sdk.vendor.example/vc/service/getUserCoin", served on its scheme only. */
	public static void route(String url, Handler handler) {
		ROUTES.put(url, handler);
	}

	/** Starts the stand-ins once for this JVM and resets every backend to its seed data. */
	public static synchronized void start() {
		if (http == null) {
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				http.createContext("/", StubServer::serve);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				https.createContext("/", StubServer::serve);
				https.setExecutor(Executors.newCachedThreadPool());
				https.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in servers can't start", e);
			}
		}
		reset();
	}

	/** Seeds every backend afresh. */
	public static synchronized void reset() {
		offline = false;
		ROUTES.clear();
		SdkBackend.install();
		PayBackend.install();
		SsoBackend.install();
	}

	/** While offline, every connection is dropped unanswered, as a server out of reach. */
	public static void setOffline(boolean value) {
		offline = value;
	}

	/** Reads a seed file of stubs/data as JSON. */
	public static JsonObject load(String name) {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/" + name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			if (offline) {
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
			String path = exchange.getRequestURI().getPath();
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(body, params);
			}
			String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
			Handler handler = ROUTES.get(scheme + host + path);
			Response response = handler == null ? Response.status(404, "no such path: " + scheme + host + path)
					: handler.handle(new Request(exchange.getRequestMethod(), host, path, params, body));
			byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
			if (response.location != null) {
				exchange.getResponseHeaders().set("Location", response.location);
			}
			exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, bytes.length);
			exchange.getResponseBody().write(bytes);
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
