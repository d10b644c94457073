/*
 * Shows a paged, searchable list of channel kinds fetched from the server and links the one the
 * user adds to the kind passed in by intent. loadKinds posts a query with the keyword, a begin
 * offset and a page length. The network callback stores the reply in pendingResponse under the
 * activity lock and posts reloadTask, which on the UI thread runs parseKindList and then
 * refreshView. The flag requesting allows one request at a time and is shared by list loads and
 * the link request in onJiaClick. clearList during a request sets reloadPending, so the stale
 * reply is dropped and the first page is requested again.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoItem;
import selnotia.pindao.PindaoJiaAdapter;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbbsNetPdAddActivity extends SelnotiaBaseActivity implements  AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PindaoJiaAdapter.OnJiaClickListener, CSShareLayout.PortalInfoProvider{

	public String logTag="PindaoKindSelectAcvtivity-TAG";
	static boolean debugFlag=false;
	PullToRefreshListView listView=null;
	ArrayList <PindaoItem> items=null;
	PindaoJiaAdapter adapter=null;
	String [] kindNames=null;
	String [] kindValues=null;
	double spareLng=0;
	double spareLat=0;
	String kindFilter=null;
	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 with size 10
	 * asks from begin 20. The value -2 marks that the last page has arrived, and loadKinds then
	 * stops sending requests.
	 */
	int pageIndex=0;
	int pageSize=10;
	/**
	 * Item count when the current load started; refreshView uses it to scroll to the first new row
	 * and to tell a failed first page from a failed later page.
	 */
	int itemCount=0;
	int startIndex=0;
	int totalCount=0;
	
	/**
	 * Set only by pull-to-refresh, so onRefreshComplete is called on the list once that load ends
	 * or is skipped.
	 */
	boolean refreshing=false;
	
	View searchArea=null;
	TextView  keywordView=null;
	View searchButton=null;
	
	String keyword=null;
	
	View searchTips=null;
	
	View labelsView=null;
	
	LoadingStatusLayout  loadingStatus=null;
	
	View loadingView=null;
	TextView loadingText=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshButton=null;
	
	CutImageLoader imageLoader=null;
	HttpRequester requestSender=null;
	
	private List<CacheEntry> imageItems;  
	
	String kindId=null;
	String kindName=null;
	
	View loadingMoreView=null;
	
	 /**
	  * Shared by the footer retry and the error panel's refresh button: it drops the list and
	  * reloads from page 0.
	  */
	 View.OnClickListener  refreshClickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				clearList();
				loadKinds();
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.pindao_jia_list);
		Logger.log(logTag, "loc-intent:" + getIntent().getBooleanExtra("loc", false) );
		kindId=getIntent().getStringExtra("kind_id");
		kindName=getIntent().getStringExtra("kind");
		imageLoader=new CutImageLoader(this,120,120);
		
		imageLoader.defaultResId=R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap=imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		
		this.requestSender=new HttpRequester(this);
		this.requestSender.setListener(requestCallback);
		
		initTitle();
		initViews();
		this.startIndex=1;
		// An empty adapter lets the list show before the first reply; refreshView installs a real
		// adapter once a page has parsed.
		this.listView.setAdapter(new PindaoJiaAdapter(this,new ArrayList<PindaoItem>()));
		loadKinds();
	}
	
	void initViews(){
		
		listView=(PullToRefreshListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		
		// Pull-to-refresh clears the list first so the reload starts again at page 0.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearList();
				refreshing=true;
				loadKinds();
			}
		});
		
		this.loadingStatus=new LoadingStatusLayout(this);
		// The footer shows loading, error or load-more state below the last row.
		this.listView.addFooterView(loadingStatus);
		
		loadingStatus.setRefreshListener(refreshClickListener);
		
		loadingStatus.setLoadingMoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadKinds();
			}
		});
		
		loadingMoreView=findViewById(R.id.loading_more);
		loadingMoreView.setVisibility(View.GONE);
		
		searchArea=findViewById(R.id.search_area);
		searchArea.setVisibility(View.VISIBLE);
		keywordView=(TextView)findViewById(R.id.key);
		searchButton=findViewById(R.id.search_btn);
		searchTips=findViewById(R.id.search_tips);
		searchTips.setVisibility(View.GONE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String k=keywordView.getText().toString();
				Logger.log(logTag, "k:"+k);
				// The trimmed keyword is sent as the key parameter; clearing the list makes the
				// search start at page 0.
				if(k==null){
					keyword="";
				} else {
					keyword=k.trim();
				}
				clearList();
				loadKinds();
			}
		});
		labelsView=findViewById(R.id.labels);
		labelsView.setVisibility(View.GONE);
		

		loadingView=findViewById(R.id.loading);
		loadingText=(TextView)findViewById(R.id.loadText);
		loadResultView=findViewById(R.id.load_result);
		retInfoView=(TextView)findViewById(R.id.ret_info);
		
		refreshButton=findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this.refreshClickListener);
	}
	
	/**
	 * Drops items and adapter so the next parseKindList builds fresh lists and refreshView sets a
	 * new adapter. If a load is in flight, reloadPending makes reloadTask discard that reply and
	 * request again.
	 */
	void clearList(){
		if(items!=null && adapter!=null){
			items.clear();
			adapter.notifyDataSetChanged();
		}
		items=null;
		adapter=null;
		imageItems=null;
		this.pageIndex=0;
		this.itemCount=0;
		if(requesting)
			reloadPending=true;
	}
	
	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem("关联话说频道");
	}
	
	TitleLayout titleLayout=null;
	void initTitle(){
		titleLayout=(TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle("设置子版块");
		titleLayout.setShareListener(this);
        titleLayout.showButtons(true, false, true);
		titleLayout.setRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearList();
				loadKinds();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// List positions count the pull-to-refresh header rows, so those are subtracted before
		// indexing items; a tap on the footer gives p equal to items.size() and is ignored.
		int p=pos-listView.getHeaderViewsCount();
		
		if(items!=null 
				&& p < items.size()
				){
			PindaoItem item=items.get(p);
			PindaoInfo2 info=item.info;
			JSONObject json=item.info.json;
			if(item!=null){
				Intent intent=new Intent(this,LbbsMainCardListActivity.class);
				intent.putExtra("kind_id", info.id);
				intent.putExtra("kind", info.title);
				intent.putExtra("label", 0);
				startActivity(intent);
			}
		}
	}

	/**
	 * Reply most recently handed to the UI; onFailure reuses it when no fresh data exists.
	 */
	JSONObject lastResponse=null;
	/**
	 * Written by the network callback under the activity lock and taken exactly once by
	 * reloadTask.
	 */
	JSONObject pendingResponse=null;
	boolean requesting=false;
	boolean reloadPending=false;
	
	final Handler uiHandler=new Handler();
	/**
	 * Runs on the UI thread, because the network callbacks only store the reply and post this
	 * task.
	 */
	final Runnable reloadTask=new Runnable(){
		@Override
		public void run() {
			synchronized(LbbsNetPdAddActivity.this){
				lastResponse=pendingResponse;
				pendingResponse=null;
			}
			// A clear happened while the request ran, so this reply belongs to the old list; it is
			// skipped and the first page is loaded instead.
			if(reloadPending){
				reloadPending=false;
				requesting=false;
				loadKinds();
				return;
			}
			parseKindList(lastResponse);
			refreshView();
			if(refreshing){
				listView.onRefreshComplete();
			}
			refreshing=false;
			requesting=false;
		}
	};
	
	/**
	 * Handles the reply to the link request sent by onJiaClick.
	 */
	HttpRequester.RequestListener requestCallback=new HttpRequester.RequestListener() {
		@Override
		public void onRequestStart() {
		}

		@Override
		public boolean onParse(JSONObject result) {
			return false;
		}

		@Override
		public boolean onResult(JSONObject result) {
			// A null reply or one whose ret is not true counts as failure; requesting is released
			// so the list and the add buttons work again, and any reload queued meanwhile is
			// started.
			if (result == null || !result.optBoolean("ret")) {
				requesting = false;
				onError(null, result != null ? result.optString("msg") : "");
				if (reloadPending) {
					reloadPending = false;
					loadKinds();
				}
				return false;
			}
			Toast.makeText(LbbsNetPdAddActivity.this, "关联成功！社区考核点已更新！", Toast.LENGTH_SHORT).show();
			// Result code 1 tells the calling activity that the link succeeded before this screen
			// closes.
			LbbsNetPdAddActivity.this.setResult(1, new Intent());
			finish();
			return true;
		}
		
		void onError(String errMsg, String errInfo) {
			Toast.makeText(LbbsNetPdAddActivity.this, "无法关联频道:" + errInfo, Toast.LENGTH_SHORT).show();
		}
	};

	final void loadKinds(){

		// The last page is already loaded, so nothing is sent; a running pull-to-refresh is still
		// completed so its spinner stops.
		if(this.pageIndex==-2){
			if(this.refreshing){
				this.listView.onRefreshComplete();
			}
			this.refreshing=false;
			return;
		}
		
		if(requesting)
			return;
		
		requesting=true;
		
		// Remembered before the request so refreshView can scroll to the first new row.
		itemCount=items==null? 0: items.size();
		
		this.loadResultView.setVisibility(View.GONE);
		this.loadingStatus.showLoading();
		
		if(itemCount ==0){
			this.loadingView.setVisibility(View.VISIBLE);
		}else{
			this.loadingStatus.showLoading();
		}

		HttpAsyncClient client=new HttpAsyncClient(kvStore);
		this.searchTips.setVisibility(View.VISIBLE);
		this.labelsView.setVisibility(View.GONE);
		
		client.postByResource(R.string.bbs_kinds_query_url, new JsonLoadCallback() {
			
			@Override
			public void onLoaded(JSONObject obj) {
				synchronized (LbbsNetPdAddActivity.this) {
					pendingResponse=obj;
					// Removing before posting keeps at most one reloadTask queued when replies
					// arrive quickly.
					uiHandler.removeCallbacks(reloadTask);
					uiHandler.post(reloadTask);
					}
			}
			
			public void onFailure(String msg) {
				synchronized (LbbsNetPdAddActivity.this) {
					// With no fresh reply, the previous reply object is reused with its ret set to
					// false, so reloadTask takes the failure path; this writes to that same
					// lastResponse object. If both are null, pendingResponse stays null, which
					// refreshView also treats as failure.
					if(pendingResponse==null)
						pendingResponse=lastResponse;
					if(pendingResponse!=null){
						try {
							pendingResponse.put("ret", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					uiHandler.removeCallbacks(reloadTask);
					uiHandler.post(reloadTask);
				}
			}
			
		} , new Object[]{"key",keyword,"begin",pageIndex * pageSize,"plen",pageSize});
		
	}

	/**
	 * Appends the page to items, creating the list on the first page. A page shorter
	 * than pageSize, for example 7 of 10, sets pageIndex to -2. A full page of 10 advances
	 * pageIndex by one.
	 */
	void parseKindList(JSONObject obj){
		try {
			if(obj!=null && obj.getBoolean("ret")){
				JSONArray array=obj.getJSONArray("list");
				if(array!=null){
					if(items==null){
						imageItems=new ArrayList<CacheEntry>();
						items=new ArrayList<PindaoItem>();
						imageItems=new ArrayList<CacheEntry>();
					}
					for(int i=0;i<array.length();++i){
						PindaoItem item=new PindaoItem();
						PindaoInfo2 info=new PindaoInfo2();
						JSONObject o=array.getJSONObject(i);
						info.id=o.getString("id");
						info.imgId=o.getString("img_id");
						info.kind="huashuo_pd";
						info.json=o;
						info.title=o.getString("kind");
						item.info=info;
						
						// desc and addr are optional: a missing key leaves these fields unset
						// without dropping the item.
						try {
							item.desc=o.getString("desc");
							item.addr=o.getString("addr");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						item.title=o.getString("kind");
						item.type=0;
						item.hidden=false;
						item.removable=false;
						item.visible=true;
						item.editable=false;
						
						// An img_id of "0" means no image, so logo stays null; otherwise a round
						// image is requested and CoverImageCallback replaces the logo when the
						// bitmap arrives.
						item.logo=(null==info.imgId || info.imgId.equals("0"))?null: 
							new ImageDrawable(imageLoader.getRoundImageAsync(info.imgId, new CoverImageCallback(item)));
						info.icon=item.logo;
						item.userNum=o.getInt("user_num");
						
						items.add(item);
						}
					if(array.length() < pageSize)
						pageIndex=-2;
					else
						pageIndex++;
				}
			} else if(obj!=null){
				String reason="原因:" + obj.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void refreshView(){
		try {
			loadingStatus.showLoading();
			this.loadResultView.setVisibility(View.GONE);
			if(lastResponse!=null && lastResponse.getBoolean("ret")){
				if(adapter==null){
					adapter=new PindaoJiaAdapter(this, items,null);
					listView.setAdapter(adapter);	
				}else{
					adapter.notifyDataSetChanged();
				}
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);

				// Scrolls to the first new row: with 10 items before this page the list moves to
				// position 10, and on the first page n becomes 1.
				int n=itemCount<=0?1: itemCount;
				if(items!=null && items.size()>0)
					listView.setSelection(n);
				// The status is hidden only while more pages may follow.
				if(pageIndex!=-2)
					loadingStatus.hideStatus();
				
			} else{
				// With nothing loaded yet, the full error panel with the server message is shown;
				// a later page with ret false is treated as the end of the list; otherwise the
				// footer shows the error.
				if(this.itemCount<=0){
					String reason="";
					if(lastResponse!=null)
						reason="原因：" + lastResponse.getString("msg");
					this.retInfoView.setText("获取话说频道失败！"+ reason);
					this.loadResultView.setVisibility(View.VISIBLE);
				} else if(lastResponse!=null &&  lastResponse.getBoolean("ret") == false){
					this.pageIndex=-2;
				} else {
					String reason="";
					if(lastResponse!=null)
						reason="原因：" + lastResponse.getString("msg");
					loadingStatus.showError(reason);
				}
			}
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
	}
	
	/**
	 * Puts the loaded bitmap in as the logo of the item it was made for and redraws the list; a
	 * null bitmap clears the logo instead.
	 */
	class CoverImageCallback implements ImageCallback{
	
		PindaoItem item=null;
		CacheEntry cacheEntry=null;
		
		public CoverImageCallback(PindaoItem item){
			this.item=item;
		}
	
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap!=null){
				if(item!=null)
					item.logo=new ImageDrawable(bitmap);
				if(cacheEntry!=null){
					cacheEntry.drawable=new ImageDrawable(bitmap);
				}
				if(adapter!=null && item!=null){
					adapter.notifyDataSetChanged();
				}
			}else{
				if(item!=null)
					item.logo=null;
				if(cacheEntry!=null){
					cacheEntry.drawable=null;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers when the last row, footer included, is visible. A next page is asked for only
		// when at least a full page is held, and loadKinds itself ignores the call while busy or
		// after the last page.
		if(firstVisibleItem+visibleItemCount == totalItemCount){
			if(totalItemCount!=0){
				if(items!=null &&  items.size() >= pageSize )
					loadKinds();
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Builds a one-element JSON list describing the chosen entry and posts it with the kind from
	 * the intent; requestCallback handles the reply.
	 */
	@Override
	public void onJiaClick(PindaoItem item) {
		if(item==null)
			return;
		
		// Shares the guard with list loading, so a tap during any request is ignored.
		if(requesting)
			return;
		
		requesting=true;
		
		Toast.makeText(this, "正在关联频道:" + item.title, Toast.LENGTH_SHORT).show();
		
		JSONArray jarray=new JSONArray();
		JSONObject jobj=new JSONObject();
        try {
			jobj.put("id", item.info.id);
			jobj.put("title", item.info.title);
			jobj.put("img_id", item.info.imgId);
			jobj.put("kind", "huashuo_pd");
		} catch (Exception ex) {
			ex.printStackTrace();
            Toast.makeText(this, "无法关联频道！原因：生成请求失败.", Toast.LENGTH_SHORT).show();
        	requesting = false;
			return;
		}
		
        jarray.put(jobj);
        
        requestSender.request(R.string.bbs_net_pd_add_url, new Object[]{
        		"kind_id", kindId,
        		"kind", kindName,
        		"list", jarray.toString()});
	}
	
}
