/*
 * Binds a list of Medal entries to ListView rows, each showing an avatar, a name and a
 * description, and reuses inflated views through a Holder tag. Avatars go through
 * AsyncImageLoader. The ImageView is first tagged with its URL. A drawable returned at once by
 * loadDrawable is shown directly; otherwise the placeholder appears. When the load completes, the
 * callback searches the ListView's current rows for a view still tagged with that URL. A row
 * recycled for another medal carries a different tag, so a late image reaches only rows that still
 * want it.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LableAdapter extends BaseAdapter
{
	private List<Medal> medals = new ArrayList<Medal>();

	private LayoutInflater layoutInflater;

	private ListView lstViewPlanet;

	private AsyncImageLoader mAsyncImageLoader;

	public LableAdapter(Context mContext, List<Medal> medals, ListView lstViewPlanet)
	{
		super();
		this.medals = medals;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.lstViewPlanet = lstViewPlanet;
		this.mAsyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int getCount()
	{
			return medals.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null rather than throwing for a position outside the list.
		return medals.size() > position && medals.size() > 0 ? medals.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Out-of-range positions and null entries yield a null view instead of an exception.
		if (position < 0 || position >= medals.size())
			return null;
		View view = convertView;	
		final Medal curMedal = medals.get(position);
		if (curMedal == null)
			return null;
		Holder holder;
		if (view == null)
		{
			 holder = new Holder();
			view = layoutInflater.inflate(R.layout.lable_item, null);
			holder.ImgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
			holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			holder.txtDetail = (TextView) view.findViewById(R.id.txtDetail);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder)view.getTag();
		}
		
		String bgUrl;
		
		//加载模块头像
		if(!curMedal.getImgSrc().equals(""))
		{
			bgUrl = "http://img.appdata.example/medal/"+curMedal.getImgSrc();
			setImgBg(holder.ImgAvatar,mAsyncImageLoader, bgUrl);
		}
		else
		{
			// Clearing the tag keeps an earlier load for this recycled view from matching it in
			// the callback's tag search.
			holder.ImgAvatar.setTag(null);
			holder.ImgAvatar.setImageResource(R.drawable.qqq);
		}
		//加载模块名称
		holder.txtTitle.setText(curMedal.getName());
		
		//加载模块简介
		holder.txtDetail.setText(curMedal.getDescription());
			
		return view;
	}
	/**
	 * 图片异步加载
	 * @param view
	 * @param mAsyncImageLoader
	 * @param url
	 */
	private void setImgBg(ImageView view,AsyncImageLoader mAsyncImageLoader,String url){
		
		view.setTag(url);
		final String imageUrl = url;
		
		// The file name given to the loader is the URL's last path segment; for example, a URL
		// ending in /a/b.png yields b.png.
		Drawable cacheImage = mAsyncImageLoader.loadDrawable(imageUrl,imageUrl.substring(imageUrl.lastIndexOf("/") + 1), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Searches every row of the list view for a view whose tag still equals the loaded URL.
				for (int i = 0; i < lstViewPlanet.getChildCount(); i++) {
					ImageView imageViewByTag = (ImageView) lstViewPlanet.getChildAt(i)
							.findViewWithTag(imageUrl);
					// Rows whose image view carries another URL return null here and are left
					// untouched.
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
				
			}
		},null);
		
		// A null result shows the placeholder; the callback registered above may replace it later.
		if (cacheImage == null)
		{
			view.setImageResource(R.drawable.qqq);
		}
		else
		{
			view.setImageDrawable(cacheImage);
		}
	}
	private class Holder
	{
		private ImageView ImgAvatar;

		private TextView txtTitle;

		private TextView txtDetail;

	}
	
}
