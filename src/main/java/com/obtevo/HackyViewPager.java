/*
 * A locked pager returns false from both touch methods, so every event goes to its children, e.g.
 * a zoomed image; unlocked, it behaves as a normal ViewPager.
 */
package com.obtevo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 ViewPager：可锁定（锁定后手指不能翻页），并吞掉缩放手势时 ViewPager 抛出的 IllegalArgumentException。
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false treats the failed event as not intercepted, so children keep
			// receiving it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When locked, the && stops before super, so the pager never starts a drag.
		return !isLocked && super.onTouchEvent(event);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
