/*
 * Parses an order's detail from a JSON object string: doctor, fee, times and hospital contact
 * fields first, then an optional "project" array turned into a list of Entity_Project_info. Every
 * scalar key is required and read in order; the first missing or mistyped one ends parsing,
 * leaving it and all later fields, including projectList, at their defaults. Errors are printed
 * rather than thrown, so the constructor always returns an object. The class implements
 * Serializable, and its getters and setters only read and write fields.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity_OrderDetail implements Serializable {
	private int oid;// <int>订单id
	private String last_name;// <string> 姓
	private String first_name;// <string> 名
	private String avator;// <string> 头像
	/**
	 * Read with getString here, while the doctor entities read "job_title" as an int.
	 */
	private String job_title;// <string> 职称
	private int score;// <int> 好评率
	private int status;// <int> 状态
	private String appoint_fee;// <string> 预约费
	private String add_time;// <string> 录入时间
	private String appoint_time;// <string> 预约时间
	private String hospital_name;// <string> 医院名称
	private String hospital_phone;// <string>医院固定电话
	private String hospital_addr;// <string>医院地址
	private String hotline;// <string> 医院热线电话
	/**
	 * Null when the response has no "project" array or parsing failed before reaching it; an empty
	 * list when the array is present but empty.
	 */
	private ArrayList<Entity_Project_info> projectList;

	public Entity_OrderDetail(String response) 
	{
		try {
			JSONObject j = new JSONObject(response);
			this.oid = j.getInt("oid");
			this.last_name = j.getString("last_name");
			this.first_name = j.getString("first_name");
			this.avator = j.getString("avator");
			this.job_title = j.getString("job_title");
			this.score = j.getInt("score");
			this.status = j.getInt("status");
			this.appoint_fee = j.getString("appoint_fee");
			this.add_time = j.getString("add_time");
			this.appoint_time = j.getString("appoint_time");
			this.hospital_name = j.getString("hospital_name");
			this.hospital_phone = j.getString("hospital_phone");
			this.hospital_addr = j.getString("hospital_addr");
			this.hotline = j.getString("hotline");
			// optJSONArray yields null for a missing key or a non-array value, so "project" is the
			// one optional key in this record.
			JSONArray ja= j.optJSONArray("project");
			if (ja!=null) {
				int c = ja.length();
				// The list is created before the loop, so an empty array still gives a non-null
				// list.
				projectList = new ArrayList<Entity_Project_info>();
				Entity_Project_info item;
				for (int i = 0; i < c; i++) {
					// Each element is read as text and parsed again as an object that must carry
					// an int "pid" and a "name"; if one fails, projectList keeps only the items
					// added before it.
					JSONObject jo=new JSONObject(ja.getString(i));
					item = new Entity_Project_info(jo.getInt("pid"), jo.getString("name"));
					projectList.add(item);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getAppoint_fee() {
		return appoint_fee;
	}

	public void setAppoint_fee(String appoint_fee) {
		this.appoint_fee = appoint_fee;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAppoint_time() {
		return appoint_time;
	}

	public void setAppoint_time(String appoint_time) {
		this.appoint_time = appoint_time;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getHospital_phone() {
		return hospital_phone;
	}

	public void setHospital_phone(String hospital_phone) {
		this.hospital_phone = hospital_phone;
	}

	public String getHospital_addr() {
		return hospital_addr;
	}

	public void setHospital_addr(String hospital_addr) {
		this.hospital_addr = hospital_addr;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public ArrayList<Entity_Project_info> getProjectList() {
		return projectList;
	}

	public void setProjectList(ArrayList<Entity_Project_info> projectList) {
		this.projectList = projectList;
	}
}
