/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class BitmapDescriptorFactory {
	public static final float HUE_AZURE = 210.0F;

	private static final int DEFAULT_MARKER_WIDTH = 24;
	private static final int DEFAULT_MARKER_HEIGHT = 36;

	/**
	 * @param hue the marker's colour, 0 to 360
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		Bitmap bitmap = Bitmap.createBitmap(DEFAULT_MARKER_WIDTH, DEFAULT_MARKER_HEIGHT, Bitmap.Config.ARGB_8888);
		// Gives a solid rectangle of the hue, unlike AMap's default marker, which is a pin-shaped
		// icon.
		bitmap.eraseColor(Color.HSVToColor(new float[] { hue, 1f, 0.9f }));
		return new BitmapDescriptor(bitmap);
	}

	/**
	 * @param bitmap the icon; without one, the plain default marker
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? defaultMarker(0f) : new BitmapDescriptor(bitmap);
	}

	/**
	 * Draws the view at its own measured size.
	 */
	public static BitmapDescriptor fromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
