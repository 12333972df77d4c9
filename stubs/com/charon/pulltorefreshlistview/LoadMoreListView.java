/* Stand-in for the charon pull-to-refresh list views (not served by any registry here): only what the app uses. */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Declared by the app, never placed in a layout. */
public class LoadMoreListView extends ListView {
    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
