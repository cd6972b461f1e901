/*
 * Parses one like or reply notice from JSON text. All reads share one try, so the first missing
 * required key ends parsing.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息：点赞或回复
 */
public class Entity_MyMessage {
	private int tid;// 被赞的帖子id，没有为0
	private int rid;// 相关的回复id，没有为0
	private int type;// 1、5点赞 2、3、4回复
	private String nick_name;// 对方昵称
	private String avator;// 对方头像
	private String content;// 回复内容
	private String add_time;// 时间

	public Entity_MyMessage(String response) {
		try {
			JSONObject j = new JSONObject(response);
			// tid and rid are optional and read as 0 when absent.
			this.tid = j.optInt("tid");
			this.rid = j.optInt("rid");
			// type, nick_name and add_time use get*, so e.g. a missing type leaves nick_name,
			// avator, content and add_time null.
			this.type = j.getInt("type");
			this.nick_name = j.getString("nick_name");
			this.avator = j.optString("avator");
			this.content = j.optString("content");
			this.add_time = j.getString("add_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getTid() {
		return tid;
	}

	public int getRid() {
		return rid;
	}

	public int getType() {
		return type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAvator() {
		return avator;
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
}
