/*
 * Renders topic rows: content text, one tag view per project name, and a fee-and-rating block for
 * type "2" topics. A row can also show up to four thumbnails that open ShowBigImgActivity,
 * followed by author, time, reply count and like count. Each part of a recycled row is set or
 * hidden for the current topic. Tag views are rebuilt on every bind, and thumbnail click listeners
 * capture the current image array and index.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenleza.ShowBigImgActivity;
import com.obtevo.SingleLineView;
import com.norvinia.R;

import entity.Entity_Topic_4_List;

import java.util.ArrayList;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * 医美资讯列表的Adapter
 * 
 * 
 */
public class AdapterMainTopicList extends CustomBaseAdapter
{
  /**
   * Used to inflate tag views and to start the image viewer from thumbnail clicks.
   */
  private Context mContext;

  public AdapterMainTopicList( Context context, ArrayList<Entity_Topic_4_List> mlist )
  {
    super( context, mlist );
    mContext = context;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_consult_main, null );
      holder.text = (TextView) convertView.findViewById( R.id.item_consult_main_text );
      holder.proj_ll = (SingleLineView) convertView.findViewById( R.id.item_consult_main_tag_ll );
      holder.is_share_ll = (LinearLayout) convertView
          .findViewById( R.id.item_consult_main_shareinfo_ll );
      holder.star = (ImageView) convertView.findViewById( R.id.item_consult_main_star );
      holder.money = (TextView) convertView.findViewById( R.id.item_consult_main_shareinfo_price );
      holder.img_ll = (LinearLayout) convertView.findViewById( R.id.item_consult_main_img_ll );
      holder.img1 = (ImageView) convertView.findViewById( R.id.item_consult_main_img_1 );
      holder.img2 = (ImageView) convertView.findViewById( R.id.item_consult_main_img_2 );
      holder.img3 = (ImageView) convertView.findViewById( R.id.item_consult_main_img_3 );
      holder.img4 = (ImageView) convertView.findViewById( R.id.item_consult_main_img_4 );
      // The four thumbnails are also kept in an array so the binding loop can index them by image
      // position.
      holder.va = new ImageView[4];
      holder.va[0] = holder.img1;
      holder.va[1] = holder.img2;
      holder.va[2] = holder.img3;
      holder.va[3] = holder.img4;
      holder.nick_name = (TextView) convertView.findViewById( R.id.item_consult_main_user_name );
      holder.time = (TextView) convertView.findViewById( R.id.item_consult_main_user_time );
      holder.reply_number = (TextView) convertView
          .findViewById( R.id.item_consult_main_user_discuss );
      holder.like_number = (TextView) convertView.findViewById( R.id.item_consult_main_user_like );
      holder.is_like = (ImageView) convertView
          .findViewById( R.id.item_consult_main_user_likeimageView );
      convertView.setTag( holder );
    } else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    Entity_Topic_4_List topic = (Entity_Topic_4_List) getDataList().get( position );
    holder.text.setText( topic.getContent() );
    String[] proj = topic.getProject();
    // Hidden unless this topic has tags, so a recycled row does not keep the previous topic's.
    holder.proj_ll.setVisibility( View.GONE );
    // A null or empty project array leaves the tag row hidden.
    if ( proj != null )
    {
      int size = proj.length;
      if ( size > 0 )
      {
        holder.proj_ll.setVisibility( View.VISIBLE );
        // The recycled row's old tags are removed first; otherwise tags would pile up across
        // rebinds.
        holder.proj_ll.removeAllViews();
        for (int i = 0 ; i < proj.length ; i ++ )
        {

          View v ;
          // Type "1" topics use the ask tag layout and any other type uses the share layout.
          // getType must not be null here.
          if ( topic.getType().equals( "1" ) )
          {
            v = LinearLayout.inflate( mContext, R.layout.item_tag_ask,
                null );
          }
          else
          {
            v = LinearLayout.inflate( mContext, R.layout.item_tag_share,
                null );
          }
          TextView text = (TextView) v.findViewById( R.id.item_tag_tv );
          text.setText( proj[i] );
          
          holder.proj_ll.addView( v );
        }
      }
    }
    // Only type "2" shows the fee and rating. The rating value overall is turned into an int, and
    // only 1 to 5 set a star image; other values keep the previous star.
    if ( topic.getType().equals( "2" ) )
    {
      holder.is_share_ll.setVisibility( View.VISIBLE );
      holder.money.setText( "￥ " + topic.getFee() );
      switch ( Integer.valueOf( topic.getOverall() ) )
      {
        case 1 :
          holder.star.setImageResource( R.drawable.star1_32 );
          break;
        case 2 :
          holder.star.setImageResource( R.drawable.star2_32 );
          break;
        case 3 :
          holder.star.setImageResource( R.drawable.star3_32 );
          break;
        case 4 :
          holder.star.setImageResource( R.drawable.star4_32 );
          break;
        case 5 :
          holder.star.setImageResource( R.drawable.star5_32 );
          break;
      }
    }
    else
    {
      holder.is_share_ll.setVisibility( View.GONE );
    }
    final String[] imgArray = topic.getImg();

    // A null image array hides the whole strip. An empty array shows the strip with all four slots
    // invisible.
    if ( imgArray != null )
    {
      int imgSize = imgArray.length;
      holder.img_ll.setVisibility( View.VISIBLE );
      // At most four images are shown. Six images give leng 4 and fill every slot. Two images fill
      // slots 0 and 1 and make slots 2 and 3 invisible, keeping their space.
      int leng = Math.min( imgSize, 4 );
      for ( int i = 0 ; i < 4 ; i++ )
      {
        // Copied to a final local so the anonymous listener can capture the slot index.
        final int index = i;
        if ( i < leng )
        {
          ImageLoaderUtil.loadImage( imgArray[i], holder.va[i] );
          holder.va[i].setVisibility( View.VISIBLE );
          holder.va[i].setOnClickListener( new View.OnClickListener()
          {

            @Override
            public void onClick( View arg0 )
            {
              // The whole image array and the tapped slot's index go to the viewer as the extras
              // "imgData" and "index".
              mContext.startActivity( new Intent( mContext, ShowBigImgActivity.class )
                  .putExtra( "imgData", imgArray ).putExtra( "index", index ) );
            }
          } );
        } else
        {
          holder.va[i].setVisibility( View.INVISIBLE );
        }
      }
    }
    else
    {
      holder.img_ll.setVisibility( View.GONE );
    }
    holder.nick_name.setText( topic.getNick_name() );
    holder.time.setText( " " + UtilsTools.getStandardDate( topic.getAdd_time() ) );
    holder.reply_number.setText( " " + topic.getReply_num() );
    holder.like_number.setText( " " + topic.getPraise_num() );
    return convertView;
  }

  public static class ViewHolder
  {
    public TextView text;

    public LinearLayout is_share_ll;

    public ImageView star;

    public TextView money;

    public LinearLayout img_ll;

    public ImageView img1;

    public ImageView img2;

    public ImageView img3;

    public ImageView img4;

    /**
     * The same four views as img1 to img4, in order, for index-based access.
     */
    public ImageView va[];

    public TextView nick_name;

    public TextView time;

    public ImageView is_like;

    public TextView reply_number;

    public TextView like_number;

    /**
     * Holds one inflated tag view per project name of the bound topic.
     */
    public SingleLineView proj_ll;
  }

}
