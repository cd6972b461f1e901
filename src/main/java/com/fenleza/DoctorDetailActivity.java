package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenleza.adapter.AdapterCalenderGridView;
import com.obtevo.LandLord_4_List_View;
import com.obtevo.MyGridView;
import com.obtevo.WordWrapView;
import com.norvinia.R;

import constant.APP;
import constant.Constants;
import constant.SysConfig;

import entity.Entity_CalenderItem;
import entity.Entity_DoctorInfo_4_Detail;
import entity.Entity_Project_info;
import entity.Entity_Returns;
import entity.Entity_Succ_info;
import entity.Entity_Therapy_info;
import entity.Entity_Topic_4_List;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.CustomProgressDialog;
import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * Shows a doctor's profile loaded from the server, lets the user pick an open day from a month
 * calendar grid and places an appointment order for that day; the activity handles grid taps and
 * button clicks itself.
 */
public class DoctorDetailActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	protected static final String TAG = "DoctorDetailActivity";
	/**
	 * Built on first use and set to null again when dismissed, so each load or order shows a fresh
	 * dialog.
	 */
	private CustomProgressDialog progressDialog;
	
	private Context mContext;
	private RequestQueue mQueue;
	private APP mApp;
	/*************gridview 相关属性*********************/
    private MyGridView gv_calender;
    /**
     * Calendar cells for the current month, Monday first; leading null entries pad the first week,
     * and each item's state drives its look and whether it can be picked.
     */
    private ArrayList<Entity_CalenderItem> mCalenderItemList;
	/**********************************/
	private int Did;
	private Entity_DoctorInfo_4_Detail baseInfo;
	private Entity_Topic_4_List comment_info;
	/**
	 * Total number of user comments; only one comment is shown inline.
	 */
	private int comment_number;
	/**
	 * Stays null unless the server sends a non-empty array, and the view builders rely on that to
	 * skip empty sections.
	 */
	private ArrayList<Entity_Succ_info> succ_info;
	private ArrayList<Entity_Project_info> project_info;
	private ArrayList<Entity_Therapy_info> therapy_info;

	/***************gridsview适配器*****************/
	private AdapterCalenderGridView mAdapter;

	/** 今年 */
	private int mYear;
	/** 本月 */
	private int mMonth;
	/** 本日 */
	private int mDay;
	/**记录当前选中项 */
	private int selectIndex=-1;
	/**记录当前项原先状态 */
	private int selectItemstate=-1;
	/**记录当前选中的日期 */
	private int selectDay=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		mContext = this;
		mApp = (APP)this.getApplication();
		// The queue belongs to this activity and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(mContext);
		initActivity();
	}

	private void initActivity() {
		gv_calender = (MyGridView) findViewById(R.id.doctor_cal_gv1);
		gv_calender.setOnItemClickListener(this);
		findViewById(R.id.doctor_order).setOnClickListener(this);
		findViewById(R.id.main_title_back).setOnClickListener(this);
		// Defaults to -1 when the extra is missing, and only a positive id starts the request, so
		// without one the screen stays unfilled.
		Did = getIntent().getIntExtra("Did", -1);
		Log.d(TAG, "did = " +Did);
		if (Did > 0) {
			API_doctor_details4user(Did);
		}
	}
	
	/**
	 * Parses the result payload and fills every section. base_info, comment_num and comment_info
	 * are read with getString/getInt, so a missing key throws, the dialog is closed and nothing is
	 * drawn; succ_info and therapy_info are optional. This method also closes the progress dialog
	 * that the request started.
	 */
	protected void initView(String result) {
		try {
			JSONObject j = new JSONObject(result);
			baseInfo = new Entity_DoctorInfo_4_Detail(j.getString("base_info"));
			comment_number = j.getInt("comment_num");
			comment_info = new Entity_Topic_4_List(j.getString("comment_info"));
			JSONArray ja = j.optJSONArray("succ_info");
			if (ja != null) {
				int c = ja.length();
				if (c > 0) {
					succ_info = new ArrayList<Entity_Succ_info>();
					for (int i = 0; i < c; i++) {
						succ_info.add(new Entity_Succ_info(ja.optString(i)));
					}
				}
			}
			JSONArray jb = j.optJSONArray("therapy_info");
			if (jb != null) {
				int c = jb.length();
				if (c > 0) {
					therapy_info = new ArrayList<Entity_Therapy_info>();
					for (int i = 0; i < c; i++) {
						therapy_info.add(new Entity_Therapy_info(jb.optString(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			stopProgressDialog();
			return;
		}
		if (baseInfo != null) {
			initBaseInfoView();
		}
		// A tid of 0 means there is no comment to show, so the inline comment block is left as it
		// is.
		if (comment_info.getTid() != 0) {
			initCommentView();
		}
		((TextView)findViewById(R.id.doctor_eva_title)).setText("用户点评 " + comment_number);
		((TextView)findViewById(R.id.doctor_success_proj_num)).setText("整形成单 " + baseInfo.getSucc_num());
		// The "more" link appears only when there are comments beyond the one shown inline.
		if (comment_number > 1) {
			findViewById(R.id.doctor_eva_more).setVisibility(View.VISIBLE);
			findViewById(R.id.doctor_eva_more).setOnClickListener(this);
		}
		if (succ_info != null) {
			initSuccInfoView();
		}
		if (therapy_info != null) {
			initProcjectInfoView();
		}
		((ScrollView)findViewById(R.id.doctor_scrollview)).smoothScrollTo(0, 0);
		stopProgressDialog();
	}
	
	/**
	 * Clears the container first so that a second render does not duplicate rows; each row shows
	 * the name, the price and the market price, both prefixed with ￥.
	 */
	private void initProcjectInfoView() {
		Log.d(TAG, "initProcjectInfoView");
		LinearLayout therapy_ll = (LinearLayout) findViewById(R.id.doctor_self_pro_list_ll);
		therapy_ll.removeAllViews();
		if (therapy_info.size() > 0) {
			for (int i = 0; i < therapy_info.size(); i++) {
				View v = LinearLayout.inflate(mContext, R.layout.item_doctor_project_price, null);
				((TextView)v.findViewById(R.id.item_doctor_project_name)).setText(therapy_info.get(i).getName());
				((TextView)v.findViewById(R.id.item_doctor_project_price1)).setText("￥" + therapy_info.get(i).getPrice());
				((TextView)v.findViewById(R.id.item_doctor_project_price2)).setText("￥" + therapy_info.get(i).getMarket_price());
				therapy_ll.addView(v);
			}
		}
	}

	/**
	 * Appends one tag per entry, showing the name and the count separated by a space.
	 */
	private void initSuccInfoView() {
		Log.d(TAG, "initSuccInfoView");
		WordWrapView tag_ll = (WordWrapView) findViewById(R.id.doctor_success_proj_wordwrapview);
		if (succ_info.size() > 0) {
			for (int i = 0; i < succ_info.size(); i++) {
				View v = LinearLayout.inflate(mContext, R.layout.item_tag_share, null);
				((TextView)v.findViewById(R.id.item_tag_tv)).setText(succ_info.get(i).getName() + " " + succ_info.get(i).getNum());
				tag_ll.addView(v);
			}
		}
	}

	private void initCommentView() {
		Log.d(TAG, "initCommentView");
		LinearLayout l = (LinearLayout) findViewById(R.id.doctor_eva_ll);
		l.removeAllViews();
		// Wraps the single comment from the response; tapping it opens the topic detail for that
		// comment's tid.
		LandLord_4_List_View v = new LandLord_4_List_View(mContext, comment_info);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra("tid", comment_info.getTid()));
			}
		});
		l.addView(v);
	}

	/**
	 * Fills the header, the ratings and the address, then builds the calendar here because the day
	 * states come from baseInfo's available times.
	 */
	private void initBaseInfoView() {
		ImageLoaderUtil.loadImageHead(baseInfo.getAvator(), (ImageView)findViewById(R.id.doctor_img));
		((TextView)findViewById(R.id.doctor_name)).setText(baseInfo.getLast_name() + baseInfo.getFirst_name());
		((TextView)findViewById(R.id.doctor_title)).setText(baseInfo.getJob_desc());
		ImageView star = (ImageView) findViewById(R.id.doctor_star);
		// Star counts 1 to 5 map to their drawables; any other value leaves the image as it is in
		// the layout.
		switch (baseInfo.getStar_num()) {
		case 1:
			star.setImageResource(R.drawable.star1_32);
			break;
		case 2:
			star.setImageResource(R.drawable.star2_32);
			break;
		case 3:
			star.setImageResource(R.drawable.star3_32);
			break;
		case 4:
			star.setImageResource(R.drawable.star4_32);
			break;
		case 5:
			star.setImageResource(R.drawable.star5_32);
			break;
		default:
			break;
		}
		((TextView)findViewById(R.id.doctor_fee)).setText("预约金 ￥：" + baseInfo.getAppoint_fee());
		((TextView)findViewById(R.id.doctor_self_introduce)).setText(baseInfo.getIntro());
		((TextView)findViewById(R.id.doctor_ev1)).setText(baseInfo.getEffect() + "");
		((TextView)findViewById(R.id.doctor_ev2)).setText(baseInfo.getService() + "");
		((TextView)findViewById(R.id.doctor_ev3)).setText(baseInfo.getPrice() + "");
		((TextView)findViewById(R.id.doctor_ev4)).setText(baseInfo.getOpacity() + "");
		((TextView)findViewById(R.id.doctor_ev5)).setText(baseInfo.getFacility() + "");
		((TextView)findViewById(R.id.doctor_address)).setText(baseInfo.getHospital_addr());
		
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH counts from 0, so adding 1 gives 1..12, which is used for both the title
		// and the order's date string.
		mMonth = cal.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay = cal.get(Calendar.DAY_OF_MONTH);// 获取本日
		((TextView)findViewById(R.id.doctor_cal_text)).setText(mYear + "年" + mMonth + "月");
		mCalenderItemList = getCurrentMonthItem();
		mAdapter = new AdapterCalenderGridView(mContext, mCalenderItemList);
		gv_calender.setAdapter(mAdapter);
		// A transparent selector hides the grid's own press highlight, so the chosen day shows
		// only through its item state.
		gv_calender.setSelector(new ColorDrawable(0));
	}

	/**
	 * GET request for the doctor's details. A response code of 0 hands the result to initView,
	 * which closes the dialog; any other code or a network error closes the dialog and shows a
	 * message.
	 */
	private void API_doctor_details4user(final int did) {
		startProgressDialog();
		StringRequest stringRequest = new StringRequest(
				SysConfig.Doctor_Details4user + "?did=" + Did,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							initView(Re.getResult());
						} else {
							stopProgressDialog();
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});

		// ⑨将StringRequest添加到Requestqueue。注意，这不是Activity.add而是mQueue.add ；
		mQueue.add(stringRequest);
	}

	/**
	 * POST request that creates the order. The dialog is already showing from onClick, and the
	 * form fields are built in getParams.
	 */
	private void API_order_add() {
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, SysConfig.Order_add,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// On success the result carries the new order id and a prompt; the prompt
						// is shown and the order screen is opened with the id as "Oid" under
						// request code 4100.
						if (Re.getCode() == 0) {
							Intent intent = new Intent(mContext, OrderStartActivity.class);
							try {
								JSONObject j = new JSONObject(Re.getResult());
								int id = j.optInt("id");
								UtilsTools.MsgBox(mContext, j.optString("prompt"));
								stopProgressDialog();
								intent.putExtra("Oid", id);
								startActivityForResult(intent, 4100);
							} catch (JSONException e) {
								e.printStackTrace();
								stopProgressDialog();
							}
						} else {
							stopProgressDialog();
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				})	{
			// Volley calls this when it builds the request body, so it reads the year, month and
			// selectDay as they are at send time.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("did", Did + "");
				map.put("uid", mApp.mUser.getUid() + "");
				// Zero-pads the parts, so month 3 and day 7 become "03" and "07"; the converted
				// string is sent as appoint_time.
				String time = String.format("%04d-%02d-%02d", mYear, mMonth, selectDay);
				time = UtilsTools.String_to_Timestamp3(time);
				map.put("appoint_time", time);
				return map;
			}
		};

	// ⑨将StringRequest添加到Requestqueue。注意，这不是Activity.add而是mQueue.add ；
	mQueue.add(stringRequest);
	
	}
	
	/**
	 * Builds the current month's cells: padding nulls for the first week, then one item per day
	 * with its day number and state.
	 */
	private ArrayList<Entity_CalenderItem> getCurrentMonthItem() {
		ArrayList<Entity_CalenderItem> dataList = new ArrayList<Entity_CalenderItem>();

		// 得到当月的最大日期
		Calendar cal = Calendar.getInstance();
		// Number of days in the current month, 28 to 31.
		int maxLen = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Log.i("TAG", "maxLen是" + maxLen);
		cal.set(Calendar.DAY_OF_MONTH, 1); // 把日期设置为当月第一天
		// 1为周日 2为周一 3 为周二
		int startDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		Log.i("TAG", "startDay是" + startDay);
		// DAY_OF_WEEK minus 1 gives 1 for Monday up to 6 for Saturday and 0 for Sunday; remapping
		// Sunday to 7 puts it last in a week that starts on Monday.
		if (startDay == 0) {
			// 周日为多余
			 startDay = 7;
		}

		// Adds startDay-1 null cells. If the month starts on a Wednesday, startDay is 3 and two
		// nulls are added; on a Sunday six are added; on a Monday none are added.
		for (int i = 1; i < startDay; i++) {
			dataList.add(null);
		}
		for (int j = 0; j < maxLen; j++) {
			Entity_CalenderItem item = new Entity_CalenderItem();
			// j is 0-based while mDay is 1-based, so if today is the 10th, j 0..9 (days 1 to 10,
			// today included) get state 0 and cannot be picked.
			if (j < mDay) {
				//本日过去 日期不可选
				item.setState(0);
			} else {
				// Day j+1 takes its state from index j of the available-time array.
				item.setState(baseInfo.getAvailable_time()[j]);
			}

			// cal began on day 1 and is moved forward one day per pass, so it always holds the day
			// that matches j.
			item.setDay(cal.get(Calendar.DAY_OF_MONTH) + "");
			dataList.add(item);

			cal.add(Calendar.DAY_OF_MONTH, 1); // 把日期增加一天
		}
		return dataList;
	}
	
	/**
	 * gudview 监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,  View v, int position, long id) {
	        // Null cells are week padding and are ignored, as are days whose state is 0.
	        if (mCalenderItemList.get(position) != null) {
	    		if (mCalenderItemList.get(position).getState() != 0) { // 后台返回此日期为可预约
	    			// Restores the state the previously chosen cell had before it was marked, so
	    			// only one day carries state 2 at a time.
	    			if (selectIndex > -1) {
	    				mCalenderItemList.get(selectIndex).setState(selectItemstate);
					}
					selectIndex = position;
					// selectDay becomes positive only here, which is what onClick checks before it
					// lets an order go ahead.
					selectDay = Integer.valueOf(mCalenderItemList.get(selectIndex).getDay());
					selectItemstate = mCalenderItemList.get(position).getState();
					// State 2 marks the chosen day; its earlier state was saved just above so that
					// it can be put back later.
					mCalenderItemList.get(position).setState(2);
					mAdapter.setDataList(mCalenderItemList);
	    		}
	        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.doctor_order:
			// With no logged-in user the login screen opens instead; with a user, an order needs a
			// day picked first.
			if (mApp.mUser != null) {
				if (selectDay > 0) {
					startProgressDialog();
					API_order_add();
				} else {
					UtilsTools.MsgBox(mContext, "先选择预约日期吧");
				}
			} else {
				startActivity(new Intent(mContext, StartLoginActivity.class));
			}
			break;
		case R.id.doctor_eva_more:
			startActivity(new Intent(mContext, UserShareActivity.class).putExtra("isFromDoctorInfo", true).putExtra("Did", Did));
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, so the screen closes whenever the
        // returned result code is RESULT_FINISH.
        if (resultCode == Constants.RESULT.RESULT_FINISH) {
			finish();
		}
    }
	
	//显示对话框
	private void startProgressDialog(){
		// Reuses a dialog that is still showing rather than creating a second one.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	//关闭对话框
	private void stopProgressDialog(){
		// The null check lets this run safely more than once, for example from both the
		// parse-error path and the error listener.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so that queued requests are not processed after the
		// activity is destroyed.
		mQueue.stop();
	}
}
