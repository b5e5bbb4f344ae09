/*
 * Bean for one photo in a user's album: numeric ids pid, uid and aid, the owner's login name and
 * display name, name, remark and tag texts, a full-size and a small image URL, creation time as a
 * string, and a used flag.
 */
package com.evvitix.yuexin.model;

import java.io.Serializable;

/**
 * 用户相册的照片
 */
public class Photo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private long pid;
	private long uid;
	private long aid;
	private String userLoginName;
	private String userName;
	private String photoName;
	private String remark;
	private String tag;
	private String imgUrl;
	/**
	 * Second URL next to imgUrl; the two are set separately and nothing here ties them together.
	 */
	private String smallImgUrl;
	private String createTime;
	/**
	 * False until setUsed is called.
	 */
	private boolean used;

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
