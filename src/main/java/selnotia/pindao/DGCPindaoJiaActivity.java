/*
 * Shows channel categories as expandable tabs, each opening a nested list of channels with follow
 * toggles. onCreate builds the image loader, the title bar, the views, an HttpRequester and the
 * follow cache, then schedules an AsyncJsonTask 100 ms later and checks login. Tab JSON, from the
 * network or from the string cached under cacheKey, is parsed by processTabJson into tabs whose
 * channel items take their follow state from followStore and their logos from imageLoader.
 * updateTabAdapter then wraps tabs in a PindaoTabAdapter and posts a RefreshTask. Pressing Back
 * broadcasts a save request.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGCPindaoJiaActivity extends SelnotiaBaseActivity  {

  /**
   * cacheKey is the kvStore key whose value loadTabsFromCache parses as tab JSON.
   */
  public static String
    TAG = "DGCPindaoJiaActivity-TAG",
    cacheKey = "dgc_pindao_jia_cache_key";


  ListView listView = null;

  ArrayList<PindaoTab> tabs = null;
  PindaoTabAdapter tabAdapter = null;

  int page = 0;
  int pageSize = 10;
  int offset = 0;

  int hotKindsUrlRes = R.string.bbs_hot_kinds_url;

  /**
   * A 120 by 120 loader, shared by the follow cache and the channel logo requests.
   */
  CutImageLoader imageLoader = null;

  PindaoInfoParser pindaoHelper = null;

  /**
   * parsePindaoList reads follow state from this cache, so it must exist before any tab JSON is
   * processed; onCreate creates it before scheduling the load.
   */
  PindaoInfoCacher followStore = null;


  TitleSimpleLayout titleLayout = null;
  /**
   * Created along with the activity on the main thread; updateTabAdapter posts RefreshTask through
   * it.
   */
  Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so these two calls come first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.setContentView(R.layout.dgc_pindao_jia__tablist);

    imageLoader = new CutImageLoader(DGCPindaoJiaActivity.this,120,120);

    initTitle();

    bindViews();

    HttpRequester h = new HttpRequester(DGCPindaoJiaActivity.this);
    followStore = new PindaoInfoCacher(DGCPindaoJiaActivity.this,kvStore,imageLoader,false,null,null);

    AsyncJsonTask task = new AsyncJsonTask(new DGCPindaoJiaInitTask(DGCPindaoJiaActivity.this),new RequestTabsRunnable(DGCPindaoJiaActivity.this,h));

    // The combined task is started 100 ms after onCreate through DelayedLoadTask, not immediately.
    new Handler().postDelayed(new DelayedLoadTask(DGCPindaoJiaActivity.this,task), 100);

    checkLogin();
  }


  /**
   * Treats the user as logged in only when the stored login_phone equals ibg_udid. Otherwise,
   * including when login_phone is missing, it shows a dialog offering to log in and returns false.
   * As a side effect it also refreshes the inherited udid field.
   */
  boolean checkLogin() {
    boolean logged = true;

    String phone = kvStore.getValue("login_phone");
    udid = kvStore.getValue("ibg_udid");

    Logger.info(TAG,"udid:" + phone + " ibg_udid:" + udid);
    if (phone == null || !phone.equals(udid)) {
      logged = false;

      MessageDialog.create(DGCPindaoJiaActivity.this)
        .setTitle("建议您先登录帐号")
        .setMessage("登录帐号后，能云同步关注的频道，保证你的关注列表不丢失，还可以体验应用的完整功能")
        .addButton("确定", 1, new ConfirmListener(DGCPindaoJiaActivity.this))
        .addButton("取消", 4, new CancelListener(DGCPindaoJiaActivity.this))
        .show();
    }

    return logged;
  }


  void bindViews() {
    listView = (ListView) findViewById(R.id.listview);

    return;
  }

    @Override
      public void onBackPressed() {
        sendSaveBroadcast();
        super.onBackPressed();
      }


    /**
     * Broadcasts the refresh action with op=save; onBackPressed sends it before the activity
     * finishes.
     */
    void sendSaveBroadcast() {
      Intent i = new Intent(getString(R.string.pindao_list_need_refresh));
      i.putExtra("op","save");
      sendBroadcast(i);
    }


     //设置标题栏
   void initTitle() {
      // Wires the search and back buttons, sets the search icon and the title, and shows both
      // buttons.
      titleLayout =  (TitleSimpleLayout)
        findViewById(R.id.title_area);
        titleLayout.setOPListener(new SearchListener(DGCPindaoJiaActivity.this));
        titleLayout.setRetListener(new BackListener(DGCPindaoJiaActivity.this));
        titleLayout.setOPDrawable(R.drawable.dgc_title_search_selector);
        titleLayout.setButtonsVisible(true,true);
        titleLayout.setTitle(getString(R.string.dgc_pindao_jia_title));
    }


  /**
   * Parses the cached tab JSON and rebuilds the adapter; text that is not valid JSON throws before
   * processTabJson runs, so tabs and the adapter stay as they were.
   */
  void loadTabsFromCache() {
    String str = kvStore.getValue(cacheKey);

    Logger.error(str,"getPindaoListFromCache() str=" + str);

    try {
      JSONObject json = new JSONObject(str);
      processTabJson(json);

      updateTabAdapter();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Expects {ret, list:[{tab_id, pd_list:[...]}]}. A null object, or one carrying session_failed
   * or connect_failed, returns without touching tabs; otherwise tabs is replaced, and it stays
   * empty when ret is false.
   */
  void processTabJson(JSONObject json) {
    if (json == null) return;

    if (json != null && (json.has("session_failed") || json.has("connect_failed"))) {
      Logger.error(TAG,"processTabJson() connectd failed! json=" + json);
      return;
    }

    PindaoTab tab = null;

    tabs = new ArrayList<PindaoTab>();

    if (json != null) {
      try {
	boolean ret = json.getBoolean("ret");
	if (ret) {
	  JSONArray list = json.getJSONArray("list");
	  // An element that throws ends the loop through the outer catch, keeping the tabs already
	  // added: with three entries where the second lacks pd_list, tabs holds only the first.
	  for (int i=0; list != null && i<list.length();i++) {
	    json = list.getJSONObject(i);
	    tab = new PindaoTab();
	    tab.id = json.getString("tab_id");
	    tab.pindaoList = parsePindaoList(json.getJSONArray("pd_list"));
	    tabs.add(tab);
	  }
	}
      } catch(Exception e) {
	e.printStackTrace();
      }
    }
  }


  /**
   * Installs a ReadyCallback that wraps the requester and r before requesting the channel list
   * URL, so the listener is in place when the request starts; it always returns true.
   */
  static public boolean requestTabs(HttpRequester h,Runnable r) {
    h.setListener(new ReadyCallback(h,r));
    h.request(R.string.dgc_pindao_list_url);
    return true;
  }

  /**
   * A null tabs is replaced by an empty list so the adapter's getCount works; the adapter is
   * rebuilt on every call, and a RefreshTask is then posted through handler.
   */
  void updateTabAdapter() {
    if (tabs == null) tabs = new ArrayList<PindaoTab>();
    tabAdapter = new PindaoTabAdapter(this,tabs);
    handler.post(new RefreshTask(DGCPindaoJiaActivity.this));
  }


  /**
   * One category: id is shown as its header text, expanded decides whether its channel list is
   * visible, and pindaoList is filled by parsePindaoList.
   */
  class PindaoTab {
    public String id;
    public boolean expanded = false;
    public ArrayList<PindaoItem> pindaoList = null;
  }

  public class PindaoTabAdapter extends BaseAdapter {
      public String TAG = "PindaoTDAdapter-TAG";

      protected Context context = null;
      protected ArrayList<PindaoTab> tabs = null;

      LayoutInflater inflater = null;

      int
	expandedArrow = R.drawable.dgc_friend_arrow_down,
	collapsedArrow = R.drawable.dgc_friend_arrow_right;

      public PindaoTabAdapter(Context context,ArrayList<PindaoTab> tabs) {
	  this.context = context;
	  this.tabs = tabs;
	  this.inflater = LayoutInflater.from(context);
      }

      @Override
	public int getCount() {
	  return tabs.size();
	}

      @Override
	public Object getItem(int position) {
	  return tabs.get(position);
	}

      @Override
	public long getItemId(int position) {
	  return position;
	}


      @Override
      public View getView(final int position, View convertView, final ViewGroup parent) {
	final PindaoTab tab = tabs.get(position);

	TabViewHolder viewHolder=null;
	if (convertView == null) {
	  convertView=inflater.inflate(R.layout.dgc_pindao_tab_item,null);

	  viewHolder=new TabViewHolder();

	  viewHolder.tabArea = convertView.findViewById(R.id.tab_area);
	  viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
	  viewHolder.directImg= (ImageView) convertView.findViewById(R.id.direct_img);
	  viewHolder.listView = (ListView) convertView.findViewById(R.id.listview);

	  // The arrow image is hidden once at inflation, so the arrow resources set on each bind stay
	  // out of view.
	  viewHolder.directImg.setVisibility(View.GONE);
	  convertView.setTag(viewHolder);

	}else{
	  viewHolder=(TabViewHolder)convertView.getTag();
	}


	int listSize = 0;

	if (tab.pindaoList != null) listSize = tab.pindaoList.size();

	viewHolder.tips.setText(tab.id);

	viewHolder.directImg.setBackgroundResource(tab.expanded ?
	    expandedArrow : collapsedArrow);

	ListView listView = viewHolder.listView;
	// An expanded tab gets a fresh PindaoJiaAdapter over its items and the activity's followStore,
	// with a click listener bound to this tab; setListViewHeight runs after setAdapter, so it
	// works on the new adapter.
	if (tab.expanded) {
	  PindaoJiaAdapter adapter = new PindaoJiaAdapter(context,
	      tab.pindaoList,
	      followStore);

	  listView.setAdapter(adapter);
	  listView.setOnItemClickListener(new TabItemClickListener(this, tab));
	  ListViewUtil.setListViewHeight(listView);
	  listView.setVisibility(View.VISIBLE);
	} else {
	  listView.setVisibility(View.GONE);
	}

	// The header listener is rebuilt on every bind so it refers to the tab now shown in this row.
	viewHolder.tabArea.setOnClickListener(new TabAreaClickListener(this, tab));

	setListVisibility(listView, tab);

	return convertView;
      }

      /**
       * Shows the nested list only for expanded tabs, matching the branch in getView.
       */
      void setListVisibility(ListView listView,PindaoTab tab) {
	if (tab.expanded) {
	  listView.setVisibility(View.VISIBLE);
	} else {
	  listView.setVisibility(View.GONE);
	}
      }

      private class TabViewHolder {
	View tabArea = null;
	ImageView directImg = null;
	TextView tips = null;
	ListView listView = null;
      }

  }


  /**
   * On a loaded bitmap, stores it as the item's logo and as the imageTarget drawable, then
   * refreshes tabAdapter so rows rebind with it; a null bitmap clears both.
   */
  class LogoLoadCallback implements ImageCallback {
    PindaoItem item = null;
    CacheEntry imageTarget = null;

    public LogoLoadCallback(PindaoItem item) {
      this.item = item;
    }


    @Override
    public void onImageLoaded(Bitmap bitmap) {
      if (bitmap != null) {
	if (item != null)
	  item.logo = new ImageDrawable(bitmap);

	if (imageTarget != null)
	  imageTarget.drawable = new ImageDrawable(bitmap);

	if (tabAdapter != null && item != null)
	  tabAdapter.notifyDataSetChanged();
      } else {
	if (item != null)
	  item.logo = null;

	if (imageTarget != null)
	  imageTarget.drawable = null;
      }
    }
  }

  /**
   * Builds one PindaoItem per element, each in its own try, so a bad element is skipped: with five
   * elements where the third lacks user_num, four items come back. id, img_id, kind and user_num
   * are required, while addr and desc are optional. A null or empty array yields an empty,
   * non-null list.
   */
  public ArrayList<PindaoItem> parsePindaoList(JSONArray arr) {
    ArrayList<PindaoItem> ret = new ArrayList<PindaoItem>();
    JSONObject obj = null;

    if (arr == null || arr.length() <= 0) return ret;

    int i=0;
    for (i=0; i<arr.length(); i++) {
      try {
	PindaoItem ph = new PindaoItem();
	PindaoInfo2 pi = new PindaoInfo2();
	obj = arr.getJSONObject(i);
	pi.id = obj.getString("id");
	pi.imgId = obj.getString("img_id");
	// A fixed kind key, the same one used for the followStore lookups here and in
	// FollowClickListener.
	pi.kind = "huashuo_pd";
	pi.json = obj;
	pi.title = obj.getString("kind");
	ph.info = pi;

	try {
	  ph.addr = obj.getString("addr");
	} catch(Exception e) {
	  e.printStackTrace();
	}

	try {
	  ph.desc = obj.getString("desc");
	} catch(Exception e) { }


	//check is followed
	ph.title = obj.getString("kind");
	ph.count = 0;

	// Each item's follow flag is read here, so followStore must be set before parsing.
	ph.followed = followStore.indexOfItem(pi.id,"huashuo_pd") >= 0;

	// An img_id of null or "0" means no logo; otherwise the loader's immediate result is wrapped,
	// and LogoLoadCallback updates the item when the image arrives.
	ph.logo = (pi.imgId != null && !pi.imgId.equals("0")) ? 
	    new ImageDrawable(imageLoader.loadImage(pi.imgId,new LogoLoadCallback(ph))): null;
	pi.icon = ph.logo;

	ph.userNum = obj.getInt("user_num");
	ret.add(ph);
      } catch(Exception e) {
	e.printStackTrace();
      }
    }

    return ret;
  }


  /**
   * Channel rows for one tab; each row shows a title, a description, a logo and a follow toggle.
   */
  public class PindaoJiaAdapter extends BaseAdapter {
      public String TAG = "DGCPindaoJiaAdapter-TAG";

      protected Context context = null;
      protected ArrayList<PindaoItem> items = null;
      protected PindaoInfoCacher followStore = null;

      LayoutInflater inflater = null;

      protected boolean followPending = false;

      public PindaoJiaAdapter(Context context,ArrayList<PindaoItem> items,PindaoInfoCacher f) {
	  this.context = context;
	  this.items = items;
	  this.inflater = LayoutInflater.from(context);

	  setFollowStore(f);
      }

      public void setFollowStore(PindaoInfoCacher f) {
	followStore = f;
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
      public View getView(final int position, View convertView, final ViewGroup parent) {
	PindaoItem item = items.get(position);

	PindaoJiaViewHolder viewHolder=null;
	if (convertView == null) {
	  convertView=inflater.inflate(R.layout.dgc_pindao_jia_item,null);

	  viewHolder=new PindaoJiaViewHolder();
	  viewHolder.title= (TextView) convertView.findViewById(R.id.title);
	  viewHolder.logo= (ImageView) convertView.findViewById(R.id.logo);
	  viewHolder.focus= (TextView) convertView.findViewById(R.id.focus);
	  viewHolder.focusTips= (TextView) convertView.findViewById(R.id.focus_tips);
	  viewHolder.focusArea= convertView.findViewById(R.id.focus_area);
	  viewHolder.info= (TextView) convertView.findViewById(R.id.info);

	  convertView.setTag(viewHolder);

	}else{
	  viewHolder=(PindaoJiaViewHolder)convertView.getTag();
	}

	viewHolder.title.setText(item.title + "");
	// A null desc shows as empty text, and a null logo clears the previous row's image.
	viewHolder.info.setText(item.desc == null ? "" : item.desc + "");
	viewHolder.logo.setBackgroundDrawable(item.logo);

	// The toggle listener gets this adapter, the position and the holder; updateFocusState then
	// draws the stored follow flag.
	viewHolder.focusArea.setOnClickListener(new PindaoToggleClickListener(this,position,viewHolder));

	updateFocusState(viewHolder, item.followed);

	return convertView;
      }

      /**
       * Followed rows get the delete icon, the followed label and gray text; other rows get the
       * add icon, the follow label and blue text.
       */
      void updateFocusState(PindaoJiaViewHolder pvh, boolean f) {
	if (f) {
	  pvh.focus.setBackgroundResource(R.drawable.dgc_pindao_del_icon);
	  pvh.focusTips.setText("已关注");
	  pvh.focusTips.setTextColor(context.getResources().getColor(R.drawable.dgc_pindao_jia_gray));
	} else {
	  pvh.focus.setBackgroundResource(R.drawable.dgc_pindao_jia_icon);
	  pvh.focusTips.setText("关注");
	  pvh.focusTips.setTextColor(context.getResources().getColor(R.drawable.dgc_comm_blue));
	}
      }

      class PindaoJiaViewHolder {
	ImageView logo = null;
	View focusArea = null;
	TextView focus = null;
	TextView focusTips = null;
	TextView title = null;
	TextView info = null;

	private PindaoJiaViewHolder() {}
      }
  }

}
