/*
 * Holds one system message that links a sender, a receiver and a dynamic by numeric ids, along
 * with two int flags and an operation time string, and lets it travel through Android Parcels.
 * writeToParcel and the Parcel constructor handle the same seven fields in the same order. CREATOR
 * is the object the platform calls to rebuild instances, and getCreator returns that same object.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemMsg implements Parcelable{
	private long rid;
	private long r_DynamicID;
	private long sendUID;
	private long receiveUID;
	private int isPrivate;
	private int status;
	private String operationTime;
	private Dynamic dynamic;
	
	public long getRid() {
		return rid;
	}
	public void setRid(long rid) {
		this.rid = rid;
	}
	public long getR_DynamicID() {
		return r_DynamicID;
	}
	public void setR_DynamicID(long r_DynamicID) {
		this.r_DynamicID = r_DynamicID;
	}
	public long getSendUID() {
		return sendUID;
	}
	public void setSendUID(long sendUID) {
		this.sendUID = sendUID;
	}
	public long getReceiveUID() {
		return receiveUID;
	}
	public void setReceiveUID(long receiveUID) {
		this.receiveUID = receiveUID;
	}
	public int getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
	
	public Dynamic getDynamic() {
		return dynamic;
	}
	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}
	public static Parcelable.Creator<SystemMsg> getCreator() {
		return CREATOR;
	}
	@Override
	public String toString() {
		return "SystemMsg [rid=" + rid + ", r_DynamicID=" + r_DynamicID
				+ ", sendUID=" + sendUID + ", receiveUID=" + receiveUID
				+ ", isPrivate=" + isPrivate + ", status=" + status
				+ ", operationTime=" + operationTime + ", dynamic=" + dynamic
				+ "]";
	}
	/**
	 * Nothing written holds file descriptors or other special objects, so no content flags are
	 * reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(rid);
		parcel.writeLong(r_DynamicID);
		parcel.writeLong(sendUID);
		parcel.writeLong(receiveUID);
		parcel.writeInt(isPrivate);
		parcel.writeInt(status);
		parcel.writeString(operationTime);
	
	}
	
	/**
	 * Android finds this through a public static field named exactly CREATOR, so renaming it
	 * breaks unparceling at runtime.
	 */
	public static final Parcelable.Creator<SystemMsg> CREATOR = new Parcelable.Creator<SystemMsg>(){
        
        @Override  
        public SystemMsg createFromParcel(Parcel source) {  
            return new SystemMsg(source);  
        }  
  
        @Override  
        public SystemMsg[] newArray(int size) {  
            return new SystemMsg[size];  
        }  
          
    };  
    
    /**
     * Used when code builds a message and fills it through setters; every field keeps its Java
     * default of zero or null.
     */
    public SystemMsg(){
    	
    }
    	/**
    	 * Each read must match the type and position of the matching write. If, for example,
    	 * isPrivate were read before receiveUID, that read and every later one would be
    	 * misaligned.
    	 */
    	public SystemMsg(Parcel source){
		setRid(source.readLong());
		setR_DynamicID(source.readLong());
		setSendUID(source.readLong());
		setReceiveUID(source.readLong());
		setIsPrivate(source.readInt());
		setStatus(source.readInt());
		setOperationTime(source.readString());
	}
	
}
