/*
 * Turns pages automatically. startAutoScroll posts scrollTask on a Handler, and each run moves to
 * the next page, going back to page 0 after the last, then posts itself again after interval ms.
 * Page animations run through a DurationScroller put into ViewPager's private mScroller by
 * reflection. Its factor stretches scroll durations and is raised only around the automatic
 * setCurrentItem call. The task keeps reposting until stopAutoScroll.
 */
package com.obtevo;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private int slideBorderMode = 0;
	private double scrollDurationFactor = 1.0;
	private boolean borderAnimation = true;
	private DurationScroller scroller;
	/**
	 * Bound to the looper of the thread that builds the view, so scrollTask runs on that thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			// With zero or one page there is nothing to turn to, but the task still reschedules
			// itself below.
			if (count > 1) {
				int next = getCurrentItem() + 1;
				if (scroller != null) {
					scroller.factor = scrollDurationFactor;
				}
				// Example: 3 pages with item 2 showing gives next 3, which is not below 3, so the
				// pager goes to 0, animated only if borderAnimation is true.
				if (next >= count) {
					setCurrentItem(0, borderAnimation);
				} else {
					setCurrentItem(next, true);
				}
				if (scroller != null) {
					// 只有自动翻页放慢，手指滑动保持原速
					scroller.factor = 1.0;
				}
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	private void initScroller() {
		try {
			// mScroller and sInterpolator are private ViewPager fields; reusing sInterpolator
			// keeps the stock easing curve.
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			Field i = ViewPager.class.getDeclaredField("sInterpolator");
			i.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) i.get(null));
			f.set(this, scroller);
		} catch (Exception e) {
			// If either field can't be found or set, scroller stays null and pages move at
			// ViewPager's normal speed.
			scroller = null;
		}
	}

	public void startAutoScroll() {
		// Removing pending callbacks first keeps repeated starts from running two chains of the
		// task.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 手指滑到两端时的处理方式（0 无，1 循环，2 交给父控件）；只记下，自动翻页总是循环 */
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/** 自动翻页动画时长的倍数 */
	public void setScrollDurationFactor(double scrollDurationFactor) {
		this.scrollDurationFactor = scrollDurationFactor;
	}

	/** 从最后一页回到第一页时是否有动画 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	private static class DurationScroller extends Scroller {
		/**
		 * Stays 1.0 except during the automatic page turn in scrollTask.
		 */
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a 200 ms duration with factor 2.5 becomes 500 ms; the int cast drops any
			// fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
