/*
 * Starts a page app in one WebView. onCreate prepares paths, loads all app configs, picks the
 * current app and its language values, then runs that app's homepage script through a
 * JavascriptEngine on the WebView. Scripts pull in further pages through the empBridge object and
 * build native widgets through createUIModel. The manager calls must keep this order, because
 * paths need the install root and the homepage lookup needs the current app.
 */
package com.peldelia.emp.client.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.receivers.NetworkStateReceiver;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页面：加载应用配置，选定当前应用（Intent 的 appId，否则按序第一个），加载语言包，创建 JS 引擎并执行应用首页脚本
 */
public class BaseActivity extends Activity {
	private static final String MODEL_PACKAGE = BaseWidgetModel.class.getPackage().getName();

	private JavascriptEngine javascriptEngine;
	private final List<String> allUrls = new ArrayList<String>();
	/**
	 * onDestroy unregisters every receiver in this list and then empties it, so receivers
	 * registered on this activity belong here.
	 */
	private final List<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();
	private String parentUrl;
	/** The application that holds the one network-state receiver: its listeners are static. */
	private static Context networkStateApp;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceManager.init(this);
		ConfigManager.loadAppConfigs(this);
		AppManager.startApp(getIntent().getStringExtra("appId"));
		ValuesManager.initValues(this);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new EmpBridge(), "empBridge");
		setContentView(webView);
		javascriptEngine = new JavascriptEngine(webView);

		// The check compares against the application context, so later activities in the same
		// process skip it and no second receiver is registered.
		if (networkStateApp != getApplicationContext()) {
			networkStateApp = getApplicationContext();
			networkStateApp.registerReceiver(new NetworkStateReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		// At least one app must be configured here: with none, the current id is null and no
		// config is found.
		String homepage = ConfigManager.getAppConfig(AppManager.getCurrentAppId()).getHomepage();
		javascriptEngine.evaluate(readPage(homepage));
	}

	@Override
	protected void onDestroy() {
		for (BroadcastReceiver receiver : receiverList) {
			unregisterReceiver(receiver);
		}
		receiverList.clear();
		NetworkStateReceiver.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * 读取当前应用的页面脚本，外部安装的优先，其次是asset资源
	 *
	 * @param url 页面地址，如 /index.html
	 */
	private String readPage(String url) {
		String path = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
		if (!FileUtil.isFileExist(path)) {
			path = ResourceManager.convertToAssetPath(path);
		}
		byte[] script = FileUtil.read(path);
		if (script == null) {
			// raise always throws, so a missing page never reaches the String constructor.
			AppException.raise("页面不存在：" + url);
		}
		return new String(script);
	}

	/**
	 * 按 constructionInfo {type, model} 创建组件，如 baseui + NativeMap 为 nativemodel.baseui.NativeMap，
	 * mydefined + NativeViewPager 为 nativemodel.mydefined.viewpager.NativeViewPager
	 *
	 * @param json 组件属性，modelId 为组件标识
	 */
	public Object createUIModel(JSONObject json, Object parent) {
		JSONObject info = json.getJSONObject("constructionInfo");
		String type = info.getString("type");
		String model = info.getString("model");
		// For type mydefined and model NativeTab the class becomes
		// MODEL_PACKAGE.mydefined.tab.NativeTab. The model name loses its first six characters,
		// the length of Native, and is lowercased.
		String pkg = MODEL_PACKAGE + "." + type;
		if ("mydefined".equals(type)) {
			pkg += "." + model.substring("Native".length()).toLowerCase();
		}
		try {
			BaseWidgetModel bm = (BaseWidgetModel) Class.forName(pkg + "." + model)
					.getConstructor(BaseActivity.class).newInstance(this);
			bm.setProperties(json);
			bm.creatUi();
			return bm;
		} catch (ReflectiveOperationException e) {
			Log.e("model", "无法创建组件：" + model, e);
			throw new AppException("无法创建组件：" + model);
		}
	}

	public List<String> getAllUrls() {
		return allUrls;
	}

	public List<BroadcastReceiver> getReceiverList() {
		return receiverList;
	}

	public JavascriptEngine getJavascriptEngine() {
		return javascriptEngine;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	/**
	 * 页面脚本通过 empBridge 调用的本地方法
	 */
	public class EmpBridge {
		@JavascriptInterface
		public void includeFile(String url) {
			// JavascriptInterface methods run on a WebView background thread, so the file is read
			// there and only the evaluation is posted to the UI thread.
			final String script = readPage(url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					javascriptEngine.evaluate(script);
				}
			});
		}
	}
}
