/*
 * Shows a paged list of hot channels fetched from a server, with pull-to-refresh, a footer for
 * loading more or retrying, and row taps that open a card list for the chosen channel. requestPage
 * posts a request carrying location and paging values. The reply is handed to the UI thread
 * through handler, dropped if stale, stored in response and applied by updateRunnable, which runs
 * parseHotList and then updateList. State shared across these steps includes items, adapter,
 * pageIndex, loading, refreshing and generation. resetList clears that state and bumps generation,
 * so replies from an earlier cycle are ignored.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.adapter.CacheEntry;
import selnotia.global.SelnotiaApplication;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoHotListActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, 
		CSShareLayout.PortalInfoProvider {
	
	/**
	 * Static, so it is shared by every instance in the process; the fallback-location toast
	 * appears at most once until the class is unloaded.
	 */
	static boolean toastShown = false;
	public String logTag = "PindaoKindSelectAcvtivity-TAG";

	PullToRefreshListView listView = null;
	ArrayList<PindaoListItem> items = null;
	PindaoHotAdapter adapter = null;
	String[] kindNames = null;
	String[] kindKeys = null;

	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String locAddr = null;

	/**
	 * Zero-based page counter; the request offset is pageIndex * pageSize, so pageIndex 2 sends
	 * begin 20. The value -2 marks that no more pages exist, and requestPage then sends nothing.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Item count taken when a request starts; updateList uses it to choose between a full-screen
	 * error and a footer error, and to pick the row to scroll to.
	 */
	int loadedCount = 0;
	/**
	 * True only while a pull-to-refresh is pending, so onRefreshComplete is called exactly when
	 * the header spinner is showing.
	 */
	boolean refreshing = false;
	
	private List<CacheEntry> pendingKinds;

	LoadingStatusLayout loadingStatus = null;
	
	View loadingView = null;
	TextView loadText = null;

	View loadResultView = null;
	View loadingMoreView;
	TextView retInfoText = null;

	View refreshView = null;
	
	CutImageLoader imageLoader = null;
	
	boolean userStart = false;
	String name = null;
	
	String appKind = null;
	
	
	/**
	 * Starts over from page 0 instead of retrying the page that failed.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetList();
			requestPage();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pindao_hot_list);
		
		// Icons are loaded at 120x120, with the channel placeholder used until a real bitmap
		// arrives.
		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultResId = R.drawable.chanel_picture_new; 
		imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new); 
		
		// Defaults to true; false hides the title bar in initTitle.
		userStart = getIntent().getBooleanExtra("user_start", true);
		name = getIntent().getStringExtra("name");
		
		appKind = getIntent().getStringExtra("app_kind");
		// Falls back to a string resource, but requestPage still checks the raw extra, so the day
		// parameter changes only when the caller passed app_kind.
		appKind = appKind == null ? getString(R.string.ibg_kind) : appKind;
		
		initTitle();
		initViews();
		
		// This placeholder adapter is not stored in the adapter field, so the first successful
		// updateList builds a new adapter around items.
		listView.setAdapter(new PindaoHotAdapter(this, new ArrayList<PindaoListItem>()));
		
		requestPage();
	}

	TitleLayout titleLayout = null;

	void initViews() {

		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// resetList clears loading before the request, so a pull made while an older
				// request is still in flight is not blocked.
				resetList();
				refreshing = true;
				requestPage();
			}
		});

		
		loadingStatus = new LoadingStatusLayout(this);
		// The footer shows loading, load-more or error states for pages after the first; its
		// load-more click fetches the next page without a reset.
		listView.addFooterView(loadingStatus);
		loadingStatus.setRefreshListener(retryListener);
		loadingStatus.setLoadingMoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPage();
			}
		});
		
		loadingMoreView = findViewById(R.id.loading_more);
		loadingMoreView.setVisibility(View.GONE);
		

		loadingView = findViewById(R.id.loading);
		loadText = (TextView) this.findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);

		refreshView = findViewById(R.id.refresh);

		refreshView.setOnClickListener(retryListener);
	}

	/**
	 * Empties the list the visible adapter wraps before dropping the references, so the rows
	 * disappear at once. Incrementing generation makes any in-flight reply stale, and clearing
	 * loading lets a new request start right away.
	 */
	void resetList() {
		if (items != null && adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}

		items = null;
		adapter = null;
		pendingKinds = null;
		
		pageIndex = 0;
		loadedCount = 0;
		generation++;
		loading = false;
	}

	@Override
	public PortalInfo getPortalInfo() {
        return InnerPage.buildItem("热门频道");
    }

	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(name + "的热门频道");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, false, true);
		
		titleLayout.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetList();
				requestPage();
			}
		});
		
		if(!userStart){
			titleLayout.setVisibility(View.GONE);
		}else{
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each cast is guarded on its own, so a missing or non-matching value leaves that field at its
	 * previous value. If |lng| + |lat| is below 0.1 (for example 0.05 + 0.04 = 0.09), the last
	 * stored location from kvStore is used instead.
	 */
	void loadLocation() {

		SelnotiaApplication app = (SelnotiaApplication) getApplication();

		try {
			gpsLng = (Double) app.getValue("gps_lng");
		} catch (Exception ex) {
			Logger.log(logTag, "" + ((ex != null) ? ex.getLocalizedMessage() : "null"));
		}

		try {
			gpsLat = (Double) app.getValue("gps_lat");
		} catch (Exception ex) {
			Logger.log(logTag, "" + ((ex != null) ? ex.getLocalizedMessage() : "null"));
		}

		try {
			locAddr = (String) app.getValue("loc_addr");
		} catch (Exception ex) {
			Logger.log(logTag, "" + ((ex != null) ? ex.getLocalizedMessage() : "null"));
		}

		if ((Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1) {
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			String strGpsLng = kvStore.getValue("gps_lng");
			String strGpsLat = kvStore.getValue("gps_lat");

			// Non-numeric stored strings parse as 0, but the values are applied only when both
			// strings are non-null.
			double lng = StringUtil.isNumeric(strGpsLng) ? Double.parseDouble(strGpsLng) : 0;
			double lat = StringUtil.isNumeric(strGpsLat) ? Double.parseDouble(strGpsLat) : 0;
			
			locAddr = kvStore.getValue("loc_addr");

			if ((strGpsLng != null) && (strGpsLat != null)) {
				gpsLng = lng;
				gpsLat = lat;

				// Addresses that are null, the literal text "null" or shorter than 3 characters
				// are replaced with an unknown-place label.
				if ((locAddr == null) || (locAddr.equals("null")) || (locAddr.length() < 3)) {
					locAddr = "未知地点";
				}

				String posInfo = locAddr + "("
						+ StringUtil.formatDouble(lng, 2) + ","
						+ StringUtil.formatDouble(lat, 2) + ")";

				if (!toastShown){
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + posInfo, Toast.LENGTH_LONG).show();
				}
				toastShown = true;
			}
		}

		String posInfo = (((locAddr == null) || (locAddr.equals("null")) || (locAddr.length() < 3)) ? "未知地点" : locAddr)
				+ "(" + StringUtil.formatDouble(gpsLng, 3) + ","
				+ StringUtil.formatDouble(gpsLat, 3) + ")";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The pull-to-refresh list counts header rows in position. With one header, position 3
		// maps to items index 2. Footer taps give delta >= size and are ignored.
		int delta = position - listView.getHeaderViewsCount();
		
		if ((items == null) || (delta >= items.size())) {
			return;
		}

		PindaoListItem selItem = items.get(delta);
		PindaoInfo2 item = selItem.pindaoInfo;
		JSONObject json = selItem.pindaoInfo.json;
		if (selItem != null) {
			Intent intent = new Intent(this, LbbsMainCardListActivity.class);
			// Only the channel id and title are passed on, with label fixed at 0.
			intent.putExtra("kind_id", item.id);
			intent.putExtra("kind", item.title);
			intent.putExtra("label", 0);
			startActivity(intent);
		}
	}

	final void requestPage() {
		// At the end of the data no request is made; only a pending refresh spinner is closed.
		if (pageIndex == -2) {
			if (refreshing) {
				listView.onRefreshComplete();
			}
			refreshing = false;
		} else {
			// a request is already in progress
			if(loading){
				return;
			}
			loading = true;
			// Captured so the callback can tell whether resetList ran while this request was in
			// flight.
			final int gen = generation;
			// Snapshot taken before the reply. With nothing loaded the full-screen loading view is
			// shown, otherwise the footer spinner.
			loadedCount = (items == null) ? 0 : items.size();
			loadResultView.setVisibility(View.GONE);

			loadingStatus.hideStatus();
			if(loadedCount == 0){
				loadingView.setVisibility(View.VISIBLE);
			}else{
				loadingStatus.showLoading();
			}
			
			loadLocation();
			HttpAsyncClient client = new HttpAsyncClient(this.kvStore);
			int day = 0;
			// day is 36500 only when the intent itself carried app_kind, and 0 otherwise.
			if (this.getIntent().getStringExtra("app_kind") != null) {
				day = 36500;
			}
			client.postByResource(
					R.string.bbs_hot_kinds2_url,
					new JsonLoadCallback() {
						@Override
						public void onLoaded(final JSONObject result) {
							// This runs off the UI thread, so it hands the result and the
							// list work to the handler.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A reply from before the latest resetList is dropped, so it
									// cannot append rows to the new list.
									if (gen != generation) {
										return;
									}
									response = result;
									updateRunnable.run();
								}
							});
						}
					},
					new Object[] {
					"app_kind", appKind,
					"day", Integer.valueOf(day),
					"uid", udid,
					"gps_lng", Double.valueOf(gpsLng), 
					"gps_lat", Double.valueOf(gpsLat),
					"begin", Integer.valueOf(pageIndex * pageSize),
					"plen", Integer.valueOf(pageSize)
					});
		}
	}
	
	/**
	 * Written on the UI thread just before updateRunnable reads it; both parseHotList and
	 * updateList use this same value.
	 */
	JSONObject response = null;
	JSONObject cachedResponse = null;
	
	/**
	 * Set when a request starts and cleared when its reply is applied or by resetList; onScroll
	 * depends on this guard because it fires repeatedly at the list bottom.
	 */
	boolean loading = false;
	int generation = 0;

	/**
	 * Created with the activity on the UI thread, so runnables posted from the network callback
	 * run there.
	 */
	final Handler handler = new Handler();

	// applies the latest response on the UI thread
	final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			loadingView.setVisibility(View.GONE);
			// Parsing must come first, since updateList reads the items and pageIndex it updates.
			parseHotList(response);
			updateList();
			loading = false;
			if (refreshing) {
				listView.onRefreshComplete();
				refreshing = false;
			}
		}
	};

	/**
	 * Appends one page to items. An empty list marks the end (pageIndex -2). A missing
	 * id, img_id, kind, distance or user_num throws and skips the rest of the page, but rows
	 * already appended stay.
	 */
	void parseHotList(JSONObject json) {
		try {
			if ((json != null) && (json.getBoolean("ret")) == true) {
				JSONArray array = json.getJSONArray("list");

				if ((array != null) && (array.length() > 0)) {
					JSONObject jo = null;

					// items stays null after a reset until a non-empty page arrives, which is why
					// updateList may still have to create it.
					if (items == null) {
						pendingKinds = new ArrayList<CacheEntry>();
						items = new ArrayList<PindaoListItem>();
						pendingKinds = new ArrayList<CacheEntry>();
					}

					for (int i = 0; i < array.length(); i++) {
						
						PindaoListItem item = new PindaoListItem();
						PindaoInfo2 info = new PindaoInfo2();
						jo = array.getJSONObject(i);
						
						info.id = jo.getString("id");
						info.imgId = jo.getString("img_id");
						info.kind = "huashuo_pd";
						info.json = jo;
						info.title = jo.getString("kind");
						
						item.pindaoInfo = info;
						// optional fields
						try {
							item.addr = jo.getString("addr");
						} catch (Exception ex) { 
						}
						try {
							item.desc = jo.getString("desc");
						} catch (Exception ex) {
						}

						item.title = jo.getString("kind");
						item.distance = 0;
						item.showJia = true;
						item.enabled = true; 

						// Overwrites the 0 set above; a missing distance throws here, after title
						// and desc are already set, and the row is not appended.
						item.distance = jo.getInt("distance");
						item.showDesc = true;
						
						item.icon = null;
						// An img_id of "0" or null leaves the row without an icon; otherwise the
						// loader's immediate result is shown until PictureCallback replaces it.
						if(info.imgId != null && ! info.imgId.equals("0")){
							item.icon = new ImageDrawable(
								imageLoader.getRoundImageAsync(info.imgId,
									new PictureCallback(item)));
						}
						info.icon = item.icon;
						item.userNum = jo.getInt("user_num");

						items.add(item);
					}

					// 没有更多数据.
					if (array.length() < pageSize) {
						pageIndex = -2;
					} else {
						pageIndex++;
					}
				} else {
					pageIndex = -2;
				}

			} else if (json != null) {
				String reason = "原因:" + json.getString("msg");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void updateList() {
		try {
			this.loadingStatus.hideStatus();
			loadResultView.setVisibility(View.GONE);
			// On failure with nothing loaded, the full-screen error shows the server msg when
			// there is one. With rows already loaded, an explicit ret false is taken as the end of
			// the list, and a null response shows a footer error.
			if (response == null || response.getBoolean("ret") == false) {
				
				if (loadedCount <= 0) { 
					String reason = "";
					if(response != null){
						reason = "原因：" + response.getString("msg");
					}
					retInfoText.setText("获取话说频道失败！" + reason);
					loadResultView.setVisibility(View.VISIBLE); 
				}else{
					if(response != null && response.getBoolean("ret") == false){
						//到底了。。。 
						pageIndex = -2;
					}else{
						String reason = "";
						if(response != null){
							reason = "原因：" + response.getString("msg");
						}
						loadingStatus.showError(reason);
					}
				}
				return;
			}
			
			// The adapter wraps the same list object as items, so later pages appended by
			// parseHotList only need a notify.
			if(adapter == null){
				if (items == null) {
					items = new ArrayList<PindaoListItem>();
				}
				adapter = new PindaoHotAdapter(this, this.items);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			
			// Moves the view to the row where the previous page ended; a first page selects
			// position 1.
			int pos = loadedCount <= 0 ? 1 : loadedCount;
			if ((items != null) && (items.size() > 0)) {
				listView.setSelection(pos);
			}
			
			// The load-more footer is offered only while further pages may exist.
			if (pageIndex != -2)
				this.loadingStatus.showLoadMore();

		} catch (Exception ex) {
			Logger.log(logTag, "" + ((ex != null) ? ex.getLocalizedMessage() : "null"));
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row is visible. Requiring at least pageSize items stops a short
		// first page from triggering loads. requestPage also ignores calls while loading or at the
		// end.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0){
			if(items != null && items.size() >= this.pageSize){
				requestPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Replaces a row's icon when its bitmap arrives and redraws the list. A null bitmap clears the
	 * icon, with no redraw.
	 */
	class PictureCallback implements ImageCallback {
		PindaoListItem item = null;
		CacheEntry kindItem = null;

		public PictureCallback(PindaoListItem item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (bitmap != null) {
				if (item != null) {
					item.icon = new ImageDrawable(bitmap);
				}

				if (kindItem != null) {
					kindItem.drawable = new ImageDrawable(bitmap);
				}

				// Before the first successful updateList there is no adapter to notify; the icon
				// is kept and shown when the adapter is built.
				if ((adapter != null)&&(item != null)) {
					adapter.notifyDataSetChanged();
				}

			} else {
				if (item != null) {
					item.icon = null;
				}

				if (kindItem != null) {
					kindItem.drawable = null;
				}

			}

		}
	}

	/**
	 * Renders title, logo and description for each row from the list it was given, reusing row
	 * views through a ViewHolder; item ids are simply positions.
	 */
	class PindaoHotAdapter extends BaseAdapter {
		public String tag = "PindaoHotAdapter-TAG";
		protected boolean flag = false;
		protected Context context;
		protected ArrayList<PindaoListItem> list;
		protected LayoutInflater inflater;

		public PindaoHotAdapter(Context context,
				ArrayList<PindaoListItem> arraylist) {
			this.context = context;
			this.list = arraylist;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			PindaoListItem item = list.get(i);
			ViewHolder holder;
			if (view == null) {
				view = inflater
						.inflate(R.layout.pindao_list_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.logo = (ImageView) view
						.findViewById(R.id.logo);
				holder.jiaNumArea = view
						.findViewById(R.id.jia_num_area);
				holder.jiaNumView = (TextView) view.findViewById(R.id.jia_num);
				holder.descView = (TextView) view.findViewById(R.id.desc);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.titleView.setText("" + item.title);

			if ((item != null) && (item.icon != null)) {
				holder.logo.setBackgroundDrawable(item.icon);
			} else {
				// Clears the icon explicitly, because a recycled row view would otherwise keep the
				// previous row's logo.
				holder.logo.setBackgroundDrawable(null);
			}

			// parseHotList sets showDesc to true for every row, so this area stays hidden for
			// these rows.
			if (!item.showDesc && item.showJia) {
				holder.jiaNumArea.setVisibility(View.VISIBLE);
			} else {
				holder.jiaNumArea.setVisibility(View.GONE);
			}

			// Guarded, since the inflated layout is not required to contain a description view.
			if (holder.descView != null) {
				holder.descView.setText(item.desc == null ? "" : "" + item.desc);
				if (item.showDesc) {
					holder.descView.setVisibility(View.VISIBLE);
				} else {
					holder.descView.setVisibility(View.GONE);
				}
			}

			return view;
		}

		private class ViewHolder {
			ImageView logo = null;
			TextView titleView = null;
			TextView jiaNumView = null;
			View jiaNumArea = null;
			TextView descView = null;
		}
	}
}
