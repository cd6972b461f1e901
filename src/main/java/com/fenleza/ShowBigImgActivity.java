/*
 * Shows a full-screen, swipeable gallery of the image URLs in the Intent's "imgData" array,
 * starting at the "index" extra. onCreate drops empty URLs and adds one dot indicator for each
 * image that remains. The pager's adapter creates a zoomable PhotoView per page when needed and
 * removes it when the pager discards it. Page changes highlight the matching dot. The pager's lock
 * state is saved in onSaveInstanceState and restored in onCreate, and tapping the back image or
 * pressing the back key closes the screen.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtevo.HackyViewPager;
import com.norvinia.R;
import com.touchview.PhotoView;

import java.util.ArrayList;

import tools.ImageLoaderUtil;

public class ShowBigImgActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ImageView showBigImgBack;
	private HackyViewPager mViewPager;
	private String[]imgData;
	private int index;
	private Context mContext;
	private LinearLayout showBigImgDotLayout;
	private ArrayList<String> mImgUrlData;
	/**
	 * Bundle key that keeps the pager's lock flag across activity recreation.
	 */
	private static final String ISLOCKED_ARG = "isLocked";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.activity_show_big_img);
		
		showBigImgBack = (ImageView) findViewById(R.id.showBigImgBack);
		mViewPager = (HackyViewPager) findViewById(R.id.showBigImgViewPager);
		showBigImgDotLayout = (LinearLayout) findViewById(R.id.showBigImgDotLayout);
		
		showBigImgBack.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		
		imgData = getIntent().getStringArrayExtra("imgData");
		index= getIntent().getIntExtra("index", 0);
		
		mImgUrlData = new ArrayList<>();
		// Null or empty entries are skipped, so page positions count only the non-empty URLs.
		for(int i=0;i<imgData.length;i++){
			if(!TextUtils.isEmpty(imgData[i])){
				mImgUrlData.add(imgData[i]);
			}
		}
		
		ArrayList<View> views =new ArrayList<View>();
		
		for(int i = 0; i < mImgUrlData.size(); i++){
			PhotoView pv = new PhotoView(mContext);
			ImageLoaderUtil.loadImage(imgData[i], pv);
			views.add(pv);
			
			ImageView dot = new ImageView(mContext);
			// Each dot is 20x20 pixels, with 5-pixel margins on its left and right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
			layoutParams.setMargins(5,0,5,0);
			dot.setLayoutParams(layoutParams);
			dot.setImageResource(R.drawable.main_dot_no);
			showBigImgDotLayout.addView(dot);
		}
		
		// With a single image no dot is highlighted; the null check covers a start index past the
		// last dot, e.g. 3 images with index 5 highlight nothing.
		if(showBigImgDotLayout.getChildCount()>1){
			if(showBigImgDotLayout.getChildAt(index) != null)
				((ImageView)showBigImgDotLayout.getChildAt(index)).setImageResource(R.drawable.main_dot_focus);
		}
		
		mViewPager.setAdapter(new SamplePagerAdapter(mImgUrlData));
		// Opens on the page given by the Intent, page 0 by default.
		mViewPager.setCurrentItem(index);
		
		// The saved lock state is reapplied only when the activity is being recreated.
		if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            mViewPager.setLocked(isLocked);
        }

	}
	
	
	private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, mViewPager.isLocked());
        }else{
        	outState.putBoolean(ISLOCKED_ARG, !mViewPager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The dot at the selected position gets the focus image and every other dot goes back to
		// the plain one.
		for(int i=0;i<showBigImgDotLayout.getChildCount();i++){
			ImageView iv = (ImageView) showBigImgDotLayout.getChildAt(i);
			if(i == position)
				iv.setImageResource(R.drawable.main_dot_focus);
			else
				iv.setImageResource(R.drawable.main_dot_no);
		}
	}
	
	class SamplePagerAdapter extends PagerAdapter {

		private ArrayList<String>mImgData;
		public SamplePagerAdapter(ArrayList<String>mImgData){
			this.mImgData = mImgData;
		}
		
		@Override
		public int getCount() {
			// The page count is the size of the filtered URL list, which matches the number of
			// dots.
			return mImgData.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page view is created when the pager asks for it and loads its image at that
			// moment; destroyItem removes it again.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoaderUtil.loadImage(mImgData.get(position), photoView);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The view itself is the key object returned by instantiateItem, so a page matches
			// only its own view.
			return view == object;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();		
	}


}
