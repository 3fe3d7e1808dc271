/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports LocationManager's last known fix (or its lack, as an error code) on the main thread,
 * once or every interval until stopped.
 */
public class AMapLocationClient {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			// Reports only the device's last known fix and never a fresh one, unlike AMap's
			// client, which works out a new location itself.
			Location fix = getLastKnownLocation();
			listener.onLocationChanged(fix == null ? new AMapLocation(AMapLocation.ERROR_NO_FIX)
					: new AMapLocation(fix));
			if (started && !option.isOnceLocation()) {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
	}

	private Location getLastKnownLocation() {
		String[] providers = option.isGpsFirst()
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			try {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (SecurityException e) {
				return null;
			} catch (IllegalArgumentException e) {
				// 设备没有此定位方式
			}
		}
		return null;
	}
}
