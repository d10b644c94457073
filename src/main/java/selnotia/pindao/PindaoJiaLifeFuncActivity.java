/*
 * Shows the list of life channels from a single request with no parameters and no paging.
 * loadShops posts the request when the loading flag is clear. parseShops reads the response from
 * result and builds one PindaoItem per entry, marked as followed when followStore holds its id
 * under life_pd. It binds a PindaoJiaLifeAdapter when the screen was started with user_start, or a
 * PindaoJiaAdapter otherwise. Tapping a row opens the shop list with that entry's keyword and the
 * coordinates.
 */
package selnotia.pindao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.ShopListActivity;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.CommFunctionPage;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoJiaLifeFuncActivity extends SelnotiaBaseActivity implements AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{

	static boolean tipShown = false;
	
	public String logTag = "PindaoKindSelectAcvtivity-TAG";
	
	ListView listView = null;
	
	ArrayList<PindaoItem> items = null;
	PindaoJiaAdapter adapter = null;
	
	String[] kindNames = null;
	String[] kindIds = null;
	
	double gpsLng = 0, gpsLat = 0;
	String locAddr = null;
	
	View loadingView = null;
	TextView loadText = null; 
	
	View loadResultView = null;
	TextView retInfo = null;
	View refreshBtn = null;
	
	View searchArea = null;
	
	PindaoInfoParser channelHelper = null;
	PindaoInfoCacher followStore = null;
	
	CutImageLoader imageLoader = null; 
	
	/**
	 * Set from the user_start extra; it picks both the adapter class and the share item in
	 * getPortalInfo.
	 */
	boolean userStart = false;
	
	TitleLayout titleLayout = null;
	
	boolean loading = false;
	JSONObject result = null;
	
	final Handler handler = new Handler();
	
	final Runnable syncRunnable = new ShopSyncRunnable(this);
	
	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
        setContentView(R.layout.pindao_jia_list2);
        
        userStart = getIntent().getBooleanExtra("user_start", false);
        
        imageLoader = new CutImageLoader(this, 120, 120);
        imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.attention_life);
        
        followStore = new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
        
        channelHelper = new PindaoInfoParser(this);
        
        initTitle();
        
        initViews();
        
        // This placeholder keeps the list empty while loading; it is not stored in the adapter
        // field.
        listView.setAdapter(new PindaoJiaAdapter(this, new ArrayList<PindaoItem>()));
        
        loadShops();
	}
	
	void initViews() {
		listView = (ListView) findViewById(R.id.list);
		
		searchArea = findViewById(R.id.search_area);
		searchArea.setVisibility(View.GONE);
		
		loadingView = findViewById(R.id.loading);
	 	loadText = (TextView) findViewById(R.id.loadText);
	 	
	 	loadResultView = findViewById(R.id.load_result);
	 	retInfo = (TextView) findViewById(R.id.ret_info);
	 	
	 	refreshBtn = findViewById(R.id.refresh);
	 	
	 	refreshBtn.setOnClickListener(new ShopRetryListener(this));
	}
	
	/**
	 * Empties the bound list first so the rows disappear at once, then drops both references so
	 * parseShops builds fresh ones.
	 */
	void clearList() {
		
		if ( items != null && adapter != null ) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
    	
		items = null;
		adapter = null;
	}
	
	@Override
	public PortalInfo getPortalInfo() {
		return userStart ? 
				(new CommFunctionPage(this)).buildItem("生活频道"):
					InnerPage.buildItem("生活频道");
	}
	
	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("生活频道");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, true);
		titleLayout.setRefreshListener(new ShopRefreshListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos is used directly because this plain ListView has no header. items is always built
		// here, because parseShops registers this listener only after filling it.
		PindaoItem item = items.get(pos);
		
		String keyword = null;
		
		// A missing keyword is swallowed and sent as a null extra.
		try {
			keyword = item.info.json.getString("keyword");
		}catch(Exception e) {
		}
		
		Intent i = new Intent(this, ShopListActivity.class);

		i.putExtra("title", item.title);
		i.putExtra("keywords", keyword);
		i.putExtra("pos", 0);
		i.putExtra("logo_id", 0);
		
		i.putExtra("gps_lng", gpsLng);
		i.putExtra("gps_lat", gpsLat);
		
		startActivity(i);
	}
	
	final void loadShops() {
		// loading is set here and cleared only in parseShops' exception path, so after a normal
		// response later calls send nothing.
		if (!loading ) {
			loading = true;
			
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);
			
			new HttpAsyncClient(kvStore).postByResource(R.string.shop_pindaos_url,
						new ShopsLoadListener(this), 
	                    new Object[] {} );
		}
	}

	
	/**
	 * Rebuilds items from scratch on each call instead of appending. Any missing key (title,
	 * img_id, user_num, id) aborts the whole parse into the catch, which shows the error view and
	 * clears loading so a retry can send a new request.
	 */
	public void parseShops() {
		JSONObject result = this.result;
		
		try {
			if( result != null && result.getBoolean("ret")) {
				final JSONArray ja = result.getJSONArray("list");
				
				items = new ArrayList<PindaoItem>();
				
    			for( int i=0; i<ja.length(); i++ ) {
    				final JSONObject jo = ja.getJSONObject(i);
    				
    				PindaoItem item = new PindaoItem();
    				PindaoInfo2 info = new PindaoInfo2();
    				
    				item.title = jo.getString("title");
    				
    				item.imgId = jo.getString("img_id");
    				item.userNum = jo.getInt("user_num");
    				item.info = info;
    				item.followed = false;
    				item.showDistance = false;
    				item.showUserNum = true;
    
    				// Every row starts an image load; ShopImageCallback later swaps in the real
    				// bitmap, or nulls the logo if the load fails.
    				item.logo = new ImageDrawable(imageLoader.loadImage(item.imgId, new ShopImageCallback(item)) );
    				
    				info.id = jo.getString("id");
    				info.icon = item.logo;
    				info.imgId = item.imgId;
    				info.kind = "life_pd";
    				info.json = jo;
    				info.title = item.title;
    
    				item.followed = followStore.indexOfItem(info.id,
    						"life_pd") >= 0 ? true : false;
    				
    				items.add(item);
    			}
    			
    			adapter = userStart ? 
    					new PindaoJiaLifeAdapter(this, items, followStore) :
    						new PindaoJiaAdapter(this, items, followStore);
    			
    			listView.setAdapter(adapter);
    			listView.setOnItemClickListener(this);
			}else {
				// A false ret shows the server message; a null response shows only the failure
				// text.
				String msg = result != null ? "原因:"+result.getString("msg") : "";
				
				retInfo.setText("无法获取生活频道列表！"+msg);
				
				loadResultView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e) {
			loading = false;
			
			retInfo.setText("无法获取生活频道列表！");
			loadResultView.setVisibility(View.VISIBLE);
			
			Logger.log(logTag, ""+e.getMessage());
		}
	}
	
	/**
	 * Sets one row's logo when its load finishes, or null on failure. It then posts
	 * ShopImageUpdateRunnable through handler, which was created with the activity, so the redraw
	 * runs on that thread's looper rather than the callback's thread.
	 */
	public class ShopImageCallback implements ImageCallback {
		PindaoItem item = null;

		public ShopImageCallback(PindaoItem item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if ( item != null ) {
				if ( bitmap == null ) {
					item.logo = null;
				}else {
					item.logo = new ImageDrawable(bitmap);
				}
				
				handler.post(new ShopImageUpdateRunnable(PindaoJiaLifeFuncActivity.this));
			}
		}
	}
}
