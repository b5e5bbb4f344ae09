/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKAddrInfo (old 1.x/2.x API): the result of
 * MKSearch.geocode / reverseGeocode: the point, its address and the places found there.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
