/*
 * Drives the chat service end to end under Robolectric against a local XMPP server that is started
 * once for the class. Each test builds a BeemService and binds its IXmppFacade. It registers
 * accounts named with a System.nanoTime() suffix so that reruns never meet an existing name, then
 * logs in through saved preferences. The tests check message delivery with storage and
 * notification, password change, the login screen's result codes, the retry counts of the launcher
 * and login screen, and reconnection driven by replayed connectivity broadcasts. The helpers
 * login, chatLogins and finished hold the shared sequences: credentials are saved before
 * facade.login, each started LoginAnimActivity is run and its result handed back, and the main
 * looper is drained until a screen finishes.
 */
package com.evvitix.yuexin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evvitix.service.Contact;
import com.evvitix.service.Message;
import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IChatManagerListener;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.BeemService;
import com.evvitix.yuexin.NetworkConnectivityReceiver;
import android.app.Application;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.activity.IndexActivity;
import com.evvitix.yuexin.activity.LoginActivity;
import com.evvitix.yuexin.activity.LoginAnimActivity;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.sqldata.MessageTextHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat service against prosody on 127.0.0.1 (stubs/prosody/start.sh); fresh user names each run.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	/**
	 * Runs the start script before any test. A non-zero exit fails every test in the class, since
	 * each one needs the live server.
	 */
	@BeforeClass
	public static void prosody() throws Exception {
		assertEquals(0, new ProcessBuilder("stubs/prosody/start.sh").inheritIO().start().waitFor());
	}

	/**
	 * Each call creates a separate service instance, so two facades from two calls act as two
	 * independent clients, as alice and bob do below.
	 */
	private static BeemService service() {
		return Robolectric.buildService(BeemService.class).create().get();
	}

	/**
	 * Binds with an empty intent and wraps the returned binder in the AIDL proxy; the tests reach
	 * the service only through this interface.
	 */
	private static IXmppFacade facade(BeemService service) {
		return IXmppFacade.Stub.asInterface(service.onBind(new Intent()));
	}

	/** Saves the account as the login screens do, then logs it in. */
	private static boolean login(IXmppFacade facade, String user, String password) throws Exception {
		// commit is synchronous, so both values are stored before facade.login runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_username", user).putString("account_password", password).commit();
		return facade.login();
	}

	@Test
	public void messageArrivesIsStoredAndNotifiedUntilTheChatIsShown() throws Exception {
		// The nanoTime suffixes give new names on every run, so createAccount does not meet a name
		// left by an earlier run.
		String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
		IXmppFacade alice = facade(service()), bob = facade(service());
		assertTrue(alice.createAccount(a, "pa"));
		// Both accounts are registered through alice's facade, so registering b again from bob's
		// facade, with another password, must be refused.
		assertTrue(alice.createAccount(b, "pb"));
		assertFalse(bob.createAccount(b, "other"));
		assertTrue(login(alice, a, "pa"));
		assertTrue(login(bob, b, "pb"));

		// Single-element arrays let the anonymous listeners, which can only capture effectively
		// final locals, hand the chat and the message back to the test thread.
		final IChat[] bobChat = new IChat[1];
		final Message[] got = new Message[1];
		// processMessage counts this down once; the await below blocks until the first message
		// arrives or 10 seconds pass.
		final CountDownLatch arrived = new CountDownLatch(1);
		final IMessageListener listener = new IMessageListener.Stub() {
			public void processMessage(IChat chat, Message msg) {
				got[0] = msg;
				arrived.countDown();
			}

			public void stateChanged(IChat chat) {
			}

			public void otrStateChanged(String state) {
			}
		};
		// Registered before alice sends, so the chat that appears on bob's side for the incoming
		// message is caught, and its listener is attached in chatCreated.
		bob.getChatManager().addChatCreationListener(new IChatManagerListener.Stub() {
			public void chatCreated(IChat chat, boolean locally) throws android.os.RemoteException {
				bobChat[0] = chat;
				chat.addMessageListener(listener);
			}
		});

		// The test expects this static value to be readable from bob's chat through getX once the
		// message has arrived.
		YuexinApplication.X = "113.26";
		IChat chat = alice.getChatManager().createChat(
				new Contact(Contact.makeXmppUri(b + "@honsenserver/evvitix")), null);
		Message msg = new Message(b, Message.MSG_TYPE_CHAT);
		msg.setSubject("小明");
		msg.setBody("你好");
		chat.sendMessage(msg);
		assertTrue(arrived.await(10, TimeUnit.SECONDS));

		// getFrom carries the full address with resource, while the stored row is looked up by the
		// bare address and records the plain user name as speaker.
		assertEquals(a + "@honsenserver/evvitix", got[0].getFrom());
		assertEquals("你好", got[0].getBody());
		assertEquals("113.26", bobChat[0].getX());
		MessageText row = new MessageTextHelper(RuntimeEnvironment.getApplication())
				.getLastMessageText(a + "@honsenserver");
		assertEquals("你好", row.getMessage());
		assertEquals(a, row.getSpeaker());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification. Its content intent must open the chat screen with a
		// as username, and deleteChatNotification must leave no notification behind.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.evvitix.yuexin.activity.ChatActivity", open.getComponent().getClassName());
		assertEquals(a, open.getStringExtra("username"));
		bob.getChatManager().deleteChatNotification(bobChat[0]);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void newPasswordLogsInAndTheOldIsRefused() throws Exception {
		String c = "c" + System.nanoTime();
		IXmppFacade facade = facade(service());
		assertTrue(facade.createAccount(c, "old"));
		assertTrue(login(facade, c, "old"));
		// Order matters: the refused login with the old password runs before the new one, so the
		// disconnected state is observed between them.
		assertTrue(facade.changePwd("new"));
		assertFalse(login(facade, c, "old"));
		assertFalse(((YuexinApplication) RuntimeEnvironment.getApplication()).isConnected());
		assertTrue(login(facade, c, "new"));
		assertTrue(((YuexinApplication) RuntimeEnvironment.getApplication()).isConnected());
	}

	@Test
	public void loginScreenReturnsOkOrTheFailure() throws Exception {
		String d = "d" + System.nanoTime();
		BeemService service = service();
		assertTrue(facade(service).createAccount(d, "pd"));
		Application app = RuntimeEnvironment.getApplication();
		// Routes the screen's bindService to this service's binder, so LoginAnimActivity logs in
		// through the same instance that created the account.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService"), service.onBind(null));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("account_username", d).putString("account_password", "pd").commit();
		// The first run, with the right password, must finish with RESULT_OK; the second, after
		// only the password is overwritten, must finish canceled with the failure text in the
		// message extra.
		assertEquals(Activity.RESULT_OK, shadowOf(finished(Robolectric.buildActivity(LoginAnimActivity.class)))
				.getResultCode());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_password", "wrong").commit();
		Activity failed = finished(Robolectric.buildActivity(LoginAnimActivity.class));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		assertEquals("登录聊天服务器失败", shadowOf(failed).getResultIntent().getStringExtra("message"));
	}

	/** The chat server refuses the saved account: the launcher tries once more, then opens the login screen; that one tries three times. */
	@Test
	public void aRefusedChatLoginIsRetriedOnceFromTheLauncherAndTwiceFromTheLoginScreen() throws Exception {
		shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService"), service().onBind(null));
		// Signs in to the app only; with no chat account every chat login is refused, which is
		// what forces the retries.
		Ui.signIn("f" + System.nanoTime(), "pf", true, "113.26", "23.13"); // no chat account
		IndexActivity index = Ui.start(IndexActivity.class, null);
		// The launcher's first attempt and its one retry, after which it must have started
		// LoginActivity.
		assertEquals(2, chatLogins(index));
		assertEquals(LoginActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		LoginActivity login = Ui.start(LoginActivity.class, null);
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		Ui.settle();
		// After the submit click, the login screen's three attempts are counted until it starts no
		// further LoginAnimActivity.
		assertEquals(3, chatLogins(login));
	}

	/** Runs each chat login the screen starts and hands its result back; how many it started (at most 10). */
	private static int chatLogins(Activity screen) throws Exception {
		// The loop ends at the first started screen that is not LoginAnimActivity, when none is
		// left, or after 10, so a screen that keeps retrying cannot hang the test.
		// peekNextStartedActivity checks without consuming, and getNextStartedActivity then
		// consumes the same intent to build the screen. Feeding its result back through
		// receiveResult lets the screen start another attempt, which the next pass then sees.
		int n = 0;
		for (Intent started; n < 10 && (started = shadowOf(screen).peekNextStartedActivity()) != null
				&& started.getComponent().getClassName().equals(LoginAnimActivity.class.getName()); n++) {
			Activity anim = finished(Robolectric.buildActivity(LoginAnimActivity.class, shadowOf(screen).getNextStartedActivity()));
			shadowOf(screen).receiveResult(started, shadowOf(anim).getResultCode(), shadowOf(anim).getResultIntent());
		}
		return n;
	}

	@Test
	public void lostNetworkDisconnectsAndItsReturnLogsInAgain() throws Exception {
		String e = "e" + System.nanoTime();
		BeemService service = service();
		IXmppFacade facade = facade(service);
		assertTrue(facade.createAccount(e, "pe"));
		assertTrue(login(facade, e, "pe"));
		YuexinApplication app = (YuexinApplication) RuntimeEnvironment.getApplication();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A connected mobile NetworkInfo; mTypeName is set by reflection because newInstance takes
		// no type name.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile);

		// With no active network, the broadcast makes the receiver start the service. Robolectric
		// only records that start, so its intent is handed to onStartCommand by hand, with start
		// id 1 and then 2.
		connectivity.setActiveNetworkInfo(null);
		new NetworkConnectivityReceiver().onReceive(app, broadcast);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertFalse(app.isConnected());

		// Same broadcast, now with an active network; this start must lead to a new login.
		connectivity.setActiveNetworkInfo(mobile);
		new NetworkConnectivityReceiver().onReceive(app, broadcast);
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// ReconnectionThread waits 10 s before its first attempt
		for (int i = 0; i < 150 && !app.isConnected(); i++)
			Thread.sleep(100);
		// The poll above allows up to 150 × 100 ms = 15 s, which leaves 5 s after the 10 s delay
		// for the login itself.
		assertTrue(app.isConnected());
	}

	@Test
	public void wifiLostWhileMobileStaysKeepsTheChatLoggedIn() throws Exception {
		String w = "w" + System.nanoTime();
		BeemService service = service();
		IXmppFacade facade = facade(service);
		assertTrue(facade.createAccount(w, "pw"));
		assertTrue(login(facade, w, "pw"));
		YuexinApplication app = (YuexinApplication) RuntimeEnvironment.getApplication();
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		// The broadcast reports wifi as disconnected while mobile stays the active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);

		new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		Intent started;
		// Replays every service start the receiver caused, with rising start ids, until none is
		// left; the connection must still be up after all of them.
		for (int id = 1; (started = shadowOf(app).getNextStartedService()) != null; id++)
			service.onStartCommand(started, 0, id);
		assertTrue(app.isConnected());
	}

	/** Runs the screen until it finishes (its login runs in the background). */
	private static Activity finished(ActivityController<LoginAnimActivity> controller) throws Exception {
		// setup runs create through resume. The login finishes in the background and posts to the
		// main looper, so the loop sleeps and drains it, up to 100 × 100 ms = 10 s, then fails if
		// the screen has still not finished.
		Activity activity = controller.setup().get();
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		return activity;
	}
}
