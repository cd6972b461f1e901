/*
 * Renders the opening post of a consultation thread: the poster's avatar and profile, an optional
 * paid-order summary with ratings, project tags, the text, up to eight images in two rows, and the
 * time, reply and like counts. The constructor inflates the layout, looks up every child view and
 * collects the eight image views into vArray in order. It fills them through setValue only when
 * the topic id is positive. setValue sets isPayed when the topic carries order info, and that flag
 * picks the tag layout, so the order block is handled before the tags.
 */
package com.obtevo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenleza.DoctorDetailActivity;
import com.fenleza.ShowBigImgActivity;
import com.norvinia.R;

import entity.Entity_Topic;
import entity.Entity_TopicOrderInfo;
import entity.Entity_TopicUserInfo;

import java.util.ArrayList;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

public class LandLordView extends LinearLayout {
	public Context mContext;
	public Entity_Topic topic;
	public boolean isPayed;
	public ImageView userhead;
	public TextView username, tags, age, loc;
	public ImageView gender;
	public WordWrapView project_ll;

	public LinearLayout order_ll;
	public TextView doctor, date, money;
	public ImageView star;
	public TextView ev1, ev2, ev3, ev4, ev5;

	public TextView content;

	public LinearLayout img_l1, img_l2;
	public ImageView img1, img2, img3, img4, img5, img6, img7, img8;
	/**
	 * Holds img1 to img8 in display order, so index i here matches index i of the topic's image
	 * array.
	 */
	public ArrayList<ImageView> vArray;

	public TextView time;
	public TextView reply_number;
	public TextView like_number;
	public ImageView like;

	public LandLordView(Context context,Entity_Topic data) {
		super(context);
		LinearLayout.inflate(context, R.layout.item_consult_detail_landlord,
				this);
		mContext = context;
		topic = data;
		vArray = new ArrayList<ImageView>();
		userhead = (ImageView) findViewById(R.id.item_consult_landlord_user_img);
		username = (TextView) findViewById(R.id.item_consult_landlord_user_name);
		tags = (TextView) findViewById(R.id.item_consult_landlord_user_tag);
		gender = (ImageView) findViewById(R.id.item_consult_landlord_user_sex);
		age = (TextView) findViewById(R.id.item_consult_landlord_user_age);
		loc = (TextView) findViewById(R.id.item_consult_landlord_user_loc);
		project_ll = (WordWrapView) findViewById(R.id.item_consult_landlord_share_proj_ll);

		order_ll = (LinearLayout) findViewById(R.id.item_consult_landlord_orderinfo_ll);
		doctor = (TextView) findViewById(R.id.item_consult_landlord_share_doctor);
		date = (TextView) findViewById(R.id.item_consult_landlord_share_date);
		money = (TextView) findViewById(R.id.item_consult_landlord_share_price);
		star = (ImageView) findViewById(R.id.item_consult_landlord_share_ratestar);
		ev1 = (TextView) findViewById(R.id.item_consult_landlord_share_rate_1);
		ev2 = (TextView) findViewById(R.id.item_consult_landlord_share_rate_2);
		ev3 = (TextView) findViewById(R.id.item_consult_landlord_share_rate_3);
		ev4 = (TextView) findViewById(R.id.item_consult_landlord_share_rate_4);
		ev5 = (TextView) findViewById(R.id.item_consult_landlord_share_rate_5);

		content = (TextView) findViewById(R.id.item_consult_landlord_text);

		img_l1 = (LinearLayout) findViewById(R.id.item_consult_landlord_img_l1);
		img_l2 = (LinearLayout) findViewById(R.id.item_consult_landlord_img_l2);
		img1 = (ImageView) findViewById(R.id.item_consult_landlord_img_1);
		img2 = (ImageView) findViewById(R.id.item_consult_landlord_img_2);
		img3 = (ImageView) findViewById(R.id.item_consult_landlord_img_3);
		img4 = (ImageView) findViewById(R.id.item_consult_landlord_img_4);
		img5 = (ImageView) findViewById(R.id.item_consult_landlord_img_5);
		img6 = (ImageView) findViewById(R.id.item_consult_landlord_img_6);
		img7 = (ImageView) findViewById(R.id.item_consult_landlord_img_7);
		img8 = (ImageView) findViewById(R.id.item_consult_landlord_img_8);
		vArray.add(img1);
		vArray.add(img2);
		vArray.add(img3);
		vArray.add(img4);
		vArray.add(img5);
		vArray.add(img6);
		vArray.add(img7);
		vArray.add(img8);

		time = (TextView) findViewById(R.id.item_consult_landlord_user_time);
		reply_number = (TextView) findViewById(R.id.item_consult_landlord_user_discuss);
		like_number = (TextView) findViewById(R.id.item_consult_landlord_user_like);
		like = (ImageView) findViewById(R.id.item_consult_landlord_user_like_img);
		// A tid of zero or below leaves every child in its inflated default state, and no user or
		// order data is read.
		if (topic.getTid() > 0)
			setValue();
	}

