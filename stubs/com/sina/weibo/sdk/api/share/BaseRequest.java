/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
