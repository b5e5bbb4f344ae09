/*
 * Reads and writes two local SQLite tables: a join table holding an isjoin flag per aid and muid
 * pair, and a table of UserActivity rows grouped by a userType string. Each public method opens a
 * database through the DatabaseHelper built in the constructor, runs one query or one batch, and
 * closes the database in finally, so calls need no set order. The string fields hold the activity
 * column names, and getValues and setValues map between those columns and UserActivity. Errors are
 * printed and come back as false, -3 or an empty list instead of being thrown.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.UserActivity;

import java.util.ArrayList;
import java.util.List;

public class StarThingsHelper extends DatabaseHelper{
    //UserActivity表
	private String TABLE = "UserActivity";
	private String AID = "aid";
	private String NAME = "name";
	private String A_UID ="a_uid";
	private String ADDRESS="address";
	private String CREATETIME = "createTime";
	private String BEGINTIME = "BeginTime";
    private String ENDTIME = "EndTime";	
	private String CENTENT = "content";
	private String MINCOUNT = "mincount";
	private String MAXCOUNT = "maxcount";
	private String REMARK = "remark";
	private String IMGURL="imgUrl";
	private String USERTYPE = "userType";
	private String DISTANCE = "distance";
	private String JOINNUM = "joinNum";
	private String INTERESTNUM = "interestNum";
	private String X="x";
	private String Y="y";
	//StarThinsJoin表
	private String TAG_TABLE = "StarThinsJoin";
	/**
	 * Every method opens its databases through this separate helper, not through this object.
	 */
	private DatabaseHelper dataHelper ;
	public StarThingsHelper(Context context) {
		super(context);
		dataHelper = new DatabaseHelper(context);
	}

	/**
	 * insert single record;
	 * 
	 * @param aid
	 * @param uid
	 * @param isjoin
	 * @return
	 */
	public boolean insert(long aid,long uid,int isjoin) {
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
		sqlhelper.beginTransaction();
		Cursor cs=null;
		try {
		    // Looks for an existing aid and muid pair first, so a second call for the same pair
		    // writes nothing and returns false; change the flag with update instead.
		    String sql="select * from "+TAG_TABLE+" where aid=? and muid=?";
		    cs=sqlhelper.rawQuery(sql, new String[]{String.valueOf(aid),String.valueOf(uid)});
		    if(cs.getCount()<=0){
		    ContentValues values = setValues(aid,uid,isjoin);
			sqlhelper.insert(TAG_TABLE, null, values);
			// The commit is marked only on the insert path; when the pair already exists, nothing
			// was written, so ending the transaction unmarked costs nothing.
			sqlhelper.setTransactionSuccessful();
			return true;
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// The transaction is ended before the cursor and database are closed, so the insert is
			// committed or rolled back first.
			sqlhelper.endTransaction();
			if(cs!=null){
				cs.close();
			}
			sqlhelper.close();
		}
		// Reached only when the pair already exists.
		return false;

	}
	/**
	 * update single record;
	 * 
	 * @param aid
	 * @param uid
	 * @param isjoin
	 * @return
	 */
	public boolean update(long aid,long uid,int isjoin) {
		boolean result=false;
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
		try {
			ContentValues values = setValues(aid,uid,isjoin);
			// Rewrites aid, muid and isjoin on the matching rows and never creates a row, so a
			// pair that is not stored gives false.
			int i=sqlhelper.update(TAG_TABLE, values, " aid=? and muid=? ", new String[]{String.valueOf(aid),String.valueOf(uid)});
			if(i>0){
				result=true;
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			sqlhelper.close();
		}
		return result;
	}
	/**
	 * delete single record;
	 * 
	 * @param aid
	 * @param uid
	 * @return
	 */
	public boolean delete(long aid,long uid) {
		boolean result=false;
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
		try {
			
			// True only if at least one row was removed; a pair that is not stored gives false.
			int i=sqlhelper.delete(TAG_TABLE, " aid=? and muid=? ", new String[]{String.valueOf(aid),String.valueOf(uid)});
			if(i>0){
				result=true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			sqlhelper.close();
		}
		return result;
	}

	
	/**
	 * getAll .
	 * 
	 * @param aid
	 * @param uid
	 * @return the isjoin value, or -3 if none is found
	 */
	public int getAll(long aid, long uid) {
		// -3 is the result both when no row matches and when the query fails.
		int reslut=-3;
		SQLiteDatabase sqlhDatabase = dataHelper.getReadableDatabase();
		Cursor c = null;
		try {
			String sql = "select isjoin  from " + TAG_TABLE+" where aid=? and muid=? ";
			 c=sqlhDatabase.rawQuery(sql,new String[]{String.valueOf(aid),String.valueOf(uid)});
			// If several rows share the pair, the last row read wins; for example, rows with
			// isjoin 0 then 1 give 1.
			while(c.moveToNext()){
				reslut=c.getInt(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			sqlhDatabase.close();
		}
		return reslut;
	}
	
	public List<UserActivity> getAll(String userType) {
		List<UserActivity> list = new ArrayList<UserActivity>();
		SQLiteDatabase sqlData = null;
		Cursor c = null;
		try {
			sqlData = dataHelper.getReadableDatabase();
			// The order of these columns fixes the indexes 0 to 16 read in getValues, so both must
			// change together; userType is only filtered on, not selected.
			String sql =  "select "+ AID+","+ NAME+","+ A_UID
						  +","+ ADDRESS+","+ CREATETIME+","+ BEGINTIME
						  +","+ ENDTIME+","+ CENTENT+","+ MINCOUNT
						  +","+ MAXCOUNT+","+ REMARK+","+ IMGURL+","+DISTANCE+","+JOINNUM+","+INTERESTNUM+","+X+","+Y+" from " + TABLE + " where "+USERTYPE+"=? ";			
			c = sqlData.rawQuery(sql,new String[]{userType});
			while (c.moveToNext()) {
				list.add(getValues(c));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (sqlData != null) {
				sqlData.close();

			}
		}
		return list;
	}
	/**
	 * add by users ;
	 * 
	 * @param list
	 * @param userType
	 * @return
	 */
	public boolean insert(List<UserActivity> list,String userType) {
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
		sqlhelper.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				UserActivity activity = list.get(i);
				// Stamps each activity with userType, which changes the caller's objects, so a
				// later getAll(userType) finds these rows.
				activity.setUserType(userType);
				ContentValues values = setValues(activity);
				sqlhelper.insert(TABLE, null, values);
			}
			// If an exception escapes, this line is skipped and endTransaction rolls back every
			// row written so far; a row that SQLiteDatabase.insert rejects returns -1 without
			// throwing, so the rest are still committed.
			sqlhelper.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			sqlhelper.endTransaction();
			sqlhelper.close();

		}
		return true;

	}
	/**
	 *  delete all activities by userType;
	 * @param userType
	 * @return
	 */
	public boolean deleteAll(String userType){
		boolean result=false;
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
		try {
			// Returns false when no row has that userType, including on an empty table.
			int i=sqlhelper.delete(TABLE, " userType=? ", new String[]{userType});
			if(i>0){
				result= true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			sqlhelper.close();

		}
		return result;
	}
	
	/**
	 * Reads by position, matching the select in getAll(String): 0 aid, 1 name, and so on up to 16
	 * y.
	 */
	private UserActivity getValues(Cursor c) {
		UserActivity activity = new UserActivity();
		activity.setAid(c.getLong(0));
		activity.setName(c.getString(1));
		activity.setA_uid(c.getLong(2));
		activity.setAddress(c.getString(3));
		activity.setCreateTime(c.getString(4));
		activity.setBeginTime(c.getString(5));
		activity.setEndtime(c.getString(6));
		activity.setContent(c.getString(7));
		activity.setMincount(c.getInt(8));
		activity.setMaxcount(c.getInt(9));
		activity.setRemark(c.getString(10));
		activity.setImgurl(c.getString(11));
		activity.setDistanceString(c.getString(12));
		activity.setToNum(c.getInt(13));
		activity.setInterestCount(c.getInt(14));
		activity.setX(c.getDouble(15));
		activity.setY(c.getDouble(16));
		return activity;
	}

	/**
	 * Unlike the select in getAll(String), this also writes userType; the order of the puts does
	 * not matter.
	 */
	private ContentValues setValues(UserActivity activity) {
		ContentValues values = new ContentValues();
		values.put(AID, activity.getAid());
		values.put(A_UID, activity.getA_uid());
		values.put(NAME, activity.getName());
		values.put(ADDRESS, activity.getAddress());
		values.put(CREATETIME, activity.getCreateTime());
		values.put(CENTENT, activity.getContent());
		values.put(MINCOUNT, activity.getMincount());
		values.put(MAXCOUNT, activity.getMaxcount());
		values.put(REMARK, activity.getRemark());
		values.put(IMGURL, activity.getImgurl());
		values.put(USERTYPE, activity.getUserType());
		values.put(DISTANCE, activity.getDistanceString());
		values.put(BEGINTIME, activity.getBeginTime());
		values.put(ENDTIME, activity.getEndtime());
		values.put(JOINNUM, activity.getToNum());
		values.put(INTERESTNUM, activity.getInterestCount());
		values.put(X, activity.getX());
		values.put(Y, activity.getY());
		return values;
	}
	/**
	 * The uid argument is stored in the muid column, the name every query of the join table
	 * filters on.
	 */
	private ContentValues setValues(long aid, long uid, int isjoin) {
		ContentValues values = new ContentValues();
		values.put("aid", aid);
		values.put("muid", uid);
		values.put("isjoin", isjoin);
		return values;
	}
}
