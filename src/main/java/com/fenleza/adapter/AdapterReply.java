/*
 * Shows each floor reply of a topic as a list row with the author, text, up to eight images,
 * praise state and a nested list of sub-replies, and posts praise toggles and new sub-replies
 * through one Volley queue. One bottom dialog, built in the constructor, serves every row. A row's
 * reply count or a tapped sub-reply sets mPosition, to_id and to_status and then shows the dialog,
 * and its send button reads those fields to build the request. A successful response changes the
 * Entity_Reply in place and refreshes the adapter, while a failure goes to the shared error
 * listener. Each row view keeps its two click listeners as view tags, and getView points them at
 * the current position every time the view is recycled.
 */
package com.fenleza.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.ShowBigImgActivity;
import com.fenleza.StartLoginActivity;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Reply;
import entity.Entity_Returns;
import entity.Entity_SubReply;
import entity.Entity_TopicUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tools.CustomProgressDialog;
import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * 评论详情 用户适配器 <br/>
 */

public class AdapterReply extends CustomBaseAdapter {

	private int to_id = 0;// 子评论回复对象的id，0为直接回复该楼
	private int to_status = 1;// 子评论回复对象的状态
	private Context mContext;
	private APP mApp;
	private RequestQueue mQueue;
	/**
	 * The same list passed to the base adapter. getView and the sub-reply send read rows from this
	 * field, while OnClickLike reads them through getDataList().
	 */
	private ArrayList<Entity_Reply> mDatalist;

	// 子评论回复dialog
	private Dialog mReplyDialog;
	/**
	 * The input field is shared by all rows and is cleared only after a successful send, so text
	 * left after closing the dialog is still there when it reopens.
	 */
	private EditText et_dialog_sub_reply;
	/**
	 * Created on demand by startProgressDialog and set back to null by stopProgressDialog, so each
	 * request gets a newly built dialog.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * Index in mDatalist of the floor that the dialog's next send will reply under.
	 */
	private int mPosition;

