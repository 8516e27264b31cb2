/*
 * Ordered key/value store for one request. toMap() returns a fresh copy on each call, so changing
 * the result never reaches these parameters.
 */
package com.landalio.voice_assistant.sync.sina;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one API call, kept in the order they were added. A key added twice keeps the
 * last value.
 */
public class WeiboParameters {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	public Map<String, String> toMap() {
		return new LinkedHashMap<String, String>(mParams);
	}
}
