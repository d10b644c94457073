/*
 * Android screen that lists who visited a user's home page, fetched from a server in pages and
 * shown in sections for today, yesterday and earlier. onCreate builds the image, HTTP and display
 * helpers once, and both onCreate and onNewIntent call reload. reload reads the uid, name and
 * tx_id extras, binds views and the title bar, installs a fresh adapter, then posts the init
 * runnable. requestVisitors sends the user id, a paging offset and the location gathered by
 * loadGps, and replies go to the RequestResultListener. groupByDay splits the items field into
 * time-bounded groups by saveTime, and empty groups are left out.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtext.ShareContentBuilder;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.koudaits.R;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements ShareTextProvider because initTitle registers this activity with the title bar, which
 * then reads getShareText.
 */
public class LbbsUserHomeVisitorsActivity extends LbbsBaseActivity implements CSShareLayout.ShareTextProvider {

    public static String TAG = "LbbsUserHomeVisitorsActivity-TAG";

    DtListAdapter adapter = null;
    ListView listView;

    int pendingCount = 0;
    int retryCount = 0;
    int errorCount = 0;

    /**
     * Page index used to compute the request offset; the value -2 makes requestVisitors stop and
     * show the no-more footer instead of sending.
     */
    int pageNum = 0;
    int pageLength = 100;

    boolean loading = false;

    final Handler handler = new Handler();
    TitleLayout titleLayout = null;

    String userId = null;
    String userName = null;
    String txId = null;

    boolean initialized = false;

    /**
     * Wraps a Runnable so it can run on its own thread; run simply delegates to the stored task.
     */
    class TaskThread extends Thread {
        Runnable task = null;
        public TaskThread(Runnable t) {
            task = t;
        }
        @Override
        public void run() {
            task.run();
        }
    }

    Drawable defaultAvatar = null;
    View emptyView = null;

    View[] tabViews = new View[3];

    LoadingStatusLayout loadingLayout = null;
    View loadingView = null;
    TextView loadText = null;
    View loadResultView = null;
    TextView retInfoText = null;
    View refreshButton = null;
    View shareView = null;

