/*
 * Keeps the user's subscribed channel list in memory, decides where to load it from, and writes it
 * back through PindaoListStorage. PindaoPrefs supplies the flags that choose the source: "inited",
 * a per-user steady time and a per-user version. Server calls go through HttpAsyncClient callbacks
 * and tasks posted on the requester's handler, with `requesting` and `saved`/`resave` keeping
 * fetches and uploads from overlapping. Each item's icon comes either from the parser for
 * common-function kinds or from an asynchronous CutImageLoader load, and BitmapLoadCallback and
 * ImageReloadTask report icon changes to the item listener. The add, insert, replace and remove
 * methods change only memory; savePindaoList or updatePindaoList persists the result.
 */
package selnotia.pindao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.Toast;

import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoInfoCacher {
	public static String TAG = "PindaoInfoCacher-TAG";
	public static String CACHE_KEY = "pindao_cache";
	public static String LIST_PREFIX = "pindao_list_";
	/**
	 * Parser used to build the request JSON, fill parsed items and look up built-in icons; network
	 * images come from imageLoader instead.
	 */
	PindaoInfoParser iconLoader = null;
	PindaoPrefs prefs = null;
	Context context = null;
	CutImageLoader imageLoader = null; //获取网图
	PrefStore store = null;
	String udid = null;
	ArrayList<PindaoInfo2> pindaoList = null;
	int loadCount = 0;
	/**
	 * Lower bound enforced by removeItem; both constructors overwrite this default with the
	 * pindao_list_min_size resource.
	 */
	int minSize = 2;
	boolean autoLoadImages = true;
	HttpRequester netClient = null;
	PindaoListListener defaultListener = null;
	PindaoItemListener itemListener = null;
	boolean showToast = true;
	/**
	 * saved is set when saveUserList starts an upload; while it stays true, further calls only set
	 * resave instead of posting again.
	 */
	boolean saved = false;
	boolean resave = false;
	JSONObject json = null;
	String uid = null;
	String savedJson = null;
	long steadyTime = 0;
	
	Handler handler = null;
	final Runnable getNewListTask = new RetryLoadTask(this);
	
	/**
	 * Default list listener, used by both constructors when the caller passes none.
	 */
	PindaoListListener listListener = new RefreshBroadcastListener(this);
	public static interface PindaoListListener{
		public void onListChanged(ArrayList<PindaoInfo2> pindaoList);
	}
	/**
	 * requestUserList returns early while this is true, so only one user-list request is
	 * outstanding at a time.
	 */
	boolean requesting = false;
	JSONObject cachedJson = null;
	int requestVersion = 0;
	final Runnable userListTask = new UserListTask(this);
	
	
	/**
	 * Builds its own PrefStore when none is given, takes the handler from the new requester and
	 * loads the list right away, so pindaoList is ready once construction finishes.
	 */
	public PindaoInfoCacher(Context context, PrefStore store, CutImageLoader loader, boolean autoLoad,
	PindaoListListener listener, PindaoItemListener itemListener) {
		this.context = context;
		this.autoLoadImages = autoLoad;
		this.store = store!=null?store:new PrefStore(context);
		this.netClient = new HttpRequester(this.store);
		this.handler = netClient.handler;
		this.udid = this.store.getValue("ibg_udid");
		this.defaultListener = listener!=null?listener:this.listListener;
		this.iconLoader = new PindaoInfoParser(context);
		prefs = new PindaoPrefs(context);
		imageLoader = loader;
		setItemListener(itemListener);
		pindaoList = loadPindaoList();
		minSize = context.getResources().getInteger(R.integer.pindao_list_min_size);
	}
	
	/**
	 * Reuses the client's store and context but neither sets the handler (fetchNewPindaoList fills
	 * it lazily) nor loads the list, so pindaoList stays null until loadPindaoList runs.
	 */
	public PindaoInfoCacher(HttpRequester client, PrefStore store, CutImageLoader loader, boolean autoLoad,
	PindaoListListener listener, PindaoItemListener itemListener) {
		this.context = client.getStore().getContext();
		this.autoLoadImages = autoLoad;
		this.store = client.getStore();
		this.netClient = client;
		this.udid = this.store.getValue("ibg_udid");
		this.defaultListener = listener!=null?listener:this.listListener;
		this.iconLoader = new PindaoInfoParser(context);
		prefs = new PindaoPrefs(context);
		imageLoader = loader;
		setItemListener(itemListener);
		minSize = context.getResources().getInteger(R.integer.pindao_list_min_size);
	}
	
	public void setItemListener(PindaoItemListener itemListener) {
		this.itemListener = itemListener;
	}
	public static interface PindaoItemListener {
		public void onItemChanged(PindaoInfo2 item);
	}
	public ArrayList<PindaoInfo2> getPindaoList() {
		return pindaoList;
	}
	public PindaoPrefs getPrefs() {
		return prefs;
	}
	/**
	 * A null argument keeps the current list and just saves it; the return value is the save
	 * result.
	 */
	public synchronized boolean updatePindaoList(ArrayList<PindaoInfo2> list) {
		Logger.log(TAG, "into invalidPindaoList!");
		boolean bRet = false;
		if ( list == null ) {
			bRet = savePindaoList();
		}else {
			pindaoList = list;
			bRet = savePindaoList();
		}
		return bRet;
	}
	/**
	 * Posts FetchUserListTask after five seconds; the handler is taken from the requester here if
	 * the second constructor left it null.
	 */
	public void fetchNewPindaoList() {
		Logger.log(TAG, "into getNewPindaoList");
		if ( handler == null ) handler = netClient.handler;
		handler.postDelayed(new FetchUserListTask(this), 5*1000);
	}
	/**
	 * getSteadyTime returns 1 for a null or "0" uid, so users without a real id always count as
	 * steady.
	 */
	public boolean isSteady() {
		return prefs.getSteadyTime(store.getValue("ibg_udid")) > 0;
	}
	
	public void setShowToast(boolean enable) {
		showToast = enable;
	}
	
	/**
	 * Source selection: a steady user reads the local JSON file; otherwise fetchPindaoJson is
	 * called with the stored version. With no JSON and prefs already inited, the defaults are used
	 * and either the server list is requested (non-empty uid) or the defaults are saved at once.
	 * With no JSON and not inited, initPindaoList writes the defaults. Any JSON found forces the
	 * inited flag on. Every path ends with image loading and duplicate removal.
	 */
	public synchronized ArrayList<PindaoInfo2> loadPindaoList() {
		JSONObject json = null;
		String uid = store.getValue("ibg_udid");
		Logger.log(TAG, "udid:"+uid);
		if ( prefs.getSteadyTime(uid) > 0 ) {
			json = PindaoListStorage.readPindaoJson(context, uid);
		}else {
			json = PindaoListStorage.fetchPindaoJson(store, store.getValue("ibg_udid"), prefs.getVersion(uid));
		}
		Logger.log(TAG, "pindao-json:"+json);
		// Return value is discarded; the call fills the static recommended list when it is still
		// null.
		prefs.getInitPindaoList();
		if ( json == null ) {
			if ( prefs.isInited() ) {
				Logger.log(TAG, "load pindaolist from network!");
				pindaoList = prefs.getInitPindaoList();
				if ( StringUtil.isNotEmpty(uid)) {
					if ( showToast )
						Toast.makeText(context, "云同步频道列表...", Toast.LENGTH_SHORT).show();
					requestUserList(0);
				}else {
					updatePindaoList((ArrayList<PindaoInfo2>)null);
				}
			}else {
				initPindaoList(uid);
			}
		}else {
			if ( !prefs.isInited() ) {
				boolean bRet = prefs.markInited(true);
				Logger.log(TAG, "json not null, and force init! bRet:"+bRet);
			}
			Logger.log(TAG, "load pindaoInfo from sd-card!");
			loadFromJson(json);
		}
		loadListImages(pindaoList);
		removeDuplicates();
		return pindaoList;
	}

	/**
	 * Writes the default list to storage; on success marks the prefs inited and the uid steady, on
	 * failure with a non-null uid shows a toast instead.
	 */
	void initPindaoList(String uid) {
		Logger.log(TAG, "save init data to sd-card!");
		if (StringUtil.isNotEmpty(uid)) {
			if ( showToast )
				Toast.makeText(context, "初始化频道列表..", Toast.LENGTH_SHORT).show();
		}
		pindaoList = prefs.getInitPindaoList();
		loadImages();
		boolean bRet = false;
		JSONObject json = iconLoader.buildRequestJson(uid, pindaoList);
		bRet = PindaoListStorage.writePindaoJson(context, uid, json.toString());
		if ( bRet ) {
			bRet = prefs.markInited(true);
			// One retry of the inited flag; its result is not checked.
			if ( !bRet ) prefs.markInited(true);
			prefs.markSteady(uid);
		}else if ( uid != null ) {
			if ( showToast )
				Toast.makeText(context, "保存初始化频道列表失败，SD卡已满或者未挂载", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Unlike loadListImages, this fills icons without checking autoLoadImages or isNotCommFunc:
	 * any item with no icon, or with a recycled bitmap, gets one as long as imageLoader is set.
	 */
	protected void loadImages() {
		if ( pindaoList != null ) {
			for (int i = 0; i < pindaoList.size(); i++) {
				PindaoInfo2 item = pindaoList.get(i);
				boolean isRecycled = false;
				if ( item.icon != null && imageLoader != null ) {
			        if(((BitmapDrawable)item.icon).getBitmap() != null && 
			        		((BitmapDrawable)item.icon).getBitmap().isRecycled()) {
			        	isRecycled = true;
					}
			        
				}
				if ( isRecycled ) Logger.log(TAG, i+"-isRecycled:"+isRecycled);
				if ( ( item.icon == null && imageLoader != null) || isRecycled) {
					if ( PindaoInfoParser.isCommKind(item.kind) ) {
						item.icon = iconLoader.getIconByFuncId(item.id);
					}else {
						item.icon = new ImageDrawable(imageLoader.getRoundImageAsync(item.imgId, new BitmapLoadCallback(item)), new ImageReloadTask(item));
					}
				}
				if ( item.icon != null && imageLoader != null ) {
			        if(((BitmapDrawable)item.icon).getBitmap() != null && 
			        		((BitmapDrawable)item.icon).getBitmap().isRecycled()) {
			        	isRecycled = true;
					}
			        
				}
			}
			
		}
	}

	/**
	 * Swaps in the decoded bitmap and notifies the item listener; a null bitmap or null item
	 * leaves the icon unchanged.
	 */
	class BitmapLoadCallback implements ImageCallback {
		PindaoInfo2 info = null;
		
		public BitmapLoadCallback(PindaoInfo2 info) {
			this.info = info;
		}
		@Override
		public void onImageLoaded(Bitmap bm) {
			if ( info != null &&  bm != null ) {
				info.icon = new ImageDrawable(bm);
				if ( itemListener != null ) PindaoInfoCacher.this.itemListener.onItemChanged(info);
			}
		}
	}
	
	/**
	 * Handed to every async ImageDrawable built here; it rebuilds the icon the same way as
	 * loadImages and notifies the listener right away, even while a network image is still
	 * loading.
	 */
	class ImageReloadTask implements Runnable {
		PindaoInfo2 info = null;

		public ImageReloadTask(PindaoInfo2 info) {
			this.info = info;
		}

		@Override
		public void run() {
			if ( PindaoInfoParser.isCommKind(info.kind) ) {
				info.icon = iconLoader.getIconByFuncId(info.id);
			}else {
				info.icon = new ImageDrawable(imageLoader.getRoundImageAsync(info.imgId, new BitmapLoadCallback(info)), new ImageReloadTask(info));
			}
			Logger.log(TAG, "reload-img:"+info.icon);
			if ( PindaoInfoCacher.this.itemListener != null ) 
				PindaoInfoCacher.this.itemListener.onItemChanged(info);
		}
		
	}

	
	
	/**
	 * Drops null entries and keeps only the first item for each kind:title:id key; each i-- keeps
	 * the index on the element that slid into the removed slot. Example: [A, null, A] becomes [A,
	 * A] at i = 1, then the second A is dropped, leaving [A].
	 */
	protected void removeDuplicates() {
		if ( pindaoList != null ) {
			HashMap<String, String> listLog = new HashMap<String, String>();
			for (int i = 0; i < pindaoList.size(); i++) {
				PindaoInfo2 item = pindaoList.get(i);
				if ( item == null ) {
					pindaoList.remove(i);
					i--;
				}else {
					if ( listLog.get(item.kind+":"+item.title+":"+item.id) == null ) {
						listLog.put(item.kind+":"+item.title+":"+item.id, "");
					}else {
						pindaoList.remove(i);
						i--;
					}
				}
			}
		}
	}
	/**
	 * Uploads only for a real uid whose list is steady; the JSON and steady time are kept in
	 * fields for SaveUserListCallback to use.
	 */
	public void saveUserList() {
		uid = store.getValue("ibg_udid");
		if ( uid ==null || uid.equals("0") ) return;
		long t = prefs.getSteadyTime(uid);
		if ( t > 0 && !saved ) {
			saved = true;
			steadyTime = t;
			JSONObject json = null;
			removeDuplicates();
			json = iconLoader.buildRequestJson(uid, pindaoList);
			savedJson = json.toString();
			new HttpAsyncClient(store).postByResource(R.string.pindao_save_user_pindaolist_url, 
					new SaveUserListCallback(this), 
					new Object[] {"uid", uid, "list", (json!=null?json.toString():null), });
		} else if ( saved ) {
			resave = true; // an upload is on its way: the list goes again when it is back
		}
	}
	/**
	 * Returns false for a null list, a null JSON or a failed write; a successful write also stamps
	 * the uid's steady time.
	 */
	public synchronized boolean savePindaoList(){
		if ( pindaoList == null ) {
			Logger.log(TAG, "pindaoList is null!");
			return false;
		}
		removeDuplicates();
		boolean bRet = false;
		String uid = store.getValue("ibg_udid");
		JSONObject json = iconLoader.buildRequestJson(uid, pindaoList);
		if ( json != null ) {
			bRet = PindaoListStorage.writePindaoJson(context, uid, json.toString());
			if ( bRet ) bRet = prefs.markSteady(uid);
		}else {
			Logger.log(TAG, "json is null! pindaoList:"+pindaoList);
		}
		return bRet;
	}
	
	/**
	 * Skips a missing or "0" uid and any request already in flight; the version is stored for
	 * UserListResponseCallback.
	 */
	protected void requestUserList(int version) {
		uid = store.getValue("ibg_udid");
		if ( uid ==null || uid.equals("0") ) return;
		if ( requesting ) return;
		requesting = true;
		this.requestVersion  = version;
		new HttpAsyncClient(store).postByResource(R.string.pindao_get_user_list_url, 
				new UserListResponseCallback(this),
				new Object[] {"uid", uid, "ver", version });
	}
	
	/**
	 * Counts the items that isHuashuoKind accepts; a null list gives 0.
	 */
	int countFixedItems() {
		int c = 0;
		for (int i = 0; pindaoList!=null && i < pindaoList.size(); i++) {
			PindaoInfo2 pd = pindaoList.get(i);
			c += PindaoInfoParser.isHuashuoKind(pd.kind)?1:0;
		}
		return c;
	}

	/**
	 * Replaces pindaoList with items parsed from the "list" array. If an entry fails to parse, the
	 * error is only printed and the list keeps the entries before it.
	 */
	void loadFromJson(JSONObject json){
		if ( json != null ) {
			pindaoList = new ArrayList<PindaoInfo2>();
			try {
				JSONArray jList = json.getJSONArray("list");
				for (int i = 0; i < jList.length(); i++) {
					PindaoInfo2 info = new PindaoInfo2(imageLoader, jList.getJSONObject(i), autoLoadImages);
					iconLoader.fillInfo(info);
					pindaoList.add(info);
				}
				loadListImages(pindaoList);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Loads an icon only for a non-common item with autoLoadImages on, no icon yet and an
	 * imageLoader, or for any item whose bitmap was recycled, so items that already have icons are
	 * skipped on a second pass.
	 */
	void loadListImages(ArrayList<PindaoInfo2> list) {
		if ( list != null ) {
			for (int i = 0; i < list.size(); i++) {
				PindaoInfo2 pd = list.get(i);
				boolean isRecycled = false;
				if ( pd.icon != null && imageLoader != null ) {
			        if(((BitmapDrawable)pd.icon).getBitmap() != null && 
			        		((BitmapDrawable)pd.icon).getBitmap().isRecycled()) {
			        	isRecycled = true;
					}
			        
				}
				if ( (iconLoader.isNotCommFunc(pd) && autoLoadImages && 
						pd.icon == null && imageLoader != null) || isRecycled) {
					if ( PindaoInfoParser.isCommKind(pd.kind) ) {
						pd.icon = iconLoader.getIconByFuncId(pd.id);
					}else {
						pd.icon = new ImageDrawable(imageLoader.getRoundImageAsync(pd.imgId, new BitmapLoadCallback(pd)), new ImageReloadTask(pd));
					}
				}
			}
		}
	}
	

	/**
	 * For kind "comm_fuc" an item matches when the argument equals its title or its id; other
	 * kinds match on id only. Null arguments or an empty list give -1.
	 */
	public synchronized int indexOfItem(String id, String kind) {
		int iRet = -1;
		if ( id == null||kind == null ) return iRet;
		if ( pindaoList == null || pindaoList.size() <= 0) return iRet;
		for (int  i = 0; i < pindaoList.size(); i++) {
			PindaoInfo2 item = pindaoList.get(i);
			if ( item == null ) continue;
			if ( kind.equals("comm_fuc") ) {
				if ( kind.equals(item.kind) && id.equals(item.title)) {
					iRet = i;
					break;
				}
			}
			if ( kind.equals(item.kind) && id.equals(item.id)) {
				iRet = i;
				break;
			}
		}
		return iRet;
	}

	/**
	 * Returns true when the item is already present or is appended, and false for a null item or a
	 * missing kind or title; nothing is saved here.
	 */
	public synchronized boolean addItem(PindaoInfo2 item) {
		boolean bRet = false;
		if ( item!= null && item.kind != null  && item.title != null) {
			String kind = item.kind;
			int iPos = -1;
			if ( kind.equals("comm_fuc") ) {
				iPos = indexOfItem(item.title, item.kind);
			}else {
				iPos = indexOfItem(item.id, item.kind);
			}
			Logger.log(TAG, "title:"+item.title+" id:"+item.id+" kind:"+kind+" iPos:"+iPos);
			if ( iPos >= 0 ) {
				bRet = true;//已经存在
			}else {
				Logger.log(TAG, "pindaoList is "+pindaoList);
				if ( pindaoList == null ) pindaoList = new ArrayList<PindaoInfo2>();
				bRet = pindaoList.add(item);
			}
		}
		return bRet;
	}	
	/**
	 * Also returns true when the item already exists, in which case it is not moved to the front.
	 */
	public synchronized boolean insertItemFirst(PindaoInfo2 item) {
		boolean bRet = true;
		if ( item!= null && item.kind != null  && item.title != null) {
			String kind = item.kind;
			int iPos = -1;
			if ( kind.equals("comm_fuc") ) {
				iPos = indexOfItem(item.title, item.kind);
			}else {
				iPos = indexOfItem(item.id, item.kind);
			}
			Logger.log(TAG, "title:"+item.title+" id:"+item.id+" kind:"+kind+" iPos:"+iPos);
			if ( iPos < 0 ) {
				Logger.log(TAG, "pindaoList is "+pindaoList);
				if ( pindaoList == null ) pindaoList = new ArrayList<PindaoInfo2>();
				pindaoList.add(0, item);
			}
		}else {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Replaces only an existing entry at its current position; an unknown item returns false and
	 * the list is unchanged.
	 */
	public synchronized boolean replaceItem(PindaoInfo2 newItem) {
		boolean bRet = false;
		if ( newItem!= null && newItem.kind != null  && newItem.title != null) {
			String kind = newItem.kind;
			int iPos = -1;
			if ( kind.equals("comm_fuc") ) {
				iPos = indexOfItem(newItem.title, newItem.kind);
			}else {
				iPos = indexOfItem(newItem.id, newItem.kind);
			}
			Logger.log(TAG, "title:"+newItem.title+" id:" +
					""+newItem.id+" kind:"+kind+" iPos:"+iPos);
			if ( iPos >= 0 ) {
				pindaoList.set(iPos, newItem);
				bRet =  true;
			}
		}
		return bRet;
	}

	/**
	 * An item not in the list still returns true. With minSize 2 and a two-item list, removal is
	 * refused with a toast and false is returned.
	 */
	public synchronized boolean removeItem(PindaoInfo2 item) {
		boolean bRet = true;
		if ( item!= null && item.kind != null  && item.title != null) {
			int iPos = -1;
			if ( item.kind.equals("comm_fuc") ) {
				iPos = indexOfItem(item.title, item.kind);
			}else {
				iPos = indexOfItem(item.id, item.kind);
			}
			if ( iPos < 0 ) return bRet;
			if ( pindaoList.size() <= minSize ) {
				if ( showToast )
					Toast.makeText(context, "至少关注" + minSize + "个频道", Toast.LENGTH_LONG).show();
				return false;
			}
			PindaoInfo2 item2 = pindaoList.remove(iPos);
			if ( item2 == null ) bRet = false;
		}else {
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Returns null, not an empty array, when the list is null or empty.
	 */
	public JSONArray getSubscribedIds() {
		JSONArray idList = null;
		if ( pindaoList != null && pindaoList.size() > 0 ) {
			idList = new JSONArray();
			for (int i = 0; i < pindaoList.size(); i++) {
				PindaoInfo2 item = pindaoList.get(i);
				if (PindaoInfoParser.isHuashuoKind(item.kind))
					idList.put(item.id);
			}
		}
		return idList;
	}

	
}
