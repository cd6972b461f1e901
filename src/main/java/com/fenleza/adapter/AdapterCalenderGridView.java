/*
 * Fills calendar grid cells from Entity_CalenderItem entries, where a null entry is a blank cell.
 * For a non-null entry the day text is shown together with a state icon and a day colour, both
 * chosen by state 0, 1 or 2. Cells are recycled through a ViewHolder kept in the view tag.
 */
package com.fenleza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_CalenderItem;

import java.util.ArrayList;

public class AdapterCalenderGridView extends CustomBaseAdapter
{

  /**
   * 带变量的构造函数
   * 
   * @param context:
   *          调用Adapter的上下文
   */
  public AdapterCalenderGridView( Context context, ArrayList<Entity_CalenderItem> calenderList )
  {
    super( context, calenderList );
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    if ( convertView == null )
    {
      holder = new ViewHolder();
      convertView = getInflater().inflate( R.layout.item_calender_without_week, null );
      holder.day = (TextView) convertView.findViewById( R.id.item_calender_day );
      holder.state = (ImageView) convertView.findViewById( R.id.item_calender_state );
      convertView.setTag( holder );
    } else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    Entity_CalenderItem mItem = (Entity_CalenderItem) getDataList().get( position );

    // Null entries pad the grid. INVISIBLE rather than GONE keeps the icon's space, so blank cells
    // keep the same layout as filled ones.
    if (mItem == null)
    {
    	holder.day.setText( "" );
    	holder.state.setVisibility( View.INVISIBLE );
    }else {
    	holder.day.setText( mItem.getDay() );
    	holder.state.setVisibility( View.VISIBLE );
        // Any state other than 0, 1 or 2 sets neither the icon nor the colour, so the cell keeps
        // what the recycled view showed before. The icon is still made visible.
        switch ( mItem.getState() )
        {
          case 0 :
            holder.state.setImageResource( R.drawable.no );
            holder.day.setTextColor( getContext().getResources().getColor( R.color.grey_dark ) );
            
            break;
          case 1 :

            holder.state.setImageResource( R.drawable.can );
            holder.day.setTextColor( getContext().getResources().getColor( R.color.text ) );
            
            break;
          case 2 :
            holder.state.setImageResource( R.drawable.yes );
            holder.day.setTextColor( getContext().getResources().getColor( R.color.pink ) );
            break;
        }
    }

    
    return convertView;
  }

  public static class ViewHolder
  {
    public TextView day;

    public ImageView state;
  }

}
