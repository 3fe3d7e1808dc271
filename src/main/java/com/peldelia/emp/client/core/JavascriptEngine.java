/*
 * evaluate drops the script's result and, like any WebView call, must run on the UI thread.
 */
package com.peldelia.emp.client.core;

import android.webkit.WebView;

/**
 * Runs script in the page's WebView.
 */
public class JavascriptEngine {
	private final WebView webView;

	public JavascriptEngine(WebView webView) {
		this.webView = webView;
	}

	public void evaluate(String script) {
		webView.evaluateJavascript(script, null);
	}
}
