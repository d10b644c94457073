/*
 * Loads a recommendation page in one HTTP request carrying item counts and the last known GPS
 * position, then fills five grids from the five arrays in the JSON reply. onCreate must run
 * initTitle and initGrids before the request, because the callbacks write into the views those
 * methods look up, and loadGps before the request so the coordinates go out with it. Each show
 * method rebuilds its list, sets the grid height from the screen width, and installs an adapter
 * and a click listener over the new list. Images arrive later through ImageLoadedCallback, which
 * swaps the item's drawable and refreshes the adapters.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingDialog;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoMainActivity extends SelnotiaBaseActivity 
     implements HttpRequester.RequestListener, CSShareLayout.PortalInfoProvider{
    
    public static String logTag = "HuashuoMainActivity-TAG";
    
    /**
     * Each list stays null until its show method parses a reply, and each reload replaces the list
     * object instead of clearing it.
     */
    List<BbsKindItem> hsList = null;
    List<PindaoItem> tjList = null;
    List<PindaoItem> hotList = null;
    List<PindaoItem> nearbyList = null;
    List<PindaoItem> lastList = null;
    
    GridView hsGrid;
    
    GridView tjPindaoGrid = null;
    GridView hotPindaoGrid = null;
    GridView lastPindaoGrid = null;
    GridView nearbyPindaoGrid = null;
    
    HttpRequester dataLoader = null;
    
    ImageDrawable defaultImage = null;
    CutImageLoader imageLoader = null;
    
    /**
     * Comes from the "user_start" intent extra, default false, and decides whether the title bar
     * is shown.
     */
    boolean userStart = false;
    LoadingDialog loadingDialog = null;
    
    View loadingView = null;
    TextView loadText = null;
    
    View loadResultView = null;
    TextView retInfoView = null;
    View refreshView = null;
    
    /**
     * 0.0 marks an unknown position; loadGps fills these before the request is sent.
     */
    double gpsLng = 0.0;
    double gpsLat = 0.0;
    
    
    TitleLayout titleLayout = null;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.huashuo_main);
        
        // Must be read before initTitle, which uses it to choose the title bar's visibility.
        userStart = getIntent().getBooleanExtra("user_start", false);
        
        imageLoader = new CutImageLoader(this, 150, 150);
        defaultImage = new ImageDrawable(
        		imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new));
        
        // The default bitmap is handed to the loader as well as kept in defaultImage, which each
        // parsed item gets as its fallback.
        if (defaultImage != null){
        	imageLoader.defaultBitmap = defaultImage.getBitmap();
        }
        
        initTitle();
        
        initGrids();
        
        // Begin to load data from the server
        dataLoader = new HttpRequester(this);
        
        dataLoader.setListener(this);
        
        loadGps();
        
        // Parameters go as name/value pairs: one hs item, six hot, three tj, three last and six
        // nearby, plus the coordinates loadGps just set.
        dataLoader.request(R.string.huashuo_main_url,
        		           "hs_num", 1, "hotp_num", 6, "tjp_num", 3, "last_num", 3, "nearby_num", 6, 
				           "gps_lng", gpsLng, "gps_lat", gpsLat);
        
        DisplayUtil.getScreenWidth(this);
        
    }
    
    @Override
    public PortalInfo getPortalInfo(){
    	// Needs initTitle to have run first, since titleLayout is only set there.
    	return InnerPage.buildItem(titleLayout.getTitle());
    }
    
    /**
     * Registers this activity as the share provider, so getPortalInfo builds its item from the
     * title set here.
     */
    void initTitle(){
    	titleLayout = (TitleLayout)findViewById(R.id.title_area);
    	titleLayout.setTitle("推荐关注");
    	titleLayout.setRefreshListener(new HuashuoMainRefreshClickListener(this));
    	titleLayout.showButtons(true, true, true);
    	titleLayout.setShareListener(this);
    	
    	if (userStart){
    	    titleLayout.setVisibility(View.VISIBLE);
    	}
    	else{
    		titleLayout.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    }
    
    /**
     * Does nothing if the layout has no view with this id; called from onParse once a reply
     * arrives.
     */
    void focusTjPdTips(){
		View tipsView = findViewById(R.id.tj_pd_tips);
		
		if (tipsView != null){
			tipsView.setFocusable(true);
			tipsView.setFocusableInTouchMode(true);
			tipsView.requestFocus();
		}
    }
    
    /**
     * A failed cast, or a null value that cannot unbox, is caught and logged per coordinate, so
     * the other one can still load. A coordinate that fails keeps its earlier value, 0.0 on first
     * use.
     */
    void loadGps(){
    	SelnotiaApplication iApp = (SelnotiaApplication)getApplication();
    	 
        try{
    	    gpsLng = (Double)iApp.getValue("gps_lng");
        }
        catch(Exception e2){
            Logger.log(logTag, "" + (e2 != null ? e2.getLocalizedMessage() : "null"));
        }
        try{
            gpsLat = (Double)iApp.getValue("gps_lat");
        }
        catch(Exception e2){
            Logger.log(logTag, "" + (e2 != null ? e2.getLocalizedMessage() : "null"));
        }
    	
    	// no usable location yet: fall back to the last one stored
    	if (Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1){
    		
            Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
    		String sGpsLng = kvStore.getValue("gps_lng");
    		String sGpsLat = kvStore.getValue("gps_lat");
    		
    		if (StringUtil.isNumeric(sGpsLng)){
     		   Double.parseDouble(sGpsLng);
    		}
    		if (StringUtil.isNumeric(sGpsLat)){
      		   Double.parseDouble(sGpsLat);
    		}
    		
    		// Both stored strings must be present and parse as numbers, or neither coordinate is replaced.
    		if (StringUtil.isNumeric(sGpsLng) && StringUtil.isNumeric(sGpsLat)) {
        		gpsLng = Double.parseDouble(sGpsLng);
        		gpsLat = Double.parseDouble(sGpsLat);
    		}
    	}
    }
    
    /**
     * The click listeners set here capture the four lists while they are still null, so taps do
     * nothing until the show methods install listeners over the parsed lists.
     */
    void initGrids(){
    	loadingDialog = LoadingDialog.create(this, null);
        
    	hsGrid = (GridView)findViewById(R.id.grid_hot_hs);
        
        // Runs before the show methods read DisplayUtil.screenWidth to size their grids.
        DisplayUtil.init(this);
        int dWidth = DisplayUtil.getScreenWidth(this); 
        
        // The hs grid spans the screen width and is six rows of 30dp tall; if 30dp converts to
        // 60px the height is 360px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dWidth, 
        		DisplayUtil.dipToPx(this, 30.0) * 6);
        hsGrid.setLayoutParams(lp);
        
        hsGrid.setOnItemClickListener(new HuashuoMainItemClickListener(this));

    	
    	hotPindaoGrid = (GridView)findViewById(R.id.grid_pindao_hot);

        hotPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(hotList));

    	tjPindaoGrid = (GridView)findViewById(R.id.grid_pindao_tj);
    	tjPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(tjList));
    	
    	lastPindaoGrid = (GridView)findViewById(R.id.grid_pindao_last);
    	lastPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(lastList));
    	
    	nearbyPindaoGrid = (GridView)findViewById(R.id.grid_pindao_nearby);
    	nearbyPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(nearbyList));
    	
    	hotPindaoGrid.setSelector(R.drawable.list_item_selector);
    	tjPindaoGrid.setSelector(R.drawable.list_item_selector);
    	lastPindaoGrid.setSelector(R.drawable.list_item_selector);
    	nearbyPindaoGrid.setSelector(R.drawable.list_item_selector);
    	
    	
    	loadingView = findViewById(R.id.loading);
    	loadingView.setVisibility(View.GONE);
    	loadText = (TextView)findViewById(R.id.loadText);
    	
    	
    	loadResultView = findViewById(R.id.load_result);
    	retInfoView = (TextView)findViewById(R.id.ret_info);
    	
    	refreshView = findViewById(R.id.refresh);
    	// The refresh view sits inside the load-result panel that onResult shows when the query
    	// fails.
    	refreshView.setOnClickListener(new HuashuoMainMoreClickListener(this));
    	
    	loadingView.setVisibility(View.GONE);
    	
    }
    
    /**
     * Hides the failure panel, so a retry does not leave an old error message on screen.
     */
    @Override
    public void onRequestStart(){
    	loadingView.setVisibility(View.VISIBLE);
    	loadResultView.setVisibility(View.GONE);
    }
    
    /**
     * A null array leaves the earlier list and adapter as they were. Every field is required: a
     * missing key or wrong type throws and is caught, so the adapter is not set and hsList keeps
     * only the items parsed before the bad one.
     */
    public void showHsList(JSONArray json){
    	if (json == null){
    		return;
    	}
    	try{
    		
            hsList = new ArrayList<BbsKindItem>();
            
            for (int i = 0; i < json.length(); i++){
            	JSONObject item = json.getJSONObject(i);
            	
            	BbsKindItem tItem = new BbsKindItem();
            	
            	// reply_num and subr_num go into heatInteger and heatFraction.
            	tItem.voiceUrl = item.getString("audio_id");
            	tItem.imageUrl = item.getString("img_id");
            	tItem.heatInteger = item.getInt("reply_num");
            	tItem.heatFraction = item.getInt("subr_num");
            	tItem.title = item.getString("subject");
            	tItem.postId = item.getString("post_id");
            	
            	hsList.add(tItem);
            } 
            
            hsGrid.setAdapter(new BbsKindAdapter(this, hsList));
    	}
    	catch(Exception e1){
    		e1.printStackTrace();
    	}
    }
    
    public void showHotList(JSONArray json){
    	if (json == null){
    		return;
    	}
    	try{
    		
            hotList = new ArrayList<PindaoItem>();
                    
            for (int i = 0; i < json.length(); i++){
            	JSONObject item = json.getJSONObject(i);
            	
            	PindaoItem tItem = new PindaoItem();
            	
            	// join_num is optional: on failure joinNum keeps its default and parsing goes on.
            	// Every other field, desc included here, is required.
            	try{
            	   tItem.joinNum = item.getInt("join_num");
            	}
            	catch(Exception e1){
            		e1.printStackTrace();
            	}
            	
            	tItem.kind = item.getString("kind");
            	tItem.kindId = item.getString("kind_id");
            	tItem.audioId = item.getString("audio_id");
            	tItem.audioLen = item.getLong("audio_len");
            	tItem.imgId = item.getString("img_id");
            	tItem.desc = item.getString("desc");
            	
            	// The drawable wraps whatever loadCutImage returns now; ImageLoadedCallback
            	// replaces it when the bitmap for this item is loaded.
            	tItem.image = new ImageDrawable(
            			imageLoader.loadCutImage(tItem.imgId, new ImageLoadedCallback(tItem)));
            	tItem.defaultImage = defaultImage;
            	
            	hotList.add(tItem);
            	
            }       
            
            ViewGroup.LayoutParams lp = hotPindaoGrid.getLayoutParams();
            
            // Integer math, left to right: a 1080px screen gives 1080 / 3 = 360, then 720, then
            // 1440px; on 720px it is 960px.
            lp.height = DisplayUtil.screenWidth / 3 * 2 * 2;
            hotPindaoGrid.setLayoutParams(lp);
            
            hotPindaoGrid.setAdapter(new BbsKindAdapter2(this, hotList));
            // Replaces the listener from initGrids, whose list was still null.
            hotPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(hotList));
    	}
    	catch(Exception e1){
    		e1.printStackTrace();
    	}
    }
    
    
    /**
     * Same parsing as showHotList, except that desc is optional here, like join_num, and the grid
     * uses PindaoTjAdapter.
     */
    public void showTjList(JSONArray json){
    	if (json == null){
    		return;
    	}
    	try{
    		
            tjList = new ArrayList<PindaoItem>();
        
            for (int i = 0; i < json.length(); i++){
            	JSONObject item = json.getJSONObject(i);
            	
            	PindaoItem tItem = new PindaoItem();
            	
            	try{
               	   tItem.joinNum = item.getInt("join_num");
                }
                catch(Exception e1){
            		e1.printStackTrace();
                }
            	
            	
            	tItem.kind = item.getString("kind");
            	tItem.kindId = item.getString("kind_id");
            	tItem.audioId = item.getString("audio_id");
            	tItem.audioLen = item.getLong("audio_len");
            	tItem.imgId = item.getString("img_id");
            	
            	tItem.image = new ImageDrawable(
            			imageLoader.loadCutImage(tItem.imgId, new ImageLoadedCallback(tItem)));
            	tItem.defaultImage = defaultImage;
            	
            	try{
                	tItem.desc = item.getString("desc");
                }
                catch(Exception e1){
            		e1.printStackTrace();
                }
            	
            	
            	tjList.add(tItem);
            	
            }
       
            ViewGroup.LayoutParams lp = tjPindaoGrid.getLayoutParams();
            
            // One row of a third of the screen width plus 40px, e.g. 1080 / 3 + 40 = 400px.
            lp.height = DisplayUtil.screenWidth / 3 + 40;
            tjPindaoGrid.setLayoutParams(lp);
            
            tjPindaoGrid.setAdapter(new PindaoTjAdapter(this, tjList));
            tjPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(tjList));
            
    	}
    	catch(Exception e1){
    		e1.printStackTrace();
    	}
    }
    
    /**
     * Same field rules as showTjList: join_num and desc optional, the rest required, and a bad
     * required field aborts the rest of the list.
     */
    public void showLastList(JSONArray json){
    	if (json == null){
    		return;
    	}
    	try{
    		
            lastList = new ArrayList<PindaoItem>();
        
            for (int i = 0; i < json.length(); i++){
            	JSONObject item = json.getJSONObject(i);
            	
            	PindaoItem tItem = new PindaoItem();
            	
            	try{
               	   tItem.joinNum= item.getInt("join_num");
                }
                catch(Exception e1){
            		e1.printStackTrace();
                }
            	
            	tItem.kind = item.getString("kind");
            	tItem.kindId = item.getString("kind_id");
            	tItem.audioId = item.getString("audio_id");
            	tItem.audioLen = item.getLong("audio_len");
            	tItem.imgId = item.getString("img_id");
            	
           	    tItem.image = new ImageDrawable(
            				 imageLoader.loadCutImage(tItem.imgId, new ImageLoadedCallback(tItem)));
            	tItem.defaultImage = defaultImage;
            	
            	try{
                	tItem.desc = item.getString("desc");
            	}
            	catch(Exception e1){
            		e1.printStackTrace();
            	}
            		
            	lastList.add(tItem);
            }
       
            ViewGroup.LayoutParams lp = lastPindaoGrid.getLayoutParams();
            
            lp.height = DisplayUtil.screenWidth / 3 + 40;
            lastPindaoGrid.setLayoutParams(lp);
            
            lastPindaoGrid.setAdapter(new PindaoTjAdapter(this, lastList));
            lastPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(lastList));
            
    	}
    	catch(Exception e1){
    		e1.printStackTrace();
    	}
    }
    
    
    /**
     * Same field rules as showTjList, shown in a grid twice the tj grid's height.
     */
    public void showNearbyList(JSONArray json){
    	if (json == null){
    		return;
    	}
    	try{
    		
        	nearbyList = new ArrayList<PindaoItem>();
        
            for (int i = 0; i < json.length(); i++){
            	JSONObject item = json.getJSONObject(i);
            	
            	PindaoItem tItem = new PindaoItem();
            	
            	try{
               	   tItem.joinNum = item.getInt("join_num");
                }
                catch(Exception e1){
            		e1.printStackTrace();
                }
            	
            	tItem.kind = item.getString("kind");
            	tItem.kindId = item.getString("kind_id");
            	tItem.audioId = item.getString("audio_id");
            	tItem.audioLen = item.getLong("audio_len");
            	tItem.imgId = item.getString("img_id");
            	
            	
            	tItem.image = new ImageDrawable(
   				     imageLoader.loadCutImage(tItem.imgId, new ImageLoadedCallback(tItem)));
            	
            	tItem.defaultImage = defaultImage;
            	
            	try{
                	tItem.desc = item.getString("desc");
                }
                catch(Exception e1){
            		e1.printStackTrace();
                }
            		
            	nearbyList.add(tItem);
            }
       
            ViewGroup.LayoutParams lp = nearbyPindaoGrid.getLayoutParams();
            
            // Twice the tj row, e.g. 2 * (1080 / 3 + 40) = 800px on a 1080px screen.
            lp.height = 2 * (DisplayUtil.screenWidth / 3 + 40);
            nearbyPindaoGrid.setLayoutParams(lp);
            
            nearbyPindaoGrid.setAdapter(new PindaoTjAdapter(this, nearbyList));
            nearbyPindaoGrid.setOnItemClickListener(new PindaoItemClickListener(nearbyList));
            
    	}
    	catch(Exception e1){
    		e1.printStackTrace();
    	}
    }
    
	/**
	 * Returns true once the reply is handled without an exception, whether it reports success or
	 * failure. On success all five arrays must be present: getJSONArray throws on a missing key,
	 * the exception is caught, nothing is shown and false is returned.
	 */
	@Override
	public boolean onResult(JSONObject json){
	   loadingDialog.dismiss();
	   
	   boolean ret = false;
	   
	   try{
		   if (json != null && json.getBoolean("ret")){
		       JSONArray hsJArray = json.getJSONArray("hs_list");
		       JSONArray hotJArray = json.getJSONArray("hotp_list");
		       JSONArray tjJArray = json.getJSONArray("tjp_list");
		       JSONArray lastJArray = json.getJSONArray("last_list");
		       JSONArray nearbyJArray = json.getJSONArray("nearby_list");
		       
               showHsList(hsJArray);
               showHotList(hotJArray);
               showTjList(tjJArray);
               showLastList(lastJArray);
               showNearbyList(nearbyJArray);
		   }
		   else{
			   // A null reply shows the failure text with no reason; a reply without "msg" throws
			   // before the text is set, so the panel stays hidden and false is returned.
			   String extInfo = "";
			   
			   if (json != null){
				   extInfo = ("原因:" + json.getString("msg"));
			   }
			   
			   retInfoView.setText("首页信息查询失败！" + extInfo);
			   loadResultView.setVisibility(View.VISIBLE);
		   }
		   
		   ret = true;
	   }
	   catch(Exception e){
		   e.printStackTrace();
	   }
	   
	   return ret;
	}
	
	/**
	 * The loading view is hidden here, not in onResult. Always returns true.
	 */
	@Override
	public boolean onParse(JSONObject json){
		focusTjPdTips();
		
		loadingView.setVisibility(View.GONE);
		
		return true;
	}
	
	/**
	 * Holds the one item whose image it loads, so each item gets its own callback instance.
	 */
	class ImageLoadedCallback implements ImageCallback{
		
		PindaoItem entry = null;
        
		public ImageLoadedCallback(PindaoItem entry){
			this.entry = entry;
		}
		
            @Override
            public void onImageLoaded(Bitmap bitmap){
                // A null bitmap is ignored, so the item keeps its current drawable. Only the tj
                // and hot grids' adapters are notified.
                if (bitmap != null){
                	entry.image = new ImageDrawable(bitmap);
                	
                    BaseAdapter tjAdapter = (BaseAdapter)tjPindaoGrid.getAdapter();
                    if (tjAdapter != null){
                        tjAdapter.notifyDataSetChanged();
                    }
                    BaseAdapter hotAdapter = (BaseAdapter)hotPindaoGrid.getAdapter();
                    if (hotAdapter != null){
                        hotAdapter.notifyDataSetChanged();
                    }

                }
            }
    }
    
	/**
	 * Takes the list at construction, so each show method installs a new listener over its new
	 * list.
	 */
	class PindaoItemClickListener implements AdapterView.OnItemClickListener{

		List<PindaoItem> entries = null;
		
		public PindaoItemClickListener(List<PindaoItem> list){
			entries = list;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adp, View view, int pos, long id){
			Logger.log(logTag, "list-size:" + (entries != null ? entries.size() : 0)
					           + " pos:" + pos);
			
			// A null list or a position beyond its size only logs; otherwise the item's kind_id,
			// img_id and kind go to the card list screen.
			if (entries != null && entries.size() > pos){
				PindaoItem item = entries.get(pos);
				
            	Intent in = new Intent(HuashuoMainActivity.this, LbbsMainCardListActivity.class);
        	
            	in.putExtra("kind_id", item.kindId);
        	    in.putExtra("img_id", item.imgId);
        	    in.putExtra("kind", item.kind);
		
			    startActivity(in);
			}
		}
	}
	}
