/*
 * Bean for one event list entry: ids, descriptive texts, several time strings, participant counts,
 * type, a recommend flag and two double coordinates. Serializable with a fixed serialVersionUID,
 * so one entry can be handed to another screen in an Intent extra.
 */
package com.evvitix.yuexin.model;

import java.io.Serializable;

/**
 * 星事 (活动) 列表项
 */
public class UserActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long aid;
	/**
	 * Numeric id set and read only through getA_uid and setA_uid.
	 */
	private long a_uid;
	private String name;
	private String businessName;
	private String address;
	private String content;
	private String createTime;
	/**
	 * Begin and end times are strings, so ordering or comparing them needs parsing first.
	 */
	private String beginTime;
	private String endtime;
	private String imgurl;
	private String require;
	private String remark;
	private String userType;
	/**
	 * Kept as a text, not a number, so it cannot be used for sorting by distance as is.
	 */
	private String distanceString;
	/**
	 * Has a setter only; nothing here reads it back.
	 */
	private String timeInterval;
	/**
	 * Participant bounds kept as two plain ints; this class does not check them against each
	 * other.
	 */
	private int mincount;
	private int maxcount;
	private int toNum;
	private int interestCount;
	/**
	 * The type is an int here, while Types keeps its id as a String.
	 */
	private int typeId;
	/**
	 * Has a setter only; nothing here reads it back.
	 */
	private boolean recommand;
	private double x;
	private double y;

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public long getA_uid() {
		return a_uid;
	}

	public void setA_uid(long a_uid) {
		this.a_uid = a_uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRequire() {
		return require;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getDistanceString() {
		return distanceString;
	}

	public void setDistanceString(String distanceString) {
		this.distanceString = distanceString;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public int getMincount() {
		return mincount;
	}

	public void setMincount(int mincount) {
		this.mincount = mincount;
	}

	public int getMaxcount() {
		return maxcount;
	}

	public void setMaxcount(int maxcount) {
		this.maxcount = maxcount;
	}

	public int getToNum() {
		return toNum;
	}

	public void setToNum(int toNum) {
		this.toNum = toNum;
	}

	public int getInterestCount() {
		return interestCount;
	}

	public void setInterestCount(int interestCount) {
		this.interestCount = interestCount;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setRecommand(boolean recommand) {
		this.recommand = recommand;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
