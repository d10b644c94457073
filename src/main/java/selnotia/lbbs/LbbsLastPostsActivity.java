/*
 * Shows a paged list of recent posts near the user's last known location, titled with the name
 * passed in the intent. onCreate builds the views, the image loaders and an HttpRequester whose
 * listener is this activity, then posts LastPostsLoadRunnable after a delay set in resources.
 * requestPosts refreshes the location through loadLastGps and sends one page request. onParse
 * stores the reply in lastResponse and has parsePosts build newPosts; onResult then merges
 * newPosts into the adapter's list or shows an error. pageIndex, requesting and refreshing are
 * shared across these calls and guard paging, with -2 marking the end of the data.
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
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsLastPostsActivity extends LbbsBaseActivity
implements AdapterView.OnItemClickListener, XListView.OnXListViewListener, HttpRequester.RequestListener,
        CSShareLayout.PortalInfoProvider {

	public static String logTag = "LbbsNearbyPostsActivity-TAG";

	protected Intent intent = null;
	View loadingView = null;

	//最外部的gps显示栏
	View gpsInfoView = null;
	//显示地址信息的view
	TextView gpsInfoText = null;
	String locAddr = null;
	//“更新”按钮
	View refreshGpsView = null;
	View loadingGpsView = null;

	/**
	 * Static, so once a stored fallback location has been used it stays true for every later
	 * instance in the same process.
	 */
	static boolean gpsHintShown = false;

	JSONObject cachedJson = null;
	/**
	 * Reply to the latest request, written by onParse and read by parsePosts and onResult; null
	 * means no reply was received.
	 */
	JSONObject lastResponse = null;
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	boolean loadFailed = false;

	/**
	 * The list handed to BbsKindAdapter in initAdapter; onResult clears it or appends to it and
	 * then notifies the adapter.
	 */
	List<PostItem> posts;

	/**
	 * Set by requestPosts and cleared at the end of onResult, so a second request is dropped while
	 * one is still running.
	 */
	boolean requesting = false;
	boolean dataLoaded = false;

	XListView listView;
	BbsKindAdapter adapter;
	AvatarLoader imageLoader = null;
	HttpRequester netRequester = null;
	Drawable placeholder = null;

	/**
	 * Zero-based page number; the begin offset sent is pageIndex*pageSize. The value -2 means the
	 * server reported no more data, after which requestPosts only ends a refresh and returns.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Post count taken when a request starts; onResult uses 0 here to pick the full-list error
	 * over the load-more handling.
	 */
	int itemCount = 0;

	SmallAvatarLoader imageCache = null;

	/**
	 * True while a pull-to-refresh request runs, so requestPosts or onResult knows to call
	 * stopRefresh.
	 */
	boolean refreshing = false;

	HashMap<String, Integer> imageWidths = new HashMap<String, Integer>();
	HashMap<String, Integer> imageHeights = new HashMap<String, Integer>();

	boolean startedByUser = false;
	String userName = null;

	String appKind = null;
	//顶部标题
	TitleLayout titleLayout = null;
	/**
	 * Posts parsed from the latest reply, or null when the reply was missing or had ret false.
	 */
	private List<PostItem> newPosts;

	/**
	 * Created with the activity, so tasks posted from image callbacks run on the activity's main
	 * looper.
	 */
	final Handler handler = new Handler();

	int noLimit = Integer.MAX_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.lbs_bbs_test);

        // The user_start extra decides whether the title shows, name fills the title, and app_kind
        // picks the post kind, with the ibg_kind string as the default.
        startedByUser = getIntent().getBooleanExtra("user_start",false);
        userName = getIntent().getStringExtra("name");
        appKind = getIntent().getStringExtra("app_kind");
        appKind = appKind==null?getString(R.string.ibg_kind):appKind;
        initTitle();
        initViews();

        imageCache = new SmallAvatarLoader(this);

        imageLoader = new AvatarLoader(this);
        imageLoader.init();

        placeholder = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));

        // Uses kvStore from LbbsBaseActivity; this activity receives onRequestStart, onParse and
        // onResult.
        netRequester = new HttpRequester(this.kvStore);
        netRequester.setListener(this);

        // The first page load is put off by the huashuo_delayed_load_time integer resource instead
        // of running inside onCreate.
        handler.postDelayed(
                new LastPostsLoadRunnable(this),
                getResources().getInteger(R.integer.huashuo_delayed_load_time));
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	void initViews() {

        listView = (XListView)findViewById(R.id.list);
        listView.setXListViewListener(this);
        // Both pull gestures stay off until the first successful result turns them on in onResult.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        View.OnClickListener rootClickListener = new LastRootClickListener(this);

        View root_view = findViewById(R.id.root_view);
        if(root_view!=null) {
        	root_view.setOnClickListener(rootClickListener);
        }

        loadingGpsView = findViewById(R.id.loading_gps);
        loadingGpsView.setVisibility(View.GONE);

        gpsInfoView = findViewById(R.id.gps_info);
        gpsInfoText = (TextView)findViewById(R.id.gps_info_text);
        refreshGpsView = findViewById(R.id.refresh_gps);
        refreshGpsView.setOnClickListener(new LastGpsRefreshClickListener(this));
        gpsInfoView.setOnClickListener(new LastGpsInfoClickListener(this));

    }


    /**
     * Drops the current posts and adapter and starts again from page 0 with a fresh empty list
     * bound to the list view.
     */
    void reset() {

    	posts = null;
    	adapter = null;

    	pageIndex = 0;
    	itemCount = 0;
    	initAdapter();
    }

    void initAdapter() {

    	posts = new ArrayList<PostItem>();
        adapter = new BbsKindAdapter(this,posts);
        listView.setAdapter(adapter);
    }


	@Override
	public PortalInfo getPortalInfo() {

        // Returns null when the title area is missing, otherwise a fixed page item used for
        // sharing.
        return titleLayout == null ?(PortalInfo) null: InnerPage.buildItem("最新互动");
	}

	void initTitle() {

		this.titleLayout =  (TitleLayout) findViewById(R.id.title_area);
        this.titleLayout.setTitle(userName + "的最新互动");
        this.titleLayout.setOnClickListener(new LastTitleClickListener(this));

        this.titleLayout.setShareListener(this);

        this.titleLayout.setRetListener(new LastReturnListener(this));
        this.titleLayout.showButtons(true, true, true);
        // The title bar shows only when the intent carried user_start=true.
        if(!startedByUser){//直接用页面
            this.titleLayout.setVisibility(View.GONE);
        }else{
            this.titleLayout.setVisibility(View.VISIBLE);
        }
	}


	/**
	 * 加载最后的gps位置信息
	 */
    void loadLastGps() {

        // Values from the application object are cast directly; a missing or wrongly typed value
        // is logged and the field keeps its previous value.
        SelnotiaApplication selnotia = (SelnotiaApplication)this.getApplication();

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


        // A sum under 0.1 degrees is taken to mean there is no fix yet, so the last position
        // stored in selnotiaDb is used.
        if( Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ) {

            // 没有定位数据时，从数据库读取最后的gps信息
            Logger.debug(logTag,"from the selnotiaDb  get last gps_info!");
            String s_gpsLng = kvStore.getValue("gps_lng");
            String s_gpsLat = kvStore.getValue("gps_lat");


            // A stored string that is not numeric becomes 0.0. The coordinates are replaced only
            // when both stored strings exist, so a single stored value leaves the fix unchanged.
            double lng = StringUtil.isNumeric(s_gpsLng)?Double.parseDouble(s_gpsLng):0.0;
            double lat = StringUtil.isNumeric(s_gpsLat)?Double.parseDouble(s_gpsLat):0.0;

            locAddr = kvStore.getValue("loc_addr");

             if( s_gpsLng != null && s_gpsLat != null ) {

                 gpsLng = lng;
                 gpsLat = lat;

                 // An address that is null, the text "null" or shorter than 3 characters becomes
                 // 未知地点.
                 if(locAddr == null || locAddr.equals("null") || locAddr.length()<3)
                 	locAddr = "未知地点";

                 String locText = locAddr +
          	       "(" + StringUtil.formatDouble(lng,2) +"," +
          	       StringUtil.formatDouble(lat,2) +")";

                 if(!gpsHintShown) {
                 }

                 gpsHintShown = true;
             }

        }

        // Display text is the address, or 未知地点 under the same test, followed in parentheses by
        // both coordinates run through StringUtil.formatDouble with 3 places and separated by a
        // comma.
        String locText = (locAddr==null||locAddr.equals("null")||locAddr.length()<3?"未知地点":locAddr) +
	       "(" + StringUtil.formatDouble(gpsLng,3) +"," +
	       StringUtil.formatDouble(gpsLat,3) +")";

        gpsInfoText.setText(locText);
    }


    final void requestPosts() {

		// The last page was already reached, so any pending refresh is closed and nothing is sent.
		if(this.pageIndex == -2) {
			if(refreshing) {
				listView.stopRefresh();
			}
			refreshing = false;
			return;
		}

			//正在请求数据,跳出
    	if(requesting == true)
    		return;

    	requesting = true;

    	// The full-screen loading view is shown only when the list is still empty at the moment of
    	// the request.
    	itemCount = posts==null?0:posts.size();

        loadingView.setVisibility(View.GONE);
        if(itemCount==0)
        	loadingView.setVisibility(View.VISIBLE);

    	// The location is read again on every request, so each page sends the current coordinates.
    	this.loadLastGps();

    	netRequester.setShowProgress(true);

		// Example: pageIndex 2 with pageSize 20 sends begin 40 and plen 20. day is 30 when the
		// intent carried app_kind and 0 when the kind came from the default resource.
		netRequester.request(R.string.new_posts_action2,
    			new Object[] {
				"app_kind", appKind,
    			"day",getIntent().getStringExtra("app_kind") != null?30:0,
    			"gps_lng",this.gpsLng,
    			"gps_lat",this.gpsLat,
    			"begin",pageIndex*pageSize,
    			"plen",pageSize,
                "need_imgs", "yes",
                "addr",this.locAddr,
    			"need_flag", true,
                "need_whs", "yes"});
    }


	@Override
	public void onRequestStart() {

    }


    @Override
    public boolean onParse(JSONObject json) {

		// onResult ignores its own argument and reads lastResponse and newPosts, so it depends on
		// onParse having run for the same reply.
		lastResponse = json;
		parsePosts();
		return true;
	}


    @Override
    public boolean onResult(JSONObject json) {


		try {
			// Failure means no reply or ret false. With nothing listed yet the list shows the
			// error, with the server's msg added when a reply exists.
			if(lastResponse == null || !lastResponse.getBoolean("ret"))  {

				if(this.itemCount <=0 ) {

					String errHint = "";

					if( lastResponse != null) {
						errHint = "原因："+lastResponse.getString("msg");
					}

    				listView.setDataError("获取帖子列表失败!" +errHint);

				}else {

					// With posts already listed, ret false is taken as the end of the data:
					// pageIndex becomes -2 and the footer shows that there is no more.
					if( lastResponse != null && ! lastResponse.getBoolean("ret")) {
						this.pageIndex = -2;
						listView.stopLoadMore();
						listView.showNoMoreData();
					}else {
						String errHint = "";

						if( lastResponse != null) {
							errHint = "原因："+lastResponse.getString("msg");
						}
						// With no reply at all, the page counter steps back so the next load-more
						// asks for the same page again.
						if(this.pageIndex > 0)
							this.pageIndex--;
						listView.setDataError("获取帖子列表失败!" + errHint);

					}
				}

			}else {


				// Page 0 replaces the list, as on a first load or a refresh; later pages are
				// appended.
				if(this.pageIndex == 0) {
					posts.clear();
				}

				posts.addAll(newPosts);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				// Item clicks and both pull gestures are turned on only after a successful load.
				listView.setOnItemClickListener(itemClickListener);
                listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
			}

		}catch(Exception e1) {

			// Any exception, including a missing msg field, steps the page back and shows a
			// generic error.
			e1.printStackTrace();
			if(this.pageIndex > 0)
				this.pageIndex--;
			listView.setDataError("获取帖子列表失败!");
		}

        // Runs after every branch, so requesting is always released and any refresh indicator is
        // stopped.
        loadingView.setVisibility(View.GONE);
		requesting = false;

		if(refreshing) {
			listView.stopRefresh();
		}
		refreshing = false;
		return true;

	}


	/**
	 * Builds newPosts from the list array of lastResponse. A missing required field throws out of
	 * the loop; posts parsed before it stay in newPosts and are still merged by onResult, and the
	 * rest are dropped.
	 */
	public void parsePosts() {

    	JSONObject json = lastResponse;
		this.newPosts = null;
		if(json==null)
			return;

		try {

			if(!json.getBoolean("ret"))
				return;

			JSONArray list = json.getJSONArray("list");
			this.newPosts = new ArrayList<>();

			for(int i=0;i<list.length();++i) {

				JSONObject item = list.getJSONObject(i);
				PostItem post = new PostItem();

				post.distance = item.getInt("distance");
				post.simple = item.getString("simple");
				post.createTime = item.getLong("create_time");

				//补充编辑时间
				post.editTime = item.getLong("edit_time");

				post.imgId = item.getString("img_id");
				post.postId = item.getString("post_id");

				post.replyNum = item.getLong("reply_num");
				try{

					// subr_num is optional; when it is missing the field keeps its default.
					post.subrNum = item.getLong("subr_num");
				}catch(Exception e){

				}

				post.subject = item.getString("subject");
				post.uid = item.getString("uid");
				post.userName = item.getString("user_name");


				post.kind = item.getString("kind");
				post.kindId = item.getString("kind_id");

				post.audioId = item.getString("audio_id");
				post.audioLen = item.getLong("audio_len");

				post.flag = item.has("flag") ? item.getInt("flag") : 0;

				post.defaultAvatar = this.placeholder; //placeholder


				// An image id is kept only when img_wh has ret true and its w<id> and h<id> values
				// are both above 60. For example, id 7 with w7 "50" and h7 "300" is skipped. Any
				// error here drops the rest of this post's images but keeps the post.
				try {

					JSONArray imgIds = item.getJSONArray("img_list");

					JSONObject whJsonObj = item.getJSONObject("img_wh");

					for (int urlIndex = 0; urlIndex < imgIds.length(); urlIndex++) {

						if (whJsonObj.getBoolean("ret")){

							float wOther = Float.parseFloat(whJsonObj.getString("w" + imgIds.getString(urlIndex)));
							float hOther = Float.parseFloat(whJsonObj.getString("h" + imgIds.getString(urlIndex)));
							Logger.log(logTag, "wOther:" + wOther + "hOther:" + hOther);

							//宽或者高小于等于60px的图片，不显示
							if (wOther <= 60f || hOther <= 60f) {
								continue;
							}

							post.imgIds.add(imgIds.getString(urlIndex));

							//构建一个whMap
							Map<String, String> whMap = new HashMap<>();
							whMap.put("w", whJsonObj.getString("w" + imgIds.getString(urlIndex)));
							whMap.put("h", whJsonObj.getString("h" + imgIds.getString(urlIndex)));
							post.imgSizes.put(imgIds.getString(urlIndex), whMap);
						}
					}
				}catch(Exception e1) {

				}


				try {
					// tx_id is the avatar id; when it is missing, no avatar is requested.
					post.txId = item.getString("tx_id");
				}catch(Exception e) {

					post.txId = null;
				}

				Bitmap avatarBitmap = null;
				// An id that is null or "0" means no image. A bitmap returned directly is wrapped
				// at once, and the PostImageCallback for the field (0 for the avatar, 1 for the
				// content image) may later set or clear the same field.
				if(post.txId != null && ! post.txId.equals("0"))
					avatarBitmap = imageLoader.loadImage(post.txId,
							new PostImageCallback(post,0));

				if(avatarBitmap!=null)
					post.avatarDrawable = new ImageDrawable(avatarBitmap);

				Bitmap imageBitmap = null;
				if(post.imgId != null && ! post.imgId.equals("0"))
					imageBitmap = imageLoader.loadImage(post.imgId,
							new PostImageCallback(post,1));


				if(imageBitmap!=null) {
					post.imgDrawable = new ImageDrawable(imageBitmap);
				}

				this.newPosts.add(post);
			}


		}catch(Exception e) {

			loadFailed = false;
			Logger.debug(logTag,"" + e.getMessage());
		}
	}

	/**
	 * Writes a loaded bitmap into the post's avatar (index 0) or content image (any other index),
	 * or clears that field when the bitmap is null, then posts PostImageUpdateTask through the
	 * activity handler.
	 */
	public class PostImageCallback implements ImageCallback {

		PostItem post = null;
		int index = 0;

		public PostImageCallback(PostItem post,int index){
			this.post = post;
			this.index = index;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {

			if(post!=null) {
				if(bitmap == null) {
					if(index==0)
						post.avatarDrawable = null;
					else
						post.imgDrawable = null;
				}else {

					ImageDrawable drawable = new ImageDrawable(bitmap);
					if(index==0)
						post.avatarDrawable = drawable;
					else
						post.imgDrawable = drawable;
				}

				// Posting through handler moves the follow-up work onto the activity's looper,
				// whatever thread delivered the image.
				handler.post(new PostImageUpdateTask(LbbsLastPostsActivity.this));
			}
		}
	}

	@Override
	public void onRefresh() {


    	// A refresh restarts from page 0 even after -2 was reached, which opens paging again.
    	pageIndex = 0;
		refreshing = true;
    	requestPosts();
	}


	@Override
	public void onLoadMore() {

		// Ignored at the end of the data or while a request is running, so pageIndex is not
		// advanced twice for one page.
		if(pageIndex == -2 || requesting) {
			return;
		}

    	++pageIndex;
    	requestPosts();
	}

    //设置item点击函数
    AdapterView.OnItemClickListener itemClickListener = new LastPostItemClickListener(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {


	}


}
