/*
 * Shows the user's circles in a pull-to-refresh list that is fetched page by page from a server
 * and cached per udid. onCreate first displays any cached JSON response and then requests page 0.
 * parseCircles turns the shared response field into CircleInfo records, and showCircles rebinds
 * the adapter and writes the cache. pageIndex drives paging: it holds the next page number, or -2
 * once a short page shows that nothing is left. Logos load asynchronously and refresh rows through
 * the handler, and tapping a row opens CircleViewActivity.
 */
package selnotia.circle;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.cache.DataCache;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCirclesActivity extends SelnotiaBaseActivity
              implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

  public static String logTag = "CircleUsersActivity-TAG";

  PullToRefreshListView circleListView = null;

  private List<CircleInfo> circles = null;

  CircleListAdapter adapter = null;

  LinearLayout loadingLayout = null;
  TextView loadText = null;
  View loadResultView = null;
  TextView retInfoText = null;
  View refreshButton = null;
  View refreshListButton = null;
  View searchButton = null;

  /**
   * The request asks for begin = pageIndex * pageSize. The value -2 marks that the last page has
   * arrived and stops further requests.
   */
  int pageIndex = 0;
  int pageSize = 200;

  /**
   * This is the number of circles held before the current request. showCircles uses it to choose
   * the scroll position and to decide whether a failure shows the error panel.
   */
  int lastCount = 0;

  DataCache dataCache = null;

  Drawable defaultLogo = null;
  AvatarLoader imageLoader = null;

  /**
   * When set, the pull-to-refresh header must be closed with onRefreshComplete once loading stops.
   * This class only clears the flag.
   */
  boolean refreshing = false;

  TitleSimpleLayout titleLayout = null;

  /**
   * loadCircles starts a request only while this is false and then sets it. showCircles also
   * writes the cache only while it is set.
   */
  boolean loadingMore = false;

  /**
   * This holds the last JSON response read by parseCircles and showCircles; loadCachedCircles
   * fills it from the cache.
   */
  JSONObject response = null;

  /**
   * The handler is created with the activity, and LogoLoadCallback posts its row refreshes through
   * it.
   */
  final Handler handler = new Handler();
  final Runnable uiRefresher = new CircleListRefresher(this);

  EditText searchEdit = null;
  String searchKeyword = "";

  AlertDialog searchDialog = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Window features have to be requested before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.dgc_circle_list);

    defaultLogo = getResources().getDrawable(R.drawable.users);

    imageLoader = new AvatarLoader(this);
    dataCache = new DataCache(this);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    initViews();
  
    // Stale state is cleared first, then the cached list is shown at once. pageIndex is reset to 0
    // because parsing the cached page advances it, and the first page must still be requested from
    // the server.
    clearCircles();
    loadCachedCircles();

    pageIndex = 0;
    loadCircles();

  }

  void initTitle() {
    titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
    titleLayout.setOPListener(new TitleAddListener(this));
    titleLayout.setOPDrawable(R.drawable.dgc_friend_title_jia);
    titleLayout.setButtonsVisible(true, true);

    titleLayout.setTitle(getString(R.string.dgc_circle));
  }

  void loadCachedCircles() {

      // The key includes udid and matches the key that showCircles writes.
      String cacheName = "my-circles-list:" + udid;
      String cdata = dataCache.getValue(cacheName);

      try {
          // Malformed cached text makes the constructor throw. The catch below only prints the
          // exception, so onCreate still goes on to the network load.
          response = new JSONObject(cdata);
          
          if (response != null) {
              parseCircles();
              showCircles();

              // The loading indicator is hidden because cached rows are already on screen.
              loadingLayout.setVisibility(View.GONE);

              // refreshing is cleared whether or not onRefreshComplete() is called.
              if (refreshing) circleListView.onRefreshComplete();
              refreshing = false;
          }
      } catch (Exception e) {
          e.printStackTrace();
      }

  }

  void sendStatusBroadcast() {

      // showCircles sends this broadcast after each successful display.
      Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
      intent.putExtra("op", "status");
      sendBroadcast(intent);

  }

  void initViews() {
      
      initTitle();
      
      circleListView = (PullToRefreshListView)findViewById(R.id.list);
      circleListView.setOnItemClickListener(this);
      circleListView.setOnScrollListener(this);
      circleListView.setOnRefreshListener(new PullRefreshListener(this));
      
      // The 2 dip divider height is converted to pixels through DisplayUtil, so it matches the
      // screen density.
      circleListView.setDividerHeight(DisplayUtil.dipToPx(this, 2.0));
      
      Drawable divider = getResources().getDrawable(R.drawable.more_center_line);
      circleListView.setDivider(divider);
      
      loadingLayout = (LinearLayout) findViewById(R.id.loading);
      loadText = (TextView) findViewById(R.id.loadText);
  
      loadResultView = findViewById(R.id.load_result);
      retInfoText = (TextView) findViewById(R.id.ret_info);

      refreshButton = findViewById(R.id.refresh);
      refreshListButton = findViewById(R.id.refresh_list);
      MyCirclesRefreshClickListener refreshClickListener2 = new MyCirclesRefreshClickListener(this);
      // Both buttons share one listener, and either may be missing from the layout, hence the null
      // checks.
      if (refreshButton != null) refreshButton.setOnClickListener(refreshClickListener2);
      if (refreshListButton != null) refreshListButton.setOnClickListener(refreshClickListener2);

      searchButton = findViewById(R.id.search);
      if (searchButton != null) {
          searchButton.setOnClickListener(new MyCirclesSearchClickListener(this));
      }

  }

  /**
   * The adapter is notified before the references are dropped, so the list view sees an empty data
   * set instead of stale rows. Nulling both references makes the next parse build a new list and
   * adapter, and the paging state returns to the first page.
   */
  void clearCircles() {
      if (circles != null && adapter != null) {
          circles.clear();
          adapter.notifyDataSetChanged();
      }

      circles = null;
      adapter = null;

      pageIndex = 0;
      lastCount = 0;

  }


  void parseCircles() {

     if (response != null) {
          
          try {
  
              // A missing "ret" key throws, and the catch below then skips the page.
              boolean ret = response.getBoolean("ret");
  
              if (ret == true) {
                  
                  // The first page replaces the whole list, and later pages are appended.
                  // clearCircles also zeroes pageIndex and lastCount.
                  if (pageIndex == 0) clearCircles();

                  JSONArray list =  response.getJSONArray("list");
                  // An empty or missing list leaves circles as it is. On page 0, clearCircles has
                  // already set it to null.
                  if (list != null && list.length() > 0) {
                      if (circles == null) circles = new ArrayList<CircleInfo>();
  
                      // Every field read here is required. A missing one throws and ends the loop;
                      // the items added before it stay, and the paging update below is skipped.
                      for (int i = 0; i < list.length(); i++) {
                          JSONObject item = list.getJSONObject(i);
  
                          CircleInfo circle = new CircleInfo();
  
                          circle.createUid = item.getString("create_uid");
                          circle.desc = item.getString("desc");
                          circle.kind = item.getString("kind");
                          circle.name = item.getString("name");
                          circle.gpsLng = item.getDouble("gps_lng");
                          circle.gpsLat = item.getDouble("gps_lat");
                          circle.createTime = item.getLong("create_time");
                          circle.cid = item.getString("cid");
                          circle.flag = item.getInt("flag");
                          circle.userName = item.getString("user_name");
                          circle.txId = item.getString("tx_id");
                          circle.imgId = item.getString("img_id");
                          circle.num = item.getInt("num");
                          circle.cid = item.getString("cid");
  
                          // The counters are optional. A missing one stops reading the counters
                          // after it, but the circle is still added.
                          try {
                              circle.circleCnt = item.getInt("circle_cnt");
                              
                              circle.memCnt = item.getInt("mem_cnt");
                              circle.msgCnt = item.getInt("msg_cnt");
                              circle.nfyCnt = item.getInt("nfy_cnt");
                              circle.checkCnt = item.getInt("check_cnt");
                              
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
  
                          // An img_id of "0" means no image. loadAvatar returns a bitmap now, and
                          // LogoLoadCallback receives the final one later.
                          if (circle.imgId != null && !circle.imgId.equals("0")) {
                              Bitmap bm = imageLoader.loadAvatar(circle.imgId, new LogoLoadCallback(circle));
                              circle.logo = new ImageDrawable(bm);
                          } else {
                              circle.logo = null;
                          }
                          circle.defaultLogo = defaultLogo;
  
                          circles.add(circle);
                      }
  
                      // A fresh adapter over the same list is attached after each non-empty page.
                      adapter = new CircleListAdapter(this, circles);
  
                      circleListView.setAdapter(adapter);
                      loadResultView.setVisibility(View.GONE);
                  }
  
                  // With pageSize 200, a full page of 200 moves pageIndex from 0 to 1, so the next
                  // begin is 200. A page of 150 sets -2, and loadCircles then requests nothing
                  // more.
                  if (list == null || list.length() < pageSize) {
                      pageIndex = -2;
                  } else {
                      pageIndex++;
                  }

              }
  
          } catch (Exception e) {
              Logger.log(logTag, "" + e.getLocalizedMessage());
              e.printStackTrace();
           }
      }


  }

  final void loadCircles() {

          Logger.log(logTag, "getCircles:" + pageIndex);

          // At -2 no request is made, and only a pending pull-to-refresh is closed.
          if (pageIndex == -2) {
            if (refreshing) {
                circleListView.onRefreshComplete();
            }
            refreshing = false;

          } else {
              if (loadingMore == false) {

                  loadingMore = true;
                  // The old size is kept so showCircles can scroll back to where the new rows
                  // start.
                  lastCount = circles == null ? 0 : circles.size();

                  loadingLayout.setVisibility(View.VISIBLE);
                  loadResultView.setVisibility(View.GONE);

                  HttpAsyncClient httpClient = new HttpAsyncClient(kvStore);

                  // For example, page 2 sends begin 400 and len 200.
                  httpClient.postByResource(R.string.user_circles2_url,
                        new CirclesResponseListener(this),
                        "uid", udid,
                        "begin", pageIndex * pageSize,
                        "len", pageSize);
              }
          }


  }

  void showCircles() {

      try {
          if (response != null && response.getBoolean("ret")) {

              adapter = new CircleListAdapter(this, circles);
              circleListView.setAdapter(adapter);
  
              circleListView.setOnItemClickListener(this);
              circleListView.setOnScrollListener(this);
  
              // List position 0 is the header, so position lastCount is the last circle held
              // before this page (index lastCount - 1). With nothing held, position 1 is the first
              // circle.
              int s = lastCount <= 0 ? 1 : lastCount;
  
              if (circles != null && circles.size() > 0)
                  circleListView.setSelection(s);

              sendStatusBroadcast();

              // The cache is written only while a network request is marked active. The cached
              // display at startup runs with loadingMore false, so it does not rewrite the cache.
              if (loadingMore) {
                  //写入缓存
                  dataCache.put("my-circles-list:" + udid, response.toString(), "");
              }

          } else {
              // A failure with nothing on screen shows the error panel with the server's msg. A
              // failure after earlier pages stops paging only when the server sets not_have.
              if (lastCount <= 0) {
                  String detail = "";
                  // A missing "msg" throws here, and the catch below leaves the error panel
                  // unchanged.
                  if (response != null) detail = "原因：" + response.getString("msg");
                  retInfoText.setText("无法获取通讯录列表！" + detail);

                  loadResultView.setVisibility(View.VISIBLE);

              } else {
                  if (response != null && response.optBoolean("not_have")) {
                      pageIndex = -2;
                  }
              }
          }
      } catch (Exception e) {
          Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
      }

  }

  void showSearchDialog() {

      // The root activity (the tab host when embedded, else this one) gives the dialog its context.
      AlertDialog.Builder builder = new AlertDialog.Builder(getRootContext());

      builder.setTitle("搜索通讯录");

      // The last keyword is kept between openings, so the field is prefilled with it.
      searchEdit = new EditText(this);
      searchEdit.setLines(1);
      searchKeyword = searchKeyword == null ? "" : searchKeyword;
      searchEdit.setText(searchKeyword);

      builder.setView(searchEdit);

      builder.setPositiveButton("搜索", new MyCirclesSearchConfirmListener(this));

      builder.setNegativeButton("取消", null);

      searchDialog = builder.create();
      searchDialog.show();

  }

  /**
   * Names are matched as case-sensitive substrings, and every circle's matched flag is rewritten.
   * After a redraw the list scrolls to the first match, with +1 for the header. An empty key or
   * empty list does nothing and keeps the earlier marks.
   */
  void searchCircles(String key) {
      if (key != null && !key.equals("") &&
              circles != null && circles.size() > 0) {
          int first = -1;
          CircleInfo circle = null;

          for (int i = 0; i < circles.size(); i++) {
              circle = circles.get(i);
              if (circle.name != null && circle.name.indexOf(key) >= 0) {
                  circle.matched = true;
                  if (first < 0) first = i;
              } else {
                  circle.matched = false;
              }
          }

          adapter.notifyDataSetChanged();

          if (first >= 0) {
              circleListView.setSelection(first + 1);
          } else {
              Toast.makeText(this, "搜索结果为空！", Toast.LENGTH_SHORT).show();
          }

      }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
    int totalItemCount) {

    // This fires whenever the last row is visible; totalItemCount includes the header. loadCircles
    // ignores calls while loadingMore is set or pageIndex is -2.
    if ((firstVisibleItem + visibleItemCount) == totalItemCount
            && totalItemCount != 0) {
        loadCircles();
    }

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public class LogoLoadCallback implements ImageCallback {

      CircleInfo info = null;
      public LogoLoadCallback(CircleInfo circle) {
          info = circle;
      }

      @Override
      public void onImageLoaded(Bitmap bm) {


          // A null bitmap clears the logo, so the adapter falls back to defaultLogo for this row.
          if (info != null) {
              if (bm == null) {
                  info.logo = null;

              } else {
                  info.logo = new ImageDrawable(bm);
              }

              // The row refresh is posted through the handler instead of being done inside the
              // callback.
              handler.post(new LogoUpdateRunnable(MyCirclesActivity.this));

          }

      }

  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, 
        int position, long id) {

        // position 0 is the pull-to-refresh header
        CircleInfo info = circles.get(position - 1);

        Intent intent = new Intent(this, CircleViewActivity.class);

        intent.putExtra("cid", info.cid);
        intent.putExtra("name", info.name);
        intent.putExtra("desc", info.desc);
        intent.putExtra("flag", info.flag);
        intent.putExtra("uid", udid);
        intent.putExtra("img_id", info.imgId);
        intent.putExtra("msg_cnt", info.msgCnt);
        intent.putExtra("mem_cnt", info.memCnt);
        intent.putExtra("nfy_cnt", info.nfyCnt);
        intent.putExtra("check_cnt", info.checkCnt);


        // The extras above already carry the counts before they are zeroed. A circleCnt of 0 hides
        // the unread marker on redraw.
        info.circleCnt = 0;
        info.checkCnt = 0;
        info.nfyCnt = 0;
        info.memCnt = 0;
        info.msgCnt = 0;

        if (adapter != null) adapter.notifyDataSetChanged();

        startActivity(intent);


  }


}
