/*
 * Holds one planet record as plain fields with getters and setters, and flattens it into an
 * Android Parcel so it can be passed between components. writeToParcel writes 23 of the 24 fields
 * in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order and assigns each through its setter. The one field left out is userAccount, so a Planet
 * rebuilt from a Parcel has it null. toString lists every field for logging.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Planet implements Parcelable {

	private int weekSignCount;// 周签到数
	/**
	 * Stays null until setStatus or the Parcel constructor assigns it; writeString and readString
	 * carry a null through unchanged.
	 */
	private String status = null;
	/**
	 * The only field that writeToParcel skips, so after createFromParcel this is null even if the
	 * sender had one set.
	 */
	private UserAccount userAccount;
	private long uid;
	/**
	 * The capitalised name lets setAvatar assign it directly without this., because the parameter
	 * is lowercase avatar.
	 */
	private String Avatar;
	private String address;
	private long gid;
	private long g_aid;
	private String areaName;
	private long masterid;
	private String starname;
	private String starlogo;
	private String starremark;
	private String declarative;
	private int startype;
	private String createtime;
	private String userName;
	private int isrecom;
	private int userCount;
	private String tag;
	private String auType;
	private int openType;
	/**
	 * x and y travel in the Parcel as a pair of doubles, between tag and auType.
	 */
	private double x;
	private double y;


	@Override
	public String toString() {
		return "Planet [gid=" + gid + ", g_aid=" + g_aid + ", areaName="
				+ areaName + ", masterid=" + masterid + ", starname=" + starname
				+ ", starlogo=" + starlogo + ", starremark=" + starremark
				+ ", declarative=" + declarative + ", startype=" + startype
				+ ", createtime=" + createtime + ", userName=" + userName
				+ ", isrecom=" + isrecom + ", userCount=" + userCount
				+ ", weekSignCount=" + weekSignCount + ", tag=" + tag
				+ ", auType=" + auType + ", userAccount=" + userAccount
				+ ", status=" + status + ", openType=" + openType
				+ ", address=" + address + ", uid=" + uid + ", Avatar="
				+ Avatar + ", x=" + x + ", y=" + y + "]";
	}


	public int getWeekSignCount() {
		return weekSignCount;
	}


	public void setWeekSignCount(int weekSignCount) {
		this.weekSignCount = weekSignCount;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public UserAccount getUserAccount() {
		return userAccount;
	}


	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}


	public long getUid() {
		return uid;
	}


	public void setUid(long uid) {
		this.uid = uid;
	}


	public String getAvatar() {
		return Avatar;
	}


	public void setAvatar(String avatar) {
		Avatar = avatar;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public long getGid() {
		return gid;
	}


	public void setGid(long gid) {
		this.gid = gid;
	}


	public long getG_aid() {
		return g_aid;
	}


	public void setG_aid(long g_aid) {
		this.g_aid = g_aid;
	}


	public String getAreaName() {
		return areaName;
	}


	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}


	public long getMasterid() {
		return masterid;
	}


	public void setMasterid(long masterid) {
		this.masterid = masterid;
	}


	public String getStarname() {
		return starname;
	}


	public void setStarname(String starname) {
		this.starname = starname;
	}


	public String getStarlogo() {
		return starlogo;
	}


	public void setStarlogo(String starlogo) {
		this.starlogo = starlogo;
	}


	public String getStarremark() {
		return starremark;
	}


	public void setStarremark(String starremark) {
		this.starremark = starremark;
	}


	public String getDeclarative() {
		return declarative;
	}


	public void setDeclarative(String declarative) {
		this.declarative = declarative;
	}


	public int getStartype() {
		return startype;
	}


	public void setStartype(int startype) {
		this.startype = startype;
	}


	public String getCreatetime() {
		return createtime;
	}


	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public int getIsrecom() {
		return isrecom;
	}


	public void setIsrecom(int isrecom) {
		this.isrecom = isrecom;
	}


	public int getUserCount() {
		return userCount;
	}


	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getAuType() {
		return auType;
	}


	public void setAuType(String auType) {
		this.auType = auType;
	}


	public int getOpenType() {
		return openType;
	}


	public void setOpenType(int openType) {
		this.openType = openType;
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


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(gid);
		dest.writeLong(g_aid);
		dest.writeLong(masterid);
		dest.writeString(starname);
		dest.writeString(starlogo);
		dest.writeString(starremark);
		dest.writeString(declarative);
		dest.writeString(address);
		dest.writeInt(startype);
		dest.writeString(createtime);
		dest.writeString(areaName);
		dest.writeString(userName);
		dest.writeInt(isrecom);
		dest.writeInt(userCount);
		dest.writeInt(weekSignCount);
		dest.writeString(tag);
		dest.writeDouble(x);
		dest.writeDouble(y);
		dest.writeString(auType);
		dest.writeInt(openType);
		dest.writeString(status);
		dest.writeString(Avatar);
		dest.writeLong(uid);
	}


	/**
	 * Android looks up this public static field by the name CREATOR to rebuild Planet objects, and
	 * arrays of them, from a Parcel.
	 */
	public static final Creator<Planet> CREATOR = new Creator<Planet>() {
		@Override
		public Planet[] newArray(int size) {
			return new Planet[size];
		}


		@Override
		public Planet createFromParcel(Parcel source) {
			return new Planet(source);
		}
	};


	/**
	 * Mirrors writeToParcel value for value: three longs, four strings, address, startype, and so
	 * on, ending with uid. Because userAccount is never read, it keeps its default of null.
	 */
	public Planet(Parcel source) {
		setGid(source.readLong());
		setG_aid(source.readLong());
		setMasterid(source.readLong());
		setStarname(source.readString());
		setStarlogo(source.readString());
		setStarremark(source.readString());
		setDeclarative(source.readString());
		setAddress(source.readString());
		setStartype(source.readInt());
		setCreatetime(source.readString());
		setAreaName(source.readString());
		setUserName(source.readString());
		setIsrecom(source.readInt());
		setUserCount(source.readInt());
		setWeekSignCount(source.readInt());
		setTag(source.readString());
		setX(source.readDouble());
		setY(source.readDouble());
		setAuType(source.readString());
		setOpenType(source.readInt());
		setStatus(source.readString());
		setAvatar(source.readString());
		setUid(source.readLong());
	}


	/**
	 * Leaves every number at 0 and every reference at null; status is null from its own
	 * initialiser.
	 */
	public Planet() {}
}
