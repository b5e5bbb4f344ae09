/*
 * Stores user accounts in a local user table, with an optional userDetail row keyed by u_uid, and
 * reads them back as UserAccount objects through getAccount. Every write goes through
 * insertUserAccount, which deletes any row with the same uid and then inserts a fresh one, so
 * saving works as an upsert. updateUserAccount does this for one account, and insert(list, aid)
 * does it for a batch tagged with aid inside one transaction. Reads select by uid, username, aid
 * or all rows; most methods close their database before returning, but the static getUserAccount
 * uses a database passed in and leaves it open.
 */
package com.evvitix.yuexin.sqldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserDetail;

import java.util.ArrayList;
import java.util.List;

public class UserAccountHelper extends DatabaseHelper {

	private static final String LOG_TAG = "UserAccountHelper";

	public UserAccountHelper(Context context) {
		super(context);
		Log.v(LOG_TAG, "create");
	}

	/**
	 * insertUserAccount: replaces any existing user row (and user detail row) with the given account.
	 * 
	 * @param userAccount
	 * @param db
	 * @param cs
	 */
	private void insertUserAccount(UserAccount userAccount, SQLiteDatabase db,
			Cursor cs) {
		// Finds any stored row with this uid and deletes it first, so the insert below replaces
		// the row instead of adding a second one.
		cs=db.rawQuery("select * from user where uid=?", new String[]{String.valueOf(userAccount.get_uid())});
		if(cs.getCount()>0){
			cs.moveToFirst();
			db.delete("user", "uid"+"=?", new String[]{cs.getString(cs.getColumnIndex("uid"))});
		}
		cs.close();
		// Binds 28 values in the same order as the 28 columns, so the two lists must change
		// together; sex is stored as 1 or 0, and numbers are passed as their text.
		db.execSQL("insert into user(uid, aid, username, avatar,realname,city,createtime,cityid,email,mobile,sex,x,y,age,sign,"
					+ "activitycount,score,status,password,diminutive,usertype,wealth,lastvisititime,logintimes,"
					+ "hometownid,province,photocount,introduction)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { String.valueOf(userAccount.get_uid()),
							String.valueOf(userAccount.get_aid()),
							userAccount.getUsername(),
							userAccount.get_avatar(),
							userAccount.getRealname(),
							userAccount.getCity(),
							userAccount.getCreatetime(),
							String.valueOf(userAccount.getCityid()),
							userAccount.getEmail(),
							userAccount.getMobile(),
							String.valueOf(userAccount.isSex()?1:0),
							String.valueOf(userAccount.getX()),
							String.valueOf(userAccount.getY()),
							userAccount.getAge(),
							userAccount.get_sign(),
							String.valueOf(userAccount.get_activityCount()),
							String.valueOf(userAccount.get_score()),
							String.valueOf(userAccount.getStatus()),
							userAccount.getPassword(),
							userAccount.getDiminutive(),
							String.valueOf(userAccount.getUsertype()),
							String.valueOf(userAccount.get_wealth()),
							userAccount.getLastvistitime(),
							String.valueOf(userAccount.getLogintimes()),
							String.valueOf(userAccount.getHometownid()),
							userAccount.getProvince(),
							String.valueOf(userAccount.getPhotoCount()),
							userAccount.getIntroduction()});
		
