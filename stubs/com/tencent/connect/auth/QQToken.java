/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.connect.auth;

public class QQToken {
    final String appId;
    String accessToken;
    String payToken;

    QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
