/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MapController (old 1.x/2.x API): moves and
 * zooms its MapView. There are no map tiles here, so animateTo simply moves the centre.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mMapView.invalidate();
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.invalidate();
	}
}
