/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.PoiOverlay (old 1.x/2.x API): marks the places
 * of a search result on the map, one dot each.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Context context, MapView mapView) {
		mPaint.setColor(Color.BLUE);
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (MKPoiInfo poi : mPois) {
			Point pt = mapView.toPixels(poi.pt);
			canvas.drawCircle(pt.x, pt.y, mRadius, mPaint);
		}
	}
}
