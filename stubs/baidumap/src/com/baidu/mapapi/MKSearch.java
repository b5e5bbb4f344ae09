/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKSearch (old 1.x/2.x API): geocode, reverse
 * geocode and nearby search are handed on to Android's Geocoder on a worker thread; the result
 * reaches the MKSearchListener on the main thread, or null with ERROR_RESULT_NOT_FOUND when
 * nothing is found, or null with ERROR_NETWORK_CONNECT (also told to the manager's
 * MKGeneralListener) when the geocoding service cannot be reached.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	private static final String TAG = "MKSearch";
	private static final int ERROR_NETWORK_CONNECT = 2;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int TYPE_POI_LIST = 0;
	private static final int MAX_RESULTS = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BMapManager mManager;
	private MKSearchListener mListener;

	public void init(BMapManager manager, MKSearchListener listener) {
		mManager = manager;
		mListener = listener;
	}

	/** Looks up the address strAddr in the city (when the city is known). */
	public void geocode(final String strAddr, final String city) {
		new Search() {
			@Override
			List<Address> find(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocationName(city == null ? strAddr : city + strAddr, MAX_RESULTS);
			}

			@Override
			void deliver(List<Address> addresses, int iError) {
				MKAddrInfo info = null;
				ArrayList<MKPoiInfo> pois = toPois(addresses, null);
				if (!pois.isEmpty()) {
					info = toAddrInfo(pois.get(0).pt, pois);
				}
				mListener.onGetAddrResult(info, info == null ? iError : 0);
			}
		}.start();
	}

	/** Looks up the address at pt and the places around it. */
	public void reverseGeocode(final GeoPoint pt) {
		new Search() {
			@Override
			List<Address> find(Geocoder geocoder) throws IOException {
				return geocoder.getFromLocation(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6, MAX_RESULTS);
			}

			@Override
			void deliver(List<Address> addresses, int iError) {
				MKAddrInfo info = null;
				ArrayList<MKPoiInfo> pois = toPois(addresses, pt);
				if (!pois.isEmpty()) {
					info = toAddrInfo(pt, pois);
				}
				mListener.onGetAddrResult(info, info == null ? iError : 0);
			}
		}.start();
	}

	/** Looks for places called key within radius metres of pt. */
	public void poiSearchNearBy(final String key, final GeoPoint pt, final int radius) {
		new Search() {
			@Override
			List<Address> find(Geocoder geocoder) throws IOException {
				double lat = pt.getLatitudeE6() / 1E6;
				double lng = pt.getLongitudeE6() / 1E6;
				// A box around the circle: 111320 metres to a degree of latitude.
				double dLat = radius / 111320.0;
				double dLng = dLat / Math.cos(Math.toRadians(lat));
				return geocoder.getFromLocationName(key, MAX_RESULTS, lat - dLat, lng - dLng, lat + dLat, lng + dLng);
			}

			@Override
			void deliver(List<Address> addresses, int iError) {
				ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				float[] distance = new float[1];
				for (MKPoiInfo poi : toPois(addresses, null)) {
					Location.distanceBetween(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6,
							poi.pt.getLatitudeE6() / 1E6, poi.pt.getLongitudeE6() / 1E6, distance);
					if (distance[0] <= radius) {
						pois.add(poi);
					}
				}
				if (pois.isEmpty()) {
					mListener.onGetPoiResult(null, TYPE_POI_LIST, iError);
				} else {
					mListener.onGetPoiResult(new MKPoiResult(pois), TYPE_POI_LIST, 0);
				}
			}
		}.start();
	}

	/**
	 * One Geocoder call on a worker thread; deliver runs on the main thread with the addresses
	 * (null on failure) and the error code to report when there is no result.
	 */
	private abstract class Search extends Thread {
		abstract List<Address> find(Geocoder geocoder) throws IOException;

		abstract void deliver(List<Address> addresses, int iError);

		@Override
		public void run() {
			List<Address> found = null;
			int error = ERROR_RESULT_NOT_FOUND;
			try {
				found = find(new Geocoder(mManager.mContext));
			} catch (IOException e) {
				Log.w(TAG, "geocoder not reachable", e);
				error = ERROR_NETWORK_CONNECT;
			}
			final List<Address> addresses = found;
			final int iError = error;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (iError == ERROR_NETWORK_CONNECT && mManager.mGeneralListener != null) {
						mManager.mGeneralListener.onGetNetworkState(iError);
					}
					deliver(addresses, iError);
				}
			});
		}
	}

	/** The places of the addresses; one without a position of its own is at pt, or left out if pt is null. */
	private static ArrayList<MKPoiInfo> toPois(List<Address> addresses, GeoPoint pt) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		if (addresses == null) {
			return pois;
		}
		for (Address address : addresses) {
			MKPoiInfo poi = new MKPoiInfo();
			if (address.hasLatitude() && address.hasLongitude()) {
				poi.pt = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
			} else if (pt != null) {
				poi.pt = pt;
			} else {
				continue;
			}
			poi.address = text(address);
			poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
			poi.city = address.getLocality();
			pois.add(poi);
		}
		return pois;
	}

	/** The result at pt: its address is that of the first place. */
	private static MKAddrInfo toAddrInfo(GeoPoint pt, ArrayList<MKPoiInfo> pois) {
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = pois.get(0).address;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.city = pois.get(0).city;
		info.poiList = pois;
		return info;
	}

	/** The first address line, or else the named parts from province down to house number. */
	private static String text(Address address) {
		if (address.getMaxAddressLineIndex() >= 0) {
			return address.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getSubThoroughfare() };
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
