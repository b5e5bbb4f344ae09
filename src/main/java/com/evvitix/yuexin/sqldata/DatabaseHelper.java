/*
 * Manages the app's local SQLite database: it builds the schema when the database file is first
 * created, rebuilds part of it on a version change, and converts model objects to and from table
 * rows. The schema comes from two CREATE statements written in code, followed by statements read
 * line by line from a bundled asset, all inside one transaction. The string constants name the
 * tables and columns, and the cursor readers and ContentValues builders below use those same
 * constants, which keeps reads and writes consistent with each other. Code that extends this class
 * reaches the database through getConnection and closeConnection, which go through the dbHelper
 * field that each constructor sets to this instance.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.ReplyComment;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserDetail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file does not exist
 * yet and onUpgrade when the version stored in the file is lower than VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
	private static final String TAG = "DatabaseHelper";
	/**
	 * Kept so that onCreate can open the schema asset. onCreate runs lazily on the first
	 * getWritableDatabase or getReadableDatabase call, which can come long after construction.
	 */
	private Context mContext;

	/**
	 * Raising this above the version stored in an existing database file makes the next open run
	 * onUpgrade.
	 */
	private static final int VERSION = 1;
	/**
	 * Both constructors pass this file name to the superclass.
	 */
	private static final String NAME = "yuexin.db";
	/**
	 * Each constructor sets this to this instance, so getConnection and closeConnection act on the
	 * helper they are called on.
	 */
	protected DatabaseHelper dbHelper = null;
	protected static final String AID = "aid";
	/**
	 * Columns of the shop table that onCreate builds in code.
	 */
	protected static final String TABLE_SHOP = "shop";
    protected static final String SHOP_SID = "sid";
    protected static final String SHOP_SMID = "smid";
    protected static final String SHOP_X = "x";
    protected static final String SHOP_Y = "y";
    protected static final String SHOP_SHOPNAME = "shopName";
    protected static final String SHOP_REMARK = "remark";
    protected static final String SHOP_SHOPICOS = "shopIcos";
    protected static final String SHOP_ADDRESS = "address";
    
    /**
     * Columns of the contact table that onCreate builds in code.
     */
    protected static final String TABLE_CONTACT = "contact";
    protected static final String CONTACT_ID = "id";
    protected static final String CONTACT_STATUS = "status";
    protected static final String CONTACT_AVATARID = "avatarId";
    protected static final String CONTACT_JID = "jid";
    protected static final String CONTACT_MSGSTATE = "msgState";
    protected static final String CONTACT_NAME = "name";
    protected static final String CONTACT_SELECTEDRES = "selectedRes";
    
    /**
     * No CREATE statement in this class uses these user column names. getAccount and
     * getUserAccountContentValues depend on them matching the real column names.
     */
    protected static final String TABLE_USER = "user";
    protected static final String USER_UID="uid";
    protected static final String USER_USERNAME="username";
    protected static final String USER_AVATAR="avatar";
    protected static final String USER_REALNAME="realname";
    protected static final String USER_CITY="city";
    protected static final String USER_HOMETOWNID="hometownid";
    protected static final String USER_PROVINCE="province";
    protected static final String USER_CREATETIME="createtime";
    protected static final String USER_CITYID="cityid";
    protected static final String USER_EMAIL="email";
    protected static final String USER_MOBILE="mobile";
    protected static final String USER_SEX="sex";
    protected static final String USER_X="x";
    protected static final String USER_Y="y";
    protected static final String USER_AGE="age";
    protected static final String USER_SIGN="sign";
    protected static final String USER_ACTIVITYCOUNT="activitycount";
    protected static final String USER_SCORE="score";
    protected static final String USER_PHOTOCOUNT="photocount";
    protected static final String USER_STATUS="status";
    protected static final String USER_PASSWORD ="password";
    protected static final String USER_DIMINUTIVE="diminutive";
    protected static final String USER_USERTYPE="usertype";
    protected static final String USER_WEALTH="wealth";
    protected static final String USER_LASTVISTITIME="lastvisititime";
    protected static final String USER_LOGINTIMES="logintimes";
    protected static final String USER_INTRODUCTION="introduction";
    /**
     * Column names read by getMedalByCursor. That reader does not use MEDAL_UID.
     */
    protected static final String TABLE_MEDAL="medal";
    protected static final String MEDAL_MID="mid";
    protected static final String MEDAL_MTYPEID="m_typeid";
    protected static final String MEDAL_NAME="name";
    protected static final String MEDAL_DESCRIPTION="description";
    protected static final String MEDAL_IMGSRC="imgsrc";
    protected static final String MEDAL_SMALLIMGSRC="smallImgsrc";
    protected static final String MEDAL_ISOWNER="isowner";
    protected static final String MEDAL_SORT="sort";
    protected static final String MEDAL_STATUS="status";
    protected static final String MEDAL_ISALLOW="isallow";
    protected static final String MEDAL_U="u";
    protected static final String MEDAL_V="v";
    protected static final String MEDAL_CONFINE="confine";
    protected static final String MEDAL_ISVALID="isvalid";
    protected static final String MEDAL_UID="uid";
    
    /**
     * The detail key is named u_uid, not uid, so a query that joins user and userDetail yields two
     * separate columns. getAccount relies on this to check whether a detail row was joined.
     */
    protected static final String TABLE_USER_DETAIL="userDetail";
    protected static final String USER_DETAIL_UID="u_uid";
    protected static final String USER_DETAIL_BUSINESS="business";
    protected static final String USER_DETAIL_BUSINESSNAME="businessName";
    protected static final String USER_DETAIL_SCHOOL="school";
    protected static final String USER_DETAIL_COMPANY="company";
    protected static final String USER_DETAIL_ADDRESS="address";
    protected static final String USER_DETAIL_WEBSITE="website";
    protected static final String USER_DETAIL_ALWAYSPLACE="alwaysPlace";
    
    protected static final String TABLE_USERCONTACT="userContact";
    protected static final String USERCONTACT_UID="uid";
    protected static final String USERCONTACT_CONTACTNAME="contactName";
    
    /**
     * PHOTO_AID is also the column that getAccount and getUserAccountContentValues use for an
     * account's aid.
     */
    protected static final String TABLE_PHOTO="photo";
    protected static final String PHOTO_PID = "pID";
    protected static final String PHOTO_IMGURL = "imgUrl";
    protected static final String PHOTO_SMALLIMGURL = "smallImgUrl";
    protected static final String PHOTO_CREATETIME = "createTime";
    protected static final String PHOTO_AID = "aid";
    protected static final String PHOTO_ISUSED = "isUsed";
    protected static final String PHOTO_REMARK = "remark";
    protected static final String PHOTO_USERNAME = "userName";

    protected static final String PHOTO_USERLOGINNAME="userLoginName";
    protected static final String PHOTO_UID="uid";
    protected static final String PHOTO_TAG="tag";
    /**
     * Keys that getQuestionContentValues puts into the question row values.
     */
    protected static final String TABLE_QUESTION="question";
    protected static final String QUESTION_SID="sid";
    protected static final String QUESTION_TID="tid";
    protected static final String QUESTION_Y="y";
    protected static final String QUESTION_X="x";
    protected static final String QUESTION_TITLE="title";
    protected static final String QUESTION_CONTENT="content";
    protected static final String QUESTION_SORT="sort";
    protected static final String QUESTION_ADDS="adds";
    protected static final String QUESTION_CLICKS="clicks";
    protected static final String QUESTION_ASKTIME="askTime";
    protected static final String QUESTION_ISSOVLE="isSolve";
    protected static final String QUESTION_STATUS="status";
    protected static final String QUESTION_COMMCOUNT="commCount";
    protected static final String QUESTION_TUID="t_Uid";
    
    /**
     * Keys that getQuestionReplyContentValues puts into the reply row values.
     */
    protected static final String TABLE_QUESTIONREPLY="QuestionReply";
    protected static final String QUESTIONREPLY_RID="rid";
    protected static final String QUESTIONREPLY_TUID="t_UID";
    protected static final String QUESTIONREPLY_UID="uid";
    protected static final String QUESTIONREPLY_CONTENT="content";
    protected static final String QUESTIONREPLY_Y="y";
    protected static final String QUESTIONREPLY_X="x";
    protected static final String QUESTIONREPLY_REPLYTIME="replyTime";
    protected static final String QUESTIONREPLY_ADDS="adds";
    protected static final String QUESTIONREPLY_RQUESTIONID="r_QuestionID";
    protected static final String QUESTIONREPLY_CAI="cai";
    protected static final String QUESTIONREPLY_DING="ding";
    protected static final String QUESTIONREPLY_ISBEST="isBest";
    
    /**
     * Keys that getQuestionPictureContentValues puts into the picture row values.
     */
    protected static final String TABLE_QUESTIONPICTURE="questionPicture";
    protected static final String QUESTIONPICTURE_PQID="p_QID";
    protected static final String QUESTIONPICTURE_PID="pid";
    protected static final String QUESTIONPICTURE_PICTUREURL="pictureUrl";
    protected static final String QUESTIONPICTURE_TYPEID="typeID";
    
    /**
     * Keys that getReplyCommentContentValues puts into the comment row values.
     */
    protected static final String TABLE_REPLYCOMMENT="ReplyComment";
    protected static final String REPLYCOMMENT_CUID="c_uid";
    protected static final String REPLYCOMMENT_CRID="c_rid";
    protected static final String REPLYCOMMENT_CID="cid";
    protected static final String REPLYCOMMENT_CONTENT="content";
    protected static final String REPLYCOMMENT_COMMENTTIME="commenttime";
    
	/**
	 * Does not touch the disk. The file is opened, and onCreate or onUpgrade run, only on the
	 * first getWritableDatabase or getReadableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, NAME, null, VERSION);
		dbHelper = this;
		mContext = context;
	}

	/**
	 * Only the cursor factory is forwarded. NAME and VERSION go to the superclass in place of the
	 * name and version arguments.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, NAME, factory, VERSION);
		dbHelper = this;
		mContext = context;
	}

	/**
	 * Exceptions are caught and printed here, not rethrown, so onCreate returns normally even
	 * after a failure. The caller sees the failure only as tables that do not exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		InputStream inputStream = null;
		try {
			// A single transaction covers both the code-built tables and every asset statement. An
			// error in any of them skips setTransactionSuccessful, and endTransaction then
			// discards all of them together.
			db.beginTransaction();
			// sid is the key. NUMERIC affinity lets SQLite store ids and coordinates as integers
			// or reals, depending on the value bound.
			db.execSQL("CREATE TABLE "+TABLE_SHOP+" (" +
					SHOP_SID+" NUMERIC PRIMARY KEY,"+
					SHOP_SMID+" NUMERIC,"+
					SHOP_X+" NUMERIC,"+
					SHOP_Y+" NUMERIC,"+
					SHOP_SHOPNAME+" text,"+
					SHOP_REMARK+" text,"+
					SHOP_SHOPICOS+" text,"+
					SHOP_ADDRESS+" text"+
					");");
			Log.v(TAG, "Create Table "+TABLE_SHOP+" ok");
			// The key is the text jid, not the integer id. Inserting a second row with the same
			// jid violates the primary key, while duplicate ids are allowed.
			db.execSQL("CREATE TABLE "+TABLE_CONTACT+" (" +
					CONTACT_ID+" INTEGER,"+
					CONTACT_STATUS+" INTEGER,"+
					CONTACT_AVATARID+" text,"+
					CONTACT_JID+" TEXT  PRIMARY KEY,"+
					CONTACT_MSGSTATE+" TEXT,"+
					CONTACT_NAME+" text,"+
					CONTACT_SELECTEDRES+" text"+
					");");
			Log.v(TAG, "Create Table "+TABLE_CONTACT+" ok");
			// Remaining schema statements come from the bundled asset, one per line
			inputStream = mContext.getAssets().open("script.txt");
			// No charset is given, so the platform default is used, which on Android is UTF-8. The
			// asset text must be encoded to match.
			Reader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			// Each non-blank line must hold exactly one complete statement. execSQL runs a single
			// statement, so a statement split across lines fails, and execSQL does not support
			// several statements on one line.
			while ((str = bufferedReader.readLine()) != null){
				// Lines that are empty or contain only whitespace are skipped, so the script can
				// separate statements with blank lines.
				if(str.trim().length() == 0){
					continue;
				}
				db.execSQL(str.toString());
		    }
			
			// This close happens only on the success path. The finally block closes the stream
			// again for the case where an exception skips these lines.
			inputStream.close();
			bufferedReader.close();
			// Reached only after every statement, both code-built and from the asset, has run
			// without throwing.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Commits when setTransactionSuccessful was reached and rolls back otherwise,
			// whichever exception path led here.
			db.endTransaction();
			// inputStream is null if the failure happened before the asset was opened, for example
			// in the first CREATE statements.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Drops the two code-built tables and then runs onCreate again, so all rows in shop and
	 * contact are lost on any version increase.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		try {
			db.beginTransaction();
			// IF EXISTS keeps the drop from failing when the table is absent, for example after an
			// earlier onCreate was rolled back.
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_SHOP+";");
			Log.v(TAG, "drop Table "+TABLE_SHOP+" ok");
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_CONTACT+";");
			Log.v(TAG, "drop Table "+TABLE_CONTACT+" ok");
			// If either DROP throws, the exception is printed and the transaction rolls back, but
			// onCreate below still runs.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Runs after the drop transaction has ended, so recreation happens in onCreate's own
		// transaction.
		onCreate(db);
	}

	/**
	 * Runs the given text as one statement on the writable database. Any values must already be
	 * part of the string. The statement is logged only after execSQL returns, because an error
	 * throws before the log call.
	 */
	public void update(String sql){
		getWritableDatabase().execSQL(sql);
		Log.v(TAG, sql);
	}

	/**
	 * Behaves exactly like update. The SQL text, not the method name, decides what the statement
	 * does.
	 */
	public void delete(String sql){
		getWritableDatabase().execSQL(sql);
		Log.v(TAG, sql);
	}
	
	/**
	 * SQLiteOpenHelper caches the open database, so repeated calls return the same object until
	 * closeConnection runs.
	 */
	public SQLiteDatabase getConnection() {
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the cached database. A later getConnection call opens it again.
	 */
	public void closeConnection() {
		dbHelper.close();
	}
	
	/**
	 * Reads the row the cursor is currently on, so the caller must position it first, for example
	 * with moveToNext. Every column used below must be in the query's projection, because
	 * getColumnIndex gives -1 for a missing column and the getter then fails.
	 */
	protected Medal getMedalByCursor(Cursor result){
		Medal medal = new Medal();
		// confine, u and v are fetched as strings and parsed with Integer.valueOf. A null or
		// non-numeric value throws NumberFormatException, which fails the whole read.
		medal.setConfine(Integer.valueOf(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_CONFINE))));
		medal.setDescription(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_DESCRIPTION)));
		medal.setImgSrc(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_IMGSRC)));
		// Flags are stored as integers and only exactly 1 maps to true. For example, 2 or -1 both
		// read as false.
		medal.setIsAllow(result.getInt(result.getColumnIndex(DatabaseHelper.MEDAL_ISALLOW)) == 1);
		medal.setM_typeID(result.getLong(result.getColumnIndex(DatabaseHelper.MEDAL_MTYPEID)));
		medal.setMid(result.getLong(result.getColumnIndex(DatabaseHelper.MEDAL_MID)));
		medal.setName(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_NAME)));
		medal.setOwner(result.getInt(result.getColumnIndex(DatabaseHelper.MEDAL_ISOWNER)) == 1);
		medal.setSmallImgSrc(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_SMALLIMGSRC)));
		medal.setSort(result.getInt(result.getColumnIndex(DatabaseHelper.MEDAL_SORT)));
		medal.setStatus(result.getInt(result.getColumnIndex(DatabaseHelper.MEDAL_STATUS)) == 1);
		medal.setU(Integer.valueOf(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_U))));
		medal.setV(Integer.valueOf(result.getString(result.getColumnIndex(DatabaseHelper.MEDAL_V))));
		medal.setValid(result.getInt(result.getColumnIndex(DatabaseHelper.MEDAL_ISVALID)) == 1);
		return medal;
	}
	
	/**
	 * Being static, this reader can be used without a helper instance. Like the medal reader, it
	 * reads only the current row and needs every user column in the projection.
	 */
	protected static UserAccount getAccount(Cursor result){
		UserAccount userAccount = new UserAccount();
		userAccount.set_uid(result.getLong(result.getColumnIndex(USER_UID)));
		// The account's aid comes from the column named by PHOTO_AID. The same column is written
		// by getUserAccountContentValues.
		userAccount.set_aid(result.getLong(result.getColumnIndex(PHOTO_AID)));
		userAccount.setUsername(result.getString(result.getColumnIndex(USER_USERNAME)));
		userAccount.set_avatar(result.getString(result.getColumnIndex(USER_AVATAR)));
		userAccount.setRealname(result.getString(result.getColumnIndex(USER_REALNAME)));
		userAccount.setCity(result.getString(result.getColumnIndex(USER_CITY)));
		userAccount.setCreatetime(result.getString(result.getColumnIndex(USER_CREATETIME)));
		userAccount.setCityid(result.getLong(result.getColumnIndex(USER_CITYID)));
		userAccount.setEmail(result.getString(result.getColumnIndex(USER_EMAIL)));
		userAccount.setMobile(result.getString(result.getColumnIndex(USER_MOBILE)));
		// Any positive value maps to true here, unlike the medal flags, which need exactly 1. Zero
		// and negative values give false.
		userAccount.setSex(result.getInt(result.getColumnIndex(USER_SEX)) > 0);
		userAccount.setX(result.getDouble(result.getColumnIndex(USER_X)));
		userAccount.setY(result.getDouble(result.getColumnIndex(USER_Y)));
		userAccount.setAge(result.getString(result.getColumnIndex(USER_AGE)));
		userAccount.set_sign(result.getString(result.getColumnIndex(USER_SIGN)));
		userAccount.set_activityCount(result.getInt(result.getColumnIndex(USER_ACTIVITYCOUNT)));
		userAccount.set_score(result.getInt(result.getColumnIndex(USER_SCORE)));
		userAccount.setStatus(result.getInt(result.getColumnIndex(USER_STATUS)));
		userAccount.setPassword(result.getString(result.getColumnIndex(USER_PASSWORD)));
		userAccount.setDiminutive(result.getString(result.getColumnIndex(USER_DIMINUTIVE)));
		userAccount.setUsertype(result.getInt(result.getColumnIndex(USER_USERTYPE)));
		userAccount.set_wealth(result.getInt(result.getColumnIndex(USER_WEALTH)));
		userAccount.setLastvistitime(result.getString(result.getColumnIndex(USER_LASTVISTITIME)));
		userAccount.setLogintimes(result.getInt(result.getColumnIndex(USER_LOGINTIMES)));
		userAccount.setHometownid(result.getLong(result.getColumnIndex(USER_HOMETOWNID)));
		userAccount.setProvince(result.getString(result.getColumnIndex(USER_PROVINCE)));
		userAccount.setPhotoCount(result.getInt(result.getColumnIndex(USER_PHOTOCOUNT)));
		userAccount.setIntroduction(result.getString(result.getColumnIndex(USER_INTRODUCTION)));
		// Detail columns are only present when the query joined the user detail table
		if(result.getColumnIndex(DatabaseHelper.USER_DETAIL_UID) >= 0
				&& result.getLong(result.getColumnIndex(DatabaseHelper.USER_DETAIL_UID)) > 0){
			// Built only when the u_uid column exists and holds a value above zero. Otherwise the
			// account's detail is left unset instead of being filled with empty fields.
			UserDetail userDetail = new UserDetail();
			userDetail.setuUid(result.getLong(result.getColumnIndex(DatabaseHelper.USER_DETAIL_UID)));
			userDetail.setAddress(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_ADDRESS)));
			userDetail.setAlwaysPlace(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_ALWAYSPLACE)));
			userDetail.setBusiness(result.getInt(result.getColumnIndex(DatabaseHelper.USER_DETAIL_BUSINESS)));
			userDetail.setBusinessName(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_BUSINESSNAME)));
			userDetail.setCompany(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_COMPANY)));
			userDetail.setSchool(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_SCHOOL)));
			userDetail.setWebSite(result.getString(result.getColumnIndex(DatabaseHelper.USER_DETAIL_WEBSITE)));
			userAccount.setUserDetail(userDetail);
		}
		return userAccount;
	}
	
	/**
	 * Returns null for a null question, so callers must check before passing the result to insert
	 * or update. The keys are the question column constants, so the map can go straight into a
	 * write on TABLE_QUESTION.
	 */
	protected ContentValues getQuestionContentValues(Question question){
		if(question == null){
			return null;
		}
		ContentValues v = new ContentValues();
        v.put(DatabaseHelper.QUESTION_ADDS, question.getAdds());
        v.put(DatabaseHelper.QUESTION_ASKTIME, question.getAskTime());
        v.put(DatabaseHelper.QUESTION_CLICKS, question.getClicks());
        v.put(DatabaseHelper.QUESTION_COMMCOUNT, question.getCommCount());
        v.put(DatabaseHelper.QUESTION_CONTENT, question.getContent());
        v.put(DatabaseHelper.QUESTION_ISSOVLE, question.getIsSolve());
        // sid is taken from the object like every other field. Inserting these values stores the
        // caller's sid as it is.
        v.put(DatabaseHelper.QUESTION_SID, question.getSID());
        v.put(DatabaseHelper.QUESTION_SORT, question.getSort());
        v.put(DatabaseHelper.QUESTION_STATUS, question.getStatus());
        v.put(DatabaseHelper.QUESTION_TID, question.getTID());
        v.put(DatabaseHelper.QUESTION_TITLE, question.getTitle());
        v.put(DatabaseHelper.QUESTION_TUID, question.getT_UID());
        v.put(DatabaseHelper.QUESTION_X, question.getX());
        v.put(DatabaseHelper.QUESTION_Y, question.getY());
		return v;
	}

	/**
	 * Returns null for a null reply. Every reply column constant is filled from the object.
	 */
	protected ContentValues getQuestionReplyContentValues(QuestionReply questionReply){

		if(questionReply == null){
			return null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseHelper.QUESTIONREPLY_ADDS, questionReply.getAdds());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_CAI, questionReply.getCai());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_CONTENT, questionReply.getContent());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_DING, questionReply.getDing());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_ISBEST, questionReply.getIsBest());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_REPLYTIME, questionReply.getReplyTime());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_RID, questionReply.getRID());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_RQUESTIONID, questionReply.getR_QuestionID());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_TUID, questionReply.getT_UID());
		// uid is taken from the reply's nested account. A reply without an account is stored with
		// uid 0, not null.
		contentValues.put(DatabaseHelper.QUESTIONREPLY_UID, questionReply.getUserAccount() != null ? questionReply.getUserAccount().get_uid() : 0L);
		contentValues.put(DatabaseHelper.QUESTIONREPLY_X, questionReply.getX());
		contentValues.put(DatabaseHelper.QUESTIONREPLY_Y, questionReply.getY());
		return contentValues;
	}
	
	/**
	 * Returns null for a null picture. The four keys cover every picture column constant.
	 */
	protected ContentValues getQuestionPictureContentValues(QuestionPicture questionPicture){
		if(questionPicture == null){
			return null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseHelper.QUESTIONPICTURE_PICTUREURL, questionPicture.getPictureUrl());
		contentValues.put(DatabaseHelper.QUESTIONPICTURE_PID, questionPicture.getPID());
		contentValues.put(DatabaseHelper.QUESTIONPICTURE_PQID, questionPicture.getP_QID());
		contentValues.put(DatabaseHelper.QUESTIONPICTURE_TYPEID, questionPicture.getTypeID());
		return contentValues;
	}
	
	/**
	 * Returns null for a null comment. The five keys cover every comment column constant.
	 */
	protected ContentValues getReplyCommentContentValues(ReplyComment replyComment){
		if(replyComment == null){
			return null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseHelper.REPLYCOMMENT_CID, replyComment.getCID());
		contentValues.put(DatabaseHelper.REPLYCOMMENT_COMMENTTIME, replyComment.getCommentTime());
		contentValues.put(DatabaseHelper.REPLYCOMMENT_CONTENT, replyComment.getContent());
		contentValues.put(DatabaseHelper.REPLYCOMMENT_CRID, replyComment.getC_RID());
		contentValues.put(DatabaseHelper.REPLYCOMMENT_CUID, replyComment.getC_UID());
		return contentValues;
	}
	
	/**
	 * Builds the values that match what getAccount reads back. Detail fields are not included, so
	 * a UserDetail attached to the account is not written by these values.
	 */
	protected ContentValues getUserAccountContentValues(UserAccount userAccount){
		if(userAccount == null){
			return null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(DatabaseHelper.USER_UID, userAccount.get_uid());
		contentValues.put(DatabaseHelper.PHOTO_AID, userAccount.get_aid());
		contentValues.put(DatabaseHelper.USER_USERNAME, userAccount.getUsername());
		contentValues.put(DatabaseHelper.USER_AVATAR, userAccount.get_avatar());
		contentValues.put(DatabaseHelper.USER_REALNAME, userAccount.getRealname());
		contentValues.put(DatabaseHelper.USER_CITY, userAccount.getCity());
		contentValues.put(DatabaseHelper.USER_CREATETIME, userAccount.getCreatetime());
		contentValues.put(DatabaseHelper.USER_CITYID, userAccount.getCityid());
		contentValues.put(DatabaseHelper.USER_EMAIL, userAccount.getEmail());
		contentValues.put(DatabaseHelper.USER_MOBILE, userAccount.getMobile());
		// The boolean goes in through the Boolean overload, which SQLite binds as 1 or 0.
		// getAccount reads it back with a greater-than-zero test.
		contentValues.put(DatabaseHelper.USER_SEX, userAccount.isSex());
		contentValues.put(DatabaseHelper.USER_X, userAccount.getX());
		contentValues.put(DatabaseHelper.USER_Y, userAccount.getY());
		contentValues.put(DatabaseHelper.USER_AGE, userAccount.getAge());
		contentValues.put(DatabaseHelper.USER_SIGN, userAccount.get_sign());
		contentValues.put(DatabaseHelper.USER_ACTIVITYCOUNT, userAccount.get_activityCount());
		contentValues.put(DatabaseHelper.USER_SCORE, userAccount.get_score());
		contentValues.put(DatabaseHelper.USER_STATUS, userAccount.getStatus());
		contentValues.put(DatabaseHelper.USER_PASSWORD, userAccount.getPassword());
		contentValues.put(DatabaseHelper.USER_DIMINUTIVE, userAccount.getDiminutive());
		contentValues.put(DatabaseHelper.USER_USERTYPE, userAccount.getUsertype());
		contentValues.put(DatabaseHelper.USER_WEALTH, userAccount.get_wealth());
		contentValues.put(DatabaseHelper.USER_LASTVISTITIME, userAccount.getLastvistitime());
		contentValues.put(DatabaseHelper.USER_LOGINTIMES, userAccount.getLogintimes());
		contentValues.put(DatabaseHelper.USER_HOMETOWNID, userAccount.getHometownid());
		contentValues.put(DatabaseHelper.USER_PROVINCE, userAccount.getProvince());
		contentValues.put(DatabaseHelper.USER_PHOTOCOUNT, userAccount.getPhotoCount());
		contentValues.put(DatabaseHelper.USER_INTRODUCTION, userAccount.getIntroduction());
		return contentValues;

	}
}
