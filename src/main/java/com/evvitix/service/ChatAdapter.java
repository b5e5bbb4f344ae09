package com.evvitix.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.yuexin.YuexinApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One chat with one participant, over a Smack {@link Chat}. Each sent message carries our
 * location (properties "x", "y"); the last location the participant sent is given by getX/getY.
 */
public class ChatAdapter extends IChat.Stub {
	private static final String TAG = "ChatAdapter";
	private static final String PROPERTY_X = "x";
	private static final String PROPERTY_Y = "y";

	private final Chat mAdaptee;
	private final Contact mParticipant;
	private final RemoteCallbackList<IMessageListener> mRemoteListeners = new RemoteCallbackList<IMessageListener>();
	private final MsgListener mMsgListener = new MsgListener();
	private boolean mIsOpen;
	private String mX = "";
	private String mY = "";
	private boolean mIsHistory;
	private String mAccountUser = "";
	private File mHistoryPath;

	public ChatAdapter(Chat chat) {
		mAdaptee = chat;
		mParticipant = new Contact(chat.getParticipant());
		mAdaptee.addMessageListener(mMsgListener);
	}

	@Override
	public void sendMessage(Message message) throws RemoteException {
		org.jivesoftware.smack.packet.Message send = new org.jivesoftware.smack.packet.Message();
		send.setSubject(message.getSubject());
		send.setBody(message.getBody());
		send.setProperty(PROPERTY_X, YuexinApplication.X);
		send.setProperty(PROPERTY_Y, YuexinApplication.Y);
		try {
			mAdaptee.sendMessage(send);
		} catch (XMPPException e) {
			Log.w(TAG, "sendMessage", e);
		}
		saveHistory(mAccountUser, message.getBody());
	}

	@Override
	public Contact getParticipant() throws RemoteException {
		return mParticipant;
	}

	@Override
	public void addMessageListener(IMessageListener listener) throws RemoteException {
		if (listener != null)
			mRemoteListeners.register(listener);
	}

	@Override
	public void removeMessageListener(IMessageListener listener) throws RemoteException {
		if (listener != null)
			mRemoteListeners.unregister(listener);
	}

	/**
	 * A screen shows this chat while it is open; messages of a closed chat are notified.
	 */
	@Override
	public void setOpen(boolean isOpen) throws RemoteException {
		mIsOpen = isOpen;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * @return the participant's last sent longitude, "" when not known
	 */
	@Override
	public String getX() throws RemoteException {
		return mX;
	}

	/**
	 * @return the participant's last sent latitude, "" when not known
	 */
	@Override
	public String getY() throws RemoteException {
		return mY;
	}

	/**
	 * Whether messages are also written to the history file (see setHistoryPath).
	 */
	public void setHistory(boolean isHistory) {
		mIsHistory = isHistory;
	}

	/**
	 * The account user, the history's sub-directory and the speaker of sent messages there.
	 */
	public void setAccountUser(String accountUser) {
		mAccountUser = accountUser;
	}

	/**
	 * Directory of the history files: one file per account user and participant.
	 */
	public void setHistoryPath(File historyPath) {
		mHistoryPath = historyPath;
	}

	/**
	 * Smack 3.2.1 has no OTR, so there is no session to follow: otrStateChanged is never called.
	 */
	public void listenOtrSession() {
	}

	private void saveHistory(String speaker, String body) {
		if (!mIsHistory || body == null)
			return;
		File dir = new File(mHistoryPath, mAccountUser);
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, mParticipant.getJID()), true);
			writer.write(System.currentTimeMillis() + " " + speaker + ": " + body + "\n");
			writer.close();
		} catch (IOException e) {
			Log.w(TAG, "saveHistory", e);
		}
	}

	/**
	 * Hands each received message on to the registered listeners.
	 */
	private class MsgListener implements MessageListener {
		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
			Message msg = new Message(message);
			Object x = message.getProperty(PROPERTY_X);
			Object y = message.getProperty(PROPERTY_Y);
			if (x != null && y != null) {
				mX = x.toString();
				mY = y.toString();
			}
			saveHistory(StringUtils.parseName(message.getFrom()), message.getBody());
			final int n = mRemoteListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mRemoteListeners.getBroadcastItem(i).processMessage(ChatAdapter.this, msg);
				} catch (RemoteException e) {
					Log.w(TAG, "processMessage", e);
				}
			}
			mRemoteListeners.finishBroadcast();
		}
	}
}
