/*
 * Wraps one private SharedPreferences file, named by path and opened from the plug-in's
 * application context, with string and long save and load calls.
 */
package com.belvatro.framework.preference;

import android.content.Context;
import android.content.SharedPreferences;

import meri.pluginsdk.PluginContext;

/**
 * 插件的SharedPreferences，文件名为path
 */
public class CommonPreference {
	private SharedPreferences mPref;

	public CommonPreference(PluginContext piContext, String path) {
		mPref = piContext.getPiInstance().getPiApplicationContext()
				.getSharedPreferences(path, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously before it returns, so a load right afterwards sees the value;
	 * its boolean result is dropped.
	 */
	public void saveString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public String loadString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void saveLong(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}

	public long loadLong(String key, long defValue) {
		return mPref.getLong(key, defValue);
	}

	/**
	 * Removes every key in this file, so later loads return their defaults.
	 */
	public void clear() {
		mPref.edit().clear().commit();
	}
}
