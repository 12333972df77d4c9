/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A token read from an authorisation bundle: "access_token" and "expires_in" (seconds). */
public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String token, long expiresTime) {
        this.token = token == null ? "" : token;
        this.expiresTime = expiresTime;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            // an unreadable lifetime leaves the token expired
        }
        return new Oauth2AccessToken(bundle.getString("access_token"), System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() { return token; }

    public long getExpiresTime() { return expiresTime; }
}
