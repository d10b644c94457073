/*
 * Shows a pull-to-refresh list of the user's subscribed channels, each with its activity count and
 * latest title, and opens a channel's card list when a row is tapped. onCreate wires the title bar
 * and list, then calls loadData, which posts the subscribed channel ids to the server with a
 * NewsResponseHandler. parseNews rebuilds newsList from the JSON held in result, and showList
 * binds it to a fresh NewsAdapter. The first entry of newsList is always a synthetic header row
 * that leads to the channel-subscription screen. Row images load asynchronously, and their
 * callback posts a runnable back to the main-thread handler.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoJiaHuashuoActivity;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbbsNewsActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		CSShareLayout.PortalInfoProvider {
	public static String TAG = "LbbsNewsActivity-TAG";

	protected Intent intent = null;

	String kind = null, newsId;

	PullToRefreshListView listView;

	NewsAdapter adapter;

	private List<NewsItem> newsList;

	Drawable defaultDrawable = null, attentionDrawable = null;

	LinearLayout loadingLayout = null;

	TextView loadText = null;

	View loadResult = null;

	TextView retInfo = null;

	View refreshButton = null;

	JSONObject result = null;

	double lastValue = 0.0, lastDistance = 0.0;

	String cursor = null;

	/**
	 * loadingInProgress keeps loadData from starting a second request while one is outstanding;
	 * parseNews clears it when parsing throws.
	 */
	boolean loadingInProgress = false, finished = false;

	// pageIndex == -2 means that no more pages are available
	int pageIndex = 0, pageSize = 15, previousCount = 0;

	AvatarLoader imageLoader = null;

	PindaoInfoCacher dbStore = null;

	/**
	 * When true, loadData must call onRefreshComplete so the pull-to-refresh spinner does not stay
	 * open.
	 */
	boolean refreshing = false;;

	boolean userStart = false;

	JSONArray localList = null;

	TitleLayout titleLayout = null;

	final Handler handler = new Handler();

	/**
	 * One shared runnable instance, so the same result-handling work can be posted to handler
	 * repeatedly without allocating.
	 */
	final Runnable resultRunnable = new NewsResultRunnable(this);

	int maxCount = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.list_comm_pull2refresh);

		intent = getIntent();
		userStart = intent.getBooleanExtra("user_start", false);
		newsId = intent.getStringExtra("id");
		kind = intent.getStringExtra("kind");

		defaultDrawable = getResources().getDrawable(R.drawable.nm);
		imageLoader = new AvatarLoader(this);
		imageLoader.defaultResId = R.drawable.chanel_picture_new;
		imageLoader.defaultBitmap = imageLoader
				.loadResourceBitmap(R.drawable.chanel_picture_new);

		attentionDrawable = getResources().getDrawable(
				R.drawable.attention_usually);

		initTitle();
		initList();
		resetData();
		loadData();
	}

	@Override
	public PortalInfo getPortalInfo() {
		// Returns null until initTitle has run, so sharing is offered only once the title bar
		// exists.
		return titleLayout == null ? null : InnerPage.buildItem("频道动态");
	}

	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("频道动态");
		titleLayout.setRefreshListener(new TitleRefreshListener(this));

		titleLayout.setShareListener(this);

		titleLayout.setRetListener(new ReturnClickListener(this));

		titleLayout.showButtons(true, false, true);

		// When the screen is launched with user_start, the title bar is hidden and the list fills
		// the window.
		if (userStart)
			titleLayout.setVisibility(View.GONE);

	}

	void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new PullRefreshListener(this));

		listView.setDividerHeight(DisplayUtil.dipToPx(this, 3.0));
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.home_funcion_line));

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadingLayout.setVisibility(View.GONE);

		loadText = (TextView) findViewById(R.id.loadText);
		loadResult = findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new RefreshButtonListener(this));

	}

	/**
	 * Clears the visible rows before dropping the list and adapter, so the old adapter does not
	 * keep showing stale items; the next showList builds a new adapter.
	 */
	void resetData() {
		if (newsList != null && adapter != null) {
			newsList.clear();
			adapter.notifyDataSetChanged();
		}

		newsList = null;
		adapter = null;

		pageIndex = 0;
		previousCount = 0;
	}

	final void loadData() {
		// When no pages remain, a pending pull-to-refresh is closed and no request is sent.
		if (pageIndex == -2) {
			if (refreshing)
				listView.onRefreshComplete();
			refreshing = false;
			return;
		}

		if (loadingInProgress)
			return;

		loadingInProgress = true;
		// Records how many rows were shown before this load so showList can restore the scroll
		// position; 0 when nothing has loaded yet.
		previousCount = (newsList == null) ? 0 : newsList.size();
		loadingLayout.setVisibility(View.VISIBLE);
		loadResult.setVisibility(View.GONE);

		udid = kvStore.getValue("ibg_udid");
		dbStore = new PindaoInfoCacher(LbbsNewsActivity.this, kvStore,
				new CutImageLoader(LbbsNewsActivity.this, 100, 100), false,
				null, null);
		// The request body carries only the subscribed channel ids under "list"; the reply is
		// handled by NewsResponseHandler.
		localList = dbStore.getSubscribedIds();
		new HttpAsyncClient(kvStore).postByResource(R.string.bbs_user_news_url,
				new NewsResponseHandler(this), "list", localList);

	}

	void showList() {
		try {
			// A non-empty list always has at least the header row, so this holds even when the
			// server returned no channels.
			if (newsList != null && newsList.size() > 0) {
				adapter = new NewsAdapter(this, newsList, defaultDrawable);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);

				// Selects row 1 on a first load and otherwise the old row count; for example,
				// previousCount 16 selects position 16.
				int sel = (previousCount <= 0) ? 1 : previousCount;
				if (newsList != null && newsList.size() > 0)
					listView.setSelection(sel);
			}

			// optBoolean("not_have") marks an empty result as "no more pages" without an error
			// message; any other failure shows the server's msg as the reason.
			if (result == null || result.getBoolean("ret") == false) {
				String info = "";
				if (result != null && result.optBoolean("not_have")) {
					pageIndex = -2;
				} else {
					info = (result != null) ? ("原因：" + result.optString("msg"))
							: "";

					retInfo.setText("无法获取数据!" + info);
					loadResult.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			Logger.log(TAG, "" + (ex != null ? ex.getLocalizedMessage()
					: "null"));
		}
	}

	public void parseNews() {

		// Reads the response into a local first, so the whole parse works on one snapshot of the
		// field.
		JSONObject result = this.result;

		try {

			if (newsList == null)
				newsList = new ArrayList<NewsItem>();
			else
				newsList.clear();

			// The header row is inserted before the server entries, so every channel sits one
			// index past its position in the JSON array.
			newsList.add(createHeaderItem());

			if (result != null && result.getBoolean("ret")) {
				JSONArray array = result.getJSONArray("list");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					NewsItem item = new NewsItem();

					item.id = object.getString("id");
					item.kind = object.getString("kind");
					item.imgId = object.getString("img_id");
					item.count = object.getInt("cnt");
					// A title is read only when the count is positive, and a missing title is
					// ignored, so the adapter falls back to its stock "has activity" text.
					if (item.count > 0) {
						try {
							item.title = object.getString("title");
						} catch (Exception ex) {
						}
					}

					// Until the callback fires, the drawable wraps whatever getRoundImageAsync
					// returns at once.
					item.image = new ImageDrawable(
							imageLoader.getRoundImageAsync(item.imgId,
									new ImageLoadCallback(item)));

					newsList.add(item);
				}

				// A short page ends paging; with pageSize 15, 10 entries set pageIndex to -2,
				// while 15 entries move it from 0 to 1.
				if (array.length() < pageSize) {
					pageIndex = -2;
				} else
					pageIndex++;
			}
		} catch (Exception ex) {
			loadingInProgress = false;
			Logger.log(TAG, "" + ex.getMessage());
		}
	}

	/**
	 * Replaces the item's drawable with the loaded bitmap, or with null so the adapter shows its
	 * default, then posts to the main-thread handler to refresh the views.
	 */
	public class ImageLoadCallback implements ImageCallback {
		NewsItem item = null;

		public ImageLoadCallback(NewsItem item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (item == null)
				return;

			if (bitmap == null)
				item.image = null;
			else {
				item.image = new ImageDrawable(bitmap);
			}

			handler.post(new NewsImageRunnable(LbbsNewsActivity.this));

		}
	}

	/**
	 * Synthetic first row; onItemClick recognises it by this kind string, and its non-null title
	 * is also required for that match.
	 */
	public NewsItem createHeaderItem() {
		NewsItem item = new NewsItem();
		item.kind = "关注话说频道";
		item.image = attentionDrawable;
		item.title = "请关注您感兴趣的话说频道";

		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Logger.log(TAG, "pos:" + position);
		// Subtracts the pull-to-refresh list's own header views, so realPos indexes newsList
		// directly.
		int realPos = position - listView.getHeaderViewsCount();
		NewsItem item = newsList.get(realPos);

		// Only the synthetic header matches here; every other row opens the card list for its
		// channel id and kind.
		if (item != null && item.title != null && item.kind.equals("关注话说频道")) {
			startActivity(new Intent(this, PindaoJiaHuashuoActivity.class));
		} else {
			Intent intent = new Intent(this, LbbsMainCardListActivity.class);
			intent.putExtra("kind_id", item.id);
			intent.putExtra("kind", item.kind);
			intent.putExtra("user_num", 0);
			intent.putExtra("label", 0);

			startActivity(intent);
		}
	}

	/**
	 * Binds NewsItem rows to bbs_news_item views, reusing each recycled view's ViewHolder to avoid
	 * repeated findViewById calls.
	 */
	public static class NewsAdapter extends BaseAdapter {
		public static interface OnItemActionListener {
			public void onItemAction(NewsItem item);
		}

		public String tag = "BbsNewsAdapter-TAG";

		Context context = null;

		private List<NewsItem> items;

		private LayoutInflater inflater;

		private Drawable defaultDrawable = null;

		protected PindaoInfoCacher dbStore = null;

		protected boolean enabled = false;

		public NewsAdapter(Context c, List<NewsItem> items,
				Drawable defaultDrawable) {
			this.items = items;
			this.context = c;
			this.inflater = LayoutInflater.from(c);
			this.defaultDrawable = defaultDrawable;

		}

		/**
		 * The variant that also keeps a PindaoInfoCacher; the three-argument constructor leaves
		 * dbStore null.
		 */
		public NewsAdapter(Context c, List<NewsItem> items,
				Drawable defaultDrawable, PindaoInfoCacher dbStore) {
			this.items = items;
			this.context = c;
			this.inflater = LayoutInflater.from(c);
			this.defaultDrawable = defaultDrawable;
			this.dbStore = dbStore;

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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup viewGroup) {

			NewsItem item = items.get(pos);

			ViewHolder viewHolder = null;
			if (v == null) {
				v = inflater.inflate(R.layout.bbs_news_item, null);
				viewHolder = new ViewHolder();
				viewHolder.kindView = (TextView) v.findViewById(R.id.kind);
				viewHolder.logo = (ImageView) v.findViewById(R.id.logo);
				viewHolder.infoView = (TextView) v.findViewById(R.id.info);

				viewHolder.jiaButton = (ImageView) v.findViewById(R.id.jia);

				v.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) v.getTag();

			// The add button shows only when the adapter is hosted outside LbbsNewsActivity, and
			// even then not on row 0 of kind "关联频道"; on this screen it is always hidden.
			if ((context instanceof LbbsNewsActivity == false)
            && ((item.kind == null) || (!(item.kind.equals("关联频道") && pos == 0)))) {
				viewHolder.jiaButton.setVisibility(View.VISIBLE);
            }
			else

				viewHolder.jiaButton.setVisibility(View.GONE);

			// showClose switches the button between a subscribe toggle, whose background reflects
			// checked, and a close action with its own listener.
			if (!item.showClose) {
				if (item.checked)
					viewHolder.jiaButton
							.setBackgroundResource(R.drawable.home_funcion_selected);
				else
					viewHolder.jiaButton
							.setBackgroundResource(R.drawable.jia_selector);

				viewHolder.jiaButton.setOnClickListener(new JiaClickListener(
						this, item));
			} else {
				viewHolder.jiaButton
						.setBackgroundResource(R.drawable.confirm_x);
				viewHolder.jiaButton.setOnClickListener(new CloseClickListener(
						this, item));
			}

			TextPaint tp = viewHolder.kindView.getPaint();
			if (tp != null)
				tp.setFakeBoldText(true);

			// Adds the count in coloured parentheses only when it is positive; for a count of 3,
			// the text after the bold kind is "( 3 )".
			String t = (item.count <= 0) ? ""
					: "( <font color=#4688c0>" + item.count + "</font> )";
			viewHolder.kindView.setText(Html.fromHtml("<b>" + item.kind + "</b>"
					+ t));

			// With no title, the hint text depends on whether the channel has any activity today.
			if (item.title == null)
				if (item.count > 0)
					viewHolder.infoView.setText(Html.fromHtml("该频道今天有动态，点击查看"));
				else
					viewHolder.infoView.setText(Html.fromHtml("该频道今天无动态，浏览或发言"));
			else
				viewHolder.infoView.setText(item.title);
			if (item.image != null)
				viewHolder.logo.setBackgroundDrawable(item.image);
			else if (defaultDrawable != null)
				viewHolder.logo.setBackgroundDrawable(defaultDrawable);

			return v;
		}

		private class ViewHolder {
			ImageView logo;

			TextView kindView;

			TextView infoView;

			ImageView jiaButton = null;

		}
	}

	/**
	 * Plain row model filled by parseNews and createHeaderItem and read by NewsAdapter; image is
	 * swapped by ImageLoadCallback after the load finishes.
	 */
	public static class NewsItem {
		public String id;
		public String kind;
		public String imgId;
		public String title = null;
		public String desc;
		public int distance;
		public Drawable image = null;
		public int count;
		public boolean checked = false;
		public boolean showClose = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0 && newsList != null
				&& newsList.size() > pageSize && pageIndex != -2) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
