/*
 * Runs a paged user search screen: a keyword from the launching intent or the search box is posted
 * to the search URL ten rows at a time, and the JSON reply fills a list of FriendItem rows.
 * loadFriends sends a request for the current page and marks a request as running, and the reply
 * is kept in result. parseResult appends the reply's rows and advances pageIndex, then showResult
 * rebuilds the adapter, moves the selection and picks footer or full-screen feedback. showResult
 * shows only the rows parseResult has already added. Avatars arrive through callbacks that post a
 * refresh to the handler.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsSearchActivity 
			extends SelnotiaBaseActivity
			implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	
	 public static String logTag="FriendsSearchActivity-TAG";
	
	  ListView listView=null;
	  /**
	   * Rows of every page loaded so far for the current keyword; null until the first non-empty
	   * page and again after resetList.
	   */
	  private List<FriendItem> friends = null;
	  UserInfoAdapter adapter=null;
	  
	  View placeholderView=null;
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
	   * Row count captured by loadFriends before each request; showResult uses it to pick the
	   * selected row and to tell a first-page failure from a later one.
	   */
	  int totalCount=0;
	  
	  EditText keyEdit=null;
	  View searchButton=null;
	  
	  String keyword="";
	  /**
	   * Set only when setSearchStatus(true) copies the keyword from the search box.
	   */
	  boolean fromInput=false;
	   
	  Drawable defaultAvatar = null;
	  
	  AvatarLoader imageLoader=null;
	  
	  boolean pending = false;
	  boolean loading = false; // a search request is running
	  
	  /**
	   * Last JSON reply of the search request, read by parseResult and showResult.
	   */
	  JSONObject result=null;
	  
	  /**
	   * Created on the main thread along with the activity, so tasks posted from image callbacks
	   * run there.
	   */
	  final Handler handler = new Handler();
	  final Runnable updateTask=new RefreshTask(this);
	
	
	
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, or Android throws.
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.friends_search);
	        
	        this.defaultAvatar =  this.getResources().getDrawable(R.drawable.nm);
	        
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        
	        this.imageLoader = new AvatarLoader(this);
	        // With no "key" extra the keyword is null and no request is sent from onCreate.
	        this.keyword=this.getIntent().getStringExtra("key");
	        
	        // initViews and initSearchArea look up views in the layout set above, and resetList
	        // puts paging at page 0 before the first load.
	        this.initViews();
	        this.initSearchArea();
	        this.resetList();
	        
	        if(this.keyword!=null){
	        	keyEdit.setText(this.keyword);
	        	loadFriends();
	        }
		}

		
		    void initViews(){
		        
		    	 listView=(ListView)this.findViewById(R.id.list);
		    	 listView.setOnItemClickListener(this);
		    	 listView.setOnScrollListener(this);
		    	 this.loadingLayout=new LoadingStatusLayout(this);
		    	 // The loading footer sits below the results as a non-selectable row and shows
		    	 // loading, load-more and error states for later pages.
		    	 listView.addFooterView(this.loadingLayout,null,false);
		    	 loadingLayout.setRefreshListener(new FriendsSearchFooterRefreshListener(this));
		        
		        bodyView=this.findViewById(R.id.body);
		        // Hidden until showResult gets a successful reply.
		        bodyView.setVisibility(View.GONE);
		        bodyView.setOnClickListener(new BodyClickListener(this));
		    
		        loadingView=this.findViewById(R.id.loading);
		         
		        loadText=(TextView)this.findViewById(R.id.loadText);
		        loadResultView=this.findViewById(R.id.load_result);
		        retInfoText=(TextView)this.findViewById(R.id.ret_info);
		        
		        refreshView=this.findViewById(R.id.refresh);
		        refreshListView=this.findViewById(R.id.refresh_list);
		        // One listener serves both refresh views; either may be absent from the layout,
		        // hence the null checks.
		        FriendsSearchRefreshClickListener refreshClick = new FriendsSearchRefreshClickListener(this);
		        if(refreshView!=null){
		        	 refreshView.setOnClickListener(refreshClick);
		        }
		        if(refreshListView!=null){
		        	refreshListView.setOnClickListener(refreshClick);
		        }
		       }
		    
		    
		    void initSearchArea(){
		    	this.keyEdit=(EditText)this.findViewById(R.id.key);
		    	this.searchButton=this.findViewById(R.id.search_btn);
		    	this.setSearchStatus(false);
			   	 if(this.searchButton!=null)
			   		 this.searchButton.setOnClickListener(new SearchClickListener(this));
			   
		    }
		    
		    
		    /**
		     * true copies the search box text into keyword and marks it as typed input; false only
		     * clears the flag and keeps the current keyword.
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
		     * Clears the list through the adapter before dropping it, so a ListView still bound to
		     * the old adapter shows no stale rows; paging restarts at page 0.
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
		     * Announces a finished page with a change_page broadcast whose op extra is "status".
		     */
		    void sendStatusBroadcast(){
		    	Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
		        intent.putExtra("op", "status");
		        sendBroadcast(intent);
		    }
		    
		    
		    /**
		     * Appends rows from a successful reply; a reply with ret false, or a JSON error before
		     * the paging step, leaves pageIndex as it was.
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
		    					 // A missing name, uid or tx_id throws and ends the loop; rows
		    					 // already added stay in the list.
		    					 fi.txId=info.getString("tx_id");
		    					  
		    					 fi.avatar = null;
		    					 // For a tx_id of "0" no avatar is requested and the row has only
		    					 // defaultAvatar.
		    					 if(fi.txId!=null && !fi.txId.equals("0")){
		    						 // The returned bitmap is used at once; AvatarCallback
		    						 // replaces fi.avatar when the loader delivers the image.
		    						 Bitmap bm = this.imageLoader.loadAvatar(fi.txId, new AvatarCallback(fi));
		    						 fi.avatar = new ImageDrawable(bm);
		    					 }else{
		    						 fi.avatar=null;
		    					 }
		    					 fi.defaultAvatar = this.defaultAvatar;
		    					 
		    					 this.friends.add(fi);
		    				 }
		    				 this.adapter = new UserInfoAdapter(this,this.friends);
		    				 this.listView.setAdapter(this.adapter);
		    			 }
		    			 
		    			 // A full page means more may follow: with pageSize 10, ten rows move
		    			 // pageIndex from 0 to 1 so the next begin is 10, while seven rows, or an
		    			 // empty list, set -2 and stop paging.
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
			 * Does nothing while a request is running or after the last page.
			 */
			final void loadFriends() {
			   if(this.pageIndex==-2 || this.loading==true) return;
			   else{
				  	this.loading=true;
				  	
				  	// Rows held before this request; with 0 the full-screen loading view shows,
				  	// otherwise only the footer shows loading.
				  	this.totalCount = this.friends==null?0:this.friends.size();
			   	 	this.loadResultView.setVisibility(View.GONE);
			   	 	if(this.totalCount<=0){
			   	 		loadingView.setVisibility(View.VISIBLE);
			   	 		this.loadResultView.setVisibility(View.GONE);
			   	 	}else
			   	 		loadingLayout.showLoading();
			   	 	
			   	 	HttpAsyncClient http = new HttpAsyncClient(this.kvStore);
			   	 	// begin is a row offset: pageIndex 2 with pageSize 10 asks for 10 rows
			   	 	// starting at row 20.
			   	 	http.postByResource(R.string.sns_search_friends_url, new SearchResponseListener(this), new Object[]{
			   	 			"uid",this.udid,
			   	 			"key",this.keyword,
			   	 			"begin",this.pageIndex*this.pageSize,
			   	 			"len",this.pageSize});
			   }
			  
			}
			
			
			/**
			 * Rebuilds the list after a reply; on failure an empty list gets the full-screen error
			 * panel and a toast, while a non-empty one keeps its rows and shows the error in the
			 * footer.
			 */
			void showResult(){
				
				try{
					this.loadingLayout.hideStatus();
					if(this.result!=null && this.result.getBoolean("ret")){
						adapter = new UserInfoAdapter(this,this.friends);
						this.listView.setAdapter(this.adapter);
						listView.setOnItemClickListener(this);
						listView.setOnScrollListener(this);
						
						// Scrolls to the first row of the new page. With 10 rows before and 20
						// now, row 10 is selected; on the first page row 0 is selected.
						int index = this.totalCount<=0 ? 0:this.totalCount;
						if(this.friends!=null && this.friends.size()>0)
							listView.setSelection(index);
						
						sendStatusBroadcast();
						
						// The load-more footer is offered only while pageIndex is not -2.
						if(this.pageIndex!=-2)
							this.loadingLayout.showLoadMore();
						
						bodyView.setVisibility(View.VISIBLE);
						
					}else{
						loadingLayout.hideStatus();
						if(this.totalCount<=0){
							String msg="";
							if(this.result!=null)
								msg = "原因："+this.result.getString("msg");
							this.retInfoText.setText("无法获取列表！"+msg);
							this.loadResultView.setVisibility(View.VISIBLE);
							
							Toast.makeText(this.getRootContext(), "查找失败!"+msg, Toast.LENGTH_SHORT).show();
						
						}else{
							// On a later page a not_have flag ends paging quietly: pageIndex
							// becomes -2 and no error is shown.
							if(this.result!=null && this.result.optBoolean("not_have")==true){
								this.pageIndex=-2;
							}else{
								String msg="";
								if(this.result!=null)
									msg = "原因："+this.result.getString("msg");
								this.loadingLayout.showError("无法获取列表！"+msg);
								this.loadResultView.setVisibility(View.GONE);
								Toast.makeText(this.getRootContext(), "查找失败!"+msg, Toast.LENGTH_SHORT).show();
								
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
				 // Header rows shift adapter positions, so they are subtracted before indexing
				 // friends.
				 int realPos = position - this.listView.getHeaderViewsCount();
				 FriendItem item=friends.get(realPos);
				 Intent userIntent=new Intent(this,LbbsUserHomeActivity.class);
				 userIntent.putExtra("uid",item.uid);
				 userIntent.putExtra("name",item.name);
				 userIntent.putExtra("tx_id",item.txId);
				 this.startActivity(userIntent);
			}
			
			

			
			/**
			 * Image callback bound to one row: it stores the loaded bitmap, or null, as that row's
			 * avatar and posts a ResultPostTask to the handler so the view refresh runs on the
			 * main thread.
			 */
			public class AvatarCallback implements ImageCallback{
				final UserFriendsSearchActivity outer = UserFriendsSearchActivity.this;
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
						handler.post(new ResultPostTask(this));
					}
				}
				
			}
			
}
