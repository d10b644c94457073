/*
 * Shows a paged, pull-to-refresh list of channels fetched from the server, with three tabs (hot,
 * nearby, new) or a keyword search mode chosen by listMode. requestPage posts one page at a time
 * with begin = pageIndex*pageSize; handleListResponse turns the JSON array into PindaoItem rows
 * and advances pageIndex, and showListResult builds or refreshes the adapter and the footer state.
 * pageIndex, items, adapter, requesting and generation are shared across these steps; a tab change
 * must call resetList before requestPage so paging restarts at zero. Scrolling to the end requests
 * the next page, and tapping a row opens that channel's card list.
 */
package selnotia.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFMHPindaoJiaAttentionActivity extends
		SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		CSShareLayout.PortalInfoProvider{

	
	private List<CacheEntry> cardItems;
	
	/**
	 * Tag used by every Logger call in this activity.
	 */
	public String logTag="PindaoKindSelectAcvtivity-TAG";
	
	PullToRefreshListView pullListView=null;
	ArrayList<PindaoItem>items=null;
	PinDaoAdapter adapter=null;
	
	String[]labelTexts=null;
	String []extraKeys=null;
	
	double gpsLng=0;
	double gpsLat=0;
	String locAddr=null;
	
	// pageIndex is set to -2 once the last page has been loaded
	int pageIndex=0;
	/**
	 * Serves both as the plen sent to the server and as the end-of-data threshold: a page with
	 * fewer than 10 entries marks the last page.
	 */
	int pageSize=10;
	/**
	 * Snapshot of items.size() taken when a request starts; showListResult uses it to choose
	 * between a full-screen error (0) and a footer error (more than 0).
	 */
	int itemCount=0;
	/**
	 * 1 means the tab list chosen by selectedTab; any other value means search by searchKey.
	 */
	int listMode=0;
	int pendingCount=0;
	boolean refreshing=false;
	/**
	 * Looked up by kind id when a row is tapped; a missing entry sends label 0.
	 */
	HashMap<String,Integer>labelIndexes=new HashMap<String,Integer>();
	HashMap<String,Integer>labelCache=new HashMap<String,Integer>();
	String searchKey=null;
	
	View labelsLayout=null;
	TextView[]labelViews=new TextView[3];
	int selectedTab=0;
	String appKind;
	/**
	 * Indexed by selectedTab, in the same order as label1, label2 and label3.
	 */
	int[]tabUrlIds={R.string.bbs_hot_kinds2_url,R.string.bbs_kinds_nearby2_url,R.string.bbs_kinds_new2_url};
	String lastUrl=null;
	LoadingStatusLayout loadingStatus=null;
	View loadingView=null;
	TextView loadingText=null;
	View loadingMoreView;
	View resultView=null;
	TextView resultText=null;
	View refreshButton=null;
	
	
	CutImageLoader imageLoader=null;
	
	PindaoInfoParser pindaoHelper=null;
	PindaoInfoCacher attentionStore=null;
	
	View.OnClickListener retryClickListener=new JiaRetryClickListener(this);

	TitleSimpleLayout titleLayout=null;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.dfmh_pindao_jia_list);
		
		appKind=getString(R.string.ibg_kind);
		
		Logger.log(logTag,"loc-intent:"+getIntent().getBooleanExtra("loc",false));
		// Channel images are loaded at 120x120, with the default picture used until a real image
		// arrives.
		imageLoader=new CutImageLoader(DFMHPindaoJiaAttentionActivity.this,120,120);
		imageLoader.defaultResId=R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap=imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		
		// Holds the followed channels; handleListResponse queries it to mark each row as followed.
		attentionStore=new PindaoInfoCacher(DFMHPindaoJiaAttentionActivity.this,kvStore,imageLoader, false, null,null);
		pindaoHelper=new PindaoInfoParser(DFMHPindaoJiaAttentionActivity.this);
		
		initTitle();
		
		initViews();
		
		// listMode must be set before requestPage so the first request uses the tab URL; the empty
		// adapter stands in until the first result creates the real one.
		listMode=1;
		pullListView.setAdapter(new PinDaoAdapter(this,new ArrayList<PindaoItem>()));
		
		requestPage();
		
		ensureLoggedIn();
	}
	
	static boolean gpsToastShown=false;
	
	/**
	 * Shows a login suggestion dialog and returns false when the stored login_phone is null or
	 * differs from the ibg_udid value, which is also stored into udid for later requests.
	 */
	boolean ensureLoggedIn(){
		
		boolean ret=true;
		
		String login_phone=kvStore.getValue("login_phone");
		
		udid=kvStore.getValue("ibg_udid");
		
		Logger.log(logTag, "udid:"+login_phone+" ibg_udid:"+udid);
		
		if(login_phone==null||!login_phone.equals(this.udid)){
			
			MessageDialog.create(this).setTitle("建议您先登录帐号")
			.setMessage("登录帐号后，能云同步关注的频道，保证你的关注列表不丢失，还可以体验应用的完整功能")
			.addButton("确定", 1, new GoLoginListener(this))
			.addButton("取消", 4, new CancelLoginListener(this))
			.show();
			
			ret=false;
		}
		
		return ret;
	}
	
	void initViews(){
		pullListView=(PullToRefreshListView) findViewById(R.id.list);//pull to refresh ListView
		pullListView.setOnItemClickListener(this);
		pullListView.setOnRefreshListener(new PullRefreshListener(this));
		loadingStatus=new LoadingStatusLayout(this);
		pullListView.addFooterView(this.loadingStatus);
		loadingStatus.setRefreshListener(retryClickListener);
		loadingStatus.setLoadingMoreListener(new LoadMoreListener(this));
		loadingMoreView=findViewById(R.id.loading_more);
		loadingMoreView.setVisibility(View.GONE);
		
		labelsLayout=findViewById(R.id.labels);
		for (int i = 0; i < labelViews.length; i++)
		{
			// Maps index 0, 1 and 2 to label1, label2 and label3.
			labelViews[i]=(TextView) findViewById(i==0?R.id.label1:(i==1?R.id.label2:R.id.label3));
			labelViews[i].setOnClickListener(new TabClickListener(i));
		}
		
		// Must run after the label views are found, because updateTabs dereferences every entry of
		// labelViews.
		updateTabs();
		
		loadingView=findViewById(R.id.loading);
		loadingText=(TextView)findViewById(R.id.loadText);
		
		resultView=findViewById(R.id.load_result);
		resultText=(TextView)findViewById(R.id.ret_info);
		
		refreshButton=findViewById(R.id.refresh);
		refreshButton.setOnClickListener(retryClickListener);

	}
	
	void resetList(){
		
		// Clearing before dropping the references empties the visible list at once. With adapter
		// set to null, the next result builds a fresh adapter. A page still in flight is dropped
		// (generation), so the next request goes out at once.
		if(items!=null&&adapter!=null){
			items.clear();
			adapter.notifyDataSetChanged();
		}
		
		items=null;
		adapter=null;
		cardItems=null;
		pageIndex=0;
		itemCount=0;
		generation++;
		requesting=false;
	}
	
	
	@Override
	public PortalInfo getPortalInfo()
	{
		return InnerPage.buildItem("关注话说频道");
	}

	void initTitle()
	{
		titleLayout=(TitleSimpleLayout)findViewById(R.id.title_area);
		
		titleLayout.setOPListener(new TitleOpListener(this));
		titleLayout.setRetListener(new TitleBackListener(this));
		titleLayout.setOPDrawable(R.drawable.dgc_title_search_selector);
		titleLayout.setButtonsVisible(true, true);
		
		titleLayout.setTitle(getString(R.string.dgc_pindao_jia_title));
	}
	
	/**
	 * Resets all tabs to gray with no background, then gives only selectedTab the blue color and
	 * the underline background.
	 */
	void updateTabs(){
		int selColor=getResources().getColor(R.drawable.dgc_comm_blue);
		int color=getResources().getColor(R.drawable.tab_title_gray);
		
		for (int i = 0; i < labelViews.length; i++)
		{
			labelViews[i].setTextColor(color);
			labelViews[i].setBackgroundDrawable(null);
		}
		labelViews[selectedTab].setTextColor(selColor);
		labelViews[selectedTab].setBackgroundResource(R.drawable.xiabiankuang);
		
	}
	
	class TabClickListener implements View.OnClickListener
	{
		int tabIndex=0;
		
		public TabClickListener(int tabIndex)
		{
			this.tabIndex=tabIndex;
		}

		@Override
		public void onClick(View v)
		{
			// Switching tabs always leaves search mode; resetting before requesting makes the new
			// request start at begin 0.
			selectedTab=tabIndex;
			listMode=1;
			updateTabs();
			resetList();
			requestPage();
			
		}
		
	}
	
	/**
	 * Application values that are missing or of the wrong type throw on the cast or unboxing; each
	 * failure is logged and leaves the earlier value in place.
	 */
	void loadLocation()
	{
		SelnotiaApplication appHelper=(SelnotiaApplication)getApplication();
		
		try
		{
			gpsLng=(Double)appHelper.getValue("gps_lng");
		}
		catch(Exception e)
		{
			Logger.log(logTag, e==null?"null":""+e.getLocalizedMessage());
		}
		
		try
		{
			gpsLat=(Double)appHelper.getValue("gps_lat");
		}
		catch(Exception e)
		{
			Logger.log(logTag, e==null?"null":""+e.getLocalizedMessage());
		}
		
		try
		{
			locAddr=(String)appHelper.getValue("loc_addr");
		}
		catch(Exception e)
		{
			Logger.log(logTag, e==null?"null":""+e.getLocalizedMessage());
		}
		
		// fall back to the last stored position when no GPS fix is available
		if(Math.abs(gpsLng)+Math.abs(gpsLat)<0.1)
		{
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String gps_lng=kvStore.getValue("gps_lng");
			String gps_lat=kvStore.getValue("gps_lat");
			double lng=0, lat=0;
			if(StringUtil.isNumeric(gps_lng))
			{
				lng=Double.parseDouble(gps_lng);
			}
			
			if(StringUtil.isNumeric(gps_lat))
			{
				lat=Double.parseDouble(gps_lat);
			}
			
			
			locAddr=kvStore.getValue("loc_addr");
			
			// Stored coordinates replace the current ones only when both strings exist; a
			// non-numeric string yields 0.
			if(gps_lng!=null&&gps_lat!=null)
			{
				gpsLng=lng;
				gpsLat=lat;
				
				locAddr=(locAddr==null||locAddr.equals("null")||locAddr.length()<3?"未知地点":locAddr);
				String tipText="GPS定位较慢，使用上次的定位数据："+locAddr+ "(" + StringUtil.formatDouble(lng, 2)
						+ "," + StringUtil.formatDouble(lat, 2) + ")"; 
				// The static flag limits this toast to once per process, across all instances of
				// the activity.
				if(!gpsToastShown)
					Toast.makeText(this,tipText, Toast.LENGTH_LONG).show();
				gpsToastShown=true;
			}
		}
		
		String gpsTipText=(locAddr==null||locAddr.equals("null")||locAddr.length()<3?"未知地点":locAddr)
		+ "(" + StringUtil.formatDouble(gpsLng, 3)
		+ "," + StringUtil.formatDouble(gpsLat, 3) + ")";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Header rows come before the data, so they are subtracted; the footer gives an index of
		// at least items.size() and is skipped.
		int idx=position-pullListView.getHeaderViewsCount();
			
		if(items!=null&&idx<items.size())
		{
			PindaoItem item=items.get(idx);
			
			PindaoInfo2 info=item.info;
			JSONObject element=item.info.json;

			String kind_id=info.id;
			if(item!=null)
			{
				Intent intent=new Intent(this,LbbsMainCardListActivity.class);
				intent.putExtra("kind_id", kind_id);
				intent.putExtra("kind", info.title);
				intent.putExtra("label", (labelIndexes.get(kind_id)!=null?labelIndexes.get(kind_id).intValue():0));
				startActivity(intent);
			}
		}
	}

	/**
	 * Once pageIndex is -2 no request is sent and only a pending pull-refresh is completed; the
	 * requesting flag keeps repeated onScroll calls from starting overlapping requests.
	 */
	final void requestPage()
	{
		if(pageIndex==-2)
		{
			if(refreshing)
			{
				pullListView.onRefreshComplete();
			}
			
			refreshing=false;
			
		}
		else
			if(!requesting)
		{
			requesting=true;
			itemCount=items==null?0:items.size();
			
			resultView.setVisibility(View.GONE);
			
			
			loadingStatus.hideStatus();
			
			// An empty list shows the full-page loading view, a non-empty one the footer spinner.
			if(itemCount==0)
				loadingView.setVisibility(View.VISIBLE);
			else
				loadingStatus.showLoading();
			
			loadLocation();
			
			HttpAsyncClient client=new HttpAsyncClient(kvStore);
			
			if(this.listMode==1)
			{
				int urlId=tabUrlIds[selectedTab];
				// For example, pageIndex 2 sends begin 20 and plen 10; the tab list also sends the
				// uid, the position and a fixed day value of 7.
				client.postByResource(urlId,new KindListCallback(this),new Object[]{"app_kind",appKind,"uid",udid,"gps_lng",gpsLng,"gps_lat",gpsLat
						,"day","7","begin",pageIndex*pageSize,"plen",pageSize});
				labelsLayout.setVisibility(View.VISIBLE);
			
			}else{
				
				// Search mode hides the tabs and sends the keyword without a position.
				labelsLayout.setVisibility(View.GONE);
				
				client.postByResource(R.string.bbs_kinds_query2_url,new KindListCallback(this),new Object[]{"key",searchKey,"app_kind",appKind,"begin",pageIndex*pageSize,"plen",pageSize});
			}
		}
	}
	
	void handleListResponse(JSONObject json){
		
		try
		{
			if(json!=null&&json.getBoolean("ret"))
			{
				JSONArray array=json.getJSONArray("list");
				// A full page of 10 moves pageIndex to the next page; 4 entries or no array sets
				// -2, which stops further requests.
				if(array==null||array.length()<pageSize){
					pageIndex=-2;
				}else{
					pageIndex++;
				}
				// Both lists are created on the first successful page, even an empty one.
				if(items==null){
					cardItems=new ArrayList<CacheEntry>();
					this.items=new ArrayList<PindaoItem>();
					cardItems=new ArrayList<CacheEntry>();
				}
				if(array!=null&&array.length()>0){
					
					for(int i=0;i<array.length();i++){
						PindaoItem item = new PindaoItem();
						PindaoInfo2 info=new PindaoInfo2();
						
						JSONObject itemJson = array.getJSONObject(i);
						// id, img_id, kind, user_num and, in list mode, distance are required. If
						// one is missing, the outer catch drops this item and the rest of the
						// batch; pageIndex has already moved past this page.
						info.id=itemJson.getString("id");
						info.imgId=itemJson.getString("img_id");
						// The same constant is the kind passed to attentionStore.indexOfItem
						// below, so follow lookups match.
						info.kind="huashuo_pd";
						info.json=itemJson;
						info.title=itemJson.getString("kind");
						
						item.info = info;
						
						try{
							item.addr=itemJson.getString("addr");
						}catch(Exception e){
							e.printStackTrace();
						}
						
						try{
							item.desc=itemJson.getString("desc");
						}catch(Exception e){
							
						}
						
						item.title=itemJson.getString("kind");
						item.distance=0;
						if(listMode==1){
							item.showUserNum=true;
							item.showDistance=true;
							item.distance=itemJson.getInt("distance");
							// The description is hidden only on the nearby tab (index 1).
							item.showDesc=selectedTab==1?false:true;
						}else{
							item.showUserNum=false;
							item.showDistance=false;
							item.showDesc=true;
						}
						
						item.followed=attentionStore.indexOfItem(info.id, "huashuo_pd")>=0;
						
						// A null or "0" image id gives no logo; otherwise the loader returns a
						// drawable at once and ImageLoadCallback replaces it when the bitmap
						// arrives.
						item.logo=(info.imgId==null||info.imgId.equals("0"))?null:new ImageDrawable(imageLoader.getRoundImageAsync(info.imgId,new ImageLoadCallback(item)));
						info.icon=item.logo;
						
						item.userNum = itemJson.getInt("user_num");
						
						items.add(item);
					}
					
				}
			}else{
				if(json!=null){
					String msg="原因:"+json.getString("msg");
					
				}
			}
			
			
		}
		catch (Exception e)
		{
		e.printStackTrace();
		}
	}
	/**
	 * On a loaded bitmap, replaces the row's logo and refreshes the adapter if it exists; on a
	 * null bitmap, clears the logo.
	 */
	class ImageLoadCallback implements ImageCallback{
		
		PindaoItem item=null;
		CacheEntry cardInfo=null;
		
		public ImageLoadCallback(PindaoItem item){
			this.item=item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap)
		{
			if(bitmap!=null){
				if(item!=null){
					item.logo=new ImageDrawable(bitmap);
				}
				if(cardInfo!=null){
					cardInfo.drawable=new ImageDrawable(bitmap);
				}
				if(adapter!=null&&item!=null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				if(item!=null){
					item.logo=null;
				}
				if(cardInfo!=null){
					cardInfo.drawable=null;
				}
			}
			
		}
	}
	
boolean requesting=false;
	/**
	 * Incremented by resetList so a response for an earlier list can be told apart from the
	 * current one.
	 */
	volatile int generation=0;

	/**
	 * The response showListResult reads to decide between success and failure.
	 */
	JSONObject responseJson=null;
	JSONObject lastResponse=null;
	
	final Handler uiHandler=new Handler();
	
	final Runnable listUpdateTask=new ListResponseRunnable(this);
	
	/**
	 * The first success creates the adapter and scrolls past the header to the first row; later
	 * successes save and restore the list state around notifyDataSetChanged so the visible
	 * position does not jump.
	 */
	void showListResult()
	{
		try
		{
			loadingStatus.hideStatus();
			resultView.setVisibility(View.GONE);
			
			if(responseJson!=null&&responseJson.getBoolean("ret"))
			{
				
				if(adapter==null)
				{
					adapter= new PinDaoAdapter(this, items,
							attentionStore);
					pullListView.setAdapter(adapter);
					pullListView.setSelection(pullListView.getHeaderViewsCount());
				}
				else
					{
					Parcelable listState=pullListView.onSaveInstanceState();
					adapter.notifyDataSetChanged();
					pullListView.onRestoreInstanceState(listState);
					}
				pullListView.setOnItemClickListener(this);
				pullListView.setOnScrollListener(this);

				// The load-more footer appears only while more pages remain.
				if(pageIndex!=-2)
				loadingStatus.showLoadMore();
				
			}
			else
			{
				// Failure with no rows shows the full result view with the server message; with
				// rows, an explicit ret false ends paging, while a null response shows a footer
				// error.
				if(itemCount<=0)
				{
					
					String info=responseJson==null?"":("原因："+responseJson.getString("msg"));
					
					resultText.setText("获取话说频道失败！"+info);
					
					resultView.setVisibility(View.VISIBLE);
					
				}
				else
				{
					if(responseJson!=null&&!responseJson.getBoolean("ret"))
					{
						this.pageIndex=-2;
					}
					else
					{
						String info=responseJson==null?"":("原因："+responseJson.getString("msg"));
						
						
						loadingStatus.showError(info);
					}
				}
			}
			
		}
		catch(Exception e)
		{
			Logger.log(logTag, e==null?"null":""+e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// load the next page once the end of the list is reached
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0&& this.items!=null&&items.size()>=pageSize)
		{
			requestPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
