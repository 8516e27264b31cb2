/*
 * Stores int and String settings in a private SharedPreferences file named "main.cfg" and reads
 * them back, with each write committed at once.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LandalioConfig {

	private SharedPreferences mSharedPreferences;
	private final String CONFIG_NAME = "main.cfg";

	public LandalioConfig(Context aContext) {
		mSharedPreferences = aContext.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns -1 when the key is absent, so a stored -1 and a missing key look the same to the
	 * caller.
	 */
	public int getInt(String aName) {
		return mSharedPreferences.getInt(aName, -1);
	}

	public int getInt(String aName, int aDefault) {
		return mSharedPreferences.getInt(aName, aDefault);
	}

	public String getString(String aName) {
		return mSharedPreferences.getString(aName, null);
	}

	public String getString(String aName, String aDefault) {
		return mSharedPreferences.getString(aName, aDefault);
	}

	public void setValue(String aName, int aValue) {
		// commit() writes synchronously before returning, so a later read on any instance sees the
		// value.
		mSharedPreferences.edit().putInt(aName, aValue).commit();
	}

	public void setValue(String aName, String aValue) {
		mSharedPreferences.edit().putString(aName, aValue).commit();
	}

	// 清除指定的配置
	public void remove(String aName) {
		SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences
				.edit();
		sharedPreferencesEditor.remove(aName);
		sharedPreferencesEditor.commit();
	}

}
