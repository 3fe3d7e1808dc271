/*
 * Builds and resumes one BaseActivity through Robolectric's setup. It then prints the app that was
 * chosen, that app's name, the resolved @language:title value and the homepage script the engine
 * last received. It asserts nothing; the output shows what a plain start produced.
 */
package com.peldelia.emp.client;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ValuesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the client as its host would, under Robolectric, and prints what started:
 * mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// setup runs create, start and resume, so onCreate has already evaluated the homepage.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		String appId = AppManager.getCurrentAppId();
		System.out.println("current app: " + appId + " (" + ConfigManager.getAppConfig(appId).getAppName() + ")");
		System.out.println("language value of title: " + ValuesManager.getLanguageValue(appId, "@language:title"));
		System.out.println("homepage script handed to the JS engine:\n"
				+ TestPages.lastScript(activity));
	}
}
