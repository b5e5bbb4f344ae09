package com.evvitix.service;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A chat partner: bare JID, the resource chosen for the chat ("" when none), and the fields
 * ContactProvider keeps in table contact. Crosses the AIDL boundary.
 */
public class Contact implements Parcelable {

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	private int mID;
	private int mStatus;
	private String mJID = "";
	private String mSelectedRes = "";
	private String mMsgState = "";
	private String mName = "";
	private String mAvatarId = "";

	public Contact() {
	}

	/**
	 * @param jid a JID with or without resource, e.g. "alice@honsenserver/evvitix"
	 */
	public Contact(String jid) {
		mJID = StringUtils.parseBareAddress(jid);
		mSelectedRes = StringUtils.parseResource(jid);
		mName = StringUtils.parseName(jid);
	}

	/**
	 * @param uri an xmpp uri made by {@link #makeXmppUri(String)}
	 */
	public Contact(Uri uri) {
		this(uri.getSchemeSpecificPart());
	}

	private Contact(Parcel in) {
		mID = in.readInt();
		mStatus = in.readInt();
		mJID = in.readString();
		mSelectedRes = in.readString();
		mMsgState = in.readString();
		mName = in.readString();
		mAvatarId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mID);
		dest.writeInt(mStatus);
		dest.writeString(mJID);
		dest.writeString(mSelectedRes);
		dest.writeString(mMsgState);
		dest.writeString(mName);
		dest.writeString(mAvatarId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Makes the xmpp uri of a JID, e.g. xmpp:alice@honsenserver/evvitix.
	 */
	public static Uri makeXmppUri(String jid) {
		return Uri.parse("xmpp:" + Uri.encode(jid, "@/"));
	}

	/**
	 * @return the bare JID of a JID with or without resource
	 */
	public static String parse(String jid) {
		return StringUtils.parseBareAddress(jid);
	}

	/**
	 * @return the bare JID, the key of the chat history
	 */
	public String getId() {
		return mJID;
	}

	public Integer getID() {
		return mID;
	}

	public void setID(Integer id) {
		mID = id;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * @return the bare JID
	 */
	public String getJID() {
		return mJID;
	}

	public void setJID(String jid) {
		mJID = jid;
	}

	/**
	 * @return the bare JID with the selected resource, if any
	 */
	public String getJIDWithRes() {
		if ("".equals(mSelectedRes))
			return mJID;
		return mJID + "/" + mSelectedRes;
	}

	public String getSelectedRes() {
		return mSelectedRes;
	}

	public void setSelectedRes(String res) {
		mSelectedRes = res;
	}

	public String getMsgState() {
		return mMsgState;
	}

	public void setMsgState(String msgState) {
		mMsgState = msgState;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAvatarId() {
		return mAvatarId;
	}

	public void setAvatarId(String avatarId) {
		mAvatarId = avatarId;
	}

	@Override
	public String toString() {
		return "Contact [id=" + mID + ", jid=" + mJID + ", res=" + mSelectedRes + ", name=" + mName
				+ ", status=" + mStatus + ", msgState=" + mMsgState + ", avatarId=" + mAvatarId + "]";
	}
}
