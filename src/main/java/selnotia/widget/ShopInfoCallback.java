/*
 * Receives the shop info reply on a worker thread, stores it in the layout, clears the loading
 * flag and posts the parse step to the layout's handler.
 */
package selnotia.widget;

import selnotia.net.JsonLoadCallback;

import org.json.JSONObject;

/**
 * 店铺信息（shop_info_url）的回复，在工作线程收到后交给界面线程解析。
 */
class ShopInfoCallback implements JsonLoadCallback {
	final ShopInfoLayout layout;

	ShopInfoCallback(ShopInfoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onLoaded(JSONObject json) {
		layout.shopInfo = json;
		layout.loading = false;
		// State is written before the post, so the runnable reads the new JSON when it runs.
		layout.handler.post(layout.shopInfoRunnable);
	}
}
