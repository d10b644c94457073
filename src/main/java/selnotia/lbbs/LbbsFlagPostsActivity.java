/*
 * Shows a paged, pull-to-refresh list of forum posts for one flag category, sent with the device's
 * last known location. onCreate builds the title and views, creates the image loaders and an
 * HttpRequester that reports back to this activity, then schedules the first load after a delay.
 * requestPosts sends one page request; onParse turns the JSON into pendingPosts, and onResult
 * merges them into postList and updates the list widgets. The fields pageIndex, loadingPosts and
 * refreshing carry paging state between these callbacks. PostImageCallback fills post images in
 * later and posts a FlagImageRunnable to the handler.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixmerel.tools.widget.listview.XListView;

import selnotia.fromzjtxpost.adapter.BbsKindAdapter;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.image.SmallAvatarLoader;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsFlagPostsActivity extends LbbsBaseActivity implements AdapterView.OnItemClickListener,
    XListView.OnXListViewListener,HttpRequester.RequestListener,CSShareLayout.PortalInfoProvider{
	
    public static String LOG_TAG = "LbbsNearbyPostsActivity-TAG";

	protected Intent intent =  null;
	View loadingView = null;
	
	View gpsInfoView = null;
	TextView gpsInfoText = null;
	String address = null;
	View refreshGpsView = null;
	View loadingGpsView = null;

    JSONObject lastExtraJson = null;
	JSONObject response = null; 
	double gpsLng = 0;
	double gpsLat = 0;
	
	boolean parseFailed = false;
	boolean loadingPosts = false;
	
	boolean pendingFlag = false;
	
	AvatarLoader imageLoader = null;
	SmallAvatarLoader smallAvatarLoader = null;
	
	HttpRequester netRequest = null;
	
	int retryCount = 0;
	
	boolean refreshing = false;
	
	boolean userStarted = false;
	static boolean gpsTipShown = false;
	
	String kindName = null;
	String appKind = null;
	
	HashMap<String,Integer> idToIndex = new HashMap<String,Integer>();
	HashMap<String,Integer> idToCount = new HashMap<String,Integer>();
	
	/**
	 * Indexed by titlePos together with flags, so both arrays must keep the same length and order.
	 */
	String[] titles = new String[]{
		"精彩活动",
		"团购主题",
		"推荐话题",
		};

	int[] flags = new int[]{
		128,
		256,
		65535,
	};
	
	public int titlePos = 0;
	
	TitleSimpleLayout titleLayout = null;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that builds the
	 * activity; image callbacks use it to hand work back to that thread.
	 */
	final Handler handler = new Handler();

    Drawable defaultAvatar = null;
	List<PostItem> postList;
	private List<PostItem> pendingPosts;
	BbsKindAdapter postAdapter;
    /**
     * Besides page numbers from 0 upwards, the value -2 marks that the server reported no more
     * data; requestPosts and onLoadMore then do nothing until onRefresh resets it to 0.
     */
    int pageIndex = 0;
    int pageSize = 10;
	XListView listView;
	int currentCount = 0;
	int maxValue = Integer.MAX_VALUE;
	
	public class PostImageCallback implements ImageCallback{
	    PostItem post = null;
        int imageKind = 0; 
        public PostImageCallback(PostItem post,int imageKind){
            this.post = post;
            this.imageKind = imageKind;
        }
        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if(post!=null) {
                // imageKind 0 targets the avatar and any other value the post image; a null bitmap
                // clears that drawable rather than leaving a previous one in place.
                if (bitmap == null){
                    if(imageKind == 0)
                        post.avatarDrawable = null;
                    else
                        post.imgDrawable = null;
                } else {
                    if (imageKind == 0) {
                        post.avatarDrawable = new ImageDrawable(bitmap);
                    } else {
                        post.imgDrawable = new ImageDrawable(bitmap);
                    }
                }
                LbbsFlagPostsActivity.this.handler.post(new FlagImageRunnable(LbbsFlagPostsActivity.this));
            }
        }
	}
	
    @Override
    public void onRequestStart() {
    }
    @Override
    public boolean onParse(JSONObject json) {
    	// The parsed response is kept in a field because onResult reads this field rather than its
    	// own argument.
    	response = json;
    	parsePosts();
    	return true;
    }
    @Override
    public boolean onResult(JSONObject json) {
        try {
            // A missing "ret" key throws here; the catch below swallows it, and the cleanup after
            // the try still runs.
            if (response != null && response.getBoolean("ret")) {
                // Page 0 means a first load or a refresh, so older rows are dropped before the new
                // page is appended.
                if (pageIndex == 0) postList.clear();
                postList.addAll(pendingPosts);
                postAdapter.notifyDataSetChanged();
                listView.stopLoadMore();
                listView.setOnItemClickListener(itemClickListener);
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            } else {
                // A false "ret" after rows are already shown is treated as the end of the list. On
                // an empty list the same reply shows the error text instead.
                if (currentCount > 0 && response != null && !response.getBoolean("ret")) {//服务器通知数据全部加载完毕
                    pageIndex = -2;
                    listView.stopLoadMore();
                    listView.showNoMoreData();
                } else {
                    String tipStr = (response != null) ? ("原因：" + response.getString("msg")) : "";
                    listView.setDataError("获取帖子列表失败!" + tipStr);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every outcome, so loadingPosts is released and a later request or load-more can
        // go ahead.
        loadingView.setVisibility(View.GONE);
        loadingPosts = false;
        if (refreshing) listView.stopRefresh();
        refreshing = false;
        return true;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.dgc_pull_list_test);
	    
	    userStarted = getIntent().getBooleanExtra("user_start", false);
	    kindName = getIntent().getStringExtra("name");
	    // appKind is still null at this point, so it always takes the resource string.
	    appKind = appKind==null?getString(R.string.ibg_kind):appKind;
	    
	    // Must be 0, 1 or 2, because it indexes both titles and flags; any other value throws in
	    // initTitle or requestPosts.
	    titlePos = getIntent().getIntExtra("title_pos", 0);
        initTitle();
	    
        initViews();
        smallAvatarLoader = new SmallAvatarLoader(this);
        imageLoader = new AvatarLoader(this);
        imageLoader.init();
        defaultAvatar = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));
        
        netRequest = new HttpRequester(kvStore);
        netRequest.setListener(this); 

        handler.postDelayed(new FlagPostsLoadRunnable(this), getResources().getInteger(R.integer.huashuo_delayed_load_time));
	}

	void initViews(){
		listView = (XListView)findViewById(R.id.list);
		listView.setXListViewListener(this);
		// Pulling stays off until onResult accepts a first successful page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		listView.setAdapter(new PostListAdapter(this,null));
		
		//加载区域
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);

	    View.OnClickListener loaderTip = new LoadingTipClickListener(this);

		View rootView = findViewById(R.id.root_view);
			
		if(rootView!=null){
			rootView.setOnClickListener(loaderTip);
		}
		
		loadingGpsView = findViewById(R.id.loading_gps);
		loadingGpsView.setVisibility(View.GONE);
		
		gpsInfoView = findViewById(R.id.gps_info);
		gpsInfoText = (TextView)findViewById(R.id.gps_info_text);
		
		refreshGpsView = findViewById(R.id.refresh_gps);
		
		refreshGpsView.setOnClickListener(new RefreshGpsClickListener(this));
		
		gpsInfoView.setOnClickListener(new FlagGpsInfoClickListener(this));
		
	}

	AdapterView.OnItemClickListener itemClickListener = new FlagPostItemClickListener(this);
	
	@Override
	public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
	}
	
	/**
	 * Returns paging to the first page with an empty list and a new adapter; postList must not be
	 * used between the two assignments and initList.
	 */
	void reset(){
		postList = null;
		postAdapter = null;
		pageIndex = 0;
		currentCount = 0;
		initList();
	}
	void initList(){
		postList = new ArrayList<PostItem>();
		postAdapter = new BbsKindAdapter(this,postList);
		listView.setAdapter(postAdapter);
	}

	@Override
	public PortalInfo getPortalInfo() {
		// Returns null until initTitle has run in onCreate.
		if(titleLayout == null) return null;
		return InnerPage.buildItem("最新互动");
	}

	void initTitle(){
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(titles[titlePos]);
		titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
		titleLayout.setButtonsVisible(true, true);
		if(!userStarted){
			titleLayout.setVisibility(View.GONE);
		}else{
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取gps信息，取不到时使用ibugerDb中保存的上一次gps信息，并显示到gps_info_text
	 */
	void loadGps(){
		double savedLat = 0;
		SelnotiaApplication app = (SelnotiaApplication)getApplication();
		
		// Each value is read in its own try, so a missing or wrongly typed entry is only logged
		// and leaves that field at its previous value.
		try{
			gpsLng = (Double)app.getValue("gps_lng");
		}catch(Exception e){
			Logger.log(LOG_TAG,""+(e==null?"null":e.getLocalizedMessage()));
		}
		
		try{
            gpsLat = (Double)app.getValue("gps_lat");
		}catch(Exception e){
            Logger.log(LOG_TAG,""+(e==null?"null":e.getLocalizedMessage()));
		}
		
		try{
			address = (String)app.getValue("loc_addr");
		}catch(Exception e){
            Logger.log(LOG_TAG,""+(e==null?"null":e.getLocalizedMessage()));
		}
		
		// A sum under 0.1 is taken as no fix. For example, lng 0.03 and lat 0.05 give 0.08, so the
		// values saved in kvStore are used instead.
		if(Math.abs(gpsLng)+Math.abs(gpsLat)<0.1){
			Logger.log(LOG_TAG, "from the selnotiaDb  get last gps_info!");
		
			String lngStr = kvStore.getValue("gps_lng");
			String latStr = kvStore.getValue("gps_lat");
			// A non-numeric saved string becomes 0.0, but the saved pair replaces the current one
			// only when both strings exist.
			double savedLng = StringUtil.isNumeric(lngStr)?Double.parseDouble(lngStr):0.0;
			if(StringUtil.isNumeric(latStr)){
				savedLat = Double.parseDouble(latStr);
			}
			
			address = kvStore.getValue("loc_addr");
			if(lngStr!=null&&latStr!=null){
				gpsLng = savedLng;
				gpsLat = savedLat;
				// Addresses that are null, the text "null", or shorter than three characters are
				// shown as the unknown-place text.
				address = address==null
                        ||address.equals("null")||address.length()<3
						?"未知地点":address;
				String savedTip = address+"("+StringUtil.formatDouble(savedLng,2)+","+StringUtil.formatDouble(savedLat,2)+")";
				if(!gpsTipShown){
				}
				gpsTipShown = true;
			}
		}
		// Uses the same fallback rule and shows the coordinates with three decimals through
		// StringUtil.formatDouble.
		String tip = ((address==null||address.equals("null")
                ||address.length()<3)?"未知地点":address)
				+"("+StringUtil.formatDouble(gpsLng,3)+","+StringUtil.formatDouble(gpsLat,3)+")";
		gpsInfoText.setText(tip);
	}
	
	final void requestPosts(){
		// Once the end has been reached, a pending pull-to-refresh indicator is still closed so it
		// does not spin.
		if(pageIndex==-2){
			if(refreshing) listView.stopRefresh();
			refreshing = false;
			return;
		}
		if(loadingPosts){
			return;
		}
		loadingPosts = true;
		// The row count before this request decides whether the full loading view is shown, and
		// onResult later uses it to tell an end-of-list reply from a failure.
		currentCount = postList==null?0:postList.size();
		
		loadingView.setVisibility(View.GONE);
		if(currentCount==0){
			loadingView.setVisibility(View.VISIBLE);
		}

		loadGps();
		netRequest.request(R.string.bbs_flag_posts_url,
				"app_kind",appKind,
				"gps_lng",gpsLng,
				"gps_lat",gpsLat,
				"begin",pageIndex*pageSize,
				"plen", pageSize,
				"flag",flags[titlePos],
				"addr",address,
    			"need_flag", true,
                "need_imgs","yes",
                "need_whs","yes");
	}

    public void parsePosts() {
        if (response == null) return;
        try {
            if (response.getBoolean("ret")) {
                JSONArray array = response.getJSONArray("list");
                if (postList == null) {
                    postList = new ArrayList<PostItem>();
                }
                // Rows are collected separately and only joined to postList in onResult, after the
                // response has been checked again.
                pendingPosts = new ArrayList<PostItem>();
                for (int i = 0; i < array.length(); i++) {
                    // Each required key is read with a throwing getter, so one bad item ends the
                    // loop; the outer catch then leaves only the items parsed so far.
                    JSONObject jo = array.getJSONObject(i);
                    PostItem post = new PostItem();
                    post.distance = jo.getInt("distance");
                    post.simple = jo.getString("simple");
                    post.createTime = jo.getLong("create_time");
                    post.editTime = jo.getLong("edit_time");
                    post.imgId = jo.getString("img_id");
                    post.postId = jo.getString("post_id");
                    post.replyNum = jo.getLong("reply_num");
                    try {
                        // subr_num is optional; when it is missing, the PostItem default stays.
                        post.subrNum = jo.getLong("subr_num");
                    } catch (Exception e) {
                    }
                    post.subject = jo.getString("subject");
                    post.uid = jo.getString("uid");
                    post.userName =
                            jo.getString("user_name");
                    post.kind = jo.getString("kind");
                    post.kindId = jo.getString("kind_id");
                    post.audioId =
                            jo.getString("audio_id");
                    post.audioLen = jo.getLong("audio_len");
                    post.flag = jo.has("flag") ? jo.getInt("flag") : 0;
                    post.defaultAvatar = defaultAvatar;

                    //处理图像信息
                    try {
                        JSONArray imgList = jo.getJSONArray("img_list");
                        JSONObject imgWh = jo.getJSONObject("img_wh");
                        for (int k = 0; k < imgList.length(); k++) {
                            // Sizes are looked up as "w" plus the image id and "h" plus the image
                            // id in img_wh.
                            if (!imgWh.getBoolean("ret")) break;
                            float wOther =
                                    Float.parseFloat(imgWh.getString("w" + imgList.getString(k)));
                            float hOther =
                                    Float.parseFloat(imgWh.getString("h" + imgList.getString(k)));
                            Logger.log(LOG_TAG, "wOther:" + wOther + "hOther:" + hOther);
                            // An image with either side at 60 or less is skipped. For example,
                            // 48×200 is dropped and 300×200 is kept with its size map.
                            if (wOther <= 60.0F ||
                                    hOther <= 60.0F) continue;//忽略图标
                            post.imgIds.add(imgList.getString(k));
                            Map<String,String> whMap = new HashMap();
                            whMap.put("w", imgWh.getString("w" + imgList.getString(k)));
                            whMap.put("h", imgWh.getString("h" + imgList.getString(k)));
                            post.imgSizes.put(imgList.getString(k), whMap);
                        }
                    } catch (Exception e) { }

                    Bitmap bmp = null;
                    try {
                        post.txId = jo.getString("tx_id");
                    } catch (Exception e) {
                        post.txId = null;
                    }
                    // An id of "0" or a missing tx_id means no avatar. A bitmap returned at once
                    // is used directly, and otherwise the drawable is set only if the callback is
                    // invoked later.
                    if (post.txId != null && !post.txId.equals("0"))
                        bmp = imageLoader.loadImage(post.txId, new PostImageCallback(post, 0));
                    if (bmp != null) {
                        post.avatarDrawable = new ImageDrawable(bmp);
                    }

                    Bitmap imgBmp = null;
                    if (post.imgId != null && !post.imgId.equals("0"))
                        imgBmp = imageLoader.loadImage(post.imgId, new PostImageCallback(post, 1));
                    if (imgBmp != null) {
                        post.imgDrawable = new ImageDrawable(imgBmp);
                    }
                    pendingPosts.add(post);
                }
            }
        } catch (Exception e) {
            // The exception is printed, and pendingPosts keeps whatever was built before the
            // failure.
            parseFailed = false;
            e.printStackTrace();
        }
    }
    
    //回调函数
    @Override
    public void onRefresh(){
        pageIndex = 0;
        // Starting again from page 0 also clears the end-of-list marker -2, so a refresh always
        // reaches requestPosts' normal path.
        refreshing = true;
        requestPosts();
    }

    @Override
    public void onLoadMore(){
        // The page is advanced only when a request can actually start, so a skipped call does not
        // skip a page.
        if(pageIndex==-2 || loadingPosts) return ;
        pageIndex++;
        requestPosts();
    }
	
}
