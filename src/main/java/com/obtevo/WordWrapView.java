/*
 * Flows children from left to right in rows, with a gap between items and between rows, and starts
 * a new row when the next child would pass the inner width. onMeasure and onLayout use the same
 * break rule. The first uses the width from the measure spec and the second the laid-out width, so
 * the rows match when those widths agree.
 */
package com.obtevo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子 View 从左到右排，一行放不下就换到下一行。
 */
public class WordWrapView extends ViewGroup {

	private int gap;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit nothing wraps and all children share one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// Children are capped at the inner width, so none is wider than a row.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test puts a child alone on a row even if it is wider than the row.
			// Example: maxWidth 100, gap 5, widths 60 then 50: the first ends at 60 and x becomes
			// 65; 65+50=115 is over 100, so the second starts a new row at y = row height + 5.
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight + gap;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			// width is taken before the gap is added, so a trailing gap never counts in the
			// measured width.
			width = Math.max(width, x);
			x += gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Height is all earlier rows plus the last row's height; with no visible children only the
		// padding remains.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight + gap;
				x = 0;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
