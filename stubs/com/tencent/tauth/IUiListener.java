/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError e);
    void onCancel();
}
