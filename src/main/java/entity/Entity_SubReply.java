/*
 * Parses one nested reply from JSON text. from_id, from_status, from_nick and content are
 * required; to_id and to_nick are optional.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼中回复
 */
public class Entity_SubReply {
	private int from_id;// 回复人id
	private int from_status;// 回复人身份
	private String from_nick;// 回复人昵称
	private int to_id;// 被回复人id，0为回复楼主
	private String to_nick;// 被回复人昵称
	private String content;// 内容

	public Entity_SubReply(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.from_id = j.getInt("from_id");
			this.from_status = j.getInt("from_status");
			this.from_nick = j.getString("from_nick");
			// A missing to_id reads as 0, the same as a reply to the original poster; a missing
			// to_nick reads as the empty string.
			this.to_id = j.optInt("to_id");
			this.to_nick = j.optString("to_nick");
			// content is read last, so if it is missing the earlier fields are still set.
			this.content = j.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getFrom_id() {
		return from_id;
	}

	public int getFrom_status() {
		return from_status;
	}

	public String getFrom_nick() {
		return from_nick;
	}

	public int getTo_id() {
		return to_id;
	}

	public String getTo_nick() {
		return to_nick;
	}

	public String getContent() {
		return content;
	}
}
