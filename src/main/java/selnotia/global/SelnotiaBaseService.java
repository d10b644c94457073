/*
 * Base for the app's services. On creation it loads the cached device identity (udid, safe_md5 and
 * session id) from a PrefStore, and it offers shop lookups cached in the same store under
 * "shop_info:" plus the shop id. getShopInfo reads that cache, and on a miss either calls
 * fetchShopInfo on the caller's thread or hands the fetch to a ShopInfoLoader thread.
 * fetchShopInfo sends the udid and session id with its request and writes successful replies back
 * to the cache.
 */
package selnotia.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.MsgRecord;
import selnotia.log.StringUtil;
import selnotia.net.HttpJsonClient2;
import selnotia.net.ServicePathManager;

import org.json.JSONObject;

public class SelnotiaBaseService extends Service {
	

	public String logTag = "SelnotiaBaseService-TAG";

	
	protected PrefStore cacheDb = null;
	public String udid = null;
	public String safeMd5 = null;
	public String sessionId = null;
	

	public IBinder onBind(Intent intent) {
		
		Logger.log(logTag, "into onBind");
		
		return null;
	}
	

	public void onCreate() {
		
		Logger.log(logTag, "into onCreate");
		
		cacheDb = new PrefStore(this);
		
		loadCachedIdentity();
	}



	/**
	 * The identity is taken only when udid is present and not "0" and safe_md5 is present; only
	 * then is the session id loaded, so otherwise all three stay null.
	 */
	void loadCachedIdentity() {
		String udid_value = cacheDb.getValue("ibg_udid");
		String safe_md5 = cacheDb.getValue("safe_md5");
		if (udid_value != null && !udid_value.equals("0") && safe_md5 != null) {
			udid = udid_value;
			safeMd5 = safe_md5;
			Logger.log(logTag, "get udid from sqlite," + "udid-value:" + udid_value + " safe_md5:***");
			
			loadSessionId();
			
		}
		
		
	}
	
	
	void loadSessionId() {
		sessionId = cacheDb.getValue("session_id");
	}
	
	
	
	
/**
 * Caches and returns the reply only when its "ret" is true; a false or missing "ret", or a null
 * reply, gives null and leaves the cache unchanged.
 */
public JSONObject fetchShopInfo( String shopId ) {
		
		String getShopUrl = (new ServicePathManager(this)).buildUrl(R.string.shop_info_url);
		
	    Logger.log(logTag, "url:" + getShopUrl);

	    JSONObject shopInfo = HttpJsonClient2.request(getShopUrl, "shop_id", shopId, "s_udid", SelnotiaBaseService.this.udid, "s_id",
	    		SelnotiaBaseService.this.sessionId);
		if ( shopInfo != null ) {
			
			try {
				boolean ret = shopInfo.getBoolean("ret");
				if (ret) {
					
					cacheDb.put("shop_info:"+shopId, shopInfo.toString(), "");

					return shopInfo;
				}

			} catch (Exception e) {
				Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
				
				return null;
			}

		}
		
		return null;
	}
	
	
/**
 * Returns null when the info isn't available yet or has no "name".
 */
public String getShopName( String shopId, boolean isSync ) {
		
		JSONObject shopInfo = getShopInfo(shopId, isSync);
		
		String shopName = null;
		
		if ( shopInfo != null ) {
			
			try{
				shopName = shopInfo.getString("name");
				
			} catch (Exception e){
				
			}
			
		}
		
		return shopName;
	}


/**
 * Non-numeric shop ids give null without touching the cache or the network. When isSync is false,
 * a miss or an unparsable cache entry starts a background fetch and returns null now, and a later
 * call finds the cached entry. When isSync is true and the fetch fails, null is returned and no
 * thread starts.
 */
public JSONObject getShopInfo(String shopId,boolean isSync ) {
	
	
	JSONObject shopInfo = null;
	
	
	if ( StringUtil.isNumeric(shopId) ) {
		MsgRecord shopInfoStore = new MsgRecord();
		String shopInfoSerialized = cacheDb.getValue("shop_info:" + shopId);

		
		if ( shopInfoSerialized == null && isSync ) {
			shopInfo = fetchShopInfo(shopId);
		}
		else if ( shopInfoSerialized != null ) {
			
			try {
				shopInfo = new JSONObject(shopInfoSerialized);
				
			} catch (Exception e) {

				if (isSync) {
					shopInfo = fetchShopInfo(shopId);
				}

			}
			
		}
		
		
		
		// nothing cached and not synchronous: load it in the background
		if (shopInfo == null && !isSync)
			new ShopInfoLoader(shopId).start();
		
	}
	
	
	
	return shopInfo;
}



class ShopInfoLoader extends Thread {
	
	String shopId = null;
	
	
	ShopInfoLoader(String shopId_) {
		this.shopId = shopId_;
	}

	
	public void run(){
		
		
		fetchShopInfo(shopId);
		
	}
	
}
	
	
	
}
