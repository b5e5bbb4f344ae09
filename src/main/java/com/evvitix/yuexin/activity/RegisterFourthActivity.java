/*
 * Final registration step: the user picks an avatar, and then one background task registers the
 * account with UserAccountService using the details saved in shared preferences. If that call
 * returns a user id, the task also creates the matching XMPP account. Avatar images are sent to
 * UserInfoImageCropAvatarActivity and come back through a static bitmap on YuexinApplication,
 * which is Base64-encoded into uploadImageStr. The activity binds to BeemService in onResume and
 * unbinds in onPause. createAccount uses that binding when it is live and otherwise opens its own
 * XMPP connection.
 */
package com.evvitix.yuexin.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.UserInfoActivityDialog;

import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterFourthActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "RegisterFourthActivity";

	private Context mContext;
	private SharedPreferences mSetting;

	private String mEmail, mUsername, mShortName, mPassword, mTime;
	private LinearLayout layout_registing;
	private int mSex = 0;
	private ImageView imgAvatar;
	private Button formregister_back, formregister_next;

	/**
	 * Request codes for gallery and camera results. PHOTO is the code used when launching the crop
	 * screen, so its result lands in the PHOTO case.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO = 4022;

	private AsyncTask<Void, Integer, Integer> mAsyncTask;

	/**
	 * Base64 avatar; register refuses to start while it is empty.
	 */
	private String uploadImageStr = "";

	private UserInfoActivityDialog userinfodialog;
	
	/*bind xmpp service*/
	private final ServiceConnection mConn = new BeemServiceConnection();
	/**
	 * Keeps bindService and unbindService paired, so each is called once per resume/pause cycle.
	 */
	private boolean mBinded;
	private IXmppFacade mXmppFacade;
	
	/**
	 * Names BeemService by explicit component in the com.evvitix.yuexin package.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.evvitix.yuexin",
				"com.evvitix.yuexin.BeemService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fourth);

		findViews();
		init();

	}

	private void findViews() {
		imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		layout_registing = (LinearLayout) findViewById(R.id.layout_registing);

		formregister_back = (Button) findViewById(R.id.formregister_back);
		formregister_next = (Button) findViewById(R.id.formregister_next);
	}

	private void init() {
		mContext = this;

		imgAvatar.setOnClickListener(this);
		formregister_back.setOnClickListener(this);
		formregister_next.setOnClickListener(this);

		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Empty-string and zero defaults apply when a key is absent. RegisterActivity does not
		// write register_shortname, register_sex or register_age.
		mEmail = mSetting.getString("register_email", "");
		mUsername = mSetting.getString("register_username", "");
		mShortName = mSetting.getString("register_shortname", "");
		mPassword = mSetting.getString("register_pwd", "");
		mSex = mSetting.getInt("register_sex", 0);
		mTime = mSetting.getString("register_age", "");

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAvatar:
			showDialog();

			break;
		case R.id.formregister_back:
			finish();
			break;

		case R.id.formregister_next:
			register();
			break;

		}
	}

	private void showDialog() {
		if (userinfodialog == null) {
			// Created once and kept, because the camera branch of onActivityResult reads its image
			// uri.
			userinfodialog = new UserInfoActivityDialog(this, "", -1);
		}
		userinfodialog.show();
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	private void register() {

		// The avatar is required: without one, a toast asks for it and no request is sent.
		if (uploadImageStr.equals("")) {
			SystemUtil
					.showToast(mContext, getString(R.string.regist_avatar_pick));
		} else {
			mAsyncTask = new AsyncTask<Void, Integer, Integer>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Runs on the main thread before the background work, so the progress layout
					// stays visible during both network calls.
					layout_registing.setVisibility(View.VISIBLE);
				}

				@Override
				protected Integer doInBackground(Void... arg0) {

					// Stays 0 when register throws, which leads to the regist_fail toast.
					int result = 0;

					try {
						// mSex is sent as text: 1 becomes "true" and any other value becomes
						// "false".
						result = UserAccountService.register(mUsername, mEmail,
								mPassword, YuexinApplication.X,
								YuexinApplication.Y, mShortName, mSex==1?"true":"false",
								uploadImageStr, mTime);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					
					// A value of 1 or more is taken as the new user id. It is saved with the
					// credentials only when the XMPP account is also created, and the result is
					// then reduced to 1. For example, a server id of 57 is stored as account_uid
					// 57 and onPostExecute sees 1. A failed XMPP step turns the result into 0.
					if(result>=1){
						if(createAccount(mUsername, mPassword)){
							mSetting.edit().putLong("account_uid", result).putString("account_password", mPassword).putString("account_username", mUsername).commit();
							result = 1;
						}else {
							result = 0;
						}
					}

					return result;
				}

				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					System.out.println("result:" + result);
					layout_registing.setVisibility(View.GONE);
					// -1, -2 and -4 show the email-exists, username-exists and avatar-too-large
					// messages. 0 and any unlisted code show regist_fail.
					switch (result) {
					case -1:
						SystemUtil.showToast(mContext,
								getString(R.string.regist_email_exist));
						break;
					case -2:
						SystemUtil.showToast(mContext,
								getString(R.string.regist_username_exist));

						break;
					case -4:
						SystemUtil.showToast(mContext,
								getString(R.string.regist_avatar_larger));

						break;
					case 0:
						SystemUtil.showToast(mContext,
								getString(R.string.regist_fail));
						break;
					case 1:
						SystemUtil.showToast(mContext,
								getString(R.string.regist_success));

						Intent intent = new Intent();
						// If LoginActivity is already in the task, CLEAR_TOP closes the screens
						// above it, including this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);

						break;

					default:

						SystemUtil.showToast(mContext,
								getString(R.string.regist_fail));
					}
				}
			};
			mAsyncTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:

			// This branch checks only that data is present. The original request code travels in
			// the "name" extra and the activity's name in "type".
			if (data != null) {
				data.setClass(RegisterFourthActivity.this,
						UserInfoImageCropAvatarActivity.class);
				data.putExtra("name", PHOTO_PICKED_WITH_DATA);
				data.putExtra("type", "RegisterFourthActivity");
				startActivityForResult(data, PHOTO);

			}

			break;

		case CAMERA_WITH_DATA:

			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera may return no intent, so an empty one is made to carry the image uri from
			// the dialog.
			if (data == null) {
				data = new Intent();
			}
			data.putExtra("imguri", userinfodialog.getImgUri());
			data.setClass(RegisterFourthActivity.this,
					UserInfoImageCropAvatarActivity.class);
			data.putExtra("name", CAMERA_WITH_DATA);
			data.putExtra("type", "RegisterFourthActivity");
			startActivityForResult(data, PHOTO);

			break;

		case PHOTO:
			/* 设置背景 */
			Bitmap photo = YuexinApplication.getPlanetbitmap();
			if (photo != null) {
				imgAvatar.setBackgroundDrawable(null);
				imgAvatar.setImageBitmap(photo);
				inputStreamBitmap(photo);
				YuexinApplication.setPlanetbitmap(null);
			}
			break;

		}
	}

	/**
	 * Converts the bitmap to a stream, then to bytes, then to Base64 text in uploadImageStr. On an
	 * exception, the earlier value is kept.
	 */
	public void inputStreamBitmap(Bitmap bm) {

		InputStream in = FileUtil.Bitmap2IS(bm);
		try {
			// 将InputStream转换成byte数组
			byte[] imageByte;
			imageByte = FileUtil.readStream(in);
			Base64Encoder b = new Base64Encoder();
			uploadImageStr = b.GetEncoded(imageByte);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean createAccount(final String username,final String password){

		boolean result = false;
		
		// Reads the field once, so a disconnect or onPause that nulls it during this call cannot
		// make the checked reference null.
		IXmppFacade facade = mXmppFacade;
		if(facade!=null){
			try {
				result = facade.createAccount(username, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else {
			// Fallback when the service is not bound: a direct connection to the default server
			// with encryption required. It is disconnected after the attempt, whether creation
			// succeeded or threw an XMPPException.
			ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(ConstData.DEFAULT_XMPP_SERVER, ConstData.DEFAULT_XMPP_PORT, ConstData.DEFAULT_SERVERNAME);
			 connectionConfiguration .setSecurityMode(ConnectionConfiguration.SecurityMode.required) ; 
			XMPPConnection xmppConnection = new XMPPConnection(connectionConfiguration);
			
			try {
				xmppConnection.connect();
				AccountManager accountManager = new AccountManager(xmppConnection);
				accountManager.createAccount(username, password);
				result = true;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			
		    xmppConnection.disconnect();
		}
		return result;
	}
	/**
	 * When connection to BeemService is established. Get a reference of the
	 * remote service.
	 */
	private final class BeemServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			mXmppFacade = IXmppFacade.Stub.asInterface(boundService);
		}

		public void onServiceDisconnected(ComponentName className) {
			mXmppFacade = null;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!mBinded) {
			bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
			mBinded = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		// Cleared even when not bound, so while the screen is paused createAccount falls back to a
		// direct connection.
		mXmppFacade = null;
	}
}
