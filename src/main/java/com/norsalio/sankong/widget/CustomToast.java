package com.norsalio.sankong.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.sankong.activity.R;

public class CustomToast extends Toast{

	/**
	 * toast is shared and replaced by each makeText_2 call; view and messageView belong to each
	 * toast, so setText writes into the toast it is called on.
	 */
	static CustomToast toast = null;
	View view = null;
	TextView messageView = null;
	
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
		toast.view = inflate.inflate(R.layout.layout_custom_toast,null);
		toast.messageView = (TextView) toast.view.findViewById(R.id.tv_message);
		toast.messageView.setText(text);
		toast.setView(toast.view);
		toast.setDuration(duration);
		return toast;
	}
    

    public void setText(CharSequence s) {
        // Throws for a toast that makeText_2 did not build.
        if (view == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        
        if (messageView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        
        messageView.setText(s);
    }

}
