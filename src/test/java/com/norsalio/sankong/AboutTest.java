/*
 * Robolectric tests for the About screens. The first test reaches About3Activity from the home
 * screen and drives its radio buttons, building each tab's activity from the current TabSpec
 * intent. The second test installs empty shadows for TabHost, TabSpec and TabActivity so
 * About2Activity's real tab code runs. It then checks that activity's tab texts and
 * FertilizeDetailActivity's title. The database is closed after every test.
 */
package com.norsalio.sankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsalio.sankong.activity.About2Activity;
import com.norsalio.sankong.activity.About3Activity;
import com.norsalio.sankong.activity.AboutTabContactInfo;
import com.norsalio.sankong.activity.FertilizeDetailActivity;
import com.norsalio.sankong.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@After
	public void tearDown() {
		// Runs after both tests, including the second, which never calls freshDatabase.
		AppTestSupport.closeDatabase();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeAboutSwitchesTabsAndGoesBack() throws Exception {
		AppTestSupport.freshDatabase();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The click only records the Intent with Robolectric; the test builds About3Activity from
		// it itself.
		home.findViewById(R.id.rlHomeAbout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(About3Activity.class.getName(), next.getComponent().getClassName());

		About3Activity about = Robolectric.buildActivity(About3Activity.class, next).setup().get();
		TabHost tabs = about.getTabHost();
		// The intro tab is current as soon as the activity is set up.
		assertEquals("about_intro", tabs.getCurrentTabTag());
		// tabActivity builds a fresh activity on each call, so nothing carries over from an
		// earlier tab.
		assertTrue(text(tabActivity(tabs), R.id.tech_intro).contains("一般可增产10%，减少氮肥用量20%"));

		// Each radio button switches the TabHost's current tag, which the next assertion reads.
		about.findViewById(R.id.radio_contact_info).performClick();
		assertEquals("about_contact_info", tabs.getCurrentTabTag());
		assertEquals(AboutTabContactInfo.class, tabActivity(tabs).getClass());

		about.findViewById(R.id.radio_copyright).performClick();
		assertEquals("about_copyright", tabs.getCurrentTabTag());
		assertEquals("版本号：1.0", text(tabActivity(tabs), R.id.version));

		// The technical-support button leads back to the same intro tab tag.
		about.findViewById(R.id.radio_technical_support).performClick();
		assertEquals("about_intro", tabs.getCurrentTabTag());

		about.findViewById(R.id.titlebar_left_btn).performClick();
		// The title bar's left button finishes the activity.
		assertTrue(about.isFinishing());
	}

	/** Robolectric's TabHost keeps the tab specs but starts no tab activity: start the current tab's intent. */
	private static ShadowTabHost.ShadowTabSpec tabSpec(TabHost tabs) {
		// Shadow.extract reaches the shadow of the current TabSpec, which holds the tab's content
		// intent.
		return Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
	}

	@SuppressWarnings("unchecked")
	private static Activity tabActivity(TabHost tabs) throws ClassNotFoundException {
		Intent intent = tabSpec(tabs).getContentAsIntent();
		// The class is resolved by name so any tab activity can be built; the cast is unchecked
		// because forName returns Class<?>.
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
	}

	/** Empty shadows in place of Robolectric's TabHost/TabActivity fakes, so About2's real tabs run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Extends ShadowActivityGroup so the ActivityGroup part stays shadowed while TabActivity's own
	 * methods run for real.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class})
	public void about2AndFertilizeDetailOpenWithTheirLayouts() {
		About2Activity about2 = Robolectric.buildActivity(About2Activity.class).setup().get();
		TabHost tabs = about2.getTabHost();
		assertEquals("about_intro", tabs.getCurrentTabTag());
		assertEquals(3, tabs.getTabWidget().getTabCount());
		// With real tabs, the intro tab's content is a plain TextView, read as the current view.
		assertEquals("水稻“三控”施肥技术：控肥、控苗、控病虫。", ((TextView) tabs.getCurrentView()).getText().toString());
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals("版权所有", ((TextView) tabs.getCurrentView()).getText().toString());

		FertilizeDetailActivity detail = Robolectric.buildActivity(FertilizeDetailActivity.class).setup().get();
		// The first child of android.R.id.content is the inflated layout root, and that root's
		// first child is the title TextView.
		ViewGroup root = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("施肥详情", ((TextView) root.getChildAt(0)).getText().toString());
	}
}
