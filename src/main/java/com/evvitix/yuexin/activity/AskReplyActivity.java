/*
 * Lets a logged-in user post a reply to the question whose ID arrives in the "replyid" extra,
 * optionally attaching one photo from the gallery or camera. init reads that ID and the user ID
 * from YuexinApplication.userAccount, and wires the submit button only when the user ID is
 * non-zero. onActivityResult turns the returned bitmap into a Base64 string held in
 * uploadImageStr. submit later sends that string with the trimmed message through
 * UserAccountService on a background task, and the integer result chooses between a toast and
 * closing with RESULT_OK.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 回复问题页面
 */
public class AskReplyActivity extends Activity {

	private static final String TAG = "AskReplyActivity";

	/**上下文*/
	private Context mContext;

	/**上传图片的Base64字符串*/
	private String uploadImageStr = "";

	/**回复ID*/
	private long mRID;

	/**用户ID*/
	private long mUserID;

	/**
	 * 标题
	 * */
	private TextView mTitle;

	/**
	 * 返回按钮
	 */
	private TextView mBack;

	/**
	 * 详细按钮
	 */
	private TextView mDetail;

	/**
	 * 回复内容
	 * */
	private EditText edtMessage;

	/**
	 * 提交按钮
	 * */
	private Button btSubmit;

	/**
	 * 图片框
	 * */
	private ImageView imgPhoto;

	/**
	 * 从相册获取图片按钮
	 * */
	private Button btPhotos;

	/**
	 * 照相按钮
	 * */
	private Button btCamera;

	/**拍照请求码*/
	private static final int CAMERA_WITH_DATA = 3023;

	/**从图库获取图片请求码*/
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * A new task is built on every submit because an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<Void, Integer, Integer> mAsyncTask;

