/*
 * Exercises the app's custom widgets inside a Robolectric activity by feeding them synthetic touch
 * events. It covers the numeric wheel adapter's range and format, WheelView change reports,
 * clamping and cyclic wrapping, and PullToRefreshListView's header row, tap and pull refresh and
 * refresh time kept per list id. It also covers SmileyParser's image spans. touch sends one
 * MotionEvent at x 10, and drag chains four of them into a drag downward (or upward for a negative
 * distance).
 */
package com.evvitix.yuexin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.view.wheelview.NumericWheelAdapter;
import com.evvitix.yuexin.view.wheelview.OnWheelChangedListener;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the screens rely on in the wheel, the pull-to-refresh list and the smiley parser.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

	/**
	 * A created, started and resumed activity for each test instance, used as the views' context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Down time and event time are both now, with meta state 0; the event is recycled after
	 * dispatch, so no view may keep it.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the view down by dy pixels and lets go. */
	private static void drag(View view, float dy) {
		// With dy 60 the touches come at y 20, 50, 80, and the release at 80.
		touch(view, MotionEvent.ACTION_DOWN, 20);
		touch(view, MotionEvent.ACTION_MOVE, 20 + dy / 2);
		touch(view, MotionEvent.ACTION_MOVE, 20 + dy);
		touch(view, MotionEvent.ACTION_UP, 20 + dy);
	}

	@Test
	public void numericAdapterCoversItsRangeInItsFormat() {
		// Both bounds are inclusive, so 0..59 gives 60 items, and "%02d" pads: index 5 gives "05".
		NumericWheelAdapter minutes = new NumericWheelAdapter(0, 59, "%02d");
		assertEquals(60, minutes.getItemsCount());
		assertEquals("05", minutes.getItem(5));
		assertNull(minutes.getItem(60));
		assertEquals("1990", new NumericWheelAdapter(1990, 2100).getItem(0));
	}

	@Test
	public void wheelReportsChangesAndKeepsItsItemInRange() {
		WheelView wheel = new WheelView(activity);
		final List<int[]> changes = new ArrayList<int[]>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] { oldValue, newValue });
			}
		});
		wheel.setAdapter(new NumericWheelAdapter(1, 31));
		// Index 30 is day 31; the listener sees one change, from the initial index 0.
		wheel.setCurrentItem(30);
		assertEquals(1, changes.size());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(30, changes.get(0)[1]);

		// Day 31 in a month of 28 days becomes day 28.
		wheel.setAdapter(new NumericWheelAdapter(1, 28));
		// 30 is past the new adapter's last index, 27, so the wheel clamps to 27 without reporting
		// a change (the list still holds one entry below).
		assertEquals(27, wheel.getCurrentItem());
		// Out of range on a wheel that is not cyclic: ignored.
		wheel.setCurrentItem(40);
		assertEquals(27, wheel.getCurrentItem());
		assertEquals(1, changes.size());
	}

	@Test
	public void draggingPastTheFirstRowWrapsOnlyOnACyclicWheel() {
		WheelView wheel = new WheelView(activity);
		wheel.setAdapter(new NumericWheelAdapter(1, 12));
		// A row is 24sp of text plus 8dp above and below: 40 px on the test screen.
		drag(wheel, 60);
		assertEquals(0, wheel.getCurrentItem());

		wheel.setCyclic(true);
		drag(wheel, 60);
		// With wrapping on, the same 60 px drag (one and a half rows) moves one row back from 0 to
		// the last index, 11; dragging up by 60 returns to 0.
		assertEquals(11, wheel.getCurrentItem());
		drag(wheel, -60);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void headerIsRowZeroAndRefreshesOnTapOrPull() {
		PullToRefreshListView list = new PullToRefreshListView(activity);
		// The id keys the stored refresh time, which is why the second list below is given the
		// same id.
		list.setId(R.id.lsvNotify);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		// The header takes position 0, which shifts "a" to 1, and it is not an enabled row.
		assertEquals("a", list.getItemAtPosition(1));
		assertFalse(list.getAdapter().isEnabled(0));

		final int[] refreshes = { 0 };
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		View header = list.getAdapter().getView(0, null, list);
		TextView text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		header.performClick();
		header.performClick();
		// The second tap comes while the first refresh is still running, so it is ignored.
		assertEquals(1, refreshes[0]);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), text.getText().toString());

		assertEquals(0, list.getLastRefreshTime());
		list.onRefreshComplete();
		assertEquals(activity.getString(R.string.pull_to_refresh_tap_label), text.getText().toString());
		// Completing the refresh resets the label to the tap prompt and hides the progress view.
		assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		// The time outlives the list: another list with the same id reads it.
		PullToRefreshListView again = new PullToRefreshListView(activity);
		again.setId(R.id.lsvNotify);
		assertTrue(again.getLastRefreshTime() > 0);
		assertEquals(list.getLastRefreshTime(), again.getLastRefreshTime());

		// A short pull only shows the header; a pull longer than the header refreshes.
		drag(list, 10);
		assertEquals(1, refreshes[0]);
		drag(list, 400);
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void pullingDownFromARowRefreshesWithoutOpeningTheRow() {
		PullToRefreshListView list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		final int[] clicks = { 0 }, refreshes = { 0 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks[0]++;
			}
		});
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		// Attaching the list to the activity and idling the looper lays out real rows; child 0 is
		// the header and child 1 is row "a".
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, y);
		touch(list, MotionEvent.ACTION_UP, y);
		// Lets pending main-looper work, such as the list's click, run before the counts are
		// checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, clicks[0]);

		touch(list, MotionEvent.ACTION_DOWN, y);
		// The pull starts on a row: first a 1 px move, then moves to 200 and 400 px below the
		// start.
		touch(list, MotionEvent.ACTION_MOVE, y + 1);
		touch(list, MotionEvent.ACTION_MOVE, y + 200);
		touch(list, MotionEvent.ACTION_MOVE, y + 400);
		touch(list, MotionEvent.ACTION_UP, y + 400);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, refreshes[0]);
		// The pull refreshes once and does not count as a click on the row it started on.
		assertEquals(1, clicks[0]);
	}

	@Test
	public void smileyCodesBecomeImageSpans() {
		// init has to come before getInstance.
		SmileyParser.init(activity);
		SmileyParser parser = SmileyParser.getInstance();
		String text = "好" + parser.getSmileyText(0) + "的" + parser.getSmileyText(29);
		Spanned spanned = (Spanned) parser.addSmileySpans(text);
		ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// The text is 好, code 0, 的, code 29, so the first span starts at 1 and the last span ends
		// at the text's end. The codes themselves stay in the text under the spans.
		assertEquals(1, spanned.getSpanStart(spans[0]));
		assertEquals(text.length(), spanned.getSpanEnd(spans[1]));
		assertEquals(text, spanned.toString());
	}
}
