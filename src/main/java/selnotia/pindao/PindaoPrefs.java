/*
 * Reads and writes channel settings in one named SharedPreferences section: the "inited" flag,
 * "steady_<uid>" timestamps and "ver_<uid>" versions. The recommended list tjList is static and
 * shared by all instances; tjCallback fills it by parsing JSON that is stored in PrefStore, taken
 * from a resource default, or fetched by requestTjList. getInitPindaoList builds the starting list
 * from the common channels followed by the recommended entries.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.SharedPreferences;

import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.store.PrefStore;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class PindaoPrefs {
	public String TAG = "P-TAG";
	public Context context = null;
	HttpRequester netClient = null;
	PrefStore store = null;
	TjListCallback callback = null;
	public static boolean tjLoaded = false;
	public static Vector<PindaoInfo2> tjList = null;
	
	public PindaoPrefs(Context ctx) {
		context = ctx;
		this.store = new PrefStore(context);
		loadSavedTj();
 	}
	

	
	
	public static interface TjListCallback {
		public void onTjResult(JSONObject tjList);
	}
	
	/**
	 * Unlike the other constructor, this one does not load the saved list; getInitPindaoList loads
	 * it later if tjList is still null.
	 */
	public PindaoPrefs(Context ctx, HttpRequester client) {
		context = ctx;
		netClient = client;
		this.store = netClient.getStore();
	}
	/**
	 * Field initializers run before a constructor body, so tjCallback already exists when the
	 * first constructor calls loadSavedTj.
	 */
	HttpRequester.RequestListener tjCallback = new selnotia.pindao.TjListCallback(this);

	/**
	 * Uses the resource default when nothing is stored; a parse failure is only printed, leaving
	 * tjList as it was.
	 */
	public void loadSavedTj(){
		String savedTj = store.getValue(context.getString(R.string.pindao_tj_list_save_key));
		if ( savedTj == null ) {
			savedTj = context.getResources().getString(R.string.pindao_tj_list_save);
		}
		try {
			this.tjCallback.onParse(new JSONObject(savedTj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	boolean isInited() {
		String sec = context.getString(R.string.pindao_setting_sec);
		SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
		return prefs.getBoolean("inited", false);
	}
	public boolean markInited(boolean init) {
		String sec = context.getString(R.string.pindao_setting_sec);
		SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("inited", init);
		return editor.commit();
	}
	/**
	 * Returns 1 for a null or "0" uid without touching storage, and 0 for a real uid that has
	 * never been marked.
	 */
	public long getSteadyTime(String uid) {
		long l = 1;
		if ( uid != null &&  !uid.equals("0") ) {
			String sec = context.getString(R.string.pindao_setting_sec);
			SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
			l = prefs.getLong("steady_"+uid, 0);
		}
		return l;
	}
	public boolean setSteadyTime(String uid, long time) {
		String sec = context.getString(R.string.pindao_setting_sec);
		SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("steady_"+uid, time);
		return editor.commit();
	}

	/**
	 * Tries the write twice; if the second commit also fails, success means any positive time is
	 * stored. A null uid returns false.
	 */
	public boolean markSteady(String uid) {
		boolean bRet = true;
		if ( uid == null ) return false;
		bRet = setSteadyTime(uid, System.currentTimeMillis());
		if ( !bRet ) {
			bRet = setSteadyTime(uid, System.currentTimeMillis());
			Logger.log(TAG, "set steady-state twice:"+bRet);
			bRet = (getSteadyTime(uid) > 0);
		}
		return bRet;
	}
	
	/**
	 * Returns a new list each call, with common channels first and then the non-null recommended
	 * entries; because tjList is static, those entries are the same objects in every returned
	 * list.
	 */
	public ArrayList<PindaoInfo2> getInitPindaoList() {
		Logger.log(TAG, "getInitPindaoList tjPlist:"+(tjList!=null?tjList.size():0));
		if ( tjList == null ) {
			loadSavedTj();
		}
		PindaoInfoParser util = new PindaoInfoParser(context);
		ArrayList<PindaoInfo2> list = util.buildCommChannels();
		if ( tjList != null && tjList.size() > 0 ) {
			for (int i = 0; i < tjList.size(); i++) {
				if ( tjList.get(i) != null ) list.add(tjList.get(i));
			}
		}
		return list;
	}
	
	public int getVersion(String uid) {
		String sec = context.getString(R.string.pindao_setting_sec);
		SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
		return prefs.getInt("ver_"+uid, 0);
	}
	
	public boolean setVersion(String uid, int version) {
		String sec = context.getString(R.string.pindao_setting_sec);
		SharedPreferences prefs = context.getSharedPreferences(sec, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ver_"+uid, version);
		return editor.commit();
		
	}
	/**
	 * Creates the requester only when none exists, points it at tjCallback and keeps the caller's
	 * callback in a field.
	 */
	public void requestTjList(PindaoPrefs.TjListCallback callback) {
		Logger.log(TAG, "into forceGetNetTjPd!");
		this.callback = callback;
		netClient = netClient!=null?netClient:new HttpRequester(store);
		netClient.setListener(tjCallback);
		netClient.request(R.string.pindao_init_tj_url, new Object[]{});
	}
}
