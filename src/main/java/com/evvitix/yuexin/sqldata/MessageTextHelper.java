/*
 * Keeps chat messages in the local MessageText table. addMessageText writes a row, and getMsgText
 * turns the current cursor row back into a MessageText. getLastMessageText and getMessages use
 * getMsgText to read one conversation, newest first. updateMessageText changes the stored distance
 * of a row found by its other fields. getChatList and both deleteMessageText methods work on the
 * name column instead of chatwith. Each method opens and closes its own database handle.
 */
package com.evvitix.yuexin.sqldata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.MessageText;

import java.util.ArrayList;
import java.util.List;

public class MessageTextHelper extends DatabaseHelper{
	/**
	 * These table and column names are shared by every query here and, being protected, by
	 * subclasses.
	 */
	protected static final String TABLE_MESSAGETEXT ="MessageText" ;
	protected static final String MESSAGETEXT_CHATWITH  ="chatwith";
	protected static final String MESSAGETEXT_ISERROR ="iserror"  ;
	protected static final String MESSAGETEXT_MESSAGE="message"  ;
	protected static final String MESSAGETEXT_NAME  ="name" ;
	protected static final String MESSAGETEXT_SPEAKER = "speaker";
	protected static final String MESSAGETEXT_TIMESTAMP="timestamp" ;
	protected static final String MESSAGETEXT_DISTANCE = "distance";
	
	private Context mContext;
	private static final String TAG = "HistoryMessageProvider";

	public MessageTextHelper(Context context) {
		super(context);
		Log.v(TAG, "create");
		mContext = context; 
	}

	/**
	 * Returns a fresh empty MessageText rather than null when the conversation has no rows.
	 * Otherwise it returns the first row of the timestamp-descending query, which is the row with
	 * the highest timestamp.
	 */
	public MessageText getLastMessageText(String chatWith){
		MessageText msg = new MessageText();
		String sql = "SELECT * FROM "+ TABLE_MESSAGETEXT + " where " +MESSAGETEXT_CHATWITH + " = ? order by timestamp desc";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[]{String.valueOf(chatWith)});	
			Log.v(TAG, sql);
			
			int count = cursor.getCount();
			if(count > 0){
				MessageText msgText;
				cursor.moveToFirst();
				msgText = getMsgText(cursor);
				msg = msgText;
				Log.v(TAG, "getLastMessageText -- " + msg.toString());
				
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return msg;
	}
	
