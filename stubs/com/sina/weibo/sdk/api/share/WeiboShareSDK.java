/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out a share API that keeps every request it is given in {@link #sentRequests} (nothing is
 * posted anywhere) and answers "installed" from the device's package list. A response comes back
 * as the extras "_weibo_resp_errcode" / "_weibo_resp_errstr" of the intent handed to it.
 */
public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int SUPPORTED_API = 10351;
    public static final List<BaseRequest> sentRequests = new ArrayList<BaseRequest>();

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() { return isWeiboAppInstalled(); }
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
            public boolean isWeiboAppSupportAPI() { return isWeiboAppInstalled(); }
            public int getWeiboAppSupportAPI() { return isWeiboAppInstalled() ? SUPPORTED_API : -1; }
            public boolean checkEnvironment(boolean showDownloadDialog) { return isWeiboAppInstalled(); }
            public boolean sendRequest(BaseRequest request) {
                sentRequests.add(request);
                return true;
            }
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
