/*
 * Joins one Smack multi-user chat room at construction and exposes it to remote clients through a
 * binder interface. Room messages, invitation rejections and changes to the local user's own role
 * in the room reach private Smack listener adapters. Each adapter fans the event out to the remote
 * callbacks held in its matching RemoteCallbackList. Private chats with room occupants are wrapped
 * in ChatAdapter objects, configured from shared preferences and cached per participant, so
 * repeated requests reuse one adapter. Other methods send room messages, invite users, register
 * listeners and join further rooms on the same connection.
 */
package com.evvitix.service;

import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvitix.service.aidl.IChat;
import com.evvitix.service.aidl.IInvitationRejectionListener;
import com.evvitix.service.aidl.IMessageListener;
import com.evvitix.service.aidl.IMultiUserChatManager;
import com.evvitix.service.aidl.IPacketListener;
import com.evvitix.service.aidl.IUserStatusListener;
import com.evvitix.yuexin.BeemService;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.muc.UserStatusListener;

/**
 * Each instance is bound to a single room through the final mAdaptee; joinRoom creates a separate
 * MultiUserChat that is not stored in any field.
 */
public class MultiUserChatManager extends IMultiUserChatManager.Stub{
	private static final String TAG = "MultiUserChatManager";
	/**
	 * Remote clients that receive room messages; RemoteCallbackList drops entries whose process
	 * has died and lets broadcasts iterate over a snapshot.
	 */
	private final RemoteCallbackList<IPacketListener> mPacketListener;
	private final RemoteCallbackList<IInvitationRejectionListener> mInvitationRemoteCallbackList;
	private final RemoteCallbackList<IUserStatusListener> mUserStatusCallbackList;
	/**
	 * The adapters are registered on mAdaptee in the constructor and turn Smack callbacks into
	 * broadcasts over the three callback lists above.
	 */
	private PacketListenerAdapter mPacketListenerAdapter;
	private InvitationRejectionListenerAdapter mInvitationRejectionListenerAdapter;
	private UserStatusListenerAdapter mUserStatusListenerAdapter;
	private final MultiUserChat mAdaptee;
	private final BeemService mService;
	private final XMPPConnection mConnection;
	/**
	 * Private-chat adapters keyed by participant JID; getChat fills the map and createPrivateChat
	 * reads it.
	 */
	private final Map<String, ChatAdapter> mChats;

	public MultiUserChatManager(XMPPConnection conn, MultiUserChat muc, BeemService service, String nikeName) throws XMPPException{
		mPacketListener = new RemoteCallbackList<IPacketListener>();
		mInvitationRemoteCallbackList = new RemoteCallbackList<IInvitationRejectionListener>();
		mUserStatusCallbackList = new RemoteCallbackList<IUserStatusListener>();
		mPacketListenerAdapter = new PacketListenerAdapter();
		mInvitationRejectionListenerAdapter = new InvitationRejectionListenerAdapter();
		mUserStatusListenerAdapter = new UserStatusListenerAdapter();
		mChats = new HashMap<String, ChatAdapter>();
		mService = service;
		mAdaptee = muc;
		mConnection = conn;
		// Asks the room to replay at most five past stanzas on join, so a room with 20 stored
		// messages sends back only the last 5.
		final DiscussionHistory history = new DiscussionHistory();
        history.setMaxStanzas(5);
        // The nickname is also passed as the room password; a failed join throws XMPPException out
        // of the constructor before any listener is attached.
        mAdaptee.join(nikeName, nikeName, history, SmackConfiguration.getPacketReplyTimeout());
        // Room configuration is best effort: any XMPPException here is printed and swallowed, and
        // construction continues with listener registration.
        try {
			Form form = mAdaptee.getConfigurationForm();
			// When the room returns no form, a new empty submit form is used, so the loop below
			// finds no fields and an empty answer is sent.
			if (form == null) {
			    form = new Form(Form.TYPE_SUBMIT);
			}
			Form submitForm = form.createAnswerForm();		 
			Iterator<FormField> fields = form.getFields();
			while (fields.hasNext()) {
			    FormField field =  fields.next();
			    // Hidden fields and fields without a variable name are skipped because
			    // setDefaultAnswer looks fields up by variable; every other field is answered with
			    // its default value.
			    if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
			        // Sets the default value as the answer.
			    	submitForm.setDefaultAnswer(field.getVariable());
			    }
			}
			mAdaptee.sendConfigurationForm(submitForm);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
        // The adapters are attached only after join succeeds, so remote callbacks receive events
        // only for a room this manager actually entered.
        mAdaptee.addMessageListener(mPacketListenerAdapter);
        mAdaptee.addInvitationRejectionListener(mInvitationRejectionListenerAdapter);
        mAdaptee.addUserStatusListener(mUserStatusListenerAdapter);
        mAdaptee.sendMessage("");
	}

