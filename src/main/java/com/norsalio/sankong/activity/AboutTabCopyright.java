/*
 * Tab page that shows the about_tab_copyright layout and fills its version text with the version
 * string resource followed by the app version name returned by AppVersionUtil.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norsalio.sankong.action.AppVersionUtil;

public class AboutTabCopyright extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_tab_copyright);
		TextView version = (TextView) findViewById(R.id.version);
		String versionName = AppVersionUtil.getVerName(this);
		version.setText(getResources().getString(R.string.version)+versionName);
	}
}
