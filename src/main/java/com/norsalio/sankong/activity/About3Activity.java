/*
 * Hosts three about pages as tabs, each running its own activity, and switches between them with a
 * RadioGroup instead of the TabHost indicators. initView builds the tabs under fixed tags, and the
 * radio listener selects tabs by those same tags, so each tag string must match in both places.
 * The title bar's left button closes the screen.
 */
package com.norsalio.sankong.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class About3Activity extends TabActivity {
	private TabHost.TabSpec tabIntro,tabContactInfo,tabCopyright;
	private TabHost myTabhost;
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that getTabHost and the findViewById calls in initView find
		// their views in it.
		setContentView(R.layout.activity_about3);
		
		initView();
	}

	private void initView() {
		myTabhost = this.getTabHost();
		if(myTabhost!=null){
		    tabIntro = myTabhost.newTabSpec("about_intro")
		    		.setIndicator("技术简介",null)
		    		.setContent(new Intent(About3Activity.this,AboutTabIntro.class));
		    tabContactInfo = myTabhost.newTabSpec("about_contact_info")
		    		.setIndicator("联系方式",null)
		    		.setContent(new Intent(About3Activity.this,AboutTabContactInfo.class));
		    tabCopyright = myTabhost.newTabSpec("about_copyright")
		    		.setIndicator("版权",null)
		    		.setContent(new Intent(About3Activity.this,AboutTabCopyright.class));
			
			myTabhost.addTab(tabIntro); //将创建的标签添加
			myTabhost.addTab(tabContactInfo);
			myTabhost.addTab(tabCopyright);
		}
		
		//radioGroup
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The listener field is assigned when the object is constructed, so it is already non-null
		// here.
		radioGroup.setOnCheckedChangeListener(tabChangeListener);
		
		/** 实现顶部标题栏效果 */
		Button left_btn = (Button) findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				About3Activity.this.finish();
			}
		});
	}
	
	/** radiogroup item点击事件处理 */
	private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
		// Unknown ids are ignored, which leaves the current tab unchanged.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId) {
			case R.id.radio_technical_support:
				myTabhost.setCurrentTabByTag("about_intro");
				break;
			case R.id.radio_contact_info:
				myTabhost.setCurrentTabByTag("about_contact_info");
				break;
			case R.id.radio_copyright:
				myTabhost.setCurrentTabByTag("about_copyright");
				break;
			default:break;
			}
		}
	};
}
