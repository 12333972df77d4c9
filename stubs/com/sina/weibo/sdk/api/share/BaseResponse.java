/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
