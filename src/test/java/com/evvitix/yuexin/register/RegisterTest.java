/*
 * End-to-end Robolectric tests walk the four registration screens against a chat server started by
 * a script and a Backend started once per class. fourth() fills steps one to three through their
 * real screens by chaining next(), which taps the next button and starts whatever activity the tap
 * launched. pickAvatar then runs the picker and the crop and delivers the crop result back to the
 * screen. Steps hand data on through the default shared preferences, which the tests also read to
 * check what was kept. Names get a time-based suffix because accounts persist on the servers.
 */
package com.evvitix.yuexin.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.BeemService;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Start;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.LoginActivity;
import com.evvitix.yuexin.activity.RegisterActivity;
import com.evvitix.yuexin.activity.RegisterFourthActivity;
import com.evvitix.yuexin.activity.RegisterSecondActivity;
import com.evvitix.yuexin.activity.RegisterThirdActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration in four steps (RegisterActivity .. RegisterFourthActivity), against the backend stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Pictures.class)
public class RegisterTest {
	/**
	 * These are the application's default preferences, where the steps write register_sex and
	 * register_age and a finished registration writes account_uid and account_username.
	 */
	private SharedPreferences prefs;

	@BeforeClass
	public static void servers() throws Exception {
		// The script must exit with status 0 before Backend starts; both run once for the whole
		// class.
		assertEquals(0, new ProcessBuilder("stubs/prosody/start.sh").inheritIO().start().waitFor());
		Backend.start();
	}

