/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.Overlay (old 1.x/2.x API): something a MapView
 * draws over the map and offers taps to.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at p; true when this overlay has handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
