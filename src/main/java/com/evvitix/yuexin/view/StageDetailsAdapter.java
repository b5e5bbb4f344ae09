/*
 * Binds stage detail entries to rows of a pull-to-refresh list, showing each entry's shop name,
 * remark and address, plus its icon when it has one. Rows reuse their child views through a Holder
 * kept in each row's tag. Icons load through one AsyncImageLoader shared by every row, with the
 * list passed along to SystemUtil.setImage.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.StageDetails;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class StageDetailsAdapter extends BaseAdapter {
	private List<StageDetails> listStageDetails = new ArrayList<StageDetails>();

	private AsyncImageLoader mAsyncImageLoader;

	private LayoutInflater layoutInflater;

	PullToRefreshListView lstViewPlanet;

	public StageDetailsAdapter(Context mContext,
			List<StageDetails> listStageDetails,
			PullToRefreshListView lstViewPlanet) {
		// The caller's list replaces the initial empty one and is used as given, so later changes
		// to it show up in getCount and getView.
		this.listStageDetails = listStageDetails;
		layoutInflater = LayoutInflater.from(mContext);
		this.lstViewPlanet = lstViewPlanet;
		mAsyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return listStageDetails.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns null for a position at or past the end, e.g. position 3 when there are 3
		// entries.
		if (listStageDetails.size() > position && listStageDetails.size() > 0) {
			return listStageDetails.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions and null entries produce no row.
		if (position < 0 || position >= listStageDetails.size()) {
			return null;
		}

		final StageDetails stageDetails = listStageDetails.get(position);
		if (stageDetails == null) {
			return null;
		}
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.planet_item, null);
			holder.ImgPlanet = (ImageView) convertView
					.findViewById(R.id.ImgPlanet);
			holder.txtPlanetTitle = (TextView) convertView
					.findViewById(R.id.txtPlanetTitle);
			holder.txtTag = (TextView) convertView.findViewById(R.id.txtTag);
			holder.txtDeclarative = (TextView) convertView
					.findViewById(R.id.txtDeclarative);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.txtPlanetTitle.setText(stageDetails.getShopName());
		holder.txtTag.setText(stageDetails.getRemark());
		holder.txtDeclarative.setText(stageDetails.getAddress());
		String imgString = stageDetails.getShopIcos();
		// A null or empty icon name shows the placeholder and clears any URL tag that a recycled
		// row still carries from an earlier entry.
		if (imgString == null || imgString.length() == 0) {
			holder.ImgPlanet.setImageResource(R.drawable.qqq);
			holder.ImgPlanet.setTag("");
		} else {
			String imageUrl = "http://img.example/StarGroupImage/"
					+ imgString;
			holder.ImgPlanet.setTag(imageUrl);
			SystemUtil.setImage(holder.ImgPlanet, imageUrl, "images/stage/",
					mAsyncImageLoader, true,lstViewPlanet, null);
		}

		return convertView;
	}

	/**
	 * Holds the four child views of one planet_item row.
	 */
	private class Holder {
		private ImageView ImgPlanet;
		private TextView txtPlanetTitle;
		private TextView txtTag;
		private TextView txtDeclarative;
	}

}
