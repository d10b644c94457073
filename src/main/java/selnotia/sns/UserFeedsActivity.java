/*
 * Shows a paged feed list for the category passed as extra "k", fetched through one HttpRequester
 * whose response listener is set once in onCreate. onCreate builds the title bar and list, then
 * asks for the first page. loadFeeds asks for the page at pageIndex when the list is scrolled to
 * the bottom. refreshFeeds asks again for offset 0 when the list is pulled down, and reload clears
 * everything and starts over. Only one request runs at a time: every entry point checks
 * requester.isRunning(), and the paging fields (pageIndex, feedList, refreshing) are shared with
 * that listener.
 */
package selnotia.sns;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.imgtext.CsEntry;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

/**
 * 话说动态：按 k 分页列出动态（4 @我，2 朋友们，1 所有动态），下拉取更新的，滚到底取更早的。
 * 点一条动态打开它的传送门。DGCFeedActivity 以 user_start=false 嵌入时不显示标题栏。
 */
public class UserFeedsActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener,
		CSShareLayout.PortalInfoProvider {

	public static String logTag = "UserFeedsActivity-TAG";

	PullToRefreshListView listView = null;
	LoadingStatusLayout footerLoading = null;
	View loadingView = null;
	View loadResultView = null;
	TextView retInfoText = null;
	TitleLayout titleLayout = null;

	ArrayList<FeedItem> feedList = null;
	FeedItemAdapter feedAdapter = null;
	AvatarLoader imageLoader = null;
	HttpRequester requester = null;
	/**
	 * Created with the activity on the UI thread, so tasks posted by saveHistoryDelayed run there.
	 */
	final Handler handler = new Handler();

	/** 动态的类别 k */
	int titlePos = 1;
	/**
	 * Sent as "plen" and used as the page stride for "begin". onScroll also uses it as the
	 * threshold: a list holding fewer than one page never asks for more.
	 */
	int pageSize = 10;
	/** 下一页的页号，-2 表示没有更多 */
	int pageIndex = 0;
	/** 本次请求前已有的条数 */
	int feedOffset = 0;
	/** 下拉刷新取到的新动态条数 */
	int savedPos = 0;
	/**
	 * Set to true only by refreshFeeds. It marks the request in flight as the offset-0 refresh
	 * rather than a next-page load.
	 */
	boolean refreshing = false;
	/** 本页存进浏览历史的记录；第一次取到结果后存一次 */
	CsEntry cachedResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is set, so this call
		// must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_comm_pull2refresh);

		// With no extra the activity shows category 1, all feeds.
		titlePos = getIntent().getIntExtra("k", 1);
		imageLoader = new AvatarLoader(this);
		// The requester uses the key-value store inherited from the base activity.
		requester = new HttpRequester(kvStore);
		// 在界面线程解析：列表正被适配器显示
		requester.setListener(new FeedLoadCallback(this));

		initTitle();
		initViews();
		// Runs last so the listener and the footer already exist. pageIndex is still 0 here, so
		// this always sends a request for begin 0.
		loadFeeds();
	}

	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("话说动态");
		titleLayout.setRefreshListener(new FeedsReloadListener(this));
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, true);
		// The extra defaults to true, so the title bar shows unless a host passes false.
		if (!getIntent().getBooleanExtra("user_start", true))
			titleLayout.setVisibility(View.GONE);
	}

	void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new FeedsPullRefreshListener(this));
		listView.setOnScrollListener(this);
		footerLoading = new LoadingStatusLayout(this);
		// The footer is added before any adapter is set, which older Android versions require.
		// Passing false makes the loading row non-selectable.
		listView.addFooterView(footerLoading, null, false);
		footerLoading.setRefreshListener(new FeedsMoreListener(this));

		loadingView = findViewById(R.id.loading);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		// The retry button on the status panel does a full reload, the same action as the title
		// bar's refresh.
		findViewById(R.id.refresh).setOnClickListener(new FeedsReloadListener(this));
		loadResultView.setVisibility(View.GONE);
	}

	/** 取下一页 */
	void loadFeeds() {
		// -2 means the server has no more feeds. The footer shows "no more" instead of sending a
		// request.
		if (pageIndex == -2) {
			footerLoading.showNoMore();
			return;
		}
		// Scroll callbacks fire many times at the bottom, so a call made while a request is in
		// flight is dropped.
		if (requester.isRunning())
			return;
		// Offset is page times page size: with pageIndex 2 and pageSize 10 this sends begin=20,
		// plen=10. pageIndex is not advanced here.
		requester.request(R.string.user_feeds_url, "uid", udid, "k", titlePos, "begin", pageIndex * pageSize,
				"plen", pageSize);
	}

	/** 下拉刷新：取第一页，只把更新的动态放到前面 */
	void refreshFeeds() {
		// When busy, or when nothing has loaded yet, the pull animation is ended at once so the
		// header does not keep spinning.
		if (requester.isRunning() || feedList == null) {
			listView.onRefreshComplete();
			return;
		}
		refreshing = true;
		requester.request(R.string.user_feeds_url, "uid", udid, "k", titlePos, "begin", 0, "plen", pageSize);
	}

	/** 清空后从第一页重新载入 */
	void reload() {
		// A null feedList also makes refreshFeeds refuse until the first page arrives again.
		feedList = null;
		feedAdapter = null;
		pageIndex = 0;
		// An empty adapter clears the old rows on screen immediately, before the new page arrives.
		listView.setAdapter(new FeedItemAdapter(this, null));
		loadFeeds();
	}

	boolean isLoggedInUser() {
		// True only when login_phone is stored and equals ibg_udid. If login_phone is missing the
		// result is false without reading the second key.
		String loginPhone = kvStore.getValue("login_phone");
		return loginPhone != null && loginPhone.equals(kvStore.getValue("ibg_udid"));
	}

	void showStatus(String msg) {
		retInfoText.setText(msg);
		loadResultView.setVisibility(View.VISIBLE);
	}

	/** 稍后把本页记进浏览历史 */
	void saveHistoryDelayed() {
		// The history save runs 1000 ms later on the UI thread.
		handler.postDelayed(new FeedsHistoryRunnable(this), 1000);
	}

	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem("话说动态");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到底并且至少有一整页时取下一页
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && feedList != null
				&& feedList.size() >= pageSize)
			loadFeeds();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 点时间：显示完整的发布时间。
	 */
	public class TimeClickListener implements View.OnClickListener {
		/**
		 * When this is null, the click does nothing.
		 */
		FeedItem feed = null;

		public TimeClickListener(FeedItem feed) {
			this.feed = feed;
		}

		@Override
		public void onClick(View v) {
			if (feed != null) {
				// saveTime is in seconds, and multiplying by 1000L gives milliseconds in long
				// arithmetic, so values such as 1,700,000,000 s do not overflow an int.
				new AlertDialog.Builder(UserFeedsActivity.this)
						.setMessage("时间：" + TimeUtil.formatTime(feed.saveTime * 1000L))
						.setPositiveButton("确定", null).create().show();
			}
		}
	}
}
