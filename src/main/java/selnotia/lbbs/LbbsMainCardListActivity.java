/*
 * Shows one channel's home card: a header with logo, name, description, audio clip and join
 * buttons, and a body with posts, feeds, a visitor grid and a grid of related channels. onCreate
 * builds the image loaders, the cache and the HTTP requesters, reads the "kind", "kind_id" and
 * "label" extras, and hands start-up work to an AsyncJsonTask. reloadPage binds every view and
 * replays the current bbsInfo through bbsInfoCallback; it then either schedules delayedReload or
 * fetches channel data from the network. The parse methods turn JSON replies into the posts,
 * feeds, visitors and kindItems lists, and each image they request reports back through a callback
 * that posts uiRefresh on uiHandler. The two layout methods size their grids from the parsed lists
 * and store cell sizes in GridMetrics objects, which the adapters read when they inflate cells.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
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
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.HuashuoViewActivity;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.VisitorItem;
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.sns.FeedItem;
import selnotia.log.AsyncJsonTask;
import selnotia.log.DisplayUtil;
import selnotia.log.FlagUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayMiniLayout2;
import selnotia.widget.CSShareLayout;
import selnotia.widget.CardLayoutNetPd;
import selnotia.widget.ImageViewComm;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item-click listener for the post list through onItemClick, and it
 * supplies share data to CSShareLayout through getPortalInfo. Most view fields are assigned by
 * bindHeaderViews and bindBodyViews rather than by onCreate, so they stay null until those methods
 * have run.
 */