	// A failed sub-reply or praise request closes the progress dialog and says the network failed.
	private final Response.ErrorListener networkError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			stopProgressDialog();
			UtilsTools.MsgBox(mContext, mContext.getResources().getString(R.string.network_error));
		}
	};

	/**
	 * Creates the queue and the reply dialog once per adapter. The dialog view is widened to the
	 * current screen width and anchored to the bottom of the window.
	 */
	public AdapterReply(APP app, ArrayList<Entity_Reply> mlist, Context context) {
		super(context, mlist);
		this.mContext = context;
		this.mApp = app;

		mQueue = Volley.newRequestQueue(mContext);
		mDatalist = mlist;

		// dialog相关
		View mDialogview = LayoutInflater.from(mContext).inflate(R.layout.mdialog_sub_reply, null);
		mDialogview.setMinimumWidth(UtilsTools.getCurScreenWidth(mContext));
		mReplyDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		mReplyDialog.setContentView(mDialogview);
		mReplyDialog.getWindow().setGravity(Gravity.BOTTOM);
		et_dialog_sub_reply = (EditText) mDialogview.findViewById(R.id.dialog_reply_et);
		et_dialog_sub_reply.setFocusable(true);
		et_dialog_sub_reply.setFocusableInTouchMode(true);
		et_dialog_sub_reply.requestFocus();
		TextView tv_dialog_sub_reply = (TextView) mDialogview.findViewById(R.id.dialog_reply_send);
		tv_dialog_sub_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String content = et_dialog_sub_reply.getText().toString().trim();
				// The length is checked after trimming, so "  abc  " counts as 3 characters and is
				// rejected; at least five are required.
				if (content.length() < 5) {
					UtilsTools.MsgBox(mContext,
							mContext.getResources().getString(R.string.err_string_tooshort));
				} else {
					// The row is taken now, as another row's tap moves mPosition before the answer.
					final int position = mPosition;
					startProgressDialog();
					StringRequest stringRequest = new StringRequest(Request.Method.POST,
							SysConfig.BBS_Subreply, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.d("OnClickSubreply in adapter", response);
									stopProgressDialog();
									Entity_Returns Re = new Entity_Returns(response);
									// Code 0 means success. The new sub-reply is built from the
									// result and appended; a floor with no list yet gets a
									// one-element list, so getView stops hiding its sub-reply
									// area.
									if (Re.getCode() == 0) {
										if (mDatalist.get(position).getSub_replys() != null) {
											mDatalist.get(position).getSub_replys()
													.add(new Entity_SubReply(Re.getResult()));
										} else {
											ArrayList<Entity_SubReply> newSubReplies = new ArrayList<Entity_SubReply>();
											newSubReplies.add(new Entity_SubReply(Re.getResult()));
											mDatalist.get(position).setSub_replys(newSubReplies);
										}
										// The changed list is handed back to the base adapter. The
										// field is cleared and the dialog closed only on success,
										// so a rejected reply keeps its text for another try.
										setDataList(mDatalist);
										et_dialog_sub_reply.setText("");
										mReplyDialog.dismiss();
									} else {
										UtilsTools.MsgBox(mContext, Re.getMessage());
									}

								}
							}, networkError) {
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							// Runs when Volley builds the request body, so it uses whatever to_id
							// and to_status hold at that moment, not when send was tapped.
							map.put("rid", "" + mDatalist.get(position).getRid());
							map.put("content", content);
							// Every path that shows the dialog first checks that mApp.mUser is not
							// null, so the logged-in user's uid is the sender here.
							map.put("from_id", mApp.mUser.getUid() + "");
							map.put("from_status", "1");
							map.put("to_id", to_id + "");
							map.put("to_status", to_status + "");
							return map;
						}
					};
					mQueue.add(stringRequest);
				}
			}
		});
	}

	/**
	 * Caches one row's views. vlist holds img1 to img8 in order, so slot i shows the i-th image
	 * URL of the reply.
	 */
	public static class ViewHolder {
		public TextView username;
		public TextView tags;
		public TextView floor;
		public ImageView userhead;
		public ImageView gender;
		public TextView age;
		public TextView loc;
		public TextView text;
		public LinearLayout img_l1;
		public LinearLayout img_l2;
		public LinearLayout sub_reply_l;
		public ArrayList<ImageView> vlist;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView img5;
		public ImageView img6;
		public ImageView img7;
		public ImageView img8;
		public TextView time;
		public TextView reply_number;
		public TextView like_number;
		public ImageView like_img;
	}

	/**
	 * One instance per row view, kept as a view tag; getView resets position on each bind so a
	 * recycled view acts on the row it now shows.
	 */
	public class OnClickLike implements OnClickListener {
		int position;

		public void setPosition(int p) {
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			if (mApp.mUser == null) {
				getContext().startActivity(new Intent(getContext(), StartLoginActivity.class));
			} else {
				final Entity_Reply item = (Entity_Reply) getDataList().get(position);
				// The praise state is captured before the request, and the response flips it from
				// that snapshot: a praised reply with 5 praises becomes unpraised with 4, and an
				// unpraised one with 5 becomes praised with 6.
				final boolean isPraised = item.getIs_praised() > 0;
				startProgressDialog();
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						SysConfig.BBS_Praise, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								stopProgressDialog();
								Entity_Returns Re = new Entity_Returns(response);
								if (Re.getCode() == 0) {
									if (!isPraised) {
										item.setIs_praised(1);
										item.setPraise_num(item.getPraise_num() + 1);

										UtilsTools.MsgBox(mContext, "已点赞");
									} else {
										item.setIs_praised(0);
										item.setPraise_num(item.getPraise_num() - 1);

										UtilsTools.MsgBox(mContext, "已取消点赞");
									}
									// The praise count and icon are redrawn from the changed item.
									notifyDataSetChanged();
								} else {
									UtilsTools.MsgBox(mContext, Re.getMessage());
								}
							}
						}, networkError) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// The same parameters are posted whether praising or cancelling; only
						// isPraised decides which way the local state moves.
						map.put("type", "2");
						map.put("union_id", item.getRid() + "");
						map.put("ud_id", mApp.mUser.getUid() + "");
						map.put("status", "1");
						return map;
					}
				};
				mQueue.add(stringRequest);
			}
		}
	}

	/**
	 * Opens the dialog to reply to the floor itself rather than to one of its sub-replies.
	 */
	public class OnClickSubreply implements OnClickListener {
		int position;

		public void setPosition(int p) {
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			if (mApp.mUser == null) {
				getContext().startActivity(new Intent(getContext(), StartLoginActivity.class));
			} else {
				mPosition = position;

				// The target is reset to the floor, so a sub-reply target set by an earlier tap is
				// not reused.
				to_id = 0;
				to_status = 1;
				mReplyDialog.show();
				// The soft keyboard is requested 50 ms later, after show() has been called,
				// instead of in the same step.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) et_dialog_sub_reply
								.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_dialog_sub_reply, 0);
					}
				}, 50);
			}
		}
	}

	/**
	 * Binds one floor reply into a recycled or newly inflated row. Everything that depends on the
	 * data is set on every call, in both the visible and the hidden branch, so nothing from a
	 * previous row remains.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OnClickLike listenerLike = null;
		OnClickSubreply listenerSubreply = null;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_consult_detail_follower, null);

			holder.userhead = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_user_img);
			holder.username = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_name);
			holder.tags = (TextView) convertView.findViewById(R.id.item_consult_detail_user_tag);
			holder.floor = (TextView) convertView.findViewById(R.id.item_consult_detail_user_floor);
			holder.gender = (ImageView) convertView.findViewById(R.id.item_consult_detail_user_sex);
			holder.age = (TextView) convertView.findViewById(R.id.item_consult_detail_user_age);
			holder.loc = (TextView) convertView.findViewById(R.id.item_consult_detail_user_loc);

			holder.text = (TextView) convertView.findViewById(R.id.item_consult_detail_text);
			holder.img_l1 = (LinearLayout) convertView.findViewById(R.id.item_consult_detail_img_l1);
			holder.img_l2 = (LinearLayout) convertView.findViewById(R.id.item_consult_detail_img_l2);
			holder.sub_reply_l = (LinearLayout) convertView
					.findViewById(R.id.item_consult_detail_reply_ll);
			holder.img1 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_5);
			holder.img6 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_6);
			holder.img7 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_7);
			holder.img8 = (ImageView) convertView.findViewById(R.id.item_consult_detail_img_8);

			holder.time = (TextView) convertView.findViewById(R.id.item_consult_detail_user_time);
			holder.reply_number = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_discuss);
			holder.like_number = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_like);
			holder.like_img = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_user_like_img);

			holder.vlist = new ArrayList<ImageView>();
			holder.vlist.add(holder.img1);
			holder.vlist.add(holder.img2);
			holder.vlist.add(holder.img3);
			holder.vlist.add(holder.img4);
			holder.vlist.add(holder.img5);
			holder.vlist.add(holder.img6);
			holder.vlist.add(holder.img7);
			holder.vlist.add(holder.img8);

			listenerLike = new OnClickLike();
			listenerSubreply = new OnClickSubreply();
			holder.like_img.setOnClickListener(listenerLike);
			holder.reply_number.setOnClickListener(listenerSubreply);

			// Both listeners are kept on the row under the ids of like_number and reply_number,
			// which serve only as two distinct tag keys. They are fetched again below when the
			// view is reused.
			convertView.setTag(holder.like_number.getId(), listenerLike);
			convertView.setTag(holder.reply_number.getId(), listenerSubreply);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			listenerLike = (OnClickLike) convertView.getTag(holder.like_number.getId());
			listenerSubreply = (OnClickSubreply) convertView.getTag(holder.reply_number.getId());
		}

		final Entity_Reply OneReply = mDatalist.get(position);
		final Entity_TopicUserInfo userInfo = OneReply.getUser_info();

		// A reused view may have shown another row, so the listeners are pointed at this position
		// before any click can reach them.
		listenerLike.setPosition(position);
		listenerSubreply.setPosition(position);

		ImageLoaderUtil.loadImageHead(userInfo.getAvator(), holder.userhead);
		holder.username.setText(userInfo.getNick_name());
		holder.tags.setText(userInfo.getTags());

		// The tag text picks the badge, ignoring case. "认证医生" gets the doctor background, "普通用户"
		// hides the tag but keeps its space, and any other text gets the user background.
		if (userInfo.getTags().equalsIgnoreCase("认证医生")) {
			holder.tags.setVisibility(View.VISIBLE);
			holder.tags.setBackgroundResource(R.drawable.doctor_tag);
		} else if (userInfo.getTags().equalsIgnoreCase("普通用户")) {
			holder.tags.setVisibility(View.INVISIBLE);
		} else {
			holder.tags.setVisibility(View.VISIBLE);
			holder.tags.setBackgroundResource(R.drawable.user_tag);
		}
		holder.floor.setText(OneReply.getFloor() + " 楼");
		holder.age.setText(userInfo.getAge() + " ");
		holder.loc.setText(userInfo.getProvince() + " " + userInfo.getCity());
		holder.text.setText(OneReply.getContent());
		holder.like_number.setText(" " + OneReply.getPraise_num());

		// A gender of 1 shows the male icon; any other value shows the female one.
		if (userInfo.getGender() == 1) {
			holder.gender.setImageResource(R.drawable.male);
		} else {
			holder.gender.setImageResource(R.drawable.female);
		}
		if (OneReply.getIs_praised() > 0) {
			holder.like_img.setImageResource(R.drawable.like_act);
		} else {
			holder.like_img.setImageResource(R.drawable.like);
		}

		// The container is emptied and rebuilt on every bind, so a recycled view never keeps
		// another floor's sub-replies.
		if (OneReply.getSub_replys() != null) {
			final ArrayList<Entity_SubReply> OneReply_subreplys = OneReply.getSub_replys();
			int subReplyCount = OneReply_subreplys.size();
			holder.sub_reply_l.setVisibility(View.VISIBLE);
			holder.sub_reply_l.removeAllViews();
			holder.reply_number.setText(OneReply_subreplys.size() + "");
			for (int i = 0; i < subReplyCount; i++) {
				LinearLayout ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				// Tapping a sub-reply answers its author, so that entry's from_id and from_status
				// become the reply target.
				final int temp_to_id = OneReply_subreplys.get(i).getFrom_id();
				final int temp_to_status = OneReply_subreplys.get(i).getFrom_status();

				TextView tv = new TextView(getContext());
				tv.setTextColor(getContext().getResources().getColor(R.color.grey_dark));
				tv.setPadding(8, 8, 8, 8);

				String fromNick = OneReply_subreplys.get(i).getFrom_nick();
				String contentText = ":" + OneReply_subreplys.get(i).getContent();
				String connector = "";
				String toNick = "";
				// A to_id of 0 renders as "fromNick:content". Otherwise the text is
				// "fromNick回复toNick:content".
				if (OneReply_subreplys.get(i).getTo_id() == 0) {
					connector = "";
					toNick = "";
				} else {
					connector = "回复";
					toNick = OneReply_subreplys.get(i).getTo_nick();
				}
				SpannableStringBuilder style = new SpannableStringBuilder(fromNick + connector
						+ toNick + contentText);
				style.setSpan(
						new ForegroundColorSpan(getContext().getResources().getColor(R.color.pink)),
						0, fromNick.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// The second span skips fromNick and the two-character connector. For fromNick
				// "Ann" and toNick "Bo", "Ann回复Bo:hi" colours indices 0 to 3 and 5 to 7.
				if (OneReply_subreplys.get(i).getTo_id() != 0) {
					style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
							R.color.pink)), (fromNick.length() + 2), (fromNick.length() + 2 + toNick
							.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv.setText(style);
				ll.addView(tv);
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mApp.mUser == null) {
							getContext().startActivity(
									new Intent(getContext(), StartLoginActivity.class));
						} else {
							// Uses the values captured when the row was bound, and also takes the
							// row's position, so the next send goes under this floor to this
							// author. The keyboard is requested 100 ms after the dialog is shown.
							to_id = temp_to_id;
							to_status = temp_to_status;
							mPosition = position;

							mReplyDialog.show();

							new Handler().postDelayed(new Runnable() {
								public void run() {
									InputMethodManager inputManager = (InputMethodManager) et_dialog_sub_reply
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(et_dialog_sub_reply, 0);
								}
							}, 100);
						}
					}
				});
				holder.sub_reply_l.addView(ll);
				// A divider is added only between entries, so n sub-replies get n-1 lines.
				if ((i + 1) < subReplyCount) {
					ImageView line = new ImageView(getContext());
					line.setBackgroundResource(R.drawable.line_light);
					holder.sub_reply_l.addView(line);
				}
			}
		} else {
			holder.sub_reply_l.setVisibility(View.GONE);
			holder.reply_number.setText(" 0 ");
		}

		holder.time.setText(" " + UtilsTools.getStandardDate(OneReply.getAdd_time()));

		final String[] imgArray = OneReply.getImg();
		if (imgArray != null && imgArray.length > 0) {
			int imgCount = imgArray.length;
			holder.img_l1.setVisibility(View.VISIBLE);
			// The first image row holds the first four images, and the second row appears only
			// above four. With 5 images, img_l2 is visible, slots 0 to 4 load and slots 5 to 7 are
			// hidden.
			if (imgCount > 4) {
				holder.img_l2.setVisibility(View.VISIBLE);
			} else {
				holder.img_l2.setVisibility(View.GONE);
			}
			// The loop always runs over all eight slots, so slots left from an earlier row are
			// hidden. URLs beyond the eighth are not shown.
			for (int i = 0; i < 8; i++) {
				final int index = i;
				if (i < imgCount) {
					ImageLoaderUtil.loadImage(imgArray[i], holder.vlist.get(i));
					holder.vlist.get(i).setVisibility(View.VISIBLE);
					holder.vlist.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The viewer gets the whole URL array and the tapped slot's index,
							// captured per slot as index.
							mContext.startActivity(new Intent(mContext, ShowBigImgActivity.class)
									.putExtra("imgData", imgArray).putExtra("index", index));
						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the empty slots' space, so the shown images
					// keep their place in the row.
					holder.vlist.get(i).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			holder.img_l1.setVisibility(View.GONE);
			holder.img_l2.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Reuses the dialog if one is still open from an earlier request; otherwise it builds a new
	 * one with the loading message.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Dismisses and drops the dialog so the next start builds a new one; it does nothing if none
	 * is open.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
