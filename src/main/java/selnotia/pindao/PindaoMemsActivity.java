/*
 * Shows a paged pull-to-refresh list of members for the channel id and kind given in the launching
 * intent, and opens a member's home page on tap. loadNextPage posts one request at a time for the
 * current page and hands the reply to PageRequestCallback. parseResult appends the entries in the
 * result field to items and either advances pageIndex or sets it to -2 when the list is exhausted.
 * showResult then rebuilds the adapter and scrolls to where the new rows begin. Avatars arrive
 * asynchronously, and AvatarCallback posts an update through the handler.
 */
package selnotia.pindao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoMemsActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {
    public static String logTag = "UserFriendReqList-TAG"; 
   
    /**
     * Static, so it is shared by every instance of this activity and the fallback-location toast
     * appears once at most.
     */
    static boolean locToastShown = false;
    
    private List<VisitorItem> items;

    UserNetFriendAdapter adapter;

    PullToRefreshListView listView;

    String channelId;

    protected Intent intent = null;
    
    String kind = null;
    
    Drawable defaultIcon = null;

    LinearLayout loadingLayout = null;
    TextView loadingText = null;
    
    View loadResultView = null;
    TextView retInfoView = null;
    
    View refreshView = null;
    
    JSONObject result = null; 

    double gpsLng = 0.0;
    double gpsLat = 0.0;
    String locAddr = null;
	
    /**
     * Guards against overlapping requests; loadNextPage sets it, and parseResult clears it when
     * parsing throws.
     */
    boolean loading = false;
    boolean pendingFlag = false;

    // pageIndex == -2 means there are no more pages
    int pageIndex = 0;
    int pageSize = 15;
    
    /**
     * Size of items before the current page was requested; showResult uses it to pick the scroll
     * position and to decide whether a failure shows the error view.
     */
    int lastCount = 0;

    AvatarLoader imageLoader = null;

	boolean refreshing =false;
    
	TitleLayout titleLayout=null;

	final Handler handler = new Handler();  
	final Runnable updateTask = new UpdateRunnable(this);

    int lastPosition = Integer.MAX_VALUE;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_comm_pull2refresh);

        intent = getIntent();

        channelId = intent.getStringExtra("id");
        kind = intent.getStringExtra("kind");
        
        defaultIcon = getResources().getDrawable(R.drawable.nm);

        imageLoader = new AvatarLoader(this);

        initTitle();

        initListViews();

        // Resets pageIndex to 0 before the first load, so the first request asks for offset 0.
        clearItems();

        loadNextPage();
    }

    @Override
    public PortalInfo getPortalInfo() {
        return titleLayout == null ? null : InnerPage.buildItem("频道道友");
    }

    void initTitle(){
        titleLayout = (TitleLayout)findViewById(R.id.title_area);
        titleLayout.setTitle("频道道友"); 

        titleLayout.setRefreshListener(new RefreshListener(this));
        titleLayout.setShareListener(this);
        titleLayout.setRetListener(new ReturnListener(this));
        
        titleLayout.showButtons(true, false, true);
    }

    void initListViews(){
        listView=(PullToRefreshListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(new MemsPullRefreshListener(this));

        loadingLayout = (LinearLayout)findViewById(R.id.loading);
        loadingText = (TextView)findViewById(R.id.loadText);

        loadResultView = findViewById(R.id.load_result);
        retInfoView = (TextView)findViewById(R.id.ret_info);

        refreshView = findViewById(R.id.refresh);

        refreshView.setOnClickListener(new RefreshClickListener(this));
    }



    void clearItems(){
        // The old adapter is told the list is empty before both references are dropped, and the
        // next successful showResult builds a new one.
        if(items!=null&&adapter!=null){
            items.clear();
            adapter.notifyDataSetChanged();
        }
        items=null;
        adapter = null;
        
        pageIndex=0;
        lastCount = 0;
    }

    /**
     * Each value is read in its own try, so a missing or wrongly typed value only leaves that one
     * field unchanged. Unboxing a null Double throws here and is caught.
     */
    void loadGpsLocation(){
        SelnotiaApplication app=(SelnotiaApplication)getApplication();

        try{
            gpsLng = (Double)app.getValue("gps_lng");
        }catch(Exception e){ 
            Logger.log(logTag, ""+ (e==null?"null":e.getLocalizedMessage()));
        }

        try{
            gpsLat = (Double)app.getValue("gps_lat");
        }catch(Exception e){ 
            Logger.log(logTag, ""+ (e==null?"null":e.getLocalizedMessage()));
        }

        try{
            locAddr = (String)app.getValue("loc_addr");
        }catch(Exception e){ 
            Logger.log(logTag, ""+ (e==null?"null":e.getLocalizedMessage()));
        }

        // Coordinates whose absolute values add up to less than 0.1 count as no fix; for example,
        // lng 0.05 and lat 0.02 give 0.07, so the stored values are used.
        if(Math.abs(gpsLng)+Math.abs(gpsLat) < 0.1){//从注册表中获取GPS位置信息！
        	Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
            String gps_lng = kvStore.getValue("gps_lng"),
                gps_lat = kvStore.getValue("gps_lat");

            // A stored string that is not numeric becomes 0.
            double bd_lng = StringUtil.isNumeric(gps_lng) ? Double.parseDouble(gps_lng) : 0;
            double bd_lat = StringUtil.isNumeric(gps_lat) ? Double.parseDouble(gps_lat) : 0;

            locAddr = kvStore.getValue("loc_addr");
            // The stored position is used only when both strings exist. An address that is "null"
            // or shorter than three characters is replaced by a placeholder.
            if(gps_lng!=null && gps_lat!=null){
                gpsLng = bd_lng;
                gpsLat = bd_lat;
                if(locAddr ==null || locAddr.equals("null") || locAddr.length()<3){
                	locAddr = "未知地点";
                }
                
                String gpsDesc = locAddr + "("+ StringUtil.formatDouble(bd_lng, 2) + "," + StringUtil.formatDouble(bd_lat, 2) + ")";
                if(!locToastShown){
                	Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+gpsDesc, Toast.LENGTH_LONG).show();
                }
                locToastShown = true;
            }
        }

        String gpsDesc = (locAddr ==null || locAddr.equals("null") || locAddr.length()<3 ? "未知地点" : locAddr)
                + "("+ StringUtil.formatDouble(gpsLng, 3) + "," + StringUtil.formatDouble(gpsLat, 3) + ")";
    }

    final void loadNextPage(){
    	// Once the end has been reached, no request is sent. A pending pull-to-refresh is still
    	// closed through onRefreshComplete() and the refreshing flag is cleared.
    	if(pageIndex==-2){
    		if(refreshing) listView.onRefreshComplete();
    		refreshing = false;
    		return;
    	}
    	if(loading){
    		return ;
    	}
    	
    	loading=true;
    	
    	loadGpsLocation();

    	// This snapshot lets showResult place the selection at the first row of the new page.
    	lastCount = items==null?0:items.size();

    	loadingLayout.setVisibility(View.VISIBLE);
    	loadResultView.setVisibility(View.GONE);

        // udid and kvStore are inherited. The offset is pageIndex*pageSize; for example, page 2
        // requests begin 30 with plen 15.
        new HttpAsyncClient(kvStore).postByResource(R.string.pindao_mem_list_url,
                new PageRequestCallback(this),
                new Object[]{
                "uid", udid,
                "id", channelId,
                "kind", kind,
                "begin", pageIndex*pageSize,
                "plen", pageSize
        });
    }

    void showResult(){	
	    try{
    		// On success a new adapter wraps the whole list for every page, so the listeners are
    		// attached again.
    		if(result != null && result.getBoolean("ret")){
    			adapter = new UserNetFriendAdapter(this, items);
    			listView.setAdapter(adapter);
    			listView.setOnItemClickListener(this);
    			listView.setOnScrollListener(this);

    			// List positions run one ahead of items indexes, as onItemClick's pos-1 also
    			// shows. With lastCount 15, position 15 is the last row of the previous page, and
    			// with lastCount 0 position 1 is the first item.
    			int pos = lastCount<=0 ? 1 : lastCount;
    			if(items!=null && items.size()>0){
    				listView.setSelection(pos);
    			}
        	}else{
        		// A failure with nothing loaded shows the error view with the server's msg. Once
        		// rows exist, a not_have flag just ends paging.
        		if(lastCount<=0){
        		    String reason = result != null? "原因："+result.getString("msg"):"";
        			retInfoView.setText("无法获取数据!"+reason);
            		loadResultView.setVisibility(View.VISIBLE);
        		}else{
        		    if(result != null &&  result.optBoolean("not_have")){
        		        pageIndex = -2;
        		    }
                }
        	}
        }catch(Exception e){ 
            Logger.log(logTag, ""+(e==null?"null":e.getLocalizedMessage()));
        }
    }


    public void parseResult(){
        if(result==null) return ;
        try{
            // If uid, name or tx_id is missing, the exception skips the rest of the page and
            // leaves pageIndex unchanged, while rows already added stay. A missing jia_time,
            // creator or create_time only leaves that field at its default.
            if(result.getBoolean("ret")){
                JSONArray jList = result.getJSONArray("list");

                if(items==null) items=new  ArrayList<VisitorItem>();

                for(int i=0;i < jList.length(); i++){
                    JSONObject json = jList.getJSONObject(i);
                    
                    VisitorItem vi = new VisitorItem();
                    try{
                        vi.listenedTime = json.getLong("jia_time");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    vi.uid = json.getString("uid");
                    vi.name = json.getString("name");
                    vi.defaultAvatar = defaultIcon;
                    vi.txId = json.getString("tx_id");
                    
                    vi.creator = false;
                    try{
                        vi.creator = json.getBoolean("creator");
                        vi.createTime = json.getLong("create_time");
                    }catch(Exception e){ 
                    }
                    
                    // A txId of "0" or null means no avatar. Otherwise loadAvatar's return value
                    // is wrapped right away, and AvatarCallback replaces it when the image
                    // arrives.
                    if(vi.txId != null && !vi.txId.equals("0")){
                        Bitmap bm = imageLoader.loadAvatar(vi.txId, new AvatarCallback(vi));

                        vi.avatar = new ImageDrawable(bm);
                    }else{
                        vi.avatar = null;
                    }
                    
                    items.add(vi);
                }
                
                // A short page ends paging; for example, 7 entries with pageSize 15 set pageIndex
                // to -2, while a full 15 moves to the next page.
                if(jList.length()<pageSize){
                    pageIndex=-2;
                }else{
                    pageIndex ++;
                }
            }
        }catch(Exception e){ 
        	loading=false;
            Logger.log(logTag, ""+e.getMessage());
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
        Logger.log(logTag, "pos:" + pos);

        // Position 0 is not an item, so list positions map to items indexes minus one.
        VisitorItem ui=items.get(pos-1);

        Intent i = new Intent(this, LbbsUserHomeActivity.class);
        i.putExtra("uid", ui.uid);
        i.putExtra("name", ui.name);
        
        i.putExtra("tx_id", ui.txId);
        startActivity(i);
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // This fires when the last row is visible. The empty-list checks keep it from loading
        // before the first page arrives, and the loading flag stops repeat calls while a request
        // is pending.
        if ( firstVisibleItem + visibleItemCount == totalItemCount &&
                totalItemCount != 0 && items!=null&&items.size()>0){
            if(pageIndex!=-2) loadNextPage();
        }
    }

    public class AvatarCallback implements ImageCallback{
        VisitorItem item=null;

        public AvatarCallback(VisitorItem item){
            super();
            this.item=item;
        }

        @Override
        public void onImageLoaded(Bitmap b){
            // A null bitmap clears the avatar. The handler was created with the activity, so the
            // posted runnable runs on that thread.
            if(item!=null){
                if(b==null)
                    item.avatar=null;
                else
                    item.avatar = new ImageDrawable(b);

                handler.post(new AvatarPostRunnable(PindaoMemsActivity.this));
            }
        }
        
    }
}
