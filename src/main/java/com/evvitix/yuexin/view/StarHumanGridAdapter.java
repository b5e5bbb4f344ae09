/*
 * Fills grid cells from a list of user accounts, each showing the user's distance from the
 * coordinates held in YuexinApplication, a sex icon and an avatar. The list, one AsyncImageLoader
 * and the GridView are fixed at construction and shared by every cell. The loader and the GridView
 * are handed to SystemUtil.setImage on each bind. Cells are recycled through a Holder kept in the
 * view's tag, so each bind rewrites all three widgets.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.List;

public class StarHumanGridAdapter extends BaseAdapter {

	private List<UserAccount> listUserAccounts;
	LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private GridView mGridView;

	public StarHumanGridAdapter(Context mContext, List<UserAccount> lists,GridView gridView) {
		this.listUserAccounts = lists;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return listUserAccounts.size();
	}

	@Override
	public Object getItem(int position) {

		return listUserAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null account at this position makes getView return null instead of a view.
		final UserAccount useraccount = listUserAccounts.get(position);
		if (useraccount == null) {
			return null;
		}
		Holder holder;
		// Only a freshly inflated cell pays for the three findViewById lookups; a recycled cell
		// gets them back from its tag, which assumes every convertView passed in was built here.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.human_item_grid, null);
			holder.imgStarHuman = (ImageView) convertView.findViewById(R.id.ImgStarHuman);
			holder.txtStarHuman = (TextView) convertView.findViewById(R.id.txtStarHuman);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.imgSex);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		//距离
		String distance = SystemUtil.getDistanceString(
				Double.parseDouble(YuexinApplication.X),
				Double.parseDouble(YuexinApplication.Y),useraccount.getX(),useraccount.getY());
		// The distance comes from Double.parseDouble on YuexinApplication.X and Y, so a null or
		// non-numeric value there throws instead of producing text.
		holder.txtStarHuman.setText(distance);


		if(useraccount.isSex()){
			holder.imgSex.setBackgroundResource(R.drawable.sex1);
		}else{
			holder.imgSex.setBackgroundResource(R.drawable.sex0);
		}


		// The URL is built before the avatar is checked; when the avatar is null or empty, it is
		// not used, and the cell shows the placeholder with an empty tag.
		String imgUrl = "http://img.photo-host.example/avatar/"+useraccount.get_avatar();
		//设置图片
		if(useraccount.get_avatar() != null && !useraccount.get_avatar().equals("")){
			SystemUtil.setImage(holder.imgStarHuman,imgUrl,"images/starhuman/",mAsyncImageLoader,true,mGridView,null);

		}else{
			holder.imgStarHuman.setImageResource(R.drawable.qqq);
			holder.imgStarHuman.setTag("");
		}
		
		return convertView;
	}
	private class Holder {
		private ImageView imgStarHuman;
		private TextView txtStarHuman;
		private ImageView imgSex;
	}

}
