/*
 * Builds a loading dialog in code: a centered vertical layout with a spinner above a line of white
 * text on a dark translucent panel. createDialog and the chaining setMessage let a caller write
 * createDialog(ctx).setMessage(text).show().
 */
package tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvinia.R;

/**
 * 加载中对话框：一个转圈和一行文字。
 */
public class CustomProgressDialog extends Dialog {

	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		// 16 dp converted to pixels; the text sits half that distance below the spinner.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(pad, pad, pad, pad);
		// Alpha 0xCC is 204 of 255, about 80% opaque black.
		ll.setBackgroundColor(0xCC000000);
		ll.addView(new ProgressBar(context));
		tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setPadding(0, pad / 2, 0, 0);
		ll.addView(tvMsg);
		setContentView(ll);
		// Touches outside don't close it, but the back key still cancels, since the dialog stays
		// cancelable by default.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String msg) {
		tvMsg.setText(msg);
		return this;
	}
}
