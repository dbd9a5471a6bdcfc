// Stand-in for the game log server: a local HTTP server on 127.0.0.1 that keeps each request's
// query and body, and answers with reply.
package com.dalvorio.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile String reply = "0";
	private final HttpServer server;

	public LogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			requests.add(exchange.getRequestURI().getQuery() + "&" + URLDecoder.decode(body, "UTF-8"));
			byte[] answer = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game/log.php?";
	}

	public void stop() {
		server.stop(0);
	}
}
