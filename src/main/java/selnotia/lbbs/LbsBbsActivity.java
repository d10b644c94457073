/*
 * Shows posts near the device's location as a paged pull-to-refresh list. loadLocation gathers the
 * current coordinates and address, and loadNextPage sends them with an offset of pageIndex *
 * pageSize to the nearby-posts resource, handing the reply to LbsBbsPostsCallback. parsePosts
 * turns the JSON in response into PostItem objects appended to posts, and onListLoaded binds posts
 * to the list or shows an error. pageIndex, posts, response, requesting and postCount are shared
 * across these steps, and a pageIndex of -2 marks that no further page exists. PostImageCallback
 * fills in pictures as they arrive and refreshes the list on the main thread.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.image.SmallAvatarLoader;
import selnotia.imgtext.CommFunctionPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingDialog;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsBbsActivity extends LbbsBaseActivity
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {

	public static String logTag = "LbsBbsActivity-TAG";
	/**
	 * Static, so the stale-location toast appears at most once per process rather than once per
	 * activity instance.
	 */
	static boolean gpsToastShown = false;
	List<PostItem> posts;
	PostListAdapter listAdapter;

	protected Intent intent = null;
	PullToRefreshListView pullListView;
	LoadingDialog loadingDialog = null;
	LoadingStatusLayout footerLayout = null;
	View loadingView = null;
	TextView loadingText = null;
	View resultView = null;
	TextView resultText = null;
	View refreshButton = null;
	View gpsInfoView = null;
	TextView gpsInfoText = null;
	String locationAddr = null;

	View refreshGpsButton = null;
	View gpsLoadingView = null;
	JSONObject spareResponse = null;
	/**
	 * Last server reply; both parsePosts and onListLoaded read it.
	 */
	JSONObject response = null;
	boolean listValid = false;
	boolean requesting = false;
	boolean pendingFlag = false;
	View loadingMoreView;
	AvatarLoader imageLoader = null;
	Drawable defaultAvatar = null;
	/**
	 * Next page to request, starting at 0; parsePosts increments it after a full page and sets it
	 * to -2 after a short one.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Number of posts held before the current request, captured in loadNextPage; onListLoaded uses
	 * it to tell a first load from a later page.
	 */
	int postCount = 0;
	SmallAvatarLoader smallAvatarLoader = null;
	/**
	 * Taken from the reply to the first page only.
	 */
	int pm = 0;

	/**
	 * A pull-to-refresh awaiting completion; loadNextPage completes and clears it once pageIndex
	 * is -2.
	 */
	boolean refreshPending = false;
	//当前的位置;
	double gpsLng = 0;
	double gpsLat = 0;

	HashMap<String,Integer> keyIndexMap 
		= new HashMap<String, Integer>();
	HashMap<String,Integer> secondaryIndexMap 
		= new HashMap<String, Integer>();
	boolean startedByUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lbs_bbs);
		startedByUser = getIntent().getBooleanExtra("user_start",false);
		smallAvatarLoader = new SmallAvatarLoader(this);
		imageLoader = new AvatarLoader(this);
		imageLoader.init();
		// One default avatar drawable, given to every parsed post as its fallback.
		defaultAvatar = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));

		initTitle();
		initViews();
		// The first load is deferred by a resource-defined delay instead of running inside
		// onCreate.
		handler.postDelayed(new LbsBbsStartLoader(this),
			getResources().getInteger(R.integer.huashuo_delayed_load_time));

	}

	void initViews(){
		pullListView = (PullToRefreshListView) findViewById(R.id.list);
		pullListView.setOnRefreshListener(new LbsBbsRefreshListener(this));
		// The list starts with an adapter over no posts until onListLoaded installs one built on
		// posts.
		pullListView.setAdapter(new PostListAdapter(this,null));
		loadingDialog = LoadingDialog.create(this.getRootContext(),clickListener);
		footerLayout = new LoadingStatusLayout(this);

		pullListView.addFooterView(footerLayout);
		footerLayout.setRefreshListener(clickListener);
		View rootView = findViewById(R.id.root_view);
		if(rootView != null) rootView.setOnClickListener(this.clickListener);
		loadingView = findViewById(R.id.loading);
		loadingText = (TextView)findViewById(R.id.loadText);
		resultView = findViewById(R.id.load_result);
		resultText = (TextView)findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this.clickListener);
		loadingMoreView = findViewById(R.id.loading_more);
		gpsLoadingView = findViewById(R.id.loading_gps);
		gpsLoadingView.setVisibility(View.GONE);
		gpsInfoView = findViewById(R.id.gps_info);
		gpsInfoText = (TextView)findViewById(R.id.gps_info_text);

		refreshGpsButton = findViewById(R.id.refresh_gps);
		refreshGpsButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					loadLocation();
				}
			});

		gpsInfoView.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					loadLocation();
				}
			});
	}

	void resetState(){
		// Dropping the adapter makes the next successful load create a new one, and pageIndex 0
		// makes it request from offset 0 and read pm again.
		posts = null;
		listAdapter = null;
		pageIndex= 0;
		postCount = 0;
	}

	View.OnClickListener clickListener = new LbsBbsClickListener(this);

	TitleLayout titleLayout = null;
	@Override
	public PortalInfo getPortalInfo(){
		// Returns null until initTitle has run.
		if(this.titleLayout == null) return null;
		else return new CommFunctionPage(this).buildItem("附近的话题");
	}

	void initTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle("附近的话题");
		titleLayout.setRefreshListener(new LbsBbsTitleRefreshListener(this));

		titleLayout.setShareListener(this);
		titleLayout.setRetListener(new LbsBbsReturnListener(this));
		// Without the user_start extra the title bar is hidden entirely.
		if(getIntent().getBooleanExtra("user_start",false)){
			titleLayout.showButtons(true,true,true);
			findViewById(R.id.root_view);
		}else{
			titleLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	final Handler handler = new Handler();
	final Runnable listUpdater = new LbsBbsListUpdater(this);


	void loadLocation(){

		SelnotiaApplication app = (SelnotiaApplication)getApplication();

		// Each value is read on its own; a missing or mistyped value throws (unboxing a null
		// Double gives NullPointerException), is logged, and the field keeps its previous value.
		try{
			gpsLng = (Double)app.getValue("gps_lng");
		}catch(Exception e){
			Logger.log(logTag,""+(e != null ?e.getLocalizedMessage():"null"));
		}

		try{
			gpsLat = (Double)app.getValue("gps_lat");
		}catch(Exception e){
			Logger.log(logTag,""+(e != null ?e.getLocalizedMessage():"null"));
		}

		try{
			locationAddr = (String)app.getValue("loc_addr");
		}catch(Exception e){
			Logger.log(logTag,""+(e != null ?e.getLocalizedMessage():"null"));
		}

		// Coordinates whose absolute values sum below 0.1 count as no fix; for lng 0.03 and lat
		// 0.05 the sum is 0.08, so the values last saved in kvStore are used instead.
		if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1) {
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String lngStr = kvStore.getValue("gps_lng");
			String latStr = kvStore.getValue("gps_lat");
			double savedLng = StringUtil.isNumeric(lngStr) ? Double.parseDouble(lngStr) : 0.0d;
			double savedLat = StringUtil.isNumeric(latStr) ? Double.parseDouble(latStr) : 0.0d;
			locationAddr = kvStore.getValue("loc_addr");
			// Saved coordinates replace the current ones only when both strings exist, and a
			// non-numeric string becomes 0.0.
			if(lngStr != null && latStr != null) {
				gpsLng = savedLng;
				gpsLat = savedLat;
				locationAddr = (locationAddr == null 
					|| locationAddr.equals("null") || locationAddr.length() < 3) 
					? "未知地点" : locationAddr;
				String locAdd = locationAddr + "(" + StringUtil.formatDouble(savedLng, 2) + 
					"," + StringUtil.formatDouble(savedLat, 2) + ")";
				if(!gpsToastShown) {
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + locAdd, 
						Toast.LENGTH_LONG).show();
				}
				gpsToastShown = true;
			}
		}

		// The label uses three decimals where the toast uses two; an address that is null, "null"
		// or shorter than three characters shows as 未知地点.
		String valueStr = ((locationAddr == null 
			|| locationAddr.equals("null") || locationAddr.length() < 3 )
			? "未知地点" : locationAddr) + "(" + StringUtil.formatDouble(gpsLng,3) 
									   +"," +StringUtil.formatDouble(gpsLat,3) +")";
		gpsInfoText.setText(valueStr);
	}

	/**
	 * At pageIndex -2 no request is sent. Only a pending pull-to-refresh is completed, through
	 * pullListView.onRefreshComplete(), and the flag is cleared.
	 */
	final void loadNextPage() {
		if(pageIndex == -2) {
			if(refreshPending) {
				pullListView.onRefreshComplete();
			}
			refreshPending = false;
			return ;
		}
		
		// Blocks overlapping requests, since onScroll may call this on every scroll event at the
		// bottom of the list.
		if(requesting) return;
		requesting = true;
		postCount = posts == null ? 0 : posts.size();
		resultView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		// An empty list shows the full loading view; otherwise only the footer shows that more is
		// loading.
		if(postCount == 0) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			footerLayout.showLoadMore();
		}
		// Location is refreshed so each request carries the latest coordinates.
		loadLocation();
		// begin is an item offset: with pageSize 20 and pageIndex 2, the request asks for 20 posts
		// starting at 40.
		new HttpAsyncClient(kvStore).postByResource(R.string.nearby_all_posts, new LbsBbsPostsCallback(this),
			new Object[]{"gps_lng",gpsLng,"gps_lat", 
			 gpsLat, "begin", pageIndex * pageSize,
			 "plen", pageSize, "addr", locationAddr});
	}

	void onListLoaded(){
		try{
			footerLayout.hideStatus();
			loadingDialog.dismiss();
			// A failure with nothing shown yet puts an error text in place of the list. With posts
			// already shown, a reply whose ret is false ends paging by setting pageIndex to -2,
			// while a missing reply shows the error in the footer.
			if(response == null || !response.getBoolean("ret")){
				if(postCount <= 0){
					String msg = response == null 
							   ? "" : ("原因：" + response.optString("msg"));
					resultText.setText("获取列表失败！" + msg);
					resultView.setVisibility(View.VISIBLE);
				}else{
					if(response != null && !response.getBoolean("ret")) {
						pageIndex = -2;
					} else {
						String msg = response == null 
								   ? "" : ("原因：" + response.getString("msg"));
						footerLayout.showError( "获取列表失败!" + msg);
					}
				}
				return;
			}else{
				// The adapter is created on the first successful load and only notified
				// afterwards.
				if(listAdapter == null){
					listAdapter = new PostListAdapter(this,posts);
					pullListView.setAdapter(listAdapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
				
		    pullListView.setOnItemClickListener(this.itemClickListener);
				pullListView.setOnScrollListener(this);
				// Scrolls to the last post that existed before this page: with 20 earlier posts
				// the selection is 19, and with none it is 1.
				int idx = postCount <= 0 ? 1 : postCount - 1;
				if (posts != null && posts.size()>0) {
                    pullListView.setSelection(idx);
                }
				if(pageIndex != -2) {//说明还有下一页
					footerLayout.showLoadMore();
				}
			}
			return;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void parsePosts(){
		JSONObject jsonObj = response;
		if(jsonObj == null) return;
		try{
			if(jsonObj.getBoolean("ret")) {
				JSONArray array = jsonObj.getJSONArray("list");
				// Created on the first parsed reply; later pages append to the same list.
				if(posts == null) {
					posts = new ArrayList<PostItem>();
				}
				
				if(pageIndex==0){
					try{
						pm = jsonObj.getInt("pm");
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				// Items collect in pagePosts and join posts only after the whole page has parsed;
				// a missing required field throws JSONException, skips the append, leaves
				// pageIndex unchanged and sets listValid false.
				List<PostItem> pagePosts = new ArrayList<PostItem>();
				for(int i=0; i< array.length(); i++){
					JSONObject json = array.getJSONObject(i);
					PostItem item = new PostItem();
					item.distance = json.getInt("distance");
					item.simple = json.getString("simple");
					item.createTime = json.getLong("create_time");
					item.editTime = json.getLong("edit_time");
					item.imgId = json.getString("img_id");
					item.postId = json.getString("post_id");
					item.replyNum = json.getLong("reply_num");
					// subr_num is optional; when absent the item keeps its default.
					try{
						item.subrNum = json.getInt("subr_num");
					}catch(Exception e){}
					item.subject = json.getString("subject");
					item.uid = json.getString("uid");
					item.userName = json.getString("user_name");
					item.kind = json.getString("kind");
					item.kindId = json.getString("kind_id");
					item.audioId = json.getString("audio_id");
					item.audioLen = json.getLong("audio_len");
					item.defaultAvatar = defaultAvatar;
					// tx_id is optional; when absent the avatar falls back to the default.
					try{
						item.txId = json.getString("tx_id");
					}catch(Exception e){
						item.txId = null;
					}

					// An id of null or "0" means no picture; otherwise the drawable wraps what
					// loadAvatar returns now, and PostImageCallback with slot 0 (avatar) or 1
					// (image) replaces it when the loader calls back.
					item.avatarDrawable = item.txId == null || item.txId.equals("0")
						   ? null : new ImageDrawable(imageLoader.loadAvatar(item.txId,
									new PostImageCallback(item , 0)));
					item.imgDrawable = item.imgId == null || item.imgId.equals("0")
						   ? null : new ImageDrawable(imageLoader.loadAvatar(item.imgId,
									new PostImageCallback(item , 1)));
					pagePosts.add(item);
				}
				
				posts.addAll(pagePosts);
				// A page shorter than pageSize is the last: with pageSize 20, 20 items advance
				// pageIndex and 7 items set it to -2.
				if(array.length()<pageSize){
					pageIndex = -2;
				}else{
					pageIndex ++;
				}
			}
		}catch(Exception e){
			listValid = false;
			Logger.log(logTag,""+e.getMessage());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible; totalItemCount includes header and footer rows. With
		// firstVisibleItem 15, visibleItemCount 7 and totalItemCount 22 it loads. A list holding
		// fewer than pageSize posts never pages from here.
		if (firstVisibleItem + visibleItemCount == totalItemCount
			&& totalItemCount != 0 && posts != null 
			&& posts.size() >= pageSize) {// 是否到底部
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	/**
	 * Left empty; row clicks are handled by itemClickListener, which onListLoaded installs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
	}
	


	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, 
									View view, 
									int position, 
									long id){
				// Positions count header rows, so they are shifted to post indexes; with one
				// header, position 3 opens posts[2]. Positions outside posts, such as the footer,
				// are ignored.
				position -= pullListView.getHeaderViewsCount();
				if(posts == null || position < 0 || position >= posts.size())
					return;
				PostItem post = posts.get(position);
				startActivity(LbbsPostViewActivity.intentFor(LbsBbsActivity.this, post));
			}
		};

	int minIndex = Integer.MAX_VALUE;
	/**
	 * Stores a loaded bitmap into the post's avatar (slot 0) or image (slot 1); a null bitmap
	 * clears that drawable. The refresh is posted to the activity's handler, which was created with the
	 * activity on the main thread.
	 */
	public class PostImageCallback implements ImageCallback {

		PostItem post = null;
		int imageSlot = 0;

		public PostImageCallback(PostItem post,int slot){
			this.post = post;
			imageSlot = slot;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(post == null) return;
			if(bitmap == null){
				if(imageSlot == 0)
					post.avatarDrawable = null;
				else
					post.imgDrawable = null;
			}else{
				ImageDrawable drawable = new ImageDrawable(bitmap);
				if(imageSlot == 0)
					post.avatarDrawable = drawable;
				else
					post.imgDrawable = drawable;
			}
			// notifyDataSetChanged must run on the main thread; a null adapter, as after
			// resetState, skips the refresh while the post still keeps its new drawable.
			handler.post(new Runnable(){
					@Override
					public void run(){
						if(listAdapter != null) listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
