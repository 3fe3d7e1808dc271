/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A drive route is one path of straight, equal steps from start to end; the answer comes on the
 * main thread.
 */
public class RouteSearch {
	private static final int STEPS = 4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap, which asks its servers for a road route, this builds the path at once from the
	 * two points alone, so equal points always give the same four-step line; only the listener
	 * call waits.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.getFromAndTo().getFrom();
		LatLonPoint to = query.getFromAndTo().getTo();
		List<DriveStep> steps = new ArrayList<DriveStep>();
		for (int i = 0; i < STEPS; i++) {
			steps.add(new DriveStep(Arrays.asList(between(from, to, i), between(from, to, i + 1))));
		}
		final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(steps)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The code is always the success code, unlike AMap, which passes an error code
				// when a search fails.
				listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}

	private static LatLonPoint between(LatLonPoint from, LatLonPoint to, int step) {
		double f = (double) step / STEPS;
		return new LatLonPoint(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
				from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		/**
		 * Only the start and end are used: mode, points to pass, areas and road to avoid are not.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);

		void onRideRouteSearched(RideRouteResult result, int code);
	}
}
