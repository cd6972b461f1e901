/*
 * Parses one carousel entry from JSON text; img, link and title are all required, and the first
 * missing key leaves it and the later fields null.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页轮播图
 */
public class Entity_Main_Viewpager {
	private String img;// 图片地址
	private String link;// 点击打开的网页
	private String title;// 网页标题

	public Entity_Main_Viewpager(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.img = j.getString("img");
			this.link = j.getString("link");
			this.title = j.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}
}
