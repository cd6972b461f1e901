/*
 * Holds one therapy add-on item, built either from a JSON object string or from just an id and a
 * name.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_Therapy_info {
	private int id;// <int>:辅助治疗项目id
	private int therapy_id;// <int>治疗项目id 指向所属治疗的项目
	private String name;// <string> 辅助治疗名称
	private String price;// <string> 辅助治疗单价
	private String market_price;// <string> 辅助治疗实际单价
	
	/**
	 * Reads five required keys in order; a JSONException is printed and swallowed, leaving the
	 * failing field and later ones unset.
	 */
	public Entity_Therapy_info(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.id = j.getInt("id");
			this.therapy_id = j.getInt("therapy_id");
			this.name = j.getString("name");
			this.price = j.getString("price");
			this.market_price = j.getString("market_price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets only id and name, so therapy_id stays 0 and both prices stay null.
	 */
	public Entity_Therapy_info(int pid, String pname) {
		this.id = pid;
		this.name = pname;
	}
	
	/**
	 * getPid and setPid read and write the id field.
	 */
	public int getPid() {
		return id;
	}

	public void setPid(int pid) {
		this.id = pid;
	}

	public int getTherapy_id() {
		return therapy_id;
	}

	public void setTherapy_id(int therapy_id) {
		this.therapy_id = therapy_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	
}
