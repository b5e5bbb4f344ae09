/*
 * Starts and binds the chat service, then runs the login call on a background task once the
 * binding delivers the IXmppFacade. The order is fixed: onCreate binds, onServiceConnected creates
 * and runs LoginTask, and onPostExecute shows the outcome, sets the result and finishes. The
 * cancel button and onDestroy both cancel the task, and onDestroy unbinds only when mBinded says a
 * bind was made.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.R;

/**
 * Logs the saved account in to the chat server through BeemService. Returns RESULT_OK when
 * logged in, RESULT_CANCELED with a "message" extra when the login fails, and RESULT_CANCELED
 * without data when the user cancels.
 */
public class LoginAnimActivity extends Activity {
	private static final String TAG = "LoginAnimActivity";

	/**
	 * Explicit component, so the same service is both started and bound.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.evvitix.yuexin",
				"com.evvitix.yuexin.BeemService"));
	}

	private TextView mStatusText;
	private Button mCancelButton;
	private IXmppFacade mXmppFacade;
	/**
	 * Lets onDestroy unbind once and then clears it.
	 */
	private boolean mBinded;
	/**
	 * Stays null until the service connects, hence the null checks before cancel.
	 */
	private AsyncTask<Void, Integer, Boolean> mTask;
	private final ServiceConnection mConn = new BeemServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_anim);
		mStatusText = (TextView) findViewById(R.id.loginanim_status_text);
		mCancelButton = (Button) findViewById(R.id.loginanim_cancle_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTask != null)
					mTask.cancel(true);
				// Canceled with no data tells the caller the user stopped it, unlike a failed
				// login, which adds a message.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// started as well as bound, so that the connection outlives this screen
		startService(SERVICE_INTENT);
		bindService(SERVICE_INTENT, mConn, Context.BIND_AUTO_CREATE);
		mBinded = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBinded) {
			unbindService(mConn);
			mBinded = false;
		}
		if (mTask != null)
			mTask.cancel(true);
		mXmppFacade = null;
	}

	private class LoginTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			mStatusText.setText(R.string.loganim_connecting);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the main thread since the binder call waits for the login to finish; a
				// RemoteException counts as a failed login.
				return mXmppFacade.login();
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mStatusText.setText(R.string.loganim_login_success);
				setResult(RESULT_OK);
			} else {
				mStatusText.setText(R.string.loganim_login_failed);
				Intent data = new Intent();
				// The caller gets the same failure text that was shown here.
				data.putExtra("message", getString(R.string.loganim_login_failed));
				setResult(RESULT_CANCELED, data);
			}
			finish();
		}
	}

	private final class BeemServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppFacade = IXmppFacade.Stub.asInterface(service);
			// Login starts only once the binder is available.
			mTask = new LoginTask().execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the facade when the service process goes away.
			mXmppFacade = null;
		}
	}
}