	@Before
	public void screen() {
		// what IndexActivity measures on the way out
		YuexinApplication.setScreenWidth(320);
		YuexinApplication.setScreenHeight(470);
		// This reads the same default preferences the registration screens write, so a test can
		// check them after each step.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A fresh name each run (prosody keeps its accounts). */
	static String name(String prefix) {
		// The modulus keeps at most 12 digits, so a one-letter prefix gives a name of at most 13
		// characters. That fits the first step's limit, where 21 characters pass and 22 are
		// refused.
		return prefix + (System.nanoTime() % 1000000000000L);
	}

	/** A 640x480 picture: red grows to the right, green downwards. */
	static File picture() throws Exception {
		// Each pixel has full alpha and blue 0x80, with red x*255/640 and green y*255/480. For
		// example, x=320 gives red 127 and y=240 gives green 127.
		Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				bm.setPixel(x, y, 0xff000080 | (x * 255 / 640) << 16 | (y * 255 / 480) << 8);
		File file = File.createTempFile("face", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The user taps the avatar, picks the picture in the gallery and crops it as it is shown. */
	static void pickAvatar(Activity screen) throws Exception {
		// The steps run in the device's order. The album row starts the gallery, and the picked
		// file's uri returns as RESULT_OK data, which makes the screen start the crop. The crop is
		// built from that very intent, finishes on btnEvent, and its code and intent are then fed
		// back to the screen.
		screen.findViewById(R.id.imgAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_layout).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("RegisterFourthActivity", crop.getStringExtra("type"));
		Activity cropper = Robolectric.buildActivity(UserInfoImageCropAvatarActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btnEvent).performClick();
		assertTrue(cropper.isFinishing());
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/**
	 * A fresh connection each time reports only whether these credentials log in. Any
	 * XMPPException counts as false, and the connection is closed either way.
	 */
	static boolean chatLogin(String name, String password) {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(ConstData.DEFAULT_XMPP_SERVER,
				ConstData.DEFAULT_XMPP_PORT, ConstData.DEFAULT_SERVERNAME));
		try {
			c.connect();
			c.login(name, password);
			return true;
		} catch (XMPPException e) {
			return false;
		} finally {
			c.disconnect();
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Asserts that the tap started the expected class, then starts that activity from the same
	 * intent so data carried in extras reaches it.
	 */
	private static <T extends Activity> T next(Activity screen, Class<T> type) {
		screen.findViewById(R.id.formregister_next).performClick();
		Intent started = Ui.nextStarted();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Ui.start(type, started);
	}

	/** The fourth step, with the first three filled in through their screens. */
	private RegisterFourthActivity fourth(String name, String email) {
		RegisterActivity first = Ui.start(RegisterActivity.class, null);
		type(first, R.id.edt_username, name);
		type(first, R.id.formlogin_userid, email);
		type(first, R.id.formlogin_pwd, "secret1");
		RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
		type(second, R.id.formlogin_shortname, "小明");
		second.findViewById(R.id.rbMan).performClick();
		return next(next(second, RegisterThirdActivity.class), RegisterFourthActivity.class);
	}

	@Test
	public void newUserRegistersWithAnAvatarThenSignsInAndChats() throws Exception {
		// the chat service bound as on the device
		BeemService service = Robolectric.setupService(BeemService.class);
		// The facade and the binder registered for bindService both come from this one service
		// instance, so the app's bind to BeemService reaches it.
		IXmppFacade facade = IXmppFacade.Stub.asInterface(service.onBind(new Intent()));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService"), service.onBind(new Intent()));
		String name = name("m");
		RegisterFourthActivity fourth = fourth(name, name + "@mail.example");
		pickAvatar(fourth);
		// With an avatar chosen, the tap registers. Ui.settle lets the background work and its
		// toast finish before the checks.
		fourth.findViewById(R.id.formregister_next).performClick();
		Ui.settle();

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Intent login = Ui.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with CLEAR_TOP and arrives with the new name and password
		// filled in.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		LoginActivity screen = Ui.start(LoginActivity.class, login);
		assertEquals(name, ((EditText) screen.findViewById(R.id.formlogin_userid)).getText().toString());
		assertEquals("secret1", ((EditText) screen.findViewById(R.id.formlogin_pwd)).getText().toString());

		// Logging in to the backend confirms what was stored: the uid saved in preferences, the
		// nickname, the male sex from rbMan, and the age string the third step saved.
		UserAccount user = UserAccountService.login(name, "secret1", "0", "0");
		assertEquals(prefs.getLong("account_uid", 0), user.get_uid());
		assertEquals("小明", user.getDiminutive());
		assertTrue(user.isSex());
		assertEquals(prefs.getString("register_age", null), user.getAge());
		// the cropped square is served back under /avatar/
		InputStream in = new URL(ConstData.SERVER_IMGURL_HUMAN + user.get_avatar()).openStream();
		Bitmap avatar = BitmapFactory.decodeStream(in);
		in.close();
		// The stored avatar is the 314x314 square the crop produced.
		assertEquals(314, avatar.getWidth());
		assertEquals(314, avatar.getHeight());
		// LoginAnimActivity's chat login with the saved account
		assertTrue(facade.login());
	}

	@Test
	public void firstStepChecksNameEmailAndPasswordAndKeepsThem() {
		RegisterActivity first = Ui.start(RegisterActivity.class, null);
		// Each row gives a name, an email, a password and the toast expected. Refused names start
		// with a digit, have only three letters, or run to 22 characters. A password of a single
		// space counts as empty.
		String[][] refused = { { "1abc", "a@mail.example", "p", "输入格式不正确" }, { "abc", "a@mail.example", "p", "输入格式不正确" },
				{ "a12345678901234567890_", "a@mail.example", "p", "输入格式不正确" }, { "", "a@mail.example", "p", "用户名不能为空" },
				{ "abcd", "", "p", "用户名或邮箱不能为空" }, { "abcd", "mail.example", "p", "邮箱格式不正确" },
				{ "abcd", "a@mail.example", " ", "密码不能为空" } };
		// For every refused form, the toast must match and nothing may be started.
		for (String[] form : refused) {
			type(first, R.id.edt_username, form[0]);
			type(first, R.id.formlogin_userid, form[1]);
			type(first, R.id.formlogin_pwd, form[2]);
			first.findViewById(R.id.formregister_next).performClick();
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
			assertNull(Ui.nextStarted());
		}
		// At 21 characters this name is accepted. The email field still holds the last row's valid
		// address.
		type(first, R.id.edt_username, "a1234567890123456789_");
		type(first, R.id.formlogin_pwd, "p");
		next(first, RegisterSecondActivity.class);
		// A fresh first screen shows the saved name and email, so the step keeps them after a
		// successful tap.
		RegisterActivity again = Ui.start(RegisterActivity.class, null);
		assertEquals("a1234567890123456789_", ((EditText) again.findViewById(R.id.edt_username)).getText().toString());
		assertEquals("a@mail.example", ((EditText) again.findViewById(R.id.formlogin_userid)).getText().toString());
	}

	@Test
	public void nicknameIsRequiredAndTheBirthdayWheelsKnowMonthLengths() {
		// The woman button is preselected, and a nickname of spaces only is refused.
		RegisterSecondActivity second = Ui.start(RegisterSecondActivity.class, null);
		assertTrue(((RadioButton) second.findViewById(R.id.rbWoman)).isChecked());
		type(second, R.id.formlogin_shortname, "  ");
		second.findViewById(R.id.formregister_next).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.nextStarted());
		type(second, R.id.formlogin_shortname, "小明");
		second.findViewById(R.id.rbMan).performClick();
		RegisterThirdActivity third = next(second, RegisterThirdActivity.class);
		// The male choice is stored as 1 in register_sex and comes back checked on a new second
		// screen.
		assertEquals(1, prefs.getInt("register_sex", 0));
		assertTrue(((RadioButton) Ui.start(RegisterSecondActivity.class, null).findViewById(R.id.rbMan)).isChecked());

		WheelView year = (WheelView) third.findViewById(R.id.year), month = (WheelView) third.findViewById(R.id.month),
				day = (WheelView) third.findViewById(R.id.day);
		// Year index 0 is 1913, so the default 1988 sits at index 75.
		assertEquals(1988 - 1913, year.getCurrentItem());
		month.setCurrentItem(0);
		// Day index 30 is the 31st. Moving to February in the leap year 1988 gives the 29th, and
		// in 1989 the 28th.
		day.setCurrentItem(30);
		month.setCurrentItem(1);
		third.findViewById(R.id.formregister_next).performClick();
		assertEquals("1988-02-29", prefs.getString("register_age", null));
		year.setCurrentItem(1989 - 1913);
		third.findViewById(R.id.formregister_next).performClick();
		assertEquals("1989-02-28", prefs.getString("register_age", null));
		// Month index 3 with day index 30 is one past April's end, and the saved date rolls over
		// to 1989-04-01.
		month.setCurrentItem(3);
		day.setCurrentItem(30);
		third.findViewById(R.id.formregister_next).performClick();
		assertEquals("1989-04-01", prefs.getString("register_age", null));
	}

	@Test
	public void fourthStepRefusalsAreShownAndNothingIsKept() throws Exception {
		String taken = name("t");
		// The taken name is registered straight through the service. Clearing the preferences then
		// removes keys left by earlier tests, so the later absence checks mean something.
		UserAccountService.register(taken, taken + "@mail.example", "x", "0", "0", "n", "false", "", "");
		prefs.edit().clear().commit();

		RegisterFourthActivity fourth = fourth(name("n"), name("e") + "@mail.example");
		// Without an avatar the tap only shows a toast.
		fourth.findViewById(R.id.formregister_next).performClick();
		Ui.settle();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

		// One row uses a taken name with a fresh email, the other a fresh name with a taken email.
		// Each must fail with its own toast, start nothing, save no account_username and leave no
		// chat login with secret1.
		String[][] refused = { { taken, "o" + taken + "@mail.example", "该用户名已被注册" },
				{ name("n"), taken + "@mail.example", "该邮箱已被注册" } };
		for (String[] who : refused) {
			fourth = fourth(who[0], who[1]);
			pickAvatar(fourth);
			fourth.findViewById(R.id.formregister_next).performClick();
			Ui.settle();
			assertEquals(who[2], ShadowToast.getTextOfLatestToast());
			assertNull(Ui.nextStarted());
			assertFalse(prefs.contains("account_username"));
			assertFalse(chatLogin(who[0], "secret1"));
		}
	}

	@Test
	public void withoutTheChatServiceTheChatAccountIsMadeDirectlyAndATakenChatNameFails() throws Exception {
		// No binder is registered here, yet registration succeeds and the chat login works. So the
		// chat account is made by another path than the bound service.
		String name = name("d");
		RegisterFourthActivity fourth = fourth(name, name + "@mail.example");
		pickAvatar(fourth);
		fourth.findViewById(R.id.formregister_next).performClick();
		Ui.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(chatLogin(name, "secret1"));

		// a chat name someone already holds: the backend account is made, the registration is not
		String held = name("h");
		// The chat account is created in advance with a different password, so the registration's
		// own chat account cannot be made.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(ConstData.DEFAULT_XMPP_SERVER,
				ConstData.DEFAULT_XMPP_PORT, ConstData.DEFAULT_SERVERNAME));
		c.connect();
		new AccountManager(c).createAccount(held, "other");
		c.disconnect();
		prefs.edit().clear().commit();
		// Reads and discards the login intent left by the successful registration above, so the
		// null check below covers only this attempt.
		Ui.nextStarted();
		fourth = fourth(held, held + "@mail.example");
		pickAvatar(fourth);
		fourth.findViewById(R.id.formregister_next).performClick();
		Ui.settle();
		// The backend account exists by now, but the failure toast appears, nothing is started and
		// no account_username is saved.
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.nextStarted());
		assertFalse(prefs.contains("account_username"));
	}
}
