/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.OverlayItem (old 1.x/2.x API): a marked point
 * shown by an ItemizedOverlay. Title and snippet belong to the SDK's pop-up, which this stand-in
 * does not have.
 */
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
