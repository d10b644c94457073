// Stands in for markupartist's android-pulltorefresh PullToRefreshListView: a ListView with a
// header that, pulled down from the top of the list and let go, calls the OnRefreshListener.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final LinearLayout header;
    private final TextView headerText;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;
    private int pull;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // This stub builds the header as a single line of text; the library's header also carries
        // an arrow image, a progress spinner and a last-updated line, and a tap on the header
        // starts a refresh there, while here the header is added as not selectable.
        header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public View getHeadRefreshView() {
        return header;
    }

    /** Hides the header again once the caller has reloaded its data. */
    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    private void showHeader(String text, int extraTop) {
        int pad = threshold / 4;
        headerText.setText(text);
        headerText.setPadding(0, pad + extraTop, 0, pad);
        headerText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startY = !refreshing && getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            pull = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startY >= 0 && getFirstVisiblePosition() == 0) {
                pull = (int) ((ev.getY() - startY) / 2);
                if (pull > 0)
                    showHeader(pull >= threshold ? "松开刷新" : "下拉刷新", pull);
                else
                    headerText.setVisibility(View.GONE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (ev.getAction() == MotionEvent.ACTION_UP && startY >= 0 && pull >= threshold) {
                refreshing = true;
                showHeader("正在刷新...", 0);
                if (listener != null)
                    listener.onRefresh();
            } else if (!refreshing) {
                headerText.setVisibility(View.GONE);
            }
            startY = -1;
            pull = 0;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
