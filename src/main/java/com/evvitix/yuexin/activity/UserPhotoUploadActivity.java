/*
 * Lets the user choose a picture from the gallery or the camera, shows it, and on submit either
 * hands the bitmap back to the caller or uploads it. The "type" extra from the starting intent
 * decides what submit does, and the "cropPicTag" extra decides how picks are read. With "bigPic",
 * gallery picks are decoded from their Uri and camera photos are shown uncropped. Otherwise camera
 * photos first pass through the crop screen. Every result handler stores its picture in the shared
 * field bm, which submit reads. Uploads Base64-encode bm on a background task and report an
 * integer code that onPostExecute turns into a toast. Without a logged-in uid the screen opens
 * login and closes at once.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.InputStream;

public class UserPhotoUploadActivity extends Activity {
	private static final String TAG = "UserPhotoUploadActivity";
	
	/**
	 * Gallery picks and the crop screen's result both come back under this request code.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 图库
	private static final int CAMERA_WITH_DATA = 3023;// 相机拍摄
	/**文本标题*/
	private TextView mTitle;
	private Button mBack;
	/**选择照片*/
	private RelativeLayout layout_photo;
	private RelativeLayout layout_camera;
	private ImageView imgPhoto;
	private EditText edtName;
	private Button btSubmit;
	private ProgressBar pgbLoading;

	/**
	 * Base64 text of bm, filled by inputStreamBitmap on the background thread just before each
	 * upload; it keeps its last value if encoding throws.
	 */
	private String uploadImageStr = "";
	
	private long mUid;
	private Context mContext;
	private AsyncTask<Void, Integer, Integer> mAsyncTask;
	
	/**
	 * Caller tag from the "type" extra. Null means an activity image for the "userActivity" extra.
	 * "UserInfoActivity" and "userAvatar" pick the account uploads. "StarPlanetAddActivity" rounds
	 * the picture's corners and returns it instead of uploading.
	 */
	private String type = null;
	/**大图小图标记 默认小图*/
	private String cropPicTag = "smllPic";
	
	View.OnClickListener listener =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			//提交
			case R.id.btSubmit:
				//图片返回特殊处理
				if (type != null && type.equals("StarPlanetAddActivity")) {
					// For this caller nothing is uploaded: the bitmap goes back in the "data"
					// extra with result code 3. If no picture was chosen, the tap does nothing.
					if (bm != null){
						Intent intent = new Intent();
						intent.putExtra("data", bm);
						setResult(3, intent);
						finish();
					}
				} else
					addPhoto();
				break;
				
				//相册选取
			case R.id.layout_photo:
				SystemUtil.pickPhotos(UserPhotoUploadActivity.this, PHOTO_PICKED_WITH_DATA, cropPicTag);
				break;
				
				//相机拍照
			case R.id.layout_camera:
				SystemUtil.takePhoto(UserPhotoUploadActivity.this, CAMERA_WITH_DATA);
				break;
				
			case R.id.btntop_back:
				finish();
				break;
			
			
			default:
				break;
			}
		}
	};
	
	/**
	 * The chosen picture, replaced by every successful gallery, crop or camera result and read at
	 * submit; it stays null until one arrives.
	 */
	Bitmap bm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload);
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the starting intent must carry extras.
		if (bundle.containsKey("type")) {
			type = bundle.getString("type");
		}
		if(bundle.containsKey("cropPicTag")){
		    cropPicTag = bundle.getString("cropPicTag");
		}
		findViews();
		init();
	}
	
	private void findViews(){
		RelativeLayout top_title = (RelativeLayout)findViewById(R.id.toptitle);
		mTitle = (TextView)top_title.findViewById(R.id.NavigateTitle);
		mBack = (Button)top_title.findViewById(R.id.btntop_back);
		
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		layout_photo = (RelativeLayout)findViewById(R.id.layout_photo);
		layout_camera = (RelativeLayout)findViewById(R.id.layout_camera);
		edtName = (EditText)findViewById(R.id.edtName);
		btSubmit = (Button)findViewById(R.id.btSubmit);
		pgbLoading = (ProgressBar)findViewById(R.id.pgbLoading);
		
	}
	
	private void init() {
		mContext = getApplicationContext();
		mBack.setOnClickListener(listener);
		layout_photo.setOnClickListener(listener);
		layout_camera.setOnClickListener(listener);
		mTitle.setText(getString(R.string.upload));

		btSubmit.setOnClickListener(listener);
		
		if (YuexinApplication.userAccount != null)
			mUid = YuexinApplication.userAccount.get_uid();
		// mUid keeps its default 0 when no account is stored, which sends the user to login and
		// closes this screen.
		if (mUid == 0) {
			login();
		}
	}
	
	/**
	 * 游客登陆至登陆页面
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
	}


	/** 
	 * 上传图片
	 */
	private void addPhoto() {
		// A submit is ignored while the previous upload task is still pending or running, so
		// repeated taps start only one upload.
		if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		mAsyncTask = new AsyncTask<Void, Integer, Integer>() {

			// 开始执行前调用
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pgbLoading.setVisibility(View.VISIBLE);	
			}

			// 在onPreExecute()完成后立即执行，用于执行较为费时的操作，此方法将接受输入参数和返回计算结果
			@Override
			protected Integer doInBackground(Void... params) {
				// The result stays 0 (upload_fail) if an exception is caught, if the
				// UserInfoActivity branch has an empty token, or if type matches no branch.
				int result = 0;
				try {
					// With no bitmap there is nothing to upload, so the task reports -2.
					if (bm != null) {
						inputStreamBitmap(bm);
					} else {
						return -2;
					}
					
					if (type != null) {
						//如果是用户信息
						if (type.equals("UserInfoActivity")) {
							// 上传图片至服务器
							if (YuexinApplication.userAccount != null && !YuexinApplication.userAccount.getToken().equals("")) 
								result =  UserAccountService.addPhoto(mUid, edtName.getText().toString().trim(), uploadImageStr,
								YuexinApplication.userAccount.getToken());
						} else if (type.equals("userAvatar")) {
							// 上传头像至服务器
							if (UserAccountService.updateUserAv(mUid, uploadImageStr,
									YuexinApplication.userAccount.getToken()))
								result =  1;
							else
								result =  0;
						}
						
					} else {
						//上传活动图片
						UserActivity userActivity = (UserActivity) getIntent().getExtras().get("userActivity");
						// The "userActivity" extra is read on the background thread; a true reply
						// from postActivityImage becomes 1.
						if (UserActivityService.postActivityImage(userActivity.getAid(),mUid, edtName.getText().toString().trim(), uploadImageStr))
							result =  1;
						else
							result =  0;
					}

				}catch (Exception e) {
					e.printStackTrace();
				}catch(Error e){
					e.printStackTrace();
				}
				return result;
			}

			// 在doInBackground()完成后立即执行，用于对返回的计算结果进行UI修改，此方法将接受doInBackground接受的返回计算结果
			@Override
			protected void onPostExecute(Integer result) {
				pgbLoading.setVisibility(View.GONE);	
				super.onPostExecute(result);
				// -2 means there was no picture. 1 shows success and closes with result code 1 so
				// the caller can refresh. 0 keeps the screen open for a retry.
				switch (result) {
				case -1:
					SystemUtil.showToast(mContext, getString(R.string.upload_error));
					break;
				case 0:
					SystemUtil.showToast(mContext, getString(R.string.upload_fail));
					break;
				case 1:
					SystemUtil.showToast(mContext, getString(R.string.upload_success));
					setResult(1);
					finish();
					break;
				case -2:
					SystemUtil.showToast(mContext, getString(R.string.upload_nopic));
					break;
				}
			}

		};

		mAsyncTask.execute();

	}
	



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks return early, so bm and the preview keep the previous picture.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Both a plain gallery pick and a cropped camera photo arrive here. With "bigPic" the
		// picture is decoded from the returned Uri; otherwise the bitmap is taken from the "data"
		// extra.
		case PHOTO_PICKED_WITH_DATA:
			if (null != data) {
				
			    if (cropPicTag.equals("bigPic")){
			        //大图直接根据Uri读取
			        getPath(data,"bigPic");
			    }
			    else{
			        //裁剪图片
			        getPath(data);
			    }
			}
			break;
		case CAMERA_WITH_DATA:
			if (null != data) {// 启动剪切程序
				// The camera's bitmap arrives in the "data" extra. A big picture is shown as it
				// is; otherwise it is sent to the crop screen, whose answer returns under
				// PHOTO_PICKED_WITH_DATA.
				Bitmap photo = data.getParcelableExtra("data");
				if (cropPicTag.equals("bigPic")){
				    //大图直接显示，不用剪切
				    doBigCropPhoto(photo);
				}else{
				    doCropPhoto(photo);
				}
			}

			break;
		}
	}

	/**
	 * 大图直接显示，不剪切
	 * @param photo
	 */
    private void doBigCropPhoto(Bitmap photo) {
        if(photo!=null){
            // The star-planet caller gets a rounded-corner version. Other callers get a mutable
            // ARGB_8888 copy, after which the camera bitmap is recycled because only the copy is
            // kept.
            if (type != null && type.equals("StarPlanetAddActivity")) {
                //将图片设置为圆角
                bm = SystemUtil.getRoundedCornerBitmap(UserPhotoUploadActivity.this,photo);
            } else {
                //非圆角
                bm = photo.copy(Bitmap.Config.ARGB_8888, true);
                photo.recycle();
            }
            // Clears the placeholder background so only the chosen bitmap is shown.
            imgPhoto.setBackgroundDrawable(null);
            imgPhoto.setImageBitmap(bm);
        }
    }

    /**
	 * 剪切画时调用的方法
	 * @param bm
	 */
	protected void doCropPhoto(Bitmap bm) {
		// 启动剪切程序
		Intent intent = getCropImageIntent(bm);
		//启动剪切
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 构建剪切程序的intent
	 * @param bitmap 要剪切的图片
	 * @return
	 */
	private Intent getCropImageIntent(Bitmap bitmap) {
	    // This asks the crop screen for a 4:3 selection. Because of "return-data" the result comes
	    // back as a bitmap extra, not a file, so the output is kept small: 4:3 at the width of the
	    // small pictures the gallery crops to (SystemUtil.pickPhotos).
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setType("image/*");
	    intent.putExtra("data", bitmap);
	    // 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
	    intent.putExtra("crop", "true");
	    //设置输出的宽高比
	    intent.putExtra("aspectX", 4);
	    intent.putExtra("aspectY", 3);
	    // outputX，outputY 是剪裁图片的宽高
	    intent.putExtra("outputX", 80);
	    intent.putExtra("outputY", 60);
	    intent.putExtra("return-data", true);
	    return intent;
	}

	
	/**
	 * 从裁剪返回的数据中得到图片
	 * @param picdata　裁剪图片返回的数据data
	 */
	private void getPath(Intent picdata) {
	    // If the result carries no "data" bitmap, bm keeps the earlier picture and the preview is
	    // simply set to it again.
	    Bitmap photo = picdata.getParcelableExtra("data");
	    if (photo!=null)
	        bm = photo.copy(Bitmap.Config.ARGB_8888, true);
	    try {
	        if (bm != null) {
	            // 将图片设置于界面 如果是创建星球，则设置为圆角
	            if (type != null && type.equals("StarPlanetAddActivity")) {
	                bm = SystemUtil.getRoundedCornerBitmap(UserPhotoUploadActivity.this,bm);
	            }
	            imgPhoto.setBackgroundDrawable(null);
	            imgPhoto.setImageBitmap(bm);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } catch (Error e) {
	        e.printStackTrace();
	    }
	}
	
	
	/**
	 * 根据返回数据中的Uri得到选取的图片
	 * @param picdata　选取图片返回的数据data
	 */
	private void getPath(Intent picdata, String bigTag) {
	    ContentResolver resolver = getContentResolver();
	    Uri originalUri = picdata.getData(); // 获得图片的uri
	    try {
	        // 根据Uri的到图片
	        bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
	        if (bm != null) {
	            // 将图片设置于界面 如果是创建星球，则设置为圆角
	            if (type != null && type.equals("StarPlanetAddActivity")) {
	                bm = SystemUtil.getRoundedCornerBitmap(UserPhotoUploadActivity.this,bm);
	            }	           
	            imgPhoto.setBackgroundDrawable(null);
	            imgPhoto.setImageBitmap(bm);	            
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } catch (Error e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * The parameter hides the field bm. The bitmap is turned into a stream by FileUtil.Bitmap2IS,
	 * read fully into bytes and Base64-encoded into uploadImageStr for the upload call.
	 */
	public void inputStreamBitmap(Bitmap bm) {
		InputStream inputStream = FileUtil.Bitmap2IS(bm);
		byte[] imageByte = null;
		try {
			imageByte = FileUtil.readStream(inputStream);
			// 生成BASE64字符串
			Base64Encoder encoder = new Base64Encoder();
			uploadImageStr = encoder.GetEncoded(imageByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
