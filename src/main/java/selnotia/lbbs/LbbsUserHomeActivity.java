/*
 * Shows one user's home page. The target uid, name and avatar id come from the intent, and one
 * user-info request brings back a reply from which the whole page is built.
 * requestListener.onParse runs every parse method on that one reply. Each parser fills its own
 * list, homeInfo or the shop fields, and then uiRefreshTask is posted to apply them to the header,
 * relation card, shop panel, two lists and three grids. Image loads return a drawable at once, and
 * later callbacks swap in the loaded bitmap and refresh the matching adapter. Adding or deleting a
 * friend uses separate async posts, each guarded by a busy flag, and both use the udid that
 * isLoggedInUser stores.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.cache.DataCache;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.koudaits.ShequnInfo;
import selnotia.http.HttpRequester;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.VisitorItem;
import selnotia.imgtext.ShareContentBuilder;
import selnotia.sns.FeedItem;
import selnotia.sns.UserNetFriendItem;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageViewComm;
import selnotia.widget.MessageDialog;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the post list and as the title bar's source of share text,
 * besides hosting every section of the page.
 */
public class LbbsUserHomeActivity extends LbbsBaseActivity implements AdapterView.OnItemClickListener, CSShareLayout.ShareTextProvider {
	public static String logTag = "LbsMainCardListActivity-TAG";
	static boolean loaded = false;
	protected Intent pendingIntent = null;
	/**
	 * Avatar image id of the viewed user. It starts from the intent and is replaced from the reply
	 * in parseUserInfo. A value of "0" means no custom avatar throughout this class.
	 */
	String txId = null;
	/**
	 * Resource drawable set in onCreate and used as defaultAvatar for the header info, post rows
	 * and visitors.
	 */
	Drawable placeholderDrawable = null;

	ImageView logoView = null;
	View msgButton = null;

	View addFriendView = null;

	TextView friendStatusView = null;

	View loadingView = null;
	TextView loadTextView = null;

	View loadResultView = null;
	TextView retInfoView = null;

	View refreshView = null;

	View placeholderView = null;

	/**
	 * Filled by loadGpsLocation just before each request; a coordinate stays 0 when its stored
	 * text isn't numeric.
	 */
	double gpsLng = 0;
	double gpsLat = 0;
	String address = null;
	boolean unusedFlag = false;
	boolean isRequesting = false;

	PindaoInfoCacher pindaoCacher = null;
	DataCache dataCache = null;
	DisplayUtil screenHelper = null;
	AvatarLoader imageFetcher = null;
	CutImageLoader largeImageLoader = null;
	CutImageLoader smallImageLoader = null;

	/**
	 * Of these requesters only netRequest is created here. It carries the user-info request, and
	 * its handler is also used by the news and shequn image callbacks.
	 */
	HttpRequester netRequest = null;
	HttpRequester postRequest = null;
	HttpRequester feedRequest = null;
	HttpRequester newsRequest = null;
	HttpRequester shequnRequest = null;

	boolean dirty = false;

	/**
	 * Holds the last raw reply. loadLogoAvatar loads the remote avatar only once this is non-null.
	 */
	JSONObject userInfo = null;

