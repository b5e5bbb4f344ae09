/*
 * Drives the home screen under Robolectric. One test walks the five tabs and checks each tab's tag
 * and the screen class its content intent opens. It also checks the extras of the profile tab and
 * that a tab button switches tabs. The other test fills the people panel's filters and exact-id
 * field and reads the search broadcasts they send. Backend.start runs once before both tests, and
 * lastSearch scans the broadcasts the application has sent so far.
 */
package com.evvitix.yuexin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Static and run once for the class, so both tests share the one started backend.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		// the events panel fetches the activity types when the local table is empty
		Backend.start();
	}

	@Test
	public void theFiveTabsOpenTheTabScreensInOrder() {
		// setup() takes the activity through create, start and resume, so the tab host already
		// holds its tabs when it is read.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabHost = (TabHost) home.findViewById(R.id.tabhost);
		ShadowTabHost shadowTabHost = Shadows.shadowOf(tabHost);
		// tags and screens are parallel arrays where index i of each describes tab i, so a change
		// to the tab order must change both together.
		String[] tags = { "starthing", "planet", "human", "ask", "info" };
		Class<?>[] screens = { StarThingsActivity.class, StarPlanetActivity.class,
				StarHumanNewActivity.class, AskActivity.class, UserInfoActivity.class };
		for (int i = 0; i < tags.length; i++) {
			tabHost.setCurrentTab(i);
			// The shadow returns the spec of the tab just selected, so checking tag and intent per
			// index checks the order of the tabs and not just their set.
			TabHost.TabSpec spec = shadowTabHost.getCurrentTabSpec();
			assertEquals(tags[i], spec.getTag());
			Intent intent = Shadows.shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// my own profile, kept open on BACK
		Intent info = Shadows.shadowOf(shadowTabHost.getSpecByTag("info")).getContentAsIntent();
		// shouldFinish is read with a default of true, so this only passes when the extra is
		// present and false.
		assertFalse(info.hasExtra("userId"));
		assertFalse(info.getBooleanExtra("shouldFinish", true));
		// the tab buttons switch tabs
		home.findViewById(R.id.layout_ask).performClick();
		assertEquals("ask", tabHost.getCurrentTabTag());
	}

	@Test
	public void thePeoplePanelSendsTheSearchStarHumanNewActivityReads() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Opens the people panel first so the filter widgets below belong to the panel that is
		// showing.
		home.findViewById(R.id.layout_human).performClick();

		((RadioButton) home.findViewById(R.id.rbt_woman)).setChecked(true);
		((Spinner) home.findViewById(R.id.spn_time)).setSelection(2);
		// Woman maps to sex 0 and spinner position 2 to a time of 30; the -1 defaults make a
		// missing extra fail rather than match.
		home.findViewById(R.id.bt_search).performClick();
		Intent filter = lastSearch();
		assertEquals(0, filter.getIntExtra("type", -1));
		assertEquals(0, filter.getIntExtra("sex", -1));
		assertEquals(30, filter.getIntExtra("time", -1));

		((EditText) home.findViewById(R.id.edt_jingque)).setText("10086");
		home.findViewById(R.id.bt_search_jingque).performClick();
		Intent exact = lastSearch();
		// The exact search only has to carry a non-zero type, unlike the filtered search's 0,
		// together with the typed uid as a string.
		assertTrue(exact.getIntExtra("type", 0) != 0);
		assertEquals("10086", exact.getStringExtra("uid"));
	}

	private Intent lastSearch() {
		// The list holds every broadcast of the test so far, so the loop keeps overwriting last to
		// end with the most recent search and skips other actions.
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = null;
		for (Intent intent : sent) {
			if (ConstData.INTENT_SEARCH.equals(intent.getAction())) {
				last = intent;
			}
		}
		// Fails the test when no search broadcast was sent at all.
		assertNotNull(last);
		return last;
	}
}
