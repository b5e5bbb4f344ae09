/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.GeoPoint (old 1.x/2.x API): a point held as
 * latitude and longitude in microdegrees (degrees * 1E6). Serializable, as it travels in Intents.
 */
package com.baidu.mapapi;

import java.io.Serializable;

public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		mLatitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		mLongitudeE6 = longitudeE6;
	}
}
