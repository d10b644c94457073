/*
 * A ViewPager banner that pages through posts parsed from a JSON list, one inflated page per post
 * with title, "n/total" label and image. The constructor shows or hides the banner by showPreview
 * and hands CachedPostsLoader and PreviewInitRunnable to an AsyncJsonTask; getPosts asks
 * HttpRequester for the list, which reports back through onParse and onResult on this listener.
 * onParse rebuilds posts and clears the page views, and onResult reattaches the adapter, whose
 * pages come from getPageView. Images go through CutImageLoader, are cropped to about 5:9, and
 * bitmaps of pages not in view are recycled. LifecycleView ticks, at most one per 500 ms, post
 * NextPageRunnable on the loader's handler.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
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
import selnotia.log.AsyncJsonTask;
import selnotia.log.BitmapUtil;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoMainImagePreview extends ViewPager
		implements HttpRequester.RequestListener, LifecycleView.TickListener {

    public String tag = "HuashuoMainImagePreview-TAG";

    protected boolean initialized = false;
    /**
     * Static, so it is shared by every instance; it decides visibility whenever there are no posts
     * to show.
     */
    public static boolean showPreview = true;

    HttpRequester loader = null;
    Context context = null;
    CutImageLoader imageCache = null;

    List<PostItem> posts;
    LayoutInflater inflater;
    PostPagerAdapter adapter = new PostPagerAdapter();
    /**
     * Pages cached by position; positions 100 and above get emptyView instead, and every
     * successful parse nulls all slots so pages are inflated afresh.
     */
    View [] itemViews = new View[100];
    View emptyView = null;

    IdleThread idleThread = new IdleThread();
    LifecycleView ticker = null;


    public interface OnDataListener {
        void onDataReady(JSONObject json);
    }
    /**
     * Last JSON read back from the store, or null when the stored string did not parse.
     */
    JSONObject cachedJson = null;

    boolean pending = false;
    boolean enabled = true;
    /**
     * Time of the last tick that was acted on, for the 500 ms throttle in onTick.
     */
    long lastRefreshTime = 0L;

    public HuashuoMainImagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }


    void initialize(Context context) {
        this.context = context;
        // The loader is created here because getCacheInfo, getPosts and onParse all go through it
        // or its store.
        loader = new HttpRequester(this.context);
        loader.setListener(this);

        setVisibility(showPreview ? View.VISIBLE : View.GONE);
        setBackgroundResource(R.drawable.main_default);

        (new AsyncJsonTask(new CachedPostsLoader(this), new PreviewInitRunnable(this))).execute();
    }


    /**
     * onParse needs ticker, and getPageView needs inflater, imageCache and emptyView; before this
     * runs, onParse fails on ticker.start() inside its catch.
     */
    void initComponents() {
        imageCache = new CutImageLoader(this.context, 600, 600);
        // ImageLoadCallback treats a result equal to this gray bitmap as a failed load.
        imageCache.defaultBitmap = imageCache.loadResourceBitmap(R.drawable.gray);
        imageCache.roundRadius = 0;
        ticker = new LifecycleView(context);
        ticker.setListener(this);

        inflater = LayoutInflater.from(context);
        emptyView = inflater.inflate(R.layout.white_bg, null);
        setOnPageChangeListener(new PageChangeListener());


        if (context instanceof Activity) {
            DisplayUtil.init((Activity)context);
        }
        Logger.debug(tag, "init() ScreenUtil.SCREEN_WIDTH=" + DisplayUtil.screenWidth);
        // Height is 5/9 of the screen width, the same ratio the crop aims at; for width 1080, 1080
        // * 5 / 9 = 600.
        if (DisplayUtil.screenWidth > 0) {
            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DisplayUtil.screenWidth * 5/9));
        }
    }


    public void getPosts() {
        // A second call while a request is running does nothing, so requests never stack.
        if (!loader.isRunning()) {
            loader.request(R.string.huashuo_main_tj_post_url);
        }
    }


    void getCacheInfo() {
        if (loader == null || loader.getStore() == null) {
            return;
        }
        String cachedStr = loader.getStore().getValue("APP_IMG_POST_VIEW-JSON");
        // A null or malformed stored string throws here and leaves cachedJson null; a good one is
        // reparsed, and because it already carries "cached", onParse does not write it back.
        try {
            cachedJson = new JSONObject(cachedStr);
            onParse(cachedJson);
        } catch (Exception ex) {
            cachedJson = null;
        }
    }


    @Override
    public void onRequestStart() {
    }


    @Override
    public boolean onParse(JSONObject json){

    	Logger.debug(tag, "json:" + json);
        // Null or ret=false input returns without touching the current posts or pages.
        if (json == null) {
            return true;
        }
	    int i;
        try {
            if (!json.getBoolean("ret")) {
                return true;
            }
            //清空旧的缓存数据!
            posts = null;
            // All slots are nulled, since old views show the old list's titles and indexes.
            for (i=0; i < itemViews.length; ++i) {
                itemViews[i] = null;
            }

            posts = new ArrayList<PostItem>();
            JSONArray infos = json.getJSONArray("list");
            for (i=0; i < infos.length(); ++i) {
                JSONObject info = infos.getJSONObject(i);

                PostItem item = new PostItem();

                // All fields except tx_id and loc_addr are required. A missing one throws, which
                // ends the loop with posts only partly filled, and skips ticker.start() and the
                // cache write.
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

            // Reached only when every item parsed, so paging starts only on a complete list.
            ticker.start();

            //只在第一次收到数据时写入缓存
            if (!json.has("cached")) {
                // The marker is written into the JSON before it is stored, so a later reparse from
                // the cache finds it and skips this write.
                json.put("cached", true);
                loader.getStore().put("APP_IMG_POST_VIEW-JSON", json.toString(), "");
            }

        } catch (Exception ex) {
            Logger.debug(tag, "" + ex.getMessage());
        }

        return true;
    }

    /**
     * Keeps images whose h/w is within 0.08 of 5/9 (about 0.556), that is, roughly between 0.476
     * and 0.636; 800x450 (0.5625) is kept, 800x600 (0.75) is cropped.
     */
    boolean needsCrop(int w, int h) {
    	return ((double) h / w) <= (5.0/9 - 0.08) || ((double) h / w) >= (5.0/9 + 0.08);
    }

    //裁剪时会回收旧图像,并返回缓冲过的新图像!
    synchronized Bitmap cropAndCache(String img_id, Bitmap img) {
        // Returns the input unchanged when no crop is needed; in that case nothing is cached under
        // "img_id:".
        if (img == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap clipImg = null;

        if (!needsCrop(width, height)) {
            return img;
        } else if (width > height){
        	// Target is the full height with width height * 9 / 5; for 800x600 that is (1080,
        	// 600).
        	clipImg = BitmapUtil.resize(img, (int)(height * 9 / 5.0), height,
        			BitmapUtil.ScaleMode.CROP);
        } else {
        	// Target is the full width with height width * 5 / 9; for 600x800 that is (600, 333).
        	clipImg = BitmapUtil.resize(img, width, (int) (width * 5 / 9.0),
        			BitmapUtil.ScaleMode.CROP);
        }
        // If resizing yields nothing, the original is kept and, being the same bitmap, is not
        // recycled below.
        if (clipImg == null) {
            clipImg = img;
        }
        // The original is recycled only once a different bitmap replaces it, so a caller must not
        // reuse the bitmap it passed in.
        if (!clipImg.equals(img) && !img.isRecycled()) {
            img.recycle();
        } else {
            Logger.debug(tag, "do not recycle same clip img!");
        }

        // Cached under the same "img_id:" key that loadImageInto later recycles; the soft
        // reference's value is what is returned.
        SoftReference<Bitmap> cache = imageCache.cacheBitmap("img_id:"+img_id, clipImg);
        if (cache != null) {
            clipImg = cache.get();
        }
        return clipImg;
    }


    @Override
    public boolean onResult(JSONObject json){

        // Setting the adapter again makes the pager rebuild every page from the current posts.
        setAdapter(adapter);

        if (posts != null && posts.size() > 0) {
            setVisibility(View.VISIBLE);
        } else { //没有数据时由showPreview决定是否显示
            setVisibility(showPreview ? View.VISIBLE : View.GONE);
        }

        // The host activity is told even when the list was empty or the parse failed.
        if (context instanceof OnDataListener) {
            ((OnDataListener)context).onDataReady(json);
        }

        return true;
    }

    /**
     * pos is the page to fill; the current item and curPos are kept alive while all other pages'
     * bitmaps are released.
     */
    void loadImageInto(ImageView img, int pos, int curPos) {
        PostItem info = posts.get(pos);

        // Only the first attempt for a post (label 0) may use the network; later calls use cached
        // images only.
        imageCache.networkDisabled = info.label != 0;
        // Label becomes 1 on the first call; each failed callback adds one, and at 3 imgId becomes
        // "0". Trace: call gives 1, failure gives 2, failure gives 3, so imgId is "0".
        info.label = (info.label == 0) ? ++info.label : info.label;

        Logger.debug(tag, "getImgView() pos:" + pos + " info.label:" + info.label 
                + " bTmpNotLoadNetworkImg:" + imageCache.networkDisabled);
        Bitmap bmp = cropAndCache(info.imgId, 
        		imageCache.getRoundImageAsync(info.imgId, 
        		new ImageLoadCallback(info)));

        // An imgId of "0" marks a post with no image, so no drawable is set.
        info.imgDrawable = (info.imgId == null || info.imgId.equals("0") || bmp == null) ? null : new ImageDrawable(bmp);

        if (img != null) {
            img.setBackgroundDrawable(info.imgDrawable);
        }
        //回收其它不显示的页的图像
        int i = 0;
        // Every post other than these three indexes loses its drawable and both cached bitmaps,
        // bounding memory to about three images.
        for (i=0; i<posts.size(); ++i) {
            PostItem item = posts.get(i);
            if (pos != i && i != getCurrentItem() && i != curPos) {
                Logger.debug(tag, "recycle-img:" + i);
                item.imgDrawable = null;
                imageCache.recycleImage("img_id:" + item.imgId);
                imageCache.recycleImage("round_img:" + item.imgId);
            }
        }
    }

    /**
     * Returns null when there are no posts, and emptyView for a position outside itemViews.
     */
    View getPageView(int i) {
        if (posts == null || posts.size() <= 0) {
            return null;
        }

        if (i < 0 || i >= itemViews.length) {
            return emptyView;
        }
        
        // An existing view is reused and refilled, so a page shows current data after each call.
        if (itemViews[i] == null) {
	        itemViews[i] = inflater.inflate(R.layout.huashuo_main_img_post_item, null);
        }

        TextView title = (TextView)itemViews[i].findViewById(R.id.title);
        TextView pageNum = (TextView)itemViews[i].findViewById(R.id.page_num);
        ImageView img = (ImageView)itemViews[i].findViewById(R.id.img);

        title.setText(posts.get(i).subject);
        // For i = 1 of 5 posts this reads "图(2/5)".
        pageNum.setText("图(" + (i + 1) + "/" + posts.size() + ")");

        PostItem info = posts.get(i);
        Log.d(tag, "getView() i:" + i + " getCurrentItem()=" + getCurrentItem()
        		+ " info.img_id:" + info.imgId + " img=" + info.imgDrawable);
        //先处理当前页的图像,再加载这一页的图像
        {
            // The current page is refilled first with i as its extra kept index, so loading page i
            // cannot recycle the image on screen.
            int curPos = getCurrentItem();
            if (itemViews[curPos] != null) {
                Logger.debug(tag, "get curPos Image! curPos:" + curPos);
                ImageView curImg = (ImageView)itemViews[curPos].findViewById(R.id.img);
                loadImageInto(curImg, curPos, i);
            }
        }

        loadImageInto(img, i, getCurrentItem());

        // A new listener is attached on each call, carrying this page's index.
        itemViews[i].setOnClickListener(new PreviewPostClickListener(this, i));

        return itemViews[i];
    }


    class PostPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {

            // Zero pages until a list has been parsed.
            return posts != null ? posts.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The returned page view is both added to the pager and used as the key object, which
            // isViewFromObject matches by identity.
            Logger.debug(tag, "instantiateItem:" + position);
            ((ViewPager)container).addView(getPageView(position), 0);

            return getPageView(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager)container).removeView((View)object);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        @Override
        public void finishUpdate(View arg0) {}
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View arg0) {}

		/* returning POSITION_NONE  即需要刷新! 
		 */
        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed, so after a data change all pages are destroyed and
            // instantiated again.
            return POSITION_NONE;
        }
    }


    /**
     * Only page selection acts; the scroll callbacks just log.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener{

        HuashuoMainImagePreview preview() {
            return HuashuoMainImagePreview.this;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Logger.info("-------------", "onPageScrollStateChanged-当前是第" + arg0 + "页");
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Logger.info("-------------", "onPageScrolled-当前是第" + arg0 + "页");
        }

        @Override
        public void onPageSelected(int arg0) {
            Logger.info(tag, "onPageSelected-移動到了第" + arg0 + "页");
            if (arg0 < 0) {
                return;
            }
            if (posts == null) {
                return;
            }
            // A selected page without a drawable gets a reload posted 50 ms later on the loader's
            // handler.
            if (posts.size() > arg0 && posts.get(arg0).imgDrawable == null) {
                loader.handler.postDelayed(new PageImageReloadRunnable(this, arg0), 50L);
            }
        }
    }

    void postNextPage() {
        if (posts == null || posts.size() == 0) {
            return;
        }
        // Posted on the loader's handler instead of paging directly from the tick.
        loader.handler.post(new NextPageRunnable(this));
    }

    @Override
    public void onTick() {
        //500ms内最多刷新一次
        if (System.currentTimeMillis() - lastRefreshTime >= 500L) {
            lastRefreshTime = System.currentTimeMillis();
            postNextPage();
        }
    }


    class IdleThread extends Thread{

        @Override
        public void run() {
        }
    }



    /**
     * Bound to one post, so a late result updates that post whatever page is showing.
     */
    public class ImageLoadCallback implements ImageCallback {

        PostItem info = null;
        public ImageLoadCallback(PostItem info) {
            this.info = info;
        }

        HuashuoMainImagePreview preview() {
            return HuashuoMainImagePreview.this;
        }

        @Override
        public void onImageLoaded(Bitmap bm) {
            Logger.debug(tag, "info:" + info + " img_id=" + ((info != null) ? info.imgId : "0")
                    + " bm:" + bm);
            if (info == null) {
                return;
            }
            // A missing result, or the gray default, counts as a failure and clears the drawable.
            if (bm == null || bm.equals(imageCache.defaultBitmap)) {
            	info.imgDrawable = null;

                //失败三次后不再加载该图像
                info.label++;
                if (info.label >= 3) {info.imgId = "0";}
            } else {
                info.imgDrawable = new ImageDrawable(cropAndCache(info.imgId, bm));
            }

            // Pages are redrawn through the loader's handler instead of from this callback.
            loader.handler.post(new PagesRedrawRunnable(this));
        }
    }
}
