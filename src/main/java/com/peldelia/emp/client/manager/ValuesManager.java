/*
 * Loads one language property file per configured app into memory and answers text lookups from
 * it. initValues must run first: it stores the Context that the locale lookup reads, then
 * getAllApps picks a file path for each app in sorted id order, and loadProperties reads each path
 * into valuesList. getLanguageValue reads only from valuesList, so an app without a loaded file
 * gets the key back.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class ValuesManager {

	private static Context context;

	/**
	 * Keyed by app id. initValues adds entries and nothing here removes them, so a second
	 * initValues call overwrites matching ids and keeps the others.
	 */
	public static HashMap<String, Properties> valuesList = new HashMap<String, Properties>();

	/**
	 * 处理语言包的路径问题
	 * 
	 * @param config
	 * @param jsonObject
	 * @param filename
	 */
	private static void dealPropertiesPath(AppConfig config,
			JSONObject jsonObject, String filename) {
		// 排序默认优先外部引入资源，其次才是asset资源

		String outsideName = ResourceManager.getValuesPathFormRes(
				config.getAppId(), filename);
		// 首先判断外部共享资源是否存在
		if (ifFileExits(outsideName)) {
			// When neither the external file nor the asset exists, jsonObject gets no valuesPath
			// key, and getAllApps uses that absence to decide whether to try the fallback file.
			jsonObject.put("valuesPath", outsideName);
		} else if (FileUtil.isFileExist(ResourceManager.convertToAssetPath(outsideName))) {
			// 其次是asset资源，都不存在时不存路径，由调用方改用默认语言包
			jsonObject.put("valuesPath",
					ResourceManager.convertToAssetPath(outsideName));
		}

	}

	private static JSONArray getAllApps() {
		HashMap<String, AppConfig> cfgs = ConfigManager.getAppConfigs();
		Object[] keys = cfgs.keySet().toArray();
		Arrays.sort(keys);

		String filename = getCurrentLanguageProperties();
		JSONArray dataList = new JSONArray();
		for (Object object : keys) {
			JSONObject jsonObject = new JSONObject();
			AppConfig config = cfgs.get(object);
			jsonObject.put("appId", config.getAppId());
			// 查看当前语言对应的properties文件是否存在
			dealPropertiesPath(config, jsonObject, filename);
			// 如果不存在，则再查看默认的
			if (!jsonObject.containsKey("valuesPath")) {
				// If the locale file is missing for an app, values-zh.prop is searched in the same
				// two places. An app with neither file is left out of the returned list.
				dealPropertiesPath(config, jsonObject, "values-zh.prop");
			}
			if (jsonObject.containsKey("valuesPath")) {
				dataList.add(jsonObject);
			}
		}
		return dataList;
	}

	// 获取当前国际化语言包
	private static String getCurrentLanguageProperties() {

		// Reads the context stored by initValues, so calling this before initValues throws
		// NullPointerException.
		String lang = context.getResources().getConfiguration().locale
				.getLanguage();
		String country = context.getResources().getConfiguration().locale
				.getCountry();
		// Traditional-Chinese regions map to the "fan" file whatever the language is: zh_TW gives
		// values-fan.prop, while en_US gives values-en.prop.
		if ("TW".equals(country) || "HK".equals(country)) {
			lang = "fan";
		}
		return "values-" + lang + ".prop";
	}

	/**
	 * 根据国际化语言包key，获取对应value(国际化)
	 * 
	 * @param appid
	 *            当前应用ID
	 * @param key
	 *            国际化语言key
	 * @return 国际化语言
	 */
	public static String getLanguageValue(String appid, String key) {

		Properties prop = getValuesByAppId(appid);
		if (prop != null) {
			// substring(10) drops the first ten characters of key before the lookup. A key shorter
			// than ten characters therefore throws StringIndexOutOfBoundsException, and a
			// twelve-character key looks up only its last two characters.
			String value = prop.getProperty(key.substring(10));
			if (!Tools.isStrEmpty(value)) {
				return value;
			}

		}
		// Reached when the app has no loaded file or Tools.isStrEmpty rejects the value, so the
		// original key is returned unchanged.
		return key;
	}

	/**
	 * 获取对应properties
	 * 
	 * @param appid
	 *            appId
	 * @return Properties
	 */
	public static Properties getValuesByAppId(String appid) {
		return valuesList.get(appid);
	}

	/**
	 * 当前路径是否存在
	 * 
	 * @param path
	 * @return
	 */
	private static boolean ifFileExits(String path) {
		return new File(path).exists();
	}

	/**
	 * 初始化国际化语言包
	 * 
	 * @param context
	 */
	public static void initValues(Context context) {
		// Must be stored before getAllApps runs, because the locale lookup and asset loading both
		// read this field.
		ValuesManager.context = context;
		JSONArray list = getAllApps();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = list.getJSONObject(i);
			Properties obj = loadProperties(jsonObject.getString("valuesPath"));
			if (obj != null) {
				valuesList.put(jsonObject.getString("appId"), obj);
			}
		}
	}

	/**
	 * 加载并读取prop文件
	 * 
	 * @param reference valuespath
	 * @return 国际化文件java对象
	 */
	private static Properties loadProperties(String reference) {
		Properties properties = null;
		try {
			Properties prop = new Properties();
			if (new File(reference).exists()) {
				try (FileInputStream is = new FileInputStream(new File(reference))) {
					// Properties.load(InputStream) would decode as ISO-8859-1, but loading through
					// a Reader uses the platform default charset, so the file can hold non-Latin
					// text directly.
					prop.load(new BufferedReader(new InputStreamReader(is)));
				}

			} else if (reference.contains("assets://")) {
				try (InputStream is = context.getAssets().open(
						reference.replace("assets://", ""))) {
					prop.load(new BufferedReader(new InputStreamReader(is)));
				}
			} else {
				return properties;
			}
			// properties is assigned only after a full load, so an exception leaves the result
			// null and initValues skips that app.
			properties = prop;
		} catch (Exception e) {
			Log.d("values", "获取资源文件失败");
		}
		return properties;
	}
}
