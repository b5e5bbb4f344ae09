/*
 * Changes the logged-in user's password in two steps. An AsyncTask sends the old and new password,
 * the stored username and the session token through UserAccountService.updatePassword. Only if
 * that returns 1 does it ask the bound XMPP service, through IXmppFacade, to change its password
 * too. The service is bound in onResume and unbound in onPause, and mXmppFacade is set only by the
 * connection callback. The second step therefore depends on the binding having connected before
 * doInBackground reads the field. Result codes -1, 0 and 1 map to toasts, and success also stores
 * the new password in preferences.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: ModifyActivity
 * @Description: 修改密码界面
 * 
 */
public class ModifyActivity extends Activity {
	private static final String TAG = ModifyActivity.class.getSimpleName();
	/**
	 * The request code that onActivityResult acts on; other codes are ignored.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;

	private Button btSubmit;
	private Button btCancle;
	private EditText edtPwd;
	private EditText edtPwdNew;
	private EditText edtPwdConfirm;
	private ProgressBar pgbLoading;

	private Context mContext;
	private SharedPreferences mSetting;
	private String mUserName;
	private AsyncTask<Void, Integer, Integer> mAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);

		findViews();
		init();
	}

	private void findViews() {
		btSubmit = (Button) findViewById(R.id.btSubmit);
		btCancle = (Button) findViewById(R.id.btCancle);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwdConfirm = (EditText) findViewById(R.id.edtPwdConfirm);
		edtPwdNew = (EditText) findViewById(R.id.edtPwdNew);
		pgbLoading = (ProgressBar) findViewById(R.id.pgbLoading);
	}

	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);

		btSubmit.setOnClickListener(listener);
		btCancle.setOnClickListener(listener);

		// If the username is absent, it is empty, and modify then stops with the empty-field
		// toast.
		mUserName = mSetting.getString("account_username", "");
	}

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btSubmit:
				modify();
				break;
			case R.id.btCancle:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @MethodName: modify
	 * @Description: 校验输入，提交修改密码请求
	 * 
	 */
	private void modify() {
		final String strOldPwd = edtPwd.getText().toString().trim();
		final String strNewPwd = edtPwdNew.getText().toString().trim();
		String strNewPwdConfirm = edtPwdConfirm.getText().toString().trim();

		// All four values must be non-empty after trimming, so a field of only spaces counts as
		// empty.
		if (mUserName.equals("") || strOldPwd.equals("") || strNewPwd.equals("")
				|| strNewPwdConfirm.equals("")) {
			SystemUtil.showToast(mContext, getString(R.string.modify_empty));
			return;
		}

		// The confirmation must match the new password exactly after trimming.
		if (!strNewPwd.equals(strNewPwdConfirm)) {
			SystemUtil.showToast(mContext, getString(R.string.modify_not_equal));
			return;
		}

		mAsyncTask = new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pgbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Stays -1 when there is no logged-in account or the server call throws, and
				// onPostExecute maps -1 to the failure toast.
				int ret = -1;
				try {
					if(YuexinApplication.userAccount != null)
						ret = UserAccountService.updatePassword(mUserName,
								strOldPwd, strNewPwd, YuexinApplication.userAccount.getToken());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				// Only a server result of 1 reaches the XMPP step. A missing facade, a false
				// return or a RemoteException turns it into 0, meaning the server accepted the
				// change but the service did not.
				if(ret == 1){
					// Read once into a local because onPause and onServiceDisconnected can set the
					// field to null on another thread.
					IXmppFacade facade = mXmppFacade;
					if(facade != null){
						try{
							if(facade.changePwd(strNewPwd)){
								ret = 1;
							}else{
								ret = 0;
							}
						}catch(RemoteException e){
							e.printStackTrace();
							ret = 0;
						}
					}else{
						ret = 0;
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				pgbLoading.setVisibility(View.GONE);
				switch (result.intValue()) {
				case -1:
					SystemUtil.showToast(mContext, getString(R.string.modify_fail));
					break;
				case 0:
					SystemUtil.showToast(mContext, getString(R.string.modify_error));
					break;
				case 1:
					SystemUtil.showToast(mContext,
							getString(R.string.modify_success));
					// The stored password is updated only on full success, so it matches both the
					// server and the XMPP service.
					mSetting.edit()
							.putString("account_password", strNewPwd)
							.commit();
					finish();
					break;
				default:
					break;
				}
			}
		};
		mAsyncTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result without data does nothing. With data, it shows the returned message,
		// starts login and closes this screen.
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					String tmp = data.getExtras().getString("message");
					SystemUtil.showToast(mContext, tmp);
					SystemUtil.login(this);
					finish();
				}

			}
		}
	}

	// 以下为与服务器连接部分
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		// An explicit component targets the service class inside this package.
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.evvitix.yuexin",
				"com.evvitix.yuexin.BeemService"));
	}

	private final ServiceConnection mConn = new BeemServiceConnection();
	private IXmppFacade mXmppFacade;
	/**
	 * Guards against binding twice in onResume or unbinding something not bound in onPause.
	 */
	private boolean mBinded;

	private final class BeemServiceConnection implements ServiceConnection {
		public BeemServiceConnection() {
			super();
		}

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Losing the service drops the facade and sends the user back to login.
			mXmppFacade = null;
			SystemUtil.login(ModifyActivity.this);
			finish();
		}
	}
	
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
		// Unbinding does not trigger onServiceDisconnected, so the facade reference is dropped
		// here explicitly.
		mXmppFacade = null;
	}
}
