/*
 * Shows a paged list of users near the device. onCreate builds the title and list and loads the
 * first page. loadNearbyUsers reads the current coordinates, falling back to the last saved ones,
 * and posts them with a paging offset. The network callback stores the JSON in response and posts
 * responseTask to the UI thread. There, parseUserList appends the users and advances or ends
 * paging, and onResponse installs a new adapter or shows an error. The error goes full-screen when
 * nothing is loaded yet, and to the list footer otherwise. Scrolling to the bottom, the footer
 * buttons and the retry view fetch the next page. Avatars arrive later and refresh the adapter.
 */
package selnotia.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.pindao.VisitorItem;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGCNearbyUsersActivity extends SelnotiaBaseActivity 
implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	
	public static String logTag = "UserFriendReqList-TAG";
	
	/**
	 * Static, so the toast about using the last saved position appears at most once while the
	 * class stays loaded, across every instance of this screen.
	 */
	static boolean gpsToastShown = false;

	ListView listView;
	DgcUserAdapter adapter = null;
	List<VisitorItem> nearbyUsers;

	protected Intent intent = null;

	Drawable defaultAvatar = null;

	View loadingView = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView= null;
	
	LoadingStatusLayout loadingStatus = null;
	
	JSONObject response = null;
	
	double  gpsLng = 0;
	double  gpsLat = 0;
	String locAddr = null;
	

	
	/**
	 * Raised in loadNearbyUsers and cleared by responseTask before parsing, so scroll, footer and
	 * retry triggers cannot start overlapping requests.
	 */
	boolean requesting = false;
	boolean loaded = false;
	
	/**
	 * Index of the next page to request. The offset sent is page*pageLength, so page 2 starts at
	 * item 40. The value -2 means the data has ended and blocks further loads until resetList sets
	 * it back to 0.
	 */
	int page = 0;
	int pageLength = 20;
	/**
	 * Number of items held when the last request started; onResponse treats 0 as a first load and
	 * anything else as a next-page load.
	 */
	int count = 0;
	
	AvatarLoader imageLoader = null;
	
	boolean hasMore = false;
	
	DisplayUtil displayUtil = null;
	TitleSimpleLayout titleLayout = null;
	
	/**
	 * Built during construction on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	
	// handles the server response on the UI thread
	final Runnable responseTask = new Runnable(){
		@Override
		public void run() {
			requesting = false;
			parseUserList();
			onResponse();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must precede setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.dgc_nearby_user_list);
        
        defaultAvatar = getResources().getDrawable(R.drawable.nm);
        
        imageLoader = new AvatarLoader(this);
        displayUtil = new DisplayUtil(this);
        
        initTitle();
        initViews();
        
        resetList();
        loadNearbyUsers(); 
    }
    
    
    void initTitle(){
    	
        titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
        titleLayout.setTitle("附近的人");
        // The title action drops all items and reloads from page 0.
        titleLayout.setOPListener(
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetList();
				        loadNearbyUsers(); 
					}
		});
        titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
        titleLayout.setButtonsVisible(true, true);
        
    }
    
 
    void initViews(){

        listView = (ListView) findViewById(R.id.list);
        
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		loadingStatus = new LoadingStatusLayout(this);
		// The footer reports loading, error or load-more for pages after the first. Page only
		// advances on success, so both of its buttons re-request the page that last failed or is
		// next.
		listView.addFooterView(loadingStatus);
		loadingStatus.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNearbyUsers();
			}
		});
		loadingStatus.setLoadingMoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNearbyUsers();
			}
		});
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
        loadResultView = findViewById(R.id.load_result);
        retInfoText = (TextView)findViewById(R.id.ret_info);
        refreshView = findViewById(R.id.refresh);
        
        refreshView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadNearbyUsers();
					}
		});
        
                
    }
    
    /**
     * Clears the old list through the old adapter so the view redraws empty. It then drops both,
     * because the next successful response creates them anew.
     */
    void resetList(){
    	
    	if(nearbyUsers != null && adapter != null){
    		nearbyUsers.clear();
    		adapter.notifyDataSetChanged();
    	}
    	nearbyUsers = null;
    	adapter = null;
    	page = 0;
    	count = 0;
    	
    }
    
    /**
     * Each application value is read separately. A missing value fails on unboxing null, and a
     * wrong type fails the cast; the exception is logged and that field keeps its previous value.
     */
    void loadLocation(){
		
		SelnotiaApplication appInterface = (SelnotiaApplication)getApplication();
		
		try{ 
			gpsLng = (Double) appInterface.getValue("gps_lng");
		}catch(Exception e){
			Logger.log(logTag,""+(e!=null? e.getLocalizedMessage():"null"));
		}
		try{ 
			gpsLat = (Double) appInterface.getValue("gps_lat");
		}catch(Exception e){
			Logger.log(logTag,""+(e!=null? e.getLocalizedMessage():"null"));
		}
		
		try{ 
			locAddr = (String) appInterface.getValue("loc_addr");
		}catch(Exception e){
			Logger.log(logTag,""+(e!=null? e.getLocalizedMessage():"null"));
		}
		
		// A sum of absolute values below 0.1, such as the 0,0 default, counts as not located, and
		// the values saved in kvStore are used instead. locAddr is taken from the store even if
		// the coordinates are not, and a non-numeric stored coordinate becomes 0.
		if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1){
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String gps_lng_str = kvStore.getValue("gps_lng");
			String gps_lat_str = kvStore.getValue("gps_lat");
			double gs_lng = 0, gs_lat = 0;
			if(StringUtil.isNumeric(gps_lng_str))gs_lng = Double.parseDouble(gps_lng_str);
			if(StringUtil.isNumeric(gps_lat_str))gs_lat = Double.parseDouble(gps_lat_str);
			locAddr = kvStore.getValue("loc_addr");
			if(gps_lng_str != null && gps_lat_str != null){
				gpsLng = gs_lng;
				gpsLat = gs_lat;
				// A null address, the text null, or one shorter than three characters is replaced
				// by a fixed placeholder.
				locAddr = (locAddr == null || locAddr.equals("null") || locAddr.length() < 3) ? "未知地点":locAddr;
				String loc_tips = "GPS定位较慢，使用上次的定位数据："+ locAddr+ "("+StringUtil.formatDouble(gs_lng, 2)+","+StringUtil.formatDouble(gs_lat, 2)+")";
				if(!gpsToastShown){
					Toast.makeText(this,loc_tips,Toast.LENGTH_LONG).show();
				}
				gpsToastShown = true;
				
			}
			
		}
		
		String loc_tips =  ((locAddr == null || locAddr.equals("null") || locAddr.length() < 3) ? "未知地点":locAddr)+ "("+StringUtil.formatDouble(gpsLng, 3)+","+StringUtil.formatDouble(gpsLat, 3)+")";
	}
    
    final void loadNearbyUsers(){
    	
    	if(page == -2){
			hasMore = false;
			return;
		}
    	
    	if(requesting)return;
    	requesting = true;
    	
    	loadLocation();
    	
    	// With nothing loaded yet, the full-screen spinner shows; otherwise loading shows in the
    	// footer.
    	count = nearbyUsers != null ? nearbyUsers.size() : 0;
    	
    	loadResultView.setVisibility(View.GONE);
    	loadingView.setVisibility(View.GONE);
    	loadingStatus.hideStatus();
    	
    	if(count <= 0){
    		loadingView.setVisibility(View.VISIBLE);
    	}else{
    		loadingStatus.showLoading();
    	}
    	
    	HttpAsyncClient httpClient = new HttpAsyncClient(kvStore);
		// The reply, which may be null, is stored in the shared response field and handled on the
		// UI thread. begin is page*pageLength and plen is the page size.
		httpClient.postByResource(R.string.nearby_users_url, 
				new JsonLoadCallback(){
					public void onLoaded(JSONObject json) {
						 try{
							 response = json;
							 handler.post(responseTask);
			    		}catch(Exception ee){
			        		Logger.log("TAG",""+ee.getMessage());
			        	} 
					}},
					new Object[]{"uid",udid, "gps_lng",gpsLng,"gps_lat",gpsLat,
			                "loc_addr",locAddr,"begin",page*pageLength,"plen",pageLength,});
    }
    
    /**
     * On success it wraps the whole accumulated list in a fresh adapter, so earlier pages stay
     * above the new items. On failure with count 0, the full-screen result view shows the server
     * msg and the list gets an empty adapter.
     */
    void onResponse(){
    	loadingView.setVisibility(View.GONE);
    	loadingStatus.hideStatus();
    	try{
    		if(this.response != null && this.response.getBoolean("ret")){
    				adapter = new DgcUserAdapter(DGCNearbyUsersActivity.this,nearbyUsers);
    				handler.post(new Runnable(){
    					public void run(){
    						listView.setAdapter(adapter);
    					}
    				});
    		}else{
    			JSONObject json = this.response;
    			if(count <= 0){
    				String reason = json!= null? "原因："+json.getString("msg"):"";
                	retInfoText.setText("无法获取数据."+reason);
                    loadResultView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new DgcUserAdapter(DGCNearbyUsersActivity.this,new ArrayList<VisitorItem>()));
    			}else{
    				// On a later page, not_have marks the end of the data: paging stops silently
    				// instead of showing an error.
    				if(json != null && json.optBoolean("not_have")){
    					page = -2;
    					loadingStatus.hideStatus();
    					return;
    				}
    				String reason = json!= null? "原因："+json.getString("msg"):"";
    				loadingStatus.showError("无法获取数据."+reason);
    			}
    		} 
    	}catch(Exception ee){
    		Logger.log(logTag,""+(ee== null? "null":ee.getLocalizedMessage()));
    	}
    }
    
    /**
     * Appends a successful reply's users to nearbyUsers, creating it on first use. A full page
     * advances page and a short one sets -2: with 20 per page, 20 items move page from 0 to 1,
     * while 7 items end paging.
     */
    public void parseUserList(){
		JSONObject json = this.response;
    	if(json != null){
	        try {
	        	if(json.getBoolean("ret")){
	        		
	        		JSONArray list = json.getJSONArray("list");
	        		
	        		if(nearbyUsers == null){
	        			nearbyUsers = new ArrayList<VisitorItem>();
	        		}
	        		
	            	for (int i = 0; i < list.length(); i++) {
	        			JSONObject jo = list.getJSONObject(i);
	        			 
	        			VisitorItem item = new VisitorItem();
	        			
	        			// These two times are optional; a missing one is logged and the item is
	        			// kept.
	        			try{
	        				item.saveTime = jo.getLong("save_time");
	        				item.updateTime = jo.getLong("update_time");
	        			}catch (Exception ee){
	        				ee.printStackTrace();
	        			}
	        			// These keys are required. A missing one ends the loop, keeping the items
	        			// already added but leaving page unchanged.
	        			item.uid = jo.getString("uid");
	        			item.name = jo.getString("name");
	        			item.defaultAvatar = defaultAvatar;
	        			
	        			item.txId = jo.getString("tx_id");
	        			item.distance = jo.getLong("distance");
	        			
	        			// A tx_id of 0 or null gets the loader's default bitmap. Otherwise the
	        			// drawable wraps whatever loadAvatar returns now, and AvatarCallback
	        			// replaces it once loading finishes.
	        			item.avatar = (item.txId == null || item.txId.equals("0")) ? null : 
	        				new ImageDrawable(
    	    	    			imageLoader.loadAvatar(
    	    	    					item.txId,
    	    	    					new AvatarCallback(item)
    	    	    					)
    	    	    			);
	        			item.avatar = item.avatar==null ? new ImageDrawable(imageLoader.defaultBitmap) : item.avatar;
	        			nearbyUsers.add(item);
	        			
	        		}
	            	
	            	if(list.length() < pageLength){
	            		page = -2;
	            	}else{
	            		++page;
	            	}
	        	}
	        }catch(Exception e){
	        	requesting = false;
	        	Logger.log(logTag,""+e.getMessage());
	        }
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		
		Logger.log(logTag,"pos:"+position);
		
		// Positions count header views first. A tap on the footer yields an index past the list
		// and is ignored.
		int headers = listView.getHeaderViewsCount();
		int i = position - headers;
		if(i < 0 || nearbyUsers == null || nearbyUsers.size() <= i)return;
		
		VisitorItem item = nearbyUsers.get(i);
		
		Intent intent = new Intent(this,LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		startActivity(intent);
		
		return;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row, including the footer, is in view. Requiring loaded items
		// keeps it from repeating the initial request; busy or finished paging is filtered inside
		// loadNearbyUsers.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			if(nearbyUsers != null && nearbyUsers.size() > 0){
				loadNearbyUsers();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Sets its user's avatar to the loaded bitmap, or to null when none came. It then has
	 * whichever adapter is current redraw on the UI thread.
	 */
	public class AvatarCallback implements ImageCallback{
		
		VisitorItem user = null;
		
		public AvatarCallback(VisitorItem u){
			user = u;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(user != null){
				if(bitmap == null)user.avatar = null;
				else user.avatar = new ImageDrawable(bitmap);
		    	handler.post(new Runnable(){
					public void run(){
						if(adapter != null)adapter.notifyDataSetChanged();
					} 
				});
			}
		}
	};
}
