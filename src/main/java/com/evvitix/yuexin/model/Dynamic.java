/*
 * Plain holder for one feed entry: numeric ids, type, creation time, channel, privacy flag and a
 * JSON data string. Because the layout of data depends on type, readers check getType before
 * parsing getData. isPrivate is kept as an int, not a boolean.
 */
package com.evvitix.yuexin.model;

/**
 * 动态: data 是一段 JSON, 由 type 决定其内容
 */
public class Dynamic {
	private long dID;
	private int type;
	private long userID;
	private long targetId;
	private String createTime;
	private String data;
	private int channel;
	private int isPrivate;

	public void setDID(long dID) {
		this.dID = dID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
}
