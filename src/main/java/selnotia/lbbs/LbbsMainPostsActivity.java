/*
 * Shows a paged list of forum posts for the kind named in the launching intent, and opens
 * LbbsPostViewActivity when a post is tapped. requestNextPage sends one page request through
 * HttpRequester. onParse turns the reply into pendingPosts, and onResult, which relies on onParse
 * having stored responseJson first, merges them into postList and updates the XListView. pageIndex
 * drives paging: pull-to-refresh sets it to 0, load-more increments it, and -2 marks that the
 * server has no more posts. The loading flag blocks a new request while one is pending, and
 * PostImageCallback swaps in avatar and post images as they arrive.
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
import android.widget.Toast;

import com.ixmerel.tools.widget.listview.XListView;

import selnotia.fromzjtxpost.adapter.BbsKindAdapter;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.PortalFactory;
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

public class LbbsMainPostsActivity extends LbbsBaseActivity
		implements AdapterView.OnItemClickListener, XListView.OnXListViewListener, HttpRequester.RequestListener,
		CSShareLayout.PortalInfoProvider
{
	
	public static String TAG = "LbbsMainPostsActivity-TAG";
	
	XListView listView;
	
	HttpRequester requester;
	
	BbsKindAdapter adapter = null ;
	
	/**
	 * True only while a pull-to-refresh is running, so the refresh header is stopped when that
	 * request finishes or is skipped.
	 */
	boolean pullRefreshing = false;
	
	int retryCount = 0 ;
	
	int scrollState = 0 ;
	int headerState = 0;
	
	Drawable defaultImage = null ;
	
	/**
	 * postList backs the adapter; pendingPosts holds the items of the most recently parsed page
	 * until onResult appends them.
	 */
	private List<PostItem> postList ;
	private List<PostItem> pendingPosts ;
	
	View noticeView = null;
	View[] tabViews = new View[3];
	View loadingView = null;
	View newPostButton = null ;
	
	double longitude = 0 ;
	double latitude = 0 ;
	String locAddr = null ;
	
	String kindId = null ;
	String kind = null ;
	
	/**
	 * Zero-based page number; -2 means the server reported no more posts, which blocks
	 * requestNextPage and onLoadMore until onRefresh resets it to 0.
	 */
	int pageIndex = 0 ;
	int pageSize = 20;
	
	/**
	 * Size of postList when the current request was sent; 0 means the list was empty, and a
	 * failure then shows an error instead of a no-more footer.
	 */
	int lastItemCount = 0 ;
	
	AvatarLoader imageLoader = null ;
	CutImageLoader smallImageLoader = null;
	CutImageLoader largeImageLoader = null ;
	
	/**
	 * Indexed by titlePos to pick the request resource, as titleNames is for the title, so
	 * titlePos must be 0, 1 or 2.
	 */
	int[] titleResIds = {R.string.new_bbs_posts2 , R.string.hot_bbs_posts2 , R.string.nearby_posts};
	String[] sortTitles = {"最新话题","附近话题","热门话题"};
	String[] titleNames = {"新帖","热门话题","附近话题"};
	int titlePos = 0 ;
	
	TitleSimpleLayout titleLayout = null ;
	
	/**
	 * Static, so the last-location toast appears at most once per process across every instance of
	 * this activity.
	 */
	static boolean gpsHintShown = false;
	boolean loading = false ;
	
	JSONObject responseJson = null ;
	
	final Handler handler = new Handler();
	
	boolean initialized = false ;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.lbbs_main_post_list);
		
		defaultImage = getResources().getDrawable(R.drawable.nm) ;
		
		smallImageLoader = new CutImageLoader(this,200,200);
		largeImageLoader = new CutImageLoader(this,600,600);
		largeImageLoader.roundRadius = 0;
		largeImageLoader.defaultBitmap = largeImageLoader.loadResourceBitmap(R.drawable.dgc_default_100);
		
		// Built on kvStore from the base activity; this activity receives its parse and result
		// callbacks.
		requester = new HttpRequester(kvStore);
		requester.setListener(this);
		
		// titlePos defaults to 0, the new-posts slot, whose title is replaced by the kind name.
		titlePos = getIntent().getIntExtra("title_pos", 0);
		
		imageLoader = new AvatarLoader(this);
		smallImageLoader.defaultBitmap = smallImageLoader.loadResourceBitmap(R.drawable.dgc_default_100);
		
		setupPage();
	}
	
	void setupPage(){
		readIntentExtras();
		initListView();
		initNewPostButton();
		initTitleLayout();
		initAdapter();
		// Schedules a SetupTask on the handler 50 ms later, after the views above are bound.
		handler.postDelayed(new SetupTask(this), 50);
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent must come first so readIntentExtras in setupPage sees the new kind_id and kind
		// instead of the old ones.
		setIntent(intent);
		setupPage();
	}

	void readIntentExtras(){
		Intent intent = getIntent();
		kindId = intent.getStringExtra("kind_id") ;
		kind = intent.getStringExtra("kind") ;
	}

	/**
	 * Clears the list and restarts from page 0; requestPage just forwards to requestNextPage.
	 */
	void fetchData() {
		Logger.log(TAG, "into getNetData");
		resetList();
		requestPage();
	}
	void requestPage(){
		requestNextPage();
	}

	void initListView(){
		listView = (XListView)findViewById(R.id.list) ;
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		loadingView = findViewById(R.id.loading);
	}
	void initNewPostButton(){
		newPostButton = findViewById(R.id.new_post_btn) ;
		newPostButton.setOnClickListener(new NewPostClickListener(this));
	}

	void delayedRefresh(){
		// Runs a DelayedRefreshTask on the handler one second later.
		handler.postDelayed(new DelayedRefreshTask(this), 1000);
	}

	void initAdapter(){
		// A new list and adapter are made on every call, so the list view drops whatever it showed
		// before.
		postList = new ArrayList<PostItem>() ;

		adapter = new BbsKindAdapter(this, postList) ;
		listView.setAdapter(adapter) ;
		listView.setOnItemClickListener(this) ;
	}

	@Override
	public PortalInfo getPortalInfo() {
		return PortalFactory.create(kindId, kind);
		
	}

	void initTitleLayout(){
		titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
		// The "新帖" title slot is shown as the kind name from the intent.
		String title = titleNames[titlePos];
		if(title.equals("新帖"))
			title = kind;
		titleLayout.setTitle(title);
		titleLayout.setOPListener(new MainPostsTitleOpListener(this));
		titleLayout.setButtonsVisible(true, false);
	}
	/**
	 * Drops the old list and adapter, sets pageIndex to 0 so the next request starts at begin 0,
	 * then binds a fresh empty adapter.
	 */
	void resetList(){
		if(postList != null && adapter != null)
			postList.clear() ;
		postList = null ;
		adapter = null ;
		pageIndex = 0 ;

		initAdapter();
	}

	/**
	 * Reads the last coordinates and address from the application; each read has its own try, so a
	 * missing or wrongly typed value only leaves that field at its previous value.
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
		
		// A near-zero position counts as no fix: lng 0.05 and lat 0.03 sum to 0.08, so the values
		// stored in kvStore are used instead.
		if(Math.abs(longitude) + Math.abs(latitude) < 0.1){
			Logger.log(TAG,"from the selnotiaDb  get last gps_info!");
			String tlng = kvStore.getValue("gps_lng");
			String tlat = kvStore.getValue("gps_lat");
			
			// A non-numeric stored value counts as 0.
			double lngF = StringUtil.isNumeric(tlng) ? Double.parseDouble(tlng):0;
			double latF = StringUtil.isNumeric(tlat) ? Double.parseDouble(tlat):0;
			
			locAddr = kvStore.getValue("loc_addr");
			
			// The stored pair is applied only when both keys exist; a present but non-numeric
			// value becomes 0.
			if(tlng != null && tlat != null){
				longitude = lngF;
				latitude = latF;
				
				// An address that is null, the text "null" or under 3 characters is shown as the
				// unknown-place label.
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

	//下载一页帖子数据:
	private void requestNextPage()
	{
		// The do/while(false) lets each guard break out to the end without nested ifs.
		do {
			// With no more pages, only a running pull-to-refresh is stopped; no request is sent.
			if (pageIndex == -2){
				if (pullRefreshing)
					listView.stopRefresh();
				pullRefreshing = false;
				break;
			}
			if (loading)
				break;
			loading = true;
			// Recorded before the request so onResult can tell a failed first load from a failed
			// later page.
			lastItemCount =  postList != null ?  postList.size() : 0;
			Logger.log(TAG , "last_item_cnt:"+lastItemCount);

			if(lastItemCount <= 0)
				loadingView.setVisibility(View.VISIBLE);

			loadGpsLocation();
			requester.setShowProgress(true);
			// Pages are sliced by offset: pageIndex 2 with pageSize 20 asks for begin 40, plen 20.
			requester.request(titleResIds[titlePos], new Object[]{
				"id" , kindId ,
				"gps_lng", longitude,
				"gps_lat", latitude,
				"begin" , pageIndex * pageSize,
				"plen" , pageSize ,
				"addr" , locAddr,
				"need_flag" , true,
				"need_imgs","yes",
				"need_whs","yes"
			});
		}while(false);
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject jsonObjRet)
	{
		// Stored so that onResult can read the same reply.
		responseJson = jsonObjRet;
		parseResponse();
		
		return true;
	}

	@Override
	public boolean onResult(JSONObject jsonObjRet)
	{
		try
		{
			// A successful reply appends the page parsed in onParse; pull-to-load and
			// pull-to-refresh are enabled only from this point.
			if(responseJson != null && responseJson.getBoolean("ret")){
				// Page 0 means a first load or a refresh, so the old posts are replaced, not kept.
				if(pageIndex == 0)
					postList.clear();
				
				postList.addAll(pendingPosts) ;
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.setOnItemClickListener(this);
				
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
			}
			else
			{
				// With an empty list, the error text replaces the list and a fresh empty adapter
				// is bound.
				if(lastItemCount <= 0){
					String detailMsg = responseJson	!= null ? "原因：" + responseJson.getString("msg") : "";
					listView.setDataError("获取帖子列表失败!" + detailMsg);
					initAdapter();
				}
				else if(responseJson != null && !responseJson.getBoolean("ret")){
					pageIndex = -2 ;
					listView.stopLoadMore();
					listView.showNoMoreData();
				}
				else{
					String detailMsg = responseJson	!= null ? "原因：" + responseJson.getString("msg") : "";
					listView.setDataError("获取帖子列表失败!" + detailMsg);
				}
			}
		}
		catch(Exception e)
		{
			Logger.log(TAG, String.format("%s", (e != null ? e.getLocalizedMessage():"null")));
		}
		
		// Runs after every branch, and after a caught exception, so loading is always released and
		// the refresh header stopped.
		loadingView.setVisibility(View.GONE);
		loading = false ;
		if(pullRefreshing)
			listView.stopRefresh();
		pullRefreshing = false;

		return true;
	}

	public void parseResponse(){
		JSONObject jsonObjRet = responseJson ;
		
		if(jsonObjRet == null)
			return ;
		
		try{
			// Only a ret=true reply builds a new pendingPosts; otherwise it keeps its previous
			// contents, which onResult then ignores.
			if(jsonObjRet.getBoolean("ret")){
				JSONArray arr = jsonObjRet.getJSONArray("list");

				if(postList == null )
					postList = new ArrayList<PostItem>();
				pendingPosts = new ArrayList<PostItem>() ;

				for(int i = 0 ; i < arr.length() ; i++)
				{
					JSONObject pstObj = arr.getJSONObject(i);

					PostItem item = new PostItem();

					// These getters throw when a field is missing, which ends the loop; the items
					// built before it stay in pendingPosts.
					item.distance = pstObj.getInt("distance");
					item.simple = pstObj.getString("simple");
					item.createTime = pstObj.getLong("create_time");
					item.editTime = pstObj.getLong("edit_time");
					item.imgId = pstObj.getString("img_id");
					item.postId = pstObj.getString("post_id");
					item.replyNum = pstObj.getLong("reply_num");
					item.subrNum = pstObj.getLong("subr_num");
					item.subject = pstObj.getString("subject");
					item.uid = pstObj.getString("uid");
					item.userName = pstObj.getString("user_name");
					item.audioId= pstObj.getString("audio_id");
					item.audioLen= pstObj.getLong("audio_len");
					
					// flag is optional and defaults to 0.
					item.flag = pstObj.has("flag") ? pstObj.getInt("flag"):0;
					item.defaultAvatar = defaultImage;
					// Image data is optional: any error here is swallowed, and the post keeps
					// whatever images were added before it.
					try{
						JSONArray imgListArr = pstObj.getJSONArray("img_list");
						JSONObject whObj = pstObj.getJSONObject("img_wh");
						for(int j=0;j < imgListArr.length(); j++)
						{
							if(whObj.getBoolean("ret")){
								float w = Float.parseFloat(whObj.getString("w"+imgListArr.getString(j)));
								float h = Float.parseFloat(whObj.getString("h"+imgListArr.getString(j)));
								Logger.log(TAG, "wOther:"+w+"hOther:"+h);
								// Only images with both sides over 60 are kept: w 200, h 50 is
								// skipped; w 200, h 120 is added with its size strings.
								if(w <= 60||h <= 60) continue;
								item.imgIds.add(imgListArr.getString(j));
								Map<String,String> m = new HashMap<String,String>();
								m.put("w",whObj.getString("w"+imgListArr.getString(j)));
								m.put("h",whObj.getString("h"+imgListArr.getString(j)));
								item.imgSizes.put(imgListArr.getString(j),m);
							}
						}
					}
					catch (Exception e)
					{
					}

					try
					{
						item.txId = pstObj.getString("tx_id");
					}
					catch (Exception e)
					{
						// A missing tx_id leaves txId null, so no avatar is requested.
						item.txId = null ;
					}
					
					if(pstObj.has("loc_addr"))
						item.locAddr = pstObj.getString("loc_addr");

					//下载头像和图片:
					item.avatarDrawable = (item.txId != null && !item.txId.equals("0")) ? new ImageDrawable(
							imageLoader.loadImage(
							item.txId , new PostImageCallback(item , 0))):null;
					// Posts with no avatar id, or id "0", get the loader's default bitmap.
					item.avatarDrawable = item.avatarDrawable == null ? new ImageDrawable(imageLoader.defaultBitmap):item.avatarDrawable;
					
					// imgDrawable stays null when imgId is "0" or absent.
					item.imgDrawable = (item.imgId != null && !item.imgId.equals("0")) ? new ImageDrawable(
							largeImageLoader.loadImage(
							item.imgId , new PostImageCallback(item , 1))):null;

					pendingPosts.add(item);
				}
			}
		}catch(Exception e){
			loading = false ;
			Logger.log(TAG, "" + e.getMessage());
		}
		return ;
	}

	/**
	 * Receives one loaded bitmap and stores it on its post; imageType 0 is the avatar, 1 the post
	 * image.
	 */
	public class PostImageCallback implements selnotia.image.ImageCallback{

		PostItem post = null ;

		int imageType = 0;//img_type: {0:avatar , 1:post-image}

		public PostImageCallback(PostItem post , int imgType){
			this.post = post ;
			this.imageType = imgType;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap)
		{
			if(post != null){
				// A failed load clears that drawable rather than keeping the placeholder.
				if(bitmap == null){
					if(imageType == 0)
						post.avatarDrawable = null ;
					else
						post.imgDrawable = null ;
				}
				else{
					ImageDrawable drawable = new ImageDrawable(bitmap);
					if(imageType == 0)
						post.avatarDrawable = drawable ;
					else
						post.imgDrawable = drawable ;
				}
				// Posts an ImageUpdateTask through the activity's handler for every result,
				// whether or not the load succeeded.
				handler.post(new ImageUpdateTask(LbbsMainPostsActivity.this));
			}
		}
	}


	@Override
	public void onRefresh() {
		// Resetting to 0 also clears the -2 no-more marker, so a refresh can load again.
		pageIndex = 0 ;
		pullRefreshing = true ;

		requestNextPage();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page only when more data may exist and no request is pending.
		if(pageIndex != -2 && !loading){
			pageIndex ++;
			requestNextPage();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, 
			View view, int pos, long id) {
		// List positions include header rows: position 1 with one header maps to postList index 0.
		int pos_fix = pos - listView.getHeaderViewsCount();
		Logger.log(TAG, "list-pos:::" + pos_fix + " list-size:" + (postList != null ? postList.size():0)) ;
		if(postList != null && pos_fix < postList.size() && pos_fix >= 0)
		{
			PostItem post = postList.get(pos_fix);
			
			Intent intent = new Intent(this,LbbsPostViewActivity.class);
			
			intent.putExtra("post_id" , post.postId);
			intent.putExtra("kind" , kind);
			intent.putExtra("user_name", post.userName);
			intent.putExtra("uid", post.uid);
			intent.putExtra("subject", post.subject);
			intent.putExtra("simple", post.simple);
			intent.putExtra("label",0);
			intent.putExtra("create_time",post.createTime);
			intent.putExtra("distance",post.distance);
			intent.putExtra("tx_id" , post.txId);
			
			startActivity(intent);
		}
	}
}
