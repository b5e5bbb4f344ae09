/*
 * Collects a username and password, checks them, and logs in through UserAccountService on a
 * background task while a non-cancelable spinner is shown. The task saves the password first, and
 * on success the uid and username, into default shared preferences, which init also reads to
 * prefill the fields. A successful login opens LoginAnimActivity for a result. onActivityResult
 * moves on to HomeActivity on OK and relaunches the animation after a cancel with data while count
 * is under 3. Failures are reported as toasts chosen by the task's result code.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "LoginActivity";
	private static final int LOGIN_REQUEST_CODE = 1;
	private Button btnregister;
	private EditText edtEmail;
	private EditText edtPwd;
	private Button btnsubmit;
	private Context mContext;
	private SharedPreferences mSetting;
	/**
	 * Read from the "index" extra in init when present; otherwise it stays 0.
	 */
	private int mIndex = 0;
	private AsyncTask<String, Integer, Integer> mAsyncTask;
	private ProgressDialog mProgressDialog;
	/**
	 * Counts LoginAnimActivity launches from this screen, both after successful logins and after
	 * relaunches, and onActivityResult uses it to cap relaunches.
	 */
	private int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViews();
		init();
	}

	private void findViews() {
		btnregister = (Button) findViewById(R.id.formlogin_btregister);
		edtEmail = (EditText) findViewById(R.id.formlogin_userid);
		edtPwd = (EditText) findViewById(R.id.formlogin_pwd);
		btnsubmit = (Button) findViewById(R.id.formlogin_btsubmit);
	}
	
	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		btnregister.setOnClickListener(this);
		btnsubmit.setOnClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			if(bundle.containsKey("index"))
				mIndex = bundle.getInt("index");
		}
		
		edtEmail.setText(mSetting.getString("account_username", ""));
		edtPwd.setText(mSetting.getString("account_password", ""));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LOGIN_REQUEST_CODE)
		{
			System.out.println("++++++++++++++++++++>resultCode:" + resultCode);
			if(resultCode == Activity.RESULT_OK)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
			}else if(resultCode == Activity.RESULT_CANCELED)
			{
				if(data != null)
				{
					// count was raised when the animation first started. So after one successful
					// login, cancels relaunch at counts 1 and 2, and the third cancel is ignored,
					// leaving this screen open.
					if(count < 3)
					{
						count ++;
						Intent i = new Intent(mContext, LoginAnimActivity.class);
						this.startActivityForResult(i, LOGIN_REQUEST_CODE);
					}
					
				}	
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.formlogin_btsubmit:
			login();
			break;

		case R.id.formlogin_btregister:
			Intent itentRigister = new Intent();
			itentRigister.setClass(this, RegisterActivity.class);
			startActivity(itentRigister);
			break;

		}
	}

	private void login() {
		// Both fields are trimmed before the empty checks, so input of only spaces counts as
		// empty, and the values are sent trimmed.
		final String strUserName = edtEmail.getText().toString().trim();
		if (strUserName.equals("")) {
			SystemUtil.showToast(mContext,getString(R.string.register_err_email_null));
			return;
		}
		final String strPwd = edtPwd.getText().toString().trim();
		if (strPwd.equals("")) {
			SystemUtil.showToast(mContext, getString(R.string.register_err_pwd));
			return;
		}
		if(!SystemUtil.isConnectInternet(mContext))
		{
			SystemUtil.showToast(mContext, getString(R.string.internet_not_connect));
			return;
		}
		mAsyncTask = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is built on the first login and reused by later ones.
				if(mProgressDialog ==  null)
				{
					mProgressDialog = new ProgressDialog(LoginActivity.this);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage(getString(R.string.login_now));
				}
				mProgressDialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				int result = -1;
				// 记住密码
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// The password is written before the login call, so it is kept even when the login
				// fails or throws.
				setting.edit()
						.putString("account_password",
								strPwd).commit();

				UserAccount userAccount = null;
				try {
					// Unlike IndexActivity, this login always sends YuexinApplication.X and Y as
					// the coordinates.
					userAccount = UserAccountService.login(strUserName, strPwd,YuexinApplication.X,YuexinApplication.Y);
					YuexinApplication.userAccount = userAccount;
					if (userAccount != null) {
						mSetting.edit()
								.putLong("account_uid",
										userAccount.get_uid())
								.putString("account_username",
										userAccount.getUsername())
								.commit();
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = 2;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					result = 0;
				}
				// Result codes: 1 means an account was returned, 2 an IOException, 0 an
				// XmlPullParserException, and -1 no account and no exception.
				if (userAccount != null) {
					result = 1;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The dialog is dismissed before any branch runs, so it does not stay up after a
				// result.
				mProgressDialog.dismiss();
				System.out.println("result:"+result);
				switch (result) {
				case 1:
					count ++;
					Intent i = new Intent(mContext, LoginAnimActivity.class);
					LoginActivity.this.startActivityForResult(i, LOGIN_REQUEST_CODE);
					break;
				case -1:
					SystemUtil.showToast(mContext,getString(R.string.login_err));
					break;
				case 0:
					SystemUtil.showToast(mContext,getString(R.string.login_fail));
					break;
				case 2:
					SystemUtil.showToast(mContext,getString(R.string.connect_timeout));
					break;
				}

			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				
				
			}
			
		};
		mAsyncTask .execute(new String[]{});

	}
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		     boolean value;
		     
		     switch(keyCode)
		     {
		     case KeyEvent.KEYCODE_BACK:
		    	 // Back ends the whole process through System.exit(0) instead of finishing only
		    	 // this activity.
		    	 System.exit(0);
		         value=false;
		         break;
		     default:
		         value=super.onKeyDown(keyCode, event);
		     }
	     return value;
	  }
}
