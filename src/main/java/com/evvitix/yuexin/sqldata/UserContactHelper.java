/*
 * Keeps a local userContact table of uid and contactName pairs. insert deletes any equal pair and
 * adds it again in one transaction, so repeating a pair leaves a single row. checkContact tests
 * whether any uid holds a given name, and getAllContacts maps query rows to UserAccount through
 * getAccount. Each method opens and closes its own database.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserContact;

import java.util.ArrayList;
import java.util.List;

public class UserContactHelper extends DatabaseHelper {
	public static final String TAG = "UserContactHelper";

	public UserContactHelper(Context context) {
		super(context);
	}

	public boolean insert(UserContact userContact) {
		boolean result = false;
		// Skips the write and returns false for a null contact, a uid of 0 or less, or an empty
		// name.
		if (userContact != null && userContact.getUid() > 0
				&& !userContact.getContactName().equals("")) {
			SQLiteDatabase sqlhelper = getWritableDatabase();
			sqlhelper.beginTransaction();
			Cursor cs=null;
			try {
				// The delete and the insert share one transaction, so both are committed together
				// or both are rolled back.
				String sql="delete from "+"userContact"+" where uid=? and "+"contactName"+"=?";
				sqlhelper.execSQL(sql, new String[]{String.valueOf(userContact.getUid()),userContact.getContactName()});
				// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
				// positive id counts as success.
				result = sqlhelper.insert("userContact", null,
						getUserContactValues(userContact)) > 0;
				sqlhelper.setTransactionSuccessful();

			} catch (Exception ex) {
				ex.printStackTrace();
				return result;
			} finally {
				sqlhelper.endTransaction();
				if(cs!=null){
					cs.close();
				}
				sqlhelper.close();
			}
		}
		return result;
	}
	public boolean checkContact(String username){
		boolean result=false;
		SQLiteDatabase sqlhelper=null;
		Cursor cs=null;
		// username must not be null; an empty name returns false. A match under any uid counts.
		if(!username.equals("")){
			try {
				 sqlhelper = getWritableDatabase();
				String sql="select * from "+ "userContact" +" where "+"contactName"+"=?";
			     cs=sqlhelper.rawQuery(sql, new String[]{username});
			     int i=cs.getCount();
			     if(i>0){
			      // Returning here still runs finally, which closes the cursor and the database.
			      return true;
			     }else{
			      return false;
			     }
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(cs!=null){
					cs.close();
				}
				if(sqlhelper!=null){
					sqlhelper.close();
				}
			}
		}
		return result;
	}

	public List<UserAccount> getAllContacts(long uid) {
		List<UserAccount> contactAccounts = new ArrayList<UserAccount>();
		SQLiteDatabase db = null;
		Cursor cs = null;
		try {
			db = getWritableDatabase();
			String sql = "sql";
			// The uid is bound as the only parameter. On an error, the accounts read so far are
			// returned.
			cs = db.rawQuery(sql, new String[]{String.valueOf(uid)});
			while (cs.moveToNext()) {
				UserAccount account = getAccount(cs);
				contactAccounts.add(account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return contactAccounts;
	}

	

	/**
	 * Only the two columns uid and contactName are written.
	 */
	private ContentValues getUserContactValues(UserContact userContact) {
		ContentValues cv = new ContentValues();
		cv.put("uid", userContact.getUid());
		cv.put("contactName", userContact.getContactName());
		return cv;
	}
}
