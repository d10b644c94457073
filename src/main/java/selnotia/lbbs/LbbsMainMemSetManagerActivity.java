/*
 * Lists users returned by a paged search request and lets the user pick one to make manager of the
 * channel named in the launching intent. loadNextPage posts uid, keyword, begin and len to the
 * search resource, and appendResults and applyResult both read the JSON answer from the shared
 * result field. pageIndex drives paging: it counts full pages fetched and becomes -2 once a short
 * page arrives. From then on, reaching the list bottom only ends a pending pull-to-refresh. Row
 * clicks open one reused dialog, and avatar loads finish by posting a redraw through the handler.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.sns.FriendItem;
import selnotia.sns.UserInfoAdapter;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsMainMemSetManagerActivity extends SelnotiaBaseActivity 
  implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
  
  public static String  logTag = "LbbsMainMemSetManagerActivity-TAG";
  /**
   * Filled from the "kind_id" extra in onCreate, as kindName is from "kind".
   */
  String kindId;
  
  PullToRefreshListView listView = null;
  List<FriendItem> items = null;
  UserInfoAdapter adapter = null;
  LinearLayout loadingLayout = null;
  TextView loadText = null;
  View loadResultView = null;
  TextView retInfoView=null;
  View refreshButton = null;
  View refreshListButton = null;
  
  View footerView = null;
  
  /**
   * Page counter, with -2 as the end marker; the request offset is pageIndex*pageSize, so page 2
   * asks for begin 20, len 10.
   */
  int pageIndex=0;
  int pageSize=10;
  /**
   * Row count captured before each request, used by applyResult to choose the seek position and
   * whether an error is shown.
   */
  int lastCount=0; //上次的查询结果
  
  EditText keyEdit = null;
  View searchButton =null;
  String keyword="";
  
  boolean pending =false;
  
  Drawable defaultAvatar=null;
  AvatarLoader imageLoader=null;
  
  boolean refreshing=false;  
  
  String kindName=null;
    
  TitleSimpleLayout titleLayout= null;
  
  View.OnClickListener titleClickListener = new TitleClickListener(this);  

  boolean loadingMore=false;

  /**
   * Latest server response, shared by appendResults and applyResult; it must be set before either
   * runs.
   */
  JSONObject result=null;
    
  /**
   * Created with the activity on the main thread, so runnables posted here run on the UI thread.
   */
  final Handler handler = new Handler();
  final Runnable searchResultTask = new SearchResultRunnable(this);
  
  MessageDialog dialog = null;
  
  String title = null;
  
  FriendItem selectedItem = null;
  /**
   * Created on the first row click together with the dialog, then reused for later clicks.
   */
  HttpRequester setManagerRequester = null; 
  
  AdapterView.OnItemLongClickListener longClickListener = new LongClickListener(this);
  HttpRequester.RequestListener setManagerListener = new ManagerSetCallback(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.circle_list);
    
    defaultAvatar=getResources().getDrawable(R.drawable.nm);
    
    // Keeps the keyboard hidden when the screen opens even though it holds a search field.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    imageLoader=new AvatarLoader(this);
    
    Intent i=getIntent();
    kindId = i.getStringExtra("kind_id");
    kindName= i.getStringExtra("kind");
    

    initTitle();

    initList();  
    initSearch();
    resetList();

  }
  
  void initTitle(){
    
    titleLayout=(TitleSimpleLayout)findViewById(R.id.title_area);
      
    titleLayout.setTitle("设置管理员");
    titleLayout.setOPListener(titleClickListener);
    titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
    titleLayout.setButtonsVisible(true, true);
    
  }
  


  
  void initList(){
    listView = (PullToRefreshListView)findViewById(R.id.list);
    listView.setOnItemClickListener(this);
    listView.setOnScrollListener(this);
    // Pull-to-refresh goes through its own listener, separate from the bottom-scroll paging in
    // onScroll.
    listView.setOnRefreshListener(new SetManagerRefreshListener(this));
    listView.setOnItemLongClickListener(longClickListener);
    
    loadingLayout= (LinearLayout)findViewById(R.id.loading);  
    loadText = (TextView)findViewById(R.id.loadText);   
    loadResultView = findViewById(R.id.load_result);
    retInfoView=(TextView)findViewById(R.id.ret_info);
    refreshButton= findViewById(R.id.refresh);
    refreshListButton= findViewById(R.id.refresh_list);
    
    View.OnClickListener refreshListener = new SetManagerRefreshClickListener(this);
    // Either refresh view may be absent from the layout, so each is wired only if found.
    if(refreshButton != null){
      refreshButton.setOnClickListener(refreshListener);
    }
    
    if(refreshListButton != null){
      refreshListButton.setOnClickListener(refreshListener);
    }
    
  }
  
  void initSearch(){
    keyEdit=(EditText)findViewById(R.id.key);
    searchButton= findViewById(R.id.search_btn);
    
    updateSearchState(false);
    
    if(searchButton != null){
      searchButton.setOnClickListener(new SearchClickListener(this));  
    }

  }
  
  //更新状态（当前不做处理）
  void updateSearchState(boolean pending){
  }
  
  
  /**
   * Returns to the first page: drops rows, unbinds the adapter and zeroes pageIndex and lastCount
   * so the next request starts at begin 0.
   */
  void resetList(){
    if(items!=null&&adapter!=null){
      items.clear();
      adapter.notifyDataSetChanged();
    }
    items=null;
    adapter=null;
    pageIndex=0;
    lastCount=0;
  }


  void sendStatusBroadcast(){
    // Action and "op"="status" extra are what receivers must match; sent after a successful
    // applyResult.
    Intent intent = new Intent("com.selnotia.sns.user_friend.change_page"); 
    intent.putExtra("op", "status");
    
    sendBroadcast(intent);
  }

  
  //同步服务端数据，直接将服务端数据加到列表尾端
  void appendResults(){ 
    JSONObject json = result; 
    try {
      // A missing or false "ret" goes to the error branch, which shows the server "msg" if there
      // is one.
      if(json != null && json.getBoolean("ret")){
        JSONArray array = json.getJSONArray("list");
        if(array !=null && array.length()>0){
          if(items==null){
            items = new ArrayList<FriendItem>();
          }
          for(int i=0; i<array.length(); i++){
            JSONObject o=array.getJSONObject(i);
              
            FriendItem friend = new FriendItem();
              
            friend.name=o.getString("name");
            friend.uid=o.getString("uid");
            friend.txId=o.getString("tx_id");
              
            // A null or "0" tx_id means no avatar request; otherwise the loader result is wrapped
            // now and replaced later by AvatarCallback, while defaultAvatar is set on every item.
            friend.avatar = (friend.txId!=null && !friend.txId.equals("0")) ?  
                new ImageDrawable(imageLoader.loadAvatar(friend.txId, new AvatarCallback(friend))) : null;
            friend.defaultAvatar=defaultAvatar;
            items.add(friend);
          }
          // A new adapter is bound after each non-empty page, so the list shows all rows
          // accumulated in items.
          adapter = new UserInfoAdapter(this,items);
          listView.setAdapter(adapter);
          //更新列表，控制空列表显示
          loadResultView.setVisibility(View.GONE);
        }else{
          loadResultView.setVisibility(View.VISIBLE);
        }
        
        // A full page (10 of 10) moves to the next page; a short one, including an empty array,
        // sets -2 so no further request is sent.
        if(array!=null 
          && array.length()>=pageSize){
          pageIndex++;
        }else{
          pageIndex=-2;
        }
          
      }else{
        String msg = json!=null ?  "原因:" +json.getString("msg"):"";
        retInfoView.setText("无法获取列表！"+msg);
        loadResultView.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      Logger.log(logTag, ""+e.getLocalizedMessage());
      e.printStackTrace();
    } 
  }  
  
  
  //请求下一页数据；已无更多数据时结束下拉刷新
  final void loadNextPage(){
    // At the end marker no request is made; a running refresh is closed here instead.
    if(pageIndex == -2){
      if(refreshing){
        listView.onRefreshComplete();
      }
      refreshing=false;
      return;
    }
    
    // Guards against overlapping requests, since onScroll calls this repeatedly while the bottom
    // stays visible.
    if(loadingMore){
      return;
    }
    
    loadingMore=true;
    
    lastCount = items==null ? 0: items.size();
    
    loadingLayout.setVisibility(View.VISIBLE);
    loadResultView.setVisibility(View.GONE);  
    // Search offset and length come from pageIndex and pageSize; the response is handled by
    // SearchResponseListener.
    new HttpAsyncClient(kvStore).postByResource(R.string.sns_search_user_url, 
        new SearchResponseListener(this), new Object[]{"uid",udid, "key",keyword,
        "begin",pageIndex*pageSize, "len",pageSize});
    
  }

  void applyResult(){
    JSONObject json = result;
    try {
      // On success the adapter is rebuilt from items and the click and scroll listeners are set
      // again.
      if(json !=null && json.getBoolean("ret")){
        adapter = new UserInfoAdapter(this,items);   
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        


        //跳转到更新部分的第一条
        int seekIndex=lastCount<=0  ? 1: lastCount; 
        if(items !=null && items.size()>0){
          listView.setSelection(seekIndex);  
        } 
        
        sendStatusBroadcast();
        
      }else if(lastCount<=0) {
        String msg = json!=null ?  "原因："+json.getString("msg"):"";
        retInfoView.setText("无法获取列表！"+msg);
        loadResultView.setVisibility(View.VISIBLE);
      }else if(json  !=null  && json.optBoolean("not_have")) {
        //没有了
        pageIndex=-2;
      }
      
    } catch (Exception e) {
      Logger.log(logTag, ""+(e!=null?e.getLocalizedMessage():"null"));
    } 
  }
  
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) { 
    // 滚动到底部了。
    if (firstVisibleItem + visibleItemCount == totalItemCount &&
        //不是空页面
        totalItemCount!=0){
        loadNextPage(); 
      }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {}

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
    // Click positions include the pull-to-refresh header, so it is subtracted to index into items;
    // position 1 with one header becomes row 0.
    position -= listView.getHeaderViewsCount();
    
    showOperationDialog(position);
    
  }
  
  void showOperationDialog(final int position){
    // Out-of-range or header clicks give a negative or too-large index and are ignored.
    if(items == null || position >= items.size() || position<0){
      return;
    }
    
    if(setManagerRequester==null){
      setManagerRequester = new HttpRequester(this);
      setManagerRequester.setListener(setManagerListener);
      dialog = MessageDialog.create(this);
    }
    
    final FriendItem friend = items.get(position);
    
    title = "设置管理员";
    dialog.setTitle(title);

    dialog.setMessage("为频道#"+ kindName + "#设置管事员");
    
    // Button 1 gets a listener bound to the clicked FriendItem, so each dialog acts on the row
    // that opened it.
    dialog.setButton(1, new MemSetManagerClickListener(this,friend)).show();
    
  }
     
  /**
   * Receives one loaded avatar per FriendItem and updates that item in place.
   */
  public class AvatarCallback implements ImageCallback{
    FriendItem user = null;
    public AvatarCallback(FriendItem user){
      this.user=user;
    }
    
    @Override
    public void  onImageLoaded(Bitmap avatar){
      if(user !=null){
        
        // A null bitmap clears the avatar, leaving the item with only its defaultAvatar.
        if(avatar == null){
          user.avatar=null; 
        }else{
          user.avatar=new ImageDrawable(avatar);
        }
        
        // The load may finish off the UI thread, so the follow-up work is posted through the
        // main-thread handler.
        handler.post(new AvatarRunnable(LbbsMainMemSetManagerActivity.this));   
        
      }
    }
    
  }
  

  
}
