/*
 * Relays changes in the Smack roster of one login to remote listeners. The constructor registers a
 * single RosterListenerAdapter with the roster. Each of its callbacks turns Smack's argument into
 * a form that can cross AIDL and calls every listener added through addRosterListener, inside a
 * beginBroadcast/finishBroadcast pair. getContact answers lookups against the same roster.
 */
package com.evvitix.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.evvitix.service.aidl.IBeemRosterListener;
import com.evvitix.service.aidl.IRoster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * The roster of one logged-in connection; its changes go on to the registered listeners.
 */
public class RosterAdapter extends IRoster.Stub {
	private static final String TAG = "RosterAdapter";

	private final Roster mAdaptee;
	private final RemoteCallbackList<IBeemRosterListener> mRemoteRosterListeners = new RemoteCallbackList<IBeemRosterListener>();
	private final RosterListenerAdapter mRosterListener = new RosterListenerAdapter();

	public RosterAdapter(Roster roster) {
		mAdaptee = roster;
		mAdaptee.addRosterListener(mRosterListener);
	}

	@Override
	public void addRosterListener(IBeemRosterListener listen) throws RemoteException {
		// Null is ignored; RemoteCallbackList also drops a listener by itself when that listener's
		// process dies.
		if (listen != null)
			mRemoteRosterListeners.register(listen);
	}

	@Override
	public void removeRosterListener(IBeemRosterListener listen) throws RemoteException {
		if (listen != null)
			mRemoteRosterListeners.unregister(listen);
	}

	/**
	 * @return the roster entry of this bare JID, or null when it is not in the roster
	 */
	@Override
	public Contact getContact(String jid) throws RemoteException {
		RosterEntry entry = mAdaptee.getEntry(jid);
		if (entry == null)
			return null;
		// Contact splits the jid into bare address, resource and name. The name is the local part,
		// e.g. "alice" for alice@honsenserver, unless the roster entry has a name of its own.
		Contact contact = new Contact(jid);
		if (entry.getName() != null)
			contact.setName(entry.getName());
		return contact;
	}

	private class RosterListenerAdapter implements RosterListener {
		@Override
		public void entriesAdded(Collection<String> addresses) {
			// The Collection is copied into a List, the type onEntriesAdded takes; the two
			// callbacks below make the same copy.
			List<String> list = new ArrayList<String>(addresses);
			// beginBroadcast fixes the listener set for this call, and each begin must be matched
			// by finishBroadcast, which is reached even when a call fails.
			final int n = mRemoteRosterListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mRemoteRosterListeners.getBroadcastItem(i).onEntriesAdded(list);
				} catch (RemoteException e) {
					Log.w(TAG, "entriesAdded", e);
				}
			}
			mRemoteRosterListeners.finishBroadcast();
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			List<String> list = new ArrayList<String>(addresses);
			final int n = mRemoteRosterListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mRemoteRosterListeners.getBroadcastItem(i).onEntriesUpdated(list);
				} catch (RemoteException e) {
					Log.w(TAG, "entriesUpdated", e);
				}
			}
			mRemoteRosterListeners.finishBroadcast();
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			List<String> list = new ArrayList<String>(addresses);
			final int n = mRemoteRosterListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mRemoteRosterListeners.getBroadcastItem(i).onEntriesDeleted(list);
				} catch (RemoteException e) {
					Log.w(TAG, "entriesDeleted", e);
				}
			}
			mRemoteRosterListeners.finishBroadcast();
		}

		@Override
		public void presenceChanged(Presence presence) {
			// All listeners share one PresenceAdapter, which carries only the sender's full JID.
			PresenceAdapter adapter = new PresenceAdapter(presence);
			final int n = mRemoteRosterListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					mRemoteRosterListeners.getBroadcastItem(i).onPresenceChanged(adapter);
				} catch (RemoteException e) {
					Log.w(TAG, "presenceChanged", e);
				}
			}
			mRemoteRosterListeners.finishBroadcast();
		}
	}
}
