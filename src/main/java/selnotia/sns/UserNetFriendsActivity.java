/*
 * Shows a paged list of a user's network friends, or of unknown contacts when the "unkown" intent
 * extra is true; onCreate uses that extra once to pick the request URL. loadFriends records
 * friendCount and posts a page request that FriendsRequestListener handles. parseResponse appends
 * that page to friends and advances or ends paging, and updateUi then attaches a fresh adapter or
 * shows an error chosen by whether earlier rows exist. showActionResult restarts from the first
 * page after a successful action, and tapping a row opens the conversation with that friend.
 */
package selnotia.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNetFriendsActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	public static String logTag = "UserFriendReqList-TAG";

	protected Intent intent = null;
	ListView listView=null;
	UserNetFriendListAdapter friendAdapter=null;
	Drawable defaultAvatar = null;
	
	LoadingStatusLayout loadingLayout = null;
	View loadingView=null;
	TextView loadTextView=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshView=null;
	
	JSONObject response = null;
	
	double latitude = 0;
	double longitude = 0;
	String userId = null;
		
	boolean requesting = false;
	boolean pageLoaded = false;
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Row count captured when a request starts. parseResponse trims back to it on failure, and
	 * updateUi uses it as the scroll target and to choose the error style.
	 */
	int friendCount = 0;
	
    private List<FriendItem2> friends;
    AvatarLoader imageLoader = null;
    boolean loadFailed = false;
    
    /**
     * Resource id of the URL chosen in onCreate. Every page request in this activity goes to it.
     */
    int urlResId = 0;
    final Handler handler = new Handler();
    final Runnable refreshTask = new FriendsRefreshTask(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.user_friend_list);

        initViews();
		imageLoader = new AvatarLoader(this);
        
        boolean unknown = getIntent().getBooleanExtra("unkown", false);
        urlResId = unknown?R.string.sns_unkown_friends_url:R.string.sns_net_friends_url;
		resetList();
        loadFriends();
	}

	void initViews(){
		listView=(ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		loadingLayout = new LoadingStatusLayout(this);
		listView.addFooterView(loadingLayout, null, false);
		loadingLayout.setRefreshListener(new FriendsRefreshListener(this));
		
		loadingView=findViewById(R.id.loading);
		loadTextView=(TextView)findViewById(R.id.loadText);
		loadResultView=findViewById(R.id.load_result);
		retInfoView=(TextView)findViewById(R.id.ret_info);
		refreshView=findViewById(R.id.refresh);
		refreshView.setOnClickListener(new FriendsRefreshClickListener(this));
	}
	
	/**
	 * Empties the attached adapter's data and notifies the adapter first, so the list on screen
	 * goes blank before the references are dropped. Paging then restarts at page 0.
	 */
	void resetList(){
		if(friends!=null&&friendAdapter!=null){
			friends.clear();
			friendAdapter.notifyDataSetChanged();
		}
		friends = null;
		friendAdapter = null;
		pageIndex = 0;
		friendCount = 0;
	}
	
	void broadcastPageChange(){
		Intent i = new Intent("com.selnotia.sns.user_friend.change_page");
		i.putExtra("op", "status");
		sendBroadcast(i);
	}
	
	final void loadFriends(){
		// pageIndex -2 means the last page has been loaded
		if(pageIndex==-2||requesting)
			return;
		requesting = true;
		friendCount = friends==null?0:friends.size();
		// Any earlier error view is hidden before the new load starts.
		loadResultView.setVisibility(View.GONE);
		
		// With no rows yet, the full-screen loading view is shown. Otherwise progress shows only
		// in the footer.
		if(friendCount==0){
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);
		}
		else
			loadingLayout.showLoading();
		
		HttpAsyncClient poster = new HttpAsyncClient(kvStore);
		// begin is pageIndex times pageSize: pageIndex 3 with pageSize 10 requests rows 30 to 39.
		poster.postByResource(this.urlResId,new FriendsRequestListener(this),
			new Object[]{"uid",udid,"begin",pageIndex*pageSize,"plen",pageSize});
	}
	
	void updateUi(){
		try{
			loadingLayout.hideStatus();
			if(response!=null && response.getBoolean("ret")){
				friendAdapter = new UserNetFriendListAdapter(this,friends);
				listView.setAdapter(friendAdapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// friendCount 10 scrolls to position 10, the first row of the new page. An empty
				// list before the load gives 0.
				int index = friendCount<=0?0:friendCount;
				if(friends != null && friends.size()>0)
					listView.setSelection(index);
				
				broadcastPageChange();
				if(pageIndex!=-2)
					loadingLayout.showLoadMore();
			}
			else{
				loadingLayout.hideStatus();
				// With no earlier rows, the failure replaces the list with the full-screen result
				// view and its refresh button.
				if(friendCount<= 0){
					String info="";
					if(response!=null)
						info="原因："+response.getString("msg");
					retInfoView.setText("获取列表失败!"+info);
					loadResultView.setVisibility(View.VISIBLE);
				}
				else{
					// not_have on a later page means there is no more data, so paging stops
					// without an error. A missing key counts as false and shows the error.
					if(response!=null && response.optBoolean("not_have"))
						pageIndex = -2;
					else
					{
						String info="";
						if(response!=null)
							info="原因："+response.getString("msg");
						loadingLayout.showError("获取列表失败!"+info);
						loadResultView.setVisibility(View.GONE);
					}
				}
			}
		}catch(Exception e){
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
	}
	
	/**
	 * Keeps one friend's avatar in step with the loader: a null bitmap clears the avatar and a
	 * non-null one replaces it. In both cases a runnable is posted on the handler so the rows are
	 * refreshed on the thread that created the activity.
	 */
	public class FriendImageCallback implements ImageCallback{
		final UserNetFriendsActivity outer = UserNetFriendsActivity.this;
		
		FriendItem2 friend = null;
		public FriendImageCallback(FriendItem2 friend){
			this.friend = friend;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(friend!=null){
				if(bitmap==null){
					friend.avatar = null;
				}else{
					friend.avatar = new ImageDrawable(bitmap);
				}
				handler.post(new SetFriendAvatarRunnable(this));
			}
		}
	}
    
	public void parseResponse(){
		if(this.response==null)
			return;
		try{
			if(response.getBoolean("ret")){
				JSONArray jsonA = response.getJSONArray("list");
				if(friends == null)
					friends = new ArrayList<FriendItem2>();
				
				for(int i=0;i<jsonA.length();i++){
					JSONObject jbo = jsonA.getJSONObject(i);
					FriendItem2 fi = new FriendItem2();
					fi.time = jbo.getLong("time");
					fi.uid = jbo.getString("uid");
					fi.name = jbo.getString("name");
					// Falls back to an anonymous-user label when the name is null.
					fi.name = fi.name==null?"匿名用户":fi.name;
					fi.defaultAvatar = defaultAvatar;
					
					fi.txId = jbo.getString("tx_id");
					
					try{
						// nf_new is optional. On failure, newCount keeps its default and the trace
						// is printed.
						fi.newCount = jbo.getInt("nf_new");
					}catch(Exception ee){
						ee.printStackTrace();
					}
					
					// A tx_id of "0" or null means no avatar. Otherwise the loader's immediate
					// bitmap is wrapped, and FriendImageCallback may update it later.
					if(fi.txId==null||fi.txId.equals("0"))
						fi.avatar = null;
					else{
						Bitmap bm = imageLoader.loadAvatar(fi.txId,
								new FriendImageCallback(fi));
						fi.avatar = new ImageDrawable(bm);
					}
					friends.add(fi);
				}
				
				// With pageSize 10, a page of 4 rows sets pageIndex to -2 and ends paging, while a
				// page of 10 moves to the next page.
				if(jsonA.length()<pageSize)
					pageIndex = -2;
				else
					++pageIndex;
			}
		}catch(Exception e){
			// Clears the in-flight flag so that loadFriends can retry the same page.
			requesting = false;
			// Drops the partly read page so a retry of the same page cannot duplicate rows.
			if(friends!=null && friends.size()>friendCount)
				friends.subList(friendCount, friends.size()).clear();
			Logger.log(logTag,e.getMessage()+"");
		}
	}
	
	JSONObject actionResponse = null;
	/**
	 * Reports the result held in actionResponse. On success it toasts and rebuilds the list from
	 * the first page through resetList and loadFriends. On failure it shows only a toast with the
	 * server's msg, if a reply exists.
	 */
	void showActionResult(){
		JSONObject json = actionResponse;
		try{
			if(json!=null&&json.getBoolean("ret")){
				Toast.makeText(this, "请求处理成功" , Toast.LENGTH_LONG).show();
				resetList();
				loadFriends();
			}
			else{
				Toast.makeText(this, "请求处理失败!"+(json!=null?"原因："+json.getString("msg"):""), Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){e.printStackTrace();}
	}

	int lowestId = Integer.MAX_VALUE;
	boolean active = false;
	
	final Runnable loadMoreTask = new LoadMoreRunnable(this);
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	@Override

	public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
		Logger.log(logTag, "pos:"+arg2);
		// Skips header rows to get the friends index, then opens the conversation with that
		// friend's uid, name and tx_id.
		int pos = arg2 - listView.getHeaderViewsCount();
		FriendItem2 fi = friends.get(pos);
		Intent i = new Intent(this,UserMsgActivity.class);
		i.putExtra("uid", fi.uid);
		i.putExtra("name", fi.name);
		i.putExtra("tx_id", fi.txId);
		startActivity(i);
	}

	
}
