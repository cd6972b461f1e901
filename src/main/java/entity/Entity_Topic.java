/*
 * Parses the main post of a thread, with its nested poster info, optional order info, image list
 * and project names. Nested objects are turned back into JSON text and parsed by their own
 * classes. All reads share one try, so a missing required key ends parsing and leaves the later
 * fields at their defaults.
 */
package entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情的主楼
 */
public class Entity_Topic {
	private int tid;// 帖子id
	private String content;// 内容
	private String add_time;// 发帖时间
	private int reply_num;// 回复数
	private int praise_num;// 赞数
	private int is_praised;// 是否赞过
	private Entity_TopicUserInfo user_info;// 发帖人
	private Entity_TopicOrderInfo order_info;// 分享帖的订单评价，咨询帖没有
	private String[] img;// 图片，没有为null
	private String[] project = new String[0];// 项目名称

	public Entity_Topic(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.tid = j.getInt("tid");
			this.content = j.getString("content");
			this.add_time = j.getString("add_time");
			this.reply_num = j.getInt("reply_num");
			this.praise_num = j.getInt("praise_num");
			this.is_praised = j.optInt("is_praised");
			// getString returns the nested object as JSON text, which Entity_TopicUserInfo parses
			// again.
			this.user_info = new Entity_TopicUserInfo(j.getString("user_info"));
			// optJSONObject gives null when order_info is absent or not an object, and order_info
			// then stays null.
			JSONObject jo = j.optJSONObject("order_info");
			if (jo != null) {
				this.order_info = new Entity_TopicOrderInfo(jo.toString());
			}
			JSONArray ja = j.optJSONArray("img");
			int a = ja == null ? 0 : ja.length();
			// img is created only for a non-empty array, so callers get null, never an empty
			// array.
			if (a > 0) {
				this.img = new String[a];
				for (int i = 0; i < a; i++) {
					this.img[i] = ja.getString(i);
				}
			}
			JSONArray jb = j.optJSONArray("project");
			int b = jb == null ? 0 : jb.length();
			// project is always replaced here, with length 0 when the key is missing, so it is
			// never null.
			this.project = new String[b];
			for (int i = 0; i < b; i++) {
				this.project[i] = jb.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getTid() {
		return tid;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public int getReply_num() {
		return reply_num;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public int getIs_praised() {
		return is_praised;
	}

	public void setIs_praised(int is_praised) {
		this.is_praised = is_praised;
	}

	public Entity_TopicUserInfo getUser_info() {
		return user_info;
	}

	public Entity_TopicOrderInfo getOrder_info() {
		return order_info;
	}

	public String[] getImg() {
		return img;
	}

	public String[] getProject() {
		return project;
	}
}
