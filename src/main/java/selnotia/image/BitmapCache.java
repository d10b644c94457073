/*
 * Loads named images through three tiers: a map of soft references keyed by prefixed strings
 * (img_id:, file:, rid:, round_img:), a file in the cacheDirName directory, and a background HTTP
 * download that writes back to both. loadImage answers at once with what it has, usually
 * defaultBitmap on a miss, and a started download later hands its result to the ImageCallback
 * through mainHandler. Subclasses overwrite imageBaseUrl, cacheDirName, the request sizes and
 * defaultBitmap after the super constructor returns. Whether downloads start depends on a static
 * flag shared by all instances plus per-instance overrides.
 */
package selnotia.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.BitmapUtil2;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.log.NetworkUtil;
import selnotia.log.StringUtil;
import selnotia.net.HttpImageLoader;
import selnotia.net.ServicePathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BitmapCache implements ViewImageRefCache.RecycleChecker {

	public static String LOG_TAG = "ImageNetUtils-TAG";

    public interface RecycleListListener{
        public void attachRecycleList(BitmapCache cache);
    }

	/**
	 * Static, so every cache shares one value; updateNetworkFlag rewrites it from preferences on
	 * each file miss in loadImage.
	 */
	public static boolean notLoadFromNetwork = false;

	 /**
	  * Files are named <imgname>.bgm; the dot-less form is what findImageFileIn receives, even
	  * though downloadImage writes PNG data into them.
	  */
	 public static String FILE_SUFFIX = ".bgm";
	 public	static String FILE_EXTENSION = "bgm";
	
	protected Context context = null;

	public Bitmap defaultBitmap  = null;
	public int defaultResId      = -1;
	public String imageBaseUrl   = null;
	/**
	 * Directory for the file tier, also searched by loadImage, so loaders with different names
	 * keep separate files.
	 */
	public String cacheDirName   = "img_wh32";
	public int reqWidth          = 120;
	public int reqHeight         = 120;
	public int roundRadius       = 10;
	public int sampleFactor      = 4;
	/**
	 * Limit for estimateSize: 1200*1200*4 = 5,760,000, so with sampleFactor 4 a decode may keep at
	 * most 1,440,000 pixels.
	 */
	public int maxPixels         = 1200*1200*4;
	public boolean tempIgnoreSetting = false;
    public boolean networkDisabled = false;

	/**
	 * Sent as w and h in the download URL; they stay 0 unless a subclass sets them, as
	 * CutImageLoader does.
	 */
	protected int imageWidth = 0;
	protected int imageHeight = 0;

    /**
     * Soft references let the VM clear bitmaps under memory pressure; getCachedBitmap treats a
     * cleared or recycled entry as a miss.
     */
    HashMap<String,SoftReference<Bitmap>> memCache = new HashMap<String, SoftReference<Bitmap>>();
    LinkedList<Bitmap> recycleList = new LinkedList<Bitmap>();
    RecycleThread  recycleThread = new RecycleThread();

	HttpImageLoader imageLoader = new HttpImageLoader();
	ServicePathManager servicePathManager = null;
	FileHelper fileStore = null;
    ViewImageRefCache refCache = new ViewImageRefCache();

    public synchronized ViewImageRefCache getRefCache(){
        return refCache;
    }

	/**
	 * Downloads are off when the saved setting is false, except that network type 2 from
	 * NetworkUtil always re-enables them. Example: setting false on type 1 gives true (no
	 * downloads); on type 2 it gives false. Without a context the flag is left as it is.
	 */
	protected void updateNetworkFlag() {
		if (this.context != null) {
			notLoadFromNetwork = !isNetworkImgEnabled();
			if (getNetworkType() == 2) {
				notLoadFromNetwork = false;
			}
			if (AppState.defaultEnabled ) Logger.log(LOG_TAG, "0-- bNotLoadFromNetWork:" + notLoadFromNetwork);
		}
	}

	/**
	 * Reads the image-download setting now, before the first load.
	 */
	public void init() {
		updateNetworkFlag();
	}

	/**
	 * Called on every cache before any is recycled: no new downloads start on this cache.
	 */
	public void markRecycled() {
		networkDisabled = true;
	}

	public void setTempIgnoreSetting(boolean bEnabled) {
		tempIgnoreSetting = bEnabled;
		if (AppState.defaultEnabled ) Logger.log(LOG_TAG, "setTempIgnoreSetting:" + bEnabled);
	}

	public void clearNetSetting() {
		SharedPreferences info = context.getSharedPreferences("selnotia.shuiji.namespace", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = info.edit();
		edit.remove("net_down_img_seted");
		edit.commit();
	}
	
	public static String buildImgId(String imgname) {

		if (!StringUtil.isValid(imgname)) {
			return null;
		}

		return "img_id:" + imgname;
	}

	/**
	 * Builds the URI of the file downloadImage would write, without checking that it exists; e.g.
	 * abc becomes <dir>/abc.bgm. Null, invalid or "0" names, or no cache directory, give null.
	 */
	public Uri getImageUri(String imgname){
		Uri ret = null;
		if(imgname == null
				|| !StringUtil.isValid(imgname)
				|| imgname.equals("0") ) {
			return ret;
		}

		String tmpPath = fileStore.getDistrictSubPath(cacheDirName);
		if( tmpPath != null ) {
			String path = tmpPath + "/" + imgname + FILE_SUFFIX;
			File file = new File(path);
			ret = Uri.fromFile(file);
		}
		return ret;
	}

	/**
	 * Sets shop defaults that subclasses overwrite afterwards, so this default bitmap is decoded
	 * for the base 120x120 request; since loadResourceBitmap memoizes under rid:, a subclass
	 * asking for the same resource gets this bitmap back. A context implementing
	 * RecycleListListener is handed this cache.
	 */
	public BitmapCache(Context context) {
		this.context = context;
		this.fileStore = new FileHelper(context);
		this.servicePathManager = new ServicePathManager(context);
		this.imageBaseUrl = context.getResources().getString(
				R.string.shop_show_img_url);
		this.defaultResId = R.drawable.shop_service_g_1;
		this.defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
        if( context instanceof RecycleListListener ) {
            if( AppState.defaultEnabled) Logger.log(LOG_TAG, "is Add2RecycleListLisenter! add to recycle-list!");
            ((RecycleListListener) context).attachRecycleList(this);
        }
        refCache.setRecycleChecker(this);
	}
	
	/**
	 * Same as the one-argument form, plus registration through onCacheRegistered when requested
	 * and the context implements SharedCacheListener.
	 */
	public BitmapCache(Context context, boolean bAddToRecycleList) {
		this.context = context;
		this.fileStore = new FileHelper(context);
		this.servicePathManager = new ServicePathManager(context);
		this.imageBaseUrl = context.getResources().getString(
				R.string.shop_show_img_url);
		this.defaultResId = R.drawable.shop_service_g_1;
		this.defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
        if( context instanceof RecycleListListener ) {
            if( AppState.defaultEnabled) Logger.log(LOG_TAG, "is Add2RecycleListLisenter! add to recycle-list!");
            ((RecycleListListener) context).attachRecycleList(this);
        }
		if( bAddToRecycleList && context instanceof SharedCacheListener) {
            if( AppState.defaultEnabled) Logger.log(LOG_TAG, "is ImgUtilLisenter! add to shared-imgutil-list!");
			((SharedCacheListener) context).onCacheRegistered(this);
		}
        refCache.setRecycleChecker(this);
	}

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * cache; construct on the UI thread for callbacks to land there.
     */
    final Handler mainHandler = new Handler();
    class CallbackRunnable extends Object implements Runnable{
        ImageCallback callback = null;
        Bitmap bitmap = null;
        public CallbackRunnable(ImageCallback callback,Bitmap bmp){
            this.callback = callback;
            this.bitmap = bmp;
        }
        @Override
        public void run() {
            if( callback != null ) {
                callback.onImageLoaded(bitmap);
            }
        }
    };

    /**
     * One thread per missed image. downloadImage is synchronized on the cache, so downloads run
     * one at a time and hold the lock during network I/O, blocking loadImage and other
     * synchronized calls meanwhile.
     */
    class NetworkImgThread extends Thread {
        ImageCallback callback = null;
        String imgName = null;
        public NetworkImgThread(String imgName, ImageCallback callback){
            this.imgName = imgName;
            this.callback = callback;
        }
        public void run(){

            if (AppState.defaultEnabled )
                Logger.log(LOG_TAG, "GetImgFromNetworkThread start,and load img-id:" + imgName);
            Bitmap bitmap  = downloadImage(imgName);
            String ret = "failed";
            if( bitmap != null ){
                ret = "success";
            }
            // Only a real download is rounded: a round_img: entry for this name, e.g. one cached
            // from the default by getRoundImage, is replaced so later rounded lookups show the new
            // image, and the callback then receives the rounded copy.
            if( bitmap != null && bitmap != defaultBitmap ) {
                if( getCachedBitmap("round_img:"+imgName) != null ) {   // 已经有圆角图片，就生成新的圆角图片缓存里面
                    if( AppState.defaultEnabled) Logger.log(LOG_TAG, "remote img need round cut:"+imgName);
                    Bitmap newBmp = BitmapUtil2.toRoundCorner(BitmapUtil2.resize(bitmap, reqWidth, reqHeight), roundRadius);
                    if( newBmp == null ) newBmp = bitmap;
                    cacheBitmap("round_img:" + imgName, newBmp);
                    bitmap = newBmp;
                }
            }

            // 使用handler来回调
            mainHandler.post(new CallbackRunnable(this.callback, bitmap));

            if (AppState.defaultEnabled )
                Logger.log(LOG_TAG,
                        "GetImgFromNetworkThread start,and load img-id:"
                                + imgName + " ret:" + ret);
        }
    }

    public interface SharedCacheListener{
        public boolean onCacheRegistered(BitmapCache cache);
        public BitmapCache createCache(int width, int height);
    }

	/**
	 * Clears the HTTP loader's cache, then recycles every bitmap still reachable in memCache; the
	 * entries stay, and getCachedBitmap drops each still-referenced one as a recycled miss when
	 * next asked.
	 */
	public synchronized void recycleAll() {

        if( AppState.defaultEnabled) Logger.log(LOG_TAG,"recycle()-context:"+context);

		releaseMemCache();

		Collection<SoftReference<Bitmap>> lst = memCache.values();
		if( lst == null || lst.size() == 0) {
			return;
		}
		
		Iterator<SoftReference<Bitmap>> iter = lst.iterator();
		if( iter != null ) {
			while( iter.hasNext() ) {
				Bitmap tmpBmp = iter.next().get();
				if( tmpBmp != null && !tmpBmp.isRecycled() ) {
                    if( AppState.defaultEnabled) Logger.log(LOG_TAG,"recycle img:"+tmpBmp);
					tmpBmp.recycle();
				}
			}
		}
	}

    @Override
    public synchronized boolean recycleImage(String key) {
        if( key == null ) return false;
        SoftReference<Bitmap> ref  = memCache.remove(key);
        if( ref != null ) {
            Bitmap bitmap = ref.get();
            if( bitmap != null && !bitmap.isRecycled() ) {

                if( AppState.defaultEnabled) Logger.log(LOG_TAG,"recycle-img:"+key);
               bitmap.recycle();
            }
        }
        return true;
    }

    class RecycleThread extends Thread {

        @Override
        public void run() {
            if( recycleList != null && recycleList.size() > 0) {
                try{
                    sleep(500);
                }catch(Throwable e){
                    e.printStackTrace();
                }
                while( recycleList.size() > 0 ) {
                    Bitmap tmpBmp = recycleList.removeFirst();
                    if( tmpBmp != null && !tmpBmp.isRecycled() ) {
                        tmpBmp.recycle();
                    }
                }
            }
        }
    }

    /**
     * A cleared soft reference leaves its entry in place and returns null; a recycled bitmap's
     * entry is removed so the next load decodes afresh.
     */
    public synchronized Bitmap getCachedBitmap(String key){
        if( key == null ) return null;
        SoftReference<Bitmap> ref  = memCache.get(key);
        if( ref != null ){
            Bitmap bmp = ref.get();
            if( bmp != null && !bmp.isRecycled() ) {
                if( AppState.defaultEnabled) Logger.log(LOG_TAG, "key:"+key+"  bmp is exists!");
                return bmp;
            }else if( bmp != null && bmp.isRecycled() ){
                if( AppState.defaultEnabled) Logger.log(LOG_TAG, "get a recycled img:"+key);
                memCache.remove(key);
                return null;
            }
        }
        return null;
    }

    public synchronized void addToRecycleList(Bitmap bmp) {
        if( bmp == null || bmp.isRecycled() ) return;
        recycleList.add(bmp);
        if( AppState.defaultEnabled) Logger.log(LOG_TAG,"recycle-list-size:" + recycleList.size());
        if( recycleList.size() > 10 && !recycleThread.isAlive() ) {
        }
    }

    /**
     * Replacing a key queues the previous bitmap in recycleList instead of recycling it now.
     * Returns null for a null key or bitmap; otherwise callers read ref.get() back, which is their
     * own bitmap since they still hold it.
     */
    public synchronized SoftReference<Bitmap> cacheBitmap(String key,Bitmap bmp){
        if( key == null || bmp == null) return null;
        Bitmap oldBmp = getCachedBitmap(key);
        addToRecycleList(oldBmp);   // 回收原来的再缓存位图

        SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bmp);
        memCache.put(key, ref);
        return ref;
    }

	int estimateSize(int w, int h){
		return w * h * sampleFactor;
	}

	/**
	 * Halves both sides, doubling the sample, until one more halving would fall below the request
	 * on both axes and the estimate fits maxPixels. With a 120x120 request and a 1000x800 source:
	 * 500x400 (2), 250x200 (4), 125x100 (8); then 62<120, 50<120 and 50,000 fits, so 8. A failed
	 * bounds decode leaves -1 sizes and gives 1. reqWidth and reqHeight must be positive or the
	 * loop never ends.
	 */
	public int calcSampleSize(BitmapFactory.Options options){

		int sample = 1;

		int w = options.outWidth;
		int h = options.outHeight;
		
		int rw = reqWidth;
		int rh = reqHeight;
		
		while( true ){
			if( w / 2 < rw && h / 2 < rh  && estimateSize(w,h) <= maxPixels ){
				break;
			}
			w = w / 2;
			h = h / 2;
			sample *= 2;
		}

		if( AppState.defaultEnabled) Logger.log(LOG_TAG,"sale to: w:" + w + ",h:"+ h + " img_size:" + estimateSize(w,h) );

		return sample;
	}

	/**
	 * Two-pass decode, bounds first and then subsampled pixels, memoized under rid:<id>. Any
	 * Throwable, OutOfMemoryError included, yields null; the do/while(false) runs once and the
	 * break leaves it.
	 */
	public synchronized Bitmap loadResourceBitmap(int rid) {

		Bitmap bitmap = getCachedBitmap("rid:"+rid);
		if( bitmap != null ) {
			return bitmap;
		}

        do {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // 读取图片的基本信息
                BitmapFactory.decodeResource(context.getResources(), rid, options);

                // 构建新的
                BitmapFactory.Options option2 = new BitmapFactory.Options();
                option2.inSampleSize = calcSampleSize(options);

                bitmap = BitmapFactory.decodeResource(context.getResources(), rid, option2);
                SoftReference<Bitmap> ref = cacheBitmap("rid:" + rid, bitmap);
                if( ref != null ) {
                    bitmap = ref.get();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bitmap = null;
                break;
            }
        }while( false );

		return bitmap;
	}

	/**
	 * Same two-pass decode from a file, opened twice because the bounds pass consumes its stream.
	 * The result is cached under file:<absolute path>, a key loadImage never checks, so a file hit
	 * still costs a findImageFileIn lookup but not a second decode. Errors give null.
	 */
	public synchronized Bitmap loadFileBitmap(File file) {

		if( file == null ) return null;

		Bitmap bitmap = null;

		bitmap = getCachedBitmap("file:" + file.getAbsolutePath());
		if (bitmap != null) {
            if( AppState.defaultEnabled)  Logger.log(LOG_TAG, "img-file in cache!");
		} else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // 读取图片的基本信息
                FileInputStream boundsStream = new FileInputStream(file);
                BitmapFactory.decodeStream(boundsStream, null, options);
                boundsStream.close();

                // 构建新的
                BitmapFactory.Options option2 = new BitmapFactory.Options();
                option2.inSampleSize = calcSampleSize(options);

                FileInputStream pixelStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(pixelStream,
                        null, option2);

                pixelStream.close();

                SoftReference<Bitmap> ref = cacheBitmap("file:" + file.getAbsolutePath(),bitmap);
                if( ref != null ){
                    bitmap = ref.get();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

		return bitmap;
	}

	/**
	 * Changes the shared flag at once and stores the choice with a marker that it was set; the
	 * next updateNetworkFlag re-reads it.
	 */
	public void setNetworkImgEnabled(boolean enabled) {

		notLoadFromNetwork = !enabled;

		String name = context.getString(R.string.huashuo_setting_sec);
		SharedPreferences info = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = info.edit();
		edit.putBoolean("net_down_img_seted", true);
		edit.putBoolean("net_down_img", enabled);
		edit.commit();
	}

	public boolean isNetworkImgEnabled() {

		String name = context.getString(R.string.huashuo_setting_sec);
		SharedPreferences info = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		return info.getBoolean("net_down_img", true);
	}

	public int getNetworkType() {

		return NetworkUtil.getNetworkType(context);

	}

	public void releaseMemCache() {

		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	public synchronized Bitmap downloadImage(final String imgname) {

		String service_server = context.getResources().getString(
				R.string.shop_service_host);
		service_server = servicePathManager.getServicePath();

		String url = "http://" + service_server + imageBaseUrl + "?id="
				+ imgname + "&w=" + imageWidth + "&h=" + imageHeight;

		if (AppState.defaultEnabled ) Logger.log(LOG_TAG, "url:" + url);

		Bitmap bitmap = null;

		if (imgname == null || imgname.equals("0")) {
			bitmap = defaultBitmap;
		} else {
			bitmap = imageLoader.loadBitmap(url);
		}

		if (bitmap == null) {
			bitmap = defaultBitmap;
			if (AppState.defaultEnabled ) Logger.log(LOG_TAG,"load img from mem shop-default.jpg!");
		} else {

			if (AppState.defaultEnabled ) Logger.log(LOG_TAG,"save img from network into sd card!");

			if (fileStore.getDistrictSubPath(cacheDirName) == null) {
				if (AppState.defaultEnabled ) Logger.log(LOG_TAG,"sd card not mount,and not save the img to sd card!");
			} else {

				String filename = fileStore.getDistrictSubPath(cacheDirName)
						+ "/" + imgname + FILE_SUFFIX;

				try {

					FileOutputStream fileOutputStream = new FileOutputStream(
							new File(filename));

					boolean ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);

					fileOutputStream.close();

					if (!ret) {
						FileHelper.deleteIfEmpty(filename);
					}

				} catch (Throwable e) {

					if (AppState.defaultEnabled )
						Logger.log(LOG_TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));

					FileHelper.deleteIfEmpty(filename);

				}

			}

            SoftReference<Bitmap> ref = cacheBitmap("img_id:"+imgname, bitmap);
            if( ref != null ) {
                bitmap = ref.get();
            }
		}

		return bitmap;
	}

	/**
	 * Order: memory under img_id:<name>, a file in cacheDirName decoded on the spot, then a
	 * background download if allowed. On a download it returns defaultBitmap (null without one)
	 * and the callback later gets the real or default bitmap; memory and file hits, and invalid or
	 * "0" names, never reach the callback.
	 */
	public synchronized Bitmap loadImage(final String imgname, ImageCallback loadCallback) {

        if (!StringUtil.isValid(imgname) || imgname.equals("0")) {
            return defaultBitmap;
        }

        String imgkey = imgname;
        if (imgname == null || !StringUtil.isValid(imgname)) {
            imgkey = "0";
        }
        Bitmap ret = getCachedBitmap("img_id:"+imgkey);

		if( ret != null ) {
			return ret;
		}

        File file = FileHelper.getInstance(context).findImageFileIn(cacheDirName,imgname,FILE_EXTENSION);

        do{
            try {

                if (file != null) {
                    if (AppState.defaultEnabled)
                        Logger.log(LOG_TAG, "load img from sd card");
                    ret = loadFileBitmap(file);
                    break;
                } else {
                    if (AppState.defaultEnabled)
                    Logger.log(LOG_TAG, "1-- bNotLoadFromNetWork:"
                            + notLoadFromNetwork);
                    updateNetworkFlag();
                    // Example: setting off on network type 1, tempIgnoreSetting true and
                    // networkDisabled false starts a download.
                    if ((!notLoadFromNetwork || tempIgnoreSetting) && !networkDisabled) { // 可以从网络上下载图片

                        if( AppState.defaultEnabled)    Logger.log(LOG_TAG, "load img from network!");
                        new NetworkImgThread(imgname, loadCallback).start();
                    }
                    if( defaultBitmap != null ){
                        ret = defaultBitmap;
                    }
                }
            } catch (Throwable e) {
                if (AppState.defaultEnabled)
                    Logger.log(LOG_TAG, "" + e.getLocalizedMessage());
                break;
            }
        }while( false );
		return ret;
	}
	
	/**
	 * Blocking rounded variant, memoized under round_img:<id>. While a download runs it rounds and
	 * caches the default; with a null callback nobody is told, but NetworkImgThread replaces that
	 * entry with the rounded real image when it finishes.
	 */
	public synchronized Bitmap getRoundImage(String imgId){
		
		Bitmap bitmap = getCachedBitmap("round_img:"+imgId);
		
		if( bitmap == null ){
			bitmap = loadImage(imgId,null);
			
			if( bitmap == null ){
				return null;
			}
			
			Bitmap square = BitmapUtil2.resize(bitmap, reqWidth, reqHeight);
			bitmap = BitmapUtil2.toRoundCorner(square, roundRadius);
			cacheBitmap("round_img:"+imgId, bitmap);
		}
		return bitmap;
	}

	/**
	 * Like getRoundImage but forwards the callback. With roundRadius 0 nothing is cached under
	 * round_img:, so NetworkImgThread does not round the download either. A null or recycled
	 * result becomes the unrounded defaultBitmap.
	 */
	public synchronized Bitmap getRoundImageAsync(String imgId, ImageCallback callback){
		Bitmap bitmap = getCachedBitmap("round_img:"+imgId);
		if( bitmap == null ){
			bitmap = loadImage(imgId,callback);
			if( bitmap != null && !bitmap.isRecycled() ){
                if( roundRadius != 0 ) {
                    bitmap = BitmapUtil2.toRoundCorner(BitmapUtil2.resize(bitmap, reqWidth, reqHeight), roundRadius);
                    cacheBitmap("round_img:"+imgId, bitmap);
                }
			}else {
                bitmap = defaultBitmap;
            }
		}
		return bitmap;
	}

}