	/**
	 * Reads the topic's user, order, project and image data and writes them into the views found
	 * by the constructor. Each call appends the project tags again, so it is meant to run once per
	 * view.
	 */
	public void setValue() {
		final int[] stardrawable = { R.drawable.star1_32, R.drawable.star2_32,
				R.drawable.star3_32, R.drawable.star4_32, R.drawable.star5_32, };
		Entity_TopicUserInfo userInfo = topic.getUser_info();
		final String[] imgArray = topic.getImg();
		final Entity_TopicOrderInfo order = topic.getOrder_info();
		String[] projectArray = topic.getProject();

		ImageLoaderUtil.loadImageHead(userInfo.getAvator(), userhead);
		username.setText(userInfo.getNick_name());
		// Tags equal to this fixed string are hidden, and any other tag text is shown; getTags
		// must return a non-null value here.
		if (!userInfo.getTags().equals("普通用户"))
			tags.setText(userInfo.getTags());
		else
			tags.setVisibility(View.INVISIBLE);
		if (userInfo.getGender() == 1)
			gender.setImageResource(R.drawable.male);
		else
			gender.setImageResource(R.drawable.female);
		age.setText(String.valueOf(userInfo.getAge()));
		loc.setText(userInfo.getProvince() + " · "
				+ userInfo.getCity());

		if (order != null) {
			// isPayed is only ever set to true here and is never cleared; it decides the tag
			// layout below.
			isPayed = true;
			order_ll.setVisibility(View.VISIBLE);
			doctor.setText("  " + order.getDoctor_name());
			doctor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,
							DoctorDetailActivity.class).putExtra("Did",
							order.getDoctor_id()));
				}
			});
			date.setText(" " + UtilsTools.Timestamp_to_String1(order.getPay_time()));
			money.setText(" " + order.getFee());
			// overall is a 1-to-5 rating mapped to a zero-based index, so it must lie in 1..5; for
			// example, 3 selects star3_32.
			star.setImageResource(stardrawable[order.getOverall() - 1]);
			ev1.setText(String.valueOf(order.getEffect()));
			ev2.setText(String.valueOf(order.getService()));
			ev3.setText(String.valueOf(order.getPrice()));
			ev4.setText(String.valueOf(order.getOpacity()));
			ev5.setText(String.valueOf(order.getFacility()));
		}

		// projectArray is read without a null check, so the topic must supply an array. Each entry
		// becomes one inflated tag view, share style for paid posts and ask style otherwise, added
		// to the wrapping layout.
		if (projectArray.length > 0) {
			for (int i = 0; i < projectArray.length; i++) {
				final View v;
				if (isPayed) {
					v = LinearLayout.inflate(mContext,
							R.layout.item_tag_share, null);
				} else {
					v = LinearLayout.inflate(mContext, R.layout.item_tag_ask,
							null);
				}
				((TextView) v.findViewById(R.id.item_tag_tv))
						.setText(projectArray[i]);
				project_ll.addView(v);
			}
		}

		content.setText(topic.getContent());
		if (imgArray != null) {
			int imgCount = imgArray.length;
			if (imgCount > 0) {
				// At most eight images are shown. The first row appears for any image and the
				// second once there are five or more; for example, 6 images show both rows with
				// img1 to img6 visible and img7 and img8 left as inflated.
				imgCount = Math.min(imgCount, 8);
				img_l1.setVisibility(VISIBLE);
				if (imgCount > 4)
					img_l2.setVisibility(VISIBLE);
				for (int i = 0; i < imgCount; i++) {
					// The loop index is copied into a final local so each click listener opens the
					// image viewer at its own position, passing the whole image array.
					final int index = i;
					ImageLoaderUtil.loadImage(imgArray[i], vArray.get(i));
					vArray.get(i).setVisibility(View.VISIBLE);
					vArray.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.startActivity(new Intent(mContext,
									ShowBigImgActivity.class).putExtra(
									"imgData", imgArray).putExtra("index", index));
						}
					});
				}
			}
		}

		time.setText(" " + UtilsTools.getStandardDate(topic.getAdd_time()));
		reply_number.setText(topic.getReply_num()+"");
		like_number.setText(topic.getPraise_num()+"");
		// Any positive is_praised value counts as liked and shows the active like drawable.
		if(topic.getIs_praised()>0){
			like.setImageResource(R.drawable.like_act);
		} else {
			like.setImageResource(R.drawable.like);
		}
	}
}
