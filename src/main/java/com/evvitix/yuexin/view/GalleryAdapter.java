/*
 * Feeds a Gallery with UserActivity entries as an endless strip. getCount reports a huge count
 * whenever the list is non-empty, and getView maps each position back onto the list by modulo.
 * Each row is inflated once and its views are cached in a Holder tag. The row is then filled with
 * the activity name and either the placeholder drawable or an image loaded through
 * SystemUtil.setImage, using the shared AsyncImageLoader and the owning Gallery.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	
	private List<UserActivity> mActivities;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private Gallery mGallery;
	
	public GalleryAdapter(Context mContext,Gallery mGallery , List<UserActivity> mActivityList ) {
		super();
		this.layoutInflater = LayoutInflater.from(mContext);
		this.mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.mGallery = mGallery ;
		// The caller's list is held, not copied, so later changes to it show on the next getView.
		// A null list becomes an empty one so that getCount and getView never dereference null.
		this.mActivities = mActivityList;
		if (null == mActivities)
		{
			mActivities = new ArrayList<UserActivity>();
		}
	}

	@Override
	public int getCount() {
		// endless scrolling: the position wraps around the list in getView
		return (mActivities.size() > 0 ? Integer.MAX_VALUE : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a UserActivity; with wrapped positions the real list index
		// is position % size.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position , View convertView , ViewGroup parent) {
		Holder holder;
		if (mActivities.size() > 0)
		{
			// Example: with 3 activities, position 7 maps to index 1, so scrolling past the end
			// starts over at the first entry.
			UserActivity activity = mActivities.get(position % mActivities.size());
			if (activity == null)
				return null;
			View view = convertView;
			if (view == null)
			{
				holder = new Holder();
				view = layoutInflater.inflate(R.layout.gallery_item, null);
				holder.imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
				holder.txtTitle =(TextView)view.findViewById(R.id.txtTitle);
				// Forces the photo to fill the row's width whatever the layout declares; this is
				// done only at inflation because recycled views keep the setting.
				holder.imgPhoto.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
				view.setTag(holder);
			}
			else
			{
				holder = (Holder)view.getTag();
			}
			
			
			holder.txtTitle.setText(activity.getName());
			String uri = "http://img.appdata.example/userActivityLogo/"+activity.getImgurl();
			if(activity.getImgurl() == null || (activity.getImgurl().equals("")))
			{
				holder.imgPhoto.setImageResource(R.drawable.qqq);
				// Replaces whatever tag the recycled image view held with an empty string when the
				// row shows the placeholder.
				holder.imgPhoto.setTag("");
			}
			else
			{
				SystemUtil.setImage(holder.imgPhoto, uri, "images/activity/logo/", mAsyncImageLoader, true,mGallery, null);
			}
			return view;
		}
		// With an empty list there is nothing to bind, so the recycled view (possibly null) is
		// handed back unchanged; getCount reports 0 in that case.
		return convertView;
	}
	
	private class Holder {
		private ImageView imgPhoto;
		private TextView txtTitle;
	}
}
