/*
 * Lets the user edit their profile and avatar. onCreate finds the views in init, fills them from
 * the cached user in initView, then records today's date. Taps then drive a gender toggle, a
 * birthday dialog built from three NumberPickers, a location chooser whose answer comes back as a
 * local broadcast, and an avatar chain of camera or gallery, then crop, then upload. Picked values
 * wait in fields (gender, YMD, province and city ids) until submit, when setSendUserParams turns
 * them into POST params and a success response replaces the cached user. The receiver is live only
 * between onStart and onStop, and onDestroy stops the request queue.
 */
package com.fenleza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;
import com.caltario.cityPicker.ChooseLocalActivity;

import constant.APP;
import constant.Constants;
import constant.SysConfig;

import entity.Entity_Returns;
import entity.Entity_User;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageLoaderUtil;
import tools.UploadUtil;
import tools.UtilsTools;

/**
 * Edits the current user's profile. Submit sends the nickname and gender when they differ from the
 * cached user, the birthday and location once they were picked, plus the uid. The avatar is uploaded
 * separately as soon as a crop finishes.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	public static final String TAG = "UserInfoActivity";

	private APP mApp;
	private Context mContext;
	private RequestQueue mQueue;

	/**
	 * Set only by MyBroadcastReceiver. While they are null or empty they are left out of the
	 * submit map.
	 */
	private String getProvinceId, getCityId;// 省市地址的id
	private String newNickName;

	/**
	 * One fixed target serves as the camera output and as every crop's output, so the upload
	 * always reads whatever the last crop wrote here.
	 */
	private Uri imageUri;
	/**
	 * File path of the same image, used to compress the camera shot in place before it is cropped.
	 */
	private String imageUriPath;

	/**
	 * Seeded from the cached user and changed by the two toggles. Submit sends it only when it
	 * differs from the cached value.
	 */
	private int gender; // 1：男性，2：女性
	private Calendar calendar;
	private int cYear, cMonth, cDay;
	private EditText user_info_nickname_editText;
	private TextView tv_woman, tv_man;
	private TextView user_info_birthday_textview;
	private TextView user_local_textview;
	private ImageView user_info_back_imageView, user_info_submit_imageView,// 头部后退,提交
			user_info_head_imageView, genderCheck_imageView_woman,
			genderCheck_imageView_man;

	// popwindow
	private LayoutInflater inflater;
	private PopupWindow window;
	private TextView pop_takePhoto, pop_takeGallery, pop_takeCancle;
	private String strProvince, strCity;

	// 时间的picker
	private String YY;
	private String MM;
	private String DD;
	/**
	 * Full "yyyy-MM-dd" date, written only when the dialog is confirmed. While it is null, submit
	 * sends no birthday.
	 */
	private String YMD;
	private Dialog datePickerDialog;
	private NumberPicker np1;
	private NumberPicker np2;
	private NumberPicker np3;
	private Dialog dialog;

	private BroadcastReceiver receiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Each activity owns its own queue, and onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		mContext = this;

		mApp = (APP) getApplication();

		imageUri = Uri.parse(SysConfig.IMAGE_FILE_URI);// 存放拍照后的图片地址
		imageUriPath = SysConfig.IMAGE_FILE_Path;
		// Must be set before initView, which reads it to decide which gender to highlight.
		gender = mApp.mUser.getGender();

		// init has to run first, because initView writes into the views that init looks up.
		init();
		initView();
		getCalendarInstance();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.activity_user_info_back_imageView:

			finish(); // 后退

			break;

		case R.id.activity_user_info_submit_imageView:

			Map<String, String> map = setSendUserParams();// 获取修改的参数

			// The map always holds "uid", so a size above 1 means there is at least one field to send.
			// Otherwise nothing is sent and the screen closes with the same success message.
			if (map.size() > 1) {
				// 发送修改到服务器

				API_consum_userinfo(map);

			} else {

				UtilsTools.MsgBox(mContext, "修改成功啦！");
				finish();

			}

			break;

		// The popup fills the whole screen and stays up until one of its three buttons dismisses
		// it.
		case R.id.activity_user_info_head_imageView:

			// popu图片选择方式
			window.showAtLocation(this.getWindow().getDecorView(),
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

			break;

		case R.id.activity_user_info_genderCheck_imageView_woman:

			dealWomenGender();

			break;

		case R.id.activity_user_info_genderCheck_imageView_man:

			dealManGender();

			break;

		case R.id.activity_user_info_birthday_textview:

			showMyTimePicker();

			break;

		case R.id.activity_user_local_textview:

			// Started without a result request. The chosen location returns through the
			// "action_update_local_user" broadcast that MyBroadcastReceiver handles.
			Intent intent = new Intent(UserInfoActivity.this,
					ChooseLocalActivity.class);
			startActivity(intent);

			break;

		default:

			break;
		}
	}

	// 拍照
	protected void takePhotoFromCamera() {
		Intent getImageByCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to imageUri, so the returned data intent is not read
		// for this request.
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(getImageByCamera, Constants.REQUEST.From_Camera);
	}

	// 从相册中选取
	protected void PickImgFromSDcard() {
		UtilsTools.pickImageUri(this, Constants.REQUEST.From_SDCard);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs a chain of camera or gallery, then crop, then upload. Each step continues only on
		// RESULT_OK, so cancelling any step ends the chain with no message.
		switch (requestCode) {

		case Constants.REQUEST.From_Camera:

			// The shot is compressed in place at imageUriPath first. The crop runs only when
			// compression reports success, so a failed compression ends the flow silently.
			if (resultCode == Activity.RESULT_OK) {

				// 得到图片的地址
				if (UtilsTools.CompressLoacalBitmap(imageUriPath, 2, 0.8f, 90)) { // 生成压缩后的图片

					UtilsTools.cropImageUri(this, imageUri, imageUri, Constants.REQUEST.CROP_IMG);
				}
			}

			break;

		case Constants.REQUEST.From_SDCard:

			if (resultCode == Activity.RESULT_OK) {

				// 相册中选取的图片，先得到真实uri，再进行剪切
				Uri uri = UtilsTools.getRealUri(this, data);

				// The gallery image is cropped from its real uri into imageUri, so the upload
				// reads the same file whichever source was used.
				UtilsTools.cropImageUri(this, uri, imageUri, Constants.REQUEST.CROP_IMG);
			}

			break;

		case Constants.REQUEST.CROP_IMG:

			// 剪切完成后上传
			if (resultCode == Activity.RESULT_OK) {

				// The upload runs off the UI thread in AnsyUpLoad.
				API_upload_image();
			}

			break;

		default:
			break;
		}
	}

	// 提交图片数据
	private void API_upload_image() {

		new AnsyUpLoad().execute();
	}

	// 请求修改用户信息
	private void API_consum_userinfo(final Map<String, String> map) {

		// Sends the POST as form fields: getParams hands Volley the map built by
		// setSendUserParams.
		StringRequest request = new StringRequest(Request.Method.POST,
				SysConfig.User_Consum_info, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Entity_Returns returns = new Entity_Returns(response);
						// Code 0 means success, and the result holds the updated user. Storing it
						// in mApp.mUser means later comparisons in setSendUserParams use the saved
						// values.
						if (returns.getCode() == 0) {

							mApp.mUser = new Entity_User(returns.getResult());

							UtilsTools.MsgBox(UserInfoActivity.this, "修改成功啦！");
							UserInfoActivity.this.finish();

						} else {

							UtilsTools.MsgBox(UserInfoActivity.this,
									returns.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network failure only Volley's message is shown, and the screen
						// stays open so the user can submit again.
						UtilsTools.MsgBox(UserInfoActivity.this,
								error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};

		mQueue.add(request);
	}

	// 修改用户信息，设置参数
	private Map<String, String> setSendUserParams() {

		// The trimmed text is compared with the cached nickname. For example, " Tom " against a
		// cached "Tom" is equal, so no nick_name is sent.
		newNickName = user_info_nickname_editText.getText().toString().trim();

		Map<String, String> map = new HashMap<String, String>();

		// Added first and unconditionally, so the map always has at least one entry; onClick
		// relies on this.
		map.put("uid", String.valueOf(mApp.mUser.getUid()));

		if (!mApp.mUser.getNick_name().equals(newNickName)) {

			map.put("nick_name", newNickName);
		}
		if (mApp.mUser.getGender() != gender) {
			map.put("gender", String.valueOf(gender));
		}
		// YMD is set only when the dialog is confirmed, so a picked birthday is sent even if it
		// matches the stored one.
		if ((YMD != null && YMD.length() >= 1)) {
			map.put("birthday", YMD);
		}
		// Province and city are checked on their own, so each id is sent only when the broadcast
		// supplied it.
		if ((getProvinceId != null && getProvinceId.length() >= 1)) {

			map.put("province_id", getProvinceId);
		}
		if ((getCityId != null && getCityId.length() >= 1)) {

			map.put("city_id", getCityId);
		}

		return map;

	}

	// 处理性别:女
	private void dealWomenGender() {
		// Code 2 selects woman. The method checks her icon, unchecks the other, and swaps the
		// label colours so only the chosen side looks active.
		gender = 2;
		genderCheck_imageView_woman
				.setImageResource(R.drawable.user_info_check_act);
		genderCheck_imageView_man
				.setImageResource(R.drawable.user_info_nocheck);
		tv_woman.setTextColor(getResources().getColor(R.color.text));
		tv_man.setTextColor(getResources().getColor(R.color.grey_middle));

	}

	// 处理性别:男
	private void dealManGender() {
		// Code 1 selects man. It is the mirror of dealWomenGender.
		gender = 1;
		genderCheck_imageView_man
				.setImageResource(R.drawable.user_info_check_act);
		genderCheck_imageView_woman
				.setImageResource(R.drawable.user_info_nocheck);
		tv_woman.setTextColor(getResources().getColor(R.color.grey_middle));
		tv_man.setTextColor(getResources().getColor(R.color.text));

	}

	// 初始化界面＼view
	private void initView() {

		String headImgUrl = mApp.mUser.getAvator();
		// The avatar is loaded only for a URL longer than 3 characters. Anything shorter keeps the
		// layout's default image.
		if (headImgUrl != null && headImgUrl.length() > 3) {
			ImageLoaderUtil.loadImageHead(headImgUrl, user_info_head_imageView);
		}

		String nick_name = mApp.mUser.getNick_name();
		if (nick_name != null && nick_name.length() > 0) {
			user_info_nickname_editText.setText(nick_name);
		}

		String birthday = mApp.mUser.getBirthday();
		user_info_birthday_textview.setText(birthday);
		// Names are joined with " · "; for example, province "A" and city "B" show as "A · B".
		String local = mApp.mUser.getProvinceName() + " · "
				+ mApp.mUser.getCityName();
		user_local_textview.setText(local);
		// Any gender other than 1 highlights woman. Only the chosen side is set here; the other
		// keeps its layout default.
		if (gender == 1) {

			genderCheck_imageView_man
					.setImageResource(R.drawable.user_info_check_act);
			tv_man.setTextColor(getResources().getColor(R.color.text));

		} else {

			genderCheck_imageView_woman
					.setImageResource(R.drawable.user_info_check_act);
			tv_woman.setTextColor(getResources().getColor(R.color.text));

		}

	}

	// 初始化时间变量
	private void getCalendarInstance() {
		// Captures today's date once, when the activity is created.
		calendar = Calendar.getInstance();
		cYear = calendar.get(Calendar.YEAR);
		cMonth = calendar.get(Calendar.MONTH);
		cDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The broadcast carries names and ids. The names are only displayed, while the ids are
			// kept for submit.
			strProvince = intent.getStringExtra("pronvinceName");
			getProvinceId = intent.getStringExtra("pronvinceID");

			strCity = intent.getStringExtra("cityName");
			getCityId = intent.getStringExtra("cityID");

			String strLocate = strProvince + " · " + strCity;
			user_local_textview.setText(strLocate);
			user_local_textview.setTextColor(getResources().getColor(
					R.color.text));

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop. Registered locally, so only this app's own
		// broadcast (from ChooseLocalActivity) reaches it.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(
				"action_update_local_user"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters the receiver; it must match the register call in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads this activity's queue started.
		mQueue.stop();
	}

	private void init() {

		user_info_back_imageView = (ImageView) findViewById(R.id.activity_user_info_back_imageView);
		user_info_submit_imageView = (ImageView) findViewById(R.id.activity_user_info_submit_imageView);
		user_info_head_imageView = (ImageView) findViewById(R.id.activity_user_info_head_imageView);

		// nickname
		user_info_nickname_editText = (EditText) findViewById(R.id.activity_user_info_nickname_editText);

		// gender
		genderCheck_imageView_man = (ImageView) findViewById(R.id.activity_user_info_genderCheck_imageView_man);
		genderCheck_imageView_woman = (ImageView) findViewById(R.id.activity_user_info_genderCheck_imageView_woman);

		// birthday
		user_info_birthday_textview = (TextView) findViewById(R.id.activity_user_info_birthday_textview);

		user_local_textview = (TextView) findViewById(R.id.activity_user_local_textview);

		// popwindow
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup view is inflated once and reused for every avatar tap.
		View view = inflater.inflate(R.layout.choose_camera_pic_way, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop_takePhoto = (TextView) view.findViewById(R.id.pop_camera_pic);
		pop_takeGallery = (TextView) view.findViewById(R.id.pop_galler_pic);
		pop_takeCancle = (TextView) view.findViewById(R.id.pop_cancle_query);

		// woman man
		tv_woman = (TextView) findViewById(R.id.activity_user_info_genderCheck_textView_woman_nouse);
		tv_man = (TextView) findViewById(R.id.activity_user_info_genderCheck_textView_man_nouse);

		// btn click
		user_info_back_imageView.setOnClickListener(this);
		user_info_submit_imageView.setOnClickListener(this);
		user_info_head_imageView.setOnClickListener(this);
		user_info_birthday_textview.setOnClickListener(this);
		user_local_textview.setOnClickListener(this);
		genderCheck_imageView_woman.setOnClickListener(this);
		genderCheck_imageView_man.setOnClickListener(this);

		// image way
		pop_takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				window.dismiss();
				takePhotoFromCamera();
			}
		});
		pop_takeGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从相册中选取
				window.dismiss();
				PickImgFromSDcard();
			}
		});
		pop_takeCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

	}

	// 生日dialog
	@SuppressLint("ResourceAsColor")
	private void showMyTimePicker() {

		// 获取当前日期
		final Time t = new Time();
		// Each time the dialog opens it starts at today's date, not the previous pick. YY, MM and
		// DD are reset here, and YMD changes only on confirm.
		t.setToNow();
		YY = String.valueOf(t.year);
		MM = String.valueOf(t.month + 1);
		DD = String.valueOf(t.monthDay);

		// 进行开发时间选择
		View mDialogview = LayoutInflater.from(this).inflate(
				R.layout.mdialog_timepicker, null);
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(mDialogview);
		dialog.show();

		
		np1 = (NumberPicker) mDialogview.findViewById(R.id.np1);
		np2 = (NumberPicker) mDialogview.findViewById(R.id.np2);
		np3 = (NumberPicker) mDialogview.findViewById(R.id.np3);
		
		// 制止弹出软键盘
		np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// 可以选择的最大值和最小值
		np1.setMaxValue(t.year);
		// Years run from 1916 up to the current year.
		np1.setMinValue(1916);
		np1.setValue(Integer.valueOf(YY));
		np2.setMaxValue(12);
		np2.setMinValue(1);
		np2.setValue(Integer.valueOf(MM));
		// Day max starts at the length of today's month. onValueChange narrows it when the month or
		// year wheel moves.
		np3.setMaxValue(t.getActualMaximum(Time.MONTH_DAY));
		np3.setMinValue(1);
		np3.setValue(Integer.valueOf(DD));
		np1.setOnValueChangedListener(this);
		np2.setOnValueChangedListener(this);
		np3.setOnValueChangedListener(this);
		
		//dialog按钮
		mDialogview.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single digits are padded; for example, month "3" and day "7" give "1990-03-07".
				// A value already padded has length 2 and is not padded again.
				if (MM.length() == 1) {
					MM = "0" + MM;
				}
				if (DD.length() == 1) {
					DD = "0" + DD;
				}
				YMD = YY + "-" + MM + "-" + DD;
				user_info_birthday_textview.setText(YMD);
				user_info_birthday_textview.setTextColor(getResources().getColor(R.color.text));
				dialog.dismiss();
			}
		});
		mDialogview.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();//取消
			}
		});
		
		// Uses reflection to set NumberPicker's private fields by name: the divider drawable
		// becomes R.color.main and its height becomes 2. If a name is absent, nothing is changed,
		// and access errors are only printed.
		NumberPicker[] pickers = new NumberPicker[] { np1, np2, np3 };
		for (int i = 0; i < 3; i++) {
			Field[] pickerFields = NumberPicker.class
					.getDeclaredFields();
			for (Field pf : pickerFields) {
				if (pf.getName().equals("mSelectionDivider")) {
					pf.setAccessible(true);
					try {
						// 分割线
						pf.set(pickers[i], new ColorDrawable(
								getResources().getColor(
										R.color.main)));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				if (pf.getName().equals("mSelectionDividerHeight")) {
					pf.setAccessible(true);
					try {
						// 分割线高度
						pf.set(pickers[i], 2);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		// Keeps YY, MM and DD in step with the wheels, and narrows the day wheel's maximum to the
		// length of the chosen month.
		switch (picker.getId()) {
		case R.id.np1:
			YY = String.valueOf(newVal);
			int year1 = Integer.valueOf(YY);
			// Leap years are those divisible by 4 but not by 100, or divisible by 400. For
			// example, 2000 and 2024 give 29 days and 1900 gives 28. This applies only while the
			// month wheel is on February.
			if ((year1 % 4 == 0 && year1 % 100 != 0) || (year1 % 400 == 0)) {
				if (np2.getValue() == 2) {
					np3.setMaxValue(29);
				}
			} else {
				if (np2.getValue() == 2) {
					np3.setMaxValue(28);
				}
			}
			break;
		case R.id.np2:
			// February uses the leap rule on the current YY. April, June, September and November
			// get 30 days, and every other month gets 31.
			if (newVal == 2) {
				int year = Integer.valueOf(YY);
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					np3.setMaxValue(29);
				} else {
					np3.setMaxValue(28);
				}
			} else if (newVal == 4 || newVal == 6 || newVal == 9 || newVal == 11) {
				np3.setMaxValue(30);
			} else {
				np3.setMaxValue(31);
			}
			MM = String.valueOf(newVal);
			break;
		case R.id.np3:
			DD = String.valueOf(newVal);
			break;
		}
		// A smaller day max clamps the day wheel without calling this listener, so read its day back.
		DD = String.valueOf(np3.getValue());
	}

	/**
	 * Uploads the cropped image. doInBackground blocks on the network, and onPostExecute shows the
	 * result on the UI thread.
	 */
	public class AnsyUpLoad extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {

			// The query carries type=1 and the current user's uid.
			String UrlStr = SysConfig.SendImageAPI 
					+ "?type=1" + "&uid=" + mApp.mUser.getUid();

			// Resolves imageUri to a file path, so the upload reads the file the crop wrote.
			File f = new File(UtilsTools.getAbsolutePath(UserInfoActivity.this,
					imageUri));
			return UploadUtil.uploadFile(f, UrlStr);
		}

		@Override
		protected void onPostExecute(String result) {

			Entity_Returns Re = new Entity_Returns(result);

			// On code 0 the result JSON's "url" is the new avatar, and it is shown at once. A JSON
			// parse failure is only printed, with no message to the user.
			if (Re.getCode() == 0) {

				String url;
				try {
					url = new JSONObject(Re.getResult()).getString("url");
					ImageLoaderUtil.loadImageHead(url, user_info_head_imageView);

					UtilsTools.MsgBox(mContext, "修改成功啦！");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				// Any other code shows the server's message.
				UtilsTools.MsgBox(mContext, Re.getMessage());
			}

		}
	}

}
