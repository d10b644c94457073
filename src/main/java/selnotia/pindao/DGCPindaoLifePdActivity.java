/*
 * Shows a list of life channels, starting from a cached copy that an async task reads, and can
 * fetch a fresh list from the server through HttpRequester. The requester reports back to this
 * activity: onParse turns the JSON "list" into PindaoListItem rows, starts each icon loading and
 * stores the first network result in kvStore. onResult then binds a LifePdAdapter or shows an
 * error panel. requestList and onResult share the isLoading flag, so only one request runs at a
 * time. Tapping a row opens ShopListActivity with that row's title and keywords and the current
 * GPS position.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.ShopListActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.CommFunctionPage;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.Logger;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGCPindaoLifePdActivity extends SelnotiaBaseActivity
		implements AdapterView.OnItemClickListener, HttpRequester.RequestListener,
		CSShareLayout.PortalInfoProvider {
	static boolean enabled = false;

	public String logTag = "PindaoKindSelectAcvtivity-TAG";

	ListView listView = null;
	/**
	 * Rows of the current list, replaced by each successful onParse; onItemClick indexes into it
	 * by position, so it must match what the bound adapter shows.
	 */
	ArrayList<PindaoListItem> items = null;
	PindaoListAdapter adapter = null;

	String[] kindNames = null;
	String[] kindIds = null;

	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String pendingKey = null;

	View loadingView = null;
	TextView loadingText = null;
	View resultView = null;
	TextView retInfo = null;
	View refreshButton = null;

	PindaoInfoParser helper = null;

	CutImageLoader imageLoader = null;
	HttpRequester requester = null;

	/**
	 * Read from the "user_start" extra; it decides which kind of PortalInfo getPortalInfo builds.
	 */
	boolean startedByUser = false;
	/**
	 * When set, the next requestList runs without the full-screen loading view; requestList clears
	 * it, so it affects one call only.
	 */
	boolean showLoading = false;
	JSONObject cachedResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.dgc_simple_list);

		startedByUser = this.getIntent().getBooleanExtra("user_start", false);

		imageLoader = new CutImageLoader(this, 120, 120);
		imageLoader.defaultBitmap = imageLoader
				.loadResourceBitmap(R.drawable.attention_life);
		requester = new HttpRequester(kvStore);
		helper = new PindaoInfoParser(this);

		initTitle();
		initViews();

		// An empty adapter is bound first so the list is valid before any data arrives; onResult
		// later replaces it with a LifePdAdapter.
		listView.setAdapter(new PindaoListAdapter(this, new ArrayList<PindaoListItem>()));

		// The first load reads the cached copy rather than the network; see loadList.
		this.loadList();
	}

	void initViews() {
		listView = (ListView) this.findViewById(R.id.list);

		loadingView = findViewById(R.id.loading);
		loadingText = (TextView) findViewById(R.id.loadText);
		resultView = findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new LifePdRefreshClickListener(this));
	}

	/**
	 * Empties the rows and notifies the old adapter before dropping both references, so an adapter
	 * that is still bound redraws as empty instead of showing stale rows.
	 */
	void clearList() {
		if (items != null
				&& adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}

		items = null;
		adapter = null;
	}

	boolean loadList() {
		// ReadCachedListTask produces the data and ShowCachedListRunnable presents it, both run
		// through AsyncJsonTask; true is returned at once because the work continues
		// asynchronously.
		new AsyncJsonTask(new ReadCachedListTask(this), new ShowCachedListRunnable(this)).execute();
		return true;
	}

	@Override
	public PortalInfo getPortalInfo() {
		// A screen the user started is reported as a function page, any other as an inner page,
		// both titled 生活频道.
		if(startedByUser){
			CommFunctionPage cfp=new CommFunctionPage(this);
			return cfp.buildItem("生活频道");
			
		}else{
			return InnerPage.buildItem("生活频道");
		}

	}

	TitleSimpleLayout titleLayout=null;
	void initTitle() {
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("生活频道");
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setOPListener(new OnTitleOpListener(this));
		titleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Positions map straight onto items because this list adds no header or footer views.
		PindaoListItem item = items.get(position);
		String keywords=null;
		try{
			keywords=item.keywords;
		}catch(Exception e){
			
		}
		Intent it = new Intent(this, ShopListActivity.class);
		it.putExtra("title", item.title);
		it.putExtra("keywords", keywords);
		it.putExtra("pos", 0);
		it.putExtra("logo_id", 0);
		// getGpsLocation gives longitude at index 0 and latitude at index 1; both are also kept in
		// gpsLng and gpsLat.
		double[] place = ((SelnotiaApplication) getApplication()).getGpsLocation(kvStore);
		gpsLng = place[0];
		gpsLat = place[1];
		it.putExtra("gps_lng", gpsLng);
		it.putExtra("gps_lat", gpsLat);
		startActivity(it);

	}

	boolean isLoading = false;

	/**
	 * isLoading blocks overlapping requests. In this class only onResult clears it.
	 */
	final void requestList() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		if (showLoading) {
			loadingView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}

		showLoading = false;

		resultView.setVisibility(View.GONE);

		requester.setShowProgress(true);
		requester.setListener(this);

		// The requester reports back through this activity's RequestListener methods.
		requester.request(R.string.shop_pindaos_url);
	}

	@Override
	public void onRequestStart() {
	}

	/**
	 * Only parses the response into a new items list. The adapter is bound in the ret==true branch
	 * of onResult.
	 */
	@Override
	public boolean onParse(JSONObject result) {
		try {
			// A missing "ret" key throws and is caught below; in that case items keeps its
			// previous list.
			if (result != null && result.getBoolean("ret")) {
				JSONArray pdlist = result.getJSONArray("list");

				// A fresh list is built here, so the adapter that is already bound keeps the
				// previous rows until onResult binds a new one.
				items =new ArrayList<PindaoListItem>();

				for (int i = 0; i < pdlist.length(); i++) {
					JSONObject pd = pdlist.getJSONObject(i);

					PindaoListItem item = new PindaoListItem();
					PindaoInfo2 fItem = new PindaoInfo2();

					item.title = pd.getString("title") ;
					item.imgId = pd.getString("img_id") ;
					item.userNum=pd.getInt("user_num");
					
					item.pindaoInfo=fItem;
					item.added = false;
					item.checked = false;
					item.enabled = true;
					
					// Icon loading starts here. LifeImageCallback later replaces item.icon, while
					// fItem.icon keeps this first drawable.
					item.icon =new ImageDrawable( imageLoader.loadImage(item.imgId, new LifeImageCallback(item))) ;
					fItem.id=pd.getString("id") ;
					fItem.icon=item.icon;
					fItem.imgId=item.imgId;
					
					fItem.kind="life_pd";

					fItem.json=pd;
					fItem.title=item.title;
					
					// A row without "keyword" throws JSONException, which ends the loop: the rows
					// added before it stay, and the result is not cached.
					item.keywords=pd.getString("keyword");
					
					items.add(item);

				}

				// The flag is added before saving, so the stored copy carries "cached", and a
				// result that already has the flag is never written again.
				if (!result.has("cached")) {
					result.put("cached", true);
					boolean putRet = kvStore.put(
							"pindao_lifepd_cached_key",
							result + "", "");
					Logger.info(logTag, "save lifepd list into cached,ret="
							+ putRet);
				}
			}

		} catch (Exception e) {
			Logger.info(logTag, "" + e.getMessage());
		}

		return true;
	}

	@Override
	public boolean onResult(JSONObject result) {

		// Cleared first, so a new request can start even if the handling below throws.
		isLoading = false;
		loadingView.setVisibility(View.GONE);

		try {
			// For example, {"ret":false,"msg":"x"} shows the error panel with 原因:x, and a null
			// result shows it with no reason.
			if (result == null || (!result.getBoolean("ret"))) {
				String msg = result != null ? "原因:" + result.getString("msg")
						: "";
				retInfo.setText("无法获取生活频道列表！" + msg);
				resultView.setVisibility(View.VISIBLE);
			} else if (result != null && result.has("ret")
					&& result.getBoolean("ret")) {

				// items is the list built by the matching onParse, and the new adapter replaces
				// whatever was bound before.
				adapter = new LifePdAdapter(this, items,
						null);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);

			}

		} catch (Exception e) {
			Logger.info(logTag, "" + e.getMessage());
		}

		return true;
	}

	class LifePdAdapter extends PindaoListAdapter {
		public String logTag = "DGCPindaoLifePdAdapter-TAG";

		public LifePdAdapter(Context context, ArrayList<PindaoListItem> items,
				PindaoInfoCacher focusManager) {
			super(context, items, focusManager);
		}

		@Override
		public void setFollowStore(PindaoInfoCacher followStore) {

			this.followStore = followStore;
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

			// Each call inflates a new row and does not reuse convertView, so the holder is set
			// but never read back.
			View view = inflater.inflate(R.layout.dgc_lifepd_item, null);

			LifeViewHolder holder = new LifeViewHolder();

			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			holder.countView = (TextView) view.findViewById(R.id.jia_num);

			view.setTag(holder);

			holder.titleView.setText(item.title + "");
			
			// For example, a userNum of 12 is shown as 12关注.
			holder.countView.setText((item.userNum)+"关注");
			// item.icon becomes null when LifeImageCallback receives no bitmap; the row then shows
			// dgc_default_100.
			if (item != null && item.icon!=null) {
				holder.logo.setBackgroundDrawable(item.icon);
			} else {
				holder.logo.setBackgroundResource(R.drawable.dgc_default_100);
			}

			return view;
		}

		private class LifeViewHolder {
			ImageView logo = null;
			TextView titleView = null;
			TextView countView=null;
		}

	}

	/**
	 * Receives one row's loaded bitmap, stores it on that row, and posts ImageReadyTask on the
	 * requester's handler.
	 */
	public class LifeImageCallback implements ImageCallback {

		PindaoListItem item = null;

		public LifeImageCallback(PindaoListItem item) {

			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (item != null) {
				if (bitmap == null) {
					item.icon = null;
				} else {
					item.icon =new ImageDrawable( bitmap );
				}

				requester.handler.post(new ImageReadyTask(DGCPindaoLifePdActivity.this));
			}
		}

	}

}
