/*
 * A thin wrapper over android.util.Base64. decode throws IllegalArgumentException on text that is
 * not valid Base64.
 */
package com.landalio.voice_assistant.utils;

/**
 * Base64 text for the app: encode gives one line with no line breaks, decode also accepts text
 * broken into lines.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
