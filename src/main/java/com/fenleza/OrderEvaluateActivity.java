/*
 * Runs the screen where a user reviews an order: five star ratings, a price field, review text and
 * up to eight photos, then posts the result. onCreate reads the order id and wires every view
 * through createList and init. Star taps set one of five int scores and redraw that row. A
 * photo-slot tap records the slot in photoIndex and opens a popup; the camera or gallery result is
 * cropped into the single shared imageUri file, and AnsyUpLoad uploads it and stores the returned
 * id in imgId_array at photoIndex. Submit validates the text fields, then posts every score, the
 * text and the comma-joined image ids.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

import tools.ImageLoaderUtil;
import tools.UploadUtil;
import tools.UtilsTools;

public class OrderEvaluateActivity extends Activity implements OnClickListener {
	private RequestQueue requestQueue;
	private APP mApp;
	private ImageView back_imageView;
	private ImageView submit_imageView;
	private ImageView effect_star_imageView1;
	private ImageView effect_star_imageView2;
	private ImageView effect_star_imageView3;
	private ImageView effect_star_imageView4;
	private ImageView effect_star_imageView5;
	private ArrayList<ImageView> effectList;
	private ImageView evaluate_star_imageView1;
	private ImageView evaluate_star_imageView2;
	private ImageView evaluate_star_imageView3;
	private ImageView evaluate_star_imageView4;
	private ImageView evaluate_star_imageView5;
	private ArrayList<ImageView> evaluateList;
	private ImageView price_star_imageView1;
	private ImageView price_star_imageView2;
	private ImageView price_star_imageView3;
	private ImageView price_star_imageView4;
	private ImageView price_star_imageView5;
	private ArrayList<ImageView> pricetList;
	private ImageView transparent_star_imageView1;
	private ImageView transparent_star_imageView2;
	private ImageView transparent_star_imageView3;
	private ImageView transparent_star_imageView4;
	private ImageView transparent_star_imageView5;
	private ArrayList<ImageView> transparentList;
	private ImageView convenient_star_imageView1;
	private ImageView convenient_star_imageView2;
	private ImageView convenient_star_imageView3;
	private ImageView convenient_star_imageView4;
	private ImageView convenient_star_imageView5;
	private ArrayList<ImageView> convenientList;
	private EditText price_editText;
	private EditText evaluationContent_editText;
	private PopupWindow mPopWindows;
	private ImageView addPic_imageView1;
	private ImageView addPic_imageView2;
	private ImageView addPic_imageView3;
	private ImageView addPic_imageView4;
	private ImageView addPic_imageView5;
	private ImageView addPic_imageView6;
	private ImageView addPic_imageView7;
	private ImageView addPic_imageView8;
	private LinearLayout photo_linearLayout2;
	private ArrayList<ImageView> photoList;
	private View pick_view;
	private Uri imageUri;
	private String imageUriPath;
	/**
	 * Each category score starts at 5, so a category the user never taps is submitted as 5; star
	 * taps only ever set values from 1 to 5.
	 */
	private int starEffect = 5;
	private int evaluateEffect = 5;
	private int priceEffect = 5;
	private int transparentEffect = 5;
	private int convenientEffect = 5;
	/**
	 * Order id from the launching intent; getParams sends it unchanged.
	 */
	private int oid;
	/**
	 * Filled by checkInput with the trimmed text just before the request is queued; getParams
	 * reads it when Volley builds the body.
	 */
	private String editContent = "";
	private String editPrice = "";
	private String imageId;
	/**
	 * One entry per photo slot, with the same index as photoList; a slot stays null until its
	 * upload succeeds, and getImageId skips null or empty entries.
	 */
	private String[] imgId_array;
	/**
	 * Set by SelectPic and read only in AnsyUpLoad.onPostExecute, so an upload result lands in
	 * whatever slot this holds when the upload finishes.
	 */
	private int photoIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		mApp = (APP)this.getApplication();
		// Falls back to -1 when the intent carries no "Oid" extra.
		oid = getIntent().getIntExtra("Oid", -1);
		requestQueue = Volley.newRequestQueue(this);
		// This one URI is the camera output, the crop source and target, and the upload source, so
		// every photo passes through the same file.
		imageUri = Uri.parse(SysConfig.IMAGE_FILE_URI);
		imageUriPath = SysConfig.IMAGE_FILE_Path;
		// createList must run before init, because init adds views to these lists and would hit
		// null lists otherwise.
		createList();
		init();
		// Eight slots, matching the eight photo ImageViews that init adds to photoList.
		imgId_array = new String[8];
	}

	@Override
	public void onClick(View v) {
		// Each star case stores the star's 1-based position as its category score and redraws that
		// row; each photo case passes the slot's 0-based index to SelectPic.
		switch (v.getId()) {
		case R.id.activity_order_evaluate_back_imageView:
			finish();
			break;
		case R.id.activity_order_evaluate_submit_imageView:
			// checkInput also copies the trimmed field text into editPrice and editContent, which
			// the request then sends, so it must run before API_OrderEvaluatePost.
			if(checkInput()){
				API_OrderEvaluatePost();
			}
			break;
		case R.id.effect_star_imageView1:
			starEffect = 1;
			changeStarState(starEffect,effectList);
			break;
		case R.id.effect_star_imageView2:
			starEffect = 2;
			changeStarState(starEffect,effectList);
			break;
		case R.id.effect_star_imageView3:
			starEffect = 3;
			changeStarState(starEffect,effectList);
			break;
		case R.id.effect_star_imageView4:
			starEffect = 4;
			changeStarState(starEffect,effectList);
			break;
		case R.id.effect_star_imageView5:
			starEffect = 5;
			changeStarState(starEffect,effectList);
			break;
		case R.id.evaluate_star_imageView1:
			evaluateEffect = 1;
			changeStarState(evaluateEffect,evaluateList);
			break;
		case R.id.evaluate_star_imageView2:
			evaluateEffect = 2;
			changeStarState(evaluateEffect,evaluateList);
			break;
		case R.id.evaluate_star_imageView3:
			evaluateEffect = 3;
			changeStarState(evaluateEffect,evaluateList);
			break;
		case R.id.evaluate_star_imageView4:
			evaluateEffect = 4;
			changeStarState(evaluateEffect,evaluateList);
			break;
		case R.id.evaluate_star_imageView5:
			evaluateEffect = 5;
			changeStarState(evaluateEffect,evaluateList);
			break;
		case R.id.price_star_imageView1:
			priceEffect = 1;
			changeStarState(priceEffect,pricetList);
			break;
		case R.id.price_star_imageView2:
			priceEffect = 2;
			changeStarState(priceEffect,pricetList);
			break;
		case R.id.price_star_imageView3:
			priceEffect = 3;
			changeStarState(priceEffect,pricetList);
			break;
		case R.id.price_star_imageView4:
			priceEffect = 4;
			changeStarState(priceEffect,pricetList);
			break;
		case R.id.price_star_imageView5:
			priceEffect = 5;
			changeStarState(priceEffect,pricetList);
			break;
		case R.id.transparent_star_imageView1:
			transparentEffect = 1;
			changeStarState(transparentEffect,transparentList);
			break;
		case R.id.transparent_star_imageView2:
			transparentEffect = 2;
			changeStarState(transparentEffect,transparentList);
			break;
		case R.id.transparent_star_imageView3:
			transparentEffect = 3;
			changeStarState(transparentEffect,transparentList);
			break;
		case R.id.transparent_star_imageView4:
			transparentEffect = 4;
			changeStarState(transparentEffect,transparentList);
			break;
		case R.id.transparent_star_imageView5:
			transparentEffect = 5;
			changeStarState(transparentEffect,transparentList);
			break;
		case R.id.convenient_star_imageView1:
			convenientEffect = 1;
			changeStarState(convenientEffect,convenientList);
			break;
		case R.id.convenient_star_imageView2:
			convenientEffect = 2;
			changeStarState(convenientEffect,convenientList);
			break;
		case R.id.convenient_star_imageView3:
			convenientEffect = 3;
			changeStarState(convenientEffect,convenientList);
			break;
		case R.id.convenient_star_imageView4:
			convenientEffect = 4;
			changeStarState(convenientEffect,convenientList);
			break;
		case R.id.convenient_star_imageView5:
			convenientEffect = 5;
			changeStarState(convenientEffect,convenientList);
			break;
		case R.id.activity_order_evaluate_addPic_imageView1:
			SelectPic(0);
			break;
		case R.id.activity_order_evaluate_addPic_imageView2:
			SelectPic(1);
			break;
		case R.id.activity_order_evaluate_addPic_imageView3:
			SelectPic(2);
			break;
		case R.id.activity_order_evaluate_addPic_imageView4:
			SelectPic(3);
			break;
		case R.id.activity_order_evaluate_addPic_imageView5:
			SelectPic(4);
			break;
		case R.id.activity_order_evaluate_addPic_imageView6:
			SelectPic(5);
			break;
		case R.id.activity_order_evaluate_addPic_imageView7:
			SelectPic(6);
			break;
		case R.id.activity_order_evaluate_addPic_imageView8:
			SelectPic(7);
			break;
		default:
			break;
		}

	}

	/**
	 * 提交订单评论接口
	 */
	private void API_OrderEvaluatePost(){
		// Posts the review with Volley; the body comes from getParams below, and the screen closes
		// only when the server reply parses to code 0.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				SysConfig.BBS_Postcomment, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Entity_Returns Re = new Entity_Returns(response);
						// A non-zero code keeps the screen open and shows the server's message, so
						// the user can edit the review and submit again.
						if(Re.getCode() == 0){
							finish();
						}else{
							UtilsTools.MsgBox(OrderEvaluateActivity.this,Re.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as no connection or an error status, shows one
						// generic network error string.
						UtilsTools.MsgBox(OrderEvaluateActivity.this, getString(R.string.network_error));
					}
				}
		) {
			 @Override
			 protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// uid:用户id,oid：订单id,content:评论内容,img_id:图片id
					map.put("uid",String.valueOf(mApp.mUser.getUid())); //用户id
				    map.put("content", editContent); // 评论内容
					map.put("oid", String.valueOf(oid)); // 订单id
					map.put("effect", String.valueOf(starEffect)); // 晒图效果（1---5）
					// The server keys differ from the field names: evaluateEffect is sent as
					// "price" and priceEffect as "service".
					map.put("price", String.valueOf(evaluateEffect)); // 价钱合适（1---5）
					map.put("service", String.valueOf(priceEffect)); // 服务满意（1---5）
					map.put("opacity", String.valueOf(transparentEffect)); // 隐私保护（1---5）
					map.put("facility", String.valueOf(convenientEffect)); // 设施便利（1---5）
					map.put("fee", editPrice); // 最靠谱的价格
					// With no photos getImageId returns "", so the length check leaves "img_id"
					// out; one id such as "12" becomes "12," (length 3) and is sent.
					imageId = getImageId();
					if(imageId != null && imageId.length() > 1){
						map.put("img_id", imageId); //图片id，以逗号分隔
					}
					return map;
				}	
		};
		requestQueue.add(request);
	}
	
	/**
	 * Walks all eight slots in order and appends each non-empty id followed by a comma, so ids "7"
	 * in slot 0 and "9" in slot 2 give "7,9,"; with no uploaded photos it returns an empty string.
	 */
	protected String getImageId() {
		int c = imgId_array.length;
		StringBuilder sb = new StringBuilder();
		for(int i =0;i<c;i++){
			if(imgId_array[i] != null && imgId_array[i].length() > 0){
				sb.append(imgId_array[i]);
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Trims both fields and shows only the first failed check: an empty price fails first, then
	 * review text shorter than 5 characters; it returns true only when both checks pass.
	 */
	private boolean checkInput(){
		boolean isPass = false;
		editPrice = price_editText.getText().toString().trim();
		editContent = evaluationContent_editText.getText().toString().trim();
		if(editPrice.length() == 0){
			UtilsTools.MsgBox(this,getString(R.string.err_money_empty));
		}else if(editContent.length()< 5){
			UtilsTools.MsgBox(this, getString(R.string.err_string_tooshort));
		}else{
			isPass = true;
		}
		return isPass;
	}
	
	/**
	 * 弹出窗口添加照片
	 * @param i
	 */
	private void SelectPic(int i) {
		photoIndex = i;
		mPopWindows.showAtLocation(
				getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Marks the first starNum images as focused and the rest as default, so starNum 3 on a
	 * five-image row lights indices 0 to 2 and clears 3 and 4; a value of 0 or less clears every
	 * image.
	 */
	private void changeStarState(int starNum, ArrayList<ImageView> whatList){
		for(int i = 0;i<whatList.size();i++){
			ImageView imageView = whatList.get(i);
			if(i < starNum){
				imageView.setImageResource(R.drawable.ratingbar_focus);
			}else{
				imageView.setImageResource(R.drawable.ratingbar_default);
			}
		}
	}

	private void createList() {
		photoList = new ArrayList<ImageView>();
		effectList = new ArrayList<ImageView>();
		evaluateList = new ArrayList<ImageView>();
		pricetList = new ArrayList<ImageView>();
		transparentList = new ArrayList<ImageView>();
		convenientList = new ArrayList<ImageView>();
	}

	/**
	 * Adds views to each list in order, so list index i is star i+1 of a row, or photo slot i,
	 * which is what changeStarState and photoIndex depend on; every view uses this activity as its
	 * click listener.
	 */
	private void init() {
		back_imageView = (ImageView)findViewById(R.id.activity_order_evaluate_back_imageView);
		back_imageView.setOnClickListener(this);
		submit_imageView = (ImageView)findViewById(R.id.activity_order_evaluate_submit_imageView);
		submit_imageView.setOnClickListener(this);
		effect_star_imageView1 = (ImageView)findViewById(R.id.effect_star_imageView1);
		effect_star_imageView2 = (ImageView)findViewById(R.id.effect_star_imageView2);
		effect_star_imageView3 = (ImageView)findViewById(R.id.effect_star_imageView3);
		effect_star_imageView4 = (ImageView)findViewById(R.id.effect_star_imageView4);
		effect_star_imageView5 = (ImageView)findViewById(R.id.effect_star_imageView5);
		effectList.add(effect_star_imageView1);
		effectList.add(effect_star_imageView2);
		effectList.add(effect_star_imageView3);
		effectList.add(effect_star_imageView4);
		effectList.add(effect_star_imageView5);
		effect_star_imageView1.setOnClickListener(this);
		effect_star_imageView2.setOnClickListener(this);
		effect_star_imageView3.setOnClickListener(this);
		effect_star_imageView4.setOnClickListener(this);
		effect_star_imageView5.setOnClickListener(this);
		evaluate_star_imageView1 = (ImageView)findViewById(R.id.evaluate_star_imageView1);
		evaluate_star_imageView2 = (ImageView)findViewById(R.id.evaluate_star_imageView2);
		evaluate_star_imageView3 = (ImageView)findViewById(R.id.evaluate_star_imageView3);
		evaluate_star_imageView4 = (ImageView)findViewById(R.id.evaluate_star_imageView4);
		evaluate_star_imageView5 = (ImageView)findViewById(R.id.evaluate_star_imageView5);
		evaluateList.add(evaluate_star_imageView1);
		evaluateList.add(evaluate_star_imageView2);
		evaluateList.add(evaluate_star_imageView3);
		evaluateList.add(evaluate_star_imageView4);
		evaluateList.add(evaluate_star_imageView5);
		evaluate_star_imageView1.setOnClickListener(this);
		evaluate_star_imageView2.setOnClickListener(this);
		evaluate_star_imageView3.setOnClickListener(this);
		evaluate_star_imageView4.setOnClickListener(this);
		evaluate_star_imageView5.setOnClickListener(this);
		price_star_imageView1 = (ImageView)findViewById(R.id.price_star_imageView1);
		price_star_imageView2 = (ImageView)findViewById(R.id.price_star_imageView2);
		price_star_imageView3 = (ImageView)findViewById(R.id.price_star_imageView3);
		price_star_imageView4 = (ImageView)findViewById(R.id.price_star_imageView4);
		price_star_imageView5 = (ImageView)findViewById(R.id.price_star_imageView5);
		pricetList.add(price_star_imageView1);
		pricetList.add(price_star_imageView2);
		pricetList.add(price_star_imageView3);
		pricetList.add(price_star_imageView4);
		pricetList.add(price_star_imageView5);
		price_star_imageView1.setOnClickListener(this);
		price_star_imageView2.setOnClickListener(this);
		price_star_imageView3.setOnClickListener(this);
		price_star_imageView4.setOnClickListener(this);
		price_star_imageView5.setOnClickListener(this);
		transparent_star_imageView1 = (ImageView)findViewById(R.id.transparent_star_imageView1);
		transparent_star_imageView2 = (ImageView)findViewById(R.id.transparent_star_imageView2);
		transparent_star_imageView3 = (ImageView)findViewById(R.id.transparent_star_imageView3);
		transparent_star_imageView4 = (ImageView)findViewById(R.id.transparent_star_imageView4);
		transparent_star_imageView5 = (ImageView)findViewById(R.id.transparent_star_imageView5);
		transparentList.add(transparent_star_imageView1);
		transparentList.add(transparent_star_imageView2);
		transparentList.add(transparent_star_imageView3);
		transparentList.add(transparent_star_imageView4);
		transparentList.add(transparent_star_imageView5);
		transparent_star_imageView1.setOnClickListener(this);
		transparent_star_imageView2.setOnClickListener(this);
		transparent_star_imageView3.setOnClickListener(this);
		transparent_star_imageView4.setOnClickListener(this);
		transparent_star_imageView5.setOnClickListener(this);
		convenient_star_imageView1 = (ImageView)findViewById(R.id.convenient_star_imageView1);
		convenient_star_imageView2 = (ImageView)findViewById(R.id.convenient_star_imageView2);
		convenient_star_imageView3 = (ImageView)findViewById(R.id.convenient_star_imageView3);
		convenient_star_imageView4 = (ImageView)findViewById(R.id.convenient_star_imageView4);
		convenient_star_imageView5 = (ImageView)findViewById(R.id.convenient_star_imageView5);
		convenientList.add(convenient_star_imageView1);
		convenientList.add(convenient_star_imageView2);
		convenientList.add(convenient_star_imageView3);
		convenientList.add(convenient_star_imageView4);
		convenientList.add(convenient_star_imageView5);
		convenient_star_imageView1.setOnClickListener(this);
		convenient_star_imageView2.setOnClickListener(this);
		convenient_star_imageView3.setOnClickListener(this);
		convenient_star_imageView4.setOnClickListener(this);
		convenient_star_imageView5.setOnClickListener(this);
		price_editText = (EditText)findViewById(R.id.activity_order_evaluate_price_editText);
		evaluationContent_editText = (EditText)findViewById(R.id.activity_order_evaluate_evaluation_editText);
		addPic_imageView1 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView1);
		addPic_imageView2 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView2);
		addPic_imageView3 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView3);
		addPic_imageView4 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView4);
		addPic_imageView5 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView5);
		addPic_imageView6 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView6);
		addPic_imageView7 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView7);
		addPic_imageView8 = (ImageView)findViewById(R.id.activity_order_evaluate_addPic_imageView8);
		photoList.add(addPic_imageView1);
		photoList.add(addPic_imageView2);
		photoList.add(addPic_imageView3);
		photoList.add(addPic_imageView4);
		photoList.add(addPic_imageView5);
		photoList.add(addPic_imageView6);
		photoList.add(addPic_imageView7);
		photoList.add(addPic_imageView8);
		addPic_imageView1.setOnClickListener(this);
		addPic_imageView2.setOnClickListener(this);
		addPic_imageView3.setOnClickListener(this);
		addPic_imageView4.setOnClickListener(this);
		addPic_imageView5.setOnClickListener(this);
		addPic_imageView6.setOnClickListener(this);
		addPic_imageView7.setOnClickListener(this);
		addPic_imageView8.setOnClickListener(this);
		photo_linearLayout2 = (LinearLayout)findViewById(R.id.activity_order_evaluate_photo_linearLayout2);
		// The chooser layout fills the whole window, and outside touches do not close it, so only
		// the three buttons below dismiss it.
		pick_view = getLayoutInflater().inflate(R.layout.choose_camera_pic_way, null);
		mPopWindows = new PopupWindow(pick_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopWindows.setOutsideTouchable(false);

		pick_view.findViewById(R.id.pop_camera_pic).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Starts the camera and then closes the chooser; the photo comes back
						// later through onActivityResult.
						TakePhotoByCamera();
						mPopWindows.dismiss();
					}
				});
		pick_view.findViewById(R.id.pop_galler_pic).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Starts the gallery pick and closes the chooser; the pick comes back
						// through onActivityResult with the From_SDCard code.
						PickImgFromSDcard();
						mPopWindows.dismiss();
					}
				});
		pick_view.findViewById(R.id.pop_cancle_query).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancel only closes the chooser; photoIndex keeps the slot that was just
						// tapped, and a later tap overwrites it.
						mPopWindows.dismiss();
					}
				});

	}

	protected void PickImgFromSDcard() {
		// Delegates the pick intent to UtilsTools under the From_SDCard request code, which
		// onActivityResult matches.
		UtilsTools.pickImageUri(this, Constants.REQUEST.From_SDCard);
	}

	/**
	 * 打开摄像头拍摄照片
	 */
	protected void TakePhotoByCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to imageUri, so the From_Camera
		// branch reads that file and ignores the returned intent.
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 保存至特定文件
		startActivityForResult(intent, Constants.REQUEST.From_Camera);// 进入相机界面
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUEST.From_SDCard: // 相册选图
			if (resultCode == RESULT_OK) {
				// The gallery returns a content reference in data; it is converted to a usable URI
				// and cropped into the shared imageUri, so the chosen original file is not
				// changed.
				Uri realUri = UtilsTools.getRealUri(this, data);
				UtilsTools.cropImageUri(this, realUri, imageUri,
						Constants.REQUEST.CROP_IMG);
			}
			break;
		case Constants.REQUEST.From_Camera: // 相机拍照
			if (resultCode == RESULT_OK) {
				// The camera file at imageUriPath is compressed in place first, and the crop runs
				// only if compression reports true; otherwise nothing is uploaded for this slot.
				if (UtilsTools.CompressLoacalBitmap(imageUriPath, 2, 0.8f, 90)) {
					UtilsTools.cropImageUri(this, imageUri, imageUri,
							Constants.REQUEST.CROP_IMG);
				}
			}
			break;
		case Constants.REQUEST.CROP_IMG: // 裁剪完成
			if (resultCode == RESULT_OK) {
				// The cropped image now sits at imageUri, which the upload task reads.
				API_upload_image();
			}
			break;
		default:
			break;

		}
	}
	
	/**
	 * An AsyncTask instance can run only once, so every cropped photo gets a new task.
	 */
	private void API_upload_image() {
		AnsyUpLoad upLoad = new AnsyUpLoad();
		upLoad.execute();
	}
	/**
	 * Runs the network upload on a background thread in doInBackground, then updates the slot
	 * views in onPostExecute on the main thread.
	 */
	public class AnsyUpLoad extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			// The upload URL carries type=4 and the current user's uid as query parameters.
			String seturl = SysConfig.SendImageAPI+"?type=4"+"&uid="+mApp.mUser.getUid();

			// Resolves the shared imageUri to a file path, so each upload sends the latest cropped
			// image whatever slot it is for.
			File file1 = new File(UtilsTools.getAbsolutePath(
					OrderEvaluateActivity.this, imageUri));

			// Returns the raw response text, which onPostExecute parses on the main thread.
			return UploadUtil.uploadFile(file1, seturl);
		}
		@Override
		protected void onPostExecute(String result) {
			// The same code-0 success rule as the submit request; on success the result is parsed
			// into an image record with an id and a URL.
			Entity_Returns returns = new Entity_Returns(result);
			if (returns.getCode() == 0) {
				Entity_Image_info info = new Entity_Image_info(returns.getResult());
				// Storing the id here is what puts this photo into the "img_id" list on submit;
				// the slot then shows the server copy loaded from its URL.
				imgId_array[photoIndex] = info.getId();
				ImageLoaderUtil.loadImage(info.getUrl(), photoList.get(photoIndex));
				/**上传好图片后，把下一个ImageView设为显示*/
				if(photoIndex < 7){
					// Revealing the next slot is guarded by photoIndex < 7, because slot 7 is the
					// last and has no next view to show.
					photoList.get(photoIndex + 1).setVisibility(View.VISIBLE);
				   // Filling the fourth slot (index 3) also makes photo_linearLayout2 visible at
				   // the same moment as slot 4.
				   if(photoIndex == 3){
					   photo_linearLayout2.setVisibility(View.VISIBLE);
				   }
				}
			} else {
				// On failure the slot's earlier id, if any, stays as it was, and the server
				// message is shown.
				UtilsTools.MsgBox(OrderEvaluateActivity.this, returns.getMessage());
			}
		}

	}
}
