/*
 * Keeps one ChatAdapter for each Smack chat of the connection and hands them to the screens. The
 * constructor registers ChatListener with Smack. ChatListener wraps each new chat, files it in
 * mChats and tells the creation listeners. It is also each chat's first message listener, so every
 * received message goes on to BeemService. createChat asks Smack for a missing chat and then reads
 * back the adapter that chatCreated filed. mChats is guarded by its own lock because Smack's
 * threads and binder threads both reach it.
 */
package com.evvitix.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IChatManager;
import com.evvitix.service.aidl.IChatManagerListener;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.yuexin.BeemService;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;

/**
 * The chats of one logged-in connection, keyed by the participant's JID with resource. Every
 * received message is handed to the service, which stores it and notifies it.
 */
public class ChatManagerAdapter extends IChatManager.Stub {
	private static final String TAG = "ChatManagerAdapter";

	private final ChatManager mAdaptee;
	private final BeemService mService;
	/**
	 * Keyed by chat.getParticipant() exactly as Smack gives it, so a lookup with a bare JID misses
	 * a chat keyed with a resource, and the reverse.
	 */
	private final Map<String, ChatAdapter> mChats = new HashMap<String, ChatAdapter>();
	private final RemoteCallbackList<IChatManagerListener> mRemoteChatCreationListeners = new RemoteCallbackList<IChatManagerListener>();
	private final ChatListener mChatListener = new ChatListener();

	public ChatManagerAdapter(ChatManager chatManager, BeemService service) {
		mAdaptee = chatManager;
		mService = service;
		mAdaptee.addChatListener(mChatListener);
	}

	@Override
	public IChat createChat(Contact contact, IMessageListener listener) throws RemoteException {
		String jid = contact.getJIDWithRes();
		ChatAdapter chat;
		synchronized (mChats) {
			chat = mChats.get(jid);
		}
		if (chat == null) {
			// The second lookup relies on chatCreated having filed the adapter under this same jid
			// by the time Smack's createChat returns.
			mAdaptee.createChat(jid, null);
			synchronized (mChats) {
				chat = mChats.get(jid);
			}
		}
		// ChatAdapter.addMessageListener ignores a null listener, so a caller may ask only for the
		// chat.
		chat.addMessageListener(listener);
		return chat;
	}

	/**
	 * @return the chat with this contact (JID with resource), or null when there is none yet
	 */
	@Override
	public IChat getChat(Contact contact) throws RemoteException {
		synchronized (mChats) {
			return mChats.get(contact.getJIDWithRes());
		}
	}

	@Override
	public void deleteChatNotification(IChat chat) throws RemoteException {
		// The service cancels the notification whose id is the hash of the bare JID, the same id
		// messageReceived posted under.
		mService.deleteChatNotification(chat.getParticipant().getJID());
	}

	@Override
	public void addChatCreationListener(IChatManagerListener listener) throws RemoteException {
		if (listener != null)
			mRemoteChatCreationListeners.register(listener);
	}

	@Override
	public void removeChatCreationListener(IChatManagerListener listener) throws RemoteException {
		if (listener != null)
			mRemoteChatCreationListeners.unregister(listener);
	}

	/**
	 * Wraps each new Smack chat, whoever started it, and tells the creation listeners.
	 */
	private class ChatListener implements ChatManagerListener, MessageListener {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// first in line: a message is stored before the screens hear of it
			chat.addMessageListener(this);
			ChatAdapter adapter = new ChatAdapter(chat);
			synchronized (mChats) {
				// A second chat with the same participant replaces the earlier adapter in the map.
				mChats.put(chat.getParticipant(), adapter);
			}
			Log.d(TAG, "chatCreated " + chat.getParticipant() + " locally:" + createdLocally);
			// RemoteCallbackList allows one broadcast at a time, so this lock keeps chat creations
			// on different threads from overlapping.
			synchronized (mRemoteChatCreationListeners) {
				final int n = mRemoteChatCreationListeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mRemoteChatCreationListeners.getBroadcastItem(i).chatCreated(adapter, createdLocally);
					} catch (RemoteException e) {
						Log.w(TAG, "chatCreated", e);
					}
				}
				mRemoteChatCreationListeners.finishBroadcast();
			}
		}

		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
			ChatAdapter adapter;
			synchronized (mChats) {
				adapter = mChats.get(chat.getParticipant());
			}
			// The adapter is found by participant so the service can tell whether a screen has
			// this chat open before it notifies.
			mService.messageReceived(adapter, new Message(message));
		}
	}
}
