/*
 * A ListView showing one of three friend lists, chosen by the URL string resource id in
 * friendType. create() starts an AsyncJsonTask with CachedFriendsLoader and CachedFriendsCallback.
 * getFriends() then asks HttpRequester for pages, with this view as listener: onRequestStart,
 * onParse (builds FriendInfo2 entries, moves page on, stores the raw JSON) and onResult (binds a
 * new adapter). The page field carries the paging state, and -2 means no more pages. Avatars load
 * asynchronously and their refresh is posted to the handler.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.store.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsListView extends ListView 
implements AdapterView.OnItemClickListener,HttpRequester.RequestListener{
	public static String logTag = "UserFriendsListview-TAG";
	/**
	 * Built over the same PrefStore as cache; onParse writes the list response through its store.
	 */
	HttpRequester friendsHttpClient = null;
	PrefStore cache = null;
	Context context = null;
	
	String udid=null;
	/**
	 * Zero-based page index; a request's begin offset is page*pageSize, and -2 marks that the last
	 * page was short.
	 */
	int page = 0;
	static int pageSize = 100;
	private List<FriendInfo2> friendList;
	FriendInfoAdapter friendAdapter;

	int friendCount = 0;
	boolean loading = false;
	
	Drawable defaultAvatar = null;
	AvatarLoader imageLoader = null;
	/**
	 * Holds a string resource id that is passed to HttpRequester.request as the request type and
	 * selects which JSON fields onParse reads.
	 */
	int friendType = 0;
	/**
	 * The type constants are the URL resource ids themselves, so friendType compares directly
	 * against them.
	 */
	public static int goodFriendsType = R.string.sns_good_friends_url;
	public static int netFriendsType = R.string.sns_net_friends_url;
	public static int unknownFriendsType = R.string.sns_unkown_friends_url;

	/**
	 * When true, onParse skips writing the response to the store.
	 */
	boolean noCache = false;
	JSONObject lastResult = null;
	/**
	 * Bound to the thread that constructs the view; avatar callbacks post their refresh through
	 * it.
	 */
	final Handler handler = new Handler();
	
	protected UserFriendsListView(Context context){
		super(context);
		init(context);
	}
	
	/**
	 * friendType is set before the cache load starts, because parsing and the store key depend on
	 * it.
	 */
	public static UserFriendsListView create(Context context,int url_id){
		UserFriendsListView v = new UserFriendsListView(context);
		v.friendType = url_id;
		v.getFriendsFromCache();
		return v;
	}

	/**
	 * Builds a PrefStore, HttpRequester and AvatarLoader for this view, decodes the fallback
	 * avatar, and removes dividers and fading edges.
	 */
	void init(Context context ) {
		this.context = context;
		
		//http request
		cache = new PrefStore(context);
		friendsHttpClient = new HttpRequester(cache);
		imageLoader = new AvatarLoader(context);
		defaultAvatar = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));
		setDividerHeight(0);//list view general options
		setFadingEdgeLength(0);//list view general options
		setBackgroundResource(R.drawable.transparent);
		setCacheColorHint(this.context.getResources().getColor(R.drawable.transparent));
	}
	

	public void getFriendsFromCache(){
		new AsyncJsonTask(new CachedFriendsLoader(this), new CachedFriendsCallback(this)).execute(new String[0]);
	}

	/**
	 * Requests the next page: begin is page*pageSize, so with pageSize 100, page 2 asks for items
	 * 200 to 299. At page -2 nothing is sent and loading is just cleared. The udid is reread from
	 * the store on every call.
	 */
	public void getFriends(){
		if(page==-2){
			loading = false;
		}
		else{
			friendsHttpClient.setListener(this);
			friendsHttpClient.setAsync(true);
			udid=cache.getValue("ibg_udid");
			friendsHttpClient.request(friendType,"uid",udid,"begin",Integer.valueOf(page*pageSize),"plen",Integer.valueOf(pageSize));		
		}
	}

	/**
	 * Fetches only the first page (begin 0) and hands the requester, type and Runnable to a
	 * FriendsCacheListener; it returns true in every case.
	 */
	public static boolean getFriendsToCache(HttpRequester httpc, int type, Runnable run){
		Logger.log(logTag,"into getFriends2Cache()");
		httpc.setAsync(true);
		httpc.setListener(new FriendsCacheListener(httpc,type,run) );
		httpc.request(type,"uid",httpc.getStore().getValue("ibg_udid"),"begin",Integer.valueOf(0),"plen",Integer.valueOf(pageSize));
		return true;
	}
	
	/**
	 * Drops the list and adapter and rewinds paging to page 0.
	 */
	void resetList(){
		friendList = null;
		friendAdapter = null;
		page = 0;
		friendCount = 0;
	}

	/**
	 * Records the list size at the moment a request starts, 0 when there is no list yet.
	 */
	@Override
	public void onRequestStart(){
		
		friendCount = friendList==null?0:friendList.size();
	}

	/**
	 * Parsing and storing run in separate try blocks, so a parsing failure is logged and the store
	 * step still runs. Returns false on every path.
	 */
	@Override
	public boolean onParse(JSONObject result){
		try{
		if(result!=null){
			if(result.getBoolean("ret")){
				JSONArray friends = result.getJSONArray("list");
				// A first-page result replaces the whole list; later pages are appended to it, and
				// page advances or becomes -2 after every successful parse.
				if(page<=0 || friendList==null){
					resetList();
					friendList = new ArrayList<FriendInfo2>(); 
				}
				for( int i=0 ;i<friends.length();i++){
					JSONObject item = friends.getJSONObject(i);
					FriendInfo2 info = new FriendInfo2();
					// A missing required key throws to the outer catch: entries already added
					// stay, but page is not advanced.
					info.time = item.getLong("time");
					info.uid = item.getString("uid");
					if(friendType==goodFriendsType){
						info.name = item.getString("name");
						info.defaultAvatar = defaultAvatar;

						info.nick = item.getString("nick");
						info.txId = item.getString("tx_id");
						info.desc = item.getString("desc");
						info.homeAddr = item.getString("home_addr");
						info.email = item.getString("email");
						info.phone = item.getString("phone");
						info.qq = item.getString("qq");
						info.shortNum = item.getString("short_num");
						
						// gf_new is optional; when absent, newCount is left unchanged.
						try{
							info.newCount = item.getInt("gf_new");
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
					else{
						info.time = item.getLong("time");
						info.uid = item.getString("uid");

						// isNull is true for a missing key as well as JSON null, and both fall
						// back to a fixed placeholder name.
						info.name = item.isNull("name")?null:item.getString("name");
						info.name = info.name==null?"匿名用户":info.name;

						info.defaultAvatar = defaultAvatar;

						info.txId = item.getString("tx_id");
						try{
							info.newCount = item.getInt("nf_new");
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}

					// "0" means the friend has no avatar
					info.avatar = (info.txId!=null && !info.txId.equals("0"))?new ImageDrawable(imageLoader.loadAvatar(info.txId,new AvatarLoadCallback(info))):null;
					
					friendList.add(info);
				}			
				// a short page means there are no more pages
				if(friends.length()<pageSize){ 
					// With pageSize 100, a page of 37 items sets -2; a full page of 100 increments
					// page, and if it was the last one, the next request returns 0 items and sets
					// -2.
					page=-2;
				}
				else{ 
					page++;
				}
			}
		}
		
		}
		catch(Exception e){
			Logger.log(logTag,""+e.getMessage());
		}
		try{
		// The raw response is stored under user-friends-list:<type>:<udid> when the server reports
		// ret or not_have as true, unless noCache is set.
		if(!noCache && result!=null &&  ( (result.has("not_have") && result.getBoolean("not_have")) || (result.has("ret") && result.getBoolean("ret"))) ){
			friendsHttpClient.getStore().put("user-friends-list:"+friendType+':'+cache.getValue("ibg_udid"),""+result,"");
		}
		}
		catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	/**
	 * Binds a new adapter over friendList on each result, creating an empty list first so a failed
	 * response still shows an empty list. The adapter's flag marks the good-friends type. Rows are
	 * sized at a fixed 55 dip here.
	 */
	@Override
	public boolean onResult(JSONObject result){
		if(friendList==null){
			friendList = new ArrayList<FriendInfo2>();
		}
		
		Logger.log(logTag,"updateUi  friendList.size()="+friendList.size());
		friendAdapter = new FriendInfoAdapter(context,friendList,friendType==goodFriendsType);
		setAdapter(friendAdapter);
		setOnItemClickListener(this);
		
		
		ListViewUtil.setListHeight(this, DisplayUtil.dipToPx(context, 55));
		
		return true;
	}
	
	/**
	 * Receives a loaded avatar bitmap, sets the friend's avatar (a null bitmap clears it) and
	 * posts an AvatarRefreshTask so the redraw runs on the handler's thread.
	 */
	public class AvatarLoadCallback implements ImageCallback{
		final UserFriendsListView outer = UserFriendsListView.this;

		FriendInfo2 friend=null;
		
		public AvatarLoadCallback(FriendInfo2 friend){
			super();
			this.friend = friend;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(friend!=null){
				if(bitmap == null){
					friend.avatar = null;
				}
				else{
					friend.avatar = new ImageDrawable(bitmap);
				}
				
				handler.post(new AvatarRefreshTask(this));
				
			}
		}
		
	}
	
	
	/**
	 * Positions include header views, so the header count is subtracted; with one header, position
	 * 3 is list item 2. Opening a friend clears its newCount and refreshes the adapter before
	 * UserMsgActivity starts with uid, tx_id and name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Logger.log(logTag,"pos:"+position);
		if(friendList == null || friendList.size() == 0){
			return;
		}
		
		int headerCount = this.getHeaderViewsCount();
		int idx = position - headerCount;
		if(idx < friendList.size()){
			FriendInfo2 friendInfo = friendList.get(idx);
			Intent i = new Intent(context,UserMsgActivity.class);
			i.putExtra("uid", friendInfo.uid);
			i.putExtra("tx_id", friendInfo.txId);
			i.putExtra("name", friendInfo.name);
			friendInfo.newCount = 0;
			if(friendAdapter!=null){
				friendAdapter.notifyDataSetChanged();
			}
			context.startActivity(i);
		}
		
	}

}
