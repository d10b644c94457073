/*
 * Renders a community home screen from intent extras and a network response. Header views are
 * filled from the extras first. fetchNetData then sends the app kind, a GPS position and a stored
 * device id to an index endpoint, with netCallback as the listener. The handle methods turn the
 * arrays hotp_list, actp_list, mem_list and pd_list into item lists, and bind each list to its own
 * adapter. Each ListView or GridView height is set so that all rows show at once. Images load
 * asynchronously: each callback class writes the bitmap into its item and then asks for a redraw.
 */
package selnotia.koudaits;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.cache.DataCache;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.GroupPage;
import selnotia.imgtext.PortalInfo;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.lbbs.LbbsHotPostsActivity;
import selnotia.lbbs.LbbsHotVisitorsActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.lbbs.LbbsNewsActivity.NewsItem;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.PostItem;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.pindao.PindaoHotListActivity;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageViewComm;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoShequnMainActivity extends LbbsBaseActivity 
   implements AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {
	
	/**
	 * Log tag shared by every Logger call in this activity.
	 */
	public static String TAG = "LbsMainCardListActivity-TAG";
	
	private List<PostItem> postList;
	List<PostItem> activePostList;
	List<VisitorItem> memberList;
	private List<VisitorItem> extraMemberList;
	ArrayList<NewsItem> newsList = null;
	
	String bbsName;
	
	protected Intent intent = null;

	ListView postListView, feedListView;
	GridView memGridView, pdGridView;
	View createAppButton, contentBody;
	
	TextView loadText, retInfoView, nameView, descView, 
	  downAppView, memNumView, locAddrView;
	TextView postMoreView, feedMoreView, memMoreView, pdMoreView;
	
	ImageView logoView;
	
	View loadingView, loadResultView, refreshView, placeholderView;
	
	JSONObject retJson = null;
	
	String appKind, appUrl = null;
	String bbsDesc = "";
	String logoUrl = "";
	String addressText = "未知地址";
	
	/**
	 * Zero means no fix. loadGpsLocation treats any pair whose absolute values sum below 0.1 as
	 * missing.
	 */
	double gpsLng = 0, gpsLat = 0;
	String locAddr = null;
	
	boolean hasLoaded = false;
	boolean isRefreshing = false;
	
	DataCache dataCache = null;
	
	DisplayUtil screenUtil = null;
	
	AvatarLoader networkImageLoader = null;
	CutImageLoader localImageLoader = null, thumbLoader = null;
	
	HttpRequester apiClient = null, apiClient_1 = null, 
	  apiClient_2 = null, apiClient_3 = null, apiClient_4 = null;
	
	Drawable defaultAvatar= null;
	Drawable logoBackground = null;
	
	boolean isFirstLoad = false;
	
	JSONObject bbsInfoJson = null;
	
	boolean isEnabled = true;
	
	TitleLayout titleLayout = null;
	
	/**
	 * Static, so the fallback-location toast appears at most once per process, not once per
	 * activity instance.
	 */
	static boolean gpsToastShown = false;

	Drawable attentionDrawable;
	
	/**
	 * The window features must be requested before setContentView. The loaders and drawables are
	 * created before initAll because bindHeaderViews and bindListViews use logoBackground and
	 * localImageLoader.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.huashuo_shequn_main);

		defaultAvatar = this.getResources().getDrawable(R.drawable.nm);
		localImageLoader = new CutImageLoader(this, 200, 200);
		dataCache = new DataCache(this);
		apiClient = new HttpRequester(this);
		networkImageLoader = new AvatarLoader(this);
		
		// The resource bitmap becomes the loader's default, and the same bitmap is the logo
		// background until a real logo arrives.
		localImageLoader.defaultBitmap = localImageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);
		logoBackground = new ImageDrawable(localImageLoader.defaultBitmap);
		attentionDrawable = new ImageDrawable(localImageLoader.loadResourceBitmap(R.drawable.attention_usually));
		
		initAll();
	}

	
	/**
	 * The order matters. Extras are read before the header and title use bbsName and bbsDesc.
	 * bindListViews must run before setupPostList, which sets a listener on postListView. The
	 * refresh runnable is posted 50 ms later, so the layout is complete when it runs.
	 */
	void initAll() {
		readIntentExtras();
		initLayout();
		bindListViews();
		initTitle();
		setupPostList();

		mainHandler.postDelayed(new ShequnMainRefreshRunnable(HuashuoShequnMainActivity.this), 50);
	}
	
	/**
	 * setIntent is needed because readIntentExtras reads getIntent(). Without it, the whole screen
	 * would be rebuilt from the old extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.setIntent(intent);
		
		initAll();
	}
	
	void readIntentExtras() {
		
		Intent intent = getIntent();
		appKind = intent.getStringExtra("app_kind");
		logoUrl = intent.getStringExtra("logo");
		bbsDesc = intent.getStringExtra("desc");
		bbsName = intent.getStringExtra("name");
	}
	
	/**
	 * With the notify extra set, this screen finishes and opens HuashuoViewActivity without
	 * animation before the normal back handling. Otherwise back behaves as usual.
	 */
	@Override public void onBackPressed() {
		
		if( getIntent().getBooleanExtra("notify", false) ) {
			
			Intent intent = new Intent(this, HuashuoViewActivity.class );
			
			this.finish();
			this.startActivityWithoutAnim(intent);
			super.onBackPressed();
		}else {
			super.onBackPressed();
		}
		
		return;
	}
	
	/**
	 * Lists are cleared and the GPS fields refreshed before the request, so the request carries
	 * the latest coordinates. The response goes to netCallback.
	 */
	void fetchNetData() {

		Logger.log(TAG, "into getNetData");

		clearLists();

		loadGpsLocation();

		apiClient.setListener(netCallback);
		apiClient.request(R.string.shequn_index_url, "app_kind", appKind, "gps_lng",
		  gpsLng, "gps_lat", gpsLat, "uid", kvStore.getValue("ibg_udid"));
	}

	void initLayout() {
		DisplayUtil.init(this);
		bindHeaderViews();
	}
	
	/**
	 * Runs before any network data exists, so the name and description come from the intent.
	 * loadLogo falls back to logoBackground because bbsInfoJson is still null.
	 */
	void bindHeaderViews() {

		logoView = (ImageView) findViewById(R.id.bbs_logo);
		logoView.setBackgroundDrawable(logoBackground);
		nameView = (TextView) findViewById(R.id.name);
		locAddrView = (TextView) findViewById(R.id.loc_addr);

		descView = (TextView) findViewById(R.id.desc);
		
		
		downAppView = (TextView) findViewById(R.id.down_app);
		memNumView = (TextView) findViewById(R.id.mem_num);

		nameView.setText("" + bbsName);
		descView.setText("" + bbsDesc);

		descView.setOnClickListener( new IntroDialogClickListener(this));
		
		loadLogo();

		downAppView.setOnClickListener(new DownAppClickListener(this));
		return;
	}
	
	/**
	 * The content body starts hidden. Each "more" link opens a different list activity through
	 * OpenActivityListener, which passes the same name and app kind.
	 */
	void bindListViews() {

		screenUtil = new DisplayUtil(this);
		DisplayUtil.init(this);

		createAppButton = findViewById(R.id.create_app_btn);
		createAppButton.setOnClickListener(new CreateCircleClickListener(this));
		
		contentBody = findViewById(R.id.content_body);
		contentBody.setVisibility(View.GONE);

		postListView = (ListView) findViewById(R.id.post_listview);
		postListView.setDivider(new ImageDrawable(localImageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));
		
		feedListView = (ListView) findViewById(R.id.feed_listview);
		feedListView.setDivider(new ImageDrawable(localImageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));
		
		memGridView = (GridView) findViewById(R.id.mem_gridview);
		pdGridView = (GridView) findViewById(R.id.pd_gridview);
		
		memGridView.setSelector(R.anim.grid_light);
		pdGridView.setSelector(R.anim.grid_light);
		
		postMoreView = (TextView) findViewById(R.id.post_more);
		feedMoreView = (TextView) findViewById(R.id.feed_more);
		memMoreView = (TextView) findViewById(R.id.mem_more);
		pdMoreView = (TextView) findViewById(R.id.pd_more);
		
		postMoreView.setOnClickListener(new OpenActivityListener(LbbsHotPostsActivity.class));

		feedMoreView.setOnClickListener(new OpenActivityListener(LbbsLastPostsActivity.class));
		
		memMoreView.setOnClickListener(new OpenActivityListener(LbbsHotVisitorsActivity.class));
		pdMoreView.setOnClickListener(new OpenActivityListener(PindaoHotListActivity.class));
		
		postMoreView.setVisibility(View.VISIBLE);
		feedMoreView.setVisibility(View.VISIBLE);
		memMoreView.setVisibility(View.VISIBLE);
	    pdMoreView.setVisibility(View.VISIBLE);
	    
		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new RefreshClickListener(this));

	}

	/**
	 * Despite the names, feedItemClickListener handles the active-post list, while postListView
	 * uses this activity's own onItemClick.
	 */
	AdapterView.OnItemClickListener feedItemClickListener = new PostItemClickListener(this);
	
	GridSizing memGridSizing = new GridSizing();
	GridSizing pdGridSizing = new GridSizing();
	
	AdapterView.OnItemClickListener postItemClickListener = new KindListClickListener(this);
	

	/**
	 * postList starts empty, so onItemClick's bounds check rejects every tap until handleHotPosts
	 * fills the list.
	 */
	void setupPostList() {

		postList = new ArrayList<PostItem>();
		postListView.setOnItemClickListener(HuashuoShequnMainActivity.this);
	}
  
	/**
	 * The view is looked up again and given the logo URL. For the background, a round version of
	 * the logo is requested only when bbsInfoJson is loaded and logoUrl is not "0".
	 * ImageBackgroundCallback replaces the background once the bitmap is loaded. In every other
	 * case the default logo background stays.
	 */
	void loadLogo() {

		logoView = (ImageView) findViewById(R.id.bbs_logo);
		((ImageViewComm) logoView).setImageUrl(logoUrl, true);

		Logger.log(TAG, "lbbs-logo img-id:" + logoUrl + " logo-view:" + logoView);

		Drawable bgDrawable = null;

		if (bbsInfoJson != null && !logoUrl.equals("0") ) {
			Bitmap bgMap = localImageLoader.getRoundImageAsync(logoUrl, new ImageBackgroundCallback(logoView));
			bgDrawable = new ImageDrawable(bgMap);
		} else {
			bgDrawable = logoBackground;
		}

		if( bgDrawable != null )
			logoView.setBackgroundDrawable(bgDrawable);
	}


	/**
	 * org.json getString throws when a key is missing. A missing name, desc, user_num or logo
	 * therefore skips all later fields, including app_url. The address gets its own try, so a
	 * missing addr leaves the default address text and still lets app_url be read.
	 */
	void applyBbsInfo() {

		Logger.log(TAG, "into setBbsInfoWidget! ret-json:" + retJson);

		if (bbsInfoJson != null) {
			
			try {
			
				titleLayout.setTitle( emptyIfNull(bbsName) + "的社群主页");
				nameView.setText("" + bbsInfoJson.getString("name"));
				descView.setText("" + bbsInfoJson.getString("desc"));

				// For example, a user_num of 120 shows as "120下载".
				memNumView.setText(bbsInfoJson.getString("user_num") + "下载");
				
				logoUrl = bbsInfoJson.getString("logo");
				// logoUrl is updated first because loadLogo reads the field, not a parameter.
				loadLogo();
				
				try {
					addressText = bbsInfoJson.getString("addr");
					locAddrView.setText(addressText);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				this.appUrl = bbsInfoJson.getString("app_url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	HttpRequester.RequestListener netCallback = new CircleInfoCallback(this);
	
	/**
	 * Supplies the share data for the title bar's share button; initTitle registers this activity
	 * as the share listener.
	 */
	@Override
	public PortalInfo getPortalInfo() {
		return GroupPage.buildItem(appKind, bbsName);
	}
	
	/**
	 * Guards the title text, where concatenating a null would print the word null.
	 */
	String emptyIfNull(String str) {
		return str == null ? "" : str;
	}
	
	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(emptyIfNull(bbsName) + "的社群主页");
		titleLayout.setRefreshListener(new RetryClickListener(this));
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, true); 
	}
	
	final Handler mainHandler = new Handler();
	final Runnable refreshRunnable = new EmptyRunnable(this);
	
	/**
	 * Each list may still be null before its first response, so each one is checked before
	 * clearing.
	 */
	void clearLists() {
		if( postList != null ) postList.clear();
		if( activePostList != null ) activePostList.clear();
		if( memberList != null ) memberList.clear();
		if( extraMemberList !=  null ) extraMemberList.clear();
		if( newsList != null ) newsList.clear();
		if( newsList != null ) newsList.clear();
	}

	/**
	 * Each value is unboxed from the application store in its own try. A missing value or wrong
	 * type throws, is logged, and leaves that field at its previous value.
	 */
	void loadGpsLocation() {
		SelnotiaApplication appContext = (SelnotiaApplication) getApplication();

		try {
			gpsLng = (Double) appContext.getValue("gps_lng");
		} catch (Exception e) {
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}

		try {
			gpsLat = (Double) appContext.getValue("gps_lat");
		} catch (Exception e) {
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
		
		try {
			locAddr = (String) appContext.getValue("loc_addr");
		} catch (Exception e) {
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}

		// fall back to the last stored location when no fix is available yet
		if ((Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1 ) {
			Logger.log(TAG, "from the selnotiaDb  get last gps_info!");

			String lastGpsLngStr = kvStore.getValue("gps_lng");
			String lastGpsLatStr = kvStore.getValue("gps_lat");

			double lastGpsLng = StringUtil.isNumeric(lastGpsLngStr) ? Double
					.parseDouble(lastGpsLngStr) : 0;
					
			double lastGpsLat = StringUtil.isNumeric(lastGpsLatStr) ? Double
					.parseDouble(lastGpsLatStr) : 0;

			locAddr = kvStore.getValue("loc_addr");

			if (lastGpsLngStr != null && lastGpsLatStr != null) {

				gpsLng = lastGpsLng;
				gpsLat = lastGpsLat;
				// An address that is null, the literal "null", or shorter than 3 characters is
				// shown as the unknown-place text.
				locAddr = (locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3) ? locAddr : "未知地点" ;
				String lastGpsDbStr = locAddr + "(" + StringUtil.formatDouble(lastGpsLng, 2) + ","
				  + StringUtil.formatDouble(lastGpsLat, 2) + ")";
				if (! gpsToastShown)
					Toast.makeText(this,
					  "GPS定位较慢，使用上次的定位数据：" + lastGpsDbStr,
					  Toast.LENGTH_LONG).show();

				gpsToastShown = true;
			}
		}

		String gpsStr = ((locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3) ? locAddr : "未知地点")
			+ "(" + StringUtil.formatDouble(gpsLng, 3)
			+ "," + StringUtil.formatDouble(gpsLat, 3) + ")";
	}

	/**
	 * A new list replaces postList only when ret is true, so a false response keeps whatever
	 * onItemClick can already reach. A missing required key, such as create_time, throws out of
	 * the loop; the adapter is then not replaced and the error is ignored.
	 */
	void handleHotPosts(JSONObject retJson) {
		try {
			if (retJson != null && retJson.getBoolean("ret")) {
				JSONArray _remmArray = retJson.getJSONArray("hotp_list");
				postList = new ArrayList<PostItem>();

				for (int i = 0; i < _remmArray.length(); i++) {
					JSONObject tmpJson = _remmArray.getJSONObject(i);
					PostItem remmInfo = new PostItem();
					remmInfo.createTime = tmpJson.getLong("create_time");
					remmInfo.postId = tmpJson.getString("post_id");
					remmInfo.replyNum = tmpJson.getLong("reply_num");
					remmInfo.subrNum = tmpJson.getLong("subr_num");
					remmInfo.subject = tmpJson.getString("subject");
					remmInfo.uid = tmpJson.getString("uid");
					remmInfo.userName = tmpJson.getString("user_name");
					remmInfo.audioId = tmpJson.getString("audio_id");
					remmInfo.audioLen = tmpJson.getLong("audio_len");

					remmInfo.defaultAvatar = defaultAvatar;
					
					// tx_id is optional. When it is absent, txId is set to null, so no avatar
					// request is made for this post.
					boolean noTxId = false;

					try {
						remmInfo.txId = tmpJson.getString("tx_id");
					} catch (Exception e) {
						noTxId = true;
					}

					if (noTxId)
						remmInfo.txId = null;

					// img is optional too. When it is missing, hasImg keeps its default, so no
					// image marker is shown.
					try {
						remmInfo.hasImg = tmpJson.getBoolean("img");
					} catch (Exception e) {
					}
					
					if( tmpJson.has("loc_addr")) {
						remmInfo.locAddr = tmpJson.getString("loc_addr");
					}

					// An avatar is fetched only for a non-null txId other than "0". Slot 0 of
					// PostImageCallback later replaces avatarDrawable with the loaded bitmap.
					remmInfo.avatarDrawable = (remmInfo.txId != null && !remmInfo.txId
							.equals("0")) ? new ImageDrawable(networkImageLoader
							.getRoundImageAsync(remmInfo.txId,
									new PostImageCallback(remmInfo, 0))) : null;

					remmInfo.imgDrawable = (remmInfo.imgId != null && !remmInfo.imgId.equals("0")) ? new ImageDrawable(
							networkImageLoader.getRoundImageAsync(remmInfo.imgId,
									new PostImageCallback(remmInfo, 1)))
							: null;

					postList.add(remmInfo);
				}

				// The ListView height is computed after the adapter is set, because the helper
				// measures the adapter's rows.
				postListView.setAdapter(new PostListAdapter(this, postList));
				ListViewUtil.setListViewHeight(postListView);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlike handleHotPosts, activePostList is reset before the ret check. A false response leaves
	 * the list empty, but the old adapter stays bound to the feed list.
	 */
	void handleActivePosts( JSONObject retJson) {
		
		try {
			activePostList = new ArrayList<PostItem>();
			
			if(retJson != null && retJson.getBoolean("ret")) {
				
				JSONArray _activeArray = retJson.getJSONArray("actp_list");
				for(int i = 0; i < _activeArray.length(); i ++) {
					
					JSONObject tmpJson = _activeArray.getJSONObject(i) ;
					PostItem remmInfo = new PostItem();
	                remmInfo.createTime = tmpJson.getLong("create_time");
	                remmInfo.postId = tmpJson.getString("post_id");
	                remmInfo.replyNum = tmpJson.getLong("reply_num");
	                remmInfo.subrNum = tmpJson.getLong("subr_num");
                    remmInfo.subject = tmpJson.getString("subject");
                    remmInfo.uid = tmpJson.getString("uid");
                    remmInfo.userName = tmpJson.getString("user_name");
                    remmInfo.audioId = tmpJson.getString("audio_id");
                    remmInfo.audioLen = tmpJson.getLong("audio_len");
                    
                    remmInfo.defaultAvatar = defaultAvatar;
                    
                    boolean noTxId = false;
                    
                    try {
                    	remmInfo.txId = tmpJson.getString("tx_id");	
                    }catch(Exception e ) {
                    	noTxId = true;
                    }
                    
                    if(noTxId)
                    	remmInfo.txId = null;
                    
                    try {
                    	remmInfo.hasImg = tmpJson.getBoolean("img");
                    }catch(Exception e) {
                    }
                    
                    if( tmpJson.has("loc_addr")) {
						remmInfo.locAddr = tmpJson.getString("loc_addr");
					}
                    
                    remmInfo.avatarDrawable = (remmInfo.txId != null && !remmInfo.txId.equals("0") ) ?
                      new ImageDrawable(
                    	    networkImageLoader.getRoundImageAsync(remmInfo.txId, 
                    	    	new PostImageCallback(remmInfo, 0))) : null;
                    	    	
                    remmInfo.imgDrawable = (remmInfo.imgId != null && !remmInfo.imgId.equals("0") ) ?
                      new ImageDrawable(networkImageLoader.getRoundImageAsync(remmInfo.imgId,
                    	new PostImageCallback(remmInfo, 1) )) : null;

	                activePostList.add(remmInfo);
				}
				
				feedListView.setAdapter(new PostListAdapter(this, activePostList));
				ListViewUtil.setListViewHeight(feedListView);
				feedListView.setOnItemClickListener(feedItemClickListener);
			}
		}catch( Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * parseMemberList always leaves memberList non-null, even for a null response.
	 * layoutMemberGrid depends on that to compute its row count.
	 */
	void handleMemberList(JSONObject retJson) {
		
		parseMemberList(retJson, "mem_list");
		layoutMemberGrid();
	}
	
	
	/**
	 * pm, creator, create_time, distance and save_time are optional. uid, name and tx_id are
	 * required, and a missing one ends parsing; the members added so far stay in the list.
	 */
	void parseMemberList(JSONObject retJson, String field) {

		memberList = new ArrayList<VisitorItem>();
		if (retJson == null)
			return;

		try {
			if (retJson != null && retJson.getBoolean("ret")) {

				JSONArray mArray = retJson.getJSONArray(field);

				for (int i = 0; i < mArray.length(); i++) {
					JSONObject tmpJson = mArray.getJSONObject(i);
					VisitorItem memInfo = new VisitorItem();

					if( tmpJson.has("pm") ) {
						memInfo.pm = tmpJson.getInt("pm");
					}
					
					memInfo.uid = tmpJson.getString("uid");
					memInfo.name = tmpJson.getString("name");
					memInfo.defaultAvatar = defaultAvatar;
					memInfo.txId = tmpJson.getString("tx_id");
					memInfo.creator = false;
					
					// creator and create_time are read together. A creator flag without
					// create_time keeps the flag but leaves createTime at its default.
					try{
						if( tmpJson.has("creator")) {
							memInfo.creator = tmpJson.getBoolean("creator");
							memInfo.createTime = tmpJson.getLong("create_time");
						}
					}catch(Exception e) {
					}
					

					try {
						memInfo.distance = tmpJson.getLong("distance");
					} catch (Exception e) {
					}

					try {
						memInfo.saveTime = tmpJson.getLong("save_time");
					} catch (Exception e) {
					}

					if (memInfo.txId != null && !memInfo.txId.equals("0")) {
						memInfo.avatar = new ImageDrawable(
								networkImageLoader.getRoundImageAsync(
										memInfo.txId, new MemberImageCallback(
												memInfo)));
					} else {
						memInfo.avatar = null;
					}

					memberList.add(memInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The constructor casts the list to ArrayList, so callers must pass an ArrayList.
	 * parseMemberList does.
	 */
	class MemberGridAdapter extends BaseAdapter {

		public String TAG = "PostAdapter-TAG";
		protected Context context;
		protected ArrayList<VisitorItem> memberList;
		protected LayoutInflater inflater;

		public MemberGridAdapter(Context context, List<VisitorItem> itemList) {

			this.context = context;
			this.memberList = (ArrayList<VisitorItem>) itemList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			VisitorItem item = memberList.get(position);

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.pindao_main_user_grid_item, null);

				viewHolder = new ViewHolder();

				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.innerTipsView = (TextView) convertView
						.findViewById(R.id.inner_tips);
				viewHolder.newsNumView = (TextView) convertView
						.findViewById(R.id.news_num);
				viewHolder.imgAreaView = convertView.findViewById(R.id.img_area);
				viewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.img);

				// The image area is sized only when a cell is inflated. memGridSizing must already
				// hold the width, which layoutMemberGrid sets before creating this adapter.
				setImageAreaSize(viewHolder.imgAreaView, memGridSizing.itemWidth);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.newsNumView.setVisibility(View.GONE);
			// distance is narrowed to int before formatting. Members without a distance show the
			// default value.
			viewHolder.innerTipsView.setText(StringUtil.formatDistance((int)item.distance));
			
			// A member with no avatar gets the loader's default bitmap. This is stored back into
			// the item, so later binds reuse the same drawable.
			item.avatar = (item.avatar == null) ? new ImageDrawable(
					networkImageLoader.defaultBitmap) : item.avatar;

			viewHolder.imgView.setBackgroundDrawable(item.avatar);
			viewHolder.titleView.setText(item.name);
			
			return convertView;
		}

		private class ViewHolder {
			TextView titleView = null, innerTipsView = null, newsNumView = null;
			ImageView imgView = null;
			View imgAreaView = null;
		}
	}
	
	
	class PostListAdapter extends BaseAdapter {

		public String TAG = "PostAdapter-TAG";
		protected Context context;
		protected ArrayList<PostItem> postList;
		protected LayoutInflater inflater;

		public PostListAdapter(Context context, List<PostItem> itemList) {

			this.context = context;
			this.postList = (ArrayList<PostItem>) itemList;
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return postList.size();
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@SuppressWarnings({ "deprecation", "null" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PostItem item = postList.get(position);

			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_post_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.haveImgView = convertView.findViewById(R.id.have_img);
				viewHolder.haveVoiceView = convertView
						.findViewById(R.id.have_voice);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Both markers are hidden before every bind. Recycled rows would otherwise keep
			// markers from an earlier post.
			viewHolder.haveImgView.setVisibility(View.GONE);
			viewHolder.haveVoiceView.setVisibility(View.GONE);
			
			String numText = "";
			
			// Replies and subr count are summed. For example, 3 and 2 show the count view with 5,
			// while a total of 0 hides it.
			if(item.replyNum + item.subrNum > 0 ) {
				numText = "<font color=#FD6C01>[" + (item.replyNum + item.subrNum) + "]</font>";
			}
			
			if(item.replyNum + item.subrNum > 0 ) {
				viewHolder.numView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.numView.setVisibility(View.GONE);
			}
			
			viewHolder.numView.setText("" + (item.replyNum + item.subrNum));
			
			viewHolder.titleView.setText(Html.fromHtml(item.subject));
			
			// posts from the last 24 hours get a red timestamp
			if( item.createTime > (System.currentTimeMillis()/1000 - 86400) ) {
				viewHolder.timeView.setText(Html.fromHtml("<font color=red>" + 
				  TimeUtil.formatTime(item.createTime*1000) + "</font>"));
			} else {
				viewHolder.timeView.setText(TimeUtil.formatTime(item.createTime*1000));
			}

			// The voice marker appears only for a non-empty audioId that parses to a positive int.
			if (StringUtil.isNotEmpty(item.audioId)
					&& Integer.parseInt(item.audioId) > 0) {
				viewHolder.haveVoiceView.setVisibility(View.VISIBLE);
			}

			if (item.hasImg) {
				viewHolder.haveImgView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			View haveImgView;
			View haveVoiceView = null;
			TextView titleView = null, timeView = null, numView = null;
		}
	}
	
	
	/**
	 * Five columns share the screen width minus 7 dp on each side. Example: a 720 px screen at 2x
	 * density gives 692 px, so cells are 138 px wide and 138 + 42 = 180 px tall. Twelve members
	 * need (12 + 4) / 5 = 3 rows, giving a grid height of 540 px. Zero members give a height of 0.
	 */
	void layoutMemberGrid() {

		memGridSizing.columns = 5;

		memGridView.setNumColumns(memGridSizing.columns);
		memGridView.setHorizontalSpacing(screenUtil.toPx(2));
		memGridView.setVerticalSpacing(screenUtil.toPx(2));
		
		int imgWidth = DisplayUtil.screenWidth - (DisplayUtil.dipToPx(this, 7.0) * 2);
		
		memGridSizing.itemHeight = (int) ((double) imgWidth/memGridSizing.columns) + 
		  DisplayUtil.dipToPx(this, 21.0) ;
		
		memGridSizing.itemWidth = (int) ((double) imgWidth/memGridSizing.columns);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memGridView
				.getLayoutParams();
		int rowNum = (memberList.size() + memGridSizing.columns - 1) / memGridSizing.columns;
		layoutParams.height = rowNum * memGridSizing.itemHeight;
		// The grid is given the full height of all its rows, so every member shows at once.
		memGridView.setLayoutParams(layoutParams);
		memGridView.setAdapter(new MemberGridAdapter(this, memberList));

		memGridView.setOnItemClickListener(new UserItemClickListener(this));
	}
	
	
	/**
	 * A null response still builds an empty list and lays out a zero-row grid. A response with ret
	 * false leaves newsList and the grid untouched.
	 */
	void handlePdList(JSONObject retJson) {
		try {
			if( retJson == null || retJson.getBoolean("ret") ) {
				newsList = new ArrayList<NewsItem>();
				
				if( retJson != null && retJson.getBoolean("ret")) {
					JSONArray dataArray = retJson.getJSONArray("pd_list");
					
					for(int i = 0; i < dataArray.length(); i ++ ) {
						NewsItem newsItem = new NewsItem();
						JSONObject tmpJson = dataArray.getJSONObject(i);
						
						newsItem.kind = tmpJson.getString("kind");
						newsItem.id = tmpJson.getString("id");
						newsItem.imgId = tmpJson.getString("img_id");
						newsItem.title = tmpJson.getString("desc");
						
						// A round image is requested for every item. NewsImageCallback swaps in
						// the loaded bitmap and refreshes the grid.
						newsItem.image = new ImageDrawable(
								localImageLoader.getRoundImageAsync(newsItem.imgId, new NewsImageCallback(newsItem)));
						
						newsList.add(newsItem);
					}
				}
				
				layoutPdGrid();
			}
		}catch( Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null bitmap is ignored, so the target keeps its current background.
	 */
	public class ImageBackgroundCallback implements ImageCallback {
		
		View target = null;
		
		public ImageBackgroundCallback(View view) {
			target = view;
		}

		@Override
		public void onImageLoaded(Bitmap b) {
			if( target != null && b != null ) {
				target.setBackgroundDrawable(new ImageDrawable(b));
			}
		}
	}
	
	class NewsImageCallback implements ImageCallback {

		NewsItem newsItem = null;

		public NewsImageCallback(NewsItem item) {
			newsItem = item;
		}

		@Override
		public void onImageLoaded(Bitmap b) {
			if (b != null && newsItem != null ) {
				newsItem.image =  new ImageDrawable(b);
				
				// The adapter is looked up at callback time, so a newer NewsGridAdapter set by a
				// later layoutPdGrid is the one refreshed.
				NewsGridAdapter adapter = (NewsGridAdapter) pdGridView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * A failed load sets the avatar to null, and MemberGridAdapter then falls back to the default
	 * bitmap. The follow-up work is posted to mainHandler rather than run inline.
	 */
	public class MemberImageCallback implements ImageCallback {
		final HuashuoShequnMainActivity activity = HuashuoShequnMainActivity.this;

		VisitorItem member = null;

		public MemberImageCallback(VisitorItem item) {
			member = item;
		}

		@Override
		public void onImageLoaded(Bitmap b) {

			if (member != null) {
				if (b == null)
					member.avatar = null;
				else
					member.avatar = new ImageDrawable(b);
				mainHandler.post(new NotifyAdapterRunnable(this));
			}
		}
	}

	/**
	 * Serves both image kinds of a post. The slot chosen at construction decides which drawable is
	 * replaced or cleared.
	 */
	public class PostImageCallback implements ImageCallback {

		PostItem post = null;
		// 0 sets the avatar, any other value the post image
		int imageSlot = 0;

		public PostImageCallback(PostItem item, int slot) {
			post = item;
			imageSlot = slot;
		}

		@Override
		public void onImageLoaded(Bitmap b) {

			if (post != null) {
				if (b == null)
					if (imageSlot == 0)
						post.avatarDrawable = null;
					else
						post.imgDrawable = null;
				else {
					ImageDrawable drawable = new ImageDrawable(b);
					if (imageSlot == 0)
						post.avatarDrawable = drawable;
					else
						post.imgDrawable = drawable;
				}

				mainHandler.post(new EmptyTaskRunnable(this));
			}
		}
	}
	
	
	class NewsGridAdapter extends BaseAdapter {

		public String TAG = "MMemAdapter-TAG";
		protected Context context;
		protected ArrayList<NewsItem> newsList;
		protected LayoutInflater inflater;

		public NewsGridAdapter(Context context, List<NewsItem> itemList) {

			this.context = context;
			this.newsList = (ArrayList<NewsItem>) itemList;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			NewsItem item = newsList.get(position);

			ViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.pindao_main_user_grid_item, null);

				viewHolder = new ViewHolder();

				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.innerTipsView = (TextView) convertView
						.findViewById(R.id.inner_tips);
				viewHolder.newsNumView = (TextView) convertView
						.findViewById(R.id.news_num);
				viewHolder.imgAreaView = convertView.findViewById(R.id.img_area);
				viewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.img);

				setImageAreaSize(viewHolder.imgAreaView, pdGridSizing.itemWidth);
				
				// Unlike the member grid, each cell gets a fixed width and height from
				// pdGridSizing, matching the row height used for the grid's total height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(pdGridSizing.itemWidth, 
				  pdGridSizing.itemHeight));
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The image area's background is cleared on every bind, so a recycled cell shows only
			// the current item's image.
			viewHolder.imgAreaView.setBackgroundDrawable(null);
			viewHolder.innerTipsView.setVisibility(View.GONE);
			viewHolder.newsNumView.setVisibility(View.GONE);

			viewHolder.titleView.setText(item.kind);
			viewHolder.imgView.setBackgroundDrawable(item.image);
			
			return convertView;
		}

		private class ViewHolder {
			TextView titleView = null, innerTipsView = null, newsNumView = null;
			ImageView imgView = null;
			View imgAreaView = null;
		}
	}

	/**
	 * Four columns with 7 dp side margins. Example at 692 px usable width: 692 / 4 = 173, so the
	 * height is 173 + 62 = 235 px and the width is 173 - 10 = 163 px. Ten items need (10 + 3) / 4
	 * = 3 rows, so the grid is 705 px tall.
	 */
	void layoutPdGrid() {

		pdGridSizing.columns = 4;

		pdGridView.setNumColumns(pdGridSizing.columns);
		pdGridView.setHorizontalSpacing(screenUtil.toPx(2));
		pdGridView.setVerticalSpacing(screenUtil.toPx(2));
		
		int imgWidth = DisplayUtil.screenWidth - (DisplayUtil.dipToPx(this, 7.0) * 2);
		
		pdGridSizing.itemHeight = (int) ((double) imgWidth/pdGridSizing.columns + 
		  DisplayUtil.dipToPx(this, 31.0) );
		
		pdGridSizing.itemWidth = (int) ((double) imgWidth/pdGridSizing.columns) - DisplayUtil.dipToPx(this, 5.0);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pdGridView
				.getLayoutParams();
		int rowNum = (newsList.size() + pdGridSizing.columns - 1)
				/ pdGridSizing.columns;
		layoutParams.height = rowNum * pdGridSizing.itemHeight;
		pdGridView.setLayoutParams(layoutParams);
		pdGridView.setAdapter(new NewsGridAdapter(this, newsList));
		
		pdGridView.setOnItemClickListener(new KindItemClickListener(this));
	}
	
	/**
	 * The default of 6 columns is always overwritten, by layoutMemberGrid with 5 and by
	 * layoutPdGrid with 4, before either grid's adapter uses this object.
	 */
	class GridSizing {
		int columns = 6;
		int itemWidth;
		int itemHeight;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Header rows shift adapter positions, so they are subtracted before indexing postList.
		// Out-of-range positions are ignored.
		int postIdx = position - postListView.getHeaderViewsCount();
		
		Logger.log(TAG, "list-pos:::" + postIdx + " list-size:" + (postList != null ? postList.size() : 0) );

		if (postList != null && postIdx < postList.size() && postIdx >= 0) {
			PostItem remmInfo = postList.get(postIdx);
			Intent intent = new Intent(this, LbbsPostViewActivity.class);
			intent.putExtra("post_id", remmInfo.postId);
			intent.putExtra("kind", remmInfo.kind);
			intent.putExtra("user_name", remmInfo.userName);
			intent.putExtra("uid", remmInfo.uid);
			intent.putExtra("subject", remmInfo.subject);
			intent.putExtra("simple", remmInfo.simple);
			intent.putExtra("label", 0);
			intent.putExtra("create_time", remmInfo.createTime);
			intent.putExtra("distance", remmInfo.distance);
			intent.putExtra("tx_id", remmInfo.txId);
			intent.putExtra("pm", -1);

			startActivity(intent);
		}
	}

	/**
	 * Makes the area square, width by width. The cast assumes the view sits in a RelativeLayout.
	 * When the view has no params yet, new ones are created with the same width and height.
	 */
	void setImageAreaSize(View areaView, int width) {
		if(areaView != null )  {
			RelativeLayout.LayoutParams lParams =  
			  (RelativeLayout.LayoutParams) areaView.getLayoutParams();
			if( lParams == null ) {
				lParams = new RelativeLayout.LayoutParams(width, width);		
			}else {
				lParams.width = width;
				lParams.height = width;
			}
			areaView.setLayoutParams( lParams );
		}else {
			Logger.log(TAG, "imgArea:" + areaView);
		}
	}

	class OpenActivityListener implements View.OnClickListener {

		Class<?> targetClass = null;

		public OpenActivityListener(Class<?> cls) {
			targetClass = cls;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(HuashuoShequnMainActivity.this, targetClass);
			intent.putExtra("name", HuashuoShequnMainActivity.this.bbsName);
			intent.putExtra("app_kind", HuashuoShequnMainActivity.this.appKind);
			intent.putExtra("user_start", true);
			HuashuoShequnMainActivity.this.startActivity(intent);
		}
	}
	
}
