package standin;

import com.sun.net.httpserver.HttpServer;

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

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
