// Stand-in for the licence verification service (see README). It always refuses: it reads the
// request and answers a refusal with a message, never a success.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public class LicenseServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Starts the service on localhost at the given port (0 picks a free one) and returns it. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new LicenseServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8781);
		System.out.println("licence stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(readAll(exchange.getRequestBody()), UTF8);
		String licenseName = field(request, "licenseName");
		String body = "{\"success\":false,\"errorCode\":401,\"errorMessage\":\"No licence is held for account '"
				+ licenseName.replace("\"", "") + "' on this server.\"}";
		byte[] bytes = body.getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The string value of a top-level JSON field, or "" when absent. */
	private static String field(String json, String name) {
		int at = json.indexOf("\"" + name + "\"");
		if (at < 0) {
			return "";
		}
		int start = json.indexOf('"', json.indexOf(':', at) + 1);
		int end = start < 0 ? -1 : json.indexOf('"', start + 1);
		return end < 0 ? "" : json.substring(start + 1, end);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
