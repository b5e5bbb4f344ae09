/*
 * Robolectric tests of the user profile screen and the screens it opens. Each test signs in a
 * fresh user with Ui.signIn and opens UserInfoActivity through profile(): with no userId extra for
 * my own profile, with a positive id for someone else's. It then drives clicks, dialogs and
 * activity results, and checks both the screen and the server through UserAccountService. Results
 * from screens started for a result are handed back by hand with receiveResult, and Ui.settle()
 * follows each action that reaches the server. The network is switched off through the
 * ConnectivityManager shadow and then restored. The published app version is changed and put back
 * in finally blocks, so later tests see the default.
 */
package com.evvitix.yuexin.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.AboutActivity;
import com.evvitix.yuexin.activity.ChatActivity;
import com.evvitix.yuexin.activity.ModifyInfoActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.activity.UserInfoImageAvatarActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.UpdateTask;
import com.evvitix.yuexin.view.ImageContainNumberView;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles: my own and another user's profile, edits, avatar, free time, follow, about, update. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static String name(String prefix) {
		// With prefix "me" and a nanoTime ending in 123456 this gives "me123456"; at most six
		// digits follow the prefix.
		return prefix + System.nanoTime() % 1000000;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static UserInfoActivity profile(long uid) {
		// An explicit component intent; a uid of 0 or below leaves out the userId extra, which
		// opens the signed-in user's own profile.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
		if (uid > 0)
			intent.putExtra("userId", uid);
		return Ui.start(UserInfoActivity.class, intent);
	}

	@Test
	public void myProfileShowsTheCacheFirstThenTheServersData() throws Exception {
		UserAccount other = Ui.signIn(name("fan"), "pw", false, "116.4", "39.9");
		// The second sign-in makes me the current user; the fan signed in first serves only as a
		// follower.
		UserAccount me = Ui.signIn(name("me"), "pw", true, "116.4", "39.9");
		UserAccountService.focus(other.get_uid(), me.get_uid(), 2); // a follow leaves me an unread notice
		// The server's copy, with its nickname changed, is written to the local table, so the
		// offline screen's text tells the cache apart from the server.
		UserAccount stale = UserAccountService.getUserByID(me.get_uid());
		stale.setDiminutive("旧昵称");
		new UserAccountHelper(RuntimeEnvironment.getApplication()).updateUserAccount(stale);

		// offline the profile shows what the local tables hold; the menu's refresh then fetches
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be switched back on.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		UserInfoActivity info = Ui.start(UserInfoActivity.class, null);
		// Offline, the screen shows the cached nickname and toasts that there is no network.
		assertEquals("旧昵称", text(info, R.id.txtShortname));
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Menu item 1 is the refresh; it runs once the network is back.
		shadowOf(info).clickMenuItem(1);
		Ui.settle();
		assertEquals(me.getDiminutive(), text(info, R.id.txtShortname));
		assertEquals(me.getUsername(), text(info, R.id.txtUsername));
		assertEquals(me.getEmail(), text(info, R.id.txtEmail));
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_phone).getVisibility());
		// The unread count is the one notice left by the follow.
		assertEquals(1, ((ImageContainNumberView) info.findViewById(R.id.imgNumber)).getNumber());
		// The follow heart is hidden on my own profile.
		assertEquals(View.GONE, info.findViewById(R.id.userinfo_addlove).getVisibility());
		// The refresh also writes the server's nickname back into the local table.
		assertEquals(me.getDiminutive(),
				new UserAccountHelper(info).getUserAccount(me.get_uid()).getDiminutive());
	}

	@Test
	public void anotherUsersProfileOffersFollowChatAndTheBigAvatar() throws Exception {
		UserAccount bob = Ui.signIn(name("bob"), "pw", false, "116.4", "39.9");
		// The qqq drawable is read as raw bytes, Base64-encoded and uploaded as bob's avatar, so
		// the image host holds real avatar files for him.
		InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.qqq);
		UserAccountService.updateUserAv(bob.get_uid(), Base64.getEncoder().encodeToString(png.readAllBytes()),
				bob.getToken());
		// Fetched again so bob holds the avatar names the server gave to the upload.
		bob = UserAccountService.getUserByID(bob.get_uid());
		UserAccount me = Ui.signIn(name("al"), "pw", true, "116.4", "39.9");
		UserInfoActivity info = profile(bob.get_uid());
		assertEquals(bob.getDiminutive(), text(info, R.id.txtShortname));
		// On another user's profile the email and the edit button are hidden, while the content
		// area shows.
		assertEquals(View.GONE, info.findViewById(R.id.layout_email).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.txtEdit).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.linearlayout_scvContent).getVisibility());
		View heart = info.findViewById(R.id.userinfo_addlove);
		// The heart's drawable is checked through the resource it was created from:
		// userinfoaddlove before a follow, focus_cancle after it.
		assertEquals(R.drawable.userinfoaddlove, shadowOf(heart.getBackground()).getCreatedFromResId());

		heart.performClick();
		Ui.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The follow is checked on the server, not only on the screen.
		assertTrue(UserAccountService.checkIsFocused(me.get_uid(), bob.get_uid()));
		assertEquals(R.drawable.focus_cancle, shadowOf(heart.getBackground()).getCreatedFromResId());
		// opened again, the profile knows I follow bob, and the heart unfollows
		heart = profile(bob.get_uid()).findViewById(R.id.userinfo_addlove);
		assertEquals(R.drawable.focus_cancle, shadowOf(heart.getBackground()).getCreatedFromResId());
		heart.performClick();
		Ui.settle();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(UserAccountService.checkIsFocused(me.get_uid(), bob.get_uid()));

		// Takes the pending started intent out of the way so that the next read returns the
		// chat's.
		Ui.nextStarted();
		// info is the first profile screen, still open behind the second one.
		info.findViewById(R.id.initiatesession).performClick();
		Intent chat = Ui.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives bob as a Parcelable UserAccount.
		assertEquals(bob.get_uid(), ((UserAccount) chat.getParcelableExtra("user")).get_uid());

		info.findViewById(R.id.imgAvatar).performClick();
		Intent big = Ui.nextStarted();
		// The big avatar's address is the image host's avatar path plus the name from
		// getBigAvatar().
		assertEquals("http://img.avatars.example/avatar/" + bob.getBigAvatar(), big.getStringExtra("fileUrl"));
		UserInfoImageAvatarActivity image = Ui.start(UserInfoImageAvatarActivity.class, big);
		// The loading indicator is gone once the image screen has started.
		assertEquals(View.GONE, image.findViewById(R.id.pgloading_layout).getVisibility());
	}

	@Test
	public void myDetailsAreRefusedAsCodedThenSavedAndShownOnReturn() throws Exception {
		UserAccount me = Ui.signIn(name("ed"), "pw", true, "116.4", "39.9");
		UserInfoActivity info = profile(0);
		info.findViewById(R.id.txtEdit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		// The edit screen is started for a result with request code 2.
		assertEquals(2, edit.requestCode);
		ActivityController<ModifyInfoActivity> controller = Robolectric.buildActivity(ModifyInfoActivity.class,
				edit.intent).setup();
		ModifyInfoActivity modify = controller.get();
		EditText nick = (EditText) modify.findViewById(R.id.edtShortname);
		EditText mobile = (EditText) modify.findViewById(R.id.edtIntroduce_mobile_phone);
		// Each row holds a nickname, a mobile number and the toast it must cause: an empty
		// nickname, a one-letter nickname, and a number with a +86 prefix.
		String[][] refused = { { "", "", "昵称不能为空" }, { "a", "", "输入格式不正确" },
				{ "新昵称", "+8613800138000", "请输入正确的手机号" } };
		for (String[] r : refused) {
			nick.setText(r[0]);
			mobile.setText(r[1]);
			modify.findViewById(R.id.btSubmit).performClick();
			Ui.settle();
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused submits changed the server.
		assertEquals(me.getDiminutive(), UserAccountService.getUserByID(me.get_uid()).getDiminutive());

		// a stale token: the server asks to log in again and the screen stays
		String token = YuexinApplication.userAccount.getToken();
		YuexinApplication.userAccount.setToken("expired");
		// The fields keep the last row's nickname; only the mobile number becomes valid, so the
		// token is the one thing wrong.
		mobile.setText("13800138000");
		modify.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The screen stays open for another try, and the real token is put back afterwards.
		assertFalse(modify.isFinishing());
		YuexinApplication.userAccount.setToken(token);

		((EditText) modify.findViewById(R.id.edtIntroduce_school)).setText("中山大学");
		// This submit sends the nickname and mobile number still in their fields, plus the school.
		modify.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(modify.isFinishing());
		// Result code 2 tells the profile to reload.
		assertEquals(2, shadowOf(modify).getResultCode());
		UserAccount saved = UserAccountService.getUserByID(me.get_uid());
		assertEquals("新昵称", saved.getDiminutive());
		assertEquals("13800138000", saved.getMobile());
		assertEquals("中山大学", saved.getUserDetail().getSchool());

		// The result is handed to the profile by hand, with the same result code 2.
		shadowOf(info).receiveResult(edit.intent, 2, null);
		Ui.settle();
		assertEquals("新昵称", text(info, R.id.txtShortname));
		assertEquals("13800138000", text(info, R.id.txtMobile));
		assertEquals("中山大学", text(info, R.id.txt_school));
	}

	@Test
	public void myFreeTimeComesFromAQuickSlotOrTheWheels() throws Exception {
		UserAccount me = Ui.signIn(name("ft"), "pw", true, "116.4", "39.9");
		UserInfoActivity info = profile(0);
		info.findViewById(R.id.layout_free_time).performClick();
		// The same Dialog object is shown again on each later click, so this one reference serves
		// the rest of the test.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// confirm with no slot chosen keeps the dialog open; cancel sends nothing
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		// With no slot chosen, confirm leaves the dialog showing.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_datetime_cancle).performClick();
		Ui.settle();
		// Cancel sent nothing: the server still holds an empty free-time tip.
		assertEquals("", UserAccountService.getUserByID(me.get_uid()).getFreeTimeTip());

		info.findViewById(R.id.layout_free_time).performClick();
		GridView slots = (GridView) dialog.findViewById(R.id.grdv_time);
		// Six quick slots; slot 4 means noon two days ahead, shown as text on the screen and
		// stored as 12:00.
		assertEquals(6, slots.getAdapter().getCount());
		slots.performItemClick(slots.getAdapter().getView(4, null, slots), 4, 0);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		Ui.settle();
		String day = DateUtil.getDateByAdd(2);
		assertEquals(day + " 中午有空", text(info, R.id.txt_free_time));
		assertEquals(day + " 12:00", UserAccountService.getUserByID(me.get_uid()).getFreeTimeTip());
		// The app's copy of the user is updated as well as the server's.
		assertEquals(day + " 12:00", YuexinApplication.userAccount.getFreeTimeTip());

		info.findViewById(R.id.layout_free_time).performClick();
		// The custom time comes from the wheels. Year index 40 is 2030 with a year wheel starting
		// at 1990, month index 1 is February and day index 4 is the fifth, giving 2030-02-05.
		dialog.findViewById(R.id.txt_set_time).performClick();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(2030 - 1990);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(4);
		// The night button sets the hour that is stored as 18:00.
		dialog.findViewById(R.id.rbt_night).performClick();
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		Ui.settle();
		assertEquals("2030-02-05 晚上有空", text(info, R.id.txt_free_time));
		assertEquals("2030-02-05 18:00", UserAccountService.getUserByID(me.get_uid()).getFreeTimeTip());
	}

	@Test
	public void aPickedPictureBecomesMyAvatar() throws Exception {
		UserAccount me = Ui.signIn(name("av"), "pw", true, "116.4", "39.9");
		UserInfoActivity info = profile(0);
		info.findViewById(R.id.imgAvatar).performClick();
		// The album choice starts a GET_CONTENT request for a picture.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_layout).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// The drawable is copied byte by byte into a cache file, so the gallery result can point
		// at a real file Uri.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.qqq);
		FileOutputStream out = new FileOutputStream(picture);
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		out.close();
		// An OK result carrying the file's Uri makes the profile start the crop screen.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(UserInfoImageCropAvatarActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The type extra tells the crop screen which screen asked for it.
		assertEquals("UserInfoActivity", crop.intent.getStringExtra("type"));

		UserInfoImageCropAvatarActivity cropper = Ui.start(UserInfoImageCropAvatarActivity.class, crop.intent);
		// btnEvent confirms the crop and uploads the picture; result code 1 reports success.
		cropper.findViewById(R.id.btnEvent).performClick();
		Ui.settle();
		assertEquals(1, shadowOf(cropper).getResultCode());
		String avatar = UserAccountService.getUserByID(me.get_uid()).get_avatar();
		// The server's avatar name has changed, and the new file can be fetched from the image
		// host.
		assertFalse(avatar.equals(me.get_avatar()));
		assertNotNull(new URL("http://img.avatars.example/avatar/" + avatar).getContent());

		// Handing result 1 back makes the profile update the app's signed-in user.
		shadowOf(info).receiveResult(crop.intent, 1, null);
		Ui.settle();
		assertEquals(avatar, YuexinApplication.userAccount.get_avatar());
	}

	@Test
	public void aboutShowsTheAssetAndTheUpdateCheckComparesVersions() throws Exception {
		AboutActivity about = Ui.start(AboutActivity.class, null);
		// The about text comes from an asset and starts with the app's name.
		assertTrue(text(about, R.id.txtAbout).startsWith("约信"));

		Ui.signIn(name("up"), "pw", true, "116.4", "39.9");
		UserInfoActivity info = profile(0);
		// the server offers the installed version: the profile shows nothing, the settings' check says so
		info.findViewById(R.id.btUpdate).performClick();
		// With the same version published, the profile's update button shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// With the true argument the check toasts its outcome, here that the installed version is
		// current.
		new UpdateTask(info, true).execute();
		Ui.settle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// Version code 2, named 1.1, is above the version 1.0 that the backend publishes the rest
		// of the time.
		Backend.start().publishVersion(2, "1.1", "yuexin-1.1.apk");
		try {
			info.findViewById(R.id.btUpdate).performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本 1.1，是否下载更新？", ((TextView) prompt.findViewById(R.id.txt_content)).getText().toString());
			prompt.findViewById(R.id.btn_download).performClick();
			// Choosing download closes the prompt and opens the apk's address: the download base
			// plus the apk name.
			assertFalse(prompt.isShowing());
			Intent download = Ui.nextStarted();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://www.app.example/yuexin/yuexin-1.1.apk", download.getDataString());
		} finally {
			// Restored in finally so that a failed assertion cannot leave a newer version for the
			// tests that follow.
			Backend.start().publishVersion(1, "1.0", "yuexin.apk");
		}

		// a version file without its apk line: only the manual check says it failed
		Backend.start().publishVersion(2, "1.1", "");
		// An empty apk name makes the check fail.
		try {
			new UpdateTask(info, true).execute();
			Ui.settle();
			assertEquals("检查更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.start().publishVersion(1, "1.0", "yuexin.apk");
		}
	}
}
