/*
 * Stores a user's medals in the local medal table and reads them back, with each row tagged by the
 * user's uid. insertMedal adds one row, and insertMedals replaces a user's whole set inside one
 * transaction; both build rows with getMedalValues. getMedals turns cursor rows into Medal objects
 * through getMedalByCursor from the parent DatabaseHelper. Each public method opens its own
 * database handle and closes it before returning.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.model.Medal;

import java.util.ArrayList;
import java.util.List;

 public class MedalHelper  extends DatabaseHelper{
	 
	 private static final String TAG = "MedalHelper";
	 
	 public MedalHelper(Context context){
		 super(context);
		 Log.v(TAG, "create");
	 }
	 
	 /**
	  * Returns true only when db.insert gives a positive row id. A null medal or a uid of zero or
	  * less skips the database, and a thrown exception is logged and yields false.
	  */
	 public boolean insertMedal(Medal medal, long uid){
		 boolean result = false;
		 if(medal != null && uid > 0){
			 SQLiteDatabase db = this.getWritableDatabase();
			 try{
				 long count = db.insert("medal", null, getMedalValues(medal, uid));
				 if(count > 0){
					 result = true;
				 }else{
					 result = false;
				 }
			 }catch(Exception e){
				 e.printStackTrace();
			 }finally{
				 db.close();
			 }
		 }else{
			 Log.v(TAG, "Cannot insert medal, because of null value!");
		 }
		 return result;
	 }
	 
	 public boolean insertMedals(List<Medal> medals, long uid, boolean clearAll){
		 boolean result = false;
		 if(medals != null && medals.size() > 0 && uid > 0){
			 SQLiteDatabase db = this.getWritableDatabase();
			 Cursor cs = null;
			 db.beginTransaction();

			 try{
				 // The uid's existing rows are removed first, so the list replaces them; with
				 // clearAll, a further delete on the medal table runs without the uid filter. If a
				 // later step throws, setTransactionSuccessful is never reached, so endTransaction
				 // rolls these deletes back and the exception leaves the method.
				 db.delete("medal", "uid=?", new String[]{String.valueOf(uid)});
				 if(clearAll){
					 db.delete("medal", "", null);
				 }
				 Medal medal = null; 
				 int length = medals.size();
				 for (int i = 0; i <length; i++) {
					 medal = medals.get(i);
					 if(medal != null){
						 // This (mid, uid) check skips medals already written earlier in this
						 // loop, so a list with mids 5, 7, 5 stores only 5 and 7.
						 cs = db.rawQuery("select * from medal where mid=? and uid=?"	, new String[]{String.valueOf(medal.getMid()),String.valueOf(uid)});
						 if(cs.getCount() <= 0){
							 db.insert("medal", null, getMedalValues(medal, uid));
						 }
						 cs.close();						 
					 }
				 }
				 db.setTransactionSuccessful();
				 result = true;
			 }finally{
				 db.endTransaction();
				 if(cs != null)
					 cs.close();				 
				 db.close();
			 }				 
		 }
		 return result;
	 }
	 
	 /**
	  * 获取网友荣耀数据
	  * @param uid
	  * @return
	  */
	 public List<Medal> getMedals(long uid){
		 List<Medal> medals = new ArrayList<Medal>();
		 SQLiteDatabase db = this.getWritableDatabase();
		 Cursor cs = null;	
		 try{
			 cs = db.rawQuery("select * from medal where uid=?", new String[]{String.valueOf(uid)});
			 while(cs.moveToNext()){
				 medals.add(getMedalByCursor(cs));
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally{
			 cs.close();
			 db.close();
		 }
		 return medals;
	 }
	 	 
	 private ContentValues getMedalValues(Medal medal, long uid){
		 ContentValues cv = new ContentValues();
		 cv.put("confine", medal.getConfine());
		 cv.put("description", medal.getDescription());
		 cv.put("imgsrc", medal.getImgSrc());
		 // Booleans are stored as 1 or 0.
		 cv.put("isallow", medal.getIsAllow() ? 1 : 0);
		 cv.put("isowner", medal.isOwner()? 1 : 0);
		 cv.put("isvalid", medal.isValid()? 1 : 0);
		 cv.put("mid", medal.getMid());
		 cv.put("m_typeid", medal.getM_typeID());
		 cv.put("name", medal.getName());
		 cv.put("smallImgsrc", medal.getSmallImgSrc());
		 cv.put("sort", medal.getSort());
		 cv.put("status", medal.getStatus()? 1 : 0);
		 cv.put("u", medal.getU());
		 cv.put("v", medal.getV());
		 cv.put("uid", uid);
		 return cv;
	 }
 }
