/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.services.geocoder;

/**
 * The answer to a reverse geocode, which NativeMap never asks for.
 */
public class RegeocodeResult {
}
