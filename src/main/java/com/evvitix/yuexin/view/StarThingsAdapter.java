/*
 * Binds UserActivity items to ListView rows. Each row shows the name, the distance from the app's
 * stored position, the join and interest counts, an optional business name with its icon, a logo,
 * and a status badge. getView reuses rows through a Holder tag. The logo is loaded through
 * SystemUtil.setImage with the shared AsyncImageLoader and the owning ListView.
 * getCompareTimeResult turns the begin and end times into a status code that selects the badge.
 * setUserActivities only swaps the list, so the caller must call notifyDataSetChanged for the rows
 * to redraw.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StarThingsAdapter extends BaseAdapter{

	private List<UserActivity> userActivities;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;
	private ListView mListView;
	private ColorStateList white;
	private ColorStateList gray;
	public void setUserActivities(List<UserActivity> userActivities){
		this.userActivities = userActivities;
	};
	
	/**
	 * After construction the field holds the list passed in, because the last assignment replaces
	 * whatever the branch stored. getCount and getView read it directly.
	 */
	public StarThingsAdapter(Context context,List<UserActivity> userActivities,ListView listView) {
		if(this.userActivities == null)
		{
			this.userActivities = new ArrayList<UserActivity>();
		}
		else {
			this.userActivities = userActivities;
		}
		this.userActivities = userActivities;
		this.mListView = listView;
		this.layoutInflater = LayoutInflater.from(context);
		this.mAsyncImageLoader = new AsyncImageLoader(context);
		this.white = context.getResources().getColorStateList(R.color.white);
		this.gray = context.getResources().getColorStateList(R.color.time_red);
	}

	@Override
	public int getCount() {
		return userActivities.size();
	}

	@Override
	public Object getItem(int position) {
		return userActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserActivity info = userActivities.get(position);
		// A null entry in the list produces a null row view.
		if (info == null) return null;
		Holder holder;
		if(convertView==null)
		{
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.starthings_item, null);
			holder.txtView = (TextView) convertView.findViewById(R.id.txtStarThings);
			holder.txtBusiness = (TextView) convertView.findViewById(R.id.txtBusiness);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txtToNum = (TextView) convertView.findViewById(R.id.txtToNum);
			holder.imgView = (ImageView) convertView.findViewById(R.id.ImgStarThings);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.imgBusiness = (ImageView) convertView.findViewById(R.id.img_business);
			convertView.setTag(holder);
		}else
		{
			holder = (Holder)convertView.getTag();
		}
		holder.txtView.setText(info.getName());
		// YuexinApplication.X and Y are strings parsed as doubles. A non-numeric value throws
		// NumberFormatException during binding.
		holder.txtContent.setText(SystemUtil.getDistanceString(Double.parseDouble(YuexinApplication.X), Double.parseDouble(YuexinApplication.Y), info.getX(), info.getY()));
		// With toNum 3 and interestCount 5, this gives "3人参加   5人感兴趣", with three spaces between
		// the two counts.
		holder.txtToNum.setText(new StringBuilder().append(info.getToNum()).append("人参加").append("   ").append(info.getInterestCount()).append("人感兴趣").toString());
		if(info.getBusinessName() == null || info.getBusinessName().equals(""))
		{
			// With no business name, the icon is hidden and the text becomes a single space.
			holder.txtBusiness.setText(" ");
			holder.imgBusiness.setVisibility(View.GONE);
		}else {
			holder.txtBusiness.setText(info.getBusinessName());
			holder.imgBusiness.setVisibility(View.VISIBLE);
		}
		String imgPath = "http://img.uvfun.com/userActivityLogo/" + info.getImgurl();
		// A null or empty logo name shows the placeholder and clears the tag, so the built path is
		// never requested for it.
		if (info.getImgurl() == null || info.getImgurl().equals("")) {
			holder.imgView.setImageResource(R.drawable.qqq);
			holder.imgView.setTag("");
		} else {
			SystemUtil.setImage(holder.imgView, imgPath,"images/starthing/", mAsyncImageLoader, true, mListView,null);
		}
		// The status code is -1 before the begin time (yellow badge), 0 after the end (gray) and 1
		// in between (green). The method returns only these three values, so the default branch
		// just mirrors the ended case.
		switch (getCompareTimeResult(info.getBeginTime(),info.getEndtime())) {
		case -1:
			holder.txtTime.setBackgroundResource(R.drawable.shape_txt_yellow);
			holder.txtTime.setText("未开始");
			holder.txtTime.setTextColor(this.white);
			break;
		case 0:
			holder.txtTime.setBackgroundResource(R.drawable.shape_txt_gray);
			holder.txtTime.setText("已结束");
			holder.txtTime.setTextColor(this.white);
			break;
		case 1:
			holder.txtTime.setBackgroundResource(R.drawable.shape_txt_green);
			holder.txtTime.setText("进行中");
			holder.txtTime.setTextColor(this.white);
			
			break;
		default:
			holder.txtTime.setBackgroundResource(R.drawable.shape_txt_gray);
			holder.txtTime.setText("已结束");
			holder.txtTime.setTextColor(this.white);
			break;
		}
		return convertView;
	}
	final class Holder{
		private TextView txtView;
		private TextView txtBusiness;
		private TextView txtContent;
		private TextView txtToNum;
		private ImageView imgView;
		private TextView txtTime;
		private ImageView imgBusiness;
	}
	/**
	 * A null observer is ignored rather than passed on, because the base observable rejects null
	 * with IllegalArgumentException.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer != null)
		super.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Both times are lowercased and every "t" is replaced with a space, so an ISO-style
	 * "yyyy-MM-ddTHH:mm:ss" value parses with the space pattern. A null argument or a parse
	 * failure, including an empty begin time, returns 0. A begin time in the past with an empty
	 * end time returns 1.
	 */
	private int getCompareTimeResult(String txtBeginTime, String txtEndTime)
	{
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		try {	
			if (txtBeginTime != null && txtEndTime != null) {
				Log.v(StarThingsAdapter.class.getClass().getFields().toString(), txtBeginTime);
				Date dt1 = new Date();
				Date dt2 = myFmt.parse(txtBeginTime.toLowerCase().replace("t", " "));
				if (dt1.before(dt2)) {
					//未开始
					return -1;

				} else if(!txtBeginTime.equals("") && !txtEndTime.equals("")){
					Log.v(StarThingsAdapter.class.getClass().getFields().toString(), txtEndTime);
					Date dt3 = myFmt.parse(txtEndTime.toLowerCase().replace("t", " "));
					if (dt1.after(dt3)) {
						//已结束
						return 0;
					} else {
						//进行中
						return 1;
					}
				}
				else {
					//进行中
					return 1;
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
