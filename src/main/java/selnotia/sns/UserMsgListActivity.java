/*
 * Shows a paged list of a user's message threads. onCreate builds the views and resets state, then
 * loadMessages posts a request for one page that MsgListRequestListener handles. parseResponse and
 * updateUi share the response, msgList, msgCount and pageIndex fields: parseResponse appends the
 * page's items and advances or ends paging, and updateUi rebuilds the adapter or shows an error
 * from the same response. loadMessages must set msgCount before the reply arrives, because the
 * later steps compare against it. Tapping a row clears its unread count and opens the conversation
 * with that user.
 */
package selnotia.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;
import selnotia.widget.LoadingStatusLayout;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgListActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	public static String logTag = "UserMsgActivity-TAG";
	static boolean verbose = false;


	protected Intent intent = null;
	ListView listView=null;
	LoadingStatusLayout loadingLayout = null;
	View loadingView=null;
	TextView loadTextView=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshView=null;
	
	boolean loadFailed = false;
	JSONObject headerJson = null;
	/**
	 * Page number for the next request. The value -2 stops further loads once a short page has
	 * arrived.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * List size captured when a request starts. parseResponse trims the list back to it on
	 * failure, and updateUi uses it to pick the scroll target and to decide whether an error fills
	 * the screen or only the footer.
	 */
	int msgCount = 0;
	
	double latitude = 0;
	double longitude = 0;
	String userId = null;
	
	PrefStore cacheManager=null;
    SelnotiaApplication app=null;
    HttpAsyncClient requester = null;
    LinkedList<MsgItem> msgList = null;
    UserMsgAdapter msgAdapter = null;
    Drawable defaultAvatar = null;
    AvatarLoader imageLoader = null;
    boolean refreshing = false;
    final Handler handler = new Handler();
    /**
     * Set by loadMessages. While it is true, further loadMessages calls return at once, so two
     * requests for the same page cannot overlap.
     */
    boolean requesting = false;
    /**
     * Reply JSON shared by parseResponse and updateUi. parseResponse sets it to null when a page
     * fails to parse.
     */
    JSONObject response = null;
    final Runnable updateTask = new MsgListUpdateRunnable(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.user_friend_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		intent = getIntent();
		defaultAvatar = getResources().getDrawable(R.drawable.nm);
		imageLoader = new AvatarLoader(this);

		cacheManager=new PrefStore(this);
        requester = new HttpAsyncClient(cacheManager);

        initViews();
        resetState();
        
        loadMessages();
	}
	
	/**
	 * Returns to the first page with no list and no adapter, so the next load starts at begin 0.
	 */
	void resetState(){
		msgList = null;
		msgAdapter = null;
		pageIndex = 0;
		msgCount = 0;
	}
	
	void broadcastPageChange(){
		Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
		intent.putExtra("op", "status");
		sendBroadcast(intent);
	}
	
	void initViews(){
		listView=(ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		loadingLayout = new LoadingStatusLayout(this);
		listView.addFooterView(loadingLayout, null, false);
		loadingLayout.setRefreshListener(new RefreshListener(this));
		
		loadingView=findViewById(R.id.loading);
		loadTextView=(TextView)findViewById(R.id.loadText);
		loadResultView=findViewById(R.id.load_result);
		retInfoView=(TextView)findViewById(R.id.ret_info);
		refreshView=findViewById(R.id.refresh);
		refreshView.setOnClickListener(new RefreshClickListener(this));
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	void loadMessages(){
		// pageIndex -2 means the last page has been loaded
		if(pageIndex==-2||requesting)
			return;
		requesting = true;
		// Snapshot of the rows already held, for example 20 after two full pages. Both
		// parseResponse and updateUi rely on it.
		msgCount= msgList==null?0:msgList.size();
		loadingLayout.showLoading();
		
		// With an empty list, the full-screen loading view is shown. With rows already present,
		// the rows stay visible and progress shows only in the footer.
		if(msgCount<=0){
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);
		}
		else{
			loadingLayout.showLoading();
		}
		
		HttpAsyncClient poster = new HttpAsyncClient(kvStore);
		// begin is the offset of the requested page: pageIndex 2 with pageSize 10 asks for rows 20
		// to 29.
		poster.postByResource(R.string.sns_msg_user_list_url,new MsgListRequestListener(this),
			new Object[]{"uid",udid,"begin",pageIndex*pageSize,"plen",pageSize});
	}
	
	void parseResponse(){
		if(response==null)return;

		try{
			// When ret is false, nothing is appended and the paging state is left unchanged.
			if(response.getBoolean("ret")){
				JSONArray jsonA = response.getJSONArray("list");
				if(msgList == null)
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
					// xlen is optional. A missing or non-numeric value leaves audioLength at its
					// default.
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
					
					// A tx_id of "0" or null means no avatar. Otherwise the loader's immediate
					// bitmap is wrapped, and the callback may supply a better one later.
					if(mi.txId==null||mi.txId.equals("0"))
						mi.avatar = null;
					else{
						Bitmap bm = imageLoader.loadAvatar(mi.txId,
								new ActivityImageCallback(mi));
						mi.avatar = new ImageDrawable(bm);
					}
					
					msgList.add(mi);
				}// for
				// A short page ends paging. With pageSize 10, a page of 7 sets pageIndex to -2,
				// while a full page of 10 moves to the next page.
				if(jsonA.length()<pageSize)
					pageIndex = -2;
				else
					++pageIndex;
			} // if
		} // try
		catch(Exception e){
			loadFailed = false;
			// Drop the partly parsed page so a retry of the same page cannot duplicate items, and
			// let updateUi show the failure instead of a success.
			while(msgList!=null && msgList.size()>msgCount)
				msgList.removeLast();
			// Clearing the response makes updateUi take its failure branch.
			response = null;
			Logger.log(logTag,e.getMessage()+"");
		}
	}
	
	
	void updateUi(){
		final JSONObject json = response;
		try{
			loadingLayout.hideStatus();
			if(json!=null && json.getBoolean("ret")){
				// A fresh adapter is built over the whole list each time. The list then scrolls
				// back to the last row that existed before this page.
				msgAdapter = new UserMsgAdapter(this,msgList);
				listView.setAdapter(msgAdapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// Scroll target, for example msgCount 10 gives position 9 and msgCount 0 gives 0.
				int index = msgCount<=0?0:msgCount-1;
				if(msgList != null && msgList.size()>0)
					listView.setSelection(index);
				
				broadcastPageChange();
				if(pageIndex!=-2)
					loadingLayout.showLoadMore();
			}
			else if(msgCount<= 0){
				String info="";
				if(json!=null)
					info="原因："+json.getString("msg");
				retInfoView.setText("无法加载用户消息！"+info);
				loadResultView.setVisibility(View.VISIBLE);
			}
			else{
				// On a later page, not_have marks the end without an error. A missing key counts as
				// false, so the error is shown in the footer.
				if(json!=null && json.optBoolean("not_have"))
					pageIndex = -2;
				else
				{
					String info="";
					if(json!=null)
						info="原因："+json.getString("msg");
					loadingLayout.showError("无法加载用户消息！"+info);
					loadResultView.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
	}

	/**
	 * Receives a loaded avatar for one message item. A non-null bitmap is handed to the handler,
	 * so the row update runs on the thread that created the activity; a null bitmap leaves the
	 * item's current avatar in place.
	 */
	public class ActivityImageCallback implements ImageCallback{
		final UserMsgListActivity outer = UserMsgListActivity.this;
		
		MsgItem msgItem = null;
		public ActivityImageCallback(MsgItem mi){msgItem = mi;}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap!=null){
				ImageDrawable drawable = new ImageDrawable(bitmap);
				handler.post(new SetActivityAvatarRunnable(this,drawable));
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
		Logger.log(logTag, "pos:"+arg2);
		
		if(msgList==null||msgList.size()==0)
			return;
		
		// Converts the adapter position to a list index. A position at or past the list size, such
		// as the footer, is ignored.
		int pos = arg2 - listView.getHeaderViewsCount();
		if(pos >= msgList.size())
			return;
		
		final MsgItem mi = msgList.get(pos);
		final Intent intent=new Intent(this,UserMsgActivity.class);
		intent.putExtra("uid", mi.uid);
		intent.putExtra("tx_id", mi.txId);
		intent.putExtra("name", mi.name);
		// Clears the unread count and notifies the adapter before opening the conversation, so the
		// row shows zero new messages when the user comes back.
		mi.newCount = 0;
		if(msgAdapter!=null)
			msgAdapter.notifyDataSetChanged();

		startActivity(intent);
	}

}
