/*
 * A single-page LinearLayout variant that shows one post at a time inside an inflated item layout,
 * sized to 4/6 of the screen width. The constructor wires up the views, loader and image cache,
 * hides itself and posts a CreatorRunnable on the loader's handler after 100 ms. onParse fills
 * posts and stores good JSON; onResult shows the post at currentIndex and starts
 * AutoRefreshThread. refreshCurrentPage posts a Preview2NextRunnable only once the current image
 * is loaded; it is driven both by LifecycleView ticks, at most one per 500 ms, and by the thread
 * when 10 s pass without a refresh. stopRefreshing ends both.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.lbbs.PostItem;
import selnotia.log.BitmapUtil;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoMainImagePreview2 extends LinearLayout
		implements HttpRequester.RequestListener, LifecycleView.TickListener {

    public String tag = "HuashuoMainImagePreview2-TAG";

    protected boolean busy = false;


    HttpRequester loader = null;
    Context context = null;
    CutImageLoader imageCache = null;

    List<PostItem> posts;
    LayoutInflater inflater;

    TextView titleView = null;
    TextView pageNumView = null;
    ImageView imageView = null;
    AutoRefreshThread refreshThread = new AutoRefreshThread();
    LifecycleView ticker = null;
    /**
     * -1 means no post selected yet; readers treat any negative value as 0 without storing it.
     */
    int currentIndex = -1;
    /**
     * volatile because AutoRefreshThread reads it in its loop while stopRefreshing writes it from
     * another thread.
     */
    volatile boolean running = true;

    public interface OnDataListener {
        void onDataReady(JSONObject json);
    }
    long lastRefreshTime = 0;


    public HuashuoMainImagePreview2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    void initialize(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.huashuo_main_img_post_item, this, true);
        titleView = (TextView)findViewById(R.id.title);
        pageNumView = (TextView)findViewById(R.id.page_num);
        imageView = (ImageView)findViewById(R.id.img);

        loader = new HttpRequester(context);
        loader.setListener(this);
	    imageCache = new CutImageLoader(this.context, 600, 600);
        // With no default bitmap, a missing image leaves the page without a drawable instead of
        // showing a placeholder.
        imageCache.defaultBitmap = null;
        imageCache.roundRadius = 0;

        ticker = new LifecycleView(context);
        ticker.setListener(this);

        if (context instanceof Activity) {
            DisplayUtil.init((Activity)context);
        }
        // For width 1080 the height is 1080 * 4 / 6 = 720, matching the 4:6 crop.
        if (DisplayUtil.screenWidth > 0) {
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DisplayUtil.screenWidth * 4/6));
        }

        // Stays hidden until onResult finds at least one post.
        setVisibility(View.GONE);
        
        loader.handler.postDelayed(new CreatorRunnable(this), 100l);
    }

    int getCurrentItem() {
        return currentIndex;
    }


    void setCurrentItem(int i) {
        currentIndex = i;
    }


    public void getPosts() {
        if (!loader.isRunning()) {
            loader.request(R.string.huashuo_main_tj_post_url);
        }
    }


    void getCacheInfo() {
        if (loader == null || loader.getStore() == null) {
            return;
        }
        String cachedStr = loader.getStore().getValue("APP_IMG_POST_VIEW-JSON");
        try {
            // Parses and then shows cached posts at once; any failure, including a missing string,
            // is ignored.
            JSONObject cachedJson = new JSONObject(cachedStr);
            onParse(cachedJson);
            onResult(cachedJson);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public boolean onParse(JSONObject json){

    	Logger.debug(tag, "json:" + json);

        try {
            //清空旧的缓存数据!
            posts = null;
            // The list is replaced by an empty one before the checks, so null or ret=false input
            // leaves no posts and onResult then hides the view.
            posts = new ArrayList<PostItem>();

            do {
                if (json == null || !json.getBoolean("ret")) {
                    break;
                }

                JSONArray infos = json.getJSONArray("list");
                for (int i=0; i < infos.length(); ++i) {
                    JSONObject info = infos.getJSONObject(i);

                    PostItem item = new PostItem();

                    item.distance = info.getInt("distance");
                    item.simple = info.getString("simple");
                    item.createTime = info.getLong("create_time");
                    item.editTime = info.getLong("edit_time");
                    item.imgId = info.getString("img_id");
                    item.postId = info.getString("post_id");
                    item.replyNum = info.getLong("reply_num");
                    item.subrNum = info.getLong("subr_num");
                    item.subject = info.getString("subject");
                    item.uid = info.getString("uid");
                    item.userName = info.getString("user_name");
                    item.audioId = info.getString("audio_id");
                    item.audioLen = info.getLong("audio_len");
                    try {
                        item.txId = info.getString("tx_id");
                    } catch (Exception ex) {
                        item.txId = null;
                    }
                    //loc_addr字段是可选的
                    if (info.has("loc_addr")) {
                        item.locAddr = info.getString("loc_addr");
                    }

                    posts.add(item);
                }
                // Runs only after every item parsed; a missing required field throws past it.
                ticker.start();
            } while (false);

            // This write is skipped for ret=false but runs for JSON reparsed from the cache. With
            // null json it throws and lands in the catch.
            if (json.optBoolean("ret")) loader.getStore().put("APP_IMG_POST_VIEW-JSON", json.toString(), "");
        } catch (Exception ex) {
            Logger.debug(tag, "" + ex.getMessage());
        }
        return true;
    }

    boolean needsCrop(int w, int h) {
    	// Keeps images whose h/w is strictly between 0.6 and 0.8, around the 4/6 target (about
    	// 0.667); 900x600 is kept, 800x450 (0.5625) is cropped.
    	return ((double) h / w) <= 0.6 || ((double) h / w) >= 0.8;
    }

    //裁剪时会回收旧图像,并返回缓冲过的新图像!
    synchronized Bitmap cropAndCache(String img_id, Bitmap img) {
        if (img == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap clipImg = null;

        if (!needsCrop(width, height)) {
            return img;
        } else if (width > height){
            // Full height, width height * 6 / 4; 800x450 gives (675, 450).
            clipImg = BitmapUtil.resize(img, (int)(height * 6/4.0), height,
            		BitmapUtil.ScaleMode.CROP);
        } else {
            // Full width, height width * 4 / 6; 600x800 gives (600, 400).
            clipImg = BitmapUtil.resize(img, width, (int)(width * 4/6.0),
            		BitmapUtil.ScaleMode.CROP);
        }
        if (clipImg == null) {
            clipImg = img;
        }
        // As in the pager version, the original is recycled only when a different bitmap replaced
        // it.
        if (!clipImg.equals(img) && !img.isRecycled()) {
            img.recycle();
        } else {
            Logger.debug(tag, "do not recycle same clip img!");
        }

        SoftReference<Bitmap> cache = imageCache.cacheBitmap("img_id:"+img_id, clipImg);
        if (cache != null) {
            clipImg = cache.get();
        }
        return clipImg;
    }

    @Override
    public boolean onResult(JSONObject json){

        do {
            // With no posts the view hides and the thread is not started, but the listener is
            // still told below.
            if (posts == null || posts.size() <= 0) {
                setVisibility(View.GONE);
                break;
            }

            setVisibility(View.VISIBLE);
            showCurrentPost();

            // The isAlive check keeps updateUi from starting the running thread a second time,
            // and the running check a thread that stopRefreshing has ended.
            if (running && !refreshThread.isAlive()) {
                refreshThread.start();
            }

        } while (false);

        if (context instanceof OnDataListener) {
            ((OnDataListener)context).onDataReady(json);
        }
        return true;
    }

    /**
     * Returns this view, or null when there are no posts.
     */
    View showCurrentPost() {
        int i = 0;
        int curPos = getCurrentItem();

        do {
            // Clamped only locally; currentIndex keeps its value.
            if (curPos < 0) {
                curPos = 0;
            }

            if (posts == null || posts.size() <= 0) {
                return null;
            }
            titleView.setText(posts.get(curPos).subject);
            pageNumView.setText("[" + (curPos + 1) + "/" + posts.size() + "]");

            PostItem info = posts.get(curPos);
            Bitmap bmp = cropAndCache(info.imgId,
                    imageCache.getRoundImageAsync(info.imgId, new PreviewImageCallback(info, 1)));
            info.imgDrawable = (info.imgId == null || info.imgId.equals("0") || bmp == null) ? null : new ImageDrawable(bmp);
            imageView.setBackgroundDrawable(posts.get(curPos).imgDrawable);

            //回收其它页的图像
            for (i=0; i<posts.size(); ++i) {
                PostItem item = posts.get(i);
                if (curPos != i) {
                    Logger.debug(tag, "recycle-img:" + i);
                    imageCache.recycleImage("img_id:" + item.imgId);
                    imageCache.recycleImage("round_img:" + item.imgId);
                }
            }
            // The click listener is replaced each time so it carries the index now shown.
            setOnClickListener(new Preview2PostClickListener(this, curPos));
        } while (false);

        return this;
    }


    void refreshCurrentPage() {
        if (posts == null || posts.size() == 0) {
            return;
        }
        int curPos = currentIndex;
        if (curPos < 0) {
            curPos = 0;
        }
    	// Nothing is posted while the current image is still missing; a later tick or thread pass
    	// checks again.
    	if (posts.get(curPos).imgDrawable != null) {
    		loader.handler.post(new Preview2NextRunnable(this));
    	}
    }

    public void stopRefreshing() {
    	// The thread sees this on its next loop check, up to 5 s later, and exits; onResult then
    	// never starts it again.
    	running = false;
    	ticker.stop();
    }

    /**
     * 每5秒检查一次, 10秒内没有刷新过就刷新当前页
     */
    class AutoRefreshThread extends Thread{
    	@Override
        public void run() {
            while(running) {
                try {
                    // An interrupted sleep falls through to the checks early.
                    sleep(5000);
                } catch (Exception ex) {

                }
                // onTick also updates lastRefreshTime, so regular ticks keep this thread from
                // refreshing.
                if (System.currentTimeMillis() - lastRefreshTime < 10000) {
                	continue;
                }
                // Runs on this background thread, so the refresh itself posts to the handler
                // instead of touching views.
                refreshCurrentPage();
            }
        }
    }


    /**
     * Unlike the pager version, failures are not counted, so a post's image is tried again on each
     * showing.
     */
    public class PreviewImageCallback implements ImageCallback {

        PostItem info = null;
        public PreviewImageCallback(PostItem info, int type) {
            this.info = info;
        }

        HuashuoMainImagePreview2 preview() {
            return HuashuoMainImagePreview2.this;
        }

        @Override
        public void onImageLoaded(Bitmap bm) {
            if (info == null) {
                return;
            }
            if (bm == null) {
            	info.imgDrawable = null;
            } else {
            	// Cropped and cached before wrapping; the redraw below picks up the new drawable.
            	info.imgDrawable = new ImageDrawable(cropAndCache(info.imgId, bm));
            }

            // The redraw is posted through the loader's handler instead of touching views from
            // this callback.
            loader.handler.post(new Preview2RedrawRunnable(this));
        }
    }

    @Override
    public void onTick() {
        //500ms内最多刷新一次
        if (System.currentTimeMillis() - lastRefreshTime < 500) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
	    refreshCurrentPage();
    }
}
