/*
 * Answers the app's HTTP API from memory. handle routes each request by its path to one of five
 * things: generated pictures, stored uploads, Discover HTML, an APK file or the JSON API. JSON API
 * calls run one at a time under the store's lock, and a Refuse becomes code 1 with its message
 * rather than an HTTP error. New users, topics, replies, orders and uploads take the size of their
 * map plus one as their id. No call here reaches an SMS gateway, a payment network or any other
 * outside service, and all state lasts only as long as the JVM.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import constant.Constants.OrderState;

import standin.Store.Image;
import standin.Store.Message;
import standin.Store.Order;
import standin.Store.Reply;
import standin.Store.SubReply;
import standin.Store.Topic;
import standin.Store.User;

/**
 * Stands in for the app's server (SysConfig.APIhost, Imghost and the Discover page): every API path
 * the app calls, computed from what was sent and kept in memory ({@link Store}). Listens on loopback;
 * the app reaches it through the JVM proxy settings, so requests carry absolute URIs and are routed by
 * path. Answers are {"code":0|1,"message":...,"result":...}.
 */
public class ApiServer {
	/** A refusal: answered with code 1 and this message. */
	public static class Refuse extends RuntimeException {
		public Refuse(String message) {
			super(message);
		}
	}

	/**
	 * Every account, post, order and upload lives only in this object, so each start of the server
	 * begins from what Store provides and nothing written persists.
	 */
	public final Store store = new Store();
	/** API paths (such as "/bbs/list") refused with code 1 whatever is sent, while a test's own call keeps them here. */
	public final Set<String> refused = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private HttpServer http;

