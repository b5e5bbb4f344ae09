/*
 * Holds one planet membership row: numeric ids sid, gid and uid, a status string, creation time
 * and the member's UserAccount. Status is kept as plain text, so any comparison with
 * PlanteUserState is done by its callers.
 */
package com.evvitix.yuexin.model;

/**
 * 星球成员: 状态名与 view.PlanteUserState 的名字对应
 */
public class PlanetAdministrator {
	private long sid;
	private long gid;
	private long uid;
	private String status;
	private String createTime;
	private UserAccount userAccount;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
