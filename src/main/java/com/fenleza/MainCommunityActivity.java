/*
 * Runs the community home screen, which has three parts: a banner pager loaded from the promotion
 * endpoint, a grid of ten section buttons, and a paged topic list inside a pull-to-refresh scroll
 * view. The grid selection is stored in lastIndex and sent as part_id. pageIndex is shared by
 * pull-down (reset to 1), pull-up (increment), grid taps and onResume, and every failed topic
 * request steps it back. init_ListView replaces the list on page 1 and appends on later pages. A
 * progress dialog opens for each topic request and closes when its response arrives.
 */
package com.fenleza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterMainGridViewItem;
import com.fenleza.adapter.AdapterMainTopicList;
import com.fenleza.adapter.AdapterViewPager;
import com.obtevo.AutoScrollViewPager;
import com.obtevo.MyListView;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshScrollView;

import constant.APP;
import constant.SysConfig;
import constant.SysStaticResource;

import entity.Entity_Main_GridViewItem;
import entity.Entity_Main_Viewpager;
import entity.Entity_Returns;
import entity.Entity_Topic_4_List;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.CustomProgressDialog;
import tools.ImageLoaderUtil;
import tools.UtilsTools;

public class MainCommunityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private APP mApp;
	private String TAG = "MainCommunityActivity";
	private MyListView mListview;
	private ArrayList<Entity_Topic_4_List> topicDataList;
	private AdapterMainTopicList mTopicListAdapter;
	private ArrayList<Entity_Main_GridViewItem> mItemList;
	private AdapterMainGridViewItem mItemAdapter;
	/**
	 * Position of the selected grid item, also sent as part_id; starts at 0 to match the grid item
	 * that initGridView marks active.
	 */
	private int lastIndex = 0;
	/**
	 * 1-based page of the topic list; every topic request reads it when building its URL.
	 */
	private int pageIndex = 1;
	private RequestQueue mQueue;
	private ArrayList<Entity_Main_Viewpager> mIndexList;
	private AutoScrollViewPager mViewpager;
	private GridView mGridview;
	private CustomProgressDialog progressDialog;
	private PullToRefreshScrollView mScrollView;
	private TextView tv_ask;
	private boolean isExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_community);
		mContext = MainCommunityActivity.this;
		mApp = (APP)getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		// The scroll view must be found before setPullTorefresh, which registers listeners on it.
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.main_community_main_scrollView);
		setPullTorefresh();
		initActivity();
	}

	private void setPullTorefresh(){
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageIndex=1;
				API_bbs_list();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageIndex++;
				API_bbs_list();
			}	
		});
		mScrollView.setPullToRefreshOverScrollEnabled(false);
		// BOTH enables pull-down and pull-up, so both callbacks above can fire.
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	private void initActivity(){
		tv_ask = (TextView)findViewById(R.id.main_title_ask);
		tv_ask.setOnClickListener(this);
		mListview = (MyListView)findViewById(R.id.main_community_listView);
		mListview.setOnItemClickListener(this);
		mGridview = (GridView)findViewById(R.id.main_gridview);
		mGridview.setOnItemClickListener(this);
		mViewpager = (AutoScrollViewPager)findViewById(R.id.main_viewpager);
		topicDataList = new ArrayList<Entity_Topic_4_List>();
		// The promotion request is asynchronous, so the banner fills in later; the grid is built
		// at once.
		API_app_promotiom();
		initGridView();
	}
	
	/**
	 * Each element of the response's "list" array becomes one banner entity. A parse error stops
	 * the loop, but the entities already added are still shown. An empty list leaves the pager
	 * without an adapter and without auto-scroll.
	 */
	protected void initViewPager(String response) {
		mIndexList = new ArrayList<Entity_Main_Viewpager>();
		try {
			JSONObject jo = new JSONObject(response);
			JSONArray j = new JSONArray(jo.getString("list"));
			int c = j.length();
			if (c>0){
				for (int i =0;i<c;i++){
					Entity_Main_Viewpager mIndex = new Entity_Main_Viewpager(j.optString(i));
					mIndexList.add(mIndex);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(mIndexList.size()>0){
			ArrayList<View> views = new ArrayList<View>();		
			for(int i=0;i<mIndexList.size();i++){
				ImageView iv = new ImageView(mContext);
				// Copied into finals so each banner's click handler opens WebViewActivity with its
				// own link and title.
				final String link = mIndexList.get(i).getLink();
				final String title = mIndexList.get(i).getTitle();
				ImageLoaderUtil.loadImageMain(mIndexList.get(i).getImg(), iv);
				iv.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("Url", link);
						intent.putExtra("Title", title);
						startActivity(intent);
					}
				});
				views.add(iv);
			}

			mViewpager.setAdapter(new AdapterViewPager(views));

			/*
			 * ----------------------自动滚动时使用的部分----------------------
			 */
			// 设置自动滚动的间隔时间（以毫秒为单位）
			mViewpager.setInterval(2000);
			// 设置如何处理边界
			mViewpager.setSlideBorderMode(1);
			// 动画执行时间的倍数
			mViewpager.setScrollDurationFactor(10);
			// 设置是否要求边缘动画
			mViewpager.setBorderAnimation(false);
			// 开始自动滚动
			mViewpager.startAutoScroll();
		}
	}

	/**
	 * Builds exactly ten items, so both grid resource arrays need at least ten entries. Item 0 is
	 * then given its active image to match lastIndex = 0.
	 */
	protected void initGridView() {
		mItemList = new ArrayList<Entity_Main_GridViewItem>();
		for (int i=0;i<10;i++){
			mItemList.add(new Entity_Main_GridViewItem(SysStaticResource.gridviewImageResource[i],SysStaticResource.gridviewTextResource[i]));
		}
		mItemList.get(0).setImgid(SysStaticResource.gridviewImageResource_act[0]);
		mItemAdapter = new AdapterMainGridViewItem(mContext, mItemList);
		mGridview.setAdapter(mItemAdapter);		
		mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The refresh indicator and dialog are stopped before parsing, so they end even if the JSON is
	 * bad. For example, page 1 with 10 topics followed by a pull-up to page 2 with 10 more gives
	 * 20 rows; an empty page leaves the list unchanged. The adapter is created once and only given
	 * new data afterwards.
	 */
	protected void init_ListView(String result){
		mScrollView.onRefreshComplete();
		stopProgressDialog();
		try {
			JSONArray jb = new JSONArray(result);
			if (pageIndex==1){
				topicDataList.clear();
			}
			int c = jb.length();
			if (c>0){
				for (int i =0;i<c;i++){
					topicDataList.add(new Entity_Topic_4_List(jb.optString(i)));
				}
			} 				
			if(mTopicListAdapter!=null){
				mTopicListAdapter.setDataList(topicDataList);
			}else{
				mTopicListAdapter = new AdapterMainTopicList(mContext, topicDataList);
				mListview.setAdapter(mTopicListAdapter);
			}
			// Only the first successful load scrolls the view back to the top.
			if(!firstScrow){
				mScrollView.getRefreshableView().smoothScrollTo(0, 0);
			}
			firstScrow = true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the ask title is registered with this listener; a logged-in user (mUser not null)
		// goes to project selection, anyone else to login.
		switch(view.getId()){
			case R.id.main_title_ask:
				if(mApp.mUser!=null){
					Intent intent = new Intent(MainCommunityActivity.this, ProjectSelectActivity.class); 
					startActivity(intent);
				}else{
					startActivity(new Intent(mContext, StartLoginActivity.class));
				}
				break;
		}
	}
	
	/**
	 * Becomes true after the first successful topic load.
	 */
	private boolean firstScrow = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	final long id) {
		// Both the topic list and the grid report here, so the parent tells them apart; for
		// topics, id is used as the index into topicDataList.
		if(parent == mListview){
			Intent i = new Intent(mContext,TopicDetailActivity.class);
			i.putExtra("tid", topicDataList.get((int) id).getTid());
			startActivity(i);
		}else{
			// Switching sections: the old topics are dropped, the previous item gets its normal
			// image back, the new one gets its active image, and page 1 is requested. For example,
			// tapping position 3 while lastIndex is 0 requests part_id=3&page=1.
			topicDataList.clear();
			if(lastIndex>-1){
				mItemList.get(lastIndex).setImgid(SysStaticResource.gridviewImageResource[lastIndex]);
			}
			lastIndex = position;
			pageIndex = 1;
			mItemList.get(position).setImgid(SysStaticResource.gridviewImageResource_act[position]);
			mItemAdapter.setDataList(mItemList);
			API_bbs_list();
		}
	}

	private void API_app_promotiom(){
		StringRequest stringRequest = new StringRequest(SysConfig.APP_promotion, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				Entity_Returns Re = new Entity_Returns(response);
				// A code of 0 means success; any other code shows the server's message instead of
				// the banner.
				if (Re.getCode()==0){
					initViewPager(Re.getResult());
				}else{
					UtilsTools.MsgBox(mContext, Re.getMessage());
				}
			}
		}, null);
		mQueue.add(stringRequest);
	}
	
	private void API_bbs_list() {
		startProgressDialog();
		// For example, lastIndex 2 and pageIndex 3 give "?part_id=2&page=3".
		String url = SysConfig.BBS_list+"?part_id="+lastIndex+"&page="+pageIndex;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, response);
				Entity_Returns re = new Entity_Returns(response);
				if (re.getCode() == 0){
					init_ListView(re.getResult());
				}else{
					mScrollView.onRefreshComplete();
					stopProgressDialog();
					// Undoes a pull-up's increment so the next pull-up asks for the same page
					// again; page 1 is never taken below 1.
					if (pageIndex > 1) pageIndex--;
					UtilsTools.MsgBox(mContext, re.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mScrollView.onRefreshComplete();
				stopProgressDialog();
				if (pageIndex > 1) pageIndex--;
				UtilsTools.MsgBox(mContext, getString(R.string.network_error));
			}
		});
		mQueue.add(request);
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll runs only while the screen is in the foreground and is restarted in
		// onResume.
		mViewpager.stopAutoScroll();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mViewpager.startAutoScroll();
		
		// onResume also runs after onCreate, so the first topic load happens here. Every return to
		// the foreground reloads the current section from page 1 and scrolls to the top.
		pageIndex = 1;
		API_bbs_list();
		mScrollView.getRefreshableView().smoothScrollTo(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are no longer processed after the
		// activity is gone.
		mQueue.stop();
	}
	
	/**
	 * The dialog is created lazily and shown again on each request until stopProgressDialog drops
	 * it.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog builds a new dialog.
			progressDialog = null;
		}
	}
	
	private void showExitDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage("确定退出？");
		build.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
}
