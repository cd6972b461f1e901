/*
 * Lists the user's messages. Each row shows time, nickname and avatar, plus either a like line or
 * a reply line chosen by message type. Types 1 and 5 show the like icon and a fixed "liked you"
 * text. Types 2, 3 and 4 show the reply icon, a fixed "replied to you" text and the reply content
 * cut to 11 characters plus "..." when longer. Any other type changes none of those widgets, so
 * they keep what the recycled row showed.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_MyMessage;

import java.util.ArrayList;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * 消息页面的Adapter
 * 
 * 
 */
public class AdapterMyMsg extends CustomBaseAdapter
{

  public AdapterMyMsg( Context context, ArrayList<Entity_MyMessage> list )
  {
    super( context, list );
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_mymsg, null );
      holder.nick_name = (TextView) convertView.findViewById( R.id.item_myMsg_nickname );
      holder.content = (TextView) convertView.findViewById( R.id.item_myMsg_whatcontent );
      holder.time = (TextView) convertView.findViewById( R.id.item_myMsg_time );
      holder.type_string = (TextView) convertView.findViewById( R.id.item_myMsg_reply_tv );
      holder.headimg = (ImageView) convertView.findViewById( R.id.item_myMsg_head_img );
      holder.img_reply = (ImageView)convertView.findViewById( R.id.item_myMsg_replyNum_iv );
      holder.img_like = (ImageView)convertView.findViewById( R.id.item_myMsg_likeNum_iv );
      convertView.setTag( holder );
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }
    Entity_MyMessage message =  (Entity_MyMessage)getDataList().get( position );
    holder.time.setText( UtilsTools.getStandardDate( message.getAdd_time() ) );
    holder.nick_name.setText( message.getNick_name());
    switch (message.getType()) {
    // Like types hide the reply icon and reply text, so a row recycled from a reply shows only the
    // like icon.
    case 1:
    case 5:
      holder.img_like.setVisibility( View.VISIBLE );
      holder.img_reply.setVisibility( View.GONE );
      holder.type_string.setVisibility( View.GONE );
      holder.content.setText( "为你点赞" );
      break;

    case 2:
    case 3:
    case 4:
      holder.img_like.setVisibility( View.GONE );
      holder.img_reply.setVisibility( View.VISIBLE );
      holder.type_string.setVisibility( View.VISIBLE );
      holder.content.setText( "回复了你" );
      String oldS = message.getContent();
      // The shortened text is written back into the entity, so later binds see it. A 15-character
      // reply becomes its first 11 characters plus "...", 14 in all. Binding it again cuts it to
      // the same 11 characters plus "...", so the result does not change.
      if ( oldS.length() <= 11 )
      {
        message.setContent( oldS );
      }
      else
      {
        oldS = oldS.substring( 0, 11 ) + "...";
        message.setContent( oldS );
      }
      holder.type_string.setText( message.getContent() );
      break;
    }
    // An avatar that is null or only 0 or 1 characters long is not loaded. The image view then
    // shows the default head (an empty address gives the placeholder and drops the row's old load).
    if (message.getAvator() != null &&message.getAvator().length()>1) {
      ImageLoaderUtil.loadImageHead(message.getAvator(), holder.headimg);
    } else {
      ImageLoaderUtil.loadImageHead(null, holder.headimg);
    }
    return convertView;
  }

  public static class ViewHolder
  {
    public TextView nick_name;

    public TextView content;

    public TextView time;

    public TextView type_string;

    public ImageView headimg;
    
    /**
     * Only one of the reply and like icons is visible at a time for types 1 to 5.
     */
    public ImageView img_reply;
    
    public ImageView img_like;
  }

}
