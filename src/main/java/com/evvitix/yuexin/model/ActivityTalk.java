/*
 * Holds one talk entry under an activity, with ids for the entry, the activity, its type, a root
 * entry and the user, plus its text and creation time, and makes it Parcelable for passing between
 * Android components. writeToParcel and the Parcel constructor must agree position by position:
 * five longs, then content, then createTime. userAccount is left out of the parcel, so a copy
 * rebuilt by CREATOR has it null.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityTalk implements Parcelable {
	/* *
	 * 微惠聊天ID
	 */
	private long tid;
	/* *
	 * 微惠ID
	 */
	private long t_ActivityID;
	/* *
	 * 类型ID
	 */
	private long typeID;
	/* *
	 * 根ID
	 */
	private long rootID;
	/* *
	 * 用户ID
	 */
	private long t_UID;
	/* *
	 * 内容
	 */
	private String content;
	/* *
	 * 创建时间
	 */
	private String createTime;
	/* *
	 * 用户账户
	 */
	private UserAccount userAccount;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public long getT_ActivityID() {
		return t_ActivityID;
	}

	public void setT_ActivityID(long t_ActivityID) {
		this.t_ActivityID = t_ActivityID;
	}

	public long getTypeID() {
		return typeID;
	}

	public void setTypeID(long typeID) {
		this.typeID = typeID;
	}

	public long getRootID() {
		return rootID;
	}

	/**
	 * rootID is stored as given; this class neither links entries by it nor checks that the root
	 * exists.
	 */
	public void setRootID(long rootID) {
		this.rootID = rootID;
	}

	public long getT_UID() {
		return t_UID;
	}

	public void setT_UID(long t_UID) {
		this.t_UID = t_UID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public static Parcelable.Creator<ActivityTalk> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ActivityTalk [tid=" + tid + ", t_ActivityID=" + t_ActivityID
				+ ", typeID=" + typeID + ", rootID=" + rootID + ", t_UID="
				+ t_UID + ", content=" + content + ", createTime=" + createTime
				+ ", userAccount=" + userAccount + "]";
	}

	/**
	 * The five ids go first as longs and the two Strings last; the reader depends on this exact
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(tid);
		dest.writeLong(t_ActivityID);
		dest.writeLong(typeID);
		dest.writeLong(rootID);
		dest.writeLong(t_UID);
		dest.writeString(content);
		dest.writeString(createTime);
	}

	public ActivityTalk() {
		super();
	}

	/**
	 * Reads in writeToParcel's order; for example, a parcel written with tid 7 and rootID 3 yields
	 * 7 from the first readLong and 3 from the fourth.
	 */
	public ActivityTalk(Parcel in) {
		super();
		setTid(in.readLong());
		setT_ActivityID(in.readLong());
		setTypeID(in.readLong());
		setRootID(in.readLong());
		setT_UID(in.readLong());
		setContent(in.readString());
		setCreateTime(in.readString());
	}

	public static final Parcelable.Creator<ActivityTalk> CREATOR = new Parcelable.Creator<ActivityTalk>() {

		@Override
		public ActivityTalk createFromParcel(Parcel source) {
			return new ActivityTalk(source);
		}

		@Override
		public ActivityTalk[] newArray(int size) {
			return new ActivityTalk[size];
		}
	};
}
