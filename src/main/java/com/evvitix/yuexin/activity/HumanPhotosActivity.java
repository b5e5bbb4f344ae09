/*
 * Shows a set of photos full size, one at a time, with a gallery strip for moving between them and
 * an option to delete the shown photo. onCreate checks for a logged-in user and reads the launch
 * extras. init then picks one of two data sources: user photos (state 0, used when a type extra is
 * present) or activity post images (state 1). Selecting a gallery item updates the title counter
 * and loads the matching image into the ImageSwitcher through AsyncImageLoader. Deleting runs a
 * background service call; on success it shrinks the list and sets shouldRefresh, which the back
 * paths pass to setResult so the caller learns the set changed.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.MyGallery;
import com.evvitix.yuexin.view.PhotoAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class HumanPhotosActivity extends Activity implements
		ViewSwitcher.ViewFactory {
	private static final String TAG = "HumanPhotosActivity";
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private MyGallery mGallery;
	private Button btnDelete;
	private AlertDialog mDialog;
	private AsyncTask<Void, Integer, Integer> mAsyncTask;
	private PhotoAdapter mAdapter;
	private Context mContext;

	private AsyncImageLoader mAsyncImageLoader;
	private ImageSwitcher imageSwitcher;
	private List<Photo> mPhotos = new ArrayList<Photo>();
	/**
	 * Index of the shown photo. It drives the title counter, the gallery selection and which item
	 * delPhoto removes, and the gallery's selection listener keeps it up to date.
	 */
	private int mIndex = 0;
	/**
	 * 0 when the type extra is present (photos in mPhotos), 1 otherwise (images in
	 * activityImagelist); each branch below that touches a list picks it by this value.
	 */
	private long state = 0;
	private String type = null;
	private int postion = 0; // 点击的界面属于第几个
	/**
	 * Set after a successful delete; setResult turns it into RESULT_FIRST_USER when the screen
	 * closes.
	 */
	private Boolean shouldRefresh = false;
	private List<ActivityImage> activityImagelist = null; // 活动帖子图片集合
	private int size = 0; // 滑动控件张数
	private long mUid; // 用户标识
	private RelativeLayout layout = null; // 删除按钮所在的layout
	private long userid = 0;
	private Boolean isDelete = false; // 是否显示删除按钮，默认是false不显示
	private UserActivity activity = null; // 活动
	private int isjoin = -2; // 是否有处理过报名参加 -2 初始值

	/**
	 * A user id of 0 means no account is loaded, so the login flow starts instead of the screen
	 * being built; with no extras the screen closes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.human_photos);
		if (YuexinApplication.userAccount != null) {
			userid = YuexinApplication.userAccount.get_uid();
		}
		if (userid == 0) {
			SystemUtil.login(this);
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				finish();
			} else {
				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
				if (bundle.containsKey("postion")) {
					postion = bundle.getInt("postion");
				}
				if (bundle.containsKey("isDelete")) {
					isDelete = bundle.getBoolean("isDelete");
				}
				if (bundle.containsKey("mUid")) {
					mUid = bundle.getLong("mUid");
				}
				if (bundle.containsKey("isjoin")) {
					isjoin = bundle.getInt("isjoin");
				}
				if (bundle.containsKey("userActivity")) {
					activity = (UserActivity) bundle.get("userActivity");
				}
				// The starting index comes from the postion extra; on the UserInfoActivity path
				// init may replace it with the position extra.
				mIndex = postion;
				findViews();
				init(bundle);

				// The delete bar is shown when the caller asked for it, or when the viewed photos
				// belong to the logged-in user, e.g. mUid 42 and userid 42.
				if (isDelete == true || (mUid == userid && userid != 0)) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.NavigateTitle);
		mBack = (TextView) findViewById(R.id.btntop_back);
		mDetail = (TextView) findViewById(R.id.btnEvent);
		mGallery = (MyGallery) findViewById(R.id.glPhotos);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		layout = (RelativeLayout) findViewById(R.id.layout);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
	}

	/**
	 * Must run after findViews, since it wires listeners on the views found there. On missing or
	 * empty photo extras it shows an error toast, closes and returns before the switcher or
	 * gallery is set up.
	 */
	private void init(Bundle bundle) {
		mContext = getApplicationContext();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		mBack.setOnClickListener(listener);
		mDetail.setOnClickListener(listener);
		btnDelete.setOnClickListener(listener);

		if (type != null && type.equals("UserInfoActivity")) {
			if (bundle == null || !bundle.containsKey("photos")) {
				goBack();
				return;
			}
			mPhotos = (List<Photo>) bundle.getSerializable("photos");
			if (mPhotos == null || mPhotos.size() <= 0) {
				goBack();
				return;
			}
			if (bundle.containsKey("position")) {
				mIndex = bundle.getInt("position");
			}
			size = mPhotos.size();
		} else {
			activityImagelist = (List<ActivityImage>) getIntent().getExtras()
					.getSerializable("listPicUrl");
			size = activityImagelist.size();
			mPhotos = (List<Photo>) getIntent().getExtras().getSerializable(
					"listPicUrl");
			size = mPhotos.size();
		}
		// The switcher needs its factory before it can show images; it asks makeView for the views
		// it swaps between.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		setImageSwitcherStyle();

		// The title shows a one-based counter, e.g. mIndex 2 of 5 photos reads "(3/5)".
		mTitle.setText(getString(R.string.photos) + "(" + (mIndex + 1) + "/"
				+ size + ")");
		if (type != null) {
			state = 0;
		} else {
			state = 1;
		}

		// The adapter gets only the list that matches state, and the gallery is drawn from that
		// list.
		mAdapter = new PhotoAdapter(mContext, mGallery, false, state);
		if (state == 1) {
			mAdapter.setActivityImagelist(activityImagelist);
		} else {
			mAdapter.setmPhotos(mPhotos);
		}

		mGallery.setAdapter(mAdapter);
		// The selection is applied only for an index inside the list, so an out-of-range extra
		// leaves the gallery at its default item.
		if (mIndex >= 0 && mIndex < size) {
			mGallery.setSelection(mIndex);
		}

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// On each selection the new index is stored, the counter is refreshed and the
				// large image is loaded.
				mIndex = position;
				mTitle.setText(getString(R.string.photos) + "(" + (mIndex + 1)
						+ "/" + size + ")");
				String imageUrl;
				if (state == 1) {
					if (activityImagelist.get(position) != null) {
						imageUrl = "http://img.photos.example/userActivity/"
								+ activityImagelist.get(position).getImgSrc();
						// The cache path uses the part of the URL after its last slash, e.g. a
						// source ending in "x/p1.jpg" is stored as images/activity/image/p1.jpg.
						setImg(imageSwitcher, imageUrl, "images/activity/image"
								+ "/"
								+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
					}

				} else {
					Photo photo = mPhotos.get(position);
					// Photos with a null or empty image path are skipped, so the switcher keeps
					// its previous image.
					if (photo != null && photo.getImgUrl() != null
							&& !photo.getImgUrl().equals("")) {
						imageUrl = "http://img.photos.example/UserPhotos/"
								+ photo.getImgUrl();

						setImg(imageSwitcher, imageUrl, "images/photos" + "/"
								+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * Sizes the switcher as a square. Its side is the smaller of the screen width and the height
	 * left after the status bar and 138 dp of other content, less 50 dp more when the delete bar
	 * is visible. For example, 900 px of height left and a 720 px width give a 720 px square.
	 */
	private void setImageSwitcherStyle() {
		android.widget.RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) imageSwitcher
				.getLayoutParams();
		int height = YuexinApplication.getScreenHeight()
				- YuexinApplication.getScreenStatusBar()
				- SystemUtil.dip2px(mContext, 138);
		if (layout.getVisibility() == View.VISIBLE) {
			height = height - SystemUtil.dip2px(mContext, 50);
		}
		int width = YuexinApplication.getScreenWidth();
		if (height > width) {
			lParams.width = width;
			lParams.height = width;
		} else {
			lParams.width = height;
			lParams.height = height;
		}
		imageSwitcher.setLayoutParams(lParams);
	}

	/**
	 * Tags the view with the URL. If the loader returns a cached drawable it is shown at once;
	 * otherwise the placeholder shows until the callback delivers the loaded drawable. An empty
	 * URL shows the placeholder with an empty tag.
	 */
	private void setImg(final ImageSwitcher imageView, String imageUrl,
			String savePath) {

		if (imageUrl == null || imageUrl.equals("")) {
			imageView.setImageResource(R.drawable.qqq);
			imageView.setTag("");
		} else {
			imageView.setTag(imageUrl);
			Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,
					savePath, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					}, null);
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.qqq);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * Used when the photo extras are missing or empty: shows an error toast and closes.
	 */
	private void goBack() {
		SystemUtil.showToast(mContext, getString(R.string.chat_error));
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back: // 返回按钮
				// Back goes through setResult, so a delete made here is reported to the caller.
				setResult(shouldRefresh);
				break;
			case R.id.btnEvent: // 右侧按钮
				if (type != null && type.equals("UserInfoActivity")) {
					Intent intent = new Intent();
					intent.setClass(mContext, WaterFallMainActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("mUid", mUid);
					intent.putExtra("photos", (Serializable) mPhotos);
					// state is 0 whenever type is set, so on this path the extra is always added.
					if (state == 0) {
						intent.putExtra("state", state);
					}
					startActivity(intent);
					setResult(shouldRefresh);
				} else {
					finish();
				}
				break;
			case R.id.btnDelete: // 删除按钮
				delPhotoConfirm();
				break;
			default:
				break;
			}
		}
	};

	// 删除图片确认对话框
	private void delPhotoConfirm() {
		// The dialog opens only when mIndex points at an existing item; it is built once and
		// reused on later taps.
		if (size > 0 && mIndex >= 0 && mIndex < size) {
			if (mDialog == null) {
				mDialog = new AlertDialog.Builder(this)
						.setTitle("删除图片")
						.setMessage("您确定要删除该张图片吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										delPhoto();
										mDialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mDialog.dismiss();
									}
								}).create();
			}
			mDialog.show();
		}
	}

	// 删除图片
	private void delPhoto() {
		// The item is picked using the value of mIndex when the task runs, and onPostExecute
		// removes that same object, so the list itself changes only on the UI thread.
		mAsyncTask = new AsyncTask<Void, Integer, Integer>() {
			Photo photo = null;
			ActivityImage activityImage = null;

			@Override
			protected Integer doInBackground(Void... params) {
				// The result stays -1 when the needed list or account is null or the call throws;
				// any result other than 1 is treated as a failure.
				int result = -1;
				try {
					if (state == 1) {
						if (activityImagelist != null) {
							activityImage = activityImagelist.get(mIndex);
							result = UserAccountService
									.delStarthingsPhoto(activityImage.getImgID());
						}
					} else {
						if (mPhotos != null) {
							photo = mPhotos.get(mIndex);
							if (YuexinApplication.userAccount != null) {
								result = UserAccountService.delUserPhoto(mUid,
										photo.getPid(),
										YuexinApplication.userAccount
												.getToken());
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case -1:
					SystemUtil.showToast(mContext,
							getString(R.string.history_delete_fail));
					break;
				case 0:
					SystemUtil.showToast(mContext,
							getString(R.string.history_delete_fail));
					break;
				case 1: // 删除成功
					SystemUtil.showToast(mContext,
							getString(R.string.history_delete_success));
					// On success the removed object is dropped from the list matching state, and
					// size is recomputed before the adapter is told of the change.
					if (state == 1) {
						activityImagelist.remove(activityImage);
						size = activityImagelist.size();
						mAdapter.setActivityImagelist(activityImagelist);
					} else {
						mPhotos.remove(photo);
						size = mPhotos.size();
						mAdapter.setmPhotos(mPhotos);
					}
					mAdapter.notifyDataSetChanged();
					// With no items left the screen closes. Otherwise the selection moves back
					// one, e.g. from index 3 to 2, and stays at 0 when the first item was deleted.
					if (size == 0) {
						finish();
					}
					// 删除后显示
					mGallery.setSelection(Math.max(mIndex - 1, 0));
					mTitle.setText(getString(R.string.photos) + "(1/" + size
							+ ")");
					shouldRefresh = true;
				}
			}
		};
		mAsyncTask.execute();
	}

	/**
	 * The back key is consumed and routed through setResult, so the refresh flag reaches the
	 * caller just as with the on-screen back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(shouldRefresh);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Overloads Activity.setResult(int): it reports RESULT_FIRST_USER when isRefresh is true and
	 * always finishes the activity.
	 */
	public void setResult(Boolean isRefresh) {
		if (isRefresh) {
			setResult(Activity.RESULT_FIRST_USER);
			isRefresh = false;
		}
		finish();
	}

	// imageSwitcher 设置显示到全屏
	@Override
	public View makeView() {
		// Each view the switcher swaps in has a black background, fills its parent and shows its
		// image scaled to fit and centered.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
}
