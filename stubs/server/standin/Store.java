package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import constant.APPTools;
import constant.Constants.ImageType;
import constant.Constants.OrderState;
import constant.SysStaticResource;

/**
 * The server stand-in's memory: users, SMS codes, topics, replies, orders, uploads and messages, plus
 * the data files (doctors, app info, the app's own province/city list). Everything is public so tests
 * can seed and inspect it; callers lock on the store.
 */
public class Store {
	public static final String HOST = "http://api.app.example/";
	public static final int PAGE_SIZE = 10;

	public static class User {
		public int uid, gender;
		public String phone, password, nick_name, birthday = "", province_id = "", city_id = "", provinceName = "", cityName = "";
		public long add_time;
	}

	public static class Topic {
		public int tid, type, uid, did, oid, fee, effect, price, service, opacity, facility;
		public String content;
		public List<Integer> pids = new ArrayList<Integer>();
		public List<String> img = new ArrayList<String>();
		public long add_time, pay_time;
		public Set<Integer> praisers = new HashSet<Integer>();
	}

	public static class Reply {
		public int rid, tid, uid, floor;
		public String content;
		public List<String> img = new ArrayList<String>();
		public long add_time;
		public Set<Integer> praisers = new HashSet<Integer>();
		public List<SubReply> subs = new ArrayList<SubReply>();
	}

	public static class SubReply {
		public int id, rid, from_id, from_status, to_id, to_status;
		public String content;
		public long add_time;
	}

	public static class Order {
		public int oid, uid, did, tid, status;
		public long add_time, appoint_time, pay_time;
		public String fee = "0", tn = "";
		public List<Integer> pids = new ArrayList<Integer>();
	}

	public static class Image {
		public int id, type, uid;
		public byte[] bytes;
		public String url;
	}

	/** type: 1 praise of a topic, 2 reply to a topic, 3 sub-reply on a floor, 4 sub-reply to the user, 5 praise of a reply. */
	public static class Message {
		public int uid, from, tid, rid, type;
		public String content = "";
		public long add_time;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** key phone + "/" + type */
	public final Map<String, String> codes = new HashMap<String, String>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	public final Map<Integer, Reply> replies = new LinkedHashMap<Integer, Reply>();
	public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	public final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<String[]> feedback = new ArrayList<String[]>();
	private JSONArray doctors, cities;
	private JSONObject app;

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public static String url(String s) {
		return s.startsWith("http") ? s : HOST + s;
	}

	/** Builds an object from key/value pairs; collections become arrays. */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				o.put((String) kv[i], v instanceof Collection ? new JSONArray((Collection<?>) v) : v == null ? "" : v);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public static <T> List<T> page(List<T> all, int page) {
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ApiServer.Refuse("数据文件缺失：" + path);
		}
	}

