/*
 * Abstract card with an icon, a title, a hidden "more" link and a loading indicator, backed by an
 * HttpRequester and a DataCache. Subclasses supply the cache key, the network fetch and the
 * onParse/onResult handling. getDataFromCached replays stored JSON through the same two callbacks.
 * saveToCache tags a response as cached and stores it under getCacheKey, so getCacheKey must
 * return the same key on every call for a card.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.cache.DataCache;
import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.Logger;

import org.json.JSONObject;

public abstract class CardLayout extends LinearLayout
	implements HttpRequester.RequestListener
{
    public static String tag = "CardLayout-TAG";

    protected Context context = null;
    protected ImageView itemIcon = null;
    protected TextView itemTitle;
    protected TextView itemMore;
    protected View itemLoading = null;
    
    protected HttpRequester requester = null;
	protected DataCache dataCache = null;
    
    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    protected void initViews(Context context) {
    	
    	this.context = context;
    	
    	requester = new HttpRequester(context);
		dataCache = new DataCache(context);
		
    	LayoutInflater.from(context).inflate(R.layout.card_layout, this, true);
    	
    	itemIcon = (ImageView)findViewById(R.id.item_icon);
    	
    	itemTitle = (TextView)findViewById(R.id.item_title);
    	itemMore = (TextView)findViewById(R.id.item_more);
    	itemLoading = findViewById(R.id.item_loading);
    	
    	// The card starts blank with the loading indicator visible and the more link hidden, until
    	// a subclass shows results.
    	itemTitle.setText("");
    	itemMore.setText("[更多]");
    	itemMore.setVisibility(View.GONE);
    	
    	itemLoading.setVisibility(View.VISIBLE);
    }
    
	@Override
	public abstract boolean onParse(JSONObject json);

	@Override
	public abstract boolean onResult(JSONObject json);

	@Override
	public void onRequestStart() {
	}

	protected abstract String getCacheKey();

	public abstract boolean getDataFromNetWork();
	
	public boolean getDataFromCached(){
		boolean bRet = false;
		
		JSONObject json = getCacheJSON();
		if(json != null){
			bRet = true;
			// Cached data goes through onParse first, then onResult.
			onParse(json);
			onResult(json);
		}
		
		// true means cached JSON existed and was handed to both callbacks, whatever they returned.
		return bRet;
	}
	
	protected JSONObject getCacheJSON() {
		String key = getCacheKey();

		String portalJson = dataCache.getValue(key);

		JSONObject json = null;
		// A missing entry and text that fails to parse both yield null; the parse failure is
		// logged first.
		if(portalJson != null){
			try{
				json = new JSONObject(portalJson);
			}catch(Exception ex){
				Logger.log(tag, ex.getLocalizedMessage() + "");
			}
		}

		return json;
	}

	protected boolean saveToCache(JSONObject json) {
		boolean bRet = true;
		boolean bSave = false;

		if(json != null){

			try{

				// Responses carrying session_failed or connect_failed are not stored. Neither are
				// ones already marked cached, such as JSON replayed by getDataFromCached.
				if(!json.has("session_failed") && 
						!json.has("connect_failed") &&
						!json.has("cached")){
					// The marker is put into the caller's object itself: e.g. {"a":1} is stored as
					// {"a":1,"cached":true}, and saving it again returns false.
					json.put("cached", true);
					bSave = dataCache.put(getCacheKey(), json + "", "");
					Logger.log(tag, "into save2Cache() save:" + bSave + " key:" + getCacheKey() + " json=" + json);
				}else{
					bRet = false;
				}
			}catch(Exception ex){
				Logger.log(tag, ex.getLocalizedMessage() + "");
				bRet = false;
			}
		}else{
			bRet = false;
		}

		// The result is false only for null, refused or failing input. A false from dataCache.put
		// is logged but still returns true.
		return bRet;
	}
}
