/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKGeneralListener (old 1.x/2.x API): told by
 * BMapManager when a search cannot reach the geocoding service.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);
}
