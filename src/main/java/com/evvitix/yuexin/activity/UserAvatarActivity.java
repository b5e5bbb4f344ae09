/*
 * Lets the signed-in user replace their avatar: it shows the current avatar, lets the user pick an
 * image from the gallery or take a camera shot, and uploads the chosen picture. Both paths end in
 * a square 200x200 crop whose bitmap comes back in the result intent's "data" extra and is held in
 * bm. The camera path first writes a full photo to mCurrentPhotoFile, then sends that file through
 * a crop intent under the gallery request code. Submitting runs an AsyncTask that Base64-encodes
 * bm and sends it with the uid and token to UserAccountService, then shows the outcome as a toast.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 头像
 */
public class UserAvatarActivity extends Activity {

	private static final String TAG = "UserAvatarActivity";
	/**
	 * Request codes that onActivityResult uses to tell a cropped-image result from a raw camera
	 * result; the crop started after a camera shot also reports under PHOTO_PICKED_WITH_DATA.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Camera shots are written here under a timestamped name; the path is computed once, when the
	 * class loads.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private TextView mTitle;
	private ImageView imgPhoto;
	private RelativeLayout layout_photo;
	private RelativeLayout layout_camera;
	private Button btSubmit;
	private Context mContext;
	private ProgressBar pgbLoading;
	private TextView mBack;
	private long mUid;
	private File mCurrentPhotoFile;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Base64 text of the last encoded bitmap, filled in by inputStreamBitmap just before the
	 * upload call.
	 */
	private String uploadImageStr = "";
	/**
	 * Cropped bitmap from the last pick result; while it is null, submitting reports that no
	 * picture was chosen.
	 */
	private Bitmap bm = null;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btSubmit:
				addPhoto();
				break;
			case R.id.layout_photo:
				getPicFromContent();
				break;
			case R.id.layout_camera:
				getPicFromCapture();
				break;
			case R.id.btntop_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target, so a CAMERA_WITH_DATA result that arrives after the activity
		// is recreated can still crop the photo.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		setContentView(R.layout.avatar_upload);
		findViews();
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		layout_photo = (RelativeLayout) findViewById(R.id.layout_photo);
		layout_camera = (RelativeLayout) findViewById(R.id.layout_camera);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		pgbLoading = (ProgressBar) findViewById(R.id.pgbLoading);
	}

	private void init() {
		mContext = getApplicationContext();
		mBack.setOnClickListener(listener);
		layout_photo.setOnClickListener(listener);
		layout_camera.setOnClickListener(listener);
		mTitle.setText(getString(R.string.upload));
		btSubmit.setOnClickListener(listener);

		if (YuexinApplication.userAccount != null) {
			mUid = YuexinApplication.userAccount.get_uid();
		}
		// A uid of 0, whether from no account or from the account itself, counts as signed out and
		// sends the user to login instead of showing the avatar.
		if (mUid == 0) {
			login();
		} else {
			mAsyncImageLoader = new AsyncImageLoader(mContext);
			// The account's avatar name is appended to the avatar host, and the URL's last path
			// segment becomes the cache file name.
			String imageUrl = "http://img.avatarhost.example/avatar/" + YuexinApplication.userAccount.get_avatar();
			// 设置头像
			Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl, imageUrl.substring(imageUrl.lastIndexOf("/") + 1), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imgPhoto != null) {
						imgPhoto.setImageBitmap(SystemUtil.toRoundCorner(imageDrawable));
					}
				}
			}, null);
			// A non-null return is shown at once; on null the default image stands in, and the
			// callback replaces it if the load later delivers a drawable.
			if (cachedImage == null) {
				imgPhoto.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources().getDrawable(R.drawable.qqq)));
			} else {
				imgPhoto.setImageBitmap(SystemUtil.toRoundCorner(cachedImage));
			}
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so returning from login does not land on an avatar page
		// that has no uid.
		finish();
	}

	private AsyncTask<Void, Integer, Integer> mAsyncTask;

	private void addPhoto() {

		mAsyncTask = new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pgbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Status codes read by onPostExecute: 1 uploaded, 0 rejected by the service (also
				// left when XML parsing fails), -1 I/O error, -2 no picture.
				int result = 0;
				try {

					// With no bitmap, nothing is uploaded and the no-picture code is returned.
					if (bm != null) {
						inputStreamBitmap(bm);
					} else {
						return -2;
					}
					// inputStreamBitmap catches its own errors, so this call sends whatever
					// uploadImageStr holds at that moment.
					boolean flag = UserAccountService.updateUserAv(mUid, uploadImageStr,
							YuexinApplication.userAccount.getToken());
					if (flag) {
						result = 1;
					} else {
						result = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = -1;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				pgbLoading.setVisibility(View.GONE);
				super.onPostExecute(result);
				switch (result) {
				case 1:
					SystemUtil.showToast(mContext, getString(R.string.upload_success));
					// Result code 1 tells the calling screen that the avatar changed.
					setResult(1);
					finish();
					break;
				case 0:
					SystemUtil.showToast(mContext, getString(R.string.upload_fail));
					break;
				case -1:
					SystemUtil.showToast(mContext, getString(R.string.upload_error));
					break;
				case -2:
					SystemUtil.showToast(mContext, getString(R.string.upload_nopic));
					break;
				default:
					break;
				}
			}

		};
		mAsyncTask.execute();
	}

	private void getPicFromCapture() {
		String storageState = android.os.Environment.getExternalStorageState();
		// Capture needs mounted external storage because the photo is written into PHOTO_DIR;
		// without it only a toast is shown.
		if (storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			String uriStr = uri.toString();
			// EXTRA_OUTPUT makes the camera write the photo to mCurrentPhotoFile, so the
			// CAMERA_WITH_DATA branch crops that file rather than reading a bitmap from the
			// result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			SystemUtil.showToast(mContext, "没有SD卡");
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so a shot at 14:05:09 gives IMG_ plus the date digits
		// plus _140509.jpg; two shots within the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void getPicFromContent() {
		Intent intent;
		try {
			intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks a content picker for an image and requests a 1:1 crop scaled to 200x200 pixels,
	 * returned inline as a bitmap because of return-data.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving bm and the preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
				if (data != null) {
					getPath(data);
				}
			}
				break;
			case CAMERA_WITH_DATA: {// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				// The crop started here reports back under PHOTO_PICKED_WITH_DATA, so both the
				// gallery and camera paths end in getPath.
				doCropPhoto(mCurrentPhotoFile);
			}
				break;
			default:
				break;
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Applies the same 1:1, 200x200, return-data crop as the picker to the given image URI;
		// doCropPhoto catches any failure to start it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public void getPath(Intent data) {

		try {
			// A result without a "data" bitmap sets bm to null, so a later submit reports no
			// picture even if an earlier pick succeeded.
			bm = (Bitmap) data.getParcelableExtra("data");
			if (bm != null) {
				/**
				 * 删除原先的图片
				 */
				imgPhoto.setBackgroundDrawable(null);
				imgPhoto.setImageBitmap(bm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses the bitmap to a stream via FileUtil, reads it fully into bytes and stores the
	 * Base64 text; any error is only printed and leaves uploadImageStr as it was.
	 */
	public void inputStreamBitmap(Bitmap bm) {
		InputStream in = FileUtil.Bitmap2IS(bm);
		try {
			byte[] imageByte = FileUtil.readStream(in);
			Base64Encoder b = new Base64Encoder();
			uploadImageStr = b.GetEncoded(imageByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
