/*
 * Holds the running app id in one static field that the other managers read.
 */
package com.peldelia.emp.client.manager;

import java.util.Arrays;

/**
 * Knows which of the configured apps is running.
 */
public class AppManager {

	private static String currentAppId;

	public static String getCurrentAppId() {
		return currentAppId;
	}

	/**
	 * Picks the app with the given id, or the first configured id in sorted order when the id is
	 * null or not configured.
	 */
	public static void startApp(String appId) {
		if (appId == null || ConfigManager.getAppConfig(appId) == null) {
			Object[] ids = ConfigManager.getAppConfigs().keySet().toArray();
			Arrays.sort(ids);
			// With configs demo and other, startApp(null) or startApp("x") gives demo. With no
			// configs, the id becomes null.
			appId = ids.length == 0 ? null : (String) ids[0];
		}
		currentAppId = appId;
	}
}
