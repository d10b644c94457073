/*
 * Lets a request replay replies cached by URL, both in a shared in-memory CacheManager and in the
 * HttpCacheDb table, and renews the session when the server reports a session error. configure
 * must run first; until then url and dbCache are null and loadFromCache does nothing.
 * loadFromCache sends a memory hit, or else a database hit, through onResponse and then onSuccess,
 * marked as cached. onResponse saves fresh successful bodies to both caches. For anything else it
 * looks for "session_error" and, if found, posts the stored udid and safe_md5 to the session URL
 * through SessionCallback.
 */
package com.eltevio.dgc.util.http;

import android.content.Context;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.db.HttpCacheDb;
import com.ixmerel.tools.http.CacheManager;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseCallback;
import com.ixmerel.tools.http.callback.BaseRequest;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.Logger;

import selnotia.koudaits.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedRequest<T> extends BaseRequest<T> {
    private ResponseCallback callback;
    private Context context;
    private String url;
    private HttpCacheDb dbCache;

    /**
     * Static, so every CachedRequest shares one memory cache keyed by URL.
     */
    private static final CacheManager memoryCache = new CacheManager();

    @Override
    public void onFailure(RequestError error, String msg) {

    }

    private boolean useCache = false;
    private boolean saveCache = false;

    public void configure(Context context, String url, boolean useCache, boolean saveCache) {
        this.context = context;
        this.dbCache = HttpCacheDb.getInstance(this.context);
        this.url = url;
        this.useCache = useCache;
        this.saveCache = saveCache;
    }

    @Override
    public void loadFromCache() {

        if(!useCache || url==null || dbCache==null){
            return;
        }
        // Memory is checked before the database, and a database hit is copied into memory, so the
        // next load of the same URL skips the database.
        String cache = memoryCache.get(url);
        if(cache!=null){
            if(callback!=null){
                callback.onCacheHit();
            }
            Logger.debug("get memory cache ---");
            // The cached text serves as both the typed result and the raw body, through an
            // unchecked cast to T. The true flag makes onResponse skip saving it again.
            HttpResponse2<T> response = new HttpResponse2<T>((T) cache, cache, true);
            this.onResponse(response);
            onSuccess(response);
        }else{
            try {
                // A missing row gives null and nothing is delivered; a DatabaseException is
                // printed and swallowed, with the same result.
                HttpCacheEntity cacheEntity = dbCache.find(HttpCacheEntity.class, url);
                if(cacheEntity!=null){
                    String result = cacheEntity.getResult();
                    HttpResponse2<T> response = new HttpResponse2<T>((T) result, result, true);
                    Logger.debug("get cache ---+ |");
                    onResponse(response);
                    onSuccess(response);
                    //put in memory cache as well
                    memoryCache.put(url, response.body, 15L);
                }
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(final HttpResponse2<T> response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response.body);
            // Only fresh responses are saved, and only when "ret" is true; those return here, and
            // any other response goes on to the session check.
            if (saveCache && !response.fromCache ) {
                //if url is not null and the request succeeded
                if(this.url!=null && json.getBoolean("ret")){
                    if(dbCache!=null) {
                        memoryCache.put(url, response.body, 20000L);
                            HttpCacheEntity cache = new HttpCacheEntity();
                            cache.setUrl(url);
                            cache.setResult(response.body);
                            dbCache.saveOrUpdate(cache);
                        Logger.debug("|+-  save cache ---+ |");
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            // If the body is not JSON, json stays null, and isResponseOk(null) returns true, so no
            // session refresh happens.
            Logger.debug("" + e);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        // Reached by cached replays, by responses when saveCache is off, and by fresh replies
        // whose ret is false; only those whose msg is "session_error" ask for a new session.
        if (!isResponseOk(json)) {
            requestSession();
            return;
        }

    }

    /**
     * 请求是否成功（会话失效时返回 false）
     */
    private boolean isResponseOk(JSONObject json) {
        boolean ok = true;
        try {
            if (json != null) {
                // A missing "ret" or "msg" key throws inside the try and is logged, which leaves
                // ok true. So only a ret of false together with msg "session_error" counts as
                // failure.
                if (!json.getBoolean("ret") && json.getString("msg").equals("session_error")) {
                    ok = false;
                }
            }
        } catch (Exception e) {
            Logger.debug("" + e);
        }
        return ok;
    }

    /**
     * 重新获取会话 id
     */
    private void requestSession() {
        // Both values are read at call time, and safe_md5 is stored under a key prefixed by the
        // udid, so it belongs to the current udid.
        String udid = AppPreferences.getInstance().getUdid();
        String safe_md5 = AppPreferences.getInstance().getSafeMd5();
        HttpClient httpClient = new HttpClient();
        String session_url = ImageUrlBuilder.buildUrl(MainApplication.getInstance(), R.string.get_sessionid_url);
        RequestParams param = new RequestParams();
        param.addParams("udid", udid, "safe_md5", safe_md5);
        httpClient.send(HttpRequest.HttpMethod.POST, session_url, param, new SessionCallback(this));
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

}
