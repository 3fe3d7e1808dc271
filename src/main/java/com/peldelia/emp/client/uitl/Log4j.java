/*
 * Debug lines go under the tag emp unless another tag is given. String.valueOf turns a null
 * message into "null".
 */
package com.peldelia.emp.client.uitl;

import android.util.Log;

/**
 * Debug messages of the framework, written to Android's log.
 */
public class Log4j {
	private static final String TAG = "emp";

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
