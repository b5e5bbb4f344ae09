/*
 * Shows another user's profile, passed in the "user" extra, next to the logged-in user from
 * YuexinApplication, and lets the viewer chat, open photos or activities, and follow or unfollow.
 * onCreate binds views and then runs init, which checks both users, fills the text fields, loads
 * the avatar and starts two background tasks: one reads the follow state and one loads the photo
 * gallery. The follow button's click starts a third task that uses mType, set by the follow-state
 * task, to choose follow or unfollow. All tasks share the mAsyncTask field, which onDestroy
 * cancels.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PhotoAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户信息详细页
 */
public class HumanDetailActivity extends Activity {

	private static final String TAG = "HumanDetailActivity";

	private TextView mTitle, mBack, mDetail;// 标题栏
	private TextView txtUsername, txtName, txtSignature, txtNumber, txtU,
			txtV, txtEmail, txtIntroduce, txtConstellation;
	private ImageView imgAvatar, imgSex;
	private Button btChat, btFocus, btActive;

	/**
	 * 适配器
	 */
	private PhotoAdapter mAdapter;

	private SharedPreferences mSetting;// 配置信息
	private Context mContext;// 上下文
	private Gallery mGallery;// 图片显示
	private List<Photo> mPhotos = new ArrayList<Photo>();

	private UserAccount mUserAccount;
	/**
	 * Comes from the global logged-in account; it stays 0 when there is none, and init then closes
	 * the page.
	 */
	private long mUid;// 当前用户ID

	/**
	 * Each new task overwrites this field, so it only ever refers to the most recently started
	 * task.
	 */
	private AsyncTask<Void, Integer, Boolean> mAsyncTask;
	/**
	 * Set while a follow request is in flight so repeated taps on btFocus start no second request.
	 */
	private boolean mIsClicked;// 是否被点击

	/**
	 * 默认为添加关注
	 */
	private int mType = 2;

