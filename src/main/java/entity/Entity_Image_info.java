/*
 * Parses the JSON object text returned after an image upload into id and url; a missing key prints
 * the exception and leaves the unset fields null.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片后返回的图片信息
 */
public class Entity_Image_info {
	private String id;// 图片id
	private String url;// 图片地址

	public Entity_Image_info(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.id = j.getString("id");
			this.url = j.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
