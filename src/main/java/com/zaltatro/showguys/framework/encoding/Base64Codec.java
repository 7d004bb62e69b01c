/*
 * Base64 encode and decode helpers with the NO_WRAP flag, so encoded output contains no line
 * breaks.
 */
package com.zaltatro.showguys.framework.encoding;

import android.util.Base64;

public class Base64Codec {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
