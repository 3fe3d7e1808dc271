/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/**
 * A camera move: to a whole position, or to a zoom around the current target.
 */
public final class CameraUpdate {
	private final CameraPosition position;
	private final float zoom;

	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return position != null ? position : new CameraPosition(current.target, zoom);
	}
}
