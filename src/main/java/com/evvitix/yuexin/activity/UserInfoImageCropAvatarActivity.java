/*
 * Loads one photo from the launching intent, fits it into an ImageView through a Matrix, and lets
 * the user drag it, pinch-zoom it and turn it in 90-degree steps under a crop overlay. On upload
 * it copies the pixels inside the overlay's rectangle from the view's drawing cache and compresses
 * them. Depending on the "type" extra, it then uploads the result as Base64 PNG on an AsyncTask or
 * stores it in the application and finishes with a result code. The three matrices are shared by
 * all gesture code: matrix is live, savedMatrix is the snapshot taken when a gesture starts, and
 * imageMatrix is the fitted start state used for resets. They exist only after getPostImangeView
 * has run for a loaded image.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.UserInfoCropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户头像的裁切
 *
 */
public class UserInfoImageCropAvatarActivity extends Activity implements View.OnClickListener{
	private static final String TAG = UserInfoImageCropAvatarActivity.class.getSimpleName();
	/**
	 * Request codes compared with the "name" extra to choose where the image comes from.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Result code set after a planet image is produced; onClick also returns the same value 4022
	 * as a literal.
	 */
	private final int PHOTO = 4022; // 取图

	private ProgressDialog mProgressDialog;

	private ImageView imageView; // 动态图片

	private TextView upload;

	private TextView navigateTitle;

	private TextView btntop_back; // 返回
	
	/**
	 * Compared against caller names in onClick; when it is null, pressing upload only dismisses
	 * the dialog.
	 */
	private String type = null; // 调用来源类型

	private LinearLayout pgbLoadinglayout; // 载入动画

	private UserInfoCropImage userInfoCropImage = null; // 裁切图层

	private Bitmap bm = null;

	private int captureleft;
	
	private Button btnTurnLeft;
	
	private Button btnTurnRight;

	private int capWithrigth, capbottom, capturetop; // capWithrigth裁切区右宽度

	private int width, height; // 屏的宽，高

	private long aid; // 活动ID

	private long mUid;

	/**
	 * Written by inputStreamBitmap on the worker thread and read right after it by the same
	 * doInBackground call.
	 */
	private String uploadImageStr = ""; // base64 icon image;

	/**
	 * Running total of degrees that may go below 0 or past 360; checkImage reapplies it in one
	 * postRotate after a reset.
	 */
	private int rotate = 0; // 旋转角度

	/**
	 * Kept in 0..3 by turnLeft and turnRight, and selects which edge test checkOutBox uses.
	 */
	private int turnType = 0; // 旋转状态 0~3，每次旋转90度

	/**
	 * Read once when the activity object is built; midPoint uses these as the zoom centre.
	 */
	private int screenHeight = YuexinApplication.getScreenHeight();
	private int screenWidth = YuexinApplication.getScreenWidth();
	private int windowWidth; // 屏幕宽度
	private int windowHeight;
	private int windowScreenStatusBar; //状态栏高度
	private int viewTitleHeight; // 标题栏的高度48dp 转换成当前屏幕的像素

	/** 动态缩放屏 */
	private Matrix matrix = null;
	private Matrix imageMatrix = null;
	private Matrix savedMatrix = null;
	private PointF start = null; // 初始点
	private PointF mid = null; // 中间点
	float[] valuesSize;  // 初始矩阵值
	float imageSize; // 缩小大小
	private float[] valuesZoomSize; // 当前矩阵值
	private int bitmapWidth, bitmapHight; // 原图大小
	private float smallScale = 1F; // 缩放比例
	private int postTransLateX = 0, postTransLateY = 0; // 缩放转移坐标
	/**
	 * Rotation pivot: pointX is half the view width, and pointY is the centre of a width-sized
	 * square starting at postTransLateY.
	 */
	private int pointX = 0, pointY = 0; // 旋转点坐标

