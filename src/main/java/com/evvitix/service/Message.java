/*
 * Holds a chat message that passes between the service and the screens through Parcels. A screen
 * builds one with a recipient and gets the current time. The service builds one from each received
 * Smack packet: it takes the sender, body, subject and thread, and uses the delay stamp as the
 * time when the server added one. writeToParcel and the private Parcel constructor write and read
 * the same seven fields in the same order.
 */
package com.evvitix.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * A chat message as it crosses the AIDL boundary, built by the screens to send or from a received
 * Smack message.
 */
public class Message implements Parcelable {

	/** A one-to-one chat message. */
	public static final int MSG_TYPE_CHAT = 200;
	/** An error answer of the server. */
	public static final int MSG_TYPE_ERROR = 400;

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	private int mType;
	private String mTo;
	private String mFrom;
	private String mBody;
	private String mSubject;
	private String mThread;
	private Date mTimestamp;

	public Message(String to, int type) {
		mTo = to;
		mType = type;
		mTimestamp = new Date();
	}

	public Message(String to) {
		this(to, MSG_TYPE_CHAT);
	}

	/**
	 * A received Smack message; its timestamp is the sending time when the server delayed it
	 * (offline delivery), otherwise now.
	 */
	public Message(org.jivesoftware.smack.packet.Message smackMsg) {
		// Only Smack's error type maps to MSG_TYPE_ERROR; normal, chat, groupchat and headline all
		// become MSG_TYPE_CHAT.
		this(smackMsg.getTo(), smackMsg.getType() == org.jivesoftware.smack.packet.Message.Type.error
				? MSG_TYPE_ERROR : MSG_TYPE_CHAT);
		mFrom = smackMsg.getFrom();
		mBody = smackMsg.getBody();
		mSubject = smackMsg.getSubject();
		mThread = smackMsg.getThread();
		// The newer urn:xmpp:delay element is tried before the older jabber:x:delay one; the
		// instanceof test below also skips a missing element.
		PacketExtension delay = smackMsg.getExtension("delay", "urn:xmpp:delay");
		if (delay == null)
			delay = smackMsg.getExtension("x", "jabber:x:delay");
		if (delay instanceof DelayInformation)
			mTimestamp = ((DelayInformation) delay).getStamp();
	}

	/**
	 * The order must match writeToParcel field for field, or every later value is read from the
	 * wrong slot.
	 */
	private Message(Parcel in) {
		mType = in.readInt();
		mTo = in.readString();
		mFrom = in.readString();
		mBody = in.readString();
		mSubject = in.readString();
		mThread = in.readString();
		mTimestamp = new Date(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeString(mTo);
		dest.writeString(mFrom);
		dest.writeString(mBody);
		dest.writeString(mSubject);
		dest.writeString(mThread);
		// The time crosses as epoch milliseconds and is rebuilt into a Date on the other side.
		dest.writeLong(mTimestamp.getTime());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getType() {
		return mType;
	}

	public String getTo() {
		return mTo;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getThread() {
		return mThread;
	}

	public void setThread(String thread) {
		mThread = thread;
	}

	public Date getTimestamp() {
		return mTimestamp;
	}
}