	/**
	 * One listener serves every button and dispatches on the view id; the submit button is only
	 * attached in init after the user check passes.
	 */
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btPhotos:
				//从图库获取图片
				gotoPhotos();
				break;
			case R.id.btCamera:
				//拍照
				takePhoto();
				break;
			case R.id.btSubmit:
				//提交信息
				submit();
				break;
			case R.id.btntop_back:
				//返回
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_reply);

		//绑定控件
		findViews();

		//初始化
		init();
	}

	/**
	 * 绑定控件
	 */
	private void findViews() {
		//页面的Title是重用的
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);

		//绑定标题
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);

		//绑定返回按钮
		mBack = (TextView) layout.findViewById(R.id.btntop_back);

		//绑定详细按钮
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);

		//绑定回复内容
		edtMessage = (EditText) findViewById(R.id.edtMessage);

		//绑定提交按钮
		btSubmit = (Button) findViewById(R.id.btSubmit);

		//绑定图片控件
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

		//绑定从相册获取图片按钮
		btPhotos = (Button) findViewById(R.id.btPhotos);

		//绑定照相按钮
		btCamera = (Button) findViewById(R.id.btCamera);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		//获取Context
		mContext = getApplicationContext();

		//绑定返回按钮监听
		mBack.setOnClickListener(listener);

		//绑定从相册获取图片按钮
		btPhotos.setOnClickListener(listener);

		//绑定照相按钮监听
		btCamera.setOnClickListener(listener);

		//隐藏详细按钮
		mDetail.setVisibility(View.GONE);

		mTitle.setText(getString(R.string.reply_title));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		//当获取不到replyid的时候退出
		if(bundle == null || !bundle.containsKey("replyid")){
			// goBack shows an error toast and finishes; the return stops init from reading a reply
			// ID that is not there.
			goBack();
			return;
		}
		//回复ID
		mRID = bundle.getLong("replyid");

		PreferenceManager.getDefaultSharedPreferences(mContext);
		// With no account object, mUserID keeps its default 0, which the next check treats as not
		// logged in.
		if(YuexinApplication.userAccount != null){
			mUserID = YuexinApplication.userAccount.get_uid();
		}

		/**
		 * 当用户ID为空时就退出。
		 */
		if(mUserID == 0){
			finish();
		}else{
			// Only here does submit become clickable, so a user ID of 0 never reaches the server
			// call.
			btSubmit.setOnClickListener(listener);
		}
	}

	/** 调用摄像头拍摄照片*/
	private void takePhoto() {
		// No output URI is given, so the camera app hands back a small thumbnail in the "data"
		// extra, which onActivityResult reads.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		startActivityForResult(i, CAMERA_WITH_DATA);
	}

	/**
	 * 通过分享到图片方法选择图片上传
	 */
	private void gotoPhotos() {
		// The crop extras ask the picker for an 80x80 square bitmap returned inline
		// ("return-data"), so the result also carries a "data" extra rather than only a URI.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
		//打开选择图片内容
		i.setType("image/*");
		i.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		i.putExtra("outputX", 80);
		i.putExtra("outputY", 80);
		i.putExtra("return-data", true);
		startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so any earlier photo and its uploadImageStr stay in
		// place.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: //处理结果
				//从数据中获取图片资源
				Bitmap photo = data.getParcelableExtra("data");
				if(photo != null){
					// The bitmap is copied to a mutable ARGB_8888 one so the original can be
					// recycled; the copy is both displayed and encoded.
					Bitmap bm = photo.copy(Bitmap.Config.ARGB_8888, true);
					photo.recycle();
					imgPhoto.setImageBitmap(bm);
					imgPhoto.setVisibility(View.VISIBLE);
					System.out.println("set new photo");
					try {
						// The bitmap is turned into a stream, then bytes, then Base64 text; on
						// failure the error is printed and uploadImageStr keeps its previous value
						// even though the preview has changed.
						InputStream in = FileUtil.Bitmap2IS(bm);
						byte[] imageByte = FileUtil.readStream(in);
						Base64Encoder b = new Base64Encoder();
						uploadImageStr = b.GetEncoded(imageByte);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA: //处理拍摄显示
				// Same handling as the gallery branch, applied to the camera thumbnail.
				Bitmap photo1 = data.getParcelableExtra("data");
				if(photo1 != null){
					Bitmap bm = photo1.copy(Bitmap.Config.ARGB_8888, true);
					photo1.recycle();
					imgPhoto.setImageBitmap(bm);
					imgPhoto.setVisibility(View.VISIBLE);
					System.out.println("set new photo");
					try {
						InputStream in = FileUtil.Bitmap2IS(bm);
						byte[] imageByte = FileUtil.readStream(in);
						Base64Encoder b = new Base64Encoder();
						uploadImageStr = b.GetEncoded(imageByte);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * 提交数据方法
	 */
	private void submit() {
		final String strMessage = edtMessage.getText().toString().trim();
		// An empty or whitespace-only message sends nothing and gives no feedback.
		if(!strMessage.equals("")){
			mAsyncTask = new AsyncTask<Void, Integer, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					// -1 is also what comes back when an IOException or XmlPullParserException is
					// caught, so network or parse errors show the question-not-exist toast.
					int result = -1;
					try {
						// uploadImageStr is "" when no photo was chosen.
						result = UserAccountService.getReplyContentResult(mUserID, mRID, strMessage, uploadImageStr);

					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					return result;
				}

				/**
				 * 提交结果
				 */
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					System.out.println("onPostExecute");
					// Result codes: -1 shows the not-exist toast, 0 shows the failure toast, 1
					// closes the page, and any other value does nothing.
					switch (result) {
					case -1:{
						SystemUtil.showToast(mContext, getString(R.string.reply_question_not_exist));
					}
					break;
					case 0:{
						SystemUtil.showToast(mContext, getString(R.string.reply_fail));
					}
					break;
					case 1:{
						// RESULT_OK lets the launching screen's onActivityResult see that the
						// reply was accepted.
						setResult(RESULT_OK);
						finish();
					}
					break;
					default:{

					}
					}
				}

			};
			mAsyncTask.execute();
		}


	}

	/**
	 * 返回方法
	 */
	private void goBack() {
		// Used when the page was opened without a reply ID.
		SystemUtil.showToast(mContext, getString(R.string.askdetail_error));
		finish();
	}
}
