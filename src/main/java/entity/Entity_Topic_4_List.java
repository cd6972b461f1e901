/*
 * Parses one topic for a list view from a JSON object string, with scalar text fields, an optional
 * "img" array and a required "project" array, both copied into String arrays. It offers two
 * parsing paths over the same keys: the string constructor always returns an object, partly filled
 * if a key fails, while the static Create returns null on any JSONException. The no-argument
 * constructor is used by Create and leaves every field at its default. Counts and amounts such as
 * fee, overall, reply_num and praise_num are kept as strings.
 */
package entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity_Topic_4_List {
	private int tid;
	private String type;
	private String content;
	private String add_time;
	private String fee;
	private String overall;
	private String nick_name;
	private String phone;
	private String avator;
	private String reply_num;
	private String praise_num;
	private String[] img;
	private String[] project;

	/**
	 * Failures are printed and swallowed here, so callers that need to detect a bad response
	 * should use Create instead.
	 */
	public Entity_Topic_4_List(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.tid = j.getInt("tid");
			this.type = j.getString("type");
			this.content = j.getString("content");
			this.add_time = j.getString("add_time");
			this.fee = j.getString("fee");
			this.overall = j.getString("overall");
			this.nick_name = j.getString("nick_name");
			this.phone = j.getString("phone");
			this.avator = j.getString("avator");
			this.reply_num = j.getString("reply_num");
			this.praise_num = j.getString("praise_num");
			JSONArray ja = j.optJSONArray("img");
			// A missing, non-array or empty "img" leaves img null, not an empty array.
			int a = ja == null ? 0 : ja.length();
			if (a > 0) {
				img = new String[a];
				for (int i = 0; i < a; i++) {
					this.img[i] = ja.getString(i);
				}
			}
			JSONArray jb = j.getJSONArray("project");
			int b = jb.length();
			// An empty "project" array likewise leaves project null; a missing key throws and also
			// leaves it null.
			if (b > 0) {
				this.project = new String[b];
				for (int i = 0; i < b; i++) {
					this.project[i] = jb.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Entity_Topic_4_List()
	{
		
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getOverall() {
		return overall;
	}

	public void setOverall(String overall) {
		this.overall = overall;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}

	public String[] getProject() {
		return project;
	}

	public void setProject(String[] project) {
		this.project = project;
	}

	public String getReply_num() {
		return reply_num;
	}

	public void setReply_num(String reply_num) {
		this.reply_num = reply_num;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	// 解析失败时返回null
	public static Entity_Topic_4_List Create(String string) {
		// Stays null if the text is not valid JSON, since the object is created only after parsing
		// succeeds.
		Entity_Topic_4_List theTopic = null;
		try {
			JSONObject j = new JSONObject(string);
			theTopic = new Entity_Topic_4_List();
			theTopic.tid = j.getInt("tid");
			theTopic.type = j.getString("type");
			theTopic.content = j.getString("content");
			theTopic.add_time = j.getString("add_time");
			theTopic.fee = j.getString("fee");
			theTopic.overall = j.getString("overall");
			theTopic.nick_name = j.getString("nick_name");
			theTopic.phone = j.getString("phone");
			theTopic.avator = j.getString("avator");
			theTopic.reply_num = j.getString("reply_num");
			theTopic.praise_num = j.getString("praise_num");
			JSONArray ja = j.optJSONArray("img");
			int a = ja == null ? 0 : ja.length();
			if (a > 0) {
				theTopic.img = new String[a];
				for (int i = 0; i < a; i++) {
					theTopic.img[i] = ja.getString(i);
				}
			}
			// The same rule as in the constructor applies: "project" is required, so its absence
			// makes Create return null.
			JSONArray jb = j.getJSONArray("project");
			int b = jb.length();
			if (b > 0) {
				theTopic.project = new String[b];
				for (int i = 0; i < b; i++) {
					theTopic.project[i] = jb.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A partly filled object is discarded, so a non-null result means every key parsed.
			theTopic = null;
		}
		return theTopic;
	}
}
