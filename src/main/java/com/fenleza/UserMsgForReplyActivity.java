/*
 * Shows one forum reply for the current user. The reply id comes from the launching intent, and a
 * Volley GET request fetches its detail using that id and the user's uid. A successful result is
 * parsed into a single Entity_ReplyDetail and shown through AdapterReplyDetail. The list built in
 * initReply is the state that onClick later reads to open the reply's topic, so the bottom button
 * does nothing until the request has succeeded.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterReplyDetail;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_ReplyDetail;
import entity.Entity_Returns;

import java.util.ArrayList;

import tools.UtilsTools;

public class UserMsgForReplyActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "UserMsgForReplyActivity";
	private APP mApp;
	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Reply id from the intent extra "rid"; it is -1 when the extra is absent.
	 */
	private int mRid;
	/**
	 * Stays null until a successful response arrives, which is why onClick checks it before use.
	 */
	private ArrayList<Entity_ReplyDetail> mReplyList;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg_for_reply);

		mContext = this;
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		
		initActivity();
	}

	private void initActivity() {
		findViewById(R.id.user_msg_4_reply_top_back_iv).setOnClickListener(this);
		findViewById(R.id.user_msg_4_reply_bottom).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.user_msg_4_reply_listView);
		
		mRid = getIntent().getIntExtra("rid", -1);
		// Only positive ids send a request; with -1 or any id of 0 or below, nothing is loaded and
		// the list stays null.
		if (mRid > 0)
			API_bbs_replydetail();
		// else 无效信息
	}

	private void API_bbs_replydetail() {
		
		// A GET request with rid and uid in the query string; mApp.mUser must already be set, or
		// getUid throws here.
		StringRequest stringRequest = new StringRequest(SysConfig.BBS_Replydetail + "?rid=" + mRid + "&uid=" + mApp.mUser.getUid(),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, response);
					Entity_Returns Re = new Entity_Returns(response);
					// Code 0 means success; any other code shows the server's message in a dialog
					// and leaves mReplyList unset.
					if (Re.getCode() == 0) {
						initReply(Re.getResult());
					} else {
						UtilsTools.MsgBox(mContext, Re.getMessage());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTools.MsgBox(mContext, getString(R.string.network_error));
				}
			});
		mQueue.add(stringRequest);
	}

	protected void initReply(String result) {

		mReplyList = new ArrayList<Entity_ReplyDetail>();
		// The whole result string becomes one entry, so the list holds exactly one reply at this
		// point.
		mReplyList.add(new Entity_ReplyDetail(result));
		
		AdapterReplyDetail replyAdapter = new AdapterReplyDetail(mApp, mReplyList, mContext);
		mListView.setAdapter(replyAdapter);
		
		if (mReplyList.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.user_msg_4_reply_list_empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_msg_4_reply_top_back_iv:
			finish();
			break;
		case R.id.user_msg_4_reply_bottom:
			// The reply may not be loaded yet
			if (mReplyList != null && !mReplyList.isEmpty())
				startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra("tid", mReplyList.get(0).getTid()));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests are processed once the
		// activity is destroyed.
		mQueue.stop();
	}
}
