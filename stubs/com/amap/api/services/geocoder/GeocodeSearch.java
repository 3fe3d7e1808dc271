/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks addresses up with the device's Geocoder; the answer comes on the main thread.
 */
public class GeocodeSearch {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.getLocationName();
		if (query.getCity() != null && query.getCity().length() != 0) {
			name += ", " + query.getCity();
		}
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		int code = AMapException.CODE_AMAP_SUCCESS;
		try {
			// Runs the lookup on the calling thread and only posts the answer, unlike AMap, which
			// searches in the background.
			List<Address> addresses = new Geocoder(context).getFromLocationName(name, 1);
			for (int i = 0; addresses != null && i < addresses.size(); i++) {
				Address address = addresses.get(i);
				found.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(), address.getLongitude())));
			}
		} catch (IOException e) {
			code = AMapException.CODE_AMAP_CLIENT_ERROR;
		}
		// 查询失败时没有结果，只有错误码
		final GeocodeResult result = code == AMapException.CODE_AMAP_SUCCESS
				? new GeocodeResult(query, found) : null;
		final int resultCode = code;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(result, resultCode);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int code);

		void onGeocodeSearched(GeocodeResult result, int code);
	}
}
