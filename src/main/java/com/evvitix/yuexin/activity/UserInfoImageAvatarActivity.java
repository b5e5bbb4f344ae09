/*
 * Shows one full-size image whose URL arrives in the "fileUrl" extra and uses "filePathType" to
 * choose the local cache folder; without fileUrl the screen closes at once. The image is fetched
 * through AsyncImageLoader, which either returns a drawable right away or supplies one later
 * through a callback, and the loading layout stays visible until one of those delivers an image.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

public class UserInfoImageAvatarActivity extends Activity {

	private static final String TAG = "UserInfoImageAvatarActivity";
	private Context mContext;
	private LinearLayout pgloadingLayout;
	private ImageView imageview = null;
	private String imageUrl = null;
	private int filePathType = 0;
	private long mUid;
	private String localFilePath = "images/user/";
	private AsyncImageLoader mAsyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfoimageavatar);
		imageview = (ImageView) findViewById(R.id.avatarImage);
		pgloadingLayout = (LinearLayout) findViewById(R.id.pgloading_layout);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("fileUrl")) {
			imageUrl = bundle.getString("fileUrl");
			if (bundle.containsKey("filePathType")) {
				filePathType = bundle.getInt("filePathType");
			}
			// Types 0 to 10 map to fixed cache folders; a missing extra keeps 0, and any other
			// value falls back to the user folder.
			switch (filePathType) {
			case 0:
				localFilePath = "images/user/";
				break;
			case 1:
				localFilePath = "images/activity/image/";
				break;
			case 2:
				localFilePath = "images/activity/logo/";
				break;
			case 3:
				localFilePath = "images/dynamic/";
				break;
			case 4:
				localFilePath = "images/medal/";
				break;
			case 5:
				localFilePath = "images/photos/";
				break;
			case 6:
				localFilePath = "images/planet/";
				break;
			case 7:
				localFilePath = "images/question/";
				break;
			case 8:
				localFilePath = "images/stage/";
				break;
			case 9:
				localFilePath = "images/starhuman/";
				break;
			case 10:
				localFilePath = "images/starthing/";
				break;

			default:
				localFilePath = "images/user/";
				break;
			}
			init();
		} else {
			finish();
		}

	}

	private void init() {
		mContext = getApplicationContext();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		pgloadingLayout.setVisibility(View.VISIBLE);
		// The cache key is the folder plus the URL's last segment; for example, type 4 with a URL
		// ending in /gold.png gives images/medal/gold.png.
		Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl, localFilePath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageview != null) {
							pgloadingLayout.setVisibility(View.GONE);
							imageview.setBackgroundDrawable(null);
							imageview.setImageDrawable(imageDrawable);
						}
					}
				}, null);
		// With nothing returned at once, a rounded default image shows and the loading layout
		// stays visible until the callback fires.
		if (cachedImage == null) {
			imageview.setImageBitmap(SystemUtil.toRoundCorner(mContext.getResources().getDrawable(R.drawable.qqq)));
		} else {
			imageview.setBackgroundDrawable(null);
			imageview.setImageDrawable(cachedImage);
			pgloadingLayout.setVisibility(View.GONE);
		}
	}

}
