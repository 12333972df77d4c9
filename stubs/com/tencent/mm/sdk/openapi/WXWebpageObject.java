/* Stand-in for the WeChat open SDK (not served by any registry here): only what the app calls. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
