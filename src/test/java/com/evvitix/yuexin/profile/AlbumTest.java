/*
 * Robolectric tests that drive the photo album through its screens. In them a user uploads through
 * the gallery-then-crop flow, opens the viewer and deletes a picture, and then opens the waterfall
 * wall to check how pictures spread over its columns. Before each test the backend is started and
 * the screen size is fixed. Each test then signs in a freshly named user. The static helpers are
 * shared: upload replays the whole pick-and-crop exchange on an already started screen, and
 * columns counts the pictures per waterfall column.
 */
package com.evvitix.yuexin.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.HumanPhotosActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.activity.UserInfoImageCropAvatarActivity;
import com.evvitix.yuexin.activity.WaterFallMainActivity;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo album: upload, the viewer with its delete bar, the three-column waterfall. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Before
	public void screen() throws Exception {
		// Runs before each test, so the sign-in and the service calls made directly from the tests
		// have the backend running.
		Backend.start();
		// what IndexActivity measures on a device
		YuexinApplication.setScreenWidth(320);
		YuexinApplication.setScreenHeight(470);
	}

	static String name(String prefix) {
		// The remainder of nanoTime keeps the suffix to at most six digits, so "al" becomes
		// something like "al123456", and each run registers users with new names.
		return prefix + System.nanoTime() % 1000000;
	}

	static byte[] png() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.qqq);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		return out.toByteArray();
	}

	/** The user taps the screen's upload button, picks a picture in the gallery and sends it as cropped. */
	static void upload(Activity screen, int button) throws Exception {
		// The button opens a source dialog, and tapping its album entry makes the screen start a
		// gallery pick for result.
		screen.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_layout).performClick();
		IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		// The same cache file is overwritten on every call, so repeated uploads send identical
		// pictures.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(png());
		out.close();
		// Answering the gallery request with RESULT_OK and the file URI makes the screen start the
		// cropper, whose request is captured next.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("UserPhotos", crop.intent.getStringExtra("type"));
		UserInfoImageCropAvatarActivity cropper = Ui.start(UserInfoImageCropAvatarActivity.class, crop.intent);
		cropper.findViewById(R.id.btnEvent).performClick();
		Ui.settle();
		// The cropper reports result code 1 rather than RESULT_OK. That same code is passed back
		// to the screen, with no data, so that it reloads its photos.
		assertEquals(1, shadowOf(cropper).getResultCode());
		shadowOf(screen).receiveResult(crop.intent, 1, null);
		// Lets the reload finish before the caller counts pictures.
		Ui.settle();
	}

	/** How many pictures each waterfall column holds. */
	static List<Integer> columns(WaterFallMainActivity wall) {
		// Each child of the container is one column layout, and its child count is the number of
		// pictures in that column.
		LinearLayout container = (LinearLayout) wall.findViewById(R.id.waterfall_container);
		List<Integer> counts = new ArrayList<Integer>();
		for (int i = 0; i < container.getChildCount(); i++)
			counts.add(((LinearLayout) container.getChildAt(i)).getChildCount());
		return counts;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void myUploadsFillTheAlbumAndTheWaterfallAndMyPhotoIsDeleted() throws Exception {
		UserAccount me = Ui.signIn(name("al"), "pw", true, "113.26", "23.13");
		UserInfoActivity info = Ui.start(UserInfoActivity.class, null);
		for (int i = 0; i < 3; i++)
			upload(info, R.id.imgUpload);
		Gallery strip = (Gallery) info.findViewById(R.id.glPhotos);
		assertEquals(3, strip.getAdapter().getCount());
		// Keeps the backend order from before the delete so the surviving pids can be compared
		// afterwards.
		List<Photo> photos = UserAccountService.getPhotos(me.get_uid(), 0, 0);

		// Tapping position 1 opens the second of three pictures, hence the title 2/3.
		strip.performItemClick(null, 1, 0);
		HumanPhotosActivity viewer = Ui.start(HumanPhotosActivity.class, Ui.nextStarted());
		assertEquals("相册(2/3)", text(viewer, R.id.NavigateTitle));
		// On the user's own album the bar holding the delete button is visible.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout).getVisibility());
		viewer.findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		List<Photo> left = UserAccountService.getPhotos(me.get_uid(), 0, 0);
		assertEquals(2, left.size());
		// Deleting the middle picture leaves the first and the third, still in their original
		// order.
		assertEquals(photos.get(0).getPid(), left.get(0).getPid());
		assertEquals(photos.get(2).getPid(), left.get(1).getPid());

		// the waterfall: three columns filled in turn; its "+" uploads and the wall reloads
		viewer.findViewById(R.id.btnEvent).performClick();
		WaterFallMainActivity wall = Ui.start(WaterFallMainActivity.class, Ui.nextStarted());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.water_picter_button).getVisibility());
		// Pictures go into the columns in turn, so two pictures give 1, 1, 0, and the third upload
		// lands in the last column.
		assertEquals(List.of(1, 1, 0), columns(wall));
		upload(wall, R.id.water_picter_button);
		assertEquals(List.of(1, 1, 1), columns(wall));
		assertEquals(3, UserAccountService.getPhotos(me.get_uid(), 0, 0).size());
	}

	@Test
	public void deletingTheFirstPhotoShowsTheOneNowFirst() throws Exception {
		UserAccount me = Ui.signIn(name("df"), "pw", true, "113.26", "23.13");
		String picture = new Base64Encoder().GetEncoded(png());
		for (int i = 0; i < 2; i++)
			UserAccountService.addPhoto(me.get_uid(), "p" + i, picture, me.getToken());
		List<Photo> photos = UserAccountService.getPhotos(me.get_uid(), 0, 0);
		// The pid of the second picture is taken before deleting the first, since the list shifts
		// down by one afterwards.
		long second = photos.get(1).getPid();
		// These are the same extras the album screen passes, with position 0 selecting the first
		// picture.
		HumanPhotosActivity viewer = Ui.start(HumanPhotosActivity.class, new Intent().putExtra("type", "UserInfoActivity")
				.putExtra("mUid", me.get_uid()).putExtra("photos", (Serializable) photos).putExtra("position", 0));
		viewer.findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals("相册(1/1)", text(viewer, R.id.NavigateTitle));
		Gallery gallery = (Gallery) viewer.findViewById(R.id.glPhotos);
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(second, ((Photo) gallery.getAdapter().getItem(0)).getPid());
	}

	@Test
	public void anotherUsersAlbumOffersNeitherDeleteNorUploadAndItsWaterfallLoadsMoreAtTheBottom() throws Exception {
		String other = name("ph");
		UserAccountService.register(other, other + "@mail.example", "pw", "113.26", "23.13", other, "true",
				"iVBORw0KGgo=", "1990-01-01");
		UserAccount owner = UserAccountService.login(other, "pw", "113.26", "23.13");
		String picture = new Base64Encoder().GetEncoded(png());
		// Fourteen pictures fill a first load of twelve, four per column, and leave two for the
		// load at the bottom.
		for (int i = 0; i < 14; i++)
			UserAccountService.addPhoto(owner.get_uid(), "p" + i, picture, owner.getToken());
		// Signing in as a different user makes the album someone else's, which hides the delete
		// bar and the upload button.
		Ui.signIn(name("vi"), "pw", true, "113.26", "23.13");

		Intent intent = new Intent().putExtra("type", "UserInfoActivity").putExtra("mUid", owner.get_uid())
				.putExtra("photos", (Serializable) UserAccountService.getPhotos(owner.get_uid(), 0, 0));
		HumanPhotosActivity viewer = Ui.start(HumanPhotosActivity.class, intent);
		assertEquals(View.GONE, viewer.findViewById(R.id.layout).getVisibility());
		viewer.findViewById(R.id.btnEvent).performClick();
		WaterFallMainActivity wall = Ui.start(WaterFallMainActivity.class, Ui.nextStarted());
		assertEquals(View.GONE, wall.findViewById(R.id.water_picter_button).getVisibility());
		assertEquals(List.of(4, 4, 4), columns(wall));
		View scroll = wall.findViewById(R.id.waterfall_scroll);
		// Scrolling down by the container's height reaches the bottom, which makes the wall load
		// more pictures.
		scroll.scrollTo(0, wall.findViewById(R.id.waterfall_container).getHeight());
		Ui.settle();
		// The two extra pictures continue the rotation into the first and second columns, giving
		// 5, 5, 4.
		assertEquals(List.of(5, 5, 4), columns(wall));

		// an empty album is not shown
		HumanPhotosActivity empty = Ui.start(HumanPhotosActivity.class, new Intent().putExtra("type", "UserInfoActivity")
				.putExtra("mUid", owner.get_uid()).putExtra("photos", new ArrayList<Photo>()));
		// An empty photo list makes the viewer finish at once and show a failure toast.
		assertTrue(empty.isFinishing());
		assertEquals("用户信息加载失败", ShadowToast.getTextOfLatestToast());
	}
}
