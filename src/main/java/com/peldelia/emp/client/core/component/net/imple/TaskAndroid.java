/*
 * Runs one HTTP request off the UI thread and delivers its outcome to a NetCallBack. Setters store
 * body and header options before execution. doInBackground builds a ConnHttp from three positional
 * arguments, applies those options, runs it, and wraps status, bytes and charset in a NetResult.
 * onPostExecute hands that result to the callback on the main thread. Certificate-related
 * AppExceptions become a status-250 result that carries their message text.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TaskAndroid extends AsyncTask<Object, Integer, Object> {
	private NetCallBack callBack;
	private Conn conn;
	private Context context;
	private boolean postXml = false;
	protected String rootElement = "xml";
	private String xmlPrefix = "";
	private String postData = null;
	/**
	 * Both setters overwrite this, so the last one called decides the header array sent to the
	 * connection.
	 */
	private JSONArray heads = new JSONArray();

	public TaskAndroid(Context context, NetCallBack callBack) {
		this.callBack = callBack;
		this.context = context;
	}

	/**
	 * Expects objects[0] to be the URL String, [1] an ArrayList and [2] a JSONArray. Fewer
	 * arguments or other types throw before any request is made.
	 */
	@Override
	protected Object doInBackground(Object... objects) {
		String url = (String) objects[0];
		ArrayList nameValuePairs = (ArrayList) objects[1];
		JSONArray headInfos = (JSONArray) objects[2];
		conn = new ConnHttp(context, url, nameValuePairs, headInfos);
		// Both setters are always applied, using the field defaults when they were never called.
		conn.setPostData(heads, postData);
		conn.setPostXml(postXml, rootElement, heads, xmlPrefix);
		NetResult netResult = null;
		try {
			byte[] data = taskExcute(conn);
			netResult = new NetResult(conn.statusCode, data, conn.charset);
		} catch (AppException e) {
			// Only messages containing "https" become results; any other AppException leaves
			// netResult null. For example, "wrap: https bad cert" keeps the text after the last
			// colon, " https bad cert", and removing "https" gives "  bad cert".
			if (e.getMessage().contains("https")) {
				String msg = e.getMessage().substring(
						e.getMessage().lastIndexOf(":") + 1);
				msg = msg.replaceAll("https", "");
				try {
					// The fixed status 250 and UTF-8 body carry the local error text back to the
					// callback.
					netResult = new NetResult(250, msg.getBytes("UTF-8"),
							"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}
		return netResult;
	}

	@Override
	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onCancelled() {

	}

	public void setPostXml(boolean postXml, String rootElement, JSONArray heads,
			String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	public void setPostData(JSONArray heads, String postData) {
		this.postData = postData;
		this.heads = heads;
	}

	/**
	 * cancel(true) may interrupt the worker. AsyncTask then calls onCancelled instead of
	 * onPostExecute, so the callback is never invoked.
	 */
	public void onDoAbort() {
		super.cancel(true);
	}

	@Override
	protected void onPostExecute(Object object) {
		// Receives null whenever doInBackground produced no result.
		callBack.callBack((NetResult) object);

	}

	public byte[] taskExcute(Conn conn) {
		if (conn != null) {
			return conn.execute();
		} else {
			return null;
		}
	}

	public void onDoCheckAbort() {
		if (super.isCancelled()) {
			// This message contains no "https", so if it reaches the catch in doInBackground the
			// task yields a null result.
			AppException.raise("Abort now!");
		}
	}
}
