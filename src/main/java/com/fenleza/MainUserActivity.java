/*
 * Shows the signed-in user's profile header and a menu whose entries open their screens when
 * APP.mUser is set, or the login screen otherwise; the "more" entry opens regardless. On every
 * resume it either fetches fresh user info by uid, replacing mApp.mUser before redrawing, or draws
 * the signed-out header directly. Back press asks for confirmation before finishing, and the
 * Volley queue is stopped when the activity is destroyed.
 */
package com.fenleza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Returns;
import entity.Entity_User;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

public class MainUserActivity extends Activity implements View.OnClickListener
{
	private TextView head_nickname_textView;
	private TextView head_age_textView;
	private TextView head_loacl_textView;
	private LinearLayout myOrder_linearlayout_use;
	private LinearLayout myMessage_linearlayout_use;
	private LinearLayout myReview_linearlayout_use;
	private LinearLayout myConsult_linearlayout_use;
	private LinearLayout myMore_linearlayout_use;
	private LinearLayout head_containlinearlayout_use;
	private ImageView head_imageView;
	private RelativeLayout main_user_linearlayout_head;
	private ImageView head_gender_imageView;
	private RequestQueue mQueue;
	private View mView;
	private Context mContext;
	private APP mApp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_user);
		mApp = (APP) this.getApplication();
		mContext = this;
		mQueue = Volley.newRequestQueue(this);

		// init must come first, because addListeners attaches to the views init looks up.
		init();
		addListeners();
	}

	private void init()
	{
		head_nickname_textView = (TextView) findViewById(R.id.activity_main_user_head_nickname_textView);
		head_containlinearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_head_containlinearlayout_use);

		head_age_textView = (TextView) findViewById(R.id.activity_main_user_head_age_textView);

		head_loacl_textView = (TextView) findViewById(R.id.activity_main_user_head_loacl_textView);

		myOrder_linearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_myOrder_linearlayout_use);

		myMessage_linearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_lineatlayout_use);

		myReview_linearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_myReview_linearlayout_use);

		myConsult_linearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_myConsult_linearlayout_use);

		myMore_linearlayout_use = (LinearLayout) findViewById(R.id.activity_main_user_lineatlayout_use2);

		head_gender_imageView = (ImageView) findViewById(R.id.activity_main_user_head_gender_imageView);

		head_imageView = (ImageView) findViewById(R.id.activity_main_user_head_imageView);

		main_user_linearlayout_head = (RelativeLayout) findViewById(R.id.activity_main_user_linearlayout_head);

	}

	private void addListeners()
	{
		head_nickname_textView.setOnClickListener(this);
		myOrder_linearlayout_use.setOnClickListener(this);
		myMessage_linearlayout_use.setOnClickListener(this);
		myReview_linearlayout_use.setOnClickListener(this);
		myConsult_linearlayout_use.setOnClickListener(this);
		myMore_linearlayout_use.setOnClickListener(this);
		main_user_linearlayout_head.setOnClickListener(this);
		head_containlinearlayout_use.setOnClickListener(this);
		head_imageView.setOnClickListener(this);

	}

	/**
	 * Renders the header from mApp.mUser. When there is no user, it shows the default image and a
	 * login label and hides the info row with INVISIBLE, which keeps its layout space.
	 */
	private void initUserView()
	{
		if (mApp.mUser != null)
		{
			head_loacl_textView.setText(mApp.mUser.getProvinceName() + " · " + mApp.mUser.getCityName());

			String headImgUrl = mApp.mUser.getAvator();

			// Only a URL longer than three characters is loaded; otherwise the image already shown
			// stays.
			if (headImgUrl != null && headImgUrl.length() > 3)
			{
				ImageLoaderUtil.loadImageHead(headImgUrl, head_imageView);
			}

			head_containlinearlayout_use.setVisibility(View.VISIBLE);
			head_age_textView.setText(mApp.mUser.getAge());
			head_nickname_textView.setText(mApp.mUser.getNick_name());

			// Gender 1 shows the male icon; any other value shows the female one.
			if (mApp.mUser.getGender() == 1)
			{
				head_gender_imageView.setImageResource(R.drawable.main_user_male);
			}
			else
			{
				head_gender_imageView.setImageResource(R.drawable.main_user_female);
			}
		}
		else
		{
			head_imageView.setImageResource(R.drawable.head);
			head_nickname_textView.setText("登录/注册");
			head_containlinearlayout_use.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// The nickname and avatar share one case. The message and "more" entries use the
		// lineatlayout ids that init looked up, so ids must stay in step with the layout.
		switch (v.getId())
		{
		case R.id.activity_main_user_head_nickname_textView:
		case R.id.activity_main_user_head_imageView:
			if (mApp.mUser != null)
			{
				intent = new Intent(mContext, UserInfoActivity.class);
				startActivity(intent);
			}
			else
			{
				intent = new Intent(mContext, StartLoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.activity_main_user_myOrder_linearlayout_use:// 跳转到我的订单界面
			if (mApp.mUser != null)
			{
				startActivity(new Intent(mContext, UserOrderListActivity.class));
			}
			else
			{
				intent = new Intent(mContext, StartLoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.activity_main_user_lineatlayout_use:// 跳转到我的消息界面
			if (mApp.mUser != null)
			{
				startActivity(new Intent(mContext, UserMsgActivity.class));
			}
			else
			{
				intent = new Intent(mContext, StartLoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.activity_main_user_myReview_linearlayout_use:// 跳转到我的评论界面
			if (mApp.mUser != null)
			{
				startActivity(new Intent(mContext, UserShareActivity.class));
			}
			else
			{
				intent = new Intent(mContext, StartLoginActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.activity_main_user_myConsult_linearlayout_use:// 跳转到我的咨询界面
			if (mApp.mUser != null)
			{
				startActivity(new Intent(mContext, UserConsultActivity.class));
			}
			else
			{
				intent = new Intent(mContext, StartLoginActivity.class);
				startActivity(intent);
			}
			break;

		// The only entry that needs no signed-in user.
		case R.id.activity_main_user_lineatlayout_use2:// 跳转到更多
			startActivity(new Intent(mContext, MoreActivity.class));
			break;
		}
	}

	/**
	 * 重写
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, so the header follows whatever mApp.mUser holds
		// at that moment.
		initData();
	}

	private void initData()
	{
		// With a user, the header is drawn only after the request completes; every callback path
		// calls initUserView, so on failure it redraws from the existing user object.
		if (mApp.mUser != null)
		{
			API_user_getinfo();
		}
		else
		{
			initUserView();
		}
	}

	// 个人信息
	private void API_user_getinfo()
	{
		StringRequest stringRequest = new StringRequest(SysConfig.User_Get_info + "?uid=" + mApp.mUser.getUid(),
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0)
						{
							// The shared user object is replaced, so other screens reading
							// mApp.mUser see the refreshed data.
							mApp.mUser = new Entity_User(Re.getResult());
							initUserView();
						}
						else
						{
							initUserView();
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						initUserView();
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				});
		mQueue.add(stringRequest);
	}

	private boolean isExit = false;

	private void showExitDialog()
	{
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage("确定退出？");
		build.setPositiveButton("退出", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onBackPressed()
	{
		showExitDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the queue created in onCreate so its dispatchers end with the activity.
		mQueue.stop();
	}

}
