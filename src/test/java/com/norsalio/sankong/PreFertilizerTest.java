/*
 * Drives the fertilizer picker screen on a freshly built database. It checks the title and the
 * order of the grid's stored names, and that the title bar's right button starts the
 * custom-fertilizer screen with state "1". It then completes a search and checks that this
 * finishes the screen with an OK result carrying the chosen fertilizer's name, id and fer_Type.
 * The database is built at the start of the test and closed after it, so no rows carry over to
 * other tests.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.norsalio.sankong.activity.FertilizerCustomActivity;
import com.norsalio.sankong.activity.PreFertilizerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreFertilizerTest {

	@After
	public void tearDown() {
		// Runs after every test, a failed one too, so the handle opened by freshDatabase is not
		// left open.
		AppTestSupport.closeDatabase();
	}

	@Test
	public void gridListsFertilizersSearchReturnsOneAndRightButtonOpensCustom() throws Exception {
		AppTestSupport.freshDatabase();
		PreFertilizerActivity pre = Robolectric.buildActivity(PreFertilizerActivity.class).setup().get();
		assertEquals("选择肥料", ((TextView) pre.findViewById(R.id.tv_title)).getText().toString());
		GridView grid = (GridView) pre.findViewById(R.id.prefertilizer_gridview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is the cursor already moved to row i, so the name column is read
			// straight from it.
			Cursor c = (Cursor) grid.getAdapter().getItem(i);
			names.add(c.getString(c.getColumnIndex("name")));
		}
		assertEquals(Arrays.asList("尿素", "碳铵", "硫铵", "过磷酸钙", "钙镁磷肥", "氯化钾", "硫酸钾", "复合肥(15-15-15)"), names);

		pre.findViewById(R.id.titlebar_right_btn).performClick();
		// getNextStartedActivity takes the start recorded by the click, so the intent checked here
		// is the one the right button sent.
		Intent custom = shadowOf(pre).getNextStartedActivity();
		assertEquals(FertilizerCustomActivity.class.getName(), custom.getComponent().getClassName());
		assertEquals("1", custom.getStringExtra("state"));

		AutoCompleteTextView search = (AutoCompleteTextView) pre.findViewById(R.id.autoCompleteTextViewPre);
		search.requestFocus();
		search.setText("硫酸");
		// Filtering runs off the main thread. Up to 100 polls, 20 ms apart (about two seconds),
		// each drain the main looper so the filter result reaches the adapter, and they stop once
		// exactly one match is left.
		for (int i = 0; i < 100 && search.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		search.showDropDown();
		// The first down-arrow leaves touch mode, the second selects the suggestion; the popup's
		// list is never laid out here, so the completion that Enter would run is run directly.
		for (int n = 0; n < 2; n++) {
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			ShadowLooper.idleMainLooper();
		}
		search.performCompletion();

		assertTrue(pre.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());
		Intent result = shadowOf(pre).getResultIntent();
		// The result extras are strings, so id and fer_Type are compared as text.
		assertEquals("硫酸钾", result.getStringExtra("name"));
		assertEquals("7", result.getStringExtra("id"));
		assertEquals("3", result.getStringExtra("fer_Type"));
	}
}
