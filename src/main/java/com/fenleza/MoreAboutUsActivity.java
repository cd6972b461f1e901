/*
 * Shows the installed app version and handles two taps: the back image finishes the screen, and
 * the phone number places a call to SysConfig.Phone.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinia.R;

import constant.SysConfig;

import tools.UtilsTools;

public class MoreAboutUsActivity extends Activity {

	private ImageView back_imageView;
	private TextView phoneNumber_textView;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_about_us);
		
		back_imageView = (ImageView) findViewById(R.id.activity_more_aboutUs_back_imageView);
		phoneNumber_textView = (TextView) findViewById(R.id.activity_more_aboutUs_phoneNumber_textView);
		tv_version = (TextView) findViewById(R.id.activity_more_aboutUs_version_textView);
		
		tv_version.setText(UtilsTools.GetAppVersion(this));
		
		addListeners();
	}

	private void addListeners() {
		
		back_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreAboutUsActivity.this.finish();
			}
		});
		
		phoneNumber_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, and on
				// Android this requires the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("tel:" + SysConfig.Phone));
				startActivity(intent);
				
			}
		});
	}


}
