/*
 * Builds every app path from one install root, set by init, and maps installed paths to their
 * bundled asset copies. Callers build an installed path first and fall back to convertToAssetPath
 * when no file is there.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import java.io.File;

/**
 * Paths of the installed apps. Each app lives in &lt;root&gt;/&lt;appId&gt;/ with config.xml, src/ (page
 * scripts), res/ (images) and values/ (language bundles); the bundled apps mirror that layout
 * in the assets, which convertToAssetPath maps to.
 */
public class ResourceManager {
	private static final String ASSET_PREFIX = "assets://";

	private static Context context;

	private static String installRoot;

	public static void init(Context context) {
		// This static field keeps the application context, not the activity that was passed in.
		ResourceManager.context = context.getApplicationContext();
		installRoot = new File(context.getFilesDir(), "apps").getPath();
	}

	public static Context getContext() {
		return context;
	}

	public static String getInstallRoot() {
		return installRoot;
	}

	/**
	 * &lt;root&gt;/x gives assets://x; other paths stay as they are.
	 */
	public static String convertToAssetPath(String path) {
		if (path.startsWith(installRoot + "/")) {
			return ASSET_PREFIX + path.substring(installRoot.length() + 1);
		}
		return path;
	}

	/**
	 * Pages are named .html in urls and stored as .js scripts.
	 */
	public static String convertHtmlFileName(String url) {
		// /index.html gives /index.js; /a.htm and /a.js stay as they are.
		if (url.endsWith(".html")) {
			return url.substring(0, url.length() - ".html".length()) + ".js";
		}
		return url;
	}

	public static String getResourcePathFromInstallRoot(String path) {
		return installRoot + "/" + path;
	}

	/**
	 * @param url a page url of the current app, starting with "/"
	 */
	public static String getResourcePathFromSrc(String url) {
		// For current app demo, /index.html gives installRoot/demo/src/index.html.
		return getAppPath(AppManager.getCurrentAppId()) + "/src" + url;
	}

	public static String getResourcePathFormRes(String name) {
		return getAppPath(AppManager.getCurrentAppId()) + "/res/" + name;
	}

	public static String getValuesPathFormRes(String appId, String filename) {
		return getAppPath(appId) + "/values/" + filename;
	}

	/**
	 * Every app path, and so every path method here, has the form installRoot/appId.
	 */
	public static String getAppPath(String appId) {
		return getResourcePathFromInstallRoot(appId);
	}
}
