/*
 * Tab page activity that only shows the about_tab_info layout and has no logic of its own.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.os.Bundle;

public class AboutTabContactInfo extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_tab_info);
		
	}
}
