/*
 * Serializable holder for a user's profile details: ids, sex, a business code with its name,
 * contact fields, school, usual place, company, website, user name, real name and last visit time.
 * Several fields have setters only, so this class exposes only part of what it stores.
 */
package com.evvitix.yuexin.model;

import java.io.Serializable;

/**
 * 用户详细资料 (学校, 公司, 网站 ...)
 */
public class UserDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private long uDid;
	private long uUid;
	/**
	 * A boolean, unlike the -1, 0 or 1 int that HomeActivity's people search broadcasts, so the
	 * two cannot be swapped directly.
	 */
	private boolean sex;
	/**
	 * Numeric business code kept next to its display name businessName; both are set separately.
	 */
	private int business;
	private String businessName;
	private String mobile;
	private String email;
	private String address;
	private String school;
	private String alwaysPlace;
	private String company;
	private String webSite;
	private String userName;
	private String realName;
	/**
	 * Kept as a string, as received, not parsed into a date.
	 */
	private String lastVisitTime;

	public void setuDid(long uDid) {
		this.uDid = uDid;
	}

	public long getuUid() {
		return uUid;
	}

	public void setuUid(long uUid) {
		this.uUid = uUid;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public int getBusiness() {
		return business;
	}

	public void setBusiness(int business) {
		this.business = business;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getAlwaysPlace() {
		return alwaysPlace;
	}

	public void setAlwaysPlace(String alwaysPlace) {
		this.alwaysPlace = alwaysPlace;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setLastVisitTime(String lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}
}
