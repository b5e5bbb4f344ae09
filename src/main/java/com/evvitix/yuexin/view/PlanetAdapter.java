/*
 * Binds a list of Planet records to rows of a pull-to-refresh list: title, remark, tag, member
 * count, distance from the application's stored X and Y, a bar sized by getWeekSignCount over
 * getUserCount, a logo loaded by URL, and a marker shown when the logged-in uid equals
 * getMasterid. The list passed to the constructor is used directly, so caller changes appear after
 * notifyDataSetChanged. Rows reuse their child views through a Holder tag, and each row's view id
 * is set to the planet's gid.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 星域列表适配器
 *
 */
public class PlanetAdapter extends BaseAdapter
{
	/**
	 * The initial empty list is replaced by whatever the constructor receives.
	 */
	private List<Planet> listPlanets = new ArrayList<Planet>();
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	PullToRefreshListView lstViewPlanet;		// 页面listview
	private Context mContext;
	/**
	 * Pixel width of a full bar, converted from 46 dp once.
	 */
	private int powerWidth;			// 人气指数条最大宽度
	
	public PlanetAdapter(Context pContext,List<Planet> pListPlanets,PullToRefreshListView lstViewPlanet)
	{
		this.listPlanets = pListPlanets;
		layoutInflater = LayoutInflater.from(pContext);
		this.lstViewPlanet = lstViewPlanet;
		mAsyncImageLoader = new AsyncImageLoader(pContext);
		this.mContext = pContext;
		powerWidth = SystemUtil.dip2px(pContext, 46);
	}

	@Override
	public int getCount()
	{
		return listPlanets.size();
	}

	@Override
	public Object getItem(int position)
	{
		Object object = null;
		// Out-of-range positions return null instead of throwing; the size check alone already
		// excludes an empty list.
		if (listPlanets.size() > position && listPlanets.size()>0 ) {
			object = listPlanets.get(position);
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
		View view = null;
		// Positions outside the list produce a null view, as does a null entry.
		if (position >= 0 && position < listPlanets.size())
		{
			Planet planetBaseInfo = listPlanets.get(position);
			if (planetBaseInfo == null)
			{
				return null;
			}
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = layoutInflater.inflate(R.layout.planet_item, null);				
				holder.ImgPlanet = (ImageView) convertView.findViewById(R.id.ImgPlanet);
				holder.txtPlanetTitle = (TextView) convertView.findViewById(R.id.txtPlanetTitle);
				holder.txtPlanetNum = (TextView) convertView.findViewById(R.id.txtPlanetNum);
				holder.txtTag = (TextView) convertView.findViewById(R.id.txtTag);
				holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
				holder.txtDeclarative = (TextView) convertView.findViewById(R.id.txtDeclarative);
				holder.imageView_planetitem_button = (ImageView) convertView.findViewById(R.id.imageView_planetitem_button);
				holder.viewPowerCover = convertView.findViewById(R.id.view_power_cover);
				holder.imgTag = convertView.findViewById(R.id.imgTag);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			// 设置星图按钮样式
			holder.imageView_planetitem_button.setImageResource(R.drawable.planet_skip);
			holder.imageView_planetitem_button.setScaleType(ImageView.ScaleType.CENTER);
			// Every field is set on each call, since a recycled row still shows the previous
			// planet's values.
			holder.txtPlanetTitle.setText(planetBaseInfo.getStarname());
			holder.text_content.setText(planetBaseInfo.getStarremark());
			holder.txtTag.setText(planetBaseInfo.getTag());
			holder.txtPlanetNum.setText(mContext.getString(R.string.planet_num) + planetBaseInfo.getUserCount());
			/** 显示距离*/
			holder.txtDeclarative.setText(SystemUtil.getDistanceString(Double.parseDouble(YuexinApplication.X), Double.parseDouble(YuexinApplication.Y), planetBaseInfo.getX(), planetBaseInfo.getY()));
			// Bar width is powerWidth times weekSignCount divided by userCount, multiplied as long
			// so the product cannot overflow int; e.g. 92 px with 3 of 12 gives 23 px. A user
			// count of zero or less gives width 0 and avoids division by zero.
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)holder.viewPowerCover.getLayoutParams();
			if (planetBaseInfo.getUserCount() <= 0) {
				lParams.width = 0;
			}else {
				lParams.width = (int)((long)powerWidth * planetBaseInfo.getWeekSignCount()/planetBaseInfo.getUserCount());
			}
			holder.viewPowerCover.setLayoutParams(lParams);


			String imgString = planetBaseInfo.getStarlogo();
			// A missing logo shows planet_qqq and sets the image's tag to an empty string.
			if (imgString == null || imgString.length() == 0)
			{
				holder.ImgPlanet.setImageResource(R.drawable.planet_qqq);
				holder.ImgPlanet.setTag("");
			}
			else
			{
				// The logo path is appended to a fixed image-host prefix and passed to
				// SystemUtil.setImage with the planet cache folder and the list view.
				imgString = "http://img.uvfun.com/StarGroupImage/" + planetBaseInfo.getStarlogo();
				
				SystemUtil.setImage(holder.ImgPlanet,imgString,"images/planet/",mAsyncImageLoader,true,lstViewPlanet,null);
			}
			view = convertView;			
			// The row view's id carries the planet's gid, narrowed to int.
			view.setId((int) planetBaseInfo.getGid());
			// 设置星主标志
			if (YuexinApplication.userAccount!= null && YuexinApplication.userAccount.get_uid() == planetBaseInfo.getMasterid()) {
				 holder.imgTag.setVisibility(View.VISIBLE);
			}else {
				holder.imgTag.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private class Holder
	{
		private ImageView ImgPlanet;
		private TextView txtPlanetTitle;
		private TextView txtPlanetNum;
		private TextView txtTag;
		private View imgTag;
		private TextView txtDeclarative;
		private TextView text_content;
		private ImageView imageView_planetitem_button;
		private View viewPowerCover;		//人气指数遮盖物
	}
}
