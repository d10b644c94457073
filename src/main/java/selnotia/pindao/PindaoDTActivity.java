/*
 * onCreate sets up the views and the refresh receiver, then posts PindaoInitTask. allItems is the
 * shared list: bindViews splits it into sections by kind, and onResult adds counts to it. Both the
 * refresh broadcast and the cacher's onListChanged replace allItems, rebind, and request news
 * again. The receiver registered in onCreate is unregistered in onDestroy.
 */
package selnotia.pindao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ljp.laucher.util.LauncherConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

/**
 * 首页（HuashuoViewMenuActivity 的第一页）：我关注的频道，按常用功能、话说频道、生活频道分节，
 * 每节一个 4 列的格子，带新帖、动态数。
 */
public class PindaoDTActivity extends SelnotiaBaseActivity implements PindaoInfoCacher.PindaoItemListener,
		PindaoInfoCacher.PindaoListListener, HttpRequester.RequestListener, CSShareLayout.PortalInfoProvider {
	public static String logTag = "PindaoDTActivity-TAG";

	/**
	 * The two arrays are parallel. Index k pairs a kind with its section title, and their order is
	 * the order of the sections on screen.
	 */
	static String[] sectionKinds = { "comm_fuc", "huashuo_pd", "life_pd" };
	static String[] sectionTitles = { "常用功能", "话说频道", "生活频道" };

	CutImageLoader imageLoader = null;
	PindaoInfoCacher pindaoStore = null;
	/**
	 * Points at this activity, which implements PindaoListListener itself.
	 */
	PindaoInfoCacher.PindaoListListener pindaoListener = this;
	PindaoInfoParser pindaoUtil = null;
	/**
	 * Null until a list is loaded; bindViews and onResult both handle null.
	 */
	ArrayList<PindaoInfo2> allItems = null;

	/**
	 * The adapter built once keeps this same list object, so bindViews clears it and refills it in
	 * place.
	 */
	ArrayList<PindaoDtItem> sections = new ArrayList<PindaoDtItem>();
	PindaoDtAdapter adapter = null;
	DisplayUtil displayUtil = null;
	ListView listView = null;
	TextView tipsView = null;
	TitleLayout titleLayout = null;

	String refreshAction = null;
	/**
	 * Created with the activity, so onCreate registers and onDestroy unregisters the same
	 * instance.
	 */
	BroadcastReceiver refreshReceiver = new RefreshReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pindao_dt_main);

		displayUtil = new DisplayUtil(this);
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle(getString(R.string.dgc_pindao_index_title));
		titleLayout.setShareListener(this);
		titleLayout.showButtons(false, true, false);
		listView = (ListView) findViewById(R.id.list);
		tipsView = (TextView) findViewById(R.id.pindao_tips);

		// Senders such as JiaToggleClickListener read the same string resource, so the action
		// names match.
		refreshAction = getString(R.string.pindao_list_need_refresh);
		registerReceiver(refreshReceiver, new IntentFilter(refreshAction));

		// The Handler is created on the UI thread in onCreate, so the init task runs there after
		// onCreate returns.
		new Handler().post(new PindaoInitTask(this));
	}

	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem(getString(R.string.dgc_pindao_index_title));
	}

	/** 4 列，格子宽为屏宽（去掉两边空白）的四分之一，高多出标题的 34dp。 */
	void computeItemSize() {
		// LauncherConfig.init must run first so that screenWidth is set.
		LauncherConfig.init(this);
		int space = displayUtil.toPx(getResources().getInteger(R.integer.pindao_left_right_space_dp));
		// Example: screenWidth 480 with a 10 px margin gives (480 - 20) / 4 = 115. Integer
		// division drops any remainder.
		LauncherConfig.itemWidth = (LauncherConfig.screenWidth - space * 2) / 4;
		// At density 1.5, 34 dp is 51 px, so a 115 px cell becomes 166 px tall.
		LauncherConfig.itemHeight = LauncherConfig.itemWidth + DisplayUtil.dipToPx(this, 34);
	}

	/** 按类别把 allItems 分节，空的节不显示。 */
	void bindViews() {
		sections.clear();
		for (int k = 0; k < sectionKinds.length; k++) {
			PindaoDtItem section = new PindaoDtItem();
			section.title = sectionTitles[k];
			section.items = new ArrayList<PindaoInfo2>();
			// Items keep their allItems order within a section. An item whose kind matches none of
			// the three appears in no section.
			for (int i = 0; allItems != null && i < allItems.size(); i++) {
				if (sectionKinds[k].equals(allItems.get(i).kind))
					section.items.add(allItems.get(i));
			}
			// Example: with no life_pd items, sections holds two entries and the third title is
			// not shown.
			if (section.items.size() > 0)
				sections.add(section);
		}
		// Notifying is enough after the first bind, because the adapter holds the same sections
		// object.
		if (adapter == null) {
			adapter = new PindaoDtAdapter(this, sections, pindaoUtil, displayUtil);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 也记下 udid；没登录时提示一句。 */
	boolean checkLoginState() {
		String phone = kvStore.getValue("login_phone");
		// udid and kvStore are inherited. udid is overwritten here, so later readers see the
		// stored value.
		udid = kvStore.getValue("ibg_udid");
		// Logged in means a stored login_phone equal to the stored udid; a null phone counts as
		// not logged in.
		boolean logged = phone != null && phone.equals(udid);
		if (!logged) {
			showTips("您尚未登录，登录后可云同步关注的频道");
		}
		return logged;
	}

	void showTips(String tips) {
		tipsView.setText(tips);
		tipsView.setVisibility(View.VISIBLE);
	}

	void requestNews() {
		HttpRequester requester = new HttpRequester(kvStore);
		requester.setListener(this);
		// The udid is sent as uid, and the response comes back to this activity's onParse and
		// onResult.
		requester.request(R.string.pindao_news_url, "uid", kvStore.getValue("ibg_udid"));
	}

	void reload() {
		// A refresh broadcast that arrives before pindaoStore is set is ignored.
		if (pindaoStore == null)
			return;
		// Reads the list from the store again, then rebinds and requests counts, just as
		// onListChanged does.
		allItems = pindaoStore.loadPindaoList();
		bindViews();
		requestNews();
	}

	@Override
	public void onItemChanged(PindaoInfo2 item) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		// A null list leaves every section empty after bindViews, and onResult then returns false.
		allItems = pindaoList;
		bindViews();
		requestNews();
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		return json != null;
	}

	/** pindao_news_url：{ret, list:[{id, news_num, dynamic_num}]}，记到对应的话说频道上。 */
	@Override
	public boolean onResult(JSONObject json) {
		JSONArray list = json == null || !json.optBoolean("ret") ? null : json.optJSONArray("list");
		if (list == null || allItems == null)
			return false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject news = list.optJSONObject(i);
			for (PindaoInfo2 info : allItems) {
				// Only huashuo-kind items take counts; entries whose id matches no item change
				// nothing.
				if (PindaoInfoParser.isHuashuoKind(info.kind) && news.optString("id").equals(info.id)) {
					info.newsNum = news.optInt("news_num");
					info.dynamicNum = news.optInt("dynamic_num");
				}
			}
		}
		// Expects bindViews to have created the adapter before any response arrives.
		adapter.notifyDataSetChanged();
		return true;
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The op extra is only logged; every refresh broadcast triggers the same full reload.
			Logger.log(logTag, "refresh op:" + intent.getStringExtra("op"));
			reload();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
