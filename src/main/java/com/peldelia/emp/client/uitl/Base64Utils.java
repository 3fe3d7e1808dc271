/*
 * Decodes Base64 text with Android's default flags into raw bytes.
 */
package com.peldelia.emp.client.uitl;

import android.util.Base64;

public class Base64Utils {

	public static byte[] decodeToBytes(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
