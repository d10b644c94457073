/*
 * Shows a paged, location-tagged list of friends' posts fetched from a server, with
 * pull-to-refresh, load-more on scroll and per-post avatar and image loading. onCreate builds the
 * views and title, then schedules a delayed first load. requestPosts reads the current coordinates
 * through updateLocation and posts a page request with PostsResponseCallback as its callback.
 * appendPosts turns the stored response into PostItem entries and advances the page cursor.
 * handleResponse binds or refreshes the adapter and shows success, error or end-of-list states.
 * These steps share pageIndex, postCount, postList and response, and a pageIndex of -2 marks that
 * no further pages exist.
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

import selnotia.basic.UserHomeActivity;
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

public class LbbsFriendsPostsActivity extends LbbsBaseActivity
implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
CSShareLayout.PortalInfoProvider{
	public static String TAG = "LbbsFriendsPostsActivity-TAG";
	
	protected Intent luanchIntent = null;
	
	LoadingDialog progressDialog = null;
	
	PullToRefreshListView listView;
	LoadingStatusLayout loadingStatus = null;
	
	View loadingView = null;
	TextView loadText = null;
	
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshButton = null;
	
	View loadingMoreView;

	BbsKindAdapter postAdapter;
	
	/**
	 * Null until the first page is parsed in appendPosts; resetList sets it back to null so the
	 * next load starts a new list.
	 */
	List<PostItem> postList ;
	
	View gpsInfoView = null;
	TextView gpsInfoText = null;
	
	String locAddress = null;
	
	View refreshGpsButton = null;
	View loadingGpsView = null;
	
	JSONObject pendingResponse = null;
	JSONObject response = null;
	
	double gpsLng = 0;
	double gpsLat = 0;
	
	boolean requestPending = false;
	boolean isLoading=false;
	boolean pendingRefresh = false;
	
	AvatarLoader imageLoader = null;
	Drawable placeholderDrawable = null;
	
	/**
	 * Page cursor: the request offset is pageIndex*pageSize, so with pageSize 20, page 2 asks for
	 * begin 40; -2 is the end-of-list value that makes requestPosts stop.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Number of posts held when the current request started; handleResponse uses it to pick the
	 * scroll position and to choose between the full-screen error and the footer error.
	 */
	int postCount = 0;
	SmallAvatarLoader smallAvatarLoader = null;
	/**
	 * Taken from the "pm" field of the first page only.
	 */
	int pm = 0;
	
	boolean refreshing = false;
	
	/**
	 * Looked up by kind_id when opening a kind's card list; a missing entry sends label 0.
	 */
	HashMap<String, Integer> kindLabelIndexes =new HashMap<String, Integer>();
	
	HashMap<String, Integer> kindIndexes =new HashMap<String, Integer>();
	
	TitleLayout titleLayout = null;
	
	final Handler handler = new Handler();
	final Runnable reloadTask = new ReloadTask(this);
	
	int upperBound = Integer.MAX_VALUE;
	
	/**
	 * Static, so once one instance has shown the fallback-location toast, later instances in the
	 * same process skip it as well.
	 */
	static boolean gpsToastShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置窗口上方显示进度条
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.lbs_bbs);
		
		initViews();
		initTitle();
		
		placeholderDrawable = getResources().getDrawable(R.drawable.nm);
		
		smallAvatarLoader = new SmallAvatarLoader(this);
		imageLoader = new AvatarLoader(this);
		imageLoader.init();
		
		// The first page is not requested at once but after a delay read from a resource, through
		// DelayedLoadTask; the placeholder and image loaders are set up before that.
		handler.postDelayed(new DelayedLoadTask(this), getResources().getInteger(R.integer.huashuo_delayed_load_time));
	}
	
	void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new RefreshListener(this));

		View rootView = findViewById(R.id.root_view);
		if (rootView != null) {
			rootView.setBackgroundResource(R.drawable.home_new_bg_repeat);
		}

		// One callback object serves both the loading dialog and the footer status view, so a
		// retry from either goes to the same handler.
		final LoadingCallback cb = new LoadingCallback(this);
		/* loading dialog */
		progressDialog = LoadingDialog.create(this, cb);

		loadingStatus = new LoadingStatusLayout(this);
		// The footer is attached here, before handleResponse calls setAdapter, because older
		// ListView versions require footers to be added first.
		listView.addFooterView(loadingStatus);
		loadingStatus.setRefreshListener(cb);

		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);
		loadText = (TextView) findViewById(R.id.loadText);
		

		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		
		loadingMoreView = findViewById(R.id.loading_more);
		
		loadingGpsView = findViewById(R.id.loading_gps);
		loadingGpsView.setVisibility(View.GONE);
		
		gpsInfoView = findViewById(R.id.gps_info);
		gpsInfoText = (TextView)findViewById(R.id.gps_info_text);
		
		refreshGpsButton = findViewById(R.id.refresh_gps);
		refreshGpsButton.setOnClickListener(new GpsRefreshClickListener(this));
		
		gpsInfoView.setOnClickListener(new GpsInfoClickListener(this));
	}
	
	
	/**
	 * Clearing postAdapter makes handleResponse build and set a new adapter, and resetting
	 * pageIndex to 0 also lifts the -2 end marker, so paging starts over from offset 0.
	 */
	void resetList(){
		postList = null;
		postAdapter = null;
		pageIndex = 0;
		postCount = 0;
	}
	
	/**
	 * Returns null until initTitle has found the title bar, otherwise a share item for the friends
	 * page title.
	 */
	@Override
	public PortalInfo getPortalInfo(){
		return titleLayout == null ? null : new CommFunctionPage(this).buildItem("朋友圈");
	}

	void initTitle() {

		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("朋友圈");

		titleLayout.setRefreshListener(new FriendsTitleRefreshListener(this));
		titleLayout.setShareListener(this);

		titleLayout.setRetListener(new TitleRetListener(this));
		
		// Extra buttons in the title bar are shown only when the launching intent sets
		// "user_start" to true.
		if(getIntent().getBooleanExtra("user_start", false)) {
			titleLayout.showButtons(true, true, true);
		}

	}
	
	@Override
	public  void onBackPressed(){
		super.onBackPressed();
	}
	
	/**
	 * Fills gpsLng, gpsLat and locAddress from application values and shows them in the location
	 * bar; a missing or wrongly typed value is logged and leaves that field as it was.
	 */
	void updateLocation() {
		SelnotiaApplication app = (SelnotiaApplication) getApplication();

		try{
		gpsLng = (Double)app.getValue("gps_lng");
		} catch(Exception e) {
			Logger.log(TAG,
		"" + (e == null ? "null" : e.getLocalizedMessage()));
		}
		
		try{
		gpsLat = (Double)app.getValue("gps_lat");
		} catch(Exception e) {
			Logger.log(TAG,
		"" + (e == null ? "null" : e.getLocalizedMessage()));
		}
		
		try {
			locAddress = (String)app.getValue("loc_addr");
		} catch (Exception e) {
			Logger.log(TAG,
					"" + (e == null ? "null" : e.getLocalizedMessage()));
		}
		
		// Coordinates whose absolute values sum below 0.1 degrees count as no fix; for example lng
		// 0.05 and lat 0.03 sum to 0.08, so the last values saved in kvStore are tried instead.
		if (Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1d) {
			Logger.log(TAG, "from the selnotiaDb  get last gps_info!");
			
			String lngStr = kvStore.getValue("gps_lng");
			String latStr = kvStore.getValue("gps_lat");
			
			double savedLng = 0d;
			double savedLat = 0d;
			
			if (StringUtil.isNumeric(lngStr)) {
				savedLng = Double.parseDouble(lngStr);
			}
			
			if (StringUtil.isNumeric(latStr)) {
				savedLat = Double.parseDouble(latStr);
			}
			
			locAddress = kvStore.getValue("loc_addr");
			
			// Saved coordinates replace the current ones only when both strings are numeric; the
			// address read from kvStore is kept in either case.
			if (StringUtil.isNumeric(lngStr) && StringUtil.isNumeric(latStr)) {

					gpsLng = Double.parseDouble(lngStr);
					gpsLat = Double.parseDouble(latStr);
					
					if (locAddress == null
							|| locAddress.equals("null")
							|| locAddress.length() < 3) {
						locAddress = "未知地点";
					}

					String gpsInfo = locAddress + "("
							+ StringUtil.formatDouble(savedLng, 2) + ","
							+ StringUtil.formatDouble(savedLat, 2) + ")";
					
					// The toast shows the saved coordinates to two decimals, while the location
					// bar below uses three.
					if (!gpsToastShown) {
						Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + gpsInfo,
								Toast.LENGTH_LONG).show();
					}

					gpsToastShown = true;
			}
		}

		// An address that is null, the text "null" or shorter than three characters is replaced
		// with a placeholder meaning unknown place.
		String gpsInfo = (locAddress == null
				|| locAddress.equals("null")
				|| locAddress.length() < 3 ? "未知地点" : locAddress) + "("
				+ StringUtil.formatDouble(gpsLng, 3) + ","
				+ StringUtil.formatDouble(gpsLat, 3) + ")";

		gpsInfoText.setText(gpsInfo);
	}

	
	/**
	 * Sends a request for the page at pageIndex. Nothing is sent while isLoading is true, and at
	 * the end of the list the method only closes a pending pull-to-refresh.
	 */
	final void requestPosts(){
		
		if(pageIndex==-2){
			if(refreshing)
				listView.onRefreshComplete();
			refreshing = false;
			return;
		}
		
		if(!isLoading) {
			isLoading = true;
			loadResultView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			// postCount records the size before this page arrives; with no posts yet the
			// full-screen loading view is shown, otherwise only the footer spinner.
			postCount = postList == null ? 0 : postList.size();
			if(postCount == 0)
				loadingView.setVisibility(View.VISIBLE);
			else
				loadingStatus.showLoading();
			
			updateLocation();
			
			(new HttpAsyncClient(this.kvStore))
			.postByResource(R.string.bbs_friends_posts_url, 
					new PostsResponseCallback(this),
					new Object[]{"uid",udid,
				"gps_lng", gpsLng, "gps_lat", gpsLat,
				"begin",pageIndex*pageSize,"plen",pageSize,
				"addr", locAddress});
		}
		
	}
	


	/**
	 * Updates the screen from the response field and the current postList. Errors such as a
	 * missing "msg" are caught and only printed.
	 */
	void handleResponse(){
		
		try{
			loadingStatus.hideStatus();
			
			progressDialog.dismiss();
		
			if(response != null && response.getBoolean("ret")){
			
				if(postAdapter == null){
					postAdapter = new BbsKindAdapter(this, postList);
					listView.setAdapter(postAdapter);
				}else{
					postAdapter.notifyDataSetChanged();
				}
				listView.setOnItemClickListener(itemClickListener);
				listView.setOnScrollListener(this);
				
				// Scrolls to the last post held before this load: with 20 earlier posts it selects
				// position 19, keeping the reader at the join; with none it selects position 1.
				int last_pos = (postCount <= 0 ? 1 : postCount-1);
				
				if(postList != null && postList.size()>0) {
					listView.setSelection(last_pos);
				}
				
				// The load-more footer is shown only while more pages may exist.
				if(pageIndex != -2) {
					loadingStatus.showLoadMore();
				}
				
			}else{
				loadingStatus.hideStatus();
				// With no posts yet, the failure replaces the list with the result view, adding
				// the server "msg" when a response exists.
				if(postCount <= 0) {
					String infoText = response == null ? "" : ("\n(" + response.getString("msg") + ")");
					retInfoText.setText("获取帖子列表失败！" + infoText);
					loadResultView.setVisibility(View.VISIBLE);
				} else {
					// In this branch response is either null or has ret false, so the footer error
					// appears for a null response, while a false ret with posts already shown sets
					// the end marker instead.
					if(response == null || response.getBoolean("ret")){
						String infoText = response == null ? "" : ("原因：" + response.getString("msg"));
						loadingStatus.showError("获取帖子列表失败！" + infoText);
					} else {
						pageIndex = -2;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Parses the response field into PostItem entries appended to postList and moves pageIndex
	 * forward or to -2; it does nothing if response is null or ret is false.
	 */
	public void appendPosts(){
		JSONObject obj = response;
		if(obj !=null){
			try{
			if(!obj.getBoolean("ret")) 
				return;
			
			JSONArray list = obj.getJSONArray("list");
			
			if(postList == null){
				postList = new ArrayList<PostItem>();
			}
			
			
			// The total "pm" is read only with the first page; if it is missing, the previous
			// pm stays.
			if(pageIndex == 0){
				try {
					this.pm = obj.getInt("pm");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// Each entry is parsed on its own: if any required field is missing or has the wrong
			// type, that post is logged and skipped, and the rest of the page is still added.
			for(int i=0;i<list.length();++i) {
				try {
				JSONObject jobj = list.getJSONObject(i);
				
				PostItem item = new PostItem();
				
				item.distance = jobj.getInt("distance");
				item.simple = jobj.getString("simple");
				item.createTime = jobj.getLong("create_time");
				item.editTime = jobj.getLong("edit_time");
				item.imgId = jobj.getString("img_id");
				item.postId = jobj.getString("post_id");
				item.replyNum = jobj.getLong("reply_num");
				item.subject = jobj.getString("subject");
				item.uid = jobj.getString("uid");
				item.userName = jobj.getString("user_name");
				item.kind = jobj.getString("kind");
				item.kindId = jobj.getString("kind_id");
				item.audioId = jobj.getString("audio_id");
				item.audioLen = jobj.getLong("audio_len");
				
				item.defaultAvatar = placeholderDrawable;
				
				// tx_id is optional; without it the post gets no avatar request.
				try {
					item.txId = jobj.getString("tx_id");
				} catch (Exception e) {
					item.txId = null;
				}
				
				// Ids that are null or "0" mean no picture. Callback index 0 refers to the avatar
				// and 1 to the post image, matching BitmapLoadCallback.
				item.avatarDrawable = (item.txId == null || item.txId.equals("0")) ? null : new ImageDrawable(imageLoader.loadAvatar(item.txId, new BitmapLoadCallback(item, 0)));
				item.imgDrawable = (item.imgId == null || item.imgId.equals("0")) ? null : new ImageDrawable(imageLoader.loadAvatar(item.imgId, new BitmapLoadCallback(item, 1))); 
				postList.add(item);
				} catch (Exception e) {
					Logger.log(TAG, ""+e.getMessage());
				}
			}
			
			// The page test uses the raw array length, so skipped entries still count; with
			// pageSize 20, a page of 20 moves on to the next page and a page of 7 marks the end.
			if(list.length() < pageSize){
				pageIndex = -2;
			}else{
				++pageIndex;
			}
			}
			catch(Exception e)
			{
				// A failure outside the per-post loop, such as a missing "list", leaves pageIndex
				// unchanged and resets requestPending.
				requestPending =false;
				Logger.log(TAG, ""+e.getMessage());
			}
		}
	}

	/**
	 * Asks for the next page when the last row is visible, that is when the first visible position
	 * plus the visible count equals the total, e.g. 15 + 6 = 21 of 21 rows.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	  int lastIndex = arg1+arg2;
		if(lastIndex == arg3 && arg3 != 0){
			// Lists holding fewer than one page of posts never trigger a load from scrolling.
			if(postList != null && postList.size() >= pageSize) {
				requestPosts();
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	/**
	 * The listener handleResponse installs for row taps; onItemClick above is left empty.
	 */
	AdapterView.OnItemClickListener itemClickListener = new PostItemClickListener(this);
	
	/**
	 * Opens a user's home screen for a post's author.
	 */
	class UserClickListener implements View.OnClickListener {
		PostItem item = null;

		public UserClickListener(PostItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View arg0) {
			if (item == null)
				return;

			Intent intent = null;

			// The viewer's own posts open UserHomeActivity, others open LbbsUserHomeActivity, each
			// given the uid, name and avatar id.
			if (item.uid.equals(udid)) {
				intent = new Intent(LbbsFriendsPostsActivity.this,
						UserHomeActivity.class);
			} else {
				intent = new Intent(LbbsFriendsPostsActivity.this,
						LbbsUserHomeActivity.class);
			}

			intent.putExtra("uid", item.uid);
			intent.putExtra("name", item.userName);
			intent.putExtra("tx_id", item.txId);

			startActivity(intent);
		}
	}
	
	/**
	 * Opens the card list for the post's kind, passing kind_id, the kind name and the label index.
	 */
	class KindClickListener implements View.OnClickListener{

		PostItem item = null;
		
		public KindClickListener(PostItem item){
			this.item = item;
		}
		@Override
		public void onClick(View arg0) {
			if(item == null) return;
			Intent intent = new Intent(
					LbbsFriendsPostsActivity.this,
					LbbsMainCardListActivity.class);
			
			intent.putExtra("kind_id", item.kindId);
			intent.putExtra("kind", item.kind);
			intent.putExtra("label",
					kindLabelIndexes.get(item.kindId) == null ? 0
							: kindLabelIndexes.get(item.kindId).intValue());

			startActivity(intent);
		}
		
	}
	
	/**
	 * Stores a loaded bitmap on its post item: index 0 sets the avatar, any other index the post
	 * image, and a null bitmap clears that drawable.
	 */
	public class BitmapLoadCallback implements ImageCallback{

		PostItem item = null;
		int index = 0;
		public BitmapLoadCallback(PostItem item, int index){
			this.item = item;
			this.index = index;
		}
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(item == null) return;
			
			if(bitmap == null) {
				if(index == 0) {
					item.avatarDrawable = null;
				} else {
					item.imgDrawable = null;
				}
			} else {
				ImageDrawable drawable = new ImageDrawable(bitmap);
				if(index == 0) {
					item.avatarDrawable = drawable;
				} else {
					item.imgDrawable = drawable;
				}
			}
			
			// The follow-up runs through the activity's handler, which belongs to the thread that built the
			// activity.
			handler.post(new BitmapPostRunnable(LbbsFriendsPostsActivity.this));
		}
		
	}
}
