/*
 * Stores the Weibo access token and its expiry time in the private preferences file
 * com_weibo_sdk_android, apart from SP's file, and rebuilds an Oauth2AccessToken from the two
 * values.
 */
package kr.co.d2.jitong.wifi.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 웨이보 토큰 보관 : keeps the Weibo token and its expiry time in preferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or a null token writes nothing and leaves any kept token in place.
		if (context == null || token == null) return;
		// Both keys go in one editor and one commit, so the token and its expiry are saved
		// together.
		pref(context).edit().putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/** Never null: an empty token when none is kept. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = pref(context);
		return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), pref.getLong(KEY_EXPIRES_TIME, 0));
	}

	public static void clear(Context context) {
		// clear empties the whole file, both keys, and commit saves that before returning.
		pref(context).edit().clear().commit();
	}
}
