/*
 * Lists orders with the doctor's avatar, name, job title and formatted time, plus an action label
 * chosen by order status. Each row owns one OnClick listener, attached to the action text and
 * stored on the row under that view's id, so recycled rows reuse it. getView sets the listener's
 * position to the row for unpaid and finished orders and to -1 for the other known statuses.
 * onClick then opens ProjectSelectActivity for unpaid orders or OrderEvaluateActivity otherwise,
 * passing the order id as "Oid".
 */
package com.fenleza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenleza.OrderEvaluateActivity;
import com.fenleza.ProjectSelectActivity;
import com.norvinia.R;

import constant.Constants;
import entity.Entity_Order4List;

import java.util.ArrayList;

import tools.ImageLoaderUtil;
import tools.UtilsTools;

/**
 * 订单列表的的Adapter
 * 
 * 
 */
public class AdapterOrder4List extends CustomBaseAdapter
{
  public final static String TAG = "AdapterOrder4List";

  public AdapterOrder4List( ArrayList<Entity_Order4List> mlist, Context context )
  {
    super( context, mlist );
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    OnClick listener;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_doctor_order, null );
      holder.dochead = (ImageView) convertView.findViewById( R.id.item_order_doctor_head );
      holder.docname = (TextView) convertView.findViewById( R.id.item_order_doctor_name );
      holder.jobtitle = (TextView) convertView.findViewById( R.id.item_order_docto_title );
      holder.addtime = (TextView) convertView.findViewById( R.id.item_order_time );
      holder.opt = (TextView) convertView.findViewById( R.id.item_order_opt );
      // One listener is created per inflated row and stays with that row for all later binds.
      listener = new OnClick();
      holder.opt.setOnClickListener( listener );
      convertView.setTag( holder );
      // The listener is kept as a keyed tag beside the holder. The key is the opt view's resource
      // id, which setTag with a key requires, so the recycled branch can fetch the listener back.
      convertView.setTag( holder.opt.getId(), listener );
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
      listener = (OnClick) convertView.getTag( holder.opt.getId() );
    }

    Entity_Order4List orderInfo = (Entity_Order4List) getDataList().get( position );
    ImageLoaderUtil.loadImageHead( orderInfo.getAvator(), holder.dochead );
    holder.docname.setText( orderInfo.getLast_name() + orderInfo.getFirst_name() );
    holder.jobtitle.setText( orderInfo.getJob_title() );
    holder.addtime.setText( UtilsTools.Timestamp_to_String1( orderInfo.getAdd_time() ) );
    // 0-未支付，1-已支付，2-用户已确定完成，3-取消，4-用户已评价
    switch ( orderInfo.getStatus() )
    {
      // A status outside these five constants leaves both the label and the listener position from
      // the row's earlier bind.
      case Constants.OrderState.Order_unPayed:
        listener.setPosition( position );
        holder.opt.setText( "付款" );
        holder.opt.setTextColor( getContext().getResources().getColor( R.color.pink ) );
        holder.opt.setBackgroundResource( R.drawable.order_border );
        break;
      case Constants.OrderState.Order_Payed:
        // Position -1 makes the action text do nothing when tapped, for states that have no
        // action.
        listener.setPosition( -1 );
        holder.opt.setText( "已支付" );
        holder.opt.setTextColor( getContext().getResources().getColor( R.color.pink ) );
        holder.opt.setBackgroundResource( R.drawable.order_border );
        break;
      case Constants.OrderState.Order_Finished:// 可评价
        listener.setPosition( position );
        holder.opt.setText( "评论" );
        holder.opt.setTextColor( getContext().getResources().getColor( R.color.pink ) );
        holder.opt.setBackgroundResource( R.drawable.order_border );
        break;
      case Constants.OrderState.Order_Cancle:
        listener.setPosition( -1 );
        // Cancelled and evaluated rows replace the bordered background with plain white and grey
        // text.
        holder.opt.setTextColor( getContext().getResources().getColor( R.color.grey_dark ) );
        holder.opt.setBackgroundColor( Color.WHITE );
        holder.opt.setText( "已取消" );
        break;
      case Constants.OrderState.Order_Evaluated:
        listener.setPosition( -1 );
        holder.opt.setText( "已评价" );
        holder.opt.setTextColor( getContext().getResources().getColor( R.color.grey_dark ) );
        holder.opt.setBackgroundColor( Color.WHITE );
        break;
    }
    return convertView;
  }

  public static class ViewHolder
  {
    public ImageView dochead;

    public TextView docname;

    public TextView jobtitle;

    public TextView addtime;

    public TextView opt;

  }

  /**
   * Inner class so that onClick can read the adapter's current list and context when a tap
   * happens.
   */
  public class OnClick implements View.OnClickListener
  {
    /**
     * Row index to act on, or -1 for no action. It is read at click time, so the list must still
     * hold the same order at that index.
     */
    int position;

    public void setPosition( int position )
    {
      this.position = position;
    }

    @Override
    public void onClick( View v )
    {
      if ( position != -1 )
      {
        Entity_Order4List mItem = (Entity_Order4List) getDataList().get( position );
        Intent i = new Intent();
        i.putExtra( "Oid", mItem.getOid() );
        // Status is read again from the item at click time. Unpaid orders go to
        // ProjectSelectActivity and any other status with a valid position goes to
        // OrderEvaluateActivity.
        if (mItem.getStatus()==Constants.OrderState.Order_unPayed) {
          i.setClass( getContext(), ProjectSelectActivity.class );
        } else {
          i.setClass( getContext(), OrderEvaluateActivity.class );
        }
        getContext().startActivity( i );
      }

    }
  }

}
