/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKPoiResult (old 1.x/2.x API): the places
 * MKSearch.poiSearchNearBy found.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public int getNumPois() {
		return mPois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return mPois.get(index);
	}
}
