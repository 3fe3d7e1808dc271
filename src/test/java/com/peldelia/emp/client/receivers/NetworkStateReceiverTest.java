/*
 * Checks that a connectivity broadcast reaches every page registered with NetworkStateReceiver as
 * an onNetStateChanged script prefixed by its window id. It also checks that a destroyed activity
 * stops receiving them, and how getCurrentNetType names network types. broadcast sets the shadow's
 * active network, sends the system action and drains the main looper. CountingWebView keeps every
 * evaluated script so that tests can count deliveries, which the last script alone cannot show.
 */
package com.peldelia.emp.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.peldelia.emp.client.TestPages;
import com.peldelia.emp.client.core.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * Connectivity changes reach the registered pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkStateReceiverTest.CountingWebView.class)
public class NetworkStateReceiverTest {
	private static final String WIFI = "onNetStateChanged({\"state\":\"CONNECTED\",\"type\":\"wifi\"})";

	/** Keeps every script that a page's engine is handed. */
	@Implements(WebView.class)
	public static class CountingWebView extends ShadowWebView {
		/**
		 * Static and shared by all tests, so a test that counts clears it first.
		 */
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			// Records before delegating, so the shadow's last-script value stays as usual.
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	private static int calls(String windowId) {
		// Counts only the exact wifi-connected script for that window id.
		return Collections.frequency(CountingWebView.scripts, "if(window." + windowId + "onNetStateChanged)" + windowId + WIFI);
	}

	private static NetworkInfo network(int type, int subType) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
				NetworkInfo.State.CONNECTED);
	}

	private static void broadcast(BaseActivity activity, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The receiver reads the active network set here, so null means no network.
		shadowOf(cm).setActiveNetworkInfo(info);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyRegisteredPageGetsTheNewStateOnce() {
		CountingWebView.scripts.clear();
		ActivityController<BaseActivity> started = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity first = started.get();
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
		NetworkStateReceiver.registerListener("w1", first);
		NetworkStateReceiver.registerListener("w2", second);

		// Sent through the first activity, yet both registered pages must get it exactly once.
		broadcast(first, network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("if(window.w1onNetStateChanged)w1" + WIFI, TestPages.lastScript(first));
		assertEquals("if(window.w2onNetStateChanged)w2" + WIFI, TestPages.lastScript(second));
		assertEquals(1, calls("w1"));
		assertEquals(1, calls("w2"));

		broadcast(first, null);
		// With no active network the state is false and the type empty.
		assertEquals("if(window.w1onNetStateChanged)w1onNetStateChanged({\"state\":false,\"type\":\"\"})",
				TestPages.lastScript(first));

		// After destroy, only the remaining page is notified: w2's count rises while w1's stays at
		// one.
		started.destroy();
		broadcast(second, network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals(2, calls("w2"));
		assertEquals(1, calls("w1"));
	}

	@Test
	public void mobileSubtypesGiveTheirGeneration() {
		int mobile = ConnectivityManager.TYPE_MOBILE;
		// EDGE maps to 2g, HSDPA to 3g and LTE to 4g; a non-mobile type such as ethernet gives an
		// empty string.
		assertEquals("2g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_EDGE)));
		assertEquals("3g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_HSDPA)));
		assertEquals("4g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_LTE)));
		assertEquals("", NetworkStateReceiver.getCurrentNetType(network(ConnectivityManager.TYPE_ETHERNET, 0)));
	}
}
