/*
 * Robolectric tests that drive the planet screens for users signed in at this class's own spot.
 * Planets, memberships, powers and friendships are set up directly through PlanetService and
 * UserAccountService. Each screen is started through open with extras given as name, value pairs;
 * the test clicks through it and checks toasts, started intents, list rows, and the server state
 * read back. Role changes reach the screens through the STATE broadcast, which carries a planet id
 * "pid" and a "state"; several tests send it themselves to unlock buttons. Pictures go through
 * pickAndCrop, which answers the picker and then the crop screen. The last test checks that rows
 * loaded off the UI thread reach each list only when the UI thread runs.
 */
package com.evvitix.yuexin.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.NotifyActivity;
import com.evvitix.yuexin.activity.StarPlanetActivity;
import com.evvitix.yuexin.activity.StarPlanetAddActivity;
import com.evvitix.yuexin.activity.StarPlanetItemActivity;
import com.evvitix.yuexin.activity.StarPlanetManagerActivity;
import com.evvitix.yuexin.activity.StarPlanetNewSubjectActivity;
import com.evvitix.yuexin.activity.StarPlanetSubjectActivity;
import com.evvitix.yuexin.activity.StarPlanetSubjectReplyActivity;
import com.evvitix.yuexin.activity.StarPlanetTrendsAcitivity;
import com.evvitix.yuexin.activity.StarPlanetsItemMainActivity;
import com.evvitix.yuexin.activity.StarthingsExerciseRegistrationActivity;
import com.evvitix.yuexin.activity.StartPlanetManagerSettingActivity;
import com.evvitix.yuexin.activity.StarThingsInvtedActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.PowerDialog;
import com.evvitix.yuexin.view.StartPlanteChooseView;

/** Planets (星球) through their screens; the operations themselves: service/PlanetServiceTest. */
@RunWith(RobolectricTestRunner.class)
public class PlanetScreensTest {
	/** A spot of these tests' own, so their planets are the nearest ones. */
	private static final String X = "101.23", Y = "26.57";
	/**
	 * The planet-state broadcast is sticky, so registerReceiver with a null receiver returns the
	 * last one sent. The creator opening a planet sends state 2, and tests send it with a "pid" to
	 * set a screen's role.
	 */
	private static final String STATE = "com.evvitix.yuexin.broadcast.planet.state";

	private static UserAccount user() throws Exception {
		// The name is "pl" plus the last nine digits of System.nanoTime, signed in at this class's
		// spot.
		return Ui.signIn("pl" + System.nanoTime() % 1000000000L, "secret", true, X, Y);
	}

	private static long planet(UserAccount owner, String name, String city, int autype) throws Exception {
		// The planet is placed at YuexinApplication.X and Y as they stand, which some tests change
		// beforehand, with the address "天河路". autype 0 lets anyone join, 1 needs approval, and the
		// returned long is the planet id.
		return PlanetService.getPost("介绍", name, "户外", YuexinApplication.X, YuexinApplication.Y, "天河路",
				owner.get_uid(), city, "", autype);
	}

	/** The screen, started for this user with these extras (name, value, ...). */
	private static <T extends Activity> T open(UserAccount me, Class<T> type, Object... extras) {
		// The acting user is set before the screen starts, so every screen opened this way acts as
		// me.
		YuexinApplication.userAccount = me;
		return Ui.start(type, intent(type, extras));
	}

	private static Intent intent(Class<?> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as name, value pairs; an odd count runs past the array. The cast picks
		// putExtra's Parcelable or Serializable overload, and boxed int, long, boolean and String
		// values go through Serializable, keeping their own type.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Parcelable)
				intent.putExtra((String) extras[i], (Parcelable) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		return intent;
	}

	/** Clicks the view with this id on a screen, a dialog or in a view. */
	private static void click(Object on, int id) {
		// Anything that is neither an Activity nor a Dialog is cast to View, so other arguments
		// fail with ClassCastException.
		View v = on instanceof Activity ? ((Activity) on).findViewById(id)
				: on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
		v.performClick();
		Ui.settle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String role(UserAccount u, long gid) throws Exception {
		// The role is the status text of the user's membership record; it is null once the user
		// has left or was removed.
		return PlanetService.GetStraUsers(u.get_uid(), gid).getStatus();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Planet)
				names.add(((Planet) list.getAdapter().getItem(i)).getStarname());
		return names;
	}

	/** The texts of a list's rows (its header and footer left out). */
	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Skips the header positions at the start and the footer positions at the end. For
		// example, one header, one footer and four items give positions 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private static void itemClick(AdapterView<?> list, int position) {
		// Passes a real row view from getView, so listeners that read the clicked view get one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Ui.settle();
	}

