/*
 * Shows a paged list of hot posts for one app kind, tagged with the device's current or last
 * stored location. onCreate builds the views, image loaders and requester, then schedules
 * HotPostsLoadRunnable after a configured delay. requestPosts reads the location and sends one
 * page request; onParse stores the response and builds newPosts through parsePosts, and onResult
 * merges newPosts into posts, so it needs onParse to have run first for the same response.
 * pageIndex drives paging: onRefresh sets it to 0, onLoadMore increments it, and -2 means no more
 * pages. The requesting flag blocks a second request until onResult clears it.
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
import android.widget.Toast;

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
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsHotPostsActivity extends LbbsBaseActivity
			implements AdapterView.OnItemClickListener, XListView.OnXListViewListener, HttpRequester.RequestListener, CSShareLayout.PortalInfoProvider {
	
	static public String TAG = "LbbsNearbyPostsActivity-TAG";
	
	/**
	 * Static, so the stale-location toast in updateLocation appears at most once while this class
	 * stays loaded, across all instances.
	 */
	static boolean gpsToastShown = false;

	/**
	 * Backing list of the adapter; createAdapter replaces both together, and onResult clears it on
	 * page 0 and appends on later pages.
	 */
	List<PostItem> posts;
	BbsKindAdapter postAdapter;
	XListView listView;
	
	protected Intent intent = null;
	View loadingView = null;

    View gpsInfoView = null;
    TextView gpsInfoText = null;    

    String address = null;

    View refreshGpsView = null;

    View loadingGpsView = null;
	
	JSONObject pendingJson  = null;
	JSONObject responseJson = null;

    double gpsLng = 0;
    double gpsLat = 0;

	boolean loadFailed = false;    
	boolean requesting = false;
	boolean refreshing = false;
	
	AvatarLoader imageLoader = null;

	Drawable placeHolder = null;
	
	/**
	 * Page number used for the request offset begin = pageIndex * pageLength, so page 3 asks for
	 * items from 60. The value -2 marks that the server has no more pages.
	 */
	int pageIndex  = 0;
	int pageLength = 20;
	
	/**
	 * Number of posts shown before the current request, set in requestPosts; onResult uses it to
	 * tell a failed first load from a failed later page.
	 */
	int totalCount = 0;
	
	SmallAvatarLoader imageCache = null;
	
	int pm = 0;
	
	/**
	 * Set by onRefresh so the pull-refresh indicator is stopped once the request ends or is
	 * skipped, then cleared.
	 */
	boolean stopRefresh = false;
	
	HashMap<String, Integer> postIdIndexMap  = new HashMap<String, Integer>();
	HashMap<String, Integer> topicIdIndexMap = new HashMap<String, Integer>();
	
	HttpRequester requester = null;

	boolean userStart = false;
	String nickname = null;

	String appKind = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.lbs_bbs_test);
		

		userStart = getIntent().getBooleanExtra("user_start", false);
		nickname  = getIntent().getStringExtra("name");   
		
		appKind = getIntent().getStringExtra("app_kind");
		// Falls back to the app's own kind string when the intent carries no app_kind.
		appKind = appKind == null ? getString(R.string.ibg_kind) : appKind;


		initViews();
		initTitle();
		
		imageCache = new SmallAvatarLoader(this);
		imageLoader = new AvatarLoader(this);
		imageLoader.init();

		requester = new HttpRequester(this);
		requester.setListener(this);

		placeHolder = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));
		// The first load is deferred by a delay read from resources rather than started inside
		// onCreate.
		handler.postDelayed(new HotPostsLoadRunnable(this), getResources().getInteger(R.integer.huashuo_delayed_load_time));
	}

	void initViews() {
		listView = (XListView)findViewById(R.id.list);
		listView.setXListViewListener(this);	
		
		// Both pull gestures stay off until the first successful result turns them on in onResult.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);	
		
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);

        loadingGpsView = findViewById(R.id.loading_gps);
        loadingGpsView.setVisibility(View.GONE);

        gpsInfoView = findViewById(R.id.gps_info);
        gpsInfoText = (TextView)findViewById(R.id.gps_info_text);

        refreshGpsView = findViewById(R.id.refresh_gps);
        refreshGpsView.setOnClickListener(new HotGpsRefreshClickListener(this));

        gpsInfoView.setOnClickListener(new HotGpsInfoClickListener(this));
	}
	
	/**
	 * Drops the shown posts and paging state and installs a fresh empty adapter, so the next
	 * request starts from page 0.
	 */
	void resetList() {
		posts   = null;
		postAdapter = null;
		
		pageIndex  = 0;
		totalCount = 0;
		
		createAdapter();		
	}
	
	void createAdapter() {
		posts   = new ArrayList();
		postAdapter = new BbsKindAdapter(this, posts);
		listView.setAdapter(postAdapter);
	}

	@Override
	public PortalInfo getPortalInfo() {
		// Before initTitle has run there is nothing to share, so no portal info is given.
		if(titleLayout == null)
			return null;
		return InnerPage.buildItem("热门话题");
	}
	
	
	TitleLayout titleLayout = null;
	void initTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle(nickname+"的热门话题");
		titleLayout.setOnClickListener(new HotTitleClickListener(this));
		titleLayout.setRetListener(new HotReturnListener(this));
		// The default here is true, while userStart was read with default false; the title is
		// hidden only when the extra is explicitly false.
		if(!getIntent().getBooleanExtra("user_start", true))
			titleLayout.setVisibility(View.GONE);
		else{
			titleLayout.showButtons(true, false, true);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Each application value is read in its own try, so a missing or non-Double value only logs
     * and keeps the previous coordinate.
     */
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

        // A summed absolute value under 0.1 is treated as no fix, e.g. 0.03 + 0.04 = 0.07 falls
        // back to the values stored in kvStore.
        if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1) { //check the gps ...
            Logger.log(TAG, "from the selnotiaDb  get last gps_info!");
            String gpsLngStr = kvStore.getValue("gps_lng");
            String gpsLatStr = kvStore.getValue("gps_lat");

            double gpsLngDb = StringUtil.isNumeric(gpsLngStr) ? Double.parseDouble(gpsLngStr) : 0;
            double gpsLatDb = StringUtil.isNumeric(gpsLatStr) ? Double.parseDouble(gpsLatStr) : 0;

            address = kvStore.getValue("loc_addr");

            if(gpsLngStr != null && gpsLatStr != null) {
                gpsLng = gpsLngDb;
                gpsLat = gpsLatDb;
                if(address == null || address.equals("null") || (address.length() < 3))
                    address = "未知地点";
                String tips = address+"("+StringUtil.formatDouble(gpsLngDb, 2)+","+StringUtil.formatDouble(gpsLatDb, 2)+")";
                if(!gpsToastShown)  {
                    Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+ tips, Toast.LENGTH_LONG).show();
                }
                gpsToastShown = true;

            }
        }

        // An address that is null, the text "null" or shorter than 3 characters is shown as the
        // unknown-place text, with coordinates at 3 decimals.
        String showGps = ((address == null || address.equals("null") || (address.length() < 3)) ? "未知地点" : address)
                +"("+StringUtil.formatDouble(gpsLng,3)+","+StringUtil.formatDouble(gpsLat,3)+")";
        gpsInfoText.setText(showGps);
    }

	final void requestPosts() {
		// With no pages left no request is sent, but a pending pull-refresh indicator is still
		// stopped.
		if(pageIndex == -2){
			if(stopRefresh)
				listView.stopRefresh();
			stopRefresh = false;
			return;			
		}

		if(requesting) return;
		
		requesting = true;
		// Counts existing posts so the full-screen loading view shows only for an empty list.
		totalCount = posts == null ? 0 : posts.size();
		if(totalCount == 0)	loadingView.setVisibility(View.VISIBLE);

        updateLocation();
		
		// The listener is set again before each request because the same requester is reused.
		requester.setListener(this);
		requester.setAsync(true);
		
		// "day" is 30 only when the intent carried an app_kind extra, otherwise 0; begin is the
		// item offset of pageIndex.
		requester.request(R.string.hot_posts2, "app_kind", appKind, 
				"day", getIntent().getStringExtra("app_kind") != null ? 30 :  0,
                "gps_lng", gpsLng, "gps_lat", gpsLat,
				"begin", pageIndex*pageLength, 
				"plen",  pageLength, "addr", address,
                "need_flag", true, "need_imgs", "yes", "need_whs", "yes");
	}
	
	@Override
	public void onRequestStart() {
		// do nothing!
	}

	@Override
	public boolean onParse(JSONObject retJson) {
		responseJson = retJson;
		parsePosts();		
		return true;
	}

	@Override
	public boolean onResult(JSONObject retJson) {
		try {
			// A missing "ret" key throws, which skips to the catch and leaves the list unchanged.
			if(responseJson != null && responseJson.getBoolean("ret")) {
				
				if(pageIndex == 0) {
					posts.clear();
				}

				posts.addAll(newPosts);
				postAdapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.setOnItemClickListener(itemClickListener);
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
				
			} else {
				// With posts already shown, a false "ret" means the end of the list, while no
				// parsed response steps pageIndex back so the next load-more retries the same
				// page.
				if(totalCount > 0) {
					
					if(responseJson != null && !responseJson.getBoolean("ret")){
						pageIndex = -2;
						listView.stopLoadMore();
						listView.showNoMoreData();
					}else{
						if(pageIndex > 0) pageIndex--;
						String errInfo = (responseJson != null) ? "原因："+responseJson.getString("msg")  : "";			
						listView.setDataError("获取帖子列表失败!"+errInfo);											
					}
					
				} else {

					String errInfo = (responseJson != null) ? "原因："+responseJson.getString("msg")  : "";			
					listView.setDataError("获取帖子列表失败!"+errInfo);											

				}
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
		// Cleanup runs after the try/catch whatever the outcome, so a thrown exception still
		// releases the request lock and hides the loading view.
		requesting = false;
		
		loadingView.setVisibility(View.GONE);
		if(stopRefresh)
			listView.stopRefresh();
		stopRefresh = false;
		
		return true;
	}	
	

	/**
	 * Built by parsePosts for each response and read by onResult; it is replaced, not appended to,
	 * on every successful parse.
	 */
	private List<PostItem> newPosts;
	
	/**
	 * Required fields are read with get methods, so a missing one throws and stops parsing,
	 * leaving newPosts with only the posts read before it. subr_num, flag, the image lists and
	 * tx_id are optional.
	 */
	public void parsePosts() {
		if(responseJson == null)
			return;
		
		try {
			
			if(responseJson.getBoolean("ret")){
				JSONArray list = responseJson.getJSONArray("list");

				// pm is taken only from the first page's response.
				if(pageIndex == 0) {
					try{
						pm = responseJson.getInt("pm");
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
				
				newPosts = new ArrayList();
				
				for(int i=0; i < list.length(); ++i) {
					
					JSONObject postInfo = list.getJSONObject(i);
					
					PostItem post  = new PostItem();
					
					post.distance = postInfo.getInt("distance");
					post.simple   = postInfo.getString("simple");
					post.createTime = postInfo.getLong("create_time");
					post.editTime   = postInfo.getLong("edit_time");
					post.imgId    = postInfo.getString("img_id");
					post.postId   = postInfo.getString("post_id");
					post.replyNum = postInfo.getLong("reply_num");

					try{
						post.subrNum = postInfo.getLong("subr_num");
					}catch(Exception e){}
					
					post.subject  = postInfo.getString("subject");
					post.uid      = postInfo.getString("uid");
					post.userName = postInfo.getString("user_name");
					
					post.kind   = postInfo.getString("kind");
					post.kindId = postInfo.getString("kind_id");
					
					post.audioId  = postInfo.getString("audio_id");
					post.audioLen = postInfo.getLong("audio_len");

                    post.flag = postInfo.has("flag") ? postInfo.getInt("flag") : 0;

					post.defaultAvatar = placeHolder;

                    try{
                        JSONArray imgIds = postInfo.getJSONArray("img_list");
                        JSONObject imgWhs = postInfo.getJSONObject("img_wh");
                        for(int j=0; j < imgIds.length(); j++){
                            // Sizes are looked up under "w" and "h" plus the image id; an image
                            // with either side at most 60 is skipped, e.g. 200 by 50 is dropped.
                            // An exception stops the remaining images of this post only.
                            if(imgWhs.getBoolean("ret")) {
                                float width = Float.parseFloat(imgWhs.getString("w"+imgIds.getString(j)));
                                float height = Float.parseFloat(imgWhs.getString("h"+imgIds.getString(j)));
                                Logger.log(TAG, "wOther:"+width+"hOther:"+height);
                                if(width <= 60 || height <= 60) continue;
                                post.imgIds.add(imgIds.getString(j));
                                Map size = new HashMap<String, String>();
                                size.put("w", imgWhs.getString("w"+imgIds.getString(j)));
                                size.put("h", imgWhs.getString("h"+imgIds.getString(j)));
                                post.imgSizes.put(imgIds.getString(j),size);
                            }
                        }
                    }catch (Exception e){}

					try{
						post.txId = postInfo.getString("tx_id");
					}catch(Exception e){
						post.txId = null;
					}
					
					// A tx_id of null or "0" means no avatar; otherwise the loader's immediate
					// bitmap is wrapped and PostImageCallback replaces it once loading finishes.
					post.avatarDrawable = (post.txId == null || post.txId.equals("0")) ? null 
							: new ImageDrawable(imageLoader.loadImage(post.txId, new PostImageCallback(post,0)));

					post.imgDrawable = (post.imgId == null || post.imgId.equals("0")) ? null 
							: new ImageDrawable(imageLoader.loadImage(post.imgId, new PostImageCallback(post,1)));
					
					newPosts.add(post);

				}
						
			}
			
		} catch(Exception e) {
			loadFailed = false;
			Logger.log(TAG, ""+e.getMessage());
		}
		
		
	}
	
	// index 0 updates the avatar image, any other value the post image
	public class PostImageCallback implements ImageCallback {

		PostItem post = null;
		int index = 0;
		
		public PostImageCallback(PostItem post, int index) {
			this.post = post;
			this.index = index;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			
			if(post == null)
				return;
			
			// A failed load clears the drawable instead of keeping the earlier one.
			if(bitmap == null) {
				if(index == 0) 
					post.avatarDrawable = null;
				else
					post.imgDrawable   = null;
			} else {
				if(index == 0) 
					post.avatarDrawable = new ImageDrawable(bitmap);
				else
					post.imgDrawable   = new ImageDrawable(bitmap);
			}
			
			// The adapter refresh is handed to handler, created with the activity, rather than
			// done on the thread that delivered the bitmap.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					postAdapter.notifyDataSetChanged();									
				}
				
			});
			
		}
		
	}

	final Handler handler = new Handler();
	
	@Override
	public void onRefresh() {
		// Pull-refresh restarts from the first page. stopRefresh makes the response path call
		// listView.stopRefresh().
		this.pageIndex = 0;
		stopRefresh = true;
		requestPosts();		
	}

	@Override
	public void onLoadMore() {
		// A trigger while a request is running is ignored before incrementing, so no page number
		// is skipped.
		if(pageIndex != -2 && !requesting) {
			pageIndex++;
			requestPosts();			
		}
	}
	
	int sortLimit = Integer.MAX_VALUE;

	
	/**
	 * Attached to the list only in onResult after a successful load.
	 */
	AdapterView.OnItemClickListener itemClickListener = new HotPostItemClickListener(this);

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    }
	
}
