/*
 * Parses a doctor's summary, a subset of the detail record's keys, from a JSON object string in
 * the constructor; the getters and setters only read and write the fields.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_DoctorInfo_4_List {
	private int did;// 医生id
	private String last_name;// 姓
	private String first_name;// 名
	private int job_title;// 职称
	private String job_desc;// 工作描述
	private String avator;// 头像
	private String succ_num;// 成功案例数量
	private int star_num;
	
	

	public Entity_DoctorInfo_4_List(String response) {
		try {
			// There is no length check here: an empty or malformed string throws JSONException at
			// this point and every field stays at 0 or null.
			JSONObject j = new JSONObject(response);
			this.did = j.getInt("did");
			this.last_name = j.getString("last_name");
			this.first_name = j.getString("first_name");
			this.job_title = j.getInt("job_title");
			this.job_desc = j.getString("job_desc");
			this.avator = j.getString("avator");
			this.succ_num = j.getString("succ_num");
			this.star_num = j.getInt("star_num");
		} catch (JSONException e) {
			// Errors are printed and swallowed, so a failing key leaves itself and every later
			// field unset while earlier ones keep their values.
			e.printStackTrace();
		}
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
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

	public int getJob_title() {
		return job_title;
	}

	public void setJob_title(int job_title) {
		this.job_title = job_title;
	}

	public String getJob_desc() {
		return job_desc;
	}

	public void setJob_desc(String job_desc) {
		this.job_desc = job_desc;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getSucc_num() {
		return succ_num;
	}

	public void setSucc_num(String succ_num) {
		this.succ_num = succ_num;
	}

	public int getStar_num() {
		return star_num;
	}

	public void setStar_num(int star_num) {
		this.star_num = star_num;
	}
	
	
	
	
}
