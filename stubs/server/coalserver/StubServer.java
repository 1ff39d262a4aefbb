/*
 * Stand-in for the app's backend, written for this app from its callers: one small HTTP server on the
 * JDK's com.sun.net.httpserver. It answers the app's single API URL (POST with fun, ver and dat, where dat
 * is one form field holding a JSON object; multipart when files are sent) with {"ret","msg","dat"}, and
 * serves the web pages, pictures and downloads the app opens. All state lives in memory as tables of
 * rows (maps of strings), loaded from seed.json beside this file; uploads go to a temp folder.
 * Api holds the functions, Pages the web pages.
 */
package coalserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	/** Id column of each table; tables not named here use "id". */
	private static final Map<String, String> IDS = Map.ofEntries(
			Map.entry("user", "user_id"), Map.entry("bank_card", "card_id"), Map.entry("ledger", "his_id"),
			Map.entry("address", "address_id"), Map.entry("driver_line", "address_id"),
			Map.entry("message", "msg_id"), Map.entry("coal_type", "coal_type_id"),
			Map.entry("caloricity", "caloricity_id"), Map.entry("colliery", "colliery_id"),
			Map.entry("coal", "coal_id"), Map.entry("pay_desc", "pay_id"), Map.entry("goods_order", "order_id"),
			Map.entry("coal_sheet", "ment_id"), Map.entry("province", "province_id"), Map.entry("route", "route_id"),
			Map.entry("trans", "trans_id"), Map.entry("can_time", "can_time_id"), Map.entry("bay_number", "number_id"),
			Map.entry("forum", "fid"), Map.entry("thread", "tid"), Map.entry("post", "pid"),
			Map.entry("news_type", "type_id"), Map.entry("news", "news_id"),
			Map.entry("quotes_price", "quotes_price_id"), Map.entry("quotes_freight", "quotes_freight_id"),
			Map.entry("broadcast_mine", "mine_id"), Map.entry("broadcast_traffic", "traffic_id"),
			Map.entry("back_info", "bt_id"), Map.entry("buyer_trans_order", "ut_id"));

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	private final Map<String, Integer> seq = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>();
	final String systemCode;
	final Random random = new Random();
	final Path files;
	private final HttpServer http;
	private final Api api;
	private final Pages pages;

	private StubServer(int port) throws IOException {
		files = Files.createTempDirectory("coalserver");
		loadSeed();
		systemCode = String.format("%06d", random.nextInt(1000000));
		log("system captcha " + systemCode);
		api = new Api(this);
		pages = new Pages(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.start();
		log("listening on http://127.0.0.1:" + port() + "/coalboss/api, files in " + files);
	}

	// ---------------------------------------------------------------- API for tests and main

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops the server and removes its files folder. */
	public void stop() {
		http.stop(0);
		try (java.util.stream.Stream<Path> all = Files.walk(files)) {
			all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException ignored) {
			// a folder left behind in the temp dir does no harm
		}
	}

	/** The live rows of a table (empty if it has none yet), oldest first. A test may change them to play the back office. */
	public List<Map<String, String>> table(String name) {
		return t(name);
	}

	/** The last SMS code made for a phone number by users.getCaptcha, or null. */
	public String lastCaptcha(String phone) {
		return captchas.get(phone);
	}

	/** The folder holding uploads/ (pictures sent by the app) and download/ (files the version check points to). */
	public Path files() {
		return files;
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- store

	List<Map<String, String>> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	String idKey(String table) {
		return IDS.getOrDefault(table, "id");
	}

	/** Adds a row with the next id of its table and a creation time. */
	Map<String, String> insert(String table, Map<String, String> row) {
		int id = seq.merge(table, 1, Integer::sum);
		row.put(idKey(table), String.valueOf(id));
		row.putIfAbsent("dateline", now());
		t(table).add(row);
		return row;
	}

	Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : t(table)) {
			if (value.equals(row.get(key))) return row;
		}
		return null;
	}

	/** Rows whose columns equal the given key/value pairs, oldest first. */
	List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		next:
		for (Map<String, String> row : t(table)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(row.getOrDefault(kv[i], ""))) continue next;
			}
			out.add(row);
		}
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void log(String s) {
		System.out.println("[coalserver] " + s);
	}

	private void loadSeed() throws IOException {
		Path p = Paths.get("stubs/server/seed.json");
		InputStream in = Files.exists(p) ? Files.newInputStream(p) : StubServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new IOException("seed.json not found");
		JsonObject seed;
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			String table = e.getKey();
			for (JsonElement el : e.getValue().getAsJsonArray()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (Map.Entry<String, JsonElement> c : el.getAsJsonObject().entrySet()) {
					String v = c.getValue().getAsString();
					row.put(c.getKey(), v);
					if (v.startsWith("uploads/") && v.matches(".*\\.(png|jpg)")) placeholder(v);
				}
				String id = row.get(idKey(table));
				if (id != null) seq.merge(table, Integer.parseInt(id), Math::max);
				t(table).add(row);
			}
		}
		placeholder("Public/mlblogo.jpg");
	}

	/** Seeded pictures are small solid images written into the files folder, so they are served like uploads. */
	private void placeholder(String rel) throws IOException {
		Path f = files.resolve(rel);
		if (Files.exists(f)) return;
		Files.createDirectories(f.getParent());
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x336699 + (rel.hashCode() & 0x3f3f3f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ImageIO.write(img, rel.endsWith(".png") ? "png" : "jpg", f.toFile());
	}

	/** Stores an uploaded file and returns its relative path, e.g. "uploads/12.jpg". */
	String saveUpload(String fileName, byte[] data) throws IOException {
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String rel = "uploads/" + seq.merge("_upload", 1, Integer::sum) + ext;
		Files.createDirectories(files.resolve("uploads"));
		Files.write(files.resolve(rel), data);
		return rel;
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (pages.serves(path) || !"POST".equals(ex.getRequestMethod())) {
				pages.serve(ex, path, base);
				return;
			}
			Map<String, String> form = new HashMap<>();
			Map<String, String> uploads = new LinkedHashMap<>();
			readForm(ex, form, uploads);
			Map<String, String> dat = new HashMap<>();
			if (form.get("dat") != null && !form.get("dat").isEmpty()) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(form.get("dat")).getAsJsonObject().entrySet()) {
					dat.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			}
			Api.Reply reply = api.call(form.getOrDefault("fun", ""), new Api.Req(dat, uploads, base));
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("ret", reply.ret());
			body.put("msg", reply.msg());
			body.put("dat", reply.dat());
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** Reads a url-encoded or multipart body: text fields into form, file parts saved as uploads (field name to relative path). */
	void readForm(HttpExchange ex, Map<String, String> form, Map<String, String> uploads) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/") || !b.find()) {
			form.putAll(query(new String(body, StandardCharsets.UTF_8)));
			return;
		}
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int head = pos + delim.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
			int next = indexOf(body, delim, data);
			if (data < 4 || next < 0) break;
			String headers = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, data, next - 2);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (file.find()) {
					if (content.length > 0) uploads.put(name.group(1), saveUpload(file.group(1), content));
				} else {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static Map<String, String> query(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
