/*
 * Shows a paged, pull-to-refresh list of system messages for the user given by udid. onCreate
 * builds the title bar and list, resets paging state and requests the first page; loadMessages
 * asks for pageSize items starting at pageIndex*pageSize through one shared HttpRequester whose
 * listener is a SysMsgCallback. Scrolling to the bottom requests the next page, and tapping a
 * message either marks it read on the server or, once read, offers to delete it, each through a
 * fresh HttpRequester.
 */
package selnotia.sns;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.http.HttpRequester.RequestListener;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.widget.CSShareLayout;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleLayout;

import java.util.List;

public class UserSysMsgActivity extends SelnotiaBaseActivity implements
		OnScrollListener, OnItemClickListener, CSShareLayout.PortalInfoProvider {

	public static String TAG="UserSysMsgActivity-TAG";
	
	PullToRefreshListView listView;
	
	List<SysMsgItem> sysMsgList;
	
	SysMsgAdapter adapter;
	
	protected Intent intent=null;
	
	LoadingStatusLayout loadingFooter=null;
	
	View loadingView=null;
	TextView loadTextView=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshButton=null;

	/**
	 * pageIndex -2 means no more pages: loadMessages then sends nothing.
	 */
	int pageIndex=0;
	int pageSize=10;
	
	/**
	 * Reset to 0 alongside pageIndex whenever the list is reset.
	 */
	int loadedCount=0;
	
	boolean refreshing=false;
	
	/**
	 * Set while a page request is in flight; SysMsgCallback.onResult clears it.
	 */
	boolean requesting=false;
	
	HttpRequester apiRequest = null;
	/**
	 * One listener instance is reused for every page request made through apiRequest.
	 */
	RequestListener apiCallback = new SysMsgCallback(this);
	
	TitleLayout titleLayout=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.list_comm_pull2refresh);
		
		// Must exist before loadMessages runs at the end of onCreate.
		apiRequest = new HttpRequester(this.requestHelper);
		
		intent = getIntent();
		
		initTitle();
		
		initViews();
		
		// reload...
		resetList();
		
		loadMessages();
	}
	
	void resetList(){		
		// The old list is cleared and the adapter notified before both references are dropped, so
		// the list view stops showing stale rows.
		if(sysMsgList!=null&&adapter!=null){			
			sysMsgList.clear();
			adapter.notifyDataSetChanged();
		}
		
		sysMsgList = null;
		adapter = null;
		
		// Resetting to 0 also lifts the -2 end marker, so reload can fetch again.
		pageIndex = 0;	
		loadedCount=0;
	}

	@Override
	public PortalInfo getPortalInfo() {
		// Returns null until initTitle has set titleLayout.
		return titleLayout == null ? null : InnerPage
				.buildItem("系统消息");
	}

	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("系统消息");
		titleLayout.setRefreshListener(new TitleRefreshListener(this)); 
		titleLayout.setShareListener(this);
		titleLayout.setRetListener(new TitleRetListener(this)); 
		titleLayout.showButtons(true, true, true);
	}

	void reload(){
		resetList();		
		loadMessages();
	}
	
	void initViews(){
		
		listView = (PullToRefreshListView)findViewById(R.id.list);
		listView.setDividerHeight(0);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);		
		listView.setOnRefreshListener(new PullRefreshListener(this));
		
		loadingFooter = new LoadingStatusLayout(this);
		listView.addFooterView(loadingFooter);
		loadingFooter.setRefreshListener(new FooterLoadListener(this));
		
		loadingView = findViewById(R.id.loading);		
		loadTextView = (TextView)findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView)findViewById(R.id.ret_info);		
		refreshButton = findViewById(R.id.refresh);		
		refreshButton.setOnClickListener(new RefreshButtonListener(this));
		
		loadingView.setVisibility(View.GONE);
	}
	
	public void loadMessages(){		
		// When paging has ended, an active pull refresh is completed and the flag cleared so its
		// spinner does not stay visible.
		if(pageIndex==-2){
			if(refreshing)listView.onRefreshComplete();
			refreshing=false;
			return;
		}
		
		apiRequest.setListener(apiCallback);
		// Set before the request so onScroll does not start a second one meanwhile.
		requesting=true;
		// begin is an item offset: pageIndex 2 with pageSize 10 asks for 10 items from 20.
		apiRequest.request(R.string.sysmsg_list_url,new Object[]{"uid",udid,"begin",pageIndex*pageSize,"plen",pageSize});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		Logger.log(TAG,"pos:" + position);

		SysMsgItem item = null;
		// Positions include header views; subtracting them gives the list index, and out-of-range
		// positions such as the footer are ignored.
		int index = position-listView.getHeaderViewsCount();
		if(sysMsgList==null||index<0||index>=sysMsgList.size())return;
		item = sysMsgList.get(index);
		
		// The first tap on an unread message marks it read; later taps offer deletion.
		if(!item.read){
			markAsRead(item);
		}
		else{
			
			new AlertDialog.Builder(this)
			.setTitle("是否删除该系统消息？")
			.setPositiveButton("删除", new DeleteDialogListener(this,item))
			.setNegativeButton("取消", null)
			.create().show();			
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		 
		// Loads more only at the bottom of a non-empty list, only once the list holds at least
		// one full page, and not while a page is still in flight.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&&totalItemCount!=0&&!requesting&&this.sysMsgList!=null&&this.sysMsgList.size()>=this.pageSize) {
						
			loadMessages();			
		}		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	/**
	 * Gives a single view the same tap behaviour as onItemClick, bound to one message.
	 */
	public class SysMsgClickListener implements View.OnClickListener{
		protected SysMsgItem item=null;		
		public SysMsgClickListener(SysMsgItem item){
			this.item=item;
		}
		@Override
		public void onClick(View v) {
			
			if(item==null)return;
			
			if (!item.read) {				
				markAsRead(item);				
			} else {				
				new AlertDialog.Builder(UserSysMsgActivity.this)					
					.setTitle("是否删除该系统消息？")
					.setPositiveButton("删除", new DeleteDialogListener(UserSysMsgActivity.this,item))
					.setNegativeButton("取消", null)
					.create().show();					
			}			
		}		
	}
	
	void markAsRead(SysMsgItem item){
	
		if(item!=null){
		
			// mark read!
			item.read = true;
			
			if(adapter!=null)adapter.notifyDataSetChanged();
			
			HttpRequester requester = new HttpRequester(this.requestHelper);
			requester.setListener(new MarkReadCallback(this,item));
			requester.request(R.string.sysmsg_readed_url,new Object[]{"tip_id",item.tipId,"uid",this.udid});

		}		
	}
	
	void deleteMessage(SysMsgItem item){
		
		HttpRequester requester = new HttpRequester(this.requestHelper);
		requester.setListener(new DeleteCallback(this,item));
		// item must not be null here: its tipId is read without a check, unlike in markAsRead.
		requester.request(R.string.sysmsg_del_url,new Object[]{"tip_id",item.tipId,"uid",this.udid});		
	}	
}
