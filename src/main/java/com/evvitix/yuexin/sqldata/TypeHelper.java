/*
 * Keeps a list of Types, each an id and a name, in a local types table. getAll reads every row,
 * insert adds a batch in one transaction, deleteAll empties the table, and hasTypes reports
 * whether any row exists. Each call opens and closes its own database.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvitix.yuexin.model.Types;

import java.util.ArrayList;
import java.util.List;

public class TypeHelper extends DatabaseHelper{
	private DatabaseHelper dataHelper;
	public TypeHelper(Context context) {
		super(context);
		dataHelper = new DatabaseHelper(context);
	}

	/**
	 * getAll to get types.
	 * 
	 * @return
	 */
	public List<Types> getAll(){
		List<Types> list=new ArrayList<Types>();
		SQLiteDatabase sqlhDatabase = dataHelper.getReadableDatabase();
		Cursor cs=null;
		try {
			// The square brackets quote the identifiers; with no ORDER BY, rows come back in
			// SQLite's own order.
			String sql = "select "+ "[id],[name]" + " from " + "[types] ";
			cs=sqlhDatabase.rawQuery(sql, null);
			while(cs.moveToNext()){
				list.add(getValues(cs));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(cs!=null){
				cs.close();
			}
			sqlhDatabase.close();
		}
		return list;
		
	}
	
	//add types;
	public boolean insert(List<Types> list){
		 SQLiteDatabase sqlhelper=dataHelper.getWritableDatabase();
		 sqlhelper.beginTransaction();
		     try{
		    	 for(int i=0;i<list.size();i++){
		    		 Types type=list.get(i);
		    		 ContentValues c=setValues(type);
		    		 sqlhelper.insert("types", null, c);
		    	 }
		    	 sqlhelper.setTransactionSuccessful();
		    	 // Returning inside try still runs finally, where endTransaction commits because
		    	 // the batch was marked successful.
		    	 return true;
		     }catch(Exception ex){
		    	 ex.printStackTrace();
		    	 return false;
		     }finally{
		    	 sqlhelper.endTransaction();
		    	 sqlhelper.close();
		     }
	}
	//delete all types;
	public boolean deleteAll(){
		SQLiteDatabase sqlhelper=dataHelper.getWritableDatabase();
		try{
			// A null where clause removes every row; the result is false when the table was
			// already empty.
			int i=sqlhelper.delete("types", null, null);
			if(i>0){
				return true;
			}else{
				return false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			sqlhelper.close();
		}
	}
	
	/**
	 * check has types exist;
	 * 
	 * @return
	 */
	public boolean hasTypes(){
		boolean result=false;
		Cursor cs=null;
		// Opens through this object rather than dataHelper.
		SQLiteDatabase sqlhDatabase = getReadableDatabase();
		try {
			String sql = "select "+ "*" + " from " + "[types]";
			cs=sqlhDatabase.rawQuery(sql, null);
		    int i=cs.getCount();
		    if(i>0){
		    	return true;
		    }else{
		    	return false;
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		}finally{
			if(cs!=null){
				cs.close();
			}
			sqlhDatabase.close();
		}
	}
	private Types getValues(Cursor c){
		Types type=new Types();
		// The id is read and kept as a string.
		type.setId(c.getString(0));
		type.setName(c.getString(1));
		return type;
	}
	private ContentValues setValues(Types type){
		ContentValues c=new ContentValues();
		c.put("id", type.getId());
		c.put("name", type.getName());
		return c;
	}
}
