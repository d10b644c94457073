/*
 * Lets the user pick a channel for a post. onCreate builds the cacher over the HTTP requester,
 * prefs and a 120×120 image loader, then reads the cached list. If that list has entries, they are
 * filtered to kind "huashuo_pd", sorted by newsNum descending and shown. Otherwise a
 * recommended-list request is sent, and its result is signalled to messageHandler as message 0.
 * Later list changes from the cacher re-filter and re-sort the list, and an adapter rebuild is
 * posted to the UI thread. Row taps go to SelectPinDaoItemClickListener, and a tap on the outer
 * layout closes the screen.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.store.PrefStore;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoPrefs;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONObject;
import java.util.Comparator;
import java.util.List;

public class SelectPinDaoActivity extends Activity
    implements PindaoInfoCacher.PindaoItemListener{
    
  List<PindaoInfo2> loadedPinDaos;  
  
  private LinearLayout pinDaoLayout;
  private PindaoPrefs pinDaoLoader;
  PrefStore prefs;
    
  
  @Override
  public void onItemChanged(PindaoInfo2 p) {
  }
  
  /**
   * The list currently handed to the adapter; sortPinDaos and onCreate set it from sortedPinDaos.
   */
  List<PindaoInfo2> pinDaos;
  ListView pinDaoListView;
  private PindaoAdapter pinDaoAdapter;
  
  private String pendingKey = null;
  
  PindaoInfoParser pinDaoSource = null;    //板块数据源.
  PindaoInfoCacher pinDaoManager = null;   //板块信息管理器.
  
  
  // 获取的板块数据
  ArrayList<PindaoInfo2> cachedPinDaos = null;
  
  // 按板块类型筛选并排序后的板块
  ArrayList<PindaoInfo2> sortedPinDaos = null; 
  
  /**
   * Created during construction on the main thread, so anything posted to it runs on the UI
   * thread.
   */
  final Handler uiHandler = new Handler();
  
  /**
   * Receives message 0 once the recommended list request succeeds.
   */
  Handler messageHandler = new SelectPinDaoHandler(this);
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_zbt_pindao);
      
      
      getNetworkType(this);
      
      pinDaoLoader = new PindaoPrefs(this);
      
      prefs = new PrefStore(this);
      
      HttpRequester httpRequester = new HttpRequester(prefs);
      
      CutImageLoader imgLoader = new CutImageLoader(this, 120,120);
      
      // pinDaoListener is a field initialiser and so already exists here; through it, list changes
      // reported by the cacher lead to refreshPinDaos.
      pinDaoManager = new PindaoInfoCacher(httpRequester, 
          prefs,
          imgLoader ,
          true, 
          pinDaoListener,
          this );
  
      cachedPinDaos = pinDaoManager.loadPindaoList();
      
      // A null or empty cache skips the view setup here and goes to loadPinDaos instead.
      if (cachedPinDaos!=null && cachedPinDaos.size()>0) {
        sortPinDaos();
        // pinDaos must be set before initViews, because that method hands it to the adapter.
        pinDaos = sortedPinDaos;
        initViews();
      } else {
        loadPinDaos();
      }
      
      
  }

  //板块变化监听器 ..
  PindaoInfoCacher.PindaoListListener pinDaoListener = 
      new PindaoInfoCacher.PindaoListListener() {

    // The list argument is ignored; refreshPinDaos reloads from the cacher instead.
    public void onListChanged(ArrayList<PindaoInfo2> list){
      refreshPinDaos();
    }
    
  }; 
  
  
  
  
  
  /**
   * Reloads the cache and then re-sorts it, and sortPinDaos posts the adapter swap itself, so
   * callers need no further step.
   */
  public void refreshPinDaos() {
    cachedPinDaos = pinDaoManager.loadPindaoList();
    
    sortPinDaos();
  }
  
  public void sortPinDaos() {
    // Only entries of kind "huashuo_pd" are kept, and the result is a new list, so the cache
    // itself is never reordered.
    sortedPinDaos =  filterPinDaos("huashuo_pd");

    Comparator comp = new Comparator() {
      public int compare(Object o1, Object o2) {
        PindaoInfo2 p1 = (PindaoInfo2)o1;
        PindaoInfo2 p2 = (PindaoInfo2)o2;
        // Subtraction gives descending newsNum; e.g. o1 with 5 and o2 with 2 returns 2-5 = -3, so
        // 5 sorts first.
        return p2.newsNum - p1.newsNum;   
      }
    }; 
    
    java.util.Collections.sort(sortedPinDaos, comp);
    
    // The swap is posted to uiHandler so the list view is touched on the UI thread whichever
    // thread calls this. If initViews has not run, pinDaoListView is null and the post does
    // nothing.
    uiHandler.post( new Runnable(){
  
      @Override
      public void run() {
        // 列表换了新的：按筛选排序后的列表重建
        if (pinDaoListView != null) {
          pinDaos = sortedPinDaos;
          pinDaoAdapter = new PindaoAdapter(SelectPinDaoActivity.this, pinDaos, null);
          pinDaoListView.setAdapter(pinDaoAdapter);
        }
      } 
      
    } ); 
    
  }
  
  /**
   * Walks the cache once and keeps the entries whose kind equals the given one. It returns an
   * empty list when the cache is null.
   */
  public ArrayList<PindaoInfo2> filterPinDaos(String kind) {
    ArrayList<PindaoInfo2> primaryFilteredPinDaos = new ArrayList<PindaoInfo2>();
    
    for (int i=0; 
         cachedPinDaos!=null && i < cachedPinDaos.size(); 
         i++)  {
      PindaoInfo2 pd = cachedPinDaos.get(i);
      
      // The string concatenation turns a null kind into "null", so a null kind matches only a pd.kind
      // of exactly "null".
      if ( (""+kind).equals(pd.kind) ) {
        primaryFilteredPinDaos.add(pd);
      } 
      
    }
    
    return primaryFilteredPinDaos;
    
  } 
  
  
  
  
  /**
   * Must run after setContentView and after pinDaos is set. It wires the close listener on the
   * outer layout and the item listener on the list, then sets the adapter.
   */
  public void initViews() {
    
    initTitleBar();
    
    pinDaoLayout = (LinearLayout) findViewById(R.id.select_pindao);
    
    pinDaoLayout.setOnClickListener(new SelectPinDaoCloseListener(this));
    
    pinDaoListView = (ListView) findViewById(R.id.select_pindao_list);
    
    pinDaoListView.setOnItemClickListener(new SelectPinDaoItemClickListener(this));
    
    // The adapter gets pinDaos: the filtered and sorted list, or the recommended list.
    pinDaoAdapter = new PindaoAdapter(this, pinDaos, null);
    
    pinDaoListView.setAdapter(pinDaoAdapter);
     
  }
  
  
  TitleSimpleLayout titleLayout = null;
  
  
  /**
   * Looks up the title bar, sets its title and shows both of its buttons.
   */
  void initTitleBar() {
    titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
    
    titleLayout.setTitle("选择频道");
    
    titleLayout.setButtonsVisible(true, true);
    
  }
  
  
  
  
  /**
   * Sends the recommended-list request; success signals message 0 and failure does nothing. The
   * return value is the loadedPinDaos field as it stands at call time, not the request's result.
   */
  public List<PindaoInfo2> loadPinDaos() {
    String p = prefs.getValue("login_phone");
    String d = prefs.getValue("ibg_udid");
    Log.e("频道列表","频道列表");
    pinDaoLoader.requestTjList(new PindaoPrefs.TjListCallback(){

      @Override
      public void onTjResult(JSONObject tjList) {
        messageHandler.sendEmptyMessage(0);
      }
      
      public void onFail(){
        
      }
        
    });
    
    return loadedPinDaos;
  }
  
  
  
  
  
  //获取当前网络类型   -1---无网络
  //              1----wifi
  //              2----其他移动网络
  //              3----cmnet
  public static int getNetworkType(Context context) {
    // Starts at -1 and returns it when there is no active network, and also for any type other
    // than mobile or wifi. Mobile gives 3 when its extra info is "cmnet" in any letter case and 2
    // otherwise; e.g. a null extra info gives 2. Wifi gives 1.
    int netType = -1;
    ConnectivityManager connMgr = (ConnectivityManager) 
    context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo == null) {
      return netType;
    }
    int nType = networkInfo.getType();
    if (nType == ConnectivityManager.TYPE_MOBILE) {
      Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is "+networkInfo.getExtraInfo());
      String extraInfo = networkInfo.getExtraInfo();
      if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
        netType = 3;
      } else {
        netType = 2;
      }
    } else if (nType == ConnectivityManager.TYPE_WIFI) {
      netType = 1;
    }
    return netType;
  }
  
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // super is still called afterwards, so the default back handling also runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      // Closes with the exit animation; control then still falls through to the default key
      // handling.
      finish();
      overridePendingTransition(0, R.anim.dialog_exit); 
    }
    return super.onKeyDown(keyCode, event);
  }
  
  
  /**
   * Row adapter that keeps one holder per inflated row in the row's tag and reuses it for recycled
   * rows. getCount needs items to be non-null.
   */
  class PinDaoItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PindaoInfo2> items;
    LayoutInflater inflater;
    PindaoInfoParser source = null;

    public PinDaoItemAdapter(Context context, ArrayList<PindaoInfo2> items) {
      
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
      
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      PindaoInfo2 pinDao = items.get(position); 
      
      PinDaoViewHolder holder = null;

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dgc_pd_item2, null);
        holder = new PinDaoViewHolder();
        
        holder.logo = convertView.findViewById(R.id.logo);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.info = (TextView) convertView.findViewById(R.id.info);
        holder.num = (TextView) convertView.findViewById(R.id.num);
        
        convertView.setTag(holder);

      } else {
        holder = (PinDaoViewHolder) convertView.getTag();
      }
      
      
      
      // A null icon or title leaves whatever the reused row already shows.
      if (pinDao.icon!=null) {
        holder.logo.setBackgroundDrawable(pinDao.icon);  
      }
      
      if ( pinDao.title!=null ) {
        holder.title.setText( ""+pinDao.title );
      }
      
      // A null json or a missing "desc" throws here; the exception is swallowed and the info text
      // is left as it was.
      try {
        holder.info.setText(""+pinDao.json.getString("desc"));
      } catch (Exception e) {}
      
      // The count is newsNum when positive, otherwise dynamicNum. The "动态" label is used only when
      // dynamicNum is non-zero and newsNum is at most 0; e.g. news 0 and dynamic 4 give "4动态",
      // while news 3 and dynamic 4 give "3新贴".
      int cnt=0;

      if( pinDao.newsNum>0 ) {
        cnt= pinDao.newsNum;
      }else{
        cnt= pinDao.dynamicNum;
      }
      
      if( pinDao.dynamicNum!=0 && pinDao.newsNum<=0 ){
        holder.num.setText( cnt+"动态" );
      }else{
        holder.num.setText( cnt+"新贴" );
      }
      
      int dynamicCount=pinDao.newsNum+pinDao.dynamicNum;
      
      // The count is hidden when the sum is at most 0; e.g. news 0 and dynamic 0 would read "0新贴"
      // but stay hidden.
      holder.num.setVisibility(dynamicCount>0 ? View.VISIBLE : View.GONE);
      
      return convertView;
    }

    public class PinDaoViewHolder {
      View logo;
      TextView title = null;
      TextView info;
      TextView num;
      
    }


  }
  
  @Override
  protected void onDestroy() {
    finish();
    super.onDestroy();
  }
  
  
}
