/*
 * Shows a paged, pull-to-refresh list of topics: a doctor's user reviews when opened with
 * isFromDoctorInfo, otherwise the current user's own topics of type 2. Each request is a GET to
 * mUrl plus the page number held in mPage. Pull-down resets mPage to 1, pull-up increments it, and
 * a failed request moves it back. A page-1 response replaces the list, a later page is appended,
 * and tapping a row opens the topic's detail screen with its tid.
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterMainTopicList;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Returns;
import entity.Entity_Topic_4_List;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tools.UtilsTools;

public class UserShareActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected Context mContext = null;
	protected static final String TAG = "UserShareActivity";
	private RequestQueue mQueue;
	private APP mApp;
	private ImageView myShare_back_tv;

	private PullToRefreshListView mListView;
	
	/**
	 * Base URL whose query string is already started, so the page is appended with "&".
	 */
	private String mUrl;
	// 请求信息
	private int mPage = 1;
	// 话题数据列表
	private ArrayList<Entity_Topic_4_List> mTopicDataList;

	private AdapterMainTopicList mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_share);
		mQueue = Volley.newRequestQueue(this);
		mContext = this;
		mApp = (APP) getApplication();
		mTopicDataList = new ArrayList<Entity_Topic_4_List>();
		initActivity();
		boolean mode = getIntent().getBooleanExtra("isFromDoctorInfo", false); // 为true表示是从医生信息界面跳转过来的
		if(mode){
			// Did is -1 when the intent carries no "Did" extra.
			mUrl = SysConfig.BBS_List4doctor +"?did="+getIntent().getIntExtra("Did", -1);
			((TextView)findViewById(R.id.myShare_top_tv)).setText("用户点评");
		}else{
			mUrl = SysConfig.BBS_List4user+"?uid="+mApp.mUser.getUid() + "&type=2";
		}
		// Runs after mUrl is set, because the first request builds its URL from mUrl.
		initData();
	}

	private void initData() {
		API_bbs_share_consult_info();
	}

	private void setPullToRefresh() {
		// Set a listener to be invoked when the list should be refreshed
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setPullToRefreshOverScrollEnabled(false);
		// 添加下拉和上拉监听事件
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				API_bbs_share_consult_info();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, so the response is handled as a later
				// page and appended; a failed request moves it back.
				mPage++;
				API_bbs_share_consult_info();
			}
		});
	}
	
	private void API_bbs_share_consult_info() {
		// With no method argument this StringRequest is a GET.
		StringRequest mStringRequest = new StringRequest(mUrl+"&page="+mPage,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							// 网络请求成功后的处理
							initListView(Re.getResult());
						}else{
							// 请求数据失败后的处理
							mListView.onRefreshComplete();
							// Undoes the pull-up increment so the next pull-up asks for the same
							// page again; for example, a failed page 3 sets mPage back to 2, and
							// page 1 is never lowered.
							if (mPage > 1) mPage--;
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						if (mPage > 1) mPage--;
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});
		mQueue.add(mStringRequest);
	}
	
	protected void initListView(String result) {
		// Ends the refresh animation before parsing, so it stops even if the JSON is bad.
		mListView.onRefreshComplete();
		JSONArray ja;
		try {
			ja = new JSONArray(result);
			// Clearing happens only after the array parses, so a malformed response keeps the rows
			// already shown.
			if (mPage == 1) {
				mTopicDataList.clear();
			}
			int c = ja.length();
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					// Each array element's string form is handed to the entity to parse.
					mTopicDataList.add(new Entity_Topic_4_List(ja.optString(i)));
				}
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		// With no rows, the list is hidden and the empty view is shown in its place.
		if (mTopicDataList.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.myShare_list_empty).setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.myShare_list_empty).setVisibility(View.GONE);
		}
		// The adapter is created once; later responses only hand it the same updated list.
		if (mAdapter != null) {
			mAdapter.setDataList(mTopicDataList);
		} else {
			mAdapter = new AdapterMainTopicList(mContext, mTopicDataList);
			mListView.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myShare_back_tv:
			finish();
			break;
		default:
			break;
		}

	}

	private void initActivity() {
		myShare_back_tv = (ImageView) findViewById(R.id.myShare_back_tv);
		myShare_back_tv.setOnClickListener(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.myShare_listView);
		mListView.setOnItemClickListener(this);
		setPullToRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the row id as an index into mTopicDataList and passes that topic's tid to the
		// detail screen.
		startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra("tid", mTopicDataList.get((int)id).getTid()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
