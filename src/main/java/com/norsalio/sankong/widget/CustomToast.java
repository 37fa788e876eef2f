package com.norsalio.sankong.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.activity.R;

public class CustomToast extends Toast{

	/**
	 * Shared by every instance. Each makeText_2 call replaces them, so setText on any toast writes
	 * into the message view of the most recently built one.
	 */
	static CustomToast toast = null;
	static View view = null;
	static TextView messageView = null;
	
	public CustomToast(Context context) {
		super(context);
	}
	
	/**
	 * Hides Toast.makeText, so callers get the custom layout instead of the stock toast.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText_2(context, text, duration);
    }

	public static CustomToast makeText_2(Context context,
			CharSequence text, int duration) {
		toast = new CustomToast(context);
		LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout_* attributes on the layout's root are not applied.
		view = inflate.inflate(R.layout.layout_custom_toast,null);
		messageView = (TextView) view.findViewById(R.id.tv_message);
		messageView.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
    

    public void setText(CharSequence s) {
        // Throws until makeText_2 has run at least once.
        if (view == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        
        if (messageView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        
        messageView.setText(s);
    }

}
