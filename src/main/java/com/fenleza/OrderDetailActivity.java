/*
 * Shows one order's details and the action its status allows. The order id arrives as the "Oid"
 * intent extra, and each onResume reloads the details, so the screen refreshes after returning
 * from the pay or evaluate screens. A parsed order with a positive id fills every view. The bottom
 * button's text and the cancel link follow the order status, and a tap on the button dispatches on
 * that same status to project selection, a completion POST or the evaluation screen. Cancelling
 * asks for confirmation first; cancel and completion close the screen when the server reports
 * success.
 */
package com.fenleza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.APPTools;
import constant.Constants;
import constant.SysConfig;

import entity.Entity_OrderDetail;
import entity.Entity_Returns;

import java.util.HashMap;
import java.util.Map;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "OrderStartActivity";
	private Context mContext;
	private APP mApp;
	private RequestQueue mQueue;

	/**
	 * Null until the first successful detail response and replaced on every reload; the
	 * bottom-button and phone taps check it first.
	 */
	private Entity_OrderDetail mOrder;
	/**
	 * Order id from the intent, -1 when absent; every request and started screen receives it.
	 */
	private int Oid;

	private TextView tv_main_title;
	private TextView tv_bottom_opt;
	private TextView tv_cancle;
	private RelativeLayout proj_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);

		initActivity();
	}

	private void initActivity() {
		tv_main_title = (TextView) findViewById(R.id.order_detail_top);
		tv_bottom_opt = (TextView) findViewById(R.id.order_detail_opt_tv);
		tv_cancle = (TextView) findViewById(R.id.order_detail_cancleorder);
		proj_layout = (RelativeLayout) findViewById(R.id.order_detail_proj_ll);

		findViewById(R.id.order_detail_phone).setOnClickListener(this);
		findViewById(R.id.order_detail_phone_img).setOnClickListener(this);
		findViewById(R.id.order_detail_back).setOnClickListener(this);
		findViewById(R.id.order_detail_cancleorder).setOnClickListener(this);
		findViewById(R.id.order_detail_opt_tv).setOnClickListener(this);

		// With the -1 default, onResume skips the fetch and the views stay as the layout defines
		// them.
		Oid = getIntent().getIntExtra("Oid", -1);

	}

	private void API_Order_details4user() {
		String url = SysConfig.Order_details4user + "?oid=" + Oid;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							initData(Re.getResult());
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(mContext,
								getString(R.string.network_error));
					}
				});

		mQueue.add(stringRequest);

	}

	protected void initData(String result) {
		mOrder = new Entity_OrderDetail(result);
		// An id of 0 or less counts as no order: mOrder is still replaced, but no view is filled.
		if (mOrder.getOid() > 0) {
			initBaseView();
		}
	}

	private void initBaseView() {
		// 头像
		ImageLoaderUtil.loadImageHead(mOrder.getAvator(),
				(ImageView) findViewById(R.id.order_detail_doctorHead));
		// 医生姓名
		((TextView) findViewById(R.id.order_detail_doctorName))
				.setText(mOrder.getLast_name() + mOrder.getFirst_name());
		// 医生 等级
		((TextView) findViewById(R.id.order_detail_doctorLevel))
				.setText(mOrder.getJob_title());
		// 医生 星级
		ImageView star = (ImageView) findViewById(R.id.order_detail_doctorStar);
		// Scores outside 1 to 5, including 0, leave the star image as the layout sets it.
		switch (mOrder.getScore()) {
		case 0:
			break;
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
		}

		// 预约金
		((TextView) findViewById(R.id.order_detail_subscription)).setText("预约金 ￥："
				+ mOrder.getAppoint_fee());
		// 订单号
		((TextView) findViewById(R.id.order_detail_oderNum_use))
				.setText(mOrder.getOid() + "");
		// 订单状态
		((TextView) findViewById(R.id.order_detail_oderState_use))
				.setText(APPTools.getOrderState(mOrder.getStatus()));
		// 下单时间
		((TextView) findViewById(R.id.order_detail_oderTime_use))
				.setText(UtilsTools.Timestamp_to_String2(mOrder.getAdd_time()));
		// 预约时间
		((TextView) findViewById(R.id.order_detail_appointmentTime_use))
				.setText(UtilsTools.Timestamp_to_String1(mOrder
						.getAppoint_time()));
		// 分院、科室
		((TextView) findViewById(R.id.order_detail_subOrganization_use))
				.setText(mOrder.getHospital_name());
		// 拨打电话
		((TextView) findViewById(R.id.order_detail_phone)).setText(mOrder
				.getHotline());
		// 地址
		((TextView) findViewById(R.id.order_detail_address_use))
				.setText(mOrder.getHospital_addr());

		// 拼接项目名字
		String project = "";
		// Names are joined with a trailing "/", which is cut off below; for example ["A", "B"]
		// gives "A/B/" and then "A/B".
		int c = mOrder.getProjectList().size();
		for (int i = 0; i < c; i++) {
			project += mOrder.getProjectList().get(i).getName() + "/";
		}
		// An empty project list hides the whole project row.
		if (project.length() < 1) {
			proj_layout.setVisibility(View.GONE);
		} else {
			proj_layout.setVisibility(View.VISIBLE);
			// 删除末尾的分隔符
			project = project.substring(0, project.length() - 1);
			((TextView) findViewById(R.id.order_detail_project))
					.setText(project);
		}
		
		// Statuses not listed leave the button and cancel link as they were. The cancel link shows
		// only for unpaid and paid orders.
		switch (mOrder.getStatus()) {
		case Constants.OrderState.Order_unPayed://待付款
			tv_cancle.setVisibility(View.VISIBLE);
			tv_bottom_opt.setText("立即付款");
			break;
		case Constants.OrderState.Order_Payed://待手术
			// A paid order shows the project row even when the empty list hid it above.
			proj_layout.setVisibility(View.VISIBLE);
			tv_cancle.setVisibility(View.VISIBLE);
			tv_bottom_opt.setText("完成手术");
			break;
		case Constants.OrderState.Order_Finished://已完成
			tv_cancle.setVisibility(View.GONE);
			tv_bottom_opt.setText("发表评论");
			// A finished order also recolours the button, marking the evaluate action.
			tv_bottom_opt.setBackgroundColor(getResources().getColor(R.color.text));
			break;
		case Constants.OrderState.Order_Cancle:
			tv_cancle.setVisibility(View.GONE);
			tv_bottom_opt.setVisibility(View.GONE);
			break;
		case Constants.OrderState.Order_Evaluated:
			tv_cancle.setVisibility(View.GONE);
			tv_bottom_opt.setVisibility(View.GONE);
			break;
		}
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.order_detail_back:
			finish();
			break;
		case R.id.order_detail_cancleorder:
			// Only the positive button sends the cancel request; the negative one just closes the
			// dialog.
			new AlertDialog.Builder(mContext)
					.setMessage("\n亲爱的，真的要取消订单么？\n")
					.setPositiveButton("改日再约",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									API_order_cancle();
								}
							}).setNegativeButton("我再想想", null).show();
			break;
		case R.id.order_detail_opt_tv:
			// Taps before the details arrive are ignored.
			if (mOrder == null) break;
			// The switch above proves these status constants are distinct, so at most one of the
			// three branches runs.
			if (mOrder.getStatus() == Constants.OrderState.Order_unPayed) {
				Fuc_Pay();
			} 
			if(mOrder.getStatus() == Constants.OrderState.Order_Payed) {
				Fuc_Finish();
			}
			if(mOrder.getStatus() == Constants.OrderState.Order_Finished) {
				Fuc_Evaluate();
			}
			break;
		case R.id.order_detail_phone:
		case R.id.order_detail_phone_img:
			if (mOrder == null) break;
			// The number comes from the loaded order, so the tap is ignored until it loads.
			UtilsTools.CallMobileDialog(mContext, mOrder.getHotline());
			break;
		}

	}

	/**
	 * The evaluation screen gets the same Oid to know which order to rate.
	 */
	private void Fuc_Evaluate() {
		Intent i = new Intent(mContext, OrderEvaluateActivity.class);
		i.putExtra("Oid", Oid);
		startActivity(i);
		
	}

	/**
	 * Posts the oid to mark the order complete; success closes the screen, and an error leaves it
	 * open with a message.
	 */
	private void Fuc_Finish() {
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
				SysConfig.Order_complete,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							finish();
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(mContext,
								getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("oid", String.valueOf(Oid));
				return map;
			}

		};
		mQueue.add(stringRequest);

		
	}

	/**
	 * Payment goes through project selection, which receives the Oid.
	 */
	private void Fuc_Pay() {
		Intent i = new Intent(mContext, ProjectSelectActivity.class);
		i.putExtra("Oid", Oid);
		startActivity(i);
	}

	/**
	 * Posts the oid to cancel; success closes the screen, and a failure shows the server or
	 * network message.
	 */
	private void API_order_cancle() {
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
				SysConfig.Order_cancel,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							finish();
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(mContext,
								getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("oid", String.valueOf(Oid));
				return map;
			}

		};
		mQueue.add(stringRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only the first, so changes made on the screens this one
		// opens are shown on return.
		if(Oid > 0) {
			API_Order_details4user();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this screen's own request queue when the screen is destroyed.
		mQueue.stop();
	}


}
