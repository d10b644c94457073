/*
 * Shows one forum post with its replies and lets the user follow its channel, reply, edit or
 * delete, like, collect, report and share. onCreate binds the fixed widgets, then initPage builds
 * the requesters, reads the post's fields from the intent extras and starts an AsyncJsonTask with
 * two setup runnables. loadThemeInfo asks for the post with its first reply page: onParse copies
 * the JSON into postInfo, visitors and replies, and onResult turns them into views. Reply, edit
 * and delete responses are kept in fields such as replyResult that onReplyResult and its siblings
 * read. Drafts survive recreation through a bundle under bundleKey.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.net.android.widget.PaintBoardLayout;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.cache.DataCache;
import selnotia.widget.EmojiInputLayout;
import selnotia.fromzjtxpost.adapter.ReplyAdapter;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.CsEntry;
import selnotia.imgtext.CsKeyUtil;
import selnotia.imgtext.CsSaver;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalInfoFactory;
import selnotia.imgtext.TextImageParser;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.lbbs.PostItem;
import selnotia.lbbs.Reply;
import selnotia.lbbs.SubReply;
import selnotia.lbbs.TextChecks;
import selnotia.log.AsyncJsonTask;
import selnotia.log.DisplayUtil;
import selnotia.log.FlagUtil;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.VisitorItem;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.CSShareLayout;
import selnotia.widget.CommEditText;
import selnotia.widget.CommTextView;
import selnotia.widget.LifecycleView;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.ReplyDialog;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsPostViewActivity extends LbbsBaseActivity implements AbsListView.OnScrollListener, PaintBoardLayout.ShakeListener,
        HttpRequester.RequestListener, CSShareLayout.PortalInfoProvider, LifecycleView.LifecycleCallback {
    /**
     * Key of the nested bundle that onSaveInstanceState writes and restoreFromBundle reads; both
     * sides must use the same key or the draft reply is lost.
     */
    public static String bundleKey = "ThemeActivity.bundlekey";
    /**
     * Static, so it is shared by every instance of this screen; refreshLocation sets it once
     * stored coordinates have been applied.
     */
    static boolean locationHinted = false;
    String audioKind;
    TextView editPostView;
    TextView deletePostView;
    TextView replyPostView;
    GridView visitorGrid;
    List<VisitorItem> visitors;
    HttpRequester mainRequest;
    LinearLayout backLayout;
    TextView rightTitle;
    Button replyButton;
    CommEditText replyEditor;
    String address;
    String kindId;
    String kind;
    double longitude;
    double latitude;
    TextView contentView;
    TextView nameView;
    TextView kindView;
    TextView descView;
    TextView timeView;
    TextView distanceView;
    TextView replyCountView;
    public String logTag = "ThemeActivity-TAG";
    PostItem postInfo = new PostItem();
    /**
     * True when the post's uid equals the current udid. It is set from the intent extras and again
     * in bindThemeViews after the server response; together with pmLevel >= 0 it shows edit and
     * delete and lets replies be managed.
     */
    boolean isOwner = false;
    /**
     * Management level from the post response's pm key; -1 means none known. While it is below 0
     * loadThemeInfo sends need_pm as "true", and any value of 0 or more grants the same rights as
     * owning the post.
     */
    int pmLevel = -1;
    Drawable defaultAvatar = null;
    List<Reply> replies = null;
    ReplyAdapter replyAdapter = null;
    View kindArea = null;
    ImageView logoView = null;
    TextView subjectView = null;
    View avatarView = null;
    View footerArea = null;
    View headerView = null;
    ListView listView = null;
    boolean ready = false;
    PindaoInfoCacher pindaoCacher = null;
    boolean joined = false;
    DataCache dataCache = null;
    View followArea = null;
    String audioId = null;
    long audioLen = 0L;
    AudioPlayLayout audioPlayer = null;
    View audioArea = null;
    ReplyDialog replyDialog = null;
    View visitorMore = null;
    LoadingStatusLayout loadingStatus = null;
    View loadingView = null;
    TextView loadText = null;
    View loadResult = null;
    TextView retInfo = null;
    View refreshButton = null;
    AvatarLoader imageLoader = null;
    CutImageLoader avatarLoader = null;
    CutImageLoader smallImageLoader = null;
    HttpRequester subReplyRequest = null;
    HttpRequester replyRequest = null;
    HttpRequester postRequest = null;
    HttpRequester repliesRequest = null;
    LifecycleView shareListener = null;
    PopupWindow popupWindow = null;
    View topArea = null;
    View bottomArea = null;
    /**
     * Index of the next reply page to ask for, where begin = page * pageSize. The value -2 marks
     * the end: parseReplies sets it after a short page and handleRepliesResponse after a not_have
     * answer, and loadMoreReplies then does nothing.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * Number of replies already held when the latest loadMoreReplies started.
     */
    int loadedBase = 0;
    /**
     * onActivityResult treats 1 as "refresh the post state" and any value other than 1 or 2 as
     * reopening the sub-reply dialog; onSaveInstanceState saves it so the right dialog can come
     * back.
     */
    int dialogId = 0; // 2: 编辑发言 3: 回复发言
    /**
     * Path of the replies service, picked by toggleReplyOrder; loadMoreReplies appends it to the
     * service path.
     */
    String repliesUrl = null;
    /**
     * Starts true only because initPage calls toggleReplyOrder once, leaving it false with
     * post_replys_url; onNewIntent runs initPage again and so flips the order back.
     */
    boolean lastRepliesFirst = true; // true: 最新回复在前
    /**
     * False while a post load runs and true once onResult has finished; handleRepliesResponse uses
     * it to show errors and jump to the first reply only for later reply responses.
     */
    boolean firstPage = false;
    DisplayUtil screenUtil = null;
    OnekeyShare shareDialog = null;
    EmojiInputLayout emojiInput = null;
    View emptyArea = null;
    ImageView sideLogo = null;
    TitleSimpleLayout titleLayout = null;
    View.OnClickListener followClick = new FollowPindaoClickListener(this);
    View.OnClickListener subjectClick = new SubjectClickListener(this);
    View.OnClickListener themeClick = new ThemeClickListener(this);
    /**
     * Set by loadThemeInfo and cleared at the start of onResult, so a second load cannot start
     * while one is in flight.
     */
    boolean loadingPage = false;
    JSONObject postResult = null;
    /**
     * Bound to the thread that creates the activity, the UI thread; image and visitor callbacks
     * post their view changes through it.
     */
    final Handler handler = new Handler();
    String replyContent = null;
    String replyAudioId = null;
    long replyAudioLen = 0L;
    boolean replySending = false;
    JSONObject replyResult = null;
    final Runnable replyResultRunnable = new ReplyResultRunnable(this);
    boolean repliesLoading = false;
    JSONObject repliesResult = null;
    HttpRequester.RequestListener replyCallback = new RepliesRequestListener(this);
    boolean deleteSending = false;
    JSONObject deleteResult = null;
    final Runnable deleteResultRunnable = new DeleteResultRunnable(this);
    Reply selectedReply = null;
    boolean editSending = false;
    JSONObject editResult = null;
    final Runnable editResultRunnable = new EditReplyResultRunnable(this);
    boolean deleteReplySending = false;
    JSONObject deleteReplyResult = null;
    final Runnable deleteReplyResultRunnable = new DeleteReplyResultRunnable(this);
    Reply replyTarget = null;
    SubReply selectedSubReply = null;
    /**
     * Visitor grid sizes computed in initVisitorGrid and read by VisitorAdapter when it inflates a
     * cell.
     */
    GridMetrics gridMetrics = new GridMetrics();
    // 赞、收藏、分享用到的状态（按帖子 id 记）
    Context appContext = null;
    ImageLoader likerLoader = null;
    boolean likeDone = true;
    View likeButton = null;
    TextView likeCountView = null;
    TextView likeSummaryView = null;
    /**
     * Three avatar slots for people who liked the post, filled in initButtons from liker1 to
     * liker3.
     */
    ImageView[] likerViews = new ImageView[3];
    List<String> likerImgIds = null;
    List<String> likerUids = null;
    Map<String, Boolean> supportMap = new HashMap<String, Boolean>();
    Map<String, Boolean> collectMap = new HashMap<String, Boolean>();
    List<Bitmap> shareBitmaps = new ArrayList<Bitmap>();
    /**
     * Holds bare numeric image ids, not URLs, taken from the [img:N] marks in postInfo.content by
     * collectImgIds.
     */
    List<String> imgUrls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.theme_layout2);
        // Called before any setup that uses DisplayUtil, such as the screenWidth read in
        // initVisitorGrid.
        DisplayUtil.init(this);
        replyEditor = (CommEditText) findViewById(R.id.text);
        emojiInput = (EmojiInputLayout) this.findViewById(R.id.emoji_input);
        emojiInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.biaoqing_ico));
        emojiInput.setListener(new EmojiClickListener(this));
        replyButton = (Button) findViewById(R.id.theme_reply_btn);
        replyButton.setOnClickListener(new ReplyButtonClickListener(this));
        backLayout = (LinearLayout) findViewById(R.id.theme_back);
        backLayout.setOnClickListener(new BackClickListener(this));
        rightTitle = (TextView) findViewById(R.id.theme_right_title);
        rightTitle.setOnClickListener(new PostViewShareClickListener(this));
        // initListView must come before initPage: it assigns loadingView and loadResult, and
        // loadThemeInfo returns without loading while loadingView is null.
        initListView();
        initPage(savedInstanceState);
    }

    /**
     * Builds this screen's per-post state; onCreate calls it with the saved bundle and onNewIntent
     * with null after swapping the intent. Each call creates fresh requesters and a new reply
     * dialog and flips the reply order once. loadIntentExtras runs before any request, since
     * postRequest and repliesRequest send postInfo.postId.
     */
    void initPage(Bundle savedInstanceState) {
        // The two write requesters use requestHelper, while the reading ones below use kvStore.
        subReplyRequest = new HttpRequester(this.requestHelper);
        replyRequest = new HttpRequester(this.requestHelper);
        defaultAvatar = this.getResources().getDrawable(R.drawable.nm);
        imageLoader = new AvatarLoader(LbbsPostViewActivity.this);
        avatarLoader = new CutImageLoader(LbbsPostViewActivity.this, 200, 200);
        smallImageLoader = new CutImageLoader(LbbsPostViewActivity.this, 100, 100);
        smallImageLoader.defaultResId = R.drawable.default_p_small;
        // The first call turns lastRepliesFirst from true to false and picks post_replys_url.
        toggleReplyOrder();
        loadIntentExtras();
        mainRequest = new HttpRequester(this.kvStore);
        postRequest = new HttpRequester(this.kvStore);
        // The activity itself parses and shows the post response through onParse and onResult;
        // replies go to replyCallback instead.
        postRequest.setListener(this);
        postRequest.setAsync(true);
        repliesRequest = new HttpRequester(this.kvStore);
        repliesRequest.setListener(replyCallback);
        repliesRequest.setAsync(true);
        initTitle();
        new AsyncJsonTask(new InitViewsRunnable(this), new PostViewInitRunnable(this, savedInstanceState)).execute();
        // Five seconds after the page is set up, SaveHistoryRunnable runs on the UI thread.
        handler.postDelayed(new SaveHistoryRunnable(this), 5000L);
        replyDialog = new ReplyDialog(LbbsPostViewActivity.this, R.style.CustomProgressDialog);
    }

    /**
     * Puts txt into the reply editor at the cursor. Inserting happens only when the cursor is
     * strictly inside the text; a cursor at the end or none (-1) appends. For "abc" with the
     * cursor at 1, "X" gives "aXbc"; with the cursor at 3 it gives "abcX". Afterwards the text is
     * set again and the cursor is moved to the end of the whole text. Null txt does nothing.
     */
    void insertText(String txt) {
        if (txt != null) {
            int s = replyEditor.getSelectionStart();
            Editable edit = replyEditor.getEditableText();
            if (s >= 0 && s < edit.length()) {
                edit.insert(s, txt);
            } else {
                edit.append(txt);
            }
            replyEditor.setText(replyEditor.getText());
            int npos = s + txt.length();
            if (replyEditor.getText() != null) {
                replyEditor.setSelection(replyEditor.getText().length());
            }
        }
    }

    /**
     * Binds the reply list and the load-progress and load-failure views; handleThemeInfo shows
     * loadResult with retInfo's message when the post cannot be loaded, and onScroll on this list
     * drives reply paging.
     */
    void initListView() {
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(this);
        loadingView = findViewById(R.id.loading);
        loadText = (TextView) findViewById(R.id.loadText);
        loadResult = findViewById(R.id.load_result);
        retInfo = (TextView) findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new PostRefreshClickListener(this));
    }

    /**
     * Inflates the post header and adds it above the replies.
     */
    void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.dgc_post_top_view, null);
        initAudioViews();
        initHeaderViews();

        // These three are looked up only after initHeaderViews has already called bindThemeViews,
        // which is why bindThemeViews null-checks the edit and delete views; they start hidden
        // here and later binds show them to owners and managers.
        deletePostView = (TextView) headerView.findViewById(R.id.del_post);
        editPostView = (TextView) headerView.findViewById(R.id.edit_post);
        replyPostView = (TextView) headerView.findViewById(R.id.r_post);

        deletePostView.setVisibility(View.GONE);
        editPostView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        editPostView.setOnClickListener(new EditPostClickListener(this));
        deletePostView.setOnClickListener(new DeletePostClickListener(this));
        replyPostView.setOnClickListener(new ReplyPostClickListener(this));

        visitorMore = headerView.findViewById(R.id.visitor_more);
        visitorGrid = (GridView) headerView.findViewById(R.id.visitor_gridview);
        visitorGrid.setSelector(R.anim.grid_light);
        // Stays hidden until initVisitorGrid finds at least 5 visitors for an owner or manager.
        visitorMore.setVisibility(View.GONE);
        visitorMore.setOnClickListener(new VisitorMoreClickListener(this));
    }

    /**
     * Gives the list an empty ReplyAdapter when no replies are held, so the header and footer
     * still show. replyAdapter is left null, so the next successful reply response creates a real
     * adapter; any exception here is ignored.
     */
    void showEmptyList() {
        try {
            if (replies == null || replies.size() == 0) {
                // 无回复时显示一个空列表
                listView.setAdapter(new ReplyAdapter(this, new ArrayList<Reply>(), handler));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shake events are only logged.
     */
    @Override
    public void onShake() {
        Logger.log(logTag, "into shakeNow!");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFromBundle(savedInstanceState);
    }

    /**
     * Reads back the draft saved by onSaveInstanceState. For a sub-reply draft (dialogId 3) it
     * looks up the saved reply id among the loaded replies; when the list is not loaded yet or
     * lacks the id, a placeholder Reply holding only that id becomes replyTarget so replyTo and
     * postSubReply still have an id to send. A null bundle or missing nested bundle leaves every
     * field unchanged.
     */
    void restoreFromBundle(Bundle savedInstanceState) {
        Logger.log(logTag, "into fromBundle");
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(bundleKey);
            if (state != null) {
                dialogId = state.getInt("show_dialog_id");
                replyContent = state.getString("content");
                replyAudioId = state.getString("audioId");
                replyAudioLen = state.getLong("audioLen");
                if (dialogId == 3) {
                    String replyId = state.getString("reply_id");
                    if (replyId != null) {
                        if (replies != null) {
                            for (int i = 0; i < replies.size(); i++) {
                                String id = replies.get(i).replyId;
                                if (id.equals(replyId)) {
                                    replyTarget = replies.get(i);
                                    Logger.log(logTag, "from savedInstanceState-replyId:" + id);
                                    break;
                                }
                            }
                        }
                        if (replyTarget == null) {
                            replyTarget = new Reply();
                            replyTarget.replyId = replyId;
                        }
                    }
                }
            }
        }
        Logger.log(logTag, "replyContent:" + replyContent + " rAudioId:" + replyAudioId + " rAudioLen:" + replyAudioLen);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 初始化页面
        initPage(null);
    }

    /** the intent that opens the view of post, with the extras loadIntentExtras reads */
    public static Intent intentFor(Context context, PostItem post) {
        Intent intent = new Intent(context, LbbsPostViewActivity.class);
        intent.putExtra("post_id", post.postId);
        intent.putExtra("kind", post.kind);
        intent.putExtra("kind_id", post.kindId);
        intent.putExtra("user_name", post.userName);
        intent.putExtra("uid", post.uid);
        intent.putExtra("subject", post.subject);
        // simple lands in postInfo.content, so the summary shows until the post response replaces
        // it with the full text.
        intent.putExtra("simple", post.simple);
        intent.putExtra("create_time", post.createTime);
        intent.putExtra("distance", post.distance);
        intent.putExtra("tx_id", post.txId);
        return intent;
    }

    /**
     * Fills postInfo with the fields known before the server answers; missing long extras become 0
     * and missing strings null. isOwner is decided here from the intent's uid and decided again
     * when bindThemeViews runs.
     */
    void loadIntentExtras() {
        Intent intent = this.getIntent();
        postInfo.subject = intent.getStringExtra("subject");
        postInfo.content = intent.getStringExtra("simple");
        postInfo.userName = intent.getStringExtra("user_name");
        postInfo.distance = intent.getLongExtra("distance", 0L);
        postInfo.createTime = intent.getLongExtra("create_time", 0L);
        postInfo.postId = intent.getStringExtra("post_id");
        postInfo.uid = intent.getStringExtra("uid");
        postInfo.txId = intent.getStringExtra("tx_id");
        isOwner = (postInfo.uid != null && postInfo.uid.equals(udid));
        postInfo.kind = intent.getStringExtra("kind");
        postInfo.kindId = intent.getStringExtra("kind_id");
    }

    /**
     * Identifies this post by id and subject; saveCache derives its CsSaver key from it, and the
     * audio player gets this activity as its source in handleThemeInfo.
     */
    @Override
    public PortalInfo getPortalInfo() {
        return PortalInfoFactory.create(postInfo.postId, postInfo.subject);
    }

    String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Both title buttons are shown and the operate button carries the refresh icon; its clicks go
     * to TitleOperateListener.
     */
    void initTitle() {
        titleLayout = (TitleSimpleLayout) this.findViewById(R.id.title_area);
        titleLayout.setOPListener(new TitleOperateListener(this));
        titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
        titleLayout.setButtonsVisible(true, true);
        titleLayout.setTitle(this.getString(R.string.dgc_post_title));
    }

    /**
     * Only opens the share panel through share.
     */
    void reloadAll() {
        share();
    }

    /**
     * Shows the panel with no preset platform and no silent sharing.
     */
    void share() {
        shareTo(null, false, true);
    }

    /**
     * Builds the OnekeyShare only on the first call and keeps it in shareDialog; later calls reuse
     * it untouched, so platform and silent take effect only on that first call. showShare false
     * prepares the dialog without opening it. The share link is built from postInfo.postId and the
     * ibg_kind string, and latitude and longitude are the last values refreshLocation set.
     */
    public void shareTo(String platform, final boolean silent, boolean showShare) {
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        OnekeyShare oks;
        if (shareDialog == null) {
            oks = new OnekeyShare();
        } else {
            oks = shareDialog;
        }
        if (shareDialog == null) {
            oks.setCallback(new ShareResultCallback(this));
            // 通知栏标题
            oks.setNotification(R.drawable.ic_launcher, this.getString(R.string.app_name));
            // 分享标题
            oks.setTitle(postInfo.subject);
            // 分享标题的超链接
            final String url = "http://m.share.example/post_view.jsp?id=" + postInfo.postId + "&k=" + this.getString(R.string.ibg_kind);
            oks.setTitleUrl(url);

            // 分享文本去掉内嵌图片标记
            String txt = postInfo.content.replaceAll("\\[img:[0-9]{1,15}\\]", " ").trim();
            oks.setText(txt.length() < 2 ? txt + "(分享来自" + this.getString(R.string.app_name) + ")" : txt);
            // The first image in the shown content is the share picture; without one the app logo
            // id is used.
            String imgid = TextImageParser.extractImgId(contentView);
            if (imgid == null) {
                imgid = this.getString(R.string.app_logo_id);
            }
            if (imgid != null) {
                oks.setImageUrl("http://img.share.example/img_service/comm/comm_img.jsp?id=" + imgid + "&w=100&h=100");
            }
            oks.setUrl(url);
            oks.setComment(this.getString(R.string.share_friend_info));
            oks.setSite(this.getString(R.string.app_name));
            oks.setSiteUrl(url);
            oks.setVenueName(this.getString(R.string.app_name));
            oks.setVenueDescription(this.getString(R.string.app_desc));
            oks.setLatitude((float) latitude);
            oks.setLongitude((float) longitude);
            // 是否直接分享
            oks.setSilent(silent);
            if (platform != null) {
                oks.setPlatform(platform);
            }
            // ShareContentCallback receives the same link and stripped text.
            oks.setShareContentCustomizeCallback(new ShareContentCallback(this, url, txt));
            oks.setCustomerLogo(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher),
                    this.getResources().getString(R.string.app_name), new CustomerLogoClickListener(this, oks));
        }
        shareDialog = oks;
        if (showShare) {
            oks.show(this);
        }
    }

    /**
     * Records this post under its portal key with the current time in whole seconds, then logs the
     * saver contents.
     */
    void saveCache() {
        CsSaver saver = new CsSaver(this.getApplicationContext());
        saver.save(new CsEntry(CsKeyUtil.keyOf(this.getPortalInfo()), System.currentTimeMillis() / 1000));
        Logger.log(logTag, "force-save-cs:" + saver.dump());
    }

    /**
     * true draws the followed state (remove icon, gray "已关注" label), false the follow state (add
     * icon, blue "关注"). Callers pass the current joined flag, not the action to take.
     */
    void updateFollowButton(boolean toFollow) {
        View imgView = followArea.findViewById(R.id.focus);
        TextView label = (TextView) followArea.findViewById(R.id.focus_tips);
        if (toFollow) {
            imgView.setBackgroundResource(R.drawable.dgc_pindao_del_icon);
            label.setText("已关注");
            label.setTextColor(getResources().getColor(R.drawable.dgc_pindao_jia_gray));
        } else {
            imgView.setBackgroundResource(R.drawable.dgc_pindao_jia_icon);
            label.setText("关注");
            label.setTextColor(getResources().getColor(R.drawable.dgc_comm_blue));
        }
    }

    /**
     * Binds the header's post views and listeners, adds the loading footer, then fills everything
     * from postInfo through bindThemeViews; it needs headerView inflated first.
     */
    void initHeaderViews() {
        subjectView = (TextView) headerView.findViewById(R.id.subject);
        subjectView.setOnClickListener(subjectClick);

        contentView = (TextView) headerView.findViewById(R.id.content);
        ((CommTextView) contentView).setImgGoodShow(true);

        subjectView.getPaint().setFakeBoldText(true);
        nameView = (TextView) headerView.findViewById(R.id.name);
        kindArea = headerView.findViewById(R.id.kind_area);
        logoView = (ImageView) headerView.findViewById(R.id.logo);
        descView = (TextView) headerView.findViewById(R.id.desc);
        kindView = (TextView) headerView.findViewById(R.id.kind);

        TextPaint tp = kindView.getPaint();
        if (tp != null) {
            tp.setFakeBoldText(true);
        }
        timeView = (TextView) headerView.findViewById(R.id.time);
        distanceView = (TextView) headerView.findViewById(R.id.distance);
        replyCountView = (TextView) headerView.findViewById(R.id.reply_num_tip);
        avatarView = headerView.findViewById(R.id.touxiang);
        replyCountView.setOnClickListener(new ReplyCountClickListener(this));

        followArea = headerView.findViewById(R.id.add_pd);
        followArea.setOnClickListener(followClick);

        loadingStatus = new LoadingStatusLayout(this);
        // The loading footer sits below the replies; handleRepliesResponse and loadMoreReplies
        // switch it between loading, error and hidden.
        listView.addFooterView(loadingStatus);
        loadingStatus.setOnClickListener(new LoadingFooterClickListener(this));

        AvatarClickListener avc = new AvatarClickListener(this);
        avatarView.setOnClickListener(avc);
        nameView.setOnClickListener(avc);

        kindArea.setOnClickListener(new PostKindClickListener(this));
        bindThemeViews();
    }

    /**
     * Flips between newest-first and oldest-first and picks the matching replies path; replies
     * already held are not reordered or reloaded here.
     */
    void toggleReplyOrder() {
        lastRepliesFirst = !lastRepliesFirst;
        repliesUrl = lastRepliesFirst ? this.getString(R.string.post_last_replys_url) : this.getString(R.string.post_replys_url);
    }

    /**
     * Runs RefreshPostCallback through an AsyncJsonTask with no first runnable; onActivityResult
     * uses it when dialogId is 1.
     */
    void refreshPostState() {
        new AsyncJsonTask(null, new RefreshPostCallback(this)).execute();
    }

    // 设置按钮
    void setOpButton(int layId, int layBgResId, int layImgNormalResId, int labelStrResId, View.OnClickListener op) {
        // layId is looked up in the activity layout, not the header, and must contain op_logo and
        // op_text children; background, icon, text and click handler are all replaced on each
        // call.
        View opArea = findViewById(layId);
        opArea.setBackgroundResource(layBgResId);
        View logo = opArea.findViewById(R.id.op_logo);
        TextView label = (TextView) opArea.findViewById(R.id.op_text);
        logo.setBackgroundResource(layImgNormalResId);
        label.setText(this.getString(labelStrResId));
        opArea.setOnClickListener(op);
    }

    /**
     * Wires the four bottom actions: reply, sort, share and return.
     */
    void initOpButtons() {
        setOpButton(R.id.op_reply, R.drawable.dgc_post_op_reply_bg_selector, R.drawable.dgc_post_op_reply_selector, R.string.dgc_post_op_reply, new ReplyPostClickListener(this));
        setOpButton(R.id.op_sort, R.drawable.dgc_post_op_sort_bg_selector, R.drawable.dgc_post_op_sort_selector, R.string.dgc_post_op_sort, new OpSortClickListener(this));
        setOpButton(R.id.op_share, R.drawable.dgc_post_op_share_bg_selector, R.drawable.dgc_post_op_share_selector, R.string.dgc_post_op_share, new OpShareClickListener(this));
        setOpButton(R.id.op_ret, R.drawable.dgc_post_op_ret_bg_selector, R.drawable.dgc_post_op_ret_selector, R.string.dgc_post_op_ret, new OpenDGCViewClickListener(this));
    }

    // 加载按钮状态
    void loadOperationState() {
        new AsyncJsonTask(null, new OperationStateCallback(this)).execute();
    }

    // 赞、收藏、举报按钮和赞过的人
    void initButtons() {
        // Needs headerView inflated, since every like, collect and report view is searched there;
        // loadOperationState is started only after all these views are bound.
        initOpButtons();
        appContext = getApplicationContext();
        likerLoader = new ImageLoader(this);
        likeButton = headerView.findViewById(R.id.like_btn);
        likeCountView = (TextView) headerView.findViewById(R.id.like_num);
        likeSummaryView = (TextView) headerView.findViewById(R.id.like_tips);
        likerViews[0] = (ImageView) headerView.findViewById(R.id.liker1);
        likerViews[1] = (ImageView) headerView.findViewById(R.id.liker2);
        likerViews[2] = (ImageView) headerView.findViewById(R.id.liker3);
        likeButton.setOnClickListener(new LikeClickListener(this));
        headerView.findViewById(R.id.collect_btn).setOnClickListener(new FavoriteClickListener(this));
        headerView.findViewById(R.id.report_btn).setOnClickListener(new ReportClickListener(this));
        headerView.setOnClickListener(themeClick);
        loadOperationState();
    }

    // 收藏(0)或举报(1)本帖
    void sendAct(int action, String reason) {
        // Without a login it shows the login prompt through isLoggedIn and sends nothing. Each
        // call uses its own requester with a PostActListener carrying the action, so a collect and
        // a report can be in flight at once without sharing a listener.
        if (!isLoggedIn()) {
            return;
        }
        HttpRequester req = new HttpRequester(kvStore);
        req.setListener(new PostActListener(this, action));
        req.request(R.string.bbs_act_add, "post_id", postInfo.postId, "uid", udid, "owner_uid", postInfo.uid,
                "action", action, "reason", reason, "act_kind", 1);
    }

    // 收起表情面板
    void resetPanels() {
        if (emojiInput != null) {
            emojiInput.showEmojiPanel(false);
        }
    }

    /**
     * Dismisses the popup only when it exists and is showing.
     */
    void closePanel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    void closeAll() {
        if (replyDialog != null) {
            replyDialog.dismiss();
        }
    }

    // 帖子正文里的图片 id，分享时取第一张
    void collectImgIds() {
        imgUrls.clear();
        if (postInfo.content == null) {
            return;
        }
        // Digits only, 1 to 15 of them: "a[img:12]b[img:7]" gives ["12", "7"], while a 16-digit
        // mark does not match. The list is cleared first, so calling again after an edit does not
        // duplicate ids.
        Matcher m = Pattern.compile("\\[img:([0-9]{1,15})\\]").matcher(postInfo.content);
        while (m.find()) {
            imgUrls.add(m.group(1));
        }
    }

    /**
     * Fills the shared reply dialog and shows it. It builds a non-cancelable dialog only when none
     * exists; initPage normally made one already, so those settings do not apply to that one. Null
     * content becomes empty text. Returns the dialog so callers can chain setTitle and
     * setActionButton.
     */
    ReplyDialog showAudioDialog(String title, String audioId, long audioLen, String content) {
        if (replyDialog == null) {
            replyDialog = new ReplyDialog(LbbsPostViewActivity.this, R.style.CustomProgressDialog);
            replyDialog.setOnKeyListener(null);
            replyDialog.setCancelable(false);
        }

        if (content == null) {
            content = "";
        }

        replyDialog.setContent(title, audioId, audioLen, content);
        replyDialog.show();

        return replyDialog;
    }

    /**
     * Saves dialogId and the dialog's current draft text and audio under bundleKey; with no dialog
     * the draft is empty text, empty audio id and length 0. The reply id is stored only for a
     * sub-reply draft with a target, matching what restoreFromBundle looks for.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log(logTag, "into onSaveInstanceState");
        Bundle state = new Bundle();
        state.putInt("show_dialog_id", dialogId);
        String draftText = replyDialog == null ? "" : replyDialog.getInputView().getText(), draftAudioId = replyDialog == null ? "" : replyDialog.getInputView().getAudioId();
        long draftAudioLen = replyDialog == null ? 0 : replyDialog.getInputView().getAudioLen();

        state.putString("content", draftText);
        state.putString("audioId", draftAudioId);
        state.putLong("audioLen", draftAudioLen);
        Logger.log(logTag, "content:" + draftText + "\t audioId:" + draftAudioId + "\t audioLen:" + audioLen);
        if (dialogId == 3 && replyTarget != null) {
            state.putString("reply_id", replyTarget.replyId);
        }
        outState.putBundle(bundleKey, state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws the header from postInfo; called once during header setup and again after each
     * successful post response.
     */
    void bindThemeViews() {
        Logger.log(logTag, "into setWidgetVal");

        // Recomputed because the server response may have replaced postInfo.uid.
        isOwner = (postInfo.uid != null && postInfo.uid.equals(udid));
        // The flag prefix is HTML, hence Html.fromHtml for the whole subject.
        subjectView.setText(Html.fromHtml(FlagUtil.getFlagText(postInfo.flag) + nullToEmpty(postInfo.subject)));
        contentView.setText(nullToEmpty(postInfo.content));

        new AsyncJsonTask(null, new VisitorGridRefreshRunnable(this)).execute();
        nameView.setText(nullToEmpty(postInfo.userName));
        // createTime is in seconds and TimeUtil takes milliseconds.
        timeView.setText(TimeUtil.formatTime(postInfo.createTime * 1000));
        postInfo.locAddr = postInfo.locAddr == null ? "" : postInfo.locAddr;
        distanceView.setText("于:" + postInfo.locAddr);
        // Replies and sub-replies are counted together: 3 replies and 2 sub-replies show "5评论",
        // and a total of 0 hides the view.
        replyCountView.setText((postInfo.replyNum + postInfo.subrNum) + "评论");
        if (postInfo.replyNum + postInfo.subrNum <= 0) {
            replyCountView.setVisibility(View.GONE);
        } else {
            replyCountView.setVisibility(View.VISIBLE);
        }

        kind = postInfo.kind;
        kind = kind == null ? "" : kind;

        kindView.setText(nullToEmpty(kind));
        descView.setText("" + postInfo.kindDesc);

        // A non-null return is applied at once; ImageViewCallback also sets logoView's background
        // whenever it receives a bitmap.
        Bitmap imgBp = smallImageLoader.loadImage(postInfo.kindImgId, new ImageViewCallback(logoView));

        if (imgBp != null) {
            logoView.setBackgroundDrawable(new ImageDrawable(imgBp));
        }

        // Membership is looked up by the kindId field and the huashuo_pd kind, the same key
        // FollowPindaoClickListener uses.
        joined = (pindaoCacher.indexOfItem(kindId, "huashuo_pd") < 0) ? false : true;
        updateFollowButton(joined);

        // Edit and delete are only ever shown here, never hidden again; the null checks cover the
        // first call, which runs before initHeader looks the views up.
        if (isOwner || pmLevel >= 0) {
            if (editPostView != null) {
                editPostView.setVisibility(View.VISIBLE);
            }

            if (deletePostView != null) {
                deletePostView.setVisibility(View.VISIBLE);
            }
        }
        loadAvatar();
    }

    /**
     * A txId of null or "0" means no avatar, and the current background stays.
     */
    void loadAvatar() {
        ImageDrawable avatar = null;
        if (postInfo.txId != null && !postInfo.txId.equals("0")) {
            avatar = new ImageDrawable(imageLoader.loadImage(postInfo.txId, new ImageViewCallback(avatarView)));
        }
        if (avatar != null) {
            avatarView.setBackgroundDrawable(avatar);
        }
    }

    void initAudioViews() {
        audioPlayer = (AudioPlayLayout) headerView.findViewById(R.id.play_audio);
        audioArea = headerView.findViewById(R.id.audio_play_area);
    }

    /**
     * Request codes above 100 come back to a reply draft: when the dialog is gone it is rebuilt
     * from dialogId (1 refreshes the post state, 2 reopens the edit dialog, anything else reopens
     * the sub-reply dialog for replyTarget) and refilled from the saved draft fields. A RESULT_OK
     * result is then passed on to the dialog's image upload layout when it has one.
     */
    @Override
    public void onActivityResult(int req, int ret, Intent extra) {
        Logger.log(logTag, "onActivityResult: req:" + req + " ret:" + ret + " intent:" + extra);

        if (req > 100) {
            if (replyDialog == null) {
                if (dialogId == 1) {
                    refreshPostState();
                } else if (dialogId == 2) {
                    editReply(replyContent);
                } else {
                    replyTo(replyTarget);
                }

                // Sub-reply drafts use the sub_reply kind and every other dialog post_reply,
                // matching replyTo and editReply.
                String kind = dialogId == 3 ? "sub_reply" : "post_reply";
                replyDialog.setContent(kind, replyAudioId, replyAudioLen, replyContent);
            }
            if (replyDialog.getInputView().getImgUploadWidget().getImgUploadLayout() == null) {
                replyDialog.getInputView().getImgUploadWidget().refresh();
            }
        }
        if (ret == RESULT_OK) {
            if (replyDialog.getInputView().getImgUploadWidget().getImgUploadLayout() != null) {
                replyDialog.getInputView().getImgUploadWidget().getImgUploadLayout().onActivityResult(req, ret, extra);
                replyDialog.getInputView().getImgUploadWidget().refresh();
            }
        }
    }

    // 该方法只能用于涉及修改帖子的操作验证
    boolean isLoggedIn() {
        // A login counts only when the stored login_phone equals ibg_udid; udid is refreshed from
        // storage on each call as a side effect. On failure it shows the login prompt and returns
        // false, so callers just return.
        String phone = kvStore.getValue("login_phone");
        udid = kvStore.getValue("ibg_udid");
        Logger.log(logTag, "udid:" + phone + " ibg_udid:" + udid);
        if (phone == null || !phone.equals(udid)) {
            MessageDialog.create(this).setTitle("请先登录帐号")
                    .setMessage(getResources().getString(R.string.not_login_info2))
                    .setButton(1, new LoginDialogCallback(this)).setButton(4, null).show();
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation; only the 删除 button goes on to DeletePostConfirmListener, while cancel
     * just closes the dialog.
     */
    void confirmDeletePost() {
        new AlertDialog.Builder(this).setTitle("确定删除帖子吗？")
                .setMessage("删除后将无法恢复！")
                .setPositiveButton("删除", new DeletePostConfirmListener(this)).setNegativeButton("取消", null).create().show();
    }

    /**
     * Requests the post together with its first pageSize replies (begin 0). It refuses while the
     * list views are not bound or a load is running, and resets firstPage so the reply handling in
     * onResult treats this as the opening load.
     */
    final void loadThemeInfo() {
        if (loadingView == null || loadingPage) {
            return;
        }

        loadingPage = true;
        firstPage = false;
        loadingView.setVisibility(View.VISIBLE);
        loadResult.setVisibility(View.GONE);
        // Fills longitude, latitude and address, which go into the request.
        refreshLocation();
        // need_pm is "true" only while pmLevel is below 0, so the pm level is asked for until one
        // is known; with pmLevel -1 the request carries "true".
        postRequest.request(R.string.post_info2_url,
                new Object[]{"post_id", postInfo.postId, "uid", udid, "need_pm", "" + (pmLevel < 0),
                        "gps_lng", longitude, "gps_lat", latitude, "addr", address,
                        "begin", 0, "len", pageSize,
                        "need_flag", true});
    }

    @Override
    public void onRequestStart() {
    }

    /**
     * Only fills fields, no views. updateThemeFromJson goes first so the pm level from this same
     * response already reaches each reply's canManage in parseReplies.
     */
    @Override
    public boolean onParse(JSONObject resultDic) {
        this.updateThemeFromJson(resultDic);
        handleVisitors(resultDic);
        parseReplies(resultDic);
        return true;
    }

    /**
     * Applies what onParse stored: handleThemeInfo needs the post fields, initVisitorGrid the
     * visitors list and handleRepliesResponse the parsed replies, so onParse's work must be done
     * first. firstPage becomes true only at the end, so during this call no reply-list error is
     * shown and no jump to the first reply happens.
     */
    @Override
    public boolean onResult(JSONObject resultDic) {
        loadingPage = false;
        loadingView.setVisibility(View.GONE);
        handleThemeInfo(resultDic);
        initVisitorGrid();
        handleRepliesResponse(resultDic);
        showEmptyList();
        firstPage = true;
        return true;
    }

    /**
     * On success shows or hides the audio player, redraws the header and collects image ids. On
     * failure a not_have answer closes the screen with a "post does not exist" toast; anything
     * else shows the failure text with the server msg. A null response takes the failure path:
     * reading not_have throws and is ignored, msg is empty, and only the failure text shows.
     */
    void handleThemeInfo(JSONObject jo) {
        try {
            if (jo != null && jo.getBoolean("ret")) {
                // Audio counts only with a positive length and an id other than null or "0".
                if (audioLen > 0 && audioId != null && !audioId.equals("0")) {
                    audioPlayer.setAudio(audioId, audioLen);
                    audioArea.setVisibility(View.VISIBLE);
                    audioPlayer.setVisibility(View.VISIBLE);
                    audioPlayer.setShareFromCSListener(this);
                } else {
                    audioArea.setVisibility(View.GONE);
                }
                bindThemeViews();
                collectImgIds();
                // page has already been advanced by parseReplies: a full first page leaves 1 and a
                // short one -2, and both give focus to the subject.
                if (page <= 1) {
                    subjectView.setFocusable(true);
                    subjectView.setFocusableInTouchMode(true);
                    subjectView.requestFocus();
                }
            } else {
                boolean nofind = false;
                try {
                    nofind = jo.getBoolean("not_have");
                } catch (Exception e) {
                }
                if (nofind) {
                    Toast.makeText(this, "帖子不存在", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String msg = jo != null ? "原因:" + jo.getString("msg") : "";
                    retInfo.setText("获取帖子信息失败！" + msg);
                    loadResult.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the replies parsed into replies. The adapter is made once around that list object, so
     * later pages only need notifyDataSetChanged; the list's scroll state is saved and restored
     * around it so appended rows do not move the view.
     */
    void handleRepliesResponse(JSONObject jo) {
        loadingStatus.hideStatus();
        try {
            if (jo != null && jo.getBoolean("ret")) {
                JSONArray list = jo.getJSONArray("list");
                if (list.length() < pageSize) {
                    loadingStatus.hideStatus();
                }
                // 首次加载才设置适配器
                if (replyAdapter == null) {
                    replyAdapter = new ReplyAdapter(this, replies, handler);
                    listView.setAdapter(replyAdapter);
                } else {
                    Parcelable p = listView.onSaveInstanceState();
                    replyAdapter.notifyDataSetChanged();
                    listView.onRestoreInstanceState(p);
                }

                // Jumps to the first reply, just below the headers, only for a later response
                // while page is at most 1 and no more than one page is held.
                if (firstPage && page <= 1 && (replies == null || replies.size() <= pageSize)) {
                    listView.setSelection(listView.getHeaderViewsCount());
                }
            } else {
                boolean nofind = false;
                try {
                    nofind = jo.getBoolean("not_have");
                } catch (Exception e) {
                }
                // not_have marks the end of the replies, and page -2 stops loadMoreReplies. Other
                // failures show an error in the footer, but only after the first post load has
                // finished.
                if (jo != null && nofind) {
                    page = -2;
                    loadingStatus.hideStatus();
                } else {
                    String msg = jo != null ? "原因:" + jo.getString("msg") : "";
                    if (firstPage) {
                        loadingStatus.showError("获取评论列表失败！" + msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a successful post response into postInfo and the activity's audio and pm fields.
     * Required keys sit directly in the outer try, so one missing key stops the copy at that point
     * and keeps older values for everything after it. Optional groups have their own try: a
     * missing xid after xlen still updates audioLen, and an absent pm leaves pmLevel as it was.
     */
    void updateThemeFromJson(JSONObject jo) {
        Logger.log(logTag, "json-str:" + jo);
        try {
            if (jo != null && jo.getBoolean("ret")) {
                postInfo.content = jo.getString("content");
                postInfo.createTime = jo.getLong("create_time");
                postInfo.editTime = jo.getLong("edit_time");
                postInfo.uid = jo.getString("uid");
                postInfo.userName = jo.getString("user_name");
                try {
                    postInfo.kind = jo.getString("kind");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postInfo.kindId = jo.getString("kind_id");
                // The kindId field used for following is taken from here.
                kindId = postInfo.kindId;
                postInfo.replyNum = jo.getLong("reply_num");
                postInfo.subrNum = jo.getLong("subr_num");
                postInfo.subject = jo.getString("subject");
                postInfo.txId = jo.getString("tx_id");
                // flag defaults to 0 when absent.
                postInfo.flag = jo.has("flag") ? jo.getInt("flag") : 0;
                try {
                    audioLen = jo.getLong("xlen");
                    audioId = jo.getString("xid");
                    audioKind = jo.getString("xkind");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    postInfo.locAddr = jo.getString("addr");
                } catch (Exception e) {
                }
                try {
                    postInfo.kindDesc = jo.getString("k_desc");
                    postInfo.kindImgId = jo.getString("k_imgid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (jo.has("pm")) {
                        this.pmLevel = jo.getInt("pm");
                    }
                    Logger.log(logTag, "kind_pm:" + pmLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log(logTag, "kind_pm:" + pmLevel);
            }
        } catch (Exception e) {
            Logger.log(logTag, "" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sets longitude, latitude and address for outgoing requests. Values missing from the
     * application store throw on the cast or unboxing; each is caught and logged and the previous
     * value stays, 0.0 at first. When |lng| + |lat| is below 0.1, for example 0.0 and 0.0 or 0.03
     * and 0.05, the coordinates count as unknown and the stored strings gps_lng, gps_lat and
     * loc_addr are tried instead.
     */
    void refreshLocation() {
        double savedLat = 0;
        SelnotiaApplication app = (SelnotiaApplication) this.getApplication();
        try {
            longitude = (Double) app.getValue("gps_lng");
        } catch (Exception e) {
            Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
        }
        try {
            latitude = (Double) app.getValue("gps_lat");
        } catch (Exception e) {
            Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
        }
        try {
            address = (String) app.getValue("loc_addr");
        } catch (Exception e) {
            Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
        }
        if (Math.abs(longitude) + Math.abs(latitude) < 0.1) {
            Logger.log(logTag, "from the selnotiaDb  get last gps_info!");

            String lngStr = kvStore.getValue("gps_lng");
            String latStr = kvStore.getValue("gps_lat");
            // savedLng and savedLat default to 0 for missing or non-numeric stored values and are
            // used only to format the tip text.
            double savedLng = StringUtil.isNumeric(lngStr) ? Double.parseDouble(lngStr) : 0;
            if (StringUtil.isNumeric(latStr)) {
                savedLat = Double.parseDouble(latStr);
            }
            address = kvStore.getValue("loc_addr");

            // Stored coordinates are applied only when both values are numeric. An address that is
            // missing, the text "null", or shorter than 3 characters becomes "未知地点".
            if (StringUtil.isNumeric(lngStr) && StringUtil.isNumeric(latStr)) {
                // Example: stored "116.40" and "39.90" replace both coordinates; if either is not
                // numeric both keep their current values. address was already replaced by the
                // stored value above, whether or not the coordinates apply.
                longitude = Double.parseDouble(lngStr);
                latitude = Double.parseDouble(latStr);
                address = (address == null || address.equals("null") || address.length() < 3 ? "未知地点" : address);
                String tip = address + "(" + StringUtil.formatDouble(savedLng, 2) + "," + StringUtil.formatDouble(savedLat, 2) + ")";
                if (!locationHinted) {
                }
                // Set on every successful fallback, not only the first.
                locationHinted = true;
            }
        }

        String tip = (address == null || address.equals("null") || address.length() < 3 ? "未知地点" : address)
                + "(" + StringUtil.formatDouble(longitude, 3) + "," + StringUtil.formatDouble(latitude, 3) + ")";
    }

    /**
     * Posts a new top-level reply with the dialog's audio and the current location. It needs a
     * login and an open dialog input. A voice clip with an id and a positive length is enough;
     * otherwise text must pass TextChecks.isValidText. replySending blocks a second send and is
     * not cleared here.
     */
    void sendReply(String text) {
        if (!isLoggedIn()) {
            return;
        }

        if (replyDialog == null || replyDialog.getInputView() == null) {
            return;
        }

        if (!((replyDialog.getInputView().getAudioId() != null && replyDialog.getInputView().getAudioLen() > 0) || TextChecks.isValidText(text))) {
            new AlertDialog.Builder(this).setTitle("发言不能为空").setMessage("请输入两个字符以上文字或者一段语音。")
                    .setPositiveButton("确定", null).create().show();
            return;
        }

        if (!replySending) {
            replySending = true;
            refreshLocation();
            // The server receives text, but onReplyResult builds the local copy from replyContent,
            // replyAudioId and replyAudioLen, so those fields must hold the same draft.
            new HttpAsyncClient(kvStore).postByResource(R.string.new_reply_plus_url, new NewReplyCallback(this),
                    new Object[]{"post_id", postInfo.postId,
                            "content", text,
                            "uid", udid, "gps_lng", longitude,
                            "gps_lat", latitude, "addr", address,
                            "xid", replyDialog.getInputView().getAudioId(),
                            "xlen", replyDialog.getInputView().getAudioLen(),
                            "xkind", "audio"});
        }
    }

    /**
     * Adds the confirmed reply to the list without reloading. Its layer is one past the post's
     * reply count, so with replyNum 7 the new reply is layer 8 and replyNum becomes 8; the time is
     * in seconds.
     */
    void onReplyResult() {
        JSONObject jo = replyResult;
        try {
            if (jo != null && jo.getBoolean("ret")) {
                replyEditor.setText("");

                Toast.makeText(this, "评论成功", Toast.LENGTH_LONG).show();
                // 将新回复直接加入回复列表
                Reply newR = new Reply();
                newR.replyId = jo.getString("reply_id");
                newR.replyTime = System.currentTimeMillis() / 1000;
                newR.content = replyContent;
                newR.uid = udid;
                newR.userName = kvStore.getValue("user-name");
                newR.layer = postInfo.replyNum + 1;
                newR.postId = postInfo.postId;
                newR.isMine = true;
                newR.expanded = false;
                postInfo.replyNum += 1;
                newR.audioId = replyAudioId;
                newR.audioKind = "audio";
                newR.audioLen = replyAudioLen;
                newR.txId = kvStore.getValue("user-img-id");
                if (newR.txId != null && !newR.txId.equals("0")) {
                }

                int sel = listView.getHeaderViewsCount();
                // With no replies held there is nothing to insert into, so the list is reset and
                // paging starts over from the server.
                if (replies == null || replies.size() == 0) {
                    resetReplies();
                    loadMoreReplies();
                } else {
                    // Newest-first puts it at index 0 and keeps the selection on the first row
                    // below the headers. Oldest-first appends it: with one header and 5 replies,
                    // the list grows to 6 and the selection becomes 1 + 5 = 6, the new reply.
                    if (lastRepliesFirst) {
                        replies.add(0, newR);
                    } else {
                        replies.add(newR);
                        sel += (replies.size() - 1);
                    }

                    replyAdapter.notifyDataSetChanged();
                }
                replyCountView.setText((postInfo.replyNum + postInfo.subrNum) + "评论");
                replyCountView.setVisibility(View.VISIBLE);
                listView.setAdapter(replyAdapter);
                listView.setSelection(sel);

                // The draft is cleared only after success; a failure keeps it for another try.
                replyContent = "";
                replyAudioId = "0";
                replyAudioLen = 0;
                replyDialog.getInputView().setAudioInfo("", null, 0);
                replyDialog.dismiss();
            } else {
                String msg = jo != null ? "原因:" + jo.getString("msg") : "";
                Toast.makeText(this, "发言失败" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets all replies and the adapter and restarts paging at page 0, which also clears the -2
     * end mark.
     */
    void resetReplies() {
        this.replies = null;
        replyAdapter = null;
        page = 0;
        loadedBase = 0;
    }

    /**
     * Requests the next reply page. It does nothing at the end mark (-2) or while a page is
     * loading; repliesLoading is set here, and parseReplies clears it only when parsing throws.
     * begin is page * pageSize, so page 2 with size 10 asks for items 20 to 29.
     */
    void loadMoreReplies() {
        if (page == -2 || repliesLoading) {
            return;
        }

        repliesLoading = true;
        loadedBase = replies == null ? 0 : replies.size();

        loadingStatus.showLoading();

        // The full address joins plain http, the service path and repliesUrl, so a sort change
        // applies from the next page.
        String url = "http://" + urlBuilder.getServicePath() + repliesUrl;
        Logger.log(logTag, "url:" + url);
        repliesRequest.requestUrl(url,
                new Object[]{"post_id", postInfo.postId,
                        "begin", page * pageSize,
                        "len", pageSize});
    }

    /**
     * Appends the replies of a successful response to replies, creating the list if needed. A page
     * of exactly pageSize items advances page and a shorter one sets -2, so 10 items move page
     * from 0 to 1 and 7 items end paging. If an item throws, the items before it stay, page is not
     * changed and repliesLoading is cleared.
     */
    void parseReplies(JSONObject jo) {
        try {
            if (jo != null && jo.getBoolean("ret") && jo.has("list")) {
                JSONArray list = jo.getJSONArray("list");
                if (replies == null) {
                    replies = new ArrayList<Reply>();
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    Reply reply = new Reply();
                    reply.content = item.getString("content");
                    reply.replyTime = item.getLong("reply_time");
                    reply.editTime = item.getLong("edit_time");
                    reply.postId = postInfo.postId;
                    reply.replyId = item.getString("reply_id");
                    reply.uid = item.getString("uid");
                    reply.userName = item.getString("user_name");
                    int layer = item.getInt("layer");
                    // Layer 0 from the server is replaced by the position in the list: into an
                    // empty list three such replies become layers 1, 2 and 3.
                    reply.layer = (layer == 0) ? replies.size() + 1 : layer;

                    reply.isMine = reply.uid != null && reply.uid.equals(udid);
                    // isOwner here still comes from the intent or the last bindThemeViews, while
                    // pmLevel already includes this response.
                    reply.canManage = isOwner || pmLevel >= 0;
                    try {
                        reply.txId = item.getString("tx_id");
                        reply.audioId = item.getString("xid");
                        reply.audioLen = item.getLong("xlen");
                        reply.audioKind = item.getString("xkind");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each reply's sub-replies come from its own sub_list.
                    parseSubReplies(reply, item);
                    replies.add(reply);
                }
                if (list.length() < pageSize) {
                    page = -2;
                } else {
                    page++;
                }
            }
        } catch (Exception e) {
            repliesLoading = false;
            Logger.log(logTag, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole post after a login check, sending the post owner's uid rather than the
     * viewer's; deleteSending blocks repeats and is not reset here.
     */
    void deletePost() {
        if (!isLoggedIn()) {
            return;
        }

        if (deleteSending) {
            return;
        }
        deleteSending = true;

        new HttpAsyncClient(kvStore).postByResource(R.string.del_post_url, new DeletePostCallback(this),
                new Object[]{"post_id", postInfo.postId, "uid", postInfo.uid});
    }

    /**
     * Success closes the screen; a failure keeps it open with the server's reason in a toast.
     */
    void onDeleteResult() {
        JSONObject jo = this.deleteResult;
        try {
            if (jo != null && jo.getBoolean("ret")) {
                Toast.makeText(this, "删帖成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String msg = jo != null ? "原因:" + jo.getString("msg") : "";
                Toast.makeText(this, "删帖失败" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog as an edit of selectedReply, starting from that reply's audio, or from the
     * saved draft audio when no reply is selected, with msg as text. dialogId 2 lets
     * onActivityResult reopen it.
     */
    void editReply(String msg) {
        showAudioDialog("post_reply", selectedReply != null ? selectedReply.audioId : replyAudioId,
                selectedReply != null ? selectedReply.audioLen : replyAudioLen, msg).setTitle("编辑发言").setActionButton(1, "保存", new EditReplySaveCallback(this));
        dialogId = 2;
    }

    /**
     * Sends the edit of selectedReply. Validity is judged on the dialog's current audio or
     * replyContent, but the request carries replyContent, replyAudioId and replyAudioLen, so those
     * fields must hold the draft. editSending blocks repeats.
     */
    void submitEdit() {
        if ((replyDialog.getInputView().getAudioId() != null && replyDialog.getInputView().getAudioLen() > 0) || TextChecks.isValidText(replyContent)) {
            if (!editSending) {
                editSending = true;
                new HttpAsyncClient(kvStore).postByResource(R.string.edit_post_reply_plus_url, new EditReplyCallback(this),
                        new Object[]{"reply_id", selectedReply.replyId, "uid", selectedReply.uid, "content", replyContent,
                                "xid", replyAudioId, "xlen", replyAudioLen, "xkind", "audio"});
            }
        } else {
            new AlertDialog.Builder(this).setTitle("内容不能为空").setMessage("请输入两个字符以上文字或者一段语音。")
                    .setPositiveButton("确定", null).create().show();
        }
    }

    /**
     * Writes the saved values into selectedReply so the row changes without a reload, then resets
     * the dialog's audio, closes it and recalculates the list height.
     */
    void onEditResult() {
        JSONObject jo = this.editResult;
        try {
            if (jo != null && jo.getBoolean("ret")) {
                Toast.makeText(this, "保存修改成功！", Toast.LENGTH_SHORT).show();
                selectedReply.content = replyContent;
                selectedReply.audioId = replyAudioId;
                selectedReply.audioLen = replyAudioLen;
                selectedReply.audioKind = "audio";

                replyAdapter.notifyDataSetChanged();
                replyDialog.getInputView().setAudioInfo("", null, 0);
                replyDialog.dismiss();
                ListViewUtil.setListViewHeight(listView);
            } else {
                String msg = jo != null ? "原因：" + jo.getString("msg") : "";
                Toast.makeText(this, "保存修改失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes selectedReply, which DeleteClickListener sets before the confirm dialog. It sends
     * the reply author's uid and has no login check; deleteReplySending blocks repeats.
     */
    void deleteReply() {
        if (deleteReplySending) {
            return;
        }
        deleteReplySending = true;

        new HttpAsyncClient(kvStore).postByResource(R.string.del_post_reply_url, new DeleteReplyCallback(this),
                new Object[]{"reply_id", selectedReply.replyId, "uid", selectedReply.uid});
    }

    /**
     * Removes the reply from replies on success; that list also backs replyAdapter, so notifying
     * it redraws the rows.
     */
    void onDeleteReplyResult() {
        JSONObject jo = this.deleteReplyResult;
        try {
            if (jo != null && jo.getBoolean("ret")) {
                Toast.makeText(this, "删除发言成功！", Toast.LENGTH_SHORT).show();
                replies.remove(selectedReply);
                replyAdapter.notifyDataSetChanged();
            } else {
                String msg = jo != null ? "原因：" + jo.getString("msg") : "";
                Toast.makeText(this, "删除言失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog as a sub-reply to reply, keeping any saved draft text and audio.
     * replyTarget and dialogId 3 let onSaveInstanceState keep the reply id across recreation. A
     * null reply is ignored.
     */
    public void replyTo(Reply reply) {
        if (reply == null) {
            return;
        }
        this.replyTarget = reply;
        showAudioDialog("sub_reply", replyAudioId, replyAudioLen, replyContent).setTitle("回复该发言").setActionButton(1, "回复", new SubReplyDialogCallback(this, reply));
        replyDialog.getInputView().setSubReply(true, this);
        dialogId = 3;
    }

    /**
     * Sends a sub-reply after a login check. The shared subReplyRequest gets a new
     * SubReplyCallback with this reply and content on each call, so the local copy is added to the
     * right reply when the server answers.
     */
    void postSubReply(Reply reply, final String content) {
        if (!isLoggedIn()) {
            return;
        }
        subReplyRequest.setListener(new SubReplyCallback(reply, content));
        refreshLocation();
        subReplyRequest.request(R.string.post_sub_reply_url,
                new Object[]{"reply_id", reply.replyId, "content", content, "uid", udid, "gps_lng", longitude,
                        "gps_lat", latitude, "addr", address});
    }

    /**
     * Rebuilds reply.subReplies from the item's sub_list. It stays null when the key is missing or
     * the array is empty; an entry that throws ends the loop and keeps the entries before it,
     * since the exception is swallowed.
     */
    void parseSubReplies(Reply reply, JSONObject jo) {
        if (reply == null || jo == null) {
            return;
        }

        reply.subReplies = null;
        try {
            JSONArray jArr = jo.getJSONArray("sub_list");
            Logger.log(logTag, "sub_list-jarr:" + jArr.length());
            if (jArr != null && jArr.length() > 0) {
                reply.subReplies = new ArrayList<SubReply>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject item = jArr.getJSONObject(i);

                    SubReply sr = new SubReply();
                    sr.uid = item.getString("uid");
                    // A sub-reply is manageable by its author, by any pm level and by the post
                    // owner.
                    sr.canManage = (udid.equals(sr.uid) || pmLevel >= 0 || isOwner);
                    sr.content = item.getString("content");
                    sr.replyId = reply.replyId;
                    sr.replyTime = item.getLong("reply_time");
                    sr.subId = item.getString("sub_id");
                    sr.txId = item.getString("tx_id");
                    sr.userName = item.getString("user_name");
                    if (sr.txId != null && !sr.txId.equals("0")) {
                    }

                    reply.subReplies.add(sr);
                }
                Logger.log(logTag, "sub_list-slist:" + reply.subReplies.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for more replies when the last item, the footer, is visible and at least one full page
     * is held. With 1 header, 10 replies and the footer, 12 items, a first visible index of 6 plus
     * 6 visible reaches 12 and triggers a load. onScroll fires repeatedly, so loadMoreReplies'
     * guards keep this to one request at a time.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
                && replies != null && replies.size() >= pageSize) {
            loadMoreReplies();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    void handleVisitors(JSONObject jo) {
        parseVisitorList(jo, "visitorlist");
    }

    /**
     * For the visitorlist key it assigns a fresh list to visitors before anything else, so even a
     * null or failed response leaves an empty, non-null list for initVisitorGrid. uid, name and
     * tx_id are required per entry; creator, distance and save_time are optional. An exception
     * stops the loop and keeps the visitors already added.
     */
    void parseVisitorList(JSONObject jo, String visitorList) {
        List<VisitorItem> list = null;
        if (visitorList.equals("visitorlist")) {
            list = visitors = new ArrayList<VisitorItem>();
        }

        if (jo == null) {
            return;
        }
        try {
            if (jo.getBoolean("ret")) {
                JSONArray jsonList = jo.getJSONArray(visitorList);
                for (int i = 0; i < jsonList.length(); i++) {
                    JSONObject item = jsonList.getJSONObject(i);
                    // 用户id,名称,头像
                    VisitorItem visitor = new VisitorItem();
                    if (item.has("pm")) {
                        visitor.pm = item.getInt("pm");
                    }
                    visitor.uid = item.getString("uid");
                    visitor.name = item.getString("name");
                    visitor.defaultAvatar = defaultAvatar;
                    visitor.txId = item.getString("tx_id");
                    visitor.creator = false;
                    try {
                        if (item.has("creator")) {
                            visitor.creator = item.getBoolean("creator");
                            visitor.createTime = item.getLong("create_time");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        visitor.distance = item.getLong("distance");
                    } catch (Exception e) {
                    }
                    try {
                        visitor.saveTime = item.getLong("save_time");
                    } catch (Exception e) {
                    }
                    // No avatar for a txId of null or "0"; otherwise the returned bitmap is
                    // wrapped now and AvatarLoadCallback replaces it when called.
                    visitor.avatar = (visitor.txId == null || visitor.txId.equals("0")) ? null : new ImageDrawable(imageLoader.loadImage(visitor.txId, new AvatarLoadCallback(visitor)));

                    list.add(visitor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化访客头像列表
    void initVisitorGrid() {
        gridMetrics.columns = 6;
        visitorGrid.setNumColumns(gridMetrics.columns);
        visitorGrid.setHorizontalSpacing(this.screenUtil.toPx(1));
        visitorGrid.setVerticalSpacing(this.screenUtil.toPx(1));

        int gridWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(this, 54.0);
        gridMetrics.rowHeight = (int) ((double) gridWidth / gridMetrics.columns + DisplayUtil.dipToPx(this, 19.0));
        gridMetrics.itemWidth = (int) ((double) gridWidth / gridMetrics.columns);

        // The cast requires the grid's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) visitorGrid.getLayoutParams();
        rl.height = ((visitors.size() + gridMetrics.columns - 1) / gridMetrics.columns) * gridMetrics.rowHeight;
        visitorGrid.setLayoutParams(rl);
        visitorGrid.setAdapter(new VisitorAdapter(LbbsPostViewActivity.this, visitors));
        visitorGrid.setOnItemClickListener(new PostVisitorItemClickListener(this));
        // The more link needs at least 5 visitors and an owner or manager viewer; it is never
        // hidden again here.
        if (visitors != null && visitors.size() >= 5 && (pmLevel >= 0 || isOwner)) {
            visitorMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the area a width-by-width square, creating RelativeLayout params when it has none; a
     * null area is only logged.
     */
    void setImageAreaSize(View imgArea, int width) {
        if (imgArea != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArea.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(width, width);
            } else {
                params.width = width;
                params.height = width;
            }
            imgArea.setLayoutParams(params);
        } else {
            Logger.log(logTag, "imgArea:" + imgArea);
        }
    }

    @Override
    public void onStateChanged(boolean show, String tipInfo) {
    }

    /**
     * Grid adapter over the visitor list, with cells sized from gridMetrics.
     */
    class VisitorAdapter extends BaseAdapter {

        public String tag = "PostAdapter-TAG";
        protected Context context;
        protected ArrayList<VisitorItem> items;
        protected LayoutInflater inflater;

        public VisitorAdapter(Context context, List<VisitorItem> visitorList) {
            this.context = context;
            // The cast requires an ArrayList, which parseVisitorList builds.
            items = (ArrayList<VisitorItem>) visitorList;
            inflater = LayoutInflater.from(context);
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
            VisitorItem info = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pindao_main_user_grid_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.innerTips = (TextView) convertView.findViewById(R.id.inner_tips);
                holder.newsNum = (TextView) convertView.findViewById(R.id.news_num);
                holder.imgArea = convertView.findViewById(R.id.img_area);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                // 设置头像区域宽高
                LbbsPostViewActivity.this.setImageAreaSize(holder.imgArea, LbbsPostViewActivity.this.gridMetrics.itemWidth);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.newsNum.setVisibility(View.GONE);
            // saveTime is in seconds; TimeUtil takes milliseconds.
            holder.innerTips.setText(TimeUtil.formatTime(info.saveTime * 1000));
            // A missing avatar becomes the loader's default bitmap and is stored on the item, so
            // later draws reuse it until AvatarLoadCallback replaces it.
            info.avatar = info.avatar == null ? new ImageDrawable(LbbsPostViewActivity.this.imageLoader.defaultBitmap) : info.avatar;
            holder.img.setBackgroundDrawable(info.avatar);
            holder.title.setText(info.name);
            return convertView;
        }

        // 用于存放item的相关视图
        private class ViewHolder {
            TextView title = null;
            TextView innerTips = null;
            TextView newsNum = null;
            ImageView img = null;
            View imgArea = null;
        }
    }

    /**
     * Tied to one VisitorItem so a finished load updates that visitor's avatar.
     */
    public class AvatarLoadCallback implements ImageCallback {

        VisitorItem item = null;

        public AvatarLoadCallback(VisitorItem visitor) {
            this.item = visitor;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            // A failed load sets the avatar back to null so the adapter falls back to the default
            // bitmap. The refresh is posted through the activity's handler.
            if (item != null) {
                if (bitmap == null) {
                    item.avatar = null;
                } else {
                    item.avatar = new ImageDrawable(bitmap);
                }
                LbbsPostViewActivity.this.handler.post(new VisitorGridRefreshRunnable(LbbsPostViewActivity.this));
            }
        }
    }

    /**
     * Cell and row sizes shared by initVisitorGrid, which writes them, and VisitorAdapter, which
     * reads itemWidth.
     */
    class GridMetrics {
        int rowHeight;
        int itemWidth;
        int columns = 6;
    }

    /**
     * Result handler for one postSubReply call, holding the target reply and the text sent. All
     * work happens in onResult; onParse does nothing.
     */
    class SubReplyCallback implements HttpRequester.RequestListener {

        Reply reply = null;
        String content = null;

        public SubReplyCallback(Reply reply, String content) {
            this.reply = reply;
            this.content = content;
        }

        @Override
        public void onRequestStart() {
        }

        @Override
        public boolean onResult(JSONObject jo) {
            try {
                if (jo != null && jo.getBoolean("ret")) {
                    // The local sub-reply uses the server's sub_id with the viewer's own id, name
                    // and avatar, and is marked manageable since the viewer wrote it.
                    SubReply sr = new SubReply();
                    sr.replyId = reply.replyId;
                    sr.content = content;
                    sr.replyTime = System.currentTimeMillis() / 1000;
                    sr.subId = jo.getString("sub_id");
                    sr.txId = LbbsPostViewActivity.this.kvStore.getValue("user-img-id");
                    if (sr.txId != null && !sr.txId.equals("0")) {
                    }
                    sr.uid = LbbsPostViewActivity.this.udid;
                    sr.userName = LbbsPostViewActivity.this.kvStore.getValue("user-name");
                    sr.canManage = true;
                    if (reply.subReplies == null) {
                        reply.subReplies = new ArrayList<SubReply>();
                    }
                    reply.subReplies.add(sr);
                    // The reply's nested adapter, when it has one, and the main list are both
                    // refreshed.
                    if (reply.subAdapter != null) {
                        reply.subAdapter.notifyDataSetChanged();
                    }
                    LbbsPostViewActivity.this.replyAdapter.notifyDataSetChanged();
                    LbbsPostViewActivity.this.replyContent = "";
                    LbbsPostViewActivity.this.replyDialog.getInputView().setAudioInfo("", null, 0);
                    LbbsPostViewActivity.this.replyDialog.dismiss();
                    Toast.makeText(LbbsPostViewActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = jo != null ? "原因:" + jo.getString("msg") : "";
                    Toast.makeText(LbbsPostViewActivity.this, "评论失败!" + msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onParse(JSONObject jo) {
            return true;
        }
    }

    /**
     * Opens the sub-reply dialog for its reply; a null reply is ignored.
     */
    public class ReplyClickListener implements View.OnClickListener {
        Reply reply = null;

        public ReplyClickListener(Reply r) {
            reply = r;
        }

        @Override
        public void onClick(View arg0) {
            if (reply != null) {
                LbbsPostViewActivity.this.replyTo(reply);
            }
        }
    }

    public class DeleteClickListener implements View.OnClickListener {

        Reply reply = null;

        public DeleteClickListener(Reply r) {
            reply = r;
        }

        @Override
        public void onClick(View arg0) {
            if (reply != null) {
                // selectedReply is set before the confirm dialog, because deleteReply and
                // onDeleteReplyResult read it rather than taking a parameter.
                LbbsPostViewActivity.this.selectedReply = reply;
                MessageDialog dia = MessageDialog.create(LbbsPostViewActivity.this);
                dia.setTitle("确定删除该发言吗？").addButton("删除", 1, new DeleteReplyConfirmCallback(LbbsPostViewActivity.this));
                dia.show();
            }
        }
    }

    // 编辑某一条回复事件监听类
    public class EditClickListener implements View.OnClickListener {

        Reply reply = null;

        public EditClickListener(Reply r) {
            reply = r;
        }

        @Override
        public void onClick(View arg0) {
            if (reply != null) {
                // Set first because editReply takes its audio from selectedReply and onEditResult
                // writes the saved values back into it.
                LbbsPostViewActivity.this.selectedReply = reply;
                LbbsPostViewActivity.this.editReply(reply.content);
            }
        }
    }

    /**
     * Opens the reply author's home screen with uid, name and avatar id.
     */
    public class UserHomeClickListener implements View.OnClickListener {

        Reply reply = null;

        public UserHomeClickListener(Reply r) {
            reply = r;
        }

        @Override
        public void onClick(View arg0) {
            Intent it = new Intent(LbbsPostViewActivity.this, LbbsUserHomeActivity.class);
            it.putExtra("uid", reply.uid);
            it.putExtra("name", reply.userName);
            it.putExtra("tx_id", reply.txId);
            LbbsPostViewActivity.this.startActivity(it);
        }
    }

    /**
     * Sets a view's background from a loaded bitmap through the activity handler; a null bitmap or
     * view leaves the view as it was.
     */
    public class ImageViewCallback implements ImageCallback {

        View view = null;

        public ImageViewCallback(View view) {
            this.view = view;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if (view != null && bitmap != null) {
                LbbsPostViewActivity.this.handler.post(new ViewBackgroundRunnable(this, new ImageDrawable(bitmap)));
            }
        }
    }
}