	private static Intent started(Class<?> type) {
		Intent started = Ui.nextStarted();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The picker's image handed back, then the crop screen's bitmap (YuexinApplication.planetbitmap). */
	private static void pickAndCrop(Activity screen, String type) {
		// First the screen must have asked for ACTION_GET_CONTENT, which is answered with
		// RESULT_OK and a file Uri. The screen then has to start the crop screen with its own
		// "type". The bitmap is put into YuexinApplication before the crop's result arrives, and
		// the screen must take it and leave null behind.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(UserInfoImageCropAvatarActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(type, crop.getStringExtra("type"));
		YuexinApplication.setPlanetbitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(crop, 4022, null);
		assertNull(YuexinApplication.getPlanetbitmap());
	}

	@Test
	public void nearbyListSearchPanelOfflineCacheAndOpening() throws Exception {
		UserAccount me = user();
		// Moving X apart makes the first page of ten hold this test's planets.
		YuexinApplication.X = "101.91"; // apart from the other tests' planets: the first page is the nearest ten
		// The key is shared by two planets in different cities, so the city choice decides which
		// one is found.
		String key = "球" + System.nanoTime() % 100000;
		planet(me, "足" + key, "广州市", 0);
		planet(me, "桌游" + System.nanoTime(), "广州市", 0);
		planet(me, "沪" + key, "上海市", 0);
		StarPlanetActivity screen = open(me, StarPlanetActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lstPlanet);
		assertTrue(names(list).containsAll(Arrays.asList("足" + key, "沪" + key)));

		// the side menu's panel: province, city and keyword, as HomeActivity sets it up
		StartPlanteChooseView panel = (StartPlanteChooseView) LayoutInflater.from(screen)
				.inflate(R.layout.startplatent_screening, null);
		panel.initialization();
		panel.loadStarthingsChooseData();
		// The spinner entries begin with a space, and choose matches exactly, so the space is part
		// of the text passed.
		choose((Spinner) panel.findViewById(R.id.spinner_province), " 广东省");
		choose((Spinner) panel.findViewById(R.id.spinner_city), " 广州市");
		((EditText) panel.findViewById(R.id.keywords)).setText(" " + key + " ");
		panel.findViewById(R.id.btn_search).performClick();
		Ui.settle();
		assertEquals(Arrays.asList("足" + key), names(list));
		// Row 1, after the header, shows the tag that marks a planet created by me.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgTag).getVisibility()); // mine

		// an item opens the planet, its id as the int "groupid"; the right button the form
		itemClick(list, 1);
		long gid = ((Planet) list.getAdapter().getItem(1)).getGid();
		// Planet ids are longs, but the planet screen receives this one as the int extra
		// "groupid".
		assertEquals(gid, started(StarPlanetsItemMainActivity.class).getIntExtra("groupid", 0));
		click(screen, R.id.btnEvent);
		started(StarPlanetAddActivity.class);

		// offline: the last list comes from the local cache, and creating is refused
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the new screen shows the same names as the last online list, and
		// btnEvent starts nothing and only shows the no-network toast. The network is restored
		// before the test ends.
		shadowOf(cm).setActiveNetworkInfo(null);
		StarPlanetActivity offline = open(me, StarPlanetActivity.class);
		assertEquals(names(list), names((ListView) offline.findViewById(R.id.lstPlanet)));
		click(offline, R.id.btnEvent);
		assertNull(Ui.nextStarted());
		assertEquals("网络未连接，请检查网络设置", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/** Selects the spinner entry with this text, as a user's choice reaches the listener. */
	private static void choose(Spinner spinner, String entry) {
		// setSelection is paired with a direct call to the listener, so the choice reaches it at
		// once; an entry that is not there fails with AssertionError naming it.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (entry.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
				return;
			}
		throw new AssertionError(entry);
	}

	@Test
	public void createWithTagsModeAndLogoThenEdit() throws Exception {
		UserAccount me = user();
		// The address and city set here are what the created planet stores as its address.
		YuexinApplication.address = "天河体育中心";
		YuexinApplication.city = "广州市";
		StarPlanetAddActivity form = open(me, StarPlanetAddActivity.class);
		assertEquals("创建星球", text(form, R.id.NavigateTitle));
		// An empty name is refused with a toast, and the form stays open.
		click(form, R.id.create_planet_button);
		assertEquals("星球名不能为空", toast());
		assertFalse(form.isFinishing());

		String name = "桌游" + System.nanoTime();
		((EditText) form.findViewById(R.id.txtStarName)).setText(name);
		// The checking radio button makes the planet need approval, as its auType shows after
		// creation.
		click(form, R.id.radiobutton_checking);
		AdapterView<?> tags = (AdapterView<?>) form.findViewById(R.id.planet_tag_gridview);
		// Tag positions 2 and 3 give "桌游,90后"; clicking position 2 again adds no duplicate.
		tags.performItemClick(null, 2, 0);
		tags.performItemClick(null, 3, 0);
		tags.performItemClick(null, 2, 0); // already there
		assertEquals("桌游,90后", text(form, R.id.planet_tag_edit));
		click(form, R.id.lblImage);
		click(ShadowDialog.getLatestDialog(), R.id.photo_album_layout);
		pickAndCrop(form, "StarPlanetAddActivity");
		click(form, R.id.create_planet_button);
		assertTrue(form.isFinishing());
		assertEquals("创建成功", toast());
		// The sticky search-planet broadcast exists after creating, which registerReceiver with a
		// null receiver shows.
		assertNotNull(RuntimeEnvironment.getApplication().registerReceiver(null,
				new IntentFilter("com.evvitix.yuexin.broadcast.search.planet")));
		// The nanoTime-based name makes the first search hit the new planet.
		Planet created = PlanetService.searchPlanets(1, 10, X, Y, 440100, 440000, name).get(0);
		assertEquals("需要审核", created.getAuType());
		assertEquals("天河体育中心", created.getAddress());
		// The logo picked through pickAndCrop is stored as a non-empty starlogo.
		assertTrue(created.getStarlogo().length() > 0);

		// edit: the manager's row opens the form filled from the planet; it saves through Edit
		StarPlanetAddActivity edit = open(me, StarPlanetAddActivity.class, "groupID", created.getGid(), "edit", true);
		assertEquals("编辑资料", text(edit, R.id.NavigateTitle));
		assertEquals("修改星球", text(edit, R.id.create_planet_button));
		assertEquals(name, text(edit, R.id.txtStarName));
		((EditText) edit.findViewById(R.id.txtStarRemark)).setText("每周五晚上");
		click(edit, R.id.create_planet_button);
		assertEquals("修改成功", toast());
		assertEquals("每周五晚上", PlanetService.getGetStarGroup(created.getGid()).getStarremark());
	}

	@Test
	public void rolesJoinLeaveCancelAndTheCreator() throws Exception {
		UserAccount owner = user(), b = user();
		long open = planet(owner, "开放" + System.nanoTime(), "广州市", 0);
		long closed = planet(owner, "审核" + System.nanoTime(), "广州市", 1);
		final List<Integer> states = new ArrayList<Integer>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records every STATE broadcast's state, with 99 standing for a missing extra, so
				// the creator's opening can be checked below.
				states.add(intent.getIntExtra("state", 99));
			}
		}, new IntentFilter(STATE));

