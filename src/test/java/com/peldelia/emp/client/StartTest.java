/*
 * Starts BaseActivity under Robolectric with the bundled demo app and checks what onCreate leaves
 * behind: the chosen app, the homepage script, the registered network receiver, parsed configs,
 * language values per locale and resource ids. The title helper sends values through a real widget
 * built by createUIModel, so language lookups take the same path that pages use.
 */
package com.peldelia.emp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.receivers.NetworkStateReceiver;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start, app configs, language bundles and resource ids.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String title(BaseActivity activity, String value) {
		// A NativeTab builds without items, and the missing modelId simply stays null.
		JSONObject json = JSONObject.parseObject("{constructionInfo:{type:'mydefined',model:'NativeTab'}}");
		json.put("title", value);
		return ((BaseWidgetModel) activity.createUIModel(json, null)).getFinalProperty("title");
	}

	@Test
	public void startHandsTheCurrentAppsHomepageToTheEngineAndRegistersTheReceiver() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// There is no appId extra, so startApp falls back to demo, the first configured id.
		assertEquals("demo", AppManager.getCurrentAppId());
		assertTrue(TestPages.lastScript(activity).contains("document.title = 'Demo';"));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The receiver is registered on the application, so it is looked up there and not on the
		// activity.
		assertTrue(app.getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).get(0) instanceof NetworkStateReceiver);
	}

	@Test
	public void anInstalledAppIsConfiguredAndStartsWhenTheIntentNamesIt() throws Exception {
		// Writes an installed app named other into the install root before any activity loads the
		// configs.
		File app = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apps/other");
		new File(app, "src").mkdirs();
		Files.write(new File(app, "config.xml").toPath(), ("<config><appId>other</appId><appName>Other</appName>"
				+ "<homepage>/main.html</homepage><verifyServerCertificate>false</verifyServerCertificate></config>").getBytes());
		Files.write(new File(app, "src/main.js").toPath(), "otherMain()".getBytes());

		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Without the extra, demo still wins, because demo sorts before other.
		assertEquals("demo", AppManager.getCurrentAppId());
		AppConfig config = ConfigManager.getAppConfig("other");
		assertEquals("Other", config.getAppName());
		assertFalse(config.hasVerifyServerCertificate());
		// The bundled demo config keeps its certificate check on, while the installed other turns
		// it off.
		assertTrue(ConfigManager.getAppConfig("demo").hasVerifyServerCertificate());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("appId", "other");
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
		assertEquals("other", AppManager.getCurrentAppId());
		// The homepage /main.html maps to src/main.js in the installed folder, and that file's
		// whole text reaches the engine.
		assertEquals("otherMain()", TestPages.lastScript(activity));
	}

	@Test
	@Config(qualifiers = "en")
	public void languageValuesComeFromTheLocalesBundle() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals("Welcome", title(activity, "@language:title"));
		// A key absent from the bundle comes back unchanged, prefix included. Values without the
		// prefix are never looked up.
		assertEquals("@language:missing", title(activity, "@language:missing"));
		assertEquals("title", title(activity, "title"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleReadsTheChineseBundle() {
		assertEquals("欢迎", title(Robolectric.buildActivity(BaseActivity.class).setup().get(), "@language:title"));
	}

	@Test
	@Config(qualifiers = "fr")
	public void aLocaleWithoutBundleFallsBackToChinese() {
		// No French bundle exists, so the Chinese one answers.
		assertEquals("欢迎", title(Robolectric.buildActivity(BaseActivity.class).setup().get(), "@language:title"));
	}

	@Test
	public void resourceIdsAreFoundByName() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertEquals(R.layout.viewpager, ResourceUtil.getLayoutId(activity, "viewpager"));
		assertEquals(R.id.viewGroup, ResourceUtil.getId(activity, "viewGroup"));
		assertEquals(R.drawable.page_focused, ResourceUtil.getDrawableId(activity, "page_focused"));
		assertNotEquals(0, R.drawable.page_unfocused);
		// A name with no resource gives 0 rather than throwing.
		assertEquals(0, ResourceUtil.getDrawableId(activity, "missing"));
	}
}