	public static ApiServer start(int port) {
		ApiServer s = new ApiServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code issued for this phone and type (1 register, 2 reset). */
	public String verifyCodeOf(String phone, int type) {
		synchronized (store) {
			return store.codes.get(phone + "/" + type);
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Server stand-in on 127.0.0.1:" + s.getPort());
		System.out.println("Point a JVM at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort()
				+ "  (curl: curl -x http://127.0.0.1:" + s.getPort() + " http://api.app.example/app/version)");
	}

	/* ---------- HTTP ---------- */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), q);
			System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path);
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", picture(path, q));
			} else if (path.startsWith("/upload/files/")) {
				Image im;
				synchronized (store) {
					im = store.images.get(Integer.valueOf(path.replaceAll("\\D", "")));
				}
				if (im == null) send(ex, 404, "text/plain", "没有这张图片".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, im.url.endsWith(".png") ? "image/png" : "image/jpeg", im.bytes);
			} else if (path.startsWith("/discover")) {
				send(ex, 200, "text/html; charset=utf-8", discover(path).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/app/download/")) {
				File apk = new File("target/resources.apk");
				if (apk.isFile()) send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
				else send(ex, 404, "text/plain", "no apk".getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject answer;
				try {
					Object result;
					if (refused.contains(path)) throw new Refuse("服务器暂不可用");
					synchronized (store) {
						result = api(path, q, body, type);
					}
					answer = Store.obj("code", 0, "message", "操作成功", "result", result);
				} catch (Refuse r) {
					answer = Store.obj("code", 1, "message", r.getMessage(), "result", "");
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** The bytes of the multipart part named "file", or null. */
	private static byte[] filePart(byte[] body, String type) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return null;
		String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (int i = s.indexOf(boundary); i >= 0;) {
			int head = s.indexOf("\r\n\r\n", i);
			int next = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head + 4);
			if (next < 0) return null;
			if (s.substring(i, head).contains("name=\"file\"")) return Arrays.copyOfRange(body, head + 4, next);
			i = next + 2;
		}
		return null;
	}

	/** A plain generated picture, coloured by its name; ?w=&h= set the size (default 200×200). */
	private synchronized byte[] picture(String path, Map<String, String> q) throws IOException {
		// Pictures under /img/ are drawn on request rather than stored. Each is a flat fill with a
		// centred circle whose hue comes from the path's hash. Results are cached by path and
		// size, so a repeated URL returns the same bytes. For example, ?w=720&h=300 gives a
		// 720×300 image with a circle of diameter 150.
		int w = q.containsKey("w") ? Integer.parseInt(q.get("w")) : 200, h = q.containsKey("h") ? Integer.parseInt(q.get("h")) : 200;
		String key = path + "?" + w + "x" + h;
		if (!pictures.containsKey(key)) {
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			float hue = (path.hashCode() & 0xffff) / 65536f;
			g.setColor(Color.getHSBColor(hue, 0.3f, 0.97f));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
			int r = Math.min(w, h) / 2;
			g.fillOval((w - r) / 2, (h - r) / 2, r, r);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(im, "png", out);
			pictures.put(key, out.toByteArray());
		}
		return pictures.get(key);
	}

	/** /discover lists the articles of app.json, each a jump.Jump link; /discover/N shows one. */
	private String discover(String path) {
		JSONArray a;
		synchronized (store) {
			a = store.app().optJSONArray("discover");
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>发现</title></head><body style=\"margin:0;font-family:sans-serif\">");
		String n = path.replaceAll("\\D", "");
		if (!n.isEmpty() && Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= a.length()) {
			JSONObject art = a.optJSONObject(Integer.parseInt(n) - 1);
			sb.append("<h2 style=\"padding:0 12px\">").append(html(art.optString("title"))).append("</h2><img src=\"")
					.append(Store.HOST).append("img/discover_").append(n).append(".png?w=720&h=300\" style=\"width:100%\"><p style=\"padding:0 12px\">")
					.append(html(art.optString("body"))).append("</p>");
		} else {
			for (int i = 0; i < a.length(); i++) {
				JSONObject art = a.optJSONObject(i);
				String url = "http://www.app.example/discover/" + (i + 1), title = html(art.optString("title")).replace("'", "&#39;");
				sb.append("<a href=\"#\" style=\"display:block;color:#333;text-decoration:none;border-bottom:1px solid #eee\" onclick=\"jump.Jump('")
						.append(url).append("','").append(title).append("');return false;\"><img src=\"").append(Store.HOST).append("img/discover_")
						.append(i + 1).append(".png?w=720&h=300\" style=\"width:100%\"><h3 style=\"margin:8px 12px\">").append(title)
						.append("</h3><p style=\"margin:0 12px 12px;color:#999\">").append(html(art.optString("summary"))).append("</p></a>");
			}
		}
		return sb.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* ---------- parameters ---------- */

	private static String str(Map<String, String> q, String k) {
		String v = q.get(k);
		if (v == null || v.trim().isEmpty()) throw new Refuse("缺少参数 " + k);
		return v.trim();
	}

	private static int num(Map<String, String> q, String k) {
		try {
			return Integer.parseInt(str(q, k));
		} catch (NumberFormatException e) {
			throw new Refuse("参数错误 " + k);
		}
	}

	private static int page(Map<String, String> q) {
		try {
			return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1").trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String text(Map<String, String> q) {
		String v = q.getOrDefault("content", "").trim();
		if (v.length() < 5) throw new Refuse("内容太短了，至少5个字");
		return v;
	}

	private static BigDecimal money(String v) {
		try {
			BigDecimal m = new BigDecimal(v.trim());
			if (m.signum() > 0) return m.stripTrailingZeros();
		} catch (NumberFormatException | NullPointerException e) {
		}
		throw new Refuse("金额格式错误");
	}

	/** "1,5,12," → item codes 1..55. */
	private static List<Integer> pids(String v) {
		List<Integer> l = new ArrayList<Integer>();
		for (String s : v.split(",")) {
			if (s.trim().isEmpty()) continue;
			try {
				int pid = Integer.parseInt(s.trim());
				if (Store.item(pid) >= 0 && !l.contains(pid)) {
					l.add(pid);
					continue;
				}
			} catch (NumberFormatException e) {
			}
			throw new Refuse("项目不存在");
		}
		if (l.isEmpty()) throw new Refuse("请选择项目");
		return l;
	}

	/** "7,9" → the urls of those uploads of this user. */
	private List<String> imgs(String v, int uid) {
		List<String> l = new ArrayList<String>();
		for (String s : v == null ? new String[0] : v.split(",")) {
			if (s.trim().isEmpty()) continue;
			Image im = s.trim().matches("\\d+") ? store.images.get(Integer.valueOf(s.trim())) : null;
			if (im == null || im.uid != uid) throw new Refuse("图片不存在");
			l.add(im.url);
		}
		return l;
	}

	private User user(int uid) {
		User u = store.users.get(uid);
		if (u == null) throw new Refuse("用户不存在");
		return u;
	}

	private Topic topic(int tid) {
		Topic t = store.topics.get(tid);
		if (t == null) throw new Refuse("帖子不存在");
		return t;
	}

	private Reply reply(int rid) {
		Reply r = store.replies.get(rid);
		if (r == null) throw new Refuse("回复不存在");
		return r;
	}

	private Order order(Map<String, String> q) {
		Order o = store.orders.get(num(q, "oid"));
		if (o == null) throw new Refuse("订单不存在");
		return o;
	}

	private static void state(Order o, int... allowed) {
		for (int s : allowed) if (o.status == s) return;
		throw new Refuse("订单状态不允许此操作");
	}

	private String code(String phone, int type, String verify) {
		if (!verify.equals(store.codes.get(phone + "/" + type))) throw new Refuse("验证码错误");
		return store.codes.remove(phone + "/" + type);
	}

	private static void password(String p) {
		if (p.length() < 5 || p.length() > 15) throw new Refuse("密码长度应为5到15位");
	}

	/* ---------- the API ---------- */

	private Object api(String path, Map<String, String> q, byte[] body, String type) throws JSONException {
		switch (path) {
		case "/user/getverify": {
			String phone = str(q, "phone");
			int t = num(q, "type");
			if (!phone.matches("1\\d{10}")) throw new Refuse("手机号格式错误");
			if (t == 1 && store.byPhone(phone) != null) throw new Refuse("手机号已注册");
			if (t == 2 && store.byPhone(phone) == null) throw new Refuse("用户不存在");
			if (t != 1 && t != 2) throw new Refuse("参数错误 type");
			// No SMS is sent. The code, four digits zero-padded from 0000 to 9999, is printed to
			// the console and kept under "phone/type". It stays there until register or resetpwd
			// consumes it, and verifyCodeOf lets tests read it. A second request for the same
			// phone and type overwrites the first code.
			String c = String.format("%04d", random.nextInt(10000));
			store.codes.put(phone + "/" + t, c);
			System.out.println("[短信] 发往 " + phone + " 的验证码：" + c + "（type " + t + "）");
			return "";
		}
		case "/user/register": {
			String phone = str(q, "phone"), pwd = str(q, "password");
			if (store.byPhone(phone) != null) throw new Refuse("手机号已注册");
			code(phone, 1, str(q, "verify"));
			password(pwd);
			User u = new User();
			u.uid = store.users.size() + 1;
			u.phone = phone;
			u.password = pwd;
			u.nick_name = "用户" + phone.substring(phone.length() - 4);
			u.add_time = Store.now();
			store.users.put(u.uid, u);
			return store.userJson(u);
		}
		case "/user/login": {
			User u = store.byPhone(str(q, "phone"));
			if (u == null) throw new Refuse("用户不存在");
			if (!u.password.equals(str(q, "password"))) throw new Refuse("密码错误");
			return store.userJson(u);
		}
		case "/user/resetpwd": {
			String phone = str(q, "phone"), pwd = str(q, "password");
			User u = store.byPhone(phone);
			if (u == null) throw new Refuse("用户不存在");
			if (!pwd.equals(str(q, "repassword"))) throw new Refuse("两次输入的密码不一致");
			password(pwd);
			code(phone, 2, str(q, "verify"));
			u.password = pwd;
			return store.userJson(u);
		}
		case "/user/getinfobyid":
			return store.userJson(user(num(q, "uid")));
		case "/user/consuminfo": {
			User u = user(num(q, "uid"));
			String nick = q.containsKey("nick_name") ? q.get("nick_name").trim() : u.nick_name;
			if (nick.isEmpty() || nick.length() > 16) throw new Refuse("昵称应为1到16个字");
			String g = q.getOrDefault("gender", String.valueOf(u.gender));
			if (q.containsKey("gender") && !g.equals("1") && !g.equals("2")) throw new Refuse("性别错误");
			String birthday = u.birthday;
			if (q.containsKey("birthday")) {
				try {
					LocalDate b = LocalDate.parse(q.get("birthday").trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
					if (b.isAfter(LocalDate.now())) throw new Refuse("生日不能晚于今天");
					birthday = b.toString();
				} catch (DateTimeParseException e) {
					throw new Refuse("生日格式错误");
				}
			}
			String pid = q.get("province_id"), cid = q.get("city_id");
			JSONObject[] region = pid != null || cid != null ? store.region(pid, cid) : null;
			u.nick_name = nick;
			u.gender = Integer.parseInt(g);
			u.birthday = birthday;
			if (region != null) {
				u.province_id = region[0].optString("id");
				u.provinceName = region[0].optString("name");
				u.city_id = region[1] == null ? "" : region[1].optString("id");
				u.cityName = region[1] == null ? "" : region[1].optString("name");
			}
			return store.userJson(u);
		}
		case "/user/message": {
			int uid = user(num(q, "uid")).uid;
			List<Message> l = new ArrayList<Message>();
			for (int i = store.messages.size() - 1; i >= 0; i--) if (store.messages.get(i).uid == uid) l.add(store.messages.get(i));
			JSONArray a = new JSONArray();
			for (Message m : Store.page(l, page(q))) a.put(store.messageJson(m));
			return a;
		}
		case "/app/version":
			return store.app().getJSONObject("version");
		case "/app/promotion": {
			JSONArray a = new JSONArray(), p = store.app().getJSONArray("promotion");
			for (int i = 0; i < p.length(); i++) {
				JSONObject o = p.getJSONObject(i);
				a.put(Store.obj("img", Store.url(o.getString("img")), "link", o.getString("link"), "title", o.getString("title")));
			}
			return Store.obj("list", a);
		}
		case "/feedback/add": {
			User u = user(num(q, "ud_id"));
			String c = q.getOrDefault("content", "").trim();
			if (c.isEmpty()) throw new Refuse("反馈内容不能为空");
			store.feedback.add(new String[] { String.valueOf(u.uid), c, String.valueOf(Store.now()) });
			return "";
		}
		case "/bbs/list": {
			int part = q.containsKey("part_id") ? num(q, "part_id") : 0;
			if (part < 0 || part > 9) throw new Refuse("分区不存在");
			List<Topic> l = new ArrayList<Topic>();
			for (Topic t : store.topicsNewest()) if (part == 0 || Store.sections(t.pids).contains(part)) l.add(t);
			return topics(l, q);
		}
		case "/bbs/list4user": {
			int uid = user(num(q, "uid")).uid, t = num(q, "type");
			List<Topic> l = new ArrayList<Topic>();
			for (Topic x : store.topicsNewest()) if (x.uid == uid && x.type == t) l.add(x);
			return topics(l, q);
		}
		case "/bbs/list4doctor":
			return topics(store.reviews(store.doctor(num(q, "did")).optInt("did")), q);
		case "/bbs/topicdetail": {
			Topic t = topic(num(q, "tid"));
			int uid = q.containsKey("uid") ? num(q, "uid") : 0;
			boolean host = "1".equals(q.get("floor_host"));
			List<Reply> l = new ArrayList<Reply>();
			for (Reply r : store.replies.values()) if (r.tid == t.tid && (!host || r.uid == t.uid)) l.add(r);
			JSONArray a = new JSONArray();
			for (Reply r : Store.page(l, page(q))) a.put(store.replyJson(r, uid));
			return Store.obj("topic", store.topicDetailJson(t, uid), "reply", a);
		}
		case "/bbs/postquestion": {
			User u = user(num(q, "uid"));
			Topic t = new Topic();
			t.content = text(q);
			t.pids = pids(str(q, "pid"));
			t.img = imgs(q.get("img_id"), u.uid);
			t.tid = store.topics.size() + 1;
			t.type = 1;
			t.uid = u.uid;
			t.add_time = Store.now();
			store.topics.put(t.tid, t);
			return Store.obj("tid", t.tid);
		}
		case "/bbs/postreply": {
			Topic t = topic(num(q, "tid"));
			User u = user(num(q, "ud_id"));
			Reply r = new Reply();
			r.content = text(q);
			r.img = imgs(q.get("img_id"), u.uid);
			r.rid = store.replies.size() + 1;
			r.tid = t.tid;
			r.uid = u.uid;
			r.floor = store.replyCount(t.tid) + 1;
			r.add_time = Store.now();
			store.replies.put(r.rid, r);
			store.message(t.uid, u.uid, 2, t.tid, 0, r.content);
			return Store.obj("rid", r.rid, "floor", r.floor);
		}
		case "/bbs/replymessage": {
			Reply r = reply(num(q, "rid"));
			SubReply s = new SubReply();
			s.from_id = user(num(q, "from_id")).uid;
			s.to_id = q.containsKey("to_id") ? num(q, "to_id") : 0;
			if (s.to_id != 0) user(s.to_id);
			s.content = text(q);
			s.from_status = q.containsKey("from_status") ? num(q, "from_status") : 1;
			s.to_status = q.containsKey("to_status") ? num(q, "to_status") : 1;
			s.id = 1;
			for (Reply x : store.replies.values()) s.id += x.subs.size();
			s.rid = r.rid;
			s.add_time = Store.now();
			r.subs.add(s);
			if (s.to_id == 0) store.message(r.uid, s.from_id, 3, 0, r.rid, s.content);
			else store.message(s.to_id, s.from_id, 4, 0, r.rid, s.content);
			return store.subJson(s);
		}
		case "/bbs/replydetail": {
			Reply r = reply(num(q, "rid"));
			return store.replyJson(r, q.containsKey("uid") ? num(q, "uid") : 0);
		}
		case "/bbs/praise": {
			int t = num(q, "type"), id = num(q, "union_id"), uid = user(num(q, "ud_id")).uid;
			if (t != 1 && t != 2) throw new Refuse("参数错误 type");
			Set<Integer> praisers = t == 1 ? topic(id).praisers : reply(id).praisers;
			boolean on = praisers.add(uid);
			if (!on) praisers.remove(uid);
			else if (t == 1) store.message(topic(id).uid, uid, 1, id, 0, "");
			else store.message(reply(id).uid, uid, 5, 0, id, "");
			return Store.obj("is_praised", on ? 1 : 0, "praise_num", praisers.size());
		}
		case "/bbs/postcomment": {
			User u = user(num(q, "uid"));
			Order o = order(q);
			if (o.uid != u.uid) throw new Refuse("订单不存在");
			state(o, OrderState.Order_Finished);
			Topic t = new Topic();
			int[] s = new int[5];
			String[] keys = { "effect", "price", "service", "opacity", "facility" };
			for (int i = 0; i < 5; i++) {
				s[i] = num(q, keys[i]);
				if (s[i] < 1 || s[i] > 5) throw new Refuse("评分应为1到5星");
			}
			t.fee = money(str(q, "fee")).setScale(0, RoundingMode.HALF_UP).intValue();
			t.content = text(q);
			t.img = imgs(q.get("img_id"), u.uid);
			t.effect = s[0];
			t.price = s[1];
			t.service = s[2];
			t.opacity = s[3];
			t.facility = s[4];
			t.tid = store.topics.size() + 1;
			t.type = 2;
			t.uid = u.uid;
			t.did = o.did;
			t.oid = o.oid;
			t.pids = new ArrayList<Integer>(o.pids);
			t.pay_time = o.pay_time;
			t.add_time = Store.now();
			store.topics.put(t.tid, t);
			o.tid = t.tid;
			o.status = OrderState.Order_Evaluated;
			return Store.obj("tid", t.tid);
		}
		case "/doctor/list4user": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			JSONArray d = store.doctors();
			for (int i = 0; i < d.length(); i++) l.add(d.getJSONObject(i));
			JSONArray a = new JSONArray();
			for (JSONObject o : Store.page(l, page(q))) a.put(store.doctorJson(o, false));
			return a;
		}
		case "/doctor/details4user": {
			JSONObject d = store.doctor(num(q, "did"));
			List<Topic> rv = store.reviews(d.getInt("did"));
			return Store.obj("base_info", store.doctorJson(d, true), "comment_num", rv.size(),
					"comment_info", rv.isEmpty() ? new JSONObject() : store.topicJson(rv.get(0)),
					"succ_info", d.getJSONArray("succ_info"), "therapy_info", d.getJSONArray("therapy_info"));
		}
		case "/order/add": {
			JSONObject d = store.doctor(num(q, "did"));
			User u = user(num(q, "uid"));
			long at;
			try {
				at = Long.parseLong(str(q, "appoint_time"));
			} catch (NumberFormatException e) {
				throw new Refuse("参数错误 appoint_time");
			}
			LocalDate day = Store.day(at);
			for (Order x : store.orders.values())
				if (x.uid == u.uid && x.did == d.getInt("did") && x.status < OrderState.Order_Finished && Store.day(x.appoint_time).equals(day))
					throw new Refuse("您已预约过该医生当天的门诊");
			if (!store.bookable(d, day)) throw new Refuse("该日期不可预约");
			Order o = new Order();
			o.oid = store.orders.size() + 1;
			o.uid = u.uid;
			o.did = d.getInt("did");
			o.appoint_time = at;
			o.add_time = Store.now();
			store.orders.put(o.oid, o);
			return Store.obj("id", o.oid, "prompt", "预约成功：" + d.getString("last_name") + d.getString("first_name") + "医生 "
					+ day + "，请尽快支付预约金￥" + d.getString("appoint_fee"));
		}
		case "/order/details4user":
			return store.orderJson(order(q), true);
		case "/order/list4user": {
			int uid = user(num(q, "uid")).uid, st = num(q, "status");
			List<Order> l = new ArrayList<Order>();
			for (Order o : store.orders.values()) if (o.uid == uid && (o.status == st || st == OrderState.Order_Finished && o.status == OrderState.Order_Evaluated)) l.add(0, o);
			JSONArray a = new JSONArray();
			for (Order o : Store.page(l, page(q))) a.put(store.orderJson(o, false));
			return a;
		}
		case "/order/pay": {
			Order o = order(q);
			state(o, OrderState.Order_unPayed);
			BigDecimal fee = money(q.get("fee"));
			o.pids = pids(str(q, "project"));
			o.fee = fee.toPlainString();
			// The transaction number is made up here, not obtained from a payment network. It is
			// today's date as eight digits followed by twelve random digits. No money moves: the
			// order only becomes paid when /order/start is called with a fee equal to the one
			// recorded here.
			o.tn = Store.day(Store.now()).toString().replace("-", "") + String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
			return Store.obj("tn", o.tn, "oid", o.oid, "fee", o.fee);
		}
		case "/order/start": {
			Order o = order(q);
			state(o, OrderState.Order_unPayed);
			if (o.tn.isEmpty()) throw new Refuse("订单尚未发起支付");
			if (money(q.get("fee")).compareTo(new BigDecimal(o.fee)) != 0) throw new Refuse("支付金额与订单不符");
			o.status = OrderState.Order_Payed;
			o.pay_time = Store.now();
			return "";
		}
		case "/order/complete": {
			Order o = order(q);
			state(o, OrderState.Order_Payed);
			o.status = OrderState.Order_Finished;
			return "";
		}
		case "/order/cancel": {
			Order o = order(q);
			state(o, OrderState.Order_unPayed, OrderState.Order_Payed);
			o.status = OrderState.Order_Cancle;
			return "";
		}
		case "/upload/image": {
			User u = user(num(q, "uid"));
			int t = num(q, "type");
			if (t < 1 || t > 6) throw new Refuse("参数错误 type");
			byte[] file = filePart(body, type);
			if (file == null || file.length == 0) throw new Refuse("没有收到图片");
			Image im = new Image();
			im.id = store.images.size() + 1;
			im.type = t;
			im.uid = u.uid;
			im.bytes = file;
			im.url = Store.HOST + "upload/files/" + im.id + (file[0] == (byte) 0x89 ? ".png" : ".jpg");
			store.images.put(im.id, im);
			return Store.obj("id", String.valueOf(im.id), "url", im.url);
		}
		default:
			throw new Refuse("接口不存在：" + path);
		}
	}

	private JSONArray topics(List<Topic> l, Map<String, String> q) {
		JSONArray a = new JSONArray();
		for (Topic t : Store.page(l, page(q))) a.put(store.topicJson(t));
		return a;
	}
}
