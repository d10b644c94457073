/*
 * Shows a paged list of the posts that one user has replied to: either the device user or the user
 * given by the launching intent. init runs the setup steps in a fixed order. Extras are read
 * first, because the views and the title choose their texts from name; then the state is cleared
 * and the first page is requested. loadPosts sends the location, the paging offset and uid to the
 * reply-posts URL, and the answer is held in response. parsePosts appends PostItem objects to
 * postList and advances page, and showPosts rebuilds the adapter over that list. Scrolling to the
 * end, pull-to-refresh and the footer all call loadPosts again, and page -2 marks that no further
 * pages exist.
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
import selnotia.net.HttpAsyncClient;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.image.AvatarLoader;
import selnotia.koudaits.R;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the list's scroll and item-click listener and the title layout's share
 * provider, so those widgets report back to this instance.
 */
public class LbbsUserReplyPostsActivity extends LbbsBaseActivity
							implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{		
	
	public static String logTag = "LbsBbsActivity-TAG";	
	
	protected Intent launchIntent = null;
	String extraString = null;
	int label = 0 ; 
	/**
	 * Sent with every opened post as the "pm" and "label" extras in onItemClick, in place of the
	 * post's own label.
	 */
	int pm = -1;
	
	View opArea = null;
	int opAreaHeight = 0;
	/**
	 * Assigned to every parsed PostItem, so each row has an avatar before any download finishes.
	 */
	Drawable defaultAvatar = null; // 匿名的头像
	
    ReplyPostAdapter adapter;
    LoadingStatusLayout loadingFooter = null;
    PullToRefreshListView listView;
    
    private List<PostItem> postList;
    
    View loadingView = null;
    TextView loadText = null;
    View loadResult = null;
    TextView retInfo = null;
    View refreshButton = null;
    View loadingMore = null;
    View newPostButton = null;
    
    // ===================================================
    
    String uid = null ;
    String name = null; 
    
    String title = null;
        
    JSONObject response = null;    
    
    double gpsLng = 0;
    double gpsLat = 0;
    String locAddr = null;
    
    /**
     * Blocks a second request while one is outstanding; parsePosts clears it when parsing throws.
     */
    boolean loading  = false;
    boolean pending = false;
    
    /**
     * Number of pages already loaded; the request offset is begin = page * pageSize. The value -2
     * means the last page has arrived and loadPosts must not request more. Example: after two full
     * pages page is 2, so the next request asks for begin 40, plen 20.
     */
    int page = 0;
    int pageSize = 20;
    /**
     * Snapshot of postList's size taken when a load starts. showPosts uses it to tell a first load
     * (full-screen status) from a next-page load (footer status), and to restore the scroll
     * position.
     */
    int listCount = 0;
    
    AvatarLoader imageLoader = null;  
    
    
    /**
     * While a pull-to-refresh is active, this lets loadPosts close the refresh header once no more
     * pages exist.
     */
    boolean refreshing = false;
    TitleLayout titleLayout = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
    	setContentView(R.layout.lbbs_post_list);
    
    	defaultAvatar = getResources().getDrawable(R.drawable.nm);
    	
    	imageLoader = new AvatarLoader(this);
    	
    	init();
    	
    }
    
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * image-loader callbacks run on the UI thread.
     */
    final Handler handler = new Handler();
    final Runnable refreshRunnable = new UserReplyPostsResultRunnable(this);
    
    
    /**
     * Static, so the fallback-location toast in loadGps appears at most once per process, across
     * all instances of this screen.
     */
    static boolean gpsToastShown = false;
    
    /**
     * Also re-run from onNewIntent. resetState comes before loadPosts so the first request starts
     * at offset 0 and showPosts treats it as an initial load.
     */
    void init(){
    	readIntentExtras();
    	
    	initViews();
    	
    	initTitle();
    	
    	resetState();
    	
    	loadPosts(); 
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	
    	// Replaces the stored intent, so the readIntentExtras call inside init reads the new uid
    	// and name rather than those of the first launch.
    	setIntent(intent);  
    	
    	init();
    }
    
    int maxDistance = Integer.MAX_VALUE;
    
    void readIntentExtras(){
    	
    	final Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        name = intent.getStringExtra("name");
		
    	// Without a uid extra, the list shows the device user's own replies, identified by the
    	// inherited udid.
    	uid = uid == null ? this.udid : uid;
    }
    
    void initViews() {
    	
		listView = (PullToRefreshListView) findViewById(R.id.list);
		
		listView.setOnRefreshListener(new ReplyPostsRefreshListener(this));    
        
		// The null check keeps the second init from onNewIntent from adding a second footer to the
		// list.
		if(loadingFooter == null){
			loadingFooter = new LoadingStatusLayout(this);
			listView.addFooterView(loadingFooter);
		}
		
		loadingFooter.setRefreshListener(new ReplyPostsFooterRefreshListener(this));

		
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        loadText = (TextView)findViewById(R.id.loadText);
        loadResult = findViewById(R.id.load_result);
        retInfo = (TextView)findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new ReplyPostsRetryClickListener(this));
    	
    	loadingMore = findViewById(R.id.loading_more);
    	
    	newPostButton  = findViewById(R.id.new_post_btn);
    	newPostButton.setVisibility(View.GONE);
    	newPostButton.setOnClickListener(new ReplyPostsNewPostClickListener(this));    	
   
        
     	this.opArea = findViewById(R.id.op_area);
     	opAreaHeight = opArea.getLayoutParams().height;
     	
     	 
     	final TextView myPostButton = (TextView)findViewById(R.id.my_post_btn);     	
     	final TextView myReplyButton = (TextView)findViewById(R.id.my_reply_btn);    	
     	
     	// A name extra means another user's list, so both tab buttons switch to third-person
     	// labels; name is already set here because readIntentExtras runs first.
     	if(name != null){
    	 myPostButton.setText(getString(R.string.lbbs_his_posts));
    	 myReplyButton.setText(getString(R.string.lbbs_his_replys));
     	}
     	
      	myPostButton.setOnClickListener(
    		 new MyPostClickListener(this)
    	 );    
      	
      	myReplyButton.setOnClickListener(
     		 new MyReplyClickListener(this)
     	 );  
    }

	void initTitle(){
  	   titleLayout = (TitleLayout)findViewById(R.id.title_area);
  	   	   
  	   // With name set, the title is the name followed by the lbbs_someones_replys text; without
  	   // it, the own-replies string is used.
  	   String text = name == null ? getString(R.string.lbbs_myreplys): name + getString(R.string.lbbs_someones_replys) ; 
  	   
  	   titleLayout.setTitle(text);
  	   titleLayout.setRefreshListener(new UserReplyPostsTitleRefreshListener(this));
  	   titleLayout.setShareListener(this);
  	   
  	   titleLayout.setRetListener(new UserReplyPostsReturnClickListener(this));
  	   titleLayout.showButtons(true, true, true);
  	   	   
    }

    
	@Override
	public PortalInfo getPortalInfo(){
		 PortalInfo info = null;
		
    	 if(name == null){
        	 info = InnerPage.buildItem(getString(R.string.lbbs_myreplys));
    	 }else{
        	 info = InnerPage.buildItem(getString(R.string.lbbs_his_replys));    		 
    	 }
    	 
         // The string "." + name + "." + uid is appended to the shared content only when another
         // user's list is shown.
         if(name != null)
			 info.content += "." + name + "." + uid;
         
         return info;
	}	
    
    void resetState(){
    	
    	// Dropping postList and adapter makes the next showPosts treat the data as a fresh first
    	// page.
    	postList = null;
    	
    	adapter = null;
    	
    	page = 0;
    	
    	listCount = 0;
    	
    }
    
    /**
     * Reads longitude, latitude and address from application-wide values. Each read has its own
     * try block, so a missing value (which fails unboxing) or a wrongly typed one leaves only that
     * field at its previous value, and the other fields still load.
     */
    void loadGps(){
    	
       	SelnotiaApplication app = (SelnotiaApplication)getApplication();
    	
    	try{
    		gpsLng = (Double)app.getValue("gps_lng");
    	}catch(Exception e){
    		Logger.log(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    	} 
    	
    	try{
    		gpsLat = (Double)app.getValue("gps_lat");
    	}catch(Exception e){    	
    		Logger.log(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    	} 
    	
    	try{
    		locAddr = (String)app.getValue("loc_addr");
    	}catch(Exception e){  
    		Logger.log(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    	} 
    	
    	
    	//得不到GPS参数的时候直接用上次的
    	if((Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1 ){
    		
    		// A sum of absolute values under 0.1 counts as no fix. For example, lng 0.05 and lat
    		// 0.03 give 0.08, so the values saved in kvStore are used instead.
    		Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
    		
    		String lngStr = kvStore.getValue("gps_lng");
    		String latStr = kvStore.getValue("gps_lat");
    		
    		// Non-numeric stored text parses as 0.0, but it is still applied below as long as both
    		// strings are non-null.
    		double savedLng = StringUtil.isNumeric(lngStr) ? Double.parseDouble(lngStr) : 0.0 ;
    		double savedLat = StringUtil.isNumeric(latStr) ? Double.parseDouble(latStr) : 0.0 ;
    		
    		// The address is replaced from the store before the null check on the stored
    		// coordinates.
    		locAddr = kvStore.getValue("loc_addr");
    		
    		if(lngStr != null && latStr != null){
        		this.gpsLng = savedLng;
            	this.gpsLat = savedLat;
            	
            	// Null, the literal "null", or text shorter than three characters is replaced with
            	// the unknown-place label.
            	locAddr = (locAddr == null || locAddr.equals("null") || (locAddr.length() < 3)) ? "未知地点" : locAddr ;
            	
            	String msg = locAddr + "(" + StringUtil.formatDouble( savedLng, 2 )+ "," + StringUtil.formatDouble( savedLat, 2) + ")";
        		
            	if(gpsToastShown == false){
                	Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + msg, Toast.LENGTH_LONG).show();            		
            	}
            	
            	gpsToastShown = true;
        	} 
    		
    	}
    	
    	String msg = (locAddr == null || locAddr.equals("null") || (locAddr.length() < 3)  ? "未知地点" : locAddr)
    			+ "(" + StringUtil.formatDouble( gpsLng, 3 )+ "," + StringUtil.formatDouble( gpsLat, 3) + ")";
    	
    }
        
    final void loadPosts() {
    	// Page -2 is checked before the loading flag, so at the end of the data a pull-to-refresh
    	// is closed at once and no request is sent.
    	if(page == -2){
    		
    		//没有更新
    		if(refreshing)
    			listView.onRefreshComplete();
    		
    		refreshing = false;
    		return;
    	}
    	
    	if (loading)
			return;
    	
    	loading = true;
    	
    	listCount = postList == null ? 0 : postList.size();
    	
        loadResult.setVisibility(View.GONE);
    	
        // An empty list shows the full-screen spinner; otherwise the footer shows progress below
        // the existing rows.
        if(listCount == 0){
           	loadingView.setVisibility(View.VISIBLE);
           	loadResult.setVisibility(View.GONE);    	 
        }else{
        	loadingFooter.showLoading();
        }
        
        // The location is read again for every request, so each page is fetched with the latest
        // known coordinates.
        loadGps();
        
		// The offset is page * pageSize, so page 1 requests begin 20, plen 20; the reply goes to
		// PostsRequestCallback.
		new HttpAsyncClient(kvStore).postByResource(
			R.string.reply2posts_url ,new PostsRequestCallback(this),
			new Object[]{
			"gps_lng", gpsLng,
			"gps_lat", gpsLat,
			"begin" , page * pageSize,
			"plen" , pageSize,
			"addr" , locAddr,
			"uid" , uid
			}
		);  
    }
    
    void showPosts() {
    	
    	try {	    	
	        loadingFooter.hideStatus();
	        
	        // A null response or ret false counts as a failure, and how it is handled depends on
	        // whether rows are already shown.
	        if (response == null || !response.getBoolean("ret")) {
	        	
	        	// With nothing shown, the error text and the retry button fill the screen; the
	        	// server's msg is added when there is a response.
	        	if(listCount <= 0){
	            	String msg = response != null ? ( "原因：" + response.getString("msg")) : "";
	            	retInfo.setText("获取帖子列表失败" + msg);
	            	loadResult.setVisibility(View.VISIBLE);
	        	}else{
	        		// With rows already shown, an explicit ret false ends paging silently (page
	        		// -2). A null response only shows an error in the footer, whose refresh
	        		// listener can retry.
	        		if(response != null && !response.getBoolean("ret")){
	        			page = -2;
	        		}else{
		            	String msg = response != null ? ( "原因：" + response.getString("msg")) : "";
		            	loadingFooter.showError("获取帖子列表失败!" + msg);
	        		}
	        	}
	        	
	        } else {
	          // A new adapter is built over the same postList after each success, and setting it
	          // resets the scroll position, hence the setSelection below.
	          adapter = new ReplyPostAdapter(this, postList);
	          listView.setAdapter(adapter);
	          listView.setOnItemClickListener(this);
	          listView.setOnScrollListener(this);
	          
	          // After the second page arrives, listCount is 20 (the size before this load), so
	          // selection 20 keeps the view near the boundary between old and new rows instead of
	          // jumping to the top; the first page uses 1.
	          int n =  listCount <= 0 ? 1 : listCount; 
	          
	          if(postList != null && postList.size() > 0){
	               listView.setSelection(n); //定位跳过已显示的条目
	          }
	          
	          // After the last page the footer stays hidden, because hideStatus already ran at the
	          // top.
	          if(page != -2){
	        	  loadingFooter.showLoadMore();
	          }
	        }    	
    	
    	} catch (Exception e) { 
    		// JSON errors here are only logged, and the status views stay as they were.
    		Logger.log(logTag,"" +  (e == null ? "null": e.getLocalizedMessage()));
    	}    		    	
    }
  
    /**
     * Appends one PostItem per element of the "list" array, then moves page on. A missing or
     * wrongly typed field in any element throws and stops the loop: the items added so far are
     * kept, page is unchanged and loading is cleared.
     */
    public void parsePosts() {
    	
    	JSONObject response = this.response;
    	
    	if(response == null)
    		return ;
    	
		try{     		
	        if (response.getBoolean("ret")) {
	        	
	        	JSONArray list = response.getJSONArray("list");

	            // Created lazily, so later pages append to the same list that resetState cleared.
	            if (postList == null)
	            	postList = new ArrayList<PostItem>();
	            
	            if(page == 0){
	            	try{
	            		if(pm >= 0){
	            			int cnt = this.label;
	            		}
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
	            
	            for (int i = 0; i < list.length(); i++) {                         
	                JSONObject item = list.getJSONObject(i);                         
	                PostItem post = new PostItem();
	                
	                post.distance = item.getInt("distance");
	                post.simple = item.getString("simple");
	                
	                post.createTime = item.getLong("create_time");
	                post.editTime = item.getLong("edit_time");
	                
	                post.imgId = item.getString("img_id");
	                
	                post.postId = item.getString("post_id"); 
	                post.replyNum = item.getLong("reply_num");
	                
	                post.subject = item.getString("subject");
	                
	                post.uid = item.getString("uid");
	                post.userName = item.getString("user_name");
	                
	                post.kind = item.getString("kind");
	                post.kindId = item.getString("kind_id");
	                
	                post.label = item.getInt("label");
	                
	                post.audioId = item.getString("audio_id"); 
	                post.audioLen = item.getLong("audio_len");// 录音
	                
	                // 默认头像
                	post.defaultAvatar = defaultAvatar ;	                
	                // tx_id is optional; if it is absent, txId becomes null and the row keeps the
	                // default avatar.
	                try{
		                post.txId = item.getString("tx_id");
		                // The value "0" means there is no avatar, so no download is started.
		                if(post.txId != null && !post.txId.equals("0"))
		                	imageLoader.loadAvatar(post.txId, new AvatarLoadCallback(post));         	
	                }catch(Exception e){
	                	post.txId = null;
	                }

	                // These drawables wrap whatever loadAvatar returns at once. ImageLoadCallback
	                // later swaps in the downloaded bitmap: type 0 for the avatar and 1 for the
	                // post image.
	                post.avatarDrawable = post.txId == null || post.txId.equals("0") ? null : 
	                  	new ImageDrawable(imageLoader.loadAvatar(post.txId, new ImageLoadCallback(post, 0)));	                	 	                  	
	                  	
                    post.imgDrawable = post.imgId == null || post.imgId.equals("0") ? null : 
                	  	new ImageDrawable(imageLoader.loadAvatar(post.imgId, new ImageLoadCallback(post, 1)));	                	 	                  	
                	  	
	                postList.add(post);
	            }                
	            
	            // A short page means the server has no more. For example, 7 items with pageSize 20
	            // sets page -2, while exactly 20 items moves to the next page, so a final full
	            // page is followed by one more request that comes back short.
	            if(list.length() < pageSize){// 没有了
	            	page = -2;
	            }else{
	            	page += 1;
	            }
	            
	        }   
	        
        }catch(Exception e){
        	loading = false;        	
        	Logger.log(logTag,"" +  e.getMessage());
        }
        
    }   
    
    /**
     * Opens the card list for the post's kind, passing its kind id, kind name and label.
     */
    class KindClickListener implements View.OnClickListener {
		  
		  PostItem post = null;
		  
		  public KindClickListener(PostItem post_){
			  post = post_;
		  }
	
		  @Override
		  public void onClick(View v) {
			  if(post != null){
				  Intent intent  = new Intent(LbbsUserReplyPostsActivity.this , LbbsMainCardListActivity.class);
				  intent.putExtra("kind_id",post.kindId);
				  intent.putExtra("kind" ,post.kind);
				  intent.putExtra("label" ,post.label);
				  
				  LbbsUserReplyPostsActivity.this.startActivity(intent);
			  }
		  }
		  
	}
	  
	class UserClickListener implements View.OnClickListener {
		  
		  PostItem post = null;
		  
		  public UserClickListener(PostItem post_){
			  post = post_;
		  }
	
		  @Override
		  public void onClick(View v) {
			  if(post != null){
				  Intent intent = null ;
				  // The device user's own posts open UserHomeActivity and anyone else's open
				  // LbbsUserHomeActivity; the same three extras are sent in both cases.
				  if(post.uid.equals(LbbsUserReplyPostsActivity.this.udid)){
					  intent = new Intent(LbbsUserReplyPostsActivity.this, UserHomeActivity.class);
				  }else{
					  intent = new Intent(LbbsUserReplyPostsActivity.this, LbbsUserHomeActivity.class);
				  }
				  
				  intent.putExtra("uid",post.uid);
				  intent.putExtra("name" ,post.userName);
				  intent.putExtra("tx_id" ,post.txId);
				  
				  LbbsUserReplyPostsActivity.this.startActivity(intent);
			  }
		  }
		  
	} 
    
    /**
     * Used for the first avatar request in parsePosts. It sets avatarDrawable on the PostItem it
     * was made for, then posts a UI refresh.
     */
    class AvatarLoadCallback implements ImageCallback {

    	PostItem post = null;
    	
    	
    	public AvatarLoadCallback(PostItem post_) {
			post = post_;
		}

		@Override
		public void onImageLoaded(Bitmap image) {			
			if(post != null){
		    	if(image == null){
		    		post.avatarDrawable = null; //这个将从默认头像替换成空
		    	}else{
		        	post.avatarDrawable = new ImageDrawable(image);
		    	}	

		    	// The UI update is posted through the activity's handler, so it
		    	// does not run on the loader's thread.
		    	LbbsUserReplyPostsActivity.this.handler.post(new ImageDoneRunnable(LbbsUserReplyPostsActivity.this));
			}
		}
			
	}
    
    public class ImageLoadCallback implements ImageCallback {
		
		PostItem post = null;
		/**
		 * Decides which of the post's two drawables a finished download replaces; a null bitmap
		 * clears that drawable.
		 */
		int imageType = 0; // 0 -> 头像，1 -> 图像
    	
		public ImageLoadCallback(PostItem post_,int type_) {

			post = post_;
			imageType = type_;
		}

		@Override
		public void onImageLoaded(Bitmap image) {			
			
			if(post != null){
		    	if(image == null){
		    		if(imageType == 0){
		    			post.avatarDrawable = null;
		    		}else{
		    			post.imgDrawable = null;
		    		}
		    	}else{
		        	ImageDrawable drawable =  new ImageDrawable(image);
		        	if(imageType == 0){
		        		post.avatarDrawable = drawable;
		        	}else{
		        		post.imgDrawable = drawable;
		        	}
		    	}
		    		    	
		    	// Posted to handler, as in AvatarLoadCallback, so the refresh runs on the UI
		    	// thread.
		    	LbbsUserReplyPostsActivity.this.handler.post(new ImageDoneRunnable(LbbsUserReplyPostsActivity.this));
			}
		}

    }   
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// With first visible 12, 8 visible and total 20, the sum equals the total and the next
		// page is requested. loadPosts itself ignores repeats while a load is running or after
		// page -2.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
			loadPosts();
		}
	}

	/**
	 * No action; paging relies only on onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 belongs to the pull-to-refresh header, so position p maps to postList[p - 1];
		// positions beyond the last post, such as the footer, are ignored.
		if(postList == null || position < 1 || position - 1 >= postList.size())
			return;
		final PostItem post = postList.get(position - 1);

     	Intent intent = new Intent(this, LbbsPostViewActivity.class);     	     	
 
     	intent.putExtra("post_id", post.postId);
     	intent.putExtra("kind", post.kind); 
     	intent.putExtra("user_name", post.userName); 
     	intent.putExtra("uid", post.uid); 
      	
     	intent.putExtra("subject", post.subject); 
     	intent.putExtra("simple", post.simple); 
     	// The activity's label and pm are sent here, not the post's own label.
     	intent.putExtra("label", this.label);
     	intent.putExtra("create_time", post.createTime);     	
     	intent.putExtra("distance", post.distance);
     	
     	intent.putExtra("tx_id", post.txId);
     	
     	intent.putExtra("pm", this.pm);
     	
    	startActivity(intent); 		
		
	}	
}
