/*
 * Wraps a 2D AMap MapView as a native widget that is configured from string properties and reports
 * what happens on it through EventManager callbacks, each named by the model id plus an event
 * name. render must run first, because it builds the MapView and the AMap instance that the map
 * methods use. Driving routes pass through shared fields: setOriginPointAndDestination stores
 * coordinates or starts geocode searches, and the geocode listener fills origin and destination in
 * turn using count. searchLine then requests a driving route, whose listener fills pointArray and
 * calls makePolyline to draw it. The location listener writes the current-location fields, which
 * route searches prefer as the start point whenever both are non-zero.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.List;

/**
 * 地图
 * 
 */
@SuppressLint("HandlerLeak")
public class NativeMap extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 5883991469963294578L;
	// 定位的客户端
	private AMapLocationClient locationClient = null;
	// 地图
	private AMap aMap;
	// 地图view
	private MapView mapView;
	/**
	 * Zoom from the zoom property or setZoom, reused by every later camera move here so a move
	 * keeps that zoom; gestures never update it.
	 */
	private float currZoom; // 缩放比例

	private GeocodeSearch geocodeSearch;
	/**
	 * 0 makes the next geocode result outside marker mode the origin, and 1 makes it the
	 * destination and starts searchLine; it goes up by one after each such result.
	 */
	private int count; // 记录地址解析位于传入参数的第几个
	private RouteSearch routeSearch; // 路径规划搜索接口
	/**
	 * Filled from geocode results and used by searchLine and makePolyline when the matching
	 * coordinate fields are still zero.
	 */
	private LatLonPoint originLatLonPoint;
	private LatLonPoint destinationLatLonPoint;
	/**
	 * In these four fields 0.0 means not set: searchLine and makePolyline fall back to the
	 * geocoded points unless both values of a pair are non-zero.
	 */
	private double currentLocationLatitude; // 当前位置纬度
	private double currentLocationLongtitude; // 当前位置经度
	private double destinationLocationLatitude; // 目的位置纬度
	private double destinationLocationLongtitude; // 目的位置经度
	/**
	 * One entry per drive step, which makePolyline parses as latitude then longitude after
	 * stripping a leading "[".
	 */
	private JSONArray pointArray; // 保存线段点坐标的字符串
	/**
	 * Picks what a geocode result does: true places a marker (set by setMarkWithAddress), false
	 * feeds route planning (set by the constructor and setOriginPointAndDestination).
	 */
	private boolean isSetMarkWithAddress; // 是否设置带有地址的大头针
	private String iconString; // 图标名称

	public NativeMap(BaseActivity context) {
		super(context);
		isSetMarkWithAddress = false;
	}

	/**
	 * 坐标转换
	 * 
	 * @param str
	 *            逗号分隔 longtitude,latitude
	 * @return
	 */
	private LatLng convertPosition(String str) {
		// Input is "longitude,latitude", but LatLng takes latitude first, so the parts are
		// swapped: "121.5,31.2" becomes LatLng(31.2, 121.5); text with fewer than two parts throws
		// ArrayIndexOutOfBoundsException.
		String[] arr = str.split(",");
		// Each part is parsed as a float before being widened to double.
		LatLng point = new LatLng(Float.parseFloat(arr[1]),
				Float.parseFloat(arr[0]));
		return point;
	}

	/**
	 * 创建地图
	 * 
	 * @return
	 */
	private AMapOptions createAMapOptions() {
		// An absent or empty center falls back to a fixed coordinate and an absent or empty zoom
		// to 15; a non-numeric zoom throws NumberFormatException.
		String coordinate = getProperty("center");
		String zooms = getProperty("zoom");

		LatLng coord;
		if (coordinate == null || coordinate.equals("")) {
			coord = new LatLng(31.238068, 121.501654);
		} else {
			coord = convertPosition(coordinate);
		}
		float zoom;
		if (zooms == null || zooms.equals("")) {
			zoom = 15;
		} else {
			zoom = Float.parseFloat(zooms);
		}
		// Storing the starting zoom lets setCenter, the marker and route camera moves keep it.
		currZoom = zoom;
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(coord).zoom(zoom).build();
		AMapOptions options = new AMapOptions();
		options.camera(cameraPosition);
		return options;
	}

	/**
	 * 清除所有大头针
	 */
	public void clearMarkers() {
		// Only markers that getMapScreenMarkers returns are removed, and the map is redrawn only
		// if at least one was.
		List<Marker> markers = aMap.getMapScreenMarkers();
		if (markers != null && markers.size() != 0) {
			for (Marker marker : markers) {
				marker.remove();
			}
			aMap.invalidate(); // 刷新地图
		}
	}

	@Override
	public void creatUi() {

	}

	/**
	 * 带有详细地地址的大头针
	 * 
	 * @param addressName
	 * @param cityName
	 */
	public void geocodeSearchWithAddressAndCity(String addressName,
			String cityName) {
		// Each call makes a new GeocodeSearch with its own listener, so a search still in flight
		// keeps its listener; the listener reads isSetMarkWithAddress, count and iconString when
		// the result arrives, not when the search was started.
		geocodeSearch = new GeocodeSearch(context);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int code) {

			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int code) {
				// A failed search (no result) or an empty result list only reports a failure in
				// marker mode.
				if (result == null || result.getGeocodeAddressList().size() == 0) {
					if (isSetMarkWithAddress) {
						EventManager.callBack(getContext(), getModelId()
								+ "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
					}
				} else {
					// Marker mode: the first geocode hit gets a marker with the icon named by
					// iconString, and the camera centres on it at currZoom.
					if (isSetMarkWithAddress) {
						// 只是为了设置大头针
						aMap.addMarker(new MarkerOptions()
								.position(
										new LatLng(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), 
												result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude()))
								.icon(BitmapDescriptorFactory
										.fromBitmap(ImageUtil
												.getIImageCache()
												.getBitmapFromLocal(
														iconString, context,
														false)))
								.draggable(false));

						aMap.moveCamera(CameraUpdateFactory
								.newCameraPosition(new CameraPosition.Builder()
										.target(new LatLng(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(),
												result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude())).zoom(currZoom).build()));
					} else {
						// Route mode: results are assigned by arrival order through count, so with
						// two pending searches whichever returns first becomes the origin.
						if (count == 0) {
							Log4j.debug("进入count == 0");
							originLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
						}
						if (count == 1) {
							Log4j.debug("进入count == 1");
							destinationLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
							// The destination completes the pair, so the route search starts here;
							// the origin comes from an earlier result or from the current
							// location.
							searchLine();
						}
						count++;
					}
				}
			}
		});
		// adressName表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		GeocodeQuery query = new GeocodeQuery(addressName, cityName);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 获取view(绝对位置)
	 * 
	 * @param view
	 *            控件
	 * @return
	 */
	public int[] getViewLocation(View view) {
		// Returns {x, y, width, height}, with x and y as window coordinates; the camera listener
		// uses only the width and height.
		int[] position = new int[4];

		int[] location = new int[2];
		view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

		position[0] = location[0];
		position[1] = location[1];
		position[2] = view.getWidth();
		position[3] = view.getHeight();
		return position;
	}

	/**
	 * 获取比例
	 * 
	 * @return
	 */
	public String getZoom() {
		// Reads the live camera zoom, which after pinch gestures can differ from currZoom; the
		// text comes from String.valueOf(float), for example "15.0".
		Log4j.debug("比例==" + String.valueOf(aMap.getCameraPosition().zoom));
		return String.valueOf(aMap.getCameraPosition().zoom);
	}

	/**
	 * 画出两点之间的连线
	 */
	public void makePolyline() {
		PolylineOptions options = new PolylineOptions(); // 创建线段样式类
		for (int i = 0; i < pointArray.size(); i++) {
			// An entry such as "[31.23,121.50" splits into "[31.23" and "121.50"; removing "["
			// gives LatLng(31.23, 121.50).
			String[] tmpArr = pointArray.getString(i).split(",");
			LatLng latLng = new LatLng(Double.parseDouble(tmpArr[0].replace("[",
					"")), Double.parseDouble(tmpArr[1]));
			options.add(latLng);
		}
		Polyline polyline = aMap.addPolyline(options);
		// Route lines always use this fixed width and red, unlike setPolylineArray, which reads
		// both from its input.
		polyline.setWidth(6);
		polyline.setColor(Color.RED);

		// The camera centres on the current location when both of its values are set, otherwise on
		// the geocoded origin.
		if (currentLocationLatitude == 0.0d
				|| currentLocationLongtitude == 0.0d) {
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(new LatLng(
									originLatLonPoint.getLatitude(),
									originLatLonPoint.getLongitude()))
							.zoom(currZoom).build()));
		} else {
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder()
							.target(new LatLng(currentLocationLatitude,
									currentLocationLongtitude)).zoom(currZoom)
							.build()));
		}

		aMap.invalidate(); // 刷新地图
	}

	@Override
	public void render() {
		// The MapView must get onCreate before getMap is used; an AMap kept from an earlier render
		// is not replaced.
		mapView = new MapView(context, createAMapOptions());
		mapView.onCreate(null);
		setNativeWidget(mapView);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// count and pointArray are reset before the properties below are applied, because the
		// pointArray property can start geocoding and routing that read them.
		count = 0;
		pointArray = new JSONArray();
		super.render();
		setSatellite(getProperty("satellite"));
		setTraffic(getProperty("traffic"));
		setPolylineArray(getProperty("polylineArray"));
		setOriginPointAndDestination(getProperty("pointArray"));
		setShowsUserLocation(getProperty("showsUserLocation"));

		// Reports the tapped marker as "longitude,latitude"; returning false leaves the map's
		// default marker-click handling in place.
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 点击标注--回掉事件本地模式
				String el = String.valueOf(marker.getPosition().longitude) + ","
						+ String.valueOf(marker.getPosition().latitude);
				EventManager.callBack(getContext(), getModelId()
						+ "onMarkerClick", el, "");
				return false;
			}
		});

		// After each pan or zoom ends, the four view corners are turned into map coordinates and
		// reported.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// 拖动结束--回掉事件
				int[] viewLocations = getViewLocation(mapView);
				// The projection takes points in the map view's own pixels, so the corners are
				// 0,0 to width,height whatever the view's place in the window.
				Point locationLeftTop = new Point(0, 0);
				LatLng locationLatLngLeftTop = aMap.getProjection()
						.fromScreenLocation(locationLeftTop);
				String stringLeftTop = String
						.valueOf(locationLatLngLeftTop.longitude)
						+ ","
						+ String.valueOf(locationLatLngLeftTop.latitude);

				Point locationRightTop = new Point(viewLocations[2], 0);
				LatLng locationLatLngRightTop = aMap.getProjection()
						.fromScreenLocation(locationRightTop);
				String stringRightTop = String
						.valueOf(locationLatLngRightTop.longitude)
						+ ","
						+ String.valueOf(locationLatLngRightTop.latitude);

				Point locationLeftBottom = new Point(0, viewLocations[3]);
				LatLng locationLatLngLeftBottom = aMap.getProjection()
						.fromScreenLocation(locationLeftBottom);
				String stringLeftBottom = String
						.valueOf(locationLatLngLeftBottom.longitude)
						+ ","
						+ String.valueOf(locationLatLngLeftBottom.latitude);

				Point locationRightBottom = new Point(viewLocations[2],
						viewLocations[3]);
				LatLng locationLatLngRightBottom = aMap.getProjection()
						.fromScreenLocation(locationRightBottom);
				String stringRightBottom = String
						.valueOf(locationLatLngRightBottom.longitude)
						+ ","
						+ String.valueOf(locationLatLngRightBottom.latitude);

				// The four corners go out as "longitude,latitude" strings in the order left-top,
				// right-top, left-bottom, right-bottom.
				EventManager.callBack(getContext(), getModelId()
						+ "onMapReginonChanged", stringLeftTop,
						stringRightTop, stringLeftBottom, stringRightBottom);
			}

			@Override
			public void onCameraChange(CameraPosition position) {

			}
		});
	}

	/**
	 * 查询的方法
	 */
	public void searchLine() {
		// A new RouteSearch and listener are made on every call, so each query reports to its own
		// listener.
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onRideRouteSearched(RideRouteResult result, int code) {

			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult driveRouteResult,
					int rCode) {
				// Only a successful search with at least one path is drawn; any other outcome
				// produces no event.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (driveRouteResult != null
							&& driveRouteResult.getPaths() != null) {
						if (driveRouteResult.getPaths().size() > 0) {
							final DrivePath drivePath = driveRouteResult
									.getPaths().get(0); // 这里只拿一个路径
							// Only the first point of each step is kept, so the drawn line has one
							// vertex per step. An earlier route's points are dropped first.
							pointArray.clear();
							for (int j = 0; j < drivePath.getSteps().size(); j++) {
								DriveStep step = drivePath.getSteps().get(j);
								String pointString = step.getPolyline()
										.toString(); // 返回一段路径的polyline集合
								String firstPoint = pointString.split(", ")[0]; // 取一段路线的第一个点
								pointArray.add(firstPoint);
							}
							Log4j.debug("长度为",
									String.valueOf(pointArray.size()));
							makePolyline(); // 画线
						}
					}
				}
			}

			@Override
			public void onBusRouteSearched(BusRouteResult result, int code) {

			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult result, int code) {

			}
		});
		LatLonPoint startPoint;
		LatLonPoint endPoint;
		// For each end, the stored coordinates win when both values are non-zero; otherwise the
		// geocoded point from the listener is used.
		if (currentLocationLatitude != 0.0d
				&& currentLocationLongtitude != 0.0d) {
			startPoint = new LatLonPoint(currentLocationLatitude,
					currentLocationLongtitude);
		} else {
			startPoint = originLatLonPoint;
		}
		if (destinationLocationLatitude != 0.0d
				&& destinationLocationLongtitude != 0.0d) {
			endPoint = new LatLonPoint(destinationLocationLatitude,
					destinationLocationLongtitude);
		} else {
			endPoint = destinationLatLonPoint;
		}
		String origin = String.valueOf(startPoint.getLongitude()) + ","
				+ String.valueOf(startPoint.getLatitude());
		String destination = String.valueOf(endPoint.getLongitude()) + ","
				+ String.valueOf(endPoint.getLatitude());

		// Sent before the driving route is computed, so it reports the chosen endpoints as
		// "longitude,latitude" and says nothing about whether a route will be found.
		EventManager.callBack(getContext(), getModelId() + "onSearchSuccess",
				origin, destination);

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// Drive mode 0, with no waypoints, no avoid areas and an empty avoid-road name.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				0, null, null, "");
		routeSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * 设置中心点
	 * 
	 * @param center
	 *            经度/纬度，例如"12.001,34.444"
	 */
	public void setCenter(String center) {
		// Takes the same "longitude,latitude" text as convertPosition and keeps currZoom, so only
		// the centre changes.
		aMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition.Builder()
						.target(convertPosition(center)).zoom(currZoom).build()));
	}

	/**
	 * 设置大头针
	 * 
	 * @param jsonString
	 *            {"icon":"本地图片name或url","pos":{"address":"详细地址","city":"所在城市"}}
	 */
	public void setMarkWithAddress(String jsonString) {

		JSONObject jsonObject = JSONObject.parseObject(jsonString);

		String icon = jsonObject.getString("icon");
		JSONObject pos = jsonObject.getJSONObject("pos");

		this.iconString = icon;
		// Marker mode is switched on before the search starts, so the geocode listener places a
		// marker instead of treating the result as a route point.
		this.isSetMarkWithAddress = true;

		// An empty address reports onSetMarkWithAddressFailure at once without a search; otherwise
		// the listener reports a failure when no result comes back.
		if (pos.getString("address").equals("")) {
			EventManager.callBack(getContext(), getModelId()
					+ "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
		} else {
			geocodeSearchWithAddressAndCity(pos.getString("address"),
					pos.getString("city"));
		}
	}

	/**
	 * 设置大头针
	 * 
	 * @param jsonArray
	 *            {"icon":"本地图片name或url","pos":"经度,纬度","title":"标题","detailTitle":
	 *            "详细标题"}
	 */
	public void setMarker(String jsonArray) {

		// pos is "longitude,latitude"; an empty or absent icon gives the default azure marker,
		// otherwise the bitmap comes from the local image cache.
		JSONObject param = JSONObject.parseObject(jsonArray);
		String icon = param.getString("icon");
		String position = param.getString("pos");
		String title = param.getString("title");
		String detailTitle = param.getString("detailTitle");

		// In both icon branches a title and snippet are attached unless both are empty, and the
		// marker is never draggable.
		if (icon == null || "".equals(icon)) {
			if (title == null || "".equals(title)) {
				if (detailTitle == null || "".equals(detailTitle)) {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
							.draggable(false));
				} else {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
							.draggable(false).title(title)
							.snippet(detailTitle));
				}
			} else {
				if (detailTitle == null || "".equals(detailTitle)) {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
							.draggable(false).title(title)
							.snippet(detailTitle));
				} else {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
							.draggable(false).title(title)
							.snippet(detailTitle));
				}
			}
		} else {
			if (title == null || "".equals(title)) {
				if (detailTitle == null || "".equals(detailTitle)) {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil
									.getIImageCache().getBitmapFromLocal(icon,
											context, false)))
							.draggable(false));
				} else {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil
									.getIImageCache().getBitmapFromLocal(icon,
											context, false)))
							.draggable(false).title(title)
							.snippet(detailTitle));
				}

			} else {
				if (detailTitle == null || "".equals(detailTitle)) {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil
									.getIImageCache().getBitmapFromLocal(icon,
											context, false)))
							.draggable(false).title(title)
							.snippet(detailTitle));
				} else {
					aMap.addMarker(new MarkerOptions()
							.position(convertPosition(position))
							.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil
									.getIImageCache().getBitmapFromLocal(icon,
											context, false)))
							.draggable(false).title(title)
							.snippet(detailTitle));
				}
			}
		}

		// Registered on every setMarker call, each time replacing the previous one: a map tap
		// hides the info windows of on-screen markers.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				List<Marker> markers = aMap.getMapScreenMarkers();
				if (markers != null && markers.size() != 0) {
					for (Marker marker : markers) {
						marker.hideInfoWindow();
					}
				}
			}
		});

		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The info-window event carries the marker's title, its snippet and
				// "longitude,latitude".
				String position = String.valueOf(marker.getPosition().longitude)
						+ "," + String.valueOf(marker.getPosition().latitude);
				EventManager.callBack(getContext(), getModelId()
						+ "onCallOutViewClick", marker.getTitle(),
						marker.getSnippet(), position);
			}
		});
	}

	/**
	 * 设置多个大头针
	 * 
	 * @param markers
	 *            JSON数组[{"icon":"本地图片name或url","latitude":"纬度","longtitude":
	 *            "经度","content":"大头针内容","contentFont":"字体大小","contentColor"
	 *            :"字体颜色","width":"宽度","height":"高度"}]
	 */
	@SuppressLint("NewApi")
	public void setMarkers(String markers) {
		// A null string is ignored; each entry is drawn as a TextView, which fromView then turns
		// into the marker bitmap.
		if (markers != null) {
			JSONArray jsonArray = JSONArray.parseArray(markers);
			for (int i = 0; i < jsonArray.size(); i++) {

				TextView textView = new TextView(context);
				// width and height are given in dp and turned into pixels; the font size goes
				// through Tools.adapterSP and is applied as sp.
				textView.setWidth(Tools.dip2px(context, jsonArray
						.getJSONObject(i).getFloat("width")));
				textView.setHeight(Tools.dip2px(context, jsonArray
						.getJSONObject(i).getFloat("height")));
				textView.setAlpha(0.9f);
				textView.setGravity(Gravity.CENTER);
				textView.setText(jsonArray.getJSONObject(i).getString("content"));
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						Tools.adapterSP(Integer.parseInt(jsonArray
								.getJSONObject(i).getString("contentFont"))));
				// Color.parseColor accepts forms such as "#RRGGBB" and throws
				// IllegalArgumentException on anything it cannot parse.
				textView.setTextColor(Color.parseColor(jsonArray
						.getJSONObject(i).getString("contentColor")));
				textView.setBackground(Drawable
						.createFromPath(ResourceManager
								.getResourcePathFormRes(jsonArray
										.getJSONObject(i).getString("icon"))));
				BitmapDescriptor bit = BitmapDescriptorFactory
						.fromView(textView);

				// Latitude and longitude come from separate keys, the second spelled "longtitude",
				// and these markers can be dragged, unlike those from setMarker.
				aMap.addMarker(new MarkerOptions()
						.position(new LatLng(Float.parseFloat(jsonArray
								.getJSONObject(i).getString("latitude")), Float
								.parseFloat(jsonArray.getJSONObject(i).getString("longtitude"))))
						.icon(bit).draggable(true));
			}
		}
	}

	/**
	 * 设置显示起始到终点路径，数组第一个点为起始点，第二个点为终点
	 * 
	 * @param value 当只传入经纬度的数组时['经度,纬度','经度,纬度']
              e.g. '12.001,34.444';
              键值对时	   [{address" : "详细地址","city" : "所在城市"},{address" : "详细地址","city" : "所在城市"}]
	 */
	public void setOriginPointAndDestination(String value) {
		if (value != null) {
			// Route planning leaves marker mode, so geocode results from here become route points.
			isSetMarkWithAddress = false;
			JSONArray jsonArray = JSONArray.parseArray(value);
			// One entry with a known current location makes that entry the destination and the
			// current location the start; count = 1 makes the first geocode result the
			// destination.
			if (jsonArray.size() == 1 && currentLocationLatitude != 0.0d
					&& currentLocationLongtitude != 0.0d) {
				count = 1;
				Object obj = jsonArray.get(0);
				if (obj instanceof String) {
					String[] str = jsonArray.getString(0).split(",");
					destinationLocationLongtitude = Double.parseDouble(str[0]);
					destinationLocationLatitude = Double.parseDouble(str[1]);
					searchLine();
				} else if (obj instanceof JSONObject) {
					// The geocoded address is the end, not an earlier route's one.
					destinationLocationLatitude = destinationLocationLongtitude = 0.0d;
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					geocodeSearchWithAddressAndCity(
							jsonObject.getString("address"),
							jsonObject.getString("city"));
				}
			} else {
				count = 0;
				Object obj = jsonArray.get(0);
				// Two coordinate strings: the first overwrites the current location, the second
				// becomes the destination; for example ['121.50,31.23','121.47,31.22'] gives a
				// start of lat 31.23, lng 121.50.
				if (obj instanceof String) {
					String[] str = jsonArray.getString(0).split(",");
					currentLocationLongtitude = Double.parseDouble(str[0]);
					currentLocationLatitude = Double.parseDouble(str[1]);

					String[] str1 = jsonArray.getString(1).split(",");
					destinationLocationLongtitude = Double.parseDouble(str1[0]);
					destinationLocationLatitude = Double.parseDouble(str1[1]);
					searchLine();
				} else if (obj instanceof JSONObject) {
					// The geocoded addresses are the start and end, not an earlier route's points.
					currentLocationLatitude = currentLocationLongtitude = 0.0d;
					destinationLocationLatitude = destinationLocationLongtitude = 0.0d;
					// One geocode search per address; with count at 0 the first result to arrive
					// becomes the origin and the second the destination, and a single address sets
					// only the origin without starting a route search.
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						geocodeSearchWithAddressAndCity(jsonObject
								.getString("address"), jsonObject
								.getString("city"));
					}
				}
			}
		}
	}

	/**
	 * 画线
	 * 
	 * @param value
	 *            JSON数组，线段属性[{"lineArray":"线段上点坐标【数组】([{"longitude":
	 *            "3.3345","latitude":"5.66677"}])","lineColor":"线段的颜色",
	 *            "lineWidth":"线段的宽度"}]
	 */
	public void setPolylineArray(String value) {
		if (value != null) {
			// Each array entry becomes its own polyline, with points parsed as floats and given
			// latitude first; the map is redrawn once after all of them.
			JSONArray array = JSONArray.parseArray(value);
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				JSONArray jsonArray = jsonObject.getJSONArray("lineArray");

				PolylineOptions polLineOptions = new PolylineOptions();

				for (int j = 0; j < jsonArray.size(); j++) {
					JSONObject linePoint = jsonArray.getJSONObject(j);

					float longtitude = Float.parseFloat(linePoint
							.getString("longitude"));
					float latitude = Float.parseFloat(linePoint
							.getString("latitude"));
					polLineOptions.add(new LatLng(latitude, longtitude));
				}

				Polyline polyline = aMap.addPolyline(polLineOptions);

				String lineWidth = jsonObject.getString("lineWidth");
				String lineColor = jsonObject.getString("lineColor");

				// The width text goes through Tools.dip2px, and the colour uses Color.parseColor,
				// which throws IllegalArgumentException on an unparseable string.
				polyline.setWidth(Tools.dip2px(context, lineWidth));
				polyline.setColor(Color.parseColor(lineColor));
			}
			aMap.invalidate(); // 刷新地图
		}
	}

	/**
	 * 是否显示卫星地图true为显示，false为不显示
	 * 
	 * @param value
	 */
	public void setSatellite(String value) {
		// A null value leaves the map type as it is; any text other than "true" selects the normal
		// map.
		if (value != null) {
			if ("true".equals(value)) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		}
	}

	/**
	 * 是否展示用户位置
	 * 
	 * @param value
	 */
	public void setShowsUserLocation(String value) {
		if (value != null) {
			if ("true".equals(value)) {
				// While a client exists, another "true" starts no second request.
				if (locationClient == null) {
					// 初始化定位参数
					AMapLocationClientOption locationOption = new AMapLocationClientOption();
					// 设置定位模式为高精度模式
					locationOption
							.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					locationOption.setGpsFirst(false);
					locationOption.setHttpTimeOut(20000);
					// Despite the repeating setup, the listener below destroys the client after
					// its first callback, so each request delivers one location report.
					locationOption.setInterval(2000);
					locationOption.setNeedAddress(true);
					locationOption.setOnceLocation(false);
					locationOption.setOnceLocationLatest(false);
					locationClient = new AMapLocationClient(context
							.getApplicationContext());
					locationClient.setLocationOption(locationOption);
					locationClient.setLocationListener(new AMapLocationListener() {
						@Override
						public void onLocationChanged(AMapLocation amp) {
							// Error code 0 is success; the stored location then becomes the start
							// for later route searches and is reported latitude first, unlike the
							// longitude-first strings of the other events.
							if (amp != null && amp.getErrorCode() == 0) {
								currentLocationLatitude = amp.getLatitude();
								currentLocationLongtitude = amp.getLongitude();
								EventManager.callBack(getContext(),
										getModelId()
												+ "onSuccessUpdateUserLocation",
										currentLocationLatitude,
										currentLocationLongtitude);
							} else {
								EventManager.callBack(getContext(),
										getModelId()
												+ "onFailureUpdateUserLocation",
										"");
							}
							locationClient.stopLocation();
							// Clearing the field lets a later call with "true" build a new client
							// and request a fresh location.
							if (null != locationClient) {
								locationClient.onDestroy();
								locationClient = null;
							}
						}
					});
					locationClient.startLocation();
				}
			} else {
				// Only turns off the my-location layer; a location request already running is not
				// stopped.
				aMap.setMyLocationEnabled(false); // 不显示系统小蓝点
			}
		}
	}

	/**
	 * 是否展开交通状况，true为显示，false为不显示
	 * 
	 * @param value
	 */
	public void setTraffic(String value) {
		// A null value leaves traffic as it is; any text other than "true" turns traffic off.
		if (value != null) {
			if ("true".equals(value)) {
				aMap.setTrafficEnabled(true);
			} else {
				aMap.setTrafficEnabled(false);
			}
		}
	}

	/**
	 * 设置比例，e.g.15（值越大比例越大）
	 * 
	 * @param zoom
	 *            缩放比例
	 */
	public void setZoom(String zoom) {
		// currZoom is updated first so later camera moves keep the new zoom; non-numeric text
		// throws NumberFormatException.
		currZoom = Float.parseFloat(zoom);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
	}

}
