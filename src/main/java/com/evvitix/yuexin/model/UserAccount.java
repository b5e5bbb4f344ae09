/*
 * Describes a user account as profile strings, counters, a location pair and a nested UserDetail,
 * and lets it travel through Android Parcels. The no-arg constructor gives most String fields an
 * empty default so that getters return "" instead of null. writeToParcel flattens the fields into
 * a fixed order, and UserAccount(Parcel) reads them back in that same order through the setters.
 * CREATOR is the entry point the platform uses to call that constructor. Any change to the parcel
 * layout has to be made in both methods together.
 */
package com.evvitix.yuexin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAccount implements Parcelable {
	private long _aid;
	private long _uid;
	/**
	 * These initializers run before either constructor body. Accounts built from a Parcel also
	 * start with these empty defaults, but the values read from the Parcel then overwrite them.
	 */
	private String username = "";
	private String password;
	private String diminutive;
	private boolean sex;
	private String realname;
	private int usertype;
	private String mobile;
	private String email;
	private int status;
	private int _score;
	private int _wealth;
	private String createtime = "";
	private String lastvistitime;
	private double x = 0;
	private double y = 0;
	private int logintimes;
	private long hometownid;
	private long cityid;
	private String age = "";
	private String _avatar = "";
	private String _sign = "";
	private int _activityCount;
	private int photoCount;
	private String province = "";
	private String city = "";
	private String introduction = "";
	private String freeTimeTip = "";
	private String bloodType;
	private String loveType;
	private UserDetail userDetail;

	private String token = "";

	private String bigAvatar = "";

	private String midAvatar = "";

	public long get_aid() {
		return _aid;
	}

	public void set_aid(long _aid) {
		this._aid = _aid;
	}

	public String getBigAvatar() {
		return bigAvatar;
	}

	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	public String getMidAvatar() {
		return midAvatar;
	}

	public void setMidAvatar(String midAvatar) {
		this.midAvatar = midAvatar;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFreeTimeTip() {
		return freeTimeTip;
	}

	public void setFreeTimeTip(String freeTimeTip) {
		this.freeTimeTip = freeTimeTip;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getLoveType() {
		return loveType;
	}

	public void setLoveType(String loveType) {
		this.loveType = loveType;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}

	public long get_uid() {
		return _uid;
	}

	public void set_uid(long _uid) {
		this._uid = _uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDiminutive() {
		return diminutive;
	}

	public void setDiminutive(String diminutive) {
		this.diminutive = diminutive;
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int get_score() {
		return _score;
	}

	public void set_score(int _score) {
		this._score = _score;
	}

	public int get_wealth() {
		return _wealth;
	}

	public void set_wealth(int _wealth) {
		this._wealth = _wealth;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLastvistitime() {
		return lastvistitime;
	}

	public void setLastvistitime(String lastvistitime) {
		this.lastvistitime = lastvistitime;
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

	public int getLogintimes() {
		return logintimes;
	}

	public void setLogintimes(int logintimes) {
		this.logintimes = logintimes;
	}

	public long getHometownid() {
		return hometownid;
	}

	public void setHometownid(long hometownid) {
		this.hometownid = hometownid;
	}

	public long getCityid() {
		return cityid;
	}

	public void setCityid(long cityid) {
		this.cityid = cityid;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String get_avatar() {
		return _avatar;
	}

	public void set_avatar(String _avatar) {
		this._avatar = _avatar;
	}

	public String get_sign() {
		return _sign;
	}

	public void set_sign(String _sign) {
		this._sign = _sign;
	}

	public int get_activityCount() {
		return _activityCount;
	}

	public void set_activityCount(int _activityCount) {
		this._activityCount = _activityCount;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	@Override
	public String toString() {
		return "UserAccount [_aid=" + _aid + ", _uid=" + _uid + ", username="
				+ username + ", password=" + password + ", diminutive="
				+ diminutive + ", sex=" + sex + ", realname=" + realname
				+ ", usertype=" + usertype + ", mobile=" + mobile + ", email="
				+ email + ", status=" + status + ", _score=" + _score
				+ ", _wealth=" + _wealth + ", createtime=" + createtime
				+ ", lastvistitime=" + lastvistitime + ", x=" + x + ", y=" + y
				+ ", logintimes=" + logintimes + ", hometownid=" + hometownid
				+ ", cityid=" + cityid + ", age=" + age + ", _avatar="
				+ _avatar + ", _sign=" + _sign + ", freeTimeTip=" + freeTimeTip
				+ ", bloodType=" + bloodType + ", loveType=" + loveType
				+ ", _activityCount=" + _activityCount + ", photoCount="
				+ photoCount + ", province=" + province + ", city=" + city
				+ ", introduction=" + introduction + ",token=" + token
				+ ", bigAvatar:" + bigAvatar + ", midAvatar:" + midAvatar
				+ ", userDetail=" + userDetail + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sets every String field to an empty string except bloodType and loveType, which stay null.
	 * Numeric fields stay zero and userDetail stays null, so callers can read most text getters on
	 * a new account without a null check.
	 */
	public UserAccount() {
		username = "";
		_avatar = "";
		realname = "";
		city = "";
		createtime = "";
		email = "";
		mobile = "";
		x = 0;
		y = 0;
		age = "";
		_sign = "";
		password = "";
		diminutive = "";
		lastvistitime = "";
		province = "";
		introduction = "";
		freeTimeTip = "";
		token = "";
		bigAvatar = "";
		midAvatar = "";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeLong(_uid);
		parcel.writeString(username);
		parcel.writeString(_avatar);
		parcel.writeString(realname);
		parcel.writeString(city);
		parcel.writeString(createtime);
		parcel.writeLong(cityid);
		parcel.writeString(email);
		parcel.writeString(mobile);
		// The boolean is stored as one byte: true becomes 1 and false becomes 0.
		parcel.writeByte((byte) (sex ? 1 : 0));
		parcel.writeDouble(x);
		parcel.writeDouble(y);
		parcel.writeString(age);
		parcel.writeString(_sign);
		parcel.writeInt(_activityCount);
		parcel.writeInt(_score);
		parcel.writeInt(status);
		parcel.writeString(password);
		parcel.writeString(diminutive);
		parcel.writeInt(usertype);
		parcel.writeInt(_wealth);
		parcel.writeString(lastvistitime);
		parcel.writeInt(logintimes);
		parcel.writeLong(hometownid);
		parcel.writeString(province);
		parcel.writeInt(photoCount);
		parcel.writeString(introduction);
		parcel.writeString(loveType);
		parcel.writeString(bloodType);
		parcel.writeString(freeTimeTip);
		// writeValue writes a type tag before the value, so a null userDetail is written and comes
		// back as null. How a non-null UserDetail is written depends on which Parcel-supported
		// type it implements.
		parcel.writeValue(userDetail);
		parcel.writeString(token);
		parcel.writeString(bigAvatar);
		parcel.writeString(midAvatar);
	}

	/**
	 * Android looks up this public static field by its exact name when it unparcels a UserAccount,
	 * so it must keep that name.
	 */
	public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {

		@Override
		public UserAccount createFromParcel(Parcel source) {
			return new UserAccount(source);
		}

		@Override
		public UserAccount[] newArray(int size) {
			return new UserAccount[size];
		}

	};

	/**
	 * This constructor does not call the no-arg one. Each field it reads replaces its default, so
	 * a String that was null when written, such as an unset bloodType, comes back null rather than
	 * empty.
	 */
	public UserAccount(Parcel source) {

		// The first value must be read as a long to match the _uid written first. A type mismatch
		// here would misalign every following read.
		set_uid(source.readLong());
		setUsername(source.readString());
		set_avatar(source.readString());
		setRealname(source.readString());
		setCity(source.readString());
		setCreatetime(source.readString());
		setCityid(source.readLong());
		setEmail(source.readString());
		setMobile(source.readString());
		// Only a byte equal to 1 gives true; 0 or any other value gives false.
		setSex(source.readByte() == 1 ? true : false);
		setX(source.readDouble());
		setY(source.readDouble());
		setAge(source.readString());
		set_sign(source.readString());
		set_activityCount(source.readInt());
		set_score(source.readInt());
		setStatus(source.readInt());
		setPassword(source.readString());
		setDiminutive(source.readString());
		setUsertype(source.readInt());
		set_wealth(source.readInt());
		setLastvistitime(source.readString());
		setLogintimes(source.readInt());
		setHometownid(source.readLong());
		setProvince(source.readString());
		setPhotoCount(source.readInt());
		setIntroduction(source.readString());
		setLoveType(source.readString());
		setBloodType(source.readString());
		setFreeTimeTip(source.readString());
		// readValue needs a ClassLoader that can load UserDetail to rebuild the nested object. It
		// returns Object, so the cast restores the field's type, and a null that was written stays
		// null.
		setUserDetail((UserDetail) source.readValue(UserDetail.class
				.getClassLoader()));
		// The last three strings are read in the order they were appended in writeToParcel: token,
		// bigAvatar, then midAvatar.
		setToken(source.readString());
		setBigAvatar(source.readString());
		setMidAvatar(source.readString());
	}
}
