/*
 * Picture dialog that offers, depending on fileType, a preview of an existing image, picking from
 * the gallery and taking a photo. Gallery and camera requests are started on the hosting activity
 * with startActivityForResult, so the context must be an Activity and the result arrives there,
 * not here. For the camera, the target file's Uri is kept in imgUri so the activity can read it
 * back through getImgUri after the capture returns.
 */
package com.evvitix.yuexin.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.UserInfoImageAvatarActivity;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.File;
import java.io.IOException;

public class UserInfoActivityDialog extends AlertDialog implements View.OnClickListener{
	
	public static final String TAG = "UserInfoActivityDialog";
	
	/**
	 * Request codes that identify the camera and gallery results in the activity's
	 * onActivityResult.
	 */
	private int CAMERA_WITH_DATA = 3023;
	private int PHOTO_PICKED_WITH_DATA = 3021;
	
	private Context mContext;
	private String fileUrl = null;
	/**
	 * -1 hides the preview; 1 shows only the preview; 0 and any other value offer all three
	 * options.
	 */
	private int fileType = 0;
	private Uri imgUri;
	
	private View viewPowerCover;
	
	private int maxHeight;
	private FrameLayout.LayoutParams lp;
	
	
	public ICropImageView iCropImageView = null;
	
	public void setFileUrl(String pFileUrl){
		fileUrl = pFileUrl;
	}
	
	public UserInfoActivityDialog(Context context,String fileUrl,int fileType) {
		super(context);
		mContext = context;
		this.fileUrl = fileUrl;
		this.fileType = fileType;
	}
	
	/**
	 * Uses viewPowerCover, which onCreate assigns, so it must run after the dialog is created; it
	 * sizes the view to 300 dp high and to the screen width less 20 dp.
	 */
	public void resetPower(){
		maxHeight=SystemUtil.dip2px(mContext, 300);
		
		lp=(FrameLayout.LayoutParams)viewPowerCover.getLayoutParams();
		if(lp!=null){
			lp.height = maxHeight;
			lp.width = YuexinApplication.getScreenWidth()-SystemUtil.dip2px(mContext, 20);
			viewPowerCover.setLayoutParams(lp);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.userinfoactivitydialog);
		
		viewPowerCover = findViewById(R.id.starthingsinviteddialog);
		
		RelativeLayout mRelativeLayout = (RelativeLayout)findViewById(R.id.preview_imageView_layout);
		switch (fileType) {
		case -1:
			mRelativeLayout.setVisibility(View.GONE);
			findViewById(R.id.photo_album_layout).setOnClickListener(this);
			findViewById(R.id.make_photo_layout).setOnClickListener(this);
			break;
		case 0:
			mRelativeLayout.setOnClickListener(this);
			findViewById(R.id.photo_album_layout).setOnClickListener(this);
			findViewById(R.id.make_photo_layout).setOnClickListener(this);
			break;
		case 1:
			mRelativeLayout.setOnClickListener(this);
			findViewById(R.id.photo_album_layout).setVisibility(View.GONE);
			findViewById(R.id.make_photo_layout).setVisibility(View.GONE);
			break;
		default:
			mRelativeLayout.setOnClickListener(this);
			findViewById(R.id.photo_album_layout).setOnClickListener(this);
			findViewById(R.id.make_photo_layout).setOnClickListener(this);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.preview_imageView_layout:
			intent = new Intent();
			intent.setClass(mContext, UserInfoImageAvatarActivity.class);
			// With no file URL the click does nothing and the dialog stays open.
			if(fileUrl != null && !fileUrl.equals("")){
				intent.putExtra("filePathType",fileType);
				intent.putExtra("fileUrl",fileUrl);
				mContext.startActivity(intent);
				dismiss();
			}
			break;
		case R.id.photo_album_layout:
			// The dialog closes right after the request starts; the result goes to the activity.
			getPicFromContent();
			dismiss();
			break;
		case R.id.make_photo_layout:
			getPicFromCapture();
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public Uri getImgUri(){
		return imgUri;
	}
	
	private void getPicFromCapture() {
		// Capture needs mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果SDCard可用
			// The current time in milliseconds gives each capture its own file name under camera/.
			String filename = System.currentTimeMillis()+".jpg";
			try {
				File mImageFile = FileUtil.createNewFile("camera/"+ filename);
				if(mImageFile != null){
					imgUri = Uri.fromFile(mImageFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT set, the image is written to this file, so the activity
					// reads it from imgUri.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
					((Activity)mContext).startActivityForResult(intent,CAMERA_WITH_DATA);
				}else{
					SystemUtil.showToast(mContext, "调用照相机失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				SystemUtil.showToast(mContext, "调用照相机失败");
			}
		}else{
			SystemUtil.showToast(mContext, "不存在SD卡");
		}
	}
	
	private void getPicFromContent() {   
        Intent photoPickIntent = getPhotoPickIntent();   
        ((Activity)mContext).startActivityForResult(photoPickIntent, PHOTO_PICKED_WITH_DATA);   
    }  
      
    /**
     * Static, so callers can build the same gallery request without a dialog: any image type
     * through ACTION_GET_CONTENT.
     */
    public static Intent getPhotoPickIntent() {   
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);   
        intent.setType("image/*");   
       return intent;
    }  
    
    
	
	public ICropImageView getiCropImageView() {
		return iCropImageView;
	}

	public void setiCropImageView(ICropImageView iCropImageView) {
		this.iCropImageView = iCropImageView;
	}

	public interface ICropImageView{
		public void makePicter();
		public void photoPicked();
	}
}
