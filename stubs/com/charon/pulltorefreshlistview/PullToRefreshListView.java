/* Stand-in for the charon pull-to-refresh list views (not served by any registry here): only what the app uses. */
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView that calls onRefresh() when it is pulled down from its top. */
public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_DP = 60f;
    private OnRefreshListener onRefreshListener;
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = atTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            boolean pulled = downY >= 0 && ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density;
            downY = -1;
            if (pulled && !refreshing && onRefreshListener != null) {
                refreshing = true;
                onRefreshListener.onRefresh();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
