/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on this machine
 * (loopback) that keeps its state in memory and answers the requests the app sends. Tests start it
 * in-process on a free port; startOnce() points the app at it through the freewifi.server setting.
 */
package com.sydera.freewifi.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
	private static BackendServer running;

	private final HttpServer server;
	/** nickname by device MAC */
	private final Map<String, String> nicknames = new HashMap<String, String>();
	/** share (title, sharemac, password, nickname, openword, mac) by BSSID */
	private final Map<String, Map<String, String>> shares = new HashMap<String, Map<String, String>>();
	/** device MACs that liked a network, by BSSID */
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	/** comments of a network, oldest first, by BSSID */
	private final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	private int nextId = 1;
	/** apps (itemType 0) and compilations (itemType 1), in list order */
	private final List<JSONObject> catalogue;
	/** the newest version of the app: versionCode, version, updateinfo, isforce, size */
	private final JSONObject update;
	/** requests answered, by route (files by their path) */
	private final Map<String, Integer> requests = new HashMap<String, Integer>();
	/** the Range header of the last file request, by file name */
	private final Map<String, String> ranges = new HashMap<String, String>();
	/** while set, every request is answered 503, as a server that is down */
	private volatile boolean down;

	public BackendServer(int port) throws IOException {
		catalogue = JSON.parseArray(readFile("stubs/catalogue.json"), JSONObject.class);
		update = JSON.parseObject(readFile("stubs/update.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendJson(exchange, 404, result(1));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		route("/recommend/", new Answer() {
			public Object answer(Map<String, String> form) {
				return list(catalogue, form.get("path").replace(".html", ""));
			}
		});
		route("/banner", new Answer() {
			public Object answer(Map<String, String> form) {
				List<JSONObject> banner = new ArrayList<JSONObject>();
				for (JSONObject item : catalogue) {
					if (item.getBooleanValue("banner")) {
						banner.add(item);
					}
				}
				return list(banner, "1");
			}
		});
		route("/search", new Answer() {
			public Object answer(Map<String, String> form) {
				if (!form.containsKey("keywords")) {
					// the GET form of a retry: <link>keywords_<words>_<page>.html
					String path = form.get("path").replace(".html", "");
					form.put("keywords", path.substring("keywords_".length(), path.lastIndexOf('_')));
					form.put("page", path.substring(path.lastIndexOf('_') + 1));
				}
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject item : catalogue) {
					if (item.getIntValue("itemType") == 0 && item.getString("title").contains(form.get("keywords"))) {
						found.add(item);
					}
				}
				return list(found, form.get("page"));
			}
		});
		route("/compilations/", new Answer() {
			public Object answer(Map<String, String> form) {
				String[] idAndPage = form.get("path").replace(".html", "").split("_");
				List<JSONObject> apps = new ArrayList<JSONObject>();
				for (JSONObject compilation : catalogue) {
					if (compilation.getString("appID").equals(idAndPage[0]) && compilation.containsKey("apps")) {
						for (Object appID : compilation.getJSONArray("apps")) {
							for (JSONObject item : catalogue) {
								if (item.get("appID").equals(appID)) {
									apps.add(item);
								}
							}
						}
					}
				}
				return list(apps, idAndPage.length > 1 ? idAndPage[1] : "1");
			}
		});
		route("/checkupdate", new Answer() {
			public Object answer(Map<String, String> form) throws IOException {
				Map<String, Object> answer = result("1");
				if (update.getIntValue("versionCode") > Integer.parseInt(form.get("version"))) {
					answer = result("0", "version", update.getString("version"), "url", getUrl() + "files/update.apk",
							"updateinfo", update.getString("updateinfo"), "isforce", update.getString("isforce"),
							"md5", md5(updateFile()));
				}
				String nickname = nicknames.get(form.get("mac"));
				answer.put("nickname", nickname == null ? "" : nickname);
				return answer;
			}
		});
		route("/nearby", new Answer() {
			public Object answer(Map<String, String> form) {
				List<Map<String, String>> hotspots = new ArrayList<Map<String, String>>();
				for (Map<String, String> share : shares.values()) {
					Map<String, String> hotspot = new HashMap<String, String>();
					hotspot.put("title", share.get("title"));
					hotspot.put("nickname", share.get("nickname"));
					hotspot.put("openword", share.get("openword"));
					hotspot.put("mac", share.get("mac"));
					hotspots.add(hotspot);
				}
				return result(0, "data", hotspots);
			}
		});
		route("/nickname", new Answer() {
			public Object answer(Map<String, String> form) {
				nicknames.put(form.get("mac"), form.get("nickname"));
				return result("0", "nickname", form.get("nickname"));
			}
		});
		route("/share", new Answer() {
			public Object answer(Map<String, String> form) {
				shares.put(form.get("mac"), form);
				nicknames.put(form.get("sharemac"), form.get("nickname"));
				return result("0");
			}
		});
		route("/dianzan", new Answer() {
			public Object answer(Map<String, String> form) {
				List<String> likers = listOf(likes, form.get("openmac"));
				if (!likers.contains(form.get("mac"))) {
					likers.add(form.get("mac"));
				}
				return result("0", "nickword", likerNames(form.get("openmac")));
			}
		});
		route("/sendcomment", new Answer() {
			public Object answer(Map<String, String> form) {
				List<Map<String, Object>> list = listOf(comments, form.get("openmac"));
				Map<String, Object> comment = comment(form.get("nickname"), form.get("content"));
				String id = form.get("id");
				if (id == null || id.isEmpty()) {
					comment.put("floor", String.valueOf(list.size() + 1));
					comment.put("data", new ArrayList<Map<String, Object>>());
					list.add(comment);
					return result("0", "id", comment.get("id"));
				}
				for (Map<String, Object> parent : list) {
					if (id.equals(parent.get("id"))) {
						repliesOf(parent).add(0, comment);
						return result("0", "id", comment.get("id"));
					}
				}
				return result("1");
			}
		});
		route("/commentlist", new Answer() {
			public Object answer(Map<String, String> form) {
				String bssid = form.get("wifimac");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Map<String, String> share = shares.get(bssid);
				if (share != null) {
					Map<String, Object> host = comment(share.get("nickname"), share.get("openword"));
					host.put("id", "0");
					host.put("floor", "0");
					host.put("isup", listOf(likes, bssid).contains(form.get("mac")) ? "1" : "0");
					host.put("nickword", likerNames(bssid));
					host.put("data", new ArrayList<Map<String, Object>>());
					rows.add(host);
				}
				List<Map<String, Object>> list = listOf(comments, bssid);
				for (int i = list.size() - 1; i >= 0; i--) {
					rows.add(list.get(i));
				}
				List<Map<String, Object>> page = page(rows, form.get("page"));
				if (page.isEmpty()) {
					return result(1);
				}
				Map<String, Object> answer = result(0, "total", list.size());
				answer.put("data", page);
				return answer;
			}
		});
	}

	/** An answer computed from a request's form fields. */
	interface Answer {
		Object answer(Map<String, String> form) throws IOException;
	}

	private void route(String path, final Answer answer) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (down) {
					sendJson(exchange, 503, result(1));
					return;
				}
				Map<String, String> form = readForm(exchange);
				form.put("path", exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length()));
				Object body;
				synchronized (BackendServer.this) {
					count(path);
					body = answer.answer(form);
				}
				sendJson(exchange, 200, body);
			}
		});
	}

	static Map<String, Object> result(Object error, Object... more) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("error", error);
		for (int i = 0; i + 1 < more.length; i += 2) {
			answer.put((String) more[i], more[i + 1]);
		}
		return answer;
	}

	/**
	 * An app's file or a banner image (stubs/images), whole or the slice that a Range header asks
	 * for, sent at 40 KB a second.
	 */
	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		String range = exchange.getRequestHeaders().getFirst("Range");
		byte[] file = null;
		synchronized (this) {
			count("/files/" + name);
			ranges.put(name, range);
			if (name.equals("update.apk")) {
				file = updateFile();
			}
			for (JSONObject item : catalogue) {
				if (name.equals(item.getString("packName") + ".apk")) {
					file = fileOf(item.getString("packName"), item.getIntValue("size"));
				}
				if (name.equals(item.getString("img"))) {
					file = Files.readAllBytes(new File("stubs/images", name).toPath());
				}
			}
		}
		if (down || file == null) {
			exchange.sendResponseHeaders(down ? 503 : 404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		int to = file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			if (!bounds[1].isEmpty()) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int offset = from; offset <= to; offset += 4096) {
				out.write(file, offset, Math.min(4096, to + 1 - offset));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the app stopped reading (a pause): nothing more to send
		} finally {
			exchange.close();
		}
	}

	/** The bytes served for an app: derived from its package name, size bytes long. */
	public static byte[] fileOf(String packName, int size) {
		// Each app file here is filler rather than the app's real package, which a real download
		// server would send: size bytes built from a seed taken from the package name's hash, so
		// the same name and size always give the same bytes.
		byte[] file = new byte[size];
		int seed = packName.hashCode();
		for (int i = 0; i < size; i++) {
			seed = seed * 1103515245 + 12345;
			file[i] = (byte) (seed >>> 16);
		}
		return file;
	}

	private byte[] updateFile() {
		// The update package is filler bytes in the same way, keyed by the version string, so the
		// md5 that /checkupdate reports matches only these generated bytes and not a real package.
		return fileOf("com.sydera.freewifi." + update.getString("version"), update.getIntValue("size"));
	}

	static String md5(byte[] bytes) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Sets the newest version the server holds, as a new release would. */
	public synchronized void setUpdate(int versionCode, String version, String isforce) {
		update.put("versionCode", versionCode);
		update.put("version", version);
		update.put("isforce", isforce);
	}

	public synchronized String getLastRange(String fileName) {
		return ranges.get(fileName);
	}

	/** A page of catalogue items with their download and image links on this server; error 1 past the end. */
	private Map<String, Object> list(List<JSONObject> items, String page) {
		List<JSONObject> rows = page(items, page);
		if (rows.isEmpty()) {
			return result(1);
		}
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (JSONObject item : rows) {
			JSONObject row = item.clone();
			if (row.getIntValue("itemType") == 0) {
				row.put("downUrl", getUrl() + "files/" + row.getString("packName") + ".apk");
			}
			if (row.containsKey("img")) {
				row.put("img", getUrl() + "files/" + row.getString("img"));
			}
			data.add(row);
		}
		return result(0, "data", data);
	}

	/** Rows of a 1-based page of ten. */
	static <T> List<T> page(List<T> rows, String page) {
		int from = (Integer.parseInt(page) - 1) * 10;
		if (from < 0 || from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + 10)));
	}

	private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> repliesOf(Map<String, Object> comment) {
		return (List<Map<String, Object>>) comment.get("data");
	}

	private Map<String, Object> comment(String nickname, String content) {
		Map<String, Object> comment = new HashMap<String, Object>();
		comment.put("id", String.valueOf(nextId++));
		comment.put("nickname", nickname == null ? "" : nickname);
		comment.put("content", content);
		comment.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		comment.put("isup", "");
		comment.put("nickword", "");
		return comment;
	}

	private String likerNames(String bssid) {
		StringBuilder names = new StringBuilder();
		for (String mac : listOf(likes, bssid)) {
			String name = nicknames.get(mac);
			names.append(names.length() > 0 ? "," : "").append(name == null || name.isEmpty() ? "匿名用户" : name);
		}
		return names.toString();
	}

	private void count(String path) {
		Integer count = requests.get(path);
		requests.put(path, count == null ? 1 : count + 1);
	}

	public synchronized int getRequestCount(String path) {
		Integer count = requests.get(path);
		return count == null ? 0 : count;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	/** The share stored for a network, or null. */
	public synchronized Map<String, String> getShare(String bssid) {
		return shares.get(bssid);
	}

	/** The device MACs that liked a network. */
	public synchronized List<String> getLikes(String bssid) {
		return new ArrayList<String>(listOf(likes, bssid));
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
}
