/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (old 1.x/2.x API): the map engine
 * shared by the screens. No key is checked; while started, its MKLocationManager hands Android's
 * location fixes to the registered listeners. MKSearch reports network failures to the
 * MKGeneralListener given to init.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context mContext;
	MKGeneralListener mGeneralListener;
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
		mLocationManager = new MKLocationManager(context);
	}

	public void init(String strKey, MKGeneralListener listener) {
		mGeneralListener = listener;
	}

	public void start() {
		mLocationManager.start();
	}

	public void stop() {
		mLocationManager.stop();
	}

	public void destroy() {
		mLocationManager.stop();
		mGeneralListener = null;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
