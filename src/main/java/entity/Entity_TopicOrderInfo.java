/*
 * Parses an order summary attached to a topic from a JSON object string: the doctor's name and id,
 * the fee, the pay time, and six int values read from "overall", "effect", "service", "price",
 * "opacity" and "facility". Getters and setters only read and write fields.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity_TopicOrderInfo {
	private String doctor_name;
	private int doctor_id;
	private int fee;
	private String pay_time;
	private int overall;
	private int effect;
	private int service;
	private int price;
	private int opacity;
	private int facility;

	public Entity_TopicOrderInfo(String response) {
		// All ten keys are required and read in order; the first failure stops parsing.
		try {
			JSONObject j = new JSONObject(response);
			this.doctor_name = j.getString("doctor_name");
			// The JSON key is "did", while the field is doctor_id.
			this.doctor_id = j.getInt("did");
			this.fee = j.getInt("fee");
			this.pay_time = j.getString("pay_time");
			this.overall = j.getInt("overall");
			this.effect = j.getInt("effect");
			this.service = j.getInt("service");
			this.price = j.getInt("price");
			this.opacity = j.getInt("opacity");
			this.facility = j.getInt("facility");
		} catch (JSONException e) {
			// The error is printed and swallowed, so the caller gets an object whose later fields
			// are 0 or null and has no way to detect the failure.
			e.printStackTrace();
		}
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public int getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}


	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public int getOverall() {
		return overall;
	}

	public void setOverall(int overall) {
		this.overall = overall;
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
}
