/*
 * Stands in for the app's guide server (Constance.HTTP_URL; the README lists it), on 127.0.0.1: the request
 * endpoints POST /request/<name> (getSysConfig, zonelist, jieshuolist, queryZone, businesslist, helplist,
 * getMember, updateMember, login, register, dosaveLiuyan, dosaveDazhaohu, dosaveJiedanUser, getJiedanUser,
 * jiedanUserList, dosaveJiedan, jiedanlist, dosaveHelp, jihuo, dosaveOrder, gongluelist; a multipart post
 * is an upload) and the files GET /<path> (files/, uploads, zone zips) the app reads. It loads
 * stubs/server/seed.json and stubs/server/files/ (or the folder named by the system property "guide.seed")
 * at each start and keeps changes in memory.
 */
package guide;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every exchange goes through handle, which counts it in open so busy can report it. Paths under
 * request/ go to upload when the body is multipart, and otherwise to request after form decodes
 * the body; every other path goes to file. request first returns any text set in answers, then
 * reads and edits the rows parsed from seed.json in place, numbering new rows past the largest id.
 * A null from request or file is sent as a 404, and a RuntimeException as a 500.
 */
public class GuideServer {

	private final Gson gson = new Gson();
	private final File dir = new File(System.getProperty("guide.seed", "stubs/server"));
	private final JsonObject seed;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<String> messages = new ArrayList<String>();
	/** Answers a test sets for a request name, given in place of the server's own. */
	public final Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private HttpServer server;
	private final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();

	private GuideServer() throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static GuideServer start(int port) throws IOException {
		final GuideServer s = new GuideServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", exchange -> s.handle(exchange));
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** True while a request is being answered. */
	public boolean busy() {
		return open.get() > 0;
	}

	private void handle(HttpExchange ex) throws IOException {
		open.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("request/")) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				String answer = type != null && type.startsWith("multipart/form-data")
						? upload(body, type) : request(path.substring(8), form(new String(body, StandardCharsets.UTF_8)));
				send(ex, answer == null ? 404 : 200, "text/plain; charset=utf-8",
						(answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = file(path);
				if (data == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), data);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			open.decrementAndGet();
		}
	}

	private String request(String name, Map<String, String> p) {
		if (answers.containsKey(name)) {
			return answers.get(name);
		}
		switch (name) {
		case "getSysConfig": {
			JsonElement v = seed.getAsJsonObject("config").get(p.containsKey("key") ? p.get("key") : "version");
			return v == null ? "" : v.getAsString();
		}
		case "zonelist":
			return gson.toJson(list("zones"));
		case "jieshuolist":
			return gson.toJson(where("jieshuos", "zoneid", p.get("id")));
		case "queryZone": {
			List<JsonObject> js = where("jieshuos", "mac", p.get("mac"));
			return js.isEmpty() ? "0" : gson.toJson(byId("zones", str(js.get(0), "zoneid")));
		}
		case "businesslist":
			return gson.toJson(where("businesses", "type", p.get("type")));
		case "helplist": {
			String city = p.get("city");
			List<JsonObject> helps = city == null || city.equals("") || city.equals("全国")
					? list("helps") : where("helps", "city", city);
			Collections.reverse(helps);
			return gson.toJson(page(helps, p.get("page"), "10"));
		}
		case "getMember": {
			JsonObject m = byId("members", p.get("id"));
			return m == null ? "0" : gson.toJson(m);
		}
		case "updateMember": {
			JsonObject m = byId("members", p.get("id"));
			if (m == null || !Arrays.asList("name", "qianming", "pwd", "area", "sex", "imgurl").contains(p.get("attr"))) {
				return "0";
			}
			m.addProperty(p.get("attr"), p.get("val"));
			return "1";
		}
		case "login": {
			List<JsonObject> ms = where("members", "tel", p.get("tel"));
			if (ms.isEmpty()) {
				return "0";
			}
			return str(ms.get(0), "pwd").equals(p.get("pwd")) ? str(ms.get(0), "id") : "2";
		}
		case "register": {
			if (empty(p, "tel", "pwd", "name", "area") || !where("members", "tel", p.get("tel")).isEmpty()) {
				return "0";
			}
			JsonObject m = add("members");
			for (String k : new String[] { "tel", "pwd", "name", "area" }) {
				m.addProperty(k, p.get(k));
			}
			m.addProperty("sex", "");
			m.addProperty("qianming", "");
			m.addProperty("imgurl", "");
			m.addProperty("rmoney", "0");
			return "1";
		}
		case "dosaveLiuyan":
		case "dosaveDazhaohu":
			if (empty(p, "memo")) {
				return "0";
			}
			messages.add(p.get("memo"));
			return "1";
		case "dosaveJiedanUser": {
			JsonObject m = byId("members", p.get("createUser"));
			if (m == null || byId("helps", p.get("pid")) == null) {
				return "0";
			}
			if (!taken(p.get("pid"), p.get("createUser"))) {
				JsonObject j = author(new JsonObject(), m);
				j.addProperty("pid", Integer.parseInt(p.get("pid")));
				j.addProperty("percent", 0);
				seed.getAsJsonArray("jiedans").add(j);
			}
			return "1";
		}
		case "getJiedanUser":
			return taken(p.get("pid"), p.get("createUser")) ? "1" : "0";
		case "jiedanUserList":
			return gson.toJson(where("jiedans", "pid", p.get("id")));
		case "dosaveJiedan": {
			JsonObject m = byId("members", p.get("createUser"));
			if (empty(p, "desc") || m == null || byId("helps", p.get("pid")) == null) {
				return "0";
			}
			JsonObject c = author(add("comments"), m);
			c.addProperty("pid", Integer.parseInt(p.get("pid")));
			c.addProperty("desc", p.get("desc"));
			return str(c, "id");
		}
		case "jiedanlist":
			return gson.toJson(page(where("comments", "pid", p.get("id")), p.get("page"), p.get("pagesize")));
		case "dosaveHelp": {
			JsonObject m = byId("members", p.get("createUser"));
			if (m == null || empty(p, "city", "title", "tmoney")) {
				return "0";
			}
			if ("account".equals(p.get("pay_type"))) {
				BigDecimal left = new BigDecimal(str(m, "rmoney")).subtract(new BigDecimal(p.get("tmoney")));
				if (left.signum() < 0) {
					return "0";
				}
				m.addProperty("rmoney", left.stripTrailingZeros().toPlainString());
			}
			JsonObject h = author(add("helps"), m);
			h.addProperty("title", p.get("title"));
			h.addProperty("city", p.get("city"));
			h.addProperty("tmoney", p.get("tmoney"));
			return "1";
		}
		case "jihuo": {
			List<JsonObject> cs = where("codes", "jhkey", p.get("jhkey"));
			if (cs.isEmpty()) {
				return "fail";
			}
			if (cs.get(0).get("used").getAsBoolean()) {
				return "activated";
			}
			cs.get(0).addProperty("used", true);
			return gson.toJson(byId("zones", str(cs.get(0), "zoneid")));
		}
		case "dosaveOrder":
			orders.add(gson.toJsonTree(p).getAsJsonObject());
			return "1";
		case "gongluelist":
			return gson.toJson(list("bags"));
		default:
			return null;
		}
	}

