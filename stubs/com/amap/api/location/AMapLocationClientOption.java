/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
	/**
	 * Only gpsFirst, interval and onceLocation affect the stub client; the mode, HTTP timeout,
	 * address and latest-fix settings are stored and ignored, unlike AMap.
	 */
	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	private boolean gpsFirst;
	private long httpTimeOut = 30000;
	private long interval = 2000;
	private boolean needAddress = true;
	private boolean onceLocation;
	private boolean onceLocationLatest;

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
		this.httpTimeOut = httpTimeOut;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
		this.onceLocationLatest = onceLocationLatest;
		return this;
	}

	boolean isGpsFirst() {
		return gpsFirst;
	}

	long getInterval() {
		return interval;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}
}
