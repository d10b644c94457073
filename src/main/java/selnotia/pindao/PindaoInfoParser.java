/*
 * Handles channel entries (PindaoInfo2) of kind "comm_fuc" by matching them against three resource
 * arrays of names, ids and initial titles. It also turns any entry into JSON or a launch Intent.
 * The constructor reads "ibg_udid" from PrefStore and fills iconMap, pairing each function id with
 * a drawable by position. buildCommChannels turns the visible initial titles into entries with ids
 * and icons. createIntent picks a target activity by kind. The static helpers read the resource
 * arrays again on every call, so they need only a Context.
 */
package selnotia.pindao;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import selnotia.basic.ShopListActivity;
import selnotia.store.PrefStore;
import selnotia.koudaits.HuashuoMainPageActivity;
import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.lbbs.LbbsFriendsPostsActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.lbbs.LbsBbsActivity;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PindaoInfoParser {
	public String TAG = "PindaoInfoParser-TAG";

	Context context = null;

	/**
	 * The icons are paired by index with funcIds in loadResources. The loop runs to
	 * funcNames.length, so pindao_comm_func_strs may have at most five entries, or chanelIcons is
	 * indexed past its end.
	 */
	protected int[] chanelIcons = {
			R.drawable.chanel_picture_nearby,
			R.drawable.chanel_picture_friends,
			R.drawable.chanel_picture_life,
			R.drawable.chanel_picture_nearby,
			R.drawable.chanel_picture_new};

	protected String[] funcNames = null;
	protected String[] initTitles = null;
	protected int[] funcIds = null;

	/**
	 * Keys are function ids from pindao_comm_func_ids and values are drawable resource ids. The
	 * map is filled once in loadResources.
	 */
	protected HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();

	String udid = null;
	PrefStore prefStore = null;

	public PindaoInfoParser(Context c) {
		context = c;
		prefStore = new PrefStore(context);
		udid = prefStore.getValue("ibg_udid");

		loadResources();
	}

	/**
	 * Must run before any lookup, because getFuncId, findFuncId, buildCommChannels and
	 * getIconByFuncId all read the arrays and map it fills. funcIds must be at least as long as
	 * funcNames.
	 */
	void loadResources() {
		funcNames = context.getResources().getStringArray(R.array.pindao_comm_func_strs);
		funcIds = context.getResources().getIntArray(R.array.pindao_comm_func_ids);
		initTitles = context.getResources().getStringArray(R.array.pindao_init_titles);

		 /* InitImageMap. */
		for (int i = 0; i < funcNames.length; i++) {
			iconMap.put(funcIds[i], chanelIcons[i]);
		}
	}

	/**
	 * Linear search by exact title, where the first match wins. Returns -1 for a null or unknown
	 * title.
	 */
	public int getFuncId(String title) {
		if (title == null)
			return -1;

		for (int i = 0; i < funcNames.length; i++) {
			if (title.equals(funcNames[i])) {
				return funcIds[i];
			}
		}

		return -1;
	}

	public Drawable getIconByFuncId(String funcId) {
		// A non-numeric id falls back to "0", so the icon mapped to function id 0 is returned.
		if (!StringUtil.isNumeric(funcId))
			funcId = "0";

		Integer resIcon = iconMap.get(Integer.parseInt(funcId));
		// Returns null when no icon is mapped to the id.
		return (resIcon == null ? null
				: context.getResources().getDrawable(resIcon));
	}

	public void fillInfo(PindaoInfo2 info) {
		if (info.kind.equals("comm_fuc")) {
			info.imgId = "" + iconMap.get(info.title);
			info.icon = getIconByFuncId(info.id);
		} else if (info.kind.equals("huashuo_pd")) {
		} else if (info.kind.equals("life_pd")) {
		}
	}

	public boolean isNotCommFunc(PindaoInfo2 info) {
		return !info.kind.equals("comm_fuc");
	}

	/**
	 * When the entry already has json, that same object is written into and returned, so any extra
	 * keys such as "desc" survive. An exception from put is printed, and the partly filled object
	 * is still returned.
	 */
	public static JSONObject toJson(PindaoInfo2 info) {
		JSONObject object = info.json;

		if (info.json == null)
			object = new JSONObject();

		try {
			object.put("id", info.id);
			object.put("kind", info.kind);
			object.put("title", info.title);
			object.put("img_id", info.imgId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Same lookup as getFuncId: it returns the funcIds value at the first position whose name
	 * equals the title, or -1.
	 */
	public int findFuncId(String titleStr) {
		if (titleStr == null)
			return -1;

		for (int i = 0; i < funcNames.length; i++) {
			if (titleStr.equals(funcNames[i])) {
				return funcIds[i];
			}
		}

		return -1;
	}

	/**
	 * The id must belong to one of the initial titles and that title must pass isTitleVisible. A
	 * title missing from the function names maps to null and never matches. For example, id "2" is
	 * enabled only if some initial title is the function name whose id is 2, and that title is
	 * visible.
	 */
	public static boolean isFuncEnabled(Context c, String id) {
		if (id == null || c == null)
			return false;

		String[] titles = c.getResources().getStringArray(
				R.array.pindao_init_titles);

		HashMap<String, String> titleIdMap = new HashMap<String, String>();
		String[] funcNames = c.getResources().getStringArray(
				R.array.pindao_comm_func_strs);
		int[] funcIds = c.getResources().getIntArray(
				R.array.pindao_comm_func_ids);

		for (int i = 0; i < funcNames.length; i++) {
			titleIdMap.put(funcNames[i], "" + funcIds[i]);
		}

		String[] ids = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			ids[i] = titleIdMap.get(titles[i]);
		}

		for (int i = 0; i < ids.length; i++) {
			if (id.equals(ids[i]) && isTitleVisible(c, titles[i])) {
				return true;
			}
		}

		return false;
	}

	public static boolean isTitleVisible(Context c, String title) {
		if (title == null || c == null)
			return false;

		// A resource value of true means the channel is shown. Only these two fixed titles can be
		// hidden; any other non-null title is always visible.
		boolean isSquareDisabled = !c.getResources().getBoolean(
				R.bool.pindao_init_square);
		boolean isLifePdDisabled = !c.getResources().getBoolean(
				R.bool.pindao_init_lifepd);

		if (title.equals("话说广场") && isSquareDisabled) {
			return false;
		} else if (title.equals("生活频道") && isLifePdDisabled) {
			return false;
		} else {
			return true;
		}
	}

	public ArrayList<PindaoInfo2> buildCommChannels() {
		ArrayList<PindaoInfo2> list = new ArrayList<PindaoInfo2>();

		// Hidden titles are skipped, so list positions need not match initTitles positions.
		for (int i = 0; i < initTitles.length; i++) {
			if (!isTitleVisible(context, initTitles[i]))
				continue;

			PindaoInfo2 info = new PindaoInfo2();

			// An unknown title gives id "-1". It then gets a null icon unless funcIds contains -1.
			info.id = "" + findFuncId(initTitles[i]);
			info.imgId = "0";
			info.kind = "comm_fuc";
			info.title = initTitles[i];

			Integer resIcon = iconMap.get(Integer.parseInt(info.id));
			info.icon = (resIcon == null ? null : context.getResources()
					.getDrawable(resIcon));
			list.add(info);
		}

		return list;
	}

	/**
	 * Returns null for a null or empty list, so callers must handle null. Otherwise it returns
	 * {"ibg_udid": udid, "list": [...]} with each entry built by toJson, which also writes into
	 * the entries' own json objects.
	 */
	public JSONObject buildRequestJson(String udid,
			ArrayList<PindaoInfo2> contentList) {

		JSONObject json = null;

		if (contentList != null && contentList.size() > 0) {
			json  = new JSONObject();
			try {
				json.put("ibg_udid" , udid);

				JSONArray array = new JSONArray();

				for (int i = 0; i < contentList.size(); i++) {
					PindaoInfo2 info = contentList.get(i);
					array.put(PindaoInfoParser.toJson(info));
				}

				json.put("list", array);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	public static boolean isHuashuoKind(String kind) {
		if (kind == null) return false;
		return kind.equals("huashuo_pd");
	}

	public static boolean isCommKind(String kind) {
		if (kind == null) return false;
		return kind.equals("comm_fuc");
	}

	public Intent createIntent(PindaoInfo2 info) {
		if (info == null || info.kind == null)
			return null;

		Intent newIntent = null;

		String kind = info.kind;

		if (kind.equals("comm_fuc")) {
			newIntent = createFuncIntent(info);
		} else if (kind.equals("huashuo_pd")) {
			newIntent = new Intent(context,
					DGCLbbsMainActivity.class);
			// getString throws when info.json is null or a key is missing. The catch swallows
			// that, so "desc" and "img_id" may be absent, while user_num and label are still set.
			JSONObject json = info.json;

			newIntent.putExtra("kind_id", info.id);
			newIntent.putExtra("kind", info.title);
			try {
				newIntent.putExtra("desc", info.json.getString("desc"));
				newIntent.putExtra("img_id", info.json.getString("img_id"));
			} catch (Exception e) {}
			newIntent.putExtra("user_num", 0);
			newIntent.putExtra("label", 0);
		} else if (kind.equals("life_pd")) {
			String keywords = null;
			try {
				// keywords stays null if the entry has no json or no "keyword" key.
				keywords = info.json.getString("keyword");
			} catch (Exception e) {}
			newIntent = new Intent(context,
					ShopListActivity.class);
			newIntent.putExtra("title", info.title);
			newIntent.putExtra("keywords", keywords);
		} else {
			// Any other kind is only logged, and the method returns null.
			Logger.log(TAG, "unexits kind:" + kind);
		}

		return newIntent;
	}

	public Intent createFuncIntent(PindaoInfo2 info) {
		if (info == null || info.title == null)
			return null;

		Class[] activities = {LbsBbsActivity.class,
				LbbsLastPostsActivity.class, LbbsFriendsPostsActivity.class,
				PindaoJiaLifeFuncActivity.class, HuashuoMainPageActivity.class};

		// The id is a position in activities. For example, id "0" opens LbsBbsActivity and id "4"
		// opens HuashuoMainPageActivity. A non-numeric id stays -1, and that or any id of 5 or
		// more returns null.
		int funcId = -1;
		if (StringUtil.isNumeric(info.id)) {
			funcId = Integer.parseInt(info.id);
		}

		if (funcId < 0 || funcId >= activities.length)
			return null;

		Class activity = activities[funcId];
		Intent newIntent = new Intent();

		newIntent.setClass(context, activity);
		newIntent.putExtra("user_start", true);

		return newIntent.getClass() != null ? newIntent : null;
	}
}
