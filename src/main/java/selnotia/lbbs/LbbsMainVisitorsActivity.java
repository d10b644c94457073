/*
 * Shows the visitors of one forum kind, requested up to 100 at a time and grouped under today,
 * yesterday and earlier. setupPage reads the kind from the intent, binds the list, footer and
 * title views, and builds a DtListAdapter over groupedVisitors; onNewIntent runs it again.
 * requestPage sends the request through netRequest, whose replies go to a VisitorResponseListener,
 * and groupByDate rebuilds groupedVisitors from visitorList by each visitor's saveTime. pageIndex
 * is the page number, and -2 means no more data.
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
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class LbbsMainVisitorsActivity
		extends LbbsBaseActivity
		implements CSShareLayout.PortalInfoProvider
{
	
	public static String TAG = "LbbsMainVisitorsActivity-TAG";
	
	/**
	 * visitorList is the flat list from the server; groupedVisitors holds it split into date
	 * groups for the adapter.
	 */
	ArrayList<VisitorItem> visitorList ;
	ArrayList<VisitorGroup> groupedVisitors;
	
	ListView listView ;
	
	String kindId = null ;
	
	DtListAdapter adapter = null ;
	
	int pageCounter = 0 ;
	int dividerCounter = 0 ;
	
	int scrollState =0 ;
	
	Drawable defaultImage = null ;
	
	View headerView = null ;
	
	View[] tabViews = new View[3];
	
	LoadingStatusLayout loadingStatus = null ;
	TextView loadText = null ;
	View loadResultView = null ;
	View loadingView = null;
	TextView retInfoText = null;
	View refreshButton = null ;
	View footerView = null;
	
	/**
	 * Static, so the last-location toast appears at most once per process across every instance.
	 */
	static boolean gpsHintShown = false;
	
	double longitude = 0 ;
	double latitude = 0 ;
	String locAddr = null ;
	String kind = null ;
	
	/**
	 * -2 marks that no more pages exist, and requestPage then only shows the no-more footer.
	 */
	int pageIndex = 0 ;
	
	/**
	 * Used both as the plen sent and as the stride for begin.
	 */
	int pageSize = 100 ;
	
	int scrollOffset = 0 ;
	
	AvatarLoader imageLoader = null ;
	
	CutImageLoader smallImageLoader = null;
	
	CutImageLoader largeImageLoader = null ;
	
	HttpRequester netRequest = null ;
	/**
	 * Server replies are handled by this listener rather than by the activity itself.
	 */
	HttpRequester.RequestListener responseListener = new VisitorResponseListener(this);
	
	boolean loading = false ;
	boolean refreshing = false;
	
	DisplayUtil displayUtil = null ;
	
	final Handler handler = new Handler();
	
	TitleLayout titleLayout = null ;
	
	boolean initialized = false ;
	
	JSONObject responseJson = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.lbbs_main_mem_list_grid);
		
		defaultImage = getResources().getDrawable(R.drawable.nm) ;
		
		smallImageLoader = new CutImageLoader(this,200,200);
		
		netRequest = new HttpRequester(this);
		netRequest.setListener(responseListener);
		
		displayUtil = new DisplayUtil(this);
		
		DisplayUtil.init(this);
		
		imageLoader = new AvatarLoader(this);
		smallImageLoader.defaultBitmap = smallImageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);
		
		setupPage();
	}

	void setupPage(){
		readIntentExtras();

		initViews();
		initTitleLayout();

		initList();
		// Schedules a DelayedSetupTask on the handler 50 ms after the views are bound.
		handler.postDelayed(new DelayedSetupTask(this), 50);

	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Replaces the intent first so readIntentExtras picks up the new kind.
		setIntent(intent);
		setupPage();
	}
	
	void readIntentExtras(){
		Intent intent = getIntent();
		kindId = intent.getStringExtra("kind_id") ;
		kind = intent.getStringExtra("kind") ;
	}

	void fetchData(){
		Logger.log(TAG, "into getNetData");
		resetList();
		resetAndLoad();
	}

	/**
	 * Any non-zero height becomes a fixed 1.6 dp converted to pixels; 0 removes the divider.
	 */
	void setDividerHeight(int height){
		// The list state is saved and restored around the change so the scroll position survives
		// it.
		Parcelable p = listView.onSaveInstanceState();
		int fewDp = 0;
		if(height != 0){
			fewDp = DisplayUtil.dipToPx(this,1.6);
		}else{
			fewDp = height;
		}
		listView.setDividerHeight(fewDp);
		listView.onRestoreInstanceState(p);
	}

	void resetAndLoad(){
		// Removes the divider before the request, then sends it.
		setDividerHeight(0);
		requestPage();
	}

	void initViews(){
		listView = (ListView)findViewById(R.id.list);

		// The footer is added only once, because setupPage runs again on each new intent; its
		// listeners are still reset on each call.
		if(loadingStatus == null){
			loadingStatus = new LoadingStatusLayout(this);
			listView.addFooterView(loadingStatus);
		}
		loadingStatus.setRefreshListener(new MainVisitorsFooterRefreshListener(this));
		loadingStatus.setLoadingMoreListener(new LoadMoreListener(this));

		loadingView = findViewById(R.id.loading);

		loadText = (TextView)findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView)findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new MainVisitorsRefreshClickListener(this));
	}
	void scheduleDelayedLoad(){
		handler.postDelayed(new DelayedRequestTask(this), 1000);
	}

	void initList(){
		if(visitorList != null && adapter != null)
			visitorList.clear();
		// A new list and adapter are made on each call, so earlier groups vanish from the view.
		visitorList = new ArrayList<VisitorItem>() ;
		
		groupedVisitors = new ArrayList<VisitorGroup>();
		adapter = new DtListAdapter(this,groupedVisitors , displayUtil);

		listView.setAdapter(adapter);
	}

	@Override
	public PortalInfo getPortalInfo() {

		return PortalFactory.create(kindId, kind);
		
	}
	/**
	 * Keeps a null kind from being printed as "null" in the title.
	 */
	String textOrEmpty(String str){
		String result = str ;
		if(str == null)
			result = "";
		return result;
	}
	void initTitleLayout(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle(textOrEmpty(kind) + "的访客");
		titleLayout.setRefreshListener(new MainVisitorsTitleRefreshListener(this));
		titleLayout.showButtons(true, false , true);
		titleLayout.setShareListener(this);
	}
	/**
	 * Empties the data, rebinds an empty adapter and sets pageIndex to 0, so the next request
	 * starts at begin 0.
	 */
	void resetList(){
		if(visitorList != null && adapter != null)
			visitorList.clear();
		initList();
		visitorList = null ;
		adapter = null ;
		pageIndex = 0 ;
	}

	/**
	 * Same location lookup as the posts list: app values first, then the stored pair from kvStore
	 * when the position is near zero.
	 */
	void loadGpsLocation(){
		SelnotiaApplication app = (SelnotiaApplication)this.getApplication() ;

		try
		{
			longitude = (Double)app.getValue("gps_lng") ;
		}
		catch(Exception e)
		{
			Logger.log(TAG,String.format("%s",(e != null ? e.getLocalizedMessage():"null")));
		}
		try
		{
			latitude = (Double)app.getValue("gps_lat") ;
		}
		catch(Exception e)
		{
			Logger.log(TAG,String.format("%s",(e != null ? e.getLocalizedMessage():"null")));
		}
		try
		{
			locAddr = (String)app.getValue("loc_addr") ;
		}
		catch(Exception e)
		{
			Logger.log(TAG,String.format("%s",(e != null ? e.getLocalizedMessage():"null")));
		}
		
		if(Math.abs(longitude) + Math.abs(latitude) < 0.1){
			Logger.log(TAG,"from the selnotiaDb  get last gps_info!");
			String tlng = kvStore.getValue("gps_lng");
			String tlat = kvStore.getValue("gps_lat");
			
			double lngF = StringUtil.isNumeric(tlng) ? Double.parseDouble(tlng):0;
			double latF = StringUtil.isNumeric(tlat) ? Double.parseDouble(tlat):0;
			
			locAddr = kvStore.getValue("loc_addr");
			
			if(tlng != null && tlat != null){
				longitude = lngF;
				latitude = latF;
				
				locAddr = (locAddr == null || locAddr.equals("null") || locAddr.length() < 3)?"未知地点":locAddr;
				
				String info = locAddr + "(" + StringUtil
						.formatDouble(lngF,2) + "," + StringUtil.formatDouble(latF,2) + ")";
				
				if(!gpsHintShown)
					Toast.makeText(this , "GPS定位较慢，使用上次的定位数据：" + info , Toast.LENGTH_LONG).show();
				
				gpsHintShown = true ;
			}
		}

		String locInfo = ((locAddr == null || locAddr.equals("null") || locAddr.length() < 3)?"未知地点":locAddr)
				+ "(" + StringUtil.formatDouble(longitude , 3) + ","
				+ StringUtil.formatDouble(latitude , 3) + ")";
	}

	//下载一页访客数据:
	void requestPage()
	{
		// At the -2 marker, loading is cleared and the footer shows no more, with no request sent.
		if (pageIndex == -2){
			loading = false;
			loadingStatus.showNoMore();
			return ;
		}
		loadGpsLocation();
		// With pageSize 100, pageIndex 1 asks for begin 100, plen 100.
		netRequest.request(
				R.string.bbs_index_visitor_url,
				new Object[]{
						"id" , kindId ,
						"begin" , pageIndex * pageSize,
						"plen" , pageSize,
						"gps_lng" , longitude,
						"gps_lat" , latitude,
						"addr" , locAddr
				});
	}
	
	/**
	 * Keeps visitors whose saveTime lies in the half-open range (begin, end]; a null list gives an
	 * empty result.
	 */
	ArrayList<VisitorItem> filterByDateRange(ArrayList<VisitorItem> oldData , long end , long begin)
	{
		ArrayList<VisitorItem> arr = new ArrayList<VisitorItem>();
		
		for(int i=0;oldData != null && i < oldData.size(); i++)
		{
			VisitorItem tmp = oldData.get(i);
			long t = tmp.saveTime;
			if(t>begin&&t<=end){
				arr.add(tmp);
			}
		}
		return arr ;
	}
	
	/**
	 * Builds the today, yesterday and earlier groups, then drops the empty ones.
	 */
	public void groupByDate(){

		// Times are in seconds, so saveTime is compared in seconds too.
		long endPoint = System.currentTimeMillis() / 1000;

		long[] beginPoint = {
				TimeUtil.todayStart().getTimeInMillis() / 1000,
				TimeUtil.yesterdayStart().getTimeInMillis() / 1000,
				Integer.MIN_VALUE
		};
		// These labels line up by index with beginPoint.
		String[] dtTips = {"今天","昨天","昨天之前"};
		
		VisitorGroup group = null ;
		groupedVisitors = new ArrayList<VisitorGroup>();
		
		for(int i=0;i<beginPoint.length;i++)
		{
			long begin = beginPoint[i];
			
			group = new VisitorGroup();
			group.tips = dtTips[i] ;
			group.limit = begin ;
			group.visitors = filterByDateRange(visitorList , endPoint , begin);
			
			groupedVisitors.add(group);
			
			Logger.log(TAG, "dtlist-tips:" + group.tips + " data-size:"+(group.visitors != null ? group.visitors.size() : 0));
			
			// Each group's lower bound becomes the next group's upper bound, so the ranges do not
			// overlap: a visit at exactly todayStart falls under yesterday, and one after the
			// current time falls in no group.
			endPoint = begin ;
		}
		
		// Walks backwards so removing a group does not shift the indexes still to be visited.
		for(int i=groupedVisitors.size() - 1 ;i>=0;i--)
		{
			group = groupedVisitors.get(i);
			if(group.visitors == null || group.visitors.size() == 0)
				groupedVisitors.remove(group);
		}
	}
	/**
	 * Runs the given Runnable on its own thread once started.
	 */
	class TaskThread extends Thread{
		Runnable task = null;
		public TaskThread(Runnable task){
			this.task = task ;
		}
		@Override
		public void run(){
			task.run();
		}
	}
}
