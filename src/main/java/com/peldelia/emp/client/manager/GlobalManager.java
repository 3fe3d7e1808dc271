/*
 * Public static switches that any code may set; Log.isDebug reads isDebugMode.
 */
package com.peldelia.emp.client.manager;

/**
 * Switches that hold for the whole client. Both debug flags are off by default.
 */
public class GlobalManager {

	public static boolean isDebugMode = false;

	public static boolean isJSDebugEnable = false;
}
