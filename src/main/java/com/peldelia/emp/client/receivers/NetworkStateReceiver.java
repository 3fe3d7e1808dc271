/*
 * Sends connectivity changes to registered Activity pages. Pages are kept in a static map keyed by
 * window id: registerListener adds them and unregisterListener removes them. On each connectivity
 * broadcast, onReceive builds one result object with a type entry and a state entry. It then
 * passes that object to EventManager.callBack for every registered page, using the window id plus
 * "onNetStateChanged" as the event name.
 */
package com.peldelia.emp.client.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络状态监听事件，将网络状态发送到注册监听的页面，页面对应的使用数据发送改变
 * 
 * 其中： 1 网络类型状态 2 当前网络类型
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * 监听值对象--网络状态
	 */
	private String NETWORK_STATE = "state";

	/**
	 * 监听值对象--网络类型
	 */
	private String NETWORK_TYPE = "type";

	/**
	 * 所有需要通知网络状态变化的监听者
	 */
	private static Map<String, Activity> listeners = new HashMap<String, Activity>();

	/**
	 * Wi-Fi gives "wifi". Mobile networks are sorted by subtype: the listed 2G and 3G subtypes
	 * give "2g" and "3g", and every other mobile subtype gives "4g". Any other transport gives "".
	 * netinfo must be non-null.
	 */
	public static String getCurrentNetType(NetworkInfo netinfo) {
		String type = "";
		if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			type = "wifi";
		} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = netinfo.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				type = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				type = "3g";
			} else {
				type = "4g";
			}
		}
		return type;
	}

	/**
	 * 注册网络监听
	 * 
	 * @param windowid 页面标识
	 * @param activity 页面
	 */
	public static void registerListener(String windowid, Activity activity) {

		// Registering the same windowid again replaces the earlier page.
		listeners.put(windowid, activity);

	}

	/**
	 * 注销页面的网络监听，页面销毁时调用
	 * 
	 * @param activity 页面
	 */
	public static void unregisterListener(Activity activity) {
		// Removes every entry whose value equals the page, so a page registered under several ids
		// is removed in one call.
		listeners.values().removeAll(Collections.singleton(activity));
	}

	public String[] getResultKeys(String event) {

		return new String[] { NETWORK_STATE, NETWORK_TYPE };
	}

	public String[] getSupportedEvents() {
		return new String[] { "onNetStateChanged" };
	}

	public String[] getSupportedProperties() {
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

			Iterator<String> iterator = listeners.keySet().iterator();
			JSONObject result = new JSONObject();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				result.put(NETWORK_TYPE, getCurrentNetType(mNetworkInfo));
				// When connected, state holds a NetworkInfo.State value, while the else branch
				// stores the boolean false, so listeners get a different value type in each case.
				result.put(NETWORK_STATE, mNetworkInfo.getState());
			} else {
				result.put(NETWORK_TYPE, "");
				result.put(NETWORK_STATE, false);
			}

			while (iterator.hasNext()) {
				String key = iterator.next();

				Activity activity = listeners.get(key);
				// For window id "w1" the event name becomes "w1onNetStateChanged".
				EventManager.callBack(activity, key + getSupportedEvents()[0],
						EventManager.getArgs(result));
			}

		}

	}

}
