/*
 * Finds an activity's engine view as the first child of its content frame. Also reads back the
 * last script that Robolectric's shadow recorded for that view.
 */
package com.peldelia.emp.client;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * Reaches the page's JS engine of a started activity.
 */
public class TestPages {

	public static WebView engineView(BaseActivity activity) {
		// Index 0 holds the engine only while nothing was inserted before it; views added later
		// land after it.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * @return the script that the page's engine ran last
	 */
	public static String lastScript(BaseActivity activity) {
		return shadowOf(engineView(activity)).getLastEvaluatedJavascript();
	}
}
