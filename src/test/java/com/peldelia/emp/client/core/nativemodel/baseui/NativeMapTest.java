/*
 * Builds a NativeMap from JSON through the activity, lays it out at 480×800, and drives it through
 * setters, touches and the main looper. The Geo shadow answers geocoding; each test then checks
 * the AMap state and the callback script last handed to the page engine. Callback scripts are
 * named after modelId map1 and guarded by a window check, as cb builds them. Geocoding and route
 * drawing are posted to the main looper, so tests choose idle to run everything, or step to stop
 * after a given number of tasks and see the script at that point.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.peldelia.emp.client.TestPages;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map model: camera and layers, markers and their taps, pins at addresses, routes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeMapTest.Geo.class)
public class NativeMapTest {
	/**
	 * Pudong as it appears in callback arguments: quoted, longitude first.
	 */
	private static final String PUDONG = "\"121.625,31.375\"";
	private BaseActivity activity;

	/** Knows "Bund, Shanghai" at 31.25,121.5 and "Pudong, Shanghai" at 31.375,121.625; "Offline" fails. */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			if (name.startsWith("Offline")) {
				throw new IOException("no network");
			}
			// The index of the full query string in the list picks the coordinates. Bund, at index
			// 0, gets 31.25,121.5. Pudong, at index 1, gets 31.25+1/8=31.375 and
			// 121.5+1/8=121.625. An unknown name gives index -1 and an empty list.
			int i = List.of("Bund, Shanghai", "Pudong, Shanghai").indexOf(name);
			Address a = new Address(Locale.CHINA);
			a.setLatitude(31.25 + i / 8.0);
			a.setLongitude(121.5 + i / 8.0);
			return i < 0 ? List.of() : List.of(a);
		}
	}

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		File pin = new File(activity.getFilesDir(), "apps/demo/res/pin.png");
		pin.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pin)) {
			// A 20×30 PNG under the demo app's res folder; markers with icon 'pin.png' load it,
			// which is why their icon width is 20.
			Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private NativeMap map(String props) {
		// props is appended after modelId, so it must be empty or start with a comma.
		NativeMap map = (NativeMap) activity.createUIModel(JSONObject.parseObject(
				"{constructionInfo:{type:'baseui',model:'NativeMap'},modelId:'map1'" + props + "}"), null);
		map.render();
		// A laid-out size gives the projection a screen to convert between points and coordinates.
		map.getNativeWidget().layout(0, 0, 480, 800);
		return map;
	}

	private static AMap amap(NativeMap map) {
		return ((MapView) map.getNativeWidget()).getMap();
	}

	private String script() {
		return TestPages.lastScript(activity);
	}

	private String step(int tasks) {
		// Runs exactly that many queued main-looper tasks, leaving later ones pending.
		while (tasks-- > 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return script();
	}

	private String idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return script();
	}

	private static String cb(String name, String args) {
		return "if(window.map1" + name + ")map1" + name + "(" + args + ")";
	}

	private static void tap(NativeMap map, int x, int y) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down then up at the same point, both with event time 0.
			map.getNativeWidget().dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, y, 0));
		}
	}

	private static void assertAt(double lat, double lon, LatLng p) {
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lon, p.longitude, 1e-6);
	}

	/** The newest route: red, one vertex a step, from lat,lon to Pudong; the camera at its start. */
	private static void assertRoute(NativeMap map, double lat, double lon) {
		AMap aMap = amap(map);
		Polyline line = aMap.getPolylines().get(aMap.getPolylines().size() - 1);
		assertEquals(Color.RED, line.getColor());
		// Four vertices, with index 2 at the midpoint. For example, from 31.25,121.5 to Pudong the
		// midpoint is 31.3125,121.5625.
		assertEquals(4, line.getPoints().size());
		assertAt(lat, lon, line.getPoints().get(0));
		assertAt((lat + 31.375) / 2, (lon + 121.625) / 2, line.getPoints().get(2));
		assertAt(lat, lon, aMap.getCameraPosition().target);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void render() {
		// The center is given as "longitude,latitude". polylineArray is itself a JSON string
		// embedded in the properties.
		NativeMap map = map(",center:'121.5,31.25',zoom:'12',satellite:'true',traffic:'true',polylineArray:\"[{lineArray:"
				+ "[{longitude:'121.5',latitude:'31.25'},{longitude:'121.625',latitude:'31.375'}],lineColor:'#FF0000',lineWidth:'3'}]\"");
		AMap aMap = amap(map);
		assertAt(31.25, 121.5, aMap.getCameraPosition().target);
		// The zoom is read back as a float in text form, so '12' becomes "12.0".
		assertEquals("12.0", map.getZoom());
		assertEquals(AMap.MAP_TYPE_SATELLITE, aMap.getMapType());
		assertTrue(aMap.isTrafficEnabled());
		Polyline line = aMap.getPolylines().get(0);
		assertAt(31.25, 121.5, line.getPoints().get(0));
		assertAt(31.375, 121.625, line.getPoints().get(1));
		assertEquals(2, line.getPoints().size());
		assertEquals(Color.RED, line.getColor());
		// xhdpi makes dip and pixel differ, so the check shows that lineWidth is taken as dip.
		assertEquals(Tools.dip2px(activity, 3f), line.getWidth(), 0);

		((ViewGroup) activity.findViewById(android.R.id.content)).addView(map.getNativeWidget());
		// Laid out at an offset, while the corners are computed in widget coordinates from 0,0 to
		// 480,800; the region callback must therefore use the widget's own frame.
		map.getNativeWidget().layout(20, 40, 500, 840);
		map.setZoom("14");
		map.setCenter("121.625,31.375");
		assertEquals("14.0", map.getZoom());
		assertAt(31.375, 121.625, aMap.getCameraPosition().target);
		Projection p = aMap.getProjection();
		String corners = "";
		for (Point c : new Point[] { new Point(0, 0), new Point(480, 0), new Point(0, 800), new Point(480, 800) }) {
			LatLng l = p.fromScreenLocation(c);
			corners += ",\"" + l.longitude + "," + l.latitude + "\"";
		}
		// The callback gets the four corners as quoted "longitude,latitude" strings; substring
		// drops the leading comma.
		assertEquals(cb("onMapReginonChanged", corners.substring(1)), script());
	}

	@Test
	public void markers() {
		NativeMap map = map(",center:'121.5,31.25',zoom:'10'");
		AMap aMap = amap(map);
		// An icon that cannot be found still yields a marker, shown first in the list below.
		map.setMarker("{icon:'nosuch.png',pos:'121.5,31.25',title:'Lost'}");
		map.setMarker("{icon:'pin.png',pos:'121.625,31.25',title:'Bund',detailTitle:'Shanghai'}");
		// setMarkers reads latitude and longtitude keys as spelled, and width is in dip.
		map.setMarkers("[{latitude:'31.125',longtitude:'121.5',content:'9',contentFont:'12',contentColor:'#0000FF',"
				+ "width:'40',height:'20',icon:'pin.png'}]");
		map.setMarker("{pos:'0.5,0.5'}");
		List<Marker> shown = aMap.getMapScreenMarkers();
		// Four markers are set, but getMapScreenMarkers lists only visible ones, so the marker at
		// 0.5,0.5 is left out.
		assertEquals(3, shown.size());
		assertAt(31.25, 121.5, shown.get(0).getPosition());
		Marker pin = shown.get(1);
		assertEquals(20, pin.getIcon().getWidth());
		assertAt(31.125, 121.5, shown.get(2).getPosition());
		assertEquals(Tools.dip2px(activity, 40f), shown.get(2).getIcon().getWidth());

		Point p = aMap.getProjection().toScreenLocation(pin.getPosition());
		// Five pixels above the anchor falls on the marker's icon. The callback carries its
		// position and an empty string, and the tap opens its info window.
		tap(map, p.x, p.y - 5);
		assertEquals(cb("onMarkerClick", "\"121.625,31.25\",\"\""), script());
		// Sixty pixels above lands on the opened info window, whose callback carries title,
		// detailTitle and position.
		tap(map, p.x, p.y - 60);
		assertEquals(cb("onCallOutViewClick", "\"Bund\",\"Shanghai\",\"121.625,31.25\""), script());
		// A tap on empty map closes the info window.
		tap(map, 10, 10);
		assertFalse(pin.isInfoWindowShown());
		Point lost = aMap.getProjection().toScreenLocation(shown.get(0).getPosition());
		tap(map, lost.x, lost.y - 5);
		assertEquals(cb("onMarkerClick", "\"121.5,31.25\",\"\""), script());
		assertTrue(shown.get(0).isInfoWindowShown());

		map.clearMarkers();
		assertTrue(aMap.getMapScreenMarkers().isEmpty());
		map.setCenter("0.5,0.5");
		assertEquals(1, aMap.getMapScreenMarkers().size());
	}

	@Test
	public void markWithAddress() {
		NativeMap map = map("");
		AMap aMap = amap(map);
		String failure = cb("onSetMarkWithAddressFailure", "\"传进来的地址不合法\",\"\"");
		map.setMarkWithAddress("{icon:'pin.png',pos:{address:'Nowhere',city:'Shanghai'}}");
		assertEquals(failure, idle());
		// Clears the engine's last script, so the next check proves that a new failure callback
		// was sent and not the earlier one.
		TestPages.engineView(activity).evaluateJavascript("", null);
		// A geocoder IOException gives the same failure callback and adds no marker.
		map.setMarkWithAddress("{icon:'pin.png',pos:{address:'Offline',city:'Shanghai'}}");
		assertEquals(failure, idle());
		assertTrue(aMap.getMapScreenMarkers().isEmpty());

		map.setMarkWithAddress("{icon:'pin.png',pos:{address:'Pudong',city:'Shanghai'}}");
		idle();
		assertAt(31.375, 121.625, aMap.getCameraPosition().target);
		Marker pin = aMap.getMapScreenMarkers().get(0);
		assertAt(31.375, 121.625, pin.getPosition());
		assertEquals(20, pin.getIcon().getWidth());

		map.setMarkWithAddress("{icon:'pin.png',pos:{address:'',city:'Shanghai'}}");
		// An empty address fails without posting anything, so the script is checked without
		// running the looper.
		assertEquals(failure, script());
	}

	@Test
	public void routeBetweenPoints() {
		NativeMap map = map("");
		map.setOriginPointAndDestination("[\"121.5,31.25\"," + PUDONG + "]");
		// Between two points the success callback comes at once; only drawing the route waits for
		// idle.
		assertEquals(cb("onSearchSuccess", "\"121.5,31.25\"," + PUDONG), script());
		idle();
		assertRoute(map, 31.25, 121.5);
	}

	@Test
	public void routeBetweenAddresses() {
		NativeMap map = map("");
		// A first route with other points is drawn, so assertRoute must pick the newest polyline.
		map.setOriginPointAndDestination("[\"121.375,31.125\",\"121.75,31.5\"]");
		idle();
		map.setOriginPointAndDestination("[{address:'Bund',city:'Shanghai'},{address:'Pudong',city:'Shanghai'}]");
		// Two looper tasks are enough for the callback to carry both geocoded points in origin,
		// destination order.
		assertEquals(cb("onSearchSuccess", "\"121.5,31.25\"," + PUDONG), step(2));
		idle();
		assertRoute(map, 31.25, 121.5);
	}

	@Test
	public void routeFromUserLocation() {
		NativeMap map = map(",showsUserLocation:'true'");
		// With no known location the failure callback carries an empty string.
		assertEquals(cb("onFailureUpdateUserLocation", "\"\""), idle());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.125);
		fix.setLongitude(121.375);
		shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		map.setShowsUserLocation("true");
		// This callback gives latitude first, unquoted, unlike the "longitude,latitude" strings
		// elsewhere.
		assertEquals(cb("onSuccessUpdateUserLocation", "31.125,121.375"), idle());
		// A single address is taken as the destination, with the user's location as the origin.
		map.setOriginPointAndDestination("[{address:'Pudong',city:'Shanghai'}]");
		assertEquals(cb("onSearchSuccess", "\"121.375,31.125\"," + PUDONG), step(1));
		idle();
		assertRoute(map, 31.125, 121.375);
	}
}
