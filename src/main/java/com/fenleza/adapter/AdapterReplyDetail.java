/*
 * Shows one reply per row with its author, text, images, like state and a nested list of
 * sub-replies, and posts likes and new sub-replies with Volley. Each row's like icon and reply
 * counter carry a reusable listener whose position is reset on every bind, while each sub-reply
 * line gets a fresh listener. Opening a reply, from the counter or from a sub-reply line, writes
 * mPosition, to_id and to_status and then shows the shared dialog. Its send button reads those
 * values to build the POST, and a successful response changes the list entries in place and
 * redraws the rows.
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
import com.fenleza.StartLoginActivity;
import com.norvinia.R;

import constant.APP;
import constant.SysConfig;

import entity.Entity_ReplyDetail;
import entity.Entity_Returns;
import entity.Entity_SubReply;
import entity.Entity_TopicUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * Adapter for a reply opened from a message, with its sub-replies. One bottom dialog is built once
 * and shared by every row; mPosition, to_id and to_status record which reply and which author the
 * dialog's next send targets.
 */
public class AdapterReplyDetail extends CustomBaseAdapter
{
	/**
	 * The list passed to the superclass constructor. Sends and likes change its entries in place
	 * and then redraw through setDataList or notifyDataSetChanged.
	 */
	private ArrayList<Entity_ReplyDetail> mDatalist;
	private Context mContext;
	private APP mApp;
	/**
	 * Built once in the constructor and reused for every row. Which reply it posts to depends only
	 * on the fields set just before show().
	 */
	private Dialog mReplyDialog;
	/**
	 * One Volley queue per adapter, shared by like posts and sub-reply posts.
	 */
	private RequestQueue mQueue;
	private EditText et_dialog_sub_reply;
	/**
	 * Recipient of the next sub-reply. 0 means the reply itself; otherwise it is the from_id of
	 * the tapped sub-reply. Both recipient fields are reset or overwritten before every show() of
	 * the dialog.
	 */
	private int to_id = 0;
	/**
	 * Recipient's status. 1 is the default when replying to the reply itself; otherwise it is
	 * copied from the tapped sub-reply's from_status.
	 */
	private int to_status = 1;
	/**
	 * Set by whichever click last opened the dialog. It is read when send is tapped, and that row
	 * gets the new sub-reply.
	 */
	private int mPosition;
	