	private AsyncImageLoader mAsyncImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.human_detail);
		findViews();
		init();
	}

	/**
	 * 寻找所有控件
	 */
	private void findViews() {
		// 标题栏
		RelativeLayout rMain = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) rMain.findViewById(R.id.NavigateTitle);
		mBack = (TextView) rMain.findViewById(R.id.btntop_back);
		mDetail = (TextView) rMain.findViewById(R.id.btnEvent);

		txtUsername = (TextView) findViewById(R.id.txtUsername);
		txtName = (TextView) findViewById(R.id.txtName);
		txtSignature = (TextView) findViewById(R.id.txtSignature);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		txtU = (TextView) findViewById(R.id.txtU);
		txtV = (TextView) findViewById(R.id.txtV);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtIntroduce = (TextView) findViewById(R.id.txtIntroduce);
		txtConstellation = (TextView) findViewById(R.id.txtConstellation);
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		imgSex = (ImageView) findViewById(R.id.imgSex);

		btChat = (Button) findViewById(R.id.btChat);
		btFocus = (Button) findViewById(R.id.btFocus);
		btActive = (Button) findViewById(R.id.btActive);

		mGallery = (Gallery) findViewById(R.id.glPhotos);
	}

	/**
	 * 配置信息
	 */
	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (YuexinApplication.userAccount != null) {
			mUid = YuexinApplication.userAccount.get_uid();
		}

		// Finishing and returning here happens before any listener is attached or any task
		// started, so nothing else in init runs.
		if (mUid == 0) {
			finish();
			return;
		}

		mBack.setOnClickListener(listener);
		mDetail.setOnClickListener(listener);
		// The title-bar button is relabelled as chat; its click opens ChatActivity just like
		// btChat.
		mDetail.setText(R.string.chat);

		imgAvatar.setOnClickListener(listener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The page needs a "user" extra; without it, or when it is null, goBack shows an error
		// toast and closes.
		if (bundle != null && bundle.containsKey("user")) {

		} else {
			goBack();
			return;
		}
		mUserAccount = (UserAccount) bundle.get("user");
		if (mUserAccount == null) {
			goBack();
			return;
		}

		System.out.println("mUserAccount:" + mUserAccount);

		txtUsername.setText(mUserAccount.getUsername());
		txtName.setText(mUserAccount.getRealname());
		txtSignature.setText(mUserAccount.get_sign());
		txtNumber.setText("" + mUserAccount.get_uid());
		txtU.setText("" + mUserAccount.get_score());
		txtV.setText("" + mUserAccount.get_wealth());
		txtEmail.setText(mUserAccount.getEmail());
		txtIntroduce.setText(mUserAccount.getIntroduction());
		// The age field is filled from SystemUtil.countAge applied to the account's age value.
		txtConstellation.setText("" + SystemUtil.countAge(mUserAccount.getAge()));
		mTitle.setText(String.format(getString(R.string.user_detail),
				mUserAccount.getUsername()));

		btChat.setOnClickListener(listener);
		btFocus.setOnClickListener(listener);
		btActive.setOnClickListener(listener);

		if (mUserAccount.isSex()) {
			imgSex.setBackgroundResource(R.drawable.sex1);
		} else {
			imgSex.setBackgroundResource(R.drawable.sex0);
		}

		/**
		 * 加载头像
		 */
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		String imageUrl = "http://img.photos.example/avatar/"
				+ mUserAccount.get_avatar();
		System.out.println("imageUrl:" + imageUrl);
		// Only a non-empty avatar name triggers loading; otherwise the placeholder is shown and
		// the tag is "".
		if ((mUserAccount.get_avatar() != null)
				&& (!mUserAccount.get_avatar().equals(""))) {
			imgAvatar.setTag(imageUrl);
			// The cache key is the URL part after the last slash, e.g. avatar "42.png" gives
			// "42.png". A non-null return is shown at once; otherwise the placeholder stays until
			// the callback sets the loaded image.
			Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,
					imageUrl.substring(imageUrl.lastIndexOf("/") + 1),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							imgAvatar.setImageDrawable(imageDrawable);

						}
					}, null);

			if (cachedImage == null) {
				imgAvatar.setImageResource(R.drawable.qqq);
			} else {
				imgAvatar.setImageDrawable(cachedImage);
			}

		} else {
			imgAvatar.setImageResource(R.drawable.qqq);
			imgAvatar.setTag("");
		}

		/**
		 * begin 是否添加关注
		 */
		mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// A boxed Boolean is used so an exception leaves null, which onPostExecute treats
				// as unknown state.
				Boolean isSuccess = null;
				try {
					isSuccess = UserAccountService.checkIsFocused(mUid,
							mUserAccount.get_uid());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result == null) {
					// The follow status is unknown, so the toggle stays unavailable.
					btFocus.setEnabled(false);
				} else if (result) {
					// Already followed: the button offers cancel, and mType 1 makes the next focus
					// call unfollow; mType 2 makes it follow.
					btFocus.setText(getString(R.string.focus_cancle));
					mType = 1;
				} else {
					btFocus.setText(getString(R.string.focus_add));
					mType = 2;
				}
			}

		};
		mAsyncTask.execute();
		/**
		 * end 是否添加关注
		 */

		/**
		 * begin 加载图片
		 */
		mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				try {
					// mPhotos is replaced on the background thread and read in onPostExecute; if
					// the call throws, the previous list, initially empty, is kept.
					mPhotos = UserAccountService.getPhotos(
							mUserAccount.get_uid(), 0, 0);
					System.out.println("photos:" + mPhotos);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// The result is always false here and onPostExecute ignores it.
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The adapter is built only after loading ends, so the gallery stays empty until
				// then.
				mAdapter = new PhotoAdapter(mContext, mGallery, false, 0L);
				mAdapter.setmPhotos(mPhotos);
				mGallery.setAdapter(mAdapter);
			}

		};
		mAsyncTask.execute();
		/**
		 * end 加载图片
		 */

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any gallery item opens the full photo page for this user; the tapped position is
				// not passed on.
				Intent intent = new Intent();
				intent.setClass(mContext, HumanPhotosActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
			}

		});

	}

	private void goBack() {
		SystemUtil.showToast(mContext, getString(R.string.chat_error));
		finish();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are dispatched by id; btnEvent and btChat both open chat, and the avatar opens
			// the photo page.
			int id = v.getId();
			switch (id) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btnEvent:
				Intent intent = new Intent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			case R.id.imgAvatar:
				intent = new Intent();
				intent.setClass(mContext, HumanPhotosActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			case R.id.btChat:
				intent = new Intent();
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			case R.id.btFocus:
				if (!mIsClicked) {
					mIsClicked = true;
					mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							boolean isExecuteComplete = false;
							try {
								// mType 2 sends a follow and mType 1 an unfollow, as set by the
								// follow-state check or the last toggle.
								isExecuteComplete = UserAccountService
										.focus(mUid, mUserAccount.get_uid(),
												mType);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							}
							return isExecuteComplete;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// Only on success do the label and mType flip; on failure both stay as
							// they were.
							if (result) {
								if (mType == 1) {
									btFocus.setText(getString(R.string.focus_add));
									mType = 2;
								} else {
									btFocus.setText(getString(R.string.focus_cancle));
									mType = 1;
								}
							}
							// Cleared whether or not the request succeeded, so the user can tap
							// again.
							mIsClicked = false;
						}

					};
					mAsyncTask.execute();
				}
				break;
			case R.id.btActive:
				intent = new Intent();
				intent.setClass(mContext, ActiveActivity.class);
				intent.putExtra("user", mUserAccount);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the task currently held in mAsyncTask is cancelled.
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
	}

}
