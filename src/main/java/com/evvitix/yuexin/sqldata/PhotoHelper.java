/*
 * Saves a user's album photos in the local photo table and reads them back by uid. insertPhoto
 * adds one row, and insertPhotos replaces the user's rows inside a transaction; both build rows
 * with getPhotoValues. getPhotos rebuilds Photo objects with getPhotoByCursor, which reads the
 * same column names back. Each public method opens and closes its own database handle.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程相册的本地数据库操作
 *
 */
public class PhotoHelper extends DatabaseHelper{
	
	private static final String TAG = "PhotoHelper";
	
	public PhotoHelper(Context context){
		super(context);
		Log.v(TAG, "create");
	}
	
	/**
	 * No uid check is made here. True means db.insert returned a positive row id; exceptions are
	 * logged and give false.
	 */
	public boolean insertPhoto(Photo photo, long uid){
		boolean result = false;
		if(photo != null){
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				long count = db.insert("photo", null, getPhotoValues(photo, uid));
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
			Log.v(TAG, "Cannot insert photo, because of null value!");
		}
		return result;
	}
	
	public boolean insertPhotos(List<Photo> photos, long uid, boolean clearAll){
		boolean result = false;
		if(photos != null && photos.size() > 0){
			SQLiteDatabase db = null;
			try{
				db = this.getWritableDatabase();
				db.beginTransaction();
				// The user's old rows are deleted first, and with clearAll a further delete runs
				// on the table without the uid filter. An exception skips
				// setTransactionSuccessful, so endTransaction rolls everything back and the
				// exception propagates.
				db.delete("photo", "uid=?", new String[]{String.valueOf(uid)});
				if(clearAll){
					db.delete("photo", "", null);
				}
				Photo photo = null; 
				int length = photos.size();
				// Photos are inserted from the last element to the first, so [A, B, C] is written
				// as C, B, A. There is no duplicate check.
				for (int i = length-1; i >= 0; i--) {
					photo = photos.get(i);
					if(photo != null){
						db.insert("photo", null, getPhotoValues(photo, uid));
					}
				}		
				db.setTransactionSuccessful();
				result = true;
			}finally{
				db.endTransaction();
				db.close();
			}				
		}
		return result;
	}
	
	/**
	 * 根据uid获取行程相册列表
	 * @param uid
	 * @return
	 */
	public List<Photo> getPhotos(long uid){
		List<Photo> photos = new ArrayList<Photo>();
		// A uid of zero or less returns the empty list without opening the database.
		if(uid > 0){
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cs = null;	
			try{
				cs = db.rawQuery("select * from photo where uid=?", new String[]{String.valueOf(uid)});
				while(cs.moveToNext()){
					photos.add(getPhotoByCursor(cs));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cs != null)
					cs.close();
				db.close();
			}
		}
		return photos;
	}
	
	/**
	 * 转换相册数据
	 * @param cs
	 * @return
	 */
	private Photo getPhotoByCursor(Cursor cs){
		Photo photo = new Photo();
		// aid and uid are read as text and parsed with Long.valueOf, so a null or non-numeric
		// value throws NumberFormatException. In getPhotos that exception is caught, and the rows
		// read so far are returned.
		photo.setAid(Long.valueOf((cs.getString(cs.getColumnIndex("aid")))));
		photo.setCreateTime(cs.getString(cs.getColumnIndex("createTime")));
		photo.setImgUrl(cs.getString(cs.getColumnIndex("imgUrl")));
		photo.setPhotoName(cs.getString(cs.getColumnIndex("photoName")));
		photo.setPid(cs.getLong(cs.getColumnIndex("pID")));
		photo.setRemark(cs.getString(cs.getColumnIndex("remark")));
		photo.setSmallImgUrl(cs.getString(cs.getColumnIndex("smallImgUrl")));
		photo.setTag(cs.getString(cs.getColumnIndex("tag")));
		photo.setUid(Long.valueOf(cs.getString(cs.getColumnIndex("uid"))));
		// isUsed is read back as an int, and only 1 means true.
		photo.setUsed(cs.getInt(cs.getColumnIndex("isUsed")) == 1? true : false);
		photo.setUserLoginName(cs.getString(cs.getColumnIndex("userLoginName")));
		photo.setUserName(cs.getString(cs.getColumnIndex("userName")));
		photo.setSmallImgUrl(cs.getString(cs.getColumnIndex("smallImgUrl")));
		return photo;
	}
		
	private ContentValues getPhotoValues(Photo photo, long uid){
		ContentValues cv = new ContentValues();
		cv.put("aid", photo.getAid());
		cv.put("createTime", photo.getCreateTime());
		cv.put("imgUrl", photo.getImgUrl());
		cv.put("isUsed", photo.isUsed());
		cv.put("photoName", photo.getPhotoName());
		cv.put("pID", photo.getPid());
		cv.put("remark", photo.getRemark());
		cv.put("tag", photo.getTag());
		cv.put("uid", uid);
		cv.put("userLoginName", photo.getUserLoginName());
		cv.put("userName", photo.getUserName());
		cv.put("smallImgUrl", photo.getSmallImgUrl());
		return cv;
	}
	
}
