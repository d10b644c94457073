/*
 * Shows the activity feed for one kind, chosen by the kind_id and kind intent extras, in a
 * pull-to-refresh list with a LoadingStatusLayout footer. init reads the intent, builds the views,
 * title and adapter, then posts MainFeedsLoadTask after 50 ms; onNewIntent runs init again for the
 * new extras. requestFeeds sends a page request through an HttpRequester whose results go to
 * MainFeedsRequestListener, and onScroll asks for another page once the end of the list is
 * visible. When scrolling stops, image flags are updated after a short delay, and a clicked item
 * is opened through PortalManager.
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
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.sns.FeedItem;
import selnotia.sns.FeedItemAdapter;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LbbsMainFeedsActivity extends LbbsBaseActivity
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {

	public static String logTag = "LbbsMainFeedsActivity-TAG";

	PullToRefreshListView listView;

	FeedItemAdapter adapter = null;

 	/**
 	 * List shared with FeedItemAdapter; resetFeeds leaves this field null.
 	 */
 	List<FeedItem> feeds;
 	int savedScrollX = 0;
 	int scrollX = 0;
 	int scrollY = 0;

 	Drawable placeholder = null;

 	View headerView = null;

 	View[] tabViews = new View[3];

 	LoadingStatusLayout loadingStatus = null;
 	View loadingView = null;
 	TextView loadText = null;
 	View loadResult = null;
 	TextView retInfo = null;
 	View refreshView = null;
 	View spareView = null;



 	double gpsLng = 0.0;
 	double gpsLat = 0.0;
 	String locAddr = null;
 	String kindName = null;

 	/**
 	 * Zero-based page number; the begin offset sent is pageIndex*pageSize. The value -2 marks that
 	 * there are no more pages.
 	 */
 	int pageIndex = 0;
 	int pageSize = 10;
 	int firstVisibleItem = 0;

 	AvatarLoader avatarLoader = null;

	CutImageLoader cutLoader = null;
	CutImageLoader fallbackLoader = null;

 	HttpRequester requester = null;
 	boolean refreshing = false;

 	final Handler handler = new Handler();

 	TitleSimpleLayout titleLayout = null;

 	boolean refreshPending = false;

	String kindId;

	JSONObject lastResponse = null;
	/**
	 * Request callbacks go to this separate listener object, not to the activity.
	 */
	HttpRequester.RequestListener requestListener = new MainFeedsRequestListener(this);

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);


        setContentView(R.layout.lbbs_main_feed_list);

        placeholder = this.getResources().getDrawable(R.drawable.nm);

        cutLoader = new CutImageLoader(this, 200, 200);

        requester = new HttpRequester(this);
        requester.setListener(requestListener);
        // Feed requests show no progress indicator.
        requester.setShowProgress(false);

        avatarLoader = new AvatarLoader(this);

        cutLoader.defaultBitmap = cutLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);

        init();

    }

    void init() {

        // readIntent has to run before initTitle, which builds the title from kindName.
        readIntent();
        initViews();
        initTitle();

        initAdapter();


    	// The first load is put off 50 ms until setup is finished.
    	handler.postDelayed(new MainFeedsLoadTask(this), 50L);

    }

    @Override
    protected void onNewIntent(Intent intent) {

    	super.onNewIntent(intent);
    	// setIntent comes first so that readIntent inside init sees the new extras and not the
    	// launch intent.
    	setIntent(intent);

    	init();
    }

    void readIntent() {

    	Intent intent = this.getIntent();
    	this.kindId = intent.getStringExtra("kind_id");
    	this.kindName = intent.getStringExtra("kind");
    }

    void getNetData() {

		Logger.debug(logTag,"into getNetData");

		// Clears the list back to page 0, then requests that page.
		this.resetFeeds();
		this.fetchPage();

	}

    void applyDivider(int height) {

		// The list state is saved before the divider changes and restored after, so the scroll
		// position survives.
		Parcelable state = listView.onSaveInstanceState();
    	// Any nonzero height is replaced by 1.6 dp converted to pixels; 0 removes the divider.
    	if(height != 0) {
    		height = DisplayUtil
				.dipToPx(this, 1.6);
    	}

    	listView.setDividerHeight(height);

		listView.onRestoreInstanceState(state);

    }

    void fetchPage() {

    	this.applyDivider(1);
    	this.requestFeeds();
    }



    void initViews() {

    	listView = (PullToRefreshListView)findViewById(R.id.list);
    	listView.setOnRefreshListener(
				new MainFeedsPullRefreshListener(this));

        // The footer is created and added only once; running init again after onNewIntent reuses
        // it.
        if(loadingStatus == null) {
            loadingStatus = new LoadingStatusLayout(this);
            listView.addFooterView(loadingStatus);
        }

        listView.setOnScrollListener(this);

        loadingStatus.setRefreshListener(
        		new MainFeedsRetryListener(this));

        loadingView = findViewById(R.id.loading);

        loadText = (TextView)findViewById(R.id.loadText);

        loadResult = findViewById(R.id.load_result);
        retInfo = (TextView)findViewById(R.id.ret_info);

        refreshView = findViewById(R.id.refresh);

        refreshView.setOnClickListener(
        		new MainFeedsRefreshClickListener(this));

    }

    /**
     * Schedules MainFeedsDelayedRefresh one second later.
     */
    void delayedRefresh() {

    	handler.postDelayed(
    			new MainFeedsDelayedRefresh(this), 1000);
    }

    void initAdapter() {

    	// The old list is emptied before it is replaced, so an adapter still holding it shows no
    	// items.
    	if(feeds != null && adapter != null)
    		feeds.clear();

		feeds = new ArrayList<FeedItem>();
        adapter = new FeedItemAdapter(this,feeds);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }



	@Override
	public PortalInfo getPortalInfo() {

		return PortalFactory.create(kindId, kindName);
	}

    String orEmpty(String s) {

    	return s==null?"":s;
    }

	void initTitle() {

		this.titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);

        // A null kindName gives a title of just 的动态.
        this.titleLayout.setTitle(orEmpty(kindName)+"的动态");
        this.titleLayout.setOPListener(new MainFeedsTitleRefreshListener(this));
        titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
        titleLayout.setButtonsVisible(true, true);
	}

    /**
     * Empties the current list, puts a fresh adapter on the list view, then nulls both fields and
     * sets pageIndex back to 0.
     */
    void resetFeeds() {

    	if(feeds != null && adapter != null)
    		feeds.clear();
		initAdapter();

    	feeds = null;
    	adapter = null;

    	pageIndex = 0;
    }
	/**
	 * Static, so the fallback-location toast appears at most once per process.
	 */
	static boolean gpsToastShown = false;

    void loadGps() {

        SelnotiaApplication selnotia = (SelnotiaApplication)this.getApplication();

        // Values are cast directly; a missing or wrongly typed value is logged and the field keeps
        // its previous value.
        try {
        	gpsLng = (Double)selnotia.getValue("gps_lng");
        }catch(Exception e1){
            Logger.debug(logTag,"" + (e1!=null?e1.getLocalizedMessage():"null"));
        }

        try {
        	gpsLat = (Double)selnotia.getValue("gps_lat");
        }catch(Exception e1){
            Logger.debug(logTag,"" + (e1!=null?e1.getLocalizedMessage():"null"));
        }

        try {
        	locAddr = (String)selnotia.getValue("loc_addr");
        }catch(Exception e1){
            Logger.debug(logTag,"" + (e1!=null?e1.getLocalizedMessage():"null"));
        }


        if( Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ) {

            // 没有定位数据时，从数据库读取最后的gps信息
            Logger.debug(logTag,"from the selnotiaDb  get last gps_info!");
            String s_gpsLng = kvStore.getValue("gps_lng");
            String s_gpsLat = kvStore.getValue("gps_lat");

            // Stored strings that are not numeric become 0.0; the coordinates are replaced only
            // when both stored strings exist.
            double lng = StringUtil.isNumeric(s_gpsLng)?Double.parseDouble(s_gpsLng):0.0;
            double lat = StringUtil.isNumeric(s_gpsLat)?Double.parseDouble(s_gpsLat):0.0;

            locAddr = kvStore.getValue("loc_addr");

             if( s_gpsLng != null && s_gpsLat != null ) {

                 gpsLng = lng;
                 gpsLat = lat;

                 if(locAddr == null || locAddr.equals("null") || locAddr.length()<3)
                 	locAddr = "未知地点";

                 String locText = locAddr +
          	       "(" + StringUtil.formatDouble(lng,2) +"," +
          	       StringUtil.formatDouble(lat,2) +")";

                 // The toast names the stored address and coordinates being used in place of a
                 // live fix.
                 if(!gpsToastShown) {
                    Toast.makeText(this, 
                        "GPS定位较慢，使用上次的定位数据：" + locText,Toast.LENGTH_LONG).show();
                 }

                 gpsToastShown = true;
             }

        }

        String locText = (locAddr==null||locAddr.equals("null")||locAddr.length()<3?"未知地点":locAddr) +
	       "(" + StringUtil.formatDouble(gpsLng,3) +"," +
	       StringUtil.formatDouble(gpsLat,3) +")";

    }


    void requestFeeds() {

		// pageIndex -2 means no more pages: the refresh state is cleared and the footer shows the
		// end of the list.
		if(this.pageIndex == -2) {
			if(refreshing) {
				listView.onRefreshComplete();
			}
			refreshing = false;
			loadingStatus.showNoMore();
			return;
		}

		// The location is read again before each request. Example: pageIndex 3 with pageSize 10
		// sends begin 30 and plen 10.
		this.loadGps();
		this.requester.request(R.string.bbs_feeds_url,
			new Object[] {
				"kind_id", this.kindId,
				"begin", this.pageIndex*pageSize,
				"plen", pageSize,
				"gps_lng", this.gpsLng,
				"gps_lat", this.gpsLat,
				"addr", this.locAddr});

    }


	@Override
	public void onScroll(AbsListView arg0, int firstVisableItem, int visableItems,
			int totalItems) {

		// The end is reached when the last visible row is the last row. For example, first 5 with
		// 6 visible out of 11 gives 5+6 = 11, so addMore is true.
		boolean addMore = totalItems !=0 && ((firstVisableItem + visableItems) == totalItems);

		// A page is requested only when no request is running and at least one full page of 10 is
		// loaded, so a short first page never triggers more loading.
		if(addMore && !requester.isRunning() && this.feeds !=null && this.feeds.size() >= this.pageSize) {
			fetchPage();
		}

		this.firstVisibleItem = firstVisableItem;

	}

    void notifyAdapter() {

    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}

    }

    boolean showTextImgs = false;
    /**
     * showTextImgs marks a change as pending, so repeated idle events schedule one
     * ImageToggleTask. If postDelayed reports failure, the flag is cleared so the next idle event
     * can try again.
     */
    void delayToggleImgs() {
    	//延时更新状态
        Logger.debug(logTag,"delayShowOrHideTextImgs-bShowTextImg:" + showTextImgs);
    	if(showTextImgs == false) {
    		showTextImgs = true;
        	boolean sent = new android.os.Handler().postDelayed(
	                new ImageToggleTask(this), 50);

        	if(sent == false) {
        		showTextImgs = false;
        	}
    	}
    }

    /**
     * 设置某个项目的图片隐藏状态
     * @param index
     * @param hide
     */
    void setFeedFlag(int index, boolean hide) {
    	// Indexes at or past the end of the list are ignored.
    	if(this.feeds == null || feeds.size() <= index)
    		return;

    	feeds.get(index).hideImage = hide;

    }

    /**
     * 只显示可见项附近的图片，其余项隐藏
     */
    void updateImageVisibility() {

		// The visible range is widened by 3 rows on each side and clamped. For example, positions
		// 5 to 9 with 20 feeds show 2 to 12 and hide 0 to 1 and 13 to 19.
		int fp = listView.getFirstVisiblePosition() - 3;
		int lp = listView.getLastVisiblePosition() + 3;

		if(feeds == null || feeds.size() == 0)
			return;

		int max = feeds.size();
		fp = fp < 0 ? 0: fp;
		lp = lp >= max ? max -1 : lp;
		lp = lp < 0 ? 0 : lp;

		int i =0;
		for( i = 0; i< fp && i<max; ++i) {

			setFeedFlag(i,true);
		}

		for (i = fp; i<= lp && i < max; ++i) {
			setFeedFlag(i,false);
		}

		for (i = lp +1 ; i<max; ++i) {
			setFeedFlag(i,true);
		}

		// The adapter is notified once, after all flags are set.
		notifyAdapter();
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch(scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

			// Offsets are recorded only when scrolling settles; other scroll states are ignored.
			scrollX = listView.getScrollX();
			scrollY = listView.getScrollY();

			this.delayToggleImgs();

			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

    	// Header rows come first in list positions, so their count is subtracted; with one header,
    	// position 1 maps to feeds index 0.
    	pos -= listView.getHeaderViewsCount();

    	Logger.debug(logTag,
    		"list-pos:::" + pos + " list-size:" + (feeds!=null?feeds.size():0));

    	if(feeds == null || pos>=feeds.size() || pos<0) {
    		return;
    	}

    	FeedItem item = feeds.get(pos);
    	if(item == null) return;

		// PortalManager is set up on the first click that needs it.
		if(PortalManager.instance == null) {	//加载门户
			PortalManager.init(this);

		}

		// Newlines become the two characters backslash and n, and the result is written back into
		// the item; a null cs becomes empty. PortalManager parses this escaped text.
		item.cs = item.cs != null ? item.cs.replace("\n", "\\n") : "";
		PortalEntry pe = PortalManager.instance.parse(retInfo,item.cs);

		// A toast is shown when the text gives no portal entry, or when the entry builds no
		// intent.
		if(pe == null) {

			Toast.makeText(this, "未知的传送门", Toast.LENGTH_SHORT).show();

		} else {

			Intent intent = pe.buildIntent();
			if(intent != null) {
				this.startActivity(intent);
			} else {

				Toast.makeText(this, "无法打开传送门", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
