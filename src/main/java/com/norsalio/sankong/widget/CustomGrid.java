/*
 * Measures a GridView with no height limit, so it reports the full height of all its rows.
 */
package com.norsalio.sankong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its cells, for use inside a ScrollView. Every cell stays a child view,
 * so getChildAt(position) returns the cell at that adapter position.
 */
public class CustomGrid extends GridView {

	public CustomGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
		// bits hold the mode; with AT_MOST, GridView measures up to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
