/*
 * Builds a two-column province and city picker from the asset cities.json, a JSON array of
 * provinces that each hold a cities array of objects with name and id. Each column is a
 * NumberPicker whose value is an index into these arrays. Turning the province column rebuilds the
 * city column from cities() and resets it to 0. After every change, and once on attach,
 * sendSelectData reads both indices back and broadcasts the chosen names and ids.
 */
package com.caltario.cityPicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市选择：左边选省，右边选该省的城市（数据 assets/cities.json，id 为行政区划代码）。
 * 每次选择（以及显示时的初始选择）都以 "send_select_data" 本地广播（LocalBroadcastManager，只在本应用内）发出，ChooseLocalActivity 接收。
 */
public class CityPicker extends LinearLayout {

	private NumberPicker provincePicker, cityPicker;
	/**
	 * Stays an empty array if the asset can't be read or parsed, so both columns then show a
	 * single blank entry.
	 */
	private JSONArray provinces = new JSONArray();

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		try {
			InputStream in = context.getAssets().open("cities.json");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole asset is read in 8 KB chunks before parsing, because JSONArray needs the
			// complete text.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			provinces = new JSONArray(bos.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		provincePicker = addPicker(context);
		cityPicker = addPicker(context);
		setValues(provincePicker, provinces);
		// cities() reads provincePicker.getValue(), so the province column must be filled first.
		setValues(cityPicker, cities());
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Rebuilding the list sets the city column back to 0, so the broadcast below
				// carries the new province's first city.
				setValues(cityPicker, cities());
				sendSelectData();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				sendSelectData();
			}
		});
	}

	private NumberPicker addPicker(Context context) {
		NumberPicker np = new NumberPicker(context);
		// Blocking descendant focus keeps the picker's text field from taking focus and opening
		// the keyboard.
		np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		// Width 0 with weight 1 gives the two columns equal halves.
		addView(np, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return np;
	}

	private JSONArray cities() {
		JSONObject p = provinces.optJSONObject(provincePicker.getValue());
		return p == null ? new JSONArray() : p.optJSONArray("cities");
	}

	private void setValues(NumberPicker np, JSONArray items) {
		// With zero items the range would end at -1; the single blank slot keeps it at 0..0.
		String[] names = new String[Math.max(1, items.length())];
		names[0] = "";
		for (int i = 0; i < items.length(); i++) {
			names[i] = items.optJSONObject(i).optString("name");
		}
		// Clearing the displayed values first lets the range change without being checked against
		// the previous, possibly shorter name array.
		np.setDisplayedValues(null);
		np.setMinValue(0);
		np.setMaxValue(names.length - 1);
		np.setDisplayedValues(names);
		np.setValue(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Sends the initial selection once attached, so a receiver registered by then gets the
		// default province and city without any turn by the user.
		sendSelectData();
	}

	private void sendSelectData() {
		JSONObject p = provinces.optJSONObject(provincePicker.getValue());
		JSONObject c = cities().optJSONObject(cityPicker.getValue());
		// Nothing is sent when either index has no JSON object behind it, e.g. the blank entry of
		// an empty list.
		if (p == null || c == null) {
			return;
		}
		Intent it = new Intent("send_select_data");
		it.setPackage(getContext().getPackageName());
		// Receivers look extras up by these exact keys, so their spelling must stay as is.
		it.putExtra("pronvinceName", p.optString("name"));
		it.putExtra("pronvinceID", p.optString("id"));
		it.putExtra("cityName", c.optString("name"));
		it.putExtra("cityID", c.optString("id"));
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(it);
	}
}
