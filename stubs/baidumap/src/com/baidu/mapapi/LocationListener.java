/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.LocationListener (old 1.x/2.x API): receives
 * the fixes MKLocationManager takes from Android's LocationManager, on the main thread.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
