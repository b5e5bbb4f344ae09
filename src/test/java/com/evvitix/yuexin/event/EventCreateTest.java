/*
 * Exercises the event screens under Robolectric against a backend started before each test, with
 * Start.Places shadowing geocoding so that searches find the places registered through known. Each
 * test signs in a fresh user, drives a screen by clicks, and hands results between screens by hand
 * with receiveResult, because Robolectric records started activities without running them.
 * pickPlace and pickPicture hold the map and picture flows that both forms share, while started,
 * names and text read back what a screen launched or shows. Created events are checked through the
 * serializable extra of the opened event screen and through UserActivityService.getActivity.
 */
package com.evvitix.yuexin.event;

import static com.evvitix.yuexin.service.EventServiceTest.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.ChoosePlaceActivity;
import com.evvitix.yuexin.activity.HomeActivity;
import com.evvitix.yuexin.activity.StarThingsActivity;
import com.evvitix.yuexin.activity.StarThingsAddActivity;
import com.evvitix.yuexin.activity.StarThingsItemMainActivity;
import com.evvitix.yuexin.activity.StarThingsQuickCreateActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.Start;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.InitService;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.sqldata.TypeHelper;
import com.evvitix.yuexin.view.LocationDialog;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Events: the list and its panel, the quick and the detailed form, the map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Places.class)
public class EventCreateTest {
	/**
	 * Runs before every test, so the backend, screen size, type table, city and known places are
	 * set before any screen is built.
	 */
	@Before
	public void device() throws Exception {
		Backend.start();
		YuexinApplication.setScreenWidth(320);
		YuexinApplication.setScreenHeight(470);
		// what IndexActivity caches at start and what the planet screens' reverse geocoding leaves
		new TypeHelper(RuntimeEnvironment.getApplication()).insert(InitService.GetTypes());
		YuexinApplication.city = "广州市";
		known("天河体育中心", 23.137, 113.325, "广州市");
		known("星巴克天河店", 23.131, 113.330, "广州市");
	}

	/**
	 * Keeps the last six digits of nanoTime; for example, 123456789012 gives qa789012, a short
	 * name that differs between runs.
	 */
	static String name(String prefix) {
		return prefix + System.nanoTime() % 1000000;
	}

