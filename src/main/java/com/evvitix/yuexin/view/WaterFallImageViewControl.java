/*
 * Binds one waterfall grid cell: getView inflates the item layout, setLayout prepares it, and
 * setdata picks the image URL by position and starts its loader. setLayout must run before setdata
 * on the same view, because setdata hands the lists to the layout stored by setLayout before it
 * re-reads the view. The type string "UserInfoActivity" selects the user album's Photo list; any
 * other value, including the null left by the boolean constructor, uses the activity image list.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;

import java.util.List;

/**
 * @Description: 瀑布流图片控制类
 */
public class WaterFallImageViewControl {
	
	private Context context = null;
	
	private WaterFallImageViewLayout waterFallImageView = null;
	
	private View view = null;
	
	private LayoutInflater layoutInflater = null;
	
	/**
	 * Compared with "UserInfoActivity" in setdata, and passed to the layout so its click handler
	 * sends the matching extras.
	 */
	private String type = null;
	
	/**
	 * Set only by the album constructor. It is forwarded to the layout and from there to the photo
	 * viewer.
	 */
	private boolean isDelete = false;

	/**
	 * 构造函数（用于活动）
	 * @param context context
	 * @param type 属性标识也就是 type
	 */
	public WaterFallImageViewControl(Context context,String type){
		this.context = context;
		this.type = type;
		layoutInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * 构造函数（用于用户详细资料内我的相册）
	 * @param context
	 * @param isDelete
	 */
	public WaterFallImageViewControl(Context context,boolean isDelete){
		this.context = context;
		this.isDelete = isDelete;
		layoutInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * 获取活动的的子view
	 * @return
	 */
	public View getView(){
		view = layoutInflater.inflate(R.layout.waterfallitem, null);
		return view;
	}
	
	/**
	 * 初始化view的layout
	 * @param view
	 * @param position
	 */
	public void setLayout(View view, int position){
		waterFallImageView = (WaterFallImageViewLayout) view;
		waterFallImageView.initLayout();
		waterFallImageView.setLayoutParams(position);
		waterFallImageView.setPutExtratype(type);
	}
	
	/**
	 * 初始化数据
	 * @param view
	 * @param postion
	 * @param activityImagelist
	 * @param mPhotost
	 * @param mUid
	 */
	public void setdata(View view, int postion, List<ActivityImage> activityImagelist, List<Photo> mPhotost, long mUid){
		String urlPath = null;
		// userType becomes the loader's folder type: 1 for activity images, 2 for user photos.
		int userType = 1;
		if(type != null && type.equals("UserInfoActivity")){
			userType = 2;
			if(mPhotost != null && mPhotost.size()>0){
				// postion must be a valid index in the list. A null or empty list leaves urlPath
				// null.
				urlPath = mPhotost.get(postion).getImgUrl();
				waterFallImageView.setmPhotost(mPhotost);
				waterFallImageView.setmUid(mUid);
			}
		}else{
			if(activityImagelist != null && activityImagelist.size()>0){
				urlPath = activityImagelist.get(postion).getMinImageSrc();
			}
			waterFallImageView.setActivityImagelist(activityImagelist);
		}
		// Re-reads the given view so the load targets it even if setLayout was last called with
		// another view.
		waterFallImageView = (WaterFallImageViewLayout) view;
		waterFallImageView.setData(urlPath, waterFallImageView ,userType,isDelete);
	}

}
