/*
 * Shows who recently viewed a post: it requests visitors page by page and splits them into today,
 * yesterday and earlier groups for the list adapter. onCreate builds the image loaders and the
 * HTTP requester, wires the requester to VisitorsResponseListener, then calls initAll. initAll
 * reads post_id and subject from the intent, binds the views, adapter and title, and starts a
 * fresh load; onNewIntent repeats that path for a new post. A fresh load resets pageIndex to 0 and
 * requests the page at offset pageIndex*pageLength, while a pageIndex of -2 stops further
 * requests. The activity also supplies share info built from the post id and subject.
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

import selnotia.image.AvatarLoader;
import selnotia.imgtext.PortalInfoFactory;
import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class LbbsPostVisitorsActivity extends LbbsBaseActivity 
	implements CSShareLayout.PortalInfoProvider
{

	public static String logTag = "LbbsPostVisitorsActivity-TAG";
	/**
	 * Not read anywhere in this class.
	 */
	static boolean isDebug = false;
	
	String postId;
	String subject;
		
	/**
	 * Raw visitor list that groupByDate filters; clearVisitors leaves it null, and
	 * filterByTimeRange treats null as an empty list.
	 */
	ArrayList<selnotia.pindao.VisitorItem> visitors;
	
	// date group: today,yesterday, before yesterday ...
	ArrayList<VisitorGroup> visitorGroups;
  
	
	DtListAdapter adapter = null;
	ListView listView;
	int listPosition = 0;
	int scrollX = 0;
	int scrollY = 0;
	
	Drawable defaultAvatar = null;
	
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
  	String address = null;
  	String locationName = null;
  	
  	
	/**
	 * Zero-based page counter; -2 is the sentinel that makes requestVisitors show "no more"
	 * instead of sending a request.
	 */
	int pageIndex = 0;
	/**
	 * Page size; with 100, page 2 starts at offset 200.
	 */
	int pageLength = 100;
	
	int scrollOffset = 0;
	
	AvatarLoader avatarLoader = null;
	selnotia.image.CutImageLoader imageLoader = null;
	selnotia.image.CutImageLoader thumbLoader = null;
	
	selnotia.http.HttpRequester netRequester = null;
	boolean loadingMore = false;
	selnotia.log.DisplayUtil screenUtil = null;
	
	final Handler handler = new Handler();
	TitleLayout titleLayout = null;
	 
	boolean refreshing = false;
	
	JSONObject jsonData = null;
	/**
	 * Built at field initialisation, so it exists before onCreate passes it to the requester.
	 */
	selnotia.http.HttpRequester.RequestListener responseListener = new VisitorsResponseListener(this);
	
	boolean hasMore = false;
    
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.lbbs_main_mem_list_grid);
    
        defaultAvatar = getResources().getDrawable(R.drawable.nm);
  	
        imageLoader = new selnotia.image.CutImageLoader(this, 200, 200);
        netRequester = new selnotia.http.HttpRequester(this);
        netRequester.setListener(responseListener);
        this.screenUtil = new selnotia.log.DisplayUtil(this);
        selnotia.log.DisplayUtil.init(this);
  	   
        avatarLoader = new AvatarLoader(this);
  		
        imageLoader.defaultBitmap =
            imageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);
  		
        initAll();
        
    }
	
	 
	void initAll()
	{
	    readIntentExtras();
		
		initViews();		
		resetAdapter();
		initTitle();
		
		/* init the loading data flow */
		fetchNetData();
		 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent lets readIntentExtras see the new post's extras when initAll
		// runs again.
		this.setIntent(intent);
		initAll();
	}
	
	void readIntentExtras()
	{
		Intent intent = getIntent();
		postId = intent.getStringExtra("post_id");
		subject = intent.getStringExtra("subject");
	}
	
	void fetchNetData()
	{
		selnotia.log.Logger.log(logTag, "into getNetData");
		
		{
			// Clearing first resets pageIndex to 0, so the reload asks for the first page rather
			// than continuing an old offset.
			clearVisitors();
			reloadData();
		}
	}

   
    /**
     * The argument only selects zero or the fixed divider: any non-zero value becomes 1.6 dip in
     * pixels. The list state is saved and restored around the change so the scroll position
     * survives.
     */
    void setDividerHeight(int height)
    {
    	Parcelable state = listView.onSaveInstanceState();
		if(height != 0) height = selnotia.log.DisplayUtil.dipToPx(this, 1.6);
		
    	listView.setDividerHeight(height);
		listView.onRestoreInstanceState(state);
    }
    
    void reloadData()
    {

    	setDividerHeight(0);
    	requestVisitors();
    }
	
	void initViews()
	{
		
		listView = (ListView) findViewById(R.id.list);
			
		// add div to bottom of list
		if(loadingStatus == null)
		{
			loadingStatus = new LoadingStatusLayout(this);
			listView.addFooterView(loadingStatus);
		}
		
		loadingStatus.setRefreshListener(new PostVisitorsRefreshListener(this));
		loadingStatus.setLoadingMoreListener(new PostVisitorsLoadMoreListener(this));
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		
		refreshButton.setOnClickListener(new PostVisitorsRefreshClick(this));  
	}
	
	void resetAdapter()
	{
		// Builds new lists and a new adapter and binds it to the list, so the activity and adapter
		// start out sharing the same visitorGroups list.
		if(visitors != null && adapter != null)
		{
			visitors.clear();
		}
		
		visitors = new ArrayList<selnotia.pindao.VisitorItem>();
		visitorGroups = new ArrayList<VisitorGroup>();
		
		adapter = new DtListAdapter(this, visitorGroups, screenUtil);  
		listView.setAdapter(adapter);   
	}
	
	@Override
	public selnotia.imgtext.PortalInfo getPortalInfo()
	{
		return PortalInfoFactory.create(postId, subject);
	}
	
	void initTitle()
	{
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("话题的最近浏览");
		
		// Refresh can come from the title bar, the footer bar and the retry button, each wired to
		// its own listener.
		titleLayout.setRefreshListener(new PostVisitorsTitleRefresh(this));
		
		titleLayout.showButtons(true, false, true);
		// The activity itself is the share provider, through getPortalInfo.
		titleLayout.setShareListener(this);
	}
	
	/**
	 * After resetAdapter binds an empty adapter, the visitors and adapter fields are cleared,
	 * while the list view keeps that bound adapter.
	 */
	void clearVisitors()
	{		
		if(visitors != null && adapter != null)
			visitors.clear(); 
		
		resetAdapter();
		
		visitors = null;
		adapter = null;
		
		pageIndex = 0;
	}
	  
	void requestVisitors()
	{
		if(pageIndex == -2)
	    {
	    	loadingMore = false;
	    	loadingStatus.showNoMore();
	    	return;
	    }
	    
	    // The offset is pageIndex*pageLength. The result arrives through responseListener, not as
	    // a return value.
	    netRequester.request(
	    	R.string.post_visitors_url,
	    	new Object[]{
	    	 "post_id", postId, 
	    	 "begin", pageIndex*pageLength,
	    	 "plen", pageLength,
	    	 "gps_lng", gpsLng,
	    	 "gps_lat", gpsLat,
	    	 "addr", address
	    	});
	}
	
    // thread that runs the given Runnable
    class RunnableThread extends Thread
    {
	Runnable runnable = null;
	/**
	 * Runs the wrapped Runnable on a new thread when started; r must be non-null, or run() throws.
	 */
	public RunnableThread(Runnable r)
	{
	    this.runnable = r;
	}
	
	@Override
	public void run()
	{
	    runnable.run();
	}
    }
    
    /**
     * Keeps items with lastDay < saveTime <= now; the bound is exclusive below and inclusive
     * above, so a boundary time belongs to the newer group.
     */
    ArrayList<VisitorItem> filterByTimeRange(ArrayList<VisitorItem> visitors, long now, long lastDay)
    {
    	ArrayList<VisitorItem> ret = new ArrayList<VisitorItem>();
    	
    	for(int i = 0; visitors != null && i < visitors.size(); i++)
    	{
    		VisitorItem v = visitors.get(i);
    		if(v.saveTime > lastDay && v.saveTime <= now)
    		{
    			ret.add(v);
    		}
    	}
    	
    	return ret;
    }
    
	public void groupByDate()
	{
		// Times are compared in seconds, matching VisitorItem.saveTime.
		long now = System.currentTimeMillis()/1000;
		
		// Lower bounds of the three groups in order; Integer.MIN_VALUE leaves the last group
		// open-ended.
		long[] lastDays =  {
			TimeUtil.todayStart().getTimeInMillis()/1000,
			TimeUtil.yesterdayStart().getTimeInMillis()/1000,
			Integer.MIN_VALUE,
			};
		
		String[] lastDayTips = {"今天", "昨天", "昨天之前"};
		
		visitorGroups = new ArrayList<VisitorGroup>();
		
		for(int i = 0; i < lastDays.length; i++)
		{
			long preDay = now;
			long lastDay = lastDays[i];
			
			VisitorGroup group = new VisitorGroup();
			
			group.tips = lastDayTips[i];
			group.limit = lastDay;
			group.visitors = filterByTimeRange(visitors, preDay, lastDay);
			 
			visitorGroups.add(group);
			    
			selnotia.log.Logger.log(logTag, 
					"dtlist-tips:"+group.tips+
					" data-size:"+(group.visitors!=null ? group.visitors.size() : 0));
			
			{
				// Each group's upper bound is the previous group's lower bound, so the ranges
				// touch without overlap. With now=1000, todayStart=900 and yesterdayStart=800,
				// saveTime 950 goes to today, 900 to yesterday and 800 to earlier. Items newer
				// than now fall in no group.
				now = lastDay;
			}
		}
		
		// Iterating backwards means removing a group does not shift the groups still to be
		// checked.
		for(int i = visitorGroups.size()-1; i >= 0; i--)
		{
			VisitorGroup group = visitorGroups.get(i);
			if(group.visitors == null || group.visitors.size() == 0)
			{
				visitorGroups.remove(group);
			}
		}
	}
}
