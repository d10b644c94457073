/*
 * Lets a plain ListView show the same message-thread list, filled first from cache and then from
 * the server. init sets up the avatar loader and requester, then starts an AsyncJsonTask that
 * reads the cached list through CachedMsgsProvider and CachedMsgsResultHandler. Server replies
 * arrive through the RequestListener calls: onRequestStart snapshots the row count, onParse
 * rebuilds msgList from the reply and stores successful replies in PrefStore under a per-udid key,
 * and onResult attaches a new adapter. requestMsgsToCache is static, so a caller can refresh that
 * cache with its own HttpRequester.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import selnotia.http.HttpRequester;
import selnotia.http.HttpRequester.RequestListener;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.store.PrefStore;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgListview extends ListView implements AdapterView.OnItemClickListener,RequestListener {

	public static String logTag = "UserMsgListview-TAG";
	
	/**
	 * One request here fetches up to 100 threads. The static cache refresh uses the same length.
	 */
	static int pageSize = 100;
	HttpRequester msgService = null;
	PrefStore cacheManager=null;
	
    Context context = null;
	String udid = null;
		
	int pageIndex = 0;
	int msgCount = 0;
	
	LinkedList<MsgItem> msgList = null;
	UserMsgAdapter msgAdapter = null;
	Drawable defaultAvatar = null;
    AvatarLoader imageLoader = null;
    /**
     * When this is true, onParse skips writing the reply to the cache.
     */
    boolean fromCache = false;
    JSONObject pendingResponse = null;
    final Handler handler= new Handler();
	
	public UserMsgListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserMsgListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UserMsgListview(Context context) {
		super(context);
		init(context);
	}
	
	void init(Context context){
		this.context = context;
		cacheManager=new PrefStore(context);
        msgService = new HttpRequester(cacheManager);
    	imageLoader = new AvatarLoader(context);
    	defaultAvatar = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));
    	setDividerHeight(0);
		setBackgroundResource(R.drawable.transparent);
		setCacheColorHint(this.context.getResources().getColor(R.drawable.transparent));
		setFadingEdgeLength(0);
		resetState();
		getMsgsFromCache();
	}
	
	synchronized void getMsgsFromCache(){
		new AsyncJsonTask(
			new CachedMsgsProvider(this),new CachedMsgsResultHandler(this)).execute(new String[0]);
	}
	
	/**
	 * Always asks for the first page (begin 0) for the udid kept in the requester's store. It uses
	 * a CacheRequestListener that receives the runnable, and it always returns true.
	 */
	public static boolean requestMsgsToCache(HttpRequester requester,Runnable runnable) {

		Logger.log(logTag, "into getMsgs2Cache()");
		requester.setAsync(true);
		requester.setListener(new CacheRequestListener(requester,runnable));
		requester.request(R.string.sns_msg_user_list_url,
				new Object[]{"uid",requester.getStore().getValue("ibg_udid"),"begin",0,"plen",pageSize});
		return true;
	}
	
	
	synchronized void getMsgs(){
		// pageIndex -2 means the last page has been loaded
		if(pageIndex==-2)
			return;
		
		msgService.setListener(this);
		// The udid is read from the store on every call, so a changed id is used by the next
		// request.
		udid = cacheManager.getValue("ibg_udid");
		msgService.setAsync(true);
		msgService.request(R.string.sns_msg_user_list_url,
				new Object[]{"uid",udid,"begin",pageIndex*pageSize,"plen",pageSize});
	}
	
	void resetState(){
		msgList = null;
		msgAdapter = null;
		pageIndex = 0;
		msgCount = 0;
	}
	
	@Override
	public void onRequestStart() {
		msgCount= msgList==null?0:msgList.size();
	}

	@Override
	public boolean onParse(JSONObject json) {
		try{
			if(json!=null && json.getBoolean("ret")){
				JSONArray jsonA = json.getJSONArray("list");
				// Each successful reply replaces the list instead of appending to it. resetState
				// sets pageIndex to 0, so a full page of 100 leaves it at 1 and a shorter page
				// leaves it at -2.
				resetState();
				msgList = new LinkedList<MsgItem>();
				
				for(int i=0;i<jsonA.length();i++){
					JSONObject jbo = jsonA.getJSONObject(i);
					MsgItem mi = new MsgItem();
					mi.content = jbo.getString("msg");
					mi.time = jbo.getLong("time");
					mi.uid = jbo.getString("uid");
					mi.msgId = jbo.getString("msg_id");
					mi.xid = jbo.getString("xid");
					mi.xkind = jbo.getString("xkind");
					try{
						mi.audioLength = jbo.getLong("xlen");
					}
					catch(Exception ee){}
					mi.defaultAvatar = defaultAvatar;
					
					mi.txId = jbo.getString("tx_id");
					mi.name = jbo.getString("name");
					mi.fromUid = jbo.getString("from_uid");
					try{
						mi.newCount = jbo.getInt("msg_new");
					}catch(Exception ee){
						ee.printStackTrace();
					}
					
					if(mi.txId==null||mi.txId.equals("0"))
						mi.avatar = null;
					else{
						Bitmap bm = imageLoader.loadAvatar(mi.txId,
								new ViewImageCallback(mi));
						mi.avatar = new ImageDrawable(bm);
					}
					msgList.add(mi);
				}
				
				if(jsonA.length()<pageSize)
					pageIndex = -2;
				else
					++pageIndex;
			} // if
		}
		catch(Exception e){
			Logger.log(logTag,e.getMessage()+"");
		}
		
		// keep the server response so the list can be shown from cache next time
		try{
			// Only replies with ret true or not_have true are cached, stored as raw JSON text
			// under "user-msg-list:" plus the udid. A parse failure above does not stop this
			// write.
			if(!fromCache&&json!=null && ((json.has("not_have")&&json.getBoolean("not_have"))
				||(json.has("ret")&&json.getBoolean("ret")))){
				cacheManager.put("user-msg-list:"+cacheManager.getValue("ibg_udid"),
					""+json,"");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		// A reply that did not fill msgList still yields an empty list and a fresh adapter.
		if(this.msgList == null)
			msgList = new LinkedList<MsgItem>();
		Logger.log(logTag,"updateUi "+" msgList.size()="+msgList.size());
		msgAdapter = new UserMsgAdapter(this.context,msgList);
		setAdapter(msgAdapter);
		setOnItemClickListener(this);
		ListViewUtil.setListViewHeight(this);
		return true;
	}
	
	/**
	 * Same avatar hand-off as the activity version: a non-null bitmap is posted through this
	 * view's handler as a SetViewAvatarRunnable, and a null bitmap is ignored.
	 */
	public class ViewImageCallback implements ImageCallback{
		final UserMsgListview outer = UserMsgListview.this;
		
		MsgItem msgItem = null;
		public ViewImageCallback(MsgItem mi){msgItem = mi;}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap!=null){
				ImageDrawable drawable = new ImageDrawable(bitmap);
				handler.post(new SetViewAvatarRunnable(this,drawable));
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
		Logger.log(logTag, "pos:"+arg2);
		
		if(msgList==null||msgList.size()==0)
			return;
		
		// Skips header rows to get the list index. Positions at or past the list size are ignored.
		int pos = arg2 - getHeaderViewsCount();
		if(pos >= msgList.size())
			return;
		
		final MsgItem mi = msgList.get(pos);
		final Intent intent=new Intent(context,UserMsgActivity.class);
		intent.putExtra("uid", mi.uid);
		intent.putExtra("tx_id", mi.txId);
		intent.putExtra("name", mi.name);
		// Clears the unread count and refreshes the adapter, then opens the conversation through
		// the context the view was built with.
		mi.newCount = 0;
		if(msgAdapter!=null)
			msgAdapter.notifyDataSetChanged();

		context.startActivity(intent);
	}

	
}
