/*
 * Shows a paged list of nearby communities, fetched by posting the device's coordinates to a
 * server URL. loadPage reads the location, shows a loading indicator and posts one page request
 * through NearbyDataCallback. parseList appends the reply's entries to items and moves pageIndex
 * on, or sets it to the end marker -2. updateList binds or refreshes the adapter from the response
 * field and shows an error or load-more footer. Scrolling to the last row calls loadPage again,
 * and requesting keeps requests from overlapping.
 */
package selnotia.koudaits;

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

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoShequnNearbyActivity extends SelnotiaBaseActivity 
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{

	/**
	 * Tag under which failures in loadLocation and updateList are logged.
	 */
	public String logTag = "PindaoKindSelectAcvtivity-TAG";

	PullToRefreshListView listView = null;
	
	NearbyAdapter adapter = null;
	
	String[] kindNames = null;
	String[] kindValues = null;
	
	//按照经纬度取的列表数据
	double longitude = 0.0, latitude = 0.0;

	/**
	 * Filled from the application values or the kvStore; a value that is null, the text "null" or
	 * shorter than 3 characters is shown as 未知地点.
	 */
	String locationAddress = null;
	
	//分页的相关属性，第一页从0开始
	int pageIndex = 0;
	/**
	 * Serves as the request length, the end-of-data test in parseList and the minimum list size
	 * for scroll-triggered loading.
	 */
	int pageSize = 10; 
	/**
	 * Snapshot of items.size() taken in loadPage; at 0 a failure in updateList replaces the whole
	 * view, otherwise only the footer shows the error.
	 */
	int loadedCount = 0;
	/**
	 * Read only in loadPage's end-of-data branch, where a pending pull-to-refresh is closed.
	 */
	boolean isRefreshing = false;
	
	LoadingStatusLayout loadingStatus = null;
	
	View loadingMoreView;
	View loadingView = null;
	TextView loadText = null;
	View resultView = null;
	TextView infoText = null;
	View refreshButton = null;
	
	CutImageLoader imageLoader = null;
	
	/**
	 * Defaults to true when the extra is absent; false hides the title bar.
	 */
	boolean userStart = false;

	String pageName = null;
	String appKind = null;
	
	/**
	 * Static, so it is shared by every instance in the process and the fallback-location toast
	 * appears at most once per process.
	 */
	static boolean gpsToastShown = false;
	
	//响应刷新按钮的事件处理
	View.OnClickListener refreshClickListener = new NearbyRefreshClickListener(this);
	
	TitleLayout titleLayout = null;
	
	/**
	 * Stays null until the first parseList; resetList sets it back to null.
	 */
	private ArrayList<ShequnInfo> items;
	
	/**
	 * updateList reads this field, not a parameter, so it must hold the latest reply before
	 * updateList runs.
	 */
	JSONObject response = null;
	JSONObject cachedResponse = null;

	/**
	 * While true, loadPage returns at once without sending another request.
	 */
	boolean requesting = false;

	/**
	 * Created on the thread that builds the activity; image callbacks post through it so their
	 * list updates run on that thread.
	 */
	final Handler handler = new Handler();
	
	final Runnable loadRunnable = new NearbyUpdateRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		
		setContentView(R.layout.pindao_hot_list);

		// Logos are cut to 120 by 120; the default bitmap is shown until an async load finishes.
		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultResId = R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);

		
		Intent intent = getIntent();
		
		userStart = intent.getBooleanExtra("user_start", true);
		
		pageName = intent.getStringExtra( "name" );
		appKind = intent.getStringExtra( "app_kind" );
		
		// Falls back to the ibg_kind string when no app_kind extra was passed.
		appKind = (appKind != null)?appKind : getString(R.string.ibg_kind);
		
		initTitle();
		initViews();

		// This placeholder is not stored in the adapter field, so the first successful updateList
		// still builds the real adapter over items.
		listView.setAdapter(new NearbyAdapter(this, new ArrayList<ShequnInfo>()));
		
		loadPage();
		
	}
	
	void initViews(){
		listView = (PullToRefreshListView) findViewById( R.id.list );
		listView.setOnItemClickListener(this);

		listView.setOnRefreshListener( new PullRefreshListener(this) );

		loadingStatus = new LoadingStatusLayout(this);
		// The footer shows loading, load-more and error states beneath the rows.
		listView.addFooterView( loadingStatus );
		
		loadingStatus.setRefreshListener( refreshClickListener );
		loadingStatus.setLoadingMoreListener( new NearbyReloadClickListener(this) );
		
		loadingMoreView = findViewById( R.id.loading_more );
		
		loadingMoreView.setVisibility( View.GONE );
		
		loadingView = findViewById( R.id.loading );
		loadText = (TextView)findViewById( R.id.loadText );
		
		resultView = findViewById( R.id.load_result );
		infoText = (TextView)findViewById( R.id.ret_info );
		
		refreshButton = findViewById( R.id.refresh );
		refreshButton.setOnClickListener(refreshClickListener);
	}
	
    /**
     * Clearing and notifying the old adapter first empties the visible rows; nulling the adapter
     * makes updateList build a fresh one, and pageIndex 0 restarts paging at begin 0.
     */
    void resetList()
    {
    	if ( items != null && adapter != null ){
    		items.clear();
    		adapter.notifyDataSetChanged();
    	}
    	items = null;
    	adapter = null;
    	items = null;
    	
    	pageIndex = 0;
    	loadedCount = 0;
    }
	
	@Override
	public PortalInfo getPortalInfo(){
		return InnerPage.buildItem("附近的社群");
	}
	
	void initTitle(){
		titleLayout = (TitleLayout) findViewById( R.id.title_area );
		titleLayout.setTitle("附近的社群");
		
		titleLayout.setShareListener( this );

		
		titleLayout.showButtons(true, true, true);
		titleLayout.setRefreshListener( new NearbyRetryClickListener(this) );
		
		if ( userStart  ) {
			titleLayout.setVisibility( View.VISIBLE );
		}
		else{
			titleLayout.setVisibility( View.GONE );
		}
		
	}
	
	/**
	 * Each read is guarded on its own: a missing value makes the Double unboxing throw, the error
	 * is logged and the previous coordinate is kept.
	 */
	void loadLocation(){
		SelnotiaApplication app = ( SelnotiaApplication )getApplication();

		try{
			longitude = (Double)app.getValue("gps_lng");
		}
		catch ( Exception e ){
			Logger.log( logTag, "" + ((e != null)?e.getLocalizedMessage():"null") );
		}
		
		try {
			latitude = (Double)app.getValue("gps_lat");
		}
		catch ( Exception e ){
			Logger.log( logTag, "" + ((e != null)?e.getLocalizedMessage():"null") );
		}
	
		try{
			locationAddress = (String)app.getValue("loc_addr");
		}
		catch ( Exception e ){
			Logger.log( logTag, "" + ((e != null)?e.getLocalizedMessage():"null") );
		}
		
		// A sum below 0.1 counts as no fix, e.g. the initial (0,0), but also a real position such
		// as (0.05, 0.03).
		if ( Math.abs(longitude)+Math.abs(latitude) < 0.1  ){
			Logger.log( logTag, "from the selnotiaDb  get last gps_info!" );
			
			String glng = null;
			String glat = null;
			
			glng = kvStore.getValue("gps_lng");
			glat = kvStore.getValue("gps_lat");
			
			double clng = 0.0, clat = 0.0;
			
			// A stored value that is not numeric becomes 0.0.
			clng = StringUtil.isNumeric(glng)?Double.parseDouble(glng):0.0;
			clat = StringUtil.isNumeric(glat)?Double.parseDouble(glat):0.0;
			
			locationAddress = kvStore.getValue("loc_addr");
			
			// Both stored keys must exist; a non-numeric one still replaces the coordinates with
			// 0.0.
			if ( glng != null && glat != null ){
				longitude = clng;
				latitude = clat;
				
				locationAddress = 
					(locationAddress == null || 
					 locationAddress.equals("null") || 
					 locationAddress.length() < 3 ) ? "未知地点" : locationAddress;
				
				String locText = locationAddress + 
					"(" +
						StringUtil.formatDouble(clng, 2) +
						"," +
						StringUtil.formatDouble(clat, 2) +
					")";
				
				if ( !gpsToastShown ){
					Toast.makeText( this, 
						"GPS定位较慢，使用上次的定位数据：" + 
								locText,
						Toast.LENGTH_LONG).show();
				}

				gpsToastShown = true;
			}

		}

		String tt = 
			((locationAddress == null || 
			 locationAddress.equals("null") || 
			 locationAddress.length() < 3 ) ? "未知地点" : locationAddress) + 
			"(" +
				StringUtil.formatDouble(longitude, 3) +
				"," +
				StringUtil.formatDouble(latitude, 3) +
			")";
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		ShequnInfo info;

		// Positions include the pull-to-refresh header, so they are shifted to index into items;
		// clicks on the header or the loading footer fall outside items and are ignored.
		position = position - listView.getHeaderViewsCount();
		
		// Clicks on the pull-to-refresh header or the loading footer fall outside items and are
		// ignored.
		if ( items != null && position >= 0 && position < items.size() ) {
			info = items.get( position );

			{
				Intent i = new Intent();

				i.setClass(this, HuashuoShequnMainActivity.class);

				i.putExtra("name", info.name);
				i.putExtra("app_kind", info.kind);
				i.putExtra("desc", "");
				i.putExtra("logo", info.logo);
				
				startActivity(i);
			}
		}
		
	}
	
	/**
	 * pageIndex -2 marks that the server has no more rows; in that case no request is sent.
	 */
	final void loadPage( ){
		
		if ( pageIndex == -2 ){
			if ( isRefreshing ){
				listView.onRefreshComplete();
			}
			isRefreshing = false;
			return;
		}
		
		
		if ( requesting )
			return;
		
		requesting = true;
		
		// Decides whether the full-screen loading view (empty list) or the footer spinner is
		// shown.
		loadedCount = (items==null)?0:items.size();
		
		resultView.setVisibility(View.GONE);
		loadingStatus.hideStatus();
		if ( loadedCount == 0 ){
			loadingView.setVisibility( View.VISIBLE );
		}
		else{
			loadingStatus.showLoading();
		}
		
		// The location is read again on every page, so later pages may use newer coordinates than
		// earlier ones.
		loadLocation();
		
		HttpAsyncClient client = new HttpAsyncClient( kvStore );
		
		// The offset is counted in rows: pageIndex 2 with pageSize 10 sends begin 20 and plen 10.
		client.postByResource(
				R.string.shequn_nearby_url, 
				new NearbyDataCallback(this),
				new Object[]{
					"app_kind", appKind,
					"uid", udid,
					"gps_lng", longitude,
					"gps_lat", latitude,
					"begin", pageIndex*pageSize,
					"plen", pageSize,
				}
				);		
	}
	
	/**
	 * If one element is malformed, the exception is caught. Entries added before it stay in items,
	 * and pageIndex is not moved on.
	 */
	void parseList(JSONObject response) {
		JSONArray list;
		JSONObject ele;
		ShequnInfo info;
		
		if ( items == null ) 
			items = new ArrayList<ShequnInfo>();
		
		try {
			if ( response != null && response.getBoolean("ret") == true ){
				list = response.getJSONArray( "list" );
				
				for (int i = 0; i < list.length(); i++){
					ele = list.getJSONObject(i);
					
					info = new ShequnInfo();
					
					info.id = ele.getString("id");
					info.name = ele.getString("name");
					info.logo = ele.getString("logo");
					
					info.distance = ele.getInt("distance");
					info.kind = ele.getString("kind");
					
					// The loader's immediate result is wrapped first; ShequnImageCallback replaces
					// it when the real bitmap arrives.
					info.logoDrawable = new ImageDrawable(imageLoader.getRoundImageAsync( info.logo, new ShequnImageCallback(info) ));
					
					items.add(info);
				}

				// This compares this response alone, not the accumulated list, against pageSize;
				// below it the end marker -2 is set, otherwise the next request starts one page
				// further on.
				if ( list.length() < pageSize ){
					pageIndex = -2;
				}
				else{
					pageIndex ++;
				}
				
			}
		}
		catch ( Exception e){
			e.printStackTrace();
		}
	}
	
	void updateList(){
		try {
			loadingStatus.hideStatus();
			resultView.setVisibility(View.GONE);
			
			if ( response != null && response.getBoolean("ret") == true ){
				
				if ( adapter == null ){
					adapter = new NearbyAdapter( this, items );
					listView.setAdapter( adapter );
					// Selecting the first data row keeps the pull-to-refresh header scrolled out
					// of view.
					listView.setSelection( listView.getHeaderViewsCount() );
				}
				else{
					// Saving and restoring the list state keeps the scroll position while the
					// appended rows are drawn.
					Parcelable p = listView.onSaveInstanceState();
					adapter.notifyDataSetChanged();
					listView.onRestoreInstanceState(p);
				}

				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// The load-more footer appears only while more pages may exist.
				if ( pageIndex != -2 ){
					loadingStatus.showLoadMore();
				}
			}
			else{
				// With nothing shown yet, the whole result view reports the failure, adding the
				// server's msg when a response exists.
				if ( loadedCount <= 0 ){
					String msg = "";
					
					if ( response != null ){
						msg = "原因：" + response.getString("msg");
					}
					
					infoText.setText( "获取社群列表失败！" + msg );
					
					resultView.setVisibility(View.VISIBLE);
				}
				else{
					// After earlier pages, a reply with ret false is taken as the end of data
					// rather than an error.
					if ( response != null && !response.getBoolean("ret") ){
						//后面没有更多了
						pageIndex = -2;
					} else{
						String msg = "";

						if (response != null) {
							msg = "原因：" + response.getString("msg");
						}

						// A missing response ends here with an empty reason in the footer.
						loadingStatus.showError(msg);
					}
				}
			}
		}
		catch ( Exception e ){
			Logger.log( logTag, "" + ((e != null)?e.getLocalizedMessage():"null") );
		}
		
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer, so this holds once the footer row is
		// visible.
		if((firstVisibleItem + visibleItemCount == totalItemCount)
		   && totalItemCount != 0){
			// A list shorter than one page has already reached its end, so no load is triggered.
			if(items!=null && items.size() >= pageSize)
				loadPage();
		}
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps the list reference it is given, so entries parseList appends to items appear after
	 * notifyDataSetChanged.
	 */
	class NearbyAdapter extends BaseAdapter {
	    public String logTag = "PindaoHotAdapter-TAG";
		protected boolean flag = false;
		protected Context context;
		protected ArrayList<ShequnInfo> items;
		protected LayoutInflater inflater;

		public NearbyAdapter( Context context, ArrayList<ShequnInfo> items ) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem( int position ) {
			return items.get( position );
		}

		public long getItemId( int position ) {
			return position;
		}

		public View getView( int position, View convertView, ViewGroup parent ) {
			ShequnInfo item = items.get( position );
			ViewHolder holder = null;

			// Inflates a row only when no view is recycled; recycled rows reuse the ViewHolder
			// stored in their tag.
			if ( convertView == null ) {
				convertView = inflater.inflate(R.layout.shequn_nearby_item, null);

				holder = new ViewHolder();
				holder.title = ((TextView)convertView.findViewById( R.id.title ));
				holder.logo = ((ImageView)convertView.findViewById( R.id.logo ));

				holder.jiaNumArea = convertView.findViewById( R.id.jia_num_area );
				holder.jiaNum = ((TextView)convertView.findViewById( R.id.jia_num ));
				holder.desc = ((TextView)convertView.findViewById( R.id.desc ));
				holder.distance = ((TextView)convertView.findViewById( R.id.distance ));

				convertView.setTag( holder);
			} else {
				holder = ( ViewHolder ) convertView.getTag();
			}

			// Concatenating with "" shows the text "null" for a missing name instead of throwing.
			holder.title.setText( "" + item.name );
			
			if ( item != null && item.logoDrawable != null ){
				holder.logo.setBackgroundDrawable( item.logoDrawable );
			}
			else{
				holder.logo.setBackgroundDrawable( null );
			}

			// The member-count area and description are hidden for every row in this list.
			holder.jiaNumArea .setVisibility( View.GONE );
			holder.desc.setVisibility( View.GONE );
			
			holder.distance.setText( "离我：" + StringUtil.formatDistance( item.distance ) );
			
			return convertView;
		}

		private class ViewHolder {
			ImageView logo = null;
			TextView distance = null;
			TextView title = null;
			TextView jiaNum = null;
			View jiaNumArea = null;
			
			TextView desc = null;
		}
		
		
	}
	
	
	/**
	 * Swaps in the loaded logo, or null when the load failed, which leaves the row without a
	 * background. It then posts NearbyNotifyRunnable through handler so that work runs on the
	 * handler's thread.
	 */
	public class ShequnImageCallback implements ImageCallback{
		final HuashuoShequnNearbyActivity activity = HuashuoShequnNearbyActivity.this;
		ShequnInfo item = null;
		public ShequnImageCallback( ShequnInfo item ){
			this.item = item;
		}
		
		public void onImageLoaded( Bitmap bitmap ){
			if ( item != null ){
				if ( bitmap == null ){
					item.logoDrawable = null;
				}
				else{
					item.logoDrawable = new ImageDrawable( bitmap );
				}
				
				handler.post( new NearbyNotifyRunnable(this) );
			}
		}
	}
}
