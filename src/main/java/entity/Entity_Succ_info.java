/*
 * Parses one project name and case count; a missing name stops parsing before num, leaving num at
 * 0.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生的成功案例：项目名称和例数
 */
public class Entity_Succ_info {
	private String name;// 项目名称
	private int num;// 成功例数

	public Entity_Succ_info(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.name = j.getString("name");
			this.num = j.getInt("num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}
}
