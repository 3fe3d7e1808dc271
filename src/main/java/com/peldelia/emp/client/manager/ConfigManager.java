/*
 * Loads every config.xml into a static map keyed by the appId inside the file, not by the folder
 * name. loadAppConfigs clears the map, loads the bundled apps from the asset root, then the
 * installed ones from the install root. An installed app therefore replaces a bundled one of the
 * same id. ResourceManager.init must run first so the paths exist.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds each app's config.xml as an AppConfig, keyed by app id. Installed apps come before the
 * bundled ones of the same id.
 */
public class ConfigManager {

	private static HashMap<String, AppConfig> appConfigs = new HashMap<String, AppConfig>();

	public static AppConfig getAppConfig(String appId) {
		return appConfigs.get(appId);
	}

	public static HashMap<String, AppConfig> getAppConfigs() {
		return appConfigs;
	}

	public static void loadAppConfigs(Context context) {
		appConfigs.clear();
		try {
			// 取第一层目录名，有的实现会列出下层文件的完整路径
			HashSet<String> bundled = new HashSet<String>();
			for (String name : context.getAssets().list("")) {
				bundled.add(name.split("/")[0]);
			}
			for (String name : bundled) {
				loadAppConfig(ResourceManager.convertToAssetPath(ResourceManager.getAppPath(name)));
			}
		} catch (IOException e) {
			Log.e("config", "读取内置应用失败", e);
		}
		String[] installed = new File(ResourceManager.getInstallRoot()).list();
		// list gives null when the install root does not exist yet.
		if (installed != null) {
			for (String name : installed) {
				loadAppConfig(ResourceManager.getAppPath(name));
			}
		}
	}

	private static void loadAppConfig(String appPath) {
		String path = appPath + "/config.xml";
		if (!FileUtil.isFileExist(path)) {
			return;
		}
		String json = JsonUtil.xml2JSON(new String(FileUtil.read(path), StandardCharsets.UTF_8));
		if (json == null) {
			Log.e("config", "应用配置错误：" + path);
			return;
		}
		// {"config":{"appId":...}} 取根元素下的内容
		Object content = JSONObject.parseObject(json).values().iterator().next();
		AppConfig config = new AppConfig();
		JsonUtil.toJavaBean(config, String.valueOf(content));
		appConfigs.put(config.getAppId(), config);
	}
}
