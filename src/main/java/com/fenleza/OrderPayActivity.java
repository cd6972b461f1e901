/*
 * Shows an order's summary, checks a fee the user types in, and pays it through the UnionPay
 * plugin. onCreate reads the order id and project list from the Intent and fetches order details
 * with Volley; the response fills mOrder and the header views. Tapping pay checks the amount,
 * POSTs it with the order and project ids, and hands the returned transaction number to the
 * plugin. The plugin's outcome arrives in onActivityResult, and a "success" result sends the
 * start-order request once the user confirms the dialog; that request's success closes the screen.
 * mOrder, StrMoney and mPaymentInfo are shared state: each is set by an earlier step and read by a
 * later one.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import constant.APP;
import constant.SysConfig;

import entity.Entity_OrderDetail;
import entity.Entity_PaymentInfo;
import entity.Entity_Returns;

import java.util.HashMap;
import java.util.Map;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * @ClassName: OrderPayActivity
 * @Description: 支付界面
 */
public class OrderPayActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "OrderStartActivity";
	
	/** 接口信息=======================================================================start 
	 * From: {@link #API_Order_details4user()}*/
	private Entity_OrderDetail mOrder;   //包含order信息

    
    /** 界面相关==================================================================start */
	private Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	private EditText ET_money;

	/** 全局变量==================================================================start */
    private int Oid;            //订单id
	/**
	 * 保存银联返回的交易流水
	 */
	protected Entity_PaymentInfo mPaymentInfo;

	/**
	 * Set by CheckInput on each pay tap and sent as the fee parameter by both the pay and the
	 * start-order requests.
	 */
	private String StrMoney;

	/**
	 * Comma-separated project ids from the Intent's "pid" extra, sent unchanged as the project
	 * parameter of the pay request.
	 */
	private String mPids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		mContext = this;
		mApp = (APP) getApplication();
		// Queue owned by this activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(mContext);
		initActivity();// 初始化界面
	}

	/**
	 * 方法描述：初始化订单信息
	 */
	private void initActivity() {
		// Order id from the Intent, -1 when the extra is missing; it is only used to build the
		// details query.
		Oid = getIntent().getIntExtra("Oid", -1);
		mPids = getIntent().getStringExtra("pid");
		Log.d(TAG, mPids);
		findViewById(R.id.order_pay_ok).setOnClickListener(this);
		findViewById(R.id.order_pay_back).setOnClickListener(this);
		findViewById(R.id.order_pay_call).setOnClickListener(this);
		ET_money = (EditText) findViewById(R.id.order_pay_edittext);
		// The only request made at startup; the rest of the screen fills in later, from its
		// response.
		API_Order_details4user();// 获取接口数据并初始化显示数据
	}

	/**
	 * 方法描述：online-api Order_details4user() 订单详情查询
	 */
	private void API_Order_details4user() {
		// GET with the id appended as a query parameter, e.g. id 42 requests Order_details4user +
		// "?oid=42".
		StringRequest stringRequest = new StringRequest(SysConfig.Order_details4user + "?oid=" + Oid,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// Code 0 means success and the result payload is parsed; any other code
						// shows the server's message instead.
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
		// Replaces mOrder with the parsed details; from here on, the pay button is active.
		mOrder = new Entity_OrderDetail(result);
		if (mOrder != null) {
			initView();
		}
	}

	/**
	 * 
	 * 方法描述：初始化控件ui
	 * 
	 */
	private void initView() {
		// 根据url，加载图像并显示图像
		ImageLoaderUtil.loadImageHead(mOrder.getAvator(), (ImageView) findViewById(R.id.order_pay_doctorHead));// 图像加载
		((TextView) findViewById(R.id.order_pay_doctorName)).setText(mOrder.getLast_name() + mOrder.getFirst_name());
		((TextView) findViewById(R.id.order_pay_doctorLevel)).setText(mOrder.getJob_title());
		ImageView star = ((ImageView) findViewById(R.id.order_pay_doctorStar));
		// Scores 1 to 5 select the matching star image; any other value leaves the layout's
		// default image in place.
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
		((TextView) findViewById(R.id.order_pay_subscription)).setText("预约金 ￥：" + mOrder.getAppoint_fee());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Clicks that come before the details arrive are ignored, because the pay request needs
		// the order id from mOrder.
		case R.id.order_pay_ok: // 校验金额后发起支付
			if (mOrder == null) break;
			if (CheckInput()) {
				Log.d(TAG, "start API_order_pay");
				API_order_pay();
			}
			break;
		case R.id.order_pay_back: // 返回
			finish();
			break;
		case R.id.order_pay_call: // 跳转到电话拨号界面
			UtilsTools.CallMobileDialog(mContext, SysConfig.Phone);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 方法描述：online-api Order_pay() 诊金支付 POST 处理接口
	 * 提交参数：oid 订单id，fee 金额，project 项目(多个',')
	 * 
	 */
	private void API_order_pay() {
		// POST whose form body comes from getParams below: oid, fee and project.
		StringRequest stringRequest = new StringRequest(Method.POST, SysConfig.Order_pay,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "Order_pay " + response);
						Entity_Returns Re = new Entity_Returns(response);
						// On code 0 the result holds the payment info, and its transaction number
						// is what launches the plugin.
						if (Re.getCode() == 0) {
							mPaymentInfo = new Entity_PaymentInfo(Re.getResult());// 填充支付信息
							if (mPaymentInfo != null) {
								StartUPPay();
							}
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				// The order id comes from the server's details, not from the Intent extra.
				map.put("oid", mOrder.getOid() + "");
				map.put("fee", StrMoney);
				map.put("project", mPids);// project 项目(多个',')

				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 银联支付接口==================================================================start **/
	/**
	 * 启动银联支付控件，传入当前Activity、处理返回数据的页面、交易流水号及交易模式（"00" 为生产环境）
	 */
	protected void StartUPPay() {
		// An empty transaction number is rejected with a message instead of launching the plugin.
		if (mPaymentInfo.getTn().length() < 1) {
			UtilsTools.MsgBox(mContext, "无效的交易流水,请重试!");
		} else {
			// Starts the UnionPay payment activity with the transaction number and mMode; its
			// outcome comes back through onActivityResult.
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, mPaymentInfo.getTn(), mMode);
		}
	}

	/** 支付结果解析 ==================================================================start **/
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private final String mMode = "00";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent carries no result, so no dialog is shown.
		if (data == null) {
			return;
		}
		String str = "";
		Bundle bundle = data.getExtras();
		// pay_result is compared case-insensitively with success, fail and cancel; any other value
		// leaves the message empty, but the dialog still appears.
		String payResult = bundle.getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			str = "支付成功！";
		} else if (payResult.equalsIgnoreCase("fail")) {
			str = "支付失败！";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			str = "您已取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(OrderPayActivity.this);
		builder.setTitle("支付结果通知");
		builder.setMessage(str);
		builder.setInverseBackgroundForced(true);
		// Not cancelable, so the user must press OK, and pressing OK is the only path to the
		// start-order request.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a successful payment marks the order as started; a failed or cancelled
				// payment just closes the dialog and the user stays on this screen.
				if (payResult.equalsIgnoreCase("success")) {
					API_order_start();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 
	 * 方法描述：online-api Order_start() 开始订单，更新状态 POST 处理接口
	 * 提交参数：oid 订单id，fee 金额，pay_type 支付方式
	 * 
	 */
	protected void API_order_start() {
		// Second POST after payment: it sends oid, the same StrMoney fee and pay_type "1".
		StringRequest stringRequest = new StringRequest(Method.POST, SysConfig.Order_start,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							// The screen closes only on code 0, so on a server error it stays open
							// and the message can be read.
							finish();
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("oid", mOrder.getOid() + "");
				map.put("fee", StrMoney);
				map.put("pay_type", "1");

				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 
	 * 校验输入的金额
	 * @return 金额有效时返回true */
	private boolean CheckInput() {
		// The pattern accepts digits with an optional point and decimals ("30", "30.", "30.5") or
		// a leading-point form (".5"); signs, commas and empty text fail. The short-circuit ||
		// means Float.valueOf only ever parses text that matched. Then the value must be at least
		// 30: "29.99" and ".5" are rejected, "30" passes.
		StrMoney = ET_money.getText().toString().trim();
		if (!StrMoney.matches("\\d+\\.?\\d*|\\.\\d+") || Float.valueOf(StrMoney) < 30) {
			UtilsTools.MsgBox(mContext, "亲爱的，最少30元！");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, so requests still waiting are no longer dispatched.
		mQueue.stop();
	}
}
