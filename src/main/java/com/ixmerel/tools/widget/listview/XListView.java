/*
 * Adds a pull-to-refresh header at position 0 and a status footer to a ListView. Moves while the
 * first row shows change the header height by finger travel divided by 1.8. Releasing at or past
 * refreshHeight calls startRefresh, and a shorter pull collapses. Reaching the last row when
 * scrolling stops, or tapping the footer, calls startLoadMore. The caller ends these with
 * stopRefresh, stopRefreshOnError, stopLoadMore or showNoMoreData. The list is its own scroll
 * listener and forwards events to the one set through setOnScrollListener, and it feeds an
 * optional up/down listener the top offset.
 */
package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。第 0 项是刷新头，列表底部有一个提示条，
 * 显示“加载更多”、“正在加载...”、“没有更多了”或 setDataError 给出的文字。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Receives the top offset in pixels computed in onScroll. onCanInvisible and onCanVisible fire
     * when position 0 leaves or returns as the first visible row.
     */
    public interface OnUpDownListener {
        void onScrollDown(int top);

        void onScrollUp(int top);

        void onScroll(int top);

        void onCanInvisible(int top);

        void onCanVisible(int top);
    }

    /**
     * Height in dp of the header text area and the footer's minimum height. A header pulled to
     * this height, converted to pixels, triggers refresh.
     */
    static final int REFRESH_HEIGHT_DP = 50;

    FrameLayout headerLayout;
    TextView headerText;
    LinearLayout footerLayout;
    TextView footerText;
    /**
     * REFRESH_HEIGHT_DP converted to pixels; for example, density 2 gives 100.
     */
    int refreshHeight;
    /**
     * Pull height in pixels, never negative; 0 means collapsed.
     */
    int headerHeight = 0;
    /**
     * Raw Y of the previous touch event. It is -1 when unknown, so the next move counts as zero
     * distance.
     */
    float lastY = -1;

    boolean pullRefreshEnable = true;
    /**
     * Off by default, so the footer is hidden until loading is enabled or a message is set.
     */
    boolean pullLoadEnable = false;
    boolean enableScroll = true;
    boolean refreshing = false;
    boolean loadingMore = false;
    /**
     * Set by showNoMoreData. It blocks startLoadMore until setPullLoadEnable(true) clears it.
     */
    boolean noMore = false;
    /**
     * When not null, this text replaces whatever the footer would otherwise show.
     */
    String footerMsg = null;

    OnXListViewListener listener;
    OnUpDownListener upDownListener;
    OnScrollListener outerScrollListener;
    /**
     * Previous top offset and first visible position, used to tell scroll direction and when the
     * header leaves or returns.
     */
    int lastTop = 0;
    int lastFirst = 0;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // The int cast rounds down; for example, density 1.5 gives 75.
        refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        headerLayout = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // The text is bottom-aligned inside the header, so as the pull grows it is revealed from
        // its lower edge.
        headerLayout.addView(headerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight,
                Gravity.BOTTOM));
        // Starts 1 px tall, the same minimum that setHeaderHeight keeps.
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Added before any adapter is set and not selectable, so it sits at position 0.
        addHeaderView(headerLayout, null, false);

        footerLayout = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setMinHeight(refreshHeight);
        footerText.setOnClickListener(new FooterClickListener(this));
        footerLayout.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);
        // Hides the footer at first, since pullLoadEnable starts false and no message is set.
        updateFooter();
        // super is used because the override below only stores the outside listener; the list
        // stays its own listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(OnXListViewListener listener) {
        this.listener = listener;
    }

    public void setXListViewUpDownListener(OnUpDownListener listener) {
        this.upDownListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Enabling clears an earlier no-more state or message, so the footer shows the load prompt
        // again.
        if (enable) {
            noMore = false;
            footerMsg = null;
        }
        updateFooter();
    }

    /** false 时列表不滚动，按全部内容的高度显示 */
    public void setEnableScroll(boolean enable) {
        enableScroll = enable;
        // requestLayout makes onMeasure run again with the new height rule.
        requestLayout();
    }

    /** 底部提示条显示这段文字（如“加载中...”或出错原因） */
    public void setDataError(String msg) {
        // Stays shown until stopRefresh, stopLoadMore, startLoadMore, setPullLoadEnable(true),
        // showNoMoreData or another call here replaces or clears it.
        footerMsg = msg;
        updateFooter();
    }

    /**
     * Collapses the header and clears any footer message. noMore is left as it is, so loading more
     * stays blocked after showNoMoreData.
     */
    public void stopRefresh() {
        refreshing = false;
        footerMsg = null;
        setHeaderHeight(0);
        updateFooter();
    }

    /**
     * Unlike stopRefresh, this keeps the footer message, so text set through setDataError stays
     * shown.
     */
    public void stopRefreshOnError() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Clears any footer message, so call setDataError or showNoMoreData after this call, not
     * before it.
     */
    public void stopLoadMore() {
        loadingMore = false;
        footerMsg = null;
        updateFooter();
    }

    public void showNoMoreData() {
        noMore = true;
        footerMsg = "没有更多了";
        updateFooter();
    }

    /**
     * Priority is the message first, then the loading or load-more prompt, and otherwise the
     * footer is hidden.
     */
    void updateFooter() {
        if (footerMsg != null) {
            footerText.setVisibility(VISIBLE);
            footerText.setText(footerMsg);
        } else if (pullLoadEnable) {
            footerText.setVisibility(VISIBLE);
            footerText.setText(loadingMore ? "正在加载..." : "加载更多");
        } else {
            footerText.setVisibility(GONE);
        }
    }

    void setHeaderHeight(int height) {
        // Clamped to 0 when an upward drag goes past collapsed. The view itself never goes below 1
        // px.
        headerHeight = Math.max(0, height);
        // 改高度而不换参数：换成新参数会丢掉列表记下的头部类型，头部被当成行复用
        headerLayout.getLayoutParams().height = Math.max(1, headerHeight);
        headerLayout.requestLayout();
        // While refreshing, the label stays on the refreshing text whatever the height is.
        if (refreshing) {
            headerText.setText("正在刷新...");
        } else {
            // For example, with refreshHeight 150, a height of 149 shows the pull prompt and 150
            // shows the release prompt.
            headerText.setText(headerHeight >= refreshHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    /**
     * The header is held at exactly refreshHeight before the listener runs, and stays there until
     * a stop call.
     */
    void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    void startLoadMore() {
        // Both the footer click and scroll idle reach this method, so the checks prevent a second
        // load from starting while one is running or blocked.
        if (!pullLoadEnable || noMore || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerMsg = null;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Raw coordinates are screen based, so the list's own content shifting does not change
            // the distance measured.
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // When a second finger goes down or lifts, the next move is treated as zero distance,
            // so the gap between fingers is not counted as a pull.
            lastY = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // Distance since the previous event; positive means the finger moved down.
            float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // With scrolling disabled, moves are consumed so the list never scrolls, though lastY
            // is still tracked.
            if (!enableScroll) {
                return true;
            }
            // Pulls only at the top and not during a refresh. Once the header is open, upward
            // moves shrink it instead of scrolling the list.
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                    && (headerHeight > 0 || dy > 0)) {
                // Damped: a 90 px move adds 90 / 1.8 = 50 px.
                setHeaderHeight((int) (headerHeight + dy / 1.8f));
                // Keeps the header in view while its height changes.
                setSelection(0);
                return true;
            }
            break;
        default:
            // Up, cancel and any other action end the pull.
            lastY = -1;
            // For example, with refreshHeight 150, a release at 160 starts a refresh and a release
            // at 100 collapses the header. When pull refresh is off, any open header collapses.
            if (!refreshing && headerHeight > 0) {
                if (pullRefreshEnable && headerHeight >= refreshHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!enableScroll) {
            // Asks for the height of all rows, as InnerListView does, so the list shows all its
            // content with nothing left to scroll.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Also requires rows beyond the header and footer. With only those two, getCount is 2, so
        // an empty list does not load more when it goes idle.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (upDownListener != null && getChildCount() > 0) {
            // Offset of the first visible child's top; 0 or negative while scrolled.
            int top = getChildAt(0).getTop();
            // When row 1 is first, the header is fully above it. Subtracting the header's height
            // gives the distance from the header's top; for example, -20 with a 1 px header gives
            // -21.
            if (firstVisibleItem == 1) {
                top -= headerLayout.getHeight();
            } else if (firstVisibleItem > 1) {
                // Past the first row, top is pinned to one fixed large negative value, so further
                // scrolling reports no up or down change.
                top = -(Integer.MAX_VALUE >> 2);
            }
            // A smaller top than last time means the content moved up.
            if (top < lastTop) {
                upDownListener.onScrollUp(top);
            } else if (top > lastTop) {
                upDownListener.onScrollDown(top);
            }
            // Fires only on the change, once when position 0 scrolls out and once when it comes
            // back.
            if (lastFirst == 0 && firstVisibleItem > 0) {
                upDownListener.onCanInvisible(top);
            } else if (lastFirst > 0 && firstVisibleItem == 0) {
                upDownListener.onCanVisible(top);
            }
            upDownListener.onScroll(top);
            // Stored for comparison on the next scroll event.
            lastTop = top;
            lastFirst = firstVisibleItem;
        }
        // Forwarded after this list's own handling, whether or not an up/down listener is set.
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
