/*
 * Lists forum posts by one user, page by page, with pull-to-refresh and a load-more footer: with
 * no "name" extra it shows the viewer's own posts, otherwise the named user's. At startup and on
 * each new intent, initAll reads the extras, wires views and title, clears paging state and
 * requests the first page. loadNextPage sends the request, with the current GPS position and an
 * offset of page times pageSize, to a PostListCallback. parseResponse turns the response field
 * into PostItem objects and advances page, and showResult rebuilds the adapter. Image downloads
 * finish in callbacks that swap drawables and refresh the list through the handler.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsUserPostsActivity extends LbbsBaseActivity implements
		OnScrollListener, OnItemClickListener, CSShareLayout.PortalInfoProvider {
	static public String  TAG = "LbbsUserPostsActivity-TAG";
	/**
	 * Static, so the fallback-location toast is shown at most once per process, across all
	 * instances of this activity.
	 */
	static boolean gpsToastShown = false;
	protected Intent  launchIntent = null;
	String sourceTag = null;
	int label = 0;
	/**
	 * Value of the response's "pm" field, read with the first page and passed on to the post view;
	 * -1 until read.
	 */
	int pmFlag = -1;
	View opArea = null;
	int opAreaHeight = 0;
	Drawable defaultAvatar = null;
	
	String uid = null;
	String userName = null;
	
	LoadingStatusLayout loadingLayout = null;
	View loadingView = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;
	View loadingMoreView = null;
	View newPostButton = null;
	JSONObject response = null;

	double gpsLng = 0;
	double gpsLat = 0;
	String locAddr = null;
	
	boolean loading = false;
	boolean finished = false;
	/**
	 * Zero-based index of the next page to request; set to -2 once a short page shows that the
	 * list has ended.
	 */
	int page = 0;

	int pageSize = 20;

	/**
	 * Number of posts held when the current request began; showResult uses it to scroll to the
	 * first new row.
	 */
	int loadedCount = 0;
	
	AvatarLoader imageLoader = null;
	
	/**
	 * Set by pull-to-refresh so that the header spinner is closed even when loadNextPage finds the
	 * list already ended.
	 */
	boolean refreshPending = false;

	PullToRefreshListView listView;
	BbsKindAdapter2 adapter;
	private List<PostItem> posts;
	String pendingKey;
	TitleLayout titleLayout = null;
	int maxCount = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.lbbs_post_list);	
		
		defaultAvatar = this.getResources().getDrawable(R.drawable.nm);	
		
		imageLoader = new AvatarLoader(this);
		
		initAll();
	}
	
	void initAll()
	{
		
		readIntentExtras();
		
		initViews();

		initTitle();
		
		resetState();

		loadNextPage();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent comes first so that getIntent inside initAll returns the new extras and a
		// reused instance shows the new user.
		initAll();

	}

	void readIntentExtras() {
		Intent i = this.getIntent();
		uid = i.getStringExtra("uid");
		userName = i.getStringExtra("name");
	}
	
	void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				// Clearing posts and page before loading makes the refresh fetch offset 0 again
				// and rebuild the adapter from scratch.
				refreshPending = true;
				resetState();
				loadNextPage();
			}
		});

		// initViews runs again on every new intent, so the footer is added only once; otherwise
		// footers would stack.
		if (loadingLayout == null) {
			loadingLayout = new LoadingStatusLayout(this);
			listView.addFooterView(loadingLayout);
		}

		loadingLayout.setRefreshListener(new NextPageListener(this));

		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);

		loadText = (TextView) findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Retry after a first-page failure; page is unchanged after a failure, so the same
				// offset is requested again.
				loadNextPage();
			}
		});

		loadingMoreView = findViewById(R.id.loading_more);

		newPostButton = findViewById(R.id.new_post_btn);
		newPostButton.setVisibility(View.GONE);
		newPostButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(LbbsUserPostsActivity.this,
						LbbsPostEditActivity.class);
				startActivity(i);
			}
		});
		
		opArea = findViewById(R.id.op_area);
		opAreaHeight = opArea.getLayoutParams().height;		
		
		TextView myPostBtn = (TextView)findViewById(R.id.my_post_btn);
		TextView myReplyBtn = (TextView)findViewById(R.id.my_reply_btn);

		// A null userName means the viewer's own posts, which keep the default button texts.
		if( userName != null )
		{
			myPostBtn.setText(this.getString(R.string.lbbs_his_posts));
			myReplyBtn.setText(this.getString(R.string.lbbs_his_replys));
		}
		
		OnClickListener myPostClick = new OnClickListener() {
			
			public void onClick(View v) {
				// Opens a fresh instance of this same activity for the same uid and name.
				Intent intent = new Intent(LbbsUserPostsActivity.this,
						selnotia.lbbs.LbbsUserPostsActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("name", userName);

				startActivity(intent);	
				
			}
		};
		
		OnClickListener myReplyClick = new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(LbbsUserPostsActivity.this,
						selnotia.lbbs.LbbsUserReplyPostsActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("name", userName);

				startActivity(intent);			
				
			}
		};		
		
		
		myPostBtn.setOnClickListener(myPostClick);
		myReplyBtn.setOnClickListener(myReplyClick);
	}
	
	@Override
	public PortalInfo getPortalInfo() {
		PortalInfo p = null;		
		
		if( userName == null )
		{
			p = InnerPage.buildItem(this.getString(R.string.lbbs_myposts));			
		}
		else
		{
			p = InnerPage.buildItem(this.getString(R.string.lbbs_his_posts));
		}

		// For another user, the name and uid are appended with dots, e.g. content "x" for user
		// "Tom" with uid "12" becomes "x.Tom.12".
		if( userName != null )
		{
			p.content = p.content+"."+userName+"."+uid;
		}
		
		return p;
	}	
	
	void initTitle() {

		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		String title = "";
		
		if (userName == null) {
			title = this.getString(R.string.lbbs_myposts);
		}
		else
		{
			title = userName+getString(R.string.lbbs_someones_posts);
		}
		titleLayout.setTitle(title);
		titleLayout.setRefreshListener(new UserPostsTitleRefreshListener(this));
		titleLayout.setShareListener(this);	
		
		titleLayout.setRetListener(new TitleReturnListener(this));
		
		// The "user_start" extra makes the title show all three of its buttons.
		if (this.getIntent().getBooleanExtra("user_start", false)) {
			titleLayout.showButtons(true, true, true);
		}
		
	}	
	
	/**
	 * Sets page back to 0, which also leaves the -2 end state, so the next load starts at offset
	 * 0.
	 */
	void resetState() {
		posts = null;
		adapter = null;
		page = 0;
		loadedCount = 0;
	};
	
	/**
	 * Each application-wide value is read in its own try, so a missing or wrongly typed value only
	 * leaves that field unchanged and gets logged.
	 */
	void loadGpsLocation()
	{
		SelnotiaApplication selnotia = (SelnotiaApplication)getApplication();	
		
		try
		{
			gpsLng = (Double)selnotia.getValue("gps_lng");
		}
		catch(Exception e)
		{
			Logger.info(TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
		}

		try
		{
			gpsLat = (Double)selnotia.getValue("gps_lat");
		}
		catch(Exception e)
		{
			Logger.info(TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
		}
		
		try{
			locAddr = (String)selnotia.getValue("loc_addr");
		}
		catch(Exception e)
		{
			Logger.info(TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
		}

		// A position near 0,0 is treated as no fix, e.g. lng 0.03 plus lat 0.05 gives 0.08, which
		// is under 0.1, so the last position saved in kvStore is used instead.
		if(Math.abs(gpsLng)+Math.abs(gpsLat)<0.1)
		{
			Logger.info(TAG, "from the selnotiaDb  get last gps_info!");
			String lngStr = kvStore.getValue("gps_lng");
			String latStr = kvStore.getValue("gps_lat");

			double savedLng = 0;
			double savedLat = 0;
			
			// A non-numeric saved string leaves its coordinate at 0; the saved pair is applied
			// only when both keys exist.
			if (StringUtil.isNumeric(lngStr))
				savedLng = Double.parseDouble(lngStr);
			
			if (StringUtil.isNumeric(latStr))
				savedLat = Double.parseDouble(latStr);
		    
			locAddr = kvStore.getValue("loc_addr");
			
			if (lngStr != null && latStr != null)
			{
				gpsLng = savedLng;
				gpsLat = savedLat;		
				
				// An address that is absent, the text "null" or shorter than 3 characters is
				// replaced by the unknown-place label.
				if( locAddr == null || locAddr.equals("null") || locAddr.length() < 3)
				{
					locAddr = "未知地点";
				}
				
				String locShow = locAddr+"("+StringUtil.formatDouble(savedLng, 2)+","+StringUtil.formatDouble(savedLat, 2)+")";
				
				if( !gpsToastShown )
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+locShow, Toast.LENGTH_LONG).show();
				gpsToastShown = true;
			}
		}
		String locShow = null;
		
		locShow = (locAddr == null || locAddr.equals("null") || locAddr.length() < 3 ? "未知地点" : locAddr)
				+"("+StringUtil.formatDouble(gpsLng, 3)+","+StringUtil.formatDouble(gpsLat, 3)+")";		
		
	}

	final void loadNextPage() {

		// With page at -2 the last page is already in, so nothing is requested; a pending
		// pull-to-refresh is still completed so its header stops spinning.
		if( page == -2 ) // end of list
		{
			if( refreshPending ) // 结束刷新
			{
				listView.onRefreshComplete();
			}
			
			refreshPending = false;
			return;
		}

		// While a request is in flight, further calls from scrolling or retry return at once.
		if (loading)
			return;

		loading = true;
 
		// Counted before the request so that showResult can scroll to the first row of the new
		// page.
		loadedCount = posts == null ? 0 : posts.size();
		
		loadResultView.setVisibility(View.GONE);		
		
		// An empty list shows the full-screen spinner; otherwise the footer shows loading below
		// the existing rows.
		if( loadedCount == 0 )
		{
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);
		}
		else
		{
			loadingLayout.showLoading();
		}

		// Location is refreshed before every request, so each page is queried with the latest
		// known position.
		loadGpsLocation();
		
		// begin is a row offset, e.g. page 2 with pageSize 20 asks for rows starting at 40.
		new HttpAsyncClient(kvStore).postByResource(R.string.user_posts_url,
				new PostListCallback(this), new Object []{
				"gps_lng", gpsLng, "gps_lat", gpsLat, 
				"begin", page * pageSize, "plen", pageSize,
				"addr", locAddr,
				"uid", uid
				});

	}

	/**
	 * Created along with the activity on the main thread, so runnables posted from image callbacks
	 * run on the UI thread.
	 */
	final Handler handler = new Handler();

	final Runnable updateTask = new ReloadRunnable(this);

	void showResult() {
		
		try
		{
			loadingLayout.hideStatus();
		
			if (response != null && response.getBoolean("ret")) {

				// A new adapter is built over the whole posts list after each successful page, not
				// just the new rows.
				adapter = new BbsKindAdapter2(this, posts);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);

				// The header row takes position 0, so with 20 posts held before, selection 20 is
				// the last old post; an empty start selects 1, the first post.
				int lastPos = loadedCount;
				
				if (loadedCount <= 0) {
					lastPos = 1;
				}
				
				
				
				if (posts!=null && posts.size() > 0) {
					listView.setSelection(lastPos);
				}

				// The load-more footer appears only while more pages may exist.
				if( page != -2 )
					loadingLayout.showLoadMore();
				
			} else {

				loadingLayout.hideStatus();
				
				// With no rows yet, the failure replaces the list with the message and retry
				// button. With rows, an explicit server refusal ends the list, and a missing
				// response shows the error in the footer.
				if (loadedCount <= 0) {
					String errMsg = (response != null? "原因："+response.getString("msg") : ""); 
					retInfoText.setText("获取帖子列表失败"+errMsg);
					loadResultView.setVisibility(View.VISIBLE);
				} else if( response != null && !response.getBoolean("ret") ) {
					page = -2; // 加载数据异常，整个列表异常
				} else {
					String errMsg = (response != null? "原因："+response.getString("msg") : ""); 
					loadingLayout.showError("获取帖子列表失败!"+errMsg);
				}
			}
			
		}
		catch(Exception e)
		{
			Logger.info(TAG, ""+(e!=null?e.getLocalizedMessage():"null"));	
		}

	}

	public void parseResponse() {
		if (response != null) {
			try {
				if (response.getBoolean("ret")) {
					JSONArray list = response.getJSONArray("list");
					if (posts == null) {
						posts = new ArrayList<PostItem>();
					}
					
					// pm is read only with the first page; if it is missing, the trace is printed
					// and pmFlag keeps its value.
					if(page==0)
					{
						try{
							pmFlag = response.getInt("pm");
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}

					// A missing required key throws out of the loop, so items added before it stay
					// and page is not advanced.
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						PostItem post = new PostItem();

						post.distance = (item.getInt("distance"));		
						post.simple = (item.getString("simple"));
						post.createTime = (item.getLong("create_time"));
						post.editTime = (item.getLong("edit_time"));
						post.imgId = (item.getString("img_id"));
						post.postId = (item.getString("post_id"));
						post.replyNum = (item.getLong("reply_num"));
						post.subject = (item.getString("subject"));
					
						post.uid = item.getString("uid");
						post.userName = item.getString("user_name");
						
						post.defaultAvatar = defaultAvatar;
						
						post.kind = (item.getString("kind"));
						post.kindId = (item.getString("kind_id"));
						post.label = (item.getInt("label"));
						post.audioId = (item.getString("audio_id"));
						post.audioLen = (item.getLong("audio_len"));
						
						// tx_id is optional: a missing key leaves the post with no avatar. When it
						// is present and not "0", a PostImageCallback load starts here and the
						// block below starts a slot-0 load for the same id.
						try
						{						
							post.txId = item.getString("tx_id");
							
							if(post.txId!=null)
							{
								if( !post.txId.equals("0"))
								{
									imageLoader.loadAvatar(post.txId, new PostImageCallback(post));
								}
							}						
						}
						catch(Exception e)
						{
							post.txId = null;
						}
						
						if(post.txId == null || post.txId.equals("0")) // 没有头像
						{
							post.avatarDrawable = null;
						}
						else
						{							
							// Wraps loadAvatar's immediate return value; the slot callback
							// replaces the drawable when it fires.
							post.avatarDrawable = new ImageDrawable(this.imageLoader.loadAvatar(post.txId, new SlotImageCallback(post,0)));						
						}

						if(post.imgId == null || post.imgId.equals("0")) // 没有帖子配图
						{
							post.imgDrawable = null;
					    }
						else
						{							
							post.imgDrawable = new ImageDrawable(this.imageLoader.loadAvatar(post.imgId, new SlotImageCallback(post,1)));
						}
						
						posts.add(post);
					}

					// A page shorter than pageSize means no more posts, e.g. 13 items with
					// pageSize 20 sets page to -2; exactly 20 moves on to the next page.
					if (list.length() < pageSize) 
					{
						page = -2; // 载入的数据少于页面大小，表示没有帖子了
					}
					else
					{
						page++; // 下一页
					}
					


				}

			} catch (Exception e) {
				// Clears loading after a parse failure so that a later scroll or retry can request
				// again.
				loading = false;
				Logger.info(TAG, "" + e.getMessage());
			}

		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers a load whenever the last row is visible; the loading and end checks in
		// loadNextPage stop repeats. totalItemCount includes the header and footer.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalItemCount != 0)) {

			loadNextPage();

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// the list's first row is the pull-to-refresh header
		if (posts == null || position < 1 || position - 1 >= posts.size())
			return;
		PostItem post = posts.get(position - 1);

		Intent i = new Intent(this, LbbsPostViewActivity.class);

		i.putExtra("post_id", post.postId);
		i.putExtra("kind", post.kind);
		i.putExtra("user_name", post.userName);
		i.putExtra("uid", post.uid);
		i.putExtra("subject", post.subject);
		i.putExtra("simple", post.simple);
		// Sends the activity's own label field, not post.label.
		i.putExtra("label", label);
		i.putExtra("create_time", post.createTime);
		i.putExtra("distance", post.distance);
		i.putExtra("tx_id", post.txId);
		i.putExtra("pm", pmFlag);
		
		startActivity(i);
	}
	
	/**
	 * Stores a finished download in one of two drawables of a post: slot 0 is the avatar, any
	 * other slot is the post picture. A null bitmap clears it so no stale image stays.
	 */
	public class SlotImageCallback implements ImageCallback {
		
		PostItem post = null;
		int slot = 0;

		public SlotImageCallback(PostItem p,int slot) {
			post = p;
			this.slot = slot;
		}

		@Override
		public void onImageLoaded(final Bitmap bmp) {
			if (post != null) {
				
				if (bmp == null) {
					if(slot == 0)
						post.avatarDrawable = null;
					else
						post.imgDrawable = null;
				} else {
					ImageDrawable drawable = new ImageDrawable(bmp);
					if(slot == 0)
						post.avatarDrawable = drawable;
					else
						post.imgDrawable = drawable;
				}

				// refresh the list on the UI thread
				handler.post(new Runnable() {
					public void run() {

						if (adapter != null) 
						{
							// The notice goes through the handler and then through the list view's
							// own queue before the adapter redraws.
							listView.post(new Runnable(){

								public void run() {
									adapter.notifyDataSetChanged();	
								}				
							});
							
						}
					}
				});

			}
		}
	}

	/**
	 * Sets or clears only the avatar, then notifies the adapter straight from the handler.
	 */
	class PostImageCallback implements ImageCallback {
		PostItem post = null;

		public PostImageCallback(PostItem p) {
			post = p;
		}

		@Override
		public void onImageLoaded(final Bitmap bmp) {
			if (post != null) {
				if (bmp == null) {
					post.avatarDrawable = null;
				} else {
					post.avatarDrawable = new ImageDrawable(bmp);
				}

				// refresh the list on the UI thread
				handler.post(new Runnable() {
					public void run() {

						// adapter is null between a reset and the next showResult; the adapter
						// built then reads the updated drawable anyway.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});

			}
		}
	}
	
}
