/*
 * Fills a grid with photos, one ImageView per cell, each loaded from a remote folder through a
 * single AsyncImageLoader created with the adapter. Recycled cells reuse the ImageView kept in
 * their Holder tag. Each bind either hands the URL to SystemUtil.setImage, together with the
 * GridView, or shows the placeholder.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.List;

public class StarHumanPhotoGridAdapter extends BaseAdapter {

	private List<Photo> listPhotos;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private GridView mGridView;

	public StarHumanPhotoGridAdapter(Context mContext, List<Photo> lists,GridView gridView) {
		super();
		this.listPhotos = lists;
		this.mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.mGridView = gridView;
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listPhotos.size();
	}

	@Override
	public Object getItem(int position) {

		return listPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null photo makes this position produce a null view.
		Photo photo = listPhotos.get(position);
		if (photo == null) {
			return null;
		}

		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = layoutInflater.inflate(R.layout.human_photos_item, null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// An empty name shows the placeholder; any other name is appended to the remote UserPhotos
		// folder and passed on with "images/photos/".
		if (!photo.getImgUrl().equals("")) {
			String url = "http://img.photo-host.example/UserPhotos/"+photo.getImgUrl();
			SystemUtil.setImage(holder.imgPhoto,url,"images/photos/",mAsyncImageLoader,true,mGridView,null);

		} else {
			// Unlike the avatar grid, this placeholder branch leaves the view's tag untouched.
			holder.imgPhoto.setImageResource(R.drawable.qqq);
		}
		return convertView;
	}

	private class Holder {
		public ImageView imgPhoto;
	}

}
