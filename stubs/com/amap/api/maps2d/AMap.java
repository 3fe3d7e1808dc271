/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its markers, lines, camera, map type and traffic flag. A tap on the view
 * goes to the marker under it, to the info window that is shown there, or else to the map.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	// 信息窗口在大头针图标上方的大小(px)
	private static final int INFO_WINDOW_WIDTH = 160;
	private static final int INFO_WINDOW_HEIGHT = 60;

	private final MapView view;
	private CameraPosition camera;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;

	AMap(MapView view, CameraPosition camera) {
		this.view = view;
		this.camera = camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		invalidate();
		return marker;
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
		invalidate();
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		polylines.add(polyline);
		invalidate();
		return polyline;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * @return the markers whose position lies inside the view
	 */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> onScreen = new ArrayList<Marker>();
		Projection projection = getProjection();
		for (Marker marker : markers) {
			Point p = projection.toScreenLocation(marker.getPosition());
			if (p.x >= 0 && p.y >= 0 && p.x <= view.getWidth() && p.y <= view.getHeight()) {
				onScreen.add(marker);
			}
		}
		return onScreen;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public void invalidate() {
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/**
	 * Only stores the flag and redraws; MapView draws no traffic, unlike AMap.
	 */
	public void setTrafficEnabled(boolean trafficEnabled) {
		this.trafficEnabled = trafficEnabled;
		invalidate();
	}

	/**
	 * Only stores the flag, and no location layer is shown, unlike AMap, which draws the device's
	 * position.
	 */
	public void setMyLocationEnabled(boolean myLocationEnabled) {
		this.myLocationEnabled = myLocationEnabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/**
	 * A tap at view coordinates x, y. Markers are anchored at the middle of their icon's bottom
	 * edge, and the later one is on top. A marker click that is not consumed shows its info window.
	 */
	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			float dx = Math.abs(x - p.x);
			float above = p.y - y;
			int iconHeight = marker.getIcon().getHeight();
			if (marker.isInfoWindowShown() && dx <= INFO_WINDOW_WIDTH / 2f && above > iconHeight
					&& above <= iconHeight + INFO_WINDOW_HEIGHT) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
				return;
			}
			if (dx <= marker.getIcon().getWidth() / 2f && above >= 0 && above <= iconHeight) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}
}
