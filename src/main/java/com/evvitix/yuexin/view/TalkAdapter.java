/*
 * Feeds a list view with talk rows, each showing the author's name, a formatted creation time, the
 * text and an avatar. Row views are recycled through a Holder kept in the view tag. Avatars come
 * from an asynchronous loader whose callback searches the visible children of the given
 * pull-to-refresh list for the image view tagged with the finished URL. A row's image tag is
 * therefore the only link between a pending download and the view that should show it.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.ActivityTalk;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkAdapter extends BaseAdapter{

	/**
	 * Either the caller's list, used as given, or a new empty list when null was passed, so
	 * getCount never sees null.
	 */
	private List<ActivityTalk> mActivityTalks;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Searched by the image callback; it must be the list this adapter is attached to, or loaded
	 * avatars never reach a row.
	 */
	private PullToRefreshListView lsvTalk;
	
	public TalkAdapter(Context mContext,List<ActivityTalk> talks,PullToRefreshListView lsvTalk){
		if(talks == null){
			mActivityTalks = new ArrayList<ActivityTalk>();
		}else{
			mActivityTalks = talks;
		}
		layoutInflater = LayoutInflater.from(mContext);
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.lsvTalk = lsvTalk;
	}
	
	@Override
	public int getCount() {
		return mActivityTalks.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivityTalks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityTalk mActivityTalk = mActivityTalks.get(position);
		// A null entry yields a null view instead of a row.
		if(mActivityTalk == null){
			return null;
		}
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			// Inflating only when no recycled view is offered keeps the findViewById lookups to
			// once per row view; a recycled view brings its Holder back through the tag.
			convertView = layoutInflater.inflate(R.layout.talk_item, null);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
			holder.txtContent = (TextView)convertView.findViewById(R.id.txtContent);
			holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
			holder.imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		holder.txtTime.setText(SystemUtil.getYear(mActivityTalk.getCreateTime()));
		holder.txtContent.setText(mActivityTalk.getContent());
		UserAccount mUserAccount = mActivityTalk.getUserAccount();
		if(mUserAccount != null){
			holder.txtTitle.setText(mUserAccount.getDiminutive());
			String strUrl = mUserAccount.get_avatar();
			if(strUrl == null||strUrl.equals("")){
				// Resetting the tag to empty matters for recycled rows: a download still pending
				// for the row's previous URL no longer finds this view.
				holder.imgAvatar.setTag("");
				holder.imgAvatar.setImageResource(R.drawable.qqq);
			}else{
				strUrl = "http://img.photos.example/avatar/" + strUrl;
				setImgBg(holder.imgAvatar, strUrl);
			}
		}else{
			holder.imgAvatar.setTag("");
			holder.imgAvatar.setImageResource(R.drawable.qqq);
		}
		return convertView;
	}
	
	private class Holder{
		private TextView txtTitle;
		private TextView txtTime;
		private TextView txtContent;
		private ImageView imgAvatar;
	}
	
	private void setImgBg(ImageView img,String url){
		// The tag is set before loading. The callback looks the views up by URL in every row, so a row recycled
		// to another URL in the meantime is not found and the late drawable is dropped.
		img.setTag(url);
		// The cache key passed is the text after the last slash, so for ".../avatar/a1.png" it is
		// "a1.png". A non-null return is a cached drawable shown at once; null means the callback
		// delivers it later.
		Drawable cacheImage = mAsyncImageLoader.loadDrawable(url, url.substring(url.lastIndexOf("/")+1), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				for (int i = 0; i < lsvTalk.getChildCount(); i++) {
					ImageView imageViewByTag = (ImageView) lsvTalk.getChildAt(i).findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}
		},null);
		
		if (cacheImage == null) {
			// Placeholder shown until the callback replaces it.
			img.setImageResource(R.drawable.qqq);
		} else {
			img.setImageDrawable(cacheImage);
		}
	}
}
