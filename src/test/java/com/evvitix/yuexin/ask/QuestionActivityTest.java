/*
 * Tests asking a question and setting a virtual position on the map screen. Geocoder is shadowed
 * by OnePlace, so lookups only ever find the one Address a test stores in its static field.
 * PassActivity searches the place name, waits for the map's overlays, taps the middle of the map
 * and confirms. The tests then check the position in YuexinApplication, in the shared preferences
 * and in the order of the question list. The until and tapTheMiddle helpers call Ui.settle up to
 * 100 times, waiting for the overlay change.
 */
package com.evvitix.yuexin.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.AskActivity;
import com.evvitix.yuexin.activity.PassActivity;
import com.evvitix.yuexin.activity.QuestionActivity;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.service.UserAccountService;

/** Asking (问问) and the virtual position it can set first (穿越). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuestionActivityTest.OnePlace.class)
public class QuestionActivityTest {
	/** The geocoder knows one place: found by its name near it, and given back for a point on it. */
	@Implements(Geocoder.class)
	public static class OnePlace {
		/**
		 * Static and set by a test before the map screen searches; both lookups compare against
		 * it.
		 */
		static Address place;

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so the screen uses it.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// A point lookup passes the point itself as the box corner, so the fixed 0.001 margin
			// decides: the place must lie within a thousandth of a degree on each axis.
			return near(lat, lon, lat, lon, 0.001);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double south, double west, double north,
				double east) {
			// A name must match the feature name exactly; the search then runs around the middle
			// of the given box, with half its height and width as tolerance.
			return name.equals(place.getFeatureName()) ? near((south + north) / 2, (west + east) / 2, south, west, 0)
					: new ArrayList<Address>();
		}

		private static List<Address> near(double lat, double lon, double south, double west, double margin) {
			List<Address> found = new ArrayList<Address>();
			// Per axis the tolerance is the larger of margin and the distance from the centre to
			// the south or west edge. For example, south -37.0 and north -36.95 give centre
			// -36.975 and tolerance 0.025.
			if (Math.abs(place.getLatitude() - lat) <= Math.max(margin, Math.abs(lat - south))
					&& Math.abs(place.getLongitude() - lon) <= Math.max(margin, Math.abs(lon - west)))
				found.add(place);
			return found;
		}
	}

	/** Waits for the map's search results: the overlays change when they come. */
	static void until(MapView map, int overlays) {
		for (int i = 0; i < 100 && map.getOverlays().size() != overlays; i++)
			Ui.settle();
	}

	/** A tap on the middle of the map: the address there becomes the marker. */
	static void tapTheMiddle(MapView map) {
		// The marker is the last overlay; the loop below waits until one overlay remains and it is
		// a new object, the marker for the tapped point.
		Overlay marker = map.getOverlays().get(map.getOverlays().size() - 1);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at the map's centre serves as the tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		for (int i = 0; i < 100 && (map.getOverlays().size() != 1 || map.getOverlays().get(0) == marker); i++)
			Ui.settle();
	}

	@Test
	public void aBlankQuestionIsNotSentOneWithAPhotoIs() throws Exception {
		long me = Ui.signIn(AskActivityTest.name("q"), "pw", true, "76", "-36").get_uid();
		QuestionActivity ask = Ui.start(QuestionActivity.class, null);
		((EditText) ask.findViewById(R.id.edtMessage)).setText("   ");
		ask.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertFalse(ask.isFinishing());
		assertEquals(0, UserAccountService.getQuestions(me, 0, 1, 10, "76", "-36", 2, "").size());

		ask.findViewById(R.id.btPhotos).performClick();
		Intent gallery = shadowOf(ask).getNextStartedActivity();
		// The gallery request asks for return-data, so the picked image comes back in the result
		// extras the way picture() provides it.
		assertTrue(gallery.getBooleanExtra("return-data", false));
		shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, AskDetailActivityTest.picture());
		((EditText) ask.findViewById(R.id.edtMessage)).setText("这是什么花?");
		ask.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isFinishing());
		Question asked = UserAccountService.getQuestions(me, 0, 1, 10, "76", "-36", 2, "").get(0);
		assertEquals("这是什么花?", asked.getContent());
		assertFalse(asked.getQuestionPicture().getPictureUrl().isEmpty());
		// The question is stored at the asker's sign-in X, 76.
		assertEquals(76, asked.getX(), 1e-9);

		ask.findViewById(R.id.btnEvent).performClick();
		assertEquals(PassActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
	}

	@Test
	public void thePositionChosenOnTheMapIsTheOneTheNextListRequestSends() throws Exception {
		long me = Ui.signIn(AskActivityTest.name("p"), "pw", true, "77", "-37").get_uid();
		UserAccountService.addQuestion(me, 0, "这里", "77", "-37", "", "");
		UserAccountService.addQuestion(me, 0, "公园那边", "77.03", "-36.97", "", "");
		// The place lies 0.005 from the 公园那边 question on each axis and 0.025 from the other one.
		OnePlace.place = new Address(Locale.CHINA);
		OnePlace.place.setFeatureName("公园");
		OnePlace.place.setLatitude(-36.975);
		OnePlace.place.setLongitude(77.025);
		// the device position, as the location screens keep it
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Puts the device at the same point as the first question, 77,-37.
		prefs.edit().putString("longitude", "77").putString("latitude", "-37").commit();

		PassActivity pass = Ui.start(PassActivity.class, null);
		((EditText) pass.findViewById(R.id.edtSearch)).setText("公园");
		pass.findViewById(R.id.btSearch).performClick();
		MapView map = (MapView) pass.findViewById(R.id.mMapView);
		// Two overlays mean the search result has arrived.
		until(map, 2);
		tapTheMiddle(map);
		pass.findViewById(R.id.btnEvent).performClick();
		assertEquals("穿越成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pass.isFinishing());
		// The confirmed position is the tapped address, within 1e-5 of the place.
		assertEquals(77.025, Double.parseDouble(YuexinApplication.X), 1e-5);
		assertEquals(-36.975, Double.parseDouble(YuexinApplication.Y), 1e-5);
		assertEquals("stored as every screen reads it", YuexinApplication.X, prefs.getString("longitude", null));
		assertEquals(YuexinApplication.Y, prefs.getString("latitude", null));

		AskActivity list = Ui.start(AskActivity.class, null);
		// From the new position the park question comes first, ahead of the one at the device's
		// own point.
		assertEquals(List.of("公园那边", "这里"), AskActivityTest.shown(list).subList(0, 2));
		// and the map opens there next time
		pass = Ui.start(PassActivity.class, null);
		tapTheMiddle((MapView) pass.findViewById(R.id.mMapView));
		// X is overwritten in memory, so the next check passes only if the reopened map started at
		// the stored position and the tap there found the place again.
		YuexinApplication.X = "0";
		pass.findViewById(R.id.btnEvent).performClick();
		assertEquals(77.025, Double.parseDouble(YuexinApplication.X), 1e-5);
	}
}
