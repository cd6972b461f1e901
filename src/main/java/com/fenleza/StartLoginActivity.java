/*
 * Logs in with a phone number and password. The login button validates the phone and a 5 to 15
 * character password, then POSTs both to the login endpoint. A zero return code sets the
 * application's current user, makes its uid the only push tag, stores the phone and encrypted
 * password in the "user_info" preferences and closes the screen; any other code shows the server
 * message. The forgot-password and create-account links open those screens and finish this one, so
 * Back from them does not return to login.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class StartLoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Typed as the activity itself and used as the Context for the request queue and for message
	 * boxes.
	 */
	private StartLoginActivity mContext;
	private RequestQueue mQueue;
	private APP mApp;
	private SharedPreferences userInfo;
	private EditText start_login_account_edittext;
	private EditText start_login_password_edittext;
	private ImageView start_login_back_textview;
	private TextView start_login_forgetPassword_textview;
	private TextView start_login_createNewAccount_textview;
	private TextView start_login_loginButton_textview;
	String TAG = "login";
	/**
	 * Captured by checkInput and read by getParams when the request is sent.
	 */
	private String name;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_login);
		mContext = this;
		mQueue = Volley.newRequestQueue(mContext);
		mApp = (APP) getApplication();
		userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		initActivity();
		addListeners();
	}

	@Override
	public void onClick(View arg0)
	{
		// Both link branches call finish after starting the next screen, which removes login from
		// the back stack.
		switch (arg0.getId())
		{
			case R.id.start_login_back_textview:
				finish();
				break;
			case R.id.start_login_forgetPassword_textview:
				startActivity(new Intent(this, StartFindPwdActivity.class));
				finish();
				break;
			case R.id.start_login_loginButton_textview:
				if (checkInput())
				{
					API_Login();
				}
				break;
			case R.id.start_login_createNewAccount_textview:
				startActivity(new Intent(this, StartRegisterActivity.class));
				finish();
				break;
		}
	}

	/**
	 * Validates the trimmed input in order and reports only the first problem: phone format first,
	 * then password length of 5 to 15 inclusive. A 4-character or 16-character password fails, and
	 * a 5-character one passes.
	 */
	private boolean checkInput()
	{
		boolean valid = false;
		name = start_login_account_edittext.getText().toString().trim();
		password = start_login_password_edittext.getText().toString().trim();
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
				valid = true;
			}
		}
		return valid;
	}

	private void API_Login()
	{
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				SysConfig.LoginAPI, new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						// Return code 0 is success. The result payload builds the shared user
						// object that other screens read from the application.
						if (Re.getCode() == 0)
						{
							mApp.mUser = new Entity_User(Re.getResult());
							if (mApp.mUser != null)
							{
								// Push is resumed and tagged with the uid before the preferences
								// are written. commit writes synchronously, so the saved login is
								// on disk before finish closes the screen.
								Set<String> tagSet = new LinkedHashSet<String>();
								tagSet.add(String.valueOf(mApp.mUser.getUid()));
								JPushInterface.resumePush(getApplicationContext());
								JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
								SharedPreferences.Editor editor = userInfo
										.edit();
								editor.putString("name", name);
								editor.putString("pass", PasswordUtil.encrypt(password));
								editor.commit();
								finish();
							}
						}
						else
						{
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Every network or HTTP failure shows the same generic message.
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
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	private void addListeners()
	{
		// Must run after initActivity, because it dereferences the views that method looks up.
		start_login_back_textview.setOnClickListener(this);
		start_login_loginButton_textview.setOnClickListener(this);
		start_login_forgetPassword_textview.setOnClickListener(this);
		start_login_createNewAccount_textview.setOnClickListener(this);
	}

	private void initActivity()
	{
		start_login_back_textview = (ImageView) findViewById(R.id.start_login_back_textview);
		start_login_forgetPassword_textview = (TextView) findViewById(R.id.start_login_forgetPassword_textview);
		start_login_createNewAccount_textview = (TextView) findViewById(R.id.start_login_createNewAccount_textview);
		start_login_account_edittext = (EditText) findViewById(R.id.start_login_account_edittext_use);
		start_login_password_edittext = (EditText) findViewById(R.id.start_login_password_edittext_use);
		start_login_loginButton_textview = (TextView) findViewById(R.id.start_login_loginButton_textview);
	}
}
