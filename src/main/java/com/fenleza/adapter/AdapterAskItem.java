/*
 * Binds each Entity_Main_Ask_Item to a recycled row of item_ask_index. The check image shows
 * whether the item is checked, and the text shows its name. A section title appears only at a
 * fixed set of list positions. Rows are reused through the ViewHolder stored as the view's tag, so
 * every call must set each widget's state again.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import constant.SysStaticResource;

import entity.Entity_Main_Ask_Item;

import java.util.ArrayList;

/**
 * 填写咨询单时，子页面的Adapter
 * 
 *
 * 
 */
public class AdapterAskItem extends CustomBaseAdapter
{
  /**
   * 带变量的构造函数
   * 
   * @param context:
   *          调用Adapter的上下文
   */
  public AdapterAskItem( Context context, ArrayList<Entity_Main_Ask_Item> mlist )
  {
    super( context, mlist );
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {

    ViewHolder holder;

    // A null convertView means no recycled row is available, so the layout is inflated once and
    // its child views are cached in a ViewHolder tag; later calls reuse those lookups.
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate(
          R.layout.item_ask_index, null );
      holder.img = (ImageView) convertView
          .findViewById( R.id.item_index_one_imageView );
      holder.tv = (TextView) convertView
          .findViewById( R.id.item_index_one_textView );
      holder.title = (TextView) convertView
          .findViewById( R.id.item_index_title );
      convertView.setTag( holder );
    } else
    {
      holder = (ViewHolder) convertView.getTag();
    }


    Entity_Main_Ask_Item item = (Entity_Main_Ask_Item) getDataList().get( position );

    int i = position;
    // Section headers sit at these hard-coded positions, so the list order must match them. The
    // header text is SysStaticResource.AskTitle indexed by the item's category: at position 6 it
    // is AskTitle[category of item 6].
    if ( i==0 || i == 6 || i == 14 || i == 26 || i == 33 || i == 36 || i == 42 || i == 45 || i == 53 || i == 55 )
    {
      holder.title.setText( SysStaticResource.AskTitle[item.getCategory()] );
      holder.title.setVisibility( View.VISIBLE );
    }
    else
    {
      // Hiding the title is needed because a recycled view may still show a title from an earlier
      // header row.
      holder.title.setVisibility( View.GONE );
    }

    holder.tv.setText( item.getName() );
    if ( item.isCheckd() )
    {
      holder.img.setImageResource( R.drawable.check_act );
    } else
    {
      holder.img.setImageResource( R.drawable.check );
    }

    return convertView;
  }

  public static class ViewHolder
  {
    public ImageView img;

    public TextView tv;
    
    public TextView title;
  }

}