	/**
	 * 更新播放距离
	 * @param msg
	 * @return
	 */
	public boolean updateMessageText(MessageText msg){
		boolean flag = false;
		if(msg!=null){
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				String sql = "update " + TABLE_MESSAGETEXT + " set "+ MESSAGETEXT_DISTANCE+"=? where " 
				+  MESSAGETEXT_CHATWITH +" =? and " +  MESSAGETEXT_MESSAGE+"=? and " 
				+ MESSAGETEXT_TIMESTAMP +"=? and " + MESSAGETEXT_SPEAKER+"=?";
				
				// Values bind in placeholder order: distance first, then the four match columns.
				// execSQL reports no row count, so true means only that the statement ran, even if
				// no row matched. An exception is not caught; only the database is closed.
				db.execSQL(sql, new String[]{msg.getDistance(), msg.getChatWith(), msg.getMessage(), msg.getTimestamp(), msg.getSpeaker()});
				flag = true;
			}finally{
				db.close();
			}	 
		}
		return flag; 
	}
	
	protected MessageText getMsgText(Cursor cursor){
		MessageText msg = new MessageText();
		if(cursor!=null){
			msg.setChatWith(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_CHATWITH)));
			// addMessageText stores iserror as the text 1 or 0, so only 1 maps to true.
			msg.SetIsError("1".equals(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_ISERROR))));
			msg.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_MESSAGE)));
			msg.setName(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_NAME)));
			msg.setSpeaker(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_SPEAKER)));
			msg.setTimestamp(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_TIMESTAMP)));
			msg.setDistance(cursor.getString(cursor.getColumnIndex(MESSAGETEXT_DISTANCE)));
		}
		return msg;
 	}
	
	public List<MessageText> getMessages(String chatWith){
		List<MessageText> historyMsg = new ArrayList<MessageText>();
		// Skips empty messages and keeps the 20 newest: limit 0,20 means offset 0 and at most 20
		// rows, in timestamp-descending order.
		String sql = "SELECT * FROM "+ TABLE_MESSAGETEXT + " where " +MESSAGETEXT_CHATWITH + " = ? and message!='' order by "+MESSAGETEXT_TIMESTAMP+" desc limit 0,20";
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chatWith)});	
		Log.v(TAG, sql);
		
		int count = cursor.getCount();
		if(count > 0){
			MessageText msgText;
			cursor.moveToFirst();
			for(int i = 0; i < count; i++){
				msgText = getMsgText(cursor);
				historyMsg.add(msgText);
				cursor.moveToNext();
			}
		}
		Log.v(TAG, "get history message -- " + historyMsg.toString());
		cursor.close();
		db.close();
		return historyMsg;		
	}
	
	public boolean addMessageText(MessageText msg){
		boolean result = false;
		Log.v(TAG, "addMessageText:" + msg);
		if(msg != null){
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				String sql = "insert into " + TABLE_MESSAGETEXT 
					+ "("
					+ MESSAGETEXT_CHATWITH +", "
					+ MESSAGETEXT_ISERROR +", "
					+ MESSAGETEXT_MESSAGE +","
					+ MESSAGETEXT_NAME +","
					+ MESSAGETEXT_TIMESTAMP +","
					+ MESSAGETEXT_SPEAKER +","
					+ MESSAGETEXT_DISTANCE
					+ ") "
					+ "values(?,?,?,?,?,?,?)";			
				// This array must follow the column list above, with timestamp before speaker.
				// isError becomes the one-character string 1 or 0.
				db.execSQL(sql, new String[]{msg.getChatWith(), String.valueOf(msg.getIsError() ? '1':'0'), msg.getMessage(), msg.getName(), msg.getTimestamp(), msg.getSpeaker(),msg.getDistance()});
				result = true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{				
				db.close();
			}
		}else{
			Log.v(TAG, "Cannot add message, because of null value!");
		}
		return result;		
	}
	
	public List<String> getChatList(){
		List<String> resultList = new ArrayList<String>();
		String sql = "select distinct "+MESSAGETEXT_NAME+" from " + TABLE_MESSAGETEXT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = db.rawQuery(sql, null);
		while(cs.moveToNext()){
			String name = cs.getString(cs.getColumnIndex(MESSAGETEXT_NAME));
			// Empty names and the app's chat_self string are left out, so the list holds only the
			// other distinct names.
			if(!name.equals("") && !name.equals(mContext.getString(R.string.chat_self)))
				resultList.add(cs.getString(cs.getColumnIndex(MESSAGETEXT_NAME)));
			Log.v(TAG, "getChatList:" + cs.getString(cs.getColumnIndex(MESSAGETEXT_NAME)));
		}
		cs.close();
		db.close();
		return resultList;
	}
	
	public boolean deleteMessageText(String chatWith)
	{		
		System.out.println("deleteMessageText chatwith:"+chatWith);		
		boolean result =false;
		if(!chatWith.equals(""))
		{
			SQLiteDatabase db=this.getWritableDatabase();
			// Rows are matched on the name column against the argument.
			int count = db.delete(TABLE_MESSAGETEXT,
						MESSAGETEXT_NAME+"=?", 
						new String[] {chatWith});	
			// delete returns a count of zero or more, so result is true whenever this runs without
			// throwing, even when nothing matched. An empty argument skips the delete and returns
			// false.
			if(count>=0)
			{
				result=true;
			}else
			{
				result=false;				
			}
			db.close();		
		}
		
		return result;
	}

	public boolean deleteMessageText()
	{	
		System.out.println("deleteMessageText");		
		SQLiteDatabase db = this.getWritableDatabase();
		boolean result =false;
		// A null where clause removes every row of the table.
		int count =  db.delete(TABLE_MESSAGETEXT, null, null);
		if(count>=0)
		{
			result=true;
		}else
		{
			result=false;
		}
		db.close();		
		return result;
	}
	
	
}
