/*
 * Holds the details of a venue record (names, licence and contract images, location, type and
 * flags) and flattens it to a Parcel. writeToParcel writes all 20 fields in mostly alphabetical
 * order rather than declaration order, and the Parcel constructor reads them in that same list.
 * The no-argument constructor fills every String field with an empty string and every number and
 * boolean with zero or false. As a result, a StageDetails built that way returns "" rather than
 * null from its string getters until a setter changes them.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StageDetails implements Parcelable {
    private long sid;
	private String shopName;//场所名称
	private String manager;//管理者昵称
	private String license;//营业执照
	private String licenseImage;//营业执照照片
	private long shopType;//场所类型
	private long sAID;//所在地
	private String address;//地址
	private String linkNum;//联系电话
	/**
	 * Stored in the Parcel as a single byte right after isRecommand.
	 */
	private boolean isUsed;
	private String remark;//简介
	private String shopIcos;//场所头像
	private String createTime;//创建时间
	private double x;
	private double y;
	private long sUID ;
	private String agreementImage;//合同扫描件
	private int contestType;//竞赛类型
	/**
	 * Stored as one byte, 1 or 0, ahead of isUsed in the Parcel.
	 */
	private boolean isRecommand;
	private String userName;

	
	
	public long getSid() {
		return sid;
	}
	public void setSid(long sid) {
		this.sid = sid;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getLicenseImage() {
		return licenseImage;
	}
	public void setLicenseImage(String licenseImage) {
		this.licenseImage = licenseImage;
	}
	public long getShopType() {
		return shopType;
	}
	public void setShopType(long shopType) {
		this.shopType = shopType;
	}
	public long getSAID() {
		return sAID;
	}
	public void setSAID(long sAID) {
		this.sAID = sAID;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLinkNum() {
		return linkNum;
	}
	public void setLinkNum(String linkNum) {
		this.linkNum = linkNum;
	}
	public boolean getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getShopIcos() {
		return shopIcos;
	}
	public void setShopIcos(String shopIcos) {
		this.shopIcos = shopIcos;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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
	public boolean getIsRecommand() {
		return isRecommand;
	}
	public void setIsRecommand(boolean isRecommand) {
		this.isRecommand = isRecommand;
	}
	public int getContestType() {
		return contestType;
	}
	public void setContestType(int contestType) {
		this.contestType = contestType;
	}
	public long getSUID() {
		return sUID;
	}
	public void setSUID(long sUID) {
		this.sUID = sUID;
	}
	public String getAgreementImage() {
		return agreementImage;
	}
	public void setAgreementImage(String agreementImage) {
		this.agreementImage = agreementImage;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	@Override
	public String toString() {
		// Lists each field as name:value on its own line, in roughly alphabetical order. The text
		// ends with a newline after y.
		return 
				"address:"+address+"\n"
				+"agreementImage:"+agreementImage+"\n"
				+"contestType:"+contestType+"\n"
				+"createTime:"+createTime+"\n"
				+"license:"+license+"\n"
				+"linkNum:"+linkNum+"\n"
				+"licenseImage:"+licenseImage+"\n"
				+"isRecommand:"+isRecommand+"\n"
				+"isUsed:"+isUsed+"\n"
				+"manager:"+manager+"\n"
				+"remark:"+remark +"\n"
				+"sAID:"+sAID+"\n"
				+"shopIcos:"+shopIcos+"\n"
				+"shopName:"+shopName+"\n"
				+"shopType:"+shopType+"\n"
				+"sid:"+sid+"\n"
				+"sUID:"+sUID+"\n"
				+"userName:"+userName+"\n"
				+"x:"+x+ "\n"
				+"y:"+y+ "\n";
			
	}
	@Override
	public int describeContents() {
		return 0;
	}
	 @Override
	    public void writeToParcel(Parcel parcel, int flag) {
       	 parcel.writeString(address);
	  	 parcel.writeString(agreementImage);
	  	 parcel.writeInt(contestType);
	  	 parcel.writeString(createTime);
	  	 // Booleans are written as one byte each, 1 for true and 0 for false.
	  	 parcel.writeByte((byte) (isRecommand  ? 1 : 0));
	  	 parcel.writeByte((byte) (isUsed  ? 1 : 0));
	  	 parcel.writeString(license);
	  	 parcel.writeString(licenseImage);
	  	 parcel.writeString(linkNum);     
	  	 parcel.writeString(manager);
	  	 parcel.writeDouble(x);
	  	 parcel.writeDouble(y);
	  	 parcel.writeString(remark);  
	  	 parcel.writeLong(sAID);
	  	 parcel.writeString(shopIcos);
	  	 parcel.writeString(shopName);
	  	 parcel.writeLong(shopType);
	  	 parcel.writeLong(sid);
	  	 parcel.writeLong(sUID);
	  	 parcel.writeString(userName);
    }

    public static final Creator<StageDetails> CREATOR = new Creator<StageDetails>() {

        @Override
        public StageDetails createFromParcel(Parcel source) {
            return new StageDetails(source);
        }
        @Override
        public StageDetails[] newArray(int size) {
        	return new StageDetails[size];
        }
    } ;

    /**
     * Reads the values in writeToParcel's order. Unlike the no-argument constructor, a String
     * written as null comes back as null here, so string getters can return null on a rebuilt
     * object.
     */
    public StageDetails(Parcel source){
    	setAddress(source.readString());
	  	setAgreementImage(source.readString());
	  	setContestType(source.readInt());
	  	setCreateTime(source.readString());
	  	// Only a byte equal to 1 gives true.
	  	setIsRecommand(source.readByte() == 1?true:false);
	  	setIsUsed(source.readByte() == 1?true:false);
	  	setLicense(source.readString());
	  	setLicenseImage(source.readString());
	  	setLinkNum(source.readString());
	  	setManager(source.readString());
	  	setX(source.readDouble());
	  	setY(source.readDouble());
	  	setRemark(source.readString());
	  	setSAID(source.readLong());
	  	setShopIcos(source.readString());
	  	setShopName(source.readString());
	  	setShopType(source.readLong());
	  	setSid(source.readLong());
	  	setSUID(source.readLong());
	  	setUserName(source.readString());
    }
    
    /**
     * 默认构造器
     */
    public StageDetails(){
    	// The empty strings make toString print "address:" with nothing after it rather than
    	// "address:null". The numeric and boolean assignments below restate Java's defaults.
    	address = "";
    	agreementImage = "";
    	contestType = 0;
    	createTime = "";
    	isRecommand = false;
    	isUsed = false;
    	license = "";
    	licenseImage = "";
    	linkNum = "";
    	manager = "";
    	remark = "";
    	sAID = 0;
    	shopIcos = "";
    	shopName = "";
    	shopType = 0;
    	sid = 0;
    	sUID = 0;
    	userName = "";
    	x = 0;
    	y = 0;
    }

	
}