	// multipart/form-data: stores the one file part under a new name, served at upload/<name>
	private String upload(byte[] body, String type) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		int head = text.indexOf("filename=");
		int start = text.indexOf("\r\n\r\n", head) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		String fileName = text.substring(head + 10, text.indexOf('"', head + 10));
		String name = "u" + (uploads.size() + 1) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
		byte[] data = new byte[end - start];
		System.arraycopy(body, start, data, 0, data.length);
		uploads.put(name, data);
		return name;
	}

	private byte[] file(String path) throws IOException {
		if (path.startsWith("upload/")) {
			return uploads.get(path.substring(7));
		}
		for (JsonObject z : list("zones")) {
			if (str(z, "src_android").equals(path)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(out);
				for (JsonObject j : where("jieshuos", "zoneid", str(z, "id"))) {
					zip.putNextEntry(new ZipEntry(str(j, "yuyin")));
					zip.write(Files.readAllBytes(new File(dir, "files/audio/" + str(j, "yuyin")).toPath()));
					zip.closeEntry();
				}
				zip.close();
				return out.toByteArray();
			}
		}
		File f = new File(dir, "files/" + path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private List<JsonObject> list(String table) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(table)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	private List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : list(table)) {
			if (str(o, field).equals(value)) {
				rows.add(o);
			}
		}
		return rows;
	}

	private JsonObject byId(String table, String id) {
		List<JsonObject> rows = where(table, "id", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// a new row with the next id, added to the table
	private JsonObject add(String table) {
		int id = 0;
		for (JsonObject o : list(table)) {
			id = Math.max(id, o.get("id").getAsInt());
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id + 1);
		seed.getAsJsonArray(table).add(o);
		return o;
	}

	// the member's columns a help, comment or taker carries, and the date
	private JsonObject author(JsonObject o, JsonObject member) {
		o.addProperty("create_user", member.get("id").getAsInt());
		o.addProperty("name", str(member, "name"));
		o.addProperty("imgurl", str(member, "imgurl"));
		o.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return o;
	}

	private boolean taken(String pid, String member) {
		for (JsonObject j : where("jiedans", "pid", pid)) {
			if (str(j, "create_user").equals(member)) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> page(List<JsonObject> rows, String page, String size) {
		int n = size == null ? 10 : Integer.parseInt(size);
		int from = Math.min(rows.size(), ((page == null ? 1 : Integer.parseInt(page)) - 1) * n);
		return rows.subList(from, Math.min(rows.size(), from + n));
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean empty(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) == null || p.get(k).equals("")) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (!pair.equals("")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String contentType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
				: path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
