/*
 * Binds a list of topics into rows showing text, tag chips, share info, up to four images, the
 * author, the time and the counts. Rows are recycled through a ViewHolder stored as the view tag,
 * so each bind has to reset every view it changes. A topic's type decides the chip layout and
 * whether the price-and-star block is shown.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_Topic_4_List;

import java.util.ArrayList;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

public class AdapterTopic4List extends CustomBaseAdapter{
	private Context mContext;
	
	public AdapterTopic4List(Context context,ArrayList<Entity_Topic_4_List> mlist) {
		super(context,mlist);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = getInflater().inflate(R.layout.item_consult_main, null);
			holder.text = (TextView) convertView.findViewById(R.id.item_consult_main_text);
			holder.proj_ll = (LinearLayout) convertView.findViewById(R.id.item_consult_main_tag_ll);
			
			
			holder.is_share_ll = (LinearLayout) convertView.findViewById(R.id.item_consult_main_shareinfo_ll);
			holder.star = (ImageView) convertView.findViewById(R.id.item_consult_main_star);
			holder.money = (TextView) convertView.findViewById(R.id.item_consult_main_shareinfo_price);
			
			holder.img_ll = (LinearLayout) convertView.findViewById(R.id.item_consult_main_img_ll);
			holder.img1 = (ImageView) convertView.findViewById(R.id.item_consult_main_img_1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.item_consult_main_img_2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.item_consult_main_img_3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.item_consult_main_img_4);
			
			holder.va = new ImageView[4];
			holder.va[0] = holder.img1;
			holder.va[1] = holder.img2;
			holder.va[2] = holder.img3;
			holder.va[3] = holder.img4;
			
			holder.nick_name = (TextView) convertView.findViewById(R.id.item_consult_main_user_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_consult_main_user_time);
			holder.reply_number = (TextView) convertView.findViewById(R.id.item_consult_main_user_discuss);
			holder.like_number = (TextView) convertView.findViewById(R.id.item_consult_main_user_like);
			holder.is_like = (ImageView) convertView.findViewById(R.id.item_consult_main_user_likeimageView);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		/*
		 * 设置内容
		 */
		Entity_Topic_4_List topic = (Entity_Topic_4_List) getDataList().get(
				position);
		holder.text.setText(topic.getContent());
		
		/*
		 * 设置项目
		 */
		String[] projArray = topic.getProject();
		// Chips are rebuilt on every bind, so the container is emptied first. A null or empty
		// project array leaves it empty.
		holder.proj_ll.removeAllViews();
		if (projArray != null) {
			int projCount = projArray.length;
			if (projCount > 0) {
				holder.proj_ll.setVisibility(LinearLayout.VISIBLE);
				for (int i = 0; i < projCount; i++) {
					View shareV;
					// Type "1" uses the ask chip layout; every other type uses the share layout.
					if (topic.getType().equals("1"))
						shareV = LinearLayout.inflate(mContext, R.layout.item_tag_ask, null);
					else
						shareV = LinearLayout.inflate(mContext, R.layout.item_tag_share, null);
					((TextView) shareV.findViewById(R.id.item_tag_tv)).setText(projArray[i]);
					holder.proj_ll.addView(shareV);

				}
			}
		}
		
		// Only type "2" shows the price and star block, and the price is shown after the yuan
		// sign.
		if(topic.getType().equals("2")){
			holder.is_share_ll.setVisibility(LinearLayout.VISIBLE);		//star图片按照Overall显示，价格按照fee填写
			
			holder.money.setText("¥"+topic.getFee());
			
			// Overall values 1 to 5 pick the matching star image. Any other value sets no image,
			// so a recycled row keeps the star it had.
			switch (Integer.valueOf(topic.getOverall())){
			case 1:
				holder.star.setImageResource(R.drawable.star1_32);
				break;
			case 2:
				holder.star.setImageResource(R.drawable.star2_32);
				break;
			case 3:
				holder.star.setImageResource(R.drawable.star3_32);
				break;
			case 4:
				holder.star.setImageResource(R.drawable.star4_32);
				break;
			case 5:
				holder.star.setImageResource(R.drawable.star5_32);
				break;
			}
		}
		else{
			holder.is_share_ll.setVisibility(LinearLayout.GONE);
		}
		
		/*
		 * 注入图片
		 */
		String[] imgArray = topic.getImg();											// 图片
		// A recycled row still shows the previous topic's images, so the row is hidden unless this
		// topic has some, and the slots past its count are hidden below.
		holder.img_ll.setVisibility(LinearLayout.GONE);
		if (imgArray != null) {
			int imgCount = imgArray.length;
			if (imgCount > 0) {
				// At most four slots are used. For example, 6 images load only the first 4, while
				// 2 images fill slots 1 and 2 and set slots 3 and 4 INVISIBLE so the row keeps its
				// width.
				imgCount = imgCount > 4 ? 4 : imgCount;
				holder.img_ll.setVisibility(LinearLayout.VISIBLE);
				for (int i = 0; i < imgCount; i++) {
					ImageLoaderUtil.loadImage(imgArray[i], holder.va[i]);	
					holder.va[i].setVisibility(View.VISIBLE);
				}
				for (int i = imgCount; i < 4; i++) {
					holder.va[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		
		holder.nick_name.setText(topic.getNick_name());											
		holder.time.setText(" " + UtilsTools.getStandardDate(topic.getAdd_time()));											
		holder.reply_number.setText(topic.getReply_num());											//回复数
		holder.like_number.setText(topic.getPraise_num());											//点赞数
		
		return convertView;
	}

	/**
	 * Views of one row, found once on inflate. va holds img1 to img4 in order so the image loop
	 * can index them.
	 */
	public static class ViewHolder {
		public TextView time, nick_name;
		public ImageView img1,img2,img3,img4,is_like;
		public LinearLayout img_ll,proj_ll,is_share_ll;
		public TextView like_number,reply_number,text;
		public ImageView star;
		public ImageView[] va;
		public TextView money;
	}
	
}
