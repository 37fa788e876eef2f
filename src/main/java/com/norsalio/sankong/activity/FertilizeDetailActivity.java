/*
 * Only inflates the fertilize detail layout; the activity loads no data and sets no listeners.
 */
package com.norsalio.sankong.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norsalio.sankong.R;

public class FertilizeDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fertilize_detail);
	}

}
