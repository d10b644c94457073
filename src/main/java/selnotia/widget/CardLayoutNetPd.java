/*
 * Shows a channel list from the network as a grid of image cells inside a card. getDataFromNetWork
 * makes this card the requester's listener and asks for the list with the channel id.
 * onRequestStart shows the loading row. onParse turns the "pdlist" array into fetchedItems and
 * caches the json. onResult moves that list into items, rebuilds the grid through setupGrid and
 * swaps the loading row for the more row. Each cell image starts as the loader's immediate result,
 * and ItemImageCallback replaces it later and refreshes the grid's adapter.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.store.PrefStore;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsNewsActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfoCacher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid card for the channel list. Items are parsed into fetchedItems on one call and only become
 * items, the list the grid shows, in onResult.
 */
public class CardLayoutNetPd extends CardLayout {
	public static String logTag = "CardLayoutNetPd-TAG";
	public static String cacheKeyPrefix = "pindao_netpd_cache_key";
	protected String pindaoId;
	protected String pindaoKind;
	
	/**
	 * Written by onParse and read by onResult: null after a parse that threw, empty after a null
	 * json.
	 */
	ArrayList<LbbsNewsActivity.NewsItem> fetchedItems = null;
	ArrayList<LbbsNewsActivity.NewsItem> items;
	
	GridView gridView = null;
	boolean showOwnFlag = false;
	PindaoInfoCacher pindaoDb = null;
	
	CutImageLoader imageLoader;
	
	PrefStore prefs = null;
	String udid = null;
	
	class GridSize {
		int columnCount = 6;
		int itemHeight;
		int itemWidth;
	}
	
	/**
	 * columnCount starts at 6, but setupGrid sets it to 4 before any size is computed. itemWidth
	 * and itemHeight stay 0 until the first setupGrid call.
	 */
	GridSize layoutSpec = new GridSize();
	
	AdapterView.OnItemClickListener itemClickListener = new PindaoItemClickListener(this);
	
	/**
	 * Swaps the bitmap into the item once it arrives. A null bitmap keeps the drawable made at
	 * parse time. The grid's adapter is then notified so the visible cells rebind with the new
	 * image.
	 */
	class ItemImageCallback implements ImageCallback {
		
		LbbsNewsActivity.NewsItem newsItem = null;
		
		public ItemImageCallback(LbbsNewsActivity.NewsItem ni) {
			newsItem = ni;
		}
		
