package com.evvitix.yuexin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.HumanPhotosActivity;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;

import java.io.Serializable;
import java.util.List;

/**
 * Grid cell whose first child is an ImageView that shows a placeholder, gets a randomized height
 * and takes the cell's position as its id, and is then filled by WaterFallImageLoaderTask.
 * Clicking the image opens HumanPhotosActivity with either the user's Photo list or the activity
 * image list, plus the clicked position and the delete flag. WaterFallImageViewControl sets the
 * lists, uid and putExtratype before clicks arrive. The context must be an Activity for
 * startActivityForResult.
 */
public class WaterFallImageViewLayout extends LinearLayout implements View.OnClickListener {
	
	private static final String TAG= "WaterFallImageViewLayout";

	private ImageView imageView = null;
	
	private Context context = null;
	
	private int type = 0;
	
	private boolean isDelete = false;
	
	/**
	 * Set only for user album cells, and sent as "photos" on click.
	 */
	private List<Photo> mPhotost = null; 
	
	private List<ActivityImage> activityImagelist = null;
	
	public String putExtratype;
	
	private long mUid ;
	
	public long getmUid() {
		return mUid;
	}

	public void setmUid(long mUid) {
		this.mUid = mUid;
	}

	/**
	 * Leaves context null. setData and onClick rely on the context stored by the two-argument
	 * constructor, which is the one used when inflating.
	 */
	public WaterFallImageViewLayout(Context context) {
		super(context);
	}
	
	public WaterFallImageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 初始化对象
	 */
	public void initLayout(){
		// Requires the item layout's first child to be an ImageView. The placeholder stays until
		// the loader's bitmap arrives.
		imageView = (ImageView) this.getChildAt(0);
		imageView.setImageResource(R.drawable.qqq);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setOnClickListener(this);
	}
	
	/**
	 * 设置imageView的layout
	 * @param position
	 */
	public void setLayoutParams(int position){
		// Height is one fifth of the screen height plus 0 to 19 pixels. For example, a 1920-pixel
		// screen gives 384 to 403, which staggers the columns.
		int hight = randomHight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.height = hight;
		imageView.setLayoutParams(lp);
		// The id stores the list position, which onClick sends as "postion".
		imageView.setId(position);
	}
	
	public void setData(String uriPath, View view, int type, boolean isDelete){
		Log.v(TAG, "uriPath:" + uriPath);
		this.type = type;
		this.isDelete = isDelete;
		// Loads into the first child of the view passed in, which need not be this layout's stored
		// imageView.
		ImageView imageView = (ImageView)((ViewGroup) view).getChildAt(0);
		WaterFallImageLoaderTask imageLoaderTask = new WaterFallImageLoaderTask(context, imageView, uriPath, type);
		imageLoaderTask.execute();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    	Paint mPaint = new Paint();  
		mPaint.setColor(Color.rgb(225, 225, 225));  
		mPaint.setStyle(Paint.Style.STROKE);  
    	// Draws a light grey outline inset by 1 pixel horizontally and 2 pixels vertically.
    	canvas.drawRect(new Rect(1, 2, getWidth()-1, getHeight()-2), mPaint);
	}
	
	public int randomHight(){
		// Math.random() is in [0, 1), so i ranges from 0 to 19.
		int i = (int) (Math.random() * 20);
		return createRand(i);
	}
	
	public int createRand(int mathRandom){
		return YuexinApplication.getScreenHeight()/5 +  mathRandom;
		
	}

	@Override
	public void onClick(View v) {
		if(imageView == v){
			Intent intent = new Intent();
			// Must match the type string from WaterFallImageViewControl; for any other value the
			// activity list is sent instead.
			if(this.putExtratype != null && putExtratype.equals("UserInfoActivity")){
				intent.putExtra("type", "UserInfoActivity");
				intent.putExtra("photos", (Serializable)mPhotost);
				intent.putExtra("mUid", mUid);
			}else{
				intent.putExtra("listPicUrl", (Serializable)activityImagelist);
			}
			intent.putExtra("postion", imageView.getId());
			intent.putExtra("isDelete", isDelete);
			// Request code 1 lets the calling Activity pick out this viewer's result.
			intent.setClass(this.context, HumanPhotosActivity.class);
			((Activity)context).startActivityForResult(intent,1);
		}
	}

	public List<Photo> getmPhotost() {
		return mPhotost;
	}

	public void setmPhotost(List<Photo> mPhotost) {
		this.mPhotost = mPhotost;
	}

	public List<ActivityImage> getActivityImagelist() {
		return activityImagelist;
	}

	public void setActivityImagelist(List<ActivityImage> activityImagelist) {
		this.activityImagelist = activityImagelist;
	}

	public String getPutExtratype() {
		return putExtratype;
	}

	public void setPutExtratype(String putExtratype) {
		this.putExtratype = putExtratype;
	}
}
