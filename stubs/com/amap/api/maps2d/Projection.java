/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * Web Mercator around the camera target, which sits at the view's centre. At zoom z the world
 * is 256 * 2^z pixels wide.
 */
public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double worldSize() {
		return 256 * Math.pow(2, camera.zoom);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize();
		double x = x(camera.target.longitude) + (point.x - width / 2.0) / size;
		double y = y(camera.target.latitude) + (point.y - height / 2.0) / size;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(latitude, x * 360 - 180);
	}

	public Point toScreenLocation(LatLng latLng) {
		double size = worldSize();
		double x = (x(latLng.longitude) - x(camera.target.longitude)) * size + width / 2.0;
		double y = (y(latLng.latitude) - y(camera.target.latitude)) * size + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}
