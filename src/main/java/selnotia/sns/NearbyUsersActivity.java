/*
 * Shows nearby users grouped into distance bands, with a title bar offering refresh, share and
 * back. loadNearbyUsers reads the current or last saved coordinates and posts them with a paging
 * offset, then the network callback stores the JSON in response. onResponse then runs on the UI
 * thread. On success it starts a LoadThread that appends the page through parseUserList and
 * regroups all users with groupByDistance. It then builds a DtListAdapter over the bands and
 * installs it on the UI thread. The requesting flag is shared with the title refresh. It stays
 * raised from the request until that adapter is installed or a failure is shown.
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
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.DtListAdapter;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.lbbs.VisitorGroup;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.pindao.VisitorItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyUsersActivity extends SelnotiaBaseActivity 
implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,CSShareLayout.PortalInfoProvider{
	
	public static String logTag = "UserFriendReqList-TAG";
	
	static boolean gpsToastShown = false;

	ListView listView;
	DtListAdapter adapter = null;
	List<VisitorItem> nearbyUsers; 
	/**
	 * Rebuilt from all of nearbyUsers after every successful page; the adapter is built on these
	 * bands, not on nearbyUsers.
	 */
	ArrayList<VisitorGroup> distanceGroups;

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
	 * Blocks overlapping requests. It is set in loadNearbyUsers and cleared once the response has
	 * been handled.
	 */
	boolean requesting = false;
	boolean loaded = false;
	
	int page = 0;
	/**
	 * With 40 per page, page 1 is requested from item 40, and a reply shorter than 40 ends paging.
	 */
	int pageLength = 40;
	int count = 0;
	
	AvatarLoader imageLoader = null;
	
	boolean hasMore = false;
	
	DisplayUtil displayUtil = null;
	TitleLayout titleLayout = null;
	
	final Handler handler = new Handler();
	
	// handles the server response on the UI thread
	final Runnable responseTask = new Runnable(){
		@Override
		public void run() {
			onResponse();
		}
	};
	
	/**
	 * Handed to setLimitCount on every new adapter.
	 */
	int maxGroupCount = Integer.MAX_VALUE;
	
	@Override
	public PortalInfo getPortalInfo(){
		return InnerPage.buildItem("附近的人");
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.lbbs_main_mem_list_grid);
        
        defaultAvatar = getResources().getDrawable(R.drawable.nm);
        
        imageLoader = new AvatarLoader(this);
        displayUtil = new DisplayUtil(this);
        
        initTitle();
        initViews();
        
        resetList();
        loadNearbyUsers(); 
    }
    
    
    void initTitle(){
    	
        titleLayout = (TitleLayout) findViewById(R.id.title_area);
        titleLayout.setTitle("附近的人");
        // Ignored while a request runs, so the list is not reset under a LoadThread that will
        // still append to it.
        titleLayout.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(requesting)return;
				resetList();
		        loadNearbyUsers(); 
			}
        });
        
        titleLayout.setShareListener(this);
        
        titleLayout.setRetListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NearbyUsersActivity.this.finish();
			}
        });
        
        // The user_start extra defaults to true; only an explicit false hides the title bar with
        // all its buttons.
        if(getIntent().getBooleanExtra("user_start",true)){
        	titleLayout.showButtons(true, true, true);
        	titleLayout.setVisibility(View.VISIBLE);
        }else{
        	titleLayout.setVisibility(View.GONE);
        }
       
        
    }
    
 
    void initViews(){

        listView = (ListView) findViewById(R.id.list);
        
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		// Footer buttons re-request the current page, which has not advanced if the last attempt
		// failed.
		loadingStatus = new LoadingStatusLayout(this);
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
		
		// Treats a position near 0,0 as not located and falls back to the values saved in kvStore.
		// The toast about this is shown once per class lifetime.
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
    
    /**
     * Returns at once after the last page (-2) or while a request is running. Otherwise it shows
     * the full-screen spinner for a first load, or footer loading for a later page, and posts the
     * request.
     */
    final void loadNearbyUsers(){
    	
    	if(page == -2){
			hasMore = false;
			return;
		}
    	
    	if(requesting)return;
    	requesting = true;
    	
    	loadLocation();
    	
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
     * The success path parses off the UI thread, then switches back to install the adapter, hide
     * the spinner and clear requesting, so no new request starts before the grouped list is shown.
     * On failure, requesting is cleared here at once.
     */
    void onResponse(){
    	
    	try{
    		if(this.response != null && this.response.getBoolean("ret")){
    			new LoadThread(new Runnable(){
					public void run() {
						parseUserList();
						groupByDistance();
						adapter = new DtListAdapter(NearbyUsersActivity.this, distanceGroups, displayUtil);
						adapter.setLimitCount(maxGroupCount);
						handler.post(new Runnable(){
		    				public void run(){
		    					listView.setAdapter(adapter);
		    					loadingView.setVisibility(View.GONE);
		    					requesting = false;
		    				}
		    			});
					}
    			}).start();
    		}else{
    			JSONObject json = this.response;
    			requesting = false;
    			loadingView.setVisibility(View.GONE);
    			loadingStatus.hideStatus();
    			if(count <= 0){
    				String reason = json!= null? "原因："+json.getString("msg"):"";
                	retInfoText.setText("无法获取数据."+reason);
                    loadResultView.setVisibility(View.VISIBLE);
                    // A failed first load shows an empty plain user list in place of the grouped
                    // one.
                    listView.setAdapter(new DgcUserAdapter(NearbyUsersActivity.this,new ArrayList<VisitorItem>()));
    			}else{
    				// On a later page, not_have means the data has ended: page -2 blocks further
    				// loads and no error is shown.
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
    		requesting = false;
    		Logger.log(logTag,""+(ee== null? "null":ee.getLocalizedMessage()));
    	}
    }
    
    /**
     * Sorts every loaded user into six bands, each covering (previous limit, limit]. A distance of
     * 100 lands in the first band, 101 in the second, and 0 in the first because the first lower
     * bound is -1. Each band takes the label at its own index, and a negative distance fits no
     * band.
     */
    public void groupByDistance(){
    	
    	int[] limits = new int[]{100,1000,5000,20000,100000,Integer.MAX_VALUE};
    	
    	String[] limitNames = new String[]{"离我0m","离我100m","离我1km","离我5km","离我20km",">100km",">100km"};
    	
    	distanceGroups = new ArrayList<VisitorGroup>();
    	
    	int last_limit = -1;
    	
    	for(int i=0; i < limits.length; i++){
    		int limit = limits[i];
    		VisitorGroup distanceGroup = new VisitorGroup();
    		distanceGroup.tips = limitNames[i];
    		distanceGroup.limit = limit;
    		// The cast holds because parseUserList creates nearbyUsers as an ArrayList; a null
    		// list makes every band empty.
    		distanceGroup.visitors = filterByDistance(
    				(ArrayList<VisitorItem>) nearbyUsers,last_limit,limit);
    		distanceGroups.add(distanceGroup);
    		
    		last_limit = limit;
    		
    		Logger.log(logTag,"dtlist-tips:"+
    				distanceGroup.tips+
    				" data-size:"+
    				(distanceGroup.visitors != null ? distanceGroup.visitors.size() : 0));
    	}
    	
    	// Walks backwards so removing an empty band does not shift the bands still to be checked.
    	for(int i = distanceGroups.size()-1; i >= 0; i--){
	    	VisitorGroup group = distanceGroups.get(i);
	    	if(group.visitors == null || group.visitors.size() == 0){
	    		distanceGroups.remove(group);
	    	}
	    }
    	
    }
     
    /**
     * Keeps, in original order, the users whose distance d meets lastLimit < d <= limit; a null
     * origin gives an empty list.
     */
    ArrayList<VisitorItem> filterByDistance(ArrayList<VisitorItem> origin,int lastLimit,int limit){
    	
    	ArrayList<VisitorItem> data = new ArrayList<VisitorItem>();
    	for(int i=0; origin != null && i < origin.size();i++){
			VisitorItem user = origin.get(i);
			long distance = user.distance;
			if(distance <= limit && distance > lastLimit){ 
				data.add(user);
			}
		}
    	return data;
    }
    
    /**
     * Runs on the LoadThread. It appends the page's users, creating the list on first use, then
     * either advances page or sets it to -2 when fewer than pageLength arrived.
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
	        			
	        			// Optional times; a missing one is only logged.
	        			try{
	        				item.saveTime = jo.getLong("save_time");
	        				item.updateTime = jo.getLong("update_time");
	        			}catch (Exception ee){
	        				ee.printStackTrace();
	        			}
	        			// Required keys; a missing one ends the loop, keeping the users already
	        			// added while page stays unchanged.
	        			item.uid = jo.getString("uid");
	        			item.name = jo.getString("name");
	        			item.defaultAvatar = defaultAvatar;
	        			
	        			item.txId = jo.getString("tx_id");
	        			item.distance = jo.getLong("distance");
	        			
	        			// A tx_id of 0 or null gets the default bitmap; any other value wraps the
	        			// loader's current result until NearbyAvatarCallback swaps it.
	        			item.avatar = (item.txId == null || item.txId.equals("0")) ? null : 
	        				new ImageDrawable(
    	    	    			imageLoader.loadAvatar(
    	    	    					item.txId,
    	    	    					new NearbyAvatarCallback(item)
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
		
		// A row is a distance band, whose grid cells open their users; the band's own row and the
		// footer hold no user.
		Object row = parent.getItemAtPosition(position);
		if(!(row instanceof VisitorItem))return;
		VisitorItem item = (VisitorItem) row;
		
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
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			if(nearbyUsers != null && nearbyUsers.size() > 0){
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * The bands hold the same VisitorItem objects as nearbyUsers, so updating the user here and
	 * redrawing the current adapter shows the new avatar in its band.
	 */
	public class NearbyAvatarCallback implements ImageCallback{
		
		VisitorItem user = null;
		
		public NearbyAvatarCallback(VisitorItem u){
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
	
    /**
     * Runs its task once on a new thread; every successful response starts its own.
     */
    class LoadThread extends Thread{
		
    	Runnable task = null;
    	
    	public LoadThread(Runnable t){
    		task = t;
    	}
    	
		@Override
		public void run() {
			task.run();
		}
	}
	
}
