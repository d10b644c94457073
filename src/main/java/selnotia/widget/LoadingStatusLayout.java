/*
 * A list footer that inflates its status area into itself and keeps one status code. Each public
 * show method goes through show, which sets the code, the spinner and the text together.
 * hideStatus resets the code and hides the area. This way the click listener installed in init
 * always reads the status that matches what is on screen. It starts out hidden.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.R;

/**
 * 列表底部的加载状态：加载中、点击加载更多、没有更多、失败（点击重试）或隐藏。
 * 隐藏的是内部区域，本身仍留在列表的 footer 里。
 */
public class LoadingStatusLayout extends LinearLayout {
	public static String logTag = "LoadingStatusLayout-TAG";

	/**
	 * Status codes that LoadingStatusClickListener reads to decide what a click does.
	 */
	static final int HIDDEN = 0, LOADING = 1, MORE = 2, NO_MORE = 3, ERROR = 4;

	View statusArea, progressView;
	TextView statusText;
	int status = HIDDEN;
	View.OnClickListener refreshListener = null;
	View.OnClickListener loadingMoreListener = null;

	public LoadingStatusLayout(Context context) {
		super(context);
		init();
	}

	public LoadingStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_status, this, true);
		statusArea = findViewById(R.id.status_area);
		progressView = findViewById(R.id.status_progress);
		statusText = (TextView) findViewById(R.id.status_text);
		setOnClickListener(new LoadingStatusClickListener(this));
		// Starting hidden sets status to HIDDEN, so clicks do nothing until a show method runs.
		hideStatus();
	}

	/** 失败状态下点击时调用。 */
	public void setRefreshListener(View.OnClickListener listener) {
		refreshListener = listener;
	}

	/** “加载更多”状态下点击时调用。 */
	public void setLoadingMoreListener(View.OnClickListener listener) {
		loadingMoreListener = listener;
	}

	void show(int newStatus, boolean progress, String text) {
		status = newStatus;
		// Only LOADING passes true here, so the spinner shows only while loading.
		progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
		statusText.setText(text);
		statusArea.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		show(LOADING, true, "正在加载...");
	}

	public void showLoadMore() {
		show(MORE, false, "点击加载更多");
	}

	public void showNoMore() {
		show(NO_MORE, false, "没有更多了");
	}

	public void showError(String msg) {
		// A null message becomes an empty string, so the text then starts with the space before
		// the retry prompt.
		show(ERROR, false, (msg == null ? "" : msg) + " 点击重试");
	}

	public void hideStatus() {
		status = HIDDEN;
		statusArea.setVisibility(View.GONE);
	}
}
