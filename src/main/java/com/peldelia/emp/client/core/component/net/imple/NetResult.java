/*
 * Immutable holder of one response, built once and read through getters.
 */
package com.peldelia.emp.client.core.component.net.imple;

/**
 * A response: status code, body bytes and the charset of the body.
 */
public class NetResult {
	private final int statusCode;
	private final byte[] data;
	private final String charset;

	public NetResult(int statusCode, byte[] data, String charset) {
		this.statusCode = statusCode;
		this.data = data;
		this.charset = charset;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the array that was passed to the constructor itself, not a copy.
	 */
	public byte[] getData() {
		return data;
	}

	public String getCharset() {
		return charset;
	}
}
