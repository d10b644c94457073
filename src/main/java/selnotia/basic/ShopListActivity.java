/*
 * Posts the keywords and position to shop_nearby_url when the screen is created, and uses the
 * title when the keywords extra is missing. ShopListCallback hands the reply to showShops.
 * showShops appends each shop to the same list the ShopListAdapter holds, then refreshes the
 * adapter. The two inner listeners act on a single shop, one dialling it and one opening a map.
 */
package selnotia.basic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.adapter.ShopItem;
import selnotia.adapter.ShopListAdapter;
import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shops of a life channel near a place: extras title, keywords, gps_lng, gps_lat (pos and logo_id
 * come along unused). Each row can call the shop or show it on a map.
 */
public class ShopListActivity extends SelnotiaBaseActivity {
	public static String logTag = "ShopListActivity-TAG";

	TextView retInfoView = null;
	ListView listView = null;
	List<ShopItem> shops = new ArrayList<ShopItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		setContentView(R.layout.shop_list);

		retInfoView = (TextView) findViewById(R.id.ret_info);
		retInfoView.setText("正在加载...");
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ShopListAdapter(this, shops));

		String keywords = intent.getStringExtra("keywords");
		// A missing gps_lng or gps_lat extra is sent as 0.
		requestHelper.post(urlBuilder.buildUrl(R.string.shop_nearby_url), new ShopListCallback(this),
				"keywords", keywords == null ? intent.getStringExtra("title") : keywords,
				"gps_lng", intent.getDoubleExtra("gps_lng", 0), "gps_lat", intent.getDoubleExtra("gps_lat", 0));
	}

	/**
	 * {ret, list[name, address, phone, distance (m)]}
	 */
	void showShops(JSONObject json) {
		try {
			// A null reply or ret false shows loading_failed plus the server's msg, with nothing
			// added when the reply itself is null.
			if (json == null || !json.getBoolean("ret")) {
				retInfoView.setText(getString(R.string.loading_failed)
						+ (json != null ? json.optString("msg") : ""));
				return;
			}
			JSONArray list = json.getJSONArray("list");
			// Entries are appended to shops, the adapter's own list, so notifyDataSetChanged is
			// enough to show them.
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ShopItem item = new ShopItem();
				item.name = o.optString("name");
				item.address = o.optString("address");
				item.phone = o.optString("phone");
				// The opt getters turn a missing value into an empty string, and a missing or
				// non-numeric distance into 0.
				item.distance = o.optInt("distance");
				shops.add(item);
			}
			// The empty-list text is always set but shown only when no shop arrived; with 3 shops
			// it stays hidden.
			retInfoView.setVisibility(shops.size() > 0 ? View.GONE : View.VISIBLE);
			retInfoView.setText("附近没有找到商家");
			((ShopListAdapter) listView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			Logger.log(logTag, "" + e.getLocalizedMessage());
			retInfoView.setText(getString(R.string.loading_failed));
		}
	}

	/**
	 * Dials the shop's phone.
	 */
	public class CallClickListener implements View.OnClickListener {
		final ShopItem shop;

		public CallClickListener(ShopItem shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			// ACTION_DIAL opens the dialler with the number filled in; the user still has to place
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.phone)));
		}
	}

	/**
	 * Shows the shop's address in a map app.
	 */
	public class MapClickListener implements View.OnClickListener {
		final ShopItem shop;

		public MapClickListener(ShopItem shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			// The geo:0,0?q= form asks a map app to search for the encoded address rather than
			// open a fixed point.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(shop.address))));
		}
	}
}
