/*
 * Supplies photos to a Gallery from one of two lists chosen by state: 1 reads activityImagelist,
 * any other value reads mPhotos. Callers set the list through setmPhotos or setActivityImagelist;
 * getCount and getItem return 0 and null while the selected list is unset. getView builds an image
 * URL from a fixed host prefix plus the item's path, shows the qqq placeholder, then hands the
 * URL, a cache folder, the loader and the gallery to SystemUtil.setImage. In the non-full-screen
 * mode items are 70 dp squares and the constructor shifts the gallery left with a negative margin.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private List<Photo> mPhotos;
	private Gallery mGallery;
	private boolean mIsFullScreen;
	/**
	 * Item size of 70 dp each way, converted to pixels once at construction and applied only when
	 * not full screen.
	 */
	private int width = 0;
	private int height = 0;
	private int marginLeft = 0;

	private List<ActivityImage> activityImagelist = null;

	private long state = 0;				// 0用户相册    1活动相册

	public PhotoAdapter(Context mContext,Gallery mGallery,boolean isFullScreen,long state)
	{
		layoutInflater = LayoutInflater.from(mContext);
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.mGallery = mGallery;
		this.mIsFullScreen = isFullScreen;
		this.state = state;
		width = SystemUtil.dip2px(mContext, 70);
		height = SystemUtil.dip2px(mContext, 70);
		// Only thumbnail mode gets a 20 dp left margin per item and the left-shifted gallery.
		if (!isFullScreen) {
			marginLeft = SystemUtil.dip2px(mContext, 20);
			alignGalleryToLeft(mContext, mGallery, width,SystemUtil.dip2px(mContext, 15));
		}
	}
	@Override
	public int getCount()
	{
		int count = 0;
		// state 1 selects activityImagelist; every other value falls back to mPhotos.
		if (state == 1) {
			if (activityImagelist != null) {
				count = activityImagelist.size();
			}
		}else {
			if (mPhotos != null) {
				count = mPhotos.size();
			} 
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		Object object = null;
		if (state == 1) {
			if (activityImagelist != null) {
				object = activityImagelist.get(position);
			}
		}else {
			if (mPhotos != null) {
				object = mPhotos.get(position);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		String imgString = null;
		if (state == 1) {
			if (activityImagelist != null) {
				// Position is wrapped by the list size, so positions past the end map back onto
				// the list; for example 7 with 5 images reads index 2.
				position = position % activityImagelist.size();
				if (activityImagelist.get(position)!= null) {
					String url = activityImagelist.get(position).getImgSrc();
					imgString = "http://img.uvfun.com/userActivity/"+ url;
				}
			}
			
		}else {
			// Same wrap for mPhotos; a null entry yields no view at all.
			Photo photoData=mPhotos.get((position) % mPhotos.size());
			if (photoData == null) {
				return null;
			}
			// A null or empty URL leaves imgString null, so only the placeholder shows.
			if (photoData.getImgUrl() != null&&!photoData.getImgUrl().equals("")) {
				String userImgString = photoData.getImgUrl();
				imgString = "http://img.uvfun.com/UserPhotos/" + userImgString;
			}
		}
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.human_photos_item,null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.pgloading_layout = (LinearLayout) convertView.findViewById(R.id.pgloading_layout);
			// Sizing is applied once, when the row is inflated; recycled rows keep it, which works
			// because one adapter always uses a single mode.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imgPhoto.getLayoutParams();
			if (mIsFullScreen) {
				params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				holder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else {
				// In thumbnail mode the loading layout is dropped, so setImage receives null for
				// it.
				holder.pgloading_layout=null;
				params.width = width;
				params.height = height;
				params.setMargins(marginLeft, 0, 0, 0);
			}
			holder.imgPhoto.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// The placeholder is set before every load so a recycled row does not keep the previous
		// item's picture while the new one arrives.
		holder.imgPhoto.setImageResource(R.drawable.qqq);

		if (imgString != null) {
			if (state == 1) {
				// The two sources differ only in the cache folder passed.
				SystemUtil.setImage(holder.imgPhoto,imgString, "images/activity/image/", mAsyncImageLoader,true,mGallery,holder.pgloading_layout);
			}else {
				SystemUtil.setImage(holder.imgPhoto,imgString, "images/photos/", mAsyncImageLoader,true,mGallery,holder.pgloading_layout);
			}
		}
		return convertView;
	}

	private class Holder
	{
		private ImageView imgPhoto;
		private LinearLayout pgloading_layout = null;
	}

	public List<Photo> getmPhotos()
	{
		return mPhotos;
	}

	public void setmPhotos(List<Photo> mPhotos)
	{
		this.mPhotos = mPhotos;
	}

	public List<ActivityImage> getActivityImagelist() {
		return activityImagelist;
	}

	public void setActivityImagelist(List<ActivityImage> activityImagelist) {
		this.activityImagelist = activityImagelist;
	}
	
	/**
	 * 重写gallery_layout布局
	 * @param context
	 * @param gallery
	 * @param itemWidth
	 * @param overSpace
	 */
	private void alignGalleryToLeft(Context context, Gallery gallery, int itemWidth,int overSpace){
	    // Shifts the gallery's left margin negative so items start toward the screen's left edge
	    // instead of centered; with no known screen width nothing changes.
	    int screenWidth = YuexinApplication.getScreenWidth();
	    
	    if(0 < screenWidth){
	 
	        int space;
	 
	        //左侧只显示一点点Item时，计算一半Item显示在左侧时的负边距
	        if(screenWidth <= itemWidth){
	            // When the screen is no wider than one item, e.g. screen 200 and item 240, space
	            // is 100 - 120 = -20, giving a +20 margin.
	            space = (screenWidth / 2) - (itemWidth / 2);
	 
	        //左侧显示半个Item时，计算在额外的宽度值
	        }else{
	            // Otherwise half the screen plus 30 dp; e.g. screen 720 with 30 dp = 60 px gives
	            // space 420 and a left margin of -420.
	            space = (screenWidth / 2) + SystemUtil.dip2px(context, 30);
	        }
	 
	        // The cast requires the gallery's parent to supply MarginLayoutParams; the top, right
	        // and bottom margins are kept.
	        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
	        mlp.setMargins(-space, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	    }
	}
}
