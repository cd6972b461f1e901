/*
 * Parses the user profile from JSON text; only uid is required.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_User {
	private int uid;// 用户id
	private String nick_name;// 昵称
	private int gender;// 1男 2女
	private String avator;// 头像
	private String birthday;// 生日
	private String age;// 年龄
	private String provinceName;// 省
	private String cityName;// 市

	public Entity_User(String response) {
		try {
			JSONObject j = new JSONObject(response);
			// uid is read first with getInt, so if it is missing nothing else is read and every
			// string stays null.
			this.uid = j.getInt("uid");
			// The other keys use opt*, which gives the empty string for a missing string and 0 for
			// a missing gender; age is kept as text.
			this.nick_name = j.optString("nick_name");
			this.gender = j.optInt("gender");
			this.avator = j.optString("avator");
			this.birthday = j.optString("birthday");
			this.age = j.optString("age");
			this.provinceName = j.optString("provinceName");
			this.cityName = j.optString("cityName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUid() {
		return uid;
	}

	public String getNick_name() {
		return nick_name;
	}

	public int getGender() {
		return gender;
	}

	public String getAvator() {
		return avator;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAge() {
		return age;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}
}
