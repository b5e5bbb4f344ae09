/*
 * Holds one medal's ids, limit, texts, image paths, sort value and flags, and makes it Parcelable
 * so it can move between Android components. writeToParcel lays out fourteen values in a fixed
 * order, encoding each of the four booleans as one byte. The Parcel constructor reads them back
 * through the setters in that same order, and CREATOR hands incoming parcels to that constructor.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 勋章类
 *
 */
public class Medal implements Parcelable{
	/* *
	 * 勋章ID
	 */
	private long mid;
	/* *
	 * 勋章类型ID
	 */
	private long m_typeID;
	/* *
	 * 数量限制
	 */
	private int confine;
	/* *
	 * 是否拥有
	 */
	private boolean isOwner;
	private String name;
	private String imgSrc;
	private String smallImgSrc;
	private String description;
	private int sort;
	private boolean status;
	private boolean isAllow;
	private int u;
	private int v;
	private boolean isValid;

	
    public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public long getM_typeID() {
		return m_typeID;
	}

	public void setM_typeID(long m_typeID) {
		this.m_typeID = m_typeID;
	}

	public int getConfine() {
		return confine;
	}

	/**
	 * confine is an int stored as given; no range is enforced here.
	 */
	public void setConfine(int confine) {
		this.confine = confine;
	}

	public String getSmallImgSrc() {
		return smallImgSrc;
	}

	public void setSmallImgSrc(String smallImgSrc) {
		this.smallImgSrc = smallImgSrc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean getStatus() {
		return status;
	}

	/**
	 * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setStatus(Boolean status) {
		this.status = status;
	}

	public boolean getIsAllow() {
		return isAllow;
	}

	/**
	 * Uses the same unboxing as setStatus, so null is not accepted.
	 */
	public void setIsAllow(Boolean isAllow) {
		this.isAllow = isAllow;
	}

	public int getU() {
		return u;
	}

	public void setU(int u) {
		this.u = u;
	}

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}

	/**
	 * Prints isOwner and isValid last, although they are not last in the parcel.
	 */
	@Override
	public String toString() {
		return "Medal [mid=" + mid + ", m_typeID=" + m_typeID + ", confine="
				+ confine + ", name=" + name + ", imgSrc=" + imgSrc
				+ ", smallImgSrc=" + smallImgSrc + ", description="
				+ description + ", sort=" + sort + ", status=" + status
				+ ", isAllow=" + isAllow + ", u=" + u + ", v=" + v
				+ ", isOwner=" + isOwner + ", isValid=" + isValid + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans become byte 1 or 0, and the four strings sit between the isOwner byte and the sort
	 * int; any change here must be mirrored in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mid);
		dest.writeLong(m_typeID);
		dest.writeInt(confine);
		dest.writeByte((byte) (isOwner ? 1 : 0));
		dest.writeString(name);
		dest.writeString(imgSrc);
		dest.writeString(smallImgSrc);
		dest.writeString(description);
		dest.writeInt(sort);
		dest.writeByte((byte) (status ? 1 : 0));
		dest.writeByte((byte) (isAllow ? 1 : 0));
		dest.writeInt(u);
		dest.writeInt(v);
		dest.writeByte((byte) (isValid ? 1 : 0));
	}

	public Medal() {
		super();
	}

	/**
	 * Each byte flag is true only when it reads as exactly 1, so a written 0 gives false; for
	 * example, isOwner true is written as 1 and reads back true. The results for status and
	 * isAllow are boxed on their way into those setters.
	 */
	public Medal(Parcel in) {
		super();

		setMid(in.readLong());
		setM_typeID(in.readLong());
		setConfine(in.readInt());
		setOwner(in.readByte() == 1);
		setName(in.readString());
		setImgSrc(in.readString());
		setSmallImgSrc(in.readString());
		setDescription(in.readString());
		setSort(in.readInt());
		setStatus(in.readByte() == 1);
		setIsAllow(in.readByte() == 1);
		setU(in.readInt());
		setV(in.readInt());
		setValid(in.readByte() == 1);
	}

	public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {

		@Override
		public Medal createFromParcel(Parcel source) {
			return new Medal(source);
		}

		@Override
		public Medal[] newArray(int size) {
			return new Medal[size];
		}
	};
    
}
