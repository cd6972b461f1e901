/*
 * Shows a list of doctors. Each row loads the avatar through ImageLoaderUtil, joins last and first
 * name, shows the job description and a count after a fixed label, and picks a star image for a
 * rating of 1 to 5. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_DoctorInfo_4_List;

import java.util.ArrayList;

import tools.ImageLoaderUtil;

/**
 * 医生列表的的Adapter
 * 
 */
public class AdapterDoctors extends CustomBaseAdapter
{
  /**
   * Typed reference to the list given to the constructor, read by getView without a cast.
   */
  private ArrayList<Entity_DoctorInfo_4_List> mDocList;

  private Context mContext;

  public AdapterDoctors( ArrayList<Entity_DoctorInfo_4_List> mlist, Context context )
  {
    super( context, mlist );
    this.mContext = context;
    this.mDocList = mlist;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_doctor, null );
      holder.dochead = (ImageView) convertView.findViewById( R.id.item_doctor_img );
      holder.docname = (TextView) convertView.findViewById( R.id.item_doctor_name );
      holder.star = (ImageView) convertView.findViewById( R.id.item_doctor_star );
      holder.tags = (TextView) convertView.findViewById( R.id.item_doctor_title );
      holder.no = (TextView) convertView.findViewById( R.id.item_doctor_no );
      convertView.setTag( holder );
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    // The item is read from mDocList, so mDocList and the superclass list must be the same list,
    // or positions would not match the row count.
    Entity_DoctorInfo_4_List docInfo = mDocList.get( position );
    ImageLoaderUtil.loadImageHead( docInfo.getAvator(), holder.dochead );
    // Last name comes first with no separator: last "A" and first "B" give "AB".
    holder.docname.setText( docInfo.getLast_name() + docInfo.getFirst_name() );
    holder.tags.setText( docInfo.getJob_desc() );
    holder.no.setText( "整形成单 : " + docInfo.getSucc_num() );
    // A star count outside 1 to 5 sets no image, so a recycled row keeps the star it showed
    // before.
    switch ( docInfo.getStar_num() )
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
    return convertView;
  }

  public static class ViewHolder
  {
    public ImageView dochead;

    public TextView docname;

    public TextView tags;

    public TextView no;

    public ImageView star;
  }

}
