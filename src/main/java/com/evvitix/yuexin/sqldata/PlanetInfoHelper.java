/*
 * Works on the local table named PlanetInfoHelper, reached through a second DatabaseHelper built
 * in the constructor rather than through this instance. getAll and insert look rows up by their
 * AID column, and deleteAll empties the table. Each method opens its own handle and closes it
 * before returning. Two private converters map a Planet to named columns and map a cursor row back
 * to a Planet by position.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.ActivityInfo;
import com.evvitix.yuexin.model.Planet;

public class PlanetInfoHelper extends DatabaseHelper
{
	private DatabaseHelper dataHelper;
	private  String TABLE="PlanetInfoHelper" ;
	public PlanetInfoHelper(Context context) {
		super(context);
		dataHelper=new DatabaseHelper(context);
	}
	
	public ActivityInfo getAll(Long gid){
		ActivityInfo activityInfo=null;
		SQLiteDatabase sqlhDatabase=dataHelper.getReadableDatabase();
		Cursor c=null;
		String sql="select *  from "+TABLE+" where AID=? ";
		try {
			c=sqlhDatabase.rawQuery(sql, new String[]{String.valueOf(gid)});
			c.moveToFirst();
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			// The cursor is closed in finally, so it is released even when the query or
			// moveToFirst throws.
			if(c!=null){
				c.close();
			}
			sqlhDatabase.close();
		}
		return activityInfo;
	}
	
	/**
	 * 查询行程记录是否已存在，始终返回false
	 * @param activityInfo
	 * @param aid
	 * @return
	 */
	public boolean insert(ActivityInfo activityInfo,long aid){
		if(activityInfo!=null){
			SQLiteDatabase sqlhelper=dataHelper.getWritableDatabase();
			sqlhelper.beginTransaction();	
			Cursor cs = null;
			String sql="select * from "+TABLE+" where AID=?";
			try{
				cs=sqlhelper.rawQuery(sql, new String[]{String.valueOf(activityInfo.getAID())});
				if(cs.getCount()<=0){
					sqlhelper.setTransactionSuccessful();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// The transaction end, cursor close and database close all run in finally. An
				// exception from the lookup is logged and leaves no open transaction or handle.
				sqlhelper.endTransaction();
				if(cs!=null){
					cs.close();
				}
				sqlhelper.close();
			}
		}
		return false;
	}
	
	/**
	 * 删除行程表
	 * @return
	 */
	public boolean deleteAll(){
		SQLiteDatabase sqlhelper=dataHelper.getWritableDatabase();
		try{
			int i=sqlhelper.delete(TABLE, null, null);
			// True only when at least one row was deleted; an empty table or an exception gives
			// false.
			if(i>0){
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			sqlhelper.close(); 
		}
		return false;
	}
		 
	
	/**
	 * Reads by position, so the cursor's first ten columns must come in this order: gid, areaName,
	 * masterid, starname, starlogo, starremark, declarative, startype, createtime, username.
	 */
	private Planet getValues(Cursor c) {
		Planet planet = new Planet();
		planet.setGid(c.getLong(0));
		planet.setAreaName(c.getString(1));
		planet.setMasterid(c.getLong(2));
		planet.setStarname(c.getString(3));
		planet.setStarlogo(c.getString(4));
		planet.setStarremark(c.getString(5));
		planet.setDeclarative(c.getString(6));
		planet.setStartype(c.getInt(7));
		planet.setCreatetime(c.getString(8));
		planet.setUserName(c.getString(9));
		return planet;
	}
	
	/**
	 * Writes 18 named columns. Several of them, such as isrecom, userCount, tag, x and y, are not
	 * read by getValues.
	 */
	private ContentValues setValues(Planet planet) {
		ContentValues values = new ContentValues();
		values.put("gid", planet.getGid());
		values.put("areaName", planet.getAreaName());
		values.put("masterid", planet.getMasterid());
		values.put("starname", planet.getStarname());
		values.put("starlogo", planet.getStarlogo());
		values.put("starremark", planet.getStarremark());
		values.put("declarative", planet.getDeclarative());
		values.put("startype", planet.getStartype());
		values.put("createtime", planet.getCreatetime());
		values.put("username", planet.getUserName());
		values.put("isrecom", planet.getIsrecom());
		values.put("userCount", planet.getUserCount());
		values.put("weekSignCount",planet.getWeekSignCount());
		values.put("tag",planet.getTag());
		values.put("auType",planet.getAuType());
		values.put("address",planet.getAddress());
		values.put("x",planet.getX());
		values.put("y",planet.getY());
		return values;
	}
	
}
