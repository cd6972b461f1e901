/*
 * Renders a thread's opening post as a list entry: its text, project tags, price and star rating,
 * up to four images, and the poster's nickname, time, reply count and like count. The constructor
 * inflates the layout, resolves the child views, packs the four image views into va in order and
 * then calls setValue at once, so the view is complete when constructed.
 */
package com.obtevo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_Topic_4_List;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * 4张图片列表中的楼主view
 * 
 */
public class LandLord_4_List_View extends LinearLayout {

	private Context mContext;
	private Entity_Topic_4_List topic;
	public TextView nick_name;
	public TextView time;
	public TextView reply_number;
	public TextView like_number;
	public ImageView is_like;

	public LandLord_4_List_View(Context context,
			Entity_Topic_4_List data) {
		super(context);
		LinearLayout.inflate(context, R.layout.item_consult_main, this);
		mContext = context;
		topic = data;

		text = (TextView) findViewById(R.id.item_consult_main_text);
		proj_ll = (SingleLineView) findViewById(R.id.item_consult_main_tag_ll);
		is_share_ll = (LinearLayout) findViewById(R.id.item_consult_main_shareinfo_ll);
		star = (ImageView) findViewById(R.id.item_consult_main_star);
		money = (TextView) findViewById(R.id.item_consult_main_shareinfo_price);
		img_ll = (LinearLayout) findViewById(R.id.item_consult_main_img_ll);
		img1 = (ImageView) findViewById(R.id.item_consult_main_img_1);
		img2 = (ImageView) findViewById(R.id.item_consult_main_img_2);
		img3 = (ImageView) findViewById(R.id.item_consult_main_img_3);
		img4 = (ImageView) findViewById(R.id.item_consult_main_img_4);
		// va holds the image slots in display order so setValue can load image i into va[i].
		va = new ImageView[4];
		va[0] = img1;
		va[1] = img2;
		va[2] = img3;
		va[3] = img4;
		nick_name = (TextView) findViewById(R.id.item_consult_main_user_name);
		time = (TextView) findViewById(R.id.item_consult_main_user_time);
		reply_number = (TextView) findViewById(R.id.item_consult_main_user_discuss);
		like_number = (TextView) findViewById(R.id.item_consult_main_user_like);
		is_like = (ImageView) findViewById(R.id.item_consult_main_user_likeimageView);

		setValue();
	}

	/**
	 * These fields are declared after the constructor but have no initializers, so the constructor
	 * has already assigned them by the time it calls setValue.
	 */
	public TextView text;
	public SingleLineView proj_ll;
	public LinearLayout is_share_ll;
	public ImageView star;
	public TextView money;
	public LinearLayout img_ll;
	public ImageView img1, img2, img3, img4;
	public ImageView[] va;

	private void setValue() {
		text.setText(topic.getContent());
		String[] projArray = topic.getProject();
		if (projArray != null) {
			final int projCount = projArray.length;
			if (projCount > 0) {
				proj_ll.setVisibility(VISIBLE);
				// Every tag uses the share-style tag layout here, whatever the post's payment
				// state.
				for (int i = 0; i < projCount; i++) {
					final View tagView = LinearLayout.inflate(mContext,
							R.layout.item_tag_share, null);
					((TextView) tagView.findViewById(R.id.item_tag_tv))
							.setText(projArray[i]);
					proj_ll.addView(tagView);
				}
			}
		}
		// The price block is always made visible, and the fee is shown after a currency sign.
		is_share_ll.setVisibility(VISIBLE);
		money.setText("￥ " + topic.getFee());
		if (topic.getOverall() != null && topic.getOverall().length() > 0) {
			// overall is parsed from a string, so non-numeric text throws NumberFormatException.
			// Values 1 to 5 pick the matching star drawable, and anything else leaves the layout's
			// star image unchanged.
			switch (Integer.valueOf(topic.getOverall())) {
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
			}
		}
		String[] imgArray = topic.getImg();
		if (imgArray != null) {
			int imgCount = imgArray.length;
			if (imgCount > 0) {
				// Only the first four images are loaded; for example, seven images fill va[0] to
				// va[3] and the rest are ignored.
				imgCount = Math.min(imgCount, 4);
				img_ll.setVisibility(VISIBLE);
				for (int i = 0; i < imgCount; i++) {
					ImageLoaderUtil.loadImage(imgArray[i], va[i]);
					va[i].setVisibility(View.VISIBLE);
				}
			}
		}
		nick_name.setText(topic.getNick_name());
		time.setText(" " + UtilsTools.getStandardDate(topic.getAdd_time()));
		reply_number.setText(" " + topic.getReply_num());
		like_number.setText(" " + topic.getPraise_num());
	}

}
