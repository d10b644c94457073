/*
 * Shows a paged, pull-to-refresh list of recommended channels fetched from a server by location.
 * loadPage posts the user id, GPS coordinates and an offset of pageIndex times pageSize.
 * parseResponse turns a reply into list items and advances pageIndex, and updateList binds the
 * items or shows an error. A pageIndex of -2 marks the last page, after which loadPage only ends a
 * pending refresh. Tapping a row opens that channel's card list.
 */
package selnotia.pindao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoTjActivity extends SelnotiaBaseActivity
implements AbsListView.OnScrollListener,
AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {

	public String logTag = "PindaoTjActivity-TAG";

	PullToRefreshListView listView = null;

	ArrayList<PindaoListItem> items = null;

	PindaoListAdapter adapter = null;

	/**
	 * Counts loaded pages; -2 means the server has no more, which stops loadPage from requesting.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Row count when the current load began; 0 means a first load, which uses the full-screen
	 * loading view and full-screen error instead of the footer.
	 */
	int itemCountBeforeLoad = 0;

	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String locAddr = null;

	/**
	 * When true, loadPage at the end of the list calls onRefreshComplete and clears it.
	 */
	boolean listRefreshing = false;

	/**
	 * Static, so the last-known-location toast appears at most once per process, across instances.
	 */
	static boolean gpsToastShown = false;

	LoadingStatusLayout loadingFooter = null;
	View loadingView = null;
	TextView loadText = null;

	View loadResultView = null;
	TextView retInfoText = null;

	View refreshView = null;

	CutImageLoader imageLoader = null;
	PindaoInfoParser pindaoParser = null;
	PindaoInfoCacher pindaoStore = null;
	PindaoStatsUtil countUtil = null;
	List<CacheEntry> kinds;

	View.OnClickListener clickListener = new PindaoTjRefreshClickListener(this);

	TitleLayout titleLayout = null;

	JSONObject response = null;

	JSONObject cachedResponse = null;

	/**
	 * loadPage sets this and skips new requests while it is true.
	 */
	boolean loading = false;

	final Handler handler = new Handler();
	final Runnable loadRunnable = new PindaoTjUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list_comm_pull2refresh);
		Logger.log(logTag, "loc-intent:" + getIntent().getBooleanExtra("loc", false));
		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultResId = R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		// Has no listener or owner; parseResponse uses it to check whether a channel is already
		// added.
		pindaoStore = new PindaoInfoCacher(this, kvStore, imageLoader, false ,null ,null);
		pindaoParser = new PindaoInfoParser(this);
		setupTitle();
		bindViews();
		// An empty adapter is set first so the list shows before the first reply; updateList later
		// replaces it.
		listView.setAdapter(new PindaoListAdapter(this, new ArrayList<PindaoListItem>()));
		loadPage();
		countUtil = new PindaoStatsUtil(this,null);
	}

	void bindViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PindaoTjPullRefreshListener(this));
		loadingFooter = new LoadingStatusLayout(this);

		listView.addFooterView(loadingFooter);
		loadingFooter.setRefreshListener(clickListener);
		loadingFooter.setLoadingMoreListener(new PindaoTjLoadMoreListener(this));

		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(clickListener);
	}

	/**
	 * Clears the shown rows and drops items, adapter and kinds, so the next parse builds new lists
	 * and updateList a new adapter; pageIndex 0 restarts paging.
	 */
	void resetList() {
		if (items != null && adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		items = null;
		adapter = null;
		kinds = null;
		pageIndex = 0;
		itemCountBeforeLoad = 0;
	}

	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem("推荐频道");
	}

	void setupTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("推荐频道");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, false, true);
		titleLayout.setRefreshListener(new PindaoTjTitleRefreshListener(this));
	}

	/**
	 * Reads coordinates and address from application values, skipping any that are missing or of
	 * the wrong type, and falls back to stored ones when both coordinates are near zero.
	 */
	void loadLocation() {
		SelnotiaApplication app = (SelnotiaApplication) getApplication();
		try {
			gpsLng = (Double) app.getValue("gps_lng");
		} catch (Exception ex) {
			Logger.log(logTag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}
		try {
			gpsLat = (Double) app.getValue("gps_lat");
		} catch (Exception ex) {
			Logger.log(logTag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}
		try {
			locAddr = (String) app.getValue("loc_addr");
		} catch (Exception ex) {
			Logger.log(logTag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}
		// E.g. lng 0.03 and lat 0.05 sum to 0.08, under 0.1, so the stored values are used.
		if (Math.abs(gpsLng)+Math.abs(gpsLat) < 0.1) {
			Logger.log(logTag, "from the selnotiaDb" + "  get last gps_info!");
			String lng = kvStore.getValue("gps_lng");
			String lat = kvStore.getValue("gps_lat");
			double localgpsLng = StringUtil.isNumeric(lng) ? Double
					.parseDouble(lng) : 0.0;
			double localgpsLat = StringUtil.isNumeric(lat) ? Double
					.parseDouble(lat) : 0.0;
					locAddr = kvStore.getValue("loc_addr");
					// Stored coordinates replace the current ones only when both keys exist; a
					// non-numeric stored value becomes 0.0.
					if (lng != null && lat != null) {
						gpsLng = localgpsLng;
						gpsLat = localgpsLat;
						// Addresses shorter than three characters, or the text null, become the
						// unknown-place label.
						locAddr = (locAddr != null && !locAddr.equals("null") && locAddr
								.length() >= 3) ? locAddr : "未知地点";
								String additionalInfo = locAddr;
								if (locAddr == null || locAddr.equals("null") || locAddr.length() < 3)
									additionalInfo = "未知地点";
								additionalInfo += "(" + StringUtil.formatDouble(localgpsLng, 2)
										+ "," + StringUtil.formatDouble(localgpsLat, 2) + ")";
								if (gpsToastShown == false)
									Toast.makeText(this,
											"GPS定位较慢，使用上次的定位数据：" + additionalInfo,
											Toast.LENGTH_LONG).show();
								gpsToastShown = true;
					}
		}
		String info = (locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3) ? locAddr
				: "未知地点";
		info += "(" + StringUtil.formatDouble(gpsLng, 3) + "," + StringUtil.formatDouble(gpsLat, 3) + ")";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include header rows, so they are shifted first; a tap on the footer falls past
		// the end and is ignored.
		position -= listView.getHeaderViewsCount();
		if (items == null || position >= items.size())
			return;
		PindaoListItem item = items.get(position);
		PindaoInfo2 pindao = item.pindaoInfo;
		JSONObject info = item.pindaoInfo.json;
		if (item != null) {
			Intent intent = new Intent(this, LbbsMainCardListActivity.class);
			intent.putExtra("kind_id",pindao.id);
			intent.putExtra("kind",pindao.title);
			intent.putExtra("label", 0);
			startActivity(intent);
		}
	}

	final void loadPage() {
		if (pageIndex == -2) {
			if (listRefreshing)
				listView.onRefreshComplete();
			listRefreshing = false;
		} else if (!loading) {
			loading = true;
			itemCountBeforeLoad = items == null ? 0 : items.size();

			loadResultView.setVisibility(View.GONE);
			loadingFooter.hideStatus();
			// A first load shows the full-screen loading view; later loads show the footer
			// spinner.
			if (itemCountBeforeLoad == 0)
				loadingView.setVisibility(View.VISIBLE);
			else
				loadingFooter.showLoading();
			loadLocation();
			// The offset is pageIndex times pageSize, e.g. page 2 with size 10 sends begin 20,
			// plen 10.
			new HttpAsyncClient(kvStore).postByResource(R.string.zbt_app_tjpd_url,
					new PindaoTjResponseCallback(this),
					"uid", udid,
					"gps_lng", gpsLng,
					"gps_lat", gpsLat,
					"begin", Integer.valueOf(pageIndex * pageSize), 
					"plen", Integer.valueOf(pageSize));
		}
	}

	// 未加入的频道插在第一个已加入的频道之前
	void insertItem(PindaoListItem newItem) {
		// Null items, already-added items, or a missing list are ignored; with no added item
		// present, the new one goes to the end.
		if (newItem == null || newItem.added || items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			PindaoListItem item = items.get(i);
			if (item.added) {
				items.add(i, newItem);
				return ;
			}
		}
		items.add(newItem);
	}

	void parseResponse(JSONObject response) {
		try {
			if (response == null || !response.getBoolean("ret")) {
				if (response != null) {
					String reason = "原因:" + response.getString("msg");
				}
				return;
			}
			countUtil.resetCount();
			JSONArray listObj = response.getJSONArray("list");
			// An empty list ends paging (-2) but still creates an empty items list for updateList
			// to bind.
			if (listObj != null && listObj.length() > 0) {
				if (items == null) {
					kinds = new ArrayList<CacheEntry>();
					items = new ArrayList<PindaoListItem>();
					kinds = new ArrayList<CacheEntry>();
				}
				for (int i = 0; i < listObj.length(); i++) {
					PindaoInfo2 pindao = new PindaoInfo2();
					PindaoListItem item = new PindaoListItem();
					JSONObject info = listObj.getJSONObject(i);
					pindao.id = info.getString("id");
					pindao.imgId = info.getString("img_id");
					pindao.kind = "huashuo_pd";
					pindao.json = info;
					pindao.title = info.getString("kind");
					item.pindaoInfo = pindao;
					try{
						// addr, desc and tips are optional; a missing key leaves that field at its
						// default.
						item.addr = info.getString("addr");
					}catch (Exception ex){
						ex.printStackTrace();
					}
					try{
						item.desc = info.getString("desc");
					}catch (Exception ex){
					}
					try{
						item.tips = info.getString("tips");
					}catch (Exception ex){
					}
					// id, img_id, kind and user_num are required: a missing one throws, the catch
					// below stops the batch, and rows already added stay.
					item.title = info.getString("kind");
					item.state = 0;
					item.showIcon = true;
					item.showDesc = true;
					item.state = 0;
					item.showJia = true;
					// Added state is checked in the local cache under kind huashuo_pd; added rows
					// go to the end, others ahead of the first added one.
					item.added = pindaoStore.indexOfItem(pindao.id,"huashuo_pd") >= 0;
					// An img_id of 0 means no icon; otherwise the drawable starts from the async
					// call's result and ItemImageCallback replaces it when the bitmap arrives.
					if (pindao.imgId != null && !pindao.imgId.equals("0"))
						item.icon = new ImageDrawable(
								imageLoader.getRoundImageAsync(pindao.imgId,
										new ItemImageCallback(item)));
					else
						item.icon = null;
					// pindao.icon keeps the first drawable; the callback later updates item.icon
					// only.
					pindao.icon = item.icon;
					item.userNum = info.getInt("user_num");	
					if(item.added){
						items.add(item);
					}else{
						insertItem(item);
					}
				}
				// A short page ends paging: 7 rows with pageSize 10 set pageIndex to -2, while a
				// full 10 moves on to the next page.
				if (listObj.length() < pageSize) {
					pageIndex = -2;
					return;
				} else
					pageIndex++;
				return;
			}
			if (items == null)
				items = new ArrayList<PindaoListItem>();
			pageIndex = -2;
			return;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On success, the first call creates the adapter and jumps past the headers, and later calls
	 * keep the scroll position. On failure, a first load shows the full-screen message, a false
	 * ret ends paging, and otherwise the footer shows the error.
	 */
	void updateList() {
		try {
			loadingFooter.hideStatus();
			loadResultView.setVisibility(View.GONE);
			if (response != null && response.getBoolean("ret")) {
				if (adapter == null) {
					adapter = new PindaoListAdapter(PindaoTjActivity.this, items, pindaoStore);
					listView.setAdapter(adapter);
					listView.setSelection(listView.getHeaderViewsCount());
				} else {
					Parcelable savestate = listView.onSaveInstanceState();
					adapter.notifyDataSetChanged();
					listView.onRestoreInstanceState(savestate);
				}
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				if (pageIndex != -2)
					loadingFooter.showLoadMore();
				return;
			}
			String info = "";
			if(itemCountBeforeLoad <= 0) {
				info = "获取话说频道失败！"
						+ (response != null ? "原因：" + response.getString("msg") : "");
				retInfoText.setText(info);
				loadResultView.setVisibility(View.VISIBLE);
				return;
			}
			if(response != null && !response.getBoolean("ret")) {
				pageIndex = -2;
				return;
			}
			info = response != null ? "原因：" + response.getString("msg") : "";
			loadingFooter.showError(info);
		} catch (Exception ex) {
			Logger.log(logTag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page once the last row is visible and at least a full page is present;
		// the loading flag and the -2 marker stop repeat requests.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0  && items != null && items.size() >= pageSize) {
			loadPage();
		}
	}

	/**
	 * Puts the loaded bitmap in as the row icon and redraws the list once an adapter exists; a
	 * null bitmap clears the icon.
	 */
	class ItemImageCallback implements ImageCallback {

		PindaoListItem item = null;
		CacheEntry kind = null;

		public ItemImageCallback(PindaoListItem item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (bitmap != null) {
				if (item != null)
					item.icon = new ImageDrawable(bitmap);
				if (kind != null)
					kind.drawable = new ImageDrawable(
							bitmap);
				if (adapter != null && item != null)
					adapter.notifyDataSetChanged();
			} else {
				if (item != null)
					item.icon = null;
				if (kind != null)
					kind.drawable = null;
			}
		}

	}
}
