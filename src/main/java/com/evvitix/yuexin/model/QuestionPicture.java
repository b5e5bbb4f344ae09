/*
 * Holds one picture entry of a question (ids, a type number and a URL) and flattens it to a
 * Parcel. Question writes it with writeParcelable and reads it back through CREATOR, so it is
 * always nested inside a Question's Parcel data.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionPicture implements Parcelable{
	
	private long pid;
	private long p_QID;
	private int typeID;
	private String pictureUrl;
	
	
	public long getPID() {
		return pid;
	}
	public void setPID(long pID) {
		pid = pID;
	}
	public long getP_QID() {
		return p_QID;
	}
	public void setP_QID(long p_QID) {
		this.p_QID = p_QID;
	}
	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	@Override
	public String toString() {
		return "QuestionPicture [pid=" + pid + ", p_QID=" + p_QID
				+ ", typeID=" + typeID + ", pictureUrl=" + pictureUrl + "]";
	}
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
       parcel.writeLong(pid);
       parcel.writeLong(p_QID);
       parcel.writeInt(typeID);
       parcel.writeString(pictureUrl);
    }

    public static final Creator<QuestionPicture> CREATOR = new Creator<QuestionPicture>() {

        @Override
        public QuestionPicture createFromParcel(Parcel source) {
              return new QuestionPicture(source);
        }

        @Override
        public QuestionPicture[] newArray(int size) {
            return new QuestionPicture[size];
        }
    };

    /**
     * Because this object is read from the middle of a Question's Parcel, a mismatch here would
     * also shift every read Question makes afterwards.
     */
    public QuestionPicture(Parcel source){
       setPID(source.readLong());
       setP_QID(source.readLong());
       setTypeID(source.readInt());
       setPictureUrl(source.readString());
    }
    
    public QuestionPicture(){}
	
}
