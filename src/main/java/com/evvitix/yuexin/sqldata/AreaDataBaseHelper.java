/*
 * Keeps the Area table: it replaces all rows with a given list, reads rows under an extra
 * condition, and finds an area ID by name. The public name fields are shared by setArea and
 * getContentValues, so reads and writes use the same column names. Connections come from a second
 * DatabaseHelper instance, and getConnection and closeConnection pass their calls to it.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaDataBaseHelper extends DatabaseHelper{
	
	/**
	 * Table and column names used both in SQL text and as ContentValues keys.
	 */
	public String TableName="Area";
	public String AID="AID";
	public String AName="AName";
	public String ParentID="ParentID";
	public String Num="Num";
	public String IsUsed="IsUsed";
	
	private DatabaseHelper dataHelper;

	public AreaDataBaseHelper(Context context) {
		super(context);
		dataHelper = new DatabaseHelper(context);
	}
	
	//获取连接
	@Override
	public SQLiteDatabase getConnection() {

		// Hands out a readable database from the inner instance, which closeConnection later
		// closes.
		return dataHelper.getReadableDatabase();
	}
	
	//关闭连接
	@Override
	public void closeConnection() {
		dataHelper.close();
	}
	
	
	/**
	 * 清空表后添加数据
	 * 
	 * @param lists
	 * @return true 成功 false 失败
	 */
	public boolean insert(List<Area> lists) {

		boolean flag = false;

		// A null or empty list returns false without touching the table, so existing rows are
		// kept.
		if (lists != null && lists.size() != 0) {

			SQLiteDatabase sqlhelper = dataHelper.getWritableDatabase();
			sqlhelper.beginTransaction();

			try {

				// The delete and all inserts share one transaction, so an exception rolls back to
				// the old rows instead of leaving the table half filled.
				sqlhelper.delete(TableName, null, null);
				Area area;
				ContentValues contentValues;
				for (int i = 0; i < lists.size(); i++) {
					area = lists.get(i);
					contentValues = getContentValues(area);
					sqlhelper.insert(TableName, null, contentValues);

				}

				flag = true;
				sqlhelper.setTransactionSuccessful();

			} catch (Exception ex) {
				ex.printStackTrace();
				flag = false;
			} finally {
				sqlhelper.endTransaction();

			}

		}
		
		return flag;
	}
	
	
	/**
	 * 查询数据，where 为附加的查询条件
	 * 
	 * @return List
	 */
	public List<Area> getListAress(String where) {

		List<Area> lists = new ArrayList<Area>();
		SQLiteDatabase sqlhelper = dataHelper.getReadableDatabase();
		// "where 1=1" lets the condition be appended as is, so it must start with a connective,
		// e.g. " and ParentID=0".
		String temString="select * from "+TableName+" where 1=1 ";
		if (where!=null) {
			temString+=where;
		}
		Cursor cursor=sqlhelper.rawQuery(temString, null);
		// Each row is mapped by setArea; a query with no rows gives an empty list, not null.
		while (cursor.moveToNext()) {
			lists.add(setArea(cursor));
		}
		cursor.close();
		sqlhelper.close();
		return lists;
	}
	
	/**
	 * 根据名称获取地区ID
	 * 
	 * @return 0 未找到
	 */
	public int getAreaId(String aName) {
		SQLiteDatabase sqlhelper = dataHelper.getReadableDatabase();
		// Rows with ParentID 0 never match, so only areas that have a parent can be found.
		String temString="select * from "+TableName+" where ParentID!=0 and "+AName+"=?";
		Cursor cursor=sqlhelper.rawQuery(temString, new String[] { String.valueOf(aName) });
		System.out.println("\ufffd\ufffd\u046f\ufffd\ufffd\ufffd:"+temString);
		Area area = null;
		// Only the first matching row is used; with no match the method returns 0.
		if (cursor.moveToFirst()) {
			area = setArea(cursor);
			System.out.println("area-id:"+area.getAID());
		}
		cursor.close();
		sqlhelper.close();
		return area!=null?area.getAID():0;
	}
	
	/**
	 * 将Cursor中的数据，放入Area对象
	 * 
	 * @param cursor
	 * @return Area
	 */
	public Area setArea(Cursor cursor) {

		Area area = new Area();

		// Columns are found by name, so the table's column order does not matter here.
		area.setAID(cursor.getInt(cursor.getColumnIndex(AID)));
		area.setAName(cursor.getString(cursor.getColumnIndex(AName)));
		area.setNum(cursor.getInt(cursor.getColumnIndex(Num)));
		area.setParentID(cursor.getInt(cursor.getColumnIndex(ParentID)));
		area.setIsUsed(cursor.getInt(cursor.getColumnIndex(IsUsed)));
		return area;
	}
	
	

	
	/**
	 * 将Area存入ContentValues中，方便存取数据
	 * 
	 * @param area
	 * @return
	 */
	public ContentValues getContentValues(Area area) {
		ContentValues values = new ContentValues();
		// The AID is stored too, so inserted rows keep the IDs from the list.
		values.put(AID, area.getAID());
		values.put(AName, area.getAName());
		values.put(Num, area.getNum());
		values.put(ParentID, area.getParentID());
		values.put(IsUsed, area.getIsUsed());
		return values;
	}

}