	/**
	 * The first address line is city plus name, for example 广州市天河体育中心, which the quick form later
	 * shows in txtAddress, while the detailed form's txtName shows the feature name alone.
	 */
	static void known(String name, double lat, double lon, String city) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, city + name);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setLocality(city);
		Start.Places.KNOWN.add(a);
	}

	/**
	 * Casts without checking, so an id missing from the screen gives a NullPointerException.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The next screen the app started of this class (earlier ones, e.g. for a result, are passed over). */
	static Intent started(Class<?> type) {
		// Consumes started intents in order, so those passed over are gone for later calls.
		// Intents without a component are skipped, and running out raises an AssertionError.
		for (Intent i; (i = Ui.nextStarted()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		throw new AssertionError("not started: " + type.getSimpleName());
	}

	/**
	 * Creates the event directly through the service instead of a form. The end is the begin
	 * date's first 10 characters plus 23:00, for example 2030-06-01 10:00 gives 2030-06-01 23:00;
	 * the address is city plus title.
	 */
	static UserActivity event(String title, String type, String city, String x, String y, String begin, long uid)
			throws Exception {
		return UserActivityService.addUserActivity(title, begin, begin.substring(0, 10) + " 23:00", 0, 1, 20,
				city + title, "", type, title, String.valueOf(uid), x, y, "quick_sport.png", city);
	}

	/** On the map screen the form opened, the user searches the text, picks the first hit and finishes. */
	static void pickPlace(Activity form, String search) throws Exception {
		// The map screen is started by hand with the intent the form asked for. Its search result
		// dialog appears asynchronously, so the loop idles the main looper for up to 100 × 20 ms
		// until a LocationDialog shows. The first row is then picked, the confirm button must
		// finish the map, and its result is fed back to the form.
		form.findViewById(R.id.btChoosePlace).performClick();
		IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
		ChoosePlaceActivity map = Ui.start(ChoosePlaceActivity.class, open.intent);
		((EditText) map.findViewById(R.id.edtSearch)).setText(search);
		map.findViewById(R.id.btSearch).performClick();
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof LocationDialog); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsvLocation)).performItemClick(null, 0, 0);
		map.findViewById(R.id.btnEvent).performClick();
		assertTrue(map.isFinishing());
		shadowOf(form).receiveResult(open.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** The user picks a picture in the gallery for the form's image and crops it. */
	static void pickPicture(Activity form, int button, String type) throws Exception {
		// The button opens a source dialog, and choosing the album starts the gallery for a
		// result.
		form.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_layout).performClick();
		IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		// The gallery result points at a real file, copied byte by byte from a bundled drawable
		// into the cache directory, so the crop screen has an image to read.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.png");
		FileOutputStream out = new FileOutputStream(picture);
		java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.qqq);
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		out.close();
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The form then asks for a crop, whose type extra must name the requesting form, as passed
		// in by the caller.
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(type, crop.intent.getStringExtra("type"));
		UserInfoImageCropAvatarActivity cropper = Ui.start(UserInfoImageCropAvatarActivity.class, crop.intent);
		cropper.findViewById(R.id.btnEvent).performClick();
		Ui.settle();
		// Only the result code is handed back, with no data intent; settling after each step lets
		// background work and posted updates finish.
		shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
		Ui.settle();
	}

	@Test
	public void quickFormCreatesTheEventAtThePickedPlaceAndOpensIt() throws Exception {
		Ui.signIn(name("qa"), "pw", true, "113.32", "23.13");
		StarThingsQuickCreateActivity quick = Ui.start(StarThingsQuickCreateActivity.class, null);
		// The default title changes when the sport image is tapped.
		assertEquals("一起吃饭吧", text(quick, R.id.edtTitle));
		quick.findViewById(R.id.imgSport).performClick();
		assertEquals("一起去运动", text(quick, R.id.edtTitle));
		quick.findViewById(R.id.bt_set_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// Wheel indexes 20, 4, 0, 9 and 30 give 2030-05-01 09:30, so the year wheel starts at 2010
		// and month and day count from zero.
		int[] wheels = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute };
		int[] items = { 20, 4, 0, 9, 30 };
		for (int i = 0; i < wheels.length; i++)
			((WheelView) time.findViewById(wheels[i])).setCurrentItem(items[i]);
		time.findViewById(R.id.bt_confirm).performClick();
		assertEquals("2030-05-01 09:30", text(quick, R.id.bt_set_time));
		pickPlace(quick, "天河体育中心");
		assertEquals("广州市天河体育中心", text(quick, R.id.txtAddress));
		quick.findViewById(R.id.btSubmit).performClick();
		Ui.settle();

		// On success the quick form finishes and opens the new event. Its begin time comes back as
		// 2030-05-01T09:30:00, its x as the picked place's longitude 113.325, and its image as the
		// sport preset.
		assertEquals("发起星事成功", ShadowToast.getTextOfLatestToast());
		UserActivity created = (UserActivity) started(StarThingsItemMainActivity.class).getSerializableExtra("userActivity");
		assertTrue(quick.isFinishing());
		assertEquals("一起去运动", created.getName());
		assertEquals("2030-05-01T09:30:00", created.getBeginTime());
		assertEquals(113.325, created.getX(), 1e-6);
		assertEquals("quick_sport.png", created.getImgurl());
		// listed under 广东省 / 广州市 and the quick form's type 聚会活动
		assertTrue(ids(UserActivityService.getActivity("113.32", "23.13", 2, 1, 100, 440000, 440100, 1))
				.contains(created.getAid()));
	}

	@Test
	public void aPublicQuickEventIsConfirmedFirstAndClosesWithTheReviewWarning() throws Exception {
		Ui.signIn(name("qp"), "pw", true, "113.32", "23.13");
		StarThingsQuickCreateActivity quick = Ui.start(StarThingsQuickCreateActivity.class, null);
		// no place yet: nothing is sent
		quick.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		// With no place picked, submit leaves the form open.
		assertFalse(quick.isFinishing());
		RadioButton pub = (RadioButton) quick.findViewById(R.id.rbPublic);
		// Choosing public asks for confirmation: the negative button leaves private checked, the
		// positive one keeps public.
		pub.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.settle();
		assertTrue(((RadioButton) quick.findViewById(R.id.rbPrivate)).isChecked());
		pub.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertTrue(pub.isChecked());
		pickPlace(quick, "天河体育中心");
		quick.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("您创建的公开活动需要通过系统审核才能通过", ShadowToast.getTextOfLatestToast());
		assertTrue(quick.isFinishing());
		// A public event closes the form with the review notice and opens nothing, so no remaining
		// started intent may name the event screen.
		for (Intent i; (i = Ui.nextStarted()) != null;)
			assertFalse(i.getComponent().getClassName().equals(StarThingsItemMainActivity.class.getName()));
	}

	@Test
	public void detailedFormSendsItsTypeTheCroppedPictureAndThePickedPlace() throws Exception {
		Ui.signIn(name("da"), "pw", true, "113.32", "23.13");
		StarThingsAddActivity add = Ui.start(StarThingsAddActivity.class, null);
		((Spinner) add.findViewById(R.id.spinnerType)).setSelection(1);
		int[] fields = { R.id.txtStarTitle, R.id.txtMinNum, R.id.txtMaxNum, R.id.txtbeignDate, R.id.txtbeignTime,
				R.id.txtEndDate, R.id.txtEndTime, R.id.txtDetails };
		// Minimum 5 above maximum 2 is set on purpose: once the picture is given, submit must stop
		// on the count check until the maximum becomes 10.
		String[] values = { "星巴克下午茶", "5", "2", "2030-05-01", "14:00", "2030-05-01", "17:30", "一起喝咖啡" };
		for (int i = 0; i < fields.length; i++)
			((EditText) add.findViewById(fields[i])).setText(values[i]);
		add.findViewById(R.id.btnEvent).performClick();
		// The first submit shows the missing-picture toast, so the picture check runs before the
		// count check.
		assertEquals("请选择星事图片,或者即时拍照!", ShadowToast.getTextOfLatestToast());
		pickPicture(add, R.id.lblImage, "StarThingsAddActivity");
		add.findViewById(R.id.btnEvent).performClick();
		assertEquals("最小人数不能大于最大人数!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.txtMaxNum)).setText("10");
		pickPlace(add, "星巴克天河店");
		assertEquals("星巴克天河店", text(add, R.id.txtName));
		add.findViewById(R.id.btnEvent).performClick();
		Ui.settle();

		assertEquals("发起星事成功", ShadowToast.getTextOfLatestToast());
		UserActivity created = (UserActivity) started(StarThingsItemMainActivity.class).getSerializableExtra("userActivity");
		// The event must carry type 2, business name and address from the picked place, minimum 5,
		// and an uploaded image name rather than a quick preset.
		assertEquals(2, created.getTypeId());
		assertEquals("星巴克", created.getBusinessName());
		assertEquals("广州市星巴克天河店", created.getAddress());
		assertEquals(5, created.getMincount());
		assertTrue(created.getImgurl().length() > 0 && !created.getImgurl().startsWith("quick_"));
		assertTrue(ids(UserActivityService.getActivity("113.32", "23.13", 2, 1, 100, 440000, 440100, 2))
				.contains(created.getAid()));
	}

	/** The names the list shows, in order (its headers and footer left out). */
	static List<String> names(StarThingsActivity list) {
		// Only UserActivity items are kept, so headers and the footer that the adapter reports are
		// skipped; order follows adapter positions.
		Adapter adapter = ((ListView) list.findViewById(R.id.layout_thing)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof UserActivity)
				names.add(((UserActivity) adapter.getItem(i)).getName());
		return names;
	}

	@Test
	public void theListShowsNearbyEventsAndThePanelFiltersThemByCityAndType() throws Exception {
		long me = Ui.signIn(name("la"), "pw", true, "104.07", "30.66").get_uid();
		YuexinApplication.city = "成都市";
		// Two events in the current city, of different types, and one in another city, all with
		// the same begin time, feed the order and filter checks below.
		event("宽窄巷子喝茶", "聚会活动", "成都市", "104.06", "30.67", "2030-06-01 10:00", me);
		event("春熙路折扣", "商家优惠", "成都市", "104.08", "30.65", "2030-06-01 10:00", me);
		event("自贡灯会", "聚会活动", "自贡市", "104.78", "29.34", "2030-06-01 10:00", me);
		// setup runs create through resume, and settling lets the first load fill the list.
		ActivityController<StarThingsActivity> screen = Robolectric.buildActivity(StarThingsActivity.class).setup();
		Ui.settle();
		StarThingsActivity list = screen.get();
		List<String> all = names(list);
		// back on the list after the refresh interval: reloaded, each event shown once
		PreferenceManager.getDefaultSharedPreferences(list).edit()
				.putLong(ConstData.LAST_REFRESH_TIME + R.id.layout_thing, 0).commit();
		// With the stored refresh time set to 0, pause and resume reload the list. The names must
		// equal the first load, and the HashSet size shows that none appears twice.
		screen.pause().resume();
		Ui.settle();
		assertEquals(all, names(list));
		assertEquals(new java.util.HashSet<String>(all).size(), all.size());
		// The current city's event must come before the other city's.
		assertTrue(all.indexOf("宽窄巷子喝茶") >= 0 && all.indexOf("宽窄巷子喝茶") < all.indexOf("自贡灯会"));
		assertTrue(all.contains("春熙路折扣"));
		// the hot gallery: this city's events
		Gallery hot = (Gallery) list.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, hot.getVisibility());
		// Builds the first gallery item straight from the adapter and reads its title; either
		// current-city event may come first.
		String first = ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.txtTitle)).getText().toString();
		assertTrue(first.equals("宽窄巷子喝茶") || first.equals("春熙路折扣"));

		// the side menu's panel: 四川省 / 成都市, type 聚会活动
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((WheelView) home.findViewById(R.id.province)).setCurrentItem(23);
		((WheelView) home.findViewById(R.id.city)).setCurrentItem(1);
		// Each type is clicked in the grid and searched in turn, and the list must then hold only
		// that type's event.
		android.widget.GridView types = (android.widget.GridView) home.findViewById(R.id.gvwType);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0);
		home.findViewById(R.id.btn_search).performClick();
		Ui.settle();
		assertEquals(List.of("宽窄巷子喝茶"), names(list));
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 0);
		home.findViewById(R.id.btn_search).performClick();
		Ui.settle();
		assertEquals(List.of("春熙路折扣"), names(list));

		// an item opens the event (the list's two headers come first)
		ListView rows = (ListView) list.findViewById(R.id.layout_thing);
		// Position 2 is the first event row, because the two headers take 0 and 1; after the last
		// filter it is the only event left.
		rows.performItemClick(null, 2, 0);
		UserActivity opened = (UserActivity) started(StarThingsItemMainActivity.class).getSerializableExtra("userActivity");
		assertEquals("春熙路折扣", opened.getName());
	}

	@Test
	public void showModeOnlyShowsThePlace() {
		// Given only a location extra, the map opens in show mode: its title reads 地图, and both
		// the search bar and the confirm button are hidden.
		Intent show = new Intent().putExtra("location", new double[] { 23.137, 113.325 });
		ChoosePlaceActivity map = Ui.start(ChoosePlaceActivity.class, show);
		assertEquals("地图", text(map, R.id.NavigateTitle));
		assertEquals(View.GONE, map.findViewById(R.id.layout_search).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.btnEvent).getVisibility());
	}
}
