/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** No profile service is reachable: the request ends in an error. */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {}

    public void getUserInfo(IUiListener listener) {
        UiError error = new UiError();
        error.errorMessage = "QQ service not reachable";
        listener.onError(error);
    }
}
