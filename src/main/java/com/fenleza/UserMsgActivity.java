/*
 * Shows the current user's messages as a paged pull-to-refresh list. onCreate finds the views and
 * requests page 1. Pulling down resets pageIndex to 1 and pulling up increments it. A successful
 * response clears the list on page 1 and appends on later pages, while a failure rolls pageIndex
 * back by one. Tapping an item opens the topic or the reply thread, depending on which id the
 * message carries.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterMyMsg;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_MyMessage;
import entity.Entity_Returns;

import java.util.ArrayList;

import org.json.JSONArray;

import tools.UtilsTools;

/**
 * 个人信息——消息列表页
 */
public class UserMsgActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	protected static final String TAG = "UserMsgActivity";
	private APP mApp;
	private Context mContext;
	private RequestQueue mQueue;

	private ImageView back_iv;
	private PullToRefreshListView mListView;
	private ArrayList<Entity_MyMessage> mMessageList;
	private AdapterMyMsg adapterMsg;

	/**
	 * The 1-based page last requested, sent as the "page" query parameter.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg);
		mQueue = Volley.newRequestQueue(this);
		mApp = (APP) getApplication();
		mContext = this;

		initActivity();
		initData();

	}

	private void initActivity() {

		back_iv = (ImageView) findViewById(R.id.myMsg_top_back_iv);
		mListView = (PullToRefreshListView) findViewById(R.id.myMsg_listView);
		mListView.setOnItemClickListener(this);
		back_iv.setOnClickListener(this);
		mMessageList = new ArrayList<Entity_MyMessage>();
		setPullToRefresh();
	}

	private void initData() {
		API_user_message();
	}

	// 个人消息
	private void API_user_message() {

		// A GET request whose URL carries uid, type=1 and page.
		StringRequest request = new StringRequest(SysConfig.MyMessageAPI
				+ "?uid=" + mApp.mUser.getUid() + "&type=1&page=" + pageIndex,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(TAG, response);

						Entity_Returns returns = new Entity_Returns(response);
						if (returns.getCode() == 0) {

							initList(returns.getResult());

						} else {

							mListView.onRefreshComplete();
							// Rolls back so the next pull-up asks for the same page again. For
							// example, if page 3 fails the index drops to 2, and the next pull-up
							// requests 3 again. Page 1 never drops below 1.
							if (pageIndex > 1) pageIndex--;
							UtilsTools.MsgBox(mContext, returns.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						mListView.onRefreshComplete();
						if (pageIndex > 1) pageIndex--;
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});

		mQueue.add(request);
	}

	protected void initList(String result) {

		// Ends the refresh spinner before parsing, so it stops even if parsing fails.
		mListView.onRefreshComplete();
		try {
			JSONArray jsonArray = new JSONArray(result);

			// Page 1 replaces the list, and later pages append to it.
			if (pageIndex == 1) {
				mMessageList.clear();
			}

			int c = jsonArray.length();
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					Entity_MyMessage mentity = new Entity_MyMessage(
							jsonArray.getString(i));
					mMessageList.add(mentity);
				}
			}

		} catch (Exception e) {

		}
		// Shows the empty view whenever the list holds no items, including after a failed parse on
		// page 1.
		if (mMessageList.size() == 0) {

			mListView.setVisibility(View.GONE);
			findViewById(R.id.myMsg_list_empty).setVisibility(View.VISIBLE);
		} else {

			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.myMsg_list_empty).setVisibility(View.GONE);
		}
		// The adapter is created once; after that it is handed the same list again.
		if (adapterMsg != null) {
			adapterMsg.setDataList(mMessageList);
		} else {
			adapterMsg = new AdapterMyMsg(mContext, mMessageList);
			mListView.setAdapter(adapterMsg);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myMsg_top_back_iv:

			finish();

			break;

		default:
			break;
		}

	}

	private void setPullToRefresh() {

		// BOTH mode enables both directions: pulling down refreshes and pulling up loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setPullToRefreshOverScrollEnabled(false);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				pageIndex = 1;
				API_user_message();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				pageIndex++;
				API_user_message();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

			Intent intent = new Intent();
			// The row id is used as the index into mMessageList.
			int tid = mMessageList.get((int)id).getTid();
			int rid = mMessageList.get((int)id).getRid();
			
			// A message with only a tid opens the topic. One with only an rid opens the reply
			// thread. Any other opens nothing.
			if(tid > 0 && rid == 0){
				
				intent.setClass(mContext, TopicDetailActivity.class);
				intent.putExtra("tid", tid);
		
			} else if(tid == 0 && rid > 0){
				
				intent.setClass(mContext, UserMsgForReplyActivity.class);
				intent.putExtra("rid", rid);
			} else {
				return;
			}
			
			startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this activity's request queue.
		mQueue.stop();
	}

}
