/*
 * Holds a question record and makes it Parcelable, including the nested picture and reply objects.
 * writeToParcel writes the scalar fields in a fixed order, writes userAccount through writeValue,
 * and then writes the two nested objects through writeParcelable. The Parcel constructor reads
 * everything back in the same order. Each nested read is wrapped so that a failure leaves that
 * object null instead of aborting the whole Question. Because a reply's own Parcel form omits its
 * comment list, a reply that arrives through a Question has a null replyComments.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Question实体
 */
public class Question implements Parcelable {

    private long tid;
    private long sid;
    private UserAccount userAccount;
    private int commCount;
    private String content;
    private long t_Uid;
    private String askTime;
    private double x;
    private double y;
    private String sort;
    private int clicks;
    private boolean isSolve;
    private boolean status;
    private String title;
    private String adds;


    private QuestionPicture questionPicture;//图片
    private QuestionReply questionReply;//回复详情
    
    
    public long getTID() {
		return tid;
	}
	public void setTID(long tID) {
		tid = tID;
	}
	public long getSID() {
		return sid;
	}
	public void setSID(long sID) {
		sid = sID;
	}
	public UserAccount getUserAccount() {
		return userAccount;
	}
	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}
	/**
	 * The int field is widened to long on the way out, so callers get a long even though the
	 * setter takes an int.
	 */
	public long getCommCount() {
		return commCount;
	}
	public void setCommCount(int commCount) {
		this.commCount = commCount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getT_UID() {
		return t_Uid;
	}
	public void setT_UID(long t_UID) {
		t_Uid = t_UID;
	}
	public String getAskTime() {
		return askTime;
	}
	public void setAskTime(String askTime) {
		this.askTime = askTime;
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
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public int getClicks() {
		return clicks;
	}
	public void setClicks(int clicks) {
		this.clicks = clicks;
	}
	public boolean getIsSolve() {
		return isSolve;
	}
	public void setIsSolve(boolean isSolve) {
		this.isSolve = isSolve;
	}
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdds() {
		return adds;
	}
	public void setAdds(String adds) {
		this.adds = adds;
	}
	
	
	public QuestionPicture getQuestionPicture() {
		return questionPicture;
	}
	public void setQuestionPicture(QuestionPicture questionPicture) {
		this.questionPicture = questionPicture;
	}
	public QuestionReply getQuestionReply() {
		return questionReply;
	}
	public void setQuestionReply(QuestionReply questionReply) {
		this.questionReply = questionReply;
	}
	
	@Override
	public String toString() {
		// Nested picture and reply are rendered through their own toString, so the reply's
		// multi-line text appears inline here.
		return "Question [tid=" + tid + ", sid=" + sid + ", userAccount="
				+ userAccount + ", commCount=" + commCount + ", content="
				+ content + ", t_Uid=" + t_Uid + ", askTime=" + askTime
				+ ", x=" + x + ", y=" + y + ", sort=" + sort + ", clicks="
				+ clicks + ", isSolve=" + isSolve + ", status=" + status
				+ ", title=" + title + ", adds=" + adds + ", questionPicture="
				+ questionPicture + ", questionReply=" + questionReply + "]";
	}
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The order here is a contract with the Parcel constructor. userAccount goes through
        // writeValue, which writes a type tag ahead of the value so that readValue can rebuild it.
        // The nested objects go through writeParcelable, which records the class name and then
        // calls the object's own writeToParcel; a null is written as a null marker.
        parcel.writeLong(tid);
        parcel.writeLong(sid);
        parcel.writeValue(userAccount);
        parcel.writeInt(commCount);
        parcel.writeString(content);
        parcel.writeLong(t_Uid);
        parcel.writeString(askTime);
        parcel.writeDouble(x);
        parcel.writeDouble(y);
        parcel.writeString(sort);
        parcel.writeInt(clicks);
        // Booleans are stored as one byte each, 1 for true and 0 for false.
        parcel.writeByte((byte) (isSolve  ? 1 : 0));
        parcel.writeByte((byte) (status  ? 1 : 0));
        parcel.writeString(title);
        parcel.writeString(adds);
        parcel.writeParcelable(questionPicture, flag);
        parcel.writeParcelable(questionReply, flag);
        
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {

        @Override
        public Question createFromParcel(Parcel source) {
                   return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Reads in writeToParcel's order. The UserAccount class loader is passed so that readValue can
     * resolve the tagged type.
     */
    public Question(Parcel source){
    	setTID(source.readLong());
    	setSID(source.readLong());
	  	setUserAccount((UserAccount) source.readValue(UserAccount.class.getClassLoader()));
	  	setCommCount(source.readInt());
	  	setContent(source.readString());
	  	setT_UID(source.readLong());
	  	setAskTime(source.readString());
	  	setX(source.readDouble());
	  	setY(source.readDouble());
	  	setSort(source.readString());
	  	setClicks(source.readInt());
	  	// Only a byte equal to 1 becomes true; any other value, including 0, gives false.
	  	setIsSolve(source.readByte() == 1?true:false);
	  	setStatus(source.readByte() == 1?true:false);
	  	setTitle(source.readString());
	  	setAdds(source.readString());
	  	
	  	// If reading the picture throws, the stack trace is printed and the picture is set to
	  	// null. The reply read below still proceeds from wherever the Parcel position was left.
	  	try {
			setQuestionPicture((QuestionPicture)source.readParcelable(QuestionPicture.class.getClassLoader()));
		} catch (Exception e) {
			e.printStackTrace();
			setQuestionPicture(null);
		}
	  	
	  	try {
	  		// Same guard for the reply. A successful read goes through QuestionReply's Parcel
	  		// constructor, which does not restore replyComments.
	  		setQuestionReply((QuestionReply)source.readParcelable(QuestionReply.class.getClassLoader()));
		} catch (Exception e) {
			e.printStackTrace();
			setQuestionReply(null);
		}
    }
    
    /**
     * Leaves userAccount, picture and reply null and the numbers at 0.
     */
    public Question(){}
    
    
}