	/**
	 * These overloads take Smack listeners directly, for in-process callers, attach them straight
	 * to the room and ignore null.
	 */
	public void addParticipantListener(PacketListener listener) {
		if(listener != null)
			mAdaptee.addParticipantListener(listener);
	}

	public void addParticipantStatusListener(ParticipantStatusListener listener) {
		if(listener != null)
			mAdaptee.addParticipantStatusListener(listener);
	}

	public void addSubjectUpdatedListener(SubjectUpdatedListener listener) {
		if(listener != null)
			mAdaptee.addSubjectUpdatedListener(listener);
	}

	public void addUserStatusListener(UserStatusListener listener) {
		if(listener != null)
			mAdaptee.addUserStatusListener(listener);
	}


	/**
	 * Invitation listening is registered statically on the connection, so this listener hears
	 * invitations to any room and not only to this manager's room.
	 */
	public void addInvitationListener(InvitationListener listener) {
		if(listener != null)
			MultiUserChat.addInvitationListener(mConnection, listener);
	}

	@Override
	public void invite(String jid, String reason) throws RemoteException {
		mAdaptee.invite(jid + "@xmpp.example/Smack", reason);
	}
	@Override
	public void addMessageListener(IPacketListener l) throws RemoteException {
		// Null is ignored; registering the same binder twice keeps one entry, because
		// RemoteCallbackList keys callbacks by their binder.
		if(l != null) mPacketListener.register(l);
	}
	@Override
	public void removeMessageListener(IPacketListener l)
			throws RemoteException {
		if(l != null) mPacketListener.unregister(l);
		
	}
	@Override
	public void addInvitationRejectionListener(IInvitationRejectionListener l)
			throws RemoteException {
		if(l != null)mInvitationRemoteCallbackList.register(l);
	}
	@Override
	public void removeInvitationRejectionListener(
			IInvitationRejectionListener l) throws RemoteException {
		if(l != null)mInvitationRemoteCallbackList.unregister(l);
	}
	@Override
	public void sendMessage(String message) throws RemoteException {
		// An XMPPException is printed and swallowed, so the remote call returns normally whether
		// or not the message was sent.
		try {
			mAdaptee.sendMessage(message);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
	@Override
	public IChat createPrivateChat(String jid, IMessageListener l)
			throws RemoteException {
		IChat chat = null;
		// On a cache hit the existing adapter is reused and gains another message listener, so
		// several clients can follow one private chat.
		if(mChats.containsKey(jid)){
			chat = mChats.get(jid);
		    ((ChatAdapter) chat).addMessageListener(l);
		}else{
			// On a cache miss Smack opens the private chat with no Smack listener, and getChat
			// wraps, configures and caches it under the chat's participant.
			Chat chatImpl = mAdaptee.createPrivateChat(jid, null);
			chat = getChat(chatImpl);
		    ((ChatAdapter) chat).addMessageListener(l);
		}
		return chat;
	}

	/**
	 * Returns the cached adapter for the chat's participant or builds a new one; preferences are
	 * read only when an adapter is first built, so later preference changes do not reach an
	 * adapter already in mChats.
	 */
	private ChatAdapter getChat(Chat adaptee) {
		String participant = adaptee.getParticipant();
		ChatAdapter chatAdapter;
		if (mChats.containsKey(participant))
			chatAdapter = mChats.get(participant);
		else {
			chatAdapter = new ChatAdapter(adaptee);

			// When these preferences are unset, history logging defaults to off and the account
			// name to an empty string.
			boolean history = PreferenceManager.getDefaultSharedPreferences(
					mService.getBaseContext()).getBoolean(
					"settings_key_history", false);
			String accountUser = PreferenceManager
					.getDefaultSharedPreferences(mService.getBaseContext())
					.getString("account_username", "");
			String chat_history_path = PreferenceManager
					.getDefaultSharedPreferences(mService.getBaseContext())
					.getString("settings_chat_history_path", "");
			// An empty path preference falls back to the default chat folder; either path is
			// resolved under external storage, so an empty setting gives <external
			// storage>/Android/data/com.evvitix/chat/.
			if ("".equals(chat_history_path))
				chat_history_path = "/Android/data/com.evvitix/chat/";
			chatAdapter.setHistory(history);
			chatAdapter.setAccountUser(accountUser);
			chatAdapter.listenOtrSession();
			chatAdapter.setHistoryPath(new File(Environment
					.getExternalStorageDirectory(), chat_history_path));
			Log.d(TAG, "getChat put " + participant);
			// Caching by participant lets createPrivateChat find this adapter on a later call with
			// the same JID.
			mChats.put(participant, chatAdapter);
		}
		return chatAdapter;
	
	}
	/**
	 * Converts each room message that Smack delivers into the service's Message type and pushes it
	 * to every registered remote packet listener.
	 */
	private class PacketListenerAdapter implements PacketListener{
		@Override
		public void processPacket(Packet packet) {
			// A null packet casts to null and is dropped by the check below, so no broadcast takes
			// place.
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message)packet;
			if(message != null){
				// Only recipient, body, sender, subject and thread are copied; nothing else from
				// the Smack packet is passed across the binder.
				Message m = new Message(message.getTo());
				m.setBody(message.getBody());
				m.setFrom(message.getFrom());
				m.setSubject(message.getSubject());
				m.setThread(message.getThread());
				// beginBroadcast must be matched by finishBroadcast and cannot be nested on the
				// same list; N is the number of callbacks captured for this pass.
				final int N = mPacketListener.beginBroadcast();
			    for (int i=0; i<N; i++) {
			        IPacketListener l = mPacketListener.getBroadcastItem(i);
			        try {
			        	l.processPacket(m);
			        }catch (RemoteException e) {
			            Log.w(TAG, "Error while adding processPacket", e);
			        }
			    }
			    mPacketListener.finishBroadcast();
			}
		}
	}
	/**
	 * Each method repeats the same begin, iterate and finish broadcast pattern, forwarding one
	 * Smack change to the local user's own room status to every registered IUserStatusListener.
	 */
	private class UserStatusListenerAdapter implements UserStatusListener{

		@Override
		public void adminGranted() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.adminGranted();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void adminRevoked() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.adminRevoked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void banned(String arg0, String arg1) {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.banned();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void kicked(String arg0, String arg1) {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.kicked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void membershipGranted() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.membershipGranted();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void membershipRevoked() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.membershipRevoked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void moderatorGranted() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.moderatorGranted();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void moderatorRevoked() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.moderatorRevoked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void ownershipGranted() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.ownershipGranted();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void ownershipRevoked() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.ownershipRevoked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void voiceGranted() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.voiceGranted();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}

		@Override
		public void voiceRevoked() {
			final int N = mUserStatusCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IUserStatusListener l = mUserStatusCallbackList.getBroadcastItem(i);
		        try {
		        	l.voiceRevoked();
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mUserStatusCallbackList.finishBroadcast();
		}
	}
	/**
	 * Joins another room on the same connection, using the local part of the message recipient as
	 * nickname: a recipient of "alice@host/res" gives "alice". Returns true only when join
	 * completes without an XMPPException.
	 */
	@Override
	public boolean joinRoom(String room, String inviter, String reason,
			String password, Message m) throws RemoteException {
		boolean isSuccess = false;
		if(mConnection != null){
			// This MultiUserChat exists only within this call and none of the adapters from the
			// constructor are registered on it.
			MultiUserChat muc = new MultiUserChat(mConnection, room);
			try {
				String userName = StringUtils.parseName(m.getTo());
		        muc.join(userName, password);
		        isSuccess = true;
			} catch (XMPPException e) {
				System.out.println("");
				e.printStackTrace();
			}			
		}
		return isSuccess;
	}
	/**
	 * Relays Smack's reports that an invitee declined an invitation to this room, passing the
	 * invitee and reason unchanged to each remote listener.
	 */
	private class InvitationRejectionListenerAdapter implements InvitationRejectionListener{

		@Override
		public void invitationDeclined(String invitee, String reason) {
			final int N = mInvitationRemoteCallbackList.beginBroadcast();
		    for (int i=0; i<N; i++) {
		        IInvitationRejectionListener l = mInvitationRemoteCallbackList.getBroadcastItem(i);
		        try {
		        	l.invitationDeclined(invitee, reason);
		        }catch (RemoteException e) {
		            Log.w(TAG, "Error while adding processPacket", e);
		        }
		    }
		    mInvitationRemoteCallbackList.finishBroadcast();
		}
		
	}
	/**
	 * Registers remote receivers for the broadcasts made by UserStatusListenerAdapter, while the
	 * overload that takes a Smack UserStatusListener attaches to the room directly.
	 */
	@Override
	public void addUserStatusListener(IUserStatusListener l)
			throws RemoteException {
		if(l != null)
			mUserStatusCallbackList.register(l);
	}
	@Override
	public void removeUserStatusListener(IUserStatusListener l)
			throws RemoteException {
		if(l != null)
			mUserStatusCallbackList.unregister(l);
	}


}
