/*
 * Static helpers that look up the app's default shared preferences on every call. The getters
 * return the default when the key is absent. The setters write one key and commit it. The private
 * constructor stops anyone from creating an instance.
 */
package com.ralnetra.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes values of the default {@link android.content.SharedPreferences}.
 */
public class PreferenceUtil {

	public static boolean getBoolean(final Context context, final String key, final boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static String getString(final Context context, final String key, final String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void putBoolean(final Context context, final String key, final boolean value) {
		// commit writes synchronously before returning, and its success flag is not passed back to
		// the caller.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putString(final Context context, final String key, final String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	private PreferenceUtil() {
	}
}
