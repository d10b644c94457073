/*
 * Shows a user's feeds in a list with pull-to-refresh and scroll-triggered paging, and each
 * request carries the device's last known location. onCreate builds the loaders and the requester,
 * then initAll reads uid, name and tx_id from the intent, binds the list, title and adapter, and
 * posts the first load 50 ms later; onNewIntent reruns that path. requestFeeds refreshes the
 * location from application values, falling back to kvStore, attaches the response listener and
 * asks for pageLength items from offset pageIndex*pageLength. A pageIndex of -2 means no more
 * pages. When scrolling stops, image display for rows is scheduled. Tapping a row parses its cs
 * text into a portal entry and starts that entry's intent.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalManager;
import selnotia.imgtext.ShareContentBuilder;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.sns.FeedItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LbbsUserFeedsActivity extends LbbsBaseActivity 
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.ShareTextProvider
{

	public static String logTag = "LbbsUserFeedsActivity-TAG";
	
	/**
	 * Static, so the stale-GPS toast appears at most once per process, not once per activity.
	 */
	static boolean gpsToastShown = false;
	
	List<FeedItem> feeds;
	
    UserNetFriendAdapter feedAdapter = null;
    PullToRefreshListView listView;
    
	int listPosition = 0;
	int scrollX = 0;
	int scrollY = 0;
	
	Drawable loadingDrawable = null;
	
	View placeholderView = null;
	/**
	 * Not used in this class.
	 */
	View[] tabViews = new View[3];
	
	/* page loading status foot bar */
  	LoadingStatusLayout loadingStatus = null;
	View loadingView = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoView = null;
	View refreshButton = null;
	View emptyView = null;
  
  	double gpsLng = 0f;
  	double gpsLat = 0f;
  	String locAddr = null;
  	
  	String uid = null;
  	String userName = null;
  	/**
  	 * Passed, together with userName and uid, to ShareContentBuilder for the share text.
  	 */
  	String txId = null;
  	


	/**
	 * Zero-based page counter; -2 is the sentinel that ends paging in requestFeeds.
	 */
	int pageIndex = 0;
	/**
	 * Page size; page 3 starts at offset 30, and onScroll also uses this as the minimum list size
	 * before it loads more.
	 */
	int pageLength = 10;
	
	int scrollOffset = 0;
	
	AvatarLoader avatarLoader = null;
	selnotia.image.CutImageLoader imageLoader = null;
	selnotia.image.CutImageLoader thumbLoader = null;
	
	selnotia.http.HttpRequester netRequester = null;
	/**
	 * True while a pull-to-refresh is pending; requestFeeds uses it to close the spinner when
	 * there are no more pages.
	 */
	boolean refreshing = false;
	
	final Handler handler = new Handler();
	TitleSimpleLayout titleLayout = null;
	 
	boolean initialized = false;
	
	JSONObject jsonData = null;
	selnotia.http.HttpRequester.RequestListener responseListener = new FeedsResponseListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.lbbs_main_feed_list);

		loadingDrawable = getResources().getDrawable(R.drawable.nm);
  	
        imageLoader = new selnotia.image.CutImageLoader(this, 200, 200);
        netRequester = new selnotia.http.HttpRequester(this);
        
  	   
        avatarLoader = new AvatarLoader(this);
  		
        imageLoader.defaultBitmap =
            imageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);
  		
        initAll();
        
    }
	
	 
	// init the show widgets !
	void initAll()
	{
	    readIntentExtras();
		
		initViews();
		initTitle();
		// resetAdapter needs listView, so initViews must run first.
		resetAdapter();
		
		/* init the loading data flow */
		handler.postDelayed(new FeedsInitRunnable(this), 50);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		this.setIntent(intent);
		
		initAll();
	}
	
	
	void readIntentExtras()
	{
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		userName = intent.getStringExtra("name");
		txId = intent.getStringExtra("tx_id");
		
	}
	
	void fetchNetData()
	{
		Logger.log(logTag, "into getNetData");
		
		{
			clearFeeds();
			reloadData();
		}
	}

   
    void setDividerHeight(int height)
    {
    	Parcelable state = listView.onSaveInstanceState();
		// Any non-zero height is replaced by 1.6 dip in pixels; saving and restoring the state
		// keeps the scroll position across the change.
		if(height != 0) height = selnotia.log.DisplayUtil.dipToPx(this, 
				1.6
				);
		
    	listView.setDividerHeight(height);
		listView.onRestoreInstanceState(state);
    }
    
    void reloadData()
    {
    	setDividerHeight(1);
    	requestFeeds();
    }
	
	void initViews()
	{
		listView = (PullToRefreshListView) findViewById(R.id.list);
		
		/* on pull down to refresh */
			listView.setOnRefreshListener(
					new FeedsPullRefreshListener(this));
		
			
		// add div to bottom of list
		if(loadingStatus == null)
		{
			loadingStatus = new LoadingStatusLayout(this);
			listView.addFooterView(loadingStatus);
		}
		
		listView.setOnScrollListener(this);
		
		// The footer's refresh action goes to FeedsLoadMoreListener here, not to a full refresh.
		loadingStatus.setRefreshListener(new FeedsLoadMoreListener(this));
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		
		refreshButton.setOnClickListener(new FeedsRefreshClick(this));
	}
	
	void scheduleDelayedRefresh()
	{
		handler.postDelayed(new FeedsDelayedRefresh(this), 1000);
	}
	
	void resetAdapter()
	{
		// Each call creates a new feeds list and adapter, and rebinds both the adapter and the
		// item-click listener to the list.
		if(feeds != null && feedAdapter != null)
		{
			feeds.clear();
		}
		
		feeds = new ArrayList<FeedItem>();
		feedAdapter = new UserNetFriendAdapter(this, feeds);
		listView.setAdapter(feedAdapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public String getShareText(){
	    return ShareContentBuilder.build(txId, userName, uid);
	}
	
	/**
	 * Keeps the title from reading "null" when no name extra was passed.
	 */
	String nullToEmpty(String str){
		if(str==null) return "";
		return str;
	}
	
	void initTitle()
	{
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(nullToEmpty(userName) + "的动态");
		
		titleLayout.setOPListener(new FeedsOpListener(this));
		
		titleLayout.setButtonsVisible(true, true);
	}
	
	
	void clearFeeds()
	{
		
		// After resetAdapter, the feeds and feedAdapter fields are cleared while the list view
		// keeps the bound adapter; onScroll's feeds null check then blocks scroll-triggered loads
		// until feeds is set again.
		if(feeds != null && feedAdapter != null)
			feeds.clear(); 
		
		
		resetAdapter();
		
		
		feeds = null;
		feedAdapter = null;

		
		pageIndex = 0;
	}
	  
	void loadLocation()
	{
		SelnotiaApplication app = (SelnotiaApplication)getApplication();
		
		
		// Each value is read in its own try, so a missing or wrong-typed entry (a null unboxed to
		// double, or a failed cast) only leaves that one field at its previous value.
		try{ 
			gpsLng = (Double)app.getValue("gps_lng");
			}
		catch(Exception e){
			Logger.log(logTag,"" + (e!=null ? e.getLocalizedMessage() : "null"));
		}
		
		try{ 
			gpsLat = (Double)app.getValue("gps_lat");
			}
		catch(Exception e){
			Logger.log(logTag,"" + (e!=null ? e.getLocalizedMessage() : "null"));
		}
		
		try{ 
			locAddr = (String)app.getValue("loc_addr");
			}
		catch(Exception e){
			Logger.log(logTag,"" + (e!=null ? e.getLocalizedMessage() : "null"));
		}
		
	
		// A sum under 0.1 counts as having no fix, e.g. 0.05 + 0.04 = 0.09. The last saved values
		// from selnotiaDb are then used.
		if(Math.abs(gpsLng)+Math.abs(gpsLat)< 0.1)
		{
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String lng=kvStore.getValue("gps_lng");
			String lat=kvStore.getValue("gps_lat");
			double lng_real=StringUtil.isNumeric(lng)?Double.parseDouble(lng):0;
			double lat_real=StringUtil.isNumeric(lat)?Double.parseDouble(lat):0;
			locAddr = kvStore.getValue("loc_addr");
			// Coordinates are replaced only when both stored strings exist; a stored string that
			// is not numeric becomes 0. locAddr is taken from kvStore even if this check fails.
			if(lng!=null && lat!=null){
			  gpsLng = lng_real;
			  gpsLat = lat_real;
				
			  // An address counts as valid only if it is non-null, is not the text "null" and has
			  // at least 3 characters; otherwise a fixed placeholder is used.
			  locAddr = (locAddr!=null && !locAddr.equals("null") && locAddr.length()>=3) ?
					  locAddr :  "未知地点";
			  String pos = locAddr + "(" + StringUtil.formatDouble(lng_real,2)+","+StringUtil.formatDouble(lat_real,2)+")";
				
			  if(!gpsToastShown)
			    Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+pos, Toast.LENGTH_LONG).show();
			  
			  gpsToastShown = true;
			}
				
		}
		String addrInfo = ((locAddr!=null && !locAddr.equals("null") && locAddr.length()>=3 ) ?
				  locAddr :  "未知地点")
				+ "(" + StringUtil.formatDouble(gpsLng,3)+","+StringUtil.formatDouble(gpsLat,3)+")";
		
	}
	void requestFeeds()
	{
		if(pageIndex == -2)
	    {
			// The pull-to-refresh spinner is closed only when a pull started this load, so a
			// footer-triggered end does not call onRefreshComplete.
			if(refreshing) 
				listView.onRefreshComplete();
	    	refreshing = false;
	    	loadingStatus.showNoMore();
	    	return;
	    }
		
		// The location is read again before every page, so each request sends the latest fix.
		loadLocation();
	    // The listener is set on each request rather than in onCreate.
	    netRequester.setListener(responseListener);
	    
	    netRequester.request(
	    	R.string.userfeeds_src_url, 
	    	new Object[]{
	    	 "uid", uid, 
	    	 "begin", pageIndex*pageLength,
	    	 "plen", pageLength,
	    	 "gps_lng", gpsLng,
	    	 "gps_lat", gpsLat,
	    	 "addr", locAddr
	    	});
	}
	
	
	
    /* 
     * ------------------------------------------------------------------------------- 
     * overload the list scroll to download more->
     * ---------------------------------------------------------------------------- 
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
	    final int visibleItemCount, final int totalItemCount) 
    {

    	// Fires when the last adapter row, including header and footer, is visible. More is loaded
    	// only when feeds already holds at least pageLength (10) items and no page is in flight.
    	// reloadData appends a page; it does not clear feeds.
    	if(firstVisibleItem + visibleItemCount ==
	    	totalItemCount && totalItemCount != 0 )
    	{
    		if(!netRequester.isRunning() && feeds != null
    	    		 && feeds.size() >= pageLength)
    	    {
    	    	reloadData();
    	    }
        
    	}
		
    	
    	// Records the first visible row on every scroll event, whether or not more is loaded.
    	this.scrollOffset = firstVisibleItem;    	
    }
    
    
    void notifyAdapterChanged()
    {
    	if(feedAdapter != null)
    	{
    		feedAdapter.notifyDataSetChanged();
    		
    	}
    }
    
	boolean textImgShown = false;
    void delayShowTextImgs()
    {
		Logger.log(logTag, 
				"delayShowOrHideTextImgs-bShowTextImg:"+this.textImgShown);
		
		// The flag keeps repeated idle events from posting more than one pending runnable; if
		// postDelayed returns false the post was rejected, so the flag is cleared to allow a later
		// try.
		if(!textImgShown)
		{
			textImgShown = true;
			if(!new Handler().postDelayed(new TextImgRunnable(this),50))
				textImgShown = false;
		}  	
    }
  
    void setItemTextImg(int pos, boolean hide)
    {
    	// Only indices below feeds.size() are changed; callers pass non-negative indices.
    	if(feeds != null && feeds.size() > pos)
    	{
    		feeds.get(pos).hideImage = hide;
    	}
    }
    
    void updateVisibleImages()
    {
    	// The window is the visible rows widened by 3 on each side; rows inside it get hideImage
    	// false, and all others get true.
    	int firstPos = listView.getFirstVisiblePosition()-3;
    	int lastPos = listView.getLastVisiblePosition()+3;
    	
    	
    	if(feeds == null || feeds.size() == 0) 
    		return;
 
    	int i;
    	int arrSize = feeds.size();
    	
    	if(firstPos < 0) firstPos = 0;
    	// Clamping keeps the window inside the list. With visible rows 5 to 8 and 20 feeds, rows 2
    	// to 11 show images, and rows 0 to 1 and 12 to 19 are hidden.
    	if(lastPos >= arrSize) lastPos = arrSize -1;
    	if(lastPos < 0) lastPos = 0;
    	
    	for(i = 0; i < firstPos && i < arrSize; i++)
    	{
    		setItemTextImg(i, true);
    	}
    	
    	for(; firstPos <= lastPos && firstPos < arrSize; firstPos++)
    	{
    		setItemTextImg(firstPos, false);
    	}
    	
    	for(i = lastPos+1; i < arrSize; i++)
    	{
    		setItemTextImg(i, true);
    	}
    	
    	this.notifyAdapterChanged();
    }
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
        switch (scrollState) {  
  
        // Only the idle state matters: the scroll position is saved and image display is scheduled
        // once movement stops.
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
	            scrollX = listView.getScrollX();
	            scrollY = listView.getScrollY();
 
	            delayShowTextImgs();
            break;  
  
        default:  
            break;  
        } 
        
    }  
    
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
    	// Row positions include header rows, which are removed so pos indexes feeds.
    	pos -= listView.getHeaderViewsCount();
    	
    	Logger.log(logTag, "list-pos:::" + pos + " list-size:"
    			+ (feeds != null ? feeds.size() : 0));
    	
    	if(feeds == null || pos >= feeds.size() || pos < 0)
    		return;
    	
    	
    	FeedItem item = feeds.get(pos);
    	
    	if(item == null) return;
    	
    	// PortalManager is created on first use.
    	if(PortalManager.instance==null)
    		PortalManager.init(this);
    	
		// Newlines are stored back into the item as the two-character sequence backslash-n before
		// parsing, and a null cs becomes empty. This changes the item itself.
		item.cs = item.cs!=null ? item.cs.replace("\n", "\\n"):"";
    	
		PortalEntry ent = PortalManager.instance.parse(
    			this.retInfoView, item.cs);
    	
    	// A null entry means the text was not recognised as a portal; a null intent means it was
    	// recognised but cannot be opened. Each case shows its own toast.
    	if(ent == null)
    	{
    		Toast.makeText(this, "未知的传送门", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
        Intent it =	ent.buildIntent();
       
        if(it != null){
            startActivity(it);
        }
        else
        {
            Toast.makeText(this, "无法打开传送门", Toast.LENGTH_SHORT).show();
        }
        
    }
    
}
