package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the remote servers the SDK talks to: the pay server (PayServer, under /PayMobilePbs/)
 * and the Weibo upload API and share-record server (ShareServer, every other path). It listens on
 * loopback and is reached as an HTTP proxy: start() points http.proxyHost and http.proxyPort at it,
 * so requests to the servers' own URLs arrive here; stop() clears them.
 */
public final class LoopbackServer {
	private final HttpServer server;
	public final PayServer pay = new PayServer();
	public final ShareServer share = new ShareServer();

	private LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/PayMobilePbs/", pay);
		server.createContext("/", share);
		server.start();
	}

	public static LoopbackServer start() throws IOException {
		LoopbackServer s = new LoopbackServer();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	/** The request body as text in that charset. */
	static String read(HttpExchange exchange, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = exchange.getRequestBody().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString(charset);
	}

	/** Sends the answer, UTF-8, with that status and content type. */
	static void answer(HttpExchange exchange, int status, String contentType, String answer) throws IOException {
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
