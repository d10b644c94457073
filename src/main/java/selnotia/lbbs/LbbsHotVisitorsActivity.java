/*
 * Shows the users most active around the current location for one app kind, grouped into rank
 * bands. onCreate sets up the loaders and requester, and reload then re-reads the intent extras,
 * rebuilds views, title and adapter, and schedules getNetData 50 ms later; onNewIntent goes
 * through the same reload with the new intent. getNetData resets the data and loadPage asks for
 * the first page through requestVisitors, whose responses go to requestListener. buildGroups
 * splits visitors into ranks 1 to 10, 11 to 30 and the rest, dropping empty bands. A pageIndex of
 * -2 makes requestVisitors show the no-more state instead of sending a request.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class LbbsHotVisitorsActivity extends  LbbsBaseActivity implements  CSShareLayout.ShareTextProvider {
	
	static public String TAG = "LbbsHotVisitorsActivity-TAG";


	/**
	 * Static, so the stale-location toast appears at most once while this class stays loaded,
	 * across all instances.
	 */
	static boolean gpsToastShown = false;

	DtListAdapter visitorAdapter = null;
	ListView listView;
	ArrayList<VisitorItem> visitors;
	ArrayList<VisitorGroup> visitorGroups;
	
	
	int pageStart   = 0;
	int pageCount   = 0;
	int pageEnd     = 0;
	
	Drawable placeholder = null;

	View loadingView = null;
	
	View rowViews[] =  new  View[3];

	LoadingStatusLayout loadingStatus = null;
	
	View loadingView2 = null;
	TextView loadText = null;
	View loadResultView  = null;

	TextView retInfo = null;
	View refreshView = null;
	View footerView  = null;

	
	double gpsLng = 0;
	double gpsLat = 0;

	String address = null;

	String user = null;
	
	int pageIndex  = 0;
	/**
	 * Forty visitors per page, so page 1 asks for items from offset 40.
	 */
	int pageLength = 40;
	int pageMax = 0;
	
	AvatarLoader imageLoader = null;
	CutImageLoader imageCache = null;
	CutImageLoader imageCache2 = null;


	HttpRequester requester = null;

	boolean loading = false;

	DisplayUtil displayUtil = null;


	boolean userStart = false;
	String nickname = null;
	
	String appKind = null;

	final Handler handler = new Handler();

	TitleLayout titleLayout = null;

	boolean refreshing = false;
	JSONObject responseJson = null;

	/**
	 * Receives every response of requester; it is set once in onCreate and never replaced.
	 */
	HttpRequester.RequestListener requestListener = new VisitorsRequestListener(this);

	boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.lbbs_main_mem_list_grid);

		placeholder = getResources().getDrawable(R.drawable.nm);

		imageCache = new CutImageLoader(this, 200, 200);

		requester = new HttpRequester(this);
		requester.setListener(requestListener);

		displayUtil = new DisplayUtil(this);
		DisplayUtil.init(this);

		// Unlike the hot posts screen the default is true, so the title shows when the extra is
		// missing.
		userStart = getIntent().getBooleanExtra("user_start", true);
		nickname = getIntent().getStringExtra("name");         

		appKind = getIntent().getStringExtra("app_kind");

		appKind = appKind == null ? getString(R.string.ibg_kind) : appKind;

		imageLoader = new AvatarLoader(this);
		imageCache.defaultBitmap = imageCache.loadResourceBitmap(R.drawable.home_commercial_top_bg);

		reload();
	}

	void reload(){

		reloadParams();
		initViews();
		initTitle();
		initAdapter();

		// getNetData runs 50 ms after the views and adapter have been rebuilt.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getNetData();

			}
		}, 50);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets reloadParams read the new extras.
		setIntent(intent);
		reload();
    }

	/**
	 * userStart is not re-read here, so it keeps the value from onCreate.
	 */
	void reloadParams(){
		nickname  = getIntent().getStringExtra("name");                     

		appKind = getIntent().getStringExtra("app_kind");
		appKind = appKind == null ? getString(R.string.ibg_kind) : appKind;		
    }
	
	
	void getNetData(){
		Logger.log(TAG, "into getNetData");

		this.resetData();
		loadPage();
	}



	/**
	 * Any nonzero height becomes 1.6 dp in pixels whatever was passed, while 0 stays 0; the list
	 * state is saved and restored around the change so the scroll position stays.
	 */
	void setDividerHeight(int height){
		Parcelable p = listView.onSaveInstanceState();
		if(height != 0)
			height = DisplayUtil.dipToPx(this, 1.6);
		listView.setDividerHeight(height);
		listView.onRestoreInstanceState(p);
	}
	
	
	void loadPage(){
		setDividerHeight(0);
		requestVisitors();		
	}

	void initViews(){
		listView = (ListView)findViewById(R.id.list);
		// initViews runs on every reload, so the footer is added only once while its listeners are
		// set again each time.
		if(loadingStatus == null){
			loadingStatus = new LoadingStatusLayout(this);
			listView.addFooterView(loadingStatus);
		}
		
		loadingStatus.setRefreshListener(new VisitorsRefreshListener(this));
		
		loadingStatus.setLoadingMoreListener(new VisitorsLoadMoreListener(this));
		
		loadingView2 = findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
		loadResultView  = findViewById(R.id.load_result);
		
		retInfo = (TextView)findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);

        refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				getNetData();
			}
		});
        
		
	}

	

	void postRefresh(){
		handler.postDelayed(new DelayedRefreshRunnable(this), 1000);				
	}
	

	/**
	 * Creates new lists and a new adapter on each call; the adapter shows visitorGroups, not
	 * visitors.
	 */
	void initAdapter(){

		if(visitors != null && visitorAdapter != null){
			visitors.clear();
		}

		visitors = new ArrayList();
		visitorGroups = new ArrayList();

		visitorAdapter = new DtListAdapter(this, visitorGroups, displayUtil);

		listView.setAdapter(visitorAdapter);
	}
	
	@Override
	public String getShareText() {
		return "";
	}
	
	String nonNullString(String input){
		return input == null ? "" : input;		
	}
	
	void initTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle(nonNullString(nickname)+"的活跃用户");
		titleLayout.setRefreshListener(new PageReloadListener(this));
		titleLayout.showButtons(true, false, true);
		titleLayout.setShareStrListener(this);

		if(!userStart)
			titleLayout.setVisibility(View.GONE);
		else
			titleLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * After installing a fresh adapter, visitors and visitorAdapter are set to null while the list
	 * view keeps that adapter; filterRange treats a null list as empty.
	 */
	void resetData(){
		if(visitors != null && visitorAdapter != null){
			visitors.clear();
		}
		initAdapter();
		
		visitors = null;
		visitorAdapter = null;	
		pageIndex = 0;
	}



	void updateLocation() {

        SelnotiaApplication appState = ((SelnotiaApplication)getApplication());

        try{
            gpsLng = (Double)appState.getValue("gps_lng");
        }catch(Exception e){
            Logger.log(TAG, ""+((e != null) ? e.getLocalizedMessage() : "null"));
        }

        try{
            gpsLat = (Double)appState.getValue("gps_lat");
        }catch(Exception e){
            Logger.log(TAG, ""+((e != null) ? e.getLocalizedMessage() : "null"));
        }

        try{
            address =  (String)appState.getValue("loc_addr");
        }catch(Exception e){
            Logger.log(TAG, ""+((e != null) ? e.getLocalizedMessage() : "null"));
        }

        if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1) { //check the gps ...
            Logger.log(TAG, "from the selnotiaDb  get last gps_info!");
            String gpsLngStr = kvStore.getValue("gps_lng");
            String gpsLatStr = kvStore.getValue("gps_lat");

            double gpsLngDb = StringUtil.isNumeric(gpsLngStr) ? Double.parseDouble(gpsLngStr) : 0;
            double gpsLatDb = StringUtil.isNumeric(gpsLatStr) ? Double.parseDouble(gpsLatStr) : 0;

            address = kvStore.getValue("loc_addr");

            if(gpsLngStr != null && gpsLatStr != null) {
                // Stored values replace the fix only when both strings are numeric, so a bad
                // stored value keeps the earlier coordinates.
                if(StringUtil.isNumeric(gpsLngStr) && StringUtil.isNumeric(gpsLatStr)) {
                    gpsLng = gpsLngDb;
                    gpsLat = gpsLatDb;
                }
                if(address == null || address.equals("null") || (address.length() < 3))
                    address = "未知地点";
                String tips = address+"("+StringUtil.formatDouble(gpsLngDb, 2)+","+StringUtil.formatDouble(gpsLatDb, 2)+")";
                if(!gpsToastShown)  {
                    Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+ tips, Toast.LENGTH_LONG).show();
                }
                gpsToastShown = true;

            }
        }

        String showGps = ((address == null || address.equals("null") || (address.length() < 3)) ? "未知地点" : address)
                +"("+StringUtil.formatDouble(gpsLng,3)+","+StringUtil.formatDouble(gpsLat,3)+")";

    }

	void requestVisitors(){

		// With no pages left, loading is cleared and the footer shows the no-more state instead of
		// sending a request.
		if(pageIndex == -2){
			loading = false;			
			loadingStatus.showNoMore();
			return;
		}
		
        updateLocation();
		requester.request(R.string.hot_visitors, "app_kind", appKind, "day", getIntent().getStringExtra("app_kind") != null ? 30 :  0, 
				"begin", pageIndex*pageLength, "plen", pageLength, "gps_lng", gpsLng, "gps_lat", gpsLat, "addr", address);
	}

	/**
	 * Keeps items whose list position lies in the half-open range start to end, e.g. start -1 and
	 * end 10 keep positions 0 to 9.
	 */
	ArrayList<VisitorItem> filterRange(ArrayList<VisitorItem> items,long start, long end){
		ArrayList<VisitorItem> ret = new ArrayList();

		for(int i=0; items != null && i < items.size(); ++i){

			VisitorItem item = items.get(i);

			if(i < end && i >= start)
				ret.add(item);
		}
		return ret;
	}

	public void buildGroups(){
		
		// With preRank starting at -1, the bands cover positions 0 to 9, 10 to 29 and 30 onward.
		long rangeArray[] = {10,30,Integer.MAX_VALUE};
		long preRank = -1;
		String titles[] = {"活跃TOP-10", "活跃TOP-30","更多活跃用户"};

        visitorGroups   = new ArrayList();

		for(int i=0; i < rangeArray.length; ++i){

			long rank = rangeArray[i];

            VisitorGroup group = new VisitorGroup();
			group.tips = titles[i];
			group.limit = rank;

			group.visitors   = filterRange(visitors, preRank, rank);

			visitorGroups.add(group);
            Logger.log(TAG, "dtlist-tips:"+group.tips+" data-size:"+(group.visitors != null ? group.visitors.size() : 0));
			preRank = rank;
		}

        // Walking backwards keeps removals from shifting the groups not yet checked.
        for(int j = visitorGroups.size()-1; j >= 0; --j){
            VisitorGroup group = visitorGroups.get(j);
            if(group.visitors == null || group.visitors.size() == 0){
                visitorGroups.remove(group);
            }
        }

	}

	/**
	 * Runs the given Runnable on a new thread once started.
	 */
	class CallbackThread extends Thread {

		Runnable task = null;

		public CallbackThread(Runnable task) {
			this.task = task;
		}

		@Override
		public void run() {
			task.run();
		}
	}
}
