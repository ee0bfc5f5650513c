/*
 * ListView that measures to the full height of all its rows instead of scrolling, for lists placed
 * inside another scrolling container.
 */
package com.green.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BSListView extends ListView {
	public BSListView(Context context) {
		super(context);
	}

	public BSListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is a size that fits the size bits of a MeasureSpec, and AT_MOST
		// lets the list grow to its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
