/*
 * Settings screen for a logged-in user. On creation it checks the launch Intent for a "user"
 * extra. One shared click listener then handles rows that open other screens, clear chat history,
 * check for updates, log out, and toggle the vibrate and sound preferences kept in default
 * SharedPreferences. While in the foreground the activity stays bound to the service named by
 * SERVICE_INTENT, and logout() disconnects through the IXmppFacade obtained from that binding. If
 * the service connection is lost, the user is sent to login and the screen closes.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.util.UpdateTask;

public class SettingActivity extends Activity {
	private static final String TAG = SettingActivity.class.getSimpleName();

	private TextView mBack;
	private TextView mTitle;
	private Context mContext;
	private CheckedTextView mCtPrefer_zhendong;
	private CheckedTextView mCtPrefer_voice;

	private RelativeLayout mLayout_modifypwd_mode;
	private RelativeLayout mLayout_register_mode;
	private RelativeLayout mLayout_history_mode;
	private RelativeLayout mLayout_about_mode;
	private RelativeLayout mLayout_update_mode;
	private RelativeLayout mLayout_logout_mode;

	private Dialog mHistoryDialog;

	private SharedPreferences mSetting;
	private UserAccount mUserAccount;
	private IXmppFacade mXmppFacade;

	/**
	 * This explicit component intent is shared by every instance; it is built once in the static
	 * block and passed to bindService on each resume.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.evvitix.yuexin",
				"com.evvitix.yuexin.BeemService"));
	}
	private final ServiceConnection mConn = new BeemServiceConnection();
	/**
	 * This flag records whether bindService has been called and not yet undone, so each foreground
	 * period binds once in onResume and unbinds once in onPause.
	 */
	private boolean mBinded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView. When the "user" extra is absent or null it calls
		// SystemUtil.login(this), but onCreate still goes on to build the screen.
		checkLogin();
		setContentView(R.layout.setting_new);

		findViews();
		init();
	}

	private void checkLogin() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("user")) {
			// A key that is present with a null value is handled the same way as a missing key.
			mUserAccount = (UserAccount) bundle.get("user");
			if (mUserAccount == null)
				SystemUtil.login(this);
		} else {
			SystemUtil.login(this);
		}
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);

		mLayout_about_mode = (RelativeLayout) findViewById(R.id.about_mode);
		mLayout_update_mode = (RelativeLayout) findViewById(R.id.update_mode);
		mLayout_modifypwd_mode = (RelativeLayout) findViewById(R.id.modifypwd_mode);
		mLayout_register_mode = (RelativeLayout) findViewById(R.id.register_mode);
		mLayout_history_mode = (RelativeLayout) findViewById(R.id.history_mode);
		mLayout_logout_mode = (RelativeLayout) findViewById(R.id.logout_mode);

		mCtPrefer_zhendong = (CheckedTextView) findViewById(R.id.prefer_zhendong);
		mCtPrefer_voice = (CheckedTextView) findViewById(R.id.prefer_voice);
	}

	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);

		mTitle.setText(getString(R.string.setting_help));
		mBack.setOnClickListener(listener);

		mLayout_about_mode.setOnClickListener(listener);
		mLayout_update_mode.setOnClickListener(listener);
		mLayout_modifypwd_mode.setOnClickListener(listener);
		mLayout_register_mode.setOnClickListener(listener);
		mLayout_history_mode.setOnClickListener(listener);
		mLayout_logout_mode.setOnClickListener(listener);

		mCtPrefer_voice.setOnClickListener(listener);
		mCtPrefer_zhendong.setOnClickListener(listener);

		// Both preferences default to true when their keys are absent, so vibrate and sound show
		// as on until the user turns them off.
		mCtPrefer_voice.setChecked(mSetting.getBoolean("message_voice", true));
		mCtPrefer_zhendong.setChecked(mSetting.getBoolean("message_zhendong",
				true));
	}

	private void logout() {
		// The disconnect call crosses to the bound service, so it runs in doInBackground; cleanup
		// and navigation run in onPostExecute on the UI thread.
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					if (mXmppFacade != null) {
						mXmppFacade.disconnect();
					}
					// result is also true when no facade is bound. onPostExecute ignores result,
					// so cleanup runs whether or not the disconnect succeeded.
					result = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// 清空设置，只保留使用次数和用户名
				SharedPreferences _setting = PreferenceManager.getDefaultSharedPreferences(mContext);
				// The user name must be read before clear(), because the second edit restores only
				// "used_count" (from YuexinApplication) and "account_username". Every other key is
				// removed, including the vibrate and sound flags.
				String usrename = _setting.getString("account_username", "");
				_setting.edit().clear().commit();
				_setting.edit().putInt("used_count", YuexinApplication.getUsedCount()).
						putString("account_username", usrename).commit();

				SystemUtil.showToast(mContext, "您已成功注销登录！");

				// This broadcast carries only an action string; which receivers react to it is
				// decided outside this class.
				Intent intent = new Intent("com.evvitix.yuexin.broadcast.broadcast.exit");
				sendBroadcast(intent);
				finish();
			}
		}.execute();
	}

	private void delHistory() {
		// The dialog is built once and cached, so later clicks reuse the same instance and its
		// listeners.
		if (mHistoryDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.history_delete));
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.history_delete_confirm));
			builder.setMessage(sb);

			builder.setPositiveButton(mContext.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MessageTextHelper cHelper = new MessageTextHelper(mContext);
							// The boolean returned by deleteMessageText() decides which toast is
							// shown; the dialog is dismissed in both cases.
							if (cHelper.deleteMessageText()) {
								SystemUtil.showToast(mContext, getString(R.string.history_delete_success));
							} else {
								SystemUtil.showToast(mContext, getString(R.string.history_delete_fail));
							}

							dialog.dismiss();
						}
					});
			builder.setNegativeButton(mContext.getString(R.string.cancle),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			mHistoryDialog = builder.create();
		}

		mHistoryDialog.show();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;

			case R.id.modifypwd_mode:
				Intent intent = new Intent();
				intent.setClass(mContext, ModifyActivity.class);
				startActivity(intent);
				break;

			case R.id.register_mode:
				Intent intent2 = new Intent();
				intent2.setClass(mContext, RegisterActivity.class);
				startActivity(intent2);
				break;

			case R.id.history_mode:
				delHistory();
				break;

			case R.id.about_mode:
				Intent intent3 = new Intent();
				intent3.setClass(mContext, AboutActivity.class);
				startActivity(intent3);
				break;

			case R.id.update_mode:
				new UpdateTask(SettingActivity.this, true).execute();
				break;

			case R.id.logout_mode:
				logout();
				break;

			case R.id.prefer_zhendong:
				// isChecked is the inverse of the current check state. The preference is written
				// first and the view is updated after, so the stored flag matches what is shown.
				boolean isChecked = !mCtPrefer_zhendong.isChecked() ? true : false;
				mSetting.edit().putBoolean("message_zhendong", isChecked).commit();
				mCtPrefer_zhendong.setChecked(isChecked);
				break;

			case R.id.prefer_voice:
				// This reuses the isChecked local declared in the prefer_zhendong case, because
				// all cases of a switch share one scope.
				isChecked = !mCtPrefer_voice.isChecked() ? true : false;
				mSetting.edit().putBoolean("message_voice", isChecked).commit();
				mCtPrefer_voice.setChecked(isChecked);
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if it is not already running. Pairing this with the
		// unbind in onPause keeps the service bound only while the activity is in front.
		if (!mBinded) {
			this.bindService(SERVICE_INTENT, mConn, BIND_AUTO_CREATE);
			mBinded = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBinded) {
			this.unbindService(mConn);
			mBinded = false;
		}

		// The facade is cleared here because unbindService does not trigger onServiceDisconnected.
		// Until onServiceConnected runs after the next bind, logout() finds it null and skips the
		// disconnect.
		mXmppFacade = null;
	}

	private final class BeemServiceConnection implements ServiceConnection {

		public BeemServiceConnection() {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped in the AIDL proxy. Calls through that proxy can throw
			// RemoteException, which logout() catches.
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		/**
		 * This is called when the bound service goes away, not on a normal unbind. The screen then
		 * hands over to login and closes itself.
		 */
		public void onServiceDisconnected(ComponentName name) {
			mXmppFacade = null;
			SystemUtil.login(SettingActivity.this);
			SettingActivity.this.finish();
		}
	}
}