		UserDetail userDetail = userAccount.getUserDetail();
		// The detail row is written only when a detail with a positive u_uid is present; otherwise
		// any stored detail row is left as it is.
		if (userDetail != null && userDetail.getuUid()>0) {
			//检查是否存在
			 cs=db.rawQuery("select * from userDetail where u_uid=?", new String[]{String.valueOf(userDetail.getuUid())});
			 if(cs.getCount()>0){
				 cs.moveToFirst();
				 db.delete("userDetail", "u_uid=?", new String[]{cs.getString(cs.getColumnIndex("u_uid"))});
			 }
			 cs.close();
			 
				// Uses the same delete-then-insert pattern as the user row, keyed on u_uid.
				StringBuilder sql=new StringBuilder();
				sql.append("insert into ");
				sql.append("userDetail");
				sql.append("(");
				sql.append("u_uid");
				sql.append(",");
				sql.append("business");
				sql.append(",");
				sql.append("businessName");
				sql.append(",");				
				sql.append("address");
				sql.append(",");
				sql.append("school");
				sql.append(",");
				sql.append("alwaysPlace");
				sql.append(",");
				sql.append("company");
				sql.append(",");
				sql.append("website");
				sql.append(")");
				sql.append(" values(?,?,?,?,?,?,?,?)");
				db.execSQL(sql.toString(), new String[]{String.valueOf(userDetail.getuUid()),
						String.valueOf(userDetail.getBusiness()),
						userDetail.getBusinessName(),
						userDetail.getAddress(),
						userDetail.getSchool(),
						userDetail.getAlwaysPlace(),
						userDetail.getCompany(),
						userDetail.getWebSite()});
				
		}
	}

	/**
	 * updateUserAccount
	 * 
	 * @param userAccount
	 * @return
	 */
	public boolean updateUserAccount(UserAccount userAccount) {
		Log.v(LOG_TAG, "updateUserAccount:" + userAccount);
		boolean result = false;
		if (userAccount != null) {
			Cursor cs = null;
			SQLiteDatabase db = this.getWritableDatabase();
			try {

				insertUserAccount(userAccount, db, cs);
				// True only when insertUserAccount did not throw; a null account skips all work
				// and gives false.
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				if (cs != null) {
					cs.close();
				}

				db.close();
			}
		} else {
			Log.v(LOG_TAG, "Cannot add useraccount, because of null value!");
		}
		return result;

	}

	// --------------------------查询

	/**
	 * getUserAccounts
	 * 
	 * @return
	 */
	public List<UserAccount> getUserAccounts() {
		List<UserAccount> resultList = new ArrayList<UserAccount>();

		StringBuilder sb = new StringBuilder();
		// Distinct removes only rows whose selected columns are all equal.
		sb.append("select distinct ");
		sb.append("uid");
		sb.append(",");
		sb.append("aid");
		sb.append(",");
		sb.append("username");
		sb.append(",");
		sb.append("avatar");
		sb.append(",");
		sb.append("realname");
		sb.append(",");
		sb.append("city");
		sb.append(",");
		sb.append("createtime");
		sb.append(",");
		sb.append("cityid");
		sb.append(",");
		sb.append("email");
		sb.append(",");
		sb.append("mobile");
		sb.append(",");
		sb.append("sex");
		sb.append(",");
		sb.append("x");
		sb.append(",");
		sb.append("y");
		sb.append(",");
		sb.append("age");
		sb.append(",");
		sb.append("sign");
		sb.append(",");
		sb.append("activitycount");
		sb.append(",");
		sb.append("score");
		sb.append(",");
		sb.append("status");
		sb.append(",");
		sb.append("password");
		sb.append(",");
		sb.append("diminutive");
		sb.append(",");
		sb.append("usertype");
		sb.append(",");
		sb.append("wealth");
		sb.append(",");
		sb.append("lastvisititime");
		sb.append(",");
		sb.append("logintimes");
		sb.append(",");
		sb.append("hometownid");
		sb.append(",");
		sb.append("province");
		sb.append(",");
		sb.append("photocount");
		sb.append(",");
		sb.append("introduction");
		
		
		sb.append(" from ");
		sb.append("user");

		SQLiteDatabase db = getReadableDatabase();
		Cursor cs = db.rawQuery(sb.toString(), null);

		while (cs.moveToNext()) {
			UserAccount account = this.getAccount(cs);
			resultList.add(account);
		}

		cs.close();
		db.close();
		return resultList;
	}

	/**
	 * Returns an empty UserAccount, never null, when uid is 0 or less or when no row matches.
	 */
	public UserAccount getUserAccount(long uid) {
		UserAccount userAccount = new UserAccount();

		if (uid > 0) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cs = null;
			try {
				StringBuilder sb = new StringBuilder();
				// The left join returns the user row even without a detail row, in which case the
				// detail columns are null.
				sb.append("select * from user as a left join userDetail as b on a.uid=b.u_uid where a.uid=?");
				cs = db.rawQuery(sb.toString(),
						new String[] { String.valueOf(uid) });
				// Only the first matching row is used.
				if (cs.moveToFirst()) {
					userAccount = this.getAccount(cs);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cs != null) {
					cs.close();
				}
				db.close();
			}
		}
		Log.v(LOG_TAG, userAccount.toString());
		return userAccount;
	}
	/**
	 * @param username
	 * @return userAccount
	 */
	public UserAccount getUserAccount(String username) {
		UserAccount userAccount=new UserAccount();
		// A null or empty username skips the query and returns an empty account.
		if(username!=null&&!username.equals("")){
		
		SQLiteDatabase db=getReadableDatabase();
		Cursor cs=null;
		// There is no catch here, so a query error propagates after finally closes the cursor and
		// database.
		try{
			StringBuilder sb=new StringBuilder();
			sb.append("select *");
			sb.append(" from ");
			sb.append("user");
			sb.append(" where ");
			sb.append("username");
			sb.append("=?");
			cs=db.rawQuery(sb.toString(), new String[]{username});
			if(cs.moveToFirst()){
				userAccount=getAccount(cs);
			}
		}finally{
			if(cs!=null){
				cs.close();
			}
			db.close();
		}
		}
		 return userAccount;
	}
	// ----------------------------------------------
	/**
	 * getUserAccount By Id.
	 * 
	 * @param uid
	 * @return
	 */
	public static UserAccount getUserAccount(SQLiteDatabase db, long uid) {

		UserAccount userAccount = new UserAccount();

		if (uid > 0) {
			// The uid is appended as text; because it is a positive long, only digits are added.
			// If more than one row matches, the last one read wins.
			Cursor cs = db.rawQuery("select * from user where uid=" + uid, null);

			while (cs.moveToNext()) {
				userAccount = getAccount(cs);
			}
			cs.close();

		}

		return userAccount;
	}

	/**
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteUserAccount(String uid) {
		boolean result = false;
		System.out.println("deleteUserAccount uid:" + uid);
		// uid must not be null. An empty uid gives false without touching the database; otherwise
		// the result is true whether or not a row was deleted.
		if (!uid.equals("")) {
			SQLiteDatabase db = this.getWritableDatabase();

			// 条件
			// where语句
			db.delete("user", "uid" + "=?",
					new String[] { uid });

			db.close();
			result = true;
		}
		return result;
	}
	//delete all 
	public boolean deleteAll(String aid){
		boolean result=false;
		SQLiteDatabase sqlhelper = dbHelper.getWritableDatabase();
		try {
			// Removes every user row tagged with this aid; true only if at least one row went.
			int i=sqlhelper.delete("user", "aid=?", new String[]{aid});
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
	//add All;
	public boolean insert(List<UserAccount> list, long aid) {
		SQLiteDatabase sqlhelper = getWritableDatabase();
		sqlhelper.beginTransaction();
		Cursor cs=null;
		try {
			for (int i = 0; i < list.size(); i++) {
				UserAccount activity = list.get(i);
				// Overwrites each account's aid, which changes the caller's objects, so
				// getALLUserAccounts with the same aid finds them.
				activity.set_aid(aid);
				insertUserAccount(activity,sqlhelper,cs);
			}
			// Any exception skips this line, so endTransaction rolls back the whole batch,
			// including the deletes that insertUserAccount already made.
			sqlhelper.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			sqlhelper.endTransaction();
			if(cs!=null){
				cs.close();
			}
			sqlhelper.close();

		}
		return true;

	}
	//getAllUsers;
	public List<UserAccount> getALLUserAccounts(String aid) {
		List<UserAccount> resultList = new ArrayList<UserAccount>();
		SQLiteDatabase sqlhDatabase = dbHelper.getReadableDatabase();
		Cursor c=null;
		try {
			// The aid is bound as a string parameter and compared against the stored column.
			String sql = "select "+" * from "+"user" +" where aid=?";
			c=sqlhDatabase.rawQuery(sql, new String[]{aid});
	
			while (c.moveToNext()) {
				UserAccount account = this.getAccount(c);
				resultList.add(account);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			sqlhDatabase.close();
		}
		return resultList;

	}

}
