/*
 * Gives list screens a shared base. onCreate keeps the screen on, creates ServicePathManager,
 * reads device identifiers, restores udid and session id from PrefStore and loads image sizes from
 * resources. Lifecycle overrides report sessions to Umeng and Baidu analytics and add slide
 * animations to activity starts and finish. BitmapCache instances register through listener
 * callbacks, either to be found by size through createCache or to be recycled in onDestroy. Images
 * come from an SD-card file, then a network fetch, else a placeholder, with an optional background
 * fetch.
 */
package selnotia.basic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import selnotia.image.BitmapCache;
import selnotia.image.ImageCallback;
import selnotia.koudaits.R;
import selnotia.net.HttpImageLoader;
import selnotia.net.ServicePathManager;
import selnotia.log.BitmapUtil2;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SelnotiaBaseListActivity extends ListActivity 
   implements BitmapCache.RecycleListListener , BitmapCache.SharedCacheListener{

	
    public static String TAG = "SelnotiaBaseListActivity-tag";

	selnotia.store.PrefStore dbHelper = null;
	public String imei = null;
	public String imsi = null;
	
	public String serialNum = null;
	
	public String serialNumFallback = null;
	
	
	public String lastShopId = null;
	public String lastPhoneUid = null;
	
	/**
	 * Stays 0 when PrefStore has no ibg_udid, and sessionId then stays null.
	 */
	public String udid = "0";
	public String sessionId = null;

	protected ServicePathManager serverConfig = null;

	/**
	 * attachedImgs are recycled in onDestroy, while imgCache holds caches that createCache hands
	 * out by size; the two lists are kept separately.
	 */
	protected List<BitmapCache> attachedImgs = new ArrayList<BitmapCache> ();
	
	protected List<BitmapCache> imgCache = new ArrayList<BitmapCache> ();
	
	/**
	 * Defaults only: onCreate replaces them from the img_w, img_h and round_pix integer resources,
	 * which loadRoundImg uses.
	 */
	public int imgWidth = 120;
	public int imgHeight = 120;
	public int roundPixel = 10;
	
	public boolean loadImgAsync = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
        
		serverConfig = new ServicePathManager(this);
		
		initDeviceIds();
	    initUdid(this);
		
	    imgWidth = this.getResources().getInteger(R.integer.img_w);
	    imgHeight = this.getResources().getInteger(R.integer.img_h);
	    roundPixel = this.getResources().getInteger(R.integer.round_pix);
	    
	    MobclickAgent.onError(this);
	}
	
    


	@Override
	public void onResume() {
		super.onResume();
		// Each SDK's onResume here pairs with its onPause below, so both analytics libraries get
		// matching session start and end calls.
		MobclickAgent.onResume(this);
	    StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	    StatService.onPause(this);
	}



	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition applies only right after a start or finish call, so every
		// startActivity and startActivityForResult slides in from the right and finish slides
		// back.
		this.overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}
	
	
	
	
	@Override
	public BitmapCache createCache(int w, int h) {
		if (w <= 0 || h <= 0 || imgCache == null) {
			return null;
		}
		
		if (imgCache.size()<= 0) {
			return null;
		}
		
		BitmapCache ret = null;
		boolean getFlag = false;
		int i = 0 ;
		
		for ( i = 0 ; i < imgCache.size(); i++) {
			ret = imgCache.get(i);
			if (ret == null) {
				continue;
			}
			
			if (ret.reqWidth == w && ret.reqHeight == h ) {
				getFlag = true;
				break;
			}
		}
		
		if (getFlag) {
			Logger.log(TAG , "getExistedImgUtil ret:success");
			return ret ;
		}
		
		return null;
	}

	@Override
	public boolean onCacheRegistered(BitmapCache cache) {
		// Only null is rejected; the same cache can be appended more than once.
		boolean ret = true;
		if (cache == null) {
			return false;
		} else {
			imgCache.add(cache);
		}
		return ret ;
	}
	
	
	
	
	
	@Override
	public void attachRecycleList(BitmapCache cache) {
		// Null is ignored; a cache attached twice gets recycleAll called twice by recycleImgs.
		if (cache != null) {
			attachedImgs.add(cache);
		}
	}
	
	protected void recycleImgs() {
		Logger.log(TAG, "into recycleImgs!");
		
		BitmapCache cache = null;
		for (int i = 0; i < attachedImgs.size(); i++) {
			cache = attachedImgs.get(i);
			if (cache != null) {
			      cache.recycleAll();
			}
		}
		
	}






	@Override
	public void onDestroy() {
		
        	// Bitmaps are recycled before the superclass teardown runs.
        	recycleImgs();
	        super.onDestroy();
	}






		@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);
	}
	
	void initUdid(Context context) {
			dbHelper = new selnotia.store.PrefStore(context);
			// session_id is read only when ibg_udid exists; the log masks its value.
			String tmp = dbHelper.getValue("ibg_udid");
			if (tmp != null) {
				udid = tmp;
				sessionId = dbHelper.getValue("session_id");
				Logger.log(TAG, "get udid from sqlite,udid-value:"+tmp+" session_id:"+(sessionId != null ? "***" : "null"));
			} else {
				
				Logger.log(TAG, "not get udid from network on SelnotiaBaseListActivity ");
			}
	}
	
    /**
     * A null or 0 id skips the network and uses shop_default, and a failed fetch does the same. A
     * fetched bitmap is saved as <img dir>/<id>.jpg at JPEG quality 60 when that directory exists.
     * Save errors are only logged, and the bitmap is still returned. The fetch runs on the calling
     * thread.
     */
    public Bitmap loadShopImg(String id) {
		HttpImageLoader loader = new HttpImageLoader();
		String str = serverConfig.buildUrl(R.string.shop_show_img_url);
		str = str + "?id="+id;
		
		Logger.log(TAG, "url:"+str);
		
		Bitmap bit = null;
		String fileName = null ;
		
		
		if (id == null || id.equals("0")) {
			bit = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);
		} else {
			bit = loader.loadBitmap(str);
		}
		
		if (bit == null) {
			
			bit = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);
			Logger.log(TAG, "load img from mem shop-default.jpg!");
		} else {
			Logger.log(TAG, "save img from network into sd card!");
			
			String imgDir = null ;
			imgDir = FileHelper.getInstance(this).getImgWh32Dir();
			
	    	if (imgDir == null) {
	    		Logger.log(TAG, "sd card not mount,and not save the img to sd card!");
	    	} else {
				
				try {
					fileName = imgDir+"/"+id+".jpg";
					FileOutputStream ops = new FileOutputStream(new File(fileName));
					try {
						bit.compress(Bitmap.CompressFormat.JPEG, 60, ops);
					} finally {
						ops.close();
					}
					
					
				} catch (Exception e) {
					Logger.log(TAG, ""+(e!=null ? e.getLocalizedMessage() : "null"));
				}

	    	}

		}
		
		return bit ;
	}
    
    
    
    public Bitmap loadImg(String img_id, ImageCallback cb) {
    	// A null or non-numeric id becomes 0; for example abc is treated as 0.
    	if (img_id != null && StringUtil.isNumeric(img_id) ) {
    	} else {
    		img_id = "0";
    	}
    	
		// Order: a stored file wins. Otherwise the network is fetched synchronously if async
		// loading is off and external storage exists. Otherwise the shop_g placeholder is used.
		// Any exception is logged and leaves bit null.
		File imgFile = FileHelper.getInstance(this).findImageFile(img_id, "jpg");
		Bitmap bit = null  ;
		
		try {
			if (imgFile != null) {
				Logger.log(TAG, "load img from sd card");
				FileInputStream fis = new FileInputStream(imgFile);
				try {
					bit = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
			} else if (!this.loadImgAsync && FileHelper.hasExternalStorage()){
				Logger.log(TAG, "load img from network!");
				bit = loadShopImg(img_id);
			} else { //sd-card-not-mount or network not work.
				Logger.log(TAG, "sd card not mount,and ret the default-img!");
				
				// With loadImgAsync on, the fetch runs on a background thread and the shop_g
				// placeholder is returned at once. The callback later receives the fetched bitmap.
				if (this.loadImgAsync && FileHelper.hasExternalStorage()) {
					(new ImgFetchThread(img_id, cb)).start();
				}
				bit = BitmapFactory.decodeResource(this.getResources(), R.drawable.shop_g);
			}
		} catch (Exception e1) {
			Logger.log(TAG, ""+e1.getLocalizedMessage());
		}
		
		return bit ;
    }
    
    
    /**
     * Resizes to imgWidth by imgHeight, then rounds corners by roundPixel. A bitmap later given to
     * the callback by ImgFetchThread skips both steps.
     */
    public Bitmap loadRoundImg(String img_id, ImageCallback cb) {
    	Bitmap bit = null ;
    	bit = loadImg(img_id, cb);
    	if (bit == null) {
    		return null;
    	} else {
    		bit = BitmapUtil2.resize(bit, imgWidth,imgHeight);
    		bit = BitmapUtil2.toRoundCorner(bit, roundPixel);
    		return bit ;
    	}

    }
	
	
    /**
     * onImageLoaded is called on this worker thread, so listeners must pass view updates to the UI
     * thread. The logged result is failed only when loadShopImg returns null.
     */
    class ImgFetchThread extends Thread {
    	
    	ImageCallback listener = null ;
    	String imgId = null ;
    	
    	
    	public ImgFetchThread(String id, ImageCallback l) {
    		imgId = id;
    		listener = l ;
    	}
    	
    	@Override
    	public void run() {
    		Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:"+imgId);
    		Bitmap bit = loadShopImg(imgId);
    		String result = "success";
    		
    		if ( bit == null) {
    			result = "failed";
    		}
    		
    		if (listener != null) {
    			listener.onImageLoaded(bit);
    		}
    		Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:"+imgId+" ret:"+result);
    	}
    }
    
    
    /**
     * The device ID and subscriber ID calls need READ_PHONE_STATE, and a SecurityException here is
     * not caught; ANDROID_ID is only logged.
     */
    public void initDeviceIds() {
    	TelephonyManager tm =  (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	imei = tm.getDeviceId();
    	imsi = tm.getSubscriberId();
    	
    	String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	try {
    	  // SystemProperties.get(key, default) is reached through reflection; the receiver c is
    	  // ignored because the method is static.
    	  Class  c = Class.forName("android.os.SystemProperties");
    	  Method get = c.getMethod("get", String.class, String.class);
    	  serialNum = (String)(get.invoke(c, "ro.serialno", "unknown" ));
    	} catch (Exception e) {
    		Logger.log(TAG, ""+e.getLocalizedMessage());
    	}
    	
    	try {
      	  Class  c = Class.forName("android.os.SystemProperties");
      	  Method[] methods = c.getMethods();
      	  
      	  Object[] objs = new Object[2];
      	  
      	objs[0] = new String("ro.serialno");
      	objs[1] = new String("Unknown");
      	  serialNumFallback = (String)(c.getMethod("get", String.class, String.class).invoke(c, objs));
      	  
        	} catch (Exception e) {
        		Logger.log(TAG, ""+e.getLocalizedMessage());
        	}
    	
		Logger.log(TAG, "imei:"+imei+", imsi:"+imsi+" serialNum1:"+serialNum
				+",serialNum2:"+serialNumFallback+"androidId:"+androidId);
    	 // Keeps the first serial unless it is null or exactly unknown, and otherwise uses the
    	 // second lookup. With ro.serialno unset, the first lookup gives unknown and the second
    	 // gives Unknown, so serialNum becomes Unknown.
    	 serialNum = (serialNum != null && !serialNum.equals("unknown")? serialNum : serialNumFallback);
    	
    }







	
}
