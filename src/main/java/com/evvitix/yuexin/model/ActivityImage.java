/*
 * Holds one image record tied to an activity and makes it Parcelable so Android can pass it
 * between components. writeToParcel and the Parcel constructor form a pair: the constructor reads
 * the ten values back in the same positional order they were written, and CREATOR hands incoming
 * parcels to that constructor. The userAccount reference is not written to the parcel, so an
 * instance rebuilt through CREATOR has it null until it is set again.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityImage implements Parcelable {
	/* *
	 * 图片ID
	 */
	private long imgID;
	/* *
	 * 图片名称
	 */
	private String imgName;
	/* *
	 * 图片地址 缩略图
	 */
	private String minImageSrc;
	/* *
	 * 图片地址
	 */
	private String imgSrc;
	/* *
	 * 图片类型ID
	 */
	private long img_TypeID;
	/* *
	 * 微惠ID
	 */
	private long activityID;
	/* *
	 * 是否置顶
	 */
	private boolean isTop;
	/* *
	 * 排序
	 */
	private String sort;
	/* *
	 * 备注
	 */
	private String remark;
	/* *
	 * 创建时间
	 */
	private String createTime;

	/* *
	 * 用户账户
	 */
	private UserAccount userAccount;

	public String getMinImageSrc() {
		return minImageSrc;
	}

	public void setMinImageSrc(String minImageSrc) {
		this.minImageSrc = minImageSrc;
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public long getImgID() {
		return imgID;
	}

	public void setImgID(long imgID) {
		this.imgID = imgID;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public long getImg_TypeID() {
		return img_TypeID;
	}

	public void setImg_TypeID(long img_TypeID) {
		this.img_TypeID = img_TypeID;
	}

	public long getActivityID() {
		return activityID;
	}

	public void setActivityID(long activityID) {
		this.activityID = activityID;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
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

	/**
	 * Exposes the same object held in the static CREATOR field.
	 */
	public static Parcelable.Creator<ActivityImage> getCreator() {
		return CREATOR;
	}

	@Override
	public String toString() {
		return "ActivityImage [imgID=" + imgID + ", imgName=" + imgName
				+ ", imgSrc=" + imgSrc + ", minImageSrc=" + minImageSrc
				+ ", img_TypeID=" + img_TypeID + ", activityID=" + activityID
				+ ", isTop=" + isTop + ", sort=" + sort + ", remark=" + remark
				+ ", createTime=" + createTime + ", userAccount=" + userAccount
				+ "]";
	}

	/**
	 * Writes imgSrc before minImageSrc, which is not the field declaration order; the Parcel
	 * constructor reads them in this same order, so any reordering or new field must change both
	 * methods together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(imgID);
		dest.writeString(imgName);
		dest.writeString(imgSrc);
		dest.writeString(minImageSrc);
		dest.writeLong(img_TypeID);
		dest.writeLong(activityID);
		// isTop is encoded as one byte, 1 for true and 0 for false, and the reader treats only 1
		// as true.
		dest.writeByte((byte) (isTop ? 1 : 0));
		dest.writeString(sort);
		dest.writeString(remark);
		dest.writeString(createTime);
	}

	public ActivityImage() {
		super();
	}

	/**
	 * Each read matches one write in writeToParcel by position, so a parcel written by it gives
	 * back the same ten values; for example imgID 42 and isTop true, written as byte 1, come back
	 * as 42 and true.
	 */
	public ActivityImage(Parcel in) {
		super();
		setImgID(in.readLong());
		setImgName(in.readString());
		setImgSrc(in.readString());
		setMinImageSrc(in.readString());
		setImg_TypeID(in.readLong());
		setActivityID(in.readLong());
		setTop(in.readByte() == 1);
		setSort(in.readString());
		setRemark(in.readString());
		setCreateTime(in.readString());
	}

	public static final Parcelable.Creator<ActivityImage> CREATOR = new Parcelable.Creator<ActivityImage>() {

		@Override
		public ActivityImage createFromParcel(Parcel source) {
			return new ActivityImage(source);
		}

		@Override
		public ActivityImage[] newArray(int size) {
			return new ActivityImage[size];
		}
	};

}
