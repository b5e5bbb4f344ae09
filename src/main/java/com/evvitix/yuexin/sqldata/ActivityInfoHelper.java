/*
 * Stores and reads activity records in the ActivityInfo table through a second DatabaseHelper
 * instance made in the constructor. getAll finds one row by AID and turns it into an object with
 * getValues. insert checks for that AID inside a transaction and writes the fields mapped by
 * setValues only when no row has it. deleteAll empties the table. Each public method opens its own
 * database handle and closes it before returning, and exceptions thrown by the queries are printed
 * rather than passed to the caller.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.ActivityInfo;

public class ActivityInfoHelper extends DatabaseHelper {

	private String TABLE = "ActivityInfo";

	private DatabaseHelper dataHelper;

	public ActivityInfoHelper(Context context) {
		super(context);
		// All database handles in this class come from this instance, not from the inherited
		// superclass.
		dataHelper = new DatabaseHelper(context);
	}

	/**
	 * 根据AID查询数据
	 * 
	 * @param Aid
	 * @return
	 */
	public ActivityInfo getAll(Long Aid) {

		ActivityInfo activityInfo = null;
		SQLiteDatabase sqlhDatabase = dataHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// The AID is bound as a parameter; a null Aid becomes the string "null" through
			// String.valueOf, matches no row, and the method returns null.
			String sql = "select * " + " from " + TABLE + " where AID=? ";
			cursor = sqlhDatabase
					.rawQuery(sql, new String[] { String.valueOf(Aid) });

			// The break makes this run at most once, so only the first matching row is mapped;
			// with no match activityInfo stays null.
			while (cursor.moveToFirst()) {
				activityInfo = getValues(cursor);
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closing in finally releases the database even when the query throws.
			sqlhDatabase.close();
		}

		return activityInfo;
	}

	/**
	 * 添加数据，表中已有相同AID时不添加
	 * 
	 * @param activityInfo
	 * @param aid
	 * @return 始终返回 false
	 */
	public boolean insert(ActivityInfo activityInfo, long aid) {

		// A null object skips the database entirely.
		if (activityInfo != null) {
			SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
			sqlhelper.beginTransaction();
			Cursor cs = null;
			try {
				// The duplicate check uses the AID held by the object itself.
				String sql = "select * from " + TABLE + " where AID=?";
				cs = sqlhelper.rawQuery(
						sql,
						new String[] { String
								.valueOf(activityInfo.getAID()) });

				if (cs.getCount() <= 0) {
					ContentValues values = setValues(activityInfo);
					sqlhelper.insert(TABLE, null, values);
					// The transaction is marked successful only after an insert; when the AID
					// already exists, endTransaction just ends the read without changes.
					sqlhelper.setTransactionSuccessful();

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// endTransaction commits only if setTransactionSuccessful ran; after an exception
				// the insert is rolled back.
				sqlhelper.endTransaction();
				if (cs != null) {
					cs.close();
				}
				sqlhelper.close();
			}

		}
		return false;
	}

	/**
	 * 删除表中所有数据
	 * 
	 * @return true 成功 false 失败
	 */
	public boolean deleteAll() {

		boolean flag = false;
		SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();

		try {

			int result = -1;
			// A null where clause deletes every row and returns the count; an already empty table
			// gives 0, so the method returns false even though nothing failed, while 3 rows give 3
			// and true.
			result = sqlhelper.delete(TABLE, null, null);
			if (result > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqlhelper.close();
		}
		return flag;
	}

	/**
	 * 将Cursor当前行的数据放入ActivityInfo对象
	 * 
	 * @param cursor
	 * @return ActivityInfo
	 */
	private ActivityInfo getValues(Cursor cursor) {
		// Columns are read by position 0 to 15, so this depends on the table's column order; for
		// example index 15 is taken as the time.
		ActivityInfo aInfo = new ActivityInfo();
		aInfo.setAID(cursor.getLong(0));
		aInfo.setActivityName(cursor.getString(1));
		aInfo.setTitle(cursor.getString(2));
		aInfo.setLogo(cursor.getString(3));
		aInfo.setAddress(cursor.getString(4));
		aInfo.setCount(cursor.getString(5));
		aInfo.setKaixiao(cursor.getString(6));
		aInfo.setSponsorName(cursor.getString(7));
		aInfo.setPhoneNumber(cursor.getString(8));
		aInfo.setJoinCount(cursor.getString(9));
		aInfo.setInterestCount(cursor.getString(10));
		aInfo.setJoinRequirement(cursor.getString(11));
		aInfo.setImages(cursor.getString(12));
		aInfo.setShopName(cursor.getString(13));
		aInfo.setContent(cursor.getString(14));
		aInfo.setTime(cursor.getString(15));
		return aInfo;
	}

	/**
	 * Values are keyed by column name, so their order here does not matter; the content goes into
	 * the "activityContent" column.
	 */
	private ContentValues setValues(ActivityInfo activityInfo){
		ContentValues values = new ContentValues();
		values.put("AID", activityInfo.getAID());
		values.put("activityName", activityInfo.getActivityName());
		values.put("title", activityInfo.getTitle());
		values.put("time", activityInfo.getTime());
		values.put("logo", activityInfo.getLogo());
		values.put("address", activityInfo.getAddress());
		values.put("count", activityInfo.getCount());
		values.put("kaixiao", activityInfo.getKaixiao());
		values.put("sponsorName", activityInfo.getSponsorName());
		values.put("phoneNumber", activityInfo.getPhoneNumber());
		values.put("joinCount", activityInfo.getJoinCount());
		values.put("interestCount", activityInfo.getInterestCount());
		values.put("joinRequirement", activityInfo.getJoinRequirement());
		values.put("images", activityInfo.getImages());
		values.put("shopName", activityInfo.getShopName());
		values.put("activityContent", activityInfo.getContent());
		return values;
	}
}
