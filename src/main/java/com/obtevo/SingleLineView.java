/*
 * Lays children out in one row with a gap. Measuring adds up their natural widths. Layout places
 * them from the left until one doesn't fit; that child and each later one with nonzero width get
 * an empty frame.
 */
package com.obtevo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 单行标签：子 View 横排成一行，放不下的不显示（不换行、不挤压）。
 */
public class SingleLineView extends LinearLayout {

	private int gap;

	public SingleLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 5 dp converted to pixels with the screen density.
		gap = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children are measured unconstrained so each reports its natural size; the parent's
			// limits apply only to the total, through resolveSize.
			child.measure(unspecified, unspecified);
			width += (width > 0 ? gap : 0) + child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int right = r - l - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			if (x + w > right) {
				// Setting x to right makes each later child with nonzero width fail the fit test
				// too. Example: inner width 100, gap 5, widths 40, 40, 30: placed at 0-40 and
				// 45-85, then 90+30=120 is over 100, so the third is hidden.
				child.layout(0, 0, 0, 0);
				x = right;
			} else {
				child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
				x += w + gap;
			}
		}
	}
}