	/**
	 * Built together with the activity, so it is bound to the main looper. Runnables posted here
	 * may safely touch views from loader or network callbacks.
	 */
	final Handler mainHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.lbbs_user_home);

		placeholderDrawable = getResources().getDrawable(R.drawable.nm);

		largeImageLoader = new CutImageLoader(this, 200, 200);
		smallImageLoader = new CutImageLoader(this, 120, 120);
		pindaoCacher = new PindaoInfoCacher(this, kvStore, largeImageLoader, false, null, null);
		dataCache = new DataCache(this);

		netRequest = new HttpRequester(this);
		netRequest.setListener(requestListener);
		netRequest.setShowProgress(true);

		imageFetcher = new AvatarLoader(this);

		// Default bitmaps are set straight on the loaders' fields. The large loader's default also
		// serves as the header's default avatar through defaultAvatarDrawable.
		largeImageLoader.defaultBitmap = largeImageLoader.loadResourceBitmap(R.drawable.nm);
		smallImageLoader.defaultBitmap = smallImageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		defaultAvatarDrawable = new ImageDrawable(largeImageLoader.defaultBitmap);

		attentionDrawable = new ImageDrawable(largeImageLoader.loadResourceBitmap(R.drawable.attention_usually));

		initAll();
	}
	
	/**
	 * Runs on create and again for every new intent, so all views are looked up and all listeners
	 * reattached each time. The extras are read first so that bindHeader has the name and txId.
	 * The list views are found before setupPostList attaches its click listener.
	 */
	void initAll() {
		readIntentExtras();
		
		initLayout();
		initListViews();
		initTitleLayout();

		bindHeader();

		setupPostList();

		// The request is posted 50 ms later so that it starts only after onCreate or onNewIntent
		// has returned.
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				requestUserInfo();
			}
		}, 50);
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);

		setIntent(i);

		initAll();
	}

	/**
	 * Any missing extra leaves its field null. bindHeader then shows the text "null" for a missing
	 * name.
	 */
	void readIntentExtras() {
		Intent i = getIntent();

		userName = i.getStringExtra("name");
		userId = i.getStringExtra("uid");
		txId = i.getStringExtra("tx_id");

		Logger.debug(logTag, "tx_id:" + txId);

	}
	
	/**
	 * Empties the current lists and notifies their adapters so stale rows disappear. It then
	 * refreshes the location and sends one request whose reply feeds every section through
	 * requestListener. It is triggered by initAll, the refresh view and the title refresh button.
	 */
	void requestUserInfo() {
		Logger.debug(logTag, "into getNetData");

		clearLists();

		loadGpsLocation();

		// Parameters go as name/value pairs: the viewed uid, the caller's stored id, the
		// coordinates and the address text.
		netRequest.request(R.string.sns_get_user_info_url, "to_uid", userId, "uid", kvStore.getValue("ibg_udid"), "gps_lng", gpsLng, "gps_lat", gpsLat,
				"addr", address);
	}
	
	/**
	 * Fills the header from intent data before any reply arrives, so the name and avatar show
	 * while the request runs.
	 */
	void bindHeader() {
		nameText.setText("" + userName);
		
		txId = getIntent().getStringExtra("tx_id");
		
		// On the first load userInfo is still null, so this call sets the default avatar.
		loadLogoAvatar();
		
		onInfoLoaded();
	}
	
	void onInfoLoaded() {
	}
	

	void initLayout() {
		DisplayUtil.init(this);
			
		findHeaderViews();
		
	}

	TextView nameText;
	
	/**
	 * Looks up the header, shop and card views and hides the shop and card sections until the
	 * reply decides them. It also attaches click handlers that check login before any friend
	 * dialog opens.
	 */
	void findHeaderViews() {
		logoView = (ImageView) findViewById(R.id.bbs_logo);
		logoView.setBackgroundDrawable(defaultAvatarDrawable);

		nameText = (TextView) findViewById(R.id.name);

		msgButton = findViewById(R.id.msg);
		msgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message button opens the add-friend dialog only for a logged-in user whose
				// relation is below 1, which covers strangers (0) and a just-deleted friend (-1).
				if (!isLoggedInUser()) {
					return;
				}

				if (relation < 1) {
					showAddFriendDialog();
				}
			}
		});
					
		friendStatusView = (TextView) findViewById(R.id.friend_status);
		friendStatusView.setOnClickListener(friendStatusClick);


		addFriendView = findViewById(R.id.add_friend);
		addFriendView.setOnClickListener(addFriendClick);

		userDescText = (TextView) findViewById(R.id.user_desc);
		userDescText.setText("");

		shopTipsArea = findViewById(R.id.shop_tips_area);
		shopTipsArea.setVisibility(View.GONE);
		
		shopInfoLayout = (ShopInfoLayout)findViewById(R.id.shop_info_layout);
		
		shopInfoLayout.setVisibility(View.GONE);
		// shopId is read at click time. showShopInfo sets it before it makes this layout visible.
		shopInfoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LbbsUserHomeActivity.this, LbbsShopHomeActivity.class);
				i.putExtra("shop_id", shopId);
				startActivity(i);
			}
		});

		cardTipsArea = findViewById(R.id.card_tips_area);
		userCardInfoView = findViewById(R.id.user_card_info);

		cardTipsArea.setVisibility(View.GONE);
		userCardInfoView.setVisibility(View.GONE);

		userNameText = (TextView) findViewById(R.id.user_name);
		phoneText = (TextView) findViewById(R.id.phone);
		shortNumText = (TextView) findViewById(R.id.short_num);
		qqText = (TextView) findViewById(R.id.qq);
		mailText = (TextView) findViewById(R.id.mail);
		homeText = (TextView) findViewById(R.id.home);
		descText = (TextView) findViewById(R.id.desc);		
	}

	/**
	 * Runs on the main thread through uiRefreshTask after parseUserInfo. homeInfo.avatar is null
	 * when the reply had no avatar id, and then the current background is kept.
	 */
	void refreshHeader() {
		if (homeInfo.avatar != null)
			logoView.setBackgroundDrawable(homeInfo.avatar);

		nameText.setText("" + userName);

		titleLayout.setTitle(userName + "的主页");

		// lastTime is in seconds and formatTime receives milliseconds; for example 60 becomes
		// 60000. A value of zero or less shows the no-online text instead.
		if (homeInfo.lastTime > 0)
			userDescText.setText("最近在线：" + TimeUtil.formatTime(homeInfo.lastTime * 1000));
		else
			userDescText.setText("无在线消息");

		// By now txId holds the reply's value, so loadAvatar requests the server's avatar instead
		// of the intent's.
		loadAvatar();
	}

	
	
	/**
	 * relation is read from "flag" before "ret" is checked, then forced to 0 when ret is false.
	 * Name and avatar id are read when ret is true. The card fields are read only when relation is
	 * 2, which matches updateRelationUI showing the card only then. A missing required key jumps
	 * to the outer catch and skips the last-time and shop parsing below.
	 */
	void parseUserInfo(JSONObject obj) {
		try {
			relation = obj.optInt("flag");

			if (obj != null && obj.getBoolean("ret")) {
				homeInfo.uid = userId;
				userName = obj.getString("name");
				homeInfo.name = obj.getString("name");
				homeInfo.defaultAvatar = placeholderDrawable;
				homeInfo.txId = obj.getString("tx_id");
				txId = obj.getString("tx_id");
				homeInfo.avatar = null;
				// A non-zero avatar id starts a round image load. LogoCallback posts the bitmap to
				// the header when it arrives.
				if ((homeInfo.txId != null) && !homeInfo.txId.equals("0")) {
					homeInfo.avatar = new ImageDrawable(loadRoundImageWithCallback(homeInfo.txId, new LogoCallback(logoView)));

				}

				if (relation == 2) {
					homeInfo.nick = obj.getString("nick");
					homeInfo.desc = obj.getString("desc");
					homeInfo.homeAddr = obj.getString("home_addr");
					homeInfo.email = obj.getString("email");
					homeInfo.phone = obj.getString("phone");

					homeInfo.qq = obj.getString("qq");

					homeInfo.shortNum = obj.getString("short_num");
				}

			} else {
				relation = 0;

			}

			// Has its own try so that a missing last_time does not skip the shop fields below.
			try {
				homeInfo.lastTime = obj.getLong("last_time");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// 读入商户信息
			if (obj != null) {
				// Reset first so that a user without a shop doesn't keep the previous user's shop.
				// A missing shop_id key lands in the catch and sets "0", which showShopInfo treats
				// as no shop.
				shopId = null;
				try {
					shopId = obj.getString("shop_id");
							
					if (StringUtil.isNotEmpty(shopId) && !shopId.equals("0")) {
						shopImgId = obj.getString("shop_img_id");
						shopName = obj.getString("shop_name");
						shopNotice = obj.getString("shop_notice");
						shopAddr = obj.getString("shop_addr");
						shopPhone = obj.getString("shop_phone");
						
					}						
				} catch (Exception e) {
					e.printStackTrace();
					shopId = "0";
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Drawable defaultAvatarDrawable = null;

	/**
	 * Called from refreshHeader after txId was taken from the reply. The cast requires bbs_logo in
	 * the layout to be an ImageViewComm. A non-zero id starts an async round load whose
	 * LogoCallback posts the result to the main thread.
	 */
	void loadAvatar() {
		((ImageViewComm)logoView).setImageUrl(txId, true);
		Drawable drawable = null;

		if (txId != null && !txId.equals("0")) {
			drawable = new ImageDrawable(imageFetcher.getRoundImageAsync(txId, new LogoCallback(logoView)));
		} 

		if (drawable != null) {
			logoView.setBackgroundDrawable(drawable);
		}
	}

	void showShopInfo() {
		// A shop counts only when its id is non-empty and not "0". Then the panel and its tips
		// area are shown with the fields parseUserInfo read.
		if (shopId != null && StringUtil.isNotEmpty(shopId) && !shopId.equals("0")) {
			shopInfoLayout.setShopInfo(shopId, shopImgId, shopName, shopPhone, shopNotice, shopAddr);
			shopInfoLayout.setVisibility(View.VISIBLE);
			shopTipsArea.setVisibility(View.VISIBLE);
		} else {
			shopInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Used where the loader may call back off the main thread, so the view update is posted to
	 * mainHandler. A null bitmap is ignored and the current image stays.
	 */
	public class LogoCallback implements ImageCallback {

		View target = null;

		public LogoCallback(View v) {
			target = v;
		}

		@Override
		public void onImageLoaded(final Bitmap bitmap) {
			if (target == null || bitmap == null)
				return;
			final Drawable drawable = new ImageDrawable(bitmap);
			mainHandler.post(new Runnable() {

				public void run() {
					target.setBackgroundDrawable(drawable);

				}

			});

		}

	}

	/**
	 * Keeps the list reference passed in. clearLists empties that same list in place and notifies,
	 * which empties the view. The cast needs an ArrayList, which is what setupPostList and
	 * parsePostList create.
	 */
	class PostListAdapter extends BaseAdapter {
		public String logTag = "PostAdapter-TAG";

		protected Context context;
		protected ArrayList<PostItem> items;
		protected LayoutInflater inflater;

		public PostListAdapter(Context context, List<PostItem> items) {
			this.context = context;
			this.items = (ArrayList<PostItem>) items;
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
			View postView = null;

			PostItem item = items.get(position);

			PostViewHolder holder = null;
			if (convertView == null) {
				postView = inflater.inflate(R.layout.pindao_main_post_list_item, null);

				holder = new PostViewHolder();
				holder.title = (TextView) postView.findViewById(R.id.title);
				holder.time = (TextView) postView.findViewById(R.id.time);
				holder.haveImg = postView.findViewById(R.id.have_img);
				holder.haveVoice = postView.findViewById(R.id.have_voice);
				holder.num = (TextView) postView.findViewById(R.id.num);

				postView.setTag(holder);
			} else {
				postView = convertView;
				holder = (PostViewHolder) postView.getTag();
			}

			holder.haveImg.setVisibility(View.GONE);
			holder.haveVoice.setVisibility(View.GONE);

			String num = "";

			// The count shown is replies plus sub-replies; for example 3 + 2 shows 5. A total of
			// zero hides the counter.
			if ((item.replyNum + item.subrNum) > 0) {
				num = "<font color=#FD6C01>[" + (item.replyNum + item.subrNum) + "]</font>";
			}

			if ((item.replyNum + item.subrNum) > 0) {
				holder.num.setVisibility(View.VISIBLE);
			} else {
				holder.num.setVisibility(View.GONE);
			}
			holder.num.setText("" + (item.replyNum + item.subrNum));

			// Subjects are rendered through Html.fromHtml, so markup inside them takes effect.
			holder.title.setText(Html.fromHtml(item.subject));

			// posts from the last 24 hours show their time in red
			if (item.createTime > System.currentTimeMillis() / 1000 - 60 * 60 * 24) {
				holder.time.setText(Html.fromHtml("<font color=red>"
						+ TimeUtil.formatTime(item.createTime * 1000) + "</font>"));
			} else {
				holder.time.setText(TimeUtil.formatTime(item.createTime * 1000));
			}
			
			// A non-empty audio id above 0 marks a voice post; an empty id shows no voice icon.
			if (StringUtil.isNotEmpty(item.audioId) && Integer.parseInt(item.audioId) > 0)
				holder.haveVoice.setVisibility(View.VISIBLE);

			if (item.hasImg)
				holder.haveImg.setVisibility(View.VISIBLE);
			
			return postView;
		}

		private class PostViewHolder {
			View haveImg;
			View haveVoice=null;
			TextView title = null;
			TextView time = null;
			TextView num = null;
		}

	}

	/**
	 * Hides the whole content body until uiRefreshTask shows it after the first reply. The "more"
	 * links open list activities for this user.
	 */
	void initListViews() {
		screenHelper = new DisplayUtil(this);
		DisplayUtil.init(this);

		contentBody = findViewById(R.id.content_body);
		contentBody.setVisibility(View.GONE);
		
		postListView = (ListView) findViewById(R.id.post_listview);
		// Each list gets its own divider drawable, built from a resource bitmap through the large
		// loader.
		postListView.setDivider(new ImageDrawable(largeImageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));

		feedListView = (ListView) findViewById(R.id.feed_listview);
		feedListView.setDivider(new ImageDrawable(largeImageLoader.loadResourceBitmap(R.drawable.home_funcion_line)));

		visitorGridView = (GridView) findViewById(R.id.visitor_gridview);

		pdGridView = (GridView) findViewById(R.id.pd_listview);
		
		shequnGridView = (GridView) findViewById(R.id.shequn_gridview);

		visitorGridView.setSelector(R.anim.grid_light);
		pdGridView.setSelector(R.anim.grid_light);
		shequnGridView.setSelector(R.anim.grid_light);
		
		postMoreText = (TextView) findViewById(R.id.post_more);
		feedMoreText = (TextView) findViewById(R.id.feed_more);
		
		visitorMoreText = (TextView) findViewById(R.id.visitor_more);
		
		visitorMoreText.setVisibility(View.GONE);
		
		postMoreText.setOnClickListener(new OpenActivityClickListener(LbbsUserPostsActivity.class));
		feedMoreText.setOnClickListener(new OpenActivityClickListener(LbbsUserFeedsActivity.class));
		visitorMoreText.setOnClickListener(new OpenActivityClickListener(LbbsUserHomeVisitorsActivity.class));

		loadingView = findViewById(R.id.loading);
		loadTextView = (TextView) findViewById(R.id.loadText);

		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);

		refreshView = findViewById(R.id.refresh);
		// The refresh view reruns the full request, which clears the lists before the new reply
		// arrives.
		refreshView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				requestUserInfo();
			}

		});
	}

	/**
	 * Scrolls the post list back to its first row one second after the call.
	 */
	void scheduleRefresh() {
		// delta is msec
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				postListView.setSelectionFromTop(0, 0);
			}
		}, 1000);
	}

	ListView postListView = null;
	ListView feedListView = null;
	GridView visitorGridView = null;
	GridView pdGridView = null;
	GridView shequnGridView = null;
	
	List<PostItem> postList;

	/**
	 * Starts with an empty list so that onItemClick and clearLists can run before any reply
	 * arrives. The activity handles post clicks itself.
	 */
	void setupPostList() {
		postList = new ArrayList<PostItem>();
		postListView.setOnItemClickListener(this);
	}

	/**
	 * Reuses one dialog instance across calls. The first add button sends flag 1 and the second
	 * sends flag 2 through sendFriendRequest.
	 */
	void showAddFriendDialog() {
		if (dialog == null)
			dialog = MessageDialog.create(this);
		dialog.setTitle("加为好友")
				.setMessage("网友：可以订阅对方动态\n朋友：可以查阅对方真实名片，订阅动态")
				.addButton("加为网友", 1, new NetFriendClick())
				.addButton("加为朋友", 2, new GoodFriendClick())
				.addButton("取消", 4, new CancelFriendClick()).show();
	}

	/**
	 * Builds a new dialog each time. The message names the relation: relation 1 gives one label
	 * and any other value gives the other. Confirming leads to requestDeleteFriend.
	 */
	void showDeleteFriendDialog() {
		MessageDialog.create(this)
				.setTitle("确定删除好友？")
				.setMessage(
						"你们现在是" + (relation == 1 ? "网友" : "朋友") + "")
				.setButton(1, new ClickDelete()).show();
	}

	/**
	 * Looks the header view up again and passes txId to the ImageViewComm. The remote round image
	 * is requested only when a reply is stored in userInfo and txId isn't "0"; before the first
	 * reply the default avatar is set. Once userInfo is set, txId must be non-null.
	 */
	void loadLogoAvatar() {
		logoView = (ImageView) findViewById(R.id.bbs_logo);

		((ImageViewComm)logoView).setImageUrl(txId, true);
		Drawable drawable = null;

		if (userInfo != null && !txId.equals("0")) {
			drawable = new ImageDrawable(largeImageLoader.getRoundImageAsync(txId, new DirectLogoCallback(logoView)));
		} else {
			drawable = defaultAvatarDrawable;
		}

		if (drawable != null) {
			logoView.setBackgroundDrawable(drawable);
		}

	}

	Drawable attentionDrawable;
	JSONObject profileJson = null;
	View shopTipsArea;
	

	/**
	 * Unlike LogoCallback, this sets the background in the thread that delivers the callback and
	 * posts nothing.
	 */
	public class DirectLogoCallback implements ImageCallback {
		View target = null;

		public DirectLogoCallback(View v) {
			target = v;
		}

		@Override
		public void onImageLoaded(final Bitmap bitmap) {
			if (target != null && bitmap != null) {
				target.setBackgroundDrawable(new ImageDrawable(bitmap));
			}
		}

	}

	/** 好友状态 **/
	int relation = 0;

	/**
	 * Confirm action of the delete dialog. requestDeleteFriend ignores repeat taps while a delete
	 * is pending.
	 */
	class ClickDelete implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			requestDeleteFriend();
		}

	}
	MessageDialog dialog = null;

	class CancelFriendClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	class NetFriendClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sendFriendRequest(1);
		}
	}

	class GoodFriendClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sendFriendRequest(2);
		}
	}

	/**
	 * Same rule as the message button: the user must be logged in and relation must be below 1.
	 */
	View.OnClickListener addFriendClick = 
			new View.OnClickListener() {
		public void onClick(View v) {
			if (!isLoggedInUser()) {
				return;
			}
			
			if (relation < 1)
				showAddFriendDialog();
		}
	};

	TitleLayout titleLayout = null;

	/**
	 * The title's refresh reruns requestUserInfo, and the activity itself supplies the share text
	 * through getShareText.
	 */
	void initTitleLayout() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("个人主页");
		titleLayout.setRefreshListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				requestUserInfo();
			}
		});
		titleLayout.setShareStrListener(this);
		titleLayout.showButtons(true, true, true);
	}

	/**
	 * Resets the card, card tips and visitors link to hidden first, so a change such as a delete
	 * setting relation to -1 hides a card that was showing. Relation 2 fills and shows the card
	 * and hides the add button; 1 and any other value keep the add button visible. The final check
	 * overrides all of this when the viewed uid equals the stored ibg_udid.
	 */
	void updateRelationUI() {
		cardTipsArea.setVisibility(View.GONE);
		userCardInfoView.setVisibility(View.GONE);
		visitorMoreText.setVisibility(View.GONE);
		if (relation == 2) {
			userNameText.setText("" + homeInfo.name);
			phoneText.setText("" + homeInfo.phone);
			shortNumText.setText("" + homeInfo.shortNum);
			qqText.setText("" + homeInfo.qq);
			mailText.setText("" + homeInfo.email);
			homeText.setText("" + homeInfo.homeAddr);
			descText.setText("" + homeInfo.desc);

			cardTipsArea.setVisibility(View.VISIBLE);
			userCardInfoView.setVisibility(View.VISIBLE);
			visitorMoreText.setVisibility(View.VISIBLE);

			addFriendView.setVisibility(View.GONE);

			friendStatusView.setText("我们是朋友");
		} else if (relation == 1) {
			friendStatusView.setText("我们是网友");
			addFriendView.setVisibility(View.VISIBLE);
		} else {
			friendStatusView.setText("我们是陌生人");
			addFriendView.setVisibility(View.VISIBLE);
		}

		// The "" + prefix turns a missing stored id into the text "null", so the comparison never
		// throws.
		String udid = "" + kvStore.getValue("ibg_udid");
		if (udid.equals(userId)) {
			visitorMoreText.setVisibility(View.VISIBLE);
			friendStatusView.setText("这是我的个人主页");
			addFriendView.setVisibility(View.GONE);
		}
	}

	@Override
	public String getShareText() {
		return ShareContentBuilder.build(txId, userName, userId);
	}

	/** ===================== 个人信息 ===================== **/
	UserNetFriendItem homeInfo = new UserNetFriendItem();

	View contentBody = null;

	/**
	 * Reads "plist" from the shared reply without checking "ret". The new list is assigned only
	 * after the array is found, so a missing array leaves the previous list, already emptied by
	 * clearLists. A bad row ends the loop and keeps the rows before it.
	 */
	void parsePostList(JSONObject obj) {
		JSONArray array = null;

		try {
			array = obj.getJSONArray("plist");

			postList = new ArrayList<PostItem>();

			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject tmp = array.getJSONObject(i);

				PostItem item = new PostItem();

				item.createTime = tmp.getLong("create_time");
				item.postId = tmp.getString("post_id");
				item.replyNum = tmp.getLong("reply_num");
				item.subrNum = tmp.getLong("subr_num");
				item.subject = tmp.getString("subject");
				
				item.audioId = tmp.getString("audio_id");
				item.audioLen = tmp.getLong("audio_len");					
				item.defaultAvatar = placeholderDrawable;

				// tx_id is optional for each post; without it the row gets no avatar load.
				try {
					item.txId = tmp.getString("tx_id");					
				} catch (Exception e) {
					item.txId = null;
				} 
				
				try {
					item.hasImg = tmp.getBoolean("img");
				} catch (Exception e) {
				}
				
				if (tmp.has("loc_addr") )
					item.locAddr = tmp.getString("loc_addr");									

				// In PostImageCallback, index 0 targets avatarDrawable and index 1 targets
				// imgDrawable, so the two loads for one post never overwrite each other.
				item.avatarDrawable = (item.txId != null && !item.txId.equals("0")) ? new ImageDrawable(
						imageFetcher.getRoundImageAsync(item.txId,
								 new PostImageCallback(item, 0)))
						: null;

				item.imgDrawable = (item.imgId != null && !item.imgId.equals("0")) ? new ImageDrawable(
						imageFetcher.getRoundImageAsync(item.imgId,
								 new PostImageCallback(item, 1)))
						: null;

				postList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always starts from a new empty list, so a failed or null reply shows no feeds. Rows come
	 * from "flist", and every key read here except cs is required.
	 */
	void parseFeedList(JSONObject obj) {
		JSONArray array = null;

		try {
			feedList = new ArrayList<FeedItem>();

			if (obj != null && obj.getBoolean("ret")) {
				array = obj.getJSONArray("flist");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject tmp = array.getJSONObject(i);

					FeedItem item = new FeedItem();

					item.feedId = tmp.getString("feed_id");
					item.userName = tmp.getString("user_name");
					item.uid = tmp.getString("uid");

					item.title = tmp.getString("title");
					item.content = tmp.getString("content");
					item.locAddr = tmp.getString("loc_addr");

					item.msg = tmp.getString("msg");
					item.kindId = tmp.getString("kind_id");
					item.saveTime = tmp.getLong("save_time");
					item.txId = tmp.getString("tx_id");

					// cs is optional; a missing key leaves the field untouched.
					try {
						item.cs = tmp.getString("cs");
					} catch (Exception e) {
					}

					item.avatarDrawable = new ImageDrawable(imageFetcher
							.getRoundImageAsync(item.txId, new FeedLogoCallback(item)));

					feedList.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	List<FeedItem> feedList;
	List<VisitorItem> visitorList;

	/**
	 * Reuses the post row layout but fills only the title, which is the author's name, a space and
	 * the feed title, plus the time.
	 */
	class FeedListAdapter extends BaseAdapter {
		public String logTag = "PostAdapter-TAG";

		protected Context context;
		protected ArrayList<FeedItem> items;
		protected LayoutInflater inflater;

		public FeedListAdapter(Context context, List<FeedItem> items) {
			this.context = context;
			this.items = (ArrayList<FeedItem>) items;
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
			View listItemView = null;

			FeedItem listItem = items.get(position);

			FeedViewHolder holder = null;
			if (convertView == null) {
				listItemView = inflater.inflate(
						R.layout.pindao_main_post_list_item, null);

				holder = new FeedViewHolder();
				holder.title = (TextView) listItemView.findViewById(R.id.title);
				holder.time = (TextView) listItemView.findViewById(R.id.time);
				listItemView.setTag(holder);
			} else {
				listItemView = convertView;
				holder = (FeedViewHolder) listItemView.getTag();
			}

			holder.title.setText(listItem.userName + " " + listItem.title);

			// Same 24-hour rule as the posts: saveTime is in seconds and is compared with the
			// current time in seconds minus 86400.
			if (listItem.saveTime > System.currentTimeMillis() / 1000
					- 60 * 60 * 24) {
				holder.time.setText(Html.fromHtml("<font color=red>"
						+ TimeUtil.formatTime(listItem.saveTime * 1000)
						+ "</font>"));
			} else {
				holder.time.setText(TimeUtil
						.formatTime(listItem.saveTime * 1000));
			}

			return listItemView;
		}

		private class FeedViewHolder {
			TextView title = null;
			TextView time = null;
		}

	}

	/**
	 * Only replaces the item's avatar drawable; it posts nothing and refreshes no adapter.
	 */
	public class FeedLogoCallback implements ImageCallback {
		FeedItem item = null;

		public FeedLogoCallback(FeedItem item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(final Bitmap bitmap) {
			if (item != null && bitmap != null) {
				item.avatarDrawable = new ImageDrawable(bitmap);
			}
		}

	}

	/**
	 * Positions include header views, so those are subtracted; for example, position 3 with one
	 * header opens item 2. Results outside the list, such as -1 from tapping a header, are
	 * ignored.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		int selPosition = pos-postListView.getHeaderViewsCount();
		Logger.debug(logTag,
				"list-pos:::" + selPosition + " list-size:"
						+ (postList != null ? postList.size() : 0));

		if (postList == null || selPosition >= postList.size()
				|| selPosition < 0) {
			return;
		}
		PostItem item = postList.get(selPosition);

		Intent i = new Intent(LbbsUserHomeActivity.this, LbbsPostViewActivity.class);
		
		i.putExtra("post_id", item.postId);
		i.putExtra("kind", item.kind);
		i.putExtra("user_name", item.userName);
		i.putExtra("uid", item.uid);
		i.putExtra("subject", item.subject);
		i.putExtra("simple", item.simple);
		i.putExtra("label", item.label);
		i.putExtra("create_time", item.createTime);
		i.putExtra("distance", item.distance);
		i.putExtra("tx_id", item.txId);
		i.putExtra("pm", -1);
		startActivity(i);
	}

	/**
	 * A null bitmap clears the avatar, which VisitorGridAdapter later replaces with a default. In
	 * both cases the grid is refreshed on the main thread, and only if an adapter is set.
	 */
	public class VisitorAvatarCallback implements ImageCallback {
		VisitorItem visitor = null;

		public VisitorAvatarCallback(VisitorItem item) {
			visitor = item;
		}

		@Override
		public void onImageLoaded(Bitmap bm) {
			if (visitor != null) {
				if (bm == null)
					visitor.avatar = null;
				else 
					visitor.avatar = new ImageDrawable(bm);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						VisitorGridAdapter adapter = (VisitorGridAdapter) visitorGridView
								.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}

	}

	/**
	 * Stores the bitmap, or null on failure, in the slot chosen by imageIndex. It then posts a
	 * refresh of the post list's adapter to the main thread.
	 */
	public class PostImageCallback implements ImageCallback {
		PostItem item = null;
		int imageIndex = 0;

		public PostImageCallback(PostItem item, int index) {
			this.item = item;
			this.imageIndex = index;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (item != null) {
				if (bitmap == null) {
					if (imageIndex == 0)
						item.avatarDrawable = null;
					else
						item.imgDrawable = null;
				} else {
					ImageDrawable drawable = new ImageDrawable(bitmap);
					if (imageIndex == 0)
						item.avatarDrawable = drawable;
					else
						item.imgDrawable = drawable;
				}

				mainHandler.post(new Runnable() {
					public void run() {
						if (postListView.getAdapter() instanceof BaseAdapter)
							((BaseAdapter) postListView.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Holds pixel sizes computed by the setup methods. The column count of 6 is replaced by each
	 * setup before use.
	 */
	class GridConfig {
		int itemHeight = 0;
		int itemWidth = 0;
		int columnCount = 6;
	}

	/**
	 * Makes the image area a square with sides of size pixels. Any existing params must be
	 * RelativeLayout params, so the area must sit in a RelativeLayout; when it has no params, new
	 * ones are created.
	 */
	void setImageAreaSize(View imgArea, int size) {
		if (imgArea != null) {
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArea.getLayoutParams();
	        if (params == null) {
	        	params = new RelativeLayout.LayoutParams(size, size);
	        } else {
	        	params.width = size;
	        	params.height = size;
	        }
	        
	        imgArea.setLayoutParams(params);
			 
		}else {
			Logger.debug(logTag, "imgArea:"+imgArea);
		}
	}
	
	/**
	 * Shows each visitor's name, visit time and avatar, hiding the news counter.
	 */
	class VisitorGridAdapter extends BaseAdapter {
		public String logTag = "PostAdapter-TAG";

		protected Context context;
		protected ArrayList<VisitorItem> items;
		protected LayoutInflater inflater;

		public VisitorGridAdapter(Context context, List<VisitorItem> items) {
			this.context = context;
			this.items = (ArrayList<VisitorItem>) items;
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
			View listItemView = null;

			VisitorItem listItem = items.get(position);

			final VisitorViewHolder holder;
			if (convertView == null) {
				
				listItemView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);
				holder = new VisitorViewHolder();
				
				holder.title = (TextView) listItemView
						.findViewById(R.id.title);
				holder.innerTips = (TextView) listItemView
						.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) listItemView
						.findViewById(R.id.news_num);
				holder.imgArea = listItemView.findViewById(R.id.img_area);
				holder.img = (ImageView)listItemView.findViewById(R.id.img);
				
				// Sizing happens only when a cell is inflated. It uses itemWidth from
				// setupVisitorGrid, which runs before this adapter is set.
				setImageAreaSize(holder.imgArea,visitorGridConfig.itemWidth);

				listItemView.setTag(holder);
			} else {
				listItemView = convertView;
				holder = (VisitorViewHolder) listItemView.getTag();
			}

			holder.newsNum.setVisibility(View.GONE);

			holder.innerTips.setText(TimeUtil.formatTime(listItem.saveTime * 1000));

			// A missing avatar is replaced by a default drawable and stored back on the item, so
			// later rebinds reuse it.
			listItem.avatar = listItem.avatar == null ? new ImageDrawable(imageFetcher.defaultBitmap)
					: listItem.avatar;
			holder.img.setBackgroundDrawable(listItem.avatar);

			holder.title.setText(listItem.name);

			return listItemView;
		}

		private class VisitorViewHolder {
			TextView title = null;
			TextView innerTips = null;
			TextView newsNum = null;
			ImageView img = null;
			
			View imgArea = null;
		}

	}

	void parseVisitorList(JSONObject obj) {
		parseUserList(obj,"visitorlist");
	}

	/**
	 * Only the name "visitorlist" builds a list, and it is assigned to visitorList before the ret
	 * check, so a failed or null reply still leaves an empty visitor list. pm, creator, distance
	 * and save_time are optional. uid, name and tx_id are required, and a missing one ends the
	 * loop in the outer catch.
	 */
	void parseUserList(JSONObject obj, String arrayName) {
		List<VisitorItem> list = arrayName.equals("visitorlist") ? (visitorList = new ArrayList<VisitorItem>()) : null;

		if (obj != null) {
			try {
				if (obj.getBoolean("ret")) {
					JSONArray array = obj.getJSONArray(arrayName);

					for (int i = 0; i < array.length(); i++) {
						JSONObject tmp = array.getJSONObject(i);

						VisitorItem vItem = new VisitorItem();
						
						if (tmp.has("pm"))
							 vItem.pm = tmp.getInt("pm");
						
						vItem.uid = tmp.getString("uid");
						vItem.name = tmp.getString("name");

						vItem.defaultAvatar = placeholderDrawable;

						vItem.txId = tmp.getString("tx_id");

						vItem.creator = false;
						
						// creator and create_time are read together, and only when creator is
						// present.
						try {
							if (tmp.has("creator")) {
								vItem.creator = tmp.getBoolean("creator");
								vItem.createTime = tmp.getLong("create_time");
							}
						} catch (Exception e) {
						}
						
						try {
							vItem.distance = tmp.getLong("distance");		
						} catch (Exception e) {
						}
						
						try {
							vItem.saveTime = tmp.getLong("save_time");					
						} catch (Exception e) {
						}
						
						vItem.avatar = (vItem.txId != null && !vItem.txId.equals("0")) ? new ImageDrawable(
								imageFetcher.getRoundImageAsync(vItem.txId,
										new VisitorAvatarCallback(vItem)))
								: null;

						list.add(vItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	GridConfig visitorGridConfig = new GridConfig();

	/**
	 * Needs visitorList to be non-null, which uiRefreshTask checks. The grid width is the screen
	 * width less 7 dp on each side, split into 5 columns; each cell is that wide and 21 dp taller.
	 * The height rounds up to whole rows, and the grid's params must be LinearLayout params.
	 */
	void setupVisitorGrid() {
		
		visitorGridConfig.columnCount = 5;

		visitorGridView.setNumColumns(visitorGridConfig.columnCount);
		visitorGridView.setHorizontalSpacing(screenHelper.toPx(2));// 设置列间距
		visitorGridView.setVerticalSpacing(screenHelper.toPx(2));

		int gridWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		
		visitorGridConfig.itemHeight = (int) ((double) gridWidth
				/ visitorGridConfig.columnCount + DisplayUtil.dipToPx(this, 21.0));
		
		visitorGridConfig.itemWidth = (int) ((double) gridWidth / visitorGridConfig.columnCount);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) visitorGridView
				.getLayoutParams();
		// For example, 7 visitors give (7 + 4) / 5 = 2 rows, 10 give 2 and 11 give 3. An empty
		// list gives a height of 0.
		params.height = ((visitorList.size() + visitorGridConfig.columnCount-1) / visitorGridConfig.columnCount)
				* visitorGridConfig.itemHeight;

		visitorGridView.setLayoutParams(params);

		visitorGridView.setAdapter(new VisitorGridAdapter(this, visitorList));

		visitorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Opens another instance of this same activity for the tapped visitor, passing the
			// three extras that readIntentExtras reads.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				VisitorItem item = visitorList.get(arg2);

				Intent intent = new Intent(LbbsUserHomeActivity.this, LbbsUserHomeActivity.class);
				intent.putExtra("uid", item.uid);
				intent.putExtra("name", item.name);
				intent.putExtra("tx_id", item.txId);

				startActivity(intent);

			}
		});

	}

	/**
	 * A reply with ret false returns before touching newsList, so it keeps the list clearLists
	 * emptied. A null reply yields a new empty list. Items come from "pdlist", each with a round
	 * image from the small loader.
	 */
	void parseNewsList(JSONObject obj) {
		JSONArray array = null;

		try {
			if (obj != null && !obj.getBoolean("ret"))
				return;

			newsList = new ArrayList<LbbsNewsActivity.NewsItem>();

			if (obj != null && obj.getBoolean("ret")) {
				array = obj.getJSONArray("pdlist");

				for (int i = 0; array != null && i < array.length(); i++) {
					LbbsNewsActivity.NewsItem nItem = new LbbsNewsActivity.NewsItem();
					JSONObject tmp = array.getJSONObject(i);

					nItem.title = tmp.getString("title");
					nItem.id = tmp.getString("id");
					nItem.imgId = tmp.getString("img_id");

					nItem.desc = tmp.getString("desc");
					nItem.distance = tmp.getInt("distance");

					nItem.image = new ImageDrawable(
							smallImageLoader.getRoundImageAsync(nItem.imgId,
							new NewsImageCallback(nItem)));

					newsList.add(nItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses 4 columns: each cell is a quarter of the grid width less 5 dp wide, and a quarter plus
	 * 31 dp tall. For example, with a 720 px grid and 1 dp = 2 px, a cell is 180 - 10 = 170 px
	 * wide and 180 + 62 = 242 px tall, and 5 items need (5 + 3) / 4 = 2 rows, or 484 px. Item
	 * clicks only log.
	 */
	void setupNewsGrid() {
		newsGridConfig.columnCount = 4;
		pdGridView.setNumColumns(newsGridConfig.columnCount);
		pdGridView.setHorizontalSpacing(screenHelper.toPx(2));// 设置列间距
		pdGridView.setVerticalSpacing(screenHelper.toPx(2));

		int gridWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		
		newsGridConfig.itemHeight = (int) ((double) gridWidth
				/ newsGridConfig.columnCount + DisplayUtil.dipToPx(this, 31.0));
		newsGridConfig.itemWidth = (int) ((double) gridWidth / newsGridConfig.columnCount)- DisplayUtil.dipToPx(this, 5.0);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pdGridView
				.getLayoutParams();
		params.height = ((newsList.size() + newsGridConfig.columnCount-1) / newsGridConfig.columnCount)
				* newsGridConfig.itemHeight;
		pdGridView.setLayoutParams(params);

		pdGridView.setAdapter(new NewsGridAdapter(this, newsList));
		pdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Logger.debug(logTag, "news list-pos:::" + pos);
			}
		});

	}

	ArrayList<LbbsNewsActivity.NewsItem> newsList = null;

	GridConfig newsGridConfig = new GridConfig();

	/**
	 * Unlike visitor cells, each inflated news cell also gets fixed AbsListView params of
	 * itemWidth by itemHeight.
	 */
	class NewsGridAdapter extends BaseAdapter {
		public String logTag = "MMemAdapter-TAG";

		protected Context context;
		protected ArrayList<LbbsNewsActivity.NewsItem> items;
		protected LayoutInflater inflater;

		public NewsGridAdapter(Context context, List<LbbsNewsActivity.NewsItem> items) {
			this.context = context;
			this.items = (ArrayList<LbbsNewsActivity.NewsItem>) items;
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
			View listItemView = null;

			LbbsNewsActivity.NewsItem listItem = items.get(position);

			GridViewHolder holder = null;
			if (convertView == null) {
				listItemView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);

				holder = new GridViewHolder();
				holder.title = (TextView) listItemView.findViewById(R.id.title);
				holder.innerTips = (TextView) listItemView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) listItemView.findViewById(R.id.news_num);
				holder.imgArea = listItemView.findViewById(R.id.img_area);
				holder.img = (ImageView) listItemView.findViewById(R.id.img);

				setImageAreaSize(holder.imgArea, newsGridConfig.itemWidth);

				listItemView.setLayoutParams(new AbsListView.LayoutParams(newsGridConfig.itemWidth,
						newsGridConfig.itemHeight));

				listItemView.setTag(holder);
			} else {
				listItemView = convertView;
				holder = (GridViewHolder) listItemView.getTag();
			}

			// Clears the image area's background and hides the distance and counter text, so only
			// the title and image show.
			holder.imgArea.setBackgroundDrawable(null);
			holder.innerTips.setText(StringUtil.formatDistance(listItem.distance));
			holder.innerTips.setVisibility(View.GONE);
			holder.newsNum.setVisibility(View.GONE);
			holder.title.setText(listItem.title);
			holder.img.setBackgroundDrawable(listItem.image);

			return listItemView;
		}

		private class GridViewHolder {
			TextView title = null;
			TextView innerTips = null;
			TextView newsNum = null;
			ImageView img = null;

			View imgArea = null;
		}
	}

	/**
	 * Null bitmaps are ignored and the current image stays. The drawable swap and the refresh both
	 * run in a runnable posted to netRequest's handler.
	 */
	class NewsImageCallback implements ImageCallback {
		LbbsNewsActivity.NewsItem news = null;

		public NewsImageCallback(LbbsNewsActivity.NewsItem item) {
			this.news = item;
		}

		@Override
		public void onImageLoaded(final Bitmap bitmap) {
			if (bitmap == null || news == null)
				return;
			netRequest.handler.post(new Runnable() {

				@Override
				public void run() {
					news.image = new ImageDrawable(bitmap);
					NewsGridAdapter ap = (NewsGridAdapter) pdGridView
							.getAdapter();
					if (ap != null)
						ap.notifyDataSetChanged();
				}
			});

		}

	}

	/* SHEQUN */
	void parseShequnList(JSONObject obj) {
		JSONArray array = null;

		try {

			// A new empty list is made before the ret check, so a failed or null reply shows an
			// empty grid. A bad row ends the loop and keeps the rows before it.
			shequnList = new ArrayList<ShequnInfo>();
			if (obj != null && obj.getBoolean("ret")) {
				array = obj.getJSONArray("shequn_list");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject tmp = array.getJSONObject(i);

					ShequnInfo item = new ShequnInfo();

					item.id = tmp.getString("id");
					item.name = tmp.getString("name");

					item.logo = tmp.getString("logo");

					item.distance = tmp.getInt("distance");

					item.kind = tmp.getString("kind");
					item.logoDrawable = new ImageDrawable(
							smallImageLoader.getRoundImageAsync(item.logo,
							new ShequnLogoCallback(item)));

					shequnList.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the drawable in the calling thread, and a null bitmap clears it; the adapter later
	 * replaces a cleared logo with the small loader's default. Only the adapter refresh is posted.
	 */
	public class ShequnLogoCallback implements ImageCallback {
		ShequnInfo shequn = null;

		public ShequnLogoCallback(ShequnInfo shequn) {
			this.shequn = shequn;
		}

		@Override
		public void onImageLoaded(final Bitmap bitmap) {
			if (shequn == null) {
				return;
			}
			if (bitmap == null)
				shequn.logoDrawable = null;
			else 
				shequn.logoDrawable = new ImageDrawable(bitmap);
			netRequest.handler.post(new Runnable() {

				@Override
				public void run() {
					ShequnGridAdapter ap = (ShequnGridAdapter) shequnGridView
							.getAdapter();
					if (ap != null)
						ap.notifyDataSetChanged();
				}
			});

		}

	}

	ShequnGridAdapter shequnAdapter = null;

	List<ShequnInfo> shequnList = null;

	GridConfig shequnGridConfig = new GridConfig();

	/**
	 * Cells are sized as in the news grid: a quarter of the width less 5 dp wide, and a quarter
	 * plus 31 dp tall. The height covers whole rows of 4, and item clicks only log.
	 */
	void setupShequnGrid() {
		shequnGridConfig.columnCount = 4;
		shequnGridView.setNumColumns(shequnGridConfig.columnCount);
		shequnGridView.setHorizontalSpacing(screenHelper.toPx(2));// 设置列间距
		shequnGridView.setVerticalSpacing(screenHelper.toPx(2));

		int gridWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 7.0)*2;
		
		shequnGridConfig.itemHeight = (int) ((double) gridWidth
				/ shequnGridConfig.columnCount)
				+ DisplayUtil.dipToPx(this, 31.0);
		shequnGridConfig.itemWidth = (int) ((double) gridWidth / shequnGridConfig.columnCount)- DisplayUtil.dipToPx(this, 5.0);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shequnGridView
				.getLayoutParams();
		params.height = ((shequnList.size() + shequnGridConfig.columnCount-1) / shequnGridConfig.columnCount)
				* shequnGridConfig.itemHeight;
		shequnGridView.setLayoutParams(params);

		shequnGridView.setAdapter(new ShequnGridAdapter(this, shequnList));
		shequnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long l) {
				Logger.debug(logTag, "shequn list-pos:::" + pos);
			}
		});

	}

	/**
	 * Empties lists in place, keeping the same objects the current adapters hold, then notifies
	 * them so the views show no rows until the new reply arrives.
	 */
	void clearLists() {
		if (postList != null)
			postList.clear();
		if (feedList != null)
			feedList.clear();
		if (visitorList != null)
			visitorList.clear();
		if (newsList != null)
			newsList.clear();
		if (newsList != null)
			newsList.clear();
		notifyAdapter(postListView);
		notifyAdapter(feedListView);
		notifyAdapter(visitorGridView);
		notifyAdapter(pdGridView);
	}

	/**
	 * Skips views that have no BaseAdapter yet, which is the case before the first reply.
	 */
	private void notifyAdapter(AdapterView<?> view) {
		if (view != null && view.getAdapter() instanceof BaseAdapter)
			((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Reads the last stored coordinates and address from AppPreferences. Coordinates that aren't
	 * numeric become 0.
	 */
	void loadGpsLocation() {
		String szLng = AppPreferences.getInstance().getLongitude();

		String szLat = AppPreferences.getInstance().getLatitude();

		String szAddr = AppPreferences.getInstance().getAddress();

		gpsLng = StringUtil.isNumeric(szLng) ? Double.parseDouble(szLng) : 0;
		gpsLat = StringUtil.isNumeric(szLat) ? Double.parseDouble(szLat) : 0;
		// The address falls back to the unknown-place text when it is missing, equal to the text
		// "null", or shorter than 3 characters, such as "ab".
		address = (szAddr == null || szAddr != null && szAddr.equals("null") || szAddr.length() < 3) ? "未知地点"
				: szAddr;

		String tips = (String) null + "("
				+ StringUtil.formatDouble(gpsLng, 3) + ","
				+ StringUtil.formatDouble(gpsLat, 3) + ")";
	}

	/** 商户信息 **/
	String shopId = null;
	String shopImgId = null;
	String shopName = null;
	String shopNotice = null;
	String shopAddr = null;
	String shopPhone = null;
	
	TextView descText;
	TextView homeText;
	TextView mailText;
	TextView qqText;
	TextView shortNumText;
	TextView phoneText;
	TextView userNameText;
	View cardTipsArea;
	ShopInfoLayout shopInfoLayout;
	TextView userDescText;
	TextView postMoreText;
	TextView feedMoreText;
	TextView visitorMoreText;
	View userCardInfoView;
	String userName;
	String userId;
	
	/**
	 * Reads userId, userName and txId when clicked, so it passes the values from the latest reply
	 * rather than those at creation.
	 */
	class OpenActivityClickListener implements View.OnClickListener {
		Class<?> targetActivity = null;

		public OpenActivityClickListener(Class<?> cls) {
			this.targetActivity = cls;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(LbbsUserHomeActivity.this, targetActivity);
			intent.putExtra("uid", userId);
			intent.putExtra("name", userName);
			intent.putExtra("tx_id", txId);

			startActivity(intent);
		}
	}

	/** 点击事件 **/
	View.OnClickListener friendStatusClick = 
			new View.OnClickListener() {
		// Tapping the status text offers deletion only to a logged-in user whose relation is above
		// 0.
		public void onClick(View v) {
			if (!isLoggedInUser()) {
				return;
			}
			
			if (relation > 0) {
				showDeleteFriendDialog();
			}
		}
	};

	/**
	 * Ignores the tapped position and opens the full feed list for this user.
	 */
	AdapterView.OnItemClickListener feedClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new OpenActivityClickListener(LbbsUserFeedsActivity.class).onClick(view);
		}
	};

	/**
	 * Ignores the tapped position and opens the full visitor list for this user.
	 */
	AdapterView.OnItemClickListener visitorClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new OpenActivityClickListener(LbbsUserHomeVisitorsActivity.class).onClick(view);
		}
	};

	/**
	 * Both callbacks return false. All the work happens in onParse, and onResult does nothing.
	 */
	HttpRequester.RequestListener requestListener = 
			new HttpRequester.RequestListener() {

		@Override
		public void onRequestStart() {
			Logger.debug(logTag, "into request Listener before request");
		}

		@Override
		public boolean onParse(JSONObject obj) {
			// Storing the reply first lets loadLogoAvatar treat the page as loaded.
			userInfo = obj;

			// Each parser reads its own keys from the same object, so none depends on another
			// having filled its fields.
			parseUserInfo(obj);
			parsePostList(obj);
			parseFeedList(obj);
			parseVisitorList(obj);
			parseNewsList(obj);
			parseShequnList(obj);

			// The views are touched only on the main thread, through mainHandler, after every
			// parser has finished.
			mainHandler.post(uiRefreshTask);
			return false;
		}

		@Override
		public boolean onResult(JSONObject obj) {
			return false;
		}
	};

	// applies the parsed user data to the views on the main thread
	final Runnable uiRefreshTask = new Runnable() {
		@Override
		public void run() {
			// The header, relation state and shop panel are updated first, before the lists and
			// grids.
			refreshHeader();
			updateRelationUI();
			showShopInfo();

			// New adapters are needed because parsePostList and parseFeedList replace the list
			// objects that the old adapters hold.
			postListView.setAdapter(new PostListAdapter(LbbsUserHomeActivity.this, postList));
			feedListView.setAdapter(new FeedListAdapter(LbbsUserHomeActivity.this, feedList));

			// Each grid is set up only when its list exists, because the setup methods size the
			// grid from the list's size.
			if (visitorList != null)
				setupVisitorGrid();
			if (newsList != null)
				setupNewsGrid();
			if (shequnList != null)
				setupShequnGrid();

			// Shown only after the first reply has been applied; initListViews hides it until
			// then.
			contentBody.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Shows each group's name, distance and logo, sizing cells from shequnGridConfig.
	 */
	class ShequnGridAdapter extends BaseAdapter {
		public String logTag = "MemAdapter-TAG";

		protected Context context;
		protected ArrayList<ShequnInfo> items;
		protected LayoutInflater inflater;

		public ShequnGridAdapter(Context context, List<ShequnInfo> items) {
			this.context = context;
			this.items = (ArrayList<ShequnInfo>) items;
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
			View listItemView = null;

			ShequnInfo listItem = items.get(position);

			GridViewHolder holder = null;
			if (convertView == null) {
				listItemView = inflater.inflate(
						R.layout.pindao_main_user_grid_item, null);

				holder = new GridViewHolder();
				holder.title = (TextView) listItemView
						.findViewById(R.id.title);
				holder.innerTips = (TextView) listItemView
						.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView) listItemView
						.findViewById(R.id.news_num);
				holder.imgArea = listItemView.findViewById(R.id.img_area);
				holder.img = (ImageView)listItemView.findViewById(R.id.img);

				setImageAreaSize(holder.imgArea,shequnGridConfig.itemWidth);

				listItemView.setLayoutParams(new AbsListView.LayoutParams(shequnGridConfig.itemWidth,
						shequnGridConfig.itemHeight));

				listItemView.setTag(holder);
			} else {
				listItemView = convertView;
				holder = (GridViewHolder) listItemView.getTag();
			}

			holder.imgArea.setBackgroundDrawable(null);
			holder.newsNum.setVisibility(View.GONE);

			holder.innerTips.setText(StringUtil.formatDistance(
					listItem.distance));

			// A missing logo is replaced by the small loader's default and stored back on the item
			// for later rebinds.
			listItem.logoDrawable = listItem.logoDrawable == null ? new ImageDrawable(
					smallImageLoader.defaultBitmap): listItem.logoDrawable;
			
			holder.img.setBackgroundDrawable(listItem.logoDrawable);

			holder.title.setText(listItem.name);

			return listItemView;
		}

		private class GridViewHolder {
			TextView title = null;
			TextView innerTips = null;
			TextView newsNum = null;
			ImageView img = null;
			
			View imgArea = null;
		}

	}

	// 判断当前用户是否已登录
	boolean isLoggedInUser() {
		// The user counts as logged in only when the stored login phone is non-null and equals the
		// stored ibg_udid. As a side effect, udid is refreshed, and a failing check shows the
		// login dialog.
		String loginPhone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");

		Logger.debug(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);
		
		if (loginPhone != null && loginPhone.equals(udid)) {
			return true;
		} else {
			showLoginDialog();
			return false;
		}
	}

	// 显示登录dialog
	void showLoginDialog() {
		// Register and cancel only write a log line; the login button opens the login screen.
		MessageDialog loginDialog = MessageDialog.create(LbbsUserHomeActivity.this);
		loginDialog.setTitle("您未登录帐号")
				.setMessage("1、您已经注册帐号，请登录。\n2、未注册帐号，请花1分钟即可完成注册。\n")
				.addButton("注册", 1, new ReNIL())
				.addButton("登录", 2, new ReLOGIN())
				.addButton("取消", 4, new ReNIL());
		loginDialog.show();

	}
	
	// 发送好友请求
	boolean addingFriend = false;
	JSONObject friendRequestResult = null;

	/**
	 * Checks login first, which also refreshes the udid sent below. addingFriend then blocks
	 * repeats until friendRequestTask clears it on the main thread. flag is 1 or 2, set by the add
	 * dialog's buttons.
	 */
	void sendFriendRequest(int flag) {

		if (!isLoggedInUser()) {
			return;
		}
		if (addingFriend)
			return;

		addingFriend = true;

		new HttpAsyncClient(kvStore).postByResource(
				R.string.sns_make_friend_url,
				new JsonLoadCallback() {
					@Override
					public void onLoaded(JSONObject obj) {
						// The result goes through a field because the shared runnable takes no
						// arguments.
						friendRequestResult = obj;
						mainHandler.post(friendRequestTask);
					}

				}, "to_uid", userId, "uid", udid, "flag",
				flag);
	}
	
	
	final Runnable friendRequestTask = new Runnable() {
		@Override
		public void run() {
			addingFriend = false;

			handleFriendRequestResult();
		}

	};
	
	// 删除好友
	boolean deletingFriend = false;
	JSONObject delFriendResult = null;

	/**
	 * Does not check login itself. It relies on the udid set by isLoggedInUser in the status click
	 * that opened the confirm dialog. deletingFriend blocks repeats until delFriendTask runs.
	 */
	void requestDeleteFriend() {
		if (deletingFriend)
			return;

		deletingFriend = true;

		new HttpAsyncClient(kvStore).postByResource(
				R.string.sns_del_friend_url,
				new JsonLoadCallback() {
					@Override
					public void onLoaded(JSONObject obj) {
						delFriendResult = obj;
						mainHandler.post(delFriendTask);
					}
				}, "to_uid", userId, "uid", udid);
	}
	
	final Runnable delFriendTask = new Runnable() {
		@Override
		public void run() {
			deletingFriend = false;
			handleDeleteFriendResult();
		}

	};
	
	// 好友请求的结果
	void handleFriendRequestResult() {
		// Success shows a toast but leaves relation unchanged, so the page keeps its state until
		// it is refreshed. On failure, have_no_card set to true opens a dialog that leads to
		// MyCardActivity; otherwise the server's msg is shown if there was a reply.
		JSONObject obj = friendRequestResult;
		try {
			if (obj != null && obj.getBoolean("ret")) {
				Toast.makeText(LbbsUserHomeActivity.this, "请求发送成功", Toast.LENGTH_SHORT).show();
			} else {
				boolean need_set_card = false;
				if (obj != null)
					try {
						need_set_card = obj.getBoolean("have_no_card");
					} catch (Exception e) {
					}

				if (need_set_card) {
					new AlertDialog.Builder(this)
							.setTitle(

							getResources().getString(
									R.string.need_set_card_title))
							.setMessage(

							getResources().getString(
									R.string.need_set_user_card_tips))
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent();
											intent.setClass(
													LbbsUserHomeActivity.this,
													selnotia.circle.MyCardActivity.class);
											startActivity(intent);
										}
									}).setNegativeButton("取消", null).create()
							.show();
				} else {

					Toast.makeText(
							LbbsUserHomeActivity.this,
							"请求发送失败！"
									+ (obj != null ? "原因:" + obj.optString("msg")
											: ""), Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// 删除好友请求的结果
	void handleDeleteFriendResult() {
		// On success relation becomes -1, which updateRelationUI treats like a stranger and which
		// the add dialog accepts because it is below 1.
		JSONObject obj = delFriendResult;
		try {
			if (obj != null && obj.getBoolean("ret")) {
				Toast.makeText(LbbsUserHomeActivity.this, "删除好友成功",
						Toast.LENGTH_SHORT).show();
				relation = -1;
				updateRelationUI();

			} else {

				Toast.makeText(
						LbbsUserHomeActivity.this,
						"删除好友失败!"
								+ (obj != null ? "原因：" + obj.optString("msg") : ""),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the login screen without finishing this page.
	 */
	class ReLOGIN implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(LbbsUserHomeActivity.this, selnotia.basic.UserLoginActivity.class));
		}
	}

	class ReNIL implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("reg", "");
		}
	}

	/** 点击事件end **/
	
}
