/*
 * Shows another user's profile page: a header with avatar, nickname and ID, three tabs (user card,
 * that user's feed, and their channel list), and buttons to add, upgrade or remove a friend
 * relation. onCreate builds the image loaders and channel cache, then reloadPage reads the intent,
 * rebuilds the title, list header and footer, and starts loading for the current tab; onNewIntent
 * repeats reloadPage for a new user. Tabs 0 and 2 load through one friend-info request whose JSON
 * drives relation, card fields, avatar, channel list and shop area. Tab 1 pages the feed through
 * feedsLoader. Friend requests and deletions each pair a busy flag with a result field that the
 * handle*Result methods read.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.http.HttpRequester;
import selnotia.imgtext.ShareContentBuilder;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.sns.FeedDetailAdapter;
import selnotia.sns.FeedItem;
import selnotia.sns.UserNetFriendItem;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageViewComm;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsUserPageActivity extends SelnotiaBaseActivity 
	implements AbsListView.OnScrollListener, CSShareLayout.ShareTextProvider {
	
	public static String logTag = "LbbsUserPageActivity-TAG";
	/**
	 * Identity of the viewed user taken from the intent extras "uid", "name" and "tx_id". txId is
	 * later overwritten by the "tx_id" in the friend-info reply.
	 */
	String uid, nickName, txId;

	ImageView avatarView;
	TextView nameText;
	TextView uidText;

	View userMsgsArea;
	
	//the header
	View topView;
	//tabs
	TextView labelText;
	View userInfoArea;
	
	/**
	 * Per-tab views indexed 0..2 in the same order as the label1..label3 ids bound in initTopView.
	 */
	TextView[] labelTexts = new TextView[3];
	ImageView[] labelIcons = new ImageView[3];
	ImageView[] labelArrows = new ImageView[3];
	
	//op area
	View opArea;
	View netFriendArea;
	View goodFriendArea;
	View delFriendArea;
	TextView netFriendTips;
	TextView goodFriendTips;
	TextView netFriendBtn;
	TextView goodFriendBtn;
	TextView delFriendTips;
	TextView delFriendBtn;
	
	//user card area
	View userCardTips;
	View userCardInfo;
	TextView userNameText;
	TextView phoneText;
	TextView shortNumText;
	TextView qqText;
	TextView mailText;
	TextView homeText;
	TextView descText;
	
	//shop info
	View shopInfoArea;
	ShopInfoLayout shopInfoLayout;
	String shopId, shopImgId, shopName, 
		   shopNotice, shopAddr, shopPhone;
	
	
	//lbbs item list
	ListView listView;
	
	//net feed list adapter
	FeedDetailAdapter  feedAdapter = null;
	ArrayList<FeedItem> feeds = null;
	
	//friend's net channel list
	LbbsNewsActivity.NewsAdapter newsAdapter = null;
	ArrayList<LbbsNewsActivity.NewsItem> newsList = null;

	//scroll loading 
	//loading ico
	View loadingView=null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;
	
    LoadingStatusLayout loadingStatusLayout;
	
    /**
     * Tab icons, parallel to the label arrays: index i is shown for tab i when it is unselected
     * (normalIcons) or selected (selectedIcons).
     */
    int[] normalIcons = { R.drawable.card_normal, 
    							R.drawable.dongtai_normal, 
    							R.drawable.guanzhu_normal };
    
    int[] selectedIcons = { R.drawable.card_chose, 
    						R.drawable.dongtai_chose, 
    						R.drawable.guanzhu_chose };
    
    
    UserNetFriendItem userInfo = new UserNetFriendItem();
    /**
     * Relation codes as branched on in showRelationViews: 2 is a friend with a visible card, 1 is
     * a net friend, 0 means not related, and -1 means unknown. Failed friend-info replies set 0; a
     * successful delete sets -1.
     */
    int relation = -1;//unknown
    
	Drawable defaultAvatar = null;
	/**
	 * Used as the placeholder image passed to the channel list adapter.
	 */
	Drawable placeholderAvatar = null;
	
	AvatarLoader imageLoader = null;
	/**
	 * Loads channel images scaled to 150x150; defaultBitmap is set in onCreate.
	 */
	CutImageLoader imageCache = null;
	
	HttpRequester  feedsLoader = null;
	PindaoInfoCacher channelDb = null;

	/**
	 * Current tab, 0..2; loadByTab and showNewsList branch on it.
	 */
	int tabIndex = 0;
	boolean feedsLoading = false;
	/**
	 * Zero-based feed page; -2 marks that every page is loaded and makes loadFeeds show "no more"
	 * instead of requesting.
	 */
	int pageNo = 0;
	int pageSize = 10;
	int feedsOffset = 0;
	
	
	/**
	 * Index 0 is the net-friend hint and index 1 the friend hint. showRelationViews puts one of
	 * them into the delete area for the current relation.
	 */
	String[] friendHintsHtml = {
			"我们是“<font color=#4688c0>网友</font>”<br/>可以在&lt;关心动态&gt;中显示对方动态",
			"我们是“<font color=#4688c0>朋友</font>”<br/>可以在&lt;关心动态&gt;中显示对方动态<br/>并且可以查看对方真实名片",
	};

	/**
	 * Tips shown beside the add buttons: index 0 for the net-friend button, index 1 for the friend
	 * button.
	 */
	String[] friendHintsText = {
			"“<font color=#4688c0>网友</font>”可以在&lt;关心动态&gt;中显示对方动态",
			"“<font color=#4688c0>朋友</font>”可以在&lt;关心动态&gt;中显示对方动态<br/><font color=red>并且可以查看对方真实名片</font>",
	};

	AdapterView.OnItemClickListener itemClickListener = new NewsItemClickListener(this);
	View.OnClickListener netFriendClickListener = new NetFriendClickListener(this);
	View.OnClickListener goodFriendClickListener = new GoodFriendClickListener(this);
	View.OnClickListener delFriendClickListener = new DelFriendClickListener(this);

	TitleLayout titleLayout = null;
	/**
	 * Created with the activity, so runnables posted here run on the activity's thread;
	 * AvatarCallback uses it to touch views.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Guards against sending a second friend request while one is pending;
	 * handleFriendRequestResult reads friendRequestResult.
	 */
	boolean friendRequestBusy = false;
	JSONObject friendRequestResult = null;
	final Runnable friendRequestDone = new FriendRequestDoneRunnable(this);
	
	boolean friendInfoLoading = false;
	JSONObject friendInfoResult = null;
	final Runnable friendInfoDone = new FriendInfoDoneRunnable(this);
	
	boolean delFriendLoading = false;
	JSONObject delFriendResult = null;
	final Runnable delFriendDone = new DelFriendDoneRunnable(this);

	HttpRequester.RequestListener feedsCallback = new FeedsRequestListener(this);
	
	
	/////////////////////////// overrided methods ////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lbbs_user_page_main);
		
		// 150x150 sizing applies to every image this loader cuts, including the default bitmap
		// below.
		imageCache = new CutImageLoader(this, 150, 150);
		
		defaultAvatar = this.getResources().getDrawable(R.drawable.nm);
		placeholderAvatar = new ImageDrawable(
						imageCache.loadResourceBitmap(R.drawable.chanel_picture_new));
		imageCache.defaultBitmap = imageCache.loadResourceBitmap(R.drawable.chanel_picture_new);
		
		imageLoader = new AvatarLoader(this); 
		
		feedsLoader = new HttpRequester(this);
		
		//channel db for adapter
		channelDb = new PindaoInfoCacher(this, kvStore, imageCache, 
				false, null, null);
		
		// The loaders and channelDb must exist before reloadPage, because showNewsList and
		// loadAvatar use them.
		reloadPage();
	}
	
	/**
	 * Order matters. initTitle and initListView create the views that bindHeader and
	 * showRelationViews fill, and resetFeeds needs listView for the divider and then starts the
	 * tab's load.
	 */
	void reloadPage()
	{
		readIntentExtras();
		initTitle();
		initListView();
		
		bindHeader();
		showRelationViews();
		
		resetFeeds();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent must come first, or readIntentExtras would still read the old user's extras.
		this.setIntent(intent);
		reloadPage();
	}
	
	void readIntentExtras()
	{
		Intent intent = this.getIntent();

		nickName = intent.getStringExtra("name");
		uid = intent.getStringExtra("uid");		
		txId = intent.getStringExtra("tx_id");
		Logger.log(logTag, "tx_id:"+txId);
	}
	
	/**
	 * Starts an empty feed adapter on the list. Divider height 0 keeps the empty list flat.
	 */
	void setupFeedList()
	{
		feeds = new ArrayList<FeedItem>();
		feedAdapter = new FeedDetailAdapter(this, feeds);
		listView.setAdapter(feedAdapter);
		
		updateDivider(0);
	}
	
	void initListView()
	{		
		// On a reload the same ListView is reused. The old header, footer and adapter are detached
		// first so they do not stack up.
		if(listView != null)
		{
			listView.removeHeaderView(topView);
			listView.removeFooterView(loadingStatusLayout);
			listView.setAdapter(null);
		}
		topView = LayoutInflater.from(this).inflate(R.layout.lbbs_user_page_topview, null);

		this.initTopView();

		listView = (ListView) 
				this.findViewById(R.id.list);
		// The header is added before any adapter is set on this list.
		listView.addHeaderView(topView);
	    
		//add the loading status layout		
		loadingStatusLayout = new LoadingStatusLayout(this);
		listView.addFooterView(loadingStatusLayout);
		listView.setOnScrollListener(this);
		
		//set feed divider
		listView.setDivider(getResources().getDrawable(R.drawable.home_funcion_line));
		// Only whether the argument is zero matters: any nonzero value yields a 1.6dp divider.
		updateDivider(DisplayUtil.dipToPx(this, 2.5));
		
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		
		// The refresh button sits in the activity layout, outside the list header, so it survives
		// header rebuilds.
		refreshView.setOnClickListener(new RefreshViewClickListener(this));
	}
	
	
	void initTopView()
	{
		avatarView = (ImageView) topView.findViewById(R.id.touxiang);
		nameText = (TextView) topView.findViewById(R.id.name);
		uidText	 = (TextView) topView.findViewById(R.id.uid);
		
		userMsgsArea = topView.findViewById(R.id.user_msgs_area);
		
		userInfoArea = topView.findViewById(R.id.user_info_area);		
		userInfoArea.setVisibility(View.VISIBLE);
		
		//tabs
		int[] ids = { R.id.label1, R.id.label2, R.id.label3 };
		// Each tab view holds children with the ids tips, icon and jiantou. The listener remembers
		// index i so a click selects that tab.
		for(int i = 0; i < ids.length; i++)
		{
			labelTexts[i] = 
				(TextView) topView.findViewById(ids[i]).findViewById(R.id.tips);
			topView.findViewById(ids[i]).setOnClickListener(new TabClickListener(i));
			labelIcons[i] = 
				(ImageView) topView.findViewById(ids[i]).findViewById(R.id.icon);
			labelArrows[i] = 
				(ImageView)  topView.findViewById(ids[i]).findViewById(R.id.jiantou);
		}
		
		// Only the visuals are reset here; the tabIndex field keeps its value.
		selectTab(0);
				
		///////////////////////////////shop info area//////////////////////////
		shopInfoArea = topView.findViewById(R.id.shop_info_area);		
		// Hidden until a friend-info reply supplies a shop id other than empty or "0" (see
		// updateShopInfo).
		shopInfoArea.setVisibility(View.GONE);
		
		shopInfoLayout = (ShopInfoLayout) topView.findViewById(R.id.shop_info_layout);
		
		shopInfoArea.setOnClickListener(new ShopInfoClickListener(this));
		
		
		//////////////////////////// friend feed/del func area////////////////////////
		opArea = topView.findViewById(R.id.op_area);
		netFriendArea = topView.findViewById(R.id.net_friend_area);
		goodFriendArea = topView.findViewById(R.id.good_friend_area);
		delFriendArea = topView.findViewById(R.id.del_friend_area);
		
		// All three op areas start hidden; showRelationViews decides which appear once relation is
		// known.
		netFriendArea.setVisibility(View.GONE);
		goodFriendArea.setVisibility(View.GONE);
		delFriendArea.setVisibility(View.GONE);
		
		delFriendTips = (TextView) delFriendArea.findViewById(R.id.tips);
		netFriendTips = (TextView) netFriendArea.findViewById(R.id.tips);
		goodFriendTips = (TextView) goodFriendArea.findViewById(R.id.tips);
		
		delFriendBtn = (TextView) delFriendArea.findViewById(R.id.btn);
		goodFriendBtn = (TextView) goodFriendArea.findViewById(R.id.btn);
		netFriendBtn = (TextView) netFriendArea.findViewById(R.id.btn);
		
		// The add areas get fixed hint text; the delete area's hint changes with the relation.
		netFriendTips.setText(Html.fromHtml(friendHintsText[0]));
		goodFriendTips.setText(Html.fromHtml(friendHintsText[1]));
		
		//////////////////////////// user card info area////////////////////////
		userCardTips = topView.findViewById(R.id.user_card_tips);
		userCardInfo = topView.findViewById(R.id.user_card_info);
		
		userNameText = (TextView) topView.findViewById(R.id.user_name);
		phoneText = (TextView) topView.findViewById(R.id.phone);
		shortNumText = (TextView) topView.findViewById(R.id.short_num);
		qqText = (TextView) topView.findViewById(R.id.qq);
		mailText = (TextView) topView.findViewById(R.id.mail);
		homeText = (TextView) topView.findViewById(R.id.home);
		descText = (TextView) topView.findViewById(R.id.desc);
	}
	
	/**
	 * Every tab is first reset to gray text, normal icon and hidden arrow. The chosen tab then
	 * gets blue text and its selected icon, and arrows stay hidden for all tabs.
	 */
	void selectTab(int selectedIdx)
	{
		int selectColor = this.getResources().getColor(R.drawable.user_blue);
		int unselectColor = this.getResources().getColor(R.drawable.user_gray);
		
		for(int i = 0; i < labelTexts.length; i++)
		{
			labelTexts[i].setTextColor(unselectColor);
			labelArrows[i].setVisibility(View.GONE);
			labelIcons[i].setBackgroundResource(normalIcons[i]);
		}
		
		labelTexts[selectedIdx].setTextColor(selectColor);
		
		labelIcons[selectedIdx].setBackgroundResource(selectedIcons[selectedIdx]);
	}
	
	
	/**
	 * Restarts paging for the current tab. Used on page reload and on every tab click.
	 */
	void resetFeeds()
	{
		//clean orignal feeds
		if(feedAdapter != null && feeds != null)
		{
			feeds.clear();				
		}
		
		setupFeedList(); 
		
		feeds = null;
		feedAdapter = null;
		
		// Back to the first page, so loadFeeds will request begin 0.
		pageNo = 0;
		feedsOffset = 0;
		
		loadByTab();
	}	
	
	/**
	 * The list state is saved and restored around the height change so the scroll position
	 * survives re-layout.
	 */
	void updateDivider(int height)
	{
		Parcelable state = listView.onSaveInstanceState();
		
		if(height != 0)
			listView.setDividerHeight(DisplayUtil.dipToPx(this, 1.6));
		else
			listView.setDividerHeight(0);
			
		listView.onRestoreInstanceState(state);
	}
	
	/**
	 * Tabs 0 and 2 share one friend-info request. Its reply carries both the card data and the
	 * "plist" channel list. Values outside 0..2 load nothing.
	 */
	void loadByTab()
	{
		switch(tabIndex)
		{
		case 0://user info
			loadFriendInfo();
			updateDivider(0);
			break;
		case 1:
			loadFeeds();
			break;
			
		case 2://news list
			// The channel list shows only after handleFriendInfoResult passes "plist" to
			// showNewsList, which attaches it when tabIndex is still 2.
			loadFriendInfo();
			break;
		}
	}
	
	void updateShopInfo()
	{
		// A null, empty or "0" shop id means no shop, so the area stays hidden.
		if(shopId == null 
		    || !StringUtil.isNotEmpty(shopId)
		    || shopId.equals("0"))
		{
			shopInfoArea.setVisibility(View.GONE);
		}
		else
		{
			shopInfoLayout.setShopInfo(shopId, shopImgId, shopName, shopPhone, 
									shopNotice, shopAddr);
			shopInfoArea.setVisibility(View.VISIBLE);
		}
	}
		
	@Override
	public void onBackPressed()
	{
		// Broadcasts the channel-list refresh action before finishing, since channel subscriptions
		// may have changed on this page.
		String refreshAction = this.getResources().getString(R.string.pindao_list_need_refresh);
		
		this.sendBroadcast(new Intent(refreshAction));		
		super.onBackPressed();
	}
	
	//load net channel list
	void showNewsList(JSONArray nbbsList)
	{
		// A null or empty array leaves any previous channel list and adapter in place.
		if(nbbsList == null || nbbsList.length() <= 0)
			return;
		
		try {
			
			// Any JSON error inside the loop abandons the rest. newsList stays partly filled and
			// newsAdapter keeps its old value.
			newsList = new ArrayList<LbbsNewsActivity.NewsItem>();
			for(int i = 0; i < nbbsList.length(); i++)
			{
				LbbsNewsActivity.NewsItem news = new LbbsNewsActivity.NewsItem();
				
				JSONObject jobj = nbbsList.getJSONObject(i);
				// Key mapping: "title" goes to kind and "desc" goes to title.
				news.kind = jobj.getString("title");
				news.id = jobj.getString("id");
				news.imgId = jobj.getString("img_id");
				news.title = jobj.getString("desc");
				
				// loadImage returns an immediate bitmap. NewsImageCallback later swaps in the
				// loaded image and refreshes the adapter.
				news.image = new ImageDrawable(imageCache.loadImage(news.imgId, new NewsImageCallback(news)));
				
				//the check box set
				if(channelDb.indexOfItem(news.id, "huashuo_pd")>=0)
					news.checked = true;
				else
					news.checked = false;
				
				newsList.add(news);
			}
			
			// The adapter is always built, but only attached when the user is on tab 2. Otherwise
			// the feed or card view stays.
			newsAdapter = new LbbsNewsActivity.NewsAdapter(this, newsList, placeholderAvatar, channelDb);
			if(tabIndex == 2)
			{
				listView.setAdapter(newsAdapter);
				listView.setOnItemClickListener(itemClickListener);
				
				if(newsList!= null && newsList.size() > 0)		
					updateDivider(1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void bindHeader()
	{
		// String concatenation shows "null" when the "name" extra is missing.
		nameText.setText(""+nickName);
		uidText.setText("（用户ID:" +uid +"）");
		
		// Overrides the generic title that initTitle set, so initTitle must run first.
		titleLayout.setTitle("Ta的个人主页");
		
		loadAvatar();
		
		userMsgsArea.setOnClickListener(new UserMsgsClickListener(this));
		
		delFriendBtn.setOnClickListener(delFriendClickListener);
		
		netFriendBtn.setOnClickListener(netFriendClickListener);
		goodFriendBtn.setOnClickListener(goodFriendClickListener);
	}
	
	void loadAvatar()
	{		
		((ImageViewComm) avatarView).setImageUrl(txId, true);
		// With txId null or "0" no background is set and the view keeps what it had. Otherwise
		// AvatarCallback replaces the drawable when the image arrives.
		Drawable avatar = null;
		
		if(txId == null || txId.equals("0"))
			avatar = null;		
		else
		{	
			avatar = new ImageDrawable(imageLoader.loadImage(txId, new AvatarCallback(avatarView)));
		}
		
		if(avatar != null)
			avatarView.setBackgroundDrawable(avatar);
	}
	
	/**
	 * Chooses which header areas show from relation. In the 2 branch opArea visibility is left as
	 * it was.
	 */
	void showRelationViews()
	{
		// Friends see the real card; unset fields print as "null". Only the delete button is
		// offered.
		if(this.relation == 2)
		{
			//show user info
			userNameText.setText(""+userInfo.name);
			phoneText.setText(""+userInfo.phone);
			shortNumText.setText(""+userInfo.shortNum);
			qqText.setText(""+userInfo.qq);
			mailText.setText(""+userInfo.email);
			homeText.setText(""+userInfo.homeAddr);
			descText.setText(""+userInfo.desc);
			
			userCardTips.setVisibility(View.VISIBLE);
			userCardInfo.setVisibility(View.VISIBLE);

			goodFriendArea.setVisibility(View.GONE);
			netFriendArea.setVisibility(View.GONE);
			delFriendArea.setVisibility(View.VISIBLE);
			
			delFriendBtn.setText("移除朋友");
			delFriendTips.setText(Html.fromHtml(friendHintsHtml[1]));
		}
		else if(this.relation == 1) //网友 
		{
			// Net friend: can be upgraded to friend or removed, but the card stays hidden.
			opArea.setVisibility(View.VISIBLE);
			userCardTips.setVisibility(View.GONE);
			userCardInfo.setVisibility(View.GONE);		
			
			netFriendArea.setVisibility(View.GONE);
			goodFriendArea.setVisibility(View.VISIBLE);
			delFriendArea.setVisibility(View.VISIBLE);
			
			delFriendBtn.setText("移除网友");
			delFriendTips.setText(Html.fromHtml(friendHintsHtml[0]));
		}		
		else //-1/unknown, 0/not 
		{
			opArea.setVisibility(View.VISIBLE);
			userCardTips.setVisibility(View.GONE);
			userCardInfo.setVisibility(View.GONE);
			
			// Unknown or unrelated: both add options are offered and delete is hidden.
			netFriendArea.setVisibility(View.VISIBLE);
			goodFriendArea.setVisibility(View.VISIBLE);
			delFriendArea.setVisibility(View.GONE);
		}
	}
	
	@Override
	public String getShareText()
	{
		// txId here may already be the server value set by handleFriendInfoResult.
		return ShareContentBuilder.build(txId, nickName, uid);
	}
	
	
	void initTitle()
	{
		titleLayout = (TitleLayout) this.findViewById(R.id.title_area);
		
		titleLayout.setTitle("个人主页");
		// The refresh, share and other title buttons are all enabled. The activity itself supplies
		// share text through getShareText.
		titleLayout.setRefreshListener(new UserPageTitleRefreshListener(this));
		titleLayout.setShareStrListener(this);
		titleLayout.showButtons(true, true, true);
	}
		
	/**
	 * Returns true only when a stored "login_phone" exists and equals the stored "ibg_udid".
	 * Otherwise it shows a login dialog and returns false.
	 */
	boolean checkLogin()
	{
		boolean ret = false;
		String phone = kvStore.getValue("login_phone");
		// Side effect: refreshes the udid field that the friend request then sends as "uid".
		udid = kvStore.getValue("ibg_udid");
				
		Logger.log(logTag, "udid:"
				+phone + " ibg_udid:"+udid);
		if(phone != null && phone.equals(udid))
			ret = true;
		else
		{
			new AlertDialog.Builder(this).setTitle("请先登录帐号")
					.setMessage(this.getResources().getString(R.string.not_login_info2))
					.setPositiveButton("确定",new LoginDialogListener(this))
					.create().show();
		}
		
		return ret;
	}
	
	/**
	 * Sends a make-friend request from udid to the viewed uid with the given flag.
	 */
	void sendFriendRequest(int flag)
	{
		// checkLogin runs first, so udid is current and a logged-out user gets the dialog instead
		// of a request.
		if(!checkLogin() || friendRequestBusy)
			return;
		
		friendRequestBusy = true;
		
        new HttpAsyncClient(kvStore).postByResource(R.string.sns_make_friend_url, 
        		new FriendRequestListener(this), 
        		new Object[]{"to_uid", this.uid,
        			"uid",	this.udid,
        			"flag", flag});
	}
	
	/**
	 * Reads friendRequestResult. A missing or false "ret" counts as failure. A true "have_no_card"
	 * asks the user to set a card; otherwise a toast shows the server "msg".
	 */
	void handleFriendRequestResult()
	{
		JSONObject tmp = friendRequestResult;
		
		try {
			
			if(tmp == null || !tmp.getBoolean("ret"))
			{
				boolean haveNoCard = false;
				
				// A missing "have_no_card" key is treated as false.
				try {
					if(tmp != null && tmp.getBoolean("have_no_card"))
						haveNoCard = true;
				}
				catch(Exception e){}
								
				if(haveNoCard)
				{
					new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.need_set_card_title))
							.setMessage(this.getResources().getString(R.string.need_set_user_card_tips))
							.setPositiveButton("设置",new SetCardClickListener(this))
							.setNegativeButton("取消", null)
							.create().show();
				}
				else
					Toast.makeText(this, "请求发送失败！"
						+(tmp!=null?"原因:"+tmp.getString("msg"):""), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(this, "请求发送成功", Toast.LENGTH_SHORT).show();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for the relation, card, channel list and shop data of the viewed user, sending the
	 * current udid field as "uid".
	 */
	void loadFriendInfo()
	{
		// A request already in flight is not repeated. feedsLoading is cleared so a
		// scroll-triggered call does not stay marked busy.
		if(friendInfoLoading)
		{
			feedsLoading = false;
			return;
		}
		
		friendInfoLoading = true;
		
		loadingView.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
		
        // The loading indicator is shown before posting; the result view stays hidden until the
        // reply.
        new HttpAsyncClient(kvStore).postByResource(R.string.sns_get_friend_info_url, 
        		new FriendInfoListener(this), 
        		new Object[]{"to_uid", this.uid,
        			"uid",	this.udid});
	}
	
	/**
	 * Reads friendInfoResult. A missing or false "ret" sets relation 0. On success, relation comes
	 * from "flag" and the user fields are filled. A missing required key throws to the outer
	 * catch, and that skips the view refresh below.
	 */
	void handleFriendInfoResult()
	{
		JSONObject tmp = this.friendInfoResult;
		boolean notFriend = false;
		
		try {
			
			if(tmp == null || !tmp.getBoolean("ret"))
			{
				relation = 0;
				try {
					if(tmp != null && tmp.getBoolean("not_friend"))
						notFriend = true;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
			else 
			{
				// Example: "flag" 1 makes the page show the net-friend buttons; "flag" 2 also
				// reads the card fields below.
				relation = tmp.getInt("flag");
				userInfo.lastTime = tmp.getLong("time");
				userInfo.uid = uid;
				userInfo.name = tmp.getString("name");
				userInfo.defaultAvatar = this.defaultAvatar;
				
				userInfo.txId = tmp.getString("tx_id");
				
				//update txId
				this.txId = tmp.getString("tx_id");
					
				// Same "0" or null rule as loadAvatar: no avatar drawable is made.
				if(userInfo.txId == null || userInfo.txId.equals("0"))
					userInfo.avatar = null;
				else
					userInfo.avatar = new ImageDrawable(
							imageLoader.loadImage(userInfo.txId, new AvatarCallback(avatarView)));
				
				if(userInfo.avatar != null)
					avatarView.setBackgroundDrawable(userInfo.avatar);
							
				// Card details are only read for friends; other relations never see them.
				if(relation == 2)
				{
					userInfo.nick = tmp.getString("nick");
					userInfo.desc = tmp.getString("desc");
					userInfo.homeAddr = tmp.getString("home_addr");
					userInfo.email = tmp.getString("email");
					userInfo.phone = tmp.getString("phone");
					userInfo.qq = tmp.getString("qq");
					userInfo.shortNum = tmp.getString("short_num");
				}
			}
			
			//reload the relative views
			this.showRelationViews();
			// Runs again with the txId just taken from the reply.
			this.loadAvatar();
			
			//show the net chanel list
			if(tmp != null)
			{
				try {
					
					// A missing "plist" throws and is ignored, so the channel list is simply not
					// updated.
					JSONArray nbbsList = tmp.getJSONArray("plist");
					if(nbbsList != null)
						this.showNewsList(nbbsList);
				}
				catch(Exception e)
				{}
				
				//shop info
				shopId = null;
				
				// If "shop_id" is non-empty and not "0" but a later shop key is missing, the catch
				// sets shopId to "0", so the shop area is hidden rather than shown half filled.
				try {
					
					shopId = tmp.getString("shop_id");
					
					if(StringUtil.isNotEmpty(shopId)
					    && !shopId.equals("0"))
					{						
						shopImgId = tmp.getString("shop_img_id");
						shopName = tmp.getString("shop_name");
						
						shopNotice = tmp.getString("shop_notice");
						shopAddr = tmp.getString("shop_addr");
						shopPhone = tmp.getString("shop_phone");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					shopId = "0";
				}
				
				// Only runs when a reply object exists; with no reply the shop area keeps its
				// previous state.
				this.updateShopInfo();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
	}
	
	/**
	 * Removes the relation between udid and the viewed uid. The delFriendLoading guard drops
	 * repeat taps while a request is pending.
	 */
	void deleteFriend()
	{
		if(delFriendLoading)
			return;
		
		delFriendLoading = true;
		
        new HttpAsyncClient(kvStore).postByResource(R.string.sns_del_friend_url, 
        		new DelFriendListener(this), 
        		new Object[]{"to_uid", this.uid,
        			"uid",	this.udid});
	}
	
	/**
	 * Reads delFriendResult. On failure a toast shows the reason when a reply exists.
	 */
	void handleDeleteResult()
	{
		JSONObject tmp = this.delFriendResult;
		
		try {
			
			if(tmp == null || !tmp.getBoolean("ret"))
			{				
				Toast.makeText(this, "删除好友失败!"
						+(tmp!=null?"原因："+tmp.getString("msg"):""), 
						Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(this, "删除好友成功", Toast.LENGTH_SHORT).show();
				
				// After a delete the relation is treated as unknown, so the add buttons return and
				// the card hides.
				relation = -1; //unknown 
				
				showRelationViews();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
	}
	
	//-----------------------------官能部份  ---------------------------------
	public void loadFeeds()
	{

		Logger.log(logTag, "into getFeeds! pno:"+pageNo);			
		
		//判断是否已经全部加载了
		if(pageNo == -2)
		{
			// The loading and result views are hidden and the footer shows "no more"; no request
			// is sent.
			feedsLoading = false;
			loadingView.setVisibility(View.GONE);
			loadResultView.setVisibility(View.GONE);
    		loadingStatusLayout.showNoMore();
			return;
		}
		
		// Refreshes udid from storage. The request itself sends the viewed uid.
		udid = kvStore.getValue("ibg_udid");
		feedsLoader.setListener(this.feedsCallback);
		// Offset is pageNo*pageSize: for example pageNo 2 with pageSize 10 asks for items starting
		// at 20, ten at most.
		feedsLoader.request(R.string.userfeeds_src_url, new Object[]{
				"uid", uid, 
				"begin", pageNo*pageSize,
				"plen", pageSize
		});
	}
	
	//监听器部分
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Fires when the last visible row is the last row. totalItemCount includes the header and
	 * footer: for example first 3 + visible 5 == total 8. It then loads more only if the feed list
	 * already holds at least a full page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
		
		if(firstVisibleItem + visibleItemCount == totalItemCount 
				&& totalItemCount != 0)
		{
			if(feeds != null && feeds.size() >= pageSize)
				this.loadByTab();
		}
	}
	
	
    //defintion of callback
    class NewsImageCallback implements ImageCallback
    {
    	/**
    	 * The item whose image this callback replaces once loaded.
    	 */
    	LbbsNewsActivity.NewsItem newsItem = null;
    	
    	public NewsImageCallback(LbbsNewsActivity.NewsItem item)
    	{
    		newsItem = item;
    	}
    	
		/**
		 * Ignores null bitmaps. Otherwise it swaps the item's drawable and redraws the channel
		 * list if an adapter exists.
		 */
		@Override
		public void onImageLoaded(Bitmap image) {
			if(image != null && newsItem != null)
			{
				newsItem.image = new ImageDrawable(image);
				if(newsAdapter != null)
					newsAdapter.notifyDataSetChanged();
			}
			
		}
    }
    
	/**
	 * Sets an avatar view's background when its image finishes loading. The update is posted to
	 * the activity handler.
	 */
	public class AvatarCallback implements ImageCallback {

		View avatarView = null;
		
		public AvatarCallback(View view)
		{
			avatarView = view;
		}
		
		@Override
		public void onImageLoaded(Bitmap image) {
			
			if(avatarView != null
				&& image != null)
			{
				final Drawable d = new ImageDrawable(image);
				
				// Posted, not set directly, so the view is changed on the handler's thread.
				handler.post(new Runnable(){
					public void run()
					{
						avatarView.setBackgroundDrawable(d);
					}
				});
			}
		}
	}  
	
	/**
	 * Tab header click. Each instance remembers its tab index.
	 */
	class TabClickListener implements View.OnClickListener
	{
		/**
		 * Shadows the activity's tabIndex; the outer field is set explicitly in onClick.
		 */
		int tabIndex = 0;
		
		public TabClickListener(int index)
		{
			tabIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			
			// The outer tabIndex must be set before resetFeeds, because loadByTab and showNewsList
			// read it.
			LbbsUserPageActivity.this.tabIndex = tabIndex;
			LbbsUserPageActivity.this.selectTab(tabIndex);
			
			switch(tabIndex)
			{
			case 0:
				userInfoArea.setVisibility(View.VISIBLE);
				break;
			case 1:
				userInfoArea.setVisibility(View.GONE);
				break;				
			case 2:
				userInfoArea.setVisibility(View.GONE);
				break;					
			}
						
			// Restarts loading for the new tab: tab 1 pages the feed, and tabs 0 and 2 re-request
			// friend info.
			resetFeeds();
		}
		
	}

}
