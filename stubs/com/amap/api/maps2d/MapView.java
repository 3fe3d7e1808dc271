/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;

/**
 * Shows its map as a plain background (darker for satellite), the lines and the marker icons,
 * and hands taps to the map.
 */
public class MapView extends View {
	private final AMapOptions options;
	private AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AMapOptions options) {
		super(context);
		this.options = options;
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new AMap(this, options.getCamera());
	}

	public AMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills a plain colour instead of map tiles and never draws info windows, unlike AMap's
		// MapView.
		canvas.drawColor(map.getMapType() == AMap.MAP_TYPE_SATELLITE ? Color.rgb(0x2E, 0x4A, 0x2E) : Color.rgb(0xF2, 0xEF, 0xE9));
		Projection projection = map.getProjection();
		for (Polyline line : map.getPolylines()) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			Point last = null;
			for (LatLng point : line.getPoints()) {
				Point p = projection.toScreenLocation(point);
				if (last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
		for (Marker marker : map.getMarkers()) {
			Point p = projection.toScreenLocation(marker.getPosition());
			canvas.drawBitmap(marker.getIcon().getBitmap(), p.x - marker.getIcon().getWidth() / 2f,
					p.y - marker.getIcon().getHeight(), null);
		}
	}
}
