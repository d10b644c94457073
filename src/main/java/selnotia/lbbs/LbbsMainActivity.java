/*
 * Shows one discussion channel, picked by the "kind_id" intent extra, as a header with logo, name,
 * description, counters, audio, join buttons and tabs above one ListView. The ListView's rows
 * depend on the selected tab: posts, feeds, members or linked channels. onCreate builds image
 * loaders, a cache and one HttpRequester per request kind. initAll then reads the intent, rebuilds
 * header and list, shows cached channel info and posts a delayed first load. Tab and label clicks
 * call resetLists and then a loader, and onScroll pulls later pages. The loaders share pageIndex,
 * where -2 marks the last page, and the loading flag, which blocks a second request while one is
 * pending.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.cache.DataCache;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.HuashuoViewActivity;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.VisitorItem;
import selnotia.sns.FeedItem;
import selnotia.widget.AudioPlayText;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageViewComm;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.ShakeDetector;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the list's scroll, click and long-click listener, the share layout's
 * portal provider and the shake listener; shakeNow only logs.
 */
public class LbbsMainActivity extends LbbsBaseActivity implements 
AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
LbbsNewsActivity.NewsAdapter.OnItemActionListener,
CSShareLayout.PortalInfoProvider,
ShakeDetector.ShakeListener {

  /**
   * Tag passed to every Logger call in this class.
   */
  public static String logTag = "LbsBbsActivity-TAG";
  /**
   * Static, so the stale-location toast in loadLocation appears once per process rather than once
   * per activity instance.
   */
  static boolean gpsToastShown = false;

  /**
   * Adapter over postList for the posts tab; resetLists nulls it and handlePostListResult
   * recreates it when a page arrives.
   */
  KindListAdapter kindAdapter = null;
  UserNetFriendAdapter feedAdapter = null;
  LbbsNewsActivity.NewsAdapter newsAdapter = null;
  ArrayList<LbbsNewsActivity.NewsItem> newsList = null;

  ListView listView;

  private List<PostItem> postList;
  List<FeedItem> snsList;
  List<VisitorItem> memberList;

  /**
   * Member-tab adapter; its type comes from the pindao package, unlike feedAdapter's
   * UserNetFriendAdapter.
   */
  selnotia.pindao.UserNetFriendAdapter memberAdapter;

  String kindId;
  String kindName;
  String desc = "";
  /**
   * Read from the "label" extra and passed on unchanged to the post view in onItemClick.
   */
  int label = 0;
  /**
   * Channel permission from the "pm" field in showBbsInfo, -1 when absent; onItemLongClick offers
   * manager actions only for values 0 and 1.
   */
  int kindPm = -1;
  protected Intent refreshIntent = null;
  int scrollState = 0;
  int listOffset = 0;

  View headerView = null;

  View logoHolder = null;
  ImageView logoView = null;
  View postButton;
  View feedButton;
  View memButton;
  TextView nameView, descView;
  TextView postNumView, replyNumView, userNumView;
  TextView pdNetNumView = null;
  View pdNetButton = null;
  View infoButton = null;
  View labelsView = null;
  /**
   * The three sort-label views; the index matches selectedLabel and labelTitleIds.
   */
  View[] labelViews = new View[3];
  AudioPlayText audioPlayView = null;
  View joinButton = null;
  View joinedButton = null;
  Drawable logoDrawable = null;
  Drawable attentionDrawable;
  String imgId = null;
  View editButton = null;
  View newPostButton = null;

  LoadingStatusLayout loadingLayout = null;
  View loadingView = null;
  TextView loadTextView = null;
  View loadResultView = null;
  TextView retInfoView = null;
  View refreshButton = null;

  /**
   * Last post-list response; parseListResult and handlePostListResult both read it, and
   * parseListResult can also make it bbsInfo.
   */
  JSONObject responseJson = null;
  /**
   * A position with |lng| + |lat| below 0.1 counts as missing in loadLocation.
   */
  double gpsLng = 0.0;
  double gpsLat = 0.0;
  String locAddr = null;
  /**
   * Set when a list request starts; every loader returns early while it is true, and in the shown
   * code only parseListResult's catch clears it.
   */
  boolean loading = false;
  boolean loadedOnce = false;

  PindaoInfoCacher pindaoDb = null;
  DataCache cacheStore = null;

  /**
   * Zero-based page number; -2 means the server returned a short page and no more requests are
   * sent. Requests use begin = pageIndex * pageSize, so page 3 with size 10 asks from item 30.
   */
  int pageIndex = 0;
  int pageSize = 10;
  /**
   * First visible list position from onScroll; a value above 0 means the user has scrolled, so
   * loads show the footer spinner and errors instead of the full-screen views.
   */
  int lastItemCount = 0;

  AvatarLoader imageLoader = null;
  CutImageLoader bitmapCache = null;
  CutImageLoader secondaryBitmapCache = null;
  HttpRequester feedTask = null;
  HttpRequester memTask = null;
  HttpRequester netPdTask = null;

  /**
   * Parallel to the five tab buttons built in bindTopViews; the fifth count entry is null because
   * the info button has no counter.
   */
  TextView[] tipViews = null;
  TextView[] countViews = null;
  boolean moreLoading = false;
  boolean isManager = false;

  JSONObject bbsInfo = null;
  /**
   * Selected tab: 0 posts, 1 feeds, 2 members, 3 linked channels; loadNextPage and several checks
   * dispatch on it.
   */
  int pagePos = 0;

  int selectedLabel = 0;          // 0：最新互动 1：最新话题 2：热门话题
  /**
   * Indexed by selectedLabel; the chosen resource is the request target passed to postByResource
   * in loadPostList.
   */
  int[] labelTitleIds = {
      R.string.new_bbs_posts, R.string.new_bbs_posts2, R.string.hot_bbs_posts2 };
  String[] labelTitles = {"最新互动", "最新话题", "热门话题"};

  View.OnClickListener infoClickListener = new InfoClickListener(this);
  View.OnClickListener joinClickListener = new MainJoinClickListener(this);

  boolean firstAudioLoad = true;

  TitleLayout titleLayout = null;

  /**
   * Created with the activity on the main thread, so the Runnables posted to it run there.
   */
  final Handler handler = new Handler();
  final Runnable runnable = new ListRefreshRunnable(this);

  int maxValue = Integer.MAX_VALUE;
  /**
   * Guard set while a ShowTextImagesRunnable is pending, so repeated idle-scroll events queue only
   * one.
   */
  boolean showTextImages = false;

  HttpRequester.RequestListener feedsCallback = new LbbsMainFeedCallback(this);
  HttpRequester.RequestListener memCallback = new MemberRequestListener(this);

  /**
   * Both requestWindowFeature calls must precede setContentView, which Android enforces with an
   * exception. The loaders and requesters are created before initAll because bindTopViews uses
   * pindaoDb and logoDrawable and initListView uses bitmapCache.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.lbbs_main2);

    // parseListResult assigns this to each post as its default avatar, so it must exist before the
    // first page is parsed.
    defaultDrawable = getResources().getDrawable(R.drawable.nm);
    bitmapCache = new CutImageLoader(this, 200, 200);
    // Depends on kvStore from the base class and on bitmapCache, so it follows the cache's
    // creation.
    pindaoDb = new PindaoInfoCacher(this, kvStore, bitmapCache, false, null, null);
    cacheStore = new DataCache(this);
    // Each request kind gets its own HttpRequester so isAnyTaskRunning can ask each one whether it
    // is busy.
    feedTask = new HttpRequester(this);
    feedTask.setListener(feedsCallback);
    memTask = new HttpRequester(this);
    memTask.setListener(memCallback);
    netPdTask = new HttpRequester(this);
    netPdTask.setListener(netPdCallback);
    netPdDelTask = new HttpRequester(this);
    netPdDelTask.setListener(netPdDelCallback);
    managerTask = new HttpRequester(this);
    managerTask.setListener(managerCallback);
    dialog = MessageDialog.create(this);
    imageLoader = new AvatarLoader(this);

    // The same bitmap becomes the cache's fallback image and the default channel logo drawable.
    Bitmap defaultBitmap = bitmapCache.loadResourceBitmap(R.drawable.home_commercial_top_bg);
    bitmapCache.defaultBitmap = defaultBitmap;
    logoDrawable = new BitmapDrawable(defaultBitmap);

    Bitmap attentionBitmap = bitmapCache.loadResourceBitmap(R.drawable.attention_usually);
    attentionDrawable = new BitmapDrawable(attentionBitmap);

    initAll();
  }

  /**
   * The order matters. readIntentExtras sets kindId, which bindTopViews needs for the joined
   * check. initTopView makes headerView before initListView adds it. initTitleLayout comes before
   * loadIntentInfo because a cached hit reaches showBbsInfo, which sets the title. The first
   * network load is posted 50 ms later instead of running inline.
   */
  void initAll() {
    readIntentExtras();
    initTopView();
    initListView();
    initNewPostButton();
    initTitleLayout();

    loadIntentInfo();
    initAdapter();

    handler.postDelayed(new InitLoadRunnable(this), 50);
  }

  /**
   * setIntent comes first so every later getIntent call, including those in initAll and
   * onBackPressed, sees the new extras; initAll then swaps the old header and footer for new ones.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    initAll();
  }

  void readIntentExtras() {
    Intent intent = getIntent();
    kindId = intent.getStringExtra("kind_id");
    kindName = intent.getStringExtra("kind");
    label = intent.getIntExtra("label", 0);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void shakeNow() {
    Logger.log(logTag, "into shakeNow!");
  }

  @Override
  public void onBackPressed() {
    // When the "notify" extra is true, HuashuoViewActivity is started before this activity
    // finishes; otherwise only the default back handling runs.
    boolean returnHuashuo = getIntent().getBooleanExtra("notify", false);
    if( returnHuashuo ) {
      Intent intent = new Intent(this, HuashuoViewActivity.class);
      finish();
      startActivityWithoutAnim(intent);
      super.onBackPressed();
    }
    else {
      super.onBackPressed();
    }
  }

  /**
   * resetLists sets pageIndex to 0 and installs an empty post adapter, so loadNextPage then
   * fetches the first page of the current tab.
   */
  void refreshData() {
    Logger.log(logTag, "into getNetData");
    resetLists();

    loadNextPage();
  }

  void setListDivider(int height) {
    Parcelable state = listView.onSaveInstanceState();
    // Any nonzero height becomes 1.6 dp in pixels, so setListDivider(1) and setListDivider(5) give
    // the same divider. Saving and restoring the list state around the change keeps the scroll
    // position.
    if( height != 0 ) height = DisplayUtil.dipToPx(this, 1.6);
    listView.setDividerHeight(height);
    listView.onRestoreInstanceState(state);
  }

  void loadNextPage() {
    Logger.log(logTag, "into getNextNetData-pagePos:" + pagePos + " last_item_cnt:" + lastItemCount);
    // Only a first page changes the divider: none for posts, 1.6 dp for other tabs. Later pages
    // keep whatever divider is set.
    if( pagePos == 0 && pageIndex == 0 ) 
      setListDivider(0);
    else if( pagePos != 0 && pageIndex == 0 )
      setListDivider(1);

    switch( pagePos ) {
    case 0:
      loadPostList();
      break;
    case 1:
      loadFeedList();
      break;
    case 2:
      loadMemberList();
      break;
    case 3:
      loadNetPdList();
      break;
    // A pagePos outside 0 to 3 loads nothing and clears the divider.
    default:
      setListDivider(0);
      moreLoading = false;
    }
  }

  void loadIntentInfo() {
    String kind = getIntent().getStringExtra("kind");
    getIntent().getStringExtra("desc");
    int userNum = getIntent().getIntExtra("user_num", 0);

    // Header fields are first filled from intent extras so they show before any network reply;
    // cached or fresh channel info overwrites them later.
    nameView.setText("" + kind);
    userNumView.setText("" + userNum);

    imgId = getIntent().getStringExtra("img_id");
    loadLogo();

    loadCachedBbsInfo();
  }

  void loadCachedBbsInfo() {
    // The key is a string-resource prefix plus kindId, the same key parseListResult writes to.
    // Unparsable cached text is ignored and bbsInfo stays as it was.
    String cachedInfo = cacheStore.getValue(this.getString(R.string.pindao_info_kv_) + this.kindId);

    if( cachedInfo != null ) {
      try {
        bbsInfo = new JSONObject(cachedInfo);
        showBbsInfo();
      }
      catch(Exception e) {}
    }
  }

  void initTopView() {
    DisplayUtil.init(this);
    // On a re-init from onNewIntent the old header is still attached, so it is removed before a
    // new one is inflated.
    if( listView != null && headerView != null )
      listView.removeHeaderView(headerView);
    headerView = LayoutInflater.from(this).inflate(R.layout.lbbs_main2_topview, null);
    bindTopViews();
  }

  void bindTopViews() {
    if(headerView != null ) {
      View[] views = null;

      logoView = (ImageView) headerView.findViewById(R.id.bbs_logo);
      logoView.setBackgroundDrawable(logoDrawable);

      nameView = (TextView) headerView.findViewById(R.id.name);

      joinButton = headerView.findViewById(R.id.join);
      joinedButton = headerView.findViewById(R.id.joined);

      // The channel counts as joined when pindaoDb holds kindId under the "huashuo_pd" kind;
      // joined shows the joined button, otherwise the join button. Both share joinClickListener.
      if( pindaoDb.indexOfItem(this.kindId, "huashuo_pd") >= 0 ) {
        joinButton.setVisibility(View.GONE);
        joinedButton.setVisibility(View.VISIBLE);
      }
      else {
        joinButton.setVisibility(View.VISIBLE);
        joinedButton.setVisibility(View.GONE);
      }

      if( joinButton != null )
        joinButton.setOnClickListener(joinClickListener);

      if( joinedButton != null )
        joinedButton.setOnClickListener(joinClickListener);


      descView = (TextView) headerView.findViewById(R.id.desc);
      postNumView = (TextView) headerView.findViewById(R.id.post_num);
      replyNumView = (TextView) headerView.findViewById(R.id.reply_num);
      userNumView = (TextView) headerView.findViewById(R.id.jia_num);
      pdNetNumView = (TextView) headerView.findViewById(R.id.pd_net_num);
      audioPlayView = (AudioPlayText) headerView.findViewById(R.id.audio_play);

      audioPlayView.setListener(this);

      logoHolder = logoView;

      postButton = headerView.findViewById(R.id.post_btn1);
      feedButton = headerView.findViewById(R.id.feed_btn1);
      memButton = headerView.findViewById(R.id.mem_btn);
      pdNetButton = headerView.findViewById(R.id.pd_net);
      infoButton = headerView.findViewById(R.id.info_btn);
      // views and countViews share indexes 0 to 4, and 0 to 3 match pagePos. Every tab view must
      // contain a R.id.tips child or the loop below throws.
      views = new View[]{postButton, feedButton, memButton, pdNetButton, infoButton};
      countViews = new TextView[] {postNumView, replyNumView, userNumView, pdNetNumView, null};
      tipViews = new TextView[countViews.length];
      for(int i = 0; i < views.length; ++i)
        tipViews[i] = (TextView) views[i].findViewById(R.id.tips);

      // Rebinding the header always highlights the posts tab.
      highlightTab(0);

      labelsView = headerView.findViewById(R.id.labels);
      View label1 = headerView.findViewById(R.id.label1);
      View label2 = headerView.findViewById(R.id.label2);
      View label3 = headerView.findViewById(R.id.label3);
      labelViews[0] = label1;
      labelViews[1] = label2;
      labelViews[2] = label3;
      label1.setOnClickListener(new LabelClickListener(0));
      label2.setOnClickListener(new LabelClickListener(1));
      label3.setOnClickListener(new LabelClickListener(2));
      // The label row is shown only while the posts tab is selected.
      labelsView.setVisibility(View.GONE);
      if( pagePos == 0 )
        labelsView.setVisibility(View.VISIBLE);

      TabClickListener tabListener = new TabClickListener(0);
      postButton.setOnClickListener(tabListener);
      tabListener = new TabClickListener(1);
      feedButton.setOnClickListener(tabListener);
      tabListener = new TabClickListener(2);
      memButton.setOnClickListener(tabListener);
      tabListener = new TabClickListener(3);
      pdNetButton.setOnClickListener(tabListener);
      infoButton.setOnClickListener(infoClickListener);
    }
  }

  boolean isLoginUser() {
    // Besides the check, this copies the stored ibg_udid into udid, which loadMemberList and
    // loadNetPdList send as "uid". It returns true only when the login phone is non-null and equal
    // to that id.
    String loginPhone = kvStore.getValue("login_phone");
    String ibgUdid = kvStore.getValue("ibg_udid");
    udid = ibgUdid;

    Logger.log(logTag, "udid:" + loginPhone + " ibg_udid:" + ibgUdid);

    if( loginPhone != null && loginPhone.equals(ibgUdid) )
      return true;
    else
      return false;
  }

  /**
   * Grays every counter and tip, then colors the one at idx. idx must be 0 to 3, because
   * countViews[4] is null and would throw.
   */
  void highlightTab(int idx) {
    int grayColor, titleColor;
    grayColor = getResources().getColor(R.drawable.pindao_top_gray);
    titleColor = getResources().getColor(R.drawable.pindao_top_title);

    for(int i = 0; i < countViews.length; ++i) {
      if( countViews[i] != null )
        countViews[i].setTextColor(grayColor);
      tipViews[i].setTextColor(grayColor);
    }
    countViews[idx].setTextColor(titleColor);
    tipViews[idx].setTextColor(titleColor);
  }

  void initListView() {
    listView = (ListView)findViewById(R.id.list);
    listView.setDivider(new BitmapDrawable(bitmapCache.loadResourceBitmap(R.drawable.home_funcion_line)));

    // The header is added here, before initAdapter sets the adapter, as older Android versions
    // require; passing false makes it unselectable.
    listView.addHeaderView(headerView, null, false);

    // On re-init the previous footer is removed so only one loading footer stays attached.
    if( loadingLayout != null )
      listView.removeFooterView(loadingLayout);
    loadingLayout = new LoadingStatusLayout(this);
    listView.addFooterView(loadingLayout);

    listView.setOnScrollListener(this);
    listView.setOnItemLongClickListener(this);
    loadingLayout.setRefreshListener(new LoadingRefreshListener(this));

    loadingView = findViewById(R.id.loading);
    loadTextView = (TextView)findViewById(R.id.loadText);
    loadResultView = findViewById(R.id.load_result);
    retInfoView = (TextView)findViewById(R.id.ret_info);
    refreshButton = findViewById(R.id.refresh);
    refreshButton.setOnClickListener(new RefreshButtonClickListener(this));
  }

  void initNewPostButton() {
    newPostButton = findViewById(R.id.new_post_btn);
    newPostButton.setOnClickListener(new MainNewPostClickListener(this));
  }

  void showShareDialog() {
    // Offers two share paths with button ids 1 and 2, each handled by its own listener.
    MessageDialog dialog = MessageDialog.create(this);
    dialog.setTitle("分享话说链接给朋友们")
          .setMessage("1、传送门链接可以应用内部分享\n2、跨应用分享可以分享至微博等其他应用中")
          .addButton("传送门分享", 1, new ShareDialogListener(this))
          .addButton("跨应用分享", 2, new MainCrossAppShareListener(this));
    dialog.show();
  }

  void shareHuashuo(){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain"); 
    // The second setType replaces "text/plain", so the chooser matches apps that accept images.
    intent.setType("image/*");

    // Attaches the channel logo's URI from the image cache, looked up by imgId.
    intent.putExtra(Intent.EXTRA_STREAM, bitmapCache.getImageUri(imgId));

    intent.putExtra(Intent.EXTRA_SUBJECT, "这个应用有意思，分享一下");

    String textInfo = this.getString(R.string.huashuo_share_head);
    // The share text is a resource prefix followed by the channel name and description; a null
    // desc adds nothing. It also goes in "sms_body" for SMS apps.
    textInfo += "看到了非常有意思的话题频道《" + kindName + "》:"
                + (desc == null ? "" : desc);

    intent.putExtra(Intent.EXTRA_TEXT, textInfo);
    intent.putExtra("sms_body", textInfo);
    startActivity(Intent.createChooser(intent, "分享给朋友"));
  }

  void scheduleRefresh() {
    // Runs a ScheduleRefreshRunnable one second later on the main-thread handler.
    handler.postDelayed(new ScheduleRefreshRunnable(this), 1000);
  }

  void initAdapter() {
    // Each call makes a new empty postList and adapter and sets it on the ListView, so any rows
    // shown before disappear at once.
    postList = new ArrayList<PostItem>();
    kindAdapter = new KindListAdapter(this, postList);
    listView.setAdapter(kindAdapter);
    listView.setOnItemClickListener(this);
  }

  /**
   * joined true means leave: the item is removed, otherwise added. Only if that and
   * updatePindaoList both succeed does the user get a toast, the list get saved, the buttons swap
   * and a refresh broadcast with op=refresh go out. Any failure leaves the screen unchanged.
   */
  void changeJoinState(boolean joined, PindaoInfo2 info) {
    boolean ok = false;
    if( joined )
      ok = pindaoDb.removeItem(info);
    else
      ok = pindaoDb.addItem(info);

    if( ok )
      ok = pindaoDb.updatePindaoList((ArrayList)null);

    if( ok ) {
      String body = joined ? getString(R.string.lbbs_not_join_success)
                           : getString(R.string.lbbs_join_success);

      Toast.makeText(this, body, Toast.LENGTH_SHORT).show();
      pindaoDb.saveUserList();

      if( joined ) {
        joinButton.setVisibility(View.VISIBLE);
        joinedButton.setVisibility(View.GONE);
      }
      else {
        joinButton.setVisibility(View.GONE);
        joinedButton.setVisibility(View.VISIBLE);
      }

      //广播通知频道列表刷新
      String refreshAction = getApplicationContext().getResources().getString(R.string.pindao_list_need_refresh);
      Intent intent = new Intent(refreshAction);
      intent.putExtra("op", "refresh");
      sendBroadcast(intent);
    }
  }

  void loadLogo() {
    // The view is looked up again because the header may have been re-inflated since bindTopViews.
    logoView = (ImageView) headerView.findViewById(R.id.bbs_logo);

    ((ImageViewComm) logoView).setImageUrl(imgId, true);
    Logger.log(logTag, "lbbs-logo img-id:" + imgId + " logo-view:" + logoView);

    Drawable logo = null;

    // A cached logo is requested only once channel info is loaded and imgId is not "0"; otherwise
    // the default drawable is used. LogoCallback swaps in the real bitmap when it arrives later.
    if( bbsInfo != null && !imgId.equals("0") ) {
      logo = new BitmapDrawable(bitmapCache.loadImage(imgId, new LogoCallback(logoView)));
    }
    else
      logo = logoDrawable;

    if( logo != null )
      logoView.setBackgroundDrawable(logo);
  }


  void showBbsInfo() {
    Logger.log(logTag, "into setBbsInfoWidget!");

    // Shows nothing until bbsInfo exists, from the cache or from parseListResult.
    if( bbsInfo == null )
      return;

    // A missing required field (kind, user_num, audio_id, audio_len or img_id) throws and skips
    // everything after it in this block.
    try {
      titleLayout.setTitle(orEmpty(kindName));
      nameView.setText("" + bbsInfo.getString("kind"));
      userNumView.setText(bbsInfo.getString("user_num"));

      int audioId = bbsInfo.getInt("audio_id");
      long audioLen = bbsInfo.getLong("audio_len");
      audioPlayView.setAudio("" + audioId, audioLen);
      // Autoplay happens once per activity instance, and only for a clip with nonzero length;
      // later refreshes only update the clip.
      if( audioLen > 0 && firstAudioLoad == true ) {
        firstAudioLoad = false;
        audioPlayView.resetPlayer();
        audioPlayView.startPlayback();
      }

      imgId = bbsInfo.getString("img_id");

      //设置频道图标
      loadLogo();

      int pm = -1;
      boolean creator = false;

      // "pm" and "creator" are optional; a missing or mistyped value leaves -1 or false.
      try {
        if( bbsInfo.has("pm") )
          pm = bbsInfo.getInt("pm");
      }
      catch(Exception e) {}

      try {
        if( bbsInfo.has("creator") )
          creator = bbsInfo.getBoolean("creator");
      }
      catch(Exception e) {}


      Logger.log(logTag, "kind_pm:" + kindPm + " pm:" + pm + " creator:" + creator);

      kindPm = pm;

      // Any pm of 0 or more, or creator true, marks the user as manager. Nothing in this method
      // sets it back to false.
      if( pm >= 0 || creator ) {
        isManager = true;
        logoHolder.setVisibility(View.VISIBLE);
      }

      int postNum = 0, replyNum = 0;

      try {
        postNum = bbsInfo.getInt("post_num");
        replyNum = bbsInfo.getInt("reply_num");

        int pdNetNum = bbsInfo.getInt("net_pd_num");
        desc = bbsInfo.getString("desc");

        descView.setText("" + desc);

        // The reply counter shows posts plus replies, so post_num 5 and reply_num 12 show 17.
        replyNumView.setText("" + (replyNum + postNum));
        postNumView.setText("" + postNum);
        pdNetNumView.setText("" + pdNetNum);
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public PortalInfo getPortalInfo() {
    // Gives the share layout a portal built from the channel id and name.
    return PortalFactory.create(kindId, this.kindName);
  }

  String orEmpty(String x) {
    return (x == null ? "" : x);
  }

  void initTitleLayout() {
    titleLayout = (TitleLayout) findViewById(R.id.title_area);

    titleLayout.setTitle(orEmpty(kindName));
    titleLayout.setRefreshListener(new MainTitleRefreshListener(this));
    titleLayout.showButtons(true, true, true);
    titleLayout.setShareClickListener(new MainShareClickListener(this));
  }

  void resetLists() {
    // Lists are cleared only when their adapter exists. initAdapter then installs a fresh empty
    // adapter, and every field, including that new postList and kindAdapter, is nulled. The
    // ListView keeps showing the empty adapter until parseListResult makes a new postList and
    // handlePostListResult wraps it in a new adapter.
    if( postList != null && kindAdapter != null )
      postList.clear();

    if( snsList != null && feedAdapter != null )
      snsList.clear();

    if( memberList != null && memberAdapter != null )
      memberList.clear();

    if( newsList != null && newsAdapter != null )
      newsList.clear();

    initAdapter();

    postList = null;
    kindAdapter = null;
    snsList = null;
    feedAdapter = null;
    memberList = null;
    memberAdapter = null;
    newsList = null;
    newsAdapter = null;

    pageIndex = 0;
  }

  // 读取定位信息，无有效定位时使用上次保存的定位数据
  void loadLocation() {
    // Each application value is cast to Double or String; a missing value fails on unboxing or
    // casting, is logged, and the field keeps its old value.
    double lastLat = 0.0;
    SelnotiaApplication application = (SelnotiaApplication) getApplication();

    try {
      gpsLng = (Double) application.getValue("gps_lng");
    }
    catch(Exception e) {
      Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
    }

    try {
      gpsLat = (Double) application.getValue("gps_lat");
    }
    catch(Exception e) {
      Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
    }

    try {
      locAddr = (String) application.getValue("loc_addr");
    }
    catch(Exception e) {
      Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
    }

    // Fallback when the combined magnitude is under 0.1, so 0.03 and 0.05 (sum 0.08) count as no
    // fix. Non-numeric stored strings parse as 0.0, but the stored position is used only when both
    // strings exist.
    if( Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ) {
      Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
      String lngStr = kvStore.getValue("gps_lng");
      String latStr = kvStore.getValue("gps_lat");
      double lastLng = StringUtil.isNumeric(lngStr) ? Double.parseDouble(lngStr) : 0.0;
      if( StringUtil.isNumeric(latStr) )
        lastLat = Double.parseDouble(latStr);

      locAddr = kvStore.getValue("loc_addr");
      if( lngStr != null && latStr != null ) {
        gpsLng = lastLng;
        gpsLat = lastLat;
        // An address that is null, the text "null" or shorter than 3 characters becomes an
        // unknown-place label.
        locAddr = (locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点");

        String lastLoc = locAddr + "(" + StringUtil.formatDouble(lastLng, 2) + "," + StringUtil.formatDouble(lastLat, 2) + ")";
        if( !gpsToastShown )
          Toast.makeText(this, "GPS定位较慢，使用上次的定位数据：" + lastLoc, Toast.LENGTH_LONG).show();

        // Set even when the toast was skipped, so later fallbacks in this process stay silent.
        gpsToastShown = true;
      }
    }

    String locText = (locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点")
        + "(" + StringUtil.formatDouble(gpsLng, 3) + "," + StringUtil.formatDouble(gpsLat, 3) + ")";
  }

  private void loadPostList() {
    // pageIndex -2 means the last page was already read, so the footer is hidden and nothing is
    // sent.
    if( pageIndex == -2 ) {
      moreLoading = false;
      loadingLayout.hideStatus();
      return;
    }

    if( loading )
      return;
    loading = true;

    Logger.log(logTag, "last_item_cnt:" + lastItemCount);
    loadResultView.setVisibility(View.GONE);

    // Before any scrolling the full-screen loading view shows; after scrolling only the footer
    // spinner does.
    if( lastItemCount <= 0 )
      loadingView.setVisibility(View.VISIBLE);
    else
      loadingLayout.showLoading();

    // The location is re-read for every page, so each request carries the latest position and
    // address.
    loadLocation();

    HttpAsyncClient client = new HttpAsyncClient(kvStore);
    // The label picks the endpoint, and begin/plen page through results: pageIndex 2 with pageSize
    // 10 sends begin 20 and plen 10.
    client.postByResource(labelTitleIds[selectedLabel], new PostListListener(this), "id", kindId
        , "gps_lng", gpsLng, "gps_lat", gpsLat, "begin", (pageIndex * pageSize), "plen", pageSize
        , "addr", locAddr);
  }

  Drawable defaultDrawable = null;

  /**
   * Uses the responseJson that parseListResult has already turned into rows. A success refreshes
   * the list, keeping the scroll position, or builds the adapter after resetLists. It shows "load
   * more" unless the last page was reached.
   */
  void handlePostListResult() {
    try {
      loadingLayout.hideStatus();

      if( responseJson != null && responseJson.getBoolean("ret") ) {
        if( kindAdapter == null ) {
          kindAdapter = new KindListAdapter(this, postList);
          listView.setAdapter(kindAdapter);
        }
        else {
          Parcelable state = listView.onSaveInstanceState();
          kindAdapter.notifyDataSetChanged();
          listView.onRestoreInstanceState(state);
        }
        listView.setOnItemClickListener(this);

        if( lastItemCount > 0 ) {
          int lastCount = lastItemCount;
        }

        if( pageIndex != -2 )
          loadingLayout.showLoadMore();
      }
      else {
        // A failure before any scrolling shows the full error panel with the server's "msg" and
        // resets to an empty adapter.
        if( lastItemCount <= 0 ) {
          String errMsg = "";
          if( responseJson != null )
            errMsg = "原因：" + responseJson.getString("msg");

          retInfoView.setText("获取帖子列表失败!" + errMsg);
          loadResultView.setVisibility(View.VISIBLE);
          initAdapter();
        }
        else {
          // After scrolling, an explicit ret false counts as the end of the list; only a missing
          // response shows a footer error.
          if( responseJson != null && !responseJson.getBoolean("ret") )
            pageIndex = -2;
          else {
            String errMsg = "";
            if( responseJson != null )
              errMsg = "原因：" + responseJson.getString("msg");

            loadingLayout.showError("获取帖子列表失败!" + errMsg);
          }
        }
      }
    }
    catch(Exception e){
      // A missing "ret" or "msg" key lands here and is only logged.
      Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
    }

    return;
  }

  /**
   * Converts the "list" array into PostItem rows appended to postList, creating the list after a
   * reset. Any missing required field throws, which stops the rest of that page and skips the
   * pageIndex update. The catch then clears loading.
   */
  public void parseListResult() {
    JSONObject resp = responseJson;

    try {
      if( pageIndex == 0 ) {
      }

      if( resp != null && resp.getBoolean("ret") ) {
        JSONArray items = resp.getJSONArray("list");
        if( postList == null )
          postList = new ArrayList<PostItem>();

        for(int i = 0; i < items.length(); ++i) {
          JSONObject  item = items.getJSONObject(i);
          PostItem post = new PostItem();

          post.distance = item.getInt("distance");
          post.simple = item.getString("simple");
          post.createTime = item.getLong("create_time");
          post.editTime = item.getLong("edit_time");
          post.imgId = item.getString("img_id");
          post.postId = item.getString("post_id");
          post.replyNum = item.getLong("reply_num");
          post.subrNum = item.getLong("subr_num");
          post.subject = item.getString("subject");
          post.uid = item.getString("uid");
          post.userName = item.getString("user_name");
          post.audioId = item.getString("audio_id");
          post.audioLen = item.getLong("audio_len");
          post.defaultAvatar = defaultDrawable;

          String avatarId = null, imageId = post.imgId;
          try{
            avatarId = item.getString("tx_id");
          }
          catch(Exception e) { avatarId = null; }

          if( item.has("loc_addr") )
            post.locAddr = item.getString("loc_addr");

          post.txId = avatarId;

          Drawable txDrawable = null;
          Drawable imgDrawable = null;

          // An id of "0" or a missing "tx_id" means no avatar; otherwise the loader returns what
          // it has now and PostImageCallback with index 0 replaces it later.
          if( avatarId != null && !avatarId.equals("0") ) {
            Bitmap avatar = imageLoader.loadAvatar(avatarId, new PostImageCallback(post, 0));
            txDrawable = new BitmapDrawable(avatar);
          }
          post.avatarDrawable = txDrawable;

          // The post image uses the same loader with index 1, so its callback sets imgDrawable
          // rather than the avatar.
          if( imageId != null && !imageId.equals("0") ) {
            Bitmap image = imageLoader.loadAvatar(imageId, new PostImageCallback(post, 1));
            imgDrawable = new BitmapDrawable(image);
          }
          post.imgDrawable = imgDrawable;

          postList.add(post);
        }//for

        // A short page ends paging: 7 items with pageSize 10 set pageIndex to -2, while a full 10
        // advance to the next page.
        if( items.length() < pageSize )
          pageIndex = -2;
        else
          ++pageIndex;
      }

      // This part runs whether or not ret was true. A null response throws inside the inner try
      // and leaves kind null.
      String kind = null;
      try {
        kind = responseJson.getString("kind");
      }
      catch(Exception e) { kind = null; }

      if( kind != null ) {
        // bbsInfo and responseJson become the same object, so removing "list" also removes it from
        // responseJson. The remaining fields are cached under the key loadCachedBbsInfo reads.
        bbsInfo = responseJson;

        if( bbsInfo != null )
          bbsInfo.remove("list");

        if( bbsInfo != null )
          cacheStore.put(this.getString(R.string.pindao_info_kv_) + this.kindId, bbsInfo.toString(), "");

        showBbsInfo();
      }

    }
    catch(Exception e) {
      loading = false;

      Logger.log(logTag, "" + e.getMessage() );
    }
  }

  @Override
  protected void onActivityResult(int req, int ret, Intent extra) {
    // Results without a data Intent are ignored, including cancelled activities that return none.
    if( extra == null )
      return;

    Logger.log(logTag, "onActivityResult: req:" + req + " ret:" + ret + " intent:" + extra);

    // Code 100 reloads the list only while the linked-channel tab is shown.
    if( req == 100 ){
      if( pagePos == 3 ) {
        Logger.log(logTag, "refresh net-pd-list!");
        refreshData();
      }

      return;
    }
    else if( req == 1 ) {
      // Code 1 takes new coordinates, keeping the current ones when an extra is absent, and
      // replaces locAddr even with null.
      gpsLng = extra.getDoubleExtra("gps_lng", gpsLng);
      gpsLat = extra.getDoubleExtra("gps_lat", gpsLat);

      locAddr = extra.getStringExtra("loc_addr");
      String lngStr = StringUtil.formatDouble(gpsLng, 3);
      String latStr = StringUtil.formatDouble(gpsLat, 3);
      String addrStr = (locAddr != null && !locAddr.equals("null") 
          && locAddr.length() >= 3 ? locAddr : "未知地点");
    }
    else if( req == 2 ){
      // Code 2 with edit true copies the edited name, audio clip and logo id into the header and
      // reloads the logo.
      boolean edit = extra.getBooleanExtra("edit", false);
      if( edit ) {
        Logger.log(logTag, "into edit success!");

        String kind = extra.getStringExtra("kind");
        nameView.setText("" + kind);

        String audioId = extra.getStringExtra("audio_id");
        long audioLen = extra.getLongExtra("audio_len", 0);
        audioPlayView.setAudio("" + audioId, audioLen);

        imgId = extra.getStringExtra("img_id");

        loadLogo();
      }
    }
  }

  int scrollX = 0, scrollY = 0;
  /*
  当滚动时调用
  firstVisibleItem为首个Item的ID，
  visibleItemCount为当前页面可见见目
  totalItemCount为总数
  */
  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    // The sum equals totalItemCount, which counts header and footer, only when the last row is
    // visible. With 1 header, 10 posts and a footer (12 rows), first 5 plus 7 visible gives 12.
    // Paging also needs a list holding at least a full page; the loading flag and pageIndex -2
    // stop repeated or extra requests.
    if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
      if( (postList != null && postList.size() >= pageSize)
          || (snsList != null && snsList.size() >= pageSize)
          || (memberList != null && memberList.size() >= pageSize ) ) {
        loadNextPage();
      }//if
    }//if

    // Kept for the loaders, which use it to choose between the full-screen and footer loading
    // displays.
    this.lastItemCount = firstVisibleItem;
  }//onScroll

  void setItemFlag(int pos, boolean flag) {
    // The posts tab flags PostItem.checked; any other tab flags FeedItem.selected. Out-of-range
    // positions are ignored.
    if( pagePos == 0 ) {
      if( postList != null && postList.size() > pos )
        postList.get(pos).checked = flag;
    }
    else {
      if( snsList != null && snsList.size() > pos )
        snsList.get(pos).selected = flag;
    }
  }

  void notifyAdapter() {
    if( pagePos == 0 ) {
      if( kindAdapter != null )
        kindAdapter.notifyDataSetChanged();
    }
    else {
      if( feedAdapter != null )
        feedAdapter.notifyDataSetChanged();
    }
  }

  void delayShowOrHideTextImgs() {
    Logger.log(logTag, "delayShowOrHideTextImgs-bShowTextImg:" + showTextImages);
    // While a run is pending, further calls return at once; the flag is cleared here only if
    // posting fails.
    if( showTextImages )
      return;

    showTextImages = true;
    Handler handler = new Handler();
    if( !handler.postDelayed(new ShowTextImagesRunnable(this), 50) ) {
      showTextImages = false;
    }
  }

  boolean isAnyTaskRunning() {
    // The post list goes through HttpAsyncClient, which has no handle here, so its request is
    // tracked through the loading flag instead.
    if( feedTask.isRunning() || memTask.isRunning() || netPdTask.isRunning()
        || netPdDelTask.isRunning() || managerTask.isRunning() || loading )
      return true;
    else
      return false;
  }

  /**
   * Only the posts and feeds tabs, and only when no request is running. The visible range is
   * widened by 3 each way; rows inside get false and rows outside true. With visible positions 5
   * to 9 and 30 items the window is 2 to 12: items 0 and 1 and 13 to 29 get true.
   */
  void updateVisibleItems() {
    if( pagePos > 1 )
      return;

    if( isAnyTaskRunning() )
      return;

    int pos1 = listView.getFirstVisiblePosition();
    int pos2 = listView.getLastVisiblePosition();
    pos1 -= 3;
    pos2 += 3;

    int n = 0, postEnd = -1;

    if( pagePos == 0 ) {
      if( postList == null || postList.size() == 0 )
        return;
    }
    else if( pagePos == 1 ) {
      if( snsList == null || snsList.size() == 0 )
        return;
    }

    if( pagePos == 0 ) {
      n = postList.size();
    }
    else
      n = snsList.size();

    pos1 = (pos1 >= 0 ? pos1 : 0);
    // Clamping keeps the window inside the list; with 4 items pos2 becomes 3.
    pos2 = (pos2 < n ? pos2 : n - 1);
    postEnd = pos2;
    postEnd = (postEnd >= 0 ? postEnd : 0);

    for(int m = 0; m < pos1 && m < n; ++m ) {
      setItemFlag(m, true);
    }

    for(int m = pos1; m <= pos2 && m < n; ++m) {
      setItemFlag(m, false);
    }

    for(int m = postEnd + 1; m < n; ++m) {
      setItemFlag(m, true);
    }

    notifyAdapter();
  }

  /*
  当滚动状态改变时被调用
  */
  @Override
  public void onScrollStateChanged(final AbsListView view, int scrollState) {
    switch (scrollState) 
    {
    // Only coming to rest matters; it records the scroll offsets and queues the text-image pass.
    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
      scrollX = listView.getScrollX();
      scrollY = listView.getScrollY();

      delayShowOrHideTextImgs();
      break;
    default:
      break;
    }// end switch
  }



  //单击ListView事件处理
  @Override
    public void onItemClick(AdapterView<?> av, View view, int pos,  long id) {
      //抽取原始数据
      pos -= listView.getHeaderViewsCount();
      // pos was shifted by the header count, so the first post is 0 and a footer click gives pos
      // equal to the size, which the check below rejects. postList is null after resetLists until
      // a page is parsed, so clicks then do nothing.
      Logger.log(logTag, "list-pos:::" + pos + " list-size:" + (postList != null ? postList.size() : 0 ));
      if( postList == null || pos >= postList.size() || pos < 0 )
        return;

      PostItem post = postList.get(pos);

      Intent intent = new Intent(this, LbbsPostViewActivity.class);
      intent.putExtra("post_id", post.postId);
      intent.putExtra("kind", this.kindName);
      intent.putExtra("user_name", post.userName);
      intent.putExtra("uid", post.uid);
      intent.putExtra("subject", post.subject);
      intent.putExtra("simple", post.simple);
      // The channel's "label" extra and its permission kindPm go along with the post fields so the
      // post view gets the channel context.
      intent.putExtra("label", label);

      intent.putExtra("create_time", post.createTime);

      intent.putExtra("distance", post.distance);
      intent.putExtra("tx_id", post.txId);

      intent.putExtra("pm", kindPm);

      startActivity(intent);

      return;
    }//onItemClick


  @Override
  public boolean onItemLongClick(AdapterView<?> av, View view, int pos,  long id) 
  {
    boolean processed = false;

    // Long clicks act only on the member tab's list, memberList, which MemberRequestListener fills.
    pos -= listView.getHeaderViewsCount();
    Logger.log(logTag, "list-pos:::" + pos + " list-size:" + (postList != null ? postList.size() : 0 ));
    if( memberList == null || pos >= memberList.size() || pos < 0 )
      return processed;

    VisitorItem info = memberList.get(pos);

    Logger.log(logTag, "onItemLongClick-kind_pm:" + kindPm);
    // Only owner-level users (kindPm 0 or 1) act. A member with pm 2 is offered removal as
    // manager, one with pm below 0 is offered promotion, and any other pm returns true without a
    // dialog.
    if( kindPm >= 0 && kindPm <= 1 ) {
      if( info.pm == 2 ) {
        dialogTitle = "删除管理员";
        dialog.setTitle(dialogTitle);
        // The shared dialog from onCreate is reused; dialogTitle keeps the title for later use.
        dialog.setButton(1, new PindaoManagerDeleteListener(this, info)).show();
      }
      else if( info.pm < 0 ){
        dialogTitle = "设置管理员";
        dialog.setTitle(dialogTitle);
        dialog.setButton(1, new PindaoManagerSetListener(this, info)).show();
      }

      processed = true;
    }

    return processed;
  }//onItemLongClick


  void loadFeedList() {
    // Same guard pattern as loadPostList: stop at the last page, skip while a request is pending.
    if( pageIndex == -2 ) {
      moreLoading = false;
      loadingLayout.hideStatus();
      return;
    }

    if( loading )
      return;
    loading = true;

    feedTask.request(R.string.bbs_feeds_url
        , "kind_id", kindId, "begin", (pageIndex * pageSize)
        , "plen", pageSize);
  }


  void loadMemberList() {
    if( pageIndex == -2 ) {
      moreLoading = false;
      loadingLayout.hideStatus();
      return;
    }

    if( loading )
      return;
    loading = true;

    Logger.log(logTag, "pno:" + pageIndex);
    // Member pages are twice pageSize: pageIndex 1 sends begin 20 and plen 20. The "uid" comes
    // from udid, which isLoginUser sets.
    memTask.request(R.string.pindao_mem_list_url
        , "uid", udid, "id", kindId, "kind", "huashuo_pd", "begin", (pageIndex*pageSize*2), "plen", (pageSize*2));
  }

  void loadNetPdList() {
    if( pageIndex == -2 ) {
      moreLoading = false;
      loadingLayout.hideStatus();
      return;
    }

    if( loading )
      return;
    loading = true;

    // Linked channels are requested in one call, with no begin or plen.
    netPdTask.request(R.string.bbs_net_pd_url
        ,"uid", udid, "kind_id", kindId, "kind", "huashuo_pd");
  }

  AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

  HttpRequester.RequestListener netPdCallback = new NetPdRequestListener(this);

  AdapterView.OnItemClickListener altItemClickListener = new AltItemClickListener(this);

  @Override
  public void onItemAction(LbbsNewsActivity.NewsItem item) {
    if( item == null )
      return;

    MessageDialog dialog = MessageDialog.create(this);
    dialog.setTitle("确定删除该关联频道吗？")
          .setMessage("您将删除关联频道：" + item.kind)
          .addButton("删除", 1, new NetPdDelClickListener(this, item))
          .addButton("取消", 4, null);
    dialog.show();

    return;
  }

  LbbsNewsActivity.NewsItem selectedNews = null;

  /**
   * Fills a news item's icon once it loads; a null bitmap leaves the previous image in place.
   */
  class NewsIconCallback implements ImageCallback {
    LbbsNewsActivity.NewsItem news = null;

    public NewsIconCallback(LbbsNewsActivity.NewsItem val) {
      news = val;
    }

    @Override
    public void onImageLoaded(Bitmap avatar) {
      if( avatar == null || news == null )
        return;

      news.image = new BitmapDrawable(avatar);

      if( newsAdapter != null )
        newsAdapter.notifyDataSetChanged();
    }
  }


  HttpRequester netPdDelTask = null;
  HttpRequester.RequestListener netPdDelCallback = new NetPdDelListener(this);

  MessageDialog dialog = null;
  String dialogTitle = null;

  VisitorItem selectedMember = null;

  HttpRequester managerTask = null;
  HttpRequester.RequestListener managerCallback = new ManagerOpListener(this);

  /**
   * Stores a member's loaded avatar. A null bitmap clears it, unlike NewsIconCallback. The list
   * refresh is posted to the main-thread handler rather than run in the callback.
   */
  public class MemberAvatarCallback implements ImageCallback {
    VisitorItem member = null;

    public MemberAvatarCallback(VisitorItem newMember) {
      member = newMember;
    }

    @Override
    public void onImageLoaded(Bitmap avatar) {
      if( member == null )
        return;

      if( avatar == null )
        member.avatar = null;
      else {
        member.avatar = new BitmapDrawable(avatar);
      }

      handler.post(new MemberAvatarRunnable(LbbsMainActivity.this));
    }
  }

  /**
   * Switches the sort label: every label is reset to the normal style, the chosen one is
   * highlighted, and the post list is reloaded from page 0.
   */
  class LabelClickListener implements View.OnClickListener {
    int idx = 0;
    public LabelClickListener(int pos) {
      idx = pos;
    }

    @Override
    public void onClick(View view) {
      for(int i = 0; i < labelViews.length; ++i) {
        ((TextView)labelViews[i]).setTextColor(getResources().getColor(R.drawable.comm_black));
        labelViews[i].setBackgroundResource(R.drawable.pindao_label_normal);
      }

      selectedLabel = idx;
      // The modulo keeps the index within the three label resources, so any constructor value maps
      // to a valid label.
      selectedLabel = selectedLabel % labelTitleIds.length;

      ((TextView)labelViews[selectedLabel]).setTextColor(getResources().getColor(R.drawable.white));
      labelViews[selectedLabel].setBackgroundResource(R.drawable.pindao_label_chose);

      // Calls loadPostList directly rather than loadNextPage, so the divider is left unchanged.
      resetLists();
      loadPostList();
    }

  }

  class TabClickListener implements View.OnClickListener {
    int idx = 0;
    public TabClickListener(int pos) {
      idx = pos;
    }

    @Override
    public void onClick(View view) {
      // Switching to another tab is refused while any request runs; tapping the current tab is
      // still allowed and refreshes it.
      if( isAnyTaskRunning() && pagePos != idx ) {
        Toast.makeText(LbbsMainActivity.this, "网络任务处理中，无法切换...", Toast.LENGTH_LONG).show();
        return;
      }

      pagePos = idx;

      labelsView.setVisibility(View.GONE);
      if( pagePos == 0 )
        labelsView.setVisibility(View.VISIBLE);

      highlightTab(pagePos);
      
      refreshData();
    }

  }

  /**
   * imgPos 0 stores the bitmap as the post's avatar, any other value as its content image. A null
   * bitmap clears that slot, and the list refresh is posted to the main-thread handler.
   */
  public class PostImageCallback implements ImageCallback {
    PostItem post = null;
    int imgPos = 0;

    public PostImageCallback(PostItem newPost, int pos) {
      post = newPost;
      imgPos = pos;
    }

    @Override
    public void onImageLoaded(Bitmap avatar) {
      if( post == null )
        return;

      Drawable drawable = null;

      if( avatar == null ) {
        drawable = null;
        if( imgPos == 0 )
          post.avatarDrawable = drawable;
        else
          post.imgDrawable = drawable;
      }
      else{
        drawable = new BitmapDrawable(avatar);
        if( imgPos == 0 )
          post.avatarDrawable = drawable;
        else
          post.imgDrawable = drawable;
      }

      handler.post(new PostImageRunnable(LbbsMainActivity.this));
    }
  }

  /**
   * Replaces the logo view's background when the bitmap arrives; a null bitmap keeps the default
   * logo.
   */
  public class LogoCallback implements ImageCallback {
    View view = null;

    public LogoCallback(View newView) {
      view = newView;
    }

    @Override
    public void onImageLoaded(Bitmap logo) {
      if( view == null || logo == null )
        return;

      view.setBackgroundDrawable(new BitmapDrawable(logo));
    }
  }

}
