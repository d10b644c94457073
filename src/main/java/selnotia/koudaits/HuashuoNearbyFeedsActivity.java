/*
 * Shows a paged, pull-to-refresh list of feed items near the device's location, and opens an
 * item's portal when it is tapped. Both onCreate and onNewIntent go through reload, which reads
 * the intent extras, binds the views, sets up the title and a fresh adapter, and then posts a
 * FeedsReloadRunnable 50 ms later. Each page request calls loadGps for coordinates, falling back
 * to the last values saved in kvStore. It then sends an offset and the coordinates through one
 * shared HttpRequester whose listener is netListener. Scrolling to the bottom asks for the next
 * page, and a pageNumber of -2 stops paging.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalManager;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.sns.FeedDetailAdapter;
import selnotia.sns.FeedItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HuashuoNearbyFeedsActivity extends LbbsBaseActivity implements
		OnScrollListener, OnItemClickListener,
		CSShareLayout.PortalInfoProvider {

	public static String logTag = "HuashuoNearbyFeedsActivity-TAG";

	List<FeedItem> feedItems;
	FeedDetailAdapter feedAdapter = null;

	int offsetIndex = 0;
	int scrollX = 0;
	int scrollY = 0;

	Drawable placeholderDrawable = null;

	View headerView = null;
	View[] tabViews = new View[3];
	LoadingStatusLayout footerLayout = null;

	View loadingView = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshButton = null;
	View emptyView = null;

	/**
	 * Both stay 0 until loadGps reads them; when their absolute values add up to less than 0.1,
	 * loadGps treats this as no fix yet.
	 */
	double gpsLng = 0, gpsLat = 0;
	String locAddr = null;
	String kindId;
	String kind = null;

	/**
	 * Zero-based page index, so the request offset is pageNumber * pageSize; for example, page 2
	 * with a size of 10 starts at 20. The value -2 makes requestFeeds stop and show the footer's
	 * no-more state instead of calling the network.
	 */
	int pageNumber = 0;
	int pageSize = 10;
	int firstVisibleItem = 0;

	AvatarLoader imageManager = null;
	CutImageLoader thumbLoader = null;
	CutImageLoader avatarLoader = null;
	
	HttpRequester netRequest = null;
	
	PullToRefreshListView listView;

	boolean refreshing = false;
	final Handler uiHandler = new Handler();

	TitleLayout titleLayout = null;
	/**
	 * Set to true just before each request; while it is true, onScroll does not ask for another
	 * page.
	 */
	boolean isLoaded = false;

	JSONObject extraInfo = null;

	/**
	 * Static, so every instance shares it and the fallback-location toast appears at most once
	 * while the class stays loaded.
	 */
	static boolean gpsToastShown = false;

	/**
	 * Created once and passed to netRequest again before every request.
	 */
	HttpRequester.RequestListener netListener = new FeedsLoadCallback(
			this);

	/**
	 * Set before a FeedsFinishRunnable is posted; while it is true, delayToggleTextImgs posts
	 * nothing more.
	 */
	boolean showTextImg = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.huashuo_nearby_feeds);

		placeholderDrawable = getResources().getDrawable(
				R.drawable.nm);
		// Thumbnail loader that cuts images to 200 by 200; its default bitmap is set just below.
		thumbLoader = new CutImageLoader(this, 200,
				200);
		netRequest = new HttpRequester(this);
		this.imageManager = new AvatarLoader(this);

		this.thumbLoader.defaultBitmap = thumbLoader
				.loadResourceBitmap(R.drawable.home_commercial_top_bg);

		reload();
	}
	
	/**
	 * Rebuilds the views and the adapter from the current intent, then posts the load so that it
	 * runs 50 ms later in a separate message on the UI thread rather than inside onCreate or
	 * onNewIntent.
	 */
	void reload(){
		this.readIntentExtras();
		this.bindViews();
		this.setupTitle();
		
		this.resetAdapter();
		
		uiHandler.postDelayed(new FeedsReloadRunnable(
				this),
				50);		
	}
	
	@Override
	protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);
		
		// Without setIntent, getIntent in readIntentExtras would still return the intent that
		// first started the activity, and the new kind extras would be ignored.
		this.setIntent(intent);
		
		this.reload();
	}

	void readIntentExtras() {
		Intent intent = getIntent();
		this.kindId = intent.getStringExtra("kind_id");
		this.kind = intent.getStringExtra("kind");
	}

	/**
	 * Empties the list and resets pageNumber to 0 through clearData, so the following request
	 * fetches the first page from offset 0.
	 */
	void refreshData() {
		Logger.log(logTag,"into getNetData");
		// 相当于reset
		this.clearData();

		this.loadNextPage();
	}

	/**
	 * Any nonzero height is replaced with 1.6 dp converted to pixels, while zero leaves the
	 * divider hidden. Saving and restoring the list state around the change keeps the scroll
	 * position.
	 */
	void setDivider(int height) {

		ListView list = this.listView;

		Parcelable p = list.onSaveInstanceState();
		if (height != 0) {
			height = DisplayUtil.dipToPx(this,
					1.6d);
		}
		list.setDividerHeight(height);

		list.onRestoreInstanceState(p);
	}

	void loadNextPage() {
		this.setDivider(1);
		this.requestFeeds(); 
	}

	void bindViews() {
		listView = (PullToRefreshListView) this
				.findViewById(R.id.list);
		listView.setOnRefreshListener(new FeedsRefreshListener(
				this));

		// reload runs again on every new intent; without this null check, each run would add
		// another footer to the list.
		if (footerLayout == null) {
			footerLayout = new LoadingStatusLayout(this);
			listView.addFooterView(footerLayout);
		}
		listView.setOnScrollListener(this);
		footerLayout
				.setRefreshListener(new FeedsFooterRetryClickListener(
						this));
		
		this.loadingView = this.findViewById(R.id.loading);
		this.loadText = (TextView) this.findViewById(R.id.loadText);
		this.loadResultView = this.findViewById(R.id.load_result);
		this.retInfoText = (TextView) this.findViewById(R.id.ret_info);
		this.refreshButton = this.findViewById(R.id.refresh);

		this.refreshButton
				.setOnClickListener(new FeedsErrorClickListener(
						this));

	}

	void showLoading() {
		loadResultView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	void postCacheSave() {

		uiHandler.postDelayed(new FeedCacheSaveRunnable(
				this), 1000);
	}

	/**
	 * Always installs a new empty list and a new adapter, so old rows disappear at once; the old
	 * list is cleared first only when both the list and the adapter existed.
	 */
	void resetAdapter() {

		if (feedItems != null && feedAdapter != null) {
			feedItems.clear();
		}

		this.feedItems = new ArrayList<FeedItem>();

		feedAdapter = new FeedDetailAdapter(this,
				feedItems);
		listView.setAdapter(feedAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem(titleLayout
				.getTitle());
	}

	void setupTitle() {

		titleLayout = (TitleLayout) findViewById(R.id.title_area);

		titleLayout.setTitle("附近的动态");

		titleLayout
				.setRefreshListener(new FeedsTitleRefreshClickListener(
						this));

		titleLayout.showButtons(true, true, true);
		
		titleLayout.setShareListener(this);
	}
	
	/**
	 * After resetAdapter has put an empty adapter on the list, both fields are set to null, and
	 * the page counter goes back to 0.
	 */
	void clearData(){
		if (feedItems != null && feedAdapter != null) {
			feedItems.clear();
		}

		this.resetAdapter();

		feedItems = null;
		feedAdapter = null;
		
		pageNumber = 0;		
	}

	/**
	 * Any value that fails to read or cast is logged, and the previous field value is kept.
	 */
	void loadGps() {
		SelnotiaApplication app = (SelnotiaApplication) this.getApplication();

		try {
			this.gpsLng = (double) app.getValue("gps_lng");
		} catch (Exception err) {
			Logger.log(
					this.logTag,
					""
							+ (err != null ? err.getLocalizedMessage()
									: "null"));
		}

		try {
			this.gpsLat = (double) app.getValue("gps_lat");
		} catch (Exception err) {
			Logger.log(
					this.logTag,
					""
							+ (err != null ? err.getLocalizedMessage()
									: "null"));
		}

		try {
			this.locAddr = (String) app.getValue("loc_addr");
		} catch (Exception err) {
			Logger.log(
					this.logTag,
					""
							+ (err != null ? err.getLocalizedMessage()
									: "null"));
		}

		// 尚未定位时使用上次保存的gps信息
		if (Math.abs(this.gpsLng) + Math.abs(this.gpsLat) < 0.1d) {

			Logger.log(
					this.logTag,
					"from the selnotiaDb  get last gps_info!");

			// Example: a fix of (0.03, 0.05) adds up to 0.08, which is under 0.1, so the saved
			// values replace it, but only when both saved keys exist.
			String strLng = kvStore.getValue("gps_lng");
			String strLat = kvStore.getValue("gps_lat");

			double lngValue = 0, latValue = 0;
			if (StringUtil.isNumeric(strLng)) {
				lngValue = Double.parseDouble(strLng);
			}

			if (StringUtil.isNumeric(strLat)) {
				latValue = Double.parseDouble(strLat);
			}

			this.locAddr = kvStore.getValue("loc_addr");

			if (strLng == null || strLat == null) {
				// 没有保存的定位信息时，保留当前的定位信息
			} else {
				this.gpsLng = lngValue;
				this.gpsLat = latValue;

				// An address that is null, the text "null", or shorter than 3 characters is shown
				// as the unknown-place label.
				locAddr = locAddr == null || locAddr.equals("null")
						|| locAddr.length() < 3 ? "未知地点" : locAddr;

				String locStr = locAddr + "(" + StringUtil.formatDouble(lngValue, 2)
						+ "," + StringUtil.formatDouble(latValue, 2) + ")";

				if (!gpsToastShown) {
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + locStr,
							Toast.LENGTH_LONG).show();
				}
				gpsToastShown = true;
			}
		}

		String addrStr = (this.locAddr == null || this.locAddr.equals("null")
				|| this.locAddr.length() < 3 ? "未知地点" : this.locAddr)
				+ "("
				+ StringUtil.formatDouble(this.gpsLng, 3)
				+ ","
				+ StringUtil.formatDouble(this.gpsLat, 3) + ")";
	}

	/**
	 * Sends one page request, or returns early when pageNumber is the -2 sentinel. In that case it
	 * ends a running pull-to-refresh animation and shows no-more in the footer.
	 */
	void requestFeeds() {

		if(this.pageNumber==-2){
			if(this.refreshing){
				listView.onRefreshComplete();
			}
			
			refreshing = false;
			footerLayout.showNoMore();
			
			return;
		}		
		
		this.loadGps();

		netRequest.setListener(this.netListener);
		
		// Marks a page in flight until FeedsLoadCallback.onResult clears it.
		this.isLoaded = true;
		// The arguments are alternating key and value pairs; for example, pageNumber 3 with
		// pageSize 10 sends begin=30 and plen=10.
		netRequest.request(
					R.string.huashuo_nearby_feeds_url,
					new Object[] { "begin", this.pageNumber * this.pageSize,
							"plen", this.pageSize, "gps_lng", this.gpsLng,
							"gps_lat", this.gpsLat, "addr", this.locAddr });
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list is at its bottom when the first visible index plus the visible count equals the
		// total count; a total of 0 is excluded so an empty list never triggers loading.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount != 0) {

			// 滚动到列表底部时加载下一页
			if (!this.isLoaded && this.feedItems != null && this.feedItems.size() >= this.pageSize) {
				// Pages only once at least a full page is loaded, so a short first page never
				// triggers more requests, and not while a page is still in flight.
				this.loadNextPage();						
			}
		}
		this.firstVisibleItem = firstVisibleItem;

	}

	void refreshAdapter() {
		if (this.feedAdapter != null) {
			this.feedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts a FeedsFinishRunnable 50 ms later on a new Handler bound to the calling thread's
	 * looper. If the post fails, the flag is reset so that a later call can try again.
	 */
	void delayToggleTextImgs() {

		Logger.log(logTag, "delayShowOrHideTextImgs-bShowTextImg:"
				+ showTextImg);

		if (!showTextImg) {
			this.showTextImg = true;
		} else {
			return;
		}

		boolean post = new Handler().postDelayed(new FeedsFinishRunnable(
				this), 50);

		if (!post) {
			this.showTextImg = false;
		}
	}

	/**
	 * Positions past the end of the list are ignored.
	 */
	void setItemFlag(int pos, boolean hidden) {
		if (this.feedItems != null && this.feedItems.size() > pos) {
			this.feedItems.get(pos).hideImage = hidden;
		}
	}

	/**
	 * Keeps images on the visible rows plus three rows on each side, and hides them everywhere
	 * else. Example: with 20 items and rows 5 to 8 visible, the window is 2 to 11, so items 0–1
	 * and 12–19 get hideImage set to true.
	 */
	void updateImageVisibility() {
		int p = this.listView.getFirstVisiblePosition() - 3;
		int lp = this.listView.getLastVisiblePosition() + 3;

		if (this.feedItems == null || this.feedItems.size() == 0) {
			return;
		}

		int size = this.feedItems.size();

		p = p < 0 ? 0 : p;
		// Clamps the upper end to the last index, then to 0, so the loops below stay in range when
		// the visible rows run past the list's end.
		lp = lp >= size ? size - 1 : lp;
		lp = lp < 0 ? 0 : lp;

		for (int i = 0; i < p && i < size; i++) {
			this.setItemFlag(i, true);
		}

		for (int i = p; i <= lp && i < size; i++) {
			this.setItemFlag(i, false);
		}

		for (int i = lp + 1; i < size; i++) {
			this.setItemFlag(i, true);
		}

		this.refreshAdapter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			this.scrollX = listView.getScrollX();
			this.scrollY = listView.getScrollY();

			// Images are toggled only when scrolling has stopped, not during a touch scroll or a
			// fling.
			this.delayToggleTextImgs();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Subtracting the header count turns a list position into a feedItems index; footer rows
		// and header rows fall out of range and return below.
		position = position - listView.getHeaderViewsCount();		
		
		Logger.log(
				logTag,
				"list-pos:::"
						+ position
						+ " list-size:"
						+ (this.feedItems != null ? this.feedItems.size() : 0));

		if (this.feedItems == null || position >= this.feedItems.size()
				|| position < 0) {
			return;
		}

		FeedItem d = this.feedItems.get(position);

		if (d == null) {
			return;
		}

		// The shared PortalManager is initialised on first use.
		if (PortalManager.instance == null) {
			PortalManager.init(this);
		}

		// Real newlines become the two-character sequence backslash-n, and a null value becomes an
		// empty string, before parsing. The escaped value is also written back into the item.
		d.cs = (d.cs != null ? d.cs.replace("\n", "\\n") : "");

		PortalEntry entry = PortalManager.instance.parse(
				this.retInfoText, d.cs);

		if(entry==null){
			Toast.makeText(this, "未知的传送门", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = entry.buildIntent();

		if (intent != null) {
			startActivity(intent);
		} else {
			Toast.makeText(this, "无法打开传送门", Toast.LENGTH_SHORT).show();
		}
	}
	
}
