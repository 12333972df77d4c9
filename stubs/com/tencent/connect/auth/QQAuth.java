/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

/**
 * No QQ sign-in service is reachable: login() reports cancel, unless a test has handed in the
 * response to give back with {@link #setNextLoginResponse(JSONObject)}; its "access_token" then
 * makes the session valid until logout(), and UserInfo builds the profile from it.
 */
public class QQAuth {
    private static JSONObject nextLoginResponse;
    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    public static void setNextLoginResponse(JSONObject response) {
        nextLoginResponse = response;
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.accessToken != null && token.accessToken.length() > 0;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = nextLoginResponse;
        nextLoginResponse = null;
        if (response == null) {
            listener.onCancel();
        } else {
            token.accessToken = response.optString("access_token");
            token.payToken = response.optString("pay_token");
            listener.onComplete(response);
        }
        return 0;
    }

    public void logout(Context context) {
        token.accessToken = null;
        token.payToken = null;
    }
}
