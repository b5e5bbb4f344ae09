/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKPoiInfo (old 1.x/2.x API): one place found
 * by MKSearch.
 */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
