/*
 * Shows the people of one circle, picked by the kind_id extra, as two grids of avatar tiles:
 * managers with a role badge, and members with a formatted save time. onCreate builds the image
 * loaders and the HTTP requester, then reloadAll reads the intent, binds the views and title,
 * resets the adapter and posts a delayed load task; onNewIntent, and request code 100 in
 * onActivityResult, start the cycle again. requestMemberList asks the server for one page at
 * offset page × pageSize together with the live or last stored GPS position, and replies go to the
 * listener held in netListener. parseMembers turns a JSON array into VisitorItem objects whose
 * avatars load asynchronously and post a refresh on mainHandler, and the setup*Grid methods size
 * each grid so that all of its rows fit.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;
import selnotia.cache.DataCache;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  查看圈子成员界面
 */
public class LbbsMainMemsActivity extends LbbsBaseActivity implements 
CSShareLayout.PortalInfoProvider {

	public static String LOG_TAG="LbbsMainMemsActivity-TAG";
	public static String CACHE_KEY="pindao_mems_cache_key";
	
	GridView memGridView;
	GridView managerGridView;
	
	/**
	 * Backs the member grid; parseMembers replaces it with a new list rather than filling it,
	 * clearLists sets it to null, and setupMemGrid reads its size, so it must be non-null before
	 * that call.
	 */
	ArrayList<VisitorItem> memberList; 
	ArrayList<VisitorItem> managerList;
	String kindId;
	
	LbbsMainMemsActivity.MemGridAdapter memAdapter=null;
	
	int lastErrorCode=0;
	int loadingCount=0;
	int retryCount=0;
	
	/* 使用默认图像
	 * */
	Drawable defaultAvatar=null;
	
	/* 加载状态 
	 * */
	LoadingStatusLayout loadingLayout=null;
	View loadingView=null;
	TextView loadingText=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshView=null;

	/**
	 * 添加管理员的按钮区
	 */
	View addManagerView=null;
	
	double gpsLng=0.0;
	double gpsLat=0.0;
	String locAddr=null;

	
	String kindName=null;
	
	/**
	 * Zero-based page index used as the request offset, e.g. page 2 with pageSize 20 asks for
	 * begin 40; the value -2 marks that no further page exists.
	 */
	int page=0;
	int pageSize=20;
	int totalCount=0;
	
	AvatarLoader imageLoader=null; 
	CutImageLoader avatarCache=null;
	CutImageLoader thumbCache=null;
	
	
	HttpRequester requester=null;
	HttpRequester managerRequester = null;
	
	/**
	 * Reset to false in requestMemberList when page is -2, so no request is made.
	 */
	boolean loading=false;
	
	DisplayUtil screenUtil = null;
	
	DataCache shareHelper=null;

	JSONObject lastResponse=null;

	/**
	 * 当前用户在这个圈子里的权限值，返回中没有pm时为-1
	 */
	int memberRole = 0;
	
	/**
	 * Created while the activity is constructed, so runnables posted here, such as the avatar
	 * refresh and the delayed load, run on the UI thread.
	 */
	final Handler mainHandler=new Handler(); //主线程handler
	
	TitleSimpleLayout titleLayout=null;
	
	boolean titleInited=false;
	JSONObject pendingResult=null;
	
	/**
	 * Static, so it is shared by every instance of this activity and the fallback-location toast
	 * appears at most once while the class stays loaded.
	 */
	static boolean gpsToastShown
	=false;
	
	/**
	 * Set on requester in onCreate, so member-list replies are handled there and not in this
	 * class.
	 */
	HttpRequester.RequestListener netListener=new MemsRequestListener(this);
	
	/**
	 * Filled by setupMemGrid and read by MemGridAdapter when it sizes a newly inflated tile, so
	 * the tile size follows the last setup call.
	 */
	GridMetrics memGridMetrics = new GridMetrics();
	GridMetrics managerGridMetrics = new GridMetrics();
	
	MessageDialog managerDialog = null;
	
	String extraInfo=null;
	
	VisitorItem selectedMember=null;
	/**
	 * Attached to the manager grid in initViews; the member grid gets no long-click listener in
	 * this class.
	 */
	AdapterView.OnItemLongClickListener memLongClickListener
	=new MemberLongClickListener(this);
	
	HttpRequester.RequestListener managerListener =new ManagerRequestListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before setContentView, so both requests must stay
		// above that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 除标题栏
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		//直接设置布局样式
		setContentView(R.layout.dgc_pindao_main_fans); 
		defaultAvatar = getResources().getDrawable(R.drawable.nm);
		avatarCache =new CutImageLoader(this, 200, 200);
		
		requester=new HttpRequester(this);
		requester.setListener(netListener);
		
		shareHelper = new DataCache(this);
		screenUtil = new DisplayUtil(this);
		
		// Runs before reloadAll, and thus before any grid setup that reads
		// DisplayUtil.screenWidth.
		DisplayUtil.init(this);
		
		imageLoader = new AvatarLoader(this);
		// The avatar cache gets its fallback bitmap only after it has been constructed with its
		// 200 × 200 size.
		avatarCache.defaultBitmap=avatarCache.loadResourceBitmap(R.drawable.home_commercial_top_bg);
				
		reloadAll();
	}
	
	void reloadAll()
	{
		// Order matters: the extras come first because initTitle shows kindName, and initViews
		// must run before resetAdapter, which binds an adapter to memGridView.
		readIntentExtras(); //解析Intent信息
		
		initViews(); //先初始化各种VIEW属性
		initTitle();
		
		resetAdapter();
				
		/* 延时加载
		 * */
		mainHandler.postDelayed(new MemsLoadTask(this), 50L);		
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and readIntentExtras
		// would reload the old circle.
		setIntent(intent);
		reloadAll();
	}

	/*
	 * 读取Intent的附加信息
	 * */
	void readIntentExtras()
	{
		Intent intent = getIntent();
		// Either extra may be missing, leaving the field null; it is then sent as the request id
		// and shown as the title unchanged.
		kindId = intent.getStringExtra("kind_id");
		kindName = intent.getStringExtra("kind");	
	} //readIntentExtras


	/**
	 * 只从网络读取数据
	 */
	void loadNetData()
	{
		Logger.log(LOG_TAG, "into getNetData");
			
		// Starts from page 0 with empty lists before the first page is requested again.
		clearLists();
		fetchData();
	} //loadNetData
	
	
	/**
	 * 各种GET,POST类型的数据请求处理
	 */
	void fetchData()
	{
		requestMemberList();
	} //fetchData()
	
		
	/**
	 * 初始区域区分VIEW属性设置
	 */
	void initViews()
	{
		/**
		 * 管理员区域设置
		 */
		managerGridView=(GridView)findViewById(R.id.m_gridview); 
		managerGridView.setOnItemLongClickListener(memLongClickListener);
		addManagerView = findViewById(R.id.add_manager);
		addManagerView.setOnClickListener(new AddManagerClickListener(this));
		
		boldItemTitle(findViewById(R.id.manager_area));
		boldItemTitle(findViewById(R.id.mems_area));
		

		/**
		 * 列表区域
		 */
		memGridView=(GridView)findViewById(R.id.mem_gridview); 

		/* 加载状态
		 * */
		loadingLayout = (LoadingStatusLayout)findViewById(R.id.loading_more);
		loadingLayout.setRefreshListener(new MemsRetryListener(this));
		loadingLayout.setLoadingMoreListener(new MemsLoadMoreListener(this)); 
		
		loadingView = findViewById(R.id.loading);
		loadingText = (TextView)findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView)findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new MemsRefreshClickListener(this));
	} //initViews
	
	void scheduleRefresh()
	{
		mainHandler.postDelayed(new MemsRefreshTask(this), 1000L);
	} //scheduleRefresh
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a non-null result intent with request code 100 triggers a full reload; resultCode
		// is logged but never checked.
		if(intent!=null)
		{
			Log.d(LOG_TAG, "onActivityResult: req:"+requestCode+" ret:"+resultCode+" intent:"+intent);
			if(requestCode==100)
			{
				Log.d(LOG_TAG, "refresh net-pd-list!");
				loadNetData();
			}
		}
	}
	
	/*** 
	 * 重设适配器
	 */
	void resetAdapter(){ 
		
		// A previous member list is cleared only when an adapter was already bound, so the old
		// adapter shows no stale rows before the lists are replaced.
		if( memberList!=null 
			&& memAdapter!=null )
		{
			//已有adapter
			memberList.clear();
		}
		
		//重建adapter列表
		memberList = new ArrayList<VisitorItem>();
		managerList = new ArrayList<VisitorItem>();
		
		// The new adapter shares the new memberList instance, so items added to that list show
		// after the adapter is notified.
		memAdapter=new LbbsMainMemsActivity.MemGridAdapter(this, memberList);
		
		//设置列表图UI
		memGridView.setAdapter(memAdapter);
		
	} //resetAdapter()
	
	@Override
	public PortalInfo getPortalInfo()
	{
		// Builds the share information for CSShareLayout from the same id and name that were read
		// from the intent.
		return PortalFactory.create(kindId, kindName);
	}
	
	void initTitle()
	{
		titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle(kindName);
		titleLayout.setOPListener(new MemsTitleRefreshListener(this));
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
	} //initTitle
	
	void clearLists()
	{
		if(memberList!=null)
		memberList.clear();
			
		if(managerList!=null)
		managerList.clear();
		
		// resetAdapter binds an empty adapter to the member grid, and the following lines then
		// drop the field references, so the grid stays empty until parseMembers builds new lists.
		resetAdapter();
		memberList = null;
		managerList = null;
		memAdapter=null;
		
		// Resetting to 0 also clears the -2 last-page marker, so requestMemberList fetches again.
		page=0; //初始化
	}
	
	/* 将区域内的小标题设为粗体
	 * */
	void boldItemTitle(View v)
	{
		// A missing area, or an area without an item_title child, is ignored without error.
		if( v!=null && 
			v.findViewById(R.id.item_title)!=null)
		{
			TextView titleView = (TextView)v.findViewById(R.id.item_title);
			
			TextPaint tp=titleView.getPaint();
			if(tp!=null)
				tp.setFakeBoldText(true);
		}
		
	}
	
	/* 
	 * 赋值GPS相关数据
	 * */
	void loadGpsInfo()
	{
		double gpsLatLast=0.0;
		SelnotiaApplication application = (SelnotiaApplication)getApplication();
		
		try{
			// A missing or non-Double value throws, for example on a null unboxing or a failed
			// cast; the exception is logged and the field keeps its previous value, which is 0.0
			// on first use.
			gpsLng = (Double)application.getValue("gps_lng");
		}catch(Exception e){ Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null")); }
		
		try{
			gpsLat = (Double)application.getValue("gps_lat");
		}catch(Exception e){ Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null")); }
		
		try{
			locAddr = (String)application.getValue("loc_addr");
		}catch(Exception e){ Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null")); }
		
		/* 
		 * 实时GPS定位无效时，使用数据库中的历史定位数据补充
		 * */
		if( Math.abs(gpsLng)+Math.abs(gpsLat)<0.1 )
		{
			// The live fix counts as missing when |lng| + |lat| is under 0.1, e.g. 0.05 and 0.03
			// sum to 0.08, so the last position stored in kvStore is used instead.
			Logger.log(LOG_TAG, "from the selnotiaDb  get last gps_info!");
			
			String g_lng=kvStore.getValue("gps_lng");
		    String g_lat=kvStore.getValue("gps_lat");
		    
		    // Parsed separately from gpsLng only for the toast text; a non-numeric string gives
		    // 0.0 here.
		    double gpsLngLast=StringUtil.isNumeric(g_lng) ? Double.parseDouble(g_lng) : 0.0;
		    
		    if(StringUtil.isNumeric(g_lat))
		    	gpsLatLast=Double.parseDouble(g_lat);
		    
		    // The stored address replaces locAddr even when the stored coordinates are not numeric
		    // and are therefore left unused.
		    locAddr=kvStore.getValue("loc_addr");
		    
		    // The coordinates are replaced only when both stored strings are numeric, so a
		    // half-stored position never mixes with the live one.
		    if(StringUtil.isNumeric(g_lng) && StringUtil.isNumeric(g_lat))
	        {
	        	gpsLng=Double.parseDouble(g_lng);
	        	gpsLat=Double.parseDouble(g_lat);
	        	// Null, the literal text "null", or anything shorter than 3 characters counts as
	        	// no address.
	        	if(locAddr==null || locAddr.equals("null") || locAddr.length()<3)
	        		locAddr="未知地点";
	        	
	        	String hisGps = locAddr+"("+StringUtil.formatDouble(gpsLngLast, 2)+","+StringUtil.formatDouble(gpsLatLast, 2)+")";
	        	
		        // The flag is set even when the toast was already shown, so later fallbacks stay
		        // silent.
		        if(!gpsToastShown)
		        	Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+hisGps, Toast.LENGTH_LONG).show();
		        gpsToastShown=true;
	        }
		}
		
		String curPos = ((locAddr!=null && !locAddr.equals("null") && locAddr.length()>=3) ? locAddr : "未知地点")
				+"("+StringUtil.formatDouble(gpsLng, 3)+","+StringUtil.formatDouble(gpsLat, 3)+")";
		
	} //loadGpsInfo()
	
	void requestMemberList(){
		
		/*已经到最后一页
		*  */
		if(page==-2) 
		{
			// With page at -2 the loading flag is cleared and the footer shows no-more instead of
			// sending a request.
			this.loading=false;
			loadingLayout.showNoMore();
		}
		else
		{
			// The position is refreshed before each page request, so every page carries the newest
			// coordinates.
			loadGpsInfo();
			
			// Parameters go as alternating name and value pairs, e.g. page 1 gives begin 20 and
			// plen 20.
			requester.request(R.string.bbs_index_mems2_url, new Object[]{
						"id", kindId,
						"begin", page*pageSize,
						"plen", pageSize,
						"gps_lng", gpsLng,
						"gps_lat", gpsLat,
						"addr", locAddr});
		}
	} //requestMemberList()
	
	/**
	 * 处理返回的成员数据，刷新管理员区域
	 * @param jsonData 返回的JSON数据
	 */
	void onMembersLoaded(JSONObject jsonData)
	{
		// Only the "mlist" manager array is parsed here, so only the manager grid is rebuilt.
		parseMembers(jsonData, "mlist");
		setupManagerGrid();
		// The add-manager button is shown only when the role is exactly 0; a reply without pm
		// leaves memberRole at -1 and hides it.
		addManagerView.setVisibility((memberRole==0)?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 将JSON格式的成员列表转换成内部列表
	 * 用于列表展示
	 * @param jsonData
	 * @param listName 列表名
	 */
	void parseMembers(JSONObject jsonData, String listName)
	{
		// The list name picks the target: "mlist" replaces managerList, "visitorlist" fills a
		// local list, and any other name replaces memberList.
		List<VisitorItem> curList = null;
		
		if(listName.equals("mlist"))
		{
			curList = managerList = new ArrayList<VisitorItem>();
		}
		else if(listName.equals("visitorlist"))
		{
			curList = new ArrayList<VisitorItem>();
		}
		else
		{
			curList= memberList = new ArrayList<VisitorItem>();
		}
		
		
		try {
			// Items are read only when the reply has ret true; otherwise the target list stays
			// empty.
			if(jsonData!=null && jsonData.getBoolean("ret"))
			{
				JSONArray ulistArray = jsonData.getJSONArray(listName);
				for(int i=0; i<ulistArray.length(); i++)
				{
					JSONObject jsonObj = ulistArray.getJSONObject(i);
					VisitorItem item = new VisitorItem(); 
					
					if(jsonObj.has("pm"))
						item.pm = jsonObj.getInt("pm");
					
					// uid, name and tx_id are required: if one is missing, getString throws, the
					// loop stops, items added so far stay, and memberRole is not updated.
					item.uid = jsonObj.getString("uid");
					item.name = jsonObj.getString("name");
					item.defaultAvatar = defaultAvatar;
					item.txId = jsonObj.getString("tx_id");
					item.creator=false;
					
					// creator, distance and save_time each sit in their own try block, so a
					// missing field keeps the default and does not stop parsing.
					try{
						if(jsonObj.has("creator")){
							item.creator = jsonObj.getBoolean("creator");
							item.createTime = jsonObj.getLong("create_time");
						}
					}catch(Exception e){}
					
					//自己和成员间的距离
					try{
						item.distance = jsonObj.getLong("distance");
					}catch(Exception e){}
					
					try{
						item.saveTime = jsonObj.getLong("save_time");
					}catch(Exception e){}
					
					// A tx_id of "0" means there is no avatar; the adapters later show the default
					// bitmap for a null avatar.
					if(item.txId==null || item.txId.equals("0"))
						item.avatar = null;
					else
					{
						item.avatar = new ImageDrawable(imageLoader.loadAvatar(item.txId, new AvatarLoadCallback(item)));
					}
					
					curList.add(item);
				} //for
			}
			
			/* 处理返回的其它辅助信息
			 * */
			this.memberRole = 
				jsonData.has("pm") ? jsonData.getInt("pm") : -1;
			
		}
		catch (Exception e)
		{
			// Any parse error is only printed, so callers continue with whatever the list holds.
			e.printStackTrace();
		}
					
	} //parseMembers
	
	void setupMemGrid()
	{
		// Five columns are set here, overriding the GridMetrics default of 6.
		memGridMetrics.columnCount=5;
		memGridView.setNumColumns(memGridMetrics.columnCount);
		memGridView.setHorizontalSpacing(screenUtil.toPx(2));
		memGridView.setVerticalSpacing(screenUtil.toPx(2));
		
		// The usable width is the screen width minus 22 dp on each side.
		int gridWidth = DisplayUtil.screenWidth- 2*DisplayUtil.dipToPx(this, 22.0);
		// Tiles are square plus 20 dp for the name, e.g. gridWidth 948 px gives itemWidth 189 and,
		// at 3 px per dp, itemHeight 249.
		memGridMetrics.itemHeight = (int)((double)gridWidth/memGridMetrics.columnCount) + DisplayUtil.dipToPx(this, 20.0);
		memGridMetrics.itemWidth = (int)((double)gridWidth/memGridMetrics.columnCount);
		
		LinearLayout.LayoutParams pp=(LinearLayout.LayoutParams)(memGridView.getLayoutParams());
		// Rows are rounded up with (size + 4) / 5, so 12 members give 3 rows and a height of 3 ×
		// itemHeight + 3 dp; an empty list gives 0 rows.
		pp.height=memGridMetrics.itemHeight*
				   ((memberList.size()+memGridMetrics.columnCount-1)/memGridMetrics.columnCount) +screenUtil.toPx(3);
		memGridView.setLayoutParams(pp);
		memGridView.setSelector(R.drawable.list_item_selector);
		
		// A fresh adapter is bound here, so memAdapter no longer refers to the adapter the grid
		// uses.
		memGridView.setAdapter(new MemGridAdapter(this, memberList));
		
		memGridView.setOnItemClickListener(new MemberItemClickListener(this));
		
	}
	
	void setupManagerGrid()
	{
		managerGridMetrics.columnCount=5;
		managerGridView.setNumColumns(managerGridMetrics.columnCount);
		managerGridView.setHorizontalSpacing(screenUtil.toPx(2));
		managerGridView.setVerticalSpacing(screenUtil.toPx(2));
		
		int gridWidth = DisplayUtil.screenWidth- 2*DisplayUtil.dipToPx(this, 22.0);
		// Unlike setupMemGrid, the 20 dp are added before truncation, so the two grids' tile
		// heights can differ by one pixel.
		managerGridMetrics.itemHeight = (int)((double)gridWidth/managerGridMetrics.columnCount + DisplayUtil.dipToPx(this, 20.0));
		managerGridMetrics.itemWidth = (int)((double)gridWidth/managerGridMetrics.columnCount);
		
		LinearLayout.LayoutParams pp=(LinearLayout.LayoutParams)(managerGridView.getLayoutParams());
		// Sized to fit every manager row, e.g. 7 managers give (7 + 4) / 5 = 2 rows.
		pp.height=managerGridMetrics.itemHeight*
				   ((managerList.size()+managerGridMetrics.columnCount-1)/managerGridMetrics.columnCount) +screenUtil.toPx(3);
		managerGridView.setLayoutParams(pp);
		managerGridView.setSelector(R.drawable.list_item_selector);

		Log.d(LOG_TAG, "into setMGridView "+" mList-size:"+
				(managerList!=null?managerList.size():0 ));
		
		// managerList must be non-null here; the adapter casts it to ArrayList and does not
		// replace a null list.
		managerGridView.setAdapter(new ManagerGridAdapter(this, managerList));
		managerGridView.setOnItemClickListener(new ManagerItemClickListener(this));
	}
	
	/**
	 * 设置IMAGE_AREA容器的大小
	 * @param imgArea        image_area容器
	 * @param areaSize       image_area的边长,参数为像素
	 */
	void setImageAreaSize(View imgArea, int areaSize)
	{
		if(imgArea!=null)
		{
			// The cast assumes the avatar area sits in a RelativeLayout; a null area is only
			// logged.
			RelativeLayout.LayoutParams imgAreaLP = (RelativeLayout.LayoutParams)imgArea.getLayoutParams();
			if(imgAreaLP==null)
			{
				// A view with no layout params yet gets new square params of the given side.
				imgAreaLP=new RelativeLayout.LayoutParams(areaSize, areaSize);
			}
			else
			{
				imgAreaLP.width = areaSize;
				imgAreaLP.height = areaSize;
			}
			
			imgArea.setLayoutParams(imgAreaLP);
		}
		else
		{
			Log.d(LOG_TAG, "imgArea:"+imgArea);
		}	
		
	} //setImageAreaSize
	
	/**
	 * Tiles show the name and, for role 1 or 2, a badge; tips are always hidden.
	 */
	class ManagerGridAdapter extends BaseAdapter{

		public String logTag="MMemAdapter-TAG";
		
		protected Context context;
		protected LayoutInflater inflater;
		protected ArrayList<VisitorItem> items;
		
		public ManagerGridAdapter(Context ctx, List<VisitorItem> aList)
		{
			context = ctx;
			// A null list is not replaced here, so getCount would fail on it, unlike
			// MemGridAdapter.
			items = (ArrayList<VisitorItem>)aList;
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VisitorItem item = items.get(position);
			
			ViewHolder holder = null;
		
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				
				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.innerTipsView = (TextView)convertView.findViewById(R.id.inner_tips);
				holder.newsNumView = (TextView)convertView.findViewById(R.id.news_num);
				holder.avatarAreaView = convertView.findViewById(R.id.img_area);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.img);
				
				//重设头像区域的大小
				setImageAreaSize(holder.avatarAreaView, managerGridMetrics.itemWidth);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Recycled views may still show another item's badge, so both labels are hidden first
			// and shown again only when needed.
			holder.innerTipsView.setVisibility(View.GONE);
			holder.newsNumView.setVisibility(View.GONE);
			holder.titleView.setText(item.name);
			
			//位图可能为null
			item.avatar=(item.avatar==null) ? 
					new ImageDrawable(imageLoader.defaultBitmap) : item.avatar;
			// A null avatar is replaced by the loader's default bitmap and stored on the item, so
			// later binds reuse the same drawable until the callback sets a loaded one.
			holder.avatarView.setBackgroundDrawable(item.avatar);
			
			// Role values map to badges: 1 gives "主", 2 gives "管", and any other value shows no
			// badge.
			String manageLevel=null;
			if(item.pm==1)
				manageLevel="主";
			else if(item.pm==2)
				manageLevel="管";
			
			if(manageLevel!=null)
			{
				holder.newsNumView.setText(manageLevel);
				holder.newsNumView.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}		
		
		private class ViewHolder {
			TextView titleView=null;
			TextView innerTipsView=null;
			TextView newsNumView=null;
			ImageView avatarView=null;
			View avatarAreaView=null;
		}
	}
	
	/**
	 * Member tiles show the name and a formatted save time and never a role badge.
	 */
	class MemGridAdapter extends BaseAdapter{

		public String logTag="PostAdapter-TAG";
		
		protected Context context;
		protected LayoutInflater inflater;
		protected ArrayList<VisitorItem> items;
		
		public MemGridAdapter(Context ctx, List<VisitorItem> aList)
		{
			context = ctx;
			items = (ArrayList<VisitorItem>)aList;
			// A null list becomes an empty one, so a grid bound with this adapter shows nothing
			// instead of failing.
			if(items==null)
			{
				items = new ArrayList<VisitorItem>();
			}
			
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VisitorItem item = items.get(position);
			
			ViewHolder holder = null;
		
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.pindao_main_user_grid_item,
						null);
				
				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.innerTipsView = (TextView)convertView.findViewById(R.id.inner_tips);
				holder.newsNumView = (TextView)convertView.findViewById(R.id.news_num);
				holder.avatarAreaView = convertView.findViewById(R.id.img_area);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.img);
				
				//重设头像区域的大小
				setImageAreaSize(holder.avatarAreaView, memGridMetrics.itemWidth);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.newsNumView.setVisibility(View.GONE);
			// save_time is in seconds and is multiplied by 1000 to milliseconds; a missing value
			// stays at its default and is formatted as well.
			holder.innerTipsView.setText(TimeUtil.formatTime(item.saveTime*1000L));
			//位图可能为null
			item.avatar=(item.avatar==null) ? 
					new ImageDrawable(imageLoader.defaultBitmap) : item.avatar;
			holder.avatarView.setBackgroundDrawable(item.avatar);
			holder.titleView.setText(item.name);
			
			return convertView;
		}		
		
		private class ViewHolder {
			TextView titleView=null;
			TextView innerTipsView=null;
			TextView newsNumView=null;
			ImageView avatarView=null;
			View avatarAreaView=null;
		}
	}
	
	class GridMetrics{
		/**
		 * Used only until a setup method sets 5 columns; itemWidth stays 0 until then, so tiles
		 * inflated earlier get a zero-sized avatar area.
		 */
		int columnCount=6;
		int itemHeight;
		int itemWidth;
	}
	
	/**
	 * Holds one member so that the bitmap that arrives later replaces that member's avatar, or
	 * sets it to null when loading fails.
	 */
	public class AvatarLoadCallback implements ImageCallback
	{

		VisitorItem member=null;
		public AvatarLoadCallback(VisitorItem item)
		{
			member=item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(member!=null)
			{
				if(bitmap==null)
				{
					member.avatar=null;
				}
				else
				{
					member.avatar = new ImageDrawable(bitmap);
				}
				// The grid refresh is posted to the UI thread, so the callback can be called from
				// any thread.
				mainHandler.post(new AvatarUpdateRunnable(LbbsMainMemsActivity.this));
			}			
		}
	}
	
	/********************** 线程类 ****************************/

	/*
	 * 在新线程中执行传入的任务
	 * */
	class TaskThread extends Thread
	{
		/**
		 * Runs the given task on a new thread when started; a null task throws in run.
		 */
		Runnable task=null;
		public TaskThread(Runnable r)
		{
			task = r;
		}
		@Override
		public void run()
		{
			task.run();
		}
	} //inner-class TaskThread 
	
}
