/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile request: with the session that QQAuth.login set, the profile is built from that
 * token; without one the request ends in an error. Either answer comes later on the main looper,
 * as a network reply would.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String accessToken = token.getAccessToken(), payToken = token.getPayToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.length() == 0) {
                    UiError error = new UiError();
                    error.errorMessage = "no valid QQ session";
                    listener.onError(error);
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("nickname", "QQ " + token.getAppId())
                            .put("figureurl", "")
                            .put("pay_token", payToken));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
