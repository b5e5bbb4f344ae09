/*
 * Stores and reads contact rows in the "contact" table through the inherited dbHelper. addContact
 * inserts a row only when no row has the same jid, and getContact fills a Contact from the first
 * row whose name matches. Each method opens the database, finishes its query, then closes its
 * cursor and dbHelper, but only when its argument passes the null check.
 */
package com.evvitix.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.sqldata.DatabaseHelper;

public class ContactProvider extends DatabaseHelper {

	private static final String LOG_TAG = "ContactProvider";

	public ContactProvider(Context context) {
		super(context);
	}

	/**
	 * Returns true only when the insert yields a row id; a null contact, an existing jid or a
	 * failed insert all give false.
	 */
	public boolean addContact(Contact contact) {
		boolean result = false;
		if(contact!=null){
			SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
					
			Cursor cs = dbWrite.rawQuery("select count(*) from "
											+ "contact" 
											+" where jid=?",
									new String[]{contact.getJID()});
			Log.v(LOG_TAG, "cs count:" + cs.getCount());
			// the count query always yields one row, so read the counted value
			if(cs.moveToFirst() && cs.getInt(0) <= 0) {
				long id = dbWrite.insert("contact", null, 
										 getContentValues(contact));
			    // SQLiteDatabase.insert returns -1 when the row could not be written.
			    if(id==-1)	result = false;
			    else result =  true;
			}
			cs.close();
			dbHelper.close();
		}else{
			Log.v(LOG_TAG, "Cannot add contact, because of null value!");
		}
		return result;
	}

	/**
	 * Never returns null: a null or empty name, or no matching row, gives a fresh Contact with
	 * default fields.
	 */
	public Contact getContact(String name){
		Contact contact = new Contact();
		if(name!=null && !name.equals("")){

			SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
			
			String sql = "select * from " + "contact" + " where name=?";
			Cursor cs = dbRead.rawQuery(sql, new String[]{name});

			if(cs.moveToFirst()){
				// Integer.valueOf on the stored text throws NumberFormatException if the column
				// holds null or non-numeric text.
				contact.setID(Integer.valueOf(cs.getString(cs.getColumnIndex("id"))));
				contact.setStatus(Integer.valueOf(cs.getString(cs.getColumnIndex("status"))).intValue());
				contact.setSelectedRes(cs.getString(cs.getColumnIndex("selectedRes")));
				contact.setMsgState(cs.getString(cs.getColumnIndex("msgState")));
				contact.setName(cs.getString(cs.getColumnIndex("name")));
				contact.setJID(cs.getString(cs.getColumnIndex("jid")));
				contact.setAvatarId(cs.getString(cs.getColumnIndex("avatarId")));
			}
			cs.close();
			dbHelper.close();
		}
		Log.v(LOG_TAG, "" + contact);
		return contact;
	}

	/**
	 * Maps each Contact field to its column name, including id, so the row keeps the contact's own
	 * id.
	 */
	private ContentValues getContentValues(Contact mContact) {
		ContentValues cv = new ContentValues();
		cv.put("id", Integer.valueOf(mContact.getID()));
		cv.put("status", Integer.valueOf(mContact.getStatus()));
		cv.put("jid", mContact.getJID());
		cv.put("selectedRes", mContact.getSelectedRes());
		cv.put("msgState", mContact.getMsgState());
		cv.put("name", mContact.getName());
		cv.put("avatarId", mContact.getAvatarId());
		return cv;
	}

}
