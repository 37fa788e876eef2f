/*
 * A dialog whose content is a caller-supplied layout; init inflates it, looks up fixed ids for a
 * name field, notices and cancel, update and insert buttons with their layouts, and exposes them
 * as public fields for the caller to wire. getInstance applies the dialog_untran theme, onCreate
 * sizes the window, and the two boolean setters return the dialog so they chain after getInstance.
 */
package com.norsalio.sankong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.sankong.activity.R;

public class SaveDialog extends Dialog{

	public LinearLayout cancelLayout;
	public LinearLayout updateLayout;
	public LinearLayout insertLayout;
	public Button cancelBtn;
	public Button updateBtn;
	public Button insertBtn;
	public TextView itemNameTv;
	public EditText itemName;
	public TextView noticeTv;
	private View mDialogView;
	
	/**
	 * Without a theme argument, the platform default dialog theme applies.
	 */
	public SaveDialog(Context context, int layoutRes)
    {
        super(context);
        init(context, layoutRes);
    }
    
	public SaveDialog(Context context, int theme, int layoutRes) {
		super(context, theme);
		init(context, layoutRes);
	}

    public static SaveDialog getInstance(Context context, int layoutRes)
    {
		return new SaveDialog(context, R.style.dialog_untran,
				layoutRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs when the dialog is first created, before it shows: full screen width, height fitted
        // to content, centered.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    private void init(Context context, int layoutRes)
    {
    	// Inflated with no parent, so its root layout params are ignored. Any id absent from the
    	// layout leaves its field null.
    	mDialogView = View.inflate(context, layoutRes, null);
    	setContentView(mDialogView);
    	itemNameTv = (TextView)mDialogView.findViewById(R.id.item_name_notice);
    	itemName = (EditText)mDialogView.findViewById(R.id.item_name);
    	cancelLayout = (LinearLayout)mDialogView.findViewById(R.id.cancle_layout);
    	updateLayout = (LinearLayout)mDialogView.findViewById(R.id.update_layout);
    	insertLayout = (LinearLayout)mDialogView.findViewById(R.id.insert_layout);
    	cancelBtn = (Button)mDialogView.findViewById(R.id.cancle_save_btn);
    	updateBtn = (Button)mDialogView.findViewById(R.id.update_save_btn);
    	insertBtn = (Button)mDialogView.findViewById(R.id.insert_save_btn);
    	noticeTv = (TextView)mDialogView.findViewById(R.id.save_notice);
    	// Forces the root visible on each show, so a layout whose root starts hidden still
    	// appears.
    	setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				mDialogView.setVisibility(View.VISIBLE);
			}

		});
    }

    /**
     * Returns this so calls can chain.
     */
    public SaveDialog isCancelableOnTouchOutside(boolean cancel)
    {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SaveDialog isCancelable(boolean cancel)
    {
        setCancelable(cancel);
        return this;
    }

    
}
