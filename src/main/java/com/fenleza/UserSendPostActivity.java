/*
 * Lets the user write text with up to eight images and post it as an answer to a question (mode 3,
 * with pid) or a reply to a thread (mode 4, with tid). Tapping an image slot saves its index and
 * opens a popup to choose the camera or the gallery. Either result is cropped into the shared
 * imageUri file, and an AsyncTask then uploads that file, stores the returned image id in
 * imgId_array at the saved slot and reveals the next slot. On submit the text length is checked, a
 * progress dialog shows, and a Volley POST sends the text with the comma-joined image ids; success
 * finishes the activity, and failure re-enables submit.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norvinia.R;

import constant.APP;
import constant.Constants;
import constant.SysConfig;

import entity.Entity_Image_info;
import entity.Entity_Returns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tools.CustomProgressDialog;
import tools.ImageLoaderUtil;
import tools.UploadUtil;
import tools.UtilsTools;

public class UserSendPostActivity extends Activity implements View.OnClickListener {
	private static String TAG = "UserSendPostActivity";
	protected Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	private PopupWindow mPopWindows;
	private CustomProgressDialog progressDialog;
	// 界面模式
	// 模式3：用户回答
	// 模式4：用户回复
	private static final int MODE_ANSWER = 3;
	private static final int MODE_REPLY = 4;
	/**
	 * Read from the "mode" intent extra; it is -1 when the extra is absent, and then neither pid
	 * nor tid is set.
	 */
	private int mode;
	
	/**
	 * img_1 to img_8 are slots 0 to 7, matching the positions in img_list and imgId_array.
	 */
	private ImageView btn_back,btn_ok,img_1,img_2,img_3,img_4,img_5,img_6,img_7,img_8;
	private EditText et_content;
	private LinearLayout img_linearLayout;
	/**
	 * Positions match the index passed to SelectPic, so an upload result can find the view to
	 * fill.
	 */
	private ArrayList<ImageView> img_list;
	// 裁剪图片后的回调
	public static final int TAKE_BIG_PICTURE = 0x1042;
	// 从gallery选择图片
	private static final int PICK_IMAGE_CUT = 0x1050;
	// 照相获取图片，并裁剪
	public static final int TAKE_PHOTO_IMAGE = 0x1051;

	/**
	 * inputString is set by CheckInput and read later by getParams when Volley builds the body;
	 * img_id keeps the last joined id string.
	 */
	private String img_id, inputString;
	/**
	 * One entry per image slot, null until an upload into that slot succeeds.
	 */
	private String [] imgId_array;
	// 照片的路径uri
	private Uri imageUri;
	private String imageUriPath;
	/**
	 * Slot chosen by the most recent tap; each upload task copies it when the task is created.
	 */
	private int index;
	// 照相
	private View pick_view;
	
	private int tid;// mode＝4时，回复的帖子id
	private String pid; //mode=3时，问题pid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_send_post);
		mContext = this;
		mApp = (APP) getApplication();
		// Queue owned by this activity and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		// 获取上一个界面的意图
		mode = getIntent().getIntExtra("mode", -1);
		if (mode == MODE_ANSWER) {
			pid = getIntent().getStringExtra("pid");
		} else if (mode == MODE_REPLY){
			tid = getIntent().getIntExtra("tid", -1);
		}
		// 获取图片的路径和保存的url
		imageUri = Uri.parse(SysConfig.IMAGE_FILE_URI);
		imageUriPath = SysConfig.IMAGE_FILE_Path;
		// Eight entries, one for each of the eight image views.
		imgId_array = new String[8];
		img_list = new ArrayList<ImageView>();
		// Runs after img_list is created, because initActivity fills that list.
		initActivity();
	}

	private void initActivity() {
		// 控件
		btn_back = (ImageView) findViewById(R.id.post_back_textview);
		btn_ok = (ImageView) findViewById(R.id.post_submit_textview);
		et_content = (EditText) findViewById(R.id.post_content_editText);
		img_1 = (ImageView) findViewById(R.id.post_imageView1);
		img_2 = (ImageView) findViewById(R.id.post_imageView2);
		img_3 = (ImageView) findViewById(R.id.post_imageView3);
		img_4 = (ImageView) findViewById(R.id.post_imageView4);
		img_5 = (ImageView) findViewById(R.id.post_imageView5);
		img_6 = (ImageView) findViewById(R.id.post_imageView6);
		img_7 = (ImageView) findViewById(R.id.post_imageView7);
		img_8 = (ImageView) findViewById(R.id.post_imageView8);
		img_list.add(img_1);
		img_list.add(img_2);
		img_list.add(img_3);
		img_list.add(img_4);
		img_list.add(img_5);
		img_list.add(img_6);
		img_list.add(img_7);
		img_list.add(img_8);
		img_linearLayout = (LinearLayout) findViewById(R.id.post_imageview_linearLayout);

		// 监听
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		img_1.setOnClickListener(this);
		img_2.setOnClickListener(this);
		img_3.setOnClickListener(this);
		img_4.setOnClickListener(this);
		img_5.setOnClickListener(this);
		img_6.setOnClickListener(this);
		img_7.setOnClickListener(this);
		img_8.setOnClickListener(this);

		// 初始化PopupWindow显示的View
		pick_view = this.getLayoutInflater().inflate(
				R.layout.choose_camera_pic_way, null);
		// Full-screen popup, shown by SelectPic and dismissed after each choice or cancel.
		mPopWindows = new PopupWindow(pick_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopWindows.setOutsideTouchable(true);
		/** 对要显示的View进行监听 */
		pick_view.findViewById(R.id.pop_camera_pic).setOnClickListener(this);
		pick_view.findViewById(R.id.pop_galler_pic).setOnClickListener(this);
		pick_view.findViewById(R.id.pop_cancle_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views in this layout and in the popup are all registered with this listener, so both
		// kinds of click land here.
		switch (v.getId()) {
		case R.id.post_back_textview:
			this.finish();
			break;
		case R.id.post_submit_textview:
			// Disabled to block repeated submits; a failed length check or a failed send turns it
			// back on, and a successful reply finishes the activity.
			v.setEnabled(false);
			// CheckInput also stores the trimmed text in inputString, which the request's
			// getParams reads later.
			if(CheckInput()){
				startProgressDialog();
				if (mode == MODE_ANSWER) {
					API_bbs_postquestion();
				}else if (mode == MODE_REPLY) {
					API_bbs_postreply();
				} 
			}else{
				UtilsTools.MsgBox(mContext, getString(R.string.err_string_tooshort));
				v.setEnabled(true);
			}
			break;
		case R.id.post_imageView1:
			SelectPic(0);
			break;
		case R.id.post_imageView2:
			SelectPic(1);
			break;
		case R.id.post_imageView3:
			SelectPic(2);
			break;
		case R.id.post_imageView4:
			SelectPic(3);
			break;
		case R.id.post_imageView5:
			SelectPic(4);
			break;
		case R.id.post_imageView6:
			SelectPic(5);
			break;
		case R.id.post_imageView7:
			SelectPic(6);
			break;
		case R.id.post_imageView8:
			SelectPic(7);
			break;
		case R.id.pop_galler_pic:
			PickImgFromSDcard();
			mPopWindows.dismiss();
			break;
		case R.id.pop_camera_pic:
			TakePhotoByCamera();
			mPopWindows.dismiss();
			break;
		case R.id.pop_cancle_query:
			mPopWindows.dismiss();
			break;
		default:
			break;
		}
	}

	private void SelectPic(int position) {
		// index must be set before the popup opens, because the upload task created after cropping
		// reads it.
		index = position;
		mPopWindows.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 用camera取，并保存到SD
	protected void TakePhotoByCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into imageUri, the same file the crop step writes to, so the upload
		// always reads that one path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_PHOTO_IMAGE);
	}

	// 用gallery取
	protected void PickImgFromSDcard() {
		UtilsTools.pickImageUri(this, PICK_IMAGE_CUT);
	}
	
	private boolean CheckInput(){
		boolean brt = false;
		inputString = et_content.getText().toString().trim();
		// At least five characters after trimming are needed: "hello" passes, and "  hi  " trimmed
		// to "hi" fails.
		if (inputString.length()>4) {
			brt = true;
		}
		return brt;
	}
	private void API_bbs_postreply() {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				SysConfig.BBS_Postreply, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							stopProgressDialog();
							finish();
						}else{
							stopProgressDialog();
							btn_ok.setEnabled(true);
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						btn_ok.setEnabled(true);
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// tid is -1 when the intent carried no "tid" extra.
				map.put("tid", String.valueOf(tid));
				// This API takes the user id under "ud_id", while the question API uses "uid".
				map.put("ud_id", String.valueOf(mApp.mUser.getUid()));
				map.put("content", inputString);
				img_id = getImageId();
				Log.d(TAG, img_id);
				// An empty joined string leaves img_id out of the request.
				if (img_id != null && img_id.length()>0) {
					map.put("img_id", img_id);
				}
				return map;
			}
		};
		mQueue.add(mStringRequest);
	}
	//回答问题，请求post此API
	private void API_bbs_postquestion() {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				SysConfig.BBS_Postquestion, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, response);
						Entity_Returns Re = new Entity_Returns(response);
						if (Re.getCode() == 0) {
							stopProgressDialog();
							finish();
						}else{
							stopProgressDialog();
							btn_ok.setEnabled(true);
							UtilsTools.MsgBox(mContext, Re.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						btn_ok.setEnabled(true);
						UtilsTools.MsgBox(mContext, getString(R.string.network_error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", String.valueOf(mApp.mUser.getUid()));
				map.put("content", inputString);
				map.put("pid", pid);
				// Joined the same way as for replies; with no uploaded images the empty string
				// leaves img_id out.
				img_id = getImageId();
				if (img_id != null && img_id.length()>0) {
					map.put("img_id", img_id);
				}
				return map;
			}
		};
		mQueue.add(mStringRequest);
	}
	
	/**
	 * Joins the non-empty ids in slot order with commas and drops the trailing comma. For example,
	 * slots {"12", null, "7", ...} give "12,7," and then "12,7"; when no slot has an id the result
	 * is "".
	 */
	protected String getImageId() {
		int c = imgId_array.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c; i++) {
			if (imgId_array[i] != null && imgId_array[i].length()>0) {
				sb.append(imgId_array[i]);
				sb.append(",");
			}
		}
		String s = sb.toString();
		// Each appended id is non-empty, so any non-empty builder has at least two characters and
		// ends with a comma.
		if (s.length()>1) {
			s = s.substring(0, s.length()-1);
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_IMAGE_CUT:// 当选择从sd卡图片操作后才有回调
			if (resultCode == RESULT_OK) {
				// 对图片进行剪切
				Uri activityResultUri = UtilsTools.getRealUri(this, data);
				UtilsTools.cropImageUri(this, activityResultUri, imageUri, TAKE_BIG_PICTURE);
			}
			break;
		case TAKE_PHOTO_IMAGE:
			if (resultCode == RESULT_OK) {
				// 对图片进行剪切
				UtilsTools.cropImageUri(this, imageUri ,imageUri ,TAKE_BIG_PICTURE);
			}
			break;
		// 对图片进行剪切后的回调，也是当选择从sd卡图片进行剪切时的第二次回调
		case TAKE_BIG_PICTURE:  
			if (resultCode == RESULT_OK) {
				// Upload starts only after a successful crop; a cancelled crop leaves every slot
				// unchanged.
				API_upload_image();
			}
		default:
			break;
		}
	}
	
	// 上传图片
	private void API_upload_image() {
		AnsyUpLoad AnsyUpLoadTask = new AnsyUpLoad();
		AnsyUpLoadTask.execute();
	}

	// 上传照片使用AsyncTask工具
	public class AnsyUpLoad extends AsyncTask<Integer, Integer, String> {
		// The slot tapped for this upload, kept here since another tap changes the activity's index.
		private final int index = UserSendPostActivity.this.index;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Query string carries the topic image type and the current user's uid.
			String UrlStr = SysConfig.SendImageAPI + "?type=" + Constants.ImageType.type_topic + "&uid="+ mApp.mUser.getUid();
			// 响应返回结果
			File f = new File(UtilsTools.getAbsolutePath(UserSendPostActivity.this, imageUri));
			// Runs off the main thread; the server's response string goes to onPostExecute for
			// parsing.
			return UploadUtil.uploadFile(f, UrlStr);
		}

		@Override
		protected void onPostExecute(String result) {
			Entity_Returns Re = new Entity_Returns(result);
			if (Re.getCode() == 0) {
				UtilsTools.MsgBox(mContext, "上传成功！");
				Entity_Image_info info = new Entity_Image_info(Re.getResult());
				// 保存图片id供修改和创建的api使用,并显示到相应的控件上
				imgId_array[index] = info.getId();
				ImageLoaderUtil.loadImage(info.getUrl(), img_list.get(index));
				// Reveals the next slot after a fill; slot 7 is the last, so nothing follows it.
				// For example, an upload into slot 3 also shows img_linearLayout and then makes
				// img_5 visible.
				if (index < 7) {
					if(index == 3){
						img_linearLayout.setVisibility(View.VISIBLE);
					}
					img_list.get(index + 1).setVisibility(View.VISIBLE);
				} 
			} else {
				UtilsTools.MsgBox(mContext, Re.getMessage());
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this queue's dispatchers once the activity is destroyed.
		mQueue.stop();
	}

	private void startProgressDialog() {
		// The dialog is created on demand; stopProgressDialog nulls it, so each start builds a new
		// one.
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