	public AdapterReplyDetail(APP mApp, ArrayList<Entity_ReplyDetail> mlist,
			Context context) {
		super(context, mlist);
		mContext = context;
		this.mApp = mApp;
		this.mQueue = Volley.newRequestQueue(mContext);
		mDatalist = mlist;
		
		View mDialogview = LayoutInflater.from(mContext).inflate(
				R.layout.mdialog_sub_reply, null);
		// Stretches the dialog content to the screen width, so the bottom-gravity window spans the
		// whole width.
		mDialogview.setMinimumWidth(UtilsTools.getCurScreenWidth(mContext));
		mReplyDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		mReplyDialog.setContentView(mDialogview);
		mReplyDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		//获取Dialog上的控件 
		 et_dialog_sub_reply = (EditText) mDialogview.findViewById(R.id.dialog_reply_et);
		 // Lets the input take focus by touch and asks for focus up front, so the soft keyboard
		 // request after show() has a focused target.
		 et_dialog_sub_reply.setFocusable(true);
		 et_dialog_sub_reply.setFocusableInTouchMode(true);
		 et_dialog_sub_reply.requestFocus();
		 
		TextView tv_dialog_sub_reply = (TextView) mDialogview.findViewById(R.id.dialog_reply_send);
		
		tv_dialog_sub_reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String content = et_dialog_sub_reply.getText().toString().trim();
				// Content is trimmed first, so four letters padded with spaces is still too short.
				// In that case nothing is sent and the dialog stays open with its text.
				if(content.length() < 5){
					UtilsTools.MsgBox(mContext, mContext.getResources().getString(R.string.err_string_tooshort));
				}
				else{
					// Copy of mPosition taken at tap time, used by both the response handler and
					// the params. A later tap on another row before the response arrives therefore
					// does not move the new sub-reply to that row.
					final int position = mPosition;
					StringRequest stringRequest = new StringRequest(
							Request.Method.POST, 
							SysConfig.BBS_Subreply,

							new Response.Listener<String>() {                  // 正确返回
								@Override
								public void onResponse(String response) {
									Log.d("OnClickSubreply in adapter", response);
									Entity_Returns Re = new Entity_Returns(response);
									// Code 0 means success. The new sub-reply is appended to the
									// entry tapped for this send, creating the list if it is null.
									// The list is then redrawn, the input cleared and the dialog
									// closed. On any other code the message is shown and the
									// dialog stays open with its text.
									if(Re.getCode() == 0){
										if(mDatalist.get(position).getSub_replys()!=null)
											mDatalist.get(position).getSub_replys().add(new Entity_SubReply(Re.getResult()));
										else{
											ArrayList<Entity_SubReply> subReplys = new ArrayList<Entity_SubReply>();
											subReplys.add(new Entity_SubReply(Re.getResult()));
											mDatalist.get(position).setSub_replys(subReplys);
										}
										setDataList(mDatalist);
										et_dialog_sub_reply.setText("");
										mReplyDialog.dismiss();
									}
									else
										UtilsTools.MsgBox(mContext, Re.getMessage());
								}
							}, 

							new Response.ErrorListener() {                 // 错误返回
								@Override
								public void onErrorResponse(VolleyError error) {
									UtilsTools.MsgBox(mContext, mContext.getResources().getString(R.string.network_error));
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String,String> map = new HashMap<String, String>();
							// rid and content come from the copies made at tap time, while to_id
							// and to_status are read from the fields when Volley asks for the
							// params.
							map.put("rid", ""+mDatalist.get(position).getRid());
							map.put("content", content);
							map.put("from_id", ""+mApp.mUser.getUid());
							// The sender's status is always sent as "1".
							map.put("from_status", "1");
							map.put("to_id", ""+AdapterReplyDetail.this.to_id);
							map.put("to_status", ""+AdapterReplyDetail.this.to_status);
							return map;
						}

					};
					// The request runs asynchronously. The listeners above fire later on the main
					// thread, after the dialog may have been reopened.
					mQueue.add(stringRequest);
				}
			}
		});
		//////////////////////////////////////dialog完成////////////////////////////////
		

	}

	

	/**
	 * Views of one row, found once when the row is inflated. vlist holds the eight image slots in
	 * order so they can be filled by index.
	 */
	public static class ViewHolder {
		public ArrayList<ImageView> vlist;
		public ImageView userhead;
		public TextView username;
		public TextView tags;
		public TextView floor;
		public ImageView gender;
		public TextView age;
		public TextView loc;
		public TextView text;
		public TextView time;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView img5;
		public ImageView img6;
		public ImageView img7;
		public ImageView img8;
		public LinearLayout img_l1;
		public LinearLayout img_l2;
		public LinearLayout sub_reply_l;
		public TextView reply_number;
		public TextView like_number;
		public ImageView like_img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OnClickLike listenerLike;
		OnClickSubreply listenerSubreply;
		// New rows get new listeners stored as keyed view tags next to the holder. Recycled rows
		// take back the same listener objects, so no listener is made per bind.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = getInflater().inflate(
					R.layout.item_consult_detail_follower, null);
			holder.userhead = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_user_img);
			holder.username = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_name);
			holder.tags = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_tag);
			holder.floor = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_floor);
			holder.gender = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_user_sex);
			holder.age = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_age);
			holder.loc = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_loc);
			holder.text = (TextView) convertView
					.findViewById(R.id.item_consult_detail_text);
			holder.img_l1 = (LinearLayout) convertView
					.findViewById(R.id.item_consult_detail_img_l1);
			holder.img_l2 = (LinearLayout) convertView
					.findViewById(R.id.item_consult_detail_img_l2);
			holder.sub_reply_l = (LinearLayout) convertView
					.findViewById(R.id.item_consult_detail_reply_ll);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_1);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_2);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_3);
			holder.img4 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_4);
			holder.img5 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_5);
			holder.img6 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_6);
			holder.img7 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_7);
			holder.img8 = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_img_8);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_time);
			holder.reply_number = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_discuss);
			holder.like_number = (TextView) convertView
					.findViewById(R.id.item_consult_detail_user_like);
			holder.like_img = (ImageView) convertView
					.findViewById(R.id.item_consult_detail_user_like_img);
			/*
			 * 给ViewHolder绑定UI
			 */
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
			 // setTag with a key needs a resource id, and the layout's view ids are used as keys.
			 // The like listener is stored under like_number's id although it is attached to
			 // like_img.
			 convertView.setTag(holder.like_number.getId(), listenerLike);
			 convertView.setTag(holder.reply_number.getId(), listenerSubreply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			listenerLike = (OnClickLike) convertView.getTag(holder.like_number.getId());
			listenerSubreply = (OnClickSubreply) convertView.getTag(holder.reply_number.getId());
		}
		// Positions must be reset on every bind, or a recycled row would like or reply to the
		// entry it showed before.
		listenerLike.setPosition(position);
		listenerSubreply.setPosition(position);
		/*
		 * 设置内容显示
		 */
		Entity_ReplyDetail OneReply = (Entity_ReplyDetail) getDataList().get(
				position);
		Entity_TopicUserInfo userInfo = OneReply.getUser_info();
		
		ImageLoaderUtil.loadImageHead(userInfo.getAvator(), holder.userhead);			// 头像
		holder.username.setText(userInfo.getNick_name());								//姓名
		// The tag line shows only when the user's tag differs from the fixed plain-user label.
		// INVISIBLE keeps its space, so the row layout does not shift.
		if(!userInfo.getTags().equals("普通用户")) {
			holder.tags.setVisibility(View.VISIBLE);
			holder.tags.setText(userInfo.getTags());
		}
		else
			holder.tags.setVisibility(View.INVISIBLE);
		holder.floor.setText(OneReply.getFloor()+" 楼");									//楼层
		holder.age.setText(userInfo.getAge()+" ");										//年龄
		holder.loc.setText(userInfo.getProvince()+" "+userInfo.getCity());				//所在省市
		holder.text.setText(OneReply.getContent());										//内容
		holder.like_number.setText(" "+OneReply.getPraise_num());						//赞的个数
		
		// Gender 1 shows the male icon; any other value shows the female icon.
		if(userInfo.getGender() == 1)
			holder.gender.setImageResource(R.drawable.male);							//性别
		else
			holder.gender.setImageResource(R.drawable.female);
		
		// Any positive is_praised value shows the active like icon.
		if(OneReply.getIs_praised() > 0)
			holder.like_img.setImageResource(R.drawable.like_act);						//圈个数和照片是否亮
		else
			holder.like_img.setImageResource(R.drawable.like);
		
		
		/******************************************************************************************
         * 二级评论加载******************************************************************************
         *******************************************************************************************/
		if(OneReply.getSub_replys() != null){
    		final ArrayList<Entity_SubReply> OneReply_subreplys = OneReply.getSub_replys();
    		int replyCount = OneReply_subreplys.size();
    		
    		holder.sub_reply_l.setVisibility(View.VISIBLE);
    		// Line views are built fresh on each bind, so the container is emptied first. Without
    		// this, a recycled row would keep lines from its previous entry.
    		holder.sub_reply_l.removeAllViews();
    		holder.reply_number.setText(""+OneReply_subreplys.size());
        	// Each sub-reply gets one horizontal layout holding a TextView, with a divider only
        	// between lines. For example, 3 sub-replies give 3 lines and 2 dividers.
        	for(int i=0;i<replyCount;i++){
        		LinearLayout ll = new LinearLayout(getContext());
        		ll.setOrientation(LinearLayout.HORIZONTAL);
        		
        		// The author of the tapped line becomes the recipient of the next sub-reply, so
        		// these values are captured per line.
        		final int temp_to_id = OneReply_subreplys.get(i).getFrom_id();
        		final int temp_to_status = OneReply_subreplys.get(i).getFrom_status();
        		
        		TextView tv = new TextView(getContext());
        		SpannableStringBuilder style;
        		
        		tv.setTextColor(getContext().getResources().getColor(R.color.grey_dark));
        		tv.setPadding(8, 8, 8, 8);
        		
        		String fromNick = OneReply_subreplys.get(i).getFrom_nick();
        		String huifu = "";
        		String toNick = "";
        		String body = ":"+OneReply_subreplys.get(i).getContent();
        		if(OneReply_subreplys.get(i).getTo_id() != 0){
        			huifu = "回复";
        			toNick = OneReply_subreplys.get(i).getTo_nick();
                }
        		// The text is fromNick, then the two-character reply word and toNick when there is
        		// a recipient, then ":" and the content. The first span colours fromNick. For
        		// example, "Ann" and "Bo" put the second span over offsets 5 to 7.
        		style = new SpannableStringBuilder(fromNick+huifu+toNick+body); 
        		style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.pink)), 0, fromNick.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        		// A to_id of 0 names no recipient, so there is no second name to colour.
        		if(OneReply_subreplys.get(i).getTo_id() != 0)		//主楼主提问不标粉
        			style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.pink)), fromNick.length()+2, fromNick.length()+2+toNick.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        		tv.setText(style);
        		ll.addView(tv);
        		ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Without a logged-in user, the tap opens the login screen instead of the
						// dialog.
						if(mApp.mUser==null)
							getContext().startActivity(new Intent(getContext(),StartLoginActivity.class));
						else{	
							to_id = temp_to_id;
							to_status = temp_to_status;
							// position is this getView call's parameter captured by the listener,
							// so the send goes to the reply that owns the tapped line.
							mPosition = position;
							
							mReplyDialog.show();
							
							// The keyboard is requested 100 ms after show(), once the dialog
							// window is up. The Handler posts to the looper of the thread that
							// handles the click.
							Handler handler=new Handler(); 
							handler.postDelayed(new Runnable(){ 
							    public void run() {
							    	InputMethodManager inputManager =  (InputMethodManager)et_dialog_sub_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
							    	inputManager.showSoftInput(et_dialog_sub_reply, 0);
							    }
							}, 100);
						}
					}
				});
        		holder.sub_reply_l.addView(ll);
        		// Adds a divider after every line except the last.
        		if(i+1 < replyCount){
        			ImageView line = new ImageView(getContext());
        			line.setBackgroundResource(R.drawable.line_light);
        			
	        		holder.sub_reply_l.addView(line);
        		}
        	}
    	}
		else{
			// A null list hides the container and shows " 0 ". An empty non-null list shows the
			// container with no lines and the count "0".
			holder.sub_reply_l.setVisibility(View.GONE);
			holder.reply_number.setText(" 0 ");
		}
		
		
		
		
		holder.time.setText(" " + UtilsTools.getStandardDate(OneReply.getAdd_time()));	//时间
		
		/*
		 * 注入图片
		 */
		String[] imgArray = OneReply.getImg();											// 图片
		// There are eight slots, and the second row appears only past four images. For example, 6
		// images fill slots 1 to 6, show both rows and set slots 7 and 8 INVISIBLE so the grid
		// keeps its shape. Entries past the eighth are not shown.
		if (imgArray != null && imgArray.length > 0) {
			int imgCount = imgArray.length;
			holder.img_l1.setVisibility(View.VISIBLE);
			if (imgCount > 4)
				holder.img_l2.setVisibility(View.VISIBLE);
			else
				holder.img_l2.setVisibility(View.GONE);
			for (int i = 0; i < 8; i++) {
				if (i < imgCount) {
					ImageLoaderUtil.loadImage(imgArray[i], holder.vlist.get(i));
					holder.vlist.get(i).setVisibility(View.VISIBLE);
				} else {
					holder.vlist.get(i).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			holder.img_l1.setVisibility(View.GONE);
			holder.img_l2.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/************************************************************************************************************************
	 * 			第一个赞
	 ***********************************************************************************************************************/
	public class OnClickLike implements OnClickListener{
		/**
		 * Row index, set by getView on every bind.
		 */
		int position;
		public void setPosition(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(mApp.mUser==null)
				getContext().startActivity(new Intent(getContext(),StartLoginActivity.class));
			else{
				
				// The item and its like state are captured at tap time, and the response flips
				// whichever state was seen then.
				final Entity_ReplyDetail item = mDatalist.get(position);
				final boolean isLiked = (item.getIs_praised()>0);
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, 
						SysConfig.BBS_Praise,

						new Response.Listener<String>() {                  // 正确返回
							@Override
							public void onResponse(String response) {
								Entity_Returns Re = new Entity_Returns(response);
								if(Re.getCode() == 0){
									// With no like yet, is_praised becomes 1 and a count of 4
									// becomes 5. With a like already, is_praised becomes 0 and 4
									// becomes 3.
									if(!isLiked){		//加一
										item.setIs_praised(1);
										item.setPraise_num(item.getPraise_num()+1);
										UtilsTools.MsgBox(mContext, "已点赞");
									}
									else{
										item.setIs_praised(0);
										item.setPraise_num(item.getPraise_num()-1);
										UtilsTools.MsgBox(mContext, "已取消点赞");
									}
									// Redraws every visible row, so the icon and count follow the
									// changed entry.
									AdapterReplyDetail.this.notifyDataSetChanged();
								}
								else
									UtilsTools.MsgBox(mContext, Re.getMessage());	
							}
						}, 

						new Response.ErrorListener() {                 // 错误返回
							@Override
							public void onErrorResponse(VolleyError error) {
								UtilsTools.MsgBox(mContext, mContext.getResources().getString(R.string.network_error));
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String,String> map = new HashMap<String, String>();
						// The body is the same for a like and an unlike: type 2, the reply id as
						// union_id, the user id, and status 1.
						map.put("type", "2");
						map.put("union_id", ""+item.getRid());
						map.put("ud_id", ""+mApp.mUser.getUid());
						map.put("status", "1");
						return map;
					}

				};
				
				mQueue.add(stringRequest);
			}
		}
	
	}
	
	/************************************************************************************************************************
	 * 			两级回复
	 ***********************************************************************************************************************/
	public class OnClickSubreply implements OnClickListener{
		int position;
		public void setPosition(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(mApp.mUser==null)
				getContext().startActivity(new Intent(getContext(),StartLoginActivity.class));
			else{
				// Opening from the reply counter targets the reply itself, so the recipient goes
				// back to the defaults before the dialog shows.
				mPosition = position;
				AdapterReplyDetail.this.to_id = 0;		//先把被回复人设为主帖，下面具体物品return时再改动
				AdapterReplyDetail.this.to_status = 1;	//先置为普通用户，return时会改成对应的专家
				
				mReplyDialog.show();
				
				// The keyboard request is delayed 50 ms so that it lands after the dialog window
				// appears.
				Handler handler=new Handler(); 
				handler.postDelayed(new Runnable(){ 
				    public void run() {
				    	InputMethodManager inputManager =  (InputMethodManager)et_dialog_sub_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				    	inputManager.showSoftInput(et_dialog_sub_reply, 0);
				    }
				}, 50);
			}
		}
	
	}
	

}
