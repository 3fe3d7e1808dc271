/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	// 没有定位结果，如没有权限或没有已知位置
	static final int ERROR_NO_FIX = 1;

	private int errorCode;

	public AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(int errorCode) {
		super("none");
		this.errorCode = errorCode;
	}

	/** 0 for a fix */
	public int getErrorCode() {
		return errorCode;
	}
}
