/*
 * Shows one forum topic with its first post and a paged list of replies, and lets a signed-in user
 * like the topic or open the reply screen. The topic id comes from the launching intent. onResume
 * and the pull gestures reset or advance mPage and call API_bbs_topicdetail. Its GET response is
 * parsed by initTopicDetail into mTopic and mReplyList, and initLandlord then rebuilds the header.
 * mPage and floor_host are read by each detail request, and a failed load steps mPage back so the
 * next request stays in line. Likes go through API_bbs_praise, which on success flips mTopic's
 * liked flag and adjusts the shown count locally instead of reloading.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterReply;
import com.obtevo.LandLordView;
import com.obtevo.MyListView;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshScrollView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Reply;
import entity.Entity_Returns;
import entity.Entity_Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.CustomProgressDialog;
import tools.UtilsTools;

public class TopicDetailActivity extends Activity implements View.OnClickListener {

	private Context						mContext;
	private APP							mApp;
	private PullToRefreshScrollView		mScrollView;
	/**
	 * Stays false until the first successful parse. That parse scrolls to the top, and later
	 * parses such as loading more replies keep the scroll position.
	 */
	private boolean						firstScrow;
	/**
	 * Topic id from the intent, sent as tid on every detail request.
	 */
	private int							mTid;
	private static String 				TAG = "Topicdetail";
	private RequestQueue				mQueue;
	private boolean						isLogin = false;
	/**
	 * Reply page, starting at 1. It is raised before the request on pull-up and stepped back when
	 * that request fails.
	 */
	private int							mPage = 1;
	private int							floor_host = 0;	// 0全部楼层 1只看楼主
	private CustomProgressDialog 		progressDialog = null;
	private LandLordView 				landLordview;
	private MyListView 					replyListView;
	private ArrayList<Entity_Reply>		mReplyList;
	private AdapterReply 				replyAdapter;
	private TextView					Tv_like;
	private ImageView					Img_like;
	private TextView					Tv_reply;
	
	/**
	 * Sent as status by both requests; type_topic below is sent as type by the like request.
	 */
	public static String				status_patient = "1";
	public static String				type_topic = "1";
	/**
	 * Null until the first successful load; the like and reply cases in onClick break out while it
	 * is null.
	 */
	private Entity_Topic				mTopic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		mContext = this;
		mApp = (APP) getApplication();
		// Owned by this activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(mContext);
		initActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mTid stays -1 when the intent carries no "tid", so no request is made. This also reloads
		// whenever the screen returns, for example after replying, from page 1 with the current
		// floor_host.
		mPage = 1;
		if (mTid>0) {
			API_bbs_topicdetail();
		}
	}
	
	private void initActivity() {
		// Defaults to -1 when the intent has no "tid".
		mTid = getIntent().getIntExtra("tid", -1);
		Tv_like = (TextView)findViewById(R.id.topic_detail_like);
		Img_like = (ImageView)findViewById(R.id.topic_detail_like_img);
		Tv_reply = (TextView)findViewById(R.id.topic_detail_reply);
		Tv_reply.setOnClickListener(this);
		findViewById(R.id.main_title_back).setOnClickListener(this);
		findViewById(R.id.main_title_opt).setOnClickListener(this);
		findViewById(R.id.topic_detail_like_ll).setOnClickListener(this);
		mReplyList = new ArrayList<Entity_Reply>();
		replyListView = (MyListView)findViewById(R.id.topic_detail_listview);
		mScrollView = (PullToRefreshScrollView)findViewById(R.id.main_content);
		// BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mPage = 1;
				API_bbs_topicdetail();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Raised before the request. If the request fails it is stepped back, for example
				// 2 to 1, so the next pull-up asks for page 2 again.
				mPage += 1;
				API_bbs_topicdetail();
			}
		});
	}
	
	private void initTopicDetail(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Each response replaces mTopic, so the header and like state follow the latest load.
			mTopic = new Entity_Topic(json.getString("topic"));
			JSONArray ja = new JSONArray(json.getString("reply"));
			// Page 1 replaces the replies and later pages append. For example, 10 replies on page
			// 1 and 10 on page 2 give 20 items.
			if (mPage==1) {
				mReplyList.clear();
			}
			int c = ja.length();
			if (c>0) {
				for (int i = 0; i < c; i++) {
					mReplyList.add(new Entity_Reply(ja.optString(i)));
				}
			}
			// The header is rebuilt only when the parsed topic has a positive tid.
			if (mTopic.getTid()>0) {
				initLandlord();
			}
			// The adapter is created once; later loads hand it the same list again.
			if (replyAdapter!=null) {
				replyAdapter.setDataList(mReplyList);
			} else {
				replyAdapter = new AdapterReply(mApp, mReplyList, mContext);
				replyListView.setAdapter(replyAdapter);
			}
			if (!firstScrow) {
				mScrollView.getRefreshableView().smoothScrollTo(0, 0);
			}
			firstScrow = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initLandlord() {
		LinearLayout landlordContainer = (LinearLayout)findViewById(R.id.topic_detail_landlord);
		// Clearing first keeps reloads from stacking another header view.
		landlordContainer.removeAllViews();
		landLordview = new LandLordView(mContext,mTopic);
		// The header's like and discuss views share onClick with the bottom bar, so both places
		// act the same.
		landLordview.findViewById(R.id.item_consult_landlord_user_like_img).setOnClickListener(this);
		landLordview.findViewById(R.id.item_consult_landlord_user_discuss).setOnClickListener(this);
		landLordview.findViewById(R.id.item_consult_landlord_user_discuss_img).setOnClickListener(this);
		landlordContainer.addView(landLordview);
		Tv_like.setText(mTopic.getPraise_num()+"");
		// Any is_praised value above zero counts as liked.
		boolean isLiked = (mTopic.getIs_praised())>0?true:false;
		if(isLiked)
		{
			Img_like.setImageResource(R.drawable.likebig_act);	
		}
		else
		{
			Img_like.setImageResource(R.drawable.likebig);					
		}
		
	}
	
	/**
	 * 回复楼主
	 */
	private void replyLandlord() {
		Intent i = new Intent(mContext,UserSendPostActivity.class);
		i.putExtra("mode", 4);
		i.putExtra("tid", mTopic.getTid());
		startActivity(i);
	}
	
	/**
	 * 只看楼主
	 */
	private void seeLandlordOnly() {
		// Toggles between all floors (0) and host only (1), then reloads from page 1.
		mPage = 1;
		if (floor_host==0) {
			floor_host = 1;
		} else {
			floor_host = 0;
		}
		API_bbs_topicdetail();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.main_title_opt:
			seeLandlordOnly();
			break;
		case R.id.topic_detail_like_ll:
		case R.id.item_consult_landlord_user_like_img:	
			if (mApp.mUser != null) {
				if (mTopic == null) break;
				// The current liked state tells API_bbs_praise which way to flip on success.
				boolean isPraised = (mTopic.getIs_praised())>0;
				API_bbs_praise(String.valueOf(mTopic.getTid()), isPraised);
			} else {
				startActivity(new Intent(mContext,StartLoginActivity.class));
			}
			break;
			
		case R.id.topic_detail_reply:
		case R.id.item_consult_landlord_user_discuss_img:
		case R.id.item_consult_landlord_user_discuss:	
			if (mApp.mUser != null) {
				if (mTopic == null) break;
				replyLandlord();
			} else {
				startActivity(new Intent(mContext,StartLoginActivity.class));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * isLiked is the state before the tap, so true means this request unlikes. The server response
	 * decides whether the UI changes.
	 */
	private void API_bbs_praise(final String tid,final boolean isLiked) {
		startProgressDialog();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, SysConfig.BBS_Praise,
				  new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						stopProgressDialog();
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode()==0) {
							if(isLiked)
							{
								Img_like.setImageResource(R.drawable.likebig);
								landLordview.like.setImageResource(R.drawable.like);
								mTopic.setIs_praised(0);
								// Reads the count back from the text; trim drops the leading space
								// added by setText(" "+number). For example, " 5" while liked
								// becomes 4.
								int number =Integer.valueOf(Tv_like.getText().toString().trim());
								number--;
								Tv_like.setText(" "+number);
								landLordview.like_number.setText(" "+number);								
							}
							else
							{								
								Img_like.setImageResource(R.drawable.likebig_act);
								landLordview.like.setImageResource(R.drawable.like_act);
								mTopic.setIs_praised(1);
								int number =Integer.valueOf(Tv_like.getText().toString().trim());
								number++;
								Tv_like.setText(" "+number);
								landLordview.like_number.setText(" "+number);								
							}
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				  }, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
					
				})
		{
			@Override
		    protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type_topic);
				map.put("union_id", tid);
				map.put("ud_id", String.valueOf(mApp.mUser.getUid()));
				map.put("status", status_patient);
				return map;				
		    }
		};

		mQueue.add(stringRequest);
	}
	
	private void API_bbs_topicdetail() {
		startProgressDialog();
		// Builds a query such as ?status=1&tid=42&page=2&floor_host=1, with &uid= appended when
		// signed in.
		String param = "?status="+status_patient
				+"&tid="+mTid+"&page="+mPage
				+"&floor_host="+floor_host;
		// Recomputed per request, so a login made elsewhere is picked up on the next reload.
		isLogin = mApp.mUser!=null;
		if (isLogin) param += ("&uid="+mApp.mUser.getUid());
		StringRequest stringRequest = new StringRequest(SysConfig.BBS_TopicDetail+param,
				  new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						stopProgressDialog();
						// Ends the pull indicator whether or not the code is 0.
						mScrollView.onRefreshComplete();
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode()==0) {
							initTopicDetail(Re.getResult());
						}else{
							// Rolls back a page advanced by pull-up, so a failed page can be
							// requested again.
							if (mPage > 1) mPage--;
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				  }, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						mScrollView.onRefreshComplete();
						if (mPage > 1) mPage--;
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
					
				});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops dispatching requests left in this activity's queue.
		mQueue.stop();
	}
	
	private void startProgressDialog() {
		// Reuses the dialog while one exists. stopProgressDialog nulls it, so the next start
		// creates a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
