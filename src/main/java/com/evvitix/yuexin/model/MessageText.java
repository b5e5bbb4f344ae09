/*
 * Holds one chat message entry with its peer account, display name, text, error flag, speaker,
 * distance and timestamp, and is Serializable so it can be written with Java serialization. Every
 * constructor sets all seven fields. Each constructor stores the timestamp as the String that
 * DateUtil.dateToStrLong returns, either for the current moment or for a supplied Date. Setters
 * then replace values without any formatting or checks.
 */
package com.evvitix.yuexin.model;

import com.evvitix.yuexin.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class MessageText implements Serializable {
    private String mChatWith; // 用户账号
    private String mName; // 用户昵称
    private String mMessage; // 内容
    private boolean mIsError; // 是否显示错误"!"
    private String mTimestamp; // 时间戳
    private String mSpeaker; // “我”
    private String mDistance;// 用户与我的距离

    /**
     * Uses empty strings instead of null for every text field, and stamps the moment of
     * construction as the time.
     */
    public MessageText() {
        mChatWith = "";
        mName = "";
        mMessage = "";
        mIsError = false;
        mTimestamp = DateUtil.dateToStrLong(new Date());
        mSpeaker = "";
        mDistance = "";
    }

    /**
     * isError defaults to false and distance to empty; the timestamp is the time this object is
     * built, not a time passed in.
     */
    public MessageText(String chatWith, String name, String message,
            String speaker) {
        this.mChatWith = chatWith;
        this.mName = name;
        this.mMessage = message;
        this.mIsError = false;
        this.mSpeaker = speaker;
        this.mTimestamp = DateUtil.dateToStrLong(new Date());
        mDistance = "";
    }

    public MessageText(String chatWith, String name, String message,
            boolean isError, String speaker) {
        this.mChatWith = chatWith;
        this.mName = name;
        this.mMessage = message;
        this.mIsError = isError;
        this.mSpeaker = speaker;
        this.mTimestamp = DateUtil.dateToStrLong(new Date());
        mDistance = "";
    }

    /**
     * The supplied date is formatted into a String once here, so later changes to that Date object
     * do not affect the stored timestamp.
     */
    public MessageText(String chatWith, String name, String message,
            boolean isError, Date date, String speaker) {
        this.mChatWith = chatWith;
        this.mName = name;
        this.mMessage = message;
        this.mIsError = isError;
        this.mTimestamp = DateUtil.dateToStrLong(date);
        this.mSpeaker = speaker;
        mDistance = "";
    }

    public MessageText(String chatWith, String name, String message,
            boolean isError, Date date, String speaker, String distance) {
        this.mChatWith = chatWith;
        this.mName = name;
        this.mMessage = message;
        this.mIsError = isError;
        this.mTimestamp = DateUtil.dateToStrLong(date);
        this.mSpeaker = speaker;
        this.mDistance = distance;
    }

    public String getChatWith() {
        return mChatWith;
    }

    public String getName() {
        return mName;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setChatWith(String chatWith) {
        this.mChatWith = chatWith;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public boolean getIsError() {
        return mIsError;
    }

    public void SetIsError(boolean iserror) {
        this.mIsError = iserror;
    }

    /**
     * Stores the text as is and does not go through DateUtil, so nothing here ensures it matches
     * the format the constructors write.
     */
    public void setTimestamp(String date) {
        this.mTimestamp = date;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setSpeaker(String speaker) {
        this.mSpeaker = speaker;
    }

    public String getSpeaker() {
        return mSpeaker;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String mDistance) {
        this.mDistance = mDistance;
    }

    /**
     * Puts each field on its own line, labelled with the field's name.
     */
    @Override
    public String toString() {
        return "mChatWith:" + mChatWith + "\nmMessage:" + mMessage
                + "\nmName:" + mName + "\nmIsError:" + mIsError
                + "\nmTimestamp:" + mTimestamp + "\nmSpeaker:" + mSpeaker
                + "\nmDistance:" + mDistance;
    }
}
