/*
 * Parses one row of the order list from JSON text. Every key is required and read in order, so a
 * missing status, for example, leaves status at 0 and every string null while oid keeps its value.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表的一项
 */
public class Entity_Order4List {
	private int oid;// 订单id
	private int status;// 订单状态
	private String avator;// 医生头像
	private String last_name;// 姓
	private String first_name;// 名
	private String job_title;// 职称
	private String add_time;// 下单时间

	public Entity_Order4List(String response) {
		try {
			JSONObject j = new JSONObject(response);
			// getInt also accepts a numeric string such as "12"; non-numeric text throws and ends
			// parsing.
			this.oid = j.getInt("oid");
			this.status = j.getInt("status");
			this.avator = j.getString("avator");
			this.last_name = j.getString("last_name");
			this.first_name = j.getString("first_name");
			this.job_title = j.getString("job_title");
			this.add_time = j.getString("add_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getOid() {
		return oid;
	}

	public int getStatus() {
		return status;
	}

	public String getAvator() {
		return avator;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getJob_title() {
		return job_title;
	}

	public String getAdd_time() {
		return add_time;
	}
}
