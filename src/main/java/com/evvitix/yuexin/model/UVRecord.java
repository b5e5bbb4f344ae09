/*
 * One points record: numeric ids rid and uid, operation time and type as strings, and two int
 * amounts, score and wealth.
 */
package com.evvitix.yuexin.model;

/**
 * U/V 积分记录
 */
public class UVRecord {
	private long rid;
	private long uid;
	private String operTime;
	private String operType;
	/**
	 * Plain ints with no range check, so a record may hold zero or negative values.
	 */
	private int score;
	private int wealth;

	public void setRid(long rid) {
		this.rid = rid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getOperTime() {
		return operTime;
	}

	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getWealth() {
		return wealth;
	}

	public void setWealth(int wealth) {
		this.wealth = wealth;
	}
}
