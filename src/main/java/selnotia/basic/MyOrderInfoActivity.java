/*
 * Asks phone_user_order_url for one entry, sending the id plus one as min_id, and
 * OrderInfoCallback brings the reply to showOrder on the main thread. showOrder accepts the reply
 * only when the first entry's order_id equals the requested id. It then fills the order_item
 * layout through OrderAdapter.bindOrder and returns RESULT_OK with the reply and refuse flags. Any
 * failure only changes the status text and sets no result.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order (extra order_id), read from phone_user_order_url as the page that starts at it. Hands
 * the order's reply/refuse state back to the order list.
 */
public class MyOrderInfoActivity extends SelnotiaBaseActivity {
	public static String logTag = "MyOrderInfoActivity-TAG";

	String orderId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("订单详情");
		setContentView(R.layout.order_item);

		orderId = getIntent().getStringExtra("order_id");
		((TextView) findViewById(R.id.order_status)).setText("正在加载...");

		String url = urlBuilder.buildUrl(R.string.phone_user_order_url);
		// Example: order_id 42 sends min_id 43 and plen 1; a missing or non-numeric order_id
		// throws NumberFormatException here.
		requestHelper.post(url, new OrderInfoCallback(this), "phone_uid", kvStore.getValue("ibg_udid"),
				"min_id", Integer.parseInt(orderId) + 1, "plen", 1);
	}

	void showOrder(JSONObject json) {
		try {
			if (json == null || !json.getBoolean("ret")) {
				((TextView) findViewById(R.id.order_status)).setText("查询订单失败！"
						+ (json != null ? "原因：" + json.getString("msg") : ""));
				return;
			}
			JSONArray list = json.getJSONArray("list");
			JSONObject o = list.length() > 0 ? list.getJSONObject(0) : null;
			// An empty list, or a first entry with another id (say 41 when 42 was asked for),
			// counts as not found.
			if (o == null || !orderId.equals("" + o.getInt("order_id"))) {
				((TextView) findViewById(R.id.order_status)).setText("订单不存在");
				return;
			}
			OrderItem item = new OrderItem();
			item.setOrderId(orderId);
			item.setShopId(o.getString("shop_id"));
			item.setShopName(o.getString("shop_name"));
			item.setUser(o.getString("user"));
			item.setPhone(o.getString("phone"));
			item.setAddress(o.getString("address"));
			// money is taken as whatever JSON type it holds and turned into text, so 12.5 shows as
			// 12.5.
			item.setMoney("" + o.get("money"));
			item.setReplyBack(o.getBoolean("reply_back"));
			item.setRefuseBack(o.getBoolean("refuse_back"));
			item.setSaveTime(o.getLong("save_time"));
			OrderAdapter.bindOrder(findViewById(android.R.id.content), item);

			Intent data = new Intent();
			data.putExtra("reply", item.replyBack);
			data.putExtra("refuse", item.refuseBack);
			setResult(Activity.RESULT_OK, data);
		} catch (Exception e) {
			Logger.log(logTag, "" + e.getLocalizedMessage());
			((TextView) findViewById(R.id.order_status)).setText("查询订单失败！");
		}
	}
}
