/*
 * Stand-in for the app's server, which can't be had here: a small working replacement, JDK only.
 * One endpoint, any path, dispatches on the form field "action" of url-encoded posts and multipart
 * uploads alike; uploaded files are kept in a folder and served back under /files/ (with
 * Content-Length and Range). Every reply is {"code":"1" or "0","message":...,"data":...}, where
 * data is the text that the app's JsonStringConn parsers read, every value a string.
 * Data lives in memory: users, SMS codes (printed on the console in place of an SMS gateway),
 * babies, dynamics with comments, friends, reminders, circles and topics. Labels, first-time
 * milestones, circle categories, ads and the version come from seed.txt beside this class.
 *
 * Start: java -cp target/classes server.ShowBabyServer  (port: -Dport=8080, files: -Dfiles=DIR; the
 * version offered to the update check: -Dserver.version="NUMBER<tab>LINK", else the seed's)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ShowBabyServer {
	static final int PAGE = 10;

	static class User {
		String id, phone, pwd, token, name, relation = "", image = "", privacy = "1";
	}

	static class Baby {
		String id, uid, name, birth, sex, relation, toux, bgimg = "", birthTime = "", height = "", weight = "",
				hospital = "", address = "";
	}

	static class Comment {
		String id, uid, content, replyName = "", time;
		int floor;
		List<Comment> replies = new ArrayList<Comment>();
	}

	static class Dynamic {
		String id, uid, bbId, content, type, labelId, firstId, address, permission, video = "", time;
		List<String> images = new ArrayList<String>();
		List<Comment> comments = new ArrayList<Comment>();
		Set<String> likes = new HashSet<String>();
	}

	static class Reminder {
		String id, uid, kind, title, content, ref = "", circleId = "", stutas = "";
		boolean read;
	}

	static class Circle {
		String id, sortId, name, description, image, owner, time;
		Set<String> members = new HashSet<String>(), invited = new HashSet<String>();
	}

	static class Topic {
		String id, circleId, uid, title, content, photo, time;
		List<Comment> comments = new ArrayList<Comment>();
	}

	final List<User> users = new ArrayList<User>();
	final Map<String, String> codes = new HashMap<String, String>();
	final List<Baby> babies = new ArrayList<Baby>();
	final List<Dynamic> dynamics = new ArrayList<Dynamic>();
	final List<Reminder> reminders = new ArrayList<Reminder>();
	final Set<String> friends = new HashSet<String>();
	final List<String[]> advice = new ArrayList<String[]>();
	final List<Circle> circles = new ArrayList<Circle>();
	final List<Topic> topics = new ArrayList<Topic>();
	final Map<String, List<String[]>> seed = new LinkedHashMap<String, List<String[]>>();
	final SecureRandom random = new SecureRandom();
	final File files;
	int ids;
	HttpServer http;
	public String base;

	public ShowBabyServer(File files) throws IOException {
		this.files = files;
		files.mkdirs();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ShowBabyServer.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\t");
			if (f.length > 1 && !line.startsWith("#")) {
				if (!seed.containsKey(f[0])) {
					seed.put(f[0], new ArrayList<String[]>());
				}
				seed.get(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
			}
		}
		in.close();
		Files.copy(ShowBabyServer.class.getResourceAsStream("ad.png"), new File(files, "ad.png").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** A seed link: a path on this server ("/..."), or a URL as it is. */
	String link(String s) {
		return s.startsWith("/") ? base + s.substring(1) : s;
	}

	public static void main(String[] args) throws IOException {
		ShowBabyServer s = new ShowBabyServer(new File(System.getProperty("files", "target/server-files")));
		s.start(Integer.getInteger("port", 8080));
		System.out.println("ShowBaby server stand-in at " + s.base);
	}

	/** Listens on loopback at port (0: a free one); base is then the URL to give the app. */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The SMS code last sent to phone, as the gateway would have delivered it. */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
			serveFile(ex, new File(files, path.substring(7).replace("/", "")));
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
		Map<String, String> names = new HashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), p, uploads, names);
		} else {
			for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(kv.substring(0, eq), "utf-8"), URLDecoder.decode(kv.substring(eq + 1), "utf-8"));
				}
			}
		}
		Object[] r;
		synchronized (this) {
			for (Map.Entry<String, byte[]> u : uploads.entrySet()) {
				p.put("@" + u.getKey(), store(u.getValue(), names.get(u.getKey())));
			}
			r = dispatch(p.getOrDefault("action", ""), p);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", r[0]);
		reply.put("message", r[1]);
		reply.put("data", r.length > 2 && r[2] != null ? r[2] : new ArrayList<Object>());
		send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
	}

	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> uploads,
			Map<String, String> names) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (int at = text.indexOf(sep); at >= 0;) {
			int next = text.indexOf(sep, at + sep.length());
			if (next < 0) {
				break;
			}
			String part = text.substring(at + sep.length() + 2, next - 2);
			int split = part.indexOf("\r\n\r\n");
			if (split > 0) {
				String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				String value = part.substring(split + 4);
				String name = attr(head, "name");
				String file = attr(head, "filename");
				if (file != null) {
					uploads.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
					names.put(name, file);
				} else {
					p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
	}

	/** Keeps an upload under a new name, so a replaced picture gets a new URL. */
	String store(byte[] data, String name) throws IOException {
		String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		String stored = "f" + (++ids) + "_" + Long.toHexString(random.nextLong() & 0xffffffL) + ext.replaceAll("[^.A-Za-z0-9]", "");
		Files.write(new File(files, stored).toPath(), data);
		return base + "files/" + stored;
	}

	void serveFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long length = f.length(), start = 0, end = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			start = Long.parseLong(se[0]);
			if (se.length > 1 && !se[1].isEmpty()) {
				end = Math.min(Long.parseLong(se[1]), length - 1);
			}
			if (start >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		byte[] data = new byte[(int) (end - start + 1)];
		RandomAccessFile in = new RandomAccessFile(f, "r");
		in.seek(start);
		in.readFully(data);
		in.close();
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, range != null ? 206 : 200, "application/octet-stream", data);
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	/** JSON text of maps, lists and strings (anything else as its string). */
	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object e : (List<?>) o) {
				b.append(b.length() > 1 ? "," : "").append(json(e));
			}
			return b.append(']').toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	static Object[] ok(String message, Object data) {
		return new Object[] { "1", message, data };
	}

	static Object[] fail(String message) {
		return new Object[] { "0", message };
	}

	/** One page (from 1) of list, in the paged envelope the app reads. */
	static Map<String, Object> page(List<?> list, String pageParam, Object msg) {
		int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
		return map("page_no", String.valueOf(pageNo(pageParam)), "total_page", String.valueOf(pages), "msg", msg);
	}

	static int pageNo(String page) {
		try {
			return Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static <T> List<T> slice(List<T> list, String page) {
		int from = (pageNo(page) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	String id() {
		return String.valueOf(++ids);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---- lookups ----

	User byToken(Map<String, String> p) {
		String t = p.get("user_token");
		for (User u : users) {
			if (t != null && !t.isEmpty() && t.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	<T> T find(List<T> list, String id) {
		for (T t : list) {
			try {
				if (t.getClass().getDeclaredField("id").get(t).equals(id)) {
					return t;
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	String[] seedRow(String kind, String id) {
		for (String[] r : seed.getOrDefault(kind, Collections.<String[]>emptyList())) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	boolean friends(String a, String b) {
		return friends.contains(a + "," + b);
	}

	List<Baby> babiesOf(String uid) {
		List<Baby> l = new ArrayList<Baby>();
		for (Baby b : babies) {
			if (b.uid.equals(uid)) {
				l.add(b);
			}
		}
		return l;
	}

	/** The user's first baby's name, "" without one. */
	String beibi(String uid) {
		List<Baby> l = babiesOf(uid);
		return l.isEmpty() ? "" : l.get(0).name;
	}

	void remind(String uid, String kind, String title, String content, String ref, String circleId, String stutas) {
		Reminder r = new Reminder();
		r.id = id();
		r.uid = uid;
		r.kind = kind;
		r.title = title;
		r.content = content;
		r.ref = ref;
		r.circleId = circleId;
		r.stutas = stutas;
		reminders.add(r);
	}

	/** A baby's age on day at, as "1岁2个月" (or "N天" in its first month). */
	static String age(String birth, Date at) {
		try {
			Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-M-d").parse(birth));
			n.setTime(at);
			int months = (n.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + n.get(Calendar.MONTH) - b.get(Calendar.MONTH)
					- (n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
			if (months < 1) {
				return Math.max(0, (n.getTimeInMillis() - b.getTimeInMillis()) / 86400000L) + "天";
			}
			return (months >= 12 ? months / 12 + "岁" : "") + (months % 12 > 0 ? months % 12 + "个月" : "");
		} catch (Exception e) {
			return "";
		}
	}

	/** Whether viewer may see d: public, friends-only to friends, and always to its poster. */
	boolean visible(Dynamic d, User viewer) {
		return "1".equals(d.permission) || viewer != null
				&& (d.uid.equals(viewer.id) || "2".equals(d.permission) && friends(d.uid, viewer.id));
	}

	// ---- actions ----

	Object[] dispatch(String action, Map<String, String> p) {
		User me = byToken(p);
		switch (action) {
		case "user_sendsms": {
			String phone = p.getOrDefault("phone", "");
			boolean known = false;
			for (User u : users) {
				known |= u.phone.equals(phone);
			}
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			if ("1".equals(p.get("type")) == known) {
				return fail(known ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[SMS] " + phone + ": 您的验证码是 " + code);
			return ok("验证码已发送", null);
		}
		case "register":
		case "find_password": {
			String phone = p.getOrDefault("phone", "");
			if (!p.getOrDefault("code", "").equals(codes.get(phone))) {
				return fail("验证码错误");
			}
			if (p.getOrDefault("password", "").isEmpty()) {
				return fail("请输入密码");
			}
			codes.remove(phone);
			User u = null;
			for (User x : users) {
				u = x.phone.equals(phone) ? x : u;
			}
			if (action.equals("register")) {
				u = new User();
				u.id = id();
				u.phone = phone;
				u.name = "用户" + phone.substring(phone.length() - 4);
				users.add(u);
				remind(u.id, "1", "欢迎", "欢迎加入晒宝宝", "", "", "");
			} else {
				u.token = null;
			}
			u.pwd = p.get("password");
			return ok(action.equals("register") ? "注册成功" : "密码已重置", null);
		}
		case "login":
			for (User u : users) {
				if (u.phone.equals(p.get("phone")) && u.pwd.equals(p.get("password"))) {
					byte[] t = new byte[16];
					random.nextBytes(t);
					u.token = String.format("%032x", new java.math.BigInteger(1, t));
					return ok("登录成功", Arrays.asList(map("id", u.id, "name", u.name, "token", u.token)));
				}
			}
			return fail("手机号或密码错误");
		case "version_num": {
			String[] v = System.getProperty("server.version", String.join("\t", seed.get("version").get(0))).split("\t");
			int unread = 0;
			for (Reminder r : reminders) {
				unread += me != null && r.uid.equals(me.id) && !r.read ? 1 : 0;
			}
			return ok("", Arrays.asList(map("msg_num", String.valueOf(unread), "version_num", v[0], "version_url", link(v[1]))));
		}
		case "hot_topic": {
			List<Topic> l = new ArrayList<Topic>();
			String q = p.getOrDefault("search", "");
			for (Topic t : topics) {
				if (t.title.contains(q) || t.content.contains(q)) {
					l.add(t);
				}
			}
			l.sort(Comparator.comparingInt((Topic t) -> -t.comments.size()));
			List<Object> msg = new ArrayList<Object>();
			for (Topic t : slice(l, p.get("page"))) {
				msg.add(map("article_content", t.content, "article_id", t.id, "article_time", t.time, "article_title",
						t.title, "article_user", user(t.uid).name, "comment_num", String.valueOf(t.comments.size())));
			}
			return ok("", page(l, p.get("page"), msg));
		}
		case "label_list": {
			List<Object> l = new ArrayList<Object>();
			for (String[] s : seed.get("label")) {
				int n = 0;
				String img = "";
				for (Dynamic d : dynamics) {
					if (s[0].equals(d.labelId) && "1".equals(d.permission)) {
						n++;
						img = d.images.isEmpty() ? img : d.images.get(0);
					}
				}
				l.add(map("id", s[0], "name", s[1], "num", String.valueOf(n), "image", img));
			}
			return ok("", l);
		}
		case "first_time": {
			List<Object> l = new ArrayList<Object>();
			for (String[] s : seed.get("first")) {
				l.add(map("id", s[0], "name", s[1]));
			}
			return ok("", l);
		}
		case "show_list": {
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : dynamics) {
				if ("1".equals(d.permission) && d.labelId.equals(p.get("label_id"))) {
					l.add(0, d);
				}
			}
			if ("2".equals(p.get("type"))) {
				l.sort(Comparator.comparingInt((Dynamic d) -> -d.comments.size() - d.likes.size()));
			}
			return ok("", actionPage(l, p.get("page")));
		}
		case "article_info": {
			Topic t = find(topics, p.get("article_id"));
			if (t == null) {
				return fail("话题不存在");
			}
			Circle c = find(circles, t.circleId);
			List<Object> cs = new ArrayList<Object>();
			for (Comment k : t.comments) {
				List<Object> rs = new ArrayList<Object>();
				for (Comment r : k.replies) {
					rs.add(map("reply_comment", r.content, "reply_floor", String.valueOf(r.floor), "reply_name", r.replyName));
				}
				User u = user(k.uid);
				cs.add(map("comment_id", k.id, "uimg", u.image, "uname", u.name, "beibi", beibi(u.id), "time", k.time,
						"content", k.content, "floor", String.valueOf(k.floor), "comment_reply", rs));
			}
			User a = user(t.uid);
			return ok("", Arrays.asList(map("article_title", t.title, "circle_id", t.circleId, "circle_name",
					c == null ? "" : c.name, "comment_num", String.valueOf(t.comments.size()), "uimg", a.image, "uname",
					a.name, "beibi", beibi(a.id), "article_photo", t.photo, "time", t.time, "content", t.content,
					"comment", cs)));
		}
		case "circle_sort": {
			List<Object> l = new ArrayList<Object>();
			for (String[] s : seed.get("sort")) {
				l.add(map("id", s[0], "name", s[1]));
			}
			return ok("", l);
		}
		case "circle_xx":
			return circleTopics(p);
		case "confirm_friend":
		case "delete_invite_circle": {
			Reminder r = find(reminders, p.get("id"));
			if (r == null) {
				return fail("提醒不存在");
			}
			reminders.remove(r);
			if (action.equals("confirm_friend") && "1".equals(p.get("type"))) {
				friends.add(r.uid + "," + r.ref);
				friends.add(r.ref + "," + r.uid);
				return ok("已添加好友", null);
			}
			return ok("操作成功", null);
		}
		}
		if (me == null) {
			return fail("请先登录");
		}
		return member(action, p, me);
	}

	/** The actions that need a logged-in user. */
	Object[] member(String action, Map<String, String> p, User me) {
		switch (action) {
		case "user_info":
			return ok("", Arrays.asList(map("name", me.name, "relation", me.relation, "image", me.image)));
		case "modify_uinfo":
			if ("3".equals(p.get("type"))) {
				if (p.get("@file1") == null) {
					return fail("请选择图片");
				}
				me.image = p.get("@file1");
			} else if ("1".equals(p.get("type"))) {
				me.name = p.getOrDefault("name", me.name);
			} else {
				me.relation = p.getOrDefault("relation", me.relation);
			}
			return ok("修改成功", null);
		case "add_advice":
			advice.add(new String[] { me.id, p.getOrDefault("content", "") });
			return ok("感谢您的反馈", null);
		case "privacy_friend":
			me.privacy = "1".equals(p.get("type")) ? "1" : "0";
			return ok("设置成功", null);
		case "baobao_list": {
			List<Object> l = new ArrayList<Object>();
			for (Baby b : babiesOf(me.id)) {
				l.add(map("id", b.id, "name", b.name, "image", b.toux));
			}
			return ok("", l);
		}
		case "add_baobao": {
			if (p.getOrDefault("name", "").isEmpty() || p.get("@file1") == null) {
				return fail("请填写宝宝信息");
			}
			Baby b = new Baby();
			b.id = id();
			b.uid = me.id;
			b.name = p.get("name");
			b.birth = p.getOrDefault("birth", "");
			b.sex = p.getOrDefault("sex", "1");
			b.relation = p.getOrDefault("relation", "");
			b.toux = p.get("@file1");
			babies.add(b);
			return ok("添加成功", null);
		}
		case "baobao_xx":
		case "modify_binfo":
		case "beibi_center":
			return baby(action, p, me);
		case "dynamic_default": {
			String[] label = seed.get("label").get(0), first = seed.get("first").get(0);
			List<Baby> bs = babiesOf(me.id);
			return ok("", Arrays.asList(map("label", label[1], "label_id", label[0], "first", first[1], "first_id",
					first[0], "beibi", bs.isEmpty() ? "" : bs.get(0).name, "beibi_id", bs.isEmpty() ? "" : bs.get(0).id)));
		}
		case "add_dynamic": {
			Dynamic d = new Dynamic();
			d.id = id();
			d.uid = me.id;
			d.type = "2".equals(p.get("type")) ? "2" : "1";
			for (int i = 1; p.containsKey("@file" + i); i++) {
				if (d.type.equals("2")) {
					d.video = p.get("@file" + i);
				} else {
					d.images.add(p.get("@file" + i));
				}
			}
			d.content = p.getOrDefault("content", "");
			if (d.content.isEmpty() && d.images.isEmpty() && d.video.isEmpty()) {
				return fail("请输入内容");
			}
			d.bbId = p.getOrDefault("bb_id", "");
			d.labelId = p.getOrDefault("label_id", "");
			d.firstId = p.getOrDefault("first_id", "");
			d.address = p.getOrDefault("address", "");
			d.permission = p.getOrDefault("permission", "1");
			d.time = now();
			dynamics.add(d);
			return ok("发布成功", null);
		}
		case "watch_dynamic": {
			List<Dynamic> l = new ArrayList<Dynamic>();
			for (Dynamic d : dynamics) {
				if (visible(d, me) && (!"2".equals(p.get("type")) || friends(d.uid, me.id))) {
					l.add(0, d);
				}
			}
			return ok("", actionPage(l, p.get("page")));
		}
		case "dynamic_info": {
			Dynamic d = find(dynamics, p.get("id"));
			if (d == null || !visible(d, me)) {
				return fail("动态不存在");
			}
			Baby b = find(babies, d.bbId);
			User u = user(d.uid);
			List<Object> cs = new ArrayList<Object>();
			for (Comment k : d.comments) {
				User cu = user(k.uid);
				cs.add(map("comment", k.content, "comment_img", cu.image, "comment_name", cu.name + k.replyName,
						"comment_time", k.time, "comment_uid", k.id));
			}
			return ok("", Arrays.asList(map("content", d.content, "address", d.address, "id", d.id, "type", d.type,
					"comment_num", String.valueOf(d.comments.size()), "bb_uid", d.uid, "bb_id", b == null ? "" : b.id,
					"user_img", b == null ? u.image : b.toux, "friend_status", friends(d.uid, me.id) ? "1" : "0",
					"watch_status", "0", "like_status", d.likes.contains(me.id) ? "1" : "0", "video", d.video, "banner",
					banners(d), "comment", cs)));
		}
		case "send_comment": {
			Dynamic d = find(dynamics, p.get("dy_id"));
			if (d == null || p.getOrDefault("content", "").isEmpty()) {
				return fail(d == null ? "动态不存在" : "请输入评论内容");
			}
			Comment k = new Comment();
			k.id = id();
			k.uid = me.id;
			k.content = p.get("content");
			k.time = now();
			Comment to = find(d.comments, p.getOrDefault("reply_id", ""));
			if (to != null) {
				k.replyName = "回复" + user(to.uid).name;
			}
			d.comments.add(k);
			String stutas = d.type.equals("2") ? "1" : "2";
			for (String uid : new HashSet<String>(Arrays.asList(d.uid, to == null ? d.uid : to.uid))) {
				if (!uid.equals(me.id)) {
					remind(uid, "5", "回复提醒", me.name + "评论了你：" + k.content, d.id, "", stutas);
				}
			}
			return ok("评论成功", Arrays.asList(map("img", me.image, "name", me.name + k.replyName, "content", k.content)));
		}
		case "search_friend":
		case "mobile_communication": {
			List<String> phones = Arrays.asList(p.getOrDefault("mobile", "").split(","));
			List<Object> l = new ArrayList<Object>();
			for (User u : users) {
				if (u != me && (action.equals("search_friend") ? u.name.contains(p.getOrDefault("search", ""))
						: phones.contains(u.phone))) {
					l.add(map("id", u.id, "status", friends(u.id, me.id) ? "1" : "0", "img", u.image, "name", u.name));
				}
			}
			return ok("", l);
		}
		case "add_friend": {
			User to = user(p.getOrDefault("bb_uid", ""));
			if (to == null || to == me) {
				return fail("用户不存在");
			}
			if (friends(me.id, to.id)) {
				return fail("已是好友");
			}
			remind(to.id, "3", "好友请求", me.name + "请求加你为好友", me.id, "", "");
			return ok("好友请求已发送", null);
		}
		case "remind": {
			List<Object> admin = new ArrayList<Object>(), birth = new ArrayList<Object>(), friend = new ArrayList<Object>(),
					circle = new ArrayList<Object>(), comment = new ArrayList<Object>();
			String today = new SimpleDateFormat("M-d").format(new Date());
			for (Baby b : babiesOf(me.id)) {
				if (b.birth.endsWith("-" + today) && !b.birth.equals(new SimpleDateFormat("yyyy-M-d").format(new Date()))) {
					birth.add(map("title", "生日提醒", "content", "今天是" + b.name + "的生日"));
				}
			}
			for (Reminder r : reminders) {
				if (r.uid.equals(me.id)) {
					r.read = true;
					if (r.kind.equals("1")) {
						admin.add(map("title", r.title, "content", r.content));
					} else if (r.kind.equals("3")) {
						friend.add(map("msg_id", r.id, "title", r.title, "content", r.content));
					} else if (r.kind.equals("4")) {
						circle.add(map("id", r.id, "circle_id", r.circleId, "title", r.title, "content", r.content));
					} else {
						comment.add(map("id", r.ref, "title", r.title, "content", r.content, "type", r.stutas));
					}
				}
			}
			return ok("", map("admin_msg", admin, "birth_msg", birth, "friend_msg", friend, "circle_msg", circle,
					"comment_msg", comment));
		}
		default:
			return circles(action, p, me);
		}
	}

	Map<String, Object> actionPage(List<Dynamic> l, String page) {
		List<Object> msg = new ArrayList<Object>();
		for (Dynamic d : slice(l, page)) {
			Baby b = find(babies, d.bbId);
			msg.add(map("content", d.content, "time", d.time, "id", d.id, "image", d.images.isEmpty() ? "" : d.images.get(0),
					"image_bb", b == null ? user(d.uid).image : b.toux, "name", b == null ? user(d.uid).name : b.name,
					"type", d.type));
		}
		return page(l, page, msg);
	}

	/** d's pictures, as the banner rows the app reads. */
	static List<Object> banners(Dynamic d) {
		List<Object> l = new ArrayList<Object>();
		for (String i : d.images) {
			l.add(map("banner_img", i));
		}
		return l;
	}

	Object[] baby(String action, Map<String, String> p, User me) {
		Baby b = find(babies, p.getOrDefault("bb_id", ""));
		if (b == null || !action.equals("beibi_center") && !b.uid.equals(me.id)) {
			return fail("宝宝不存在");
		}
		if (action.equals("baobao_xx")) {
			return ok("", Arrays.asList(map("name", b.name, "address", b.address, "bgimg", b.bgimg, "birth", b.birth,
					"birth_time", b.birthTime, "height", b.height, "hospital", b.hospital, "sex", b.sex, "time",
					age(b.birth, new Date()), "toux", b.toux, "weight", b.weight)));
		}
		if (action.equals("modify_binfo")) {
			switch (p.getOrDefault("type", "")) {
			case "1":
			case "2":
				if (p.get("@file1") == null) {
					return fail("请选择图片");
				}
				if ("1".equals(p.get("type"))) {
					b.bgimg = p.get("@file1");
				} else {
					b.toux = p.get("@file1");
				}
				break;
			case "3":
				b.name = p.getOrDefault("name", b.name);
				break;
			case "4":
				b.sex = p.getOrDefault("sex", b.sex);
				break;
			case "5":
				b.birth = p.getOrDefault("birth", b.birth);
				break;
			case "6":
				b.birthTime = p.getOrDefault("birth_time", b.birthTime);
				break;
			case "7":
				b.height = p.getOrDefault("height", b.height);
				b.weight = p.getOrDefault("weight", b.weight);
				break;
			case "8":
				b.hospital = p.getOrDefault("hospital", b.hospital);
				break;
			case "9":
				b.address = p.getOrDefault("address", b.address);
				break;
			default:
				return fail("参数错误");
			}
			return ok("修改成功", null);
		}
		List<Dynamic> l = new ArrayList<Dynamic>();
		int likes = 0, pictures = 0;
		for (Dynamic d : dynamics) {
			if (b.id.equals(d.bbId) && visible(d, me)) {
				l.add(0, d);
				likes += d.likes.size();
				pictures += d.images.size();
			}
		}
		int friendCount = 0;
		for (String f : friends) {
			friendCount += f.startsWith(b.uid + ",") ? 1 : 0;
		}
		List<Object> dyn = new ArrayList<Object>();
		for (Dynamic d : slice(l, p.get("page"))) {
			Date at;
			try {
				at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d.time);
			} catch (java.text.ParseException e) {
				at = new Date();
			}
			dyn.add(map("content", d.content, "days", age(b.birth, at), "id", d.id, "images", banners(d), "like",
					String.valueOf(d.likes.size()), "moon", new SimpleDateFormat("M月d").format(at), "time",
					new SimpleDateFormat("HH:mm").format(at), "video", d.video, "type", d.type, "comment",
					String.valueOf(d.comments.size())));
		}
		List<Object> head = new ArrayList<Object>();
		if (pageNo(p.get("page")) == 1) {
			head.add(map("time", age(b.birth, new Date()), "toux", b.toux, "name", b.name, "bgimg", b.bgimg));
		}
		return ok("", page(l, p.get("page"), Arrays.asList(map("baobao", head, "user", Arrays.asList(map("like",
				String.valueOf(likes), "friend", String.valueOf(friendCount), "images", String.valueOf(pictures))),
				"dynamic", dyn))));
	}

	/** A circles-tab row; its topic_num counts the circle's topics of today. */
	Map<String, Object> circleRow(Circle c) {
		String today = now().substring(0, 10);
		int topicsToday = 0;
		for (Topic t : topicsOf(c.id)) {
			if (t.time.startsWith(today)) {
				topicsToday++;
			}
		}
		return map("circle_img", c.image, "circle_description", c.description, "circle_id", c.id, "circle_name", c.name,
				"topic_num", String.valueOf(topicsToday));
	}

	List<Topic> topicsOf(String circleId) {
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : topics) {
			if (t.circleId.equals(circleId)) {
				l.add(0, t);
			}
		}
		return l;
	}

	Object[] circleTopics(Map<String, String> p) {
		Circle c = find(circles, p.getOrDefault("circle_id", ""));
		if (c == null) {
			return fail("圈子不存在");
		}
		List<Topic> l = topicsOf(c.id);
		if ("2".equals(p.get("type"))) {
			l.sort(Comparator.comparingInt((Topic t) -> -t.comments.size()));
		}
		List<Object> articles = new ArrayList<Object>();
		for (Topic t : slice(l, p.get("page"))) {
			articles.add(map("article_id", t.id, "article_title", t.title, "article_time", t.time, "article_user",
					user(t.uid).name, "comment_num", String.valueOf(t.comments.size()), "img", t.photo.isEmpty() ? "0" : "1",
					"new", t.time.startsWith(now().substring(0, 10)) ? "1" : "0"));
		}
		Map<String, Object> head = map("circle_image", c.image, "circle_id", c.id, "circle_name", c.name, "member_num",
				String.valueOf(c.members.size()), "topic_num", String.valueOf(l.size()), "uname", user(c.owner).name);
		return ok("", page(l, p.get("page"), Arrays.asList(map("cricle", head, "top_article", new ArrayList<Object>(),
				"article_info", articles))));
	}

	Object[] circles(String action, Map<String, String> p, User me) {
		switch (action) {
		case "circle_list": {
			List<Object> l = new ArrayList<Object>();
			for (Circle c : circles) {
				if (c.sortId.equals(p.get("sort_id"))) {
					l.add(map("id", c.id, "name", c.name, "description", c.description, "image", c.image, "status",
							c.members.contains(me.id) ? "1" : "0"));
				}
			}
			return ok("", l);
		}
		case "create_circle": {
			if (p.get("@file1") == null) {
				return fail("请上传圈子图标");
			}
			if (seedRow("sort", p.getOrDefault("sort_id", "")) == null) {
				return fail("请选择圈子分类");
			}
			Circle c = new Circle();
			c.id = id();
			c.sortId = p.get("sort_id");
			c.name = p.getOrDefault("circle_name", "");
			c.description = p.getOrDefault("circle_description", "");
			c.image = p.get("@file1");
			c.owner = me.id;
			c.time = now();
			c.members.add(me.id);
			circles.add(c);
			return ok("提交成功", null);
		}
		case "my_circle": {
			List<Object> ads = new ArrayList<Object>(), others = new ArrayList<Object>(), mine = new ArrayList<Object>();
			for (String[] a : seed.get("adver")) {
				ads.add(map("image", link(a[0]), "link", link(a[1])));
			}
			for (Circle c : circles) {
				(c.members.contains(me.id) ? mine : others).add(circleRow(c));
			}
			return ok("", Arrays.asList(map("adver", ads, "circle", others, "my_circle", mine)));
		}
		case "release_topic": {
			Circle c = find(circles, p.getOrDefault("circle_id", ""));
			if (c == null || p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) {
				return fail(c == null ? "圈子不存在" : "请输入话题标题和描述");
			}
			Topic t = new Topic();
			t.id = id();
			t.circleId = c.id;
			t.uid = me.id;
			t.title = p.get("title");
			t.content = p.get("content");
			t.photo = p.getOrDefault("@file1", "");
			t.time = now();
			topics.add(t);
			return ok("发布成功", null);
		}
		case "send_article_comment": {
			Topic t = find(topics, p.getOrDefault("article_id", ""));
			if (t == null || p.getOrDefault("content", "").isEmpty()) {
				return fail(t == null ? "话题不存在" : "请输入评论的内容");
			}
			Comment to = find(t.comments, p.getOrDefault("reply_comment", ""));
			Comment k = new Comment();
			k.id = id();
			k.uid = me.id;
			k.content = p.get("content");
			k.time = now();
			if (to != null) {
				k.floor = to.replies.size() + 1;
				k.replyName = me.name;
				to.replies.add(k);
				if (!to.uid.equals(me.id)) {
					remind(to.uid, "5", "回复提醒", me.name + "回复了你：" + k.content, t.id, "", "3");
				}
				return ok("回复成功", null);
			}
			k.floor = t.comments.size() + 1;
			t.comments.add(k);
			if (!t.uid.equals(me.id)) {
				remind(t.uid, "5", "回复提醒", me.name + "评论了你的话题：" + k.content, t.id, "", "3");
			}
			return ok("评论成功", Arrays.asList(map("id", k.id, "image", me.image, "name", me.name, "beibi", beibi(me.id),
					"time", k.time, "content", k.content, "floor", String.valueOf(k.floor), "reply_comment",
					new ArrayList<Object>())));
		}
		case "review_mine": {
			List<Object[]> l = new ArrayList<Object[]>();
			for (Topic t : topics) {
				for (Comment k : t.comments) {
					for (Comment r : k.replies) {
						if (k.uid.equals(me.id) && !r.uid.equals(me.id)) {
							l.add(0, new Object[] { t, k, r });
						}
					}
				}
			}
			List<Object> msg = new ArrayList<Object>();
			for (Object[] o : slice(l, p.get("page"))) {
				Comment k = (Comment) o[1], r = (Comment) o[2];
				User u = user(r.uid);
				msg.add(map("article_id", ((Topic) o[0]).id, "id", k.id, "floor", String.valueOf(k.floor), "uimg", u.image,
						"uname", u.name, "beibi", beibi(u.id), "time", r.time, "content", r.content));
			}
			return ok("", page(l, p.get("page"), msg));
		}
		}
		Circle c = find(circles, p.containsKey("circle") ? p.get("circle") : p.getOrDefault("circle_id", ""));
		if (c == null) {
			return fail(action.isEmpty() ? "未知操作" : "圈子不存在");
		}
		switch (action) {
		case "add_circle":
			if (!c.members.add(me.id)) {
				return fail("已加入该圈子");
			}
			return ok("加入成功", null);
		case "delete_circle":
			if (c.owner.equals(me.id)) {
				return fail("圈主不能退出圈子");
			}
			return c.members.remove(me.id) ? ok("已退出圈子", null) : fail("未加入该圈子");
		case "disband_circle":
			if (!c.owner.equals(me.id)) {
				return fail("只有圈主可以解散圈子");
			}
			circles.remove(c);
			topics.removeAll(topicsOf(c.id));
			for (Iterator<Reminder> i = reminders.iterator(); i.hasNext();) {
				if (c.id.equals(i.next().circleId)) {
					i.remove();
				}
			}
			return ok("圈子已解散", null);
		case "circle_info": {
			User o = user(c.owner);
			String[] sort = seedRow("sort", c.sortId);
			return ok("", Arrays.asList(map("circle_img", c.image, "circle_name", c.name, "circle_description",
					c.description, "circle_sort", sort == null ? "" : sort[1], "member_num", String.valueOf(c.members.size()),
					"topic_num", String.valueOf(topicsOf(c.id).size()), "rule", "", "master", c.owner.equals(me.id) ? "1" : "0",
					"join", c.members.contains(me.id) ? "1" : "0", "user", map("uid", o.id, "uimg", o.image, "beibi",
							beibi(o.id), "uname", o.name))));
		}
		case "circle_friend": {
			List<Object> l = new ArrayList<Object>();
			for (User u : users) {
				if (friends(u.id, me.id)) {
					l.add(map("id", u.id, "status", c.members.contains(u.id) || c.invited.contains(u.id) ? "1" : "0", "img",
							u.image, "name", u.name));
				}
			}
			return ok("", l);
		}
		case "invitation_friend": {
			User f = user(p.getOrDefault("friend_id", ""));
			if (f == null || !friends(f.id, me.id)) {
				return fail("只能邀请好友");
			}
			remind(f.id, "4", "圈子邀请", me.name + "邀请你加入圈子" + c.name, "", c.id, "");
			c.invited.add(f.id);
			return ok("邀请已发送", null);
		}
		default:
			return fail("未知操作");
		}
	}
}
