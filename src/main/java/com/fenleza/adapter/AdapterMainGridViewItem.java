/*
 * Binds Entity_Main_GridViewItem entries to grid cells, each showing the item's text and an image.
 * The image is set straight from the resource id the item carries. Inflated cells keep their views
 * in a ViewHolder tag, so reused cells skip the lookups.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_Main_GridViewItem;

import java.util.ArrayList;

/**
 * 主页面的GridView的Adapter
 * 
 *
 * 
 */
public class AdapterMainGridViewItem extends CustomBaseAdapter
{
  /**
   * 带变量的构造函数
   * 
   * @param context:
   *          调用Adapter的上下文
   */
  public AdapterMainGridViewItem( Context context, ArrayList<Entity_Main_GridViewItem> mlist )
  {
    super( context, mlist );
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {

    ViewHolder holder;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_gridview, null );
      holder.img = (ImageView) convertView
          .findViewById( R.id.item_gridview_imageView );
      holder.tv = (TextView) convertView
          .findViewById( R.id.item_gridview_textView );
      convertView.setTag( holder );
    } 
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Entity_Main_GridViewItem item = (Entity_Main_GridViewItem) getDataList().get( position );

    holder.tv.setText( item.getTv() );
    // getImgid is passed to setImageResource, so it must be a drawable resource id.
    holder.img.setImageResource( item.getImgid() );

    return convertView;
  }

  public static class ViewHolder
  {
    public ImageView img;

    public TextView tv;
  }

}
