/*
 * Wraps one private SharedPreferences file in a process-wide instance built from the application
 * context, so no activity passed to getInstance is kept alive.
 */
package com.landalio.voice_assistant.weibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weibo accounts' stored values (tokens and their expiry), in one preferences file.
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "weibo_preference";
	private static PreferenceUtil sInstance = null;
	private SharedPreferences mPreferences;

	private PreferenceUtil(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceUtil(context);
		}
		return sInstance;
	}

	public String getString(String key, String defValue) {
		// Returns defValue when the key has never been saved.
		return mPreferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		mPreferences.edit().putString(key, value).commit();
	}
}
