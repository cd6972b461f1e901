/*
 * Registers a new account with phone verification. The verify button requests a code with type=1
 * when the phone number is valid; a success reply starts a 60-second countdown that disables the
 * button. Submit validates the phone, a 5 to 15 character password and a 4-character code, then
 * POSTs the three values to the register endpoint. A success reply sets the application's current
 * user, saves the phone and encrypted password to "user_info", tags push with the uid and closes
 * the screen. The field values captured by the click handlers are read later by the request
 * callbacks.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import tools.PasswordUtil;
import tools.UtilsTools;

public class StartRegisterActivity extends Activity implements View.OnClickListener
{
	private Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	private SharedPreferences userInfo;
	/**
	 * Kept so onDestroy can cancel a running countdown. It stays null until a code request
	 * succeeds.
	 */
	private CountDownTimer waitTimer;
	private ImageView TV_back;
	private TextView TV_submit;
	private TextView TV_getVer;
	private EditText ET_pwd;
	private EditText ET_phone;
	private EditText ET_code;

	/**
	 * Set by checkInput, or by the verify click for name only, and read by getParams when Volley
	 * sends the request.
	 */
	private String name;
	private String password;
	private String verify;
	
	public String TAG = "register";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_start_register);
		mApp = (APP) getApplication();
		mQueue = Volley.newRequestQueue(mContext);
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		TV_back = (ImageView) findViewById(R.id.start_register_back_imageView);
		TV_submit = (TextView) findViewById(R.id.register_submit_textView);
		TV_getVer = (TextView) findViewById(R.id.register_getVerify_textView);
		ET_pwd = (EditText) findViewById(R.id.register_password_editText);
		ET_phone = (EditText) findViewById(R.id.register_phoneNumber_editText);
		ET_code = (EditText) findViewById(R.id.register_identifyingCode_editText);
		TV_getVer.setOnClickListener(this);
		TV_submit.setOnClickListener(this);
		TV_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{

		switch (arg0.getId())
		{
			case R.id.start_register_back_imageView:
				finish();
				break;
			case R.id.register_getVerify_textView:
				name = ET_phone.getText().toString().trim();
				// An invalid number here sends nothing and shows no message; only the submit path
				// reports a phone error.
				if (UtilsTools.isMobileNO(name))
				{
					API_getverify();
				}
				break;
			case R.id.register_submit_textView:
				if(checkInput())
				{
					API_register();
				}
				break;
		}
	}

	private void startCountDownTimer()
	{
		// Runs for 60000 ms with 1000 ms ticks. The label shows whole seconds left, so 30000 ms
		// remaining displays 30, and the button is re-enabled in onFinish.
		waitTimer = new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				TV_getVer.setTextColor(getResources().getColor(R.color.white));
				TV_getVer.setEnabled(false);
				TV_getVer.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish()
			{
				TV_getVer.setTextColor(getResources().getColor(R.color.white));
				TV_getVer.setEnabled(true);
				TV_getVer.setText("获取验证码");
			}
		};
		waitTimer.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a running countdown so its callbacks do not update views after the activity is
		// gone.
		if (waitTimer != null)
		{
			waitTimer.cancel();
		}
	}

	private void API_register()
	{
		StringRequest stringRequest = new StringRequest(Request.Method.POST, SysConfig.RegisterAPI, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, response);
				Entity_Returns Re = new Entity_Returns(response);
				// Return code 0 means the account was created. Other codes show the server's
				// message and keep the form open.
				if (Re.getCode() == 0)
				{
					mApp.mUser = new Entity_User(Re.getResult());
					if (mApp.mUser != null)
					{
						// The phone and encrypted password are committed synchronously, then the
						// uid becomes the only push tag before the screen closes.
						SharedPreferences.Editor editor = userInfo.edit();
						editor.putString("name", name);
						editor.putString("pass", PasswordUtil.encrypt(password));
						editor.commit();
						Set<String> tagSet = new LinkedHashSet<String>();
						tagSet.add(String.valueOf(mApp.mUser.getUid()));
						JPushInterface.resumePush(getApplicationContext());
						JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
						finish();
					}
				} else {
					UtilsTools.MsgBox(mContext, Re.getMessage());
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("TAG", error.getMessage(), error);
				UtilsTools.MsgBox(mContext, getString(R.string.network_error));
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", name);
				map.put("password", password);
				map.put("verify", verify);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	private void API_getverify()
	{
		// This is a GET request with the phone number and type 1 in the query string; the
		// find-password screen uses type 2.
		StringRequest stringRequest = new StringRequest(SysConfig.GetVerifyAPI + "?phone=" + name +"&type=1",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0)
						{
							UtilsTools.MsgBox(mContext, "已发送验证请求，请稍候");
							startCountDownTimer();
						} else {
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("TAG", error.getMessage(), error);
				UtilsTools.MsgBox(mContext, getString(R.string.network_error));
			}
		});
		mQueue.add(stringRequest);
	}

	private boolean checkInput()
	{
		// Checks run in order and stop at the first failure with one message: phone format, then
		// password length of 5 to 15 inclusive, then a code of exactly 4 characters. A 3-character
		// code with a valid phone and password fails only at the last step.
		boolean brt = false;
		name = ET_phone.getText().toString().trim();
		password = ET_pwd.getText().toString().trim();
		verify = ET_code.getText().toString().trim();
		if (!UtilsTools.isMobileNO(name))
		{
			UtilsTools.MsgBox(mContext, getString(R.string.err_phone_illegal));
		}
		else
		{
			if(password.length() <5 || password.length() >15)
			{
				UtilsTools.MsgBox(mContext, getString(R.string.err_pwd_illegal));
			}
			else
			{
				if(verify.length() !=4)
				{
					UtilsTools.MsgBox(mContext, getString(R.string.err_verify_illegal));
				}
				else
				{
					brt = true;
				}
			}
		}
		return brt;
	}

}
