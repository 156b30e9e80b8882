/*
 * Stand-in for the two servers that the programs report to (not published): the resource server,
 * where both servers register (POST /online/fts and /online/sgs), and the metric collector
 * (POST /v1/push). It listens on the port it is given, answers 200 to every POST and prints the
 * path and the body.
 */
package com.cyridex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReportServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
			}
			int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
			System.out.println(new String(body.toByteArray(), StandardCharsets.UTF_8));
			System.out.flush();
			byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("report server stand-in listening on " + port);
	}
}