	private boolean isImageStyle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfoimagecropimage);
		btnTurnLeft = (Button) findViewById(R.id.bt_turn_left);
		btnTurnRight = (Button) findViewById(R.id.bt_turn_right);
		imageView = (ImageView) findViewById(R.id.corp_image);
		upload = (TextView) findViewById(R.id.btnEvent);
		upload.setBackgroundResource(R.drawable.image_crop_upload);
		navigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		navigateTitle.setText(R.string.image_crop);
		upload.setEnabled(true);

		btntop_back = (TextView) findViewById(R.id.btntop_back);
		pgbLoadinglayout = (LinearLayout) findViewById(R.id.pgloading_layout);
		pgbLoadinglayout.setVisibility(View.GONE);
		userInfoCropImage = (UserInfoCropImage) findViewById(R.id.userInfoCropImage);

		btntop_back.setBackgroundResource(R.drawable.back_selector);

		btntop_back.setOnClickListener(this);
		upload.setOnClickListener(this);

		// 必要变量的初始化
		if (YuexinApplication.userAccount != null)
			mUid = YuexinApplication.userAccount.get_uid();

		// Allocated before init so the touch handlers can write into it even when no image gets
		// loaded.
		valuesZoomSize = new float[9];
		init();

	}

	/**
	 * 参数初始化
	 */
	public void init() {
		Intent it = getIntent();

		Bundle bundle = it.getExtras();

		// Without extras the activity finishes before the listeners and mProgressDialog are set
		// up, so the dialog stays null.
		if (bundle == null) {
			finish();
			return;
		}
		try {
			if (bundle.containsKey("type")) {
				type = bundle.getString("type");
			}

			if (bundle.containsKey("activityID")) {
				aid = bundle.getLong("activityID");
			}

			// 根据来源获取图片
			if (bundle.containsKey("name")) {
				// Any value other than the two request codes leaves uri null.
				int name = bundle.getInt("name");
				ContentResolver resolver = getContentResolver();
				Uri uri = null;
				if (name == CAMERA_WITH_DATA) {
					uri = (Uri) bundle.get("imguri");
				} else if (name == PHOTO_PICKED_WITH_DATA) {
					uri = getIntent().getData();

				}
				// Loads the full-size image; an OutOfMemoryError is caught by the Error branch,
				// which leaves bm null.
				bm = MediaStore.Images.Media.getBitmap(resolver, uri);
			}

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when loading failed, so the null case below shows its toast.
		setImageView(bm);

		btnTurnLeft.setOnClickListener(this);
		btnTurnRight.setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("图片处理中...");

	}

	/**
	 * 初始化图片
	 */
	public void setImageView(Bitmap bm) {
		if (bm != null) {
			// Returns the same bitmap it was given; its job here is to build the matrices and set
			// the fitted matrix on the view.
			bm = getPostImangeView(imageView, bm);
			imageView.setBackgroundDrawable(null);
			imageView.setImageBitmap(bm);

			// Each loaded image starts with one right turn, so turnType begins at 1 and rotate at
			// 90.
			turnRight();  // 图像加载旋转
		} else {
			SystemUtil.showToast(getApplicationContext(), "没有获取到图片");
			// Sets result 0 but does not finish, so the user leaves with the back button.
			this.setResult(0); // 没有图片
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 为了适配不同的手机型号和屏的大小，到时生成图片时也可以按着这个缩放比例生成(注意该缩放没有处理图片的大小，图片大小还是原先图片的大小)
	 * getPostImangeView 原始图片缩放 翻转
	 */
	private Bitmap getPostImangeView(ImageView imageview, Bitmap currbitmap) {
		// Creates fresh matrices; everything below and all gesture code depend on them being
		// non-null.
		variable_init();

		windowWidth = YuexinApplication.getScreenWidth();
		windowHeight = YuexinApplication.getScreenHeight();

		// 获取driver 的栏目，从而获取应用程序的高度
		windowScreenStatusBar = YuexinApplication.getScreenStatusBar();
		
		viewTitleHeight = SystemUtil.dip2px(this, 48); // 标题栏高度48dp转成当前屏幕的像素
	
		width = windowWidth; // 屏宽
		// Height left below the status bar and the 48dp title bar.
		height = windowHeight - windowScreenStatusBar - viewTitleHeight; // 屏高

		bitmapWidth = currbitmap.getWidth(); // bitmap 图片的大小
		bitmapHight = currbitmap.getHeight();

		imageview.setScaleType(ImageView.ScaleType.MATRIX); // 近距Matrix 对原图片矩阵变化
		
		// 按图片较短的一边计算缩放比例
		if (bitmapWidth > bitmapHight)
			smallScale = (float) (width + viewTitleHeight) / bitmapHight;
		else
			smallScale = (float) (width + viewTitleHeight) / bitmapWidth;

		matrix.postScale(smallScale, smallScale);

		// 当缩放比例确定了,得到原始图片的缩放后的大小
		int bitmapTargetWidth = (int) (bitmapWidth * smallScale); 
		int bitmapTargetHeight = (int) (bitmapHight * smallScale);

		// 当长，宽中的一边的缩放小于相应的屏幕边长时，在该方向移动图片
		if (bitmapTargetWidth < width) {
			// In that example 1088 is not below 720, so the X offset stays 0.
			postTransLateX = (width + viewTitleHeight - bitmapTargetWidth) / 2;
		}

		if (bitmapTargetHeight < height) {
			// With a usable height of 1134, the offset is (1134+96-816)/4 = 103 by integer
			// division, and the pivot becomes (360, 463).
			postTransLateY = (height + viewTitleHeight - bitmapTargetHeight) / 4;
		}

		pointX = width / 2;
		pointY = postTransLateY + pointX;

		matrix.postTranslate(postTransLateX, postTransLateY); // 当前图片平移到imageView中相应位置
		imageview.setImageMatrix(matrix);
		// Copies the fitted matrix back out of the view; valuesSize[0] is its scale entry.
		imageMatrix.set(imageview.getImageMatrix());
		imageMatrix.getValues(valuesSize);
		imageSize = valuesSize[0];

		return currbitmap;
	}

	/**
	 * 缩放，移动变量的初始化
	 */
	private void variable_init() {
		matrix = new Matrix();
		imageMatrix = new Matrix();
		savedMatrix = new Matrix();
		start = new PointF();
		mid = new PointF();
		valuesSize = new float[9];
		matrix.reset();
		imageMatrix.reset();
		savedMatrix.reset();

	}

	// 实现图片的缩放
	private float oldDist = 1f; // 两指初始距离
	private int NONE = 0;
	private int DRAG = 1;
	private int ZOOM = 2;
	private int mode = NONE;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		// Masking strips the pointer index, so second-finger down and up match whichever finger
		// index they come from.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (start != null)
				start.set(event.getX(), event.getY()); // 获取首次点的位置

			try {
				// The snapshot lets move rebuild from savedMatrix on each MOVE, so the offsets do
				// not pile up event after event.
				matrix.set(imageView.getImageMatrix());
				savedMatrix.set(matrix);
				mode = DRAG;
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (matrix != null) {
				// Baseline finger distance that ImageViewZoom divides by.
				oldDist = spacing(event);

				try {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (matrix != null) {
				try {
					matrix.getValues(valuesZoomSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// After a finger lifts, the remaining finger neither drags nor zooms until a new
			// first-finger down.
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // 移动
				move(event);
			} else if (mode == ZOOM) { // 缩放

				float newDist = spacing(event);
				// Spans of 10 pixels or less are skipped, so fingers that almost touch do not
				// produce a near-zero scale.
				if (newDist > 10f) {
					try {
						if (matrix != null && savedMatrix != null)
							ImageViewZoom(newDist);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			break;

		case MotionEvent.ACTION_UP:
			// Runs only when the last finger lifts, so the image may pass the box while it is
			// being moved.
			checkImage(); // 手指抬起时检测并修复图片位置
			break;

		}
		// The live matrix is pushed to the view after every event, including ones that changed
		// nothing.
		if (imageView != null)
			imageView.setImageMatrix(matrix);
		return true;
	}

	/**
	 * 修复超出平移图片的裁切区,包括各个旋转状态 ,当移动和缩放都超出裁切区，不好处理
	 */
	private void checkImage() {
		// 图片移动范围都是在裁切区,除非图太小
		boolean isOutBox = false;
		if (matrix != null) {
			matrix.getValues(valuesZoomSize);
			isOutBox = checkOutBox(valuesZoomSize); // 当前状态是否平移超出裁切区

		} else
			return;

		if (isOutBox) { // 超出范围，恢复初始状态

			// Resets to the fitted start state and drops any zoom; the total rotation is then
			// reapplied about the same pivot, because imageMatrix was captured before the
			// load-time turn.
			imageMatrix.getValues(valuesSize);
			matrix.setValues(valuesSize);
			matrix.postRotate(rotate, pointX, pointY); // 旋转后缩放图片相应的移动

			return;
		}

	}
	
	
	/**
	 * 判断当前图片位置是否会越过裁切区
	 */
	private boolean checkOutBox(float[] values) {

		boolean isOutBox = false;

		// A missing or malformed array counts as outside the box, which makes checkImage reset.
		if (values == null || values.length != 9)
			return true;

		// The index values are Android Matrix entries: 0 and 4 are scale, 1 and 3 are skew, 2 and
		// 5 are translation. Under a quarter turn the scale entries are 0 and the skew entries
		// carry the signed scale, so each case works out the image edges from the entries its
		// angle fills.
		switch (turnType) { // 根据翻转，判断图片当前位置是否越过裁切区
		case 0:
			Log.v(TAG, "正常");

			// Unrotated: out if the left edge is right of 0, the top is below the title bar, the
			// right edge is left of width, or the bottom is above viewTitleHeight plus width.
			if (values[2] > 0 || values[5] > viewTitleHeight
					|| values[0] * bitmapWidth + values[2] < width
					|| values[0] * bitmapHight - viewTitleHeight + values[5] < width) {
				isOutBox = true;
			}
			break;

		case 1:
			// Quarter turn clockwise: translation X is the right edge, and the left edge is that
			// minus the scaled height; the top is translation Y, and the bottom adds the scaled
			// width.
			if (values[5] > viewTitleHeight
					|| values[2] - values[3] * bitmapHight > 0
					|| values[2] < width
					|| values[5] + values[3] * bitmapWidth < viewTitleHeight + width) {
				isOutBox = true;
			}
			break;

		case 2:
			// Half turn: both scale entries are negative, so the image extends left of and above
			// the translation point.
			if (values[2] + values[0] * bitmapWidth > 0
					|| values[5] + values[0] * bitmapHight > viewTitleHeight
					|| values[5] < width
					|| values[2] < width + viewTitleHeight) {
				isOutBox = true;
			}
			break;

		case 3:
			// Three-quarter turn: translation X is the left edge and translation Y is the bottom;
			// the skew entries give the right and top edges.
			if (values[2] > 0 || values[5] - values[1] * bitmapWidth > viewTitleHeight
					|| values[2] + values[1] * bitmapHight < width
					|| values[5] < width + viewTitleHeight) 
			{
				isOutBox = true;

			}

			break;

		default:
			isOutBox = true;
			break;
		}

		return isOutBox;
	}

	/**
	 * 缩放操作
	 */
	private void ImageViewZoom(float newDist) {
		matrix.getValues(valuesZoomSize); // 临时保存当前本区域
		// Relative to the span when the second finger went down: 200 to 300 pixels gives 1.5. It
		// is applied to savedMatrix, so successive MOVE events do not multiply.
		float scale = newDist / oldDist;

		matrix.set(savedMatrix);
		matrix.postScale(scale, scale, mid.x, mid.y); // 以中心点为缩放中心
	}

	/**
	 * 平移操作
	 */
	private void move(MotionEvent event) {

		try {
			matrix.getValues(valuesZoomSize);
			matrix.set(savedMatrix);
			// Dividing by 1.5 moves the image two thirds of the finger travel, so 150 pixels of
			// finger motion gives 100 pixels.
			float dx = (event.getX() - start.x) / 1.5f;
			float dy = (event.getY() - start.y) / 1.5f;
			matrix.postTranslate(dx, dy);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取两点之间的距离
	 */
	private float spacing(MotionEvent event) {
		// Needs two pointers, so it is called only on second-finger down and during ZOOM moves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 缩放中心点设为屏幕中心
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Ignores the touch positions and always zooms about the screen centre.
		point.set(screenWidth / 2, screenHeight / 2);
	}

	/** 根据裁切图层的范围，取出照片原图中裁切的部分 */
	private Bitmap cropImage() {
		captureleft = userInfoCropImage.getCaptureRect().left; // 区域左坐标
		capWithrigth = userInfoCropImage.getCaptureRect().right; // 区域右坐标
		capturetop = userInfoCropImage.getCaptureRect().top; // 区域顶部坐标
		capbottom = userInfoCropImage.getCaptureRect().bottom; // 区域底部坐标

		// Width and height of the overlay rectangle, in the ImageView's pixel space.
		int cropwith = capWithrigth - captureleft;
		int crophight = capbottom - capturetop;

		Bitmap croppedImage = null;
		Bitmap mBitmap = null;

		try {
			imageView.buildDrawingCache();
			// The cache holds the view as drawn, with the matrix transform applied, so the crop is
			// taken at on-screen resolution rather than the original photo's.
			mBitmap = imageView.getDrawingCache();
			imageView.setDrawingCacheEnabled(false);

			// 图片裁切
			croppedImage = Bitmap.createBitmap(mBitmap, captureleft,
					capturetop, cropwith, crophight, null, false);

			// The drawing cache is released only after the crop has been copied out of it.
			if (mBitmap != null)
				imageView.destroyDrawingCache();
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return croppedImage == null ? null : SystemUtil.compressImage(croppedImage);
	}

	/**
	 * 上传照片
	 */
	private void addPhoto(final Bitmap bm, final int type) {
		AsyncTask<Void, Integer, Integer> mAsyncTask = new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
				mProgressDialog.show();
				mProgressDialog.setMessage("图片上传中...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Stays 0 if a service call throws, so a failure toast is shown.
				int re = 0;

				try {
					if (bm != null) {
						inputStreamBitmap(bm); // 获得要上传的图片
					}
					// 0 updates the user avatar, 1 adds an album photo, and 2 posts an activity
					// image; only case 1 passes the service's own code straight through.
					switch (type) {
					case 0:
						boolean isOK = UserAccountService.updateUserAv(mUid, uploadImageStr,
								YuexinApplication.userAccount.getToken());
						
						if (isOK)
							re = 1;
						else
							re = 0;
						break;
					case 1:
						re = UserAccountService.addPhoto(mUid, "", uploadImageStr,
								YuexinApplication.userAccount.getToken());
						break;
					case 2:
                        boolean isTrue = UserActivityService.postActivityImage(aid, mUid,
                            "", uploadImageStr);
                        if (isTrue)
                            re = 1;
                        else
                            re = 0;
                        break;
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return re;
			}

			@Override
			protected void onPostExecute(Integer result) {
				mProgressDialog.dismiss();
				super.onPostExecute(result);

				// -2 and -1 can arrive only from UserAccountService.addPhoto; other unlisted
				// values show nothing.
				switch (result) {
				case -2:

					SystemUtil.showToast(UserInfoImageCropAvatarActivity.this,
							getString(R.string.upload_nopic));
					break;
				case -1:
					SystemUtil
							.showToast(UserInfoImageCropAvatarActivity.this, getString(R.string.upload_error));
					break;
				case 0:
					SystemUtil.showToast(UserInfoImageCropAvatarActivity.this, getString(R.string.upload_fail));
					break;
				case 1:
					SystemUtil.showToast(UserInfoImageCropAvatarActivity.this, getString(R.string.upload_success));
					// Result 1 tells the caller the upload succeeded.
					UserInfoImageCropAvatarActivity.this.setResult(1);
					UserInfoImageCropAvatarActivity.this.finish();
					break;
				}

			}
		};
		mAsyncTask.execute();
	}
	
	/**
	 * 将bitmap图片转换成base64格式的数据
	 */
	public void inputStreamBitmap(Bitmap bm) {
		try {

			// 获取base64格式的icon
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect. On any failure the field
			// keeps its previous value.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			byte[] bytes = bStream.toByteArray();
			Base64Encoder b = new Base64Encoder();
			uploadImageStr = b.GetEncoded(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到登录页
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(UserInfoImageCropAvatarActivity.this, LoginActivity.class);
		// Opens the login screen and closes this one, which triggers onDestroy to dismiss the
		// dialog shown before it.
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btnEvent:
	
				// Shown before cropping; each path that starts no task and does not finish
				// dismisses it itself.
				mProgressDialog.show();
				Bitmap croppedImage = cropImage(); // 获得裁剪过的原始图片
				if (croppedImage == null) {
					mProgressDialog.dismiss();
					SystemUtil.showToast(UserInfoImageCropAvatarActivity.this, getString(R.string.upload_fail));
					break;
				}

				if (type != null) {
					
					if(type.equals("StarPlanetAddActivity")){ //星球头像
						staPlanetaddPhoto(croppedImage);
					}else if (type.equals("UserInfoActivity")){ //用户头像
						// A uid of 0 means no signed-in account was found in onCreate.
						if (mUid == 0)
							login();
						else
							addPhoto(croppedImage, 0);
					   }else if (type.equals("UserPhotos")){ //用户照片Album
							addPhoto(croppedImage, 1);
					   }else if (type.equals("ActivityPhotos")) {  //活动照片
						if (aid > 0) 
							addPhoto(croppedImage, 2);
						else
							mProgressDialog.dismiss();
					   }
					   else if (type.equals("StarPlanetNewSubjectActivity") || type.equals("RegisterFourthActivity") || type.equals("StarThingsAddActivity")) { //星球新鲜事
							
						     // The caller reads the image from the application object; 4022 equals
						     // PHOTO.
						     YuexinApplication.setPlanetbitmap(croppedImage);
							 setResult(4022);
							 finish();
					   }

				} else {
					mProgressDialog.dismiss();
				}
				break;
			case R.id.bt_turn_left:
				turnLeft();
				break;

			case R.id.bt_turn_right:
				turnRight();
				break;
			
			}
		}
		
		private void turnLeft()
		{   
			if (matrix == null)
				return;
			isImageStyle = !isImageStyle;
			// Wraps from 0 to 3, so four left turns bring the image back to the starting state.
			turnType--;
			if (turnType < 0) // 到初始位置
				turnType = 3;
		
			rotate -= 90;
			savedMatrix.set(matrix);
			// Rotates about the same pivot used for the load-time turn and for checkImage resets.
			matrix.postRotate(-90, pointX, pointY);
			imageView.setImageMatrix(matrix);
		  
		}
		
		private void turnRight()
		{
			if (matrix == null)
				return;
			isImageStyle = !isImageStyle;
			// Example: at load, turnType goes from 0 to 1 and rotate from 90 to 180 on the next
			// right turn.
			turnType++;
			if (turnType > 3) // 到初试位置
				turnType = 0;
			rotate += 90;
			savedMatrix.set(matrix);
			matrix.postRotate(90, pointX, pointY);
			imageView.setImageMatrix(matrix);
			
		}
		
		
		/**
		 * 添加星球头像
		 */
		private void staPlanetaddPhoto(final Bitmap bm)
		{
			AsyncTask<Void, Bitmap, Bitmap> mAsyncTask = new AsyncTask<Void, Bitmap, Bitmap>() {
				@Override
                protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog.show();
				}
	
				@Override
                protected Bitmap doInBackground(Void... params) {

					// Rounding runs on the worker thread; the result goes to the application
					// before the activity finishes with PHOTO.
					Bitmap bitmap = SystemUtil.getRoundedCornerBitmap(UserInfoImageCropAvatarActivity.this, bm);
					YuexinApplication.setPlanetbitmap(bitmap);
					return bitmap;
					
				}
	
				@Override
                protected void onPostExecute(Bitmap result) {
					mProgressDialog.dismiss();
					super.onPostExecute(result);
        		    UserInfoImageCropAvatarActivity.this.setResult(PHOTO);
				    UserInfoImageCropAvatarActivity.this.finish();
				}
			};
			mAsyncTask.execute();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing avoids leaking its window when the activity is
		// destroyed.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// The ImageView shows this same bitmap, so it is recycled only once the activity is going
		// away.
		if (bm != null && !bm.isRecycled())
			bm.recycle();
	}

}
