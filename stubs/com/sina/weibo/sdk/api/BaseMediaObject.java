/* Stand-in for the Sina Weibo SDK (not served by any registry here): only what the app calls. */
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
