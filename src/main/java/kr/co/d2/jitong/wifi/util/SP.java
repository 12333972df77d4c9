/*
 * Static getters and setters over the private preferences file jitong_wifi, overloaded for String,
 * int and boolean values.
 */
package kr.co.d2.jitong.wifi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 저장/조회 helper. Each key is always used with the same value type.
 */
public class SP {

	private static final String PREF_NAME = "jitong_wifi";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key with a different type than it was written with makes SharedPreferences throw
	 * ClassCastException, so each key must keep one type across all overloads.
	 */
	public static String getData(Context context, String key, String defValue) {
		return pref(context).getString(key, defValue);
	}

	public static int getData(Context context, String key, int defValue) {
		return pref(context).getInt(key, defValue);
	}

	public static boolean getData(Context context, String key, boolean defValue) {
		return pref(context).getBoolean(key, defValue);
	}

	/**
	 * commit writes synchronously, so the caller blocks until the value is saved and a read right
	 * after sees it.
	 */
	public static void setData(Context context, String key, String value) {
		pref(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}
}
