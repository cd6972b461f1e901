/*
 * Lets a logged-in user type feedback and post it to the server. A tap on submit trims the text
 * and refuses empty input with a message; otherwise it queues a form POST whose fields come from
 * getParams. A success code closes the screen; a server or network error keeps it open with the
 * text in place.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Returns;

import java.util.HashMap;
import java.util.Map;

import tools.UtilsTools;

public class MoreSuggestActivity extends Activity implements View.OnClickListener {

	protected Context mContext;
	private APP mApp;
	private RequestQueue requestQueue;

	private ImageView back_imageView;
	private ImageView submit_imageView;
	private EditText suggest_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_suggest);

		mApp = (APP) getApplication();
		mContext = this;
		requestQueue = Volley.newRequestQueue(this);

		init();
		addListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_more_suggest_Top_back_imageView:
			finish();
			break;
		case R.id.activity_more_suggest_submit_imageView:
			String input = suggest_edittext.getText().toString().trim();
			// Trimming first makes whitespace-only input count as empty; "   " becomes length 0.
			if (input.length() < 1) {
				UtilsTools.MsgBox(this, getString(R.string.err_feedback_tooshort));
				return;
			}
			sendFeedBack(input);
			break;
		}

	}

	/**
	 * input is final so the anonymous request can read it when Volley builds the body.
	 */
	private void sendFeedBack(final String input) {
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				SysConfig.FeedBackAPI, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							finish();
						} else {
							// The screen stays open with the typed text, so it can be sent again.
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(MoreSuggestActivity.this,
								getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ud_id", String.valueOf(mApp.mUser.getUid()));
				map.put("status", "1");
				map.put("content", input);
				return map;
			}

		};
		requestQueue.add(request);

	}

	private void addListeners() {
		back_imageView.setOnClickListener(this);
		submit_imageView.setOnClickListener(this);

	}

	private void init() {
		back_imageView = (ImageView) findViewById(R.id.activity_more_suggest_Top_back_imageView);
		submit_imageView = (ImageView) findViewById(R.id.activity_more_suggest_submit_imageView);
		suggest_edittext = (EditText) findViewById(R.id.activity_more_suggest_back_edittext);
	}
}
