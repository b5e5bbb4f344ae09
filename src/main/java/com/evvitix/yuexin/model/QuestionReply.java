/*
 * Holds one reply to a question and makes it Parcelable. writeToParcel writes twelve values in a
 * fixed order, with userAccount going through writeValue and isBest stored as a byte. The Parcel
 * constructor reads them back in the same order. replyComments is never written or read, so it is
 * null on any reply rebuilt from a Parcel, including one nested inside a Question.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 回复内容实体
 */
public class QuestionReply  implements Parcelable{
	
	private long rid;
	private UserAccount userAccount;
	private long r_QuestionID;
	private String content;
	private long t_UID;
	private String replyTime;
	private double x;
	private double y;
	private boolean isBest;
	private int ding;
	private int cai;
	private String adds;
	/**
	 * Not part of the Parcel data, so it does not survive writeToParcel and createFromParcel.
	 */
	private List<ReplyComment> replyComments;//回复评论
	
	
	public long getRID() {
		return rid;
	}
	public void setRID(long rID) {
		rid = rID;
	}
	public UserAccount getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}
	public long getR_QuestionID() {
		return r_QuestionID;
	}
	public void setR_QuestionID(long r_QuestionID) {
		this.r_QuestionID = r_QuestionID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getT_UID() {
		return t_UID;
	}
	public void setT_UID(long t_UID) {
		this.t_UID = t_UID;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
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
	public boolean getIsBest() {
		return isBest;
	}
	public void setIsBest(boolean isBest) {
		this.isBest = isBest;
	}
	public int getDing() {
		return ding;
	}
	public void setDing(int ding) {
		this.ding = ding;
	}
	public int getCai() {
		return cai;
	}
	public void setCai(int cai) {
		this.cai = cai;
	}
	public String getAdds() {
		return adds;
	}
	public void setAdds(String adds) {
		this.adds = adds;
	}
	
	public List<ReplyComment> getReplyComments() {
		return replyComments;
	}
	public void setReplyComments(List<ReplyComment> replyComments) {
		this.replyComments = replyComments;
	}
	
	
	@Override
	public String toString() {
		// Puts one name:value pair per line; replyComments is printed with the List's own
		// toString, and a null list prints as "null".
		return "rid:"+rid+"\n"
				+ "userAccount:"+userAccount+"\n"
				+ "userAccount:"+userAccount+"\n"
				+ "r_QuestionID:"+r_QuestionID+"\n"
				+ "content:"+content+"\n"
				+ "t_UID:"+t_UID+"\n"
				+ "replyTime:"+replyTime+"\n"
				+ "x:"+x+"\n"
				+ "y:"+y+"\n"
				+ "isBest:"+isBest+"\n"
				+ "ding:"+ding+"\n"
				+ "cai:"+cai+"\n"
				+ "adds:"+adds+"\n"
				+ "replyComments:"+replyComments;
				
	}
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
    	parcel.writeLong(rid);
	  	parcel.writeValue(userAccount);
	  	parcel.writeLong(r_QuestionID);
	  	parcel.writeString(content);
	  	parcel.writeLong(t_UID);
	  	parcel.writeString(replyTime);
	  	parcel.writeDouble(x);
	  	parcel.writeDouble(y);
	  	// 1 for true, 0 for false; the reader accepts only 1 as true.
	  	parcel.writeByte((byte) (isBest  ? 1 : 0));
	  	parcel.writeInt(ding);
	  	parcel.writeInt(cai);
	  	parcel.writeString(adds);
    }

    public static final Creator<QuestionReply> CREATOR = new Creator<QuestionReply>() {

        @Override
        public QuestionReply createFromParcel(Parcel source) {
             return new QuestionReply(source);
        }

        @Override
        public QuestionReply[] newArray(int size) {
            return new QuestionReply[size];
        }
    };

    /**
     * Reads the same twelve values in the same order through the setters; replyComments is left
     * null.
     */
    public QuestionReply(Parcel source){
        setRID(source.readLong());
	  	setUserAccount((UserAccount) source.readValue(UserAccount.class.getClassLoader()));
	  	setR_QuestionID(source.readLong());
	  	setContent(source.readString());
	  	setT_UID(source.readLong());
	  	setReplyTime(source.readString());
	  	setX(source.readDouble());
	  	setY(source.readDouble());
	  	setIsBest(source.readByte() == 1?true:false);
	  	setDing(source.readInt());
	  	setCai(source.readInt());
	  	setAdds(source.readString());
    }
    
    /**
     * Leaves every reference null and every number 0.
     */
    public QuestionReply(){}

	
}
