/*
 * Tests the chat screen, its notifications and the account settings with two users on one
 * simulated device. Each Person holds a backend account and a BeemService of his own, logged in to
 * a chat server started once before the class. Person.use switches the signed-in user by setting
 * the application's account, the stored credentials and the binder that bindService returns.
 * Screens opened after that talk to that user's service. Messages go through the real server, so
 * awaitRows and notificationFrom poll with sleeps. rows renders the conversation as text for exact
 * comparison.
 */
package com.evvitix.yuexin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.service.Contact;
import com.evvitix.service.Message;
import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.BeemService;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.ChatActivity;
import com.evvitix.yuexin.activity.IndexActivity;
import com.evvitix.yuexin.activity.ModifyActivity;
import com.evvitix.yuexin.activity.SettingActivity;
import com.evvitix.yuexin.activity.StatusActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.MessageTextHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen and the account settings (SettingActivity, StatusActivity, ModifyActivity) between two
 * users of one device, each with a chat service of his own logged in to
 * prosody (stubs/prosody/start.sh); the screens bind the service of the user who is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	/**
	 * The coordinates every Person signs in with, also used by the backend login checks.
	 */
	private static final String X = "113.26", Y = "23.13";

	@BeforeClass
	public static void prosody() throws Exception {
		// The start script must exit with 0 before any test runs; if it fails, the whole class
		// fails.
		assertEquals(0, new ProcessBuilder("stubs/prosody/start.sh").inheritIO().start().waitFor());
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void asOnADevice() {
		// Stops unbindService from calling onServiceDisconnected, which matches how a real device
		// behaves.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** A user of the backend and of the chat server, with his chat service logged in. */
	private final class Person {
		final String name, password;
		final UserAccount account;
		/**
		 * Each Person gets his own service instance, created directly rather than bound, and the
		 * facade wraps its binder.
		 */
		final BeemService service = Robolectric.buildService(BeemService.class).create().get();
		final IXmppFacade facade = IXmppFacade.Stub.asInterface(service.onBind(null));

		Person(String prefix, String password) throws Exception {
			// The full nanosecond clock gives each Person a different name on both the backend and
			// the chat server.
			this.name = prefix + System.nanoTime();
			this.password = password;
			account = Ui.signIn(name, password, true, X, Y);
			// The chat account uses the same name and password as the backend account, then logs
			// in at once.
			assertTrue(facade.createAccount(name, password));
			assertTrue(facade.login());
		}

		/** Signs this user in on the device: his account, prefs and chat service. */
		Person use() {
			YuexinApplication.userAccount = account;
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", name)
					.putString("account_password", password).commit();
			// Binding to the app's BeemService component now yields this Person's binder, so
			// switching users switches the service the screens see.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService"), service.onBind(null));
			return this;
		}
	}

	private static ActivityController<ChatActivity> open(Intent intent) {
		// setup runs create, start and resume before the screen is settled once.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		Ui.settle();
		return chat;
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input)).setText(text);
		chat.findViewById(R.id.chat_send_message).performClick();
	}

	/** The rows of the conversation, "> text" for mine and "< text" for the peer's. */
	private static String rows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_messages);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// isOut tells the direction from the bubble background.
			rows.append(isOut(row) ? "> " : "< ")
					.append(((TextView) row.findViewById(R.id.formclient_row_msg)).getText()).append('\n');
		}
		return rows.toString();
	}

	private static boolean isOut(View row) {
		// Compares the resource the background was created from, because direction shows only as
		// the bubble image.
		return shadowOf(row.findViewById(R.id.formclient_row_msg).getBackground()).getCreatedFromResId()
				== R.drawable.outgoing;
	}

	/** Lets the chat server deliver until the screen shows that many rows. */
	private static void awaitRows(ChatActivity chat, int count) throws InterruptedException {
		ListView list = (ListView) chat.findViewById(R.id.chat_messages);
		// At most 100 rounds of 100 ms, about ten seconds, before the count is asserted.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
			Thread.sleep(100);
			Ui.settle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	private Notification notificationFrom(String jid) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted with the sender JID's hash as id; polling for up to ten seconds
		// covers the server's delivery.
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(jid.hashCode()) == null; i++)
			Thread.sleep(100);
		return shadowOf(nm).getNotification(jid.hashCode());
	}

	@Test
	public void aChatsFromBsProfileBAnswersFromTheNotificationAndBothHistoriesStay() throws Exception {
		Person b = new Person("cb", "pb");
		Person a = new Person("ca", "pa").use();

		UserInfoActivity profile = Ui.start(UserInfoActivity.class,
				new Intent().putExtra("userId", b.account.get_uid()));
		// Starting a chat from B's profile produces the intent A's chat opens with.
		profile.findViewById(R.id.initiatesession).performClick();
		Intent toB = Ui.nextStarted();
		assertEquals(ChatActivity.class.getName(), toB.getComponent().getClassName());
		ActivityController<ChatActivity> aChat = open(toB);
		assertEquals(b.name, ((TextView) aChat.get().findViewById(R.id.NavigateTitle)).getText().toString());

		// a smiley from the picker goes after the typed text
		((EditText) aChat.get().findViewById(R.id.chat_input)).setText("你好");
		aChat.get().findViewById(R.id.btEmotion).performClick();
		GridView emotions = (GridView) aChat.get().findViewById(R.id.gvEmotions);
		assertEquals(View.VISIBLE, emotions.getVisibility());
		// Grid item 0 is the smiley whose code [傲慢] is appended after the typed 你好.
		emotions.performItemClick(null, 0, 0);
		aChat.get().findViewById(R.id.chat_send_message).performClick();
		Ui.settle();
		assertEquals("> 你好[傲慢]\n", rows(aChat.get()));
		assertEquals("", ((EditText) aChat.get().findViewById(R.id.chat_input)).getText().toString());

		// B's service keeps it and tells him; his chat opens from the notification
		Notification n = notificationFrom(a.name + "@honsenserver");
		assertNotNull(n);
		// the sender's nickname is the subject
		assertEquals(a.name, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		b.use();
		// B's chat opens from the intent saved in the notification's PendingIntent, as a tap on it
		// would.
		ActivityController<ChatActivity> bChat = open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("< 你好[傲慢]\n", rows(bChat.get()));
		// Opening that chat removes the notification.
		assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().contains(n));
		Thread.sleep(1100); // the stored times have seconds: the answer comes in a later one, as a person types
		send(bChat.get(), "你好呀");
		Ui.settle();

		// A sees the answer while his screen is open, and gets no notification for it
		awaitRows(aChat.get(), 2);
		assertEquals("> 你好[傲慢]\n< 你好呀\n", rows(aChat.get()));
		// With A's screen open on B, no notification is posted under B's JID.
		assertEquals(null, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification((b.name + "@honsenserver").hashCode()));

		// both conversations come back when the screens open again
		aChat.pause().stop().destroy();
		bChat.pause().stop().destroy();
		// Reopened from the same saved intent, B's history comes back from storage, with
		// directions seen from B's side.
		assertEquals("< 你好[傲慢]\n> 你好呀\n", rows(open(shadowOf(n.contentIntent).getSavedIntent()).get()));
		// Switches back to A first, because the screens read the signed-in user's history.
		a.use();
		assertEquals("> 你好[傲慢]\n< 你好呀\n", rows(open(toB).get()));
	}

	@Test
	public void emptyTextOrNoConnectionSendsNothing() throws Exception {
		Person b = new Person("eb", "pb");
		new Person("ea", "pa").use();
		// The username extra names the peer the screen chats with.
		ChatActivity chat = open(new Intent().putExtra("username", b.name)).get();
		send(chat, "");
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());

		((YuexinApplication) app).setConnected(false);
		send(chat, "在吗");
		assertEquals("网络信号故障，系统将重新连接", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(chat));
		// Messages are stored per peer JID; an empty list shows the refused send left no record.
		assertTrue(new MessageTextHelper(app).getMessages(b.name + "@honsenserver").isEmpty());
	}

	@Test
	public void withoutAPeerOrASignedInUserTheScreenDoesNotOpen() throws Exception {
		new Person("na", "pa").use();
		// A missing or empty username closes the screen at once.
		assertTrue(open(new Intent()).get().isFinishing());
		assertTrue(open(new Intent().putExtra("username", "")).get().isFinishing());

		// With no signed-in account the screen starts the login screen instead.
		YuexinApplication.userAccount = null;
		open(new Intent().putExtra("username", "someone"));
		assertEquals("com.evvitix.yuexin.activity.LoginActivity", Ui.nextStarted().getComponent().getClassName());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static <T extends Activity> T screen(Class<T> type, Intent intent) {
		// Sets the target class on the given intent, so callers can pass intents that only carry
		// extras.
		return Ui.start(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
	}

	private static Intent settings(Person who) {
		return new Intent().putExtra("user", who.account);
	}

	@Test
	public void logoutClosesTheScreensAndTheNextStartAsksForThePassword() throws Exception {
		Person b = new Person("lb", "pb");
		Person a = new Person("la", "pa").use();
		ChatActivity chat = open(new Intent().putExtra("username", b.name)).get();
		SettingActivity setting = screen(SettingActivity.class, settings(a));
		setting.findViewById(R.id.logout_mode).performClick();
		Ui.settle();

		assertFalse(((YuexinApplication) app).isConnected());
		// Logout disconnects the chat, leaving A's facade without a chat manager.
		assertEquals(null, a.facade.getChatManager());
		// Only the password is cleared; the user name stays for the next login.
		assertEquals("", prefs().getString("account_password", ""));
		assertEquals(a.name, prefs().getString("account_username", ""));
		assertTrue(setting.isFinishing());
		// the open chat closes on the app's exit broadcast and says why
		assertTrue(chat.isFinishing());
		assertEquals("与聊天服务器的连接已断开", ShadowToast.getTextOfLatestToast());

		// Drains every activity started so far, so the next read returns only what IndexActivity
		// starts.
		while (Ui.nextStarted() != null)
			;
		screen(IndexActivity.class, new Intent());
		assertEquals("com.evvitix.yuexin.activity.LoginActivity", Ui.nextStarted().getComponent().getClassName());
	}

	@Test
	public void alertTogglesShapeTheChatNotificationAndHistoryCanBeCleared() throws Exception {
		Person b = new Person("tb", "pb");
		Person a = new Person("ta", "pa").use();
		SettingActivity setting = screen(SettingActivity.class, settings(a));
		CheckedTextView voice = (CheckedTextView) setting.findViewById(R.id.prefer_voice);
		assertTrue(voice.isChecked());
		// Turning the voice toggle off writes message_voice as false at once.
		voice.performClick();
		assertFalse(voice.isChecked());
		assertFalse(prefs().getBoolean("message_voice", true));

		Message msg = new Message(a.name, 200);
		msg.setBody("在吗");
		// B sends to A's JID plus a resource straight through his chat manager, without any
		// screen.
		b.facade.getChatManager().createChat(new Contact(Contact.makeXmppUri(a.name + "@honsenserver/evvitix")), null)
				.sendMessage(msg);
		Notification n = notificationFrom(b.name + "@honsenserver");
		// With voice off, the notification's defaults keep vibrate but drop sound.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);

		setting.findViewById(R.id.history_mode).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A chat reopened with B afterwards shows no rows.
		assertEquals("", rows(open(new Intent().putExtra("username", b.name)).get()));
	}

	@Test
	public void passwordChangeFromTheStatusPageReachesServerAndChatServer() throws Exception {
		Person a = new Person("pa", "old").use();
		StatusActivity status = screen(StatusActivity.class, new Intent());
		ListView rows = status.getListView();
		// Row 4 of the status list opens the password form, but only while the chat connection is
		// up.
		rows.performItemClick(null, 4, 0);
		Intent modify = Ui.nextStarted();
		assertEquals(ModifyActivity.class.getName(), modify.getComponent().getClassName());

		ModifyActivity screen = screen(ModifyActivity.class, modify);
		((EditText) screen.findViewById(R.id.edtPwd)).setText("old");
		((EditText) screen.findViewById(R.id.edtPwdNew)).setText("new");
		((EditText) screen.findViewById(R.id.edtPwdConfirm)).setText("new");
		screen.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The new password is also stored locally, where the chat login reads it.
		assertEquals("new", prefs().getString("account_password", ""));

		// The backend now accepts only the new password.
		assertNotNull(UserAccountService.login(a.name, "new", X, Y));
		assertEquals(null, UserAccountService.login(a.name, "old", X, Y));
		// The facade logs in with the stored password: the new one works, and putting the old one
		// back makes the login fail, so the chat server changed too.
		assertTrue(a.facade.login());
		prefs().edit().putString("account_password", "old").commit();
		assertFalse(a.facade.login());

		// without a chat connection the status page does not open the form
		rows.performItemClick(null, 4, 0);
		assertEquals("网络未连接或尚未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Ui.nextStarted());
	}

	@Test
	public void passwordFormRefusesGapsMismatchAndAWrongOldPassword() throws Exception {
		Person a = new Person("fa", "old").use();
		ModifyActivity screen = screen(ModifyActivity.class, new Intent());
		// Each row holds old, new and confirm, and toasts[i] is the refusal for tries[i]: empty
		// new fields, a mismatched confirmation, a wrong old password.
		String[][] tries = { { "old", "", "" }, { "old", "new", "neu" }, { "wrong", "new", "new" } };
		String[] toasts = { "请填写完整", "两次输入的新密码不一致", "原密码错误" };
		for (int i = 0; i < tries.length; i++) {
			((EditText) screen.findViewById(R.id.edtPwd)).setText(tries[i][0]);
			((EditText) screen.findViewById(R.id.edtPwdNew)).setText(tries[i][1]);
			((EditText) screen.findViewById(R.id.edtPwdConfirm)).setText(tries[i][2]);
			screen.findViewById(R.id.btSubmit).performClick();
			Ui.settle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the three tries changes anything: the form stays open and the old password still
		// works on both servers.
		assertFalse(screen.isFinishing());
		assertNotNull(UserAccountService.login(a.name, "old", X, Y));
		assertTrue(a.facade.login());
	}
}
