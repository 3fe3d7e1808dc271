/*
 * A thin wrapper over android.util.Log. d and e always write, whatever isDebug returns; isDebug
 * only reports GlobalManager.isDebugMode.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.GlobalManager;

/**
 * The framework's log, written to Android's log.
 */
public class Log {

	public static boolean isDebug() {
		return GlobalManager.isDebugMode;
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
