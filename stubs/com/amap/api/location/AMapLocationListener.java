/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	/**
	 * @param location the fix, or one with a nonzero error code when the device has none
	 */
	void onLocationChanged(AMapLocation location);
}
