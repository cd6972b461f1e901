/*
 * Unwraps the common response envelope. Every field starts at its failure value, so callers can
 * check code alone.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的外层：code（0为成功）、message、result（对象或数组的JSON文本）
 */
public class Entity_Returns {
	private int code;
	private String message;
	private String result;

	/**
	 * null或不是JSON对象的输入（网络失败、上传失败）得到code -1
	 */
	public Entity_Returns(String response) {
		this.code = -1;
		this.message = "网络异常";
		this.result = "";
		if (response == null)
			return;
		try {
			JSONObject j = new JSONObject(response);
			// A missing or non-numeric code keeps -1.
			this.code = j.optInt("code", -1);
			this.message = j.optString("message");
			Object r = j.opt("result");
			// An object or array becomes its JSON text, which the entity constructors parse again;
			// a missing result stays the empty string.
			if (r != null)
				this.result = r.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}
}
