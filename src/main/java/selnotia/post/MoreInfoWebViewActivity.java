/*
 * Shows a web page in a WebView, either a default app page or the URL, title and post id passed in
 * the intent's "data" bundle. When that bundle is present, a title-bar menu offers screenshot
 * comment, screenshot share, copy URL and share URL, handled by MoreMenuItemClickListener. Posting
 * a screenshot comment runs uploadImage, then ImageUploadCallback, then publishReply, then
 * ReplyPostCallback, with the dialog views passed along each step. Full-screen web video moves the
 * page's custom view into a separate container and switches the screen to landscape until the page
 * hides it.
 */
package selnotia.post;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.PopupItemAdapter;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.DeviceUtil;
import com.ixmerel.tools.util.FileUtils;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.util.ScreenShotUtil;
import com.ixmerel.tools.widget.CustomTitleLayout;

import selnotia.koudaits.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreInfoWebViewActivity extends BaseFragmentActivity {
    private ProgressBar progressBar;
    private CustomTitleLayout titleLayout;
    private WebView webView;
    String pageUrl;
    String postId;
    private String pageTitle;
    /**
     * Shared with the menu listeners; it holds the latest popup built by showMoreMenu and is reset
     * to null by dismissPopup.
     */
    PopupWindow popupWindow;


    /**
     * Assigned in layoutView and used by the helpers and listeners for toasts, URLs and dialogs.
     */
    Context context;
    /**
     * Rounds a fraction to a whole percent, so 0.256 becomes "26%".
     */
    NumberFormat percentFormat = new DecimalFormat("0%");

    /**
     * Non-null only while a page's full-screen custom view is shown; it is set and cleared
     * together with customView.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout fullscreenContainer;
    private RelativeLayout webContainer;

    /**
     * Set to 1 only when the intent carries the "data" bundle; it gates the title-bar menu, and so
     * every feature that needs postId.
     */
    private int hasExtraData = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void layoutView() {
        setContentView(R.layout.activity_moreinfo_webview);
        context = this;
    }

    @Override
    protected void initViews() {

        //获取参数
        pageTitle = "关于应用";
        // Default page used when no extras are passed.
        pageUrl = ImageUrlBuilder.buildUrl(this, R.string.down_app_url);

        // Extras must be read before the menu is built, because initRightMenu checks hasExtraData.
        if(getIntent() != null){
            Bundle extras = getIntent().getBundleExtra("data");
            if(extras != null){
                // When the bundle exists, all three values are replaced; any key missing from it
                // leaves that value null.
                hasExtraData = 1;
                postId = extras.getString("post_id");
                pageTitle = extras.getString("title");
                pageUrl = extras.getString("load_url");
            }
        }


        //标题栏相关
        titleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
        titleLayout.setTitleText(pageTitle);

        //显示更多
        initRightMenu();

        //加载进度条
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Matches the 0 to 100 range that WebChromeClient reports in onProgressChanged.
        progressBar.setMax(100);

        //webview容器
        webContainer = (RelativeLayout) findViewById(R.id.more_wv_rl);
        //全屏播放时的容器
        fullscreenContainer = (FrameLayout) findViewById(R.id.more_frame_layout);
        //webview
        webView = (WebView) findViewById(R.id.more_info_wv);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the loaded pages, while file access is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true); //适合自适应屏幕
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());

        //支持下载
        webView.setDownloadListener(new WebDownloadListener(MoreInfoWebViewActivity.this));
    }

    @Override
    protected void loadData() {

    }

    private void initRightMenu(){
        // Without extras there is no postId, so the menu is not offered at all.
        if(hasExtraData == 1){
            View view = getLayoutInflater().inflate(R.layout.me_right_top_ico, null);
            titleLayout.getRightExpandLL().setVerticalGravity(Gravity.CENTER_VERTICAL);
            titleLayout.getRightExpandLL().addView(view);
            titleLayout.getRightExpandLL().setVisibility(View.VISIBLE);
            titleLayout.getRightExpandLL().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // Clicks anywhere in the right expand area go to MoreMenuToggleListener.
            titleLayout.getRightExpandLL().setOnClickListener(new MoreMenuToggleListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // WebView.onResume is called by reflection; if the method is absent,
            // NoSuchMethodException is caught and printed, and resuming continues.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // resumeTimers applies to all WebViews in the process, pairing with pauseTimers in
        // onPause.
        webView.resumeTimers();

        //不是全屏时,恢复竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Pauses JavaScript timers for every WebView in the process while this screen is in the
        // background.
        webView.pauseTimers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish(); //关闭当前的activity
    }

    /**
     * Parses the legacy SDK string and returns 0 if it is not a number, which makes the
     * full-screen check in onShowCustomView fail.
     */
    public static int getSdkVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is reset at every page start, including in-page navigations that
            // shouldOverrideUrlLoading loads.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in; every other URL loads in this
            // same WebView, and returning true stops the WebView from handling it again.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides only at exactly 100, so it stays visible for a load that never reports
            // completion.
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Logger.log(getRequestedOrientation()+"||:");

            // A second custom view while one is already showing is refused at once through its
            // callback.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                Logger.log(getRequestedOrientation()+"||:");
                // Below API 14, or when getSdkVersion returns 0, nothing happens and the callback
                // is not kept, so onHideCustomView later finds customView null.
                if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    fullscreenContainer.addView(view);
                    customView = view;
                    customViewCallback = callback;
                    fullscreenContainer.setVisibility(View.VISIBLE);
                    fullscreenContainer.bringToFront();

                    // 设置为横屏,会自动变成全屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // Hiding the page container leaves only the full-screen container visible.
                    webContainer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onHideCustomView() {
            Logger.log(getRequestedOrientation()+"||:");
            // The page container is restored even when no custom view was recorded.
            webContainer.setVisibility(View.VISIBLE);
            if (customView != null) {
                fullscreenContainer.setVisibility(View.GONE);
                fullscreenContainer.removeView(customView);
                customView = null;
                // customViewCallback is non-null here because it is always stored together with
                // customView.
                customViewCallback.onCustomViewHidden();
                // Back to portrait; onResume then keeps portrait because landscape is no longer
                // requested.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Builds a new popup on each call and overwrites popupWindow. MoreMenuItemClickListener
     * dispatches on these exact item names, so a renamed item here must also be renamed there.
     */
    final void showMoreMenu(){
                View contentView = getLayoutInflater().inflate(R.layout.pop_list_view_layout, null);
                ListView listView = (ListView) contentView.findViewById(R.id.pop_list_view);

                List<ItemEntity> menuItems = new ArrayList<ItemEntity>();

                ItemEntity item = new ItemEntity();
                item.setItemName("截图评论");
                menuItems.add(item);

                item = new ItemEntity();
                item.setItemName("截图分享");
                menuItems.add(item);

                item = new ItemEntity();
                item.setItemName("复制网址");
                menuItems.add(item);

                item = new ItemEntity();
                item.setItemName("分享网址");
                menuItems.add(item);

                listView.setAdapter(new PopupItemAdapter(this, menuItems));

                popupWindow = new PopupWindow(contentView,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
                // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                listView.setOnItemClickListener(new MoreMenuItemClickListener(this));

                popupWindow.showAsDropDown(titleLayout.getRightExpandLL());
                popupWindow.update();

                // Any touch inside the popup content also dismisses it through PopupTouchListener.
                popupWindow.getContentView().setOnTouchListener(new PopupTouchListener(this));

    }

    /**
     * Posts the screenshot as a multipart "file" parameter; the callback carries the dialog and
     * its views so the reply can be published after the upload.
     */
    final void uploadImage(final Dialog dialog, final File f,
                           final TextView statusView, final TextView progressView, final EditText commentInput){
                statusView.setText("正在上传图片...");

                HttpClient client = new HttpClient();
                RequestParams params = new RequestParams();
                params.addParams("file",f);

                String uploadUrl = ImageUrlBuilder.buildUrl(context,R.string.comm_up_img_url);
                client.send(HttpRequest.HttpMethod.POST,uploadUrl,params, new ImageUploadCallback(this,progressView,statusView,dialog,commentInput));
    }

    void publishReply(String imgId, Dialog dialog, EditText commentInput, TextView statusView ){
        HttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        // The image is appended as a marker on its own line; comment "nice" with id "abc" gives
        // "nice\n[img:abc]".
        String content = commentInput.getText().toString()+"\n[img:"+imgId+"]";
        // postId cannot be null here, because the menu listener refuses the screenshot comment
        // when it is.
        params.addParams("post_id", postId, "content", content,
                "uid", AppPreferences.getInstance().getUdid(), "gps_lng",
                AppPreferences.getInstance().getLongitude(),
                "gps_lat",
                AppPreferences.getInstance().getLatitude(),
                "addr", AppPreferences.getInstance().getAddress());

        String url = ImageUrlBuilder.buildUrl(context, R.string.new_reply_plus_url);
        client.send(HttpRequest.HttpMethod.POST, url, params,new ReplyPostCallback(this,dialog,statusView));
    }

    final File captureScreen(){
        // The name depends only on the device id, so every capture from this device uses the same
        // file name.
        String img_filename = AppPreferences.getInstance().getUdid()+"_shot.png";
                File img_file = FileUtils.createFile(img_filename);
                ScreenShotUtil.takeScreenShot(this, img_file);
                DeviceUtil.scanFile(context, FileUtils.getAppFilePath(img_filename));
                return img_file;
    }

    /**
     * Null-safe, because popupWindow is null before the first menu and after each dismissal.
     */
    final boolean isPopupShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    void showMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void dismissPopup(){
        if(isPopupShowing()){
            popupWindow.dismiss();
            // Clearing the field makes isPopupShowing false until showMoreMenu builds a new popup.
            popupWindow = null;
        }
    }

    /**
     * Shares the current page URL and title through ShareSDK. A non-null NativeImgPath shares that
     * local screenshot; otherwise a server logo image URL is used. A null platform leaves the
     * choice of platform to the user.
     */
    public void showShareDialog(String platform, boolean silence, boolean showEditPage,String NativeImgPath) {
        ShareSDK.initSDK(this,getResources().getString(R.string.shard_sdk_key));
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(new SharePlatformListener(this));

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        String share_url = pageUrl;

        oks.setTitle(pageTitle);
        oks.setTitleUrl(share_url);

        // For example, "<pageUrl> (分享来自<app name>)", used both as the share text and as the
        // comment.
        String share_text = share_url + " (分享来自" + getString(R.string.app_name) + ")";
        oks.setText(share_text);
        String logo_id = getString(R.string.app_logo_id);

        //略缩图
        if(NativeImgPath != null){
            oks.setImagePath(NativeImgPath);
        }else{
            oks.setImageUrl(ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url,logo_id));
        }

        oks.setUrl(share_url);
        oks.setComment(share_text);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(share_url);
        oks.setVenueName(getString(R.string.app_name));
        oks.setVenueDescription(getString(R.string.app_desc));
        oks.setSilent(silence);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // The customizer and the "more platforms" listener both receive the image path, so they
        // see the same screenshot.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizer(this,NativeImgPath));

        //添加自定义图标
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.share_more);
        String label = "更多平台";

        View.OnClickListener listener = new ShareClickListener(this,NativeImgPath,share_url);
        oks.setCustomerLogo(enableLogo, label, listener);

        // The configured share is shown only when showEditPage is true; the menu always passes
        // true.
        if (showEditPage){
            oks.show(this);
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; on the first page it finishes the activity, and false
        // still lets default key handling run.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }
}
