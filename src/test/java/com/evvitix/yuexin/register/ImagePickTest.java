/*
 * Robolectric tests drive the image picker dialog and the crop activity on a fixed 320x470 screen.
 * The picker test shows the dialog over a bare host activity and reads the intents it starts from
 * the host's shadow. The crop tests build the crop activity directly from an intent holding a
 * request code, a picture and a caller type, then tap its buttons. They check the bitmap it leaves
 * in YuexinApplication, its result code and whether it finishes. The gradient picture from
 * RegisterTest.picture lets pixel comparisons show which way the crop turned the image.
 */
package com.evvitix.yuexin.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Start;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.LoginActivity;
import com.evvitix.yuexin.activity.UserInfoImageAvatarActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.UserInfoActivityDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picker every image upload starts from (UserInfoActivityDialog) and the crop screen (UserInfoImageCropAvatarActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Start.Pictures.class, Start.Scanner.class })
public class ImagePickTest {
	// Every picker dialog is shown over this activity, and its shadow queues the intents the
	// dialog starts.
	private Activity host;

	@Before
	public void screen() {
		// YuexinApplication keeps this state in static fields that outlive a single test, so each
		// test starts from the same screen size, with no stored bitmap and nobody signed in.
		YuexinApplication.setScreenWidth(320);
		YuexinApplication.setScreenHeight(470);
		YuexinApplication.setPlanetbitmap(null);
		YuexinApplication.userAccount = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// Each call shows a new dialog over the same host. Intents started by earlier dialogs stay
	// queued on the host shadow until they are read or cleared.
	private UserInfoActivityDialog picker(String url, int type) {
		UserInfoActivityDialog dialog = new UserInfoActivityDialog(host, url, type);
		dialog.show();
		return dialog;
	}

	@Test
	public void pickerStartsGalleryOrCameraForTheScreenAndPreviewsAUrl() {
		// With an empty url and type -1 the preview row is hidden. Tapping the album row dismisses
		// the dialog and asks for any image with request code 3021.
		UserInfoActivityDialog dialog = picker("", -1);
		assertEquals(View.GONE, dialog.findViewById(R.id.preview_imageView_layout).getVisibility());
		dialog.findViewById(R.id.photo_album_layout).performClick();
		assertFalse(dialog.isShowing());
		IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(3021, gallery.requestCode);

		// The camera row works only with storage mounted. The capture intent must carry the
		// dialog's own image uri as its output, and that file must already exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog = picker("", -1);
		dialog.findViewById(R.id.make_photo_layout).performClick();
		IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(3023, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(dialog.getImgUri(), output);
		assertTrue(new File(output.getPath()).exists());

		// With storage removed, the camera row only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		picker("", -1).findViewById(R.id.make_photo_layout).performClick();
		assertEquals("不存在SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivityForResult());

		// Empties the queue so the preview checks below see only intents from the preview dialog.
		shadowOf(host).clearNextStartedActivities();
		// A url with type 1 hides both pick rows. The preview row then opens
		// UserInfoImageAvatarActivity with the url and type passed as the fileUrl and filePathType
		// extras.
		dialog = picker("http://img.avatars.example/avatar/a.png", 1);
		assertEquals(View.GONE, dialog.findViewById(R.id.photo_album_layout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.make_photo_layout).getVisibility());
		dialog.findViewById(R.id.preview_imageView_layout).performClick();
		Intent preview = shadowOf(host).getNextStartedActivity();
		assertEquals(UserInfoImageAvatarActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("http://img.avatars.example/avatar/a.png", preview.getStringExtra("fileUrl"));
		assertEquals(1, preview.getIntExtra("filePathType", -1));
		// nothing to preview: the dialog stays
		dialog = picker("", 0);
		dialog.findViewById(R.id.preview_imageView_layout).performClick();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	// The name extra is the request code. For 3023 the picture goes in the imguri extra; otherwise
	// it goes in the intent data. A null picture with 3021 leaves both unset.
	private static UserInfoImageCropAvatarActivity crop(int name, File picture, String type) {
		Intent intent = new Intent().putExtra("name", name).putExtra("type", type);
		if (name == 3023)
			intent.putExtra("imguri", Uri.fromFile(picture));
		else if (picture != null)
			intent.setData(Uri.fromFile(picture));
		return Robolectric.buildActivity(UserInfoImageCropAvatarActivity.class, intent).setup().get();
	}

	// The test picture's red rises with x and its green with y, so comparing one channel at two
	// points shows where an original edge ended up.
	private static int red(Bitmap bm, int x, int y) {
		return Color.red(bm.getPixel(x, y));
	}

	private static int green(Bitmap bm, int x, int y) {
		return Color.green(bm.getPixel(x, y));
	}

	@Test
	public void cropShowsThePictureTurnedOnceAndCutsTheSquareAsTurned() throws Exception {
		File picture = RegisterTest.picture();
		// Gallery path: tapping btnEvent stores the cropped square, 314 pixels wide, in
		// YuexinApplication's planet bitmap.
		UserInfoImageCropAvatarActivity screen = crop(3021, picture, "StarThingsAddActivity");
		screen.findViewById(R.id.btnEvent).performClick();
		Bitmap shown = YuexinApplication.getPlanetbitmap();
		assertEquals(314, shown.getWidth());
		// turned right: the picture's left edge is on top
		assertTrue(red(shown, 157, 40) < red(shown, 157, 270));
		// Green is higher on the left, so the picture's high-green bottom edge now sits on the
		// left. This is a clockwise quarter turn.
		assertTrue(green(shown, 40, 157) > green(shown, 270, 157));

		// Camera path: one left turn undoes the single right turn. The square comes out upright,
		// with red rising to the right and green rising downward, and the screen finishes with
		// result 4022.
		screen = crop(3023, picture, "StarThingsAddActivity");
		screen.findViewById(R.id.bt_turn_left).performClick();
		screen.findViewById(R.id.btnEvent).performClick();
		Bitmap upright = YuexinApplication.getPlanetbitmap();
		assertTrue(red(upright, 40, 157) < red(upright, 270, 157));
		assertTrue(green(upright, 157, 40) < green(upright, 157, 270));
		assertEquals(4022, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		// no picture to be had
		screen = crop(3021, null, "StarThingsAddActivity");
		// A result code of 0 means no result was set. The second build shows that an intent with
		// no extras at all finishes the screen at once.
		assertEquals("没有获取到图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(screen).getResultCode());
		assertTrue(Robolectric.buildActivity(UserInfoImageCropAvatarActivity.class, new Intent()).setup().get()
				.isFinishing());
	}

	@Test
	public void cropWithoutAPictureLetsTheTurnButtonsBe() {
		// With no picture, both turn buttons must do nothing harmful and the screen stays open.
		UserInfoImageCropAvatarActivity screen = crop(3021, null, "StarThingsAddActivity");
		screen.findViewById(R.id.bt_turn_left).performClick();
		screen.findViewById(R.id.bt_turn_right).performClick();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aCropWhoseUploadFailedIsSentAgainOnTheNextTap() throws Exception {
		// This makes a real sign-in. A time-based suffix keeps the name from clashing with
		// accounts left by earlier runs.
		UserAccount me = Ui.signIn("re" + System.nanoTime() % 1000000, "pw", true, "113.26", "23.13");
		UserInfoImageCropAvatarActivity screen = crop(3021, RegisterTest.picture(), "UserPhotos");
		String token = me.getToken();
		// A wrong token makes the upload fail with a toast. Restoring it and tapping again must
		// succeed with result 1 and leave exactly one photo, so the failed attempt stored nothing
		// and the screen stays usable.
		me.setToken("stale");
		screen.findViewById(R.id.btnEvent).performClick();
		Ui.settle();
		assertEquals("上传出错", ShadowToast.getTextOfLatestToast());
		me.setToken(token);
		screen.findViewById(R.id.btnEvent).performClick();
		Ui.settle();
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(1, UserAccountService.getPhotos(me.get_uid(), 0, 0).size());
	}

	@Test
	public void cropHandsThePictureOnAsItsCallerReadsIt() throws Exception {
		File picture = RegisterTest.picture();
		// The bitmap is cleared on each pass so a leftover from the previous type cannot satisfy
		// the not-null check.
		for (String type : new String[] { "RegisterFourthActivity", "StarPlanetNewSubjectActivity", "StarPlanetAddActivity" }) {
			YuexinApplication.setPlanetbitmap(null);
			UserInfoImageCropAvatarActivity screen = crop(3021, picture, type);
			screen.findViewById(R.id.btnEvent).performClick();
			Ui.settle();
			assertNotNull(type, YuexinApplication.getPlanetbitmap());
			assertEquals(type, 4022, shadowOf(screen).getResultCode());
			assertTrue(type, screen.isFinishing());
		}
		// a new avatar with nobody signed in: to the login screen
		UserInfoImageCropAvatarActivity screen = crop(3021, picture, "UserInfoActivity");
		// YuexinApplication.userAccount was cleared in screen(), so the avatar caller type sends
		// the user to LoginActivity and closes the crop.
		screen.findViewById(R.id.btnEvent).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
