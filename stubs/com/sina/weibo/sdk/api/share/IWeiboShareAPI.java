/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();
    boolean isWeiboAppInstalled();
    boolean isWeiboAppSupportAPI();
    int getWeiboAppSupportAPI();
    boolean checkEnvironment(boolean showDownloadDialog);
    boolean sendRequest(BaseRequest request);
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
