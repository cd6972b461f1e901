/*
 * Feeds a fixed list of ready-made views to a ViewPager, one per page, adding a view when the
 * pager asks for its page and removing it when the page leaves range.
 */
package com.fenleza.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图的 PagerAdapter，每页一个现成的 View。
 */
public class AdapterViewPager extends PagerAdapter {

	private ArrayList<View> mViews;

	public AdapterViewPager(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove a page before it is added
		// again.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
