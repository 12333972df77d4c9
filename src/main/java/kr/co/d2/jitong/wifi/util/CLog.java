/*
 * Logging entry points whose bodies are empty, so every call discards its tag and message.
 */
package kr.co.d2.jitong.wifi.util;

/**
 * LogCat Util
 */
public class CLog {
	public static void i(String TAG, String msg) {
	}	
	public static void d(String TAG, String msg) {
	}	
	public static void v(String TAG, String msg) {
	}	
	public static void e(String TAG, String msg) {
	}
	public static void w(String TAG, String msg) {
	}
}
