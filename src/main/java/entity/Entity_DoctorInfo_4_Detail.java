/*
 * Parses one doctor's detail record from a JSON object string inside the constructor, then exposes
 * every field through plain getters and setters. Keys are read one by one in declaration order, so
 * a missing or mistyped key stops parsing at that point and leaves the remaining fields at their
 * Java defaults. JSON errors are printed and swallowed, so the caller always gets an object back
 * and cannot tell a partial parse from a full one.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_DoctorInfo_4_Detail {
	private int did;// 医生id
	private String last_name;// 姓
	private String first_name;// 名
	private int job_title;// 职称
	private String job_desc;// 工作描述
	private String avator;// 头像
	private String appoint_fee;// 预约费
	/**
	 * One element per digit taken from the "available_time" text; stays null until a response
	 * longer than 10 characters is parsed.
	 */
	private int[] available_time;// 可预约时间
	private int effect;// 效果
	private int service;// 服务
	private int price;// 价格
	private int opacity;// 透明性
	private int facility;
	private String succ_num;// 成功案例数量
	private int star_num;
	private String intro;// 医生介绍
	private String hospital_addr;// 医院地址
	
	public Entity_DoctorInfo_4_Detail(String response)
	{
		try {
			// Responses of 10 characters or fewer skip parsing entirely, so all fields keep their
			// defaults (0 or null) and available_time stays null.
			if (response.length()>10) {
				JSONObject j = new JSONObject(response);
				this.did = j.getInt("did");
				this.last_name = j.getString("last_name");
				this.first_name=j.getString("first_name");
				this.job_title=j.getInt("job_title");
				this.job_desc=j.getString("job_desc");
				this.avator=j.getString("avator");
				this.appoint_fee = j.getString("appoint_fee");
				// 可预约时间以字符串给出，取第2个字符到最后一个逗号之间的每一位数字
				String s=j.getString("available_time");
				// The text must hold a comma at index 2 or later, otherwise substring throws
				// StringIndexOutOfBoundsException, which the JSONException handler below does not
				// catch; for example "xx1101," keeps "1101".
				String substring = s.substring(2, s.lastIndexOf(","));
				int length = substring.length();
				available_time = new int[length];
				for(int i=0;i<length;i++)
				{
					// Each character becomes one array element, so "1101" gives {1, 1, 0, 1}; a
					// non-digit character, such as a comma inside the kept range, throws
					// NumberFormatException, which is also not caught here.
					available_time[i]=Integer.parseInt(substring.substring(i, i+1));
				}
				this.effect=j.getInt("effect");
				this.service=j.getInt("service");
				this.price=j.getInt("price");
				this.opacity=j.getInt("opacity");
				this.facility=j.getInt("facility");
				this.succ_num=j.getString("succ_num");
				this.star_num=j.getInt("star_num");
				this.intro=j.getString("intro");
				this.hospital_addr=j.getString("hospital_addr");
			}
			
		} catch (JSONException e) {
			// Fields read before the failing key keep their parsed values.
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

	public String getAppoint_fee() {
		return appoint_fee;
	}

	public void setAppoint_fee(String appoint_fee) {
		this.appoint_fee = appoint_fee;
	}

	public int[] getAvailable_time() {
		return available_time;
	}

	public void setAvailable_time(int[] available_time) {
		this.available_time = available_time;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getService() {
		return service;
	}

	public void setService(int service) {
		this.service = service;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getFacility() {
		return facility;
	}

	public void setFacility(int facility) {
		this.facility = facility;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHospital_addr() {
		return hospital_addr;
	}

	public void setHospital_addr(String hospital_addr) {
		this.hospital_addr = hospital_addr;
	}
	
}
