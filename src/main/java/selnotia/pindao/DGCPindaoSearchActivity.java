/*
 * Searches channels by keyword and shows the results in a paged list whose footer offers load-more
 * and retry. loadMore posts the keyword, the app kind and a begin/plen window through
 * requestHelper. appendKinds turns a response's "list" into rows and advances pageOffset, and
 * updateView binds or refreshes the JiaAdapter or shows an error. The paging state (pageOffset,
 * totalCount, isLoading) is shared by these methods, and onScroll calls loadMore once the bottom
 * of the list is on screen. Each row shows whether PindaoInfoCacher already holds the channel, and
 * tapping a row opens LbbsMainCardListActivity for that channel.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.log.Logger;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGCPindaoSearchActivity extends SelnotiaBaseActivity implements
		OnScrollListener,OnItemClickListener {
	public static String logTag = "DGCPindaoSearchActivity-TAG";
	public static String cacheKey = "dgc_pindao_jia_cache_key";

	String appKind;
	ListView listView = null;
	ArrayList<PindaoListItem> items = null;
	JiaAdapter adapter = null;
	
	// -2 marks that the last page has been loaded
	int pageOffset=0;
	/**
	 * Rows per request; the request's begin is pageOffset*pageSize, so with 10 rows per page,
	 * offset 2 asks for rows from 20.
	 */
	int pageSize=10;
	/**
	 * Number of rows held when the current request started; updateView uses it to tell a first
	 * load (0) from a later page.
	 */
	int totalCount=0;
	
	View searchArea=null;
	TextView keyView=null;
	View searchButton=null;
	
	/**
	 * Sent as the "key" parameter of every page request.
	 */
	String keyword=null;
	
	LoadingStatusLayout footer=null;
	View loadingView=null;
	TextView loadText=null;
	View resultView=null;
	TextView retInfo=null;
	View refreshButton=null;

	int urlResId = R.string.bbs_hot_kinds_url;

	CutImageLoader imageLoader = null;
	PindaoInfoParser helper = null;
	PindaoInfoCacher focusManager = null;

	View.OnClickListener refreshClick = new SearchRetryClickListener(this);

	TitleSimpleLayout titleLayout = null;

	/**
	 * Response examined by updateView; null is treated as a failed request.
	 */
	JSONObject response = null;
	JSONObject lastResponse = null;
	

	/**
	 * Set by loadMore to block overlapping page requests.
	 */
	boolean isLoading = false;
	final Handler handler = new Handler();

	final Runnable refreshTask = new SearchResultTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.dgc_pindao_search);
		
		appKind=this.getString(R.string.ibg_kind);
		
		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultResId = R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap = imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);

		// Tracks the channels already followed; appendKinds asks it for each row's added state,
		// and each JiaAdapter receives it.
		focusManager = new PindaoInfoCacher(this, kvStore, imageLoader, false,
				null, null);

		helper=new PindaoInfoParser(this);


		initTitle();
		// No request is made here; the list stays empty until something calls loadMore.
		initViews();

	}

	

	void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		
		searchArea=findViewById(R.id.search_area);
		keyView=(TextView)findViewById(R.id.key);
		searchButton=findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new PindaoSearchClickListener(this));

		footer=new LoadingStatusLayout(this);
		// The footer is added before any adapter is set, which older ListView versions require for
		// addFooterView.
		listView.addFooterView(footer);

		footer.setRefreshListener(refreshClick);
		footer.setLoadingMoreListener(new SearchLoadMoreListener(this));

		loadingView = this.findViewById(R.id.loading);
		loadText = (TextView) this.findViewById(R.id.loadText);
		resultView = this.findViewById(R.id.load_result);
		retInfo = (TextView) this.findViewById(R.id.ret_info);
		refreshButton = this.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new SearchRefreshClickListener(this));

		searchArea=this.findViewById(R.id.search_area);
		searchArea.setVisibility(View.VISIBLE);
	}

	void initTitle() {
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setOPListener(new TitleOpListener(this));
		titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setTitle(this.getString(R.string.dgc_pindao_search_title));
	}

	/**
	 * Also resets paging, so the next loadMore starts again from offset 0 with no rows counted.
	 */
	void clearList() {
		if (items != null && adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}

		items = null;
		adapter = null;
		
		pageOffset=0;
		totalCount=0;
	}

	

	final void loadMore() {
		// Nothing happens after the last page (offset -2) or while a request is outstanding.
		if (pageOffset != -2 &&  !isLoading ) {
			isLoading = true;
			// Snapshot of the rows already shown, for example 20 after two full pages; 0 means
			// this is a first load.
			totalCount=items==null?0:items.size();
			
			resultView.setVisibility(View.GONE);

			footer.hideStatus();
			// A first load uses the full-screen loading view, and later pages show progress in the
			// footer.
			if(totalCount==0){
				loadingView.setVisibility(View.VISIBLE);
			}else{
				footer.showLoading();
			}
			
			requestHelper.postByResource(R.string.bbs_kinds_query2_url, new SearchResponseListener(this),
					"key",keyword,
					"app_kind",appKind,
					"begin",pageOffset*pageSize,
					"plen",pageSize
					);
			

		}
	}
	
	void appendKinds(JSONObject result){
		try {
			
			// On failure only the result panel is shown; items and pageOffset stay as they were.
			if (result == null || ( !result.getBoolean("ret") )) {
				
				String msg = result != null ? "原因:" + result.getString("msg")
						: "";
				resultView.setVisibility(View.VISIBLE);
				
			} else{
				JSONArray jkinds=result.getJSONArray("list");
				
				// Rows accumulate across pages in one list, which is created on the first
				// successful page.
				if(items==null){
					items=new ArrayList<PindaoListItem>();
				}
				// An empty list adds nothing and ends paging.
				if(jkinds!=null && jkinds.length()>0 ){
					JSONObject obj;
					
					for(int i=0;i<jkinds.length();i++){
					
						final PindaoListItem item=new PindaoListItem();
						final PindaoInfo2 fItem=new PindaoInfo2();
						obj=jkinds.getJSONObject(i);
						fItem.id=obj.getString("id");
						fItem.imgId=obj.getString("img_id");
						fItem.kind="huashuo_pd";
						fItem.json=obj;
						fItem.title=obj.getString("kind");
						
						item.pindaoInfo=fItem;
						// "addr" and "desc" are optional, and a missing one leaves that field
						// unset; a missing required key instead aborts the rest of the page
						// through the outer catch, leaving pageOffset unchanged.
						try{
							item.addr=obj.getString("addr");
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							item.desc=obj.getString("desc");
						}catch(Exception e){
							
						}
						
						item.title=obj.getString("kind") ;
						item.type=0;
						// Marks the row as followed when the cacher holds this id under the
						// huashuo_pd kind.
						item.added=(focusManager.indexOfItem(fItem.id,"huashuo_pd")>=0);
						// An image is loaded only for a real image id; a null id or "0" leaves the
						// row without an icon.
						item.icon=fItem.imgId!=null && !fItem.imgId.equals("0") ? new ImageDrawable( imageLoader.loadImage(fItem.imgId, new IconLoadCallback(item))) : null;
						fItem.icon=item.icon ;

						item.userNum=obj.getInt("user_num");
						
						items.add(item);
						
					}
					
					// A short page is the last one: with pageSize 10, a page of 7 rows sets offset
					// -2, while a page of 10 rows moves the offset to the next page.
					if(jkinds.length()<pageSize){
						pageOffset=-2;
					}else{
						pageOffset++;
					}

				}else{
					pageOffset=-2;
				}
				
				

			}

		} catch (Exception e) {
			Logger.warn(logTag, ""+e.getLocalizedMessage());
		}

	}

	void updateView(){
		try{
			footer.hideStatus();
			resultView.setVisibility(View.GONE);

				// How a failure is handled depends on whether rows were already shown (totalCount
				// > 0).
				if (response == null
						|| ( !response.getBoolean("ret") )) {
					
					if (totalCount > 0) {
						// A ret=false answer to a later page ends paging silently and keeps the
						// rows already shown.
						if (response != null && !response.getBoolean("ret")) {
							pageOffset = -2;
						} else {
							// This branch is reached only when response is null, so msg is empty
							// and the footer shows a plain error.
							String msg = response != null ? "原因："
									+ response.getString("msg") : "";
							footer.showError(msg);
						}
					} else {
						String msg = response != null ? "原因："
								+ response.getString("msg") : "";
						
						retInfo.setText("获取话说频道失败！" + msg);
						resultView.setVisibility(View.VISIBLE);
					}
				} else {
					// The first successful page creates the adapter and jumps to the first row
					// after any headers.
					if (adapter == null) {
						adapter = new JiaAdapter(this, items, focusManager);
						listView.setAdapter(adapter);
						listView.setSelection(listView.getHeaderViewsCount());
					} else {
						// Later pages keep the scroll position by saving the list state around
						// notifyDataSetChanged.
						Parcelable state=listView.onSaveInstanceState();
						
						adapter.notifyDataSetChanged();
						listView.onRestoreInstanceState(state);
					}
					listView.setOnItemClickListener(this);
					listView.setOnScrollListener(this);

					// The load-more footer appears only while more pages may exist.
					if(pageOffset!=-2)
					footer.showLoadMore();

				}


		}catch (Exception e) {
			Logger.info(logTag, ""
					+ (e != null ? e.getLocalizedMessage() : "null"));
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> adptView, View view, int position,
			long id) {
		// Positions include header views, so they are shifted; a click on the footer gives an
		// index past the rows and is ignored.
		int i = position-listView.getHeaderViewsCount();
		if (items != null && i < items.size()) {

			PindaoListItem item = items.get(i);
			PindaoInfo2 pindao = item.pindaoInfo;
			JSONObject dci = item.pindaoInfo.json;
			if (item != null) {
				Intent it = new Intent(this, LbbsMainCardListActivity.class);

				it.putExtra("kind_id", pindao.id);
				it.putExtra("kind", pindao.title);
				it.putExtra("label", 0);
				this.startActivity(it);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {
		boolean shouldloadMore = false;
		int last = first + count;
		// The last visible position reaching the total, which counts the footer, means the bottom
		// is on screen; for example, first 5 plus 10 visible equals a total of 15.
		if (last == total && total != 0) {
			// Only a list holding at least one full page triggers paging; loadMore's own checks
			// stop repeated calls while scrolling.
			if (items != null && items.size() >= pageSize) {
				shouldloadMore = true;
			}
		}
		if (shouldloadMore) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	public class JiaAdapter extends BaseAdapter {
		public String logTag = "DGCPindaoJiaAdapter-TAG";
		protected Context context;
		protected LayoutInflater inflater;
		protected ArrayList<PindaoListItem> items;
		protected PindaoInfoCacher focus = null;
		protected boolean togglePending = false;

		public JiaAdapter(Context context, ArrayList<PindaoListItem> items,
				PindaoInfoCacher focusManager) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
			setFocusManager(focusManager);

		}

		public void setFocusManager(PindaoInfoCacher focusManager) {
			this.focus = focusManager;

		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PindaoListItem item = items.get(position);
			JiaViewHolder holder=null;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// views are cached in a JiaViewHolder tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.dgc_pindao_jia_item,null );
				
				holder = new JiaViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.focusIcon=(TextView)convertView.findViewById(R.id.focus);
				holder.focusText=(TextView)convertView.findViewById(R.id.focus_tips);
				holder.focusArea=convertView.findViewById(R.id.focus_area);
				holder.infoView =(TextView) convertView.findViewById(R.id.info);
				
				convertView.setTag(holder);
			}else{
				holder = (JiaViewHolder) convertView.getTag();
			}

			

			holder.titleView.setText(item.title + "");
			
			holder.infoView.setText(item.desc == null ? "" : item.desc + "");
			
			holder.logo.setBackgroundDrawable(item.icon);
			
			// A new click listener is attached on each bind, so a recycled row acts on its current
			// position.
			holder.focusArea.setOnClickListener(new PindaoSearchToggleClickListener(this,position,holder));
			bindFocus(holder,item.added);


			return convertView;
		}

		
		/**
		 * Shows the followed look (del icon, 已关注, gray) or the follow look (jia icon, 关注, blue)
		 * according to the given state.
		 */
		void bindFocus(JiaViewHolder holder,boolean focused){
			if(focused){
				holder.focusIcon.setBackgroundResource(R.drawable.dgc_pindao_del_icon);
				holder.focusText.setText("已关注");
				holder.focusText.setTextColor(context.getResources().getColor(R.drawable.dgc_pindao_jia_gray));
				
				}else{
					holder.focusIcon.setBackgroundResource(R.drawable.dgc_pindao_jia_icon);
					holder.focusText.setText("关注");
					holder.focusText.setTextColor(context.getResources().getColor(R.drawable.dgc_comm_blue));
					
				}
			
		}

		
		class JiaViewHolder{
			
			ImageView logo=null;
			View focusArea=null;
			
			TextView focusIcon;
			TextView titleView=null;
			TextView infoView=null;
			TextView focusText;
			
		}

		
	}
	
	/**
	 * Stores a loaded icon on one row and, when one is given, on a CacheEntry target; the
	 * constructor does not set target.
	 */
	class IconLoadCallback implements ImageCallback{
		PindaoListItem item=null;
		CacheEntry target=null;
		
		public IconLoadCallback(PindaoListItem item){
			this.item=item;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap!=null){
				
				if(item!=null){
					item.icon=new ImageDrawable( bitmap );
				}
				
				if(target!=null){
					target.drawable=new ImageDrawable( bitmap );
				}
				
				// The list is redrawn only after a successful load; a null bitmap clears the icon
				// without a refresh.
				if(adapter!=null && item!=null){
					adapter.notifyDataSetChanged();
				}
				
			}else{
				
				if(item!=null){
					item.icon=null;
				}
				if(target!=null){
					target.drawable=null;
				}
				
			}
			
		}
		
	}
	
}
