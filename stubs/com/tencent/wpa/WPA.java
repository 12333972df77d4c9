/* Stand-in for the Tencent QQ open SDK (not served by any registry here): only what the app calls. */
package com.tencent.wpa;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

/** Keeps the QQ numbers a chat was asked with in {@link #conversations}; nothing is opened. */
public class WPA {
    public static final List<String> conversations = new ArrayList<String>();

    public WPA(Context context, QQToken token) {}

    public int startWPAConversation(String uin, String message) {
        conversations.add(uin);
        return 0;
    }
}
