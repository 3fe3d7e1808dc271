/*
 * Holds the request settings that a subclass's execute reads, and the two public response fields
 * it writes back.
 */
package com.peldelia.emp.client.core.component.net;

import com.alibaba.fastjson.JSONArray;

/**
 * One request to a server. The body is the raw postData when set, else the pairs as XML when
 * postXml, else the pairs as a form.
 */
public abstract class Conn {
	public int statusCode;
	public String charset;

	protected JSONArray heads = new JSONArray();
	protected String postData = null;
	protected boolean postXml = false;
	/**
	 * These are the root element name and the text put before the XML body; they are used only
	 * when postXml is on.
	 */
	protected String rootElement = "xml";
	protected String xmlPrefix = "";

	/**
	 * Both setters replace heads, so whichever is called last decides the extra headers.
	 */
	public void setPostData(JSONArray heads, String postData) {
		this.heads = heads;
		this.postData = postData;
	}

	public void setPostXml(boolean postXml, String rootElement, JSONArray heads, String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	/**
	 * Sends the request, and fills statusCode and charset from the response.
	 *
	 * @return the response body
	 */
	public abstract byte[] execute();
}
