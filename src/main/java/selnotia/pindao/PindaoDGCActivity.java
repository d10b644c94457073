/*
 * Shows a list of channel items of kind "huashuo_pd", read from the store, and keeps it current
 * through broadcasts. onCreate sets up the title bar, HTTP requesters and image loader, starts an
 * async init task, and registers a refresh receiver and a login receiver. refreshData reloads
 * every item, filterByType keeps the shown kind, a comparator sorts them, and a posted task
 * updates the list. The refresh receiver uses its "op" extra and the opFlag and opFlag2 modes to
 * choose between a full reload, a news request and a redraw. updateItem merges server counts and
 * fields into cached items, and icons arrive later through ItemImageCallback.
 */
package selnotia.pindao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.widget.HuashuoMainImagePreview2;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PindaoDGCActivity extends SelnotiaBaseActivity
	implements PindaoInfoCacher.PindaoItemListener {
	
	public static String TAG = "PindaoDGCActivity-TAG";
	
	PindaoStatsUtil countUtil;
	PindaoInfoParser  pindaoHelper = null;
	PindaoInfoCacher   store = null;
	
	/**
	 * allItems holds the store's items of every kind, and pindaoItems holds the filtered, sorted
	 * subset that the list shows.
	 */
	ArrayList<PindaoInfo2> allItems = null;
	ArrayList<PindaoInfo2> pindaoItems = null;
	
	ListView listView = null;
	
	TextView tipsView = null;
	
	CutImageLoader  imageLoader = null;
	
	HttpRequester  mainLoader = null;
	HttpRequester  subLoader = null;
	HttpRequester   newsLoader = null;
	HttpRequester   tipLoader = null;
	
	enum IntoMode {
		INTO_PD,
		INTO_PD2,
		INTO_ADD
	,INTO_TAB	};
	
	//表明当前的使用用途.
	IntoMode  opFlag = IntoMode.INTO_ADD;
	/**
	 * Both the refresh receiver and the "save" op check or reset this second mode next to opFlag,
	 * but the default refresh branch resets only opFlag.
	 */
	IntoMode  opFlag2= IntoMode.INTO_TAB;
	
	TitleSimpleLayout  titleLayout = null;
	
	PindaoInfoCacher.PindaoListListener dataListener = new ListChangedListener(this);
	PindaoStatsUtil.CountListener countListener = new RecommendCountListener(this);
	
	/**
	 * Both handlers are built while the activity is constructed on the main thread, so posted
	 * tasks run on the main looper.
	 */
	final Handler 	handler =   new Handler();
	final Handler 	postHandler =   new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS );
		
		setContentView(R.layout.dgc_pd_list);
		
		initTitle();
		
		// Overrides the INTO_ADD default, so a later plain refresh broadcast asks for news instead
		// of doing a full reload.
		opFlag = IntoMode.INTO_TAB;
		
		mainLoader = new HttpRequester(kvStore);
		
		newsLoader = new HttpRequester(kvStore);
		// Only the news requester hides the progress indicator, so background news polling shows
		// no spinner.
		newsLoader.setShowProgress(false);
		
		subLoader = new HttpRequester(kvStore);
		tipLoader = new HttpRequester(kvStore);
		
		imageLoader = new CutImageLoader(this,120,120);
		
		// Initialisation runs off the UI thread and its result reaches InitCallback; both
		// receivers are registered right after, before that result may arrive.
		new AsyncJsonTask(new PindaoDGCInitTask(this),new InitCallback(this)).
			execute(new String[0]);
		
		registerRefreshReceiver();
		
		registerLoginReceiver();
	}
	
	/**
	 * Shows only the right-hand button, with the plus drawable, and sends its clicks to
	 * TitleOpClickListener.
	 */
	void initTitle() {
		titleLayout = (TitleSimpleLayout)
			findViewById(R.id.title_area);
		titleLayout.setOPListener( new TitleOpClickListener(this));
		titleLayout.setOPDrawable(R.drawable.dgc_title_jia_selector);
		titleLayout.setButtonsVisible(false, true);
		titleLayout.setTitle(getString(R.string.dgc_pd_title));
	}
	
	public void initViews(){
		tipsView = (TextView)this.findViewById(R.id.pindao_tips);
		
		listView = (ListView)this.findViewById(R.id.list);
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
	
	/**
	 * A null tip is ignored. The view is looked up again because initViews may not have run yet.
	 * Only tips containing "推荐频道" become clickable.
	 */
	public void showTips( String  tips){
		if ( tips != null ){
			if ( tipsView == null ){
				tipsView = (TextView)this.findViewById(R.id.pindao_tips);
			}
			
			tipsView.setText(tips);
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setGravity(Gravity.CENTER);
			
			if ( tips.indexOf("推荐频道") >= 0 ){
				tipsView.setOnClickListener( new TipsClickListener(this));
			}
		}
	}
	
	// Updates the matching huashuo item; returns true if its title, image or position changed.
	boolean updateItem(JSONObject  obj,
		String id, int news_num, int dynamic_num,
		String title , String imgId , String geo_name)
	{
		// The counts are always overwritten on a match. The return value only reports a change of
		// title, image id or coordinates, and a missing coordinate reads as 0.
		boolean  rc = false;
		boolean  changed = false;
		double   old_lng = 0 , old_lat = 0;
		double   new_lng = 0 , new_lat = 0;
		
		// Linear scan that stops at the first huashuo item with the same id; items with a null id
		// never match.
		for( int m = 0 ; m< allItems.size() ; m ++){
			changed = false;
			
			PindaoInfo2  info =  allItems.get(m);
			if ( PindaoInfoParser.isHuashuoKind(info.kind) &&
				(info.id != null && info.id.equals(id) ))
			{
				info.newsNum = news_num;
				info.dynamicNum = dynamic_num;
				
				selnotia.log.Logger.debug(TAG, "info.news_num: " + 
					news_num);
				
				new_lng = optDouble( obj, "lng");
				old_lng = optDouble( info.json, "lng");
				
				new_lat = optDouble(obj, "lat");
				old_lat = optDouble( info.json, "lat");
				
				// The empty branch means nothing changed. A null old title or image id always
				// counts as a change. Example: equal title and image id with no lng or lat in
				// either object gives 0 == 0, so rc stays false, but the counts were still
				// written.
				if ( info.title != null && 
					info.title.equals(title)  &&
					info.imgId != null &&
					info.imgId.equals(imgId) &&
					new_lng == old_lng &&
					new_lat == old_lat
				)
				{}
				else
					changed = true;
				
				if ( changed ){

					// A null title or image id keeps the old value, but still counts as a change.
					if (title != null){
						info.title = title;
					}
					
					if ( imgId != null ){
						info.imgId = imgId;
						
						// The icon is set at once from what loadImage returns, and
						// ItemImageCallback may replace it when the bitmap arrives.
						info.icon = new ImageDrawable(
							imageLoader.loadImage(info.imgId, new ItemImageCallback(info)));
					}
					
					if ( new_lng != old_lng
							|| new_lat != old_lat ){
						// JSONObject.put rejects NaN and infinite doubles; that exception is
						// swallowed here and leaves the stored coordinates unchanged.
						try {
							info.json.put("lng", new_lng);
							info.json.put("lat", new_lat);
						} catch (Exception e) {
						}
					}
					
					rc = true;
				}
				
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * Holds only the item, not the activity. A null bitmap clears the icon. It does not redraw the
	 * list itself; that happens through notifyImageChanged.
	 */
	static class ItemImageCallback implements ImageCallback{
		PindaoInfo2  item = null;
		
		public ItemImageCallback(PindaoInfo2 i){
			item= i;
		}
		
		@Override
		public void onImageLoaded(Bitmap  bmp){
			if ( item != null ){
				if ( bmp == null ){
					item.icon = null;
				}else{
					item.icon = new ImageDrawable(bmp);
				}
			}
		}
	}

	@Override
	public void onItemChanged(PindaoInfo2 p) {
		selnotia.log.Logger.debug(TAG,
			"into imageChanged:" + (p !=null ? p.title : null));
		
		notifyImageChanged();
	}
	
	void notifyImageChanged(){
		// Runs ImageChangedRunnable on the news requester's handler instead of calling it
		// directly.
		newsLoader.handler.post( new ImageChangedRunnable(this) );
	}
	
	/**
	 * Returns 0.0 when the object or name is null, the key is absent, or the value is not numeric,
	 * so a missing key reads the same as a real 0.
	 */
	double optDouble( JSONObject obj , String name){
		double  d = 0.0;
		
		if ( obj != null && name != null && obj.has(name)){
			try {
				d = obj.getDouble(name);
			} catch (Exception e) {
			}
		}
		
		return d;
	}
	
	void loadPindaoNews() {
    	selnotia.log.Logger.info(TAG, "into getPindaoNews!");
    	
    	newsLoader.setListener( new  NewsLoadListener(this));
		// Sends the "ibg_udid" value from kvStore as "uid", and NewsLoadListener receives the
		// reply.
		newsLoader.request(R.string.pindao_news_url,
			new Object[]{"uid", kvStore.getValue("ibg_udid")});

    }
	
	public void refreshData(){
		selnotia.log.Logger.info(TAG, "into refreshData()");
		
		// Replaces allItems with the store's current list, so the store must already be set when
		// this runs.
		allItems = store.loadPindaoList();
		
		sortAndShow();
	}
	
	public ArrayList<PindaoInfo2> filterByType(  String 
	 type) {
		ArrayList<PindaoInfo2> items = 
			new ArrayList<PindaoInfo2>();
		
		for ( int  m = 0 ; allItems != null && m < allItems.size();
			m ++ ){
			PindaoInfo2  item = allItems.get(m);
			
			// Concatenating with "" turns a null type into the text "null", so the comparison
			// cannot throw; an item with a null kind never matches.
			if ( ("" + type).equals(item.kind) ){
				items.add(item);
			}
		}
		
		return items;
	}
	
	public void sortAndShow() {
		
		pindaoItems = filterByType("huashuo_pd");
		
		Collections.sort( pindaoItems, new PindaoItemComparator(this) );
		
		// The adapter update is posted to the main-thread handler, so callers such as receivers
		// and the login flow share one UI path.
		postHandler.post( new ListUpdateTask(this));
		
		
	}
	
	int  resumeCount = 0;
	
	@Override
	public void onResume(){
		selnotia.log.Logger.debug(TAG, "onResume()");
		
		super.onResume();
		
		resumeCount ++;
		
		if( store == null ){
		}else {
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	String  refreshAction = null;
	
	BroadcastReceiver  refreshReceiver = new RefreshReceiver();
	
	void registerRefreshReceiver(){
		// Senders must broadcast this same resource string, because the filter matches the action
		// exactly.
		refreshAction = getResources().getString( R.string.pindao_list_need_refresh);
		
		registerReceiver( refreshReceiver , new IntentFilter( refreshAction ) );
	}
	
	class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent){
			if ( intent == null )
				return;
			
			String action = intent.getAction();
			
			if ( action == null )
				return;
			
			if ( action.equals( refreshAction )){
				
				String op = intent.getStringExtra("op");
				
				// "back" closes the screen. "save" persists the user list and resets both modes.
				// Any other op, including null, goes to the mode-based refresh.
				if ( op != null && op.equals("back")){
					onBackPressed();
				} else if ( op != null && op.equals("save")){
					
					 store.saveUserList();
					 
					 opFlag = opFlag2 = IntoMode.INTO_TAB;
				} else {
					selnotia.log.Logger.info(TAG,
						"into onReceive,refresh! emOpFlag=" +
						opFlag + " emOpFlag2=" + opFlag2);
					
					if ( store != null ){
						
						// Example: both modes INTO_TAB and op null leads to loadPindaoNews. opFlag
						// INTO_PD with op null only redraws. Either mode INTO_ADD, or op
						// "refresh", reloads fully.
						if ( opFlag == IntoMode.INTO_ADD ||
								 opFlag2 == IntoMode.INTO_ADD ||
								( op != null && op.equals("refresh")))
						{
							refreshData();
						}else if ( opFlag != IntoMode.INTO_PD ){
							loadPindaoNews();
						} else {
							notifyImageChanged();
						}
						
						opFlag = IntoMode.INTO_TAB;
					}
				}
			}
			
		}
	}
	
	@Override
	public void onDestroy(){
		selnotia.log.Logger.debug(TAG, "into onDestroy()");
		 
		// Both calls share one try, so if unregistering throws, stopRefreshing is skipped.
		try {
			unregisterReceiver(refreshReceiver);
			
			((HuashuoMainImagePreview2)findViewById(R.id.post_img_preview)).
				stopRefreshing();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kept in its own try so the login receiver is unregistered even when the block above
		// fails.
		unregisterLoginReceiver();
		
		super.onDestroy();
	}
	
	String loginAction = null;
	BroadcastReceiver   loginReceiver = new LoginStatusReceiver();
	
	void registerLoginReceiver(){
		loginAction = getResources().getString( R.string.user_login_status_action);
		registerReceiver( loginReceiver , new IntentFilter( loginAction));
	}
	
	void unregisterLoginReceiver(){
		try{
			unregisterReceiver( loginReceiver );
		}catch( Exception e){
			e.printStackTrace();
		}
	}
	
	class LoginStatusReceiver extends BroadcastReceiver{
		@Override
		public void  onReceive( Context ctx, Intent it ){
			String action = it.getAction();
			
			if ( action != null  && action.equals( loginAction ) ){
				// The cached list is shown at once, then a fresh list is requested, and a
				// follow-up refresh is posted 100 ms later.
				refreshData();
				
				//try to fetch new info.
				store.fetchNewPindaoList();
				
				postHandler.postDelayed(new DelayedRefreshTask(PindaoDGCActivity.this), 100);
			}
		}
	}
	
	/**
	 * Keeps the list reference it is given, so later changes to pindaoItems show up on the next
	 * redraw of this adapter.
	 */
	class PindaoListAdapter extends BaseAdapter {
		
		PindaoInfoParser  helper = null;
		
		private ArrayList<PindaoInfo2> items;
		private Context context;
		
		LayoutInflater inflater;
		
		public PindaoListAdapter(Context ctx,		
			 ArrayList<PindaoInfo2> pindaos )
		{	
			context = ctx;
			items = pindaos;
			
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			// The position doubles as the row id, so ids are not stable after sorting.
			return pos;
		}
		
		public class  ViewHolder{
			View  logoView;
			
			TextView  titleView = null;
			TextView  infoView;
			TextView  numView;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			PindaoInfo2  info = (PindaoInfo2)getItem(pos);
			
			ViewHolder  holder;
			
			// Rows are recycled: a new view is inflated only when none is given, and its
			// ViewHolder is kept in the tag to avoid repeated lookups.
			if ( convertView == null ) {
				convertView = inflater.inflate(
					R.layout.dgc_pd_item2, null);
				
				holder = new ViewHolder();
				
				holder.logoView = convertView.findViewById(R.id.logo);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.infoView = (TextView)convertView.findViewById(R.id.info);
				holder.numView = (TextView)convertView.findViewById(R.id.num);
				
				convertView.setTag(holder);
			}else {
				holder =(ViewHolder)convertView.getTag();
			}
			
			String s;
			
			if ( info.icon != null ){
				holder.logoView.setBackgroundDrawable(info.icon);
			} else {
				holder.logoView.setBackgroundDrawable(null);
			}
			
			if ( info.title != null ){
				holder.titleView.setText("" + info.title);
			} else {
				holder.titleView.setText("");
			}
			
			holder.infoView.setText("");
			try {
				// getString throws when "desc" is missing, and that leaves the text empty from the
				// line above.
				s = info.json.getString("desc");
				if ( s != null ){
					holder.infoView.setText("" + s);
				}
			} catch (Exception e) {
			}
			
			int n = 0 ;
			
			// Example: newsNum 3 and dynamicNum 5 show "3新贴"; newsNum 0 and dynamicNum 5 show
			// "5动态"; both 0 give "0新贴", which is hidden below because the sum is 0.
			if ( info.newsNum > 0 )
			{
				n = info.newsNum;
			}else 
			{
				n = info.dynamicNum;
			}
			
			if ( info.dynamicNum != 0 && info.newsNum <= 0 ){
				holder.numView.setText(n  + "动态");
			} else {
				holder.numView.setText(n + "新贴");
			}
			
			n = info.newsNum ;
			n += info.dynamicNum ;
			
			int  vis = View.VISIBLE;
			
			if ( n <= 0 ){
				vis = View.GONE;
			}
			
			holder.numView.setVisibility(vis);
			
			return convertView;
		}
		
	}
	
}
