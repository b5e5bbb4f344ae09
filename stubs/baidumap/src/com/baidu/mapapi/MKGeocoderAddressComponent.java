/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKGeocoderAddressComponent (old 1.x/2.x API):
 * the parts of a geocoded address; the app reads the city.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
