/*
 * Reads tn from the payment response; on any parse failure tn stays the empty string, not null.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付信息
 */
public class Entity_PaymentInfo {
	private String tn = "";// 交易流水号

	public Entity_PaymentInfo(String response) {
		try {
			JSONObject j = new JSONObject(response);
			this.tn = j.getString("tn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTn() {
		return tn;
	}
}