		// tab 0 shows the planet and hands it to the tab host
		StarPlanetItemActivity detail = open(b, StarPlanetItemActivity.class, "groupid", open, "state", 0);
		assertEquals("ID:" + open, text(detail, R.id.txtPlanetID));
		assertEquals("允许任何人加入", text(detail, R.id.textView_condition));
		assertEquals("1", text(detail, R.id.planet_num));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgPhoto_tag).getVisibility()); // the creator's badge

		StarPlanetsItemMainActivity visitor = open(b, StarPlanetsItemMainActivity.class, "groupid", (int) open);
		assertEquals("加入星球", text(visitor, R.id.exit_planet));
		assertEquals(View.GONE, visitor.findViewById(R.id.btn_through).getVisibility());
		assertEquals(View.GONE, visitor.findViewById(R.id.btnEvent).getVisibility());
		click(visitor, R.id.layout_exit_planet);
		assertEquals("加入星球成功", toast());
		assertEquals("退出星球", text(visitor, R.id.exit_planet));
		// After joining, the sticky state broadcast holds 3.
		assertEquals(3, RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(STATE))
				.getIntExtra("state", 0));
		// Leaving as a member needs the confirm dialog's positive button; afterwards the role is
		// null and the button offers joining again.
		click(visitor, R.id.layout_exit_planet); // a member confirms first
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals("退出成功", toast());
		assertEquals("加入星球", text(visitor, R.id.exit_planet));
		assertNull(role(b, open));

		StarPlanetsItemMainActivity applicant = open(b, StarPlanetsItemMainActivity.class, "groupid", (int) closed);
		// On a planet that needs approval, joining becomes a request, and cancelling it needs no
		// confirmation.
		click(applicant, R.id.layout_exit_planet);
		assertEquals("请求成功,等待管理员验证...", toast());
		assertEquals("取消申请", text(applicant, R.id.exit_planet));
		click(applicant, R.id.layout_exit_planet); // no confirmation to cancel
		assertEquals("取消申请成功", toast());
		assertNull(role(b, closed));

		// the creator: managing and moving shown, the topics tab in front, leaving refused
		states.clear();
		StarPlanetsItemMainActivity creator = open(owner, StarPlanetsItemMainActivity.class, "groupid", (int) open);
		assertEquals(Arrays.asList(2), states);
		// For the creator the tab host opens on tab 3, the topics tab, and shows the move button.
		assertEquals(3, ((TabHost) creator.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(View.VISIBLE, creator.findViewById(R.id.btn_through).getVisibility());
		click(creator, R.id.layout_exit_planet);
		assertEquals("您是创建者不能退出星球", toast());
		assertEquals("超级管理员", role(owner, open));
		click(creator, R.id.btnEvent);
		// The manager screen gets the planet id as a long "groupID" and the creator's state 2.
		Intent manager = started(StarPlanetManagerActivity.class);
		assertEquals(open, manager.getLongExtra("groupID", 0));
		assertEquals(2, manager.getIntExtra("state", 0));
		click(creator, R.id.layout_invite_friend);
		assertEquals("insertPlanetMember", started(StartPlanetManagerSettingActivity.class).getStringExtra("type"));
	}

	@Test
	public void membersAndDynamicsWithTheApprovalButton() throws Exception {
		UserAccount owner = user(), b = user();
		long gid = planet(owner, "审核" + System.nanoTime(), "广州市", 1);
		PlanetService.getJoin(b.get_uid(), gid);

		StarthingsExerciseRegistrationActivity members = open(owner, StarthingsExerciseRegistrationActivity.class,
				"groupID", gid, "state", 2);
		AdapterView<?> grid = (AdapterView<?>) members.findViewById(R.id.registration_gridView);
		assertEquals(1, grid.getAdapter().getCount()); // the applicant is not a member yet
		itemClick(grid, 0);
		Intent profile = started(UserInfoActivity.class);
		assertEquals(owner.get_uid(), profile.getLongExtra("userId", 0));
		// The profile receives both userId and state as longs.
		assertEquals(2L, profile.getLongExtra("state", 0));

		// the application in the feed: its button only for a role above 0, which the tab host broadcasts
		StarPlanetTrendsAcitivity feed = open(owner, StarPlanetTrendsAcitivity.class, "groupID", gid, "state", 0);
		ListView list = (ListView) feed.findViewById(R.id.starplanet_listview);
		// The first row's title is the applicant's nickname, a fixed text, and the planet's name.
		assertEquals(b.getDiminutive() + "申请加入星球:" + PlanetService.getGetStarGroup(gid).getStarname(),
				rows(list, R.id.txtTitle).get(0));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btnSubmit).getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(STATE).putExtra("pid", gid).putExtra("state", 2));
		Ui.settle();
		View button = list.getAdapter().getView(1, null, list).findViewById(R.id.btnSubmit);
		assertEquals("批准加入", ((TextView) button).getText().toString());
		button.performClick();
		Ui.settle();
		assertEquals("批准成功", toast());
		// Approving turns the applicant's role into "通过审核".
		assertEquals("通过审核", role(b, gid));
	}

	@Test
	public void postingFollowsTheRoleATopicWithAPictureAndAReply() throws Exception {
		UserAccount owner = user(), b = user();
		long gid = planet(owner, "话题" + System.nanoTime(), "广州市", 0);
		PlanetService.getJoin(b.get_uid(), gid);
		// b becomes a member with power added, yet the topics list stays hidden until a broadcast
		// for this planet arrives.
		PlanetService.addPower(gid, b.get_uid());

		StarPlanetSubjectActivity topics = open(b, StarPlanetSubjectActivity.class, "groupID", gid, "state", 0);
		assertEquals(View.GONE, topics.findViewById(R.id.planet_listView).getVisibility());
		Context app = RuntimeEnvironment.getApplication();
		// A broadcast for another pid is ignored; only the matching gid with state 4 shows the
		// list.
		app.sendBroadcast(new Intent(STATE).putExtra("pid", gid + 1).putExtra("state", 4)); // another planet
		Ui.settle();
		assertEquals(View.GONE, topics.findViewById(R.id.planet_listView).getVisibility());
		app.sendBroadcast(new Intent(STATE).putExtra("pid", gid).putExtra("state", 4));
		Ui.settle();
		assertEquals(View.VISIBLE, topics.findViewById(R.id.planet_listView).getVisibility());
		click(topics, R.id.btSubmit);
		// Posting starts the new-topic form for a result, with the planet id as the long "gid".
		Intent post = shadowOf(topics).getNextStartedActivityForResult().intent;
		assertEquals(gid, post.getLongExtra("gid", 0));

		StarPlanetNewSubjectActivity form = Ui.start(StarPlanetNewSubjectActivity.class, post);
		EditText edit = (EditText) form.findViewById(R.id.weibo_editText);
		click(form, R.id.btnEvent);
		// An empty post gives no toast; the hint changes instead.
		assertEquals(" 没有输入任何文字", edit.getHint().toString());
		// 141 characters show the counter at -1, so the limit is 140: 140 - 141 = -1, and sending
		// is refused with a toast.
		edit.setText(new String(new char[141]).replace('\0', '球'));
		assertEquals("-1", text(form, R.id.weibo_textView));
		click(form, R.id.btnEvent);
		assertEquals("超出字数限制", toast());
		edit.setText("周六踢球");
		click(form, R.id.weibo_picture);
		pickAndCrop(form, "StarPlanetNewSubjectActivity");
		assertEquals(View.VISIBLE, form.findViewById(R.id.pic2).getVisibility());
		click(form, R.id.btnEvent);
		assertTrue(form.isFinishing());
		assertEquals("发表话题成功", toast());
		// A successful post finishes with result code 1; handing that result to the topics screen
		// reloads its list.
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(topics).receiveResult(post, 1, null); // the list reloads
		Ui.settle();
		ListView list = (ListView) topics.findViewById(R.id.starplanet_listview);
		assertEquals(Arrays.asList("周六踢球"), rows(list, R.id.txtContent));
		// Row 1, after the header, shows the topic's picture, and its "picUrl" ends in ".png".
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imgPhoto).getVisibility());

		itemClick(list, 1);
		Intent thread = started(StarPlanetSubjectReplyActivity.class);
		assertTrue(thread.getStringExtra("picUrl").endsWith(".png"));
		// The owner replies. An empty reply is refused, and a sent reply clears the field and
		// appears as the only row.
		YuexinApplication.userAccount = owner;
		StarPlanetSubjectReplyActivity replies = Ui.start(StarPlanetSubjectReplyActivity.class, thread);
		assertEquals("周六踢球", text(replies, R.id.subjectr_content));
		click(replies, R.id.btSubmit);
		assertEquals("回复话题不能为空", toast());
		((EditText) replies.findViewById(R.id.edtContent)).setText("算我一个");
		click(replies, R.id.btSubmit);
		assertEquals("回复话题成功", toast());
		assertEquals("", text(replies, R.id.edtContent));
		assertEquals(Arrays.asList("算我一个"), rows((ListView) replies.findViewById(R.id.starplanet_listview), R.id.txtContent));
	}

	@Test
	public void theEnergyDialogOnceADayForMembersOnly() throws Exception {
		UserAccount owner = user(), b = user(), visitor = user();
		long gid = planet(owner, "能量" + System.nanoTime(), "广州市", 0);
		PlanetService.getJoin(b.get_uid(), gid);
		// A plain member opening the topics with state 4 gets the power dialog.
		open(b, StarPlanetSubjectActivity.class, "groupID", gid, "state", 4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PowerDialog && dialog.isShowing());
		View add = dialog.findViewById(R.id.txt_add_power);
		add.performClick();
		Ui.settle();
		assertEquals("加能量成功!", toast());
		// A second tap on the same day fails, so the week's sign count stays at 1.
		add.performClick(); // a second tap the same day
		Ui.settle();
		assertEquals("加能量失败!", toast());
		assertEquals(1, PlanetService.getGetStarGroup(gid).getWeekSignCount());

		// Neither b's second opening nor the visitor's state 0 opening brings a new dialog; up to
		// 100 settles let the first dialog's animation close it.
		open(b, StarPlanetSubjectActivity.class, "groupID", gid, "state", 4);
		open(visitor, StarPlanetSubjectActivity.class, "groupID", gid, "state", 0);
		for (int i = 0; i < 100 && dialog.isShowing(); i++)
			Ui.settle(); // the one cover animation (about a second) closes it
		assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());

		// a member who leaves before the server answers the check gets no dialog
		UserAccount c = user();
		PlanetService.getJoin(c.get_uid(), gid);
		String port = System.getProperty("http.proxyPort");
		// http.proxyPort points at a local socket that never answers, so the check is still
		// pending when the screen finishes. The port is put back in finally, and after settling
		// the latest dialog is still the earlier one.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			YuexinApplication.userAccount = c;
			Robolectric.buildActivity(StarPlanetSubjectActivity.class,
					intent(StarPlanetSubjectActivity.class, "groupID", gid, "state", 4)).setup().get().finish();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		Ui.settle();
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void managerRowsSetAdminRemoveWithSelectAllAndInviteAFriend() throws Exception {
		UserAccount owner = user(), b = user(), c = user(), friend = user();
		long gid = planet(owner, "管理" + System.nanoTime(), "广州市", 1);
		// Each member joins the approval-needing planet and is then passed by the owner, so both
		// hold full membership.
		for (UserAccount u : new UserAccount[] { b, c }) {
			PlanetService.getJoin(u.get_uid(), gid);
			PlanetService.pass(gid, u.get_uid(), owner.get_uid());
		}
		// Following the friend makes them the one entry the invite list shows.
		UserAccountService.focus(owner.get_uid(), friend.get_uid(), 2);

		StarPlanetManagerActivity manager = open(owner, StarPlanetManagerActivity.class, "groupID", gid, "state", 2);
		int[] rows = { R.id.setting_relative, R.id.remove_relativity, R.id.relativi_add };
		String[] types = { "settingPlanetMember", "romePlanetMember", "addPlanetMember" };
		// Each manager row starts the setting screen with its own "type" and the planet id as a
		// long "groupID".
		for (int i = 0; i < rows.length; i++) {
			click(manager, rows[i]);
			Intent setting = started(StartPlanetManagerSettingActivity.class);
			assertEquals(types[i], setting.getStringExtra("type"));
			assertEquals(gid, setting.getLongExtra("groupID", 0));
		}
		click(manager, R.id.change_relative);
		assertTrue(started(StarPlanetAddActivity.class).getBooleanExtra("edit", false));

		// set admin: the creator's row has no box; one member picked (position 0 is the select-all header)
		StartPlanetManagerSettingActivity admins = open(owner, StartPlanetManagerSettingActivity.class, "groupID", gid,
				"state", 2, "type", "settingPlanetMember");
		ListView list = (ListView) admins.findViewById(R.id.starplanet_listview);
		// Row 1 is the creator, whose row has no checkbox; position 0 is the select-all header.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.setting_checkBox)
				.getVisibility());
		itemClick(list, 0); // a tap on the select-all header row picks nobody
		// Row 2 is b, whose role becomes "管理员".
		itemClick(list, 2);
		click(admins, R.id.btSubmit);
		assertEquals("设置管理员成功", toast());
		assertEquals("管理员", role(b, gid));

		// remove: select all takes the members only, not the admins
		StartPlanetManagerSettingActivity remove = open(owner, StartPlanetManagerSettingActivity.class, "groupID", gid,
				"state", 2, "type", "romePlanetMember");
		// Submitting with nothing ticked is refused with a toast.
		click(remove, R.id.btSubmit);
		assertEquals("没有选择任何成员", toast());
		ListView members = (ListView) remove.findViewById(R.id.starplanet_listview);
		View header = members.getAdapter().getView(0, null, members);
		// Select all changes the header's label to "全不选". It takes c but not the admin b, so c's
		// role is null and b keeps "管理员".
		click(header, R.id.startplanetmanagersetting_all);
		assertEquals("全不选", ((TextView) header.findViewById(R.id.settingstate)).getText().toString());
		click(remove, R.id.btSubmit);
		assertEquals("删除成员成功", toast());
		assertNull(role(c, gid));
		assertEquals("管理员", role(b, gid));

		// invite: my friends are listed; an invited friend joins the closed planet at once
		StartPlanetManagerSettingActivity invite = open(owner, StartPlanetManagerSettingActivity.class, "groupID", gid,
				"state", 2, "type", "insertPlanetMember");
		ListView friends = (ListView) invite.findViewById(R.id.starplanet_listview);
		assertEquals(Arrays.asList(friend.getDiminutive()), rows(friends, R.id.setting_userName));
		// Row 1 is the only friend; once invited, the friend joins the approval-needing planet at
		// once, and getJoin then returns 1.
		itemClick(friends, 1);
		click(invite, R.id.btSubmit);
		assertEquals("邀请成员成功", toast());
		assertEquals(1, PlanetService.getJoin(friend.get_uid(), gid));
	}

	@Test
	public void moveThePlanetToMyLocation() throws Exception {
		UserAccount owner = user();
		long gid = planet(owner, "穿越" + System.nanoTime(), "广州市", 0);
		StarPlanetsItemMainActivity screen = open(owner, StarPlanetsItemMainActivity.class, "groupid", (int) gid);
		// Opening tab 0 hands the planet to the tab host; the move dialog then shows the planet's
		// stored address.
		open(owner, StarPlanetItemActivity.class, "groupid", gid, "state", 2); // tab 0 hands the planet on
		YuexinApplication.X = "113.32";
		YuexinApplication.Y = "23.12";
		YuexinApplication.address = "珠江新城";
		YuexinApplication.city = "广州市";
		click(screen, R.id.btn_through);
		Dialog jump = ShadowDialog.getLatestDialog();
		assertEquals("天河路", ((TextView) jump.findViewById(R.id.planet_location)).getText().toString());
		assertEquals("我的位置:珠江新城", ((TextView) jump.findViewById(R.id.mylocation)).getText().toString());
		// My-location replaces the shown address with YuexinApplication.address, and confirming
		// stores it together with the current X.
		click(jump, R.id.mylocation_button);
		assertEquals("珠江新城", ((TextView) jump.findViewById(R.id.planet_location)).getText().toString());
		click(jump, R.id.btn_confrim);
		assertEquals("穿越成功", toast());
		Planet moved = PlanetService.getGetStarGroup(gid);
		assertEquals("珠江新城", moved.getAddress());
		assertEquals(113.32, moved.getX(), 1e-9);
	}

	@Test
	public void editKeepsThePlaceUnlessMyLocationIsPickedAndTheJoinCondition() throws Exception {
		UserAccount owner = user();
		// The planet is created at this class's X, and then X and the address change, so editing
		// without my-location must keep 天河路, 101.23 and the approval type.
		YuexinApplication.X = X;
		long gid = planet(owner, "编辑" + System.nanoTime(), "广州市", 1);
		YuexinApplication.X = "113.32";
		YuexinApplication.address = "珠江新城";
		StarPlanetAddActivity edit = open(owner, StarPlanetAddActivity.class, "groupID", gid, "edit", true);
		((EditText) edit.findViewById(R.id.txtStarRemark)).setText("每周五晚上");
		click(edit, R.id.create_planet_button);
		assertEquals("修改成功", toast());
		Planet kept = PlanetService.getGetStarGroup(gid);
		assertEquals("天河路", kept.getAddress());
		assertEquals(101.23, kept.getX(), 1e-9);
		assertEquals("需要审核", kept.getAuType());

		edit = open(owner, StarPlanetAddActivity.class, "groupID", gid, "edit", true);
		// Picking my-location during an edit stores the current address.
		click(edit, R.id.mylocation_button);
		click(edit, R.id.create_planet_button);
		assertEquals("珠江新城", PlanetService.getGetStarGroup(gid).getAddress());
	}

	/**
	 * The rows a screen loads reach its list on the UI thread: when the loading threads have ended,
	 * the list is still empty until the UI thread runs (a layout meanwhile would throw, as on a
	 * device).
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void loadedRowsReachTheListsOnTheUiThread() throws Exception {
		UserAccount owner = user(), b = user();
		long gid = planet(owner, "列表" + System.nanoTime(), "广州市", 1);
		// These calls give each screen below something to list: the application for the
		// notification list, a question for the topics, and the friendship for the invite list.
		PlanetService.getJoin(b.get_uid(), gid); // the application is a message to the creator
		PlanetService.getAddStarGroupdQuestion(gid, owner.get_uid(), "周六打球", "");
		UserAccountService.focus(owner.get_uid(), b.get_uid(), 2);
		YuexinApplication.userAccount = owner;
		Intent[] screens = { intent(StarPlanetActivity.class),
				intent(StarPlanetSubjectActivity.class, "groupID", gid, "state", 2),
				intent(StartPlanetManagerSettingActivity.class, "groupID", gid, "state", 2, "type", "settingPlanetMember"),
				intent(NotifyActivity.class), intent(StarPlanetTrendsAcitivity.class, "groupID", gid, "state", 2),
				intent(StarThingsInvtedActivity.class, "groupID", gid, "UID", owner.get_uid()) };
		int[] lists = { R.id.lstPlanet, R.id.starplanet_listview, R.id.starplanet_listview, R.id.lsvNotify,
				R.id.starplanet_listview, R.id.starplanet_listview };
		for (int i = 0; i < screens.length; i++) {
			// Only create() runs, and the loop then waits up to 400 × 25 ms, ten seconds, for the
			// AsyncTask pool to go idle.
			Activity screen = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(screens[i].getComponent().getClassName()), screens[i]).create().get();
			ListView list = (ListView) screen.findViewById(lists[i]);
			// frame counts the header and footer rows. With one of each, the adapter must hold
			// exactly 2 until the UI thread runs, and more after Ui.settle.
			int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			for (int n = 0; n < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); n++)
				Thread.sleep(25);
			assertEquals(screens[i].getComponent().getClassName(), frame, list.getAdapter().getCount());
			Ui.settle();
			assertTrue(list.getAdapter().getCount() > frame);
		}
	}
}
