/*
 * Lists channels fetched from the server page by page, either for one of three labels, each with
 * its own URL resource, or for a search keyword when mode is not 1. loadPage posts a request for
 * offset page*pageSize. parseList turns a response into PindaoItem rows, marking ids already in
 * followStore and starting icon loads, and showResult binds items to the list or shows an error.
 * page, listCount, items and adapter are shared paging state; clearList resets them so a label
 * change starts again from offset 0. Tapping a row opens that channel's card list.
 */
package selnotia.pindao;

import android.content.Intent;
import android.content.res.Resources;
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
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoJiaHuashuoActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{
	
	// 为了减低噪音，只提示一次
	static boolean gpsTipShown = false;
	
	public String logTag = "PindaoKindSelectAcvtivity-TAG";
	
	PullToRefreshListView listView = null;
	
	ArrayList<PindaoItem> items = null;
	PindaoJiaAdapter adapter = null;
	
	String[] kindNames = null;
	String[] kindIds = null;
	
	// 当前客户端的地址
	double gpsLng = 0, gpsLat = 0;
	String locAddr = null;
	
	/**
	 * page is the zero-based page to request next, or -2 once no more exist. listCount is
	 * items.size() when the current load began; showResult uses it to choose between the
	 * full-screen error and the footer error.
	 */
	int page = 0, pageSize = 10, listCount = 0;
	
	/**
	 * 1 means label browsing; any other value makes loadPage send the keyword query instead.
	 */
	int mode = 0;
	
	int pendingCount = 0;
	boolean refreshing = false;
	
	/**
	 * Maps a channel id to the label index passed to the card list on click; an id with no entry
	 * sends 0.
	 */
	HashMap<String, Integer> labelIndexByKind = new HashMap<String, Integer>();
	HashMap<String, Integer> kindLabelCache = new HashMap<String, Integer>();
	
	View searchArea = null;
	TextView keyInput = null;
	View searchBtn = null;
	
	String keyword = null;
	
	View searchTips = null;
	View labelsLayout = null;
	
	TextView[] labelViews = new TextView[3];
    int labelIndex = 0;
    
    /**
     * Indexed by labelIndex, so the order must match label1, label2 and label3 as wired in
     * initViews.
     */
    int [] labelUrlIds = {
    		R.string.bbs_hot_kinds_url, 
    		R.string.bbs_kinds_nearby_url, 
    		R.string.bbs_kinds_new_url, 
    };
    
    String searchUrl = null;
	
	LoadingStatusLayout loadingStatus = null;
	
	View loadingMoreView;
	
	View loadingView = null;
	TextView loadText = null; 
	
	View loadResultView = null;
	TextView retInfo = null;
	View refreshBtn = null;
	
	CutImageLoader imageLoader = null; 
	
	PindaoInfoParser channelHelper = null;
	
	PindaoInfoCacher followStore = null;
	
	View.OnClickListener retryListener = new RetryClickListener(this);
	
	TitleLayout titleLayout = null;
	
	/**
	 * Response read by showResult; parseList takes its response as an argument instead.
	 */
	JSONObject result = null;
	JSONObject pendingResult = null;
	
	/**
	 * While true, loadPage does nothing, so repeated scrolls cannot start two requests at once.
	 * clearList ends it, and generation, which it counts up, drops the page then in flight.
	 */
	boolean loading = false;
	volatile int generation = 0;
	
	final Handler handler = new Handler();
	
	final Runnable reloadRunnable = new ListSyncRunnable(this);
	
	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
        setContentView(R.layout.pindao_jia_list);
        
        Logger.log(logTag, "loc-intent:"+this.getIntent().getBooleanExtra("loc", false));
        
        imageLoader = new CutImageLoader(this, 120, 120);
        
        imageLoader.defaultResId = R.drawable.chanel_picture_new;
        imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
        
        followStore = new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
        
        channelHelper = new PindaoInfoParser(this);
        
        initTitle();
        
        initViews();
        
        mode = 1;
        // This placeholder is not stored in the adapter field, so the first successful showResult
        // still builds the real adapter with followStore.
        listView.setAdapter(new PindaoJiaAdapter(this, new ArrayList<PindaoItem>()));
        
        loadPage();
        
        checkLogin();
	}
	
	/**
	 * Counts the user as logged in only when the stored login phone equals the stored udid; a null
	 * phone counts as logged out and shows the prompt. It also assigns the udid field that
	 * loadPage sends as uid.
	 */
	boolean checkLogin() {
		boolean login = true;
		
		String phone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");
		
		Logger.log(logTag, "udid:"+phone
					+" ibg_udid:"+udid);
		
		if( null == phone || !phone.equals(udid)) {
			MessageDialog.create(this)
				.setTitle("建议您先登录帐号")
				.setMessage("登录帐号后，能云同步关注的频道，保证你的关注列表不丢失，还可以体验应用的完整功能")
				.addButton("确定", 1, new LoginPromptOkListener(this))
				.addButton("取消", 4, new LoginPromptCancelListener(this))
				.show();
			
			login = false;
		}
			
		return login;
	}
	
	void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullRefreshListener(this));
		
	 	loadingStatus = new LoadingStatusLayout(this);
	 	
	 	listView.addFooterView(loadingStatus);
	 	
	 	loadingStatus.setRefreshListener(retryListener);
		loadingStatus.setLoadingMoreListener(new LoadMoreListener(this));
		
		loadingMoreView = findViewById(R.id.loading_more);
		loadingMoreView.setVisibility(View.GONE);
		
		searchArea = findViewById(R.id.search_area);
		
		searchArea.setVisibility(View.VISIBLE);
	 	
	 	keyInput = (TextView) findViewById(R.id.key);
	 	
	 	searchBtn = findViewById(R.id.search_btn);
	 	
	 	searchTips = findViewById(R.id.search_tips);
	 	
	 	searchTips.setVisibility(View.GONE);
	 	
	 	searchBtn.setOnClickListener(new SearchClickListener(this));
	 	
	 	labelsLayout = findViewById(R.id.labels);
	 	
	 	// Each listener keeps its own index, which becomes labelIndex and so selects both the
	 	// highlighted label and the URL in labelUrlIds.
	 	for( int i=0; i<labelViews.length; i++ ) {
	 		labelViews[i] = (TextView) findViewById(i==0? 
	 				R.id.label1 : i==1? R.id.label2 : R.id.label3);
	 		
	 		labelViews[i].setOnClickListener(new LabelClickListener(i));
	 	}
	 	
	 	updateLabelColors();
		
	 	loadingView = findViewById(R.id.loading);
	 	loadText = (TextView) findViewById(R.id.loadText);
	 	
	 	loadResultView = findViewById(R.id.load_result);
	 	retInfo = (TextView) findViewById(R.id.ret_info);
	 	
	 	refreshBtn = findViewById(R.id.refresh);
	 	
	 	refreshBtn.setOnClickListener(retryListener);
	}
	
	/**
	 * Resets paging so the next loadPage fetches from offset 0, even while a page is in flight;
	 * that page's answer is dropped. Nulling items and adapter makes parseList and showResult
	 * build new ones.
	 */
	void clearList() {
		
		// The rows held by the bound adapter are emptied first, so they vanish at once instead of
		// staying until the next page is bound.
		if ( items != null && adapter != null ) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
    	
		items = null;
		adapter = null;
    	channelList = null;
    	page = 0;
    	listCount = 0;
    	generation++;
    	loading = false;
	}
	
	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem("关注话说频道");
	}
	
	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
        titleLayout.setTitle("关注话说频道");
        titleLayout.setShareListener(this);
        titleLayout.showButtons(true, true, true);
        titleLayout.setRefreshListener(new TitleRefreshListener(this));
	}
	
	class LabelClickListener implements View.OnClickListener {

		int index = 0;
		
		public LabelClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Any label click returns to label mode, even from a search. clearList must run before
			// loadPage because it clears loading, which would otherwise make loadPage ignore the
			// click while a page is in flight.
			labelIndex = index;
			mode = 1;
			
			updateLabelColors();
			
			clearList();
			
			loadPage();
		}
		
	}
	
	/**
	 * Paints every label black, then the selected one red; labelIndex must lie in 0..2 or the last
	 * line throws.
	 */
	void updateLabelColors() {
		Resources res = getResources();
		
		int chosenColor = res.getColor(R.drawable.red);
		int unchoseColor = res.getColor(R.drawable.comm_black);
		
		for( int i=0; i<labelViews.length; i++ ) {
			labelViews[i].setTextColor(unchoseColor);
		}
		
		labelViews[labelIndex].setTextColor(chosenColor);
	}
	
	/**
	 * Reads coordinates from application-wide values; a missing or non-Double value is caught and
	 * leaves the previous value. When both are near zero, for example lng 0.05 and lat 0.04 (sum
	 * 0.09 < 0.1), it falls back to the last coordinates saved in kvStore.
	 */
	void loadLocation () {
		SelnotiaApplication app = (SelnotiaApplication) getApplication();
		
		try {
			gpsLng = (Double) app.getValue("gps_lng");
		}catch(Exception e) {
			Logger.log(logTag, ""+(null==e ? "null" : e.getLocalizedMessage() ));
		}
		
		try {
			gpsLat = (Double) app.getValue("gps_lat");
		}catch(Exception e) {
			Logger.log(logTag, ""+(null==e ? "null" : e.getLocalizedMessage() ));
		}
		
		try {
			locAddr = (String) app.getValue("loc_addr");
		}catch(Exception e) {
			Logger.log(logTag, ""+(null==e ? "null" : e.getLocalizedMessage() ));
		}
		
		if( Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ) {
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			
			String lng = kvStore.getValue("gps_lng");
			String lat = kvStore.getValue("gps_lat");
			// Saved strings that are not numeric become 0.0. They replace the fields only when
			// both strings exist.
			double gpsLng = StringUtil.isNumeric(lng)? Double.parseDouble(lng) : 0.0;
			double gpsLat = StringUtil.isNumeric(lat)? Double.parseDouble(lat) : 0.0;
			
			locAddr = kvStore.getValue("loc_addr");
			
			if( lng != null && lat != null ) {
				this.gpsLng = gpsLng;
				this.gpsLat = gpsLat;
				
				// A null address, the literal "null", or one shorter than three characters is
				// replaced by the unknown-place text.
				locAddr = (null == locAddr || locAddr.equals("null") || locAddr.length() < 3 )? "未知地点" : locAddr;
				
				final String lastGps = locAddr + "(" + StringUtil.formatDouble(gpsLng, 2) + ","+ StringUtil.formatDouble(gpsLat, 2) +")";
				
				if ( !gpsTipShown ) {
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+lastGps, Toast.LENGTH_LONG).show();
				}
				
				gpsTipShown = true;
			}
		}
		
		String locInfo = ((null == locAddr || locAddr.equals("null") || locAddr.length() < 3 )? "未知地点" : locAddr)
				+ "(" + StringUtil.formatDouble(gpsLng, 3) + ","+ StringUtil.formatDouble(gpsLat, 3) +")";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Rows follow the pull-to-refresh header, so the header count is subtracted. A tap on the
		// footer gives idx equal to items.size() and is skipped.
		int idx = pos - listView.getHeaderViewsCount();
		
		if ( items != null && idx < items.size() ) {
			PindaoItem item = items.get(idx);
			PindaoInfo2 info = item.info;
			JSONObject jo = item.info.json;
			if ( item != null ) {
				Intent i = new Intent(this, LbbsMainCardListActivity.class);

				i.putExtra("kind_id", info.id);
				i.putExtra("kind", info.title);
				i.putExtra("label", labelIndexByKind.get(info.id) != null ? labelIndexByKind.get(info.id):0);
				startActivity(i);
			}
		}
	}
	
	final void loadPage() {
		
		// -2 means the last page has arrived, so no request is sent and any running
		// pull-to-refresh is ended.
		if( page == -2 ) {
			if ( refreshing ) {
				listView.onRefreshComplete();
			}
			
			refreshing = false;
			
			return;
		}
		
		if (!loading ) {
			
			loading = true;
			// Recorded before the request so showResult knows whether rows were already on screen.
			listCount = items == null ? 0 : items.size();
			
			loadResultView.setVisibility(View.GONE);
			
			loadingStatus.hideStatus();
			
			// An empty list shows the full-screen loader; otherwise the footer shows loading under
			// the existing rows.
			if ( listCount == 0 ) {
				loadingView.setVisibility(View.VISIBLE);
			}else {
				loadingStatus.showLoading();
			}
			
			// Coordinates are refreshed before each request because label mode sends them.
			loadLocation();
			
			HttpAsyncClient client = new HttpAsyncClient(kvStore);
			
			if( mode == 1 ) {
				// begin is an item offset, not a page number: page 2 with pageSize 10 asks for
				// items starting at 20.
				client.postByResource(labelUrlIds[labelIndex],
						new PageLoadListener(this), 
	                    new Object[] {"uid", udid, 
								  "gps_lng", gpsLng, "gps_lat", gpsLat, 
								  "begin", page*pageSize, "plen", pageSize} );
				
				searchTips.setVisibility(View.GONE);
				labelsLayout.setVisibility(View.VISIBLE);
				
			}else {
				searchTips.setVisibility(View.VISIBLE);
				labelsLayout.setVisibility(View.GONE);
				
				client.postByResource(R.string.bbs_kinds_query_url,
						new PageLoadListener(this), 
	                    new Object[] {"key", keyword, "begin", page*pageSize, "plen", pageSize } );
			}

		}
	}

	
    private List<CacheEntry> channelList;
    
	/**
	 * Appends one page of channels to items when ret is true, creating the lists on the first
	 * page. A missing required key (id, img_id, kind, user_num, or distance in label mode) throws.
	 * The catch below stops the loop, keeps the rows already added and leaves page unchanged.
	 */
	void parseList(JSONObject result) {
		JSONArray jaList;
		
		try {
			if ( result != null && result.getBoolean("ret") ) {
				
				jaList = result.getJSONArray("list");
				
				if ( items == null ) {
					channelList = new ArrayList<CacheEntry>();
					items = new ArrayList<PindaoItem>();
					channelList = new ArrayList<CacheEntry>();
				}
			
				if ( jaList != null && jaList.length() > 0 ) {
					for( int i = 0; i < jaList.length(); i++ ) {
						PindaoItem item = new PindaoItem();
						PindaoInfo2 info = new PindaoInfo2();
						JSONObject jo = jaList.getJSONObject(i);

						info.id = jo.getString("id");
						info.imgId = jo.getString("img_id");
						info.kind = "huashuo_pd";
						info.json = jo;
						info.title = jo.getString("kind");
						item.info = info;
						
						try {
							item.addr = jo.getString("addr");
						}catch(Exception e) {
							e.printStackTrace();
						}
						
						try {
							item.desc = jo.getString("desc");
						}catch(Exception e) {
						}
						
						item.title = jo.getString("kind");
						item.distance = 0;
						
						// Label mode shows the user count and distance, and the second label also
						// hides descriptions. Search rows show only descriptions.
						if ( mode == 1 ) {
							item.showUserNum = true;
							item.showDistance = true;
							item.distance = jo.getInt("distance");
							item.showDesc = labelIndex == 1 ? false : true;
						}else {
							item.showUserNum = false;
							item.showDistance = false;
							item.showDesc = true;
						}
						
						// 是否已关注
						item.followed = followStore.indexOfItem(info.id,
								"huashuo_pd") >= 0 ? true : false;
						
						// No image load starts when imgId is null or "0". Otherwise
						// ItemImageCallback replaces the logo when the bitmap arrives.
						item.logo = info.imgId == null || info.imgId.equals("0") ? 
								null : new ImageDrawable(imageLoader.loadImage(info.imgId, new ItemImageCallback(item)) );
						info.icon = item.logo;
						
						item.userNum = jo.getInt("user_num");
						
						items.add(item);
					}
					
					// A short page ends paging. With pageSize 10, 7 rows set page to -2, while 10
					// rows advance page so the next request starts at the following offset.
					if ( jaList.length() < pageSize ) {
						page = -2;
					}else {
						page ++;
					}
				}else {
					page = -2;
				}
				
			}else if( result != null ){
				String msg = "原因:"+result.getString("msg");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds items after a successful response, or reports the failure. With no rows yet, the
	 * full-screen error shows the server message. With rows already shown, a ret of false only
	 * ends paging, and a null response shows the footer error.
	 */
	void showResult() {
		try {
			loadingStatus.hideStatus();
			
			loadResultView.setVisibility(View.GONE);
			
			if ( result != null && result.getBoolean("ret") ) {
				// adapter is null after every clearList, so a fresh adapter is built and the list
				// is scrolled to the first row below the header.
				if ( adapter == null ) {
					adapter = new PindaoJiaAdapter(this, items, followStore);
					listView.setAdapter(adapter);
					listView.setSelection(listView.getHeaderViewsCount());
				}else {
					// Saving and restoring the list state around the notify keeps the scroll
					// position when a page is appended.
					Parcelable state = listView.onSaveInstanceState();
					adapter.notifyDataSetChanged();
					listView.onRestoreInstanceState(state);
				}
				
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// Load-more is offered only while more pages may exist.
				if( page != -2 ) {
					loadingStatus.showLoadMore();
				}
			}else {
				String msg = "";
				
				if( listCount <= 0 ) {
					if ( result != null )
						msg = "原因："+result.getString("msg");
					
					retInfo.setText("获取话说频道失败！"+msg);
					loadResultView.setVisibility(View.VISIBLE);
					
				}else {
					
					if ( result != null && !result.getBoolean("ret") ) {
						page = -2;
					}else {
						if ( result != null )
							msg = "原因："+result.getString("msg");
						
						loadingStatus.showError(msg);
					}
				}
			}
		}catch(Exception e){
			Logger.log(logTag, ""+(null==e? "null" : e.getLocalizedMessage() ));
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// Fires when the last row is visible, with header and footer counted in totalItemCount.
		// Only a list holding at least a full page asks for more, and loadPage's loading flag
		// stops repeated scroll events from starting a second request.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount ) {
            //如果最后一个可见 就开始下一页的加载
            if(totalItemCount != 0) {
            	if ( items != null && items.size() >= pageSize ) {
            		loadPage();
            	}
            }
        }
	}

	
	/**
	 * Updates one row's logo when its icon load finishes. A bitmap replaces the logo and refreshes
	 * the adapter if one is bound; a null bitmap clears the logo without a refresh.
	 */
	class ItemImageCallback implements ImageCallback {
		
		PindaoItem item = null;
		CacheEntry channel = null;
		
		public ItemImageCallback(PindaoItem item) {
			this.item = item;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if ( bitmap != null ) {
				if ( item != null )
					item.logo = new ImageDrawable(bitmap);
				
				if ( channel != null ) 
					channel.drawable = new ImageDrawable(bitmap);
				
				if( adapter != null && item != null ) {
					adapter.notifyDataSetChanged();
				}
			}else {
				
				if ( item != null )
					item.logo = null;
				
				if ( channel != null ) 
					channel.drawable = null;
			}
		}
		
	} 
}
