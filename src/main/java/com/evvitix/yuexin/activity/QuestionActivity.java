/*
 * Lets a signed-in user type a question, optionally attach one photo from the gallery or camera,
 * and send it to the server. onCreate binds the views, and then init checks the account and closes
 * the screen when no user id is available. Photo results arrive in onActivityResult and are kept
 * as a Base64 string in uploadImageStr. submit later passes that string to
 * UserAccountService.addQuestion from a background task, and the returned code picks the toast
 * that is shown.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class QuestionActivity extends Activity {
	
	private static final String TAG = "QuestionActivity";
	
	private TextView mBack,mTitle,mDetail;
	
	private Button btSubmit,btPhotos,btCamera;
	private EditText edtMessage;
	
	private Context mContext;
	/**
	 * Zero means no signed-in user, and init finishes the screen in that case.
	 */
	private long mUserID = 0;
	private AsyncTask<Void, Integer, Integer> mAsyncTask;
	
	/**
	 * Base64 text of the last chosen photo. It stays empty when no photo was picked, and a later
	 * pick replaces an earlier one.
	 */
	private String uploadImageStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		
		findViews();
		init();
	}
	
	private void findViews(){
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.toptitle);
		mTitle = (TextView)layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView)layout.findViewById(R.id.btntop_back);
		mDetail = (TextView)layout.findViewById(R.id.btnEvent);
		edtMessage = (EditText)findViewById(R.id.edtMessage);
		
		btSubmit = (Button)findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(listener);
		
		btPhotos = (Button)findViewById(R.id.btPhotos);
		btCamera = (Button)findViewById(R.id.btCamera);
		btCamera.setOnClickListener(listener);
		btPhotos.setOnClickListener(listener);
	}
	
	private void init(){
		mContext = getApplicationContext();
		
		mTitle.setText(getString(R.string.question));
		mBack.setOnClickListener(listener);
		mDetail.setText(getString(R.string.pass));
		mDetail.setOnClickListener(listener);
		PreferenceManager.getDefaultSharedPreferences(mContext);
		// userAccount may be null, in which case mUserID keeps 0 and the check below closes the
		// screen.
		if(YuexinApplication.userAccount!=null){
			mUserID = YuexinApplication.userAccount.get_uid();
		}
		
		if(mUserID == 0){
			finish();
		}
	}
	
	/**
	 * Assigned by the field initializer during construction, so it is already set when findViews
	 * and init register it on the buttons.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			/*set avatar*/
			case R.id.btPhotos:
				SystemUtil.pickPhotos(QuestionActivity.this, PHOTO_PICKED_WITH_DATA,"smllPic");
				break;
			case R.id.btCamera:
				SystemUtil.takePhoto(QuestionActivity.this,CAMERA_WITH_DATA);
				break;
			case R.id.btSubmit:
				submit();
				break;
				/*click the back button*/
			case R.id.btntop_back:
				finish();
				break;
			// The second title-bar button opens PassActivity on top of this screen, which stays
			// open underneath.
			case R.id.btnEvent:
				Intent intent=new Intent();
				intent.setClass(mContext, PassActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
	};
	
	private void submit(){
		String strMessage = edtMessage.getText().toString().trim();
		
		// An empty or whitespace-only message is ignored silently: no task starts and no toast
		// appears.
		if(!strMessage.equals("")){
			
			mAsyncTask = new AsyncTask<Void, Integer, Integer>(){

				@Override
				protected Integer doInBackground(Void... params) {
					
					// Stays -1 when addQuestion throws, so a network or parse failure shows the
					// question_error toast.
					int result = -1;
					
					try {
						result = UserAccountService.addQuestion(mUserID, 0, strMessage, YuexinApplication.X, YuexinApplication.Y, "",uploadImageStr);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					
					return result;
				}

				@Override
				protected void onPostExecute(Integer result) {
					
					super.onPostExecute(result);
					System.out.println("onPostExecute");
					
					// 1 shows success and closes the screen, 0 shows the failure message, and any
					// other value shows nothing.
					switch (result) {
					case -1:
						SystemUtil.showToast(mContext, getString(R.string.question_error));
						break;

					case 0:
						SystemUtil.showToast(mContext, getString(R.string.question_fail));
						break;
						
					case 1:
						SystemUtil.showToast(mContext, getString(R.string.question_success));
						finish();
						
						break;

					default:
						break;
					}
				}
			};
			mAsyncTask.execute();
		}
	}
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA=3023;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves uploadImageStr unchanged.
		if (resultCode ==RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				Bitmap photo = data.getParcelableExtra("data");
				if (photo != null) {
					// The bitmap is copied before the original is recycled, because recycle frees
					// its pixels; the copy is what gets encoded.
					Bitmap bm = photo.copy(Bitmap.Config.ARGB_8888, true);
					photo.recycle();
					SystemUtil.showToast(mContext, getString(R.string.photo_pick));
					System.out.println("set new photo");
					
					try {
						// Converts bitmap to stream, then to a byte array, then to Base64 text.
						// Any exception is printed and leaves the previous uploadImageStr in
						// place.
						InputStream in = FileUtil.Bitmap2IS(bm);
						byte[] imageByte = FileUtil.readStream(in);
						Base64Encoder b = new Base64Encoder();
						uploadImageStr = b.GetEncoded(imageByte);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				Bitmap photos = data.getParcelableExtra("data");
				if (photos != null) {
					Bitmap bm = photos.copy(Bitmap.Config.ARGB_8888, true);
					photos.recycle();
					SystemUtil.showToast(mContext, getString(R.string.photo_take));
					System.out.println("set new photo");
					
					try {
						InputStream in = FileUtil.Bitmap2IS(bm);
						byte[] imageByte = FileUtil.readStream(in);
						Base64Encoder b = new Base64Encoder();
						uploadImageStr = b.GetEncoded(imageByte);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				break;
				
			}
		}
	}
	
}
