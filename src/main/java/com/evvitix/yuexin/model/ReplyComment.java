/*
 * One comment on a reply: cID, c_RID and c_UID hold the table's id columns, plus content and
 * comment time as strings. userAccount is not a table column; it carries the author's account next
 * to the row.
 */
package com.evvitix.yuexin.model;

/**
 * 回复的评论 (table ReplyComment: cid, c_rid, c_uid, content, commenttime)
 */
public class ReplyComment {
	private long cID;
	private long c_RID;
	private long c_UID;
	/**
	 * Kept as a string, as received, not parsed into a date.
	 */
	private String commentTime;
	private String content;
	private UserAccount userAccount;

	public long getCID() {
		return cID;
	}

	public void setCID(long cID) {
		this.cID = cID;
	}

	public long getC_RID() {
		return c_RID;
	}

	public void setC_RID(long c_RID) {
		this.c_RID = c_RID;
	}

	public long getC_UID() {
		return c_UID;
	}

	public void setC_UID(long c_UID) {
		this.c_UID = c_UID;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}
}
