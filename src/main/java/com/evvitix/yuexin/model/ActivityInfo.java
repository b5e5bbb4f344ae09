/*
 * Carries the descriptive details of one activity, such as names, texts, contact, counts, images
 * and AID, and makes them Parcelable so Android can hand them between components. All values
 * except AID are Strings kept exactly as set, and nothing here parses or validates them.
 * writeToParcel flattens the object into a fixed sequence that the Parcel constructor consumes.
 * CREATOR routes incoming parcels to that constructor and allocates typed arrays.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityInfo implements Parcelable {
	/* *
	 * 活动图片
	 */
	private String images;

	/* *
	 * 微惠内容
	 */
	private String content;
	/* *
	 * 微惠名称
	 */
	private String activityName;
	/* *
	 * 参与要求
	 */
	private String joinRequirement;
	/* *
	 * 微惠主题
	 */
	private String title;
	/* *
	 * 微惠时间
	 */
	private String time;
	/* *
	 * 微惠logo
	 */
	private String logo;

	/* *
	 * 微惠地址
	 */
	private String address;

	/* *
	 * 微惠所需点数
	 */
	private String count;

	/* *
	 * 微惠开销
	 */
	private String kaixiao;

	/* *
	 * 推荐正文【酬宾人】
	 */
	private String sponsorName;

	/* *
	 * 手机号码
	 */
	private String phoneNumber;
	/* *
	 * 参与人数
	 */
	private String joinCount;

	/* *
	 * 关注人数(感兴趣人数)
	 */
	private String interestCount;
	/* *
	 * 店铺名称
	 */
	private String shopName;
	/* *
	 * AID
	 */
	private long AID;
	/* *
	 * 加密码
	 */
	private String privateCode;
	/**
	 * 报名条件
	 */
	private String baoMingTiaoJian;

	public String getPrivateCode() {
		return privateCode;
	}

	/**
	 * privateCode is stored and parceled as given, with no encoding applied in this class.
	 */
	public void setPrivateCode(String privateCode) {
		this.privateCode = privateCode;
	}

	public String getBaoMingTiaoJian() {
		return baoMingTiaoJian;
	}

	/**
	 * baoMingTiaoJian occupies the sixteenth string slot of the parcel, just before
	 * joinRequirement.
	 */
	public void setBaoMingTiaoJian(String baoMingTiaoJian) {
		this.baoMingTiaoJian = baoMingTiaoJian;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAID() {
		return AID;
	}

	/**
	 * The parameter goes straight into AID, the only value in this class that is not a String.
	 */
	public void setAID(long aID) {
		AID = aID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getJoinRequirement() {
		return joinRequirement;
	}

	public void setJoinRequirement(String joinRequirement) {
		this.joinRequirement = joinRequirement;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * count is returned as the String it was set to; callers that need a number must parse it and
	 * handle a null or non-numeric value themselves.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getKaixiao() {
		return kaixiao;
	}

	public void setKaixiao(String kaixiao) {
		this.kaixiao = kaixiao;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * The participant and interest counts are both kept as Strings, so comparing or summing them
	 * needs parsing first.
	 */
	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getInterestCount() {
		return interestCount;
	}

	public void setInterestCount(String interestCount) {
		this.interestCount = interestCount;
	}

	/**
	 * images is a single String; this class does not split it into separate entries.
	 */
	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * Returns the static CREATOR, the same object the framework finds by that field name.
	 */
	public static Parcelable.Creator<ActivityInfo> getCreator() {
		return CREATOR;
	}

	/**
	 * Lists every String field but leaves out AID, so two objects that differ only in AID print
	 * identically.
	 */
	@Override
	public String toString() {
		return "ActivityInfo [activityName=" + activityName + ", title="
				+ title + ", time=" + time + ", logo=" + logo + ", address="
				+ address + ", count=" + count + ", kaixiao=" + kaixiao
				+ ", sponsorName=" + sponsorName + ", phoneNumber="
				+ phoneNumber + ", joinCount=" + joinCount
				+ ", interestCount=" + interestCount + ", joinRequirement="
				+ joinRequirement + ", images=" + images + ", shopName="
				+ shopName + ", content=" + content + ", privateCode="
				+ privateCode + ", baoMingTiaojian=" + baoMingTiaoJian + "]";
	}

	/**
	 * Leaves every field at its default, null for the Strings and 0 for AID, so values come only
	 * from setters.
	 */
	public ActivityInfo() {
		super();
	}

	/**
	 * Reads seventeen strings and the AID in the exact order writeToParcel writes them, which differs from the
	 * declaration order. Keep both lists in step when adding a field.
	 */
	public ActivityInfo(Parcel in) {
		super();

		setActivityName(in.readString());
		setAddress(in.readString());
		setCount(in.readString());
		setImages(in.readString());
		setInterestCount(in.readString());
		setJoinCount(in.readString());
		setKaixiao(in.readString());
		setLogo(in.readString());
		setPhoneNumber(in.readString());
		setShopName(in.readString());
		setSponsorName(in.readString());
		setTime(in.readString());
		setTitle(in.readString());
		setContent(in.readString());
		setPrivateCode(in.readString());
		setBaoMingTiaoJian(in.readString());
		setJoinRequirement(in.readString());
		setAID(in.readLong());
	}

	/**
	 * Returns 0 since no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The layout is seventeen strings and a long in this fixed order. The Parcel constructor depends on it
		// position by position.
		dest.writeString(activityName);
		dest.writeString(address);
		dest.writeString(count);
		dest.writeString(images);
		dest.writeString(interestCount);
		dest.writeString(joinCount);
		dest.writeString(kaixiao);
		dest.writeString(logo);
		dest.writeString(phoneNumber);
		dest.writeString(shopName);
		dest.writeString(sponsorName);
		dest.writeString(time);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(privateCode);
		dest.writeString(baoMingTiaoJian);
		dest.writeString(joinRequirement);
		dest.writeLong(AID);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild ActivityInfo objects from
	 * parcels; createFromParcel hands all reading to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {

		// Only allocates an array of the given size, with every slot null.
		@Override
		public ActivityInfo[] newArray(int size) {
			return new ActivityInfo[size];
		}

		@Override
		public ActivityInfo createFromParcel(Parcel source) {
			return new ActivityInfo(source);
		}
	};
}
