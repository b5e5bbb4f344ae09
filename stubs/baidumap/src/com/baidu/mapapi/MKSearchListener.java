/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKSearchListener (old 1.x/2.x API): MKSearch
 * hands its results to it on the main thread; a null result comes with an MKSearch error code.
 */
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);
}
