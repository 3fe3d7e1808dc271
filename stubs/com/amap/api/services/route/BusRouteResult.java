/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.services.route;

/**
 * Only drive routes are calculated here.
 */
public class BusRouteResult {
}
