/*
 * Provides a search view that other screens can embed: it inflates the same friends_search layout
 * as the search activity and runs the same paged search against the search URL, ten rows per
 * request. getUsers sends a request for the current page and the reply is kept in result.
 * parseResult appends rows and advances pageIndex, and showResult rebuilds the adapter and chooses
 * footer or full-screen feedback. openSearch either hands the keyword to UserFriendsSearchActivity
 * or resets and searches in place, depending on openOnNewActivity. The user id is read from the
 * settings store at each request, and avatar callbacks post refreshes through a handler.
 */
package selnotia.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsSearchLayout 
			extends RelativeLayout
			implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	
	 public static String logTag="UserFriendsSearchLayout-TAG";
	
	 /**
	  * Context from the constructor, used for inflation, broadcasts, toasts and starting
	  * activities.
	  */
	 Context context=null;
	  ListView listView=null;
	  /**
	   * Rows of every page loaded so far; null until the first non-empty page and again after
	   * resetList.
	   */
	  private List<FriendItem> friends = null;
	  UserInfoAdapter adapter=null;
	  
	  View bodyView=null;
	  LoadingStatusLayout loadingLayout=null;
	  View loadingView=null;
	  TextView loadText=null;
	  View loadResultView=null;
	  TextView retInfoText=null;
	  View refreshView=null;
	  View refreshListView=null;
	  View extraView=null;
	  
	  int pageIndex=0; // -2 once the last page has been loaded
	  int pageSize=10;
	  /**
	   * Row count captured by getUsers before each request, used by showResult to choose the
	   * selected row and the kind of failure feedback.
	   */
	  int totalCount=0;
	  
	  EditText keyEdit=null;
	  TextView searchButton=null;
	  
	  String keyword="";
	  boolean fromInput=false;
	   
	  Drawable defaultAvatar = null;
	  
	  AvatarLoader imageLoader=null;
	  String udid;
	  /**
	   * Supplies the user id stored under "ibg_udid" and is handed to HttpAsyncClient.
	   */
	  PrefStore settingsStore=null;
	  
	  boolean unusedFlag = false;
	  /**
	   * Defaults to true, so openSearch starts UserFriendsSearchActivity unless
	   * setOpenOnNewActivity(false) is called.
	   */
	  boolean openOnNewActivity = true;
	  
	  boolean loading = false; // a search request is running
	  
	  JSONObject result=null;
	  
	  /**
	   * Created with the view, so posted tasks run on the thread that built the layout.
	   */
	  final Handler handler = new Handler();
	  final Runnable updateTask=new SearchLayoutRefresher(this);
	
	 /**
	  * Every constructor runs initLayout, so the view is wired the same whether built in code or
	  * from XML.
	  */
	 public UserFriendsSearchLayout(Context context){
		  super(context);
		  initLayout(context);
		  
	  }
	  
	  public UserFriendsSearchLayout(Context context,AttributeSet attrs){
		  super(context,attrs);
		  initLayout(context);
	  }

	 
	  public UserFriendsSearchLayout(Context context,AttributeSet attrs,int defStyle){
		  super(context,attrs,defStyle);
		  initLayout(context);
	  }
	 
	  
	 public void setOpenOnNewActivity(boolean openOnNewActivity){
		 this.openOnNewActivity = openOnNewActivity;
	 }
	 
	 
	 void initLayout(Context context){
		 this.context = context;
		 settingsStore = new PrefStore(context); 
		 // Inflates and attaches to this layout so the findViewById calls below find its views; it
		 // must come before initSearchArea and initWidgets.
		 LayoutInflater.from(context).inflate(R.layout.friends_search, this, true); 
		 this.imageLoader = new AvatarLoader(context);
	     // The default avatar is built through the avatar loader from the same resource the
	     // activity uses.
	     this.defaultAvatar = new ImageDrawable(imageLoader.loadResourceBitmap(R.drawable.nm));
	    
	     this.initSearchArea();
	     this.initWidgets();
	     this.resetList();
	     
	     // Set after setup, so an openSearch before any typed input sends "*" as the keyword.
	     keyword="*";
	 }
	 
	 
	 Context getPContext(){
		 // An Activity with a parent is replaced by it, as when hosted inside an activity group.
		 // Other contexts are used as they are.
		 return context instanceof Activity && ((Activity)context).getParent()!=null?((Activity)context).getParent():context;
	 }
	
	
	    
	    void initWidgets(){
	    	Logger.log(logTag, "into initWidget!");
	        
	    	listView=(ListView)this.findViewById(R.id.list);
	    	listView.setOnItemClickListener(this);
	    	listView.setOnScrollListener(this);
	    	this.loadingLayout=new LoadingStatusLayout(context);
	    	// Non-selectable footer row showing loading, load-more and error states for later
	    	// pages.
	    	listView.addFooterView(this.loadingLayout,null,false);
	    	loadingLayout.setRefreshListener(new SearchLayoutFooterRefreshListener(this));	        
		       
	        bodyView=this.findViewById(R.id.body);
	        bodyView.setVisibility(View.GONE);
	        // Unlike the activity, both the body and the list stay hidden until a successful
	        // reply.
	        listView.setVisibility(View.GONE);
	    
	        loadingView=this.findViewById(R.id.loading);
	         
	        loadText=(TextView)this.findViewById(R.id.loadText);
	        loadResultView=this.findViewById(R.id.load_result);
	        retInfoText=(TextView)this.findViewById(R.id.ret_info);
	        
	        refreshView=this.findViewById(R.id.refresh);
	        refreshListView=this.findViewById(R.id.refresh_list);
	        SearchLayoutRefreshClickListener refreshListener = new SearchLayoutRefreshClickListener(this);
	        if(refreshView!=null){
	        	 refreshView.setOnClickListener(refreshListener);
	        }
	        if(refreshListView!=null){
	        	refreshListView.setOnClickListener(refreshListener);
	        }
	     }
	 
    
	    
	    /**
	     * A new activity receives the keyword as its "key" extra, which makes it start loading at
	     * once; otherwise the list is cleared and page 0 is fetched here.
	     */
	    void openSearch(){
	    	if(this.openOnNewActivity){
	    		Intent intent =new Intent(this.context,UserFriendsSearchActivity.class);
	    		intent.putExtra("key", this.keyword);
	    		this.context.startActivity(intent);
	    	}else{
	    		this.resetList();
	    		getUsers();
	    	}
	    }
	    
	    
	    void initSearchArea(){
	    	Logger.log(logTag, "into initSearchArea");
	    	this.keyEdit=(EditText)this.findViewById(R.id.key);
	    	this.searchButton=(TextView)this.findViewById(R.id.search_btn);
	    	// The button label comes from the search_tips string.
	    	this.searchButton.setText(this.context.getString(R.string.search_tips));
	    	this.setSearchStatus(false);
		   	 if(this.searchButton!=null)
		   		 this.searchButton.setOnClickListener(new SearchLayoutSearchClickListener(this));
		   
	    }
	    
	    
	    /**
	     * true copies the search box text into keyword and flags typed input; false only clears
	     * the flag and keeps the current keyword.
	     */
	    void setSearchStatus(boolean status){
	    	 if(status){
	    		 this.fromInput=true;
	    		 this.keyword=keyEdit.getText().toString();
	    	 }else{
	    		 this.fromInput=false;
	    	 }
	    }
	    
	    
	    /**
	     * Clears rows through the adapter before dropping it so the bound list shows nothing
	     * stale; paging restarts at page 0.
	     */
	    void resetList(){
	    	 if(this.friends!=null && this.adapter!=null){
	    		 this.friends.clear();
	    		 this.adapter.notifyDataSetChanged();
	    	}
	    	this.friends = null;
	    	this.adapter=null;
	    	this.pageIndex=0;
	    	this.totalCount=0;
	    }
	    
	    
	    /**
	     * Sends the change_page broadcast with op "status" through the host context after each
	     * successful reply.
	     */
	    void sendStatusBroadcast(){
	    	Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
	        intent.putExtra("op", "status");
	        context.sendBroadcast(intent);
	    }
	    
	    
	    /**
	     * Appends rows from a successful reply; ret false, or a JSON error before the paging step,
	     * leaves pageIndex unchanged.
	     */
	    void parseResult(){
	    	
	    	if(this.result==null)
	    		return;
	    	
	    	try{
	    		boolean ret = result.getBoolean("ret");
	    		
	    		if(ret){
	    			 JSONArray list = result.getJSONArray("list");
	    			 if(list!=null && list.length()>0){
	    				 if(this.friends==null)
	    					 this.friends=new ArrayList<FriendItem>();
	    				 
	    				 for(int i=0;i<list.length();i++){
	    					 JSONObject info = list.getJSONObject(i);
	    					 FriendItem fi = new FriendItem();
	    					 fi.name=info.getString("name");
	    					 fi.uid=info.getString("uid");
	    					 // A missing name, uid or tx_id throws and ends the loop, keeping rows
	    					 // added so far.
	    					 fi.txId=info.getString("tx_id");
	    					  
	    					 fi.avatar = null;
	    					 // No avatar is requested for a tx_id of "0", so the row has only
	    					 // defaultAvatar.
	    					 if(fi.txId!=null && !fi.txId.equals("0")){
	    						 Bitmap bm = this.imageLoader.loadAvatar(fi.txId, new AvatarCallback(fi));
	    						 fi.avatar = new ImageDrawable(bm);
	    					 }else{
	    						 fi.avatar=null;
	    					 }
	    					 fi.defaultAvatar = this.defaultAvatar;
	    					 
	    					 this.friends.add(fi);
	    				 }
	    				 this.adapter = new UserInfoAdapter(this.context,this.friends);
	    				 this.listView.setAdapter(this.adapter);
	    			 }
	    			 
	    			 // Ten rows on a pageSize of 10 advance pageIndex, for example from 1 to 2 so
	    			 // the next begin is 20; a shorter or empty list sets -2 and stops paging.
	    			 if(list!=null && list.length()>=this.pageSize){
	    				 ++this.pageIndex;
	    			 }else
	    				 this.pageIndex=-2;		    		
	    		}
	    	}catch(Exception e){
	    		Logger.log(logTag, ""+e.getLocalizedMessage());
	    		e.printStackTrace();
	    	}
	    	
	    }
	    
	    

		/**
		 * Does nothing while a request is running or once the last page has arrived.
		 */
		final void getUsers() {
		   if(this.pageIndex==-2 || this.loading==true) return;
		   else{
			  	this.loading=true;
			  	
			  	// With no rows held the full-screen loading view shows; otherwise only the footer
			  	// shows loading.
			  	this.totalCount = this.friends==null?0:this.friends.size();
		   	 	this.loadResultView.setVisibility(View.GONE);
		   	 	if(this.totalCount<=0){
		   	 		this.loadingView.setVisibility(View.VISIBLE);
		   	 		this.loadResultView.setVisibility(View.GONE);
		   	 	}else
		   	 		this.loadingLayout.showLoading();
		   	 	
		   	 	// The id is reread at every request, so a new value in the store applies from the
		   	 	// next page on.
		   	 	udid = settingsStore.getValue("ibg_udid");
		   	 	HttpAsyncClient http = new HttpAsyncClient(settingsStore);
		   	 	// begin is a row offset: pageIndex 3 with pageSize 10 requests 10 rows starting at
		   	 	// row 30.
		   	 	http.postByResource(R.string.sns_search_friends_url, new SearchLayoutResponseListener(this), new Object[]{
		   	 			"uid",this.udid,
		   	 			"key",this.keyword,
		   	 			"begin",this.pageIndex*this.pageSize,
		   	 			"len",this.pageSize});
		   }
		  
		}
		
		
		/**
		 * Rebuilds the list after a reply; a failure on an empty list shows the full-screen error
		 * panel and a toast, while a failure after earlier pages shows the error in the footer.
		 */
		void showResult(){
			
			try{
				this.loadingLayout.hideStatus();
				if(this.result!=null && this.result.getBoolean("ret")){
					adapter = new UserInfoAdapter(context,this.friends);
					this.listView.setAdapter(this.adapter);
					listView.setOnItemClickListener(this);
					listView.setOnScrollListener(this);
					
					// Selects the first row of the new page: 10 rows before gives row 10, and an
					// empty list gives 0.
					int index = this.totalCount<=0 ? 0:this.totalCount;
					if(this.friends!=null && this.friends.size()>0)
						listView.setSelection(index);
					
					sendStatusBroadcast();
					
					// Load-more stays offered only while pageIndex is not -2.
					if(this.pageIndex!=-2)
						this.loadingLayout.showLoadMore();
					
					this.bodyView.setVisibility(View.VISIBLE);
					this.listView.setVisibility(View.VISIBLE);
					
				}else{
					loadingLayout.hideStatus();					
					if(this.totalCount<=0){
						String msg="";
						if(this.result!=null)
							msg = "原因："+this.result.getString("msg");
						this.retInfoText.setText("无法获取列表！"+msg);
						this.loadResultView.setVisibility(View.VISIBLE);
						
						// Toasts use getPContext, so inside an activity group the parent activity
						// supplies the context.
						Toast.makeText(this.getPContext(), "查找失败!"+msg, Toast.LENGTH_SHORT).show();
					
					}else{
						// A not_have flag on a later page ends paging quietly by setting pageIndex
						// to -2 without an error.
						if(this.result!=null && this.result.optBoolean("not_have")==true){
							this.pageIndex=-2;
						}else{
							String msg="";
							if(this.result!=null)
								msg = "原因："+this.result.getString("msg");
							this.loadingLayout.showError("无法获取列表！"+msg);
							loadResultView.setVisibility(View.GONE); 
							Toast.makeText(this.getPContext(), "查找失败!"+msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}catch(Exception e){
				Logger.log(logTag, ""+(e!=null?e.getLocalizedMessage():"null"));
			}
		}

	
		 
		
		 @Override
		 public void onScroll(AbsListView view, int firstVisibleItem,  
		       int visibleItemCount, int totalItemCount) {
		 }
		 
		 
		 @Override
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 }
		 
		 
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			 // Header rows are subtracted so the position indexes friends.
			 int realPos = position - this.listView.getHeaderViewsCount();
			 FriendItem item = this.friends.get(realPos);
			 Intent userIntent = new Intent(this.context,LbbsUserHomeActivity.class);
			 userIntent.putExtra("uid",item.uid);
			 userIntent.putExtra("name",item.name);
			 userIntent.putExtra("tx_id",item.txId);
			 // Opens the user page from the context given at construction, passing uid, name and
			 // tx_id.
			 this.context.startActivity(userIntent);
		}
		
		
		
		
	
		/**
		 * Image callback bound to one row: it stores the loaded bitmap, or null, as that row's
		 * avatar and posts a SearchLayoutAvatarRunnable to the handler so the refresh runs on the
		 * thread that built the layout.
		 */
		public class AvatarCallback implements ImageCallback{
			final UserFriendsSearchLayout outer = UserFriendsSearchLayout.this;
			FriendItem friend = null;
			public AvatarCallback(FriendItem item){
				friend = item;
			}
			
			
			@Override
			public void onImageLoaded(Bitmap bitmap) {
				if(friend!=null){
					if(bitmap==null){
						friend.avatar = null;
					}else{
						friend.avatar = new ImageDrawable(bitmap);
					}
					// send to handler for refresh view...
					handler.post(new SearchLayoutAvatarRunnable(this));
				}
			}
			
		}
		
}
