/*
 * Builds one day cell of a seven-column calendar strip from a calendar item. It sizes the cell to
 * a seventh of the screen width and styles its week label, day label and state icon by the item's
 * state code; a null item yields a blank cell.
 */
package com.obtevo;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinia.R;

import entity.Entity_CalenderItem;

public class CalenderItemView extends LinearLayout {
	private static final int color_white = 0xffffffff;
	private static final int color_gray = 0xFFE3E3E3;
	private static final int color_main = 0xFFFF6C00;
	private static final int color_text = 0xFF898989;
	private Entity_CalenderItem item;
	private TextView day, week;
	private ImageView state;

	public CalenderItemView(Context context,Entity_CalenderItem e) {
		super(context);
		LinearLayout.inflate(context, R.layout.item_calender_with_week, this);
        final WindowManager wm = ((Activity) context).getWindowManager();
        final Display d = wm.getDefaultDisplay();
		// Each cell gets a seventh of the display width, so seven cells span the row; for example,
		// a 1080 px display gives 154 px per cell. The cast above requires an Activity context.
		LayoutParams lp = new LayoutParams(d.getWidth() / 7,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		item = e;
		week = (TextView) findViewById(R.id.item_calender_week);
		day = (TextView) findViewById(R.id.item_calender_day);
		state = (ImageView) findViewById(R.id.item_calender_state);
		if(item==null) {
			week.setText("");
			day.setText("");
			state.setVisibility(View.INVISIBLE);
		} else {
			week.setText(item.getWeek());
			day.setText(item.getDay());
			// State 0 shows the yes icon in the main color, and 1 keeps the layout's icon with the
			// text color. State 2 shows the no icon in gray, and any other code hides the icon and
			// grays the text.
			switch (item.getState()) {
			case 0:
				state.setImageResource(R.drawable.new_yes);
				week.setTextColor(color_main);
				day.setTextColor(color_main);
				break;
			case 1:
				week.setTextColor(color_text);
				day.setTextColor(color_text);
				break;
			case 2:
				state.setImageResource(R.drawable.new_no);
				week.setTextColor(color_gray);
				day.setTextColor(color_gray);
				break;
			default:
				state.setVisibility(View.INVISIBLE);
				week.setTextColor(color_gray);
				day.setTextColor(color_gray);
				break;
			}
		}
	}
}
