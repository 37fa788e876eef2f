/*
 * Shows the FertilizerObject list passed in the "list" extra in an editable list backed by
 * ListEditorAdapter. OK returns the adapter's getModifiedList under the same "list" key with
 * RESULT_OK. Back only finishes, so no result is set. Both exits play the same slide animation.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.sankong.adapter.ListEditorAdapter;
import com.norsalio.sankong.model.FertilizerObject;

import java.util.ArrayList;

public class PrecorpModifyActivity extends Activity{
	private Button right_btn,left_btn;
	private Button btnOK =null;
	private ListView listView = null;
	private ListEditorAdapter listAdapter = null;
	private ArrayList<FertilizerObject> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_precorp_modify);
		initView();
		setListener();
		initData();
	}
	private void initData() {
		// getSerializableExtra gives null when the extra is absent, and that null goes to the
		// adapter unchanged.
		list = (ArrayList<FertilizerObject>) this.getIntent().getSerializableExtra("list");
		listAdapter = new ListEditorAdapter(this, list);
		listView.setAdapter(listAdapter);
	}
	private void initView() {
		TextView textView = (TextView) this.findViewById(R.id.precorpModify_include).findViewById(R.id.tv_title);
		textView.setText(R.string.precorpFertilizerVolumn);
		left_btn = (Button) this.findViewById(R.id.titlebar_left_btn);
		left_btn.setBackgroundResource(R.drawable.backbutton);
		right_btn = (Button) this.findViewById(R.id.titlebar_right_btn);
		// INVISIBLE hides the button but keeps its space in the title bar.
		right_btn.setVisibility(View.INVISIBLE);
		btnOK = (Button) this.findViewById(R.id.precorp_modify_btnOK);

		listView = (ListView) this.findViewById(R.id.listView);
	}
	private void setListener() {
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so that the slide applies to this screen's exit.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		//重量改变，提交数据
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The launching intent is reused as the result, and putExtras overwrites its
				// "list" entry with the edited list.
				Intent itent = PrecorpModifyActivity.this.getIntent();
				ArrayList<FertilizerObject> retunList = listAdapter.getModifiedList();
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", retunList);
				itent.putExtras(bundle);
				PrecorpModifyActivity.this.setResult(RESULT_OK, itent);
				PrecorpModifyActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
		});
	}

}
