package com.evvitix.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.Presence;

/**
 * A presence change of a roster contact, as it crosses the AIDL boundary.
 */
public class PresenceAdapter implements Parcelable {

	public static final Parcelable.Creator<PresenceAdapter> CREATOR = new Parcelable.Creator<PresenceAdapter>() {
		@Override
		public PresenceAdapter createFromParcel(Parcel source) {
			return new PresenceAdapter(source.readString());
		}

		@Override
		public PresenceAdapter[] newArray(int size) {
			return new PresenceAdapter[size];
		}
	};

	private final String mFrom;

	public PresenceAdapter(Presence presence) {
		this(presence.getFrom());
	}

	private PresenceAdapter(String from) {
		mFrom = from;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFrom);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the full JID the presence came from
	 */
	public String getFrom() {
		return mFrom;
	}
}
