/*
 * A mutable channel record shared by lists, grids and adapters. Counts are written in place by
 * news callbacks and click handlers, so every view holding the same object sees the change.
 */
package selnotia.pindao;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import selnotia.image.CutImageLoader;

/**
 * 频道。kind 是类别（comm_fuc 常用功能、huashuo_pd 话说频道、life_pd 生活频道），
 * title 是名称；json 是它存下来的原始对象（desc、keyword、lng、lat 等）。
 */
public class PindaoInfo2 {
	public String id;
	public String kind;
	public String title;
	public String imgId;
	public Drawable icon;
	public JSONObject json;
	/**
	 * The counts are not read from json; they start at 0 and are set from news responses or
	 * cleared on click.
	 */
	public int newsNum;
	public int dynamicNum;
	public int readedNum;
	public String parentId;
	public boolean hidden;
	public int sortOrder;

	public PindaoInfo2() {
	}

	public PindaoInfo2(String id, String kind) {
		this.id = id;
		this.kind = kind;
	}

	/**
	 * 从存下来的对象读出；图标由调用方（PindaoInfoCacher.loadListImages）按 autoLoad 用 loader 加载。
	 */
	public PindaoInfo2(CutImageLoader loader, JSONObject json, boolean autoLoad) {
		this.json = json;
		// A missing id, kind or title becomes null rather than an empty string.
		id = json.optString("id", null);
		kind = json.optString("kind", null);
		title = json.optString("title", null);
		// A missing img_id falls back to the string 0, and the other fields keep Java defaults
		// such as a null icon and zero counts.
		imgId = json.optString("img_id", "0");
	}
}
