/*
 * Lists the current user's orders under four status tabs, fetching them page by page from the
 * server with Volley. The selected tab index and the page number are the shared state: the tab
 * clicks, pull-down, pull-up and onResume all set them before calling API_order_list4user. That
 * method sends both values as query parameters and routes a successful result to initList, which
 * either replaces or extends mDataList. A progress dialog is shown for each request and dismissed
 * in both the success and error callbacks. Tapping a row opens OrderDetailActivity with that
 * order's id.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterOrder4List;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Order4List;
import entity.Entity_Returns;

import java.util.ArrayList;

import org.json.JSONArray;

import tools.CustomProgressDialog;
import tools.UtilsTools;

public class UserOrderListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "UserOrderListActivity";
	protected Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	private CustomProgressDialog progressDialog;

	/**
	 * Selected tab, from 0 to 3, sent to the server as the status parameter; only dealItemClick
	 * changes it.
	 */
	private int index = 0; // 当前页面索引

	private TextView tv1, tv2, tv3, tv4;
	private PullToRefreshListView mListView;
	private ArrayList<Entity_Order4List> mDataList;
	private AdapterOrder4List mAdapter;
	/**
	 * Page number of the last request, starting at 1; pull-up raises it before requesting, and a
	 * failed request steps it back.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_all_order);
		mContext = this;
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		initActivity();
	}

	private void initActivity() {

		tv1 = (TextView) findViewById(R.id.order_list_notPay_textView);
		tv2 = (TextView) findViewById(R.id.order_list_ongoing_textView);
		tv3 = (TextView) findViewById(R.id.order_list_completed_textView);
		tv4 = (TextView) findViewById(R.id.order_list_cancle_textView);

		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		findViewById(R.id.order_list_back_imageView).setOnClickListener(this);

		mDataList = new ArrayList<Entity_Order4List>();
		mListView = (PullToRefreshListView) findViewById(R.id.order_list_listView);
		mListView.setOnItemClickListener(this);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setPullToRefreshOverScrollEnabled(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				API_order_list4user();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				API_order_list4user();
			}
		});
	}

	/**
	 * Called from onResume, so the first load and every return to this screen reload page 1 of the
	 * current tab; onCreate itself sends no request.
	 */
	private void initData() {
		pageIndex = 1;
		API_order_list4user();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list_back_imageView:
			finish();
			break;
		case R.id.order_list_notPay_textView:
			dealItemClick(0);
			break;
		case R.id.order_list_ongoing_textView:
			dealItemClick(1);
			break;
		case R.id.order_list_completed_textView:
			dealItemClick(2);
			break;
		case R.id.order_list_cancle_textView:
			dealItemClick(3);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void dealItemClick(int type) {
		// Switching tabs resets to page 1 and empties the data list before requesting the new
		// status.
		index = type;
		pageIndex = 1;
		mDataList.clear();
		API_order_list4user();
		// Each case gives the chosen tab the active drawable and main colour, and resets the other
		// three to white text on inactive drawables; the first and last tabs use their own left
		// and right shapes.
		switch (type) {
		case 0:
			tv1.setBackgroundResource(R.drawable.order_left_act);
			tv1.setTextColor(getResources().getColor(R.color.main));
			tv2.setBackgroundResource(R.drawable.order_top_middle);
			tv2.setTextColor(Color.WHITE);
			tv3.setBackgroundResource(R.drawable.order_top_middle);
			tv3.setTextColor(Color.WHITE);
			tv4.setBackgroundResource(R.drawable.order_top_right);
			tv4.setTextColor(Color.WHITE);
			break;
		case 1:
			tv2.setBackgroundResource(R.drawable.order_middle_act);
			tv2.setTextColor(getResources().getColor(R.color.main));
			tv1.setBackgroundResource(R.drawable.order_top_left);
			tv1.setTextColor(Color.WHITE);
			tv3.setBackgroundResource(R.drawable.order_top_middle);
			tv3.setTextColor(Color.WHITE);
			tv4.setBackgroundResource(R.drawable.order_top_right);
			tv4.setTextColor(Color.WHITE);
			break;
		case 2:
			tv3.setBackgroundResource(R.drawable.order_middle_act);
			tv3.setTextColor(getResources().getColor(R.color.main));
			tv1.setBackgroundResource(R.drawable.order_top_left);
			tv1.setTextColor(Color.WHITE);
			tv2.setBackgroundResource(R.drawable.order_top_middle);
			tv2.setTextColor(Color.WHITE);
			tv4.setBackgroundResource(R.drawable.order_top_right);
			tv4.setTextColor(Color.WHITE);
			break;
		case 3:
			tv4.setBackgroundResource(R.drawable.order_right_act);
			tv4.setTextColor(getResources().getColor(R.color.main));
			tv1.setBackgroundResource(R.drawable.order_top_left);
			tv1.setTextColor(Color.WHITE);
			tv2.setBackgroundResource(R.drawable.order_top_middle);
			tv2.setTextColor(Color.WHITE);
			tv3.setBackgroundResource(R.drawable.order_top_middle);
			tv3.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	private void API_order_list4user() {
		startProgressDialog();
		// Sent as POST although every parameter rides in the query string; for example, tab 2 on
		// page 3 gives status=2&page=3.
		StringRequest stringRequest = new StringRequest(Method.POST, SysConfig.Order_list4user + "?uid=" + mApp.mUser.getUid() + "&status=" + index + "&page=" + pageIndex,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						stopProgressDialog();
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							initList(Re.getResult());
						} else {
							mListView.onRefreshComplete();
							// Roll back the page so the next pull-up asks again for the page that
							// failed; for example, if page 4 fails, pageIndex returns to 3, and
							// page 1 never drops below 1.
							if (pageIndex > 1) pageIndex--;
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						mListView.onRefreshComplete();
						// Same rollback as on a server error, applied here to a network failure.
						if (pageIndex > 1) pageIndex--;
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});
		mQueue.add(stringRequest);
	}

	protected void initList(String result) {
		// Ends the pull animation before parsing, so it stops even when parsing fails.
		mListView.onRefreshComplete();

		// Any parse error is swallowed; entries added before the error stay in the list, and the
		// view below still updates with them.
		try {
			JSONArray jsonArray = new JSONArray(result);
			// Page 1 replaces the list, while later pages append to it.
			if (pageIndex == 1)
				mDataList.clear();
			int c = jsonArray.length();
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					mDataList.add(new Entity_Order4List(jsonArray.getString(i)));
				}
			}
		} catch (Exception e) {
		}

		// The empty view shows only when nothing is held after this response, such as page 1
		// returning []; the else branch brings the list back after a later non-empty load.
		if (mDataList.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.order_list_empty).setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			findViewById(R.id.order_list_empty).setVisibility(View.GONE);
		}

		// The adapter is created on the first load and is then handed the list again on each later
		// load.
		if (mAdapter != null)
			mAdapter.setDataList(mDataList);
		else {
			mAdapter = new AdapterOrder4List(mDataList, mContext);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		// The row id, not the position, is used as the index into mDataList. This relies on the
		// adapter returning each row's list position as its id.
		intent.putExtra("Oid", mDataList.get((int) id).getOid());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * 显示进度框
	 */
	private void startProgressDialog() {
		// The dialog is created lazily; stopProgressDialog sets it back to null, so each request
		// builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭加载进度框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests are processed after the
		// activity is destroyed.
		mQueue.stop();
	}
}
