/*
 * Adapter for a waterfall grid that works in one of two modes: a photo list with a type string, or
 * an activity-image list with a delete flag. A null type selects the activity-image list for both
 * the count and the items. Row views come from a WaterFallImageViewControl, which also sizes and
 * fills them; the adapter passes it both lists and the user id on every bind.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.Photo;

import java.util.List;

public class WaterFallApdater extends BaseAdapter {

	private List<Photo> mPhotost = null;
	private List<ActivityImage> activityImagelist = null;
	private WaterFallImageViewControl waterFallImageViewControl;
	private String type = null;
	
	/**
	 * 0 until setmUid is called; passed to each row bind.
	 */
	private long mUid;
	
	public WaterFallApdater(Context mContext, List<Photo> photos,int width,String type) {
		mPhotost = photos;
		this.type = type;
		waterFallImageViewControl = new WaterFallImageViewControl(mContext,type);
	}
	
	public WaterFallApdater(Context mContext, List<ActivityImage> activityImages,int width,Boolean isDelete) {
		activityImagelist = activityImages;
		// type stays null here, which routes getCount and getItem to activityImagelist. isDelete
		// must be non-null because it is unboxed.
		waterFallImageViewControl = new WaterFallImageViewControl(mContext,isDelete.booleanValue());
	}

	@Override
	public int getCount() {
		int count;
		if(type == null)
			count = activityImagelist.size();
		else
			count = mPhotost.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object;
		if(type == null){
			object = activityImagelist.get(position);
		}else{
			object = mPhotost.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new views come from the control; recycled views are laid out and filled again.
			convertView = waterFallImageViewControl.getView();
		}

		waterFallImageViewControl.setLayout(convertView, position);
		waterFallImageViewControl.setdata(convertView, position,activityImagelist,mPhotost,mUid);
		return convertView;
	}

	public List<Photo> getmPhotost() {
		return mPhotost;
	}

	/**
	 * Replacing a list does not refresh rows already shown.
	 */
	public void setmPhotost(List<Photo> mPhotost) {
		this.mPhotost = mPhotost;
	}

	public List<ActivityImage> getActivityImagelist() {
		return activityImagelist;
	}

	public void setActivityImagelist(List<ActivityImage> activityImagelist) {
		this.activityImagelist = activityImagelist;
	}

	public long getmUid() {
		return mUid;
	}

	public void setmUid(long mUid) {
		this.mUid = mUid;
	}

}
