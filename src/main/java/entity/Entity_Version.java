/*
 * Parses a version check reply; version, update_type, description and download are all required.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_Version {
	private String version;// 版本号
	private int update_type;// 0不更新 1可选更新 2强制更新
	private String description;// 更新说明
	private String download;// 下载地址

	public Entity_Version(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.version = j.getString("version");
			// A missing or non-numeric update_type leaves it at 0, the no-update code, and leaves
			// description and download null.
			this.update_type = j.getInt("update_type");
			this.description = j.getString("description");
			this.download = j.getString("download");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVersion() {
		return version;
	}

	public int getUpdate_type() {
		return update_type;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload() {
		return download;
	}
}
