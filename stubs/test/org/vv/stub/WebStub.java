/*
 * Stand-in for the web sites the app reads (www.jkydt.com and car.autohome.com.cn), which this
 * machine can't reach. It is an HTTP proxy on 127.0.0.1: for a GET of http://HOST/PATH it serves
 * the file stubs/sites/HOST/PATH, taking index.html for a path that ends in "/", and answers 404
 * when there is no such file. start() points the JVM's http.proxyHost and http.proxyPort at it.
 */
package org.vv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WebStub {
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					URI uri = exchange.getRequestURI();
					String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
					String path = uri.getPath().endsWith("/") ? uri.getPath() + "index.html" : uri.getPath();
					Path file = Paths.get("stubs/sites", host, path);
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					if (!Files.isRegularFile(file)) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					byte[] body = Files.readAllBytes(file);
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
