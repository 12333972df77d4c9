/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * No Weibo sign-in service is reachable: authorize() reports cancel, unless a test has handed in
 * the result to give back with {@link #setNextResult(Bundle)}. authorizeCallBack() hands the
 * extras of a returned intent to the listener, or cancel when there are none.
 */
public class SsoHandler {
    private static Bundle nextResult;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth auth) {}

    public static void setNextResult(Bundle result) {
        nextResult = result;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Bundle result = nextResult;
        nextResult = null;
        if (result != null) listener.onComplete(result);
        else listener.onCancel();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null) return;
        if (data != null && data.getExtras() != null) listener.onComplete(data.getExtras());
        else listener.onCancel();
    }
}
