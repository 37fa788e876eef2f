/*
 * Tab page that fills the about_tab_intro text view with the tech_intro string resource, formatted
 * with the two fixed arguments "10%" and "20%".
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutTabIntro extends Activity {
	private TextView techIntro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_tab_intro);
		
		String text = String.format(getResources().getString(R.string.tech_intro), "10%", "20%");
		
		techIntro = (TextView) findViewById(R.id.tech_intro);
		techIntro.setText(text);
	}
}
