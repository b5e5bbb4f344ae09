/*
 * Caches Planet records in the local Planet table: insert writes a list in one transaction, getAll
 * reads every row back, and deleteAll empties the table. All three go through a second
 * DatabaseHelper built in the constructor rather than through this instance, and each opens and
 * closes its own handle. setValues writes a Planet by column name, while getValues reads a row by
 * position in getAll's select list.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.Planet;

import java.util.ArrayList;
import java.util.List;

public class PlanetHelper extends DatabaseHelper{
	private DatabaseHelper dataHelper;
	private String Table="Planet";
	/**
	 * These Planet column names serve both as ContentValues keys and in the select list.
	 */
	private String  GID 			="gid"			;
	private String  StarName 		="starname"		;
	private String  StarLogo 		="starlogo"		;
	private String  Masterid 		="masterid"		;
	private String  Declarative 	="declarative"	;
	private String  CreateTime 		="createtime"	;
	private String  UserCount		="userCount"	;
	private String  IsRecom 		="isrecom"		;
	private String  Tag 			="tag"			;
	private String  AreaName 		="areaName"		;
	private String  X 				="x"             ;
	private String  Y 				="y"            ;
	private String  Starremark      ="starremark"     ;
	
	public PlanetHelper(Context context) {
		super(context);
		dataHelper=new DatabaseHelper(context);
	}
	private ContentValues setValues(Planet p){
		ContentValues values =new ContentValues();
		values.put(GID,p.getGid());
		values.put(AreaName,p.getAreaName());
		values.put(Masterid,p.getMasterid());
		values.put(StarName,p.getStarname());
		values.put(StarLogo,p.getStarlogo());
		values.put(CreateTime,p.getCreatetime());
		values.put(Declarative, p.getDeclarative());
		values.put(IsRecom,p.getIsrecom());
		values.put(UserCount,p.getUserCount());
		values.put(Starremark,p.getStarremark());
		values.put(Tag,p.getTag());
		values.put(X,p.getX());
		values.put(Y,p.getY());
		return values;
	}
	/**
	 * Reads by index, so this order must follow getAll's select list: 0 is gid, 4 is userCount,
	 * and 10 is starremark. masterid and createtime are written by setValues but not read here.
	 */
	private Planet getValues(Cursor c){
		Planet p=new Planet();
		p.setGid(c.getLong(0));
		p.setStarname(c.getString(1));
		p.setStarlogo(c.getString(2));
		p.setDeclarative(c.getString(3));
		p.setUserCount(c.getInt(4));
		p.setIsrecom(c.getInt(5));
		p.setTag(c.getString(6));
		p.setAreaName(c.getString(7));
		p.setX(c.getDouble(8));
		p.setY(c.getDouble(9));
		p.setStarremark(c.getString(10));
		return p;
	}
	public List<Planet> getAll(){
		List<Planet> list=new ArrayList<Planet>();
		SQLiteDatabase dataBase=dataHelper.getReadableDatabase();
		Cursor c;
		String sql = "select " + GID 
				+ "," + StarName 
				+ "," + StarLogo 
				+ "," + Declarative 
				+ "," + UserCount
				+ "," + IsRecom
				+ "," + Tag  
				+ "," + AreaName + " , "
				+ X + "," + Y + " , "
				+ Starremark
				+ " from " + Table;
		try {
			 c=dataBase.rawQuery(sql, null);
				while (c.moveToNext()) {
					list.add(getValues(c));
				}
				c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			dataBase.close();
		}

		return list;
	}
	
	public boolean deleteAll(){
		SQLiteDatabase dataBase=dataHelper.getWritableDatabase();
		try {			
			int i=dataBase.delete(Table, null, null);
			// Returns true only when at least one row was deleted, so an already empty table gives
			// false.
			if(i>0){
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			dataBase.close();
		}
		return false;
	}
	
	public boolean insert(List<Planet> list){
		SQLiteDatabase dataBase=dataHelper.getWritableDatabase();
		try{
			dataBase.beginTransaction();
			ContentValues c;
			for(int i=0;i<list.size();i++){
				c=setValues(list.get(i));
				// db.insert reports a failed row by returning -1 rather than throwing, so such a
				// row does not stop the loop. A thrown exception, including from a null list,
				// rolls the whole batch back and returns false.
				dataBase.insert(Table, null, c);
			}
			dataBase.setTransactionSuccessful();
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			dataBase.endTransaction();
			dataBase.close();
		}
		return false;
	}
}
