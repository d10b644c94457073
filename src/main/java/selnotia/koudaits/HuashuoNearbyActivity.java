/*
 * Builds a "nearby" screen from one location-based request. onCreate sets up the image loaders,
 * the title bar and every view, then requestData sends the current longitude and latitude through
 * an HttpRequester that reports back to this activity. onRequestStart shows the loading view and
 * onParse hides it. When the reply's "ret" is true, onResult fills six sections in turn: posts and
 * feeds as lists, and users, channel news, life channels and groups as grids whose height matches
 * their row count. Each item starts an async image load; its callback swaps the item's drawable,
 * and every shown callback except the news one then posts a runnable to the requester's handler.
 */
package selnotia.koudaits;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.lbbs.LbbsNewsActivity.NewsItem;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.LbsBbsActivity;
import selnotia.lbbs.PostItem;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoJiaLifeFuncActivity;
import selnotia.pindao.PindaoNearbyListActivity;
import selnotia.pindao.VisitorItem;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.sns.FeedItem;
import selnotia.sns.NearbyUsersActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoNearbyActivity extends SelnotiaBaseActivity 
	implements AdapterView.OnItemClickListener, HttpRequester.RequestListener
		,CSShareLayout.PortalInfoProvider
{

	public static String logTag = "HuashuoNearbyActivity-TAG";

	/**
	 * Last known position in degrees. Both start at 0.0, so if the application holds no usable
	 * value the sum stays under 0.1 and loadGpsLocation falls back to the stored strings.
	 */
	double gpsLng, gpsLat;

	/**
	 * Section headers, all hidden in bindViews; each parse method shows its own header only when
	 * its list ends up non-empty.
	 */
	View postTipsArea, userTipsArea;
	View lifepdTipsArea, pdTipsArea, circleTipsArea;

	/**
	 * Section data, rebuilt as new lists on each result. The adapters keep these same lists and
	 * cast them to ArrayList, and every list is created as an ArrayList here to match.
	 */
	List<VisitorItem> users = null;
	List<PindaoInfo2> pindaoItems = null;
	List<ShequnInfo> shequnItems = null;

	List<PostItem> posts = null;
	List<FeedItem> feeds = null;
	ArrayList<NewsItem> newsItems = null;
	
	
	UserAdapter userAdapter = null;
	PindaoAdapter pindaoAdapter = null;
	ShequnAdapter shequnAdapter = null;

	ListView postListView;
	View postMoreView;

	View feedTipsArea = null;
	ListView feedListView;
	View feedMoreView;

	GridView userGridView;
	View userMoreView;

	GridView lifepdGridView = null;
	View lifepdMoreView;

	GridView circleGridView = null;
	View circleMoreView;

	GridView pdGridView = null;
	View pdMoreView;

	/**
	 * contentBody stays hidden until onResult runs; loadingView and loadResultView swap with each
	 * other during a request.
	 */
	View contentBody = null, loadingView;
	TextView loadText;
	View loadResultView;
	TextView retInfo;
	View refreshButton;

	/**
	 * Supplies share content to the title bar's share button, built from the current title text.
	 */
	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem(titleLayout.getTitle());
	}

	/**
	 * Created in onCreate before the first requestData. The image callbacks also queue their
	 * runnables on its handler.
	 */
	HttpRequester dataLoader = null;

	ImageDrawable defaultPicture = null;

	/**
	 * imageLoader serves the channel, life-channel and group grids, and onCreate gives it the
	 * resource picture as its default bitmap. thumbnailLoader serves avatars, and defaultImage
	 * wraps its default bitmap.
	 */
	CutImageLoader imageLoader = null;
	AvatarLoader thumbnailLoader = null;
	Drawable defaultImage = null;

	TitleLayout titleLayout = null;

	/**
	 * Needs the content view set first, so onCreate calls it after setContentView. It also
	 * registers this activity as the share provider.
	 */
	void initTitle(){
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("  附近");

		titleLayout.setRefreshListener(new HuashuoNearbyRefreshClickListener(
					this ));
		titleLayout.showButtons(false, false, true);

		titleLayout.setShareListener(this);
		titleLayout.updateRetButton();
	}

	/**
	 * Empties the section lists in place, so any adapter still holding them sees no items, and
	 * hides the whole content body. The lists themselves stay allocated, and null lists are
	 * skipped.
	 */
	void clearData(){
		if(users != null)
			users.clear();

		if(pindaoItems != null)
			pindaoItems.clear();

		if(shequnItems != null)
			shequnItems.clear();


		if(posts != null)
			posts.clear();
		if(newsItems != null)
			newsItems.clear();

		contentBody.setVisibility(View.GONE);
	}

	/**
	 * Reads the position that the application stores as Double values. A missing value, or one of
	 * another type, throws; the error is logged and the field keeps its earlier value.
	 */
	void loadGpsLocation(){
		SelnotiaApplication app_ = (SelnotiaApplication)getApplication();
		try{
			gpsLng = (Double) app_.getValue("gps_lng");
		}catch(Exception ex){
			Logger.log(logTag, "" + (ex != null?ex.getLocalizedMessage() : "null"));
		}
		
		try{
			gpsLat = (Double) app_.getValue("gps_lat");
		}catch(Exception ex){
			Logger.log(logTag, "" + (ex != null?ex.getLocalizedMessage() : "null"));
		}

		// A near-zero fix falls back to the strings saved in kvStore. For example, lng 0.05 and
		// lat 0.03 sum to 0.08, which is under 0.1. The fields are replaced only when both strings
		// parse as numbers, so a half-saved pair is never mixed with the current values.
		if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ){
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			String lng_s = kvStore.getValue("gps_lng");
			String lat_s = kvStore.getValue("gps_lat");
			
			double gps_lng = 0;
			double gps_lat = 0;

			if(StringUtil.isNumeric(lng_s)){
				gps_lng = Double.parseDouble(lng_s);
			}
			
			if(StringUtil.isNumeric(lat_s)){
				gps_lat = Double.parseDouble(lat_s);
			}
			
			if(StringUtil.isNumeric(lng_s) && StringUtil.isNumeric(lat_s)){
				gpsLng = Double.parseDouble(lng_s);
				gpsLat = Double.parseDouble(lat_s); 
			} 
		}

	}

	/**
	 * Reloads the location on every call, so a refresh sends the latest fix. The arguments go as
	 * flat name, value pairs after the URL resource id.
	 */
	void requestData(){

		loadGpsLocation();

		dataLoader.request(R.string.huashuo_nearby_infos2_url, 
				new Object[]{
                    "gps_lng",gpsLng,
                    "gps_lat",gpsLat
	    });
	}
	
	

	DisplayUtil displayUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to run before setContentView, which fixes the
		// order of these calls.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.huashuo_nearby);

		// The loaders are built before bindViews and the request, because parsing uses
		// defaultImage and the adapters use both loaders' default bitmaps.
		imageLoader = new CutImageLoader(this, 120,120);
		thumbnailLoader = new AvatarLoader(this);
		defaultImage =new ImageDrawable( thumbnailLoader.defaultBitmap );
		// The resource picture replaces imageLoader's default bitmap. The life-channel and group
		// adapters fall back to that bitmap when an icon is null.
		defaultPicture = new ImageDrawable( imageLoader
				.loadResourceBitmap(R.drawable.chanel_picture_new));

		if (defaultPicture != null)
			imageLoader.defaultBitmap = defaultPicture.getBitmap();

		displayUtil = new DisplayUtil(this);


		// Views are looked up before the requester exists, so no request callback can run against
		// an unbound view.
		initTitle();
		bindViews();

		dataLoader = new HttpRequester(this);
		dataLoader.setListener(this);

		// requestData reads the location again, so this earlier call only fills the fields sooner.
		loadGpsLocation();

		// Runs before the request, and so ahead of the grid setup methods that read
		// DisplayUtil.screenWidth.
		DisplayUtil.init(this);

		requestData();
	}

	/**
	 * Makes the title bar focusable in both modes and moves focus onto it, away from whichever
	 * view held it. onParse calls this on each reply.
	 */
	void clearTitleFocus() {
		titleLayout.setFocusable(true);
		titleLayout.setFocusableInTouchMode(true);
		titleLayout.requestFocus();
	}


	/**
	 * Must run after setContentView. Each lookup assumes the id exists in huashuo_nearby, and each
	 * cast assumes the widget type shown.
	 */
	void bindViews() {
		postListView = (ListView) findViewById(R.id.post_listview);
		feedListView = (ListView) findViewById(R.id.feed_listview);

		// Only the post list sends taps to this activity's onItemClick; the feed list gets its
		// listener in parseFeeds.
		postListView.setOnItemClickListener(this);

		userGridView = (GridView) findViewById(R.id.user_gridview);
		lifepdGridView = (GridView)findViewById(R.id.lifepd_gridview);
		circleGridView = (GridView)findViewById(R.id.circle_gridview);
		pdGridView = (GridView)findViewById(R.id.pd_gridview);

		contentBody = findViewById(R.id.content_body);
		contentBody.setVisibility(View.GONE);


		postTipsArea = findViewById( R.id.post_tips_area );
		feedTipsArea = findViewById(R.id.feed_tips_area);
		userTipsArea = findViewById( R.id.user_tips_area ); 
		lifepdTipsArea = findViewById(R.id.lifepd_tips_area);
		pdTipsArea = findViewById(R.id.pd_tips_area);
		circleTipsArea = findViewById(R.id.circle_tips_area);

		// All six headers start hidden; each one is shown later by its parse method, and only for
		// a non-empty list.
		postTipsArea.setVisibility( View.GONE );
		feedTipsArea.setVisibility(View.GONE);
		userTipsArea.setVisibility( View.GONE );
		lifepdTipsArea.setVisibility(View.GONE);
		pdTipsArea.setVisibility(View.GONE);
		circleTipsArea.setVisibility(View.GONE);

		postMoreView = findViewById( R.id.post_more );
		feedMoreView = findViewById(R.id.feed_more);
		userMoreView = findViewById( R.id.user_more );
		lifepdMoreView = findViewById( R.id.lifepd_more );
		circleMoreView = findViewById( R.id.circle_more );
		pdMoreView = findViewById(R.id.pd_more);
		
		// Each "more" button opens its section's own activity. ActivityLauncher adds a user_start
		// extra for four of these six targets.
		postMoreView.setOnClickListener( new ActivityLauncher(LbsBbsActivity.class));
		feedMoreView.setOnClickListener(new ActivityLauncher(HuashuoNearbyFeedsActivity.class));
		userMoreView.setOnClickListener( new ActivityLauncher(NearbyUsersActivity.class));
		lifepdMoreView.setOnClickListener( new ActivityLauncher(PindaoJiaLifeFuncActivity.class));
		circleMoreView.setOnClickListener( new ActivityLauncher(HuashuoShequnNearbyActivity.class));
		pdMoreView.setOnClickListener(new ActivityLauncher(PindaoNearbyListActivity.class));

		lifepdGridView.setOnItemClickListener(new HuashuoNearbyShopItemClickListener(this));

		userGridView.setSelector(R.anim.grid_light);
		lifepdGridView.setSelector(R.anim.grid_light);
		circleGridView.setSelector(R.anim.grid_light);
		pdGridView.setSelector(R.anim.grid_light);

		circleGridView.setOnItemClickListener(new HuashuoNearbyShequnItemClickListener(this));

		// The loading view starts hidden and is shown by onRequestStart.
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);

		loadText = (TextView) findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfo = (TextView)findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new HuashuoNearbyReloadClickListener(this));

		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestStart() {
		// Shows the loading view and hides any earlier error text before the reply arrives.
		loadingView.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
	}

	@Override
	public boolean onResult(JSONObject obj) {
		boolean retval;
		contentBody.setVisibility(View.VISIBLE);

		try {
			String ret_msg = "";

			// Within each grid section, the parse runs before the setup, because the setup reads
			// the fresh list's size.
			if (obj != null && obj.getBoolean("ret")) {
				parsePosts(obj) ;

				parseFeeds(obj);
				
				parseUsers(obj);
				setupUserGrid();

				parsePindao(obj);
				setupPdGrid();

				parseLifepd(obj);
				setupLifepdGrid();

				parseShequn(obj);
				setupCircleGrid();
			
			} else {
				// A null reply gives an empty reason. Otherwise "msg" must be present, or
				// getString throws and the method returns false.
				ret_msg = obj != null ? "原因:" + obj.getString("msg") : "";

				retInfo.setText("无法获取数据!" + ret_msg);
				loadResultView.setVisibility(View.VISIBLE);
			}
			retval = true;

		} catch (Exception e) {
			e.printStackTrace();
			retval = false;
		}

		return retval;
	}

	@Override
	public boolean onParse(JSONObject obj_) {
		// Hides the loading view and moves focus to the title; this method always returns true.
		clearTitleFocus();
		loadingView.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Posts are rebuilt into a fresh list. create_time through audio_len are required. One missing
	 * field in any entry ends parsing, and the posts and adapter are left as they were.
	 */
	void parsePosts(JSONObject obj) 
	{
		try {
			if (obj != null && obj.getBoolean("ret")) {

				JSONArray arr = obj.getJSONArray("plist");
				List<PostItem> parsed = new ArrayList<PostItem>();

				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);

					PostItem item = new PostItem();

					item.createTime = o.getLong("create_time");
					item.postId = o.getString("post_id");
					item.replyNum = o.getLong("reply_num");
					item.subrNum = o.getLong("subr_num");
					item.subject = o.getString("subject");
					item.uid = o.getString("uid");
					item.userName = o.getString("user_name");
					item.audioId = o.getString("audio_id");
					item.audioLen = o.getLong("audio_len");
					item.defaultAvatar = defaultImage;

					// tx_id is optional: a missing key leaves txId null, which skips the avatar
					// request below.
					boolean tx_id_not_exist = false;
					try{
						item.txId = o.getString("tx_id");
					}catch(Exception ex_tx_id){
						tx_id_not_exist = true;
					}

					if(tx_id_not_exist)
						item.txId = null;

					// img is optional; when it is absent, hasImg keeps PostItem's default value.
					try{
						item.hasImg = o.getBoolean("img");
					}catch(Exception ex_img){
					}

					if(o.has("loc_addr")){
						item.locAddr = o.getString("loc_addr");
					}


					// An avatar load starts only for a non-null id other than "0"; otherwise the
					// drawable is null. The index 0 or 1 tells the callback which drawable to
					// replace.
					item.avatarDrawable = item.txId != null && !item.txId.equals("0") ?
						new ImageDrawable(
								thumbnailLoader
								.getRoundImageAsync(item.txId,
									new PostImageCallback(item, 0)))
						: null;

					item.imgDrawable = item.imgId != null && !item.imgId.equals("0") ? 
						new ImageDrawable(
								thumbnailLoader
								.getRoundImageAsync(item.imgId,
									new PostImageCallback(item, 1)))
						: null;
					
					parsed.add(item);
				}
				posts = parsed;

				if( posts != null && posts.size() > 0 )
	
					postTipsArea.setVisibility( View.VISIBLE );
				else
					postTipsArea.setVisibility( View.GONE );

				postListView.setAdapter(new PostAdapter(this, posts));

				// Runs after setAdapter, so it acts on the list with its new items.
				ListViewUtil.setListViewHeight(postListView);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Header views shift the positions, so the index is rebased. For example, position 3 with
		// one header is post 2. A negative or out-of-range result, such as a tap on a header, does
		// nothing.
		int listPos = position - postListView.getHeaderViewsCount();
        Logger.log(logTag, "list-pos:::" + listPos + " list-size:" + (posts != null?posts.size():0) );
		
		if (posts != null && listPos < posts.size() && listPos >= 0) {

			PostItem post = posts.get(listPos);

			Intent intent = new Intent(HuashuoNearbyActivity.this,
					LbbsPostViewActivity.class);
			intent.putExtra("post_id", post.postId);
			intent.putExtra("user_name", post.userName);
			intent.putExtra("uid", post.uid);
			intent.putExtra("subject", post.subject);
			intent.putExtra("simple",post.simple);
			intent.putExtra("label", 0);
			intent.putExtra("create_time", post.createTime);
			intent.putExtra("distance", post.distance);
			intent.putExtra("tx_id", post.txId);
			intent.putExtra("pm",-1);
			
			this.startActivity(intent);
		}
	}


	/**
	 * Keeps the post it was made for and replaces one of that post's drawables when the load
	 * finishes. A null bitmap clears the drawable instead of keeping the placeholder.
	 */
	public class PostImageCallback implements ImageCallback {
		PostItem post = null;
		int imageIndex = 0;  //0: avatarDrawable ;  1: imageDrawable;

		public PostImageCallback(PostItem ref, int idx) {
			post = ref;
			imageIndex = idx;
		}

		@Override
		public void onImageLoaded(Bitmap image) {
			if (post != null ) {
				if (image == null) {
				   if(imageIndex == 0)
					post.avatarDrawable = null;
				   else 
					post.imgDrawable = null;
				} else 
				{
					ImageDrawable dImage = new ImageDrawable(image);
					if(imageIndex == 0 )
						post.avatarDrawable = dImage;
					else 
						post.imgDrawable = dImage;
				}

				// The item already holds its new drawable when this runnable is queued on the
				// requester's handler.
				dataLoader.handler.post( new EmptyUiRunnable(this) );
			}
		}
	}

	/**
	 * Replaces feeds with a new list before checking "ret". Every key except "cs" is required. A
	 * missing key stops the loop, leaves the feeds parsed so far in the list, and skips the
	 * header, adapter and listener below.
	 */
	void parseFeeds(JSONObject obj)
	{
		try {
			 feeds = new ArrayList<FeedItem>();
			if (obj != null && obj.getBoolean("ret")) {

				JSONArray arr = obj.getJSONArray("flist");

				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);

					FeedItem item = new FeedItem();

					item.feedId = o.getString("feed_id");
					item.userName = o.getString("user_name");
					item.uid = o.getString("uid");

					item.title = o.getString( "title" );
					item.content = o.getString( "content" );
					item.locAddr = o.getString( "loc_addr" );


					item.msg = o.getString("msg");
					item.kindId = o.getString("kind_id");
					item.saveTime = o.getLong("save_time");

					item.txId = o.getString("tx_id");
					
					try{
						item.cs = o.getString("cs");
					}catch(Exception ex){}

					// Unlike posts, every feed requests an avatar, whatever its tx_id value.
					item.avatarDrawable =  new ImageDrawable(  thumbnailLoader.getRoundImageAsync(item.txId,
									new HuashuoNearbyBitmapLoadCallback(this,item)));

					feeds.add(item);
				}

				if( feeds != null && feeds.size() > 0 )
	
					feedTipsArea.setVisibility( View.VISIBLE );
				else
					feedTipsArea.setVisibility( View.GONE );



				feedListView.setAdapter(new FeedAdapter(this, feeds));

				ListViewUtil.setListViewHeight(feedListView);

				// The same shared listener is set again on each successful parse.
				feedListView.setOnItemClickListener(feedItemClickListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once with the activity and reused for every feed result.
	 */
	AdapterView.OnItemClickListener feedItemClickListener = new PortalItemClickListener(this);

	/**
	 * users is replaced before the try, so setupUserGrid always gets a list, even an empty one
	 * when "ret" is false or "user_list" is missing. An entry without uid, name or tx_id ends the
	 * loop, keeping the users parsed so far.
	 */
	void parseUsers(JSONObject obj) {
		users = new ArrayList<VisitorItem>();

		try {
			if (obj != null && obj.getBoolean("ret")) {
				

				JSONArray arr = obj.getJSONArray("user_list");
				for (int i = 0; i < arr.length(); ++i) {
					JSONObject o = arr.getJSONObject(i);

					VisitorItem iUser = new VisitorItem();

					iUser.uid = o.getString("uid");
					iUser.name = o.getString("name");
					iUser.defaultAvatar = new ImageDrawable(thumbnailLoader.defaultBitmap);
					iUser.txId = o.getString("tx_id");

					// distance is optional and keeps VisitorItem's default value when absent.
					try{
						iUser.distance = o.getLong("distance");
					}catch(Exception ex_iUser){}

					// Avatar loads start only for ids other than "0". The next line puts the
					// default bitmap in place when no load started.
					iUser.avatar = iUser.txId != null && !iUser.txId.equals("0") ? new ImageDrawable(
							thumbnailLoader.getRoundImageAsync(iUser.txId,
								new UserImageCallback(iUser)))
						: null;
					iUser.avatar = iUser.avatar != null ? iUser.avatar : new ImageDrawable(
							thumbnailLoader.defaultBitmap);

					users.add(iUser);
				}
			}

			if( users != null && users.size() > 0 )
	
				userTipsArea.setVisibility( View.VISIBLE );
			else
				userTipsArea.setVisibility( View.GONE );

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses five columns. Each cell is a square image one fifth of the usable width, plus a 21 dip
	 * strip. If screenWidth is 720 and dipToPx returns 14 and 42, the usable width is 692, the
	 * image 138 and the cell 180. Seven users then take (7+4)/5 = 2 rows, a height of 360, and no
	 * users give a height of 0.
	 */
	void setupUserGrid(){
		userGridSpec.columns =  5;
		userGridView.setNumColumns( userGridSpec.columns );
		userGridView.setHorizontalSpacing(displayUtil.toPx(2));
		userGridView.setVerticalSpacing(displayUtil.toPx(2));

		int iWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		userGridSpec.itemHeight = (int)( iWidth/(double)userGridSpec.columns ) + DisplayUtil.dipToPx(this, 21.0);
		userGridSpec.imageSize = (int)( iWidth/(double)userGridSpec.columns );

		RelativeLayout.LayoutParams p = 
		(RelativeLayout.LayoutParams)userGridView.getLayoutParams();
		// Ceiling division gives the row count. The cast assumes the grid's parent uses
		// RelativeLayout params.
		p.height = ( users.size() + userGridSpec.columns - 1 ) / userGridSpec.columns * userGridSpec.itemHeight;
		
		userGridView.setLayoutParams(p);

		// imageSize is set above, before the adapter inflates any cell, because each new cell is
		// sized from it.
		userGridView.setAdapter(new UserAdapter(this, users));		
		userGridView.setOnItemClickListener(new HuashuoNearbyUserItemClickListener(this));
	}

	/**
	 * A false "ret" returns before newsItems is touched, keeping the previous list. Otherwise
	 * newsItems is replaced first, so a missing "pdlist" or field still leaves a list for
	 * setupPdGrid. Each entry needs kind, id, img_id and desc.
	 */
	void parsePindao(JSONObject obj){
		try {
			if (obj != null && obj.getBoolean("ret") == false)
				return;

			newsItems = new ArrayList<NewsItem>();

			if (obj != null && obj.getBoolean("ret")) {
				JSONArray pdlist = obj.getJSONArray("pdlist");

				for (int i = 0; i < pdlist.length(); ++i) 
				{
					NewsItem item = new NewsItem();

					JSONObject pd = pdlist.getJSONObject(i);
					item.kind = pd.getString("kind");
					item.id = pd.getString("id");
					item.imgId = pd.getString("img_id");
					item.desc = pd.getString("desc");

					item.image = new ImageDrawable(imageLoader
							.getRoundImageAsync(item.imgId, new NewsImageCallback(item)));

					newsItems.add(item);
				}
			}
			
			if( newsItems != null && newsItems.size() > 0 )
	
				pdTipsArea.setVisibility( View.VISIBLE );
			else
				pdTipsArea.setVisibility( View.GONE );
			
			
			setupPdGrid();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses four columns. The cell is the column width plus 21 dip, and the image is the column
	 * width minus toPx(5). With a usable width of 692 each column is 173 pixels, so five items
	 * take (5+3)/4 = 2 rows.
	 */
	void setupPdGrid(){
		pdGridSpec.columns =  4;
		pdGridView.setNumColumns( pdGridSpec.columns );
		pdGridView.setHorizontalSpacing(displayUtil.toPx(2));
		pdGridView.setVerticalSpacing(displayUtil.toPx(2));

		int iWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		pdGridSpec.itemHeight = (int)( iWidth/(double)pdGridSpec.columns ) + DisplayUtil.dipToPx(this, 21.0);
		pdGridSpec.imageSize = (int)( iWidth/(double)pdGridSpec.columns ) - displayUtil.toPx(5);

		RelativeLayout.LayoutParams p = 
		(RelativeLayout.LayoutParams)pdGridView.getLayoutParams();
		// Relies on parsePindao having set newsItems, which it does whenever "ret" is true.
		p.height = ( newsItems.size() + pdGridSpec.columns - 1 ) / pdGridSpec.columns * pdGridSpec.itemHeight;
		
		pdGridView.setLayoutParams(p);

		pdGridView.setAdapter(new NewsAdapter(this, newsItems));	
		pdGridView.setOnItemClickListener(new HuashuoNearbyNewsItemClickListener(this));
	}

	/**
	 * Each entry keeps its JSON object and the fixed kind "life_pd". The icon load starts before
	 * "title" is read, so an entry missing its title still has a load running but is never added,
	 * and the loop stops there.
	 */
	void parseLifepd(JSONObject obj){
		pindaoItems = new ArrayList<PindaoInfo2>();

		try {
			if (obj != null && obj.getBoolean("ret")) {

				JSONArray lifepd_arr = obj.getJSONArray("lifepd_list");

				for (int i = 0; i < lifepd_arr.length(); ++i) {
					JSONObject o = lifepd_arr.getJSONObject(i);

					PindaoInfo2 item = new PindaoInfo2();

					item.id = o.getString( "id");
					item.imgId = o.getString( "img_id");
					item.icon = new ImageDrawable(imageLoader.getRoundImageAsync( item.imgId 
							, new PindaoImageCallback(item)));

					item.kind = "life_pd";
					item.json = o;

					item.title = o.getString( "title" );

					pindaoItems.add(item);
				}
			}

			if( pindaoItems != null && pindaoItems.size() > 0 )
	
				lifepdTipsArea.setVisibility( View.VISIBLE );
			else
				lifepdTipsArea.setVisibility( View.GONE );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same four-column sizing as setupPdGrid, applied to pindaoItems. Item clicks use the
	 * listener set in bindViews, not one set here.
	 */
	void setupLifepdGrid(){
		lifepdGridSpec.columns =  4;
		lifepdGridView.setNumColumns( lifepdGridSpec.columns );
		lifepdGridView.setHorizontalSpacing(displayUtil.toPx(2));
		lifepdGridView.setVerticalSpacing(displayUtil.toPx(2));

		int iWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		lifepdGridSpec.itemHeight = (int)( iWidth/(double)lifepdGridSpec.columns ) + DisplayUtil.dipToPx(this, 21.0);
		lifepdGridSpec.imageSize = (int)( iWidth/(double)lifepdGridSpec.columns ) - displayUtil.toPx(5);

		RelativeLayout.LayoutParams p = 
		(RelativeLayout.LayoutParams)lifepdGridView.getLayoutParams();
		p.height = ( pindaoItems.size() + lifepdGridSpec.columns - 1 ) / lifepdGridSpec.columns * lifepdGridSpec.itemHeight;
		
		lifepdGridView.setLayoutParams(p);

		lifepdGridView.setAdapter(new PindaoAdapter(this, pindaoItems));	
	}

	/**
	 * Requires id, name, logo, distance (read as an int) and kind. The logo string is the id
	 * passed to imageLoader.
	 */
	void parseShequn(JSONObject obj ){
		shequnItems = new ArrayList<ShequnInfo>();
		try {
			if (obj != null && obj.getBoolean("ret")) {
				JSONArray shequn_arr = obj.getJSONArray("shequn_list");

				for (int i = 0; i < shequn_arr.length(); ++i) {
					JSONObject o = shequn_arr.getJSONObject(i);

					ShequnInfo item = new ShequnInfo();

					item.id = o.getString( "id");
					item.name = o.getString( "name");
					item.logo = o.getString( "logo");
					item.distance = o.getInt( "distance");
					item.kind = o.getString( "kind");

					item.logoDrawable = new ImageDrawable(imageLoader.getRoundImageAsync( item.logo 
							, new ShequnImageCallback(item)));

					shequnItems.add(item);
				}
			}

			if( shequnItems != null && shequnItems.size() > 0 )
	
				circleTipsArea.setVisibility( View.VISIBLE );
			else
				circleTipsArea.setVisibility( View.GONE );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same four-column sizing for the group list; its click listener also comes from
	 * bindViews.
	 */
	void setupCircleGrid(){
		circleGridSpec.columns =  4;
		circleGridView.setNumColumns( circleGridSpec.columns );
		circleGridView.setHorizontalSpacing(displayUtil.toPx(2));
		circleGridView.setVerticalSpacing(displayUtil.toPx(2));

		int iWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		circleGridSpec.itemHeight = (int)( iWidth/(double)circleGridSpec.columns ) + DisplayUtil.dipToPx(this, 21.0);
		circleGridSpec.imageSize = (int)( iWidth/(double)circleGridSpec.columns ) - displayUtil.toPx(5);

		RelativeLayout.LayoutParams p = 
		(RelativeLayout.LayoutParams)circleGridView.getLayoutParams();
		p.height = ( shequnItems.size() + circleGridSpec.columns - 1 ) / circleGridSpec.columns * circleGridSpec.itemHeight;
		
		circleGridView.setLayoutParams(p);

		circleGridView.setAdapter(new ShequnAdapter(this, shequnItems));	
	}

	/**
	 * Layout numbers for one grid, written by its setup method and read when its adapter inflates
	 * a new cell. columns starts at 5, but each setup method sets its own value.
	 */
	class GridSpec{
		int itemHeight;
		int imageSize;
		int columns = 5;
	}

	/**
	 * One spec per grid, shared between that grid's setup method and its adapter.
	 */
	GridSpec userGridSpec = new GridSpec();
	GridSpec pdGridSpec = new GridSpec();
	GridSpec lifepdGridSpec = new GridSpec();
	GridSpec circleGridSpec = new GridSpec();

	/**
	 * Shows each post's subject, time, combined reply count and image and voice markers. The cast
	 * needs an ArrayList, which parsePosts always builds.
	 */
	class PostAdapter extends BaseAdapter {
		public PostAdapter(Context con, List<PostItem> l_data) {
			context = con;
			items = (ArrayList<PostItem>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String logTag = "PostAdapter-TAG";
		protected Context context;
		protected ArrayList<PostItem> items;
		protected LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PostItem post = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_post_list_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.haveImgView = convertView.findViewById(R.id.have_img);
				holder.haveVoiceView = convertView.findViewById(R.id.have_voice);
				holder.num = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still show another post's markers, so both markers start hidden
			// here and are turned back on below.
			holder.haveImgView.setVisibility( View.GONE );
			holder.haveVoiceView.setVisibility( View.GONE );

			String numStr = "";
			if( post.replyNum + post.subrNum > 0 )
				numStr = "<font color=#FD6C01>["+(post.replyNum + post.subrNum)+"]</font>";

			// The count is reply_num plus subr_num, and it is hidden when the total is zero.
			if ( post.replyNum + post.subrNum > 0 ) {
				 holder.num.setVisibility( View.VISIBLE );
			} else {
				holder.num.setVisibility( View.GONE );
			}
			 holder.num.setText("" + (post.replyNum + post.subrNum));
			
			
			holder.title.setText( Html.fromHtml(post.subject) );
			// createTime is in seconds. A post from the last 86400 seconds (one day) shows its
			// time in red: with the clock at 1000000 the cut-off is 913600. The value is
			// multiplied by 1000 for formatTime.
			if( post.createTime > (System.currentTimeMillis()/1000 - 86400 ) )
				holder.time.setText( Html.fromHtml("<font color=red>" + TimeUtil.formatTime(post.createTime*1000) + "</font>"));
			else 
				holder.time.setText( TimeUtil.formatTime(post.createTime*1000));

			// The voice marker needs a numeric audio id above zero, so "0" or a non-number keeps
			// it hidden.
			if( StringUtil.isNumeric( post.audioId ) && Integer.parseInt( post.audioId ) > 0 )
				holder.haveVoiceView.setVisibility( View.VISIBLE );
			
			if( post.hasImg )
				holder.haveImgView.setVisibility( View.VISIBLE );

			return convertView;
		}

		private class ViewHolder {

			TextView title = null;
			TextView time = null;
			TextView num = null;

			View haveVoiceView = null;
			View haveImgView ;
		}
	}

	/**
	 * Reuses the post row layout but fills only the title and time. The title is the user name
	 * followed by the feed title, and the time follows the same red-within-a-day rule, applied to
	 * save_time.
	 */
	class FeedAdapter extends BaseAdapter {

		public String logTag = "PostAdapter-TAG";
		protected Context context;
		protected ArrayList<FeedItem> items;
		protected LayoutInflater inflater;

		public FeedAdapter(Context con, List<FeedItem> l_data) {
			context = con;
			items = (ArrayList<FeedItem>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			FeedItem feed = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_post_list_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(feed.userName + " " + feed.title);

			if( feed.saveTime > (System.currentTimeMillis()/1000 - 86400 ) )
				holder.time.setText( Html.fromHtml("<font color=red>"+TimeUtil.formatTime(feed.saveTime*1000)+"</font>"));
			else
				holder.time.setText( TimeUtil.formatTime(feed.saveTime*1000));
			return convertView;
		}

		private class ViewHolder {
			TextView title = null;
			TextView time = null;
		}
	}

	/**
	 * Each cell shows a user's name, formatted distance and avatar. A newly inflated cell's image
	 * area is sized from userGridSpec.imageSize.
	 */
	class UserAdapter extends BaseAdapter {
		public String logTag = "MemAdapter-TAG";
		protected Context context;
		protected ArrayList<VisitorItem> items;
		protected LayoutInflater inflater;

		public UserAdapter(Context con, List<VisitorItem> l_data) {
			context = con;
			items = (ArrayList<VisitorItem>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			VisitorItem iUser = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tips = (TextView) convertView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) convertView.findViewById(R.id.news_num);
				holder.imageArea = convertView.findViewById(R.id.img_area);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				setImageAreaSize( holder.imageArea , userGridSpec.imageSize );

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind, because a recycled cell may still carry another item's state.
			holder.imageArea.setBackgroundDrawable(null);
			holder.newsNum.setVisibility(View.GONE);
			holder.tips.setText( StringUtil.formatDistance( (int)iUser.distance ) );

			// A failed load sets avatar to null in UserImageCallback, so the default bitmap is put
			// back here before drawing.
			iUser.avatar = iUser.avatar != null ? iUser.avatar : new ImageDrawable(
					thumbnailLoader.defaultBitmap);

			holder.image.setBackgroundDrawable(iUser.avatar);
			holder.title.setText( iUser.name );

			return convertView;
		}

		private class ViewHolder {
			TextView title = null;
			TextView tips = null;
			TextView newsNum = null;
			ImageView image = null;
			View imageArea = null;
		}
	}

	/**
	 * Shows each life channel's title and icon, with cells sized from lifepdGridSpec. A null icon
	 * after a failed load falls back to imageLoader's default bitmap, which is the resource
	 * picture set in onCreate.
	 */
	class PindaoAdapter extends BaseAdapter {
		public String logTag = "MemAdapter-TAG";
		protected Context context;
		protected ArrayList<PindaoInfo2> items;
		protected LayoutInflater inflater;

		public PindaoAdapter(Context con, List<PindaoInfo2> l_data) {
			context = con;
			items = (ArrayList<PindaoInfo2>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PindaoInfo2 pindaoItem = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tips = (TextView) convertView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) convertView.findViewById(R.id.news_num);
				holder.imageArea = convertView.findViewById(R.id.img_area);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				setImageAreaSize( holder.imageArea , lifepdGridSpec.imageSize );

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageArea.setBackgroundDrawable(null);
			holder.newsNum.setVisibility(View.GONE);
			holder.tips.setVisibility( View.GONE );

			pindaoItem.icon = pindaoItem.icon != null ? pindaoItem.icon : new ImageDrawable(
					imageLoader.defaultBitmap);

			holder.image.setBackgroundDrawable(pindaoItem.icon);
			holder.title.setText( pindaoItem.title );

			return convertView;
		}

		private class ViewHolder {
			TextView title = null;
			TextView tips = null;
			TextView newsNum = null;
			ImageView image = null;
			View imageArea = null;
		}
	}

	/**
	 * Shows each group's name in green with its logo, with cells sized from circleGridSpec. A null
	 * logo falls back to imageLoader's default bitmap.
	 */
	class ShequnAdapter extends BaseAdapter {
		public String logTag = "MemAdapter-TAG";
		protected Context context;
		protected ArrayList<ShequnInfo> items;
		protected LayoutInflater inflater;

		public ShequnAdapter(Context con, List<ShequnInfo> l_data) {
			context = con;
			items = (ArrayList<ShequnInfo>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ShequnInfo shequnItem = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tips = (TextView) convertView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) convertView.findViewById(R.id.news_num);
				holder.imageArea = convertView.findViewById(R.id.img_area);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				setImageAreaSize( holder.imageArea , circleGridSpec.imageSize );

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setTextColor( getResources().getColor(R.drawable.comm_green) );
			holder.imageArea.setBackgroundDrawable(null);
			holder.newsNum.setVisibility(View.GONE);
			holder.tips.setText( StringUtil.formatDistance(shequnItem.distance));
			holder.tips.setVisibility( View.GONE );

			shequnItem.logoDrawable = shequnItem.logoDrawable  != null ? shequnItem.logoDrawable : new ImageDrawable(
					imageLoader.defaultBitmap);

			holder.image.setBackgroundDrawable(shequnItem.logoDrawable );
			holder.title.setText( shequnItem.name );

			return convertView;
		}

		private class ViewHolder {
			TextView title = null;
			TextView tips = null;
			TextView newsNum = null;
			ImageView image = null;
			View imageArea = null;
		}
	}

	/**
	 * Shows each news item's kind as the title over its image, with cells sized from pdGridSpec.
	 * Unlike the other grid adapters, it has no default for a null image.
	 */
	class NewsAdapter extends BaseAdapter {
		public String logTag = "MMemAdapter-TAG";
		protected Context context;
		protected ArrayList<NewsItem> items;
		protected LayoutInflater inflater;

		public NewsAdapter(Context con, List<NewsItem> l_data) {
			context = con;
			items = (ArrayList<NewsItem>) l_data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			NewsItem newsItem = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tips = (TextView) convertView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) convertView.findViewById(R.id.news_num);
				holder.imageArea = convertView.findViewById(R.id.img_area);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				setImageAreaSize( holder.imageArea , pdGridSpec.imageSize );

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageArea.setBackgroundDrawable(null);
			holder.tips.setVisibility(View.GONE);
			holder.newsNum.setVisibility(View.GONE);

			holder.title.setText(newsItem.kind);
			holder.image.setBackgroundDrawable(newsItem.image);
			return convertView;
		}

		private class ViewHolder {
			TextView title = null;
			TextView tips = null;
			TextView newsNum = null;
			ImageView image = null;
			View imageArea = null;
		}
	}

	/**
	 * Makes the area a square of the given pixel size, creating layout params when there are none.
	 * The cast assumes RelativeLayout params; a null area is only logged.
	 */
	void setImageAreaSize(View imgArea, int pixels) {
		if (imgArea != null) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imgArea
				.getLayoutParams();

			if (p == null) {
				p = new RelativeLayout.LayoutParams(pixels, pixels);
			} else {
				p.width = pixels;
				p.height = pixels;
			}
			imgArea.setLayoutParams(p);
		} else
			Logger.log(logTag, "imgArea:" + imgArea);
	}

	/**
	 * Replaces the user's avatar with the loaded bitmap, or sets it to null on failure so
	 * UserAdapter draws the default. It then queues a runnable on the requester's handler.
	 */
	public class UserImageCallback implements ImageCallback {
		VisitorItem iUser = null;

		public UserImageCallback(VisitorItem item) {
			iUser = item;
		}

		@Override
		public void onImageLoaded(Bitmap image) {
			if (iUser != null) {

				if (image != null)
					iUser.avatar = new ImageDrawable(image);
				else
					iUser.avatar = null;


				dataLoader.handler.post( new NearbyEmptyRunnable(this));
			}
		}

	}

	/**
	 * Follows the same pattern for a life channel's icon, with its own runnable type; a null icon
	 * is later replaced by PindaoAdapter's fallback.
	 */
	public class PindaoImageCallback implements ImageCallback {
		final HuashuoNearbyActivity activity = HuashuoNearbyActivity.this;
		PindaoInfo2 pindaoItem = null;

		public PindaoImageCallback(PindaoInfo2 item) {
			pindaoItem = item;
		}

		@Override
		public void onImageLoaded(Bitmap image) {
			if (pindaoItem != null) {

				if (image != null)
					pindaoItem.icon = new ImageDrawable(image);
				else
					pindaoItem.icon = null;


				dataLoader.handler.post( new NearbyAdapterNotifyRunnable(this));
			}
		}

	}

	/**
	 * Follows the same pattern for a group's logo; a null logo is later replaced by
	 * ShequnAdapter's fallback.
	 */
	public class ShequnImageCallback implements ImageCallback {
		final HuashuoNearbyActivity activity = HuashuoNearbyActivity.this;
		ShequnInfo shequnItem = null;

		public ShequnImageCallback(ShequnInfo item) {
			shequnItem = item;
		}

		@Override
		public void onImageLoaded(Bitmap image) {
			if (shequnItem != null) {

				if (image != null)
					shequnItem.logoDrawable = new ImageDrawable(image);
				else
					shequnItem.logoDrawable = null;


				dataLoader.handler.post( new NearbyAdapterRefreshRunnable(this));
			}
		}

	}

	/**
	 * Only a non-null bitmap replaces the image, so a failed load keeps the first drawable.
	 * Nothing is queued on the handler.
	 */
	class NewsImageCallback implements ImageCallback {

		NewsItem newsItem = null;

		public NewsImageCallback(NewsItem item) {
			newsItem = item;

		}

		@Override
		public void onImageLoaded(Bitmap image) {
			if (image != null && newsItem != null) {
				newsItem.image = new ImageDrawable(image);
			}

		}
	}

	/**
	 * Opens the given activity. Four targets get user_start set to true, while the feeds and
	 * nearby-users screens open with no extras.
	 */
	class ActivityLauncher implements View.OnClickListener {

		Class<?> targetClass = null;

		public ActivityLauncher(Class<?> cls) {
			targetClass = cls;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HuashuoNearbyActivity.this,targetClass);
			
			if(	targetClass.equals(PindaoJiaLifeFuncActivity.class)
				|| targetClass.equals(LbsBbsActivity.class)
				|| targetClass.equals(PindaoNearbyListActivity.class)
				|| targetClass.equals(HuashuoShequnNearbyActivity.class))
				intent.putExtra("user_start", true);
			
			HuashuoNearbyActivity.this.startActivity(intent);
		}

	}
}
