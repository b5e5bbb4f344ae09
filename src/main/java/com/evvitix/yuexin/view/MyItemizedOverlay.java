/*
 * A map overlay that draws the added markers and turns a tap into the one chosen point. A tap
 * replaces the caller's points list with the tapped GeoPoint and starts a reverse geocode on the
 * shared MKSearch, whose result goes to the caller's listener.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标注覆盖物: 在标注点画出 marker; 点击地图时把点击的位置记到 points 里,
 * 并用传入的 MKSearch 反查该位置的地址, 结果回到调用者的 MKSearchListener.onGetAddrResult
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**标注*/
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	/**调用者的覆盖物更新点*/
	private List<GeoPoint> mPoints;

	/**地址反查*/
	private MKSearch mSearch;

	public MyItemizedOverlay(List<GeoPoint> points, Drawable defaultMarker, Context context, MKSearch search) {
		// boundCenterBottom anchors each marker at its bottom centre, so its tip sits on the
		// point.
		super(boundCenterBottom(defaultMarker));
		mPoints = points;
		mSearch = search;
	}

	/**
	 * 添加标注
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate makes the overlay read size and createItem again; it is needed for a newly
		// added marker to be drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		mPoints.clear();
		mPoints.add(p);
		mSearch.reverseGeocode(p);
		// Returning true consumes the tap.
		return true;
	}
}