public class LbbsMainCardListActivity extends LbbsBaseActivity 
								implements AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{
		public static String logTag = "LbsMainCardListActivity-TAG";

		static boolean debugFlag = false;
		
		TextView postMoreView;
		TextView feedMoreView;
		TextView visitorMoreView;
		
		TextView totalNumView ;
		TextView todayNumView ;
		TextView fansNumView ;
		
		Drawable placeholderDrawable;
		
		HttpRequester cardRequest;
	    List<PostItem> posts ;
	    List<FeedItem>  feeds;
	    List<VisitorItem> visitors;
		
	    ListView postListView;
	    ListView feedListView;
	    GridView visitorGridView;
	    GridView pdGridView;
	    
	    View feedTipsArea ;
	    
	    /**
	     * Channel id from the "kind_id" extra. fetchNetData sends it as "id", loadCachedInfo uses
	     * it as the suffix of the cache key, and it is forwarded to every page launched from the
	     * "more" links.
	     */
	    String kindId ;
	    String kind ;
	    
	    TextView nameView ;
	    TextView descView ;
	    
		/**
		 * Related-channel cells built by parseKinds. The field is null until then, and
		 * layoutPdGrid swaps a null for an empty list so the adapter always gets a list.
		 */
		ArrayList<LbbsNewsActivity.NewsItem> kindItems = null;
		
		View netPdArea = null;
		View visitorsTipsArea = null;
	    
		View addNetPdPanel = null;
		View postTipsArea = null;
		
		CardLayoutNetPd netPdCard = null;

		protected Intent launchIntent = null;

		String descText = "";
		/**
		 * Default text that stays in place until setBbsInfoWidget reads "addr". A reply without
		 * "addr" leaves it unchanged.
		 */
		String address = "未知地址";
		
		/**
		 * Value of the "label" extra, or 0 when the extra is absent. onItemClick forwards it to
		 * the post view.
		 */
		int labelIndex = 0;
		
		/**
		 * Channel permission level, where -1 means none. setBbsInfoWidget copies the reply's "pm"
		 * here, or -1 when the key is absent, and onItemClick passes it on as the "pm" extra.
		 */
		int pmLevel = -1;
		
		Drawable defaultAvatar = null;
		
		ImageView logoView = null;
		TextView locAddrView = null;
		
		View opView = null;
		View addNetPdView = null;
		View contentBody = null;
		
		AudioPlayMiniLayout2 audioPlayer = null;
		
		View joinView = null;
		View joinedView = null;
		
		Drawable defaultLogo = null;
		
		String imgId = null;
		
		View loadingView = null;
		TextView loadTextView = null;
		View loadResultView = null;
		TextView retInfoView = null;
		
		View refreshView = null;
		
		JSONObject cachedJson = null;
		
		/**
		 * Both start at 0.0. They change only when a request-code-1 result carries "gps_lng" or
		 * "gps_lat", and fetchNetData sends whatever values they hold at that moment.
		 */
		double gpsLng  = 0.0;
		double gpsLat  = 0.0;
		
		String locAddr = null;
		
		boolean loadingFlag = false;
		boolean refreshingFlag = false;
		
		PindaoInfoCacher pindaoStore = null;
		DataCache localCache = null;
		
		DisplayUtil displayUtil = null;
		
		AvatarLoader imageFetcher = null;
		CutImageLoader imageLoader = null;
		CutImageLoader secondaryImageLoader = null;
		HttpRequester bbsInfoRequest = null;
		HttpRequester pdListRequest = null;
		HttpRequester feedRequest = null;
		HttpRequester netPdDelRequest = null;
		HttpRequester joinRequest = null;
		
		/**
		 * Set to true in setBbsInfoWidget when the reply gives pm >= 0 or creator true; no shown
		 * code sets it back to false. parseKinds reads it to decide whether items get close marks.
		 */
		boolean canManage = false;
		/**
		 * Channel info JSON read by setBbsInfoWidget and loadLogo. loadCachedInfo fills it from
		 * the local cache, and applyIntentData replays it through bbsInfoCallback even when it is
		 * null.
		 */
		JSONObject bbsInfo = null;
		
		/**
		 * Set from whether bbsInfo contains "plist". reloadPage uses it to choose between the
		 * one-second delayedReload and an immediate fetchNetData.
		 */
		boolean hasPlist = false;
		
		Runnable delayedReload = new DelayedReload(this);
		View.OnClickListener descClickListener = new DescClickListener(this);
		View.OnClickListener editClickListener = new EditClickListener(this);
		View.OnClickListener joinClickListener = new JoinClickListener(this);
		
		/**
		 * When true, the next setBbsInfoWidget call that finds audio_len > 0 resets the player,
		 * starts playback and clears the flag, so playback is triggered only once per request.
		 */
		boolean audioPendingPlay = false;
		
		TitleSimpleLayout titleLayout = null;
		
		HttpRequester.RequestListener bbsInfoCallback = new CardListCallback(this);
		
		/**
		 * Cell sizes are computed by layoutVisitorGrid and layoutPdGrid. Each layout method
		 * attaches its adapter only after the metrics are filled, so the adapters read final sizes
		 * when they inflate cells.
		 */
		GridMetrics visitorMetrics = new GridMetrics();
		GridMetrics pdMetrics = new GridMetrics();
		
		/**
		 * Created together with the activity, so it runs posted work on the thread that built the
		 * activity. Image callbacks post uiRefresh here instead of changing views themselves.
		 */
		final Handler uiHandler = new Handler();
		
		final Runnable uiRefresh = new UiRefreshRunnable(this);
		
		AdapterView.OnItemClickListener postClickListener = new CardPostItemClickListener(this);
		AdapterView.OnItemClickListener feedClickListener = new FeedItemClickListener(this);
		
		MessageDialog netPdDialog = null;
		
		LbbsNewsActivity.NewsItem selectedKind = null;
		
		AdapterView.OnItemLongClickListener pdLongClickListener = new PdLongClickListener(this);
		
		HttpRequester.RequestListener netPdDelCallback = new NetPdDelCallback(this);
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			// Window features must be requested before setContentView, which is why both calls
			// come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.lbbs_main3);

			// When the activity has no parent, this starts the main activity and calls finish. The
			// rest of onCreate still runs afterwards.
			redirectToMain();
			
			defaultAvatar = getResources().getDrawable(R.drawable.nm);
			
			// A 120-by-120 loader with corner radius 15. It serves the logo, the channel images
			// and the list divider bitmaps.
			imageLoader = new CutImageLoader(this,120,120);
			imageLoader.roundRadius = 15;
			
			localCache = new DataCache(this);

			bbsInfoRequest = new HttpRequester(this);
			cardRequest = new HttpRequester(this);
			
	        // Only the channel-info request shows a progress indicator; cardRequest keeps its
	        // default setting.
	        bbsInfoRequest.setShowProgress(true);
			
			imageFetcher = new AvatarLoader(this);
			
			readIntentExtras();
			
			// readIntentExtras runs before this line, so kindId and kind are already set when the
			// task with CardListImageLoader and CardListInitRunnable starts.
			new AsyncJsonTask(new CardListImageLoader(this),new CardListInitRunnable(this)).execute();
		}
		
		/**
		 * When getParent() is null, this page forwards "kind", "kind_id" and label 0 to
		 * DGCLbbsMainActivity and then finishes itself. readIntentExtras is called first because
		 * onCreate reaches this method before its own call to readIntentExtras.
		 */
		void redirectToMain(){
			if (getParent() == null) {
				readIntentExtras();
				
				Intent i = new Intent(this,DGCLbbsMainActivity.class);
				i.putExtra("kind", kind);
				i.putExtra("kind_id", kindId);
				
				i.putExtra("label", 0);
				
				startActivity(i);

				finish();
			}
		}
		
		/**
		 * The order of calls matters. The header and body bind methods set the view fields that
		 * initTitleArea and applyIntentData write to, and applyIntentData replays bbsInfo before
		 * hasPlist is checked. With hasPlist true, the reload waits 1000 ms through delayedReload;
		 * otherwise fetchNetData starts at once.
		 */
		void reloadPage(){
			 
			initDisplay();
			bindBodyViews();
			initTitleArea();
			applyIntentData();
			
			if(hasPlist){
				uiHandler.postDelayed(delayedReload, 1000L);
			}
			else
			{
				fetchNetData();
			}
		}
		
		
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);

			// setIntent must come before readIntentExtras. readIntentExtras, applyIntentData and
			// onBackPressed all call getIntent, and without this they would keep reading the first
			// intent's extras.
			setIntent(intent);
			readIntentExtras();
			
			reloadPage();
		}

		void readIntentExtras() {
			Intent i = getIntent();

			kindId = i.getStringExtra("kind_id");
			kind = i.getStringExtra("kind");
			
			labelIndex = i.getIntExtra("label", 0);
		}

		@Override
		public void onBackPressed() {
			// When the intent carries notify=true, the page finishes, starts HuashuoViewActivity
			// without a transition animation and then lets the default back handling run. Any
			// other intent just goes back.
			if (getIntent().getBooleanExtra("notify", false)) {
				Intent intent = new Intent(this, HuashuoViewActivity.class);

				finish();

				startActivityWithoutAnim(intent);

				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
		/**
		 * The listener is reset to bbsInfoCallback on every call, so the reply always goes there.
		 * The "id" parameter is kindId, the GPS pair stays 0.0 until a location result arrives,
		 * and "uid" is the stored "ibg_udid" value.
		 */
		void fetchNetData() {
			Logger.log(logTag, "into getNetData");
			
			bbsInfoRequest.setListener(bbsInfoCallback);
			
			bbsInfoRequest.request(R.string.bbs_index2_url, 
		    		new Object[] { 
					"id", kindId,
					"gps_lng",gpsLng,
					"gps_lat", gpsLat,
					"uid",kvStore.getValue("ibg_udid")
					});
			
		}
		 
		/**
		 * Shows the channel name from the "kind" extra before network data arrives; concatenating
		 * with "" turns a missing extra into the text "null". It hides opView, which
		 * setBbsInfoWidget shows again for managers. It then loads the logo for the "img_id"
		 * extra, replays bbsInfo through the callback and starts the visitor load.
		 */
		void applyIntentData(){
			
			Intent i = getIntent();
			
			String kind = i.getStringExtra("kind");
			i.getStringExtra("desc");
			i.getIntExtra("user_num", 0);
			
			nameView.setText("" + kind);
			
			opView.setVisibility(View.GONE);
			
			imgId = getIntent().getStringExtra("img_id");
			
			loadLogo();
			
			bbsInfoCallback.onParse(bbsInfo);
			bbsInfoCallback.onResult(bbsInfo);
			
			loadVisitorList();
		}
		
		/**
		 * The cache key is the pindao_info_kv_ string plus kindId. "creator" and "pm" are stripped
		 * so that setBbsInfoWidget, when given cached data, falls back to pm -1 and creator false
		 * and does not enable management controls. A missing entry or a swallowed parse error
		 * leaves the previous bbsInfo in place.
		 */
		void loadCachedInfo(){
			String val = localCache.getValue(getString(R.string.pindao_info_kv_) + kindId);
			
			if(val!=null)
			{
				try
				{
					bbsInfo = new JSONObject(val);
					
					if(bbsInfo!=null)
					{
						if(bbsInfo.has("creator"))
							bbsInfo.remove("creator");
						
						if(bbsInfo.has("pm"))
							bbsInfo.remove("pm");
					}
				}
				catch(Exception e)
				{
					
				}
			}
			
		}
		

		void initDisplay() {
			DisplayUtil.init(this);
			
			bindHeaderViews();
		}
		
		/**
		 * Resets the header to its not-joined look, with join shown and joined hidden; toggleJoin
		 * later swaps the two views. The name, address and op views share one edit listener.
		 */
		void bindHeaderViews(){
			logoView = (ImageView) findViewById(R.id.bbs_logo);
			logoView.setBackgroundDrawable(defaultLogo);
			 					
			nameView = (TextView)findViewById(R.id.name);
			locAddrView = (TextView)findViewById(R.id.loc_addr);
			
			locAddrView.setOnClickListener(editClickListener);
			nameView.setOnClickListener(editClickListener);
			
			opView = findViewById(R.id.op);
			opView.setOnClickListener(editClickListener);
			opView.setVisibility(View.GONE);
			
			joinView = findViewById(R.id.join);
			joinedView = findViewById(R.id.joined);
			
			joinView.setVisibility(View.VISIBLE);
			joinedView.setVisibility(View.GONE);
			
			if(joinView!=null)
				joinView.setOnClickListener(joinClickListener);
			
			if(joinedView!=null)
				joinedView.setOnClickListener(joinClickListener);
			
			descView = (TextView)findViewById(R.id.desc);
			 
			descView.setOnClickListener(descClickListener);
			
			audioPlayer = (AudioPlayMiniLayout2)findViewById(R.id.audio_play);
			
			audioPlayer.setListener(this);
			
		}
		
		/**
		 * Returns true only when the stored "login_phone" is present and equals the stored
		 * "ibg_udid". As a side effect it refreshes the udid field from the store.
		 */
		boolean isCurrentUser(){
			String loginPhone = kvStore.getValue("login_phone");
			udid = kvStore.getValue("ibg_udid");
			Logger.log(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);
			
			return (loginPhone!=null && loginPhone.equals(udid) );
		}
		
		/**
		 * Makes the item_title text inside area bold by setting fake bold on its paint. Does
		 * nothing when area or its title is missing.
		 */
		void highlightTitle(View area){
			if(area ==null || area.findViewById(R.id.item_title)==null)return;
			
			TextView titView = (TextView)area.findViewById(R.id.item_title);
			
			TextPaint tp;
			if(titView!=null)
				tp = titView.getPaint();
			else return;
			if(tp!=null)
				tp.setFakeBoldText(true);
		}
		
		/**
		 * Besides binding views, this clears the counts to empty text and hides the content body
		 * and the post, feed and add panels until data fills them. Clicks on the post list go to
		 * this activity's onItemClick.
		 */
		void bindBodyViews(){
			
			 
			displayUtil = new DisplayUtil(this);
			DisplayUtil.init(this);
			
			contentBody = findViewById(R.id.content_body);

			contentBody.setVisibility(View.GONE);
			 
			postListView = (ListView) findViewById(R.id.post_listview);
			postListView.setDivider(new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));
			postListView.setOnItemClickListener(this);
			
			feedListView = (ListView) findViewById(R.id.feed_listview);
			feedListView.setDivider(new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));
			
			// addNetPdPanel and addNetPdView (bound further down) both look up R.id.add_net_pd, so
			// they refer to the same view; showing or hiding either one affects both.
			addNetPdPanel = findViewById(R.id.add_net_pd);
			addNetPdPanel.setVisibility(View.GONE);
			
			netPdArea = findViewById(R.id.net_pd_area);
			netPdArea.setVisibility(View.GONE);
			 
			visitorsTipsArea = findViewById(R.id.visitors_tips_area);
			
			postTipsArea = findViewById(R.id.post_tips_area);	
			 
			feedTipsArea = findViewById(R.id.feed_tips_area);
			
			feedTipsArea.setVisibility(View.GONE);
			postTipsArea.setVisibility(View.GONE);
				
			highlightTitle(visitorsTipsArea);
			highlightTitle(postTipsArea);
			highlightTitle(feedTipsArea);
			highlightTitle(netPdArea);
				
			visitorGridView = (GridView)findViewById(R.id.visitor_gridview);
			pdGridView = (GridView)findViewById(R.id.pd_listview);
			
			visitorGridView.setSelector(R.anim.grid_light);
			pdGridView.setSelector(R.anim.grid_light);
			pdGridView.setOnItemLongClickListener(pdLongClickListener);
			
			totalNumView = (TextView)findViewById(R.id.total_num);
			todayNumView = (TextView)findViewById(R.id.today_num);
			fansNumView = (TextView)findViewById(R.id.fans_num);
			
			totalNumView.setText("");
			todayNumView.setText("");
			fansNumView.setText("");
			
			postMoreView = (TextView)findViewById(R.id.post_more);
			feedMoreView = (TextView)findViewById(R.id.feed_more);
			visitorMoreView = (TextView)findViewById(R.id.visitor_more);
			
			// Each "more" link opens its own list page with the current kind and kind_id.
			postMoreView.setOnClickListener(new LaunchClickListener(LbbsMainPostsActivity.class) );
			feedMoreView.setOnClickListener(new LaunchClickListener(LbbsMainFeedsActivity.class) );
			visitorMoreView.setOnClickListener(new LaunchClickListener(LbbsMainVisitorsActivity.class) );
			
			addNetPdView = findViewById(R.id.add_net_pd);
			addNetPdView.setVisibility(View.GONE);
			addNetPdView.setOnClickListener(
					new AddPdClickListener(this) );
			
			loadingView = findViewById(R.id.loading);
			loadTextView = (TextView)findViewById(R.id.loadText);
			loadResultView = findViewById(R.id.load_result);
			 
			retInfoView = (TextView)findViewById(R.id.ret_info);

			refreshView = findViewById(R.id.refresh);
			
			refreshView.setOnClickListener(new CardListRefreshClickListener(this));
		}
		
		// grid size: columns, cell height and cell width in px
		class GridMetrics{
			int itemHeight;
			int itemWidth;
			/**
			 * Starts at 6 columns. layoutVisitorGrid sets 5 and layoutPdGrid sets 4 before any
			 * cell is sized.
			 */
			int columns = 6;
		}
		
		/**
		 * Runs VisitorLoadCallback on an AsyncJsonTask with no follow-up runnable.
		 */
		void loadVisitorList(){
			
			new AsyncJsonTask(new VisitorLoadCallback(this),null).execute();
		}
		
		/**
		 * leave=true removes info from the joined-channel store, and false adds it. Each later
		 * step runs only if the previous one succeeded: the store change, then updatePindaoList,
		 * then the toast, saveUserList, the swap of the join and joined views, and a broadcast.
		 * The broadcast's action is the pindao_list_need_refresh string with op "refresh", so
		 * receivers for that action can reload. If either store step fails, nothing on screen
		 * changes.
		 */
		void toggleJoin(boolean leave,PindaoInfo2 info){
		    	boolean flag = false;
		    	
		    	if(leave)
		    	{
		    		flag = pindaoStore.removeItem(info);
		    	}
		    	else
		    	{
		    		flag = pindaoStore.addItem(info);
		    	}
		    	
		    	if(flag)
		    		flag = pindaoStore.updatePindaoList((ArrayList)null);
		    	
		    	if(flag)
		    	{
		    		
		    		String msg = "" ;
		    		if(leave)
		    			msg = getString(R.string.lbbs_not_join_success);
		    		else
		    			msg = getString(R.string.lbbs_join_success);
		    		
		    		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
		    		
		    		pindaoStore.saveUserList();

		    		if(leave)
		    		{
		    			joinView.setVisibility(View.VISIBLE);
		    			joinedView.setVisibility(View.GONE);
		    		}
		    		else
		    		{
		    			joinView.setVisibility(View.GONE);
		    			joinedView.setVisibility(View.VISIBLE);
		    		}
		    		
		    		String refreshList = getApplicationContext()
							.getResources().getString(R.string.pindao_list_need_refresh);
					
					Intent intent = new Intent(refreshList);
					intent.putExtra("op", "refresh");
					
					sendBroadcast(intent);
		    	}
		    }
		
		/**
		 * The logo view must be an ImageViewComm, as the cast requires. A round image is requested
		 * when bbsInfo exists and imgId is not "0"; a null imgId also takes this branch. The
		 * returned bitmap is set at once, and BackgroundCallback replaces it when loading ends.
		 * Example: imgId "0", or no bbsInfo, selects defaultLogo, and a null defaultLogo leaves
		 * the current background unchanged.
		 */
		void loadLogo() {
			
			logoView = (ImageView)findViewById(R.id.bbs_logo);
			((ImageViewComm)logoView).setImageUrl(imgId, true);
			
			Logger.log(logTag, "lbbs-logo img-id:" + imgId + " logo-view:" + logoView);
			
			Drawable drawable = null;

			if (bbsInfo != null && (imgId==null || !imgId.equals("0") )) {
				drawable = new ImageDrawable(imageLoader.getRoundImageAsync(imgId, new BackgroundCallback(logoView)));
			} else {
				drawable = this.defaultLogo;
			}

			if (drawable != null){
				logoView.setBackgroundDrawable(drawable);
			}
		}
		
		/**
		 * "kind", "desc", "audio_id", "audio_len" and "img_id" are read with throwing getters. A
		 * reply missing any of them skips permissions, counts, address and the hasPlist update.
		 * "pm" and "creator" are optional. The counts need "post_num", "reply_num" and
		 * "net_pd_num" but default "today_num" and "user_num" to 0. A failed "addr" read skips
		 * only the address.
		 */
		protected void setBbsInfoWidget() {

			Logger.log(logTag, "into setBbsInfoWidget! pjson:" + bbsInfo);
			if (bbsInfo != null) {
				try {
					titleLayout.setTitle("频道主页");
					
					nameView.setText("" + bbsInfo.getString("kind"));
					descText = "" + bbsInfo.getString("desc");
					descView.setText(descText);
					
					
					{
						// The player receives the id as text along with the length. It stays
						// visible only when the length is positive.
						int audioId = bbsInfo.getInt("audio_id");
						long audioLen = bbsInfo.getLong("audio_len");
						
						audioPlayer.setAudio("" + audioId, audioLen);
						
						if(audioLen>0 && audioPendingPlay)
						{
							audioPendingPlay = false;
							audioPlayer.resetPlayer();
							audioPlayer.startPlayback();
						}
						
						audioPlayer.setVisibility(audioLen>0?View.VISIBLE:View.GONE);
					
					}
					
					
					// logo
					imgId = bbsInfo.getString("img_id");
					loadLogo();
					
					int pm = -1;
					boolean isCreator = false;
					
					try{
						pm = bbsInfo.has("pm")? bbsInfo.getInt("pm") : pm;
					}catch(Exception e){
						
					}
					
					try{
						isCreator = bbsInfo.has("creator") ? bbsInfo.getBoolean("creator"):isCreator;
					}
					catch(Exception e){
						
					}
					
					Logger.log(logTag, "kind_pm:" + pmLevel + " pm:" + pm + " creator:" + isCreator);
					pmLevel = pm;
					
					// Example: pm 0, or creator true, shows the edit, add-channel and visitor
					// "more" controls. pm -1 with creator false leaves them as they were, because
					// nothing here hides them again.
					if (pm >= 0
							|| isCreator
							) {
						canManage = true;

						opView.setVisibility(View.VISIBLE);
						
						addNetPdView.setVisibility(View.VISIBLE);
						addNetPdPanel.setVisibility(View.VISIBLE);
						
						visitorMoreView.setVisibility(View.VISIBLE);
						visitorMoreView.setText("[更多]");
						
					}
					
					
					try {
						int postNum = bbsInfo.getInt("post_num");
						bbsInfo.getInt("reply_num");
						bbsInfo.getInt("net_pd_num");
						int todayNum = bbsInfo.has("today_num")?bbsInfo.getInt("today_num"):0;
						int userNum = bbsInfo.has("user_num")?bbsInfo.getInt("user_num"):0;
						
						totalNumView.setText("" + postNum);
						todayNumView.setText("" + todayNum);
						fansNumView.setText("" + userNum);
						
						postMoreView.setVisibility(View.VISIBLE);
						feedMoreView.setVisibility(View.VISIBLE);
					}
					catch(Exception e){e.printStackTrace();}
					
					try{
						address = bbsInfo.getString("addr");
						locAddrView.setText(address);
					 
					}
					catch(Exception e){e.printStackTrace();}
					
					// Read last, so a reply that fails earlier keeps the previous hasPlist value.
					hasPlist = bbsInfo.has("plist");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		/**
		 * Share data for CSShareLayout, built from the current kindId and kind.
		 */
		@Override
		public PortalInfo getPortalInfo(){
			return PortalFactory.create(kindId, kind);
		}
		
		/**
		 * The title's operation button shows the refresh drawable and routes clicks to
		 * TitleOpListener. setBbsInfoWidget later replaces this title text.
		 */
		void initTitleArea() {
			 

			titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
			
			titleLayout.setOPListener(new TitleOpListener(this));
			titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
			
			titleLayout.setButtonsVisible(true, true);
			
			titleLayout.setTitle(getString(R.string.dgc_pindao_index_title));
		}
	    
		/**
		 * posts is replaced with a new empty list first, so a null reply or "ret" false yields an
		 * empty list. A missing required key ends the loop through the outer catch and keeps the
		 * items parsed so far. "tx_id", "img" and "loc_addr" are optional.
		 */
		void parsePosts(JSONObject pdJson){
			

			posts = new ArrayList<PostItem>();
			
			try {
				if (pdJson != null && pdJson.getBoolean("ret")) {
					JSONArray pjsonArr = pdJson.getJSONArray("plist");

					for (int i = 0; i < pjsonArr.length(); i++) {
						JSONObject postJson = pjsonArr.getJSONObject(i);
						PostItem item = new PostItem();
						 
						item.createTime = postJson.getLong("create_time");
						item.postId = postJson.getString("post_id");
						item.replyNum = postJson.getLong("reply_num");
						item.subrNum = postJson.getLong("subr_num");
						item.subject = postJson.getString("subject");
						item.uid = postJson.getString("uid");
						item.userName = postJson.getString("user_name");
						item.audioId = postJson.getString("audio_id"); 
						item.audioLen = postJson.getLong("audio_len"); 
						item.flag = postJson.getInt("flag");

						item.defaultAvatar = defaultAvatar; 
						
						try {
							item.txId = postJson.getString("tx_id");
						} catch (Exception e) {
							item.txId = null;
						}
						
						try {
							item.hasImg = postJson.getBoolean("img");
						} catch (Exception e) {
							
						}
						
						if(postJson.has("loc_addr"))
							item.locAddr = postJson.getString("loc_addr");
						
						Drawable thumb = null;
						
						// With no tx_id, or tx_id "0", no image is requested and avatarDrawable
						// stays null. Otherwise two round-image requests go out, for slot 0 and
						// slot 1. Both write avatarDrawable, so the item holds the second
						// assignment now, and whichever callback finishes last wins later.
						if(item.txId == null || item.txId.equals("0"))
							thumb = null;
						else
							thumb = new ImageDrawable(imageFetcher.getRoundImageAsync(
									item.txId,
									new PostImageCallback(item,0))
									);
						
						item.avatarDrawable = thumb;
						
						Drawable avatar = null;
						
						if(item.txId==null || item.txId.equals("0"))
							avatar = null;
						else
							avatar = new ImageDrawable(imageFetcher.getRoundImageAsync(
									item.txId,
									new PostImageCallback(item,1))
									);
						
						item.avatarDrawable = avatar;
						 
						posts.add(item);
					}
				}
			} catch (Exception e) {
			}
		}
		
	

		/**
		 * feeds is replaced first, so a null reply or "ret" false leaves it empty. Every field
		 * except "cs" is required; a missing one prints the stack trace and keeps the feeds parsed
		 * before it. An avatar is requested for every feed, without the "0" check that parsePosts
		 * uses.
		 */
		void parseFeeds(JSONObject json) {

			try {
				
				feeds = new ArrayList<FeedItem>();
				
				if (json != null && json.getBoolean("ret")) {

					JSONArray jsonArr = json.getJSONArray("flist");
					
					for (int i = 0; i < jsonArr.length(); i++) {
						
						JSONObject item = jsonArr.getJSONObject(i);

						FeedItem feed = new FeedItem();

						feed.feedId = item.getString("feed_id");
						feed.userName = item.getString("user_name");
						feed.uid = item.getString("uid");
						feed.title = item.getString("title");
						feed.content = item.getString("content");
						feed.locAddr = item.getString("loc_addr");
						feed.msg = item.getString("msg");
						feed.kindId = item.getString("kind_id");

						feed.saveTime = item.getLong("save_time");
						feed.txId = item.getString("tx_id");
						
						try {
							feed.cs = item.getString("cs");
						} catch (Exception e) {
							
						}
						
						feed.avatarDrawable = new ImageDrawable(
								imageFetcher.getRoundImageAsync(feed.txId, 
										new FeedImageCallback(this,feed))	
								);
						
						feeds.add(feed);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		void parseVisitors(JSONObject json){
			parseList(json,"visitorlist");
		}
		
		/**
		 * Only "visitorlist" keeps its result, in visitors. That field is replaced before parsing,
		 * so a failed reply leaves visitors empty rather than null. Each entry requires "uid",
		 * "name" and "tx_id"; "pm", "creator" with "create_time", "distance" and "save_time" are
		 * optional. A tx_id of "0" leaves avatar null, which VisitorGridAdapter later replaces
		 * with the default bitmap.
		 */
		void parseList(JSONObject json,String listType) {
			
			List<VisitorItem> list ;
			
			
			if(listType.equals("mlist"))
				list = new ArrayList<VisitorItem>();
			else if(listType.equals("visitorlist"))
				list = (visitors = new ArrayList<VisitorItem>());
			else
				list = new ArrayList<VisitorItem>();
				
			try {
				if (json != null && json.getBoolean("ret")) {
					JSONArray array = json.getJSONArray(listType);

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);

						VisitorItem item = new VisitorItem();
						
						if(obj.has("pm"))
							item.pm = obj.getInt("pm");
						
						item.uid = obj.getString("uid");
						item.name = obj.getString("name");
						item.defaultAvatar = defaultAvatar;
						
						item.txId = obj.getString("tx_id");

						item.creator = false;
								
						try{
							if(obj.has("creator"))
							{
								item.creator = obj.getBoolean("creator");
								item.createTime = obj.getLong("create_time");
							}
						}
						catch(Exception e){
							
						}
						
						try
						{
							item.distance = obj.getLong("distance");
							
						}
						catch(Exception e)
						{
							
						}
						
						try
						{
							item.saveTime = obj.getLong("save_time");
						}
						catch(Exception e)
						{
							
						}
						
						Drawable visitorPhoto = null;
						if(item.txId!=null && !item.txId.equals("0"))
						{
							visitorPhoto = new ImageDrawable(imageFetcher.getRoundImageAsync(item.txId, new VisitorAvatarCallback(item) ));
						}
						
						item.avatar = visitorPhoto;
						
						list.add(item);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Uses five columns across the screen width minus 22 dp on each side, and each cell's
		 * height adds 16 dp for the name. Example at density 2 with screenWidth 720: 720 - 88 =
		 * 632, so itemWidth is 126 and itemHeight is 126 + 32 = 158. Seven visitors need (7 + 4) /
		 * 5 = 2 rows, so the grid is 6 + 316 = 322 px tall. visitors must be non-null, so
		 * parseVisitors has to run first.
		 */
		void layoutVisitorGrid() {
			visitorMetrics.columns = 5;
			visitorGridView.setNumColumns(visitorMetrics.columns);
			visitorGridView.setHorizontalSpacing(displayUtil.toPx(4));
			visitorGridView.setVerticalSpacing(displayUtil.toPx(2));
			
			int margin = DisplayUtil.dipToPx(this, 22.0) * 2;
			
			int totalWidth = DisplayUtil.screenWidth - margin;
			
			visitorMetrics.itemHeight = (int) (totalWidth /((double) visitorMetrics.columns) + DisplayUtil.dipToPx(this, 16.0) );
			visitorMetrics.itemWidth = (int) (totalWidth /((double) visitorMetrics.columns) );
			
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)visitorGridView.getLayoutParams();
			
			layoutParam.height = DisplayUtil.dipToPx(this, 3.0) + ((visitors.size() + visitorMetrics.columns - 1) / visitorMetrics.columns ) * visitorMetrics.itemHeight;
			visitorGridView.setLayoutParams(layoutParam);
			
			visitorGridView.setAdapter(new VisitorGridAdapter(this,visitors));
			
			visitorGridView.setOnItemClickListener(new VisitorItemClickListener(this));
		}
		
		/**
		 * A reply with "ret" false returns before kindItems is touched, while a null reply makes
		 * it an empty list. An item is checked when the store lists its id under "huashuo_pd". It
		 * shows a close mark only when canManage is already set and isCurrentUser is true. A
		 * missing key stops parsing and keeps the items read so far.
		 */
		void parseKinds(JSONObject pdJson) {
			
			try{
				if(pdJson!=null &&! pdJson.getBoolean("ret"))
					return;
				
				kindItems = new ArrayList<LbbsNewsActivity.NewsItem>();
				
				if (pdJson != null && pdJson.getBoolean("ret")) {
					JSONArray pdArr = pdJson.getJSONArray("pdlist");

					for (int i = 0; i < pdArr.length(); i++) {
						LbbsNewsActivity.NewsItem item = new LbbsNewsActivity.NewsItem();
						JSONObject obj = pdArr.getJSONObject(i);

						item.kind = obj.getString("kind");
						item.id = obj.getString("id");
						item.imgId = obj.getString("img_id");
						item.desc =  obj.getString("desc");
						
						item.image = new ImageDrawable(
								imageLoader.getRoundImageAsync(item.imgId,new KindImageCallback(item)));
						
						item.checked = pindaoStore != null? pindaoStore.indexOfItem(item.id, "huashuo_pd")>=0:false;

						item.showClose = canManage && isCurrentUser();
						
						kindItems.add(item);
						
						item = null;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		
		/**
		 * Uses four columns across the screen width minus 7 dp per side, with 5 dp taken off each
		 * cell's width for spacing. Example at density 2 with screenWidth 720: 692 / 4 = 173, so
		 * itemWidth is 163 and itemHeight is 173 + 34 = 207. Six channels make 2 rows and a 414 px
		 * grid. Unlike the visitor grid, no extra padding is added.
		 */
		void layoutPdGrid() {
			kindItems = kindItems == null ? new ArrayList<LbbsNewsActivity.NewsItem>() : kindItems;
			
			pdMetrics.columns = 4;
			pdGridView.setNumColumns(pdMetrics.columns);
			pdGridView.setHorizontalSpacing(displayUtil.toPx(5));
			pdGridView.setVerticalSpacing(displayUtil.toPx(0));
			
			int totalWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0) * 2;
			
			pdMetrics.itemHeight = (int) (totalWidth /((double) pdMetrics.columns) + DisplayUtil.dipToPx(this, 17.0) );
			pdMetrics.itemWidth = (int) (totalWidth /((double) pdMetrics.columns) ) - DisplayUtil.dipToPx(this, 5.0);
			
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)pdGridView.getLayoutParams();
			
			layoutParam.height = ((kindItems.size() + pdMetrics.columns - 1) / pdMetrics.columns ) * pdMetrics.itemHeight;
			pdGridView.setLayoutParams(layoutParam);
			
			pdGridView.setAdapter(new PdGridAdapter(this,kindItems));
			
			pdGridView.setOnItemClickListener(new PdItemClickListener(this));
		}
		
		/**
		 * pos includes list headers, so their count is subtracted. Positions outside the posts
		 * list, such as headers or footers, are ignored. The post view receives the post's fields
		 * plus this page's kind, label and pmLevel.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			
			
			int curPos = pos - postListView.getHeaderViewsCount();

			Logger.log(logTag, "list-pos:::" + curPos + " list-size:"
					+ (posts != null ? posts.size() : 0));

			if (posts != null && curPos < posts.size() && curPos >= 0) {
				PostItem post = posts.get(curPos);

				Intent intent = new Intent(LbbsMainCardListActivity.this,
						LbbsPostViewActivity.class);

				intent.putExtra("post_id", post.postId);

				intent.putExtra("kind", kind);
				intent.putExtra("user_name", post.userName);
				intent.putExtra("uid", post.uid);
				intent.putExtra("subject", post.subject);
				intent.putExtra("simple", post.simple);
				
				intent.putExtra("label", labelIndex);
				intent.putExtra("create_time", post.createTime);
				intent.putExtra("distance", post.distance);
				
				intent.putExtra("tx_id", post.txId);
				
				intent.putExtra("pm", pmLevel);
				
				startActivity(intent);

			}
		
		}
		
		/**
		 * Makes imgArea a width-by-width square. Existing layout params must be
		 * RelativeLayout.LayoutParams, as the cast requires, and are changed in place; when there
		 * are none, new ones are created. A null view is only logged.
		 */
		void setSquareSize(View imgArea,int width){
			RelativeLayout.LayoutParams imgParam = null;

			if (imgArea != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgArea.getLayoutParams();

				imgParam = layoutParams == null 
						? new RelativeLayout.LayoutParams(width,width)
								: layoutParams;

				if (layoutParams != null) {
					imgParam.width = width;
					imgParam.height = width;
				}

				imgArea.setLayoutParams(imgParam);
			} else {
				Logger.log(logTag, "imgArea:" + imgArea);
			}
		}
		
		/**
		 * Nothing happens when data is null, and resultCode is not checked. Code 100 refetches
		 * channel info. Code 1 takes a new location and keeps the old coordinates when an extra is
		 * missing. Code 2 applies an edit only when "edit" is true, updating the name, audio and
		 * logo.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			if(data!=null)
			{
				Logger.log(logTag, "onActivityResult: req:" + requestCode + " ret:" 
									+ resultCode + " intent:" + data);
				 

				if(requestCode == 100)
				{
					Logger.log(logTag, "refresh net-pd-list!");
					
					fetchNetData();
				}
				else if(requestCode == 1)
				{
					gpsLng = data.getDoubleExtra("gps_lng", gpsLng);
					gpsLat = data.getDoubleExtra("gps_lat", gpsLat);
					locAddr = data.getStringExtra("loc_addr");
					
					StringUtil.formatDouble(gpsLng, 3);
					StringUtil.formatDouble(gpsLat, 3);
					
					if(locAddr!=null && !locAddr.equals("null") && locAddr.length() >= 3 )
					{
						String addr = locAddr;
					}
				}
				else if(requestCode == 2)
				{
					if(data.getBooleanExtra("edit", false))
					{
						Logger.log(logTag, "into edit success!");
						
						nameView.setText(""+data.getStringExtra("kind"));
						
						String audioId = data.getStringExtra("audio_id");
						long audioLen = data.getLongExtra("audio_len", 0);
						
						audioPlayer.setAudio("" + audioId, audioLen);
						
						imgId = data.getStringExtra("img_id");
						
						loadLogo();
					}
				}
				
			}
		}
				
		/**
		 * The list passed in must be an ArrayList, because the constructor casts it. Each cell is
		 * sized from pdMetrics once, when it is inflated, and recycled cells keep that size.
		 * Binding shows item.image as it is at that moment; KindImageCallback swaps the drawable
		 * without triggering a refresh, so a loaded image appears on the next bind.
		 */
		class PdGridAdapter extends BaseAdapter {

			public String logTag = "MMemAdapter-TAG";
			
			protected Context context;
			protected ArrayList<LbbsNewsActivity.NewsItem> items;
			protected LayoutInflater inflater;

			public PdGridAdapter(Context context, List<LbbsNewsActivity.NewsItem> items) {
				this.context = context;
				this.items = (ArrayList<LbbsNewsActivity.NewsItem>) items;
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

				LbbsNewsActivity.NewsItem item = items.get(position);

				PdGridViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);

					holder = new PdGridViewHolder();

					holder.titleView = (TextView) convertView.findViewById(R.id.title);

					holder.tipsView = (TextView) convertView.findViewById(R.id.inner_tips);
					holder.newsNumView = (TextView) convertView.findViewById(R.id.news_num);

					holder.imageArea = convertView.findViewById(R.id.img_area);
					holder.imageView = (ImageView) convertView.findViewById(R.id.img);

					setSquareSize(holder.imageArea, pdMetrics.itemWidth);
					convertView.setLayoutParams(new AbsListView.LayoutParams(pdMetrics.itemWidth,pdMetrics.itemHeight));
					
					convertView.setTag(holder);
				} else {
					holder = (PdGridViewHolder) convertView.getTag();
				}

				holder.imageArea.setBackgroundDrawable(null);
				
				holder.tipsView.setVisibility(View.GONE);
				holder.newsNumView.setVisibility(View.GONE);
				
				holder.titleView.setText(item.kind);
				holder.imageView.setBackgroundDrawable(item.image);

				return convertView;
			}

			private class PdGridViewHolder {
				TextView titleView = null;
				TextView tipsView = null;
				TextView newsNumView = null;

				ImageView imageView = null;

				View imageArea = null;
			}

		}
		
		/**
		 * Like PdGridAdapter, it needs an ArrayList. Only the image area is sized, from
		 * visitorMetrics.itemWidth; the cell itself keeps the layout's params. The tip shows
		 * save_time, stored in seconds, after converting it to milliseconds. A null avatar is
		 * replaced by a drawable of the loader's default bitmap, which is stored back on the item.
		 */
		class VisitorGridAdapter extends BaseAdapter {

			public String logTag = "PostAdapter-TAG";
			
			protected Context context;
			protected ArrayList<VisitorItem> items;
			protected LayoutInflater inflater;

			public VisitorGridAdapter(Context context, List<VisitorItem> items) {
				this.context = context;
				this.items = (ArrayList<VisitorItem>) items;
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

				VisitorItem item = items.get(position);

				VisitorGridViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);

					holder = new VisitorGridViewHolder();

					holder.titleView = (TextView) convertView.findViewById(R.id.title);

					holder.tipsView = (TextView) convertView.findViewById(R.id.inner_tips);
					holder.newsNumView = (TextView) convertView.findViewById(R.id.news_num);

					holder.imageArea = convertView.findViewById(R.id.img_area);
					holder.imageView = (ImageView) convertView.findViewById(R.id.img);

					setSquareSize(holder.imageArea, visitorMetrics.itemWidth);
					convertView.setTag(holder);
				} else {
					holder = (VisitorGridViewHolder) convertView.getTag();
				}

				holder.newsNumView.setVisibility(View.GONE);
				
				holder.tipsView.setText(
						TimeUtil.formatTime(item.saveTime*1000L));
				
				{
					item.avatar = item.avatar == null ? new ImageDrawable(imageFetcher.defaultBitmap):item.avatar;
						holder.imageView.setBackgroundDrawable(item.avatar);
				}

				holder.titleView.setText(item.name);

				return convertView;
			}

			private class VisitorGridViewHolder {
				TextView titleView = null;
				TextView tipsView = null;
				TextView newsNumView = null;

				ImageView imageView = null;

				View imageArea = null;
			}

		}
	
		/**
		 * Each row shows the user name inside a colored HTML font tag before the title. The time
		 * turns red when save_time, in seconds, falls within the last 24 hours. Example: with now
		 * at 200000 s, a save_time of 150000 is above 200000 - 86400 = 113600, so it shows red.
		 */
		class FeedListAdapter extends BaseAdapter {

			public String logTag = "PostAdapter-TAG";
			
			protected Context context;
			protected ArrayList<FeedItem> items;
			protected LayoutInflater inflater;

			public FeedListAdapter(Context context, List<FeedItem> items) {
				this.context = context;
				this.items = (ArrayList<FeedItem>) items;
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

				FeedItem item = items.get(position);

				FeedListViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pindao_main_post_list_item, null);

					holder = new FeedListViewHolder();
					
					holder.titleView = (TextView) convertView.findViewById(R.id.title);
					
					holder.timeView = (TextView) convertView.findViewById(R.id.time);
					
					convertView.setTag(holder);
				} else {
					holder = (FeedListViewHolder) convertView.getTag();
				}
				
				String userName = String.format("<font color=#67A5D9>%s</font> ", item.userName);
				holder.titleView.setText(Html.fromHtml(userName+item.title));
				
				if(item.saveTime>System.currentTimeMillis()/1000L - 24*3600 )
					holder.timeView.setText(Html.fromHtml("<font color=red>" + TimeUtil.formatTime(item.saveTime*1000L) + "</font>"));
				else
					holder.timeView.setText(TimeUtil.formatTime(item.saveTime*1000L));

				return convertView;
			}

			private class FeedListViewHolder{
				TextView titleView = null;
				TextView timeView = null;
			}

		}

		/**
		 * numView is always hidden here. With no replies, the time shows the creation time, in red
		 * when it is within the last 24 hours. Otherwise it shows the reply total followed by "评"
		 * in red; for example, replyNum 2 and subrNum 1 give "3评". The voice mark shows when
		 * audioId is numeric and above 0, and the image mark shows when hasImg is set.
		 */
		class PostListAdapter extends BaseAdapter {

			public String logTag = "PostAdapter-TAG";
			
			protected Context context;
			protected ArrayList<PostItem> items;
			protected LayoutInflater inflater;

			public PostListAdapter(Context context, List<PostItem> items) {
				this.context = context;
				this.items = (ArrayList<PostItem>) items;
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

				PostItem item = items.get(position);

				PostListViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pindao_main_post_list_item, null);

					holder = new PostListViewHolder();
					
					holder.titleView = (TextView) convertView.findViewById(R.id.title);
					
					holder.timeView = (TextView) convertView.findViewById(R.id.time);
					
					holder.haveImgView = convertView.findViewById(R.id.have_img);
					holder.haveVoiceView = convertView.findViewById(R.id.have_voice);
					holder.postImageView = convertView.findViewById(R.id.post_img);
					
					holder.numView = (TextView) convertView.findViewById(R.id.num);
					
					convertView.setTag(holder);
				} else {
					holder = (PostListViewHolder) convertView.getTag();
				}
				
				holder.haveImgView.setVisibility(View.GONE);
				holder.haveVoiceView.setVisibility(View.GONE);
				
				String replyText = "" ;
				
				if(item.replyNum+item.subrNum>0)
					replyText = "<font color=#FD6C01>["+(item.replyNum+item.subrNum)+"]</font>";
				
				
				holder.numView.setVisibility(View.GONE);
				holder.numView.setText(""+(item.subrNum+item.replyNum));
				
				holder.titleView.setText(Html.fromHtml(FlagUtil.getFlagText(item.flag) + item.subject));
				
				String timeStr;
				if((item.subrNum+item.replyNum)<=0)
					timeStr = item.createTime > System.currentTimeMillis() / 1000 - 24*3600
					?"<font color=red>" + TimeUtil.formatTime(item.createTime * 1000) + "</font>"
					:TimeUtil.formatTime(item.createTime * 1000) ;
				else
					timeStr = "<font color=red>"+(item.subrNum+item.replyNum)+"评</font>";
				
				if(item.replyNum+item.subrNum<=0)
					if(item.createTime > System.currentTimeMillis() / 1000 - 24*3600)
						holder.timeView.setText(Html.fromHtml(timeStr) );
					else
						holder.timeView.setText(timeStr);
				else{
					holder.timeView.setText(Html.fromHtml(timeStr));
				}
				
				
				boolean hasImg = false;
				boolean hasVoice = false;
				
				if(StringUtil.isNumeric(item.audioId) && Integer.parseInt(item.audioId) > 0){
					hasVoice = true;
					holder.haveVoiceView.setVisibility(View.VISIBLE);
				}
				
				if(item.hasImg)
				{
					hasImg = true;
					holder.haveImgView.setVisibility(View.VISIBLE);
				}
				
				// the post image is shown only when the post has neither voice nor image marks
				holder.postImageView.setVisibility(!hasImg && !hasVoice?View.VISIBLE:View.GONE);

				return convertView;
			}

			private class PostListViewHolder {
				
				View haveImgView ;
				View haveVoiceView ;
				
				View postImageView = null;
				TextView titleView = null;
				TextView timeView = null;
				TextView numView = null;
			}

		}
		
		/**
		 * Ignores a null bitmap or a null item, keeping the earlier drawable, and posts no
		 * refresh.
		 */
		class KindImageCallback implements ImageCallback {
			LbbsNewsActivity.NewsItem item = null;

			public KindImageCallback(LbbsNewsActivity.NewsItem k) {
				item = k;
			}

			@Override
			public void onImageLoaded(Bitmap img) {
				if (img == null || item == null)
					return;

				item.image = new ImageDrawable(img);
			}
		}
		
		/**
		 * A failed load clears the avatar, and the adapter then substitutes the default bitmap. In
		 * both cases uiRefresh is posted to uiHandler, so the refresh runs on the handler's
		 * thread.
		 */
		public class VisitorAvatarCallback implements ImageCallback{
			 
			VisitorItem visitor = null;
			
			public VisitorAvatarCallback(VisitorItem visitor){
				this.visitor = visitor;
			}
			
			@Override
			public void onImageLoaded(Bitmap img) {
				if(visitor!=null)
				{
					if(img == null )
						visitor.avatar = null;
					else
						visitor.avatar = new ImageDrawable(img);
					
					 
					uiHandler.post(uiRefresh);
				}
			}
		}
	    
	    /**
	     * After writing the post's drawable, it posts uiRefresh to uiHandler.
	     */
	    public class PostImageCallback implements ImageCallback{
			PostItem post = null;
			int imageSlot = 0;// 0-thumb;1-avatar
			
			public PostImageCallback(PostItem post,int slot){
				this.post = post;
				imageSlot = slot;
			}
			
			@Override
			public void onImageLoaded(Bitmap img) {
				if(post!=null)
				{
					// Either slot writes avatarDrawable. A failed load clears it.
					if(img==null){
						post.avatarDrawable = null;
					}
					else{
						post.avatarDrawable = new ImageDrawable(img);
					}
						
					uiHandler.post(uiRefresh);
				}
			}
		}
	
	    /**
	     * Sets a loaded bitmap as the target's background. A null bitmap or a null target leaves
	     * the current background unchanged.
	     */
	    public class BackgroundCallback implements ImageCallback {

	    	View targetView = null;

	        public BackgroundCallback(View v) {
	            this.targetView = v;
	        }

	        @Override
	        public void onImageLoaded(Bitmap bitmap) {
	            if (targetView != null && bitmap != null) {
	         	    
	                targetView.setBackgroundDrawable(new ImageDrawable(bitmap));
	            }
	        }
	    }
	    
	    /**
	     * Opens targetClass with title_pos 1, plus kind and kind_id read at click time, so the
	     * values reflect the latest intent after onNewIntent.
	     */
	    class LaunchClickListener implements View.OnClickListener{
	    	Class<?> targetClass = null;
	    	public LaunchClickListener(Class<?> clazz){
	    		targetClass = clazz;
	    	}
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LbbsMainCardListActivity.this,targetClass);
				intent.putExtra("title_pos", 1);
				
				intent.putExtra("kind", kind);
				intent.putExtra("kind_id", kindId);
				
				startActivity(intent);
			}
	    	
	    }
}
