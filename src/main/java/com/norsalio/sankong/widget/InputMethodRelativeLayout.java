/*
 * Passes each height change after the first layout to an OnSizeChangedListenner, flagging a shrink
 * as the keyboard showing. It works only when the window resizes this layout for the keyboard. A
 * change in width alone is not reported.
 */
package com.norsalio.sankong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Reports the soft keyboard showing or hiding, taken from the layout's height shrinking or
 * growing back.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner onSizeChangedListenner;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner onSizeChangedListenner) {
		this.onSizeChangedListenner = onSizeChangedListenner;
	}

	/**
	 * The first layout (old height 0) is not reported.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A height going from 1200 to 700 reports true, and going back to 1200 reports false. A
		// rotation that changes the height is reported the same way.
		if (onSizeChangedListenner != null && oldh != 0 && h != oldh) {
			onSizeChangedListenner.onSizeChange(h < oldh, w, h);
		}
	}

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean keyboardShown, int w, int h);
	}
}
