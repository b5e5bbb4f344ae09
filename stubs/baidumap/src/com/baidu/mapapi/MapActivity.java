/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MapActivity (old 1.x/2.x API): the activity a
 * MapView lives in; here a plain Activity.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public void initMapActivity(BMapManager manager) {
		// The SDK binds its map engine to the activity here; this stand-in's MapView needs none.
	}

	protected abstract boolean isRouteDisplayed();
}
