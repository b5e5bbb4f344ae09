/*
 * Robolectric tests of the profile's list screens, run against the test backend. Each test creates
 * users, events, planets and follows through the service classes, opens a screen with open() and
 * reads row texts with rows(), which asks the list's adapter for every row view between the header
 * and the footer. Opening a screen, tapping load more and tapping a row button are each followed
 * by settle(). It first waits for the AsyncTask pool to go idle and only then runs the main
 * thread, so assertions see a finished page. The tests cover page sizes and the short last page,
 * the order rows come in, offline reuse of the last loaded rows, and rows reaching a list only
 * once the main thread runs.
 */
package com.evvitix.yuexin.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.activity.DynamicActivity;
import com.evvitix.yuexin.activity.LableActivity;
import com.evvitix.yuexin.activity.MyStarThingActivity;
import com.evvitix.yuexin.activity.NotifyActivity;
import com.evvitix.yuexin.activity.StarThingsItemActivity;
import com.evvitix.yuexin.activity.UVActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.util.Base64Encoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists a profile opens: medals, U/V history, dynamics, notifications, my events. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListsTest {
	/**
	 * Base64 text sent as the avatar at registration and as the planet picture; no test reads it
	 * back.
	 */
	static final String PNG = "iVBORw0KGgo=";

	@Before
	public void backend() throws Exception {
		// Runs before every test so the service calls in each test have a server to reach.
		Backend.start();
	}

	/**
	 * Lets the background loading end before the main thread runs again: these screens fill their
	 * lists off the main thread, and a layout pass meanwhile fails (as it can on a device).
	 */
	static void settle() {
		// The cast gives access to the active-thread count and the queue, which the plain Executor
		// type does not offer.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 25 ms for at most 400 rounds, about 10 seconds, and stops at the first round
		// in which no task runs and none is queued; if the pool never empties, the loop simply
		// ends and the caller goes on.
		for (int i = 0; i < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
			SystemClock.sleep(25);
		// The main thread runs what the tasks posted back only after the pool is idle, which is
		// the order the method's doc asks for.
		Ui.settle();
	}

	/** Opens a list screen: created, its first page loaded, then shown. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Only create() runs first, so the first page can load before start, resume and the first
		// layout pass.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
		settle();
		screen.start().resume().visible();
		// A second wait covers any loading that start or resume begins.
		settle();
		return screen.get();
	}

	/** Another user, registered and logged in on the server. */
	static UserAccount user(String nick) throws Exception {
		// A fresh login name for each call: a nanoTime ending in 4821337 gives "o4821337", with at
		// most seven digits after the prefix.
		String name = "o" + System.nanoTime() % 10000000;
		UserAccountService.register(name, name + "@mail.example", "pw", "113.26", "23.13", nick, "true", PNG,
				"1990-01-01");
		// The account returned by login carries the uid and token that later service calls need.
		return UserAccountService.login(name, "pw", "113.26", "23.13");
	}

	static UserActivity event(UserAccount creator, String title) throws Exception {
		// Every event gets the same fixed 2030 times and place, and the title serves as both name
		// and content, so rows and dynamics can be matched by title alone.
		return UserActivityService.addUserActivity(title, "2030-05-01 10:00", "2030-05-01 18:00", 0, 1, 50, "白云山", "",
				"聚会活动", title, String.valueOf(creator.get_uid()), "113.26", "23.13", "", "广州");
	}

	/**
	 * Returns the new planet's id. In these tests autype 0 lets a join appear at once as a joined
	 * dynamic, while 1 turns a join into an application the owner approves, as the texts asserted
	 * in j17 and j18 show.
	 */
	static long planet(UserAccount owner, String name, int autype) throws Exception {
		return PlanetService.getPost("一起玩", name, "户外", "113.26", "23.13", "广州", owner.get_uid(), "广州", PNG, autype);
	}

	/** The texts of the rows the list view knows of (title view), header and footer left out. */
	static List<String> rows(Activity screen, int listId, int textId) {
		ListView list = (ListView) screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Adapter positions include the header views, so the loop runs from the header count up to
		// the count minus the footers: with one header, ten rows and one footer, getCount() is 12
		// and i runs from 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	/** Taps the button of a notification row (position counted without the header). */
	static void tapRowButton(NotifyActivity notify, int row) {
		ListView list = (ListView) notify.findViewById(R.id.lsvNotify);
		// The +1 steps over exactly one header view in front of the rows, so row 0 is the first
		// notification.
		View button = list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btnSubmit);
		// Checking that the button is visible first makes a row without an action fail here, not
		// through a click that does nothing.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The tap reaches the server in the background; the wait lets its toast appear before the
		// caller reads it.
		settle();
	}

	static void loadMore(Activity screen) {
		// The load-more button asks for the next page, and the wait lets it arrive below the rows
		// already shown.
		screen.findViewById(R.id.bt_load_more).performClick();
		settle();
	}

	@Test
	public void j15MyMedalsOpenFromTheProfileStrip() throws Exception {
		UserAccount me = Ui.signIn("md" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		// One uploaded photo earns the second medal, the one for a first album photo.
		UserAccountService.addPhoto(me.get_uid(), "", new Base64Encoder().GetEncoded(AlbumTest.png()), me.getToken());
		UserInfoActivity info = Ui.start(UserInfoActivity.class, null);
		Gallery medals = (Gallery) info.findViewById(R.id.gallery);
		// A click on the strip's first item starts the medal list; Ui.nextStarted() then hands
		// that intent to Ui.start.
		medals.performItemClick(null, 0, 0);
		LableActivity lable = Ui.start(LableActivity.class, Ui.nextStarted());
		// Medals come in the order they were earned: registration first, then the photo.
		assertEquals(List.of("新人勋章", "摄影达人"), rows(lable, R.id.lsvlable, R.id.txtTitle));
		assertEquals(List.of("注册成为约信用户", "在相册上传第一张照片"), rows(lable, R.id.lsvlable, R.id.txtDetail));
	}

	@Test
	public void j16MyVPointsArePagedByTenUntilAShortPage() throws Exception {
		UserAccount me = Ui.signIn("uv" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		String picture = new Base64Encoder().GetEncoded(AlbumTest.png());
		// Ten uploads on top of registration give the twelve records counted below.
		for (int i = 0; i < 10; i++)
			UserAccountService.addPhoto(me.get_uid(), "", picture, me.getToken());
		// register 10, ten photos 2 each, the photo medal 10: twelve V records
		Intent intent = new Intent().putExtra("userid", me.get_uid()).putExtra("UVType", 2);
		UVActivity uv = open(UVActivity.class, intent);
		assertEquals("V值记录", ((TextView) uv.findViewById(R.id.txtUVRecord)).getText().toString());
		List<String> page = rows(uv, R.id.lsvUV, R.id.txtControl);
		assertEquals(10, page.size());
		// Rows run newest first: rows 0 to 8 are nine photos and row 9 is the medal earned with
		// the first photo, so page two holds that first photo and the registration.
		assertEquals("获得勋章摄影达人", page.get(9));
		assertEquals("10", rows(uv, R.id.lsvUV, R.id.txtGain).get(9));
		loadMore(uv);
		assertEquals(List.of("上传照片", "注册奖励"), rows(uv, R.id.lsvUV, R.id.txtControl).subList(10, 12));
		// A third request finds nothing: the screen toasts and keeps all twelve rows.
		loadMore(uv);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(uv, R.id.lsvUV, R.id.txtControl).size());

		UVActivity u = open(UVActivity.class, new Intent().putExtra("userid", me.get_uid()).putExtra("UVType", 1));
		// This user has only two U records, so one page holds both.
		assertEquals(List.of("5", "20"), rows(u, R.id.lsvUV, R.id.txtGain));
	}

	@Test
	public void j17MyDynamicsAndMyFriendsAsTheServerWritesThemWithoutPrivateOnes() throws Exception {
		UserAccount me = Ui.signIn("dy" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		UserAccount bob = user("bob"), carol = user("carol");
		// Both follows are written with focus type 2, and each becomes a dynamic of mine that my
		// own feed shows in the server's wording: my nickname followed by the followed-you text.
		UserAccountService.focus(me.get_uid(), bob.get_uid(), 2);
		UserAccountService.focus(me.get_uid(), carol.get_uid(), 2);
		long outdoor = planet(carol, "户外星球", 0);
		// The join and the added power on carol's type-0 planet each become a dynamic of bob,
		// followed by the event he starts.
		PlanetService.getJoin(bob.get_uid(), outdoor);
		PlanetService.addPower(outdoor, bob.get_uid());
		event(bob, "周末烧烤");
		// carol's invitation to bob and bob's medal for his first photo are private notices
		UserAccountService.addPhoto(bob.get_uid(), "", new Base64Encoder().GetEncoded(AlbumTest.png()), bob.getToken());
		PlanetService.getInsertStarGroupUser(String.valueOf(bob.get_uid()), carol.get_uid(), planet(carol, "摄影星球", 1));

		DynamicActivity dynamic = open(DynamicActivity.class, new Intent().putExtra("userid", me.get_uid()));
		assertEquals(List.of(me.getDiminutive() + "关注了你", me.getDiminutive() + "关注了你"),
				rows(dynamic, R.id.lstDynamic, R.id.txtTitle));
		dynamic.findViewById(R.id.btnEvent).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btFriendDynamic).performClick();
		settle();
		// Newest first: the event, then the power, then the join; the invitation and the medal do
		// not appear.
		assertEquals(List.of("bob发起了活动:周末烧烤", "bob签到为星球增加了能量", "bob加入了星球户外星球"),
				rows(dynamic, R.id.lstDynamic, R.id.txtTitle));

		// only the owner chooses between the two feeds
		DynamicActivity his = open(DynamicActivity.class, new Intent().putExtra("userid", bob.get_uid()));
		// On another user's screen the feed switch is hidden, and the list shows that user's own
		// three dynamics.
		assertEquals(View.GONE, his.findViewById(R.id.btnEvent).getVisibility());
		assertEquals(3, rows(his, R.id.lstDynamic, R.id.txtTitle).size());
	}

	@Test
	public void j18NotificationsActOnApprovalAndBothInvitationsAndPageByTen() throws Exception {
		UserAccount me = Ui.signIn("nt" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		UserAccount bob = user("bob"), carol = user("carol");
		// Each loop turn follows me with type 2 and calls focus again with type 1. The 13 rows
		// counted after load more show that each turn leaves one notice, so there are ten follow
		// notices plus the planet invitation, the application and the event invitation.
		for (int i = 0; i < 10; i++) {
			UserAccountService.focus(bob.get_uid(), me.get_uid(), 2);
			UserAccountService.focus(bob.get_uid(), me.get_uid(), 1);
		}
		UserActivity bbq = event(bob, "周末烧烤");
		UserAccountService.getInviteMyFriend(bbq.getAid(), bob.get_uid(), String.valueOf(me.get_uid()));
		long mine = planet(me, "光影星球", 1);
		PlanetService.getJoin(bob.get_uid(), mine);
		long outdoor = planet(carol, "户外星球", 1);
		// carol invites me into her type-1 planet, which makes this the newest notice.
		PlanetService.getInsertStarGroupUser(String.valueOf(me.get_uid()), carol.get_uid(), outdoor);

		NotifyActivity notify = open(NotifyActivity.class, null);
		List<String> page = rows(notify, R.id.lsvNotify, R.id.txtTitle);
		// Newest first, so the last three actions lead the list, ahead of the follow notices.
		assertEquals(List.of("carol邀请你加入星球户外星球", "bob申请加入星球:光影星球", "bob邀请你参加活动周末烧烤", "bob关注了你"),
				page.subList(0, 4));
		assertEquals(10, page.size());
		loadMore(notify);
		// Load more adds the remaining three of the thirteen notices.
		assertEquals(13, rows(notify, R.id.lsvNotify, R.id.txtTitle).size());
		// a refresh goes back to the first page, and the list shows it
		notify.findViewById(R.id.pull_to_refresh_header).performClick();
		settle();
		ListView shown = (ListView) notify.findViewById(R.id.lsvNotify);
		// The count is read straight from the ListView rather than through rows(), so it checks
		// what the list shows after the refresh: one page of ten again.
		assertEquals(10, shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());

		// Row 0 is carol's planet invitation, row 1 bob's application to my planet and row 2 his
		// event invitation; each tap sends that row's action to the server.
		tapRowButton(notify, 0);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		tapRowButton(notify, 1);
		assertEquals("批准成功", ShadowToast.getTextOfLatestToast());
		tapRowButton(notify, 2);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		List<Long> members = new ArrayList<Long>();
		for (UserAccount u : UserAccountService.getActivityUserList(bbq.getAid()))
			members.add(u.get_uid());
		// The event's members now list its creator and then me.
		assertEquals(List.of(bob.get_uid(), me.get_uid()), members);
		// An approved application and an accepted invitation leave different member statuses.
		assertEquals("通过审核", status(mine, bob.get_uid()));
		assertEquals("正常", status(outdoor, me.get_uid()));

		// a second tap: the server refuses and says why
		tapRowButton(notify, 0);
		assertEquals("您已经是该星球成员了", ShadowToast.getTextOfLatestToast());
		tapRowButton(notify, 1);
		// A second approval is refused with the server's data error text.
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		tapRowButton(notify, 2);
		assertEquals("您已经报名了", ShadowToast.getTextOfLatestToast());
	}

	static String status(long gid, long uid) throws Exception {
		// Scans the planet's member list for the uid and returns that member's status, or null
		// when the user is not a member.
		for (PlanetAdministrator m : PlanetService.getStarGroupUsers(gid))
			if (m.getUserAccount().get_uid() == uid)
				return m.getStatus();
		return null;
	}

	@Test
	public void j19MyEventsArePagedByTwentyAndOpenTheirDetails() throws Exception {
		UserAccount me = Ui.signIn("ev" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		UserAccount bob = user("bob");
		// 21 joined events make one full page of twenty and a short page of one.
		for (int i = 1; i <= 21; i++)
			UserAccountService.joinActivity(event(bob, "星事" + i).getAid(), me.get_uid());
		MyStarThingActivity mine = open(MyStarThingActivity.class, new Intent().putExtra("userid", me.get_uid()));
		List<String> page = rows(mine, R.id.lstStarThings, R.id.txtStarThings);
		assertEquals(20, page.size());
		// Newest first: the last event joined heads the list, and the first one starts page two at
		// index 20.
		assertEquals("星事21", page.get(0));
		loadMore(mine);
		assertEquals("星事1", rows(mine, R.id.lstStarThings, R.id.txtStarThings).get(20));
		loadMore(mine); // the short page was the last one
		assertEquals(mine.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) mine.findViewById(R.id.lstStarThings);
		// Position 1 is the first row behind the single header, here the newest event; its intent
		// carries the whole UserActivity as a Serializable extra.
		list.performItemClick(null, 1, 0);
		Intent details = Ui.nextStarted();
		assertEquals(StarThingsItemActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("星事21", ((UserActivity) details.getSerializableExtra("userActivity")).getName());

		// a user who has joined nothing: the list stays empty
		MyStarThingActivity none = open(MyStarThingActivity.class, new Intent().putExtra("userid", user("x").get_uid()));
		// With no events the list holds no rows, and the screen stays open rather than finishing.
		assertTrue(rows(none, R.id.lstStarThings, R.id.txtStarThings).isEmpty());
		assertFalse(none.isFinishing());
	}

	@Test
	public void offlineMyEventsAreTheRowsLastLoaded() throws Exception {
		UserAccount me = Ui.signIn("of" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		UserAccount bob = user("bob");
		for (int i = 1; i <= 21; i++)
			UserAccountService.joinActivity(event(bob, "星事" + i).getAid(), me.get_uid());
		Intent intent = new Intent().putExtra("userid", me.get_uid());
		// Loading the first page online leaves these rows where the offline screen can find them.
		List<String> online = rows(open(MyStarThingActivity.class, intent), R.id.lstStarThings, R.id.txtStarThings);
		assertEquals(20, online.size());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network state can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the screen has to fall back on the rows loaded last.
		shadowOf(cm).setActiveNetworkInfo(null);
		MyStarThingActivity mine = open(MyStarThingActivity.class, intent);
		assertEquals(online, rows(mine, R.id.lstStarThings, R.id.txtStarThings));
		loadMore(mine); // offline: the cached rows again
		shadowOf(cm).setActiveNetworkInfo(network);
		loadMore(mine); // online again: page 2
		// Back online, load more fetches page two, whose one row lands at index 20 behind the
		// twenty cached rows.
		assertEquals("星事1", rows(mine, R.id.lstStarThings, R.id.txtStarThings).get(20));
	}

	@Test
	public void tapOnTheLoadMoreRowOpensNothing() throws Exception {
		MyStarThingActivity none = open(MyStarThingActivity.class, new Intent().putExtra("userid", user("x").get_uid()));
		ListView list = (ListView) none.findViewById(R.id.lstStarThings);
		// The last position is the load-more footer; a tap on it must start no screen.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(Ui.nextStarted());
	}

	/**
	 * My events, V points and dynamics: the loaded rows reach the lists on the UI thread. When the
	 * loading thread has ended, a list is still empty until the UI thread runs (a layout meanwhile
	 * threw, as on a device).
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void loadedRowsReachMyListsOnTheUiThread() throws Exception {
		UserAccount me = Ui.signIn("ui" + System.nanoTime() % 100000, "pw", true, "113.26", "23.13");
		UserAccount bob = user("bob");
		UserAccountService.joinActivity(event(bob, "星事").getAid(), me.get_uid());
		UserAccountService.focus(me.get_uid(), bob.get_uid(), 2);
		// The two arrays run in parallel, pairing each screen with the id of its list.
		Class<?>[] screens = { MyStarThingActivity.class, UVActivity.class, DynamicActivity.class };
		int[] lists = { R.id.lstStarThings, R.id.lsvUV, R.id.lstDynamic };
		for (int i = 0; i < screens.length; i++) {
			// Only create() runs, so the screen is never shown and no layout pass takes place. One
			// set of extras serves all three screens: a userid, plus the UVType that the V record
			// screen reads.
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i],
					new Intent().putExtra("userid", me.get_uid()).putExtra("UVType", 2)).create().get();
			ListView list = (ListView) screen.findViewById(lists[i]);
			// frame is what the adapter counts when there are no rows at all: just the header and
			// footer views.
			int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
			Ui.loaded();
			// The class name as the message identifies which screen failed.
			assertEquals(screens[i].getName(), frame, list.getAdapter().getCount());
			Ui.settle();
			// Once the main looper has run, the posted rows are in the list.
			assertTrue(list.getAdapter().getCount() > frame);
		}
	}
}
