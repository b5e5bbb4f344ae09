/*
 * Robolectric tests of the push receiver, fed with the broadcasts the JPush service sends. push()
 * builds an intent whose extras carry the cn.jpush.android. prefix, sends it to the application
 * and settles, so the receiver's work and any server fetch are done before the assertions. Chat
 * pushes are checked in the local message, contact and account tables and in the notifications the
 * NotificationManager shadow recorded, sorted by post time. Opened-notification pushes are checked
 * through the next started intent. signIn() clears the application's current user and open chat
 * name before each test, so a chat screen or user left by an earlier test cannot change whether a
 * push is notified.
 */
package com.evvitix.yuexin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.ChatActivity;
import com.evvitix.yuexin.activity.NotifyActivity;
import com.evvitix.yuexin.activity.SettingActivity;
import com.evvitix.yuexin.activity.StarPlanetsItemMainActivity;
import com.evvitix.yuexin.activity.StarThingsItemMainActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.sqldata.UserContactHelper;
import com.evvitix.yuexin.util.CommonUtils;
import com.evvitix.yuexin.util.DateUtil;

/**
 * JPushReceiver as the push service's broadcasts reach it: pushed chat messages are stored and
 * notified (or shown in the open chat), pushed notifications open the screen of their type.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	/**
	 * The two broadcast actions the tests send: a pushed message, and a tap on a shown push
	 * notification.
	 */
	private static final String MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/**
	 * Appended to each name so that two names made in the same millisecond still differ.
	 */
	private static int count;

	private final Application app = RuntimeEnvironment.getApplication();
	private UserAccount me;

	@Before
	public void signIn() throws Exception {
		// Both are static, so they would otherwise keep the values an earlier test left.
		YuexinApplication.currentUser = null;
		YuexinApplication.chatUsername = "";
		me = Ui.signIn(name(), "pw", true, "113.26", "23.13");
	}

	private static String name() {
		// For example "jp12345x0": the last five digits of the clock, then the running count.
		return "jp" + System.currentTimeMillis() % 100000 + "x" + count++;
	}

	/** A user of the backend only: unknown on this device. */
	private static long stranger(String name) throws Exception {
		// Registers on the backend only and returns the uid; no local table knows the user, so a
		// push from them makes the receiver fetch the account.
		return UserAccountService.register(name, name + "@mail.example", "pw", "113.26", "23.13", name, "true",
				"iVBORw0KGgo=", "1990-05-01");
	}

	private void push(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras come in key and value pairs, each key given the cn.jpush.android. prefix; the
		// settle after sending lets the receiver's background work finish.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra("cn.jpush.android." + extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		Ui.settle();
	}

	private void chat(String from, String text) {
		// A chat push names the sender twice: as the title and as username in the JSON extra.
		push(MESSAGE, "TITLE", from, "MESSAGE", text, "CONTENT_TYPE", "chat", "EXTRA", "{\"username\":\"" + from + "\"}");
	}

	private Intent opened(String extra) {
		push(OPENED, "EXTRA", extra);
		Intent started = Ui.nextStarted();
		// Starting an activity from the receiver's context outside an activity requires
		// FLAG_ACTIVITY_NEW_TASK, so every opened screen must carry it.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	private List<Notification> notifications() {
		List<Notification> all = new ArrayList<Notification>(shadowOf(
				(NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications());
		// Sorted by post time so that index 0 is the oldest notification.
		all.sort((a, b) -> Long.compare(a.when, b.when));
		return all;
	}

	private static Intent target(Notification n) {
		// The intent the notification's PendingIntent would start when tapped.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private List<MessageText> messages(String with) {
		// Messages are stored under the sender's name with the @honsenserver suffix.
		return new MessageTextHelper(app).getMessages(with + "@honsenserver");
	}

	@Test
	public void pushedChatFromAnUnknownUserIsStoredAndNotified() throws Exception {
		String b = name();
		long uid = stranger(b);
		// A uid of 0 from the local table means the user is unknown on this device.
		assertEquals(0, new UserAccountHelper(app).getUserAccount(b).get_uid());

		chat(b, "你好");

		// The push made the receiver fetch the sender from the server, add a contact and store the
		// message with the sender as speaker.
		assertEquals(uid, new UserAccountHelper(app).getUserAccount(b).get_uid());
		assertTrue(new UserContactHelper(app).checkContact(b));
		List<MessageText> stored = messages(b);
		assertEquals(1, stored.size());
		assertEquals("你好", stored.get(0).getMessage());
		assertEquals(b, stored.get(0).getSpeaker());
		boolean contactsTold = false;
		// Some broadcast sent by the app must carry the contact action, which tells the contact
		// list to reload.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			contactsTold |= "com.evvitix.yuexin.broadcast.broadcast.contact".equals(sent.getAction());
		assertTrue(contactsTold);
		Notification n = notifications().get(0);
		assertEquals(b, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(ChatActivity.class.getName(), target(n).getComponent().getClassName());
		assertEquals(b, target(n).getStringExtra("username"));
		// the receiver also loaded the signed-in user (InitUserTask)
		assertEquals(me.getUsername(), ((UserAccount) YuexinApplication.currentUser).getUsername());
	}

	@Test
	public void eachSenderIsNotifiedAtMostOnceIn30Seconds() throws Exception {
		String b = name(), c = name();
		stranger(b);
		stranger(c);
		chat(b, "一");
		chat(b, "二");
		// The second message from the same sender within 30 seconds adds no notification.
		assertEquals(1, notifications().size());
		chat(c, "三");
		// A different sender has a time of their own, so they are notified at once.
		assertEquals(2, notifications().size());
		// each notification opens its own chat
		assertEquals(b, target(notifications().get(0)).getStringExtra("username"));
		assertEquals(c, target(notifications().get(1)).getStringExtra("username"));
		// Backdating the stored last notice time for this sender to 31 seconds ago opens the
		// window again; the key is lastMsgShowTime. followed by the sender.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastMsgShowTime." + b,
				DateUtil.dateToStrLong(new Date(System.currentTimeMillis() - 31000))).commit();
		chat(b, "四");
		assertEquals(3, notifications().size());
		assertEquals("四", notifications().get(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The throttle holds back notices only; all three messages are stored.
		assertEquals(3, messages(b).size());
		// the time since the last notice: 0 when there is none
		assertEquals(0, CommonUtils.elapsedMillis(""));
		long elapsed = CommonUtils.elapsedMillis(DateUtil.dateToStrLong(new Date(System.currentTimeMillis() - 31000)));
		// The bounds leave room for the precision of the time string and for the test's run time.
		assertTrue(elapsed >= 30000 && elapsed < 33000);
	}

	@Test
	public void aChatPushIsShownAtOnceWhileTheServerDoesNotAnswer() throws Exception {
		String b = name();
		stranger(b);
		// The signed-in user is already in place here, before the push arrives.
		YuexinApplication.currentUser = me;
		// the server takes the connection and does not answer: the receiver must not wait for it
		String port = System.getProperty("http.proxyPort");
		// Port 0 picks a free port; the socket takes connections into its backlog but never
		// answers them.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Pointing the HTTP proxy at the silent socket makes the receiver's server request
			// hang.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			long start = System.nanoTime();
			app.sendBroadcast(new Intent(MESSAGE).putExtra("cn.jpush.android.TITLE", b).putExtra("cn.jpush.android.MESSAGE", "你好")
					.putExtra("cn.jpush.android.CONTENT_TYPE", "chat").putExtra("cn.jpush.android.EXTRA", "{\"username\":\"" + b + "\"}"));
			// Only the main looper runs here, not Ui.settle(), so nothing waits for the hanging
			// fetch.
			ShadowLooper.idleMainLooper();
			// Stored and notified within 5 seconds, although the sender's account never arrived.
			assertTrue(System.nanoTime() - start < 5000000000L);
			assertEquals(1, messages(b).size());
			assertEquals(1, notifications().size());
			// Closing the socket makes the hanging request fail, so the settle that follows can
			// finish.
			silent.close();
			Ui.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed fetch left the sender unknown on this device.
		assertEquals(0, new UserAccountHelper(app).getUserAccount(b).get_uid());
	}

	@Test
	public void theOpenChatShowsThePushInsteadOfANotification() throws Exception {
		String b = name();
		stranger(b);
		// no chat service: the pushed message reaches the open chat through the receiver alone
		shadowOf(app).declareComponentUnbindable(new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService"));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("username", b)).setup();
		Ui.settle();
		// An open chat records its partner's name in the application.
		assertEquals(b, YuexinApplication.chatUsername);

		chat(b, "在吗");

		// A message for the open chat creates no notification; the refresh broadcast carries it as
		// a Serializable MessageText instead.
		assertEquals(0, notifications().size());
		Intent refresh = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("com.evvitix.yuexin.broadcast.broadcast.chat.refresh".equals(sent.getAction()))
				refresh = sent;
		assertEquals("在吗", ((MessageText) refresh.getSerializableExtra("message")).getMessage());
		ListView list = (ListView) chat.get().findViewById(R.id.chat_messages);
		// The chat list shows the message once, and the table holds it once.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("在吗", ((MessageText) list.getAdapter().getItem(0)).getMessage());
		assertEquals(1, messages(b).size());

		chat.pause();
		// Pausing the chat clears the name, so the next push from the same sender is notified
		// again.
		assertEquals("", YuexinApplication.chatUsername);
		chat(b, "人呢");
		assertEquals(1, notifications().size());
		chat.stop().destroy();
	}

	@Test
	public void eachTypeOpensItsScreenWithTheExtrasItReads() {
		Intent event = opened("{\"type\":1,\"id\":7}");
		assertEquals(StarThingsItemMainActivity.class.getName(), event.getComponent().getClassName());
		UserActivity activity = (UserActivity) event.getExtras().get("userActivity");
		assertEquals(7, activity.getAid());
		// The event is built from its id alone; content and image URL stay empty strings.
		assertEquals("", activity.getContent());
		assertEquals("", activity.getImgurl());

		Intent group = opened("{\"type\":2,\"id\":5}");
		assertEquals(StarPlanetsItemMainActivity.class.getName(), group.getComponent().getClassName());
		// Type 2 opens a planet by groupid; type 3 opens the same screen with index 3 as well.
		assertEquals(5, group.getExtras().getInt("groupid"));
		Intent groupTab = opened("{\"type\":3,\"id\":6}");
		assertEquals(StarPlanetsItemMainActivity.class.getName(), groupTab.getComponent().getClassName());
		assertEquals(6, groupTab.getExtras().getInt("groupid"));
		assertEquals(3, groupTab.getIntExtra("index", 0));

		Intent user = opened("{\"type\":4,\"id\":10002}");
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// Type 4 opens a profile with the id as a long userId extra.
		assertEquals(10002L, user.getExtras().getLong("userId"));

		assertEquals(NotifyActivity.class.getName(), opened("{\"type\":5}").getComponent().getClassName());
		// Type 5 and an extra with no type both open the notifications list.
		assertEquals(NotifyActivity.class.getName(), opened("{\"id\":3}").getComponent().getClassName());

		Intent update = opened("{\"type\":9}");
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// Type 9 opens a default update page unless the extra gives its own url.
		assertEquals("http://app.example/update.html", update.getDataString());
		assertEquals("http://www.app.example/yuexin/",
				opened("{\"type\":9,\"url\":\"http://www.app.example/yuexin/\"}").getDataString());

		// a pushed notification (not chat) is shown, and tapping it opens the same screen
		push(MESSAGE, "TITLE", "星球", "MESSAGE", "有新话题", "EXTRA", "{\"type\":2,\"id\":5}");
		// A pushed message that is not a chat is shown as a notification whose tap target matches
		// the type-2 screen opened above.
		Intent tapped = target(notifications().get(0));
		assertEquals(StarPlanetsItemMainActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(5, tapped.getExtras().getInt("groupid"));
	}

	@Test
	public void theSettingsSoundSwitchSilencesPushedNotifications() throws Exception {
		SettingActivity setting = Ui.start(SettingActivity.class, new Intent().putExtra("user", me));
		// One click on the voice preference turns sound off, so the notification's defaults lack
		// DEFAULT_SOUND.
		setting.findViewById(R.id.prefer_voice).performClick();
		push(MESSAGE, "TITLE", "星球", "MESSAGE", "有新话题", "EXTRA", "{\"type\":2,\"id\":5}");
		assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void typesWithoutAScreenOpenNothing() {
		// With activity checking on, starting a screen that does not resolve would fail; type 6
		// starts nothing at all.
		shadowOf(app).checkActivities(true);
		push(OPENED, "EXTRA", "{\"type\":6}");
		assertNull(Ui.nextStarted());
	}

	@Test
	public void malformedExtrasAreIgnoredAsCoded() throws Exception {
		String b = name();
		stranger(b);
		// an opened notification whose extra is no JSON goes to the notifications list
		assertEquals(NotifyActivity.class.getName(), opened("notjson").getComponent().getClassName());
		// a chat message without a readable sender is dropped: nothing fetched, stored or notified
		push(MESSAGE, "TITLE", b, "MESSAGE", "坏的", "CONTENT_TYPE", "chat", "EXTRA", "notjson");
		// JSON without a username key is as unreadable as no JSON, and neither push fetches,
		// stores or notifies anything.
		push(MESSAGE, "TITLE", b, "MESSAGE", "坏的", "CONTENT_TYPE", "chat", "EXTRA", "{\"user\":\"" + b + "\"}");
		assertTrue(new MessageTextHelper(app).getChatList().isEmpty());
		assertEquals(0, new UserAccountHelper(app).getUserAccount(b).get_uid());
		assertEquals(0, notifications().size());
		// a message without a title is not one the receiver handles
		push(MESSAGE, "MESSAGE", "你好", "CONTENT_TYPE", "chat", "EXTRA", "{\"username\":\"" + b + "\"}");
		// With no title the chat push stores nothing.
		assertEquals(0, messages(b).size());
		// another message with a bad extra is still shown, and opens the notifications list
		push(MESSAGE, "TITLE", "通知", "MESSAGE", "你有新的通知", "EXTRA", "{bad");
		// A bad extra on a non-chat message still gives a notification, which opens the
		// notifications list.
		assertEquals(NotifyActivity.class.getName(), target(notifications().get(0)).getComponent().getClassName());
		// so is one without an extra, and a chat without one is dropped
		push(MESSAGE, "TITLE", "通知", "MESSAGE", "没有附加");
		push(MESSAGE, "TITLE", b, "MESSAGE", "坏的", "CONTENT_TYPE", "chat");
		// Two notifications: the bad-extra one and the one with no extra; the chat with no extra
		// added none.
		assertEquals(2, notifications().size());
		assertEquals(NotifyActivity.class.getName(), target(notifications().get(1)).getComponent().getClassName());
		// No MESSAGE push in this test started a screen.
		assertNull(Ui.nextStarted());
	}

	@Test
	public void signedOutTheSenderIsFetchedButNothingIsStoredOrShown() throws Exception {
		String b = name();
		long uid = stranger(b);
		// Clearing the default preferences signs the user out.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		chat(b, "你好");
		assertEquals(uid, new UserAccountHelper(app).getUserAccount(b).get_uid());
		// The sender is still fetched, but no contact, message or notification follows.
		assertFalse(new UserContactHelper(app).checkContact(b));
		assertEquals(0, messages(b).size());
		assertEquals(0, notifications().size());
	}
}
