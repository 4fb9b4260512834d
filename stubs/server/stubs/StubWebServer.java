/*
 * Serves canned pages from local files in place of live sites, answering every method and host
 * alike with only a Content-Type header, the file's bytes and status 200, or a plain-text 404 when
 * no file matches or the key contains "..".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stands in for the websites the app reads. Reached as the JVM's HTTP proxy, it serves the file
 * under stubs/web named by the request's path and query, whatever the host: a path ending in "/"
 * gets "index", a query is added after "?", and every character outside [A-Za-z0-9._/-] becomes
 * '_'. So "/next-attraction/?next_attraction=1" is stubs/web/next-attraction/index_next_attraction_1.
 */
public class StubWebServer {

	/** Kept in a system property, as each Robolectric sandbox loads its own copy of this class. */
	private static final String PORT_PROPERTY = "stubs.web.port";

	/**
	 * Starts the server on 127.0.0.1 once per JVM and returns its port; later calls return the
	 * port of the running one. Port 0 picks a free port.
	 */
	public static synchronized int start(int port) {
		if (System.getProperty(PORT_PROPERTY) != null) {
			return Integer.parseInt(System.getProperty(PORT_PROPERTY));
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A proxy request line gives an absolute URI; only its decoded path and query count.
				URI uri = exchange.getRequestURI();
				String key = uri.getPath() + (uri.getPath().endsWith("/") ? "index" : "")
						+ (uri.getQuery() != null ? "?" + uri.getQuery() : "");
				File file = new File("stubs/web", key.replaceAll("[^A-Za-z0-9._/-]", "_"));
				boolean found = file.isFile() && !key.contains("..");
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
				// XML for a file that starts with an XML declaration, else HTML
				String head = new String(body, 0, Math.min(5, body.length), "UTF-8");
				String type = !found ? "text/plain" : head.equals("<?xml") ? "text/xml; charset=UTF-8"
						: "text/html; charset=UTF-8";
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
		return server.getAddress().getPort();
	}
}
