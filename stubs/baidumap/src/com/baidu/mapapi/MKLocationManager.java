/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MKLocationManager (old 1.x/2.x API): takes
 * fixes from Android's LocationManager (GPS and network providers) and hands them to the
 * registered LocationListeners on the main thread: the last known fix at once, then each update,
 * for as long as the BMapManager is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final String TAG = "MKLocationManager";
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private static final long UPDATE_INTERVAL = 10000;

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private boolean mStarted;
	private boolean mUpdating;

	private final android.location.LocationListener mSystemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
				listener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
			if (mStarted) {
				sendLastKnown(listener);
			}
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		update();
	}

	void start() {
		if (!mStarted) {
			mStarted = true;
			for (LocationListener listener : mListeners) {
				sendLastKnown(listener);
			}
		}
		update();
	}

	void stop() {
		mStarted = false;
		update();
	}

	/** Listens to Android's providers while started with at least one listener. */
	private void update() {
		boolean wanted = mStarted && !mListeners.isEmpty();
		try {
			if (wanted && !mUpdating) {
				for (String provider : PROVIDERS) {
					if (mManager.getAllProviders().contains(provider)) {
						mManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, mSystemListener, Looper.getMainLooper());
					}
				}
				mUpdating = true;
			} else if (!wanted && mUpdating) {
				mManager.removeUpdates(mSystemListener);
				mUpdating = false;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	/** Posts the newest last known fix of the providers to the listener, if there is one. */
	private void sendLastKnown(final LocationListener listener) {
		Location best = null;
		try {
			for (String provider : PROVIDERS) {
				Location location = mManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
		if (best != null) {
			final Location fix = best;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListeners.contains(listener)) {
						listener.onLocationChanged(fix);
					}
				}
			});
		}
	}
}