	public JSONArray doctors() {
		try {
			if (doctors == null) doctors = new JSONArray(read("stubs/server/data/doctors.json"));
			return doctors;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject app() {
		try {
			if (app == null) app = new JSONObject(read("stubs/server/data/app.json"));
			return app;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONArray cities() {
		try {
			if (cities == null) cities = new JSONArray(read("src/main/assets/cities.json"));
			return cities;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/* ---------- users ---------- */

	public User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	/** The url of the user's last head image (upload type 1), or "". */
	public String avatar(int uid) {
		String url = "";
		for (Image im : images.values()) if (im.uid == uid && im.type == ImageType.type_userhead) url = im.url;
		return url;
	}

	public static int age(User u) {
		return u.birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
	}

	public String nick(int uid) {
		User u = users.get(uid);
		return u == null ? "" : u.nick_name;
	}

	public JSONObject userJson(User u) {
		return obj("uid", u.uid, "phone", u.phone, "nick_name", u.nick_name, "gender", u.gender, "birthday", u.birthday,
				"age", u.birthday.isEmpty() ? "" : String.valueOf(age(u)), "province_id", u.province_id, "city_id", u.city_id,
				"provinceName", u.provinceName, "cityName", u.cityName, "avator", avatar(u.uid));
	}

	/** The author block of topics and replies (Entity_TopicUserInfo). */
	public JSONObject userInfo(int uid) {
		User u = users.get(uid);
		return obj("uid", uid, "nick_name", u.nick_name, "avator", avatar(uid), "tags", "普通用户", "gender", u.gender,
				"age", age(u), "province", u.provinceName, "city", u.cityName);
	}

	public void message(int to, int from, int type, int tid, int rid, String content) {
		if (to == from || !users.containsKey(to)) return;
		Message m = new Message();
		m.uid = to;
		m.from = from;
		m.type = type;
		m.tid = tid;
		m.rid = rid;
		m.content = content;
		m.add_time = now();
		messages.add(m);
	}

	public JSONObject messageJson(Message m) {
		return obj("uid", m.from, "tid", m.tid, "rid", m.rid, "type", m.type, "nick_name", nick(m.from), "avator", avatar(m.from),
				"content", m.content, "add_time", String.valueOf(m.add_time));
	}

	/* ---------- items (pid = askCode, 1..55) ---------- */

	/** The index of the item in SysStaticResource, its last occurrence (the hot items repeat codes). */
	static int item(int pid) {
		int found = -1;
		for (int i = 0; i < SysStaticResource.askCode.length; i++) if (SysStaticResource.askCode[i] == pid) found = i;
		return found;
	}

	public static List<String> projectNames(List<Integer> pids) {
		List<String> names = new ArrayList<String>();
		for (int pid : pids) names.add(SysStaticResource.askName[item(pid)]);
		return names;
	}

	/** Grid sections (1..9 of the community grid) the items belong to. */
	public static Set<Integer> sections(List<Integer> pids) {
		Set<Integer> s = new TreeSet<Integer>();
		for (int pid : pids) s.add(SysStaticResource.askCategory[item(pid)]);
		return s;
	}

	/* ---------- topics ---------- */

	public static int overall(Topic t) {
		return t.type == 2 ? Math.round((t.effect + t.price + t.service + t.opacity + t.facility) / 5f) : 0;
	}

	public int replyCount(int tid) {
		int n = 0;
		for (Reply r : replies.values()) if (r.tid == tid) n++;
		return n;
	}

	/** Topics, newest first. */
	public List<Topic> topicsNewest() {
		List<Topic> l = new ArrayList<Topic>(topics.values());
		Collections.reverse(l);
		return l;
	}

	public JSONObject topicJson(Topic t) {
		User u = users.get(t.uid);
		return obj("tid", t.tid, "type", String.valueOf(t.type), "content", t.content, "add_time", String.valueOf(t.add_time),
				"fee", String.valueOf(t.fee), "overall", String.valueOf(overall(t)), "nick_name", u.nick_name,
				"phone", u.phone.substring(0, 3) + "****" + u.phone.substring(7), "avator", avatar(t.uid),
				"reply_num", String.valueOf(replyCount(t.tid)), "praise_num", String.valueOf(t.praisers.size()),
				"img", t.img, "project", projectNames(t.pids));
	}

	/** The landlord block of a topic page (Entity_Topic), with order_info for a review. */
	public JSONObject topicDetailJson(Topic t, int uid) {
		try {
			JSONObject o = topicJson(t);
			o.put("uid", t.uid);
			o.put("reply_num", replyCount(t.tid));
			o.put("praise_num", t.praisers.size());
			o.put("is_praised", t.praisers.contains(uid) ? 1 : 0);
			o.put("user_info", userInfo(t.uid));
			if (t.type == 2) {
				JSONObject d = doctor(t.did);
				o.put("order_info", obj("doctor_name", d.getString("last_name") + d.getString("first_name"), "did", t.did,
						"fee", t.fee, "pay_time", String.valueOf(t.pay_time), "overall", overall(t), "effect", t.effect,
						"service", t.service, "price", t.price, "opacity", t.opacity, "facility", t.facility));
			}
			return o;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject subJson(SubReply s) {
		return obj("id", s.id, "rid", s.rid, "from_id", s.from_id, "from_status", s.from_status, "from_nick", nick(s.from_id),
				"to_id", s.to_id, "to_status", s.to_status, "to_nick", s.to_id == 0 ? "" : nick(s.to_id), "content", s.content,
				"add_time", String.valueOf(s.add_time));
	}

	public JSONObject replyJson(Reply r, int uid) {
		JSONArray subs = new JSONArray();
		for (SubReply s : r.subs) subs.put(subJson(s));
		return obj("rid", r.rid, "tid", r.tid, "content", r.content, "add_time", String.valueOf(r.add_time), "ud_id", r.uid,
				"status", 1, "is_praised", r.praisers.contains(uid) ? 1 : 0, "user_info", userInfo(r.uid), "img", r.img,
				"praise_num", r.praisers.size(), "floor", r.floor, "sub_reply", subs);
	}

	/* ---------- doctors ---------- */

	public JSONObject doctor(int did) {
		JSONArray a = doctors();
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optInt("did") == did) return a.optJSONObject(i);
		throw new ApiServer.Refuse("医生不存在");
	}

	/** Reviews (share topics) of a doctor, newest first. */
	public List<Topic> reviews(int did) {
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : topicsNewest()) if (t.type == 2 && t.did == did) l.add(t);
		return l;
	}

	/** effect, service, price, opacity, facility, star: averages of the reviews, else the data file's. */
	public int[] ratings(JSONObject d) {
		List<Topic> rv = reviews(d.optInt("did"));
		if (rv.isEmpty())
			return new int[] { d.optInt("effect"), d.optInt("service"), d.optInt("price"), d.optInt("opacity"), d.optInt("facility"), d.optInt("star_num") };
		float[] s = new float[6];
		for (Topic t : rv) {
			s[0] += t.effect;
			s[1] += t.service;
			s[2] += t.price;
			s[3] += t.opacity;
			s[4] += t.facility;
			s[5] += overall(t);
		}
		int[] r = new int[6];
		for (int i = 0; i < 6; i++) r[i] = Math.round(s[i] / rv.size());
		return r;
	}

	/** Success cases of the data file plus this doctor's finished orders. */
	public int succNum(JSONObject d) {
		int n = 0;
		JSONArray a = d.optJSONArray("succ_info");
		for (int i = 0; i < a.length(); i++) n += a.optJSONObject(i).optInt("num");
		for (Order o : orders.values()) if (o.did == d.optInt("did") && (o.status == OrderState.Order_Finished || o.status == OrderState.Order_Evaluated)) n++;
		return n;
	}

	/** A working day from today on with fewer open bookings than the doctor's daily quota. */
	public boolean bookable(JSONObject d, LocalDate day) {
		if (day.isBefore(LocalDate.now())) return false;
		boolean works = false;
		JSONArray w = d.optJSONArray("work_days");
		for (int i = 0; i < w.length(); i++) works |= w.optInt(i) == day.getDayOfWeek().getValue();
		int booked = 0;
		for (Order o : orders.values())
			if (o.did == d.optInt("did") && o.status < OrderState.Order_Finished && day(o.appoint_time).equals(day)) booked++;
		return works && booked < d.optInt("daily_quota");
	}

	/** "MM" then one digit a day of this month (1 bookable, 0 not), then ",": the form Entity_DoctorInfo_4_Detail reads. */
	public String available(JSONObject d) {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder(String.format("%02d", today.getMonthValue()));
		for (int i = 1; i <= today.lengthOfMonth(); i++) sb.append(bookable(d, today.withDayOfMonth(i)) ? '1' : '0');
		return sb.append(',').toString();
	}

	public JSONObject doctorJson(JSONObject d, boolean detail) {
		int[] r = ratings(d);
		JSONObject o = obj("did", d.optInt("did"), "last_name", d.optString("last_name"), "first_name", d.optString("first_name"),
				"job_title", d.optInt("job_title"), "job_desc", APPTools.getDoctorTitle(d.optInt("job_title")) + " · " + d.optString("department"),
				"avator", url(d.optString("avator")), "succ_num", String.valueOf(succNum(d)), "star_num", r[5]);
		if (!detail) return o;
		try {
			o.put("appoint_fee", d.optString("appoint_fee"));
			o.put("available_time", available(d));
			String[] keys = { "effect", "service", "price", "opacity", "facility" };
			for (int i = 0; i < 5; i++) o.put(keys[i], r[i]);
			for (String k : new String[] { "intro", "hospital_name", "hospital_addr", "hospital_phone", "hotline" }) o.put(k, d.optString(k));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/* ---------- orders ---------- */

	public JSONObject orderJson(Order o, boolean detail) {
		JSONObject d = doctor(o.did);
		JSONObject j = obj("oid", o.oid, "did", o.did, "status", o.status, "avator", url(d.optString("avator")),
				"last_name", d.optString("last_name"), "first_name", d.optString("first_name"),
				"job_title", APPTools.getDoctorTitle(d.optInt("job_title")), "add_time", String.valueOf(o.add_time),
				"appoint_time", String.valueOf(o.appoint_time));
		if (!detail) return j;
		JSONArray project = new JSONArray();
		List<String> names = projectNames(o.pids);
		for (int i = 0; i < names.size(); i++) project.put(obj("pid", o.pids.get(i), "name", names.get(i)));
		try {
			j.put("score", ratings(d)[5]);
			j.put("appoint_fee", d.optString("appoint_fee"));
			for (String k : new String[] { "hospital_name", "hospital_phone", "hospital_addr", "hotline" }) j.put(k, d.optString(k));
			j.put("project", project);
			j.put("fee", o.fee);
			j.put("tn", o.tn);
			j.put("pay_time", String.valueOf(o.pay_time));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	/* ---------- regions (the app's src/main/assets/cities.json) ---------- */

	/** {province, city} for the ids; either id may be null. */
	public JSONObject[] region(String provinceId, String cityId) {
		JSONArray a = cities();
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.optJSONObject(i);
			boolean isP = p.optString("id").equals(provinceId);
			if (provinceId != null && !isP) continue;
			if (cityId == null) return new JSONObject[] { p, null };
			JSONArray cs = p.optJSONArray("cities");
			for (int k = 0; cs != null && k < cs.length(); k++)
				if (cs.optJSONObject(k).optString("id").equals(cityId)) return new JSONObject[] { p, cs.optJSONObject(k) };
			if (isP) throw new ApiServer.Refuse("城市不属于该省份");
		}
		throw new ApiServer.Refuse(provinceId != null ? "省份不存在" : "城市不存在");
	}
}
