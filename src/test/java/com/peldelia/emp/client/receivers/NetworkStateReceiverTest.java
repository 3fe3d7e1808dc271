package com.peldelia.emp.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.TestPages;
import com.peldelia.emp.client.core.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Connectivity changes reach the registered pages (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

	private static NetworkInfo network(int type, int subType) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
				NetworkInfo.State.CONNECTED);
	}

	private static void broadcast(BaseActivity activity, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyRegisteredPageGetsTheNewState() {
		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
		NetworkStateReceiver.registerListener("w1", first);
		NetworkStateReceiver.registerListener("w2", second);

		broadcast(first, network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("if(window.w1onNetStateChanged)w1onNetStateChanged({\"state\":\"CONNECTED\",\"type\":\"wifi\"})",
				TestPages.lastScript(first));
		assertEquals("if(window.w2onNetStateChanged)w2onNetStateChanged({\"state\":\"CONNECTED\",\"type\":\"wifi\"})",
				TestPages.lastScript(second));

		broadcast(first, null);
		assertEquals("if(window.w1onNetStateChanged)w1onNetStateChanged({\"state\":false,\"type\":\"\"})",
				TestPages.lastScript(first));
	}

	@Test
	public void mobileSubtypesGiveTheirGeneration() {
		int mobile = ConnectivityManager.TYPE_MOBILE;
		assertEquals("2g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_EDGE)));
		assertEquals("3g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_HSDPA)));
		assertEquals("4g", NetworkStateReceiver.getCurrentNetType(network(mobile, TelephonyManager.NETWORK_TYPE_LTE)));
		assertEquals("", NetworkStateReceiver.getCurrentNetType(network(ConnectivityManager.TYPE_ETHERNET, 0)));
	}
}
