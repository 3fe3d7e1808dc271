/*
 * Stand-in for the AMap SDK, whose map, search and location work needs AMap's servers, a key
 * and a GPS device. Only the members that NativeMap calls, written for this project.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int CODE_AMAP_SUCCESS = 1000;
	// 查询失败，如地址解析服务不可用
	public static final int CODE_AMAP_CLIENT_ERROR = 1900;
}
