/*
 * Fetches a count from a server and keeps it in PrefStore under a key built from the cached
 * ibg_udid, so each user id has its own value. Both constructors register this object as the
 * HttpRequester's listener and pass a cached count above zero to the CountListener at once.
 * reportCount sends the cached location with the request. onResult stores a positive returned
 * count and hands it to the listener, and resetCount deletes it.
 */
package selnotia.pindao;

import android.content.Context;

import selnotia.store.PrefStore;
import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import org.json.JSONObject;

public class PindaoStatsUtil implements HttpRequester.RequestListener {
	
	public static String logTag = "PindaoTjPdUtil-TAG";
	
	Context context = null;
	
	PrefStore cache = null;
	
	HttpRequester request = null;
	
	String address = null;
	
	double gpsLng = 0;
	double gpsLat = 0;
	
	CountListener listener = null;
	
	public PindaoStatsUtil(Context context, CountListener listener)
	{
		this.cache = new PrefStore(context);
		this.context = context;
		this.request = new HttpRequester(cache);
		this.request.setListener(this);
		
		this.listener = listener;
		
		// A zero or missing cached count is not reported, so the listener first hears of it from
		// onResult.
		int cnt = getCachedCount();
		if(cnt > 0 && this.listener != null){
			this.listener.onCount(cnt);
		}
	}
	
	public PindaoStatsUtil(HttpRequester request, CountListener listener)
	{
		this.cache = request.getStore();
		this.context = request.getStore().getContext();
		this.request = request;
		this.request.setListener(this);
		
		this.listener = listener;
		
		int cnt = getCachedCount();
		if(cnt > 0 && this.listener != null){
			this.listener.onCount(cnt);
		}
	}
	
	public void reportCount(){
		
		// Must run first: it fills gpsLng, gpsLat and address, which the parameter array below
		// reads.
		readLocation();
		
		this.request.request(
				R.string.zbt_app_tjpd_cnt_url,
				new Object[]{
						"kind",context.getString(R.string.ibg_kind),
						"uid",cache.getValue("ibg_udid"),
						"gps_lng",gpsLng,
						"gps_lat",gpsLat,
						"addr",address
				}
				);
	}
	
	public int getCachedCount(){
		
		final String countKey = "zbt-app-tjpd-cnt:" + cache.getValue("ibg_udid");
		String cStr = cache.getValue(countKey);
		
		Logger.debug(logTag,"zbt-app-tjpd-cnt::"+cStr);
		
		// Any stored string that StringUtil.isLong rejects gives 0.
		if(StringUtil.isLong(cStr)){
			return Integer.parseInt(cStr);
		}
		
		return 0;
	}
	
	public boolean resetCount(){
		final String countKey = "zbt-app-tjpd-cnt:" + cache.getValue("ibg_udid");
		// The key uses the current ibg_udid, so only that user's count is cleared; the result is
		// always true.
		cache.remove(countKey);
		
		return true;
	}

	@Override
	public boolean onResult(JSONObject jsonData) {
		// A response without "ret" or "cnt" throws, and the empty catch ends the call without
		// storing or notifying.
		try
		{
			if( jsonData != null){
				boolean ret = jsonData.getBoolean("ret");
				
				if( ret ){
					int cnt = jsonData.getInt("cnt");
					
					// A count of zero or less is neither stored nor reported, so any earlier
					// cached value stays.
					if( cnt > 0){
						final String countKey = "zbt-app-tjpd-cnt:" + cache.getValue("ibg_udid");
						// 保存失败时重试一次.
						if( !cache.put(countKey,cnt+"","") ){
							cache.put(countKey,cnt+"","");
						}
						
						if(listener!=null){
							listener.onCount(cnt);
						}
					}
					
					Logger.debug(logTag,"zbt-app-tjpd-cnt::"+cnt);
				}
			}
		}
		catch(Exception e){
			
		}
		
		// Returns false on every path.
		return false;
	}

	@Override
	public boolean onParse(JSONObject jsonData) {
		return false;
	}

	@Override
	public void onRequestStart() {
		
	}
	
	void readLocation(){
		String gpsLngStr = this.cache.getValue("gps_lng");
		String gpsLatStr = this.cache.getValue("gps_lat");
		// A missing or non-numeric cached coordinate becomes 0.
		this.gpsLng = StringUtil.isNumeric(gpsLngStr)
				? Double.parseDouble(gpsLngStr)
				: 0 ;
		this.gpsLat = StringUtil.isNumeric(gpsLatStr)
				? Double.parseDouble(gpsLatStr)
				: 0 ;
		this.address = cache.getValue("loc_addr");
	}
	
	public static interface CountListener{
		void onCount(int cnt);
	}

}
