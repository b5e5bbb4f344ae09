/*
 * Shows one question's replies in an expandable list, where each reply is a group row and its
 * comments are the child rows, and lets the signed-in user post a new reply with an optional
 * image. onCreate binds the views, then init checks the user id and the "question" extra before it
 * builds the adapter and starts loadData. loadData and submit each run a background AsyncTask
 * against UserAccountService, then update mReplies or show a toast on the UI thread. A successful
 * submit, or an OK result from AskReplyActivity, reloads the list. A picked or captured photo is
 * Base64-encoded into uploadImageStr, which the next submit sends and a success clears.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.ReplyComment;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 问答详情
 */
public class AskDetailActivity extends Activity {
	private final static String TAG = "AskDetailActivity";

	/**
	 * Request code for AskReplyActivity, matched in onActivityResult to reload the list after a
	 * comment is posted.
	 */
	private static final int REPLY_REQUEST = 1;
	private Context mContext;
	private TextView mBack ;
	/**
	 * Starts empty, so the adapter reports zero groups until the first load finishes; loadData
	 * replaces the whole list rather than editing it.
	 */
	private List<QuestionReply> mReplies = new ArrayList<QuestionReply>();
	private TextView mTitle;
	private TextView mDetail;
	private Question mQuestion;
	private ExAdapter mAdapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Menu item id added in the context menu and matched in onContextItemSelected; it shares the
	 * value 1 with REPLY_REQUEST, but the two are never compared with each other.
	 */
	private static final int REPLY = 1; 
	/**
	 * Holds the most recent task from either loadData or submit; assigning a new task does not
	 * stop one already running.
	 */
	private AsyncTask<Void, Integer, Integer> mAsyncTask; 
	private Button btSubmit;
	private EditText edtMessage;
	/**
	 * Stays 0 when no account is set, and init treats 0 as not signed in.
	 */
	private long mUserID;
	private Button btPhotos;
	private Button btCamera;
	/**
	 * Request codes passed to SystemUtil and matched in onActivityResult; their values only need
	 * to differ from REPLY_REQUEST.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Base64 text of the last picked or captured photo, empty when there is none; sent with each
	 * submit and reset to empty after a success.
	 */
	private String uploadImageStr = "";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init attaches listeners to the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_detail);
		findViews();
		init();
	}

	private void findViews(){
		// The title, back and event views are looked up inside the toptitle layout, not in the
		// whole window.
		RelativeLayout r = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) r.findViewById(R.id.NavigateTitle);
		mBack = (TextView) r.findViewById(R.id.btntop_back);
		mDetail = (TextView) r.findViewById(R.id.btnEvent);
		mExpandableListView = (ExpandableListView) findViewById(R.id.list);
		btSubmit = (Button)findViewById(R.id.btSubmit);
		edtMessage = (EditText) findViewById(R.id.edtMessage);

		btPhotos = (Button) findViewById(R.id.btPhotos);
		btCamera = (Button) findViewById(R.id.btCamera);
	}

	private void init(){
		mContext = getApplicationContext();
		mBack.setOnClickListener(listener);
		btPhotos.setOnClickListener(listener);
		btCamera.setOnClickListener(listener);
		PreferenceManager.getDefaultSharedPreferences(mContext);
		if(YuexinApplication.userAccount!= null){
		 mUserID = YuexinApplication.userAccount.get_uid(); 
		}
		// A missing account closes the screen silently, while a missing bundle or question goes
		// through goBack, which also shows an error toast.
		if(mUserID == 0){
			finish();
		}else{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if(bundle == null){
				goBack();
				return;
			}
			mQuestion = (Question) bundle.get("question");
			if(mQuestion == null){
				goBack();
				return;
			}
			// Submit is wired only after mQuestion is known, since submit reads
			// mQuestion.getTID().
			btSubmit.setOnClickListener(listener);
			mDetail.setVisibility(View.GONE);
			// The count in the title comes from the question passed in the extra, not from the
			// number of replies loaded later.
			mTitle.setText(String.format(getString(R.string.askdetail_title),mQuestion.getCommCount()));
			mAdapter = new ExAdapter();
			mExpandableListView.setAdapter(mAdapter);
			// A long press on any row, group or child, offers one menu item with id REPLY.
			mExpandableListView.setOnCreateContextMenuListener(
					new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu, View v,
								ContextMenu.ContextMenuInfo menuInfo) {
							ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
									menu.add(0, REPLY, 0, "\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
									
								}
								
							});
			loadData();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case REPLY:
			// Only the group part of the packed position is used, so long-pressing a comment also
			// targets its parent reply.
			int groupPos = ExpandableListView
					.getPackedPositionGroup(info.packedPosition)  ;
			QuestionReply qr = mReplies.get(groupPos);
			if(qr!=null){
				Intent intent = new Intent();
				intent.setClass(mContext, AskReplyActivity.class);
				intent.putExtra("replyid", qr.getRID());
				startActivityForResult(intent, REPLY_REQUEST);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * If the service throws, fetched stays null and onPostExecute keeps the old list but still
	 * refreshes the adapter; the returned 1 is not read.
	 */
	private void loadData(){
		mAsyncTask = new AsyncTask<Void, Integer, Integer>() {
			// The fetched replies, shown on the UI thread.
			List<QuestionReply> fetched;

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					fetched = UserAccountService.getQuestionReplies(mQuestion.getTID());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return 1;
			}
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				System.out.println("onPostExecute");
				// The swap happens in onPostExecute, on the UI thread, so the adapter never sees
				// mReplies change during a layout pass.
				if (fetched != null)
					mReplies = fetched;
				mAdapter.notifyDataSetChanged();
			}
		};
		mAsyncTask.execute();
	}
	/**
	 * One listener serves the back, photo, camera and submit buttons and dispatches on the clicked
	 * view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
 		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btPhotos:
				SystemUtil.pickPhotos(AskDetailActivity.this, PHOTO_PICKED_WITH_DATA,"smllPic");
				break;
			case R.id.btCamera:
				SystemUtil.takePhoto(AskDetailActivity.this, CAMERA_WITH_DATA);
				break;
			case R.id.btSubmit:
			    submit();
				break;
			}
		}
 	};
	private void goBack(){
		SystemUtil.showToast(mContext, getString(R.string.askdetail_error));
		finish();
	}

 	/**
 	 * A message that is empty after trimming, such as "   ", starts no request.
 	 */
 	private void submit(){
		final String strMessage = edtMessage.getText().toString().trim();
 		if(strMessage.equals("")){
 		}else{
 			  mAsyncTask = new AsyncTask<Void, Integer, Integer>() {
 				// Starts at -1, so if the service throws, onPostExecute gets -1 and shows the
 				// question-not-exist toast.
 				private int status = -1;

				@Override
 				protected Integer doInBackground(Void... params) {
 					try {
						// Sends the user id, question id, message, the X and Y values held by
						// YuexinApplication, an empty string and the encoded image, if any.
						status = UserAccountService.getReplyQuestionResult(mUserID, mQuestion.getTID(), strMessage,
								YuexinApplication.X, YuexinApplication.Y, "", uploadImageStr);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return status;
 				}
 				@Override
 				protected void onPostExecute(Integer result) {
 					super.onPostExecute(result);
 					System.out.println("onPostExecute");
 					// Only -1, 0 and 1 give feedback; any other status is ignored silently. On 1
 					// the input and image are cleared and the list is reloaded to show the new
 					// reply.
 					switch (result) {
					case -1:
						SystemUtil.showToast(mContext, getString(R.string.reply_question_not_exist));
						break;
					case 0:
						SystemUtil.showToast(mContext, getString(R.string.reply_fail));
						break;
					case 1:
						SystemUtil.showToast(mContext, getString(R.string.reply_success));
						edtMessage.setText("");
						uploadImageStr = "";
						loadData();
						break;
					default:
						break;
					}
 				}
 			};
 			mAsyncTask.execute();
 		}
	}
 	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent imageReturnIntent) {
		 // Cancelled or failed results are ignored, so a cancelled pick leaves uploadImageStr
		 // unchanged.
		 if(resultCode == RESULT_OK){
			  switch(requestCode) { 
			   case REPLY_REQUEST:
				    SystemUtil.showToast(mContext, getString(R.string.reply_success));
				    uploadImageStr = "";
					loadData();
				    break;
				case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
					// The bitmap from the "data" extra is copied as mutable ARGB_8888 before the
					// original is recycled, then turned into bytes through Bitmap2IS and
					// readStream and Base64-encoded; if any step throws, uploadImageStr keeps its
					// earlier value.
					Bitmap photos = imageReturnIntent.getParcelableExtra("data");
					if (photos != null) {
 						Bitmap bm = photos.copy(Bitmap.Config.ARGB_8888,
								true);
 						photos.recycle();
						SystemUtil.showToast(mContext, "\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\u01ac");
						System.out.println("set new photo");
						 
						try {
						InputStream is = FileUtil.Bitmap2IS(bm);
						byte[] b = FileUtil.readStream(is);
						Base64Encoder encoder = new Base64Encoder();
						uploadImageStr =  encoder.GetEncoded(b);

						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
 					break;
				case CAMERA_WITH_DATA:// 照相机程序返回的
					// Same path as the gallery case, for the camera result.
					Bitmap photo = imageReturnIntent.getParcelableExtra("data");
					if (photo != null) {
 						Bitmap bm = photo.copy(Bitmap.Config.ARGB_8888,
								true);
 						photo.recycle();
						SystemUtil.showToast(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						System.out.println("set new photo");
						try {
							InputStream is = FileUtil.Bitmap2IS(bm);
							byte[] b = FileUtil.readStream(is);
							Base64Encoder encoder = new Base64Encoder();
							uploadImageStr =  encoder.GetEncoded(b);
							} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			   default:break;
			  }
			 }
		}
 	
	
	/**
	 * Groups are the entries of mReplies and children are each reply's getReplyComments(); every
	 * count and lookup reads mReplies directly, so notifyDataSetChanged after it is replaced is
	 * what refreshes the list.
	 */
	class ExAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		/**
		 * Field initializers run when init calls new ExAdapter(), after mContext is set, so the
		 * loader gets the application context.
		 */
		private AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader(mContext);
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Rows are recycled through a Holder stored in the view's tag; a null reply gives a
			// null view.
			Holder holder;
			QuestionReply qr = getGroup(groupPosition);
			if(qr!=null){
				if (convertView == null) {
					holder = new Holder();
					convertView = inflater.inflate(R.layout.reply_expandable_item, null);
					holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
					holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
					holder.imageView = (ImageView) convertView.findViewById(R.id.imgAvatar);
					holder.imageTubiao = (ImageView) convertView.findViewById(R.id.tubiao);
					holder.imagePhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
					holder.imagePhoto.setVisibility(View.GONE);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();	
				}
				holder.txtTitle.setText(qr.getContent().toString());
				holder.imageView.setBackgroundResource(R.drawable.qqq); 
				// The photo is hidden again on every bind, since a recycled row may still show an
				// earlier reply's photo.
				holder.imagePhoto.setVisibility(View.GONE);
				// The arrow icon appears only for replies with comments and switches drawable with
				// the expanded state.
				if(qr.getReplyComments().size()>0){
					holder.imageTubiao.setVisibility(View.VISIBLE); 
					if(isExpanded){
						holder.imageTubiao.setBackgroundResource(R.drawable.btn_browser2);
					}else{
						holder.imageTubiao.setBackgroundResource(R.drawable.btn_browser);
					}
				}else{
					holder.imageTubiao.setVisibility(View.GONE);
				}
				UserAccount userAccount = qr.getUserAccount();
				if(userAccount != null && userAccount.get_avatar()!= null && !userAccount.get_avatar().equals("")){
					String imageUrl = "http://img.photos.example/avatar/"+userAccount.get_avatar();
					// The URL tag lets setTaggedImages find this view when the download finishes;
					// a row recycled since then carries another tag, so the late image does not
					// land on it.
					holder.imageView.setTag(imageUrl); 
					// The second argument is the text after the last slash, for example
					// "…/avatar/u7.png" gives "u7.png". A non-null return is shown at once; null
					// shows the placeholder until the callback arrives.
					Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,imageUrl.substring(imageUrl.lastIndexOf("/") + 1), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							setTaggedImages(imageUrl, imageDrawable);

						}
					}, null);
					if (cachedImage == null) {
						holder.imageView.setImageResource(R.drawable.qqq);
					} else {
						holder.imageView.setImageDrawable(cachedImage);
					}
				}else{
					holder.imageView.setImageResource(R.drawable.qqq);
					// An empty tag keeps a late callback for this row's previous avatar URL from
					// matching.
					holder.imageView.setTag("");
				}
				
				// Strip <img> tags from the text and show the referenced image separately
				Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"); 
				Matcher m = p.matcher(qr.getContent()); 
				// Each pass removes its tag from the shown text; with several <img> tags the last
				// match decides the photo loaded.
				while(m.find()) {
					System.out.println(m.group() + "-------------\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					System.out.println(m.group(1));
				    // The whole matched tag is removed from the current shown text, so earlier
				    // removals in the loop are kept.
				    holder.txtTitle.setText(holder.txtTitle.getText().toString().replace(m.group(), ""));
				    if(!m.group(1).equals("")){
						holder.imagePhoto.setVisibility(View.VISIBLE); 
						// String.replace treats "$img_root" literally, not as a regex, so the
						// dollar sign needs no escaping.
						String imgUrl = m.group(1).replace("$img_root", "http://img.photos.example/question/");
						System.out.println("-----------------imgUrl:"+ imgUrl);
						holder.imagePhoto.setTag(imgUrl); 
						Drawable cachedImage = mAsyncImageLoader.loadDrawable(imgUrl,imgUrl.substring(imgUrl.lastIndexOf("/") + 1),new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
								setTaggedImages(imageUrl, imageDrawable);
							}
						}, null);
						if (cachedImage == null) {
								holder.imagePhoto.setImageResource(R.drawable.qqq);
						} else {
								holder.imagePhoto.setImageDrawable(cachedImage);
						}
				    }
				}
			}else{
				return null;
			}
			
			return convertView;
		}

		/**
		 * Ids are positions, so a reload that reorders replies gives rows new ids.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		public QuestionReply getGroup(int groupPosition) {
			return mReplies.get(groupPosition);
		}

		public int getGroupCount() {
			return mReplies.size();
		}

		/**
		 * Comment rows reuse the reply layout with a gray background; the arrow icon is not looked
		 * up for them.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder;
			ReplyComment rc = getChild(groupPosition, childPosition);
			if(rc!=null){
				if (convertView == null) {
					holder = new Holder();
					convertView = inflater.inflate(R.layout.reply_expandable_item, null);
					holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
					holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
					holder.imageView = (ImageView) convertView.findViewById(R.id.imgAvatar);
					
					holder.imagePhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
					convertView.setBackgroundResource(R.color.gray);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();	
				}
				
				holder.txtTitle.setText(rc.getContent());
							// Hidden on each bind so a recycled comment row does not keep an
							// earlier photo.
							holder.imagePhoto.setVisibility(View.GONE);
				UserAccount userAccount = rc.getUserAccount();
				if(userAccount != null && userAccount.get_avatar()!= null && !userAccount.get_avatar().equals("")){
					String imageUrl = "http://img.photos.example/avatar/"+userAccount.get_avatar();
					holder.imageView.setTag(imageUrl); 
					Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,imageUrl.substring(imageUrl.lastIndexOf("/") + 1), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							setTaggedImages(imageUrl, imageDrawable);

						}
					}, null);
					if (cachedImage == null) {
						holder.imageView.setImageResource(R.drawable.qqq);
					} else {
						holder.imageView.setImageDrawable(cachedImage);
					}
				}else{
					holder.imageView.setImageResource(R.drawable.qqq);
					holder.imageView.setTag("");
				}
				
				// Strip <img> tags from the text and show the referenced image separately
				Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"); 
				Matcher m = p.matcher(rc.getContent()); 
				while(m.find()) {
					System.out.println(m.group() + "-------------\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					System.out.println(m.group(1));
				    holder.txtTitle.setText(holder.txtTitle.getText().toString().replace(m.group(), ""));
				    if(!m.group(1).equals("")){
						holder.imagePhoto.setVisibility(View.VISIBLE); 
						String imgUrl = m.group(1).replace("$img_root", "http://img.photos.example/question/");
						System.out.println("-----------------imgUrl:"+ imgUrl);
						holder.imagePhoto.setTag(imgUrl); 
						Drawable cachedImage = mAsyncImageLoader.loadDrawable(imgUrl,imgUrl.substring(imgUrl.lastIndexOf("/") + 1),new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
								setTaggedImages(imageUrl, imageDrawable);
							}
						}, null);
						if (cachedImage == null) {
								holder.imagePhoto.setImageResource(R.drawable.qqq);
						} else {
								holder.imagePhoto.setImageDrawable(cachedImage);
						}
				    }
				}
			}else{
				return null;
			}
			
			return convertView;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Indexes are not checked, so a position outside the lists throws
		 * IndexOutOfBoundsException.
		 */
		public ReplyComment getChild(int groupPosition, int childPosition) {
			
			return mReplies.get(groupPosition).getReplyComments()
					.get(childPosition);
		}

		
		public int getChildrenCount(int groupPosition) {
			// Each reply's comment list must be non-null, since its size is read here for every
			// group.
			return mReplies.get(groupPosition).getReplyComments().size();
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * Only the rows currently attached to the list are searched; findViewWithTag compares tags
		 * with equals and returns the first match in each row.
		 */
		private void setTaggedImages(String imageUrl, Drawable imageDrawable) {
			for (int i = 0; i < mExpandableListView.getChildCount(); i++) {
				View v = mExpandableListView.getChildAt(i).findViewWithTag(imageUrl);
				if (v instanceof ImageView) {
					((ImageView) v).setImageDrawable(imageDrawable);
				}
			}
		}
		/**
		 * Caches a row's views in its tag so rebinding skips the findViewById lookups.
		 */
		private final class Holder { 
			public TextView txtContent ;
			public TextView txtTitle;
			public ImageView imageView; 
			public ImageView imagePhoto;
			public ImageView imageTubiao;
			 
		}

	}

}
