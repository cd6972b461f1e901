/*
 * Shows a splash screen. It starts the frame animation set as the image's background, then after
 * 2500 ms opens the main tab screen and finishes itself, so Back does not return here.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.norvinia.R;

public class StartGuideActivity extends Activity
{
	private Context mContext;
	private ImageView splashImage;
	/**
	 * Created on the main thread with the activity, so the delayed runnable runs there.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_guide);
		mContext = this;
		splashImage = (ImageView) findViewById(R.id.splash_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) splashImage.getBackground();
		animationDrawable.start();
		mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	startActivity(new Intent(mContext,MainTabActivity.class));
            	finish();
            }
        }, 2500);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes every pending callback, which stops the delayed launch if the splash closes
		// before 2.5 seconds pass.
		mHandler.removeCallbacksAndMessages(null);
	}

}
