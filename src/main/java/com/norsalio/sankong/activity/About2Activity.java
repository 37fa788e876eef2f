/*
 * Shows three about tabs inside the TabActivity's own TabHost, each backed by a view from a single
 * inflated layout rather than by a separate activity.
 */
package com.norsalio.sankong.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

public class About2Activity extends TabActivity {
	private TabHost.TabSpec tabIntro,tabContactInfo,tabCopyright;
	private TabHost myTabhost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myTabhost = this.getTabHost();
		// The layout is inflated straight into the tab content frame (attach set to true) before
		// the specs are built, because setContent with a view id looks the view up in that frame.
		if(myTabhost!=null){
			//使用TabContentView调用控件
			LayoutInflater.from(About2Activity.this)
				      //代替setContentView(R.layout.activity_about2);
				      .inflate(R.layout.activity_about2, myTabhost.getTabContentView(),true);
			
				//标签1的标识符，以及标签上的提示信息，标签点击了做出的显示内容是对应id组件
		    tabIntro = myTabhost.newTabSpec("about_intro")
		    		.setIndicator("技术简介")
		    		.setContent(R.id.about_tab_intro2);
		   //标签2的标识符，以及标签上的提示信息，标签点击了做出的显示内容是对应id组件
		    tabContactInfo = myTabhost.newTabSpec("about_contact_info")
		    		.setIndicator("联系方式")
		    		.setContent(R.id.about_tab_contact_info2);
		   //标签3的标识符，以及标签上的提示信息，标签点击了做出的显示内容是对应id组件
		    tabCopyright = myTabhost.newTabSpec("about_copyright")
		    		.setIndicator("版权")
		    		.setContent(R.id.about_tab_copyright2);  
			
			// Tab indexes follow the order of addTab, so index 0 in setCurrentTab below is the
			// intro tab.
			myTabhost.addTab(tabIntro); //将创建的标签添加
			myTabhost.addTab(tabContactInfo);
			myTabhost.addTab(tabCopyright);
			
			myTabhost.setCurrentTab(0);//设定初始显示页面
		}
	}
}