    int scrollPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.lbbs_main_mem_list_grid);

        defaultAvatar = getResources().getDrawable(R.drawable.nm);
        imageLoader = new CutImageLoader(this, 200, 200);
        serverRequest = new HttpRequester(this);
        // requestListener is a field initializer, so it is already set here, before the first
        // request can be sent.
        serverRequest.setListener(requestListener);
        displayHelper = new DisplayUtil(this);
        DisplayUtil.init(this);
        avatarFetcher = new AvatarLoader(this);
        imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);

        reload();
    }

    @Override
    protected void onNewIntent(Intent it) {
        super.onNewIntent(it);
        // Without setIntent, getIntent would keep returning the first intent and readIntentExtras
        // would reload the old user.
        setIntent(it);
        reload();
    }

    void reload() {
        readIntentExtras();
        findViews();
        initTitle();
        resetAdapter();
        // Posting with a 50 ms delay lets the init runnable run on this handler's thread after
        // reload and the current lifecycle call have returned.
        handler.postDelayed(new UserHomeVisitorsInitRunnable(this), 50);
    }

    void readIntentExtras() {
        Intent it = getIntent();
        userId = it.getStringExtra("uid");
        userName = it.getStringExtra("name");
        txId = it.getStringExtra("tx_id");
    }

    void loadNetData() {
        Logger.log(TAG, "into getNetData");
        // clearData resets pageNum to 0, so a network load always restarts from the first page.
        clearData();
        refreshList();
    }

    /**
     * Any non-zero argument yields a fixed 1.6 dip divider, whatever its value; zero gives no
     * divider. The list state is saved and restored around the change to keep the scroll position.
     */
    void setDividerHeightDp(int dp) {
        int pix = dp;
        Parcelable state = listView.onSaveInstanceState();
        if(pix != 0) {
            pix = DisplayUtil.dipToPx(this, 1.6);
        }
        listView.setDividerHeight(pix);
        listView.onRestoreInstanceState(state);
    }

    void refreshList() {
        setDividerHeightDp(0);
        requestVisitors();
    }

    void findViews() {
        listView = (ListView)findViewById(R.id.list);

        // findViews runs on every reload, so the footer is added only once while its listeners are
        // replaced each time.
        if (loadingLayout == null) {
            loadingLayout = new LoadingStatusLayout(this);
            listView.addFooterView(loadingLayout);
        }
        loadingLayout.setRefreshListener(new UserHomeVisitorsFooterRefreshListener(this));
        loadingLayout.setLoadingMoreListener(new UserHomeVisitorsLoadMoreListener(this));

        loadingView = findViewById(R.id.loading);
        loadText = (TextView)findViewById(R.id.loadText);
        loadResultView = findViewById(R.id.load_result);
        retInfoText = (TextView)findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new UserHomeVisitorsRefreshClickListener(this));
    }

    void scheduleReload() {
        handler.postDelayed(new UserHomeVisitorsRetryRunnable(this), 
            1000);
    }

    ArrayList<VisitorItem> items;
    ArrayList<VisitorGroup> groups;
    /**
     * Builds new item and group lists and binds a new adapter over the groups list.
     */
    void resetAdapter() {
        if (items != null && adapter != null)
            items.clear();
        items = new ArrayList<VisitorItem>();
        groups = new ArrayList<VisitorGroup>();
        adapter = new DtListAdapter(this, groups, displayHelper);
        listView.setAdapter(adapter);
    }

    @Override
    public String getShareText() {
        return ShareContentBuilder.build(txId, userName, userId);
    }

    String nullToEmpty(String v) {
        return v == null ? "" : v;
    }        

    void initTitle() {
        titleLayout = (TitleLayout)findViewById(R.id.title_area);
        titleLayout.setTitle(nullToEmpty(userName) + "的访客");
        titleLayout.setRefreshListener(new UserHomeVisitorsTitleRefreshListener(this));
        titleLayout.showButtons(true, false, true);
        titleLayout.setShareStrListener(this);
    }

    void clearData() {
        if (items != null && adapter != null)
            items.clear();
        // items and adapter are nulled after the reset, so they must be rebuilt before use;
        // filterByRange tolerates the null list.
        resetAdapter();
        items = null;
        adapter = null;
        pageNum = 0;
    }

    AvatarLoader avatarFetcher = null;
    CutImageLoader imageLoader = null;
    CutImageLoader avatarLoader = null;
    HttpRequester serverRequest = null;
    DisplayUtil displayHelper = null;

    /**
     * Static, so the fallback-location toast appears at most once per process, across all
     * instances of this screen.
     */
    static boolean gpsToastShown = false;

    double gpsLng = 0.0;
    double gpsLat = 0.0;
    String address = null;
    String locationTitle = null;

    void loadGps() {
        SelnotiaApplication app = (SelnotiaApplication)getApplication();
        // Each value is read separately; a missing value fails the cast or the unboxing of null,
        // which is logged while the previous field value is kept.
        try {
            gpsLng = (Double)(app.getValue("gps_lng")); 
        }
        catch(Exception e) {
            Logger.log(TAG, "" + 
                (e != null ? e.getLocalizedMessage() : "null"));
        }
        try {
            gpsLat = (Double)(app.getValue("gps_lat"));
        }
        catch(Exception e) {
            Logger.log(TAG, "" + 
                (e != null ? e.getLocalizedMessage() : "null"));
        }
        try {
            address = (String)(app.getValue("loc_addr"));
        }
        catch(Exception e) {
            Logger.log(TAG, "" + 
                (e != null ? e.getLocalizedMessage() : "null"));
        }
        // no live fix yet: fall back to the last stored location
        if (Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1) {
            Logger.log(TAG, "from the selnotiaDb " + 
                " get last gps_info!");
            String lng = kvStore.getValue("gps_lng");
            String lat = kvStore.getValue("gps_lat");
            // Non-numeric or null stored strings become 0.0.
            double savedLng = StringUtil.isNumeric(lng) ? Double.parseDouble(lng) : 0.0;
            double savedLat = StringUtil.isNumeric(lat) ? Double.parseDouble(lat) : 0.0;
            address = kvStore.getValue("loc_addr");
            // Stored coordinates replace the current ones only when both strings exist; for
            // example lng "120.15" and lat "30.28" give a toast ending "(120.15,30.28)" with two
            // decimals.
            if (lng != null && lat != null) {
                gpsLng = savedLng;
                gpsLat = savedLat;
                // An address that is null, the text "null", or shorter than three characters is
                // replaced by the unknown-place label.
                if (address == null || 
                    address.equals("null") || address.length() < 3) {
                    address = 
                        "未知地点";
                }
                String msg = "GPS定位较慢，使用上次的定位数据：" +
                    address + "(" +
                    StringUtil.formatDouble(savedLng, 2) + "," +
                    StringUtil.formatDouble(savedLat, 2) +
                    ")";
                if (!gpsToastShown) {
                    Toast.makeText(this, 
                        msg, Toast.LENGTH_LONG).show();
                }
                gpsToastShown = true;
            }
        }
        String msg = 
            (address != null && !address.equals("null") && address.length() >= 3 ? address : "未知地点") + "(" +
            StringUtil.formatDouble(gpsLng, 3) + "," +
            StringUtil.formatDouble(gpsLat, 3) +
            ")";
    }

    void requestVisitors() {
        // Checked before loadGps so no location work or request happens once the last page has
        // been reached.
        if (pageNum == -2) {
            loading = false;
            loadingLayout.showNoMore();
            return;
        }
        loadGps();
        // The offset is pageNum times pageLength; for page 3 with 100 per page, begin is 300.
        serverRequest.request(
            R.string.sns_user_home_visitors_url, 
            new Object[] {"uid", userId, 
                "begin", pageNum * pageLength, 
                "plen", pageLength, 
                "gps_lng", gpsLng, 
                "gps_lat", gpsLat, 
                "addr", address
            }
        );
    }

    HttpRequester.RequestListener requestListener = new RequestResultListener(this);

    JSONObject extraJson = null;
    boolean refreshing = false;

    ArrayList<VisitorItem> filterByRange(
            ArrayList<VisitorItem> visitors, long max, long min) {
        ArrayList<VisitorItem> result = new ArrayList<VisitorItem>();
        // The null check in the loop condition makes a null input return an empty list; the result
        // is always a new list.
        for(int j = 0; visitors != null && j < visitors.size(); ++j) {
            VisitorItem item = visitors.get(j);
            long saveTime = item.saveTime;
            // keep items within (min, max]
            if (saveTime > min && saveTime <= max) {
                result.add(item);
            }
        }
        return result;
    }

    public void groupByDay() {
        // Times are compared in seconds, matching the seconds conversion of the day starts below.
        long end = System.currentTimeMillis() / 1000;
        // Integer.MIN_VALUE as the last bound makes the third group take every item older than
        // yesterday's start.
        long[] dayStarts = new long[] {
            TimeUtil.todayStart().getTimeInMillis() / 1000L, 
            TimeUtil.yesterdayStart().getTimeInMillis() / 1000L, 
            Integer.MIN_VALUE
        };
        String[] tips = new String[] {
            "今天", 
            "昨天", 
            "昨天之前"
        };
        groups = new ArrayList<VisitorGroup>();
        for(int i = 0; i < dayStarts.length; ++i) {
            long begin = dayStarts[i];
            VisitorGroup group = new VisitorGroup();
            group.tips = tips[i];
            group.limit = begin;
            // Each group takes saveTime in (begin, end]. With now 1000, today 900 and yesterday
            // 800, the groups are (900,1000], (800,900] and (MIN,800], so an item exactly at
            // today's start falls into the yesterday group and an item later than now is dropped.
            group.visitors = filterByRange(items, end, begin);
            groups.add(group);
            Logger.log(TAG, "" + 
                "dtlist-tips:" + tips[i] + 
                " data-size:" + 
                (group.visitors != null ? group.visitors.size() : 0));
            // Moving end to this group's start keeps the ranges adjacent, so no item lands in two
            // groups.
            end = begin;
        }
        // Walking backwards lets empty groups be removed without skipping the element that would
        // shift into the removed slot.
        for(int i = groups.size() - 1; i >= 0; --i) {
            VisitorGroup group = groups.get(i);
            if (group.visitors == null || group.visitors.size() == 0)
                groups.remove(group);
        }
    }

};
