/*
 * Hosts a three-page channel screen: a ViewPager holds a form for creating a channel, a list of
 * community channels and a list of nearby channels, with three tab labels and a sliding cursor
 * image kept in step with the page. onCreate sets up the cursor, the views and the listeners in
 * that order. It then fills the community list with placeholders and starts its first refresh,
 * while the nearby list is fetched only when its page is first shown. A picked gallery image is
 * previewed, compressed and uploaded, and submitChannel posts the form. Every request goes through
 * one HttpClient with its own callback object.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.adapter.ChannelAdapter;
import com.eltevio.dgc.adapter.ViewPagerAdapter;
import com.eltevio.dgc.entity.RecommendInfo;
import selnotia.log.BitmapUtil;
import com.almefen.ui.StorageHelper;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.widget.CustomTitleLayout;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道社区
 */
public class ChannelActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the most recently created live instance.
     */
    public static ChannelActivity instance = null;
    private CustomTitleLayout titleLayout;
    //Tab
    TextView tab1;//创建频道
    TextView tab2;//社区频道
    TextView tab3;//附近热点

    //tab的滑动指示
    private ImageView tabCursor;
    /**
     * Pixel width of the topbar_select image, read in initCursor; together with cursorStart it
     * fixes where the cursor sits and how far it slides.
     */
    private int cursorWidth;
    /**
     * Left margin that centres the cursor inside one third of the screen width; derived in
     * initCursor.
     */
    private int cursorStart = 0;

    ViewPager viewPager;

    private List<View> pageViews;
    //创建频道
    private ImageView logoImage;
    private boolean tabFlag = false;
    EditText nameInput;
    EditText descInput;
    TextView statusText;
    public TextView locationText;
    //社区频道
    XListView hotListView;
    RelativeLayout hotLoadingLayout;
    private ProgressBar hotProgress;
    private TextView hotLoadingInfo;
    List<RecommendInfo> hotChannels;
    ChannelAdapter hotAdapter;
    private Button createButton;
    //附近热点
    XListView nearbyListView;
    RelativeLayout nearbyLoadingLayout;
    ProgressBar nearbyProgress;
    TextView nearbyLoadingInfo;
    List<RecommendInfo> nearbyChannels;
    ChannelAdapter nearbyAdapter;
    final private int pageSize = 10;
    private int nearbyPage = 0;
    private int hotPage = 0;
    int loadCount = 0;
    /**
     * Becomes true the first time the nearby page is selected, so onPageSelected calls
     * loadNearbyChannels only once per activity instance.
     */
    private boolean nearbyLoaded = false;
    //Tab标题
    private String[] tabTitles = {"创建频道", "社区频道", "附近热点"};
    //当前的Tab
    private int currentTab = 1;
    /**
     * 网络访问器
     */
    HttpClient httpClient;

    private String cachedBbsId = null;
    /**
     * Location of the channel being created, sent as loc_addr, gps_lng and gps_lat. The
     * coordinates are 0.0 and the address null until assigned, and they are public so code outside
     * this class can set them.
     */
    public String locationAddr;
    public double longitude;
    public double latitude;

    Handler handler = new ChannelMessageHandler(this);

    /**
     * Cleared by fetchChannelInfo before each request and returned by it.
     */
    RecommendInfo selectedChannel = null;
    /**
     * Id of the uploaded logo; while it is null, submitChannel returns without sending anything or
     * showing a message.
     */
    String imageId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inbox_me);
        instance = this;

        // Order matters: initViews builds PageChangeListener, whose cursorTarget is computed from
        // cursorStart and cursorWidth when it is constructed, so initCursor must run first.
        // bindListeners needs the tabs, button and lists that initViews looks up.
        initCursor();
        initViews();
        bindListeners();

        //初始化社区频道
        initHotChannels();
        // Starts the first load of the community list at once through its own HotListListener
        // instead of waiting for a pull gesture; until data arrives the list shows the placeholder
        // rows from initHotChannels.
        new HotListListener(this).onRefresh();
    }


    /**
     * 初始化Bar.
     */
    private void initCursor() {
        //默认光标指向Tab2
        tabCursor = (ImageView) findViewById(R.id.tab2_bg);
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.topbar_select).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen and a 200-pixel cursor give (360 - 200) / 2 = 80,
        // which centres the cursor within a 360-pixel tab.
        cursorStart = (dm.widthPixels / 3 - cursorWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // 3 * cursorStart + cursorWidth equals a third of the width plus cursorStart (440 in the
        // example), which places the cursor under the middle tab to match the starting page.
        matrix.postTranslate(cursorStart * 3 + cursorWidth, 0); // 将动画图片平移到这个位置
        tabCursor.setImageMatrix(matrix); // 设置动画初始位置
    }

    /**
     * 初始化视图.
     */
    private void initViews() {
        httpClient = new HttpClient();
        titleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
        titleLayout.setTitleText("频道");

        tab1 = (TextView) findViewById(R.id.inbox_tab1);
        //设置第一个Tab的文字
        tab1.setText(tabTitles[0]);
        tab1.setTextColor(getResources().getColor(R.color.black));

        tab2 = (TextView) findViewById(R.id.inbox_tab2);
        tab2.setText(tabTitles[1]);
        // The second tab gets the highlight colour because the pager starts on page 1.
        tab2.setTextColor(getResources().getColor(R.color.friend_tab_title));

        tab3 = (TextView) findViewById(R.id.inbox_tab3);
        tab3.setText(tabTitles[2]);
        tab3.setTextColor(getResources().getColor(R.color.black));

        viewPager = (ViewPager) findViewById(R.id.inbox_viewPager);
        pageViews = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);
        //创建频道
        View createPageView = inflater.inflate(R.layout.channel_create_pindao, null);
        logoImage = (ImageView) createPageView.findViewById(R.id.create_pindao_logo);
        logoImage.setOnClickListener(new LogoClickListener(this));
        nameInput = (EditText) createPageView.findViewById(R.id.create_pindao_name);
        descInput = (EditText) createPageView.findViewById(R.id.create_pindao_jj);
        statusText = (TextView) createPageView.findViewById(R.id.create_pindao_set2);
        //是否对外开放
        RelativeLayout statusLayout = (RelativeLayout) createPageView.findViewById(R.id.create_pindao_set);
        statusLayout.setOnClickListener(new StatusClickListener(this));

        //位置信息
        RelativeLayout locationLayout = (RelativeLayout) createPageView.findViewById(R.id.create_pindao_loc);
        locationText = (TextView) createPageView.findViewById(R.id.create_loc_text);
        locationLayout.setOnClickListener(new LocationClickListener(this));
        //创建按钮
        createButton = (Button) createPageView.findViewById(R.id.create_btn);


        //社区频道
        View hotPageView = inflater.inflate(R.layout.fragment_home_hot, null);
        hotListView = (XListView) hotPageView.findViewById(R.id.x_list_view);
        hotLoadingLayout = (RelativeLayout) hotPageView.findViewById(R.id.loading_data);
        hotLoadingLayout.setVisibility(View.VISIBLE);
        hotProgress = (ProgressBar) hotPageView.findViewById(R.id.loading_pro);
        hotLoadingInfo = (TextView) hotPageView.findViewById(R.id.loading_info);

        //附近热点
        View nearbyPageView = inflater.inflate(R.layout.fragment_home_hot, null);
        // Both list pages inflate the same layout, so the ids repeat; each lookup is done on its
        // own inflated view rather than on the activity.
        nearbyListView = (XListView) nearbyPageView.findViewById(R.id.x_list_view);
        nearbyLoadingLayout = (RelativeLayout) nearbyPageView.findViewById(R.id.loading_data);
        nearbyLoadingLayout.setVisibility(View.VISIBLE);
        nearbyProgress = (ProgressBar) nearbyPageView.findViewById(R.id.loading_pro);
        nearbyLoadingInfo = (TextView) nearbyPageView.findViewById(R.id.loading_info);


        //PagerAdapter.
        pageViews.add(createPageView);
        // Pages are added in tab order, so page indexes 0, 1 and 2 match the cases handled in
        // onPageSelected and the indexes given to the tab listeners.
        pageViews.add(hotPageView);
        pageViews.add(nearbyPageView);
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        // Starts on the community page, in line with currentTab 1, the cursor offset from
        // initCursor and tab2's colour.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 初始化社区频道列表
     */
    public void initHotChannels() {
        hotChannels = new ArrayList<>();
        // Ten empty RecommendInfo entries give the list rows before any data is loaded.
        for (int i = 0; i < 10; i++) {
            hotChannels.add(new RecommendInfo());
        }
        hotAdapter = new ChannelAdapter(ChannelActivity.this, hotChannels);
        hotListView.setAdapter(hotAdapter);
    }

    private void bindListeners() {
        createButton.setOnClickListener(new CreateClickListener(this));

        tab1.setOnClickListener(new ChannelTabClickListener(this, 0));

        tab2.setOnClickListener(new ChannelTabClickListener(this, 1));

        tab3.setOnClickListener(new ChannelTabClickListener(this, 2));

        // Pull-to-load is turned on for both lists, and each list gets its own listener object.
        hotListView.setPullLoadEnable(true);
        hotListView.setXListViewListener(new HotListListener(this));
        nearbyListView.setPullLoadEnable(true);
        nearbyListView.setXListViewListener(new NearbyListListener(this));
    }

    @Override
    protected void onDestroy() {
        finish();
        // Cleared only while it still points to this object, so destroying an older instance does
        // not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 提交频道内容.
     */
    public void submitChannel() {
        //组合参数
        String url = ImageUrlBuilder.buildUrl(ChannelActivity.this, R.string.create_huashuo_pd_url);
        String kind = getString(R.string.ibg_kind);
        String name = nameInput.getText().toString();
        String desc = descInput.getText().toString();
        //检查参数，进行创建.
        if (name == null || name.length() < 2) {
            Toast.makeText(ChannelActivity.this, "频道名称（2 个字符以上）", Toast.LENGTH_SHORT).show();
            return;
        }
        if (desc == null || desc.length() < 10) {
            Toast.makeText(ChannelActivity.this, "频道简介（10 个字符以上）", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageId == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // k_status is the text currently shown in statusText, and both uid and s_udid carry
        // getUdid().
        params.addParams("uid", AppPreferences.getInstance().getUdid(), "s_id", AppPreferences.getInstance().getSessionId(), "s_udid", AppPreferences.getInstance().getUdid(), "name", name, "desc", desc, "app_kind", kind, "k_status", statusText.getText().toString(), "gps_lng", longitude, "gps_lat", latitude, "loc_addr", locationAddr, "img_id", imageId);
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, new CreateChannelCallback(this));
        Log.e("频道信息", "频道名称:" + name + "   频道简介:" + desc);
    }

    /**
     * 附近热点数据源
     */
    public void loadNearbyChannels() {
        String url = ImageUrlBuilder.buildUrl(ChannelActivity.this, R.string.bbs_kind_nearby);
        RequestParams params = new RequestParams();
        // Sends the longitude and latitude fields (0.0 until set) and an empty address. begin 0
        // and plen 10 ask for the first ten entries.
        params.addParams("uid", AppPreferences.getInstance().getUdid(), "gps_lng", longitude, "gps_lat", latitude, "addr", "", "begin", 0, "plen", 10);
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, new NearbyChannelsCallback(this));
    }

    /**
     * Sends a POST with the caller's url and parameters and passes type to the PageCallback that
     * receives the response.
     */
    final void postPage(final String url, final RequestParams queryParams, final int type) {
        httpClient.send(HttpRequest.HttpMethod.POST, url, queryParams, new PageCallback(this, type));
    }

    /**
     * ViewPager切换监听.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed once when the listener is built. 2 * cursorStart + cursorWidth is one tab's
         * width (360 in the initCursor example), the distance between neighbouring cursor
         * positions.
         */
        int cursorTarget = cursorStart + cursorWidth + cursorStart;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Offsets are relative to the middle-tab position set by initCursor's matrix:
            // -cursorTarget is the first tab, 0 the second and cursorTarget the third. Each
            // animation runs from the old tab's offset to the new one's, so moving from tab 2 to
            // tab 0 runs from cursorTarget to -cursorTarget.
            Animation animation = null;
            switch (index) {
                case 0:
                    if (currentTab == 1) {
                        animation = new TranslateAnimation(0, -cursorTarget, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(cursorTarget, -cursorTarget, 0, 0);
                    }
                    tab1.setTextColor(getResources().getColor(R.color.friend_tab_title));
                    tab2.setTextColor(getResources().getColor(R.color.black));
                    tab3.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 1:
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(-cursorTarget, 0, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(cursorTarget, 0, 0, 0);
                    }
                    tab1.setTextColor(getResources().getColor(R.color.black));
                    tab2.setTextColor(getResources().getColor(R.color.friend_tab_title));
                    tab3.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 2:
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(-cursorTarget, cursorTarget, 0, 0);
                    } else if (currentTab == 1) {
                        animation = new TranslateAnimation(0, cursorTarget, 0, 0);
                    }
                    tab1.setTextColor(getResources().getColor(R.color.black));
                    tab2.setTextColor(getResources().getColor(R.color.black));
                    tab3.setTextColor(getResources().getColor(R.color.friend_tab_title));
                    if (!nearbyLoaded) {
                        nearbyLoaded = !nearbyLoaded;
                        loadNearbyChannels();
                    }
                    break;
                default:
                    break;
            }
            // Each animation's starting offset is chosen from currentTab, so it has to hold the
            // page just shown before the next selection.
            currentTab = index;
            animation.setFillAfter(true);//True:图片停在动画结束位置
            animation.setDuration(300);
            tabCursor.startAnimation(animation);
        }
    }

    /**
     * 获取频道信息
     *
     * @param bbsId 频道id
     */
    public RecommendInfo fetchChannelInfo(String bbsId) {
        // Clears selectedChannel, sends the id as the only parameter and returns the field as it
        // stands once send returns; ChannelInfoCallback receives the response.
        selectedChannel = null;

        String url = ImageUrlBuilder.buildUrl(ChannelActivity.this, R.string.get_bbs_info);
        RequestParams params = new RequestParams();
        params.addParams("id", bbsId);
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, new ChannelInfoCallback(this));
        return selectedChannel;
    }

    /**
     * 上传.
     *
     * @param file 图片文件.
     */
    private void uploadImage(File file) {
        String url = ImageUrlBuilder.buildUrl(ChannelActivity.this, R.string.comm_up_img_url);
        RequestParams params = new RequestParams();
        // Sends the file along with the device id and the fixed format jpg, which matches the JPEG
        // written by compressImage; ImageUploadCallback receives the response.
        params.addParams("file", file);
        params.addParams("uid", AppPreferences.getInstance().getUdid());
        params.addParams("img_fmt", "jpg");
        httpClient.send(HttpRequest.HttpMethod.POST, url, params, new ImageUploadCallback(this));
    }

    /**
     * 创建频道时候，压缩头像
     */
    public File compressImage(File file) {
        File fileout = null;
        Bitmap bitmap = null;
        // Returns null for null input. Null is also returned when writing throws IOException,
        // because fileout is assigned only after the stream is closed.
        if (file == null) {
            return null;
        }
        try {
            bitmap = StorageHelper.decodeSampledBitmap(file.getPath());
            // Writes to one fixed file name in the app directory, so each call overwrites the
            // previous compressed logo.
            FileOutputStream out = new FileOutputStream(new File(new StorageHelper(this).ensureAppDirectory().getPath(),
                    "l49165_user.jpg"));
            // JPEG quality 40 out of 100 trades detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.close();
            fileout = new File(new StorageHelper(this).ensureAppDirectory(),
                    "l49165_user.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not writing succeeded, since only the file is
            // needed afterwards.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return fileout;
    }

    /**
     * 图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 相册选图
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled; cancelled picks and other codes change
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            // Resolves the picked URI to a file path through the DATA column. A null cursor, a
            // missing column or an empty result ends the method without changes.
            Cursor cursor = getContentResolver().query(uri, proj, null,
                    null, null);
            if (cursor == null) {
                return;
            }
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = null;
            if (column_index >= 0 && cursor.moveToFirst()) {
                picturePath = cursor.getString(column_index);
            }
            cursor.close();
            if (picturePath == null) {
                return;
            }
            Log.e("picturePath", picturePath);
            // Loads a bitmap fitted to 64x64, then extractThumbnail crops its centre to exactly
            // 64x64. The fitted bitmap is recycled only when a separate thumbnail object came
            // back, so the bitmap being displayed is never recycled.
            Bitmap bm = BitmapUtil.loadBitmap(picturePath, 64, 64, BitmapUtil.ScaleMode.FIT);
            Bitmap bm_s = ThumbnailUtils.extractThumbnail(bm, 64, 64);
            if (bm != null && bm != bm_s) {
                bm.recycle();
            }
            logoImage.setImageBitmap(bm_s);
            // Uploads the compressed original file, not the 64x64 preview.
            uploadImage(compressImage(new File(picturePath)));
        }
    }
}
