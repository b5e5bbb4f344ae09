package com.evvitix.yuexin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvitix.service.ChatAdapter;
import com.evvitix.service.Message;
import com.evvitix.service.XmppConnectionAdapter;
import com.evvitix.service.aidl.IChatManager;
import com.evvitix.service.aidl.IRoster;
import com.evvitix.service.aidl.IXmppFacade;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.sqldata.MessageTextHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat service: holds the XMPP connection of the saved account, stores and notifies received
 * messages, and follows the network changes NetworkConnectivityReceiver sends.
 */
public class BeemService extends Service {
	private static final String TAG = "BeemService";
	private static final String ACTION_NETWORK_CHANGED = "com.evvitix.yuexin.action.NETWORK_CHANGED";

	/** True while the service exists. */
	public static boolean IsRunning = false;

	private XmppConnectionAdapter mConnection;
	private IXmppFacade.Stub mBind;
	private ReconnectionThread mReconnectionThread;
	private NotificationManager mNotificationManager;
	private SharedPreferences mSettings;

	@Override
	public void onCreate() {
		super.onCreate();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mConnection = new XmppConnectionAdapter(this);
		mBind = new XmppFacade();
		IsRunning = true;
		Log.d(TAG, "onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NETWORK_CHANGED.equals(intent.getAction())) {
			if (intent.getBooleanExtra("available", false)) {
				Log.d(TAG, "network available");
				// logout clears the password: then there is nobody to log in again
				if (!mConnection.isAuthenticated() && !"".equals(mSettings.getString("account_password", ""))) {
					stopReconnection();
					reconnect();
				}
			} else {
				Log.d(TAG, "network lost");
				stopReconnection();
				mConnection.disconnect();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IsRunning = false;
		stopReconnection();
		mConnection.disconnect();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Keeps the application's connection state current; once logged in, reconnecting stops.
	 */
	public void setConnected(boolean connected) {
		((YuexinApplication) getApplication()).setConnected(connected);
		if (connected)
			stopReconnection();
	}

	/**
	 * Logs in again in the background, with back-off, until it succeeds (see ReconnectionThread).
	 */
	public synchronized void reconnect() {
		if (mReconnectionThread == null || !mReconnectionThread.isAlive()) {
			mReconnectionThread = new ReconnectionThread(mConnection);
			mReconnectionThread.start();
		}
	}

	private synchronized void stopReconnection() {
		if (mReconnectionThread != null) {
			mReconnectionThread.interrupt();
			mReconnectionThread = null;
		}
	}

	/**
	 * Stores a received message in table MessageText under the sender's bare JID and, when no
	 * screen shows its chat, posts a notification that opens ChatActivity on the sender.
	 */
	public void messageReceived(ChatAdapter chat, Message msg) {
		if (msg.getBody() == null)
			return;
		String from = StringUtils.parseBareAddress(msg.getFrom());
		String username = StringUtils.parseName(msg.getFrom());
		new MessageTextHelper(this).addMessageText(new MessageText(from, username, msg.getBody(),
				msg.getType() == Message.MSG_TYPE_ERROR, msg.getTimestamp(), username));
		if (chat.isOpen())
			return;

		// the sender puts his nickname in the subject
		String title = msg.getSubject() != null ? msg.getSubject() : username;
		Notification notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (mSettings.getBoolean("message_voice", true))
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (mSettings.getBoolean("message_zhendong", true))
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		Intent intent = new Intent();
		intent.setClassName(this, "com.evvitix.yuexin.activity.ChatActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("username", username);
		PendingIntent contentIntent = PendingIntent.getActivity(this, from.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, title, msg.getBody(), contentIntent);
		mNotificationManager.notify(from.hashCode(), notification);
	}

	/**
	 * Cancels the message notification of this bare JID.
	 */
	public void deleteChatNotification(String jid) {
		mNotificationManager.cancel(jid.hashCode());
	}

	private class XmppFacade extends IXmppFacade.Stub {
		@Override
		public IRoster getRoster() throws RemoteException {
			return mConnection.getRoster();
		}

		@Override
		public IChatManager getChatManager() throws RemoteException {
			return mConnection.getChatManager();
		}

		@Override
		public void disconnect() throws RemoteException {
			stopReconnection();
			mConnection.disconnect();
		}

		@Override
		public boolean changePwd(String password) throws RemoteException {
			XMPPConnection connection = mConnection.getAdaptee();
			if (connection == null || !connection.isAuthenticated())
				return false;
			try {
				connection.getAccountManager().changePassword(password);
				return true;
			} catch (XMPPException e) {
				Log.w(TAG, "changePwd", e);
				return false;
			}
		}

		/**
		 * Registers on a connection of its own: the server takes no registration on a logged-in
		 * stream.
		 */
		@Override
		public boolean createAccount(String username, String password) throws RemoteException {
			XMPPConnection connection = new XMPPConnection(XmppConnectionAdapter.newConfiguration());
			try {
				connection.connect();
				connection.getAccountManager().createAccount(username, password);
				return true;
			} catch (XMPPException e) {
				Log.w(TAG, "createAccount", e);
				return false;
			} finally {
				connection.disconnect();
			}
		}

		@Override
		public boolean login() throws RemoteException {
			return mConnection.connect(true);
		}
	}
}
