/*
 * Corrects a longitude/latitude pair with pixel offsets fetched from a web service. The point is
 * projected to Mercator pixels at zoom 18, shifted, and converted back to a GeoPoint in
 * microdegrees. The four projection helpers are pairwise inverses.
 */
package com.evvitix.yuexin.util;

import android.os.Bundle;

import com.baidu.mapapi.GeoPoint;

public class GPSUtil {
	private static String QUERY_URL = "http://www.mapdigit.com/guidebeemap/offsetinchina.php";
	private static String METHOD_GET = "GET";

	/**
	 * @param lng >> Longitude 经度
	 * @param lat >> Latitude 纬度
	 * @return pGeoPoint
	 */
	public static GeoPoint adjustLoction(double lng, double lat) {
		GeoPoint pGeoPoint = null;
		Bundle params = new Bundle();
		params.putString("lng", String.valueOf(lng));
		params.putString("lat", String.valueOf(lat));
		// A null response makes the method return null.
		String resule = HttpUtil.openUrl(QUERY_URL, METHOD_GET, params,
				"UTF-8");
		if(resule != null){
			// Response is "OffsetX,OffsetY" in pixels at zoom 18
			int key = resule.indexOf(",");
			// The comma must not be first. A non-numeric part makes Double.valueOf throw
			// NumberFormatException to the caller.
			if (key > 0) {
				int zoom = 18;
				double lngPixel = lonToPixel(lng, zoom);
				double latPixel = latToPixel(lat, zoom);

				String OffsetX = resule.substring(0, key).trim();
				String OffsetY = resule.substring(key + 1).trim();

				lngPixel = lngPixel + Double.valueOf(OffsetX);
				latPixel = latPixel + Double.valueOf(OffsetY);

				double lngDegree = pixelToLon(lngPixel,zoom);
				double latDegree = pixelToLat(latPixel,zoom);

				pGeoPoint = new GeoPoint((int) (lngDegree * 1E6),
						(int) (latDegree * 1E6));
			} else {
				// Without a usable offset, fixed degree shifts are applied instead.
				pGeoPoint = new GeoPoint(0, 0);
				pGeoPoint.setLatitudeE6((int) ((lat - 0.0025) * 1E6));
				pGeoPoint.setLongitudeE6((int) ((lng + 0.0045) * 1E6));
				System.out.println("==================>getLatitudeE6:" + pGeoPoint.getLatitudeE6() + "\ngetLongitudeE6:" + pGeoPoint.getLongitudeE6());
			}
		}

		return pGeoPoint;
	}

	public static double lonToPixel(double lng, int zoom) {
		// The world is 256 << zoom pixels wide; at zoom 18 that is 67,108,864, so longitude 0 maps
		// to 33,554,432.
		return (lng + 180) * (256L << zoom) / 360;
	}

	public static double pixelToLon(double pixelX, int zoom) {
		return pixelX * 360 / (256L << zoom) - 180;
	}

	public static double latToPixel(double lat, int zoom) {
		double siny = Math.sin(lat * Math.PI / 180);
		double y = Math.log((1 + siny) / (1 - siny));
		// 128 << zoom is half the world height, and it stays within int only for zoom up to 23.
		// Latitude 0 gives y = 0 and lands exactly at the midpoint.
		return (128 << zoom) * (1 - y / (2 * Math.PI));
	}

	public static double pixelToLat(double pixelY, int zoom) {
		double y = 2 * Math.PI * (1 - pixelY / (128 << zoom));
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);
		return Math.asin(siny) * 180 / Math.PI;
	}
}
