/*
 * Reads and writes a local SQLite store of questions, their replies, reply comments, pictures and
 * the users behind them, mapping rows to and from the model objects. Public methods without a
 * database parameter open their own connection from dataHelper. Those that take a SQLiteDatabase
 * use the caller's connection and leave it open, so getQuestionReplies can nest getReplyComments
 * and the per-comment user lookup inside its own cursor loop. Inserts first check each row's key
 * with the private existence queries and run inside one transaction, so a thrown error rolls the
 * whole batch back. getQuestions flattens each question, its author's avatar, one picture URL and
 * one chosen reply into a single result row.
 */
package com.evvitix.yuexin.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.ReplyComment;
import com.evvitix.yuexin.model.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class QuestionHelper extends DatabaseHelper{

	private final static String TAG = "QuestionHelper";
	/**
	 * A second helper instance, separate from this object. On the normal path, every connection
	 * opened from it is closed by the method that opened it, except in clearQuestion.
	 */
	private DatabaseHelper dataHelper;
	private Context mContext;
	
	public QuestionHelper(Context context) {
		super(context);
		Log.v(TAG, "create");
		this.dataHelper = new DatabaseHelper(context);
		mContext = context;
	}
	/**
	 * @功能  获取问题的信息
	 * @方法  getQuestions
	 */
	public List<Question> getQuestions() {
		List<Question> questions = new ArrayList<Question>();
		SQLiteDatabase dataBase = dataHelper.getReadableDatabase();
		StringBuilder sqlBuilder = new StringBuilder();
		// The question columns are named with the table prefix because the joined user table and
		// reply subquery carry columns with overlapping names such as uid and content.
		sqlBuilder.append("select ");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("adds");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("askTime");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("clicks");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("commCount");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("content");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("isSolve");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("sid");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("sort");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("status");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("tid");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("title");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("t_Uid");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("x");
		sqlBuilder.append(",");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("y");
		sqlBuilder.append(",");
		sqlBuilder.append("user");
		sqlBuilder.append(".");
		sqlBuilder.append("avatar");
		sqlBuilder.append(",");
		sqlBuilder.append("user");
		sqlBuilder.append(".");
		sqlBuilder.append("uid");
		
		// The reply subquery exposes adds, rid, r_QuestionID, isBest and the aliases rc, run and
		// ruid. The aliases keep the reply's content and user apart from question.content and
		// user.uid when getQuestionValues reads columns by name.
		sqlBuilder.append(",reply.*");
		// A correlated scalar subquery yields at most one picture URL per question, or null when
		// the question has none, so pictures never multiply the result rows.
		sqlBuilder.append(",(select ");
		sqlBuilder.append("pictureUrl");
		sqlBuilder.append(" from ");
		sqlBuilder.append("questionPicture");
		sqlBuilder.append(" where ");
		sqlBuilder.append("questionPicture");
		sqlBuilder.append(".");
		sqlBuilder.append("p_QID");
		sqlBuilder.append(" = ");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("tid");
		sqlBuilder.append(" limit 0,1) as ");
		sqlBuilder.append("pictureUrl");
		sqlBuilder.append(" from ");
		sqlBuilder.append("question");
		// An inner join, so a question whose t_Uid has no matching user row is left out of the
		// result entirely.
		sqlBuilder.append(" join ");
		sqlBuilder.append("user");
		sqlBuilder.append(" on ");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("t_Uid");
		sqlBuilder.append("=");
		sqlBuilder.append("user");
		sqlBuilder.append(".");
		sqlBuilder.append("uid");
		
		// 每个问题只取一条回复：最佳回复优先，其次最新回复
		sqlBuilder.append(" left join (select ");
		sqlBuilder.append("adds");
		sqlBuilder.append(",");
		sqlBuilder.append("rid");
		sqlBuilder.append(",");
		sqlBuilder.append("r_QuestionID");
		sqlBuilder.append(",");
		sqlBuilder.append("content");
		sqlBuilder.append(" as rc,U.UserName as run,U.UID as ruid,");
		sqlBuilder.append("isBest");
		sqlBuilder.append(" from ");
		sqlBuilder.append("QuestionReply");
		sqlBuilder.append(" A,");
		sqlBuilder.append("user");
		sqlBuilder.append(" U where ");
		sqlBuilder.append("rid");
		// For each reply row A, the inner select re-ranks all replies of A's question and keeps A
		// only if its rid comes first. For example, with r1 (isBest 0, newest) and r2 (isBest 1,
		// older), only r2 survives.
		sqlBuilder.append("  in (select ");
		sqlBuilder.append("rid");
		sqlBuilder.append(" from ");
		sqlBuilder.append("QuestionReply");
		sqlBuilder.append("  where ");
		sqlBuilder.append("QuestionReply");
		sqlBuilder.append(".");
		sqlBuilder.append("r_QuestionID");
		sqlBuilder.append(" = A.");
		sqlBuilder.append("r_QuestionID");
		sqlBuilder.append(" order by ");
		sqlBuilder.append("isBest");
		sqlBuilder.append(" desc,");
		sqlBuilder.append("QuestionReply");
		sqlBuilder.append(".");
		sqlBuilder.append("replyTime");
		sqlBuilder.append(" desc  limit 0,1) and A.");
		// Replies whose author has no user row are dropped inside the subquery. If that happens to
		// the top-ranked reply, the question gets null reply columns rather than falling back to
		// the next reply.
		sqlBuilder.append("t_UID");
		sqlBuilder.append(" = U.");
		sqlBuilder.append("uid");
		sqlBuilder.append(" ) as reply on reply.");
		sqlBuilder.append("r_QuestionID");
		sqlBuilder.append(" = ");
		sqlBuilder.append("question");
		sqlBuilder.append(".");
		sqlBuilder.append("tid");
		Cursor c = null;
		
		try{
			// No selection arguments are needed because the statement holds only fixed table and
			// column names.
			c =  dataBase.rawQuery(sqlBuilder.toString(), null);
			while(c.moveToNext()){
				questions.add(getQuestionValues(c));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(c != null)
				c.close();
			// The connection is closed only after the cursor, because the cursor reads through it.
			dataBase.close();
		}
		
		return questions;
	}
	
	/**
	 * @功能 获取问题的回复
	 * @方法  getQuestionReplies
	 */
	public List<QuestionReply> getQuestionReplies(){
		List<QuestionReply> questionReplies = new ArrayList<QuestionReply>();
		SQLiteDatabase dataBase = dataHelper.getReadableDatabase();
		// Each row fetched here triggers getReplyComments on the same connection, and that in turn
		// looks up a user for every comment. The connection therefore has to stay open until the
		// loop ends; the finally block then closes it.
		String sql = "select * from QuestionReply";
		Cursor c = null;
		
		try{
			c =  dataBase.rawQuery(sql, null);
			while(c.moveToNext()){
				questionReplies.add(getQuestionReplyValues(dataBase,c));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(c != null)
				c.close();
			dataBase.close();
		}
		
		return questionReplies;
	}
	
	/**
	 * @功能  获取问题的图片信息
	 * @方法  getQuestionPicture
	 * @param db 数据库连接
	 * @param qid 问题的id
	 */
	public QuestionPicture getQuestionPicture(SQLiteDatabase db,long qid){
		Log.v(TAG, "getQuestionPicture");
		QuestionPicture questionPicture = new QuestionPicture();
		// A non-positive id skips the query and returns an empty QuestionPicture rather than null.
		if(qid > 0){
			String sql = "select pictureUrl,pid,p_QID,typeID from questionPicture where p_QID=?";
			Cursor c = null;
			
			try{
				c =  db.rawQuery(sql, new String[]{"" + qid});
				// When several pictures share the question id, each row overwrites the previous
				// one, so the last row returned is kept. The caller's connection is not closed
				// here.
				while(c.moveToNext()){
					questionPicture = getQuestionPictureValues(c);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(c != null)
					c.close();
			}
		}
		return questionPicture;
	}
	
	/**
	 * @功能  获取问题回复的信息
	 * @方法  getQuestionReply
	 * @param db 数据库连接
	 * @param questionID 问题的id
	 */
	public QuestionReply getQuestionReply(SQLiteDatabase db,long questionID){
		Log.v(TAG, "getQuestionReply");
		QuestionReply questionReply = new QuestionReply();
		if(questionID > 0){
			// The column list covers every column getQuestionReplyValues reads, including rid,
			// which it uses to load the comments.
			String sql = "select adds,cai,content,ding,isBest,replyTime,rid,r_QuestionID,t_UID,uid,x,y from QuestionReply where r_QuestionID=?";
			Cursor c = null;
			
			try{
				c =  db.rawQuery(sql, new String[]{"" + questionID});
				// As in getQuestionPicture, only the last matching reply is kept. With no match,
				// the blank QuestionReply created above is returned.
				while(c.moveToNext()){
					questionReply = getQuestionReplyValues(db,c);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(c != null)
					c.close();
			}
		}
		return questionReply;
	}
	
	/**
	 * @功能  获取回复的评论
	 * @方法  getReplyComments
	 * @param db 数据库连接
	 * @param rid 用户回复表ID
	 * @return 返回评论列表
	 */
	public List<ReplyComment> getReplyComments(SQLiteDatabase db,long rid){
		Log.v(TAG, "getReplyComments");
		List<ReplyComment> replyComments = new ArrayList<ReplyComment>();
		// A non-positive reply id returns an empty list without querying.
		if(rid > 0){
			String sql = "select cid,commenttime,content,c_rid,c_uid from ReplyComment where c_rid=?";
			Cursor c = null;
			
			try{
				c =  db.rawQuery(sql, new String[]{"" + rid});
				while(c.moveToNext()){
					replyComments.add(getReplyCommentValues(db,c));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				if(c != null)
					c.close();
			}
		}
		
		return replyComments;
	}
	
	/**
	 * @功能  清除问题、回复、图片和评论表的所有信息
	 * @方法  clearQuestion()
	 */
	public boolean clearQuestion(){
		boolean result = false;
		Log.v(TAG, "clearQuestion");
		SQLiteDatabase dataBase = dataHelper.getReadableDatabase();
	    try {
	    	 // All four tables are emptied in one transaction. If any delete throws,
	    	 // endTransaction rolls the others back and the exception propagates, so result is
	    	 // true only after every delete ran. The connection is left open.
	    	 dataBase.beginTransaction();
	    	 
	    	 dataBase.delete("question", null, null);
	    	 dataBase.delete("QuestionReply", null, null);
	    	 dataBase.delete("questionPicture", null, null);
	    	 dataBase.delete("ReplyComment", null, null);
		     dataBase.setTransactionSuccessful();
		     result = true;
		 } finally {
		     dataBase.endTransaction();
		 }
		 return result;
	}
	
	/**
	 * @功能  判断用户信息表是否存在该用户
	 * @方法  isUserAccountExist
	 * @param dataBase 数据库连接
	 * @param uid 用户ID
	 */
	private boolean isUserAccountExist(SQLiteDatabase dataBase,long uid){
		boolean result = false;
		// Returns false without querying for a non-positive id or a null or closed connection.
		// Otherwise the answer is whether count(*) for that uid is above zero.
		if(uid > 0){
			if(dataBase != null && dataBase.isOpen()){
				Cursor cs = dataBase.rawQuery("select count(*) from user where uid=?",
			             new String[]{"" + uid});
			   cs.moveToFirst();
			   if(cs.getInt(0) > 0)
				   result = true;
			   cs.close();
			}
		}
		return result;
	}
	
	/**
	 * @功能  判断问题信息表是否存在信息
	 * @方法  isQuestionExist
	 * @param dataBase 数据库连接
	 * @param qid 问题ID
	 */
	private boolean isQuestionExist(SQLiteDatabase dataBase,long qid){
		boolean result = false;
		if(qid > 0){
			if(dataBase != null && dataBase.isOpen()){
				Cursor cs = dataBase.rawQuery("select count(*) from question where tid=?",
			             new String[]{"" + qid});
			   cs.moveToFirst();
			   if(cs.getInt(0) > 0)
				   result = true;
			   cs.close();
			}
		}
		return result;
	}
	
	/**
	 * @功能  判断回复表中是否存在该信息
	 * @方法  isQuestionReplyExist
	 * @param dataBase 数据库连接
	 * @param qrid 用户回复id
	 */
	private boolean isQuestionReplyExist(SQLiteDatabase dataBase,long qrid){
		boolean result = false;
		if(qrid > 0){
			if(dataBase != null && dataBase.isOpen()){
				Cursor cs = dataBase.rawQuery("select count(*) from QuestionReply where rid=?",
			             new String[]{"" + qrid});
			   cs.moveToFirst();
			   if(cs.getInt(0) > 0)
				   result = true;
			   cs.close();
			}
		}
		return result;
	}
	
	/**
	 * @功能  判断回复评论是否存在
	 * @方法  isReplyCommentExist
	 * @param dataBase 数据库连接
	 * @param cid 评论回复ID
	 */
	private boolean isReplyCommentExist(SQLiteDatabase dataBase,long cid){
		boolean result = false;
		if(cid > 0){
			if(dataBase != null && dataBase.isOpen()){
				Cursor cs = dataBase.rawQuery("select count(*) from ReplyComment where cid=?",
			             new String[]{"" + cid});
			   cs.moveToFirst();
			   if(cs.getInt(0) > 0)
				   result = true;
			   cs.close();
			}
		}
		return result;
	}
	
	/**
	 * @功能  判断问题图片信息是否存在
	 * @方法  isQuestionPictureExist
	 * @param dataBase 数据库连接
	 * @param pid 图片ID
	 * @param pqid 问题图片的问题ID
	 */
	private boolean isQuestionPictureExist(SQLiteDatabase dataBase,long pid,long pqid){
		boolean result = false;
		// Only pid is checked for being positive. pqid is bound as given, so both values must
		// match the same stored row.
		if(pid > 0){
			if(dataBase != null && dataBase.isOpen()){
				Cursor cs = dataBase.rawQuery("select count(*) from questionPicture where pid=? and p_QID=?",
			             new String[]{"" + pid,"" + pqid});
			   cs.moveToFirst();
			   if(cs.getInt(0) > 0)
				   result = true;
			   cs.close();
			}
		}
		return result;
	}
	
	/**
	 * @功能  插入问题表数据
	 * @方法  insertQuestion
	 * @param question 要插入的问题
	 */
	public boolean insertQuestion(Question question){
		boolean result = false;
		SQLiteDatabase dataBase = dataHelper.getReadableDatabase();
		// A question whose tid is already stored causes no writes at all, and the method returns
		// false.
		if(!isQuestionExist(dataBase,question.getTID())){
			try{
				dataBase.beginTransaction();
				
				//插入问题
				Log.v(TAG, "insert into question");
				dataBase.insert("question", null, getQuestionContentValues(question));
				/**
				 * 插入提问用户
				 */
				if(question.getUserAccount() != null){
					UserAccount userAccount = question.getUserAccount();
					// Overwrites the uid on the caller's UserAccount with the question's t_UID, so
					// the user row's key matches the question's author column.
					userAccount.set_uid(question.getT_UID());
					if(!isUserAccountExist(dataBase,userAccount.get_uid())){
						dataBase.insert("user", null, getUserAccountContentValues(userAccount));
					
						Log.v(TAG, "insert into useraccount");
					}
				}
				/**
				 * 插入用户回复
				 */
				QuestionReply questionReply = question.getQuestionReply();
				// The reply, its author and its comments are written only when the reply's rid is
				// not yet stored. Comments of an already stored reply are not revisited.
				if(questionReply != null && !isQuestionReplyExist(dataBase,questionReply.getRID())){
					ContentValues cv = getQuestionReplyContentValues(questionReply);
					// The foreign key is forced to the owning question's TID, whatever
					// r_QuestionID the reply object carries.
					cv.put("r_QuestionID", question.getTID());
					
					Log.v(TAG, "insert into questionReply");
					dataBase.insert("QuestionReply", null, cv);
					
					/**
					 * 插入回复评论
					 */
					List<ReplyComment> replyComments = questionReply.getReplyComments();
					
					UserAccount userAccount = questionReply.getUserAccount();
					// The reply author's row is keyed by the reply's t_UID. It is inserted only if
					// no user with that uid exists.
					userAccount.set_uid(questionReply.getT_UID());
					if(!isUserAccountExist(dataBase,userAccount.get_uid())){
						dataBase.insert("user", null, getUserAccountContentValues(userAccount));
					}
					
					if(replyComments != null && replyComments.size() > 0){
						for (ReplyComment replyComment : replyComments) {
							if(!isReplyCommentExist(dataBase,replyComment.getCID())){
								
								Log.v(TAG, "insert into replyComment");
								dataBase.insert("ReplyComment", null, getReplyCommentContentValues(replyComment));
								UserAccount userAccount1 = replyComment.getUserAccount();
								// A commenter is stored only when their comment was newly inserted
								// in this pass.
								userAccount1.set_uid(replyComment.getC_UID());
								if(!isUserAccountExist(dataBase,userAccount1.get_uid())){
									dataBase.insert("user", null, getUserAccountContentValues(userAccount1));
								}
							}
						}
					}
				}
				
				/**
				 * 插入问题图片
				 */
				QuestionPicture qp = question.getQuestionPicture();
				// The existence check matches on both pid and p_QID, so the same picture id under
				// another question counts as new.
				if(qp != null && !isQuestionPictureExist(dataBase,qp.getPID(),qp.getP_QID())){
					Log.v(TAG, "insert into questionPicture");
					dataBase.insert("questionPicture", null, getQuestionPictureContentValues(qp));
				}
				// result means the transaction committed. SQLiteDatabase.insert reports a failed
				// row by returning -1, and that does not change result.
				dataBase.setTransactionSuccessful();
				result = true;
			}finally{
				dataBase.endTransaction();
			}
		}
		dataBase.close();
		return result;
	}
	
	/**
	 * @功能  插入问题表数据
	 * @方法  insertQuestions
	 * @param questions 要插入的问题列表
	 */
	public boolean insertQuestions(List<Question> questions){
		boolean result = false;
		SQLiteDatabase dataBase = dataHelper.getReadableDatabase();
		try{
			// A single transaction spans the whole list, so the batch commits together or, if
			// anything throws, not at all.
			dataBase.beginTransaction();
			
			for (Question question : questions) {
				// Questions already stored are skipped one by one without affecting the rest.
				// Because of this, result can be true even when nothing was written, as with an
				// empty list or all duplicates.
				if(!isQuestionExist(dataBase,question.getTID())){
					//插入问题
					Log.v(TAG, "insert into question");
					dataBase.insert("question", null, getQuestionContentValues(question));
					if(question.getUserAccount() != null){
						UserAccount userAccount = question.getUserAccount();
						userAccount.set_uid(question.getT_UID());
						if(!isUserAccountExist(dataBase,userAccount.get_uid())){
							dataBase.insert("user", null, getUserAccountContentValues(userAccount));
						}
						Log.v(TAG, "insert into useraccount");
					}
					/**
					 * 插入用户回复
					 */
					QuestionReply questionReply = question.getQuestionReply();
					if(questionReply != null && !isQuestionReplyExist(dataBase,questionReply.getRID())){
						Log.v(TAG, "insert into questionReply");
						ContentValues cv = getQuestionReplyContentValues(questionReply);
						cv.put("r_QuestionID", question.getTID());
						
						dataBase.insert("QuestionReply", null, cv);
						
						/**
						 * 插入回复评论
						 */
						List<ReplyComment> replyComments = questionReply.getReplyComments();
						
						UserAccount userAccount = questionReply.getUserAccount();
						userAccount.set_uid(questionReply.getT_UID());
						if(!isUserAccountExist(dataBase,userAccount.get_uid())){
							dataBase.insert("user", null, getUserAccountContentValues(userAccount));
						}
						
						if(replyComments != null && replyComments.size() > 0){
							for (ReplyComment replyComment : replyComments) {
								if(!isReplyCommentExist(dataBase,replyComment.getCID())){
									Log.v(TAG, "insert into replyComment");
									dataBase.insert("ReplyComment", null, getReplyCommentContentValues(replyComment));
									UserAccount userAccount1 = replyComment.getUserAccount();
									userAccount1.set_uid(replyComment.getC_UID());
									if(!isUserAccountExist(dataBase,userAccount1.get_uid())){
										dataBase.insert("user", null, getUserAccountContentValues(userAccount1));
									}
									Log.v(TAG, "insert into useraccount");
								}
							}
						}
					}
					/**
					 * 插入问题图片
					 */
					QuestionPicture qp = question.getQuestionPicture();
					if(qp != null && !isQuestionPictureExist(dataBase,qp.getPID(),qp.getP_QID())){
						Log.v(TAG, "insert into questionPicture");
						dataBase.insert("questionPicture", null, getQuestionPictureContentValues(qp));
					}
				}
			}
			dataBase.setTransactionSuccessful();
			result = true;
		}finally{
			dataBase.endTransaction();
			// Closing inside finally releases the connection even when an insert throws.
			dataBase.close();
		}
		return result;
	}
	
	/**
	 * @功能  获取问题的内容值
	 * @方法  getQuestionValues
	 * @param c 游标
	 */
	private Question getQuestionValues(Cursor c){
		Question q = new Question();
		q.setAdds(c.getString(c.getColumnIndex("adds")));
		q.setAskTime(c.getString(c.getColumnIndex("askTime")));
		q.setClicks(c.getInt(c.getColumnIndex("clicks")));
		q.setCommCount(c.getInt(c.getColumnIndex("commCount")));
		q.setContent(c.getString(c.getColumnIndex("content")));
		// Booleans are stored as 1 or 0, so only "1" reads as true; null reads as false.
		q.setIsSolve("1".equals(c.getString(c.getColumnIndex("isSolve"))));
		q.setSID(c.getLong(c.getColumnIndex("sid")));
		q.setSort(c.getString(c.getColumnIndex("sort")));
		q.setStatus("1".equals(c.getString(c.getColumnIndex("status"))));
		q.setTID(c.getLong(c.getColumnIndex("tid")));
		q.setTitle(c.getString(c.getColumnIndex("title")));
		q.setT_UID(c.getLong(c.getColumnIndex("t_Uid")));
		// x and y are read as text and parsed. A null or non-numeric value throws, and
		// getQuestions catches it, ending the read at this row.
		q.setX(Double.valueOf(c.getString(c.getColumnIndex("x"))));
		q.setY(Double.valueOf(c.getString(c.getColumnIndex("y"))));
		
		UserAccount userAccount = new UserAccount();
		// t_Uid equals user.uid here because of the inner join, so the account id and the avatar
		// belong to the same user.
		userAccount.set_uid(c.getLong(c.getColumnIndex("t_Uid")));
		userAccount.set_avatar(c.getString(c.getColumnIndex("avatar")));
		q.setUserAccount(userAccount);
		QuestionPicture questionPicture = new QuestionPicture();
		// Only the question id and URL are available from the flattened row; pid and typeID stay
		// unset.
		questionPicture.setP_QID(c.getLong(c.getColumnIndex("tid")));
		questionPicture.setPictureUrl(c.getString(c.getColumnIndex("pictureUrl")));
		q.setQuestionPicture(questionPicture);
		// rc is null when the left join found no surviving reply, and then the question is
		// returned without a reply object.
		String replyContent = c.getString(c.getColumnIndex("rc"));
		if(replyContent != null){
			QuestionReply questionReply;
			if(q.getQuestionReply() == null){
				questionReply = new QuestionReply();
				q.setQuestionReply(questionReply);
			}else{
				questionReply = q.getQuestionReply();
			}
			questionReply.setIsBest("1".equals(c.getString(c.getColumnIndex("isBest"))));			
			questionReply.setContent(c.getString(c.getColumnIndex("rc")));
			questionReply.setRID(c.getLong(c.getColumnIndex("rid")));
			// The reply's author id comes from the ruid alias. The same value keys the nested
			// UserAccount below, next to the username from run.
			questionReply.setT_UID(c.getLong(c.getColumnIndex("ruid")));
			UserAccount qru;
			if(questionReply.getUserAccount() == null){
				qru = new UserAccount();
				questionReply.setUserAccount(qru);
			}else{
				qru = questionReply.getUserAccount();
			}
			
			qru.setUsername(c.getString(c.getColumnIndex("run")));
			qru.set_uid(c.getLong(c.getColumnIndex("ruid")));
		}
		
		return q;
	}
	
	/**
	 * @功能  获取问题图片信息的值
	 * @方法  getQuestionPictureValues
	 * @param c 游标
	 */
	private QuestionPicture getQuestionPictureValues(Cursor c){
		QuestionPicture qp = new QuestionPicture();
		qp.setP_QID(c.getLong(c.getColumnIndex("p_QID")));
		qp.setPictureUrl(c.getString(c.getColumnIndex("pictureUrl")));
		qp.setPID(c.getLong(c.getColumnIndex("pid")));
		qp.setTypeID(c.getInt(c.getColumnIndex("typeID")));
		
		return qp;
	}
	
	/**
	 * @功能  获取回复评论的内容值
	 * @方法  getReplyCommentValues
	 * @param db 数据库连接
	 * @param c 游标
	 */
	private ReplyComment getReplyCommentValues(SQLiteDatabase db,Cursor c){
		ReplyComment rc = new ReplyComment();
		rc.setC_RID(c.getLong(c.getColumnIndex("c_rid")));
		rc.setC_UID(c.getLong(c.getColumnIndex("c_uid")));
		rc.setCID(c.getLong(c.getColumnIndex("cid")));
		rc.setCommentTime(c.getString(c.getColumnIndex("commenttime")));
		rc.setContent(c.getString(c.getColumnIndex("content")));
		
		// Loads the commenter through UserAccountHelper on the caller's connection, so each
		// comment costs one more query.
		rc.setUserAccount(UserAccountHelper.getUserAccount(db, rc.getC_UID()));
		
		return rc;
	}
	
	/**
	 * @功能  获取回复的值
	 * @方法  getQuestionReplyValues
	 * @param db 数据库连接
	 * @param c 游标
	 */
	private QuestionReply getQuestionReplyValues(SQLiteDatabase db,Cursor c){
		// The cursor must carry cai, ding, replyTime, x, y and t_UID. Both select * and
		// getQuestionReply's column list provide them; the flattened row from getQuestions does
		// not.
		QuestionReply qr = new QuestionReply();
		qr.setAdds(c.getString(c.getColumnIndex("adds")));
		qr.setCai(c.getInt(c.getColumnIndex("cai")));
		qr.setContent(c.getString(c.getColumnIndex("content")));
		qr.setDing(c.getInt(c.getColumnIndex("ding")));
		qr.setIsBest("1".equals(c.getString(c.getColumnIndex("isBest"))));
		// Runs a nested comment query on the same connection while this cursor is still open,
		// before the remaining fields are mapped.
		qr.setReplyComments(this.getReplyComments(db, c.getLong(c.getColumnIndex("rid"))));
		qr.setReplyTime(c.getString(c.getColumnIndex("replyTime")));
		qr.setRID(c.getLong(c.getColumnIndex("rid")));
		qr.setR_QuestionID(c.getLong(c.getColumnIndex("r_QuestionID")));
		qr.setT_UID(c.getInt(c.getColumnIndex("t_UID")));
		// Unlike getQuestionValues, the coordinates here are read as doubles directly rather than
		// parsed from text.
		qr.setX(Double.valueOf(c.getDouble(c.getColumnIndex("x"))));
		qr.setY(Double.valueOf(c.getDouble(c.getColumnIndex("y"))));
		
		return qr;
	}
}
