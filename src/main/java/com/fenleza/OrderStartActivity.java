/*
 * Shows the confirmation screen after an order is placed: it fetches the order's details by id and
 * fills in the doctor, fee, appointment time, hospital and hotline views. onCreate reads the id
 * from the Intent and requests details only for a positive id. All click listeners are attached in
 * initBaseView, so the buttons respond only after the details load. The buttons close the screen,
 * close it with the RESULT_FINISH result code, open the order detail screen for the same id, or
 * offer to dial the hotline read from mOrder.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.Constants;
import constant.SysConfig;

import entity.Entity_OrderDetail;
import entity.Entity_Returns;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * @ClassName: OrderStartActivity
 * @Description: 下单后的成功显示界面
 */
public class OrderStartActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "OrderStartActivity";
	
	/** 接口信息=======================================================================start 
	 * From: {@link #API_Order_details4user(int)}*/
	private Entity_OrderDetail mOrder;   //包含order信息

    
    /** 界面相关==================================================================start */
	private Context mContext;
	private APP mApp;
	/**
	 * Per-activity Volley queue, stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	/** 全局变量==================================================================start */
    private int Oid;            //订单id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_start);
		mContext = this;
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		initActivity();// 初始化界面
	}

	/**
	 * 方法描述：初始化订单信息
	 */
	private void initActivity() {
		Oid = getIntent().getIntExtra("Oid", -1);
		// An id of zero or below, including the default -1 when the extra is missing, skips the
		// request; the layout then stays unfilled and no button is wired.
		if (Oid > 0) {
			API_Order_details4user(Oid);// 获取接口数据并初始化显示数据
		}
	}

	/**
	 * 方法描述：online-api Order_details4user() 订单详情查询
	 * 
	 * @param oid
	 */
	private void API_Order_details4user(int oid) {
		// GET with the id appended as the oid query parameter.
		StringRequest stringRequest = new StringRequest(SysConfig.Order_details4user + "?oid=" + oid,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// Code 0 passes the result to initData; any other code shows the server's
						// message.
						if (Re.getCode() == 0) {
							initData(Re.getResult());
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});
		// 添加get请求
		mQueue.add(stringRequest);
	}

	/**
	 * 
	 * 方法描述：获取数据并刷新ui
	 * 
	 * @param result
	 */
	protected void initData(String result) {
		mOrder = new Entity_OrderDetail(result);
		if (mOrder != null) {
			initBaseView();
		}
	}

	/**
	 * 
	 * 方法描述：初始化控件ui
	 * 
	 */
	private void initBaseView() {
		// 根据url，加载图像并显示图像
		ImageLoaderUtil.loadImageHead(mOrder.getAvator(),(ImageView) findViewById(R.id.order_start_doctorHead_imageView));// 图像加载
		((TextView) findViewById(R.id.order_start_doctorName_textView)).setText(mOrder.getLast_name() + mOrder.getFirst_name());
		((TextView) findViewById(R.id.order_start_doctorLevel_textView)).setText(mOrder.getJob_title());
		ImageView star = ((ImageView) findViewById(R.id.order_start_doctorStar_imageView));
		// Scores 1 to 5 pick the star image; any other value leaves the default.
		switch (mOrder.getScore()) {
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
		((TextView) findViewById(R.id.order_start_subscription_textView)).setText("预约金 ￥：" + mOrder.getAppoint_fee());
		// The listeners are set here rather than in onCreate, so the dial handlers, which read the
		// hotline from mOrder, can only run once mOrder is set.
		findViewById(R.id.order_start_phone_textView_use).setOnClickListener(this);
		findViewById(R.id.order_start_call_phone_imageView_use).setOnClickListener(this);// 医院电话
		((TextView) findViewById(R.id.order_start_appointmentTime_textView_use)).setText(UtilsTools.Timestamp_to_String1(mOrder.getAppoint_time()));// 预约时间
		((TextView) findViewById(R.id.order_start_subOrganization_textView_use)).setText(mOrder.getHospital_name());// 所属机构
		((TextView) findViewById(R.id.order_start_phone_textView_use)).setText(mOrder.getHotline());// 医院电话
		((TextView) findViewById(R.id.order_start_address_textView_use)).setText(mOrder.getHospital_addr());// 地址
		// The back and home buttons are also wired only after the details load; before that, the
		// system back key is the way out.
		findViewById(R.id.order_start_back_imageView).setOnClickListener(this);
		findViewById(R.id.order_start_backmain_textView).setOnClickListener(this);
		findViewById(R.id.order_start_paynow_textView).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_start_back_imageView: // 返回
			finish();
			break;
		case R.id.order_start_backmain_textView: // 返回主界面
			// Returns this result code to the caller before finishing, while the plain back button
			// finishes with the default result.
			setResult(Constants.RESULT.RESULT_FINISH);
			finish();
			break;
		case R.id.order_start_paynow_textView: // 打开订单详情界面
			// Passes the same Oid on to the detail screen; this screen stays in the back stack
			// below it.
			Intent i = new Intent(mContext,OrderDetailActivity.class);
			i.putExtra("Oid", Oid);
			startActivity(i);
			break;
		// The hotline text and the phone icon both fall through to the same dial prompt.
		case R.id.order_start_phone_textView_use:
		case R.id.order_start_call_phone_imageView_use: // 跳转到电话拨号界面
			UtilsTools.CallMobileDialog(mContext, mOrder.getHotline());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
