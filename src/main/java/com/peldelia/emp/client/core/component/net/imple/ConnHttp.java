/*
 * Sends one POST and returns the response body. Headers of headInfos go first, then heads. The
 * body comes from postData, from the pairs as XML, or from the pairs as a form. statusCode and
 * charset are set from the response. A transport failure is logged and gives null, leaving
 * statusCode as it was.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.net.Conn;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * A POST through HttpUtil's clients: https urls take the https client of the current app.
 * Headers come from headInfos and heads, each entry an object of name to value. A request that
 * fails in transit gives status 0 and no body.
 */
public class ConnHttp extends Conn {
	private final String url;
	private final ArrayList pairs;
	private final JSONArray headInfos;

	public ConnHttp(Context context, String url, ArrayList pairs, JSONArray headInfos) {
		this.url = url;
		this.pairs = pairs;
		this.headInfos = headInfos;
	}

	@Override
	public byte[] execute() {
		// Only a lowercase https prefix picks the https client.
		HttpClient client = url.startsWith("https") ? HttpUtil.getHttpsClient() : HttpUtil.getHttpClient();
		HttpPost post = new HttpPost(url);
		addHeads(post, headInfos);
		addHeads(post, heads);
		try {
			HttpEntity body;
			if (postData != null) {
				// postData wins over postXml, and postXml wins over the form encoding; all three
				// are sent as UTF-8.
				body = new StringEntity(postData, HTTP.UTF_8);
			} else if (postXml) {
				body = new StringEntity(xmlPrefix + JsonUtil.listNameValuePairToXml(pairs, rootElement), HTTP.UTF_8);
			} else {
				body = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
			}
			post.setEntity(body);
			HttpResponse response = client.execute(post);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				// A response without an entity still sets charset, to UTF-8, and gives an empty
				// array rather than null.
				charset = HTTP.UTF_8;
				return new byte[0];
			}
			String contentCharset = EntityUtils.getContentCharSet(entity);
			charset = contentCharset == null ? HTTP.UTF_8 : contentCharset;
			return EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			Log.e("net", "请求失败：" + url, e);
			return null;
		}
	}

	private static void addHeads(HttpPost post, JSONArray heads) {
		// A null array adds nothing. [{"A":1},{"B":"x","C":null}] adds A: 1, B: x and C: null.
		// addHeader appends, so a name that is in both arrays is sent twice.
		for (int i = 0; heads != null && i < heads.size(); i++) {
			for (Map.Entry<String, Object> head : heads.getJSONObject(i).entrySet()) {
				post.addHeader(head.getKey(), String.valueOf(head.getValue()));
			}
		}
	}
}
