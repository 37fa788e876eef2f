/*
 * Adds only the layout-inflation constructor, so it behaves exactly like SlidingDrawer; the
 * annotation silences deprecation warnings.
 */
package com.norsalio.sankong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

@SuppressWarnings("deprecation")
public class CustomSlidingDrawer extends SlidingDrawer {

	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
