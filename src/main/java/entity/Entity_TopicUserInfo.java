/*
 * Parses the poster info shown on posts and replies; all seven keys are required and read in
 * order.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子和回复里显示的用户信息
 */
public class Entity_TopicUserInfo {
	private String avator;// 头像
	private String nick_name;// 昵称
	private String tags = "";// 身份标签：普通用户、认证医生...
	private int gender;// 1男 2女
	private int age;// 年龄
	private String province;// 省
	private String city;// 市

	public Entity_TopicUserInfo(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.avator = j.getString("avator");
			this.nick_name = j.getString("nick_name");
			// tags starts as the empty string, so it stays non-null if parsing fails before this
			// line, unlike the other strings.
			this.tags = j.getString("tags");
			// gender and age use getInt; a non-numeric value ends parsing and leaves province and
			// city null.
			this.gender = j.getInt("gender");
			this.age = j.getInt("age");
			this.province = j.getString("province");
			this.city = j.getString("city");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAvator() {
		return avator;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getTags() {
		return tags;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
