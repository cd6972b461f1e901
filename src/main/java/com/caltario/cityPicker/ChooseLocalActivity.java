/*
 * Shows a picker dialog layout and, while started, listens for "send_select_data" local
 * broadcasts, keeping the latest province and city names and codes in four fields. The receiver
 * writes those fields and the confirm handler reads them. Confirm re-broadcasts the four values
 * locally as "action_update_local_user" and closes the screen. Cancel and back only close it.
 */
package com.caltario.cityPicker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.norvinia.R;

public class ChooseLocalActivity extends Activity {
	private TextView tv_cancel,tv_sure;
	private String pronvinceName,cityName;//省名称   ，城市名称
	private String pronvinceID,cityID;//省代码 ，城市代码
	/**
	 * Registered only between onStart and onStop, so selections broadcast while the screen is
	 * stopped are never received. It hears only this app's local broadcasts (the CityPicker's).
	 */
	BroadcastReceiver receiver = new ServiceReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_local_pickerdialog);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_sure = (TextView) findViewById(R.id.tv_sure);

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four values must be non-null. If no selection has arrived yet, or any extra
				// was missing, nothing is sent, but the screen still closes.
				if ((pronvinceName != null) & (pronvinceID != null)
						& (cityName != null) & (cityID != null)) {
					Intent it = new Intent("action_update_local_user");
					// Sent through LocalBroadcastManager, so only receivers inside this app get it.
					it.setPackage(getPackageName());
					it.putExtra("pronvinceID", pronvinceID);
					it.putExtra("pronvinceName", pronvinceName);
					it.putExtra("cityID", cityID);
					it.putExtra("cityName", cityName);
					LocalBroadcastManager.getInstance(ChooseLocalActivity.this).sendBroadcast(it);
				}
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter f = new IntentFilter(
				"send_select_data");
		// Registering here pairs with the unregister in onStop, so each start/stop cycle adds and
		// removes the receiver exactly once.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, f);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	class ServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each extra is read on its own, so a broadcast missing one of them sets that field to
			// null and blocks the next confirm.
			pronvinceName = intent.getStringExtra("pronvinceName");
			pronvinceID = intent.getStringExtra("pronvinceID");
			cityName = intent.getStringExtra("cityName");
			cityID = intent.getStringExtra("cityID");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
