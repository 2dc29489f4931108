/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on this machine
 * (loopback) that keeps its state in memory and answers the requests the app sends. Tests start it
 * in-process on a free port; startOnce() points the app at it through the freewifi.server setting.
 */
package com.sydera.freewifi.stub;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
	private static BackendServer running;

	private final HttpServer server;

	public BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, Object> answer = new HashMap<String, Object>();
				answer.put("error", 1);
				sendJson(exchange, 404, answer);
			}
		});
	}

	/** Starts one server per JVM on a free port and sets freewifi.server to it. */
	public static synchronized BackendServer startOnce() throws IOException {
		if (running == null) {
			running = new BackendServer(0);
			running.start();
			System.setProperty("freewifi.server", running.getUrl());
		}
		return running;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Form fields of a POST body, or of the query string. */
	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		if (body.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
			body = exchange.getRequestURI().getRawQuery();
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
		byte[] body = JSON.toJSONString(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8585);
		server.start();
		System.out.println("backend stand-in at " + server.getUrl());
	}
}
