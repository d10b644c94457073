/*
 * Shows a paged list of nearby channels that it fetches from a server using the current GPS fix,
 * or the last saved one. loadNextPage refreshes the location and posts a request for the page at
 * offset pageIndex * pageSize. parseNearbyList appends the returned channels to the shared items
 * list, and updateListView binds that list to the adapter or shows an error. Scrolling to the
 * bottom and the retry and load-more listeners all lead back into loadNextPage, and pageIndex ==
 * -2 stops further requests. Tapping a row opens LbbsMainCardListActivity for that channel.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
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

public class PindaoNearbyListActivity extends SelnotiaBaseActivity 
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider
{
	public String logTag = "PindaoKindSelectAcvtivity-TAG";

	PullToRefreshListView listView = null;
	
	/**
	 * Null until the first successful parse creates it, and updateListView hands this same list to
	 * the adapter, so rows appended later appear after notifyDataSetChanged.
	 */
	ArrayList<PindaoItem> items = null;
	NearbyListAdapter adapter = null;

	String kindKeys[] = null;
	String kindValues[] = null;
	
	/**
	 * Filled by loadLocation, which treats a sum of absolute values below 0.1 as having no fix.
	 */
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String locAddr = null;

	/**
	 * Zero-based page counter used to compute the request offset, so page 2 asks for begin 20. The
	 * value -2 means the server has no more data.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Item count taken when a request starts; updateListView uses it to choose between the
	 * full-screen error panel (nothing loaded yet) and the footer error.
	 */
	int loadedCount = 0;
	/**
	 * Cleared by loadNextPage once the end is reached, after it completes the pull-to-refresh
	 * animation.
	 */
	boolean refreshing = false;

	LoadingStatusLayout loadingStatus = null;
	View loadingView = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfo = null;
	View refreshButton = null;
	CutImageLoader imageLoader = null;
	
	boolean fromUserStart = false;
	String pindaoName = null;
	String appKind = null;
	/**
	 * Static, so the fallback-location toast is shown at most once per process, even across new
	 * instances of this activity.
	 */
	static boolean gpsToastShown = false; 

	/**
	 * One listener is shared by the footer's retry action and the error panel's refresh button.
	 */
	View.OnClickListener retryClickListener = new NearbyListRetryClickListener(this);  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pindao_hot_list);
		
		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultResId = R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap = 
				imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		
		fromUserStart = getIntent().getBooleanExtra("user_start", false);
		pindaoName = getIntent().getStringExtra("name");
		appKind = getIntent().getStringExtra("app_kind");
		// Falls back to the app kind from resources when the intent does not carry one.
		if(appKind == null) 
			appKind = getString(R.string.ibg_kind);
		
		initTitle();
		initViews();		
		
		// An empty adapter gives the list something to show before the first page arrives;
		// updateListView later installs an adapter over items.
		listView.setAdapter(new NearbyListAdapter(this, new ArrayList<PindaoItem>()));		
		// Must run after initViews, because loadNextPage uses loadResultView, loadingStatus and
		// loadingView.
		loadNextPage();
	}
	
	void initViews(){
		listView = (PullToRefreshListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new NearbyListPullRefreshListener(this));

		loadingStatus = new LoadingStatusLayout(this);
		// The footer switches between loading, error and load-more states for pages after the
		// first.
		listView.addFooterView(loadingStatus);
		loadingStatus.setRefreshListener(retryClickListener); 
		loadingStatus.setLoadingMoreListener(new NearbyListLoadMoreListener(this));

		loadingMoreView = findViewById(R.id.loading_more);
		loadingMoreView.setVisibility(View.GONE);
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfo = (TextView)findViewById(R.id.ret_info);		
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(retryClickListener); 		
	}

	/**
	 * Drops all loaded data so the next loadNextPage starts again at offset 0 and shows the
	 * full-screen loading view. The list is cleared through the adapter first so the visible rows
	 * empty before the references are dropped.
	 */
	void resetList(){
		if(items != null && adapter != null){
			items.clear();
			adapter.notifyDataSetChanged();  
		}
		items = null;
		adapter = null;
		nearbyKinds = null;		
		pageIndex = 0;
		loadedCount = 0;
	}

	@Override
	public PortalInfo getPortalInfo(){
		return InnerPage.buildItem("附近的频道");
	}

	TitleLayout titleLayout = null;
	
	void initTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle("附近的频道");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, false, true);
		titleLayout.setRefreshListener(new NearbyListTitleRefreshListener(this));
		// The title bar, with its share and refresh buttons, is shown only when the intent's
		// user_start extra is true.
		if(fromUserStart) titleLayout.setVisibility(View.VISIBLE);
		else titleLayout.setVisibility(View.GONE);
	}  
	
	//---------------------------------------
	void loadLocation(){
		// Reads the fix from application-wide values and, when there is none, from the values
		// saved in kvStore.
		double bak_lng, bak_lat; 
		
		SelnotiaApplication app = (SelnotiaApplication)getApplication();

		// Each value is read in its own try, so one missing or mistyped key does not block the
		// others; a failed read is logged and the field keeps its previous value.
		try{
			gpsLng = (Double)app.getValue("gps_lng");		  
		}catch (Exception e) {
			Logger.log(logTag, ""+((e != null) ? e.getLocalizedMessage():"null"));
		}
		
		try{
			gpsLat = (Double)app.getValue("gps_lat");
		}catch (Exception e) {
			Logger.log(logTag, ""+((e != null) ? e.getLocalizedMessage():"null"));
		}	

		try{
			locAddr = (String)app.getValue("loc_addr");
		}catch (Exception e) {
			Logger.log(logTag, ""+((e != null) ? e.getLocalizedMessage():"null"));
		}
		
		// 没有定位数据时,使用上次保存的定位
		if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1){
			// For example, (0.05, 0.03) sums to 0.08, which is below 0.1, so the saved coordinates
			// are used.
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			String lng = kvStore.getValue("gps_lng");
			String lat = kvStore.getValue("gps_lat");
			// A saved value that is not numeric becomes 0.0.
			bak_lng = StringUtil.isNumeric(lng) ? Double.parseDouble(lng):0.0;
			bak_lat =  StringUtil.isNumeric(lat) ? Double.parseDouble(lat):0.0;
			locAddr = kvStore.getValue("loc_addr"); 
			// Saved coordinates are adopted only when both keys exist in the store.
			if(!(lng == null || lat == null)){
				gpsLng = bak_lng;
				gpsLat = bak_lat;
				// A missing address, the literal text "null", or one shorter than 3 characters is
				// replaced by the placeholder label.
				if(locAddr == null || locAddr.equals("null") || locAddr.length() < 3) 
					locAddr = "未知地点";
				String locText = locAddr + "("+StringUtil.formatDouble(bak_lng,2)+","+StringUtil.formatDouble(bak_lat, 2) +")";			
				if(!gpsToastShown) 
					Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+locText,
							Toast.LENGTH_LONG).show();
				gpsToastShown = true;
			}
		}		

		String locText = ((locAddr == null || locAddr.equals("null") || locAddr.length() < 3) ? "未知地点" : locAddr)
				+ "("+StringUtil.formatDouble(gpsLng,3)+","+StringUtil.formatDouble(gpsLat, 3) +")";
	}
	
	//-----------------------------------------
	@Override
	public void onItemClick(AdapterView<?> pa, View view, int pos, long id) {
		// header view
		int realPos = pos - listView.getHeaderViewsCount();

		// pos counts the pull-to-refresh header rows, so with one header pos 3 maps to index 2.
		// Taps on the footer give an index past the end and are ignored.
		if(items == null || realPos >= items.size()) return;
		PindaoItem item = items.get(realPos);
		PindaoInfo2 pindao = item.info;
		JSONObject jPindao = item.info.json;
		if(item == null) return;
		
		//显示频道
		Intent intent = new Intent(this, LbbsMainCardListActivity.class);
		// The channel screen receives the channel id, its title as "kind", and label 0.
		intent.putExtra("kind_id", pindao.id);
		intent.putExtra("kind", pindao.title);
		intent.putExtra("label", 0);
		startActivity(intent);
		return;
	}
	
	//-----------------------------------------

	private List<CacheEntry> nearbyKinds;
	final Handler handler = new Handler();
	final Runnable loadRunnable = new ReloadRunnable(this);
	View loadingMoreView = null;

	// pageIndex 为 -2 时表示没有更多数据
	final void loadNextPage(){
		// End of data: only the refresh animation is finished and no request is sent.
		if(pageIndex == -2){
			if(refreshing) listView.onRefreshComplete();
			refreshing = false;
			return;
		}
		// Keeps repeated onScroll calls from sending duplicate requests. While the flag stays
		// true, every later call returns here.
		if(loading) return;
		loading = true;
		loadedCount = items == null ? 0 : items.size();
		loadResultView.setVisibility(View.GONE);
		loadingStatus.hideStatus();
		// The first page uses the full-screen loading view; later pages show a spinner in the
		// footer instead.
		if(loadedCount == 0) loadingView.setVisibility(View.VISIBLE);
		else loadingStatus.showLoading();				
		
		// The location is reread before every page, so later pages may be requested with newer
		// coordinates.
		loadLocation();
		
		// With pageIndex 3 and pageSize 10, this sends begin 30 and plen 10.
		new HttpAsyncClient(kvStore).postByResource(R.string.bbs_kinds_nearby_url, 
				new NearbyListCallback(this),
		        "app_kind", appKind, 
				"uid", udid, 				
				"gps_lng", gpsLng,
				"gps_lat", gpsLat,
				"begin", pageIndex * pageSize,
				"plen", pageSize);
	}
	
	//-------------------------------------
	boolean loading = false;
	/**
	 * The response that updateListView inspects.
	 */
	JSONObject listResponse = null;
	JSONObject lastResponse = null;
	
	//------------------------------------
	void parseNearbyList(JSONObject jResp){
		// A failed or null response returns without changing items or pageIndex.
		JSONArray  ja = null;
		
		try{
			if(jResp == null || !jResp.getBoolean("ret")) {
				if(jResp != null) {
					String msg = jResp.getString("msg");
					String info = "原因:"+msg;
				}
				return;
			}
		
			ja = jResp.getJSONArray("list");
			
			if(items == null){
				nearbyKinds = new ArrayList<CacheEntry>();
				items = new ArrayList<PindaoItem>();
				nearbyKinds = new ArrayList<CacheEntry>();
			}
			// This runs after items is created, so an empty first page leaves an empty list rather
			// than null, and marks the end of data.
			if(ja == null || ja.length() <= 0){
				pageIndex = -2;
				return;
			}
			
			for(int i=0; i < ja.length(); i++){
				PindaoItem item = new PindaoItem();
				PindaoInfo2 info = new PindaoInfo2(); 
				JSONObject jPd = ja.getJSONObject(i);
								
				// Required fields such as id, img_id, kind, distance and user_num throw when
				// missing. The catch at the end then skips the rest of the page: rows already
				// added stay, and pageIndex does not advance.
				info.id = jPd.getString("id");
				info.imgId = jPd.getString("img_id");
				info.kind = "huashuo_pd";
				info.json = jPd;
				info.title = jPd.getString("kind");
				
				item.info = info;
				
				// addr and desc are optional and stay unset when absent.
				try{ item.addr = jPd.getString("addr"); }catch(Exception e){}
				try{ item.desc = jPd.getString("desc"); }catch(Exception e){}
				
				item.title = jPd.getString("kind");
				item.distance = 0;
				item.clickable = true;
				item.visible = true;
				item.distance = jPd.getInt("distance");
				item.showDistance = true;				
				item.logo = null;
				
				// A logo is fetched only when img_id is present and not "0". The drawable made
				// from the async call is replaced by NearbyBitmapCallback once the bitmap arrives.
				if(info.imgId != null && !info.imgId.equals("0"))
					item.logo = new ImageDrawable(imageLoader.getRoundImageAsync(
							info.imgId, new NearbyBitmapCallback(item)));
				info.icon = item.logo;

				item.userNum = jPd.getInt("user_num");
				items.add(item);
			}

			// A short page is the last one: 7 rows with pageSize 10 sets -2, while exactly 10 rows
			// moves on to the next page.
			if(ja.length() < pageSize)
				pageIndex = -2;
			else
				pageIndex++;

		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	void updateListView(){
		String msg = null; 
		boolean isEmpty = false; 

		try{
			loadingStatus.hideStatus();
			loadResultView.setVisibility(View.GONE);
			
			if(listResponse == null || !listResponse.getBoolean("ret")) {
				// When nothing has been loaded yet, a failure shows the full-screen panel with the
				// server's message, if there is one.
				isEmpty = loadedCount <= 0;
				if(isEmpty){
					msg = listResponse != null ? ("原因："+listResponse.getString("msg")):"";
					retInfo.setText("获取话说频道失败！"+msg);
					loadResultView.setVisibility(View.VISIBLE);
					return;
				}

				// 下一页没取到数据
				if(listResponse != null && !listResponse.getBoolean("ret")){
					pageIndex = -2;				
				}else {
					msg = listResponse != null ? ("原因："+listResponse.getString("msg")):"";
					loadingStatus.showError(msg);
					
				}
				return;
			}
			
			// The first success creates the adapter and jumps past the header. Later pages save
			// and restore the scroll state around the refresh so the list does not jump.
			if(adapter == null){
				adapter = new NearbyListAdapter(this, items);
				listView.setAdapter(adapter);
				listView.setSelection(listView.getHeaderViewsCount());
			} else {
				Parcelable p = listView.onSaveInstanceState();
				adapter.notifyDataSetChanged();
				listView.onRestoreInstanceState(p);
			}
			
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			// The load-more footer is offered only while more pages remain.
			if(pageIndex != -2) loadingStatus.showLoadMore();
	
		
		}catch (Exception e) {
			Logger.log(logTag, ""+((e != null) ? e.getLocalizedMessage():"null"));
		}	
	}
   
	//-------------------------
	// 滚动页面时要处理的事件
	//-------------------------
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
	    // At the bottom when the last visible row is the last row; for example, first 5 plus 6
	    // visible equals a total of 11.
	    boolean loadMore =
                firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0;		
        if (loadMore) {
            // Loads more only after at least one full page has arrived; a shorter first page
            // already set pageIndex to -2.
            if (items != null && items.size() >= pageSize ) {
            	loadNextPage();                
            }
            else
            return;
        }
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	//-----------------------------------			
	// 绑定 image 数据 
	//-----------------------------------			
	class NearbyBitmapCallback implements ImageCallback 
	{
		PindaoItem item = null;
		CacheEntry kind = null;
		
		public NearbyBitmapCallback(PindaoItem item){
			this.item = item;
		}
		
		/**
		 * Replaces the placeholder logo with the loaded bitmap and redraws the list. A null bitmap
		 * clears the logo, so the row then shows no image.
		 */
		@Override
		public void onImageLoaded(Bitmap bitmap){
			if(bitmap != null) {
				if(item != null) item.logo = new ImageDrawable(bitmap);
				if(kind != null) kind.drawable = new ImageDrawable(bitmap);
				if(adapter != null && item != null)
					adapter.notifyDataSetChanged();
			} else {
				if(item != null) item.logo = null; 
				if(kind != null) kind.drawable = null; 
			}
		}
	}	

	//-----------------------------------------------
	// Feed Adapter
	//-----------------------------------------------
	class NearbyListAdapter extends BaseAdapter
	{
		public String logTag = "PindaoHotAdapter-TAG";

		protected boolean enabled = false;
		protected Context context;
		protected LayoutInflater inflater;
		protected ArrayList<PindaoItem> items;

		/**
		 * Keeps the list it is given rather than a copy, so rows the activity appends show up
		 * after notifyDataSetChanged.
		 */
		public NearbyListAdapter(Context c, ArrayList<PindaoItem> items) {
			this.context = c;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			NearbyItemViewHolder holder;
			PindaoItem item = items.get(pos);

			// Inflates and looks up the child views once per recycled row, then reuses them
			// through the holder kept in the view's tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.pindao_nearby_item, null);
				holder = new NearbyItemViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.logo = (ImageView)convertView.findViewById(R.id.logo);
				holder.jiaNumArea = convertView.findViewById(R.id.jia_num_area);
				holder.jiaNum = (TextView)convertView.findViewById(R.id.jia_num);
				holder.desc = (TextView)convertView.findViewById(R.id.desc);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (NearbyItemViewHolder)convertView.getTag();				
			}

			holder.title.setText(""+item.title);
			// The background is always set or cleared, so a recycled row never keeps the previous
			// row's logo.
			if(item != null && item.logo != null)
				holder.logo.setBackgroundDrawable(item.logo);
			else
				holder.logo.setBackgroundDrawable(null);
			
			holder.jiaNumArea.setVisibility(View.VISIBLE);
			holder.jiaNum.setText(item.userNum+"人关注");
			// The description is always hidden; the distance is formatted from the numeric value
			// in the server's reply.
			holder.desc.setVisibility(View.GONE);
			holder.distance.setText(StringUtil.formatDistance(item.distance));			
			return convertView;
		}
		
		//-----------------------
		private class NearbyItemViewHolder{
			ImageView logo = null;
			TextView title = null;
			TextView jiaNum = null;
			View jiaNumArea = null;
			TextView desc = null;
			TextView distance = null;
		}
	}
	
}
