package com.evvitix.service;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvitix.yuexin.BeemService;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.YuexinControl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The service's Smack connection of the saved account (prefs account_username /
 * account_password), with the chats and the roster of the current login.
 */
public class XmppConnectionAdapter {
	private static final String TAG = "XmppConnectionAdapter";

	private final BeemService mService;
	private final ConnectionListener mConnectionListener = new ConnectionListenerAdapter();
	private XMPPConnection mAdaptee;
	private ChatManagerAdapter mChatManager;
	private RosterAdapter mRoster;

	public XmppConnectionAdapter(BeemService service) {
		mService = service;
	}

	/**
	 * The chat server: ConstData's host and port, service name ConstData.DEFAULT_SERVERNAME.
	 * Lost connections are taken up by the service's ReconnectionThread, not by Smack.
	 */
	public static ConnectionConfiguration newConfiguration() {
		ConnectionConfiguration config = new ConnectionConfiguration(ConstData.DEFAULT_XMPP_SERVER,
				ConstData.DEFAULT_XMPP_PORT, ConstData.DEFAULT_SERVERNAME);
		config.setReconnectionAllowed(false);
		return config;
	}

	/**
	 * Connects and logs in with the saved account, resource ConstData.DEFAULT_RESOURCE.
	 * 
	 * @param force
	 *            false leaves a logged-in connection as it is; true replaces it
	 * @return true when logged in
	 */
	public synchronized boolean connect(boolean force) throws RemoteException {
		if (!force && isAuthenticated())
			return true;
		disconnect();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mService);
		XMPPConnection connection = new XMPPConnection(newConfiguration());
		try {
			connection.connect();
			// made before the login, which brings the messages kept while we were offline
			ChatManagerAdapter chatManager = new ChatManagerAdapter(connection.getChatManager(), mService);
			connection.login(settings.getString("account_username", ""),
					settings.getString("account_password", ""), ConstData.DEFAULT_RESOURCE);
			mChatManager = chatManager;
		} catch (XMPPException e) {
			Log.w(TAG, "connect failed", e);
			connection.disconnect();
			return false;
		}
		mRoster = new RosterAdapter(connection.getRoster());
		connection.addConnectionListener(mConnectionListener);
		mAdaptee = connection;
		// the older control layer (StatusActivity asks it whether we are connected) gets the live connection
		YuexinControl.getInstance().setConnection(connection);
		mService.setConnected(true);
		return true;
	}

	/**
	 * Closes the connection; its chats and roster go with it.
	 */
	public synchronized void disconnect() {
		if (mAdaptee != null) {
			mAdaptee.removeConnectionListener(mConnectionListener);
			mAdaptee.disconnect();
			mAdaptee = null;
			mChatManager = null;
			mRoster = null;
			mService.setConnected(false);
		}
	}

	public boolean isAuthenticated() {
		XMPPConnection connection = mAdaptee;
		return connection != null && connection.isAuthenticated();
	}

	/**
	 * @return the Smack connection of the current login, null when there is none
	 */
	public XMPPConnection getAdaptee() {
		return mAdaptee;
	}

	/**
	 * @return the chats of the current login, null when there is none
	 */
	public ChatManagerAdapter getChatManager() {
		return mChatManager;
	}

	/**
	 * @return the roster of the current login, null when there is none
	 */
	public RosterAdapter getRoster() {
		return mRoster;
	}

	private class ConnectionListenerAdapter implements ConnectionListener {
		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.w(TAG, "connection lost", e);
			mService.setConnected(false);
			mService.reconnect();
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	}
}
