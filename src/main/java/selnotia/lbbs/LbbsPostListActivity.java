/*
 * Shows one discussion channel: a header with its logo, name, follower count, description, audio
 * clip and stats, above a paged list of posts fetched over HTTP. init() reads the launching
 * intent, builds the header and list, then posts an InitRunnable. loadMore() requests one page at
 * a time for the chosen sort order. handleResponse() parses each page into PostItem objects,
 * advances or ends paging, and takes the channel's details from the same response into bbsInfo.
 * onPostsLoaded() then updates the list, footer and error views. Image loads finish later through
 * callbacks, which update the items and redraw through the shared handler.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.PortalFactory;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.HuashuoViewActivity;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.widget.AudioPlayMiniLayout;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsPostListActivity extends LbbsBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider
{

    public static String TAG = "LbsBbsActivity-TAG";
    static boolean debugFlag = false;

	/**
	 * Channel id and display name from the launching intent; both are sent on to the share info,
	 * the post request and the post view screen.
	 */
	String kindId;
	String kind;
	
	TextView nameView;
	TextView jiaNumView;

	TextView descView;
	TextView postNumView;
	TextView replyNumView;

	String desc = "";
	/**
	 * Nonzero label collapses the op_area bar until a first-page response reports pm >= 0; it is
	 * also passed on to each opened post.
	 */
	int label = 0;
	/**
	 * Value read from the first page's "pm" field, -1 until then; forwarded to the post view
	 * screen.
	 */
	int pm = -1;

	View opArea = null;
	/**
	 * Height op_area had before being collapsed, kept so handleResponse can restore it.
	 */
	int opAreaHeight = 0;

	Drawable defaultLogo = null;

	View topView = null;
	View editView = null;

	ImageView logoView = null;

	AudioPlayMiniLayout audioPlayer = null;

	View joinButton = null;

    Drawable logoDrawable = null;
	String imgId = null;

	LoadingStatusLayout loadingStatus = null;

	View loadingView = null;
	TextView loadTextView = null;
	View loadResultView = null;
	TextView retInfoView = null;

	View refreshView = null;

	View loadingMoreView = null;

	View newPostButton = null;

	/**
	 * Latest server reply; handleResponse and onPostsLoaded both read it, so it must be set before
	 * either runs.
	 */
	JSONObject response = null;
	/**
	 * Location sent with every page request; starts from the application's stored GPS fix and can
	 * be replaced by a result for request code 1.
	 */
	double gpsLng = 0;
	double gpsLat = 0;

	String addr = null;

	/**
	 * Set by loadMore so that a scroll cannot start a second request while one is in flight.
	 */
	boolean loading = false;
	boolean pending = false;

	PindaoInfoCacher channelDb = null;
	/**
	 * Zero-based page index of the next request, or -2 once the server has returned a short page
	 * and there is nothing more to fetch.
	 */
	int page = 0;
	int pageSize = 10;
	/**
	 * Number of posts held when the current request began; onPostsLoaded uses it to tell a first
	 * load from a follow-up load.
	 */
	int count = 0;

	AvatarLoader imageFetcher = null;
	CutImageLoader imageLoader = null;

	boolean refreshing = false;

	boolean admin = false;
	
	JSONObject bbsInfo = null;

	/**
	 * Index into sortLabelIds (and the parallel sortLabels text) picking which server resource
	 * loadMore posts to.
	 */
	int sortIndex = 0;
	int[] sortLabelIds = new int[] {R.string.new_bbs_posts,
	R.string.hot_bbs_posts, R.string.nearby_posts};
	String[] sortLabels = new String[] {"最新互动", "最火话题", "附近话题"};
    /**
     * Sets no-title and progress window features before setContentView, as Android requires. Then
     * creates the image loaders and channel cache that init relies on, and reads the GPS fix as a
     * {longitude, latitude} pair.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.lbbs_main);

        defaultLogo = getResources().getDrawable(R.drawable.nm);
        imageLoader = new CutImageLoader(this, 400, 400);
        channelDb = new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
        imageFetcher = new AvatarLoader(this);

        // Every image loaded through imageLoader falls back to this bitmap, and the same bitmap
        // backs the placeholder logo.
        imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.home_commercial_top_bg);

        logoDrawable = new ImageDrawable(imageLoader.defaultBitmap);

        double[] place = ((SelnotiaApplication) getApplication()).getGpsLocation(kvStore);
        gpsLng = place[0];
        gpsLat = place[1];
        init();
    }

    /**
     * Order matters here. The intent must be read before the header is built, because setupTopView
     * checks label and bindTopView checks kindId. The header view must exist before setupListView
     * attaches it and before bindHeader fills its text views. The list must exist before
     * setupAdapter sets its adapter. The first load is started later, through a runnable posted 50
     * ms after setup.
     */
    void init()
    {
        readIntent();

        setupTopView();

        setupListView();

        setupButtons();

        bindHeader();

        setupAdapter();

        handler.postDelayed(new InitRunnable(this), 50);
    }

    /**
     * Rebuilds the screen for the new channel. setIntent must come first, so that init and
     * bindHeader read the new extras rather than the old ones.
     */
    @Override   
    protected void onNewIntent(Intent intent) {   
        super.onNewIntent(intent);

        setIntent(intent);

        init();
    } 

    protected Intent intent = null;
    /**
     * Takes the channel id, channel name and label from the extras; a missing label counts as 0.
     */
    void readIntent()
    {
        final Intent intent = getIntent();

        this.kindId = intent.getStringExtra("kind_id");
        this.kind = intent.getStringExtra("kind");
        this.label = intent.getIntExtra("label", 0);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() { 

        if (getIntent().getBooleanExtra("notify", false))
        {
            Intent intent = new Intent(this, HuashuoViewActivity.class); 
            finish();

            startActivityWithoutAnim(intent);
            super.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
	}

    @Override
    public PortalInfo getPortalInfo()
    {
        return PortalFactory.create(kindId, kind);
    }
	
	/**
	 * Fills the header from intent extras so it shows something before the server responds. A
	 * missing user_num shows as "0关注", and a missing kind is printed as the text "null".
	 */
	void bindHeader()
	{
		String kind = getIntent().getStringExtra("kind");
		String desc = getIntent().getStringExtra("desc");
		int user_num = getIntent().getIntExtra("user_num", 0);

		nameView.setText(""+kind);
		jiaNumView.setText(user_num+"关注");

        imgId = getIntent().getStringExtra("img_id");

		loadLogo();
	}
	
	/**
	 * The header area is made 0.8 of the screen width tall, e.g. 1080 px wide gives 864 px. The
	 * header is inflated only once, so when onNewIntent runs init again the existing view is
	 * reused.
	 */
	void setupTopView()
	{
        DisplayUtil.init(this);

		if (topView == null)
			topView = LayoutInflater.from(this).inflate(R.layout.lbbs_main_topview, null);  

		View v = topView.findViewById(R.id.top_area);

		int w = DisplayUtil.screenWidth;
		int h = (int) (w * 0.8);

        if (v.getLayoutParams() != null)
            v.getLayoutParams().height = h;
        else
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

		opArea = findViewById(R.id.op_area);

		// With a nonzero label the op_area is squashed to zero height. Its real height is saved
		// first, so handleResponse can put it back.
		if (label != 0)
		{
			opAreaHeight = opArea.getLayoutParams().height;
			opArea.getLayoutParams().height = 0;
			opArea.setLayoutParams(opArea.getLayoutParams());
		}

        bindTopView();
	}

    /**
     * Looks up the header's child views into fields that later bind and apply steps use. The join
     * button is hidden when the channel is already cached under "huashuo_pd". The logo doubles as
     * editView, so tapping it goes to LogoClickListener.
     */
    void bindTopView()
	{
		if (topView != null)
		{
			logoView = (ImageView)topView.findViewById(R.id.bbs_logo);

            logoView.setBackgroundDrawable(logoDrawable);

			nameView = (TextView)topView.findViewById(R.id.name);
            joinButton = topView.findViewById(R.id.join);

            if (channelDb.indexOfItem(kindId, "huashuo_pd") >=0 )
            {
                joinButton.setVisibility(View.GONE);
            }

            if (joinButton != null)
                joinButton.setOnClickListener(joinClickListener);

			descView = (TextView)topView.findViewById(R.id.desc);
			postNumView = (TextView)topView.findViewById(R.id.post_num);
			replyNumView = (TextView)topView.findViewById(R.id.reply_num);
			jiaNumView = (TextView)topView.findViewById(R.id.jia_num);

			audioPlayer = (AudioPlayMiniLayout)topView.findViewById(R.id.audio_play);
            audioPlayer.setListener(this);

			editView = logoView;
            editView.setOnClickListener(new LogoClickListener(this));
		}
	}

	/**
	 * The guard on loadingStatus makes the header and footer get added only once, even though init
	 * runs again on each new intent. The listeners and view lookups are refreshed on every call.
	 */
	void setupListView()
	{
		listView = (PullToRefreshListView) findViewById(R.id.list);

		listView.setOnRefreshListener(new PostListPullRefreshListener(this));

        if (loadingStatus == null)
        {
            listView.addHeaderView(topView);
            loadingStatus = new LoadingStatusLayout(this);
            listView.addFooterView(loadingStatus);
        }

        loadingStatus.setRefreshListener(new RetryListener(this));


		loadingView = findViewById(R.id.loading);
		loadTextView = (TextView)findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView)findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);

		refreshView.setOnClickListener(new PostListRefreshClickListener(this));

		loadingMoreView = findViewById(R.id.loading_more);
	}

	void setupButtons()
	{
		newPostButton = findViewById(R.id.new_post_btn);
		newPostButton.setOnClickListener(new PostListNewPostClickListener(this));

		View shareButton = findViewById(R.id.share);
		if (shareButton != null)
			shareButton.setOnClickListener(new PostListShareClickListener(this));

		findViewById(R.id.mem).setOnClickListener(new MemClickListener(this));
        findViewById(R.id.first_page).setOnClickListener(new OpenHuashuoClickListener(this));
		findViewById(R.id.order).setOnClickListener(new OrderClickListener(this));
	}

	/* *****************************
	 *
	 * Share bbs functions
	 *
	 ***************************** */
	void showShareDialog() {
		MessageDialog md = MessageDialog.create(this);
		md.setTitle("分享话说链接给朋友们")
			.setMessage("1、传送门链接可以应用内部分享\n2、跨应用分享可以分享至微博等其他应用中")
            .addButton("传送门分享", 1, new ShareLinkListener(this))
            .addButton("跨应用分享", 2, new PostListCrossAppShareListener(this));
		md.show();
	}

	void shareBbs() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageLoader.getImageUri(imgId));
		intent.putExtra(Intent.EXTRA_SUBJECT, "这个应用有意思，分享一下");

		String shareInfo = getString(
                R.string.huashuo_share_head
        )+
			"看到了非常有意思的话题频道《"
			+kind+"》:"
			+(desc == null ? "" : desc);
		intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
		intent.putExtra("sms_body", shareInfo); 
		startActivity(Intent.createChooser(intent, "分享给朋友"));
	}

    /**
     * Retries after a fixed one-second delay through the shared handler.
     */
    void scheduleRetry()
    {
        handler.postDelayed(new RetryRunnable(this), 1000);
    }

	PullToRefreshListView listView;

	KindListAdapter adapter;
	private List<PostItem> posts;

    /**
     * Starts from a fresh empty list each time. That clears any posts shown before, and it is also
     * how a failed first load resets the list.
     */
    void setupAdapter()
	{
		posts = new ArrayList<PostItem>();

        adapter = new KindListAdapter(this, posts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

    /**
     * The real logo is fetched only after bbsInfo has arrived and its img_id is not "0". Until
     * then, including the first call from bindHeader, the placeholder drawable is shown. The fetch
     * returns a drawable at once, and LogoImageCallback swaps in the loaded bitmap later.
     */
    void loadLogo()
    {
        android.graphics.drawable.Drawable d = null;

        logoView = (ImageView)topView.findViewById(R.id.bbs_logo);

        Logger.log(TAG, "lbbs-logo img-id:"+imgId+" logo-view:"+logoView);

        if (bbsInfo != null && !(imgId.equals("0")))
		{
			d = new ImageDrawable(imageLoader.loadCutImage(imgId,
                    new LogoImageCallback(logoView)
                    ));
		}
        else  
        {
            d = logoDrawable;
        }

		if (d != null) {
		    logoView.setBackgroundDrawable(d);
        }
    }

    /**
     * Copies the server's channel details into the header. The audio starts by itself only once
     * per activity, because audioPending is then cleared. The user counts as admin when the reply
     * has pm >= 0 or creator is true. Optional fields are read in their own try blocks, so a
     * missing pm, creator or stats field does not stop the steps before or after it.
     */
    void applyBbsInfo()
    {
        Logger.log(TAG, "into setBbsInfoWidget!");

        if (bbsInfo != null)
        {
            try
            {
				String kindName = bbsInfo.getString("kind");
				nameView.setText(""+kindName);
				String user_num = bbsInfo.getString("user_num");
				jiaNumView.setText(user_num+"关注");
    
				int audioId = bbsInfo.getInt("audio_id");
				long audioLen = bbsInfo.getLong("audio_len");
    
				audioPlayer.setAudio(""+audioId, audioLen);
    
				// auto play audio in channel page
				if (audioLen > 0 && audioPending)
				{
					audioPending = false;
					audioPlayer.resetPlayer();
					audioPlayer.startPlayback();
				}
    
				imgId = bbsInfo.getString("img_id");
    
                loadLogo();

				// A local variable hiding the pm field, so the field set in handleResponse is left
				// alone.
				int pm = -1;
				try
				{
					if (bbsInfo.has("pm")) 
						pm = bbsInfo.getInt("pm");
				}
				catch (Exception e)
				{
				}
    
				boolean creator = false;
				try
				{
					if (bbsInfo.has("creator"))
						creator = bbsInfo.getBoolean("creator");
				}
				catch (Exception e)
				{
				}
    
				Logger.log(TAG, "pm:"+pm+" creator:"+creator);
    
				if (pm >= 0 || creator)
				{
					admin = true;
    
					editView.setVisibility(View.VISIBLE); 
				}
    
				try
				{
					int postNum = bbsInfo.getInt("post_num");
					int replyNum = bbsInfo.getInt("reply_num");
					desc = bbsInfo.getString("desc");
    
					descView.setText(""+desc);
					replyNumView.setText(replyNum+"参与");
					postNumView.setText(postNum+"主题");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the loaded logo bitmap as the view's background; a null bitmap leaves the current
     * background in place.
     */
    public class LogoImageCallback implements ImageCallback {

        View view = null;
        public LogoImageCallback(View v) {
            view = v;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap)
        {
            if (view != null && bitmap != null) {
                view.setBackgroundDrawable(new ImageDrawable(bitmap));
            }
        }
    };

    /**
     * Drops the list and adapter and rewinds paging. The next onPostsLoaded then builds a new
     * adapter instead of notifying the old one.
     */
    void resetState()
    {
		posts = null;
		adapter = null;

		page = 0;
		count = 0;
    }

    int minPostId = Integer.MAX_VALUE;
    /**
     * A page of -2 means the end has been reached, so the call only finishes a pending
     * pull-to-refresh and returns. The list offset is page * pageSize, e.g. page 2 with pageSize
     * 10 asks for begin 20 and plen 10. The full-screen loading view is shown when the list is
     * empty, and the footer spinner otherwise.
     */
    final void loadMore()
	{
		if (page == -2)
        {
            if (refreshing)
            {
                listView.onRefreshComplete();
            }
            refreshing = false;

			return;
        }

		if (loading)
			return;

		loading = true;

		count = (posts == null ? 0 : posts.size());

        loadResultView.setVisibility(View.GONE);

        if (count <= 0)
			loadingView.setVisibility(View.VISIBLE);
		else
            loadingStatus.showLoading();


		new HttpAsyncClient(kvStore).postByResource(
			sortLabelIds[sortIndex],
            new PostsCallback(this),
			new Object[]{"id", 				kindId, 
						 "gps_lng",			gpsLng, 
						 "gps_lat",			gpsLat,
						 "begin", 			page * pageSize, 
						 "plen", 			pageSize,
						 "addr",			addr
			}
		);
    }

    /**
     * The response is a failure when it is null or its ret is false. With nothing loaded, failure
     * shows the reason and resets the adapter. With posts already shown, a null response puts a
     * retry error in the footer, while ret false ends paging by setting page to -2.
     */
    void onPostsLoaded()
    {
        try
        {
            loadingStatus.hideStatus();

            if (response == null || !response.getBoolean("ret"))
            {
                if (count <= 0)
                {
                    String resultInfo = response != null ? ("原因："+response.getString("msg")) : "";
                    retInfoView.setText("获取帖子列表失败!"+resultInfo);
                    loadResultView.setVisibility(View.VISIBLE);

                    setupAdapter();
                }
                else
                {
                    if (response == null || response.getBoolean("ret"))
                    {
                        String resultInfo = response != null ? ("原因："+response.getString("msg")) : "";
                        loadingStatus.showError("获取帖子列表失败!"+resultInfo);
                    }
                    else
                    {
                        page = -2;
                    }
                }
                return;
            }

            // apply adapter first time
            if (adapter == null) {

                adapter = new KindListAdapter(this, posts);
                listView.setAdapter(adapter);
            }
            else {
                adapter.notifyDataSetChanged();
            }

            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);

            // count is the post total before this page, so a 10-post list that just grew to 20
            // selects row 10, the first new post. For an initial load, row 1 is selected instead.
            int selection = (count <= 0 ? 1 : count);

            if (posts != null && posts.size() > 0) {
                listView.setSelection(selection);
            }

            // The load-more footer is shown only while more pages remain.
            if (page != -2) {
                loadingStatus.showLoadMore();
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG,""+
                    (e != null ? e.getLocalizedMessage() : "null")
            );
        }
    }

    /**
     * For the first page, the op_area is also restored once pm >= 0. Each post is parsed into a
     * PostItem and its images are loaded with a placeholder at once. Paging ends when a page is
     * short: 7 items against a pageSize of 10 sets page to -2, while exactly 10 moves on to the
     * next page. A response that carries "kind" also holds the channel details, so it becomes
     * bbsInfo with its list removed and is applied to the header.
     */
    public void handleResponse() {

		JSONObject json = response;

        try
        {
            if (page == 0)
            {
                try
                {
                    pm = json.getInt("pm");

                    if (pm >= 0 && label != 0) {
                        opArea.getLayoutParams().height = opAreaHeight;
                        opArea.setLayoutParams(opArea.getLayoutParams());
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (json != null && json.getBoolean("ret"))
            {        
                JSONArray postList = json.getJSONArray("list");

                if (posts == null)
                    posts = new ArrayList<PostItem>();

                for (int ii=0; ii < postList.length(); ii++)
                {
                    JSONObject obj = postList.getJSONObject(ii);
                    PostItem item = new PostItem();

                    item.distance = obj.getInt("distance");
                    item.simple = obj.getString("simple");
                    item.createTime = obj.getLong("create_time");
                    item.editTime = obj.getLong("edit_time");
                    item.imgId = obj.getString("img_id");
                    item.postId = obj.getString("post_id");
                    item.replyNum = obj.getLong("reply_num");
                    item.subrNum = obj.getLong("subr_num");
                    item.subject = obj.getString("subject");
                    item.uid = obj.getString("uid");
                    item.userName = obj.getString("user_name");
                    item.audioId = obj.getString("audio_id");
                    item.audioLen = obj.getLong("audio_len");

                    item.defaultAvatar = defaultLogo;

                    // tx_id is optional; if it is missing the post has no avatar id.
                    try
                    {
                        item.txId = obj.getString("tx_id");
                    }
                    catch (Exception ex)
                    {
                        item.txId = null;
                    }

                    // An id of "0" or null means no image, so the drawable stays null. Index 0 in
                    // the callback sets the avatar and index 1 sets the post image.
                    item.avatarDrawable = (item.txId != null && !(item.txId.equals("0"))) ? new ImageDrawable(
                            imageFetcher.loadAvatar(item.txId,new PostImageCallback(item, 0))
                    ): null;
                    item.imgDrawable = (item.imgId != null && !(item.imgId.equals("0"))) ? new ImageDrawable(
                            imageFetcher.loadAvatar(item.imgId, new PostImageCallback(item, 1) )
                    ): null;

                    posts.add(item);
                }

                if (postList.length() < pageSize)
                {
                    page = -2;
                }
                else {
                    page++;
                }
            }

            // apply bbs info second time
            String kindName;
            try
            {
                kindName = response.getString("kind");
            }
            catch (Exception ex)
            {
                kindName = null;
            }
            if (kindName != null)
            {
                bbsInfo = response;
                if (bbsInfo != null)
                {
                    bbsInfo.remove("list");
                }
                applyBbsInfo();
            }
        }
		catch (Exception e) {
            loading = false;
			Logger.log(TAG, ""+e.getMessage());
		}

		return;

	};

    /**
     * Stores the loaded bitmap in the avatar (index 0) or the post image (any other index); a null
     * bitmap clears that slot. It then posts PostRunnable to the handler, so the list update runs
     * on the thread that owns the handler.
     */
    public class PostImageCallback implements ImageCallback {

        PostItem post = null;
        int index = 0;

        public PostImageCallback(PostItem post, int index)
        {
            this.post = post;
            this.index = index;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if (post != null)
            {
                if (bitmap == null)
                {
                    if (index == 0)
                        post.avatarDrawable = null;
                    else
                        post.imgDrawable = null;
                }
                else
                {
                    ImageDrawable d = new ImageDrawable(bitmap);
                    if (index == 0)
                        post.avatarDrawable = d;
                    else
                        post.imgDrawable = d;
                }

                handler.post(new PostRunnable(LbbsPostListActivity.this));
            }
        }
    }

    /**
     * Results with no data intent are ignored. Request code 1 replaces the location and address
     * sent by later loadMore calls. Request code 2 updates the name, audio and logo after a
     * successful edit.
     */
    @Override
    protected void onActivityResult(int requestCode,  
            int resultCode, 
            Intent data){ 
        if (data == null)
        {
            return;
        }

        Logger.log(TAG,"onActivityResult: req:"+requestCode+" ret:"+resultCode+" intent:"+data);

        if (requestCode == 0) {
        } else if (requestCode == 1)  { // update addr 
            gpsLng = data.getDoubleExtra("gps_lng", gpsLng); 
            gpsLat = data.getDoubleExtra("gps_lat", gpsLat); 
            addr = data.getStringExtra("loc_addr");

            String addr1 = StringUtil.formatDouble(gpsLng, 3);
            String addr2 = StringUtil.formatDouble(gpsLat, 3);

            if (addr != null && !addr.equals("null") && addr.length() >= 3)
            {
                String locAddr = addr;
            }

        } else if (requestCode == 2){ // edit bbs

            boolean update = data.getBooleanExtra("edit", false);

            if (update)
            {
                Logger.log(TAG,"into edit success!");
                nameView.setText(""+data.getStringExtra("kind"));

                String audioId= data.getStringExtra("audio_id");
                long audioLen = data.getLongExtra("audio_len",0);

                audioPlayer.setAudio(""+audioId, audioLen);
                imgId = data.getStringExtra("img_id");

                loadLogo();
            }
        } 
    }

	/**
	 * Asks for the next page when the last row is visible, e.g. first 5 plus 7 visible equals a
	 * total of 12. This happens only once at least one full page of posts is held. loadMore itself
	 * ignores calls while loading is set or after paging has ended.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
		{
			if (posts != null && posts.size() >= pageSize)
            {
				loadMore();
            }
		}
	}
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// Clicks report positions that count the header rows, so those are subtracted before
		// indexing posts; clicks on the header or footer fall outside the range and do nothing.
		position -= listView.getHeaderViewsCount();

        Logger.log(TAG, "list-pos:::"+position+" list-size:"+(posts != null ? posts.size() : 0));

		if (posts != null && (position < posts.size() && position >= 0))
		{
			PostItem item = posts.get(position);

			Intent postIntent = new Intent(LbbsPostListActivity.this, LbbsPostViewActivity.class);

			postIntent.putExtra("post_id", item.postId);
			postIntent.putExtra("kind", kind);
            postIntent.putExtra("user_name", item.userName);
            postIntent.putExtra("uid", item.uid);
			postIntent.putExtra("subject", item.subject);
			postIntent.putExtra("simple", item.simple);
            postIntent.putExtra("label", label);
            postIntent.putExtra("create_time", item.createTime);
            postIntent.putExtra("distance", item.distance);
            postIntent.putExtra("tx_id", item.txId);
            postIntent.putExtra("pm", pm);

			startActivity(postIntent);
		}

	}

    View.OnClickListener joinClickListener = new JoinPindaoClickListener(this);
    /**
     * True until the channel audio has started once by itself in applyBbsInfo.
     */
    boolean audioPending = true;

    /**
     * Created when the activity is built, so posted runnables run on the main thread, where view
     * changes must happen.
     */
    final Handler handler = new Handler();
    final Runnable refreshRunnable = new PostListResultRunnable(this);
}
