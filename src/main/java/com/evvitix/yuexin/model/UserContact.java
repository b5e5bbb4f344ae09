package com.evvitix.yuexin.model;

/**
 * 最近联系人 (table userContact: uid, contactName)
 */
public class UserContact {
	private long uid;
	private String contactName;
	private String time;

	/** The contact's user name is its contactName. */
	public void setUsername(String username) {
		this.contactName = username;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getContactName() {
		return contactName;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