		@Override
		public void onImageLoaded(Bitmap bm) {
			if(bm != null && newsItem != null) {
				newsItem.image = new ImageDrawable(bm);
				if(gridView != null && gridView.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * Binds each item to an inflated grid cell and reuses cells through ViewHolder. It keeps the
	 * same list object it was given, so later changes to that list appear on the next
	 * notifyDataSetChanged.
	 */
	class GridAdapter extends BaseAdapter {
	
		public String logTag = "MMemAdapter-TAG";
		
		protected ArrayList<LbbsNewsActivity.NewsItem> items;
		protected LayoutInflater inflater;
		protected Context context;
		
		public GridAdapter(Context ctx, 
				List<LbbsNewsActivity.NewsItem> listData) {
			context = ctx;
			// The cast needs an ArrayList, and setupGrid passes one in every case.
			items = (ArrayList<LbbsNewsActivity.NewsItem>)listData;
			inflater = LayoutInflater.from(ctx);
		}
	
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
		
		private class ViewHolder {
			TextView title = null;
			TextView innerTips = null;
			TextView newsNum = null;
			ImageView img = null;
			View imgArea = null;
		}
		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LbbsNewsActivity.NewsItem item = items.get(position);
			
			// Sizing runs only when a cell is inflated, so a recycled cell keeps the size it got
			// then.
			if (convertView == null) {
				convertView = 
					inflater.inflate(R.layout.pindao_main_user_grid_item, null);
	
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.innerTips = (TextView)convertView.findViewById(R.id.inner_tips);
				holder.newsNum = (TextView)convertView.findViewById(R.id.news_num);
				holder.imgArea = convertView.findViewById(R.id.img_area);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				
				setSquareSize(holder.imgArea, layoutSpec.itemWidth);

				convertView.setLayoutParams(
					new AbsListView.LayoutParams(
						layoutSpec.itemWidth, layoutSpec.itemHeight)
				);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			// Each bind clears the image area background and hides both extra text views, so a
			// recycled cell shows nothing left over from its previous item.
			holder.imgArea.setBackgroundDrawable(null);
			holder.innerTips.setVisibility(View.GONE);
			holder.newsNum.setVisibility(View.GONE);
			holder.title.setText(item.kind);
			holder.img.setBackgroundDrawable(item.image);
	
			return convertView;
		}
	
	}

	/* ------------------------------------
	 * methods for constructors....
	 */

	public CardLayoutNetPd(Context ctx, AttributeSet as) {
		super(ctx, as);
		init();
	}

	/**
	 * Relies on requester and context from CardLayout being set once super(ctx, as) returns. The
	 * loader cuts images to 120 by 120.
	 */
	void init() {
		prefs = requester.getStore();
		udid = prefs.getValue("ibg_udid");
		imageLoader = new CutImageLoader(context, 120, 120);
		pindaoDb = new PindaoInfoCacher(context, prefs, imageLoader, false, null, null);
		gridView = new GridView(context);
		// Index 1 places the grid as the second child. The card must already hold at least one
		// child here, or addView throws.
		addView(gridView, 1, 
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT)
				);
		
	}

	/* ------------------------------------
	 * methods for overrides...#onRefresh
	 */
	@Override
	public void onRequestStart() {
		itemLoading.setVisibility(View.VISIBLE);
		itemMore.setVisibility(View.GONE);
	}

	/* ------------------------------------
	 * methods for overrides...#onParse
	 */
	@Override
	public boolean onParse(JSONObject json) {
		try {
			JSONObject jo = null;
			JSONArray jsonArr = null;

			// A missing "ret" key makes getBoolean throw, which ends in the catch below.
			if(json != null && json.getBoolean("ret") == false)
				return false;

			// With a null json the list stays empty, so onResult hides the grid.
			fetchedItems = new ArrayList<LbbsNewsActivity.NewsItem>();

			if(json != null && json.getBoolean("ret") == true) {
				jsonArr = json.getJSONArray("pdlist");
				for(int i = 0; i < jsonArr.length(); i++) {
					LbbsNewsActivity.NewsItem item = new LbbsNewsActivity.NewsItem();
					jo = jsonArr.getJSONObject(i);

					item.kind = jo.getString("kind");
					item.id = jo.getString("id");
					item.imgId = jo.getString("img_id");
					item.title = jo.getString("desc");

					// The drawable wraps whatever loadImage returns right now, and the callback
					// swaps in the bitmap when it arrives.
					item.image = new ImageDrawable(
							imageLoader.loadImage(item.imgId, 
							new ItemImageCallback(item)));
					// checked is true only when indexOfItem gives 0 or more for this id under the
					// kind "huashuo_pd".
					item.checked = pindaoDb.indexOfItem(item.id, "huashuo_pd") >= 0;

					/**
					 * 仅仅在特定情况才会显示
					 */
					item.showClose = showOwnFlag && isLoginUser();

					fetchedItems.add(item);
				}
			}
		} catch (Exception e) {
			// An exception part-way discards the items parsed so far, and the json is not cached.
			e.printStackTrace();
			fetchedItems = null;
			return false;
		}
		// Reached only when nothing above threw.
		this.saveToCache(json);
		return false;
	}

	/* ------------------------------------
	 * methods for overrides...#onResult
	 */
	@Override
	public boolean onResult(JSONObject json) {
		// Takes over whatever the last onParse left, including null.
		items = fetchedItems;
		// A null or empty list hides the grid, but setupGrid still runs and installs an adapter
		// over an empty list.
		if(items != null && items.size() > 0)
			gridView.setVisibility(View.VISIBLE);
		else
			gridView.setVisibility(View.GONE);
		setupGrid();
		itemLoading.setVisibility(View.GONE);
		itemMore.setVisibility(View.VISIBLE);
		return false; 
	}

	/* ------------------------------------
	 * utility methods...
	 */
	boolean isLoginUser() {
		String logPhone = prefs.getValue("login_phone");
		udid = prefs.getValue("ibg_udid");

		Logger.log(logTag, "udid:" + logPhone + " ibg_udid:" + udid);

		return (logPhone != null && logPhone.equals(udid));
	}

	/**
	 * Example: if screenWidth is 1080 and dipToPx gives 21 for 7dp, 60 for 20dp and 15 for 5dp,
	 * contWidth is 1080 - 42 = 1038 and each column is 259.5. itemHeight is then (int)(259.5 + 60)
	 * = 319 and itemWidth is 259 - 15 = 244. Each call installs a fresh adapter and a fresh click
	 * listener.
	 */
	void setupGrid() {

		layoutSpec.columnCount = 4;

		gridView.setNumColumns(layoutSpec.columnCount);
		gridView.setHorizontalSpacing(DisplayUtil.dipToPx(context, 2.0));
		gridView.setVerticalSpacing(DisplayUtil.dipToPx(context, 0.0));

		int contWidth = DisplayUtil.screenWidth - DisplayUtil.dipToPx(context, 7.0) * 2;
		layoutSpec.itemHeight = 
				(int)(((double)contWidth / layoutSpec.columnCount + DisplayUtil.dipToPx(context, 20.0)));
		layoutSpec.itemWidth = (int)(((double)contWidth / layoutSpec.columnCount)) - DisplayUtil.dipToPx(context, 5.0);

		// Also stores the empty list back into items, so the adapter is never handed null.
		items = items == null ? new ArrayList<LbbsNewsActivity.NewsItem>() : items;
		gridView.setAdapter(new GridAdapter(context, items));
		gridView.setOnItemClickListener(new PindaoItemClickListener(this));
	}

	@Override
	public String getCacheKey() {
		// Example: with pindaoId "42" the key is "pindao_netpd_cache_key:42".
		return CardLayoutNetPd.cacheKeyPrefix + ":" + pindaoId;
	}

	@Override
	public boolean getDataFromNetWork() {
		requester.setListener(this);
		// Passes "id" and pindaoId as the request arguments. Because this card was just set as the
		// listener, the reply comes back to its onParse and onResult.
		requester.request(R.string.bbs_index_netpd_url, new Object[]{ "id", pindaoId });
		return true;
	}

	/**
	 * Makes the view a size-by-size square. The cast assumes the view's parent is a
	 * RelativeLayout, and a view without layout params gets new RelativeLayout params. A null view
	 * is only logged.
	 */
	void setSquareSize(View view, int size) {
		/**
		 *  调整图片区域的大小
		 */
		if (view != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(size, size);
			} else {
				lp.width = size;
				lp.height = size;
			}
			view.setLayoutParams(lp);
		} else {
			Logger.log(logTag, "imgArea:" + view);
		}
	}
}
