/*
 * Shows the user's pending friend requests in a pull-to-refresh list that is loaded from the
 * server one page at a time. loadNextPage posts uid, begin and len for the current pageIndex. The
 * reply is read from listResult: parseList appends items to friendRequests and advances pageIndex,
 * then showList rebuilds the adapter and broadcasts a status change. Tapping a row offers accept
 * or reject, and respond posts that choice. handleReplyResult reports the outcome and, on success,
 * clears the list and reloads from the first page. pageIndex, loadedCount, loadingInFlight and
 * replyInFlight are state shared by these steps and their response callbacks.
 */
package selnotia.sns;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendReqListActivity extends SelnotiaBaseActivity
implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	public static String LOG_TAG = "UserFriendReqList-TAG";

	protected Intent intent = null;

	/**
	 * Stays null until parseList handles its first successful page; resetList sets it back to
	 * null.
	 */
	private List<UserMakeFriendReqItem> friendRequests;
	UserMakeFriendReqAdapter adapter;

	PullToRefreshListView listView;
	Drawable defaultAvatar = null;

	LinearLayout loadingLayout = null;
	TextView loadingText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;

	JSONObject listResult = null;

	double latitude = 0;
	double longitude = 0;
	String statusText = null;

	/**
	 * Guards against overlapping page requests: loadNextPage sends nothing while it is true.
	 */
	boolean loadingInFlight=false;
	boolean hasMoreData = false;

	// -2 : last page loaded, nothing more to request
	// else : index of the next page to load
	int pageIndex=0;
	/**
	 * Used as the requested page length and as the end-of-data test in parseList; onScroll also
	 * loads more only once the list holds at least this many items.
	 */
	int pageSize=10;
	/**
	 * Size of the list when the current request was sent; showList uses it to restore the scroll
	 * position and to tell a failed first page from a failed later one.
	 */
	int loadedCount=0;
	
	AvatarLoader imageLoader = null;
	
	/**
	 * When set, reaching the last page still dismisses the pull-to-refresh header, because no
	 * request is made that would otherwise end it.
	 */
	boolean pendingRefreshComplete = false;
	
	TitleLayout titleLayout = null;
    View.OnClickListener refreshClickListener = 
    	new ReqRefreshClickListener(this);	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_comm_pull2refresh);
		
		imageLoader = new AvatarLoader(this);
		
		initTitle();
		initViews();
		// Starts paging from index 0 with no items before the first request.
		resetList();
		loadNextPage();

	}

	void initTitle(){
        titleLayout = (TitleLayout)findViewById(R.id.title_area);

        titleLayout.setTitle("好友请求");
        titleLayout.setRefreshListener(refreshClickListener);
        titleLayout.showButtons(true,true,true);
	}
	
	void initViews(){
		listView = (PullToRefreshListView)findViewById(R.id.list);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		       
		listView.setOnRefreshListener(new ReqPullRefreshListener(this));
		
		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		loadingText = (TextView)findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView)findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		
		refreshView.setOnClickListener(new RetryClickListener(this));
		
        View root_view = findViewById(R.id.root_view);
        
        if(root_view != null)
        	root_view.setBackgroundResource(R.drawable.more_center_bg_repeat);

	}
	
	/**
	 * Empties the shown list through the adapter first, then drops both references so parseList
	 * builds a new list and showList a new adapter.
	 */
	void resetList(){
	    if(friendRequests != null && adapter != null){
	      friendRequests.clear();
	      adapter.notifyDataSetChanged();
	    }

		friendRequests = null;
		adapter = null;

		pageIndex = 0;
		loadedCount = 0;
	}

	/**
	 * UserFriendsActivityGroup's ChangePageReceiver listens for this action and, for op "status",
	 * asks for the user status again.
	 */
	void sendStatusBroadcast(){

		Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
        intent.putExtra("op","status");

		sendBroadcast(intent);
	}
	
	/**
	 * Example: with pageIndex 2 and pageSize 10, the request asks for begin 20, len 10.
	 */
	final void loadNextPage(){
	   // -2 marks the last page as already loaded, so only the refresh header is closed.
	   if(pageIndex == -2){
	     if(pendingRefreshComplete)
	    	 listView.onRefreshComplete();
	     pendingRefreshComplete = false;
	   }
	    else if(!loadingInFlight){
	      loadingInFlight=true;
	      // Records the current count before the request so showList can scroll back to the
	      // boundary between the old and new items.
	      loadedCount = (friendRequests==null) ? 0: friendRequests.size();
	      
	      loadingLayout.setVisibility(View.VISIBLE);
	      loadResultView.setVisibility(View.GONE);
	      
	      HttpAsyncClient hc = new HttpAsyncClient(kvStore);
          hc.postByResource(R.string.sns_get_mf_reqs_url, 
                    new ListResponseCallback(this), 
                    "uid",udid,
                    "begin",pageIndex*pageSize,
                    "len",pageSize
                    );
	    }
	}
	
	final Handler handler = new Handler();
    final Runnable postRunnable = new PostRunnable(this);

    int maxItems = Integer.MAX_VALUE;
    
    /**
     * Only a reply with ret true rebuilds the adapter over the whole accumulated list and
     * re-attaches both listeners.
     */
    void showList(){
    	
    	try{
			
			if(	(listResult != null) &&
				(listResult.getBoolean("ret")) 
			){

				adapter = new UserMakeFriendReqAdapter(
						this, friendRequests);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// List positions run one ahead of friendRequests indexes. With 10 items loaded
				// before this page, selection 10 lands on the last old row; on the first page,
				// position 1 is the first request.
				int select_pos = loadedCount;
				if(loadedCount<=0) select_pos = 1;
				
				if(friendRequests!=null && friendRequests.size()>0)
				  listView.setSelection(select_pos);
				
				sendStatusBroadcast();
				
			}else if(loadedCount<=0){          // first request of page is error
				String detail_info = "";
				if(listResult != null) detail_info = "原因：" + listResult.getString("msg");
				
				retInfoText.setText("获取好友请求失败" + detail_info);
				loadResultView.setVisibility(View.VISIBLE);
			   
			}
			else if ( (listResult != null) &&
					(listResult.optBoolean("not_have")) ){  // out of bound
				// A later page reported as out of range ends paging.
				pageIndex = -2;
				
			}					
					
		}catch(Exception e){
			Logger.log(LOG_TAG,""+(e!=null?e.getLocalizedMessage():"null"));
		}
    }
	   
    /**
     * Fields are read with the throwing getters, so a missing field aborts the rest of the page.
     * Items already added stay in the list, pageIndex is not advanced, and the in-flight flag is
     * cleared.
     */
    public void parseList(){
    	if(listResult==null) return;
    	
    	JSONArray arr = null;
		JSONObject tmp = null;
		
    	try{
    	     if(!listResult.getBoolean("ret")) return;
    	     
    	     arr = listResult.getJSONArray("list");
    	     if(friendRequests == null) 
    	    	 friendRequests = new ArrayList<UserMakeFriendReqItem>();
    	     
    	     for(int i=0; i<arr.length(); i++){
    	         
    	    	tmp = arr.getJSONObject(i);
    	    	
    	    	UserMakeFriendReqItem  item = new UserMakeFriendReqItem();
    	    	
    	    	item.time = tmp.getLong("time");
    	    	item.uid = tmp.getString("uid");
    	    	item.mfId = tmp.getString("mf_id");
    	    	item.userName = tmp.getString("user_name");
    	    	
    	    	item.defaultAvatar = defaultAvatar;
    	    	
    	    	item.txId = tmp.getString("tx_id");
    	    	
    	    	item.flag = tmp.getInt("flag");
    	    	
    	    	// A txId of null or "0" means no avatar to fetch. Otherwise the load is
    	    	// asynchronous and fills item.avatar later.
    	    	if(item.txId == null || item.txId.equals("0"))
    	    	  item.avatar = null;
    	    	else
	  	    	  	item.avatar = new ImageDrawable(
	  	    	  	    imageLoader.loadAvatar(item.txId, new AvatarLoadCallback(item)));    	    			

    	    	friendRequests.add(item);
    	    }
    	     
    	    // Example with pageSize 10: 10 items advance pageIndex by one; 7 or 0 items set -2.
    	    if(arr.length() < pageSize) 
    	    	 pageIndex = -2;  // last page reached
    	    else
    	    	 pageIndex += 1;
    	     
    	     
    	}catch(Exception e){
    		loadingInFlight=false;
    		Logger.log(LOG_TAG,""+e.getMessage());
    	}

    }
    
    /**
     * Replaces the item's avatar once the image arrives, or clears it when the bitmap is null. It
     * then posts the view update through the activity's handler so the update runs on the thread
     * that created the activity.
     */
    public class AvatarLoadCallback
    implements ImageCallback
    {
    	final UserFriendReqListActivity outer = UserFriendReqListActivity.this;
    	UserMakeFriendReqItem req = null;
    	
    	public AvatarLoadCallback(UserMakeFriendReqItem n){
    		super();
    		req = n;
    	}
    	    	
    	@Override
    	public void onImageLoaded(Bitmap bitmap) {
    		
    		if(req != null){
    		   if(bitmap == null) 
    			 req.avatar = null;
    		   else req.avatar = new ImageDrawable(bitmap);
    		   
    		   handler.post(new AvatarUpdateRunnable(this));
    		}
    	}
    }
    
    /**
     * replyInFlight drops taps while a reply is pending. The check value is remembered for
     * handleReplyResult.
     */
    void respond(String mfId, int check, int reqFlag){
    	if(replyInFlight) return;
    	replyInFlight = true;
    	
    	replyCheckType = check;
		HttpAsyncClient hc = new HttpAsyncClient(kvStore);
		hc.postByResource(R.string.sns_rsp_mkf_url,
				new ReplyResponseCallback(this), 
				"uid",udid,
				"mf_id",mfId,
				"check",check
			);
    }
    
    JSONObject replyResult = null;
    int replyCheckType = 0;
    boolean replyInFlight = false;
    
    final Runnable updateRunnable = new UpdateRunnable(this);
    
    void handleReplyResult(){
    	final JSONObject ret = replyResult;
    	 
    	try{
			if(	(ret == null) ||
				(ret.getBoolean("ret") == false) 
			){
		     String msg="";
		     boolean need_setcard = false;

		     // Reading from a null result throws here, and the catch treats that case as needing
		     // no card.
		     try{ 
		       need_setcard = ret.getBoolean("have_no_card");
		     }catch(Exception e){
		    	 // no result or no flag: no card needed
		     }

		     // For any check other than 2, a have_no_card failure opens a dialog that leads to
		     // card setup instead of showing a toast.
		     if(need_setcard && replyCheckType != 2) {
		    	 new AlertDialog.Builder(this).setTitle(
			     getResources().getString(R.string.need_set_card_title)
			     )
				.setMessage(getResources().getString(
						  R.string.need_set_user_card_tips
						))
			    .setPositiveButton("设置",
							new SetCardListener(this)).setNegativeButton(
							"取消", null).create().show();
		     }else{
		       if(ret != null) msg = "原因：" + ret.getString("msg");
		       Toast.makeText(this, "请求处理失败!"+msg, Toast.LENGTH_LONG).show();
		     }
		      			       
			}else{  // return true
				// After a successful reply, the list is reloaded from page 0 so the handled
				// request disappears.
				Toast.makeText(this, "请求处理成功", Toast.LENGTH_LONG).show();
		     resetList();
		     loadNextPage();
			}   	 
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offsets the click position by one, so position 1 is item 0.
		UserMakeFriendReqItem req = friendRequests.get(position-1);
		
		String req_name = "网友";
		String req_hint = "普通网友间可以互相查看对方发贴情况，并且可以接收对方的动态信息";
		
		// Flag 2 offers the friend relationship; every other flag offers the net-friend one.
		if(req.flag == 2){
			req_name = "朋友";
			req_hint = "朋友间可以互相查看对方名片（手机、QQ、邮箱等基本资料信息）";
		}
		
	    new AlertDialog.Builder(this)
		.setTitle("确定将“"+req.userName+"”"+"加为"+req_name)
		.setMessage(req_hint)
		.setPositiveButton("接受",new AcceptListener(this, req))
		.setNeutralButton("拒绝",new RejectListener(this, req))
		.setNegativeButton("取消", null)
		.create().show();		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is visible and the list is not empty.
		if(firstVisibleItem+visibleItemCount == totalItemCount &&
		   totalItemCount != 0){
			
			// Scrolling requests another page only once the list holds at least pageSize items.
			if(friendRequests!=null && friendRequests.size()>=pageSize)
			   loadNextPage();
			
		}		
	}

	/**
	 * Required by OnScrollListener; paging relies only on onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
}
